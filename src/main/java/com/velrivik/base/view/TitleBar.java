/*
 * A title bar view that inflates its own layout. It routes a tap on the left text to the host
 * activity's back handling. Setters change the centre title, the left text and the left icon.
 */
package com.velrivik.base.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velrivik.base.R;

/**
 * The screen's title bar: a left button that closes the screen and a centred title.
 */
public class TitleBar extends FrameLayout {
    private final TextView mLeft;
    private final TextView mTitle;

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attached to this frame, so both TextViews can be found right after.
        LayoutInflater.from(context).inflate(R.layout.base_view_title_bar, this, true);
        mLeft = findViewById(R.id.base_tv_title_left);
        mTitle = findViewById(R.id.base_tv_title);
        mLeft.setOnClickListener(v -> {
            // The back action runs only when the view's context is an Activity itself; under a
            // wrapped context the tap does nothing.
            if (getContext() instanceof Activity) ((Activity) getContext()).onBackPressed();
        });
    }

    public void setTitleText(String text) {
        mTitle.setText(text);
    }

    public void setTitleText(int textRes) {
        mTitle.setText(textRes);
    }

    public void setLeftText(String text) {
        mLeft.setText(text);
    }

    /** The left button's icon; 0 removes it. */
    public void setLeftDrawable(int drawableRes) {
        // Sets only the left drawable and clears top, right and bottom. A resource id of 0 means
        // no drawable.
        mLeft.setCompoundDrawablesWithIntrinsicBounds(drawableRes, 0, 0, 0);
    }
}
