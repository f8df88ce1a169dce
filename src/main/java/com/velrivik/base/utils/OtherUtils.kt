/*
 * Opens fixed in-app web pages and maps related product IDs to a single one. Both public page
 * starters pass a fixed page address and a title string resource to toH5Page, which builds the
 * intent for CommonWebPageActivity and starts it. getProductId depends on isHaidunProduct, which
 * checks an ID against a fixed list of sixteen IDs.
 */
package com.velrivik.base.utils

import android.content.Context
import android.content.Intent
import com.velrivik.base.CommonWebPageActivity
import com.velrivik.base.R
import com.velrivik.base.constant.Constant

object OtherUtils {

    const val SUB_PLATFORM_HOST = "https://inner.cloud-host.example:743/platform-web-api"

    const val isHidun = true

    fun startProtocolActivity(context: Context) {
        toH5Page(
            context,
            "https://files.cloud-host.example/h5/index.html#/people",
            R.string.user_login_top_title_hint_protocol_h5_title
        )
    }

    fun startPrivacyActivity(context: Context) {
        toH5Page(
            context,
            "https://files.cloud-host.example/h5/index.html#/privacy",
            R.string.user_login_top_title_hint_privacy
        )
    }

    /**
     * The title arrives as a string resource ID and is resolved to text here, so the web activity
     * receives a plain string rather than an ID.
     */
    private fun toH5Page(context: Context, url: String, title: Int) {
        val intent = Intent(context, CommonWebPageActivity::class.java)
        intent.putExtra(
            Constant.KEY_FOR_WEB_PAGE_TITLE,
            context.resources.getString(title)
        )
        // The title and the address travel under the two Constant keys, so the receiving activity
        // must read them with the same keys.
        intent.putExtra(Constant.KEY_FOR_WEB_PAGE_URL, url)
        context.startActivity(intent)
    }

    /**
     * 海盾的产品ID统一映射为主产品ID，其他原样返回
     */
    fun getProductId(id: String): String {
        // For example, "f203e066a82d4860a9a61019e6be757b" returns the first list entry, the first
        // entry returns itself, and an ID not in the list comes back unchanged.
        if (isHaidunProduct(id)) {
            return "9476244f473a485caac55969e759a728"
        }
        return id
    }

    /**
     * 判断是否为海盾的产品ID
     */
    fun isHaidunProduct(productId: String): Boolean {
        // Matching is exact, case-sensitive string equality, so an ID that differs only in letter
        // case or has surrounding spaces does not match.
        return (productId == "9476244f473a485caac55969e759a728"
                || productId == "f203e066a82d4860a9a61019e6be757b"
                || productId == "05d5c2bd2ca14583820119c39bbeea61"
                || productId == "71e322b4804d4331a71a3f88b342c7f6"
                || productId == "48f9aeb3ffe24b039961a11606a75689"
                || productId == "546729532c4144b5a2d1ae683c9c3b2b"
                || productId == "7f46ebd8d9a0491abfcbc4ca6687a78c"
                || productId == "30f14b808c0d42b0baee1c0d64e58226"
                || productId == "ee2e1f1c752841e0acaed84cca181749"
                || productId == "06e8c6f35ff54e93af3c5c00d4870c86"
                || productId == "15d22c8f3878405fa82c13127039d202"
                || productId == "ad72c244fe0640aaa667137d3449641d"
                || productId == "62b6efae182d4cc5a084ee3676e88336"
                || productId == "507be6e9d97e48cbb25a645a21b09b20"
                || productId == "79da22eb4aef4d46b4365481d963377e"
                || productId == "eb34a56cf5e24f98b8f522002952645a"
                )
    }

}
