/*
 * Keeps one country's diplomatic state as plain fields and converts it for storage in two ways.
 * DiplomacyAssetsDecoder carries the same fields for the cloud save, and the decoder constructor
 * here copies them back, so the two classes must list the same fields. getUpdateString renders the
 * current fields as one SQL UPDATE on the DIPLOMACY row whose COUNTRY_ID matches. Numbers are
 * inlined, and nullable values go through text for quoting. Setters store whatever they are given,
 * and nothing here checks ranges or keeps the flags and day counters consistent with each other.
 */
package com.garvavo.modernage.models;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.garvavo.modernage.enums.DomesticBuildingType;
import com.garvavo.modernage.enums.FossilBuildingType;
import com.garvavo.modernage.enums.MilitaryBuildingType;
import com.garvavo.modernage.interfaces.Savable;

import java.util.Locale;

/**
 * The player's diplomatic standing with one country: embassy, peace treaty, trade agreement,
 * defensive alliance and research contract, each as a state flag (has*) with the days its request
 * or term still runs, plus the product and amount the country asks for in return.
 */
public class DiplomacyAssets implements Savable {

    /**
     * This is the row key. getUpdateString puts it in the WHERE clause, so changing it through
     * setCountryId makes the next update hit another country's row.
     */
    private int countryId;
    /**
     * Stored as an int, not a boolean, and written with %d, so the column receives whatever number
     * is set here.
     */
    private int hasEmbassy;
    private int embassyBuildDays;
    private int peaceTreatyTerm;
    private int peaceTreatyRequestDays;
    private int hasTradeAgreement;
    private int tradeAgreementRequestDays;
    private int peaceTreatyTotalDays;
    private int tradeAgreementTotalDays;
    /**
     * A plain number written to REQUESTED_PRODUCT_TYPE. The product itself sits in one of the
     * three typed fields below, and each of those may be null.
     */
    private int requestedProductType;
    /**
     * A long, so amounts beyond the int range still format as whole digits under %d.
     */
    private long requestedProductAmount;
    /**
     * Saved to the REQUIRED_MILITARY_PRODUCT column. This field and the next two are written as
     * their quoted string form, or as NULL when unset.
     */
    private MilitaryBuildingType requestedMilitaryProduct;
    private FossilBuildingType requestedFossilProduct;
    private DomesticBuildingType requestedDomesticProduct;
    private int hasDefensiveAlliance;
    private int defensiveAllianceRequestDays;
    private int defensiveAllianceTotalDays;
    private int hasResearchContract;
    /**
     * Dates are kept as text and never parsed here. They reach the database quoted exactly as
     * stored, or as NULL.
     */
    private String dateAskHelpFromBot;
    private String dateLastInvasionPlayer;

    /**
     * Leaves every field at its Java default. Because it is private, outside code must use one of
     * the public constructors, while reflection-based mappers such as Jackson can still call it.
     */
    private DiplomacyAssets() {
    }

    /**
     * Only the key is set. Flags and counters start at 0 and the product and date fields at null,
     * which getUpdateString writes as 0 and NULL.
     */
    public DiplomacyAssets(int countryId) {
        this.countryId = countryId;
    }

    /**
     * Rebuilds the assets from their cloud-save form.
     */
    public DiplomacyAssets(DiplomacyAssetsDecoder decoder) {
        // Copies the decoder's getters field for field. A field left out here would come back from
        // the cloud save at its default value.
        countryId = decoder.getCountryId();
        hasEmbassy = decoder.getHasEmbassy();
        embassyBuildDays = decoder.getEmbassyBuildDays();
        peaceTreatyTerm = decoder.getPeaceTreatyTerm();
        peaceTreatyRequestDays = decoder.getPeaceTreatyRequestDays();
        hasTradeAgreement = decoder.getHasTradeAgreement();
        tradeAgreementRequestDays = decoder.getTradeAgreementRequestDays();
        peaceTreatyTotalDays = decoder.getPeaceTreatyTotalDays();
        tradeAgreementTotalDays = decoder.getTradeAgreementTotalDays();
        requestedProductType = decoder.getRequestedProductType();
        requestedProductAmount = decoder.getRequestedProductAmount();
        requestedMilitaryProduct = decoder.getRequestedMilitaryProduct();
        requestedFossilProduct = decoder.getRequestedFossilProduct();
        requestedDomesticProduct = decoder.getRequestedDomesticProduct();
        hasDefensiveAlliance = decoder.getHasDefensiveAlliance();
        defensiveAllianceRequestDays = decoder.getDefensiveAllianceRequestDays();
        defensiveAllianceTotalDays = decoder.getDefensiveAllianceTotalDays();
        hasResearchContract = decoder.getHasResearchContract();
        dateAskHelpFromBot = decoder.getDateAskHelpFromBot();
        dateLastInvasionPlayer = decoder.getDateLastInvasionPlayer();
    }

    public int getCountryId() {
        return countryId;
    }

    public void setCountryId(int countryId) {
        this.countryId = countryId;
    }

    public int getHasEmbassy() {
        return hasEmbassy;
    }

    /**
     * No check is made: any int is kept and saved as it stands.
     */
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

    public void setRequestedMilitaryProduct(MilitaryBuildingType requestedMilitaryProduct) {
        this.requestedMilitaryProduct = requestedMilitaryProduct;
    }

    public FossilBuildingType getRequestedFossilProduct() {
        return requestedFossilProduct;
    }

    public void setRequestedFossilProduct(FossilBuildingType requestedFossilProduct) {
        this.requestedFossilProduct = requestedFossilProduct;
    }

    public DomesticBuildingType getRequestedDomesticProduct() {
        return requestedDomesticProduct;
    }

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

    public void setDateAskHelpFromBot(String dateAskHelpFromBot) {
        this.dateAskHelpFromBot = dateAskHelpFromBot;
    }

    public String getDateLastInvasionPlayer() {
        return dateLastInvasionPlayer;
    }

    public void setDateLastInvasionPlayer(String dateLastInvasionPlayer) {
        this.dateLastInvasionPlayer = dateLastInvasionPlayer;
    }

    /**
     * Keeps Jackson from exposing this method as an updateString property when the object is
     * turned into JSON.
     */
    @JsonIgnore
    @Override
    public String getUpdateString() {
        // Locale.US keeps the digits in plain ASCII whatever the device locale. Numeric fields go
        // in unquoted, while the three products and two dates go through text. Example: hasEmbassy
        // 1, embassyBuildDays 0 and dateAskHelpFromBot null produce HAS_EMBASSY = 1,
        // EMBASSY_BUILD_DAYS = 0 and DATE_ASK_HELP_FROM_BOT = NULL. The argument order must match
        // the placeholder order: nineteen values, then countryId for the WHERE clause.
        return String.format(Locale.US, "UPDATE DIPLOMACY SET HAS_EMBASSY = %d, EMBASSY_BUILD_DAYS = %d, PEACE_TREATY_TERM = %d, " +
                        "PEACE_TREATY_REQUEST_DAYS = %d, HAS_TRADE_AGREEMENT = %d, " +
                        "TRADE_AGREEMENT_REQUEST_DAYS = %d, PEACE_TREATY_TOTAL_DAYS = %d, " +
                        "TRADE_AGREEMENT_TOTAL_DAYS = %d, REQUESTED_PRODUCT_TYPE = %d, " +
                        "REQUESTED_PRODUCT_AMOUNT = %d, REQUIRED_MILITARY_PRODUCT = %s, " +
                        "REQUIRED_FOSSIL_PRODUCT = %s, REQUIRED_DOMESTIC_PRODUCT = %s, HAS_DEFENSIVE_ALLIANCE = %d, " +
                        "DEFENSIVE_ALLIANCE_REQUEST_DAYS = %d, DEFENSIVE_ALLIANCE_TOTAL_DAYS = %d, " +
                        "HAS_RESEARCH_CONTRACT = %d, DATE_ASK_HELP_FROM_BOT = %s, " +
                        "DATE_LAST_INVASION_PLAYER = %s WHERE COUNTRY_ID = %d",
                hasEmbassy, embassyBuildDays, peaceTreatyTerm, peaceTreatyRequestDays, hasTradeAgreement,
                tradeAgreementRequestDays, peaceTreatyTotalDays, tradeAgreementTotalDays, requestedProductType,
                requestedProductAmount, text(requestedMilitaryProduct), text(requestedFossilProduct),
                text(requestedDomesticProduct), hasDefensiveAlliance, defensiveAllianceRequestDays,
                defensiveAllianceTotalDays, hasResearchContract, text(dateAskHelpFromBot),
                text(dateLastInvasionPlayer), countryId);
    }

    private static String text(Object value) {
        // Turns null into the bare keyword NULL. Anything else becomes its String.valueOf text in
        // single quotes with each inner quote doubled, so a stored value it's is written as
        // 'it''s'.
        return value == null ? "NULL" : "'" + String.valueOf(value).replace("'", "''") + "'";
    }
}
