/*
 * Broadcast receiver that, once registered for network-state and supplicant-state actions,
 * compares the connected SSID with the configured name and calls the listener. setSsid,
 * setNeedShowPop and setConnectedListener configure it, and a null listener silences it. A
 * network-state broadcast counts only once it reports a connection. Supplicant broadcasts report
 * only authentication errors.
 */
package com.velrivik.setupnet.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.NetworkInfo
import android.net.wifi.WifiManager

/**
 * Describe：Wi-Fi连接广播。Tells the listener when the phone has joined the target network
 * (exact SSID or SSID prefix), another network, or failed to authenticate.
 */
class WifiConnectReceiver : BroadcastReceiver() {

    interface ConnectedListener {
        fun onConnected()
        fun onConnectOtherWifi()
        fun onPasswordError()
    }

    private var mListener: ConnectedListener? = null
    private var mSsid: String = ""
    private var mExact: Boolean = true
    private var mNeedShowPop: Boolean = false

    fun setConnectedListener(listener: ConnectedListener?) {
        mListener = listener
    }

    /** exact: true = the SSID must be equal, false = the SSID must start with it. */
    fun setSsid(ssid: String, exact: Boolean) {
        mSsid = ssid
        mExact = exact
    }

    fun setNeedShowPop(needShowPop: Boolean) {
        mNeedShowPop = needShowPop
    }

    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            WifiManager.NETWORK_STATE_CHANGED_ACTION -> {
                val info = intent.getParcelableExtra<NetworkInfo>(WifiManager.EXTRA_NETWORK_INFO)
                if (info == null || !info.isConnected) {
                    return
                }
                val wifiManager =
                    context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
                // WifiManager reports the SSID wrapped in double quotes, so they are stripped
                // before comparing; "Dev_01" in quotes becomes Dev_01.
                val ssid = (wifiManager.connectionInfo?.ssid ?: "").removeSurrounding("\"")
                // With exact false, Dev_01 matches a configured Dev_; with exact true, only Dev_
                // itself matches.
                if (if (mExact) ssid == mSsid else ssid.startsWith(mSsid)) {
                    if (mNeedShowPop) {
                        // The long toast from ConnectSuccessPopup appears only after
                        // setNeedShowPop(true), and before the listener is told.
                        ConnectSuccessPopup.getInstance(context)?.show()
                    }
                    mListener?.onConnected()
                } else {
                    mListener?.onConnectOtherWifi()
                }
            }
            WifiManager.SUPPLICANT_STATE_CHANGED_ACTION -> {
                // Only ERROR_AUTHENTICATING counts. Other supplicant changes are ignored, as are
                // broadcasts without the extra, which default to 0.
                if (intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, 0) == WifiManager.ERROR_AUTHENTICATING) {
                    mListener?.onPasswordError()
                }
            }
        }
    }
}
