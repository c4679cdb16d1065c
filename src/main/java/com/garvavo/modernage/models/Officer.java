/*
 * Holds an officer post and its rank. getUpdateString writes the rank to every OFFICERS row whose
 * type matches.
 */
package com.garvavo.modernage.models;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.garvavo.modernage.enums.OfficerType;
import com.garvavo.modernage.interfaces.Savable;

import java.util.Locale;

/**
 * An officer post and its rank (0 when the post is empty).
 */
public class Officer implements Savable {

    private OfficerType officerType;
    private int officerRank;

    public OfficerType getOfficerType() {
        return officerType;
    }

    public void setOfficerType(OfficerType officerType) {
        this.officerType = officerType;
    }

    public int getOfficerRank() {
        return officerRank;
    }

    public void setOfficerRank(int officerRank) {
        this.officerRank = officerRank;
    }

    @JsonIgnore
    @Override
    public String getUpdateString() {
        // The type is formatted with %s, which gives the enum's toString. A null type would print
        // as null.
        return String.format(Locale.US, "UPDATE OFFICERS SET OFFICER_RANK = %d WHERE OFFICER_TYPE = '%s'",
                officerRank, officerType);
    }
}
