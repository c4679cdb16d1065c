/*
 * Holds fixed base prices for each tradable good and turns them into per-country prices.
 * createTradeRates draws one randomized rate per good from the buy prices. getCountryPrice later
 * combines that stored country rate with the base buy or sell price and the religion coefficient.
 * Each SELL_ value is 0.8 of its BUY_ value, e.g. 200 against 160 for shields. There is no
 * SELL_GOLD.
 */
package com.garvavo.modernage.factories;

import com.garvavo.modernage.controllers.ReligionController;
import com.garvavo.modernage.models.Country;
import com.garvavo.modernage.models.TradeRates;
import com.garvavo.modernage.utils.RandomHelper;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Base trade prices in gold of every good, by the name of its type (military goods, fossil
 * buildings, domestic buildings): BUY_ what the player pays, SELL_ what the player gets. They are
 * read by name through TradeCoefficientsFactory.getBuyPriceForType and getSellPriceForType.
 */
public class TradeRatesFactory extends TradeCoefficientsFactory {

    /** Gold given away is worth its own amount (help and gifts price it like goods). */
    private static final double BUY_GOLD = 1;
    /**
     * Keep a SELL_ partner for each BUY_ good. getCountryPrice always divides by the buy base, so
     * the sell/buy ratio, 32/40 for bows, carries straight into the country's sell price.
     */
    private static final double BUY_BOW = 40;
    private static final double BUY_HELMET = 60;
    private static final double BUY_SHIELD = 200;
    private static final double BUY_SHIP = 2000;
    private static final double BUY_SPEAR = 30;
    private static final double BUY_SWORD = 80;
    /**
     * The mine and sawmill names price the material they produce: createTradeRates stores
     * BUY_IRON_MINE as the country's iron rate and BUY_SAWMILL as its wood rate.
     */
    private static final double BUY_IRON_MINE = 4;
    private static final double BUY_COPPER_MINE = 5;
    private static final double BUY_PLUMBUM_MINE = 5;
    private static final double BUY_SAWMILL = 1.5;
    private static final double BUY_QUARRY = 1;
    private static final double BUY_OIL_MINE = 8;
    private static final double BUY_ALUMINUM_MINE = 10;
    private static final double BUY_RUBBER_MINE = 9;
    private static final double BUY_URANIUM_MINE = 40;
    /**
     * BUY_GOLD_MINE and BUY_POWER_PLANT are never passed to a setter in createTradeRates, so no
     * country rate is drawn from either of them.
     */
    private static final double BUY_GOLD_MINE = 1;
    private static final double BUY_POWER_PLANT = 0;
    private static final double BUY_BREAD = 3;
    private static final double BUY_CLOTHES = 6;
    private static final double BUY_COWS = 12;
    private static final double BUY_FLOUR = 2.5;
    private static final double BUY_FUR = 10;
    private static final double BUY_HATS = 8;
    private static final double BUY_HORSES = 25;
    private static final double BUY_INCENSE = 15;
    private static final double BUY_MEAT = 5;
    private static final double BUY_SALT = 2;
    private static final double BUY_SHEEP = 9;
    private static final double BUY_WHEAT = 2;

    /**
     * Each value is the buy price times 0.8, e.g. 40 × 0.8 = 32 for bows and 1.5 × 0.8 = 1.2 for
     * wood.
     */
    private static final double SELL_BOW = 32;
    private static final double SELL_HELMET = 48;
    private static final double SELL_SHIELD = 160;
    private static final double SELL_SHIP = 1600;
    private static final double SELL_SPEAR = 24;
    private static final double SELL_SWORD = 64;
    private static final double SELL_IRON_MINE = 3.2;
    private static final double SELL_COPPER_MINE = 4;
    private static final double SELL_PLUMBUM_MINE = 4;
    private static final double SELL_SAWMILL = 1.2;
    private static final double SELL_QUARRY = 0.8;
    private static final double SELL_OIL_MINE = 6.4;
    private static final double SELL_ALUMINUM_MINE = 8;
    private static final double SELL_RUBBER_MINE = 7.2;
    private static final double SELL_URANIUM_MINE = 32;
    private static final double SELL_GOLD_MINE = 0.8;
    private static final double SELL_POWER_PLANT = 0;
    private static final double SELL_BREAD = 2.4;
    private static final double SELL_CLOTHES = 4.8;
    private static final double SELL_COWS = 9.6;
    private static final double SELL_FLOUR = 2;
    private static final double SELL_FUR = 8;
    private static final double SELL_HATS = 6.4;
    private static final double SELL_HORSES = 20;
    private static final double SELL_INCENSE = 12;
    private static final double SELL_MEAT = 4;
    private static final double SELL_SALT = 1.6;
    private static final double SELL_SHEEP = 7.2;
    private static final double SELL_WHEAT = 1.6;

    /** A country's prices: each base buy price times a random 0.8 to 1.2, two decimals. */
    public TradeRates createTradeRates() {
        // Each call draws fresh random factors, so two countries created one after the other get
        // different rates for the same good.
        TradeRates rates = new TradeRates();
        rates.setBows(rate(BUY_BOW));
        rates.setHelmets(rate(BUY_HELMET));
        rates.setShields(rate(BUY_SHIELD));
        rates.setShips(rate(BUY_SHIP));
        rates.setSpears(rate(BUY_SPEAR));
        rates.setSwords(rate(BUY_SWORD));
        rates.setIron(rate(BUY_IRON_MINE));
        rates.setCopper(rate(BUY_COPPER_MINE));
        rates.setPlumbum(rate(BUY_PLUMBUM_MINE));
        // The getters use the produced material's name and the constants use the building's name,
        // so the pairing has to be kept by hand, e.g. wood with SAWMILL and stone with QUARRY.
        rates.setWood(rate(BUY_SAWMILL));
        rates.setStone(rate(BUY_QUARRY));
        rates.setOil(rate(BUY_OIL_MINE));
        rates.setAluminum(rate(BUY_ALUMINUM_MINE));
        rates.setRubber(rate(BUY_RUBBER_MINE));
        rates.setUranium(rate(BUY_URANIUM_MINE));
        rates.setBread(rate(BUY_BREAD));
        rates.setClothes(rate(BUY_CLOTHES));
        rates.setCows(rate(BUY_COWS));
        rates.setFlour(rate(BUY_FLOUR));
        rates.setFur(rate(BUY_FUR));
        rates.setHats(rate(BUY_HATS));
        rates.setHorses(rate(BUY_HORSES));
        rates.setIncense(rate(BUY_INCENSE));
        rates.setMeat(rate(BUY_MEAT));
        rates.setSalt(rate(BUY_SALT));
        rates.setSheeps(rate(BUY_SHEEP));
        rates.setWheat(rate(BUY_WHEAT));
        return rates;
    }

    /**
     * The country's price of a good for the player: the base buy or sell price scaled by the
     * country's rate of the good (Country.getTradeRatesNew) over its base buy price, times the
     * religion's coefficient (ReligionController.getBasePriceBuyCoeff / getBasePriceSellCoeff).
     */
    public BigDecimal getCountryPrice(Country country, String type, boolean sell) {
        // The divisor below is the buy base even for a sale, so the country's stored rate acts as
        // a multiplier against the base buy price. For example, a bow rate of 42.00 means 42 / 40
        // = 1.05.
        BigDecimal base = sell ? getSellPriceForType(type) : getBuyPriceForType(type);
        BigDecimal coeff = sell ? ReligionController.getInstance().getBasePriceSellCoeff()
                : ReligionController.getInstance().getBasePriceBuyCoeff();
        // Multiplying before dividing keeps full precision until a single HALF_UP rounding to two
        // decimals. With bows at a base of 40, a country rate of 42.00 and a coefficient of 1,
        // buying costs 40 × 42 / 40 = 42.00, and selling gives 32 × 42 / 40 = 33.60.
        return base.multiply(country.getTradeRatesNew().getRateByType(type)).multiply(coeff)
                .divide(getBuyPriceForType(type), 2, RoundingMode.HALF_UP);
    }

    private static BigDecimal rate(double basePrice) {
        // BigDecimal.valueOf uses the double's decimal text, then setScale rounds to cents
        // HALF_UP. For example, a base of 2 with a factor of 0.8125 gives 1.625, which is stored
        // as 1.63. A base of 0 always gives 0.00.
        return BigDecimal.valueOf(basePrice * RandomHelper.randomBetween(0.8, 1.2)).setScale(2, RoundingMode.HALF_UP);
    }
}
