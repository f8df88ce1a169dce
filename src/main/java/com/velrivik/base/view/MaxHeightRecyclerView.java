/*
 * Caps a RecyclerView's measured height at a fixed number of dp, whatever height its parent
 * offers, so a long list scrolls inside that limit.
 */
package com.velrivik.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView no taller than MAX_HEIGHT_DP; longer lists scroll.
 */
public class MaxHeightRecyclerView extends RecyclerView {
    private static final int MAX_HEIGHT_DP = 360;

    public MaxHeightRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // Converts dp to pixels: at a density of 2.0, 360 dp gives 720 px.
        int max = (int) (MAX_HEIGHT_DP * getResources().getDisplayMetrics().density);
        // The parent's height spec is replaced outright by an AT_MOST limit, so a shorter list
        // still measures to its content and an EXACTLY size from the parent is ignored.
        super.onMeasure(widthSpec, View.MeasureSpec.makeMeasureSpec(max, View.MeasureSpec.AT_MOST));
    }
}
