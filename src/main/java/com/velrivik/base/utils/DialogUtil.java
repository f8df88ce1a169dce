/*
 * Builds and shows the app's shared dialogs through one static slot, sDialog. Each show path first
 * dismisses whatever dialog is in the slot, then builds a new Dialog with a transparent,
 * full-width window at the requested gravity. Tip and input dialogs share bindTexts for title,
 * message and button texts from a DialogCommonEntity. The bottom dialog uses a
 * DialogCommonBottomEntity with two content rows and a cancel row. dismissDialog closes the
 * current dialog and empties the slot.
 */
package com.velrivik.base.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.velrivik.base.R;
import com.velrivik.base.view.DialogCommonBottomEntity;
import com.velrivik.base.view.DialogCommonEntity;

/**
 * The app's common dialogs, one at a time. A tip or bottom dialog button closes its dialog, then
 * runs its click; the input dialog's buttons hand the text to inputClick, which decides.
 */
public final class DialogUtil {
    /**
     * The one dialog this class tracks. Because it holds its Context, the showing activity stays
     * reachable until dismissDialog clears the slot.
     */
    private static Dialog sDialog;

    private DialogUtil() {
    }

    public static void showCommonTipDialog(Context context, DialogCommonEntity entity) {
        showTip(context, entity, Gravity.CENTER);
    }

    public static void showCommonTipBottomDialog(Context context, DialogCommonEntity entity) {
        showTip(context, entity, Gravity.BOTTOM);
    }

    public static void showCommonInputDialog(Context context, DialogCommonEntity entity) {
        // Inflated with a null parent, so the root's own layout params are dropped; build sets
        // width and height on the window instead.
        View root = LayoutInflater.from(context).inflate(R.layout.base_dialog_common_input, null);
        EditText input = root.findViewById(R.id.base_et_dialog_input);
        input.setText(entity.input);
        input.setHint(entity.inputHint);
        // A value of 0 keeps the layout's own colour; the same rule applies to every colour check
        // in this class.
        if (entity.inputColor != 0) input.setTextColor(entity.inputColor);
        if (entity.inputHintColor != 0) input.setHintTextColor(entity.inputHintColor);
        // bindTexts fills both buttons as well as the title and message, and returns the left
        // button.
        TextView left = bindTexts(root, entity);
        TextView right = root.findViewById(R.id.base_tv_dialog_right);
        // Unlike the tip dialog buttons, these do not close the dialog when inputClick is set. The
        // callback gets the typed text and must call dismissDialog itself. Without inputClick,
        // either button only closes the dialog.
        left.setOnClickListener(v -> {
            if (entity.inputClick != null) entity.inputClick.onLeft(input.getText().toString());
            else dismissDialog();
        });
        right.setOnClickListener(v -> {
            if (entity.inputClick != null) entity.inputClick.onRight(input.getText().toString());
            else dismissDialog();
        });
        // Closing by back key or outside touch follows the entity's two flags.
        show(context, root, Gravity.CENTER, entity.cancelable, entity.canceledOnTouchOutside);
    }

    public static void showCommonBottomDialog(Context context, DialogCommonBottomEntity entity) {
        View root = LayoutInflater.from(context).inflate(R.layout.base_dialog_common_bottom, null);
        TextView content1 = root.findViewById(R.id.base_tv_bottom_content1);
        TextView content2 = root.findViewById(R.id.base_tv_bottom_content2);
        content1.setText(entity.getContentText1());
        content2.setText(entity.getContentText2());
        if (entity.getContentColor1() != 0) content1.setTextColor(entity.getContentColor1());
        if (entity.getContentColor2() != 0) content2.setTextColor(entity.getContentColor2());
        closeThenRun(content1, entity.getContentClick1());
        closeThenRun(content2, entity.getContentClick2());
        closeThenRun(root.findViewById(R.id.base_tv_bottom_cancel), entity.getCancelClick());
        // The bottom menu can always be closed by the back key and by an outside touch.
        show(context, root, Gravity.BOTTOM, true, true);
    }

    /** A bottom dialog holding view; the caller shows it. */
    public static Dialog showBottomDialog(Context context, View view, boolean cancelable) {
        // Empties the slot first, and the returned dialog becomes sDialog, so dismissDialog closes
        // it once the caller shows it. cancelable controls both the back key and outside touch.
        dismissDialog();
        sDialog = build(context, view, Gravity.BOTTOM, cancelable, cancelable);
        return sDialog;
    }

    public static void dismissDialog() {
        if (sDialog != null && sDialog.isShowing()) sDialog.dismiss();
        // Cleared even when the dialog was not showing, so a built but unshown dialog is released
        // too.
        sDialog = null;
    }

    private static void showTip(Context context, DialogCommonEntity entity, int gravity) {
        View root = LayoutInflater.from(context).inflate(R.layout.base_dialog_common_tip, null);
        // The left button from bindTexts and the right button both close the dialog before their
        // own click runs.
        closeThenRun(bindTexts(root, entity), entity.leftClick);
        closeThenRun(root.findViewById(R.id.base_tv_dialog_right), entity.rightClick);
        show(context, root, gravity, entity.cancelable, entity.canceledOnTouchOutside);
    }

    /** Fills title, message and button texts; returns the left button. */
    private static TextView bindTexts(View root, DialogCommonEntity entity) {
        Context context = root.getContext();
        TextView title = root.findViewById(R.id.base_tv_dialog_title);
        title.setText(entity.title);
        // A null title hides the title view.
        title.setVisibility(entity.title == null ? View.GONE : View.VISIBLE);
        if (entity.titleSize != 0) title.setTextSize(entity.titleSize);
        if (entity.titleColor != 0) title.setTextColor(entity.titleColor);
        TextView msg = root.findViewById(R.id.base_tv_dialog_msg);
        // The null check lets a layout without a message view use the same binder.
        if (msg != null) {
            msg.setText(entity.msg);
            msg.setGravity(entity.msgGravity);
            if (entity.msgSize != 0) msg.setTextSize(entity.msgSize);
            if (entity.msgColor != 0) msg.setTextColor(entity.msgColor);
        }
        TextView left = root.findViewById(R.id.base_tv_dialog_left);
        TextView right = root.findViewById(R.id.base_tv_dialog_right);
        left.setText(entity.leftBtnText);
        // A null button text hides that button, so a one-button dialog leaves one of the texts
        // null.
        left.setVisibility(entity.leftBtnText == null ? View.GONE : View.VISIBLE);
        // These are colour resource ids resolved through ContextCompat. The title and message
        // colours, by contrast, are used directly as colour values.
        if (entity.leftTextColorRes != 0) {
            left.setTextColor(ContextCompat.getColor(context, entity.leftTextColorRes));
        }
        right.setText(entity.rightBtnText);
        right.setVisibility(entity.rightBtnText == null ? View.GONE : View.VISIBLE);
        if (entity.rightTextColorRes != 0) {
            right.setTextColor(ContextCompat.getColor(context, entity.rightTextColorRes));
        }
        return left;
    }

    private static void closeThenRun(View button, View.OnClickListener click) {
        button.setOnClickListener(v -> {
            // Dismisses before running the click. If the click opens another dialog, it fills the
            // slot after this dismissal, so the new dialog is not closed.
            dismissDialog();
            if (click != null) click.onClick(v);
        });
    }

    private static void show(Context context, View root, int gravity, boolean cancelable,
                             boolean canceledOnTouchOutside) {
        dismissDialog();
        sDialog = build(context, root, gravity, cancelable, canceledOnTouchOutside);
        sDialog.show();
    }

    private static Dialog build(Context context, View root, int gravity, boolean cancelable,
                                boolean canceledOnTouchOutside) {
        Dialog dialog = new Dialog(context);
        // Must come before setContentView, because requesting a window feature after content has
        // been set throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        Window window = dialog.getWindow();
        // The transparent window background means only the inflated layout draws a background,
        // instead of the default dialog frame.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(gravity);
        // Full screen width, with height following the content.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return dialog;
    }
}
