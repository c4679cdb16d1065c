/*
 * Four kinds of country order in a plain enum, with no data.
 */
package com.garvavo.modernage.enums;

public enum OrderCountryType {
    ATTACK_COUNTRY,
    ESPIONAGE,
    SABOTAGE,
    FREE_COUNTRY
}
