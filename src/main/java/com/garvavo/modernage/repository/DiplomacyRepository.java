/*
 * Turns each DIPLOMACY row into a DiplomacyAssets and back. loadAll maps every row through a
 * lambda that reads columns by name, so the column order in the table does not matter there. save
 * builds a positional INSERT through createInsertStatement and hands it to DatabaseHelper.save, so
 * there the column list and the getter list must stay in step. delete removes a country's rows by
 * COUNTRY_ID, and dropTable empties the table while keeping its schema.
 */
package com.garvavo.modernage.repository;

import android.database.sqlite.SQLiteStatement;

import com.garvavo.modernage.enums.DomesticBuildingType;
import com.garvavo.modernage.enums.FossilBuildingType;
import com.garvavo.modernage.enums.MilitaryBuildingType;
import com.garvavo.modernage.models.DiplomacyAssets;

import java.util.List;

/**
 * One DIPLOMACY row per country: embassy, peace treaty, trade agreement, defensive alliance and
 * research contract state, plus the product the country asked for.
 */
public class DiplomacyRepository extends DatabaseRepositoryImpl<DiplomacyAssets> {

    public List<DiplomacyAssets> loadAll() {
        // A null argument list means the query binds nothing, and every row of the table becomes
        // one DiplomacyAssets keyed by its COUNTRY_ID.
        return readAll("SELECT * FROM DIPLOMACY", null, cursor -> {
            DiplomacyAssets assets = new DiplomacyAssets(integer(cursor, "COUNTRY_ID"));
            assets.setHasEmbassy(integer(cursor, "HAS_EMBASSY"));
            assets.setEmbassyBuildDays(integer(cursor, "EMBASSY_BUILD_DAYS"));
            assets.setPeaceTreatyTerm(integer(cursor, "PEACE_TREATY_TERM"));
            assets.setPeaceTreatyRequestDays(integer(cursor, "PEACE_TREATY_REQUEST_DAYS"));
            assets.setHasTradeAgreement(integer(cursor, "HAS_TRADE_AGREEMENT"));
            assets.setTradeAgreementRequestDays(integer(cursor, "TRADE_AGREEMENT_REQUEST_DAYS"));
            assets.setPeaceTreatyTotalDays(integer(cursor, "PEACE_TREATY_TOTAL_DAYS"));
            assets.setTradeAgreementTotalDays(integer(cursor, "TRADE_AGREEMENT_TOTAL_DAYS"));
            // Product type and amount are read apart from the three product enums below, and the
            // amount is read as a long rather than an int.
            assets.setRequestedProductType(integer(cursor, "REQUESTED_PRODUCT_TYPE"));
            assets.setRequestedProductAmount(longValue(cursor, "REQUESTED_PRODUCT_AMOUNT"));
            // The columns carry a REQUIRED_ prefix while the setters say Requested. A rename on
            // either side must keep the pair matched both here and in createInsertStatement.
            assets.setRequestedMilitaryProduct(enumValue(MilitaryBuildingType.class, cursor, "REQUIRED_MILITARY_PRODUCT"));
            assets.setRequestedFossilProduct(enumValue(FossilBuildingType.class, cursor, "REQUIRED_FOSSIL_PRODUCT"));
            assets.setRequestedDomesticProduct(enumValue(DomesticBuildingType.class, cursor, "REQUIRED_DOMESTIC_PRODUCT"));
            assets.setHasDefensiveAlliance(integer(cursor, "HAS_DEFENSIVE_ALLIANCE"));
            assets.setDefensiveAllianceRequestDays(integer(cursor, "DEFENSIVE_ALLIANCE_REQUEST_DAYS"));
            assets.setDefensiveAllianceTotalDays(integer(cursor, "DEFENSIVE_ALLIANCE_TOTAL_DAYS"));
            assets.setHasResearchContract(integer(cursor, "HAS_RESEARCH_CONTRACT"));
            // Both dates are kept as the stored text and are not parsed here.
            assets.setDateAskHelpFromBot(text(cursor, "DATE_ASK_HELP_FROM_BOT"));
            assets.setDateLastInvasionPlayer(text(cursor, "DATE_LAST_INVASION_PLAYER"));
            return assets;
        });
    }

    public void save(DiplomacyAssets assets) {
        // A null argument is ignored, so no statement is compiled.
        if (assets == null) return;
        DatabaseHelper.save(createInsertStatement(assets));
    }

    @Override
    public void delete(int countryId) {
        // The only condition is COUNTRY_ID, so every diplomacy row of that country goes, not a
        // single record.
        deleteInTransactionById("DELETE FROM DIPLOMACY WHERE COUNTRY_ID = ?", countryId);
    }

    @Override
    public void dropTable() {
        SQLiteStatement statement = createDropStatement();
        try {
            // Executing the compiled DELETE removes all rows but keeps the table. The finally
            // block closes the statement even when execute throws.
            statement.execute();
        } finally {
            statement.close();
        }
    }

    public SQLiteStatement createDropStatement() {
        return getDb().compileStatement("DELETE FROM DIPLOMACY");
    }

    public SQLiteStatement createInsertStatement(DiplomacyAssets assets) {
        // The 20 columns, placeholders(20) and the 20 bound getters must agree in count and order.
        // Adding a field means touching all three, or values land in the wrong columns or the bind
        // fails.
        return compile("INSERT INTO DIPLOMACY (COUNTRY_ID,HAS_EMBASSY,EMBASSY_BUILD_DAYS,PEACE_TREATY_TERM," +
                        "PEACE_TREATY_REQUEST_DAYS,HAS_TRADE_AGREEMENT,TRADE_AGREEMENT_REQUEST_DAYS," +
                        "PEACE_TREATY_TOTAL_DAYS,TRADE_AGREEMENT_TOTAL_DAYS,REQUESTED_PRODUCT_TYPE," +
                        "REQUESTED_PRODUCT_AMOUNT,REQUIRED_MILITARY_PRODUCT,REQUIRED_FOSSIL_PRODUCT," +
                        "REQUIRED_DOMESTIC_PRODUCT,HAS_DEFENSIVE_ALLIANCE,DEFENSIVE_ALLIANCE_REQUEST_DAYS," +
                        "DEFENSIVE_ALLIANCE_TOTAL_DAYS,HAS_RESEARCH_CONTRACT,DATE_ASK_HELP_FROM_BOT," +
                        "DATE_LAST_INVASION_PLAYER) VALUES (" + placeholders(20) + ")",
                assets.getCountryId(), assets.getHasEmbassy(), assets.getEmbassyBuildDays(), assets.getPeaceTreatyTerm(),
                assets.getPeaceTreatyRequestDays(), assets.getHasTradeAgreement(), assets.getTradeAgreementRequestDays(),
                assets.getPeaceTreatyTotalDays(), assets.getTradeAgreementTotalDays(), assets.getRequestedProductType(),
                assets.getRequestedProductAmount(), assets.getRequestedMilitaryProduct(),
                assets.getRequestedFossilProduct(), assets.getRequestedDomesticProduct(),
                assets.getHasDefensiveAlliance(), assets.getDefensiveAllianceRequestDays(),
                assets.getDefensiveAllianceTotalDays(), assets.getHasResearchContract(), assets.getDateAskHelpFromBot(),
                assets.getDateLastInvasionPlayer());
    }
}
