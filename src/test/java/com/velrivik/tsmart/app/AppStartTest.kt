/*
 * Robolectric tests of startup: WelcomeActivity finishes and routes by stored privacy consent and
 * login. AdActivity shows the consent popup after 500 ms; its buttons store the choice and its
 * links open the documents. TSmartCloud.kickAccount sends the user back to ActivityLogin. Consent
 * and app-kit state persist through SPHelper, and HomePageTest shares the companion login().
 */
package com.velrivik.tsmart.app

import android.content.Intent
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.TextView
import com.velrivik.base.CommonWebPageActivity
import com.velrivik.base.constant.Constant
import com.velrivik.base.utils.SPHelper
import com.velrivik.lib.rn.TBReactNative
import com.velrivik.tsmart.app.ui.AdActivity
import com.velrivik.tsmart.app.ui.GuideActivity
import com.velrivik.tsmart.app.ui.HomePageActivity
import com.velrivik.tsmart.app.ui.WelcomeActivity
import com.velrivik.tsmart.cloud.TSmartCloud
import com.velrivik.tsmart.cloud.entity.TBUser
import com.velrivik.tsmart.interfaces.HttpFormatCallback
import com.velrivik.tsmart.interfaces.TSmartApi
import com.velrivik.tsmart.user.ui.loginregister.ActivityLogin
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Launch, privacy consent and account kick. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    /**
     * A getter, so each access reads the current application, cast to MyApp.
     */
    private val app get() = RuntimeEnvironment.getApplication() as MyApp
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * Each call takes one started intent off the queue; null when nothing else was started.
     */
    private fun next(): Intent? = shadowOf(app).nextStartedActivity


    companion object {
        /**
         * Logs in with the demo account and fails the test on any failure callback; the looper is
         * run so that callbacks posted to the main thread are done before return.
         */
        fun login() {
            TSmartApi.TSmartUser().login("demo@tsmart.example", "demo1234", object : HttpFormatCallback<TBUser> {
                override fun onSuccess(data: TBUser?) {}
                override fun onFailure(code: Int, msg: String?) = fail(msg)
            })
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /**
     * Builds WelcomeActivity, which must finish at once, and returns the class of the screen it
     * started, or null.
     */
    private fun welcome(): String? {
        val c = Robolectric.buildActivity(WelcomeActivity::class.java).setup()
        idle()
        assertTrue(c.get().isFinishing)
        return next()?.component?.className
    }

    @Test
    fun job1_launchGoesByConsentThenLogin() {
        assertSame(app, MyApp.myApp)
        // The host's package list holds the app's React Native packages, and the bundle name
        // follows the product name: p gives p/index.android.jsbundle.
        assertTrue(app.reactNativeHost.packages.contains(app.mRnPackages))
        TBReactNative.setRnProductName("p")
        assertEquals("p/index.android.jsbundle", app.reactNativeHost.bundleAssetName)
        // Routing order: no consent opens AdActivity, consent without login opens ActivityLogin,
        // and both together open HomePageActivity.
        assertEquals(AdActivity::class.java.name, welcome())
        SPHelper.setAgreePrivacy(true)
        assertEquals(ActivityLogin::class.java.name, welcome())
        login()
        assertEquals(HomePageActivity::class.java.name, welcome())
    }

    /** The consent popup: shown 500 ms after start; returns its view and the activity. */
    private fun consent(): Pair<android.view.View, AdActivity> {
        val a = Robolectric.buildActivity(AdActivity::class.java).setup().get()
        idle()
        // No popup exists before any time passes, so it is delayed rather than shown during setup.
        assertNull(shadowOf(app).latestPopupWindow)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        return shadowOf(app).latestPopupWindow.contentView to a
    }

    @Test
    fun job2_agreeStoresConsentAndGoesHome() {
        login()
        val (pop, a) = consent()
        assertEquals(app.getString(R.string.user_login_protocol_and_private_title),
            pop.findViewById<TextView>(R.id.base_tv_pop_title).text.toString())
        pop.findViewById<TextView>(R.id.base_tv_pop_sure).performClick()
        assertTrue(SPHelper.isAgreePrivacy())
        assertTrue(a.isFinishing)
        assertEquals(HomePageActivity::class.java.name, next()?.component?.className)
    }

    /**
     * Cancel stores false even when consent was true before, and closes without starting anything.
     */
    @Test
    fun disagreeStoresFalseAndCloses() {
        SPHelper.setAgreePrivacy(true)
        val (pop, a) = consent()
        pop.findViewById<TextView>(R.id.base_tv_pop_cancel).performClick()
        assertFalse(SPHelper.isAgreePrivacy())
        assertTrue(a.isFinishing)
        assertNull(next())
    }

    @Test
    fun linksOpenTheirOwnDocument() {
        val tv = consent().first.findViewById<TextView>(R.id.base_tv_pop_msg)
        val text = tv.text as Spanned
        for ((word, url) in listOf("User Agreement" to "https://docs.tsmart.example/agreement",
            "Privacy Policy" to "https://docs.tsmart.example/privacy")) {
            // Each link is the ClickableSpan on the word's first character; clicking it starts
            // exactly one CommonWebPageActivity with the document URL and the word as title.
            val at = text.indexOf(word)
            text.getSpans(at, at + 1, ClickableSpan::class.java).single().onClick(tv)
            idle()
            val i = next()!!
            assertEquals(CommonWebPageActivity::class.java.name, i.component?.className)
            assertEquals(url, i.getStringExtra(Constant.KEY_FOR_WEB_PAGE_URL))
            assertEquals(word, i.getStringExtra(Constant.KEY_FOR_WEB_PAGE_TITLE))
            assertNull(next())
        }
    }

    @Test
    fun job5_kickOpensLoginWithCodeAndMessage() {
        login()
        // A live screen exists when the kick arrives.
        Robolectric.buildActivity(GuideActivity::class.java).setup()
        TSmartCloud.getInstance().kickAccount(7, "off")
        idle()
        assertNull(next()) // app-kit state off
        // With app-kit state true, a kick opens ActivityLogin, passes the code as kikt and shows
        // the message on the login screen.
        SPHelper.setAppKitState(true)
        login()
        TSmartCloud.getInstance().kickAccount(7, "Logged in elsewhere")
        idle()
        val i = next()!!
        assertEquals(ActivityLogin::class.java.name, i.component?.className)
        assertEquals(7, i.getIntExtra("kikt", 0))
        val l = Robolectric.buildActivity(ActivityLogin::class.java, i).setup().get()
        assertEquals("Logged in elsewhere", l.findViewById<TextView>(R.id.app_tv_login_message).text.toString())
        login()
        TSmartCloud.getInstance().kickAccount(7, "again")
        idle()
        assertNull(next()) // login already in front
    }

    @Test
    fun kickWithNoScreenStartsLoginInNewTask() {
        Robolectric.buildActivity(GuideActivity::class.java).create().destroy() // drops earlier tests' screens
        SPHelper.setAppKitState(true)
        TSmartCloud.getInstance().kickAccount(7, "x")
        idle()
        // With no screen left, the login intent is started with FLAG_ACTIVITY_NEW_TASK.
        assertTrue(next()!!.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
    }

    @Test
    fun releaseCloudStopsKicks() {
        SPHelper.setAppKitState(true)
        // After releaseCloud a kick starts nothing, even with app-kit state true.
        app.releaseCloud()
        TSmartCloud.getInstance().kickAccount(7, "x")
        idle()
        assertNull(next())
    }
}
