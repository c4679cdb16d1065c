package com.garvavo.modernage.models;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.garvavo.modernage.controllers.OfficersController;
import com.garvavo.modernage.enums.ArmyUnitType;
import com.garvavo.modernage.enums.OfficerType;
import com.garvavo.modernage.interfaces.Savable;

import java.math.BigDecimal;
import java.util.Locale;

/**
 * A country's troops of one type. The head count is kept as decimal text; strength is the power of
 * one soldier before drill levels and officers.
 */
public class ArmyUnit implements Savable, Cloneable {

    private int countryId;
    private ArmyUnitType type;
    private String amount = "0";
    private int strength;
    private int level;
    private int researchLevel;

    public ArmyUnit() {
    }

    public ArmyUnit(int countryId, ArmyUnitType type, String amount, int strength) {
        this.countryId = countryId;
        this.type = type;
        this.amount = amount;
        this.strength = strength;
    }

    public int getCountryId() {
        return countryId;
    }

    public void setCountryId(int countryId) {
        this.countryId = countryId;
    }

    public ArmyUnitType getType() {
        return type;
    }

    public void setType(ArmyUnitType type) {
        this.type = type;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public int getStrength() {
        return strength;
    }

    public void setStrength(int strength) {
        this.strength = strength;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getResearchLevel() {
        return researchLevel;
    }

    public void setResearchLevel(int researchLevel) {
        this.researchLevel = researchLevel;
    }

    /**
     * Strength of one soldier with drill: each level adds 10%.
     */
    @JsonIgnore
    public double getStrengthWithLevel() {
        return strength * (1 + 0.1 * level);
    }

    /**
     * Strength with drill, raised 5% per rank of the officer in charge: the navy officer for
     * warships, the military officer for every other type.
     */
    @JsonIgnore
    public BigDecimal getStrengthWithLevelAndOfficers() {
        Officer officer = OfficersController.getInstance()
                .getOfficer(type == ArmyUnitType.WARSHIP ? OfficerType.NAVY_OFFICER : OfficerType.MILITARY_OFFICER);
        int rank = officer == null ? 0 : officer.getOfficerRank();
        return BigDecimal.valueOf(getStrengthWithLevel()).multiply(BigDecimal.valueOf(1 + 0.05 * rank));
    }

    @Override
    public ArmyUnit clone() {
        try {
            return (ArmyUnit) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Saves the player's unit: head count, drill and research level.
     */
    @JsonIgnore
    @Override
    public String getUpdateString() {
        return String.format(Locale.US, "UPDATE ARMY_UNIT_COUNTRY SET AMOUNT = '%s', LEVEL = %d, RESEARCH_LEVEL = %d " +
                "WHERE COUNTRY_ID = %d AND TYPE = '%s'", amount, level, researchLevel, countryId, type);
    }

    /**
     * Saves only the head count, for computer countries.
     */
    @JsonIgnore
    public String getUpdateStringForCountry() {
        return String.format(Locale.US, "UPDATE ARMY_UNIT_COUNTRY SET AMOUNT = '%s' WHERE COUNTRY_ID = %d AND TYPE = '%s'",
                amount, countryId, type);
    }
}
