/*
 * Drives the login screen and the mine fragment under Robolectric, draining the main looper by
 * hand after each action so that queued callbacks have run before any assertion. logIn builds
 * ActivityLogin, fills the account and password fields, clicks the login button and drains the
 * looper. The tests then read SPHelper's app-kit flag, whether the activity is finishing, and
 * which activity it started. The mine test logs in first, hosts FragmentMine in a plain
 * AppCompatActivity, and then renames the user through TSmartApi and posts an XgEvent to see the
 * name change.
 */
package com.velrivik.tsmart.user

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.JsonObject
import com.velrivik.base.utils.SPHelper
import com.velrivik.lib.rn.been.XgEvent
import com.velrivik.tsmart.cloud.entity.TBUser
import com.velrivik.tsmart.interfaces.HttpFormatCallback
import com.velrivik.tsmart.interfaces.TSmartApi
import com.velrivik.tsmart.user.ui.fragment.FragmentMine
import com.velrivik.tsmart.user.ui.loginregister.ActivityLogin
import com.velrivik.tsmart.user.ui.personalcenter.ActivityPersonalCenter
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Login screen (launch and account kick lead to it) and the mine tab. */
@RunWith(RobolectricTestRunner::class)
class LoginMineTest {
    /**
     * Runs the tasks queued on the main looper so far, so work posted by a click or a callback has
     * happened before the next check.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Returns the activity whether or not login succeeds, so callers can check if it is finishing;
     * the account is the same on every call and only the password varies.
     */
    private fun logIn(password: String): ActivityLogin {
        val a = Robolectric.buildActivity(ActivityLogin::class.java).setup().get()
        a.findViewById<EditText>(R.id.app_et_login_account).setText("demo@tsmart.example")
        a.findViewById<EditText>(R.id.app_et_login_password).setText(password)
        a.findViewById<View>(R.id.app_btn_login).performClick()
        idle()
        return a
    }

    @Test
    fun loginGoesHomeAndSetsAppKitState() {
        // With "demo1234" login succeeds: the app-kit flag is set, the login screen finishes and
        // HomePageActivity is the next started activity.
        val a = logIn("demo1234")
        assertTrue(SPHelper.getAppKitState())
        assertTrue(a.isFinishing)
        assertEquals("com.velrivik.tsmart.app.ui.HomePageActivity",
            shadowOf(a).nextStartedActivity.component?.className)
    }

    @Test
    fun wrongPasswordStaysWithToast() {
        // A wrong password leaves the flag false and the screen open, and a toast has been shown.
        val a = logIn("bad")
        assertFalse(SPHelper.getAppKitState())
        assertFalse(a.isFinishing)
        assertNotNull(ShadowToast.getLatestToast())
    }

    @Test
    fun job16_mineShowsUserOpensPersonalCentreAndMarksNewVersion() {
        logIn("demo1234")
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val mine = FragmentMine()
        // commitNow attaches the fragment synchronously, so requireView on the next line has a
        // view instead of throwing.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, mine).commitNow()
        val v = mine.requireView()
        val name = v.findViewById<TextView>(R.id.app_tv_mine_name)
        assertEquals("Demo", name.text.toString())
        val mark = v.findViewById<View>(R.id.app_tv_mine_new_version)
        assertEquals(View.GONE, mark.visibility)
        // The new-version mark starts GONE, and onNewVersionFound(true) turns it VISIBLE.
        mine.onNewVersionFound(true)
        assertEquals(View.VISIBLE, mark.visibility)
        v.findViewById<View>(R.id.app_tv_mine_personal_center).performClick()
        assertEquals(ActivityPersonalCenter::class.java.name,
            shadowOf(host).nextStartedActivity.component?.className)

        // onFailure fails the test with the server's message. The label is checked only after an
        // XgEvent with the update-user-info action has been posted on the default EventBus and the
        // looper drained.
        TSmartApi.TSmartUser().modifyNickname("Ann", object : HttpFormatCallback<JsonObject> {
            override fun onSuccess(data: JsonObject?) {}
            override fun onFailure(code: Int, msg: String?) = fail(msg)
        })
        idle()
        EventBus.getDefault().post(XgEvent().apply { action = "com.velrivik.tsmart.app.TAG_FOR_UPDATE_USER_INFO" })
        idle()
        assertEquals("Ann", name.text.toString())
    }
}
