package com.garvavo.modernage.interfaces;

/**
 * Callback fired when an action aimed at the given country has been carried out.
 */
public interface IActionComplete {
    void actionComplete(int countryId);
}
