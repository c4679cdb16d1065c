/*
 * Names the five kinds of tax as plain enum constants.
 */
package com.garvavo.modernage.enums;

public enum TaxesType {
    INCOME,
    CORPORATE,
    VALUE_ADDED,
    EXCISE,
    ECO
}
