// Stand-in for the TSmart MQTT client: hands device reports (firmware progress) to the app.
package com.velrivik.tsmart;

import com.velrivik.tsmart.cloud.entity.FirmwareUpdateResult;

import java.util.List;

public final class AppMqtt {
    private static final AppMqtt INSTANCE = new AppMqtt();
    private FirmwareUpdateResultCallback firmwareCallback;

    public static AppMqtt instance() { return INSTANCE; }

    public void setFirmwareUpdateResultCallback(FirmwareUpdateResultCallback callback) {
        firmwareCallback = callback;
    }

    /** Called by the device stand-in (on the main thread) with a progress report. */
    public void publishFirmwareResults(List<FirmwareUpdateResult> results) {
        if (firmwareCallback != null) {
            firmwareCallback.onResult(results);
        }
    }
}
