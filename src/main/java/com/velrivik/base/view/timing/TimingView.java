/*
 * A TextView that counts down on screen each time it is attached to a window. It posts a Runnable
 * to itself once a second until the count reaches 0, then stops and clears its text. Detaching, or
 * calling stopAnim, removes the pending tick, and isRunning reports whether a countdown is under
 * way.
 */
package com.velrivik.base.view.timing;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A countdown shown as the seconds left; it starts when the view is shown and runs for
 * SECONDS seconds unless stopped.
 */
public class TimingView extends AppCompatTextView {
    private static final int SECONDS = 3;
    private int mLeft;
    private boolean mRunning;
    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            if (mLeft <= 0) {
                stopAnim();
                return;
            }
            // Shows the value before decrementing: with SECONDS 3 the text reads 3, 2 and 1 one
            // second apart, and the next tick sees 0, stops and clears the text.
            setText(String.valueOf(mLeft--));
            postDelayed(this, 1000);
        }
    };

    public TimingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isRunning() {
        return mRunning;
    }

    public void stopAnim() {
        mRunning = false;
        removeCallbacks(mTick);
        setText("");
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Each attach resets the count and starts again, so the countdown restarts whenever the
        // view is re-added.
        mRunning = true;
        mLeft = SECONDS;
        // The first tick runs at once, so the first number shows without a one-second delay.
        mTick.run();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing the pending tick stops it from posting to a view that is no longer attached.
        stopAnim();
        super.onDetachedFromWindow();
    }
}
