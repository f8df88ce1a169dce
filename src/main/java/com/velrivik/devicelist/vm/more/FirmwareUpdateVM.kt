/*
 * Runs one device's firmware flow. init caches the device from the SDK and requests its version
 * list into checkVersionLiveData. firmwareUpdate later starts the update for that cached device
 * and answers in firmwareUpdateLiveData. firmwareUpdate relies on init having run; before it,
 * mTBDevice is null and a null device id is sent.
 */
package com.velrivik.devicelist.vm.more

import androidx.lifecycle.MutableLiveData
import com.google.gson.JsonObject
import com.velrivik.base.BaseViewModel
import com.velrivik.base.HttpUICallback
import com.velrivik.tsmart.cloud.entity.FirmwareVersionEntity
import com.velrivik.tsmart.cloud.entity.TBDevice
import com.velrivik.tsmart.interfaces.TSmartApi

/**
 * Firmware update: loads the device, checks its firmware versions and starts the update.
 */
class FirmwareUpdateVM : BaseViewModel() {
    var mTBDevice: TBDevice? = null
    val checkVersionLiveData = MutableLiveData<List<FirmwareVersionEntity>>()
    val firmwareUpdateLiveData = MutableLiveData<JsonObject>()

    fun init(deviceId: String?) {
        mTBDevice = TSmartApi.TSmartDevice().getDeviceByDeviceId(deviceId)
        TSmartApi.TSmartDevice().checkFirmwareVersion(
            deviceId, object : HttpUICallback<List<FirmwareVersionEntity>>(checkVersionLiveData) {})
    }

    fun firmwareUpdate() {
        showLoading(true)
        TSmartApi.TSmartDevice().firmwareUpdate(
            mTBDevice?.deviceId, object : HttpUICallback<JsonObject>(firmwareUpdateLiveData) {})
    }
}
