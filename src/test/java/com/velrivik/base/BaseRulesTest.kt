/*
 * Robolectric tests of shared base behaviour: common dialogs, permission result routing, loading
 * dismissal after a failed request, SPHelper defaults and keyword spans from TextViewUtils. Each
 * test gets a fresh PermActivity, which records each permission outcome as "ok" or "no" plus the
 * request code. Dialog steps always inspect ShadowDialog's latest dialog, so each check assumes
 * that the dialog just shown is the newest.
 */
package com.velrivik.base

import android.Manifest.permission.CAMERA
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.graphics.Color
import android.os.Looper
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.EditText
import androidx.lifecycle.MutableLiveData
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.utils.SPHelper
import com.velrivik.base.utils.TextViewUtils
import com.velrivik.base.view.DialogCommonBottomEntity
import com.velrivik.base.view.DialogCommonEntity
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * For example, success for request code 7 appends "ok7" and failure for code 8 appends "no8", in
 * call order.
 */
class PermActivity : CommonWebPageActivity() {
    val results = mutableListOf<String>()
    override fun onPermissionsSuccess(requestCode: Int) { results += "ok$requestCode" }
    override fun onPermissionsFailure(requestCode: Int) { results += "no$requestCode" }
}

/** Shared rules: dialog buttons, permission results, loading end, stored defaults, keyword spans. */
@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class)
class BaseRulesTest {
    /**
     * JUnit builds a new test instance per test method, so each test starts with its own activity
     * and an empty results list.
     */
    private val activity = Robolectric.buildActivity(PermActivity::class.java).setup().get()
    private fun click(id: Int) = ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()

    @Test
    fun buttonClosesDialogThenRunsClick() {
        // Stays null unless leftClick runs. Otherwise it records whether the dialog was still
        // showing at that moment.
        var openDuringClick: Boolean? = null
        val tip = DialogCommonEntity().apply {
            leftBtnText = "Cancel"
            leftClick = View.OnClickListener { openDuringClick = ShadowDialog.getLatestDialog().isShowing }
        }
        DialogUtil.showCommonTipDialog(activity, tip)
        // No rightBtnText was set, so the right button is hidden.
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById<View>(R.id.base_tv_dialog_right).visibility)
        click(R.id.base_tv_dialog_left)
        // A value of false shows that the button dismisses the dialog before it runs leftClick.
        assertEquals(false, openDuringClick)

        // A default bottom entity still has a working cancel button that closes the dialog.
        DialogUtil.showCommonBottomDialog(activity, DialogCommonBottomEntity())
        click(R.id.base_tv_bottom_cancel)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)

        // input dialog: the text goes to inputClick, and the dialog stays until it closes it
        var typed: Any? = null
        val input = DialogCommonEntity().apply {
            leftBtnText = "Cancel"; rightBtnText = "OK"
            inputClick = object : DialogCommonEntity.OnInputClickListener {
                // In the input dialog, closing is left to the listener, so onLeft dismisses the
                // dialog itself.
                override fun onLeft(o: Any?) = DialogUtil.dismissDialog()
                override fun onRight(o: Any) { typed = o }
            }
        }
        DialogUtil.showCommonInputDialog(activity, input)
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.base_et_dialog_input).setText("host")
        click(R.id.base_tv_dialog_right)
        assertEquals("host", typed)
        // The right button passed the typed text without closing the dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun permissionResultReachesScreenWithItsCode() {
        // The request goes through permissionsManager, and the shadow confirms it carried code 7.
        activity.permissionsManager.requestPermissions(7, activity, CAMERA)
        assertEquals(7, shadowOf(activity).lastRequestedPermission.requestCode)
        activity.onRequestPermissionsResult(7, arrayOf(CAMERA), intArrayOf(PERMISSION_GRANTED))
        // One denial among two answers makes the whole request fail, giving "no8".
        activity.onRequestPermissionsResult(8, arrayOf(CAMERA, CAMERA), intArrayOf(PERMISSION_GRANTED, PERMISSION_DENIED))
        // An empty answer also counts as failure, giving "no9".
        activity.onRequestPermissionsResult(9, arrayOf(), intArrayOf())
        assertEquals(listOf("ok7", "no8", "no9"), activity.results)
    }

    @Test
    fun failedAnswerPostsNullAndEndsLoading() {
        // Starts as "old", so assertNull proves that the failure actively posted null.
        val data = MutableLiveData("old")
        activity.vm.showLoading(true)
        // The loading dialog is shown through the main looper, so the looper must run before the
        // check.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        // An empty subclass is enough here: onFailure alone posts null to data and ends the
        // loading dialog.
        object : HttpUICallback<String>(data) {}.onFailure(1, "x")
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(data.value)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun storedSettingsDefaults() {
        // Fresh storage: privacy not agreed, kit state off, first launch, updates not ignored, and
        // empty ignored-version and device-uid strings.
        assertFalse(SPHelper.isAgreePrivacy())
        assertFalse(SPHelper.getAppKitState())
        assertTrue(SPHelper.isFirstLaunch())
        assertFalse(SPHelper.getIsIgnoreUpdate())
        assertEquals("", SPHelper.getIgnoreVersion())
        assertEquals("", SPHelper.getDeviceUid())
        assertTrue(SPHelper.getBoolean("k", true))
        // A generic put is read back by getBoolean under the same key, overriding the default of
        // true.
        SPHelper.put("k", false)
        SPHelper.setAgreePrivacy(true)
        assertFalse(SPHelper.getBoolean("k", true))
        assertTrue(SPHelper.isAgreePrivacy())
    }

    @Test
    fun spansOnEveryKeyword() {
        val hits = mutableListOf<String>()
        fun span(name: String) = object : ClickableSpan() {
            override fun onClick(widget: View) { hits += name }
        }
        // "Terms" starts at 0 and 19, and "Privacy" starts at 7.
        val text = "Terms, Privacy and Terms"
        val s = TextViewUtils.matcherSearchTitle(Color.RED, text, true,
            arrayOf("Terms", "Privacy"), arrayOf(span("t"), span("p")))
        // single() fails unless exactly one clickable span and one colour span cover each
        // occurrence.
        for (at in listOf(0, 7, 19)) {
            s.getSpans(at, at + 1, ClickableSpan::class.java).single().onClick(View(activity))
            assertEquals(Color.RED, s.getSpans(at, at + 1, ForegroundColorSpan::class.java).single().foregroundColor)
        }
        // Both occurrences of "Terms" fire the "t" handler, so the spans are matched per keyword,
        // not per occurrence.
        assertEquals(listOf("t", "p", "t"), hits)
        // Three clickable spans in total: one per occurrence.
        assertEquals(3, s.getSpans(0, text.length, ClickableSpan::class.java).size)
    }
}
