/*
 * Holds the saved state of the random-event system as plain int and long fields. Most event kinds
 * have one counter and one cooldown, and each field is read and written through bean accessors so
 * Jackson can map it to a JSON key. Three cooldowns, for pirates near, pirates far and robbers,
 * also have decrement methods that stop at zero. getUpdateString renders every field, in
 * declaration order, into one SQL UPDATE of the EVENT table. The field list, the format
 * placeholders and the argument list must therefore stay aligned whenever a field is added or
 * removed.
 */
package com.garvavo.modernage.models;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.garvavo.modernage.interfaces.Savable;

import java.util.Locale;

/**
 * Counters and cooldowns (in days) of the random events: offers, wars, attacks, epidemics,
 * disasters, pirates and robbers. nuclearAttackLast is the time of the last nuclear attack in
 * milliseconds.
 */
public class Events implements Savable {

    /**
     * Most event kinds come as a pair: a counter followed by its Cooldown field. getUpdateString
     * lists its arguments in this same declaration order, so a new pair added here must also be
     * added at the matching spot in both the format text and the argument list.
     */
    private int tradeOffers;
    private int tradeOffersCooldown;
    private int foreignWars;
    private int foreignWarsCooldown;
    private int attacks;
    private int attacksCooldown;
    /**
     * This pair is written to the RELATION_ATTACKS and RELATION_ATTACKS_COOLDOWN columns, not to
     * columns named after the field, so a search by field name will not find its SQL column.
     */
    private int minRelationAttacks;
    private int minRelationAttacksCooldown;
    private int noAnnexedAttacks;
    private int noAnnexedAttacksCooldown;
    private int helpOffers;
    private int helpOffersCooldown;
    /**
     * financialRequests, resourcesRequests and helpFromBotAmount have no cooldown field.
     * helpFromBotAmount is saved to the column HELP_FROM_BOT.
     */
    private int financialRequests;
    private int resourcesRequests;
    private int helpFromBotAmount;
    private int eventOffers;
    private int eventOffersCooldown;
    private int meetingOffers;
    private int meetingOffersCooldown;
    private int peaceTreatyOffers;
    private int peaceTreatyOffersCooldown;
    /**
     * The five epidemic pairs use the epidemies spelling in the field, the accessors and the JSON
     * key alike, and they map to columns prefixed EPIDEMIES_.
     */
    private int epidemiesUnknown;
    private int epidemiesUnknownCooldown;
    private int epidemiesCampFever;
    private int epidemiesCampFeverCooldown;
    private int epidemiesPlague;
    private int epidemiesPlagueCooldown;
    private int epidemiesTuberculosis;
    private int epidemiesTuberculosisCooldown;
    private int epidemiesMalaria;
    private int epidemiesMalariaCooldown;
    private int rulerDays;
    private int rulerDaysCooldown;
    private int foreignQueries;
    private int foreignQueriesCooldown;
    private int tradeAgreementOffers;
    private int tradeAgreementOffersCooldown;
    /**
     * From here to robbersCoolDown the fields are cooldowns with no counter beside them. The three
     * fields spelled CoolDown, with a capital D, give the JSON keys piratesNearPlayerCoolDown,
     * piratesFarFromPlayerCoolDown and robbersCoolDown, which differ from the Cooldown spelling
     * used elsewhere.
     */
    private int newspaperUpdateCooldown;
    private int piratesNearPlayerCoolDown;
    private int piratesFarFromPlayerCoolDown;
    private int robbersCoolDown;
    /**
     * disaster and disasterCooldown sit beside the per-kind disaster pairs that follow. Their JSON
     * keys come from getDisaster, setDisaster, setDisasterCooldown and the renamed getter near the
     * end of the class.
     */
    private int disaster;
    private int disasterCooldown;
    /**
     * Each per-kind disaster pair maps to a DISASTER_ column with the same suffix, for example
     * disasterForestFires to DISASTER_FOREST_FIRES and its cooldown to
     * DISASTER_FOREST_FIRES_COOLDOWN.
     */
    private int disasterFloods;
    private int disasterFloodsCooldown;
    private int disasterDrought;
    private int disasterDroughtCooldown;
    private int disasterTsunami;
    private int disasterTsunamiCooldown;
    private int disasterVolcanicEruption;
    private int disasterVolcanicEruptionCooldown;
    private int disasterRadioactiveInfection;
    private int disasterRadioactiveInfectionCooldown;
    private int disasterForestFires;
    private int disasterForestFiresCooldown;
    private int disasterEarthquake;
    private int disasterEarthquakeCooldown;
    /**
     * separatismCoolDown is saved as SEPARATISM_COOLDOWN, and lowRelationsMessageCooldown as
     * RELATION_MESSAGE_COOLDOWN.
     */
    private int separatismCoolDown;
    private int lowRelationsMessageCooldown;
    /**
     * This is the only long field. getUpdateString writes it with %s inside quotes, so a value of
     * 1500 appears as '1500' in the SQL text rather than as a bare number.
     */
    private long nuclearAttackLast;

    /**
     * The accessors below do no checks: any int, negative values included, is stored as given.
     * Jackson pairs each getX with setX to form the JSON key x.
     */
    public int getTradeOffers() {
        return tradeOffers;
    }

    public void setTradeOffers(int tradeOffers) {
        this.tradeOffers = tradeOffers;
    }

    public int getTradeOffersCooldown() {
        return tradeOffersCooldown;
    }

    public void setTradeOffersCooldown(int tradeOffersCooldown) {
        this.tradeOffersCooldown = tradeOffersCooldown;
    }

    public int getForeignWars() {
        return foreignWars;
    }

    public void setForeignWars(int foreignWars) {
        this.foreignWars = foreignWars;
    }

    public int getForeignWarsCooldown() {
        return foreignWarsCooldown;
    }

    public void setForeignWarsCooldown(int foreignWarsCooldown) {
        this.foreignWarsCooldown = foreignWarsCooldown;
    }

    public int getAttacks() {
        return attacks;
    }

    public void setAttacks(int attacks) {
        this.attacks = attacks;
    }

    public int getAttacksCooldown() {
        return attacksCooldown;
    }

    public void setAttacksCooldown(int attacksCooldown) {
        this.attacksCooldown = attacksCooldown;
    }

    public int getMinRelationAttacks() {
        return minRelationAttacks;
    }

    public void setMinRelationAttacks(int minRelationAttacks) {
        this.minRelationAttacks = minRelationAttacks;
    }

    public int getMinRelationAttacksCooldown() {
        return minRelationAttacksCooldown;
    }

    public void setMinRelationAttacksCooldown(int minRelationAttacksCooldown) {
        this.minRelationAttacksCooldown = minRelationAttacksCooldown;
    }

    public int getNoAnnexedAttacks() {
        return noAnnexedAttacks;
    }

    public void setNoAnnexedAttacks(int noAnnexedAttacks) {
        this.noAnnexedAttacks = noAnnexedAttacks;
    }

    public int getNoAnnexedAttacksCooldown() {
        return noAnnexedAttacksCooldown;
    }

    public void setNoAnnexedAttacksCooldown(int noAnnexedAttacksCooldown) {
        this.noAnnexedAttacksCooldown = noAnnexedAttacksCooldown;
    }

    public int getHelpOffers() {
        return helpOffers;
    }

    public void setHelpOffers(int helpOffers) {
        this.helpOffers = helpOffers;
    }

    public int getHelpOffersCooldown() {
        return helpOffersCooldown;
    }

    public void setHelpOffersCooldown(int helpOffersCooldown) {
        this.helpOffersCooldown = helpOffersCooldown;
    }

    public int getFinancialRequests() {
        return financialRequests;
    }

    public void setFinancialRequests(int financialRequests) {
        this.financialRequests = financialRequests;
    }

    public int getResourcesRequests() {
        return resourcesRequests;
    }

    public void setResourcesRequests(int resourcesRequests) {
        this.resourcesRequests = resourcesRequests;
    }

    public int getHelpFromBotAmount() {
        return helpFromBotAmount;
    }

    public void setHelpFromBotAmount(int helpFromBotAmount) {
        this.helpFromBotAmount = helpFromBotAmount;
    }

    public int getEventOffers() {
        return eventOffers;
    }

    public void setEventOffers(int eventOffers) {
        this.eventOffers = eventOffers;
    }

    public int getEventOffersCooldown() {
        return eventOffersCooldown;
    }

    public void setEventOffersCooldown(int eventOffersCooldown) {
        this.eventOffersCooldown = eventOffersCooldown;
    }

    public int getMeetingOffers() {
        return meetingOffers;
    }

    public void setMeetingOffers(int meetingOffers) {
        this.meetingOffers = meetingOffers;
    }

    public int getMeetingOffersCooldown() {
        return meetingOffersCooldown;
    }

    public void setMeetingOffersCooldown(int meetingOffersCooldown) {
        this.meetingOffersCooldown = meetingOffersCooldown;
    }

    public int getPeaceTreatyOffers() {
        return peaceTreatyOffers;
    }

    public void setPeaceTreatyOffers(int peaceTreatyOffers) {
        this.peaceTreatyOffers = peaceTreatyOffers;
    }

    public int getPeaceTreatyOffersCooldown() {
        return peaceTreatyOffersCooldown;
    }

    public void setPeaceTreatyOffersCooldown(int peaceTreatyOffersCooldown) {
        this.peaceTreatyOffersCooldown = peaceTreatyOffersCooldown;
    }

    public int getEpidemiesUnknown() {
        return epidemiesUnknown;
    }

    public void setEpidemiesUnknown(int epidemiesUnknown) {
        this.epidemiesUnknown = epidemiesUnknown;
    }

    public int getEpidemiesUnknownCooldown() {
        return epidemiesUnknownCooldown;
    }

    public void setEpidemiesUnknownCooldown(int epidemiesUnknownCooldown) {
        this.epidemiesUnknownCooldown = epidemiesUnknownCooldown;
    }

    public int getEpidemiesCampFever() {
        return epidemiesCampFever;
    }

    public void setEpidemiesCampFever(int epidemiesCampFever) {
        this.epidemiesCampFever = epidemiesCampFever;
    }

    public int getEpidemiesCampFeverCooldown() {
        return epidemiesCampFeverCooldown;
    }

    public void setEpidemiesCampFeverCooldown(int epidemiesCampFeverCooldown) {
        this.epidemiesCampFeverCooldown = epidemiesCampFeverCooldown;
    }

    public int getEpidemiesPlague() {
        return epidemiesPlague;
    }

    public void setEpidemiesPlague(int epidemiesPlague) {
        this.epidemiesPlague = epidemiesPlague;
    }

    public int getEpidemiesPlagueCooldown() {
        return epidemiesPlagueCooldown;
    }

    public void setEpidemiesPlagueCooldown(int epidemiesPlagueCooldown) {
        this.epidemiesPlagueCooldown = epidemiesPlagueCooldown;
    }

    public int getEpidemiesTuberculosis() {
        return epidemiesTuberculosis;
    }

    public void setEpidemiesTuberculosis(int epidemiesTuberculosis) {
        this.epidemiesTuberculosis = epidemiesTuberculosis;
    }

    public int getEpidemiesTuberculosisCooldown() {
        return epidemiesTuberculosisCooldown;
    }

    public void setEpidemiesTuberculosisCooldown(int epidemiesTuberculosisCooldown) {
        this.epidemiesTuberculosisCooldown = epidemiesTuberculosisCooldown;
    }

    public int getEpidemiesMalaria() {
        return epidemiesMalaria;
    }

    public void setEpidemiesMalaria(int epidemiesMalaria) {
        this.epidemiesMalaria = epidemiesMalaria;
    }

    public int getEpidemiesMalariaCooldown() {
        return epidemiesMalariaCooldown;
    }

    public void setEpidemiesMalariaCooldown(int epidemiesMalariaCooldown) {
        this.epidemiesMalariaCooldown = epidemiesMalariaCooldown;
    }

    public int getRulerDays() {
        return rulerDays;
    }

    public void setRulerDays(int rulerDays) {
        this.rulerDays = rulerDays;
    }

    public int getRulerDaysCooldown() {
        return rulerDaysCooldown;
    }

    public void setRulerDaysCooldown(int rulerDaysCooldown) {
        this.rulerDaysCooldown = rulerDaysCooldown;
    }

    public int getForeignQueries() {
        return foreignQueries;
    }

    public void setForeignQueries(int foreignQueries) {
        this.foreignQueries = foreignQueries;
    }

    public int getForeignQueriesCooldown() {
        return foreignQueriesCooldown;
    }

    public void setForeignQueriesCooldown(int foreignQueriesCooldown) {
        this.foreignQueriesCooldown = foreignQueriesCooldown;
    }

    public int getTradeAgreementOffers() {
        return tradeAgreementOffers;
    }

    public void setTradeAgreementOffers(int tradeAgreementOffers) {
        this.tradeAgreementOffers = tradeAgreementOffers;
    }

    public int getTradeAgreementOffersCooldown() {
        return tradeAgreementOffersCooldown;
    }

    public void setTradeAgreementOffersCooldown(int tradeAgreementOffersCooldown) {
        this.tradeAgreementOffersCooldown = tradeAgreementOffersCooldown;
    }

    public int getNewspaperUpdateCooldown() {
        return newspaperUpdateCooldown;
    }

    public void setNewspaperUpdateCooldown(int newspaperUpdateCooldown) {
        this.newspaperUpdateCooldown = newspaperUpdateCooldown;
    }

    public int getPiratesNearPlayerCoolDown() {
        return piratesNearPlayerCoolDown;
    }

    public void setPiratesNearPlayerCoolDown(int piratesNearPlayerCoolDown) {
        this.piratesNearPlayerCoolDown = piratesNearPlayerCoolDown;
    }

    public int getPiratesFarFromPlayerCoolDown() {
        return piratesFarFromPlayerCoolDown;
    }

    public void setPiratesFarFromPlayerCoolDown(int piratesFarFromPlayerCoolDown) {
        this.piratesFarFromPlayerCoolDown = piratesFarFromPlayerCoolDown;
    }

    public int getRobbersCoolDown() {
        return robbersCoolDown;
    }

    public void setRobbersCoolDown(int robbersCoolDown) {
        this.robbersCoolDown = robbersCoolDown;
    }

    /**
     * disaster has a plain getter and setter. disasterCooldown has only a setter at this point;
     * its getter is the annotated getDisasterCoolown further down.
     */
    public int getDisaster() {
        return disaster;
    }

    public void setDisaster(int disaster) {
        this.disaster = disaster;
    }

    public void setDisasterCooldown(int disasterCooldown) {
        this.disasterCooldown = disasterCooldown;
    }

    public int getDisasterFloods() {
        return disasterFloods;
    }

    public void setDisasterFloods(int disasterFloods) {
        this.disasterFloods = disasterFloods;
    }

    public int getDisasterFloodsCooldown() {
        return disasterFloodsCooldown;
    }

    public void setDisasterFloodsCooldown(int disasterFloodsCooldown) {
        this.disasterFloodsCooldown = disasterFloodsCooldown;
    }

    public int getDisasterDrought() {
        return disasterDrought;
    }

    public void setDisasterDrought(int disasterDrought) {
        this.disasterDrought = disasterDrought;
    }

    public int getDisasterDroughtCooldown() {
        return disasterDroughtCooldown;
    }

    public void setDisasterDroughtCooldown(int disasterDroughtCooldown) {
        this.disasterDroughtCooldown = disasterDroughtCooldown;
    }

    public int getDisasterTsunami() {
        return disasterTsunami;
    }

    public void setDisasterTsunami(int disasterTsunami) {
        this.disasterTsunami = disasterTsunami;
    }

    public int getDisasterTsunamiCooldown() {
        return disasterTsunamiCooldown;
    }

    public void setDisasterTsunamiCooldown(int disasterTsunamiCooldown) {
        this.disasterTsunamiCooldown = disasterTsunamiCooldown;
    }

    public int getDisasterVolcanicEruption() {
        return disasterVolcanicEruption;
    }

    public void setDisasterVolcanicEruption(int disasterVolcanicEruption) {
        this.disasterVolcanicEruption = disasterVolcanicEruption;
    }

    public int getDisasterVolcanicEruptionCooldown() {
        return disasterVolcanicEruptionCooldown;
    }

    public void setDisasterVolcanicEruptionCooldown(int disasterVolcanicEruptionCooldown) {
        this.disasterVolcanicEruptionCooldown = disasterVolcanicEruptionCooldown;
    }

    public int getDisasterRadioactiveInfection() {
        return disasterRadioactiveInfection;
    }

    public void setDisasterRadioactiveInfection(int disasterRadioactiveInfection) {
        this.disasterRadioactiveInfection = disasterRadioactiveInfection;
    }

    public int getDisasterRadioactiveInfectionCooldown() {
        return disasterRadioactiveInfectionCooldown;
    }

    public void setDisasterRadioactiveInfectionCooldown(int disasterRadioactiveInfectionCooldown) {
        this.disasterRadioactiveInfectionCooldown = disasterRadioactiveInfectionCooldown;
    }

    public int getDisasterForestFires() {
        return disasterForestFires;
    }

    public void setDisasterForestFires(int disasterForestFires) {
        this.disasterForestFires = disasterForestFires;
    }

    public int getDisasterForestFiresCooldown() {
        return disasterForestFiresCooldown;
    }

    public void setDisasterForestFiresCooldown(int disasterForestFiresCooldown) {
        this.disasterForestFiresCooldown = disasterForestFiresCooldown;
    }

    /**
     * The earthquake setters keep the disaster prefix, but their getters getEarthquake and
     * getEarthquakeCooldown do not. The JsonProperty names on those getters make both sides use
     * the same JSON keys.
     */
    public void setDisasterEarthquake(int disasterEarthquake) {
        this.disasterEarthquake = disasterEarthquake;
    }

    public void setDisasterEarthquakeCooldown(int disasterEarthquakeCooldown) {
        this.disasterEarthquakeCooldown = disasterEarthquakeCooldown;
    }

    public int getSeparatismCoolDown() {
        return separatismCoolDown;
    }

    public void setSeparatismCoolDown(int separatismCoolDown) {
        this.separatismCoolDown = separatismCoolDown;
    }

    public int getLowRelationsMessageCooldown() {
        return lowRelationsMessageCooldown;
    }

    public void setLowRelationsMessageCooldown(int lowRelationsMessageCooldown) {
        this.lowRelationsMessageCooldown = lowRelationsMessageCooldown;
    }

    /**
     * The value is stored and returned without conversion; this class never reads a clock, so the
     * caller supplies the milliseconds.
     */
    public long getNuclearAttackLast() {
        return nuclearAttackLast;
    }

    public void setNuclearAttackLast(long nuclearAttackLast) {
        this.nuclearAttackLast = nuclearAttackLast;
    }

    /**
     * Without this annotation Jackson would derive the key disasterCoolown from the method name,
     * while setDisasterCooldown reads disasterCooldown. Naming the property pins both reading and
     * writing to disasterCooldown, so a saved value reloads into the same field.
     */
    @JsonProperty("disasterCooldown")
    public int getDisasterCoolown() {
        return disasterCooldown;
    }

    /**
     * Maps to the key disasterEarthquake, the same one setDisasterEarthquake reads, instead of the
     * key earthquake that the method name would give.
     */
    @JsonProperty("disasterEarthquake")
    public int getEarthquake() {
        return disasterEarthquake;
    }

    /**
     * The same renaming for the cooldown: the key becomes disasterEarthquakeCooldown to match
     * setDisasterEarthquakeCooldown, rather than earthquakeCooldown.
     */
    @JsonProperty("disasterEarthquakeCooldown")
    public int getEarthquakeCooldown() {
        return disasterEarthquakeCooldown;
    }

    /**
     * Steps down by one and stops at zero: 2 becomes 1, 1 becomes 0, and further calls leave 0. A
     * value set below zero through the setter is also left unchanged.
     */
    public void decreasePiratesNearCoolDown() {
        if (piratesNearPlayerCoolDown > 0) piratesNearPlayerCoolDown--;
    }

    /**
     * Applies the same floor at zero to piratesFarFromPlayerCoolDown.
     */
    public void decreasePiratesFarCoolDown() {
        if (piratesFarFromPlayerCoolDown > 0) piratesFarFromPlayerCoolDown--;
    }

    /**
     * Lowers robbersCoolDown by one, with the same floor at zero.
     */
    public void decreaseRobbersNearCoolDown() {
        if (robbersCoolDown > 0) robbersCoolDown--;
    }

    /**
     * JsonIgnore keeps this method out of the JSON. Without it, Jackson would treat
     * getUpdateString as a getter and write an updateString property into every saved object.
     */
    @JsonIgnore
    @Override
    public String getUpdateString() {
        // Locale.US fixes the digit characters of every %d, since Formatter otherwise uses the
        // default locale's digits. The 60 placeholders are filled strictly by position from the
        // argument list below. If a field is added to only one of the two, every later column
        // takes the wrong value, and a list that runs short throws MissingFormatArgumentException.
        // The statement has no WHERE clause, so it sets these columns on every row of EVENT.
        return String.format(Locale.US, "UPDATE EVENT SET TRADE_OFFERS = %d, TRADE_OFFERS_COOLDOWN = %d, FOREIGN_WARS = %d, " +
                        "FOREIGN_WARS_COOLDOWN = %d, ATTACKS = %d, ATTACKS_COOLDOWN = %d, RELATION_ATTACKS = %d, " +
                        "RELATION_ATTACKS_COOLDOWN = %d, NO_ANNEXED_ATTACKS = %d, NO_ANNEXED_ATTACKS_COOLDOWN = %d, " +
                        "HELP_OFFERS = %d, HELP_OFFERS_COOLDOWN = %d, FINANCIAL_REQUESTS = %d, " +
                        "RESOURCES_REQUESTS = %d, HELP_FROM_BOT = %d, EVENT_OFFERS = %d, EVENT_OFFERS_COOLDOWN = %d, " +
                        "MEETING_OFFERS = %d, MEETING_OFFERS_COOLDOWN = %d, PEACE_TREATY_OFFERS = %d, " +
                        "PEACE_TREATY_OFFERS_COOLDOWN = %d, EPIDEMIES_UNKNOWN = %d, EPIDEMIES_UNKNOWN_COOLDOWN = %d, " +
                        "EPIDEMIES_CAMP_FEVER = %d, EPIDEMIES_CAMP_FEVER_COOLDOWN = %d, EPIDEMIES_PLAGUE = %d, " +
                        "EPIDEMIES_PLAGUE_COOLDOWN = %d, EPIDEMIES_TUBERCULOSIS = %d, " +
                        "EPIDEMIES_TUBERCULOSIS_COOLDOWN = %d, EPIDEMIES_MALARIA = %d, " +
                        "EPIDEMIES_MALARIA_COOLDOWN = %d, RULER_DAYS = %d, RULER_DAYS_COOLDOWN = %d, " +
                        "FOREIGN_QUERIES = %d, FOREIGN_QUERIES_COOLDOWN = %d, TRADE_AGREEMENT_OFFERS = %d, " +
                        "TRADE_AGREEMENT_OFFERS_COOLDOWN = %d, NEWSPAPER_UPDATE_COOLDOWN = %d, " +
                        "PIRATES_NEAR_COOLDOWN = %d, PIRATES_FAR_COOLDOWN = %d, ROBBERS_COOLDOWN = %d, " +
                        "DISASTER = %d, DISASTER_COOLDOWN = %d, DISASTER_FLOODS = %d, DISASTER_FLOODS_COOLDOWN = %d, " +
                        "DISASTER_DROUGHT = %d, DISASTER_DROUGHT_COOLDOWN = %d, DISASTER_TSUNAMI = %d, " +
                        "DISASTER_TSUNAMI_COOLDOWN = %d, DISASTER_VOLCANIC_ERUPTION = %d, " +
                        "DISASTER_VOLCANIC_ERUPTION_COOLDOWN = %d, DISASTER_RADIOACTIVE_INFECTION = %d, " +
                        "DISASTER_RADIOACTIVE_INFECTION_COOLDOWN = %d, DISASTER_FOREST_FIRES = %d, " +
                        "DISASTER_FOREST_FIRES_COOLDOWN = %d, DISASTER_EARTHQUAKE = %d, " +
                        "DISASTER_EARTHQUAKE_COOLDOWN = %d, SEPARATISM_COOLDOWN = %d, " +
                        "RELATION_MESSAGE_COOLDOWN = %d, NUCLEAR_ATTACK_LAST_TIME = '%s'",
                tradeOffers, tradeOffersCooldown, foreignWars, foreignWarsCooldown, attacks, attacksCooldown,
                minRelationAttacks, minRelationAttacksCooldown, noAnnexedAttacks, noAnnexedAttacksCooldown,
                helpOffers, helpOffersCooldown, financialRequests, resourcesRequests, helpFromBotAmount, eventOffers,
                eventOffersCooldown, meetingOffers, meetingOffersCooldown, peaceTreatyOffers,
                peaceTreatyOffersCooldown, epidemiesUnknown, epidemiesUnknownCooldown, epidemiesCampFever,
                epidemiesCampFeverCooldown, epidemiesPlague, epidemiesPlagueCooldown, epidemiesTuberculosis,
                epidemiesTuberculosisCooldown, epidemiesMalaria, epidemiesMalariaCooldown, rulerDays,
                rulerDaysCooldown, foreignQueries, foreignQueriesCooldown, tradeAgreementOffers,
                tradeAgreementOffersCooldown, newspaperUpdateCooldown, piratesNearPlayerCoolDown,
                piratesFarFromPlayerCoolDown, robbersCoolDown, disaster, disasterCooldown, disasterFloods,
                disasterFloodsCooldown, disasterDrought, disasterDroughtCooldown, disasterTsunami,
                disasterTsunamiCooldown, disasterVolcanicEruption, disasterVolcanicEruptionCooldown,
                disasterRadioactiveInfection, disasterRadioactiveInfectionCooldown, disasterForestFires,
                disasterForestFiresCooldown, disasterEarthquake, disasterEarthquakeCooldown, separatismCoolDown,
                lowRelationsMessageCooldown, nuclearAttackLast);
    }
}
