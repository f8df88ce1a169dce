/*
 * Turns the status bar's dark-icon mode on or off for one activity by flipping a single bit in its
 * decor view's system UI flags.
 */
package com.velrivik.base.utils;

import android.app.Activity;
import android.view.View;

/**
 * Status bar appearance.
 */
public final class StatusNavigationBarUtils {
    private StatusNavigationBarUtils() {
    }

    /** light: dark icons on a light status bar. */
    public static void setLightStatusBar(Activity activity, boolean light) {
        View decor = activity.getWindow().getDecorView();
        // Starts from the current flags so that any other system UI flags already set survive the
        // change.
        int flags = decor.getSystemUiVisibility();
        if (light) flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        else flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decor.setSystemUiVisibility(flags);
    }
}
