/*
 * A plain holder with no logic: each setter stores its value as given, and each getter returns it
 * unchanged. The fields come in two parallel groups, text, colour and click listener for the first
 * choice and for the second, plus one listener for cancel.
 */
package com.velrivik.base.view;

import android.view.View;

/**
 * What DialogUtil's bottom dialog shows: two choices and a cancel button.
 */
public class DialogCommonBottomEntity {
    /**
     * Null until set; the holder does not check or default any value.
     */
    private String contentText1;
    private String contentText2;
    /**
     * Ints default to 0 when not set; the holder gives 0 no meaning of its own.
     */
    private int contentColor1;
    private int contentColor2;
    /**
     * Each listener stays null unless set; whoever reads it must handle null.
     */
    private View.OnClickListener contentClick1;
    private View.OnClickListener contentClick2;
    /**
     * The only value for the cancel button; it has no text or colour of its own here.
     */
    private View.OnClickListener cancelClick;

    public String getContentText1() {
        return contentText1;
    }

    public void setContentText1(String contentText1) {
        this.contentText1 = contentText1;
    }

    public String getContentText2() {
        return contentText2;
    }

    public void setContentText2(String contentText2) {
        this.contentText2 = contentText2;
    }

    public int getContentColor1() {
        return contentColor1;
    }

    public void setContentColor1(int contentColor1) {
        this.contentColor1 = contentColor1;
    }

    public int getContentColor2() {
        return contentColor2;
    }

    public void setContentColor2(int contentColor2) {
        this.contentColor2 = contentColor2;
    }

    public View.OnClickListener getContentClick1() {
        return contentClick1;
    }

    public void setContentClick1(View.OnClickListener contentClick1) {
        this.contentClick1 = contentClick1;
    }

    public View.OnClickListener getContentClick2() {
        return contentClick2;
    }

    public void setContentClick2(View.OnClickListener contentClick2) {
        this.contentClick2 = contentClick2;
    }

    public View.OnClickListener getCancelClick() {
        return cancelClick;
    }

    public void setCancelClick(View.OnClickListener cancelClick) {
        this.cancelClick = cancelClick;
    }
}
