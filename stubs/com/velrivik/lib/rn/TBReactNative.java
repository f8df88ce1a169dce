// Stand-in for the React Native library's set-up and the product whose bundle runs next.
package com.velrivik.lib.rn;

import android.app.Application;

public final class TBReactNative {
    private static String rnProductName;
    private static String rnName;

    private TBReactNative() {
    }

    public static void init(Application app, boolean release) {
    }

    public static String getRnProductName() { return rnProductName; }
    public static void setRnProductName(String name) { rnProductName = name; }
    public static void setRnName(String name) { rnName = name; }
}
