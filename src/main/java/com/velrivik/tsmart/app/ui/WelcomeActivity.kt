/*
 * Starts cloud setup, asks WelcomeVM to load the ad, and picks the next screen once that result
 * arrives. Without saved privacy consent it opens AdActivity; with consent it goes home for an
 * HTTP-logged-in user or to login otherwise. Each exit finishes with no transition animation, and
 * onDestroy releases the view model.
 */
package com.velrivik.tsmart.app.ui

import android.content.Intent
import android.os.Bundle

import com.velrivik.base.BaseActivity
import com.velrivik.base.utils.RouterRuler
import com.velrivik.base.utils.SPHelper
import com.velrivik.tsmart.app.MyApp
import com.velrivik.tsmart.app.R
import com.velrivik.tsmart.app.vm.WelcomeVM
import com.velrivik.tsmart.interfaces.TSmartApi

/**
 * 欢迎页面
 */
class WelcomeActivity : BaseActivity<WelcomeVM>() {

    private var toNext = false

    override fun onCreate(savedInstanceState: Bundle?) {
        // Called ahead of super.onCreate so cloud setup runs before the base class's creation
        // steps.
        MyApp.myApp.initCloud()
        super.onCreate(savedInstanceState)
    }

    override fun getCenterLayoutId(): Int = R.layout.activity_main

    override fun initData() {
        vm.init(this)
    }

    override fun initUi() {
        hintViewTop()
        fullScreenMode()
    }

    override fun initLiveData() {
        // The emitted value is not inspected; any emission triggers navigation.
        vm.getAdResult().observe(this) {
            toNext = true
           if(!SPHelper.isAgreePrivacy()){
               val intent = Intent(this@WelcomeActivity, AdActivity::class.java)
               startActivity(intent)
               finish()
           }else {
               val user = TSmartApi.TSmartUser()
               if (null != user && user.isHttpLogin) {
                   val intent = Intent(this@WelcomeActivity, HomePageActivity::class.java)
                   startActivity(intent)
               } else {
                   RouterRuler.getInstance().startLoginActivity(this@WelcomeActivity, null)
               }
           }
            finish()
        }
    }

    override fun finish() {
        super.finish()
        // Zero animations make the switch instant, for every finish call.
        overridePendingTransition(0, 0)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with vm.init in initData.
        vm.release()
    }
}
