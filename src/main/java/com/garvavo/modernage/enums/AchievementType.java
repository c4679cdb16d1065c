package com.garvavo.modernage.enums;

/**
 * Achievements a controller can apply directly; the names double as MissionType names.
 */
public enum AchievementType {
    MILITARY_FIRST_WIN,
    MILITARY_INDEPENDENCE,
    AMBASSADOR,
    NONAGRESSION,
    MERCHANT,
    DIPLOMAT,
    RELIGION,
    HELP
}
