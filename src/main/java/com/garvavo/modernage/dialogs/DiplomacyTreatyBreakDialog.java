/*
 * Builds the confirmation text and Yes label for breaking a pact, then calls
 * ConfirmationDiplomacyDialog to build the view. The action to run on confirmation is registered
 * with StorageListener, and the id it returns is placed under "idConfirm". The break clears the
 * pact fields in DiplomacyAssets and saves them, applies the relation penalties, recomputes
 * mission availability, and notifies the military, relations and country info views.
 */
package com.garvavo.modernage.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvavo.modernage.R;
import com.garvavo.modernage.controllers.CountriesController;
import com.garvavo.modernage.controllers.DiplomacyController;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.enums.MissionType;
import com.garvavo.modernage.controllers.MissionsController;
import com.garvavo.modernage.models.Country;
import com.garvavo.modernage.models.DiplomacyAssets;
import com.garvavo.modernage.repository.DiplomacyRepository;
import com.garvavo.modernage.updated.MilitaryActionsUpdated;
import com.garvavo.modernage.updated.RelationsUpdated;
import com.garvavo.modernage.utils.BundleUtil;
import com.garvavo.modernage.utils.KievanLog;
import com.garvavo.modernage.utils.RandomHelper;
import com.garvavo.modernage.utils.ResByName;
import com.garvavo.modernage.utils.StorageListener;
import com.garvavo.modernage.utils.UpdatesListener;

/**
 * Asks whether to break the non-aggression pact with the country in "CountryId" (a pact must be
 * broken before that country can be attacked). Breaking it costs 5 to 10 relation with that
 * country and 1 to 5 with every other.
 */
public class DiplomacyTreatyBreakDialog extends ConfirmationDiplomacyDialog {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without arguments there is no country, so the dialog closes and returns no view.
        Bundle args = getArguments();
        if (args == null) {
            dismiss();
            return null;
        }
        int countryId = BundleUtil.getCountyId(args);
        // These keys are written into the same Bundle that getArguments returned, before
        // super.onCreateView is called.
        args.putString("message", GameEngineController.getString(R.string.treaty_break_dialog_message,
                ResByName.stringById(countryId), DiplomacyController.getInstance().getPeaceTreatyEndDate(countryId)));
        args.putInt("yes", R.string.diplomacy_treaty_attack_dialog_btn_title_remove_treaty);
        // breakTreaty is static, so the stored lambda holds only the country id and no reference
        // to this dialog.
        args.putInt("idConfirm", StorageListener.put(() -> breakTreaty(countryId)));
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private static void breakTreaty(int countryId) {
        KievanLog.user("DiplomacyTreatyBreakDialog -> pact broken with " + countryId);
        DiplomacyAssets assets = DiplomacyController.getInstance().getDiplomacyAsset(countryId);
        // Zeroing both the term and the request days leaves no pact in force and no offer pending,
        // which is the state DiplomacyTreatyDialog.offer checks before it allows a new offer.
        assets.setPeaceTreatyTerm(0);
        assets.setPeaceTreatyRequestDays(0);
        new DiplomacyRepository().update(assets);
        Country country = CountriesController.getInstance().getCountryById(countryId);
        // If the country is not found, its own penalty is skipped, but the penalty to all
        // countries below still applies.
        if (country != null) {
            // The penalty is a random decimal; for example, 7.3 lowers a relation of 40 to 32.7.
            country.setRelationship(country.getRelationship() - RandomHelper.randomBetween(5.0, 10.0));
            GameEngineController.addUpdateToDB(country);
        }
        CountriesController.getInstance().decRelationAllCountries(RandomHelper.randomBetween(1.0, 5.0), countryId);
        // Non-aggression missions have their availability recomputed once the pact is cleared.
        MissionsController.getController().updateMissionsAvailability(MissionType.STANDARD_NONAGRESSION.toString());
        UpdatesListener.update(MilitaryActionsUpdated.class);
        UpdatesListener.update(RelationsUpdated.class, countryId);
        UpdatesListener.updateFrag(CountryInfoAllDialog.class, countryId);
    }
}
