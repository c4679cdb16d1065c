/*
 * Keeps one bandit group: its type, lifecycle status, day counter, map point, troops and the
 * player's accumulated losses. It saves them as an SQL UPDATE keyed by banditsId. The casualty map
 * starts with every unit type at zero, battles add to it through addArmyUnitsPlayerCasualties, and
 * getUpdateString reads six of the types into fixed *_LOST columns. decreaseDays and increaseDays
 * only step the counter; what the count means depends on status.
 */
package com.garvavo.modernage.models;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.garvavo.modernage.enums.ArmyUnitType;
import com.garvavo.modernage.enums.BanditType;
import com.garvavo.modernage.interfaces.Savable;
import com.garvavo.modernage.libgdx.model.Point;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Pirates or robbers. status is 0 while pending (daysLeft counts down to their appearance), 1 while
 * active (daysLeft counts the days alive) and 2 once defeated. The casualties they inflicted on the
 * player raise the reward for beating them.
 */
public class Bandits implements Savable {

    private int banditsId;
    private BanditType type;
    private int status;
    private int daysLeft;
    private int travellingDays;
    /**
     * Written with %s to TOTAL_COSTS, so it prints via Float.toString, e.g. 12.5.
     */
    private float totalCosts;
    private Point point = new Point();
    /**
     * Troops of the group; getUpdateString writes only the casualty counts, not these units.
     */
    private List<ArmyUnit> armyUnits = new ArrayList<>();
    private Map<ArmyUnitType, Long> armyUnitsPlayerCasualties;

    public Bandits() {
        // EnumMap with every ArmyUnitType preset to 0L, so a read never finds a missing key unless
        // the map is replaced through the setter.
        armyUnitsPlayerCasualties = new EnumMap<>(ArmyUnitType.class);
        for (ArmyUnitType type : ArmyUnitType.values()) {
            armyUnitsPlayerCasualties.put(type, 0L);
        }
    }

    public Bandits(int banditsId, BanditType type, int daysLeft) {
        // Runs the no-arg constructor first so the casualty map is filled before the other fields
        // are set.
        this();
        this.banditsId = banditsId;
        this.type = type;
        this.daysLeft = daysLeft;
    }

    public int getBanditsId() {
        return banditsId;
    }

    public void setBanditsId(int banditsId) {
        this.banditsId = banditsId;
    }

    public BanditType getType() {
        return type;
    }

    public void setType(BanditType type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getDaysLeft() {
        return daysLeft;
    }

    public void setDaysLeft(int daysLeft) {
        this.daysLeft = daysLeft;
    }

    public int getTravellingDays() {
        return travellingDays;
    }

    public void setTravellingDays(int travellingDays) {
        this.travellingDays = travellingDays;
    }

    public float getTotalCosts() {
        return totalCosts;
    }

    public void setTotalCosts(float totalCosts) {
        this.totalCosts = totalCosts;
    }

    public Point getPoint() {
        return point;
    }

    public void setPoint(Point point) {
        this.point = point;
    }

    public List<ArmyUnit> getArmyUnits() {
        return armyUnits;
    }

    public void setArmyUnits(List<ArmyUnit> armyUnits) {
        this.armyUnits = armyUnits;
    }

    public Map<ArmyUnitType, Long> getArmyUnitsPlayerCasualties() {
        return armyUnitsPlayerCasualties;
    }

    public void setArmyUnitsPlayerCasualties(Map<ArmyUnitType, Long> armyUnitsPlayerCasualties) {
        this.armyUnitsPlayerCasualties = armyUnitsPlayerCasualties;
    }

    public void decreaseDays() {
        daysLeft--;
    }

    public void increaseDays() {
        daysLeft++;
    }

    /**
     * Adds the player's losses of one battle to the casualties.
     */
    public void addArmyUnitsPlayerCasualties(HashMap<ArmyUnitType, BigInteger> losses) {
        // Adds each loss to the stored count, e.g. 5 SWORDSMAN before and 3 lost gives 8. A type
        // missing from the map starts from 0, and longValue keeps only the low 64 bits of the
        // BigInteger.
        for (Map.Entry<ArmyUnitType, BigInteger> entry : losses.entrySet()) {
            Long before = armyUnitsPlayerCasualties.get(entry.getKey());
            armyUnitsPlayerCasualties.put(entry.getKey(), (before == null ? 0 : before) + entry.getValue().longValue());
        }
    }

    private long lost(ArmyUnitType type) {
        // Tolerates a null map or a missing key, so a map set through the setter without every
        // type still saves zeros.
        Long count = armyUnitsPlayerCasualties == null ? null : armyUnitsPlayerCasualties.get(type);
        return count == null ? 0 : count;
    }

    @JsonIgnore
    @Override
    public String getUpdateString() {
        // status goes into the ACTIVE column as its number 0, 1 or 2, and the point is stored as
        // x, y and its id. Only these six unit types have loss columns here.
        return String.format(Locale.US, "UPDATE BANDITS SET TYPE = '%s', ACTIVE = %d, DAYS_LEFT = %d, TRAVELLING_DAYS = %d, " +
                        "TOTAL_COSTS = %s, POINT_X = %d, POINT_Y = %d, POINT_ID = '%s', SWORDSMAN_LOST = %d, " +
                        "SPEARMAN_LOST = %d, ARCHER_LOST = %d, HORSEMAN_LOST = %d, WARSHIP_LOST = %d, " +
                        "SIEGE_WEAPON_LOST = %d WHERE BANDITS_ID = %d",
                type, status, daysLeft, travellingDays, totalCosts, point.x, point.y, point.pointId,
                lost(ArmyUnitType.SWORDSMAN), lost(ArmyUnitType.SPEARMAN), lost(ArmyUnitType.ARCHER),
                lost(ArmyUnitType.HORSEMAN), lost(ArmyUnitType.WARSHIP), lost(ArmyUnitType.SIEGE_WEAPON), banditsId);
    }
}
