/*
 * Holds the saved state of one annexed country and turns it into a single SQL UPDATE for the
 * ANNEXED_COUNTRIES table. Setters and getters carry the values in and out. The tensity is clamped
 * on write, and the display name comes from either the custom name or a localized string looked up
 * by country id. getUpdateString writes every scalar field, then one column per building type by
 * walking parallel arrays of enum constants and column names, and finally keys the row by
 * countryId. Text values pass through sql() so that embedded single quotes are doubled.
 */
package com.garvavo.modernage.models;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.garvavo.modernage.enums.DomesticBuildingType;
import com.garvavo.modernage.enums.FossilBuildingType;
import com.garvavo.modernage.enums.IdeologyType;
import com.garvavo.modernage.enums.ReligionType;
import com.garvavo.modernage.interfaces.Savable;
import com.garvavo.modernage.utils.ResByName;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A country that another (annexedById) has annexed. countryName is its name key; customName, when
 * set, is the name the player gave it. Tensity (0..100) is its unrest; the yearly counters record the
 * player's riots, promises, robberies and intimidations there, and the maps the buildings taken over.
 */
public class AnnexedCountry implements Savable {

    /**
     * Row key in ANNEXED_COUNTRIES and also the id handed to ResByName for the localized name.
     */
    private int countryId;
    /**
     * Id of the annexing country, written to ANNEXED_BY_ID.
     */
    private int annexedById;
    /**
     * Name key returned by getNonLocaleName and saved to COUNTRY_NAME.
     */
    private String countryName;
    private ReligionType religionType;
    private IdeologyType ideologyType;
    /**
     * Kept in 0..100 when written through setTensityLevel, and saved unrounded to TENSITY.
     */
    private double tensityLevel;
    private int riotsPerYear;
    private int riotsTotal;
    private int promisesPerYear;
    private int robberiesPerYear;
    private int intimidatePerYear;
    /**
     * Saved as IS_TRIBUTE, 1 when true and 0 when false.
     */
    private boolean payingTribute;
    private String customName;
    private int daysToHelp;
    /**
     * Counts per building type; either map may be null or lack a type, and both cases save as
     * zero.
     */
    private HashMap<FossilBuildingType, Integer> fossilBuildings;
    private HashMap<DomesticBuildingType, Integer> domesticBuildings;

    /**
     * Leaves every field at its default (null, 0, false); being private, it is reachable only from
     * this class or reflectively, for example by Jackson.
     */
    private AnnexedCountry() {
    }

    /**
     * Religion, ideology, tensity and the counters start at their defaults; the two maps are kept
     * by reference, not copied.
     */
    public AnnexedCountry(int countryId, int annexedById, String countryName,
                          HashMap<FossilBuildingType, Integer> fossilBuildings,
                          HashMap<DomesticBuildingType, Integer> domesticBuildings) {
        this.countryId = countryId;
        this.annexedById = annexedById;
        this.countryName = countryName;
        this.fossilBuildings = fossilBuildings;
        this.domesticBuildings = domesticBuildings;
    }

    /**
     * Sets the tensity, kept within 0..100.
     */
    public void setTensityLevel(double tensityLevel) {
        // Example: 130 becomes 100, -5 becomes 0, and 42.6 stays 42.6.
        this.tensityLevel = Math.max(0, Math.min(100, tensityLevel));
    }

    @JsonIgnore
    public int getRoundedTensityLevel() {
        // Math.round rounds halves up, so 42.5 gives 43 and 42.4 gives 42; with the setter's cap
        // at 100 the result fits an int.
        return (int) Math.round(tensityLevel);
    }

    /**
     * The custom name when one is set, otherwise the country's name in the current language.
     */
    @JsonIgnore
    public String getName() {
        // An empty custom name counts as unset, so setting it to "" falls back to the localized
        // name.
        return customName != null && !customName.isEmpty() ? customName : ResByName.stringById(countryId);
    }

    /**
     * The name key, whatever the language.
     */
    @JsonIgnore
    public String getNonLocaleName() {
        return countryName;
    }

    public int getCountryId() {
        return countryId;
    }

    public void setCountryId(int countryId) {
        this.countryId = countryId;
    }

    public int getAnnexedById() {
        return annexedById;
    }

    public void setAnnexedById(int annexedById) {
        this.annexedById = annexedById;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public ReligionType getReligionType() {
        return religionType;
    }

    public void setReligionType(ReligionType religionType) {
        this.religionType = religionType;
    }

    public IdeologyType getIdeologyType() {
        return ideologyType;
    }

    public void setIdeologyType(IdeologyType ideologyType) {
        this.ideologyType = ideologyType;
    }

    public double getTensityLevel() {
        return tensityLevel;
    }

    public int getRiotsPerYear() {
        return riotsPerYear;
    }

    public void setRiotsPerYear(int riotsPerYear) {
        this.riotsPerYear = riotsPerYear;
    }

    public int getRiotsTotal() {
        return riotsTotal;
    }

    public void setRiotsTotal(int riotsTotal) {
        this.riotsTotal = riotsTotal;
    }

    public int getPromisesPerYear() {
        return promisesPerYear;
    }

    public void setPromisesPerYear(int promisesPerYear) {
        this.promisesPerYear = promisesPerYear;
    }

    public int getRobberiesPerYear() {
        return robberiesPerYear;
    }

    public void setRobberiesPerYear(int robberiesPerYear) {
        this.robberiesPerYear = robberiesPerYear;
    }

    public int getIntimidatePerYear() {
        return intimidatePerYear;
    }

    public void setIntimidatePerYear(int intimidatePerYear) {
        this.intimidatePerYear = intimidatePerYear;
    }

    public boolean isPayingTribute() {
        return payingTribute;
    }

    public void setPayingTribute(boolean payingTribute) {
        this.payingTribute = payingTribute;
    }

    public String getCustomName() {
        return customName;
    }

    public void setCustomName(String customName) {
        this.customName = customName;
    }

    public int getDaysToHelp() {
        return daysToHelp;
    }

    public void setDaysToHelp(int daysToHelp) {
        this.daysToHelp = daysToHelp;
    }

    /**
     * Returns the live map, so changes made through it show up in the next update string.
     */
    public HashMap<FossilBuildingType, Integer> getFossilBuildings() {
        return fossilBuildings;
    }

    public void setFossilBuildings(HashMap<FossilBuildingType, Integer> fossilBuildings) {
        this.fossilBuildings = fossilBuildings;
    }

    public HashMap<DomesticBuildingType, Integer> getDomesticBuildings() {
        return domesticBuildings;
    }

    public void setDomesticBuildings(HashMap<DomesticBuildingType, Integer> domesticBuildings) {
        this.domesticBuildings = domesticBuildings;
    }

    @JsonIgnore
    @Override
    public String getUpdateString() {
        // Each building column is appended as ", NAME = n", so the whole block slots in right
        // after DAYS_TO_HELP without a trailing comma.
        StringBuilder buildings = new StringBuilder();
        // FOSSIL and FOSSIL_COLUMNS are read with the same index, so a constant and its column
        // must sit at the same position in both arrays.
        for (int i = 0; i < FOSSIL.length; i++) {
            buildings.append(", ").append(FOSSIL_COLUMNS[i]).append(" = ").append(count(fossilBuildings, FOSSIL[i]));
        }
        for (int i = 0; i < DOMESTIC.length; i++) {
            buildings.append(", ").append(DOMESTIC_COLUMNS[i]).append(" = ").append(count(domesticBuildings, DOMESTIC[i]));
        }
        // Locale.US keeps number formatting independent of the device language. Tensity uses %s
        // and so prints via Double.toString, e.g. 37.5 or 100.0. The enums print via toString, and
        // sql() turns a null name into an empty string.
        return String.format(Locale.US, "UPDATE ANNEXED_COUNTRIES SET ANNEXED_BY_ID = %d, COUNTRY_NAME = '%s', " +
                        "RELIGION = '%s', IDEOLOGY = '%s', TENSITY = %s, RIOTS_PER_YEAR = %d, RIOTS_TOTAL = %d, PROMISES = %d, " +
                        "ROBBERIES_PER_YEAR = %d, INTIMIDATE_PER_YEAR = %d, IS_TRIBUTE = %d, CUSTOM_NAME = '%s', " +
                        "DAYS_TO_HELP = %d%s WHERE COUNTRY_ID = %d",
                annexedById, sql(countryName), religionType, ideologyType, tensityLevel, riotsPerYear, riotsTotal,
                promisesPerYear, robberiesPerYear, intimidatePerYear, payingTribute ? 1 : 0, sql(customName),
                daysToHelp, buildings, countryId);
    }

    /**
     * Returns 0 both when the map is null and when the type has no entry; e.g. a map holding only
     * IRON_MINE=3 gives 3 for IRON_MINE and 0 for QUARRY.
     */
    private static int count(Map<?, Integer> buildings, Enum type) {
        Integer count = buildings == null ? null : buildings.get(type);
        return count == null ? 0 : count;
    }

    private static String sql(String text) {
        // Doubles each single quote, so a name like d'Or is written inside the quotes as d''Or;
        // null becomes empty text.
        return text == null ? "" : text.replace("'", "''");
    }

    /**
     * Fossil types written to the table, in column order; a type not listed here is never saved.
     */
    private static final FossilBuildingType[] FOSSIL = {
            FossilBuildingType.IRON_MINE, FossilBuildingType.COPPER_MINE, FossilBuildingType.PLUMBUM_MINE,
            FossilBuildingType.SAWMILL, FossilBuildingType.QUARRY, FossilBuildingType.OIL_MINE,
            FossilBuildingType.ALUMINUM_MINE, FossilBuildingType.RUBBER_MINE,
            FossilBuildingType.URANIUM_MINE, FossilBuildingType.POWER_PLANT};
    /**
     * Column names matching FOSSIL position by position; both arrays hold ten entries.
     */
    private static final String[] FOSSIL_COLUMNS = {
            "IRON_MINE", "COPPER_MINE", "PLUMBUM_MINE", "SAWMILL", "QUARRY", "OIL_MINE", "ALUMINUM_MINE",
            "RUBBER_MINE", "URANIUM_MINE", "POWER_PLANT"};
    /**
     * Domestic types in the same order as DOMESTIC_COLUMNS.
     */
    private static final DomesticBuildingType[] DOMESTIC = {
            DomesticBuildingType.BREAD, DomesticBuildingType.CLOTHES, DomesticBuildingType.COWS,
            DomesticBuildingType.FLOUR, DomesticBuildingType.FUR, DomesticBuildingType.HATS,
            DomesticBuildingType.HORSES, DomesticBuildingType.INCENSE, DomesticBuildingType.MEAT,
            DomesticBuildingType.SALT, DomesticBuildingType.SHEEP, DomesticBuildingType.WHEAT};
    /**
     * Twelve columns matching DOMESTIC by index; SHEEP is stored in the SHEEPS column.
     */
    private static final String[] DOMESTIC_COLUMNS = {
            "BREAD", "CLOTHES", "COWS", "FLOUR", "FUR", "HATS", "HORSES", "INCENSE", "MEAT", "SALT",
            "SHEEPS", "WHEAT"};
}
