// Stand-in for the scanner library's result callback.
package com.king.zxing;

public interface OnCaptureCallback {
    boolean onResultCallback(String result);
}
