/*
 * Collects the Wi-Fi name and password that the setup flow sends on, and holds the connect step
 * back until location services are on and location permission is granted. initData prepares the
 * broadcast filter, fills the form from a saved entry for the current BSSID, builds the dialogs
 * and then runs the location check. When permission is granted, hasPermission is set and the form
 * is filled if still empty. The user may pick another network on the scan screen. The next button
 * registers the receiver and asks the view model to connect. Success, a wrong password or a
 * view-model timeout each unregister the receiver, and success moves on to ActivityNetSecond.
 * mApWifiInfo is the one shared record that every path reads and replaces.
 */
package com.velrivik.setupnet.ui

import android.Manifest
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.wifi.WifiManager
import android.os.Handler
import android.text.Editable
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.velrivik.base.BaseActivity
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.utils.NetWorkUtil
import com.velrivik.base.utils.SPHelper
import com.velrivik.base.view.CommonTextWatcher
import com.velrivik.base.view.DialogCommonEntity
import com.velrivik.base.view.InputLayoutView
import com.velrivik.setupnet.receiver.WifiConnectReceiver
import com.velrivik.setupnet.utils.ApWifiInfoUtils
import com.velrivik.setupnet.vm.NetFirstVM
import com.velrivik.tsmart.setupnet.R
import com.velrivik.tsmart.tcp.entity.ApWifiInfo

/**
 * Receives the connection callbacks from WifiConnectReceiver only while the receiver is
 * registered, because the listener is cleared on unregister.
 */
class ActivityNetFirst : BaseActivity<NetFirstVM>(), WifiConnectReceiver.ConnectedListener {

    /**
     * The network shown in the form. It is replaced by a saved entry, a scan result, the view
     * model's current network or NetWorkUtil. The password watcher writes into it, and the whole
     * object is passed to the scan screen, to the next screen and to the saved store.
     */
    private var mApWifiInfo: ApWifiInfo = ApWifiInfo()
    private val mWifiConnectReceiver: WifiConnectReceiver = WifiConnectReceiver()
    private var mIntentFilter: IntentFilter = IntentFilter()
    private lateinit var permissionDisallowEntity: DialogCommonEntity
    private lateinit var locationSwitchOffEntity: DialogCommonEntity
    private lateinit var mWhyShouldPermissionEntity: DialogCommonEntity
    /**
     * Keeps registration and unregistration paired, so the receiver is registered at most once.
     * Unregistering a receiver that is not registered makes Android throw
     * IllegalArgumentException.
     */
    private var registered: Boolean = false
    /**
     * Becomes true only in onPermissionSuccess. Until then the next button shows a toast instead
     * of connecting.
     */
    private var hasPermission: Boolean = false

    override fun getCenterLayoutId(): Int {
        return R.layout.net_activity_first
    }

    /**
     * Order matters here. initDialog must run before checkLocationPermission, because the check
     * shows the lateinit dialog entities, and reading them earlier would throw
     * UninitializedPropertyAccessException.
     */
    override fun initData() {
        mWifiConnectReceiver.setConnectedListener(this)
        mIntentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION)
        mIntentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION)
        mIntentFilter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION)
        mIntentFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
        getSaveConnectWifi()
        initDialog()
        checkLocationPermission()
    }

    /**
     * Both the location-off dialog and the permission-refused dialog close the screen when
     * cancelled, so the flow never goes on without location.
     */
    private fun initDialog() {
        locationSwitchOffEntity = DialogCommonEntity()
        locationSwitchOffEntity.apply {
            title = getString(R.string.net_open_location_dialog_title)
            titleColor = ContextCompat.getColor(this@ActivityNetFirst, R.color.color_text_normal)
            msg = getString(R.string.net_open_location_dialog_msg)
            msgGravity = Gravity.CENTER
            msgColor = ContextCompat.getColor(this@ActivityNetFirst, R.color.color_text_hint)
            leftBtnText = getString(R.string.common_string_cancel)
            leftTextColorRes = R.color.color_text_hint
            rightBtnText = getString(R.string.net_open_location_dialog_confirm)
            rightTextColorRes = R.color.color_text_garnet
            leftClick = View.OnClickListener {
                DialogUtil.dismissDialog()
                finish()
            }
            rightClick = View.OnClickListener {
                // onActivityResult does not handle this, so the location check runs again from
                // onRestart when the user comes back.
                vm.openLocation(this@ActivityNetFirst)
                DialogUtil.dismissDialog()
            }
        }

        mWhyShouldPermissionEntity = DialogCommonEntity()
        mWhyShouldPermissionEntity.apply {
            title = getString(R.string.user_location_permission)
            titleColor = ContextCompat.getColor(this@ActivityNetFirst, R.color.color_text_normal)
            msg = String.format(
                getString(R.string.user_location_permission_tip),
                getString(R.string.app_name_release)
            )
            msgGravity = Gravity.CENTER
            msgColor = ContextCompat.getColor(this@ActivityNetFirst, R.color.color_text_hint)
            leftBtnText = getString(R.string.user_agree)
            leftTextColorRes = R.color.color_text_garnet
            leftClick = View.OnClickListener {
                // The result arrives in onPermissionsSuccess or onPermissionsFailure.
                requestPermissions(REQUEST_CODE_LOCATION)
                DialogUtil.dismissDialog()
            }
        }

        permissionDisallowEntity = DialogCommonEntity()
        permissionDisallowEntity.apply {
            title = getString(R.string.net_open_location_permission_title)
            titleColor = ContextCompat.getColor(this@ActivityNetFirst, R.color.color_text_normal)
            msg = getString(R.string.net_open_location_permission_msg)
            msgGravity = Gravity.CENTER
            msgColor = ContextCompat.getColor(this@ActivityNetFirst, R.color.color_text_hint)
            leftBtnText = getString(R.string.common_string_cancel)
            leftTextColorRes = R.color.color_text_hint
            rightBtnText = getString(R.string.net_open_location_dialog_confirm)
            rightTextColorRes = R.color.color_text_garnet
            leftClick = View.OnClickListener {
                DialogUtil.dismissDialog()
                finish()
            }
            rightClick = View.OnClickListener {
                // onActivityResult ignores REQUEST_CODE_START_SETTING, so a permission granted in
                // settings is picked up by onRestart calling checkLocationPermission again.
                vm.startAppSetting(this@ActivityNetFirst, REQUEST_CODE_START_SETTING)
                DialogUtil.dismissDialog()
            }
        }
    }

    /**
     * The cases run as follows. Location off shows the switch-on dialog. Permission denied without
     * a rationale shows the explanation dialog on the first request, and the settings dialog once
     * the stored flag is false. A rationale shows the settings dialog. A granted permission goes
     * straight to onPermissionSuccess.
     */
    private fun checkLocationPermission() {
        if (vm.isOpenLocation(this)) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED
            ) {
                // The flag defaults to true and is written false after the first request, whether
                // it succeeds or fails.
                if (SPHelper.getBoolean("com.velrivik.tsmart.app.SP_KEY_FOR_IS_APPLY_LOCATION_PERMISSION", true)) {
                    DialogUtil.showCommonTipBottomDialog(
                        this,
                        mWhyShouldPermissionEntity
                    )
                } else {
                    showStartSettingDialog()
                }
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                showStartSettingDialog()
            } else {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED) {
                    DialogUtil.showCommonTipBottomDialog(
                        this,
                        mWhyShouldPermissionEntity
                    )
                } else {
                    onPermissionSuccess(REQUEST_CODE_LOCATION)
                }
            }
        } else {
            DialogUtil.showCommonTipDialog(this, locationSwitchOffEntity)
        }
    }

    private fun updateInputLayout() {
        // The Android placeholder for an unreadable SSID is cleared, so it is neither shown nor
        // submitted as a network name.
        if (mApWifiInfo.ssid.contains("<unknown ssid>")) {
            mApWifiInfo.ssid = ""
        }
        findViewById<InputLayoutView>(R.id.input_layout_account).setText(mApWifiInfo.ssid)
        findViewById<InputLayoutView>(R.id.input_layout_password).setText(mApWifiInfo.pwd)
        // The link reads "start scan" when no network is filled in, and "change Wi-Fi" otherwise.
        if (TextUtils.isEmpty(findViewById<InputLayoutView>(R.id.input_layout_account).text)) {
            findViewById<TextView>(R.id.tv_change_wifi).text = getString(R.string.net_start_scan_wifi)
        } else {
            findViewById<TextView>(R.id.tv_change_wifi).text = getString(R.string.net_change_wifi)
        }
        // The view model re-evaluates the next button after every form refresh; its answer comes
        // back through isConnectBtnClickable.
        vm.checkConnectBtnClickable(mApWifiInfo)
    }

    override fun initUi() {
        mProgressBarTop?.visibility = View.VISIBLE
        mProgressBarTop?.progress = 33
        mTitleBar.setLeftText(getString(R.string.common_string_cancel))
        mTitleBar.setLeftDrawable(0)
        findViewById<TextView>(R.id.tv_top_title).text = getString(R.string.net_page_title)
        findViewById<TextView>(R.id.tv_top_title_hint1).text = getString(R.string.net_page_sub_title)
        findViewById<TextView>(R.id.tv_top_title_hint1).setTextColor(resources.getColor(R.color.color_text_red))
        // The network name is never typed; it is set only by code, from a saved, current or
        // scanned network.
        findViewById<InputLayoutView>(R.id.input_layout_account).setEnable(false)
        // The button stays disabled until isConnectBtnClickable emits true.
        findViewById<Button>(R.id.btn_next).isEnabled = false
    }

    override fun initLiveData() {
        findViewById<TextView>(R.id.tv_change_wifi).setOnClickListener(this)
        findViewById<Button>(R.id.btn_next).setOnClickListener(this)
        findViewById<InputLayoutView>(R.id.input_layout_password).input
            .addTextChangedListener(object : CommonTextWatcher() {
                override fun afterTextChanged(s: Editable?) {
                    super.afterTextChanged(s)
                    // The typed password is stored in mApWifiInfo, so the connect call and the
                    // saved entry both use it.
                    mApWifiInfo.pwd = s.toString()
                    vm.checkConnectBtnClickable(mApWifiInfo)
                }
            })
        vm.isConnectBtnClickable.observe(this, Observer { clickable ->
            findViewById<Button>(R.id.btn_next).isEnabled = clickable
        })
        vm.currentWifiLiveData.observe(this, Observer {
            // A null value keeps the current network but still refreshes the form.
            if (it != null) {
                mApWifiInfo = it
            }
            updateInputLayout()
        })
        vm.mTimeOutLiveData.observe(this, Observer {
            if (it == true) {
                playToast(R.string.net_connect_time_out)
                // On timeout the receiver is released, so the next tap on the button can register
                // it again.
                unregisterReceiver()
                dismissLoading()
            }
        })
    }

    /**
     * This runs after any return to this screen, including from settings or the scan screen.
     * onPermissionSuccess keeps an already filled network, so a choice made on the scan screen is
     * not overwritten.
     */
    override fun onRestart() {
        super.onRestart()
        checkLocationPermission()
    }

    private fun showStartSettingDialog() {
        DialogUtil.showCommonTipDialog(this, permissionDisallowEntity)
    }

    private fun requestPermissions(requestCode: Int) {
        // Coarse and fine location are requested together under one request code.
        permissionsManager?.requestPermissions(
            requestCode,
            this,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
        )
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.tv_change_wifi -> {
                val intent: Intent = Intent(this, ActivityScanWifi::class.java)
                // The scan screen gets the current network, and its choice returns through
                // onActivityResult under REQUEST_CODE_CHANGE_WIFI.
                intent.putExtra("WIFI_INFO", mApWifiInfo)
                startActivityForResult(intent, REQUEST_CODE_CHANGE_WIFI)
            }
            R.id.btn_next -> {
                if (hasPermission) {
                    if (!registered) {
                        registered = true
                        mWifiConnectReceiver.setConnectedListener(this)
                        registerReceiver(mWifiConnectReceiver, mIntentFilter)
                    }
                    mWifiConnectReceiver.setSsid(mApWifiInfo.ssid, true)
                    // Missing values fall back to defaults. A network with a null pwd and auth is
                    // joined with password "" and auth "WPA".
                    vm.startConnectWifi(
                        this,
                        mApWifiInfo.ssid,
                        mApWifiInfo.pwd ?: "",
                        mApWifiInfo.auth ?: "WPA"
                    )
                } else {
                    playToast(getString(R.string.net_turn_on_wifi_location_permission))
                }
            }
            else -> {
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // resultCode is not checked, so any return that carries data replaces the network.
        if (requestCode == REQUEST_CODE_CHANGE_WIFI && data != null) {
            mApWifiInfo = data.getParcelableExtra<ApWifiInfo>("WIFI_INFO")!!
            // The password is restored from the saved entry for that BSSID. A null BSSID leaves
            // pwd null.
            mApWifiInfo.pwd = mApWifiInfo.bssid?.let { ApWifiInfoUtils.getWifiInfoPwd(it) }
            updateInputLayout()
        }
    }

    override fun onPermissionsSuccess(requestCode: Int) {
        super.onPermissionsSuccess(requestCode)
        // Writing false on both success and failure means the explanation dialog appears only
        // before the first request. After that, a denial leads to the settings dialog.
        SPHelper.put("com.velrivik.tsmart.app.SP_KEY_FOR_IS_APPLY_LOCATION_PERMISSION", false)
        onPermissionSuccess(requestCode)
    }

    override fun onPermissionsFailure(requestCode: Int) {
        super.onPermissionsFailure(requestCode)
        SPHelper.put("com.velrivik.tsmart.app.SP_KEY_FOR_IS_APPLY_LOCATION_PERMISSION", false)
        showStartSettingDialog()
    }

    private fun onPermissionSuccess(requestCode: Int) {
        if (requestCode == REQUEST_CODE_LOCATION) {
            // A network already filled in (saved, chosen or current) is kept, so returning to
            // this screen does not replace the user's choice and typed password.
            if (TextUtils.isEmpty(mApWifiInfo.ssid) && TextUtils.isEmpty(mApWifiInfo.bssid)) getSaveConnectWifi()
            // If no saved entry matched the current BSSID, the form falls back to the network the
            // device is on now.
            if (TextUtils.isEmpty(mApWifiInfo.ssid) && TextUtils.isEmpty(mApWifiInfo.bssid)) {
                mApWifiInfo = NetWorkUtil.getApWifiInfo(applicationContext)
                updateInputLayout()
            }
        }
        // This is set even for other request codes.
        hasPermission = true
    }

    private fun getSaveConnectWifi() {
        val allWifiInfos =
            ApWifiInfoUtils.getApWifiInfoByBssid(NetWorkUtil.getBSSID(applicationContext))
        // An empty list leaves mApWifiInfo unchanged.
        if (allWifiInfos.isNotEmpty()) {
            // Only the first saved entry for the current BSSID is used
            for (wifiInfo in allWifiInfos) {
                mApWifiInfo = wifiInfo
                updateInputLayout()
                break
            }
        }
    }

    override fun onConnected() {
        // The receiver is released first so later Wi-Fi broadcasts cannot trigger the callbacks
        // again.
        unregisterReceiver()
        vm.release()
        // The credentials are saved so that the next visit on the same BSSID fills the form
        // through getSaveConnectWifi.
        ApWifiInfoUtils.insertOrReplace(mApWifiInfo)
        // The next screen opens after 1500 ms; it then gets the network and the productId from the
        // incoming intent, or "" if that is absent.
        Handler().postDelayed(object : Runnable {
            override fun run() {
                dismissLoading()
                val intent: Intent = Intent(
                    this@ActivityNetFirst,
                    ActivityNetSecond::class.java
                )
                intent.putExtra("WIFI_INFO", mApWifiInfo)
                intent.putExtra(
                    "productId",
                    getIntent().getStringExtra("productId") ?: ""
                )
                startActivity(intent)
                finish()
            }
        }, 1500)
    }

    override fun onConnectOtherWifi() {

    }

    /**
     * The receiver is released with registered reset, so the user can correct the password and
     * press next again to re-register.
     */
    override fun onPasswordError() {
        vm.release()
        dismissLoading()
        unregisterReceiver()
        playToast(getString(R.string.net_wifi_password_incorrect))
    }

    /**
     * The flag makes repeated calls harmless. Timeout, success, a wrong password and onDestroy can
     * each call this.
     */
    private fun unregisterReceiver() {
        if (registered) {
            registered = false
            mWifiConnectReceiver.setConnectedListener(null)
            unregisterReceiver(mWifiConnectReceiver)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        vm.release()
        unregisterReceiver()
    }

    /**
     * Request code 99 is shared by the permission request and the direct success call. Code 100
     * tags the scan-screen result, and code 200 is handed to the app-settings launch.
     */
    companion object {
        const val REQUEST_CODE_LOCATION: Int = 99
        const val REQUEST_CODE_CHANGE_WIFI: Int = 100
        const val REQUEST_CODE_START_SETTING: Int = 200
    }
}
