package com.garvavo.modernage.enums;

public enum NewspaperNewsType {
    MILITARY_WAR_START,
    MILITARY_WAR_ANNEX,
    MILITARY_WAR_WIN_PLUNDER,
    MILITARY_WAR_LOOSE_PLUNDER
}
