// Stand-in for the scanner library's viewfinder overlay (a plain view).
package com.king.zxing;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class ViewfinderView extends View {
    public ViewfinderView(Context context) { super(context); }
    public ViewfinderView(Context context, AttributeSet attrs) { super(context, attrs); }
}
