/*
 * Runs a QR scanning screen that reads codes either live from the camera or from a picture picked
 * in the gallery, and routes each decoded text to a next screen. Camera frames go through the
 * CaptureHelper, which initScan must create before the lifecycle hooks forward onResume, onPause,
 * onTouchEvent and onDestroy to it; its results arrive in onResultCallback. The gallery path first
 * walks the storage-permission dialogs built in initData, then picks an image, resolves its file
 * path and decodes it on a new thread. Both paths meet in handleQrCode, which parses Base64 JSON
 * share codes or plain productId/productName text and then opens a device, success or failure
 * screen, or posts an event.
 */
package com.velrivik.devicelist.ui.scan

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.provider.Settings
import android.view.Gravity
import android.view.MotionEvent
import android.view.SurfaceView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.google.gson.Gson
import com.king.zxing.CaptureHelper
import com.king.zxing.DecodeFormatManager
import com.king.zxing.OnCaptureCallback
import com.king.zxing.ViewfinderView
import com.king.zxing.util.CodeUtils
import com.velrivik.base.BaseActivity
import com.velrivik.base.bean.QRShareBean
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.utils.RouterRuler
import com.velrivik.base.utils.SPHelper
import com.velrivik.base.utils.SingleToast
import com.velrivik.base.view.DialogCommonEntity
import com.velrivik.devicelist.vm.ScanQrVM
import com.velrivik.lib.rn.been.XgEvent
import com.velrivik.tsmart.devicelist.R
import com.velrivik.tsmart.interfaces.TSmartApi
import com.velrivik.tsmart.utils.Base64Util
import com.velrivik.tsmart.utils.MyLogger

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Acts as its own OnCaptureCallback, so camera decodes land in onResultCallback, and the view
 * model supplies the storage permission name used by every permission check.
 */
class ActivityScanQr : BaseActivity<ScanQrVM>(), OnCaptureCallback {

    /**
     * Assigned in initScan, which initUi calls; the lifecycle overrides use it without a check, so
     * a lateinit access before initUi would throw.
     */
    private lateinit var mCaptureHelper: CaptureHelper
    /**
     * Bottom dialog explaining why storage access is needed; whyShouldStoragePermission resets its
     * title and message before each use.
     */
    private lateinit var mWhyShouldPermissionEntity: DialogCommonEntity
    /**
     * Dialog that leads to the system app settings; showStartSettingDialog rewrites its text for
     * storage or camera every time it is shown.
     */
    private lateinit var mPermissionDisallowEntity: DialogCommonEntity
    /**
     * Starts as TYPE_STORAGE, so the agree button requests storage and the settings button uses
     * START_SETTING_FOR_STORAGE.
     */
    private var mRequestType = TYPE_STORAGE

    companion object {
        /**
         * Request codes for returning from the system settings page, chosen by mRequestType.
         */
        const val START_SETTING_FOR_STORAGE = 205
        const val START_SETTING_FOR_CAMERA = 206

        /**
         * Passed to permissionsManager and matched again in onPermissionsSuccess and
         * onPermissionsFailure.
         */
        const val PERMISSION_REQUEST_CODE_STORAGE = 101
        const val PERMISSION_REQUEST_CODE_CAMERA = 102

        /**
         * Permission kinds compared with mRequestType and passed to showStartSettingDialog.
         */
        const val TYPE_CAMERA = 1
        const val TYPE_STORAGE = 2

        /**相册回调码*/
        const val REQUEST_CODE_SELECT_PHOTO = 100
    }

    override fun getCenterLayoutId(): Int = R.layout.activity_scan_qr

    override fun initData() {
        // Registered here and unregistered in onDestroy; the two calls must stay paired.
        EventBus.getDefault().register(this)

        mWhyShouldPermissionEntity = DialogCommonEntity()
        mWhyShouldPermissionEntity.title=getString(R.string.user_storage_permission)
        mWhyShouldPermissionEntity.titleColor = ContextCompat.getColor(this, R.color.color_text_normal)
        mWhyShouldPermissionEntity.msg = String.format(getString(R.string.user_storage_permission_msg), getString(R.string.app_name_release))
        mWhyShouldPermissionEntity.msgGravity = Gravity.CENTER
        mWhyShouldPermissionEntity.msgColor = ContextCompat.getColor(this, R.color.color_text_hint)
        mWhyShouldPermissionEntity.leftBtnText= getString(R.string.user_agree)
        mWhyShouldPermissionEntity.leftTextColorRes = R.color.colorAccent
        // Agreeing closes the dialog, then asks the system for storage access; the answer comes
        // back through onPermissionsSuccess or onPermissionsFailure.
        mWhyShouldPermissionEntity.leftClick = View.OnClickListener {
            DialogUtil.dismissDialog()
            if(mRequestType == TYPE_STORAGE){
                requestStoragePermission()
            }
        }

        mPermissionDisallowEntity = DialogCommonEntity()
        mPermissionDisallowEntity.title=getString(R.string.user_storage_permission)
        mPermissionDisallowEntity.titleColor = ContextCompat.getColor(this, R.color.color_text_normal)
        mPermissionDisallowEntity.msg = String.format(getString(R.string.user_storage_permission_request_msg), getString(R.string.app_name_release))
        mPermissionDisallowEntity.msgGravity = Gravity.CENTER
        mPermissionDisallowEntity.msgColor = ContextCompat.getColor(this, R.color.color_text_hint)
        mPermissionDisallowEntity.leftBtnText= getString(R.string.common_string_cancel)
        mPermissionDisallowEntity.leftTextColorRes = R.color.color_text_hint
        mPermissionDisallowEntity.rightBtnText=getString(R.string.net_open_location_dialog_confirm)
        mPermissionDisallowEntity.rightTextColorRes = R.color.colorAccent
        mPermissionDisallowEntity.leftClick = View.OnClickListener {

        }
        // The package Uri opens the settings page on this app itself, and the result returns under
        // the request code for the current type.
        mPermissionDisallowEntity.rightClick = View.OnClickListener {
            DialogUtil.dismissDialog()
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            intent.data = Uri.parse("package:$packageName")
            startActivityForResult(
                intent,
                if (mRequestType == TYPE_STORAGE) START_SETTING_FOR_STORAGE else START_SETTING_FOR_CAMERA
            )
        }
    }

    override fun initUi() {
        hintViewTop()
        // The cast holds only while text_title sits in a ConstraintLayout; the top margin pushes
        // the title below the status bar.
        val layoutParams = findViewById<TextView>(R.id.text_title).layoutParams as ConstraintLayout.LayoutParams
        layoutParams.topMargin = statusBarHeight
        initScan()
    }

    override fun initLiveData() {
        // The activity is the listener for both views, and onClick dispatches by view id.
        findViewById<ImageView>(R.id.image_back).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_photo_album).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.image_back -> onBackPressed()
            R.id.tv_photo_album -> {
                // The album button does not open the gallery directly; the permission flow calls
                // onChoosePhoto only once access is granted.
                whyShouldStoragePermission()
            }
            else -> {}
        }
    }

    override fun onResume() {
        super.onResume()
        // Forwards the lifecycle to the scanner helper so the camera follows the activity's
        // visibility.
        mCaptureHelper.onResume()
    }

    override fun onPause() {
        super.onPause()
        mCaptureHelper.onPause()
    }

    override fun onResultCallback(result: String?): Boolean {
        handleQrCode(result)
        // True marks the result as handled by this callback.
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        mCaptureHelper.onDestroy()
        // Drops the EventBus registration made in initData.
        EventBus.getDefault().unregister(this)
    }

    /**
     * 检查是否需要标识读取内存权限的必要性
     */
    private fun whyShouldStoragePermission(){
        mWhyShouldPermissionEntity.title=getString(R.string.user_storage_permission)
        mWhyShouldPermissionEntity.msg = String.format(getString(R.string.user_storage_permission_msg), getString(R.string.app_name_release))
        // Case table: no rationale and not granted shows the explaining dialog on the first
        // request and the settings dialog afterwards; rationale true goes to the settings dialog;
        // no rationale and granted opens the gallery. For example, after one plain denial the
        // rationale is true, so showStartSettingDialog runs.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, vm.getStoragePermissionName())) {//权限被设置为不在询问，需要去设置打开
            if (ContextCompat.checkSelfPermission(this, vm.getStoragePermissionName()) == PackageManager.PERMISSION_DENIED) {//未授权
                // The flag stays true until either permission callback stores false, so only the
                // first request passes through the explaining dialog.
                val isFirst = SPHelper.getBoolean(
                    "com.velrivik.tsmart.app.SP_KEY_FOR_IS_APPLY_STORAGE_PERMISSION", true
                )
                if(isFirst){
                    DialogUtil.showCommonTipBottomDialog(this, mWhyShouldPermissionEntity)
                }else{
                    showStartSettingDialog(TYPE_STORAGE)
                }
                // Returning here keeps the checks below from showing a second dialog.
                return
            }
        }
        if(ActivityCompat.shouldShowRequestPermissionRationale(this, vm.getStoragePermissionName())){
            showStartSettingDialog(TYPE_STORAGE)
        }else{
            if (ContextCompat.checkSelfPermission(this, vm.getStoragePermissionName()) == PackageManager.PERMISSION_DENIED) {//未授权
                DialogUtil.showCommonTipBottomDialog(this, mWhyShouldPermissionEntity)
            } else {
                // With no rationale pending and access already granted, the gallery opens at once.
                onChoosePhoto()
            }
        }
    }

    /**
     * 申请读取内存权限
     */
    private fun requestStoragePermission(){
        // The safe call skips the request when permissionsManager is null.
        permissionsManager?.requestPermissions(PERMISSION_REQUEST_CODE_STORAGE, this, vm.getStoragePermissionName())
    }

    /**
     * Any type other than TYPE_STORAGE gets the camera text; the settings button's request code
     * still follows mRequestType, not this argument.
     */
    private fun showStartSettingDialog(type: Int){
        if(type == TYPE_STORAGE){
            mPermissionDisallowEntity.title=getString(R.string.user_storage_permission_request)
            mPermissionDisallowEntity.msg = String.format(getString(R.string.user_storage_permission_request_msg), getString(R.string.app_name_release))
        }else{
            mPermissionDisallowEntity.title=getString(R.string.user_camera_permission_request)
            mPermissionDisallowEntity.msg = String.format(getString(R.string.user_camera_permission_request_msg), getString(R.string.app_name_release))
        }
        DialogUtil.showCommonTipDialog(this, mPermissionDisallowEntity)
    }


    override fun onPermissionsSuccess(requestCode: Int) {
        when(requestCode){
            PERMISSION_REQUEST_CODE_CAMERA ->{

            }
            // A storage grant clears the first-request flag and opens the gallery straight away.
            PERMISSION_REQUEST_CODE_STORAGE -> {
                SPHelper.put(
                    "com.velrivik.tsmart.app.SP_KEY_FOR_IS_APPLY_STORAGE_PERMISSION",
                    false
                ) // 记录已经申请过了权限

                onChoosePhoto()
            }
        }
    }

    override fun onPermissionsFailure(requestCode: Int) {
        when(requestCode){
            PERMISSION_REQUEST_CODE_CAMERA ->{

            }
            // A refusal also clears the flag, so the next album tap shows the settings dialog
            // whether or not the system would still ask.
            PERMISSION_REQUEST_CODE_STORAGE -> {

                SPHelper.put(
                    "com.velrivik.tsmart.app.SP_KEY_FOR_IS_APPLY_STORAGE_PERMISSION",false
                ) // 记录已经申请过了权限
                SingleToast.show(this, getString(R.string.user_storage_permission_disable))
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: XgEvent) {
    }

    private fun initScan() {
        mCaptureHelper =
            CaptureHelper(this, findViewById<SurfaceView>(R.id.surfaceView), findViewById<ViewfinderView>(R.id.viewfinderView), null)
        mCaptureHelper.setOnCaptureCallback(this)
        mCaptureHelper.onCreate()
        // Full-screen scanning decodes across the whole preview, only QR formats are tried, and
        // with continuousScan off the helper stops after the first result.
        mCaptureHelper.vibrate(true).fullScreenScan(true).decodeFormats(DecodeFormatManager.QR_CODE_FORMATS)
            .playBeep(true).continuousScan(false)
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Touches go to the helper first, then to normal handling; the helper's return value is
        // not used.
        mCaptureHelper.onTouchEvent(event)
        return super.onTouchEvent(event)
    }

    private fun onChoosePhoto() {
        val state: String = Environment.getExternalStorageState()
        // Without mounted external storage the picker is not opened and a toast explains why.
        if (state != Environment.MEDIA_MOUNTED) {
            playToast(getString(R.string.net_scan_sd_card_unavailable))
            return
        }
        // Data and type limit the picker to images on external media; the choice returns under
        // REQUEST_CODE_SELECT_PHOTO.
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
        startActivityForResult(intent, REQUEST_CODE_SELECT_PHOTO)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Cancelling the picker closes the whole scan screen, while a successful pick with no
            // data or Uri just returns and leaves the scanner running.
            REQUEST_CODE_SELECT_PHOTO -> when (resultCode) {
                RESULT_CANCELED -> {
                    finish()
                }
                RESULT_OK -> {
                    if (data == null) return
                    val uri: Uri = data.data ?: return
                    val albumPath: String? = getRealFilePath(this, uri)
                    // A path that cannot be resolved only shows a toast; the screen stays open.
                    if (albumPath.isNullOrEmpty()) {
                        playToast(getString(R.string.net_scan_get_file_path_fail))
                    } else {
                        parsePhoto(albumPath)
                    }
                }
            }
        }
    }

    private fun getRealFilePath(c: Context, uri: Uri): String? {
        // Reads the file path from the DATA column. If there is no cursor, the Uri's own path is
        // used instead, for example "/sdcard/a.png" from a file Uri. A null column value, an empty
        // cursor or a missing column gives null, caught by the empty check in onActivityResult.
        val cursor: Cursor? = c.contentResolver.query(uri, arrayOf(MediaStore.Images.Media.DATA), null, null, null)
        return if (cursor != null) {
            val found = cursor.moveToFirst()
            val colIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA)
            val path: String? = if (found && colIndex >= 0) cursor.getString(colIndex) else null
            cursor.close()
            path
        } else {
            uri.path
        }
    }


    private fun parsePhoto(path: String) {
        asyncThread(Runnable {
            // decode the picked picture off the main thread
            val result: String? = CodeUtils.parseQRCode(path)
            // handleQrCode, and any screen it starts, then run on this background thread rather
            // than the main thread.
            handleQrCode(result)
        })
    }

    private fun asyncThread(runnable: Runnable) {
        // Each picked photo gets a fresh thread that nothing waits on or cancels.
        Thread(runnable).start()
    }

    fun handleQrCode(result: String?) {
        // An empty decode means the picture held no readable code. Any exception while routing a
        // decoded code shows the generic failure page. Camera results come here too.
        if (result.isNullOrEmpty()) {
            scanFail(getString(R.string.net_scan_photo_format_error))
        } else {
            try {
                handleResult(result)
            }catch (e: Exception){
                scanFail(getString(R.string.net_scan_fail))
            }
        }
    }

    private fun handleResult(result: String?){
        // Base64 text is read as JSON for a QRShareBean; any other text goes to the productId
        // parser below.
        if(Base64Util.isBase64(result)){
            val qrCode = Base64Util.decode(result)
            val json = String(qrCode)
            MyLogger.commLog().i(json)
            val bean = Gson().fromJson(json, QRShareBean::class.java)
            // A missing common yields null, which fails the source match and leads to scanFail
            // with the raw text.
            if(bean.common?.source == getString(R.string.net_scan_source_name) ){
                // Types 2 and 3 need a non-empty inviteId and pass the whole bean to the success
                // screen; type 1 starts device setup by family role; any other type changes no
                // screen.
                if(bean.common.type == 2 || bean.common.type == 3){
                    if(bean.payload?.inviteId.isNullOrEmpty()){
                        scanFail(result)
                    }else{
                        val intent = Intent(this, ActivityScanSuccess::class.java)
                        intent.putExtra("qr", bean)
                        startActivity(intent)
                        finish()
                    }
                }else if(bean.common.type == 1){
                    val familyEntity = TSmartApi.TSmartFamily().currentFamily
                    // Family user types 0 and 3 open setup with the payload's productId; every
                    // other type posts the not-permitted event and closes the scanner.
                    if(familyEntity.userType == 0 || familyEntity.userType == 3){
                        RouterRuler.getInstance().startNetFirstActivity(this, bean.payload.productId)
                    }else{
                        val xgEvent = XgEvent()
                        xgEvent.action = "com.velrivik.tsmart.base.TAG_FOR_NOT_FAMILY_PERMISSIONS"
                        EventBus.getDefault().post(xgEvent)
                        finish()
                    }
                }
            }else{
                scanFail(result)
            }
        }else{
            // A plain text code must look like "...productId=abc&productName=Lamp". Then
            // afterProductId is "abc&productName=Lamp" and idAndName is ["abc", "Lamp"].
            if(result != null && result.contains("productId") && result.contains("productName")){
                val afterProductId = result.split("productId=")[1]
                // If productName comes before productId, the second split yields one element, so
                // reading index 1 throws and handleQrCode shows the generic failure page.
                val idAndName = afterProductId.split("&productName=")
                // One product id is routed to its own screen with an empty argument; any other id
                // opens the generic device screen with the id and name.
                if(idAndName[0] == "87d07a60b8ad4a299c350e520203378a"){
                    RouterRuler.getInstance().startRoombaActivity(this,"")
                }else{
                    RouterRuler.getInstance().startDynamicDeviceActivity(this, idAndName[0], idAndName[1])
                }
            }else{
                scanFail(result)
            }
        }
    }

    private fun scanFail(result: String?){
        val intent = Intent(this, ActivityScanFail::class.java)
        // The raw text, or an empty string for null, becomes the tip on the failure screen, and
        // finishing keeps back navigation from returning to the scanner.
        intent.putExtra("tips", result?:"")
        startActivity(intent)
        finish()
    }
}
