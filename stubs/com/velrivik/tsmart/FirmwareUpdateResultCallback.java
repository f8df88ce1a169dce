// Stand-in for the TSmart MQTT client's firmware progress callback.
package com.velrivik.tsmart;

import com.velrivik.tsmart.cloud.entity.FirmwareUpdateResult;

import java.util.List;

public interface FirmwareUpdateResultCallback {
    void onResult(List<FirmwareUpdateResult> results);
}
