/*
 * Supplies BuildRoundListFragment with every ArmyUnitType, each with its attack icon, draft title
 * and the gold price of one mercenary in the count slot. A unit tap raises DRAFT_MERCENARIES and
 * the info button DRAFT_INFO, both with the unit's enum name. Army unit updates call refresh to
 * redraw the list.
 */
package com.garvavo.modernage.fragments;

import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.enums.ArmyUnitType;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.factories.ArmyUnitFactory;
import com.garvavo.modernage.factories.IconFactory;
import com.garvavo.modernage.factories.StringsFactory;
import com.garvavo.modernage.updated.ArmyUnitUpdated;
import com.garvavo.modernage.utils.BundleUtil;
import com.garvavo.modernage.utils.KievanLog;
import com.garvavo.modernage.utils.NumberHelp;

import java.math.BigDecimal;

/**
 * Mercenaries tab: the units that can be hired at once for gold, with the gold price of one unit.
 */
public class DraftMercenariesFragment extends BuildRoundListFragment<ArmyUnitType> implements ArmyUnitUpdated {

    @Override
    protected ArmyUnitType[] types() {
        // Every unit type is listed; values() returns a new array each call.
        return ArmyUnitType.values();
    }

    @Override
    protected int icon(ArmyUnitType type) {
        return IconFactory.getResourceAttack(type);
    }

    @Override
    protected int title(ArmyUnitType type) {
        return StringsFactory.getDraftTitle(type);
    }

    @Override
    protected String count(ArmyUnitType type) {
        // The count slot holds the mercenary gold price of one unit, formatted with NumberHelp,
        // not the number of units owned.
        return NumberHelp.get(BigDecimal.valueOf(ArmyUnitFactory.getMercenaryGoldCostForType(type)), 0);
    }

    @Override
    protected void onItemClicked(ArmyUnitType type) {
        KievanLog.user("DraftMercenariesFragment -> unit clicked - " + type);
        // Only the type name is passed; the hiring dialog resolves the unit from it.
        GameEngineController.onEvent(EventType.DRAFT_MERCENARIES, new BundleUtil().type(type.name()).get());
    }

    @Override
    protected void onInfoClicked(ArmyUnitType type) {
        GameEngineController.onEvent(EventType.DRAFT_INFO, new BundleUtil().type(type.name()).get());
    }

    @Override
    public void armyUnitUpdated() {
        // Delegates to the base list's refresh so the rows are redrawn after any army unit change.
        refresh();
    }
}
