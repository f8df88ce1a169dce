package com.velrivik.base.utils;

import android.app.Activity;

import androidx.core.app.ActivityCompat;

/**
 * Asks for permissions; the answer reaches BaseActivity.onPermissionsSuccess/onPermissionsFailure
 * with the request code.
 */
public class PermissionsManager {
    public void requestPermissions(int requestCode, Activity activity, String... permissions) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
