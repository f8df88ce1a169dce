/*
 * Checks for and starts a firmware update for one device. initData registers with EventBus, passes
 * the deviceId extra to FirmwareUpdateVM and shows the current version, and initUi shows the
 * checking panel. initLiveData wires both buttons and picks one of two panels from
 * checkVersionLiveData: the up-to-date panel or the new-version panel. It also locks the update
 * button once firmwareUpdateLiveData reports a started update, and listens for AppMqtt update
 * results for this device's extAddr. onDestroy undoes the EventBus registration and the MQTT
 * callback.
 */
package com.velrivik.devicelist.ui.more

import android.app.Activity
import android.view.View
import androidx.lifecycle.Observer
import com.velrivik.base.BaseActivity
import com.velrivik.devicelist.vm.more.FirmwareUpdateVM
import com.velrivik.lib.rn.been.XgEvent
import com.velrivik.tsmart.AppMqtt
import com.velrivik.tsmart.devicelist.R
import kotlinx.android.synthetic.main.activity_firmware_update.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ActivityFirmwareUpdate : BaseActivity<FirmwareUpdateVM>() {

    override fun getCenterLayoutId(): Int = R.layout.activity_firmware_update

    lateinit var currentVersion: String

    override fun initData() {
        EventBus.getDefault().register(this)
        vm.init(intent.getStringExtra("deviceId"))
        // A missing extra becomes an empty string, so the label shows "V" alone.
        currentVersion = intent.getStringExtra("hardwareVersion") ?: ""
        tv_current_version.text = currentVersion
        tv_latest_version_code.text = "V$currentVersion"
    }

    override fun initUi() {
        mTitleBar.setTitleText(resources.getString(R.string.more_device_update))
        cl_checking.visibility = View.VISIBLE
    }

    override fun initLiveData() {
        btn_update.setOnClickListener(this)
        btn_back.setOnClickListener(this)
        vm.checkVersionLiveData.observe(this, Observer {
            // Null emissions are ignored, so the checking panel stays visible until a real list
            // arrives.
            it ?: return@Observer
            // All panels are hidden first, so exactly one is shown after this pass.
            cl_checking.visibility = View.GONE
            cl_latest_version.visibility = View.GONE
            cl_new_version_info.visibility = View.GONE

            if (it.isNotEmpty()) {
                val updateSummary = StringBuilder()
                // number of entries without an update task
                var count = 0
                // Each entry that has a task sets the button state. Status 0 or -2 locks it as
                // updating, and any other status enables it, so the last entry with a task
                // decides.
                it.forEachIndexed { index, version ->
                    val task = version.firmwareUpdateTask
                    if (task == null) {
                        count++
                    } else {
                        when (version.updateStatus) {
                            0, -2 -> {
                                btn_update.isClickable = false
                                btn_update.text =
                                    getString(R.string.device_list_more_updating2)
                                btn_back.visibility = View.VISIBLE
                            }
                            else -> {
                                btn_update.isClickable = true
                                btn_update.text =
                                    getString(R.string.device_list_more_update_right_now)
                            }
                        }
                        // Entries are numbered only when the list has more than one. For example,
                        // two entries with remarks "a" and "b" give "1:\na\n\n2:\nb\n\n". The
                        // number comes from the list index, so gaps appear when entries lack
                        // tasks.
                        updateSummary.append(if (it.size > 1) "${index + 1}:\n" else "").append(
                            task.remark
                        ).append("\n\n")
                        // Only the first entry names the package, and only if it has a task.
                        if (index == 0) {
                            tv_latest_version.text = version.firmwareUpdatePackage.name
                        }
                    }
                }
                // Any entry with a task shows the new-version panel. An empty list, or one with no
                // tasks, falls through to the up-to-date panel.
                if (count < it.size) {
                    cl_new_version_info.visibility = View.VISIBLE
                    tv_update_content.text = updateSummary
                    return@Observer
                }
            }
            cl_latest_version.visibility = View.VISIBLE
        })
        vm.firmwareUpdateLiveData.observe(this, Observer {
            it ?: return@Observer
            btn_update.isClickable = false
            btn_update.text = getString(R.string.device_list_more_updating2)
            btn_back.visibility = View.VISIBLE
        })
        AppMqtt.instance().setFirmwareUpdateResultCallback {
            it?.forEach { result ->
                if (result.mac == vm.mTBDevice?.extAddr) {
                    firmwareUpdateUI(result.status)
                }
            }
        }
    }

    private fun firmwareUpdateUI(state: Int) {
        // Status 100 means success: it broadcasts the XgEvent action, shows a toast and leaves.
        // Statuses -2 and 0 lock the button as updating, -1 reports failure and leaves, and other
        // values change nothing.
        when (state) {
            100 -> {
                XgEvent().apply {
                    action = "com.velrivik.tsmart.app.TAG_FOR_UPDATE_FIRMWARE"
                }.let { EventBus.getDefault().post(it) }
                playToast(getString(R.string.device_list_more_update_sucess))
                onBackPressed()
            }
            -2, 0 -> {
                btn_update.isClickable = false
                btn_update.text = getString(R.string.device_list_more_updating2)
                btn_back.visibility = View.VISIBLE
            }
            -1 -> {
                playToast(getString(R.string.device_list_more_update_fail))
                onBackPressed()
            }
        }
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.btn_update -> {
                // With no device, a tap does nothing; an offline device gets a toast instead of an
                // update request.
                if (vm.mTBDevice == null) return
                if (vm.mTBDevice?.isOnline == true) {
                    vm.firmwareUpdate()
                } else {
                    playToast(getString(R.string.device_list_more_update_toast))
                }
            }
            R.id.btn_back -> {
                onBackPressed()
            }
        }
    }

    override fun onBackPressed() {
        // The isFinishing guard prevents a second finish when success or failure arrives after
        // leaving has begun. RESULT_OK is set on every exit, failure included.
        if (!isFinishing) {
            setResult(Activity.RESULT_OK)
            super.onBackPressed()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(xgEvent: XgEvent) {

    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        // Clearing the callback stops MQTT results from reaching this destroyed screen.
        AppMqtt.instance().setFirmwareUpdateResultCallback(null)
    }
}
