/*
 * Static helpers for views. One builds a SpannableString that colours each occurrence of each
 * keyword and can make it clickable, using the span at the same index as the keyword. One builds a
 * vertical translate animation measured in multiples of the view's own height. One sets a
 * TextView's compound drawables from resource ids.
 */
package com.velrivik.base.utils;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

/**
 * Text and animation helpers.
 */
public final class TextViewUtils {
    private TextViewUtils() {
    }

    /**
     * text with every occurrence of keywords[i] in color and, when clickable, with spans[i].
     */
    public static SpannableString matcherSearchTitle(int color, String text, boolean clickable,
                                                     String[] keywords, ClickableSpan[] spans) {
        SpannableString s = new SpannableString(text);
        // keywords and spans are parallel arrays: the span at index i is used only for the keyword
        // at index i.
        for (int i = 0; i < keywords.length; i++) {
            String keyword = keywords[i];
            // Skipping empty keywords is required; with length 0 the next search would start at
            // the same index and the loop would never end.
            if (keyword == null || keyword.isEmpty()) continue;
            // Each search resumes after the end of the previous match, so matches never overlap:
            // keyword "aa" in "aaaa" is marked at 0 and 2, and in "aaa" only at 0.
            for (int at = text.indexOf(keyword); at >= 0; at = text.indexOf(keyword, at + keyword.length())) {
                int end = at + keyword.length();
                // When spans is shorter than keywords, the keywords with no span are still
                // coloured but are not made clickable.
                if (clickable && i < spans.length) {
                    // A span object can sit only once in a text: later occurrences get a wrapper.
                    ClickableSpan span = spans[i];
                    // getSpanStart returns -1 while the span is not yet in s, so the first
                    // occurrence gets the span itself and each later occurrence gets a delegating
                    // copy.
                    s.setSpan(s.getSpanStart(span) < 0 ? span : new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            span.onClick(widget);
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            span.updateDrawState(ds);
                        }
                    }, at, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // The colour span is added for every occurrence whether or not it was made
                // clickable.
                s.setSpan(new ForegroundColorSpan(color), at, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return s;
    }

    /** Moves a view vertically by fractions of its own height. */
    public static Animation getTranslateAnimation(float fromY, float toY, long duration,
                                                  Interpolator interpolator) {
        // The x offsets are 0 and the y values are fractions of the view's height: fromY 1 and toY
        // 0 slide the view up from one full height below its place.
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(duration);
        animation.setInterpolator(interpolator);
        return animation;
    }

    /** Compound drawables from resource ids; 0 leaves that side empty. */
    public static void setTextViewDrawable(Context context, TextView textView, int left, int top,
                                           int right, int bottom) {
        // A resource id of 0 becomes a null drawable, which leaves that side empty; every other id
        // is loaded through ContextCompat.
        textView.setCompoundDrawablesWithIntrinsicBounds(
                left == 0 ? null : ContextCompat.getDrawable(context, left),
                top == 0 ? null : ContextCompat.getDrawable(context, top),
                right == 0 ? null : ContextCompat.getDrawable(context, right),
                bottom == 0 ? null : ContextCompat.getDrawable(context, bottom));
    }
}
