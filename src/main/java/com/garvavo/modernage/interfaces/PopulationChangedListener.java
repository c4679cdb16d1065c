/*
 * Single callback fired when population changes, carrying no details.
 */
package com.garvavo.modernage.interfaces;

public interface PopulationChangedListener {
    void populationChanged();
}
