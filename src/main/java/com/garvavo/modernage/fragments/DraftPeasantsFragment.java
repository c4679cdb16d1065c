/*
 * Fills the generic build-round list of BuildRoundListFragment with army units. Each ArmyUnitType
 * supplies an icon and a title, the amount owned comes from PlayerCountry, and the queued amount
 * and end date come from DraftController. Taps and info taps are not handled here but go out as
 * game events carrying the unit's name. armyUnitUpdated redraws the list whenever units change,
 * and refresh reads every value above again.
 */
package com.garvavo.modernage.fragments;

import com.garvavo.modernage.controllers.DraftController;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.InteractiveController;
import com.garvavo.modernage.enums.ArmyUnitType;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.factories.IconFactory;
import com.garvavo.modernage.factories.StringsFactory;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.updated.ArmyUnitUpdated;
import com.garvavo.modernage.utils.BundleUtil;
import com.garvavo.modernage.utils.KievanLog;
import com.garvavo.modernage.utils.NumberHelp;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * Draft tab: the army units with the amount the player has and the draft queue. A tap opens the
 * draft dialog of the unit, its dismiss button the dismiss dialog.
 */
public class DraftPeasantsFragment extends BuildRoundListFragment<ArmyUnitType> implements ArmyUnitUpdated {

    @Override
    protected ArmyUnitType[] types() {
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
        // The owned amount is wrapped in a BigDecimal so that NumberHelp can format it with zero
        // decimal places.
        return NumberHelp.get(new BigDecimal(PlayerCountry.getInstance().getArmyUnitByType(type).getAmount()), 0);
    }

    @Override
    protected BigInteger queued(ArmyUnitType type) {
        return DraftController.getInstance().getArmyUnitsInQueue(type);
    }

    @Override
    protected String endDate(ArmyUnitType type) {
        return DraftController.getInstance().getEndDate(type);
    }

    @Override
    protected void onItemClicked(ArmyUnitType type) {
        KievanLog.user("DraftPeasantsFragment -> unit clicked - " + type);
        // A step above zero means InteractiveController is waiting for an action, so the tap
        // approves it before the draft event is raised.
        if (InteractiveController.getInstance().getStep() > 0) {
            InteractiveController.getInstance().approveAction();
        }
        // The unit travels in the bundle as its enum name rather than as the enum itself.
        GameEngineController.onEvent(EventType.DRAFT_PEASANTS, new BundleUtil().type(type.name()).get());
    }

    @Override
    protected void onInfoClicked(ArmyUnitType type) {
        GameEngineController.onEvent(EventType.DRAFT_INFO, new BundleUtil().type(type.name()).get());
    }

    @Override
    protected EventType dismissEvent() {
        return EventType.DISMISS_ARMY;
    }

    @Override
    public void armyUnitUpdated() {
        // Called when army units change; refresh queries the amounts, queues and end dates again
        // through the overrides above.
        refresh();
    }
}
