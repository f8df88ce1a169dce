package com.velrivik.tsmart.user.ui.personalcenter

import android.widget.TextView
import com.velrivik.base.BaseActivity
import com.velrivik.base.BaseViewModel
import com.velrivik.tsmart.interfaces.TSmartApi
import com.velrivik.tsmart.user.R

/**
 * Account and security: shows the logged-in account.
 */
class ActivityAccountAndSafe : BaseActivity<BaseViewModel>() {

    override fun getCenterLayoutId(): Int {
        return R.layout.usr_activity_info
    }

    override fun initData() {
    }

    override fun initUi() {
        mTitleBar.setTitleText(getString(R.string.usr_personal_account_and_safe))
        findViewById<TextView>(R.id.usr_tv_info_label).setText(R.string.usr_account)
        findViewById<TextView>(R.id.usr_tv_info_value).text =
            TSmartApi.TSmartUser().loginUser()?.account ?: getString(R.string.user_info_empty)
    }

    override fun initLiveData() {
    }
}
