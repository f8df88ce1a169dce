package com.velrivik.base.view;

import android.view.Gravity;
import android.view.View;

/**
 * What DialogUtil's tip and input dialogs show. Sizes are in sp, colours are colour values
 * (the *ColorRes fields are resource ids); 0 keeps the layout's own. A null button text hides
 * that button.
 */
public class DialogCommonEntity {
    public String title;
    public int titleSize;
    public int titleColor;
    public String msg;
    public int msgColor;
    public int msgGravity = Gravity.CENTER;
    public int msgSize;
    public boolean cancelable = true;
    public boolean canceledOnTouchOutside = true;
    public String leftBtnText;
    public int leftTextColorRes;
    public View.OnClickListener leftClick;
    public String rightBtnText;
    public int rightTextColorRes;
    public View.OnClickListener rightClick;
    public String input;
    public String inputHint;
    public int inputColor;
    public int inputHintColor;
    public OnInputClickListener inputClick;

    /** Input dialog buttons; each gets the text typed. */
    public interface OnInputClickListener {
        void onLeft(Object o);

        void onRight(Object o);
    }
}
