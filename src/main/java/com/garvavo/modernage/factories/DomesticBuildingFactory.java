/*
 * Keeps per-type constants for twelve domestic products and turns them into DomesticBuilding
 * objects or single values. Most lookups use reflection: the type's string form is joined with a
 * suffix such as _TIME or _WOOD, and getField reads the constant with that name. Every type
 * therefore needs a full set of matching constants. When a name is missing, the lookup methods
 * print the stack trace and return a fallback such as 0, an empty string or BigInteger.ZERO
 * instead of throwing. getPerManPerDay is the one value lookup that uses a switch instead.
 */
package com.garvavo.modernage.factories;

import com.garvavo.modernage.CountryConstants;
import com.garvavo.modernage.enums.DomesticBuildingType;
import com.garvavo.modernage.models.DomesticBuilding;

import java.lang.reflect.Field;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DomesticBuildingFactory {

	/**
	 * Each product has seven constants named NAME_SUFFIX. TIME, WOOD, STONE and GOLD must stay
	 * int, because createBuilding casts them to Integer and a type change would throw an uncaught
	 * ClassCastException. WOOD, STONE and GOLD are also parsed into BigInteger from their string
	 * form, which fails on a decimal such as 1500.0. PRODUCTION, ELECTRICITY_CONSUMPTION and
	 * PER_MAN_PER_DAY are read through toString, so any numeric type works for them.
	 */
	public final static double SALT_PRODUCTION = 4.4;
	public final static int SALT_TIME = 15;
	public final static int SALT_WOOD = 1500;
	public final static int SALT_STONE = 5500;
	public final static int SALT_GOLD = 25;
	public final static double SALT_ELECTRICITY_CONSUMPTION = 0.4;
	public final static double SALT_PER_MAN_PER_DAY = 0.000012;

	public final static double FUR_PRODUCTION = 2.2;
	public final static int FUR_TIME = 75;
	public final static int FUR_WOOD = 9000;
	public final static int FUR_STONE = 19000;
	public final static int FUR_GOLD = 100;
	public final static double FUR_ELECTRICITY_CONSUMPTION = 1;
	public final static double FUR_PER_MAN_PER_DAY = 0.000008;

	public final static double INCENSE_PRODUCTION = 2.2;
	public final static int INCENSE_TIME = 55;
	public final static int INCENSE_WOOD = 8000;
	public final static int INCENSE_STONE = 15000;
	public final static int INCENSE_GOLD = 200;
	public final static double INCENSE_ELECTRICITY_CONSUMPTION = 1;
	public final static double INCENSE_PER_MAN_PER_DAY = 0.000003;

	public final static double CLOTHES_PRODUCTION = 3.3;
	public final static int CLOTHES_TIME = 45;
	public final static int CLOTHES_WOOD = 8500;
	public final static int CLOTHES_STONE = 10000;
	public final static int CLOTHES_GOLD = 50;
	public final static double CLOTHES_ELECTRICITY_CONSUMPTION = 0.8;
	public final static double CLOTHES_PER_MAN_PER_DAY = 0.00002;

	public final static double HATS_PRODUCTION = 2.2;
	public final static int HATS_TIME = 60;
	public final static int HATS_WOOD = 12500;
	public final static int HATS_STONE = 19000;
	public final static int HATS_GOLD = 100;
	public final static double HATS_ELECTRICITY_CONSUMPTION = 0.7;
	public final static double HATS_PER_MAN_PER_DAY = 0.00002;

	public final static double BREAD_PRODUCTION = 5.5;
	public final static int BREAD_TIME = 20;
	public final static int BREAD_WOOD = 2000;
	public final static int BREAD_STONE = 7500;
	public final static int BREAD_GOLD = 25;
	public final static double BREAD_ELECTRICITY_CONSUMPTION = 0.3;
	public final static double BREAD_PER_MAN_PER_DAY = 0.0001385;

	public final static double MEAT_PRODUCTION = 5.5;
	public final static int MEAT_TIME = 15;
	public final static int MEAT_WOOD = 1800;
	public final static int MEAT_STONE = 6500;
	public final static int MEAT_GOLD = 25;
	public final static double MEAT_ELECTRICITY_CONSUMPTION = 0.3;
	public final static double MEAT_PER_MAN_PER_DAY = 0.000068;

	public final static double WHEAT_PRODUCTION = 5.5;
	public final static int WHEAT_TIME = 10;
	public final static int WHEAT_WOOD = 1200;
	public final static int WHEAT_STONE = 4000;
	public final static int WHEAT_GOLD = 25;
	public final static double WHEAT_ELECTRICITY_CONSUMPTION = 0.3;
	public final static double WHEAT_PER_MAN_PER_DAY = 0.000046;

	public final static double HORSES_PRODUCTION = 3.3;
	public final static int HORSES_TIME = 35;
	public final static int HORSES_WOOD = 6500;
	public final static int HORSES_STONE = 10000;
	public final static int HORSES_GOLD = 100;
	public final static double HORSES_ELECTRICITY_CONSUMPTION = 0.5;
	public final static double HORSES_PER_MAN_PER_DAY = 0.0000078;

	public final static double COWS_PRODUCTION = 4.4;
	public final static int COWS_TIME = 30;
	public final static int COWS_WOOD = 2500;
	public final static int COWS_STONE = 7000;
	public final static int COWS_GOLD = 100;
	public final static double COWS_ELECTRICITY_CONSUMPTION = 0.5;
	public final static double COWS_PER_MAN_PER_DAY = 0.00003;

	public final static double SHEEP_PRODUCTION = 2.2;
	public final static int SHEEP_TIME = 35;
	public final static int SHEEP_WOOD = 5000;
	public final static int SHEEP_STONE = 10000;
	public final static int SHEEP_GOLD = 100;
	public final static double SHEEP_ELECTRICITY_CONSUMPTION = 0.7;
	public final static double SHEEP_PER_MAN_PER_DAY = 0.000017;

	public final static double FLOUR_PRODUCTION = 5.5;
	public final static int FLOUR_TIME = 20;
	public final static int FLOUR_WOOD = 3500;
	public final static int FLOUR_STONE = 6500;
	public final static int FLOUR_GOLD = 50;
	public final static double FLOUR_ELECTRICITY_CONSUMPTION = 0.5;
	public final static double FLOUR_PER_MAN_PER_DAY = 0.000085;
	
	public final static double POPULATION_FALL_PER_ONE_INSUFFICIENT = 0.0025;
	public final static double POPULATION_GROWTH_PER_ONE_SUFFICIENT = 0.0003;
	public final static double RATING_FALL_PER_ONE_INSUFFICIENT = 0.005;
	public final static double RATING_GROWTH_PER_ONE_SUFFICIENT = 0.01;

	/**
	 * Builds one building per DomesticBuildingType value in the enum's declaration order, so the
	 * list follows the enum rather than the column order used in createBuilding.
	 */
	public List<DomesticBuilding> createDefaultBuildings(int countryId) {
		List<DomesticBuilding> result = new ArrayList<DomesticBuilding>();

		for (DomesticBuildingType x : DomesticBuildingType.values()) {
			DomesticBuilding domesticBuilding = createBuilding(x, countryId);
			result.add(domesticBuilding);
		}
		return result;
	}

	public DomesticBuilding createBuilding(DomesticBuildingType x, int countryId) {
		// Maps each type to its column in row countryId of CountryConstants.domesticBuildings,
		// e.g. INCENSE reads column 9. The whole row is read and the map rebuilt on every call, so
		// the row needs twelve columns even when only one type is wanted.
		Map<DomesticBuildingType, Integer> map = new HashMap();
		map.put(DomesticBuildingType.SALT, CountryConstants.domesticBuildings[countryId][0]);
		map.put(DomesticBuildingType.CLOTHES, CountryConstants.domesticBuildings[countryId][1]);
		map.put(DomesticBuildingType.HATS, CountryConstants.domesticBuildings[countryId][2]);
		map.put(DomesticBuildingType.FUR, CountryConstants.domesticBuildings[countryId][3]);
		map.put(DomesticBuildingType.BREAD, CountryConstants.domesticBuildings[countryId][4]);
		map.put(DomesticBuildingType.MEAT, CountryConstants.domesticBuildings[countryId][5]);
		map.put(DomesticBuildingType.WHEAT, CountryConstants.domesticBuildings[countryId][6]);
		map.put(DomesticBuildingType.HORSES, CountryConstants.domesticBuildings[countryId][7]);
		map.put(DomesticBuildingType.COWS, CountryConstants.domesticBuildings[countryId][8]);
		map.put(DomesticBuildingType.INCENSE, CountryConstants.domesticBuildings[countryId][9]);
		map.put(DomesticBuildingType.SHEEP, CountryConstants.domesticBuildings[countryId][10]);
		map.put(DomesticBuildingType.FLOUR, CountryConstants.domesticBuildings[countryId][11]);

		// Country id is set before the try so it is kept even when a later lookup fails.
		DomesticBuilding domesticBuilding = new DomesticBuilding();
		domesticBuilding.setCountryId(countryId);
		try {
			domesticBuilding.setType(x);
			// Field.get boxes the int constant into an Integer, which makes this cast work; e.g.
			// SALT gives SALT_TIME, 15.
			domesticBuilding.setBuildingTime((Integer) getField(x + "_TIME"));
			// A type that is not one of the twelve map keys gets null here.
			domesticBuilding.setAmount(map.get(x));
			// The double constant is turned into a string and parsed back, e.g. 4.4 becomes "4.4"
			// and then 4.4.
			domesticBuilding.setProductionPerDay(Double.valueOf(getField(x + "_PRODUCTION").toString()));
			domesticBuilding.setGoldNeeded((Integer) getField(x + "_GOLD"));
			domesticBuilding.setWoodNeeded((Integer) getField(x + "_WOOD"));
			domesticBuilding.setStoneNeeded((Integer) getField(x + "_STONE"));
			domesticBuilding.setConsumedPerManPerDay((Double.valueOf(getField(x + "_PER_MAN_PER_DAY").toString())));
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return domesticBuilding;
	}

	/**
	 * Build days through reflection, e.g. WHEAT reads WHEAT_TIME and returns 10. The cast unboxes
	 * the Integer that Field.get returns, and the method returns 0 when no such constant exists.
	 */
	public int getDays(DomesticBuildingType type) {
		try {
			return (int) getField(type + "_TIME");
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Starts at 0.0 so a failed lookup returns zero. Otherwise it gives the same number as
	 * getPerManPerDay for every product that has constants here.
	 */
	public Double getConsumedPerManPerDay(DomesticBuildingType type) {
		Double consumedPerManPerDay = 0.0;
		try {
			consumedPerManPerDay = Double.valueOf(getField(type + "_PER_MAN_PER_DAY").toString());
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
		return consumedPerManPerDay;
	}

	/**
	 * Static switch over the same per-man constants. HATS falls through to the CLOTHES value, and
	 * both constants are 0.00002, so the result matches HATS_PER_MAN_PER_DAY.
	 */
	public static double getPerManPerDay(DomesticBuildingType type) {
		switch (type) {
		case BREAD:
			return BREAD_PER_MAN_PER_DAY;
		case MEAT:
			return MEAT_PER_MAN_PER_DAY;
		case WHEAT:
			return WHEAT_PER_MAN_PER_DAY;
		case HORSES:
			return HORSES_PER_MAN_PER_DAY;
		case COWS:
			return COWS_PER_MAN_PER_DAY;
		case SHEEP:
			return SHEEP_PER_MAN_PER_DAY;
		case FLOUR:
			return FLOUR_PER_MAN_PER_DAY;
		case FUR:
			return FUR_PER_MAN_PER_DAY;
		case CLOTHES:
		case HATS:
			return CLOTHES_PER_MAN_PER_DAY;
		case INCENSE:
			return INCENSE_PER_MAN_PER_DAY;
		// SALT has no case and lands here, as does any other type without one; a null type throws
		// NullPointerException at the switch instead.
		default:
			return SALT_PER_MAN_PER_DAY;
		}
	}

	/**
	 * Production as text, e.g. BREAD gives "5.5"; an empty string signals a missing constant.
	 */
	public String getProduction(DomesticBuildingType type) {
		try {
			return String.valueOf(getField(type + "_PRODUCTION"));
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Electricity figure read as text and parsed, e.g. FUR's 1 becomes 1.0; returns 0 when the
	 * constant is missing.
	 */
	public Double getElectricityConsumption(DomesticBuildingType type) {
		try {
			return Double.valueOf(String.valueOf(getField(type
					+ "_ELECTRICITY_CONSUMPTION")));
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
		return 0d;
	}

	/**
	 * Wood cost as a BigInteger built from the int's string form, e.g. SALT gives 1500; returns
	 * BigInteger.ZERO when the constant is missing.
	 */
	public BigInteger getWood(DomesticBuildingType type) {
		try {
			return new BigInteger(String.valueOf(getField(type + "_WOOD")));
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
		return BigInteger.ZERO;
	}

	/**
	 * Same string-to-BigInteger route for stone, e.g. FUR gives 19000.
	 */
	public BigInteger getStone(DomesticBuildingType type) {
		try {
			return new BigInteger(String.valueOf(getField(type + "_STONE")));
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
		return BigInteger.ZERO;
	}

	/**
	 * Same route for gold, e.g. INCENSE gives 200.
	 */
	public BigInteger getGold(DomesticBuildingType type) {
		try {
			return new BigInteger(String.valueOf(getField(type + "_GOLD")));
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
		return BigInteger.ZERO;
	}

	// Reads one of the constants above by name, e.g. "SALT_TIME".
	private Object getField(String fieldName) throws IllegalAccessException, NoSuchFieldException {
		// getDeclaredField searches only the fields declared in the runtime class, so the built
		// name must match a constant there exactly, case included.
		Field field = getClass().getDeclaredField(fieldName);
		field.setAccessible(true);
		// The constants are static, so Field.get ignores the instance passed here.
		return field.get(this);
	}

}
