/*
 * Holds one allied army: its id, the sending ally, its target, two day counts, a movement stage
 * number, a flag for help sent to the player, and six troop counts as BigInteger. getAmountByType
 * and setAmountByType reach those counts through ArmyUnitType. getUpdateString writes every field
 * except the id back to the row whose ALLIED_ARMY_ID matches.
 */
package com.garvavo.modernage.models;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.garvavo.modernage.enums.ArmyUnitType;
import com.garvavo.modernage.interfaces.Savable;

import java.math.BigInteger;
import java.util.Locale;

/**
 * Troops an ally sends to help targetCountryId. movementStage tells whether the army is on its way,
 * at the target or going home; playerTakesHelp marks help sent to the player.
 */
public class AlliedArmy implements Savable {

    /**
     * The key used in the WHERE of getUpdateString. It is never among the columns set.
     */
    private int alliedArmyId;
    private int allyCountryId;
    private int targetCountryId;
    private int daysLeft;
    private int totalDays;
    /**
     * A plain int. Nothing in this class names its values or checks their range.
     */
    private int movementStage;
    private boolean playerTakesHelp;
    /**
     * The counts start at BigInteger.ZERO, so a new army reads zero for each unit type until a
     * setter replaces the value.
     */
    private BigInteger swordsmen = BigInteger.ZERO;
    private BigInteger spearmen = BigInteger.ZERO;
    private BigInteger archers = BigInteger.ZERO;
    private BigInteger horsemen = BigInteger.ZERO;
    private BigInteger warships = BigInteger.ZERO;
    private BigInteger siegeWeapon = BigInteger.ZERO;

    public int getAlliedArmyId() {
        return alliedArmyId;
    }

    public void setAlliedArmyId(int alliedArmyId) {
        this.alliedArmyId = alliedArmyId;
    }

    public int getAllyCountryId() {
        return allyCountryId;
    }

    public void setAllyCountryId(int allyCountryId) {
        this.allyCountryId = allyCountryId;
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

    public int getMovementStage() {
        return movementStage;
    }

    public void setMovementStage(int movementStage) {
        this.movementStage = movementStage;
    }

    public boolean isPlayerTakesHelp() {
        return playerTakesHelp;
    }

    public void setPlayerTakesHelp(boolean playerTakesHelp) {
        this.playerTakesHelp = playerTakesHelp;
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
        // Any ArmyUnitType without a case gets ZERO, so a caller adding up all types counts it as
        // none instead of failing. A null type throws NullPointerException from the enum switch.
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
     * The amount is stored as given. Any type without a case is dropped without error, so
     * getAmountByType still returns ZERO for it afterwards.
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
     * Keeps the SQL text out of the properties Jackson reads from this bean.
     */
    @JsonIgnore
    @Override
    public String getUpdateString() {
        // The BigInteger counts go in as quoted text through %s, using their toString, so 1500
        // swordsmen become SWORDSMEN = '1500' and a count is written in full however large it is.
        // playerTakesHelp is stored as 1 or 0 in IS_TAKES_HELP.
        return String.format(Locale.US, "UPDATE ALLIED_ARMY SET ALLY_COUNTRY_ID = %d, TARGET_COUNTRY_ID = %d, DAYS_LEFT = %d, " +
                        "TOTAL_DAYS = %d, MOVEMENT_STAGE = %d, IS_TAKES_HELP = %d, SWORDSMEN = '%s', " +
                        "SPEARMEN = '%s', ARCHERS = '%s', HORSEMEN = '%s', WARSHIPS = '%s', " +
                        "SIEGE_WEAPON = '%s' WHERE ALLIED_ARMY_ID = %d",
                allyCountryId, targetCountryId, daysLeft, totalDays, movementStage, playerTakesHelp ? 1 : 0,
                swordsmen, spearmen, archers, horsemen, warships, siegeWeapon, alliedArmyId);
    }
}
