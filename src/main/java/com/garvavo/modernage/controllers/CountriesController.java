/*
 * Keeps the in-memory list of non-player countries for a game session and is where their stored
 * state is loaded, advanced in time, sorted for display and changed by diplomacy. The single
 * instance, built by getInstance, reads every country with its resource, nuclear, army and
 * trade-rate rows and joins them by country id. If too few country rows are stored and the
 * annexation load returns null, it instead builds the whole set from the CountryConstants tables
 * and saves it. Time-based methods compare the game calendar with dates stored on each country,
 * apply whole days of production, army growth and nuclear growth, then hand the country to
 * GameEngineController.addUpdateToDB. Sorting methods pair each item's position with a name or a
 * numeric weight, sort the pairs, optionally splice in names starting with special letters, then
 * map the positions back to items.
 */
package com.garvavo.modernage.controllers;

import android.content.Context;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.garvavo.modernage.CountryAttitudes;
import com.garvavo.modernage.CountryConstants;
import com.garvavo.modernage.CountryDistances;
import com.garvavo.modernage.R;
import com.garvavo.modernage.activities.BaseActivity;
import com.garvavo.modernage.dialogs.CountryInfoAllDialog;
import com.garvavo.modernage.enums.ArmyUnitType;
import com.garvavo.modernage.enums.DomesticBuildingType;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.enums.FossilBuildingType;
import com.garvavo.modernage.enums.IdeologyType;
import com.garvavo.modernage.enums.MilitaryBuildingType;
import com.garvavo.modernage.enums.MissionType;
import com.garvavo.modernage.enums.OtherResourceType;
import com.garvavo.modernage.enums.ReligionType;
import com.garvavo.modernage.enums.SortCountyType;
import com.garvavo.modernage.factories.ArmyUnitFactory;
import com.garvavo.modernage.factories.DomesticBuildFactory;
import com.garvavo.modernage.factories.FossilBuildFactory;
import com.garvavo.modernage.factories.MilitaryBuildFactory;
import com.garvavo.modernage.factories.TradeRatesFactory;
import com.garvavo.modernage.libgdx.model.CountryOnMap;
import com.garvavo.modernage.messages.NonaggressionCancelRelationMessage;
import com.garvavo.modernage.models.AnnexedCountry;
import com.garvavo.modernage.models.ArmyUnit;
import com.garvavo.modernage.models.Country;
import com.garvavo.modernage.models.CountryDecoder;
import com.garvavo.modernage.models.DiplomacyAssets;
import com.garvavo.modernage.models.DomesticResources;
import com.garvavo.modernage.models.FossilResources;
import com.garvavo.modernage.models.Invasion;
import com.garvavo.modernage.models.MainResources;
import com.garvavo.modernage.models.MilitaryResources;
import com.garvavo.modernage.models.NuclearProgram;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.models.TradeRates;
import com.garvavo.modernage.repository.AnnexationRepository;
import com.garvavo.modernage.repository.ArmyUnitRepository;
import com.garvavo.modernage.repository.CountryRepository;
import com.garvavo.modernage.repository.DatabaseHelper;
import com.garvavo.modernage.repository.DatabaseRepositoryImpl;
import com.garvavo.modernage.repository.DomesticBuildingRepository;
import com.garvavo.modernage.repository.DomesticResourcesRepository;
import com.garvavo.modernage.repository.FossilBuildingRepository;
import com.garvavo.modernage.repository.FossilResourcesRepository;
import com.garvavo.modernage.repository.MainResourcesRepository;
import com.garvavo.modernage.repository.MilitaryResourcesRepository;
import com.garvavo.modernage.repository.NuclearProgramRepository;
import com.garvavo.modernage.repository.TradeRatesRepository;
import com.garvavo.modernage.updated.CountryDeleted;
import com.garvavo.modernage.updated.CountryMapUpdate;
import com.garvavo.modernage.updated.RelationsUpdated;
import com.garvavo.modernage.updated.TradeDealsUpdated;
import com.garvavo.modernage.utils.BundleUtil;
import com.garvavo.modernage.utils.CountryPotentialCalculator;
import com.garvavo.modernage.utils.DateFormatHelper;
import com.garvavo.modernage.utils.KievanLog;
import com.garvavo.modernage.utils.RandomHelper;
import com.garvavo.modernage.utils.ResByName;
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
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Every public method works on the one countries list. getCountryNonSort hands out that list
 * itself, so removals in deleteCountry and additions in restoreCountry are seen by every caller
 * holding it.
 */
public class CountriesController {

    /**
     * Held until reset clears it; the next getInstance then rebuilds everything from the database.
     */
    private static CountriesController ourInstance;

    /**
     * Non-player countries still in play: loadCountries never adds the player's id, and
     * deleteCountry removes annexed countries. Lookups by id scan it linearly.
     */
    private List<Country> countries;

    /**
     * Chooses between stored and freshly generated data. For stored data only, it then attaches
     * each country's resource records, repairs a missing nuclear program or army, and creates
     * missing trade rates.
     */
    private CountriesController() {

        // Set when the countries come from loadCountry, whose objects already carry all their
        // resources, so the linking pass below is skipped.
        boolean incompleteData = false;

        countries = new CountryRepository().listAll();

        List<AnnexedCountry> annexedCountries = new AnnexationRepository().load();

        // Stored data is used when it has at least names.length - 1 rows (every country but the
        // player's), or when the annexation load returns any non-null list, even an empty one.
        // Countries are regenerated only when both tests fail. Example: with 50 names, 49 stored
        // rows pass the first test.
        if ((countries != null && countries.size() >= CountryConstants.names.length -1) || annexedCountries != null) {

            // With every country annexed there are no country rows, so an empty list is used
            // instead of regenerating the world.
            if (countries == null && annexedCountries != null) {

                KievanLog.main("CountriesController -> all countries annexed, creating empty list");

                countries = new ArrayList<>();
            }

        } else {

            KievanLog.main("CountriesController -> database empty, loading countries from CountryConstants");

            // saveToDb true writes every generated country and its related rows, so the next start
            // takes the stored branch.
            countries = loadCountries(true);

            incompleteData = true;
        }

        // Each resource table is read once and searched per country; a missing main, military,
        // fossil or domestic record is simply set as null on the country.
        if (countries.size() > 0 && !incompleteData) {
            TradeRatesRepository tradeRatesRepository = new TradeRatesRepository();
            List<MainResources> mainResources = new MainResourcesRepository().listAll();
            List<MilitaryResources> militaryResources = new MilitaryResourcesRepository().listAll();
            List<FossilResources> fossilResources = new FossilResourcesRepository().listAll();
            List<DomesticResources> domesticResources = new DomesticResourcesRepository().listAll();
            List<NuclearProgram> nuclearProgram = new NuclearProgramRepository().listAll();
            // Army units arrive grouped by country id, so the lookup below is a map get instead of
            // a scan.
            Map<Integer, List<ArmyUnit>> armyUnits = new ArmyUnitRepository().loadAll();
            List<TradeRates> finalTradeRatesList = tradeRatesRepository.loadAll();
            for (Country country : countries) {
                country.setMainResources(getMainResources(mainResources, country.getId()));
                country.setMilitaryResources(getMilitaryResources(militaryResources, country.getId()));
                country.setFossilResources(getFossilResources(fossilResources, country.getId()));
                country.setDomesticResources(getDomesticResources(domesticResources, country.getId()));

                /** Restore nuclear program and army units missing from the database */
                NuclearProgram nuclearProgramCountry = getNuclearProgram(nuclearProgram, country.getId());
                // A missing nuclear row goes through errorWhileLoadingResources, which either
                // flags a broken new game or rebuilds a default row and saves it.
                if (nuclearProgramCountry == null) {
                    errorWhileLoadingResources(country,"NUCLEAR");
                } else {
                    country.setNuclearProgram(nuclearProgramCountry);
                }
                List<ArmyUnit> armyUnitsForCountry = armyUnits.get(country.getId());
                // An empty unit list is handled the same way as a missing one.
                if (armyUnitsForCountry == null || armyUnitsForCountry.size() == 0) {
                    errorWhileLoadingResources(country,"ARMY UNITS");
                } else {
                    country.setArmyUnits(armyUnitsForCountry);
                }
                TradeRates tradeRates = getTradeRates(finalTradeRatesList, country.getId());
                // Countries saved without trade rates get factory defaults, which are saved at
                // once, so the same gap is not met on the next load.
                if(tradeRates == null) {
                    tradeRates = new TradeRatesFactory().createTradeRates();
                    tradeRates.setCountryId(country.getId());
                    tradeRatesRepository.save(tradeRates);
                }
                country.setTradeRatesNew(tradeRates);
            }
        }
        // Records the number of loaded countries as a custom key, so crash reports show how many
        // countries were in play.
        FirebaseCrashlytics
            .getInstance()
            .setCustomKey("Число стран", this.countries.size());
    }

    /**
     * Linear search returning the first record whose country id matches, or null; the five getters
     * below follow the same pattern for their own record types.
     */
    private MainResources getMainResources(List<MainResources> mainResourcesCollection, int countryId) {

        for (MainResources mainResources: mainResourcesCollection) {
            if (mainResources.getCountryId() == countryId) {
                return mainResources;
            }
        }
        return null;
    }

    private MilitaryResources getMilitaryResources(List<MilitaryResources> militaryResourcesCollection, int countryId) {
        for (MilitaryResources militaryResources: militaryResourcesCollection) {
            if (militaryResources.getCountryId() == countryId) {
                return militaryResources;
            }
        }
        return null;
    }

    private FossilResources getFossilResources(List<FossilResources> fossilResources, int countryId) {
        for (FossilResources fossilResourcesEntity: fossilResources) {
            if (fossilResourcesEntity.getCountryId() == countryId) {
                return fossilResourcesEntity;
            }
        }
        return null;
    }

    private DomesticResources getDomesticResources(List<DomesticResources> domesticResources, int countryId) {
        for (DomesticResources domesticResources1: domesticResources) {
            if (domesticResources1.getCountryId() == countryId) {
                return domesticResources1;
            }
        }
        return null;
    }

    private NuclearProgram getNuclearProgram(List<NuclearProgram> nuclearPrograms, int countryId) {
        for (NuclearProgram nuclearProgram: nuclearPrograms) {
            if (nuclearProgram.getCountryId() == countryId) {
                return nuclearProgram;
            }
        }
        return null;
    }

    private TradeRates getTradeRates(List<TradeRates> tradeRates, int countryId) {
        for (TradeRates rates: tradeRates) {
            if (rates.getCountryId() == countryId) {
                return rates;
            }
        }
        return null;
    }

    /**
     * Created lazily on the first call. The constructor reads every country and resource table;
     * synchronized, so the loading thread and a background task cannot build the world twice.
     */
    public static synchronized CountriesController getInstance() {
        if (ourInstance == null) {
            ourInstance = new CountriesController();
        }
        return ourInstance;
    }

    /**
     * Clears only the shared instance. A list already obtained through getCountryNonSort is not
     * touched, and the next getInstance reloads from the database.
     */
    public void reset () {
        ourInstance = null;
    }

    /**
     * type selects the part to restore and must be exactly "NUCLEAR" or "ARMY UNITS"; any other
     * value matches no case and changes nothing.
     */
    private void errorWhileLoadingResources(Country country, String type) {
        // On a new start the gap only raises the new-game error flag. For a loaded game, the
        // matching part from a default country is copied in and written back.
        if (GameEngineController.getInstance().isNewStart()) { // new game
            KievanLog.main("CountriesController -> Constructor -> error while loading resources, type: " + type);
            GameNewStartErrorController.getInstance().setNewGameStartError(true);
        } else { // existing game is loading
            KievanLog.main("CountriesController -> Constructor -> error while loading resources, type: " + type + " NOT first start, add resource to Country and save");

            // loadCountry builds from the constant tables, so the restored nuclear program or army
            // is the country's starting one, not the one it had before the loss.
            Country existingCountry = loadCountry(country.getId());

            if (existingCountry != null) {

                switch (type) {
                    case "NUCLEAR": // nuclear
                        country.setNuclearProgram(existingCountry.getNuclearProgram());
                        new NuclearProgramRepository().save(country.getNuclearProgram());
                        break;

                    case "ARMY UNITS": // army units
                        country.setArmyUnits(existingCountry.getArmyUnits());
                        new ArmyUnitRepository().saveAll(country.getArmyUnits());
                        break;
                }

            } else {
                KievanLog.main("CountriesController -> Constructor -> error while loading resources, type: " + type + " ERROR, cant restore Country!");
            }
        }
    }

    /**
     * Builds one default country per constant name, skipping the player's id, so the list holds
     * names.length - 1 countries. Example: with 50 names and the player at id 3, ids 0-2 and 4-49
     * are created.
     */
    public List<Country> loadCountries(boolean saveToDb) {
        List<Country> newCountries = new ArrayList<>();
        for (int i = 0; i < CountryConstants.names.length; i++) {
            if (i != GameEngineController.playerCountryId) {
                newCountries.add(loadCountry(i));
            }
        }

        if (saveToDb) {

            // Each country's related rows are saved before the country row itself. The backward
            // walk means the last generated country is written first.
            for (int i = newCountries.size() - 1; i >= 0; i--) {
                Country country = newCountries.get(i);

                if (country.getTradeRatesNew() != null) new TradeRatesRepository().save(country.getTradeRatesNew());

                if (country.getNuclearProgram() != null) new NuclearProgramRepository().save(country.getNuclearProgram());

                if (country.getArmyUnits() != null) new ArmyUnitRepository().saveAll(country.getArmyUnits());

                saveResources(country);

                new CountryRepository().save(country);
            }

        }

        return newCountries;
    }

    private void saveResources(Country country) {
        new MainResourcesRepository().save(country.getMainResources());
        new MilitaryResourcesRepository().save(country.getMilitaryResources());
        new FossilResourcesRepository().save(country.getFossilResources());
        new DomesticResourcesRepository().save(country.getDomesticResources());
    }

    /**
     * Builds a country purely from CountryConstants and the current game date, without touching
     * the database or the countries list; loadCountries, restoreCountry and
     * errorWhileLoadingResources each rely on that.
     */
    public Country loadCountry(int countryId) {
        Country country = new Country();
        // The player's id drives the travelling-days and relationship values, so these depend on
        // which country the player chose.
        int playerCountryId = GameEngineController.playerCountryId;

        country.setId(countryId);

        country.updateNameTrans();

        country.setName(CountryConstants.names[countryId]);
        country.setArea(new BigInteger(String.valueOf(CountryConstants.areas[countryId])));
        country.setTravellingDays(CountryDistances.getDistance(playerCountryId, countryId));
        country.setPopulationGrowth(RandomHelper.randomBetween(50,300));
        country.setVotes(CountryConstants.votes[countryId]);
        country.setSeaAccess(CountryConstants.sea[countryId] == 1);
        // All three dates start at the current game date, so updateCountryResources and
        // updateCountryArmy see zero elapsed days until time moves on.
        country.setLastUpdateDateResources(DateFormatHelper.formatDateCountryUpdate(CalendarController.getInstance().getCurrentDateTime()));
        country.setLastUpdateDateArmy(DateFormatHelper.formatDateCountryUpdate(CalendarController.getInstance().getCurrentDateTime()));
        country.setLastRewardGemsDate(DateFormatHelper.formatDateCountryUpdate(CalendarController.getInstance().getCurrentDateTime()));
        country.setReligion(ReligionType.values()[CountryConstants.religions[countryId]]);
        // Ideology values in CountryConstants start at 1, hence the -1. Religion values are
        // used as zero-based indices directly.
        country.setIdeologyType(IdeologyType.values()[CountryConstants.ideologies[countryId] - 1]);

        //Set Relationship with the player
        if (CountryAttitudes.getAttitudes(playerCountryId, countryId) == -1) {
            // An attitude of -1 starts the relationship at 25, 1 starts it at 65, and any other
            // value at 50.
            country.setRelationshipDB(25);
        } else if (CountryAttitudes.getAttitudes(playerCountryId, countryId) == 1) {
            country.setRelationshipDB(65);
        } else {
            country.setRelationshipDB(50);
        }

        // Each country gets its own factory-default trade rates tagged with its id. These are the
        // same defaults the constructor supplies to a stored country that lacks them.
        TradeRates tradeRatesNew = new TradeRatesFactory().createTradeRates();
        tradeRatesNew.setCountryId(countryId);
        country.setTradeRatesNew(tradeRatesNew);

        NuclearProgram nuclearProgram = new NuclearProgram();
        // Column 0 of the nuclear row is the program status and column 1 the starting amount;
        // updateNuclearProgram skips a country whose status is zero.
        nuclearProgram.setNuclearProgramStatus(new BigDecimal(CountryConstants.nuclear[countryId][0]));
        nuclearProgram.setMbr(new BigDecimal(CountryConstants.nuclear[countryId][1]));
        nuclearProgram.setCountryId(countryId);
        country.setNuclearProgram(nuclearProgram);

        // Stocks as a new player's: the start budget, the base daily income and the country's
        // population, its stone and wood, no goods or weapons.
        MainResources mainResources = new MainResources();
        mainResources.setCountryId(countryId);
        mainResources.setBudget(5000d);
        mainResources.setBudgetGrowth(CountryConstants.incomes[countryId]);
        mainResources.setPopulation(BigInteger.valueOf(CountryConstants.populations[countryId]));
        mainResources.setRating(50.0);
        country.setMainResources(mainResources);
        MilitaryResources militaryResources = new MilitaryResources();
        militaryResources.setCountryId(countryId);
        country.setMilitaryResources(militaryResources);
        FossilResources fossilResources = new FossilResources();
        fossilResources.setStone(BigDecimal.valueOf(CountryConstants.stone[countryId]));
        fossilResources.setWood(BigDecimal.valueOf(CountryConstants.wood[countryId]));
        fossilResources.setCountryId(countryId);
        country.setFossilResources(fossilResources);
        DomesticResources domesticResources = new DomesticResources();
        domesticResources.setCountryId(countryId);
        country.setDomesticResources(domesticResources);

        List<ArmyUnit> countryArmy = new ArrayList<>();
        // The six starting units read columns 0 to 5 of the armies row in the same order as
        // getIndexOfStartingArmyByType, which the growth floor and cap later use to find the
        // starting counts again. Amounts are stored as strings.
        countryArmy.add(new ArmyUnit(countryId, ArmyUnitType.SWORDSMAN, String.valueOf(CountryConstants.armies[countryId][0]), ArmyUnitFactory.getDefaultStrengthForType(ArmyUnitType.SWORDSMAN)));
        countryArmy.add(new ArmyUnit(countryId, ArmyUnitType.SPEARMAN, String.valueOf(CountryConstants.armies[countryId][1]), ArmyUnitFactory.getDefaultStrengthForType(ArmyUnitType.SPEARMAN)));
        countryArmy.add(new ArmyUnit(countryId, ArmyUnitType.ARCHER, String.valueOf(CountryConstants.armies[countryId][2]), ArmyUnitFactory.getDefaultStrengthForType(ArmyUnitType.ARCHER)));
        countryArmy.add(new ArmyUnit(countryId, ArmyUnitType.HORSEMAN, String.valueOf(CountryConstants.armies[countryId][3]), ArmyUnitFactory.getDefaultStrengthForType(ArmyUnitType.HORSEMAN)));
        countryArmy.add(new ArmyUnit(countryId, ArmyUnitType.WARSHIP, String.valueOf(CountryConstants.armies[countryId][4]), ArmyUnitFactory.getDefaultStrengthForType(ArmyUnitType.WARSHIP)));
        countryArmy.add(new ArmyUnit(countryId, ArmyUnitType.SIEGE_WEAPON, String.valueOf(CountryConstants.armies[countryId][5]), ArmyUnitFactory.getDefaultStrengthForType(ArmyUnitType.SIEGE_WEAPON)));
        country.setArmyUnits(countryArmy);

        return country;
    }

    /**
     * Brings an annexed country back as a fresh default country. All its rows are saved and it
     * joins the live list. Its map entry is cleared of annexation and pushed to the map when the
     * current context can redraw it. Bandit state is then rechecked.
     */
    public void restoreCountry(int countryId) {

        Country country = loadCountry(countryId);

        new TradeRatesRepository().save(country.getTradeRatesNew());

        new NuclearProgramRepository().save(country.getNuclearProgram());

        new ArmyUnitRepository().saveAll(country.getArmyUnits());

        saveResources(country);

        new CountryRepository().save(country);

        // The country is appended to the end, so the unsorted order no longer matches id order;
        // sorted views rebuild their own order anyway.
        countries.add(country);

        CountryOnMap countryOnMap = GameEngineController.getInstance().getMapController()
                .getCountryOnMapById(countryId);
        // setUpdated(false) below lets getCountriesOnMap reset this entry's annexation fields
        // again on its next build.
        countryOnMap.setAnnexed(false);
        countryOnMap.setAnnexedById(-1);
        countryOnMap.setAnnexorNameVisible(false);
        countryOnMap.setUpdated(false);
        new DatabaseRepositoryImpl().update(countryOnMap);

        Context context = GameEngineController.getContext();

        if (context instanceof CountryMapUpdate) {
            KievanLog.main("CountriesController restoreCountry CountryOnMap id " + countryOnMap.getCountryId() + " name " + countryOnMap.getFullName());
            ((CountryMapUpdate) context).countryMapUpdate(countryOnMap);
        }

        // Robbers placed on the restored country are removed before influence is recomputed, so
        // the check sees the country as free.
        BanditsController.getInstance().removeRobbersOnRestoredCountry(countryId);
        BanditsController.getInstance().checkIfBanditsHaveInfluence();

        Context gameEngineContext = GameEngineController.getContext();

        if (gameEngineContext instanceof BaseActivity) {
            ((BaseActivity) gameEngineContext).checkBanditsInfluence();
        }
    }

    /**
     * Inserts the items of listReplace, keeping their order, in front of the first entry whose name compares
     * greater than badSymbols, ignoring case. If no entry is greater, or lastListCountry is empty,
     * the item is appended. badSymbols is only a marker to compare against and is never inserted.
     * lastListCountry is changed in place.
     */
    public void addBadSymbols(List<CountryWithName> lastListCountry, List<CountryWithName> listReplace, String badSymbols) {
        // Example: list [A, B, Z], marker M, items [N1, N2]. N2 is handled first and goes before
        // Z, giving [A, B, N2, Z]. Then N1, compared against M, lands before N2, giving [A, B, N1,
        // N2, Z].
        for (int i = listReplace.size() - 1; i >= 0; i--) {
            if (lastListCountry.size() != 0) {
                for (int j = 0; j < lastListCountry.size(); j++) {
                    if (lastListCountry.get(j).name.compareToIgnoreCase(badSymbols) > 0) {
                        lastListCountry.add(j, listReplace.get(i));
                        break;
                    } else if (j == lastListCountry.size() - 1) {
                        lastListCountry.add(lastListCountry.size(), listReplace.get(i));
                        break;
                    }
                }
            } else {
                lastListCountry.add(lastListCountry.size(), listReplace.get(i));
            }
        }
    }

    /**
     * Returns a copy of the live list minus one id; an id that is not present gives a full copy.
     */
    public List<Country> getCountriesExceptOne(int exceptId) {
        List<Country> result = new ArrayList<>();

        for (Country country : getCountryNonSort()) {
            if (country.getId() == exceptId) continue;
            result.add(country);
        }

        return result;
    }

    /**
     * Sorts the live countries for display. Power and relationship sort ascending by weight. Every
     * other type, VOTES_UP and VOTES_DOWN included, sorts by localised name. NAME_UP and the _DOWN
     * types are then reversed, so NAME_DOWN yields A to Z and NAME_UP Z to A.
     */
    public List<Country> getCountries(SortCountyType sortType) {
        List<Country> countriesSort = new ArrayList<>();
        List<CountryWithName> listCountries = new ArrayList<>();

        switch (sortType) {
            case POWER_UP:
            case POWER_DOWN:
                // Pairs are built from the last index down, but each keeps its own list index,
                // which is all the final loop uses.
                for (int i = countries.size() - 1; i >= 0; i--) {
                    // The weight is the total military potential as an exact BigDecimal.
                    // Collections.sort is stable, so equal weights keep the order of the pair
                    // list.
                    listCountries.add(new CountryWithName(i, new BigDecimal(countries.get(i).getMilitaryTotalPotential())));
                }
                Collections.sort(listCountries, (o1, o2) -> o1.weight.compareTo(o2.weight));
                break;
            case RELATION_UP:
            case RELATION_DOWN:
                for (int i = countries.size() - 1; i >= 0; i--) {
                    listCountries.add(new CountryWithName(i, new BigDecimal(countries.get(i).getRelationship())));
                }
                Collections.sort(listCountries, (o1, o2) -> o1.weight.compareTo(o2.weight));
                break;
            default:
                // For the uk and fr languages, names beginning with one of four particular letters
                // are held apart and sorted on their own. addBadSymbols then splices each group in
                // at the place set by a marker letter, instead of where plain case-insensitive
                // order would put it.
                String localeLang = Locale.getDefault().getLanguage();
                List<CountryWithName> countriesStartsOnI = new ArrayList<>();
                List<CountryWithName> countriesStartsOnG = new ArrayList<>();
                List<CountryWithName> countriesStartsOnYe = new ArrayList<>();
                List<CountryWithName> countriesStartsOnAccentedE = new ArrayList<>();

                if (localeLang.equals("uk") || localeLang.equals("fr")) {
                    for (int i = countries.size() - 1; i >= 0; i--) {
                        CountryWithName countryWithName = new CountryWithName(i, ResByName.stringById(countries.get(i).getId()));
                        if (countryWithName.name.indexOf("І") == 0) {
                            countriesStartsOnI.add(countryWithName);
                        } else if (countryWithName.name.indexOf("Ґ") == 0) {
                            countriesStartsOnG.add(countryWithName);
                        } else if (countryWithName.name.indexOf("Є") == 0) {
                            countriesStartsOnYe.add(countryWithName);
                        } else if (countryWithName.name.indexOf("É") == 0) {
                            countriesStartsOnAccentedE.add(countryWithName);
                        } else {
                            listCountries.add(countryWithName);
                        }
                    }
                } else {
                    for (int i = countries.size() - 1; i >= 0; i--) {
                        listCountries.add(new CountryWithName(i, ResByName.stringById(countries.get(i).getId())));
                    }
                }

                Collections.sort(listCountries, (o1, o2) -> o1.name.compareToIgnoreCase(o2.name));
                Collections.sort(countriesStartsOnI, (o1, o2) -> o1.name.compareToIgnoreCase(o2.name));
                Collections.sort(countriesStartsOnG, (o1, o2) -> o1.name.compareToIgnoreCase(o2.name));
                Collections.sort(countriesStartsOnYe, (o1, o2) -> o1.name.compareToIgnoreCase(o2.name));
                Collections.sort(countriesStartsOnAccentedE, (o1, o2) -> o1.name.compareToIgnoreCase(o2.name));

                // The splices run in this order, so a later group's search also passes over names
                // that an earlier group inserted.
                addBadSymbols(listCountries, countriesStartsOnI, "И");
                addBadSymbols(listCountries, countriesStartsOnYe, "Ж");
                addBadSymbols(listCountries, countriesStartsOnG, "Д");
                addBadSymbols(listCountries, countriesStartsOnAccentedE, "E");

                break;
        }

        // Indices point into countries; the size check skips any index past the end.
        for (int i = 0; i < listCountries.size(); i++) {
            int indexCountry = listCountries.get(i).index;
            Country country = countries.size() > indexCountry ? countries.get(indexCountry) : null;

            if (country != null) {
                countriesSort.add(country);
            }
        }

        if (sortType == SortCountyType.NAME_UP || sortType == SortCountyType.POWER_DOWN || sortType == SortCountyType.RELATION_DOWN || sortType == SortCountyType.VOTES_DOWN) {
            Collections.reverse(countriesSort);
        }

        return countriesSort;
    }

    /** Always sorts by country name */
    public List<DiplomacyAssets> getCountries(ArrayList<DiplomacyAssets> countries, SortCountyType sortType) {
        // Index i in each pair is a position in the passed assets list, not in countries. Assets
        // whose country id no longer resolves to a live country are left out of the result
        // entirely.
        List<DiplomacyAssets> countriesSort = new ArrayList<>();
        List<CountryWithName> listCountries = new ArrayList<>();

        Country country;

        String localeLang = Locale.getDefault().getLanguage();
        List<CountryWithName> countriesStartsOnI = new ArrayList<>();
        List<CountryWithName> countriesStartsOnG = new ArrayList<>();
        List<CountryWithName> countriesStartsOnYe = new ArrayList<>();
        List<CountryWithName> countriesStartsOnAccentedE = new ArrayList<>();

        if (localeLang.equals("uk") || localeLang.equals("fr")) {
            for (int i = countries.size() - 1; i >= 0; i--) {

                country = GameEngineController.getInstance().getCountriesController().getCountryById(countries.get(i).getCountryId());

                if (country != null) {
                    CountryWithName countryWithName = new CountryWithName(i, ResByName.stringById(country.getId()));
                    if (countryWithName.name.indexOf("І") == 0) {
                        countriesStartsOnI.add(countryWithName);
                    } else if (countryWithName.name.indexOf("Ґ") == 0) {
                        countriesStartsOnG.add(countryWithName);
                    } else if (countryWithName.name.indexOf("Є") == 0) {
                        countriesStartsOnYe.add(countryWithName);
                    } else if (countryWithName.name.indexOf("É") == 0) {
                        countriesStartsOnAccentedE.add(countryWithName);
                    } else {
                        listCountries.add(countryWithName);
                    }
                }
            }
        } else {
            for (int i = countries.size() - 1; i >= 0; i--) {
                country = GameEngineController.getInstance().getCountriesController().getCountryById(countries.get(i).getCountryId());

                if (country != null) {
                    listCountries.add(new CountryWithName(i, ResByName.stringById(country.getId())));
                }
            }
        }

        Collections.sort(listCountries, (o1, o2) -> o1.name.compareToIgnoreCase(o2.name));
        Collections.sort(countriesStartsOnI, (o1, o2) -> o1.name.compareToIgnoreCase(o2.name));
        Collections.sort(countriesStartsOnG, (o1, o2) -> o1.name.compareToIgnoreCase(o2.name));
        Collections.sort(countriesStartsOnYe, (o1, o2) -> o1.name.compareToIgnoreCase(o2.name));
        Collections.sort(countriesStartsOnAccentedE, (o1, o2) -> o1.name.compareToIgnoreCase(o2.name));

        addBadSymbols(listCountries, countriesStartsOnI, "И");
        addBadSymbols(listCountries, countriesStartsOnYe, "Ж");
        addBadSymbols(listCountries, countriesStartsOnG, "Д");
        addBadSymbols(listCountries, countriesStartsOnAccentedE, "E");

        for (int i = 0; i < listCountries.size(); i++) {
            int indexCountry = listCountries.get(i).index;

            DiplomacyAssets currentCountry = countries.size() > indexCountry ? countries.get(indexCountry) : null;

            if (currentCountry != null) {
                countriesSort.add(currentCountry);
            }
        }

        // Unlike the other Country overloads, VOTES_DOWN is not reversed here; the order is always
        // by name, and sortType only flips it.
        if (sortType == SortCountyType.NAME_UP || sortType == SortCountyType.POWER_DOWN || sortType == SortCountyType.RELATION_DOWN) {
            Collections.reverse(countriesSort);
        }

        return countriesSort;
    }

    /**
     * Same scheme as the one-argument version, but over a caller's list, and it adds vote order
     * for VOTES_UP and VOTES_DOWN. The result holds the caller's Country objects in a new list.
     */
    public List<Country> getCountries(List<Country> countries, SortCountyType sortType) {
        List<Country> countriesSort = new ArrayList<>();
        List<CountryWithName> listCountries = new ArrayList<>();

        switch (sortType) {
            case POWER_UP:
            case POWER_DOWN:
                for (int i = countries.size() - 1; i >= 0; i--) {
                    listCountries.add(new CountryWithName(i, new BigDecimal(countries.get(i).getMilitaryTotalPotential())));
                }
                Collections.sort(listCountries, (o1, o2) -> o1.weight.compareTo(o2.weight));
                break;
            case RELATION_UP:
            case RELATION_DOWN:
                for (int i = countries.size() - 1; i >= 0; i--) {
                    listCountries.add(new CountryWithName(i, new BigDecimal(countries.get(i).getRelationship())));
                }
                Collections.sort(listCountries, (o1, o2) -> o1.weight.compareTo(o2.weight));
                break;
            case VOTES_DOWN:
            case VOTES_UP:
                for (int i = countries.size() - 1; i >= 0; i--) {
                    // Votes become the weight; VOTES_DOWN is reversed below, giving the most votes
                    // first.
                    listCountries.add(new CountryWithName(i, new BigDecimal(countries.get(i).getVotes())));
                }
                Collections.sort(listCountries, (o1, o2) -> o1.weight.compareTo(o2.weight));
                break;
            default:
                String localeLang = Locale.getDefault().getLanguage();
                List<CountryWithName> countriesStartsOnI = new ArrayList<>();
                List<CountryWithName> countriesStartsOnG = new ArrayList<>();
                List<CountryWithName> countriesStartsOnYe = new ArrayList<>();
                List<CountryWithName> countriesStartsOnAccentedE = new ArrayList<>();

                if (localeLang.equals("uk") || localeLang.equals("fr")) {
                    for (int i = countries.size() - 1; i >= 0; i--) {
                        CountryWithName countryWithName = new CountryWithName(i, ResByName.stringById(countries.get(i).getId()));
                        if (countryWithName.name.indexOf("І") == 0) {
                            countriesStartsOnI.add(countryWithName);
                        } else if (countryWithName.name.indexOf("Ґ") == 0) {
                            countriesStartsOnG.add(countryWithName);
                        } else if (countryWithName.name.indexOf("Є") == 0) {
                            countriesStartsOnYe.add(countryWithName);
                        } else if (countryWithName.name.indexOf("É") == 0) {
                            countriesStartsOnAccentedE.add(countryWithName);
                        } else {
                            listCountries.add(countryWithName);
                        }
                    }
                } else {
                    for (int i = countries.size() - 1; i >= 0; i--) {
                        listCountries.add(new CountryWithName(i, ResByName.stringById(countries.get(i).getId())));
                    }
                }

                Collections.sort(listCountries, (o1, o2) -> o1.name.compareToIgnoreCase(o2.name));
                Collections.sort(countriesStartsOnI, (o1, o2) -> o1.name.compareToIgnoreCase(o2.name));
                Collections.sort(countriesStartsOnG, (o1, o2) -> o1.name.compareToIgnoreCase(o2.name));
                Collections.sort(countriesStartsOnYe, (o1, o2) -> o1.name.compareToIgnoreCase(o2.name));
                Collections.sort(countriesStartsOnAccentedE, (o1, o2) -> o1.name.compareToIgnoreCase(o2.name));

                addBadSymbols(listCountries, countriesStartsOnI, "И");
                addBadSymbols(listCountries, countriesStartsOnYe, "Ж");
                addBadSymbols(listCountries, countriesStartsOnG, "Д");
                addBadSymbols(listCountries, countriesStartsOnAccentedE, "E");

                break;
        }

        for (int i = 0; i < listCountries.size(); i++) {
            int indexCountry = listCountries.get(i).index;
            Country country = countries.size() > indexCountry ? countries.get(indexCountry) : null;

            if (country != null) {
                countriesSort.add(country);
            }
        }

        if (sortType == SortCountyType.NAME_UP || sortType == SortCountyType.POWER_DOWN || sortType == SortCountyType.RELATION_DOWN || sortType == SortCountyType.VOTES_DOWN) {
            Collections.reverse(countriesSort);
        }

        return countriesSort;
    }

    /**
     * Sort key for one item. The name constructor leaves weight null and the weight constructor
     * leaves name null, so each sort may compare only the field its branch filled. index is a list
     * position in most callers and a country id in getAllWithAnnexationCountries.
     */
    private class CountryWithName {
        String name;
        int index;
        BigDecimal weight;

        private CountryWithName(int index, String name) {
            this.index = index;
            this.name = name;
        }

        private CountryWithName(int index, BigDecimal weight) {
            this.index = index;
            this.weight = weight;
        }
    }

    public void decRelationAllCountries(double delta) {
        // -1 as excludedCountryId skips no country unless one has that id.
        decRelationAllCountries(delta, -1);
    }

    /**
     * Returns at once. The update runs on a fresh single-thread executor, and shutdown only stops
     * it taking new tasks, so the submitted one still finishes. The work is the synchronized
     * four-argument version with multiplier 0 and allCountries false, so each other country loses
     * exactly delta.
     */
    public void decRelationAllCountries(double delta, int excludedCountryId) {
        ExecutorService executorService = Executors.newSingleThreadExecutor();

        executorService.submit(() -> {
            decRelationAllCountries(delta,0,false, excludedCountryId);
        });

        executorService.shutdown();
    }

    /** Decreases relations by a random amount between deltaMin and deltaMax */
    public void decRelationAllCountriesRandom(double deltaMin, double deltaMax) {
        // Each new value is computed on the calling thread from the relationship read now; only
        // the setter runs on the executor. A result at or below 0 is stored as 0. Example:
        // relationship 4 and a drawn delta of 6 give -2, so 0 is set.
        ExecutorService executorService = Executors.newSingleThreadExecutor();

        List<Country> countries = getCountryNonSort();
        for (int i = 0; i < countries.size(); i++) {
            Country country = countries.get(i);

            double delta = RandomHelper.randomBetween(deltaMin, deltaMax);
            double newRelationship = country.getRelationship() - delta;

            if(newRelationship <= 0) {
                executorService.submit(()-> country.setRelationship(0));
            } else {
                executorService.submit(()-> country.setRelationship(newRelationship));
            }
        }

        executorService.shutdown();
    }

    /**
     * Modes: with allCountries false, every country except excludedCountryId loses delta. With
     * allCountries true, a country with an allied army gains, and the others lose according to
     * religion and ideology.
     */
    public synchronized void decRelationAllCountries(double delta, double multiplier, boolean allCountries, int excludedCountryId) {
        // Becomes true once any processed country ends below 10; if none does, the low-relations
        // message is removed at the end.
        boolean warningRelation = false;
        List<Country> countries = getCountryNonSort();
        List<String> queries = new ArrayList<>();

        for (int i = countries.size() - 1; i >= 0; i--) {
            Country country = countries.get(i);

            if (country.getId() == excludedCountryId) {
                continue;
            }

            // Allied-army branch: the gain is the allied units' potential divided by the country's
            // own potential, to 4 places, capped at 0.03. Example: 300 against 20000 gives 0.015;
            // 1000 against 20000 gives 0.05, which is cut to 0.03.
            if (allCountries && AlliedArmyController.getInstance().getAlliedArmyToCountry(country.getId(), false) != null) {
                BigDecimal militaryPotential = new BigDecimal(country.getMilitaryPotential());

                List<ArmyUnit> armyUnits = AlliedArmyController.getInstance().getAlliedArmyUnitsToCountry(country.getId(), false, false);

                BigDecimal armyPotential = new BigDecimal(new CountryPotentialCalculator().getMilitaryPotential(armyUnits, null, true, PlayerCountry.getInstance().getId(), null, true));

                BigDecimal relationValue = armyPotential.divide(militaryPotential, 4, BigDecimal.ROUND_HALF_UP);

                if (relationValue.compareTo(new BigDecimal(0.03)) > 0) {
                    relationValue = new BigDecimal(0.03).setScale(2, BigDecimal.ROUND_HALF_EVEN);
                }

                country.setRelationship(country.getRelationship() + relationValue.doubleValue(), false);
                queries.add(country.getUpdateRelationshipString());

            } else if (allCountries) {
                // different religion and ideology - bigger decrease
                if (!country.getReligion().equals(ReligionController.getInstance().getReligion().getCurrentReligion()) && !country.getIdeologyType().equals(IdeologyController.getInstance().getIdeology().getCurrentIdeology())) {
                    // With multiplier 2 this removes 0.024. A country sharing both the player's
                    // religion and ideology passes neither test and is left unchanged.
                    country.setRelationship(country.getRelationship() - (0.012 * multiplier), false);
                } else if (!country.getReligion().equals(ReligionController.getInstance().getReligion().getCurrentReligion()) || !country.getIdeologyType().equals(IdeologyController.getInstance().getIdeology().getCurrentIdeology())) {
                    // different religion or ideology - smaller decrease
                    country.setRelationship(country.getRelationship() - (0.006 * multiplier), false);
                }
            } else {
                country.setRelationship(country.getRelationship() - delta, false);
                queries.add(country.getUpdateRelationshipString());
            }

            if (country.getRelationship() < 10) {
                warningRelation = true;
            }
        }

        // The queued statements are sent only in the plain delta mode; in allCountries mode this
        // method does not send the collected queries.
        if (!allCountries) {
            DatabaseHelper.update(queries);
        }

        // Listeners are told even when no relationship changed.
        UpdatesListener.update(RelationsUpdated.class);

        if (!warningRelation) {
            MessagesController.getInstance().deleteLowRelationsMessage();
        }
    }

    public List<Country> getCountries() {
        return getCountries(SortCountyType.NAME_DOWN);
    }

    /**
     * Returns the live list itself, so callers that add or remove entries change the controller's
     * state; getCountriesWithSmallerPotential copies it before iterating.
     */
    public List<Country> getCountryNonSort() {
        return countries;
    }

    /**
     * Wraps each live country in a CountryDecoder, in unsorted order.
     */
    public List<CountryDecoder> getCountriesDecoders() {
        List<CountryDecoder> result = new ArrayList<>();

        for (Country country : countries) {
            result.add(new CountryDecoder(country));
        }

        return result;
    }

    /** Always sorts by country name */
    public List<AnnexedCountry> getCountriesAnnexed(List<AnnexedCountry> annexedCountry, SortCountyType sortType) {
        // Sorts by the names stored on the annexed entries rather than by resource lookup on the
        // id, so those stored names decide the order.
        List<AnnexedCountry> countriesSort = new ArrayList<>();
        List<CountryWithName> listCountries = new ArrayList<>();

        String localeLang = Locale.getDefault().getLanguage();
        List<CountryWithName> countriesStartsOnI = new ArrayList<>();
        List<CountryWithName> countriesStartsOnG = new ArrayList<>();
        List<CountryWithName> countriesStartsOnYe = new ArrayList<>();
        List<CountryWithName> countriesStartsOnAccentedE = new ArrayList<>();

        if (localeLang.equals("uk") || localeLang.equals("fr")) {
            for (int i = annexedCountry.size() - 1; i >= 0; i--) {
                CountryWithName countryWithName = new CountryWithName(i, annexedCountry.get(i).getName());
                if (countryWithName.name.indexOf("І") == 0) {
                    countriesStartsOnI.add(countryWithName);
                } else if (countryWithName.name.indexOf("Ґ") == 0) {
                    countriesStartsOnG.add(countryWithName);
                } else if (countryWithName.name.indexOf("Є") == 0) {
                    countriesStartsOnYe.add(countryWithName);
                } else if (countryWithName.name.indexOf("É") == 0) {
                    countriesStartsOnAccentedE.add(countryWithName);
                } else {
                    listCountries.add(countryWithName);
                }
            }
        } else {
            for (int i = annexedCountry.size() - 1; i >= 0; i--) {
                listCountries.add(new CountryWithName(i, annexedCountry.get(i).getName()));
            }
        }

        Collections.sort(listCountries, (o1, o2) -> o1.name.compareToIgnoreCase(o2.name));
        Collections.sort(countriesStartsOnI, (o1, o2) -> o1.name.compareToIgnoreCase(o2.name));
        Collections.sort(countriesStartsOnG, (o1, o2) -> o1.name.compareToIgnoreCase(o2.name));
        Collections.sort(countriesStartsOnYe, (o1, o2) -> o1.name.compareToIgnoreCase(o2.name));
        Collections.sort(countriesStartsOnAccentedE, (o1, o2) -> o1.name.compareToIgnoreCase(o2.name));

        addBadSymbols(listCountries, countriesStartsOnI, "И");
        addBadSymbols(listCountries, countriesStartsOnYe, "Ж");
        addBadSymbols(listCountries, countriesStartsOnG, "Д");
        addBadSymbols(listCountries, countriesStartsOnAccentedE, "E");

        for (int i = 0; i < listCountries.size(); i++) {
            int indexCountry = listCountries.get(i).index;

            AnnexedCountry currentCountry = annexedCountry.size() > indexCountry ? annexedCountry.get(indexCountry) : null;

            if (currentCountry != null) {
                countriesSort.add(currentCountry);
            }
        }

        if (sortType == SortCountyType.NAME_UP || sortType == SortCountyType.POWER_DOWN || sortType == SortCountyType.RELATION_DOWN) {
            Collections.reverse(countriesSort);
        }

        return countriesSort;
    }

    // Taking into account annexed colonies sorted by name
    public List<Integer> getAllWithAnnexationCountries() {
        // Here each pair's index holds a country id, not a list position, so the result is a list
        // of ids.
        List<CountryWithName> countries = new ArrayList<>();

        for (int i = this.countries.size() - 1;i >= 0; i--) {
            countries.add(new CountryWithName(this.countries.get(i).getId(), ResByName.stringById(this.countries.get(i).getId())));
        }

        List<AnnexedCountry> annexedCountries = GameEngineController.getInstance().getAnnexationController().getAnnexedCountries();

        // Annexed countries with 0 votes are skipped
        for (int i = annexedCountries.size() - 1; i >= 0; i--) {
            // Live countries are listed whatever their votes, and annexed ones only when their
            // constant vote count is non-zero. The player's country never appears, because it is
            // not in countries.
            if (CountryConstants.votes[annexedCountries.get(i).getCountryId()] != 0) {
                countries.add(new CountryWithName(
                        annexedCountries.get(i).getCountryId(),
                        ResByName.stringById(annexedCountries.get(i).getCountryId())
                ));
            }
        }

        Collections.sort(countries, (o1, o2) -> o1.name.compareToIgnoreCase(o2.name));

        List<Integer> currentList = new ArrayList<>();

        // Reading the sorted pairs backwards and then reversing gives ascending name order, the
        // same as reading them forwards.
        for (int i = countries.size() - 1; i >= 0; i--) {
            currentList.add(countries.get(i).index);
        }
        Collections.reverse(currentList);
        return currentList;
    }

    public List<Country> getCountriesWithSmallerPotential() {
        // Armies are first advanced to the current date, so the potentials compare current troop
        // numbers.
        getInstance().updateAllCountryArmy();

        List<Country> countriesWithSmallerPotential = new ArrayList<>();
        long militaryTotalPotentialPlayer = PlayerCountry.getInstance().getMilitaryTotalPotential().longValue();

        List<Country> allCountries = new ArrayList<>(getCountryNonSort());
        for (int i = allCountries.size() - 1; i >= 0; i--) {
            Country country = allCountries.get(i);
            // Equal potential counts as smaller, and countries at war with the player are left
            // out. getCountriesWithBiggerPotential also takes equal ones, so a country matching
            // the player appears in both lists.
            if (country.getMilitaryTotalPotential().longValue() <= militaryTotalPotentialPlayer && !InvasionController.getInstance().isPlayerInWarWithCountry(country.getId())) {
                countriesWithSmallerPotential.add(country);
            }
        }

        return countriesWithSmallerPotential;
    }

    /**
     * Unlike the smaller-potential list, this one does not update armies first and ignores war
     * status.
     */
    public List<Country> getCountriesWithBiggerPotential() {
        List<Country> countriesWithBiggerPotential = new ArrayList<>();
        long militaryTotalPotentialPlayer = PlayerCountry.getInstance().getMilitaryTotalPotential().longValue();
        for (int i = countries.size() - 1; i >= 0; i--) {
            Country country = countries.get(i);
            if (country.getMilitaryTotalPotential().longValue() >= militaryTotalPotentialPlayer) {
                countriesWithBiggerPotential.add(country);
            }
        }
        return countriesWithBiggerPotential;
    }

    public List<Country> getFriendlyCountries(List<Country> srcCountries) {
        List<Country> result = new ArrayList<>();

        for (int i = srcCountries.size() - 1; i >= 0; i--) {
            Country country = srcCountries.get(i);
            // A relationship of 75 or more counts as friendly; the result comes out in the reverse
            // order of the input.
            if (country.getRelationship() >= 75) {
                result.add(country);
            }
        }

        return result;
    }

    /**
     * Linear scan of the live list; returns null when the id is annexed, deleted or the player's
     * own.
     */
    public Country getCountryById(long id) {
        for (int i = 0; i < countries.size(); i++) {
            Country country = countries.get(i);
            if (country.getId() == id) {
                return country;
            }
        }
        return null;
    }

    public void updateAllCountryNameTrans() {
        for (Country country: countries) {
            country.updateNameTrans();
        }
    }

    /**
     * Zeroes each country's yearly counters of surrender demands, robberies, sovereignty support
     * and attacks. Only countries with a non-zero counter are queued for saving; the country-info
     * dialog is then refreshed.
     */
    public void resetDataPerYear() {

        for (int i = 0; i < countries.size(); i++) {

            Country country = countries.get(i);

            if (country.getSurrenderDemandsAmount() > 0
                    || country.getRobberiesPerYear() > 0
                    || country.getUpholdSovereigntyAmount() > 0
                    || country.getSendAttackPerYear() > 0
            ) {
                country.setSurrenderDemandsAmount(0);
                country.setRobberiesPerYear(0);
                country.setUpholdSovereigntyAmount(0);
                country.setSendAttackPerYear(0);

                GameEngineController.addUpdateToDB(country);
            }

        }
        UpdatesListener.updateFrag(CountryInfoAllDialog.class);
    }

    /**
     * Credits whole game days since the last resource update: gold and population growth, fossil
     * and domestic production, then military buildings paid for out of stock. The body runs under
     * the controller lock, so synchronized methods such as removeCountryRes cannot interleave with
     * it.
     */
    public void updateCountryResources(Country country) {

        // COUNTRY
        // MAIN RES
        // FOSSIL RES
        // DOMESTIC RES
        // FOSSIL BUILDS
        // DOMESTIC BUILDS
        // MILITARY BUILDS

        synchronized (this) {
            Date currentDate = CalendarController.getInstance().getCurrentDateTime();
            Date lastUpdateDate = DateFormatHelper.parseDateCountryUpdate(country.getLastUpdateDateResources());

            // A date that cannot be parsed stops the update here without changing anything.
            if (lastUpdateDate == null) {
                return;
            }

            long diff = currentDate.getTime() - lastUpdateDate.getTime();

            // Counts whole days only: 86,400,000 ms per day with integer division, so a gap of 2.9
            // days counts as 2.
            int days = (int) (diff / (1000 * 60 * 60 * 24));

            // Zero days, or a calendar earlier than the stored date, returns without touching the
            // stored date.
            if (days <= 0) {
                return;
            }

            MainResources mainResources = country.getMainResources();

            // A missing main record or budget stops the update before any resource is added, and
            // the stored date is not moved.
            if(mainResources == null || mainResources.getBudget() == null) return;
            // Example: 3 days with budget growth 120 adds 360 gold; population rises by days times
            // the country's own growth rate.
            country.addResourcesByType(OtherResourceType.GOLD, new BigDecimal(days * mainResources.getBudgetGrowth()));
            country.addResourcesByType(OtherResourceType.POPULATION, new BigDecimal(days * country.getPopulationGrowth()));

            // FOSSIL BUILDINGS
            for (int i = FossilBuildingType.values().length - 1; i >= 0; i--) {
                FossilBuildingType fossilBuildingType = FossilBuildingType.values()[i];

                // A building type listed as restricted by meetings produces nothing for the whole
                // interval.
                if (GameEngineController.getInstance().getMeetingsController().getProductionRestricted(String.valueOf(fossilBuildingType))) continue;

                double countBuild = country.getFossilBuildingsByType(fossilBuildingType);
                double dayPerBuild = FossilBuildFactory.costBuild(fossilBuildingType).getPerDay();
                // Example: 4 buildings making 2.5 a day over 3 days add 30.
                double res = countBuild * dayPerBuild * days;

                country.addResourcesByType(fossilBuildingType, BigDecimal.valueOf(res));
            }

            // DOMESTIC BUILDINGS
            for (int i = DomesticBuildingType.values().length - 1; i >= 0; i--) {
                DomesticBuildingType domesticBuildingType = DomesticBuildingType.values()[i];

                if (GameEngineController.getInstance().getMeetingsController().getProductionRestricted(String.valueOf(domesticBuildingType))) continue;

                double countBuild = country.getDomesticBuildingsByType(domesticBuildingType);
                double dayPerBuild = DomesticBuildFactory.costBuild(domesticBuildingType).getPerDay();
                double res = countBuild * dayPerBuild * days;
                country.addResourcesByType(domesticBuildingType, BigDecimal.valueOf(res));
            }

            // MILITARY BUILDINGS
            List<MilitaryBuildingType> sortMilitaryBuildings = new ArrayList<>(Arrays.asList(MilitaryBuildingType.values()));
            // Shuffling changes, on each call, which military building type gets first claim on
            // the shared input stocks.
            Collections.shuffle(sortMilitaryBuildings);
            for (MilitaryBuildingType militaryBuildingType: sortMilitaryBuildings) {

                List<Integer> listDayCount = new ArrayList<>();

                // How many units each resource can pay for
                for (Map.Entry<Enum, BigDecimal> map: MilitaryBuildFactory.costBuild(militaryBuildingType).getCostBuild().entrySet()) {
                    // Whole units affordable from this input: the stock divided by the unit cost,
                    // both cut to integers.
                    listDayCount.add(country.getResourcesByType(map.getKey()).intValue() / map.getValue().intValue());
                }

                // Sort so that the minimum value was the first
                Collections.sort(listDayCount);

                // Output is the smallest affordable count, capped at one unit per elapsed day.
                // Example: costs of iron 10 and wood 5 with stocks of 35 and 100 give 3 and 20;
                // over 5 days, 3 units are built, using 30 iron and 15 wood.
                int minCount = listDayCount.get(0) < days ? listDayCount.get(0) : days;

                // If there are materials
                if (minCount > 0) {

                    // Subtract resources for the building
                    for (Map.Entry<Enum, BigDecimal> map: MilitaryBuildFactory.costBuild(militaryBuildingType).getCostBuild().entrySet()) {
                        country.decResourcesByType(map.getKey(), map.getValue().multiply(new BigDecimal(minCount)));
                    }
                    // Add Buildings
                    country.addResourcesByType(militaryBuildingType, new BigDecimal(minCount));
                }


            }

            // The stored date moves to now only after all production. The country is then handed
            // to GameEngineController.addUpdateToDB instead of a repository.
            country.setLastUpdateDateResources(DateFormatHelper.formatDateCountryUpdate(currentDate));

            GameEngineController.addUpdateToDB(country);
        }
    }

    /**
     * Each country is first brought up to date, so resources produced before the cut are included
     * in what is cut.
     */
    public void removeAllCountryRes() {
        for (int i = countries.size() - 1; i >= 0; i--) {
            Country country = countries.get(i);

            updateCountryResources(country);

            removeCountryRes(country);
        }
    }

    public synchronized void removeCountryRes(Country country) {
        // One random factor between 0 and 0.5 applies to every stock of this country, and each
        // result is truncated. Example: 1000 gold with factor 0.3 leaves 300, and 7 iron leaves 2.
        BigDecimal delta = new BigDecimal(RandomHelper.randomBetween(0.0, 0.5));
        for (FossilBuildingType type : FossilBuildingType.getResButGold()) {
            country.setResourcesByType(type, country.getResourcesByType(type).multiply(delta).setScale(0, RoundingMode.DOWN));
        }

        for (DomesticBuildingType type : DomesticBuildingType.values()) {
            country.setResourcesByType(type, country.getResourcesByType(type).multiply(delta).setScale(0, RoundingMode.DOWN));
        }

        for (MilitaryBuildingType type : MilitaryBuildingType.values()) {
            country.setResourcesByType(type, country.getResourcesByType(type).multiply(delta).setScale(0, RoundingMode.DOWN));
        }

        country.setResourcesByType(OtherResourceType.GOLD, country.getResourcesByType(OtherResourceType.GOLD).multiply(delta).setScale(0, RoundingMode.DOWN));
    }

    /**
     * Advances every live country's army and nuclear program to the current date.
     */
    public void updateAllCountryArmy() {
        for (Country country : this.countries) {
            updateCountryArmy(country);
        }
    }

    /**
     * Advances one country's army and nuclear program by the whole days since its army date,
     * counted as in updateCountryResources. It then stamps the date and queues the country for an
     * update.
     */
    public void updateCountryArmy(Country country) {
        Date currentDate = CalendarController.getInstance().getCurrentDateTime();
        Date lastUpdateDate = DateFormatHelper.parseDateCountryUpdate(country.getLastUpdateDateArmy());

        if (lastUpdateDate == null) {
            return;
        }

        long diff = currentDate.getTime() - lastUpdateDate.getTime();

        int days = (int) (diff / (1000 * 60 * 60 * 24));

        if (days <= 0) {
            return;
        }

        // Number of full 50-day blocks; growth compounds once per block and once more for the
        // leftover days. Example: 137 days is 2 blocks plus 37 days.
        int isPeriod50 = days / 50;

        List<AnnexedCountry> annexedCountries = AnnexationController.getInstance().getAnnexedByCountryId(country.getId());

        updateArmyUnits(country, days, isPeriod50, annexedCountries);

        updateNuclearProgram(country, days, isPeriod50);

        country.setLastUpdateDateArmy(DateFormatHelper.formatDateCountryUpdate(currentDate));
        country.setUpateLastDateArmy(true);

        GameEngineController.addUpdateToDB(country);
    }

    private void updateArmyUnits(
        Country country,
        int days,
        int isPeriod50,
        List<AnnexedCountry> annexedCountries
    ) {

        for (int i = country.getArmyUnits().size() - 1; i >= 0; i--) {
            ArmyUnit armyUnit = country.getArmyUnits().get(i);

            KievanLog.log("CountriesController updateArmyUnits() " + country.getName() + " unit " + armyUnit.getType());

            // Without sea access, warships and siege weapons are set to zero on every update and
            // never grow.
            if (!country.isSeaAccess() && (armyUnit.getType().equals(ArmyUnitType.WARSHIP) || armyUnit.getType().equals(ArmyUnitType.SIEGE_WEAPON))) {
                armyUnit.setAmount("0");
                continue;
            }

            BigDecimal currentAmount = new BigDecimal(armyUnit.getAmount());
            BigDecimal startingCountNationalArmy = getStartCountArmyAfterWar(country, armyUnit.getType());

            // The floor is 10% of the starting count, which includes annexed countries, rounded
            // half up; the current amount is raised to it first. Example: a starting count of 251
            // gives 25.1, rounded to 25.
            BigDecimal deadCountArmy = getStartCountArmyAfterWar(country, armyUnit.getType()).multiply(new BigDecimal("0.1"));
            BigDecimal deadCountArmyRound = deadCountArmy.setScale(0, BigDecimal.ROUND_HALF_UP);

            KievanLog.log("CountriesController updateArmyUnits() " + country.getName() + " unit amount: "+ currentAmount);
            if (currentAmount.compareTo(deadCountArmyRound) < 0) {
                currentAmount = deadCountArmyRound;
            }

            /** a starting army below ten is replaced by the current amount, at most ten */
            if (startingCountNationalArmy.compareTo(BigDecimal.TEN) < 0 && currentAmount.compareTo(BigDecimal.ZERO) > 0) {

                startingCountNationalArmy = currentAmount.compareTo(BigDecimal.TEN) > 0
                        ? BigDecimal.TEN : currentAmount;

            }

            // The cap comes from the possibly adjusted starting count, so a unit that started
            // below ten is capped from its current amount, at most ten.
            BigDecimal maxCountArmy = getMaxAmountUnit(armyUnit, startingCountNationalArmy);

            boolean isMax = false;

            for (int j = 0; j < isPeriod50; j++) {

                // The coefficient is read again each block from the grown amount, so growth
                // compounds per block. Example with a fixed coefficient of 0.001 and 100 units: +5
                // to 105, +5.25 to 110.25, then 37 leftover days add 4.079, ending at 114.329.
                BigDecimal coeff = ArmyUnitFactory.getCoeffGrowthUnit(armyUnit.getType(), currentAmount);
                KievanLog.log("CountriesController updateArmyUnits() " + country.getName() + " coeff: "+ coeff);
                currentAmount = currentAmount.add(coeff.multiply(currentAmount).multiply(BigDecimal.valueOf(50)).setScale(3, BigDecimal.ROUND_HALF_UP));

                if (currentAmount.compareTo(maxCountArmy) > 0) {
                    isMax = true;
                    break;
                }
            }

            // Once the cap is passed, the leftover days are skipped and the amount is set to the
            // cap exactly.
            if (!isMax) {
                BigDecimal coeff = ArmyUnitFactory.getCoeffGrowthUnit(armyUnit.getType(), currentAmount);
                KievanLog.log("CountriesController updateArmyUnits() " + country.getName() + " coeff: "+ coeff);
                currentAmount = currentAmount.add(coeff.multiply(currentAmount).multiply(BigDecimal.valueOf(days - isPeriod50 * 50)).setScale(3, BigDecimal.ROUND_HALF_UP));

                if (currentAmount.compareTo(maxCountArmy) > 0) {
                    isMax = true;
                }
            }

            if (isMax) {
                currentAmount = maxCountArmy;
            }

            armyUnit.setAmount(String.valueOf(currentAmount));
            KievanLog.log("CountriesController updateArmyUnits() " + country.getName() + " new amount: "+ currentAmount);
        }

    }

    /**
     * The cap is a multiple of the starting count: warships 25, siege weapons 20, swordsmen 10,
     * every other type 15. Example: 40 starting spearmen cap at 600.
     */
    BigDecimal getMaxAmountUnit(ArmyUnit am, BigDecimal startingCountNationalArmy) {
        BigDecimal maxCountArmy = BigDecimal.ZERO;

        if(am.getType() == ArmyUnitType.WARSHIP) {
            maxCountArmy = startingCountNationalArmy.multiply(BigDecimal.valueOf(25));
        } else if(am.getType() == ArmyUnitType.SIEGE_WEAPON) {
            maxCountArmy = startingCountNationalArmy.multiply(BigDecimal.valueOf(20));
        } else if (am.getType() == ArmyUnitType.SWORDSMAN) {
            maxCountArmy = startingCountNationalArmy.multiply(BigDecimal.valueOf(10));
        } else {
            maxCountArmy = startingCountNationalArmy.multiply(BigDecimal.valueOf(15));
        }

        return maxCountArmy;
    }

    /**
     * Grows the amount like an army unit, in 50-day blocks plus leftover days, but with no cap and
     * a rate from getNuclearCoefficient; a status of zero means no program, and nothing changes.
     */
    public void updateNuclearProgram(Country country, int days, int isPeriod50) {
        // NUCLEAR PROGRAM
        NuclearProgram nuclearProgram = country.getNuclearProgram();

        if (nuclearProgram.getNuclearProgramStatus().equals(BigDecimal.ZERO)) {
            return;
        }

        BigDecimal currentNuclear = nuclearProgram.getMbr();
        // Amounts below ten start from ten. Example: 10 with no embargo grows by 10 × 0.001 × 50 =
        // 0.5 in the first full block.
        if (currentNuclear.compareTo(BigDecimal.TEN) < 0) {
            currentNuclear = BigDecimal.TEN;
        }

        for (int i = 0; i < isPeriod50; i++) {
            currentNuclear = currentNuclear.add(currentNuclear.multiply(getNuclearCoefficient(country, currentNuclear)).multiply(BigDecimal.valueOf(50)).setScale(3, BigDecimal.ROUND_HALF_UP));
        }
        currentNuclear = currentNuclear.add(currentNuclear.multiply(getNuclearCoefficient(country, currentNuclear)).multiply(BigDecimal.valueOf(days - isPeriod50 * 50)).setScale(3, BigDecimal.ROUND_HALF_UP));
        nuclearProgram.setMbr(currentNuclear);

        // The nuclear program row is queued separately from the country.
        GameEngineController.addUpdateToDB(nuclearProgram);
    }

    /**
     * Raises any unit type below 10% of its starting count back to that minimum, and optionally
     * writes every unit's amount in one batch.
     */
    public void setMinArmy(Country country, boolean saveInDatabase) {
        List<String> queries;

        for (ArmyUnitType type : ArmyUnitType.values()) {
            // without access to the sea warships are set to zero
            if (type.equals(ArmyUnitType.WARSHIP) && !country.isSeaAccess()) {
                country.setArmyUnitByType(type, BigDecimal.ZERO);
                continue;
            }

            BigDecimal currentArmyByType = country.getArmyByTypeWithoutInv(type);

            // Rounding mode 0 is BigDecimal.ROUND_UP, so a fractional minimum goes up: 251 gives
            // 25.1, set to 26, where updateArmyUnits' half-up rounding gives 25.
            BigDecimal min = getStartCountArmyAfterWar(country, type)
                    .multiply(new BigDecimal("0.1"))
                    .setScale(0, 0);

            if (currentArmyByType.compareTo(min) < 0) {
                // When the stored amount is above the counted amount, the gap is added, so the
                // stored value becomes the minimum plus that gap. Example: stored 30, counted 12
                // and minimum 26 store 44.
                BigDecimal armyByType = new BigDecimal(country.getArmyUnitByType(type).getAmount());

                if(armyByType.compareTo(currentArmyByType) > 0) {
                    min = min.add(armyByType.subtract(currentArmyByType));
                }

                country.setArmyUnitByType(type, min);
            }
        }

        if (saveInDatabase) {
            queries = new ArrayList<>();

            for (int i = country.getArmyUnits().size() - 1; i >= 0; i--) {
                queries.add(country.getArmyUnits().get(i).getUpdateStringForCountry());
            }

            DatabaseHelper.update(queries);
        }
    }

    /** This method is used to find out how many units of this type are to be collected,
     * counting that if there are annexed countries, then they are also taken into account */
    public BigDecimal getStartCountArmyAfterWar(Country country, ArmyUnitType type) {
        if (!AnnexationController.getInstance().ifHasAnnexedCounties(country.getId())) {
            return new BigDecimal(CountryConstants.armies[country.getId()][getIndexOfStartingArmyByType(type)]);
        } else {
            List<AnnexedCountry> annexedCountries = AnnexationController.getInstance().getAnnexedByCountryId(country.getId());
            BigDecimal countOfArmy = BigDecimal.ZERO;
            // Example: an own row of 100 plus annexed rows of 40 and 60 gives 200.
            for (AnnexedCountry annexedCountry : annexedCountries) {
                countOfArmy = countOfArmy.add(new BigDecimal(CountryConstants.armies[annexedCountry.getCountryId()][getIndexOfStartingArmyByType(type)]));
            }
            return countOfArmy.add(new BigDecimal(CountryConstants.armies[country.getId()][getIndexOfStartingArmyByType(type)]));
        }
    }

    /**
     * Column order matches the six units built in loadCountry; any other type reads column 0.
     */
    private int getIndexOfStartingArmyByType(ArmyUnitType type) {
        switch (type) {
            case SWORDSMAN:
                return 0;
            case SPEARMAN:
                return 1;
            case ARCHER:
                return 2;
            case HORSEMAN:
                return 3;
            case WARSHIP:
                return 4;
            case SIEGE_WEAPON:
                return 5;
            default:
                return 0;
        }
    }

    // growth rate of the nuclear program depends on its size and on an army build embargo
    private BigDecimal getNuclearCoefficient(Country country, BigDecimal nuclearP) {
        BigDecimal coeff = BigDecimal.ZERO;

        boolean hasBuildRestr = GameEngineController.getInstance().getMeetingsController().getEmbargoArmyBuild(country.getId());

        // Tiers by amount, each halved under an army build embargo: 10000 and up 0.00004; 1000 to
        // below 10000 0.00008; 100 to below 1000 0.0001; 50 to below 100 0.0002; 20 to below 50
        // 0.0005; below 20 0.001.
        if (nuclearP.compareTo(new BigDecimal(10000)) >= 0) {
            coeff = hasBuildRestr ? new BigDecimal(0.00002) : new BigDecimal(0.00004);
        } else if (nuclearP.compareTo(new BigDecimal(10000)) < 0
                & nuclearP.compareTo(new BigDecimal(1000)) >= 0) {
            coeff = hasBuildRestr ? new BigDecimal(0.00004) : new BigDecimal(0.00008);
        } else if (nuclearP.compareTo(new BigDecimal(1000)) < 0
                & nuclearP.compareTo(new BigDecimal(100)) >= 0) {
            coeff = hasBuildRestr ? new BigDecimal(0.00005) : new BigDecimal(0.0001);
        } else if (nuclearP.compareTo(new BigDecimal(100)) < 0
                & nuclearP.compareTo(new BigDecimal(50)) >= 0) {
            coeff = hasBuildRestr ? new BigDecimal(0.0001) : new BigDecimal(0.0002);
        } else if (nuclearP.compareTo(new BigDecimal(50)) < 0
                & nuclearP.compareTo(new BigDecimal(20)) >= 0) {
            coeff = hasBuildRestr ? new BigDecimal(0.00025) : new BigDecimal(0.0005);
        } else if (nuclearP.compareTo(new BigDecimal(20)) >= 0) {
            coeff = new BigDecimal(0.0);
        } else {
            coeff = hasBuildRestr ? new BigDecimal(0.0005) : new BigDecimal(0.001);
        }

        return coeff;
    }

    /**
     * Deletes the country's rows from each repository listed, drops it from the live list,
     * notifies listeners and runs the victory checks, then flushes queued database updates. An id
     * not in the list does nothing. The current context is cast to BaseActivity without a check,
     * so it must be one.
     */
    public void deleteCountry(int id) {
        KievanLog.main("CountriesController -> deleting country, id = " + id);
        Country country = getCountryById(id);
        if (country != null) {
            new CountryRepository().delete(id);
            new MainResourcesRepository().delete(id);
            new MilitaryResourcesRepository().delete(id);
            new DomesticResourcesRepository().delete(id);
            new FossilResourcesRepository().delete(id);
            new DomesticBuildingRepository().delete(id);
            new FossilBuildingRepository().delete(id);
            new TradeRatesRepository().delete(id);
            new ArmyUnitRepository().delete(id);
            new NuclearProgramRepository().delete(id);
            countries.remove(country);

            UpdatesListener.update(TradeDealsUpdated.class);
            UpdatesListener.update(CountryDeleted.class, id);
            ((BaseActivity) GameEngineController.getContext()).checkOnMilitaryVictory();
            ((BaseActivity) GameEngineController.getContext()).checkOnIdeologyVictory();
            GameEngineController.executeUpdateToDB();
        }
    }

    /** resources available in before but no longer available in after */
    public List<FossilBuildingType> getLostFossilResources(EnumMap<FossilBuildingType, Boolean> before, EnumMap<FossilBuildingType, Boolean> after) {
        List<FossilBuildingType> fossil = new ArrayList<>();

        for (Map.Entry<FossilBuildingType, Boolean> entry : before.entrySet()) {
            if (!entry.getValue()) continue;
            // after must hold every key that is true in before; a missing key gives null, which
            // fails when unboxed.
            if (!after.get(entry.getKey())) {
                fossil.add(entry.getKey());
            }
        }

        return fossil;
    }

    public EnumMap<FossilBuildingType, Boolean> getAvailableFossilResources(int countryId, boolean addPowerPlant) {
        return getAvailableFossilResources(countryId, AnnexationController.getInstance().getAnnexedByCountryId(countryId), addPowerPlant);
    }

    /**
     * Lists each available type name followed by the separator, the last one included, for example
     * "IRON_MINE | OIL_MINE | ". The result is empty when nothing is available.
     */
    public String getAvailableFossilString(int countryId) {
        StringBuilder result = new StringBuilder();

        EnumMap<FossilBuildingType, Boolean> available = getAvailableFossilResources(countryId, false);

        for (Map.Entry<FossilBuildingType, Boolean> entry : available.entrySet()) {
            if (entry.getValue()) {
                result.append(entry.getKey().name());
                result.append(" | ");
            }
        }

        return result.toString();
    }

    /**
     * Gives availability for countryId as if the colony countryIdAnnexedTo were no longer among
     * its annexed countries.
     */
    public EnumMap<FossilBuildingType, Boolean> getAvailableFossilResourcesWithoutCountry(int countryId, int countryIdAnnexedTo, boolean addPowerPlant) {

        List<AnnexedCountry> annexedCountries = AnnexationController.getInstance().getAnnexedByCountryId(countryId);

        List<AnnexedCountry> annexedColonies = new ArrayList<>();

        for (AnnexedCountry country: annexedCountries) {
            if (country.getCountryId() != countryIdAnnexedTo) annexedColonies.add(country);
        }

        return getAvailableFossilResources(countryId, annexedColonies, addPowerPlant);
    }

    public EnumMap<FossilBuildingType, Boolean> getAvailableFossilResources(int countryId, List<AnnexedCountry> annexedCountries, boolean addPowerPlant) {

        // The constant row must hold at least ten flags, read in the fixed order below.
        boolean[] availableFossil = CountryConstants.availableFossilResources[countryId];

        EnumMap<FossilBuildingType, Boolean> availableFossilEnumMap = new EnumMap<>(FossilBuildingType.class);
        availableFossilEnumMap.put(FossilBuildingType.GOLD_MINE, availableFossil[0]);
        availableFossilEnumMap.put(FossilBuildingType.IRON_MINE, availableFossil[1]);
        availableFossilEnumMap.put(FossilBuildingType.COPPER_MINE, availableFossil[2]);
        availableFossilEnumMap.put(FossilBuildingType.PLUMBUM_MINE, availableFossil[3]);
        availableFossilEnumMap.put(FossilBuildingType.OIL_MINE, availableFossil[4]);
        availableFossilEnumMap.put(FossilBuildingType.ALUMINUM_MINE, availableFossil[5]);
        availableFossilEnumMap.put(FossilBuildingType.RUBBER_MINE, availableFossil[6]);
        availableFossilEnumMap.put(FossilBuildingType.SAWMILL, availableFossil[7]);
        availableFossilEnumMap.put(FossilBuildingType.QUARRY, availableFossil[8]);
        availableFossilEnumMap.put(FossilBuildingType.URANIUM_MINE, availableFossil[9]);
        // POWER_PLANT is present as a key only when requested, or when getAvailableById reports it
        // for an annexed country.
        if (addPowerPlant) { availableFossilEnumMap.put(FossilBuildingType.POWER_PLANT, true); }

        // Annexed countries only add types, never remove them; the loop stops early once all ten
        // resource flags are true.
        for (AnnexedCountry country: annexedCountries) {

            for (FossilBuildingType fossilBuildingType: FossilBuildingType.values()) {
                if (CountryConstants.getAvailableById(fossilBuildingType, country.getCountryId())) {
                    availableFossilEnumMap.put(fossilBuildingType, true);
                }
            }

            if (addPowerPlant) { availableFossilEnumMap.put(FossilBuildingType.POWER_PLANT, true); }

            if (availableFossilEnumMap.get(FossilBuildingType.GOLD_MINE) &&
                    availableFossilEnumMap.get(FossilBuildingType.IRON_MINE) &&
                    availableFossilEnumMap.get(FossilBuildingType.COPPER_MINE) &&
                    availableFossilEnumMap.get(FossilBuildingType.PLUMBUM_MINE) &&
                    availableFossilEnumMap.get(FossilBuildingType.OIL_MINE) &&
                    availableFossilEnumMap.get(FossilBuildingType.ALUMINUM_MINE) &&
                    availableFossilEnumMap.get(FossilBuildingType.RUBBER_MINE) &&
                    availableFossilEnumMap.get(FossilBuildingType.SAWMILL) &&
                    availableFossilEnumMap.get(FossilBuildingType.QUARRY) &&
                    availableFossilEnumMap.get(FossilBuildingType.URANIUM_MINE)) {
                break;
            }

        }

        return availableFossilEnumMap;
    }

    /**
     * Builds the map lookup keyed by "0" plus the country id (id 7 gives "07", 12 gives "012"):
     * the player first, then live countries, then annexed ones. Each entry is the shared
     * CountryOnMap from the map controller, changed in place.
     */
    public HashMap<String, CountryOnMap> getCountriesOnMap() {
        HashMap<String, CountryOnMap> result = new HashMap<>();

        MapController mapController = GameEngineController.getInstance().getMapController();

        PlayerCountry playerCountry = PlayerCountry.getInstance();
        int playerCountryId = playerCountry.getId();
        String playerCountryMapId = "0" + playerCountryId;
        String playerCountryRes = playerCountry.getResByNameCountry();
        CountryOnMap playerCountryOnMap = mapController.getCountryOnMapById(playerCountryId);
        playerCountryOnMap.setMapId(playerCountryMapId);
        playerCountryOnMap.setFullName(playerCountryRes);

        playerCountryOnMap.setHasAnnexedCountries(
                AnnexationController.getInstance().ifHasAnnexedCounties(playerCountryId)
        );
        // Entries not flagged as updated have their annexation fields reset; flagged ones keep
        // what was set on them.
        if (!playerCountryOnMap.isUpdated()){
            playerCountryOnMap.setAnnexed(false);
            playerCountryOnMap.setAnnexedById(-1);
            playerCountryOnMap.setAnnexorNameVisible(false);

        }
        result.put(playerCountryMapId, playerCountryOnMap);

        for (Country country: countries) {
            int currentCountryId = country.getId();
            String currentCountryMapId = "0" + currentCountryId;
            String currentCountryRes = ResByName.stringById(country.getId());

            CountryOnMap currentCountryOnMap = mapController.getCountryOnMapById(currentCountryId);
            currentCountryOnMap.setFullName(currentCountryRes);
            currentCountryOnMap.setMapId(currentCountryMapId);
            if (!currentCountryOnMap.isUpdated()){
                currentCountryOnMap.setAnnexed(false);
                currentCountryOnMap.setAnnexedById(-1);
                currentCountryOnMap.setAnnexorNameVisible(false);
            }

            boolean hasAnnexedCountries = AnnexationController.getInstance().ifHasAnnexedCounties(currentCountryId);
            currentCountryOnMap.setHasAnnexedCountries(hasAnnexedCountries);


            result.put(currentCountryMapId, currentCountryOnMap);
        }

        List<AnnexedCountry> annexedCountries = GameEngineController.getInstance().getAnnexationController().getAnnexedCountries();

        AnnexationController aController = GameEngineController.getInstance().getAnnexationController();
        for (int i = 0; i < annexedCountries.size(); i++) {

            AnnexedCountry annexedCountry = annexedCountries.get(i);

            if (annexedCountry != null) {

                String currentCountryMapId = "0" + annexedCountry.getCountryId();
                CountryOnMap currentCountryOnMap = mapController.getCountryOnMapById(annexedCountry.getCountryId());
                currentCountryOnMap.setFullName(GameEngineController.getString(CountryConstants.namesId[annexedCountry.getCountryId()]));
                currentCountryOnMap.setMapId(currentCountryMapId);
                if (!currentCountryOnMap.isUpdated()){
                    currentCountryOnMap.setAnnexed(true);
                    currentCountryOnMap.setAnnexedById(annexedCountry.getAnnexedById());
                    currentCountryOnMap.setAnnexorNameVisible(false);
                }

                // When the stored annexer is neither the player nor a live country, ownership
                // moves on. It goes to the player if the player annexed that annexer. Otherwise it
                // goes to the annexer's own annexer when that still exists, else to the player
                // when no countries remain, else to a random live country. Only one step is
                // followed per call.
                if(annexedCountry.getAnnexedById() != PlayerCountry.getInstance().getId()
                        && getCountryById(annexedCountry.getAnnexedById()) == null) { // если страна было аннексирована

                    if(aController.getAnnexedCountryById(annexedCountry.getAnnexedById()) != null
                            && aController.getAnnexedCountryById(annexedCountry.getAnnexedById()).getAnnexedById() == PlayerCountry.getInstance().getId()) { // если та стр была аннексирована игроком
                        annexedCountry.setAnnexedById(PlayerCountry.getInstance().getId());

                    } else if(aController.getAnnexedCountryById(annexedCountry.getAnnexedById()) != null
                            && getCountryById(aController.getAnnexedCountryById(annexedCountry.getAnnexedById()).getAnnexedById()) != null) {
                        // - the annexer was annexed by a country that still exists

                        annexedCountry.setAnnexedById(aController.getAnnexedCountryById(annexedCountry.getAnnexedById()).getAnnexedById());

                    } else if(getCountryNonSort().size() == 0) {
                        // - если больше некуда передавать

                        annexedCountry.setAnnexedById(PlayerCountry.getInstance().getId());

                    } else {
                        // - рандом одно страны
                        annexedCountry.setAnnexedById(
                                getCountryNonSort().get(RandomHelper.randomBetween(0, getCountryNonSort().size() - 1)).
                                        getId()
                        );
                    }
                }

                // Annexed entries are always marked annexed with the resolved owner, even when the
                // updated flag kept older values above.
                currentCountryOnMap.setAnnexed(true);
                currentCountryOnMap.setAnnexedById(annexedCountry.getAnnexedById());

                result.put(currentCountryMapId, currentCountryOnMap);

            }

        }

        return result;
    }

    /**
     * The player asks a country to join. The country's demand counter goes up, and the outcome
     * depends on relative total potential, shared religion and relationship, with one random draw
     * deciding success.
     */
    public void demandSurrender(int countryId) {
        if(GameEngineController.getInstance().getCountriesController().getCountryById(countryId) == null) {
            GameEngineController.onEvent(EventType.EVENT_INFO, new BundleUtil().mes(GameEngineController.getString(R.string.trade_annexed_country_name)).get());
            return;
        }

        PlayerCountry playerCountry = PlayerCountry.getInstance();
        BigInteger playerCountryStrength = playerCountry.getMilitaryTotalPotential();

        Country country = getCountryById(countryId);
        BigInteger countryStrength = country.getMilitaryTotalPotential();
        country.setSurrenderDemandsAmount(country.getSurrenderDemandsAmount() + 1);

        if (playerCountryStrength.compareTo(countryStrength.multiply(BigInteger.valueOf(2))) > 0) {
            // condition 1: player is more than twice as strong - random chance of success
            boolean haveSameReligion = country.getReligion().equals(ReligionController.getInstance().getReligion().getCurrentReligion());
            // The strength ratio uses integer division and is kept between 1 and 50; a shared
            // religion divides 2000 by it.
            int multiplier = playerCountry.getMilitaryTotalPotential().divide(country.getMilitaryTotalPotential()).min(BigInteger.valueOf(50)).max(BigInteger.ONE).intValue();
            int randomResult = haveSameReligion ? 2000 / multiplier : 2000;
            // Below a relationship of 90, the range grows with the gap to 100. Example: same
            // religion, ratio 10, relationship 60 gives 200 × 40 = 8000, so success needs the draw
            // to hit 8, about one chance in 8000. At relationship 95 the range is 200.
            int baseValue = country.getRelationship() < 90 ? randomResult * (100 - (int)country.getRelationship()) : randomResult;
            int actualValue = RandomHelper.randomBetween(0, baseValue);
            if (actualValue == 8) {
                AnnexationController.getInstance().annexCountry(country, -1, -1);
                GameEngineController.getInstance().getCountriesController().deleteCountry(countryId);
                GameEngineController.onEvent(EventType.BASE_INFO,
                        new BundleUtil()
                            .res(R.drawable.bg_diplomat)
                            .mes(R.string.description_require_to_join_us_completed)
                            .get()
                );
            } else {
                // A failed request costs 3 relationship; the weaker-player branch below costs 5.
                country.setRelationship(country.getRelationship() - 3, true);
                GameEngineController.onEvent(EventType.COUNTRY_MESSAGE,
                        new BundleUtil()
                            .id(countryId)
                            .mes(R.string.description_require_to_join_us_refused)
                            .get()
                );
            }
        } else {
            // condition 2: the country refuses and is offended
            country.setRelationship(country.getRelationship() - 5, true);
            // Each rejection text is chosen with about even odds.
            String answer = RandomHelper.randomBetween(0, 100) < 50 ? GameEngineController.getString(R.string.require_to_join_rejection_1) : GameEngineController.getString(R.string.require_to_join_rejection_2);
            GameEngineController.onEvent(EventType.COUNTRY_MESSAGE, new BundleUtil().id(countryId).mes(answer).get());

            // condition 3: declaration of war under certain conditions
            if (playerCountryStrength.compareTo(countryStrength) < 1
                    && !InAppShopController.getInstance().getAttacksDisabled()
                    && country.getRelationship() < 1
                    && !GameEngineController.getInstance().getMeetingsController().getNoWars()) {
                // War starts only when the player is not stronger, the relationship is below 1,
                // attacks are not disabled in the shop and meetings have not banned wars;
                // initAttackOnPlayer then also checks for running invasions.
                initAttackOnPlayer(country, true, 1.0);
            }

        }

        // Written at the end, so the demand counter and the relationship change are saved.
        new CountryRepository().update(country);
    }

    /**
     * The country's base travel days times a coefficient from its army, truncated. Example: 12
     * days × 0.75 gives 9. The id must belong to a live country.
     */
    public int getMilitaryTravelingDays(int countryId) {
        Country country = getCountryById(countryId);
        double travellingDays = country.getTravellingDays();
        double coefficient = getMilitaryTravelCoefficient(country);
        return (int) (travellingDays * coefficient);
    }

    /**
     * The distance is taken between the two ids, while the coefficient comes from the army of the
     * country with id fromCountryId.
     */
    public int getMilitaryTravelingDays(int fromCountryId, int targetId) {
        Country country = getCountryById(fromCountryId);
        double travellingDays = CountryDistances.getDistance(fromCountryId, targetId);
        double coefficient = getMilitaryTravelCoefficient(country);

        return (int) (travellingDays * coefficient);
    }

    /**
     * Builds a type-to-amount map from the units; if two units share a type, the later one wins.
     */
    private double getMilitaryTravelCoefficient(Country country) {
        Map<ArmyUnitType, String> army = new HashMap<>();

        for (ArmyUnit unit : country.getArmyUnits()) {
            army.put(unit.getType(), unit.getAmount());
        }

        return InvasionController.getInstance().calculateInvasionTravelTimeCoefficient(army);
    }

    /**
     * Converts the country to the player's current religion and saves the row at once;
     * updateIndeology does the same for ideology.
     */
    public void updateReligion(int countryId) {
        Country country = getCountryById(countryId);
        country.setReligion(ReligionController.getInstance().getReligion().getCurrentReligion());
        new CountryRepository().update(country);
    }

    public void updateIdeology(int countryId) {
        Country country = getCountryById(countryId);
        country.setIdeologyType(IdeologyController.getInstance().getIdeology().getCurrentIdeology());
        new CountryRepository().update(country);
    }

    public void applySendHelpEffect(int countryId, String resKey, BigDecimal value) {
        TradeRatesFactory factory = new TradeRatesFactory();
        // The relationship gain is the buy price times the amount sent, divided by 1500 and
        // rounded down to 2 places. Example: a price of 3 and 1000 units give 2.00.
        BigDecimal deltaRelation = factory.getBuyPriceForType(resKey).multiply(value).divide(new BigDecimal(1500), 2, BigDecimal.ROUND_DOWN);

        Country country = getCountryById(countryId);
        country.setRelationship(country.getRelationship() +  deltaRelation.doubleValue());
        new CountryRepository().update(country);
    }

    public void upholdSovereignty(Country country) {
        country.setRelationship(country.getRelationship() + 2);
        // The counter is set to 1, not increased; resetDataPerYear clears it.
        country.setUpholdSovereigntyAmount(1);
        new CountryRepository().update(country);
        GameEngineController.onEvent(EventType.COUNTRY_MESSAGE,
                new BundleUtil()
                    .id(country.getId())
                    .mes(R.string.diplomacy_we_appreciate_your_support)
                    .get()
        );
    }

    public void offendCountry(Country country) {
        // The loss is randomBetween(0, 10) plus 5.
        int delta = RandomHelper.randomBetween(0, 10) + 5;
        country.setRelationship(country.getRelationship() - delta);
        new CountryRepository().update(country);

        GameEngineController.onEvent(EventType.COUNTRY_MESSAGE,
            new BundleUtil()
                .id(country.getId())
                .mes(getAbuseAnswer())
                .get()
        );

        // checking for diplomatic treaties and the possibility of invasion
        if (country.getRelationship() < 29) {

            // Below 29, a message is added whenever embassyDestroy reports true for this country.
            if(DiplomacyController.getInstance().embassyDestroy(country.getId())) {
                GameEngineController.getInstance().getMessagesController().addMessage(new NonaggressionCancelRelationMessage(country));
            }

            //внезапная, если позволяют обстоятельства
            if (!GameEngineController.getInstance().getMeetingsController().getNoWars()
                    && !InAppShopController.getInstance().getAttacksDisabled()
                    && country.getMilitaryPotential().compareTo(PlayerCountry.getInstance().getMilitaryPotential(false, null).multiply(BigInteger.valueOf(3))) > 0) {

                // A surprise attack needs a country potential above three times the player's, wars
                // allowed and attacks not disabled. koef 0.5 is passed here; demandSurrender
                // passes 1.0.
                initAttackOnPlayer(country, false, 0.5);
            }

        }
        /* offend state mission */
        MissionsController.getInstance().checkMissionForCompletion(MissionType.OFFEND_STATE, MissionType.OFFEND_STATE.toString(), 1);
    }

    /**
     * Any draw other than 2, 3 or 4 gives the first answer.
     */
    public int getAbuseAnswer() {
        int answer;

        switch (RandomHelper.randomBetween(1, 4)) {
            case 2:
                answer = R.string.abuse_answer_2;
                break;
            case 3:
                answer = R.string.abuse_answer_3;
                break;
            case 4:
                answer = R.string.abuse_answer_4;
                break;
            default:
                answer = R.string.abuse_answer_1;
                break;
        }

        return answer;
    }

    /**
     * No attack is made while this country already invades the player. When playerAttack is true,
     * none is made either while the player is attacking this country.
     */
    private void initAttackOnPlayer(Country country, boolean playerAttack, double koef) {
            boolean canAttack = true;
            if (playerAttack) {
                for (Invasion invasion : InvasionController.getInstance().getPlayersAttacks()) {
                    if (invasion.getTargetCountryId() == country.getId()) {
                        canAttack = false;
                        break;
                    }
                }
            }
            for (Invasion invasion : InvasionController.getInstance().getPlayersDefences()) {
                if (invasion.getInvaderCountryId() == country.getId()) {
                    canAttack = false;
                    break;
                }
            }
        if (canAttack) {
            InvasionController.getInstance().createAttackAgainstPlayer(country.getId(), koef);
        }
    }

    public BigDecimal getCoupDetatCost(Country newCountry) {
        BigDecimal shieldPrice = new TradeRatesFactory().getBuyPriceForType(MilitaryBuildingType.SHIELD.toString());

        // The cost is the country's total potential divided by the shield buy price, rounded half
        // up, with a minimum of 10. Example: 50000 over 200 gives 250.
        BigDecimal costCoup = new BigDecimal(newCountry.getMilitaryTotalPotential()).divide(shieldPrice, 0, BigDecimal.ROUND_HALF_UP);

        if (costCoup.compareTo(BigDecimal.TEN) < 0) {
            costCoup = BigDecimal.TEN;
        }
        return costCoup;
    }

    /**
     * Returns amount divided by 1000 × relationship factor × power factor, to 2 places.
     */
    public double calculateGrowthOfRelation(BigInteger amount, long toCountryId) {

        // coeff 1
        BigDecimal countryRelations = BigDecimal.valueOf(getInstance().getCountryById(toCountryId).getRelationship());
        // The relationship factor is 2 − 0.015 × relationship, kept between 0.5 and 2: 60 gives
        // 1.1, and 100 or more gives 0.5.
        BigDecimal constAmount = BigDecimal.valueOf(2).subtract(BigDecimal.valueOf(0.015).multiply(countryRelations));

        if (constAmount.compareTo(BigDecimal.valueOf(2)) > 0) constAmount = BigDecimal.valueOf(2);
        if (constAmount.compareTo(BigDecimal.valueOf(0.5)) < 0) constAmount = BigDecimal.valueOf(0.5);

        // coeff 2
        BigDecimal myPotentialBd = new BigDecimal(PlayerCountry.getInstance().getMilitaryTotalPotential());
        BigDecimal enemyPotentialBd = new BigDecimal(getInstance().getCountryById(toCountryId).getMilitaryTotalPotential());

        // The power factor is the target's potential over the player's, to 2 places, kept between
        // 0.5 and 1. Example: 300 against 1000 gives 0.3, raised to 0.5. With amount 5000 and
        // relationship 60, the result is 5000 / 550 = 9.09.
        BigDecimal powerCoef = enemyPotentialBd.divide(myPotentialBd, 2, RoundingMode.HALF_UP);

        if (powerCoef.compareTo(BigDecimal.ONE) > 0) powerCoef = BigDecimal.ONE;
        if (powerCoef.compareTo(BigDecimal.valueOf(0.5)) < 0) powerCoef = BigDecimal.valueOf(0.5);

        BigDecimal divider = BigDecimal.valueOf(1000).multiply(constAmount).multiply(powerCoef);

        return new BigDecimal(amount).divide(divider, 2, RoundingMode.HALF_UP).doubleValue();
    }
}
