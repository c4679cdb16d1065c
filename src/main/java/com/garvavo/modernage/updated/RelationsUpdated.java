package com.garvavo.modernage.updated;

/**
 * Changes to the relations with other countries.
 */
public interface RelationsUpdated {
    void relationsUpdated();

    void relationsUpdated(int countryId);

    void relationUpdated(int countryId, double relationship);
}
