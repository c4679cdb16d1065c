/*
 * Holds a country's program progress and missile count as BigDecimal values. Jackson fills them,
 * and getUpdateString writes both back, keyed by countryId.
 */
package com.garvavo.modernage.models;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.garvavo.modernage.interfaces.Savable;

import java.math.BigDecimal;
import java.util.Locale;

/**
 * Progress of a country's nuclear program and its stock of missiles (mbr).
 */
public class NuclearProgram implements Savable {

    private int countryId;
    /**
     * Both values start at zero rather than null, so a fresh object formats as 0 in the update
     * statement.
     */
    private BigDecimal nuclearProgramStatus = BigDecimal.ZERO;
    private BigDecimal mbr = BigDecimal.ZERO;

    public int getCountryId() {
        return countryId;
    }

    public void setCountryId(int countryId) {
        this.countryId = countryId;
    }

    public BigDecimal getNuclearProgramStatus() {
        return nuclearProgramStatus;
    }

    public void setNuclearProgramStatus(BigDecimal nuclearProgramStatus) {
        this.nuclearProgramStatus = nuclearProgramStatus;
    }

    public BigDecimal getMbr() {
        return mbr;
    }

    public void setMbr(BigDecimal mbr) {
        this.mbr = mbr;
    }

    @JsonIgnore
    @Override
    public String getUpdateString() {
        // Both BigDecimals are quoted text from toString. Depending on scale this can use exponent
        // notation, for example 1E+3.
        return String.format(Locale.US, "UPDATE NUCLEAR_PROGRAM SET NUCLEAR_PROGRAM_STATUS = '%s', MBR = '%s' " +
                "WHERE COUNTRY_ID = %d", nuclearProgramStatus, mbr, countryId);
    }
}
