package com.garvavo.modernage.controllers;

import com.garvavo.modernage.enums.InAppPurchaseType;
import com.garvavo.modernage.enums.RewardingVideoAdType;
import com.garvavo.modernage.models.InAppShopPurchases;
import com.garvavo.modernage.models.SocialVisited;
import com.garvavo.modernage.repository.InAppShopPurchasesRepository;

/**
 * What the player has bought, kept in the PURCHASES table, and every answer that depends on it.
 * Nothing counts as bought unless the billing path stored it; a new record has nothing bought.
 */
public class InAppShopController {

    private static final String PURCHASE_PREFIX = "InAppPurchase_";

    private static InAppShopController ourInstance;

    private final InAppShopPurchases purchases;
    private final SocialVisited socialVisited = new SocialVisited();
    private boolean videoReward;
    private RewardingVideoAdType videoAdType;

    private InAppShopController() {
        InAppShopPurchases stored = new InAppShopPurchasesRepository().load();
        if (stored == null) {
            stored = new InAppShopPurchases();
            new InAppShopPurchasesRepository().save(stored);
        }
        purchases = stored;
    }

    public static InAppShopController getInstance() {
        if (ourInstance == null) {
            ourInstance = new InAppShopController();
        }
        return ourInstance;
    }

    public void reset() {
        ourInstance = null;
    }

    public InAppShopPurchases getPurchases() {
        return purchases;
    }

    /** A copy holding only what survives a new game: the ads removal, the acceleration and the first-purchase flags. */
    public InAppShopPurchases getNonConsumablePurchases() {
        InAppShopPurchases kept = new InAppShopPurchases();
        kept.setAdsDisabled(purchases.isAdsDisabled());
        kept.setAccelerationEnabled(purchases.isAccelerationEnabled());
        kept.setFirstPurchase(purchases.isFirstPurchase());
        kept.setFirstPurchaseGems(purchases.isFirstPurchaseGems());
        return kept;
    }

    public SocialVisited getSocialVisited() {
        return socialVisited;
    }

    public boolean getEpidemiesDisabled() {
        return purchases.isEpidemiesDisabled();
    }

    public boolean getRiotsDisabled() {
        return purchases.isRiotsDisabled();
    }

    public boolean getAttacksDisabled() {
        return purchases.isAttacksDisabled();
    }

    public boolean getAccelerationEnabled() {
        return purchases.isAccelerationEnabled();
    }

    public boolean getAdsDisabled() {
        return purchases.isAdsDisabled();
    }

    public boolean getLiberalism() {
        return purchases.isLiberalismBuy();
    }

    public int getDailyIncome() {
        return purchases.getDailyIncome();
    }

    /** True while the gold-and-gems subscription is bought and its paid period runs. */
    public boolean isGoldGemsSubscriptionAndTime() {
        long now = System.currentTimeMillis();
        return purchases.isGoldGemsSub() && purchases.getGoldGemsStartTime() <= now && now < purchases.getGoldGemsFinishTime();
    }

    /** True once the initial values of the switch-off purchases were stored on this device. */
    public boolean hasSharedAnyConstantsPurchases() {
        for (InAppPurchaseType type : new InAppPurchaseType[]{InAppPurchaseType.EPIDEMIES, InAppPurchaseType.RIOTS, InAppPurchaseType.ATTACKS}) {
            if (GameEngineController.getShared().contains(PURCHASE_PREFIX + type.name())) {
                return true;
            }
        }
        return false;
    }

    /** A new game starts with the switch-off purchase of the type not bought. */
    public void setPurchasesInitialValue(InAppPurchaseType type) {
        switch (type) {
            case EPIDEMIES:
                purchases.setEpidemiesDisabled(false);
                break;
            case RIOTS:
                purchases.setRiotsDisabled(false);
                break;
            case ATTACKS:
                purchases.setAttacksDisabled(false);
                break;
            default:
                return;
        }
        GameEngineController.getShared().edit().putBoolean(PURCHASE_PREFIX + type.name(), false).apply();
        new InAppShopPurchasesRepository().update(purchases);
    }

    public boolean isVideoReward() {
        return videoReward;
    }

    public void setVideoReward(boolean videoReward) {
        this.videoReward = videoReward;
    }

    public RewardingVideoAdType getVideoAdType() {
        return videoAdType;
    }
}
