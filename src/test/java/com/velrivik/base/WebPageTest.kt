/*
 * Robolectric tests showing that the agreement and privacy starters in OtherUtils and IntentUtils
 * open CommonWebPageActivity with a URL and a title. The tests also check that the started page
 * shows both, and how product ids are mapped. opened() runs a starter, takes the next intent
 * started from the host, checks its extras under the Constant keys, and then builds a second
 * CommonWebPageActivity from that intent. That page's title view and web view must show the same
 * values.
 */
package com.velrivik.base

import android.webkit.WebView
import android.widget.TextView
import com.velrivik.base.constant.Constant
import com.velrivik.base.utils.IntentUtils
import com.velrivik.base.utils.OtherUtils
import com.velrivik.base.utils.ProductIdUtil
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Protocol and privacy pages, product id mapping. */
@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class)
class WebPageTest {
    private val host = Robolectric.buildActivity(CommonWebPageActivity::class.java).setup().get()

    private fun opened(open: () -> Unit, url: String, title: String) {
        open()
        val intent = shadowOf(host).nextStartedActivity
        // The !! fails the test if the intent has no explicit component.
        assertEquals(CommonWebPageActivity::class.java.name, intent.component!!.className)
        assertEquals(url, intent.getStringExtra(Constant.KEY_FOR_WEB_PAGE_URL))
        assertEquals(title, intent.getStringExtra(Constant.KEY_FOR_WEB_PAGE_TITLE))
        val page = Robolectric.buildActivity(CommonWebPageActivity::class.java, intent).setup().get()
        assertEquals(title, page.findViewById<TextView>(R.id.base_tv_title).text.toString())
        // The shadow's lastLoadedUrl proves that the page loaded the URL from the extra.
        assertEquals(url, shadowOf(page.findViewById<WebView>(R.id.base_web_view)).lastLoadedUrl)
    }

    @Test
    fun pagesOpenWithUrlAndResolvedTitle() {
        // OtherUtils and IntentUtils use different hosts but the same page paths and titles.
        opened({ OtherUtils.startProtocolActivity(host) },
            "https://files.cloud-host.example/h5/index.html#/people", "User Agreement")
        opened({ OtherUtils.startPrivacyActivity(host) },
            "https://files.cloud-host.example/h5/index.html#/privacy", "Privacy Policy")
        opened({ IntentUtils.startProtocolActivity(host) },
            "https://files.vendor.example/h5/index.html#/people", "User Agreement")
        opened({ IntentUtils.startPrivacyActivity(host) },
            "https://files.vendor.example/h5/index.html#/privacy", "Privacy Policy")
    }

    @Test
    fun productIdsMap() {
        val main = "9476244f473a485caac55969e759a728"
        val other = "f203e066a82d4860a9a61019e6be757b"
        // OtherUtils maps the second id to the first, and passes the first id and unknown ids such
        // as "abc" through unchanged.
        assertEquals(main, OtherUtils.getProductId(other))
        assertEquals(main, OtherUtils.getProductId(main))
        assertEquals("abc", OtherUtils.getProductId("abc"))
        // The upper-case form of the second id and the empty string are both rejected.
        assertFalse(OtherUtils.isHaidunProduct(other.uppercase()))
        assertFalse(OtherUtils.isHaidunProduct(""))
        // ProductIdUtil leaves both ids unchanged and does not report the second id as that
        // product.
        assertEquals(main, ProductIdUtil.getProductId(main))
        assertEquals(other, ProductIdUtil.getProductId(other))
        assertFalse(ProductIdUtil.isHaidunProduct(other))
    }
}
