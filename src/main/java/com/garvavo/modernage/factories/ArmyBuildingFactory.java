/*
 * Holds fixed stone, wood, iron, build-day and electricity figures for six army building types and
 * returns them by type. createDefaultBuildings turns one country's starting counts into a list of
 * ArmyBuilding objects that carry those costs. The static getters answer per-type questions
 * through switches, and each falls back to the stable figure when its switch has no case for the
 * type. getDraftBuildings maps a unit type to the building type its switch pairs it with.
 */
package com.garvavo.modernage.factories;

import com.garvavo.modernage.CountryConstants;
import com.garvavo.modernage.enums.ArmyBuildType;
import com.garvavo.modernage.enums.ArmyUnitType;
import com.garvavo.modernage.models.ArmyBuilding;

import java.util.ArrayList;

public class ArmyBuildingFactory {
	
	/**
	 * Stable figures come first, and each building below repeats this five-constant pattern of
	 * iron, stone, wood, days and electricity. A new building needs a case in every getter further
	 * down, or it gets the stable values.
	 */
	public final static int STABLE_IRON = 3200;
	public final static int STABLE_STONE = 20000;
	public final static int STABLE_WOOD = 30000;
	public final static int STABLE_DAYS = 30;
	public final static double STABLE_ELECTRICITY_CONSUMPTION = 0.5;
	
	public final static int FORGE_IRON = 0;
	public final static int FORGE_STONE = 12800;
	public final static int FORGE_WOOD = 16000;
	public final static int FORGE_DAYS = 90;
	public final static double FORGE_ELECTRICITY_CONSUMPTION = 0.5;
	
	public final static int WORKSHOP_IRON = 2400;
	public final static int WORKSHOP_STONE = 2765;
	public final static int WORKSHOP_WOOD = 1500;
	public final static int WORKSHOP_DAYS = 30;
	public final static double WORKSHOP_ELECTRICITY_CONSUMPTION = 0.5;
	
	public final static int BARRACKS_IRON = 0;
	public final static int BARRACKS_STONE = 580;
	public final static int BARRACKS_WOOD = 600;
	public final static int BARRACKS_DAYS = 10;
	public final static double BARRACKS_ELECTRICITY_CONSUMPTION = 0.1;
	
	public final static int SHIPYARD_IRON = 70000;
	public final static int SHIPYARD_STONE = 61750;
	public final static int SHIPYARD_WOOD = 30000;
	public final static int SHIPYARD_DAYS = 365;
	public final static double SHIPYARD_ELECTRICITY_CONSUMPTION = 2;
	
	public final static int AERODROME_IRON = 23750;
	public final static int AERODROME_STONE = 40000;
	public final static int AERODROME_WOOD = 36000;
	public final static int AERODROME_DAYS = 180;
	public final static double AERODROME_ELECTRICITY_CONSUMPTION = 1;

	/**
	 * Builds one ArmyBuilding per type for the given country, taking starting amounts from row
	 * countryId of CountryConstants.militaryBuildings. countryId must be a valid row and that row
	 * needs at least six columns, or an ArrayIndexOutOfBoundsException is thrown. Only amount,
	 * stone, wood, iron, type and country are set; days and electricity come from getDays and
	 * getElectricityConsumption. A new list is built on each call.
	 */
	public static ArrayList<ArmyBuilding> createDefaultBuildings(int countryId){
		ArrayList<ArmyBuilding> armyBuildings= new ArrayList<ArmyBuilding>();
		// Columns are read in the order stable 0, barracks 1, shipyard 2, forge 3, workshop 4,
		// aerodrome 5, which is also the order of the returned list.
		ArmyBuilding armyBuilding = new ArmyBuilding();
		armyBuilding.setAmount(CountryConstants.militaryBuildings[countryId][0]);
		armyBuilding.setStoneNeededAmount(STABLE_STONE);
		armyBuilding.setWoodNeededAmount(STABLE_WOOD);
		armyBuilding.setIronNeededAmount(STABLE_IRON);
		armyBuilding.setType(ArmyBuildType.STABLE);
		armyBuilding.setCountryId(countryId);
		armyBuildings.add(armyBuilding);
		
		// The variable gets a fresh object each time, so every list entry is a separate instance.
		armyBuilding = new ArmyBuilding();
		armyBuilding.setAmount(CountryConstants.militaryBuildings[countryId][1]);
		armyBuilding.setStoneNeededAmount(BARRACKS_STONE);
		armyBuilding.setWoodNeededAmount(BARRACKS_WOOD);
		armyBuilding.setIronNeededAmount(BARRACKS_IRON);
		armyBuilding.setType(ArmyBuildType.BARRACKS);
		armyBuilding.setCountryId(countryId);
		armyBuildings.add(armyBuilding);
		
		armyBuilding = new ArmyBuilding();
		armyBuilding.setAmount(CountryConstants.militaryBuildings[countryId][2]);
		armyBuilding.setStoneNeededAmount(SHIPYARD_STONE);
		armyBuilding.setWoodNeededAmount(SHIPYARD_WOOD);
		armyBuilding.setIronNeededAmount(SHIPYARD_IRON);
		armyBuilding.setType(ArmyBuildType.SHIPYARD);
		armyBuilding.setCountryId(countryId);
		armyBuildings.add(armyBuilding);
		
		armyBuilding = new ArmyBuilding();
		armyBuilding.setAmount(CountryConstants.militaryBuildings[countryId][3]);
		armyBuilding.setStoneNeededAmount(FORGE_STONE);
		armyBuilding.setWoodNeededAmount(FORGE_WOOD);
		armyBuilding.setIronNeededAmount(FORGE_IRON);
		armyBuilding.setType(ArmyBuildType.FORGE);
		armyBuilding.setCountryId(countryId);
		armyBuildings.add(armyBuilding);
		
		armyBuilding = new ArmyBuilding();
		armyBuilding.setAmount(CountryConstants.militaryBuildings[countryId][4]);
		armyBuilding.setStoneNeededAmount(WORKSHOP_STONE);
		armyBuilding.setWoodNeededAmount(WORKSHOP_WOOD);
		armyBuilding.setIronNeededAmount(WORKSHOP_IRON);
		armyBuilding.setType(ArmyBuildType.WORKSHOP);
		armyBuilding.setCountryId(countryId);
		armyBuildings.add(armyBuilding);
		
		armyBuilding = new ArmyBuilding();
		armyBuilding.setAmount(CountryConstants.militaryBuildings[countryId][5]);
		armyBuilding.setStoneNeededAmount(AERODROME_STONE);
		armyBuilding.setWoodNeededAmount(AERODROME_WOOD);
		armyBuilding.setIronNeededAmount(AERODROME_IRON);
		armyBuilding.setType(ArmyBuildType.AERODROME);
		armyBuilding.setCountryId(countryId);
		armyBuildings.add(armyBuilding);

		return armyBuildings;
	}
	
	/**
	 * Build time for a type, e.g. SHIPYARD gives 365 and BARRACKS gives 10; a null type throws
	 * NullPointerException at the switch.
	 */
	public static int getDays(ArmyBuildType type){
		switch(type){
		case STABLE:
			return STABLE_DAYS;
		case FORGE:
			return FORGE_DAYS;
		case WORKSHOP:
			return WORKSHOP_DAYS;
		case BARRACKS:
			return BARRACKS_DAYS;
		case SHIPYARD:
			return SHIPYARD_DAYS;
		case AERODROME:
			return AERODROME_DAYS;
		}
		// Reached only when the switch has no case for the type, which then gets the stable build
		// time.
		return STABLE_DAYS;
	}
	
	/**
	 * Wood cost per type, e.g. FORGE gives 16000; types without a case get the stable amount.
	 */
	public static int getWood(ArmyBuildType type){
		switch(type){
		case STABLE:
			return STABLE_WOOD;
		case FORGE:
			return FORGE_WOOD;
		case WORKSHOP:
			return WORKSHOP_WOOD;
		case BARRACKS:
			return BARRACKS_WOOD;
		case SHIPYARD:
			return SHIPYARD_WOOD;
		case AERODROME:
			return AERODROME_WOOD;
		}
		return STABLE_WOOD;
	}
	
	/**
	 * Stone cost per type, e.g. WORKSHOP gives 2765; types without a case get the stable amount.
	 */
	public static int getStone(ArmyBuildType type){
		switch(type){
		case STABLE:
			return STABLE_STONE;
		case FORGE:
			return FORGE_STONE;
		case WORKSHOP:
			return WORKSHOP_STONE;
		case BARRACKS:
			return BARRACKS_STONE;
		case SHIPYARD:
			return SHIPYARD_STONE;
		case AERODROME:
			return AERODROME_STONE;
		}
		return STABLE_STONE;
	}
	
	/**
	 * Iron cost per type, e.g. SHIPYARD gives 70000 while FORGE and BARRACKS give 0; types without
	 * a case get the stable amount.
	 */
	public static int getIron(ArmyBuildType type){
		switch(type){
		case STABLE:
			return STABLE_IRON;
		case FORGE:
			return FORGE_IRON;
		case WORKSHOP:
			return WORKSHOP_IRON;
		case BARRACKS:
			return BARRACKS_IRON;
		case SHIPYARD:
			return SHIPYARD_IRON;
		case AERODROME:
			return AERODROME_IRON;
		}
		return STABLE_IRON;
	}
	
	/**
	 * Electricity figure per type as a double, from 0.1 for BARRACKS up to 2 for SHIPYARD; types
	 * without a case get the stable 0.5.
	 */
	public static double getElectricityConsumption(ArmyBuildType type){
		switch(type){
		case STABLE:
			return STABLE_ELECTRICITY_CONSUMPTION;
		case FORGE:
			return FORGE_ELECTRICITY_CONSUMPTION;
		case WORKSHOP:
			return WORKSHOP_ELECTRICITY_CONSUMPTION;
		case BARRACKS:
			return BARRACKS_ELECTRICITY_CONSUMPTION;
		case SHIPYARD:
			return SHIPYARD_ELECTRICITY_CONSUMPTION;
		case AERODROME:
			return AERODROME_ELECTRICITY_CONSUMPTION;
		}
		return STABLE_ELECTRICITY_CONSUMPTION;
	}
	
	/**
	 * Picks the building type paired with a unit type. WARSHIP and SIEGE_WEAPON both map to
	 * SHIPYARD, and any unit type without a case gets BARRACKS.
	 */
	public static ArmyBuildType getDraftBuildings(ArmyUnitType type){
		switch(type){
		case SPEARMAN:
			return ArmyBuildType.STABLE;
		case ARCHER:
			return ArmyBuildType.WORKSHOP;
		case HORSEMAN:
			return ArmyBuildType.AERODROME;
		case WARSHIP:
			return ArmyBuildType.SHIPYARD;
		case SIEGE_WEAPON:
			return ArmyBuildType.SHIPYARD;
		}
		return ArmyBuildType.BARRACKS;
	}
	
}
