package com.velrivik.base.view;

import android.app.Activity;
import android.widget.PopupWindow;

/**
 * Base of the app's popups, shown over an activity.
 */
public class BasePopWindow extends PopupWindow {
    protected final Activity mActivity;

    public BasePopWindow(Activity activity) {
        super(activity);
        mActivity = activity;
    }

    /** The popup's buttons. */
    public abstract static class OperationPopListener {
        public void onSure(Object... objects) {
        }

        public void onCancel() {
        }
    }
}
