/*
 * Final setup step. It sends the home Wi-Fi credentials and product id to the device over the
 * hotspot link, then binds the id the device returns to the cloud. The chain starts in initData:
 * sendWifiConfig's success calls bindDevice. bindDevice's success records the uid, posts the
 * device-list change event and opens home. A failure at either stage calls fail, which toasts and
 * finishes.
 */
package com.velrivik.setupnet.ui

import android.text.TextUtils
import android.view.View
import com.velrivik.base.BaseActivity
import com.velrivik.base.bean.FamilyRoomEvent
import com.velrivik.base.utils.RouterRuler
import com.velrivik.base.utils.SPHelper
import com.velrivik.lib.rn.been.XgEvent
import com.velrivik.setupnet.vm.BaseNetViewModel
import com.velrivik.tsmart.cloud.entity.TBDevice
import com.velrivik.tsmart.interfaces.HttpFormatCallback
import com.velrivik.tsmart.interfaces.TSmartApi
import com.velrivik.tsmart.setupnet.R
import com.velrivik.tsmart.tcp.DeviceApClient
import com.velrivik.tsmart.tcp.entity.ApWifiInfo
import org.greenrobot.eventbus.EventBus

/**
 * Describe：配网第三步，设备连接中。Hands the home Wi-Fi (WIFI_INFO) to the device on its hotspot,
 * binds the device it answers to the current family and room, marks it new and returns home.
 * A failure shows a toast and closes the screen.
 */
class ActivityNetConnecting : BaseActivity<BaseNetViewModel>() {

    override fun getCenterLayoutId(): Int {
        return R.layout.setupnet_activity_net_connecting
    }

    override fun initData() {
        // A missing extra becomes an empty ApWifiInfo rather than stopping the screen. A null
        // password is sent as an empty string.
        val apWifiInfo: ApWifiInfo = intent.getParcelableExtra("WIFI_INFO") ?: ApWifiInfo()
        val productId = intent.getStringExtra("productId") ?: ""
        DeviceApClient.getInstance().sendWifiConfig(
            apWifiInfo.ssid,
            apWifiInfo.pwd ?: "",
            productId,
            object : HttpFormatCallback<String> {
                override fun onSuccess(data: String) {
                    // The string the device answers with is used as its uid for binding.
                    bindDevice(data)
                }

                override fun onFailure(code: Int, msg: String?) {
                    fail()
                }
            })
    }

    override fun initUi() {
        mProgressBarTop?.visibility = View.VISIBLE
        // 100 marks the last step of the progress bar; ActivityNetSecond shows 66.
        mProgressBarTop?.progress = 100
        mTitleBar.setTitleText(getString(R.string.net_page_title))
    }

    override fun initLiveData() {
    }

    private fun bindDevice(deviceUid: String) {
        // Without a current family or a sticky room event, the ids fall back to 0.
        val familyId = TSmartApi.TSmartFamily().currentFamily?.id ?: 0L
        val roomId = EventBus.getDefault().getStickyEvent(FamilyRoomEvent::class.java)
            ?.familyRoomEntity?.id ?: 0L
        TSmartApi.TSmartDevice().bindDevice(deviceUid, familyId, roomId,
            object : HttpFormatCallback<TBDevice> {
                override fun onSuccess(data: TBDevice?) {
                    val uids = SPHelper.getDeviceUid()
                    // Keeps a comma-separated list of uids. For example, stored a1 plus b2 gives
                    // "a1,b2", and with nothing stored it is just b2.
                    SPHelper.setDeviceUid(if (TextUtils.isEmpty(uids)) deviceUid else "$uids,$deviceUid")
                    val event = XgEvent()
                    event.action = "com.velrivik.tsmart.base.TAG_FOR_DEVICE_LIST_CHANGE"
                    EventBus.getDefault().post(event)
                    // The event lets listeners reload the device list before home opens and this
                    // screen closes.
                    RouterRuler.getInstance().startHomeActivity(this@ActivityNetConnecting)
                    finish()
                }

                override fun onFailure(code: Int, msg: String?) {
                    fail()
                }
            })
    }

    private fun fail() {
        playToast(R.string.setupnet_connect_fail)
        finish()
    }
}
