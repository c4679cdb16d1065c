package com.garvavo.modernage.models;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.garvavo.modernage.controllers.MissionsController;
import com.garvavo.modernage.enums.FossilBuildingType;
import com.garvavo.modernage.enums.MissionType;
import com.garvavo.modernage.interfaces.Savable;

import java.util.Locale;

/**
 * How many mines, quarries or plants of one type a country has.
 */
public class FossilBuilding implements Savable {

    private int countryId;
    private FossilBuildingType type;
    private long amount;

    private FossilBuilding() {
    }

    public FossilBuilding(int countryId, FossilBuildingType type, long amount) {
        this.countryId = countryId;
        this.type = type;
        this.amount = amount;
    }

    /** Adds built buildings; they count for the BUILD mission of the type. */
    public void addBuildings(long amount) {
        this.amount += amount;
        MissionsController missionsController = MissionsController.getInstance();
        if (missionsController != null) missionsController.updateMission(MissionType.BUILD, type.toString(), amount);
    }

    public int getCountryId() {
        return countryId;
    }

    public FossilBuildingType getType() {
        return type;
    }

    public long getAmount() {
        return amount;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    /**
     * Rewrites the count of this building type in the owner's COUNTRY_BUILDING row.
     */
    @JsonIgnore
    @Override
    public String getUpdateString() {
        return String.format(Locale.US, "UPDATE COUNTRY_BUILDING SET AMOUNT = %d WHERE COUNTRY_ID = %d AND TYPE = '%s'",
                amount, countryId, type);
    }
}
