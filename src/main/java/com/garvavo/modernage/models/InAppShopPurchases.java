package com.garvavo.modernage.models;

/**
 * Whether the player has made a first purchase and a first gems purchase, which grant one-off bonuses.
 */
public class InAppShopPurchases {

    private boolean firstPurchase;
    private boolean firstPurchaseGems;

    public boolean isFirstPurchase() {
        return firstPurchase;
    }

    public void setFirstPurchase(boolean firstPurchase) {
        this.firstPurchase = firstPurchase;
    }

    public boolean isFirstPurchaseGems() {
        return firstPurchaseGems;
    }

    public void setFirstPurchaseGems(boolean firstPurchaseGems) {
        this.firstPurchaseGems = firstPurchaseGems;
    }
}
