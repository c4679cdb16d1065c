/*
 * Holds a per-country table of which disasters can strike, one row per country id in the
 * CountryConstants order. The three columns are always read by position; for example, countries 2,
 * 5, 7, 9, 10, 13 and 14 have no disasters at all.
 */
package com.garvavo.modernage;

public class CountryMinistriesConstants {

    /** Columns: tsunami, volcanic eruption, radioactive infection. */
    public static final boolean[][] availableDisasters = {
            {true, false, true}, // 0
            {false, true, false}, // 1
            {false, false, false}, // 2
            {true, false, false}, // 3
            {false, true, false}, // 4
            {false, false, false}, // 5
            {true, false, true}, // 6
            {false, false, false}, // 7
            {true, true, true}, // 8
            {false, false, false}, // 9
            {false, false, false}, // 10
            {true, true, false}, // 11
            {true, false, true}, // 12
            {false, false, false}, // 13
            {false, false, false}, // 14
            {true, true, false} // 15
    };
}
