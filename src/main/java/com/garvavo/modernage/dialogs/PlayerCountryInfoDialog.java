/*
 * Shows the player's country facts and keeps them current: onCreateView wires the buttons and
 * calls showInfo once, and onDayChanged runs showInfo again on the UI thread whenever it is called
 * while the view exists. Both exits by the player, the close button through close and a cancel
 * through onCancel, go through leave, which removes the dialog's screen-stack entry, clears
 * isCloseDialog and resumes the calendar only when the dialog was opened with no arguments. The
 * statistics and ideology buttons dismiss without calling leave, so the stack entry stays and the
 * game is not resumed.
 */
package com.garvavo.modernage.dialogs;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.garvavo.modernage.CountryConstants;
import com.garvavo.modernage.R;
import com.garvavo.modernage.activities.IdeologyActivity;
import com.garvavo.modernage.activities.StatisticsActivity;
import com.garvavo.modernage.controllers.CalendarController;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.IdeologyController;
import com.garvavo.modernage.controllers.ReligionController;
import com.garvavo.modernage.enums.DialogImageType;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.factories.StringsFactory;
import com.garvavo.modernage.interfaces.OnDayChanged;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.models.StackElement;
import com.garvavo.modernage.utils.BundleUtil;
import com.garvavo.modernage.utils.NumberHelp;
import com.garvavo.modernage.utils.OnOneClickListener;
import com.garvavo.modernage.utils.ResByName;
import com.garvavo.modernage.widgets.OpenSansButton;
import com.garvavo.modernage.widgets.OpenSansTextView;

import java.util.Date;

/**
 * The player's own country: name (which can be changed), capital, population, area, rating,
 * votes, religion, ideology and army strength, with ways to its statistics and ideology. It sits
 * on the screen stack, so it opens again when the player comes back from a screen started here.
 * Opened without arguments it stops the game, and closing it lets the game go on.
 */
public class PlayerCountryInfoDialog extends BaseDialog implements OnDayChanged {

    /**
     * Set when the dialog is opened from the country flag: a screen started from here then lets
     * the game go on.
     */
    public static boolean isCloseDialog;

    /**
     * Kept so that bindButton and showInfo can find child views, and so onDayChanged can tell
     * whether the view was ever built.
     */
    private View view;
    private boolean stoppedGame;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = super.onCreateView(inflater, DialogImageType.LARGE_62, R.layout.dialog_player_country_info, false);
        if (view == null) {
            dismiss();
            return null;
        }
        // Null arguments mean leave resumes the calendar; any Bundle, even an empty one, means it
        // does not.
        stoppedGame = getArguments() == null;
        setCancelable(true);
        // The close button routes to close so that leave runs; a plain dismiss would skip it.
        if (closeDialog != null) {
            closeDialog.setOnClickListener(v -> close());
        }
        // The name change is asked for through an event carrying the country id; this dialog does
        // not redraw itself at this point.
        view.findViewById(R.id.ivChangeName).setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                GameEngineController.onEvent(EventType.CHANGE_PLAYER_COUNTRY_NAME,
                        new BundleUtil().id(PlayerCountry.getInstance().getId()).get());
            }
        });
        bindButton(R.id.statisticsButton, R.string.player_country_info_statistics, StatisticsActivity.class);
        bindButton(R.id.ideologyButton, R.string.player_country_info_ideology, IdeologyActivity.class);
        showInfo();
        return view;
    }

    /**
     * Dismisses before starting the screen but does not call leave, so the dialog keeps its stack
     * entry and the game is not resumed here.
     */
    private void bindButton(int id, int title, Class<?> screen) {
        OpenSansButton button = view.findViewById(id);
        button.setText(title);
        button.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                dismiss();
                GameEngineController.getContext().startActivity(new Intent(GameEngineController.getContext(), screen));
            }
        });
    }

    /**
     * Reads the PlayerCountry instance on every call, so each run shows current numbers. The
     * capital is the player's own name when isCapitalName is true, otherwise the default from
     * CountryConstants.capitals indexed by the country id.
     */
    private void showInfo() {
        PlayerCountry country = PlayerCountry.getInstance();
        ((ImageView) view.findViewById(R.id.countryEmblem)).setImageBitmap(ResByName.countryEmblemById(country.getId()));
        ((OpenSansTextView) view.findViewById(R.id.countryName)).setText(country.getResByNameCountry());
        ((OpenSansTextView) view.findViewById(R.id.infoMessage)).setText(GameEngineController.getString(
                R.string.player_country_info_message,
                country.isCapitalName() ? country.getCapitalName()
                        : GameEngineController.getString(CountryConstants.capitals[country.getId()]),
                NumberHelp.get(country.getMainResources().getPopulation()),
                NumberHelp.get(country.getArea()),
                NumberHelp.get(country.getMainResources().getRating()),
                country.getVotes(),
                GameEngineController.getString(StringsFactory.getReligionTitle(ReligionController.getInstance().getReligion().getCurrentReligion())),
                GameEngineController.getString(StringsFactory.getIdeologyTitle(IdeologyController.getInstance().getIdeology().getCurrentIdeology())),
                NumberHelp.get(country.getMilitaryPotential())));
    }

    /**
     * Closed by the player: it leaves the screen stack and the game goes on if it was stopped.
     */
    private void close() {
        leave();
        dismiss();
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        // A cancel, such as the back key, goes through the same leave as the close button, after
        // the base class has handled it.
        super.onCancel(dialog);
        leave();
    }

    /**
     * Shared by both ways out, so the stack entry is removed and the resume decision made in one
     * place.
     */
    private void leave() {
        GameEngineController.removeActivity(new StackElement(PlayerCountryInfoDialog.class));
        isCloseDialog = false;
        if (stoppedGame) {
            CalendarController.getInstance().resumeGame();
        }
    }

    @Override
    public void onDayChanged(Date date) {
        // The view is null before onCreateView or after it failed, and then nothing is drawn;
        // runOnUiThread keeps the view updates on the UI thread whichever thread calls this
        // method.
        if (view != null) {
            GameEngineController.runOnUiThread(this::showInfo);
        }
    }
}
