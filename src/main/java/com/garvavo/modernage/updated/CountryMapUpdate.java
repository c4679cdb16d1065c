package com.garvavo.modernage.updated;

import com.garvavo.modernage.enums.BanditType;
import com.garvavo.modernage.libgdx.model.CountryOnMap;

/**
 * Map changes that the map screen draws: countries and bandits.
 */
public interface CountryMapUpdate {
    void countryMapUpdate(CountryOnMap countryOnMap);

    void addBanditsOnMap(int banditsId);

    void changeBanditsStatus(int banditsId, int status);

    void deleteBanditsFromMap(int banditsId);

    void findPirates();

    void updateCamera(BanditType type);
}
