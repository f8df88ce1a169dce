// Stand-in for the update library: compares the update server's (the cloud's) version with the app's.
package com.velrivik.util.update;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.velrivik.tsmart.cloud.TSmartCloud;

public final class TBAppUpdateAgent {
    private static final TBAppUpdateAgent INSTANCE = new TBAppUpdateAgent();
    private boolean debug;
    private AppUpdateCallback updateListener;
    private Context context;

    public static TBAppUpdateAgent getInstance() { return INSTANCE; }
    public boolean isDebug() { return debug; }
    public void setDebug(boolean debug) { this.debug = debug; }
    public AppUpdateCallback getUpdateListener() { return updateListener; }
    public void setUpdateListener(AppUpdateCallback updateListener) { this.updateListener = updateListener; }

    public void checkoutUpdate(Context context) {
        this.context = context.getApplicationContext();
        int appVersion;
        try {
            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        TSmartCloud.AppVersion server = TSmartCloud.getInstance().getAppVersion();
        TBUpdateResponse info = new TBUpdateResponse();
        info.setVersionCode(server.versionCode);
        info.setUpdateLog(server.updateLog);
        int status = server.versionCode > appVersion ? 0 : 1;
        AppUpdateCallback listener = updateListener;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onAppUpdate(status, info));
        }
    }

    public void startInstall() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(TSmartCloud.getInstance().getAppVersion().apkUrl));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
