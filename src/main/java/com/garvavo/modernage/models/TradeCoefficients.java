/*
 * Holds one record of trade coefficients, a BigDecimal buy value and a BigDecimal sell value for
 * each of 26 goods, plus an integer id, and turns them into the text of a SQL UPDATE on the
 * TRADE_COEFFICIENTS table. Values go in and out only through plain getters and setters that do no
 * checks, so a record is filled field by field. getUpdateString, required by Savable, then reads
 * every coefficient through its getter, places them in a fixed column order, passes the text to
 * KievanLog and returns it. No call order is enforced, so any coefficient not set before
 * getUpdateString is still null when the text is built.
 */
package com.garvavo.modernage.models;

import com.garvavo.modernage.interfaces.Savable;
import com.garvavo.modernage.utils.KievanLog;

import java.math.BigDecimal;
import java.util.Locale;

/**
 * Mutable bean with one private field per coefficient. The 52 coefficient fields form two parallel
 * sets of 26, and getUpdateString depends on both sets keeping the same goods in the same order.
 */
public class TradeCoefficients implements Savable {

    /**
     * Plain int, so it reads as 0 on a new instance until setId is called.
     */
    private int id;

    /**
     * Every BigDecimal field starts as null and stays null until its setter runs; nothing here
     * defaults it to zero or one. These six weapon coefficients run alphabetically from bows to
     * swords, the same order the update template uses for its first six columns.
     */
    private BigDecimal bowsBuyCoeff;
    private BigDecimal helmetsBuyCoeff;
    private BigDecimal shieldsBuyCoeff;
    private BigDecimal shipsBuyCoeff;
    private BigDecimal spearsBuyCoeff;
    private BigDecimal swordsBuyCoeff;

    /**
     * Eight raw-material coefficients. Their order here, copper through rubber, matches the COPPER
     * to RUBBER clauses in getUpdateString, though the accessors further down are declared in
     * another order (iron first).
     */
    private BigDecimal copperBuyCoeff;
    private BigDecimal ironBuyCoeff;
    private BigDecimal plumbumBuyCoeff;
    private BigDecimal stoneBuyCoeff;
    private BigDecimal woodBuyCoeff;
    private BigDecimal oilBuyCoeff;
    private BigDecimal aluminumBuyCoeff;
    private BigDecimal rubberBuyCoeff;

    /**
     * Twelve goods coefficients, alphabetical from bread to wheat; the update template lists its
     * goods columns in the same alphabetical run.
     */
    private BigDecimal breadBuyCoeff;
    private BigDecimal clothesBuyCoeff;
    private BigDecimal cowsBuyCoeff;
    private BigDecimal flourBuyCoeff;
    private BigDecimal furBuyCoeff;
    private BigDecimal hatsBuyCoeff;
    private BigDecimal horsesBuyCoeff;
    private BigDecimal incenseBuyCoeff;
    private BigDecimal meatBuyCoeff;
    private BigDecimal saltBuyCoeff;
    private BigDecimal sheepsBuyCoeff;
    private BigDecimal wheatBuyCoeff;

    /**
     * The sell set mirrors the buy set one to one, with the same 26 goods and the same grouping.
     * Adding a good therefore means adding a field here and one above, two getter and setter
     * pairs, two SET clauses and two format arguments in matching positions.
     */
    private BigDecimal bowsSellCoeff;
    private BigDecimal helmetsSellCoeff;
    private BigDecimal shieldsSellCoeff;
    private BigDecimal shipsSellCoeff;
    private BigDecimal spearsSellCoeff;
    private BigDecimal swordsSellCoeff;

    private BigDecimal copperSellCoeff;
    private BigDecimal ironSellCoeff;
    private BigDecimal plumbumSellCoeff;
    private BigDecimal stoneSellCoeff;
    private BigDecimal woodSellCoeff;
    private BigDecimal oilSellCoeff;
    private BigDecimal aluminumSellCoeff;
    private BigDecimal rubberSellCoeff;

    private BigDecimal breadSellCoeff;
    private BigDecimal clothesSellCoeff;
    private BigDecimal cowsSellCoeff;
    private BigDecimal flourSellCoeff;
    private BigDecimal furSellCoeff;
    private BigDecimal hatsSellCoeff;
    private BigDecimal horsesSellCoeff;
    private BigDecimal incenseSellCoeff;
    private BigDecimal meatSellCoeff;
    private BigDecimal saltSellCoeff;
    private BigDecimal sheepsSellCoeff;
    private BigDecimal wheatSellCoeff;

    /**
     * Returns whatever setId last stored, or 0 if it was never called.
     */
    public int getId() {
        return id;
    }

    /**
     * Stores any int as given, including 0 or a negative value; no uniqueness or range check is
     * made here.
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * Each coefficient getter returns the stored reference or null. BigDecimal is immutable, so a
     * caller holding the returned value cannot change the coefficient through it.
     */
    public BigDecimal getIronBuyCoeff() {
        return ironBuyCoeff;
    }

    /**
     * Each coefficient setter keeps the given reference as is, with no null, sign or scale check.
     * A null, negative or oddly scaled value passes straight into the text built by
     * getUpdateString.
     */
    public void setIronBuyCoeff(BigDecimal ironBuyCoeff) {
        this.ironBuyCoeff = ironBuyCoeff;
    }

    public BigDecimal getCopperBuyCoeff() {
        return copperBuyCoeff;
    }

    public void setCopperBuyCoeff(BigDecimal copperBuyCoeff) {
        this.copperBuyCoeff = copperBuyCoeff;
    }

    public BigDecimal getPlumbumBuyCoeff() {
        return plumbumBuyCoeff;
    }

    public void setPlumbumBuyCoeff(BigDecimal plumbumBuyCoeff) {
        this.plumbumBuyCoeff = plumbumBuyCoeff;
    }

    public BigDecimal getWoodBuyCoeff() {
        return woodBuyCoeff;
    }

    public void setWoodBuyCoeff(BigDecimal woodBuyCoeff) {
        this.woodBuyCoeff = woodBuyCoeff;
    }

    public BigDecimal getStoneBuyCoeff() {
        return stoneBuyCoeff;
    }

    public void setStoneBuyCoeff(BigDecimal stoneBuyCoeff) {
        this.stoneBuyCoeff = stoneBuyCoeff;
    }

    public BigDecimal getOilBuyCoeff() {
        return oilBuyCoeff;
    }

    public void setOilBuyCoeff(BigDecimal oilBuyCoeff) {
        this.oilBuyCoeff = oilBuyCoeff;
    }

    public BigDecimal getAluminumBuyCoeff() {
        return aluminumBuyCoeff;
    }

    public void setAluminumBuyCoeff(BigDecimal aluminumBuyCoeff) {
        this.aluminumBuyCoeff = aluminumBuyCoeff;
    }

    public BigDecimal getRubberBuyCoeff() {
        return rubberBuyCoeff;
    }

    public void setRubberBuyCoeff(BigDecimal rubberBuyCoeff) {
        this.rubberBuyCoeff = rubberBuyCoeff;
    }

    public BigDecimal getShieldsBuyCoeff() {
        return shieldsBuyCoeff;
    }

    public void setShieldsBuyCoeff(BigDecimal shieldsBuyCoeff) {
        this.shieldsBuyCoeff = shieldsBuyCoeff;
    }

    public BigDecimal getHelmetsBuyCoeff() {
        return helmetsBuyCoeff;
    }

    public void setHelmetsBuyCoeff(BigDecimal helmetsBuyCoeff) {
        this.helmetsBuyCoeff = helmetsBuyCoeff;
    }

    public BigDecimal getShipsBuyCoeff() {
        return shipsBuyCoeff;
    }

    public void setShipsBuyCoeff(BigDecimal shipsBuyCoeff) {
        this.shipsBuyCoeff = shipsBuyCoeff;
    }

    public BigDecimal getBowsBuyCoeff() {
        return bowsBuyCoeff;
    }

    public void setBowsBuyCoeff(BigDecimal bowsBuyCoeff) {
        this.bowsBuyCoeff = bowsBuyCoeff;
    }

    public BigDecimal getSpearsBuyCoeff() {
        return spearsBuyCoeff;
    }

    public void setSpearsBuyCoeff(BigDecimal spearsBuyCoeff) {
        this.spearsBuyCoeff = spearsBuyCoeff;
    }

    public BigDecimal getSwordsBuyCoeff() {
        return swordsBuyCoeff;
    }

    public void setSwordsBuyCoeff(BigDecimal swordsBuyCoeff) {
        this.swordsBuyCoeff = swordsBuyCoeff;
    }

    /**
     * Goods accessors begin here in an order unlike the field order (salt, clothes, hats, fur and
     * so on). Method order has no effect on the update, since getUpdateString names each getter
     * explicitly.
     */
    public BigDecimal getSaltBuyCoeff() {
        return saltBuyCoeff;
    }

    public void setSaltBuyCoeff(BigDecimal saltBuyCoeff) {
        this.saltBuyCoeff = saltBuyCoeff;
    }

    public BigDecimal getClothesBuyCoeff() {
        return clothesBuyCoeff;
    }

    public void setClothesBuyCoeff(BigDecimal clothesBuyCoeff) {
        this.clothesBuyCoeff = clothesBuyCoeff;
    }

    public BigDecimal getHatsBuyCoeff() {
        return hatsBuyCoeff;
    }

    public void setHatsBuyCoeff(BigDecimal hatsBuyCoeff) {
        this.hatsBuyCoeff = hatsBuyCoeff;
    }

    public BigDecimal getFurBuyCoeff() {
        return furBuyCoeff;
    }

    public void setFurBuyCoeff(BigDecimal furBuyCoeff) {
        this.furBuyCoeff = furBuyCoeff;
    }

    public BigDecimal getBreadBuyCoeff() {
        return breadBuyCoeff;
    }

    public void setBreadBuyCoeff(BigDecimal breadBuyCoeff) {
        this.breadBuyCoeff = breadBuyCoeff;
    }

    public BigDecimal getMeatBuyCoeff() {
        return meatBuyCoeff;
    }

    public void setMeatBuyCoeff(BigDecimal meatBuyCoeff) {
        this.meatBuyCoeff = meatBuyCoeff;
    }

    public BigDecimal getWheatBuyCoeff() {
        return wheatBuyCoeff;
    }

    public void setWheatBuyCoeff(BigDecimal wheatBuyCoeff) {
        this.wheatBuyCoeff = wheatBuyCoeff;
    }

    public BigDecimal getHorsesBuyCoeff() {
        return horsesBuyCoeff;
    }

    public void setHorsesBuyCoeff(BigDecimal horsesBuyCoeff) {
        this.horsesBuyCoeff = horsesBuyCoeff;
    }

    public BigDecimal getCowsBuyCoeff() {
        return cowsBuyCoeff;
    }

    public void setCowsBuyCoeff(BigDecimal cowsBuyCoeff) {
        this.cowsBuyCoeff = cowsBuyCoeff;
    }

    public BigDecimal getIncenseBuyCoeff() {
        return incenseBuyCoeff;
    }

    public void setIncenseBuyCoeff(BigDecimal incenseBuyCoeff) {
        this.incenseBuyCoeff = incenseBuyCoeff;
    }

    public BigDecimal getSheepsBuyCoeff() {
        return sheepsBuyCoeff;
    }

    public void setSheepsBuyCoeff(BigDecimal sheepsBuyCoeff) {
        this.sheepsBuyCoeff = sheepsBuyCoeff;
    }

    public BigDecimal getFlourBuyCoeff() {
        return flourBuyCoeff;
    }

    public void setFlourBuyCoeff(BigDecimal flourBuyCoeff) {
        this.flourBuyCoeff = flourBuyCoeff;
    }

    /**
     * Sell accessors follow the same pattern as the buy ones. getUpdateString reads through these
     * getters rather than the fields, so a subclass overriding one of them changes what goes into
     * the statement.
     */
    public BigDecimal getIronSellCoeff() {
        return ironSellCoeff;
    }

    public void setIronSellCoeff(BigDecimal ironSellCoeff) {
        this.ironSellCoeff = ironSellCoeff;
    }

    public BigDecimal getCopperSellCoeff() {
        return copperSellCoeff;
    }

    public void setCopperSellCoeff(BigDecimal copperSellCoeff) {
        this.copperSellCoeff = copperSellCoeff;
    }

    public BigDecimal getPlumbumSellCoeff() {
        return plumbumSellCoeff;
    }

    public void setPlumbumSellCoeff(BigDecimal plumbumSellCoeff) {
        this.plumbumSellCoeff = plumbumSellCoeff;
    }

    public BigDecimal getWoodSellCoeff() {
        return woodSellCoeff;
    }

    public void setWoodSellCoeff(BigDecimal woodSellCoeff) {
        this.woodSellCoeff = woodSellCoeff;
    }

    public BigDecimal getStoneSellCoeff() {
        return stoneSellCoeff;
    }

    public void setStoneSellCoeff(BigDecimal stoneSellCoeff) {
        this.stoneSellCoeff = stoneSellCoeff;
    }

    public BigDecimal getOilSellCoeff() {
        return oilSellCoeff;
    }

    public void setOilSellCoeff(BigDecimal oilSellCoeff) {
        this.oilSellCoeff = oilSellCoeff;
    }

    public BigDecimal getAluminumSellCoeff() {
        return aluminumSellCoeff;
    }

    public void setAluminumSellCoeff(BigDecimal aluminumSellCoeff) {
        this.aluminumSellCoeff = aluminumSellCoeff;
    }

    public BigDecimal getRubberSellCoeff() {
        return rubberSellCoeff;
    }

    public void setRubberSellCoeff(BigDecimal rubberSellCoeff) {
        this.rubberSellCoeff = rubberSellCoeff;
    }

    public BigDecimal getShieldsSellCoeff() {
        return shieldsSellCoeff;
    }

    public void setShieldsSellCoeff(BigDecimal shieldsSellCoeff) {
        this.shieldsSellCoeff = shieldsSellCoeff;
    }

    public BigDecimal getHelmetsSellCoeff() {
        return helmetsSellCoeff;
    }

    public void setHelmetsSellCoeff(BigDecimal helmetsSellCoeff) {
        this.helmetsSellCoeff = helmetsSellCoeff;
    }

    public BigDecimal getShipsSellCoeff() {
        return shipsSellCoeff;
    }

    public void setShipsSellCoeff(BigDecimal shipsSellCoeff) {
        this.shipsSellCoeff = shipsSellCoeff;
    }

    public BigDecimal getBowsSellCoeff() {
        return bowsSellCoeff;
    }

    public void setBowsSellCoeff(BigDecimal bowsSellCoeff) {
        this.bowsSellCoeff = bowsSellCoeff;
    }

    public BigDecimal getSpearsSellCoeff() {
        return spearsSellCoeff;
    }

    public void setSpearsSellCoeff(BigDecimal spearsSellCoeff) {
        this.spearsSellCoeff = spearsSellCoeff;
    }

    public BigDecimal getSwordsSellCoeff() {
        return swordsSellCoeff;
    }

    public void setSwordsSellCoeff(BigDecimal swordsSellCoeff) {
        this.swordsSellCoeff = swordsSellCoeff;
    }

    public BigDecimal getSaltSellCoeff() {
        return saltSellCoeff;
    }

    public void setSaltSellCoeff(BigDecimal saltSellCoeff) {
        this.saltSellCoeff = saltSellCoeff;
    }

    public BigDecimal getClothesSellCoeff() {
        return clothesSellCoeff;
    }

    public void setClothesSellCoeff(BigDecimal clothesSellCoeff) {
        this.clothesSellCoeff = clothesSellCoeff;
    }

    public BigDecimal getHatsSellCoeff() {
        return hatsSellCoeff;
    }

    public void setHatsSellCoeff(BigDecimal hatsSellCoeff) {
        this.hatsSellCoeff = hatsSellCoeff;
    }

    public BigDecimal getFurSellCoeff() {
        return furSellCoeff;
    }

    public void setFurSellCoeff(BigDecimal furSellCoeff) {
        this.furSellCoeff = furSellCoeff;
    }

    public BigDecimal getBreadSellCoeff() {
        return breadSellCoeff;
    }

    public void setBreadSellCoeff(BigDecimal breadSellCoeff) {
        this.breadSellCoeff = breadSellCoeff;
    }

    public BigDecimal getMeatSellCoeff() {
        return meatSellCoeff;
    }

    public void setMeatSellCoeff(BigDecimal meatSellCoeff) {
        this.meatSellCoeff = meatSellCoeff;
    }

    public BigDecimal getWheatSellCoeff() {
        return wheatSellCoeff;
    }

    public void setWheatSellCoeff(BigDecimal wheatSellCoeff) {
        this.wheatSellCoeff = wheatSellCoeff;
    }

    public BigDecimal getHorsesSellCoeff() {
        return horsesSellCoeff;
    }

    public void setHorsesSellCoeff(BigDecimal horsesSellCoeff) {
        this.horsesSellCoeff = horsesSellCoeff;
    }

    public BigDecimal getCowsSellCoeff() {
        return cowsSellCoeff;
    }

    public void setCowsSellCoeff(BigDecimal cowsSellCoeff) {
        this.cowsSellCoeff = cowsSellCoeff;
    }

    public BigDecimal getIncenseSellCoeff() {
        return incenseSellCoeff;
    }

    public void setIncenseSellCoeff(BigDecimal incenseSellCoeff) {
        this.incenseSellCoeff = incenseSellCoeff;
    }

    public BigDecimal getSheepsSellCoeff() {
        return sheepsSellCoeff;
    }

    public void setSheepsSellCoeff(BigDecimal sheepsSellCoeff) {
        this.sheepsSellCoeff = sheepsSellCoeff;
    }

    /**
     * Last of the coefficient setters; a record that skips any of these calls still formats, with
     * that column holding the text null.
     */
    public BigDecimal getFlourSellCoeff() {
        return flourSellCoeff;
    }

    public void setFlourSellCoeff(BigDecimal flourSellCoeff) {
        this.flourSellCoeff = flourSellCoeff;
    }

    /**
     * Builds the statement text for Savable by filling 52 '%s' slots, 26 buy columns first and
     * then 26 sell columns, each run in weapons, raw materials, goods order. The column list in
     * the template and the argument list must stay aligned. Swapping two arguments still compiles
     * and runs, but writes one good's coefficient into another good's column with no error.
     */
    @Override
    public String getUpdateString() {
        // %s prints each BigDecimal through its toString, so a bows buy value of 1.25 yields
        // BOWS_BUY_COEFF = '1.25'. A value held with a positive exponent, such as new
        // BigDecimal("1E+3"), prints as 1E+3 rather than 1000, and a null field prints as the word
        // null inside the quotes. If a slot gains no matching argument, String.format throws
        // MissingFormatArgumentException, while surplus arguments are silently ignored. Every
        // clause ends with a comma except the last, WHEAT_SELL_COEFF.
        String updateString = String.format(Locale.US,
                "UPDATE TRADE_COEFFICIENTS" +
                        " SET " +
                        " BOWS_BUY_COEFF = '%s'" + "," +
                        " HELMETS_BUY_COEFF = '%s'" + "," +
                        " SHIELDS_BUY_COEFF = '%s'" + "," +
                        " SHIPS_BUY_COEFF = '%s'" + "," +
                        " SPEARS_BUY_COEFF = '%s'" + "," +
                        " SWORDS_BUY_COEFF = '%s'" + "," +
                        " COPPER_BUY_COEFF = '%s'" + "," +
                        " IRON_BUY_COEFF = '%s'" + "," +
                        " PLUMBUM_BUY_COEFF = '%s'" + "," +
                        " STONE_BUY_COEFF = '%s'" + "," +
                        " WOOD_BUY_COEFF = '%s'" + "," +
                        " OIL_BUY_COEFF = '%s'" + "," +
                        " ALUMINUM_BUY_COEFF = '%s'" + "," +
                        " RUBBER_BUY_COEFF = '%s'" + "," +
                        " BREAD_BUY_COEFF = '%s'" + "," +
                        " CLOTHES_BUY_COEFF = '%s'" + "," +
                        " COWS_BUY_COEFF = '%s'" + "," +
                        " FLOUR_BUY_COEFF = '%s'" + "," +
                        " FUR_BUY_COEFF = '%s'" + "," +
                        " HATS_BUY_COEFF = '%s'" + "," +
                        " HORSES_BUY_COEFF = '%s'" + "," +
                        " INCENSE_BUY_COEFF = '%s'" + "," +
                        " MEAT_BUY_COEFF = '%s'" + "," +
                        " SALT_BUY_COEFF = '%s'" + "," +
                        " SHEEPS_BUY_COEFF = '%s'" + "," +
                        " WHEAT_BUY_COEFF = '%s'" + "," +

                        " BOWS_SELL_COEFF = '%s'" + "," +
                        " HELMETS_SELL_COEFF = '%s'" + "," +
                        " SHIELDS_SELL_COEFF = '%s'" + "," +
                        " SHIPS_SELL_COEFF = '%s'" + "," +
                        " SPEARS_SELL_COEFF = '%s'" + "," +
                        " SWORDS_SELL_COEFF = '%s'" + "," +
                        " COPPER_SELL_COEFF = '%s'" + "," +
                        " IRON_SELL_COEFF = '%s'" + "," +
                        " PLUMBUM_SELL_COEFF = '%s'" + "," +
                        " STONE_SELL_COEFF = '%s'" + "," +
                        " WOOD_SELL_COEFF = '%s'" + "," +
                        " OIL_SELL_COEFF = '%s'" + "," +
                        " ALUMINUM_SELL_COEFF = '%s'" + "," +
                        " RUBBER_SELL_COEFF = '%s'" + "," +
                        " BREAD_SELL_COEFF = '%s'" + "," +
                        " CLOTHES_SELL_COEFF = '%s'" + "," +
                        " COWS_SELL_COEFF = '%s'" + "," +
                        " FLOUR_SELL_COEFF = '%s'" + "," +
                        " FUR_SELL_COEFF = '%s'" + "," +
                        " HATS_SELL_COEFF = '%s'" + "," +
                        " HORSES_SELL_COEFF = '%s'" + "," +
                        " INCENSE_SELL_COEFF = '%s'" + "," +
                        " MEAT_SELL_COEFF = '%s'" + "," +
                        " SALT_SELL_COEFF = '%s'" + "," +
                        " SHEEPS_SELL_COEFF = '%s'" + "," +
                        " WHEAT_SELL_COEFF = '%s'",
                getBowsBuyCoeff(),
                getHelmetsBuyCoeff(),
                getShieldsBuyCoeff(),
                getShipsBuyCoeff(),
                getSpearsBuyCoeff(),
                getSwordsBuyCoeff(),
                getCopperBuyCoeff(),
                getIronBuyCoeff(),
                getPlumbumBuyCoeff(),
                getStoneBuyCoeff(),
                getWoodBuyCoeff(),
                getOilBuyCoeff(),
                getAluminumBuyCoeff(),
                getRubberBuyCoeff(),
                getBreadBuyCoeff(),
                getClothesBuyCoeff(),
                getCowsBuyCoeff(),
                getFlourBuyCoeff(),
                getFurBuyCoeff(),
                getHatsBuyCoeff(),
                getHorsesBuyCoeff(),
                getIncenseBuyCoeff(),
                getMeatBuyCoeff(),
                getSaltBuyCoeff(),
                getSheepsBuyCoeff(),
                getWheatBuyCoeff(),

                getBowsSellCoeff(),
                getHelmetsSellCoeff(),
                getShieldsSellCoeff(),
                getShipsSellCoeff(),
                getSpearsSellCoeff(),
                getSwordsSellCoeff(),
                getCopperSellCoeff(),
                getIronSellCoeff(),
                getPlumbumSellCoeff(),
                getStoneSellCoeff(),
                getWoodSellCoeff(),
                getOilSellCoeff(),
                getAluminumSellCoeff(),
                getRubberSellCoeff(),
                getBreadSellCoeff(),
                getClothesSellCoeff(),
                getCowsSellCoeff(),
                getFlourSellCoeff(),
                getFurSellCoeff(),
                getHatsSellCoeff(),
                getHorsesSellCoeff(),
                getIncenseSellCoeff(),
                getMeatSellCoeff(),
                getSaltSellCoeff(),
                getSheepsSellCoeff(),
                getWheatSellCoeff());
        // The whole statement, with all 52 values, is passed to KievanLog.log on every call before
        // it is returned.
        KievanLog.log("TradeCoefficients getUpdateString: " + updateString);
        // Only the text is returned; nothing in this method runs it, so the caller decides whether
        // and when the statement is executed.
        return updateString;
    }
}
