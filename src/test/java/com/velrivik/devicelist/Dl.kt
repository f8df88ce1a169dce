/*
 * Lets the looper run a fixed time, reloads the bundled cloud JSON with the user forced to logged
 * in, and reads back toasts and started intents. It also hosts fragments in a bare
 * FragmentActivity and lays out a RecyclerView so its rows exist. Each cloud() call parses the
 * resource again, so edits made in one call never carry into the next.
 */
package com.velrivik.devicelist

import android.content.Intent
import android.os.Looper
import android.view.View.MeasureSpec
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.velrivik.tsmart.cloud.TSmartCloud
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

// Shared helpers of the devicelist tests: main looper, cloud data, toasts, started screens, hosts, list taps.

fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

/** The bundled cloud, logged in, changed by edit. */
fun cloud(edit: (JsonObject) -> Unit = {}) {
    // The resource is resolved relative to TSmartCloud's package, and !! fails the test if it is
    // missing.
    val j = JsonParser.parseString(TSmartCloud::class.java.getResource("cloud.json")!!.readText()).asJsonObject
    // The login flag is set before edit runs, so an edit can still override it.
    j.getAsJsonObject("user").addProperty("loggedIn", true)
    edit(j)
    TSmartCloud.getInstance().load(j.toString())
}

/**
 * Appends one parsed JSON value to the named array, for example a family, room or device.
 */
fun JsonObject.add(array: String, json: String) = getAsJsonArray(array).add(JsonParser.parseString(json))

fun toast(): String? = ShadowToast.getTextOfLatestToast()

/**
 * Pops the next started intent, so each call consumes one. It returns null when nothing was
 * started.
 */
fun next(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

fun Intent?.cls() = this?.component?.className

fun host(f: Fragment): FragmentActivity {
    val a = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    // commitNow attaches the fragment synchronously, and the following idle lets its posted loads
    // finish.
    a.supportFragmentManager.beginTransaction().add(android.R.id.content, f).commitNow()
    idle(500)
    return a
}

/** Lays the list out and taps item i. */
fun RecyclerView.tap(i: Int) = item(i).performClick()

fun RecyclerView.item(i: Int): android.view.View {
    // A fixed 1080x1920 layout makes the RecyclerView bind holders for the visible positions.
    // Without it, findViewHolderForAdapterPosition returns null and the !! fails.
    measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1920, MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 1920)
    return findViewHolderForAdapterPosition(i)!!.itemView
}
