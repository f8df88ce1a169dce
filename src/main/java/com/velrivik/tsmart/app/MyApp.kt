/*
 * Serves as the application entry point, wiring the cloud SDK, push, React Native, maps and the
 * local database at startup. onCreate stores the instance in the companion property, sets a host
 * type, and then runs initCloud and initEnvironment before the other libraries start. initCloud
 * configures authorization and the TSmart SDK, whose init receives the privacy-agreement flag
 * stored in SPHelper. It registers this application, which implements AccountKickCallback, for
 * multipoint login. One RnPackages instance is shared: the React Native host adds it to its
 * package list, and releaseCloud releases it before tearing down the SDK. onAccountKick sends the
 * user to login with the kick code and message.
 */
package com.velrivik.tsmart.app

import android.os.Bundle
import android.util.Log

import com.facebook.react.PackageList
import com.facebook.react.ReactApplication
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.soloader.SoLoader
import com.velrivik.base.AMapManager
import com.velrivik.base.BaseApplication
import com.velrivik.base.utils.ActivityManager
import com.velrivik.base.utils.RouterRuler
import com.velrivik.base.utils.SPHelper
import com.velrivik.lib.authorize.AuthorizePlatformFactory
import com.velrivik.lib.rn.RnPackages
import com.velrivik.lib.rn.TBReactNative
import com.velrivik.messagecenter.push.PushManager
import com.velrivik.messagecenter.ui.MessageTransferActivity
import com.velrivik.tsmart.TSmartFullSdk
import com.velrivik.tsmart.TSmartPush
import com.velrivik.tsmart.cloud.db.GreenDaoHelper
import com.velrivik.tsmart.interfaces.AccountKickCallback
import com.velrivik.tsmart.interfaces.TSmartEnvironment
import com.velrivik.tsmart.user.ui.loginregister.ActivityLogin

/**
 * Describe：
 */
class MyApp : BaseApplication(), ReactApplication, AccountKickCallback {
    /**
     * Shared by getPackages and releaseCloud, so the package handed to React Native is the one
     * released later.
     */
    val mRnPackages = RnPackages()
    override fun onCreate() {
        super.onCreate()
        // Assigned before the other setup steps; reading myApp before onCreate throws, because it
        // is lateinit.
        myApp = this
        setHOST_TYPE(3)
        initCloud()
        initEnvironment()
        PushManager.getInstance().init(this)
        TBReactNative.init(this, true)
        AMapManager.getInstance().init(this, true)
        SoLoader.init(this, false)

        //初始化数据库
        GreenDaoHelper.init(this)
    }

    override fun initCloud() {
        super.initCloud()
        AuthorizePlatformFactory.init(this, false)
        // The last argument comes from SPHelper.isAgreePrivacy(), which reads the stored privacy
        // agreement.
        TSmartFullSdk.init(
            this,
            3,
            true,
            SPHelper.isAgreePrivacy()
        )
        TSmartFullSdk.setMultipointLogin(
            true,
            this
        ) //单账号多人登陆

        //设置渠道名称，
        TSmartPush.instance().setChannelName(getString(R.string.app_name_release))
        // 推送弹窗页面
        TSmartPush.instance()
            .setPopWindow(MessageTransferActivity::class.java.name)
    }

    /***
     * 向环境变量中配置业务名称
     */
    private fun initEnvironment() {
        // Sets the user and device business names in TSmartEnvironment.
        TSmartEnvironment.setUserBusiness("tsmart-user-api")
        TSmartEnvironment.setDeviceBusiness("tsmart-device-api")
    }

    override fun releaseCloud() {
        // RN packages are released before the base cloud teardown, and the TSmart SDK is released
        // last.
        mRnPackages.release()
        super.releaseCloud()
        TSmartFullSdk.release()
    }

    override fun getReactNativeHost(): ReactNativeHost {
        return mReactNativeHost
    }

    /**
     * Developer support is off, so the bundle is read from assets at the product-specific path.
     * For example, product name X resolves to X/index.android.jsbundle.
     */
    private val mReactNativeHost: ReactNativeHost = object : ReactNativeHost(this) {
        override fun getUseDeveloperSupport(): Boolean {
            return false
        }

        override fun getPackages(): List<ReactPackage> {
            @SuppressWarnings("UnnecessaryLocalVariable")
            val packages = PackageList(this).packages
            // Appends the app's own package to the autolinked package list.
            packages.add(mRnPackages)
            return packages
        }

        override fun getBundleAssetName(): String {
            Log.i("getBundleAssetName",
                TBReactNative.getRnProductName() + "/index.android.jsbundle"
            )
            return TBReactNative.getRnProductName() + "/index.android.jsbundle"
        }
    }

    override fun onAccountKick(code: Int, msg: String?) {
        // Kicks are ignored unless SPHelper.getAppKitState() is true.
        if (SPHelper.getAppKitState()) {
            val bundle = Bundle()
            // Uses the key kikt as written; the login screen must read the same key.
            bundle.putInt("kikt", code)
            bundle.putString("message", msg)
            // Login is started from the current activity unless that activity is already
            // ActivityLogin, in which case nothing happens. With no current activity, it starts
            // from the application context instead.
            if (ActivityManager.getManager().currentActivity != null) {
                if (ActivityManager.getManager().currentActivity !is ActivityLogin) {
                    RouterRuler.getInstance()
                        .startLoginActivity(ActivityManager.getManager().currentActivity, bundle)
                }
            } else {
                RouterRuler.getInstance().startLoginActivity(applicationContext, bundle)
            }
        }
    }

    companion object {
        /**
         * 获取MyApplication实例
         *
         * @return MyApplication实例
         */
        lateinit var myApp: MyApp
            private set
    }
}
