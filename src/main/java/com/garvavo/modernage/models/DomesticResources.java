/*
 * Holds twelve product amounts as BigDecimal, each starting at zero, and lets callers reach them
 * by field or by DomesticBuildingType. The type-based getter and setter share one switch layout,
 * and addAmountByType combines them, so a type without a field reads as zero and ignores writes.
 * addResources merges another stock field by field, and dropResources resets all twelve.
 * getUpdateString writes every amount back to the DOMESTIC_RESOURCES row of countryId.
 */
package com.garvavo.modernage.models;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.garvavo.modernage.enums.DomesticBuildingType;
import com.garvavo.modernage.interfaces.Savable;

import java.math.BigDecimal;
import java.util.Locale;

/**
 * A country's stock of food and goods, one amount per product.
 */
public class DomesticResources implements Savable {

    /**
     * Becomes the COUNTRY_ID of the WHERE clause in getUpdateString, and the copy constructor
     * carries it over.
     */
    private int countryId;
    /**
     * Zero rather than null, so add calls work on a fresh object. A setter given null would make
     * later adds throw NullPointerException.
     */
    private BigDecimal bread = BigDecimal.ZERO;
    private BigDecimal clothes = BigDecimal.ZERO;
    private BigDecimal cows = BigDecimal.ZERO;
    private BigDecimal flour = BigDecimal.ZERO;
    private BigDecimal fur = BigDecimal.ZERO;
    private BigDecimal hats = BigDecimal.ZERO;
    private BigDecimal horses = BigDecimal.ZERO;
    private BigDecimal incense = BigDecimal.ZERO;
    private BigDecimal meat = BigDecimal.ZERO;
    private BigDecimal salt = BigDecimal.ZERO;
    private BigDecimal sheeps = BigDecimal.ZERO;
    private BigDecimal wheat = BigDecimal.ZERO;

    /**
     * Starts with countryId 0 and every amount at zero.
     */
    public DomesticResources() {
    }

    /**
     * Copies the amounts and the owner of another stock.
     */
    public DomesticResources(DomesticResources other) {
        // Shares the BigDecimal references. This is enough because BigDecimal is immutable and
        // every change here replaces a field rather than altering it.
        this.countryId = other.countryId;
        this.bread = other.bread;
        this.clothes = other.clothes;
        this.cows = other.cows;
        this.flour = other.flour;
        this.fur = other.fur;
        this.hats = other.hats;
        this.horses = other.horses;
        this.incense = other.incense;
        this.meat = other.meat;
        this.salt = other.salt;
        this.sheeps = other.sheeps;
        this.wheat = other.wheat;
    }

    public int getCountryId() {
        return countryId;
    }

    public void setCountryId(int countryId) {
        this.countryId = countryId;
    }

    public BigDecimal getBread() {
        return bread;
    }

    /**
     * Accepts any BigDecimal, negative or null included, and nothing here checks it.
     */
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
     * Amount of one resource; building types without a stock here read as zero.
     */
    public BigDecimal getAmountByType(DomesticBuildingType type) {
        // A null type makes the switch throw NullPointerException. Types not listed fall to
        // default.
        switch (type) {
            case BREAD:
                return bread;
            case CLOTHES:
                return clothes;
            case COWS:
                return cows;
            case FLOUR:
                return flour;
            case FUR:
                return fur;
            case HATS:
                return hats;
            case HORSES:
                return horses;
            case INCENSE:
                return incense;
            case MEAT:
                return meat;
            case SALT:
                return salt;
            // The enum constant is SHEEP, while the field and column are sheeps.
            case SHEEP:
                return sheeps;
            case WHEAT:
                return wheat;
            default:
                return BigDecimal.ZERO;
        }
    }

    /**
     * Mirrors getAmountByType. For a type not listed, nothing is stored and no error is raised.
     */
    public void setAmountByType(DomesticBuildingType type, BigDecimal amount) {
        switch (type) {
            case BREAD:
                bread = amount;
                break;
            case CLOTHES:
                clothes = amount;
                break;
            case COWS:
                cows = amount;
                break;
            case FLOUR:
                flour = amount;
                break;
            case FUR:
                fur = amount;
                break;
            case HATS:
                hats = amount;
                break;
            case HORSES:
                horses = amount;
                break;
            case INCENSE:
                incense = amount;
                break;
            case MEAT:
                meat = amount;
                break;
            case SALT:
                salt = amount;
                break;
            case SHEEP:
                sheeps = amount;
                break;
            case WHEAT:
                wheat = amount;
                break;
            default:
                break;
        }
    }

    public void addAmountByType(DomesticBuildingType type, BigDecimal amount) {
        // Reads, adds and writes back, so wheat 5 plus 2.5 leaves 7.5. For a type without a field,
        // get returns zero and set discards the sum, so the call has no effect. A null amount
        // throws from BigDecimal.add.
        setAmountByType(type, getAmountByType(type).add(amount));
    }

    /**
     * Adds every amount of the other stock to this one.
     */
    public void addResources(DomesticResources other) {
        // Only this object changes; other is only read. A null amount in other throws
        // NullPointerException partway through, and fields already added stay added.
        bread = bread.add(other.bread);
        clothes = clothes.add(other.clothes);
        cows = cows.add(other.cows);
        flour = flour.add(other.flour);
        fur = fur.add(other.fur);
        hats = hats.add(other.hats);
        horses = horses.add(other.horses);
        incense = incense.add(other.incense);
        meat = meat.add(other.meat);
        salt = salt.add(other.salt);
        sheeps = sheeps.add(other.sheeps);
        wheat = wheat.add(other.wheat);
    }

    /**
     * Empties the stock.
     */
    public void dropResources() {
        // countryId is kept, so the next update zeroes the same country's row.
        bread = BigDecimal.ZERO;
        clothes = BigDecimal.ZERO;
        cows = BigDecimal.ZERO;
        flour = BigDecimal.ZERO;
        fur = BigDecimal.ZERO;
        hats = BigDecimal.ZERO;
        horses = BigDecimal.ZERO;
        incense = BigDecimal.ZERO;
        meat = BigDecimal.ZERO;
        salt = BigDecimal.ZERO;
        sheeps = BigDecimal.ZERO;
        wheat = BigDecimal.ZERO;
    }

    /**
     * Keeps Jackson from treating the SQL text as an updateString property.
     */
    @JsonIgnore
    @Override
    public String getUpdateString() {
        // Each amount is inserted with %s, which is its BigDecimal toString, inside quotes. So
        // 12.50 is written as '12.50' with its scale intact, and Locale.US keeps the country id in
        // ASCII digits.
        return String.format(Locale.US, "UPDATE DOMESTIC_RESOURCES SET BREAD = '%s', CLOTHES = '%s', COWS = '%s', FLOUR = '%s', " +
                        "FUR = '%s', HATS = '%s', HORSES = '%s', INCENSE = '%s', MEAT = '%s', SALT = '%s', " +
                        "SHEEPS = '%s', WHEAT = '%s' WHERE COUNTRY_ID = %d",
                bread, clothes, cows, flour, fur, hats, horses, incense, meat, salt, sheeps, wheat, countryId);
    }
}
