/*
 * Immutable pair of a resource name and a BigDecimal amount. Both are set once in the constructor
 * without checks, and the class has no setters.
 */
package com.garvavo.modernage.models;

import java.math.BigDecimal;

/**
 * A resource and amount offered in a parley.
 */
public class ParleyTradeItem {

    private String nameType;
    private BigDecimal ammount;

    public ParleyTradeItem(String nameType, BigDecimal ammount) {
        this.nameType = nameType;
        this.ammount = ammount;
    }

    public String getNameType() {
        return nameType;
    }

    public BigDecimal getAmmount() {
        return ammount;
    }
}
