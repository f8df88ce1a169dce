/*
 * Shows the model, extAddr and SN of the device named by the "deviceId" intent extra, looked up
 * through TSmartApi. The lookup happens in initData, and initUi only sets the title.
 */
package com.velrivik.devicelist.ui.more

import android.widget.TextView
import com.velrivik.base.BaseActivity
import com.velrivik.devicelist.vm.more.DeviceInfoVM
import com.velrivik.tsmart.cloud.entity.TBDevice
import com.velrivik.tsmart.devicelist.R
import com.velrivik.tsmart.interfaces.TSmartApi

class ActivityDeviceInfo : BaseActivity<DeviceInfoVM>() {
    override fun getCenterLayoutId(): Int {
        return R.layout.activity_device_info
    }

    private var mTBDevice: TBDevice? = null
    private lateinit var mDeviceId: String

    override fun initData() {
        // A missing extra becomes an empty string, and the lookup still runs with it.
        mDeviceId = intent.getStringExtra("deviceId") ?: ""
        mTBDevice = TSmartApi.TSmartDevice()?.getDeviceByDeviceId(mDeviceId)
        // The three fields are filled only when a device is found and its model is non-null;
        // otherwise the layout's defaults stay on screen.
        mTBDevice?.model?.let { parseDeviceModel(it) }
    }


    //解析设备型号
    private fun parseDeviceModel(model: String) {
        findViewById<TextView>(R.id.tv_device_info_model).text = model
        // A null or empty extAddr shows "--", and the SN below follows the same rule.
        findViewById<TextView>(R.id.tv_device_info_mac).text =
            if (mTBDevice?.extAddr.isNullOrEmpty()) "--" else mTBDevice?.extAddr
        findViewById<TextView>(R.id.tv_device_info_sn).text =
            if (mTBDevice?.SN.isNullOrEmpty()) "--" else mTBDevice?.SN
    }


    override fun initUi() {
        mTitleBar.setTitleText(R.string.device_info_title)
    }

    override fun initLiveData() {
    }
}
