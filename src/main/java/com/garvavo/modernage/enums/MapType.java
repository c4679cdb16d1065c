/*
 * Three map kinds as plain constants, with no data or methods.
 */
package com.garvavo.modernage.enums;

public enum MapType {
    EUROPE,
    DESERT,
    WINTER
}
