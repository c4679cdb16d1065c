package com.garvavo.modernage.controllers;

import android.content.Context;
import android.content.SharedPreferences;
import com.garvavo.modernage.CountryAttitudes;
import com.garvavo.modernage.CountryConstants;
import com.garvavo.modernage.CountryDistances;
import com.garvavo.modernage.R;
import com.garvavo.modernage.activities.BaseActivity;
import com.garvavo.modernage.controllers3DBattle.Save3DGameController;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.enums.OtherResourceType;
import com.garvavo.modernage.interfaces.RestartLoadingListener;
import com.garvavo.modernage.models.Country;
import com.garvavo.modernage.models.GameTime;
import com.garvavo.modernage.models.InAppShopPurchases;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.models.StackElement;
import com.garvavo.modernage.observer.GameControllerObserver;
import com.garvavo.modernage.repository.AchievementRepository;
import com.garvavo.modernage.repository.AlliedArmyRepository;
import com.garvavo.modernage.repository.AnnexationRepository;
import com.garvavo.modernage.repository.ArmyBuildingRepository;
import com.garvavo.modernage.repository.ArmyUnitRepository;
import com.garvavo.modernage.repository.BanditsRepository;
import com.garvavo.modernage.repository.BigResearchRepository;
import com.garvavo.modernage.repository.CaravanRepository;
import com.garvavo.modernage.repository.CountryRepository;
import com.garvavo.modernage.repository.DatabaseHelper;
import com.garvavo.modernage.repository.DiplomacyRepository;
import com.garvavo.modernage.repository.DivisionRepository;
import com.garvavo.modernage.repository.DomesticBuildingRepository;
import com.garvavo.modernage.repository.DomesticResourcesRepository;
import com.garvavo.modernage.repository.EventRepository;
import com.garvavo.modernage.repository.FossilBuildingRepository;
import com.garvavo.modernage.repository.FossilResourcesRepository;
import com.garvavo.modernage.repository.GameTimeRepository;
import com.garvavo.modernage.repository.IdeologyRepository;
import com.garvavo.modernage.repository.InAppShopPurchasesRepository;
import com.garvavo.modernage.repository.InvasionRepository;
import com.garvavo.modernage.repository.LawsRepository;
import com.garvavo.modernage.repository.MainResourcesRepository;
import com.garvavo.modernage.repository.MapBordersRepository;
import com.garvavo.modernage.repository.MapCountriesRepository;
import com.garvavo.modernage.repository.MeetingsHistoryRepository;
import com.garvavo.modernage.repository.MeetingsRepository;
import com.garvavo.modernage.repository.MercenariesRepository;
import com.garvavo.modernage.repository.MessagesRepository;
import com.garvavo.modernage.repository.MilitaryResourcesRepository;
import com.garvavo.modernage.repository.MinistriesRepository;
import com.garvavo.modernage.repository.MinistryStatisticRepository;
import com.garvavo.modernage.repository.MissionsRepository;
import com.garvavo.modernage.repository.NewsRepository;
import com.garvavo.modernage.repository.NewspaperRepository;
import com.garvavo.modernage.repository.NuclearProgramRepository;
import com.garvavo.modernage.repository.OfficersRepository;
import com.garvavo.modernage.repository.PartyRepository;
import com.garvavo.modernage.repository.PlayerCountryRepository;
import com.garvavo.modernage.repository.PopulationSegmentRepository;
import com.garvavo.modernage.repository.QueueItemRepository;
import com.garvavo.modernage.repository.ReligionRepository;
import com.garvavo.modernage.repository.ResearchRepository;
import com.garvavo.modernage.repository.StoragesRepository;
import com.garvavo.modernage.repository.TaxesRepository;
import com.garvavo.modernage.repository.TradeDealsRepository;
import com.garvavo.modernage.repository.TradeRatesRepository;
import com.garvavo.modernage.repository.WarEndDialogRepository;
import com.garvavo.modernage.repository.WarHistoryRepository;
import com.garvavo.modernage.updated.MilitaryActionsUpdated;
import com.garvavo.modernage.utils.BundleUtil;
import com.garvavo.modernage.utils.DatabaseQueryHelper;
import com.garvavo.modernage.utils.KievanLog;
import com.garvavo.modernage.utils.UpdatesListener;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Coordinates restarting a game, the daily update of observers and defeat checks. Most state is
 * static, so it outlives any one instance.
 */
public class GameEngineController {

    public static int playerCountryId;
    public static RestartLoadingListener currentLoadingListener;

    /**
     * While true, updateGameData still notifies observers but skips the population and rating
     * defeat checks.
     */
    private static boolean restartInProcess = false;
    /**
     * True only while updateGameData is running its observers and defeat checks.
     */
    private static boolean updatingGameState;

    /**
     * Cleared on both restart paths.
     */
    private static final List<StackElement> backstack = new ArrayList<>();

    private static Context mContext;
    private static Save3DGameController save3DGameController;
    private static InAppShopController inAppShopController;
    private final ArrayList<GameControllerObserver> observers = new ArrayList<>();

    private DatabaseQueryHelper databaseQueryHelper;
    private boolean newStart;

    private final long appRunTime;
    private long adShownTime;

    /**
     * Call to start new game
     *
     * @param loadingListener -> listener to be notified about loading progress
     */
    public void restartGame(RestartLoadingListener loadingListener) {
        long startTimer = System.currentTimeMillis();

        SharedPreferences sharedPreferences =
                getContext().getApplicationContext().getSharedPreferences("SharedPrefs2",
                        Context.MODE_PRIVATE);
        // Set at the start of every restart. Nothing in this method sets it back to false.
        sharedPreferences.edit().putBoolean("RestartLoadingStatus", true).apply();

        // First path: taken only once, because the flag is set right away. Every later restart
        // takes the full reset in the else branch.
        if (!getShared().getBoolean("FirstLoadGameSelectCountry", false)) {
            getShared().edit().putBoolean("FirstLoadGameSelectCountry", true).apply();
            // This local shadows the static playerCountryId. The comparison is between the chosen
            // country's id and the static one.
            int playerCountryId = PlayerCountry.getInstance().getId();
            if (playerCountryId != GameEngineController.playerCountryId) {
                MapController.getInstance().reset();
                NuclearProgramController.getInstance().reset();

                // Restores the chosen country and deletes the one under the static id. Distances
                // and attitudes below are still looked up against the static id.
                CountriesController.getInstance().restoreCountry(playerCountryId);
                CountriesController.getInstance().deleteCountry(GameEngineController.playerCountryId);
                CountryRepository countryRepository = new CountryRepository();
                for (Country country : CountriesController.getInstance().getCountryNonSort()) {
                    country.setTravellingDays(CountryDistances.getDistance(GameEngineController.playerCountryId, country.getId()));
                    // An attitude of -1 gives 25, 1 gives 65, and any other value gives 50.
                    if (CountryAttitudes.getAttitudes(GameEngineController.playerCountryId, country.getId()) == -1) {
                        country.setRelationship(25.0);
                    } else if (CountryAttitudes.getAttitudes(GameEngineController.playerCountryId, country.getId()) == 1) {
                        country.setRelationship(65.0);
                    } else {
                        country.setRelationship(50.0);
                    }
                    countryRepository.update(country);
                }
                PlayerCountry.dropPlayerCountry();
                DiplomacyController.getInstance().reset();
                MinistriesController.getInstance().reset();
                MinistryProductionController.getInstance().reset();
                FossilBuildingController.getInstance().reset();
                DomesticBuildingController.getInstance().reset();
                ArmyBuildingController.getInstance().reset();
                IdeologyController.getInstance().reset();
                ReligionController.getInstance().reset();

                databaseQueryHelper.addToStatementList(new PlayerCountryRepository().createDropStatement());
                databaseQueryHelper.addToStatementList(new TaxesRepository().createDropStatement());
                databaseQueryHelper.addToStatementList(new PopulationSegmentRepository().createDropStatement());
                databaseQueryHelper.addToStatementList(new MinistriesRepository().createDropStatement());
                databaseQueryHelper.addToStatementList(new MinistryStatisticRepository().createDropStatement());
                databaseQueryHelper.addToStatementList(new DiplomacyRepository().createDropStatement());
                databaseQueryHelper.addToStatementList(new IdeologyRepository().createDropStatement());
                databaseQueryHelper.addToStatementList(new ReligionRepository().createDropStatement());
                // Queued drops run only in executeInTransaction. executeUpdateToDB is called
                // before that on both paths.
                executeUpdateToDB();
                databaseQueryHelper.executeInTransaction();
            }
            // This path never stores loadingListener. The addProgress calls after the if use
            // whatever listener an earlier call left, or skip if it is null.
            observers.clear();

        } else {
            // Stored statically so the later progress steps reach the same listener.
            GameEngineController.currentLoadingListener = loadingListener;
            if (loadingListener != null) {
                loadingListener.addProgress(1);
            }

            KievanLog.main("GameEngineController -> restartGame()");

            final CalendarController calendarController = CalendarController.getInstance();
            // The calendar is paused before observers are cleared and tables dropped. It is paused
            // again after the pause button is selected.
            calendarController.pauseGame();
            observers.clear();
            // Runs every drop, plus the sqlite_sequence delete, as one transaction.
            addDropStatementsToTransaction();
            databaseQueryHelper.executeInTransaction();

            // Disposed here and set to null after the controllers are reset.
            if (save3DGameController != null) {
                save3DGameController.dispose();
            }

            // Calendar months are 0-based, so (2010, 0, 1) is January 1, 2010. Time-of-day fields
            // keep the values from getInstance.
            Calendar calendarStart = Calendar.getInstance();
            calendarStart.set(2010, 0, 1);
            calendarController.setCurrentDate(calendarStart);
            calendarController.setTime(new GameTime(2010, 0, 1, R.id.playButton, 0));
            calendarController.setBugfixDoubleWin(false);

            // The GameTime table was just dropped, so this writes the new start time into an empty
            // table.
            new GameTimeRepository().save(calendarController.getGameTime());

            // The purchases table is dropped with the rest. Saving the non-consumable purchases
            // again keeps them across a restart.
            InAppShopPurchases purchases = inAppShopController.getNonConsumablePurchases();
            new InAppShopPurchasesRepository().save(purchases);

            if (currentLoadingListener != null) {
                currentLoadingListener.addProgress(1);
            }

            calendarController.setCheckedButton(R.id.pauseButton);
            calendarController.pauseGame();

            PlayerCountry.dropPlayerCountry();
            PlayerCountryController.getInstance().reset();
            CountriesController.getInstance().reset();
            FossilResourcesController.getInstance().reset();
            PopulationController.getInstance().reset();
            ArmyBuildingController.getInstance().reset();
            DraftController.getInstance().reset();
            MilitaryResourcesController.getInstance().reset();
            FossilBuildingController.getInstance().reset();
            DomesticBuildingController.getInstance().reset();
            DomesticResourcesController.getInstance().reset();
            SpiesController.getInstance().reset();
            SaboteurController.getInstance().reset();
            DrillLevelController.getInstance().reset();
            TradeController.getInstance().reset();
            AnnexationController.getInstance().reset();
            DiplomacyController.getInstance().reset();
            RatingController.getInstance().reset();
            // InvasionController.reset is static, so getInstance is called separately before it.
            // Keep that order.
            InvasionController.getInstance();
            InvasionController.reset();
            CaravanController.getInstance().reset();
            TributeController.getInstance().reset();
            ResearchController.getInstance().reset();
            EventController.getInstance().reset();
            LawsController.getInstance().reset();
            ReligionController.getInstance().reset();
            MeetingsController.getInstance().reset();
            OfficersController.getInstance().reset();
            PartyController.getInstance().reset();
            StatisticsController.getInstance().reset();
            StorageController.getInstance().reset();
            InAppShopController.getInstance().reset();
            NewspaperController.getInstance().reset();
            NewsController.getInstance().reset();
            MessagesController.getInstance().reset();
            MapController.getInstance().reset();
            AdsController.getInstance().reset();
            NuclearProgramController.getInstance().reset();
            BanditsController.getInstance().reset();
            IdeologyController.getInstance().reset();
            MinistriesController.getInstance().reset();
            MinistryProductionController.getInstance().reset();
            // Tutorial mission data is reset before the general missions reset.
            MissionsController.getInstance().resetTutorialMissionsData();
            MissionsController.getInstance().reset();
            AchievementController.getInstance().reset();
            BigResearchController.getInstance().reset();
            MercenariesController.getInstance().reset();
            AlliedArmyController.getInstance().reset();
            WarHistoryController.getInstance().reset();
            HighscoreController.getInstance().reset();

            save3DGameController = null;
        }
        backstack.clear();

        // On the full path with a listener, progress adds 1 + 1 + 2 + 1 = 5 before startGame.
        if (currentLoadingListener != null) {
            currentLoadingListener.addProgress(2);
        }
        // Cleared so diplomacy for the new game is set up again.
        sharedPreferences.edit().putBoolean("NewGameDiplomacyInitialised", false).apply();

        // Both timers restart from the same moment.
        SellOutInfoController.getInstance().startRateGame = System.currentTimeMillis();
        SellOutInfoController.getInstance().sellOutTime = System.currentTimeMillis();

        // newStart stays true and is also persisted as FirstStartStatus. All victory flags and
        // FirstLossWar are reset to false.
        newStart = true;
        sharedPreferences.edit().putBoolean("FirstStartStatus", newStart).apply();
        sharedPreferences.edit().putBoolean("ReligionVictory", false).apply();
        sharedPreferences.edit().putBoolean("MilitaryVictory", false).apply();
        sharedPreferences.edit().putBoolean("IdeologyVictory", false).apply();
        sharedPreferences.edit().putBoolean("FirstLossWar", false).apply();
        if (currentLoadingListener != null) currentLoadingListener.addProgress(1);
        // Milliseconds to seconds, e.g. 2500 ms is logged as 2.5.
        double diff = System.currentTimeMillis() - startTimer;
        diff /= 1000;
        KievanLog.log(diff + " seconds for clear gameDate and Controller");

        // Receives the listener passed in, even on the first path where it was not stored.
        startGame(loadingListener, true, false);
    }

    public boolean isAppRunsTenMins() {
        // 10 * 60 * 1000 = 600000 ms. True once ten minutes have passed since appRunTime.
        return System.currentTimeMillis() - appRunTime >= 10 * 60 * 1000;
    }

    public boolean isShowInterstitialAd() {
        // 5 * 60 * 1000 = 300000 ms. True once five minutes have passed since interstitialAdShown
        // last ran.
        return System.currentTimeMillis() - adShownTime >= 5 * 60 * 1000;
    }

    public void interstitialAdShown() {
        adShownTime = System.currentTimeMillis();
    }

    /**
     * Only queues statements. The caller runs them with executeInTransaction. This covers every
     * game table, including the loss, success and reward message tables.
     */
    private void addDropStatementsToTransaction() {
        executeUpdateToDB();

        databaseQueryHelper.addToStatementList(new CountryRepository().createDropStatement());
        databaseQueryHelper.addToStatementList(new MainResourcesRepository().createDropStatement());
        databaseQueryHelper.addToStatementList(new MilitaryResourcesRepository().createDropStatement());
        databaseQueryHelper.addToStatementList(new FossilResourcesRepository().createDropStatement());
        databaseQueryHelper.addToStatementList(new DomesticResourcesRepository().createDropStatement());
        databaseQueryHelper.addToStatementList(new ArmyBuildingRepository().createDropStatement());
        databaseQueryHelper.addToStatementList(new FossilBuildingRepository().createDropStatement());
        databaseQueryHelper.addToStatementList(new DomesticBuildingRepository().createDropStatement());
        databaseQueryHelper.addToStatementList(new PopulationSegmentRepository().createDropStatement());
        databaseQueryHelper.addToStatementList(new ArmyUnitRepository().createDropStatement());
        databaseQueryHelper.addToStatementList(new TradeRatesRepository().createDropStatement());
        databaseQueryHelper.addToStatementList(new NuclearProgramRepository().createDropStatement());
        databaseQueryHelper.addToStatementList(new PlayerCountryRepository().createDropStatement());
        databaseQueryHelper.addToStatementList(new CaravanRepository().createDropStatement());
        databaseQueryHelper.addToStatementList(new DivisionRepository().createDropStatement());
        databaseQueryHelper.addToStatementList(new GameTimeRepository().createDropStatement());
        databaseQueryHelper.addToStatementList(new InvasionRepository().createDropStatement());
        databaseQueryHelper.addToStatementList(new QueueItemRepository().createDropStatement());
        databaseQueryHelper.addToStatementList(new AnnexationRepository().createDropStatement());
        databaseQueryHelper.addToStatementList(new TradeDealsRepository().createDropStatement());
        databaseQueryHelper.addToStatementList(new ResearchRepository().createDropStatement());
        databaseQueryHelper.addToStatementList(new EventRepository().createDropStatement());
        databaseQueryHelper.addToStatementList(new LawsRepository().createDropStatement());
        databaseQueryHelper.addToStatementList(new ReligionRepository().createDropStatement());
        databaseQueryHelper.addToStatementList(new DiplomacyRepository().createDropStatement());
        databaseQueryHelper.addToStatementList(new InAppShopPurchasesRepository().createDropStatement());
        databaseQueryHelper.addToStatementList(new MeetingsRepository().createDropStatement());
        databaseQueryHelper.addToStatementList(new MeetingsHistoryRepository().createDropStatement());
        databaseQueryHelper.addToStatementList(new NewspaperRepository().createDropStatement());
        databaseQueryHelper.addToStatementList(new NewsRepository().createDropStatement());
        databaseQueryHelper.addToStatementList(new OfficersRepository().createDropStatement());
        databaseQueryHelper.addToStatementList(new WarEndDialogRepository().createDropStatement());
        databaseQueryHelper.addToStatementList(new PartyRepository().createDropStatement());
        databaseQueryHelper.addToStatementList(new StoragesRepository().createDropStatement());
        databaseQueryHelper.addToStatementList(new MessagesRepository().createDropStatement());
        databaseQueryHelper.addToStatementList(new MessagesRepository().createDropStatementLosses());
        databaseQueryHelper.addToStatementList(new MessagesRepository().createDropStatementSuccesed());
        databaseQueryHelper.addToStatementList(new MapCountriesRepository().createDropStatement());
        databaseQueryHelper.addToStatementList(new MapBordersRepository().createDropStatement());
        databaseQueryHelper.addToStatementList(new TaxesRepository().createDropStatement());
        databaseQueryHelper.addToStatementList(new BanditsRepository().createDropStatement());
        databaseQueryHelper.addToStatementList(new MessagesRepository().createDropStatementReward());
        databaseQueryHelper.addToStatementList(new MinistryStatisticRepository().createDropStatement());
        databaseQueryHelper.addToStatementList(new IdeologyRepository().createDropStatement());
        databaseQueryHelper.addToStatementList(new MissionsRepository().createDropStatement());
        databaseQueryHelper.addToStatementList(new AchievementRepository().createDropStatement());
        databaseQueryHelper.addToStatementList(new BigResearchRepository().createDropStatement());
        databaseQueryHelper.addToStatementList(new MercenariesRepository().createDropStatement());
        databaseQueryHelper.addToStatementList(new AlliedArmyRepository().createDropStatement());
        databaseQueryHelper.addToStatementList(new WarHistoryRepository().createDropStatement());

        // Emptying sqlite_sequence resets SQLite AUTOINCREMENT counters, so rows in recreated
        // tables are numbered from 1 again.
        databaseQueryHelper.addToStatementList(DatabaseHelper.getInstance().getWritableDatabase().compileStatement("DELETE FROM sqlite_sequence"));
    }

    /**
     * Notify time listeners about update after advancing the time on one day
     */
    public void updateGameData(Date date) {
        updatingGameState = true;
        KievanLog.timer("GameEngineController -> updateGameData()");
        // size() is read on each pass, so an observer added during dispatch is also notified for
        // this day.
        for (int i = 0; i < observers.size(); i++) {
            GameControllerObserver gameControllerObserver = observers.get(i);
            gameControllerObserver.dayChangedEvent(date);
        }

        // game over checks are skipped while a restart is in process
        if (!restartInProcess) {
            UpdatesListener.update(MilitaryActionsUpdated.class);
            // Defeat if the population is below one fifteenth of the country's starting value in
            // CountryConstants.populations. For example, 30,000,000 gives a limit of 2,000,000.
            if (!PlayerCountry.getInstance().getHaveResourcesByType(OtherResourceType.POPULATION,
                    BigDecimal.valueOf((double) CountryConstants.populations[PlayerCountry.getInstance()
                            .getId()] / 15.0))) {
                KievanLog.timer("GameEngineController -> game over, low population");
                gameOverByPopulation();
            } else if (PlayerCountry.getInstance().getMainResources().getRating() < 1) {
                KievanLog.timer("GameEngineController -> game over, low rating");
                gameOverByRating();
            }
        }
        updatingGameState = false;
    }

    /**
     * Does nothing unless mContext is a BaseActivity. Clicks are disabled before the UI work is
     * posted.
     */
    public void gameOverByRating() {
        if (mContext instanceof BaseActivity) {
            disableClicks();
            runOnUiThread(() -> {
                // mContext is static and may change before the runnable runs, so the type is
                // checked again.
                if (mContext instanceof BaseActivity) {
                    ((BaseActivity) mContext).updateRatingUI();
                }
                // The cause and isDefeated = 1 are stored before the DEFEAT event is sent.
                getContext().getApplicationContext()
                        .getSharedPreferences("SharedPrefs2", Context.MODE_PRIVATE).edit()
                        .putString("DefeatCause", "RATING").apply();
                CalendarController.getInstance().getGameTime().setIsDefeated(1);
                new GameTimeRepository().update(CalendarController.getInstance().getGameTime());
                onEvent(EventType.DEFEAT, new BundleUtil().bool(false).get());
            });
        }
    }
}
