package com.garvavo.modernage.enums;

/**
 * Sign on a campaign's flagpole: crossed weapons for armies, an arrow for a returning army, and
 * PEACEFUL for trade, diplomacy and missionaries.
 */
public enum FlagpoleType {
    MILITARY,
    RETURN,
    PEACEFUL;

    public static FlagpoleType getFlagpoleTypeByActionType(MilitaryActionType actionType) {
        switch (MovementType.getType(actionType)) {
            case RETURN:
                return RETURN;
            case DEFENCES:
                return MILITARY;
            default:
                break;
        }
        switch (actionType) {
            case INVASION:
            case ALLIED_ARMY:
            case ALLIED_ARMY_CAME:
            case MERCENARIES:
            case INSURRECTION:
            case ESPIONAGE:
            case SABOTEUR:
                return MILITARY;
            default:
                return PEACEFUL;
        }
    }
}
