/*
 * Supplies per-commodity trade values as BigDecimal. Base buy and sell prices are read
 * reflectively from double fields named BUY_<type> and SELL_<type>. Buy and sell coefficients are
 * picked from a TradeCoefficients model by a type key. createTradeCoefficients builds that model
 * with all 26 buy and 26 sell coefficients set to ONE, which covers every key the two coefficient
 * switches accept. For a type they cannot resolve, the lookups answer ZERO instead of throwing.
 */
package com.garvavo.modernage.factories;

import com.garvavo.modernage.models.TradeCoefficients;

import java.lang.reflect.Field;
import java.math.BigDecimal;

public class TradeCoefficientsFactory {

    /**
     * Builds the field name by prefixing the type; for example, "SWORD" looks up BUY_SWORD. A null
     * type becomes "BUY_null" through string concatenation, so it simply fails the lookup like any
     * unknown name.
     */
    public BigDecimal getBuyPriceForType(String type) {
        try {
            double value = getField("BUY_" + type);
            // new BigDecimal(double) keeps the exact binary value of the double; for example, 0.1
            // becomes 0.1000000000000000055511151231257827021181583404541015625, not 0.1.
            return new BigDecimal(value);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        return BigDecimal.ZERO;
    }

    /**
     * Mirrors getBuyPriceForType with the SELL_ prefix, including the ZERO fallback when the field
     * is not found.
     */
    public BigDecimal getSellPriceForType(String type) {
        try {
            double value = getField("SELL_" + type);
            return new BigDecimal(value);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        return BigDecimal.ZERO;
    }

    /**
     * Matches the key case-sensitively against 26 type names. Item keys are singular while the
     * getters are plural, and several keys name a source rather than a good: "IRON_MINE" returns
     * the iron coefficient, "SAWMILL" wood and "QUARRY" stone. A null key makes the String switch
     * throw NullPointerException.
     */
    public BigDecimal getTradeBuyCoeffForType(TradeCoefficients tradeCoefficients, String type) {
        switch (type) {
            case "BOW":
                return tradeCoefficients.getBowsBuyCoeff();
            case "HELMET":
                return tradeCoefficients.getHelmetsBuyCoeff();
            case "SHIELD":
                return tradeCoefficients.getShieldsBuyCoeff();
            case "SHIP":
                return tradeCoefficients.getShipsBuyCoeff();
            case "SPEAR":
                return tradeCoefficients.getSpearsBuyCoeff();
            case "SWORD":
                return tradeCoefficients.getSwordsBuyCoeff();
            case "IRON_MINE":
                return tradeCoefficients.getIronBuyCoeff();
            case "COPPER_MINE":
                return tradeCoefficients.getCopperBuyCoeff();
            case "PLUMBUM_MINE":
                return tradeCoefficients.getPlumbumBuyCoeff();
            case "SAWMILL":
                return tradeCoefficients.getWoodBuyCoeff();
            case "QUARRY":
                return tradeCoefficients.getStoneBuyCoeff();
            case "OIL_MINE":
                return tradeCoefficients.getOilBuyCoeff();
            case "ALUMINUM_MINE":
                return tradeCoefficients.getAluminumBuyCoeff();
            case "RUBBER_MINE":
                return tradeCoefficients.getRubberBuyCoeff();
            // SALT and the keys below name the goods directly; for example, "SHEEP" reads
            // getSheepsBuyCoeff.
            case "SALT":
                return tradeCoefficients.getSaltBuyCoeff();
            case "CLOTHES":
                return tradeCoefficients.getClothesBuyCoeff();
            case "HATS":
                return tradeCoefficients.getHatsBuyCoeff();
            case "FUR":
                return tradeCoefficients.getFurBuyCoeff();
            case "BREAD":
                return tradeCoefficients.getBreadBuyCoeff();
            case "MEAT":
                return tradeCoefficients.getMeatBuyCoeff();
            case "WHEAT":
                return tradeCoefficients.getWheatBuyCoeff();
            case "HORSES":
                return tradeCoefficients.getHorsesBuyCoeff();
            case "COWS":
                return tradeCoefficients.getCowsBuyCoeff();
            case "INCENSE":
                return tradeCoefficients.getIncenseBuyCoeff();
            case "SHEEP":
                return tradeCoefficients.getSheepsBuyCoeff();
            case "FLOUR":
                return tradeCoefficients.getFlourBuyCoeff();
        }

        // An unknown key such as "GOLD" yields ZERO, not an exception.
        return BigDecimal.ZERO;
    }

    /**
     * Uses the same 26 keys and mappings as the buy lookup. A new commodity has to be added to
     * both switches and to createTradeCoefficients to resolve consistently.
     */
    public BigDecimal getTradeSellCoeffForType(TradeCoefficients tradeCoefficients, String type) {
        switch (type) {
            case "BOW":
                return tradeCoefficients.getBowsSellCoeff();
            case "HELMET":
                return tradeCoefficients.getHelmetsSellCoeff();
            case "SHIELD":
                return tradeCoefficients.getShieldsSellCoeff();
            case "SHIP":
                return tradeCoefficients.getShipsSellCoeff();
            case "SPEAR":
                return tradeCoefficients.getSpearsSellCoeff();
            case "SWORD":
                return tradeCoefficients.getSwordsSellCoeff();
            case "IRON_MINE":
                return tradeCoefficients.getIronSellCoeff();
            case "COPPER_MINE":
                return tradeCoefficients.getCopperSellCoeff();
            case "PLUMBUM_MINE":
                return tradeCoefficients.getPlumbumSellCoeff();
            case "SAWMILL":
                return tradeCoefficients.getWoodSellCoeff();
            case "QUARRY":
                return tradeCoefficients.getStoneSellCoeff();
            case "OIL_MINE":
                return tradeCoefficients.getOilSellCoeff();
            case "ALUMINUM_MINE":
                return tradeCoefficients.getAluminumSellCoeff();
            case "RUBBER_MINE":
                return tradeCoefficients.getRubberSellCoeff();
            case "SALT":
                return tradeCoefficients.getSaltSellCoeff();
            case "CLOTHES":
                return tradeCoefficients.getClothesSellCoeff();
            case "HATS":
                return tradeCoefficients.getHatsSellCoeff();
            case "FUR":
                return tradeCoefficients.getFurSellCoeff();
            case "BREAD":
                return tradeCoefficients.getBreadSellCoeff();
            case "MEAT":
                return tradeCoefficients.getMeatSellCoeff();
            case "WHEAT":
                return tradeCoefficients.getWheatSellCoeff();
            case "HORSES":
                return tradeCoefficients.getHorsesSellCoeff();
            case "COWS":
                return tradeCoefficients.getCowsSellCoeff();
            case "INCENSE":
                return tradeCoefficients.getIncenseSellCoeff();
            case "SHEEP":
                return tradeCoefficients.getSheepsSellCoeff();
            case "FLOUR":
                return tradeCoefficients.getFlourSellCoeff();
        }

        return BigDecimal.ZERO;
    }

    /**
     * Sets every buy and sell coefficient on a fresh model to ONE. For example,
     * getTradeBuyCoeffForType(result, "QUARRY") then returns getStoneBuyCoeff, which is ONE. The
     * setter order differs from the switch order, but that has no effect because each setter
     * targets its own property.
     */
    public TradeCoefficients createTradeCoefficients() {
        TradeCoefficients tradeCoefficients = new TradeCoefficients();

        tradeCoefficients.setBowsBuyCoeff(BigDecimal.ONE);
        tradeCoefficients.setHelmetsBuyCoeff(BigDecimal.ONE);
        tradeCoefficients.setShieldsBuyCoeff(BigDecimal.ONE);
        tradeCoefficients.setShipsBuyCoeff(BigDecimal.ONE);
        tradeCoefficients.setSpearsBuyCoeff(BigDecimal.ONE);
        tradeCoefficients.setSwordsBuyCoeff(BigDecimal.ONE);
        tradeCoefficients.setCopperBuyCoeff(BigDecimal.ONE);
        tradeCoefficients.setIronBuyCoeff(BigDecimal.ONE);
        tradeCoefficients.setPlumbumBuyCoeff(BigDecimal.ONE);
        tradeCoefficients.setStoneBuyCoeff(BigDecimal.ONE);
        tradeCoefficients.setWoodBuyCoeff(BigDecimal.ONE);
        tradeCoefficients.setOilBuyCoeff(BigDecimal.ONE);
        tradeCoefficients.setAluminumBuyCoeff(BigDecimal.ONE);
        tradeCoefficients.setRubberBuyCoeff(BigDecimal.ONE);
        tradeCoefficients.setBreadBuyCoeff(BigDecimal.ONE);
        tradeCoefficients.setClothesBuyCoeff(BigDecimal.ONE);
        tradeCoefficients.setCowsBuyCoeff(BigDecimal.ONE);
        tradeCoefficients.setFlourBuyCoeff(BigDecimal.ONE);
        tradeCoefficients.setFurBuyCoeff(BigDecimal.ONE);
        tradeCoefficients.setHatsBuyCoeff(BigDecimal.ONE);
        tradeCoefficients.setHorsesBuyCoeff(BigDecimal.ONE);
        tradeCoefficients.setIncenseBuyCoeff(BigDecimal.ONE);
        tradeCoefficients.setMeatBuyCoeff(BigDecimal.ONE);
        tradeCoefficients.setSaltBuyCoeff(BigDecimal.ONE);
        tradeCoefficients.setSheepsBuyCoeff(BigDecimal.ONE);
        tradeCoefficients.setWheatBuyCoeff(BigDecimal.ONE);

        // The sell side sets the same 26 commodities as the buy side, again all to ONE.
        tradeCoefficients.setBowsSellCoeff(BigDecimal.ONE);
        tradeCoefficients.setHelmetsSellCoeff(BigDecimal.ONE);
        tradeCoefficients.setShieldsSellCoeff(BigDecimal.ONE);
        tradeCoefficients.setShipsSellCoeff(BigDecimal.ONE);
        tradeCoefficients.setSpearsSellCoeff(BigDecimal.ONE);
        tradeCoefficients.setSwordsSellCoeff(BigDecimal.ONE);
        tradeCoefficients.setCopperSellCoeff(BigDecimal.ONE);
        tradeCoefficients.setIronSellCoeff(BigDecimal.ONE);
        tradeCoefficients.setPlumbumSellCoeff(BigDecimal.ONE);
        tradeCoefficients.setStoneSellCoeff(BigDecimal.ONE);
        tradeCoefficients.setWoodSellCoeff(BigDecimal.ONE);
        tradeCoefficients.setOilSellCoeff(BigDecimal.ONE);
        tradeCoefficients.setAluminumSellCoeff(BigDecimal.ONE);
        tradeCoefficients.setRubberSellCoeff(BigDecimal.ONE);
        tradeCoefficients.setBreadSellCoeff(BigDecimal.ONE);
        tradeCoefficients.setClothesSellCoeff(BigDecimal.ONE);
        tradeCoefficients.setCowsSellCoeff(BigDecimal.ONE);
        tradeCoefficients.setFlourSellCoeff(BigDecimal.ONE);
        tradeCoefficients.setFurSellCoeff(BigDecimal.ONE);
        tradeCoefficients.setHatsSellCoeff(BigDecimal.ONE);
        tradeCoefficients.setHorsesSellCoeff(BigDecimal.ONE);
        tradeCoefficients.setIncenseSellCoeff(BigDecimal.ONE);
        tradeCoefficients.setMeatSellCoeff(BigDecimal.ONE);
        tradeCoefficients.setSaltSellCoeff(BigDecimal.ONE);
        tradeCoefficients.setSheepsSellCoeff(BigDecimal.ONE);
        tradeCoefficients.setWheatSellCoeff(BigDecimal.ONE);

        return tradeCoefficients;
    }

    /**
     * Reads a field of this object by exact name as a double; getDouble also widens int, long and
     * float fields. The lookup uses the runtime class and only its own declared fields, so a name
     * that is not declared there throws NoSuchFieldException.
     */
    private double getField(String name) throws IllegalAccessException, NoSuchFieldException {
        Field field = this.getClass().getDeclaredField(name);
        field.setAccessible(true);

        return field.getDouble(this);
    }
}
