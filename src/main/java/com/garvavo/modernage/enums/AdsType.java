/*
 * Lists two ad providers; fromString parses a name, giving null when it matches neither constant.
 */
package com.garvavo.modernage.enums;

public enum AdsType {

    ADMOB,
    CHARTBOOST;

    public static AdsType fromString(String currentAdsType) {
        try {
            return AdsType.valueOf(currentAdsType);
        } catch (IllegalArgumentException ex) {
            return null;
        }
    }
}
