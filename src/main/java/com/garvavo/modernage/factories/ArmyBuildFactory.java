/*
 * Defines the fixed resource costs of six military building types and maps unit types to the
 * building that drafts them. createDefaultBuildings builds a country's starting set from its row
 * in CountryConstants.militaryBuildings, costBuild looks up a type's cost, and getDraftBuildings
 * picks the building for a unit type.
 */
package com.garvavo.modernage.factories;

import com.garvavo.modernage.CountryConstants;
import com.garvavo.modernage.enums.ArmyBuildType;
import com.garvavo.modernage.enums.ArmyUnitType;
import com.garvavo.modernage.enums.FossilBuildingType;
import com.garvavo.modernage.models.ArmyBuilding;
import com.garvavo.modernage.models.CostBuild;

import java.util.ArrayList;

public class ArmyBuildFactory {

    /**
     * Each cost is built once when the class loads by chaining put calls, one per resource
     * building, and is shared by every caller.
     */
    private static final CostBuild stableBuild = new CostBuild(120d, 0.5f)
            .put(FossilBuildingType.QUARRY, 40000)
            .put(FossilBuildingType.SAWMILL, 30000)
            .put(FossilBuildingType.IRON_MINE, 3600);

    private static final CostBuild barracsBuild = new CostBuild(10d, 0.1d)
            .put(FossilBuildingType.QUARRY, 1000)
            .put(FossilBuildingType.SAWMILL, 600);

    private static final CostBuild shipyardBuild = new CostBuild(720d, 2.0f)
            .put(FossilBuildingType.QUARRY, 180000)
            .put(FossilBuildingType.SAWMILL, 100000)
            .put(FossilBuildingType.IRON_MINE, 65000);


    private static final CostBuild forgeBuild = new CostBuild(365d, 0.5f)
            .put(FossilBuildingType.QUARRY, 27000)
            .put(FossilBuildingType.SAWMILL, 15000);

    private static final CostBuild workshopBuild = new CostBuild(365d, 0.5f)
            .put(FossilBuildingType.QUARRY, 9000)
            .put(FossilBuildingType.SAWMILL, 3500)
            .put(FossilBuildingType.IRON_MINE, 2000);

    private static final CostBuild aerodromeBuild = new CostBuild(365d, 1.0f)
            .put(FossilBuildingType.QUARRY, 100000)
            .put(FossilBuildingType.SAWMILL, 60000)
            .put(FossilBuildingType.IRON_MINE, 25000);

    /**
     * countryId indexes the outer array directly, so an id outside its range throws
     * ArrayIndexOutOfBoundsException, and each row needs at least six entries, read as columns 0
     * to 5 in the order STABLE, BARRACKS, SHIPYARD, FORGE, WORKSHOP, AERODROME.
     */
    public static ArrayList<ArmyBuilding> createDefaultBuildings(int countryId) {
        ArrayList<ArmyBuilding> buildings = new ArrayList<>();
        buildings.add(new ArmyBuilding(countryId, ArmyBuildType.STABLE, CountryConstants.militaryBuildings[countryId][0]));
        buildings.add(new ArmyBuilding(countryId, ArmyBuildType.BARRACKS, CountryConstants.militaryBuildings[countryId][1]));
        buildings.add(new ArmyBuilding(countryId, ArmyBuildType.SHIPYARD, CountryConstants.militaryBuildings[countryId][2]));
        buildings.add(new ArmyBuilding(countryId, ArmyBuildType.FORGE, CountryConstants.militaryBuildings[countryId][3]));
        buildings.add(new ArmyBuilding(countryId, ArmyBuildType.WORKSHOP, CountryConstants.militaryBuildings[countryId][4]));
        buildings.add(new ArmyBuilding(countryId, ArmyBuildType.AERODROME, CountryConstants.militaryBuildings[countryId][5]));
        return buildings;
    }

    /**
     * Returns the same static instance on every call rather than a new one. STABLE shares the
     * default branch, so any type without its own case gets the stable cost, and a null type
     * throws NullPointerException from the enum switch.
     */
    public static CostBuild costBuild(ArmyBuildType type) {
        switch (type) {
            case BARRACKS: return barracsBuild;
            case SHIPYARD: return shipyardBuild;
            case FORGE: return forgeBuild;
            case WORKSHOP: return workshopBuild;
            case AERODROME: return aerodromeBuild;
            case STABLE:
            default:
                return stableBuild;
        }
    }

    /**
     * WARSHIP and SIEGE_WEAPON both fall through to SHIPYARD, and any unit type without a case
     * here maps to BARRACKS.
     */
    public static ArmyBuildType getDraftBuildings(ArmyUnitType type) {
        switch (type) {
            case SPEARMAN:
                return ArmyBuildType.STABLE;
            case ARCHER:
                return ArmyBuildType.WORKSHOP;
            case HORSEMAN:
                return ArmyBuildType.AERODROME;
            case WARSHIP:
            case SIEGE_WEAPON:
                return ArmyBuildType.SHIPYARD;
            default:
                return ArmyBuildType.BARRACKS;
        }

    }

}
