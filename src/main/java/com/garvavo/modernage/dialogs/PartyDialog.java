/*
 * Shows a dialog for choosing and starting a party of the type named in the arguments, with its
 * duration, name, icon and a gold cost. updatePartyCost computes that cost when the view is built
 * and again on each day change, so the price follows the current population. The select button
 * passes the cost adapter and a callback to the gems purchase controller. The callback starts the
 * party, refreshes the party fragment, closes the dialog and advances the tutorial or mission when
 * applicable. While the additional tutorial runs, the dialog cannot be cancelled and the adapter
 * count is set to zero.
 */
package com.garvavo.modernage.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.modernage.R;
import com.garvavo.modernage.adapters.ResourceCostAdapter;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.GemsInstantController;
import com.garvavo.modernage.controllers.InteractiveController;
import com.garvavo.modernage.controllers.MissionsController;
import com.garvavo.modernage.enums.DialogImageType;
import com.garvavo.modernage.enums.MissionType;
import com.garvavo.modernage.enums.OtherResourceType;
import com.garvavo.modernage.enums.PartyType;
import com.garvavo.modernage.factories.PartyFactory;
import com.garvavo.modernage.fragments.PartyFragment;
import com.garvavo.modernage.interfaces.OnDayChanged;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.utils.BundleUtil;
import com.garvavo.modernage.utils.KievanLog;
import com.garvavo.modernage.utils.OnOneClickListener;
import com.garvavo.modernage.utils.UpdatesListener;
import com.garvavo.modernage.widgets.OpenSansTextView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;

public class PartyDialog extends BaseCloseableDialog implements OnDayChanged {

    /**
     * Parsed from the arguments in onCreateView before updatePartyCost runs, because both the cost
     * formula and the purchase callback read it.
     */
    private PartyType type;
    /**
     * Latest gold price, overwritten on every call to updatePartyCost.
     */
    private BigDecimal cost;
    private ResourceCostAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();

        View v = super.onCreateView(inflater, DialogImageType.LARGE_50, R.layout.dialog_party, true);

        // Both the inflated view and the arguments are needed below, so a missing one closes the
        // dialog at once.
        if (v == null || args == null) {
            dismiss();
            return null;
        }

        // Back-press and outside-touch cancelling are both turned off for as long as the
        // additional tutorial is running.
        setCancelable(!InteractiveController.getInstance().isAdditionalTutorialStarted());
        getDialog().setCanceledOnTouchOutside(!InteractiveController.getInstance().isAdditionalTutorialStarted());

        // Enum valueOf throws IllegalArgumentException if the stored type string is not a
        // PartyType constant name.
        type = PartyType.valueOf(BundleUtil.getType(args));

        setTextButton(R.string.law_dialog_btn_title_select);

        ((OpenSansTextView) v.findViewById(R.id.timeNeeded)).setText(String.valueOf(PartyFactory.getDays(type)));
        ((OpenSansTextView) v.findViewById(R.id.typeName)).setText(PartyFactory.getName(type));
        ImageView imageView = v.findViewById(R.id.typeDraftImage);
        imageView.setImageResource(PartyFactory.getIconRing(type));

        // The gold amount of 1 is only a placeholder; updatePartyCost replaces it further down,
        // before the view is returned.
        adapter = new ResourceCostAdapter(getContext(), 1);
        adapter.addResource(OtherResourceType.GOLD, 1L);
        adapter.setRecyclerView((RecyclerView) v.findViewById(R.id.resourceRecView));

        yesButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                GemsInstantController.getInstance().buyResourceOnGems(adapter, () -> {
                    KievanLog.user("PartyDialog -> starting " + type);
                    GameEngineController.getInstance().getPartyController().startParty(type);
                    UpdatesListener.updateFrag(PartyFragment.class);
                    dismiss();
                    // Passes null because the dialog has just been dismissed, unlike the step at
                    // creation, which hands over the dialog view.
                    if (InteractiveController.getInstance().isAdditionalTutorialStarted()) {
                        InteractiveController.getInstance().incAdditionalStep();
                        InteractiveController.getInstance().missionTutorialUiLoaded(null);
                    }

                    // Only a FEAST counts toward the entertainment tutorial mission.
                    if (type.equals(PartyType.FEAST)) {
                        MissionsController.getController()
                                .completionMissionTutorial(MissionType.TUTORIAL_ENTERTAINMENT_TIME);
                    }

                });
            }
        });

        // Must run after the adapter exists, since it clears and refills the adapter's resources.
        updatePartyCost();

        if (InteractiveController.getInstance().isAdditionalTutorialStarted()) {
            InteractiveController.getInstance().incAdditionalStep();
            InteractiveController.getInstance().missionTutorialUiLoaded((ViewGroup)v);
        }

        return v;
    }

    // calculate cost for FEAST, FAIR and CARNIVAL
    public void updatePartyCost() {
        // For these three types the cost is the larger of the minimum price and population divided
        // by the divider, rounded up to a whole number. For example, population 1050 with divider
        // 100 gives 10.5, which rounds up to 11. With a minimum of 20 the cost is 20; with a
        // minimum of 5 it is 11. A zero divider would make divide throw ArithmeticException.
        if (type == PartyType.FEAST || type == PartyType.FAIR || type == PartyType.CARNIVAL) {
            BigDecimal minCost = new BigDecimal(PartyFactory.getMinPrice(type));
            BigDecimal calculatedCost = new BigDecimal(PlayerCountry.getInstance().getMainResources().getPopulation())
                    .divide((new BigDecimal(PartyFactory.getDivider(type))), 0, RoundingMode.UP);
            cost = minCost.max(calculatedCost);
        } else {
            // Every other party type pays just its fixed minimum price.
            cost = BigDecimal.valueOf(PartyFactory.getMinPrice(type));
        }
        // Clearing first keeps repeated daily refreshes from stacking extra gold entries in the
        // list.
        adapter.removeAllResources();
        adapter.addResource(OtherResourceType.GOLD, cost);
        // In the tutorial the count is forced to zero after the gold entry is set.
        if (InteractiveController.getInstance().isAdditionalTutorialStarted()) {
            adapter.setCount(BigDecimal.ZERO);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDayChanged(Date date) {
        // Skips the update once the dialog is detached, then posts it to the UI thread because it
        // changes the adapter behind a RecyclerView.
        if (getActivity() != null && isAdded()) {
            GameEngineController.runOnUiThread(this::updatePartyCost);
        }
    }

}
