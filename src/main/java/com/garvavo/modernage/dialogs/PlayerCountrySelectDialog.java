/*
 * Stops the calendar on open, fills a list with one tappable row per entry of
 * CountryConstants.names and keeps exactly one row highlighted as the choice. A tap shows that
 * country's capital, population, area and sea access. The start button stores the choice in
 * GameEngineController.playerCountryId and in the shared preferences under "LastPlayedCountryId",
 * then calls startNewGame. Declining through the no button or a cancel restores the saved speed
 * and resumes. A false or missing "FirstLoadGameSelectCountry" preference marks the first choice:
 * the no button is hidden and cancel is not switched on here.
 */
package com.garvavo.modernage.dialogs;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.garvavo.modernage.CountryConstants;
import com.garvavo.modernage.R;
import com.garvavo.modernage.activities.BaseActivity;
import com.garvavo.modernage.activities.MainActivity;
import com.garvavo.modernage.controllers.CalendarController;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.enums.DialogImageType;
import com.garvavo.modernage.utils.KievanLog;
import com.garvavo.modernage.utils.NumberHelp;
import com.garvavo.modernage.utils.OnOneClickListener;
import com.garvavo.modernage.utils.ResByName;
import com.garvavo.modernage.widgets.OpenSansTextView;

/**
 * Where a game picks the country the player rules: on the first start of the game (it cannot be
 * refused then) and from the menu, which starts a new game with the chosen country. The choice
 * becomes GameEngineController.playerCountryId, from which the restart rebuilds the player's
 * country; the game then restarts from MainActivity. "LastSpeed" is the game speed to go back to
 * when the player keeps his country.
 */
public class PlayerCountrySelectDialog extends BaseDialog {

    /**
     * -1 means nothing is chosen yet; the start button ignores taps until a row sets it.
     */
    private int selected = -1;
    /**
     * The highlighted row, so the next tap can clear its background and only one row is ever
     * marked.
     */
    private View selectedRow;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, DialogImageType.LARGE_77, R.layout.dialog_player_country_select, false);
        // With no yes button the game could never start from here, so the dialog closes.
        if (view == null || yesButton == null) {
            dismiss();
            return null;
        }
        boolean firstChoice = !GameEngineController.getShared().getBoolean("FirstLoadGameSelectCountry", false);
        // Falls back to the pause button's id when there are no arguments or no "LastSpeed" key,
        // so declining then leaves the game paused.
        int lastSpeed = getArguments() == null ? R.id.pauseButton : getArguments().getInt("LastSpeed", R.id.pauseButton);
        // Only the decline and cancel paths resume the game; the start path leaves it stopped for
        // the restart.
        CalendarController.getInstance().stopGame();

        ((OpenSansTextView) view.findViewById(R.id.title)).setText(R.string.country_select_title);
        OpenSansTextView info = view.findViewById(R.id.infoMessage);
        info.setText(firstChoice ? R.string.country_select_first : R.string.country_select_new_game);

        LinearLayout list = view.findViewById(R.id.countriesList);
        // Converts dp to pixels: at density 2.0 the padding is 12 px and the emblem 64 px square.
        int padding = (int) (6 * getResources().getDisplayMetrics().density);
        int emblemSize = (int) (32 * getResources().getDisplayMetrics().density);
        // The same index reads capitals, populations, areas and sea below, so those arrays must be
        // at least as long as names.
        for (int id = 0; id < CountryConstants.names.length; id++) {
            final int countryId = id;
            OpenSansTextView row = new OpenSansTextView(getContext());
            row.setText(ResByName.stringById(countryId));
            BitmapDrawable emblem = new BitmapDrawable(getResources(), ResByName.countryEmblemById(countryId));
            // setCompoundDrawablesRelative draws the drawable with the bounds it already has, so
            // without this the emblem would have zero size.
            emblem.setBounds(0, 0, emblemSize, emblemSize);
            row.setCompoundDrawablesRelative(emblem, null, null, null);
            row.setCompoundDrawablePadding(padding);
            row.setPadding(padding, padding, padding, padding);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    if (selectedRow != null) {
                        selectedRow.setBackgroundColor(Color.TRANSPARENT);
                    }
                    selectedRow = v;
                    // A translucent black background marks the chosen row.
                    v.setBackgroundColor(0x33000000);
                    selected = countryId;
                    info.setText(GameEngineController.getString(R.string.country_select_info,
                            ResByName.stringById(countryId),
                            GameEngineController.getString(CountryConstants.capitals[countryId]),
                            NumberHelp.get(CountryConstants.populations[countryId]),
                            NumberHelp.get(CountryConstants.areas[countryId]),
                            GameEngineController.getString(CountryConstants.sea[countryId] == 1
                                    ? R.string.country_select_sea : R.string.country_select_no_sea)));
                }
            });
            list.addView(row);
        }

        if (firstChoice) {
            // On the first choice the player cannot decline, so only a country pick leaves this
            // dialog.
            noButton.setVisibility(View.GONE);
        } else {
            setCancelable(true);
            noButton.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    dismiss();
                    // The saved speed is set first, then the game is resumed.
                    CalendarController.getInstance().setLastSpeed(lastSpeed);
                    CalendarController.getInstance().resumeGame(true);
                }
            });
        }
        yesButton.setText(R.string.country_select_start);
        yesButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                // Taps with no country chosen, or while a restart is already running, are ignored,
                // so one game is started at most once.
                if (selected < 0 || GameEngineController.isRestartInProcess()) {
                    return;
                }
                KievanLog.user("PlayerCountrySelectDialog -> new game with country " + selected);
                // Set before the dismiss and restart so the restart reads the new id.
                GameEngineController.playerCountryId = selected;
                GameEngineController.getShared().edit().putInt("LastPlayedCountryId", selected).apply();
                dismiss();
                startNewGame();
            }
        });
        return view;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // The same fallback as in onCreateView, recomputed from the arguments because the local
        // lastSpeed is out of scope here.
        CalendarController.getInstance().setLastSpeed(getArguments() == null ? R.id.pauseButton : getArguments().getInt("LastSpeed", R.id.pauseButton));
        CalendarController.getInstance().resumeGame(true);
    }

    /**
     * Restarts the game with the chosen country: in place when MainActivity is in front,
     * otherwise by going back to MainActivity, which restarts on its "Restart" extra.
     */
    private static void startNewGame() {
        // The new game is set to open paused, with the gems-and-gold side button checked and the
        // main toolbar shown, before either restart path runs.
        CalendarController.getInstance().setLastSpeed(R.id.pauseButton);
        CalendarController.getInstance().setSideCheckedButton(R.id.btGemsGold);
        GameEngineController.setMainToolBarIsVisible(true);
        // When MainActivity is in front it restarts in place; otherwise the back stack is cleared
        // and MainActivity is started with FLAG_ACTIVITY_CLEAR_TOP and the "Restart" extra.
        if (GameEngineController.getContext() instanceof MainActivity) {
            ((BaseActivity) GameEngineController.getContext()).restartGame(false);
        } else {
            GameEngineController.clearBackStack();
            Intent intent = new Intent(GameEngineController.getContext().getApplicationContext(), MainActivity.class);
            intent.putExtra("Restart", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            GameEngineController.getContext().startActivity(intent);
            // Written after startActivity; the "RestartLoadingStatus" flag is only set on this
            // path, not on the in-place restart.
            GameEngineController.getShared().edit().putBoolean("RestartLoadingStatus", true).apply();
        }
    }
}
