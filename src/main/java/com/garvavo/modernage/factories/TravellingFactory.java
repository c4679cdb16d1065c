package com.garvavo.modernage.factories;

import com.garvavo.modernage.CountryDistances;

public class TravellingFactory {

    /**
     * Returns the travel time between two countries, taken as the distance between them.
     */
    public static int getTime(int originCountry, int destinationCountry) {

        // Arguments pass through in the given order, and the distance is returned without scaling.
        return CountryDistances.getDistance(originCountry, destinationCountry);
    }
}
