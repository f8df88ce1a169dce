/*
 * Robolectric tests of ActivityDeviceInfo and ActivityFirmwareUpdate against the bundled cloud,
 * which is reloaded before each test. open() starts a screen with "deviceId" and "hardwareVersion"
 * extras (default "1.0.0") and idles once. The models, MACs, firmware versions and online states
 * expected for each device id come from the bundled data and, in one test, from an added firmware
 * entry. Firmware outcomes are driven by clicks, looper time and a result published through
 * AppMqtt.
 */
package com.velrivik.devicelist

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.velrivik.devicelist.ui.more.ActivityDeviceInfo
import com.velrivik.devicelist.ui.more.ActivityFirmwareUpdate
import com.velrivik.tsmart.AppMqtt
import com.velrivik.tsmart.cloud.entity.FirmwareUpdateResult
import com.velrivik.tsmart.devicelist.R
import com.velrivik.tsmart.interfaces.HttpFormatCallback
import com.velrivik.tsmart.interfaces.TSmartApi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Device info and firmware update screens. */
@RunWith(RobolectricTestRunner::class)
class MoreTest {
    @Before
    fun setUp() = cloud()

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE
    /**
     * Each call builds a new activity, and earlier ones stay alive.
     */
    private fun <T : Activity> open(c: Class<T>, id: String, version: String = "1.0.0") =
        Robolectric.buildActivity(c, Intent().putExtra("deviceId", id).putExtra("hardwareVersion", version)).setup().get().also { idle() }

    @Test
    fun deviceInfoShowsModelMacSnOrDashes() {
        val ids = listOf(R.id.tv_device_info_model, R.id.tv_device_info_mac, R.id.tv_device_info_sn)
        val a = open(ActivityDeviceInfo::class.java, "dev-1")
        assertEquals(listOf("TS-L1", "AA:BB:CC:DD:EE:01", "SN0001"), ids.map { a.text(it) })
        val b = open(ActivityDeviceInfo::class.java, "dev-2")
        // dev-2 has no serial number, so "--" is shown in its place.
        assertEquals(listOf("TS-P1", "AA:BB:CC:DD:EE:02", "--"), ids.map { b.text(it) })
    }

    @Test
    fun firmwareNewVersionUpdatesToSuccess() {
        // two releases newer than 1.0.0 (1.1.0 first in the file): the newest is offered and installed
        cloud { it.add("firmware", """{"productId": "3b0f6a52c1e44d7b9a0d2f7e8c415a01", "version": "1.2.0", "name": "V1.2.0", "remark": "Dimming"}""") }
        // Hardware version 1.0.0 is older than both releases, so the new-version panel is shown.
        val a = open(ActivityFirmwareUpdate::class.java, "dev-1")
        assertTrue(a.shown(R.id.cl_new_version_info))
        assertFalse(a.shown(R.id.cl_checking) || a.shown(R.id.cl_latest_version))
        assertEquals("V1.2.0", a.text(R.id.tv_latest_version))
        // The update content is the remark followed by two line breaks.
        assertEquals("Dimming\n\n", a.text(R.id.tv_update_content))
        a.findViewById<View>(R.id.btn_update).performClick()
        idle()
        // The click switches the label to "Updating…" and shows the back button, and the screen
        // stays open until the result arrives.
        assertEquals("Updating…", a.text(R.id.btn_update))
        assertTrue(a.shown(R.id.btn_back))
        assertFalse(a.isFinishing)
        // 200 ms more brings the success toast, a RESULT_OK result and finish.
        idle(200)
        assertEquals("Firmware updated", toast())
        assertTrue(a.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
        // Once the reported hardware version equals the newest release, the up-to-date panel is
        // shown.
        val b = open(ActivityFirmwareUpdate::class.java, "dev-1", "1.2.0")
        assertTrue(b.shown(R.id.cl_latest_version))
        assertEquals("V1.2.0", b.text(R.id.tv_latest_version_code))
    }

    @Test
    fun firmwareUpToDateOfflineUpdatingAndFailure() {
        // dev-4 is already on the latest firmware.
        assertTrue(open(ActivityFirmwareUpdate::class.java, "dev-4").shown(R.id.cl_latest_version))
        val offline = open(ActivityFirmwareUpdate::class.java, "dev-2")
        // dev-2 is offline, so the click only shows a toast and the label stays "Update now".
        offline.findViewById<View>(R.id.btn_update).performClick()
        idle()
        assertEquals("The device is offline", toast())
        assertEquals("Update now", offline.text(R.id.btn_update))
        // An update started directly through the SDK makes a newly opened screen show "Updating…"
        // with a non-clickable button.
        TSmartApi.TSmartDevice().firmwareUpdate("dev-1", object : HttpFormatCallback<com.google.gson.JsonObject> {
            override fun onSuccess(data: com.google.gson.JsonObject?) {}
            override fun onFailure(code: Int, msg: String?) {}
        })
        val a = open(ActivityFirmwareUpdate::class.java, "dev-1")
        assertEquals("Updating…", a.text(R.id.btn_update))
        assertFalse(a.findViewById<View>(R.id.btn_update).isClickable)
        // The result is matched to dev-1 by its MAC. Code -1 brings the failure toast and finishes
        // the screen.
        AppMqtt.instance().publishFirmwareResults(listOf(FirmwareUpdateResult("AA:BB:CC:DD:EE:01", -1)))
        assertEquals("Firmware update failed", toast())
        assertTrue(a.isFinishing)
    }
}
