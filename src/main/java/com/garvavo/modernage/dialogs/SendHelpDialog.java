/*
 * Reuses the send-resources dialog of its parent but narrows it to gold: the resource picker is
 * hidden, the max button fills in all the player's gold, and the confirm button gets its own
 * handler. On confirm the amount goes as a one-line gold cost to GemsInstantController. Its
 * callback raises the country's relation by CountriesController.calculateGrowthOfRelation for that
 * amount, saves it and tells the player.
 */
package com.garvavo.modernage.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvavo.modernage.R;
import com.garvavo.modernage.adapters.ResourceCostAdapter;
import com.garvavo.modernage.controllers.CountriesController;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.GemsInstantController;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.enums.OtherResourceType;
import com.garvavo.modernage.models.Country;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.repository.DatabaseHelper;
import com.garvavo.modernage.utils.BundleUtil;
import com.garvavo.modernage.utils.KievanLog;
import com.garvavo.modernage.utils.OnOneClickListener;
import com.garvavo.modernage.widgets.OpenSansEditText;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Help for a free country ("CountryId"): an amount of gold, by which its relations with the player
 * grow as CountriesController.calculateGrowthOfRelation gives. A shortfall is offered for gems.
 */
public class SendHelpDialog extends SendResourcesDialog {

    @Override
    protected int titleRes() {
        return R.string.send_help_title;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent builds the layout; when it returns null, nothing here is set up.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (view == null) {
            return null;
        }
        // Final so both click handlers can capture it; the country itself is looked up again
        // inside the purchase callback.
        final int countryId = BundleUtil.getCountyId(getArguments());
        view.findViewById(R.id.resourceSpinner).setVisibility(View.GONE);
        OpenSansEditText quantity = view.findViewById(R.id.quantity);
        // the amount is of gold: the coin stands before it
        quantity.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_toolbar_money, 0, 0, 0);
        view.findViewById(R.id.maxQuantity).setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                // Whole gold only, so 1234.56 fills in 1234, and the cursor then moves to the end
                // of the text.
                quantity.setText(PlayerCountry.getInstance().getResourcesByType(OtherResourceType.GOLD).setScale(0, RoundingMode.DOWN));
                quantity.setSelection(quantity.length());
            }
        });
        // Setting this listener replaces any the parent put on the same button, so the help logic
        // below is what runs.
        yesButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                // Cut to whole gold, so 150.9 becomes 150; zero or negative input is then ignored
                // and the dialog stays open.
                BigDecimal amount = quantity.getTextDecimal().setScale(0, RoundingMode.DOWN);
                if (amount.signum() <= 0) {
                    return;
                }
                ResourceCostAdapter cost = new ResourceCostAdapter(1);
                cost.addResource(OtherResourceType.GOLD, amount);
                GemsInstantController.getInstance().buyResourceOnGems(cost, () -> {
                    KievanLog.user("SendHelpDialog -> help " + amount + " gold to " + countryId);
                    Country country = CountriesController.getInstance().getCountryById(countryId);
                    // The growth for the whole gold amount is added to the current relation and
                    // then saved.
                    country.setRelationship(country.getRelationship()
                            + CountriesController.getInstance().calculateGrowthOfRelation(amount.toBigInteger(), countryId));
                    DatabaseHelper.update(country.getUpdateRelationshipString());
                    GameEngineController.onEvent(EventType.BASE_INFO, new BundleUtil().res(R.drawable.bg_diplomat)
                            .mes(R.string.diplomacy_confirmation_dialog_message_help_sent).get());
                });
                // Runs right after the cost is handed over, so the dialog closes whether or not
                // the callback has run yet.
                dismiss();
            }
        });
        return view;
    }
}
