package com.garvavo.modernage.interfaces;

import java.util.Date;

/**
 * Screens and dialogs that refresh themselves when the game date changes.
 */
public interface OnDayChanged {
    void onDayChanged(Date date);
}
