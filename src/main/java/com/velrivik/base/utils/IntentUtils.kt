/*
 * Opens the fixed protocol and privacy web pages: each public method hands a hard-coded URL and a
 * string resource id to one private helper, which builds and starts the intent for
 * CommonWebPageActivity.
 */
package com.velrivik.base.utils

import android.content.Context
import android.content.Intent
import com.velrivik.base.CommonWebPageActivity
import com.velrivik.base.R
import com.velrivik.base.constant.Constant

object IntentUtils {
    const val isHidun: Boolean = true

    fun startProtocolActivity(context: Context) {
        toH5Page(
            context,
            "https://files.vendor.example/h5/index.html#/people",
            R.string.user_login_top_title_hint_protocol_h5_title
        )
    }

    fun startPrivacyActivity(context: Context) {
        toH5Page(
            context,
            "https://files.vendor.example/h5/index.html#/privacy",
            R.string.user_login_top_title_hint_privacy
        )
    }

    /**
     * The title resource is resolved to text here, so the page gets a ready string; the URL,
     * possibly null, is passed on unchanged.
     */
    private fun toH5Page(context: Context, url: String?, title: Int) {
        val intent = Intent(context, CommonWebPageActivity::class.java)
        intent.putExtra(Constant.KEY_FOR_WEB_PAGE_TITLE, context.resources.getString(title))
        intent.putExtra(Constant.KEY_FOR_WEB_PAGE_URL, url)
        context.startActivity(intent)
    }
}
