/*
 * Base for the setup screens' view models, with one helper that builds a WifiConfiguration and
 * asks WifiManager to add and enable it.
 */
package com.velrivik.setupnet.vm

import android.content.Context
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import com.velrivik.base.BaseViewModel

/**
 * Describe：配网ViewModel基类，asks the system to join a Wi-Fi network.
 */
open class BaseNetViewModel : BaseViewModel() {

    /**
     * function：连接wifi. enc is "WEP", "WPA" or "OPEN"; an empty password joins an open network.
     */
    fun connectWifi(context: Context, ssid: String, pwd: String, enc: String, disableOthers: Boolean) {
        val wifiManager =
            context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val config = WifiConfiguration()
        // WifiConfiguration takes the SSID and text keys inside double quotes, so Dev_01 is stored
        // as "Dev_01" with the quotes.
        config.SSID = "\"" + ssid + "\""
        // An empty password always means an open network, whatever enc says.
        if (pwd.isEmpty()) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE)
        } else if (enc.contains("WEP")) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE)
            config.wepKeys[0] = "\"" + pwd + "\""
            config.wepTxKeyIndex = 0
        } else {
            config.preSharedKey = "\"" + pwd + "\""
        }
        val netId = wifiManager.addNetwork(config)
        // When disableOthers is true, as ActivityNetSecond passes, the system is asked to disable
        // other networks in favour of this one.
        wifiManager.enableNetwork(netId, disableOthers)
    }
}
