/*
 * Holds the starting state of every country as parallel static tables, where row i of each table
 * describes country i. Callers read the tables directly or through three helpers. getAvailableById
 * and getFossilBuildingsById map a FossilBuildingType to a column, and each uses a different
 * column order for its own table. getCountryIncome reduces the base income to a coarser level.
 * Nothing here changes at run time: every member is static and final, though the arrays' contents
 * can still be written through the references.
 */
package com.garvavo.modernage;

import com.garvavo.modernage.enums.FossilBuildingType;

/**
 * The starting world: one row per country, indexed by country id (0 to names.length - 1).
 * Every table has names.length rows; emblems has one more entry, the flag of allied armies.
 */
public class CountryConstants {

    /** String resource names of the countries, resolved through utils.ResByName. */
    public static final String[] names = {
            "country_aldoria", "country_borvania", "country_calderon", "country_dunmark",
            "country_eskaria", "country_falkreach", "country_galmor", "country_hestra",
            "country_istrenia", "country_jorvale", "country_karthal", "country_lunaria",
            "country_morvath", "country_norvessa", "country_ostravia", "country_pellandor"
    };

    /**
     * Compiled string resource ids in the same order as names, so namesId[i] and names[i] name the
     * same country. Code that has a Context can resolve these without a lookup by name.
     */
    public static final int[] namesId = {
            R.string.country_aldoria, R.string.country_borvania, R.string.country_calderon,
            R.string.country_dunmark, R.string.country_eskaria, R.string.country_falkreach,
            R.string.country_galmor, R.string.country_hestra, R.string.country_istrenia,
            R.string.country_jorvale, R.string.country_karthal, R.string.country_lunaria,
            R.string.country_morvath, R.string.country_norvessa, R.string.country_ostravia,
            R.string.country_pellandor
    };

    /**
     * Resource ids of the capitals' names, one per country in the names order. Unlike names, there
     * is no string-name twin of this table.
     */
    public static final int[] capitals = {
            R.string.capital_aldoria, R.string.capital_borvania, R.string.capital_calderon,
            R.string.capital_dunmark, R.string.capital_eskaria, R.string.capital_falkreach,
            R.string.capital_galmor, R.string.capital_hestra, R.string.capital_istrenia,
            R.string.capital_jorvale, R.string.capital_karthal, R.string.capital_lunaria,
            R.string.capital_morvath, R.string.capital_norvessa, R.string.capital_ostravia,
            R.string.capital_pellandor
    };

    /** Keys of the flag regions on the map sheets; the last one flies over allied armies. */
    public static final String[] emblems = {
            "aldoria", "borvania", "calderon", "dunmark", "eskaria", "falkreach", "galmor",
            "hestra", "istrenia", "jorvale", "karthal", "lunaria", "morvath", "norvessa",
            "ostravia", "pellandor", "allied"
    };

    /** 0, 1 or 2. */
    public static final int[] countryContinents = {0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 2, 2, 2};

    /** 1 with sea access, 0 without. */
    public static final int[] sea = {1, 1, 0, 1, 1, 0, 1, 1, 1, 0, 1, 1, 1, 1, 0, 1};

    /** Square kilometres. */
    public static final int[] areas = {
            550000, 310000, 120000, 90000, 780000, 45000, 230000, 160000, 1200000, 260000, 410000,
            75000, 640000, 330000, 180000, 520000
    };

    /**
     * Starting population of each country, one entry per country id. The values run from 2,100,000
     * (id 5) to 58,000,000 (id 8), so they fit in an int with room to spare.
     */
    public static final int[] populations = {
            42000000, 18000000, 6500000, 5200000, 31000000, 2100000, 11000000, 8300000, 58000000,
            9400000, 23000000, 3100000, 27000000, 12000000, 7600000, 20000000
    };

    /** Base gold income per day. */
    public static final int[] incomes = {
            260, 180, 120, 150, 210, 80, 140, 130, 300, 110, 170, 90, 200, 160, 100, 190
    };

    /** Index into ReligionType.values(). */
    public static final int[] religions = {1, 7, 1, 8, 5, 7, 5, 2, 0, 3, 4, 10, 6, 1, 9, 2};

    /** IdeologyType ordinal + 1, per country (1 to 7). */
    public static final int[] ideologies = {2, 1, 6, 2, 3, 7, 4, 5, 1, 3, 2, 6, 4, 2, 5, 1};

    /**
     * One small non-negative count per country, from 0 to 5. Several countries (ids 3, 5, 11 and
     * 14) start with 0.
     */
    public static final int[] votes = {5, 3, 1, 0, 4, 0, 2, 1, 5, 1, 3, 0, 4, 2, 0, 3};

    /**
     * One stone amount per country, indexed by country id like the other tables. Id 8 has the
     * largest value and id 5 the smallest, the same order these two countries have in areas.
     */
    public static final int[] stone = {
            75000, 51000, 32000, 29000, 98000, 24500, 43000, 36000, 140000, 46000, 61000, 27500,
            84000, 53000, 38000, 72000
    };

    /**
     * One wood amount per country, indexed by country id. Each value is below the same country's
     * stone value, for example 59000 against 75000 for id 0.
     */
    public static final int[] wood = {
            59000, 39800, 24600, 22200, 77400, 18600, 33400, 27800, 111000, 35800, 47800, 21000,
            66200, 41400, 29400, 56600
    };

    /** Added to 1 as the multiplier of the country's unit strength. */
    public static final double[] defenceMinistryRatio = {
            0.25, 0.04, 0.29, 0.07, 0.07, 0.19, 0.24, 0.1, 0.07, 0.14, 0.17, 0.14, 0.14, 0.08,
            0.03, 0.29
    };

    /** Columns: swordsmen, spearmen, archers, horsemen, warships, siege weapons. */
    public static final int[][] armies = {
            {6665, 4715, 2320, 2603, 43, 94}, // 0
            {2546, 2290, 1545, 662, 69, 50}, // 1
            {1541, 1253, 898, 97, 0, 16}, // 2
            {892, 522, 225, 255, 12, 7}, // 3
            {6074, 2257, 3346, 1875, 212, 71}, // 4
            {313, 285, 283, 43, 0, 2}, // 5
            {1335, 1433, 635, 652, 28, 26}, // 6
            {1483, 737, 918, 554, 10, 17}, // 7
            {8729, 5816, 7709, 2124, 272, 140}, // 8
            {869, 1346, 1399, 288, 0, 22}, // 9
            {2408, 2505, 1332, 569, 134, 23}, // 10
            {665, 199, 409, 90, 3, 2}, // 11
            {6347, 3488, 2760, 842, 48, 47}, // 12
            {1257, 1484, 1497, 627, 73, 24}, // 13
            {926, 1074, 1116, 375, 0, 16}, // 14
            {2419, 1474, 2265, 492, 107, 20} // 15
    };

    /** Columns: stable, barracks, shipyard, forge, workshop, aerodrome. */
    public static final int[][] militaryBuildings = {
            {16, 24, 4, 4, 10, 6}, // 0
            {3, 8, 4, 4, 1, 0}, // 1
            {2, 3, 0, 1, 1, 0}, // 2
            {1, 2, 1, 1, 0, 1}, // 3
            {11, 11, 6, 8, 2, 3}, // 4
            {1, 1, 0, 1, 0, 0}, // 5
            {3, 6, 2, 3, 0, 1}, // 6
            {1, 2, 1, 1, 1, 0}, // 7
            {9, 13, 13, 12, 11, 4}, // 8
            {2, 2, 0, 2, 2, 0}, // 9
            {5, 10, 5, 5, 6, 3}, // 10
            {1, 1, 1, 1, 0, 0}, // 11
            {6, 7, 8, 7, 6, 4}, // 12
            {4, 6, 3, 1, 0, 0}, // 13
            {1, 4, 0, 1, 0, 0}, // 14
            {3, 4, 3, 5, 4, 2} // 15
    };

    /**
     * Columns: salt, clothes, hats, fur, bread, meat, wheat, horses, cows, incense, sheep, flour;
     * about as many as the population eats (DomesticBuildingFactory rates), some short, some over.
     */
    public static final int[][] domesticBuildings = {
            {104, 303, 441, 145, 1109, 535, 390, 116, 254, 49, 384, 664}, // 0
            {44, 123, 182, 80, 434, 212, 172, 47, 119, 28, 140, 323}, // 1
            {20, 45, 73, 22, 143, 95, 53, 15, 52, 8, 61, 105}, // 2
            {15, 38, 41, 18, 162, 72, 39, 12, 43, 7, 35, 97}, // 3
            {93, 227, 291, 128, 956, 406, 296, 84, 252, 37, 220, 598}, // 4
            {5, 13, 18, 8, 50, 31, 19, 6, 17, 3, 17, 29}, // 5
            {27, 66, 92, 38, 312, 124, 91, 24, 93, 16, 83, 172}, // 6
            {23, 54, 81, 33, 245, 127, 78, 23, 61, 12, 76, 160}, // 7
            {190, 348, 615, 260, 1424, 830, 477, 126, 391, 91, 407, 998}, // 8
            {29, 53, 76, 34, 274, 113, 95, 24, 67, 14, 78, 154}, // 9
            {61, 161, 185, 81, 583, 344, 190, 59, 140, 29, 201, 381}, // 10
            {9, 19, 35, 13, 92, 34, 26, 8, 22, 4, 24, 50}, // 11
            {81, 154, 210, 97, 641, 393, 200, 60, 164, 33, 235, 500}, // 12
            {38, 88, 118, 43, 286, 142, 90, 33, 70, 20, 90, 195}, // 13
            {19, 53, 59, 27, 179, 111, 67, 16, 57, 13, 52, 129}, // 14
            {61, 138, 206, 85, 470, 252, 186, 55, 161, 31, 141, 297} // 15
    };

    /**
     * Columns: iron, copper, plumbum, gold, sawmill, quarry, oil, aluminum, rubber, uranium.
     * A building exists only where its resource is available.
     */
    public static final short[][] fossilBuildings = {
            {0, 0, 0, 0, 9, 15, 0, 0, 11, 16}, // 0
            {0, 0, 0, 9, 7, 8, 0, 0, 9, 0}, // 1
            {0, 0, 2, 0, 1, 2, 0, 3, 0, 3}, // 2
            {0, 2, 1, 1, 1, 3, 1, 0, 0, 1}, // 3
            {0, 8, 0, 0, 12, 3, 0, 0, 0, 18}, // 4
            {1, 1, 0, 1, 0, 1, 0, 0, 0, 1}, // 5
            {0, 0, 0, 0, 5, 3, 5, 6, 0, 0}, // 6
            {2, 3, 2, 0, 4, 3, 3, 0, 2, 0}, // 7
            {5, 0, 0, 25, 21, 31, 0, 33, 0, 24}, // 8
            {3, 5, 2, 2, 1, 1, 0, 0, 5, 0}, // 9
            {6, 9, 0, 11, 10, 8, 6, 12, 6, 10}, // 10
            {0, 0, 1, 0, 0, 0, 0, 0, 0, 1}, // 11
            {9, 0, 11, 14, 5, 4, 0, 0, 11, 7}, // 12
            {1, 0, 2, 1, 4, 2, 0, 3, 6, 0}, // 13
            {3, 3, 0, 0, 2, 3, 0, 0, 3, 1}, // 14
            {8, 2, 0, 11, 6, 3, 0, 0, 0, 4} // 15
    };

    /** Columns: gold, iron, copper, plumbum, oil, aluminum, rubber, sawmill, quarry, uranium. */
    public static final boolean[][] availableFossilResources = {
            {false, false, false, false, false, false, true, true, true, true}, // 0
            {true, false, false, false, false, false, true, true, true, false}, // 1
            {false, false, false, true, false, true, false, true, true, true}, // 2
            {true, false, true, true, true, false, false, true, true, true}, // 3
            {false, false, true, false, false, false, false, true, true, true}, // 4
            {true, true, true, false, false, false, false, false, true, true}, // 5
            {false, false, false, false, true, true, false, true, true, false}, // 6
            {false, true, true, true, true, false, true, true, true, false}, // 7
            {true, true, false, false, false, true, false, true, true, true}, // 8
            {true, true, true, true, false, false, true, true, true, false}, // 9
            {true, true, true, false, true, true, true, true, true, true}, // 10
            {false, false, false, true, false, false, false, false, false, true}, // 11
            {true, true, false, true, false, false, true, true, true, true}, // 12
            {true, true, false, true, false, true, true, true, true, false}, // 13
            {false, true, true, false, false, false, true, true, true, true}, // 14
            {true, true, true, false, false, false, false, true, true, true} // 15
    };

    /** Columns: program status (0 none, 1 in progress, 10 complete), warheads. */
    public static final int[][] nuclear = {
            {10, 25}, // 0
            {0, 0}, // 1
            {0, 0}, // 2
            {0, 0}, // 3
            {1, 0}, // 4
            {0, 0}, // 5
            {0, 0}, // 6
            {0, 0}, // 7
            {10, 60}, // 8
            {0, 0}, // 9
            {0, 0}, // 10
            {0, 0}, // 11
            {10, 15}, // 12
            {0, 0}, // 13
            {0, 0}, // 14
            {0, 0} // 15
    };

    /** Whether the country has the resource of this building type; power plants need none listed. */
    public static boolean getAvailableById(FossilBuildingType type, int countryId) {
        // availableFossilResources puts gold first (gold, iron, copper, plumbum, oil, ...), while
        // fossilBuildings puts iron first. The switch below therefore uses its own index per type
        // and must not be copied into getFossilBuildingsById. A type outside the ten listed, such
        // as a power plant, falls to default and returns false. A countryId outside 0 to 15 throws
        // before the switch is reached.
        boolean[] available = availableFossilResources[countryId];
        switch (type) {
            // Example: for country 1 the row starts with true, so GOLD_MINE returns true. In
            // fossilBuildings, that same country's gold column is index 3, which holds 9.
            case GOLD_MINE: return available[0];
            case IRON_MINE: return available[1];
            case COPPER_MINE: return available[2];
            case PLUMBUM_MINE: return available[3];
            case OIL_MINE: return available[4];
            case ALUMINUM_MINE: return available[5];
            case RUBBER_MINE: return available[6];
            case SAWMILL: return available[7];
            case QUARRY: return available[8];
            case URANIUM_MINE: return available[9];
            default: return false;
        }
    }

    /**
     * The country's starting buildings of the type, from fossilBuildings; power plants are not
     * in that table (0).
     */
    public static int getFossilBuildingsById(FossilBuildingType type, int countryId) {
        // Uses the column order of fossilBuildings (iron, copper, plumbum, gold, sawmill, quarry,
        // oil, aluminum, rubber, uranium), which differs from the availability table. The short is
        // widened to int on return.
        short[] buildings = fossilBuildings[countryId];
        switch (type) {
            case IRON_MINE: return buildings[0];
            case COPPER_MINE: return buildings[1];
            case PLUMBUM_MINE: return buildings[2];
            // Gold is the fourth column here but the first in availableFossilResources. For
            // country 8 this returns 25.
            case GOLD_MINE: return buildings[3];
            case SAWMILL: return buildings[4];
            case QUARRY: return buildings[5];
            case OIL_MINE: return buildings[6];
            case ALUMINUM_MINE: return buildings[7];
            case RUBBER_MINE: return buildings[8];
            case URANIUM_MINE: return buildings[9];
            // Types with no column in the table return 0 rather than throwing.
            default: return 0;
        }
    }

    /** Income level of the country: a tenth of its base income. */
    public static int getCountryIncome(int countryId) {
        // Integer division drops the remainder. Example: country 0 has income 260, giving 26;
        // country 5 has 80, giving 8; an income of 95 would give 9.
        return incomes[countryId] / 10;
    }
}
