package com.velrivik.base.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * One toast at a time: a new text replaces the one showing.
 */
public final class SingleToast {
    private static Toast sToast;

    private SingleToast() {
    }

    public static void show(Context context, String text) {
        if (sToast != null) sToast.cancel();
        sToast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
        sToast.show();
    }
}
