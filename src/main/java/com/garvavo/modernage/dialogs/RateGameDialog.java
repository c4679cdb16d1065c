/*
 * Shows a rating bar preset to five stars with later and rate buttons, and sets a listener only on
 * the rate button. On rate it rounds the stars, dismisses, and then either opens the store page in
 * a new task or shows a thank-you toast.
 */
package com.garvavo.modernage.dialogs;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.Toast;

import com.garvavo.modernage.R;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.UserSettingsController;
import com.garvavo.modernage.enums.DialogImageType;
import com.garvavo.modernage.utils.KievanLog;
import com.garvavo.modernage.utils.OnOneClickListener;
import com.garvavo.modernage.widgets.OpenSansTextView;

/**
 * Asks the player to rate the game. Four or five stars lead to the store page; fewer are only
 * thanked for. "Later" closes it.
 */
public class RateGameDialog extends BaseDialog {

    /**
     * The store page of this game's package, opened with ACTION_VIEW.
     */
    private static final String STORE_PAGE = "https://play.google.com/store/apps/details?id=com.garvavo.modernage";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, DialogImageType.LARGE_40, R.drawable.bg_diplomat,
                R.layout.dialog_rate_game, true);
        // The rate button is needed for this dialog to do anything, so without it the dialog
        // closes.
        if (view == null || yesButton == null) {
            dismiss();
            return null;
        }
        setCancelable(true);
        ((OpenSansTextView) view.findViewById(R.id.infoMessage)).setText(R.string.rate_game_message);
        RatingBar ratingBar = view.findViewById(R.id.ratingBar);
        // Preset to the top rating, so tapping rate at once goes to the store.
        ratingBar.setRating(5);
        setTextButton(R.string.rate_game_later, R.string.rate_game_rate);
        yesButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                // Math.round sends a half star up: 3.5 becomes 4 and opens the store, 3.4 becomes
                // 3 and gets the thanks.
                int stars = Math.round(ratingBar.getRating());
                KievanLog.user("RateGameDialog -> rated " + stars);
                dismiss();
                if (stars >= 4) {
                    // The music stops while the player is in the store, as from the settings.
                    if (UserSettingsController.isPlayMusic()) {
                        UserSettingsController.setPlayMusic(false);
                        UserSettingsController.setFlagPlayMusic(true);
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_PAGE));
                    // Starts the store in its own task, which also lets startActivity work when
                    // the context is not an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    GameEngineController.getContext().startActivity(intent);
                } else {
                    // The long toast is the only answer to a low rating; nothing is opened.
                    Toast.makeText(GameEngineController.getContext(), R.string.rate_game_thanks, Toast.LENGTH_LONG).show();
                }
            }
        });
        return view;
    }
}
