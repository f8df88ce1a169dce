// Stand-in for the TSmart SDK's logger (writes to android.util.Log).
package com.velrivik.tsmart.utils;

import android.util.Log;

public final class MyLogger {
    private static final MyLogger COMM = new MyLogger("TSmart");
    private final String tag;

    private MyLogger(String tag) {
        this.tag = tag;
    }

    public static MyLogger commLog() { return COMM; }
    public void d(String msg) { Log.d(tag, String.valueOf(msg)); }
    public void i(String msg) { Log.i(tag, String.valueOf(msg)); }
}
