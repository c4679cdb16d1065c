/*
 * Declares a single no-argument, void callback named countryInfoUpdated for implementers.
 */
package com.garvavo.modernage.interfaces;

public interface CountryInfoUpdated {
    void countryInfoUpdated();
}
