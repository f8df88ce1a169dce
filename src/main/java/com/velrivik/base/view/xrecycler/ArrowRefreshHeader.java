/*
 * A pull-to-refresh header whose visible part is an inner container that grows with the drag and
 * shows an arrow, a spinner, status text and the last refresh time. While the user drags, onMove
 * changes the container height and switches between state 0 and state 1 depending on whether the
 * height passes mMeasuredHeight. On release, releaseAction enters state 2 and holds the full
 * height, or collapses to 0. refreshComplete shows state 3, reset collapses the header 500 ms
 * later, and state 0 returns after another 500 ms.
 */
package com.velrivik.base.view.xrecycler;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.internal.ArrowDrawable;
import com.scwang.smartrefresh.layout.internal.PaintDrawable;
import com.scwang.smartrefresh.layout.internal.ProgressDrawable;
import com.velrivik.base.R;
import com.velrivik.base.view.progressindicator.AVLoadingIndicatorView;
import com.velrivik.base.view.progressindicator.SimpleViewSwitcher;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class ArrowRefreshHeader extends LinearLayout implements BaseRefreshHeader {
    /**
     * Duration in milliseconds of both arrow rotations.
     */
    private static final int ROTATE_ANIM_DURATION = 320;

    /**
     * header view container
     */
    private LinearLayout mContainer;
    /**
     * arrow img view
     */
    private ImageView mArrowImageView;
    /**
     * status textview
     */
    private TextView mStatusTextView;
    /**
     * last time textview
     */
    private TextView mHeaderTimeView;

    /**
     * Host for the loading indicator that setProgressStyle swaps; in state 2, setState hides it
     * and shows mPullProgressBar instead.
     */
    private SimpleViewSwitcher mProgressBar;
    private ProgressBar mPullProgressBar;
    private Animation mRotateUpAnim;
    private Animation mRotateDownAnim;

    /**
     * Full header height, taken once in initView; onMove and releaseAction use it as the refresh
     * threshold, and it is the height held while refreshing.
     */
    public int mMeasuredHeight;
    private Context context;
    /**
     * Set at construction and on each refreshComplete; friendlyTime formats it.
     */
    private long lastRefreshTime;
    /*1 代表释放刷新； 2 代表正在刷新；3表示 refresh complete ,让箭头消失*/
    private int mState = 0;
    public ArrowRefreshHeader(Context context) {
        this(context, null);
    }

    public ArrowRefreshHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * init view
     *
     * @param context
     */
    private void initView(Context context) {
        this.context = context;
        lastRefreshTime = System.currentTimeMillis();
        // container
        mContainer = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.xrecyclerview_pull_to_refresh_header, null);
        LinearLayout.LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 0, 0, 0);
        this.setLayoutParams(lp);
        this.setPadding(0, 0, 0, 0);
        // The container starts at height 0 so the header is collapsed; setVisibleHeight changes
        // the container's height, not this view's.
        addView(mContainer, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        // Bottom gravity anchors the content to the bottom edge, so a growing height reveals it
        // from the bottom up.
        setGravity(Gravity.BOTTOM);
        mArrowImageView = (ImageView) findViewById(R.id.iv_refresh_header_arrow_for_xrecyclerview);
        mStatusTextView = (TextView) findViewById(R.id.tv_refresh_status_text_for_xrecyclerview);
        ArrowDrawable arrowDrawable = new ArrowDrawable();
        arrowDrawable.setColor(-10066330);
        mArrowImageView.setImageDrawable(arrowDrawable);
        mProgressBar = (SimpleViewSwitcher) findViewById(R.id.svs_refresh_header_loading_icon_for_xrecyclerview);
        AVLoadingIndicatorView progressView = new AVLoadingIndicatorView(getContext());
        progressView.setIndicatorColor(0xffB5B5B5);
        progressView.setIndicatorId(22);
        mProgressBar.setView(progressView);

        // pull refresh progress bar
        mPullProgressBar = (ProgressBar) findViewById(R.id.pb_pull_refresh_loading_icon_for_recyclerview);
        PaintDrawable progressDrawable = new ProgressDrawable();
        progressDrawable.setColor(-10066330);
        mPullProgressBar.setIndeterminateDrawable(progressDrawable);

        // Rotates from 0 to -180 degrees about the view centre (1 is Animation.RELATIVE_TO_SELF);
        // fillAfter keeps the end angle after the animation finishes.
        mRotateUpAnim = new RotateAnimation(0.0F, -180.0F, 1, 0.5F, 1, 0.5F);
        mRotateUpAnim.setDuration(ROTATE_ANIM_DURATION);
        mRotateUpAnim.setFillAfter(true);
        mRotateDownAnim = new RotateAnimation(-180.0F, 0.0F, 1, 0.5F, 1, 0.5F);
        mRotateDownAnim.setDuration(ROTATE_ANIM_DURATION);
        mRotateDownAnim.setFillAfter(true);
        mHeaderTimeView = (TextView) findViewById(R.id.tv_last_refresh_time_for_recyclerview);
        // The result is read once into mMeasuredHeight, and later layout changes do not update it.
        measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mMeasuredHeight = getMeasuredHeight();
    }

    /**
     * Style -1 selects the platform ProgressBar; any other value is passed as the indicator id.
     */
    public void setProgressStyle(int style) {
        if (style == -1) {
            mProgressBar.setView(new ProgressBar(getContext(), null, android.R.attr.progressBarStyle));
        } else {
            AVLoadingIndicatorView progressView = new AVLoadingIndicatorView(getContext());
            progressView.setIndicatorColor(0xffB5B5B5);
            progressView.setIndicatorId(style);
            mProgressBar.setView(progressView);
        }
    }

    public void setArrowImageView(int resid) {
        mArrowImageView.setImageResource(resid);
    }

    /**
     * Existing children are hidden, not removed, so setState still updates them behind the custom
     * view.
     */
    public void setCustomView(View view) {
        if (null != mContainer) {
            int childCount = mContainer.getChildCount();
            for (int i = 0; i < childCount; i++) {
                mContainer.getChildAt(i).setVisibility(GONE);
            }
            mContainer.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Repeated states return early so animations are not restarted; mState is assigned last
     * because the switch compares against the previous state.
     */
    public void setState(int state) {
        if (state == mState) {
            return;
        }
        mHeaderTimeView.setText(friendlyTime());
        if (state == 2) {// 显示进度
            mArrowImageView.clearAnimation();
            mArrowImageView.setVisibility(INVISIBLE);
            mProgressBar.setVisibility(GONE);
            mPullProgressBar.setVisibility(VISIBLE);
            // Entering state 2 also animates the height to the full header height.
            smoothScrollTo(mMeasuredHeight);//不回弹

        } else if (state == 3) {
            mArrowImageView.setVisibility(INVISIBLE);
            mProgressBar.setVisibility(INVISIBLE);
            mPullProgressBar.setVisibility(INVISIBLE);

        } else {// 显示箭头图片
            mArrowImageView.setVisibility(VISIBLE);
            mProgressBar.setVisibility(INVISIBLE);
            mPullProgressBar.setVisibility(INVISIBLE);
        }

        switch (state) {
            case 0:
                // Going back from 1 to 0 rotates the arrow down; coming from 2 clears the kept
                // rotation.
                if (mState == 1) {
                    mArrowImageView.startAnimation(mRotateDownAnim);
                }
                if (mState == 2) {
                    mArrowImageView.clearAnimation();
                }
                mStatusTextView.setText(R.string.refresh_header_hint_normal);
                break;

            case 1:
                if (mState != 1) {
                    mArrowImageView.clearAnimation();
                    mArrowImageView.startAnimation(mRotateUpAnim);

                    mStatusTextView.setText(R.string.refresh_header_hint_release);
                }
                break;

            case 2:
                mStatusTextView.setText(R.string.is_loading);
                break;

            case 3:
                mStatusTextView.setText(R.string.refresh_done);
                break;

            default:
        }

        mState = state;
    }

    public int getState() {
        return mState;
    }

    @Override
    public void refreshComplete() {
        mHeaderTimeView.setText(friendlyTime());
        lastRefreshTime = System.currentTimeMillis();
        setState(3);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                reset();
            }
        }, 500);
    }

    /**
     * Negative heights clamp to 0: height 30 with delta -50 gives -20, which becomes 0.
     */
    public void setVisibleHeight(int height) {
        if (height < 0) height = 0;
        LayoutParams lp = (LayoutParams) mContainer.getLayoutParams();
        lp.height = height;
        mContainer.setLayoutParams(lp);
    }

    public int getVisibleHeight() {
        LayoutParams lp = (LayoutParams) mContainer.getLayoutParams();
        return lp.height;
    }

    @Override
    public void onMove(float delta) {
        mHeaderTimeView.setText(friendlyTime());
        if (getVisibleHeight() > 0 || delta > 0) {
            setVisibleHeight(((int) delta + getVisibleHeight()));
            if (mState <= 1) { // 未处于刷新状态，更新箭头
                if (getVisibleHeight() > mMeasuredHeight) {
                    setState(1);
                } else {
                    setState(0);
                }
            }
        }
    }

    @Override
    public boolean releaseAction() {

        int height = getVisibleHeight();
        boolean isOnRefresh = false;
        if (getVisibleHeight() > mMeasuredHeight && mState < 2) {
            setState(2);
            isOnRefresh = true;
        }
        if (mState != 2) {
            smoothScrollTo(0);
        }

        if (mState == 2) {
            smoothScrollTo(mMeasuredHeight);
        }

        return isOnRefresh;
    }

    public void reset() {
        // Collapses over 300 ms; the delayed runnable then restores state 0 and clears the time
        // text.
        smoothScrollTo(0);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                setState(0);
                mHeaderTimeView.setText("");
            }
        }, 500);

    }

    /**
     * Animates the container height from its current value to destHeight over 300 ms through the
     * update listener.
     */
    private void smoothScrollTo(int destHeight) {
        ValueAnimator animator = ValueAnimator.ofInt(getVisibleHeight(), destHeight);
        animator.setDuration(300).start();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setVisibleHeight((int) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    private String friendlyTime() {
        // The date pattern comes from a string resource, and a new formatter is built on every
        // call.
        return new SimpleDateFormat(context.getString(R.string.refresh_header_last_time1), Locale.getDefault()).format(lastRefreshTime);
    }
}
