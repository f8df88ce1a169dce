/*
 * Reads and writes the app's settings in one private preferences file named by FILE. Each named
 * pair of getter and setter wraps a fixed key constant with its default and goes through
 * getBoolean, getString and put. Every call looks the file up again through sp() instead of
 * caching it. put picks the typed editor method from the value's runtime class and saves with
 * apply(), so readers in the same process see the new value at once while the disk write happens
 * in the background.
 */
package com.velrivik.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.velrivik.base.BaseApplication;

/**
 * The app's stored settings (SharedPreferences).
 */
public final class SPHelper {
    /**
     * Every key below lives in this one file, so two keys with the same text would overwrite each
     * other.
     */
    private static final String FILE = "base_sp";
    private static final String KEY_AGREE_PRIVACY = "agree_privacy";
    private static final String KEY_APP_KIT_STATE = "app_kit_state";
    private static final String KEY_FIRST_LAUNCH = "first_launch";
    private static final String KEY_IGNORE_UPDATE = "ignore_update";
    private static final String KEY_IGNORE_VERSION = "ignore_version";
    private static final String KEY_DEVICE_UID = "device_uid";

    private SPHelper() {
    }

    /**
     * Looked up on every call; getSharedPreferences returns the same instance for the same name
     * within a process, so no state is cached here.
     */
    private static SharedPreferences sp() {
        return BaseApplication.getInstance().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static boolean isAgreePrivacy() {
        return getBoolean(KEY_AGREE_PRIVACY, false);
    }

    public static void setAgreePrivacy(boolean agree) {
        put(KEY_AGREE_PRIVACY, agree);
    }

    /** True while a user is logged in (the kick handler acts only then). */
    public static boolean getAppKitState() {
        return getBoolean(KEY_APP_KIT_STATE, false);
    }

    public static void setAppKitState(boolean state) {
        put(KEY_APP_KIT_STATE, state);
    }

    public static boolean isFirstLaunch() {
        // Defaults to true, so the app counts as on its first launch until setFirstLaunch(false)
        // has been saved.
        return getBoolean(KEY_FIRST_LAUNCH, true);
    }

    public static void setFirstLaunch(boolean first) {
        put(KEY_FIRST_LAUNCH, first);
    }

    public static boolean getIsIgnoreUpdate() {
        return getBoolean(KEY_IGNORE_UPDATE, false);
    }

    public static void setIsIgnoreUpdate(boolean ignore) {
        put(KEY_IGNORE_UPDATE, ignore);
    }

    public static String getIgnoreVersion() {
        // Returns "" until a version has been saved, never null unless null itself was stored.
        return getString(KEY_IGNORE_VERSION, "");
    }

    public static void setIgnoreVersion(String version) {
        put(KEY_IGNORE_VERSION, version);
    }

    /** Comma-separated uids of newly added devices. */
    public static String getDeviceUid() {
        return getString(KEY_DEVICE_UID, "");
    }

    public static void setDeviceUid(String uids) {
        // Replaces the whole stored list; to add a uid, the caller must join it onto the current
        // string itself.
        put(KEY_DEVICE_UID, uids);
    }

    public static boolean getBoolean(String key, boolean def) {
        return sp().getBoolean(key, def);
    }

    public static String getString(String key, String def) {
        // Throws ClassCastException if the key was saved with a non-String type, for example a
        // value stored through put as an Integer.
        return sp().getString(key, def);
    }

    /** Stores a Boolean, Integer, Long or Float as itself, anything else as its text. */
    public static void put(String key, Object value) {
        SharedPreferences.Editor editor = sp().edit();
        // Branch order decides the stored type: put(k, 5) stores an int, but put(k, 1.5d) falls
        // through to the string branch and stores "1.5", since Double is not matched.
        if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
        else if (value instanceof Integer) editor.putInt(key, (Integer) value);
        else if (value instanceof Long) editor.putLong(key, (Long) value);
        else if (value instanceof Float) editor.putFloat(key, (Float) value);
        else editor.putString(key, value == null ? null : value.toString());
        // A null value reaches putString(key, null), which removes the key, so later reads return
        // their defaults.
        editor.apply();
    }
}
