/*
 * Carries a Country's saved fields in plain getter and setter form: the 27 values that
 * Country(CountryDecoder) reads back. The copying constructor takes them from a country, and the
 * empty constructor with setters lets a serializer fill one before it is turned back into a
 * country. Values that are only computed on the fly, such as potentials, are not part of it, and
 * neither are the legacy trade rates, nameTrans or upateLastDateArmy, so these come back at their
 * defaults.
 */
package com.garvavo.modernage.models;

import com.garvavo.modernage.enums.IdeologyType;
import com.garvavo.modernage.enums.ReligionType;

import java.math.BigInteger;
import java.util.List;

/**
 * Flat copy of a Country as the cloud save writes it (CountriesController.getCountriesDecoders):
 * the country's own values with its army and resource stocks, without derived values. new
 * Country(decoder) turns it back into a country.
 */
public class CountryDecoder {

    /**
     * Each field here has a same-named counterpart set by Country(CountryDecoder); adding a field
     * means adding it to both constructors.
     */
    private int id;
    private int votes;
    private boolean seaAccess;
    private BigInteger area;
    /**
     * Holds the country's own list, not a copy, so changes to the country's army after encoding
     * show here.
     */
    private List<ArmyUnit> armyUnits;
    private MainResources mainResources;
    private MilitaryResources militaryResources;
    private FossilResources fossilResources;
    private DomesticResources domesticResources;
    private NuclearProgram nuclearProgram;
    private String name;
    private String capital;
    private ReligionType religion;
    private IdeologyType ideologyType;
    private int populationGrowth;
    /**
     * Kept as given, with no 0..100 clamp in either direction of the copy.
     */
    private double relationship;
    private int travellingDays;
    private boolean barbarian;
    private TradeRates tradeRatesNew;
    private String lastUpdateDateResources;
    private String lastUpdateDateArmy;
    private String lastRewardGemsDate;
    private int relationshipCooldown;
    private int surrenderDemandsAmount;
    private int robberiesPerYear;
    private int upholdSovereigntyAmount;
    private int sendAttackPerYear;

    /**
     * Leaves objects null and numbers zero until setters run.
     */
    public CountryDecoder() {
    }

    /**
     * The army list and resource objects are taken by reference, so this decoder keeps tracking
     * later changes the country makes to them until it is written out.
     */
    public CountryDecoder(Country country) {
        id = country.getId();
        votes = country.getVotes();
        seaAccess = country.isSeaAccess();
        area = country.getArea();
        armyUnits = country.getArmyUnits();
        mainResources = country.getMainResources();
        militaryResources = country.getMilitaryResources();
        fossilResources = country.getFossilResources();
        domesticResources = country.getDomesticResources();
        nuclearProgram = country.getNuclearProgram();
        name = country.getName();
        capital = country.getCapital();
        religion = country.getReligion();
        ideologyType = country.getIdeologyType();
        populationGrowth = country.getPopulationGrowth();
        relationship = country.getRelationship();
        travellingDays = country.getTravellingDays();
        barbarian = country.isBarbarian();
        tradeRatesNew = country.getTradeRatesNew();
        lastUpdateDateResources = country.getLastUpdateDateResources();
        lastUpdateDateArmy = country.getLastUpdateDateArmy();
        lastRewardGemsDate = country.getLastRewardGemsDate();
        relationshipCooldown = country.getRelationshipCooldown();
        surrenderDemandsAmount = country.getSurrenderDemandsAmount();
        robberiesPerYear = country.getRobberiesPerYear();
        upholdSovereigntyAmount = country.getUpholdSovereigntyAmount();
        sendAttackPerYear = country.getSendAttackPerYear();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getVotes() {
        return votes;
    }

    public void setVotes(int votes) {
        this.votes = votes;
    }

    public boolean isSeaAccess() {
        return seaAccess;
    }

    public void setSeaAccess(boolean seaAccess) {
        this.seaAccess = seaAccess;
    }

    /**
     * May be null in a decoder filled by setters; Country(decoder) then takes null as its area.
     */
    public BigInteger getArea() {
        return area;
    }

    public void setArea(BigInteger area) {
        this.area = area;
    }

    public List<ArmyUnit> getArmyUnits() {
        return armyUnits;
    }

    /**
     * Installs the list itself, so a country rebuilt from this decoder will use the same list.
     */
    public void setArmyUnits(List<ArmyUnit> armyUnits) {
        this.armyUnits = armyUnits;
    }

    public MainResources getMainResources() {
        return mainResources;
    }

    public void setMainResources(MainResources mainResources) {
        this.mainResources = mainResources;
    }

    public MilitaryResources getMilitaryResources() {
        return militaryResources;
    }

    public void setMilitaryResources(MilitaryResources militaryResources) {
        this.militaryResources = militaryResources;
    }

    public FossilResources getFossilResources() {
        return fossilResources;
    }

    public void setFossilResources(FossilResources fossilResources) {
        this.fossilResources = fossilResources;
    }

    public DomesticResources getDomesticResources() {
        return domesticResources;
    }

    public void setDomesticResources(DomesticResources domesticResources) {
        this.domesticResources = domesticResources;
    }

    public NuclearProgram getNuclearProgram() {
        return nuclearProgram;
    }

    public void setNuclearProgram(NuclearProgram nuclearProgram) {
        this.nuclearProgram = nuclearProgram;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public double getRelationship() {
        return relationship;
    }

    /**
     * Stores any value; the clamp lives only in Country.setRelationship.
     */
    public void setRelationship(double relationship) {
        this.relationship = relationship;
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

    /**
     * Holds the newer trade rates; the legacy rates have no field here.
     */
    public TradeRates getTradeRatesNew() {
        return tradeRatesNew;
    }

    public void setTradeRatesNew(TradeRates tradeRatesNew) {
        this.tradeRatesNew = tradeRatesNew;
    }

    /**
     * Dates stay as the text the country held, with no parsing, so any format passes through
     * unchanged.
     */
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

    /**
     * The cooldown and yearly counters below are plain ints copied as they are.
     */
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
}
