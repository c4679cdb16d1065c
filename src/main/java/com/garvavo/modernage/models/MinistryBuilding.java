/*
 * Describes one ministry building type for one country: how many exist, construction days, effect
 * range, electricity use and the resource cost of a single building. Jackson fills it, and the
 * private setTypeName turns the saved name string back into the enum. addToAdapter passes the
 * nonzero costs to a ResourceCostAdapter. getUpdateString is the Savable statement, and it stores
 * only the amount, keyed by country and type.
 */
package com.garvavo.modernage.models;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.garvavo.modernage.adapters.ResourceCostAdapter;
import com.garvavo.modernage.enums.FossilBuildingType;
import com.garvavo.modernage.enums.MinistriesType;
import com.garvavo.modernage.enums.OtherResourceType;
import com.garvavo.modernage.interfaces.Savable;

import java.util.Locale;

/**
 * Buildings of one ministry type (a MinistriesType.*.Build constant): how many exist, the days
 * and resources one takes, its electricity use and the rating effect range (minEffect..effect) of
 * communal buildings.
 */
public class MinistryBuilding implements Savable {

    private int countryId;
    /**
     * Declared as a raw Enum so it can hold a constant from any of the MinistriesType Build enums.
     * The field is formatted with %s, which gives the enum's toString, by default its name.
     */
    private Enum type;
    private long amount;
    private int days;
    private int effect;
    private int minEffect;
    private double electricityConsumption;
    /**
     * The cost fields hold the price of one building, per resource. A value of zero means the
     * resource is not needed.
     */
    private int gold;
    private int iron;
    private int copper;
    private int plumbum;
    private int wood;
    private int stone;
    private int aluminium;
    private int rubber;

    public int getCountryId() {
        return countryId;
    }

    public void setCountryId(int countryId) {
        this.countryId = countryId;
    }

    public Enum getType() {
        return type;
    }

    public void setType(Enum type) {
        this.type = type;
    }

    /**
     * The cloud save writes the type by its name.
     */
    @JsonProperty("type")
    private void setTypeName(String type) {
        // The JSON value is a name string, which MinistriesType.buildFromString maps back to a
        // Build constant. The public setType takes the enum directly instead.
        this.type = MinistriesType.buildFromString(type);
    }

    public long getAmount() {
        return amount;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public int getDays() {
        return days;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public int getEffect() {
        return effect;
    }

    public void setEffect(int effect) {
        this.effect = effect;
    }

    public int getMinEffect() {
        return minEffect;
    }

    public void setMinEffect(int minEffect) {
        this.minEffect = minEffect;
    }

    public double getElectricityConsumption() {
        return electricityConsumption;
    }

    public void setElectricityConsumption(double electricityConsumption) {
        this.electricityConsumption = electricityConsumption;
    }

    public int getGold() {
        return gold;
    }

    public void setGold(int gold) {
        this.gold = gold;
    }

    public int getIron() {
        return iron;
    }

    public void setIron(int iron) {
        this.iron = iron;
    }

    public int getCopper() {
        return copper;
    }

    public void setCopper(int copper) {
        this.copper = copper;
    }

    public int getPlumbum() {
        return plumbum;
    }

    public void setPlumbum(int plumbum) {
        this.plumbum = plumbum;
    }

    public int getWood() {
        return wood;
    }

    public void setWood(int wood) {
        this.wood = wood;
    }

    public int getStone() {
        return stone;
    }

    public void setStone(int stone) {
        this.stone = stone;
    }

    public int getAluminium() {
        return aluminium;
    }

    public void setAluminium(int aluminium) {
        this.aluminium = aluminium;
    }

    public int getRubber() {
        return rubber;
    }

    public void setRubber(int rubber) {
        this.rubber = rubber;
    }

    /**
     * Lists the cost of one building in the adapter, so a cancelled order can be refunded.
     */
    public void addToAdapter(ResourceCostAdapter adapter) {
        // Gold maps to OtherResourceType.GOLD, and each other cost maps to the FossilBuildingType
        // that produces it. Zero costs are skipped, so gold 100, iron 0 and wood 20 add exactly
        // two rows. The amounts are not multiplied by amount.
        if (gold != 0) adapter.addResourceCancel(OtherResourceType.GOLD, gold);
        if (iron != 0) adapter.addResourceCancel(FossilBuildingType.IRON_MINE, iron);
        if (copper != 0) adapter.addResourceCancel(FossilBuildingType.COPPER_MINE, copper);
        if (plumbum != 0) adapter.addResourceCancel(FossilBuildingType.PLUMBUM_MINE, plumbum);
        if (wood != 0) adapter.addResourceCancel(FossilBuildingType.SAWMILL, wood);
        if (stone != 0) adapter.addResourceCancel(FossilBuildingType.QUARRY, stone);
        if (aluminium != 0) adapter.addResourceCancel(FossilBuildingType.ALUMINUM_MINE, aluminium);
        if (rubber != 0) adapter.addResourceCancel(FossilBuildingType.RUBBER_MINE, rubber);
    }

    /**
     * Rewrites the count of this building type in the owner's COUNTRY_BUILDING row.
     */
    @JsonIgnore
    @Override
    public String getUpdateString() {
        // Only amount is written. Days, effects, electricity and costs are not part of this
        // statement. Locale.US keeps the %d digits ASCII.
        return String.format(Locale.US, "UPDATE COUNTRY_BUILDING SET AMOUNT = %d WHERE COUNTRY_ID = %d AND TYPE = '%s'",
                amount, countryId, type);
    }
}
