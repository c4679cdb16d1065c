/*
 * Runs the player's random daily events: meetings, epidemics, ruler's days, riots, separatism,
 * trade and diplomacy offers, foreign wars, attacks, nuclear strikes, disasters, newspaper
 * editions and bandits. One lazily created controller holds a single Events record from
 * EventRepository, which keeps two kinds of value: per-period counters of how often an event
 * fired, and cooldowns in days before it may fire again. The observer callback dayChangedEvent
 * steps through the event families in a fixed order. For each family it lowers cooldowns, clears
 * counters on January 1, then calls an event method that rolls a random number and, if its gates
 * pass, hands work to another controller. Some paths write the record to the repository at once,
 * while others change it only in memory.
 */
package com.garvavo.modernage.controllers;

import com.garvavo.modernage.CountryMinistriesConstants;
import com.garvavo.modernage.enums.ArmyUnitType;
import com.garvavo.modernage.enums.BanditType;
import com.garvavo.modernage.enums.BigResearchType;
import com.garvavo.modernage.enums.DecisionType;
import com.garvavo.modernage.enums.EpidemyType;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.enums.FossilBuildingType;
import com.garvavo.modernage.enums.MessageCategory;
import com.garvavo.modernage.enums.MessageType;
import com.garvavo.modernage.enums.MinistriesType;
import com.garvavo.modernage.enums.OtherResourceType;
import com.garvavo.modernage.enums.PopulationSegmentType;
import com.garvavo.modernage.messages.BuyWarMessage;
import com.garvavo.modernage.messages.Message;
import com.garvavo.modernage.messages.MessageDisaster;
import com.garvavo.modernage.messages.RiotMessage;
import com.garvavo.modernage.messages.RulersDayMessage;
import com.garvavo.modernage.models.AnnexedCountry;
import com.garvavo.modernage.models.ArmyUnit;
import com.garvavo.modernage.models.Country;
import com.garvavo.modernage.models.Events;
import com.garvavo.modernage.models.Invasion;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.models.PopulationSegment;
import com.garvavo.modernage.observer.GameControllerObserver;
import com.garvavo.modernage.repository.AnnexationRepository;
import com.garvavo.modernage.repository.EventRepository;
import com.garvavo.modernage.utils.BundleUtil;
import com.garvavo.modernage.utils.KievanLog;
import com.garvavo.modernage.utils.RandomHelper;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Event Controller
 */
public class EventController implements GameControllerObserver {
    /**
     * The shared controller. reset() clears it, so the next getInstance() builds a new controller
     * that reloads Events from the repository.
     */
    private static EventController ourInstance;
    /**
     * Counters and cooldowns for every event family. Each event method and dayChangedEvent read
     * and change this one record.
     */
    private Events events;

    /**
     * Static way of initialising controller
     *
     * @return instance of controller
     */
    public static EventController getInstance() {
        // Created on the first call and reused after that. Callers that still hold an older
        // instance keep working on that instance's own Events object.
        return ourInstance != null ? ourInstance : (ourInstance = new EventController());
    }

    public void reset() {
        // Clears only the static reference. Nothing is saved here, so any in-memory changes not
        // yet written to the repository stay on the old instance.
        ourInstance = null;
    }

    /**
     * private constructor
     */
    private EventController() {
        // A null result means there is no stored record yet, so a new one is built with default
        // values and saved.
        events = new EventRepository().load();

        if (events == null) {
            // A fresh record starts every counter and cooldown at zero, so those events may fire
            // on the first day. The three bandit cooldowns are the exception.
            events = new Events();
            events.setTradeOffers(0);
            events.setTradeOffersCooldown(0);
            events.setForeignWars(0);
            events.setForeignWarsCooldown(0);
            events.setAttacks(0);
            events.setAttacksCooldown(0);
            events.setMinRelationAttacks(0);
            events.setMinRelationAttacksCooldown(0);
            events.setNoAnnexedAttacks(0);
            events.setNoAnnexedAttacksCooldown(0);
            events.setHelpOffers(0);
            events.setHelpOffersCooldown(0);
            events.setFinancialRequests(0);
            events.setResourcesRequests(0);
            events.setHelpFromBotAmount(0);
            events.setEventOffers(0);
            events.setEventOffersCooldown(0);
            events.setMeetingOffers(0);
            events.setMeetingOffersCooldown(0);
            events.setPeaceTreatyOffers(0);
            events.setPeaceTreatyOffersCooldown(0);
            events.setEpidemiesUnknown(0);
            events.setEpidemiesUnknownCooldown(0);
            events.setEpidemiesCampFever(0);
            events.setEpidemiesCampFeverCooldown(0);
            events.setEpidemiesPlague(0);
            events.setEpidemiesPlagueCooldown(0);
            events.setEpidemiesTuberculosis(0);
            events.setEpidemiesTuberculosisCooldown(0);
            events.setEpidemiesMalaria(0);
            events.setEpidemiesMalariaCooldown(0);
            events.setRulerDays(0);
            events.setRulerDaysCooldown(0);
            events.setForeignQueries(0);
            events.setForeignQueriesCooldown(0);
            events.setTradeAgreementOffers(0);
            events.setTradeAgreementOffersCooldown(0);
            events.setNuclearAttackLast(0L);
            // Bandit cooldowns start at 730, 180 and 365 days. Since eventBandits acts only when a
            // cooldown reaches zero, near pirates, far pirates and robbers first appear only after
            // that many day changes.
            events.setPiratesNearPlayerCoolDown(730);
            events.setPiratesFarFromPlayerCoolDown(180);
            events.setRobbersCoolDown(365);
            events.setDisaster(0);
            events.setDisasterCooldown(0);
            events.setDisasterFloods(0);
            events.setDisasterFloodsCooldown(0);
            events.setDisasterDrought(0);
            events.setDisasterDroughtCooldown(0);
            events.setDisasterForestFires(0);
            events.setDisasterForestFiresCooldown(0);
            events.setDisasterRadioactiveInfection(0);
            events.setDisasterRadioactiveInfectionCooldown(0);
            events.setDisasterTsunami(0);
            events.setDisasterTsunamiCooldown(0);
            events.setDisasterVolcanicEruption(0);
            events.setDisasterVolcanicEruptionCooldown(0);
            events.setDisasterEarthquake(0);
            events.setDisasterEarthquakeCooldown(0);
            events.setSeparatismCoolDown(0);
            // A new record uses save(); later changes to an existing record go through update().
            new EventRepository().save(events);
        }
    }

    public Events getEvents() {
        return events;
    }

    public void setNuclearAttackLastTime(Date date) {
        // The stored value equals date.getTime(), in epoch milliseconds. eventNuclearAttack
        // measures the days since this moment, and the value is written to the repository at once.
        Timestamp ts = new Timestamp(date.getTime());
        events.setNuclearAttackLast(ts.getTime());
        new EventRepository().update(events);
    }

    private void eventMeeting() {
        // group is both the yearly cap on meetings and the divisor for odds and cooldown. With the
        // research done it is 2: a 1 in 150 daily chance, a 32-day cooldown and at most 2 per
        // year. Without it, it is 5: 1 in 60, 13 days and at most 5 per year.
        int group;
        if (BigResearchController.getInstance().isFinish(BigResearchType.DIPLOMACY_THREE_DO_NOT_GET_WRONG)) {
            group = 2;
        } else {
            group = 5;
        }

        // The meeting counter is cleared on January 1 in dayChangedEvent, so the cap is per
        // calendar year.
        if (events.getMeetingOffersCooldown() <= 0 && events.getMeetingOffers() < group) {
            if (RandomHelper.randomBetween(1, (int) (300.0 / group)) == 1) {
                KievanLog.main("EventController -> triggered Meeting proposal");

                // The cooldown and counter advance without checking whether a meeting was actually
                // made.
                GameEngineController.getInstance().getMeetingsController().makeRandomMeeting();
                events.setMeetingOffersCooldown((int) (65.0 / group));
                events.setMeetingOffers(events.getMeetingOffers() + 1);
            }
        }
    }

    private void eventDisaster() {
        // After any disaster this global cooldown is set to 365 days. Until dayChangedEvent counts
        // it back to zero, no disaster type is tried.
        if (events.getDisasterCoolown() != 0) {
            return;
        }
        // A roll under 30 is needed, and no disaster may already be counted this year. The yearly
        // disaster counter is cleared on January 1 in the epidemic block of dayChangedEvent.
        int random = RandomHelper.randomInWideRange(5000);
        if (random < 30 && events.getDisaster() < 1) {
            // Picks an index from 0 to 6 into Departments.values(), matching the seven cases
            // below. Each case applies its own extra conditions.
            MinistriesType.Disasters.Departments disaster = MinistriesType.Disasters.Departments.values()[RandomHelper.randomBetween(0, 6)];
            // The ministry level for this disaster is looked up by its enum name. If the map has
            // no entry, the day ends with no disaster.
            Short level = PlayerCountry.getInstance().getMinistries().getDisasters().get(disaster.name());
            BigDecimal population = new BigDecimal(PlayerCountry.getInstance().getMainResources().getPopulation());
            if (level == null) {
                return;
            }
            switch (disaster) {
                case FLOODS:
                    // Loss is population divided by a random divisor and rounded to a whole
                    // number; for example 1,000,000 / 800 = 1250. maxCount = round(6 / (level / 10
                    // + 1.9)). Level 0 gives 3, level 10 gives 2 and level 30 gives 1.
                    BigDecimal lossFloods = population.divide(new BigDecimal(RandomHelper.randomBetween(500, 1500)), 0, RoundingMode.HALF_EVEN);
                    generateDisaster(lossFloods, disaster, (int) Math.round(6.0 / (level.shortValue() / 10.0 + 1.9)));
                    break;
                case EARTHQUAKES:
                    BigDecimal lossEarthQuake = population.divide(new BigDecimal(RandomHelper.randomBetween(100, 2000)), 0, RoundingMode.HALF_EVEN);
                    // For this formula, round(1 / (level / 10 + 1.6)) is 1 for levels 0 to 4 and 0
                    // from level 5 up. For example level 4 gives round(0.5) = 1 and level 5 gives
                    // round(0.476) = 0. With maxCount 0 the count check in generateDisaster fails,
                    // so it returns before the 1825 / maxCount division.
                    generateDisaster(lossEarthQuake, disaster, (int) Math.round(1.0 / (level.shortValue() / 10.0 + 1.6)));
                    break;
                case DROUGHT:
                    BigDecimal lossDrought = population.divide(new BigDecimal(RandomHelper.randomBetween(500, 1500)), 0, RoundingMode.HALF_EVEN);
                    generateDisaster(lossDrought, disaster, (int) Math.round(6.0 / (level.shortValue() / 10.0 + 1.9)));
                    break;
                case TSUNAMI:
                    // Column 0 of availableDisasters marks tsunami, column 1 volcanic eruptions
                    // and column 2 radioactive infection. The country id is used as the row index.
                    boolean isAvailable = CountryMinistriesConstants.availableDisasters[PlayerCountry.getInstance().getId()][0];
                    // annexed countries can make the disaster available too
                    if (!isAvailable) {
                        // Any annexed country whose row allows this disaster makes it available to
                        // the player as well.
                        for (AnnexedCountry annexedCountry : AnnexationController.getInstance().getAnnexedByCountryId(PlayerCountry.getInstance().getId())) {
                            if (CountryMinistriesConstants.availableDisasters[annexedCountry.getCountryId()][0]) {
                                isAvailable = true;
                                break;
                            }
                        }
                    }
                    if (isAvailable) {
                        BigDecimal lossTsunami = population.divide(new BigDecimal(RandomHelper.randomBetween(400, 2000)), 0, RoundingMode.HALF_EVEN);
                        generateDisaster(lossTsunami, disaster, (int) Math.round(1.0 / (level.shortValue() / 10.0 + 1.6)));
                    }
                    break;
                case VOLCANIC_ERUPTIONS:
                    // Same availability check as the tsunami case, using column 1.
                    boolean isAvailableVolcanic = CountryMinistriesConstants.availableDisasters[PlayerCountry.getInstance().getId()][1];
                    if (!isAvailableVolcanic) {
                        for (AnnexedCountry annexedCountry : AnnexationController.getInstance().getAnnexedByCountryId(PlayerCountry.getInstance().getId())) {
                            if (CountryMinistriesConstants.availableDisasters[annexedCountry.getCountryId()][1]) {
                                isAvailableVolcanic = true;
                                break;
                            }
                        }
                    }
                    if (isAvailableVolcanic) {
                        // Divisor 1000 to 5000, so a volcanic eruption takes between 1/5000 and
                        // 1/1000 of the population.
                        BigDecimal lossVolcanicEruption = population.divide(new BigDecimal(RandomHelper.randomBetween(1000, 5000)), 0, RoundingMode.HALF_EVEN);
                        generateDisaster(lossVolcanicEruption, disaster, (int) Math.round(1.0 / (level.shortValue() / 10.0 + 1.6)));
                    }
                    break;
                case FOREST_FIRES:
                    // Forest fires happen only if the SAWMILL entry of the available fossil
                    // resources is true.
                    Map<FossilBuildingType, Boolean> availableResources = CountriesController.getInstance().getAvailableFossilResources(PlayerCountry.getInstance().getId(), true);
                    if (availableResources.get(FossilBuildingType.SAWMILL)) {
                        BigDecimal lossForestFires = population.divide(new BigDecimal(RandomHelper.randomBetween(500, 1500)), 0, RoundingMode.HALF_EVEN);
                        generateDisaster(lossForestFires, disaster, (int) Math.round(6.0 / (level.shortValue() / 10.0 + 1.9)));
                    }
                    break;
                case RADIOACTIVE_INFECTION:
                    // Same availability check as the tsunami case, using column 2.
                    boolean isAvailableRadioactive = CountryMinistriesConstants.availableDisasters[PlayerCountry.getInstance().getId()][2];
                    if (!isAvailableRadioactive) {
                        for (AnnexedCountry annexedCountry : AnnexationController.getInstance().getAnnexedByCountryId(PlayerCountry.getInstance().getId())) {
                            if (CountryMinistriesConstants.availableDisasters[annexedCountry.getCountryId()][2]) {
                                isAvailableRadioactive = true;
                                break;
                            }
                        }
                    }
                    if (isAvailableRadioactive) {
                        // This is the widest divisor spread, 100 to 10000, so the loss varies from
                        // 1% down to 0.01% of the population.
                        BigDecimal lossRadio = population.divide(new BigDecimal(RandomHelper.randomBetween(100, 10000)), 0, RoundingMode.HALF_EVEN);
                        generateDisaster(lossRadio, disaster, (int) Math.round(1.0 / (level.shortValue() / 10.0 + 1.6)));
                    }
                    break;
            }
        }
    }

    /**
     * Public entry that applies one disaster if its type allows it. The type's cooldown must be
     * zero and its count below maxCount; otherwise nothing changes. On success the type cooldown
     * grows by 1825 / maxCount days, spreading maxCount occurrences over five years (maxCount 3
     * gives 608 days). The per-type values are cleared on January 1 of every year divisible by 5.
     */
    public void generateDisaster(BigDecimal loss, MinistriesType.Disasters.Departments disaster, int maxCount) {
        Message message = new MessageDisaster();
        switch (disaster) {
            case FLOODS:
                if (events.getDisasterFloodsCooldown() == 0 && events.getDisasterFloods() < maxCount) {
                    events.setDisasterFloods(events.getDisasterFloods() + 1);
                    // The cooldown is zero whenever this branch runs, so the addition just sets it
                    // to 1825 / maxCount.
                    events.setDisasterFloodsCooldown(events.getDisasterFloodsCooldown() + (1825 / maxCount));
                    message.type = MessageType.DISASTER_FLOODS;
                } else {
                    return;
                }
                break;
            case VOLCANIC_ERUPTIONS:
                if (events.getDisasterVolcanicEruptionCooldown() == 0 && events.getDisasterVolcanicEruption() < maxCount) {
                    events.setDisasterVolcanicEruption(events.getDisasterVolcanicEruption() + 1);
                    events.setDisasterVolcanicEruptionCooldown(events.getDisasterVolcanicEruptionCooldown() + (1825 / maxCount));
                    message.type = MessageType.DISASTER_VOLCANIC_ERUPTIONS;
                } else {
                    return;
                }
                break;
            case TSUNAMI:
                if (events.getDisasterTsunamiCooldown() == 0 && events.getDisasterTsunami() < maxCount) {
                    events.setDisasterTsunami(events.getDisasterTsunami() + 1);
                    events.setDisasterTsunamiCooldown(events.getDisasterTsunamiCooldown() + (1825 / maxCount));
                    message.type = MessageType.DISASTER_TSUNAMI;
                } else {
                    return;
                }
                break;
            case FOREST_FIRES:
                if (events.getDisasterForestFiresCooldown() == 0 && events.getDisasterForestFires() < maxCount) {
                    events.setDisasterForestFires(events.getDisasterForestFires() + 1);
                    events.setDisasterForestFiresCooldown(events.getDisasterForestFiresCooldown() + (1825 / maxCount));
                    message.type = MessageType.DISASTER_FOREST_FIRES;
                } else {
                    return;
                }
                break;
            case RADIOACTIVE_INFECTION:
                if (events.getDisasterRadioactiveInfectionCooldown() == 0 && events.getDisasterRadioactiveInfection() < maxCount) {
                    events.setDisasterRadioactiveInfection(events.getDisasterRadioactiveInfection() + 1);
                    events.setDisasterRadioactiveInfectionCooldown(events.getDisasterRadioactiveInfectionCooldown() + (1825 / maxCount));
                    message.type = MessageType.DISASTER_RADIOACTIVE_INFECTION;
                } else {
                    return;
                }
                break;
            case DROUGHT:
                if (events.getDisasterDroughtCooldown() == 0 && events.getDisasterDrought() < maxCount) {
                    events.setDisasterDrought(events.getDisasterDrought() + 1);
                    events.setDisasterDroughtCooldown(events.getDisasterDroughtCooldown() + (1825 / maxCount));
                    message.type = MessageType.DISASTER_DROUGHT;
                } else {
                    return;
                }
                break;
            case EARTHQUAKES:
                // Earthquake values use getters without the Disaster prefix but the same rules as
                // the other types.
                if (events.getEarthquakeCooldown() == 0 && events.getEarthquake() < maxCount) {
                    events.setDisasterEarthquake(events.getEarthquake() + 1);
                    events.setDisasterEarthquakeCooldown(events.getEarthquakeCooldown() + (1825 / maxCount));
                    message.type = MessageType.DISASTER_EARTHQUAKES;
                } else {
                    return;
                }
                break;
        }
        // The global counter and the 365-day global cooldown block every disaster type until both
        // are cleared, counter on January 1 and cooldown by the daily decrement.
        events.setDisaster(events.getDisaster() + 1);
        events.setDisasterCooldown(365);
        KievanLog.main("EventController -> triggered DISASTER.FLOOD");
        PlayerCountry playerCountry = PlayerCountry.getInstance();
        message.category = MessageCategory.COMMON;
        message.date = CalendarController.getInstance().getCurrentDate().getTime();
        message.countryId = playerCountry.getId();
        message.countryName = playerCountry.getName();
        message.decision = DecisionType.NONE;
        // saved is the loss as a whole number. cost is 33% of it, truncated. dead is saved times a
        // random 0.05 to 5.00, divided by 100, so 0.05% to 5%. Example: saved 1250 with factor 2.0
        // gives 25 dead and cost 412 (412.5 truncated).
        message.saved = loss.toBigInteger();
        message.cost = BigDecimal.valueOf((long) (message.saved.longValue() * 0.33));
        message.dead = BigInteger.valueOf((long) ((message.saved.longValue() * RandomHelper.randomBetween(0.05, 5.00)) / 100));
        GameEngineController.getInstance().getMessagesController().addMessage(message);

        // Deaths come from artisans only if artisans exceed dead + 100. Otherwise the segment with
        // the largest amount loses them. The search starts from the artisans' amount, so artisans
        // stay chosen if no segment is larger. Example: 80 artisans and 25 dead fails 80 > 125, so
        // the largest segment pays.
        BigDecimal max = playerCountry.getResourcesByType(PopulationSegmentType.ARTISANS);
        PopulationSegmentType populationSegmentType = PopulationSegmentType.ARTISANS;
        BigDecimal artisans = new BigDecimal(message.dead).add(new BigDecimal(100));
        if (max.compareTo(artisans) > 0) {
            playerCountry.decResourcesByType(PopulationSegmentType.ARTISANS, new BigDecimal(message.dead));
        } else {
            for (PopulationSegment populationSegment : playerCountry.getPopulationSegments()) {
                if (playerCountry.getResourcesByType(populationSegment.getType()).compareTo(max) > 0) {
                    max = playerCountry.getResourcesByType(populationSegment.getType());
                    populationSegmentType = populationSegment.getType();
                }
            }
            playerCountry.decResourcesByType(populationSegmentType, new BigDecimal(message.dead));
        }

        // The total population drops by the same number, in addition to the segment.
        playerCountry.decResourcesByType(OtherResourceType.POPULATION, new BigDecimal(message.dead));
    }

    private void eventEpidemy() {
        // No epidemics while they are turned off through the in-app shop, during any tutorial
        // step, or on a day with a player battle.
        if (GameEngineController.getInstance().getInAppShopController().getEpidemiesDisabled()) {
            return;
        }
        if (InteractiveController.getInstance().getStep() != 0 ||
                InteractiveController.getInstance().isAdditionalTutorialStarted()) {
            return;
        }
        if (InvasionController.getInstance().isPlayerBattleToday()) {
            return;
        }

        // At most one epidemic per day. Types are tried in a fixed order, and each later check is
        // skipped once this flag is set. The stored fields pair with types this way: Unknown is
        // UNKNOWN, CampFever is FLU, Plague is MEASLES, Tuberculosis is TUBERCULOSIS and Malaria
        // is URTI.
        boolean alreadyHappenedThisTurn = false;

        // Each type fires at most once per year, since its counter is cleared on January 1. After
        // firing it waits at least 65 days.
        if (events.getEpidemiesUnknownCooldown() == 0 && events.getEpidemiesUnknown() < 1) {
            if (RandomHelper.randomBetween(1, 300) == 1) {
                GameEngineController.disableClicks();
                KievanLog.main("EventController -> triggered Epidemy.UNKNOWN");

                events.setEpidemiesUnknownCooldown(65);
                events.setEpidemiesUnknown(events.getEpidemiesUnknown() + 1);
                GameEngineController.onEvent(EventType.EPIDEMY, new BundleUtil().type(EpidemyType.UNKNOWN.name()).get());
                alreadyHappenedThisTurn = true;
            }
        }

        if (events.getEpidemiesCampFeverCooldown() == 0 && events.getEpidemiesCampFever() < 1 && !alreadyHappenedThisTurn) {
            // Each type matches a different single value in 1 to 300, so each still has a 1 in 300
            // chance per eligible day.
            if (RandomHelper.randomBetween(1, 300) == 70) {
                GameEngineController.disableClicks();
                KievanLog.main("EventController -> triggered Epidemy.FLU");

                events.setEpidemiesCampFeverCooldown(65);
                events.setEpidemiesCampFever(events.getEpidemiesCampFever() + 1);
                GameEngineController.onEvent(EventType.EPIDEMY, new BundleUtil().type(EpidemyType.FLU.name()).get());
                alreadyHappenedThisTurn = true;
            }
        }

        if (events.getEpidemiesPlagueCooldown() == 0 && events.getEpidemiesPlague() < 1 && !alreadyHappenedThisTurn) {
            if (RandomHelper.randomBetween(1, 300) == 140) {
                GameEngineController.disableClicks();
                KievanLog.main("EventController -> triggered Epidemy.MEASLES");

                events.setEpidemiesPlagueCooldown(65);
                events.setEpidemiesPlague(events.getEpidemiesPlague() + 1);
                GameEngineController.onEvent(EventType.EPIDEMY, new BundleUtil().type(EpidemyType.MEASLES.name()).get());
                alreadyHappenedThisTurn = true;
            }
        }

        if (events.getEpidemiesTuberculosisCooldown() == 0 && events.getEpidemiesTuberculosis() < 1 && !alreadyHappenedThisTurn) {
            if (RandomHelper.randomBetween(1, 300) == 210) {
                GameEngineController.disableClicks();
                KievanLog.main("EventController -> triggered Epidemy.TUBERCULOSIS");

                events.setEpidemiesTuberculosisCooldown(65);
                events.setEpidemiesTuberculosis(events.getEpidemiesTuberculosis() + 1);
                GameEngineController.onEvent(EventType.EPIDEMY, new BundleUtil().type(EpidemyType.TUBERCULOSIS.name()).get());
                alreadyHappenedThisTurn = true;
            }
        }

        if (events.getEpidemiesMalariaCooldown() == 0 && events.getEpidemiesMalaria() < 1 && !alreadyHappenedThisTurn) {
            if (RandomHelper.randomBetween(1, 300) == 280) {
                GameEngineController.disableClicks();
                KievanLog.main("EventController -> triggered Epidemy.URTI");

                events.setEpidemiesMalariaCooldown(65);
                events.setEpidemiesMalaria(events.getEpidemiesMalaria() + 1);
                GameEngineController.onEvent(EventType.EPIDEMY, new BundleUtil().type(EpidemyType.URTI.name()).get());
            }
        }
    }

    private void eventRiots() {
        if (GameEngineController.getInstance().getInAppShopController().getRiotsDisabled()) {
            return;
        }

        // Riots can only happen while the rating is below 30.
        if (PlayerCountry.getInstance().getMainResources().getRating() >= 30) {
            return;
        }

        // Police spending widens the roll range by a third of the gold spent; 3000 gold gives
        // 5000. The roll must fall below 40 - rating, truncated. For example a rating of 20 needs
        // a roll below 20, and 29.5 needs one below 10.
        int interval = 4000 + (int) (MinistriesController.getInstance().getGoldSpendingForMinistry(MinistriesType.Ministries.POLICE) / 3.0);
        int random = RandomHelper.randomInWideRange(interval);

        if (random < (int) (40 - PlayerCountry.getInstance().getMainResources().getRating())) {
            KievanLog.main("EventController -> triggered Riot");

            // The population controller decides how many die and returns that number for the
            // message.
            BigInteger dead = GameEngineController.getInstance().getPopulationController().riotDecrease();

            BigDecimal gold = PlayerCountry.getInstance().getResourcesByType(OtherResourceType.GOLD);
            // The riot takes a random 10% to 50% of the current gold.
            gold = gold.multiply(new BigDecimal(RandomHelper.randomBetween(10.0, 50.0) / 100.0));
            PlayerCountry.getInstance().decResourcesByType(OtherResourceType.GOLD, gold);

            // The rating drops by 0.1 to 1.0 in steps of 0.1. The message reports the same value.
            double ratingLoss = RandomHelper.randomBetween(1, 10) / 10.0;
            PlayerCountry.getInstance().getMainResources().setRating(PlayerCountry.getInstance().getMainResources().getRating() - ratingLoss);

            Message message = new RiotMessage();

            message.category = MessageCategory.MILITARY;
            message.type = MessageType.RIOT;
            message.date = CalendarController.getInstance().getCurrentDate().getTime();
            message.countryId = PlayerCountry.getInstance().getId();
            message.countryName = PlayerCountry.getInstance().getName();
            message.decision = DecisionType.NONE;
            message.amount = BigDecimal.valueOf(ratingLoss);
            message.cost = gold;
            message.dead = dead;

            GameEngineController.getInstance().getMessagesController().addMessage(message);
        }
    }

    private void eventSeparatism() {
        // Separatism also depends on the riots-disabled shop flag, and waits for its own 30-day
        // cooldown.
        if (!GameEngineController.getInstance().getInAppShopController().getRiotsDisabled() && events.getSeparatismCoolDown() <= 0) {
            List<AnnexedCountry> countries = AnnexationController.getInstance().getTenseCountries();
            // Countries that have used up their yearly riots are dropped from the returned list.
            // The limit is 1 riot per year below tensity 51 and 2 from 51 up.
            for (Iterator<AnnexedCountry> iterator = countries.iterator(); iterator.hasNext(); ) {
                AnnexedCountry country = iterator.next();
                int c = country.getTensityLevel() < 51 ? 1 : 2;
                if (country.getRiotsPerYear() >= c) {
                    iterator.remove();
                }
            }
            if (countries.size() == 0) return;
            int rand = RandomHelper.randomBetween(0, countries.size() - 1);
            AnnexedCountry country = countries.get(rand);
            // max = 100 - rounded tensity, so higher tensity makes the roll more likely to
            // succeed. Research multiplies max, and the int compound assignment truncates, for
            // example 40 * 1.15 = 46.
            int max = 100 - country.getRoundedTensityLevel();
            if (BigResearchController.getInstance().isFinish(BigResearchType.DIPLOMACY_FOUR_COMMON_TRADITIONS)) {
                max *= 1.2;
            } else if (BigResearchController.getInstance().isFinish(BigResearchType.DIPLOMACY_THREE_CULTIRAL_INFLUENCE)) {
                max *= 1.15;
            } else if (BigResearchController.getInstance().isFinish(BigResearchType.DIPLOMACY_TWO_COMPLIANCE_LAWS)) {
                max *= 1.1;
            }
            double gold = MinistriesController.getInstance().getGoldSpendingForMinistry(MinistriesType.Ministries.NATIONAL_GUARD);
            // percent = 9 - gold / 500; 1000 gold gives 7. Example: tensity 60 gives max 40, and
            // rolls 1 to 6 succeed, 6 of 40. With 4000 gold or more, percent is at most 1, so no
            // roll can succeed.
            double percent = 9 - (gold / 500);
            if (RandomHelper.randomBetween(1, max) < percent) {
                KievanLog.main("EventController -> triggered Separatism");
                // The separatist is loaded as a separate Country object, renamed to the annexed
                // country's own name, and its units are cut to a third. This object becomes the
                // attacker.
                Country separatist = GameEngineController.getInstance().getCountriesController().loadCountry(country.getCountryId());
                separatist.setName(country.getNonLocaleName());
                for (ArmyUnit armyUnit : separatist.getArmyUnits()) {
                    BigDecimal bigDecimal = new BigDecimal(armyUnit.getAmount());
                    // Each unit count is a third rounded up to a whole unit, so "10" becomes "4",
                    // "1" stays "1" and a grown count such as "10.500" becomes "4". The value is
                    // written back as a plain integer string.
                    bigDecimal = bigDecimal.divide(new BigDecimal(3), 0, BigDecimal.ROUND_UP);
                    armyUnit.setAmount(bigDecimal.toString());
                }
                Invasion invasion = new Invasion();
                invasion.setIsAttack(1);
                invasion.setInvaderCountryId(separatist.getId());
                invasion.setTargetCountryId(PlayerCountry.getInstance().getId());
                // The unit counts were rewritten as plain integer strings, so new BigInteger can
                // parse them. Siege weapons and warships are always zero.
                invasion.setArchers(new BigInteger(separatist.getArmyUnitByType(ArmyUnitType.ARCHER).getAmount()));
                invasion.setHorsemen(new BigInteger(separatist.getArmyUnitByType(ArmyUnitType.HORSEMAN).getAmount()));
                invasion.setSiegeWeapon(BigInteger.ZERO);
                invasion.setSpearmen(new BigInteger(separatist.getArmyUnitByType(ArmyUnitType.SPEARMAN).getAmount()));
                invasion.setSwordsmen(new BigInteger(separatist.getArmyUnitByType(ArmyUnitType.SWORDSMAN).getAmount()));
                invasion.setWarships(BigInteger.ZERO);
                // Riot counters are saved before the battle is resolved. The events record is
                // updated only after the battle.
                country.setRiotsPerYear(country.getRiotsPerYear() + 1);
                country.setRiotsTotal(country.getRiotsTotal() + 1);
                new AnnexationRepository().update(country);
                events.setSeparatismCoolDown(30);
                GameEngineController.getInstance().getInvasionController().resolveOnPlayerBattle(invasion, true, separatist, GameEngineController.getInstance().getInvasionController().getDefendingArmyForPlayerCountry(), null, null);
                new EventRepository().update(events);
            }
        }
    }

    private void eventTradeOffer() {
        // Up to 3 trade offers per year with a 1 in 100 daily roll. The 21-day cooldown and the
        // count apply only if an offer was actually made, so a failed attempt can be retried the
        // next day.
        if (events.getTradeOffersCooldown() <= 0 && events.getTradeOffers() < 3) {
            if (RandomHelper.randomBetween(1, 100) == 1) {
                KievanLog.main("EventController -> triggered TradeOffer");

                if (GameEngineController.getInstance().getTradeController().makeRandomTradeOffer()) {
                    events.setTradeOffersCooldown(21);
                    events.setTradeOffers(events.getTradeOffers() + 1);
                }
            }
        }
    }

    private void eventTradeAgreementOffer() {
        // Up to 2 agreement offers per year with a 1 in 20 roll. The count and cooldown apply only
        // on success.
        if (events.getTradeAgreementOffersCooldown() <= 0 && events.getTradeAgreementOffers() < 2) {
            if (RandomHelper.randomBetween(1, 20) == 1) {
                KievanLog.main("EventController -> triggered TradeAgreement proposal");

                if (DiplomacyController.getInstance().makeTradeAgreementOffer()) {
                    events.setTradeAgreementOffersCooldown(21);
                    events.setTradeAgreementOffers(events.getTradeAgreementOffers() + 1);
                }
            }
        }
    }

    private void eventRulersDay() {
        // Up to 2 ruler's days per year, at least 30 days apart.
        if (events.getRulerDaysCooldown() <= 0 && events.getRulerDays() < 2) {
            double rating = PlayerCountry.getInstance().getMainResources().getRating();
            // A rating below 1 or exactly 100 ends here. This also keeps 6000 / rating from
            // growing without bound near zero.
            if (rating < 1.0) {
                return;
            }
            if (rating == 100.00) {
                return;
            }
            // The roll range shrinks as the rating grows: rating 50 gives 1 in 120, and rating 80
            // gives 1 in 75.
            int chance = (int) (6000.0 / rating);
            int random = RandomHelper.randomBetween(1, chance);
            if (random == 1) {
                KievanLog.main("EventController -> triggered RulersDay");

                events.setRulerDaysCooldown(30);
                events.setRulerDays(events.getRulerDays() + 1);

                // Adds 1.0 to 3.0 rating in steps of 0.1.
                double add = RandomHelper.randomBetween(10, 30) / 10.000;
                PlayerCountry.getInstance().getMainResources().setRating(rating + add);

                Message message = new RulersDayMessage();
                message.category = MessageCategory.COMMON;
                message.type = MessageType.RULERS_DAY;
                message.date = CalendarController.getInstance().getCurrentDate().getTime();
                message.countryId = PlayerCountry.getInstance().getId();
                message.countryName = PlayerCountry.getInstance().getName();
                message.decision = DecisionType.NONE;
                // Built from the String form of the double, so the message shows the same decimal
                // text, for example 2.3.
                message.amount = new BigDecimal(String.valueOf(add));
                GameEngineController.getInstance().getMessagesController().addMessage(message);
            }
        }
    }

    private void eventForeignQuery() {
        if (GameEngineController.getInstance().getMeetingsController().getNoWars()) {
            return;
        }
        // Once per year with a 1 in 80 roll. The cooldown and count are set before the country
        // checks, so an early return still uses up the year's query.
        if (events.getForeignQueriesCooldown() <= 0 && events.getForeignQueries() < 1) {
            if (RandomHelper.randomBetween(1, 80) == 1) {
                KievanLog.main("EventController -> triggered ForeignQuery");

                events.setForeignQueriesCooldown(65);
                events.setForeignQueries(events.getForeignQueries() + 1);

                List<Country> countryList = CountriesController.getInstance().getCountries();
                if (countryList == null) {
                    return;
                }

                // Walks backwards so that remove(j) does not shift elements that are still to be
                // visited. Countries with an active peace treaty are dropped.
                for (int j = countryList.size() - 1; j >= 0; j--) {
                    Country country = countryList.get(j);
                    if (DiplomacyController.getInstance().getDiplomacyAsset(country.getId()).getPeaceTreatyTerm() > 0) {
                        countryList.remove(j);
                    }
                }
                // At least two countries are needed: one attacker and one target.
                if (countryList.size() < 2) {
                    return;
                }
                int indexFrom = RandomHelper.randomBetween(0, countryList.size() - 1);
                int from = countryList.get(indexFrom).getId();
                // The attacker is removed so it cannot be chosen as its own target.
                countryList.remove(indexFrom);

                int to = InvasionController.getInstance().chooseRandomCountryForAttack(from, countryList, true);
                // -1 means no target was found.
                if (to == -1) {
                    return;
                }
                Country countryFrom = GameEngineController.getInstance().getCountriesController().getCountryById(from);
                Country countryTo = GameEngineController.getInstance().getCountriesController().getCountryById(to);

                if (countryFrom != null && countryTo != null) {
                    // The price in gems uses calculateGemsMessage, with the target country and the
                    // player's strength.
                    BuyWarMessage message = new BuyWarMessage(countryFrom, countryTo, new BigDecimal(calculateGemsMessage(countryTo, PlayerCountry.getInstance())));
                    GameEngineController.getInstance().getMessagesController().addMessage(message);
                }
            }
        }
    }

    /**
     * Price is a distance part plus a strength part, each clamped to 10..25, so the total is 20 to
     * 50. Example: 200 travelling days give 13. A target potential of 3000 against the player's
     * 1000 gives a ratio of 3, so 15. Total 28.
     */
    public long calculateGemsMessage(Country attacked, PlayerCountry defended) {
        int gemsFromDistance = attacked.getTravellingDays() / 15;
        if (gemsFromDistance < 10) {
            gemsFromDistance = 10;
        } else if (gemsFromDistance > 25) {
            gemsFromDistance = 25;
        }
        // The strength ratio is rounded half-up before the multiply by 5. A defender potential of
        // zero counts as one.
        long gemsFromStrength = 5 * new BigDecimal(attacked.getMilitaryTotalPotential()).divide(new BigDecimal(defended.getMilitaryTotalPotential().max(BigInteger.ONE)), 0, RoundingMode.HALF_UP).longValue();
        if (gemsFromStrength < 10) {
            gemsFromStrength = 10;
        } else if (gemsFromStrength > 25) {
            gemsFromStrength = 25;
        }
        return gemsFromDistance + gemsFromStrength;
    }

    private void eventForeignWar() {
        if (GameEngineController.getInstance().getMeetingsController().getNoWars()) {
            return;
        }
        // Up to 3 foreign wars per year with a 1 in 75 roll. The 20-day cooldown applies only if a
        // war was started.
        if (events.getForeignWarsCooldown() <= 0 && events.getForeignWars() < 3) {
            if (RandomHelper.randomBetween(1, 75) == 1) {
                KievanLog.main("EventController -> triggered ForeignWar");

                if (GameEngineController.getInstance().getInvasionController().makeRandomForeignWar()) {
                    events.setForeignWarsCooldown(20);
                    events.setForeignWars(events.getForeignWars() + 1);
                }
            }
        }
    }

    private void eventNoAnnexedAttack() {
        GameEngineController gec = GameEngineController.getInstance();
        if (gec.getMeetingsController().getNoWars()) {
            return;
        }

        // Applies only while the player has annexed no country, with a cap of one such attack per
        // year.
        int amount = gec.getAnnexationController().getAnnexedByPlayerAmount();

        int i = amount == 0 ? 1 : 0;

        if (i == 0) return;

        if (events.getNoAnnexedAttacksCooldown() <= 0 && events.getNoAnnexedAttacks() < i) {
            // 10 winning values in 1 to 15000. The research widens the range to 16500, lowering
            // the chance.
            int attackDrawRange = 15000;
            if (BigResearchController.getInstance().isFinish(BigResearchType.DIPLOMACY_ONE_NEGOTIATOR)) {
                attackDrawRange *= 1.1;
            }
            if (RandomHelper.randomBetween(1, attackDrawRange) <= 10) {
                // Here false is passed to makeRandomAttack, while eventRelationAttack passes true.
                // The record is written at once on success.
                if (gec.getInvasionController().makeRandomAttack(false)) {
                    events.setNoAnnexedAttacksCooldown(30);
                    events.setNoAnnexedAttacks(events.getNoAnnexedAttacks() + 1);
                    new EventRepository().update(events);
                }
            }
        }
    }

    private void eventAttack() {
        GameEngineController gec = GameEngineController.getInstance();
        if (gec.getMeetingsController().getNoWars()) {
            return;
        }

        int amount = gec.getAnnexationController().getAnnexedByPlayerAmount();

        // The yearly cap grows with annexations: 2 to 5 gives 1, 6 to 10 gives 2, 11 to 20 gives
        // 3, and more than 20 gives 4. With 0 or 1 annexed there are no attacks.
        int i;
        if (amount > 1 && amount <= 5) {
            i = 1;
        } else if (amount > 5 && amount <= 10) {
            i = 2;
        } else if (amount > 10 && amount <= 20) {
            i = 3;
        } else if (amount > 20) {
            i = 4;
        } else {
            i = 0;
        }

        if (i == 0) return;

        if (events.getAttacksCooldown() <= 0 && events.getAttacks() < i) {
            // Odds rise with the cap: i = 1 gives 1 in 275, 2 gives 1 in 137, 3 gives 1 in 91, and
            // 4 gives 1 in 68.
            if (RandomHelper.randomBetween(1, (int) (275.0 / i)) == 1) {
                KievanLog.main("EventController -> triggered AttackOnPlayer");
                if (gec.getInvasionController().makeRandomAttack(false)) {
                    events.setAttacksCooldown(30);
                    events.setAttacks(events.getAttacks() + 1);
                    new EventRepository().update(events);
                }
            }
        }
    }

    private void eventRelationAttack() {
        GameEngineController gec = GameEngineController.getInstance();
        if (gec.getMeetingsController().getNoWars()) {
            return;
        }

        // At most one attack of this kind per year. It also needs some country with a relationship
        // of 1 or lower.
        if (events.getMinRelationAttacks() >= 1) {
            return;
        }

        if (!isMinRelation()) {
            return;
        }

        if (RandomHelper.randomBetween(1, 275) == 1) {
            if (gec.getInvasionController().makeRandomAttack(true)) {
                events.setMinRelationAttacksCooldown(30);
                events.setMinRelationAttacks(events.getMinRelationAttacks() + 1);
                new EventRepository().update(events);
            }
        }
    }

    private void eventNuclearAttack() {
        // Zero means no nuclear attack has been recorded, so retaliation is never rolled.
        if (events.getNuclearAttackLast() == 0) {
            return;
        }

        GameEngineController gec = GameEngineController.getInstance();

        Date currentDate = CalendarController.getInstance().getCurrentDateTime();
        Timestamp ts = new Timestamp(currentDate.getTime());
        long difference = ts.getTime() - events.getNuclearAttackLast();

        // Days are truncated. Once more than 365 whole days have passed since the recorded attack,
        // no counter-strike is tried.
        if ((TimeUnit.DAYS.convert(difference, TimeUnit.MILLISECONDS) > 365)) {
            return;
        }

        if (gec.getMeetingsController().getNoWars() || InAppShopController.getInstance().getAttacksDisabled()) {
            return;
        }

        // A roll from 0 to 10000 must fall below 10.
        if (RandomHelper.randomBetween(0, 10000) < 10) {
            KievanLog.main("EventController -> triggered eventNuclearAttack");

            gec.getNuclearProgramController().makeRandomNuclearAttack();
        }
    }

    /**
     * Public. At most once per month, since dayChangedEvent clears the flag on day 1 of every
     * month.
     */
    public void eventDiplomacyHelpOffers() {
        if (events.getHelpOffers() == 0) {
            DiplomacyController.getInstance().makeHelpOffers();
            events.setHelpOffers(1);
        }
    }

    private void eventFinancialRequest() {

        // Up to 2 requests per year, and most days return at the first roll. The count grows
        // whether or not the request succeeds.
        if (events.getFinancialRequests() >= 2) {
            return;
        }
        if (RandomHelper.randomInWideRange(999) > 50) {
            return;
        }

        List<Country> secondAllianceSmallPotential = CountriesController.getInstance().getCountriesWithSmallerPotential();

        if (secondAllianceSmallPotential.size() == 0) {
            return;
        }

        // With more than 10 candidates the list is sorted weakest first. The index 0 to 10 then
        // picks among the 11 weakest; with 10 or fewer, the order is whatever the list already
        // has.
        if (secondAllianceSmallPotential.size() > 10) {
            Collections.sort(secondAllianceSmallPotential, (country1, country2)
                    -> country1.getMilitaryTotalPotential().compareTo(country2.getMilitaryTotalPotential()));
        }

        int indexRequest = RandomHelper.randomBetween(0, Math.min(10, secondAllianceSmallPotential.size() - 1));
        DiplomacyController.getInstance().createEventFinancialRequest(secondAllianceSmallPotential.get(indexRequest));

        events.setFinancialRequests(events.getFinancialRequests() + 1);
    }

    private void eventResourcesRequest() {

        // Same selection as eventFinancialRequest, but the yearly count grows only if the request
        // is created.
        if (events.getResourcesRequests() >= 2) {
            return;
        }
        if (RandomHelper.randomInWideRange(999) > 50) {
            return;
        }

        List<Country> secondAllianceSmallPotential = CountriesController.getInstance().getCountriesWithSmallerPotential();

        if (secondAllianceSmallPotential.size() == 0) {
            return;
        }

        if (secondAllianceSmallPotential.size() > 10) {
            Collections.sort(secondAllianceSmallPotential, (country1, country2)
                    -> country1.getMilitaryTotalPotential().compareTo(country2.getMilitaryTotalPotential()));
        }

        int indexRequest = RandomHelper.randomBetween(0, Math.min(10, secondAllianceSmallPotential.size() - 1));
        if (DiplomacyController.getInstance().createEventResourcesRequest(secondAllianceSmallPotential.get(indexRequest))) {
            events.setResourcesRequests(events.getResourcesRequests() + 1);
        }
    }

    private void eventDiplomacyOfferAttack() {
        if (events.getEventOffersCooldown() <= 0 && events.getEventOffers() < 2) {
            // Up to 2 per year with a 1 in 175 roll. The 32-day cooldown applies only on success.
            if (RandomHelper.randomBetween(1, 175) == 1) {
                KievanLog.main("EventController -> triggered DiplomacyOffer");
                if (DiplomacyController.getInstance().makeEventOfferAttack()) {
                    events.setEventOffersCooldown(32);
                    events.setEventOffers(events.getEventOffers() + 1);
                }
            }
        }
    }

    private void eventHelpFromBot() {
        if (events.getHelpFromBotAmount() >= 2) {
            return;
        }
        if (RandomHelper.randomInWideRange(999) > 50) {
            return;
        }

        // Candidates are stronger countries that are also friendly. With more than 10, they are
        // sorted strongest first and one of the top 11 is picked.
        List<Country> secondAllianceBigPotential = CountriesController.getInstance().getCountriesWithBiggerPotential();
        secondAllianceBigPotential = CountriesController.getInstance().getFriendlyCountries(secondAllianceBigPotential);

        if (secondAllianceBigPotential.size() == 0) {
            return;
        }

        if (secondAllianceBigPotential.size() > 10) {
            Collections.sort(secondAllianceBigPotential, (country1, country2)
                    -> country2.getMilitaryTotalPotential().compareTo(country1.getMilitaryTotalPotential()));
        }

        int indexRequest = RandomHelper.randomBetween(0, Math.min(10, secondAllianceBigPotential.size() - 1));

        // The count and the record are updated only if help was actually sent. The limit is 2 per
        // year.
        if (DiplomacyController.getInstance().sendHelpFromBot(secondAllianceBigPotential.get(indexRequest))) {
            events.setHelpFromBotAmount(events.getHelpFromBotAmount() + 1);
            new EventRepository().update(events);
        }
    }

    private void eventPeaceTreatyOffer() {
        if (events.getPeaceTreatyOffersCooldown() <= 0 && events.getPeaceTreatyOffers() < 2) {
            // Matching the value 3 in 1 to 200 is a 1 in 200 chance. Up to 2 offers per year, with
            // a 32-day cooldown on success.
            if (RandomHelper.randomBetween(1, 200) == 3) {
                KievanLog.main("EventController -> triggered PeaceTreaty offer");
                if (DiplomacyController.getInstance().makePeaceTreatyOffer()) {
                    events.setPeaceTreatyOffersCooldown(32);
                    events.setPeaceTreatyOffers(events.getPeaceTreatyOffers() + 1);
                }
            }
        }
    }

    private void eventNewspaperUpdate() {
        GameEngineController.getInstance().getNewspaperController().makeNewNewspaperEdition();
    }

    private void eventBandits() {
        // A cooldown reaching zero spawns bandits. Setting it to -1 stops both the daily decrement
        // and further spawning until something sets a new value. Each setter writes the record at
        // once.
        if (events.getPiratesNearPlayerCoolDown() == 0) {
            BanditsController.getInstance().createBandits(BanditType.PIRATES_NEAR);
            setPiratesNearPlayerCoolDown(-1);
        }
        if (events.getPiratesFarFromPlayerCoolDown() == 0) {
            BanditsController.getInstance().createBandits(BanditType.PIRATES_FAR);
            // Far pirates get a new cooldown from BanditsController while fewer than 2 exist.
            // Otherwise their timer stops at -1.
            if (BanditsController.getInstance().getBanditsAmountByType(BanditType.PIRATES_FAR) < 2) {
                setPiratesFarFromPlayerCoolDown(BanditsController.getInstance().getCoolDown(BanditType.PIRATES_FAR));
            } else {
                setPiratesFarFromPlayerCoolDown(-1);
            }
        }
        if (events.getRobbersCoolDown() == 0) {
            BanditsController.getInstance().createBandits(BanditType.ROBBERS);
            setRobbersCoolDown(-1);
        }
    }

    @Override
    public synchronized void dayChangedEvent(Date date) {
        if (date == null) return;

        // MEETING
        if (events.getMeetingOffersCooldown() > 0) {
            events.setMeetingOffersCooldown(events.getMeetingOffersCooldown() - 1);
        }
        if (CalendarController.getInstance().getGameTime().getMonth() == Calendar.JANUARY &&
                CalendarController.getInstance().getGameTime().getDay() == 1) {
            events.setMeetingOffers(0);
        }
        // Each event method is placed after its own cooldown and reset step, and the order of
        // sections decides which events see values already changed by earlier ones.
        eventMeeting();

        // EPIDEMY
        if (events.getEpidemiesCampFeverCooldown() > 0) {
            events.setEpidemiesCampFeverCooldown(events.getEpidemiesCampFeverCooldown() - 1);
        }
        if (events.getEpidemiesMalariaCooldown() > 0) {
            events.setEpidemiesMalariaCooldown(events.getEpidemiesMalariaCooldown() - 1);
        }
        if (events.getEpidemiesPlagueCooldown() > 0) {
            events.setEpidemiesPlagueCooldown(events.getEpidemiesPlagueCooldown() - 1);
        }
        if (events.getEpidemiesTuberculosisCooldown() > 0) {
            events.setEpidemiesTuberculosisCooldown(events.getEpidemiesTuberculosisCooldown() - 1);
        }
        if (events.getEpidemiesUnknownCooldown() > 0) {
            events.setEpidemiesUnknownCooldown(events.getEpidemiesUnknownCooldown() - 1);
        }
        if (CalendarController.getInstance().getGameTime().getMonth() == Calendar.JANUARY &&
                CalendarController.getInstance().getGameTime().getDay() == 1) {
            events.setEpidemiesUnknown(0);
            events.setEpidemiesTuberculosis(0);
            events.setEpidemiesPlague(0);
            events.setEpidemiesMalaria(0);
            events.setEpidemiesCampFever(0);
            // The yearly disaster counter is cleared here, inside the epidemic block, because
            // eventDisaster refuses a second disaster in the same year.
            events.setDisaster(0);
        }
        eventEpidemy();

        // RULERS DAYS
        if (events.getRulerDaysCooldown() > 0) {
            events.setRulerDaysCooldown(events.getRulerDaysCooldown() - 1);
        }
        if (CalendarController.getInstance().getGameTime().getMonth() == Calendar.JANUARY &&
                CalendarController.getInstance().getGameTime().getDay() == 1) {
            events.setRulerDays(0);
        }
        eventRulersDay();

        // RIOT
        eventRiots();

        // SEPARATISM
        if (events.getSeparatismCoolDown() > 0) {
            events.setSeparatismCoolDown(events.getSeparatismCoolDown() - 1);
        }
        // The yearly annexation and country resets run after separatism has been rolled, so on
        // January 1 the roll still sees the old year's data.
        eventSeparatism();
        if (CalendarController.getInstance().getGameTime().getMonth() == Calendar.JANUARY &&
                CalendarController.getInstance().getGameTime().getDay() == 1) {
            AnnexationController.getInstance().resetDataForYear();
            CountriesController.getInstance().resetDataPerYear();
        }

        // TRADE OFFER
        if (events.getTradeOffersCooldown() > 0) {
            events.setTradeOffersCooldown(events.getTradeOffersCooldown() - 1);
        }
        if (CalendarController.getInstance().getGameTime().getMonth() == Calendar.JANUARY &&
                CalendarController.getInstance().getGameTime().getDay() == 1) {
            events.setTradeOffers(0);
        }
        eventTradeOffer();

        // Trade Agreement Offer
        if (events.getTradeAgreementOffersCooldown() > 0) {
            events.setTradeAgreementOffersCooldown(events.getTradeAgreementOffersCooldown() - 1);
        }
        if (CalendarController.getInstance().getGameTime().getMonth() == Calendar.JANUARY &&
                CalendarController.getInstance().getGameTime().getDay() == 1) {
            events.setTradeAgreementOffers(0);
        }
        eventTradeAgreementOffer();

        //FOREIGN QUERY
        if (events.getForeignQueriesCooldown() > 0) {
            events.setForeignQueriesCooldown(events.getForeignQueriesCooldown() - 1);
        }
        if (CalendarController.getInstance().getGameTime().getMonth() == Calendar.JANUARY &&
                CalendarController.getInstance().getGameTime().getDay() == 1) {
            events.setForeignQueries(0);
        }
        eventForeignQuery();

        // FOREIGN WAR
        if (events.getForeignWarsCooldown() > 0) {
            events.setForeignWarsCooldown(events.getForeignWarsCooldown() - 1);
        }
        if (CalendarController.getInstance().getGameTime().getMonth() == Calendar.JANUARY &&
                CalendarController.getInstance().getGameTime().getDay() == 1) {
            events.setForeignWars(0);
        }
        eventForeignWar();

        // ATTACK
        if (events.getAttacksCooldown() > 0) {
            events.setAttacksCooldown(events.getAttacksCooldown() - 1);
        }
        if (events.getMinRelationAttacksCooldown() > 0) {
            events.setMinRelationAttacksCooldown(events.getMinRelationAttacksCooldown() - 1);
        }
        if (events.getNoAnnexedAttacksCooldown() > 0) {
            events.setNoAnnexedAttacksCooldown(events.getNoAnnexedAttacksCooldown() - 1);
        }
        // Attack counters are cleared on January 1, along with their min-relation and no-annexed
        // cooldowns.
        if (CalendarController.getInstance().getGameTime().getMonth() == Calendar.JANUARY &&
                CalendarController.getInstance().getGameTime().getDay() == 1) {
            events.setAttacks(0);
            events.setMinRelationAttacks(0);
            events.setMinRelationAttacksCooldown(0);
            events.setNoAnnexedAttacks(0);
            events.setNoAnnexedAttacksCooldown(0);
        }
        GameEngineController gec = GameEngineController.getInstance();
        // The three attack events are tried only when attacks are not turned off and at least one
        // country exists.
        if (!gec.getInAppShopController().getAttacksDisabled() && gec.getCountriesController().getCountryNonSort().size() != 0) {
            eventAttack();
            eventRelationAttack();
            eventNoAnnexedAttack();
        }

        // NUCLEAR ATTACK
        eventNuclearAttack();

        // HELP OFFERS
        if (CalendarController.getInstance().getGameTime().getDay() == 1) {
            // Cleared on day 1 of every month, not only January, so help offers are monthly.
            events.setHelpOffers(0);
        }
        eventDiplomacyHelpOffers();

        // EVENT
        if (events.getEventOffersCooldown() > 0) {
            events.setEventOffersCooldown(events.getEventOffersCooldown() - 1);
        }
        if (CalendarController.getInstance().getGameTime().getMonth() == Calendar.JANUARY &&
                CalendarController.getInstance().getGameTime().getDay() == 1) {
            events.setFinancialRequests(0);
            events.setResourcesRequests(0);
            events.setHelpFromBotAmount(0);
            events.setEventOffers(0);
        }
        eventFinancialRequest();
        eventResourcesRequest();
        eventDiplomacyOfferAttack();
        eventHelpFromBot();

        // PEACE TREATY OFFER
        if (events.getPeaceTreatyOffersCooldown() > 0) {
            events.setPeaceTreatyOffersCooldown(events.getPeaceTreatyOffersCooldown() - 1);
        }
        if (CalendarController.getInstance().getGameTime().getMonth() == Calendar.JANUARY &&
                CalendarController.getInstance().getGameTime().getDay() == 1) {
            events.setPeaceTreatyOffers(0);
        }
        eventPeaceTreatyOffer();

        // DISASTER
        if (CalendarController.getInstance().getGameTime().getMonth() == Calendar.JANUARY &&
                CalendarController.getInstance().getGameTime().getDay() == 1 &&
                CalendarController.getInstance().getGameTime().getYear() % 5 == 0) {
            events.setDisasterFloodsCooldown(0);
            events.setDisasterFloods(0);
            events.setDisasterVolcanicEruptionCooldown(0);
            events.setDisasterVolcanicEruption(0);
            events.setDisasterTsunami(0);
            events.setDisasterTsunamiCooldown(0);
            events.setDisasterForestFiresCooldown(0);
            events.setDisasterForestFires(0);
            events.setDisasterRadioactiveInfectionCooldown(0);
            events.setDisasterRadioactiveInfection(0);
            events.setDisasterDroughtCooldown(0);
            events.setDisasterDrought(0);
            events.setDisasterEarthquakeCooldown(0);
            events.setDisasterEarthquake(0);
        }
        // The global cooldown and the seven per-type cooldowns each count down by one day.
        if (events.getDisasterCoolown() > 0) {
            events.setDisasterCooldown(events.getDisasterCoolown() - 1);
        }
        if (events.getDisasterFloodsCooldown() > 0) {
            events.setDisasterFloodsCooldown(events.getDisasterFloodsCooldown() - 1);
        }
        if (events.getDisasterDroughtCooldown() > 0) {
            events.setDisasterDroughtCooldown(events.getDisasterDroughtCooldown() - 1);
        }
        if (events.getEarthquakeCooldown() > 0) {
            events.setDisasterEarthquakeCooldown(events.getEarthquakeCooldown() - 1);
        }
        if (events.getDisasterTsunamiCooldown() > 0) {
            events.setDisasterTsunamiCooldown(events.getDisasterTsunamiCooldown() - 1);
        }
        if (events.getDisasterVolcanicEruptionCooldown() > 0) {
            events.setDisasterVolcanicEruptionCooldown(events.getDisasterVolcanicEruptionCooldown() - 1);
        }
        if (events.getDisasterRadioactiveInfectionCooldown() > 0) {
            events.setDisasterRadioactiveInfectionCooldown(events.getDisasterRadioactiveInfectionCooldown() - 1);
        }
        if (events.getDisasterForestFiresCooldown() > 0) {
            events.setDisasterForestFiresCooldown(events.getDisasterForestFiresCooldown() - 1);
        }
        eventDisaster();

        // Newspapers Update
        if (events.getNewspaperUpdateCooldown() < 7) {
            events.setNewspaperUpdateCooldown(events.getNewspaperUpdateCooldown() + 1);
        }
        if (events.getNewspaperUpdateCooldown() >= 7) {
            eventNewspaperUpdate();
            events.setNewspaperUpdateCooldown(0);
        }

        // Bandits
        if (events.getPiratesNearPlayerCoolDown() > 0) {
            events.decreasePiratesNearCoolDown();
        }
        if (events.getPiratesFarFromPlayerCoolDown() > 0) {
            events.decreasePiratesFarCoolDown();
        }
        if (events.getRobbersCoolDown() > 0) {
            events.decreaseRobbersNearCoolDown();
        }
        eventBandits();


        // Lowered only here. setLowRelationsMessageCooldown supplies new values.
        if (events.getLowRelationsMessageCooldown() > 0) {
            events.setLowRelationsMessageCooldown(events.getLowRelationsMessageCooldown() - 1);
        }
    }

    public String getUpdateString() {
        return events.getUpdateString();
    }

    public void setPiratesNearPlayerCoolDown(int piratesNearCoolDown) {
        events.setPiratesNearPlayerCoolDown(piratesNearCoolDown);
        new EventRepository().update(events);
    }

    public void setPiratesFarFromPlayerCoolDown(int piratesFarFromCoolDown) {
        events.setPiratesFarFromPlayerCoolDown(piratesFarFromCoolDown);
        new EventRepository().update(events);
    }

    public void setRobbersCoolDown(int robbersCoolDown) {
        events.setRobbersCoolDown(robbersCoolDown);
        new EventRepository().update(events);
    }

    /**
     * True if any country has a relationship of 1 or lower. An empty list gives false.
     */
    private boolean isMinRelation() {
        List<Country> countries = CountriesController.getInstance().getCountryNonSort();
        for (int i = 0; i < countries.size(); i++) {
            if (countries.get(i).getRelationship() <= 1)
                return true;
        }
        return false;
    }

    public int getLowRelationsMessageCooldown() {
        return events.getLowRelationsMessageCooldown();
    }

    /**
     * Writes the whole record at once with save() rather than update().
     */
    public void setLowRelationsMessageCooldown(int lowRelationsMessageCooldown) {
        events.setLowRelationsMessageCooldown(lowRelationsMessageCooldown);
        new EventRepository().save(events);
    }

}
