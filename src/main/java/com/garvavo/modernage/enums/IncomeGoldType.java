package com.garvavo.modernage.enums;

/**
 * IncomeGoldStatisticAdapter relies on this order: the first five are the income rows and the
 * last three are not shown.
 */
public enum IncomeGoldType {
    GOLD_FOR_MINE,
    BONUS,
    SHOP,
    TRIBUTE,
    ADS,
    ARMY,
    DIPLOMACY,
    OFFICER,
    BANDITS,
    RESEARCH,
    MEETING_CANCEL,
    CLOUD_SAVE_FAILED
}
