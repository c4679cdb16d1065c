/*
 * Sums the units at home of the chosen types into the confirmation text. On confirm it walks the
 * same types, removes each type's home count, lowers its maintenance by that count, gives back
 * warriors by the unit's build cost, and saves each changed unit. It then asks the population
 * listeners to update only if any warriors came back, and the army listeners every time.
 */
package com.garvavo.modernage.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvavo.modernage.R;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.enums.ArmyUnitType;
import com.garvavo.modernage.enums.DialogImageType;
import com.garvavo.modernage.enums.PopulationSegmentType;
import com.garvavo.modernage.factories.ArmyUnitFactory;
import com.garvavo.modernage.factories.StringsFactory;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.updated.ArmyUnitUpdated;
import com.garvavo.modernage.updated.PopulationUpdated;
import com.garvavo.modernage.utils.BundleUtil;
import com.garvavo.modernage.utils.KievanLog;
import com.garvavo.modernage.utils.NumberHelp;
import com.garvavo.modernage.utils.OnOneClickListener;
import com.garvavo.modernage.utils.UpdatesListener;
import com.garvavo.modernage.widgets.OpenSansTextView;

import java.math.BigDecimal;

/**
 * Asks once more before the whole army at home is dismissed: of the type in "type", or of every
 * type without it. Units away on campaigns stay. The warriors go back to the population and
 * nothing is refunded.
 */
public class ReallyDismissArmyDialog extends BaseCloseableDialog {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, DialogImageType.LARGE_30, R.layout.dialog_confirmation, true);
        if (view == null) {
            dismiss();
            return null;
        }
        setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);
        // No arguments mean every type; otherwise fromString picks the one type, and a null from
        // fromString also means every type.
        ArmyUnitType only = getArguments() == null ? null : ArmyUnitType.fromString(BundleUtil.getType(getArguments()));
        // One array serves both the message and the click, so both cover the same types.
        ArmyUnitType[] types = only == null ? ArmyUnitType.values() : new ArmyUnitType[]{only};

        PlayerCountry player = PlayerCountry.getInstance();
        // Units at home only: 100 of one type plus 40 of another show as 140.
        BigDecimal total = BigDecimal.ZERO;
        for (ArmyUnitType type : types) {
            total = total.add(player.getArmyByTypeWithoutInv(type));
        }
        String what = only == null ? GameEngineController.getString(R.string.really_dismiss_whole_army)
                : GameEngineController.getString(StringsFactory.getDraftTitle(only));
        ((OpenSansTextView) view.findViewById(R.id.confirmationMessage)).setText(GameEngineController.getString(
                R.string.really_dismiss_message, what, NumberHelp.get(total)));
        setTextButton(R.string.dismiss);
        yesButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                boolean warriorsBack = false;
                for (ArmyUnitType type : types) {
                    // Read again at click time, so the units removed are those at home now, not
                    // the number shown in the message.
                    BigDecimal count = player.getArmyByTypeWithoutInv(type);
                    // Empty types are skipped, so nothing is saved or updated for them.
                    if (count.signum() <= 0) {
                        continue;
                    }
                    player.decArmyUnitByType(type, count);
                    // Maintenance falls by the same count that leaves the army.
                    player.updateAddMaintenanceArmy(type, count.negate());
                    // Warriors per unit come from the unit's build cost: 3 per unit times 50 units
                    // gives 150 back; a type whose cost has no warriors returns none.
                    BigDecimal warriors = ArmyUnitFactory.costBuild(type).getCost(PopulationSegmentType.WARRIORS);
                    if (warriors.signum() > 0) {
                        player.addResourcesByType(PopulationSegmentType.WARRIORS, warriors.multiply(count));
                        warriorsBack = true;
                    }
                    // Each type that lost units is queued for saving.
                    GameEngineController.addUpdateToDB(player.getArmyUnitByType(type));
                }
                KievanLog.user("ReallyDismissArmyDialog -> dismissed " + (only == null ? "the whole army" : only));
                // The population listeners update only when warriors were added; the army
                // listeners update every time.
                if (warriorsBack) {
                    UpdatesListener.update(PopulationUpdated.class);
                }
                UpdatesListener.update(ArmyUnitUpdated.class);
                dismiss();
            }
        });
        return view;
    }
}
