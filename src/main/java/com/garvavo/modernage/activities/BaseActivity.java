/*
 * Every game screen extends this activity: setContentView wraps the screen's own layout in a
 * shared frame, the lifecycle callbacks drive the game clock, autosave, timers, music and Play
 * Games sign-in, and onEvent turns game events into dialogs. The flags savedInstanceStateDone and
 * paused decide whether a dialog is shown now or put in pendingDialogs or pendingCloseDialogs, and
 * onResumeFragments later drains both lists. Much of the state sits in singleton controllers and
 * in static fields that every instance shares, such as the click lock, the save thread, the save
 * cooldown and the bonus countdown text. Navigation goes through the overridden startActivity, and
 * most open methods finish the current screen unless the engine context is MainActivity. Three
 * AsyncTasks restart the game, load a Play Games snapshot or save one, and each shows, queues or
 * closes its progress dialog by the same flags.
 */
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
import pl.droidsonroids.gif.AnimationListener;
import android.os.AsyncTask;
import android.view.Display;
import androidx.fragment.app.Fragment;
import com.garvavo.modernage.controllers.AchievementController;
import com.garvavo.modernage.controllers.HighlightController;
import com.garvavo.modernage.controllers.InteractiveController;
import com.garvavo.modernage.controllers.PopupController;
import com.garvavo.modernage.controllers.SellOutInfoController;
import com.garvavo.modernage.controllers3DBattle.GameController;
import com.garvavo.modernage.dialogs.BaseDialog;
import com.garvavo.modernage.fragments.Map3DFragment;
import com.garvavo.modernage.helperClass.DataSaveFor3DBattle;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.utils.BundleUtil;
import com.garvavo.modernage.utils.DisplayMetricsHelper;
import com.garvavo.modernage.utils.LocaleManager;
import com.garvavo.modernage.utils.StorageListener;
import java.util.Calendar;
import java.util.GregorianCalendar;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.tasks.Task;
import com.garvavo.modernage.controllers.AdsController;
import com.garvavo.modernage.controllers.InAppShopController;
import com.garvavo.modernage.dialogs.GameOverDialog;
import com.garvavo.modernage.enums.InAppPurchaseType;
import com.garvavo.modernage.factories.DomesticBuildFactory;
import com.garvavo.modernage.factories.FossilBuildFactory;
import com.garvavo.modernage.factories.IconFactory;
import com.garvavo.modernage.factories.TradeRatesFactory;
import com.garvavo.modernage.models.DomesticBuilding;
import com.garvavo.modernage.models.FossilBuilding;
import com.garvavo.modernage.services.GoogleCloudSave;
import com.garvavo.modernage.updated.SignInUpdated;
import com.garvavo.modernage.utils.NumberHelp;
import com.garvavo.modernage.utils.SaveGameManager;
import java.math.RoundingMode;
import org.json.JSONException;
import org.json.JSONObject;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.RelativeLayout;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.bumptech.glide.Glide;
import com.garvavo.modernage.enums.IncomeGoldType;
import java.io.IOException;
import android.view.animation.AnimationUtils;
import androidx.core.content.ContextCompat;
import com.garvavo.modernage.dialogs.LoadingMapDialog;
import com.garvavo.modernage.enums.BigResearchGdxType;
import com.garvavo.modernage.enums.BigResearchType;
import com.garvavo.modernage.enums.MissionType;
import com.garvavo.modernage.enums.RewardingVideoAdType;
import com.garvavo.modernage.models.StackElement;
import java.util.concurrent.atomic.AtomicBoolean;
import android.text.Html;
import android.text.Spanned;
import android.text.format.DateFormat;
import com.garvavo.modernage.CountryConstants;
import com.garvavo.modernage.controllers.BigResearchController;
import com.garvavo.modernage.controllers.MeetingsController;
import com.garvavo.modernage.controllers.MessagesController;
import com.garvavo.modernage.enums.IndustryType;
import com.garvavo.modernage.enums.OtherResourceType;
import com.garvavo.modernage.interfaces.ConfirmPositive;
import com.garvavo.modernage.messages.Message;
import com.garvavo.modernage.services.BackgroundMusicService;
import com.garvavo.modernage.updated.LawsUpdated;
import com.garvavo.modernage.utils.DateFormatHelper;
import com.garvavo.modernage.utils.ResByName;
import java.math.BigDecimal;
import java.util.Date;
import com.garvavo.modernage.controllers.CampaignsViewController;
import com.garvavo.modernage.dialogs.AllAnnexedCountriesDialog;
import com.garvavo.modernage.dialogs.AnimationDialog;
import com.garvavo.modernage.dialogs.AnnexedCountryDialog;
import com.garvavo.modernage.dialogs.AnnexedDataDialog;
import com.garvavo.modernage.dialogs.ArmyBuildConstructionDialog;
import com.garvavo.modernage.dialogs.ArmyBuildInfoDialog;
import com.garvavo.modernage.dialogs.AskAttackDialog;
import com.garvavo.modernage.dialogs.AssessTranslationDialog;
import com.garvavo.modernage.dialogs.AttackBanditsDialog;
import com.garvavo.modernage.dialogs.AttackCountryDialog;
import com.garvavo.modernage.dialogs.BaseConfirmationMilitaryDialog;
import com.garvavo.modernage.dialogs.BaseInfoDialog;
import com.garvavo.modernage.dialogs.BigResearchDialog;
import com.garvavo.modernage.dialogs.BuildCancelDialog;
import com.garvavo.modernage.dialogs.BuildConstructionDialog;
import com.garvavo.modernage.dialogs.ChangePlayerCountryNameDialog;
import com.garvavo.modernage.dialogs.ConfirmationBigResearchDialog;
import com.garvavo.modernage.dialogs.ConfirmationDialog;
import com.garvavo.modernage.dialogs.ConfirmationDiplomacyDialog;
import com.garvavo.modernage.dialogs.ConfirmationPauseGameDialog;
import com.garvavo.modernage.dialogs.CountryInfoAllDialog;
import com.garvavo.modernage.dialogs.CountryMessageDialog;
import com.garvavo.modernage.dialogs.DesertionDialog;
import com.garvavo.modernage.dialogs.DiplomacyEmbassyDialog;
import com.garvavo.modernage.dialogs.DiplomacyTreatyBreakDialog;
import com.garvavo.modernage.dialogs.DiplomacyTreatyDialog;
import com.garvavo.modernage.dialogs.DismissArmyDialog;
import com.garvavo.modernage.dialogs.DraftInfoDialog;
import com.garvavo.modernage.dialogs.DraftMercenariesDialog;
import com.garvavo.modernage.dialogs.DraftPeasantsDialog;
import com.garvavo.modernage.dialogs.DrillLevelDialog;
import com.garvavo.modernage.dialogs.EpidemyDialog;
import com.garvavo.modernage.dialogs.EventInfoDialog;
import com.garvavo.modernage.dialogs.FreeCountryDialog;
import com.garvavo.modernage.dialogs.FreeEverydayResourceDialog;
import com.garvavo.modernage.dialogs.HelpToAllDialog;
import com.garvavo.modernage.dialogs.IdeologyPayDialog;
import com.garvavo.modernage.dialogs.IdeologySelectionDialog;
import com.garvavo.modernage.dialogs.InAppShopThanksDialog;
import com.garvavo.modernage.dialogs.IncomeOtherStatisticDialog;
import com.garvavo.modernage.dialogs.InstantBuildDialog;
import com.garvavo.modernage.dialogs.LawSelectionDialog;
import com.garvavo.modernage.dialogs.LawsInfoDialog;
import com.garvavo.modernage.dialogs.LossesDialog;
import com.garvavo.modernage.dialogs.MapBanditsDialog;
import com.garvavo.modernage.dialogs.MeetingProductionRestrictedDialog;
import com.garvavo.modernage.dialogs.MeetingsAddDialog;
import com.garvavo.modernage.dialogs.MeetingsVotesDialog;
import com.garvavo.modernage.dialogs.MinistryBuildConstructionDialog;
import com.garvavo.modernage.dialogs.MinistryBuildInfoDialog;
import com.garvavo.modernage.dialogs.MovementOnMapDialog;
import com.garvavo.modernage.dialogs.NotGemsDialog;
import com.garvavo.modernage.dialogs.NuclearMbrDialog;
import com.garvavo.modernage.dialogs.NuclearWarfareDialog;
import com.garvavo.modernage.dialogs.OfficersRankSelectionDialog;
import com.garvavo.modernage.dialogs.ParleyNoInvaders;
import com.garvavo.modernage.dialogs.PartyDialog;
import com.garvavo.modernage.dialogs.PartyInProgressDialog;
import com.garvavo.modernage.dialogs.PopulationDraftDialog;
import com.garvavo.modernage.dialogs.PopulationDraftInfoDialog;
import com.garvavo.modernage.dialogs.ProductionInfoDialog;
import com.garvavo.modernage.dialogs.RateGameDialog;
import com.garvavo.modernage.dialogs.ReallyDismissArmyDialog;
import com.garvavo.modernage.dialogs.ReligionSelectionDialog;
import com.garvavo.modernage.dialogs.ResearchDialog;
import com.garvavo.modernage.dialogs.SabotageInfoDialog;
import com.garvavo.modernage.dialogs.SellOutGemsMadnessDialog;
import com.garvavo.modernage.dialogs.SellOutInfoDialog;
import com.garvavo.modernage.dialogs.SellOutRoyalDialog;
import com.garvavo.modernage.dialogs.SellOutStartDialog;
import com.garvavo.modernage.dialogs.SellOutSubscriptionDialog;
import com.garvavo.modernage.dialogs.SendArmyDialog;
import com.garvavo.modernage.dialogs.SendHelpDialog;
import com.garvavo.modernage.dialogs.SendResourcesDialog;
import com.garvavo.modernage.dialogs.SpySabotageDialog;
import com.garvavo.modernage.dialogs.StartWar3dDialog;
import com.garvavo.modernage.dialogs.StatisticInfoDialog;
import com.garvavo.modernage.dialogs.StorageDialog;
import com.garvavo.modernage.dialogs.StorageInfoDialog;
import com.garvavo.modernage.dialogs.SubscriptionExpiredDialog;
import com.garvavo.modernage.dialogs.TradeAgreementDialog;
import com.garvavo.modernage.dialogs.TradeDealBuySellDialog;
import com.garvavo.modernage.dialogs.TradeDealSellEverythingDialog;
import com.garvavo.modernage.dialogs.TradeInfoDialogWithOptions;
import com.garvavo.modernage.dialogs.TradeStockDialog;
import com.garvavo.modernage.dialogs.TrophyDialog;
import com.garvavo.modernage.dialogs.UnavailableResourceInfoDialog;
import com.garvavo.modernage.dialogs.UnavailableResourcesAfterUpdateDialog;
import com.garvavo.modernage.dialogs.VictoryDialog;
import com.garvavo.modernage.dialogs.WarEndDialog;
import com.garvavo.modernage.dialogs.WarEndLoseDialog;
import android.content.res.Configuration;
import androidx.annotation.NonNull;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.garvavo.modernage.dialogs.PlayerCountrySelectDialog;
import com.garvavo.modernage.enums.FossilBuildingType;
import com.garvavo.modernage.enums.MinistriesType;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Process;
import androidx.recyclerview.widget.GridLayoutManager;
import com.garvavo.modernage.controllers.BanditsController;
import com.garvavo.modernage.controllers.MissionsController;
import com.garvavo.modernage.dialogs.EndGameOptionsDialog;
import com.garvavo.modernage.dialogs.SignInDialog;
import com.garvavo.modernage.updated.CountryMapUpdate;
import com.garvavo.modernage.controllers.AnnexationController;
import com.garvavo.modernage.controllers.CountriesController;
import com.garvavo.modernage.controllers.IdeologyController;
import com.garvavo.modernage.controllers.ReligionController;
import com.garvavo.modernage.dialogs.CloudSaveFailedDialog;
import com.garvavo.modernage.enums.IdeologyType;
import com.garvavo.modernage.enums.ReligionType;
import com.garvavo.modernage.interfaces.RestartLoadingListener;
import com.garvavo.modernage.models.AnnexedCountry;
import com.garvavo.modernage.models.Country;

/**
 * Shared base for the game screens: registers with the update listener, keeps the toolbar and its
 * buttons, and handles Play Games sign-in and app restart when the game controllers were
 * recreated.
 *
 * Base for the game screens. onResume and onPause tie the game clock, saving and timers to screen
 * visibility.
 *
 * Shared frame for the game screens. The activity_base layout supplies the toolbar, side buttons,
 * news ticker and emblem. A subclass's own layout is placed inside activityContent by the
 * overridden setContentView.
 *
 * This base activity receives game events and turns each one into at most one dialog. It shows the
 * dialog now or queues it until the activity can commit fragments.
 *
 * Base activity with the button visibility helpers, the victory checks, and the
 * background tasks that handle cloud loading, restarting and saving the game,
 * together with their progress dialogs.
 */
public class BaseActivity extends BaseBillingActivity implements MessagesUpdated, OnDayChanged, PopulationUpdated,
        MilitaryActionsUpdated, NewspaperUpdated, TutorialViewControl, UserSettingsDialog.UserMenuClickListener,
        UserSettingsDialog.GooglePlayServicesListener, View.OnClickListener, ViewCloseListener, BigResearchUpdated {

    /**
     * Debounce for back handling. onKeyDown, the tutorial dialog key listener and the tutorial
     * branch of onBackPressed set it, and a timer clears it 200 or 500 ms later. While it is set,
     * a repeated back key is ignored.
     */
    public static boolean backClickTutorial;
    /**
     * Bandit type that the toolbar banner and the swapped emblem point to. Static, so a screen
     * opened later can rebuild the banner in onStart. cancelNotification and the news-ticker tap
     * set it back to null.
     */
    public static BanditType banditTypeForNotification;
    /**
     * Set by onPause when it cuts off a running play-button hint. The next onResume then waits
     * 2500 ms instead of 400 ms before restarting the hint, and clears the flag.
     */
    private static boolean delayPlayAnimation;
    /**
     * Static switch checked by the ad button before it hands out an ADS resource.
     *
     * Static, so one click lock covers every activity.
     */
    public static boolean disabledClick;
    /**
     * Set by notifyBanditsHaveAppeared. While it is true, a tap on the news ticker opens the map
     * at banditTypeForNotification. Nothing in this class sets it back to false.
     */
    public static boolean isBandit;
    /**
     * True from onCreate until the first daily bonus is handed out, or until onResume finds no
     * first-start date. Its value goes to the bonus dialog under the key "isStart".
     */
    private static boolean isStart;
    /**
     * Number of instances between onStart and onStop. A new screen starts before the old one
     * stops, so the count only reaches zero when the app leaves the foreground, which
     * tutorialBackgroundRestartWindow relies on.
     */
    public static int isStartOpen;
    /**
     * Set when the on-screen back arrow is tapped. It is protected and static, so every subclass
     * instance reads the same value. Nothing in this class clears it.
     */
    protected static boolean isTutorialBackPressed;
    /**
     * Last focus state passed to onWindowFocusChanged, forced to true on some screens during the
     * main tutorial. tutorialBackgroundRestartWindow only marks restarts and may end the process
     * when it is false.
     */
    public static boolean isWindowFocused;
    /**
     * When set, the next onResume resumes the game clock even during a no-tap period, then clears
     * the flag. Nothing in this class sets it.
     */
    protected static boolean lastActivityMap;
    /**
     * Set when a full save thread starts. While it is true and the save is not forced, saveGame
     * runs only the lighter database update. Nothing in this class clears it.
     */
    public static boolean saveOnCooldown;
    /**
     * Static, so all activity instances share one save thread and one cooldown. A new full save
     * never starts while the previous thread is alive.
     *
     * Static, so it is shared by every instance. Both restart tasks wait until this thread is null
     * or finished before they begin loading.
     */
    protected static Thread saveThread;
    /**
     * Net count of toolbar switches made for the reward cloud animation that still have to be
     * undone. Positive means the gold-gems toolbar was forced on, and runBackToSelectedToolBar
     * must click back to the resource toolbar. Negative means the main toolbar was already
     * showing; the undo then clicks btGemsGold, which changes nothing. The field is volatile and
     * is changed only inside the synchronized animation methods.
     */
    private static volatile int showCloud;
    /**
     * Set when the cloud save picker was asked for on a Gdx screen, which is left first. The next
     * onResume of any instance then calls showCloudSaveFromMenu again, which clears the flag.
     */
    private static boolean showCloudSave;
    /**
     * Set by open3DMap, so that onPause neither saves the speed nor pauses the clock while the 3D
     * map opens. Nothing in this class clears it.
     */
    protected static boolean startOpen3DMap;
    /**
     * Countdown text in HH:MM form until the next daily bonus, set by updateTimerText. Static, so
     * the come-back message on any screen can quote it.
     */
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
    /**
     * Cover bitmap for a cloud save. getScreenShot's layout listener stores the top third of the
     * screen here at half size, and CloudLoadingSaveTask passes it to the save.
     */
    private Bitmap coverImage;
    protected ImageView emblemBack;
    protected ImageView emblemLarge;
    public FragmentManager fragmentManager;
    protected InterceptorLayout fullView;
    /**
     * Engine instance fetched in onCreate. The restart and cloud-load code sets the restart flags
     * through it.
     */
    private GameEngineController gameController;
    private GifDrawable gifMissionsAnimation;
    private GifImageView gifMissionsImage;
    /**
     * Hides the missions cloud GIF once its single loop ends. startMissionsButtonAnimation removes
     * this listener before adding it again, so repeated calls never stack listeners.
     */
    private final AnimationListener missionsAnimationListener = loopNumber -> gifMissionsImage.setVisibility(View.GONE);
    /**
     * Absolute difference between the current hour and the hour stored in CalendarController.now,
     * taken while the device clock looks right. It is used to rebuild now when the clock looks
     * wrong, and is saved as "LastHour".
     */
    private int hours;
    protected ImageView icCountryInfo;
    protected ImageView imgGems;
    private ImageView imgMoney;
    private ImageView imgPopulation;
    private ImageView imgRating;
    private ImageView infoButton;
    /**
     * Attempts initTutorial has made to attach the tutorial UI. setContentView resets it to 0, and
     * it also sets the retry delay.
     */
    protected int initTutorialTries;
    /**
     * True while the play-button hint should run: no first play press is stored in
     * "FirstPlayPress" and no tutorial step is active. onResume recomputes it, and the play
     * buttons read it to stop the hint.
     */
    private boolean isPlayBtnAnimation;
    boolean isStartNewActivity;
    private ImageView ivPlayAnimFrame;
    /**
     * Set just before the leaderboard screen opens, so the next onResume resumes the clock and
     * clears the flag.
     */
    private boolean leaderboardIsShown;
    private LoadingCloudSaveDialog loadingCloudSaveDialog;
    protected LoadingDialog loadingDialog;
    private ImageView mapButton;
    protected ImageView meetingsButton;
    protected OpenSansTextView meetingsText;
    protected CustomShapeButton menuButton;
    protected ImageView messagesButton;
    /**
     * Same as hours, for the minute field; it is saved as "LastMinute".
     */
    private int minutes;
    protected ImageView missionsButton;
    protected ImageView missionsCircle;
    protected OpenSansTextView missionsText;
    protected NewsTextView newsView;
    private ImageView newspaperButton;
    protected CustomShapeButton normalButton;
    protected ImageView notificationButton;
    protected CustomShapeButton pauseButton;
    /**
     * Dialogs to dismiss once fragments resume. An entry is removed only when its dialog still has
     * a fragment manager, so an unattached entry stays for a later resume.
     */
    protected List<DialogFragment> pendingCloseDialogs;
    /**
     * Dialogs created while fragments could not be committed. onResumeFragments shows them from
     * the last added to the first and removes each one.
     */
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
    /**
     * Guards startPlayBtnAnimation so that a second call does not start a parallel hint loop. It
     * is cleared whenever the hint is stopped.
     */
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
    /**
     * Latest restart task. onPause and both save threads skip saving while it runs, and onResume's
     * delayed check treats a restart as finished only when this task is not running.
     */
    private LoadingRestartTask restartTask;
    private ImageView robbersInfluenceButton;
    /**
     * When set, onEvent queues dialogs instead of committing them.
     *
     * While true, the tasks below must not show or dismiss dialogs, because fragment transactions
     * after the state is saved throw. They queue the dialogs in pendingDialogs or
     * pendingCloseDialogs instead.
     */
    public boolean savedInstanceStateDone;
    /**
     * Cell of the extra resource toolbar (1, 2 or 3) whose popup is open. recyclerViewClicked
     * stores the picked resource for this cell.
     */
    private int selectedCell;
    private GifDrawable sellOutAnimation;
    private GifImageView sellOutButton;
    /**
     * Tick counter of the sell-out timer, reset when the timer is set up. Its value modulo 10
     * decides on each tick whether the GIF plays, is swapped, or is left alone.
     */
    private int sellOutCountAnimation;
    private OpenSansTextView sellOutTime;
    protected SharedPreferences sharedPreferences;
    protected CustomShapeButton shopButton;
    private OpenSansTextView timeLeft;
    protected ImageView toolbarGroup;
    protected ImageView toolbarShade;
    /**
     * Starts true, so clicks on the country flag are ignored until something clears it.
     *
     * This starts true, so the activity counts as paused until something clears the flag.
     *
     * Starts true until the activity reports otherwise.
     */
    public boolean paused = true;
    /**
     * Starts true and follows onAttachedToWindow and onDetachedFromWindow. Glide loads into the
     * newspaper and messages buttons are skipped while it is false.
     */
    public boolean isAttachedToWindow = true;
    /**
     * While true, startCloudAnimation returns without animating. Nothing in this class sets it.
     */
    protected boolean toolbarGdxClosed = false;
    /**
     * Marks a back request that came from the key, the back arrow or a tutorial dialog. While a
     * tutorial runs, onBackPressed acts only when it is set. It stays set after a tutorial back,
     * so the plain back at the end of onBackPressed is skipped.
     */
    public boolean isBackPressed = false;
    /**
     * True while the ad GIF is loaded but stopped. repeatAnimation starts the GIF once and clears
     * this.
     */
    private boolean animationPaused = false;
    /**
     * When false, startMissionsButtonAnimation does nothing. Nothing in this class changes it.
     */
    public boolean animationMissions = true;
    /**
     * Handler used only for the play-button hint. removeCallbacksAndMessages(null) in onPause and
     * on a play press can therefore cancel the hint loop without touching other posted work.
     */
    private Handler playAnimationHandler = new Handler();
    /**
     * Opens the player country dialog from the emblem and the country icon, but only when clicks
     * are unlocked and the screen is resumed. While isCloseDialog stays set, the overridden
     * startActivity resumes the clock.
     */
    private OnOneClickListener clickCountryFlag = new OnOneClickListener() {
        @Override
        public void onOneClick(View v) {
            if (!disabledClick && !paused) {
                PlayerCountryInfoDialog.isCloseDialog = true;
                GameEngineController.onEvent(EventType.PLAYER_COUNTRY_INFO, null);
            }
        }
    };
    /**
     * Whether the next hint round may animate. Each round recomputes it from the frame's measured
     * size.
     */
    boolean canAnimateFrame = true;
    /**
     * Posted when the sale period ends, to hide the sell-out button and its countdown.
     */
    protected final Runnable sellOutRunFinish = new Runnable() {
        @Override
        public void run() {
            sellOutTime.setVisibility(View.INVISIBLE);
            sellOutButton.setVisibility(View.INVISIBLE);
        }
    };
    /**
     * Marks that this screen stops because of in-app back navigation. While it is set,
     * tutorialBackgroundRestartWindow does nothing in onStop.
     */
    public boolean isBackPressedNoCloseGame = false;

    /**
     * Binds the engine to this screen, creates the dialog queues, and loads preferences. It also
     * retranslates the news feed when the device locale changed, tries Play Games sign-in, and may
     * queue the 3D war dialog.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        KievanLog.main("BaseActivity -> onCreate() <- " + this.getClass().getSimpleName());

        // paused is still true from its initializer, so onEvent calls made during onCreate, such
        // as START_WAR3D below, are queued. onResumeFragments shows them after onResume clears
        // paused.
        savedInstanceStateDone = false;
        gameController = GameEngineController.getInstance(this);
        isStart = true;
        // Back is ignored for the first 300 ms of a new screen, because onBackPressed returns
        // early while the engine reports back as inactive.
        gameController.setBackPressedActive(false);
        TimerController.postDelayed(() -> gameController.setBackPressedActive(true), 300L);
        // Keeps the display on while any game screen is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Which dialogs waiting to be close.
        pendingDialogs = new ArrayList<>();
        pendingCloseDialogs = new ArrayList<>();

        // onEvent reuses this manager for every dialog it shows.
        fragmentManager = getSupportFragmentManager();
        KievanLog.main("BaseActivity " + (this.hashCode()) + " -> savedInstanceStateDone -> onCreate() == FALSE, " + savedInstanceStateDone);

        // Instance handle to the "SharedPrefs2" file. onStart and animateNewspaperButton fetch it
        // again, so the same file backs all reads here.
        sharedPreferences = getApplicationContext().getSharedPreferences("SharedPrefs2", MODE_PRIVATE);

        /*
         * Determine user device locale to translate news feed
         */
        Context context = GameEngineController.getContext();
        String locale;
        // Locale strings look like en_US. API 24 added a list of locales, and only its first entry
        // is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = context.getResources().getConfiguration().getLocales().get(0).toString();
        } else {
            //noinspection deprecation
            locale = context.getResources().getConfiguration().locale.toString();
        }

        NewsController newsController = gameController.getNewsController();
        if (newsController != null) {
            // Only a change of locale touches the news controller; the same locale keeps the
            // current top message.
            if (!locale.equals(newsController.getLocale())) {
                newsController.setLocale(locale);
                newsController.removeTopMessage();    //forces to show message on translated language
            }
        }

        GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).requestScopes(Drive.SCOPE_APPFOLDER).build();
        GoogleSignIn.getClient(this, signInOptions);

        // Sign-in is attempted only once the "FirstLoadGameSelectCountry" flag is set. Before
        // that, no account is looked up here.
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

        // Offers the 3D battle when invasions are pending and none of these blockers is present: a
        // saved 3D battle, a pending war end, the map-open setting, being the 3D screen itself, or
        // the defeated state (isDefeated 1).
        if (InvasionController.getInstance().getInvasionCount().size() > 0 && !GameEngineController.getSave3DRepository().isSaved()
                && InvasionController.getInstance().getCurrentWarEnd() == null && !UserSettingsController.getInstance().getMapOpen()
                && !(this instanceof Map3DActivity) && CalendarController.getInstance().getGameTime().getIsDefeated() != 1) {
            onEvent(EventType.START_WAR3D, null);
        }
        // A saved 3D battle still marked open locks clicks outside the 3D screen. onStart repeats
        // the lock, and onResume reopens the 3D map from the saved data.
        if(GameEngineController.getSave3DRepository() != null && UserSettingsController.getInstance().getMapOpen() && !(this instanceof Map3DActivity)){
            disableClicks();
        }
    }

    /**
     * Counts this screen as started and watches phone calls for music. It subscribes to updates
     * and the country timer, and sends the user back to MainActivity when the engine's controllers
     * were recreated. Finally it rebuilds the toolbars for the screen type.
     */
    @Override
    protected void onStart() {
        KievanLog.main("BaseActivity -> onStart() <- " + this.getClass().getSimpleName());
        // Incremented before the super call and decremented in onStop; see isStartOpen.
        isStartOpen++;
        // Reset on every start. It is set below when MainActivity is relaunched, which makes
        // onResume skip the pending war end.
        isStartNewActivity = false;

        super.onStart();

        // A fresh listener is made on each start, so stoppedForCall never carries over. Music is
        // turned off on ringing only if it was playing, and turned back on at idle only if this
        // listener turned it off. A user who muted music therefore keeps it muted after a call.
        phoneStateListener = new PhoneStateListener() {
            private boolean stoppedForCall;

            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                if (state == TelephonyManager.CALL_STATE_RINGING) {
                    if (UserSettingsController.isPlayMusic()) {
                        UserSettingsController.setPlayMusic(false);//stop playing
                        UserSettingsController.setFlagPlayMusic(true);
                        stoppedForCall = true;
                    }
                } else if (state == TelephonyManager.CALL_STATE_IDLE) {
                    //Not in call. Play music
                    if (stoppedForCall) {
                        stoppedForCall = false;
                        UserSettingsController.setFlagPlayMusic(false);
                        UserSettingsController.setPlayMusic(true);
                    }
                }
                super.onCallStateChanged(state, incomingNumber);
            }
        };
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        // Call-state updates are requested only when the lock screen is not up. onStop unregisters
        // the listener either way.
        if (telephonyManager != null && !km.inKeyguardRestrictedInputMode()) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }

        // Update callbacks reach this screen only between onStart and onStop, since onStop removes
        // it.
        UpdatesListener.add(this);//observer subscription
        TimerController.getInstance().onStartCountryTimer();

        sharedPreferences = getApplicationContext().getSharedPreferences("SharedPrefs2", MODE_PRIVATE);

        // When the engine reports that its controllers were recreated, any screen other than
        // MainActivity brings MainActivity to the top with CLEAR_TOP. That flag finishes the
        // screens above MainActivity in the task.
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

        // Gdx screens build their own toolbar. The 3D battle screen also hides every side button
        // and toolbar of the shared frame.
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

        // Rebuilds the bandit banner on screens opened after the bandits appeared. It skips the
        // map screens, a screen already showing the banner, and a screen with the 3D map dialog
        // open.
        if (banditTypeForNotification != null && findViewById(R.id.notificationContainer) == null && !(this instanceof MapActivity)
                && !(this instanceof Map3DActivity) && fragmentManager.findFragmentByTag(String.valueOf(EventType.OPEN_3D_MAP_DIALOG)) == null) {
            configureBanditsToolbar();
        }
        // A banner left over from before is removed and the emblem restored once the timer says
        // the robbers notice should no longer show.
        if (((findViewById(android.R.id.content)).findViewById(R.id.notificationContainer)) != null) {
            if (!TimerController.getInstance().isRobbersNotificationShow()) {
                deleteNotificationView();
                restoreEmblem();
            }
        }

        // A cloud animation left a toolbar switch pending, so that is undone first. Otherwise
        // non-Gdx screens show the toolbar chosen with the side button.
        if (showCloud != 0) {
            runBackToSelectedToolBar();
        } else if (!(this instanceof BaseGdxActivity)) {
            updateResourcesToolbar();
        }
        // Same lock as in onCreate. onStart also runs when a stopped screen comes back, so the
        // lock is applied here too.
        if(GameEngineController.getSave3DRepository() != null && UserSettingsController.getInstance().getMapOpen() && !(this instanceof Map3DActivity)){
            disableClicks();
        }
    }

    public FrameLayout getActivityContent() {
        return activityContent;
    }

    /**
     * Static countdown text, so this returns the value last set by any instance.
     */
    public String getTimeLeftValue() {
        return timeLeftValue;
    }

    private void setTimeLeft(String timeLeftValue) {
        BaseActivity.timeLeftValue = timeLeftValue;
    }

    /**
     * Wraps the base context with the stored app locale before any resources load, so layouts and
     * strings on every screen use it.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        Context newContext = LocaleManager.setLocale(newBase);
        super.attachBaseContext(newContext);
    }

    /**
     * Makes this screen current: it refreshes the toolbar, resumes the clock, restores the
     * daily-bonus countdown and any 3D battle, and reshows pending dialogs. Clicks are locked
     * first and unlocked 400 ms later, so taps during the refresh are dropped.
     */
    @Override
    protected void onResume() {
        KievanLog.main("BaseActivity -> onResume() <- " + this.getClass().getSimpleName());
        super.onResume();

        // The menu toggle is reset to unchecked whenever the screen comes back.
        menuButton.setChecked(false);
        // Fragments can be committed again from here on; onResumeFragments sets the flag once more
        // before draining the queues.
        savedInstanceStateDone = false;

        paused = false;
        // Read before posting, so the delay is fixed now: 1500 ms when a restart load was in
        // progress, 0 otherwise.
        final boolean restartLoadingStatus = sharedPreferences.getBoolean("RestartLoadingStatus", false);
        // Clicks are locked unless a war end is pending. The 400 ms task below unlocks them under
        // the same condition.
        if (InvasionController.getInstance().getCurrentWarEnd() == null) {
            disableClicks();
        }
        // Delayed check for a restart that is flagged in memory while "RestartLoadingStatus" is
        // false and no restart task runs. In that case it drops queued dialogs, brings
        // MainActivity to the top, unlocks clicks and clears the engine's restart flag.
        TimerController.postDelayed(() -> {
            if (GameEngineController.isRestartInProcess()) {
                if (!sharedPreferences.getBoolean("RestartLoadingStatus", false)) {
                    if (restartTask == null || restartTask.getStatus() != AsyncTask.Status.RUNNING) {
                        KievanLog.main("BaseActivity -> LoadingRestartTask -> onStart gameLoaded, isCancelled == false, restartLoadingError == false");
                        clearPendingDialogs();
                        Intent intent = new Intent(this, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        enableClicks();
                        gameController.setRestartInProcess(false);
                    }
                }
            }
        }, (restartLoadingStatus ? 1500 : 0));
        // The recreation marker read in onStart is consumed here, so it acts only once per
        // recreation.
        GameEngineController.getInstance().setControllerRestarted(false);

        // While a restart runs, nothing below runs. The restart task relaunches MainActivity when
        // loading ends.
        if (GameEngineController.isRestartInProcess()) return;

        CalendarController calendarController = CalendarController.getInstance();
        int isDefeated = calendarController.getGameTime().getIsDefeated();
        // In the defeated state the clock is paused and the defeat dialog raised with a boolean.
        // The boolean is true when "DefeatCause" is "POPULATION", which is also the default when
        // the key is missing.
        if (isDefeated == 1) {
            KievanLog.main("BaseActivity -> onStart -> Game is in defeated state, show dialog");
            calendarController.pauseGame();
            boolean isPopulationReason = sharedPreferences.getString("DefeatCause", "POPULATION").equals("POPULATION");
            onEvent(EventType.DEFEAT, new BundleUtil().bool(isPopulationReason).get());
        }

        // Toolbar values are refreshed from the model. Each of these methods returns early when
        // the toolbar is hidden or a restart runs.
        populationChanged();
        playerBudgetUpdated();
        updateGemsUI();
        checkBanditsInfluence();

        runOnUiThread(() -> {
            updateNewsUI();
            updateRatingUI();
            updateResearchUI();
            updateAddingToolbarAdapter();
            updateSelectedAdditionalToolbar();
        });

        // After 400 ms: if a main tutorial step is active, its UI never loaded, and no restart or
        // saved state is in the way, the whole app is reloaded from the splash screen. Then clicks
        // are unlocked, unless a restart runs or a war end is pending.
        Runnable runnable = () -> {
            if (!InteractiveController.getInstance().isUiLoaded()
                    && !GameEngineController.isRestartInProcess()
                    && !savedInstanceStateDone
                    && InteractiveController.getInstance().getStep() > 0
                    && !InteractiveController.getInstance().isAdditionalTutorialStarted()) {
                reloadApp();
            }
            if (!GameEngineController.isRestartInProcess() && InvasionController.getInstance().getCurrentWarEnd() == null) {
                enableClicks();
            }
        };
        TimerController.postDelayed(runnable, 400);


        if (fullView != null) {
            // Popups from PopupController attach to this screen's container view.
            PopupController.getInstance().setParentRoot(fullView.findViewById(R.id.activity_container));
        }
        // Reapplying the stored speed clicks the matching speed toggle. Its listener refuses while
        // paused is set, which is why paused was cleared above.
        updateCalendarView(calendarController.getCurrentDateString());
        updateGameSpeed(calendarController.getCheckedButton());

        GameEngineController.bindContext(this);

        // Outside the 3D screen the clock resumes unless a no-tap period is set or the map is
        // loading. A no-tap period is consumed here instead of resuming, so the clock stays paused
        // this once. Returning from the map or from the leaderboard resumes it regardless.
        if (!(this instanceof Map3DActivity)) {
            boolean isMapLoading = gameController.isMapLoading();
            if (!calendarController.isNoTapPeriod() && !isMapLoading) {
                calendarController.resumeGame();
            } else if (!isMapLoading) {
                calendarController.setNoTapPeriod(false);
            }

            if (lastActivityMap) {
                calendarController.resumeGame();
                lastActivityMap = false;
            }

            if (leaderboardIsShown) {
                CalendarController.getInstance().resumeGame();
                leaderboardIsShown = false;
            }
        }

        // A scale of -1 flips the arrow images to their closed direction. toolbarCellClick sets 1
        // for the cell whose popup opens.
        pointerFirstCell.setScaleY(-1);
        pointerSecondCell.setScaleY(-1);
        pointerThirdCell.setScaleY(-1);

        // A popup left open from before the pause is closed; its arrows were reset just above.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }

        // The newspaper icon state lives in preferences, so a new screen keeps showing the
        // highlighted icon until the newspaper is opened.
        if (sharedPreferences.getBoolean("NewspaperAnimation", false)) {
            runOnUiThread(this::startNewspaperAnimation);
        } else {
            runOnUiThread(this::stopNewspaperAnimation);
        }

        updateMessagesButton();

        GameServicesController.getInstance().checkIfSignedIn(this);
        playMusic();

        // The saved sell-out frame is kept only while a sell-out animation was running. Otherwise
        // the next animation starts from frame 0.
        if (!GameEngineController.getInstance().isStartAnimationSellOut) {
            GameEngineController.getShared().edit().putInt("indexFrame", 0).apply();
        }
        addTimerForSellOut();

        onPendingMeetingsUpdated();

        // Daily bonus clock. tomorrow is the first-start date plus one day, and between is the
        // whole hours until then. Example: with a start at 10:00 on day D, at 12:00 on D between
        // is 22 and the normal branch runs. With the device clock moved to 12:00 on D-1, between
        // is 46 and the wrong-time branch runs. A time already past tomorrow gives a negative
        // value, which also counts as normal.
        if (UserSettingsController.getUserFirstStartDate() != null) {
            CalendarController.getInstance().tomorrow = UserSettingsController.getUserFirstStartDate();
            CalendarController.getInstance().tomorrow.add(Calendar.DATE, 1);

            long betweenDates = (CalendarController.getInstance().tomorrow.getTime().getTime() - new GregorianCalendar().getTime().getTime());
            // Integer division truncates, so 23 h 59 min counts as 23 and still passes the check
            // below.
            long between = betweenDates / (3600 * 1000);
            int today = 24;

            if (between < today) {
                CalendarController.getInstance().isErrorTime = false;
                if (CalendarController.getInstance().now == null) {
                    CalendarController.getInstance().now = new GregorianCalendar();
                }
                // Only the minute and hour fields are compared, not full times. The absolute
                // differences are kept for the wrong-time branch.
                minutes = new GregorianCalendar().get(Calendar.MINUTE) - CalendarController.getInstance().now.get(Calendar.MINUTE);
                if (minutes < 0) {
                    minutes = -minutes;
                }
                hours = new GregorianCalendar().get(Calendar.HOUR_OF_DAY) - CalendarController.getInstance().now.get(Calendar.HOUR_OF_DAY);
                if (hours < 0) {
                    hours = -hours;
                }
            } else {
                // First detection of a wrong clock. now is rebuilt as the day before tomorrow, at
                // tomorrow's time plus the stored hour and minute differences. The offsets and the
                // rebuilt date are then persisted, so a later process can restore them.
                if (!CalendarController.getInstance().isErrorTime) {
                    CalendarController.getInstance().now = new GregorianCalendar();
                    CalendarController.getInstance().now.set(
                            CalendarController.getInstance().tomorrow.get(Calendar.YEAR),
                            CalendarController.getInstance().tomorrow.get(Calendar.MONTH),
                            CalendarController.getInstance().tomorrow.get(Calendar.DAY_OF_MONTH) - 1,
                            CalendarController.getInstance().tomorrow.get(Calendar.HOUR_OF_DAY) + hours,
                            CalendarController.getInstance().tomorrow.get(Calendar.MINUTE) + minutes,
                            CalendarController.getInstance().tomorrow.get(Calendar.SECOND));
                    CalendarController.getInstance().isErrorTime = true;

                    GameEngineController.getShared().edit().putInt("LastHour", hours).apply();
                    GameEngineController.getShared().edit().putInt("LastMinute", minutes).apply();

                    UserSettingsController.SaveNowDate(CalendarController.getInstance().now);
                } else {
                    // Already in wrong-time mode, but now was lost. It is rebuilt from the current
                    // time plus the persisted "LastHour" and "LastMinute" offsets.
                    if (CalendarController.getInstance().now == null) {
                        CalendarController.getInstance().now = new GregorianCalendar();

                        hours = GameEngineController.getShared().getInt("LastHour", 0);
                        minutes = GameEngineController.getShared().getInt("LastMinute", 0);

                        CalendarController.getInstance().now.add(Calendar.HOUR_OF_DAY, hours);
                        CalendarController.getInstance().now.add(Calendar.MINUTE, minutes);
                        CalendarController.getInstance().isErrorTime = true;
                    }
                }
                // The wrong-time timer is started whenever the clock looks wrong, whether that was
                // just detected or already known.
                TimerController.getInstance().startWrongTime();
            }
            updateTimerText();
        } else isStart = false;


        // Pending war-end dialogs are shown on any screen but MainActivity, and on MainActivity
        // only when the engine's back stack has no top entry. A MainActivity relaunch from onStart
        // skips this unless the engine's isStartDialog is set. Map3DActivity.noRestoreBattle
        // blocks it everywhere.
        if (!(this instanceof MainActivity)
                || (GameEngineController.getTopActivity() == null && this instanceof MainActivity)) {
            if ((!isStartNewActivity || GameEngineController.getInstance().isStartDialog)
                    && !Map3DActivity.noRestoreBattle) {
                InvasionController.getInstance().showPendingWarEnd();
            }
        }

        updateAdButton();

        if (showCloudSave) {
            showCloudSaveFromMenu();
        }

        KievanLog.main("BaseActivity " + hashCode() + " -> savedInstanceStateDone -> onResume() == FALSE, " + savedInstanceStateDone);

        militaryActionsUpdated();

        // Restores an unfinished 3D battle. An invasion id of -1 in the 3D game controller counts
        // as unset and is replaced by the stored one. The player counts as attacker when the
        // invasion's invader id is the player's, and the detachment count comes from user
        // settings. Then the 3D map opens.
        if (GameEngineController.getSave3DRepository() != null && UserSettingsController.getInstance().getMapOpen()
                && !(GameEngineController.getContext() instanceof Map3DActivity)) {

            if (GameEngineController.getSave3DGameController().invasionId == -1) {
                GameEngineController.getSave3DGameController().invasionId = UserSettingsController.getInstance().getInvasionId();
            }
            DataSaveFor3DBattle.setInvasionId(GameEngineController.getSave3DGameController().invasionId);
            DataSaveFor3DBattle.setIsPlayerAttack(
                    InvasionController.getInstance().getInvasionById(GameEngineController.getSave3DGameController().invasionId)
                            .getInvaderCountryId() == PlayerCountry.getInstance().getId());
            DataSaveFor3DBattle.setCount(UserSettingsController.getInstance().getCountDetachmentsOnStart());
            open3DMap();
        } else if (GameEngineController.getSave3DRepository() != null
                && GameEngineController.getSave3DRepository().isPlayerDetachmentOneAndDead()
                && GameEngineController.getSave3DRepository().isBotDetachmentOneAndDead()) {
            if (GameController.ourInstance() != null) {
                GameController.ourInstance().isEndGame = true;
                if (!GameController.ourInstance().isAuto) {
                    AchievementController.getInstance().countPlayerBattle();
                }
                GameController.ourInstance().isAuto = false;
                GameController.ourInstance().updateDialog();

                if (Map3DFragment.myGdxGame != null) {
                    Map3DFragment.myGdxGame.setToNullGameController();
                    Map3DFragment.myGdxGame = null;
                }
            }
        }

        // When the engine's back stack ends with the player country dialog, that dialog is shown
        // again. The empty, non-null bundle keeps PLAYER_COUNTRY_INFO from stopping the clock.
        if (GameEngineController.getTopActivity() != null &&
                GameEngineController.getTopActivity().getName().toString().equals("class com.garvavo.modernage.dialogs.PlayerCountryInfoDialog")) {
            Bundle args = new Bundle();
            onEvent(EventType.PLAYER_COUNTRY_INFO, args);
        }

        // timerRestart is set by tutorialBackgroundRestartWindow when the app was left. On return
        // the screen size is measured again, and a changed size reloads the app, so layouts sized
        // from the old metrics are rebuilt. The sell-out start time is reset to now.
        if (SellOutInfoController.getInstance().timerRestart) {
            int oldHeight = DisplayMetricsHelper.getScreenHeight();
            int oldWidth = DisplayMetricsHelper.getScreenWidth();
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            GameEngineController.getDisplayMetrics().calculateSizeScreen(display);
            if (oldHeight != DisplayMetricsHelper.getScreenHeight() || oldWidth != DisplayMetricsHelper.getScreenWidth()) {
                reloadApp();
            }

            SellOutInfoController.getInstance().sellOutTime = System.currentTimeMillis();
            SellOutInfoController.getInstance().timerRestart = false;
        }

        isPlayBtnAnimation = !sharedPreferences.getBoolean("FirstPlayPress", false)
                && InteractiveController.getInstance().getStep() == 0;

        if (isPlayBtnAnimation) {
            // The hint starts 400 ms after resume, or 2500 ms after it when the last pause cut a
            // running hint short.
            playAnimationHandler.postDelayed(this::startPlayBtnAnimation, delayPlayAnimation ? 2500 : 400);
            delayPlayAnimation = false;
        }
    }

    /**
     * Saves the sell-out frame and the game, marks the screen paused, pauses the clock with its
     * speed saved, and stops the military and play-button animations. savedInstanceStateDone is
     * set here, before onSaveInstanceState, so dialogs raised during the pause are queued.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // The frame index is stored in "indexFrame", so startAnimationOne can resume the sell-out
        // GIF from the same frame.
        if(sellOutAnimation != null)GameEngineController.getShared().edit().putInt("indexFrame", sellOutAnimation.getCurrentFrameIndex()).apply();
        KievanLog.main("BaseActivity -> onPause() <- " + this.getClass().getSimpleName());

        savedInstanceStateDone = true;

        // No autosave while a restart task is running. The call is not forced, so the save
        // cooldown applies.
        if (restartTask == null || restartTask.getStatus() != AsyncTask.Status.RUNNING) {
            saveGame(false, true);
        }

        paused = true;

        // Opening the 3D map, or a pending war end, leaves the clock as it is. Otherwise the speed
        // is saved before pausing, so it can be restored.
        if (!startOpen3DMap && InvasionController.getInstance().getCurrentWarEnd() == null) {
            CalendarController calendarController = CalendarController.getInstance();
            calendarController.saveLastSpeed();
            calendarController.pauseGame();
        }

        saveStateAnimateMilitaryAnimate();

        KievanLog.main("BaseActivity " + hashCode() + " -> savedInstanceStateDone -> onPause() == TRUE, " + savedInstanceStateDone);

        // A hint stopped mid-animation makes the next resume wait 2500 ms. Either way the frame is
        // hidden and its animation cleared.
        if (isPlayBtnAnimation && playBtnAnim != null) {
            if (playBtnAnim.hasStarted() && !playBtnAnim.hasEnded()) {
                delayPlayAnimation = true;
            }
            ivPlayAnimFrame.setVisibility(View.GONE);
            ivPlayAnimFrame.clearAnimation();
            playAnimationStarted = false;
        }

        // Cancels the queued hint rounds. The 600 ms hide posted through TimerController is not
        // affected.
        playAnimationHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Unregisters the call listener and rewinds and stops the ad and sell-out GIFs. It then lowers
     * the started count, which may end the tutorial process, unsubscribes from updates, and
     * dismisses a leftover restart loading dialog.
     */
    @Override
    protected void onStop() {
        super.onStop();
        KievanLog.main("BaseActivity -> onStop() <- " + this.getClass().getSimpleName());

        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (manager != null) {
            if (phoneStateListener != null) {
                manager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            }
        }

        // Rewinds the ad GIF, so the next start shows frame 0.
        adAnimation.seekToFrame(0);
        adAnimation.stop();
        if(sellOutAnimation != null) {
            sellOutAnimation.seekToFrame(0);
            sellOutAnimation.stop();
        }

        shopButton.setChecked(false);

        // Decremented before tutorialBackgroundRestartWindow runs, so that method sees zero when
        // no other screen has started.
        isStartOpen--;
        tutorialBackgroundRestartWindow();
        UpdatesListener.remove(this);
        TimerController.getInstance().onStopCountryTimer();
        // "loading-dialog" is the tag LoadingRestartTask shows its dialog under. If that dialog is
        // still attached when the screen stops, it is dismissed.
        Fragment frag = getSupportFragmentManager().findFragmentByTag("loading-dialog");
        if(frag instanceof BaseDialog)((BaseDialog) frag).dismiss();
    }

    @Override
    protected void onDestroy() {
        // Queued dialogs belong to this instance and are dropped with it.
        super.onDestroy();
        KievanLog.main("BaseActivity -> onDestroy() <- " + this.getClass().getSimpleName());
        clearPendingDialogs();
    }

    /**
     * Restarts from SplashActivity with CLEAR_TOP, using an intent built from the engine context.
     * It clears the engine's back stack first, then finishes this screen.
     */
    public void reloadApp() {
        KievanLog.main("BaseActivity -> reloadApp()");
        Intent intent = new Intent(GameEngineController.getContext(), SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        GameEngineController.clearBackStack();
        startActivity(intent);
        finish();
    }

    /**
     * Marks that fragment transactions are no longer allowed. onPause has usually set it already,
     * and onResume or onResumeFragments clears it.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        savedInstanceStateDone = true;
        KievanLog.main("BaseActivity " + hashCode() + " -> savedInstanceStateDone -> onSaveInstanceState() == TRUE, " + savedInstanceStateDone);
    }

    /**
     * Back handling, in order. A temporary highlight is dropped. Back is ignored during the first
     * 300 ms, while a subscription highlight waits for a tap, or while the map is active outside a
     * Gdx screen. Without a tutorial, an open highlight is closed first; otherwise the screen goes
     * back through the engine's back stack. During a tutorial only flagged presses act.
     */
    @Override
    public void onBackPressed() {
        KievanLog.main("BaseActivity -> onBackPressed()");

        HighlightController.getInstance().setHighlightTypeTempNull();

        if (!GameEngineController.getInstance().isBackPressedActive()) {
            return;
        }

        if (HighlightController.getInstance().subscriptionNeedClick) {
            return;
        }

        if (!(GameEngineController.getContext() instanceof BaseGdxActivity) && GameEngineController.getInstance().isMapActive()) {
            return;
        }

        // Proceeds when no tutorial runs, or when the press was flagged by the key, the back arrow
        // or a tutorial dialog.
        if ((InteractiveController.getInstance().getStep() == 0 && !InteractiveController.getInstance().isAdditionalTutorialStarted()) || this.isBackPressed) {
            if (InteractiveController.getInstance().getStep() == 0) {
                this.isBackPressed = false;
            }

            // Tutorial path. If the tutorial allows back, the step is approved. When the step
            // reads 8 after approval, the user returns to MainActivity with a cleared stack. Any
            // other step goes back one screen and restarts the screen now on top of the engine's
            // back stack, or reshows the player country dialog.
            if (InteractiveController.getInstance().getStep() != 0 || InteractiveController.getInstance().isAdditionalTutorialStarted()) {

                if (InteractiveController.getInstance().isBackAllowed() && !backClickTutorial) {
                    // A 500 ms debounce against a second back press during the transition.
                    backClickTutorial = true;
                    isBackPressedNoCloseGame = true;
                    InteractiveController.getInstance().approveAction();
                    TimerController.postDelayed(() -> backClickTutorial = false, 500);
                    if (InteractiveController.getInstance().getStep() == 8) {
                        GameEngineController.clearBackStack();

                        Intent intent = new Intent(this, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    } else {
                        super.onBackPressed();
                        GameEngineController.removeTopActivity();

                        Intent backstackIntent = GameEngineController.getIntentFromBackstack();
                        if (backstackIntent != null) {
                            startActivity(backstackIntent);
                        } else {if (GameEngineController.getTopActivity() != null &&
                                GameEngineController.getTopActivity().getName().toString().equals("class com.garvavo.modernage.dialogs.PlayerCountryInfoDialog")) {
                            Bundle args = new Bundle();
                            onEvent(EventType.PLAYER_COUNTRY_INFO, args);
                        }
                        }


                    }
                } else {
                    // Back is not allowed here. At step 31 the step is approved and the tutorial
                    // stopped; at any other step a confirmation asks before stopping it. Both
                    // leave isBackPressed set, so the plain back below is skipped.
                    if (InteractiveController.getInstance().getStep() == 31) {
                        InteractiveController.getInstance().approveAction();
                        InteractiveController.getInstance().stopTutorial();
                        isBackPressed = true;
                        InteractiveController.getInstance().backAllowed = true;
                    } else {
                        isBackPressed = true;
                        InteractiveController.getInstance().backAllowed = true;
                        if (!GameEngineController.getShared().getBoolean("GoogleSignInTried", false)
                                && InteractiveController.getInstance().getStep() != 0) {
                            GameEngineController.onEvent(EventType.BASE_CONFIRM_MILITARY, new BundleUtil().mes(R.string.interactive_confirmation)
                                    .confirm(StorageListener.put(() -> {
                                        InteractiveController.getInstance().stopTutorial();
                                        InteractiveController.getInstance().setCloseDialogOpened(false);
                                    })).get());
                        } else {
                            GameEngineController.onEvent(EventType.BASE_CONFIRM_MILITARY, new BundleUtil().mes(R.string.interactive_confirmation)
                                    .confirm(StorageListener.put(() -> {
                                        InteractiveController.getInstance().stopTutorial();
                                        InteractiveController.getInstance().setCloseDialogOpened(false);
                                    })).get());
                        }
                    }
                }
            }

            // When isCloseHighlight is false, this press closes the highlight and resumes the
            // clock instead of navigating.
            if (!HighlightController.getInstance().isCloseHighlight()) {
                onHighlightViewClosed();
                CalendarController.getInstance().resumeGame();
                return;
            }

            // Plain back: the activity finishes, the engine drops its top entry, and the screen
            // below is restarted from the stored intent when one exists.
            if (!isBackPressed) {
                super.onBackPressed();
                GameEngineController.removeTopActivity();
                isBackPressedNoCloseGame = true;
                Intent backstackIntent = GameEngineController.getIntentFromBackstack();
                if (backstackIntent != null) {
                    startActivity(backstackIntent);
                }
            }

        }
    }

    /**
     * Handles at most one key event per 200 ms. During any tutorial the back key clears
     * backAllowed and flags the press, so onBackPressed takes the confirmation or step-31 path
     * instead of navigating. Outside a tutorial the event goes to the default handling. An event
     * caught by the debounce returns false without that handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (!backClickTutorial) {
            backClickTutorial = true;
            TimerController.postDelayed(() -> backClickTutorial = false, 200);

            if (keyCode == KeyEvent.KEYCODE_BACK &&
                    (InteractiveController.getInstance().isAdditionalTutorialStarted() ||
                            InteractiveController.getInstance().getStep() > 0)) { // tutorial is running
                InteractiveController.getInstance().backAllowed = false;
                isBackPressed = true;
                onBackPressed();
            } else {
                return super.onKeyDown(keyCode, event);
            }
        }
        return false;
    }

    /**
     * Gives a tutorial dialog the same back rules as the activity. While a tutorial runs, a dialog
     * without an R.id.root view passes the press to onBackPressed as a flagged, disallowed back; a
     * dialog with that view is just dismissed. Without a tutorial, back dismisses the dialog.
     * Returning false also leaves the key to the dialog's own handling.
     */
    public void onBackPressedForTutorialDialog(Dialog baseDialog){

        baseDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
        {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
            {
                if (!backClickTutorial) {
                    backClickTutorial = true;
                    TimerController.postDelayed(() -> backClickTutorial = false, 200);

                    if (keyCode == KeyEvent.KEYCODE_BACK &&
                            (InteractiveController.getInstance().isAdditionalTutorialStarted() ||
                                    InteractiveController.getInstance().getStep() > 0)) {
                        // tutorial is running

                        final Dialog baseDialog = ((Dialog)dialog);

                        // dialog has no root view on the screen
                        if (baseDialog.getWindow() == null || baseDialog.getWindow().findViewById(R.id.root) == null) {
                            // launch onBackPressed for main activity
                            InteractiveController.getInstance().backAllowed = false;
                            // Same flags as onKeyDown sets, so the activity shows its confirmation
                            // or step-31 handling.
                            isBackPressed = true;
                            onBackPressed();
                        } else {
                            // A dialog with its own root view just closes; the activity's back is
                            // not run.
                            isBackPressed = false;
                            // not launches onBackPressed for main activity
                            dialog.dismiss();
                        }

                    } else if (keyCode == KeyEvent.KEYCODE_BACK &&
                            !InteractiveController.getInstance().isAdditionalTutorialStarted() && InteractiveController.getInstance().getStep() == 0) {
                        // all tutorials are closed
                        dialog.dismiss();
                    }
                }

                return false;
            }
        });

    }

    /**
     * Starts a new game. It marks the restart, drops the bandit banner and locks clicks. Then,
     * after 1000 ms for a complete reset or at once otherwise, it closes all dialogs except the
     * game-over one, resets the settings, toolbar and speed toggles, picks the tutorial start
     * step, and runs LoadingRestartTask.
     */
    public void restartGame(boolean completeReset) {
        gameController.setRestartInProcess(true);
        cancelNotification();
        disableClicks();

        OnOneClickListener.globalClick(completeReset);
        TimerController.postDelayed(() -> {

            // GameOverDialog is kept by dismissAllDialogs.
            dismissAllDialogs(getSupportFragmentManager());

            // Persisted restart marker, read by onResume's delayed check and by COUNTRY_ON_MAP.
            sharedPreferences.edit().putBoolean("RestartLoadingStatus", true).apply();

            // Scores are submitted only once a country was chosen, so the leaderboards get the
            // finished game's values before the restart task runs.
            if (GameEngineController.getShared()
                    .getBoolean("FirstLoadGameSelectCountry", false)) {
                submitHighScore();
            }

            UserSettingsController.init();

            GameEngineController.setMainToolBarIsVisible(true);

            // The speed toggles return to pause and the side toggle to gold-gems for the new game.
            CalendarController.getInstance().switchToPauseButton();

            CalendarController.getInstance().setSideCheckedButton(R.id.btGemsGold);

            // Tutorial step 1 starts the tutorial again when the settings ask for it; step 0 means
            // no tutorial.
            if (UserSettingsController.isLaunchTutorial()) {
                InteractiveController.getInstance().setStep(1);
            } else {
                InteractiveController.getInstance().setStep(0);
            }


            restartTask = new LoadingRestartTask();
            // The dialog must exist before execute, because AsyncTask runs onPreExecute on the
            // calling thread inside execute, and onPreExecute shows this dialog.
            loadingDialog = new LoadingDialog();
            restartTask.execute();

            // Cleared by LoadingRestartTask's gameLoaded once the new game is up.
            sharedPreferences.edit().putBoolean("NewGameLoadingStatus", true).apply();

            // If no constant purchase values are stored yet, the epidemics, riots and attacks
            // purchases get their initial values.
            if (!InAppShopController.getInstance().hasSharedAnyConstantsPurchases()) {
                InAppShopController.getInstance().setPurchasesInitialValue(InAppPurchaseType.EPIDEMIES);
                InAppShopController.getInstance().setPurchasesInitialValue(InAppPurchaseType.RIOTS);
                InAppShopController.getInstance().setPurchasesInitialValue(InAppPurchaseType.ATTACKS);
            }
        }, completeReset ? 1000 : 0);
    }

    /**
     * Starts a restart after the engine found bad main resources, unless a restart with a loading
     * dialog is already under way. On Android 9 and later it checks again after 1500 ms. If the
     * loading dialog was never added by then, it cancels the task and starts another with a new
     * dialog.
     */
    protected void restartGameIfError() {

        KievanLog.main("BaseActivity -> restartGameIfError() checking...");

        // A running restart that already has a dialog is left alone.
        if (GameEngineController.isRestartInProcess() && loadingDialog != null) {
            return;
        }

        KievanLog.main("restartGameIfError() ERROR IN MAIN RESOURCES, RESTARTING GAME...");

        // The clock is stopped before loading starts.
        CalendarController.getInstance().stopGame();

        sharedPreferences.edit().putBoolean("RestoreLoadingStatus", true).apply();

        gameController.setRestartInProcess(true);

        restartTask = new LoadingRestartTask();
        loadingDialog = new LoadingDialog();
        restartTask.execute();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            GameEngineController.runOnUiThread(() -> {
                // restart again if the loading dialog was not shown
                Runnable task = () -> {
                    // The dialog was not added within 1500 ms, so the task is cancelled and
                    // replaced together with its dialog.
                    if (!loadingDialog.isAdded() && restartTask != null) {
                        restartTask.cancel(true);

                        gameController.setRestartInProcess(true);

                        restartTask = new LoadingRestartTask();
                        loadingDialog = new LoadingDialog();
                        restartTask.execute();
                    }
                };
                new Handler(Looper.getMainLooper()).postDelayed(task, 1500);
            });
        }
    }

    /**
     * Dismisses every added dialog in this manager, and recursively in each added fragment's child
     * manager. GameOverDialog is skipped so the defeat screen stays. dismissAllowingStateLoss lets
     * this run even after the state was saved.
     */
    public void dismissAllDialogs(FragmentManager manager) {
        List<Fragment> fragmentList = manager.getFragments();
        if (fragmentList == null) return;
        for (Fragment fragment : fragmentList) {
            if (!fragment.isAdded()) {
                continue;
            }
            if (fragment instanceof DialogFragment) {
                if (fragment instanceof GameOverDialog) continue;
                DialogFragment dialogFragment = (DialogFragment) fragment;
                dialogFragment.dismissAllowingStateLoss();
            }
            dismissAllDialogs(fragment.getChildFragmentManager());
        }
    }

    /**
     * Routes results by request code and extras. 9001 is the sign-in intent from
     * startSignInIntent. A SNAPSHOT_METADATA extra means a save was picked in the snapshot list,
     * and SNAPSHOT_NEW means the user asked for a new save. 9003 and 9004 return from achievements
     * and leaderboards. 9009 arrives here only when the snapshot list closes without a pick, since
     * a pick is caught by the extra checks first. Every other result resumes the clock.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 9001) {
            KievanLog.google("Base Activity -> onActivityResult() -> Google sign in: started...");

            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);

            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                GamesClient gamesClient = Games.getGamesClient(this, account);
                // Play Games popups appear in the popupView, at the bottom centre of this screen.
                gamesClient.setViewForPopups(findViewById(R.id.popupView));
                gamesClient.setGravityForPopups(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

                onConnected(account);

                // After a fresh sign-in, the achievement controller resets its global
                // achievements.
                if (AchievementController.getController() != null) {
                    AchievementController.getController().resetGlobalAchievements();
                }
            } catch (ApiException apiException) {
                String message = apiException.getMessage();
                // An empty message is replaced by the API status code for the log.
                if (message == null || message.isEmpty()) {
                    message = "Error, status code: " + apiException.getStatusCode();
                }

                onDisconnected();

                KievanLog.google("Google Api ERROR: " + message);
            }
        } else if (data != null && data.hasExtra("com.google.android.gms.games.SNAPSHOT_METADATA")) {
            // Loading a picked snapshot needs a network. With one, clicks are locked and the user
            // must confirm the cloud warning; cancelling resumes the clock.
            if (!GameEngineController.isNetworkAvailable()) {
                GameEngineController.onEvent(EventType.EVENT_INFO, new BundleUtil()
                        .mes(R.string.in_app_shop_error_no_internet)
                        .get());
            } else {
                GameEngineController.disableClicks();
                GameEngineController.onEvent(EventType.PAUSE_CONFIRM_DIALOG, new BundleUtil()
                        .mes(R.string.cloud_warning)
                        .confirm(StorageListener.put(() -> {
                            // A restart begun in the meantime takes precedence, and the
                            // confirmation then does nothing.
                            if (!GameEngineController.isRestartInProcess()) {
                                loadSnapshot(data);
                            }
                        }))
                        .negate(StorageListener.put(() -> CalendarController.getInstance().resumeGame()))
                        .get());
            }
        } else if (data != null && data.hasExtra("com.google.android.gms.games.SNAPSHOT_NEW")) {
            // The dialog is created before execute, because the task's onPreExecute shows it.
            CloudLoadingSaveTask cloudSaveTask = new CloudLoadingSaveTask();
            loadingCloudSaveDialog = new LoadingCloudSaveDialog();
            cloudSaveTask.execute(BaseActivity.this);
        } else if (requestCode == 9003 || requestCode == 9004 || requestCode == 9009) {
            CalendarController.getInstance().resumeGame();
            AdsController.getInstance().reset();
        } else {
            CalendarController.getInstance().resumeGame();
        }
    }

    /**
     * Loads the picked snapshot. It sets the restart and cloud-restart flags in memory and in
     * preferences, shows a loading dialog, and hands the bytes to CloudLoadingRestartTask. Without
     * an account, or when the load fails, endRestartLoadingCloudGame undoes the flags. A failed
     * load also resumes the clock and returns to MainActivity with a cleared back stack.
     */
    private void loadSnapshot(Intent data) {
        gameController.setRestartInProcess(true);
        gameController.setCloudRestartInProcess(true);

        disableClicks();

        loadingDialog = new LoadingDialog();
        loadingDialog.updateProgressBar(0);
        loadingDialog.show(getSupportFragmentManager(), "snapshotLoading");

        sharedPreferences.edit().putBoolean("RestartLoadingStatus", true).apply();
        sharedPreferences.edit().putBoolean("CloudRestartLoadingStatus", true).apply();

        GoogleSignInAccount googleSignInAccount = GameServicesController.getInstance().getGoogleSignInAccount();

        if (googleSignInAccount == null) {
            KievanLog.main("BaseActivity -> loadSnapshot() ERROR googleSignInAccount is NULL! Aborting and signing out.");
            // sign out user if last account ==null
            signOut();

            // reset restart/loading status, enable clicks, and set restart from cloudsave to false
            endRestartLoadingCloudGame();

            return;
        }

        SnapshotsClient snapshotsClient = Games.getSnapshotsClient(this, googleSignInAccount);
        SnapshotMetadata snapshotMetadata = data.getParcelableExtra("com.google.android.gms.games.SNAPSHOT_METADATA");

        GoogleCloudSave.getInstance().load(snapshotsClient, snapshotMetadata, new SaveGameManager.OnLoadResult() {
            @Override
            public void onLoadSuccess(byte[] bytes) {
                KievanLog.google("GoogleCloudSave BaseActivity -> onActivityResult -> Loading snapshot -> onLoadSuccess() Game loaded!");

                // If the bytes are not valid JSON, this empty object goes on to the loader.
                JSONObject json = new JSONObject();

                // Decoded with the platform default charset, which is UTF-8 on Android.
                String test = new String(bytes);
                try {
                    json = new JSONObject(test);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The JSON is applied by the background task, whose listener relaunches
                // MainActivity when loading is done.
                CloudLoadingRestartTask cloudLoadingRestartTask = new CloudLoadingRestartTask();
                cloudLoadingRestartTask.execute(json);

            }

            @Override
            public void onLoadFailure() {
                KievanLog.google("GoogleCloudSave BaseActivity -> onActivityResult -> Loading snapshot -> onLoadFailure() Failed!");

                endRestartLoadingCloudGame();

                CalendarController.getInstance().resumeGame();
                // The engine's back stack is cleared before going to MainActivity.
                GameEngineController.clearBackStack();

                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
    }

    /**
     * Undoes what loadSnapshot set: unlocks clicks, closes the loading dialog if there is one, and
     * clears the restart and cloud-restart flags in memory and in preferences.
     */
    public void endRestartLoadingCloudGame() {
        enableClicks();

        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }

        gameController.setRestartInProcess(false);
        gameController.setCloudRestartInProcess(false);

        sharedPreferences.edit().putBoolean("RestartLoadingStatus", false).apply();
        sharedPreferences.edit().putBoolean("CloudRestartLoadingStatus", false).apply();
    }

    /**
     * Fills one cell of the extra toolbar. The resource type stored for cell tool (1 to 3) gives
     * the player's amount, which is passed to NumberHelp with scale 0 and HALF_UP rounding. The
     * trade icon is looked up by the enum's name.
     */
    public void updateSelectToolbar(final int tool, OpenSansTextView progressBar, ImageView resourceImage) {
        Enum type = UserSettingsController.getResToolbar(tool);
        NumberHelp.set(progressBar, PlayerCountry.getInstance().getResourcesByType(type), 0, RoundingMode.HALF_UP);
        resourceImage.setImageResource(IconFactory.getResourceTrade(type.name()));
    }

    /**
     * Called by the popup list. It closes the list, stores the picked resource for the selected
     * cell only when it changed, refreshes the three cells, and flips that cell's arrow back.
     */
    public void recyclerViewClicked(Enum sourceType) {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }

        if (sourceType != UserSettingsController.getResToolbar(selectedCell)) {
            UserSettingsController.setResToolbar(selectedCell, sourceType);

            updateSelectedAdditionalToolbar();
        }

        if (selectedCell == 1) {
            pointerFirstCell.setScaleY(-pointerFirstCell.getScaleY());
        } else if (selectedCell == 2) {
            pointerSecondCell.setScaleY(-pointerSecondCell.getScaleY());
        } else if (selectedCell == 3) {
            pointerThirdCell.setScaleY(-pointerThirdCell.getScaleY());
        }
    }

    /**
     * Installs a layout listener that draws the decor view into a screen-sized bitmap and keeps
     * the top third at half size; on a 1920x1080 screen that gives a 960x180 cover. The listener
     * runs on a later layout pass, so the returned value is whatever coverImage held when this
     * method returns. A failed capture sets coverImage to null.
     */
    public Bitmap getScreenShot() {
        final View root = getWindow().getDecorView().getRootView();
        if (root == null) {
            return null;
        }
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                try {
                    Bitmap bitmap = Bitmap.createBitmap(DisplayMetricsHelper.getScreenWidth(),
                            DisplayMetricsHelper.getScreenHeight(), Bitmap.Config.ARGB_8888);

                    Canvas canvas = new Canvas(bitmap);
                    // The root is laid out to the full screen size before drawing, so the bitmap
                    // matches DisplayMetricsHelper's dimensions.
                    root.layout(0, 0, DisplayMetricsHelper.getScreenWidth(), DisplayMetricsHelper.getScreenHeight());
                    root.draw(canvas);
                    Bitmap snapshot = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                            bitmap.getHeight() / 3
                    );
                    coverImage = Bitmap.createScaledBitmap(snapshot, snapshot.getWidth() / 2, snapshot.getHeight() / 2, false);
                    // The listener removes itself only after a successful capture. After a failure
                    // it stays and tries again on the next layout pass.
                    root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } catch (Exception e) {
                    KievanLog.log("BaseActivity -> getScreenshot -> Failed to create screenshot, " + e);
                    coverImage = null;
                } finally {
                    root.setDrawingCacheEnabled(false);
                }
            }
        });
        return coverImage;
    }

    /**
     * Stores the account, builds the leaderboard and achievement clients, marks the user signed
     * in, and notifies SignInUpdated listeners. It then asks the achievement controller to check
     * pending achievements. The very first sign-in, tracked by "FirstSignIn", also submits the
     * scores.
     */
    private void onConnected(GoogleSignInAccount googleSignInAccount) {
        KievanLog.google("Base Activity -> onConnected() -> Google sign in: connected! Setting up google services clients");
        GameServicesController controller = GameServicesController.getInstance();
        controller.setGoogleSignInAccount(googleSignInAccount);
        controller.setLeaderboardsClient(Games.getLeaderboardsClient(this, googleSignInAccount));
        controller.setAchievementsClient(Games.getAchievementsClient(this, googleSignInAccount));
        controller.setSignedIn(true);
        UpdatesListener.update(SignInUpdated.class);

        AchievementController.getInstance().checkForPendingAchievements();

        if (!sharedPreferences.getBoolean("FirstSignIn", false)) {
            sharedPreferences.edit().putBoolean("FirstSignIn", true).apply();

            submitHighScore();

        }
    }

    /**
     * Clears the Google services clients after a failed sign-in.
     */
    private void onDisconnected() {
        KievanLog.google("Base Activity -> onDisconnected() ->  sign in: disconneced");
        GameServicesController controller = GameServicesController.getInstance();
        controller.setLeaderboardsClient(null);
        controller.setAchievementsClient(null);
        controller.setSignedIn(false);
        UpdatesListener.update(SignInUpdated.class);
    }

    /**
     * Sends four leaderboard scores: income from budget growth, army from total military
     * potential, production value, and population. Nothing is sent without sign-in or without main
     * resources. A missing leaderboard client signs the user out and shows the sign-in prompt.
     */
    public void submitHighScore() {

        KievanLog.google("Base Activity -> submitHighScore() -> started...");

        GameServicesController controller = GameServicesController.getInstance();
        if (!controller.checkIfSignedIn(this)) {
            KievanLog.google("Base Activity -> submitHighScore() -> submission denied, user currently is not signed-in. To submit score user must sign-in first");
            return;
        }

        if (PlayerCountry.getInstance().getMainResources() == null) {
            return;
        }

        // Budget growth above Long.MAX_VALUE is sent as Long.MAX_VALUE. Otherwise it is truncated,
        // so 1234.9 becomes 1234.
        Long budgetLeaders = Long.MAX_VALUE;
        Double budget = PlayerCountry.getInstance().getMainResources().getBudgetGrowth();
        if (budget <= Long.MAX_VALUE) {
            budgetLeaders = Long.valueOf(String.valueOf(budget.longValue()));
        }
        KievanLog.google("Base Activity -> submitHighScore() -> High Score is " + budgetLeaders);

        LeaderboardsClient leaderboardsClient = GameServicesController.getInstance().getLeaderboardsClient();
        if (leaderboardsClient != null) {
            leaderboardsClient.submitScoreImmediate(getString(R.string.leaderboards_income_id), budgetLeaders);

            long militaryPotential = PlayerCountry.getInstance().getMilitaryTotalPotential().longValue();
            leaderboardsClient.submitScoreImmediate(getString(R.string.leaderboards_army_id), militaryPotential);

            // Production value is the sum over domestic and fossil buildings of amount × daily
            // output × current sell price. Because += on a long narrows each result, the running
            // total is truncated after every building: adding 10.6 and then 5.6 gives 10, then 15.
            long productionSummary = 0;
            TradeRatesFactory factory = new TradeRatesFactory();
            for (DomesticBuilding buildGame : PlayerCountry.getInstance().getDomesticBuildings()) {
                productionSummary += buildGame.getAmount() * DomesticBuildFactory.costBuild(buildGame.getType()).getPerDay() *
                        factory.getSellPriceForType(buildGame.getType().toString()).doubleValue();
            }
            for (FossilBuilding buildGame : PlayerCountry.getInstance().getFossilBuildings()) {
                productionSummary += buildGame.getAmount() * FossilBuildFactory.costBuild(buildGame.getType()).getPerDay() *
                        factory.getSellPriceForType(buildGame.getType().toString()).doubleValue();
            }
            leaderboardsClient.submitScoreImmediate(getString(R.string.leaderboards_production_id), productionSummary);

            long citizenSummary = PlayerCountry.getInstance().getMainResources().getPopulation().longValue();
            leaderboardsClient.submitScoreImmediate(getString(R.string.leaderboards_population_id), citizenSummary);
        } else {
            signOut();
            showSignIDialog(R.string.tip_log_in_to_google_to_view_rating);
        }
    }

    /**
     * Runs when the tutorial closes. The first time only (tracked by "GoogleSignInTried"), a user
     * who is not signed in gets the sign-in screen. Then the ads are reset, the ad button
     * refreshed, and the sell-out start date created.
     */
    public void tutorialClosed() {
        if (!sharedPreferences.getBoolean("GoogleSignInTried", false)) {
            if (!GameServicesController.getInstance().checkIfSignedIn(this)) {
                startSignInIntent();
            }
            sharedPreferences.edit().putBoolean("GoogleSignInTried", true).apply();
        }
        AdsController.getInstance().reset();
        updateAdButton();
        SellOutInfoController.createFirstStartDate();
    }

    /**
     * Changes the existing layout params of the content area, so the new margins show once that
     * view is next laid out.
     */
    public void setMarginsToZero() {
        ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) activityContent.getLayoutParams();
        p.setMargins(0, 0, 0, 0);
    }

    /**
     * Builds the shared frame. It inflates activity_base into an InterceptorLayout and sizes and
     * wires every side button and toolbar view from DisplayMetricsHelper values. It then inflates
     * the subclass layout into activityContent and sets the frame as the window content. Clicks
     * end up locked, and initTutorial unlocks them once the tutorial UI is attached.
     */
    @Override
    public void setContentView(int layoutResID) {
        // When the engine has no in-app shop controller, the app is restarted from the splash
        // screen; the frame is still built below.
        if (gameController.getInAppShopController() == null) {
            reloadApp();
        }

        DisplayMetricsHelper displayMetrics = GameEngineController.getDisplayMetrics();
        fullView = new InterceptorLayout(GameEngineController.getContext());
        fullView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        getLayoutInflater().inflate(R.layout.activity_base, fullView, true);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            getWindow().setFlags(0x02, 0x02);
        }
        activityContent = fullView.findViewById(R.id.activity_content);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) activityContent.getLayoutParams();

        // Content margins are screen fractions. On a 1920x1080 screen: left 1920/9.643×1.2 ≈ 238,
        // top 1080/2.849 ≈ 379, right 1920/9.31×1.2 ≈ 247, bottom 1080/22.857 ≈ 47 pixels, each
        // truncated.
        params.setMargins((int) ((double)DisplayMetricsHelper.getScreenWidth() / 9.643 * 1.2), (int) ((double)DisplayMetricsHelper.getScreenHeight() / 2.849), (int) ((double)DisplayMetricsHelper.getScreenWidth() / 9.31 * 1.2), (int) ((double)DisplayMetricsHelper.getScreenHeight() / 22.857));

        mapButton = fullView.findViewById(R.id.mapButton);
        mapButton.getLayoutParams().width = displayMetrics.getMetrics("btButton").width;
        mapButton.getLayoutParams().height = displayMetrics.getMetrics("btButton").height;
        Glide.with(this).load(R.drawable.bt_map).into(mapButton);
        ConstraintLayout.LayoutParams paramsMapBtn = (ConstraintLayout.LayoutParams) mapButton.getLayoutParams();
        // Bottom margin of 9% of the screen height, which is 97 px on a screen 1080 px tall.
        paramsMapBtn.setMargins(0, 0, 0, (int) (0.09 * DisplayMetricsHelper.screenHeight));
        mapButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                // The map opens with no bandit type, no mission and no country focus.
                openMap(null, false,null,-1);

            }
        });

        notificationButton = fullView.findViewById(R.id.notificationButton);
        notificationButton.getLayoutParams().width = displayMetrics.getMetrics("btButton").width;
        notificationButton.getLayoutParams().height = displayMetrics.getMetrics("btButton").height;
        notificationButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                // Military campaigns open only outside the main tutorial or during an additional
                // tutorial, and openMilitaryCampaigns narrows this further.
                if (InteractiveController.getInstance().getStep() == 0 || InteractiveController.getInstance().isAdditionalTutorialStarted()) {
                    openMilitaryCampaigns();
                }
            }

        });

        comesBack = fullView.findViewById(R.id.comesBack);
        comesBack.getLayoutParams().width = displayMetrics.getMetrics("btButton").width;
        comesBack.getLayoutParams().height = displayMetrics.getMetrics("btButton").height;
        Glide.with(this).load(R.drawable.bt_gift).into(comesBack);
        // Daily bonus button. It is ignored during any tutorial and stays unclickable for 300 ms
        // after a tap. A waiting subscription highlight is closed first. Both granting branches
        // start the countdown, save now as the start date, set tomorrow one day later, show the
        // countdown, and raise the bonus dialog with the isStart flag, which is then cleared.
        // Otherwise a message quotes the time left.
        comesBack.setOnClickListener(view -> {
            if (InteractiveController.getInstance().isAdditionalTutorialStarted()
                    || InteractiveController.getInstance().getStep() > 0) {
                return;
            }
            comesBack.setClickable(false);
            if (HighlightController.getInstance().subscriptionNeedClick) {
                HighlightController.getInstance().subscriptionNeedClick = false;
                HighlightController.getInstance().setHighlightTypeTempNull();
                CalendarController.getInstance().resumeGame();
                onHighlightViewClosed();
            }
            if (UserSettingsController.getUserFirstStartDate() == null) {
                TimerController.getInstance().startCountDownTimerComesBack();
                UserSettingsController.setIsStartDate(new GregorianCalendar());
                UserSettingsController.SaveFirstDate();
                CalendarController.getInstance().now = UserSettingsController.getIsStartDate();
                CalendarController.getInstance().tomorrow = new GregorianCalendar();
                CalendarController.getInstance().tomorrow.add(Calendar.DATE, 1);
                updateTimerText();
                timeLeft.setVisibility(View.VISIBLE);
                Bundle bundle = new Bundle();
                bundle.putBoolean("isBonus", true);
                bundle.putBoolean("isStart", isStart);
                onEvent(EventType.FREE_EVERYDAY_RESOURCE, bundle);
                isStart = false;
            } else {
                // a hidden countdown means the daily bonus is available again
                if (timeLeft.getVisibility() == View.GONE) {
                    TimerController.getInstance().startCountDownTimerComesBack();
                    UserSettingsController.setIsStartDate(new GregorianCalendar());
                    UserSettingsController.SaveFirstDate();
                    CalendarController.getInstance().now = UserSettingsController.getIsStartDate();
                    CalendarController.getInstance().tomorrow = new GregorianCalendar();
                    CalendarController.getInstance().tomorrow.add(Calendar.DATE, 1);
                    updateTimerText();
                    timeLeft.setVisibility(View.VISIBLE);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isBonus", true);
                    bundle.putBoolean("isStart", isStart);
                    onEvent(EventType.FREE_EVERYDAY_RESOURCE, bundle);
                    isStart = false;

                } else {
                    onEvent(EventType.BASE_INFO, new BundleUtil().mes(getString(R.string.come_back_every_day, getTimeLeftValue())).get());
                }
            }

            TimerController.postDelayed(() -> comesBack.setClickable(true), 300L);
        });

        meetingsButton = fullView.findViewById(R.id.meetingsButton);
        // The meetings button is narrower: btButton width divided by 1.15, so 115 px becomes 100.
        meetingsButton.getLayoutParams().width = (int) ((double) displayMetrics.getMetrics("btButton").width / 1.15);
        meetingsButton.getLayoutParams().height = displayMetrics.getMetrics("btButton").height;
        Glide.with(this).load(R.drawable.bt_meetings).into(meetingsButton);
        meetingsButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                openMeetingsActivity();
            }

        });

        meetingsText = fullView.findViewById(R.id.meetingsText);
        ((ConstraintLayout.LayoutParams) meetingsText.getLayoutParams()).width = displayMetrics.getMetrics("icCircle").width;
        ((ConstraintLayout.LayoutParams) meetingsText.getLayoutParams()).height = displayMetrics.getMetrics("icCircle").height;

        backButton = fullView.findViewById(R.id.backButton);
        backButton.getLayoutParams().width = displayMetrics.getMetrics("btButton").width;
        backButton.getLayoutParams().height = displayMetrics.getMetrics("btButton").height;
        Glide.with(this).load(R.drawable.btn_back).into(backButton);
        ConstraintLayout.LayoutParams paramsBackBtn = (ConstraintLayout.LayoutParams) backButton.getLayoutParams();
        // Top margin of 32% of the screen height, which is 345 px on a screen 1080 px tall.
        paramsBackBtn.setMargins(0, (int) (0.32 * DisplayMetricsHelper.screenHeight), 0, 0);
        // During a tutorial the arrow flags the press for the tutorial path. It always marks
        // in-app navigation, so onStop does not treat the stop as leaving the app.
        backButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                isTutorialBackPressed = true;
                if (InteractiveController.getInstance().getStep() != 0 || InteractiveController.getInstance().isAdditionalTutorialStarted()) {
                    isBackPressed=true;
                }
                isBackPressedNoCloseGame = true;
                onBackPressed();
            }
        });

        messagesButton = fullView.findViewById(R.id.messagesButton);
        messagesButton.getLayoutParams().width = displayMetrics.getMetrics("btButton").width;
        messagesButton.getLayoutParams().height = displayMetrics.getMetrics("btButton").height;
        ConstraintLayout.LayoutParams paramsMessagesBtn = (ConstraintLayout.LayoutParams) messagesButton.getLayoutParams();
        paramsMessagesBtn.setMargins(0, 0, 0, (int) (0.09 * DisplayMetricsHelper.screenHeight));

        updateMessagesButton();

        messagesButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                openMessages();
            }

        });

        newspaperButton = fullView.findViewById(R.id.newspaperButton);
        newspaperButton.getLayoutParams().width = displayMetrics.getMetrics("btButton").width;
        newspaperButton.getLayoutParams().height = displayMetrics.getMetrics("btButton").height;
        Glide.with(this).load(R.drawable.bt_newspaper).into(newspaperButton);

        newspaperButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                // The newspaper opens only outside the main tutorial.
                if (InteractiveController.getInstance().getStep() == 0)
                    openNewspaper();
            }

        });

        gifMissionsImage = fullView.findViewById(R.id.gifMissionsImage);
        try {
            // If the GIF fails to load, the field stays null and the image view gets no drawable.
            gifMissionsAnimation = new GifDrawable(getResources(), R.drawable.gif_missions_cloud);
            stopAnimation(gifMissionsAnimation);
        } catch (IOException e) {
            e.printStackTrace();
        }
        gifMissionsImage.setImageDrawable(gifMissionsAnimation);
        gifMissionsImage.setVisibility(View.GONE);

        adShade = fullView.findViewById(R.id.adButtonShade);
        adShade.getLayoutParams().width = displayMetrics.getMetrics("btButton").width;
        adShade.getLayoutParams().height = displayMetrics.getMetrics("btButton").height;
        Glide.with(this).load(R.drawable.bt_ad_shade).into(adShade);

        adAnimationView = fullView.findViewById(R.id.adButton);

        // The field is set to null first, so a failed load leaves no earlier GIF in place. A
        // loaded GIF starts stopped and is flagged as paused for repeatAnimation.
        adAnimation = null;
        try {
            adAnimation = new GifDrawable(getResources(), R.drawable.bt_ad);
            stopAnimation(adAnimation);
            animationPaused = true;
        } catch (IOException e) {
            e.printStackTrace();
        }

        adAnimationView.setImageDrawable(adAnimation);

        adAnimationView.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                // The ad button needs an unsaved state, unlocked clicks and no additional
                // tutorial. It then takes the same path as tapping the ADS income line, which
                // opens the shop on tab 4.
                if (!savedInstanceStateDone)
                    if (!disabledClick) {
                        if (!InteractiveController.getInstance().isAdditionalTutorialStarted())
                            onResourceClicked(IncomeGoldType.ADS,false);
                    }
            }

        });

        sellOutButton = fullView.findViewById(R.id.sellOutButton);
        // The sell-out button and its text are scaled to 87.5%. For a button height of 130 px, the
        // text is 130/6.5×0.875 = 17.5 px.
        sellOutButton.getLayoutParams().width = (int) (displayMetrics.getMetrics("btButton").width * 0.875);

        sellOutButton.getLayoutParams().height = (int) (displayMetrics.getMetrics("btButton").height * 0.875);
        sellOutTime = fullView.findViewById(R.id.sellOutTime);
        sellOutTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayMetrics.getMetrics("btButton").height / 6.5F * 0.875F);
        sellOutButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                // Sell-out offers need a network. Offline, an info dialog is shown instead.
                if (!GameEngineController.isNetworkAvailable()) {
                    GameEngineController.onEvent(EventType.EVENT_INFO, new BundleUtil()
                            .mes(R.string.in_app_shop_error_no_internet)
                            .get());
                    return;
                }

                GameEngineController.onEvent(EventType.SELL_OUT, null);
            }
        });

        missionsButton = fullView.findViewById(R.id.missionsButton);
        missionsButton.getLayoutParams().width = displayMetrics.getMetrics("btButton").width;
        missionsButton.getLayoutParams().height = displayMetrics.getMetrics("btButton").height;
        Glide.with(this).load(R.drawable.bt_button_missions).into(missionsButton);
        missionsButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                openMissionsActivity();
            }

        });

        missionsCircle = fullView.findViewById(R.id.missionsCircle);
        missionsText = fullView.findViewById(R.id.tvNumber);

        infoButton = fullView.findViewById(R.id.infoMainButton);
        Glide.with(this).load(R.drawable.btn_info_menu).into(infoButton);
        infoButton.getLayoutParams().width = displayMetrics.getMetrics("btInfo").width;
        infoButton.getLayoutParams().height = displayMetrics.getMetrics("btInfo").height;
        ConstraintLayout.LayoutParams paramsInfoBtn = (ConstraintLayout.LayoutParams) infoButton.getLayoutParams();
        paramsInfoBtn.setMargins(0, displayMetrics.getMetrics("btInfo").top, 0, 0);

        toolbarGroup = fullView.findViewById(R.id.toolbarGroup);
        // A null listener still makes the view clickable, so taps on the toolbar background are
        // consumed instead of reaching the views below.
        toolbarGroup.setOnClickListener(null);
        toolbarGroup.getLayoutParams().height = displayMetrics.getMetrics("toolbarGroup").height;

        phMoney = fullView.findViewById(R.id.phMoney);
        phGems = fullView.findViewById(R.id.phGems);
        phPopulation = fullView.findViewById(R.id.phPopulation);
        phLayoutPopulationConst = fullView.findViewById(R.id.phLayoutPopulation);
        phRating = fullView.findViewById(R.id.phRating);

        // Each toolbar cell takes its width and left margin from the metric of the same name and
        // sends its clicks to onClick, which opens the matching income statistics.
        setToolbarIconClick(fullView.findViewById(R.id.phLayoutMoney), "phMoney", displayMetrics);
        setToolbarIconClick(fullView.findViewById(R.id.phLayoutGems), "phGems", displayMetrics);
        setToolbarIconClick(phLayoutPopulationConst, "phPopulation", displayMetrics);

        phLayoutPopulationConst.getLayoutParams().height = displayMetrics.getMetrics("phPopulation").height;
        ConstraintLayout.LayoutParams paramsPopulationMargins = (ConstraintLayout.LayoutParams) phLayoutPopulationConst.getLayoutParams();
        paramsPopulationMargins.setMargins(displayMetrics.getMetrics("phPopulation").left, displayMetrics.getMetrics("phPopulation").top, 0, 0);

        setToolbarIconClick(fullView.findViewById(R.id.phLayoutRating), "phRating", displayMetrics);

        phAnimationGold = fullView.findViewById(R.id.phAnimationGold);
        ConstraintLayout.LayoutParams paramsPhAnimationGold = (ConstraintLayout.LayoutParams) phAnimationGold.getLayoutParams();
        paramsPhAnimationGold.setMargins(0, 0, 0, 0);
        phAnimationGold.getLayoutParams().height = displayMetrics.getMetrics("toolbarGroup").height;

        phAnimationGems = fullView.findViewById(R.id.phAnimationGems);
        ConstraintLayout.LayoutParams params2 = (ConstraintLayout.LayoutParams) phAnimationGems.getLayoutParams();
        // The gems cloud sits at 80% of the gems cell's left offset.
        params2.setMargins((int)(GameEngineController.getDisplayMetrics().getMetrics("phGems").left * 0.8), 0, 0, 0);
        phAnimationGems.getLayoutParams().height = displayMetrics.getMetrics("toolbarGroup").height;

        phAnimationLayout = fullView.findViewById(R.id.phAnimationLayout);
        phAnimationLayout.getLayoutParams().width = displayMetrics.getMetrics("phMoney").width;
        phAnimationLayout.getLayoutParams().height = displayMetrics.getMetrics("phMoney").height;
        ConstraintLayout.LayoutParams paramsPhAnimationLayout = (ConstraintLayout.LayoutParams) phAnimationLayout.getLayoutParams();
        // The gold popup is placed one cell height to the right of the money cell's left edge.
        paramsPhAnimationLayout.setMargins(displayMetrics.getMetrics("phMoney").left + displayMetrics.getMetrics("phMoney").height, displayMetrics.getMetrics("phMoney").top, 0, 0);

        phAnimationLayoutGems = fullView.findViewById(R.id.phAnimationLayoutGems);
        phAnimationLayoutGems.getLayoutParams().height = displayMetrics.getMetrics("phGems").height;
        ConstraintLayout.LayoutParams  paramsPhAnimationLayoutGems = (ConstraintLayout.LayoutParams) phAnimationLayoutGems.getLayoutParams();
        paramsPhAnimationLayoutGems.setMargins(displayMetrics.getMetrics("phGems").left, displayMetrics.getMetrics("phGems").top, 0, 0);

        phBudget = fullView.findViewById(R.id.phBudget);
        phBudgetGrowth = fullView.findViewById(R.id.phBudgetGrowth);
        phBudgetGems = fullView.findViewById(R.id.phBudgetGems);

        // The phGems metric's bottom value is used as the icon side and its right value as the
        // icon's right margin, matching setToolbarIcon's parameters.
        int width = displayMetrics.getMetrics("phGems").bottom;
        int height = displayMetrics.getMetrics("phGems").right;

        imgMoney = fullView.findViewById(R.id.imgMoney);
        imgGems = fullView.findViewById(R.id.imgResourcesGems);
        imgPopulation = fullView.findViewById(R.id.imgPopulation);
        imgRating = fullView.findViewById(R.id.imgRate);

        setToolbarIcon(imgMoney, width, height);
        setToolbarIcon(imgGems, width, height);
        setToolbarIcon(imgPopulation, width, height);
        setToolbarIcon(imgRating, width, height);

        timeLeft = fullView.findViewById(R.id.timeLeft);
        ConstraintLayout.LayoutParams paramsTimeLeft = (ConstraintLayout.LayoutParams) timeLeft.getLayoutParams();
        // The countdown sits above the bottom by two thirds of the info button's height.
        paramsTimeLeft.setMargins(0, 0, 0, (int) (displayMetrics.getMetrics("btInfo").height / 1.5));


        menuButton = fullView.findViewById(R.id.btMenu);
        setToolbarButtonPosition(menuButton, "btMenu", "btMenu2", displayMetrics);
        // Opens the settings dialog unless the state is saved or a dialog tagged "settingsDialog"
        // already exists. During an additional tutorial the menu toggle is unchecked again.
        menuButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                UserSettingsDialog userSettingsDialog = new UserSettingsDialog();
                KievanLog.main("AnyActivity -> show UserSettingsDialog");

                fragmentManager = getSupportFragmentManager();
                if (!savedInstanceStateDone && fragmentManager.findFragmentByTag("settingsDialog") == null) {
                    // Show DialogFragment
                    userSettingsDialog.show(fragmentManager, "settingsDialog");
                }
                if(InteractiveController.getInstance().isAdditionalTutorialStarted()){
                    menuButton.setChecked(false);
                }
            }
        });

        researchProgressBar = fullView.findViewById(R.id.researchProgressBar);
        // The three bar layers are replaced by scaled bitmaps. The progress layer is a
        // ClipDrawable clipped horizontally from the start edge, so it fills from left to right as
        // progress grows.
        LayerDrawable bar = (LayerDrawable) researchProgressBar.getProgressDrawable();
        bar.setDrawableByLayerId(android.R.id.background, new BitmapDrawable(getResources(),
                displayMetrics.getBitmap("btResearch")));
        bar.setDrawableByLayerId(android.R.id.progress, new ClipDrawable(new BitmapDrawable(getResources(), displayMetrics.getBitmap("btResearch2")), Gravity.START, ClipDrawable.HORIZONTAL));
        bar.setDrawableByLayerId(R.id.researchImage, new BitmapDrawable(getResources(), displayMetrics.getBitmap("btResearchIcon")));

        researchButton = fullView.findViewById(R.id.btResearch);
        setToolbarButtonPosition(researchButton, "btResearchButton", "btResearchButton", displayMetrics);
        researchButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                // Research opens outside the main tutorial and at tutorial step 3.
                if (InteractiveController.getInstance().getStep() == 0 || InteractiveController.getInstance().getStep()==3)
                    openFourResearch();
            }

        });

        shopButton = fullView.findViewById(R.id.btShop);
        setToolbarButtonPosition(shopButton, "btShop", "btShop2", displayMetrics);
        shopButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                openInAppShop();
            }

        });

        CalendarController calendarController = CalendarController.getInstance();

        pauseButton = fullView.findViewById(R.id.pauseButton);
        setToolbarButtonPosition(pauseButton, "btPause", "btPause2", displayMetrics);
        pauseButton.setToggle();
        // Pause works at any time, even during invasions, and records the pause toggle as checked.
        pauseButton.setOnClickListener(v -> {
            CalendarController.getInstance().pauseGame();
            CalendarController.getInstance().setCheckedButton(R.id.pauseButton);
            updateSpeedChecked(R.id.pauseButton);
        });

        normalButton = fullView.findViewById(R.id.playButton);
        setToolbarButtonPosition(normalButton, "btNormal", "btNormal2", displayMetrics);
        normalButton.setToggle();
        // Normal speed is refused during invasions, while paused, or on the 3D screen. A defeated
        // game keeps its clock stopped but still shows the toggle checked. The first play press is
        // stored in "FirstPlayPress" and ends the hint for good.
        normalButton.setOnClickListener(v -> {
            int count = InvasionController.getInstance().getInvasionCount().size();
            if (count != 0 || paused || GameEngineController.getContext() instanceof Map3DActivity) {
                return;
            }
            CalendarController calendar = CalendarController.getInstance();
            if (calendar.getGameTime().getIsDefeated() == 0) {
                calendar.playGameWithSpeed(CalendarController.NORMAL_SPEED);
            }
            calendar.setCheckedButton(R.id.playButton);
            updateSpeedChecked(R.id.playButton);
            if (isPlayBtnAnimation) {
                sharedPreferences.edit().putBoolean("FirstPlayPress", true).apply();
                ivPlayAnimFrame.setVisibility(View.GONE);
                ivPlayAnimFrame.clearAnimation();
                playAnimationStarted = false;
                playAnimationHandler.removeCallbacksAndMessages(null);
            }
        });

        acceleratedButton = fullView.findViewById(R.id.accelerateButton);
        setToolbarButtonPosition(acceleratedButton, "btAccelerated", "btAccelerated2", displayMetrics);
        acceleratedButton.setToggle();
        // When the acceleration purchase is active, accelerated speed follows the same rules as
        // normal speed. Without the purchase, the tap starts buying ACCELERATION.
        acceleratedButton.setOnClickListener(v -> {

            if (InAppShopController.getInstance().getAccelerationEnabled()) {
                int count = InvasionController.getInstance().getInvasionCount().size();
                if (count != 0 || paused || GameEngineController.getContext() instanceof Map3DActivity) {
                    return;
                }
                CalendarController calendar = CalendarController.getInstance();
                if (calendar.getGameTime().getIsDefeated() == 0) {
                    calendar.playGameWithSpeed(CalendarController.ACCELERATED_SPEED);
                }
                calendar.setCheckedButton(R.id.accelerateButton);
                updateSpeedChecked(R.id.accelerateButton);
                if (isPlayBtnAnimation) {
                    sharedPreferences.edit().putBoolean("FirstPlayPress", true).apply();
                    ivPlayAnimFrame.setVisibility(View.GONE);
                    ivPlayAnimFrame.clearAnimation();
                    playAnimationStarted = false;
                    playAnimationHandler.removeCallbacksAndMessages(null);
                }
                return;
            }
            buyInAppShopProduct(InAppPurchaseType.ACCELERATION, null);
        });

        // The toggles start from the speed stored in the calendar controller; any value other than
        // play or accelerate shows pause.
        if (calendarController.getCheckedButton() == R.id.accelerateButton) {
            pauseButton.setChecked(false);
            normalButton.setChecked(false);
            acceleratedButton.setChecked(true);
        } else if (calendarController.getCheckedButton() == R.id.playButton) {
            pauseButton.setChecked(false);
            normalButton.setChecked(true);
            acceleratedButton.setChecked(false);
        } else {
            pauseButton.setChecked(true);
            normalButton.setChecked(false);
            acceleratedButton.setChecked(false);
        }

        phDate = fullView.findViewById(R.id.phDate);
        ConstraintLayout.LayoutParams paramsDate = (ConstraintLayout.LayoutParams) phDate.getLayoutParams();
        paramsDate.setMargins(0, displayMetrics.getMetrics("phDate").top, 0, 0);
        phDate.setBackground(new BitmapDrawable(getResources(), displayMetrics.getBitmap("phDate")));


        phFlag = fullView.findViewById(R.id.phFlag);
        ConstraintLayout.LayoutParams paramsFlag = (ConstraintLayout.LayoutParams) phFlag.getLayoutParams();
        paramsFlag.setMargins(0, displayMetrics.getMetrics("phFlag").top, 0, 0);
        phFlag.setBackground(new BitmapDrawable(getResources(), displayMetrics.getBitmap("phFlag")));


        emblemBack = fullView.findViewById(R.id.emblemBack);
        emblemBack.setImageBitmap(displayMetrics.getBitmap("emblemBack"));
        emblemLarge = fullView.findViewById(R.id.emblemLarge);

        updateEmblem();

        // touches outside the round emblem are consumed so they don't trigger a click
        emblemBack.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    KievanLog.main("L0G: 1");
                    // Example for a 200x200 emblem: a press at (190, 190) is 90 px off-centre on
                    // both axes, and 8100+8100 = 16200 is not below 100² = 10000, so the press is
                    // consumed and no click follows. A press at (120, 110) gives 400+100 and goes
                    // through. Only ACTION_DOWN is tested, and half the width is used as the
                    // radius for both axes.
                    float x = event.getX() - (float) (v.getWidth() / 2);
                    float y = event.getY() - (float) (v.getHeight() / 2);
                    float h = (float) (v.getWidth() / 2);
                    return !(Math.pow(x, 2) + Math.pow(y, 2) < Math.pow(h, 2));
                }
                return false;
            }
        });
        emblemBack.setOnClickListener(clickCountryFlag);

        newsView = fullView.findViewById(R.id.newsView);
        // The news ticker is one twentieth of the screen height tall, placed a quarter of the
        // height down: 54 px at 270 px on a screen 1080 px tall.
        newsView.getLayoutParams().height = DisplayMetricsHelper.screenHeight / 20;
        ((ConstraintLayout.LayoutParams) newsView.getLayoutParams()).setMargins(0, DisplayMetricsHelper.screenHeight / 4, 0, 0);
        newsView.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                // After bandits appear, the ticker opens the map at them through the activity the
                // engine holds. The type is then cleared, so only one tap does this, while
                // isBandit stays set.
                if (isBandit) {
                    ((BaseActivity) GameEngineController.getContext())
                            .openMap(banditTypeForNotification,false,null,-1);
                    banditTypeForNotification = null;
                }
            }

        });

        btToolbar = fullView.findViewById(R.id.btToolbar);
        toolbarShade = fullView.findViewById(R.id.toolbarShade);
        ViewGroup.LayoutParams paramsBtToolbar = btToolbar.getLayoutParams();
        // The toolbar toggle is 4% of the screen height.
        paramsBtToolbar.height = (int) (DisplayMetricsHelper.screenHeight * 0.04);

        Glide.with(this).load(R.drawable.bt_toolbar_open).into(btToolbar);

        backgroundView = fullView.findViewById(R.id.backgroundView);

        robbersInfluenceButton = fullView.findViewById(R.id.icRobbersInfluence);

        // The subclass's own layout is added here, after the frame's side views were found and
        // before the resource cells below are looked up.
        getLayoutInflater().inflate(layoutResID, activityContent, true);

        btGemsGold = fullView.findViewById(R.id.btGemsGold);
        btPlayerResources = fullView.findViewById(R.id.btPlayerResources);
        btGemsGold.setToggle();
        btPlayerResources.setToggle();


        setToolbarButtonPosition(btGemsGold, "btGemsGold", "btGemsGold2", displayMetrics);
        setToolbarButtonPosition(btPlayerResources, "btResources", "btResources2", displayMetrics);

        // The side toggles show which toolbar was chosen last; gold-gems is the fallback.
        if (calendarController.getSideCheckedButton() == R.id.btPlayerResources) {
            btPlayerResources.setChecked(true);
            btGemsGold.setChecked(false);
        } else {
            btGemsGold.setChecked(true);
            btPlayerResources.setChecked(false);
        }

        pointerFirstCell = fullView.findViewById(R.id.toolPointRes);
        pointerSecondCell = fullView.findViewById(R.id.toolPointResTwo);
        pointerThirdCell = fullView.findViewById(R.id.toolPointResThree);

        countFirstCellConst = fullView.findViewById(R.id.toolTextRes);
        countSecondCell = fullView.findViewById(R.id.toolTextResTwo);
        countThirdCell = fullView.findViewById(R.id.toolTextResThree);

        resourceFirstCell = fullView.findViewById(R.id.toolIconRes);
        resourceSecondCell = fullView.findViewById(R.id.toolIconResTwo);
        resourceThirdCell = fullView.findViewById(R.id.toolIconResThree);

        fullView.findViewById(R.id.clickFirstCell).setOnClickListener(this);
        fullView.findViewById(R.id.clickSecondCell).setOnClickListener(this);
        fullView.findViewById(R.id.clickThreeCell).setOnClickListener(this);

        btGemsGold.setOnClickListener(this);
        btPlayerResources.setOnClickListener(this);

        // Cell text margins are fractions of the screen width. On a 1920 px screen the first cell
        // gets 147 px on the left and 101 px on the right.
        countFirstCellConst.getLayoutParams().height = displayMetrics.getMetrics("phGems").height;
        ((ConstraintLayout.LayoutParams) countFirstCellConst.getLayoutParams()).setMargins(DisplayMetricsHelper.getScreenWidth() / 13, displayMetrics.getMetrics("phGems").top, DisplayMetricsHelper.getScreenWidth() / 19, 0);

        ((ConstraintLayout.LayoutParams) countSecondCell.getLayoutParams()).setMarginStart(DisplayMetricsHelper.getScreenWidth() / 16);
        ((ConstraintLayout.LayoutParams) countSecondCell.getLayoutParams()).setMarginEnd(DisplayMetricsHelper.getScreenWidth() / 17);
        ((ConstraintLayout.LayoutParams) countThirdCell.getLayoutParams()).setMarginStart(DisplayMetricsHelper.getScreenWidth() / 17);
        ((ConstraintLayout.LayoutParams) countThirdCell.getLayoutParams()).setMarginEnd(DisplayMetricsHelper.getScreenWidth() / 15);

        icCountryInfo = fullView.findViewById(R.id.icCountryInfo);
        icCountryInfo.setOnClickListener(clickCountryFlag);

        ivPlayAnimFrame = fullView.findViewById(R.id.playButtonAnimation);

        // The frame, not the subclass layout, becomes the window content.
        super.setContentView(fullView);
        activityContent.invalidate();
        activityContent.setVisibility(View.VISIBLE);
        // The tutorial UI counts as not loaded until initTutorial attaches it, and clicks stay
        // locked until then.
        InteractiveController.getInstance().setUiLoaded(false);
        disableClicks();
        initTutorialTries = 0;
        initTutorial();
    }

    /**
     * Starts the play-button hint once, unless a first play press is already stored. The frame
     * gets fixed pixel margins of 25 on the left and 20 at the bottom, and the hint shape as its
     * image.
     */
    public void startPlayBtnAnimation() {
        if (!sharedPreferences.getBoolean("FirstPlayPress", false) &&
                !playAnimationStarted) {
            ConstraintLayout.LayoutParams layoutParams =
                    (ConstraintLayout.LayoutParams) ivPlayAnimFrame.getLayoutParams();
            layoutParams.setMargins(25, 0, 0, 20);

            ivPlayAnimFrame.setLayoutParams(layoutParams);
            ivPlayAnimFrame.setImageDrawable(ContextCompat
                    .getDrawable(this, R.drawable.bg_play_button_shape));
            startPlayAnimation();
            isPlayBtnAnimation = true;
        }
    }

    /**
     * Sets the ticker to the news controller's top message, on the engine's UI thread, only when
     * the text differs.
     */
    public void onNewsUpdated() {
        if (newsView != null && !NewsController.getInstance().getTopMessage()
                .equals(newsView.getText().toString())) {
            GameEngineController.runOnUiThread(() -> newsView.setText(NewsController.getInstance().getTopMessage()));
        }
    }

    /**
     * One hint round: it loads the scale animation, shows the frame, and plays the animation only
     * if the last check found the frame laid out. It hides the frame 600 ms later and schedules
     * the next round in 2500 ms. The loop runs until "FirstPlayPress" is stored, or until onPause
     * or a play press removes the handler's callbacks.
     */
    private void startPlayAnimation() {
        if (!sharedPreferences.getBoolean("FirstPlayPress", false)) {
            playBtnAnim = AnimationUtils.loadAnimation(this, R.anim.scale_play_frane);
            playBtnAnim.reset();
            ivPlayAnimFrame.setVisibility(View.VISIBLE);
            if (canAnimateFrame) {
                ivPlayAnimFrame.startAnimation(playBtnAnim);
                ivPlayAnimFrame.setVisibility(View.VISIBLE);
            } else {
                ivPlayAnimFrame.clearAnimation();
                ivPlayAnimFrame.setVisibility(View.INVISIBLE);
            }
            playAnimationStarted = true;
            TimerController.postDelayed( () -> this.ivPlayAnimFrame.setVisibility(View.INVISIBLE),600L);
            playAnimationHandler.postDelayed( () -> {
                    // Only animate while the frame has been laid out
                    canAnimateFrame =
                        ivPlayAnimFrame.getMeasuredHeight() != 0 ||
                        ivPlayAnimFrame.getMeasuredWidth() != 0;
                startPlayAnimation();
            }, 2500);
        }
    }

    /**
     * Positions a toolbar button from the normal metric's left and top values and gives it a
     * normal and an active bitmap from the two keys, such as "btMenu" and "btMenu2".
     */
    public void setToolbarButtonPosition(CustomShapeButton button, String sizeNormalDimen, String sizeActiveDimen,
                                         DisplayMetricsHelper helper) {
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) button.getLayoutParams();
        params.setMargins(helper.getMetrics(sizeNormalDimen).left,
                helper.getMetrics(sizeNormalDimen).top,
                0, 0);
        button.setBitmapNormal(new BitmapDrawable(getResources(), helper.getBitmap(sizeNormalDimen)));
        button.setBitmapActive(new BitmapDrawable(getResources(), helper.getBitmap(sizeActiveDimen)));
    }

    /**
     * Sets a cell's width and left margin from the named metric and sends its clicks to onClick.
     */
    public void setToolbarIconClick(View view, String sizeNormalDimen, DisplayMetricsHelper helper) {
        view.getLayoutParams().width = helper.getMetrics(sizeNormalDimen).width;
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) view.getLayoutParams();
        params.setMargins(helper.getMetrics(sizeNormalDimen).left, 0, 0, 0);
        view.setOnClickListener(this);
    }

    /**
     * Makes a square icon of side size with the given right margin and sends its clicks to
     * onClick.
     */
    public void setToolbarIcon(View view, int size, int right) {
        view.getLayoutParams().width = size;
        view.getLayoutParams().height = size;
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) view.getLayoutParams();
        params.setMargins(0, 0, right, 0);
        view.setOnClickListener(this);
    }

    /**
     * Shows or hides the population cell and the four toolbar icons; the money, gems and rating
     * text cells are left as they are.
     */
    public void toolbarGoldGemsVisibility(int visibility) {
        phLayoutPopulationConst.setVisibility(visibility);
        imgMoney.setVisibility(visibility);
        imgGems.setVisibility(visibility);
        imgPopulation.setVisibility(visibility);
        imgRating.setVisibility(visibility);
    }

    /**
     * Attaches the tutorial UI to the frame's container. At step -1 it first asks whether to
     * repeat the tutorial, then reruns with step 1 or 0. Otherwise it tries up to four times,
     * until the controller reports the UI loaded. Then, or after the last try, clicks are unlocked
     * unless a restart runs.
     */
    protected void initTutorial() {
        KievanLog.main("BaseActivity -> initTutorial()");
        if (InteractiveController.getInstance().getStep() == -1) {
            GameEngineController.onEvent(EventType.BASE_CONFIRM_MILITARY, new BundleUtil()
                .mes(R.string.tutorial_do_you_want_to_repeat_tutorial)
                .isCancelable(false)
                .confirm(StorageListener.put(() -> {
                    InteractiveController.getInstance().setStep(1);
                    initTutorial();
                }))
                .negate(StorageListener.put(() -> {
                    InteractiveController.getInstance().setStep(0);
                    initTutorial();
                }))
                .get());
            return;
        }

        // The first try comes after 20 ms, later ones after tries × 100 ms: 100, 200 and 300 ms.
        int tryTime = initTutorialTries == 0 ? 20 : initTutorialTries * 100;

        // Retry a few times until the tutorial UI has been attached
        Runnable task = () -> {
            InteractiveController.getInstance().uiLoaded((ViewGroup)
                    fullView.findViewById(R.id.activity_container));
            HighlightController.getInstance().setParentRoot((ViewGroup)
                    fullView.findViewById(R.id.activity_container));
            initTutorialTries++;
            // Gives up after the fourth try, when the count reaches 4.
            if (!InteractiveController.getInstance().isUiLoaded() && initTutorialTries <= 3) {
                initTutorial();
            } else if (!GameEngineController.isRestartInProcess()) {
                enableClicks();
            }
        };
        TimerController.postDelayed(task, tryTime);
    }

    /**
     * Opens the shop unless the state is saved, clicks are locked, a restart runs, this is already
     * the shop, or an additional tutorial runs. The current screen is finished unless the engine
     * context is MainActivity, so MainActivity is never finished by this call.
     */
    private void openInAppShop() {
        if (!savedInstanceStateDone &&
                !disabledClick &&
                !GameEngineController.isRestartInProcess() &&
                !(this instanceof InAppShopActivity) &&
                !InteractiveController.getInstance().isAdditionalTutorialStarted()) {
            startActivity(new Intent(this, InAppShopActivity.class));
            if (!(GameEngineController.getContext() instanceof MainActivity)) {
                finish();
            }
        }
    }

    /**
     * Same pattern for the research screen; there is no tutorial check here, since the research
     * button limits the steps.
     */
    private void openFourResearch() {
        if (!savedInstanceStateDone &&
                !disabledClick  &&
                !GameEngineController.isRestartInProcess() &&
                !(GameEngineController.getContext() instanceof FourResearchActivity)) {
            startActivity(new Intent(this, FourResearchActivity.class));
            if (!(GameEngineController.getContext() instanceof MainActivity)) {
                finish();
            }
        }
    }

    /**
     * Meetings open outside an additional tutorial, and not from the 3D screen.
     */
    private void openMeetingsActivity() {
        if (!savedInstanceStateDone &&
                !disabledClick &&
                !InteractiveController.getInstance().isAdditionalTutorialStarted() &&
                !(GameEngineController.getContext() instanceof Map3DActivity)) {
            startActivity(new Intent(this, MeetingsActivity.class));
            if (!(GameEngineController.getContext() instanceof MainActivity)) {
                finish();
            }
        }
    }

    /**
     * Missions are blocked at tutorial step 4 and during an additional tutorial.
     */
    private void openMissionsActivity() {
        if (!savedInstanceStateDone &&
                !disabledClick &&
                InteractiveController.getInstance().getStep() != 4 &&
                !InteractiveController.getInstance().isAdditionalTutorialStarted()) {
            startActivity(new Intent(this, MissionsActivity.class));
            if (!(GameEngineController.getContext() instanceof MainActivity)) {
                finish();
            }
        }
    }

    /**
     * During an additional tutorial, only step 3 of TUTORIAL_UNDER_ATTACK may open the campaigns.
     */
    private void openMilitaryCampaigns() {
        if (!savedInstanceStateDone && !disabledClick) {
            if (InteractiveController.getInstance().isAdditionalTutorialStarted() &&
                    (InteractiveController.getInstance().getStartedTutorialType() != MissionType.TUTORIAL_UNDER_ATTACK ||
                            InteractiveController.getInstance().getAdditionalStep() != 3)) {
                return;
            }
            KievanLog.user("AnyActivity -> MilitaryCampaigns");
            startActivity(new Intent(this, MilitaryCampaignsActivity.class));
            if (!(GameEngineController.getContext() instanceof MainActivity)) {
                finish();
            }
        }
    }

    /**
     * Opening the newspaper ends its highlighted icon, both on screen and in preferences.
     */
    private void openNewspaper() {
        if (!savedInstanceStateDone &&
                !disabledClick &&
                InteractiveController.getInstance().getStep() != 4 &&
                !InteractiveController.getInstance().isAdditionalTutorialStarted()) {
            KievanLog.user("AnyActivity -> Newspaper");
            runOnUiThread(() -> stopNewspaperAnimation());
            sharedPreferences.edit().putBoolean("NewspaperAnimation", false).apply();
            startActivity(new Intent(this, NewspaperActivity.class));
            if (!(GameEngineController.getContext() instanceof MainActivity)) {
                finish();
            }
        }
    }

    /**
     * Messages are blocked at step 4. During an additional tutorial, only step 1 of
     * TUTORIAL_UNDER_ATTACK may open them.
     */
    private void openMessages() {
        if (!savedInstanceStateDone &&
                !disabledClick &&
                InteractiveController.getInstance().getStep() != 4) {
            if (InteractiveController.getInstance().isAdditionalTutorialStarted() &&
                    (InteractiveController.getInstance().getStartedTutorialType() != MissionType.TUTORIAL_UNDER_ATTACK ||
                            InteractiveController.getInstance().getAdditionalStep() != 1)) {
                return;
            }
            KievanLog.user("AnyActivity -> Messages");
            startActivity(new Intent(this, MessagesActivity.class));
            if (!(GameEngineController.getContext() instanceof MainActivity)) {
                finish();
            }
        }
    }

    /**
     * Opens the 3D battle without a history entry and clears the engine's back stack;
     * OnOneClickListener.globalClick is called first. startOpen3DMap makes onPause leave the clock
     * alone.
     */
    public  void open3DMap() {
        if (!isFinishing()) {
            OnOneClickListener.globalClick();

            Intent intent = new Intent(this, Map3DActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startOpen3DMap = true;
            GameEngineController.clearBackStack();
            startActivity(intent);
        }
    }

    /**
     * Opens the 2D map with an optional bandit type, influence flag, mission and country id (-1
     * for none). The same extras go into a StackElement pushed on the engine's back stack, so the
     * map can be relaunched from it. A running clock is stopped and its speed passed on as
     * "LastSpeed".
     */
    public void openMap(BanditType type, boolean bandistsInfluence,
                        MissionType mission, int countryID) {
        if (!savedInstanceStateDone && !disabledClick &&
                (InteractiveController.getInstance().getStep() <= 0 ||
                        InteractiveController.getInstance().isAdditionalTutorialStarted())) {
            disableClicks();
            KievanLog.user("GdxMap - AnyActivity -> Map");
            Intent intent = new Intent(this, MapActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            StackElement stackElement = new StackElement(MapActivity.class);
            stackElement.setFlag(Intent.FLAG_ACTIVITY_NO_HISTORY);
            CalendarController controllerOfCalendar = CalendarController.getInstance();
            if (controllerOfCalendar.isPlayed()) {
                controllerOfCalendar.saveLastSpeed();
                intent.putExtra("LastSpeed", CalendarController.getInstance().getLastSpeed());
                stackElement.setLastSpeed(CalendarController.getInstance().getLastSpeed());
                controllerOfCalendar.stopGame();
            }
            if (type != null) {
                intent.putExtra("banditsType", type.toString());
                stackElement.setBanditsType(type.toString());
            }
            intent.putExtra("isBanditsInfluence", bandistsInfluence);
            stackElement.setBanditsInfluence(bandistsInfluence);
            if (mission != null) {
                intent.putExtra("mission", mission.toString());
                stackElement.setMission(mission.toString());
            }
            if (countryID > -1) {
                intent.putExtra("countryId", countryID);
                stackElement.setCountryId(countryID);
            }

            // With FromMap set in this screen's extras, back is pressed instead of launching a new
            // map.
            Bundle data = getIntent().getExtras();
            if (data != null && data.getBoolean("FromMap", false)) {
                onBackPressed();
            } else {
                // A loading dialog is shown with a 5000 ms close timer and progress 2, raised to 4
                // after 100 ms.
                LoadingMapDialog  loadingMapDialog = new LoadingMapDialog();
                loadingMapDialog.open = true;
                loadingMapDialog.timerClose(5000L);
                loadingMapDialog.show(fragmentManager, "mapLoading");
                loadingMapDialog.updateProgressBar(2);
                startActivity(intent);
                GameEngineController.addActivity(stackElement);
                if (!(GameEngineController.getContext() instanceof MainActivity)) {
                    finish();
                }
                TimerController.postDelayed(() ->
                    loadingMapDialog.updateProgressBar(4),100L);
            }
        }
    }

    /**
     * Same flow as openMap for the big research screen: the clock is stopped and its speed passed
     * on, a StackElement with the same extras is pushed, and the method goes back instead when
     * this screen was opened from the map.
     */
    public void openBigResearch(BigResearchGdxType bigResearchGdxType, BigResearchType mission) {
        if (!savedInstanceStateDone && !disabledClick) {
            disableClicks();
            KievanLog.user("Gdx - AnyActivity -> Map");
            Intent intent = new Intent(this, BigResearchActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            StackElement stackElement = new StackElement(BigResearchActivity.class);
            stackElement.setFlag(Intent.FLAG_ACTIVITY_NO_HISTORY);
            CalendarController controllerOfCalendar = CalendarController.getInstance();
            if (controllerOfCalendar.isPlayed()) {
                controllerOfCalendar.saveLastSpeed();
                intent.putExtra("LastSpeed", CalendarController.getInstance().getLastSpeed());
                stackElement.setLastSpeed(CalendarController.getInstance().getLastSpeed());
                controllerOfCalendar.stopGame();
            }

            boolean fromMap = false;
            Bundle data = getIntent().getExtras();
            if (data != null) {
                fromMap = data.getBoolean("FromMap", false);
            }
            intent.putExtra("BigResearchGdxType", bigResearchGdxType);
            stackElement.setBigResearchGdxType(bigResearchGdxType);
            if (mission != null) {
                intent.putExtra("mission", mission.toString());
                stackElement.setMission(mission.toString());
            }

            if (fromMap) {
                onBackPressed();
            } else {
                LoadingMapDialog loadingMapDialog = new LoadingMapDialog();
                loadingMapDialog.open = true;
                loadingMapDialog.timerClose(5000L);
                loadingMapDialog.show(fragmentManager, "mapLoading");
                loadingMapDialog.updateProgressBar(2);
                startActivity(intent);
                GameEngineController.addActivity(stackElement);
                if (!(GameEngineController.getContext() instanceof MainActivity)) {
                    finish();
                }
                TimerController.postDelayed(() ->
                        loadingMapDialog.updateProgressBar(4),100L);
            }
        }
    }

    /**
     * Glide loads are skipped while the screen is detached from the window.
     */
    private void startNewspaperAnimation() {
        if (newspaperButton != null && isAttachedToWindow) {
            Glide.with(this)
                .load(Integer.valueOf(R.drawable.bt_newspaper_active))
                .into(newspaperButton);
        }
    }

    private void stopNewspaperAnimation() {
        if (newspaperButton != null && isAttachedToWindow) {
            Glide.with(this)
                .load(Integer.valueOf(R.drawable.bt_newspaper))
                .into(newspaperButton);
        }
    }

    /**
     * The ad button shows only outside the main tutorial, with a network, and not on the big
     * research, 3D or shop screens.
     */
    public void updateAdButton() {
        if (InteractiveController.getInstance().getStep() <= 0 && GameEngineController.isNetworkAvailable() &&
                !(this instanceof BigResearchActivity) && !(this instanceof Map3DActivity) && !(this instanceof InAppShopActivity)) {
            adAnimationView.setVisibility(View.VISIBLE);
            adShade.setVisibility(View.VISIBLE);
        } else {
            adAnimationView.setVisibility(View.INVISIBLE);
            adShade.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Sets up the sell-out button and its countdown timer. The button is hidden during a tutorial
     * step, on Gdx screens, offline, before the sale window opens, and after it ends. Otherwise
     * the start GIF is loaded if its first start has not happened yet, and the remove GIF if it
     * has. A repeating timer then updates the countdown and drives the GIF.
     */
    public void addTimerForSellOut() {
        final SellOutInfoController sellOutController = SellOutInfoController.getInstance();
        sellOutController.createDateIfNeed();
        if (InteractiveController.getInstance().getStep() != 0 ||
                GameEngineController.getContext() instanceof BaseGdxActivity ||
                !GameEngineController.isNetworkAvailable() ||
                !SellOutInfoController.isTimeToAddSell() ||
                SellOutInfoController.isTimeToEnd()) {
            sellOutButton.setVisibility(View.INVISIBLE);
            sellOutTime.setVisibility(View.INVISIBLE);
        } else {
            // True while the sale still has to be announced. An AtomicBoolean lets the timer
            // callback change it, since a lambda cannot assign a local variable.
            AtomicBoolean isFirstDialog = new AtomicBoolean(!sellOutController.isFirstStartGifImage());
            sellOutButton.setVisibility(View.VISIBLE);
            // The countdown is visible from the start only when the first GIF start already
            // happened.
            if (sellOutController.isFirstStartGifImage()) {
                sellOutTime.setVisibility(View.VISIBLE);
            }

            sellOutAnimation = null;
            try {
                if (!sellOutController.isFirstStartGifImage()) {
                    sellOutAnimation = new GifDrawable(getResources(), R.drawable.bt_sell_out_start);
                } else {
                    sellOutAnimation = new GifDrawable(getResources(), R.drawable.bt_sell_out_remove);
                }
                stopAnimation(sellOutAnimation);
            } catch (IOException e) {
                e.printStackTrace();
            }

            sellOutButton.setImageDrawable(sellOutAnimation);
            sellOutTime.setText(SellOutInfoController.getLastTimeSell());
            sellOutCountAnimation = 0;

            SellOutInfoController tickController = SellOutInfoController.getInstance();
            // Each tick refreshes the countdown and cycles the sell-out animation
            TimerController.getInstance().startSellOut(StorageListener.put(() -> {
                // Worked trace before the announcement. Tick 3 plays the start GIF. Tick 5
                // announces the sale if a dialog may open and swaps in a stopped remove GIF. Ticks
                // ending in 0 play the GIF, and ticks ending in 5 swap in a fresh stopped remove
                // GIF. Once the sale is announced, tick 13 no longer plays, because the first
                // start now counts as done.
                TimerController.updateSynchronizedChangeSettingTime();
                sellOutTime.setText(SellOutInfoController.getLastTimeSell());
                sellOutCountAnimation ++;
                // Resume path: an animation was running when the screen paused and its frame was
                // saved. It continues from that frame, provided the GIF has more than 8 frames.
                if (GameEngineController.getInstance().isStartAnimationSellOut &&
                        GameEngineController.getShared().getInt("indexFrame", 0) > 0 &&
                        sellOutAnimation.getNumberOfFrames() > 8) {
                    this.startAnimationOne(sellOutAnimation);
                    GameEngineController.getShared().edit().putInt("indexFrame", 0).apply();
                    tickController.setFirstStartGifImage(!isFirstDialog.get());
                } else {
                    if ((sellOutCountAnimation % 10 == 0) || ((sellOutCountAnimation % 10 == 3) && !tickController.isFirstStartGifImage() && !GameEngineController.getInstance().isStartAnimationSellOut)) {
                        GameEngineController.getInstance().isStartAnimationSellOut = true;
                        GameEngineController.getShared().edit().putInt("indexFrame", 0).apply();
                        this.startAnimationOne(sellOutAnimation);
                        tickController.setFirstStartGifImage(!isFirstDialog.get());
                    } else {
                        if (sellOutCountAnimation % 10 == 5) {
                            // The countdown text stays hidden until the first swap on a tick whose
                            // count mod 10 is 5 and on which a dialog may open unasked (not during a
                            // 3D battle, a queued battle, a tutorial, ...), but only for a timer begun
                            // before the sale was announced; then the sale is announced, once, on the
                            // screen in front (the timer outlives the screen that began it). Until
                            // then the GIF start counts as not done, so a timer begun anew announces it.
                            if (isFirstDialog.get() && !GameEngineController.isNotAvailableStartAnyDialog()) {
                                sellOutTime.setVisibility(View.VISIBLE);
                                isFirstDialog.set(false);
                                GameEngineController.onEvent(EventType.SELL_OUT_START_DIALOG, null);
                            }
                            try {
                                sellOutAnimation = new GifDrawable(getResources(), R.drawable.bt_sell_out_remove);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            stopAnimation(sellOutAnimation);
                            GameEngineController.getInstance().isStartAnimationSellOut = false;
                            GameEngineController.getShared().edit().putInt("indexFrame", 0).apply();
                            sellOutButton.setImageDrawable(sellOutAnimation);
                            tickController.setFirstStartGifImage(!isFirstDialog.get());
                        }
                    }
                }

                // When the sale ends, the timer is cancelled and the hide runnable posted through
                // TimerController.
                if (SellOutInfoController.isTimeToEnd()) {
                    TimerController.getInstance().cancelSellOut();
                    TimerController.post(sellOutRunFinish);
                }
            }));
        }
    }

    /**
     * Reward amounts shown by the cloud: SINGLE adds +1000 to the budget figure, CONSTANT +40 to
     * the growth figure, and GEMS +30 gems. Other types show nothing.
     */
    public void startCloudAnimation(RewardingVideoAdType adType) {
        switch (adType) {
            case SINGLE:
                startCloudAnimation(true, false, 1000L);
                break;
            case CONSTANT:
                startCloudAnimation(false, false, 40L);
                break;
            case GEMS:
                startCloudAnimation(false, true, 30L);
                break;
            default:
                break;
        }
    }

    /**
     * Plays the cloud GIF over the gold or gems cell and shows the reward text from 700 to 1600
     * ms, then undoes any toolbar switch. It is skipped while toolbarGdxClosed is set or invasions
     * are pending. Example: with the resource toolbar showing, showCloud goes from 0 to 1 and
     * btGemsGold is clicked; at 1600 ms runBackToSelectedToolBar clicks btPlayerResources and
     * showCloud returns to 0.
     */
    public synchronized void startCloudAnimation(boolean isBudget, boolean isGems, long countGems) {
        if (toolbarGdxClosed) {return;}
        if (InvasionController.getInstance().getInvasionCount().size() > 0) {return;}

        if (GameEngineController.isMainToolBarIsVisible() && showCloud <= 0) showCloud--;
        else {
            btGemsGold.callOnClick();
            showCloud++;
        }

        // The two cloud GIFs are loaded once and reused by later calls.
        if (phMoneyAnimation == null || phGemsAnimation == null) {
            try {
                phMoneyAnimation = new GifDrawable(getResources(), R.drawable.bg_cloud_anim);
                phGemsAnimation = new GifDrawable(getResources(), R.drawable.bg_cloud_anim);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (isGems) {
            phAnimationGems.setImageDrawable(phGemsAnimation);
            startAnimationOne(phGemsAnimation);
            phBudgetGems.setText(String.format("+%s", String.valueOf(countGems)));
        } else {
            phAnimationGold.setImageDrawable(phMoneyAnimation);
            startAnimationOne(phMoneyAnimation);
            if (isBudget) {
                phBudget.setText(String.format("+%s", String.valueOf(countGems)));
                phBudgetGrowth.setVisibility(View.GONE);
            }
            else {
                // For a growth reward, the budget text is blanked with spaces and the growth text
                // shows the amount.
                phBudget.setText("            ");
                phBudgetGrowth.setText(String.format("+%s", String.valueOf(countGems)));
                phBudgetGrowth.setVisibility(View.VISIBLE);
            }
        }

        TimerController.postDelayed(() -> {
            if (isGems) {
                phAnimationLayoutGems.setVisibility(View.VISIBLE);
            } else {
                phAnimationLayout.setVisibility(View.VISIBLE);
            }
        }, 700);

        TimerController.postDelayed(() -> {
            if (isGems) {
                phAnimationLayoutGems.setVisibility(View.GONE);
            } else {
                phAnimationLayout.setVisibility(View.GONE);
            }
            runBackToSelectedToolBar();
        }, 1600);
    }

    /**
     * Undoes one step of showCloud: a positive count clicks back to the resource toolbar, a
     * negative one clicks btGemsGold.
     */
    private synchronized void runBackToSelectedToolBar() {
        if (showCloud > 0) {
            btPlayerResources.callOnClick();
            showCloud--;
        } else if (showCloud < 0) {
            btGemsGold.callOnClick();
            showCloud++;
        }
    }

    /**
     * A loop count of 0 means loop forever in this GIF library. The GIF is stopped at once, and
     * startAnimationOne later limits it to one loop.
     */
    public void stopAnimation(GifDrawable e) {
        e.setLoopCount(0);
        e.stop();
    }

    /**
     * Plays a GIF once, from the frame saved in "indexFrame". Every GIF started here shares that
     * key, so callers reset it to 0 where a fresh start is wanted.
     */
    public void startAnimationOne(GifDrawable e) {
        e.seekToFrame(GameEngineController.getShared().getInt("indexFrame", 0));
        e.start();
        e.setLoopCount(1);
    }

    /**
     * Retries every 400 ms while the lock screen is up. Once unlocked, it starts background music
     * when the setting is on and the music service's destroyServise flag is set. Otherwise it
     * reloads user settings once, if a reload is pending.
     */
    private void playMusic() {
        final KeyguardManager myKM = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        if (myKM.inKeyguardRestrictedInputMode()) {
            // screen locked
            TimerController.postDelayed(this::playMusic, 400);
        } else {
            // screen unlocked
            if (UserSettingsController.isPlayMusic() && BackgroundMusicService.destroyServise) {
                UserSettingsController.playBackgroundMusic();
            } else {
                if (UserSettingsController.settingsReloadPending) {
                    UserSettingsController.init();
                    UserSettingsController.settingsReloadPending = false;
                }
            }
        }
    }

    /**
     * Shows the toolbar last chosen with the side toggles.
     */
    public void updateResourcesToolbar() {
        if (CalendarController.getInstance().getSideCheckedButton() == R.id.btPlayerResources) {toggleAddToolbar();}
        else {toggleMainToolbar();}
    }

    /**
     * Drains the queues now that fragments may be committed. Pending dialogs are shown from the
     * last added back to the first, all under the tag "dialog", so isNoFragment checks by event
     * tag do not find them. Pending closes are dismissed only if the dialog is still attached to a
     * fragment manager; the others stay listed.
     */
    @Override
    protected void onResumeFragments() {

        savedInstanceStateDone = false;
        KievanLog.main("BaseActivity " + this.hashCode() + " -> savedInstanceStateDone -> onResumeFragments() == FALSE, " + savedInstanceStateDone);
        if (pendingDialogs != null && pendingDialogs.size() > 0) {
            KievanLog.main("BaseActivity -> onResumeFragments() -> showing " + pendingDialogs.size() + " pending dialogs");
            for (int i = pendingDialogs.size() - 1; i >= 0; i--) {
                // Stops showing if the state was saved again in the meantime.
                if (savedInstanceStateDone) {
                    break;
                }
                pendingDialogs.get(i).show(fragmentManager, "dialog");
                pendingDialogs.remove(i);

            }
        }
        if (pendingCloseDialogs != null && pendingCloseDialogs.size() > 0) {
            KievanLog.main("BaseActivity -> onResumeFragments() -> closing " + pendingCloseDialogs.size() + " pending dialogs needs to be closed");
            for (int i = pendingCloseDialogs.size() - 1; i >= 0; i--) {
                if (pendingCloseDialogs.get(i) != null && pendingCloseDialogs.get(i).getFragmentManager() != null) {
                    pendingCloseDialogs.get(i).dismiss();
                    pendingCloseDialogs.remove(i);
                }
            }
        }
        super.onResumeFragments();
    }

    /**
     * Ends the military notification animation if the timer reports it as active.
     */
    private void saveStateAnimateMilitaryAnimate() {
        if (TimerController.getInstance().isActivateState()) {
            TimerController.getInstance().setActivateState(false);
            TimerController.getInstance().removeAnimate();
        }
    }

    /**
     * A full save runs at most once per cooldown. When the cooldown is off (or the save is
     * forced), no earlier save thread is alive and no restart runs, a minimum-priority thread
     * saves the game, the cooldown is set and the save timer started. In every other case, unless
     * a restart runs, a separate thread runs the lighter database update instead. Both threads
     * check the restart state again, because a restart can begin before they run.
     */
    public void saveGame(boolean forceSave, boolean calledFromMain) {
        if (!saveOnCooldown || forceSave) {
            if ((saveThread == null || !saveThread.isAlive()) && !GameEngineController.isRestartInProcess()) {
                //Start saving thread
                KievanLog.main("BaseActivity -> saveGame() -> Save available and save thread dead, starting save");
                saveThread = new Thread(() -> {
                    if (!GameEngineController.isRestartInProcess() && (restartTask == null || restartTask.getStatus() != AsyncTask.Status.RUNNING)) {
                        GameEngineController.saveGame(calledFromMain);
                    }
                });
                saveThread.setPriority(Thread.MIN_PRIORITY);
                saveThread.start();
                saveOnCooldown = true;
                TimerController.getInstance().startSaveGame();
                return;
            }
        }

        if (!GameEngineController.isRestartInProcess()){
            Thread thread = new Thread(() -> {
                if (!GameEngineController.isRestartInProcess() && (restartTask == null || restartTask.getStatus() != AsyncTask.Status.RUNNING)) {
                    GameEngineController.executeUpdateToDB();
                }
            });
            thread.setPriority(Thread.MIN_PRIORITY);
            thread.start();
            if (saveOnCooldown) {
                KievanLog.main("BaseActivity -> saveGame() -> Save not available, on cooldown!");
            } else {
                KievanLog.main("BaseActivity -> saveGame() -> Save Thread alive, skipping saving");
            }
        }
    }

    /**
     * Reapplies a speed by clicking the matching toggle, so its listener runs; any id other than
     * play or accelerate means pause. It does nothing before setContentView has built the frame.
     * The play listeners refuse during invasions or while paused, leaving the clock as it was.
     */
    public void updateGameSpeed(int buttonId) {
        if (fullView == null) {
            return;
        }

        runOnUiThread(() -> {
            if (buttonId == R.id.accelerateButton) {
                acceleratedButton.callOnClick();
                return;
            }
            if (buttonId == R.id.playButton) {
                normalButton.callOnClick();
                return;
            }
            pauseButton.callOnClick();
        });
    }

    /**
     * Sets the three toggles for a speed. A no-tap period always shows pause. Play and accelerate
     * change the toggles only when no invasion is pending; otherwise the toggles stay as they
     * were.
     */
    public void updateSpeedChecked(int buttonId) {
        if (CalendarController.getInstance().isNoTapPeriod()) {buttonId = R.id.pauseButton;}
        switch (buttonId) {
            case R.id.pauseButton:
                pauseButton.setChecked(true);
                normalButton.setChecked(false);
                acceleratedButton.setChecked(false);
                break;

            case R.id.playButton:
                if (InvasionController.getInstance().getInvasionCount().size() == 0) {
                    pauseButton.setChecked(false);
                    normalButton.setChecked(true);
                    acceleratedButton.setChecked(false);
                }
                break;

            case R.id.accelerateButton:
                if (InvasionController.getInstance().getInvasionCount().size() == 0) {
                    pauseButton.setChecked(false);
                    normalButton.setChecked(false);
                    acceleratedButton.setChecked(true);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Daily tick: notifies population and law listeners and updates the budget and date, then
     * refreshes rating, news, research and the extra toolbar on the UI thread.
     */
    @Override
    public void onDayChanged(Date date) {
        UpdatesListener.update(PopulationUpdated.class);
        UpdatesListener.update(LawsUpdated.class);
        playerBudgetUpdated();

        updateDateUI(date);
        runOnUiThread(() -> {
            updateRatingUI();
            updateNewsUI();
            updateResearchUI();
            updateAddingToolbarAdapter();
            updateSelectedAdditionalToolbar();
        });
    }

    /**
     * On 1 January of any year except 2010 the scores are submitted. So 2011-01-01 submits, while
     * 2010-01-01 and 2011-02-01 do not.
     */
    private void updateDateUI(Date date) {
        String monthValue = (String) DateFormat.format("MM", date);
        String dayValue = (String) DateFormat.format("dd", date);
        if (monthValue.equals("01") && dayValue.equals("01")) {
            String yearValue = (String) DateFormat.format("yyyy", date);
            if (!yearValue.equals("2010")) {
                submitHighScore();
            }
        }

        String dateValue = DateFormatHelper.formatDate(date);
        updateCalendarView(dateValue);
    }

    /**
     * Budget cell text: the gold amount followed by the growth as a small superscript. The growth
     * is green with a plus sign when it is above zero, and red with its own sign otherwise, so a
     * growth of 20 shows a green +20 and a growth of 0 shows red.
     */
    public void playerBudgetUpdated() {
        if (isToolbarNotUpdate()) {
            return;
        }

        PlayerCountry playerCountry = PlayerCountry.getInstance();
        // Growth passes through double into BigDecimal, and its sign picks the colour below.
        BigDecimal budgetGrowth = BigDecimal.valueOf(playerCountry.getMainResources().getBudgetGrowth().doubleValue());

        BigDecimal budget = playerCountry.getResourcesByType(OtherResourceType.GOLD);
        String budgetGrowthStr = NumberHelp.get(budgetGrowth);
        String budgetStr = NumberHelp.get(budget);
        Spanned budgetString;
        if (budgetGrowth.compareTo(BigDecimal.ZERO) > 0) {
            budgetString = Html.fromHtml(budgetStr + "<font color='green' ><small><small><sup> +" + budgetGrowthStr + "</sup></small></small></font>");
        } else {
            budgetString = Html.fromHtml(budgetStr + "<font color='red'> <small><small><sup> " + budgetGrowthStr + "</sup></small></small></font>");
        }

        runOnUiThread(() -> phMoney.setText(budgetString));
    }

    /**
     * Gems cell, refreshed on the UI thread unless the toolbar is hidden or reloading.
     */
    public void updateGemsUI() {
        if (isToolbarNotUpdate()) return;
        runOnUiThread(() -> {
            NumberHelp.set(phGems, PlayerCountry.getInstance().getResourcesByType(IndustryType.GEMS));
        });
    }

    /**
     * Writes the in-game date and re-syncs the speed toggles. It is skipped during a restart,
     * after a controller recreation, or before the frame exists.
     */
    public void updateCalendarView(String date) {
        if (GameEngineController.isRestartInProcess() || GameEngineController.isControllerRestarted()) return;
        if (fullView == null) return;
        runOnUiThread(() -> {
            updateSpeedChecked(CalendarController.getInstance().getCheckedButton());
            phDate.setText(date);
        });
    }

    /**
     * Wrapper that runs updateRatingUI on the UI thread, for callers on other threads.
     */
    public void updateRating() {
        runOnUiThread(this::updateRatingUI);
    }

    /**
     * Rating cell, rounded to whole points. At 30 and above it is white, from 10 to 29 dark red,
     * and below 10 it blinks between red and white through a timer. So 9.6 rounds to 10 and stays
     * dark red without blinking.
     */
    public void updateRatingUI() {
        if (isToolbarNotUpdate()) {
            return;
        }

        double rating = PlayerCountry.getInstance().getMainResources().getRating();
        long rating2 = Math.round(rating);

        phRating.setText(String.valueOf(rating2));
        if (rating2 < 30 && rating2 >= 10) {
            phRating.setTextColor(getResources().getColor(R.color.colorDarkRed));
            TimerController.getInstance().cancelUpdateRatingDown();
        } else if (rating2 < 10) {
            // blinks the rating between red and white
            TimerController.getInstance().startUpdateRatingDown(StorageListener.put(new ConfirmPositive() {
                boolean color = false;
                @Override
                public void onPositive() {
                    if (color) {
                        phRating.setTextColor(getResources().getColor(R.color.colorDarkRed));
                    } else {
                        phRating.setTextColor(getResources().getColor(R.color.colorWhite));
                    }
                    color = !color;
                }
            }));
        } else {
            phRating.setTextColor(getResources().getColor(R.color.colorWhite));
            TimerController.getInstance().cancelUpdateRatingDown();
        }
    }

    private void updateNewsUI() {
        onNewsUpdated();
    }

    /**
     * Research bar: progress maps 0-100% to 5-95 through 0.9×percent+5, truncated, and no research
     * shows 0. A result of exactly 50 is shown as 51: 50% gives 45+5 = 50, displayed as 51, while
     * 60% gives 59.
     */
    private void updateResearchUI() {
        if (GameEngineController.isRestartInProcess() || GameEngineController.isControllerRestarted() || fullView == null) {
            return;
        }

        PlayerCountry playerCountry = PlayerCountry.getInstance();
        BigResearchType bigResearchType = playerCountry.getCurrentResearch();
        BigResearchController controller = BigResearchController.getInstance();
        int progress = 0;
        if (bigResearchType != BigResearchType.RESEARCH_NOTHING && bigResearchType != null) {
            double progressProcent = controller.getProcentProgress(bigResearchType);
            progress = (int) (0.9 * progressProcent) + 5;
        }
        researchProgressBar.setProgress(progress != 50 ? progress : 51);
    }

    /**
     * The extra toolbar cells are refreshed only while that toolbar is shown and no restart runs.
     */
    public void updateSelectedAdditionalToolbar() {
        if (GameEngineController.isRestartInProcess() || GameEngineController.isMainToolBarIsVisible()) {
            return;
        }

        updateSelectToolbar(1, countFirstCellConst, resourceFirstCell);
        updateSelectToolbar(2, countSecondCell, resourceSecondCell);
        updateSelectToolbar(3, countThirdCell, resourceThirdCell);
    }

    /**
     * Redraws the popup list, posted to its view. Nothing happens before the popup was created or
     * while the main toolbar shows.
     */
    public void updateAddingToolbarAdapter() {
        if (adapter != null && !GameEngineController.isMainToolBarIsVisible()){
            recyclerPopup.post(()-> {
                adapter.notifyDataSetChanged();
            });
        }
    }

    @Override
    public void messageAdded(List<Message> messages) {
        runOnUiThread(this::updateMessagesButton);
    }

    @Override
    public void messageDeleted(int id) {
        runOnUiThread(this::updateMessagesButton);
    }

    /**
     * Before a country is chosen ("FirstLoadGameSelectCountry" unset), the emblem follows
     * GameEngineController.playerCountryId; after that, it follows the player's country.
     */
    public void updateEmblem() {
        SharedPreferences shared = GameEngineController.getShared();
        if (!shared.getBoolean("FirstLoadGameSelectCountry", false)) {
            updateEmblem(GameEngineController.playerCountryId);
        } else {
            updateEmblem(PlayerCountry.getInstance().getId());
        }
    }

    public void updateEmblem(int playerCountry) {
        emblemLarge.setImageBitmap(ResByName.countryEmblemById(playerCountry));
    }

    /**
     * Urgent messages take priority over unread ones, and unread messages over none.
     */
    public void updateMessagesButton() {
        if (!isAttachedToWindow) return;
        if (MessagesController.getInstance().hasUrgent()) {
            Glide.with(this).load(R.drawable.bt_messages_urgent).into(messagesButton);
        } else if (MessagesController.getInstance().hasUnread()) {
            Glide.with(this).load(R.drawable.bt_messages_new).into(messagesButton);
        } else {
            Glide.with(this).load(R.drawable.bt_messages_empty).into(messagesButton);
        }
    }

    @Override
    public void bigResearchUpdated(BigResearchType bigResearchType) {
        runOnUiThread(this::updateResearchUI);
    }

    @Override
    public void onNewspaperUpdated() {
        animateNewspaperButton();
    }

    /**
     * Meeting count badge. Because && binds tighter than ||, the button is hidden on the big
     * research and 3D screens whatever the count. On the meetings screen both branches hide it,
     * and elsewhere a count of 0 hides it. Otherwise it shows the count: 2 unvoted meetings on the
     * main screen show "2".
     */
    public void onPendingMeetingsUpdated() {
        final int share = MeetingsController.getInstance().getUnvotedMeetingsAmount();

        runOnUiThread(() -> {
            if (share > 0 && GameEngineController.getContext() instanceof MeetingsActivity || GameEngineController.getContext() instanceof BigResearchActivity || GameEngineController.getContext() instanceof Map3DActivity) {
                meetingsText.setVisibility(View.INVISIBLE);
                meetingsButton.setVisibility(View.INVISIBLE);
            } else if (share > 0) {
                meetingsText.setText(String.valueOf(share));
                meetingsText.setVisibility(View.VISIBLE);
                meetingsButton.setVisibility(View.VISIBLE);
            } else {
                meetingsText.setVisibility(View.INVISIBLE);
                meetingsButton.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * With active newspaper news, the icon is highlighted now and the state saved, so later
     * screens show it too until the newspaper opens.
     */
    private void animateNewspaperButton() {
        if (GameEngineController.getInstance().getNewspaperController().getNewspaperActiveNewsList().size() > 0) {
            sharedPreferences = getApplicationContext().getSharedPreferences("SharedPrefs2", 0);
            runOnUiThread(this::startNewspaperAnimation);
            sharedPreferences.edit().putBoolean("NewspaperAnimation", true).apply();
        }
    }

    /**
     * Population cell: white when getHaveResourcesByType confirms the player holds a tenth of this
     * country's entry in CountryConstants.populations, and dark red otherwise. An entry of
     * 5,000,000 puts the line at 500,000.
     */
    @Override
    public void populationChanged() {
        if (isToolbarNotUpdate()) {
            return;
        }

        final PlayerCountry playerCountry = PlayerCountry.getInstance();
        if (playerCountry.getMainResources().getPopulation() == null) {
            return;
        }
        int colorRes;
        if (playerCountry.getHaveResourcesByType(OtherResourceType.POPULATION,
                new BigDecimal(CountryConstants.populations[PlayerCountry.getInstance().getId()] / 10))) {
            colorRes = getResources().getColor(R.color.colorWhite);
        } else {
            colorRes = getResources().getColor(R.color.colorDarkRed);
        }
        final int color = colorRes;

        runOnUiThread(() -> {
            NumberHelp.set(phPopulation, playerCountry.getMainResources().getPopulation());
            phPopulation.setTextColor(color);
        });
    }

    /**
     * True when the main toolbar is hidden, a restart or controller recreation is under way, the
     * frame is not built, or the player model or its main resources are missing. The toolbar
     * updates return early in that case.
     */
    public boolean isToolbarNotUpdate() {
        return !(GameEngineController.isMainToolBarIsVisible() && !GameEngineController.isRestartInProcess() && !GameEngineController.isControllerRestarted() && fullView != null && PlayerCountry.getInstance() != null &&
                PlayerCountry.getInstance().getMainResources() != null);
    }

    /**
     * Ignored while the screen is paused.
     */
    public void changeImageMilitaryButton(int res) {
        if (paused) {return;}
        if (notificationButton != null) notificationButton.setImageResource(res);
    }

    /**
     * Military button icon. Under attack with the "NotificationUpdate" setting on, it picks the
     * active or inactive icon from the timer's isActiveNotification and starts the military
     * animation, unless that animation already runs. With the setting off, it shows the inactive
     * icon. Not under attack, it shows the empty or the normal icon depending on whether campaign
     * actions exist, and stops the animation. Both values are read before posting, so the UI step
     * uses one snapshot.
     */
    @Override
    public void militaryActionsUpdated() {
        if (GameEngineController.isRestartInProcess() || GameEngineController.isControllerRestarted()) {
            return;
        }

        boolean shouldMonitor = GameEngineController.getShared().getBoolean("NotificationUpdate", false);
        boolean actionsBombed = InvasionController.getInstance().getPlayerUnderAttack();
        runOnUiThread(() -> {
            if (notificationButton != null) {
                if (actionsBombed) {
                    if (shouldMonitor) {
                        if (!TimerController.getInstance().isActivateState()) {
                            if (TimerController.getInstance().isActiveNotification) {
                                changeImageMilitaryButton(R.drawable.bt_notification_deactive);
                            } else {
                                changeImageMilitaryButton(R.drawable.bt_notification_active);
                            }
                            TimerController.getInstance().startAnimationMilitaryActions();
                        }
                    } else {
                        notificationButton.setImageResource(R.drawable.bt_notification_deactive);
                    }
                } else {
                    if (CampaignsViewController.getInstance().getActionList().size() == 0) {
                        notificationButton.setImageResource(R.drawable.bt_notification_empty);
                        saveStateAnimateMilitaryAnimate();
                    } else {
                        notificationButton.setImageResource(R.drawable.bt_notification);
                        saveStateAnimateMilitaryAnimate();
                    }
                }
            }
        });
    }

    /**
     * The fragment under the event's tag must be a BaseDialog; a missing one is ignored.
     */
    public void destroyOpenDialog(EventType eventType) {
        BaseDialog dialog = (BaseDialog) fragmentManager.findFragmentByTag(String.valueOf(eventType));
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Closes every build, draft, nuclear and dismiss dialog that could block a new one.
     */
    public void destroyAnotherInstantDialog() {
        destroyOpenDialog(EventType.INSTANT_BUILD);
        destroyOpenDialog(EventType.CANCEL_BUILD);
        destroyOpenDialog(EventType.BUILD_CONSTRUCTION);
        destroyOpenDialog(EventType.ARMY_BUILD_CONSTRUCTION);
        destroyOpenDialog(EventType.DRAFT_PEASANTS);
        destroyOpenDialog(EventType.NUCLEAR_MBR);
        destroyOpenDialog(EventType.DISMISS_ARMY);
    }

    /**
     * True when nothing is attached under the event's tag. Dialogs still in the queue, and queued
     * dialogs already shown under the tag "dialog", are not seen.
     */
    public boolean isNoFragment(EventType eventType) {
        return fragmentManager.findFragmentByTag(String.valueOf(eventType)) == null;
    }

    /**
     * Picks the dialog for the given event and shows it, or queues it while the activity
     * cannot show dialogs.
     */
    public void onEvent(EventType event, Bundle args) {
        KievanLog.main("BaseActivity -> onEvent() -> trying to show " + event + " dialog");
        DialogFragment dialog = null;
        // onEvent may arrive before onCreate has assigned the manager.
        if (fragmentManager == null) {
            fragmentManager = getSupportFragmentManager();
        }
        // The event name is the fragment tag, so each case can refuse a second copy of the same
        // dialog.
        String dialogTag = String.valueOf(event);
        switch (event) {
            case EVENT_INFO:
                dialog = new EventInfoDialog();
                break;
            case EVENT_PRODUCTION_INFO:
                dialog = new ProductionInfoDialog();
                break;
            case EVENT_STORAGE_INFO:
                dialog = new StorageInfoDialog();
                break;
            case STORAGE:
                // findFragmentByTag(dialogTag) == null is the same test as isNoFragment(event);
                // both forms appear below.
                if (fragmentManager.findFragmentByTag(dialogTag) == null) {
                    dialog = new StorageDialog();
                }
                break;
            case INSTANT_BUILD:
                // Build dialogs exclude one another: an instant build opens only if no cancel,
                // draft, army build, build, dismiss or nuclear dialog is attached. At tutorial
                // step 15, an instant build dialog that is already attached does not block a new
                // one.
                if ((isNoFragment(event) || InteractiveController.getInstance().getStep() == 15)
                        && isNoFragment(EventType.CANCEL_BUILD)
                        && isNoFragment(EventType.DRAFT_PEASANTS)
                        && isNoFragment(EventType.ARMY_BUILD_CONSTRUCTION)
                        && isNoFragment(EventType.BUILD_CONSTRUCTION)
                        && isNoFragment(EventType.DISMISS_ARMY)
                        && isNoFragment(EventType.NUCLEAR_MBR)) {
                    dialog = new InstantBuildDialog();
                }
                break;
            case MOVEMENT:
                dialog = new MovementOnMapDialog();
                break;
            // No dialog here: this opens the map focused on the "countryId" in args, so args must
            // not be null.
            case OPEN_MAP_OF_DIALOG:
                int countryId = args.getInt("countryId");
                openMap(null, false, null, countryId);
                break;
            case BUILD_CONSTRUCTION:
                // Build, army build and nuclear dialogs are blocked only by their own tag and by
                // the cancel and instant dialogs.
                if (isNoFragment(event)
                        && isNoFragment(EventType.CANCEL_BUILD)
                        && isNoFragment(EventType.INSTANT_BUILD)) {
                    dialog = new BuildConstructionDialog();
                }
                break;
            case CANCEL_BUILD:
                if (isNoFragment(event)
                        && isNoFragment(EventType.INSTANT_BUILD)
                        && isNoFragment(EventType.DRAFT_PEASANTS)
                        && isNoFragment(EventType.ARMY_BUILD_CONSTRUCTION)
                        && isNoFragment(EventType.BUILD_CONSTRUCTION)
                        && isNoFragment(EventType.DISMISS_ARMY)
                        && isNoFragment(EventType.NUCLEAR_MBR)) {
                    dialog = new BuildCancelDialog();
                }
                break;
            case NUCLEAR_MBR:
                if (isNoFragment(event) && isNoFragment(EventType.CANCEL_BUILD) && isNoFragment(EventType.INSTANT_BUILD)) {
                    dialog = new NuclearMbrDialog();
                }
                break;
            case NUCLEAR_WARFARE:
                dialog = new NuclearWarfareDialog();
                break;
            case ASK_ATTACK:
                if (isNoFragment(event)) {
                    dialog = new AskAttackDialog();
                }
                break;
            case ATTACK_COUNTRY:
                dialog = new AttackCountryDialog();
                // Also listed for closing, so the next onResumeFragments dismisses it if it is
                // still attached.
                pendingCloseDialogs.add(dialog);
                break;
            case ARMY_BUILD_CONSTRUCTION:
                if (isNoFragment(event)
                        && isNoFragment(EventType.CANCEL_BUILD)
                        && isNoFragment(EventType.INSTANT_BUILD)) {
                    dialog = new ArmyBuildConstructionDialog();
                }
                break;
            case DRAFT_PEASANTS:
                // Drafting peasants is also blocked by an open dismiss dialog.
                if (isNoFragment(event)
                        && isNoFragment(EventType.CANCEL_BUILD)
                        && isNoFragment(EventType.INSTANT_BUILD)
                        && isNoFragment(EventType.DISMISS_ARMY)) {
                    dialog = new DraftPeasantsDialog();
                }
                break;
            case DRAFT_MERCENARIES:
                if (isNoFragment(event)) {
                    dialog = new DraftMercenariesDialog();
                }
                break;
            case DRAFT_INFO:
                if (fragmentManager.findFragmentByTag(dialogTag) == null) {
                    dialog = new DraftInfoDialog();
                }
                break;
            case POPULATION_DRAFT:
                if (fragmentManager.findFragmentByTag(dialogTag) == null) {
                    dialog = new PopulationDraftDialog();
                }
                break;
            case POPULATION_DRAFT_INFO:
                if (fragmentManager.findFragmentByTag(dialogTag) == null) {
                    dialog = new PopulationDraftInfoDialog();
                }
                break;
            case DESERTION_ARMY:
                dialog = new DesertionDialog();
                break;
            case DISMISS_ARMY:
                // Dismissing the army is blocked by build and draft dialogs, including the
                // mercenaries draft.
                if (isNoFragment(event)
                        && isNoFragment(EventType.CANCEL_BUILD)
                        && isNoFragment(EventType.INSTANT_BUILD)
                        && isNoFragment(EventType.BUILD_CONSTRUCTION)
                        && isNoFragment(EventType.DRAFT_PEASANTS)
                        && isNoFragment(EventType.DRAFT_MERCENARIES)) {
                    dialog = new DismissArmyDialog();
                }
                break;
            case REAL_DISMISS_ARMY:
                dialog = new ReallyDismissArmyDialog();
                break;
            case DRILL:
                if (fragmentManager.findFragmentByTag(dialogTag) == null) {
                    dialog = new DrillLevelDialog();
                }
                break;
            case SEND_HELP:
                if (fragmentManager.findFragmentByTag(dialogTag) == null) {
                    dialog = new SendHelpDialog();
                }
                break;
            case SEND_ARMY:
                if (isNoFragment(event)) {
                    dialog = new SendArmyDialog();
                }
                break;
            case SEND_RESOURCE_DIALOG:
                if (fragmentManager.findFragmentByTag(dialogTag) == null) {
                    dialog = new SendResourcesDialog();
                }
                break;
            case COUNTRY_ON_MAP:
                // An "Exit" key in args allows a second copy. During a restart load nothing opens.
                if (fragmentManager.findFragmentByTag(dialogTag) == null || args.containsKey("Exit")) {
                    boolean isRestartLoadingStatus = GameEngineController.getShared().getBoolean("RestartLoadingStatus",
                            false);
                    if (isRestartLoadingStatus) {
                        return;
                    }
                    dialog = new CountryInfoAllDialog();
                }
                break;
            case BANDITS_ON_MAP:
                if (fragmentManager.findFragmentByTag(dialogTag) == null) {
                    dialog = new MapBanditsDialog();
                }
                break;
            case ALL_ANNEXED_COUNTRIES:
                if (isNoFragment(event)) {
                    dialog = new AllAnnexedCountriesDialog();
                }
                break;
            case ANNEXED_COUNTRY:
                if (isNoFragment(event)) {
                    dialog = new AnnexedCountryDialog();
                }
                break;
            case COUNTRY_MESSAGE:
                if (isNoFragment(event)) {
                    dialog = new CountryMessageDialog();
                }
                break;
            case ANNEXED_DATA:
                if (isNoFragment(event)) {
                    dialog = new AnnexedDataDialog();
                }
                break;
            case RESEARCH_DIALOG:
                if (isNoFragment(event)) {
                    dialog = new ResearchDialog();
                }
                break;
            // No defeat dialog during a restart. Otherwise every other dialog is dismissed on the
            // UI thread (dismissAllDialogs keeps a GameOverDialog), and one is added if none
            // exists yet.
            case DEFEAT:
                if (GameEngineController.isRestartInProcess()) {
                    return;
                }
                runOnUiThread(() -> dismissAllDialogs(getSupportFragmentManager()));
                if (fragmentManager.findFragmentByTag(dialogTag) == null) {
                    dialog = new GameOverDialog();
                }
                break;
            case BASE_INFO:
                dialog = new BaseInfoDialog();
                break;
            case BASE_CONFIRM_MILITARY:
                dialog = new BaseConfirmationMilitaryDialog();
                break;
            case FREE_COUNTRY:
                if (fragmentManager.findFragmentByTag(dialogTag) == null) {
                    dialog = new FreeCountryDialog();
                }
                break;
            case SABOTAGE_INFO:
                if (fragmentManager.findFragmentByTag(dialogTag) == null) {
                    dialog = new SabotageInfoDialog();
                }
                break;
            case SPY_SABOTAGE:
                if (isNoFragment(event)) {
                    dialog = new SpySabotageDialog();
                }
                break;
            case STATISTIC_INFO:
                dialog = new StatisticInfoDialog();
                break;
            case INCOME_OTHER:
                if (isNoFragment(event)) {
                    dialog = new IncomeOtherStatisticDialog();
                }
                break;
            case CONFIRM_DIALOG:
                if (isNoFragment(event)) {
                    dialog = new ConfirmationDialog();
                }
                break;
            case PAUSE_CONFIRM_DIALOG:
                if (isNoFragment(event)) {
                    dialog = new ConfirmationPauseGameDialog();
                }
                break;
            case VICTORY_DIALOG:
                if (isNoFragment(event)) {
                    dialog = new VictoryDialog();
                }
                break;
            case TROPHY:
                dialog = new TrophyDialog();
                break;
            case UNAVAILABLE_RESOURCE:
                if (fragmentManager.findFragmentByTag(dialogTag) == null) {
                    dialog = new UnavailableResourceInfoDialog();
                }
                break;
            case FREE_EVERYDAY_RESOURCE:
                if (isNoFragment(event)) {
                    dialog = new FreeEverydayResourceDialog();
                }
                break;
            case ASSESS_TRANSLATION:
                if (fragmentManager.findFragmentByTag(dialogTag) == null) {
                    dialog = new AssessTranslationDialog();
                }
                break;
            case MEETINGS_ADD_DIALOG:
                if (fragmentManager.findFragmentByTag(dialogTag) == null) {
                    dialog = new MeetingsAddDialog();
                }
                break;
            case VOTING:
                dialog = new MeetingsVotesDialog();
                break;
            case MEETING_PROD_RESTRICTED:
                if (isNoFragment(event)) {
                    dialog = new MeetingProductionRestrictedDialog();
                }
                break;
            case SELL_OUT:
                if (isNoFragment(event)) {
                    dialog = new SellOutInfoDialog();
                }
                break;
            case SELL_OUT_SUBSCRIPTION:
                if (isNoFragment(event)) {
                    dialog = new SellOutSubscriptionDialog();
                }
                break;
            case SUBSCRIPTION_EXPIRED:
                // Not shown while SubscriptionExpiredDialog.subscriptionShowOne is set.
                if (isNoFragment(event) && !SubscriptionExpiredDialog.subscriptionShowOne) {
                    dialog = new SubscriptionExpiredDialog();
                }
                break;
            case HELP_TO_ALL:
                if (isNoFragment(event)) {
                    dialog = new HelpToAllDialog();
                }
                break;
            case START_WAR3D:
                // Non-null args force a new war dialog even when one is already attached; a
                // finishing screen never gets one.
                if (!isFinishing() && (isNoFragment(event) || args != null)) {
                    dialog = new StartWar3dDialog();
                }
                break;
            case MINISTRY_BUILD_INFO:
                if (isNoFragment(event)) {
                    dialog = new MinistryBuildInfoDialog();
                }
                break;
            case MINISTRY_BUILD_CONSTRUCTION:
                if (isNoFragment(event)) {
                    dialog = new MinistryBuildConstructionDialog();
                }
                break;
            case ARMY_BUILD_INFO:
                if (isNoFragment(event)) {
                    dialog = new ArmyBuildInfoDialog();
                }
                break;
            case LOSSES_DIALOG:
                dialog = new LossesDialog();
                break;
            case EPIDEMY:
                dialog = new EpidemyDialog();
                break;
            case PARLEY_NO_INVADERS:
                if (fragmentManager.findFragmentByTag(dialogTag) == null) {
                    dialog = new ParleyNoInvaders();
                }
                break;
            case TRADE_DEAL_BUYSELL:
                if (fragmentManager.findFragmentByTag(dialogTag) == null) {
                    dialog = new TradeDealBuySellDialog();
                }
                break;
            case TRADE_DEAL_SELL_EVERYTHING:
                if (fragmentManager.findFragmentByTag(dialogTag) == null) {
                    dialog = new TradeDealSellEverythingDialog();
                }
                break;
            case THANKS:
                if (isNoFragment(event)) {
                    dialog = new InAppShopThanksDialog();
                }
                break;
            case NOT_GEMS:
                if (isNoFragment(event)) {
                    dialog = new NotGemsDialog();
                }
                break;
            case RATE_GAME:
                if (isNoFragment(event)) {
                    dialog = new RateGameDialog();
                }
                break;
            case CONFIRM_BIG_RESEARCH_DIALOG:
                if (isNoFragment(event)) {
                    dialog = new ConfirmationBigResearchDialog();
                }
                break;
            case BIG_RESEARCH_DIALOG:
                if (isNoFragment(event)) {
                    dialog = new BigResearchDialog();
                }
                break;
            case TRADE_STOCK:
                if (fragmentManager.findFragmentByTag(dialogTag) == null) {
                    dialog = new TradeStockDialog();
                }
                break;
            case TRADE_AGREEMENT:
                if (fragmentManager.findFragmentByTag(dialogTag) == null) {
                    dialog = new TradeAgreementDialog();
                }
                break;
            case TRADE_INFO_WITH_OPTIONS:
                if (fragmentManager.findFragmentByTag(dialogTag) == null) {
                    dialog = new TradeInfoDialogWithOptions();
                }
                break;
            case LIBERALISM_DIALOG:
                dialog = new IdeologyPayDialog();
                break;
            case DIPLOMACY_CONFIRM_DIALOG:
                // An "Exit" key allows a second copy. When one is already attached, args must be
                // non-null for that check.
                if (isNoFragment(event) || args.containsKey("Exit")) {
                    dialog = new ConfirmationDiplomacyDialog();
                }
                break;
            case DIPLOMACY_EMBASSY:
                if (fragmentManager.findFragmentByTag(dialogTag) == null) {
                    dialog = new DiplomacyEmbassyDialog();
                }
                break;
            case DIPLOMACY_TREATY:
                dialog = new DiplomacyTreatyDialog();
                break;
            case DIPLOMACY_TREATY_BREAK:
                if (isNoFragment(event)) {
                    dialog = new DiplomacyTreatyBreakDialog();
                }
                break;
            case OFFICER_RANK:
                if (isNoFragment(event)) {
                    dialog = new OfficersRankSelectionDialog();
                }
                break;
            // No dialog here: this jumps straight to the 3D map.
            case OPEN_3D_MAP_DIALOG:
                open3DMap();
                break;
            // A tap, with null args, stops the clock, while onResume and back navigation pass an
            // empty bundle so the clock keeps running. The dialog is also pushed on the engine's
            // back stack, which is how onResume and onBackPressed know to reshow it.
            case PLAYER_COUNTRY_INFO:
                if (fragmentManager.findFragmentByTag(dialogTag) == null) {
                    if (args == null) {
                        CalendarController.getInstance().stopGame();
                    }
                    dialog = new PlayerCountryInfoDialog();
                    GameEngineController.addActivity(new StackElement(PlayerCountryInfoDialog.class));
                }
                break;
            case CHANGE_PLAYER_COUNTRY_NAME:
                if (fragmentManager.findFragmentByTag(dialogTag) == null) {
                    dialog = new ChangePlayerCountryNameDialog();
                }
                break;
            case RELIGION_SELECT:
                if (fragmentManager.findFragmentByTag(dialogTag) == null) {
                    dialog = new ReligionSelectionDialog();
                }
                break;
            case UNAVAILABLE_RESOURCES_AFTER_UPDATE:
                if (isNoFragment(event)) {
                    dialog = new UnavailableResourcesAfterUpdateDialog();
                }
                break;
            case IDEOLOGY_SELECT:
                if (fragmentManager.findFragmentByTag(dialogTag) == null) {
                    dialog = new IdeologySelectionDialog();
                }
                break;
            case LAWS_INFO:
                if (isNoFragment(event)) {
                    dialog = new LawsInfoDialog();
                }
                break;
            case SHOW_ANIMATION:
                dialog = new AnimationDialog();
                break;
            case WAR_END:
                // When isGL30 is false, a second copy may open. A war end queued because the
                // screen is saved or paused clears Map3DActivity.noRestoreBattle.
                if (isNoFragment(event) || !GameEngineController.isGL30) {
                    dialog = new WarEndDialog();
                    if (savedInstanceStateDone || paused) {
                        Map3DActivity.noRestoreBattle = false;
                    }
                }
                break;
            case WAR_END_LOSE:
                if (isNoFragment(event) || !GameEngineController.isGL30) {
                    dialog = new WarEndLoseDialog();
                }
                break;
            case PARTY_DIALOG:
                if (isNoFragment(event)) {
                    dialog = new PartyDialog();
                }
                break;
            case PARTY_IN_PROGRESS:
                if (isNoFragment(event)) {
                    dialog = new PartyInProgressDialog();
                }
                break;
            case ATTACK_BANDITS:
                dialog = new AttackBanditsDialog();
                break;
            case LAW_SELECT:
                if (isNoFragment(event)) {
                    dialog = new LawSelectionDialog();
                }
                break;
            case SELL_OUT_GEMS_MADNESS_DIALOG:
                if (isNoFragment(event)) {
                    dialog = new SellOutGemsMadnessDialog();
                }
                break;
            case SELL_OUT_ROYAL_DIALOG:
                if (isNoFragment(event)) {
                    dialog = new SellOutRoyalDialog();
                }
                break;
            case SELL_OUT_START_DIALOG:
                if (isNoFragment(event)) {
                    dialog = new SellOutStartDialog();
                }
        }
        if (dialog == null) {
            return;
        }
        // Args are attached before showing or queueing, so a queued dialog keeps them.
        if (args != null) {
            dialog.setArguments(args);
        }
        // Queued while the state is saved or the screen paused. The non-short-circuit | evaluates
        // both flags and gives the same result as ||.
        if (savedInstanceStateDone | paused) {
            pendingDialogs.add(dialog);
        } else {
            // The last attached closeable dialog is paused and forgotten before the new one shows.
            if (baseCloseableDialog != null) {
                baseCloseableDialog.onPause();
                baseCloseableDialog = null;
            }
            dialog.show(fragmentManager, dialogTag);
        }
    }

    /**
     * Opens a ministry screen by name. With allowedPause the screen gets no history entry, the
     * clock resumes, and the current screen finishes unless it is MainActivity. Without
     * allowedPause the current screen stays beneath.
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
     * Jumps to the screen that explains or produces a resource or mission; a pending highlight
     * blocks it. Industry types other than NOTHING, except BUILD_EMBASSY, are stored as the
     * highlight to show on arrival. The switch picks the target screen and extras. Any type
     * reaching the default branch must be an IncomeGoldType, since that branch casts to it. If
     * this screen already is the draft or shop target, the current view is highlighted instead of
     * relaunching.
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
                if (IndustryType.getFossil(type) == FossilBuildingType.GOLD_MINE) {
                    // The gold mine leads to the shop with the clock running and no highlight.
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
                // Diplomacy missions go to the foreign ministry without the mission extra. The
                // default branch also goes there, but keeps the extra and the highlight.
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
                    case MISSIONARY_WORK:
                        // Missionary work opens the religion screen on tab 1, without a highlight.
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

        // Extras added after the switch: the mission name for missions that kept it, the shop tab
        // (4 for ads, 0 for other income links, none for gems), and tab 1 for BUILD_EMBASSY.
        Intent intent = new Intent(context, cls);
        intent.putExtras(bundle);
        if (industryType.equals(IndustryType.MISSION)) {
            if (addMissionExtra) intent.putExtra("mission", type);
        }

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

        MissionType missionType = IndustryType.getMission(type);
        if (missionType == MissionType.BUILD_EMBASSY) {
            intent.putExtra("tabId", 1);
        }

        if (cls == StaffActivity.class) {
            intent.putExtra("tabId", 1);
        }

        // A pausing target opens without a history entry and resets the ads controller.
        if (allowedPause) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            AdsController.getInstance().reset();
        }

        startActivity(intent);
        if (!industryType.equals(IndustryType.GEMS) && !industryType.equals(IndustryType.FREE_GEMS)
                && !(this instanceof MainActivity)) {
            finish();
        }
    }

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

    public void clearPendingDialogs() {
        if (pendingDialogs != null) {
            pendingDialogs.clear();
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        if (fragment instanceof BaseCloseableDialog) {
            baseCloseableDialog = (BaseCloseableDialog) fragment;
        }
        super.onAttachFragment(fragment);
    }

    @Override
    public void startActivity(Intent intent) {
        GameEngineController.disableClicks();
        if (PlayerCountryInfoDialog.isCloseDialog) {
            CalendarController.getInstance().resumeGame();
        }
        super.startActivity(intent);
    }

    public void resetBonusTimer() {
        turnOffTimeLeft();
        GregorianCalendar dateNow = new GregorianCalendar();
        dateNow.add(GregorianCalendar.DAY_OF_MONTH, -2);
        UserSettingsController.setIsStartDate(dateNow);
        UserSettingsController.SaveFirstDate();
    }

    public void updateTimerText() {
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
        long hour = milleniumRemained / (1000 * 60 * 60);
        long min = (milleniumRemained % (1000 * 60 * 60)) / (1000 * 60);
        if (hour == 24) {
            hour = 23;
            min = 59;
        }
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
                    if (GameEngineController.isRestartInProcess()) {
                        return;
                    }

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

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        if (overrideConfiguration != null) {
            int uiMode = overrideConfiguration.uiMode;
            overrideConfiguration.setTo(getBaseContext().getResources().getConfiguration());
            overrideConfiguration.uiMode = uiMode;
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }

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
        startActivityForResult(intent, 9001);
    }

    public void showLeaderboard(String leaderboard, boolean signIn) {
        LeaderboardsClient leaderboardsClient = GameServicesController.getInstance().getLeaderboardsClient();
        if (leaderboardsClient != null) {
            leaderboardsClient.getLeaderboardIntent(leaderboard, signIn ? 2 : 0)
                    .addOnSuccessListener(intent -> {
                        KievanLog.google("BaseActivity -> showLeaderBoard() -> success");
                        startActivityForResult(intent, 9004);
                    }).addOnFailureListener(e -> {
                KievanLog.google("BaseActivity -> showLeaderBoard() -> failure, error: " + e.getMessage());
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
    // end GooglePlay

    protected void showCloudSave() {
        GoogleSignInAccount account = GameServicesController.getInstance().getGoogleSignInAccount();
        if (account == null) {
            KievanLog.main("BaseActivity -> showCloudSave() ERROR googleSignInAccount is NULL! Aborting and signing out.");
            signOut();
            return;
        }

        CalendarController.getInstance().setCheckedButton(R.id.pauseButton);
        coverImage = getScreenShot();

        Games.getSnapshotsClient(this, account)
                .getSelectSnapshotIntent(getString(R.string.saved_games), true, true, 3)
                .addOnSuccessListener(intent -> startActivityForResult(intent, 9009))
                .addOnFailureListener(e -> {
                    KievanLog.google("BaseActivity -> showCloud() -> failure, error: " + e.getMessage());

                    if (e.getMessage().contains("Not signed in") || e.getMessage().contains("4")) {
                        if (GameServicesController.getInstance().checkIfSignedIn(this)) {
                            signOut();
                            showSignIDialog(0);
                        } else {
                            showSignInErrorDialog();
                        }
                    } else {
                        KievanLog.google("Google Api other ERROR: " + e.getMessage());
                        if (GameServicesController.getInstance().checkIfSignedIn(this)) {
                            signOut();
                        }
                    }
                });
    }

    private void showSignInErrorDialog() {
        int iid = R.string.leaderboard_google_auth_error_message;
        Bundle args = new BundleUtil().mes(iid).get();
        onEvent(EventType.EVENT_INFO, args);
    }

    private void showSignIDialog(int iid) {
        SignInDialog dialog = new SignInDialog();
        if (iid != 0) {
            dialog.setArguments(new BundleUtil().mes(iid).get());
        }
        dialog.show(fragmentManager, "signInDialog");
        dialog.setListener(this::startSignInIntent);
    }

    private void signOut() {
        GoogleSignInOptions signInOption =
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                        .requestScopes(Drive.SCOPE_APPFOLDER)
                        .build();
        GoogleSignInClient signInClient = GoogleSignIn.getClient(this, signInOption);

        signInClient.signOut()
                .addOnCompleteListener(this, task -> KievanLog.google("BaseActivity -> signOut() -> Complete"))
                .addOnFailureListener(this, e -> KievanLog.google("BaseActivity -> signOut() -> Failure: " + e));
    }

    public void onRestartClicked() {
        GameEngineController.onEvent(
                EventType.CONFIRM_DIALOG,
                new BundleUtil()
                        .mes(R.string.end_game_dialog_options_restart_confirmation)
                        .confirm(
                            StorageListener.put(() -> {
                                GameEngineController.disableClicks();
                                CalendarController.getInstance().setRestartPending(true);

                                sharedPreferences.edit().putBoolean("RestartLoadingStatus", true).apply();

                                submitHighScore();
                                KievanLog.user("EndGameOptionsDialog -> user chosen Restart");

                                if (!(GameEngineController.getContext() instanceof MainActivity)) {
                                    Intent intent = new Intent(GameEngineController.getContext().getApplicationContext(), MainActivity.class);
                                    intent.putExtra("Restart", true);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                } else {
                                    restartGame(true);
                                }
                            })
                        )
                        .get()
        );
    }

    public void gameEnded() {
        FragmentManager fm = getSupportFragmentManager();
        CalendarController.getInstance().stopGame();

        EndGameOptionsDialog dialog = new EndGameOptionsDialog();
        if (fm.findFragmentByTag("endDialog") == null) {
            dialog.show(fm, "endDialog");
        }
    }

    private void toggleMainToolbar() {
        btGemsGold.setChecked(true);
        if (btGemsGold.isEnabled()) {
            btPlayerResources.setChecked(false);
            toolbarGroup.setImageResource(R.drawable.ic_toolbar_group);
            toolbarGoldGemsVisibility(View.VISIBLE);
            countFirstCellConst.setVisibility(View.GONE);
            pointerFirstCell.setVisibility(View.GONE);
            pointerSecondCell.setVisibility(View.GONE);
            pointerThirdCell.setVisibility(View.GONE);
            GameEngineController.setMainToolBarIsVisible(true);
            CalendarController.getInstance().setSideCheckedButton(R.id.btGemsGold);

            TimerController.postDelayed(this::updateGemsUI, 100L);
            TimerController.postDelayed(this::playerBudgetUpdated, 100L);
            btGemsGold.setEnabled(false);
            populationChanged();
            updateRatingUI();
        }
    }

    public void toggleAddToolbar() {
        btGemsGold.setEnabled(true);
        btGemsGold.setChecked(false);
        btPlayerResources.setChecked(true);
        toolbarGroup.setImageResource(R.drawable.toolbar_add);
        toolbarGoldGemsVisibility(View.GONE);
        pointerFirstCell.setVisibility(View.VISIBLE);
        pointerSecondCell.setVisibility(View.VISIBLE);
        pointerThirdCell.setVisibility(View.VISIBLE);
        countFirstCellConst.setVisibility(View.VISIBLE);
        GameEngineController.setMainToolBarIsVisible(false);
        CalendarController.getInstance().setSideCheckedButton(R.id.btPlayerResources);
    }

    private void createPopupWindow() {
        if (this.adapter == null) {

            Bitmap bitmap = GameEngineController.getDisplayMetrics().getBitmap("PopupWindowBackground");
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) (bitmap.getWidth()*0.86), (int) (bitmap.getHeight()*0.9));
            lp.setMargins((int) ((bitmap.getWidth() * 0.073)), (int) ((bitmap.getHeight() * 0.051)), 0, 0);
            this.adapter = new RecyclerItemPopupAdapter(this);
            View popupView = getLayoutInflater().inflate(R.layout.dialog_popup, activityContent, false);
            this.recyclerPopup = popupView.findViewById(R.id.recyclerPopup);
            recyclerPopup.setLayoutManager(new GridLayoutManager(this, 1));
            recyclerPopup.setAdapter(adapter);
            recyclerPopup.setLayoutParams(lp);
            ImageView imageView = popupView.findViewById(R.id.popup_background);
            imageView.setImageBitmap(bitmap);
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();

            this.popupWindow = new PopupWindow(popupView, width, height);
            this.popupWindow.setOutsideTouchable(true);
            this.popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btGemsGold:
                toggleMainToolbar();
                if (btGemsGold.isEnabled()) {
                    populationChanged();
                    playerBudgetUpdated();
                    updateGemsUI();
                    runOnUiThread(this::updateRatingUI);
                }
                break;
            case R.id.btPlayerResources:
                runOnUiThread(() -> {
                    toggleAddToolbar();
                    updateSelectedAdditionalToolbar();
                });
                break;
            case R.id.clickFirstCell:
                selectedCell = 1;
                toolbarCellClick(pointerFirstCell, fullView.findViewById(R.id.clickFirstCell), 0);
                break;
            case R.id.clickSecondCell:
                selectedCell = 2;
                int firstCellWidth = fullView.findViewById(R.id.clickFirstCell).getRight();
                toolbarCellClick(pointerSecondCell, fullView.findViewById(R.id.clickSecondCell), firstCellWidth);
                break;
            case R.id.phLayoutGems:
                Bundle gemsLayout = new BundleUtil()
                        .id(1)
                        .get();
                onEvent(EventType.INCOME_OTHER, gemsLayout);
                break;
            case R.id.phLayoutMoney:
                Bundle moneyLayout = new BundleUtil()
                        .id(0)
                        .get();
                onEvent(EventType.INCOME_OTHER, moneyLayout);
                break;
            case R.id.phLayoutPopulation:
                Bundle populationLayout = new BundleUtil()
                        .id(2)
                        .get();
                onEvent(EventType.INCOME_OTHER, populationLayout);
                break;
            case R.id.phLayoutRating:
                Bundle ratingLayout = new BundleUtil()
                        .id(3)
                        .get();
                onEvent(EventType.INCOME_OTHER, ratingLayout);
                InteractiveController.getInstance().approveAction();
                break;
            case R.id.clickThreeCell:
                selectedCell = 3;
                int secondCellRight = fullView.findViewById(R.id.clickSecondCell).getRight();
                toolbarCellClick(pointerThirdCell, fullView.findViewById(R.id.clickThreeCell), secondCellRight);
                break;
            default:
                break;
        }
    }

    public void toolbarCellClick(ImageView pointerView, View countryAdditionalInfo, int xPopupPos) {
        createPopupWindow();

        if (this.popupWindow.isShowing()) {
            this.popupWindow.dismiss();
            pointerFirstCell.setScaleY(-1);
            pointerSecondCell.setScaleY(-1);
            pointerThirdCell.setScaleY(-1);
        } else {
            this.popupWindow.showAtLocation(countryAdditionalInfo, Gravity.TOP|Gravity.START, xPopupPos, countryAdditionalInfo.getBottom());
            pointerView.setScaleY(1);
            this.popupWindow.showAsDropDown(countryAdditionalInfo);
            this.popupWindow.setFocusable(true);
            this.popupWindow.setTouchable(true);
            this.popupWindow.setOutsideTouchable(true);
        }
        this.popupWindow.setTouchInterceptor((v, event) -> {
            Rect rect = new Rect();
            countryAdditionalInfo.getGlobalVisibleRect(rect);
            if(event.getAction() == MotionEvent.ACTION_OUTSIDE && popupWindow.isShowing()) {
                if (rect.contains((int)event.getRawX(), (int)event.getRawY())) {
                    return true;
                } else {
                    popupWindow.dismiss();
                    pointerView.setScaleY(-pointerView.getScaleY());
                    return false;
                }
            } else {
                if (popupWindow.isShowing()) {
                    pointerView.setScaleY(-pointerView.getScaleY());
                }
                return false;
            }
        });
    }

    @Override
    public void disableBackButton() {
        backButton.setEnabled(false);
    }

    @Override
    public void enableBackButton() {
        backButton.setEnabled(true);
    }

    @Override
    public void restart() {
        reloadApp();
    }

    public void enableClicks() {
        disabledClick = false;
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    public void disableClicks() {
        disabledClick = true;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    public void tutorialBackgroundRestartWindow() {
        if (!this.isBackPressedNoCloseGame && isStartOpen == 0) {
            UserSettingsController.close();
            if (!isWindowFocused) {
                if (!(this instanceof Map3DActivity) || InvasionController.getInstance().getCurrentWarEnd() == null) {
                        SellOutInfoController.getInstance().timerRestart = true;
                }
                if (InteractiveController.getInstance().getStep() > 1
                        || InteractiveController.getInstance().isAdditionalTutorialStarted()) {
                    if (InteractiveController.getInstance().getStep() == 4
                            || InteractiveController.getInstance().getStep() == 5) {
                        Process.killProcess(Process.myPid());
                        System.exit(1);
                    } else {
                        finishAffinity();
                        Process.killProcess(Process.myPid());
                        System.exit(1);
                    }
                }
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean focus) {
        isWindowFocused = focus;
        if ((this instanceof ProductionActivity
                || this instanceof TradeActivity
                || this instanceof DraftActivity)
                && InteractiveController.getInstance().getStep() != 0
                && !InteractiveController.getInstance().isAdditionalTutorialStarted()) {
            isWindowFocused = true;
        }
        super.onWindowFocusChanged(focus);
    }

    public void notifyBanditsHaveAppeared(BanditType banditType) {
        if (!(this instanceof MapActivity)) {
            if (banditType.equals(BanditType.ROBBERS) || PlayerCountry.getInstance().isSeaAccess()) {
                banditTypeForNotification = banditType;
                String notificationText = BanditsController.getInstance().getWarningMessageByType(banditType);
                NewsController.getInstance().addNews(notificationText, 170);
                isBandit = true;
                configureBanditsToolbar();

                runOnUiThread(() -> {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                        pointerFirstCell.setScaleY(-pointerFirstCell.getScaleY());
                        pointerSecondCell.setScaleY(-pointerSecondCell.getScaleY());
                        pointerThirdCell.setScaleY(-pointerThirdCell.getScaleY());
                    }
                });
            }
        }
        checkBanditsInfluence();
    }

    private void configureBanditsToolbar() {
        String text = BanditsController.getInstance().getWarningMessageByType(banditTypeForNotification);
        runOnUiThread(() -> {
            emblemLarge.setImageBitmap(BanditsController.getInstance().getEmblemBitmapByType(banditTypeForNotification));
            emblemBack.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    openMap(BaseActivity.banditTypeForNotification, false, null, -1);
                }
            });
            showNotificationView(text);
        });
    }

    private void showNotificationView(String notificationText) {
        ViewGroup content = findViewById(android.R.id.content);
        boolean exists = content.findViewById(R.id.notificationContainer) != null;
        if (exists) {
            deleteNotificationView();
        }

        View notification = getLayoutInflater().inflate(R.layout.layout_toolbar_notification, content, false);

        OpenSansTextView message = notification.findViewById(R.id.tvMessage);
        message.setText(notificationText);
        ImageView pirateImage = notification.findViewById(R.id.ivPirate);

        if (banditTypeForNotification.equals(BanditType.ROBBERS)) {
            pirateImage.setImageResource(R.drawable.ic_robber);
        }

        ImageView ivCancel = notification.findViewById(R.id.ivCancel);
        ivCancel.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                cancelNotification();
            }
        });

        ImageView ivBackground = notification.findViewById(R.id.ivBackground);
        ivBackground.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                if (!InteractiveController.getInstance().isAdditionalTutorialStarted()) {
                    openMap(BaseActivity.banditTypeForNotification, false, null, -1);
                    cancelNotification();
                }
            }
        });

        content.addView(notification);
    }

    public void cancelNotification() {
        deleteNotificationView();
        restoreEmblem();
        banditTypeForNotification = null;
        TimerController.getInstance().setRobbersNotificationShow(false);
    }

    private void deleteNotificationView() {
        ViewGroup content = findViewById(android.R.id.content);
        View notification = content.findViewById(R.id.notificationContainer);
        content.removeView(notification);
    }

    public void restoreEmblem() {
        updateEmblem();

        emblemBack.setOnClickListener(clickCountryFlag);
    }

    public void checkBanditsInfluence() {
        runOnUiThread(() -> {
            if (BanditsController.getInstance().isRobbersHaveInfluence()) {
                robbersInfluenceButton.setVisibility(View.VISIBLE);
                robbersInfluenceButton.setOnClickListener(new OnOneClickListener() {
                    @Override
                    public void onOneClick(View v) {
                        banditsBtnClicked(BanditType.ROBBERS);
                    }
                });
            } else {
                robbersInfluenceButton.setVisibility(View.GONE);
                robbersInfluenceButton.setOnClickListener(null);
            }
        });
    }

    final void banditsBtnClicked(BanditType banditType) {
        if (GameEngineController.getContext() instanceof MapActivity) {
            ((CountryMapUpdate) GameEngineController.getContext()).updateCamera(banditType);
        } else {
            InteractiveController.getInstance().incAdditionalStep();
            openMap(banditType, true, null, -1);
        }
    }

    public void updateMissionsButton() {
        SharedPreferences preferences = GameEngineController.getShared();
        boolean firstLoadGame = preferences.getBoolean("FirstLoadGameSelectCountry", false);

        if (firstLoadGame) {
            if (missionsText != null) {
                GameEngineController.runOnUiThread(() -> missionsText.setText(String.valueOf(MissionsController.getInstance().getAvailableMissionsAmount())));
            }

            if (gifMissionsAnimation != null && gifMissionsAnimation.isPlaying()) {
                TimerController.postDelayed(this::updateMissionsAmount, 1000L);
            } else {
                updateMissionsAmount();
            }

        }

    }

    public void updateMissionsAmount() {
        final List data = MissionsController.getInstance().getCompleteMissions();
        final List achievements = MissionsController.getInstance().getActiveAchievement();

        GameEngineController.runOnUiThread(() -> {
            if ((data == null || data.size() == 0)
                    && achievements.size() == 0) {
                missionsCircle.setImageBitmap(GameEngineController.getDisplayMetrics().getBitmap("icCircle"));
            } else {
                missionsCircle.setImageBitmap(GameEngineController.getDisplayMetrics().getBitmap("icCircleGreen"));
            }
        });
    }

    public void startMissionsButtonAnimation() {
        // The missions screen itself does not play this animation
        if (this instanceof MissionsActivity) {
            return;
        }
        GameEngineController.runOnUiThread(() -> {
            if (animationMissions) {
                gifMissionsImage.setVisibility(View.VISIBLE);

                startAnimationOne(gifMissionsAnimation);

                gifMissionsAnimation.removeAnimationListener(missionsAnimationListener);
                gifMissionsAnimation.addAnimationListener(missionsAnimationListener);
            }
        });
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        isAttachedToWindow = true;

    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        isAttachedToWindow = false;
    }

    public void hideBackButton() {
        backButton.setVisibility(View.INVISIBLE);
        adAnimation.setVisible(false, false);
    }

  public void hideMissionsButton() {
    missionsButton.setVisibility(View.INVISIBLE);
    missionsCircle.setVisibility(View.INVISIBLE);
    missionsText.setVisibility(View.INVISIBLE);
  }

  public void hideNewspaperButton() {
    findViewById(R.id.newspaperButton).setVisibility(View.INVISIBLE);
  }

  public void hideNotificationButton() {
    saveStateAnimateMilitaryAnimate();

    notificationButton.setVisibility(View.INVISIBLE);
  }

  public void hideMapButton() {
    mapButton.setVisibility(View.INVISIBLE);
  }

  public void hideMessagesButton() {
    messagesButton.setVisibility(View.INVISIBLE);
  }

  public void hideParleyButton() {
    comesBack.setVisibility(View.INVISIBLE);
    timeLeft.setVisibility(View.INVISIBLE);
  }

  public void hideSellOutTime() {
    sellOutButton.setVisibility(View.INVISIBLE);
    sellOutTime.setVisibility(View.INVISIBLE);
  }

  public void hideTimeButton() {
    timeLeft.setVisibility(View.INVISIBLE);
  }

  public void hideAllToolBars() {
    btToolbar.setVisibility(View.INVISIBLE);
    adAnimationView.setVisibility(View.INVISIBLE);
    adShade.setVisibility(View.INVISIBLE);

    pointerFirstCell.setVisibility(View.GONE);
    pointerSecondCell.setVisibility(View.GONE);
    pointerThirdCell.setVisibility(View.GONE);
  }

  public void checkOnReligionVictory() {
    boolean reached = sharedPreferences.getBoolean("ReligionVictory", false);
    if (reached) {
      return;
    }

    ReligionType religion = ReligionController.getInstance().getReligion().getCurrentReligion();

    List<AnnexedCountry> annexedCountries =
        AnnexationController.getInstance().getAnnexedCountries();
    for (AnnexedCountry country : annexedCountries) {
      if (!country.getReligionType().equals(religion)) {
        return;
      }
    }

    List<Country> countries = CountriesController.getInstance().getCountryNonSort();
    for (Country country : countries) {
      if (!country.getReligion().equals(religion)) {
        return;
      }
    }

    GameEngineController.onEvent(EventType.VICTORY_DIALOG,
        new BundleUtil().mes(R.string.description_religious_victory)
            .title(R.string.title_religious_victory)
            .get());
    GameEngineController.getShared().edit().putBoolean("ReligionVictory", true).apply();
  }

  public void checkOnIdeologyVictory() {
    boolean reached = sharedPreferences.getBoolean("IdeologyVictory", false);
    if (reached) {
      return;
    }

    IdeologyType ideology = IdeologyController.getInstance().getIdeology().getCurrentIdeology();

    List<Country> countries = CountriesController.getInstance().getCountryNonSort();
    for (Country country : countries) {
      if (!country.getIdeologyType().equals(ideology)) {
        return;
      }
    }

    List<AnnexedCountry> annexedCountries =
        AnnexationController.getInstance().getAnnexedCountries();
    for (AnnexedCountry country : annexedCountries) {
      if (!country.getIdeologyType().equals(ideology)) {
        return;
      }
    }

    GameEngineController.onEvent(EventType.VICTORY_DIALOG,
        new BundleUtil().res(R.drawable.bg_diplomat)
            .mes(R.string.title_propagandists_imposed_ideology_on_world)
            .title(R.string.title_ideological_victory)
            .get());
    GameEngineController.getShared().edit().putBoolean("IdeologyVictory", true).apply();
  }

  public void checkOnMilitaryVictory() {
    boolean reached = sharedPreferences.getBoolean("MilitaryVictory", false);
    if (reached) {
      return;
    }
    List<Country> countries = CountriesController.getInstance().getCountryNonSort();
    if (countries.size() > 0) {
      return;
    }
    List<AnnexedCountry> annexedCountries =
        AnnexationController.getInstance().getAnnexedCountries();
    for (AnnexedCountry country : annexedCountries) {
      if (country.getAnnexedById() != PlayerCountry.getInstance().getId()) {
        return;
      }
    }
    GameEngineController.onEvent(EventType.VICTORY_DIALOG,
        new BundleUtil().res(R.drawable.bg_military)
            .mes(R.string.end_game_military_win_title)
            .title(R.string.title_military_victory)
            .get());
    GameEngineController.getShared().edit().putBoolean("MilitaryVictory", true).apply();
  }

  @Override
  public void checkedChanged() {
  }

  @Override
  public void messageUpdated(Message message) {
  }

  private class CloudLoadingSaveTask extends AsyncTask<Context, Void, Void> {

    @Override
    protected void onPreExecute() {
      super.onPreExecute();

      loadingCloudSaveDialog.show(getSupportFragmentManager(), "saveDialog");
      loadingCloudSaveDialog.updateProgressBar(0);
    }

    @Override
    protected Void doInBackground(Context... args) {
      KievanLog.main("BaseActivity -> CloudLoadingSaveTask -> doInBackground()");
      if (!GameEngineController.getInstance().isUpdatingGameState()) {
        try {
          Thread.sleep(1500);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
      }

      SnapshotsClient snapshotsClient =
          Games.getSnapshotsClient(args[0], GameServicesController.getInstance().getGoogleSignInAccount());

      GoogleCloudSave.getInstance().save(snapshotsClient, coverImage, new SaveGameManager.OnSaveResult() {

        @Override
        public void onSaveProgress(int progress) {
          KievanLog.main("BaseActivity -> CloudLoadingSaveTask -> onSaveProgress()");

          if (!isCancelled() && !savedInstanceStateDone) {
            loadingCloudSaveDialog.updateProgressBar(progress);
          }
        }

        @Override
        public void onSaveSuccess() {
          KievanLog.main("BaseActivity -> CloudLoadingSaveTask -> onSaveSuccess()");

          if (isCancelled() | loadingCloudSaveDialog == null | fragmentManager == null) {
            return;
          }

          if (!savedInstanceStateDone) {
            runOnUiThread(() -> {
              loadingCloudSaveDialog.updateProgressBar(100);
              loadingCloudSaveDialog.showResultAnimation(true);
            });
          } else {
            pendingCloseDialogs.add(loadingCloudSaveDialog);
          }
        }

        @Override
        public void onSaveFailure() {
          KievanLog.main("BaseActivity -> CloudLoadingSaveTask -> onSaveFailure()");

          if (isCancelled() | loadingCloudSaveDialog == null | fragmentManager == null) {
            return;
          }

          if (!savedInstanceStateDone) {
            runOnUiThread(() -> {
              loadingCloudSaveDialog.updateProgressBar(100);
              loadingCloudSaveDialog.dismiss();
              new CloudSaveFailedDialog().show(getSupportFragmentManager(), "CLOUD_SAVE_FAILED_DIALOG");
            });
          } else {
            pendingCloseDialogs.add(loadingCloudSaveDialog);
          }
        }
      });

      return null;
    }

    @Override
    protected void onPostExecute(Void unused) {
      super.onPostExecute(unused);

      if (!savedInstanceStateDone || loadingCloudSaveDialog == null) {
        return;
      }

      pendingCloseDialogs.add(loadingCloudSaveDialog);
    }
  }

  private class LoadingRestartTask extends AsyncTask<Void, Void, Void> {

    @Override
    protected void onPreExecute() {
      KievanLog.main("BaseActivity -> LoadingRestartTask -> onPreExecute()");
      super.onPreExecute();

      // disable ui load
      InteractiveController.getInstance().setUiLoaded(false);

      if (!savedInstanceStateDone) {
        loadingDialog.show(getSupportFragmentManager(), "loading-dialog");
      } else {
        pendingDialogs.add(loadingDialog);
      }

      loadingDialog.updateProgressBar(0);
    }

    @Override
    protected Void doInBackground(Void... params) {
      KievanLog.main("BaseActivity -> LoadingRestartTask -> doInBackground()");

      boolean successfulSave = saveThread == null || !saveThread.isAlive();

      while (!successfulSave) {
        try {
          Thread.sleep(1000);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }

        successfulSave = saveThread == null || !saveThread.isAlive();

        if (loadingDialog.getProgress() < 20) {
          loadingDialog.updateProgressBar(loadingDialog.getProgress() + 1);
        }
      }

      RestartLoadingListener listener = new RestartLoadingListener() {
        @Override
        public void onLoadingProgressChanged(int progress) {
          KievanLog.main("BaseActivity -> LoadingRestartTask -> progressChanged() " + progress);

          if (isCancelled() || savedInstanceStateDone) {
            return;
          }

          KievanLog.main("BaseActivity -> LoadingRestartTask -> applying progress");
          loadingDialog.updateProgressBar(progress);
        }

        @Override
        public void addProgress(int add) {
          if (isCancelled()) {
            return;
          }

          int progress = loadingDialog.getProgress() + add;
          loadingDialog.updateProgressBar(progress);
        }

        @Override
        public void gameLoaded() {

          if (isCancelled() || loadingDialog == null || savedInstanceStateDone) {
            return;
          }

          KievanLog.main("BaseActivity -> LoadingRestartTask -> gameLoaded, isCancelled == false");

          Context context;

          if (loadingDialog.getContext() == null) {
            context = GameEngineController.getContext();
          } else {
            context = loadingDialog.getContext();
          }

          gameController.setRestartInProcess(false);

          if (loadingDialog != null) {
            if (context != null) {

              clearPendingDialogs();

              KievanLog.main("BaseActivity -> LoadingRestartTask -> gameLoaded, isCancelled == false, restartLoadingError == false");

              // remove 'new game loading status'
              sharedPreferences.edit().putBoolean("NewGameLoadingStatus", false).apply();

              Intent iMain = new Intent(context, MainActivity.class);
              iMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
              context.startActivity(iMain);
            }
          }
        }
      };
      gameController.restartGame(listener);
      return null;
    }

    @Override
    protected void onPostExecute(Void unused) {
      KievanLog.main("BaseActivity -> LoadingRestartTask -> onPostExecute()");

      super.onPostExecute(unused);

      if (loadingDialog != null && loadingDialog.getFragmentManager() != null) {
        if (!savedInstanceStateDone) {
          loadingDialog.updateProgressBar(100);
          loadingDialog.dismiss();
        } else {
          pendingCloseDialogs.add(loadingDialog);
          KievanLog.main("BaseActivity -> LoadingRestartTask -> onPostExecute() Adding loading dialog to pendingCloseDialogs...");
        }
      }

      GameEngineController.executeUpdateToDB();
      enableClicks();
    }
  }

  private class CloudLoadingRestartTask extends AsyncTask<JSONObject, Void, Void> {

    @Override
    protected Void doInBackground(JSONObject... object) {
      KievanLog.main("BaseActivity -> CloudLoadingRestartTask -> doInBackground()");

      boolean successfulSave = saveThread == null || !saveThread.isAlive();

      while (!successfulSave) {
        try {
          Thread.sleep(1000);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }

        successfulSave = saveThread == null || !saveThread.isAlive();

        if (savedInstanceStateDone || loadingDialog.getProgress() >= 10) {
          continue;
        }
        loadingDialog.updateProgressBar(loadingDialog.getProgress() + 1);
      }

      GameEngineController.runOnUiThread(BaseActivity.this::cancelNotification);

      RestartLoadingListener listener = new RestartLoadingListener() {
        @Override
        public void onLoadingProgressChanged(int progress) {
          KievanLog.main("BaseActivity -> CloudLoadingRestartTask -> progressChanged()");

          if (!isCancelled() && !savedInstanceStateDone) {
            loadingDialog.updateProgressBar(progress);
          }
        }

        @Override
        public void gameLoaded() {
          if (isCancelled() || loadingDialog == null || savedInstanceStateDone) {
            return;
          }
          KievanLog.main("BaseActivity -> CloudLoadingRestartTask -> gameLoaded, isCancelled == false");

          if (loadingDialog != null) {
            GameEngineController.setMainToolBarIsVisible(true);

            KievanLog.main("BaseActivity -> CloudLoadingRestartTask -> gameLoaded, isCancelled == false, restartLoadingError == false");

            Intent iMain = new Intent(BaseActivity.this, MainActivity.class);
            iMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(iMain);

            gameController.setRestartInProcess(false);
          }
        }

        @Override
        public void addProgress(int add) {
        }
      };
      gameController.loadGameFromCloud(listener, object[0]);
      return null;
    }

    @Override
    protected void onPostExecute(Void unused) {
      super.onPostExecute(unused);

      gameController.setCloudRestartInProcess(false);
      sharedPreferences.edit().putBoolean("CloudRestartLoadingStatus", false).apply();

      if (!isCancelled() && loadingDialog != null && loadingDialog.getFragmentManager() != null) {
        if (!savedInstanceStateDone) {
          loadingDialog.updateProgressBar(100);
          loadingDialog.dismiss();
        } else {
          pendingCloseDialogs.add(loadingDialog);
        }
      }

      enableClicks();
    }
  }
}
