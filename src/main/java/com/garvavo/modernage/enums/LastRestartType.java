package com.garvavo.modernage.enums;

/**
 * One-off save fixes applied on restart.
 */
public enum LastRestartType {
    UNKNOWN,
    FIX_TAXES,
    FIX_TAXES_NDS,
    FIX_CHANGE_POWER_PLANT,
    FIX_ARTISANS_POWER_PLANT
}
