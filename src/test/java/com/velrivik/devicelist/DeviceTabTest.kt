/*
 * Robolectric tests of the device tab in HomePageActivity, driven by the bundled cloud data that
 * cloud() loads and edits before each scenario. open() starts the home screen, runs the looper for
 * 500 ms and fetches FragmentDevice by the tag "device". Helpers then read the title, the tab
 * labels, each room page's grid size and the family popup opened from the title. Values such as
 * "My home", two rooms and four devices come from that bundled data.
 */
package com.velrivik.devicelist

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.velrivik.base.bean.FamilyRoomEvent
import com.velrivik.devicelist.adapter.TabFragmentAdapter
import com.velrivik.devicelist.ui.ActivityAddDevice
import com.velrivik.devicelist.ui.FragmentDevice
import com.velrivik.devicelist.ui.FragmentRoomDeviceList
import com.velrivik.lib.rn.been.XgEvent
import com.velrivik.tsmart.app.ui.HomePageActivity
import com.velrivik.tsmart.devicelist.R
import com.velrivik.tsmart.user.ui.family.ActivityFamilyManagement
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The device tab (FragmentDevice in HomePageActivity) with families, rooms, invitations and reloads. */
@RunWith(RobolectricTestRunner::class)
class DeviceTabTest {
    private lateinit var f: FragmentDevice
    /**
     * Reads from the current fragment, so open() must have set f first.
     */
    private fun <T : View> v(id: Int): T = f.requireView().findViewById(id)
    private fun open() {
        val home = Robolectric.buildActivity(HomePageActivity::class.java).setup().get()
        // 500 ms of looper time lets the posted family and device loads finish before any lookup.
        idle(500)
        f = home.supportFragmentManager.findFragmentByTag("device") as FragmentDevice
    }
    /**
     * Labels in tab order; index 0 is the all-devices tab.
     */
    private fun tabs() = v<TabLayout>(R.id.tabLayout_device_list).let { t -> (0 until t.tabCount).map { t.getTabAt(it)!!.text.toString() } }
    private fun page(i: Int) = (v<ViewPager>(R.id.view_pager_device).adapter as TabFragmentAdapter).getItem(i) as FragmentRoomDeviceList
    private fun grid(i: Int) = page(i).requireView().findViewById<RecyclerView>(R.id.rv_room_device_list).adapter!!.itemCount
    /**
     * Tapping the title opens a popup window. Its family list is taken from the application's
     * latest popup.
     */
    private fun popup(): RecyclerView {
        v<View>(R.id.text_title).performClick()
        idle()
        return shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById(R.id.rv_device_list)
    }
    /**
     * Text of the family mark in row i, such as "Current" or "Invitation".
     */
    private fun mark(rv: RecyclerView, i: Int) = rv.item(i).findViewById<TextView>(R.id.dl_tv_family_mark).text.toString()

    @Test
    fun deviceTabShowsFamilyRoomsAndGrids() {
        cloud()
        open()
        assertEquals("My home", v<TextView>(R.id.text_title).text.toString())
        assertEquals(listOf("All devices", "Living room", "Bedroom"), tabs())
        // The all-devices page shows 4 devices: 2 in the living room plus 2 in the bedroom.
        assertEquals(listOf(4, 2, 2), (0..2).map { grid(it) })
        assertEquals(View.VISIBLE, v<View>(R.id.image_add).visibility)
        v<View>(R.id.image_add).performClick()
        // Adding from the all-devices tab posts a sticky FamilyRoomEvent with room id 0.
        assertEquals(0L, EventBus.getDefault().getStickyEvent(FamilyRoomEvent::class.java).familyRoomEntity.id)
        assertEquals(ActivityAddDevice::class.java.name, next().cls())
        val rv = popup()
        assertEquals("Current", mark(rv, 0))
        (rv.parent as View).findViewById<View>(R.id.text_family_management).performClick()
        assertEquals(ActivityFamilyManagement::class.java.name, next().cls())
    }

    @Test
    fun pendingInvitationAcceptOrRefuseReloads() {
        // The full setup runs twice: once accepting the invitation and once refusing it.
        for (accept in listOf(true, false)) {
            cloud()
            open()
            val rv = popup()
            // In the bundled data, row 1 is a pending invitation.
            assertEquals("Invitation", mark(rv, 1))
            rv.tap(1)
            val d = ShadowDialog.getLatestDialog()
            assertEquals("Alice invites you to join the family \"Lake house\".",
                d.findViewById<TextView>(R.id.base_tv_dialog_msg).text.toString())
            d.findViewById<View>(if (accept) R.id.base_tv_dialog_right else R.id.base_tv_dialog_left).performClick()
            idle(500)
            // Accepting clears the row's mark. Refusing removes the row, leaving only the current
            // family.
            if (accept) assertEquals("", mark(rv, 1)) else assertEquals(1, rv.adapter!!.itemCount)
        }
    }

    @Test
    fun addButtonOnlyForUserTypes0And3() {
        // Adds families 3, 4 and 5 with user types 3, 1 and 2. They appear as popup rows 2, 3 and
        // 4, after row 0 and the invitation at row 1.
        cloud { j -> listOf(3 to 3, 4 to 1, 5 to 2).forEach { (id, t) -> j.add("families", """{"id":$id,"familyName":"F$id","userType":$t,"flag":1}""") } }
        open()
        // Only the type-3 family and row 0 show the add button. Switching back to row 0 restores
        // "My home" as the title.
        for ((pos, shown) in listOf(2 to View.VISIBLE, 3 to View.GONE, 4 to View.GONE, 0 to View.VISIBLE)) {
            popup().tap(pos)
            idle(500)
            assertEquals(shown, v<View>(R.id.image_add).visibility)
            // Page 0's empty-state add button follows the same rule as the title-bar button.
            assertEquals(shown, page(0).requireView().findViewById<View>(R.id.tv_add_device).visibility)
        }
        assertEquals("My home", v<TextView>(R.id.text_title).text.toString())
    }

    @Test
    fun eventsAndPullReload() {
        cloud()
        open()
        cloud { j ->
            j.getAsJsonArray("families")[0].asJsonObject.add("rooms", """{"id":13,"roomName":"Study"}""")
            j.add("devices", """{"deviceId":"d9","familyId":1,"roomId":13}""")
        }
        // The room-list-change action reloads both the tabs and the grids.
        EventBus.getDefault().post(XgEvent().apply { action = "com.velrivik.tsmart.base.TAG_FOR_ROOM_LIST_CHANGE" })
        idle(500)
        assertEquals(listOf("All devices", "Living room", "Bedroom", "Study"), tabs())
        // The all-devices count grows from 4 to 5, and the new Study tab holds 1 device.
        assertEquals(listOf(5, 1), listOf(grid(0), grid(3)))
        cloud { j -> j.getAsJsonArray("families")[0].asJsonObject.addProperty("familyName", "Home 2") }
        // The refresh container's first child is the SwipeRefreshLayout.
        val swipe = v<View>(R.id.refresh_fragment_container).let { (it as android.view.ViewGroup).getChildAt(0) }
        // The listener is a private field, so reflection calls onRefresh just as a pull gesture
        // would.
        SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .let { (it.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh() }
        idle(500)
        // The pull reload re-read the cloud, picking up the renamed family.
        assertEquals("Home 2", v<TextView>(R.id.text_title).text.toString())
    }
}
