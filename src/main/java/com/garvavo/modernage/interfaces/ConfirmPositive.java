package com.garvavo.modernage.interfaces;

/**
 * Action run when the player confirms a dialog.
 */
public interface ConfirmPositive {
    void onPositive();
}
