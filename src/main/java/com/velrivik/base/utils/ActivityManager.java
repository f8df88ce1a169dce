/*
 * Process-wide list of created activities in creation order. onActivityCreated adds to it and
 * onActivityDestroyed removes from it; the other lifecycle callbacks do nothing. Both readers call
 * prune first, so entries tied to another Application instance are dropped before use.
 */
package com.velrivik.base.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.velrivik.base.BaseApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the app's live activities (fed by BaseApplication's lifecycle callbacks).
 */
public class ActivityManager implements Application.ActivityLifecycleCallbacks {
    private static final ActivityManager MANAGER = new ActivityManager();
    /**
     * Kept in creation order, so the last entry counts as the current activity. The list is not
     * synchronized; the lifecycle callbacks arrive on the main thread.
     */
    private final List<Activity> mActivities = new ArrayList<>();

    public static ActivityManager getManager() {
        return MANAGER;
    }

    /** The newest activity created and not yet destroyed, or null. */
    public Activity getCurrentActivity() {
        prune();
        return mActivities.isEmpty() ? null : mActivities.get(mActivities.size() - 1);
    }

    public void closeAllActivity() {
        prune();
        // Iterates over a copy because finishing can lead to onActivityDestroyed removing entries
        // from mActivities.
        for (Activity activity : new ArrayList<>(mActivities)) {
            activity.finish();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        mActivities.add(activity);
    }

    /** Drops activities of an earlier Application instance (a new process): they are gone. */
    private void prune() {
        Application app = BaseApplication.getInstance();
        // Compares by identity with the current Application. If getInstance returns null, every
        // activity is removed.
        mActivities.removeIf(a -> a.getApplication() != app);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        mActivities.remove(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
