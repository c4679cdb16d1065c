/*
 * Builds ministry building models from a static table of numeric spec rows keyed by each
 * ministry's Build enum constant. getBuilding turns one row into a MinistryBuilding with its days,
 * rating effect range, electricity use and material costs. createDefaultBuildings does this for
 * every constant, ministry by ministry, then sets the country id and a starting amount. The
 * starting amount is the population divided by the row's inhabitants per building. Sea ports get
 * zero without sea access, and communal housing divides the population by the country's income
 * level first.
 */
package com.garvavo.modernage.factories;

import com.garvavo.modernage.CountryConstants;
import com.garvavo.modernage.enums.MinistriesType;
import com.garvavo.modernage.models.MinistryBuilding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Ministry buildings: what one costs and does, and how many a country starts with. Starting
 * counts follow the population (one building per so many inhabitants); communal houses are as
 * many as the population needs at the start (see MinistryProductionController
 * .calculateCountCommunalBuildings). Lists come in the declaration order of each Build enum.
 */
public class MinistryBuildingFactory {

    /** Per building type: inhabitants per starting building (0: none), days, rating effect
     * min and max, electricity, gold, wood, stone, iron, copper, plumbum, aluminium, rubber. */
    private static final Map<Enum, double[]> specs = new HashMap<>();

    static {
        // Each row holds thirteen values in the order the field comment gives. For example, this
        // row means one nursery school per 50,000 inhabitants at the start, 20 days, 0.02
        // electricity, 300 gold, 800 wood and 1500 stone.
        spec(MinistriesType.Education.Build.NURSERY_SCHOOL, 50000, 20, 0, 0, 0.02, 300, 800, 1500, 0, 0, 0, 0, 0);
        spec(MinistriesType.Education.Build.SCHOOL, 60000, 30, 0, 0, 0.03, 500, 1000, 2500, 50, 0, 0, 0, 0);
        spec(MinistriesType.Education.Build.UNIVERSITY, 600000, 90, 0, 0, 0.1, 3000, 4000, 9000, 300, 100, 0, 0, 0);
        spec(MinistriesType.Health.Build.AMBULATORY, 100000, 25, 0, 0, 0.03, 400, 900, 1800, 50, 20, 0, 0, 0);
        spec(MinistriesType.Health.Build.HOSPITAL, 300000, 60, 0, 0, 0.08, 2000, 2500, 6000, 200, 100, 50, 0, 0);
        spec(MinistriesType.Health.Build.SOCIAL_CENTER, 250000, 40, 0, 0, 0.04, 800, 1500, 3000, 80, 0, 0, 0, 0);
        // Only the communal house rows have a nonzero effect range: 1 to 2 for apartment houses
        // and 0 to 1 for the other two. Their inhabitants-per-building values apply to a
        // population already divided by income level.
        spec(MinistriesType.HouseCommunal.Build.APARTMENT_HOUSE, 1200, 30, 1, 2, 0.002, 200, 500, 2500, 100, 0, 0, 0, 0);
        spec(MinistriesType.HouseCommunal.Build.HOUSE, 230, 15, 0, 1, 0.001, 50, 400, 600, 0, 0, 0, 0, 0);
        spec(MinistriesType.HouseCommunal.Build.DISREPAIR_HOUSE, 290, 10, 0, 1, 0.001, 30, 200, 300, 0, 0, 0, 0, 0);
        spec(MinistriesType.Infrastructure.Build.AIRPORT, 3000000, 180, 0, 0, 0.5, 20000, 10000, 60000, 3000, 500, 0, 2000, 300);
        spec(MinistriesType.Infrastructure.Build.BIKE_ROAD, 200000, 10, 0, 0, 0, 100, 200, 1500, 0, 0, 0, 0, 0);
        spec(MinistriesType.Infrastructure.Build.CAR_ROAD, 50000, 20, 0, 0, 0.01, 300, 300, 4000, 0, 0, 0, 0, 50);
        spec(MinistriesType.Infrastructure.Build.RAILWAY_ROAD, 150000, 40, 0, 0, 0.02, 800, 2000, 3000, 800, 0, 0, 0, 0);
        spec(MinistriesType.Infrastructure.Build.SEA_PORT, 4000000, 150, 0, 0, 0.3, 15000, 20000, 40000, 2000, 500, 0, 0, 0);
        // Zero inhabitants per building means every country starts with no space port.
        // getStartingAmount returns before it would divide by this zero.
        spec(MinistriesType.Infrastructure.Build.SPACE_PORT, 0, 365, 0, 0, 2.0, 100000, 20000, 100000, 10000, 5000, 2000, 10000, 2000);
        spec(MinistriesType.Police.Build.CAR_FLEET, 200000, 15, 0, 0, 0.02, 400, 300, 1500, 200, 0, 0, 0, 50);
        spec(MinistriesType.Police.Build.POLICE_ACADEMY, 2000000, 60, 0, 0, 0.08, 2500, 3000, 7000, 100, 0, 0, 0, 0);
        spec(MinistriesType.Police.Build.POLICE_DEPARTMENT, 100000, 20, 0, 0, 0.03, 500, 800, 2000, 50, 0, 0, 0, 0);
        spec(MinistriesType.Science.Build.LABORATORY, 250000, 30, 0, 0, 0.05, 1000, 1000, 2500, 100, 100, 50, 0, 0);
        spec(MinistriesType.Science.Build.RESEARCH_CENTER, 2500000, 120, 0, 0, 0.3, 8000, 5000, 15000, 800, 500, 200, 300, 0);
        spec(MinistriesType.Science.Build.RESEARCH_UNIVERSITY, 1200000, 90, 0, 0, 0.15, 4000, 4000, 10000, 300, 200, 0, 0, 0);
        spec(MinistriesType.Sport.Build.RINK, 250000, 20, 0, 0, 0.05, 500, 800, 2000, 100, 0, 0, 0, 0);
        spec(MinistriesType.Sport.Build.STADIUM, 1000000, 60, 0, 0, 0.1, 3000, 3000, 12000, 300, 0, 0, 0, 0);
        spec(MinistriesType.Sport.Build.SWIMMING_POOL, 300000, 30, 0, 0, 0.04, 700, 500, 3000, 50, 0, 0, 0, 0);
    }

    /**
     * The varargs array itself is stored as the row. A second spec call for the same constant
     * replaces the earlier row.
     */
    private static void spec(Enum type, double... values) {
        specs.put(type, values);
    }

    /** One building of the type (amount 0) with its cost and effects. */
    public static MinistryBuilding getBuilding(Enum type) {
        // A type without a row gives null here, so the first index access throws
        // NullPointerException. A row shorter than thirteen values throws
        // ArrayIndexOutOfBoundsException.
        double[] spec = specs.get(type);
        MinistryBuilding building = new MinistryBuilding();
        building.setType(type);
        // Index 0 is not copied, because only getStartingAmount reads it. The int casts truncate,
        // so a fractional day or cost would be dropped, while electricity at index 4 stays a
        // double.
        building.setDays((int) spec[1]);
        building.setMinEffect((int) spec[2]);
        building.setEffect((int) spec[3]);
        building.setElectricityConsumption(spec[4]);
        building.setGold((int) spec[5]);
        building.setWood((int) spec[6]);
        building.setStone((int) spec[7]);
        building.setIron((int) spec[8]);
        building.setCopper((int) spec[9]);
        building.setPlumbum((int) spec[10]);
        building.setAluminium((int) spec[11]);
        building.setRubber((int) spec[12]);
        return building;
    }

    /** Every ministry building type with the country's starting count. */
    public static List<MinistryBuilding> createDefaultBuildings(int countryId) {
        List<MinistryBuilding> buildings = new ArrayList<>();
        // The combined list runs education, health, communal housing, infrastructure, police,
        // science, then sport. Each group follows its Build enum's declaration order.
        buildings.addAll(createDefultEducationBuildings(countryId));
        buildings.addAll(createDefultHealthBuildings(countryId));
        buildings.addAll(createDefaultBuildings(countryId, MinistriesType.HouseCommunal.Build.values()));
        buildings.addAll(createDefultInfrastructureBuildings(countryId));
        buildings.addAll(createDefultPoliceBuildings(countryId));
        buildings.addAll(createDefultScienceBuildings(countryId));
        buildings.addAll(createDefaultBuildings(countryId, MinistriesType.Sport.Build.values()));
        return buildings;
    }

    public static List<MinistryBuilding> createDefultEducationBuildings(int countryId) {
        return createDefaultBuildings(countryId, MinistriesType.Education.Build.values());
    }

    public static List<MinistryBuilding> createDefultHealthBuildings(int countryId) {
        return createDefaultBuildings(countryId, MinistriesType.Health.Build.values());
    }

    public static List<MinistryBuilding> createDefultInfrastructureBuildings(int countryId) {
        return createDefaultBuildings(countryId, MinistriesType.Infrastructure.Build.values());
    }

    public static List<MinistryBuilding> createDefultPoliceBuildings(int countryId) {
        return createDefaultBuildings(countryId, MinistriesType.Police.Build.values());
    }

    public static List<MinistryBuilding> createDefultScienceBuildings(int countryId) {
        return createDefaultBuildings(countryId, MinistriesType.Science.Build.values());
    }

    private static List<MinistryBuilding> createDefaultBuildings(int countryId, Enum[] types) {
        List<MinistryBuilding> buildings = new ArrayList<>();
        for (Enum type : types) {
            MinistryBuilding building = getBuilding(type);
            building.setCountryId(countryId);
            // The amount is set after getBuilding, whose fresh building starts with amount 0.
            building.setAmount(getStartingAmount(type, countryId));
            buildings.add(building);
        }
        return buildings;
    }

    /** Sea ports need sea access; communal houses follow the country's income level too. */
    private static long getStartingAmount(Enum type, int countryId) {
        // This reads the same row that getBuilding used, so a type without a row throws
        // NullPointerException here as well.
        double peoplePerBuilding = specs.get(type)[0];
        // A zero in the table means no starting buildings, whatever the population. A sea port
        // also gets none when the country's sea entry is 0.
        if (peoplePerBuilding == 0
                || (type == MinistriesType.Infrastructure.Build.SEA_PORT && CountryConstants.sea[countryId] == 0)) {
            return 0;
        }
        long population = CountryConstants.populations[countryId];
        if (type instanceof MinistriesType.HouseCommunal.Build) {
            // The compound division casts back to long, so the result truncates. For example, a
            // population of 10,000,000 at income level 2 becomes 5,000,000 before the per-house
            // divisor applies.
            population /= CountryConstants.getCountryIncome(countryId);
        }
        // The division is done in double and then cast to long, so the result is truncated. For
        // example, 5,000,000 / 230 houses is 21,739.13, giving 21,739, and 120,000 / 50,000
        // nursery schools is 2.4, giving 2.
        return (long) (population / peoplePerBuilding);
    }
}
