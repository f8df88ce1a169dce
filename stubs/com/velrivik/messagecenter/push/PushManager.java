// Stand-in for the message centre's push set-up (no push service here).
package com.velrivik.messagecenter.push;

import android.app.Application;

public final class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() { return INSTANCE; }

    public void init(Application app) {
    }
}
