/*
 * Builds the intents for screens that live in other modules and starts them through one helper.
 * Extras go under plain string keys, so each key must stay identical to the one the target screen
 * reads. The helper adds FLAG_ACTIVITY_NEW_TASK when the caller passes a context that is not an
 * activity. Callers use the one shared instance, which holds no state.
 */
package com.velrivik.base.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.velrivik.devicelist.ui.ActivityAddDevice;
import com.velrivik.devicelist.ui.ActivityVirtualDevice;
import com.velrivik.devicelist.ui.scan.ActivityScanQr;
import com.velrivik.ezviz.EZDeviceActivity;
import com.velrivik.lib.rn.ReactNativeActivity;
import com.velrivik.roomba.RoombaActivity;
import com.velrivik.setupnet.ui.ActivityNetFirst;
import com.velrivik.tsmart.app.ui.HomePageActivity;
import com.velrivik.tsmart.cloud.entity.FamilyEntity;
import com.velrivik.tsmart.user.ui.family.ActivityFamilyManagement;
import com.velrivik.tsmart.user.ui.family.ActivityRoomManagement;
import com.velrivik.tsmart.user.ui.loginregister.ActivityLogin;

/**
 * Starts the screens that modules open in one another.
 */
public class RouterRuler {
    private static final RouterRuler INSTANCE = new RouterRuler();

    public static RouterRuler getInstance() {
        return INSTANCE;
    }

    /** Login; bundle extras: "kikt" (kick code), "message". */
    public void startLoginActivity(Context context, Bundle bundle) {
        Intent intent = new Intent(context, ActivityLogin.class);
        // Extras are copied only when a bundle is given; a null bundle starts login with no
        // extras.
        if (bundle != null) intent.putExtras(bundle);
        start(context, intent);
    }

    public void startHomeActivity(Context context) {
        // home becomes the only screen: a new task that clears the old one
        start(context, new Intent(context, HomePageActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    public void startScanQRActivity(Context context) {
        start(context, new Intent(context, ActivityScanQr.class));
    }

    public void startNetFirstActivity(Context context, String productId) {
        start(context, new Intent(context, ActivityNetFirst.class).putExtra("productId", productId));
    }

    public void startFamilyManagementActivity(Context context) {
        start(context, new Intent(context, ActivityFamilyManagement.class));
    }

    public void startRoomManagementActivity(Context context, FamilyEntity family) {
        // putExtra only accepts the FamilyEntity as Serializable or Parcelable, so the entity must
        // stay one of them for this to compile.
        start(context, new Intent(context, ActivityRoomManagement.class).putExtra("family", family));
    }

    public void startAddDeviceActivity(Context context, boolean isVirtual) {
        start(context, new Intent(context, ActivityAddDevice.class).putExtra("isVirtual", isVirtual));
    }

    public void startVirtualDeviceActivity(Context context) {
        start(context, new Intent(context, ActivityVirtualDevice.class));
    }

    public void startDeviceDetailActivity(Context context, String deviceId, boolean isRelease) {
        // Device detail and the dynamic device screen share ReactNativeActivity. This launch sends
        // deviceId and isRelease, while startDynamicDeviceActivity sends productId and productName
        // instead.
        start(context, new Intent(context, ReactNativeActivity.class)
                .putExtra("deviceId", deviceId).putExtra("isRelease", isRelease));
    }

    public void startEZDeviceActivity(Context context, String deviceId) {
        // Uses the same deviceId key as the device detail and Roomba launches.
        start(context, new Intent(context, EZDeviceActivity.class).putExtra("deviceId", deviceId));
    }

    public void startRoombaActivity(Context context, String deviceId) {
        start(context, new Intent(context, RoombaActivity.class).putExtra("deviceId", deviceId));
    }

    public void startDynamicDeviceActivity(Context context, String productId, String productName) {
        start(context, new Intent(context, ReactNativeActivity.class)
                .putExtra("productId", productId).putExtra("productName", productName));
    }

    private void start(Context context, Intent intent) {
        // An activity context starts the screen in its own task. Any other context, such as the
        // Application, needs FLAG_ACTIVITY_NEW_TASK, or startActivity throws
        // AndroidRuntimeException.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
