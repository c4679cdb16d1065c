/*
 * Names nine shop offers as plain constants; the last one is the subscription.
 */
package com.garvavo.modernage.enums;

/**
 * Shop offers.
 */
public enum InAppPurchaseType {
    ROYAL_SET,
    GEMS_MADNESS,
    EASY_START,
    TOP_3_SALES,
    ACCELERATION,
    ATTACKS,
    EPIDEMIES,
    RIOTS,
    /** The gold-and-gems subscription. */
    GOLD_GEMS_SUBSCRIPTION
}
