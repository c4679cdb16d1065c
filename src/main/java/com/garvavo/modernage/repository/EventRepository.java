/*
 * Stores the game's event counters and their cooldowns as one row of the EVENT table and reads
 * them back into an Events model. load maps the first row onto an Events object column by column.
 * save inserts a new row built by createInsertStatement. dropTable empties the table through
 * createDropStatement. load and createInsertStatement both name the same 60 columns, so a column
 * added to one must be added to the other, with the same name and at the matching position of the
 * bind array.
 */
package com.garvavo.modernage.repository;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.garvavo.modernage.models.Events;

/**
 * All database access goes through getCursor, closeCursor and getDb, which are inherited from
 * DatabaseRepositoryImpl.
 */
public class EventRepository extends DatabaseRepositoryImpl {

    /**
     * Returns null when getCursor yields no cursor. Otherwise it builds an Events from the first
     * row only, and any later rows in EVENT are ignored. The table must hold at least one row for
     * the reads after moveToFirst to find data.
     */
    public Events load() {
        String query = "SELECT * FROM EVENT";
        Events events;

        // No selection arguments are needed, because the query has no placeholders and reads the
        // whole table.
        final Cursor cursor = getCursor(query, null);

        if (cursor == null) {
            return null;
        }

        // Column positions are looked up once by name before any value is read. getColumnIndex
        // returns -1 for a name the result set lacks, so every name here must match a column
        // created for EVENT.
        final int tradeOffers = cursor.getColumnIndex("TRADE_OFFERS");
        final int tradeOffersCooldown = cursor.getColumnIndex("TRADE_OFFERS_COOLDOWN");
        final int foreignWars = cursor.getColumnIndex("FOREIGN_WARS");
        final int foreignWarsCooldown = cursor.getColumnIndex("FOREIGN_WARS_COOLDOWN");
        final int attacks = cursor.getColumnIndex("ATTACKS");
        final int attacksCooldown = cursor.getColumnIndex("ATTACKS_COOLDOWN");
        final int noAnnexedAttacks = cursor.getColumnIndex("NO_ANNEXED_ATTACKS");
        final int noAnnexedAttacksCooldown = cursor.getColumnIndex("NO_ANNEXED_ATTACKS_COOLDOWN");
        final int relationAttacks = cursor.getColumnIndex("RELATION_ATTACKS");
        final int relationAttacksCooldown = cursor.getColumnIndex("RELATION_ATTACKS_COOLDOWN");
        final int helpOffers = cursor.getColumnIndex("HELP_OFFERS");
        final int helpOffersCooldown = cursor.getColumnIndex("HELP_OFFERS_COOLDOWN");
        final int financialRequests = cursor.getColumnIndex("FINANCIAL_REQUESTS");
        final int resourcesRequests = cursor.getColumnIndex("RESOURCES_REQUESTS");
        final int helpFromBot = cursor.getColumnIndex("HELP_FROM_BOT");
        final int eventOffers = cursor.getColumnIndex("EVENT_OFFERS");
        final int eventOffersCooldown = cursor.getColumnIndex("EVENT_OFFERS_COOLDOWN");
        final int meetingOffers = cursor.getColumnIndex("MEETING_OFFERS");
        final int meetingOffersCooldown = cursor.getColumnIndex("MEETING_OFFERS_COOLDOWN");
        final int peaceTreatyOffers = cursor.getColumnIndex("PEACE_TREATY_OFFERS");
        final int peaceTreatyOffersCooldown = cursor.getColumnIndex("PEACE_TREATY_OFFERS_COOLDOWN");
        final int epidemiesUnknown = cursor.getColumnIndex("EPIDEMIES_UNKNOWN");
        final int epidemiesUnknownCooldown = cursor.getColumnIndex("EPIDEMIES_UNKNOWN_COOLDOWN");
        final int epidemiesCampFever = cursor.getColumnIndex("EPIDEMIES_CAMP_FEVER");
        final int epidemiesCampFeverCooldown = cursor.getColumnIndex("EPIDEMIES_CAMP_FEVER_COOLDOWN");
        final int epidemiesPlague = cursor.getColumnIndex("EPIDEMIES_PLAGUE");
        final int epidemiesPlagueCooldown = cursor.getColumnIndex("EPIDEMIES_PLAGUE_COOLDOWN");
        final int epidemiesTuberculosis = cursor.getColumnIndex("EPIDEMIES_TUBERCULOSIS");
        final int epidemiesTuberculosisCooldown = cursor.getColumnIndex("EPIDEMIES_TUBERCULOSIS_COOLDOWN");
        final int epidemiesMalaria = cursor.getColumnIndex("EPIDEMIES_MALARIA");
        final int epidemiesMalariaCooldown = cursor.getColumnIndex("EPIDEMIES_MALARIA_COOLDOWN");
        final int rulerDays = cursor.getColumnIndex("RULER_DAYS");
        final int rulerDaysCooldown = cursor.getColumnIndex("RULER_DAYS_COOLDOWN");
        final int foreignQueries = cursor.getColumnIndex("FOREIGN_QUERIES");
        final int foreignQueriesCooldown = cursor.getColumnIndex("FOREIGN_QUERIES_COOLDOWN");
        final int tradeAgreementOffers = cursor.getColumnIndex("TRADE_AGREEMENT_OFFERS");
        final int tradeAgreementOffersCooldown = cursor.getColumnIndex("TRADE_AGREEMENT_OFFERS_COOLDOWN");
        final int newspaperUpdateCooldown = cursor.getColumnIndex("NEWSPAPER_UPDATE_COOLDOWN");
        // This column is looked up like the others but read as text further down, because it holds
        // a long value.
        final int nuclearAttack = cursor.getColumnIndex("NUCLEAR_ATTACK_LAST_TIME");
        final int piratesNearPlayerCoolDown = cursor.getColumnIndex("PIRATES_NEAR_COOLDOWN");
        final int piratesFarFromPlayerCoolDown = cursor.getColumnIndex("PIRATES_FAR_COOLDOWN");
        final int robbersCoolDown = cursor.getColumnIndex("ROBBERS_COOLDOWN");
        final int disaster = cursor.getColumnIndex("DISASTER");
        final int disasterCoolDown = cursor.getColumnIndex("DISASTER_COOLDOWN");
        final int disasterFloods = cursor.getColumnIndex("DISASTER_FLOODS");
        final int disasterFloodsCoolDown = cursor.getColumnIndex("DISASTER_FLOODS_COOLDOWN");
        final int disasterDrought = cursor.getColumnIndex("DISASTER_DROUGHT");
        final int disasterDroughtCoolDown = cursor.getColumnIndex("DISASTER_DROUGHT_COOLDOWN");
        final int disasterTsunami = cursor.getColumnIndex("DISASTER_TSUNAMI");
        final int disasterTsunamiCoolDown = cursor.getColumnIndex("DISASTER_TSUNAMI_COOLDOWN");
        final int volcanicEruption = cursor.getColumnIndex("DISASTER_VOLCANIC_ERUPTION");
        final int volcanicEruptionCoolDown = cursor.getColumnIndex("DISASTER_VOLCANIC_ERUPTION_COOLDOWN");
        final int radioactiveInfection = cursor.getColumnIndex("DISASTER_RADIOACTIVE_INFECTION");
        final int radioactiveInfectionCoolDown = cursor.getColumnIndex("DISASTER_RADIOACTIVE_INFECTION_COOLDOWN");
        final int forestFires = cursor.getColumnIndex("DISASTER_FOREST_FIRES");
        final int forestFiresCoolDown = cursor.getColumnIndex("DISASTER_FOREST_FIRES_COOLDOWN");
        final int disasterEarthquake = cursor.getColumnIndex("DISASTER_EARTHQUAKE");
        final int disasterEarthquakeCoolDown = cursor.getColumnIndex("DISASTER_EARTHQUAKE_COOLDOWN");
        final int separatism = cursor.getColumnIndex("SEPARATISM_COOLDOWN");
        final int relationMessage = cursor.getColumnIndex("RELATION_MESSAGE_COOLDOWN");
        events = new Events();
        try {
        // Positions the cursor on the first row, and every getInt call below reads from that row.
        cursor.moveToFirst();
        events.setTradeOffers(cursor.getInt(tradeOffers));
        events.setTradeOffersCooldown(cursor.getInt(tradeOffersCooldown));
        events.setForeignWars(cursor.getInt(foreignWars));
        events.setForeignWarsCooldown(cursor.getInt(foreignWarsCooldown));
        events.setAttacks(cursor.getInt(attacks));
        events.setAttacksCooldown(cursor.getInt(attacksCooldown));
        // Column names and setter names differ in places. RELATION_ATTACKS feeds
        // setMinRelationAttacks, HELP_FROM_BOT feeds setHelpFromBotAmount, and
        // RELATION_MESSAGE_COOLDOWN feeds setLowRelationsMessageCooldown.
        events.setMinRelationAttacks(cursor.getInt(relationAttacks));
        events.setMinRelationAttacksCooldown(cursor.getInt(relationAttacksCooldown));
        events.setNoAnnexedAttacks(cursor.getInt(noAnnexedAttacks));
        events.setNoAnnexedAttacksCooldown(cursor.getInt(noAnnexedAttacksCooldown));
        events.setAttacksCooldown(cursor.getInt(attacksCooldown));
        events.setHelpOffers(cursor.getInt(helpOffers));
        events.setHelpOffersCooldown(cursor.getInt(helpOffersCooldown));
        events.setFinancialRequests(cursor.getInt(financialRequests));
        events.setResourcesRequests(cursor.getInt(resourcesRequests));
        events.setHelpFromBotAmount(cursor.getInt(helpFromBot));
        events.setEventOffers(cursor.getInt(eventOffers));
        events.setEventOffersCooldown(cursor.getInt(eventOffersCooldown));
        events.setMeetingOffers(cursor.getInt(meetingOffers));
        events.setMeetingOffersCooldown(cursor.getInt(meetingOffersCooldown));
        events.setPeaceTreatyOffers(cursor.getInt(peaceTreatyOffers));
        events.setPeaceTreatyOffersCooldown(cursor.getInt(peaceTreatyOffersCooldown));
        events.setEpidemiesUnknown(cursor.getInt(epidemiesUnknown));
        events.setEpidemiesUnknownCooldown(cursor.getInt(epidemiesUnknownCooldown));
        events.setEpidemiesCampFever(cursor.getInt(epidemiesCampFever));
        events.setEpidemiesCampFeverCooldown(cursor.getInt(epidemiesCampFeverCooldown));
        events.setEpidemiesPlague(cursor.getInt(epidemiesPlague));
        events.setEpidemiesPlagueCooldown(cursor.getInt(epidemiesPlagueCooldown));
        events.setEpidemiesTuberculosis(cursor.getInt(epidemiesTuberculosis));
        events.setEpidemiesTuberculosisCooldown(cursor.getInt(epidemiesTuberculosisCooldown));
        events.setEpidemiesMalaria(cursor.getInt(epidemiesMalaria));
        events.setEpidemiesMalariaCooldown(cursor.getInt(epidemiesMalariaCooldown));
        events.setRulerDays(cursor.getInt(rulerDays));
        events.setRulerDaysCooldown(cursor.getInt(rulerDaysCooldown));
        events.setForeignQueries(cursor.getInt(foreignQueries));
        events.setForeignQueriesCooldown(cursor.getInt(foreignQueriesCooldown));
        events.setTradeAgreementOffers(cursor.getInt(tradeAgreementOffers));
        events.setTradeAgreementOffersCooldown(cursor.getInt(tradeAgreementOffersCooldown));
        events.setNewspaperUpdateCooldown(cursor.getInt(newspaperUpdateCooldown));
        // Read as a string and parsed to a Long, since getInt would cut the value to 32 bits. For
        // example, a stored "1500" becomes 1500L. Long.valueOf throws NumberFormatException if the
        // column is null or holds non-numeric text.
        events.setNuclearAttackLast(Long.valueOf(cursor.getString(nuclearAttack)));
        events.setDisaster(cursor.getInt(disaster));
        events.setDisasterCooldown(cursor.getInt(disasterCoolDown));
        events.setDisasterFloods(cursor.getInt(disasterFloods));
        events.setDisasterFloodsCooldown(cursor.getInt(disasterFloodsCoolDown));
        events.setDisasterDrought(cursor.getInt(disasterDrought));
        events.setDisasterDroughtCooldown(cursor.getInt(disasterDroughtCoolDown));
        events.setDisasterTsunami(cursor.getInt(disasterTsunami));
        events.setDisasterTsunamiCooldown(cursor.getInt(disasterTsunamiCoolDown));
        events.setDisasterVolcanicEruption(cursor.getInt(volcanicEruption));
        events.setDisasterVolcanicEruptionCooldown(cursor.getInt(volcanicEruptionCoolDown));
        events.setDisasterRadioactiveInfection(cursor.getInt(radioactiveInfection));
        events.setDisasterRadioactiveInfectionCooldown(cursor.getInt(radioactiveInfectionCoolDown));
        events.setDisasterForestFires(cursor.getInt(forestFires));
        events.setDisasterForestFiresCooldown(cursor.getInt(forestFiresCoolDown));
        // Setters are called in a different order than the indices were looked up. That order does
        // not matter, because each call reads through its own saved column index.
        events.setPiratesNearPlayerCoolDown(cursor.getInt(piratesNearPlayerCoolDown));
        events.setPiratesFarFromPlayerCoolDown(cursor.getInt(piratesFarFromPlayerCoolDown));
        events.setRobbersCoolDown(cursor.getInt(robbersCoolDown));
        events.setDisasterEarthquake(cursor.getInt(disasterEarthquake));
        events.setDisasterEarthquakeCooldown(cursor.getInt(disasterEarthquakeCoolDown));
        events.setSeparatismCoolDown(cursor.getInt(separatism));
        events.setLowRelationsMessageCooldown(cursor.getInt(relationMessage));
        } finally {
            // Runs even when a read or parse above throws, so the cursor is released on every path
            // out of the try block.
            closeCursor(cursor);
        }

        return events;
    }

    /**
     * Null input is ignored. The row is added next to any rows already in EVENT, and load reads
     * only the first row returned. For load to be sure to return what was saved here, the table
     * should first be emptied with dropTable.
     */
    public void save(Events events) {
        if (events == null) {
            return;
        }

        // The statement arrives compiled and fully bound, so DatabaseHelper.save gets a ready
        // insert.
        SQLiteStatement statement = createInsertStatement(events);
        DatabaseHelper.save(statement);
    }

    @Override
    public void dropTable() {
        // Removes every row of EVENT but keeps the table, because createDropStatement compiles a
        // DELETE rather than a DROP. The statement is closed in finally even if execute throws.
        SQLiteStatement statement = createDropStatement();
        try {
            statement.execute();
        } finally {
            statement.close();
        }
    }

    /**
     * Compiles a 60-column INSERT and binds every value as text. The statement is returned without
     * being executed, and the caller owns it, including closing it.
     */
    public SQLiteStatement createInsertStatement(Events event) {
        // Placeholders ?1 to ?60 follow the column list one to one. For example,
        // NUCLEAR_ATTACK_LAST_TIME is the 39th column and takes ?39.
        String query =
                "INSERT INTO EVENT (" +
                        "TRADE_OFFERS," +
                        "TRADE_OFFERS_COOLDOWN," +
                        "FOREIGN_WARS," +
                        "FOREIGN_WARS_COOLDOWN," +
                        "ATTACKS," +
                        "ATTACKS_COOLDOWN," +
                        "RELATION_ATTACKS," +
                        "RELATION_ATTACKS_COOLDOWN," +
                        "NO_ANNEXED_ATTACKS," +
                        "NO_ANNEXED_ATTACKS_COOLDOWN," +
                        "HELP_OFFERS," +
                        "HELP_OFFERS_COOLDOWN," +
                        "FINANCIAL_REQUESTS," +
                        "RESOURCES_REQUESTS," +
                        "HELP_FROM_BOT," +
                        "EVENT_OFFERS," +
                        "EVENT_OFFERS_COOLDOWN," +
                        "MEETING_OFFERS," +
                        "MEETING_OFFERS_COOLDOWN," +
                        "PEACE_TREATY_OFFERS," +
                        "PEACE_TREATY_OFFERS_COOLDOWN," +
                        "EPIDEMIES_UNKNOWN," +
                        "EPIDEMIES_UNKNOWN_COOLDOWN," +
                        "EPIDEMIES_CAMP_FEVER," +
                        "EPIDEMIES_CAMP_FEVER_COOLDOWN," +
                        "EPIDEMIES_PLAGUE," +
                        "EPIDEMIES_PLAGUE_COOLDOWN," +
                        "EPIDEMIES_TUBERCULOSIS," +
                        "EPIDEMIES_TUBERCULOSIS_COOLDOWN," +
                        "EPIDEMIES_MALARIA," +
                        "EPIDEMIES_MALARIA_COOLDOWN," +
                        "RULER_DAYS," +
                        "RULER_DAYS_COOLDOWN," +
                        "FOREIGN_QUERIES," +
                        "FOREIGN_QUERIES_COOLDOWN, " +
                        "TRADE_AGREEMENT_OFFERS," +
                        "TRADE_AGREEMENT_OFFERS_COOLDOWN," +
                        "NEWSPAPER_UPDATE_COOLDOWN, " +
                        "NUCLEAR_ATTACK_LAST_TIME," +
                        "PIRATES_NEAR_COOLDOWN," +
                        "PIRATES_FAR_COOLDOWN," +
                        "ROBBERS_COOLDOWN," +
                        "DISASTER," +
                        "DISASTER_COOLDOWN," +
                        "DISASTER_FLOODS," +
                        "DISASTER_FLOODS_COOLDOWN," +
                        "DISASTER_DROUGHT," +
                        "DISASTER_DROUGHT_COOLDOWN," +
                        "DISASTER_TSUNAMI," +
                        "DISASTER_TSUNAMI_COOLDOWN," +
                        "DISASTER_VOLCANIC_ERUPTION," +
                        "DISASTER_VOLCANIC_ERUPTION_COOLDOWN," +
                        "DISASTER_RADIOACTIVE_INFECTION," +
                        "DISASTER_RADIOACTIVE_INFECTION_COOLDOWN," +
                        "DISASTER_FOREST_FIRES," +
                        "DISASTER_FOREST_FIRES_COOLDOWN," +
                        "DISASTER_EARTHQUAKE," +
                        "DISASTER_EARTHQUAKE_COOLDOWN," +
                        "SEPARATISM_COOLDOWN," +
                        "RELATION_MESSAGE_COOLDOWN " +
                ") VALUES (" +
                        "?1, ?2, ?3, ?4," +
                        " ?5, ?6, ?7, ?8," +
                        " ?9, ?10, ?11, ?12," +
                        " ?13, ?14, ?15, ?16," +
                        " ?17, ?18, ?19, ?20," +
                        " ?21, ?22, ?23, ?24," +
                        " ?25, ?26, ?27, ?28," +
                        " ?29, ?30, ?31, ?32," +
                        " ?33, ?34, ?35, ?36," +
                        " ?37, ?38, ?39, ?40," +
                        " ?41, ?42, ?43, ?44," +
                        " ?45, ?46, ?47, ?48," +
                        " ?49, ?50, ?51, ?52," +
                        " ?53, ?54, ?55, ?56," +
                        " ?57, ?58, ?59, ?60" +
                ")";

        // Each call compiles a fresh statement against the database returned by getDb().
        SQLiteStatement statement = getDb().compileStatement(query);

        // bindAllArgsAsStrings binds array element i to placeholder ?(i+1), so this array must
        // keep the column list's order; element 38, getNuclearAttackLast, lands in ?39. Numbers
        // are bound as decimal text, for example 1500 as "1500", which load turns back into
        // numbers with getInt and Long.valueOf.
        statement.bindAllArgsAsStrings(new String[] {
                String.valueOf(event.getTradeOffers()),
                String.valueOf(event.getTradeOffersCooldown()),
                String.valueOf(event.getForeignWars()),
                String.valueOf(event.getForeignWarsCooldown()),
                String.valueOf(event.getAttacks()),
                String.valueOf(event.getAttacksCooldown()),
                String.valueOf(event.getMinRelationAttacks()),
                String.valueOf(event.getMinRelationAttacksCooldown()),
                String.valueOf(event.getNoAnnexedAttacks()),
                String.valueOf(event.getNoAnnexedAttacksCooldown()),
                String.valueOf(event.getHelpOffers()),
                String.valueOf(event.getHelpOffersCooldown()),
                String.valueOf(event.getFinancialRequests()),
                String.valueOf(event.getResourcesRequests()),
                String.valueOf(event.getHelpFromBotAmount()),
                String.valueOf(event.getEventOffers()),
                String.valueOf(event.getEventOffersCooldown()),
                String.valueOf(event.getMeetingOffers()),
                String.valueOf(event.getMeetingOffersCooldown()),
                String.valueOf(event.getPeaceTreatyOffers()),
                String.valueOf(event.getPeaceTreatyOffersCooldown()),
                String.valueOf(event.getEpidemiesUnknown()),
                String.valueOf(event.getEpidemiesUnknownCooldown()),
                String.valueOf(event.getEpidemiesCampFever()),
                String.valueOf(event.getEpidemiesCampFeverCooldown()),
                String.valueOf(event.getEpidemiesPlague()),
                String.valueOf(event.getEpidemiesPlagueCooldown()),
                String.valueOf(event.getEpidemiesTuberculosis()),
                String.valueOf(event.getEpidemiesTuberculosisCooldown()),
                String.valueOf(event.getEpidemiesMalaria()),
                String.valueOf(event.getEpidemiesMalariaCooldown()),
                String.valueOf(event.getRulerDays()),
                String.valueOf(event.getRulerDaysCooldown()),
                String.valueOf(event.getForeignQueries()),
                String.valueOf(event.getForeignQueriesCooldown()),
                String.valueOf(event.getTradeAgreementOffers()),
                String.valueOf(event.getTradeAgreementOffersCooldown()),
                String.valueOf(event.getNewspaperUpdateCooldown()),
                String.valueOf(event.getNuclearAttackLast()),
                String.valueOf(event.getPiratesNearPlayerCoolDown()),
                String.valueOf(event.getPiratesFarFromPlayerCoolDown()),
                String.valueOf(event.getRobbersCoolDown()),
                String.valueOf(event.getDisaster()),
                String.valueOf(event.getDisasterCoolown()),
                String.valueOf(event.getDisasterFloods()),
                String.valueOf(event.getDisasterFloodsCooldown()),
                String.valueOf(event.getDisasterDrought()),
                String.valueOf(event.getDisasterDroughtCooldown()),
                String.valueOf(event.getDisasterTsunami()),
                String.valueOf(event.getDisasterTsunamiCooldown()),
                String.valueOf(event.getDisasterVolcanicEruption()),
                String.valueOf(event.getDisasterVolcanicEruptionCooldown()),
                String.valueOf(event.getDisasterRadioactiveInfection()),
                String.valueOf(event.getDisasterRadioactiveInfectionCooldown()),
                String.valueOf(event.getDisasterForestFires()),
                String.valueOf(event.getDisasterForestFiresCooldown()),
                String.valueOf(event.getEarthquake()),
                String.valueOf(event.getEarthquakeCooldown()),
                String.valueOf(event.getSeparatismCoolDown()),
                String.valueOf(event.getLowRelationsMessageCooldown()),
        });

        return statement;
    }

    /**
     * Compiles, but does not run, a DELETE of every EVENT row. The caller executes and closes it,
     * as dropTable does.
     */
    public SQLiteStatement createDropStatement() {
        String query = "DELETE FROM EVENT";
        SQLiteStatement statement = getDb().compileStatement(query);

        return statement;
    }
}
