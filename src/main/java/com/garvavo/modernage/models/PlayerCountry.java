/*
 * Holds the player's own country as one shared object: its resources, buildings, population
 * segments, army units, taxes, ministries and counters. getInstance builds that object from the
 * database on first use. If the country row is missing or a required part fails to load, it
 * rebuilds the country from defaults through restartCountry and saves the result. Other methods
 * read and change the loaded state. They work out army upkeep, unit capacity, production rates and
 * bonuses, and several setters write changes straight back to the database. getUpdateString turns
 * the scalar fields into the SQL UPDATE used to persist the country row.
 */
package com.garvavo.modernage.models;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.garvavo.modernage.CountryConstants;
import com.garvavo.modernage.R;
import com.garvavo.modernage.activities.BaseActivity;
import com.garvavo.modernage.activities.MainActivity;
import com.garvavo.modernage.adapters.ResourceCostAdapter;
import com.garvavo.modernage.controllers.ArmyBuildingController;
import com.garvavo.modernage.controllers.CalendarController;
import com.garvavo.modernage.controllers.DraftController;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.GemsInstantController;
import com.garvavo.modernage.controllers.InteractiveController;
import com.garvavo.modernage.controllers.MessagesController;
import com.garvavo.modernage.controllers.MilitaryResourcesController;
import com.garvavo.modernage.controllers.MinistriesController;
import com.garvavo.modernage.controllers.MissionsController;
import com.garvavo.modernage.controllers.SellOutInfoController;
import com.garvavo.modernage.controllers.UserSettingsController;
import com.garvavo.modernage.dialogs.DesertionDialog;
import com.garvavo.modernage.enums.ArmyBuildType;
import com.garvavo.modernage.enums.ArmyUnitType;
import com.garvavo.modernage.enums.BanditType;
import com.garvavo.modernage.enums.BigResearchType;
import com.garvavo.modernage.enums.DomesticBuildingType;
import com.garvavo.modernage.enums.FossilBuildingType;
import com.garvavo.modernage.enums.IndustryType;
import com.garvavo.modernage.enums.LastRestartType;
import com.garvavo.modernage.enums.MilitaryBuildingType;
import com.garvavo.modernage.enums.MissionType;
import com.garvavo.modernage.enums.OtherResourceType;
import com.garvavo.modernage.enums.PopulationSegmentType;
import com.garvavo.modernage.factories.ArmyBuildFactory;
import com.garvavo.modernage.factories.ArmyUnitFactory;
import com.garvavo.modernage.factories.DomesticBuildFactory;
import com.garvavo.modernage.factories.FossilBuildFactory;
import com.garvavo.modernage.factories.MilitaryBuildFactory;
import com.garvavo.modernage.factories.MinistryBuildingFactory;
import com.garvavo.modernage.factories.PopulationFactory;
import com.garvavo.modernage.interfaces.DatabaseRepository;
import com.garvavo.modernage.interfaces.Savable;
import com.garvavo.modernage.repository.ArmyBuildingRepository;
import com.garvavo.modernage.repository.ArmyUnitRepository;
import com.garvavo.modernage.repository.DomesticBuildingRepository;
import com.garvavo.modernage.repository.DomesticResourcesRepository;
import com.garvavo.modernage.repository.FossilBuildingRepository;
import com.garvavo.modernage.repository.FossilResourcesRepository;
import com.garvavo.modernage.repository.MainResourcesRepository;
import com.garvavo.modernage.repository.MilitaryResourcesRepository;
import com.garvavo.modernage.repository.MinistriesRepository;
import com.garvavo.modernage.repository.MinistryBuildingRepository;
import com.garvavo.modernage.repository.MinistryStatisticRepository;
import com.garvavo.modernage.repository.NuclearProgramRepository;
import com.garvavo.modernage.repository.PlayerCountryRepository;
import com.garvavo.modernage.repository.PopulationSegmentRepository;
import com.garvavo.modernage.repository.TaxesRepository;
import com.garvavo.modernage.updated.ArmyUnitUpdated;
import com.garvavo.modernage.utils.CountryPotentialCalculator;
import com.garvavo.modernage.utils.KievanLog;
import com.garvavo.modernage.utils.ResByName;
import com.garvavo.modernage.utils.UpdatesListener;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.List;
import java.util.Locale;

/**
 * Player-side country that adds to BaseCountry the player's counters, upkeep state, gems,
 * experience, custom names and the building and population lists. It keeps one shared instance in
 * ourInstance, which getInstance fills and dropPlayerCountry clears. Several methods read or write
 * ourInstance or call getInstance() instead of using this, so they behave as expected only when
 * called on that shared instance.
 */
public class PlayerCountry extends BaseCountry implements Savable {

    /**
     * The single loaded player country; null until the first getInstance call and again after
     * dropPlayerCountry.
     */
    private static PlayerCountry ourInstance;

    /**
     * Resource key for the country name; getInstance and restartCountry overwrite it from
     * CountryConstants.names by id, so this default matters only before either runs.
     */
    private String name = "country_name_kievrus";
    /**
     * Warning counters for food, taxes and rating; restartCountry resets all three to zero and
     * getUpdateString stores them.
     */
    private int warnedFood;
    private int warnedTaxes;
    private int warnedRating;
    protected List<PopulationSegment> populationSegments;
    protected List<ArmyBuilding> armyBuildings;
    /**
     * Boxed Double; restartCountry sets it to -0.02, and getUpdateString prints it with %f at six
     * decimals, e.g. -0.020000.
     */
    private Double populationGrowth;

    private int meetingsCooldown;

    private int nuclearProgramDaysLeft;

    private Taxes taxes;

    private Ministries ministries;
    private Statistics ministryStatistics;
    /**
     * Days of army upkeep still covered; updateMaintenanceArmy resets it to 180 and
     * payMaintenanceArmy acts only once it is zero or less.
     */
    private int maintenanceDaysLeftArmy;
    /**
     * Gold for the army's upkeep over the days left, summed in updateMaintenanceArmy and raised by
     * updateAddMaintenanceArmy when units are added.
     */
    private BigDecimal maintenanceGoldCost = BigDecimal.ZERO;
    /**
     * Cached display text for maintenanceDaysLeftArmy; it is not stored by getUpdateString, so
     * getInstance rebuilds it after loading.
     */
    private String maintenanceDateText = "";

    private LastRestartType lastRestart;
    private long gems;
    private BigResearchType currentResearch;
    protected List<FossilBuilding> fossilBuildings;
    protected List<DomesticBuilding> domesticBuildings;
    private int experience;
    /**
     * Empty means the player has set no capital name; isCapitalName tests for that, and
     * getInstance turns a loaded null back into empty.
     */
    private String capitalName = "";  //название столицы
    /**
     * Player's own country name; empty means unset, and getResByNameCountry then falls back to the
     * localized name for the id.
     */
    private String countryName = "";//свое имя страны
    /**
     * Unlike the other building lists, a failed load of this list does not trigger a rebuild in
     * getInstance; the field just stays unset.
     */
    private List<MinistryBuilding> ministryBuildings;

    public Statistics getMinistryStatistics() {
        return ministryStatistics;
    }

    public void setMinistryStatistics(Statistics ministryStatistics) {
        this.ministryStatistics = ministryStatistics;
    }

    /**
     * Synchronized, so concurrent first calls build one instance. It loads row 1 of the country
     * table, then each part by the country's id. A missing resource record, building list (other
     * than ministry buildings), population list, taxes, or an empty army unit list sets
     * errorWhileLoading, which discards everything loaded and restarts the country. Missing
     * ministries or ministry statistics are instead regenerated and saved on their own. After
     * loading, it refreshes the calendar view and records crash-report keys.
     */
    public static synchronized PlayerCountry getInstance() {
        if (ourInstance == null) {
            KievanLog.main("PlayerCountry -> getInstance() - ourInstance == null");
            // Context is fetched up front but used only for the locale string passed to the
            // crash-report keys at the end.
            Context context = GameEngineController.getContext();

            DatabaseRepository repository = new PlayerCountryRepository();
            // The country row is always looked up with key 1, and getUpdateString also writes to
            // ID 1; the loaded id then selects the related rows for every part below.
            ourInstance = (PlayerCountry) repository.findById(1);

            boolean errorWhileLoading = false;

            if (ourInstance != null) {
                KievanLog.log("PlayerCountry -> getInstance() -> ourInstance != null, loading data...");

                // The name is not read from the stored row but derived from the loaded id through
                // CountryConstants.names, so an id outside that table throws here.
                ourInstance.name = CountryConstants.names[ourInstance.getId()];
                // Null names from the database are turned back into empty strings because
                // isCapitalName, isCountryName and getUpdateString call string methods on them.
                if (ourInstance.capitalName == null){
                    ourInstance.capitalName = "";
                }
                if (ourInstance.countryName == null){
                    ourInstance.countryName = "";
                }
                // Rebuilds the derived date text from the loaded days-left value, since that text
                // is not stored.
                ourInstance.updateMaintenanceText();

                MainResources mainResources = new MainResourcesRepository().findById(ourInstance.id);

                if (mainResources != null) {
                    ourInstance.setMainResources(mainResources);
                } else {
                    errorWhileLoading = true;
                }

                MilitaryResources militaryResources = new MilitaryResourcesRepository().findById(ourInstance.id);

                if (militaryResources != null) {
                    ourInstance.setMilitaryResources(militaryResources);
                } else {
                    errorWhileLoading = true;
                }

                FossilResources fossilResources = new FossilResourcesRepository().findById(ourInstance.id);

                if (fossilResources != null) {
                    ourInstance.setFossilResources(fossilResources);
                } else {
                    errorWhileLoading = true;
                }

                DomesticResources domesticResources = new DomesticResourcesRepository().findById(ourInstance.id);
                if (domesticResources != null) {
                    ourInstance.setDomesticResources(domesticResources);
                } else {
                    errorWhileLoading = true;
                }

                NuclearProgram nuclearProgram = new NuclearProgramRepository().findById(ourInstance.id);
                if (nuclearProgram != null) {
                    ourInstance.setNuclearProgram(nuclearProgram);
                } else {
                    errorWhileLoading = true;
                }

                DatabaseRepository<ArmyBuilding> armyBRep = new ArmyBuildingRepository();
                List<ArmyBuilding> armyBuildings = armyBRep.listAll("COUNTRY_ID", ourInstance.id);

                if (armyBuildings != null) {
                    ourInstance.setArmyBuildings(armyBuildings);
                } else {
                    errorWhileLoading = true;
                }

                DatabaseRepository<FossilBuilding> fossilBRep = new FossilBuildingRepository();
                List<FossilBuilding> fossilBuildings = fossilBRep.listAll("COUNTRY_ID", ourInstance.id);

                if (fossilBuildings != null) {
                    ourInstance.setFossilBuildings(fossilBuildings);
                } else {
                    errorWhileLoading = true;
                }

                DatabaseRepository<DomesticBuilding> domesticBRep = new DomesticBuildingRepository();
                List<DomesticBuilding> domesticBuildings = domesticBRep.listAll("COUNTRY_ID", ourInstance.id);

                if (domesticBuildings != null) {
                    ourInstance.setDomesticBuildings(domesticBuildings);
                } else {
                    errorWhileLoading = true;
                }

                DatabaseRepository<MinistryBuilding> ministriesRep = new MinistryBuildingRepository();
                List<MinistryBuilding> ministryBuildings = ministriesRep.listAll("COUNTRY_ID", ourInstance.id);

                if (ministryBuildings != null) {
                    ourInstance.setMinistryBuildings(ministryBuildings);
                }

                DatabaseRepository<PopulationSegment> populationRep = new PopulationSegmentRepository();
                List<PopulationSegment> populationSegments = populationRep.listAll("COUNTRY_ID", ourInstance.id);

                if (populationSegments != null) {
                    ourInstance.setPopulationSegments(populationSegments);
                } else {
                    errorWhileLoading = true;
                }

                DatabaseRepository<ArmyUnit> armyUnitsRep = new ArmyUnitRepository();
                List<ArmyUnit> armyUnits = armyUnitsRep.listAll("COUNTRY_ID", ourInstance.id);

                // An empty unit list counts as a load failure too, so a country whose unit rows
                // are all gone is fully restarted rather than loaded with no army.
                if (armyUnits != null && armyUnits.size() != 0) {
                    ourInstance.setArmyUnits(armyUnits);
                } else {
                    errorWhileLoading = true;
                }

                TaxesRepository taxesRepository = new TaxesRepository();
                Taxes taxes = taxesRepository.load();
                if (taxes != null) {
                    ourInstance.setTaxes(taxes);
                } else {
                    errorWhileLoading = true;
                }

                MinistriesRepository ministryRepository = new MinistriesRepository();
                Ministries ministries = ministryRepository.loadAll();

                // Missing ministries do not mark an error; defaults for this country id are built
                // and saved at once so the next load finds them.
                if (ministries != null) {
                    ourInstance.setMinistries(ministries);
                } else {
                    ourInstance.setMinistries(MinistriesController.getPlayerCountryMinistries(String.valueOf(ourInstance.getId())));
                    ministryRepository.saveAll(ourInstance.getMinistries());
                }

                MinistryStatisticRepository ministryStatisticRepository = new MinistryStatisticRepository();
                repository = ministryStatisticRepository;
                Statistics ministryStatistics = ministryStatisticRepository.loadAll();
                // Statistics follow the same pattern as the ministries: build defaults and save
                // them with the arguments 1 and 0 when nothing is stored.
                if (ministryStatistics != null) {
                    ourInstance.setMinistryStatistics(ministryStatistics);
                } else {
                    ourInstance.setMinistryStatistics(MinistriesController.getPlayerStatistics());
                    ministryStatisticRepository.saveAll(ourInstance.getMinistryStatistics(), 1, 0);
                }
            }

            // A missing row and a partial load are handled the same way: the partly loaded object
            // is replaced, so any parts that did load are lost and the country restarts as
            // GameEngineController.playerCountryId.
            if (ourInstance == null || errorWhileLoading) {
                KievanLog.log("PlayerCountry -> getInstance() -> ourInstance == " +
                        (ourInstance == null ? "null" : "not null") + ", errorWhileLoading = " +
                        errorWhileLoading + " init new data");
                // ourInstance must be assigned before restartCountry runs, because that method
                // writes every field through ourInstance rather than this.
                ourInstance = new PlayerCountry();
                ourInstance.restartCountry(GameEngineController.playerCountryId);

                KievanLog.main("PlayerCountry -> restarted country, saved. quarry - " +
                        ourInstance.getResourcesByType(FossilBuildingType.QUARRY));

                // Writes the freshly restarted country row; restartCountry has already saved the
                // related records.
                new PlayerCountryRepository().save(ourInstance);
                repository.update(ourInstance);
            }

            // Runs on both the load and the restart paths, so the calendar view is refreshed
            // whenever the singleton is first created.
            UpdatesListener.updateCalendarView(CalendarController.getInstance().getCurrentDateString());

            //Логи для крашалитикса
            FirebaseCrashlytics.getInstance().setCustomKey("Страна игрока", ourInstance.getName());

            FirebaseCrashlytics.getInstance().setCustomKey("Имена страны/столицы", ourInstance.getCountryName()+ "/" + ourInstance.getCapitalName());

            FirebaseCrashlytics.getInstance().setCustomKey("Локализация", context.getString(R.string.curent_locale));

            FirebaseCrashlytics.getInstance().setCustomKey("Доступ к морю", ourInstance.isSeaAccess());

            FirebaseCrashlytics.getInstance().setCustomKey("Население страны", ourInstance.getMainResources().getPopulation().toString());

            FirebaseCrashlytics.getInstance().setCustomKey("Количество кристаллов", ourInstance.getGems());

            FirebaseCrashlytics.getInstance().setCustomKey("Рейтинг правителя", ourInstance.getMainResources().getRating());

            FirebaseCrashlytics.getInstance().setCustomKey("Количество опыта", ourInstance.getExperience());

            FirebaseCrashlytics.getInstance().setCustomKey("Военный потенциал", ourInstance.getMilitaryTotalPotential().toString());

            FirebaseCrashlytics.getInstance().setCustomKey("Площадь страны", ourInstance.getArea().toString());

            FirebaseCrashlytics.getInstance().setCustomKey("Голоса на собрании", ourInstance.getVotes());
        }

        return ourInstance;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public void setId(int id) {
        this.id = id;
    }

    public List<PopulationSegment> getPopulationSegments() {
        return populationSegments;
    }

    public void setPopulationSegments(List<PopulationSegment> populationSegments) {
        this.populationSegments = populationSegments;
    }

    public List<ArmyBuilding> getArmyBuildings() {
        return armyBuildings;
    }

    public void setArmyBuildings(List<ArmyBuilding> armyBuildings) {
        this.armyBuildings = armyBuildings;
    }

    public Double getPopulationGrowth() {
        return populationGrowth;
    }

    public void setPopulationGrowth(Double populationGrowth) {
        this.populationGrowth = populationGrowth;
    }

    public int getMeetingsCooldown() {
        return meetingsCooldown;
    }

    public void setMeetingsCooldown(int meetingsCooldown) {
        this.meetingsCooldown = meetingsCooldown;
    }

    @Override
    public String getName() {
        return name;
    }

    public int getWarnedFood() {
        return warnedFood;
    }

    public void setWarnedFood(int warnedFood) {
        this.warnedFood = warnedFood;
    }

    public int getWarnedTaxes() {
        return warnedTaxes;
    }

    public void setWarnedTaxes(int warnedTaxes) {
        this.warnedTaxes = warnedTaxes;
    }

    public int getWarnedRating() {
        return warnedRating;
    }

    public void setWarnedRating(int warnedRating) {
        this.warnedRating = warnedRating;
    }

    public int getNuclearProgramDaysLeft() {
        return nuclearProgramDaysLeft;
    }

    public void setNuclearProgramDaysLeft(int nuclearProgramDaysLeft) {
        this.nuclearProgramDaysLeft = nuclearProgramDaysLeft;
    }

    public Taxes getTaxes() {
        return taxes;
    }

    public void setTaxes(Taxes taxes) {
        this.taxes = taxes;
    }

    public Ministries getMinistries() {
        return ministries;
    }

    public void setMinistries(Ministries ministries) {
        this.ministries = ministries;
    }

    public int getMaintenanceDaysLeftArmy() {
        return maintenanceDaysLeftArmy;
    }

    public void setMaintenanceDaysLeftArmy(int maintenanceDaysLeftArmy) {
        this.maintenanceDaysLeftArmy = maintenanceDaysLeftArmy;
    }

    public BigDecimal getMaintenanceGoldCost() {
        return maintenanceGoldCost;
    }

    public void setMaintenanceGoldCost(BigDecimal maintenanceGoldCost) {
        this.maintenanceGoldCost = maintenanceGoldCost;
    }

    public LastRestartType getLastRestart() {
        return lastRestart;
    }

    public void setLastRestart(LastRestartType lastRestart) {
        this.lastRestart = lastRestart;
    }

    public long getGems() {
        return gems;
    }

    public void setGems(long gems) {
        this.gems = gems;
    }

    public BigResearchType getCurrentResearch() {
        return currentResearch;
    }

    public void setCurrentResearch(BigResearchType currentResearch) {
        this.currentResearch = currentResearch;
    }

    public List<FossilBuilding> getFossilBuildings() {
        return fossilBuildings;
    }

    public void setFossilBuildings(List<FossilBuilding> fossilBuildings) {
        this.fossilBuildings = fossilBuildings;
    }

    public List<DomesticBuilding> getDomesticBuildings() {
        return domesticBuildings;
    }

    public void setDomesticBuildings(List<DomesticBuilding> domesticBuildings) {
        this.domesticBuildings = domesticBuildings;
    }

    public int getExperience() {
        return experience;
    }

    public void setExperience(int experience) {
        this.experience = experience;
    }

    public void increaseExperience(int experience) {
        this.experience += experience;
    }

    /**
     * Cases have no break, so the check for a given type falls into every case listed after it.
     * Passing FIX_TAXES returns true if lastRestart is FIX_TAXES, FIX_TAXES_NDS,
     * FIX_CHANGE_POWER_PLANT or FIX_ARTISANS_POWER_PLANT. Since restartCountry sets
     * FIX_ARTISANS_POWER_PLANT, a freshly restarted country returns true for all five listed
     * types. A type not listed in the switch returns false.
     */
    public boolean isRestartType(LastRestartType type) {
        switch (type) {
            case UNKNOWN:
                if (lastRestart == LastRestartType.UNKNOWN) {
                    return true;
                }
            case FIX_TAXES:
                if (lastRestart == LastRestartType.FIX_TAXES) {
                    return true;
                }
            case FIX_TAXES_NDS:
                if (lastRestart == LastRestartType.FIX_TAXES_NDS) {
                    return true;
                }
            case FIX_CHANGE_POWER_PLANT:
                if (lastRestart == LastRestartType.FIX_CHANGE_POWER_PLANT) {
                    return true;
                }
            case FIX_ARTISANS_POWER_PLANT:
                if (lastRestart == LastRestartType.FIX_ARTISANS_POWER_PLANT) {
                    return true;
                }
        }

        return false;
    }

    /**
     * Starts a new 180-day upkeep period and recomputes its full gold cost from the current units.
     * The days must be set before the loop, because getArmyUnitMaintenanceCost multiplies by the
     * days left. For example, a per-day cost of 0.5 and 10 units give 0.5 × 180 × 10 = 900 gold
     * for that unit type. The loop walks the unit list backwards but only sums, so order does not
     * change the total.
     */
    public void updateMaintenanceArmy() {
        setMaintenanceDaysLeftArmy(180);
        BigDecimal maintenanceGoldCost = BigDecimal.ZERO;

        for (int i = getArmyUnits().size() - 1; i >= 0; i--) {
            ArmyUnit unit = getArmyUnits().get(i);
            maintenanceGoldCost = maintenanceGoldCost.add(getArmyUnitMaintenanceCost(unit.getType(), new BigDecimal(unit.getAmount())));
        }

        setMaintenanceGoldCost(maintenanceGoldCost);

        updateMaintenanceText();
    }

    public void updateMaintenanceText() {
        // Formats the days left as a date string through CalendarController; call it after any
        // change to maintenanceDaysLeftArmy so getMaintenanceDateText stays in step.
        maintenanceDateText = CalendarController.getInstance().getFormatTime(maintenanceDaysLeftArmy);
    }

    /**
     * Per-day cost from ArmyUnitFactory times the days still left, times the unit count. With 60
     * days left, a cost of 0.5 and 4 units the result is 0.5 × 60 × 4 = 120. The double product is
     * turned into a BigDecimal before multiplying by count.
     */
    public BigDecimal getArmyUnitMaintenanceCost(ArmyUnitType type, BigDecimal count) {
        double cost = ArmyUnitFactory.getMaintenanceCost(type);
        return BigDecimal.valueOf(cost * (double)getMaintenanceDaysLeftArmy()).multiply(count);
    }

    /**
     * Adds the upkeep of newly added units for the rest of the current period. Nothing is added
     * once the period has run out, because payMaintenanceArmy recomputes the whole cost when the
     * next period is bought.
     */
    public void updateAddMaintenanceArmy(ArmyUnitType type, BigDecimal count) {
        if (getMaintenanceDaysLeftArmy() > 0) {
            BigDecimal cost = getArmyUnitMaintenanceCost(type, count);
            setMaintenanceGoldCost(maintenanceGoldCost.add(cost));
        }
    }

    /**
     * Only acts when the upkeep period has expired. It charges the stored gold cost, at least 1,
     * through the gems purchase flow. The callback then starts a new period, saves the country
     * row, refreshes unit and main views, and closes the desertion dialog and its messages. The
     * callback writes ourInstance, so this is meant for the shared instance.
     */
    public void payMaintenanceArmy() {
        if (getMaintenanceDaysLeftArmy() <= 0) {
            ResourceCostAdapter adapter = new ResourceCostAdapter(1);
            adapter.addResource(OtherResourceType.GOLD, maintenanceGoldCost.max(BigDecimal.ONE));

            GemsInstantController.getInstance()
                    .buyResourceOnGems(adapter, () -> {
                        updateMaintenanceArmy();
                        PlayerCountryRepository repository = new PlayerCountryRepository();
                        repository.update(ourInstance);

                        UpdatesListener.update(ArmyUnitUpdated.class);
                        UpdatesListener.updateFrag(MainActivity.class);
                        UpdatesListener.close(DesertionDialog.class);
                        MessagesController.getInstance().updateDesertionMessages();
                    });
        }
    }

    /**
     * Without technologies the nuclear program is passed as null, so the calculator counts units
     * alone; the other arguments are passed through as given.
     */
    public BigInteger getMilitaryPotential(boolean technologies, BanditType banditType) {
        CountryPotentialCalculator calculator = new CountryPotentialCalculator();
        
        return calculator.getMilitaryPotential(armyUnits, technologies ? nuclearProgram : null, true, id, banditType, true);
    }

    /**
     * The army's potential with technologies, as shown beside the countries' potentials.
     */
    @JsonIgnore
    public BigInteger getMilitaryPotential() {
        return getMilitaryPotential(true, null);
    }

    /**
     * Total potential also counts the army buildings and the nuclear program, unlike
     * getMilitaryPotential.
     */
    public BigInteger getMilitaryTotalPotential() {
        CountryPotentialCalculator calculator = new CountryPotentialCalculator();

        return calculator.getMilitaryTotalPotential(armyUnits, armyBuildings, nuclearProgram, true, id);
    }

    /**
     * Same total as the no-argument form but for a caller-supplied unit list, still paired with
     * this country's buildings and nuclear program.
     */
    public BigInteger getMilitaryTotalPotential(List<ArmyUnit> units) {
        CountryPotentialCalculator calculator = new CountryPotentialCalculator();

        return calculator.getMilitaryTotalPotential(units, armyBuildings, nuclearProgram, true, id);
    }

    /**
     * Scans backwards, so if two segments share a type the later one in the list wins; returns
     * null when none matches, and callers below use the result without a null check.
     */
    public PopulationSegment getSegmentByType(PopulationSegmentType type) {
        PopulationSegment segment;

        for (int i = populationSegments.size() - 1; i >= 0; i--) {
            segment = populationSegments.get(i);
            if (segment.getType().equals(type))
                return segment;
        }
        return null;
    }

    /**
     * Bonus is the artisan count divided by 20,000,000 at four decimals, capped at 1. For example,
     * 5,000,000 artisans give 0.25 and 30,000,000 give 1. With realPopulation on a country whose
     * restart check for FIX_ARTISANS_POWER_PLANT passes, the live count is replaced by 30% of the
     * country's starting population: 10,000,000 becomes 3,000,000, giving 0.15. An ARTISANS
     * segment must exist, since its count is read even when it is then replaced.
     */
    public BigDecimal getArtisansBonus(boolean realPopulation) {
        PopulationSegment segment = getSegmentByType(PopulationSegmentType.ARTISANS);
        BigDecimal resource = segment.getCount();

        // The restart check and the country id come from the shared instance, not from this.
        if (realPopulation && getInstance().isRestartType(LastRestartType.FIX_ARTISANS_POWER_PLANT)) {
            resource = new BigDecimal(CountryConstants.populations[getInstance().getId()] * 0.30).setScale(0, RoundingMode.HALF_EVEN);
        }

        // Divides at scale 4 with HALF_DOWN, then goes through a double, so the result can carry a
        // binary-rounded scale rather than exactly four decimals.
        BigDecimal artisansBonus = BigDecimal.valueOf(
                resource.divide(new BigDecimal("2E+7"), 4, RoundingMode.HALF_DOWN).doubleValue());
        if (artisansBonus.compareTo(BigDecimal.ONE) > 0) {
            artisansBonus = BigDecimal.ONE;
        }

        return artisansBonus;
    }

    /**
     * Backward scan returning the last building of the type, or null; callers such as the forge
     * and capacity methods use the result without checking for null.
     */
    public DomesticBuilding getDomesticBuildingByType(DomesticBuildingType type) {
        for (int i = domesticBuildings.size() - 1; i >= 0; i--) {
            DomesticBuilding building = domesticBuildings.get(i);
            if (building.getType().equals(type))
                return building;
        }
        return null;
    }

    public ArmyBuilding getArmyBuildingByType(ArmyBuildType type) {
		for (int i = armyBuildings.size() - 1; i >= 0; i--) {
			ArmyBuilding building = armyBuildings.get(i);
			if (building.getType().equals(type))
				return building;
		}
		return null;
	}

    /**
     * Takes any Enum and relies on equals, so a value from a different enum type simply never
     * matches and yields null.
     */
    public MinistryBuilding getMinistryBuildingByType(Enum type) {
        for (MinistryBuilding building : ministryBuildings) {
            if (building.getType().equals(type)) {
                return building;
            }
        }
        return null;
    }

    public List<MinistryBuilding> getMinistryBuildings() {
        return ministryBuildings;
    }

    public void setMinistryBuildings(List<MinistryBuilding> ministryBuildings) {
        this.ministryBuildings = ministryBuildings;
    }

    /**
     * Forges still allowed is 99 minus those built and those queued, never below zero. With 10
     * built and 3 queued the result is 86, and with 97 built and 5 queued it is 0. The queue size
     * is taken as an absolute value, so a negative queue figure still counts against the limit.
     */
    public int getMaxAvailableForgesAmount() {
        int forgesInQueueAmount = Math.abs(ArmyBuildingController.getInstance().getQueueSize(ArmyBuildType.FORGE).intValue());
        int buildForgesAmount = (int)getArmyBuildingByType(ArmyBuildType.FORGE).getAmount();
        int maxForgeAmount = 99 - buildForgesAmount - forgesInQueueAmount;
        return Math.max(maxForgeAmount, 0);
    }

    /**
     * Speed factor is 1 plus 0.01 for each forge above the number the country started with (column
     * 3 of CountryConstants.militaryBuildings). Starting with 2 and now having 7 gives 1.05, and
     * having 1 gives 0.99. The step is built with new BigDecimal(double), which keeps the exact
     * binary value of the product, so the result has many digits rather than exactly two. The
     * start count comes from the shared instance's id.
     */
    public BigDecimal getDrillUnitSpeedCoeff() {
        PlayerCountry country = com.garvavo.modernage.models.PlayerCountry.getInstance();
        BigDecimal res = BigDecimal.ONE;
        int forgeAmount = (int)getArmyBuildingByType(ArmyBuildType.FORGE).getAmount();
        int deltaRound = forgeAmount - CountryConstants.militaryBuildings[country.getId()][3];
        if (deltaRound != 0) {
            // увеличиваем на 1% за каждую кузницу сверх первоначальной,
            // с которой начинает страна
            res = res.add(new BigDecimal(deltaRound * 0.01));
        }
        KievanLog.log("getDrillUnitSpeedCoeff: " + res);

        return res;
    }

    /**
     * Each unit type gets 100 slots per building of its matching type: SWORDSMAN from BARRACKS,
     * ARCHER from WORKSHOP, SPEARMAN from STABLE, HORSEMAN from AERODROME. WARSHIP and
     * SIEGE_WEAPON share SHIPYARD slots. The free count is slots minus units owned minus units
     * queued in the draft. For example, 3 barracks, 120 swordsmen and 30 queued give 300 − 120 −
     * 30 = 150. Any other type returns zero.
     */
    public BigInteger getArmyUnitMaxAllowedByType(ArmyUnitType type, boolean withQueue) {
        BigInteger allowedCount;
        BigInteger result;

        BigInteger inQueueCount;
        BigInteger unitCount;

        DraftController draftController = GameEngineController.getInstance()
                .getDraftController();

        switch (type) {
            case SWORDSMAN:
                // The building amount may be fractional, so 100 × amount is built from its string
                // form and cut down to whole slots.
                allowedCount = new BigDecimal(String.valueOf(100L * getArmyBuildingByType(ArmyBuildType.BARRACKS).getAmount()))
                        .setScale(0, RoundingMode.DOWN)
                        .toBigInteger();

                unitCount = new BigDecimal(getArmyUnitByType(ArmyUnitType.SWORDSMAN).getAmount())
                        .setScale(0, RoundingMode.DOWN)
                        .toBigInteger();

                inQueueCount = draftController.getArmyUnitsInQueue(ArmyUnitType.SWORDSMAN);

                result = allowedCount.subtract(unitCount).subtract(inQueueCount);

                // A negative remainder is clamped to zero unless withQueue is set, in which case
                // the shortfall is returned as a negative number.
                return result.compareTo(BigInteger.ZERO) > 0 || withQueue ? result : BigInteger.ZERO;
            case ARCHER:
                allowedCount = new BigDecimal(String.valueOf(100L * getArmyBuildingByType(ArmyBuildType.WORKSHOP).getAmount()))
                        .setScale(0, RoundingMode.DOWN)
                        .toBigInteger();

                unitCount = new BigDecimal(getArmyUnitByType(ArmyUnitType.ARCHER).getAmount())
                        .setScale(0, RoundingMode.DOWN)
                        .toBigInteger();

                inQueueCount = draftController.getArmyUnitsInQueue(ArmyUnitType.ARCHER);

                result = allowedCount.subtract(unitCount).subtract(inQueueCount);

                return result.compareTo(BigInteger.ZERO) > 0 || withQueue ? result : BigInteger.ZERO;
            case SPEARMAN:
                allowedCount = new BigDecimal(String.valueOf(100L * getArmyBuildingByType(ArmyBuildType.STABLE).getAmount()))
                        .setScale(0, RoundingMode.DOWN)
                        .toBigInteger();

                unitCount = new BigDecimal(getArmyUnitByType(ArmyUnitType.SPEARMAN).getAmount())
                        .setScale(0, RoundingMode.DOWN)
                        .toBigInteger();

                inQueueCount = draftController.getArmyUnitsInQueue(ArmyUnitType.SPEARMAN);

                result = allowedCount.subtract(unitCount).subtract(inQueueCount);

                return result.compareTo(BigInteger.ZERO) > 0 || withQueue ? result : BigInteger.ZERO;
            case HORSEMAN:
                allowedCount = new BigDecimal(String.valueOf(100L * getArmyBuildingByType(ArmyBuildType.AERODROME).getAmount()))
                        .setScale(0, RoundingMode.DOWN)
                        .toBigInteger();

                unitCount = new BigDecimal(getArmyUnitByType(ArmyUnitType.HORSEMAN).getAmount())
                        .setScale(0, RoundingMode.DOWN)
                        .toBigInteger();

                inQueueCount = draftController.getArmyUnitsInQueue(ArmyUnitType.HORSEMAN);

                result = allowedCount.subtract(unitCount).subtract(inQueueCount);

                return result.compareTo(BigInteger.ZERO) > 0 || withQueue ? result : BigInteger.ZERO;
            // Both ship-built types draw from one pool, so the same remainder is returned for
            // either. For example, 2 shipyards give 200 slots; 50 warships, 10 queued, 30 siege
            // weapons and 20 queued leave 90.
            case WARSHIP:
            case SIEGE_WEAPON:
                allowedCount = new BigDecimal(String.valueOf(100L * getArmyBuildingByType(ArmyBuildType.SHIPYARD).getAmount()))
                        .setScale(0, RoundingMode.DOWN)
                        .toBigInteger();

                unitCount = new BigDecimal(getArmyUnitByType(ArmyUnitType.WARSHIP).getAmount())
                        .setScale(0, RoundingMode.DOWN)
                        .toBigInteger();

                inQueueCount = draftController.getArmyUnitsInQueue(ArmyUnitType.WARSHIP);

                BigInteger catapultCount = new BigDecimal(getArmyUnitByType(ArmyUnitType.SIEGE_WEAPON).getAmount())
                        .setScale(0, RoundingMode.DOWN)
                        .toBigInteger();

                BigInteger catapultsInQueueCount = draftController.getArmyUnitsInQueue(ArmyUnitType.SIEGE_WEAPON);

                result = allowedCount
                        .subtract(unitCount)
                        .subtract(inQueueCount)
                        .subtract(catapultCount)
                        .subtract(catapultsInQueueCount);

                return result.compareTo(BigInteger.ZERO) > 0 || withQueue ? result : BigInteger.ZERO;
            default:
                return BigInteger.ZERO;
        }
    }

    /**
     * Forward scan, so the first building of the type is returned, unlike the backward scans
     * above; null when there is none.
     */
    public FossilBuilding getFossilBuildingByType(FossilBuildingType type) {
        for (FossilBuilding building : fossilBuildings) {
            if (building.getType().equals(type))
                return building;
        }
        return null;
    }

    /**
     * Reads from the shared instance's military resources and truncates each amount toward zero to
     * a whole number. A type with no case here returns zero.
     */
    public BigInteger getMilitaryResourcesAmountByType(MilitaryBuildingType type) {
        BigInteger amount = BigInteger.ZERO;
        MilitaryResources resources = getInstance().getMilitaryResources();
        switch (type) {
            case SHIELD:
                amount = resources.getShields().toBigInteger();
                break;
            case HELMET:
                amount = resources.getHelmets().toBigInteger();
                break;
            case SHIP:
                amount = resources.getShips().toBigInteger();
                break;
            case BOW:
                amount = resources.getBows().toBigInteger();
                break;
            case SPEAR:
                amount = resources.getSpears().toBigInteger();
                break;
            case SWORD:
                amount = resources.getSwords().toBigInteger();
                break;
        }
        return amount;
    }

    @Override
    public BigDecimal getResourcesByType(String resourcesType) {
        IndustryType industryType = IndustryType.getInd(resourcesType);
        switch (industryType) {
            case POPULATION:
                PopulationSegment segment = getSegmentByType(IndustryType.getPopulation(resourcesType));
                return segment.getCount();
            case GEMS:
                return new BigDecimal(getGems());
            case EXPERIENCE:
                return new BigDecimal(experience);
            default:
                return super.getResourcesByType(resourcesType);
        }
    }

    @Override
    public void setResourcesByType(String resourcesType, BigDecimal count) {
        IndustryType industryType = IndustryType.getInd(resourcesType);
        switch (industryType) {
            case POPULATION:
                if (resourcesType.equals("ARTISANS") || resourcesType.equals("PEASANTS")) {
                    count = count.max(BigDecimal.ONE);
                }

                count = count.setScale(0, RoundingMode.HALF_EVEN);

                BigDecimal warriorsDifferences = getResourcesByType(resourcesType).subtract(count);
                decResourcesByType(OtherResourceType.POPULATION, warriorsDifferences);

                PopulationSegment segment = getSegmentByType(IndustryType.getPopulation(resourcesType));
                segment.setCount(count);
                new PopulationSegmentRepository().update(segment);
                break;
            case GEMS:
                setGems(count.longValue());
                new PlayerCountryRepository().update(this);
                ((BaseActivity) GameEngineController.getContext()).updateGemsUI();
                break;
            case EXPERIENCE:
                // intValue drops any fraction and wraps values beyond the int range.
                setExperience(count.intValue());
                new PlayerCountryRepository().update(this);
                break;
            default:
                super.setResourcesByType(resourcesType, count);
        }
    }

    /**
     * Each call adds one production tick of the given type to the shared instance's stock. The
     * stock grows by bonus ÷ build time, while the PRODUCE mission is credited with (1 + bonus) ÷
     * build time. With a build time of 20 and a bonus of 0.5, the stock gains 0.025 and the
     * mission 0.075. A type without a case leaves the stock unchanged but still credits the
     * mission.
     */
    public void addMilitaryResource(MilitaryBuildingType type) {
        MilitaryResources res = getInstance().getMilitaryResources();
        MilitaryResourcesController controller = MilitaryResourcesController.getInstance();
        BigDecimal bonus = controller.getMilitaryBonusResourceProduction();
        switch (type) {
            case SHIELD:
                res.setShields(res.getShields().add(applyBuildingSpeed(type, bonus)));
                break;
            case HELMET:
                res.setHelmets(res.getHelmets().add(applyBuildingSpeed(type, bonus)));
                break;
            case SHIP:
                res.setShips(res.getShips().add(applyBuildingSpeed(type, bonus)));
                break;
            case BOW:
                res.setBows(res.getBows().add(applyBuildingSpeed(type, bonus)));
                break;
            case SPEAR:
                res.setSpears(res.getSpears().add(applyBuildingSpeed(type, bonus)));
                break;
            case SWORD:
                res.setSwords(res.getSwords().add(applyBuildingSpeed(type, bonus)));
                break;
        }
        MissionsController.getInstance().updateMission(MissionType.PRODUCE, type.toString(),
                applyBuildingSpeed(type, BigDecimal.ONE.add(bonus)).doubleValue());

    }

    /**
     * Divides the rate by the type's build time, rounding down at four decimals; a build time of
     * zero makes the division throw.
     */
    private BigDecimal applyBuildingSpeed(MilitaryBuildingType type, BigDecimal bonus) {
        BigDecimal time = new BigDecimal(MilitaryBuildFactory.costBuild(type).getTime());
        return bonus.divide(time, 4, RoundingMode.DOWN);
    }

    @Override
    public BigDecimal getArmyCount() {
        BigDecimal sum = BigDecimal.ZERO;

        for (int i = armyUnits.size() - 1; i >= 0; i--) {
            ArmyUnit unit = armyUnits.get(i);
            sum = sum.add(new BigDecimal(unit.getAmount()));
        }

        return sum;
    }

    /**
     * Перезагрузка игры с новой страной
     **/
    public synchronized void restartCountry(int countryId) {
        SharedPreferences shared = GameEngineController.getShared();
        // Loads user settings before the tutorial checks below, since isLaunchTutorial reads them.
        UserSettingsController.init();

        // Picks the tutorial step. The tutorial runs only after the country-select first-load flag
        // is set, tutorial launch is enabled, and FirstRestartForSelectCountry is still unset;
        // that flag is then set so later restarts skip it.
        if (shared.getBoolean("FirstLoadGameSelectCountry", false)) {
            if (UserSettingsController.isLaunchTutorial()) {
                if (GameEngineController.getShared().getBoolean("FirstRestartForSelectCountry", false)) {
                    // Если страна была выбрана уже, то освобождаем руки игроку
                    InteractiveController.getInstance().setStep(-1);
                } else {
                    // первый запуск, то ведем tutorial
                    InteractiveController.getInstance().setStep(1);
                    GameEngineController.getShared().edit().putBoolean("FirstRestartForSelectCountry", true).apply();
                }
            } else {// выбрал пропуск туториала, начинаем easy mode
                InteractiveController.getInstance().setStep(0);
                SellOutInfoController.getInstance().setStartEasyTime();
            }
        } else {
            // не включаем туториал
            InteractiveController.getInstance().setStep(0);
        }
        shared.edit().putBoolean("PlayerRestartLoadingStatus", true).apply();

        ourInstance.id = countryId;
        ourInstance.name = CountryConstants.names[countryId];

        //логика рестарта
        ourInstance.lastRestart = LastRestartType.FIX_ARTISANS_POWER_PLANT;
        ourInstance.currentResearch = BigResearchType.RESEARCH_NOTHING;
        ourInstance.setPopulationGrowth(-0.02);
        ourInstance.warnedFood = 0;
        ourInstance.warnedTaxes = 0;
        ourInstance.warnedRating = 0;
        // Votes, sea access and area come from the CountryConstants tables indexed by countryId,
        // so the id must be a valid index into each table.
        ourInstance.votes = CountryConstants.votes[countryId];
        ourInstance.seaAccess = CountryConstants.sea[countryId] == 1;
        ourInstance.area = new BigInteger(String.valueOf(CountryConstants.areas[countryId]));
        ourInstance.nuclearProgramDaysLeft = 365;
        ourInstance.setGems(600);
        ourInstance.setExperience(0);

        // Main resources are rebuilt first because the population loop below adds each segment's
        // count to the country's population total.
        ourInstance.mainResources = new MainResources();
        ourInstance.mainResources.setBudgetGoldMine(0.0);
        ourInstance.mainResources.setBudgetGrowth(0.0);
        ourInstance.mainResources.setBudget(5000d);
        ourInstance.mainResources.setBudgetMinus(0);
        ourInstance.mainResources.setRating(50.0);
        ourInstance.mainResources.setCountryId(countryId);

        ourInstance.populationSegments = PopulationFactory.createDefaultPopulation(countryId);
        for (int i = ourInstance.populationSegments.size() - 1; i >= 0; i--) {
            PopulationSegment segment = ourInstance.populationSegments.get(i);
            ourInstance.addResourcesByType(OtherResourceType.POPULATION, segment.getCount());
        }

        ourInstance.militaryResources = new MilitaryResources();
        // Sets every military, fossil and domestic type to zero so no field is left unset in the
        // rows saved later; stone and wood are then raised to the country's starting values.
        for (int i = MilitaryBuildingType.values().length - 1; i >= 0; i--) {
            ourInstance.militaryResources.setAmountByType(MilitaryBuildingType.values()[i], BigDecimal.ZERO);
        }
        ourInstance.militaryResources.setCountryId(countryId);

        ourInstance.fossilResources = new FossilResources();
        for (int i = FossilBuildingType.values().length - 1; i >= 0; i--) {
            ourInstance.fossilResources.setAmountByType(FossilBuildingType.values()[i], BigDecimal.ZERO);
        }
        ourInstance.fossilResources.setStone(BigDecimal.valueOf(CountryConstants.stone[countryId]));
        ourInstance.fossilResources.setWood(BigDecimal.valueOf(CountryConstants.wood[countryId]));
        ourInstance.fossilResources.setCountryId(countryId);

        ourInstance.domesticResources = new DomesticResources();
        for (int i = DomesticBuildingType.values().length - 1; i >= 0; i--) {
            ourInstance.domesticResources.setAmountByType(DomesticBuildingType.values()[i], BigDecimal.ZERO);
        }
        ourInstance.domesticResources.setCountryId(countryId);

        ourInstance.nuclearProgram = new NuclearProgram();
        ourInstance.nuclearProgram.setNuclearProgramStatus(BigDecimal.ZERO);
        ourInstance.nuclearProgram.setMbr(BigDecimal.ZERO);
        ourInstance.nuclearProgram.setCountryId(countryId);
        NuclearProgramRepository programRepository = new NuclearProgramRepository();
        // Saved from this instance's field, which is the same object as ourInstance.nuclearProgram
        // only when called on the singleton.
        programRepository.save(nuclearProgram);

        ourInstance.armyBuildings = ArmyBuildFactory.createDefaultBuildings(countryId);
        ourInstance.fossilBuildings = FossilBuildFactory.createDefaultBuildings(countryId);
        ourInstance.domesticBuildings = DomesticBuildFactory.createDefaultBuildings(countryId);
        ourInstance.ministryBuildings = MinistryBuildingFactory.createDefaultBuildings(countryId);

        MinistryBuildingRepository ministryBuildingsRepository = new MinistryBuildingRepository();
        // Ministry buildings are saved right after creation, while the other building lists are
        // saved at the end after the tutorial resources are added.
        ministryBuildingsRepository.saveAll(ourInstance.ministryBuildings);

        ourInstance.taxes = new Taxes();
        ourInstance.taxes.setValueAddedTax(0);
        ourInstance.taxes.setCorporateTax(0);
        ourInstance.taxes.setIncomeTax(0);
        ourInstance.taxes.setExciseTax(0);
        ourInstance.taxes.setEcoTax(0);
        TaxesRepository taxesRep = new TaxesRepository();
        taxesRep.save(taxes);

        ourInstance.armyUnits = ArmyUnitFactory.createDefaultUnits(countryId);
        // Ministries and their statistics are regenerated and saved here, matching what
        // getInstance does when either is missing.
        ourInstance.ministries = MinistriesController.getPlayerCountryMinistries(String.valueOf(countryId));
        MinistriesRepository ministryRepository = new MinistriesRepository();
        ministryRepository.saveAll(ministries);

        ourInstance.setMinistryStatistics(MinistriesController.getPlayerStatistics());
        MinistryStatisticRepository ministryStatisticRepository = new MinistryStatisticRepository();
        ministryStatisticRepository.saveAll(ourInstance.getMinistryStatistics(), 1, 0);
        
        // Must run after the default units are created, since it sums their upkeep, and it starts
        // the first 180-day period.
        ourInstance.updateMaintenanceArmy();

        // Adds the tutorial starting stock before the resource rows below are saved, so the stored
        // rows already include it.
        addResForTutorial();

        PopulationSegmentRepository segmentRepository = new PopulationSegmentRepository();
        segmentRepository.saveAll(populationSegments);

        MainResourcesRepository mainRepository = new MainResourcesRepository();
        mainRepository.save(mainResources);
        MilitaryResourcesRepository militaryRepository = new MilitaryResourcesRepository();
        militaryRepository.save(militaryResources);
        FossilResourcesRepository fossilRepository = new FossilResourcesRepository();
        fossilRepository.save(fossilResources);
        DomesticResourcesRepository domesticRepository = new DomesticResourcesRepository();
        domesticRepository.save(domesticResources);

        ArmyBuildingRepository armyBuildingRepository = new ArmyBuildingRepository();
        armyBuildingRepository.saveAll(armyBuildings);
        FossilBuildingRepository fossilBuildingRepository = new FossilBuildingRepository();
        fossilBuildingRepository.saveAll(fossilBuildings);
        DomesticBuildingRepository domesticBuildingRepository = new DomesticBuildingRepository();
        domesticBuildingRepository.saveAll(domesticBuildings);

        ArmyUnitRepository armyUnitRepository = new ArmyUnitRepository();
        armyUnitRepository.saveAll(armyUnits);

        // Clears the in-progress flag only after every part above has been saved.
        shared.edit().putBoolean("PlayerRestartLoadingStatus", false).apply();
    }

    /**
     * Adds to the shared instance enough stock for the first tutorial actions. That is the stone,
     * wood and gold for one SALT building, the bows, swords and warriors for ten ARCHER units, the
     * stone and wood for one BARRACKS, and 100 more of the SAWMILL resource. restartCountry calls
     * it before saving, and it adds to existing amounts rather than setting them.
     */
    public void addResForTutorial() {
        ourInstance.addResourcesByType(FossilBuildingType.QUARRY, DomesticBuildFactory.costBuild(DomesticBuildingType.SALT).getCost(FossilBuildingType.QUARRY));
        ourInstance.addResourcesByType(FossilBuildingType.SAWMILL, DomesticBuildFactory.costBuild(DomesticBuildingType.SALT).getCost(FossilBuildingType.SAWMILL));
        ourInstance.addResourcesByType(OtherResourceType.GOLD, DomesticBuildFactory.costBuild(DomesticBuildingType.SALT).getCost(OtherResourceType.GOLD));

        KievanLog.main("PlayerCountry -> restartCountry() - added res for tutorial. quarry - "
                + ourInstance.getResourcesByType(FossilBuildingType.QUARRY));

        ourInstance.addResourcesByType(MilitaryBuildingType.BOW, ArmyUnitFactory.costBuild(ArmyUnitType.ARCHER)
                .getCost(MilitaryBuildingType.BOW).multiply(BigDecimal.TEN));
        ourInstance.addResourcesByType(MilitaryBuildingType.SWORD, ArmyUnitFactory.costBuild(ArmyUnitType.ARCHER)
                .getCost(MilitaryBuildingType.SWORD).multiply(BigDecimal.TEN));
        ourInstance.addResourcesByType(PopulationSegmentType.WARRIORS, ArmyUnitFactory.costBuild(ArmyUnitType.ARCHER)
                .getCost(PopulationSegmentType.WARRIORS).multiply(BigDecimal.TEN));
        ourInstance.addResourcesByType(FossilBuildingType.QUARRY, ArmyBuildFactory.costBuild(ArmyBuildType.BARRACKS).getCost(FossilBuildingType.QUARRY));
        ourInstance.addResourcesByType(FossilBuildingType.SAWMILL, ArmyBuildFactory.costBuild(ArmyBuildType.BARRACKS).getCost(FossilBuildingType.SAWMILL));
        ourInstance.addResourcesByType(FossilBuildingType.SAWMILL, new BigDecimal("100"));  //добавил для тутора

    }

    /**
     * True only for a non-null, non-empty name; comparing to the empty string ignoring case is the
     * same as testing for emptiness.
     */
    public boolean isCapitalName() {
        return capitalName != null && !capitalName.equalsIgnoreCase("");
    }

    public String getCapitalName() {
        return capitalName;
    }

    public void setCapitalName(String capitalName) {
        this.capitalName = capitalName;
    }

    public boolean isCountryName() {
        return countryName != null && !countryName.equalsIgnoreCase("");
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    /**
     * Prefers the player's custom country name and falls back to the localized string for the
     * country id when none is set.
     */
    public String getResByNameCountry(){
        if (isCountryName()) {
            return getCountryName();
        }
        return ResByName.stringById(id);
    }

    /**
     * Clears the singleton so the next getInstance call reloads everything from the database or
     * restarts the country.
     */
    public static void dropPlayerCountry() {
        PlayerCountry.ourInstance = null;
    }

    /**
     * Locale.US keeps %f printing a dot as the decimal separator whatever the device locale is.
     * Single quotes in the two names become '*' so they cannot end the quoted SQL strings. The
     * arguments must stay in the same order as the placeholders in UPDATE, and the final 1 targets
     * the same row key that getInstance loads.
     */
    @Override
    public String getUpdateString() {
        return String.format(Locale.US, UPDATE,
                countryName.replace("'", "*"),
                capitalName.replace("'", "*"),
                populationGrowth,
                votes,
                seaAccess ? 1 : 0,
                String.valueOf(area),
                warnedFood,
                warnedTaxes,
                warnedRating,
                meetingsCooldown,
                nuclearProgramDaysLeft,
                maintenanceDaysLeftArmy,
                String.valueOf(maintenanceGoldCost),
                String.valueOf(lastRestart),
                gems,
                currentResearch,
                experience,
                1
        );
    }

    /**
     * Template for getUpdateString. Text columns and the upkeep cost are quoted with '%s', while
     * AREA is inserted unquoted as a %s number string. Adding a column here needs a matching
     * argument at the same position there.
     */
    private static final String UPDATE = "UPDATE PLAYER_COUNTRY SET  " +
            "COUNTRY_NAME = '%s', " +
            "CAPITAL_NAME = '%s', " +
            "POPULATION_GROWTH = %f, " +
            "VOTES = %d, " +
            "SEA = %d, " +
            "AREA = %s, " +
            "WARNED_FOOD = %d, " +
            "WARNED_TAXES = %d, " +
            "WARNED_RATING = %d, " +
            "MEETINGS_COOLDOWN = %d, " +
            "NUCLEAR_PROGRAM_DAYS_LEFT = %d, " +
            "MAINTENANCE_DAYS_LEFT_ARMY = %d, " +
            "MAINTENANCE_GOLD_COST = '%s', " +
            "LAST_RESTART_TYPE = '%s', " +
            "GEMS = %d, " +
            "CURRENT_BIG_RESEARCH = '%s', " +
            "EXPERIENCE = %d " +
            "WHERE ID = %d";

    /**
     * Valid only after updateMaintenanceText has run; until then it returns the empty default.
     */
    public String getMaintenanceDateText() {
        return maintenanceDateText;
    }
}
