/*
 * Reuses the confirmation layout with a win message and two buttons. One button closes the dialog
 * and resumes the calendar; the other closes it and asks the hosting activity to restart.
 */
package com.garvavo.modernage.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvavo.modernage.R;
import com.garvavo.modernage.activities.BaseActivity;
import com.garvavo.modernage.controllers.CalendarController;
import com.garvavo.modernage.enums.DialogImageType;
import com.garvavo.modernage.utils.KievanLog;

/**
 * Shown when the game is won (the game is stopped): start again (after the restart confirmation)
 * or keep ruling, which resumes the game.
 */
public class EndGameOptionsDialog extends BaseDialog {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, DialogImageType.LARGE_40, R.layout.dialog_confirmation, false);
        // Without a dialog window the view is returned, but no text or buttons are set.
        if (getDialog() == null) {
            return view;
        }
        ((TextView) view.findViewById(R.id.confirmationMessage)).setText(R.string.end_game_dialog_options_win_title);
        setTextButton(R.string.end_game_dialog_options_continue, R.string.game_over_dialog_btn_restart);
        noButton.setOnClickListener(v -> {
            KievanLog.user("EndGameOptionsDialog -> user chosen Continue");
            dismiss();
            CalendarController.getInstance().resumeGame();
        });
        yesButton.setOnClickListener(v -> {
            dismiss();
            // The restart is passed on only when the host is a BaseActivity; otherwise the dialog
            // just closes and the game stays stopped.
            if (getActivity() instanceof BaseActivity) {
                ((BaseActivity) getActivity()).onRestartClicked();
            }
        });
        return view;
    }
}
