/*
 * Carries a country's id, annexation flags, annexor and updated flag. The converting constructor
 * copies them from a CountryOnMap, and the no-arg constructor with setters fills them one field at
 * a time.
 */
package com.garvavo.modernage.libgdx.model;

/**
 * The stored part of a CountryOnMap as the cloud save writes it; new CountryOnMap(decoder) turns
 * it back.
 */
public class CountryOnMapDecoder {
    private int countryId;
    private boolean annexed;
    /**
     * Defaults to -1, as in CountryOnMap, so a decoder whose annexor is never set gives a country
     * with annexedById -1.
     */
    private int annexedById = -1;
    private boolean annexorNameVisible;
    private boolean updated;

    public CountryOnMapDecoder() {
    }

    /**
     * mapId, fullName, the centre and hasAnnexedCountries are not copied.
     */
    public CountryOnMapDecoder(CountryOnMap country) {
        countryId = country.getCountryId();
        annexed = country.isAnnexed();
        annexedById = country.getAnnexedById();
        annexorNameVisible = country.isAnnexorNameVisible();
        updated = country.isUpdated();
    }

    public int getCountryId() {
        return countryId;
    }

    public void setCountryId(int countryId) {
        this.countryId = countryId;
    }

    public boolean isAnnexed() {
        return annexed;
    }

    public void setAnnexed(boolean annexed) {
        this.annexed = annexed;
    }

    public int getAnnexedById() {
        return annexedById;
    }

    public void setAnnexedById(int annexedById) {
        this.annexedById = annexedById;
    }

    public boolean isAnnexorNameVisible() {
        return annexorNameVisible;
    }

    public void setAnnexorNameVisible(boolean annexorNameVisible) {
        this.annexorNameVisible = annexorNameVisible;
    }

    public boolean isUpdated() {
        return updated;
    }

    public void setUpdated(boolean updated) {
        this.updated = updated;
    }
}
