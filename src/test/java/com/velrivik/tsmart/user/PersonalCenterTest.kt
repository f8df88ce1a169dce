/*
 * Exercises ActivityPersonalCenter against TSmartCloud, which login() loads with a JSON user
 * before each activity is built. The tests tap rows, find the newest dialog through ShadowDialog
 * and tap its buttons. They then check both the activity's labels and the user that TSmartApi
 * reports. Permission answers are given by hand, either by calling onRequestPermissionsResult or
 * by granting on the application shadow. Each outcome is read from the activity's next
 * started-for-result intent and its request code: 200 storage, 201 camera, 202 capture, 203 pick,
 * 204 crop and 205 settings.
 */
package com.velrivik.tsmart.user

import android.Manifest.permission.CAMERA
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProvider
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.velrivik.tsmart.cloud.TSmartCloud
import com.velrivik.tsmart.interfaces.TSmartApi
import com.velrivik.tsmart.user.ui.loginregister.ActivityLogin
import com.velrivik.tsmart.user.ui.personalcenter.ActivityAccountAndSafe
import com.velrivik.tsmart.user.ui.personalcenter.ActivityAddAddress
import com.velrivik.tsmart.user.ui.personalcenter.ActivityPersonalCenter
import com.velrivik.tsmart.user.vm.PersonalCenterVM
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/** The personal centre, logged in on the cloud stand-in. */
@RunWith(RobolectricTestRunner::class)
class PersonalCenterTest {
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * The !! throws if TSmartApi reports no logged-in user, so this must be called after login().
     */
    private fun user() = TSmartApi.TSmartUser().loginUser()!!
    /**
     * Loads the cloud with one logged-in user of the given name and sex 0. Calling it again
     * mid-test, as with "Cy" below, changes what the next reload reads.
     */
    private fun login(name: String) = TSmartCloud.getInstance()
        .load("""{"user":{"account":"a@x","loggedIn":true,"userName":"$name","sex":0}}""")

    private fun open(): ActivityPersonalCenter {
        login("Ann")
        // as on a device: the public picture folder lies in external storage (the provider's root)
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath())
        // each test is a new process: the provider forgets the roots of the last one
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
        // Drains the looper after setup, so work the activity posted while starting has run before
        // the test reads the screen.
        return Robolectric.buildActivity(ActivityPersonalCenter::class.java).setup().get().also { idle() }
    }

    /**
     * Clicks the view with this id under root and drains the looper; root may be the activity's
     * decor view or a dialog's.
     */
    private fun tap(root: View, id: Int) {
        root.findViewById<View>(id).performClick()
        idle()
    }

    /**
     * Gives the most recently created dialog, so each call after a tap sees the dialog that tap
     * opened.
     */
    private fun dialog() = ShadowDialog.getLatestDialog().window!!.decorView
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * Removes the intent from the shadow's queue, so each call returns the next launch and never
     * sees the same one twice.
     */
    private fun Activity.started() = shadowOf(this).nextStartedActivityForResult

    /** Portrait row, then the bottom dialog's camera (1) or album (2) entry. */
    private fun pick(a: Activity, album: Boolean) {
        tap(a.window.decorView, R.id.tv_personal_portrait_bg)
        tap(dialog(), if (album) R.id.base_tv_bottom_content2 else R.id.base_tv_bottom_content1)
    }

    @Test
    fun showsAndEditsTheProfile() {
        val a = open()
        val root = a.window.decorView
        assertEquals("Ann", a.text(R.id.tv_personal_nick_name))
        // Sex 0 from login() shows as a checked switch; each tap below toggles the cloud value,
        // first to 1 and then back to 0.
        assertTrue(a.findViewById<Switch>(R.id.switch_personal_gender).isChecked)
        assertEquals(a.getString(R.string.user_info_empty), a.text(R.id.tv_personal_birthday))
        // An empty nickname is not saved, so the name stays "Ann" after the first pass, while
        // "Bob" is saved on the second.
        for (name in listOf("", "Bob")) {
            tap(root, R.id.tv_personal_nick_name_bg)
            dialog().findViewById<EditText>(R.id.base_et_dialog_input).setText(name)
            tap(dialog(), R.id.base_tv_dialog_right)
            assertEquals(name.ifEmpty { "Ann" }, user().userName)
        }
        assertEquals("Bob", a.text(R.id.tv_personal_nick_name))
        tap(root, R.id.switch_personal_gender)
        assertEquals(1, user().appUserInfo.sex)
        tap(root, R.id.switch_personal_gender)
        assertEquals(0, user().appUserInfo.sex)
        tap(root, R.id.tv_personal_birthday_bg)
        // updateDate takes a zero-based month, so (2000, 0, 2) is 2 January, stored and shown as
        // "2000/1/2" without zero padding.
        dialog().findViewById<DatePicker>(R.id.base_dp_birthday).updateDate(2000, 0, 2)
        tap(dialog(), R.id.base_tv_birthday_confirm)
        assertEquals("2000/1/2", user().appUserInfo.birthday)
        assertEquals("2000/1/2", a.text(R.id.tv_personal_birthday))
        // a pull reloads from the cloud
        login("Cy")
        // Reads SwipeRefreshLayout's private mListener by reflection and calls it, which stands in
        // for a pull gesture on the first child of the refresh container.
        val swipe = a.findViewById<ViewGroup>(R.id.refresh_container).getChildAt(0)
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener")
            .apply { isAccessible = true }.get(swipe) as SwipeRefreshLayout.OnRefreshListener
        listener.onRefresh()
        idle()
        assertEquals("Cy", a.text(R.id.tv_personal_nick_name))
        tap(root, R.id.tv_personal_address_bg)
        // The address and account rows start their screens for result, so the test reads them from
        // the for-result queue.
        assertEquals(ActivityAddAddress::class.java.name, a.started().intent.component?.className)
        tap(root, R.id.tv_personal_account_and_safe_bg)
        assertEquals(ActivityAccountAndSafe::class.java.name, a.started().intent.component?.className)
    }

    @Test
    fun cameraExplainsThenTakesThePhoto() {
        val a = open()
        pick(a, false)
        assertEquals(a.getString(R.string.user_camera_permission), dialog().findViewById<TextView>(R.id.base_tv_dialog_title).text)
        // The left button of the explanation dialog requests the permission; the grant is then fed
        // back by calling onRequestPermissionsResult directly.
        tap(dialog(), R.id.base_tv_dialog_left)
        assertEquals(201, shadowOf(a).lastRequestedPermission.requestCode)
        // Granting CAMERA under 201 leads to a capture intent with code 202, whose EXTRA_OUTPUT
        // Uri is where the photo goes.
        a.onRequestPermissionsResult(201, arrayOf(CAMERA), intArrayOf(PERMISSION_GRANTED))
        val take = a.started()
        assertEquals(202, take.requestCode)
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, take.intent.action)
        assertNotNull(take.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT))
    }

    @Test
    fun albumDeniedLeadsToSettingsThenPicker() {
        val a = open()
        pick(a, true)
        assertEquals(a.getString(R.string.user_storage_permission), dialog().findViewById<TextView>(R.id.base_tv_dialog_title).text)
        tap(dialog(), R.id.base_tv_dialog_left)
        // After a denial there is only a toast. The next pick shows a different title, and that
        // dialog's right button opens this app's details page in settings with code 205.
        a.onRequestPermissionsResult(200, arrayOf(WRITE_EXTERNAL_STORAGE), intArrayOf(PERMISSION_DENIED))
        assertEquals(a.getString(R.string.common_permission_deny), ShadowToast.getTextOfLatestToast())
        pick(a, true)
        assertEquals(a.getString(R.string.user_storage_permission_request), dialog().findViewById<TextView>(R.id.base_tv_dialog_title).text)
        tap(dialog(), R.id.base_tv_dialog_right)
        val settings = a.started()
        assertEquals(205, settings.requestCode)
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.action)
        assertEquals("package:" + a.packageName, settings.intent.dataString)
        // With the permission already granted, the third pick starts ACTION_PICK with code 203.
        shadowOf(a.application).grantPermissions(WRITE_EXTERNAL_STORAGE)
        pick(a, true)
        val picker = a.started()
        assertEquals(203, picker.requestCode)
        assertEquals(Intent.ACTION_PICK, picker.intent.action)
    }

    @Test
    fun croppedPhotoBecomesTheAvatar() {
        val a = open()
        shadowOf(a.application).grantPermissions(CAMERA)
        // The activity saves an accepted crop as head.jpg in filesDir; its absence after the
        // first, data-less result shows nothing was saved.
        val head = File(a.filesDir, "head.jpg")
        val vm = ViewModelProvider(a).get(PersonalCenterVM::class.java)
        // The flow runs twice, with an 8x8 and then a 16x8 image, so the two uploads differ and
        // their cloud URLs can be compared.
        val urls = (1..2).map { size ->
            pick(a, false)
            // Returning OK from the capture makes the activity start the crop with code 204; the
            // test then writes the cropped image itself at the crop's EXTRA_OUTPUT path.
            shadowOf(a).receiveResult(a.started().intent, Activity.RESULT_OK, null)
            val crop = a.started()
            assertEquals(204, crop.requestCode)
            val out = File(crop.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.path!!)
            // Makes sure the crop's output folder exists before the image is written there.
            out.parentFile!!.mkdirs()
            ImageIO.write(BufferedImage(8 * size, 8, BufferedImage.TYPE_INT_RGB), "jpg", out)
            if (size == 1) {
                // no crop result: nothing happens
                shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, null)
                idle()
                assertFalse(head.exists())
            }
            // An OK result with a non-null Intent saves head.jpg and sets the avatar; the view
            // model's LiveData must carry the same URL as the cloud user.
            shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, Intent())
            idle()
            assertTrue(head.exists())
            val url = user().appUserInfo.headImgUrl
            assertEquals(url, vm.loginDataResult.value!!.appUserInfo.headImgUrl)
            // the cloud's own copy of this picture
            assertEquals(8 * size, ImageIO.read(File(Uri.parse(url).path!!)).width)
            url
        }
        // Different widths give different stored pictures, so the second upload must not get the
        // first URL.
        assertNotEquals(urls[0], urls[1])
    }

    @Test
    fun logoutClosesEveryScreenAndOpensLogin() {
        login("Ann")
        // A second screen is opened before the personal centre, to check that logout finishes it
        // as well.
        val other = Robolectric.buildActivity(ActivityAccountAndSafe::class.java).setup().get()
        val a = open()
        tap(a.window.decorView, R.id.tv_personal_logout_bg)
        // Confirming logs TSmartApi out, finishes both activities and starts ActivityLogin from
        // the personal centre.
        tap(dialog(), R.id.tv_dialog_confirm)
        assertFalse(TSmartApi.TSmartUser().isHttpLogin)
        assertTrue(other.isFinishing && a.isFinishing)
        assertEquals(ActivityLogin::class.java.name, shadowOf(a).nextStartedActivity.component?.className)
    }
}
