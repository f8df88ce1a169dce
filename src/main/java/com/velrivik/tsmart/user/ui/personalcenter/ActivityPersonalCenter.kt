/*
 * Shows and edits the signed-in user's profile: avatar, nickname, gender and birthday, plus links
 * to the address and account screens and logout. initData builds the reusable dialog entities and
 * registers on EventBus, initUi wires the row clicks and pull-to-refresh, and initLiveData
 * observes the view model's results. A successful edit reloads user data through getLoginData and
 * redraws it with updateUserInfo. An avatar change runs from the camera or album choice, through
 * the permission dialogs, to capture or pick, crop, decode, a save into app files and the upload
 * via modifyAvatar. Between these callbacks mRequestType, mFileUri and mBitmap carry the state.
 */
package com.velrivik.tsmart.user.ui.personalcenter

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.provider.Settings
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.velrivik.base.BaseActivity
import com.velrivik.base.utils.ActivityManager
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.utils.RouterRuler
import com.velrivik.base.utils.SPHelper
import com.velrivik.base.utils.SingleToast
import com.velrivik.base.view.BirthdaySelectDialog
import com.velrivik.base.view.DialogCommonBottomEntity
import com.velrivik.base.view.DialogCommonEntity
import com.velrivik.lib.rn.been.XgEvent
import com.velrivik.tsmart.cloud.entity.TBUser
import com.velrivik.tsmart.user.R
import com.velrivik.tsmart.user.utils.FileUtil
import com.velrivik.tsmart.user.vm.PersonalCenterVM
import java.io.File
import java.io.FileNotFoundException
import java.util.Calendar
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The generic argument types the vm property; profile edits are sent to it and come back through
 * its LiveData fields.
 */
class ActivityPersonalCenter : BaseActivity<PersonalCenterVM>(){

    /**
     * The request codes are distinct (200 to 206), so onActivityResult and the permission
     * callbacks can tell the flows apart. TYPE_CAMERA and TYPE_STORAGE are a separate pair stored
     * in mRequestType, not request codes.
     */
    companion object {
        /**
         * 申请存储权限请求码
         */
        const val PERMISSION_REQUEST_CODE_STORAGE = 200

        /**
         * 申请相机权限请求码
         */
        const val PERMISSION_REQUEST_CODE_CAMERA = 201

        /**
         * 拍照请求码
         */
        const val PHOTO_REQUEST_CODE_TAKE_A_PHOTO = 202

        /**
         * 相册照片请求码
         */
        const val PHOTO_REQUEST_CODE_CHOSE_A_PHOTO = 203

        /**
         * 剪切请求码
         */
        const val PHOTO_REQUEST_CUT = 204

        /**
         * 申请存储权限设置界面请求码
         */
        const val START_SETTING_FOR_STORAGE = 205

        /**
         * 申请相机权限设置界面请求码
         */
        const val START_SETTING_FOR_CAMERA = 206

        /**
         * 拍照
         */
        const val TYPE_CAMERA = 1

        /**
         * 相册
         */
        const val TYPE_STORAGE = 2
    }

    // 昵称修改弹窗
    private lateinit var mEditNameEntity : DialogCommonEntity
    // 头像修改弹窗
    private lateinit var mModifyHeadEntity : DialogCommonBottomEntity
    // 提醒申请权限弹窗实体类
    private lateinit var mWhyShouldPermissionEntity: DialogCommonEntity
    // 权限被拒绝弹框实体类
    private lateinit var mPermissionDisallowEntity: DialogCommonEntity
    // 出生日期选择弹窗
    private var birthdaySelectDialog : BirthdaySelectDialog ?= null
    /**
     * Set by the avatar bottom-dialog clicks and read later by the agree and open-settings clicks.
     * Those run after the first dialog is gone, so the choice must be remembered here. The default
     * is TYPE_CAMERA.
     */
    private var mRequestType = TYPE_CAMERA
    /**
     * Set only in the saveCropFileResult observer, to the path handed to modifyAvatar.
     */
    private var mImgPath = ""
    /**
     * Base name of the saved crop. The observer builds filesDir.path + "/head.jpg" from it, so
     * every new avatar uses the same file name.
     */
    private var mCropFileName = "head"
    /**
     * Kept between launching the camera and its result, because the take-photo branch crops from
     * this URI rather than from the returned intent.
     */
    private var mFileUri: Uri? = null //原图
    /**
     * Filled in the PHOTO_REQUEST_CUT branch and passed to saveCropFile. If opening the stream
     * throws FileNotFoundException, the previous value (null on first use) is passed instead.
     */
    private var mBitmap: Bitmap ?= null //剪切后的图

    override fun getCenterLayoutId(): Int {
        return R.layout.user_activity_personal_center
    }

    /**
     * Builds the dialog entities that later methods only reconfigure or show, so this must run
     * before initLiveData. Otherwise accessing the lateinit mEditNameEntity there throws
     * UninitializedPropertyAccessException. The register call here is paired with unregister in
     * onDestroy.
     */
    override fun initData() {
        EventBus.getDefault().register(this)
        //获取用户信息
        vm.getSelfInfo()

        //修改用户名
        mEditNameEntity = DialogCommonEntity()
        mEditNameEntity.title = getString(R.string.user_personal_edit_name)
        mEditNameEntity.inputHint = getString(R.string.user_please_input_nick_name)
        mEditNameEntity.inputColor = ContextCompat.getColor(this, R.color.color_text_normal)
        mEditNameEntity.inputHintColor = ContextCompat.getColor(this,R.color.color_text_hint)
        mEditNameEntity.leftBtnText = getString(R.string.common_string_cancel)
        mEditNameEntity.rightBtnText = getString(R.string.common_text_confirm)
        mEditNameEntity.leftTextColorRes = R.color.color_text_hint

        //修改头像
        mModifyHeadEntity = DialogCommonBottomEntity()
        mModifyHeadEntity.setContentText1(getString(R.string.user_personal_take_a_photo))
        mModifyHeadEntity.setContentText2(getString(R.string.user_personal_choose_from_album))
        mModifyHeadEntity.setContentColor1(ContextCompat.getColor(this, R.color.color_text_garnet))
        mModifyHeadEntity.setContentColor2(ContextCompat.getColor(this, R.color.color_text_garnet))
        // Each option records its type, closes the bottom dialog and runs the matching permission
        // check. The type is read again by the rationale and settings dialogs.
        mModifyHeadEntity.setContentClick1(View.OnClickListener {
            mRequestType = TYPE_CAMERA
            DialogUtil.dismissDialog()
            whyShouldCameraPermission()
        })
        mModifyHeadEntity.setContentClick2(View.OnClickListener {
            mRequestType = TYPE_STORAGE
            DialogUtil.dismissDialog()
            whyShouldStoragePermission()
        })
        mModifyHeadEntity.setCancelClick(View.OnClickListener {
            DialogUtil.dismissDialog()
        })

        //提示申请权限
        mWhyShouldPermissionEntity = DialogCommonEntity()
        // One entity serves both permissions. whyShouldCameraPermission and
        // whyShouldStoragePermission overwrite title and msg before each show, so these storage
        // texts are only starting values.
        mWhyShouldPermissionEntity.title = getString(R.string.user_storage_permission)
        mWhyShouldPermissionEntity.titleColor =
            ContextCompat.getColor(this, R.color.color_text_normal)
        mWhyShouldPermissionEntity.msg = String.format(
            getString(R.string.user_storage_permission_msg),
            getString(R.string.app_name_release)
        )
        mWhyShouldPermissionEntity.msgGravity = Gravity.CENTER
        mWhyShouldPermissionEntity.msgColor = ContextCompat.getColor(this, R.color.color_text_hint)
        mWhyShouldPermissionEntity.leftBtnText = getString(R.string.user_agree)
        mWhyShouldPermissionEntity.leftTextColorRes = R.color.colorAccent
        // Agreeing starts the real system request. The request code chosen here decides which
        // branch of onPermissionsSuccess or onPermissionsFailure handles the answer.
        mWhyShouldPermissionEntity.leftClick = View.OnClickListener {
            DialogUtil.dismissDialog()
            if (mRequestType == TYPE_STORAGE) requestStoragePermission() else requestCameraPermission()
        }

        //权限被拒绝弹框
        mPermissionDisallowEntity = DialogCommonEntity()
        mPermissionDisallowEntity.title = getString(R.string.user_storage_permission)
        mPermissionDisallowEntity.titleColor =
            ContextCompat.getColor(this, R.color.color_text_normal)
        mPermissionDisallowEntity.msg = String.format(
            getString(R.string.user_storage_permission_request_msg),
            getString(R.string.app_name_release)
        )
        mPermissionDisallowEntity.msgGravity = Gravity.CENTER
        mPermissionDisallowEntity.msgColor = ContextCompat.getColor(this, R.color.color_text_hint)
        mPermissionDisallowEntity.leftBtnText = getString(R.string.common_string_cancel)
        mPermissionDisallowEntity.leftTextColorRes = R.color.color_text_hint
        mPermissionDisallowEntity.rightBtnText = getString(R.string.net_open_location_dialog_confirm)
        mPermissionDisallowEntity.rightTextColorRes = R.color.colorAccent
        mPermissionDisallowEntity.leftClick = View.OnClickListener {
            DialogUtil.dismissDialog()
        }
        // Opens this app's page in system settings, the way back once the user has refused. The
        // request code follows mRequestType.
        mPermissionDisallowEntity.rightClick = View.OnClickListener {
            DialogUtil.dismissDialog()

            // 跳转到系统设置的权限设置页
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            // The "package:" scheme with packageName targets this app's details page.
            intent.data = Uri.parse("package:$packageName")
            startActivityForResult(
                intent,
                if (mRequestType == TYPE_STORAGE) START_SETTING_FOR_STORAGE else START_SETTING_FOR_CAMERA
            )
        }

    }

    /**
     * All six rows share this activity as click listener, so onClick dispatches on the view id.
     */
    override fun initUi() {
        mTitleBar.setTitleText(getString(R.string.user_personal_center_title))
        findViewById<TextView>(R.id.tv_personal_portrait_bg).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_personal_nick_name_bg).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_personal_birthday_bg).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_personal_address_bg).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_personal_account_and_safe_bg).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_personal_logout_bg).setOnClickListener(this)

        //生日选择器
        birthdaySelectDialog = BirthdaySelectDialog(this)
        // Pull-to-refresh reloads the profile. The refreshSelfInfoLiveData observer stops the
        // indicator whatever the result.
        findViewById<SmartRefreshLayout>(R.id.refresh_container).setOnRefreshListener {
            vm.getSelfInfo()
        }
        findViewById<SmartRefreshLayout>(R.id.refresh_container).setEnableLoadMore(false)
    }

    /**
     * Uses mEditNameEntity, created in initData, and birthdaySelectDialog, created in initUi. The
     * ?. on the dialog skips the listener if it is still null.
     */
    override fun initLiveData() {
        //性别开关
        findViewById<Switch>(R.id.switch_personal_gender).setOnClickListener(this)

        mEditNameEntity.inputClick =object :DialogCommonEntity.OnInputClickListener{
            override fun onLeft(obj: Any?) {
                DialogUtil.dismissDialog()
            }

            // Empty text is ignored, so confirming a blank input closes the dialog without a
            // request. obj is turned into a string with toString.
            override fun onRight(obj: Any) {
                DialogUtil.dismissDialog()
                if (obj.toString().isNotEmpty()) vm.modifyNickname(obj.toString())
            }
        }

        // Stops the refresh indicator first, so it also stops when the fetch yields null. The
        // update event is posted in both cases.
        vm.refreshSelfInfoLiveData.observe(this, Observer {
            findViewById<SmartRefreshLayout>(R.id.refresh_container).finishRefresh()
            if (null != it) {
                updateUserInfo(it)
            }
            onUserInfoUpdateEvent()
        })
        // Avatar and nickname success both go through getLoginData rather than using the returned
        // value. Its result reaches loginDataResult and redraws the screen via updateUserInfo.
        vm.modifyAvatarResult.observe(this, Observer {
            if (null != it) {
                //头像刷新
                vm.getLoginData()
                onUserInfoUpdateEvent()
            }
        })
        vm.modifyNicknameResult.observe(this, Observer {
            if (null != it) {
                playToast(R.string.common_modify_success)
                //用户名刷新
                vm.getLoginData()
                onUserInfoUpdateEvent()
            }
        })
        vm.loginDataResult.observe(this, Observer {
            if (null != it) {
                //用户信息刷新
                updateUserInfo(it)
            }
        })
        // Closes every activity tracked by ActivityManager, then opens login with this activity as
        // context.
        vm.logoutResult.observe(this, Observer {
            if (null != it) {
                ActivityManager.getManager().closeAllActivity()
                RouterRuler.getInstance().startLoginActivity(this,null)
            }
        })
        birthdaySelectDialog?.setOnClickListener(object :BirthdaySelectDialog.OnClickListener{
            // Date parts are joined with slashes as the dialog delivers them, e.g. year "1990",
            // month "05", day "12" gives "1990/05/12".
            override fun onConfirm(year: String, month: String, day: String) {
                vm.modifyBirthday("$year/$month/$day")
            }
        })
        // 裁剪文件保存完成
        vm.saveCropFileResult.observe(this, Observer {
            // Rebuilds the path from filesDir and mCropFileName, e.g. "<filesDir>/head.jpg"; the
            // observed value itself is not read.
            mImgPath = filesDir.path + "/$mCropFileName.jpg"
            vm.modifyAvatar(mImgPath)
        })
    }

    /**
     * Called with the request code given to requestPermissions. Clearing the SP flag marks the
     * permission as asked, so a later denial with no rationale leads to the settings dialog.
     */
    override fun onPermissionsSuccess(requestCode: Int) {
        if (requestCode == PERMISSION_REQUEST_CODE_STORAGE) {
            // 申请相册权限
            SPHelper.put("com.velrivik.tsmart.app.SP_KEY_FOR_IS_APPLY_STORAGE_PERMISSION", false)
            onChoosePhoto()
        } else if (requestCode == PERMISSION_REQUEST_CODE_CAMERA) {
            // 申请相机权限
            SPHelper.put("com.velrivik.tsmart.app.SP_KEY_FOR_IS_APPLY_CAMERA_PERMISSION", false)
            onTakePhoto()
        }
    }

    /**
     * Also clears the flag: after one refusal, the whyShould methods treat a denied permission
     * with no rationale as refused for good. Storage failure shows playToast, camera failure
     * SingleToast.
     */
    override fun onPermissionsFailure(requestCode: Int) {
        if (requestCode == PERMISSION_REQUEST_CODE_STORAGE) {
            // 申请相册权限
            SPHelper.put("com.velrivik.tsmart.app.SP_KEY_FOR_IS_APPLY_STORAGE_PERMISSION", false)
            playToast(getString(R.string.common_permission_deny))
        } else if (requestCode == PERMISSION_REQUEST_CODE_CAMERA) {
            // 申请相机权限
            SPHelper.put("com.velrivik.tsmart.app.SP_KEY_FOR_IS_APPLY_CAMERA_PERMISSION", false)
            SingleToast.show(this, getString(R.string.net_not_permission_camera))
        }
    }

    /**
     * 更新用户信息
     */
    private fun updateUserInfo(tbUser:TBUser){
        // Glide loads the URL into the round portrait. The default icon shows while loading and on
        // error, for example when the URL is null or fails.
        Glide.with(this).load(tbUser.appUserInfo.headImgUrl)
            .apply(RequestOptions.errorOf(R.drawable.personal_photo_icon))
            .apply(RequestOptions.placeholderOf(R.drawable.personal_photo_icon))
            .apply(RequestOptions.circleCropTransform())
            .into(findViewById<ImageView>(R.id.iv_personal_portrait))
        // Null or empty values show the user_info_empty text. onClick compares against that same
        // text to decide whether to prefill the nickname input.
        findViewById<TextView>(R.id.tv_personal_nick_name).text = if (tbUser.userName.isNullOrEmpty()) getString(R.string.user_info_empty) else tbUser.userName
        // Checked means sex 0, and any other value leaves it unchecked. The switch branch of
        // onClick sends values by the same rule.
        findViewById<Switch>(R.id.switch_personal_gender).isChecked = tbUser.appUserInfo.sex == 0
        findViewById<TextView>(R.id.tv_personal_birthday).text = if (tbUser.appUserInfo.birthday.isNullOrEmpty()) getString(R.string.user_info_empty) else tbUser.appUserInfo.birthday
    }

    /**
     * 用户信息更新发送事件
     */
    private fun onUserInfoUpdateEvent() {
        // Posted after profile fetches and successful edits so EventBus subscribers for this
        // action can react. This activity is registered too, so its own XgEvent handler receives
        // it.
        val xgEvent = XgEvent()
        xgEvent.action = "com.velrivik.tsmart.app.TAG_FOR_UPDATE_USER_INFO"
        EventBus.getDefault().post(xgEvent)
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when(v.id){
            R.id.tv_personal_portrait_bg->{
                //修改头像
                DialogUtil.showCommonBottomDialog(this, mModifyHeadEntity)
            }
            R.id.tv_personal_nick_name_bg->{
                //修改用户名
                if (findViewById<TextView>(R.id.tv_personal_nick_name).text.toString() != getString(R.string.user_info_empty))
                    mEditNameEntity.input = findViewById<TextView>(R.id.tv_personal_nick_name).text.toString()
                DialogUtil.showCommonInputDialog(this,mEditNameEntity)
            }
            R.id.tv_personal_account_and_safe_bg->{
                //账号与安全
                val intent = Intent(this, ActivityAccountAndSafe::class.java)
                startActivity(intent)
            }
            R.id.switch_personal_gender->{
                //性别
                vm.modifySex(if (!findViewById<Switch>(R.id.switch_personal_gender).isChecked) 1 else 0)
            }
            R.id.tv_personal_birthday_bg->{
                //生日
                birthdaySelectDialog?.show(findViewById<TextView>(R.id.tv_personal_birthday).text.toString())
            }
            R.id.tv_personal_address_bg->{
                //地址管理
                val intent = Intent(this, ActivityAddAddress::class.java)
                startActivity(intent)
            }
            R.id.tv_personal_logout_bg->{
                //退出登录
                val root: View =
                    LayoutInflater.from(this).inflate(R.layout.dialog_logout, null)
                val dialog = DialogUtil.showBottomDialog(this, root, true)
                root.findViewById<TextView>(R.id.tv_dialog_confirm)
                    .setOnClickListener {
                        vm.logOut()
                    }
                root.findViewById<TextView>(R.id.tv_dialog_cancel)
                    .setOnClickListener {
                        dialog.dismiss()
                    }
                dialog.show()
            }
        }
    }

    /**
     * 提示是否需要拍照权限
     */
    private fun whyShouldCameraPermission() {
        // Overwrites the shared entity's texts so the explanation dialog talks about the camera.
        mWhyShouldPermissionEntity.title = getString(R.string.user_camera_permission)
        mWhyShouldPermissionEntity.msg = String.format(
            getString(R.string.user_camera_permission_msg),
            getString(R.string.app_name_release)
        )
        // Four cases. No rationale plus denied means never asked or refused for good. The SP flag
        // tells these apart: it defaults to true until onPermissions* clears it, showing the
        // explanation while true and the settings dialog once false. A rationale, meaning a plain
        // earlier refusal, also goes to settings, and granted goes straight to onTakePhoto.
        // Example: first tap with flag true shows the explanation, agree and refuse sets the flag
        // false, and the next tap finds a rationale and shows settings.
        if (ActivityCompat.shouldShowRequestPermissionRationale(
                this,
                Manifest.permission.CAMERA
            ).not() && ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_DENIED
        ) {
            // 没有获得权限，且未申请过，则提醒为什么需要权限
            if (SPHelper.getBoolean(
                    "com.velrivik.tsmart.app.SP_KEY_FOR_IS_APPLY_CAMERA_PERMISSION",
                    true
                )
            ) {
                DialogUtil.showCommonTipBottomDialog(
                    this,
                    mWhyShouldPermissionEntity
                )
            } else {
                // 没有获得权限，但是申请过，则跳转设置界面
                showStartSettingDialog(
                    TYPE_CAMERA
                )
            }
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(
                this,
                Manifest.permission.CAMERA
            )
        ) {
            // 请求过当前权限，且用户拒绝了
            showStartSettingDialog(TYPE_CAMERA)
        } else if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_DENIED
        ) {
            // 没有获得权限
            DialogUtil.showCommonTipBottomDialog(
                this,
                mWhyShouldPermissionEntity
            )
        } else {
            // 获得了权限
            onTakePhoto()
        }
    }

    /**
     * 申请相机权限
     */
    private fun requestCameraPermission() {
        // With a null permissionsManager the ?. skips the request and no callback follows.
        permissionsManager?.requestPermissions(
            PERMISSION_REQUEST_CODE_CAMERA,
            this,
            Manifest.permission.CAMERA
        )
    }

    /**
     * 提示是否需要存储权限
     */
    private fun whyShouldStoragePermission() {
        mWhyShouldPermissionEntity.title = getString(R.string.user_storage_permission)
        mWhyShouldPermissionEntity.msg = String.format(
            getString(R.string.user_storage_permission_msg),
            getString(R.string.app_name_release)
        )
        // Same branch order as whyShouldCameraPermission, using the storage SP flag and the
        // permission name from vm.storagePermissionName. Granted leads to onChoosePhoto.
        if (ActivityCompat.shouldShowRequestPermissionRationale(
                this,
                vm.storagePermissionName
            )
                .not() && ContextCompat.checkSelfPermission(
                this,
                vm.storagePermissionName
            ) == PackageManager.PERMISSION_DENIED
        ) {
            // 没有获得权限，且未申请过，则提醒为什么需要权限
            if (SPHelper.getBoolean(
                    "com.velrivik.tsmart.app.SP_KEY_FOR_IS_APPLY_STORAGE_PERMISSION",
                    true
                )
            ) {
                DialogUtil.showCommonTipBottomDialog(
                    this,
                    mWhyShouldPermissionEntity
                )
            } else {
                // 没有获得权限，但是申请过，则跳转设置界面
                showStartSettingDialog(
                    TYPE_STORAGE
                )
            }
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(
                this,
                vm.storagePermissionName
            )
        ) {
            // 请求过当前权限，且用户拒绝了
            showStartSettingDialog(TYPE_STORAGE)
        } else if (ContextCompat.checkSelfPermission(
                this,
                vm.storagePermissionName
            ) == PackageManager.PERMISSION_DENIED
        ) {
            // 没有获得权限
            DialogUtil.showCommonTipBottomDialog(
                this,
                mWhyShouldPermissionEntity
            )
        } else {
            // 获得了权限
            onChoosePhoto()
        }
    }

    /**
     * 申请存储权限
     */
    private fun requestStoragePermission() {
        // PERMISSION_REQUEST_CODE_STORAGE routes the answer to the storage branch of
        // onPermissionsSuccess or onPermissionsFailure.
        permissionsManager?.requestPermissions(
            PERMISSION_REQUEST_CODE_STORAGE,
            this,
            vm.storagePermissionName
        )
    }

    /**
     * 显示需要跳转设置界面对话框
     * @param type
     */
    private fun showStartSettingDialog(type: Int) {
        // Only the texts differ by type; the buttons set in initData stay. The settings button
        // takes its request code from mRequestType, not from type.
        if (type == TYPE_STORAGE) {
            mPermissionDisallowEntity.title = getString(R.string.user_storage_permission_request)
            mPermissionDisallowEntity.msg = String.format(
                getString(R.string.user_storage_permission_request_msg),
                getString(R.string.app_name_release)
            )
            DialogUtil.showCommonTipDialog(this, mPermissionDisallowEntity)
        } else {
            //相机权限
            mPermissionDisallowEntity.title = getString(R.string.user_camera_permission_request)
            mPermissionDisallowEntity.msg = String.format(
                getString(R.string.user_camera_permission_request_msg),
                getString(R.string.app_name_release)
            )
            DialogUtil.showCommonTipDialog(this, mPermissionDisallowEntity)
        }
    }

    /**
     * Three steps of the avatar flow meet here. Capture or pick leads to vm.crop, and the crop
     * result leads to saveCropFile, whose LiveData then triggers the upload.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            PHOTO_REQUEST_CODE_TAKE_A_PHOTO -> {
                // The camera's result data is not used; the photo sits at mFileUri, set in
                // onTakePhoto.
                if (resultCode == Activity.RESULT_OK) {
                    // 拍摄成功，裁剪
                    vm.crop(this, mFileUri)
                }
            }
            PHOTO_REQUEST_CODE_CHOSE_A_PHOTO -> {
                if (data != null && resultCode == Activity.RESULT_OK) {
                    val uri = data.data
                    if (uri != null) {
                        // The picker's content URI is resolved to a file path. An empty path ends
                        // the flow without a message; otherwise the file is rewrapped as a URI for
                        // cropping.
                        val imagePath = vm.queryMediaFiles(this, uri)
                        if (!TextUtils.isEmpty(imagePath)) {
                            vm.crop(this, FileUtil.getUriForFile(this, File(imagePath)))
                        }
                    }
                }
            }
            PHOTO_REQUEST_CUT -> {
                // A cancelled crop, or one with no data, returns before the bitmap is touched.
                if (data == null || resultCode != Activity.RESULT_OK) {
                    return
                }
                try {
                    // The cropped image is read from vm.mUriTempFile, and use closes the stream
                    // after decoding. A null URI or stream sets mBitmap to null.
                    mBitmap = vm.mUriTempFile?.let { contentResolver?.openInputStream(it) }
                        ?.use { BitmapFactory.decodeStream(it) }
                } catch (e: FileNotFoundException) {
                    e.printStackTrace()
                }
                // Runs even when decoding failed, passing whatever mBitmap holds.
                vm.saveCropFile(this, mCropFileName, mBitmap)
            }
            else -> {

            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateUserInfo(event: XgEvent) {
        if (event.action == "com.velrivik.tsmart.app.TAG_FOR_UPDATE_USER_INFO") {
        }
    }

    /**
     * 通知系统相机来获取图片
     */
    private fun onTakePhoto() {
        // 启动相机程序
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // The photo goes to the public Pictures folder under a millisecond-timestamp name, e.g.
        // "<millis>.jpg", so each shot gets a new file.
        val externalStoragePublicDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        mFileUri = FileUtil.getUriForFile(
            this, File(
                externalStoragePublicDirectory.absolutePath,
                Calendar.getInstance().timeInMillis.toString() + ".jpg"
            )
        )
        // EXTRA_OUTPUT tells the camera app where to write, using the URI built by
        // FileUtil.getUriForFile.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mFileUri)
        startActivityForResult(intent, PHOTO_REQUEST_CODE_TAKE_A_PHOTO)
        DialogUtil.dismissDialog()
    }

    /**
     * 选择照片
     */
    private fun onChoosePhoto() {
        // ACTION_PICK on the external images collection returns a content URI in data.data, which
        // the CHOSE branch of onActivityResult handles.
        val photoPickerIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        startActivityForResult(photoPickerIntent, PHOTO_REQUEST_CODE_CHOSE_A_PHOTO)
        DialogUtil.dismissDialog()
    }


    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in initData.
        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        super.onResume()
        // Reloads the profile each time the screen returns to the foreground, e.g. after the
        // address or account screens.
        vm.getSelfInfo()
    }
}
