/*
 * Reads connectivity and the current Wi-Fi connection from the platform managers. getApWifiInfo
 * packs the connected network's SSID, with surrounding quotes stripped, and its BSSID into an
 * ApWifiInfo; getBSSID returns the BSSID alone.
 */
package com.velrivik.base.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.velrivik.tsmart.tcp.entity.ApWifiInfo;

/**
 * Network state and the current Wi-Fi.
 */
public final class NetWorkUtil {
    private NetWorkUtil() {
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // True only when the network is connected, not merely connecting; null info means there is
        // no active network.
        return info != null && info.isConnected();
    }

    /** The Wi-Fi the phone is on: ssid (without quotes) and bssid. */
    public static ApWifiInfo getApWifiInfo(Context context) {
        WifiInfo wifiInfo = wifiInfo(context);
        ApWifiInfo info = new ApWifiInfo();
        String ssid = wifiInfo.getSSID();
        // The platform wraps a readable SSID in double quotes, so "HomeNet" with quotes becomes
        // HomeNet. The length > 1 test keeps a lone quote character from counting as both ends.
        if (ssid != null && ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        // A null SSID is stored as an empty string, so readers of the ssid field get no null.
        info.setSsid(ssid == null ? "" : ssid);
        info.setBssid(wifiInfo.getBSSID());
        return info;
    }

    public static String getBSSID(Context context) {
        return wifiInfo(context).getBSSID();
    }

    private static WifiInfo wifiInfo(Context context) {
        // Uses the application context because getting the Wi-Fi service from an activity context
        // can leak that activity on some platform versions.
        WifiManager wm = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        return wm.getConnectionInfo();
    }
}
