/*
 * A PopupWindow built through a fluent Builder that inflates a layout and copies size, focus,
 * touch and animation settings onto a new instance. The show overrides start the in-animation on
 * the content view after the window appears. dismiss runs the out-animation first and closes the
 * window only after the configured duration. A mClosing flag keeps repeated dismiss calls during
 * that delay from starting the animation or queueing the close a second time.
 */
package com.velrivik.base.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.PopupWindow;

/**
 * A popup built from a layout; its content plays inAnimation when shown and outAnimation
 * (animationDuration long) before it closes.
 */
public class CommonPopupWindow extends PopupWindow {
    /**
     * Both animations are optional; a null one disables that side's animation.
     */
    private Animation mInAnimation;
    private Animation mOutAnimation;
    /**
     * How long dismiss waits before really closing. It should cover the out-animation's length: a
     * shorter value cuts the animation off, and a longer one keeps the popup up after it ends.
     */
    private long mDuration;
    /**
     * True only between the start of the out-animation and the delayed real dismiss.
     */
    private boolean mClosing;

    private CommonPopupWindow(Context context) {
        super(context);
    }

    public View getChildView(int id) {
        return getContentView().findViewById(id);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        super.showAsDropDown(anchor, xoff, yoff, gravity);
        // Started after super.showAsDropDown, once the content view is attached to the popup.
        if (mInAnimation != null) getContentView().startAnimation(mInAnimation);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        if (mInAnimation != null) getContentView().startAnimation(mInAnimation);
    }

    @Override
    public void dismiss() {
        // With no out-animation, or when nothing is showing, the window closes at once with no
        // delay.
        if (mOutAnimation == null || !isShowing()) {
            super.dismiss();
            return;
        }
        // Outside touches and back presses also call dismiss, so a second call during the delay
        // must not restart the animation or post another close.
        if (mClosing) return;
        mClosing = true;
        getContentView().startAnimation(mOutAnimation);
        // Posted on the content view, so the close runs on the UI thread after mDuration
        // milliseconds.
        getContentView().postDelayed(() -> {
            mClosing = false;
            // Calls PopupWindow's own dismiss directly, since calling this override again would
            // start the animation once more.
            CommonPopupWindow.super.dismiss();
        }, mDuration);
    }

    public static class Builder {
        private final Context mContext;
        private int mLayoutId;
        private boolean mFocusable;
        /**
         * Touchable starts as true; focusable and outside-touch dismissal start as false, and
         * width, height and duration start as 0 unless set.
         */
        private boolean mTouchable = true;
        private boolean mCancelTouchable;
        private int mWidth;
        private int mHeight;
        private Animation mIn;
        private Animation mOut;
        private long mDuration;

        public Builder(Context context) {
            mContext = context;
        }

        /**
         * Must be set before build(), which inflates this id.
         */
        public Builder view(int layoutId) {
            mLayoutId = layoutId;
            return this;
        }

        public Builder isFocusable(boolean focusable) {
            mFocusable = focusable;
            return this;
        }

        public Builder isTouchable(boolean touchable) {
            mTouchable = touchable;
            return this;
        }

        /** A touch outside closes the popup. */
        public Builder cancelTouchable(boolean cancelTouchable) {
            mCancelTouchable = cancelTouchable;
            return this;
        }

        public Builder width(int width) {
            mWidth = width;
            return this;
        }

        public Builder height(int height) {
            mHeight = height;
            return this;
        }

        public Builder inAnimation(Animation animation) {
            mIn = animation;
            return this;
        }

        public Builder outAnimation(Animation animation) {
            mOut = animation;
            return this;
        }

        public Builder animationDuration(long duration) {
            mDuration = duration;
            return this;
        }

        public CommonPopupWindow build() {
            CommonPopupWindow popup = new CommonPopupWindow(mContext);
            // Inflated with a null parent, so the layout root's own layout params are not used;
            // the popup's size comes from width and height instead.
            popup.setContentView(LayoutInflater.from(mContext).inflate(mLayoutId, null));
            popup.setWidth(mWidth);
            popup.setHeight(mHeight);
            popup.setFocusable(mFocusable);
            popup.setTouchable(mTouchable);
            popup.setOutsideTouchable(mCancelTouchable);
            // Gives the popup a background drawable so that outside touches can dismiss it on
            // platform levels where PopupWindow needs one.
            popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            popup.mInAnimation = mIn;
            popup.mOutAnimation = mOut;
            popup.mDuration = mDuration;
            return popup;
        }
    }
}
