/*
 * Runs the home screen, which holds a device-list tab and a "mine" tab as two fragments that stay
 * added and are switched by hiding and showing them. initData builds the fragments, the dialog
 * settings objects and the update check. initUi wires the tab views to onClick, which keeps the
 * selected icons, the visible fragment and mCurrentTabIndex in step. Camera access goes through
 * whyShouldCameraPermission, then the explanation or settings dialogs, then the permission
 * callbacks, and ends at the QR scan screen. EventBus events and update results arrive through
 * onEvent and onAppUpdate, and a second back press within two seconds exits the process.
 */
package com.velrivik.tsmart.app.ui

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.velrivik.base.AMapManager
import com.velrivik.base.BaseActivity
import com.velrivik.base.RequestPermission
import com.velrivik.base.utils.ActivityManager
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.utils.RouterRuler
import com.velrivik.base.utils.SPHelper
import com.velrivik.base.utils.SingleToast
import com.velrivik.base.utils.StatusNavigationBarUtils
import com.velrivik.base.view.BasePopWindow
import com.velrivik.base.view.DialogCommonEntity
import com.velrivik.base.view.PopForCommonRemind
import com.velrivik.devicelist.ui.FragmentDevice
import com.velrivik.lib.rn.been.XgEvent
import com.velrivik.tsmart.app.R
import com.velrivik.tsmart.app.vm.HomePageViewModel
import com.velrivik.tsmart.user.ui.fragment.FragmentMine
import com.velrivik.tsmart.utils.MyLogger
import com.velrivik.util.update.AppUpdateCallback
import com.velrivik.util.update.TBAppUpdateAgent
import com.velrivik.util.update.TBUpdateResponse

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import kotlin.system.exitProcess

class HomePageActivity : BaseActivity<HomePageViewModel>(), AppUpdateCallback,RequestPermission {
    /**
     * Request code passed to requestPermissions; onPermissionsSuccess and onPermissionsFailure
     * react only when they get this value back.
     */
    private val PERMISSION_REQUEST_CODE_CAMERA = 102

    /**
     * Time in milliseconds of the last back press that showed the exit hint. It starts at 0, so
     * the first press always shows the hint.
     */
    private var mExitTime: Long = 0
    private lateinit var mTipEntity: DialogCommonEntity
    private var mPopForUpdateRemind: PopForCommonRemind? = null
    private var mFragmentManager: FragmentManager? = null
    private var mOnPopClickListener: BasePopWindow.OperationPopListener? = null
    /**
     * Index of the fragment shown now. It starts at 0 because initData leaves only the device
     * fragment visible.
     */
    private var mCurrentTabIndex = 0
    /**
     * Positions 0 and 1 hold the device and mine fragments. These match the tab indexes used by
     * setHomeTab, onClick and onAppUpdate.
     */
    private val mFragmentList = arrayListOf<Fragment>()
    private var mTabIcons = arrayOfNulls<View>(2)
    private var mTabText = arrayOfNulls<View>(2)
    /**
     * One dialog object that whyShouldCameraPermission retitles before showing it. Its left button
     * closes the dialog and then asks the system for the camera permission.
     */
    private lateinit var mWhyShouldPermissionEntity: DialogCommonEntity
    /**
     * Dialog for a refused permission. showStartSettingDialog rewrites its title and message for
     * storage or camera each time before showing it.
     */
    private lateinit var mPermissionDisallowEntity: DialogCommonEntity
    override fun getCenterLayoutId(): Int {
        return R.layout.activity_home_page
    }

    /**
     * The fragment manager's saved state, which holds the "device" and "mine" fragments tagged in
     * initData, is removed before super.onCreate reads the bundle; initData always adds fresh
     * fragments under those tags.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        if (savedInstanceState != null) {
            savedInstanceState.getBundle("androidx.lifecycle.BundlableSavedStateRegistry.key")
                ?.remove("android:support:fragments")
        }
        super.onCreate(savedInstanceState)
        AMapManager.getInstance().updatePrivacyAgree(true)
    }

    override fun initData() {
        // Registration lets onEvent receive XgEvent posts; onDestroy undoes it.
        EventBus.getDefault().register(this)
        mFragmentList.add(FragmentDevice())
        mFragmentList.add(FragmentMine())
        mFragmentManager = supportFragmentManager
        // Both fragments go into the same container in one transaction and "mine" is hidden, so
        // the device fragment appears first.
        supportFragmentManager.beginTransaction().add(
            R.id.fl_fragment_container_for_home_page,
            mFragmentList[0],
            "device"
        ).add(
            R.id.fl_fragment_container_for_home_page,
            mFragmentList[1],
            "mine"
        ).hide(mFragmentList[1]).commit()
        // Non-cancelable notice with one button, shown by onEvent when the family-permission event
        // arrives.
        mTipEntity = DialogCommonEntity()
        mTipEntity.cancelable = false
        mTipEntity.canceledOnTouchOutside = false
        mTipEntity.title = getString(R.string.device_list_not_permissions)
        mTipEntity.msg = getString(R.string.device_list_not_permissions_tip)
        mTipEntity.msgGravity = Gravity.START
        mTipEntity.leftTextColorRes = R.color.color_text_garnet
        mTipEntity.leftBtnText = getString(R.string.device_list_i_know)
        vm.init()
        TBAppUpdateAgent.getInstance().isDebug = false
        // The listener is set before checkoutUpdate, so the result of this check reaches
        // onAppUpdate.
        TBAppUpdateAgent.getInstance().updateListener = this
        TBAppUpdateAgent.getInstance().checkoutUpdate(this)
        mPopForUpdateRemind = PopForCommonRemind(this)
        mWhyShouldPermissionEntity = DialogCommonEntity()
        mWhyShouldPermissionEntity.title = getString(R.string.user_storage_permission)
        mWhyShouldPermissionEntity.titleColor =
            ContextCompat.getColor(this, R.color.color_text_normal)
        mWhyShouldPermissionEntity.msg =
            String.format(
                getString(R.string.user_storage_permission_msg),
                getString(R.string.app_name_release)
            )
        mWhyShouldPermissionEntity.msgGravity = Gravity.CENTER
        mWhyShouldPermissionEntity.msgColor = ContextCompat.getColor(this, R.color.color_text_hint)
        mWhyShouldPermissionEntity.leftBtnText = getString(R.string.user_agree)
        mWhyShouldPermissionEntity.leftTextColorRes = R.color.colorAccent
        mWhyShouldPermissionEntity.leftClick = View.OnClickListener {
            DialogUtil.dismissDialog()
            requestCameraPermission()

        }

        mPermissionDisallowEntity = DialogCommonEntity()
        mPermissionDisallowEntity.title = getString(R.string.user_storage_permission)
        mPermissionDisallowEntity.titleColor =
            ContextCompat.getColor(this, R.color.color_text_normal)
        mPermissionDisallowEntity.msg =
            String.format(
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
        mPermissionDisallowEntity.rightClick = View.OnClickListener {
            DialogUtil.dismissDialog()
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            intent.data = Uri.parse("package:" + packageName)
            // Opens this app's system details page, built from a "package:" URI, with request code
            // 206.
            startActivityForResult(intent, 206)
        }
    }

    override fun initUi() {
        hintViewTop()
        StatusNavigationBarUtils.setLightStatusBar(this, true)
        // Each tab view is searched for its own icon and text child. Both arrays are filled in the
        // same index order as mFragmentList.
        mTabIcons[0] = findViewById<View>(R.id.tab_device).findViewById(R.id.iv_icon_for_device_tab)
        mTabIcons[1] = findViewById<View>(R.id.tab_mine).findViewById(R.id.iv_icon_for_mine_tab)
        mTabText[0] = findViewById<View>(R.id.tab_device).findViewById(R.id.tv_text_for_device_tab)
        mTabText[1] = findViewById<View>(R.id.tab_mine).findViewById(R.id.tv_text_for_mine_tab)
        findViewById<View>(R.id.tab_smart).visibility = View.GONE
        setHomeTab(0)
        findViewById<View>(R.id.tab_device).setOnClickListener(this)
        findViewById<View>(R.id.tab_smart).setOnClickListener(this)
        findViewById<View>(R.id.tab_mine).setOnClickListener(this)
    }

    override fun initLiveData() {
        // The update popup's buttons work like this: confirm starts the install, and cancel stores
        // the ignore-update flag that onAppUpdate checks on later update results. Both then close
        // the popup.
        mOnPopClickListener = object : BasePopWindow.OperationPopListener() {
            override fun onSure(vararg text: Any) {
                super.onSure(*text)
                TBAppUpdateAgent.getInstance().startInstall()
                mPopForUpdateRemind?.dismissPopWindow()
            }

            override fun onCancel() {
                super.onCancel()
                SPHelper.setIsIgnoreUpdate(true)
                mPopForUpdateRemind?.dismissPopWindow()
            }
        }


    }

    /**
     * Selects the icon and text at index and deselects every other tab. An index outside 0..1
     * leaves both tabs deselected.
     */
    private fun setHomeTab(index: Int) {
        val length = mTabIcons.size
        for (i in 0 until length) {
            if (index == i) {
                mTabIcons[i]?.isSelected = true
                mTabText[i]?.isSelected = true
            } else {
                mTabIcons[i]?.isSelected = false
                mTabText[i]?.isSelected = false
            }
        }
    }


    override fun onClick(v: View) {
        super.onClick(v)
        // Each tab sets its own status bar colour first. Any view id other than the two tabs maps
        // to index 0.
        val index = when (v.id) {
            R.id.tab_mine -> {
                setStatusBarBg(R.color.white)
                1
            }
            R.id.tab_device -> {
                setStatusBarBg(R.color.color_pb_bg_f2f2f2)
                0
            }
            else -> {
                0
            }
        }
        setHomeTab(index)
        // Uses the old mCurrentTabIndex as the tab to hide, so the index is stored only after the
        // switch.
        replaceFragment(mCurrentTabIndex, index)
        mCurrentTabIndex = index
    }

    //fragment切换
    private fun replaceFragment(from: Int, to: Int) {
        // Hide and show keep both fragments and their views alive, unlike replace. Nothing happens
        // if initData has not set mFragmentManager yet.
        mFragmentManager?.beginTransaction()?.hide(mFragmentList[from])?.show(mFragmentList[to])
            ?.commit()
    }


    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Only the back key is handled here and consumed with true. Example: a press at 10000 ms
        // shows the hint and stores 10000; a press at 11500 ms is 1500 ms later, not over 2000, so
        // the app exits.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            if (System.currentTimeMillis() - mExitTime > 2000) {
                playToast(resources.getString(R.string.home_text_exit_app_with_double_click))
                mExitTime = System.currentTimeMillis()
            } else {
                doExitApp()
            }
        else
            return super.onKeyDown(keyCode, event)
        return true
    }

    private fun doExitApp() {
        // The process exit runs on a new thread while closeAllActivity runs right after on the
        // calling thread. The two are not ordered against each other.
        object : Thread() {
            override fun run() {
                exitProcess(0)
            }
        }.start()
        ActivityManager.getManager().closeAllActivity()
    }

    /**
     * MAIN thread mode delivers events on the UI thread, which the view and dialog work below
     * needs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: XgEvent) {
        if (event.action == "com.velrivik.tsmart.base.TAG_FOR_UNREAD_MESSAGE") {
            // An intArg of 1 shows the unread-message badge; any other value hides it.
            findViewById<ImageView>(R.id.image_icon_notice).visibility =
                if (event.intArg == 1) View.VISIBLE else View.GONE
        } else if (event.action == "com.velrivik.tsmart.base.TAG_FOR_NOT_FAMILY_PERMISSIONS") {
            DialogUtil.showCommonTipDialog(this, mTipEntity)
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }


    override fun whyShouldCameraPermission() {
        mWhyShouldPermissionEntity.title = getString(R.string.user_camera_permission)
        mWhyShouldPermissionEntity.msg =
            String.format(
                getString(R.string.user_camera_permission_msg),
                getString(R.string.app_name_release)
            )
        // The stored flag defaults to true until a camera request has finished once. When the
        // permission is denied and no rationale is due, that flag tells "never asked" (explain
        // first) apart from "refused for good" (go to settings).
        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA) && ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_DENIED
        ) {
            // This key is set to false by both permission callbacks, so it stays true only until
            // the first request gets an answer.
            if (SPHelper.getBoolean("com.velrivik.tsmart.app.SP_KEY_FOR_IS_APPLY_CAMERA_PERMISSION", true)) {
                //尚未申请过相机权限，先弹窗说明用途
                DialogUtil.showCommonTipBottomDialog(this, mWhyShouldPermissionEntity)
            } else {
                //第一次请求权限时，用户选择了“禁止”，下次请求权限时，用户选择了“禁止”并选择了“不再提示”，这个方法返回false。
                showStartSettingDialog(1)
            }
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(
                this,
                Manifest.permission.CAMERA
            )
        ) {
            //第一次请求权限时，用户选择了“禁止”，这个方法返回true。
            showStartSettingDialog(1)
        } else if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_DENIED
        ) {
            // Still denied: explain first, then request.
            DialogUtil.showCommonTipBottomDialog(this, mWhyShouldPermissionEntity)
        } else {
            //已获得相机权限，跳转到扫码页面
            RouterRuler.getInstance().startScanQRActivity(this)
        }
    }


    /**
     * 权限被拒，显示弹窗提示用户去设置中心设置权限
     *
     * @param type type=2 存储卡权限，其他为相机权限
     */
    private fun showStartSettingDialog(type: Int) {
        // Both branches change the shared entity before it is shown, so the title and message
        // always match the type of this call.
        if (type == 2) {
            mPermissionDisallowEntity.title = getString(R.string.user_storage_permission_request)
            mPermissionDisallowEntity.msg =
                String.format(
                    getString(R.string.user_storage_permission_request_msg),
                    getString(R.string.app_name_release)
                )
        } else {
            mPermissionDisallowEntity.title = getString(R.string.user_camera_permission_request)
            mPermissionDisallowEntity.msg =
                String.format(
                    getString(R.string.user_camera_permission_request_msg),
                    getString(R.string.app_name_release)
                )
        }
        DialogUtil.showCommonTipDialog(this, mPermissionDisallowEntity)
    }

    private fun requestCameraPermission() {
        // With no permissions manager nothing is requested and no callback follows. Otherwise the
        // outcome arrives in onPermissionsSuccess or onPermissionsFailure with code 102.
        val permissionsManager = getPermissionsManager()
        if (permissionsManager != null) {
            //弹窗申请相机权限
            permissionsManager.requestPermissions(
                PERMISSION_REQUEST_CODE_CAMERA,
                this,
                Manifest.permission.CAMERA
            )
        }
    }

    override fun onRequestCameraPermission() {


    }

    override fun onPermissionsSuccess(requestCode: Int) {
        if (requestCode == PERMISSION_REQUEST_CODE_CAMERA) {
            // Marks that a request has happened, so whyShouldCameraPermission later sends a
            // refused user to settings instead of explaining again.
            SPHelper.put("com.velrivik.tsmart.app.SP_KEY_FOR_IS_APPLY_CAMERA_PERMISSION", false)
            RouterRuler.getInstance().startScanQRActivity(this)
        }
    }

    override fun onPermissionsFailure(requestCode: Int) {
        if (requestCode == PERMISSION_REQUEST_CODE_CAMERA) {
            // Also records a request on refusal, which leads to the settings-dialog path next
            // time.
            SPHelper.put("com.velrivik.tsmart.app.SP_KEY_FOR_IS_APPLY_CAMERA_PERMISSION", false)
            SingleToast.show(this, getString(R.string.net_not_permission_camera))
        }
    }

    override fun onAppUpdate(updateStatus: Int, updateInfo: TBUpdateResponse) {
        MyLogger.commLog().d("updateStatus:$updateStatus updateInfo:$updateInfo")
        // Only status 0 is handled. The mine fragment is told about the new version even when the
        // popup is then skipped.
        if (updateStatus == 0) {
            (mFragmentList[1] as FragmentMine).onNewVersionFound(true)
            if (SPHelper.getIsIgnoreUpdate()) {
                // The popup is skipped only when the user cancelled before and the stored version
                // equals this one. Example: flag true and stored "12" with versionCode 12 returns
                // here; versionCode 13 goes on.
                if (!SPHelper.getIgnoreVersion().isNullOrEmpty() && SPHelper.getIgnoreVersion() == updateInfo.versionCode.toString()) {
                    return
                }

            }
            // Stores this version before showing the popup, so a cancel ties the ignore flag to
            // this exact version code.
            SPHelper.setIgnoreVersion(updateInfo.versionCode.toString())
            mPopForUpdateRemind?.setCancelText(getString(R.string.user_app_update_cancel))
            mPopForUpdateRemind?.setSureText(getString(R.string.user_app_update_sure))
            mPopForUpdateRemind?.initPopShow(
                mOnPopClickListener, getString(R.string.user_app_update_title), updateInfo.updateLog
            )

        }

    }


}
