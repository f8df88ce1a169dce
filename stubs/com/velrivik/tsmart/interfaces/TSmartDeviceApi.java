// Stand-in for the TSmart SDK's device service (device lists, firmware, location, binding).
package com.velrivik.tsmart.interfaces;

import com.google.gson.JsonObject;
import com.velrivik.tsmart.cloud.entity.FirmwareVersionEntity;
import com.velrivik.tsmart.cloud.entity.TBDevice;

import java.util.List;

public interface TSmartDeviceApi {
    TBDevice getDeviceByDeviceId(String deviceId);

    void getDeviceList(long familyId, HttpFormatCallback<List<TBDevice>> callback);

    void checkFirmwareVersion(String deviceId, HttpFormatCallback<List<FirmwareVersionEntity>> callback);

    /** Progress then comes through AppMqtt's firmware update callback. */
    void firmwareUpdate(String deviceId, HttpFormatCallback<JsonObject> callback);

    void uploadDeviceLocation(String host, String deviceId, double longitude, double latitude,
                              HttpFormatCallback<JsonObject> callback);

    void bindDevice(String deviceUid, long familyId, long roomId, HttpFormatCallback<TBDevice> callback);
}
