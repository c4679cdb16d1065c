/*
 * Holds one country's map state. The stored annexation fields come from a CountryOnMapDecoder or
 * from the setters, and the drawing fields are set by the map. getUpdateString writes the stored
 * fields back as a single SQL UPDATE keyed by country id.
 */
package com.garvavo.modernage.libgdx.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.garvavo.modernage.interfaces.Savable;

import java.util.Locale;

/**
 * A country as the world map draws it. The map id is "0" + country id (id 12 gives "012"); the
 * annexation fields are stored in MAP_COUNTRY, while the map id, name and centre are set each time
 * the map loads. updated marks entries whose annexation fields must be kept as they are.
 */
public class CountryOnMap implements Savable {
    private int countryId;
    private String mapId;
    private String fullName;
    private float centerX;
    private float centerY;
    private boolean annexed;
    /**
     * Stays -1 until an annexor is set; the decoder uses the same default.
     */
    private int annexedById = -1;
    private boolean annexorNameVisible;
    /**
     * Neither stored in MAP_COUNTRY nor carried by the decoder, so it is false after decoding.
     */
    private boolean hasAnnexedCountries;
    private boolean updated;

    public CountryOnMap() {
    }

    /**
     * mapId, fullName, the centre and hasAnnexedCountries keep their defaults here.
     */
    public CountryOnMap(CountryOnMapDecoder decoder) {
        countryId = decoder.getCountryId();
        annexed = decoder.isAnnexed();
        annexedById = decoder.getAnnexedById();
        annexorNameVisible = decoder.isAnnexorNameVisible();
        updated = decoder.isUpdated();
    }

    public int getCountryId() {
        return countryId;
    }

    public void setCountryId(int countryId) {
        this.countryId = countryId;
    }

    public String getMapId() {
        return mapId;
    }

    public void setMapId(String mapId) {
        this.mapId = mapId;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public float getCenterX() {
        return centerX;
    }

    public void setCenterX(float centerX) {
        this.centerX = centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    public void setCenterY(float centerY) {
        this.centerY = centerY;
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

    public boolean isHasAnnexedCountries() {
        return hasAnnexedCountries;
    }

    public void setHasAnnexedCountries(boolean hasAnnexedCountries) {
        this.hasAnnexedCountries = hasAnnexedCountries;
    }

    public boolean isUpdated() {
        return updated;
    }

    public void setUpdated(boolean updated) {
        this.updated = updated;
    }

    @JsonIgnore
    @Override
    public String getUpdateString() {
        // Writes booleans as 0 or 1, and Locale.US keeps the numbers in ASCII digits. Country 5
        // annexed by 12 with updated set gives "UPDATE MAP_COUNTRY SET ANNEXED = 1, ANNEXED_BY_ID
        // = 12, ANNEXOR_NAME_VISIBLE = 0, UPDATED = 1 WHERE COUNTRY_ID = 5".
        return String.format(Locale.US, "UPDATE MAP_COUNTRY SET ANNEXED = %d, ANNEXED_BY_ID = %d, " +
                        "ANNEXOR_NAME_VISIBLE = %d, UPDATED = %d WHERE COUNTRY_ID = %d", annexed ? 1 : 0, annexedById,
                annexorNameVisible ? 1 : 0, updated ? 1 : 0, countryId);
    }
}
