/*
 * Prepares ConfirmationDialog's arguments (the message, a "build" label and an idConfirm action)
 * and builds the question in the embassy layout beside the diplomat. Both the yes action and the
 * instant-gems button call build with the same country id and days. build checks the country, any
 * existing embassy and relations, then records the embassy and its days, saves them through
 * DiplomacyRepository, charges the gold per day, and refreshes relations and that country's info
 * dialog. The instant path then pays gems for the days left.
 */
package com.garvavo.modernage.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvavo.modernage.CountryDistances;
import com.garvavo.modernage.R;
import com.garvavo.modernage.adapters.ResourceCostAdapter;
import com.garvavo.modernage.controllers.CountriesController;
import com.garvavo.modernage.controllers.DiplomacyController;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.GemsInstantController;
import com.garvavo.modernage.controllers.InteractiveController;
import com.garvavo.modernage.enums.DialogImageType;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.enums.IndustryType;
import com.garvavo.modernage.enums.MilitaryActionType;
import com.garvavo.modernage.enums.OtherResourceType;
import com.garvavo.modernage.models.Country;
import com.garvavo.modernage.models.DiplomacyAssets;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.repository.DiplomacyRepository;
import com.garvavo.modernage.updated.RelationsUpdated;
import com.garvavo.modernage.utils.BundleUtil;
import com.garvavo.modernage.utils.KievanLog;
import com.garvavo.modernage.utils.NumberHelp;
import com.garvavo.modernage.utils.OnOneClickListener;
import com.garvavo.modernage.utils.ResByName;
import com.garvavo.modernage.utils.StorageListener;
import com.garvavo.modernage.utils.UpdatesListener;

import java.math.BigDecimal;

/**
 * Asks whether to build an embassy in the country in "CountryId". Building takes the envoy's
 * travel time; from the start its upkeep is taken from the gold per day (embassyDestroy gives it
 * back). Relations above 20 are needed. The embassy can also be finished at once for gems.
 */
public class DiplomacyEmbassyDialog extends ConfirmationDiplomacyDialog {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args == null) {
            dismiss();
            return null;
        }
        int countryId = BundleUtil.getCountyId(args);
        // The envoy's days are the player's distance at factor 0.25, computed once, so the
        // message, the gem price and the build all use the same number.
        int days = CountryDistances.getDistancePlayer(countryId, 0.25);
        args.putString("message", GameEngineController.getString(R.string.embassy_dialog_message,
                ResByName.stringById(countryId), days, DiplomacyController.getInstance().getEmbassyGoldCost()));
        args.putInt("yes", R.string.build);
        // On yes, ConfirmationDialog dismisses first and then runs this action once.
        args.putInt("idConfirm", StorageListener.put(() -> build(countryId, days)));
        View view = createConfirmation(inflater, DialogImageType.INFO_45, R.drawable.bg_diplomat, R.layout.dialog_diplomacy_embassy);
        if (view == null) {
            return null;
        }
        // Or it is finished at once, for the gems of the envoy's days (tutorial step 23 points here).
        BigDecimal price = new ResourceCostAdapter(1).getCostGems(new BigDecimal(days));
        ((TextView) view.findViewById(R.id.instantGems)).setText(NumberHelp.get(price));
        view.findViewById(R.id.buildInstantLayout).setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                // Closes first, then builds, so the embassy exists before the instant finish is
                // asked for.
                dismiss();
                build(countryId, days);
                // Checked after build, so gems are spent only on an embassy that still has build
                // days left. When low relations stop the build, no days are set and no instant
                // finish is requested.
                if (DiplomacyController.getInstance().getDiplomacyAsset(countryId).getEmbassyBuildDays() > 0) {
                    GemsInstantController.getInstance().instantBuild(IndustryType.MILITARY_ACTION,
                            MilitaryActionType.DIPLOMACY_ACTIVITY.name(), countryId, false, price);
                }
                // While an interactive step is running, the tap counts as the approved action and
                // the step's overlay is released.
                if (InteractiveController.getInstance().getStep() > 0) {
                    InteractiveController.getInstance().approveAction();
                    InteractiveController.getInstance().uiLoaded(null);
                }
            }
        });
        if (InteractiveController.getInstance().getStep() > 0) {
            InteractiveController.getInstance().uiLoaded((ViewGroup) view);
        }
        return view;
    }

    private static void build(int countryId, int days) {
        Country country = CountriesController.getInstance().getCountryById(countryId);
        DiplomacyAssets assets = DiplomacyController.getInstance().getDiplomacyAsset(countryId);
        // A missing country, or an embassy already ordered (flag 1), stops here with no charge, so
        // a second tap cannot pay twice.
        if (country == null || assets.getHasEmbassy() == 1) {
            return;
        }
        // Relations must be above 20: 20 is refused, 21 is accepted.
        if (country.getRelationship() <= 20) {
            GameEngineController.onEvent(EventType.EVENT_INFO, new BundleUtil().mes(GameEngineController.getString(
                    R.string.embassy_dialog_low_relation, country.getNameTrans())).get());
            return;
        }
        KievanLog.user("DiplomacyEmbassyDialog -> embassy ordered in " + countryId);
        assets.setHasEmbassy(1);
        // At least one build day: 0 envoy days become 1, which keeps the instant-finish check
        // above true.
        assets.setEmbassyBuildDays(Math.max(days, 1));
        new DiplomacyRepository().update(assets);
        // The embassy's upkeep is taken from gold per day as soon as it is ordered, before it is
        // built.
        PlayerCountry.getInstance().decResourcesByType(OtherResourceType.GOLD_PER_DAY,
                new BigDecimal(DiplomacyController.getInstance().getEmbassyGoldCost()));
        UpdatesListener.update(RelationsUpdated.class);
        // Refreshes only the country info dialog for this country id.
        UpdatesListener.updateFrag(CountryInfoAllDialog.class, countryId);
    }
}
