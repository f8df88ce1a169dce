package com.velrivik.base.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.widget.DatePicker;

import com.velrivik.base.R;

/**
 * Birthday picker: show(current "y/m/d") starts on that date; confirm gives year, month (1-12)
 * and day as text.
 */
public class BirthdaySelectDialog extends Dialog {
    private final DatePicker mPicker;
    private OnClickListener mListener;

    public interface OnClickListener {
        void onConfirm(String year, String month, String day);
    }

    public BirthdaySelectDialog(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.base_dialog_birthday);
        mPicker = findViewById(R.id.base_dp_birthday);
        findViewById(R.id.base_tv_birthday_confirm).setOnClickListener(v -> {
            dismiss();
            if (mListener != null) {
                mListener.onConfirm(String.valueOf(mPicker.getYear()),
                        String.valueOf(mPicker.getMonth() + 1), String.valueOf(mPicker.getDayOfMonth()));
            }
        });
    }

    public void setOnClickListener(OnClickListener listener) {
        mListener = listener;
    }

    /** Shows the picker on current ("2000/1/2" or "2000-01-02"); other text keeps its date. */
    public void show(String current) {
        String[] parts = current == null ? new String[0] : current.split("[/-]");
        if (parts.length == 3) {
            try {
                mPicker.updateDate(Integer.parseInt(parts[0].trim()),
                        Integer.parseInt(parts[1].trim()) - 1, Integer.parseInt(parts[2].trim()));
            } catch (NumberFormatException ignored) {
                // not a date (e.g. the "not set" text): keep the picker's date
            }
        }
        show();
    }
}
