// Stand-in for the scanner library's camera helper: there is no camera; onResult(String) delivers a scan.
package com.king.zxing;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.BarcodeFormat;

import java.util.Collection;

public class CaptureHelper {
    private OnCaptureCallback callback;

    public CaptureHelper(Activity activity, SurfaceView surfaceView, ViewfinderView viewfinderView, View ivTorch) {
    }

    public void setOnCaptureCallback(OnCaptureCallback callback) { this.callback = callback; }

    public void onCreate() { }
    public void onResume() { }
    public void onPause() { }
    public void onDestroy() { }

    public boolean onTouchEvent(MotionEvent event) { return false; }

    public CaptureHelper vibrate(boolean vibrate) { return this; }
    public CaptureHelper fullScreenScan(boolean fullScreenScan) { return this; }
    public CaptureHelper decodeFormats(Collection<BarcodeFormat> decodeFormats) { return this; }
    public CaptureHelper playBeep(boolean playBeep) { return this; }
    public CaptureHelper continuousScan(boolean continuousScan) { return this; }

    /** The camera stand-in: a decoded code, handed to the capture callback. */
    public void onResult(String result) {
        if (callback != null) {
            callback.onResultCallback(result);
        }
    }
}
