package com.garvavo.modernage.updated;

import com.garvavo.modernage.libgdx.model.CountryOnMap;

import java.util.List;

/**
 * Receives the map entries of the countries that were just annexed.
 */
public interface CountryAnnexed {
    void countryAnnexed(List<CountryOnMap> countries);
}
