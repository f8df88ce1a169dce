/*
 * Second setup step. When the connect button is pressed, it looks for a scanned hotspot whose SSID
 * starts with the net_wifi_pre prefix. It then registers WifiConnectReceiver for that prefix,
 * starts a 30-second timeout and asks the system to join the hotspot as an open network. The
 * receiver's callbacks and the timeout all end in next. next releases the receiver, loading and
 * timeout, then passes WIFI_INFO and productId on. onDestroy calls release again, and the
 * registered flag keeps register and unregister paired.
 */
package com.velrivik.setupnet.ui

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.wifi.WifiManager
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.velrivik.base.BaseActivity
import com.velrivik.setupnet.receiver.WifiConnectReceiver
import com.velrivik.setupnet.vm.BaseNetViewModel
import com.velrivik.tsmart.setupnet.R
import com.velrivik.tsmart.tcp.entity.ApWifiInfo

/**
 * Describe：配网第二步，连接设备热点。Joins the device hotspot (SSID starting with
 * R.string.net_wifi_pre): connected -> ActivityNetConnecting; no hotspot, failure or 30 s
 * timeout -> ActivityNetSetupWifiFail. Both get the same extras (WIFI_INFO, productId).
 */
class ActivityNetSecond : BaseActivity<BaseNetViewModel>(), WifiConnectReceiver.ConnectedListener {

    private var mApWifiInfo: ApWifiInfo? = null
    private var mProductId: String = ""
    private val mWifiConnectReceiver = WifiConnectReceiver()
    private var registered = false
    /**
     * One Runnable instance, so removeCallbacks cancels exactly what postDelayed queued.
     */
    private val mTimeOutRunnable = Runnable { next(ActivityNetSetupWifiFail::class.java) }

    override fun getCenterLayoutId(): Int {
        return R.layout.setupnet_activity_net_second
    }

    override fun initData() {
        mApWifiInfo = intent.getParcelableExtra("WIFI_INFO")
        mProductId = intent.getStringExtra("productId") ?: ""
    }

    override fun initUi() {
        mProgressBarTop?.visibility = View.VISIBLE
        mProgressBarTop?.progress = 66
        mTitleBar.setTitleText(getString(R.string.net_select_wifi_title))
        findViewById<TextView>(R.id.setupnet_tv_second_tip).text =
            String.format(getString(R.string.setupnet_second_tip), getString(R.string.net_wifi_pre))
    }

    override fun initLiveData() {
        findViewById<Button>(R.id.setupnet_btn_connect).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        super.onClick(v)
        if (v.id != R.id.setupnet_btn_connect) {
            return
        }
        val wifiManager = applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        // Only the current scan results are searched, and the first SSID with the prefix wins.
        val hotspot = wifiManager.scanResults.firstOrNull {
            it.SSID?.startsWith(getString(R.string.net_wifi_pre)) == true
        }
        if (hotspot == null) {
            // With no matching hotspot, it goes straight to the failure screen without registering
            // anything.
            next(ActivityNetSetupWifiFail::class.java)
            return
        }
        // Repeated clicks register the receiver only once, so release's single unregister matches
        // it.
        if (!registered) {
            registered = true
            mWifiConnectReceiver.setConnectedListener(this)
            mWifiConnectReceiver.setSsid(getString(R.string.net_wifi_pre), false)
            val filter = IntentFilter()
            filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION)
            filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
            registerReceiver(mWifiConnectReceiver, filter)
        }
        showLoading()
        // Removing first restarts the 30 s window on each click instead of queueing a second
        // timeout.
        mHandler.removeCallbacks(mTimeOutRunnable)
        mHandler.postDelayed(mTimeOutRunnable, TIME_OUT)
        // With an empty password, connectWifi sets no key management and joins as an open network.
        vm.connectWifi(this, hotspot.SSID, "", "OPEN", true)
    }

    override fun onConnected() {
        next(ActivityNetConnecting::class.java)
    }

    /**
     * Joining another network is ignored, and the timeout keeps running.
     */
    override fun onConnectOtherWifi() {
    }

    override fun onPasswordError() {
        next(ActivityNetSetupWifiFail::class.java)
    }

    private fun next(target: Class<*>) {
        // Releasing first stops a late broadcast or the timeout from calling next a second time.
        release()
        val intent = Intent(this, target)
        intent.putExtra("WIFI_INFO", mApWifiInfo)
        intent.putExtra("productId", mProductId)
        startActivity(intent)
        finish()
    }

    private fun release() {
        dismissLoading()
        mHandler.removeCallbacks(mTimeOutRunnable)
        if (registered) {
            registered = false
            mWifiConnectReceiver.setConnectedListener(null)
            // The registered flag guards this, because unregistering a receiver that is not
            // registered throws.
            unregisterReceiver(mWifiConnectReceiver)
        }
    }

    override fun onDestroy() {
        release()
        super.onDestroy()
    }

    companion object {
        const val TIME_OUT: Long = 30000
    }
}
