/*
 * Ten kinds of queue item in a plain enum, with no fields or methods.
 */
package com.garvavo.modernage.enums;

public enum QueueItemType {
    DOMESTIC_BUILDING,
    FOSSIL_BUILDING,
    MILITARY,
    ARMY_BUILDING,
    ARMY_UNIT,
    DRILL_LEVEL,
    RESEARCH,
    COUNTRY_MILITARY,
    NUCLEAR,
    MINISTRY_PRODUCTION
}
