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

/**
 * The Game Engine controller class instance, responsible for all game flow
 */

public class GameEngineController {

    public static boolean firstLaunch;

    private final static GameEngineController ourInstance = new GameEngineController();
    private final long appRunTime;

    private static Context mContext;
    private static boolean isRtl;

    public boolean isStartDialog = false;
    public boolean isAlliedArmies = false;

    private static final List<StackElement> backstack = new ArrayList<>();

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

    private final ArrayList<GameControllerObserver> observers = new ArrayList<>();
    private final HashMap<String, Savable> updateDB = new HashMap<>();
    private final ArrayList<String> updateStringDB = new ArrayList<>();
    private final ArrayList<SQLiteStatement> saveDB = new ArrayList<>();
    private final ArrayList<SQLiteStatement> deleteDB = new ArrayList<>();

    public static int playerCountryId;

    private static boolean controllersRestarted = false;
    private static boolean restartInProcess = false;
    private static boolean cloudRestartInProcess;
    private static boolean updatingGameState;

    private static String versionName;

    private static boolean mainToolBarIsVisible = true;
    public static boolean isGL30 = false;

    public static RestartLoadingListener currentLoadingListener;

    public boolean isStartAnimationSellOut;

    private CalendarController calendarController;
    private int mapTooltip;
    private int map3DTooltip;
    private boolean mapActive;
    private boolean mapLoading;
    private EnumMap<FossilBuildingType, Boolean> unavailableFossilResources;

    public static void setMainToolBarIsVisible(boolean mainToolBarIsVisible) {
        GameEngineController.mainToolBarIsVisible = mainToolBarIsVisible;
    }

    public static boolean isMainToolBarIsVisible() {
        return mainToolBarIsVisible;
    }

    /**
     * Rebinds the shared context on every call. Only while firstLaunch is set does it restore the
     * player country, leave the campaigns screen and clear the backstack. The RTL and GL flags are
     * recomputed on each call.
     */
    public static GameEngineController getInstance(Context context) {
        KievanLog.main("GameEngineController initializing");
        mContext = context;
        checkAppVersion();

        if (firstLaunch) {
            playerCountryId = getShared().getInt("LastPlayedCountryId", 13);

            // switch to the player country stored in the database if it differs from the last played one
            PlayerCountryRepository playerCountryRepository = new PlayerCountryRepository();
            // Row 1 of the player country table wins over the stored preference, and the
            // preference is rewritten to match. When that row is missing, the stored id is kept.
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

            // The backstack is static and outlives activities, so it is emptied only on the first
            // launch.
            backstack.clear();

            TimerController.firstSynchronizedTime();

            // Cleared last, so the block above runs once after the constructor has set the flag.
            firstLaunch = false;
        }
        isRtl = getString(R.string.curent_locale).equals("ar");
        // reqGlEsVersion packs the major OpenGL ES version in the upper 16 bits and the minor in
        // the lower 16, so 0x30000 means OpenGL ES 3.0 or newer.
        isGL30 = ((ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE)).getDeviceConfigurationInfo().reqGlEsVersion >= 0x30000;

        return ourInstance;
    }

    public static GameEngineController getInstance() {
        return ourInstance;
    }

    public static boolean isRtl() {
        return isRtl;
    }

    private long adShownTime;
    private boolean backPressedActive;

    /**
     * Private constructor to prevent instantiation.
     */
    private GameEngineController() {
        SellOutInfoController.getInstance().startRateGame = System.currentTimeMillis();
        SellOutInfoController.getInstance().sellOutTime = System.currentTimeMillis();
        appRunTime = System.currentTimeMillis();
        databaseQueryHelper = new DatabaseQueryHelper();
        firstLaunch = true;
        mapTooltip = RandomHelper.randomBetween(1, 20);
    }

    /**
     * versionName is set to "" before the lookup, so a NameNotFoundException leaves it empty and
     * the lookup is not retried. This needs mContext to be set first, which getInstance(Context)
     * does.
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
     * Sets absolute progress, while addLoadingListener adds an increment. Both do nothing when no
     * listener is set, as after startGame finishes.
     */
    public void setLoadingListener(Integer progress) {
        if (currentLoadingListener != null) {
            currentLoadingListener.onLoadingProgressChanged(progress);
        }
    }

    public void addLoadingListener(Integer progress) {
        if (currentLoadingListener != null) {
            currentLoadingListener.addProgress(progress);
        }
    }

    public boolean isNewStart() {
        return newStart;
    }

    private boolean newStart;

    /**
     * Three modes. A fresh launch has neither flag, a save load has fromSave, and a restart has
     * fromRestart. Only a fresh launch resets invasions, applies graphics settings and checks for
     * interrupted loads. In a fresh launch where the metrics helper is built, progress runs 1 +2
     * +32 from observers +20 +5 +5 +5 = 75 before the jump to 97.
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

        // A missing key counts as a new start. It is written false only in the delayed block
        // below.
        newStart = sharedPreferences.getBoolean("FirstStartStatus", true);

        KievanLog.main("GameEngineController -> startGame() -> newStart = " + newStart);

        // Stays true for the length of startGame and is reset near the end.
        controllersRestarted = true;
        currentLoadingListener = loadingListener;

        if (fromSave) {
            setLoadingListener(3);
        } else if (!fromRestart) {
            setLoadingListener(1);
        }

        if (!fromSave && !fromRestart) {
            InvasionController.reset();
        }

        UserSettingsController.init();
        UserSettingsController.bugfixMusic = true;
        if (!fromSave && !fromRestart) {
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

        // Empties the list before addAllObservers refills it, so observers are not duplicated
        // across restarts.
        observers.removeAll(new ArrayList<>(observers));
        addLoadingListener(2);

        addAllObservers(fromSave);

        // The helper is built once and reused until resetDisplayMetricsHelper clears it. The 20
        // progress points are credited only when it is built here.
        if (displayMetrics == null) {
            displayMetrics = new DisplayMetricsHelper();
            addLoadingListener(20);
        }

        InteractiveController.getInstance();
        HighlightController.getInstance();
        inAppShopController = InAppShopController.getInstance();

        PostDbUpgrade.commitUpgrades();

        addLoadingListener(!fromSave ? 5 : 3);

        KievanLog.main("GameEngineController -> Controllers-Observers initialized");

        // Only on a save load, and only when the bound context listens for day changes. It pushes
        // the loaded calendar date.
        if (fromSave && mContext instanceof OnDayChanged) {
            ((OnDayChanged) mContext).onDayChanged(DateFormatHelper.parseDate(CalendarController.getInstance().getCurrentDateString()));
        }

        UpdatesListener.updateCalendarView(CalendarController.getInstance().getCurrentDateString());
        UpdatesListener.updateGameSpeedSwitch();

        // runOnUiThread runs the action at once when already on the UI thread, and otherwise posts
        // it.
        if (mContext instanceof BaseActivity && !UserSettingsController.isLaunchTutorial()) {
            ((BaseActivity) mContext).runOnUiThread(() -> ((BaseActivity) mContext).tutorialClosed());
        }

        addLoadingListener(fromSave ? 2 : 5);

        KievanLog.main("CURRENT RESOURCE SET = " + mContext.getString(R.string.resource_set));
        getDisplayMetrics().finalCorrections();
        addLoadingListener(!fromSave ? 5 : 2);

        DisplayMetricsHelper.recycleExecutor();

        if (currentLoadingListener != null) {
            currentLoadingListener.onLoadingProgressChanged(97);
        }

        TimerController.getInstance().cancelLoadingDialog();
        // gameLoaded goes to the passed listener, which therefore must not be null.
        // currentLoadingListener is cleared right after, so later progress calls are ignored.
        loadingListener.gameLoaded();

        currentLoadingListener = null;
        // After any load the game starts paused.
        calendarController.setCheckedButton(R.id.pauseButton);
        calendarController.saveTime();

        // RestoreLoadingStatus and the new-game error flag are cleared only once a save load or a
        // restart reaches this point. If loading stops earlier, both stay set in storage for the
        // next launch.
        boolean secondCondition = fromSave && sharedPreferences.getBoolean("RestoreLoadingStatus", false);
        boolean thirdCondition = fromRestart;
        if (secondCondition || thirdCondition) {
            sharedPreferences.edit().putBoolean("RestoreLoadingStatus", false).apply();
            if (GameNewStartErrorController.getInstance().isNewGameStartError()) {
                GameNewStartErrorController.getInstance().setNewGameStartError(false);
            }
        }

        // RestartLoadingStatus is cleared twice, once right away and again 1.5 s later on the UI
        // thread. FirstStartStatus is only written false inside that delayed block, so when
        // mContext is not a BaseActivity it stays true.
        if (mContext instanceof BaseActivity) {
            ((BaseActivity) mContext).runOnUiThread(() -> {
                TimerController.postDelayed(() -> {
                    if (sharedPreferences.getBoolean("RestartLoadingStatus", false)) {
                        sharedPreferences.edit().putBoolean("RestartLoadingStatus", false).apply();
                    }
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

        boolean thirdCondition1 = fromRestart;
        // Reset after a save load or a restart, but never on a fresh launch.
        if (fromSave || thirdCondition1) {
            getShared().edit().putBoolean("NotificationUpdate", false).apply();
        }


        controllersRestarted = false;

        // A missing key means the diplomacy help event is not raised.
        boolean firstLoadGameSelectCountry = getShared().getBoolean("FirstLoadGameSelectCountry", false);
        if (firstLoadGameSelectCountry) {
            EventController.getInstance().eventDiplomacyHelpOffers();
        }

        long spentTime = System.currentTimeMillis() - startTime;
        KievanLog.main("GameEngineController -> game start finished, loaded for " + spentTime / 1000.0 + " seconds");
    }

    private DatabaseQueryHelper databaseQueryHelper;

    /**
     * Assigns the static controller fields and rebuilds the observer list in registration order.
     * It also sets calendarController, which startGame reads afterwards, so it must run before the
     * pause button is set.
     */
    private void addAllObservers(boolean fromSave) {
        long startTime = System.currentTimeMillis();
        observers.clear();
        addObserver(PlayerCountryController.getInstance());
        addLoadingListener(fromSave ? 5 : 0);
        calendarController = CalendarController.getInstance();
        PlayerCountry.getInstance();
        addLoadingListener(7);
        countriesController = CountriesController.getInstance();
        addObserver(annexationController = AnnexationController.getInstance());
        addObserver(diplomacyController = DiplomacyController.getInstance());

        mapController = MapController.getInstance();
        // Credits 30 on a save load and 11 otherwise.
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
        // A Save3DGameController kept in user settings takes precedence over the shared instance.
        if (save3DGame != null) save3DGameController = save3DGame;
        else save3DGameController = Save3DGameController.ourInstance();

        getSave3DRepository().setMapOpen(UserSettingsController.getInstance().getMapOpen());
        save3DGameController.invasionId = UserSettingsController.getInstance().getInvasionId();

        addObserver(bigResearchController = BigResearchController.getInstance());
        MissionsController missionsController = MissionsController.getInstance();
        // Skipped when getInstance returns null.
        if(missionsController != null) addObserver(missionsController);
        addObserver(alliedArmyController = AlliedArmyController.getInstance());
        addObserver(warHistoryController = WarHistoryController.getInstance());
        HighscoreController.getInstance();
        addLoadingListener(fromSave ? 25 : 3);
        addObserver(newsController = NewsController.getInstance());
        addObserver(ministryProductionController = MinistryProductionController.getInstance());
        addObserver(ministriesController = MinistriesController.getInstance());

        // Recorded as "budget (+growth)", e.g. a budget of 500 with growth 20 gives "500 (+20)".
        // The key names are used as they stand.
        FirebaseCrashlytics.getInstance().setCustomKey("Доход золота", PlayerCountry.getInstance().getMainResources().getBudget() + " (+" + PlayerCountry.getInstance().getMainResources().getBudgetGrowth() + ")");

        FirebaseCrashlytics.getInstance().setCustomKey("Список доступных ресурсов", countriesController.getAvailableFossilString(PlayerCountry.getInstance().getId()));

        FirebaseCrashlytics.getInstance().setCustomKey("Военный потенциал", PlayerCountry.getInstance().getMilitaryTotalPotential().toString());

        long spentTime = System.currentTimeMillis() - startTime;
        KievanLog.log(spentTime / 1000.0 + " seconds after all Observers");
    }

    public static Context getContext() {
        return mContext;
    }

    public static void bindContext(Context context) {
        mContext = context;
    }

    /**
     * Creating the helper here sets controllersRestarted, which stays true until a later startGame
     * resets it.
     */
    public static DisplayMetricsHelper getDisplayMetrics() {
        if (displayMetrics == null) {
            controllersRestarted = true;
            displayMetrics = new DisplayMetricsHelper();
        }
        return displayMetrics;
    }

    /**
     * The next getDisplayMetrics or startGame call builds a new helper.
     */
    public static void resetDisplayMetricsHelper() {
        displayMetrics = null;
    }

    /**
     * The lazy getters below share one pattern. When their static field is null, they set
     * controllersRestarted, fetch that controller, and rerun addAllObservers with fromSave false.
     * That re-fetches every controller and rebuilds the whole observer list, not just the missing
     * one.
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

}
