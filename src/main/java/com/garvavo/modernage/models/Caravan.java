/*
 * Holds one caravan's trip counters, type codes, gold, gems and three resource bundles, and turns
 * them into a single SQL UPDATE for its CARAVAN row. Callers fill it through setters or merge
 * extra fossil and domestic goods with the add methods, then save it through the Savable contract
 * by running getUpdateString. The resource bundles are held by reference, so whatever object a
 * setter installs is the one the add methods change and the UPDATE reads.
 */
package com.garvavo.modernage.models;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.garvavo.modernage.interfaces.Savable;

import java.util.Locale;

/**
 * Goods on their way to or from a country: bought or sold goods (isTrade 1), war booty or a reward
 * bound to a message. Gold and gems are kept as decimal text; attackType tells how robbers attacked
 * it.
 */
public class Caravan implements Savable {

    private int caravanId;
    private int countryId;
    /**
     * Stored and written as a plain int code; per the class comment, 1 marks a trade caravan.
     */
    private int isTrade;
    private int attackType;
    private int invasionId;
    private int daysLeft;
    private int daysLeftToCheck;
    private int totalDays;
    private double priceForType;
    /**
     * Starts as the text "0" so a new caravan writes '0' into GOLD and GEMS; a value set to null
     * would be written as the text 'null'.
     */
    private String goldResources = "0";
    private String gems = "0";
    /**
     * Created up front so a new caravan can be merged into and saved without setting bundles
     * first; getUpdateString reads each of them without a null check.
     */
    private MilitaryResources militaryResources = new MilitaryResources();
    private FossilResources fossilResources = new FossilResources();
    private DomesticResources domesticResources = new DomesticResources();
    private boolean bindToMessage;

    public int getCaravanId() {
        return caravanId;
    }

    public void setCaravanId(int caravanId) {
        this.caravanId = caravanId;
    }

    public int getCountryId() {
        return countryId;
    }

    public void setCountryId(int countryId) {
        this.countryId = countryId;
    }

    public int getIsTrade() {
        return isTrade;
    }

    public void setIsTrade(int isTrade) {
        this.isTrade = isTrade;
    }

    public int getAttackType() {
        return attackType;
    }

    public void setAttackType(int attackType) {
        this.attackType = attackType;
    }

    public int getInvasionId() {
        return invasionId;
    }

    public void setInvasionId(int invasionId) {
        this.invasionId = invasionId;
    }

    public int getDaysLeft() {
        return daysLeft;
    }

    public void setDaysLeft(int daysLeft) {
        this.daysLeft = daysLeft;
    }

    public int getDaysLeftToCheck() {
        return daysLeftToCheck;
    }

    public void setDaysLeftToCheck(int daysLeftToCheck) {
        this.daysLeftToCheck = daysLeftToCheck;
    }

    public int getTotalDays() {
        return totalDays;
    }

    public void setTotalDays(int totalDays) {
        this.totalDays = totalDays;
    }

    public double getPriceForType() {
        return priceForType;
    }

    public void setPriceForType(double priceForType) {
        this.priceForType = priceForType;
    }

    public String getGoldResources() {
        return goldResources;
    }

    public void setGoldResources(String goldResources) {
        this.goldResources = goldResources;
    }

    public String getGems() {
        return gems;
    }

    public void setGems(String gems) {
        this.gems = gems;
    }

    public MilitaryResources getMilitaryResources() {
        return militaryResources;
    }

    /**
     * Installs the given object itself, not a copy, so later changes by the caller show in this
     * caravan.
     */
    public void setMilitaryResources(MilitaryResources militaryResources) {
        this.militaryResources = militaryResources;
    }

    public FossilResources getFossilResources() {
        return fossilResources;
    }

    public void setFossilResources(FossilResources fossilResources) {
        this.fossilResources = fossilResources;
    }

    public DomesticResources getDomesticResources() {
        return domesticResources;
    }

    public void setDomesticResources(DomesticResources domesticResources) {
        this.domesticResources = domesticResources;
    }

    public boolean isBindToMessage() {
        return bindToMessage;
    }

    public void setBindToMessage(boolean bindToMessage) {
        this.bindToMessage = bindToMessage;
    }

    /**
     * Merges into the bundle currently held through its addResources, leaving the held object in
     * place rather than replacing it.
     */
    public void addFossilResources(FossilResources resources) {
        fossilResources.addResources(resources);
    }

    public void addDomesticResources(DomesticResources resources) {
        domesticResources.addResources(resources);
    }

    @JsonIgnore
    @Override
    public String getUpdateString() {
        // Locale.US keeps %d in ASCII digits under any device locale. Text and double values go in
        // quoted, e.g. priceForType 2.5 becomes PRICE_FOR_TYPE = '2.5', while Double.toString
        // turns 10000000.0 into '1.0E7'. The 39 arguments must stay in column order; dropping one
        // throws MissingFormatArgumentException. bindToMessage is written as 1 or 0.
        return String.format(Locale.US, "UPDATE CARAVAN SET DAYS_LEFT = %d, DAYS_LEFT_TO_CHECK = %d, TOTAL_DAYS = %d, " +
                        "ATTACK_TYPE = %d, IS_TRADE = %d, COUNTRY_ID = %d, INVASION_ID = %d, PRICE_FOR_TYPE = '%s', " +
                        "GOLD = '%s', GEMS = '%s', BOWS = '%s', HELMETS = '%s', SHIELDS = '%s', SHIPS = '%s', " +
                        "SPEARS = '%s', SWORDS = '%s', IRON = '%s', COPPER = '%s', PLUMBUM = '%s', STONE = '%s', " +
                        "WOOD = '%s', OIL = '%s', ALUMINUM = '%s', RUBBER = '%s', URANIUM = '%s', SALT = '%s', " +
                        "CLOTHES = '%s', HATS = '%s', FUR = '%s', BREAD = '%s', MEAT = '%s', WHEAT = '%s', " +
                        "HORSES = '%s', COWS = '%s', INCENSE = '%s', SHEEPS = '%s', FLOUR = '%s', " +
                        "BIND_TO_MESSAGE = %d WHERE CARAVAN_ID = %d",
                daysLeft, daysLeftToCheck, totalDays, attackType, isTrade, countryId, invasionId, priceForType,
                goldResources, gems, militaryResources.getBows(), militaryResources.getHelmets(),
                militaryResources.getShields(), militaryResources.getShips(), militaryResources.getSpears(),
                militaryResources.getSwords(), fossilResources.getIron(), fossilResources.getCopper(),
                fossilResources.getPlumbum(), fossilResources.getStone(), fossilResources.getWood(),
                fossilResources.getOil(), fossilResources.getAluminum(), fossilResources.getRubber(),
                fossilResources.getUranium(), domesticResources.getSalt(), domesticResources.getClothes(),
                domesticResources.getHats(), domesticResources.getFur(), domesticResources.getBread(),
                domesticResources.getMeat(), domesticResources.getWheat(), domesticResources.getHorses(),
                domesticResources.getCows(), domesticResources.getIncense(), domesticResources.getSheeps(),
                domesticResources.getFlour(), bindToMessage ? 1 : 0, caravanId);
    }
}
