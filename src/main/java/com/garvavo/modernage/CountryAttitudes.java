/*
 * Holds the fixed table of starting attitudes between countries and answers lookups by a pair of
 * country ids; getLength gives the number of countries the table covers.
 */
package com.garvavo.modernage;

/**
 * Starting attitudes between countries: -1 hostile, 0 neutral, 1 friendly. Symmetric.
 */
public class CountryAttitudes {

    /**
     * Row and column are both country ids in the order of CountryConstants.names, so the table is
     * 16 by 16 with 0 on the diagonal.
     */
    private static final int[][] attitudes = {
            {0, -1, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, // 0
            {-1, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, -1, 0, 0}, // 1
            {0, 0, 0, 0, -1, 1, 0, -1, 0, 0, 0, 0, 0, 0, 0, 0}, // 2
            {1, 0, 0, 0, 0, -1, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0}, // 3
            {0, 1, -1, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0}, // 4
            {0, 0, 1, -1, 0, 0, -1, 0, 0, 0, 0, 0, 0, 0, 0, 0}, // 5
            {0, 0, 0, 0, 1, -1, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0}, // 6
            {0, 0, -1, 1, 0, 0, 1, 0, 0, 0, 0, 0, 0, 1, 0, 0}, // 7
            {0, 0, 0, 0, 0, 0, 0, 0, 0, -1, 0, 1, 1, 0, 0, 0}, // 8
            {0, 0, 0, 0, 0, 0, 0, 0, -1, 0, 1, 0, 0, 0, 0, 0}, // 9
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, -1, 0, 1, 0}, // 10
            {0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, -1}, // 11
            {0, 0, 0, 0, 0, 0, 0, 0, 1, 0, -1, 0, 0, 0, 0, 0}, // 12
            {0, -1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, -1, 1}, // 13
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, -1, 0, 0}, // 14
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -1, 0, 1, 0, 0} // 15
    };

    /**
     * Direct array lookup with no range check, so an id outside 0 to 15 throws
     * ArrayIndexOutOfBoundsException. Because the table is symmetric, argument order does not
     * matter: getAttitudes(0, 3) and getAttitudes(3, 0) both return 1.
     */
    public static int getAttitudes(int countryId, int otherCountryId) {
        return attitudes[countryId][otherCountryId];
    }

    /**
     * Number of rows, 16, which callers can use as the bound for country ids.
     */
    public static int getLength() {
        return attitudes.length;
    }
}
