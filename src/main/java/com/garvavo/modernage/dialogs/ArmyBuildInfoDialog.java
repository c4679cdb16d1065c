/*
 * Composes a two-line explanation for one army building and passes it to EventInfoDialog as title
 * and message arguments. Its static helpers give each building's title string, the unit it
 * supports and its icon. ArmyBuildConstructionDialog calls the title and icon helpers for its own
 * header.
 */
package com.garvavo.modernage.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvavo.modernage.R;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.enums.ArmyBuildType;
import com.garvavo.modernage.enums.ArmyUnitType;
import com.garvavo.modernage.enums.IndustryType;
import com.garvavo.modernage.factories.ArmyBuildingFactory;
import com.garvavo.modernage.factories.IconFactory;
import com.garvavo.modernage.factories.StringsFactory;
import com.garvavo.modernage.utils.BundleUtil;
import com.garvavo.modernage.utils.NumberHelp;

import java.math.BigDecimal;

/**
 * What an army building ("type", an ArmyBuildType name) does: how many units of which kind it lets
 * the army keep (or, for the forge, the training speed) and its electricity consumption.
 */
public class ArmyBuildInfoDialog extends EventInfoDialog {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A missing or unmapped type closes the dialog with no view.
        ArmyBuildType type = getArguments() == null ? null : IndustryType.getArmyBuild(BundleUtil.getType(getArguments()));
        if (type == null) {
            dismiss();
            return null;
        }
        // Forges get a fixed text. Every other building names itself and the draft title of the
        // unit that getUnit returns for it.
        String units = type == ArmyBuildType.FORGE
                ? GameEngineController.getString(R.string.army_build_info_forge)
                : GameEngineController.getString(R.string.army_build_info_units, GameEngineController.getString(getTitle(type)),
                GameEngineController.getString(StringsFactory.getDraftTitle(getUnit(type))));
        // The energy line is built from the building's electricity consumption, converted through
        // BigDecimal.valueOf before formatting.
        String energy = GameEngineController.getString(R.string.army_build_info_energy,
                NumberHelp.get(BigDecimal.valueOf(ArmyBuildingFactory.getElectricityConsumption(type)), 2));
        // A fresh Bundle replaces the arguments entirely, so the type is no longer among them
        // after this call.
        Bundle args = new Bundle();
        args.putInt("title", getTitle(type));
        args.putString("message1", units);
        args.putString("message2", energy);
        setArguments(args);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * AERODROME and any type not listed here share the aerodrome title.
     */
    static int getTitle(ArmyBuildType type) {
        switch (type) {
            case STABLE: return R.string.army_build_stable;
            case BARRACKS: return R.string.army_build_barracks;
            case SHIPYARD: return R.string.army_build_shipyard;
            case FORGE: return R.string.army_build_forge;
            case WORKSHOP: return R.string.army_build_workshop;
            case AERODROME:
            default:
                return R.string.army_build_aerodrome;
        }
    }

    /**
     * The unit the building lets the army keep (ArmyBuildFactory.getDraftBuildings reversed);
     * the forge trains none.
     */
    static ArmyUnitType getUnit(ArmyBuildType type) {
        // Any type not listed, the forge included, maps to null. getIcon and the forge branch in
        // onCreateView are what handle that null.
        switch (type) {
            case STABLE: return ArmyUnitType.SPEARMAN;
            case WORKSHOP: return ArmyUnitType.ARCHER;
            case AERODROME: return ArmyUnitType.HORSEMAN;
            case SHIPYARD: return ArmyUnitType.WARSHIP;
            case BARRACKS: return ArmyUnitType.SWORDSMAN;
            default: return null;
        }
    }

    /**
     * With no unit, as for the forge, the timer icon is used; otherwise the unit's attack icon is
     * used.
     */
    static int getIcon(ArmyBuildType type) {
        ArmyUnitType unit = getUnit(type);
        return unit == null ? R.drawable.ic_timer : IconFactory.getResourceAttack(unit);
    }
}
