/*
 * Shows a victory notice built from its argument Bundle and pauses the game through
 * CalendarController once the view exists. The title string id and the figure drawable come from
 * the arguments, with a fallback figure; BundleUtil fills the message. One button dismisses the
 * dialog and resumes the calendar. The other dismisses it and asks the hosting BaseActivity to end
 * the game.
 */
package com.garvavo.modernage.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvavo.modernage.R;
import com.garvavo.modernage.activities.BaseActivity;
import com.garvavo.modernage.controllers.CalendarController;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.enums.DialogImageType;
import com.garvavo.modernage.utils.BundleUtil;
import com.garvavo.modernage.utils.KievanLog;
import com.garvavo.modernage.utils.OnOneClickListener;
import com.garvavo.modernage.widgets.OpenSansTextView;

/**
 * Announces a victory (military, religious or ideological): "title", message and "resId" (the
 * figure) come from the arguments. The game stands while it is open; the player either plays on
 * or ends the game and is offered the end-game options.
 */
public class VictoryDialog extends BaseDialog {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        // With no arguments or no "resId" key, bg_missionary is used, so the frame can still be
        // built before the null check below.
        int figure = args == null ? R.drawable.bg_missionary : args.getInt("resId", R.drawable.bg_missionary);
        View view = super.onCreateView(inflater, DialogImageType.LARGE_40, figure, R.layout.dialog_victory, false);
        // Returning here skips stopGame(), so a dialog that cannot show leaves the game running.
        if (view == null || args == null || yesButton == null) {
            dismiss();
            return null;
        }
        // Only the play-on button resumes the calendar; ending the game leaves it stopped.
        CalendarController.getInstance().stopGame();

        OpenSansTextView title = view.findViewById(R.id.title);
        if (args.containsKey("title")) {
            title.setText(args.getInt("title"));
        } else {
            title.setVisibility(View.GONE);
        }
        BundleUtil.setMessage(view.findViewById(R.id.infoMessage), args);

        setTextButton(R.string.victory_end_game, R.string.victory_play_on);
        yesButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                KievanLog.user("VictoryDialog -> play on");
                // The dialog is dismissed before resumeGame(), so it is gone before the calendar
                // runs again.
                dismiss();
                CalendarController.getInstance().resumeGame();
            }
        });
        noButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                KievanLog.user("VictoryDialog -> end the game");
                dismiss();
                // If the engine context is not a BaseActivity, the dialog just closes and the game
                // stays stopped.
                if (GameEngineController.getContext() instanceof BaseActivity) {
                    ((BaseActivity) GameEngineController.getContext()).gameEnded();
                }
            }
        });
        return view;
    }
}
