package com.garvavo.modernage.controllers;

import android.content.SharedPreferences;
import com.garvavo.modernage.activities.BaseActivity;
import com.garvavo.modernage.controllers3DBattle.Save3DGameController;
import com.garvavo.modernage.enums.BigResearchType;
import com.garvavo.modernage.interfaces.Savable;
import com.garvavo.modernage.models.ArmyUnit;
import com.garvavo.modernage.models.Bandits;
import com.garvavo.modernage.models.Country;
import com.garvavo.modernage.models.MinistryBuilding;
import com.garvavo.modernage.models.MinistryBuildingQueueItem;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.repository.DatabaseHelper;
import com.garvavo.modernage.repository.Save3DRepository;
import com.garvavo.modernage.utils.KievanLog;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Holds one shared, lazily filled reference to each game controller, and writes the whole game
 * state to the database in saveGame.
 */
public class GameEngineController {

    /**
     * These caches are static, so every GameEngineController instance reads and fills the same
     * set. Clearing a field makes the next getter call fetch the controller again.
     */
    private static DomesticResourcesController domesticResourcesController;
    private static MinistryProductionController ministryProductionController;
    private static SpiesController spiesController;
    private static CountriesController countriesController;
    private static MapController mapController;
    private static SaboteurController saboteurController;
    private static DrillLevelController drillLevelController;
    private static InvasionController invasionController;
    private static CaravanController caravanController;
    private static PartyController partyController;
    private static PopulationController populationController;
    private static TradeController tradeController;
    private static ResearchController researchController;
    private static LawsController lawsController;
    private static ReligionController religionController;
    private static InAppShopController inAppShopController;
    private static MeetingsController meetingsController;
    private static AnnexationController annexationController;
    private static NewsController newsController;
    private static TributeController tributeController;
    private static ArmyBuildingController armyBuildingController;
    private static StorageController storageController;
    private static NewspaperController newspaperController;
    private static AchievementController achievementController;
    private static MessagesController messagesController;
    private static NuclearProgramController nuclearProgramController;
    private static Save3DGameController save3DGameController;
    private static Save3DRepository save3DRepository;

    /**
     * Set whenever one of the getters below has to fill a cache. Fields start as null, so the
     * first access of each controller also sets it.
     */
    private static boolean controllersRestarted = false;

    /**
     * Each getter in this pattern fetches the singleton, sets controllersRestarted and calls
     * addAllObservers(false) only when the cache is null. Later calls return the cached reference
     * without either side effect.
     */
    public DomesticResourcesController getDomesticResourcesController() {
        if (domesticResourcesController == null) {
            controllersRestarted = true;
            domesticResourcesController = DomesticResourcesController.getInstance();
            addAllObservers(false);
        }
        return domesticResourcesController;
    }

    public MinistryProductionController getMinistryProductionController() {
        if (ministryProductionController == null) {
            controllersRestarted = true;
            ministryProductionController = MinistryProductionController.getInstance();
            addAllObservers(false);
        }
        return ministryProductionController;
    }

    public SpiesController getSpiesController() {
        if (spiesController == null) {
            controllersRestarted = true;
            spiesController = SpiesController.getInstance();
            addAllObservers(false);
        }
        return spiesController;
    }

    public CountriesController getCountriesController() {
        if (countriesController == null) {
            controllersRestarted = true;
            countriesController = CountriesController.getInstance();
            addAllObservers(false);
        }
        return countriesController;
    }

    public MapController getMapController() {
        if (mapController == null) {
            controllersRestarted = true;
            mapController = MapController.getInstance();
            addAllObservers(false);
        }
        return mapController;
    }

    public SaboteurController getSaboteurController() {
        if (saboteurController == null) {
            controllersRestarted = true;
            saboteurController = SaboteurController.getInstance();
            addAllObservers(false);
        }
        return saboteurController;
    }

    public DrillLevelController getDrillLevelController() {
        if (drillLevelController == null) {
            controllersRestarted = true;
            drillLevelController = DrillLevelController.getInstance();
            addAllObservers(false);
        }
        return drillLevelController;
    }

    public InvasionController getInvasionController() {
        if (invasionController == null) {
            controllersRestarted = true;
            invasionController = InvasionController.getInstance();
            addAllObservers(false);
        }
        return invasionController;
    }

    public CaravanController getCaravanController() {
        if (caravanController == null) {
            controllersRestarted = true;
            caravanController = CaravanController.getInstance();
            addAllObservers(false);
        }
        return caravanController;
    }

    public PartyController getPartyController() {
        if (partyController == null) {
            controllersRestarted = true;
            partyController = PartyController.getInstance();
            addAllObservers(false);
        }
        return partyController;
    }

    public PopulationController getPopulationController() {
        if (populationController == null) {
            controllersRestarted = true;
            populationController = PopulationController.getInstance();
            addAllObservers(false);
        }
        return populationController;
    }

    public TradeController getTradeController() {
        if (tradeController == null) {
            controllersRestarted = true;
            tradeController = TradeController.getInstance();
            addAllObservers(false);
        }
        return tradeController;
    }

    public ResearchController getResearchController() {
        if (researchController == null) {
            controllersRestarted = true;
            researchController = ResearchController.getInstance();
            addAllObservers(false);
        }
        return researchController;
    }

    public LawsController getLawsController() {
        if (lawsController == null) {
            controllersRestarted = true;
            lawsController = LawsController.getInstance();
            addAllObservers(false);
        }
        return lawsController;
    }

    public ReligionController getReligionController() {
        if (religionController == null) {
            controllersRestarted = true;
            religionController = ReligionController.getInstance();
            addAllObservers(false);
        }
        return religionController;
    }

    /**
     * This getter neither sets controllersRestarted nor calls addAllObservers when it fills its
     * cache.
     */
    public InAppShopController getInAppShopController() {
        if (inAppShopController == null) {
            inAppShopController = InAppShopController.getInstance();
        }
        return inAppShopController;
    }

    public MeetingsController getMeetingsController() {
        if (meetingsController == null) {
            controllersRestarted = true;
            meetingsController = MeetingsController.getInstance();
            addAllObservers(false);
        }
        return meetingsController;
    }

    /**
     * Sets controllersRestarted on a fill but does not call addAllObservers.
     */
    public AnnexationController getAnnexationController() {
        if (annexationController == null) {
            controllersRestarted = true;
            annexationController = AnnexationController.getInstance();
        }
        return annexationController;
    }

    /**
     * Calls addAllObservers on a fill but does not set controllersRestarted.
     */
    public NewsController getNewsController() {
        if (newsController == null) {
            newsController = NewsController.getInstance();
            addAllObservers(false);
        }
        return newsController;
    }

    public TributeController getTributeController() {
        if (tributeController == null) {
            controllersRestarted = true;
            tributeController = TributeController.getInstance();
            addAllObservers(false);
        }
        return tributeController;
    }

    public ArmyBuildingController getArmyBuildingController() {
        if (armyBuildingController == null) {
            controllersRestarted = true;
            armyBuildingController = ArmyBuildingController.getInstance();
            addAllObservers(false);
        }
        return armyBuildingController;
    }

    public StorageController getStorageController() {
        if (storageController == null) {
            controllersRestarted = true;
            storageController = StorageController.getInstance();
            addAllObservers(false);
        }
        return storageController;
    }

    public NewspaperController getNewspaperController() {
        if (newspaperController == null) {
            controllersRestarted = true;
            newspaperController = NewspaperController.getInstance();
            addAllObservers(false);
        }
        return newspaperController;
    }

    /**
     * Sets controllersRestarted on a fill but does not call addAllObservers.
     */
    public AchievementController getAchievementController() {
        if (achievementController == null) {
            controllersRestarted = true;
            achievementController = AchievementController.getInstance();
        }
        return achievementController;
    }

    public MessagesController getMessagesController() {
        if (messagesController == null) {
            controllersRestarted = true;
            messagesController = MessagesController.getInstance();
            addAllObservers(false);
        }
        return messagesController;
    }

    public NuclearProgramController getNuclearProgramController() {
        if (nuclearProgramController == null) {
            controllersRestarted = true;
            nuclearProgramController = NuclearProgramController.getInstance();
            addAllObservers(false);
        }
        return nuclearProgramController;
    }

    /**
     * Static, unlike the controller getters above, and fills its cache through ourInstance()
     * rather than getInstance().
     */
    public static Save3DGameController getSave3DGameController() {
        if (save3DGameController == null) {
            save3DGameController = Save3DGameController.ourInstance();
        }
        return save3DGameController;
    }

    /**
     * Creates a new repository only when the cache is empty. clearSave empties it, so the next
     * call builds a fresh one.
     */
    public static Save3DRepository getSave3DRepository() {
        if (save3DRepository == null) {
            save3DRepository = new Save3DRepository();
        }
        return save3DRepository;
    }

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    public static SharedPreferences getShared() {
        return getContext().getSharedPreferences("SharedPrefs2", 0);
    }

    public static SharedPreferences getSharedUser() {
        return getContext().getSharedPreferences("UserSettingsController", 0);
    }

    /**
     * Throws ClassCastException if the current context is not a BaseActivity.
     */
    public static BaseActivity getBase() {
        return ((BaseActivity) getContext());
    }

    /**
     * When save is false, purchases, local achievements and all foreign countries are skipped.
     * Ministry updates and the current big research row are still written.
     */
    public static void saveGame(boolean save) {
        // Locking on the class makes concurrent calls run one after another, so two saves never
        // interleave their queued writes.
        synchronized (GameEngineController.class) {
            // saveGame reads controllers through getInstance() directly, so saving never fills the
            // caches above, sets controllersRestarted or calls addAllObservers.
            KievanLog.main("GameEngineController -> saveGame()");

            long duration1 = System.currentTimeMillis();

            if (save) {
                InAppShopController inAppShopController = InAppShopController.getInstance();
                addUpdateToDB(inAppShopController.getPurchases());
            }

            addUpdateToDB(CalendarController.getInstance().getGameTime());

            PlayerCountry playerCountry = PlayerCountry.getInstance();
            addUpdateToDB(playerCountry);
            addUpdateToDB(playerCountry.getMainResources());
            addUpdateToDB(playerCountry.getMilitaryResources());
            addUpdateToDB(playerCountry.getFossilResources());
            addUpdateToDB(playerCountry.getDomesticResources());
            addUpdateToDB(playerCountry.getNuclearProgram());
            addUpdateToDB(playerCountry.getTaxes());

            // Each list is copied before iterating. Changes to the live list during the loop then
            // cannot throw ConcurrentModificationException here, though they can still race with
            // the copy itself.
            List listArmyBuildingQueueItems = new ArrayList<>(ArmyBuildingController.getInstance().getArmyBuildingQueueItems());
            // Items are queued from the last index down to the first, and the later loops keep
            // that order.
            for (int i = listArmyBuildingQueueItems.size() - 1; i >= 0; i--) {
                Savable s = (Savable) listArmyBuildingQueueItems.get(i);
                addUpdateToDB(s);
            }

            List armyUnitQueueItems = new ArrayList<>(DraftController.getInstance().getArmyUnitQueueItems());
            for (int i = armyUnitQueueItems.size() - 1; i >= 0; i--) {
                Savable s = (Savable) armyUnitQueueItems.get(i);
                addUpdateToDB(s);
            }

            List militaryResourceItems = new ArrayList<>(MilitaryResourcesController.getInstance().getMilitaryQueueItems());
            for (int i = militaryResourceItems.size() - 1; i >= 0; i--) {
                Savable s = (Savable) militaryResourceItems.get(i);
                addUpdateToDB(s);
            }

            List listFossilBuildingQueueItems = new ArrayList<>(FossilBuildingController.getInstance().getFossilBuildingQueueItems());
            for (int i = listFossilBuildingQueueItems.size() - 1; i >= 0; i--) {
                Savable s = (Savable) listFossilBuildingQueueItems.get(i);
                addUpdateToDB(s);
            }

            List listDomesticBuildingQueueItems = new ArrayList<>(DomesticBuildingController.getInstance().getDomesticBuildingQueueItems());
            for (int i = listDomesticBuildingQueueItems.size() - 1; i >= 0; i--) {
                Savable s = (Savable) listDomesticBuildingQueueItems.get(i);
                addUpdateToDB(s);
            }

            for (MinistryBuildingQueueItem ministryBuildingQueueItem : new ArrayList<>(MinistryProductionController.getInstance().getMinistryBuildingQueueItems())) {
                addUpdateToDB(ministryBuildingQueueItem);
            }

            List listDrillLevelQueueItem = new ArrayList<>(DrillLevelController.getInstance().getDrillLevelQueueItems());
            for (int i = listDrillLevelQueueItem.size() - 1; i >= 0; i--) {
                Savable s = (Savable) listDrillLevelQueueItem.get(i);
                addUpdateToDB(s);
            }

            List listSpyUnits = new ArrayList<>(SpiesController.getInstance().getSpyDivisions());
            for (int i = listSpyUnits.size() - 1; i >= 0; i--) {
                Savable s = (Savable) listSpyUnits.get(i);
                addUpdateToDB(s);
            }

            List listSaboteurDivision = new ArrayList<>(SaboteurController.getInstance().getSaboteurDivisions());
            for (int i = listSaboteurDivision.size() - 1; i >= 0; i--) {
                Savable s = (Savable) listSaboteurDivision.get(i);
                addUpdateToDB(s);
            }

            List listInvasion = new ArrayList<>(InvasionController.getInstance().getInvasions());
            for (int i = listInvasion.size() - 1; i >= 0; i--) {
                Savable s = (Savable) listInvasion.get(i);
                addUpdateToDB(s);
            }

            List listStorage = new ArrayList<>(StorageController.getInstance().getStorages());
            for (int i = listStorage.size() - 1; i >= 0; i--) {
                Savable s = (Savable) listStorage.get(i);
                addUpdateToDB(s);
            }

            List listResearchQueueItem = new ArrayList<>(ResearchController.getInstance().getResearchQueue());
            for (int i = listResearchQueueItem.size() - 1; i >= 0; i--) {
                Savable s = (Savable) listResearchQueueItem.get(i);
                addUpdateToDB(s);
            }

            addUpdateToDB(NuclearProgramController.getInstance().getNuclearQueueItem());

            addUpdateToDB(LawsController.getInstance().getLaws());

            List listReligion = new ArrayList<>(ReligionController.getInstance().getReligionList());
            for (int i = listReligion.size() - 1; i >= 0; i--) {
                Savable s = (Savable) listReligion.get(i);
                addUpdateToDB(s);
            }

            List listIdeology = new ArrayList<>(IdeologyController.getInstance().getIdeologyList());
            for (int i = listIdeology.size() - 1; i >= 0; i--) {
                Savable s = (Savable) listIdeology.get(i);
                addUpdateToDB(s);
            }

            List listMeetingModel = new ArrayList<>(MeetingsController.getInstance().getMeetings());
            for (int i = listMeetingModel.size() - 1; i >= 0; i--) {
                Savable s = (Savable) listMeetingModel.get(i);
                addUpdateToDB(s);
            }

            List listCaravan = new ArrayList<>(CaravanController.getInstance().getCaravanList());
            for (int i = listCaravan.size() - 1; i >= 0; i--) {
                Savable s = (Savable) listCaravan.get(i);
                addUpdateToDB(s);
            }

            List listParty = new ArrayList<>(PartyController.getInstance().getPartyList());
            for (int i = listParty.size() - 1; i >= 0; i--) {
                Savable s = (Savable) listParty.get(i);
                addUpdateToDB(s);
            }

            addUpdateToDB(NewsController.getInstance());

            addUpdateToDB(ResearchController.getInstance().getResearch());

            List listArmyBuilding = new ArrayList<>(playerCountry.getArmyBuildings());
            for (int i = listArmyBuilding.size() - 1; i >= 0; i--) {
                Savable s = (Savable) listArmyBuilding.get(i);
                addUpdateToDB(s);
            }

            List listFossilBuilding = new ArrayList<>(playerCountry.getFossilBuildings());
            for (int i = listFossilBuilding.size() - 1; i >= 0; i--) {
                Savable s = (Savable) listFossilBuilding.get(i);
                addUpdateToDB(s);
            }

            for (MinistryBuilding seat : new ArrayList<>(playerCountry.getMinistryBuildings())) {
                addUpdateToDB(seat);
            }

            List listPopulationSegment = new ArrayList<>(playerCountry.getPopulationSegments());
            for (int i = listPopulationSegment.size() - 1; i >= 0; i--) {
                Savable s = (Savable) listPopulationSegment.get(i);
                addUpdateToDB(s);
            }

            List listDomesticBuilding = new ArrayList<>(playerCountry.getDomesticBuildings());
            for (int i = listDomesticBuilding.size() - 1; i >= 0; i--) {
                Savable s = (Savable) listDomesticBuilding.get(i);
                addUpdateToDB(s);
            }

            List<ArmyUnit> listArmyUnit = new ArrayList<>(playerCountry.getArmyUnits());
            for (int i = listArmyUnit.size() - 1; i >= 0; i--) {
                Savable s = listArmyUnit.get(i);
                addUpdateToDB(s);
            }

            List listDiplomacyAssets = new ArrayList<>(DiplomacyController.getInstance().getDiplomacyAssets());
            for (int i = listDiplomacyAssets.size() - 1; i >= 0; i--) {
                Savable s = (Savable) listDiplomacyAssets.get(i);
                addUpdateToDB(s);
            }

            List listOfficers = new ArrayList<>(OfficersController.getInstance().getOfficers());
            for (int i = listOfficers.size() - 1; i >= 0; i--) {
                Savable s = (Savable) listOfficers.get(i);
                addUpdateToDB(s);
            }

            List listTradeDeal = new ArrayList<>(TradeController.getInstance().getTradeDeals());
            for (int i = listTradeDeal.size() - 1; i >= 0; i--) {
                Savable s = (Savable) listTradeDeal.get(i);
                addUpdateToDB(s);
            }

            List listAnnexedCountry = new ArrayList<>(AnnexationController.getInstance().getAnnexedCountries());
            for (int i = listAnnexedCountry.size() - 1; i >= 0; i--) {
                Savable s = (Savable) listAnnexedCountry.get(i);
                addUpdateToDB(s);
            }

            if (save) {
                AchievementController achievementController = AchievementController.getInstance();
                addUpdateToDB(achievementController.getLocalAchievements());
            }

            EventController eventController = EventController.getInstance();
            addUpdateToDB(eventController.getEvents());

            List listNewspaperItem = new ArrayList<>(NewspaperController.getInstance().getNewspaperActiveNewsList());
            for (int i = listNewspaperItem.size() - 1; i >= 0; i--) {
                Savable s = (Savable) listNewspaperItem.get(i);
                addUpdateToDB(s);
            }

            // The bandit list is walked live and forward, not through a copy.
            BanditsController banditsController = BanditsController.getInstance();
            List<Bandits> listBandits = banditsController.getBanditsList();
            for (int i = 0; i < listBandits.size(); i++) {
                Bandits bandit = listBandits.get(i);
                addUpdateToDB(bandit);
                // A bandit with no army list gets an empty one. The copy below then has something
                // to iterate, and the bandit keeps the empty list afterwards.
                if (bandit.getArmyUnits() == null) {
                    bandit.setArmyUnits(new ArrayList<ArmyUnit>());
                }
                List<ArmyUnit> armyUnits = new ArrayList<>(bandit.getArmyUnits());
                for (int j = armyUnits.size() - 1; j >= 0; j--) {
                    Savable s = armyUnits.get(j);
                    addUpdateToDB(s);
                }
            }

            List listMercenaries = new ArrayList<>(MercenariesController.getInstance().getMercenariesList());
            for (int i = listMercenaries.size() - 1; i >= 0; i--) {
                Savable s = (Savable) listMercenaries.get(i);
                addUpdateToDB(s);
            }

            List listAlliedArmy = new ArrayList<>(AlliedArmyController.getInstance().getAlliedArmies());
            for (int i = listAlliedArmy.size() - 1; i >= 0; i--) {
                Savable s = (Savable) listAlliedArmy.get(i);
                addUpdateToDB(s);
            }

            // Collects raw SQL statements. DatabaseHelper.update runs them before the queued
            // addUpdateToDB writes are executed.
            List<String> listS = new ArrayList<>();
            if (save) {
                // Null entries are skipped.
                List<Country> listCountry = new ArrayList<>(CountriesController.getInstance().getCountryNonSort());
                for (int i = listCountry.size() - 1; i >= 0; i--) {
                    if (i < listCountry.size()) {
                        Country country = listCountry.get(i);
                        if (country != null) {
                            // A country flagged for an army update is written in full through
                            // addUpdateToDB. Any other country contributes only its relationship
                            // update string.
                            if (country.isUpateLastDateArmy()) {
                                addUpdateToDB(country);
                            } else {
                                listS.add(country.getUpdateRelationshipString());
                            }
                            // Flagged countries also add one SQL string per army unit and queue
                            // their nuclear program. The flag is then cleared, so the next save
                            // writes only the relationship string unless something sets it again.
                            if (country.isUpateLastDateArmy()) {
                                List<ArmyUnit> armyUnits = new ArrayList<>(country.getArmyUnits());
                                for (int j = armyUnits.size() - 1; j >= 0; j--) {
                                    listS.add(armyUnits.get(j).getUpdateStringForCountry());
                                }
                                addUpdateToDB(country.getNuclearProgram());
                                country.setUpateLastDateArmy(false);
                            }
                        }
                    }
                }
                // Logs the elapsed time up to this point, and only when save is true.
                KievanLog.log((System.currentTimeMillis() - duration1) / 1000d + " seconds after country");
            }

            listS.addAll(PlayerCountry.getInstance().getMinistries().getUpdateMinistriesString());

            BigResearchType currentBigResearchType = PlayerCountry.getInstance().getCurrentResearch();
            // Locale.US keeps the %d digits in ASCII on devices whose locale formats numbers with
            // other digits, which would break the SQL text. The enum goes in through
            // String.valueOf, so a null current research becomes the text 'null' in the WHERE
            // clause.
            listS.add(String.format(Locale.US, "UPDATE BIG_RESEARCH SET  DAYS_RESEARCH = %d WHERE BIG_RESEARCH_TYPE = '%s'",
                    BigResearchController.getInstance().getDays(currentBigResearchType), String.valueOf(currentBigResearchType)));

            // Time spent building statements and queueing writes before any database work.
            // Example: SQL ready 1200 ms after the start gives duration1_ = 1200.
            long duration1_ = System.currentTimeMillis() - duration1;
            long duration1_final;

            // The collected SQL strings run first, then the queued object writes.
            DatabaseHelper.update(listS);

            executeUpdateToDB();

            // Time spent in the two database steps. Continuing the example: finishing at 2000 ms
            // gives 2000 - 1200 = 800.
            duration1_final = System.currentTimeMillis() - duration1 - duration1_;

            // Prints the total, the database share and the remainder as SQL building, for example
            // about 2.0, 0.8 and 1.2 seconds. The clock is read again here, so the parts can
            // differ by a few milliseconds.
            KievanLog.log((System.currentTimeMillis() - duration1) / 1000d + " all seconds // " + duration1_final / 1000d +
                    " seconds for BD / " + (System.currentTimeMillis() - duration1 - duration1_final) / 1000d + " seconds for create SQL");

            KievanLog.main("GameEngineController - game saved");
        }
    }

    /**
     * Drops both cached 3D save objects, so the next getter calls create new ones.
     */
    public void clearSave() {
        // Calls dispose without a null check, so getSave3DGameController must have filled the
        // cache before this runs.
        save3DGameController.dispose();
        save3DGameController = null;
        save3DRepository = null;
    }
}
