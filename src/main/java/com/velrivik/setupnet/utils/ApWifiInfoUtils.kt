/*
 * Reads and writes saved Wi-Fi credentials, keyed by BSSID, through the SDK's GreenDao store.
 */
package com.velrivik.setupnet.utils

import com.velrivik.tsmart.cloud.db.GreenDaoHelper
import com.velrivik.tsmart.tcp.entity.ApWifiInfo

/**
 * Describe：已连接过的Wi-Fi（按BSSID保存密码），kept in the SDK's local store.
 */
object ApWifiInfoUtils {

    fun getApWifiInfoByBssid(bssid: String?): List<ApWifiInfo> {
        if (bssid == null) {
            // A null BSSID gives an empty list without querying the store.
            return emptyList()
        }
        return GreenDaoHelper.getApWifiInfoDao().queryByBssid(bssid)
    }

    fun getWifiInfoPwd(bssid: String): String? {
        // Takes the password of the first saved match, or null when there is none.
        return getApWifiInfoByBssid(bssid).firstOrNull()?.pwd
    }

    fun insertOrReplace(apWifiInfo: ApWifiInfo) {
        GreenDaoHelper.getApWifiInfoDao().insertOrReplace(apWifiInfo)
    }
}
