package com.garvavo.modernage.activities;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.drive.Drive;
import com.garvavo.modernage.R;
import com.garvavo.modernage.adapters.RecyclerItemPopupAdapter;
import com.garvavo.modernage.controllers.CalendarController;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.GameServicesController;
import com.garvavo.modernage.controllers.InvasionController;
import com.garvavo.modernage.controllers.NewsController;
import com.garvavo.modernage.controllers.TimerController;
import com.garvavo.modernage.controllers.UserSettingsController;
import com.garvavo.modernage.dialogs.BaseCloseableDialog;
import com.garvavo.modernage.dialogs.LoadingCloudSaveDialog;
import com.garvavo.modernage.dialogs.LoadingDialog;
import com.garvavo.modernage.dialogs.PlayerCountryInfoDialog;
import com.garvavo.modernage.dialogs.UserSettingsDialog;
import com.garvavo.modernage.enums.BanditType;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.interfaces.OnDayChanged;
import com.garvavo.modernage.interfaces.TutorialViewControl;
import com.garvavo.modernage.updated.BigResearchUpdated;
import com.garvavo.modernage.updated.MessagesUpdated;
import com.garvavo.modernage.updated.MilitaryActionsUpdated;
import com.garvavo.modernage.updated.NewspaperUpdated;
import com.garvavo.modernage.updated.PopulationUpdated;
import com.garvavo.modernage.updated.ViewCloseListener;
import com.garvavo.modernage.utils.KievanLog;
import com.garvavo.modernage.utils.OnOneClickListener;
import com.garvavo.modernage.utils.UpdatesListener;
import com.garvavo.modernage.widgets.CustomShapeButton;
import com.garvavo.modernage.widgets.InterceptorLayout;
import com.garvavo.modernage.widgets.NewsTextView;
import com.garvavo.modernage.widgets.OpenSansTextView;
import com.garvavo.modernage.widgets.OutlineOpenSansTextView;
import com.garvavo.modernage.widgets.RecyclerViewCustom;
import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * Shared base for the game screens: registers with the update listener, keeps the toolbar and its
 * buttons, and handles Play Games sign-in and app restart when the game controllers were
 * recreated.
 */
public class BaseActivity extends BaseBillingActivity implements MessagesUpdated, OnDayChanged, PopulationUpdated,
        MilitaryActionsUpdated, NewspaperUpdated, TutorialViewControl, UserSettingsDialog.UserMenuClickListener,
        UserSettingsDialog.GooglePlayServicesListener, View.OnClickListener, ViewCloseListener, BigResearchUpdated {

    public static boolean backClickTutorial;
    public static BanditType banditTypeForNotification;
    private static boolean delayPlayAnimation;
    public static boolean disabledClick;
    public static boolean isBandit;
    private static boolean isStart;
    public static int isStartOpen;
    protected static boolean isTutorialBackPressed;
    public static boolean isWindowFocused;
    protected static boolean lastActivityMap;
    public static boolean saveOnCooldown;
    protected static Thread saveThread;
    private static volatile int showCloud;
    private static boolean showCloudSave;
    protected static boolean startOpen3DMap;
    private static String timeLeftValue;
    protected CustomShapeButton acceleratedButton;
    protected FrameLayout activityContent;
    public GifDrawable adAnimation;
    private GifImageView adAnimationView;
    private ImageView adShade;
    protected RecyclerItemPopupAdapter adapter;
    public ImageView backButton;
    protected ImageView backgroundView;
    private BaseCloseableDialog baseCloseableDialog;
    protected CustomShapeButton btGemsGold;
    protected CustomShapeButton btPlayerResources;
    public ImageView btToolbar;
    private ImageView comesBack;
    protected OpenSansTextView countFirstCellConst;
    protected OpenSansTextView countSecondCell;
    protected OpenSansTextView countThirdCell;
    private Bitmap coverImage;
    protected ImageView emblemBack;
    protected ImageView emblemLarge;
    public FragmentManager fragmentManager;
    protected InterceptorLayout fullView;
    private GameEngineController gameController;
    private GifDrawable gifMissionsAnimation;
    private GifImageView gifMissionsImage;
    private int hours;
    protected ImageView icCountryInfo;
    protected ImageView imgGems;
    private ImageView imgMoney;
    private ImageView imgPopulation;
    private ImageView imgRating;
    private ImageView infoButton;
    protected int initTutorialTries;
    private boolean isPlayBtnAnimation;
    boolean isStartNewActivity;
    private ImageView ivPlayAnimFrame;
    private boolean leaderboardIsShown;
    private LoadingCloudSaveDialog loadingCloudSaveDialog;
    protected LoadingDialog loadingDialog;
    private ImageView mapButton;
    protected ImageView meetingsButton;
    protected OpenSansTextView meetingsText;
    protected CustomShapeButton menuButton;
    protected ImageView messagesButton;
    private int minutes;
    protected ImageView missionsButton;
    protected ImageView missionsCircle;
    protected OpenSansTextView missionsText;
    protected NewsTextView newsView;
    private ImageView newspaperButton;
    protected CustomShapeButton normalButton;
    protected ImageView notificationButton;
    protected CustomShapeButton pauseButton;
    protected List<DialogFragment> pendingCloseDialogs;
    private List<DialogFragment> pendingDialogs;
    private GifImageView phAnimationGems;
    private GifImageView phAnimationGold;
    private LinearLayout phAnimationLayout;
    private LinearLayout phAnimationLayoutGems;
    private OutlineOpenSansTextView phBudget;
    private OutlineOpenSansTextView phBudgetGems;
    private OutlineOpenSansTextView phBudgetGrowth;
    protected OpenSansTextView phDate;
    protected ImageView phFlag;
    private OpenSansTextView phGems;
    private GifDrawable phGemsAnimation;
    private View phLayoutPopulationConst;
    private OpenSansTextView phMoney;
    private GifDrawable phMoneyAnimation;
    private OpenSansTextView phPopulation;
    private OpenSansTextView phRating;
    private PhoneStateListener phoneStateListener;
    private boolean playAnimationStarted;
    private Animation playBtnAnim;
    protected ImageView pointerFirstCell;
    protected ImageView pointerSecondCell;
    protected ImageView pointerThirdCell;
    protected PopupWindow popupWindow;
    private RecyclerViewCustom recyclerPopup;
    protected CustomShapeButton researchButton;
    protected ProgressBar researchProgressBar;
    protected ImageView resourceFirstCell;
    protected ImageView resourceSecondCell;
    protected ImageView resourceThirdCell;
    private LoadingRestartTask restartTask;
    private ImageView robbersInfluenceButton;
    public boolean savedInstanceStateDone;
    private int selectedCell;
    private GifDrawable sellOutAnimation;
    private GifImageView sellOutButton;
    private int sellOutCountAnimation;
    private OpenSansTextView sellOutTime;
    protected SharedPreferences sharedPreferences;
    protected CustomShapeButton shopButton;
    private OpenSansTextView timeLeft;
    protected ImageView toolbarGroup;
    protected ImageView toolbarShade;
    /**
     * Starts true, so clicks on the country flag are ignored until something clears it.
     */
    public boolean paused = true;
    public boolean isAttachedToWindow = true;
    protected boolean toolbarGdxClosed = false;
    public boolean isBackPressed = false;
    private boolean animationPaused = false;
    public boolean animationMissions = true;
    private Handler playAnimationHandler = new Handler();
    private OnOneClickListener clickCountryFlag = new OnOneClickListener() {
        @Override
        public void onOneClick(View v) {
            // A flag click does nothing while clicks are globally disabled or the screen is
            // paused.
            if (!disabledClick && !paused) {
                PlayerCountryInfoDialog.isCloseDialog = true;
                GameEngineController.onEvent(EventType.PLAYER_COUNTRY_INFO, null);
            }
        }
    };
    boolean canAnimateFrame = true;
    protected final Runnable sellOutRunFinish = new Runnable() {
        @Override
        public void run() {
            sellOutTime.setVisibility(View.INVISIBLE);
            sellOutButton.setVisibility(View.INVISIBLE);
        }
    };
    public boolean isBackPressedNoCloseGame = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        KievanLog.main("BaseActivity -> onCreate() <- " + this.getClass().getSimpleName());

        savedInstanceStateDone = false;
        gameController = GameEngineController.getInstance(this);
        isStart = true;
        gameController.setBackPressedActive(false);
        // Back press is blocked for the first 300 ms after creation, so a quick back tap cannot
        // act on a half-built screen.
        TimerController.postDelayed(() -> gameController.setBackPressedActive(true), 300L);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Which dialogs waiting to be close.
        pendingDialogs = new ArrayList<>();
        pendingCloseDialogs = new ArrayList<>();

        fragmentManager = getSupportFragmentManager();
        KievanLog.main("BaseActivity " + (this.hashCode()) + " -> savedInstanceStateDone -> onCreate() == FALSE, " + savedInstanceStateDone);

        // Opened from the application context under a fixed name, so every activity reads the same
        // preference file.
        sharedPreferences = getApplicationContext().getSharedPreferences("SharedPrefs2", MODE_PRIVATE);

        /*
         * Determine user device locale to translate news feed
         */
        Context context = GameEngineController.getContext();
        String locale;
        // API 24 and later report a locale list, and its first entry is used. Older versions only
        // offer the single deprecated locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = context.getResources().getConfiguration().getLocales().get(0).toString();
        } else {
            //noinspection deprecation
            locale = context.getResources().getConfiguration().locale.toString();
        }

        NewsController newsController = gameController.getNewsController();
        if (newsController != null) {
            // The stored locale and the top message change only when the device locale differs
            // from the one the news controller already holds.
            if (!locale.equals(newsController.getLocale())) {
                newsController.setLocale(locale);
                newsController.removeTopMessage();    //forces to show message on translated language
            }
        }

        GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).requestScopes(Drive.SCOPE_APPFOLDER).build();
        // The client is built for Games sign-in with app-folder Drive scope, but the returned
        // client is not kept.
        GoogleSignIn.getClient(this, signInOptions);

        // Auto sign-in is attempted only after the FirstLoadGameSelectCountry flag has been set.
        // Before that, no sign-in call is made.
        if (sharedPreferences.getBoolean("FirstLoadGameSelectCountry", false)) {
            // Automatically log into Google Play Games
            if (!GameServicesController.getInstance().checkIfSignedIn(this)) {
                signInSilently();
                KievanLog.google("Base Activity -> onCreate() -> not signed in, Silent sign in...");
            } else {
                // Already signed in -> use the last signed in account
                if (GameServicesController.getInstance().getGoogleSignInAccount() == null) {
                    KievanLog.google("Base Activity -> onCreate() -> already signed in, Silent sign in NOT performed");
                    onConnected(GoogleSignIn.getLastSignedInAccount(this));
                }
            }
        }

        // A 3D war starts only if all of these hold: invasions are pending, no 3D save exists, no
        // war end is recorded, the map is not open, this is not the 3D map itself, and the player
        // is not defeated.
        if (InvasionController.getInstance().getInvasionCount().size() > 0 && !GameEngineController.getSave3DRepository().isSaved()
                && InvasionController.getInstance().getCurrentWarEnd() == null && !UserSettingsController.getInstance().getMapOpen()
                && !(this instanceof Map3DActivity) && CalendarController.getInstance().getGameTime().getIsDefeated() != 1) {
            onEvent(EventType.START_WAR3D, null);
        }
        // While the map-open setting is on, every other screen starts with clicks disabled. The
        // same check runs again in onStart for screens that are resumed rather than recreated.
        if(GameEngineController.getSave3DRepository() != null && UserSettingsController.getInstance().getMapOpen() && !(this instanceof Map3DActivity)){
            disableClicks();
        }
    }

    @Override
    protected void onStart() {
        KievanLog.main("BaseActivity -> onStart() <- " + this.getClass().getSimpleName());
        // Static counter, so it adds up starts across all activity instances, not just this one.
        isStartOpen++;
        isStartNewActivity = false;

        super.onStart();

        // A ringing call stops the music and sets a flag recording that it was stopped for the
        // call.
        phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                if (state == TelephonyManager.CALL_STATE_RINGING) {
                    if (UserSettingsController.isPlayMusic()) {
                        UserSettingsController.setPlayMusic(false);//stop playing
                        UserSettingsController.setFlagPlayMusic(true);
                    }
                } else if (state == TelephonyManager.CALL_STATE_IDLE) {
                    //Not in call. Play music
                    if (UserSettingsController.isPlayMusic()) {
                        UserSettingsController.setPlayMusic(true);
                    }
                }
                super.onCallStateChanged(state, incomingNumber);
            }
        };
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        // Call-state listening is registered only when a telephony service exists and the device
        // is not in keyguard-restricted input mode.
        if (telephonyManager != null && !km.inKeyguardRestrictedInputMode()) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }

        // Subscribes on every start, so the unsubscribe side must run on every stop to avoid
        // duplicate update callbacks.
        UpdatesListener.add(this);//observer subscription
        TimerController.getInstance().onStartCountryTimer();

        // Fetched again here because onStart can run without a new onCreate.
        sharedPreferences = getApplicationContext().getSharedPreferences("SharedPrefs2", MODE_PRIVATE);

        // The controllers were recreated after the process was reclaimed. Any screen other than
        // MainActivity jumps back to it with CLEAR_TOP, which removes the activities above it, and
        // records that a new activity was started.
        if (GameEngineController.isControllerRestarted()) {
            KievanLog.main("BaseActivity -> onStart() -> controller(s) were collected by System!");
            // Crucial check to Restart game.
            if (!(GameEngineController.getContext() instanceof MainActivity)) {
                KievanLog.main("BaseActivity -> onStart() -> not in MainActivity, force onBackPress()");
                Intent mainIntent = new Intent(this, MainActivity.class);
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(mainIntent);
                isStartNewActivity = true;
            }
        }

        updateMissionsButton();

        // Gdx screens build their own toolbar. The 3D map additionally hides every toolbar button,
        // since the toolbar actions do not apply there.
        if (this instanceof BaseGdxActivity) {
            ((BaseGdxActivity) this).initGdxToolbar();
            if (this instanceof Map3DActivity) {
                hideBackButton();
                hideMissionsButton();
                hideNewspaperButton();
                hideNotificationButton();//notificationButton
                hideMapButton();
                hideMessagesButton();
                hideParleyButton();
                hideSellOutTime();
                hideTimeButton();
                hideAllToolBars();
            }
        }

        // The bandit toolbar is added only if a bandit type is pending and no notification view
        // exists yet. It is also skipped on the 2D and 3D maps and while the open-3D-map dialog is
        // shown.
        if (banditTypeForNotification != null && findViewById(R.id.notificationContainer) == null && !(this instanceof MapActivity)
                && !(this instanceof Map3DActivity) && fragmentManager.findFragmentByTag(String.valueOf(EventType.OPEN_3D_MAP_DIALOG)) == null) {
            configureBanditsToolbar();
        }
        // A notification view left from an earlier state is removed and the emblem restored once
        // the timer reports the robbers notification is no longer shown.
        if (((findViewById(android.R.id.content)).findViewById(R.id.notificationContainer)) != null) {
            if (!TimerController.getInstance().isRobbersNotificationShow()) {
                deleteNotificationView();
                restoreEmblem();
            }
        }

        // A nonzero showCloud means a toolbar selection is in progress and is restored. Otherwise
        // only non-Gdx screens refresh resources here, because Gdx screens set up their toolbar
        // separately.
        if (showCloud != 0) {
            runBackToSelectedToolBar();
        } else if (!(this instanceof BaseGdxActivity)) {
            updateResourcesToolbar();
        }
        if(GameEngineController.getSave3DRepository() != null && UserSettingsController.getInstance().getMapOpen() && !(this instanceof Map3DActivity)){
            disableClicks();
        }
    }
}
