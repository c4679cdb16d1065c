/*
 * Stores five tax rates as int fields and exposes them three ways: by field, by TaxesType through
 * two switches, and as maps built from those switches. getTaxesPerDay turns each rate into daily
 * gold by asking the game engine's tribute controller, so that singleton must be available when it
 * is called. getUpdateString writes all five rates back in one SQL UPDATE.
 */
package com.garvavo.modernage.models;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.TributeController;
import com.garvavo.modernage.enums.TaxesType;
import com.garvavo.modernage.interfaces.Savable;

import java.math.BigDecimal;
import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

/**
 * The player's tax rates in percent, one per tax type.
 */
public class Taxes implements Savable {

    /**
     * Rates are whole percents; no range is enforced here.
     */
    private int valueAddedTax;
    private int corporateTax;
    private int incomeTax;
    private int exciseTax;
    private int ecoTax;

    public int getValueAddedTax() {
        return valueAddedTax;
    }

    public void setValueAddedTax(int valueAddedTax) {
        this.valueAddedTax = valueAddedTax;
    }

    public int getCorporateTax() {
        return corporateTax;
    }

    public void setCorporateTax(int corporateTax) {
        this.corporateTax = corporateTax;
    }

    public int getIncomeTax() {
        return incomeTax;
    }

    public void setIncomeTax(int incomeTax) {
        this.incomeTax = incomeTax;
    }

    public int getExciseTax() {
        return exciseTax;
    }

    public void setExciseTax(int exciseTax) {
        this.exciseTax = exciseTax;
    }

    public int getEcoTax() {
        return ecoTax;
    }

    public void setEcoTax(int ecoTax) {
        this.ecoTax = ecoTax;
    }

    public int getTaxByType(TaxesType type) {
        // A TaxesType without a case here reads as 0, and setTaxByType ignores it silently, so a
        // new tax type needs a field and a case in both switches.
        switch (type) {
            case VALUE_ADDED:
                return valueAddedTax;
            case CORPORATE:
                return corporateTax;
            case INCOME:
                return incomeTax;
            case EXCISE:
                return exciseTax;
            case ECO:
                return ecoTax;
            default:
                return 0;
        }
    }

    public void setTaxByType(TaxesType type, int rate) {
        switch (type) {
            case VALUE_ADDED:
                valueAddedTax = rate;
                break;
            case CORPORATE:
                corporateTax = rate;
                break;
            case INCOME:
                incomeTax = rate;
                break;
            case EXCISE:
                exciseTax = rate;
                break;
            case ECO:
                ecoTax = rate;
                break;
            default:
                break;
        }
    }

    /**
     * Rates by type, in the order of TaxesType.
     */
    @JsonIgnore
    public Map<TaxesType, Integer> getTaxesByType() {
        // Built fresh on each call from getTaxByType, so changing the returned map does not change
        // the rates.
        Map<TaxesType, Integer> result = new EnumMap<>(TaxesType.class);
        for (TaxesType type : TaxesType.values()) {
            result.put(type, getTaxByType(type));
        }
        return result;
    }

    /**
     * Gold each tax brings per day at its current rate.
     */
    @JsonIgnore
    public Map<TaxesType, BigDecimal> getTaxesPerDay() {
        // The controller is fetched on every call rather than stored, so the result follows the
        // current engine; calculateTaxPerDay receives each type with its current rate.
        TributeController controller = GameEngineController.getInstance().getTributeController();
        Map<TaxesType, BigDecimal> result = new EnumMap<>(TaxesType.class);
        for (TaxesType type : TaxesType.values()) {
            result.put(type, controller.calculateTaxPerDay(type, getTaxByType(type)));
        }
        return result;
    }

    @JsonIgnore
    @Override
    public String getUpdateString() {
        // No WHERE clause: all five columns are set on every TAXES row.
        return String.format(Locale.US, "UPDATE TAXES SET VALUE_ADDED_TAX = %d, CORPORATE_TAX = %d, INCOME_TAX = %d, " +
                "EXCISE_TAX = %d, ECO_TAX = %d", valueAddedTax, corporateTax, incomeTax, exciseTax, ecoTax);
    }
}
