/*
 * Robolectric tests of FragmentRoomDeviceList for single rooms of the current family: grid
 * contents, the empty state, taps that route to screens or toasts, and the new-device mark kept in
 * SPHelper's comma-separated uid list. room() builds, hosts and returns a fresh fragment's grid
 * for a room id, replacing f. updateDeviceUid is checked against lists where the removed uid is
 * first, middle, last or the only entry.
 */
package com.velrivik.devicelist

import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velrivik.base.bean.FamilyRoomEvent
import com.velrivik.base.utils.SPHelper
import com.velrivik.devicelist.ui.ActivityAddDevice
import com.velrivik.devicelist.ui.FragmentRoomDeviceList
import com.velrivik.ezviz.EZDeviceActivity
import com.velrivik.lib.rn.ReactNativeActivity
import com.velrivik.roomba.RoombaActivity
import com.velrivik.tsmart.cloud.entity.FamilyRoomEntity
import com.velrivik.tsmart.devicelist.R
import com.velrivik.tsmart.interfaces.TSmartApi
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A room's device grid (FragmentRoomDeviceList), its taps and the new-device marks. */
@RunWith(RobolectricTestRunner::class)
class RoomGridTest {
    private lateinit var f: FragmentRoomDeviceList

    @Before
    fun setUp() = cloud()

    private fun room(id: Long): RecyclerView {
        // Only id and name are set. Id 0 lists every device of the family.
        val r = FamilyRoomEntity().apply { this.id = id; roomName = "R$id" }
        f = FragmentRoomDeviceList.newInstance(TSmartApi.TSmartFamily().currentFamily, r) as FragmentRoomDeviceList
        host(f)
        return f.requireView().findViewById(R.id.rv_room_device_list)
    }

    @Test
    fun roomGridShowsItsDevicesAllOrEmpty() {
        assertEquals(4, room(0).adapter!!.itemCount)
        val r12 = room(12)
        assertEquals(listOf("Plug", "Camera"), (0..1).map { r12.item(it).findViewById<TextView>(R.id.dl_tv_device_name).text.toString() })
        // Room 99 has no devices, so the empty layout is shown.
        room(99)
        assertEquals(View.VISIBLE, f.requireView().findViewById<View>(R.id.layout_room_device_list_empty).visibility)
        f.requireView().findViewById<View>(R.id.tv_add_device).performClick()
        // The sticky event carries the room whose empty-state button was tapped.
        assertEquals(99L, EventBus.getDefault().getStickyEvent(FamilyRoomEvent::class.java).familyRoomEntity.id)
        assertEquals(ActivityAddDevice::class.java.name, next().cls())
    }

    @Test
    fun deviceTapRoutes() {
        // Row 0's device uid is uid-1 and is in this list, so row 0 shows the new mark.
        SPHelper.setDeviceUid("uid-9,uid-1")
        val rv = room(0)
        assertEquals(listOf(View.VISIBLE, View.GONE), (0..1).map { rv.item(it).findViewById<View>(R.id.dl_tv_device_new).visibility })
        // Row 1 is still in development: a toast and no started screen.
        rv.tap(1)
        assertEquals("This device is still in development", toast())
        assertNull(next())
        rv.tap(2)
        // Row 2 opens RoombaActivity, and row 3 opens EZDeviceActivity.
        assertEquals(RoombaActivity::class.java.name, next().cls())
        rv.tap(3)
        assertEquals(EZDeviceActivity::class.java.name, next().cls())
        rv.tap(0)
        val detail = next()!!
        assertEquals("dev-1", detail.getStringExtra("deviceId"))
        // Opening dev-1 removed uid-1 from the list, leaving "uid-9".
        assertEquals("uid-9", SPHelper.getDeviceUid())
        val rn = Robolectric.buildActivity(ReactNativeActivity::class.java, detail).setup().get()
        val shown = (rn.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as TextView).text.toString()
        // The detail intent opens ReactNativeActivity. Its text starts with the bundle path and
        // includes the device id.
        assertTrue(shown, shown.startsWith("3b0f6a52c1e44d7b9a0d2f7e8c415a01/index.android.jsbundle") && "deviceId: dev-1" in shown)
        val cm = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network, the same tap shows a toast and starts nothing.
        shadowOf(cm).setActiveNetworkInfo(null)
        rv.tap(0)
        assertEquals("No network connection", toast())
        assertNull(next())
    }

    @Test
    fun updateDeviceUidDropsOneEntry() {
        room(0)
        // Removing the first, middle, last or only entry also drops the adjacent comma, so "c"
        // alone leaves "".
        for ((saved, uid, left) in listOf(Triple("a,b,c", "a", "b,c"), Triple("a,b,c", "b", "a,c"),
                Triple("a,b,c", "c", "a,b"), Triple("c", "c", ""))) {
            SPHelper.setDeviceUid(saved)
            f.updateDeviceUid(uid)
            assertEquals(left, SPHelper.getDeviceUid())
        }
    }
}
