package com.velrivik.tsmart.app.ui

import android.content.Intent
import android.view.View

import com.velrivik.base.BaseActivity
import com.velrivik.base.utils.RouterRuler
import com.velrivik.base.utils.SPHelper
import com.velrivik.tsmart.app.R
import com.velrivik.tsmart.app.vm.WelcomeVM
import com.velrivik.tsmart.interfaces.TSmartApi
import com.velrivik.tsmart.user.ui.loginregister.ActivityLogin

/**
 * First-launch guide: one page; its button ends the first launch and goes on as
 * AdActivity.skipPage does (home when logged in, else login).
 */
class GuideActivity : BaseActivity<WelcomeVM>() {

    override fun getCenterLayoutId(): Int = R.layout.app_activity_guide

    override fun initData() {}

    override fun initUi() {
        hintViewTop()
        findViewById<View>(R.id.app_btn_guide_start).setOnClickListener(this)
    }

    override fun initLiveData() {}

    override fun onClick(v: View) {
        super.onClick(v)
        SPHelper.setFirstLaunch(false)
        if (TSmartApi.TSmartUser().isHttpLogin) {
            RouterRuler.getInstance().startHomeActivity(this)
        } else {
            startActivity(Intent(this, ActivityLogin::class.java))
        }
        finish()
    }
}
