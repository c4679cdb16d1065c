package com.garvavo.modernage.interfaces;

/**
 * Callback fired when the country with the given id has left the game.
 */
public interface CountryDeleted {
    void countryDeleted(int countryId);
}
