/*
 * Holds constant multipliers tied to four religions; three equal 1.05, and Islam's population
 * growth one is 1.00005.
 */
package com.garvavo.modernage.factories;

public class ReligionFactory {

    public static final double BUDDHISM_GOODS_PRODUCTION_SPEED_COEFF = 1.05;
    public static final double CHRISTIANITY_BASE_SELL_PRICE_COEFF = 1.05;
    public static final double JUDAISM_BUILD_SPEED_COEFF = 1.05;
    public static final double ISLAM_POPULATION_GROWTH_COEFF = 1.00005;

}
