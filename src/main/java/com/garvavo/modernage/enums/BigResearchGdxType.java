package com.garvavo.modernage.enums;

/**
 * Research tree branch drawn on the research map.
 */
public enum BigResearchGdxType {
    ECONOMY_GDX,
    MILITARY_GDX,
    DIPLOMACY_GDX,
    NOTHING_GDX
}
