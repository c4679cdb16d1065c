package com.garvavo.modernage.enums;

/**
 * Kinds of newspaper articles: MILITARY_ ones are filed under the military filter (category 0),
 * DIPLOMACY_ ones under diplomacy (1) and PARTY_ ones under the national party (2).
 */
public enum NewspaperNewsType {
    MILITARY_WAR_START,
    MILITARY_WAR_ANNEX,
    MILITARY_WAR_WIN_PLUNDER,
    MILITARY_WAR_LOOSE_PLUNDER,
    DIPLOMACY_NONAGGRESSION,
    DIPLOMACY_TRADE_AGREEMENT,
    DIPLOMACY_DEFENSIVE_ALLIANCE,
    DIPLOMACY_MEETING_ADOPTED,
    DIPLOMACY_MEETING_REJECTED,
    PARTY_CELEBRATION
}
