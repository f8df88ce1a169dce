package com.velrivik.tsmart.user.ui.personalcenter

import android.widget.TextView
import com.velrivik.base.BaseActivity
import com.velrivik.base.BaseViewModel
import com.velrivik.tsmart.interfaces.TSmartApi
import com.velrivik.tsmart.user.R

/**
 * Address management: shows the logged-in user's address.
 */
class ActivityAddAddress : BaseActivity<BaseViewModel>() {

    override fun getCenterLayoutId(): Int {
        return R.layout.usr_activity_info
    }

    override fun initData() {
    }

    override fun initUi() {
        mTitleBar.setTitleText(getString(R.string.usr_personal_address))
        findViewById<TextView>(R.id.usr_tv_info_label).setText(R.string.usr_address)
        val address = TSmartApi.TSmartUser().loginUser()?.appUserInfo?.address
        findViewById<TextView>(R.id.usr_tv_info_value).text =
            if (address.isNullOrEmpty()) getString(R.string.user_info_empty) else address
    }

    override fun initLiveData() {
    }
}
