/*
 * Confirmation shown while the game is paused for quitting; when destroyed, it restores the speed
 * passed in the "LastSpeed" argument and resumes the calendar.
 */
package com.garvavo.modernage.dialogs;

import android.os.Bundle;
import androidx.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvavo.modernage.R;
import com.garvavo.modernage.controllers.CalendarController;

public class ConfirmationQuitPauseGameDialog extends ConfirmationPauseGameDialog {

    private int lastSpeed;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // With no arguments, the dialog closes and builds no view.
        if (bundle == null) {
            dismiss();
            return null;
        }

        // The pause button id is the default and means there is no speed to restore.
        lastSpeed = bundle.getInt("LastSpeed", R.id.pauseButton);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {

        CalendarController calendarController = CalendarController.getInstance();
        // The saved speed is applied only if it differs from the pause id, but the game is resumed
        // in every case.
        if (lastSpeed != R.id.pauseButton) {
            calendarController.setLastSpeed(lastSpeed);
        }
        calendarController.resumeGame(true);
        super.onDestroy();
    }
}
