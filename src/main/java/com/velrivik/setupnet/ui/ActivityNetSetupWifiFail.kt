/*
 * Walks the user through recovering from a failed hotspot connection and then moves on to the next
 * setup page. initData reads the Wi-Fi info and product id from the intent. The setup button
 * registers a Wi-Fi state receiver, at most once, and opens the system Wi-Fi settings. When the
 * receiver reports a connection, the activity unregisters it and waits one second, then starts
 * ActivityNetConnecting with the same extras. Separately, the view model's setupWifiFailInfo
 * routes to either the domain page or the password-error page. Every exit path closes the
 * ConnectSuccessPopup and finishes this activity.
 */
package com.velrivik.setupnet.ui

import android.content.Intent
import android.content.IntentFilter
import android.net.wifi.WifiManager
import android.provider.Settings
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.alibaba.android.arouter.launcher.ARouter
import com.velrivik.base.BaseActivity
import com.velrivik.setupnet.receiver.ConnectSuccessPopup
import com.velrivik.setupnet.receiver.WifiConnectReceiver
import com.velrivik.setupnet.vm.NetSetupWifiFailVM
import com.velrivik.tsmart.setupnet.R
import com.velrivik.tsmart.tcp.entity.ApWifiInfo

/**
 * Describe：设备热点连接失败
 */
class ActivityNetSetupWifiFail : BaseActivity<NetSetupWifiFailVM>(),
    WifiConnectReceiver.ConnectedListener {
    /**
     * Stays null when the intent carries no WIFI_INFO extra; the failure branch then skips
     * navigation, but the success branch and the runnable still forward the null.
     */
    private var mApWifiInfo: ApWifiInfo? = null
    /**
     * Becomes an empty string when the extra is missing; reading it before initData has run
     * throws, because it is lateinit.
     */
    private lateinit var mProductId: String
    /**
     * Guards registerReceiver and unregisterReceiver so that each runs only once per registration.
     * Android throws IllegalArgumentException when a receiver that is not registered is
     * unregistered.
     */
    private var registered = false
    private val mWifiConnectReceiver = WifiConnectReceiver()
    /**
     * Shared across clicks and filled lazily in onClick, not at construction.
     */
    private val mIntentFilter = IntentFilter()

    override fun getCenterLayoutId(): Int {
        return R.layout.net_activity_setup_wifi_fail
    }

    override fun initData() {
        mApWifiInfo = intent.getParcelableExtra("WIFI_INFO")
        mProductId = intent.getStringExtra("productId") ?: ""
        findViewById<TextView>(R.id.tv_net_setup_wifi_fail).text =
            String.format(getString(R.string.net_set_up_wifi_fail_tips), getString(R.string.net_wifi_pre))
    }

    override fun onClick(v: View) {
        if (v.id == R.id.btn_setup_wifi) {
            mWifiConnectReceiver.setConnectedListener(this)
            mIntentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION)
            mIntentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION)
            mIntentFilter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION)
            mIntentFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
            // Repeat taps skip registration but still reopen the system Wi-Fi settings below.
            if (!registered) {
                registered = true
                mWifiConnectReceiver.setNeedShowPop(true)
                // Passes the receiver the same string resource that initData formats into the tip
                // text.
                mWifiConnectReceiver.setSsid(getString(R.string.net_wifi_pre), false)
                registerReceiver(mWifiConnectReceiver, mIntentFilter)
            }
            startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
        }
    }

    override fun initUi() {
        mTitleBar.setLeftText(getString(R.string.common_string_cancel))
        mTitleBar.setTitleText(getString(R.string.net_select_wifi_title))
        mTitleBar.setLeftDrawable(0)
    }

    override fun initLiveData() {
        findViewById<Button>(R.id.btn_setup_wifi).setOnClickListener(this)
        // A true value goes to the device-domain page. A false value goes to the password-error
        // page, but only when Wi-Fi info exists. Either branch then closes the popup and finishes.
        vm.setupWifiFailInfo.observe(this) { aBoolean ->
            if (aBoolean!!) {
                //跳转设备域名
                ARouter.getInstance().build(BundleKeys.PATH_NET_DEV_DOMAIN).withParcelable(
                    "WIFI_INFO", mApWifiInfo).withString("productId", mProductId).navigation()
                ConnectSuccessPopup.getInstance(this)!!.close()
                finish()
            } else {
                //热点密码错误跳转
                if (mApWifiInfo != null) {
                    ARouter.getInstance()
                        .build(BundleKeys.PATH_NET_AP_CONNET_FAILD_PSW_ERROR)
                        .withObject("WIFI_INFO", mApWifiInfo)
                        .withString("productId", mProductId)
                        .navigation()
                }
                ConnectSuccessPopup.getInstance(this)!!.close()
                finish()
            }
        }
    }

    override fun onPasswordError() {
    }

    override fun onConnectOtherWifi() {
    }

    /**
     * Unregistering first detaches this activity as the listener, so one connection leads to one
     * launch. Removing any pending runnable before posting a new one keeps at most one delayed
     * launch queued.
     */
    override fun onConnected() {
        unregisterReceiver()
        showLoading()
        mHandler.removeCallbacks(mConnectRunnable)
        mHandler.postDelayed(mConnectRunnable, 1000)
    }

    /**
     * Always dismisses the loading indicator, even when nothing is registered, so onDestroy clears
     * it in every case.
     */
    private fun unregisterReceiver() {
        dismissLoading()
        if (registered) {
            registered = false
            mWifiConnectReceiver.setConnectedListener(null)
            unregisterReceiver(mWifiConnectReceiver)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver()
    }

    /**
     * Posted one second after onConnected while loading is shown. It forwards the same WIFI_INFO
     * and productId extras to ActivityNetConnecting.
     */
    private val mConnectRunnable: Runnable = object : Runnable {
        override fun run() {
            dismissLoading()
            mHandler.removeCallbacks(this)
            val intent = Intent(this@ActivityNetSetupWifiFail, ActivityNetConnecting::class.java)
            intent.putExtra("WIFI_INFO", mApWifiInfo)
            intent.putExtra("productId", mProductId)
            startActivity(intent)
            ConnectSuccessPopup.getInstance(this@ActivityNetSetupWifiFail)!!.close()
            finish()
        }
    }
}
