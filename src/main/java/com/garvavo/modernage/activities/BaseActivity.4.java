package com.garvavo.modernage.activities;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.garvavo.modernage.R;
import com.garvavo.modernage.controllers.CalendarController;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.HighlightController;
import com.garvavo.modernage.controllers.InAppShopController;
import com.garvavo.modernage.controllers.InteractiveController;
import com.garvavo.modernage.controllers.InvasionController;
import com.garvavo.modernage.controllers.TimerController;
import com.garvavo.modernage.controllers.UserSettingsController;
import com.garvavo.modernage.dialogs.UserSettingsDialog;
import com.garvavo.modernage.enums.BanditType;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.enums.InAppPurchaseType;
import com.garvavo.modernage.enums.IncomeGoldType;
import com.garvavo.modernage.interfaces.OnDayChanged;
import com.garvavo.modernage.interfaces.TutorialViewControl;
import com.garvavo.modernage.updated.BigResearchUpdated;
import com.garvavo.modernage.updated.MessagesUpdated;
import com.garvavo.modernage.updated.MilitaryActionsUpdated;
import com.garvavo.modernage.updated.NewspaperUpdated;
import com.garvavo.modernage.updated.PopulationUpdated;
import com.garvavo.modernage.updated.ViewCloseListener;
import com.garvavo.modernage.utils.BundleUtil;
import com.garvavo.modernage.utils.DisplayMetricsHelper;
import com.garvavo.modernage.utils.KievanLog;
import com.garvavo.modernage.utils.OnOneClickListener;
import com.garvavo.modernage.widgets.CustomShapeButton;
import com.garvavo.modernage.widgets.InterceptorLayout;
import com.garvavo.modernage.widgets.NewsTextView;
import com.garvavo.modernage.widgets.OpenSansTextView;
import com.garvavo.modernage.widgets.OutlineOpenSansTextView;

import java.io.IOException;
import java.util.Calendar;
import java.util.GregorianCalendar;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * Shared frame for the game screens. The activity_base layout supplies the toolbar, side buttons,
 * news ticker and emblem. A subclass's own layout is placed inside activityContent by the
 * overridden setContentView.
 */
public class BaseActivity extends BaseBillingActivity implements MessagesUpdated, OnDayChanged, PopulationUpdated, MilitaryActionsUpdated, NewspaperUpdated, TutorialViewControl, UserSettingsDialog.UserMenuClickListener, UserSettingsDialog.GooglePlayServicesListener, View.OnClickListener, ViewCloseListener, BigResearchUpdated {

    protected FrameLayout activityContent;

    protected ImageView backgroundView;

    protected InterceptorLayout fullView;

    /**
     * Static, so the flag is shared by every screen instance, not held per activity.
     */
    public static boolean isBandit = false;

    /**
     * Read and cleared by the news ticker click. A later tap therefore never reuses a stale bandit
     * type.
     */
    public static BanditType banditTypeForNotification;

    protected CustomShapeButton menuButton;

    /**
     * Static switch checked by the ad button before it hands out an ADS resource.
     */
    public static boolean disabledClick = false;

    private static boolean isStart;

    protected int initTutorialTries;

    public boolean paused = true;

    public boolean isBackPressed = false;

    protected static boolean isTutorialBackPressed=false;

    protected CustomShapeButton shopButton, normalButton, pauseButton, acceleratedButton, btGemsGold, btPlayerResources, researchButton;

    public FragmentManager fragmentManager;

    public GifDrawable adAnimation;

    protected ImageView messagesButton, notificationButton, meetingsButton,
    icCountryInfo;

    private ImageView infoButton, newspaperButton;

    public ImageView backButton;

    private ImageView mapButton;

    private OpenSansTextView timeLeft;

    protected ImageView resourceFirstCell, resourceSecondCell, resourceThirdCell, pointerFirstCell, pointerSecondCell, pointerThirdCell;

    protected OpenSansTextView countFirstCellConst, countSecondCell, countThirdCell;


    public ImageView btToolbar;
    private ImageView adShade;
    protected ImageView toolbarShade;
    private ImageView comesBack;

    private boolean animationPaused = false;

    private GifImageView adAnimationView;

    protected ImageView imgGems;


    protected ProgressBar researchProgressBar;

    private GifImageView sellOutButton;
    protected ImageView toolbarGroup, missionsButton, missionsCircle, emblemBack, emblemLarge;
    private ImageView robbersInfluenceButton;
    private ImageView imgMoney, imgPopulation, imgRating;
    private boolean playAnimationStarted;

    private GifImageView gifMissionsImage;
    private GifDrawable gifMissionsAnimation;

    protected OpenSansTextView missionsText;

    private OpenSansTextView sellOutTime;

    protected OpenSansTextView meetingsText;

    protected NewsTextView newsView;

    protected SharedPreferences sharedPreferences;

    protected OpenSansTextView phDate;

    protected ImageView phFlag;

    private View phLayoutPopulationConst;

    private GifImageView phAnimationGold;

    private GifImageView phAnimationGems;

    private OpenSansTextView phRating, phPopulation, phMoney;
    private OpenSansTextView phGems;

    private OutlineOpenSansTextView phBudget;

    private OutlineOpenSansTextView phBudgetGrowth;

    private OutlineOpenSansTextView phBudgetGems;

    private LinearLayout phAnimationLayout;

    private LinearLayout phAnimationLayoutGems;

    private Handler playAnimationHandler = new Handler();
    private ImageView ivPlayAnimFrame;

    private boolean isPlayBtnAnimation;
    public boolean isBackPressedNoCloseGame = false;

    private GameEngineController gameController;

    public boolean savedInstanceStateDone;

    /**
     * Builds the full screen around layoutResID. The order matters: the base layout is inflated
     * and configured first, then the subclass layout goes into activityContent, and only then is
     * fullView attached and the tutorial started.
     */
    @Override
    public void setContentView(int layoutResID) {
        // When no shop controller exists, reloadApp() is called. The rest of this method still
        // runs after it.
        if (gameController.getInAppShopController() == null) {
            reloadApp();
        }

        DisplayMetricsHelper displayMetrics = GameEngineController.getDisplayMetrics();
        fullView = new InterceptorLayout(GameEngineController.getContext());
        fullView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        // Inflated into the detached fullView, so every findViewById below searches fullView
        // rather than the window.
        getLayoutInflater().inflate(R.layout.activity_base, fullView, true);
        // This window flag is set only on Android 9 (P) and later. Older versions skip it.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            getWindow().setFlags(0x02, 0x02);
        }
        activityContent = fullView.findViewById(R.id.activity_content);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) activityContent.getLayoutParams();

        // Insets the subclass content region as fractions of the screen. On a 1080x1920 screen:
        // left 1080/9.643*1.2 ≈ 134, top 1920/2.849 ≈ 673, right 1080/9.31*1.2 ≈ 139, bottom
        // 1920/22.857 ≈ 84 px.
        params.setMargins((int) ((double)DisplayMetricsHelper.getScreenWidth() / 9.643 * 1.2), (int) ((double)DisplayMetricsHelper.getScreenHeight() / 2.849), (int) ((double)DisplayMetricsHelper.getScreenWidth() / 9.31 * 1.2), (int) ((double)DisplayMetricsHelper.getScreenHeight() / 22.857));

        mapButton = fullView.findViewById(R.id.mapButton);
        mapButton.getLayoutParams().width = displayMetrics.getMetrics("btButton").width;
        mapButton.getLayoutParams().height = displayMetrics.getMetrics("btButton").height;
        Glide.with(this).load(R.drawable.bt_map).into(mapButton);
        ConstraintLayout.LayoutParams paramsMapBtn = (ConstraintLayout.LayoutParams) mapButton.getLayoutParams();
        // Bottom margin is 9% of the screen height, e.g. 0.09*1920 = 172 px after the int cast.
        // The messages button uses the same offset.
        paramsMapBtn.setMargins(0, 0, 0, (int) (0.09 * DisplayMetricsHelper.screenHeight));
        mapButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                openMap(null, false,null,-1);

            }
        });

        notificationButton = fullView.findViewById(R.id.notificationButton);
        notificationButton.getLayoutParams().width = displayMetrics.getMetrics("btButton").width;
        notificationButton.getLayoutParams().height = displayMetrics.getMetrics("btButton").height;
        notificationButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                // Campaigns open only outside the main tutorial (step 0) or while the additional
                // tutorial runs.
                if (InteractiveController.getInstance().getStep() == 0 || InteractiveController.getInstance().isAdditionalTutorialStarted()) {
                    openMilitaryCampaigns();
                }
            }

        });

        comesBack = fullView.findViewById(R.id.comesBack);
        comesBack.getLayoutParams().width = displayMetrics.getMetrics("btButton").width;
        comesBack.getLayoutParams().height = displayMetrics.getMetrics("btButton").height;
        Glide.with(this).load(R.drawable.bt_gift).into(comesBack);
        comesBack.setOnClickListener(view -> {
            // No daily bonus during any tutorial.
            if (InteractiveController.getInstance().isAdditionalTutorialStarted()
                    || InteractiveController.getInstance().getStep() > 0) {
                return;
            }
            // Disabled for 300 ms (re-enabled at the end) so a double tap cannot claim the bonus
            // twice or stack dialogs.
            comesBack.setClickable(false);
            // If the button was highlighted as a required click, the highlight is cleared and the
            // paused game resumes before the bonus is handled.
            if (HighlightController.getInstance().subscriptionNeedClick) {
                HighlightController.getInstance().subscriptionNeedClick = false;
                HighlightController.getInstance().setHighlightTypeTempNull();
                CalendarController.getInstance().resumeGame();
                onHighlightViewClosed();
            }
            // First ever claim. The stored start date becomes now, and the countdown target
            // becomes tomorrow, one calendar day after the claim.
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
                // isStart is forwarded once and then reset to false. Only the first claim handled
                // by this process can carry true.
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
                    // Countdown still visible means the bonus was already taken. The dialog only
                    // shows the remaining time.
                    onEvent(EventType.BASE_INFO, new BundleUtil().mes(getString(R.string.come_back_every_day, getTimeLeftValue())).get());
                }
            }

            TimerController.postDelayed(() -> comesBack.setClickable(true), 300L);
        });

        meetingsButton = fullView.findViewById(R.id.meetingsButton);
        // The meetings button is narrower than the other buttons, e.g. a 130 px btButton width
        // gives 130/1.15 = 113 px.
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
        // Top margin is 32% of the screen height, e.g. 0.32*1920 = 614 px.
        paramsBackBtn.setMargins(0, (int) (0.32 * DisplayMetricsHelper.screenHeight), 0, 0);
        backButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                // isTutorialBackPressed is set on every tap. isBackPressed is set only while a
                // tutorial is running. isBackPressedNoCloseGame marks this as the on-screen button
                // rather than the system back key before onBackPressed() runs.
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

        // Run before the listener is attached so the icon reflects the current message state from
        // the start.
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
                // The newspaper opens only when no main tutorial step is active.
                if (InteractiveController.getInstance().getStep() == 0)
                    openNewspaper();
            }

        });

        gifMissionsImage = fullView.findViewById(R.id.gifMissionsImage);
        try {
            // Decoded and stopped at once, so the missions cloud starts hidden and still. If
            // decoding throws, the field stays null and the view shows nothing.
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

        // Reset first, so a failed decode leaves null here rather than a drawable from an earlier
        // call.
        adAnimation = null;
        try {
            adAnimation = new GifDrawable(getResources(), R.drawable.bt_ad);
            stopAnimation(adAnimation);
            // Reached only if decoding succeeded.
            animationPaused = true;
        } catch (IOException e) {
            e.printStackTrace();
        }

        adAnimationView.setImageDrawable(adAnimation);

        adAnimationView.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                // No ad reward after the state is saved, while clicks are globally disabled, or
                // during the additional tutorial.
                if (!savedInstanceStateDone)
                    if (!disabledClick) {
                        if (!InteractiveController.getInstance().isAdditionalTutorialStarted())
                            onResourceClicked(IncomeGoldType.ADS,false);
                    }
            }

        });

        sellOutButton = fullView.findViewById(R.id.sellOutButton);
        // The sell-out button is 87.5% of a normal button. Its timer text scales with it, e.g.
        // height 130 gives 130/6.5*0.875 = 17.5 px.
        sellOutButton.getLayoutParams().width = (int) (displayMetrics.getMetrics("btButton").width * 0.875);

        sellOutButton.getLayoutParams().height = (int) (displayMetrics.getMetrics("btButton").height * 0.875);
        sellOutTime = fullView.findViewById(R.id.sellOutTime);
        sellOutTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayMetrics.getMetrics("btButton").height / 6.5F * 0.875F);
        sellOutButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                // Without a network, only an info message is shown and SELL_OUT is never raised.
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
        toolbarGroup.setOnClickListener(null);
        toolbarGroup.getLayoutParams().height = displayMetrics.getMetrics("toolbarGroup").height;

        phMoney = fullView.findViewById(R.id.phMoney);
        phGems = fullView.findViewById(R.id.phGems);
        phPopulation = fullView.findViewById(R.id.phPopulation);
        phLayoutPopulationConst = fullView.findViewById(R.id.phLayoutPopulation);
        phRating = fullView.findViewById(R.id.phRating);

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
        params2.setMargins((int)(GameEngineController.getDisplayMetrics().getMetrics("phGems").left * 0.8), 0, 0, 0);
        phAnimationGems.getLayoutParams().height = displayMetrics.getMetrics("toolbarGroup").height;

        phAnimationLayout = fullView.findViewById(R.id.phAnimationLayout);
        phAnimationLayout.getLayoutParams().width = displayMetrics.getMetrics("phMoney").width;
        phAnimationLayout.getLayoutParams().height = displayMetrics.getMetrics("phMoney").height;
        ConstraintLayout.LayoutParams paramsPhAnimationLayout = (ConstraintLayout.LayoutParams) phAnimationLayout.getLayoutParams();
        paramsPhAnimationLayout.setMargins(displayMetrics.getMetrics("phMoney").left + displayMetrics.getMetrics("phMoney").height, displayMetrics.getMetrics("phMoney").top, 0, 0);

        phAnimationLayoutGems = fullView.findViewById(R.id.phAnimationLayoutGems);
        phAnimationLayout.getLayoutParams().height = displayMetrics.getMetrics("phGems").height;
        ConstraintLayout.LayoutParams  paramsPhAnimationLayoutGems = (ConstraintLayout.LayoutParams) phAnimationLayoutGems.getLayoutParams();
        paramsPhAnimationLayoutGems.setMargins(displayMetrics.getMetrics("phGems").left, displayMetrics.getMetrics("phGems").top, 0, 0);

        phBudget = fullView.findViewById(R.id.phBudget);
        phBudgetGrowth = fullView.findViewById(R.id.phBudgetGrowth);
        phBudgetGems = fullView.findViewById(R.id.phBudgetGems);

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
        // The countdown sits above the bottom by two thirds of the info button height, e.g. 90/1.5
        // = 60 px.
        paramsTimeLeft.setMargins(0, 0, 0, (int) (displayMetrics.getMetrics("btInfo").height / 1.5));


        menuButton = fullView.findViewById(R.id.btMenu);
        setToolbarButtonPosition(menuButton, "btMenu", "btMenu2", displayMetrics);
        menuButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                UserSettingsDialog userSettingsDialog = new UserSettingsDialog();
                KievanLog.main("AnyActivity -> show UserSettingsDialog");

                fragmentManager = getSupportFragmentManager();
                // DialogFragment.show commits a transaction, which throws once the state has been
                // saved. The tag lookup keeps rapid taps from stacking a second settings dialog.
                if (!savedInstanceStateDone && fragmentManager.findFragmentByTag("settingsDialog") == null) {
                    // Show DialogFragment
                    userSettingsDialog.show(fragmentManager, "settingsDialog");
                }
                // During the additional tutorial, the menu button is unchecked right after the
                // tap.
                if(InteractiveController.getInstance().isAdditionalTutorialStarted()){
                    menuButton.setChecked(false);
                }
            }
        });

        researchProgressBar = fullView.findViewById(R.id.researchProgressBar);
        LayerDrawable bar = (LayerDrawable) researchProgressBar.getProgressDrawable();
        bar.setDrawableByLayerId(android.R.id.background, new BitmapDrawable(getResources(),
                displayMetrics.getBitmap("btResearch")));
        // The ProgressBar sets the progress layer's level. This ClipDrawable reveals the
        // btResearch2 bitmap from the start edge in proportion to that level.
        bar.setDrawableByLayerId(android.R.id.progress, new ClipDrawable(new BitmapDrawable(getResources(), displayMetrics.getBitmap("btResearch2")), Gravity.START, ClipDrawable.HORIZONTAL));
        bar.setDrawableByLayerId(R.id.researchImage, new BitmapDrawable(getResources(), displayMetrics.getBitmap("btResearchIcon")));

        researchButton = fullView.findViewById(R.id.btResearch);
        setToolbarButtonPosition(researchButton, "btResearchButton", "btResearchButton", displayMetrics);
        researchButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                // Research opens outside the tutorial or at tutorial step 3 only.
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
        pauseButton.setOnClickListener(v -> {
            CalendarController.getInstance().pauseGame();
            CalendarController.getInstance().setCheckedButton(R.id.pauseButton);
            updateSpeedChecked(R.id.pauseButton);
        });

        // Normal speed. Tapping does nothing while invasions are pending, while paused is true, or
        // when the current context is the 3D map. In those cases the checked button also stays as
        // it was.
        normalButton = fullView.findViewById(R.id.playButton);
        setToolbarButtonPosition(normalButton, "btNormal", "btNormal2", displayMetrics);
        normalButton.setToggle();
        normalButton.setOnClickListener(v -> {
            int count = InvasionController.getInstance().getInvasionCount().size();
            if (count != 0 || paused || GameEngineController.getContext() instanceof Map3DActivity) {
                return;
            }
            CalendarController calendar = CalendarController.getInstance();
            // Speed changes only while not defeated. The checked state is still updated below.
            if (calendar.getGameTime().getIsDefeated() == 0) {
                calendar.playGameWithSpeed(3000L);
            }
            calendar.setCheckedButton(R.id.playButton);
            updateSpeedChecked(R.id.playButton);
            // The first press stops the hint animation on the play button and removes every
            // pending callback on its handler. The flag is saved in preferences.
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
        acceleratedButton.setOnClickListener(v -> {

            // Accelerated speed passes half the value of normal play (1500 vs 3000). It has the
            // same guards. Without the acceleration purchase, the tap starts buying it instead.
            if (InAppShopController.getInstance().getAccelerationEnabled()) {
                int count = InvasionController.getInstance().getInvasionCount().size();
                if (count != 0 || paused || GameEngineController.getContext() instanceof Map3DActivity) {
                    return;
                }
                CalendarController calendar = CalendarController.getInstance();
                if (calendar.getGameTime().getIsDefeated() == 0) {
                    calendar.playGameWithSpeed(1500L);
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

        // Restores the stored speed button. Any id other than accelerate or play shows pause as
        // checked, so exactly one of the three is checked.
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
                    // Offsets from the view centre, with the radius taken as half the width. For a
                    // 200 px view, a touch at (10,10) gives x = y = -90: 8100+8100 = 16200 ≥ 100²
                    // = 10000, so the down event is consumed and no click follows.
                    float x = event.getX() - (float) (v.getWidth() / 2);
                    float y = event.getY() - (float) (v.getHeight() / 2);
                    float h = (float) (v.getWidth() / 2);
                    return !(Math.pow(x, 2) + Math.pow(y, 2) < Math.pow(h, 2));
                }
                // Only ACTION_DOWN is filtered. Once the down is consumed, the rest of the gesture
                // never produces a click.
                return false;
            }
        });
        emblemBack.setOnClickListener(clickCountryFlag);

        newsView = fullView.findViewById(R.id.newsView);
        // The ticker is one twentieth of the screen tall and sits a quarter of the way down, e.g.
        // 96 px high at 480 px on a 1920 px screen.
        newsView.getLayoutParams().height = DisplayMetricsHelper.screenHeight / 20;
        ((ConstraintLayout.LayoutParams) newsView.getLayoutParams()).setMargins(0, DisplayMetricsHelper.screenHeight / 4, 0, 0);
        newsView.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                // Ticker taps act only while a bandit notification is active. The current context
                // is cast to BaseActivity to open the map there.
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
        // The toolbar toggle is 4% of the screen height, e.g. 0.04*1920 = 76 px after the int
        // cast.
        paramsBtToolbar.height = (int) (DisplayMetricsHelper.screenHeight * 0.04);

        Glide.with(this).load(R.drawable.bt_toolbar_open).into(btToolbar);

        backgroundView = fullView.findViewById(R.id.backgroundView);

        robbersInfluenceButton = fullView.findViewById(R.id.icRobbersInfluence);

        // The subclass layout is attached inside activityContent, whose margins were set above.
        // Its views exist only after this call.
        getLayoutInflater().inflate(layoutResID, activityContent, true);

        btGemsGold = fullView.findViewById(R.id.btGemsGold);
        btPlayerResources = fullView.findViewById(R.id.btPlayerResources);
        btGemsGold.setToggle();
        btPlayerResources.setToggle();


        setToolbarButtonPosition(btGemsGold, "btGemsGold", "btGemsGold2", displayMetrics);
        setToolbarButtonPosition(btPlayerResources, "btResources", "btResources2", displayMetrics);

        // Any stored side selection other than btPlayerResources checks the gems/gold toggle, so
        // exactly one toggle is checked.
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

        // The three cell tap areas and both side toggles all go to this activity's onClick.
        fullView.findViewById(R.id.clickFirstCell).setOnClickListener(this);
        fullView.findViewById(R.id.clickSecondCell).setOnClickListener(this);
        fullView.findViewById(R.id.clickThreeCell).setOnClickListener(this);

        btGemsGold.setOnClickListener(this);
        btPlayerResources.setOnClickListener(this);

        countFirstCellConst.getLayoutParams().height = displayMetrics.getMetrics("phGems").height;
        ((ConstraintLayout.LayoutParams) countFirstCellConst.getLayoutParams()).setMargins(DisplayMetricsHelper.getScreenWidth() / 13, displayMetrics.getMetrics("phGems").top, DisplayMetricsHelper.getScreenWidth() / 19, 0);

        ((ConstraintLayout.LayoutParams) countSecondCell.getLayoutParams()).setMarginStart(DisplayMetricsHelper.getScreenWidth() / 16);
        ((ConstraintLayout.LayoutParams) countSecondCell.getLayoutParams()).setMarginEnd(DisplayMetricsHelper.getScreenWidth() / 17);
        ((ConstraintLayout.LayoutParams) countThirdCell.getLayoutParams()).setMarginStart(DisplayMetricsHelper.getScreenWidth() / 17);
        ((ConstraintLayout.LayoutParams) countThirdCell.getLayoutParams()).setMarginEnd(DisplayMetricsHelper.getScreenWidth() / 15);

        icCountryInfo = fullView.findViewById(R.id.icCountryInfo);
        icCountryInfo.setOnClickListener(clickCountryFlag);

        ivPlayAnimFrame = fullView.findViewById(R.id.playButtonAnimation);

        // fullView is attached only after every base view is configured.
        super.setContentView(fullView);
        activityContent.invalidate();
        activityContent.setVisibility(View.VISIBLE);
        // The UI-loaded flag is cleared and clicks are disabled before initTutorial runs. Its
        // retry counter starts again from 0 on every setContentView.
        InteractiveController.getInstance().setUiLoaded(false);
        disableClicks();
        initTutorialTries = 0;
        initTutorial();
    }

}
