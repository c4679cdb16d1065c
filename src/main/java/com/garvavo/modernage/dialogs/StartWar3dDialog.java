/*
 * Takes the next battle id from InvasionController, looks the invasion up, pauses the calendar and
 * fills the text from the invasion's two countries and army count. The single button closes the
 * dialog and raises OPEN_3D_MAP_DIALOG. On that path the calendar is not resumed here.
 */
package com.garvavo.modernage.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvavo.modernage.R;
import com.garvavo.modernage.controllers.CalendarController;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.InvasionController;
import com.garvavo.modernage.enums.DialogImageType;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.models.Invasion;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.utils.KievanLog;
import com.garvavo.modernage.utils.NumberHelp;
import com.garvavo.modernage.utils.OnOneClickListener;
import com.garvavo.modernage.utils.ResByName;
import com.garvavo.modernage.widgets.OpenSansTextView;

/**
 * Announces the next queued battle of the player, attacking or attacked, and leads to the 3D
 * battlefield. The game stands meanwhile; the battle cannot be refused. With no battle left in
 * the queue the dialog closes and the game goes on.
 */
public class StartWar3dDialog extends BaseDialog {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, DialogImageType.LARGE_40, R.drawable.bg_military, R.layout.dialog_start_war3d, false);
        InvasionController invasions = InvasionController.getInstance();
        Invasion invasion = invasions.getInvasionById(invasions.getNextSaveWar());
        // Any missing piece closes the dialog. The calendar resumes only when no invasion was
        // found; if the invasion exists but the view or button is missing, the game state is left
        // unchanged.
        if (view == null || yesButton == null || invasion == null) {
            dismiss();
            if (invasion == null) {
                CalendarController.getInstance().resumeGame();
            }
            return null;
        }
        // The game is paused only after every check has passed, so an early exit never leaves it
        // stopped by this dialog.
        CalendarController.getInstance().stopGame();

        // Picks the enemy side: when the player is the invader, the enemy is the target, otherwise
        // it is the invader. Player 5 invading 9 shows country 9 with the attack text; country 9
        // invading 5 shows 9 with the defence text.
        boolean playerAttacks = invasion.getInvaderCountryId() == PlayerCountry.getInstance().getId();
        String enemy = ResByName.stringByName(invasions.getTargetCountryName(playerAttacks ? invasion.getTargetCountryId() : invasion.getInvaderCountryId()));
        ((OpenSansTextView) view.findViewById(R.id.title)).setText(R.string.start_war3d_title);
        ((OpenSansTextView) view.findViewById(R.id.infoMessage)).setText(GameEngineController.getString(
                playerAttacks ? R.string.start_war3d_attack : R.string.start_war3d_defence, enemy));
        ((OpenSansTextView) view.findViewById(R.id.armyCount)).setText(GameEngineController.getString(
                R.string.start_war3d_army, NumberHelp.get(invasion.getCount())));

        // With the second button hidden, going to battle is the only action offered.
        noButton.setVisibility(View.GONE);
        yesButton.setText(R.string.start_war3d_to_battle);
        yesButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                KievanLog.user("StartWar3dDialog -> battle " + invasion.getInvasionId());
                dismiss();
                GameEngineController.onEvent(EventType.OPEN_3D_MAP_DIALOG, null);
            }
        });
        return view;
    }
}
