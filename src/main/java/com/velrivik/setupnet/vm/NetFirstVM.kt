/*
 * Holds the Wi-Fi connect countdown and location/permission helpers for the first network-setup
 * screen. startConnectWifi cancels any earlier timer and then starts a 30-second CountDownTimer.
 * The timer calls connectWifi only during its opening ticks and posts true to mTimeOutLiveData
 * when it runs out. A new call to startConnectWifi, or a call to release, cancels the running
 * timer through cancelCountdown. The remaining methods report the Wi-Fi and location state through
 * LiveData or booleans, or launch system settings screens for an Activity result.
 */
package com.velrivik.setupnet.vm

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.CountDownTimer
import android.provider.Settings
import android.text.TextUtils

import androidx.lifecycle.MutableLiveData

import com.velrivik.tsmart.tcp.entity.ApWifiInfo

/**
 * Describe：wifi连接
 */
class NetFirstVM : BaseNetViewModel() {
    val currentWifiLiveData = MutableLiveData<ApWifiInfo>()
    /**
     * Receives true only when the given ApWifiInfo has a non-empty ssid.
     */
    val isConnectBtnClickable = MutableLiveData<Boolean>()
    private var mTimer: CountDownTimer? = null
    /**
     * Counted in seconds; 30 yields a 30000 ms countdown with a 1000 ms tick.
     */
    val timeOut = 30f
    val mTimeOutLiveData = MutableLiveData<Boolean>()


    /**
     * function：连接wifi
     */
    fun startConnectWifi(context: Context, targetSsid: String, targetPsd: String, enc: String) {
        //重置状态
        cancelCountdown()
        //显示Loading
        showLoading(true)
        // Cancelling the previous timer first means that only one countdown can post a timeout.
        mTimer = object : CountDownTimer(timeOut.toInt() * 1000.toLong(), 1000) {
            override fun onTick(millisUntilFinished: Long) {
                val millisUntilFinishedVal = millisUntilFinished / 1000
                // Whole seconds left are compared with timeOut - 1, which is 29. The opening tick
                // at about 30000 ms gives 30, which passes. A tick at 29000 ms or more gives 29
                // and also passes. Later ticks give less and do nothing, so connection is
                // attempted only at the start of the countdown.
                if (millisUntilFinishedVal.toFloat() >= timeOut - 1) {
                    //连接wifi
                    connectWifi(context, targetSsid, targetPsd, enc, true)
                }
            }

            // Only reached if the timer is not cancelled first; posting true signals a connection
            // timeout.
            override fun onFinish() {
                //超时跳转配网错误
                mTimeOutLiveData.postValue(true)
            }
        }.start()
    }

    /**
     * function: 检查点击按钮能否点击
     */
    fun checkConnectBtnClickable(apWifiInfo: ApWifiInfo) {
        isConnectBtnClickable.postValue(!TextUtils.isEmpty(apWifiInfo.ssid))
    }

    /**
     * function：打开位置设置
     */
    fun openLocation(context: Activity) {
        // 转到手机设置界面，用户设置GPS
        val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
        // Uses request code 100, which the calling Activity must match in onActivityResult.
        context.startActivityForResult(intent, 100) // 设置完成后返回到原来的界面
    }

    /**
     * function: 是否打开位置
     */
    fun isOpenLocation(context: Context): Boolean {
        // Before KitKat the provider list is read, and any non-empty list counts as location on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            val locationProviders = Settings.Secure.getString(
                context.contentResolver,
                Settings.Secure.LOCATION_PROVIDERS_ALLOWED
            )
            return !TextUtils.isEmpty(locationProviders)
        } else {
            // On KitKat and later, any location mode other than off counts as enabled. A missing
            // setting is logged and treated as off.
            try {
                val locationMode = Settings.Secure.getInt(
                    context.contentResolver,
                    Settings.Secure.LOCATION_MODE
                )
                return locationMode != Settings.Secure.LOCATION_MODE_OFF
            } catch (e: Settings.SettingNotFoundException) {
                e.printStackTrace()
            }
            return false
        }
    }

    /**
     * function: 设置权限
     */
    fun startAppSetting(activity: Activity, requestCode: Int) {
        // Opens this app's own details page in system settings, with the caller's request code.
        val packageURI = Uri.parse("package:" + activity.packageName)
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI)
        activity.startActivityForResult(intent, requestCode)
    }

    /**
     * function：取消计时器
     */
    private fun cancelCountdown() {
        val timer = mTimer
        if (timer != null) {
            timer.cancel()
            mTimer = null
        }
    }

    //销毁页面，释放资源
    fun release() {
        cancelCountdown()
    }
}
