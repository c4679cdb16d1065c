package com.garvavo.modernage.dialogs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvavo.modernage.R;
import com.garvavo.modernage.activities.BaseActivity;
import com.garvavo.modernage.activities.MainActivity;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.enums.DialogImageType;
import com.garvavo.modernage.utils.BundleUtil;
import com.garvavo.modernage.utils.KievanLog;
import com.garvavo.modernage.utils.OnOneClickListener;

/**
 * Defeat: the population is gone ("bool" true) or the rating fell to zero. It cannot be closed;
 * its only button starts a new game. While it is shown every other dialog closes (BaseDialog).
 */
public class GameOverDialog extends BaseDialog {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        View view = super.onCreateView(inflater, DialogImageType.LARGE_40, R.layout.dialog_confirmation, false);
        GameEngineController.enableClicks();
        if (getDialog() == null) {
            return view;
        }
        boolean population = args == null || BundleUtil.isBool(args);
        ((TextView) view.findViewById(R.id.confirmationMessage)).setText(R.string.game_over_dialog_title);
        TextView reason = view.findViewById(R.id.tvConfirmation);
        reason.setVisibility(View.VISIBLE);
        reason.setText(population ? R.string.game_over_dialog_population : R.string.game_over_dialog_rating);
        noButton.setVisibility(View.GONE);
        yesButton.setText(R.string.game_over_dialog_btn_restart);
        yesButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                KievanLog.user("GameOverDialog -> user chosen Restart");
                restart();
            }
        });
        return view;
    }

    /**
     * Starts a new game as the end-game restart does: in place on the main screen, otherwise by
     * returning to it with the "Restart" extra.
     */
    private void restart() {
        if (GameEngineController.isRestartInProcess()) {
            return;
        }
        GameEngineController.disableClicks();
        GameEngineController.getShared().edit().putBoolean("RestartLoadingStatus", true).apply();
        dismiss();
        Context context = GameEngineController.getContext();
        if (context instanceof MainActivity) {
            ((BaseActivity) context).restartGame(true);
        } else {
            Intent intent = new Intent(context.getApplicationContext(), MainActivity.class);
            intent.putExtra("Restart", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        }
    }
}
