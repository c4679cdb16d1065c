package com.garvavo.modernage.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.garvavo.modernage.R;
import com.garvavo.modernage.controllers.AdsController;
import com.garvavo.modernage.controllers.CalendarController;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.GameServicesController;
import com.garvavo.modernage.controllers.HighlightController;
import com.garvavo.modernage.controllers.TimerController;
import com.garvavo.modernage.controllers.UserSettingsController;
import com.garvavo.modernage.dialogs.BaseCloseableDialog;
import com.garvavo.modernage.dialogs.PlayerCountryInfoDialog;
import com.garvavo.modernage.dialogs.PlayerCountrySelectDialog;
import com.garvavo.modernage.dialogs.UserSettingsDialog;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.enums.FossilBuildingType;
import com.garvavo.modernage.enums.IncomeGoldType;
import com.garvavo.modernage.enums.IndustryType;
import com.garvavo.modernage.enums.MinistriesType;
import com.garvavo.modernage.enums.MissionType;
import com.garvavo.modernage.interfaces.OnDayChanged;
import com.garvavo.modernage.interfaces.TutorialViewControl;
import com.garvavo.modernage.updated.BigResearchUpdated;
import com.garvavo.modernage.updated.MessagesUpdated;
import com.garvavo.modernage.updated.MilitaryActionsUpdated;
import com.garvavo.modernage.updated.NewspaperUpdated;
import com.garvavo.modernage.updated.PopulationUpdated;
import com.garvavo.modernage.updated.ViewCloseListener;
import com.garvavo.modernage.utils.BundleUtil;
import com.garvavo.modernage.utils.KievanLog;
import com.garvavo.modernage.utils.LocaleManager;
import com.garvavo.modernage.utils.StorageListener;
import com.garvavo.modernage.widgets.InterceptorLayout;
import com.garvavo.modernage.widgets.OpenSansTextView;
import java.util.GregorianCalendar;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class BaseActivity extends BaseBillingActivity implements MessagesUpdated,
        OnDayChanged, PopulationUpdated, MilitaryActionsUpdated, NewspaperUpdated, TutorialViewControl,
        UserSettingsDialog.UserMenuClickListener, UserSettingsDialog.GooglePlayServicesListener,
        View.OnClickListener, ViewCloseListener, BigResearchUpdated {

    private GifImageView sellOutButton;
    private ImageView adShade;
    private ImageView mapButton;
    private ImageView comesBack;
    private ImageView newspaperButton;
    protected ImageView meetingsButton;
    protected ImageView messagesButton;
    protected ImageView notificationButton;
    private OpenSansTextView sellOutTime;
    private OpenSansTextView timeLeft;

    public FragmentManager fragmentManager;
    protected InterceptorLayout fullView;

    /**
     * Static, so it is shared by all activity instances and survives switching screens.
     */
    private static boolean showCloudSave = false;
    private boolean animationPaused = false;

    public GifDrawable adAnimation;

    protected SharedPreferences sharedPreferences;

    private boolean leaderboardIsShown;

    /**
     * Starts true until the activity reports otherwise.
     */
    public boolean paused = true;


    /**
     * Opens a ministry screen. When allowedPause is set, the game is resumed, the new screen keeps
     * no history, and the current screen is closed unless the engine context is MainActivity. The
     * check uses the engine context, not this instance.
     */
    public void onMinistryActivityStart(MinistriesType.Ministries ministry, boolean allowedPause) {
        Context context = GameEngineController.getContext();
        Intent intent = new Intent(context, MinistryActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("ministriesType", String.valueOf(ministry));
        intent.putExtras(bundle);
        if (allowedPause) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            CalendarController.getInstance().resumeGame();
        }

        startActivity(intent);
        if (allowedPause && !(context instanceof MainActivity)) {
            finish();
        }
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * Routes a tapped resource or income type to the screen that handles it. A tap is ignored
     * while a highlight is already active. Otherwise clicks are disabled before any routing, so a
     * second tap cannot start a second screen.
     */
    public void onResourceClicked(Enum highlightType, boolean isProduct) {
        HighlightController highlightController = HighlightController.getInstance();
        if (highlightController.getHighlightType() != null) return;
        String type = String.valueOf(highlightType);
        GameEngineController.disableClicks();
        boolean allowedPause = true;
        boolean addMissionExtra = true;
        final Context context = GameEngineController.getContext();
        final IndustryType industryType = IndustryType.getInd(type);
        // The highlight is only armed for types with a real industry, and never for BUILD_EMBASSY.
        // Branches below may clear it again or set it to the raw type.
        if (industryType != IndustryType.NOTHING && !type.equals(MissionType.BUILD_EMBASSY.name())) {
            highlightController.setHighlightType(highlightType);
            highlightController.setProduct(isProduct);
        }

        Class cls;
        Bundle bundle = new Bundle();

        switch (industryType) {
            case ARMY_UNIT:
            case ARMY_BUILDING:
                cls = DraftActivity.class;
                // When the player is already on the target screen, the highlight is applied to the
                // current content view instead of opening the screen again. The same applies to
                // the shop case below.
                if (this instanceof DraftActivity) {
                    HighlightController.getInstance().uiLoaded((ViewGroup) this.findViewById(android.R.id.content));
                    return;
                }
                break;
            case FOOD:
            case MILITARY:
                cls = ProductionActivity.class;
                break;
            case POPULATION:
                cls = PopulationActivity.class;
                break;
            case FOSSIL:
                // A gold-mine tap opens the shop without a highlight, and the game is resumed
                // first. allowedPause is false, so the shop keeps its history entry.
                if (IndustryType.getFossil(type) == FossilBuildingType.GOLD_MINE) {
                    allowedPause = false;
                    CalendarController.getInstance().resumeGame();
                    highlightController.setHighlightType(null);
                    cls = InAppShopActivity.class;
                } else {
                    cls = ProductionActivity.class;
                }
                break;
            case NUCLEAR_PROGRAM:
                cls = NuclearActivity.class;
                break;
            case SUBSCRIPTION:
            case GEMS:
            case FREE_GEMS:
                cls = InAppShopActivity.class;
                allowedPause = false;
                if (this instanceof InAppShopActivity) {
                    HighlightController.getInstance().uiLoaded((ViewGroup) this.findViewById(android.R.id.content));
                    return;
                }
                break;
            case MISSION:
                MissionType missionType = IndustryType.getMission(type);
                switch (missionType) {
                    case STANDARD_NONAGRESSION:
                    case STANDARD_TRADE_AGREEMENT:
                    case NONAGRESSION:
                    case AMBASSADOR:
                    case DEFENCIVE_ALLIANCE:
                    case RESEARCH_CONTRACT:
                    case OFFEND_STATE:
                    case HELP_COUNTRY:
                    case MERCHANT:
                    case MAKE_REVOLUTION:
                    case SEND_ALLIED_ARMY:
                        bundle.putString("ministriesType", MinistriesType.Ministries.FOREIGN.name());
                        cls = MinistryActivity.class;
                        addMissionExtra = false;
                        break;
                    case DEFEND_COUNTRY:
                        cls = MilitaryCampaignsActivity.class;
                        break;
                    case SEND_MERCENARIES:
                    case HELP_PROVINCE:
                    case INTIMIDATE_PROVINCE:
                    case ROB_PROVINCE:
                        cls = CountriesActivity.class;
                        break;
                    case VOTE:
                    case MEETING_OFFER:
                        cls = MeetingsActivity.class;
                        break;
                    // Missionary work opens the religion screen on tab 1 with no highlight.
                    case MISSIONARY_WORK:
                        bundle.putInt("tabId", 1);
                        cls = ReligionActivity.class;
                        highlightController.setHighlightType(null);
                        break;
                    case HIRE_SPIES:
                    case HIRE_SABOTEURS:
                        cls = PopulationActivity.class;
                        break;
                    case INCREASE_UNIT_LEVEL:
                        cls = DraftActivity.class;
                        break;
                    default:
                        bundle.putString("ministriesType", MinistriesType.Ministries.FOREIGN.name());
                        cls = MinistryActivity.class;
                        highlightController.setHighlightType(highlightType);
                }
                break;
            case MESSAGE:
                IndustryType.getMessage(type).ordinal();
                bundle.putString("ministriesType", MinistriesType.Ministries.FOREIGN.name());
                cls = MinistryActivity.class;
                break;
            case PARTY:
                bundle.putString("ministriesType", MinistriesType.Ministries.CULTURE.name());
                cls = MinistryActivity.class;
                break;
            // Every type that maps to no listed industry, including NOTHING, must be an
            // IncomeGoldType here. Any other enum throws ClassCastException on this cast.
            default:
                IncomeGoldType incomeType = (IncomeGoldType) highlightType;
                switch (incomeType) {
                    case TRIBUTE:
                        cls = TributeActivity.class;
                        break;
                    case SHOP:
                        cls = InAppShopActivity.class;
                        break;
                    case ADS:
                        allowedPause = false;
                        highlightController.setHighlightType(highlightType);
                        AdsController.getInstance().reset();
                        cls = InAppShopActivity.class;
                        break;
                    case OFFICER:
                        bundle.putString("ministriesType", MinistriesType.Ministries.DEFENCE.name());
                        cls = MinistryActivity.class;
                        highlightController.setHighlightType(highlightType);
                        break;
                    case ARMY:
                        cls = DraftActivity.class;
                        highlightController.setHighlightType(highlightType);
                        break;
                    case MEETING_CANCEL:
                        cls = MeetingsActivity.class;
                        highlightController.setHighlightType(highlightType);
                        break;
                    case DIPLOMACY:
                        bundle.putString("ministriesType", MinistriesType.Ministries.FOREIGN.name());
                        cls = MinistryActivity.class;
                        highlightController.setHighlightType(highlightType);
                        break;
                    default:
                        cls = ProductionActivity.class;
                        highlightController.setHighlightType(highlightType);
                        break;
                }
                break;
        }

        Intent intent = new Intent(context, cls);
        intent.putExtras(bundle);
        if (industryType.equals(IndustryType.MISSION)) {
            if (addMissionExtra) intent.putExtra("mission", type);
        }

        // Shop tab choice applies only to income types: ADS opens tab 4 and every other income
        // type opens tab 0. GEMS and FREE_GEMS keep the shop's default tab.
        if (cls == InAppShopActivity.class) {
            switch (industryType) {
                case GEMS:
                case FREE_GEMS:
                    break;
                case NOTHING:
                    IncomeGoldType incomeGoldType = (IncomeGoldType) highlightType;
                    if (incomeGoldType != IncomeGoldType.ADS) {
                        intent.putExtra("tabId", 0);
                    } else {
                        intent.putExtra("tabId", 4);
                    }
                    break;
            }
        }

        // This runs for every type, not only missions. It marks BUILD_EMBASSY, which was kept out
        // of the highlight above, by opening tab 1.
        MissionType missionType = IndustryType.getMission(type);
        if (missionType == MissionType.BUILD_EMBASSY) {
            intent.putExtra("tabId", 1);
        }

        if (cls == StaffActivity.class) {
            intent.putExtra("tabId", 1);
        }

        // Screens opened with a pause allowed are kept out of the back stack, and the ad state is
        // reset.
        if (allowedPause) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            AdsController.getInstance().reset();
        }

        startActivity(intent);
        // The current screen is closed unless the player is buying gems or is on MainActivity.
        // This keeps MainActivity as the single screen under the one just opened.
        if (!industryType.equals(IndustryType.GEMS) && !industryType.equals(IndustryType.FREE_GEMS)
                && !(this instanceof MainActivity)) {
            finish();
        }
    }

    /**
     * Hides every edge button, the sell-out and comes-back views, the countdown and the ad shade,
     * plus the missions button.
     */
    public void onCloseEdgeButton(){
        notificationButton.setVisibility(View.GONE);
        mapButton.setVisibility(View.GONE);
        newspaperButton.setVisibility(View.GONE);
        messagesButton.setVisibility(View.GONE);
        meetingsButton.setVisibility(View.GONE);
        sellOutButton.setVisibility(View.GONE);
        sellOutTime.setVisibility(View.GONE);
        comesBack.setVisibility(View.GONE);
        timeLeft.setVisibility(View.GONE);
        adShade.setVisibility(View.GONE);
        hideMissionsButton();
    }

    @Override
    public void onHighlightViewClosed() {
        HighlightController.getInstance().onHighlightViewClosed();
    }

    private List<DialogFragment> pendingDialogs;

    public void clearPendingDialogs() {
        if (pendingDialogs != null) {
            pendingDialogs.clear();
        }
    }

    private BaseCloseableDialog baseCloseableDialog;

    /**
     * Keeps the most recently attached BaseCloseableDialog; each new one replaces the previous
     * reference.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        if (fragment instanceof BaseCloseableDialog) {
            baseCloseableDialog = (BaseCloseableDialog) fragment;
        }
        super.onAttachFragment(fragment);
    }

    /**
     * Every launch from a subclass passes through here. Clicks are disabled first, and the game
     * resumes if PlayerCountryInfoDialog has flagged its close.
     */
    @Override
    public void startActivity(Intent intent) {
        GameEngineController.disableClicks();
        if (PlayerCountryInfoDialog.isCloseDialog) {
            CalendarController.getInstance().resumeGame();
        }
        super.startActivity(intent);
    }

    /**
     * Moves the stored start date two days back from now and saves it, after hiding the countdown
     * and ending the comes-back timer.
     */
    public void resetBonusTimer() {
        turnOffTimeLeft();
        GregorianCalendar dateNow = new GregorianCalendar();
        dateNow.add(GregorianCalendar.DAY_OF_MONTH, -2);
        UserSettingsController.setIsStartDate(dateNow);
        UserSettingsController.SaveFirstDate();
    }

    /**
     * Computes the countdown to the bonus reset. The target is set once, at first call: now plus
     * one day minus one minute. So it starts at 23:59; a first call at 10:30 gives a target of
     * 10:29 the next day.
     */
    public void updateTimerText() {
        // While isErrorTime is set, the clock is not refreshed and the stored now and tomorrow
        // values are used as they are.
        if (!CalendarController.getInstance().isErrorTime) {
            CalendarController.getInstance().now = new GregorianCalendar(); //actual time
            if (CalendarController.getInstance().tomorrow == null) {
                CalendarController.getInstance().tomorrow = new GregorianCalendar();
                CalendarController.getInstance().tomorrow.setTimeInMillis(
                        CalendarController.getInstance().now.getTimeInMillis());
                CalendarController.getInstance().tomorrow.add(GregorianCalendar.DAY_OF_MONTH, 1);
                CalendarController.getInstance().tomorrow.add(GregorianCalendar.MINUTE, -1);
            }
        }
        long milleniumRemained = CalendarController.getInstance().tomorrow.getTime().getTime() -
                CalendarController.getInstance().now.getTime().getTime();
        // Integer division truncates. For example, 5,430,000 ms gives 1 h and 30 min, shown as
        // 01:30.
        long hour = milleniumRemained / (1000 * 60 * 60);
        long min = (milleniumRemained % (1000 * 60 * 60)) / (1000 * 60);
        // A remainder of exactly 24 hours would show 24:00, so it is held at 23:59.
        if (hour == 24) {
            hour = 23;
            min = 59;
        }
        // Less than one whole minute left, or a past target, makes both parts zero or negative.
        // The info dialog is then removed and the countdown hidden.
        if (hour <= 0 && min <= 0) {
            String tag = String.valueOf(EventType.BASE_INFO);
            if (fragmentManager != null) {
                Fragment fragment = fragmentManager.findFragmentByTag(tag);
                if (fragment != null) {
                    fragmentManager.beginTransaction().remove(fragment).commit();
                }
            }
            //time left is between 00:00 and 00:01
            turnOffTimeLeft();
        } else {
            String hourStr = (hour < 10) ? "0" + hour : String.valueOf(hour);
            String minStr = (min < 10) ? "0" + min : String.valueOf(min);
            // On Map3DActivity the label stays hidden, but its text is still updated.
            if (!(GameEngineController.getContext() instanceof Map3DActivity)) {
                timeLeft.setVisibility(View.VISIBLE);
            }
            setTimeLeft(hourStr + ":" + minStr);
            timeLeft.setText(getTimeLeftValue());
        }
    }

    private void turnOffTimeLeft() {
        timeLeft.setVisibility(View.GONE);
        TimerController.getInstance().endCountDownTimerComesBack();
    }

    @Override
    public void finish() {
        super.finish();
        KievanLog.main("BaseActivity -> finish()");
    }

    /**
     * Restarts the ad animation from its first frame for one loop, resuming it first if it was
     * paused.
     */
    public void repeatAnimation() {
        if (adAnimation != null) {
            if (animationPaused) {
                animationPaused = false;
                adAnimation.start();
            }
            adAnimation.setLoopCount(1);
            adAnimation.reset();
        }
    }

    @Override
    public void showRestartGameDialog(final int lastSpeed) {
        GameEngineController.onEvent(EventType.BASE_CONFIRM_MILITARY, new BundleUtil()
                .mes(R.string.description_progress_will_be_deleted_with_gold_and_gems)
                .confirm(StorageListener.put(() -> {
                    // Guards against a second confirm while a restart is already running.
                    if (GameEngineController.isRestartInProcess()) {
                        return;
                    }

                    // Speed is set to paused and the side button to gems/gold before the restart,
                    // so the new game starts with these settings.
                    CalendarController.getInstance().setLastSpeed(R.id.pauseButton);
                    CalendarController.getInstance().setSideCheckedButton(R.id.btGemsGold);
                    GameEngineController.setMainToolBarIsVisible(true);
                    KievanLog.user("RestartGameDialog -> user chosen Yes");
                    if (GameEngineController.getContext() instanceof MainActivity){
                        restartGame(false);
                    } else {
                        GameEngineController.clearBackStack();
                        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                        intent.putExtra("Restart", true);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        sharedPreferences.edit().putBoolean("RestartLoadingStatus", true).apply();
                    }
                }))
                .negate(StorageListener.put(this::enableClicks))
                .put("callNoBeforeDismiss", true)
                .put("callNoBeforeDismissOutside", true)
                .get());
    }

    /**
     * Only uiMode from the requested override is kept; every other field is replaced by the base
     * context's current configuration. This must happen before super applies it.
     */
    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        if (overrideConfiguration != null) {
            int uiMode = overrideConfiguration.uiMode;
            overrideConfiguration.setTo(getBaseContext().getResources().getConfiguration());
            overrideConfiguration.uiMode = uiMode;
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    /**
     * The speed code is passed on as LastSpeed to the country selection dialog.
     */
    @Override
    public void showChangeCountryDialog(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("LastSpeed", code);
        FragmentManager fragmentManager = getSupportFragmentManager();
        PlayerCountrySelectDialog dialog = new PlayerCountrySelectDialog();
        dialog.setArguments(bundle);
        dialog.show(fragmentManager, "chooseCountry");
    }

    @Override
    public void showLeaderBoardsFromMenu() {
        GameServicesController gameServicesController =
                GameServicesController.getInstance();
        if(!gameServicesController.checkIfSignedIn(BaseActivity.this)) {
            showSignIDialog(R.string.tip_log_in_to_google_to_view_rating);
        } else {
            // The score is submitted before the leaderboard opens.
            submitHighScore();
            leaderboardIsShown = true;
            showLeaderboard(getString(R.string.leaderboards_income_id), true);
        }
    }

    @Override
    public void showAchievementsFromMenu() {
        GameServicesController gameServicesController =
                GameServicesController.getInstance();
        if(!gameServicesController.checkIfSignedIn(BaseActivity.this)) {
            showSignIDialog(0);
        } else {
            showAchievements();
        }
    }

    /**
     * showCloudSave is static so the request outlives this activity. From a BaseGdxActivity the
     * player is sent back first and the flag is set for a later screen to act on.
     */
    @Override
    public void showCloudSaveFromMenu() {
        KievanLog.main("BaseActivity -> showCloudSaveFromMenu()");
        showCloudSave = false;
        GameServicesController gameServicesController =
                GameServicesController.getInstance();
        if(!gameServicesController.checkIfSignedIn(BaseActivity.this)) {
            showSignIDialog(0);
        } else {
            if(!(GameEngineController.getContext() instanceof MainActivity)) {
                if (GameEngineController.getContext() instanceof BaseGdxActivity){
                    onBackPressed();
                    showCloudSave = true;
                } else {
                    // Other screens relaunch MainActivity on top of the stack with CloudLoad,
                    // instead of showing the cloud dialog here.
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    intent.putExtra("CloudLoad", true);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            } else {
                showCloudSave();
                fullView.requestLayout();
            }
        }
    }

    /**
     * Relaunches this screen with its own intent plus two marker extras, so the new instance picks
     * up the changed locale.
     */
    protected void changeLocale(String locale) {
        LocaleManager.changeLocale(locale);
        Intent intent = getIntent();
        intent.putExtra("ChangeLocale", "");
        intent.putExtra("AfterLocale", "");
        finish();
        AdsController.getInstance().reset();
        startActivity(intent);
        onNewsUpdated();
    }


    // begin GooglePlay

    @Override
    public void startSignInFromMenu() {
        startSignInIntent();
    }

    /**
     * Uses the same options as startSignInIntent, games sign-in plus the Drive app-folder scope.
     * Silent and explicit sign-in must ask for the same scopes. A failure is only logged; the
     * player can still sign in from the menu.
     */
    private void signInSilently() {
        GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                .requestScopes(Drive.SCOPE_APPFOLDER)
                .build();
        GoogleSignInClient signInClient = GoogleSignIn.getClient(this, signInOptions);
        signInClient.silentSignIn().addOnCompleteListener(this,
                new OnCompleteListener<GoogleSignInAccount>() {
                    @Override
                    public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
                        if (task.isSuccessful()) {
                            KievanLog.google("Base Activity -> signInSilently() -> completed successful");
                            // The signed in account is stored in the task's result.
                            GoogleSignInAccount signedInAccount = task.getResult();
                            GamesClient gamesClient = Games.getGamesClient(BaseActivity.this, signedInAccount);
                            // Google Play Games popups are anchored to popupView at the bottom
                            // center of this screen.
                            gamesClient.setViewForPopups(findViewById(R.id.popupView));
                            gamesClient.setGravityForPopups(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                            onConnected(signedInAccount);
                        } else {
                            KievanLog.google("Base Activity -> signInSilently() -> completed with error: " +
                                    task.getException() + " Player still can sign-in explicitly using UI button");
                        }
                    }
                });
    }

    /**
     * Start a sign in activity.
     */
    private void startSignInIntent() {
        GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                .requestScopes(Drive.SCOPE_APPFOLDER)
                .build();
        GoogleSignInClient signInClient = GoogleSignIn.getClient(this, signInOptions);
        Intent intent = signInClient.getSignInIntent();
        // Request codes 9001, 9003 and 9004 identify sign-in, achievements and leaderboard
        // results. Result handling must use the same values.
        startActivityForResult(intent, 9001);
    }

    /**
     * A missing leaderboards client is treated as signed out: the account is signed out and the
     * sign-in prompt is shown.
     */
    public void showLeaderboard(String leaderboard, boolean signIn) {
        LeaderboardsClient leaderboardsClient = GameServicesController.getInstance().getLeaderboardsClient();
        if (leaderboardsClient != null) {
            leaderboardsClient.getLeaderboardIntent(leaderboard, signIn ? 2 : 0)
                    .addOnSuccessListener(intent -> {
                        KievanLog.google("BaseActivity -> showLeaderBoard() -> success");
                        startActivityForResult(intent, 9004);
                    }).addOnFailureListener(e -> {
                KievanLog.google("BaseActivity -> showLeaderBoard() -> failure, error: " + e.getMessage());
                // On a sign-in failure while the controller still reports a session, the session
                // is dropped and the player is asked to sign in again. Without a session, an error
                // dialog is shown. Other failures only sign out.
                if (e.getMessage().contains("Not signed in") || e.getMessage().contains("4")) {
                    if (GameServicesController.getInstance().checkIfSignedIn(this)) {
                        signOut();
                        showSignIDialog(R.string.tip_log_in_to_google_to_view_rating);
                    } else {
                        showSignInErrorDialog();
                    }
                } else {
                    KievanLog.google("Google Api other ERROR: " + e.getMessage());
                    if (GameServicesController.getInstance().checkIfSignedIn(this))
                        signOut();
                }
            }).addOnCompleteListener(task1 -> {
                KievanLog.google("BaseActivity -> showLeaderBoard() -> complete");
            });
        } else {
            signOut();
            showSignIDialog(R.string.tip_log_in_to_google_to_view_rating);
        }
    }

    /**
     * Sign-in is checked again because this is reachable after the menu check. Only success is
     * handled; a failed intent request shows nothing.
     */
    private void showAchievements() {
        GameServicesController gameServicesController = GameServicesController.getInstance();
        if(!gameServicesController.checkIfSignedIn(this)) {
            showSignIDialog(0);
        } else {
            AchievementsClient achievementsClient = gameServicesController.getAchievementsClient();
            achievementsClient.getAchievementsIntent().addOnSuccessListener(intent -> {
                startActivityForResult(intent, 9003);
            });
        }
    }

}
// end GooglePlay
