// Stand-in for the TSmart SDK's local database: a JSON file in the app's files dir (no SQLite).
package com.velrivik.tsmart.cloud.db;

import android.content.Context;

import java.io.File;

public final class GreenDaoHelper {
    private static ApWifiInfoDao apWifiInfoDao;

    private GreenDaoHelper() {
    }

    public static void init(Context context) {
        apWifiInfoDao = new ApWifiInfoDao(new File(context.getFilesDir(), "tsmart_ap_wifi.json"));
    }

    public static ApWifiInfoDao getApWifiInfoDao() { return apWifiInfoDao; }
}
