package com.garvavo.modernage.interfaces;

import com.garvavo.modernage.enums.TaxesType;

/**
 * Called when a tribute slider is released. Returns false when the change was refused.
 */
public interface TributeChangedListener {
    boolean tributeChanged(int percentage, TaxesType type);
}
