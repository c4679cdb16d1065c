/*
 * Models a computer-run country on top of BaseCountry's shared army, resource and area fields,
 * adding diplomacy state, yearly counters and update dates. It can be built empty and filled by
 * setters or rebuilt from a CountryDecoder, and it hands its state back to storage as SQL UPDATE
 * text, either a full row or just the relationship. Derived values such as army counts, military
 * potential and building counts are computed on each call from the inherited fields,
 * CountryConstants tables keyed by id, and CountryPotentialCalculator. Values marked @JsonIgnore
 * stay out of JSON.
 */
package com.garvavo.modernage.models;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.garvavo.modernage.CountryConstants;
import com.garvavo.modernage.enums.ArmyUnitType;
import com.garvavo.modernage.enums.DomesticBuildingType;
import com.garvavo.modernage.enums.FossilBuildingType;
import com.garvavo.modernage.enums.IdeologyType;
import com.garvavo.modernage.enums.ReligionType;
import com.garvavo.modernage.factories.ArmyBuildFactory;
import com.garvavo.modernage.interfaces.Savable;
import com.garvavo.modernage.updated.RelationsUpdated;
import com.garvavo.modernage.utils.CountryPotentialCalculator;
import com.garvavo.modernage.utils.ResByName;
import com.garvavo.modernage.utils.UpdatesListener;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Locale;

/**
 * A computer country: besides the shared state it has a name key (CountryConstants.names), religion,
 * ideology, its relationship with the player (0..100), travel time from the player, dates of its last
 * resource and army updates, and yearly counters of the player's diplomatic acts towards it.
 */
public class Country extends BaseCountry implements Savable {

    private String name;
    private String capital;
    private ReligionType religion;
    private IdeologyType ideologyType;
    private int populationGrowth;
    /**
     * Kept within 0..100 only by setRelationship; setRelationshipDB and the decoder constructor
     * store any value as given.
     */
    private double relationship;
    private int travellingDays;
    private boolean barbarian;
    private TradeRates tradeRatesNew;
    /**
     * Dates are kept as text and written by getUpdateString through text(), so null becomes SQL
     * NULL.
     */
    private String lastUpdateDateResources;
    private String lastUpdateDateArmy;
    private String lastRewardGemsDate;
    private int relationshipCooldown;
    private int surrenderDemandsAmount;
    private int robberiesPerYear;
    private int upholdSovereigntyAmount;
    private int sendAttackPerYear;
    /**
     * Neither this legacy rate, upateLastDateArmy nor nameTrans is copied by the decoder
     * constructor or written by getUpdateString.
     */
    private TradeRates.Legacy tradeRates;
    private boolean upateLastDateArmy;
    private String nameTrans;

    /**
     * Leaves every field at its default, for callers that fill the country through setters.
     */
    public Country() {
    }

    /**
     * Rebuilds a country from its cloud-save form.
     */
    public Country(CountryDecoder decoder) {
        // id, votes and the other fields up to nuclearProgram are inherited from BaseCountry.
        // Lists and resource objects are assigned, not copied, so the decoder and this country
        // share them.
        id = decoder.getId();
        votes = decoder.getVotes();
        seaAccess = decoder.isSeaAccess();
        area = decoder.getArea();
        armyUnits = decoder.getArmyUnits();
        mainResources = decoder.getMainResources();
        militaryResources = decoder.getMilitaryResources();
        fossilResources = decoder.getFossilResources();
        domesticResources = decoder.getDomesticResources();
        nuclearProgram = decoder.getNuclearProgram();
        name = decoder.getName();
        capital = decoder.getCapital();
        religion = decoder.getReligion();
        ideologyType = decoder.getIdeologyType();
        populationGrowth = decoder.getPopulationGrowth();
        relationship = decoder.getRelationship();
        travellingDays = decoder.getTravellingDays();
        barbarian = decoder.isBarbarian();
        tradeRatesNew = decoder.getTradeRatesNew();
        lastUpdateDateResources = decoder.getLastUpdateDateResources();
        lastUpdateDateArmy = decoder.getLastUpdateDateArmy();
        lastRewardGemsDate = decoder.getLastRewardGemsDate();
        relationshipCooldown = decoder.getRelationshipCooldown();
        surrenderDemandsAmount = decoder.getSurrenderDemandsAmount();
        robberiesPerYear = decoder.getRobberiesPerYear();
        upholdSovereigntyAmount = decoder.getUpholdSovereigntyAmount();
        sendAttackPerYear = decoder.getSendAttackPerYear();
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getRelationship() {
        return relationship;
    }

    /**
     * Sets the relationship, kept within 0..100.
     */
    public void setRelationship(double relationship) {
        // Clamps both ends, e.g. 120 becomes 100 and -5 becomes 0, while 37.5 stays 37.5.
        this.relationship = Math.max(0, Math.min(100, relationship));
    }

    /**
     * Sets the relationship and, with notify, refreshes the screens that show relations.
     */
    public void setRelationship(double relationship, boolean notify) {
        // The value is stored before the refresh is sent, so listeners read the new relationship.
        setRelationship(relationship);
        if (notify) {
            UpdatesListener.update(RelationsUpdated.class);
        }
    }

    /**
     * Sets the stored relationship as it is, for countries being created or loaded.
     */
    public void setRelationshipDB(int relationship) {
        // Skips the 0..100 clamp, so a stored 150 stays 150.
        this.relationship = relationship;
    }

    @JsonIgnore
    public double getRoundedRelationship() {
        // Math.round gives a long, widened back to double, so 49.5 yields 50.0 and 49.4 yields
        // 49.0.
        return Math.round(relationship);
    }

    public String getCapital() {
        return capital;
    }

    public void setCapital(String capital) {
        this.capital = capital;
    }

    public ReligionType getReligion() {
        return religion;
    }

    public void setReligion(ReligionType religion) {
        this.religion = religion;
    }

    public IdeologyType getIdeologyType() {
        return ideologyType;
    }

    public void setIdeologyType(IdeologyType ideologyType) {
        this.ideologyType = ideologyType;
    }

    public int getPopulationGrowth() {
        return populationGrowth;
    }

    public void setPopulationGrowth(int populationGrowth) {
        this.populationGrowth = populationGrowth;
    }

    public int getTravellingDays() {
        return travellingDays;
    }

    public void setTravellingDays(int travellingDays) {
        this.travellingDays = travellingDays;
    }

    public boolean isBarbarian() {
        return barbarian;
    }

    public void setBarbarian(boolean barbarian) {
        this.barbarian = barbarian;
    }

    public TradeRates getTradeRatesNew() {
        return tradeRatesNew;
    }

    public void setTradeRatesNew(TradeRates tradeRatesNew) {
        this.tradeRatesNew = tradeRatesNew;
    }

    public String getLastUpdateDateResources() {
        return lastUpdateDateResources;
    }

    public void setLastUpdateDateResources(String lastUpdateDateResources) {
        this.lastUpdateDateResources = lastUpdateDateResources;
    }

    public String getLastUpdateDateArmy() {
        return lastUpdateDateArmy;
    }

    public void setLastUpdateDateArmy(String lastUpdateDateArmy) {
        this.lastUpdateDateArmy = lastUpdateDateArmy;
    }

    public String getLastRewardGemsDate() {
        return lastRewardGemsDate;
    }

    public void setLastRewardGemsDate(String lastRewardGemsDate) {
        this.lastRewardGemsDate = lastRewardGemsDate;
    }

    public int getRelationshipCooldown() {
        return relationshipCooldown;
    }

    public void setRelationshipCooldown(int relationshipCooldown) {
        this.relationshipCooldown = relationshipCooldown;
    }

    public int getSurrenderDemandsAmount() {
        return surrenderDemandsAmount;
    }

    public void setSurrenderDemandsAmount(int surrenderDemandsAmount) {
        this.surrenderDemandsAmount = surrenderDemandsAmount;
    }

    public int getRobberiesPerYear() {
        return robberiesPerYear;
    }

    public void setRobberiesPerYear(int robberiesPerYear) {
        this.robberiesPerYear = robberiesPerYear;
    }

    public int getUpholdSovereigntyAmount() {
        return upholdSovereigntyAmount;
    }

    public void setUpholdSovereigntyAmount(int upholdSovereigntyAmount) {
        this.upholdSovereigntyAmount = upholdSovereigntyAmount;
    }

    public int getSendAttackPerYear() {
        return sendAttackPerYear;
    }

    public void setSendAttackPerYear(int sendAttackPerYear) {
        this.sendAttackPerYear = sendAttackPerYear;
    }

    public TradeRates.Legacy getTradeRates() {
        return tradeRates;
    }

    public void setTradeRates(TradeRates.Legacy tradeRates) {
        this.tradeRates = tradeRates;
    }

    public boolean isUpateLastDateArmy() {
        return upateLastDateArmy;
    }

    public void setUpateLastDateArmy(boolean upateLastDateArmy) {
        this.upateLastDateArmy = upateLastDateArmy;
    }

    public String getNameTrans() {
        return nameTrans;
    }

    public void setNameTrans(String nameTrans) {
        this.nameTrans = nameTrans;
    }

    /**
     * Caches the country's name in the current language.
     */
    public void updateNameTrans() {
        // Reads the current language's string for this id on each call; nameTrans stays null until
        // this or setNameTrans runs.
        nameTrans = ResByName.stringById(id);
    }

    /**
     * Army at home, warships left out.
     */
    @JsonIgnore
    public BigDecimal getArmyCountWithoutInvAndSea() {
        // Subtracts the warship count from the home army total given by getArmyCountWithoutInv.
        return getArmyCountWithoutInv().subtract(getArmyByTypeWithoutInv(ArmyUnitType.WARSHIP));
    }

    @JsonIgnore
    public BigInteger getMilitaryPotential() {
        // A new calculator is built on every call, so nothing is cached and each read recomputes
        // from the current armyUnits and nuclearProgram.
        return new CountryPotentialCalculator().getMilitaryPotential(armyUnits, nuclearProgram, false, id, null, true);
    }

    /**
     * Potential of the army together with the country's starting army buildings.
     */
    @JsonIgnore
    public BigInteger getMilitaryTotalPotential() {
        // Uses ArmyBuildFactory.createDefaultBuildings for this id, built afresh on each call,
        // rather than buildings stored on the country.
        return new CountryPotentialCalculator().getMilitaryTotalPotential(armyUnits,
                ArmyBuildFactory.createDefaultBuildings(id), nuclearProgram, false, id);
    }

    /**
     * Mines and plants of a type the country has, from its row of CountryConstants.fossilBuildings.
     */
    public double getFossilBuildingsByType(FossilBuildingType type) {
        // Looks the count up by type and id in CountryConstants; nothing is stored on the country.
        return CountryConstants.getFossilBuildingsById(type, id);
    }

    /**
     * Food and goods buildings of a type, from CountryConstants.domesticBuildings, whose columns
     * run in DOMESTIC_COLUMNS order.
     */
    public double getDomesticBuildingsByType(DomesticBuildingType type) {
        // Linear scan over the 12 columns; the index where the type matches is the column, e.g.
        // BREAD at index 4 reads domesticBuildings[id][4]. A type not listed gives 0, and id must
        // be a valid row of the table.
        for (int i = 0; i < DOMESTIC_COLUMNS.length; i++) {
            if (DOMESTIC_COLUMNS[i] == type) return CountryConstants.domesticBuildings[id][i];
        }
        return 0;
    }

    /**
     * The order must match the column order of CountryConstants.domesticBuildings; moving an entry
     * makes every later type read a neighbouring column.
     */
    private static final DomesticBuildingType[] DOMESTIC_COLUMNS = {DomesticBuildingType.SALT,
            DomesticBuildingType.CLOTHES, DomesticBuildingType.HATS, DomesticBuildingType.FUR, DomesticBuildingType.BREAD,
            DomesticBuildingType.MEAT, DomesticBuildingType.WHEAT, DomesticBuildingType.HORSES, DomesticBuildingType.COWS,
            DomesticBuildingType.INCENSE, DomesticBuildingType.SHEEP, DomesticBuildingType.FLOUR};

    @JsonIgnore
    public String getUpdateRelationshipString() {
        // The value goes in unquoted through %s, e.g. 42.5 gives RELATIONSHIP = 42.5, and
        // Locale.US keeps the id digits ASCII.
        return String.format(Locale.US, "UPDATE COUNTRY SET RELATIONSHIP = %s WHERE ID = %d", relationship, id);
    }

    @JsonIgnore
    @Override
    public String getUpdateString() {
        // Text, enum and date values pass through text(); area is quoted directly as the
        // BigInteger's decimal text, and seaAccess and barbarian are written as 1 or 0.
        // Relationship uses the stored value, whether clamped or not.
        return String.format(Locale.US, "UPDATE COUNTRY SET NAME = %s, CAPITAL = %s, RELIGION = %s, AREA = '%s', " +
                        "POPULATION_GROWTH = %d, RELATIONSHIP = %s, SEA_ACCESS = %d, TRAVELLING_DAYS = %d, " +
                        "VOTES = %d, IS_BARBARIAN = %d, LAST_UPDATE_DATE_RESOURCES = %s, LAST_UPDATE_DATE_ARMY = %s, " +
                        "LAST_REWARD_GEMS_DATE = %s, RELATIONSHIP_COOLDOWN = %d, SURRENDER_DEMANDS = %d, " +
                        "ROBBERIES = %d, UPHOLD_AMOUNT = %d, SEND_ATTACK = %d, IDEOLOGY = %s WHERE ID = %d",
                text(name), text(capital), text(religion), area, populationGrowth, relationship, seaAccess ? 1 : 0,
                travellingDays, votes, barbarian ? 1 : 0, text(lastUpdateDateResources), text(lastUpdateDateArmy),
                text(lastRewardGemsDate), relationshipCooldown, surrenderDemandsAmount, robberiesPerYear,
                upholdSovereigntyAmount, sendAttackPerYear, text(ideologyType), id);
    }

    private static String text(Object value) {
        // Wraps the value's toString in single quotes and doubles each quote inside, e.g. it's
        // becomes 'it''s'; null gives the bare word NULL so the column is set to SQL NULL.
        return value == null ? "NULL" : "'" + String.valueOf(value).replace("'", "''") + "'";
    }
}
