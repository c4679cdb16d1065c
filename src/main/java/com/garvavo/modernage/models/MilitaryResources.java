/*
 * Holds six military stocks as BigDecimal amounts, each with a produce switch, and saves them as
 * an UPDATE on the MILITARY_RESOURCES row of countryId. getAmountByType and setAmountByType map a
 * MilitaryBuildingType to its field, and addAmountByType is built on that pair. addResources and
 * dropResources act on all six amounts at once. The copy constructor and addResources deal only
 * with amounts and countryId, never with the produce switches.
 */
package com.garvavo.modernage.models;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.garvavo.modernage.enums.MilitaryBuildingType;
import com.garvavo.modernage.interfaces.Savable;

import java.math.BigDecimal;
import java.util.Locale;

/**
 * A country's stock of military goods. The produce statuses (1 on, 0 off) tell which goods
 * the player's workshops are making.
 */
public class MilitaryResources implements Savable {

    private int countryId;
    /**
     * Amounts start at zero, so add can run on a fresh object without null checks.
     */
    private BigDecimal bows = BigDecimal.ZERO;
    private BigDecimal helmets = BigDecimal.ZERO;
    private BigDecimal shields = BigDecimal.ZERO;
    private BigDecimal ships = BigDecimal.ZERO;
    private BigDecimal spears = BigDecimal.ZERO;
    private BigDecimal swords = BigDecimal.ZERO;
    /**
     * The switches hold 1 for on and 0 for off, but any int is stored and written unchanged.
     */
    private int produceStatusBows;
    private int produceStatusHelmets;
    private int produceStatusShields;
    private int produceStatusShips;
    private int produceStatusSpears;
    private int produceStatusSwords;

    /**
     * Empty constructor for deserialization and for new stocks, starting with zero amounts and all
     * switches off.
     */
    public MilitaryResources() {
    }

    /**
     * Copies the amounts and the owner of another stock.
     */
    public MilitaryResources(MilitaryResources other) {
        // BigDecimal is immutable, so sharing the references keeps the copy independent of the
        // original. The produce switches are not copied and stay at 0.
        this.countryId = other.countryId;
        this.bows = other.bows;
        this.helmets = other.helmets;
        this.shields = other.shields;
        this.ships = other.ships;
        this.spears = other.spears;
        this.swords = other.swords;
    }

    public int getCountryId() {
        return countryId;
    }

    public void setCountryId(int countryId) {
        this.countryId = countryId;
    }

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

    public int getProduceStatusBows() {
        return produceStatusBows;
    }

    public void setProduceStatusBows(int produceStatusBows) {
        this.produceStatusBows = produceStatusBows;
    }

    public int getProduceStatusHelmets() {
        return produceStatusHelmets;
    }

    public void setProduceStatusHelmets(int produceStatusHelmets) {
        this.produceStatusHelmets = produceStatusHelmets;
    }

    public int getProduceStatusShields() {
        return produceStatusShields;
    }

    public void setProduceStatusShields(int produceStatusShields) {
        this.produceStatusShields = produceStatusShields;
    }

    public int getProduceStatusShips() {
        return produceStatusShips;
    }

    public void setProduceStatusShips(int produceStatusShips) {
        this.produceStatusShips = produceStatusShips;
    }

    public int getProduceStatusSpears() {
        return produceStatusSpears;
    }

    public void setProduceStatusSpears(int produceStatusSpears) {
        this.produceStatusSpears = produceStatusSpears;
    }

    public int getProduceStatusSwords() {
        return produceStatusSwords;
    }

    public void setProduceStatusSwords(int produceStatusSwords) {
        this.produceStatusSwords = produceStatusSwords;
    }

    /**
     * Amount of one resource; building types without a stock here read as zero.
     */
    public BigDecimal getAmountByType(MilitaryBuildingType type) {
        // Building types with no stock in this class fall to the default and read as zero.
        switch (type) {
            case BOW:
                return bows;
            case HELMET:
                return helmets;
            case SHIELD:
                return shields;
            case SHIP:
                return ships;
            case SPEAR:
                return spears;
            case SWORD:
                return swords;
            default:
                return BigDecimal.ZERO;
        }
    }

    /**
     * Building types with no stock in this class are ignored; the amount is stored as given.
     */
    public void setAmountByType(MilitaryBuildingType type, BigDecimal amount) {
        switch (type) {
            case BOW:
                bows = amount;
                break;
            case HELMET:
                helmets = amount;
                break;
            case SHIELD:
                shields = amount;
                break;
            case SHIP:
                ships = amount;
                break;
            case SPEAR:
                spears = amount;
                break;
            case SWORD:
                swords = amount;
                break;
            default:
                break;
        }
    }

    public void addAmountByType(MilitaryBuildingType type, BigDecimal amount) {
        // Reads, adds and writes back; for a type with no field, the setter discards the sum.
        // Example: 10 bows plus 2.5 gives 12.5.
        setAmountByType(type, getAmountByType(type).add(amount));
    }

    /**
     * Adds every amount of the other stock to this one.
     */
    public void addResources(MilitaryResources other) {
        // Adds field by field and leaves the other stock unchanged; the other stock's produce
        // switches and countryId play no part.
        bows = bows.add(other.bows);
        helmets = helmets.add(other.helmets);
        shields = shields.add(other.shields);
        ships = ships.add(other.ships);
        spears = spears.add(other.spears);
        swords = swords.add(other.swords);
    }

    /**
     * Empties the stock.
     */
    public void dropResources() {
        // Resets all six amounts to zero but keeps countryId and the produce switches as they
        // were.
        bows = BigDecimal.ZERO;
        helmets = BigDecimal.ZERO;
        shields = BigDecimal.ZERO;
        ships = BigDecimal.ZERO;
        spears = BigDecimal.ZERO;
        swords = BigDecimal.ZERO;
    }

    @JsonIgnore
    @Override
    public String getUpdateString() {
        // Amounts go out quoted as BigDecimal text and the switches as plain integers through %d;
        // countryId selects the row and is not changed.
        return String.format(Locale.US, "UPDATE MILITARY_RESOURCES SET BOWS = '%s', HELMETS = '%s', SHIELDS = '%s', SHIPS = '%s', " +
                        "SPEARS = '%s', SWORDS = '%s', IS_PRODUCE_BOWS = %d, IS_PRODUCE_HELMETS = %d, " +
                        "IS_PRODUCE_SHIELDS = %d, IS_PRODUCE_SHIPS = %d, IS_PRODUCE_SPEARS = %d, " +
                        "IS_PRODUCE_SWORDS = %d WHERE COUNTRY_ID = %d",
                bows, helmets, shields, ships, spears, swords, produceStatusBows, produceStatusHelmets,
                produceStatusShields, produceStatusShips, produceStatusSpears, produceStatusSwords, countryId);
    }
}
