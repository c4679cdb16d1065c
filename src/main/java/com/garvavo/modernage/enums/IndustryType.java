package com.garvavo.modernage.enums;

/**
 * Kinds of industry, and the goods that can be researched. The military goods come first and in
 * the same order as MilitaryBuildingType, so getMilitary(name).ordinal() is also the row of that
 * good in the military production list. Names are stored in the database (research queue).
 * The get... helpers take a type name as a string and give null when it belongs to no such type.
 */
public enum IndustryType {
    SWORD,
    SPEAR,
    BOW,
    SHIELD,
    HELMET,
    SHIP,

    WHEAT,
    FLOUR,
    BREAD,
    COWS,
    MEAT,
    SHEEP,
    FUR,
    CLOTHES,
    HATS,
    HORSES,
    SALT,
    INCENSE,

    GOLD_MINE,
    IRON_MINE,
    COPPER_MINE,
    PLUMBUM_MINE,
    OIL_MINE,
    ALUMINUM_MINE,
    RUBBER_MINE,
    SAWMILL,
    QUARRY,
    URANIUM_MINE,
    POWER_PLANT,

    STABLE,
    BARRACKS,
    SHIPYARD,
    FORGE,
    WORKSHOP,
    AERODROME,

    FEAST,
    FAIR,
    CARNIVAL,
    TOURNAMENT,
    THEATER,
    WORSHIP,

    FOOD,
    FOSSIL,
    MILITARY,
    ARMY_BUILDING,
    ARMY_UNIT,
    POPULATION,
    PARTY,
    MINISTRY_PRODUCTION,
    MISSION,
    MILITARY_ACTION,
    MESSAGE,
    NUCLEAR_PROGRAM,
    NUCLEAR_MBR,
    GOLD,
    GEMS,
    FREE_GEMS,
    SUBSCRIPTION,
    EXPERIENCE,
    NOTHING;

    /**
     * The industry a type name belongs to: FOOD for a DomesticBuildingType name, FOSSIL,
     * MILITARY, ARMY_BUILDING, ARMY_UNIT, POPULATION, PARTY, MINISTRY_PRODUCTION for a ministry
     * building, MISSION, MILITARY_ACTION, MESSAGE, or the type itself for NUCLEAR_PROGRAM,
     * NUCLEAR_MBR, GOLD, GEMS, FREE_GEMS, SUBSCRIPTION and EXPERIENCE. IncomeGoldType names, null
     * and anything else give NOTHING. Names found in several enums take the first match in this
     * order (so "RESEARCH" is an income type and "MISSIONARY_WORK" a mission).
     */
    public static IndustryType getInd(String name) {
        if (find(DomesticBuildingType.class, name) != null) return FOOD;
        if (find(FossilBuildingType.class, name) != null) return FOSSIL;
        if (find(MilitaryBuildingType.class, name) != null) return MILITARY;
        if (find(ArmyBuildType.class, name) != null) return ARMY_BUILDING;
        if (find(ArmyUnitType.class, name) != null) return ARMY_UNIT;
        if (find(PopulationSegmentType.class, name) != null) return POPULATION;
        if (find(PartyType.class, name) != null) return PARTY;
        if (name != null && MinistriesType.buildFromString(name) != null) return MINISTRY_PRODUCTION;
        if (find(IncomeGoldType.class, name) != null) return NOTHING;
        if (find(MissionType.class, name) != null) return MISSION;
        if (find(MilitaryActionType.class, name) != null) return MILITARY_ACTION;
        if (find(MessageType.class, name) != null) return MESSAGE;
        IndustryType own = find(IndustryType.class, name);
        if (own != null && own.ordinal() >= NUCLEAR_PROGRAM.ordinal()) return own;
        return NOTHING;
    }

    public static IndustryType fromString(String name) {
        return find(IndustryType.class, name);
    }

    public static DomesticBuildingType getFood(String name) {
        return find(DomesticBuildingType.class, name);
    }

    public static FossilBuildingType getFossil(String name) {
        return find(FossilBuildingType.class, name);
    }

    /**
     * The military good of that name as an IndustryType (see the class comment on its ordinal).
     */
    public static IndustryType getMilitary(String name) {
        IndustryType type = find(IndustryType.class, name);
        return type != null && type.ordinal() <= SHIP.ordinal() ? type : null;
    }

    public static ArmyBuildType getArmyBuild(String name) {
        return find(ArmyBuildType.class, name);
    }

    public static ArmyUnitType getArmyUnit(String name) {
        return find(ArmyUnitType.class, name);
    }

    public static PopulationSegmentType getPopulation(String name) {
        return find(PopulationSegmentType.class, name);
    }

    public static PartyType getParty(String name) {
        return find(PartyType.class, name);
    }

    public static MissionType getMission(String name) {
        return find(MissionType.class, name);
    }

    public static MilitaryActionType getAction(String name) {
        return find(MilitaryActionType.class, name);
    }

    public static MessageType getMessage(String name) {
        return find(MessageType.class, name);
    }

    private static <E extends Enum<E>> E find(Class<E> type, String name) {
        if (name == null) return null;
        try {
            return Enum.valueOf(type, name);
        } catch (IllegalArgumentException ex) {
            return null;
        }
    }
}
