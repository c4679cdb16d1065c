/*
 * Holds the per-type balance data for army units (gold price, strength, health, oil and upkeep per
 * day, speed, growth coefficients and start values, saboteur counts, build recipes) and the static
 * helpers that read it. Most helpers are switch statements mapping each of the six ArmyUnitType
 * values to a constant, each with its own fallback for any other value. createDefaultUnits and
 * buildUnit turn a country's row in CountryConstants.armies into level-zero ArmyUnit objects.
 * getSumArmy turns a unit list into a single count by multiplying amounts by strength, applying a
 * defence bonus and dividing by ten. Several helpers read the PlayerCountry, BigResearchController
 * and MinistriesController singletons, so those must be ready before these helpers are called.
 */
package com.garvavo.modernage.factories;

import com.garvavo.modernage.CountryConstants;
import com.garvavo.modernage.controllers.BigResearchController;
import com.garvavo.modernage.controllers.MinistriesController;
import com.garvavo.modernage.enums.ArmyUnitType;
import com.garvavo.modernage.enums.BigResearchType;
import com.garvavo.modernage.enums.MilitaryBuildingType;
import com.garvavo.modernage.enums.MinistriesType;
import com.garvavo.modernage.enums.PopulationSegmentType;
import com.garvavo.modernage.enums.TypeObjects;
import com.garvavo.modernage.models.ArmyUnit;
import com.garvavo.modernage.models.CostBuild;
import com.garvavo.modernage.models.PlayerCountry;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ArmyUnitFactory {

    /**
     * Gold price of one unit per type, read through getMercenaryGoldCostForType.
     */
    public static final int SWORDSMAN_GOLD = 35;
    public static final int SPEARMAN_GOLD = 1800;
    public static final int ARCHER_GOLD = 400;
    public static final int HORSEMAN_GOLD = 5000;
    public static final int WARSHIP_GOLD = 16500;
    public static final int SIEGE_WEAPON_GOLD = 12500;

    /**
     * Base strength per type, copied onto new units by buildUnit through
     * getDefaultStrengthForType.
     */
    public static final int SWORDSMAN_STRENGTH = 1;
    public static final int SPEARMAN_STRENGTH = 60;
    public static final int ARCHER_STRENGTH = 15;
    public static final int HORSEMAN_STRENGTH = 170;
    public static final int WARSHIP_STRENGTH = 550;
    public static final int SIEGE_WEAPON_STRENGTH = 415;

    public static final int SPERMAN_HEALTH = 250;
    public static final int ARCHER_HEALTH = 50;
    public static final int HORSEMAN_HEALTH = 400;
    public static final int WARSHIP_HEALTH = 1500;
    public static final int SIEGE_WEAPON_HEALTH = 900;
    public static final int SWORDSMAN_HEALTH = 5;

    /**
     * Oil used per unit per day, returned by getOilPerDayCostForType.
     */
    public static final double SWORDSMAN_OIL_EAT = 0.00405;
    public static final double SPEARMAN_OIL_EAT = 0.01215;
    public static final double ARCHER_OIL_EAT = 0.01215;
    public static final double HORSEMAN_OIL_EAT = 0.0405;
    public static final double WARSHIP_OIL_EAT = 0.405;
    public static final double SIEGE_WEAPON_OIL_EAT = 0.2025;

    /**
     * Daily upkeep used only while the procurement manager research is not finished; the cheaper
     * researched values are literals inside getMaintenanceCost.
     */
    public static final double SWORDSMAN_MAINTENANCE_DAY = 0.0001;
    public static final double SPEARMAN_MAINTENANCE_DAY = 0.01;
    public static final double ARCHER_MAINTENANCE_DAY = 0.01;
    public static final double HORSEMAN_MAINTENANCE_DAY = 0.05;
    public static final double WARSHIP_MAINTENANCE_DAY = 0.3;
    public static final double SIEGE_WEAPON_MAINTENANCE_DAY = 0.2;

    public static final double SPEARMAN_SPEED_COEFFICIENT = 1.5;
    public static final double ARCHER_SPEED_COEFFICIENT = 2;
    public static final double HORSEMAN_SPEED_COEFFICIENT = 0.7;
    public static final double WARSHIP_SPEED_COEFFICIENT = 1;
    public static final double SIEGE_WEAPON_SPEED_COEFFICIENT = 0.9;
    public static final double SWORDSMAN_SPEED_COEFFICIENT = 1.6;

    /**
     * Growth coefficients by army size band: the suffix is the exclusive upper bound of the band,
     * and BIG is used from 10,000 up. Larger armies get smaller coefficients.
     */
    public static final double WARSHIP_GROWTH_COEFF_BIG = 0.000003;
    public static final double WARSHIP_GROWTH_COEFF_10_000 = 0.000025;
    public static final double WARSHIP_GROWTH_COEFF_1_000 = 0.000075;
    public static final double WARSHIP_GROWTH_COEFF_100 = 0.0001;
    public static final double WARSHIP_GROWTH_COEFF_50 = 0.0003;
    public static final double WARSHIP_GROWTH_COEFF_20 = 0.001;

    /**
     * Saboteur count per type, returned by getSabouterForDestroy.
     */
    public static final int SWORDSMAN_SABOUTER_DESTROY = 1;
    public static final int SPEARMAN_SABOUTER_DESTROY = 34;
    public static final int ARCHER_SABOUTER_DESTROY = 8;
    public static final int HORSEMAN_SABOUTER_DESTROY = 52;
    public static final int WARSHIP_SABOUTER_DESTROY = 315;
    public static final int SIEGE_WEAPON_SABOUTER_DESTROY = 239;

    /**
     * Growth coefficient tables used by getCoeffGrowthUnit: TANK for SPEARMAN, SOLDIER for
     * SWORDSMAN, CANNON for ARCHER, BOMBER for HORSEMAN and SUBMARINE for SIEGE_WEAPON. The
     * SOLDIER bands go up to 1,000,000 instead of 10,000.
     */
    public static final double TANK_GROWTH_COEFF_20 = 0.01;
    public static final double TANK_GROWTH_COEFF_50 = 0.005;
    public static final double TANK_GROWTH_COEFF_100 = 0.002;
    public static final double TANK_GROWTH_COEFF_1_000 = 0.0007;
    public static final double TANK_GROWTH_COEFF_10_000 = 0.0002;
    public static final double TANK_GROWTH_COEFF_BIG = 0.000025;
    public static final double SOLDIER_GROWTH_COEFF_100_000 = 0.0007;
    public static final double SOLDIER_GROWTH_COEFF_1_000 = 0.0125;
    public static final double SOLDIER_GROWTH_COEFF_10_000 = 0.002;
    public static final double SOLDIER_GROWTH_COEFF_1_000_000 = 0.00007;
    public static final double SOLDIER_GROWTH_COEFF_BIG = 0.000025;
    public static final double CANNON_GROWTH_COEFF_20 = 0.01;
    public static final double CANNON_GROWTH_COEFF_50 = 0.005;
    public static final double CANNON_GROWTH_COEFF_100 = 0.002;
    public static final double CANNON_GROWTH_COEFF_1_000 = 0.0006;
    public static final double CANNON_GROWTH_COEFF_10_000 = 0.00015;
    public static final double CANNON_GROWTH_COEFF_BIG = 0.000015;
    public static final double BOMBER_GROWTH_COEFF_20 = 0.0025;
    public static final double BOMBER_GROWTH_COEFF_50 = 0.00125;
    public static final double BOMBER_GROWTH_COEFF_100 = 0.0005;
    public static final double BOMBER_GROWTH_COEFF_1_000 = 0.000175;
    public static final double BOMBER_GROWTH_COEFF_10_000 = 0.00005;
    public static final double BOMBER_GROWTH_COEFF_BIG = 0.00000625;
    public static final double SUBMARINE_GROWTH_COEFF_20 = 0.0008;
    public static final double SUBMARINE_GROWTH_COEFF_50 = 0.0002;
    public static final double SUBMARINE_GROWTH_COEFF_100 = 0.00009;
    public static final double SUBMARINE_GROWTH_COEFF_1_000 = 0.00007;
    public static final double SUBMARINE_GROWTH_COEFF_10_000 = 0.00002;
    public static final double SUBMARINE_GROWTH_COEFF_BIG = 0.0000025;


    /**
     * Per-type growth start values returned by getGrowthStartUnit.
     */
    public static final int CANNON_GROWTH_START = 15;
    public static final int BOMBER_GROWTH_START = 15;
    public static final int SOLDIER_GROWTH_START = 10;
    public static final int SUBMARINE_GROWTH_START = 20;
    public static final int TANK_GROWTH_START = 15;
    public static final int WARSHIP_GROWTH_START = 25;

    public static final int TANK_GROWTH_LESS_0 = 10;
    public static final int CANNON_GROWTH_LESS_0 = 9;
    public static final int BOMBER_GROWTH_LESS_0 = 5;
    public static final int SUBMARINE_GROWTH_LESS_0 = 1;
    public static final int WARSHIP_GROWTH_LESS_0 = 1;
    public static final int SOLDIER_GROWTH_LESS_0 = 50;

    /**
     * Build recipes, each made once at class load. costBuild hands out these same shared instances
     * rather than building new ones.
     */
    private static final CostBuild swordsmanBuild = new CostBuild(0.1)
            .put(MilitaryBuildingType.HELMET, 1)
            .put(PopulationSegmentType.WARRIORS, 1);

    private static final CostBuild spearmanBuild = new CostBuild(6.0)
            .put(MilitaryBuildingType.SHIELD, 1)
            .put(MilitaryBuildingType.SWORD, 1)
            .put(MilitaryBuildingType.SPEAR, 1)
            .put(MilitaryBuildingType.BOW, 1)
            .put(PopulationSegmentType.WARRIORS, 3);

    private static final CostBuild archerBuild = new CostBuild(1.3)
            .put(MilitaryBuildingType.SWORD, 1)
            .put(MilitaryBuildingType.BOW, 1)
            .put(PopulationSegmentType.WARRIORS, 3);

    private static final CostBuild horsemanBuild = new CostBuild(17.0)
            .put(MilitaryBuildingType.SHIELD, 3)
            .put(MilitaryBuildingType.SWORD, 1)
            .put(MilitaryBuildingType.SPEAR, 4)
            .put(PopulationSegmentType.WARRIORS, 10);

    private static final CostBuild warshipBuild = new CostBuild(55.2)
            .put(MilitaryBuildingType.SHIELD, 8)
            .put(MilitaryBuildingType.BOW, 5)
            .put(MilitaryBuildingType.SPEAR, 3)
            .put(MilitaryBuildingType.SHIP, 6)
            .put(PopulationSegmentType.WARRIORS, 100);

    private static final CostBuild siegeBuild = new CostBuild(41.8)
            .put(MilitaryBuildingType.SHIELD, 5)
            .put(MilitaryBuildingType.SPEAR, 2)
            .put(MilitaryBuildingType.SHIP, 6)
            .put(PopulationSegmentType.WARRIORS, 50);

    /**
     * Picks the growth coefficient for a unit type from the current army size. Bands are tested
     * from the largest threshold down, and each lower bound is inclusive. Example: WARSHIP with
     * army 75 fails the 10,000, 1,000 and 100 tests, passes the 50 test, and returns
     * WARSHIP_GROWTH_COEFF_100 = 0.0001. Army exactly 20 returns the _50 value.
     */
    public static BigDecimal getCoeffGrowthUnit(ArmyUnitType type, BigDecimal army) {
        switch (type) {
            case SWORDSMAN:
                // SWORDSMAN uses five bands up to 1,000,000. Example: 250,000 returns
                // SOLDIER_GROWTH_COEFF_1_000_000 = 0.00007, and 500 returns
                // SOLDIER_GROWTH_COEFF_1_000 = 0.0125.
                if (army.compareTo(BigDecimal.valueOf(1_000_000)) >= 0) {
                    return BigDecimal.valueOf(SOLDIER_GROWTH_COEFF_BIG);
                } else if (army.compareTo(BigDecimal.valueOf(100_000)) >= 0) {
                    return BigDecimal.valueOf(SOLDIER_GROWTH_COEFF_1_000_000);
                } else if (army.compareTo(BigDecimal.valueOf(10_000)) >= 0) {
                    return BigDecimal.valueOf(SOLDIER_GROWTH_COEFF_100_000);
                } else if (army.compareTo(BigDecimal.valueOf(1_000)) >= 0) {
                    return BigDecimal.valueOf(SOLDIER_GROWTH_COEFF_10_000);
                } else {
                    return BigDecimal.valueOf(SOLDIER_GROWTH_COEFF_1_000);
                }
            case SPEARMAN:
                if (army.compareTo(BigDecimal.valueOf(10_000)) >= 0) {
                    return BigDecimal.valueOf(TANK_GROWTH_COEFF_BIG);
                } else if (army.compareTo(BigDecimal.valueOf(1_000)) >= 0) {
                    return BigDecimal.valueOf(TANK_GROWTH_COEFF_10_000);
                } else if (army.compareTo(BigDecimal.valueOf(100)) >= 0) {
                    return BigDecimal.valueOf(TANK_GROWTH_COEFF_1_000);
                } else if (army.compareTo(BigDecimal.valueOf(50)) >= 0) {
                    return BigDecimal.valueOf(TANK_GROWTH_COEFF_100);
                } else if (army.compareTo(BigDecimal.valueOf(20)) >= 0) {
                    return BigDecimal.valueOf(TANK_GROWTH_COEFF_50);
                } else {
                    return BigDecimal.valueOf(TANK_GROWTH_COEFF_20);
                }
            case ARCHER:
                if (army.compareTo(BigDecimal.valueOf(10_000)) >= 0) {
                    return BigDecimal.valueOf(CANNON_GROWTH_COEFF_BIG);
                } else if (army.compareTo(BigDecimal.valueOf(1_000)) >= 0) {
                    return BigDecimal.valueOf(CANNON_GROWTH_COEFF_10_000);
                } else if (army.compareTo(BigDecimal.valueOf(100)) >= 0) {
                    return BigDecimal.valueOf(CANNON_GROWTH_COEFF_1_000);
                } else if (army.compareTo(BigDecimal.valueOf(50)) >= 0) {
                    return BigDecimal.valueOf(CANNON_GROWTH_COEFF_100);
                } else if (army.compareTo(BigDecimal.valueOf(20)) >= 0) {
                    return BigDecimal.valueOf(CANNON_GROWTH_COEFF_50);
                } else {
                    return BigDecimal.valueOf(CANNON_GROWTH_COEFF_20);
                }
            case HORSEMAN:
                if (army.compareTo(BigDecimal.valueOf(10_000)) >= 0) {
                    return BigDecimal.valueOf(BOMBER_GROWTH_COEFF_BIG);
                } else if (army.compareTo(BigDecimal.valueOf(1_000)) >= 0) {
                    return BigDecimal.valueOf(BOMBER_GROWTH_COEFF_10_000);
                } else if (army.compareTo(BigDecimal.valueOf(100)) >= 0) {
                    return BigDecimal.valueOf(BOMBER_GROWTH_COEFF_1_000);
                } else if (army.compareTo(BigDecimal.valueOf(50)) >= 0) {
                    return BigDecimal.valueOf(BOMBER_GROWTH_COEFF_100);
                } else if (army.compareTo(BigDecimal.valueOf(20)) >= 0) {
                    return BigDecimal.valueOf(BOMBER_GROWTH_COEFF_50);
                } else {
                    return BigDecimal.valueOf(BOMBER_GROWTH_COEFF_20);
                }
            case WARSHIP:
                if (army.compareTo(BigDecimal.valueOf(10_000)) >= 0) {
                    return BigDecimal.valueOf(WARSHIP_GROWTH_COEFF_BIG);
                } else if (army.compareTo(BigDecimal.valueOf(1_000)) >= 0) {
                    return BigDecimal.valueOf(WARSHIP_GROWTH_COEFF_10_000);
                } else if (army.compareTo(BigDecimal.valueOf(100)) >= 0) {
                    return BigDecimal.valueOf(WARSHIP_GROWTH_COEFF_1_000);
                } else if (army.compareTo(BigDecimal.valueOf(50)) >= 0) {
                    return BigDecimal.valueOf(WARSHIP_GROWTH_COEFF_100);
                } else if (army.compareTo(BigDecimal.valueOf(20)) >= 0) {
                    return BigDecimal.valueOf(WARSHIP_GROWTH_COEFF_50);
                } else {
                    return BigDecimal.valueOf(WARSHIP_GROWTH_COEFF_20);
                }
            case SIEGE_WEAPON:
                if (army.compareTo(BigDecimal.valueOf(10_000)) >= 0) {
                    return BigDecimal.valueOf(SUBMARINE_GROWTH_COEFF_BIG);
                } else if (army.compareTo(BigDecimal.valueOf(1_000)) >= 0) {
                    return BigDecimal.valueOf(SUBMARINE_GROWTH_COEFF_10_000);
                } else if (army.compareTo(BigDecimal.valueOf(100)) >= 0) {
                    return BigDecimal.valueOf(SUBMARINE_GROWTH_COEFF_1_000);
                } else if (army.compareTo(BigDecimal.valueOf(50)) >= 0) {
                    return BigDecimal.valueOf(SUBMARINE_GROWTH_COEFF_100);
                } else if (army.compareTo(BigDecimal.valueOf(20)) >= 0) {
                    return BigDecimal.valueOf(SUBMARINE_GROWTH_COEFF_50);
                } else {
                    return BigDecimal.valueOf(SUBMARINE_GROWTH_COEFF_20);
                }
            // Any other type gets zero growth rather than an exception.
            default:
                return BigDecimal.ZERO;
        }
    }

    /**
     * Growth start value per type. Unknown types fall back to the SWORDSMAN value of 10.
     */
    public static int getGrowthStartUnit(ArmyUnitType type) {
        switch (type) {
            case SWORDSMAN:
                return SOLDIER_GROWTH_START;
            case SPEARMAN:
                return TANK_GROWTH_START;
            case ARCHER:
                return CANNON_GROWTH_START;
            case HORSEMAN:
                return BOMBER_GROWTH_START;
            case WARSHIP:
                return WARSHIP_GROWTH_START;
            case SIEGE_WEAPON:
                return SUBMARINE_GROWTH_START;
            default:
                return SOLDIER_GROWTH_START;
        }
    }

    /**
     * Health per unit. Types outside the six known ones get 0.
     */
    public static int getHealthByType(ArmyUnitType type) {
        switch (type) {
            case SWORDSMAN:
                return SWORDSMAN_HEALTH;
            case SPEARMAN:
                return SPERMAN_HEALTH;
            case ARCHER:
                return ARCHER_HEALTH;
            case HORSEMAN:
                return HORSEMAN_HEALTH;
            case WARSHIP:
                return WARSHIP_HEALTH;
            case SIEGE_WEAPON:
                return SIEGE_WEAPON_HEALTH;
            default:
                return 0;
        }
    }

    /**
     * Returns the shared recipe for the type. Unknown types get the swordsman recipe.
     */
    public static CostBuild costBuild(ArmyUnitType type) {
        switch (type) {
            case SWORDSMAN:
                return swordsmanBuild;
            case SPEARMAN:
                return spearmanBuild;
            case ARCHER:
                return archerBuild;
            case HORSEMAN:
                return horsemanBuild;
            case WARSHIP:
                return warshipBuild;
            case SIEGE_WEAPON:
                return siegeBuild;
            default:
                return swordsmanBuild;
        }
    }

    /**
     * Base strength before level bonuses. The fallback of 1 matches SWORDSMAN_STRENGTH.
     */
    public static int getDefaultStrengthForType(ArmyUnitType unitType) {
        switch (unitType) {
            case SWORDSMAN:
                return SWORDSMAN_STRENGTH;
            case SPEARMAN:
                return SPEARMAN_STRENGTH;
            case ARCHER:
                return ARCHER_STRENGTH;
            case HORSEMAN:
                return HORSEMAN_STRENGTH;
            case WARSHIP:
                return WARSHIP_STRENGTH;
            case SIEGE_WEAPON:
                return SIEGE_WEAPON_STRENGTH;
            default:
                return 1;
        }
    }

    /**
     * With no default branch, any type not listed leaves the switch and gets the swordsman price
     * of 35.
     */
    public static int getMercenaryGoldCostForType(ArmyUnitType type) {
        switch (type) {
            case SWORDSMAN:
                return SWORDSMAN_GOLD;
            case SPEARMAN:
                return SPEARMAN_GOLD;
            case ARCHER:
                return ARCHER_GOLD;
            case HORSEMAN:
                return HORSEMAN_GOLD;
            case WARSHIP:
                return WARSHIP_GOLD;
            case SIEGE_WEAPON:
                return SIEGE_WEAPON_GOLD;

        }
        return SWORDSMAN_GOLD;
    }

    /**
     * Oil per unit per day. Unknown types use none.
     */
    public static double getOilPerDayCostForType(ArmyUnitType armyUnitType) {
        switch (armyUnitType) {
            case SWORDSMAN:
                return SWORDSMAN_OIL_EAT;
            case SPEARMAN:
                return SPEARMAN_OIL_EAT;
            case ARCHER:
                return ARCHER_OIL_EAT;
            case HORSEMAN:
                return HORSEMAN_OIL_EAT;
            case WARSHIP:
                return WARSHIP_OIL_EAT;
            case SIEGE_WEAPON:
                return SIEGE_WEAPON_OIL_EAT;
            default:
                return 0.0;
        }
    }

    /**
     * Convenience overload that looks up whether MILITARY_TWO_PROCUREMENT_MANAGER is finished in
     * the BigResearchController singleton and delegates to the two-argument version.
     */
    public static double getMaintenanceCost(ArmyUnitType armyUnitType) {
        return getMaintenanceCost(armyUnitType,
                BigResearchController.getInstance().isFinish(BigResearchType.MILITARY_TWO_PROCUREMENT_MANAGER));
    }

    /**
     * Daily upkeep per unit, lowered once procurement research is done. Example: WARSHIP costs 0.3
     * without it and 0.2 with it, and SWORDSMAN drops from 0.0001 to 0.00008.
     */
    public static double getMaintenanceCost(ArmyUnitType armyUnitType, boolean hasProcurementManager) {
        if (hasProcurementManager) {
            switch (armyUnitType) {
                case SWORDSMAN:
                    return 0.00008;
                case SPEARMAN:
                    return 0.008;
                case ARCHER:
                    return 0.008;
                case HORSEMAN:
                    return 0.03;
                case WARSHIP:
                    return 0.2;
                case SIEGE_WEAPON:
                    return 0.1;
                default:
                    // Unknown types with research done get 0.00008, while the fallthrough below
                    // gives 0.0001 without research.
                    return 0.00008;
            }
        } else {
            switch (armyUnitType) {
                case SWORDSMAN:
                    return SWORDSMAN_MAINTENANCE_DAY;
                case SPEARMAN:
                    return SPEARMAN_MAINTENANCE_DAY;
                case ARCHER:
                    return ARCHER_MAINTENANCE_DAY;
                case HORSEMAN:
                    return HORSEMAN_MAINTENANCE_DAY;
                case WARSHIP:
                    return WARSHIP_MAINTENANCE_DAY;
                case SIEGE_WEAPON:
                    return SIEGE_WEAPON_MAINTENANCE_DAY;
            }
        }
        // Reached only from the unresearched branch, since every path of the researched switch
        // returns.
        return SWORDSMAN_MAINTENANCE_DAY;
    }

    /**
     * Maps a TypeObjects value to its army unit type and returns null for any value not listed. It
     * is the inverse of get3DUnitTypeByUnits, so a pairing changed in one must be changed in the
     * other.
     */
    public static ArmyUnitType getUnitTypeBy3DTypeUnits(TypeObjects typeObjects) {
        switch (typeObjects) {
            case Bomber:
                return ArmyUnitType.HORSEMAN;
            case Siege_Weapon:
                return ArmyUnitType.ARCHER;
            case Panzer:
                return ArmyUnitType.SPEARMAN;
            case Infantryman:
                return ArmyUnitType.SWORDSMAN;
            case Boat:
                return ArmyUnitType.WARSHIP;
            case Submarine:
                return ArmyUnitType.SIEGE_WEAPON;
        }
        return null;
    }

    /**
     * Maps each army unit type to its TypeObjects value, returning null if the type is not one of
     * the six.
     */
    public static TypeObjects get3DUnitTypeByUnits(ArmyUnitType armyUnitType) {
        switch (armyUnitType) {
            case SWORDSMAN:
                return TypeObjects.Infantryman;
            case SPEARMAN:
                return TypeObjects.Panzer;
            case ARCHER:
                return TypeObjects.Siege_Weapon;
            case HORSEMAN:
                return TypeObjects.Bomber;
            case WARSHIP:
                return TypeObjects.Boat;
            case SIEGE_WEAPON:
                return TypeObjects.Submarine;
        }
        return null;
    }

    /**
     * Saboteur count per type. Unknown types fall back to 1.
     */
    public static int getSabouterForDestroy(ArmyUnitType armyUnitType) {
        switch (armyUnitType) {
            case SWORDSMAN:
                return SWORDSMAN_SABOUTER_DESTROY;
            case SPEARMAN:
                return SPEARMAN_SABOUTER_DESTROY;
            case ARCHER:
                return ARCHER_SABOUTER_DESTROY;
            case HORSEMAN:
                return HORSEMAN_SABOUTER_DESTROY;
            case WARSHIP:
                return WARSHIP_SABOUTER_DESTROY;
            case SIEGE_WEAPON:
                return SIEGE_WEAPON_SABOUTER_DESTROY;
        }
        return 1;
    }

    /**
     * Speed coefficient per type. The fallback 1.6 equals the swordsman value.
     */
    public static double getArmyUnitSpeed(ArmyUnitType armyUnitType) {
        switch (armyUnitType) {
            case SWORDSMAN:
                return SWORDSMAN_SPEED_COEFFICIENT;
            case SPEARMAN:
                return SPEARMAN_SPEED_COEFFICIENT;
            case ARCHER:
                return ARCHER_SPEED_COEFFICIENT;
            case HORSEMAN:
                return HORSEMAN_SPEED_COEFFICIENT;
            case WARSHIP:
                return WARSHIP_SPEED_COEFFICIENT;
            case SIEGE_WEAPON:
                return SIEGE_WEAPON_SPEED_COEFFICIENT;
            default:
                return 1.6;
        }
    }

    /**
     * Builds a country's starting army from row countryId of CountryConstants.armies. Columns 0 to
     * 5 are read in the order SWORDSMAN, SPEARMAN, ARCHER, HORSEMAN, WARSHIP, SIEGE_WEAPON, so the
     * table layout must keep that order. A countryId outside the table, or a row shorter than six,
     * throws ArrayIndexOutOfBoundsException.
     */
    public static List<ArmyUnit> createDefaultUnits(int countryId) {
        List<ArmyUnit> defaultUnits = new ArrayList<>();
        // Amounts are stored as strings, matching ArmyUnit.setAmount, which keeps arbitrary-size
        // counts for the BigDecimal arithmetic in getSumArmy.
        defaultUnits.add(buildUnit(ArmyUnitType.SWORDSMAN, String.valueOf(CountryConstants.armies[countryId][0]), countryId));
        defaultUnits.add(buildUnit(ArmyUnitType.SPEARMAN, String.valueOf(CountryConstants.armies[countryId][1]), countryId));
        defaultUnits.add(buildUnit(ArmyUnitType.ARCHER, String.valueOf(CountryConstants.armies[countryId][2]), countryId));
        defaultUnits.add(buildUnit(ArmyUnitType.HORSEMAN, String.valueOf(CountryConstants.armies[countryId][3]), countryId));
        defaultUnits.add(buildUnit(ArmyUnitType.WARSHIP, String.valueOf(CountryConstants.armies[countryId][4]), countryId));
        defaultUnits.add(buildUnit(ArmyUnitType.SIEGE_WEAPON, String.valueOf(CountryConstants.armies[countryId][5]), countryId));
        return defaultUnits;
    }

    /**
     * Creates a fresh unit at level 0 with the base strength for its type. The amount string is
     * passed through unchecked.
     */
    public static ArmyUnit buildUnit(ArmyUnitType type, String amount, int countryOwner) {
        ArmyUnit unit = new ArmyUnit();
        unit.setType(type);
        unit.setAmount(amount);
        unit.setStrength(getDefaultStrengthForType(type));
        unit.setLevel(0);
        unit.setCountryId(countryOwner);
        return unit;
    }

    /**
     * Linear scan that returns the index of the first unit of the given type, or -1 when none is
     * present. Enum identity makes == sufficient.
     */
    public static int getIndexByType(ArrayList<ArmyUnit> list, ArmyUnitType type) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getType() == type) return i;
        }
        return -1;
    }

    /**
     * Desertion percentage grows by 5 for each full 180 days of the army's maintenance-days
     * counter, whatever its sign, and is capped at 100. Example: -400 days gives 400/180 = 2, so
     * 10; -3,780 days gives 21, which is over 20, so 100.
     */
    public static BigDecimal getDesertionProcent() {
        int result = Math.abs(PlayerCountry.getInstance().getMaintenanceDaysLeftArmy()) / 180;
        if (result > 20) return BigDecimal.valueOf(100);

        // Integer division above drops partial periods. At exactly 20 periods the result is also
        // 100.
        return BigDecimal.valueOf(result * 5);
    }

    /**
     * Converts a unit list into one army count. Each amount is multiplied by a strength, a defence
     * multiplier is applied, and the result is divided by ten. The list must not be empty, because
     * the owner is taken from its first element.
     */
    public static BigInteger getSumArmy(List<ArmyUnit> armyUnits) {
        BigDecimal fullStrength = BigDecimal.ZERO;
        int armyOwnerId = armyUnits.get(0).getCountryId();
        for (int i = 0; i < armyUnits.size(); i++) {
            // The branch is chosen by the owner of the first unit, not the current one. For the
            // player's army, strength comes from the player's own unit of the same type, including
            // level and officers, truncated to a whole number before multiplying.
            if (armyUnits.get(0).getCountryId() == PlayerCountry.getInstance().getId()) {
                fullStrength = fullStrength.add(new BigDecimal(armyUnits.get(i).getAmount()).
                        multiply(PlayerCountry.getInstance().getArmyUnitByType(armyUnits.get(i).getType())
                        .getStrengthWithLevelAndOfficers().setScale(0, RoundingMode.DOWN)));
            } else {
                // For other countries, strength comes from the unit itself, and the product of
                // amount and strength is truncated afterwards.
                fullStrength = fullStrength.add(new BigDecimal(armyUnits.get(i).getAmount()).
                        multiply(new BigDecimal(armyUnits.get(i).getStrengthWithLevel())) .setScale(0, RoundingMode.DOWN));
            }
        }

        // Player armies get a bonus of 1 plus defence ministry gold divided by 15,750, rounded to
        // two decimals. Example: 3,150 gold gives 0.20, so strength is multiplied by 1.20.
        if (PlayerCountry.getInstance().getId() == armyOwnerId) {
            fullStrength = (fullStrength.
                    multiply(BigDecimal.ONE.add((new BigDecimal(
                            MinistriesController.getInstance().getGoldSpendingForMinistry(MinistriesType.Ministries.DEFENCE)))
                            .divide((new BigDecimal(15750)), 2, RoundingMode.HALF_DOWN))));
        }
        else if (armyOwnerId < 1000) {
            // Other owners with an id below 1000 are multiplied by 1 plus their entry in
            // CountryConstants.defenceMinistryRatio. Ids of 1000 and above get no multiplier.
            fullStrength = fullStrength.multiply((new BigDecimal(CountryConstants.defenceMinistryRatio[armyOwnerId]).add(BigDecimal.ONE)));
        }

        // Any non-zero strength below ten still counts as one unit after dividing by ten
        BigDecimal roundedStrength = (fullStrength.compareTo(BigDecimal.ZERO) > 0 && fullStrength.compareTo(BigDecimal.TEN) < 0) ? BigDecimal.TEN : fullStrength;
        // The division by ten truncates. Example: 5 units at strength 60 give 300, times 1.20 is
        // 360, which yields 36. A total of 359.9 would yield 35.
        BigInteger countSoldiers = roundedStrength.divide(BigDecimal.TEN, 0, RoundingMode.DOWN).toBigInteger();

        return countSoldiers;
    }

    /**
     * Adds up all per-type counts in the map. An empty map gives zero.
     */
    public static BigInteger getSumArmy(HashMap<ArmyUnitType, BigInteger> armyMap) {
        BigInteger sum = BigInteger.ZERO;

        for (Map.Entry<ArmyUnitType, BigInteger> entry : armyMap.entrySet()) {
            sum = sum.add(entry.getValue());
        }
        return sum;
    }

    /**
     * Returns a new map with all six unit types set to the string "0", as a starting point for
     * per-type amounts.
     */
    public static HashMap<ArmyUnitType, String> getArmyHashDefoult() {
        HashMap<ArmyUnitType, String> armyUnits = new HashMap<>();
        armyUnits.put(ArmyUnitType.SWORDSMAN, "0");
        armyUnits.put(ArmyUnitType.SPEARMAN, "0");
        armyUnits.put(ArmyUnitType.ARCHER, "0");
        armyUnits.put(ArmyUnitType.HORSEMAN, "0");
        armyUnits.put(ArmyUnitType.SIEGE_WEAPON, "0");
        armyUnits.put(ArmyUnitType.WARSHIP, "0");
        return armyUnits;
    }
}
