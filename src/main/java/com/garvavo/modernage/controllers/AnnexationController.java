/*
 * Keeps an in-memory list of annexed provinces and saves changes through AnnexationRepository or
 * queued database updates. Each province records its holder, tensity level, tribute flag,
 * religion, ideology, captured building counts and yearly action counters. annexCountry runs a
 * player conquest: it clears invasions and captures population, then calls annex() to pick
 * captured factories and record the province. It then merges votes, area, gold and buildings into
 * the player and raises a trophy event. freeCountry reverses this by taking back population,
 * buildings, votes and area, and calls removeWarshipWithLossSea when sea access is lost. Daily
 * ticks move every province's tensity, and hope, help, intimidation and robbery actions move it
 * further and bump yearly counters that resetDataForYear clears.
 */
package com.garvavo.modernage.controllers;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.garvavo.modernage.CountryConstants;
import com.garvavo.modernage.R;
import com.garvavo.modernage.activities.BaseActivity;
import com.garvavo.modernage.adapters.ResourceCostAdapter;
import com.garvavo.modernage.dialogs.AnnexedCountryDialog;
import com.garvavo.modernage.dialogs.MilitaryInfoDialogWithCasualties;
import com.garvavo.modernage.dialogs.WarEndDialog;
import com.garvavo.modernage.enums.AchievementType;
import com.garvavo.modernage.enums.ArmyBuildType;
import com.garvavo.modernage.enums.ArmyUnitType;
import com.garvavo.modernage.enums.BigResearchType;
import com.garvavo.modernage.enums.DomesticBuildingType;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.enums.FossilBuildingType;
import com.garvavo.modernage.enums.IdeologyType;
import com.garvavo.modernage.enums.MessageCategory;
import com.garvavo.modernage.enums.MessageType;
import com.garvavo.modernage.enums.MilitaryActionType;
import com.garvavo.modernage.enums.MinistriesType;
import com.garvavo.modernage.enums.MissionType;
import com.garvavo.modernage.enums.NewspaperNewsType;
import com.garvavo.modernage.enums.OtherResourceType;
import com.garvavo.modernage.enums.PopulationSegmentType;
import com.garvavo.modernage.enums.ReligionType;
import com.garvavo.modernage.enums.TaxesType;
import com.garvavo.modernage.factories.ArmyBuildFactory;
import com.garvavo.modernage.factories.ArmyUnitFactory;
import com.garvavo.modernage.factories.DomesticBuildFactory;
import com.garvavo.modernage.factories.FossilBuildFactory;
import com.garvavo.modernage.factories.StringsFactory;
import com.garvavo.modernage.factories.TradeRatesFactory;
import com.garvavo.modernage.fragments.DraftBuildFragment;
import com.garvavo.modernage.fragments.MinistryProductionFragment;
import com.garvavo.modernage.libgdx.core.GdxMap;
import com.garvavo.modernage.libgdx.model.CountryOnMap;
import com.garvavo.modernage.messages.Message;
import com.garvavo.modernage.messages.WarWinMessage;
import com.garvavo.modernage.models.AlliedArmy;
import com.garvavo.modernage.models.AnnexedCountry;
import com.garvavo.modernage.models.Caravan;
import com.garvavo.modernage.models.Country;
import com.garvavo.modernage.models.DiplomacyAssets;
import com.garvavo.modernage.models.DomesticResources;
import com.garvavo.modernage.models.FossilResources;
import com.garvavo.modernage.models.Ideology;
import com.garvavo.modernage.models.Invasion;
import com.garvavo.modernage.models.MainResources;
import com.garvavo.modernage.models.MilitaryResources;
import com.garvavo.modernage.models.NewspaperNews;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.models.PopulationSegment;
import com.garvavo.modernage.models.Religion;
import com.garvavo.modernage.observer.GameControllerObserver;
import com.garvavo.modernage.repository.AnnexationRepository;
import com.garvavo.modernage.repository.ArmyBuildingRepository;
import com.garvavo.modernage.repository.DatabaseHelper;
import com.garvavo.modernage.repository.DatabaseRepositoryImpl;
import com.garvavo.modernage.repository.InvasionRepository;
import com.garvavo.modernage.repository.MainResourcesRepository;
import com.garvavo.modernage.repository.MessagesRepository;
import com.garvavo.modernage.repository.MinistryBuildingRepository;
import com.garvavo.modernage.repository.PlayerCountryRepository;
import com.garvavo.modernage.updated.AnnexedCountryUpdated;
import com.garvavo.modernage.updated.ArmyUnitUpdated;
import com.garvavo.modernage.updated.CountryAnnexed;
import com.garvavo.modernage.updated.CountryDeleted;
import com.garvavo.modernage.updated.MilitaryActionsUpdated;
import com.garvavo.modernage.updated.PopulationUpdated;
import com.garvavo.modernage.utils.BundleUtil;
import com.garvavo.modernage.utils.KievanLog;
import com.garvavo.modernage.utils.NumberHelp;
import com.garvavo.modernage.utils.RandomHelper;
import com.garvavo.modernage.utils.ResByName;
import com.garvavo.modernage.utils.StorageListener;
import com.garvavo.modernage.utils.UpdatesListener;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lazily built singleton that also receives day events through dayChangedEvent; nearly every
 * method reads or edits the shared annexedCountries list, so callers go through getInstance().
 */
public class AnnexationController implements GameControllerObserver {

    /**
     * Created by getInstance(); reset() sets it back to null so the next getInstance() reloads
     * provinces from the repository, and isNotLoadedFirstGame() reports whether that has happened.
     */
    private static AnnexationController ourInstance;
    /**
     * Amount the last decreaseTensity call removed, taken as the smaller of the requested drop and
     * the old rounded level; the intimidation dialog callbacks pass it on and then set it to -1.
     */
    public int tensityChangeGlobal = 0;
    /**
     * Holds the provinces of every holder, not only the player's; lookups scan it by country id or
     * holder id, and most edits change the entries in place.
     */
    private List<AnnexedCountry> annexedCountries;
    private AnnexationController() {
        AnnexationRepository annexationRepository = new AnnexationRepository();
        annexedCountries = annexationRepository.load();
        // The repository may return null; an empty synchronized list is then used so later adds
        // still work.
        if (annexedCountries == null) {
            annexedCountries = Collections.synchronizedList(new ArrayList<>());
        }
        // Records as a Crashlytics custom key how many provinces the player holds; this reads
        // PlayerCountry, so that singleton must be ready before the first getInstance().
        FirebaseCrashlytics.getInstance().setCustomKey("\u0417\u0430\u0445\u0432\u0430\u0447\u0435\u043d\u043e \u0438\u0433\u0440\u043e\u043a\u043e\u043c \u0441\u0442\u0440\u0430\u043d", getAnnexedByCountryId(PlayerCountry.getInstance().getId()).size());
    }

    /**
     * The first call, or the first after reset(), builds the instance and loads its provinces from
     * storage.
     */
    public static AnnexationController getInstance() {
        if (ourInstance == null) {
            ourInstance = new AnnexationController();
        }
        return ourInstance;
    }

    /**
     * Only drops the reference; the next getInstance() builds a fresh instance that reloads from
     * the repository.
     */
    public void reset() {
        ourInstance = null;
    }

    /**
     * Returns the live list itself, so changes made by callers affect this controller directly.
     */
    public List<AnnexedCountry> getAnnexedCountries() {
        return annexedCountries;
    }

    /**
     * Scans from the end, so if two entries share a country id the later one wins; returns null
     * when none matches. The methods in this class that use it dereference the result at once, so
     * they expect the id to be present.
     */
    public AnnexedCountry getAnnexedCountryById(int id) {
        for (int i = annexedCountries.size() - 1; i >= 0; i--) {
            if (annexedCountries.get(i).getCountryId() == id) {
                return annexedCountries.get(i);
            }
        }
        return null;
    }

    /**
     * Counts provinces whose holder is the player; annex() passes this to the annexation
     * achievement check.
     */
    public int getAnnexedByPlayerAmount() {
        int amount = 0;
        for (int i = 0; i < annexedCountries.size(); i++) {
            if (annexedCountries.get(i).getAnnexedById() == PlayerCountry.getInstance().getId()) {
                amount++;
            }
        }
        return amount;
    }

    @Override
    public synchronized void dayChangedEvent(Date time) {
        // Set only when a rounded level changes, so listeners are told at most once per day and
        // only when the shown integer moves.
        boolean isUpdatedUI = false;

        boolean isPayingTribute = isSegmentsPayTribute();

        for (int i = 0; i < annexedCountries.size(); i++) {
            AnnexedCountry annexedCountry = annexedCountries.get(i);
            // Rounded level before the change; a 0.02 step often leaves it the same.
            int oldTensity = annexedCountry.getRoundedTensityLevel();
            // A province cools only when both hold: the player levies a tax other than ECO, and
            // this province is exempt from tribute. Every other case, including all provinces when
            // no such tax is set, heats by 0.02.
            if (isPayingTribute && !annexedCountry.isPayingTribute()) {
                annexedCountry.setTensityLevel(annexedCountry.getTensityLevel() - 0.02);
                // Each cooling day re-checks whether the annexed-territories tutorial can be
                // offered.
                MissionsController.getController().checkTutorialChallengeAvailability(MissionType.TUTORIAL_ANNEXED_TERRITORIES);
            } else {
                annexedCountry.setTensityLevel(annexedCountry.getTensityLevel() + 0.02);
            }
            if (oldTensity != annexedCountry.getRoundedTensityLevel()) {
                isUpdatedUI = true;
            }
            // daysToHelp counts down to zero. On a day it is already zero, the province's
            // diplomacy asset is reset, the counter restarts at 30 and the province dialog is
            // refreshed, so a reset comes every 31 days.
            if (annexedCountry.getDaysToHelp() > 0) {
                annexedCountry.setDaysToHelp(annexedCountry.getDaysToHelp() - 1);
            } else {
                DiplomacyController.getInstance().resetAnnexedDiplomacyAsset(annexedCountry.getCountryId());
                annexedCountry.setDaysToHelp(30);
                UpdatesListener.updateFrag(AnnexedCountryDialog.class);
            }
            // Queues the changed province for the engine's batched database write instead of
            // saving it at once.
            GameEngineController.addUpdateToDB(annexedCountry);
        }
        if (isUpdatedUI) {
            UpdatesListener.update(AnnexedCountryUpdated.class, false);
        }
    }

    /**
     * True as soon as one tax type other than ECO has a rate above zero; ECO is ignored, and an
     * empty tax map gives false.
     */
    private boolean isSegmentsPayTribute() {
        boolean isPayingTribute = false;
        for (Map.Entry<TaxesType, Integer> entry : PlayerCountry.getInstance().getTaxes().getTaxesByType().entrySet()) {
            TaxesType taxesType = entry.getKey();
            if (taxesType.equals(TaxesType.ECO)) {
                continue;
            }
            if (entry.getValue() > 0) {
                isPayingTribute = true;
                break;
            }
        }
        return isPayingTribute;
    }

    /**
     * Collects the holder's provinces from the end of the list, sorts them by name ignoring case
     * and returns a new list of the live entries. Collections.sort is stable, so equal names stay
     * in reverse list order. Example: holdings named 'b', 'A', 'c' come back as 'A', 'b', 'c'.
     */
    public List<AnnexedCountry> getAnnexedByCountryId(int id) {
        List<CountryWithName> listWithNames = new ArrayList<>();
        for (int i = annexedCountries.size() - 1; i >= 0; i--) {
            if (annexedCountries.get(i).getAnnexedById() == id) {
                listWithNames.add(new CountryWithName(i, annexedCountries.get(i).getName()));
            }
        }

        Collections.sort(listWithNames, (o1, o2) -> o1.name.compareToIgnoreCase(o2.name));

        List<AnnexedCountry> result = new ArrayList<>();
        for (int i = 0; i < listWithNames.size(); i++) {
            result.add(annexedCountries.get(listWithNames.get(i).index));
        }

        return result;
    }

    /**
     * True at the first province held by id; false when the list is empty or none matches.
     */
    public boolean ifHasAnnexedCounties(int id) {
        for (int i = annexedCountries.size() - 1; i >= 0; i--) {
            if (annexedCountries.get(i).getAnnexedById() == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the province record with starting tensity from getTensity, the country's current
     * religion and ideology, tribute on and a 30-day help countdown. It then appends the record,
     * resets the diplomacy asset, saves it and flags the map entry for redraw. The country must be
     * found in CountriesController, as its fields are read without a null check.
     */
    public void addAnnexedCountry(int countryId, int annexedById, String countryName, HashMap<FossilBuildingType, Integer> fossilAnnexation, HashMap<DomesticBuildingType, Integer> domesticAnnexation) {
        Country country = CountriesController.getInstance().getCountryById(countryId);
        AnnexedCountry annexedCountry = new AnnexedCountry(countryId, annexedById, countryName, fossilAnnexation, domesticAnnexation);
        annexedCountry.setTensityLevel(getTensity(country));
        annexedCountry.setReligionType(country.getReligion());
        annexedCountry.setIdeologyType(country.getIdeologyType());
        annexedCountry.setPayingTribute(true);
        annexedCountry.setDaysToHelp(30);
        annexedCountries.add(annexedCountry);

        DiplomacyController.getInstance().resetAnnexedDiplomacyAsset(countryId);

        AnnexationRepository annexationRepository = new AnnexationRepository();
        KievanLog.main("AnnexationController -> annex() -> addAnnexedCountry() saving to DB");
        KievanLog.main("AnnexationController -> annex() -> addAnnexedCountry() annexedCountry ID = " + annexedCountry.getCountryId());
        KievanLog.main("AnnexationController -> annex() -> addAnnexedCountry() annexedCountry annexed by ID = " + annexedCountry.getAnnexedById());
        annexationRepository.save(annexedCountry);
        KievanLog.main("AnnexationController -> annex() -> addAnnexedCountry() annexation saved");

        CountryOnMap countryOnMap= GameEngineController.getInstance().getMapController().getCountryOnMapById(countryId);
        // Clearing the updated flag and saving it lets the map redraw this country with its new
        // owner.
        countryOnMap.setUpdated(false);
        new DatabaseRepositoryImpl().update(countryOnMap);
    }

    /**
     * Integer division: 10 / 2 = 5 when the country shares the player's current religion,
     * otherwise 10 / 1 = 10, then widened to 5.0 or 10.0.
     */
    private double getTensity(Country country) {
        return 10 / (ReligionController.getInstance().getReligion().getCurrentReligion().equals(country.getReligion()) ? 2 : 1);
    }

    /**
     * Removes every entry with this country id and deletes the stored row once per match. It scans
     * backwards so removals don't shift unvisited indices. The map flag is raised even when
     * nothing matched.
     */
    public void deleteAnnexedCountry(int id) {
        for (int i = annexedCountries.size() - 1; i >= 0; i--) {
            if (annexedCountries.get(i).getCountryId() == id) {
                annexedCountries.remove(i);
                AnnexationRepository annexationRepository = new AnnexationRepository();
                annexationRepository.delete(id);
            }
        }
        // Tells the libGDX map to rebuild its drawing of annexed provinces.
        GdxMap.isAnnexedCountriesUpdated = true;
    }

    /**
     * Moves every province held by oldCountryId to newCountryId in memory only; nothing is saved
     * here, so later writes must persist the new holder.
     */
    public void updateAnnexedById(int oldCountryId, int newCountryId) {
        KievanLog.main("AnnexationController -> annex() -> updateAnnexedById() updating IDs");
        for (int i = annexedCountries.size() - 1; i >= 0; i--) {
            if (annexedCountries.get(i).getAnnexedById() == oldCountryId) {
                KievanLog.main("AnnexationController -> annex() -> updateAnnexedById() country " + annexedCountries.get(i).getCountryId() + "updating ID from " + oldCountryId + " to " + newCountryId);
                annexedCountries.get(i).setAnnexedById(newCountryId);
            }
        }
    }

    /**
     * A third of the country's population, truncated to four decimals; example 10,000,000 gives
     * 3333333.3333. The country is read through CountriesController without a null check.
     */
    private BigDecimal getCapturedPopulationAmount(int id) {
        Country country = CountriesController.getInstance().getCountryById(id);
        return new BigDecimal(country.getMainResources().getPopulation()).divide(new BigDecimal(3), 4, BigDecimal.ROUND_DOWN).setScale(4, BigDecimal.ROUND_DOWN);
    }

    /**
     * Population the player gives back when a province leaves, taken from getCountryPopulationById
     * and capped so the player keeps a floor. The floor is a tenth of the starting population
     * listed for the player's id, at two decimals rounded half-up.
     */
    public BigDecimal getRemovedPopulationAmount(int id) {
        MainResources mainResources = PlayerCountry.getInstance().getMainResources();
        BigDecimal minPopulation = new BigDecimal(String.valueOf(CountryConstants.populations[PlayerCountry.getInstance().getId()])).divide(new BigDecimal(10), 2, BigDecimal.ROUND_HALF_UP);
        BigDecimal bigDecimal = getCountryPopulationById(id);
        BigDecimal population = BigDecimal.valueOf(mainResources.getPopulation().doubleValue());
        BigDecimal difference = population.subtract(bigDecimal);
        BigDecimal result = bigDecimal;
        // Example with a floor of 100: population 90 gives 0. Population 150 with a share of 80
        // would leave 70, below the floor, so only 50 is removed. Population 500 with a share of
        // 80 removes the full 80.
        if (population.compareTo(minPopulation) < 0) {
            result = BigDecimal.ZERO;
        }else if (difference.compareTo(minPopulation) < 0) {
            result = population.subtract(minPopulation);
        }
        return result;
    }

    /**
     * Adds a third of the target's population to the player, 70% as peasants and 30% as artisans,
     * and returns the amount with its fraction dropped. Example: 3000.5 captured gives about
     * 2100.35 peasants and 900.15 artisans and returns 3000.
     */
    private long capturePopulation(int id) {
        KievanLog.main("AnnexationController -> capturePopulation()");
        BigDecimal populationCaptured = getCapturedPopulationAmount(id);
        PlayerCountry playerCountry = PlayerCountry.getInstance();
        playerCountry.addResourcesByType(PopulationSegmentType.PEASANTS, populationCaptured.multiply(new BigDecimal(0.7)));
        playerCountry.addResourcesByType(PopulationSegmentType.ARTISANS, populationCaptured.multiply(new BigDecimal(0.3)));
        UpdatesListener.update(PopulationUpdated.class);
        return populationCaptured.longValue();
    }

    /**
     * Does nothing when getRemovedPopulationAmount is zero or negative; otherwise takes 70% from
     * peasants and 30% from artisans, the same split used on capture.
     */
    public void removePopulation(int id) {
        KievanLog.main("AnnexationController -> removePopulation()");
        BigDecimal populationRemoved = getRemovedPopulationAmount(id);
        if (populationRemoved.compareTo(BigDecimal.ZERO) <= 0) {
            return;
        }
        PlayerCountry playerCountry = PlayerCountry.getInstance();
        for (PopulationSegment segment : playerCountry.getPopulationSegments()) {
            if (segment.getType() == PopulationSegmentType.PEASANTS) {
                playerCountry.decResourcesByType(segment.getType(), populationRemoved.multiply(new BigDecimal(0.7)));
            } else if (segment.getType() == PopulationSegmentType.ARTISANS) {
                playerCountry.decResourcesByType(segment.getType(), populationRemoved.multiply(new BigDecimal(0.3)));
            }
        }
        UpdatesListener.update(PopulationUpdated.class);
    }

    /**
     * Records the country as a province of annexedById and tears down everything aimed at it. It
     * picks captured factories within a random gold budget, cancels invasions, meetings, news,
     * spy, saboteur and military campaigns, and adds a newspaper item. It then redraws the map and
     * passes the country's own provinces to the new holder. Returns two maps: index 0 maps fossil
     * types to captured counts and index 1 the domestic ones, holding only types actually taken.
     */
    public List<HashMap> annex(int id, final int annexedById, String countryName) {
        KievanLog.main("AnnexationController -> annex() STARTED");
        KievanLog.main("AnnexationController -> annex() country ID = " + id);
        KievanLog.main("AnnexationController -> annex() annexed by ID = " + annexedById);
        KievanLog.main("AnnexationController -> annex() country name = " + countryName);
        GameEngineController instanceController = GameEngineController.getInstance();
        CountriesController countriesController = instanceController.getCountriesController();
        Country country = countriesController.getCountryById(id);
        // Refreshes the country's resource figures before its building counts are read below.
        CountriesController.getInstance().updateCountryResources(country);

        // Gold budget for captured factories, drawn between 500 and 2000.
        int cost = RandomHelper.randomBetween(500, 2000);

        List<HashMap> listAnnexedFactories = new ArrayList<>();
        HashMap<FossilBuildingType, Integer> fossilAnnexation = new HashMap<>();
        HashMap<DomesticBuildingType, Integer> domesticAnnexation = new HashMap<>();
        listAnnexedFactories.add(fossilAnnexation);
        listAnnexedFactories.add(domesticAnnexation);

        // Mutable copies of all types; a type is dropped once it can no longer yield another
        // building.
        List<FossilBuildingType> fossilBuildingTypes = new ArrayList<>(Arrays.asList(FossilBuildingType.values()));
        List<DomesticBuildingType> domesticBuildingTypes = new ArrayList<>(Arrays.asList(DomesticBuildingType.values()));

        // Randomly pick captured factories until the gold budget is spent or no type is left
        int annexationAmount = 0;
        // Ends when the budget is reached or both candidate lists are empty. A pass whose category
        // list is already empty does nothing; otherwise it takes one more building of a random
        // type or drops that type. Example: with a budget of 1200 and a mine costing 500 gold, two
        // are taken for 1000; a third would reach 1500 > 1200, so the type is removed.
        while (annexationAmount < cost && (domesticBuildingTypes.size() != 0 || fossilBuildingTypes.size() != 0)) {
            int type = RandomHelper.randomBetween(1, 2);
            switch (type) {
                case 1:
                    if (fossilBuildingTypes.size() != 0) {
                        int nextType = RandomHelper.randomBetween(0, fossilBuildingTypes.size() - 1);
                        FossilBuildingType currentType = fossilBuildingTypes.get(nextType);
                        // Math.abs counts the gold cost as positive whatever sign the factory
                        // stores it with.
                        int costFactory = FossilBuildFactory.costBuild(currentType).getCost(OtherResourceType.GOLD).intValue();
                        int amountFactory = 1;
                        // amountFactory is the count this type would reach if one more building
                        // were taken.
                        if (fossilAnnexation.get(currentType) != null) {
                            amountFactory = fossilAnnexation.get(currentType) + 1;
                        }
                        // A building is taken only if the country owns at least that many and the
                        // gold still fits. Failing either check drops the type for the rest of the
                        // call.
                        if (country.getFossilBuildingsByType(currentType) >= amountFactory
                                && Math.abs(costFactory) + annexationAmount <= cost) {
                            annexationAmount += Math.abs(costFactory);
                            fossilAnnexation.put(currentType, amountFactory);

                        } else {
                            fossilBuildingTypes.remove(nextType);
                        }
                    }
                    break;
                case 2:
                    if (domesticBuildingTypes.size() != 0) {
                        int nextType = RandomHelper.randomBetween(0, domesticBuildingTypes.size() - 1);
                        DomesticBuildingType currentType = domesticBuildingTypes.get(nextType);
                        // Same rule as the fossil branch, with the gold cost truncated to an
                        // integer.
                        BigInteger costFactory = DomesticBuildFactory.costBuild(currentType).getCost(OtherResourceType.GOLD).toBigInteger();
                        Integer amountFactory = 1;
                        if (domesticAnnexation.get(currentType) != null) {
                            amountFactory = domesticAnnexation.get(currentType) + 1;
                        }
                        if (country.getDomesticBuildingsByType(currentType) >= amountFactory
                                && Math.abs(costFactory.intValue()) + annexationAmount <= cost) {
                            annexationAmount += Math.abs(costFactory.intValue());
                            domesticAnnexation.put(currentType, amountFactory);

                        } else {
                            domesticBuildingTypes.remove(nextType);
                        }
                    }
                    break;
            }
        }

        KievanLog.main("AnnexationController -> annex() SAVING ANNEXATION, starting addAnnexedCountry()");
        KievanLog.main("AnnexationController -> annex() SAVING ANNEXATION, annexed Country ID = " + id);
        KievanLog.main("AnnexationController -> annex() SAVING ANNEXATION, annexed by ID = " + annexedById);
        KievanLog.main("AnnexationController -> annex() SAVING ANNEXATION, country name = " + countryName);
        // Must run before the map and holder updates below, which expect the new record to be in
        // annexedCountries.
        addAnnexedCountry(id, annexedById, countryName, listAnnexedFactories.get(0), listAnnexedFactories.get(1));

        InvasionController.getInstance().clearAllAnnexInvasion(id);
        instanceController.getMeetingsController().changeMeetingsOfAnnexedCountry(id);
        // Removes news that matches the country's resource string.
        instanceController.getNewsController().removeNewsWithString(ResByName.stringById(country.getId()));

        NewspaperController newspaperController = GameEngineController.getInstance().getNewspaperController();
        // The newspaper item carries the annexed id and the annexer id; the other fields are zero,
        // null or empty.
        NewspaperNews newspaperNews = new NewspaperNews(newspaperController.generateNewNewsId(), 0, 0, NewspaperNewsType.MILITARY_WAR_ANNEX, 0, id, annexedById, null,
                null, null, "", 0, null, null);
        newspaperController.addNewspaperNews(newspaperNews);

        SpiesController.getInstance().cancelSpiesCampaigns(id);
        SaboteurController.getInstance().cancelSaboteursCampaigns(id);
        DiplomacyController.getInstance().cancelMilitaryActionsForCountry(id);

        // Gathers the annexed country's own record plus every province it held. This must happen
        // before updateAnnexedById, which rewrites the holder ids this filter matches.
        List<AnnexedCountry> listAnnexedCountry = new ArrayList<>();
        for (int i = 0; i < annexedCountries.size(); i++) {
            AnnexedCountry annexedCountry = annexedCountries.get(i);
            if (annexedCountry.getCountryId() == id || annexedCountry.getAnnexedById() == id) {
                listAnnexedCountry.add(annexedCountry);
            }
        }
        annexCountryOnMap(listAnnexedCountry, annexedById);
        updateAnnexedById(id, annexedById);

        AchievementController achievementController = AchievementController.getInstance();
        // The three victory checks that follow cast the engine context to BaseActivity, so annex()
        // needs that activity as the current context.
        achievementController.checkAchievementsAnnexation(getAnnexedByPlayerAmount());
        ((BaseActivity)GameEngineController.getContext()).checkOnMilitaryVictory();
        ((BaseActivity)GameEngineController.getContext()).checkOnReligionVictory();
        ((BaseActivity)GameEngineController.getContext()).checkOnIdeologyVictory();

        BanditsController.getInstance().checkIfBanditsHaveInfluence();
        // The second argument is true only when the player is the annexer.
        AlliedArmyController.getInstance().cancelAllActionsWithCountry(id, annexedById == PlayerCountry.getInstance().getId());
        deleteMovementsToAnnexedCountry(id);
        MissionsController.getController().checkTutorialChallengeAvailability(MissionType.TUTORIAL_UNDER_ATTACK);

        KievanLog.main("AnnexationController -> annex() FINISHED");
        return listAnnexedFactories;
    }

    /**
     * Marks each listed province on the map as annexed by annexedById and sets its map id to '0'
     * plus the country id, so id 42 becomes '042'. It then posts one CountryAnnexed update
     * carrying all changed map entries.
     */
    public void annexCountryOnMap(List<AnnexedCountry> listAnnexedCountry, int annexedById) {
        List<CountryOnMap> countriesOnMap = new ArrayList<>();
        for (AnnexedCountry annexedCountry : listAnnexedCountry) {
            int annexedIndexId = annexedCountry.getCountryId();
            String mapId = "0".concat(String.valueOf(annexedIndexId));
            CountryOnMap countryOnMap = GameEngineController.getInstance().getMapController().getCountryOnMapById(annexedIndexId);
            countryOnMap.setMapId(mapId);
            countryOnMap.setFullName(annexedCountry.getName());
            countryOnMap.setAnnexed(true);
            countryOnMap.setAnnexedById(annexedById);
            countriesOnMap.add(countryOnMap);
            MapController.getInstance().update(annexedIndexId);
        }
        UpdatesListener.update(CountryAnnexed.class, countriesOnMap);
    }

    /**
     * Maps a missing entry to 0 and otherwise casts the boxed value to int, so stored values must
     * be Integers.
     */
    private int noNulls(Object fact) {
        if (fact == null) {
            return 0;
        } else {
            return (int) fact;
        }
    }

    /**
     * Turns the sparse maps from annex() into full maps holding every listed type, with zero where
     * nothing was captured. It then adds the stored building counts of each province currently
     * held by id. Index 0 is fossil and index 1 domestic, the same layout annex() returns.
     */
    public List<HashMap> addFactories(int id, List<HashMap> annexedBuildings) {
        List<HashMap> listBuildings = new ArrayList<>();
        HashMap<FossilBuildingType, Integer> fossilBuildings = new HashMap<>();
        HashMap<DomesticBuildingType, Integer> domesticBuildings = new HashMap<>();

        fossilBuildings.put(FossilBuildingType.IRON_MINE, noNulls(annexedBuildings.get(0).get(FossilBuildingType.IRON_MINE)));
        fossilBuildings.put(FossilBuildingType.COPPER_MINE, noNulls(annexedBuildings.get(0).get(FossilBuildingType.COPPER_MINE)));
        fossilBuildings.put(FossilBuildingType.PLUMBUM_MINE, noNulls(annexedBuildings.get(0).get(FossilBuildingType.PLUMBUM_MINE)));
        fossilBuildings.put(FossilBuildingType.GOLD_MINE, noNulls(annexedBuildings.get(0).get(FossilBuildingType.GOLD_MINE)));
        fossilBuildings.put(FossilBuildingType.SAWMILL, noNulls(annexedBuildings.get(0).get(FossilBuildingType.SAWMILL)));
        fossilBuildings.put(FossilBuildingType.QUARRY, noNulls(annexedBuildings.get(0).get(FossilBuildingType.QUARRY)));
        fossilBuildings.put(FossilBuildingType.OIL_MINE, noNulls(annexedBuildings.get(0).get(FossilBuildingType.OIL_MINE)));
        fossilBuildings.put(FossilBuildingType.ALUMINUM_MINE, noNulls(annexedBuildings.get(0).get(FossilBuildingType.ALUMINUM_MINE)));
        fossilBuildings.put(FossilBuildingType.RUBBER_MINE, noNulls(annexedBuildings.get(0).get(FossilBuildingType.RUBBER_MINE)));
        fossilBuildings.put(FossilBuildingType.URANIUM_MINE, noNulls(annexedBuildings.get(0).get(FossilBuildingType.URANIUM_MINE)));
        fossilBuildings.put(FossilBuildingType.POWER_PLANT, noNulls(annexedBuildings.get(0).get(FossilBuildingType.POWER_PLANT)));

        domesticBuildings.put(DomesticBuildingType.BREAD, noNulls(annexedBuildings.get(1).get(DomesticBuildingType.BREAD)));
        domesticBuildings.put(DomesticBuildingType.CLOTHES, noNulls(annexedBuildings.get(1).get(DomesticBuildingType.CLOTHES)));
        domesticBuildings.put(DomesticBuildingType.COWS, noNulls(annexedBuildings.get(1).get(DomesticBuildingType.COWS)));
        domesticBuildings.put(DomesticBuildingType.FLOUR, noNulls(annexedBuildings.get(1).get(DomesticBuildingType.FLOUR)));
        domesticBuildings.put(DomesticBuildingType.FUR, noNulls(annexedBuildings.get(1).get(DomesticBuildingType.FUR)));
        domesticBuildings.put(DomesticBuildingType.HATS, noNulls(annexedBuildings.get(1).get(DomesticBuildingType.HATS)));
        domesticBuildings.put(DomesticBuildingType.HORSES, noNulls(annexedBuildings.get(1).get(DomesticBuildingType.HORSES)));
        domesticBuildings.put(DomesticBuildingType.INCENSE, noNulls(annexedBuildings.get(1).get(DomesticBuildingType.INCENSE)));
        domesticBuildings.put(DomesticBuildingType.MEAT, noNulls(annexedBuildings.get(1).get(DomesticBuildingType.MEAT)));
        domesticBuildings.put(DomesticBuildingType.SALT, noNulls(annexedBuildings.get(1).get(DomesticBuildingType.SALT)));
        domesticBuildings.put(DomesticBuildingType.SHEEP, noNulls(annexedBuildings.get(1).get(DomesticBuildingType.SHEEP)));
        domesticBuildings.put(DomesticBuildingType.WHEAT, noNulls(annexedBuildings.get(1).get(DomesticBuildingType.WHEAT)));

        // This local list shadows the field and is a name-sorted selection from it.
        List<AnnexedCountry> annexedCountries = getAnnexedByCountryId(id);
        for (AnnexedCountry annexedCountry : annexedCountries) {
            fossilBuildings.put(FossilBuildingType.IRON_MINE, fossilBuildings.get(FossilBuildingType.IRON_MINE) + annexedCountry.getFossilBuildings().get(FossilBuildingType.IRON_MINE));
            fossilBuildings.put(FossilBuildingType.COPPER_MINE, fossilBuildings.get(FossilBuildingType.COPPER_MINE) + annexedCountry.getFossilBuildings().get(FossilBuildingType.COPPER_MINE));
            fossilBuildings.put(FossilBuildingType.PLUMBUM_MINE, fossilBuildings.get(FossilBuildingType.PLUMBUM_MINE) + annexedCountry.getFossilBuildings().get(FossilBuildingType.PLUMBUM_MINE));
            fossilBuildings.put(FossilBuildingType.GOLD_MINE, fossilBuildings.get(FossilBuildingType.GOLD_MINE) + annexedCountry.getFossilBuildings().get(FossilBuildingType.GOLD_MINE));
            fossilBuildings.put(FossilBuildingType.SAWMILL, fossilBuildings.get(FossilBuildingType.SAWMILL) + annexedCountry.getFossilBuildings().get(FossilBuildingType.SAWMILL));
            fossilBuildings.put(FossilBuildingType.QUARRY, fossilBuildings.get(FossilBuildingType.QUARRY) + annexedCountry.getFossilBuildings().get(FossilBuildingType.QUARRY));
            fossilBuildings.put(FossilBuildingType.OIL_MINE, fossilBuildings.get(FossilBuildingType.OIL_MINE) + annexedCountry.getFossilBuildings().get(FossilBuildingType.OIL_MINE));
            fossilBuildings.put(FossilBuildingType.ALUMINUM_MINE, fossilBuildings.get(FossilBuildingType.ALUMINUM_MINE) + annexedCountry.getFossilBuildings().get(FossilBuildingType.ALUMINUM_MINE));
            fossilBuildings.put(FossilBuildingType.RUBBER_MINE, fossilBuildings.get(FossilBuildingType.RUBBER_MINE) + annexedCountry.getFossilBuildings().get(FossilBuildingType.RUBBER_MINE));
            fossilBuildings.put(FossilBuildingType.URANIUM_MINE, fossilBuildings.get(FossilBuildingType.URANIUM_MINE) + annexedCountry.getFossilBuildings().get(FossilBuildingType.URANIUM_MINE));
            fossilBuildings.put(FossilBuildingType.POWER_PLANT, fossilBuildings.get(FossilBuildingType.POWER_PLANT) + annexedCountry.getFossilBuildings().get(FossilBuildingType.POWER_PLANT));

            domesticBuildings.put(DomesticBuildingType.BREAD, domesticBuildings.get(DomesticBuildingType.BREAD) + annexedCountry.getDomesticBuildings().get(DomesticBuildingType.BREAD));
            domesticBuildings.put(DomesticBuildingType.CLOTHES, domesticBuildings.get(DomesticBuildingType.CLOTHES) + annexedCountry.getDomesticBuildings().get(DomesticBuildingType.CLOTHES));
            domesticBuildings.put(DomesticBuildingType.COWS, domesticBuildings.get(DomesticBuildingType.COWS) + annexedCountry.getDomesticBuildings().get(DomesticBuildingType.COWS));
            domesticBuildings.put(DomesticBuildingType.FLOUR, domesticBuildings.get(DomesticBuildingType.FLOUR) + annexedCountry.getDomesticBuildings().get(DomesticBuildingType.FLOUR));
            domesticBuildings.put(DomesticBuildingType.FUR, domesticBuildings.get(DomesticBuildingType.FUR) + annexedCountry.getDomesticBuildings().get(DomesticBuildingType.FUR));
            domesticBuildings.put(DomesticBuildingType.HATS, domesticBuildings.get(DomesticBuildingType.HATS) + annexedCountry.getDomesticBuildings().get(DomesticBuildingType.HATS));
            domesticBuildings.put(DomesticBuildingType.HORSES, domesticBuildings.get(DomesticBuildingType.HORSES) + annexedCountry.getDomesticBuildings().get(DomesticBuildingType.HORSES));
            domesticBuildings.put(DomesticBuildingType.INCENSE, domesticBuildings.get(DomesticBuildingType.INCENSE) + annexedCountry.getDomesticBuildings().get(DomesticBuildingType.INCENSE));
            domesticBuildings.put(DomesticBuildingType.MEAT, domesticBuildings.get(DomesticBuildingType.MEAT) + annexedCountry.getDomesticBuildings().get(DomesticBuildingType.MEAT));
            domesticBuildings.put(DomesticBuildingType.SALT, domesticBuildings.get(DomesticBuildingType.SALT) + annexedCountry.getDomesticBuildings().get(DomesticBuildingType.SALT));
            domesticBuildings.put(DomesticBuildingType.SHEEP, domesticBuildings.get(DomesticBuildingType.SHEEP) + annexedCountry.getDomesticBuildings().get(DomesticBuildingType.SHEEP));
            domesticBuildings.put(DomesticBuildingType.WHEAT, domesticBuildings.get(DomesticBuildingType.WHEAT) + annexedCountry.getDomesticBuildings().get(DomesticBuildingType.WHEAT));
        }

        listBuildings.add(fossilBuildings);
        listBuildings.add(domesticBuildings);

        return listBuildings;
    }

    /**
     * Subtracts the province's captured building counts from the player's buildings, never going
     * below zero, and lowers electricity by the same counts. Returns at once if either map is
     * null. Example: the player owns 3 sawmills and the province recorded 5, so the player ends
     * with 0 while electricity is lowered for 5.
     */
    public void removeAnnexedFactories(AnnexedCountry annexedCountry) {
        if (annexedCountry.getFossilBuildings() == null || annexedCountry.getDomesticBuildings() == null) {
            return;
        }
        for (int i = FossilBuildingType.values().length - 1; i >= 0; i--) {
            FossilBuildingType fossilBuildingType = FossilBuildingType.values()[i];
            if (annexedCountry.getFossilBuildings().get(FossilBuildingType.values()[i]) != null) {
                PlayerCountry.getInstance().getFossilBuildingByType(fossilBuildingType).setAmount(Math.max(PlayerCountry.getInstance().getFossilBuildingByType(fossilBuildingType).getAmount() - annexedCountry.getFossilBuildings().get(fossilBuildingType), 0));
                FossilBuildingController.getInstance().decElectricity(fossilBuildingType, annexedCountry.getFossilBuildings().get(fossilBuildingType));
            }
        }
        for (int i = DomesticBuildingType.values().length - 1; i >= 0; i--) {
            DomesticBuildingType domesticBuildingType = DomesticBuildingType.values()[i];
            if (annexedCountry.getDomesticBuildings().get(DomesticBuildingType.values()[i]) != null) {
                PlayerCountry.getInstance().getDomesticBuildingByType(domesticBuildingType).setAmount(Math.max(PlayerCountry.getInstance().getDomesticBuildingByType(domesticBuildingType).getAmount() - annexedCountry.getDomesticBuildings().get(domesticBuildingType), 0));
                DomesticBuildingController.getInstance().decElectricity(domesticBuildingType, annexedCountry.getDomesticBuildings().get(domesticBuildingType));
            }
        }
    }

    /**
     * Returns a province to independence. The player loses its population share, captured
     * buildings, votes and area, and may lose sea access and resource sources. isLiberation sets
     * the freed country's relationship to 25 when true and 75 otherwise, and true skips the
     * achievement, mission and message steps. Does nothing if no province with this id is
     * recorded.
     */
    public void freeCountry(int id, boolean isLiberation) {
        // Snapshot of the fossil resources the player can reach, compared with a second snapshot
        // after the province is removed.
        EnumMap<FossilBuildingType, Boolean> fossileResourceAvailableBeforeClear = GameEngineController.getInstance().getCountriesController().getAvailableFossilResources(PlayerCountry.getInstance().getId(), false);
        List<String> listUpdaters = new ArrayList<>();
        AnnexedCountry annexedCountry = GameEngineController.getInstance().getAnnexationController().getAnnexedCountryById(id);
        if (annexedCountry == null) {
            return;
        }
        // Order matters. The population share is computed from the player's current area, which is
        // only reduced further down. removeAnnexedFactories also needs the record that
        // deleteAnnexedCountry then drops.
        getInstance().removePopulation(id);
        getInstance().removeAnnexedFactories(annexedCountry);
        getInstance().deleteAnnexedCountry(id);
        CountriesController.getInstance().restoreCountry(id);
        PlayerCountry playerCountry = PlayerCountry.getInstance();

        EnumMap<FossilBuildingType, Boolean> fossilResourceAvailableAfterClear = GameEngineController.getInstance().getCountriesController().getAvailableFossilResources(PlayerCountry.getInstance().getId(), false);
        // A type reachable before but not after loses all the player's buildings of it, their
        // electricity and any queued builds.
        for (FossilBuildingType fossilBuildingType : fossilResourceAvailableAfterClear.keySet()) {
            if (fossileResourceAvailableBeforeClear.get(fossilBuildingType) && !fossilResourceAvailableAfterClear.get(fossilBuildingType)) {
                FossilBuildingController.getInstance().decElectricity(fossilBuildingType, PlayerCountry.getInstance().getFossilBuildingByType(fossilBuildingType).getAmount());
                PlayerCountry.getInstance().getFossilBuildingByType(fossilBuildingType).setAmount(0);
                BigInteger amount = FossilBuildingController.getInstance().getFossilBuildingQueueItemsByType(fossilBuildingType);
                if (!amount.equals(BigInteger.ZERO)) {
                    FossilBuildingController.getInstance().removeBuildingsFromQueue(fossilBuildingType, amount);
                }
            }
        }
        Country country = CountriesController.getInstance().getCountryById(id);

        DiplomacyAssets diplomacyAsset = DiplomacyController.getInstance().getDiplomacyAsset(id);
        if (!isLiberation) {
            country.setRelationship(75.0);
        } else {
            country.setRelationship(25.0);
        }
        // Embassy and trade agreement are cleared, and the asset's update string joins the batch.
        diplomacyAsset.setHasEmbassy(0);
        diplomacyAsset.setEmbassyBuildDays(0);
        diplomacyAsset.setHasTradeAgreement(0);
        diplomacyAsset.setTradeAgreementRequestDays(0);
        listUpdaters.add(diplomacyAsset.getUpdateString());

        // Restores the religion stored on the province record when it was annexed.
        country.setReligion(annexedCountry.getReligionType());

        // Sea access before recalculation; losing it triggers removal of the player's naval units.
        boolean bSeaAccess = playerCountry.isSeaAccess();
        playerCountry.setVotes(playerCountry.getVotes() - country.getVotes());
        // The area removed is the table value for the country id.
        playerCountry.setArea(playerCountry.getArea().subtract(new BigInteger(String.valueOf(CountryConstants.areas[country.getId()]))));
        playerCountry.setSeaAccess(PlayerCountryController.getInstance().checkSeaAccess(country.getId()));
        if (!playerCountry.isSeaAccess() && bSeaAccess) {
            removeWarshipWithLossSea();
        }

        // Everything changed above is gathered as update strings, including buildings, population
        // segments and fossil queue items, and written in one DatabaseHelper call.
        listUpdaters.add(country.getUpdateString());
        listUpdaters.add(playerCountry.getUpdateString());
        listUpdaters.add(playerCountry.getMainResources().getUpdateString());
        for (int i = playerCountry.getFossilBuildings().size() - 1; i >= 0; i--) {
            listUpdaters.add(playerCountry.getFossilBuildings().get(i).getUpdateString());
        }
        for (int i = playerCountry.getDomesticBuildings().size() - 1; i >= 0; i--) {
            listUpdaters.add(playerCountry.getDomesticBuildings().get(i).getUpdateString());
        }
        for (int i = playerCountry.getPopulationSegments().size() - 1; i >= 0; i--) {
            listUpdaters.add(playerCountry.getPopulationSegments().get(i).getUpdateString());
        }

        FossilBuildingController fossilBuildingController = GameEngineController.getInstance().getFossilBuildingController();
        for (int i = fossilBuildingController.getFossilBuildingQueueItems().size() - 1; i >=0; i--) {
            listUpdaters.add(fossilBuildingController.getFossilBuildingQueueItems().get(i).getUpdateString());
        }

        DatabaseHelper.update(listUpdaters);
        deleteMovementsToAnnexedCountry(id);
        UpdatesListener.update(CountryDeleted.class, id);
        UpdatesListener.update(MilitaryActionsUpdated.class);
        MapController.getInstance().update(id);
        // A release by choice grants the independence achievement once and counts toward the
        // FREE_COUNTRY mission.
        if (!isLiberation) {
            AchievementController achievementController = GameEngineController.getInstance().getAchievementController();
            if (achievementController.getLocalAchievements().getMilitaryIndependence() == 0) {
                achievementController.applyAchievement(AchievementType.MILITARY_INDEPENDENCE);
            }
            MissionsController.getInstance().checkMissionForCompletion(MissionType.FREE_COUNTRY, MissionType.FREE_COUNTRY.toString(), 2);
        }
        MissionsController.getInstance().updateAllMissionsAvailability(null);
        MissionsController.getController().checkTutorialChallengeAvailability(MissionType.TUTORIAL_ANNEXED_TERRITORIES);

        CountriesController countriesController = CountriesController.getInstance();
        if (!isLiberation) {
            // Compares resource access with and without this country; lost types are named in the
            // info message, otherwise a plain confirmation is shown.
            List<FossilBuildingType> list = countriesController.getLostFossilResources(
                    countriesController.getAvailableFossilResources(PlayerCountry.getInstance().getId(), false),
                    countriesController.getAvailableFossilResourcesWithoutCountry(PlayerCountry.getInstance().getId(), id, false));
            if (!list.isEmpty()) {
                StringBuilder builder = new StringBuilder();
                for (FossilBuildingType fossilType : list) {
                    builder.append(GameEngineController.getContext().getString(StringsFactory.getProduction(String.valueOf(fossilType))));
                    builder.append(", ");
                }
                // Cuts the trailing ', ', so 'Iron, Oil, ' becomes 'Iron, Oil'; the list is
                // non-empty here, so at least two characters exist.
                String result = builder.substring(0, builder.length() - 2);
                String infoMessage = GameEngineController.getString(R.string.diplomacy_right_decision) + "\n\n";
                infoMessage += GameEngineController.getString(R.string.resources_have_been_lost, result);
                GameEngineController.onEvent(EventType.BASE_INFO, new BundleUtil().res(R.drawable.bg_diplomat)
                        .mes(infoMessage).get());
            } else {
                GameEngineController.onEvent(EventType.BASE_INFO, new BundleUtil().res(R.drawable.bg_diplomat)
                        .mes(R.string.diplomacy_right_decision).get());
            }
        }
        // Flushes the updates queued by addUpdateToDB during this call.
        GameEngineController.executeUpdateToDB();
        // These Crashlytics custom keys record the player's province count, sea access,
        // population, available resources, area, votes and country count after the change.
        FirebaseCrashlytics.getInstance().setCustomKey("\u0417\u0430\u0445\u0432\u0430\u0447\u0435\u043d\u043e \u0438\u0433\u0440\u043e\u043a\u043e\u043c \u0441\u0442\u0440\u0430\u043d", getAnnexedByCountryId(playerCountry.getId()).size());
        FirebaseCrashlytics.getInstance().setCustomKey("\u0414\u043e\u0441\u0442\u0443\u043f \u043a \u043c\u043e\u0440\u044e", playerCountry.isSeaAccess());
        FirebaseCrashlytics.getInstance().setCustomKey("\u041d\u0430\u0441\u0435\u043b\u0435\u043d\u0438\u0435 \u0441\u0442\u0440\u0430\u043d\u044b", playerCountry.getMainResources().getPopulation().toString());
        FirebaseCrashlytics.getInstance().setCustomKey("\u0421\u043f\u0438\u0441\u043e\u043a \u0434\u043e\u0441\u0442\u0443\u043f\u043d\u044b\u0445 \u0440\u0435\u0441\u0443\u0440\u0441\u043e\u0432", countriesController.getAvailableFossilString(playerCountry.getId()));
        FirebaseCrashlytics.getInstance().setCustomKey("\u041f\u043b\u043e\u0449\u0430\u0434\u044c \u0441\u0442\u0440\u0430\u043d\u044b", playerCountry.getArea().toString());
        FirebaseCrashlytics.getInstance().setCustomKey("\u0413\u043e\u043b\u043e\u0441\u0430 \u043d\u0430 \u0441\u043e\u0431\u0440\u0430\u043d\u0438\u0438", playerCountry.getVotes());
        FirebaseCrashlytics.getInstance().setCustomKey("\u0427\u0438\u0441\u043b\u043e \u0441\u0442\u0440\u0430\u043d", CountriesController.getInstance().getCountryNonSort().size());
    }

    /**
     * Removes naval presence after sea access is lost. Warships in moving-out or returning
     * invasions are zeroed, and allied armies lose warships and siege weapons. The player's own
     * warships and siege weapons go, and queued units, shipyards and sea ports are refunded and
     * cleared.
     */
    public void removeWarshipWithLossSea(){
        InvasionController warshipInvasion = InvasionController.getInstance();
        List<Invasion> list = warshipInvasion.getInvasions();
        for (int i = list.size() - 1; i >= 0; i--) {
            Invasion invasion = list.get(i);
            // Only INVASION and RETURN actions lose their warships; other action types keep them.
            if (invasion.getMilitaryAction() == MilitaryActionType.RETURN
                    || invasion.getMilitaryAction() == MilitaryActionType.INVASION) {
                warshipInvasion.setZeroWarship(invasion);
            }
        }

        List<AlliedArmy> listAllies = AlliedArmyController.getInstance().getAlliedArmies();
        for (int i = listAllies.size() - 1; i >=0; i--) {
            AlliedArmy alliedArmy = listAllies.get(i);
            alliedArmy.setAmountByType(ArmyUnitType.WARSHIP, BigInteger.ZERO);
            alliedArmy.setAmountByType(ArmyUnitType.SIEGE_WEAPON, BigInteger.ZERO);
            // Sum of swordsmen, spearmen, archers and horsemen; zero or less means the army is
            // removed, otherwise it is queued for saving.
            if (alliedArmy.getSwordsmen().add(alliedArmy.getSpearmen()).add(alliedArmy.getArchers()).add(alliedArmy.getHorsemen()).compareTo(BigInteger.ZERO) <= 0) {
                AlliedArmyController.getInstance().removeDestroyedArmy(alliedArmy);
            } else {
                GameEngineController.addUpdateToDB(alliedArmy);
            }
        }
        PlayerCountry.getInstance().decArmyUnitByType(ArmyUnitType.WARSHIP, PlayerCountry.getInstance().getArmyByTypeWithoutInv(ArmyUnitType.WARSHIP));
        ResourceCostAdapter resourceCostAdapter = new ResourceCostAdapter(GameEngineController.getContext());
        // Queued units are refunded at build cost times the queued count. The count must be read
        // before removeFromQueue empties the queue.
        BigDecimal count = new BigDecimal(DraftController.getInstance().getArmyUnitsInQueue(ArmyUnitType.WARSHIP));
        if (count.compareTo(BigDecimal.ZERO) > 0) {
            resourceCostAdapter.addResourceCancel(ArmyUnitFactory.costBuild(ArmyUnitType.WARSHIP));
            resourceCostAdapter.setCount(count);
            resourceCostAdapter.addAllResource();
            DraftController.getInstance().removeFromQueue(ArmyUnitType.WARSHIP);
        }

        PlayerCountry.getInstance().decArmyUnitByType(ArmyUnitType.SIEGE_WEAPON, PlayerCountry.getInstance().getArmyByTypeWithoutInv(ArmyUnitType.SIEGE_WEAPON));
        resourceCostAdapter = new ResourceCostAdapter(GameEngineController.getContext());
        count = new BigDecimal(DraftController.getInstance().getArmyUnitsInQueue(ArmyUnitType.SIEGE_WEAPON));
        if (count.compareTo(BigDecimal.ZERO) > 0) {
            resourceCostAdapter.addResourceCancel(ArmyUnitFactory.costBuild(ArmyUnitType.SIEGE_WEAPON));
            resourceCostAdapter.setCount(count);
            resourceCostAdapter.addAllResource();
            DraftController.getInstance().removeFromQueue(ArmyUnitType.SIEGE_WEAPON);
        }
        UpdatesListener.update(ArmyUnitUpdated.class);

        // Shipyards are zeroed and saved at once through the repository, then queued shipyards are
        // refunded and removed.
        PlayerCountry.getInstance().getArmyBuildingByType(ArmyBuildType.SHIPYARD).setAmount(0);
        new ArmyBuildingRepository().update(PlayerCountry.getInstance().getArmyBuildingByType(ArmyBuildType.SHIPYARD));
        resourceCostAdapter = new ResourceCostAdapter(GameEngineController.getContext());
        count = new BigDecimal(ArmyBuildingController.getInstance().getArmyBuildingQueueItemsByType(ArmyBuildType.SHIPYARD));
        if (count.compareTo(BigDecimal.ZERO) > 0) {
            resourceCostAdapter.addResourceCancel(ArmyBuildFactory.costBuild(ArmyBuildType.SHIPYARD));
            resourceCostAdapter.setCount(count);
            resourceCostAdapter.addAllResource();
            ArmyBuildingController.getInstance().removeAllFromQueue(ArmyBuildType.SHIPYARD);
        }
        UpdatesListener.updateFrag(DraftBuildFragment.class);

        // Sea ports follow the same pattern, with the refund cost supplied by the building's own
        // addToAdapter.
        PlayerCountry.getInstance().getMinistryBuildingByType(MinistriesType.Infrastructure.Build.SEA_PORT).setAmount(0);
        new MinistryBuildingRepository().update(PlayerCountry.getInstance().getMinistryBuildingByType(MinistriesType.Infrastructure.Build.SEA_PORT));
        resourceCostAdapter = new ResourceCostAdapter(GameEngineController.getContext());
        count = new BigDecimal(MinistryProductionController.getInstance().getMinistryBuildingQueueSizeItemsByType(MinistriesType.Infrastructure.Build.SEA_PORT));
        if (count.compareTo(BigDecimal.ZERO) > 0) {
            PlayerCountry.getInstance().getMinistryBuildingByType(MinistriesType.Infrastructure.Build.SEA_PORT).addToAdapter(resourceCostAdapter);
            resourceCostAdapter.setCount(count);
            resourceCostAdapter.addAllResource();
            MinistryProductionController.getInstance().removeAllFromQueue(MinistriesType.Infrastructure.Build.SEA_PORT);
        }
        UpdatesListener.updateFrag(MinistryProductionFragment.class);
        // Recalculated last so the infrastructure coefficients see the zeroed sea ports.
        MinistryProductionController.getInstance().recalculateCoefs(MinistriesType.Ministries.INFRASTRUCTURE);
    }

    /**
     * True until the first getInstance(), and again after reset().
     */
    public static boolean isNotLoadedFirstGame() {
        return ourInstance == null;
    }

    /**
     * The player's artisans plus peasants, scaled to the country's area share, times 0.7 and
     * truncated to a whole number. When the country is no longer listed, its area is taken as
     * already inside the player's area; otherwise it is added. Example: 1,000,000 people, country
     * area 200 and player area 800 give 1,000,000 × 200 / 1000 = 200,000, times 0.7 = 140,000.
     */
    public BigDecimal getCountryPopulationById(int id) {
        CountriesController countriesController = CountriesController.getInstance();
        Country country = countriesController.getCountryById(id);
        PlayerCountry playerCountry = PlayerCountry.getInstance();
        BigDecimal population = playerCountry.getSegmentByType(PopulationSegmentType.ARTISANS).getCount().add(
                playerCountry.getSegmentByType(PopulationSegmentType.PEASANTS).getCount());
        BigInteger countryArea = BigInteger.valueOf(CountryConstants.areas[id]);
        BigInteger playerArea = PlayerCountry.getInstance().getArea();
        BigInteger area = country == null ? playerArea : playerArea.add(countryArea);
        // BigInteger division truncates before the 0.7 factor; new BigDecimal(0.7) rounded up to
        // one decimal is exactly 0.7.
        return new BigDecimal(population.toBigInteger().multiply(countryArea).divide(area)).multiply(
                new BigDecimal(0.7).setScale(1, BigDecimal.ROUND_UP)).setScale(0, BigDecimal.ROUND_DOWN);
    }

    /**
     * The player's provinces whose rounded tensity is 21 or more.
     */
    public List<AnnexedCountry> getTenseCountries() {
        List<AnnexedCountry> tenseCountries = new ArrayList<>();
        for (int i = 0; i < annexedCountries.size(); i++) {
            AnnexedCountry annexedCountry = annexedCountries.get(i);
            if (annexedCountry.getAnnexedById() == PlayerCountry.getInstance().getId()
                    && annexedCountry.getRoundedTensityLevel() >= 21) {
                tenseCountries.add(annexedCountry);
            }
        }
        return tenseCountries;
    }

    /**
     * Zeroes the yearly riot, promise, robbery and intimidation counters of every province and
     * queues each for the batched database write.
     */
    public void resetDataForYear() {
        for (int i = 0; i < annexedCountries.size(); i++) {
            AnnexedCountry annexedCountry = annexedCountries.get(i);
            annexedCountry.setRiotsPerYear(0);
            annexedCountry.setPromisesPerYear(0);
            annexedCountry.setRobberiesPerYear(0);
            annexedCountry.setIntimidatePerYear(0);
            GameEngineController.addUpdateToDB(annexedCountry);
        }
        UpdatesListener.update(AnnexedCountryUpdated.class);
    }

    /**
     * Lowers tensity by value, saves the province at once and notifies listeners with its id; the
     * province must exist. tensityChangeGlobal gets the smaller of value and the old rounded
     * level. For example, old level 7 and value 10 give 7, while old 30 and value 10 give 10.
     */
    public void decreaseTensity(int countryId, int value) {
        AnnexedCountry annexedCountry = getAnnexedCountryById(countryId);

        int oldValue = annexedCountry.getRoundedTensityLevel();

        annexedCountry.setTensityLevel(annexedCountry.getTensityLevel() - value);
        MissionsController.getController().checkTutorialChallengeAvailability(MissionType.TUTORIAL_ANNEXED_TERRITORIES);
        tensityChangeGlobal = Math.min(value, oldValue);
        new AnnexationRepository().update(annexedCountry);
        UpdatesListener.update(AnnexedCountryUpdated.class, countryId);
    }

    /**
     * Mirrors decreaseTensity but skips the tutorial check and the tensityChangeGlobal update.
     */
    public void increaseTensity(int countryId, int value) {
        AnnexedCountry annexedCountry = getAnnexedCountryById(countryId);
        annexedCountry.setTensityLevel(annexedCountry.getTensityLevel() + value);
        new AnnexationRepository().update(annexedCountry);
        UpdatesListener.update(AnnexedCountryUpdated.class, countryId);
    }

    /**
     * Counts one promise this year and lowers tensity by a draw from 1 to 3 plus 1, returning that
     * amount.
     */
    public int giveHope(int countryId) {
        AnnexedCountry annexedCountry = getAnnexedCountryById(countryId);
        annexedCountry.setPromisesPerYear(annexedCountry.getPromisesPerYear() + 1);
        int hope = RandomHelper.randomBetween(1, 3) + 1;
        decreaseTensity(countryId, hope);
        return hope;
    }

    /**
     * The tensity drop is the market buy value of the help in thousands, truncated and at least 1.
     * Example: price 2.5 for 1,000 units is 2,500 and gives 2, while a value of 300 gives 0,
     * raised to 1.
     */
    public void applySendHelpEffect(int countryId, String keyName, BigDecimal amount) {
        BigDecimal amountValue1 = new TradeRatesFactory().getBuyPriceForType(keyName).multiply(amount);
        BigDecimal minValue = new BigDecimal(1000);
        BigDecimal validValue = amountValue1.divide(minValue, BigDecimal.ZERO.intValue(), BigDecimal.ROUND_DOWN);
        if (validValue.compareTo(BigDecimal.ONE) < 0) {
            validValue = BigDecimal.ONE;
        }

        decreaseTensity(countryId, validValue.intValue());
        MissionsController.getInstance().checkMissionForCompletion(MissionType.HELP_PROVINCE, MissionType.HELP_PROVINCE.toString(), 1);
    }

    /**
     * Stores whether the province pays tribute, has TributeController recompute budget growth and
     * refreshes the budget display. The flag also decides whether dayChangedEvent cools or heats
     * this province.
     */
    public void updateTributeObligation(int countryId, boolean isPayingHardTax) {
        AnnexedCountry annexedCountry = getAnnexedCountryById(countryId);
        annexedCountry.setPayingTribute(isPayingHardTax);
        new AnnexationRepository().update(annexedCountry);
        TributeController.getInstance().updateBudgetGrowth();
        UpdatesListener.baseBudgetUpdated();
    }

    /**
     * Saves the province at once and notifies listeners without a country id, unlike the tensity
     * methods.
     */
    public void updateReligion(ReligionType religionType, int countryId) {
        AnnexedCountry annexedCountry = getAnnexedCountryById(countryId);
        annexedCountry.setReligionType(religionType);
        new AnnexationRepository().update(annexedCountry);
        UpdatesListener.update(AnnexedCountryUpdated.class);
    }

    public void updateIdeology(IdeologyType ideologyType, int countryId) {
        AnnexedCountry annexedCountry = getAnnexedCountryById(countryId);
        annexedCountry.setIdeologyType(ideologyType);
        new AnnexationRepository().update(annexedCountry);
        UpdatesListener.update(AnnexedCountryUpdated.class);
    }

    /**
     * Robs one province. The country's military resources are emptied and its domestic and fossil
     * resources refilled with loot from createRobbedResources. Those same objects ship home in a
     * message-bound caravan that endZeroDay processes at once. Returns the caravan id and leaves
     * the yearly robbery counter and tensity as they are.
     */
    public int robAnnexedCountryResources(int countryId) {
        Country country = CountriesController.getInstance().loadCountry(countryId);
        // The province record must exist, as createRobbedResources and the message read it.
        AnnexedCountry annexedCountry = getAnnexedCountryById(country.getId());
        DomesticResources domesticResources = country.getDomesticResources();
        FossilResources fossilResources = country.getFossilResources();
        MilitaryResources militaryResources = country.getMilitaryResources();
        militaryResources.dropResources();
        createRobbedResources(country, domesticResources, fossilResources);
        Caravan caravan = new Caravan();
        caravan.setIsTrade(0);
        caravan.setCountryId(PlayerCountry.getInstance().getId());
        caravan.setDomesticResources(domesticResources);
        caravan.setFossilResources(fossilResources);
        caravan.setMilitaryResources(militaryResources);
        caravan.setBindToMessage(true);
        caravan.setAttackType(-1);
        CaravanController.getInstance().sendCaravan(caravan);
        CaravanController.getInstance().endZeroDay(caravan);
        WarWinMessage warWinMessage = new WarWinMessage();
        warWinMessage.category = MessageCategory.MILITARY;
        warWinMessage.type = MessageType.ROB_RESOURCES;
        warWinMessage.date = CalendarController.getInstance().getCurrentDate().getTime();
        warWinMessage.countryId = country.getId();
        warWinMessage.countryName = annexedCountry.getNonLocaleName();
        warWinMessage.caravanId = caravan.getCaravanId();
        warWinMessage.playerCasualties = new HashMap<>();
        warWinMessage.countryCasualties = new HashMap<>();
        warWinMessage.alliedArmyCasualties = new HashMap<>();
        // Posts through addRobResourcesMessage with the caravan; the bulk robbery below uses
        // addMessage instead.
        GameEngineController.getInstance().getMessagesController().addRobResourcesMessage(warWinMessage, caravan);
        MissionsController.getInstance().checkMissionForCompletion(MissionType.ROB_PROVINCE, MissionType.ROB_PROVINCE.toString(), 1);
        return caravan.getCaravanId();
    }

    /**
     * Robs every player province not yet robbed this year. Each gets its own caravan, home at once,
     * and message, and tensity rises by 25 plus a draw between 0 and 20. The summed loot goes into a caravan
     * not bound to a message. The mission check and summary caravan still run when every province
     * is skipped.
     */
    public int robAnnexedCountriesResources() {
        // The summary caravan gathers all the loot; it is not bound to a message, and daysLeft is
        // -1 as in annexCountry's trophy caravan.
        Caravan caravan = new Caravan();
        caravan.setIsTrade(0);
        caravan.setCountryId(PlayerCountry.getInstance().getId());
        caravan.setBindToMessage(false);
        caravan.setDaysLeft(-1);
        MilitaryResources militaryResources = new MilitaryResources();
        // One emptied military set is shared by the summary caravan and every sub-caravan.
        militaryResources.dropResources();

        caravan.setMilitaryResources(militaryResources);
        List<String> listGSUpdaters = new ArrayList<>();
        List<AnnexedCountry> annexedCountries = getAnnexedByCountryId(PlayerCountry.getInstance().getId());
        for (AnnexedCountry annexedCountry : annexedCountries) {
            if (annexedCountry.getRobberiesPerYear() > 0) {
                continue;
            }
            Country country = CountriesController.getInstance().loadCountry(annexedCountry.getCountryId());
            DomesticResources domesticResources = country.getDomesticResources();
            FossilResources fossilResources = country.getFossilResources();
            createRobbedResources(country, domesticResources, fossilResources);
            Caravan subCaravan = new Caravan();
            subCaravan.setIsTrade(0);
            subCaravan.setCountryId(PlayerCountry.getInstance().getId());
            subCaravan.setBindToMessage(true);
            subCaravan.setMilitaryResources(militaryResources);
            subCaravan.setDomesticResources(domesticResources);
            subCaravan.setFossilResources(fossilResources);
            caravan.addDomesticResources(new DomesticResources(domesticResources));
            caravan.addFossilResources(new FossilResources(fossilResources));
            CaravanController.getInstance().sendCaravan(subCaravan);
            CaravanController.getInstance().endZeroDay(subCaravan);

            int tensityAmount = RandomHelper.randomBetween(0, 20) + 25;
            increaseTensity(annexedCountry.getCountryId(), tensityAmount);

            annexedCountry.setRobberiesPerYear(annexedCountry.getRobberiesPerYear() + 1);
            // The province is saved twice: increaseTensity writes it at once, and this update
            // string, with the raised robbery counter, is written in the batch at the end.
            listGSUpdaters.add(annexedCountry.getUpdateString());
            WarWinMessage warWinMessage = new WarWinMessage();
            warWinMessage.category = MessageCategory.MILITARY;
            warWinMessage.type = MessageType.ROB_RESOURCES;
            warWinMessage.date = CalendarController.getInstance().getCurrentDate().getTime();
            warWinMessage.countryId = country.getId();
            warWinMessage.countryName = annexedCountry.getNonLocaleName();
            warWinMessage.caravanId = subCaravan.getCaravanId();
            warWinMessage.playerCasualties = new HashMap<>();
            warWinMessage.countryCasualties = new HashMap<>();
            warWinMessage.alliedArmyCasualties = new HashMap<>();

            GameEngineController.getInstance().getMessagesController().addMessage(warWinMessage);
        }
        // Runs once per call, even when every province was skipped.
        MissionsController.getInstance().checkMissionForCompletion(MissionType.ROB_PROVINCE, MissionType.ROB_PROVINCE.toString(), 1);
        CaravanController.getInstance().sendCaravan(caravan);
        DatabaseHelper.update(listGSUpdaters);
        return caravan.getCaravanId();
    }

    /**
     * True if any of the player's provinces has not been robbed this year; false when the player
     * holds none.
     */
    public boolean isCountriesForRobberyAvailable() {
        List<AnnexedCountry> annexedCountries = getAnnexedByCountryId(PlayerCountry.getInstance().getId());
        for (AnnexedCountry annexedCountry : annexedCountries) {
            if (annexedCountry.getRobberiesPerYear() > 0) {
                continue;
            }
            return true;
        }
        return false;
    }

    /**
     * True if any of the player's provinces has had no promise this year; false when the player
     * holds none.
     */
    public boolean isCountriesForHopeAvailable() {
        List<AnnexedCountry> annexedCountries = getAnnexedByCountryId(PlayerCountry.getInstance().getId());
        for (AnnexedCountry annexedCountry : annexedCountries) {
            if (annexedCountry.getPromisesPerYear() > 0) {
                continue;
            }
            return true;
        }
        return false;
    }

    /**
     * Fills the given resource objects with random loot for one province. A type yields loot when
     * the province recorded captured buildings of it. A fossil resource the country can reach
     * under its constants also yields a smaller draw without them. Amount = building factor ×
     * daily output per building × bonus, where bonus is 20 plus a draw from 0 to 30, rounded
     * half-up.
     */
    private void createRobbedResources(Country country, DomesticResources domesticResources, FossilResources fossilResources) {
        AnnexedCountry annexedCountry = getAnnexedCountryById(country.getId());
        for (DomesticBuildingType domesticBuildingType : DomesticBuildingType.values()) {
            BigDecimal production = BigDecimal.ZERO;
            if (annexedCountry.getDomesticBuildings().containsKey(domesticBuildingType) && annexedCountry.getDomesticBuildings().get(domesticBuildingType) > 0) {
                int buildingsCount = CountryConstants.domesticBuildings[country.getId()][domesticBuildingType.ordinal()];
                // The factor is drawn between max(count/2, 5) and max(count×3, 30), where count is
                // the country's listed building total. With integer halving, count 7 gives bounds
                // 5 and 30, and count 20 gives 10 and 60. Example: factor 10, output 2 a day and
                // bonus 35 give 700.
                BigDecimal buildingsFactor = RandomHelper.randomBetween(new BigDecimal(Math.max(buildingsCount / 2, 5)), new BigDecimal(Math.max(buildingsCount * 3, 30)));
                BigDecimal producePerBuilding = new BigDecimal(DomesticBuildFactory.costBuild(domesticBuildingType).getPerDay());
                BigDecimal productionBonus = new BigDecimal(20).add(RandomHelper.randomBetween(BigDecimal.ZERO, new BigDecimal(30)));
                production = buildingsFactor.multiply(producePerBuilding).multiply(productionBonus);
            }
            domesticResources.setAmountByType(domesticBuildingType, production.setScale(0, BigDecimal.ROUND_HALF_UP));
        }

        for (FossilBuildingType fossilBuildingType : FossilBuildingType.getResButGold()) {
            // POWER_PLANT is skipped here, so no amount is set for it.
            if (!fossilBuildingType.equals(FossilBuildingType.POWER_PLANT)) {
                BigDecimal production = BigDecimal.ZERO;
                if (annexedCountry.getFossilBuildings().containsKey(fossilBuildingType) && annexedCountry.getFossilBuildings().get(fossilBuildingType) > 0) {
                    short buildingsCount = CountryConstants.fossilBuildings[country.getId()][fossilBuildingType.ordinal()];
                    BigDecimal buildingsFactor = RandomHelper.randomBetween(new BigDecimal(Math.max(buildingsCount / 2, 5)), new BigDecimal(Math.max(buildingsCount * 3, 30)));
                    BigDecimal producePerBuilding = new BigDecimal(FossilBuildFactory.costBuild(fossilBuildingType).getPerDay());
                    BigDecimal productionBonus = new BigDecimal(20).add(RandomHelper.randomBetween(BigDecimal.ZERO, new BigDecimal(30)));
                    production = buildingsFactor.multiply(producePerBuilding).multiply(productionBonus);
                } else if (CountryConstants.getAvailableById(fossilBuildingType, country.getId())) {
                    BigDecimal buildingsFactor = new BigDecimal(RandomHelper.randomBetween(3, 20));
                    BigDecimal producePerBuilding = new BigDecimal(FossilBuildFactory.costBuild(fossilBuildingType).getPerDay());
                    BigDecimal productionBonus = new BigDecimal(20).add(RandomHelper.randomBetween(BigDecimal.ZERO, new BigDecimal(30)));
                    production = buildingsFactor.multiply(producePerBuilding).multiply(productionBonus);
                }
                fossilResources.setAmountByType(fossilBuildingType, production.setScale(0, BigDecimal.ROUND_HALF_UP));
            }
        }
    }

    /**
     * Cancels missionary, ideology and mercenary campaigns aimed at the country; a missing
     * religion or ideology campaign is skipped.
     */
    public void deleteMovementsToAnnexedCountry(int countryId) {
        Religion missionary = ReligionController.getInstance().getReligionByCountryId(countryId);
        if (missionary != null) {
            ReligionController.getInstance().deleteMissionaryCampaign(missionary);
        }

        Ideology ideologist = IdeologyController.getInstance().getIdeologyByCountryId(countryId);
        if (ideologist != null) {
            IdeologyController.getInstance().deleteIdeologyCampaign(ideologist);
        }

        MercenariesController.getInstance().deleteAllMercenariesCampaign(countryId);
    }

    /**
     * Entry point for a player conquest. It closes war-end dialogs, deletes the country's
     * invasions, lowers rating and relations, captures population and runs annex(). It then merges
     * buildings, votes, area, sea access and gold into the player. When messageId is not -1 it
     * ships the trophies in a caravan tied to that message, and it always raises the trophy event.
     */
    public void annexCountry(Country country, int indexId, int messageId) {
        // Starts at -1, so with N matching dialogs resumeGame runs N-1 times: 3 dialogs give 2
        // resumes, and a single dialog gives none.
        int dialogsWithId = -1;
        FragmentManager fragmentManager = ((BaseActivity)GameEngineController.getContext()).getSupportFragmentManager();
        for (Fragment fragment : fragmentManager.getFragments()) {
            if (fragment instanceof WarEndDialog) {
                WarEndDialog warEndDialog = ((WarEndDialog)fragment);
                if (warEndDialog.getCountryId() == country.getId()) {
                    KievanLog.main("AnnexationController -> annexCountry() - close WarEndDialog dialog");
                    dialogsWithId++;
                    warEndDialog.removeInvasionAnnex();
                }
            }
        }
        // Resuming is skipped when isGL30 is set.
        if (!GameEngineController.isGL30) {
            for (int i = 0; i < dialogsWithId; i++) {
                CalendarController.getInstance().resumeGame();
            }
        }

        // indexId stays in the invasion count set while this country's invasions are deleted, and
        // is removed again after the loop.
        InvasionController.getInstance().getInvasionCount().add(String.valueOf(indexId));
        ArrayList<String> keyList = new ArrayList<>();
        // Backwards loop because matching invasions are removed from the live list; each is
        // deleted from storage, unlisted and has its map movement erased.
        for (int i = InvasionController.getInstance().getInvasions().size() - 1; i >= 0; i--) {
            Invasion invasion = InvasionController.getInstance().getInvasions().get(i);
            if (invasion.getInvaderCountryId() == country.getId()
                    || invasion.getTargetCountryId() == country.getId()) {
                new InvasionRepository().deleteInTransaction(invasion);
                InvasionController.getInstance().getInvasions().remove(invasion);
                GameEngineController.getInstance().getMapController().deleteMovement(invasion.getInvasionId(), invasion.getMilitaryAction());
                keyList.add(String.valueOf(invasion.getInvasionId()));
            }
        }
        InvasionController.getInstance().getInvasionCount().remove(String.valueOf(indexId));
        // The removed invasion ids also leave the count set, which is then re-synced.
        if (keyList.size() > 0) {
            InvasionController.getInstance().getInvasionCount().removeAll(keyList);
            InvasionController.getInstance().updateHashSet();
        }

        UpdatesListener.update(MilitaryActionsUpdated.class);

        PlayerCountry playerCountry = PlayerCountry.getInstance();
        MainResources mainResources = playerCountry.getMainResources();
        // Rating drops by 2 to 6. Relations with all countries drop by 1.0, or by 0.5 once
        // DIPLOMACY_THREE_VICTORS_JUDGED research is done.
        double countryRating = mainResources.getRating() - RandomHelper.randomBetween(2, 6);
        mainResources.setRating(countryRating);
        if (BigResearchController.getInstance().isFinish(BigResearchType.DIPLOMACY_THREE_VICTORS_JUDGED)) {
            CountriesController.getInstance().decRelationAllCountries(0.5);
        } else {
            CountriesController.getInstance().decRelationAllCountries(1.0);
        }

        // The returned count goes into the war-win message and the trophy event below.
        long capturedPopulation = capturePopulation(country.getId());

        List<HashMap> listAnnexedFactories = annex(country.getId(), PlayerCountry.getInstance().getId(), GameEngineController.getInstance().getCountriesController().getCountryById(country.getId()).getName());

        // Full fossil and domestic maps, holding the captured counts plus those of provinces still
        // held by this country id; they are added to the player's buildings.
        List<HashMap> annexedBuildings = addFactories(country.getId(), listAnnexedFactories);

        GameEngineController.getInstance().getFossilBuildingController().addFossilBuildings(annexedBuildings.get(0));
        GameEngineController.getInstance().getDomesticBuildingController().addDomesticBuildings(annexedBuildings.get(1));

        Country annexedCountry = GameEngineController.getInstance().getCountriesController().getCountryById(country.getId());
        // Votes, area and sea access are merged from the country object; sea access stays if
        // either side has it.
        playerCountry.setVotes(annexedCountry.getVotes() + playerCountry.getVotes());

        playerCountry.setArea(playerCountry.getArea().add(annexedCountry.getArea()));
        playerCountry.setSeaAccess(playerCountry.isSeaAccess() || annexedCountry.isSeaAccess());

        // All of the country's gold moves to the player, and the country's own stock is set to
        // zero.
        BigDecimal gold = annexedCountry.getResourcesByType(OtherResourceType.GOLD);
        playerCountry.addResourcesByType(OtherResourceType.GOLD, gold);
        annexedCountry.setResourcesByType(OtherResourceType.GOLD, BigDecimal.ZERO);

        // Provinces still marked as held by the annexed country are reassigned to the player in
        // memory.
        for (int i = annexedCountries.size() - 1; i >= 0; i--) {
            if (annexedCountries.get(i).getAnnexedById() == annexedCountry.getId()) {
                annexedCountries.get(i).setAnnexedById(PlayerCountry.getInstance().getId());
            }
        }

        // The low-relations warning is deleted only when no other country's relationship is below
        // 10; the annexed country is excluded by reference.
        boolean deleteMessage = true;
        for (Country c : CountriesController.getInstance().getCountries()) {
            if (annexedCountry != c && c.getRelationship() < 10.0) {
                deleteMessage = false;
                break;
            }
        }
        if (deleteMessage) {
            MessagesController.getInstance().deleteLowRelationsMessage();
        }

        // Player and main resources are saved directly here rather than queued.
        new PlayerCountryRepository().update(playerCountry);
        new MainResourcesRepository().update(playerCountry.getMainResources());

        // With a message id, the trophies go into a caravan bound to that message. Building counts
        // become resource amounts of the same types and gold is passed as a string. A war-win
        // message is then marked as an annexation with the captured population and caravan id.
        if (messageId != -1) {
            FossilResources fossilResources = new FossilResources();
            for (HashMap.Entry<FossilBuildingType, Integer> entry : ((HashMap<FossilBuildingType, Integer>) annexedBuildings.get(0)).entrySet()) {
                fossilResources.setAmountByType(entry.getKey(), new BigDecimal(entry.getValue()));
            }
            DomesticResources domesticResources = new DomesticResources();
            for (HashMap.Entry<DomesticBuildingType, Integer> entry : ((HashMap<DomesticBuildingType, Integer>) annexedBuildings.get(1)).entrySet()) {
                domesticResources.setAmountByType(entry.getKey(), new BigDecimal(entry.getValue()));
            }
            MilitaryResources militaryResources = new MilitaryResources();

            Caravan caravan = new Caravan();
            caravan.setDaysLeft(-1);
            caravan.setIsTrade(0);
            caravan.setGoldResources(gold.toString());
            caravan.setFossilResources(fossilResources);
            caravan.setDomesticResources(domesticResources);
            caravan.setMilitaryResources(militaryResources);
            caravan.setBindToMessage(true);
            caravan.setAttackType(-1);
            GameEngineController.getInstance().getCaravanController().sendCaravan(caravan);

            Message message = MessagesController.getInstance().getMessageById(messageId);
            if (message instanceof WarWinMessage) {
                WarWinMessage warWinMessage = (WarWinMessage) message;
                warWinMessage.caravanId = caravan.getCaravanId();
                warWinMessage.isAnnexation = true;
                warWinMessage.populationAmountString = NumberHelp.get(capturedPopulation);
                DatabaseHelper.update(warWinMessage.getUpdateWarWin());
                new MessagesRepository().update(warWinMessage);
            }
        }
        // Trophy event bundle: country id, annexation flag, gold, captured population and the two
        // building maps.
        Bundle bundle = new BundleUtil().id(annexedCountry.getId()).get();
        bundle.putBoolean("annexation", true);
        bundle.putDouble("gold", gold.doubleValue());
        bundle.putLong("capturedPopulation", capturedPopulation);
        bundle.putSerializable("fossil", annexedBuildings.get(0));
        bundle.putSerializable("domestic", annexedBuildings.get(1));
        GameEngineController.onEvent(EventType.TROPHY, bundle);
        // Checks the PRODUCE mission for power plants, and completes the electricity tutorial if
        // supply now suffices.
        MissionsController.getInstance().checkMissionForCompletion(MissionType.PRODUCE, FossilBuildingType.POWER_PLANT.toString(), 1);
        if (FossilResourcesController.getInstance().isElectricityEnough()) {
            MissionsController.getController().completionMissionTutorial(MissionType.TUTORIAL_ELECTRICITY_DEFICIT);
        }
        AlliedArmyController.getInstance().checkInvasionsAndReturnAllies();
        // If the annexed country is the only one left in the unsorted list, every low-relations
        // warning message is marked obsolete and saved.
        if (CountriesController.getInstance().getCountryNonSort().size() == 1 && CountriesController.getInstance().getCountryNonSort().get(0).getId() == annexedCountry.getId()) {
            for (Message msg : MessagesController.getInstance().getAllMessages()) {
                if (msg.getType() == MessageType.WARNING_LOW_RELATIONS) {
                    msg.obsolete = true;
                    DatabaseHelper.update(msg.getUpdateString());
                }
            }
        }
        MissionsController.getInstance().checkMissionForCompletion(MissionType.ANNEX_COUNTRY, MissionType.ANNEX_COUNTRY.toString(), 2);
        FirebaseCrashlytics.getInstance().setCustomKey("\u0417\u0430\u0445\u0432\u0430\u0447\u0435\u043d\u043e \u0438\u0433\u0440\u043e\u043a\u043e\u043c \u0441\u0442\u0440\u0430\u043d", getAnnexedByCountryId(playerCountry.getId()).size());
        FirebaseCrashlytics.getInstance().setCustomKey("\u0414\u043e\u0441\u0442\u0443\u043f \u043a \u043c\u043e\u0440\u044e", playerCountry.isSeaAccess());
        FirebaseCrashlytics.getInstance().setCustomKey("\u041d\u0430\u0441\u0435\u043b\u0435\u043d\u0438\u0435 \u0441\u0442\u0440\u0430\u043d\u044b", PlayerCountry.getInstance().getMainResources().getPopulation().toString());
        FirebaseCrashlytics.getInstance().setCustomKey("\u0421\u043f\u0438\u0441\u043e\u043a \u0434\u043e\u0441\u0442\u0443\u043f\u043d\u044b\u0445 \u0440\u0435\u0441\u0443\u0440\u0441\u043e\u0432", CountriesController.getInstance().getAvailableFossilString(playerCountry.getId()));
        FirebaseCrashlytics.getInstance().setCustomKey("\u041f\u043b\u043e\u0449\u0430\u0434\u044c \u0441\u0442\u0440\u0430\u043d\u044b", playerCountry.getArea().toString());
        FirebaseCrashlytics.getInstance().setCustomKey("\u0413\u043e\u043b\u043e\u0441\u0430 \u043d\u0430 \u0441\u043e\u0431\u0440\u0430\u043d\u0438\u0438", playerCountry.getVotes());
        FirebaseCrashlytics.getInstance().setCustomKey("\u0427\u0438\u0441\u043b\u043e \u0441\u0442\u0440\u0430\u043d", CountriesController.getInstance().getCountryNonSort().size());
    }

    /**
     * On a draw below 25 from 0 to 100, the player gets the intimidation choice dialog and the
     * mission counter advances. Otherwise tensity rises by 1 to 3 and rebels kill some of the
     * player's land units, shown in a casualties dialog.
     */
    public void intimidateCountry(AnnexedCountry annexedCountry) {
        int chance = RandomHelper.randomBetween(0, 100);
        if (chance < 25) {
            chooseIntimidationMethod(annexedCountry);
            MissionsController.getInstance().checkMissionForCompletion(MissionType.INTIMIDATE_PROVINCE,
                    MissionType.INTIMIDATE_PROVINCE.toString(), 1);
            return;
        }

        PlayerCountry playerCountry = PlayerCountry.getInstance();

        int increaseTensityAmount = RandomHelper.randomBetween(1, 3);
        AnnexationController.getInstance().increaseTensity(annexedCountry.getCountryId(), increaseTensityAmount);

        List<ArmyUnitType> armyUnitTypeList = new ArrayList<>();
        // Candidates are land unit types other than HORSEMAN that have units outside invasions;
        // one is picked at random, so at least one must exist.
        for (ArmyUnitType armyUnitType : ArmyUnitType.land()) {
            if (armyUnitType != ArmyUnitType.HORSEMAN) {
                if (playerCountry.getArmyByTypeWithoutInv(armyUnitType).compareTo(BigDecimal.ZERO)
                        > 0) {
                    armyUnitTypeList.add(armyUnitType);
                }
            }
        }
        ArmyUnitType armyUnitType = armyUnitTypeList
                .get(RandomHelper.randomBetween(0, armyUnitTypeList.size() - 1));

        BigDecimal armyUnitsCount = playerCountry.getArmyByTypeWithoutInv(armyUnitType);
        // armyUnitsHalf holds a tenth of the count, rounded with mode 0 (ROUND_UP). Example: 25
        // units give 3, so between 1 and 3 units die.
        BigDecimal armyUnitsHalf = armyUnitsCount.divide(BigDecimal.TEN, 0, 0);
        BigDecimal unitsToDelete = RandomHelper.randomBetween(BigDecimal.ONE, armyUnitsHalf)
                .setScale(0, RoundingMode.HALF_EVEN);
        playerCountry.decArmyUnitByType(armyUnitType, unitsToDelete);

        Bundle bundle = new BundleUtil()
                .mes(R.string.description_rebels_killed_our_military)
                .get();
        bundle.putString("unitType", armyUnitType.toString());
        bundle.putLong("amount", unitsToDelete.longValue());
        MilitaryInfoDialogWithCasualties dialog = new MilitaryInfoDialogWithCasualties();
        dialog.setArguments(bundle);
        dialog.show(((BaseActivity)GameEngineController.getContext()).getSupportFragmentManager(),
                "dialog-military-info");
    }

    /**
     * Raises a non-cancelable confirm dialog: yes lowers tensity by 10 to 30 and no by 5 to 15.
     * Either button then passes tensityChangeGlobal from decreaseTensity to the province dialog
     * and resets it to -1. The yearly intimidation counter rises when the dialog is raised,
     * whatever is chosen, and is not saved here.
     */
    private void chooseIntimidationMethod(AnnexedCountry annexedCountry) {
        GameEngineController.onEvent(EventType.BASE_CONFIRM_MILITARY, new BundleUtil()
                .mes(R.string.description_intimidation_result)
                .no(R.string.war_end_dialog_btn_title_liberate)
                .yes(R.string.title_commit_to_prison)
                .isCancelable(false)
                .confirm(StorageListener.put(() -> {
                    int amountProvince = RandomHelper.randomBetween(10, 30);
                    decreaseTensity(annexedCountry.getCountryId(), amountProvince);
                    UpdatesListener.updateFrag(
                            AnnexedCountryDialog.class,
                            getInstance().tensityChangeGlobal
                    );
                    getInstance().tensityChangeGlobal = -1;
                }))
                .negate(StorageListener.put(() -> {
                    // freeGold is used only as the size of the tensity drop.
                    int freeGold = RandomHelper.randomBetween(5, 15);
                    decreaseTensity(annexedCountry.getCountryId(), freeGold);
                    UpdatesListener.updateFrag(
                            AnnexedCountryDialog.class,
                            getInstance().tensityChangeGlobal
                    );
                    getInstance().tensityChangeGlobal = -1;
                }))
                .get()
        );
        annexedCountry.setIntimidatePerYear(annexedCountry.getIntimidatePerYear() + 1);
    }

    /**
     * Pairs a list index with a province name so getAnnexedByCountryId can sort by name and then
     * fetch the entries by index.
     */
    private class CountryWithName{
        int index;
        String name;

        private CountryWithName(int index, String name) {
            this.index = index;
            this.name = name;
        }
    }
}
