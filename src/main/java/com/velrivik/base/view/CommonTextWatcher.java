/*
 * Implements every TextWatcher callback as a no-op, so a subclass or anonymous class overrides
 * only the callback it needs.
 */
package com.velrivik.base.view;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * A TextWatcher with empty methods: override only those needed.
 */
public class CommonTextWatcher implements TextWatcher {
    /**
     * The three methods do nothing, so an override need not call super.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
