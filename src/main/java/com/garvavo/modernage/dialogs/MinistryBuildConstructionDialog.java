/*
 * Orders a number of buildings for one ministry build type. The per-unit gold and material costs
 * of the building fill a ResourceCostAdapter, which scales them by the quantity typed in and gives
 * the largest affordable amount; every text change also recalculates the build days. Building
 * rounds the quantity down, passes the adapter to GemsInstantController, and in its callback adds
 * the buildings to the ministry queue, refreshes the production fragment, advances the tutorial if
 * one is running and closes.
 */
package com.garvavo.modernage.dialogs;

import android.os.Bundle;
import android.text.Editable;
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
import com.garvavo.modernage.controllers.MinistryProductionController;
import com.garvavo.modernage.enums.DialogImageType;
import com.garvavo.modernage.enums.FossilBuildingType;
import com.garvavo.modernage.enums.MinistriesType;
import com.garvavo.modernage.enums.OtherResourceType;
import com.garvavo.modernage.factories.MinistryBuildingFactory;
import com.garvavo.modernage.factories.MinistryResourcesFactory;
import com.garvavo.modernage.fragments.MinistryProductionFragment;
import com.garvavo.modernage.models.MinistryBuilding;
import com.garvavo.modernage.utils.BundleUtil;
import com.garvavo.modernage.utils.KievanLog;
import com.garvavo.modernage.utils.NumberHelp;
import com.garvavo.modernage.utils.OnOneClickListener;
import com.garvavo.modernage.utils.TextChangedListener;
import com.garvavo.modernage.utils.UpdatesListener;
import com.garvavo.modernage.widgets.OpenSansButton;
import com.garvavo.modernage.widgets.OpenSansEditText;
import com.garvavo.modernage.widgets.OpenSansTextView;

import java.math.BigDecimal;

/**
 * Orders buildings of one ministry type ("type" = the build name): their price in gold and
 * materials and the days the order takes, both for the amount typed in. Paying puts them in the
 * ministry's building queue; a shortfall is offered for gems.
 */
public class MinistryBuildConstructionDialog extends BaseCloseableDialog {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        View view = super.onCreateView(inflater, DialogImageType.LARGE_62, R.layout.dialog_ministry_build_construction, true);
        Enum type = args == null ? null : MinistriesType.buildFromString(BundleUtil.getType(args));
        if (view == null || type == null) {
            dismiss();
            return null;
        }
        // Any tutorial step above 0 makes the dialog impossible to cancel and hands its view to
        // the tutorial at the end.
        boolean tutorial = InteractiveController.getInstance().getStep() > 0;
        setCancelable(!tutorial);
        getDialog().setCanceledOnTouchOutside(!tutorial);

        // Per-unit prices of this build type; the adapter multiplies them by the count.
        MinistryBuilding building = MinistryBuildingFactory.getBuilding(type);
        ((ImageView) view.findViewById(R.id.typeDraftImage)).setImageResource(MinistryResourcesFactory.getProductionMinistry(type, true));
        ((OpenSansTextView) view.findViewById(R.id.typeName)).setText(MinistryResourcesFactory.getProductionMinistry(type, false));
        ((OpenSansTextView) view.findViewById(R.id.infoMessage)).setText(MinistryResourcesFactory.getBuildInfo(type));

        // Filled before its RecyclerView is attached; only resources with a positive price get a
        // row.
        ResourceCostAdapter cost = new ResourceCostAdapter(getContext(), 1);
        // Gold first, then materials; this call order sets the row order.
        addCost(cost, OtherResourceType.GOLD, building.getGold());
        addCost(cost, FossilBuildingType.IRON_MINE, building.getIron());
        addCost(cost, FossilBuildingType.COPPER_MINE, building.getCopper());
        addCost(cost, FossilBuildingType.PLUMBUM_MINE, building.getPlumbum());
        addCost(cost, FossilBuildingType.SAWMILL, building.getWood());
        addCost(cost, FossilBuildingType.QUARRY, building.getStone());
        addCost(cost, FossilBuildingType.ALUMINUM_MINE, building.getAluminium());
        addCost(cost, FossilBuildingType.RUBBER_MINE, building.getRubber());
        cost.setRecyclerView((RecyclerView) view.findViewById(R.id.resourceRecView));

        OpenSansTextView buildTime = view.findViewById(R.id.buildTime);
        OpenSansEditText quantity = view.findViewById(R.id.quantity);
        quantity.setTransformationMethod(null);
        // Each edit sets the adapter's count, redraws the rows and recalculates the days with the
        // count truncated to a whole number, so "2.7" prices 2.7 units but counts the days for 2.
        quantity.addTextChangedListener(new TextChangedListener() {
            @Override
            public void afterTextChanged(Editable editable) {
                BigDecimal count = quantity.getTextDecimal();
                cost.setCount(count);
                cost.notifyDataSetChanged();
                buildTime.setText(GameEngineController.getString(R.string.ministry_build_days, NumberHelp.get(
                        MinistryProductionController.getInstance().calculateDays(type, count.toBigInteger()))));
            }
        });
        // Fills in the largest amount the adapter reports as affordable and puts the cursor at the
        // end of the text.
        view.findViewById(R.id.maxQuantity).setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                quantity.setText(cost.maxAmountCount());
                quantity.setSelection(quantity.length());
            }
        });
        // Called only after the listener is attached, so the default text is priced like typed
        // input and the cost and days are filled from the start.
        quantity.setDefaultTextOne();

        OpenSansButton buildButton = view.findViewById(R.id.buildButton);
        buildButton.setText(R.string.build);
        buildButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                // Fractions are dropped: 2.7 orders 2, and 0.5 becomes 0 and is rejected below.
                BigDecimal count = quantity.getTextDecimal().setScale(0, BigDecimal.ROUND_DOWN);
                // Zero or negative amounts do nothing, and the dialog stays open.
                if (count.signum() <= 0) {
                    return;
                }
                // The order is placed only in the callback, after GemsInstantController has
                // handled the cost list for the current count.
                GemsInstantController.getInstance().buyResourceOnGems(cost, () -> {
                    KievanLog.user("MinistryBuildConstructionDialog -> ordered " + count + " " + type);
                    MinistryProductionController.getInstance().addBuildingToQueue(type, count.toBigInteger());
                    UpdatesListener.updateFrag(MinistryProductionFragment.class);
                    if (InteractiveController.getInstance().getStep() > 0) {
                        InteractiveController.getInstance().approveAction();
                        InteractiveController.getInstance().uiLoaded(null);
                    }
                    dismiss();
                });
            }
        });
        // In the tutorial the opening view goes to the controller; after ordering, it gets null
        // because the dialog is closing.
        if (tutorial) {
            InteractiveController.getInstance().uiLoaded((ViewGroup) view);
        }
        return view;
    }

    /**
     * Amounts of 0 or less are left out so only the resources the building uses are listed; the
     * int price is widened to long for the adapter.
     */
    private static void addCost(ResourceCostAdapter cost, Enum type, int amount) {
        if (amount > 0) {
            cost.addResource(type, (long) amount);
        }
    }
}
