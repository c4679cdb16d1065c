/*
 * Declares two no-argument callbacks, countryUpdated and tensityChanged, for implementers to
 * provide.
 */
package com.garvavo.modernage.interfaces;

public interface AnnexedCountryUpdated {
    void countryUpdated();
    void tensityChanged();
}
