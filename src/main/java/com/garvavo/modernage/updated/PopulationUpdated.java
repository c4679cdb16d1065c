package com.garvavo.modernage.updated;

/**
 * Notified when the population has changed; listeners read it themselves.
 */
public interface PopulationUpdated {
    void populationChanged();
}
