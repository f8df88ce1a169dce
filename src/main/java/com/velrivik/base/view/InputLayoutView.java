/*
 * A FrameLayout that inflates its own layout and wraps the EditText found there. It passes text,
 * enabled state and the EditText itself through to callers.
 */
package com.velrivik.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.velrivik.base.R;

/**
 * An input field.
 */
public class InputLayoutView extends FrameLayout {
    private final EditText mInput;

    public InputLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot is true, so the inflated layout becomes a child of this frame and
        // findViewById can find the EditText right after.
        LayoutInflater.from(context).inflate(R.layout.base_view_input_layout, this, true);
        mInput = findViewById(R.id.base_et_input_layout);
    }

    public void setText(String text) {
        mInput.setText(text);
    }

    public String getText() {
        // EditText's text is an Editable that is not null, so this returns "" for an empty field
        // rather than null.
        return mInput.getText().toString();
    }

    public void setEnable(boolean enable) {
        // Only the EditText is enabled or disabled; the surrounding frame stays as it is.
        mInput.setEnabled(enable);
    }

    public EditText getInput() {
        return mInput;
    }
}
