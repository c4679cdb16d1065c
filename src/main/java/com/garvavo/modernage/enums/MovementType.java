package com.garvavo.modernage.enums;

/**
 * How a campaign is drawn on the map: ACTIVE moves from the player to another country, DEFENCES
 * comes from another country towards the player, RETURN brings an army home. NOTHING marks a free
 * map point. Map point keys hold the name ("ACTIVE_12") and are read back with valueOf().
 */
public enum MovementType {
    ACTIVE,
    DEFENCES,
    RETURN,
    NOTHING;

    /**
     * Movement of a campaign as the player sees it. Campaigns that never move on the map give
     * NOTHING.
     */
    public static MovementType getType(MilitaryActionType actionType) {
        switch (actionType) {
            case RETURN:
            case ESPIONAGE_RETURN:
            case SABOTEUR_RETURN:
            case ALLIED_ARMY_RETURN:
            case ALLIED_ARMY_RETURN_BOT:
                return RETURN;
            case DEFENCE:
            case INVASION_BOT:
            case ALLIED_ARMY_BOT:
            case ALLIED_ARMY_CAME_BOT:
            case ROBBERY_CARAVAN:
                return DEFENCES;
            case MEETING_ALL_ANNEX:
            case MEETING_ALL_WAR:
            case MEETING_DIALOG:
                return NOTHING;
            default:
                return ACTIVE;
        }
    }

    /**
     * Movement at one end of a campaign between two other countries: the attacker's end is
     * ACTIVE and the target's end is DEFENCES. Other campaigns give getType(actionType) at both
     * ends.
     */
    public static MovementType getType(MilitaryActionType actionType, boolean isFrom) {
        if (actionType == MilitaryActionType.INVASION_BOT) {
            return isFrom ? ACTIVE : DEFENCES;
        }
        return getType(actionType);
    }
}
