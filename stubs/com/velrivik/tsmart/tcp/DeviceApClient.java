// Stand-in for a device on its own hotspot: takes the home Wi-Fi, then joins the cloud as an unbound device.
package com.velrivik.tsmart.tcp;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.velrivik.tsmart.cloud.TSmartCloud;
import com.velrivik.tsmart.interfaces.HttpFormatCallback;

public final class DeviceApClient {
    private static final DeviceApClient INSTANCE = new DeviceApClient();

    public static DeviceApClient getInstance() { return INSTANCE; }

    /** Answers the deviceUid under which the device registered in the cloud. */
    public void sendWifiConfig(String homeSsid, String homePwd, String productId, HttpFormatCallback<String> cb) {
        Handler main = new Handler(Looper.getMainLooper());
        if (TextUtils.isEmpty(homeSsid)) {
            main.post(() -> cb.onFailure(-1, "no Wi-Fi network"));
            return;
        }
        String deviceUid = TSmartCloud.getInstance().registerDevice(productId);
        main.post(() -> cb.onSuccess(deviceUid));
    }
}
