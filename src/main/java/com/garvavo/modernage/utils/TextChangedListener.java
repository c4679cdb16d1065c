/*
 * Supplies empty beforeTextChanged and onTextChanged, so a subclass only writes afterTextChanged
 * to react to an edit.
 */
package com.garvavo.modernage.utils;

import android.text.TextWatcher;

/**
 * A TextWatcher that needs only afterTextChanged.
 */
public abstract class TextChangedListener implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
