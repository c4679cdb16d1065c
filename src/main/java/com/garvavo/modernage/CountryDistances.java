/*
 * Holds a fixed table of travel days between each pair of countries, indexed by country id in the
 * CountryConstants order. getDistance is a raw lookup. getDistancePlayer measures from
 * GameEngineController.playerCountryId, so that field must already hold a valid country id before
 * it is called.
 */
package com.garvavo.modernage;

import com.garvavo.modernage.controllers.GameEngineController;

/**
 * Travelling days between countries: a symmetric table with 0 on the diagonal; crossing to
 * another continent adds ten days.
 */
public class CountryDistances {

    /**
     * The table is 16 by 16. Row and column are the departure and arrival country; because the
     * table is symmetric, the order of the pair does not change the result.
     */
    private static final int[][] distances = {
            {0, 10, 9, 10, 15, 14, 20, 16, 53, 59, 50, 61, 58, 52, 60, 56}, // 0
            {10, 0, 10, 15, 10, 13, 17, 19, 47, 53, 45, 55, 52, 50, 57, 55}, // 1
            {9, 10, 0, 10, 11, 9, 15, 12, 50, 55, 46, 59, 53, 46, 54, 50}, // 2
            {10, 15, 10, 0, 18, 14, 21, 10, 56, 61, 52, 65, 59, 49, 57, 52}, // 3
            {15, 10, 11, 18, 0, 9, 10, 19, 42, 47, 38, 50, 46, 43, 51, 49}, // 4
            {14, 13, 9, 14, 9, 0, 10, 14, 46, 50, 40, 55, 48, 41, 49, 45}, // 5
            {20, 17, 15, 21, 10, 10, 0, 19, 40, 43, 34, 49, 41, 36, 44, 42}, // 6
            {16, 19, 12, 10, 19, 14, 19, 0, 56, 60, 50, 65, 56, 44, 52, 46}, // 7
            {53, 47, 50, 56, 42, 46, 40, 56, 0, 11, 14, 12, 17, 46, 50, 55}, // 8
            {59, 53, 55, 61, 47, 50, 43, 60, 11, 0, 13, 15, 12, 44, 46, 53}, // 9
            {50, 45, 46, 52, 38, 40, 34, 50, 14, 13, 0, 22, 11, 35, 39, 45}, // 10
            {61, 55, 59, 65, 50, 55, 49, 65, 12, 15, 22, 0, 23, 54, 57, 64}, // 11
            {58, 52, 53, 59, 46, 48, 41, 56, 17, 12, 11, 23, 0, 36, 37, 45}, // 12
            {52, 50, 46, 49, 43, 41, 36, 44, 46, 44, 35, 54, 36, 0, 11, 12}, // 13
            {60, 57, 54, 57, 51, 49, 44, 52, 50, 46, 39, 57, 37, 11, 0, 13}, // 14
            {56, 55, 50, 52, 49, 45, 42, 46, 55, 53, 45, 64, 45, 12, 13, 0} // 15
    };

    /**
     * No range check: an id outside 0 to 15 throws ArrayIndexOutOfBoundsException.
     */
    public static int getDistance(int fromCountryId, int toCountryId) {
        return distances[fromCountryId][toCountryId];
    }

    /** Days from the player's country to countryId scaled by factor, at least one. */
    public static int getDistancePlayer(int countryId, double factor) {
        int days = getDistance(GameEngineController.playerCountryId, countryId);
        // Math.round on a double returns a long, which is cast back to int. The floor of 1 covers
        // the player's own country (distance 0) and a zero or tiny factor. Example: player 0 to
        // country 8 is 53 days; with factor 0.5 that is 26.5, rounded to 27; with factor 0.01 it
        // is 0.53, rounded to 1.
        return Math.max(1, (int) Math.round(days * factor));
    }
}
