/*
 * Supplies BuildRoundListFragment with every ArmyBuildType and, for each, its icon, title string,
 * number built, queued amount and end date from the player's country and ArmyBuildingController. A
 * tap on a building raises ARMY_BUILD_CONSTRUCTION for its type, approving a tutorial step first
 * when one is active, and the info button raises ARMY_BUILD_INFO.
 */
package com.garvavo.modernage.fragments;

import com.garvavo.modernage.R;
import com.garvavo.modernage.controllers.ArmyBuildingController;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.InteractiveController;
import com.garvavo.modernage.enums.ArmyBuildType;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.factories.IconFactory;
import com.garvavo.modernage.models.ArmyBuilding;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.utils.BundleUtil;
import com.garvavo.modernage.utils.KievanLog;

import java.math.BigInteger;

/**
 * Army buildings tab (stables, barracks, shipyards ...), in the order HighlightController points
 * at. A tap opens the construction dialog of the building.
 */
public class DraftBuildFragment extends BuildRoundListFragment<ArmyBuildType> {

    @Override
    protected ArmyBuildType[] types() {
        // Every enum constant is offered; values() returns a new array each call.
        return ArmyBuildType.values();
    }

    @Override
    protected int icon(ArmyBuildType type) {
        return IconFactory.getBuild(type);
    }

    @Override
    protected int title(ArmyBuildType type) {
        // AERODROME and any constant not listed here fall to the aerodrome title, so a new
        // building type needs its own case to get a correct title.
        switch (type) {
            case STABLE: return R.string.army_build_stable;
            case BARRACKS: return R.string.army_build_barracks;
            case SHIPYARD: return R.string.army_build_shipyard;
            case FORGE: return R.string.army_build_forge;
            case WORKSHOP: return R.string.army_build_workshop;
            case AERODROME:
            default: return R.string.army_build_aerodrome;
        }
    }

    @Override
    protected String count(ArmyBuildType type) {
        ArmyBuilding building = PlayerCountry.getInstance().getArmyBuildingByType(type);
        // A player without a building of this type shows 0 rather than failing on null.
        return String.valueOf(building == null ? 0 : building.getAmount());
    }

    @Override
    protected BigInteger queued(ArmyBuildType type) {
        return ArmyBuildingController.getInstance().getArmyBuildingQueueItemsByType(type);
    }

    @Override
    protected String endDate(ArmyBuildType type) {
        return ArmyBuildingController.getInstance().getEndDate(type);
    }

    @Override
    protected void onItemClicked(ArmyBuildType type) {
        KievanLog.user("DraftBuildFragment -> building clicked - " + type);
        // Only a positive step is approved; at step 0 the construction dialog opens without
        // touching the tutorial.
        if (InteractiveController.getInstance().getStep() > 0) {
            InteractiveController.getInstance().approveAction();
        }
        GameEngineController.onEvent(EventType.ARMY_BUILD_CONSTRUCTION, new BundleUtil().type(type.name()).get());
    }

    @Override
    protected void onInfoClicked(ArmyBuildType type) {
        // The type's enum name is the only data passed; the handler looks the building up from it.
        GameEngineController.onEvent(EventType.ARMY_BUILD_INFO, new BundleUtil().type(type.name()).get());
    }
}
