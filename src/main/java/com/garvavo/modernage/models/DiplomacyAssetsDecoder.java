/*
 * Holds the same fields as DiplomacyAssets in a plain mutable shape for the cloud save. A public
 * no-arg constructor and a setter per field let a reader fill it, and the copy constructor fills
 * it from live assets. The way back is new DiplomacyAssets(decoder), which reads every getter
 * here. Unlike DiplomacyAssets, it builds no SQL and does no quoting; it only carries values.
 */
package com.garvavo.modernage.models;

import com.garvavo.modernage.enums.DomesticBuildingType;
import com.garvavo.modernage.enums.FossilBuildingType;
import com.garvavo.modernage.enums.MilitaryBuildingType;

/**
 * Flat copy of DiplomacyAssets as the cloud save writes it (DiplomacyController.getDiplomacyAssetsDecoder);
 * new DiplomacyAssets(decoder) turns it back.
 */
public class DiplomacyAssetsDecoder {

    /**
     * Each field matches the same-named field of DiplomacyAssets. The two copy constructors pair
     * them by getter, so adding a field to one class without the other drops it on the round trip.
     */
    private int countryId;
    /**
     * Kept as an int like the source field, so any value survives the round trip unchanged.
     */
    private int hasEmbassy;
    private int embassyBuildDays;
    private int peaceTreatyTerm;
    private int peaceTreatyRequestDays;
    private int hasTradeAgreement;
    private int tradeAgreementRequestDays;
    private int peaceTreatyTotalDays;
    private int tradeAgreementTotalDays;
    private int requestedProductType;
    /**
     * A long, matching DiplomacyAssets, so large requested amounts are not narrowed on the way
     * through.
     */
    private long requestedProductAmount;
    /**
     * Each of the three product fields may be null. They are carried as enum values, not text.
     */
    private MilitaryBuildingType requestedMilitaryProduct;
    private FossilBuildingType requestedFossilProduct;
    private DomesticBuildingType requestedDomesticProduct;
    private int hasDefensiveAlliance;
    private int defensiveAllianceRequestDays;
    private int defensiveAllianceTotalDays;
    private int hasResearchContract;
    /**
     * The two dates stay opaque strings, null included.
     */
    private String dateAskHelpFromBot;
    private String dateLastInvasionPlayer;

    /**
     * Leaves every field at its Java default. A decoder filled only partly therefore restores the
     * missing fields as 0 or null, and an unset countryId as 0.
     */
    public DiplomacyAssetsDecoder() {
    }

    /**
     * Copies each value by getter. Enum constants and strings are immutable and the numbers are
     * primitives, so later setter calls on either object do not show in the other.
     */
    public DiplomacyAssetsDecoder(DiplomacyAssets assets) {
        countryId = assets.getCountryId();
        hasEmbassy = assets.getHasEmbassy();
        embassyBuildDays = assets.getEmbassyBuildDays();
        peaceTreatyTerm = assets.getPeaceTreatyTerm();
        peaceTreatyRequestDays = assets.getPeaceTreatyRequestDays();
        hasTradeAgreement = assets.getHasTradeAgreement();
        tradeAgreementRequestDays = assets.getTradeAgreementRequestDays();
        peaceTreatyTotalDays = assets.getPeaceTreatyTotalDays();
        tradeAgreementTotalDays = assets.getTradeAgreementTotalDays();
        requestedProductType = assets.getRequestedProductType();
        requestedProductAmount = assets.getRequestedProductAmount();
        requestedMilitaryProduct = assets.getRequestedMilitaryProduct();
        requestedFossilProduct = assets.getRequestedFossilProduct();
        requestedDomesticProduct = assets.getRequestedDomesticProduct();
        hasDefensiveAlliance = assets.getHasDefensiveAlliance();
        defensiveAllianceRequestDays = assets.getDefensiveAllianceRequestDays();
        defensiveAllianceTotalDays = assets.getDefensiveAllianceTotalDays();
        hasResearchContract = assets.getHasResearchContract();
        dateAskHelpFromBot = assets.getDateAskHelpFromBot();
        dateLastInvasionPlayer = assets.getDateLastInvasionPlayer();
    }

    /**
     * Becomes the COUNTRY_ID that DiplomacyAssets.getUpdateString targets once the assets are
     * rebuilt.
     */
    public int getCountryId() {
        return countryId;
    }

    /**
     * Setters store the value as given; neither class runs a range or consistency check.
     */
    public void setCountryId(int countryId) {
        this.countryId = countryId;
    }

    public int getHasEmbassy() {
        return hasEmbassy;
    }

    public void setHasEmbassy(int hasEmbassy) {
        this.hasEmbassy = hasEmbassy;
    }

    public int getEmbassyBuildDays() {
        return embassyBuildDays;
    }

    public void setEmbassyBuildDays(int embassyBuildDays) {
        this.embassyBuildDays = embassyBuildDays;
    }

    public int getPeaceTreatyTerm() {
        return peaceTreatyTerm;
    }

    public void setPeaceTreatyTerm(int peaceTreatyTerm) {
        this.peaceTreatyTerm = peaceTreatyTerm;
    }

    public int getPeaceTreatyRequestDays() {
        return peaceTreatyRequestDays;
    }

    public void setPeaceTreatyRequestDays(int peaceTreatyRequestDays) {
        this.peaceTreatyRequestDays = peaceTreatyRequestDays;
    }

    public int getHasTradeAgreement() {
        return hasTradeAgreement;
    }

    public void setHasTradeAgreement(int hasTradeAgreement) {
        this.hasTradeAgreement = hasTradeAgreement;
    }

    public int getTradeAgreementRequestDays() {
        return tradeAgreementRequestDays;
    }

    public void setTradeAgreementRequestDays(int tradeAgreementRequestDays) {
        this.tradeAgreementRequestDays = tradeAgreementRequestDays;
    }

    public int getPeaceTreatyTotalDays() {
        return peaceTreatyTotalDays;
    }

    public void setPeaceTreatyTotalDays(int peaceTreatyTotalDays) {
        this.peaceTreatyTotalDays = peaceTreatyTotalDays;
    }

    public int getTradeAgreementTotalDays() {
        return tradeAgreementTotalDays;
    }

    public void setTradeAgreementTotalDays(int tradeAgreementTotalDays) {
        this.tradeAgreementTotalDays = tradeAgreementTotalDays;
    }

    public int getRequestedProductType() {
        return requestedProductType;
    }

    /**
     * The type number is independent of which typed product field is set, and nothing here ties
     * them together.
     */
    public void setRequestedProductType(int requestedProductType) {
        this.requestedProductType = requestedProductType;
    }

    public long getRequestedProductAmount() {
        return requestedProductAmount;
    }

    public void setRequestedProductAmount(long requestedProductAmount) {
        this.requestedProductAmount = requestedProductAmount;
    }

    public MilitaryBuildingType getRequestedMilitaryProduct() {
        return requestedMilitaryProduct;
    }

    /**
     * Accepts null, which DiplomacyAssets later saves as NULL in REQUIRED_MILITARY_PRODUCT.
     */
    public void setRequestedMilitaryProduct(MilitaryBuildingType requestedMilitaryProduct) {
        this.requestedMilitaryProduct = requestedMilitaryProduct;
    }

    public FossilBuildingType getRequestedFossilProduct() {
        return requestedFossilProduct;
    }

    /**
     * Likewise for the fossil product, which is saved to REQUIRED_FOSSIL_PRODUCT.
     */
    public void setRequestedFossilProduct(FossilBuildingType requestedFossilProduct) {
        this.requestedFossilProduct = requestedFossilProduct;
    }

    public DomesticBuildingType getRequestedDomesticProduct() {
        return requestedDomesticProduct;
    }

    /**
     * Likewise for the domestic product, which is saved to REQUIRED_DOMESTIC_PRODUCT.
     */
    public void setRequestedDomesticProduct(DomesticBuildingType requestedDomesticProduct) {
        this.requestedDomesticProduct = requestedDomesticProduct;
    }

    public int getHasDefensiveAlliance() {
        return hasDefensiveAlliance;
    }

    public void setHasDefensiveAlliance(int hasDefensiveAlliance) {
        this.hasDefensiveAlliance = hasDefensiveAlliance;
    }

    public int getDefensiveAllianceRequestDays() {
        return defensiveAllianceRequestDays;
    }

    public void setDefensiveAllianceRequestDays(int defensiveAllianceRequestDays) {
        this.defensiveAllianceRequestDays = defensiveAllianceRequestDays;
    }

    public int getDefensiveAllianceTotalDays() {
        return defensiveAllianceTotalDays;
    }

    public void setDefensiveAllianceTotalDays(int defensiveAllianceTotalDays) {
        this.defensiveAllianceTotalDays = defensiveAllianceTotalDays;
    }

    public int getHasResearchContract() {
        return hasResearchContract;
    }

    public void setHasResearchContract(int hasResearchContract) {
        this.hasResearchContract = hasResearchContract;
    }

    public String getDateAskHelpFromBot() {
        return dateAskHelpFromBot;
    }

    /**
     * DiplomacyAssets later writes a stored date string inside single quotes, with inner quotes
     * doubled.
     */
    public void setDateAskHelpFromBot(String dateAskHelpFromBot) {
        this.dateAskHelpFromBot = dateAskHelpFromBot;
    }

    public String getDateLastInvasionPlayer() {
        return dateLastInvasionPlayer;
    }

    public void setDateLastInvasionPlayer(String dateLastInvasionPlayer) {
        this.dateLastInvasionPlayer = dateLastInvasionPlayer;
    }
}
