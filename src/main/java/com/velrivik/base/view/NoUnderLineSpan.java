package com.velrivik.base.view;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

/**
 * A clickable span drawn without underline or link colour (the text keeps its own colour).
 */
public abstract class NoUnderLineSpan extends ClickableSpan {
    private final boolean mBold;

    /**
     * @param text the text the span sits in (not kept)
     * @param bold draw the span in bold
     */
    public NoUnderLineSpan(String text, boolean bold) {
        mBold = bold;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setUnderlineText(false);
        ds.setFakeBoldText(mBold);
    }
}
