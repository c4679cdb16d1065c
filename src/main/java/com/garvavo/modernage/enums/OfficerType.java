/*
 * Six kinds of officer in a plain enum, with no fields or methods.
 */
package com.garvavo.modernage.enums;

public enum OfficerType {
    GENERAL_OFFICER,
    MILITARY_OFFICER,
    NAVY_OFFICER,
    BUILDING_OFFICER,
    TRIBUTE_OFFICER,
    TRADE_OFFICER
}
