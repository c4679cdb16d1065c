/*
 * Holds one country's price for each of 27 tradable goods as separately named BigDecimal fields,
 * and maps type names to those fields through getRateByType so a price can be looked up from a
 * string. The nested Legacy class wraps a TradeRates under a single trade property. No field has a
 * default, so an unset price reads as null.
 */
package com.garvavo.modernage.models;

import java.math.BigDecimal;

/**
 * Prices at which a computer country trades each resource with the player, one TRADE_RATES row
 * per country.
 */
public class TradeRates {

    /**
     * Identifies the country these prices belong to; it is not a price, and getRateByType never
     * returns it.
     */
    private int countryId;
    /**
     * Six military goods; their switch keys are the singular goods names, for example "BOW"
     * returns bows.
     */
    private BigDecimal bows;
    private BigDecimal helmets;
    private BigDecimal shields;
    private BigDecimal ships;
    private BigDecimal spears;
    private BigDecimal swords;
    /**
     * Nine raw materials, named by material, although getRateByType reaches them through building
     * names.
     */
    private BigDecimal copper;
    private BigDecimal iron;
    private BigDecimal plumbum;
    private BigDecimal stone;
    private BigDecimal wood;
    private BigDecimal oil;
    private BigDecimal aluminum;
    private BigDecimal rubber;
    private BigDecimal uranium;
    /**
     * Twelve domestic goods; the keys are the field names in upper case, except that "SHEEP" maps
     * to the sheeps field.
     */
    private BigDecimal bread;
    private BigDecimal clothes;
    private BigDecimal cows;
    private BigDecimal flour;
    private BigDecimal fur;
    private BigDecimal hats;
    private BigDecimal horses;
    private BigDecimal incense;
    private BigDecimal meat;
    private BigDecimal salt;
    private BigDecimal sheeps;
    private BigDecimal wheat;

    public int getCountryId() {
        return countryId;
    }

    public void setCountryId(int countryId) {
        this.countryId = countryId;
    }

    /**
     * Getters return the stored BigDecimal itself; BigDecimal is immutable, so sharing it cannot
     * change the rate.
     */
    public BigDecimal getBows() {
        return bows;
    }

    public void setBows(BigDecimal bows) {
        this.bows = bows;
    }

    public BigDecimal getHelmets() {
        return helmets;
    }

    public void setHelmets(BigDecimal helmets) {
        this.helmets = helmets;
    }

    public BigDecimal getShields() {
        return shields;
    }

    public void setShields(BigDecimal shields) {
        this.shields = shields;
    }

    public BigDecimal getShips() {
        return ships;
    }

    public void setShips(BigDecimal ships) {
        this.ships = ships;
    }

    public BigDecimal getSpears() {
        return spears;
    }

    public void setSpears(BigDecimal spears) {
        this.spears = spears;
    }

    public BigDecimal getSwords() {
        return swords;
    }

    public void setSwords(BigDecimal swords) {
        this.swords = swords;
    }

    public BigDecimal getCopper() {
        return copper;
    }

    public void setCopper(BigDecimal copper) {
        this.copper = copper;
    }

    public BigDecimal getIron() {
        return iron;
    }

    public void setIron(BigDecimal iron) {
        this.iron = iron;
    }

    public BigDecimal getPlumbum() {
        return plumbum;
    }

    public void setPlumbum(BigDecimal plumbum) {
        this.plumbum = plumbum;
    }

    public BigDecimal getStone() {
        return stone;
    }

    public void setStone(BigDecimal stone) {
        this.stone = stone;
    }

    public BigDecimal getWood() {
        return wood;
    }

    public void setWood(BigDecimal wood) {
        this.wood = wood;
    }

    public BigDecimal getOil() {
        return oil;
    }

    public void setOil(BigDecimal oil) {
        this.oil = oil;
    }

    public BigDecimal getAluminum() {
        return aluminum;
    }

    public void setAluminum(BigDecimal aluminum) {
        this.aluminum = aluminum;
    }

    public BigDecimal getRubber() {
        return rubber;
    }

    public void setRubber(BigDecimal rubber) {
        this.rubber = rubber;
    }

    public BigDecimal getUranium() {
        return uranium;
    }

    public void setUranium(BigDecimal uranium) {
        this.uranium = uranium;
    }

    public BigDecimal getBread() {
        return bread;
    }

    public void setBread(BigDecimal bread) {
        this.bread = bread;
    }

    public BigDecimal getClothes() {
        return clothes;
    }

    public void setClothes(BigDecimal clothes) {
        this.clothes = clothes;
    }

    public BigDecimal getCows() {
        return cows;
    }

    public void setCows(BigDecimal cows) {
        this.cows = cows;
    }

    public BigDecimal getFlour() {
        return flour;
    }

    public void setFlour(BigDecimal flour) {
        this.flour = flour;
    }

    public BigDecimal getFur() {
        return fur;
    }

    public void setFur(BigDecimal fur) {
        this.fur = fur;
    }

    public BigDecimal getHats() {
        return hats;
    }

    public void setHats(BigDecimal hats) {
        this.hats = hats;
    }

    public BigDecimal getHorses() {
        return horses;
    }

    public void setHorses(BigDecimal horses) {
        this.horses = horses;
    }

    public BigDecimal getIncense() {
        return incense;
    }

    public void setIncense(BigDecimal incense) {
        this.incense = incense;
    }

    public BigDecimal getMeat() {
        return meat;
    }

    public void setMeat(BigDecimal meat) {
        this.meat = meat;
    }

    public BigDecimal getSalt() {
        return salt;
    }

    public void setSalt(BigDecimal salt) {
        this.salt = salt;
    }

    public BigDecimal getSheeps() {
        return sheeps;
    }

    public void setSheeps(BigDecimal sheeps) {
        this.sheeps = sheeps;
    }

    public BigDecimal getWheat() {
        return wheat;
    }

    public void setWheat(BigDecimal wheat) {
        this.wheat = wheat;
    }

    /**
     * The rate of the good by the name of its type (military goods, fossil buildings, domestic
     * buildings); null for a type without a rate (gold, power).
     */
    public BigDecimal getRateByType(String type) {
        // Switching on a String compares with equals, so keys are case-sensitive and a null type
        // throws a NullPointerException instead of reaching the default. Each case returns the
        // field as stored, so an unset price also comes back null, the same result as an unknown
        // type.
        switch (type) {
            case "BOW": return bows;
            case "HELMET": return helmets;
            case "SHIELD": return shields;
            case "SHIP": return ships;
            case "SPEAR": return spears;
            case "SWORD": return swords;
            // Mine types map to their material by dropping the _MINE suffix, for example
            // "URANIUM_MINE" returns uranium.
            case "COPPER_MINE": return copper;
            case "IRON_MINE": return iron;
            case "PLUMBUM_MINE": return plumbum;
            // QUARRY and SAWMILL do not follow the mine pattern; they name the building, giving
            // stone and wood.
            case "QUARRY": return stone;
            case "SAWMILL": return wood;
            case "OIL_MINE": return oil;
            case "ALUMINUM_MINE": return aluminum;
            case "RUBBER_MINE": return rubber;
            case "URANIUM_MINE": return uranium;
            case "BREAD": return bread;
            case "CLOTHES": return clothes;
            case "COWS": return cows;
            case "FLOUR": return flour;
            case "FUR": return fur;
            case "HATS": return hats;
            case "HORSES": return horses;
            case "INCENSE": return incense;
            case "MEAT": return meat;
            case "SALT": return salt;
            // The key is singular while the field is plural; passing "SHEEPS" falls through to the
            // default and returns null.
            case "SHEEP": return sheeps;
            case "WHEAT": return wheat;
            // The result is null for any name outside these 27 cases.
            default: return null;
        }
    }

    /**
     * The form older saves kept a country's rates in: a holder of the rates under "trade".
     */
    public static class Legacy {

        /**
         * The wrapped rates, null if never set; Legacy adds no logic, so the rates are read back
         * through getTrade.
         */
        private TradeRates trade;

        public TradeRates getTrade() {
            return trade;
        }

        public void setTrade(TradeRates trade) {
            this.trade = trade;
        }
    }
}
