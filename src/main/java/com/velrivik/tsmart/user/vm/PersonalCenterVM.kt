/*
 * Backs the personal center screen: profile edits, self-info refresh, logout, and picking and
 * cropping an avatar. Network methods turn on loading and route the reply through an
 * HttpUICallback into a LiveData field. For the avatar, copyFile copies the picked image to a
 * private directory and wraps it in a FileProvider URI. It then calls crop, which launches the
 * system crop activity. crop stores the output URI in mUriTempFile so the activity's
 * PHOTO_REQUEST_CUT result can find the image. saveCropFile then posts true once FileUtil has
 * saved it.
 */
package com.velrivik.tsmart.user.vm

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.util.Log

import androidx.core.content.FileProvider
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.google.gson.JsonObject
import com.velrivik.base.BaseViewModel
import com.velrivik.base.HttpUICallback
import com.velrivik.tsmart.cloud.entity.TBUser
import com.velrivik.tsmart.interfaces.TSmartApi
import com.velrivik.tsmart.user.ui.personalcenter.ActivityPersonalCenter
import com.velrivik.tsmart.user.utils.FileUtil

import java.io.File

class PersonalCenterVM : BaseViewModel() {

    private val TAG = "ActivityPersonalCenter"

    val modifyAvatarResult = MutableLiveData<String>()
    /**
     * Nickname, sex and birthday updates all report here, so an observer cannot tell which of the
     * three replied.
     */
    val modifyNicknameResult = MutableLiveData<JsonObject>()
    val refreshSelfInfoLiveData = MutableLiveData<TBUser>()

    var saveCropFileResult = MutableLiveData<Boolean>()
    var logoutResult = MutableLiveData<JsonObject>()

    /**
     * Read-only view for observers; only getLoginData writes the backing field.
     */
    val loginDataResult: LiveData<TBUser> get() = mutableLoginDataResult
    private val mutableLoginDataResult = MutableLiveData<TBUser>()

    /**
     * Null until crop first runs, then the file URI of small.jpg that the crop activity writes to.
     */
    var mUriTempFile: Uri? = null

    fun modifyAvatar(imgPath: String) {
        showLoading(true)
        TSmartApi.TSmartUser()?.modifyAvatar(
            imgPath,
            object : HttpUICallback<String>(modifyAvatarResult) {})
    }

    fun modifyNickname(nickname: String) {
        showLoading(true)
        TSmartApi.TSmartUser()?.modifyNickname(
            nickname,
            object : HttpUICallback<JsonObject>(modifyNicknameResult) {})
    }

    fun modifySex(sex: Int) {
        showLoading(true)
        TSmartApi.TSmartUser()?.modifySex(
            sex,
            object : HttpUICallback<JsonObject>(modifyNicknameResult) {})
    }

    fun modifyBirthday(birthday: String) {
        showLoading(true)
        TSmartApi.TSmartUser()?.modifyBirthDay(
            birthday,
            object : HttpUICallback<JsonObject>(modifyNicknameResult) {})
    }

    fun getSelfInfo() {
        TSmartApi.TSmartUser()?.refreshUserInfo(object : HttpUICallback<TBUser>(refreshSelfInfoLiveData) {})
    }

    fun getLoginData() {
        // Set with .value, so it must run on the main thread. The non-null cast throws if
        // TSmartUser() or loginUser() gives null.
        mutableLoginDataResult.value = TSmartApi.TSmartUser()?.loginUser() as TBUser
    }

    fun logOut() {
        showLoading(true)
        TSmartApi.TSmartUser()?.userLogout(object : HttpUICallback<JsonObject>(logoutResult) {})
    }

    val storagePermissionName: String
        get() = Manifest.permission.WRITE_EXTERNAL_STORAGE
    /**
     * 裁剪图片方法实现
     */
    fun crop(activity: Activity, uri: Uri?) {
        val intent = Intent("com.android.camera.action.CROP")
        intent.setDataAndType(uri, "image/*")
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        intent.putExtra("crop", "true")
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1)
        intent.putExtra("aspectY", 1)
        // outputX,outputY 图片输出的大小
        intent.putExtra("outputX", 250)
        intent.putExtra("outputY", 250)
        intent.putExtra("outputFormat", "JPEG")
        intent.putExtra("noFaceDetection", true)

        // The cropped output goes to small.jpg at the root of external storage. The same URI is
        // kept in mUriTempFile for the result handler.
        val sdDir = Environment.getExternalStorageDirectory()
        mUriTempFile = Uri.parse("file:///" + sdDir.path + "/small.jpg")
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mUriTempFile)
        // Replaces the earlier outputFormat extra, since an Intent keeps one value per key.
        // JPEG.toString() yields "JPEG".
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString())
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        // This request code tells the activity's onActivityResult that the crop has finished.
        activity.startActivityForResult(intent, ActivityPersonalCenter.PHOTO_REQUEST_CUT)
    }

    fun saveCropFile(context: Context, fileName: String, bitmap: Bitmap?) {
        // A null bitmap returns silently, so saveCropFileResult receives nothing.
        if (bitmap == null) return
        FileUtil.save(context, fileName, bitmap, object : FileUtil.ISaveSuccess {
            override fun onSaveSuccess() {
                // postValue may be called from any thread and delivers the flag on the main
                // thread.
                saveCropFileResult.postValue(true)
            }
        })
    }

    /**
     * 拷贝文件
     */
    fun copyFile(activity: Activity, uri: Uri) {
        FileUtil.copyImageToPrivateDirectory(activity, uri, object : FileUtil.ICopySuccess {
            override fun onCopySuccess(path: String?) {
                // With no copied path the flow stops and no crop is started.
                if (path == null) return
                // getUriForFile throws IllegalArgumentException unless a FileProvider with this
                // authority is declared and its paths cover the copied file.
                val newUri = FileProvider.getUriForFile(
                        activity, activity.packageName +
                        ".fileprovider", File(path)
                )
                crop(activity, newUri)
            }
        })

    }

    /**
     * Maps a picked image URI to its file path. It scans every image row and compares each _ID
     * with the URI's last path segment read as a Long. For example, …/images/media/42 has segment
     * "42", so the row with _ID 42 matches and its DATA path is returned. A non-numeric segment
     * throws NumberFormatException. If there is no match or no cursor, the result is "".
     */
    fun queryMediaFiles(context: Context, selectedImageUri: Uri): String {
        val uri: Uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val projection: Array<String> = arrayOf(
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA
        )
        // A null selection scans every image, and cursor.use closes the cursor on return or on an
        // exception.
        val cursor: Cursor? = context.contentResolver.query(uri, projection, null, null, null)
        cursor?.use { cursor ->
            while (cursor.moveToNext()) {
                val columnIndexOrThrow =
                    cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID)
                val id = cursor.getLong(columnIndexOrThrow)
                val filePath =
                    cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA))
                if (id == selectedImageUri.lastPathSegment?.toLong()) {
                    Log.d(TAG, "ID: $id")
                    Log.d(TAG, "File Path: $filePath")
                    return filePath
                }
            }
        }
        return ""
    }

}
