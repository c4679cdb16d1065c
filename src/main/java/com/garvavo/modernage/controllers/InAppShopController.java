package com.garvavo.modernage.controllers;

import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.enums.InAppPurchaseType;
import com.garvavo.modernage.enums.RewardingVideoAdType;
import com.garvavo.modernage.models.InAppShopPurchases;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.models.SocialVisited;
import com.garvavo.modernage.repository.InAppShopPurchasesRepository;
import com.garvavo.modernage.repository.SocialVisitedRepository;
import com.garvavo.modernage.utils.UpdatesListener;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * What the player has bought, kept in the PURCHASES table, and every answer that depends on it;
 * also the social pages visited (SOCIAL_VISITED). Nothing counts as bought unless the billing path
 * reported it through purchaseCompleted; a new record has nothing bought.
 */
public class InAppShopController {

    private static final String PURCHASE_PREFIX = "InAppPurchase_";
    private static final long SUBSCRIPTION_MS = 30L * 24 * 60 * 60 * 1000;
    /** Gold a day the gold-and-gems subscription adds while it runs. */
    public static final int SUBSCRIPTION_DAILY_GOLD = 3000;

    private static InAppShopController ourInstance;

    private final InAppShopPurchases purchases;
    private final SocialVisited socialVisited;
    private boolean videoReward;
    private RewardingVideoAdType videoAdType;

    private InAppShopController() {
        InAppShopPurchases stored = new InAppShopPurchasesRepository().load();
        if (stored == null) {
            stored = new InAppShopPurchases();
            new InAppShopPurchasesRepository().save(stored);
        }
        purchases = stored;
        SocialVisited visited = new SocialVisitedRepository().load();
        if (visited == null) {
            visited = new SocialVisited();
            new SocialVisitedRepository().save(visited);
        }
        socialVisited = visited;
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

    /**
     * A copy holding only what survives a new game: the ads removal, the acceleration, liberalism,
     * the subscription and the first-purchase flags.
     */
    public InAppShopPurchases getNonConsumablePurchases() {
        InAppShopPurchases kept = new InAppShopPurchases();
        kept.setAdsDisabled(purchases.isAdsDisabled());
        kept.setAccelerationEnabled(purchases.isAccelerationEnabled());
        kept.setLiberalismBuy(purchases.isLiberalismBuy());
        kept.setGoldGemsSub(purchases.isGoldGemsSub());
        kept.setGoldGemsStartTime(purchases.getGoldGemsStartTime());
        kept.setGoldGemsFinishTime(purchases.getGoldGemsFinishTime());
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

    /** Gold a day bought in the shop. */
    public BigInteger getDailyIncome() {
        return purchases.getDailyIncome() == null ? BigInteger.ZERO : purchases.getDailyIncome().toBigInteger();
    }

    /** True while the gold-and-gems subscription is bought and its paid period runs. */
    public boolean isGoldGemsSubscriptionAndTime() {
        long now = System.currentTimeMillis();
        return purchases.isGoldGemsSub() && purchases.getGoldGemsStartTime() <= now && now < purchases.getGoldGemsFinishTime();
    }

    /**
     * Once the subscription's paid period is over it is recorded as ended and the player is told
     * so, once; renewing buys it again.
     */
    public void checkSubscriptionExpired() {
        if (purchases.isGoldGemsSub() && System.currentTimeMillis() >= purchases.getGoldGemsFinishTime()) {
            purchases.setGoldGemsSub(false);
            new InAppShopPurchasesRepository().update(purchases);
            GameEngineController.onEvent(EventType.SUBSCRIPTION_EXPIRED, null);
        }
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

    /**
     * Records a purchase the billing path reported as paid: switch-offs and the acceleration are
     * kept, sale packs bring gems (the Royal Set also a daily gold income and no ads), the
     * subscription runs for thirty days.
     */
    public void purchaseCompleted(InAppPurchaseType type) {
        PlayerCountry player = PlayerCountry.getInstance();
        switch (type) {
            case ACCELERATION:
                purchases.setAccelerationEnabled(true);
                break;
            case ATTACKS:
                purchases.setAttacksDisabled(true);
                break;
            case EPIDEMIES:
                purchases.setEpidemiesDisabled(true);
                break;
            case RIOTS:
                purchases.setRiotsDisabled(true);
                break;
            case GOLD_GEMS_SUBSCRIPTION:
                long now = System.currentTimeMillis();
                purchases.setGoldGemsSub(true);
                purchases.setGoldGemsStartTime(now);
                purchases.setGoldGemsFinishTime(now + SUBSCRIPTION_MS);
                break;
            case ROYAL_SET:
                player.setGems(player.getGems() + 10_000);
                purchases.setAdsDisabled(true);
                BigDecimal income = purchases.getDailyIncome() == null ? BigDecimal.ZERO : purchases.getDailyIncome();
                purchases.setDailyIncome(income.add(BigDecimal.valueOf(500)));
                purchases.setFirstPurchaseGems(true);
                break;
            case GEMS_MADNESS:
                player.setGems(player.getGems() + 3_000);
                purchases.setFirstPurchaseGems(true);
                break;
            case TOP_3_SALES:
                player.setGems(player.getGems() + 1_500);
                purchases.setFirstPurchaseGems(true);
                break;
            case EASY_START:
                player.setGems(player.getGems() + 500);
                break;
        }
        purchases.setFirstPurchase(true);
        new InAppShopPurchasesRepository().update(purchases);
        UpdatesListener.baseBudgetUpdated();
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

    public void setVideoAdType(RewardingVideoAdType videoAdType) {
        this.videoAdType = videoAdType;
    }
}
