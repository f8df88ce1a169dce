/*
 * A full-screen popup with a transparent background over the activity's decor view. It shows a
 * title, a message whose links can be tapped, and sure and cancel buttons. initPopShow fills the
 * texts, wires both buttons to the listener and shows the popup if it is not already up. Neither
 * button closes the popup, so the listener or the caller must call dismissPopWindow.
 */
package com.velrivik.base.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velrivik.base.R;

/**
 * A centred popup with a title, a message (links in it work) and sure/cancel buttons that call
 * the OperationPopListener.
 */
public class PopForCommonRemind extends BasePopWindow {
    private final TextView mTitle;
    private final TextView mMsg;
    private final TextView mSure;
    private final TextView mCancel;

    public PopForCommonRemind(Activity activity) {
        super(activity);
        View view = LayoutInflater.from(activity).inflate(R.layout.base_pop_common_remind, null);
        setContentView(view);
        // Match-parent width and height with a transparent background let the layout itself place
        // the dialog box, and it covers the whole screen.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mTitle = view.findViewById(R.id.base_tv_pop_title);
        mMsg = view.findViewById(R.id.base_tv_pop_msg);
        mSure = view.findViewById(R.id.base_tv_pop_sure);
        mCancel = view.findViewById(R.id.base_tv_pop_cancel);
        // Without LinkMovementMethod, ClickableSpans in the message would draw but would not react
        // to taps.
        mMsg.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void setSureText(String text) {
        mSure.setText(text);
    }

    public void setCancelText(String text) {
        mCancel.setText(text);
    }

    public void initPopShow(final OperationPopListener listener, String title, CharSequence msg) {
        mTitle.setText(title);
        mMsg.setText(msg);
        // The popup stays open after a tap; closing it is left to the listener or the caller.
        mSure.setOnClickListener(v -> {
            if (listener != null) listener.onSure();
        });
        mCancel.setOnClickListener(v -> {
            if (listener != null) listener.onCancel();
        });
        // Calling again while the popup is shown only updates the texts and listeners, since the
        // window is shown just once.
        if (!isShowing()) {
            showAtLocation(mActivity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        }
    }

    public void dismissPopWindow() {
        // Safe to call when the popup is not showing; then it does nothing.
        if (isShowing()) dismiss();
    }
}
