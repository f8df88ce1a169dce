/*
 * Lets the user pick a Wi-Fi network for setup. initData starts a scan and keeps the scan results
 * with a non-empty SSID, and initUi lists their SSIDs. A tap returns that network's SSID, BSSID
 * and a coarse security type as an ApWifiInfo extra, then finishes.
 */
package com.velrivik.setupnet.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import android.widget.ArrayAdapter
import android.widget.ListView
import com.velrivik.base.BaseActivity
import com.velrivik.setupnet.vm.BaseNetViewModel
import com.velrivik.tsmart.setupnet.R
import com.velrivik.tsmart.tcp.entity.ApWifiInfo

/**
 * Describe：Wi-Fi列表。Lists the networks of the last scan; a tap returns the chosen one as
 * "WIFI_INFO" (ssid, bssid, auth) with RESULT_OK.
 */
class ActivityScanWifi : BaseActivity<BaseNetViewModel>() {

    /**
     * Row positions index this list directly, since the adapter is built from it in the same
     * order.
     */
    private val mScanResults = ArrayList<ScanResult>()

    override fun getCenterLayoutId(): Int {
        return R.layout.setupnet_activity_scan_wifi
    }

    override fun initData() {
        val wifiManager = applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        wifiManager.startScan()
        for (result in wifiManager.scanResults) {
            if (!result.SSID.isNullOrEmpty()) {
                mScanResults.add(result)
            }
        }
    }

    override fun initUi() {
        mTitleBar.setTitleText(getString(R.string.setupnet_scan_wifi_title))
        val listView = findViewById<ListView>(R.id.setupnet_lv_wifi)
        listView.adapter = ArrayAdapter(
            this,
            android.R.layout.simple_list_item_1,
            mScanResults.map { it.SSID }
        )
        listView.setOnItemClickListener { _, _, position, _ ->
            val result = mScanResults[position]
            val apWifiInfo = ApWifiInfo()
            apWifiInfo.ssid = result.SSID
            apWifiInfo.bssid = result.BSSID
            apWifiInfo.auth = getAuth(result.capabilities ?: "")
            setResult(Activity.RESULT_OK, Intent().putExtra("WIFI_INFO", apWifiInfo))
            finish()
        }
    }

    override fun initLiveData() {
    }

    /**
     * Checks WEP first, then WPA or SAE, and otherwise gives OPEN. For example,
     * "[WPA2-PSK-CCMP][ESS]" gives WPA and "[ESS]" gives OPEN, the same names connectWifi accepts
     * as enc.
     */
    private fun getAuth(capabilities: String): String {
        return when {
            capabilities.contains("WEP") -> "WEP"
            capabilities.contains("WPA") || capabilities.contains("SAE") -> "WPA"
            else -> "OPEN"
        }
    }
}
