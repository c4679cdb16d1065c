/*
 * Resolves the unit type from the arguments, then writes a title and a message into them before
 * calling EventInfoDialog to build the view. The message gives the type's strength, health, daily
 * upkeep and the building that drafts it.
 */
package com.garvavo.modernage.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvavo.modernage.R;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.enums.ArmyUnitType;
import com.garvavo.modernage.enums.IndustryType;
import com.garvavo.modernage.factories.ArmyBuildFactory;
import com.garvavo.modernage.factories.ArmyUnitFactory;
import com.garvavo.modernage.factories.StringsFactory;
import com.garvavo.modernage.utils.BundleUtil;
import com.garvavo.modernage.utils.NumberHelp;

import java.math.BigDecimal;

/**
 * Facts about the unit type in "type": strength, health, daily upkeep and the building that
 * drafts it.
 */
public class DraftInfoDialog extends EventInfoDialog {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A missing Bundle, or a type name that IndustryType.getArmyUnit does not map to a unit,
        // closes the dialog with no view.
        ArmyUnitType type = getArguments() == null ? null : IndustryType.getArmyUnit(BundleUtil.getType(getArguments()));
        if (type == null) {
            dismiss();
            return null;
        }
        Bundle args = getArguments();
        args.putInt("title", StringsFactory.getDraftTitle(type));
        args.putString("message1", GameEngineController.getString(R.string.draft_info_message,
                ArmyUnitFactory.getDefaultStrengthForType(type), ArmyUnitFactory.getHealthByType(type),
                NumberHelp.get(BigDecimal.valueOf(ArmyUnitFactory.getMaintenanceCost(type)), 4),
                GameEngineController.getString(ArmyBuildInfoDialog.getTitle(ArmyBuildFactory.getDraftBuildings(type)))));
        // The updated Bundle is stored back before super.onCreateView builds the view.
        setArguments(args);
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
