/*
 * Result values of a check: ENOUGH, EMPTY_ENOUGH, or four NOT_ENOGH_ variants.
 */
package com.garvavo.modernage.enums;

public enum EnoughType {

    ENOUGH,
    NOT_ENOGH_RESURS,
    NOT_ENOGH_LIMIT,
    NOT_ENOGH_SYMBOLS,
    NOT_ENOGH_TIME,
    EMPTY_ENOUGH

}
