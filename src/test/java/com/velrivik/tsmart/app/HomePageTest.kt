/*
 * Robolectric tests of HomePageActivity after the demo login. They cover the device and mine tabs,
 * the unread badge and no-permission dialog driven by EventBus actions, and the double back press
 * that exits. They also cover the update popup with its ignore rule and the camera permission path
 * that ends in the QR scanner. Each test builds its home screen through home(), which logs in
 * first.
 */
package com.velrivik.tsmart.app

import android.Manifest.permission.CAMERA
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Looper
import android.provider.Settings
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import com.velrivik.base.utils.SPHelper
import com.velrivik.lib.rn.been.XgEvent
import com.velrivik.tsmart.app.ui.HomePageActivity
import com.velrivik.util.update.TBUpdateResponse
import org.greenrobot.eventbus.EventBus
import java.security.Permission
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The home page. */
@RunWith(RobolectricTestRunner::class)
class HomePageTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun home(): HomePageActivity {
        AppStartTest.login()
        val a = Robolectric.buildActivity(HomePageActivity::class.java).setup().get()
        idle()
        return a
    }
    /**
     * Looks the tab fragment up by its tag; the !! fails the test when it is missing.
     */
    private fun fragment(a: HomePageActivity, tag: String) = a.supportFragmentManager.findFragmentByTag(tag)!!
    private fun popup() = shadowOf(app).latestPopupWindow
    /**
     * Taps the view with this id found inside v.
     */
    private fun Int.tap(v: View) = v.findViewById<View>(this).performClick()

    @Test
    fun job4_tabsBadgeTipAndBack() {
        val a = home()
        // The device tab is shown first; tapping mine hides device, selects the mine icon and
        // turns the status bar white.
        assertTrue(fragment(a, "mine").isHidden)
        R.id.tab_mine.tap(a.window.decorView)
        idle()
        assertTrue(fragment(a, "device").isHidden)
        assertFalse(fragment(a, "mine").isHidden)
        assertTrue(a.findViewById<View>(R.id.iv_icon_for_mine_tab).isSelected)
        assertFalse(a.findViewById<View>(R.id.iv_icon_for_device_tab).isSelected)
        assertEquals(Color.WHITE, a.window.statusBarColor)
        val badge = a.findViewById<View>(R.id.image_icon_notice)
        assertEquals(View.VISIBLE, badge.visibility)
        // An unread-message action hides the badge, and a not-family-permissions action opens a
        // dialog whose left button dismisses it.
        EventBus.getDefault().post(XgEvent().apply { action = "com.velrivik.tsmart.base.TAG_FOR_UNREAD_MESSAGE" })
        assertEquals(View.GONE, badge.visibility)
        EventBus.getDefault().post(XgEvent().apply { action = "com.velrivik.tsmart.base.TAG_FOR_NOT_FAMILY_PERMISSIONS" })
        val tip = ShadowDialog.getLatestDialog()
        assertEquals(app.getString(R.string.device_list_not_permissions),
            tip.findViewById<TextView>(R.id.base_tv_dialog_title).text.toString())
        R.id.base_tv_dialog_left.tap(tip.window!!.decorView)
        assertFalse(tip.isShowing)

        val back = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)
        a.onKeyDown(KeyEvent.KEYCODE_BACK, back)
        assertEquals(app.getString(R.string.home_text_exit_app_with_double_click), ShadowToast.getTextOfLatestToast())
        // Real time, not looper time: 2.1 s pass, so this second press only toasts again and the
        // screen stays.
        Thread.sleep(2100)
        a.onKeyDown(KeyEvent.KEYCODE_BACK, back)
        assertEquals(2, ShadowToast.shownToastCount())
        assertFalse(a.isFinishing)
        // within 2 s: the exit path; its exitProcess is refused here (only from HomePageActivity)
        val exit = CountDownLatch(1)
        // Only exits whose call stack passes through HomePageActivity count down the latch and are
        // refused; checkPermission allows everything else, including removing this manager later.
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(p: Permission) {}
            override fun checkExit(status: Int) {
                if (Thread.currentThread().stackTrace.any { it.className.startsWith(HomePageActivity::class.java.name) }) {
                    exit.countDown()
                    throw SecurityException()
                }
            }
        })
        a.onKeyDown(KeyEvent.KEYCODE_BACK, back)
        assertTrue(exit.await(5, TimeUnit.SECONDS))
        // Cleared right after so that exits elsewhere in the JVM behave normally again.
        System.setSecurityManager(null)
        // The activity finishes even though the process exit was refused.
        assertTrue(a.isFinishing)
    }

    @Test
    fun recreatedHomeHasOneFragmentPerTab() {
        AppStartTest.login()
        val c = Robolectric.buildActivity(HomePageActivity::class.java).setup()
        c.recreate()
        idle()
        // Other fragments are filtered out; recreation must leave exactly one device and one mine
        // fragment, in that order.
        assertEquals(listOf("device", "mine"), c.get().supportFragmentManager.fragments.map { it.tag }.filter { it == "device" || it == "mine" })
    }

    @Test
    fun updatePopupAndIgnoreRule() {
        val a = home()
        // The update popup shows the update log and the mine tab marks the new version; Sure
        // starts an intent whose data is the APK URL.
        val pop = popup()
        assertTrue(pop.isShowing)
        assertEquals("Bug fixes", pop.contentView.findViewById<TextView>(R.id.base_tv_pop_msg).text.toString())
        val mark = fragment(a, "mine").requireView().findViewById<View>(R.id.app_tv_mine_new_version)
        assertEquals(View.VISIBLE, mark.visibility)
        R.id.base_tv_pop_sure.tap(pop.contentView)
        assertEquals("https://update.tsmart.example/app.apk", shadowOf(app).nextStartedActivity.dataString)

        home()
        // Cancel sets the ignore flag; the next home shows no popup for that version but still
        // marks it, and a newer versionCode 3 shows the popup again.
        R.id.base_tv_pop_cancel.tap(popup().contentView)
        assertTrue(SPHelper.getIsIgnoreUpdate())
        val c = home()
        assertFalse(popup().isShowing) // version 2 ignored
        assertEquals(View.VISIBLE, fragment(c, "mine").requireView().findViewById<View>(R.id.app_tv_mine_new_version).visibility)
        c.onAppUpdate(0, TBUpdateResponse().apply { versionCode = 3; updateLog = "More" })
        assertTrue(popup().isShowing)
    }

    @Test
    fun cameraPermissionFlow() {
        val a = home()
        // First ask: the explanation dialog's left button requests CAMERA, and a denial toasts.
        a.whyShouldCameraPermission()
        val why = ShadowDialog.getLatestDialog()
        assertEquals(app.getString(R.string.user_camera_permission),
            why.findViewById<TextView>(R.id.base_tv_dialog_title).text.toString())
        R.id.base_tv_dialog_left.tap(why.window!!.decorView)
        assertEquals(listOf(CAMERA), shadowOf(a).lastRequestedPermission.requestedPermissions.toList())
        a.onRequestPermissionsResult(102, arrayOf(CAMERA), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals(app.getString(R.string.net_not_permission_camera), ShadowToast.getTextOfLatestToast())

        a.whyShouldCameraPermission() // asked before: settings dialog
        val d = ShadowDialog.getLatestDialog()
        assertEquals(app.getString(R.string.user_camera_permission_request),
            d.findViewById<TextView>(R.id.base_tv_dialog_title).text.toString())
        // The settings dialog's right button opens the app details settings.
        R.id.base_tv_dialog_right.tap(d.window!!.decorView)
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(a).nextStartedActivity.action)

        // Granted on the shadow too, so a permission check agrees with the delivered result; a
        // grant opens ActivityScanQr.
        shadowOf(app).grantPermissions(CAMERA)
        a.onRequestPermissionsResult(102, arrayOf(CAMERA), intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals("com.velrivik.devicelist.ui.scan.ActivityScanQr", shadowOf(a).nextStartedActivity.component?.className)
    }
}
