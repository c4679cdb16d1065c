/*
 * Reads the unit type, how many units of it there are, their level and the daily drill cost, then
 * takes one of two paths. If DrillLevelController has a queue item with a positive amount for the
 * type, Yes becomes a gems button priced from the days left. Otherwise Yes starts a one-level
 * drill through the controller's queue. Both paths refresh DrillFragment after they act.
 */
package com.garvavo.modernage.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvavo.modernage.R;
import com.garvavo.modernage.adapters.ResourceCostAdapter;
import com.garvavo.modernage.controllers.DrillLevelController;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.GemsInstantController;
import com.garvavo.modernage.enums.ArmyUnitType;
import com.garvavo.modernage.enums.DialogImageType;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.enums.IndustryType;
import com.garvavo.modernage.factories.IconFactory;
import com.garvavo.modernage.factories.StringsFactory;
import com.garvavo.modernage.fragments.DrillFragment;
import com.garvavo.modernage.models.ArmyUnit;
import com.garvavo.modernage.models.DrillLevelQueueItem;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.utils.BundleUtil;
import com.garvavo.modernage.utils.KievanLog;
import com.garvavo.modernage.utils.NumberHelp;
import com.garvavo.modernage.utils.OnOneClickListener;
import com.garvavo.modernage.utils.UpdatesListener;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * Drill of the unit type in "ArmyUnitType": starts training to the next level (paid daily with
 * half the units' upkeep while it runs), or, while a drill runs, offers to finish it for gems.
 * A type with no units cannot be drilled.
 */
public class DrillLevelDialog extends BaseCloseableDialog {

    /** Share of the units' upkeep paid each drill day (as DrillLevelController charges it). */
    private static final BigDecimal DRILL_COST_SHARE = new BigDecimal("0.5");

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        View view = super.onCreateView(inflater, DialogImageType.LARGE_40, R.layout.dialog_drill_level, true);
        // Unlike the draft dialogs, the type is read as a serialized enum under "ArmyUnitType"; if
        // it is missing, the dialog closes with no view.
        ArmyUnitType type = args == null ? null : (ArmyUnitType) args.getSerializable("ArmyUnitType");
        if (type == null || getDialog() == null) {
            dismiss();
            return null;
        }
        setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);
        ArmyUnit unit = PlayerCountry.getInstance().getArmyUnitByType(type);
        // No unit record means zero units at level 0, and the start button then refuses.
        BigDecimal amount = unit == null ? BigDecimal.ZERO : new BigDecimal(unit.getAmount());
        int level = unit == null ? 0 : unit.getLevel();

        ((ImageView) view.findViewById(R.id.typeDraftImage)).setImageResource(IconFactory.getResourceAttack(type));
        ((TextView) view.findViewById(R.id.typeName)).setText(StringsFactory.getDraftTitle(type));
        ((TextView) view.findViewById(R.id.infoMessage)).setText(GameEngineController.getString(R.string.drill_dialog_level,
                level, NumberHelp.get(amount)));
        TextView timeNeeded = view.findViewById(R.id.timeNeeded);
        TextView instantGems = view.findViewById(R.id.instantGems);
        // The daily drill cost is half the upkeep of all units of the type, shown to two decimals;
        // for example, upkeep of 12.40 gives 6.20.
        BigDecimal costPerDay = PlayerCountry.getInstance().getArmyUnitMaintenanceCost(type, amount).multiply(DRILL_COST_SHARE);
        ((TextView) view.findViewById(R.id.tvCost)).setText(GameEngineController.getString(R.string.drill_level_per_day_cost,
                NumberHelp.get(costPerDay, 2)));

        DrillLevelQueueItem item = DrillLevelController.getInstance().getBuildingByType(type);
        // A queue item with zero amount counts as no running drill, so the start path is shown.
        if (item != null && item.getAmount().signum() > 0) {
            // A drill is running: only finishing it for gems is offered.
            BigDecimal daysLeft = GemsInstantController.getInstance().getDaysLeft(IndustryType.ARMY_UNIT, type.name(), -1, true);
            // The target shown is one level above the current one, along with the days left.
            timeNeeded.setText(GameEngineController.getString(R.string.drill_dialog_in_progress, level + 1, NumberHelp.get(daysLeft)));
            // The days left are priced as at least one day; for example, 0.3 days left costs as
            // much as a full day.
            BigDecimal price = new ResourceCostAdapter(1).getCostGems(daysLeft.max(BigDecimal.ONE));
            yesButton.setText(GameEngineController.getString(R.string.drill_dialog_btn_instant, NumberHelp.get(price)));
            instantGems.setVisibility(View.GONE);
            yesButton.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    // Gems are checked before the dialog closes, so a shortfall keeps it open and
                    // shows the no-gems event.
                    if (!PlayerCountry.getInstance().getHaveResourcesByType(IndustryType.GEMS, price)) {
                        GameEngineController.onEvent(EventType.NOT_GEMS, null);
                        return;
                    }
                    dismiss();
                    // The same price that is shown on the button is passed to instantBuild.
                    GemsInstantController.getInstance().instantBuild(IndustryType.ARMY_UNIT, type.name(), -1, true, price);
                    UpdatesListener.updateFrag(DrillFragment.class);
                }
            });
            return view;
        }

        // The days for one level are computed here only to be shown.
        BigDecimal days = DrillLevelController.getInstance().calculateDays(type, BigInteger.ONE);
        timeNeeded.setText(GameEngineController.getString(R.string.army_build_dialog_days, NumberHelp.get(days)));
        // The instant option is hidden on both paths; finishing for gems is offered only while a
        // drill is running.
        instantGems.setVisibility(View.GONE);
        yesButton.setText(R.string.drill_dialog_btn_start);
        yesButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                // Checked at click time against the amount read when the view was built.
                if (amount.signum() <= 0) {
                    GameEngineController.onEvent(EventType.EVENT_INFO,
                            new BundleUtil().mes(R.string.description_there_are_no_military_units).get());
                    return;
                }
                KievanLog.user("DrillLevelDialog -> drill started for " + type);
                // Each start queues exactly one level.
                DrillLevelController.getInstance().addToQueue(type, BigInteger.ONE);
                UpdatesListener.updateFrag(DrillFragment.class);
                dismiss();
            }
        });
        return view;
    }
}
