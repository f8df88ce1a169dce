// Stand-in for the TSmart SDK's set-up: loads the in-process cloud once per Application instance.
package com.velrivik.tsmart;

import android.content.Context;

import com.velrivik.tsmart.cloud.TSmartCloud;
import com.velrivik.tsmart.interfaces.AccountKickCallback;

import java.lang.ref.WeakReference;

public final class TSmartFullSdk {
    private static WeakReference<Context> initApp = new WeakReference<>(null);

    private TSmartFullSdk() {
    }

    public static void init(Context context, int hostType, boolean debug, boolean agreePrivacy) {
        Context app = context.getApplicationContext();
        if (initApp.get() != app) {
            initApp = new WeakReference<>(app);
            TSmartCloud.getInstance().loadDefault();
        }
    }

    public static void setMultipointLogin(boolean multipoint, AccountKickCallback callback) {
        TSmartCloud.getInstance().setAccountKickCallback(callback);
    }

    public static void release() { TSmartCloud.getInstance().setAccountKickCallback(null); }
}
