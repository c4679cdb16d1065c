/*
 * Keeps one officer per OfficerType for the player. Stored officers are loaded, and each missing
 * type gets a new rank-0 officer that is saved at once, so a lookup by type finds one after
 * construction. Build speed and daily upkeep are derived from the ranks through OfficersFactory.
 */
package com.garvavo.modernage.controllers;

import com.garvavo.modernage.enums.OfficerType;
import com.garvavo.modernage.factories.OfficersFactory;
import com.garvavo.modernage.models.Officer;
import com.garvavo.modernage.repository.OfficersRepository;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * The player's officers, one per type, each with a rank (0 = not hired). The building officer's
 * rank speeds up construction.
 */
public class OfficersController {

    private static OfficersController ourInstance;

    private final List<Officer> officers;

    private OfficersController() {
        List<Officer> stored = new OfficersRepository().listAll();
        officers = stored == null ? new ArrayList<>() : stored;
        // Runs after the stored list is loaded, so existing officers keep their ranks; only absent
        // types get a new officer.
        for (OfficerType type : OfficerType.values()) {
            if (getOfficer(type) == null) {
                Officer officer = new Officer();
                officer.setOfficerType(type);
                officer.setOfficerRank(0);
                officers.add(officer);
                new OfficersRepository().save(officer);
            }
        }
    }

    public static OfficersController getInstance() {
        if (ourInstance == null) {
            ourInstance = new OfficersController();
        }
        return ourInstance;
    }

    public void reset() {
        ourInstance = null;
    }

    public List<Officer> getOfficers() {
        return officers;
    }

    /**
     * Linear search that returns the first officer of the type, and null only when the list holds
     * none of it.
     */
    public Officer getOfficer(OfficerType type) {
        for (Officer officer : officers) {
            if (officer.getOfficerType() == type) {
                return officer;
            }
        }
        return null;
    }

    /** 1 plus the building officer's bonus. */
    public BigDecimal getBuildSpeedCoeff() {
        // Relies on the constructor having added a building officer; a rank of 0 goes to the
        // factory like any other rank.
        return OfficersFactory.getBuildSpeedCoeff(getOfficer(OfficerType.BUILDING_OFFICER).getOfficerRank());
    }

    /** Gold a day all hired officers cost. */
    public BigDecimal getMaintenanceCost() {
        BigDecimal cost = BigDecimal.ZERO;
        for (Officer officer : officers) {
            // Unhired officers (rank 0) cost nothing, and trade officers are left out of the sum
            // at every rank.
            if (officer.getOfficerRank() > 0 && officer.getOfficerType() != OfficerType.TRADE_OFFICER) {
                cost = cost.add(BigDecimal.valueOf(OfficersFactory.getOfficerMaintainCost(officer.getOfficerType(), officer.getOfficerRank())));
            }
        }
        return cost;
    }
}
