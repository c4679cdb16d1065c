package com.garvavo.modernage.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.garvavo.modernage.R;
import com.garvavo.modernage.controllers.CalendarController;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.HighlightController;
import com.garvavo.modernage.controllers.InteractiveController;
import com.garvavo.modernage.controllers.NewsController;
import com.garvavo.modernage.controllers.SellOutInfoController;
import com.garvavo.modernage.controllers.TimerController;
import com.garvavo.modernage.dialogs.LoadingMapDialog;
import com.garvavo.modernage.dialogs.UserSettingsDialog;
import com.garvavo.modernage.enums.BanditType;
import com.garvavo.modernage.enums.BigResearchGdxType;
import com.garvavo.modernage.enums.BigResearchType;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.enums.MissionType;
import com.garvavo.modernage.enums.RewardingVideoAdType;
import com.garvavo.modernage.interfaces.OnDayChanged;
import com.garvavo.modernage.interfaces.TutorialViewControl;
import com.garvavo.modernage.models.StackElement;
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
import com.garvavo.modernage.utils.StorageListener;
import com.garvavo.modernage.widgets.CustomShapeButton;
import com.garvavo.modernage.widgets.InterceptorLayout;
import com.garvavo.modernage.widgets.NewsTextView;
import com.garvavo.modernage.widgets.OpenSansTextView;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class BaseActivity extends BaseBillingActivity implements MessagesUpdated, OnDayChanged,
        PopulationUpdated, MilitaryActionsUpdated, NewspaperUpdated, TutorialViewControl,
        UserSettingsDialog.UserMenuClickListener, UserSettingsDialog.GooglePlayServicesListener,
        View.OnClickListener, ViewCloseListener, BigResearchUpdated {

    protected InterceptorLayout fullView;
    protected SharedPreferences sharedPreferences;
    /**
     * Static, so one click lock covers every activity.
     */
    public static boolean disabledClick;
    protected static boolean startOpen3DMap;

    public FragmentManager fragmentManager;

    public boolean savedInstanceStateDone;
    public boolean isAttachedToWindow = true;

    private GifImageView adAnimationView;
    private ImageView adShade;
    protected ImageView imgGems;
    private ImageView imgMoney;
    private ImageView imgPopulation;
    private ImageView imgRating;
    protected int initTutorialTries;
    private ImageView ivPlayAnimFrame;
    protected NewsTextView newsView;
    private ImageView newspaperButton;
    private View phLayoutPopulationConst;
    private boolean playAnimationStarted;
    private GifDrawable sellOutAnimation;
    private GifImageView sellOutButton;
    private int sellOutCountAnimation;
    private OpenSansTextView sellOutTime;

    private Animation playBtnAnim;
    private boolean isPlayBtnAnimation;

    /**
     * Created on the activity's thread, so delayed runs land on the UI thread.
     */
    private Handler playAnimationHandler = new Handler();
    boolean canAnimateFrame = true;

    public void startPlayBtnAnimation() {
        // Runs at most once per activity instance, because playAnimationStarted is never cleared
        // here. Margins are passed to setMargins in pixels.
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
     * Posts to the UI thread only when the top message differs from the text already shown.
     */
    public void onNewsUpdated() {
        if (newsView != null && !NewsController.getInstance().getTopMessage()
                .equals(newsView.getText().toString())) {
            GameEngineController.runOnUiThread(() -> newsView.setText(NewsController.getInstance().getTopMessage()));
        }
    }

    /**
     * Reschedules itself every 2500 ms for as long as "FirstPlayPress" stays false, and that
     * preference is the only thing that ends the loop. The frame is hidden 600 ms after each
     * pulse, so it shows for 600 ms in each 2500 ms cycle.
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
     * The position comes from the normal-size metrics alone; the active size only changes the
     * bitmap.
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

    public void setToolbarIconClick(View view, String sizeNormalDimen, DisplayMetricsHelper helper) {
        view.getLayoutParams().width = helper.getMetrics(sizeNormalDimen).width;
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) view.getLayoutParams();
        params.setMargins(helper.getMetrics(sizeNormalDimen).left, 0, 0, 0);
        view.setOnClickListener(this);
    }

    public void setToolbarIcon(View view, int size, int right) {
        view.getLayoutParams().width = size;
        view.getLayoutParams().height = size;
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) view.getLayoutParams();
        params.setMargins(0, 0, right, 0);
        view.setOnClickListener(this);
    }

    public void toolbarGoldGemsVisibility(int visibility) {
        phLayoutPopulationConst.setVisibility(visibility);
        imgMoney.setVisibility(visibility);
        imgGems.setVisibility(visibility);
        imgPopulation.setVisibility(visibility);
        imgRating.setVisibility(visibility);
    }

    protected void initTutorial() {
        KievanLog.main("BaseActivity -> initTutorial()");
        // Step -1 means the player must choose first. The dialog cannot be cancelled, so either
        // answer sets step 1 or 0 and calls back in with step -1 gone.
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

        // The first attempt waits 20 ms; after that the delay is the try count times 100. That
        // gives waits of 20, 100, 200 and 300 ms, at most four attempts. Nothing here resets the
        // counter, so a later call starts from the delay of the current count.
        int tryTime = initTutorialTries == 0 ? 20 : initTutorialTries * 100;

        // Retry a few times until the tutorial UI has been attached
        Runnable task = () -> {
            InteractiveController.getInstance().uiLoaded((ViewGroup)
                    fullView.findViewById(R.id.activity_container));
            HighlightController.getInstance().setParentRoot((ViewGroup)
                    fullView.findViewById(R.id.activity_container));
            initTutorialTries++;
            // Once the counter passes 3, clicks are re-enabled even if the tutorial UI never
            // loaded, unless a restart is running.
            if (!InteractiveController.getInstance().isUiLoaded() && initTutorialTries <= 3) {
                initTutorial();
            } else if (!GameEngineController.isRestartInProcess()) {
                enableClicks();
            }
        };
        TimerController.postDelayed(task, tryTime);
    }

    /**
     * Navigation is blocked once state has been saved, while the global click lock is held, during
     * a restart, from the shop itself, or in an additional tutorial.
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
     * Tutorial step 4 blocks this screen.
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
     * During an additional tutorial, this opens only at step 3 of the under-attack tutorial.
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

    private void openNewspaper() {
        if (!savedInstanceStateDone &&
                !disabledClick &&
                InteractiveController.getInstance().getStep() != 4 &&
                !InteractiveController.getInstance().isAdditionalTutorialStarted()) {
            KievanLog.user("AnyActivity -> Newspaper");
            // The button animation is stopped and its preference cleared before leaving, so the
            // newspaper does not look unread on return.
            runOnUiThread(() -> stopNewspaperAnimation());
            sharedPreferences.edit().putBoolean("NewspaperAnimation", false).apply();
            startActivity(new Intent(this, NewspaperActivity.class));
            if (!(GameEngineController.getContext() instanceof MainActivity)) {
                finish();
            }
        }
    }

    private void openMessages() {
        if (!savedInstanceStateDone &&
                !disabledClick &&
                InteractiveController.getInstance().getStep() != 4) {
            // During an additional tutorial, messages open only at step 1 of the under-attack
            // tutorial.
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
     * Skips the savedInstanceState and disabledClick checks and only refuses while finishing. The
     * static flag is set before the back stack is cleared, and no-history keeps the map off the
     * stack.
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
     * The map opens only outside the main tutorial (step 0 or below) or during an additional
     * tutorial. Clicks are disabled first, so a second tap cannot launch it twice.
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
            // A running game is paused, and its last speed is written to both the intent and the
            // stack entry, so either one can restore it.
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
            // A negative country id means no country, so no extra is added.
            if (countryID > -1) {
                intent.putExtra("countryId", countryID);
                stackElement.setCountryId(countryID);
            }

            // An activity started from the map goes back to it instead of starting a new one.
            Bundle data = getIntent().getExtras();
            if (data != null && data.getBoolean("FromMap", false)) {
                onBackPressed();
            } else {
                LoadingMapDialog  loadingMapDialog = new LoadingMapDialog();
                loadingMapDialog.open = true;
                // The loading dialog closes after 5000 ms at the latest. Progress goes to 2 before
                // the launch and to 4 100 ms later.
                loadingMapDialog.timerClose(5000L);
                loadingMapDialog.show(fragmentManager, "mapLoading");
                loadingMapDialog.updateProgressBar(2);
                startActivity(intent);
                // Finishing every caller except MainActivity keeps MainActivity as the one
                // activity left under the new screen.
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
     * Unlike openMap, this does not check the tutorial step. The Gdx type goes into the intent as
     * a Serializable enum, while the mission goes in as its string form.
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
     * The Glide load is done only while the view is attached, so no image is loaded into a
     * detached button.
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
     * The ad button shows only outside the tutorial, with a network, and not on the big research,
     * 3D map or shop screens.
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
     * The date is created before the checks below read it. The button stays hidden during any
     * tutorial step other than 0, on Gdx screens, offline, before the sale starts and after it
     * ends.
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
            AtomicBoolean isFirstDialog = new AtomicBoolean(!sellOutController.isFirstStartGifImage());
            sellOutButton.setVisibility(View.VISIBLE);
            if (sellOutController.isFirstStartGifImage()) {
                sellOutTime.setVisibility(View.VISIBLE);
            }

            // If loading the GIF fails, the field stays null and the button image is cleared.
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
                TimerController.updateSynchronizedChangeSettingTime();
                sellOutTime.setText(SellOutInfoController.getLastTimeSell());
                sellOutCountAnimation ++;
                if (GameEngineController.getInstance().isStartAnimationSellOut &&
                        GameEngineController.getShared().getInt("indexFrame", 0) > 0 &&
                        sellOutAnimation.getNumberOfFrames() > 8) {
                    this.startAnimationOne(sellOutAnimation);
                    // The stored frame index is reset to 0 on every start or swap, so the first
                    // branch cannot fire twice in a row from the same stored index.
                    GameEngineController.getShared().edit().putInt("indexFrame", 0).apply();
                    tickController.setFirstStartGifImage(true);
                } else {
                    if ((sellOutCountAnimation % 10 == 0) || ((sellOutCountAnimation % 10 == 3) && !tickController.isFirstStartGifImage() && !GameEngineController.getInstance().isStartAnimationSellOut)) {
                        GameEngineController.getInstance().isStartAnimationSellOut = true;
                        GameEngineController.getShared().edit().putInt("indexFrame", 0).apply();
                        this.startAnimationOne(sellOutAnimation);
                        tickController.setFirstStartGifImage(true);
                    } else {
                        if (sellOutCountAnimation % 10 == 5) {
                            // The countdown text stays hidden until the first swap on a tick whose
                            // count mod 10 is 5, but only for a timer begun before the first GIF
                            // start.
                            if (isFirstDialog.get()) {
                                sellOutTime.setVisibility(View.VISIBLE);
                                isFirstDialog.set(false);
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
                            tickController.setFirstStartGifImage(true);
                        }
                    }
                }

                // When the sale ends, the timer is cancelled before the hiding runnable is posted,
                // so later ticks do not show the views again.
                if (SellOutInfoController.isTimeToEnd()) {
                    TimerController.getInstance().cancelSellOut();
                    TimerController.post(sellOutRunFinish);
                }
            }));
        }
    }

    /**
     * Each ad type starts the cloud animation with its own flag pair and delay in milliseconds.
     * Any other type starts nothing.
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
     * Kept as a field so it can be posted once the sale timer has been cancelled.
     */
    protected final Runnable sellOutRunFinish = () -> {
        sellOutTime.setVisibility(View.INVISIBLE);
        sellOutButton.setVisibility(View.INVISIBLE);
    };

}
