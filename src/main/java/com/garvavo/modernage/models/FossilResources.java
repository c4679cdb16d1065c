/*
 * Keeps nine BigDecimal resource amounts for one country and lets callers reach them by
 * FossilBuildingType, so the building type that produces a resource also serves as its key.
 * addAmountByType reads through getAmountByType and writes through setAmountByType. It reports
 * output to the missions controller only when this object is the player's own stock. Whole stocks
 * can be merged with addResources or emptied with dropResources, and getUpdateString writes all
 * nine amounts to the country's FOSSIL_RESOURCES row.
 */
package com.garvavo.modernage.models;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.garvavo.modernage.controllers.MissionsController;
import com.garvavo.modernage.enums.FossilBuildingType;
import com.garvavo.modernage.enums.MissionType;
import com.garvavo.modernage.interfaces.Savable;

import java.math.BigDecimal;
import java.util.Locale;

/**
 * A country's stock of raw materials, one amount per resource.
 */
public class FossilResources implements Savable {

    private int countryId;
    /**
     * Amounts start at ZERO rather than null, so the add methods and getAmountByType work on a
     * freshly built object before any setter runs.
     */
    private BigDecimal copper = BigDecimal.ZERO;
    private BigDecimal iron = BigDecimal.ZERO;
    private BigDecimal plumbum = BigDecimal.ZERO;
    private BigDecimal stone = BigDecimal.ZERO;
    private BigDecimal wood = BigDecimal.ZERO;
    private BigDecimal oil = BigDecimal.ZERO;
    private BigDecimal aluminum = BigDecimal.ZERO;
    private BigDecimal rubber = BigDecimal.ZERO;
    private BigDecimal uranium = BigDecimal.ZERO;

    public FossilResources() {
    }

    /**
     * Copies the amounts and the owner of another stock.
     */
    public FossilResources(FossilResources other) {
        // References are shared, not cloned. BigDecimal is immutable and every change in this
        // class assigns a new value, so later updates to either object do not show in the other.
        this.countryId = other.countryId;
        this.copper = other.copper;
        this.iron = other.iron;
        this.plumbum = other.plumbum;
        this.stone = other.stone;
        this.wood = other.wood;
        this.oil = other.oil;
        this.aluminum = other.aluminum;
        this.rubber = other.rubber;
        this.uranium = other.uranium;
    }

    public int getCountryId() {
        return countryId;
    }

    public void setCountryId(int countryId) {
        this.countryId = countryId;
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

    /**
     * Amount of one resource; building types without a stock here read as zero.
     */
    public BigDecimal getAmountByType(FossilBuildingType type) {
        // Maps each producing building to the resource it yields, for example QUARRY to stone and
        // SAWMILL to wood. A null type throws NullPointerException at the switch.
        switch (type) {
            case IRON_MINE:
                return iron;
            case COPPER_MINE:
                return copper;
            case PLUMBUM_MINE:
                return plumbum;
            case QUARRY:
                return stone;
            case SAWMILL:
                return wood;
            case OIL_MINE:
                return oil;
            case ALUMINUM_MINE:
                return aluminum;
            case RUBBER_MINE:
                return rubber;
            case URANIUM_MINE:
                return uranium;
            default:
                return BigDecimal.ZERO;
        }
    }

    /**
     * Uses the same mapping as getAmountByType. For any type not listed, the value is dropped
     * without error, so a later read of that type still gives ZERO.
     */
    public void setAmountByType(FossilBuildingType type, BigDecimal amount) {
        switch (type) {
            case IRON_MINE:
                iron = amount;
                break;
            case COPPER_MINE:
                copper = amount;
                break;
            case PLUMBUM_MINE:
                plumbum = amount;
                break;
            case QUARRY:
                stone = amount;
                break;
            case SAWMILL:
                wood = amount;
                break;
            case OIL_MINE:
                oil = amount;
                break;
            case ALUMINUM_MINE:
                aluminum = amount;
                break;
            case RUBBER_MINE:
                rubber = amount;
                break;
            case URANIUM_MINE:
                uranium = amount;
                break;
            default:
                break;
        }
    }

    /** Adds a day's output; the player's own counts for the PRODUCE mission of the type. */
    public void addAmountByType(FossilBuildingType type, BigDecimal amount) {
        // Reads, adds and writes back: with stone at 10 and QUARRY output of 2.5, stone becomes
        // 12.5. For an unmapped type the stock stays at ZERO.
        setAmountByType(type, getAmountByType(type).add(amount));
        // This is an identity check, so only the exact object held by PlayerCountry counts; a copy
        // made with the copy constructor does not, even with the same countryId. The mission
        // receives the amount as a double, so very large or very precise values lose digits there
        // but not in the stock.
        if (this == PlayerCountry.getInstance().getFossilResources()) {
            MissionsController missionsController = MissionsController.getInstance();
            if (missionsController != null) missionsController.updateMission(MissionType.PRODUCE, type.toString(), amount.doubleValue());
        }
    }

    /**
     * Adds every amount of the other stock to this one.
     */
    public void addResources(FossilResources other) {
        // Reads the other stock's fields directly and leaves it unchanged. countryId is not
        // touched, so the sum stays with this country.
        copper = copper.add(other.copper);
        iron = iron.add(other.iron);
        plumbum = plumbum.add(other.plumbum);
        stone = stone.add(other.stone);
        wood = wood.add(other.wood);
        oil = oil.add(other.oil);
        aluminum = aluminum.add(other.aluminum);
        rubber = rubber.add(other.rubber);
        uranium = uranium.add(other.uranium);
    }

    /**
     * Empties the stock.
     */
    public void dropResources() {
        // countryId is kept, so the emptied stock still saves to the same row.
        copper = BigDecimal.ZERO;
        iron = BigDecimal.ZERO;
        plumbum = BigDecimal.ZERO;
        stone = BigDecimal.ZERO;
        wood = BigDecimal.ZERO;
        oil = BigDecimal.ZERO;
        aluminum = BigDecimal.ZERO;
        rubber = BigDecimal.ZERO;
        uranium = BigDecimal.ZERO;
    }

    @JsonIgnore
    @Override
    public String getUpdateString() {
        // The amounts go in as quoted text through %s, and countryId as %d in the WHERE clause, so
        // only this country's row changes.
        return String.format(Locale.US, "UPDATE FOSSIL_RESOURCES SET COPPER = '%s', IRON = '%s', PLUMBUM = '%s', STONE = '%s', " +
                        "WOOD = '%s', OIL = '%s', ALUMINUM = '%s', RUBBER = '%s', " +
                        "URANIUM = '%s' WHERE COUNTRY_ID = %d",
                copper, iron, plumbum, stone, wood, oil, aluminum, rubber, uranium, countryId);
    }
}
