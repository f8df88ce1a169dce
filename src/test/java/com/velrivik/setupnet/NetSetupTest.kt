/*
 * Robolectric tests of the Wi-Fi setup screens: ActivityNetFirst takes home network credentials
 * and checks location and permission, ActivityNetSecond joins a device hotspot,
 * ActivityNetSetupWifiFail recovers through Wi-Fi settings and ActivityNetConnecting registers the
 * device. The tests stand in for the radio through the shadow WifiManager: they set connection
 * info and scan results and send network-state or supplicant broadcasts. They then advance the
 * main looper clock so delayed steps and timeouts fire. Credentials saved through the ApWifiInfo
 * DAO prefill the first screen, and the test instance subscribes to XgEvent to record posted
 * actions.
 */
package com.velrivik.setupnet

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.os.Looper
import android.provider.Settings
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import com.velrivik.base.bean.FamilyRoomEvent
import com.velrivik.base.utils.SPHelper
import com.velrivik.base.view.InputLayoutView
import com.velrivik.lib.rn.been.XgEvent
import com.velrivik.setupnet.ui.*
import com.velrivik.tsmart.cloud.entity.FamilyRoomEntity
import com.velrivik.tsmart.cloud.entity.TBDevice
import com.velrivik.tsmart.cloud.entity.TBUser
import com.velrivik.tsmart.cloud.db.GreenDaoHelper
import com.velrivik.tsmart.interfaces.HttpFormatCallback
import com.velrivik.tsmart.interfaces.TSmartApi
import com.velrivik.tsmart.setupnet.R
import com.velrivik.tsmart.tcp.entity.ApWifiInfo
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class NetSetupTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Shared shadow of the WifiManager; the screens read the connection info and scan results set
     * on it, and its enabled-network records let tests inspect the configurations the screens
     * create.
     */
    private val wifi = shadowOf(app.getSystemService(Context.WIFI_SERVICE) as WifiManager)
    /**
     * Filled by onEvent only while the instance is registered on the default EventBus, which only
     * the first test does.
     */
    private val events = ArrayList<String>()

    @Subscribe
    fun onEvent(e: XgEvent) {
        events.add(e.action)
    }

    /**
     * Advances the main looper clock by ms and runs the tasks due by then; the default 0 runs only
     * what is already due, so a 30 s timeout needs an explicit idle.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * With ssid null the shadow info keeps its default SSID, which the first screen treats as no
     * network: the account field is empty and Next is disabled.
     */
    private fun connectTo(ssid: String?, bssid: String) {
        val info = ShadowWifiInfo.newInstance()
        if (ssid != null) shadowOf(info).setSSID(ssid)
        shadowOf(info).setBSSID(bssid)
        wifi.setConnectionInfo(info)
    }

    private fun broadcast(intent: Intent) {
        app.sendBroadcast(intent)
        idle()
    }

    /**
     * A network-state broadcast with a connected Wi-Fi NetworkInfo; tests call connectTo before it
     * so that the connection info names the network just joined.
     */
    private fun sendConnected() = broadcast(
        Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(
            WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED
            )
        )
    )

    /**
     * Stores a remembered network with fixed auth WPA; insertOrReplace overwrites a row with the
     * same key, and the first screen prefills the password from these rows.
     */
    private fun save(ssid: String, bssid: String, pwd: String) =
        GreenDaoHelper.getApWifiInfoDao().insertOrReplace(ApWifiInfo().also {
            it.ssid = ssid; it.bssid = bssid; it.pwd = pwd; it.auth = "WPA"
        })

    /**
     * Defaults to an intent with productId p1; setClass repoints the component so an intent taken
     * from next() can be replayed, but it changes the intent passed in.
     */
    private fun <T : Activity> start(cls: Class<T>, intent: Intent = Intent(app, cls).putExtra("productId", "p1")): T =
        Robolectric.buildActivity(cls, intent.setClass(app, cls)).setup().get().also { idle() }

    private fun first(granted: Boolean = true): ActivityNetFirst {
        if (granted) shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION)
        return start(ActivityNetFirst::class.java)
    }

    private fun field(a: Activity, id: Int) = a.findViewById<InputLayoutView>(id).text
    /**
     * Each call takes one started intent off the activity's queue, so a later call returns the
     * next one or null.
     */
    private fun next(a: Activity) = shadowOf(a).nextStartedActivity
    private fun dialogText(id: Int) = ShadowDialog.getLatestDialog().findViewById<TextView>(id).text.toString()
    private fun toast() = ShadowToast.getTextOfLatestToast()

    @Test
    fun job11and12_savedNetworkToNewDeviceInFamilyList() {
        TSmartApi.TSmartUser().login("demo@tsmart.example", "demo1234", object : HttpFormatCallback<TBUser> {
            override fun onSuccess(data: TBUser?) {}
            override fun onFailure(code: Int, msg: String?) {}
        })
        EventBus.getDefault().register(this)
        // Sticky so that ActivityNetConnecting, created later, still receives room 12, which the
        // stored device must carry.
        EventBus.getDefault().postSticky(FamilyRoomEvent().also {
            it.familyRoomEntity = FamilyRoomEntity().also { r -> r.id = 12 }
        })
        save("Home", "b1", "secret")
        connectTo("Home", "b1")
        val first = first()
        assertEquals("Home", field(first, R.id.input_layout_account))
        assertEquals("secret", field(first, R.id.input_layout_password))
        first.findViewById<Button>(R.id.btn_next).performClick()
        idle()
        // The id of the network the first screen enabled; its pre-shared key is stored quoted, as
        // WifiConfiguration expects for a passphrase.
        val netId = wifi.lastEnabledNetwork.first
        assertEquals("\"secret\"", wifi.getWifiConfiguration(netId).preSharedKey)
        sendConnected()
        // The start of ActivityNetSecond is expected within 1500 ms of looper time after the
        // connected broadcast.
        idle(1500)
        val toSecond = next(first)
        assertEquals(ActivityNetSecond::class.java.name, toSecond.component!!.className)
        assertEquals("p1", toSecond.getStringExtra("productId"))

        wifi.setScanResults(listOf(ShadowScanResult.newInstance("TSmart-01", "d1", "", 0, 2412)))
        val second = start(ActivityNetSecond::class.java, toSecond)
        second.findViewById<Button>(R.id.setupnet_btn_connect).performClick()
        // The phone switches to the hotspot only after the connect click, so the broadcast that
        // follows reports the device's own network.
        connectTo("TSmart-01", "d1")
        sendConnected()
        val toConnecting = next(second)
        assertEquals(ActivityNetConnecting::class.java.name, toConnecting.component!!.className)

        val connecting = start(ActivityNetConnecting::class.java, toConnecting)
        // ActivityNetConnecting does its work during setup: home is started with no timed wait.
        val home = next(connecting)
        assertEquals("com.velrivik.tsmart.app.ui.HomePageActivity", home.component!!.className)
        // home comes back as the only screen: a new task clearing the old one
        val newHome = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        // Masking ignores any other flags the intent carries.
        assertEquals(newHome, home.flags and newHome)
        assertTrue(connecting.isFinishing)
        assertEquals(listOf("com.velrivik.tsmart.base.TAG_FOR_DEVICE_LIST_CHANGE"), events)
        // The callback fills the list; idle lets it run before the lookup, and single requires
        // exactly one device with the stored uid.
        var devices: List<TBDevice> = emptyList()
        TSmartApi.TSmartDevice().getDeviceList(1, object : HttpFormatCallback<List<TBDevice>> {
            override fun onSuccess(data: List<TBDevice>) { devices = data }
            override fun onFailure(code: Int, msg: String?) {}
        })
        idle()
        val device = devices.single { it.deviceUid == SPHelper.getDeviceUid() }
        assertEquals("p1", device.productId)
        assertEquals(12L, device.roomId)
        // Unregisters and drops the sticky room event so neither leaks into later tests.
        EventBus.getDefault().unregister(this)
        EventBus.getDefault().removeAllStickyEvents()
    }

    /**
     * With location mode off, the first screen opens a dialog at once; its left button closes the
     * screen.
     */
    @Test
    fun locationOff_showsDialog_cancelCloses() {
        Settings.Secure.putInt(app.contentResolver, Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF)
        val first = first()
        assertEquals(app.getString(R.string.net_open_location_dialog_title), dialogText(R.id.base_tv_dialog_title))
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.base_tv_dialog_left).performClick()
        assertTrue(first.isFinishing)
    }

    /**
     * Without permission, the first start explains why, Next only toasts, and the dialog's left
     * button requests location with REQUEST_CODE_LOCATION; a denial then swaps in the settings
     * message. A second start goes straight to that message, and its right button opens the app's
     * details settings.
     */
    @Test
    fun permission_firstAskExplains_laterSendsToSettings() {
        var first = first(false)
        val why = app.getString(R.string.user_location_permission_tip).format(app.getString(R.string.app_name_release))
        assertEquals(why, dialogText(R.id.base_tv_dialog_msg))
        first.findViewById<Button>(R.id.btn_next).performClick()
        assertEquals(app.getString(R.string.net_turn_on_wifi_location_permission), toast())
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.base_tv_dialog_left).performClick()
        assertEquals(ActivityNetFirst.REQUEST_CODE_LOCATION, shadowOf(first).lastRequestedPermission.requestCode)
        // The denial goes straight to the handler, so the permission state on the shadow does not
        // change.
        first.onRequestPermissionsResult(99, arrayOf(ACCESS_FINE_LOCATION), intArrayOf(PackageManager.PERMISSION_DENIED))
        val settingsMsg = app.getString(R.string.net_open_location_permission_msg)
        assertEquals(settingsMsg, dialogText(R.id.base_tv_dialog_msg))

        first = first(false)
        assertEquals(settingsMsg, dialogText(R.id.base_tv_dialog_msg))
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.base_tv_dialog_right).performClick()
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, next(first).action)
    }

    /**
     * With nothing saved, the current SSID still prefills the account, Next is enabled and the
     * created configuration carries the SSID quoted; with no SSID, the field is empty, the link
     * offers a scan and Next is disabled.
     */
    @Test
    fun currentNetwork_whenNothingSaved_unknownSsidCleared() {
        connectTo("Cafe", "b9")
        var first = first()
        assertEquals("Cafe", field(first, R.id.input_layout_account))
        assertEquals(app.getString(R.string.net_change_wifi), first.findViewById<TextView>(R.id.tv_change_wifi).text)
        assertTrue(first.findViewById<Button>(R.id.btn_next).isEnabled)
        first.findViewById<Button>(R.id.btn_next).performClick()
        idle()
        assertEquals("\"Cafe\"", wifi.getWifiConfiguration(wifi.lastEnabledNetwork.first).SSID)

        connectTo(null, "b8")
        first = first()
        assertEquals("", field(first, R.id.input_layout_account))
        assertEquals(app.getString(R.string.net_start_scan_wifi), first.findViewById<TextView>(R.id.tv_change_wifi).text)
        assertFalse(first.findViewById<Button>(R.id.btn_next).isEnabled)
    }

    @Test
    fun changeWifi_returnsChosenNetworkWithSavedPassword() {
        save("Office", "b2", "pw2")
        save("Home", "b1", "pw1")
        connectTo("Home", "b1")
        wifi.setScanResults(listOf(ShadowScanResult.newInstance("Office", "b2", "[WPA2-PSK-CCMP]", 0, 2412)))
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION)
        // Kept as a controller, without productId, so the lifecycle can be cycled at the end.
        val c = Robolectric.buildActivity(ActivityNetFirst::class.java, Intent(app, ActivityNetFirst::class.java)).setup()
        val first = c.get()
        assertEquals("pw1", field(first, R.id.input_layout_password))
        first.findViewById<TextView>(R.id.tv_change_wifi).performClick()
        val toScan = next(first)
        // A copy, because start() calls setClass on its intent and toScan must stay as recorded
        // for receiveResult.
        val scan = start(ActivityScanWifi::class.java, Intent(toScan))
        val list = scan.findViewById<ListView>(R.id.setupnet_lv_wifi)
        // Position 0 is the only scan result, Office; the chosen network comes back with
        // RESULT_OK, and its password comes from the saved Office row.
        list.performItemClick(null, 0, 0)
        assertEquals(Activity.RESULT_OK, shadowOf(scan).resultCode)
        shadowOf(first).receiveResult(toScan, Activity.RESULT_OK, shadowOf(scan).resultIntent)
        assertEquals("Office" to "pw2", field(first, R.id.input_layout_account) to field(first, R.id.input_layout_password))
        first.findViewById<InputLayoutView>(R.id.input_layout_password).input.setText("typed")
        // A full stop and restart keeps the typed password instead of reloading the saved one.
        c.pause().stop().restart().start().resume()
        assertEquals("Office" to "typed", field(first, R.id.input_layout_account) to field(first, R.id.input_layout_password))
    }

    /**
     * An authentication error ends the first attempt: 31 s later the latest toast is still the
     * password one. A second click times out between 29 s and 30.5 s and starts no screen.
     */
    @Test
    fun next_passwordErrorToast_thenTimeoutToast() {
        connectTo("Home", "b1")
        val first = first()
        first.findViewById<InputLayoutView>(R.id.input_layout_password).input.setText("bad")
        val btn = first.findViewById<Button>(R.id.btn_next)
        btn.performClick()
        idle()
        broadcast(Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
            .putExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, WifiManager.ERROR_AUTHENTICATING))
        idle(31_000)
        assertEquals(app.getString(R.string.net_wifi_password_incorrect), toast())
        btn.performClick()
        idle(29_000)
        assertNotEquals(app.getString(R.string.net_connect_time_out), toast())
        idle(1_500)
        assertEquals(app.getString(R.string.net_connect_time_out), toast())
        assertNull(next(first))
    }

    /**
     * Nothing joins the hotspot after the click, so 30 s later the fail screen opens.
     */
    @Test
    fun second_timeoutOpensHotspotFailScreen() {
        wifi.setScanResults(listOf(ShadowScanResult.newInstance("TSmart-02", "d2", "", 0, 2412)))
        val second = start(ActivityNetSecond::class.java)
        second.findViewById<Button>(R.id.setupnet_btn_connect).performClick()
        idle(30_000)
        assertEquals(ActivityNetSetupWifiFail::class.java.name, next(second).component!!.className)
    }

    /**
     * Opening Wi-Fi settings and then joining a hotspot brings a connected toast and, within 1000
     * ms, ActivityNetConnecting with productId p1 carried over; the fail screen then finishes.
     */
    @Test
    fun hotspotFail_wifiSettings_thenHotspotOpensConnecting() {
        val fail = start(ActivityNetSetupWifiFail::class.java)
        fail.findViewById<Button>(R.id.btn_setup_wifi).performClick()
        assertEquals(Settings.ACTION_WIFI_SETTINGS, next(fail).action)
        connectTo("TSmart-03", "d3")
        sendConnected()
        assertEquals(app.getString(R.string.setupnet_pop_connected), toast())
        idle(1000)
        val toConnecting = next(fail)
        assertEquals(ActivityNetConnecting::class.java.name, toConnecting.component!!.className)
        assertEquals("p1", toConnecting.getStringExtra("productId"))
        assertTrue(fail.isFinishing)
    }

    /**
     * No connection info was set, so the screen toasts the failure and finishes during setup.
     */
    @Test
    fun connecting_withoutNetwork_toastsAndCloses() {
        val connecting = start(ActivityNetConnecting::class.java)
        assertEquals(app.getString(R.string.setupnet_connect_fail), toast())
        assertTrue(connecting.isFinishing)
    }
}
