/*
 * Robolectric tests that hand code strings to ActivityScanQr.onResultCallback, as a camera scan
 * would, and check which screen it starts next. The codes are base64 JSON codes with a type and an
 * optional inviteId, URLs with productId and productName, and plain text. The tests also drive the
 * success and fail screens these routes open, and the album path, where a generated QR PNG comes
 * back through a picker result. Every test starts from the family that setUp adds, and an EventBus
 * collector sees only events posted after it registers.
 */
package com.velrivik.devicelist

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.velrivik.devicelist.ui.scan.ActivityScanFail
import com.velrivik.devicelist.ui.scan.ActivityScanQr
import com.velrivik.devicelist.ui.scan.ActivityScanSuccess
import com.velrivik.lib.rn.ReactNativeActivity
import com.velrivik.lib.rn.been.XgEvent
import com.velrivik.roomba.RoombaActivity
import com.velrivik.tsmart.devicelist.R
import com.velrivik.tsmart.interfaces.TSmartApi
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboCursor
import org.robolectric.shadows.ShadowEnvironment
import java.awt.image.BufferedImage
import java.io.File
import java.util.Base64
import javax.imageio.ImageIO

/** Scanned codes (camera or album picture) routed by ActivityScanQr, and its result screens. */
@RunWith(RobolectricTestRunner::class)
class ScanTest {
    /**
     * Records the action of every XgEvent posted after it is registered; tests compare the whole
     * list, so any extra event posted after registering fails them.
     */
    class Events {
        val got = mutableListOf<String>()
        @Subscribe
        fun on(e: XgEvent) { got += e.action }
    }

    @Before
    fun setUp() = cloud { it.add("families", """{"id":3,"familyName":"Shop","userType":3,"flag":1}""") }

    private fun scan() = Robolectric.buildActivity(ActivityScanQr::class.java).setup().get()
    /**
     * Builds the JSON and base64-encodes it; with invite null the template writes a bare null, so
     * qr(3, null) carries "inviteId":null while qr(2, "share-1") carries "inviteId":"share-1", and
     * productId is always p1.
     */
    private fun qr(type: Int, invite: String?) = Base64.getEncoder().encodeToString(
        """{"common":{"source":"tsmart","type":$type},"payload":{"inviteId":${invite?.let { "\"$it\"" }},"productId":"p1"}}""".toByteArray())
    /**
     * Starts a fresh scanner, feeds it the code and pairs the activity with next(); the second
     * value is null when nothing was started, as in the family-permission case.
     */
    private fun route(code: String) = scan().let { it.onResultCallback(code); it to next() }

    @Test
    fun shareCodeOpensSuccessWhichJoins() {
        val (a, i) = route(qr(2, "share-1"))
        assertTrue(a.isFinishing)
        assertEquals(ActivityScanSuccess::class.java.name, i.cls())
        // Registered only after routing, so only events from the join click are recorded.
        val events = Events().also { EventBus.getDefault().register(it) }
        val s = Robolectric.buildActivity(ActivityScanSuccess::class.java, i).setup().get()
        s.findViewById<View>(R.id.dl_btn_scan_result).performClick()
        idle()
        assertEquals("Joined", toast())
        assertTrue(s.isFinishing)
        assertEquals(listOf("com.velrivik.tsmart.base.TAG_FOR_FAMILY_LIST_CHANGE"), events.got)
    }

    @Test
    fun everyCodeRoute() {
        assertEquals(ActivityScanSuccess::class.java.name, route(qr(3, "inv-2")).second.cls())
        val noInvite = qr(3, null)
        val fail = route(noInvite).second!!
        assertEquals(ActivityScanFail::class.java.name, fail.cls())
        assertEquals(noInvite, fail.getStringExtra("tips"))
        // Type 1 codes open ActivityNetFirst with productId p1 for both family 1 and family 3, the
        // Shop family from setUp.
        for (family in listOf(1L, 3L)) {
            TSmartApi.TSmartFamily().setCurrentFamily(family)
            val net = route(qr(1, null)).second!!
            assertEquals("com.velrivik.setupnet.ui.ActivityNetFirst", net.cls())
            assertEquals("p1", net.getStringExtra("productId"))
        }
        // After this change a type 1 code starts nothing: the scanner finishes and posts only the
        // not-family-permissions event.
        cloud { it.getAsJsonArray("families")[1].asJsonObject.addProperty("flag", 1); it.addProperty("currentFamilyId", 2) }
        val events = Events().also { EventBus.getDefault().register(it) }
        val (member, none) = route(qr(1, null))
        assertEquals(null, none)
        assertTrue(member.isFinishing)
        assertEquals(listOf("com.velrivik.tsmart.base.TAG_FOR_NOT_FAMILY_PERMISSIONS"), events.got)
        // This product id routes to RoombaActivity, while productId abc below goes to
        // ReactNativeActivity with both query values copied into extras.
        assertEquals(RoombaActivity::class.java.name, route("https://x/?productId=87d07a60b8ad4a299c350e520203378a&productName=Robot").second.cls())
        val dyn = route("https://x/?productId=abc&productName=Lamp").second!!
        assertEquals(ReactNativeActivity::class.java.name, dyn.cls())
        assertEquals("abc" to "Lamp", dyn.getStringExtra("productId") to dyn.getStringExtra("productName"))
        // These two get the generic net_scan_fail text as tips, while hello further down is passed
        // through as its own tips, so the tips are not decided by whether the keys appear.
        for (bad in listOf("abcd", "productName productId"))
            route(bad).let { (a, i) -> assertEquals(a.getString(R.string.net_scan_fail), i!!.getStringExtra("tips")) }
        val other = route("hello").second!!
        assertEquals("hello", other.getStringExtra("tips"))
        val f = Robolectric.buildActivity(ActivityScanFail::class.java, other).setup().get()
        assertEquals("hello", f.findViewById<TextView>(R.id.dl_tv_scan_result).text.toString())
        f.findViewById<View>(R.id.dl_btn_scan_result).performClick()
        assertEquals(ActivityScanQr::class.java.name, next().cls())
        assertTrue(f.isFinishing)
    }

    /**
     * Renders the URL as a 240 by 240 QR matrix into a PNG in the cache dir and grants storage
     * read with mounted state. It then picks the file twice: RESULT_OK decodes and routes it
     * without finishing, and RESULT_CANCELED finishes the scanner and ends the loop.
     */
    @Test
    fun albumPictureDecodedOrPickerCancelCloses() {
        val m = QRCodeWriter().encode("https://x/?productId=abc&productName=Lamp", BarcodeFormat.QR_CODE, 240, 240)
        val img = BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB)
        // Set bits become black (0) and clear bits white, giving a picture the decoder can read.
        for (x in 0 until 240) for (y in 0 until 240) img.setRGB(x, y, if (m[x, y]) 0 else 0xFFFFFF)
        val png = File(RuntimeEnvironment.getApplication().cacheDir, "qr.png").also { ImageIO.write(img, "png", it) }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        for (cancel in listOf(false, true)) {
            val a = scan()
            a.findViewById<View>(R.id.tv_photo_album).performClick()
            val pick = next()!!
            assertEquals(Intent.ACTION_PICK, pick.action)
            shadowOf(a).receiveResult(pick, if (cancel) Activity.RESULT_CANCELED else Activity.RESULT_OK,
                Intent().setData(Uri.fromFile(png)))
            assertEquals(cancel, a.isFinishing)
            if (cancel) break
            var i: Intent? = null
            // The decoded route has not been started when the result returns, so this polls up to
            // 100 times, 50 ms apart, about 5 s in all; once an intent arrives, the remaining
            // passes do nothing.
            for (n in 0 until 100) { if (i == null) { Thread.sleep(50); idle(); i = next() } }
            assertEquals("abc", i!!.getStringExtra("productId"))
            assertFalse(a.isFinishing)
        }
        // A content URI whose cursor has the DATA column but no rows, so no file path can be read
        // and the scanner toasts net_scan_get_file_path_fail.
        val empty = Uri.parse("content://media/external/images/media/7")
        shadowOf(RuntimeEnvironment.getApplication().contentResolver).setCursor(empty,
            RoboCursor().apply { setColumnNames(listOf(MediaStore.Images.Media.DATA)) })
        val a = scan()
        a.findViewById<View>(R.id.tv_photo_album).performClick()
        shadowOf(a).receiveResult(next()!!, Activity.RESULT_OK, Intent().setData(empty))
        assertEquals(a.getString(R.string.net_scan_get_file_path_fail), toast())
    }
}
