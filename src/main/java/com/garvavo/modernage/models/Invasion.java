/*
 * Models one army movement between two countries: a troop count per unit type, a day countdown and
 * a direction flag. It saves itself as an UPDATE on the INVASION row that matches invasionId.
 * getAmountByType and setAmountByType map an ArmyUnitType to its field, and getCount sums over
 * every enum value through that same mapping. getMilitaryAction reads the shared
 * GameEngineController.playerCountryId, so its answer depends on which country is the player's at
 * the moment of the call.
 */
package com.garvavo.modernage.models;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.enums.ArmyUnitType;
import com.garvavo.modernage.enums.MilitaryActionType;
import com.garvavo.modernage.interfaces.Savable;

import java.math.BigInteger;
import java.util.Locale;

/**
 * An army on the march: from invaderCountryId against targetCountryId while isAttack is 1, or on its
 * way home when it is 0. queried marks an invasion asked for by another country.
 */
public class Invasion implements Savable {

    private int invasionId;
    private int invaderCountryId;
    private int targetCountryId;
    private int daysLeft;
    private int totalDays;
    /**
     * An int rather than a boolean: getMilitaryAction treats exactly 1 as an attack and any other
     * value as a march home.
     */
    private int isAttack;
    private boolean queried;
    /**
     * Troop counts start at zero, not null, so getCount can add them up on a freshly created
     * object.
     */
    private BigInteger swordsmen = BigInteger.ZERO;
    private BigInteger spearmen = BigInteger.ZERO;
    private BigInteger archers = BigInteger.ZERO;
    private BigInteger horsemen = BigInteger.ZERO;
    private BigInteger warships = BigInteger.ZERO;
    private BigInteger siegeWeapon = BigInteger.ZERO;

    public int getInvasionId() {
        return invasionId;
    }

    public void setInvasionId(int invasionId) {
        this.invasionId = invasionId;
    }

    public int getInvaderCountryId() {
        return invaderCountryId;
    }

    public void setInvaderCountryId(int invaderCountryId) {
        this.invaderCountryId = invaderCountryId;
    }

    public int getTargetCountryId() {
        return targetCountryId;
    }

    public void setTargetCountryId(int targetCountryId) {
        this.targetCountryId = targetCountryId;
    }

    public int getDaysLeft() {
        return daysLeft;
    }

    public void setDaysLeft(int daysLeft) {
        this.daysLeft = daysLeft;
    }

    public int getTotalDays() {
        return totalDays;
    }

    public void setTotalDays(int totalDays) {
        this.totalDays = totalDays;
    }

    public int getIsAttack() {
        return isAttack;
    }

    public void setIsAttack(int isAttack) {
        this.isAttack = isAttack;
    }

    public boolean isQueried() {
        return queried;
    }

    public void setQueried(boolean queried) {
        this.queried = queried;
    }

    public BigInteger getSwordsmen() {
        return swordsmen;
    }

    public void setSwordsmen(BigInteger swordsmen) {
        this.swordsmen = swordsmen;
    }

    public BigInteger getSpearmen() {
        return spearmen;
    }

    public void setSpearmen(BigInteger spearmen) {
        this.spearmen = spearmen;
    }

    public BigInteger getArchers() {
        return archers;
    }

    public void setArchers(BigInteger archers) {
        this.archers = archers;
    }

    public BigInteger getHorsemen() {
        return horsemen;
    }

    public void setHorsemen(BigInteger horsemen) {
        this.horsemen = horsemen;
    }

    public BigInteger getWarships() {
        return warships;
    }

    public void setWarships(BigInteger warships) {
        this.warships = warships;
    }

    public BigInteger getSiegeWeapon() {
        return siegeWeapon;
    }

    public void setSiegeWeapon(BigInteger siegeWeapon) {
        this.siegeWeapon = siegeWeapon;
    }

    /**
     * Troops of one type in this army.
     */
    public BigInteger getAmountByType(ArmyUnitType type) {
        // Unit types without a branch fall to the default and read as zero, so they add nothing in
        // getCount.
        switch (type) {
            case SWORDSMAN:
                return swordsmen;
            case SPEARMAN:
                return spearmen;
            case ARCHER:
                return archers;
            case HORSEMAN:
                return horsemen;
            case WARSHIP:
                return warships;
            case SIEGE_WEAPON:
                return siegeWeapon;
            default:
                return BigInteger.ZERO;
        }
    }

    /**
     * Writes the count for one type. A type with no field is ignored silently, and a later read of
     * it still returns zero. The amount is stored as given, including null.
     */
    public void setAmountByType(ArmyUnitType type, BigInteger amount) {
        switch (type) {
            case SWORDSMAN:
                swordsmen = amount;
                break;
            case SPEARMAN:
                spearmen = amount;
                break;
            case ARCHER:
                archers = amount;
                break;
            case HORSEMAN:
                horsemen = amount;
                break;
            case WARSHIP:
                warships = amount;
                break;
            case SIEGE_WEAPON:
                siegeWeapon = amount;
                break;
            default:
                break;
        }
    }

    /**
     * All troops of the army.
     */
    @JsonIgnore
    public BigInteger getCount() {
        // Walks ArmyUnitType.values() rather than the six fields, so a new enum value is only
        // counted once getAmountByType has a case for it. Example: 100 swordsmen and 20 archers
        // give 120.
        BigInteger count = BigInteger.ZERO;
        for (ArmyUnitType type : ArmyUnitType.values()) {
            count = count.add(getAmountByType(type));
        }
        return count;
    }

    /**
     * Lowers daysLeft by one with no lower bound, so calling it again at zero makes the value
     * negative.
     */
    public void decDays() {
        daysLeft--;
    }

    /**
     * How the march shows on the map: an attack on the player is DEFENCE, the player's own attack
     * INVASION, the player's march home RETURN; other countries' marches are INVASION_BOT.
     */
    @JsonIgnore
    public MilitaryActionType getMilitaryAction() {
        // Marches that are not attacks are settled first. Example: isAttack 0 with the player as
        // invader gives RETURN; with any other invader it gives INVASION_BOT.
        if (isAttack != 1) {
            return invaderCountryId == GameEngineController.playerCountryId
                    ? MilitaryActionType.RETURN : MilitaryActionType.INVASION_BOT;
        }
        // An attack aimed at the player counts as DEFENCE even when the player is also the
        // invader, because this check comes before the invader test.
        if (targetCountryId == GameEngineController.playerCountryId) {
            return MilitaryActionType.DEFENCE;
        }
        return invaderCountryId == GameEngineController.playerCountryId
                ? MilitaryActionType.INVASION : MilitaryActionType.INVASION_BOT;
    }

    @JsonIgnore
    @Override
    public String getUpdateString() {
        // Troop counts go out quoted as BigInteger text, so values beyond the long range survive,
        // and queried becomes 1 or 0. invasionId only selects the row and is never itself updated.
        return String.format(Locale.US, "UPDATE INVASION SET DAYS_LEFT = %d, TOTAL_DAYS = %d, TARGET_COUNTRY_ID = %d, " +
                        "SWORDSMEN = '%s', SPEARMEN = '%s', ARCHERS = '%s', HORSEMEN = '%s', WARSHIPS = '%s', " +
                        "SIEGE_WEAPON = '%s', INVADER_COUNTRY_ID = %d, IS_ATTACK = %d, " +
                        "IS_QUERIED = %d WHERE INVASION_ID = %d",
                daysLeft, totalDays, targetCountryId, swordsmen, spearmen, archers, horsemen, warships, siegeWeapon,
                invaderCountryId, isAttack, queried ? 1 : 0, invasionId);
    }
}
