/*
 * Callback interface whose implementers must provide two no-argument notification methods.
 */
package com.garvavo.modernage.updated;

public interface AnnexedCountryUpdated {
    void countryUpdated();

    void tensityChanged();
}
