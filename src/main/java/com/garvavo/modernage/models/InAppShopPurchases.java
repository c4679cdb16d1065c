/*
 * Holds a flag or a count for each shop purchase and writes them all back as one SQL UPDATE on the
 * PURCHASES table through getUpdateString, the Savable method. Booleans are stored as 1 or 0
 * columns and the officer ranks as plain integers. The daily income goes out as quoted decimal
 * text, and the subscription bounds as long values. Jackson can read and write the object through
 * its accessors, while getUpdateString is kept out of the JSON by @JsonIgnore. Every boolean has
 * both an is- and a get- accessor, and both return the same field.
 */
package com.garvavo.modernage.models;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.garvavo.modernage.interfaces.Savable;

import java.math.BigDecimal;
import java.util.Locale;

/**
 * What the player has bought in the shop: the daily gold income bought, the events switched off,
 * premium and acceleration, officers (rank bought per post), the liberalism ideology, the gold-for-gems
 * subscription with its start and end time, and whether the first purchases (which grant one-off
 * bonuses) were made.
 */
public class InAppShopPurchases implements Savable {

    /**
     * Starts at zero rather than null, so the update text for a fresh object carries '0'. If null
     * is set later, %s writes it as the text 'null'.
     */
    private BigDecimal dailyIncome = BigDecimal.ZERO;
    private boolean epidemiesDisabled;
    private boolean attacksDisabled;
    private boolean riotsDisabled;
    private boolean premiumEnabled;
    private boolean accelerationEnabled;
    private boolean adsDisabled;
    private boolean liberalismBuy;
    /**
     * Subscription flag; its time window lives in goldGemsStartTime and goldGemsFinishTime, which
     * this class only stores and never compares with each other or with a clock.
     */
    private boolean goldGemsSub;
    /**
     * Officer ranks, one per post, stored and written exactly as given; this class does no range
     * check on them.
     */
    private int navyOfficer;
    private int militaryOfficer;
    private int generalOfficer;
    private int tributeOfficer;
    private int tradeOfficer;
    private int buildingOfficer;
    /**
     * Two separate flags, one for the first purchase in general and one for the first gems
     * purchase; each is written to its own IS_FIRST_PURCHASE column as 1 or 0.
     */
    private boolean firstPurchase;
    private boolean firstPurchaseGems;
    /**
     * Start and end of the subscription, written unchanged through %d to GOLD_GEMS_START_TIME and
     * GOLD_GEMS_FINISH_TIME; this class does not fix their unit.
     */
    private long goldGemsStartTime;
    private long goldGemsFinishTime;

    public BigDecimal getDailyIncome() {
        return dailyIncome;
    }

    public void setDailyIncome(BigDecimal dailyIncome) {
        this.dailyIncome = dailyIncome;
    }

    public boolean isEpidemiesDisabled() {
        return epidemiesDisabled;
    }

    public void setEpidemiesDisabled(boolean epidemiesDisabled) {
        this.epidemiesDisabled = epidemiesDisabled;
    }

    public boolean isAttacksDisabled() {
        return attacksDisabled;
    }

    public void setAttacksDisabled(boolean attacksDisabled) {
        this.attacksDisabled = attacksDisabled;
    }

    public boolean isRiotsDisabled() {
        return riotsDisabled;
    }

    public void setRiotsDisabled(boolean riotsDisabled) {
        this.riotsDisabled = riotsDisabled;
    }

    public boolean isPremiumEnabled() {
        return premiumEnabled;
    }

    public void setPremiumEnabled(boolean premiumEnabled) {
        this.premiumEnabled = premiumEnabled;
    }

    public boolean isAccelerationEnabled() {
        return accelerationEnabled;
    }

    public void setAccelerationEnabled(boolean accelerationEnabled) {
        this.accelerationEnabled = accelerationEnabled;
    }

    public boolean isAdsDisabled() {
        return adsDisabled;
    }

    public void setAdsDisabled(boolean adsDisabled) {
        this.adsDisabled = adsDisabled;
    }

    public boolean isLiberalismBuy() {
        return liberalismBuy;
    }

    public void setLiberalismBuy(boolean liberalismBuy) {
        this.liberalismBuy = liberalismBuy;
    }

    public boolean isGoldGemsSub() {
        return goldGemsSub;
    }

    public void setGoldGemsSub(boolean goldGemsSub) {
        this.goldGemsSub = goldGemsSub;
    }

    public int getNavyOfficer() {
        return navyOfficer;
    }

    public void setNavyOfficer(int navyOfficer) {
        this.navyOfficer = navyOfficer;
    }

    public int getMilitaryOfficer() {
        return militaryOfficer;
    }

    public void setMilitaryOfficer(int militaryOfficer) {
        this.militaryOfficer = militaryOfficer;
    }

    public int getGeneralOfficer() {
        return generalOfficer;
    }

    public void setGeneralOfficer(int generalOfficer) {
        this.generalOfficer = generalOfficer;
    }

    public int getTributeOfficer() {
        return tributeOfficer;
    }

    public void setTributeOfficer(int tributeOfficer) {
        this.tributeOfficer = tributeOfficer;
    }

    public int getTradeOfficer() {
        return tradeOfficer;
    }

    public void setTradeOfficer(int tradeOfficer) {
        this.tradeOfficer = tradeOfficer;
    }

    public int getBuildingOfficer() {
        return buildingOfficer;
    }

    public void setBuildingOfficer(int buildingOfficer) {
        this.buildingOfficer = buildingOfficer;
    }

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

    public long getGoldGemsStartTime() {
        return goldGemsStartTime;
    }

    public void setGoldGemsStartTime(long goldGemsStartTime) {
        this.goldGemsStartTime = goldGemsStartTime;
    }

    public long getGoldGemsFinishTime() {
        return goldGemsFinishTime;
    }

    public void setGoldGemsFinishTime(long goldGemsFinishTime) {
        this.goldGemsFinishTime = goldGemsFinishTime;
    }

    @JsonIgnore
    @Override
    public String getUpdateString() {
        // Builds one UPDATE with no WHERE clause, so it sets these columns on every row of
        // PURCHASES. Locale.US keeps the digits ASCII whatever the device locale is. Each boolean
        // goes out as 1 or 0; for example, premium on and ads off give PREMIUM_ENABLED = 1 and
        // ADS_DISABLED = 0. The arguments must follow the column order of the template, which puts
        // IS_LIBERALISM_BUY and GOLD_GEMS_SUB after the first-purchase flags rather than in field
        // declaration order.
        return String.format(Locale.US, "UPDATE PURCHASES SET DAILY_INCOME = '%s', EPIDEMIES_DISABLED = %d, ATTACKS_DISABLED = %d, " +
                        "RIOTS_DISABLED = %d, PREMIUM_ENABLED = %d, ACCELERATION_ENABLED = %d, ADS_DISABLED = %d, " +
                        "NAVY_OFFICER = %d, MILITARY_OFFICER = %d, GENERAL_OFFICER = %d, TRIBUTE_OFFICER = %d, " +
                        "TRADE_OFFICER = %d, BUILDING_OFFICER = %d, IS_FIRST_PURCHASE_DONE = %d, " +
                        "IS_FIRST_PURCHASE_GEMS_DONE = %d, IS_LIBERALISM_BUY = %d, GOLD_GEMS_SUB = %d, " +
                        "GOLD_GEMS_START_TIME = %d, GOLD_GEMS_FINISH_TIME = %d",
                dailyIncome, epidemiesDisabled ? 1 : 0, attacksDisabled ? 1 : 0, riotsDisabled ? 1 : 0,
                premiumEnabled ? 1 : 0, accelerationEnabled ? 1 : 0, adsDisabled ? 1 : 0, navyOfficer,
                militaryOfficer, generalOfficer, tributeOfficer, tradeOfficer, buildingOfficer,
                firstPurchase ? 1 : 0, firstPurchaseGems ? 1 : 0, liberalismBuy ? 1 : 0, goldGemsSub ? 1 : 0,
                goldGemsStartTime, goldGemsFinishTime);
    }

    /**
     * Returns the same field as isEpidemiesDisabled, offered again in get- form; each getter from
     * here to the end mirrors one of the is- accessors above.
     */
    public boolean getEpidemiesDisabled() {
        return epidemiesDisabled;
    }

    public boolean getAttacksDisabled() {
        return attacksDisabled;
    }

    public boolean getRiotsDisabled() {
        return riotsDisabled;
    }

    public boolean getPremiumEnabled() {
        return premiumEnabled;
    }

    public boolean getAccelerationEnabled() {
        return accelerationEnabled;
    }

    public boolean getAdsDisabled() {
        return adsDisabled;
    }

    public boolean getLiberalismBuy() {
        return liberalismBuy;
    }

    public boolean getGoldGemsSub() {
        return goldGemsSub;
    }
}
