/*
 * Shows the country's emblem, its name and the envoy's travel time, with one button for each pact
 * term and a No button that only closes. Picking a term closes the dialog and calls offer. offer
 * checks the country's DiplomacyAssets again, stores the term and the travel time, saves them and
 * puts the envoy on the map. It then reports the sending together with the travel time.
 */
package com.garvavo.modernage.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvavo.modernage.CountryDistances;
import com.garvavo.modernage.R;
import com.garvavo.modernage.controllers.CalendarController;
import com.garvavo.modernage.controllers.DiplomacyController;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.enums.DialogImageType;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.enums.MilitaryActionType;
import com.garvavo.modernage.models.DiplomacyAssets;
import com.garvavo.modernage.repository.DiplomacyRepository;
import com.garvavo.modernage.updated.MilitaryActionsUpdated;
import com.garvavo.modernage.utils.BundleUtil;
import com.garvavo.modernage.utils.KievanLog;
import com.garvavo.modernage.utils.ResByName;
import com.garvavo.modernage.utils.UpdatesListener;

/**
 * Offers the country in "CountryId" a non-aggression pact for a chosen term (180, 270, 360 or 720
 * days). The envoy travels to it; on arrival DiplomacyController decides whether the term is
 * accepted. A pact needs a finished embassy.
 */
public class DiplomacyTreatyDialog extends BaseCloseableDialog {

    /**
     * Paired by index with BUTTONS: the i-th term labels the i-th button and is sent from it, so
     * both arrays must keep the same length and order.
     */
    private static final int[] TERMS = {180, 270, 360, 720};
    private static final int[] BUTTONS = {R.id.termFirst, R.id.termSecond, R.id.termThird, R.id.termFourth};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        View view = super.onCreateView(inflater, DialogImageType.INFO_45, R.drawable.bg_diplomat, R.layout.dialog_diplomacy_treaty, true);
        // The base view is built first; without arguments or a dialog window the dialog closes and
        // returns no view.
        if (args == null || getDialog() == null) {
            dismiss();
            return null;
        }
        setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);
        int countryId = BundleUtil.getCountyId(args);
        // Travel time in days for the envoy; it is shown in the message and later stored as the
        // request days.
        int days = CountryDistances.getDistancePlayer(countryId, 0.25);
        ((ImageView) view.findViewById(R.id.iconCountry)).setImageBitmap(ResByName.countryEmblemById(countryId));
        ((TextView) view.findViewById(R.id.countryName)).setText(ResByName.stringById(countryId));
        ((TextView) view.findViewById(R.id.infoMessage)).setText(GameEngineController.getString(R.string.treaty_dialog_message,
                ResByName.stringById(countryId), days));
        view.findViewById(R.id.noButton).setOnClickListener(v -> dismiss());
        for (int i = 0; i < TERMS.length; i++) {
            // Copied into a local variable on each pass, so every click listener captures its own
            // term; for example, the third button sends 360.
            int term = TERMS[i];
            TextView button = view.findViewById(BUTTONS[i]);
            button.setText(GameEngineController.getString(R.string.treaty_dialog_term, term));
            button.setOnClickListener(v -> {
                // The dialog is dismissed before offer runs; offer needs only its parameters, not
                // the view.
                dismiss();
                offer(countryId, term, days);
            });
        }
        return view;
    }

    private void offer(int countryId, int term, int days) {
        DiplomacyAssets assets = DiplomacyController.getInstance().getDiplomacyAsset(countryId);
        // An offer needs an embassy that exists and is finished, no offer already travelling and
        // no pact in force. Otherwise offer returns silently; for example, once an offer is sent,
        // its request days above zero block a second offer to the same country.
        if (assets.getHasEmbassy() == 0 || assets.getEmbassyBuildDays() > 0 || assets.getPeaceTreatyRequestDays() > 0
                || assets.getPeaceTreatyTerm() > 0) {
            return;
        }
        KievanLog.user("DiplomacyTreatyDialog -> pact offered to " + countryId + " for " + term + " days");
        assets.setPeaceTreatyTerm(term);
        // Request days and total days both start at the travel time; the guard above tests only
        // the request days.
        assets.setPeaceTreatyRequestDays(days);
        assets.setPeaceTreatyTotalDays(days);
        new DiplomacyRepository().update(assets);
        // The envoy appears on the map as a diplomacy action, and the military actions and country
        // info views are told to refresh.
        DiplomacyController.getInstance().addNewActionOnMap(assets, MilitaryActionType.DIPLOMACY_ASSET);
        UpdatesListener.update(MilitaryActionsUpdated.class);
        UpdatesListener.updateFrag(CountryInfoAllDialog.class);
        // The confirmation shows the travel time, formatted by CalendarController, on its own line
        // in brackets.
        GameEngineController.onEvent(EventType.BASE_INFO, new BundleUtil().res(R.drawable.bg_diplomat)
                .mes(GameEngineController.getString(R.string.diplomacy_treaty_dialog_sent_message) + "\n("
                        + CalendarController.getInstance().getFormatTime(days) + ")").get());
    }
}
