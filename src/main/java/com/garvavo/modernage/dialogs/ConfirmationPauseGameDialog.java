package com.garvavo.modernage.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvavo.modernage.controllers.CalendarController;

/**
 * Question asked with the game stopped. The game stays stopped after it closes: the actions under
 * "idConfirm"/"idNegative" (or a subclass) decide how it goes on.
 */
public class ConfirmationPauseGameDialog extends ConfirmationDialog {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CalendarController.getInstance().stopGame();
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
