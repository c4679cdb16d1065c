package com.garvavo.modernage.enums;

/**
 * Message (and its subclasses) switch on ordinal() for the adviser, the layout and urgency, so the
 * order is fixed: TRADE_OFFER is 0, EPIDEMY 8, ATTACK 27, RIOT 35, WAR_LOSE 37, the disasters 49-55.
 * Names are stored in the database.
 */
public enum MessageType {
    TRADE_OFFER,
    TRADE_AGREEMENT,
    TRADE_AGREEMENT_APPROVE,
    TRADE_AGREEMENT_DENY,
    HELP_GOLD,
    HELP_RESOURCES,
    MEETING_NEW,
    MEETING_RESULT,
    EPIDEMY,
    WARNING_LOW_RELATIONS,
    WARNING_FOOD,
    WARNING_TAXES,
    WARNING_RATING,
    MISSIONARY_WORK,
    MILITARY_INFO,
    DEFENSIVE_ALLIANCE,
    ALLIED_ARMY,
    ALLIED_ARMIES_DONE,
    CARAVAN_ATTACK,
    RESEARCH_CONTRACT,
    IDEOLOGY_CAMPAIGN,
    DESERTION,
    SABOTEURS_FAILED,
    SABOTEURS_SUCCEED,
    SPIES_FAILED,
    SPIES_SUCCEED,
    HELP_FROM_BOT,
    ATTACK,
    HELP_WAR,
    BUY_WAR,
    NONAGGRESSION_OFFER,
    NONAGGRESSION_APPROVE,
    NONAGGRESSION_DENY,
    NONAGGRESSION_CANCEL_TERM,
    NONAGGRESSION_CANCEL_RELATION,
    RIOT,
    WAR_WIN,
    WAR_LOSE,
    WAR_WIN_DEFENCE,
    WAR_LOSE_DEFENCE,
    SEPARATISM,
    NUCLEAR_WARFARE_ATTACK,
    NUCLEAR_WARFARE_COUNTER_ATTACK,
    ROB_RESOURCES,
    WAR_ALREADY_ANNEXED,
    RULERS_DAY,
    WAR_LOSE_PLUNDER,
    INSURRECTION,
    VOLUNTEERS,
    DISASTER_FLOODS,
    DISASTER_DROUGHT,
    DISASTER_EARTHQUAKES,
    DISASTER_TSUNAMI,
    DISASTER_FOREST_FIRES,
    DISASTER_VOLCANIC_ERUPTIONS,
    DISASTER_RADIOACTIVE_INFECTION;

    /**
     * Unknown names give null instead of throwing; a null name still throws NullPointerException.
     */
    public static MessageType fromString(String name) {
        try {
            return valueOf(name);
        } catch (IllegalArgumentException ex) {
            return null;
        }
    }
}
