package com.velrivik.base;

import android.app.Application;

import com.velrivik.base.utils.ActivityManager;

/**
 * Base application: keeps the instance for SPHelper and toasts, tracks activities for
 * ActivityManager, and gives the app open hooks to set up and release the cloud.
 */
public class BaseApplication extends Application {
    private static BaseApplication sInstance;
    private int mHostType;

    public static BaseApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        registerActivityLifecycleCallbacks(ActivityManager.getManager());
    }

    /** The cloud host the app talks to (the app passes its own type). */
    public void setHOST_TYPE(int hostType) {
        mHostType = hostType;
    }

    /** Sets up the cloud; the app overrides it. */
    public void initCloud() {
    }

    /** Releases the cloud; called from onTerminate so the app's override runs. */
    public void releaseCloud() {
    }

    @Override
    public void onTerminate() {
        releaseCloud();
        super.onTerminate();
    }
}
