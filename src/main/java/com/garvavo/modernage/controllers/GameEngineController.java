/*
 * Drives the game's lifecycle from one process-wide singleton: getInstance(Context) binds the
 * current activity context and, on the first call, restores the player country id, then startGame
 * wires each per-area controller into the observer list that updateGameData walks once per game
 * day. Persistence runs through four pending-write buffers that controllers fill with
 * addUpdateToDB, addSaveToDB and addDeleteToDB and that executeUpdateToDB flushes together;
 * saveGame queues the whole game into them. saveGameToCloud writes the same state as one JSON
 * text, and loadGameFromCloud reverses it by queueing table drops and inserts, migrating older
 * saves step by step, resetting the controllers and calling startGame again. restartGame either
 * swaps the player country or wipes the game the same way before startGame. Context, controller
 * references, the screen backstack and the restart flags are static, so every caller sees the same
 * values, and most methods need a context to be bound first.
 */
package com.garvavo.modernage.controllers;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteStatement;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.garvavo.modernage.R;
import com.garvavo.modernage.activities.BaseActivity;
import com.garvavo.modernage.activities.MainActivity;
import com.garvavo.modernage.activities.MilitaryCampaignsActivity;
import com.garvavo.modernage.controllers3DBattle.Save3DGameController;
import com.garvavo.modernage.enums.FossilBuildingType;
import com.garvavo.modernage.interfaces.OnDayChanged;
import com.garvavo.modernage.interfaces.RestartLoadingListener;
import com.garvavo.modernage.interfaces.Savable;
import com.garvavo.modernage.libgdx.core.GdxBase;
import com.garvavo.modernage.libgdx.core.GdxMap;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.models.StackElement;
import com.garvavo.modernage.observer.GameControllerObserver;
import com.garvavo.modernage.repository.PlayerCountryRepository;
import com.garvavo.modernage.repository.Save3DRepository;
import com.garvavo.modernage.utils.DatabaseQueryHelper;
import com.garvavo.modernage.utils.DateFormatHelper;
import com.garvavo.modernage.utils.DisplayMetricsHelper;
import com.garvavo.modernage.utils.KievanLog;
import com.garvavo.modernage.utils.PostDbUpgrade;
import com.garvavo.modernage.utils.RandomHelper;
import com.garvavo.modernage.utils.UpdatesListener;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import com.garvavo.modernage.enums.BigResearchType;
import com.garvavo.modernage.models.ArmyUnit;
import com.garvavo.modernage.models.Bandits;
import com.garvavo.modernage.models.Country;
import com.garvavo.modernage.models.MinistryBuilding;
import com.garvavo.modernage.models.MinistryBuildingQueueItem;
import com.garvavo.modernage.repository.DatabaseHelper;
import java.util.Locale;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.garvavo.modernage.enums.MinistriesType;
import com.garvavo.modernage.enums.MissionType;
import org.json.JSONException;
import org.json.JSONObject;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.garvavo.modernage.CountryConstants;
import com.garvavo.modernage.adapters.ResourceCostAdapter;
import com.garvavo.modernage.enums.AchievementType;
import com.garvavo.modernage.enums.ArmyBuildType;
import com.garvavo.modernage.enums.ArmyUnitType;
import com.garvavo.modernage.enums.HighscoreType;
import com.garvavo.modernage.enums.IndustryType;
import com.garvavo.modernage.enums.MessageType;
import com.garvavo.modernage.enums.MilitaryActionType;
import com.garvavo.modernage.enums.OtherResourceType;
import com.garvavo.modernage.enums.QueueItemType;
import com.garvavo.modernage.enums.ReligionType;
import com.garvavo.modernage.enums.StorageType;
import com.garvavo.modernage.factories.ArmyBuildFactory;
import com.garvavo.modernage.factories.ArmyUnitFactory;
import com.garvavo.modernage.libgdx.model.BorderOnMap;
import com.garvavo.modernage.libgdx.model.BorderOnMapDecoder;
import com.garvavo.modernage.libgdx.model.CountryOnMap;
import com.garvavo.modernage.libgdx.model.CountryOnMapDecoder;
import com.garvavo.modernage.messages.Message;
import com.garvavo.modernage.messages.MessageWithLosses;
import com.garvavo.modernage.messages.SpiesSucceedMessage;
import com.garvavo.modernage.messages.WarWinMessage;
import com.garvavo.modernage.models.Achievements;
import com.garvavo.modernage.models.AlliedArmy;
import com.garvavo.modernage.models.AnnexedCountry;
import com.garvavo.modernage.models.ArmyBuilding;
import com.garvavo.modernage.models.ArmyBuildingQueueItem;
import com.garvavo.modernage.models.ArmyUnitQueueItem;
import com.garvavo.modernage.models.Caravan;
import com.garvavo.modernage.models.CountryDecoder;
import com.garvavo.modernage.models.DiplomacyAssets;
import com.garvavo.modernage.models.DiplomacyAssetsDecoder;
import com.garvavo.modernage.models.Division;
import com.garvavo.modernage.models.DomesticBuilding;
import com.garvavo.modernage.models.DomesticBuildingQueueItem;
import com.garvavo.modernage.models.DomesticResources;
import com.garvavo.modernage.models.DrillLevelQueueItem;
import com.garvavo.modernage.models.Events;
import com.garvavo.modernage.models.FossilBuilding;
import com.garvavo.modernage.models.FossilBuildingQueueItem;
import com.garvavo.modernage.models.FossilResources;
import com.garvavo.modernage.models.GameTime;
import com.garvavo.modernage.models.Ideology;
import com.garvavo.modernage.models.InAppShopPurchases;
import com.garvavo.modernage.models.Invasion;
import com.garvavo.modernage.models.Laws;
import com.garvavo.modernage.models.MainResources;
import com.garvavo.modernage.models.Meeting;
import com.garvavo.modernage.models.MeetingHistory;
import com.garvavo.modernage.models.MeetingHistoryDecoder;
import com.garvavo.modernage.models.Mercenaries;
import com.garvavo.modernage.models.MilitaryQueueItem;
import com.garvavo.modernage.models.MilitaryResources;
import com.garvavo.modernage.models.Ministries;
import com.garvavo.modernage.models.Mission;
import com.garvavo.modernage.models.NewspaperNews;
import com.garvavo.modernage.models.NuclearProgram;
import com.garvavo.modernage.models.NuclearProgramQueueItem;
import com.garvavo.modernage.models.Officer;
import com.garvavo.modernage.models.Party;
import com.garvavo.modernage.models.PopulationSegment;
import com.garvavo.modernage.models.QueueItem;
import com.garvavo.modernage.models.Religion;
import com.garvavo.modernage.models.Research;
import com.garvavo.modernage.models.ResearchQueueItem;
import com.garvavo.modernage.models.SocialVisited;
import com.garvavo.modernage.models.SpyReportItem;
import com.garvavo.modernage.models.Statistics;
import com.garvavo.modernage.models.Storage;
import com.garvavo.modernage.models.Taxes;
import com.garvavo.modernage.models.TradeDeal;
import com.garvavo.modernage.models.TradeRates;
import com.garvavo.modernage.models.WarHistory;
import com.garvavo.modernage.repository.AchievementRepository;
import com.garvavo.modernage.repository.AlliedArmyRepository;
import com.garvavo.modernage.repository.AnnexationRepository;
import com.garvavo.modernage.repository.ArmyBuildingRepository;
import com.garvavo.modernage.repository.ArmyUnitRepository;
import com.garvavo.modernage.repository.BanditsRepository;
import com.garvavo.modernage.repository.BigResearchRepository;
import com.garvavo.modernage.repository.CaravanRepository;
import com.garvavo.modernage.repository.CountryRepository;
import com.garvavo.modernage.repository.DiplomacyRepository;
import com.garvavo.modernage.repository.DivisionRepository;
import com.garvavo.modernage.repository.DomesticBuildingRepository;
import com.garvavo.modernage.repository.DomesticResourcesRepository;
import com.garvavo.modernage.repository.EventRepository;
import com.garvavo.modernage.repository.FossilBuildingRepository;
import com.garvavo.modernage.repository.FossilResourcesRepository;
import com.garvavo.modernage.repository.GameTimeRepository;
import com.garvavo.modernage.repository.HighscoreRepository;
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
import com.garvavo.modernage.repository.MinistryBuildingRepository;
import com.garvavo.modernage.repository.MinistryStatisticRepository;
import com.garvavo.modernage.repository.MissionsRepository;
import com.garvavo.modernage.repository.NewspaperRepository;
import com.garvavo.modernage.repository.NuclearProgramRepository;
import com.garvavo.modernage.repository.OfficersRepository;
import com.garvavo.modernage.repository.PartyRepository;
import com.garvavo.modernage.repository.PopulationSegmentRepository;
import com.garvavo.modernage.repository.QueueItemRepository;
import com.garvavo.modernage.repository.ReligionRepository;
import com.garvavo.modernage.repository.ResearchRepository;
import com.garvavo.modernage.repository.SocialVisitedRepository;
import com.garvavo.modernage.repository.StoragesRepository;
import com.garvavo.modernage.repository.TaxesRepository;
import com.garvavo.modernage.repository.TradeDealsRepository;
import com.garvavo.modernage.repository.TradeRatesRepository;
import com.garvavo.modernage.repository.WarHistoryRepository;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import com.garvavo.modernage.CountryAttitudes;
import com.garvavo.modernage.CountryDistances;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.repository.NewsRepository;
import com.garvavo.modernage.repository.WarEndDialogRepository;
import com.garvavo.modernage.updated.MilitaryActionsUpdated;
import com.garvavo.modernage.utils.BundleUtil;
import java.util.Calendar;
import java.util.Date;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Layout;
import android.view.WindowManager;
import android.widget.TextView;
import androidx.annotation.ColorInt;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import com.garvavo.modernage.activities.Map3DActivity;
import com.garvavo.modernage.dialogs.BaseDialog;
import com.garvavo.modernage.repository.DatabaseRepositoryImpl;
import com.garvavo.modernage.updated.PopulationUpdated;

/**
 * The Game Engine controller class instance, responsible for all game flow
 *
 * Holds one shared, lazily filled reference to each game controller, and writes the whole game
 * state to the database in saveGame.
 *
 * Collects every controller's state into one JSON text for the cloud save, measuring and logging
 * the size of each group of entries as it goes.
 *
 * Holds static game-wide state, such as the screen backstack and the player country id, and
 * rebuilds the local game from cloud saves.
 *
 * Coordinates restarting a game, the daily update of observers and defeat checks. Most state is
 * static, so it outlives any one instance.
 */
public class GameEngineController {

    /**
     * Set to true by the private constructor, which runs once when the class is initialised, and
     * cleared at the end of the launch-time block in getInstance(Context), so restoring the player
     * country id and clearing the backstack happen only once per process.
     */
    public static boolean firstLaunch;

    /**
     * Created eagerly during class initialisation, so the constructor's side effects (both
     * sell-out timers, the query helper, the first tooltip pick and raising firstLaunch) happen
     * the first time any static member of this class is touched, before any context is bound.
     */
    private final static GameEngineController ourInstance = new GameEngineController();
    /**
     * Wall-clock milliseconds when the singleton was built; isAppRunsTenMins measures elapsed time
     * against it, and it is never reset, not even by restartGame.
     */
    private final long appRunTime;

    /**
     * The context every helper here reads resources, preferences and system services from.
     * getInstance(Context) and bindContext replace it, so it follows the most recently bound
     * activity; methods that need an activity mostly check its type with instanceof, while
     * getBase, disableClicksTemporary and closeAllDialogs require it to be a BaseActivity and cast
     * directly.
     */
    private static Context mContext;
    /**
     * Recomputed on each getInstance(Context) call from the current locale string resource; true
     * only when that string reads "ar", and bindContext does not refresh it.
     */
    private static boolean isRtl;

    public boolean isStartDialog = false;
    public boolean isAlliedArmies = false;

    /**
     * Cleared on both restart paths.
     *
     * Index 0 is the top. This list is static and unsynchronized, so it is shared by every caller.
     */
    private static final List<StackElement> backstack = new ArrayList<>();

    /**
     * Each controller reference below stays null until addAllObservers or the matching lazy getter
     * fills it. The getters treat null as proof that startGame has not filled the statics in this
     * process and respond by rebuilding every reference and the observer list.
     */
    private static BigResearchController bigResearchController;
    private static AlliedArmyController alliedArmyController;
    private static MessagesController messagesController;
    private static WarHistoryController warHistoryController;
    private static NuclearProgramController nuclearProgramController;
    private static NewspaperController newspaperController;
    private static PartyController partyController;
    private static IdeologyController ideologyController;
    private static MeetingsController meetingsController;
    private static LawsController lawsController;
    private static TributeController tributeController;
    private static DiplomacyController diplomacyController;
    private static AnnexationController annexationController;
    private static CountriesController countriesController;
    private static InAppShopController inAppShopController;
    private static NewsController newsController;
    private static EventController eventController;
    private static ReligionController religionController;
    private static SpiesController spiesController;
    private static ResearchController researchController;
    private static ArmyBuildingController armyBuildingController;
    private static DomesticBuildingController domesticBuildingController;
    private static FossilBuildingController fossilBuildingController;
    private static DrillLevelController drillLevelController;
    private static InvasionController invasionController;
    private static TradeController tradeController;
    private static StorageController storageController;
    private static PopulationController populationController;
    private static BanditsController banditsController;
    private static DraftController draftController;
    private static CaravanController caravanController;
    private static SaboteurController saboteurController;
    private static AchievementController achievementController;
    private static DisplayMetricsHelper displayMetrics;
    private static MapController mapController;
    private static FossilResourcesController fossilResourcesController;
    private static DomesticResourcesController domesticResourcesController;
    private static MinistriesController ministriesController;
    private static MinistryProductionController ministryProductionController;
    private static Save3DGameController save3DGameController;
    private static Save3DRepository save3DRepository;

    private static MilitaryResourcesController militaryResourcesController;
    private static MercenariesController mercenariesController;

    /**
     * Controllers told about each new game day by updateGameData, in the order addAllObservers
     * registers them; addObserver keeps entries unique by equals, so a controller never hears the
     * same day twice from this list.
     */
    private final ArrayList<GameControllerObserver> observers = new ArrayList<>();
    // Pending database work, flushed together by executeUpdateToDB()
    private final HashMap<String, Savable> updateDB = new HashMap<>();
    /**
     * Raw SQL update strings queued by the String and List<String> overloads of addUpdateToDB,
     * kept in call order with duplicates. This list, saveDB, deleteDB and the updateDB map are all
     * guarded by the updateDB map's monitor rather than their own, so any new access to any of
     * them must lock updateDB too. In updateDB, Savables are keyed by toString(), so queuing one
     * object many times writes it once, and two objects with equal toString() keep only the last
     * one queued.
     */
    private final ArrayList<String> updateStringDB = new ArrayList<>();
    /**
     * Insert statements queued by addSaveToDB; they are held, not run, until executeUpdateToDB
     * passes them on with the other buffers.
     */
    private final ArrayList<SQLiteStatement> saveDB = new ArrayList<>();
    /**
     * Delete statements queued by addDeleteToDB, flushed and cleared together with the other three
     * buffers.
     */
    private final ArrayList<SQLiteStatement> deleteDB = new ArrayList<>();

    /**
     * Id of the country the player controls, shared process-wide. Restored from the
     * "LastPlayedCountryId" preference on the first launch, overwritten from the save on a cloud
     * load, and compared with PlayerCountry's own id in restartGame to tell that the player picked
     * a different country for the new game.
     */
    public static int playerCountryId;

    /**
     * True while startGame runs, and whenever a lazy getter or getDisplayMetrics had to create a
     * missing instance; only startGame lowers it again, at its end, so after a lazy recreation it
     * stays true until the next start.
     */
    private static boolean controllersRestarted = false;
    /**
     * While true, updateGameData skips the military-actions refresh and both defeat checks, and
     * isNotAvailableStartAnyDialog blocks every dialog.
     */
    private static boolean restartInProcess = false;
    /**
     * While true, every addUpdateToDB, addSaveToDB and addDeleteToDB call is dropped without a
     * trace, so controllers cannot queue stale state against tables a cloud load is replacing;
     * loadGameFromCloud and abortCloudLoad clear it right before starting the game.
     */
    private static boolean cloudRestartInProcess;
    /**
     * True only while updateGameData is running its observers and defeat checks; read through
     * isUpdatingGameState.
     */
    private static boolean updatingGameState;

    /**
     * App version name read once by checkAppVersion; stays the empty string if the package lookup
     * failed. It is written into every cloud save and compared with the save's version in
     * loadGameFromCloud to choose migration steps.
     */
    private static String versionName;

    private static boolean mainToolBarIsVisible = true;
    /**
     * Set on every getInstance(Context) call from the OpenGL ES version the device reports.
     */
    public static boolean isGL30 = false;

    /**
     * Progress sink for the load now running. startGame sets it on entry and nulls it once the
     * game has loaded, so setLoadingListener and addLoadingListener do nothing outside a load.
     */
    public static RestartLoadingListener currentLoadingListener;

    public boolean isStartAnimationSellOut;

    /**
     * Assigned only in addAllObservers, not in the constructor, so it is null until startGame has
     * run once; startGame relies on it right after calling addAllObservers.
     */
    private CalendarController calendarController;
    /**
     * Index of the 2D map hint to show, picked at construction and again by randomizeMapTooltip.
     */
    private int mapTooltip;
    /**
     * Index of the 3D map hint; stays 0 until randomize3DMapToolTip first runs.
     */
    private int map3DTooltip;
    private boolean mapActive;
    private boolean mapLoading;
    /**
     * Only stored and handed back by the accessors near the end; null until a caller sets it.
     */
    private EnumMap<FossilBuildingType, Boolean> unavailableFossilResources;

    public static void setMainToolBarIsVisible(boolean mainToolBarIsVisible) {
        GameEngineController.mainToolBarIsVisible = mainToolBarIsVisible;
    }

    public static boolean isMainToolBarIsVisible() {
        return mainToolBarIsVisible;
    }

    /**
     * Binds the given context as the shared one and returns the singleton. Every call rebinds
     * mContext, reads the app version if it is still unknown, and refreshes isRtl and isGL30; only
     * the first call in the process also restores the player country id, may redirect away from
     * the military campaigns screen, clears the backstack and syncs the timer.
     */
    public static GameEngineController getInstance(Context context) {
        KievanLog.main("GameEngineController initializing");
        mContext = context;
        checkAppVersion();

        if (firstLaunch) {
            // Reads the last played country id, falling back to 13 when the preference has never
            // been written.
            playerCountryId = getShared().getInt("LastPlayedCountryId", 13);

            // switch to the player country stored in the database if it differs from the last played one
            PlayerCountryRepository playerCountryRepository = new PlayerCountryRepository();
            // Record 1 of the player-country table holds the saved player country. When it exists
            // and disagrees with the preference, the database wins and the preference is rewritten
            // to match, so both agree on later launches; with no record the preference value
            // stands.
            PlayerCountry playerCountry = (PlayerCountry) playerCountryRepository.findById(1);
            if (playerCountry != null && playerCountryId != playerCountry.getId()) {
                playerCountryId = playerCountry.getId();
                getShared().edit().putInt("LastPlayedCountryId", playerCountryId).apply();
            }

            KievanLog.main("GameEngineController backstack count: " + backstack.size());
            if (context instanceof MilitaryCampaignsActivity) {
                // the military campaigns screen must not stay open on launch, go straight to the main activity
                context.startActivity(new Intent(context.getApplicationContext(), MainActivity.class));
                ((BaseActivity) context).finish();
            }

            // Any stack left from an earlier activity life is dropped here, so
            // getIntentFromBackstack cannot send the player back to a screen from before this
            // launch.
            backstack.clear();

            // Called before firstLaunch is cleared, so it runs once per process, on the first
            // context binding.
            TimerController.firstSynchronizedTime();

            firstLaunch = false;
        }
        isRtl = getString(R.string.curent_locale).equals("ar");
        // reqGlEsVersion packs the major version in the upper 16 bits and the minor in the lower
        // 16, so 0x30000 means 3.0; a device reporting 0x30002 (3.2) passes and one reporting
        // 0x20000 (2.0) does not.
        isGL30 = ((ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE)).getDeviceConfigurationInfo().reqGlEsVersion >= 0x30000;

        return ourInstance;
    }

    /**
     * Returns the singleton without touching the context; callers must already have bound one
     * through the other overload or bindContext before using any method that reads mContext.
     */
    public static GameEngineController getInstance() {
        return ourInstance;
    }

    public static boolean isRtl() {
        return isRtl;
    }

    /**
     * Milliseconds of the last interstitial ad; 0 until interstitialAdShown runs, so
     * isShowInterstitialAd is true from the start.
     */
    private long adShownTime;
    /**
     * Only stored and returned by the accessors below; nothing in this class acts on it.
     */
    private boolean backPressedActive;

    /**
     * Private constructor to prevent instantiation.
     */
    private GameEngineController() {
        // Both sell-out timers start when the singleton is built; restartGame resets them the same
        // way for a new game.
        SellOutInfoController.getInstance().startRateGame = System.currentTimeMillis();
        SellOutInfoController.getInstance().sellOutTime = System.currentTimeMillis();
        appRunTime = System.currentTimeMillis();
        // Must exist before any cloud load or restart queues statements into it; abortCloudLoad
        // replaces it to throw away a half-built batch.
        databaseQueryHelper = new DatabaseQueryHelper();
        firstLaunch = true;
        // The first hint is drawn from 1 to 20 without checking the graphics setting;
        // randomizeMapTooltip widens the range to 21 with high-quality graphics.
        mapTooltip = RandomHelper.randomBetween(1, 20);
    }

    /**
     * Reads the package's version name once; later calls return at once because versionName is no
     * longer null. On a failed lookup it stays empty, so a cloud save made in that state carries
     * an empty version and a later load treats it as "1.2.1".
     */
    private static void checkAppVersion() {
        if (versionName == null) {
            versionName = "";
            try {
                PackageManager manager = mContext.getPackageManager();
                PackageInfo info = manager.getPackageInfo(mContext.getPackageName(), 0);
                versionName = info.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets the absolute progress of the current load, if one is running; with no listener the
     * value is ignored.
     */
    public void setLoadingListener(Integer progress) {
        if (currentLoadingListener != null) {
            currentLoadingListener.onLoadingProgressChanged(progress);
        }
    }

    /**
     * Adds a step to the current load's progress, if one is running; the many increments in
     * startGame and addAllObservers go through here.
     */
    public void addLoadingListener(Integer progress) {
        if (currentLoadingListener != null) {
            currentLoadingListener.addProgress(progress);
        }
    }

    /**
     * True from restartGame, or from the "FirstStartStatus" preference read at the start of
     * startGame, until startGame's delayed task clears it about 1.5 seconds after loading ends.
     */
    public boolean isNewStart() {
        return newStart;
    }

    private boolean newStart;

    /**
     * Builds the running game from what the database holds. restartGame passes fromSave true,
     * while loadGameFromCloud and abortCloudLoad pass fromRestart true; with both false it is a
     * cold start, the only case that resets invasions, copies the graphics setting to the map and
     * checks for interrupted earlier loads. Steps run on the calling thread, except the
     * tutorial-closed callback and the delayed preference clearing, which go to the UI thread.
     * loadingListener must not be null, since gameLoaded is called on it directly.
     */
    public void startGame(
            final RestartLoadingListener loadingListener,
            final boolean fromSave,
            final boolean fromRestart
    ) {
        long startTime = System.currentTimeMillis();
        Context appContext = GameEngineController.getContext().getApplicationContext();
        SharedPreferences sharedPreferences =
                appContext.getSharedPreferences("SharedPrefs2", Context.MODE_PRIVATE);

        KievanLog.main("GameEngineController -> startGame()");

        // Defaults to true, so an install with no stored value starts as a new game.
        newStart = sharedPreferences.getBoolean("FirstStartStatus", true);

        KievanLog.main("GameEngineController -> startGame() -> newStart = " + newStart);

        // Raised for the whole start so other code can tell controllers are being rebuilt; lowered
        // again near the end of this method.
        controllersRestarted = true;
        // Stored statically so addAllObservers and the progress helpers reach it without taking it
        // as a parameter.
        currentLoadingListener = loadingListener;

        // Initial progress is 3 after a restart, 1 on a cold start, and nothing after a cloud
        // load, which keeps whatever progress the loading dialog already shows.
        if (fromSave) {
            setLoadingListener(3);
        } else if (!fromRestart) {
            setLoadingListener(1);
        }

        if (!fromSave && !fromRestart) {
            // Only a cold start resets invasion state here; a restart or a cloud load already
            // reset it before calling in.
            InvasionController.reset();
        }

        // Reloads user settings and flags them for a later reload before any controller below
        // reads them.
        UserSettingsController.init();
        UserSettingsController.settingsReloadPending = true;
        if (!fromSave && !fromRestart) {
            // Only a cold start copies the high-quality graphics setting to the map renderer and
            // clears its loading settings.
            GdxMap.HDGraphics = UserSettingsController.isHighQualityGraphics();
            GdxBase.setLoadingSettings(false);
        }
        // Начало новой игры после ошибки загрузки
        if (!fromSave && !fromRestart) {
            GameNewStartErrorController.getInstance().checkIfRestartLoadingInterrupted();
        }
        // Смена страны во время загрузки
        if (!fromSave && !fromRestart) {
            GameNewStartErrorController.getInstance().checkIfPlayerCountryLoadingInterrupted();
        }

        // Проверка на ошибку обучения по интерактиву после сброса игры
        if (GameNewStartErrorController.getInstance().isTutorialResetFailed() & !fromRestart) {
            if (UserSettingsController.isLaunchTutorial()) {
                InteractiveController.getInstance().setStep(1);
            } else {
                InteractiveController.getInstance().setStep(0);
                SellOutInfoController.getInstance().setStartEasyTime();
            }
        }

        // Drops every observer left from an earlier start before addAllObservers rebuilds the
        // list.
        observers.removeAll(new ArrayList<>(observers));
        addLoadingListener(2);

        // Must run before the calendar calls further down, because it is the only place that
        // assigns calendarController.
        addAllObservers(fromSave);

        // The helper is created once per process unless resetDisplayMetricsHelper cleared it; the
        // 20-point progress step is only added when it is created here.
        if (displayMetrics == null) {
            displayMetrics = new DisplayMetricsHelper();
            addLoadingListener(20);
        }

        // Touching these singletons makes sure they exist before the first day event arrives.
        InteractiveController.getInstance();
        HighlightController.getInstance();
        inAppShopController = InAppShopController.getInstance();

        PostDbUpgrade.commitUpgrades();

        // Progress increments depend on the mode: a cold start and a restart add different amounts
        // at the same points, and the final jump to 97 evens out the total.
        addLoadingListener(!fromSave ? 5 : 3);

        KievanLog.main("GameEngineController -> Controllers-Observers initialized");

        // Only after a restart does an activity implementing OnDayChanged get the current date
        // pushed, so its day-dependent views match the freshly loaded calendar.
        if (fromSave && mContext instanceof OnDayChanged) {
            ((OnDayChanged) mContext).onDayChanged(DateFormatHelper.parseDate(CalendarController.getInstance().getCurrentDateString()));
        }

        // Refreshes the calendar text and the game-speed switch from the loaded date in every
        // mode.
        UpdatesListener.updateCalendarView(CalendarController.getInstance().getCurrentDateString());
        UpdatesListener.updateGameSpeedSwitch();

        // Without the tutorial, the activity is told the tutorial is closed, posted to the UI
        // thread because it touches views.
        if (mContext instanceof BaseActivity && !UserSettingsController.isLaunchTutorial()) {
            ((BaseActivity) mContext).runOnUiThread(() -> ((BaseActivity) mContext).tutorialClosed());
        }

        addLoadingListener(fromSave ? 2 : 5);

        KievanLog.main("CURRENT RESOURCE SET = " + mContext.getString(R.string.resource_set));
        // Creates the display helper first if resetDisplayMetricsHelper had cleared it since the
        // check above.
        getDisplayMetrics().finalCorrections();
        addLoadingListener(!fromSave ? 5 : 2);

        DisplayMetricsHelper.recycleExecutor();

        // Jumps straight to 97 whatever the earlier steps added up to.
        if (currentLoadingListener != null) {
            currentLoadingListener.onLoadingProgressChanged(97);
        }

        // The loading dialog is dismissed before gameLoaded is reported, and
        // currentLoadingListener is cleared right after, so any late progress call is ignored.
        TimerController.getInstance().cancelLoadingDialog();
        loadingListener.gameLoaded();

        currentLoadingListener = null;
        // Every start ends paused, with the pause button checked and the time saved.
        calendarController.setCheckedButton(R.id.pauseButton);
        calendarController.saveTime();

        // The restore flag is only honoured for a restart; a cloud-load start clears it too, and
        // in both cases a pending new-game-start error is cleared.
        boolean restoringFromSave = fromSave && sharedPreferences.getBoolean("RestoreLoadingStatus", false);
        if (restoringFromSave || fromRestart) {
            sharedPreferences.edit().putBoolean("RestoreLoadingStatus", false).apply();
            if (GameNewStartErrorController.getInstance().isNewGameStartError()) {
                GameNewStartErrorController.getInstance().setNewGameStartError(false);
            }
        }

        // With a BaseActivity bound, the RestartLoadingStatus flag is cleared both at once and
        // again 1.5 seconds later on the UI thread; the delayed pass also writes FirstStartStatus
        // false once, so the next start is no longer treated as new.
        if (mContext instanceof BaseActivity) {
            ((BaseActivity) mContext).runOnUiThread(() -> {
                TimerController.postDelayed(() -> {
                    if (sharedPreferences.getBoolean("RestartLoadingStatus", false)) {
                        sharedPreferences.edit().putBoolean("RestartLoadingStatus", false).apply();
                    }
                    // newStart is cleared only by this delayed task, so isNewStart stays true for
                    // about 1.5 seconds after loading.
                    if (newStart)  {
                        newStart = false;
                        sharedPreferences.edit().putBoolean("FirstStartStatus", newStart).apply();
                    }
                }, 1500);
            });
            if (sharedPreferences.getBoolean("RestartLoadingStatus", false)) {
                sharedPreferences.edit().putBoolean("RestartLoadingStatus", false).apply();
            }
        }

        // After a restart or a cloud load the notification-update flag is reset; a cold start
        // leaves it as it was.
        if (fromSave || fromRestart) {
            getShared().edit().putBoolean("NotificationUpdate", false).apply();
        }


        // Controllers are built now; lazy getters raise the flag again only if they have to
        // recreate one.
        controllersRestarted = false;

        // Once the player has picked a country at least once, each start asks the event controller
        // for its diplomacy help offers.
        boolean firstLoadGameSelectCountry = getShared().getBoolean("FirstLoadGameSelectCountry", false);
        if (firstLoadGameSelectCountry) {
            EventController.getInstance().eventDiplomacyHelpOffers();
        }

        // Elapsed start time, logged in seconds with three decimals of milliseconds.
        long spentTime = System.currentTimeMillis() - startTime;
        KievanLog.main("GameEngineController -> game start finished, loaded for " + spentTime / 1000.0 + " seconds");
    }

    private DatabaseQueryHelper databaseQueryHelper;

    /**
     * Fills the observer list and the static controller references in a fixed order, which is also
     * the order updateGameData uses to deliver each day: PlayerCountryController is first in the
     * list built here and MinistriesController last. Controllers fetched but not added (calendar,
     * countries, map, in-app shop, achievements, interactive, highscore) get no day events from
     * this list. Called by startGame and by every lazy getter that finds its controller missing.
     */
    private void addAllObservers(boolean fromSave) {
        long startTime = System.currentTimeMillis();
        // Clears first, so controllers from an earlier game do not stay subscribed when a lazy
        // getter rebuilds the list.
        observers.clear();
        addObserver(PlayerCountryController.getInstance());
        addLoadingListener(fromSave ? 5 : 0);
        // The only assignment of calendarController; startGame and restartGame use it afterwards.
        calendarController = CalendarController.getInstance();
        // Touches the PlayerCountry singleton so it is loaded before the controllers below read
        // it.
        PlayerCountry.getInstance();
        addLoadingListener(7);
        countriesController = CountriesController.getInstance();
        addObserver(annexationController = AnnexationController.getInstance());
        addObserver(diplomacyController = DiplomacyController.getInstance());

        mapController = MapController.getInstance();
        // A restart adds a larger step here (30) than a cold start (11).
        if (currentLoadingListener != null) {
            currentLoadingListener.addProgress(fromSave ? 30 : 11);
        }
        addObserver(caravanController = CaravanController.getInstance());
        addObserver(fossilBuildingController = FossilBuildingController.getInstance());
        addObserver(domesticBuildingController = DomesticBuildingController.getInstance());
        addObserver(armyBuildingController = ArmyBuildingController.getInstance());
        addObserver(storageController = StorageController.getInstance());
        addObserver(domesticResourcesController = DomesticResourcesController.getInstance());
        addObserver(fossilResourcesController = FossilResourcesController.getInstance());
        addObserver(populationController = PopulationController.getInstance());
        addLoadingListener(fromSave ? 3 : 0);

        addObserver(draftController = DraftController.getInstance());
        addObserver(militaryResourcesController = MilitaryResourcesController.getInstance());
        addObserver(nuclearProgramController = NuclearProgramController.getInstance());
        addLoadingListener(!fromSave ? 1 : 5);
        addObserver(spiesController = SpiesController.getInstance());
        addObserver(saboteurController = SaboteurController.getInstance());
        addObserver(drillLevelController = DrillLevelController.getInstance());
        addObserver(tradeController = TradeController.getInstance());
        addObserver(RatingController.getInstance());
        addObserver(eventController = EventController.getInstance());
        addObserver(invasionController = InvasionController.getInstance());
        addLoadingListener(5);
        addObserver(mercenariesController = MercenariesController.getInstance());
        inAppShopController = InAppShopController.getInstance();
        addObserver(religionController = ReligionController.getInstance());
        addObserver(tributeController = TributeController.getInstance());
        addObserver(researchController = ResearchController.getInstance());
        addObserver(lawsController = LawsController.getInstance());
        addObserver(ideologyController = IdeologyController.getInstance());
        addObserver(meetingsController = MeetingsController.getInstance());
        addObserver(partyController = PartyController.getInstance());
        addLoadingListener(5);
        addObserver(newspaperController = NewspaperController.getInstance());
        addObserver(messagesController = MessagesController.getInstance());
        achievementController = AchievementController.getInstance();

        InteractiveController.getInstance();

        addObserver(banditsController = BanditsController.getInstance());
        // 3D
        Save3DGameController save3DGame = UserSettingsController.getInstance().getSave3DGame();
        if (save3DGame != null) save3DGameController = save3DGame;
        else save3DGameController = Save3DGameController.ourInstance();

        // The repository's map-open flag and the save's invasion id are restored from user
        // settings on every start, so a 3D battle left open can be resumed.
        getSave3DRepository().setMapOpen(UserSettingsController.getInstance().getMapOpen());
        save3DGameController.invasionId = UserSettingsController.getInstance().getInvasionId();

        addObserver(bigResearchController = BigResearchController.getInstance());
        // MissionsController.getInstance may return null here, in which case missions get no day
        // events from this list.
        MissionsController missionsController = MissionsController.getInstance();
        if(missionsController != null) addObserver(missionsController);
        addObserver(alliedArmyController = AlliedArmyController.getInstance());
        addObserver(warHistoryController = WarHistoryController.getInstance());
        HighscoreController.getInstance();
        addLoadingListener(fromSave ? 25 : 3);
        addObserver(newsController = NewsController.getInstance());
        addObserver(ministryProductionController = MinistryProductionController.getInstance());
        addObserver(ministriesController = MinistriesController.getInstance());

        // Attaches three crash-report keys: the budget with its growth, the player's available
        // fossil resources and total military potential, so a crash can be read against the game
        // state at start.
        FirebaseCrashlytics.getInstance().setCustomKey("Доход золота", PlayerCountry.getInstance().getMainResources().getBudget() + " (+" + PlayerCountry.getInstance().getMainResources().getBudgetGrowth() + ")");

        FirebaseCrashlytics.getInstance().setCustomKey("Список доступных ресурсов", countriesController.getAvailableFossilString(PlayerCountry.getInstance().getId()));

        FirebaseCrashlytics.getInstance().setCustomKey("Военный потенциал", PlayerCountry.getInstance().getMilitaryTotalPotential().toString());

        long spentTime = System.currentTimeMillis() - startTime;
        KievanLog.log(spentTime / 1000.0 + " seconds after all Observers");
    }

    public static Context getContext() {
        return mContext;
    }

    /**
     * Swaps the shared context without the work getInstance(Context) does, so isRtl and isGL30
     * keep the values from the last getInstance call.
     */
    public static void bindContext(Context context) {
        mContext = context;
    }

    /**
     * Creates the helper on demand; doing so raises controllersRestarted, since a missing helper
     * means the normal start path has not run since it was cleared.
     */
    public static DisplayMetricsHelper getDisplayMetrics() {
        if (displayMetrics == null) {
            controllersRestarted = true;
            displayMetrics = new DisplayMetricsHelper();
        }
        return displayMetrics;
    }

    /**
     * Forces the next getDisplayMetrics or startGame call to build a fresh helper.
     */
    public static void resetDisplayMetricsHelper() {
        displayMetrics = null;
    }

    /**
     * The lazy accessors share one pattern: a null reference means startGame has not filled the
     * statics in this process, so the controller is fetched, controllersRestarted is raised and
     * addAllObservers(false) rebuilds every reference and the whole observer list.
     * controllersRestarted then stays true, since only startGame lowers it.
     */
    public DraftController getDraftController() {
        if (draftController == null) {
            controllersRestarted = true;
            draftController = DraftController.getInstance();
            addAllObservers(false);
        }
        return draftController;
    }

    public MilitaryResourcesController getMilitaryResourcesController() {
        if (militaryResourcesController == null) {
            controllersRestarted = true;
            militaryResourcesController = MilitaryResourcesController.getInstance();
            addAllObservers(false);
        }
        return militaryResourcesController;
    }

    public FossilBuildingController getFossilBuildingController() {
        if (fossilBuildingController == null) {
            controllersRestarted = true;
            fossilBuildingController = FossilBuildingController.getInstance();
            addAllObservers(false);
        }
        return fossilBuildingController;
    }

    public FossilResourcesController getFossilResourcesController() {
        if (fossilResourcesController == null) {
            controllersRestarted = true;
            fossilResourcesController = FossilResourcesController.getInstance();
            addAllObservers(false);
        }
        return fossilResourcesController;
    }

    public DomesticBuildingController getDomesticBuildingController() {
        if (domesticBuildingController == null) {
            controllersRestarted = true;
            domesticBuildingController = DomesticBuildingController.getInstance();
            addAllObservers(false);
        }
        return domesticBuildingController;
    }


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
     * Unlike the others, only fetches the instance: no restarted flag and no observer rebuild,
     * since addAllObservers never subscribes the shop.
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
     * Raises the restarted flag but does not rebuild observers, so a controller fetched here gets
     * no day events until the next addAllObservers call.
     */
    public AnnexationController getAnnexationController() {
        if (annexationController == null) {
            controllersRestarted = true;
            annexationController = AnnexationController.getInstance();
        }
        return annexationController;
    }

    /**
     * Rebuilds observers like the others but leaves controllersRestarted untouched.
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
     * No observer rebuild here, since addAllObservers never subscribes the achievement controller.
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
     * Falls back to the shared 3D save instance when none is set; clearSave nulls the reference
     * and the next call here recreates it.
     */
    public static Save3DGameController getSave3DGameController() {
        if (save3DGameController == null) {
            save3DGameController = Save3DGameController.ourInstance();
        }
        return save3DGameController;
    }

    /**
     * Created on first use and dropped by clearSave; isNotStartGameWith3DBattle reads the field
     * directly, so it treats a never-created repository as no 3D game.
     */
    public static Save3DRepository getSave3DRepository() {
        if (save3DRepository == null) {
            save3DRepository = new Save3DRepository();
        }
        return save3DRepository;
    }

    /**
     * Opens the same "SharedPrefs2" file that startGame and restartGame open by name, mode 0 being
     * private; this and getSharedUser need a bound context.
     */
    public static SharedPreferences getShared() {
        return getContext().getSharedPreferences("SharedPrefs2", 0);
    }

    public static SharedPreferences getSharedUser() {
        return getContext().getSharedPreferences("UserSettingsController", 0);
    }

    /**
     * Casts the shared context; throws ClassCastException when the bound context is not a
     * BaseActivity.
     */
    public static BaseActivity getBase() {
        return ((BaseActivity) getContext());
    }

    /**
     * Queues the whole current game into the pending-write buffers and then flushes them, so the
     * database matches memory. Each list is copied before it is walked, except the bandits list
     * itself; walking from the end only changes the order of puts into a map keyed by toString(),
     * not what is written. With save false, purchases, achievements and all bot countries are left
     * out. The class lock keeps two saves from interleaving, and while a cloud load runs every
     * queued item is dropped but the flush still happens.
     */
    public static void saveGame(boolean save) {
        synchronized (GameEngineController.class) {
            KievanLog.main("GameEngineController -> saveGame()");

            // Start time for the log line below, which splits the duration into SQL building and
            // database time.
            long duration1 = System.currentTimeMillis();

            // Purchases are written only on a full save.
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

            // Each object is queued under its toString() key; queuing the same object again in a
            // later save just replaces the map entry.
            List listArmyBuildingQueueItems = new ArrayList<>(ArmyBuildingController.getInstance().getArmyBuildingQueueItems());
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

            // Ministry queue items and ministry buildings are walked forwards; the order makes no
            // difference because the map is keyed by toString().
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

            // A null nuclear queue item is only logged and skipped by addUpdateToDB, so a player
            // with nothing in that queue saves without error.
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

            // The news controller itself is queued as a Savable, not a list of its items.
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

            // The bandits list is walked as it is, without a copy. A bandit whose unit list is
            // null gets an empty list stored back on it, so later code can iterate it without a
            // null check.
            BanditsController banditsController = BanditsController.getInstance();
            List<Bandits> listBandits = banditsController.getBanditsList();
            for (int i = 0; i < listBandits.size(); i++) {
                Bandits bandit = listBandits.get(i);
                addUpdateToDB(bandit);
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

            // Raw SQL strings gathered here are run through DatabaseHelper.update before the
            // queued Savables are flushed, so a relationship string written here lands before any
            // full country row from the map.
            List<String> listS = new ArrayList<>();
            if (save) {
                // Countries changed since the last save are written whole, with one update string
                // per army unit and their nuclear program, and then marked clean; others only get
                // their relationship string. After a full save each non-null country is therefore
                // marked clean, and the next full save writes its army again only if it changed in
                // between.
                List<Country> listCountry = new ArrayList<>(CountriesController.getInstance().getCountryNonSort());
                for (int i = listCountry.size() - 1; i >= 0; i--) {
                    if (i < listCountry.size()) {
                        Country country = listCountry.get(i);
                        if (country != null) {
                            if (country.isUpateLastDateArmy()) {
                                addUpdateToDB(country);
                            } else {
                                listS.add(country.getUpdateRelationshipString());
                            }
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
                KievanLog.log((System.currentTimeMillis() - duration1) / 1000d + " seconds after country");
            }

            // Ministry update strings are added on every save, full or not.
            listS.addAll(PlayerCountry.getInstance().getMinistries().getUpdateMinistriesString());

            BigResearchType currentBigResearchType = PlayerCountry.getInstance().getCurrentResearch();
            // Locale.US keeps %d in ASCII digits whatever the device language, so the SQL stays
            // valid; 12 days for type T produce "DAYS_RESEARCH = 12 WHERE BIG_RESEARCH_TYPE =
            // 'T'". Only the current big research's days are written.
            listS.add(String.format(Locale.US, "UPDATE BIG_RESEARCH SET  DAYS_RESEARCH = %d WHERE BIG_RESEARCH_TYPE = '%s'",
                    BigResearchController.getInstance().getDays(currentBigResearchType), String.valueOf(currentBigResearchType)));

            // Time so far is the SQL-building time; what elapses after this is counted as database
            // time. For example 200 ms of building and 300 ms for the two database calls log 0.5 s
            // in all, 0.3 s for the database and 0.2 s for SQL.
            long duration1_ = System.currentTimeMillis() - duration1;
            long duration1_final;

            DatabaseHelper.update(listS);

            executeUpdateToDB();

            duration1_final = System.currentTimeMillis() - duration1 - duration1_;

            KievanLog.log((System.currentTimeMillis() - duration1) / 1000d + " all seconds // " + duration1_final / 1000d +
                    " seconds for BD / " + (System.currentTimeMillis() - duration1 - duration1_final) / 1000d + " seconds for create SQL");

            KievanLog.main("GameEngineController - game saved");
        }
    }

    /**
     * Disposes the 3D save and drops both 3D references; getSave3DGameController and
     * getSave3DRepository rebuild them on demand. save3DGameController must not be null here,
     * since dispose is called without a check.
     */
    public void clearSave() {
        save3DGameController.dispose();
        save3DGameController = null;
        save3DRepository = null;
    }

	/**
	 * Builds the cloud-save text: one JSON object whose values are mostly JSON texts written by
	 * Jackson's pretty printer, so each part is encoded twice and must be parsed twice on load.
	 * After each group of keys the whole object is turned into a string again to log how many
	 * characters that group added, so the full serialisation repeats at every checkpoint and the
	 * cost grows with the save size. On a JSONException or JsonProcessingException the rest is
	 * skipped and whatever was put so far is returned. loadGameFromCloud reads these exact key
	 * names, so renaming one changes what a load finds.
	 */
	public String saveGameToCloud() {
		KievanLog.main("GameEngineController -> saveGameToCloud() started");
		long currentTimeMillis = System.currentTimeMillis();
		JSONObject jsonObject = new JSONObject();
		ObjectWriter ow = new ObjectMapper().writer().withDefaultPrettyPrinter();
		try {
			// The version lets a later load choose which migration steps to run on this save.
			jsonObject.put("versionName", versionName);
			// The player country is written whole, together with the building, unit, resource and
			// population lists that loadGameFromCloud later takes out of it.
			jsonObject.put("playerCountry", ow.writeValueAsString(PlayerCountry.getInstance()));

			/*
			 * Логгирование для SaveGameToCloud
			 * */
			int playerCountrySize = String.valueOf(jsonObject).length();
			// The first checkpoint counts everything so far, version included, as the player
			// country's share. Each later delta subtracts the previous checkpoint: 12000 here and
			// 15500 after the next group would log 3500 characters for that group.
			int sizeAfterPlayerCountry = playerCountrySize;
			KievanLog.google("GoogleCloudSave GameEngineController -> saveGameToCloud() -> size to JSON to PlayerCountry : " + sizeAfterPlayerCountry + " symbols" );


			// The boolean is stored as its JSON text "true" or "false"; the load reads it back
			// with getBoolean, which accepts those strings.
			jsonObject.put("isEndTutorial", ow.writeValueAsString(UserSettingsController.getInstance().is3DTutorialEnd()));
			jsonObject.put("purchases", ow.writeValueAsString(InAppShopController.getInstance().getPurchases()));
			jsonObject.put("time", ow.writeValueAsString(CalendarController.getInstance().getGameTime()));
			jsonObject.put("research", ow.writeValueAsString(ResearchController.getInstance().getResearch()));
			jsonObject.put("laws", ow.writeValueAsString(LawsController.getInstance().getLaws()));
			// ideology is the current ideology only; the full list goes under ideologyList further
			// down.
			jsonObject.put("ideology", ow.writeValueAsString(IdeologyController.getInstance().getIdeology()));
			jsonObject.put("events", ow.writeValueAsString(EventController.getInstance().getEvents()));
			jsonObject.put("socialVisited", ow.writeValueAsString(InAppShopController.getInstance().getSocialVisited()));
			// The delta logged next covers the nine keys from isEndTutorial to achievements.
			jsonObject.put("achievements", ow.writeValueAsString(AchievementController.getInstance().getLocalAchievements()));

		/*
		 * Логгирование для SaveGameToCloud
		 * */
			int sizeAfterOtherModels = String.valueOf(jsonObject).length();
			int otherModelsSize = sizeAfterOtherModels - sizeAfterPlayerCountry;
			KievanLog.google("GoogleCloudSave GameEngineController -> saveGameToCloud() -> size to JSON to Other models purchases, time, research, laws, religion, settings, events, socialVisited : " + otherModelsSize + " symbols" );

			jsonObject.put("religionList", ow.writeValueAsString(ReligionController.getInstance().getReligionList()));

			int sizeAfterReligionList = String.valueOf(jsonObject).length();
			int religionListSize = sizeAfterReligionList - sizeAfterOtherModels;
			KievanLog.google("GoogleCloudSave GameEngineController -> saveGameToCloud() -> size to JSON religionList: " + religionListSize + " symbols" );

			jsonObject.put("ideologyList", ow.writeValueAsString(IdeologyController.getInstance().getIdeologyList()));

			int sizeAfterIdeologyList = String.valueOf(jsonObject).length();
			int ideologyListSize = sizeAfterIdeologyList - sizeAfterReligionList;
			KievanLog.google("GoogleCloudSave GameEngineController -> saveGameToCloud() -> size to JSON ideologyList: " + ideologyListSize + " symbols" );

			// Both military queues share one size checkpoint.
			jsonObject.put("draftQueue", ow.writeValueAsString(DraftController.getInstance().getArmyUnitQueueItems()));
			jsonObject.put("militaryQueue", ow.writeValueAsString(MilitaryResourcesController.getInstance().getMilitaryQueueItems()));

			int sizeAfterMilitaryQueues = String.valueOf(jsonObject).length();
			int militaryQueuesSize = sizeAfterMilitaryQueues - sizeAfterIdeologyList;
			KievanLog.google("GoogleCloudSave GameEngineController -> saveGameToCloud() -> size to JSON militaryQueue, draftQueue: " + militaryQueuesSize + " symbols" );

			// The nuclear queue holds one item, written as a single object rather than a list.
			jsonObject.put("nuclearQueueItem", ow.writeValueAsString(NuclearProgramController.getInstance().getNuclearQueueItem()));
			jsonObject.put("armyBuildingQueue", ow.writeValueAsString(ArmyBuildingController.getInstance().getArmyBuildingQueueItems()));
			jsonObject.put("fossilBuildingQueue", ow.writeValueAsString(FossilBuildingController.getInstance().getFossilBuildingQueueItems()));
			jsonObject.put("domesticBuildingQueue", ow.writeValueAsString(DomesticBuildingController.getInstance().getDomesticBuildingQueueItems()));
			jsonObject.put("ministryBuildingQueue", ow.writeValueAsString(MinistryProductionController.getInstance().getMinistryBuildingQueueItems()));

			int sizeAfterBuildingQueues = String.valueOf(jsonObject).length();
			int buildingQueuesSize = sizeAfterBuildingQueues - sizeAfterMilitaryQueues;
			KievanLog.google("GoogleCloudSave GameEngineController -> saveGameToCloud() -> size to JSON armyBuildingQueue, fossilBuildingQueue, domesticBuildingQueue, ministryBuildingQueue, nuclearQueueItem: " + buildingQueuesSize + " symbols" );

			jsonObject.put("drillLevelQueue", ow.writeValueAsString(DrillLevelController.getInstance().getDrillLevelQueueItems()));
			jsonObject.put("researchQueue", ow.writeValueAsString(ResearchController.getInstance().getResearchQueue()));

			int sizeAfterResearchQueues = String.valueOf(jsonObject).length();
			int researchQueuesSize = sizeAfterResearchQueues - sizeAfterBuildingQueues;
			KievanLog.google("GoogleCloudSave GameEngineController -> saveGameToCloud() -> size to JSON researchQueue, drillLevelQueue: " + researchQueuesSize + " symbols" );

			jsonObject.put("spyDivisions", ow.writeValueAsString(SpiesController.getInstance().getSpyDivisions()));
			jsonObject.put("saboteurDivisions", ow.writeValueAsString(SaboteurController.getInstance().getSaboteurDivisions()));

			int sizeAfterDivisions = String.valueOf(jsonObject).length();
			int divisionsSize = sizeAfterDivisions - sizeAfterResearchQueues;
			KievanLog.google("GoogleCloudSave GameEngineController -> saveGameToCloud() -> size to JSON spyDivisions, saboteurDivisions: " + divisionsSize + " symbols" );

			// Diplomacy assets are written in their decoder form; the load also accepts a plain
			// "diplomacyAssets" list and prefers it when both are present.
			jsonObject.put("diplomacyAssetsDecoder", ow.writeValueAsString(DiplomacyController.getInstance().getDiplomacyAssetsDecoder()));

			int sizeAfterDiplomacyAssets = String.valueOf(jsonObject).length();
			int diplomacyAssetsSize = sizeAfterDiplomacyAssets - sizeAfterDivisions;
			KievanLog.google("GoogleCloudSave GameEngineController -> saveGameToCloud() -> size to JSON diplomacyAssetsDecoder: " + diplomacyAssetsSize + " symbols" );


			// Officers are a required key on load: a save without it aborts the whole load.
			jsonObject.put("officers", ow.writeValueAsString(OfficersController.getInstance().getOfficers()));

			int sizeAfterOfficers = String.valueOf(jsonObject).length();
			int officersSize = sizeAfterOfficers - sizeAfterDiplomacyAssets;
			KievanLog.google("GoogleCloudSave GameEngineController -> saveGameToCloud() -> size to JSON officers: " + officersSize + " symbols" );




			jsonObject.put("invasions", ow.writeValueAsString(InvasionController.getInstance().getInvasions()));

			int sizeAfterInvasions = String.valueOf(jsonObject).length();
			// The invasions delta is measured from the officers checkpoint, sizeAfterOfficers.
			int invasionsSize = sizeAfterInvasions - sizeAfterOfficers;
			KievanLog.google("GoogleCloudSave GameEngineController -> saveGameToCloud() -> size to JSON invasions: " + invasionsSize + " symbols" );


			// Caravans, trade deals, meetings, parties and storages below are all required keys on
			// load.
			jsonObject.put("caravans", ow.writeValueAsString(CaravanController.getInstance().getCaravanList()));

			int sizeAfterCaravans = String.valueOf(jsonObject).length();
			int caravansSize = sizeAfterCaravans - sizeAfterInvasions;
			KievanLog.google("GoogleCloudSave GameEngineController -> saveGameToCloud() -> size to JSON caravans: " + caravansSize + " symbols" );


			jsonObject.put("tradeDeals", ow.writeValueAsString(TradeController.getInstance().getTradeDeals()));

			int sizeAfterTradeDeals = String.valueOf(jsonObject).length();
			int tradeDealsSize = sizeAfterTradeDeals - sizeAfterCaravans;
			KievanLog.google("GoogleCloudSave GameEngineController -> saveGameToCloud() -> size to JSON tradeDeals: " + tradeDealsSize + " symbols" );


			jsonObject.put("meetings", ow.writeValueAsString(MeetingsController.getInstance().getMeetings()));

			int sizeAfterMeetings = String.valueOf(jsonObject).length();
			int meetingsSize = sizeAfterMeetings- sizeAfterTradeDeals;
			KievanLog.google("GoogleCloudSave GameEngineController -> saveGameToCloud() -> size to JSON meetings: " + meetingsSize + " symbols" );


			// Meeting history is written in decoder form; the load also accepts a plain
			// "meetingsHistory" list.
			jsonObject.put("meetingsHistoryDecoder", ow.writeValueAsString(MeetingsController.getInstance().getMeetingsHistoryDecoder()));

			int sizeAfterMeetingsHistory = String.valueOf(jsonObject).length();
			int meetingsHistorySize = sizeAfterMeetingsHistory - sizeAfterMeetings;
			KievanLog.google("GoogleCloudSave GameEngineController -> saveGameToCloud() -> size to JSON meetingsHistoryDecoder: " + meetingsHistorySize + " symbols" );


			jsonObject.put("partys", ow.writeValueAsString(PartyController.getInstance().getPartyList()));

			int sizeAfterParties = String.valueOf(jsonObject).length();
			int partiesSize = sizeAfterParties - sizeAfterMeetingsHistory;
			KievanLog.google("GoogleCloudSave GameEngineController -> saveGameToCloud() -> size to JSON partys: " + partiesSize + " symbols" );


			jsonObject.put("storages", ow.writeValueAsString(StorageController.getInstance().getStorages()));

			int sizeAfterStorages = String.valueOf(jsonObject).length();
			int storagesSize = sizeAfterStorages - sizeAfterParties;
			KievanLog.google("GoogleCloudSave GameEngineController -> saveGameToCloud() -> size to JSON storages: " + storagesSize + " symbols" );


			jsonObject.put("news", ow.writeValueAsString(NewsController.getInstance().getNewsList()));
			jsonObject.put("newspaper", ow.writeValueAsString(NewspaperController.getInstance().getNewspaperActiveNewsList()));

			int sizeAfterNews = String.valueOf(jsonObject).length();
			int newsSize = sizeAfterNews - sizeAfterStorages;
			KievanLog.google("GoogleCloudSave GameEngineController -> saveGameToCloud() -> size to JSON news, newspaper: " + newsSize + " symbols" );


			// The four message kinds each get their own key and size line; the load parses each
			// separately, and only the reward messages are optional there.
			jsonObject.put("messagesSimple", ow.writeValueAsString(MessagesController.getInstance().getSimpleMessages()));

			int sizeAfterSimpleMessages = String.valueOf(jsonObject).length();
			int simpleMessagesSize = sizeAfterSimpleMessages - sizeAfterNews;
			KievanLog.google("GoogleCloudSave GameEngineController -> saveGameToCloud() -> size to JSON messagesSimple: " + simpleMessagesSize + " symbols" );



			jsonObject.put("messagesWithLosses", ow.writeValueAsString(MessagesController.getInstance().getMessagesWithLosses()));

			int sizeAfterLossMessages = String.valueOf(jsonObject).length();
			int lossMessagesSize = sizeAfterLossMessages - sizeAfterSimpleMessages;
			KievanLog.google("GoogleCloudSave GameEngineController -> saveGameToCloud() -> size to JSON messagesWithLosses: " + lossMessagesSize + " symbols" );



			jsonObject.put("messagesWinReward", ow.writeValueAsString(MessagesController.getInstance().getWarWinMessages()));

			int sizeAfterWinRewardMessages = String.valueOf(jsonObject).length();
			int winRewardMessagesSize = sizeAfterWinRewardMessages - sizeAfterLossMessages;
			KievanLog.google("GoogleCloudSave GameEngineController -> saveGameToCloud() -> size to JSON messagesWinReward: " + winRewardMessagesSize + " symbols" );



			jsonObject.put("messagesSpies", ow.writeValueAsString(MessagesController.getInstance().getMessagesSpiesSucceed()));

			int sizeAfterSpyMessages = String.valueOf(jsonObject).length();
			int spyMessagesSize = sizeAfterSpyMessages - sizeAfterWinRewardMessages;
			KievanLog.google("GoogleCloudSave GameEngineController -> saveGameToCloud() -> size to JSON messagesSpies: " + spyMessagesSize + " symbols" );



			// Map countries and borders are written as decoder lists, as are countries below; the
			// load converts them back with the matching constructors.
			jsonObject.put("mapCountriesDecoder", ow.writeValueAsString(MapController.getInstance().getCountriesOnMapDecoder()));
			jsonObject.put("mapBordersDecoder", ow.writeValueAsString(MapController.getInstance().getBordersOnMapDecoder()));


			int sizeAfterMapDecoders = String.valueOf(jsonObject).length();
			int mapDecodersSize = sizeAfterMapDecoders - sizeAfterSpyMessages;
			KievanLog.google("GoogleCloudSave GameEngineController -> saveGameToCloud() -> size to JSON to mapCountriesDecoder and mapBordersDecoder : " + mapDecodersSize + " symbols" );

			// Ministries and statistics come from the player country; the load falls back to
			// MinistriesController values when either key is missing.
			jsonObject.put("ministries", ow.writeValueAsString(PlayerCountry.getInstance().getMinistries()));

			int sizeAfterMinistries = String.valueOf(jsonObject).length();
			int ministriesSize = sizeAfterMinistries - sizeAfterMapDecoders;
			KievanLog.google("GoogleCloudSave GameEngineController -> saveGameToCloud() -> size to JSON to ministries : " + ministriesSize + " symbols" );


			jsonObject.put("statistics", ow.writeValueAsString(PlayerCountry.getInstance().getMinistryStatistics()));

			int sizeAfterStatistics = String.valueOf(jsonObject).length();
			int statisticsSize = sizeAfterStatistics - sizeAfterMinistries;
			KievanLog.google("GoogleCloudSave GameEngineController -> saveGameToCloud() -> size to JSON to ministries statistics : " + statisticsSize + " symbols" );


			jsonObject.put("banditsList", ow.writeValueAsString(BanditsController.getInstance().getBanditsList()));

			int sizeAfterBandits = String.valueOf(jsonObject).length();
			int banditsSize = sizeAfterBandits - sizeAfterStatistics;
			KievanLog.google("GoogleCloudSave GameEngineController -> saveGameToCloud() -> size to JSON to banditsList : " + banditsSize + " symbols" );


			// Maps each big research type to an integer; migration step 1.0.37 of the load checks
			// two of these entries for -1 to cut the storage refund.
			jsonObject.put("researchHashMap", ow.writeValueAsString(BigResearchController.getInstance().getResearchHashMap()));

			int sizeAfterResearchHashMap = String.valueOf(jsonObject).length();
			int researchHashMapSize = sizeAfterResearchHashMap - sizeAfterBandits;
			KievanLog.google("GoogleCloudSave GameEngineController -> saveGameToCloud() -> size to JSON to researchHashMap : " + researchHashMapSize + " symbols" );



			jsonObject.put("missions", ow.writeValueAsString(MissionsController.getInstance().getAllMissions()));

			int sizeAfterMissions = String.valueOf(jsonObject).length();
			int missionsSize = sizeAfterMissions - sizeAfterResearchHashMap;
			KievanLog.google("GoogleCloudSave GameEngineController -> saveGameToCloud() -> size to JSON to missions : " + missionsSize + " symbols" );



			jsonObject.put("mercenariesList", ow.writeValueAsString(MercenariesController.getInstance().getMercenariesList()));

			int sizeAfterMercenaries = String.valueOf(jsonObject).length();
			int mercenariesSize = sizeAfterMercenaries - sizeAfterMissions;
			KievanLog.google("GoogleCloudSave GameEngineController -> saveGameToCloud() -> size to JSON mercenariesList: " + mercenariesSize + " symbols" );


			jsonObject.put("alliedArmies", ow.writeValueAsString(AlliedArmyController.getInstance().getAlliedArmies()));

			int sizeAfterAlliedArmies = String.valueOf(jsonObject).length();
			int alliedArmiesSize = sizeAfterAlliedArmies - sizeAfterMercenaries;
			KievanLog.google("GoogleCloudSave GameEngineController -> saveGameToCloud() -> size to JSON alliedArmies: " + alliedArmiesSize + " symbols" );




			jsonObject.put("warHistory", ow.writeValueAsString(WarHistoryController.getInstance().getWarHistoryList()));

			int sizeAfterWarHistory = String.valueOf(jsonObject).length();
			int warHistorySize = sizeAfterWarHistory - sizeAfterAlliedArmies;
			KievanLog.google("GoogleCloudSave GameEngineController -> saveGameToCloud() -> size to JSON warHistory: " + warHistorySize + " symbols" );



			// Highscores are written as a map from HighscoreType to an integer and read back the
			// same way.
			jsonObject.put("highScore", ow.writeValueAsString(HighscoreController.getInstance().getHighscoreList()));

			int sizeAfterHighScore = String.valueOf(jsonObject).length();
			int highScoreSize = sizeAfterHighScore - sizeAfterWarHistory;
			KievanLog.google("GoogleCloudSave GameEngineController -> saveGameToCloud() -> size to JSON highScore: " + highScoreSize + " symbols" );



			// Annexed countries are a required key on load, and several migration steps read them.
			jsonObject.put("annexedCountries", ow.writeValueAsString(AnnexationController.getInstance().getAnnexedCountries()));

			int sizeAfterAnnexedCountries = String.valueOf(jsonObject).length();
			int annexedCountriesSize = sizeAfterAnnexedCountries - sizeAfterHighScore;
			KievanLog.google("GoogleCloudSave GameEngineController -> saveGameToCloud() -> size to JSON annexedCountries: " + annexedCountriesSize + " symbols" );


			// Countries go last of the model lists; the six ministry rates and the preference
			// flags after them share one size delta.
			jsonObject.put("countriesDecoder", ow.writeValueAsString(CountriesController.getInstance().getCountriesDecoders()));

			int sizeAfterCountriesDecoder = String.valueOf(jsonObject).length();
			int countriesDecoderSize = sizeAfterCountriesDecoder - sizeAfterAnnexedCountries;
			KievanLog.google("GoogleCloudSave GameEngineController -> saveGameToCloud() -> size to JSON to All Countries Decoder: " + countriesDecoderSize + " symbols" );





			// Only these six ministries have their rate saved, each under its own capitalised key.
			// Their size is only logged as part of the last delta, which is measured from sizeAfterCountriesDecoder.
			jsonObject.put("SportRatePosition", ow.writeValueAsString(MinistriesController.getInstance().getRate(MinistriesType.Ministries.SPORT)));

			jsonObject.put("PoliceRatePosition", ow.writeValueAsString(MinistriesController.getInstance().getRate(MinistriesType.Ministries.POLICE)));

			jsonObject.put("HouseCommunalRatePosition", ow.writeValueAsString(MinistriesController.getInstance().getRate(MinistriesType.Ministries.HOUSE_COMMUNAL)));

			jsonObject.put("HealthRatePosition", ow.writeValueAsString(MinistriesController.getInstance().getRate(MinistriesType.Ministries.HEALTH)));

			jsonObject.put("ScienceRatePosition", ow.writeValueAsString(MinistriesController.getInstance().getRate(MinistriesType.Ministries.SCIENCE)));

			jsonObject.put("EducationRatePosition", ow.writeValueAsString(MinistriesController.getInstance().getRate(MinistriesType.Ministries.EDUCATION)));



			// tutorial missions whose stored state is 0 count as succeeded
			ArrayList<MissionType> completedTutorialMissions = new ArrayList<>();
			// Tutorial missions are saved as the list of those whose preference equals
			// MissionsController.MISSION_COMPLETE; a missing preference reads -1 and is left out.
			// The load writes 0 for each listed mission and -1 for the rest.
			for (int i = 0 ; i < MissionType.getTutorialMissions().length; i++) {
				MissionType missionType = MissionType.getTutorialMissions()[i];
				int missionStatus = getShared().getInt(missionType.name(), -1);
				if (missionStatus == MissionsController.MISSION_COMPLETE) {
					completedTutorialMissions.add(missionType);
				}
			}

			jsonObject.put("TutorialMissionSuccess", ow.writeValueAsString(completedTutorialMissions));

			// Same preference file as getShared(), opened by name.
			SharedPreferences sharedPreferences2 = getContext().getSharedPreferences("SharedPrefs2", Context.MODE_PRIVATE);
			boolean ReligionVictory = sharedPreferences2.getBoolean("ReligionVictory", false);
			jsonObject.put("ReligionVictory", ow.writeValueAsString(ReligionVictory));

			// Three flags go into the save: ReligionVictory, MilitaryVictory and FirstLossWar; the
			// load also reads IdeologyVictory, and getBoolean with a missing key falls back to
			// false there.
			boolean MilitaryVictory  = sharedPreferences2.getBoolean("MilitaryVictory", false);
			jsonObject.put("MilitaryVictory", ow.writeValueAsString(MilitaryVictory));

			boolean FirstLossWar = sharedPreferences2.getBoolean("FirstLossWar", false);
			jsonObject.put("FirstLossWar", ow.writeValueAsString(FirstLossWar));

			/*
			 * Логгирование для SaveGameToCloud
			 * */
			int totalSize = String.valueOf(jsonObject).length();
			// Delta since the countries checkpoint, covering the ministry rates, the tutorial
			// missions and the preference flags.
			int ratesAndFlagsSize = totalSize - sizeAfterCountriesDecoder;
			KievanLog.google("GoogleCloudSave GameEngineController -> saveGameToCloud() -> size to JSON to sharedPref and Rate Ministry: " + ratesAndFlagsSize + " symbols" );



				/*
				 * Финальное логгирование для SaveGameToCloud
				 * */
			KievanLog.google("GoogleCloudSave GameEngineController -> saveGameToCloud() -> size to JSON to after all : " + totalSize + " symbols" );


		} catch (JSONException e) {
			e.printStackTrace();
		} catch (JsonProcessingException e) {
			e.printStackTrace();
		}


		/*
		 * Логгирование для SaveGameToCloud
		 * */

		double time = (double) (System.currentTimeMillis() - currentTimeMillis);
		// time holds elapsed milliseconds; dividing by 1000 logs seconds, so 2350 ms logs 2.35.
		KievanLog.google("GoogleCloudSave GameEngineController -> saveGameToCloud() -> game saved. Elapsed time : " + (double)time/1000 + " seconds" );


		// String.valueOf gives the compact form of the outer object; only the inner values are
		// pretty printed.
		return String.valueOf(jsonObject);
	}

	/**
	 * Replaces the local game with a cloud save. The game is paused and a loading dialog shown;
	 * drop statements for the game tables are queued first, then each part of the JSON is parsed,
	 * older saves are migrated in memory, and an insert is queued for every object. No drop or
	 * insert runs until loadGameStateInTransaction executes the whole batch, so on a parse failure
	 * abortCloudLoad discards it and restarts the local game. After the batch each controller is
	 * reset, the player id switches to the save's and startGame runs as a cloud-load start.
	 * cloudJson must not be null.
	 */
	public void loadGameFromCloud(RestartLoadingListener currentLoadingListener, JSONObject cloudJson) {
		KievanLog.google("GoogleCloudSave GameEngineController -> loadGameFromCloud() START");
		// Logs the entire save text, so this log line grows with the save.
		KievanLog.google("GoogleCloudSave GameEngineController -> loadGameFromCloud() -> cloudSaveJson " + cloudJson.toString());
		CalendarController.getInstance().pauseGame();
		TimerController.getInstance().startLoadingDialog(currentLoadingListener);

		// A save without a version, or one whose version cannot be read, is treated as "1.2.1":
		// that name is not in the migration list and its third character is not "0", so no
		// migration step runs for it.
		String cloudVersaoName = "";
		try {cloudVersaoName = cloudJson.getString("versionName");
		} catch (JSONException e) {e.printStackTrace();}
		KievanLog.google("GoogleCloudSave GameEngineController -> loadGameFromCloud() Cloud save app version code = " + cloudVersaoName);
		if (cloudVersaoName.equals("")) cloudVersaoName = "1.2.1";

		KievanLog.google("GoogleCloudSave GameEngineController -> loadGameFromCloud() Add drop statements to Transaction");
		// The social-visited table is dropped here on top of the shared drop list;
		// addDropStatementsToTransaction also flushes pending writes first.
		databaseQueryHelper.addToStatementList(new SocialVisitedRepository().createDropStatement());
		addDropStatementsToTransaction();

		// Unknown fields are ignored and unknown enum names become null, so saves whose models
		// have extra or renamed members still parse.
		ObjectMapper mapper =   new ObjectMapper();
		mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		mapper.configure(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_AS_NULL, true);

		KievanLog.google("GoogleCloudSave GameEngineController -> loadGameFromCloud() Loading data from JSON and adding SQLite statements to Transaction");
		// Stays 0 if parsing fails before the player country is read; it is only used once the
		// batch has run.
		int cloudPlayerCountryId = 0;

		try {
			String playerCountryJsonString = cloudJson.getString("playerCountry");
			// The player country carries its resources, taxes, nuclear program and building, unit
			// and population lists, which are taken out below and inserted separately.
			PlayerCountry playerCountry= mapper.readValue(playerCountryJsonString, PlayerCountry.class);
			cloudPlayerCountryId = playerCountry.getId();
			MainResources mainResources=playerCountry.getMainResources();
			mainResources.setBudget(mainResources.getBudget());
			MilitaryResources militaryResources=playerCountry.getMilitaryResources();
			DomesticResources domesticResources=playerCountry.getDomesticResources();
			FossilResources fossilResources=playerCountry.getFossilResources();
			NuclearProgram nuclearProgram=playerCountry.getNuclearProgram();
			Taxes taxes=playerCountry.getTaxes();

			// Purchases, time, research, laws, events and the nuclear queue item have no null
			// guard: a save missing any of them raises JSONException, which aborts the load.
			InAppShopPurchases purchases= mapper.readValue(cloudJson.getString("purchases"), InAppShopPurchases.class);
			GameTime time = mapper.readValue(cloudJson.getString("time"), GameTime.class);
			// The loaded time always starts on the pause button, whatever was saved.
			time.setCheckedButton(R.id.pauseButton);
			Research research= mapper.readValue(cloudJson.getString("research"), Research.class);
			Laws laws= mapper.readValue(cloudJson.getString("laws"), Laws.class);

			// A missing ideology gets the country's default ideology with zero days to the next
			// change.
			Ideology ideologyCurrent;
			if(!cloudJson.isNull("ideology")) {
				ideologyCurrent= mapper.readValue(cloudJson.getString("ideology"), Ideology.class);
			} else {
				ideologyCurrent= new Ideology();
				ideologyCurrent.setCurrentIdeology(IdeologyController.getDefaultIdeology(playerCountry.getId()));
				ideologyCurrent.setDaysToIdeologyChange(0);
			}

			Events events= mapper.readValue(cloudJson.getString("events"), Events.class);
			NuclearProgramQueueItem nuclearProgramQueueItem= mapper.readValue(cloudJson.getString("nuclearQueueItem"), NuclearProgramQueueItem.class);
			// Stays null when the save has no "religion" key.
			Religion currentReligion=null;
			if(!cloudJson.isNull("religion")) {
				currentReligion= mapper.readValue(cloudJson.getString("religion"), Religion.class);
			}

			// Stays null when the save has no achievements; step 1.0.36 can rebuild them.
			Achievements achievements=null;
			if(!cloudJson.isNull("achievements")) {
				achievements = mapper.readValue(cloudJson.getString("achievements"), Achievements.class);
			}

			QueueItemRepository queueItemRepository = new QueueItemRepository();

			// Saves without ministries or statistics take the values MinistriesController supplies
			// for this country, so those tables still get rows.
			Ministries ministries;
			if(!cloudJson.isNull("ministries")) {
				ministries = mapper.readValue(cloudJson.getString("ministries"), Ministries.class);
			} else {
				ministries = MinistriesController.getPlayerCountryMinistries(String.valueOf(playerCountry.getId()));
			}
			Statistics statistics;
			if(!cloudJson.isNull("statistics")) {
				statistics = mapper.readValue(cloudJson.getString("statistics"), Statistics.class);
			} else {
				statistics = MinistriesController.getPlayerStatistics();
			}

			// Ministry rates go to preferences, not to the database; each missing rate is stored
			// as 181.
			SharedPreferences.Editor editor = getShared().edit();
			editor.putInt("PoliceRatePosition", !cloudJson.isNull("PoliceRatePosition") ?
					cloudJson.getInt("PoliceRatePosition") : 181);
			editor.putInt("SportRatePosition", !cloudJson.isNull("SportRatePosition") ?
					cloudJson.getInt("SportRatePosition") : 181);
			editor.putInt("HouseCommunalRatePositio", !cloudJson.isNull("HouseCommunalRatePosition") ?
					cloudJson.getInt("HouseCommunalRatePosition") : 181);
			editor.putInt("HealthRatePosition", !cloudJson.isNull("HealthRatePosition") ?
					cloudJson.getInt("HealthRatePosition") : 181);
			editor.putInt("ScienceRatePosition", !cloudJson.isNull("ScienceRatePosition") ?
					cloudJson.getInt("ScienceRatePosition") : 181);
			editor.putInt("EducationRatePosition", !cloudJson.isNull("EducationRatePosition") ?
					cloudJson.getInt("EducationRatePosition") : 181);
			// Starts empty, so a save without the key marks every tutorial mission as not done.
			ArrayList<MissionType> tutorialMissionSuccess = new ArrayList<>();
			if(!cloudJson.isNull("TutorialMissionSuccess"))
				tutorialMissionSuccess = mapper.readValue(cloudJson.getString("TutorialMissionSuccess"),
						new TypeReference<ArrayList<MissionType>>() {
						});
			// -1 marks a tutorial mission as not done, 0 as done
			for (int i = 0; i < MissionType.getTutorialMissions().length; i++) {
				// Each tutorial mission is set to -1, then to 0 if it appears in the saved list; a
				// mission listed twice still ends as 0.
				MissionType missionType = MissionType.getTutorialMissions()[i];
				editor.putInt(missionType.name(), -1).apply();
				for (MissionType m: tutorialMissionSuccess) {
					if (m == missionType) {
						editor.putInt(missionType.name(), 0).apply();
						break;
					}
				}
			}
			// A missing victory flag loads as false, and a local true is overwritten by the save's
			// value.
			editor.putBoolean("ReligionVictory",
					!cloudJson.isNull("ReligionVictory") && cloudJson.getBoolean("ReligionVictory"));
			editor.putBoolean("MilitaryVictory",
					!cloudJson.isNull("MilitaryVictory") && cloudJson.getBoolean("MilitaryVictory"));
			editor.putBoolean("IdeologyVictory",
					!cloudJson.isNull("IdeologyVictory") && cloudJson.getBoolean("IdeologyVictory"));
			// FirstLossWar is only taken from the save while the local flag is false, so once set
			// on this device it stays set.
			if (!getShared().getBoolean("FirstLossWar", false))
				editor.putBoolean("FirstLossWar",
						!cloudJson.isNull("FirstLossWar") && cloudJson.getBoolean("FirstLossWar"));
			// The 3D tutorial-end flag is likewise only raised from the save, never cleared by it.
			if (!UserSettingsController.getInstance().is3DTutorialEnd()) {
				UserSettingsController.getInstance().setSaveTutorialEnd(!cloudJson.isNull("isEndTutorial") && cloudJson.getBoolean("isEndTutorial"));
			}
			// FirstPlayPress is always set, so a device that loads a cloud save is treated as
			// having pressed play.
			editor.putBoolean("FirstPlayPress", true);
			editor.apply();

			List<Religion> religionList=new ArrayList<>();
			if(!cloudJson.isNull("religionList")) {
				religionList= mapper.readValue(cloudJson.getString("religionList"), new TypeReference<List<Religion>>(){});
			}

			List<Ideology> ideologyList=new ArrayList<>();
			if(!cloudJson.isNull("ideologyList")) {
				ideologyList= mapper.readValue(cloudJson.getString("ideologyList"), new TypeReference<List<Ideology>>(){});
			}

			// These queues, except the ministry one, have no null guard: a save lacking any of
			// them aborts the load.
			List<ResearchQueueItem> researchQueue= mapper.readValue(cloudJson.getString("researchQueue"), new TypeReference<List<ResearchQueueItem>>(){});
			List<ArmyUnitQueueItem> draftQueue= mapper.readValue(cloudJson.getString("draftQueue"), new TypeReference<List<ArmyUnitQueueItem>>(){});
			List<MilitaryQueueItem> militaryQueue= mapper.readValue(cloudJson.getString("militaryQueue"), new TypeReference<List<MilitaryQueueItem>>(){});
			List<FossilBuildingQueueItem> fossilBuildingQueue= mapper.readValue(cloudJson.getString("fossilBuildingQueue"), new TypeReference<List<FossilBuildingQueueItem>>(){});
			List<DomesticBuildingQueueItem> domesticBuildingQueue= mapper.readValue(cloudJson.getString("domesticBuildingQueue"), new TypeReference<List<DomesticBuildingQueueItem>>(){});
			List<MinistryBuildingQueueItem> ministryBuildingQueue=new ArrayList<>();
			if(!cloudJson.isNull("ministryBuildingQueue")) {
				ministryBuildingQueue= mapper.readValue(cloudJson.getString("ministryBuildingQueue"), new TypeReference<List<MinistryBuildingQueueItem>>(){});
			}

			List<DrillLevelQueueItem> drillLevelQueue= mapper.readValue(cloudJson.getString("drillLevelQueue"), new TypeReference<List<DrillLevelQueueItem>>(){});
			List<ArmyBuildingQueueItem> armyBuildingQueue= mapper.readValue(cloudJson.getString("armyBuildingQueue"), new TypeReference<List<ArmyBuildingQueueItem>>(){});
			// These lists belong to playerCountry itself, so the migration steps below change the
			// same objects that are inserted later.
			List<ArmyBuilding> armyBuildings = playerCountry.getArmyBuildings();
			List<ArmyUnit> armyUnits = playerCountry.getArmyUnits();
			List<DomesticBuilding> domesticBuildings = playerCountry.getDomesticBuildings();
			List<MinistryBuilding> ministryBuildings = playerCountry.getMinistryBuildings();
			List<FossilBuilding> fossilBuildings = playerCountry.getFossilBuildings();
			List<PopulationSegment> populationSegments = playerCountry.getPopulationSegments();

			// Each such pair takes the plain list when the older key is present, else the decoder
			// list under the newer key; the decoder entries are converted and appended further
			// down, so both formats end up in the plain list.
			List<DiplomacyAssets> diplomacyAssetsList=new ArrayList<>();
			List<DiplomacyAssetsDecoder> diplomacyAssetsDecoderList=new ArrayList<>();
			if(!cloudJson.isNull("diplomacyAssets")) {
				diplomacyAssetsList= mapper.readValue(cloudJson.getString("diplomacyAssets"), new TypeReference<List<DiplomacyAssets>>() {});
			} else if(!cloudJson.isNull("diplomacyAssetsDecoder")) {
				diplomacyAssetsDecoderList= mapper.readValue(cloudJson.getString("diplomacyAssetsDecoder"), new TypeReference<List<DiplomacyAssetsDecoder>>() {});
			}

			// Officers, divisions, invasions, caravans, trade deals, meetings, annexed countries,
			// parties, storages, newspaper and three message lists are required keys as well.
			List<Officer> officerList= mapper.readValue(cloudJson.getString("officers"), new TypeReference<List<Officer>>(){});
			List<Division> spyDivisionsList = mapper.readValue(cloudJson.getString("spyDivisions"), new TypeReference<List<Division>>(){});
			List<Division> saboteurDivisionsList = mapper.readValue(cloudJson.getString("saboteurDivisions"), new TypeReference<List<Division>>(){});

			List<Invasion> invasionList= mapper.readValue(cloudJson.getString("invasions"), new TypeReference<List<Invasion>>(){});
			List<Caravan> caravansList= mapper.readValue(cloudJson.getString("caravans"), new TypeReference<List<Caravan>>(){});
			List<TradeDeal> tradeDealsList = mapper.readValue(cloudJson.getString("tradeDeals"), new TypeReference<List<TradeDeal>>(){});
			List<Meeting> meetingsList= mapper.readValue(cloudJson.getString("meetings"), new TypeReference<List<Meeting>>(){});
			List<MeetingHistory> meetingsHistoryList = new ArrayList<>();
			List<MeetingHistoryDecoder> meetingsHistoryDecoderList = new ArrayList<>();
			if(!cloudJson.isNull("meetingsHistory")) {
				meetingsHistoryList = mapper.readValue(cloudJson.getString("meetingsHistory"), new TypeReference<List<MeetingHistory>>(){});
			} else if(!cloudJson.isNull("meetingsHistoryDecoder")) {
				meetingsHistoryDecoderList = mapper.readValue(cloudJson.getString("meetingsHistoryDecoder"), new TypeReference<List<MeetingHistoryDecoder>>(){});
			}

			List<AnnexedCountry> annexedCountryList= mapper.readValue(cloudJson.getString("annexedCountries"), new TypeReference<List<AnnexedCountry>>(){});
			List<Party> partyList= mapper.readValue(cloudJson.getString("partys"), new TypeReference<List<Party>>(){});
			List<Storage> storageList= mapper.readValue(cloudJson.getString("storages"), new TypeReference<List<Storage>>(){});
			List<NewspaperNews> newsList= mapper.readValue(cloudJson.getString("newspaper"), new TypeReference<List<NewspaperNews>>(){});

			List<Message> messageList= mapper.readValue(cloudJson.getString("messagesSimple"), new TypeReference<List<Message>>(){});
			List<MessageWithLosses> messagesLossesList = mapper.readValue(cloudJson.getString("messagesWithLosses"), new TypeReference<List<MessageWithLosses>>() {});
			List<SpiesSucceedMessage> messagesSpiesList = mapper.readValue(cloudJson.getString("messagesSpies"), new TypeReference<List<SpiesSucceedMessage>>() {});
			// Reward messages, social flags, map data, countries, bandits, big research, missions,
			// mercenaries, allied armies, war history and highscores are optional and default to
			// empty.
			List<WarWinMessage> warWinRewardList = new ArrayList<>();
			if(!cloudJson.isNull("messagesWinReward"))
				warWinRewardList = mapper.readValue(cloudJson.getString("messagesWinReward"), new TypeReference<List<WarWinMessage>>() {});
			SocialVisited socialVisited = new SocialVisited();
			if(!cloudJson.isNull("socialVisited")) {
				socialVisited = mapper.readValue(cloudJson.getString("socialVisited"), SocialVisited.class);
			}
			List<CountryOnMap> mapCountriesList = new ArrayList<>();
			List<CountryOnMapDecoder> mapCountriesDecoderList = new ArrayList<>();
			if(!cloudJson.isNull("mapCountries")) {
				mapCountriesList = mapper.readValue(cloudJson.getString("mapCountries"), new TypeReference<List<CountryOnMap>>() {});
			} else if(!cloudJson.isNull("mapCountriesDecoder")) {
				mapCountriesDecoderList = mapper.readValue(cloudJson.getString("mapCountriesDecoder"), new TypeReference<List<CountryOnMapDecoder>>() {});
			}
			List<BorderOnMap> mapBordersList = new ArrayList<>();
			List<BorderOnMapDecoder> mapBordersDecoderList = new ArrayList<>();
			if (!cloudJson.isNull("mapBorders")) {
				mapBordersList = mapper.readValue(cloudJson.getString("mapBorders"), new TypeReference<List<BorderOnMap>>() {});
			} else if(!cloudJson.isNull("mapBordersDecoder")) {
				mapBordersDecoderList = mapper.readValue(cloudJson.getString("mapBordersDecoder"), new TypeReference<List<BorderOnMapDecoder>>() {});
			}

			// Countries follow the same old-or-decoder pattern; a save with neither key ends up
			// with no bot country rows after the country table is dropped.
			List<Country> countryList = new ArrayList<>();
			List<CountryDecoder> countriesDecoderList = new ArrayList<>();
			if(!cloudJson.isNull("countries")) {
				countryList = mapper.readValue(cloudJson.getString("countries"), new TypeReference<List<Country>>(){});
			} else if(!cloudJson.isNull("countriesDecoder")) {
				countriesDecoderList = mapper.readValue(cloudJson.getString("countriesDecoder"), new TypeReference<List<CountryDecoder>>(){});
			}

			List<Bandits> banditsList = new ArrayList<>();
			if(!cloudJson.isNull("banditsList")) {
				banditsList = mapper.readValue(cloudJson.getString("banditsList"), new TypeReference<List<Bandits>>(){});
			}

			HashMap<BigResearchType, Integer> researchHashMap = new HashMap<>();
			if(!cloudJson.isNull("researchHashMap")) {
				researchHashMap = mapper.readValue(cloudJson.getString("researchHashMap"), new TypeReference<HashMap<BigResearchType, Integer>>(){});
			}

			List<Mission> missions = new ArrayList<>();
			if(!cloudJson.isNull("missions")) {
				missions = mapper.readValue(cloudJson.getString("missions"), new TypeReference<List<Mission>>(){});
			}

			List<Mercenaries> mercenariesList = new ArrayList<>();
			if(!cloudJson.isNull("mercenariesList")) {
				mercenariesList = mapper.readValue(cloudJson.getString("mercenariesList"), new TypeReference<List<Mercenaries>>(){});
			}

			List<AlliedArmy> alliedArmies = new ArrayList<>();
			if(!cloudJson.isNull("alliedArmies")) {
				alliedArmies = mapper.readValue(cloudJson.getString("alliedArmies"), new TypeReference<List<AlliedArmy>>(){});
			}

			List<WarHistory> warHistoryList = new ArrayList<>();
			if(!cloudJson.isNull("warHistory")) {
				warHistoryList = mapper.readValue(cloudJson.getString("warHistory"), new TypeReference<List<WarHistory>>(){});
			}

			Map<HighscoreType, Integer> highScore = new HashMap<>();
			if(!cloudJson.isNull("highScore")) {
				highScore = mapper.readValue(cloudJson.getString("highScore"), new TypeReference<Map<HighscoreType, Integer>>(){});
			}

			//Fill lists with updated models from decoders
			for (MeetingHistoryDecoder meetingHistoryDecoder : meetingsHistoryDecoderList) {
				meetingsHistoryList.add(new MeetingHistory(meetingHistoryDecoder));
			}
			for (DiplomacyAssetsDecoder diplomacyAssetsDecoder : diplomacyAssetsDecoderList) {
				diplomacyAssetsList.add(new DiplomacyAssets(diplomacyAssetsDecoder));
			}
			for (CountryOnMapDecoder countryOnMapDecoder : mapCountriesDecoderList) {
				mapCountriesList.add(new CountryOnMap(countryOnMapDecoder));
			}
			for (BorderOnMapDecoder borderOnMapDecoder : mapBordersDecoderList) {
				mapBordersList.add(new BorderOnMap(borderOnMapDecoder));
			}
			for (CountryDecoder countryDecoder : countriesDecoderList) {
				countryList.add(new Country(countryDecoder));
			}

			// Each country's trade rates are copied into the field that the insert at the end
			// reads; countries without trade rates are skipped here.
			for (Country country : countryList) {
				if (country.getTradeRates() != null)
					country.setTradeRatesNew(country.getTradeRates().getTrade());
			}

			// Migrate data saved by older app versions, one version step at a time
			if(!versionName.equals(cloudVersaoName)) {
				// The list holds the versions that need a step, in order, ending with this app's
				// version; the loop runs every step from the save's entry up to, but not
				// including, this app's entry. A save at 1.0.36 runs all six steps, one at 1.0.53
				// only the last.
				List<String> names = Arrays.asList("1.0.36", "1.0.37", "1.0.39", "1.0.47", "1.0.49", "1.0.53" , versionName);
				int startIndex = names.indexOf(cloudVersaoName);
				// A version not in the list is mapped to the next listed step by reading the
				// number after "1.0.": 38 maps to 1.0.39, 40 to 46 to 1.0.47, 48 to 1.0.49, 50 to
				// 52 to 1.0.53. So "1.0.44" starts at 1.0.47 and runs 1.0.47, 1.0.49 and 1.0.53.
				// Any other version, including any not starting "1.0", starts at this app's entry
				// and runs nothing.
				if (startIndex <= -1) {
					if(cloudVersaoName.substring(0, 1).equals("1")) {
						if(cloudVersaoName.substring(2, 3).equals("0")) {
							int i = Integer.parseInt(cloudVersaoName.substring(4));
							if (i == 38) startIndex = names.indexOf("1.0.39");
							else if (i >= 40 && i <= 46) startIndex = names.indexOf("1.0.47");
							else if (i == 48) startIndex = names.indexOf("1.0.49");
							else if (i >= 50 && i <= 52) startIndex = names.indexOf("1.0.53");
							else startIndex = names.indexOf(versionName);
						} else startIndex = names.indexOf(versionName);
					} else startIndex = names.indexOf(versionName);
				}
				for (int i = startIndex; i < names.indexOf(versionName); i++) {
					switch (names.get(i)) {
						// Step for saves from 1.0.36: rebuilds achievements when the save has
						// none, charges past research levels to the budget and empties running
						// research.
						case "1.0.36": {
							// Without saved achievements, local achievements are reset and derived
							// again from the loaded budget, the income, the number of countries
							// the player annexed, and whether a war was won, where any such
							// annexation or a WAR_WIN loss message counts.
							if (achievements == null) {
								achievementController.resetLocalAchievements();
								int annexationCount = 0;
								for (AnnexedCountry annexedCountry: annexedCountryList) {
									if (annexedCountry.getAnnexedById() == playerCountry.getId()) {
										annexationCount++;
									}
								}
								achievementController.checkAchievementsGoldAmount(mainResources.getBudget());
								achievementController.checkAchievementsGoldIncome(mainResources.getBudgetGrowth());
								achievementController.checkAchievementsAnnexation(annexationCount);
								boolean wonWar = false;
								if (annexationCount > 0) {
									wonWar = true;
								} else {
									for (MessageWithLosses message : messagesLossesList) {
										if (message.getType().equals(MessageType.WAR_WIN)) {
											wonWar = true;
											break;
										}
									}
								}
								if (wonWar)
									achievementController.applyAchievement(AchievementType.MILITARY_FIRST_WIN);
								achievements = achievementController.getLocalAchievements();
							}

							// For each industry researched to level 1 or more, the level rises by
							// one per queued research of that type with a positive amount, and 50
							// times each level from 1 up is added to budgetMinus. Level 2 with one
							// such entry becomes 3 and adds 50 + 100 + 150 = 300.
							for (IndustryType industryType : IndustryType.values()) {
								int levelResearch = research.getLevelForType(industryType);
								if (levelResearch == 0) continue;
								BigDecimal countNeedFundsForLevel = BigDecimal.ZERO;
								for (QueueItem researchQueueItem : researchQueue) {
									if (researchQueueItem.getType().equals(industryType) &&
											researchQueueItem.getAmount().compareTo(BigInteger.ZERO) > 0) {
										levelResearch++;
									}
								}
								for (int i_level = 1; i_level <= levelResearch; i_level++) {
									countNeedFundsForLevel = countNeedFundsForLevel.add(BigDecimal.valueOf(i_level)
											.multiply(BigDecimal.valueOf(50L))
											.setScale(0, RoundingMode.HALF_EVEN));
								}
								mainResources.setBudgetMinus(mainResources.getBudgetMinus() + countNeedFundsForLevel.longValue());
							}
							// Afterwards every research queue entry with days left is emptied,
							// amount and days both set to 0.
							for (QueueItem researchQueueItem : researchQueue) {
								if (researchQueueItem.getDaysLeft().compareTo(BigInteger.ZERO) > 0) {
									researchQueueItem.setAmount(BigInteger.ZERO);
									researchQueueItem.setDaysLeft(BigInteger.ZERO);
								}
							}
							break;
						}
						// Step for 1.0.37: bandit battle rewards move into caravans, storages are
						// refunded, forges are capped, draft times recomputed, bought-war prices
						// recalculated and the population recounted.
						case "1.0.37": {
							// Hands the loaded caravans to the caravan controller before new
							// caravans are sent through it.
							getInstance().getCaravanController().resetCaravanList(caravansList);
							// Bandit battle rewards are now delivered by a caravan bound to the message
							for (WarWinMessage rewardMessage : warWinRewardList) {
								// Each bandit reward message has its gold, gems and resources put
								// on a caravan with daysLeft -1 that is bound to the message, and
								// is then emptied; the caravan's fossil resources start empty.
								// Simple messages with the same messageId get the new caravan's
								// id, linking the two.
								if (rewardMessage.isBattleAgainstBandits) {
									FossilResources caravanFossilResources = new FossilResources();
									caravanFossilResources.dropResources();
									Caravan caravan = new Caravan();
									caravan.setDaysLeft(-1);
									caravan.setIsTrade(0);
									caravan.setCountryId(PlayerCountry.getInstance().getId());
									caravan.setGoldResources(rewardMessage.goldReward);
									caravan.setGems(String.valueOf(rewardMessage.gemsReward));
									caravan.setMilitaryResources(new MilitaryResources(rewardMessage.militaryResources));
									caravan.setFossilResources(caravanFossilResources);
									caravan.setDomesticResources(new DomesticResources(rewardMessage.domesticResources));
									caravan.setBindToMessage(true);
									getInstance().getCaravanController().sendCaravan(caravan);
									MilitaryResources emptyMilitaryResources = new MilitaryResources();
									emptyMilitaryResources.dropResources();
									DomesticResources emptyDomesticResources = new DomesticResources();
									emptyDomesticResources.dropResources();
									rewardMessage.militaryResources = emptyMilitaryResources;
									rewardMessage.domesticResources = emptyDomesticResources;
									rewardMessage.goldReward = BigDecimal.ZERO.toString();
									for (Message message : messageList) {
										if (message.messageId == rewardMessage.messageId) {
											message.caravanId = caravan.getCaravanId();
										}
									}
								}
							}

							// Storages are reset and their upgrades refunded as daily gold
							BigDecimal storageRefund = BigDecimal.ZERO;
							// Reads the first StorageType.values().length entries of storageList
							// by index, so the loaded list needs at least that many. Each level L
							// of a storage adds L times 30 gold for the GOLD storage and L times
							// 15 otherwise, so a gold storage at level 3 adds 30 + 60 + 90 = 180.
							// Every storage is then reset to level 0 with no upgrade running.
							for (int k = StorageType.values().length - 1; k >= 0; k--) {
								Storage storage = storageList.get(k);
								int storageLevel = storage.getStorageLevel();
								for (int level = 1; level <= storageLevel; level++) {
									storageRefund = storageRefund.add(new BigDecimal(storage.getStorageType()
											.equals(StorageType.GOLD) ? 30 : 15).multiply(new BigDecimal(level)));
								}
								storage.setStorageLevel(0);
								storage.setDaysToUpgrade(0);
							}
							// A value of -1 for ECONOMY_THREE_RENT_PAID cancels the refund;
							// otherwise -1 for ECONOMY_TWO_WAREHOUSING cuts it to 75 percent,
							// rounded half-even, so 180 becomes 135. The first test wins when both
							// hold.
							if (researchHashMap.get(BigResearchType.ECONOMY_THREE_RENT_PAID) != null
									&& researchHashMap.get(BigResearchType.ECONOMY_THREE_RENT_PAID) == -1) {
								storageRefund = BigDecimal.ZERO;
							} else if (researchHashMap.get(BigResearchType.ECONOMY_TWO_WAREHOUSING) != null
									&& researchHashMap.get(BigResearchType.ECONOMY_TWO_WAREHOUSING) == -1) {
								storageRefund = storageRefund.multiply(BigDecimal.valueOf(0.75)).setScale(0, BigDecimal.ROUND_HALF_EVEN);
							}
							// The refund is added under OtherResourceType.GOLD_PER_DAY.
							playerCountry.addResourcesByType(OtherResourceType.GOLD_PER_DAY, storageRefund);

							// Forges are capped at 99, the excess is refunded as wood and stone
							long forgeAmount = 0L;
							long excessForges = 0L;
							// Only the last FORGE entry in the list is examined, because the loop
							// breaks on the first forge found from the end. A forge count of 120
							// is cut to 99, leaving 21 excess forges.
							for (int k = armyBuildings.size() - 1; k >= 0; k--) {
								ArmyBuilding armyBuilding = armyBuildings.get(k);
								if (armyBuilding.getType() != ArmyBuildType.FORGE) continue;
								forgeAmount = armyBuilding.getAmount();
								if (forgeAmount > 99L) {
									armyBuilding.setAmount(99L);
									excessForges = forgeAmount - 99L;
									forgeAmount = 99L;
								}
								break;
							}
							// Likewise only the last FORGE queue entry is adjusted: if it would
							// push the total above 99 it is shrunk to what fits and its days are
							// scaled, dividing before multiplying in long arithmetic. With 95
							// built and 10 queued over 100 days, 4 stay queued, 6 join the excess
							// and the days become 100 / 10 * 4 = 40.
							for (int k = armyBuildingQueue.size() - 1; k >= 0; k--) {
								ArmyBuildingQueueItem forgeQueueItem = armyBuildingQueue.get(k);
								if (forgeQueueItem.getType() != ArmyBuildType.FORGE) continue;
								long queuedAmount = forgeQueueItem.getAmount().longValue();
								if (queuedAmount != 0L && forgeAmount + queuedAmount > 99L) {
									long allowedAmount = 99L - forgeAmount;
									excessForges += queuedAmount - allowedAmount;
									forgeQueueItem.setAmount(BigInteger.valueOf(allowedAmount));
									forgeQueueItem.setDaysLeft(new BigDecimal(forgeQueueItem.getDaysLeft().longValue()
											/ queuedAmount * allowedAmount).toBigInteger());
								}
								break;
							}
							// Each excess forge refunds 16000 through the SAWMILL type and 12800
							// through the QUARRY type, so 21 excess forges add 336000 and 268800.
							playerCountry.addResourcesByType(FossilBuildingType.SAWMILL, new BigDecimal(16000L * excessForges));
							playerCountry.addResourcesByType(FossilBuildingType.QUARRY, new BigDecimal(12800L * excessForges));

							// Each draft entry's days are recomputed as amount times the unit's
							// build time divided by the drill speed coefficient, rounded up to two
							// decimals, then raised to at least amount times 0.01 and to at least
							// 1, and finally truncated to whole days. Amount 10, build time 3 and
							// coefficient 1.5 give 20.00, so 20 days; amount 1, time 1 and
							// coefficient 4 give 0.25, which becomes 1.
							for (int k = draftQueue.size() - 1; k >= 0; k--) {
								ArmyUnitQueueItem draftQueueItem = draftQueue.get(k);
								BigDecimal daysLeft = new BigDecimal(draftQueueItem.getAmount())
										.multiply(new BigDecimal(ArmyUnitFactory.costBuild(draftQueueItem.getType()).getTime()))
										.divide(playerCountry.getDrillUnitSpeedCoeff(), 2, BigDecimal.ROUND_HALF_EVEN)
										.setScale(2, BigDecimal.ROUND_UP);
								BigDecimal minDaysLeft = new BigDecimal(draftQueueItem.getAmount()).multiply(new BigDecimal(0.01));
								if (daysLeft.compareTo(minDaysLeft) <= 0) {
									daysLeft = minDaysLeft.setScale(2, BigDecimal.ROUND_UP);
								}
								if (daysLeft.compareTo(BigDecimal.ONE) <= 0) {
									daysLeft = BigDecimal.ONE;
								}
								draftQueueItem.setDaysLeft(daysLeft.toBigInteger());
							}

							// Each BUY_WAR message is given a new gem cost computed from its
							// target country in the loaded list and the loaded player country.
							for (int k = messageList.size() - 1; k >= 0; k--) {
								if (messageList.get(k).type == MessageType.BUY_WAR) {
									for (int j = countryList.size() - 1; j >= 0; j--) {
										if (countryList.get(j).getId() == messageList.get(k).targetCountryId) {
											messageList.get(k).cost = new BigDecimal(EventController.getInstance()
													.calculateGemsMessage(countryList.get(j), playerCountry));
										}
									}
								}
							}

							// Population is recounted from the segments' counts and stored in main
							// resources, dropping any fraction.
							BigDecimal population = BigDecimal.ZERO;
							for (int k = playerCountry.getPopulationSegments().size() - 1; k >= 0; k--) {
								population = population.add(playerCountry.getPopulationSegments().get(k).getCount());
							}
							playerCountry.getMainResources().setPopulation(population.toBigInteger());
							break;
						}
						// Step for 1.0.39: the current religion joins the religion list under the
						// player's id, annexed countries get religion, tribute and tension, and
						// each country at war with the player gets relationship 0.
						case "1.0.39": {
							currentReligion.setCountryId(playerCountry.getId());
							religionList.add(currentReligion);
							// A missing current religion takes the player's entry in
							// CountryConstants.religions as an index into ReligionType.values().
							if (currentReligion.getCurrentReligion() == null) {
								currentReligion.setCurrentReligion(ReligionType.values()[CountryConstants.religions[playerCountry.getId()]]);
							}
							for (AnnexedCountry annexedCountry : annexedCountryList) {
								ReligionType religionType = ReligionType.values()[CountryConstants.religions[annexedCountry.getCountryId()]];
								annexedCountry.setReligionType(religionType);
								annexedCountry.setPayingTribute(true);
								// Tension starts at 10, halved to 5 when the annexed country
								// shares the player's current religion; the int division is exact
								// in both cases.
								annexedCountry.setTensityLevel(10 / (currentReligion.getCurrentReligion().equals(religionType) ? 2 : 1));
							}
							// Invasions in either direction between the player and a country set
							// that country's relationship to 0.0; invasions between two bots
							// change nothing.
							for (Invasion invasion : invasionList) {
								if (invasion.getInvaderCountryId() == playerCountry.getId()) {
									for (Country country : countryList) {
										if (country.getId() == invasion.getTargetCountryId()) {
											country.setRelationship(0.0);
										}
									}
								} else {
									if (invasion.getTargetCountryId() == playerCountry.getId()) {
										for (Country country : countryList) {
											if (country.getId() == invasion.getInvaderCountryId()) {
												country.setRelationship(0.0);
											}
										}
									}
								}
							}
							break;
						}
						// Step for 1.0.47: annexed countries get fresh diplomacy assets, and naval
						// units are removed from a player without sea access.
						case "1.0.47": {
							for (AnnexedCountry annexedCountry : annexedCountryList) {
								// Loaded assets of an annexed country are removed and replaced by
								// one rebuilt by DiplomacyController; a tension level above 50
								// doubles the requested product amount. Walking backwards keeps
								// indexes valid while removing.
								for (int k = diplomacyAssetsList.size() - 1; k >= 0; k--) {
									if (diplomacyAssetsList.get(k).getCountryId() == annexedCountry.getCountryId()) {
										diplomacyAssetsList.remove(diplomacyAssetsList.get(k));
									}
								}
								DiplomacyController.getInstance().resetAnnexedDiplomacyAsset(annexedCountry.getCountryId());
								DiplomacyAssets diplomacyAsset = DiplomacyController.getInstance()
										.getDiplomacyAsset(annexedCountry.getCountryId());
								if (annexedCountry.getTensityLevel() > 50.0) {
									diplomacyAsset.setRequestedProductAmount(diplomacyAsset.getRequestedProductAmount() * 2L);
								}
								diplomacyAssetsList.add(diplomacyAsset);
							}

							// A player without sea access loses warships on defence and return
							// invasions, which are removed when no units remain; allied armies
							// lose warships and siege weapons and are dropped when their
							// swordsmen, spearmen, archers and horsemen sum to 0 or less. The
							// player's own warships, siege weapons, shipyards and sea ports are
							// then zeroed and their queued builds cancelled with a refund.
							if (!playerCountry.isSeaAccess()) {
								// Backward loops let remove() drop the current entry without
								// skipping the one after it.
								for (int k = invasionList.size() - 1; k >= 0; k--) {
									Invasion invasion = invasionList.get(k);
									if (invasion.getMilitaryAction() == MilitaryActionType.DEFENCE ||
											invasion.getMilitaryAction() == MilitaryActionType.RETURN) {
										invasion.setWarships(BigInteger.ZERO);
										if (invasion.getCount().compareTo(BigInteger.ZERO) <= 0) {
											invasionList.remove(invasion);
										}
									}
								}
								for (int k = alliedArmies.size() - 1; k >= 0; k--) {
									AlliedArmy alliedArmy = alliedArmies.get(k);
									alliedArmy.setAmountByType(ArmyUnitType.WARSHIP, BigInteger.ZERO);
									alliedArmy.setAmountByType(ArmyUnitType.SIEGE_WEAPON, BigInteger.ZERO);
									if (alliedArmy.getSwordsmen().add(alliedArmy.getSpearmen())
											.add(alliedArmy.getArchers()).add(alliedArmy.getHorsemen()).compareTo(BigInteger.ZERO) <= 0) {
										alliedArmies.remove(alliedArmy);
									}
								}
								// Maintenance is reduced by the current warship count before the
								// count is zeroed; in the other order nothing would be subtracted.
								playerCountry.updateAddMaintenanceArmy(ArmyUnitType.WARSHIP,
										new BigDecimal(playerCountry.getArmyUnitByType(ArmyUnitType.WARSHIP).getAmount()).negate());
								playerCountry.setArmyUnitByType(ArmyUnitType.WARSHIP, BigDecimal.ZERO);
								ResourceCostAdapter resourcesWarship = new ResourceCostAdapter(getContext());
								BigDecimal cancelAmountWarship = BigDecimal.ZERO;
								// Each matching queue entry is emptied, and when several match the
								// refund uses the last one's amount. The refund is every cost
								// recorded by addResourceCancel times that amount, rounded down.
								for (ArmyUnitQueueItem armyUnitQueueItem: draftQueue) {
									if (armyUnitQueueItem.getType() == ArmyUnitType.WARSHIP) {
										cancelAmountWarship = new BigDecimal(armyUnitQueueItem.getAmount());
										armyUnitQueueItem.setAmount(BigInteger.ZERO);
										armyUnitQueueItem.setDaysLeft(BigInteger.ZERO);
									}
								}
								resourcesWarship.addResourceCancel(ArmyUnitFactory.costBuild(ArmyUnitType.WARSHIP));
								for (ResourceCostAdapter.ResourceCost resource : resourcesWarship.getResourceCosts()) {
									playerCountry.addResourcesByType(resource.type, resource.amount.multiply(cancelAmountWarship)
											.setScale(0, BigDecimal.ROUND_DOWN));
								}

								playerCountry.updateAddMaintenanceArmy(ArmyUnitType.SIEGE_WEAPON,
										new BigDecimal(playerCountry.getArmyUnitByType(ArmyUnitType.SIEGE_WEAPON).getAmount()).negate());
								playerCountry.setArmyUnitByType(ArmyUnitType.SIEGE_WEAPON, BigDecimal.ZERO);
								ResourceCostAdapter resources = new ResourceCostAdapter(getContext());
								BigDecimal cancelAmount = BigDecimal.ZERO;
								for (ArmyUnitQueueItem armyUnitQueueItem: draftQueue) {
									if (armyUnitQueueItem.getType() == ArmyUnitType.SIEGE_WEAPON) {
										cancelAmount = new BigDecimal(armyUnitQueueItem.getAmount());
										armyUnitQueueItem.setAmount(BigInteger.ZERO);
										armyUnitQueueItem.setDaysLeft(BigInteger.ZERO);
									}
								}
								resources.addResourceCancel(ArmyUnitFactory.costBuild(ArmyUnitType.SIEGE_WEAPON));
								for (ResourceCostAdapter.ResourceCost resource : resources.getResourceCosts()) {
									playerCountry.addResourcesByType(resource.type, resource.amount.multiply(cancelAmount)
											.setScale(0, BigDecimal.ROUND_DOWN));
								}

								// Shipyards are zeroed the same way, with the cancelled queue
								// amount refunded through ArmyBuildFactory's cost.
								playerCountry.getArmyBuildingByType(ArmyBuildType.SHIPYARD).setAmount(0L);
								ResourceCostAdapter resourcesShipyard = new ResourceCostAdapter(getContext());
								BigDecimal cancelAmountShipyard = BigDecimal.ZERO;
								for (ArmyBuildingQueueItem armyBuildingQueueItem: armyBuildingQueue) {
									if (armyBuildingQueueItem.getType() == ArmyBuildType.SHIPYARD) {
										cancelAmountShipyard = new BigDecimal(armyBuildingQueueItem.getAmount());
										armyBuildingQueueItem.setAmount(BigInteger.ZERO);
										armyBuildingQueueItem.setDaysLeft(BigInteger.ZERO);
									}
								}
								resourcesShipyard.addResourceCancel(ArmyBuildFactory.costBuild(ArmyBuildType.SHIPYARD));
								for (ResourceCostAdapter.ResourceCost resource : resourcesShipyard.getResourceCosts()) {
									playerCountry.addResourcesByType(resource.type, resource.amount.multiply(cancelAmountShipyard)
											.setScale(0, BigDecimal.ROUND_DOWN));
								}

								// Sea ports are zeroed too; the refund adapter is only filled from
								// the player's sea-port building when a queued amount was
								// cancelled, so with nothing queued nothing is refunded.
								playerCountry.getMinistryBuildingByType(MinistriesType.Infrastructure.Build.SEA_PORT).setAmount(0L);
								ResourceCostAdapter resourcesSeaPort = new ResourceCostAdapter(getContext());
								BigDecimal cancelAmountSeaPort = BigDecimal.ZERO;
								for (MinistryBuildingQueueItem ministryBuildingQueueItem: ministryBuildingQueue) {
									if (ministryBuildingQueueItem.getType() == MinistriesType.Infrastructure.Build.SEA_PORT) {
										cancelAmountSeaPort = new BigDecimal(ministryBuildingQueueItem.getAmount());
										ministryBuildingQueueItem.setAmount(BigInteger.ZERO);
										ministryBuildingQueueItem.setDaysLeft(BigInteger.ZERO);
									}
								}
								if (cancelAmountSeaPort.compareTo(BigDecimal.ZERO) > 0) {
									for (MinistryBuilding ministryBuilding : ministryBuildings) {
										if (ministryBuilding.getType() == MinistriesType.Infrastructure.Build.SEA_PORT) {
											ministryBuilding.addToAdapter(resourcesSeaPort);
											break;
										}
									}
								}
								for (ResourceCostAdapter.ResourceCost resource : resourcesSeaPort.getResourceCosts()) {
									playerCountry.addResourcesByType(resource.type, resource.amount.multiply(cancelAmountSeaPort)
											.setScale(0, BigDecimal.ROUND_DOWN));
								}

							} else if (playerCountry.getId() == 132 || CountryConstants.sea[playerCountry.getId()] == 0) {
								playerCountry.setSeaAccess(false);
								for (AnnexedCountry annexedCountry : annexedCountryList) {
									if (annexedCountry.getAnnexedById() == playerCountry.getId() &&
											CountryConstants.sea[annexedCountry.getCountryId()] == 1) {
										playerCountry.setSeaAccess(true);
										break;
									}
								}
							}

							// The same recomputation runs for each bot country that is 132 or has
							// a 0 flag; other countries are skipped.
							for (Country country : countryList) {
								if (country.getId() != 132 && CountryConstants.sea[country.getId()] != 0) continue;
								country.setSeaAccess(false);
								for (AnnexedCountry annexedCountry : annexedCountryList) {
									if (annexedCountry.getAnnexedById() == country.getId() &&
											CountryConstants.sea[annexedCountry.getCountryId()] == 1) {
										country.setSeaAccess(true);
										break;
									}
								}
							}
							break;
						}
						// Step for 1.0.49: resets the country-select timer preference to 0.
						case "1.0.49": {
							getShared().edit().putInt("SelectCountryTimer", 0).apply();
							break;
						}
						// Step for 1.0.53: adds twelve missions, assigns default ideologies, gives
						// divisions distinct ids, fills missing help dates and converts the old
						// production flags.
						case "1.0.53": {
							List<Mission> missionsNew = new ArrayList<>();
							missionsNew.add(new Mission(0, MissionType.STANDARD_NONAGRESSION,
									MissionType.STANDARD_NONAGRESSION.toString(), 1));
							missionsNew.add(new Mission(0, MissionType.STANDARD_TRADE_AGREEMENT,
									MissionType.STANDARD_TRADE_AGREEMENT.toString(), 1));
							missionsNew.add(new Mission(0, MissionType.DEFENCIVE_ALLIANCE,
									MissionType.DEFENCIVE_ALLIANCE.toString(), 1));
							missionsNew.add(new Mission(0, MissionType.RESEARCH_CONTRACT,
									MissionType.RESEARCH_CONTRACT.toString(), 1));
							missionsNew.add(new Mission(0, MissionType.OFFEND_STATE,
									MissionType.OFFEND_STATE.toString(), 1));
							missionsNew.add(new Mission(0, MissionType.MAKE_REVOLUTION,
									MissionType.MAKE_REVOLUTION.toString(), 1));
							missionsNew.add(new Mission(0, MissionType.SEND_ALLIED_ARMY,
									MissionType.SEND_ALLIED_ARMY.toString(), 1));
							missionsNew.add(new Mission(0, MissionType.MISSIONARY_WORK,
									MissionType.MISSIONARY_WORK.toString(), 1));
							missionsNew.add(new Mission(0, MissionType.ROB_PROVINCE,
									MissionType.ROB_PROVINCE.toString(), 1));
							missionsNew.add(new Mission(0, MissionType.INTIMIDATE_PROVINCE,
									MissionType.INTIMIDATE_PROVINCE.toString(), 1));
							missionsNew.add(new Mission(0, MissionType.SEND_MERCENARIES,
									MissionType.SEND_MERCENARIES.toString(), 1));
							missionsNew.add(new Mission(0, MissionType.HELP_PROVINCE,
									MissionType.HELP_PROVINCE.toString(), 1));
							// The twelve new missions are handed to addMissionsToExternalList
							// together with the loaded missions list, which is inserted further
							// down.
							MissionsController.getController().addMissionsToExternalList(missions, missionsNew);

							// The current ideology joins the ideology list under the player's id,
							// taking the default when missing; every bot and annexed country then
							// gets its default ideology.
							ideologyCurrent.setCountryId(playerCountry.getId());
							if (ideologyCurrent.getCurrentIdeology() == null) ideologyCurrent.setCurrentIdeology(IdeologyController.getDefaultIdeology(playerCountry.getId()));

							ideologyList.add(ideologyCurrent);
							for (Country country : countryList) {
								country.setIdeologyType(IdeologyController.getDefaultIdeology(country.getId()));
							}
							for (AnnexedCountry annexedCountry : annexedCountryList) {
								annexedCountry.setIdeologyType(IdeologyController.getDefaultIdeology(annexedCountry.getCountryId()));
							}

							// Give spy and saboteur divisions unique random ids
							ArrayList<Integer> ids = new ArrayList<>();
							for (int k = 0; k < 1000; k++)
								ids.addAll(Collections.singleton(k));
							Collections.shuffle(ids);
							for (int k = 0; k < spyDivisionsList.size(); k++) {
								spyDivisionsList.get(k).setId(ids.get(k));
							}
							for (int k = 0; k < saboteurDivisionsList.size(); k++) {
								saboteurDivisionsList.get(k).setId(ids.get(k + spyDivisionsList.size()));
							}

							for (DiplomacyAssets diplomacyAssets : diplomacyAssetsList) {
								if (diplomacyAssets.getDateAskHelpFromBot() == null)
									diplomacyAssets.setDateAskHelpFromBot("");
							}

							// Old saves keep produce flags as booleans; read them from the raw JSON
							String playerCountryStr = cloudJson.getString("playerCountry");
							// The slice runs from the first "militaryResources" in the
							// player-country text to four characters before "seaAccess", so it
							// assumes militaryResources is written before seaAccess.
							String playerCountryStrMilitary = playerCountryStr.substring(
									playerCountryStr.indexOf("militaryResources"),
									playerCountryStr.indexOf("seaAccess") - 4);
							// Jackson's pretty printer writes a field as "name" : value, so four
							// characters past the end of the bare key name skip the closing quote,
							// space, colon and space, and the next character is 't' for true or
							// 'f' for false. For "isProduceShields" : true the character read is
							// 't', so the flag becomes 1.
							boolean flagArmor = playerCountryStrMilitary.substring(
									playerCountryStrMilitary.indexOf("isProduceShields") + "isProduceShields".length() + 4,
									playerCountryStrMilitary.indexOf("isProduceShields") + "isProduceShields".length() + 5)
									.equals("t");
							boolean flagHelmet = playerCountryStrMilitary.substring(
									playerCountryStrMilitary.indexOf("isProduceHelmets") + "isProduceHelmets".length() + 4,
									playerCountryStrMilitary.indexOf("isProduceHelmets") + "isProduceHelmets".length() + 5)
									.equals("t");
							boolean flagShips = playerCountryStrMilitary.substring(
									playerCountryStrMilitary.indexOf("isProduceShips") + "isProduceShips".length() + 4,
									playerCountryStrMilitary.indexOf("isProduceShips") + "isProduceShips".length() + 5)
									.equals("t");
							boolean flagBow = playerCountryStrMilitary.substring(
									playerCountryStrMilitary.indexOf("isProduceBows") + "isProduceBows".length() + 4,
									playerCountryStrMilitary.indexOf("isProduceBows") + "isProduceBows".length() + 5)
									.equals("t");
							boolean flagSpear = playerCountryStrMilitary.substring(
									playerCountryStrMilitary.indexOf("isProduceSpears") + "isProduceSpears".length() + 4,
									playerCountryStrMilitary.indexOf("isProduceSpears") + "isProduceSpears".length() + 5)
									.equals("t");
							boolean flagSwordsman = playerCountryStrMilitary.substring(
									playerCountryStrMilitary.indexOf("isProduceSwords") + "isProduceSwords".length() + 4,
									playerCountryStrMilitary.indexOf("isProduceSwords") + "isProduceSwords".length() + 5)
									.equals("t");
							// The booleans become 1 or 0 produce statuses on the loaded military
							// resources, which are inserted below.
							militaryResources.setProduceStatusShields(flagArmor ? 1 : 0);
							militaryResources.setProduceStatusHelmets(flagHelmet ? 1 : 0);
							militaryResources.setProduceStatusShips(flagShips ? 1 : 0);
							militaryResources.setProduceStatusBows(flagBow ? 1 : 0);
							militaryResources.setProduceStatusSpears(flagSpear ? 1 : 0);
							militaryResources.setProduceStatusSwords(flagSwordsman ? 1 : 0);
							break;
						}
						default:
							break;
					}
				}
			}

			// First-purchase flags from the save are ORed with the device's non-consumable
			// purchases, so a load can set them but never clears one the device already holds.
			InAppShopPurchases nonConsumables=inAppShopController.getNonConsumablePurchases();

			//Save singles
			if(purchases.isFirstPurchase() || nonConsumables.isFirstPurchase()) {
				purchases.setFirstPurchase(true);
			} else {
				purchases.setFirstPurchase(false);
			}

			if(purchases.isFirstPurchaseGems() || nonConsumables.isFirstPurchaseGems()) {
				purchases.setFirstPurchaseGems(true);
			} else {
				purchases.setFirstPurchaseGems(false);
			}
			// Single-row models are queued first, then the lists; the order here is the order
			// loadGameStateInTransaction runs them in.
			databaseQueryHelper.addToInsertStatementList(new PlayerCountryRepository().createInsertStatement(playerCountry));
			databaseQueryHelper.addToInsertStatementList(new MainResourcesRepository().createInsertStatement(mainResources));
			databaseQueryHelper.addToInsertStatementList(new MilitaryResourcesRepository().createInsertStatement(militaryResources));
			databaseQueryHelper.addToInsertStatementList(new DomesticResourcesRepository().createInsertStatement(domesticResources));
			databaseQueryHelper.addToInsertStatementList(new FossilResourcesRepository().createInsertStatement(fossilResources));
			databaseQueryHelper.addToInsertStatementList(new InAppShopPurchasesRepository().createInsertStatement(purchases));
			databaseQueryHelper.addToInsertStatementList(new GameTimeRepository().createInsertStatement(time));
			databaseQueryHelper.addToInsertStatementList(new ResearchRepository().createInsertStatement(research));
			databaseQueryHelper.addToInsertStatementList(new LawsRepository().createInsertStatement(laws));
			databaseQueryHelper.addToInsertStatementList(new IdeologyRepository().createInsertStatement(ideologyCurrent));
			databaseQueryHelper.addToInsertStatementList(new EventRepository().createInsertStatement(events));
			databaseQueryHelper.addToInsertStatementList(new NuclearProgramRepository().createInsertStatement(nuclearProgram));
			databaseQueryHelper.addToInsertStatementList(new TaxesRepository().createInsertStatement(taxes));
			databaseQueryHelper.addToInsertStatementList(queueItemRepository.createInsertStatement(nuclearProgramQueueItem, QueueItemType.NUCLEAR));
			// Achievements are only inserted when the save had them or step 1.0.36 rebuilt them.
			if (achievements != null) {
				databaseQueryHelper.addToInsertStatementList(new AchievementRepository().createInsertStatement(achievements));
			}

			//Save lists
			for(Religion religion:religionList){
				databaseQueryHelper.addToInsertStatementList(new ReligionRepository().createInsertStatement(religion));
			}

			// The current ideology is inserted above and again here when step 1.0.53 added it to
			// the list.
			for(Ideology ideology:ideologyList){
				databaseQueryHelper.addToInsertStatementList(new IdeologyRepository().createInsertStatement(ideology));
			}

			// One ministries row per ministry type and entry key.
			for (MinistriesType.Ministries ministriesKey : MinistriesType.Ministries.values()) {
				for (Map.Entry<String, Short> entry : ministries.getMinistry(ministriesKey).entrySet()) {
					databaseQueryHelper.addToInsertStatementList(new MinistriesRepository().createInsertStatement(ministriesKey,
							entry.getKey(), entry.getValue()));
				}
			}

			// Statistics rows are written only for POLICE, SPORT and ENVIRONMENT, each with the
			// statistics' month and year.
			for (Map.Entry<String, Long> entry : statistics.getStatistic(MinistriesType.Ministries.POLICE).entrySet()) {
				databaseQueryHelper.addToInsertStatementList(new MinistryStatisticRepository().createInsertStatement(MinistriesType.Ministries.POLICE,
						entry.getKey(), entry.getValue(), statistics.month, statistics.year));
			}

			for (Map.Entry<String, Long> entry : statistics.getStatistic(MinistriesType.Ministries.SPORT).entrySet()) {
				databaseQueryHelper.addToInsertStatementList(new MinistryStatisticRepository().createInsertStatement(MinistriesType.Ministries.SPORT,
						entry.getKey(), entry.getValue(), statistics.month, statistics.year));
			}

			for (Map.Entry<String, Long> entry : statistics.getStatistic(MinistriesType.Ministries.ENVIRONMENT).entrySet()) {
				databaseQueryHelper.addToInsertStatementList(new MinistryStatisticRepository().createInsertStatement(MinistriesType.Ministries.ENVIRONMENT,
						entry.getKey(), entry.getValue(), statistics.month, statistics.year));
			}

			// Every queue shares one repository, with each item tagged by its QueueItemType.
			for(QueueItem queueItem:researchQueue){
				databaseQueryHelper.addToInsertStatementList(queueItemRepository.createInsertStatement(queueItem, QueueItemType.RESEARCH));
			}

			for(QueueItem queueItem:draftQueue){
				databaseQueryHelper.addToInsertStatementList(queueItemRepository.createInsertStatement(queueItem, QueueItemType.ARMY_UNIT));
			}

			for(QueueItem queueItem:militaryQueue){
				databaseQueryHelper.addToInsertStatementList(queueItemRepository.createInsertStatement(queueItem, QueueItemType.MILITARY));
			}

			for(QueueItem queueItem:fossilBuildingQueue){
				databaseQueryHelper.addToInsertStatementList(queueItemRepository.createInsertStatement(queueItem, QueueItemType.FOSSIL_BUILDING));
			}

			for(QueueItem queueItem:domesticBuildingQueue){
				databaseQueryHelper.addToInsertStatementList(queueItemRepository.createInsertStatement(queueItem, QueueItemType.DOMESTIC_BUILDING));
			}

			for(QueueItem queueItem:ministryBuildingQueue){
				databaseQueryHelper.addToInsertStatementList(queueItemRepository.createInsertStatement(queueItem, QueueItemType.MINISTRY_PRODUCTION));
			}

			for(QueueItem queueItem:drillLevelQueue){
				databaseQueryHelper.addToInsertStatementList(queueItemRepository.createInsertStatement(queueItem, QueueItemType.DRILL_LEVEL));
			}

			for(QueueItem queueItem:armyBuildingQueue){
				databaseQueryHelper.addToInsertStatementList(queueItemRepository.createInsertStatement(queueItem, QueueItemType.ARMY_BUILDING));
			}

			// Buildings, units and population segments come from the loaded player country, after
			// any migration changes.
			for(ArmyBuilding armyBuilding : armyBuildings) {
				databaseQueryHelper.addToInsertStatementList(new ArmyBuildingRepository().createInsertStatement(armyBuilding));
			}

			for(ArmyUnit armyUnit : armyUnits) {
				databaseQueryHelper.addToInsertStatementList(new ArmyUnitRepository().createInsertStatement(armyUnit));
			}

			for(DomesticBuilding domesticBuilding:domesticBuildings){
				databaseQueryHelper.addToInsertStatementList(new DomesticBuildingRepository().createInsertStatement(domesticBuilding));
			}

			for(MinistryBuilding ministryBuilding:ministryBuildings){
				databaseQueryHelper.addToInsertStatementList(new MinistryBuildingRepository().createInsertStatement(ministryBuilding));
			}

			for(FossilBuilding fossilBuilding:fossilBuildings){
				databaseQueryHelper.addToInsertStatementList(new FossilBuildingRepository().createInsertStatement(fossilBuilding));
			}

			for(PopulationSegment populationSegment:populationSegments){
				databaseQueryHelper.addToInsertStatementList(new PopulationSegmentRepository().createInsertStatement(populationSegment));
			}

			for(DiplomacyAssets diplomacyAssets:diplomacyAssetsList){
				databaseQueryHelper.addToInsertStatementList(new DiplomacyRepository().createInsertStatement(diplomacyAssets));
			}

			for(Officer officer:officerList){
				databaseQueryHelper.addToInsertStatementList(new OfficersRepository().createInsertStatement(officer));
			}

			// Spy and saboteur divisions go to the same table.
			for (Division spyDivision: spyDivisionsList) {
				databaseQueryHelper.addToInsertStatementList(new DivisionRepository().createInsertStatement(spyDivision));
			}

			for (Division saboteurDivision: saboteurDivisionsList) {
				databaseQueryHelper.addToInsertStatementList(new DivisionRepository().createInsertStatement(saboteurDivision));
			}

			for(Invasion invasion:invasionList){
				databaseQueryHelper.addToInsertStatementList(new InvasionRepository().createInsertStatement(invasion));
			}

			for (Caravan caravan:caravansList){
				databaseQueryHelper.addToInsertStatementList(new CaravanRepository().createInsertStatement(caravan));
			}

			for(TradeDeal tradeDeal : tradeDealsList){
				databaseQueryHelper.addToInsertStatementList(new TradeDealsRepository().createInsertStatement(tradeDeal));
			}

			for(AlliedArmy alliedArmy:alliedArmies){
				databaseQueryHelper.addToInsertStatementList(new AlliedArmyRepository().createInsertStatement(alliedArmy));
			}

			for(Meeting meeting:meetingsList){
				databaseQueryHelper.addToInsertStatementList(new MeetingsRepository().createInsertStatement(meeting));
			}

			for(MeetingHistory meeting:meetingsHistoryList){
				databaseQueryHelper.addToInsertStatementList(new MeetingsHistoryRepository().createInsertStatement(meeting));
			}

			for (AnnexedCountry annexedCountry : annexedCountryList) {
				databaseQueryHelper.addToInsertStatementList(new AnnexationRepository().createInsertStatement(annexedCountry));
			}

			for(Party party : partyList){
				databaseQueryHelper.addToInsertStatementList(new PartyRepository().createInsertStatement(party));
			}

			for(Storage storage : storageList){
				databaseQueryHelper.addToInsertStatementList(new StoragesRepository().createInsertStatement(storage));
			}

			for(NewspaperNews news : newsList){
				databaseQueryHelper.addToInsertStatementList(new NewspaperRepository().createInsertStatement(news));
			}

			for(Message message : messageList){
				databaseQueryHelper.addToInsertStatementList(new MessagesRepository().createInsertStatement(message));
			}

			// Casualty rows carry a side code: 1 for the player, 0 for the opposing country, 2 for
			// allied armies. Null player or allied casualties just write nothing for that side;
			// DESERTION messages skip the country side, and every other message must carry
			// countryCasualties.
			for(MessageWithLosses message : messagesLossesList){
				if(message.playerCasualties != null) {
					for (ArmyUnitType armyUnitType : message.playerCasualties.keySet()) {
						databaseQueryHelper.addToInsertStatementList(new MessagesRepository().createInsertStatement(
								String.valueOf(message.messageId),
								String.valueOf(armyUnitType),
								String.valueOf(1),
								String.valueOf(message.playerCasualties.get(armyUnitType))));
					}
				}
				if (message.getType() == MessageType.DESERTION) continue;
				for(ArmyUnitType armyUnitType: message.countryCasualties.keySet()){
					databaseQueryHelper.addToInsertStatementList(new MessagesRepository().createInsertStatement(
							String.valueOf(message.messageId),
							String.valueOf(armyUnitType),
							String.valueOf(0),
							String.valueOf(message.countryCasualties.get(armyUnitType).toString())));
				}
				if(message.alliedArmyCasualties !=null) {
					for(ArmyUnitType armyUnitType: message.alliedArmyCasualties.keySet()){
						databaseQueryHelper.addToInsertStatementList(new MessagesRepository().createInsertStatement(
								String.valueOf(message.messageId),
								String.valueOf(armyUnitType),
								String.valueOf(2),
								String.valueOf(message.alliedArmyCasualties.get(armyUnitType).toString())));
					}
				}
			}

			// One row per spy report item, keyed by the message id.
			for (SpiesSucceedMessage message: messagesSpiesList) {
				for (SpyReportItem spyReportItem: message.report) {
					databaseQueryHelper.addToInsertStatementList(new MessagesRepository().createInsertStatement(message.messageId, spyReportItem));
				}
			}

			// Reward messages are inserted after step 1.0.37 emptied any bandit rewards.
			for(WarWinMessage rewardMessage :warWinRewardList){
				databaseQueryHelper.addToInsertStatementList(new MessagesRepository().createInsertStatement(rewardMessage));
			}

			for (CountryOnMap countryOnMap : mapCountriesList) {
				databaseQueryHelper.addToInsertStatementList(new MapCountriesRepository().createInsertStatement(countryOnMap));
			}

			for(BorderOnMap border: mapBordersList){
				databaseQueryHelper.addToInsertStatementList(new MapBordersRepository().createInsertStatement(border));
			}

			// Social flags are ORed between the save and this device, so a flag set on either side
			// survives; the merged row replaces the table dropped at the start.
			SocialVisited socialVisitedThis = InAppShopController.getInstance().getSocialVisited();
			SocialVisited finalSocialVisited = new SocialVisited();
			finalSocialVisited.setFacebookVisited(socialVisited.getFacebookVisited() || socialVisitedThis.getFacebookVisited());
			finalSocialVisited.setInstagramVisited(socialVisited.getInstagramVisited() || socialVisitedThis.getInstagramVisited());
			finalSocialVisited.setTwitterVisited(socialVisited.getTwitterVisited() || socialVisitedThis.getTwitterVisited());
			finalSocialVisited.setVkontakteVisited(socialVisited.getVkontakteVisited() || socialVisitedThis.getVkontakteVisited());
			finalSocialVisited.setFacebookInvited(socialVisited.getFacebookInvited() || socialVisitedThis.getFacebookInvited());
			finalSocialVisited.setTwitterInvited(socialVisited.getTwitterInvited() || socialVisitedThis.getTwitterInvited());
			finalSocialVisited.setVkontakteInvited(socialVisited.getVkontakteInvited() || socialVisitedThis.getVkontakteInvited());
			databaseQueryHelper.addToInsertStatementList(new SocialVisitedRepository().createInsertStatement(finalSocialVisited));

			// Each bandit group's army units are inserted after it, when it has any.
			BanditsRepository banditsRepository = new BanditsRepository();
			for (Bandits bandits : banditsList) {
				databaseQueryHelper.addToInsertStatementList(banditsRepository.createInsertStatement(bandits));
				if (bandits.getArmyUnits() != null) {
					List<ArmyUnit> copyBanditsArmies = new ArrayList<>(bandits.getArmyUnits());
					for (int k = copyBanditsArmies.size() - 1; k >= 0; k--) {
						databaseQueryHelper.addToInsertStatementList(new ArmyUnitRepository().createInsertStatement(copyBanditsArmies.get(k)));
					}
				}
			}

			for (Map.Entry<BigResearchType,Integer> entry : researchHashMap.entrySet()) {
				databaseQueryHelper.addToInsertStatementList(new BigResearchRepository().createInsertStatement(entry.getKey(), entry.getValue()));
			}

			MissionsRepository missionsRepository = new MissionsRepository();
			for (Mission mission : missions) {
				databaseQueryHelper.addToInsertStatementList(missionsRepository.createInsertStatement(mission));
			}

			WarHistoryRepository warHistoryRepository = new WarHistoryRepository();
			for (WarHistory warHistory : warHistoryList) {
				databaseQueryHelper.addToInsertStatementList(warHistoryRepository.createInsertStatement(warHistory));
			}

			for (Mercenaries mercenaries1 : mercenariesList) {
				databaseQueryHelper.addToInsertStatementList(new MercenariesRepository().createInsertStatement(mercenaries1));
			}

			HighscoreRepository highscoreRepository = new HighscoreRepository();
			for (Map.Entry<HighscoreType,Integer> entry : highScore.entrySet()) {
				databaseQueryHelper.addToInsertStatementList(highscoreRepository.createInsertStatement(entry.getKey(), entry.getValue()));
			}

			// Each country writes its resources, nuclear program, the trade rates filled earlier
			// and its army units before the country row itself.
			CountryRepository countryRepository = new CountryRepository();
			for (Country country : countryList) {
				databaseQueryHelper.addToInsertStatementList(new MainResourcesRepository().createInsertStatement(country.getMainResources()));
				databaseQueryHelper.addToInsertStatementList(new MilitaryResourcesRepository().createInsertStatement(country.getMilitaryResources()));
				databaseQueryHelper.addToInsertStatementList(new DomesticResourcesRepository().createInsertStatement(country.getDomesticResources()));
				databaseQueryHelper.addToInsertStatementList(new FossilResourcesRepository().createInsertStatement(country.getFossilResources()));

				databaseQueryHelper.addToInsertStatementList(new NuclearProgramRepository().createInsertStatement(country.getNuclearProgram()));

				TradeRates tradeRates = country.getTradeRatesNew();
				databaseQueryHelper.addToInsertStatementList(new TradeRatesRepository().createInsertStatement(tradeRates));

				for (ArmyUnit armyUnit : country.getArmyUnits()) {
					databaseQueryHelper.addToInsertStatementList(new ArmyUnitRepository().createInsertStatement(armyUnit));
				}

				databaseQueryHelper.addToInsertStatementList(countryRepository.createInsertStatement(country));
			}
		} catch (IOException e) {
			// On a read or parse failure the message is logged and the load is abandoned before
			// any queued statement runs.
			KievanLog.google("GoogleCloudSave GameEngineController -> loadGameFromCloud() Error: " + e.getMessage());
			e.printStackTrace();
			abortCloudLoad(currentLoadingListener);
			return;
		} catch (JSONException e) {
			KievanLog.google("GoogleCloudSave GameEngineController -> loadGameFromCloud() Error: " + e.getMessage());
			e.printStackTrace();
			abortCloudLoad(currentLoadingListener);
			return;
		}

		KievanLog.google("GoogleCloudSave GameEngineController -> loadGameFromCloud() Transaction list creation finished, executing transaction");
		// Runs the whole queued batch of drops and inserts.
		databaseQueryHelper.loadGameStateInTransaction();
		KievanLog.google("GoogleCloudSave GameEngineController -> loadGameFromCloud() Transaction executed!");
		// The device's non-consumable purchases are written again after the batch, so they stay as
		// the device holds them.
		new InAppShopPurchasesRepository().save(inAppShopController.getNonConsumablePurchases());

		KievanLog.google("GoogleCloudSave GameEngineController -> loadGameFromCloud() Reseting controllers");
		// Every controller is reset after the batch and before startGame, so none keeps state from
		// the replaced game; PlayerCountry is dropped first.
		PlayerCountry.dropPlayerCountry();
		CalendarController.getInstance().reset();
		PlayerCountryController.getInstance().reset();
		CountriesController.getInstance().reset();
		FossilResourcesController.getInstance().reset();
		PopulationController.getInstance().reset();
		ArmyBuildingController.getInstance().reset();
		DraftController.getInstance().reset();
		MilitaryResourcesController.getInstance().reset();
		FossilBuildingController.getInstance().reset();
		MinistryProductionController.getInstance().reset();
		DomesticBuildingController.getInstance().reset();
		DomesticResourcesController.getInstance().reset();
		SpiesController.getInstance().reset();
		SaboteurController.getInstance().reset();
		DrillLevelController.getInstance().reset();
		TradeController.getInstance().reset();
		AnnexationController.getInstance().reset();
		DiplomacyController.getInstance().reset();
		RatingController.getInstance().reset();
		// getInstance runs before the static reset, so the invasion controller exists when it is
		// reset.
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
		MissionsController.getInstance().reset();
		AchievementController.getInstance().reset();
		BigResearchController.getInstance().reset();
		MercenariesController.getInstance().reset();
		AlliedArmyController.getInstance().reset();
		WarHistoryController.getInstance().reset();
		HighscoreController.getInstance().reset();
		// Cleared so no screen from the replaced game is reopened.
		backstack.clear();

		KievanLog.google("GoogleCloudSave GameEngineController -> loadGameFromCloud() Starting game");
		// The player id is taken from the cloud save.
		playerCountryId = cloudPlayerCountryId;
		// The preference is updated too, so the next launch restores the same player id.
		getContext().getApplicationContext().getSharedPreferences("SharedPrefs2", 0).edit().putInt("LastPlayedCountryId", playerCountryId).apply();
		// Cleared before startGame, so writes queued during the start reach the buffers again.
		getInstance().setCloudRestartInProcess(false);
		startGame(currentLoadingListener, false, true);
	}

    /**
     * Discards the statements queued for a cloud load and starts the local game as it is.
     */
    private void abortCloudLoad(RestartLoadingListener loadingListener) {
        // Replacing the helper is the only discard step; clearing the cloud flag first lets writes
        // made during the start reach the buffers.
        databaseQueryHelper = new DatabaseQueryHelper();
        setCloudRestartInProcess(false);
        startGame(loadingListener, false, true);
    }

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
        // Marks a restart load in progress; startGame clears it when loading ends.
        sharedPreferences.edit().putBoolean("RestartLoadingStatus", true).apply();

        if (!getShared().getBoolean("FirstLoadGameSelectCountry", false)) {
            // Set at once, so only the first restart takes this branch.
            getShared().edit().putBoolean("FirstLoadGameSelectCountry", true).apply();
            // The local shadows the static field: PlayerCountry still holds the old country, while
            // the static field names the country chosen for the new game.
            int playerCountryId = PlayerCountry.getInstance().getId();
            if (playerCountryId != GameEngineController.playerCountryId) {
                MapController.getInstance().reset();
                NuclearProgramController.getInstance().reset();

                CountriesController.getInstance().restoreCountry(playerCountryId);
                CountriesController.getInstance().deleteCountry(GameEngineController.playerCountryId);
                CountryRepository countryRepository = new CountryRepository();
                for (Country country : CountriesController.getInstance().getCountryNonSort()) {
                    // Relationship with the new player is 25 for attitude -1, 65 for 1 and 50
                    // otherwise; each country is written back at once.
                    country.setTravellingDays(CountryDistances.getDistance(GameEngineController.playerCountryId, country.getId()));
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
                // Pending writes are flushed before the drops run.
                executeUpdateToDB();
                databaseQueryHelper.executeInTransaction();
            }
            // Observers are cleared here, and startGame rebuilds them.
            observers.clear();

        } else {
            GameEngineController.currentLoadingListener = loadingListener;
            if (loadingListener != null) {
                loadingListener.addProgress(1);
            }

            KievanLog.main("GameEngineController -> restartGame()");

            final CalendarController calendarController = CalendarController.getInstance();
            calendarController.pauseGame();
            observers.clear();
            // Drops the game tables; addDropStatementsToTransaction flushes pending writes before
            // the drops are queued.
            addDropStatementsToTransaction();
            databaseQueryHelper.executeInTransaction();

            // The 3D save is disposed here, but its reference is only cleared after all controller
            // resets.
            if (save3DGameController != null) {
                save3DGameController.dispose();
            }

            Calendar calendarStart = Calendar.getInstance();
            // Calendar months are zero-based, so month 0 is January: the new game starts on 1
            // January 2010.
            calendarStart.set(2010, 0, 1);
            calendarController.setCurrentDate(calendarStart);
            // The new time is stored with the play button, then the calendar is switched to pause
            // a few lines later.
            calendarController.setTime(new GameTime(2010, 0, 1, R.id.playButton, 0));
            calendarController.setRestartPending(false);

            new GameTimeRepository().save(calendarController.getGameTime());

            // Non-consumable purchases are written back so a new game keeps them.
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
            // Tutorial mission data is reset only here, not by a cloud load.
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

        if (currentLoadingListener != null) {
            currentLoadingListener.addProgress(2);
        }
        // New-game diplomacy is flagged to run again.
        sharedPreferences.edit().putBoolean("NewGameDiplomacyInitialised", false).apply();

        SellOutInfoController.getInstance().startRateGame = System.currentTimeMillis();
        SellOutInfoController.getInstance().sellOutTime = System.currentTimeMillis();

        // Both newStart and the preference are set so startGame treats this as a new game.
        newStart = true;
        sharedPreferences.edit().putBoolean("FirstStartStatus", newStart).apply();
        // Victory and first-loss flags are cleared, unlike a cloud load, which takes them from the
        // save.
        sharedPreferences.edit().putBoolean("ReligionVictory", false).apply();
        sharedPreferences.edit().putBoolean("MilitaryVictory", false).apply();
        sharedPreferences.edit().putBoolean("IdeologyVictory", false).apply();
        sharedPreferences.edit().putBoolean("FirstLossWar", false).apply();
        if (currentLoadingListener != null) currentLoadingListener.addProgress(1);
        double diff = System.currentTimeMillis() - startTimer;
        diff /= 1000;
        KievanLog.log(diff + " seconds for clear gameDate and Controller");

        // Started with fromSave true, so the invasion reset, graphics copy and interrupted-load
        // checks of a cold start do not run.
        startGame(loadingListener, true, false);
    }

    /**
     * True once 10 minutes (600000 ms) have passed since the singleton was built.
     */
    public boolean isAppRunsTenMins() {
        return System.currentTimeMillis() - appRunTime >= 10 * 60 * 1000;
    }

    /**
     * True when 5 minutes (300000 ms) have passed since the last recorded ad; with no ad yet it
     * compares against 0 and is true.
     */
    public boolean isShowInterstitialAd() {
        return System.currentTimeMillis() - adShownTime >= 5 * 60 * 1000;
    }

    public void interstitialAdShown() {
        adShownTime = System.currentTimeMillis();
    }

    /**
     * Queues drop statements for the game tables; none runs until the helper executes its list.
     * Pending writes are flushed first, so they land before the drops and are not left to run
     * afterwards.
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

        // Deleting from sqlite_sequence resets SQLite's AUTOINCREMENT counters, so ids in the
        // rebuilt tables start again from 1.
        databaseQueryHelper.addToStatementList(DatabaseHelper.getInstance().getWritableDatabase().compileStatement("DELETE FROM sqlite_sequence"));
    }

    /**
     * Notify time listeners about update after advancing the time on one day
     */
    public void updateGameData(Date date) {
        // Observers are walked by index with the size read each pass, so one added during the walk
        // is notified the same day. The defeat checks run afterwards and test population before
        // rating, so a game failing both ends by population.
        updatingGameState = true;
        KievanLog.timer("GameEngineController -> updateGameData()");
        for (int i = 0; i < observers.size(); i++) {
            GameControllerObserver gameControllerObserver = observers.get(i);
            gameControllerObserver.dayChangedEvent(date);
        }

        // game over checks are skipped while a restart is in process
        if (!restartInProcess) {
            UpdatesListener.update(MilitaryActionsUpdated.class);
            // Defeat by population when the player has less than its entry in
            // CountryConstants.populations divided by 15; an entry of 1,500,000 gives a floor of
            // 100,000.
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
     * Acts only when the bound context is a BaseActivity: clicks are blocked, then on the UI
     * thread the rating view is refreshed, RATING is stored as the defeat cause, the game time is
     * marked defeated and saved, and a DEFEAT event fires with false in its bundle, where the
     * population path sends true.
     */
    public void gameOverByRating() {
        if (mContext instanceof BaseActivity) {
            disableClicks();
            runOnUiThread(() -> {
                if (mContext instanceof BaseActivity) {
                    ((BaseActivity) mContext).updateRatingUI();
                }
                getContext().getApplicationContext()
                        .getSharedPreferences("SharedPrefs2", Context.MODE_PRIVATE).edit()
                        .putString("DefeatCause", "RATING").apply();
                CalendarController.getInstance().getGameTime().setIsDefeated(1);
                new GameTimeRepository().update(CalendarController.getInstance().getGameTime());
                onEvent(EventType.DEFEAT, new BundleUtil().bool(false).get());
            });
        }
    }

    /**
     * contains uses equals, so a controller is subscribed at most once; the log line uses its
     * toString().
     */
    public void addObserver(GameControllerObserver observer) {
        if (!observers.contains(observer)) {
            KievanLog.main("GameEngineController -> added observer: " + observer.toString());
            observers.add(observer);
        }
    }

    public static boolean isRestartInProcess() {
        return restartInProcess;
    }

    public boolean isCloudRestartInProcess() {
        return cloudRestartInProcess;
    }

    public static boolean isControllerRestarted() {
        return controllersRestarted;
    }

    public void setControllerRestarted(boolean restarted) {
        controllersRestarted = restarted;
    }

    public void setRestartInProcess(boolean restartInProcess) {
        GameEngineController.restartInProcess = restartInProcess;
    }

    public void setCloudRestartInProcess(boolean restartInProcess) {
        GameEngineController.cloudRestartInProcess = restartInProcess;
    }

    public synchronized boolean isUpdatingGameState() {
        return updatingGameState;
    }

    public String getVersionName() {
        return versionName;
    }

    /**
     * Same flow as gameOverByRating, but it first publishes a population update so the view shows
     * the low value, stores POPULATION as the cause and sends true in the event bundle.
     */
    public void gameOverByPopulation() {
        if (mContext instanceof BaseActivity) {
            disableClicks();

            UpdatesListener.update(PopulationUpdated.class);

            runOnUiThread(() -> {

                Context context = getContext();
                SharedPreferences pref = context.getApplicationContext()
                        .getSharedPreferences("SharedPrefs2", Context.MODE_PRIVATE);
                pref.edit().putString("DefeatCause", "POPULATION").apply();

                CalendarController.getInstance().getGameTime().setIsDefeated(1);
                new GameTimeRepository().update(CalendarController.getInstance().getGameTime());
                onEvent(EventType.DEFEAT, new BundleUtil().bool(true).get());
            });
        }
    }

    public int getMapTooltip() {
        return mapTooltip;
    }

    public int getMap3DTooltip() {
        return map3DTooltip;
    }

    /**
     * With high-quality graphics there is one more hint to draw from, so the upper bound is 21
     * instead of 20.
     */
    public void randomizeMapTooltip() {
        int countHelps = UserSettingsController.isHighQualityGraphics() ? 21 : 20;
        mapTooltip = RandomHelper.randomBetween(1, countHelps);
    }

    public void randomize3DMapToolTip() {
        map3DTooltip = RandomHelper.randomBetween(1, 6);
    }

    public boolean isMapLoading() {
        return mapLoading;
    }

    public void setMapLoading(boolean mapLoading) {
        this.mapLoading = mapLoading;
    }

    public boolean isMapActive() {
        return mapActive;
    }

    public void setMapActive(boolean mapActive) {
        this.mapActive = mapActive;
    }

    public boolean isBackPressedActive() {
        return backPressedActive;
    }

    public void setBackPressedActive(boolean backPressedActive) {
        this.backPressedActive = backPressedActive;
    }

    public EnumMap<FossilBuildingType, Boolean> getUnavailableFossilResourcesAfterUpdate() {
        return unavailableFossilResources;
    }

    public void setUnavailableFossilResourcesAfterUpdate(EnumMap<FossilBuildingType, Boolean> unavailableFossilResources) {
        this.unavailableFossilResources = unavailableFossilResources;
    }

    /**
     * Queues a Savable for the next flush under its toString() key. Null is logged and dropped,
     * and anything queued while a cloud load runs is dropped too.
     */
    public static void addUpdateToDB(Savable updateSubject) {
        if (updateSubject == null) {
            KievanLog.error("SQL: GameEngineController -> addUpdateToDB(Savable): NULL savable");
            return;
        }
        synchronized (ourInstance.updateDB) {
            if (!cloudRestartInProcess)
                ourInstance.updateDB.put(updateSubject.toString(), updateSubject);
        }
    }

    /**
     * Raw SQL text is kept in call order; unlike Savables, duplicates are kept and all run.
     */
    public static void addUpdateToDB(String updateSubject) {
        if (updateSubject == null) {
            KievanLog.error("SQL: GameEngineController -> addUpdateToDB(String): NULL savable");
            return;
        }
        synchronized (ourInstance.updateDB) {
            if (!cloudRestartInProcess)
                ourInstance.updateStringDB.add(updateSubject);
        }
    }

    public static void addUpdateToDB(List<String> updateSubjects) {
        if (updateSubjects == null) {
            KievanLog.error("SQL: GameEngineController -> addUpdateToDB(List<String>): NULL savable");
            return;
        }
        synchronized (ourInstance.updateDB) {
            if (!cloudRestartInProcess)
                ourInstance.updateStringDB.addAll(updateSubjects);
        }
    }

    /**
     * The statement is only held here; executeUpdateToDB runs it with the rest.
     */
    public static void addSaveToDB(SQLiteStatement stmt) {
        if (stmt == null) {
            KievanLog.error("SQL: GameEngineController -> addSaveToDB(SQLiteStatement): NULL savable");
            return;
        }
        synchronized (ourInstance.updateDB) {
            if (!cloudRestartInProcess)
                ourInstance.saveDB.add(stmt);
        }
    }

    public static void addDeleteToDB(SQLiteStatement stmt) {
        if (stmt == null) {
            KievanLog.error("SQL: GameEngineController -> addDeleteToDB(SQLiteStatement): NULL savable");
            return;
        }
        synchronized (ourInstance.updateDB) {
            if (!cloudRestartInProcess)
                ourInstance.deleteDB.add(stmt);
        }
    }

    /**
     * Hands all four buffers to one startTransaction call, then empties them while still holding
     * the lock, so nothing queued by another thread slips in between the write and the clear. If
     * startTransaction throws, the clears are skipped and the buffers keep their contents.
     */
    public static void executeUpdateToDB() {
        synchronized (ourInstance.updateDB) {
            new DatabaseRepositoryImpl().startTransaction(ourInstance.updateDB, ourInstance.updateStringDB, ourInstance.saveDB, ourInstance.deleteDB);
            ourInstance.updateDB.clear();
            ourInstance.updateStringDB.clear();
            ourInstance.saveDB.clear();
            ourInstance.deleteDB.clear();
        }
    }

    /**
     * Empties the buffers without writing anything.
     */
    public static void clearToDB() {
        synchronized (ourInstance.updateDB) {
            ourInstance.updateDB.clear();
            ourInstance.updateStringDB.clear();
            ourInstance.saveDB.clear();
            ourInstance.deleteDB.clear();
        }
    }

    /**
     * Blocks touches on the bound activity's window at once and restores them after time
     * milliseconds. Both points cast the context then bound, so if it changes during the delay,
     * the newly bound activity is the one unblocked.
     */
    public static void disableClicksTemporary(int time) {
        BaseActivity.disabledClick = true;
        ((BaseActivity) getContext()).getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        TimerController.postDelayed(() -> {
            ((BaseActivity) getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            BaseActivity.disabledClick = false;
        }, time);
    }

    /**
     * Sets the flag on the calling thread and the window flag on the UI thread; nothing happens
     * for a context that is not a BaseActivity.
     */
    public static void disableClicks() {
        if (getContext() instanceof BaseActivity) {
            BaseActivity.disabledClick = true;
            runOnUiThread(() -> ((BaseActivity) getContext()).getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE));
        }
    }

    public static void enableClicks() {
        if (getContext() instanceof BaseActivity) {
            BaseActivity.disabledClick = false;
            runOnUiThread(() -> ((BaseActivity) getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE));
        }
    }

    /**
     * Events are dropped when the bound context is not a BaseActivity.
     */
    public static void onEvent(EventType eventType, final Bundle bundle) {
        if (mContext instanceof BaseActivity) {
            ((BaseActivity) mContext).onEvent(eventType, bundle);
        }
    }

    /**
     * The runnable is dropped without a trace when the bound context is not an AppCompatActivity,
     * for example the application context.
     */
    public static void runOnUiThread(Runnable runnable) {
        Context context = getContext();
        if (context instanceof AppCompatActivity) {
            ((AppCompatActivity) context).runOnUiThread(runnable);
        }
    }

    //Resources
    public static String getString(int textId) {
        return mContext.getString(textId);
    }

    public static String getString(int formatId, Object... args) {
        return mContext.getString(formatId, args);
    }

    @ColorInt
    public static int getColor(final int colorId) {
        return ContextCompat.getColor(mContext, colorId);
    }

    public static Drawable getDrawable(int resId) {
        return ResourcesCompat.getDrawable(mContext.getResources(), resId, null);
    }

    /**
     * Index 0 is the top; null on an empty stack.
     */
    public static StackElement getTopActivity() {
        if (backstack.size() > 0) {
            return backstack.get(0);
        }
        return null;
    }

    /**
     * Records the activity class with a fixed intent flag value, which getIntentFromBackstack
     * later sets on the intent.
     */
    public static void addActivityToStack(Activity activity) {
        StackElement stackElement = new StackElement(activity.getClass());
        stackElement.setFlag(0x40000000);
        addActivity(stackElement);
    }

    /**
     * Entries match by class; an existing entry is removed and the new one put on top, so each
     * class appears once and the newest extras win. With [B, A] on the stack, adding A gives [A,
     * B].
     */
    public static void addActivity(StackElement activity) {
        KievanLog.main("GameEngineController -> addActivity - " + activity.getName().getName());
        boolean existedBefore = false;
        for (int i = 0; i < backstack.size(); i++) {
            if (backstack.get(i).getName().equals(activity.getName())) {
                existedBefore = true;
                backstack.remove(i);
                backstack.add(0, activity);
                break;
            }
        }

        if (!existedBefore) {
            backstack.add(0, activity);
        }
    }

    /**
     * Removes the first entry with the same class wherever it sits; nothing happens when none
     * matches.
     */
    public static void removeActivity(StackElement activity) {
        KievanLog.main("GameEngineController -> removeActivity - " + activity.getName().getName());
        for (int i = 0; i < backstack.size(); i++) {
            if (backstack.get(i).getName().equals(activity.getName())) {
                backstack.remove(i);
                break;
            }
        }
    }

    public static void removeTopActivity() {
        if (backstack.size() > 0) {
            backstack.remove(0);
        }
    }

    public static void clearBackStack() {
        backstack.clear();
    }

    public static int sizeBackStack() {
        return backstack.size();
    }

    /**
     * Rebuilds an intent for the top entry, or returns null when the stack is empty or the top is
     * PlayerCountryInfoDialog; Class.toString() prefixes "class ", hence the string compared.
     * Numeric extras are added when -1 or more, so -1 is passed on and lower values count as
     * unset; tabId needs 0 or more, and object extras need to be non-null.
     */
    public static Intent getIntentFromBackstack() {
        StackElement activity = getTopActivity();
        if (activity != null) {
            if (activity.getName().toString().equals("class com.garvavo.modernage.dialogs.PlayerCountryInfoDialog")) {
                return null;
            }
            Intent intent = new Intent(getContext(), activity.getName());
            if (activity.getFlag() >= -1) {
                intent.setFlags(activity.getFlag());
            }
            if (activity.isBanditsInfluence()) {
                intent.putExtra("isBanditsInfluence", true);
            }
            if (activity.isCreateCaravan()) {
                intent.putExtra("createCaravan", true);
            }
            if (activity.getActionId() >= -1) {
                intent.putExtra("actionId", activity.getActionId());
            }
            if (activity.getCountryId() >= -1) {
                intent.putExtra("countryId", activity.getCountryId());
            }
            if (activity.getInvasionId() >= -1) {
                intent.putExtra("invasionId", activity.getInvasionId());
            }
            if (activity.getLastSpeed() >= -1) {
                intent.putExtra("LastSpeed", activity.getLastSpeed());
            }
            if (activity.getActionType() != null) {
                intent.putExtra("actionType", activity.getActionType());
            }
            if (activity.getCoefTrade() != null) {
                intent.putExtra("coefTrade", activity.getCoefTrade());
            }
            if (activity.getMission() != null) {
                intent.putExtra("mission", activity.getMission());
            }
            if (activity.getResourcesOffer() != null) {
                intent.putExtra("ResourcesOffer", activity.getResourcesOffer());
            }
            if (activity.getBanditsType() != null) {
                intent.putExtra("banditsType", activity.getBanditsType());
            }
            if (activity.getBigResearchGdxType() != null) {
                intent.putExtra("BigResearchGdxType", activity.getBigResearchGdxType());
            }
            if (activity.getCountryType() != null) {
                intent.putExtra("OrderCountryType", activity.getCountryType());
            }
            if (activity.getTabId() >= 0) {
                intent.putExtra("tabId", activity.getTabId());
            }
            if (activity.getMinistryType() != null) {
                intent.putExtra("ministriesType", activity.getMinistryType());
            }

            return intent;
        }
        return null;
    }

    /**
     * After a 100 ms delay, so the view has a layout, rewrites the text with hard line breaks
     * where the layout wraps it, with none after the last line. "Hello world" wrapped as "Hello "
     * and "world" becomes "Hello " plus a newline plus "world". A view with no lines is left
     * unchanged.
     */
    public static void editTextViewForMultiLines(final TextView textView) {
        TimerController.postDelayed(() -> {
            int start = 0;
            String resultText = "";
            Layout layout = textView.getLayout();
            String mainText = textView.getText().toString();

            if (textView.getLineCount() > 0) {
                for (int i = 0; i < textView.getLineCount(); i++) {
                    int end = layout.getLineEnd(i);
                    String addNewLine = i != textView.getLineCount() - 1 ? "\n" : "";
                    resultText += mainText.substring(start, end) + addNewLine;
                    start = end;
                }
                textView.setText(resultText);
            }
        }, 100);
    }

    /**
     * True for the "ar", "zh" and "ja" locale strings.
     */
    public boolean isEast() {
        String currentLanguage = getContext().getString(R.string.curent_locale);
        return currentLanguage.equals("ar") ||
                currentLanguage.equals("zh") ||
                currentLanguage.equals("ja");
    }

    /**
     * Dismisses each fragment that is a BaseDialog or DialogFragment; the bound context must be a
     * BaseActivity.
     */
    public void closeAllDialogs() {
        List<Fragment> list = ((BaseActivity) mContext)
                .getSupportFragmentManager()
                .getFragments();

        for (Fragment fragment : list) {
            if (fragment instanceof BaseDialog) {
                ((BaseDialog) fragment).dismiss();
            } else if (fragment instanceof DialogFragment) {
                ((DialogFragment) fragment).dismiss();
            }
        }
    }

    /**
     * The last connectivity status that NetworkBroadcastReceiver saw (NetworkUtil's codes).
     */
    private int connectionStatus;

    public int getConnectionStatus() {
        return connectionStatus;
    }

    public void setConnectionStatus(int connectionStatus) {
        this.connectionStatus = connectionStatus;
    }

    /**
     * False when there is no connectivity service or no active network; otherwise whether the
     * active network is connected.
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = ((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE));
        if (connectivityManager == null)
            return false;
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * True when no 3D repository has been created, the 3D map is not open in settings, or the 3D
     * map activity is the one bound.
     */
    public static boolean isNotStartGameWith3DBattle() {
        return save3DRepository == null || !UserSettingsController.getInstance().getMapOpen() || mContext instanceof Map3DActivity;
    }

    /**
     * Checks run in order and the first true wins; dialogs are allowed only when none holds and
     * the player has picked a country at least once.
     */
    public static boolean isNotAvailableStartAnyDialog() {
        if (getContext() instanceof Map3DActivity) {
            return true;
        }
        if (InvasionController.getInstance().getInvasionCount().size() > 0) {
            return true;
        }
        if (InvasionController.getInstance().getCurrentWarEnd() != null) {
            return true;
        }
        if (getSave3DRepository().isSaved()) {
            return true;
        }
        if (InteractiveController.getInstance().isAdditionalTutorialStarted()) {
            return true;
        }
        if (InteractiveController.getInstance().getStep() != 0) {
            return true;
        }
        if (mContext instanceof AppCompatActivity && ((AppCompatActivity) mContext).isFinishing()) {
            return true;
        }
        if (!UpdatesListener.getShowSell()) {
            return true;
        }
        if (restartInProcess) {
            return true;
        }
        if (HighlightController.getInstance().subscriptionNeedClick) {
            return true;
        }
        return !getShared().getBoolean("FirstLoadGameSelectCountry", false);
    }
}
