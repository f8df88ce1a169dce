// Stand-in for the third-party sign-in library's set-up (nothing to set up here).
package com.velrivik.lib.authorize;

import android.content.Context;

public final class AuthorizePlatformFactory {
    private AuthorizePlatformFactory() {
    }

    public static void init(Context context, boolean debug) {
    }
}
