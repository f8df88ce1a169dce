/*
 * Logs in with the typed account and password through TSmartApi's user login, then marks the app
 * kit state, opens home and finishes. A non-empty "message" extra is shown above the form. Every
 * click that reaches onClick starts a login attempt, and the loading indicator started there is
 * ended in both the success and the failure callback.
 */
package com.velrivik.tsmart.user.ui.loginregister

import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.velrivik.base.BaseActivity
import com.velrivik.base.BaseViewModel
import com.velrivik.base.utils.RouterRuler
import com.velrivik.base.utils.SPHelper
import com.velrivik.tsmart.cloud.entity.TBUser
import com.velrivik.tsmart.interfaces.HttpFormatCallback
import com.velrivik.tsmart.interfaces.TSmartApi
import com.velrivik.tsmart.user.R

/**
 * Login screen: account and password, logged in through the SDK, then home. Shows the
 * message it is given (extra "message", e.g. when the account was kicked).
 */
class ActivityLogin : BaseActivity<BaseViewModel>() {

    override fun getCenterLayoutId(): Int = R.layout.app_activity_login

    override fun initData() {}

    override fun initUi() {
        hintViewTop()
        val message = intent.getStringExtra("message")
        // A null or empty message leaves the message view as laid out.
        if (!message.isNullOrEmpty()) {
            val tv = findViewById<TextView>(R.id.app_tv_login_message)
            tv.text = message
            tv.visibility = View.VISIBLE
        }
        // The activity itself is the listener, so the login logic lives in onClick below.
        findViewById<View>(R.id.app_btn_login).setOnClickListener(this)
    }

    override fun initLiveData() {}

    override fun onClick(v: View) {
        super.onClick(v)
        // Must be balanced by dismissLoading on each callback path, or the loading indicator stays
        // up.
        showLoading()
        // The account is trimmed and the password is not, so spaces typed in a password are kept.
        TSmartApi.TSmartUser().login(
            findViewById<EditText>(R.id.app_et_login_account).text.toString().trim(),
            findViewById<EditText>(R.id.app_et_login_password).text.toString(),
            object : HttpFormatCallback<TBUser> {
                override fun onSuccess(data: TBUser?) {
                    dismissLoading()
                    // The stored flag is set before routing, so home already sees the kit state as
                    // true.
                    SPHelper.setAppKitState(true)
                    RouterRuler.getInstance().startHomeActivity(this@ActivityLogin)
                    // Finishing removes login from the back stack, so Back from home does not
                    // return here.
                    finish()
                }

                override fun onFailure(code: Int, msg: String?) {
                    dismissLoading()
                    // The server's message fills the app_login_fail format, and the form stays
                    // open for another attempt.
                    playToast(getString(R.string.app_login_fail, msg))
                }
            })
    }
}
