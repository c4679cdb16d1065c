/*
 * Runs the game's interactive tutorials. There is one main numbered sequence and a set of separate
 * mission tutorials, and each step lays an adviser panel and a shade with highlighted targets over
 * the current activity's content view. The step number lives in preferences under "TutorialStep",
 * so a restarted process resumes where it stopped. Screens report readiness through uiLoaded or
 * missionTutorialUiLoaded, which may first jump to a checkpoint activity; initStep or
 * initMissionStep then call showAdviser and getTutorial. Target rectangles collect in shared lists
 * that callers read through getters. Steps advance through approveAction, the Next button or
 * incAdditionalStep, and stopTutorial resets everything and resumes the game.
 */
package com.garvavo.modernage.controllers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.modernage.R;
import com.garvavo.modernage.activities.BaseActivity;
import com.garvavo.modernage.activities.BigResearchActivity;
import com.garvavo.modernage.activities.MainActivity;
import com.garvavo.modernage.activities.MinistryActivity;
import com.garvavo.modernage.activities.ProductionActivity;
import com.garvavo.modernage.activities.SplashActivity;
import com.garvavo.modernage.activities.StaffActivity;
import com.garvavo.modernage.activities.TradeActivity;
import com.garvavo.modernage.dialogs.BaseConfirmationMilitaryDialog;
import com.garvavo.modernage.enums.BigResearchGdxType;
import com.garvavo.modernage.enums.DomesticBuildingType;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.enums.FossilBuildingType;
import com.garvavo.modernage.enums.MessageCategory;
import com.garvavo.modernage.enums.MessageType;
import com.garvavo.modernage.enums.MinistriesType;
import com.garvavo.modernage.enums.MissionType;
import com.garvavo.modernage.enums.Position;
import com.garvavo.modernage.interfaces.OnDayChanged;
import com.garvavo.modernage.interfaces.TutorialViewControl;
import com.garvavo.modernage.messages.Message;
import com.garvavo.modernage.models.AnnexedCountry;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.utils.BundleUtil;
import com.garvavo.modernage.utils.DisplayMetricsHelper;
import com.garvavo.modernage.utils.KievanLog;
import com.garvavo.modernage.utils.LocaleManager;
import com.garvavo.modernage.utils.OnOneClickListener;
import com.garvavo.modernage.utils.StorageListener;
import com.garvavo.modernage.utils.UpdatesListener;
import com.garvavo.modernage.widgets.CircleOverlayView;
import com.garvavo.modernage.widgets.CustomSeekBarView;
import com.garvavo.modernage.widgets.OpenSansButton;
import com.garvavo.modernage.widgets.OpenSansEditText;
import com.garvavo.modernage.widgets.OpenSansTextView;
import com.garvavo.modernage.widgets.SpinnerWithHeader;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton holding all tutorial state. Most public methods reach that state through ourInstance,
 * so every caller in the app shares one step counter, one overlay and one set of target
 * rectangles.
 */
public class InteractiveController{

    /**
     * Country used by the main tutorial's map steps. setTutorialCountryId also persists it under
     * "TutorialCountryId", and fastForward reads it back for steps 24 and 25 after a restart,
     * falling back to -1 when it was never stored.
     */
    private int tutorialCountryId;
    /**
     * Gates animationRunnable. While it is true the runnable keeps rescheduling itself.
     * showAdviser sets it to false when no Next button is shown, and the next tick then does
     * nothing and does not repost, which ends the loop.
     */
    private boolean isNeedAnimation = true;

    /**
     * Result of getTutorial. recycler holds the view found by id, whether or not it is a
     * RecyclerView. breakStep tells the caller not to attach its own layout listener. countIsAlive
     * counts re-registrations in setViewTreeObserver, and isAliveRecycler turns true once a live
     * observer has delivered a layout.
     */
    static class TutorialObject{
        public View recycler;
        public ViewTreeObserver viewTreeObserver;
        public boolean breakStep;
        public int countIsAlive;
        public boolean isAliveRecycler;
    }

    /**
     * Created eagerly when the class loads. The field initializers below read
     * GameEngineController's context and preferences at that moment, so both must already be
     * available before anything first touches this class.
     */
    private static InteractiveController ourInstance = new InteractiveController();

    private boolean uiLoaded;

    /**
     * Stops repeated taps on the close link from stacking confirmation dialogs. Both the confirm
     * callback and the negate callback clear it again.
     */
    private boolean closeDialogOpened;
    /**
     * Current step of the running mission tutorial, starting at 1. Zero means it has not started
     * yet, and incAdditionalStep does nothing while it is zero.
     */
    private int additionalStep;
    /**
     * Reset to false at the start of every main step and every mission step. Only main steps 7 and
     * 15 set it to true, because those steps highlight the back button as the action to take.
     */
    public boolean backAllowed;
    /**
     * Set on the last interactive step of a mission tutorial, so that missionTutorialUiLoaded
     * schedules the following step with no delay. stopAdditionalTutorial clears it.
     */
    private boolean endAdditionalTutorial;

    /**
     * Initialized from the engine context at construction. Step 1 of each tutorial replaces it
     * with a localized context, and showAdviser refreshes it before inflating.
     */
    private Context mContext = GameEngineController.getContext();

    /**
     * again asks initStep's do-while loop to run the same step once more. retryCount bounds those
     * repeats, as traced in initStep.
     */
    private boolean again = false;
    private int retryCount = 0;

    /**
     * Created lazily by startButtonAnimation on the thread that first calls it. clearViews removes
     * every callback posted on it, which stops the Next-button animation between steps.
     */
    private Handler animationHandler;
    private LinearLayout vNextAnimation;
    private OpenSansButton vNextEmbed;
    private OpenSansTextView vHintEmbed;
    private OpenSansTextView vCloseEmbed;
    /**
     * Overlay inflated by showAdviser. clearViews removes it from both currentRoot and thirdRoot
     * because it may have been attached to either one.
     */
    private View tutorialView;
    /**
     * Holds "TutorialStep" and "TutorialCountryId". It must stay declared before the fastForward
     * field, because that field's initializer calls getStep(), which reads this store. Field
     * initializers run from top to bottom, so moving this line below would leave it null during
     * construction.
     */
    private SharedPreferences sharedPreferences = mContext.getApplicationContext()
            .getSharedPreferences("SharedPrefs2", Context.MODE_PRIVATE);
    /**
     * clickableControls holds the adviser's own close and Next buttons and is rebuilt on every
     * adviser layout. clickableViews holds the highlighted targets. draggableViews holds seek
     * bars, the hint text and the army list. clearViews empties all three between steps.
     */
    private List<Rect> clickableControls = new ArrayList<>();
    private List<Rect> clickableViews = new ArrayList<>();
    private List<Rect> draggableViews = new ArrayList<>();
    /**
     * Set by main step 6. approveAction then shows the next step at once after incrementing,
     * instead of waiting for the next uiLoaded.
     */
    private boolean needInitNext = false;
    /**
     * currentRoot is the content view that the overlay is added to and that getTutorial searches
     * by id. thirdRoot saves a root across steps: main step 22 and cloak mission step 4 store it,
     * and main step 24 and cloak step 6 switch back to it.
     */
    private ViewGroup currentRoot;
    private ViewGroup thirdRoot;

    /**
     * Non-null exactly while a mission tutorial runs, as isAdditionalTutorialStarted shows. Its
     * ordinal is persisted under "TutorialType", and -1 is written when no mission tutorial is
     * running.
     */
    private MissionType startedTutorialType;

    /**
     * Next-button ghost animation, in milliseconds and pixels. Each cycle waits 5000 ms, then
     * draws frames 1 to 11 at 25 ms apart. Each frame widens the ghost by 10 px left and right and
     * 5 px up and down, and lowers its alpha by 0.08. Frame 11 has alpha 1 - 0.88 = 0.12 and is
     * 110 px wider on each side.
     */
    private static final int ANIMATION_DELAY = 5 * 1000;
    private static final int ANIMATION_SPEED = 25;
    private static final int ANIMATION_STEPS = 10;
    private static final int ANIMATION_DELTA_X = 10;
    private static final int ANIMATION_DELTA_Y = 5;
    private static final float ANIMATION_DELTA_ALPHA = 0.08f;
    /**
     * Screen rectangle of the Next button, captured once that button has been laid out. It is the
     * origin from which every animation frame's margins are computed.
     */
    private Rect btnNextRect;
    private int animationStage;
    private CircleOverlayView vShade;
    private ScrollView vInterScroll;
    /**
     * True at construction when the stored step is above 1, meaning the process restarted in the
     * middle of the main tutorial. It is also set before each forced restart, so that the
     * following uiLoaded moves back to a checkpoint step through fastForward().
     */
    private boolean fastForward = getStep() > 1;
    /**
     * Set by the constructor when a mission tutorial type was persisted. missionTutorialUiLoaded
     * consumes it exactly once to rebuild additionalStep from preferences.
     */
    private boolean fastForwardAddTutorial;
    /**
     * Rectangle for targets that no view id locates. It comes from setHelperRect or is captured
     * from ivClose at main step 24, and it is used by main step 26 and challenge three step 2.
     */
    private Rect helperRect;
    /**
     * Set only by foreign-affairs mission step 3 and reset in stopTutorial. While it is true,
     * showAdviser resizes the adviser image to 22% of the screen height.
     */
    private boolean isScaling = false;
    /**
     * Adapter positions in the emptyRecView list that step 1 of several mission tutorials passes
     * to getTutorial as tabIndex, so that the icon at that position is circled.
     */
    private static final int DRAFT_INDEX = 12;
    private static final int STAFF_INDEX = 11;
    private static final int PRODUCTION_INDEX = 2;
    private static final int TAXES_INDEX = 3;
    private static final int MINISTRY_CULTURE_INDEX = 23;
    private static final int TRADE_INDEX = 1;

    /**
     * Restores a running mission tutorial after a restart by indexing MissionType.values() with
     * the saved ordinal. Because the ordinal is what gets stored, reordering MissionType would
     * resume a different tutorial. A value below zero means no mission tutorial was running.
     */
    private InteractiveController() {
        int tutorialType = GameEngineController.getShared().getInt("TutorialType", -1);
        if (tutorialType >= 0) {
            startedTutorialType = MissionType.values()[tutorialType];
            fastForwardAddTutorial = true;
        }
    }

    public static InteractiveController getInstance() {
        return ourInstance;
    }

    public boolean isNeedInitNext() {
        return needInitNext;
    }

    public void setNeedInitNext(boolean needInitNext) {
        this.needInitNext = needInitNext;
    }

    /**
     * These getters return the live lists, not copies. Callers holding one will see it emptied by
     * the next clearViews and refilled by later layout callbacks.
     */
    public List<Rect> getClickableControls() {
        return clickableControls;
    }

    public List<Rect> getClickableViews() {
        return clickableViews;
    }

    public List<Rect> getDraggableViews() {
        return draggableViews;
    }

    public boolean isBackAllowed() {
        return backAllowed;
    }

    /**
     * Also persisted, so that fastForward can reopen this country on the map after a restart at
     * step 24 or 25.
     */
    public void setTutorialCountryId(int tutorialCountryId) {
        this.tutorialCountryId = tutorialCountryId;
        sharedPreferences.edit().putInt("TutorialCountryId", tutorialCountryId).apply();
    }

    public int getTutorialCountryId() {
        return tutorialCountryId;
    }

    public MissionType getStartedTutorialType() {
        return startedTutorialType;
    }

    /**
     * Writes step 1 and the type's ordinal into GameEngineController's preferences, where the
     * constructor looks for "TutorialType" on the next launch. The field is assigned before the
     * writes, so a null argument would fail at ordinal() only after the field has been set.
     */
    public void setStartedTutorialType(final MissionType startedTutorialType) {
        this.startedTutorialType = startedTutorialType;
        GameEngineController.getShared().edit().putInt("TutorialStep", 1).apply();
        GameEngineController.getShared().edit().putInt("TutorialType", startedTutorialType.ordinal()).apply();
    }

    public int getAdditionalStep() {
        return additionalStep;
    }

    /**
     * Plain assignment with no view clearing and no persistence, unlike incAdditionalStep.
     */
    public void setAdditionalStep(final int additionalStep) {
        this.additionalStep = additionalStep;
    }

    public void setHelperRect(Rect helperRect) {
        this.helperRect = helperRect;
    }

    /**
     * Reads the persisted value on every call and keeps no cached copy. Zero means no tutorial is
     * active. Only non-zero values are logged, which keeps the log quiet outside tutorials.
     */
    public int getStep() {
        int step = sharedPreferences.getInt("TutorialStep", 0);
        if (step != 0) {
            KievanLog.log("InteractiveController " + hashCode() + " -> getStep(), step = " + step);
        }
        return step;
    }

    public void setStep(final int step) {
        // apply() writes to disk in the background, but SharedPreferences makes the new value
        // visible to the next getStep() at once.
        sharedPreferences.edit().putInt("TutorialStep", step).apply();
    }

    /**
     * Read-modify-write through the singleton. For example, a stored 7 becomes 8.
     */
    public void incStep() {
        ourInstance.setStep(ourInstance.getStep() + 1);
    }

    public boolean isCloseDialogOpened() {
        return closeDialogOpened;
    }

    public void setCloseDialogOpened(final boolean closeDialogOpened) {
        this.closeDialogOpened = closeDialogOpened;
    }

    private void highlightCircle(Rect rect){
        vShade.drawCircleForRect(rect);
    }

    /**
     * Rectangles with a width or height of zero or less draw nothing; for example, left 100 and
     * right 100 is skipped. Callers still add such rectangles to their clickable lists.
     */
    private void highlightRect(Rect rect){
        if(rect.width() > 0 && rect.height() > 0)
            vShade.drawRectangleForRect(rect);
    }

    private void highlightRectList(List<Rect> rectList){
        vShade.drawRectangleForRect(rectList);
    }

    /**
     * Tears down the current step: it stops the shade animation, cancels the Next-button
     * animation, empties all three rectangle lists and detaches the overlay. Each view is
     * null-checked, so this can run before any step has ever been shown.
     */
    public void clearViews() {
        KievanLog.log(KievanLog.getJumpMethod());
        if(vShade != null){
            vShade.stopAnimation();
            vShade.clear();
        }
        if(animationHandler != null){
            animationHandler.removeCallbacksAndMessages(null);
        }
        clickableControls.clear();
        clickableViews.clear();
        draggableViews.clear();
        if (currentRoot != null) {
            currentRoot.removeView(tutorialView);
        }
        if (thirdRoot != null) {
            thirdRoot.removeView(tutorialView);
        }
    }

    /**
     * Called when the player has performed the highlighted action. It is ignored when no main step
     * is active (step 0) or while the engine is restarting. Unless needInitNext was set, the
     * incremented step is not shown until something such as uiLoaded or initCurrentStep calls
     * initStep.
     */
    public void approveAction() {
        KievanLog.log(KievanLog.getJumpMethod());
        if (ourInstance.getStep() != 0 &&
                !GameEngineController.isRestartInProcess() && !GameEngineController.isControllerRestarted()) {
            clearViews();
            ourInstance.incStep();
            if (ourInstance.isNeedInitNext()) {
                ourInstance.setNeedInitNext(false);
                ourInstance.initCurrentStep();
            }
        }
    }

    /**
     * Entry point for the main tutorial when a screen has finished loading. Mission tutorials
     * return early here because they use missionTutorialUiLoaded. The game is paused only when a
     * main step is active.
     */
    public void uiLoaded(final ViewGroup root) {
        if (isAdditionalTutorialStarted()) {
            return;
        }
        setUiLoaded(true);
        clearViews();
        if (root == null) {
            KievanLog.main("InteractiveController " + hashCode() + " uiLoaded(), root is NULL");
        } else {
            KievanLog.main("InteractiveController " + hashCode() + " uiLoaded(), root is NOT NULL");
        }
        // With no active step, the root is dropped so a stale view is not reused later.
        if (ourInstance.getStep() == 0) {
            currentRoot = null;
            return;
        }
        CalendarController.getInstance().pauseGame();
        if(fastForward) {
            KievanLog.main("InteractiveTutorial -> fast-forwarding to step " + ourInstance.getStep());
            // A true result means fastForward started another activity. That activity's own
            // uiLoaded call continues the tutorial, so this one stops here.
            if (fastForward()) {
                return;
            }
        }
        // A null root keeps the previously stored root.
        if (root != null) {
            ourInstance.currentRoot = root;
        }
        // Step 5 is never started from here; the root is stored and the method returns.
        // fastForward maps a resumed step 5 to step 3, so this only affects a step 5 reached
        // during normal play.
        if(getStep() == 5){
            return;
        }
        // new Handler() binds to the calling thread's looper, so this method must run on a thread
        // that has one. The 70 ms delay lets the freshly loaded layout settle before views are
        // looked up by id.
        new Handler().postDelayed(() -> ourInstance.initStep(ourInstance.getStep()), 70);
    }

    /**
     * Builds the adviser overlay for one step. text fills the hint, needFinish shows the Next
     * button and its animation, hideShade makes the shade invisible, and position pins the adviser
     * image to the top or the bottom. It starts with clearViews, so at most one overlay exists at
     * a time.
     */
    private void showAdviser(final String text, final boolean needFinish,
                             final boolean hideShade, final Position position) {
        synchronized (this) {
            clearViews();
            mContext = GameEngineController.getContext();
            LayoutInflater inflater = (LayoutInflater) GameEngineController.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with currentRoot as the parent but without attaching gives the correct
            // layout params. The view is added explicitly further down, and only when a root is
            // known.
            tutorialView = inflater.inflate(R.layout.layout_interactive_tutorial, currentRoot, false);
            ImageView view = tutorialView.findViewById(R.id.interDialogEmbed);
            // This cast requires the adviser image's parent in layout_interactive_tutorial to be a
            // RelativeLayout.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
            if (position == Position.TOP) {
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            } else {
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            }
            // When scaling, the same params object is applied later together with the new height,
            // so the alignment rule still takes effect.
            if(!isScaling) {
                view.setLayoutParams(layoutParams);
            }
            // Registering even a null listener marks an Android view clickable, so taps on the
            // adviser image are consumed and do nothing.
            view.setOnClickListener(null);
            vShade = tutorialView.findViewById(R.id.interShade);
            vNextAnimation = tutorialView.findViewById(R.id.btnNextAnimation);
            vHintEmbed = tutorialView.findViewById(R.id.interHintEmbed);
            vCloseEmbed = tutorialView.findViewById(R.id.interCloseEmbed);
            vNextEmbed = tutorialView.findViewById(R.id.interNextEmbed);
            vInterScroll = tutorialView.findViewById(R.id.interScroll);

            vCloseEmbed.setText(Html.fromHtml("<u>" + vCloseEmbed.getText().toString() + "</u>"));

            vShade.setVisibility(hideShade ? View.INVISIBLE : View.VISIBLE);

            // For a mission tutorial, Next advances additionalStep and re-enters
            // missionTutorialUiLoaded with a null root, which keeps currentRoot. For the main
            // tutorial, it persists step + 1 and builds that step immediately; for example, step
            // 17 goes straight to 18.
            View.OnClickListener nextClickListener = v -> {
                clearViews();
                if(isAdditionalTutorialStarted()) {
                    incAdditionalStep();
                    missionTutorialUiLoaded(null);
                }
                else {
                    int newStep = ourInstance.getStep() + 1;
                    ourInstance.setStep(newStep);
                    ourInstance.initStep(newStep);
                }
            };
            vNextEmbed.setOnClickListener(nextClickListener);

            OnOneClickListener oneClickListener = new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    // Because && binds tighter than ||, each type is paired with its own step.
                    // These are the last adviser steps of those tutorials, so closing there ends
                    // at once. stopAdditionalTutorial then credits completion for the military,
                    // resources and trade cases.
                    if(startedTutorialType == MissionType.TUTORIAL_MILITARY_ADVANTAGE && additionalStep == 5 ||
                            startedTutorialType == MissionType.TUTORIAL_RESOURCES_DEFICIT && additionalStep == 4 ||
                            startedTutorialType == MissionType.TUTORIAL_TRADE && additionalStep == 7 ||
                            startedTutorialType == MissionType.TUTORIAL_FOUNDATION_OF_WELFARE && additionalStep == 4) {
                        stopTutorial();
                    }
                    else {
                        // On any other step, closing asks for confirmation through a
                        // BASE_CONFIRM_MILITARY event. The confirm callback stops the tutorial,
                        // and both callbacks reopen the way for a later close tap.
                        if (!isCloseDialogOpened()) {
                            setCloseDialogOpened(true);
                            GameEngineController.onEvent(EventType.BASE_CONFIRM_MILITARY,
                                    new BundleUtil()
                                            .mes(R.string.interactive_confirmation)
                                            .confirm(StorageListener.put(() -> {
                                                stopTutorial();
                                                setCloseDialogOpened(false);
                                            }))
                                            .negate(StorageListener.put(() -> setCloseDialogOpened(false)))
                                            .get()
                            );
                        }
                    }
                }
            };
            vCloseEmbed.setOnClickListener(oneClickListener);

            vHintEmbed.setText(text);

            if(currentRoot != null) {
                currentRoot.addView(tutorialView);
            }

            // Both variables here refer to one params object, because setLayoutParams was skipped
            // above while scaling. The height and the alignment rule are therefore applied
            // together. On a 1920 px tall screen the height becomes (int) 422.4 = 422.
            if(isScaling){
                ViewGroup.LayoutParams ivInterDialogEmbedParams = view.getLayoutParams();
                int screenHeight = DisplayMetricsHelper.getScreenHeight();
                ivInterDialogEmbedParams.height = (int) (screenHeight * 0.22);
                view.setLayoutParams(layoutParams);
            }

            // When the Next button is hidden, the flag is cleared so that an animation loop left
            // over from a previous step stops on its next tick.
            if (needFinish) {
                vNextEmbed.setVisibility(View.VISIBLE);
                isNeedAnimation = true;
                startButtonAnimation(vNextEmbed);
            } else {
                vNextEmbed.setVisibility(View.INVISIBLE);
                isNeedAnimation = false;
            }
            // Runs once, after the overlay's first layout. It records the screen rectangles of the
            // close link, of the Next button when shown, and of the hint text as a draggable area.
            // The hint text is draggable so its scroll view can still be scrolled through the
            // shade.
            tutorialView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    clickableControls.clear();

                    Rect rect = new Rect();
                    vCloseEmbed.getGlobalVisibleRect(rect);
                    clickableControls.add(rect);

                    if (needFinish) {
                        Rect rect2 = new Rect();
                        vNextEmbed.getGlobalVisibleRect(rect2);
                        clickableControls.add(rect2);
                    }

                    Rect rect3 = new Rect();
                    vHintEmbed.getGlobalVisibleRect(rect3);
                    draggableViews.add(rect3);

                    tutorialView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    // When the hint is taller than its scroll viewport, top gravity keeps the
                    // start of the text at the top edge of the scrollable content.
                    if(vInterScroll.getHeight() < vHintEmbed.getHeight()){
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) vHintEmbed.getLayoutParams();
                        params.gravity = Gravity.TOP;
                        vHintEmbed.setLayoutParams(params);
                    }
                }
            });
            // Closes any open confirmation dialog of that class, so one opened on an earlier step
            // does not outlive the new adviser.
            UpdatesListener.close(BaseConfirmationMilitaryDialog.class);
        }
    }

    /**
     * Waits until the Next button has been laid out so its screen rectangle is known. It then
     * starts the runnable at stage -1, so the first tick hits stage 0, hides the ghost and waits
     * ANIMATION_DELAY before the first frame.
     */
    private void startButtonAnimation(OpenSansButton btnNext){

        if(animationHandler == null){
            animationHandler = new Handler();
        }

        btnNext.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                btnNextRect = new Rect();
                btnNext.getGlobalVisibleRect(btnNextRect);

                animationStage = -1;
                animationHandler.postDelayed(animationRunnable, 0);
                btnNext.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * Each frame sets the ghost's margins so it forms a box growing outward from the Next button.
     * Example: a button at left 800, top 1600, right 1000, bottom 1700 on a 1080x1920 screen. At
     * stage 3 the margins are left 770, top 1585, right 1080 - 1000 - 30 = 50 and bottom 1920 -
     * 1700 - 15 = 205, with alpha 0.76.
     */
    private Runnable animationRunnable = () -> {
        if(isNeedAnimation) {
            animationStage++;
            if (animationStage == 0) {
                vNextAnimation.setVisibility(View.INVISIBLE);
                animationHandler.postDelayed(this.animationRunnable, ANIMATION_DELAY);
                return;
            }
            vNextAnimation.setVisibility(View.INVISIBLE);
            vNextAnimation.setAlpha(1 - (animationStage * ANIMATION_DELTA_ALPHA));
            ((ViewGroup.MarginLayoutParams) vNextAnimation.getLayoutParams()).leftMargin = btnNextRect.left - animationStage * ANIMATION_DELTA_X;
            ((ViewGroup.MarginLayoutParams) vNextAnimation.getLayoutParams()).topMargin = btnNextRect.top - animationStage * ANIMATION_DELTA_Y;
            ((ViewGroup.MarginLayoutParams) vNextAnimation.getLayoutParams()).rightMargin = DisplayMetricsHelper.getScreenWidth()
                    - btnNextRect.right - animationStage * ANIMATION_DELTA_X;
            ((ViewGroup.MarginLayoutParams) vNextAnimation.getLayoutParams()).bottomMargin = DisplayMetricsHelper.getScreenHeight()
                    - btnNextRect.bottom - animationStage * ANIMATION_DELTA_Y;
            // Keeps the ghost above its siblings, because it is redrawn beneath the other overlay
            // views otherwise.
            vNextAnimation.bringToFront();
            vNextAnimation.setVisibility(View.VISIBLE);
            // After frame 11 the stage wraps to -1, so the next tick is stage 0, the hidden
            // 5-second pause.
            if(animationStage > ANIMATION_STEPS) {
                animationStage = -1;
            }
            animationHandler.postDelayed(this.animationRunnable, ANIMATION_SPEED);
        }
    };

    /**
     * Restores a resumed main tutorial to the first step of a screen that can be rebuilt. The flag
     * is cleared first, so this runs once per resume. Ranges: 1–2→1, 3–6→3, 7–10→8, 15–18→16, all
     * continuing on the current screen. 11–12→11, 13–14→13, 19–23→19, 24–25→24 and 26–27→27 each
     * open the needed screen and return true. Example: a saved 9 becomes 8, and uiLoaded then
     * builds step 8.
     */
    private boolean fastForward(){
        fastForward = false;
        int tutStep = getStep();
        int savedTutStep = sharedPreferences.getInt("TutorialStep", 0);
        if(savedTutStep > tutStep){
            setStep(savedTutStep);
            tutStep = savedTutStep;
        }
        switch (tutStep){
            case 1:
            case 2:
                setStep(1);
                return false;
            case 3:
            case 4:
            case 5:
            case 6:
                setStep(3);
                return false;
            case 7:
            case 8:
            case 9:
            case 10:
                setStep(8);
                return false;
            case 11:
            case 12:
                // Both production checkpoints launch ProductionActivity; that activity's uiLoaded
                // then builds the stored step.
                setStep(11);
                Intent districtsIntent = new Intent(GameEngineController.getContext(), ProductionActivity.class);
                GameEngineController.getContext().startActivity(districtsIntent);
                return true;
            case 13:
            case 14:
                setStep(13);
                Intent electricityIntent = new Intent(GameEngineController.getContext(), ProductionActivity.class);
                GameEngineController.getContext().startActivity(electricityIntent);
                return true;
            case 15:
            case 16:
            case 17:
            case 18:
                setStep(16);
                return false;
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
                setStep(19);
                Intent intent = new Intent(GameEngineController.getContext(), MinistryActivity.class);
                Bundle bundle = new Bundle();
                // The Bundle carries the enum's name as a string, which MinistryActivity reads
                // under "ministriesType" to choose the foreign tab.
                bundle.putString("ministriesType", String.valueOf(MinistriesType.Ministries.FOREIGN));
                intent.putExtras(bundle);
                GameEngineController.getContext().startActivity(intent);
                return true;
            case 24:
            case 25:
                setStep(24);
                // Reloads the country saved by setTutorialCountryId, or -1 when none was stored,
                // and asks the engine to show it on the map.
                tutorialCountryId = sharedPreferences.getInt("TutorialCountryId", -1);
                GameEngineController.onEvent(EventType.COUNTRY_ON_MAP, new BundleUtil()
                        .id(tutorialCountryId)
                        .get());
                return true;
            case 26:
            case 27:
                setStep(27);
                Intent missionIntent = new Intent(GameEngineController.getContext(), MinistryActivity.class);
                Bundle tabBundle = new Bundle();
                tabBundle.putString("ministriesType", String.valueOf(MinistriesType.Ministries.FOREIGN));
                missionIntent.putExtras(tabBundle);
                GameEngineController.getContext().startActivity(missionIntent);
                return true;
        }
        // Any step outside 1–27, such as 28, is left unchanged and stops uiLoaded without building
        // anything.
        return true;
    }

    public void initCurrentStep() {
        ourInstance.initStep(ourInstance.getStep());
    }

    /**
     * Flags the current step for a retry. initStep's loop sleeps 150 ms and rebuilds the step
     * while again is set. breakStep tells the caller to skip the listener it would otherwise
     * attach.
     */
    public void tutorialError(TutorialObject tutorial){
        KievanLog.user("InteractiveController -> initStep() " + getStep() + " + -> error, restart step");
        again = true;
        tutorial.breakStep = true;
    }

    // id: view id; idItem: view inside the recycler item (or -1);
    // tabIndex: recycler position (-1 if not a recycler); isCircle: draw circle on highlighted view
    public TutorialObject getTutorial(int tutStep, int id, int idItem, int tabIndex, boolean isCircle){
        // Three modes. With tabIndex set, the list scrolls to that position and the idItem view
        // inside that row is highlighted. With tabIndex -1 and idItem set, the found view itself
        // is highlighted through setViewTreeObserver. With both at -1, nothing is highlighted and
        // the caller attaches its own listener to build a custom rectangle.
        boolean isRecycler = tabIndex != -1;

        TutorialObject tutorialObject = new TutorialObject();
        // currentRoot must already be set. initStep and initMissionStep both return before
        // dispatching when it is null.
        tutorialObject.recycler = currentRoot.findViewById(id);
        //sometimes for unknown reason this view is null
        if(tutorialObject.recycler == null){
            tutorialError(tutorialObject);
        }
        else {
            tutorialObject.viewTreeObserver = tutorialObject.recycler.getViewTreeObserver();
            if(tutorialObject.viewTreeObserver == null){
                stopTutorial();
                tutorialObject.breakStep = true;
            }
            else {
                if (isRecycler) {
                    // In this mode the id must name a RecyclerView, or the cast fails. An offset
                    // of 0 puts the row at the top of a LinearLayoutManager list, so it is laid
                    // out and fully on screen. Other layout managers only scroll until the row is
                    // visible.
                    if (((RecyclerView) tutorialObject.recycler).getLayoutManager() instanceof LinearLayoutManager) {
                        ((LinearLayoutManager) (((RecyclerView) tutorialObject.recycler).getLayoutManager()))
                                .scrollToPositionWithOffset(tabIndex, 0);
                    } else {
                        ((RecyclerView) tutorialObject.recycler).scrollToPosition(tabIndex);
                    }
                    tutorialObject.viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            if(tutorialObject.viewTreeObserver.isAlive()) {
                                tutorialObject.isAliveRecycler = true;
                                // Looks the row up by adapter position. A row that is still not
                                // bound after the layout pass yields no holder and is treated like
                                // a missing view.
                                RecyclerView.ViewHolder viewHolder = ((RecyclerView) tutorialObject.recycler).findViewHolderForAdapterPosition(tabIndex);
                                View view = null;
                                if (viewHolder != null) {
                                    view = viewHolder.itemView.findViewById(idItem);
                                }
                                if (view == null) {
                                    // There is no retry here. fastForward is set and the host
                                    // activity restarts, so the next uiLoaded moves back to a
                                    // checkpoint step.
                                    fastForward = true;
                                    Context context = GameEngineController.getContext();
                                    if (context instanceof TutorialViewControl) {
                                        ((TutorialViewControl) context).restart();
                                        KievanLog.user("InteractiveController -> initStep() " + tutStep + " + -> retry count " + retryCount + ": retry limit exceeded, restart step completely");
                                    }
                                } else {
                                    Rect rect = new Rect();
                                    view.getGlobalVisibleRect(rect);
                                    if (isCircle) {
                                        highlightCircle(rect);
                                    } else {
                                        highlightRect(rect);
                                    }
                                    // Seek bars go into draggableViews so a drag can pass through
                                    // the shade; every other target is a tap target.
                                    if (view instanceof SeekBar) {
                                        draggableViews.add(rect);
                                    } else {
                                        clickableViews.add(rect);
                                    }
                                }
                                tutorialObject.viewTreeObserver.removeOnGlobalLayoutListener(this);
                            }
                        }
                    });
                } else if (idItem != -1) {
                    setViewTreeObserver(tutorialObject);
                }
                // Reached only when the view was found, so initStep's loop ends after this pass.
                // Highlights and rectangles are written later in layout callbacks, after the
                // showAdviser of the same step, whichever order the two calls run in.
                again = false;
            }
        }

        return tutorialObject;
    }

    /**
     * Highlights the whole view once its observer reports alive. An observer captured before the
     * view was attached can report dead while its listeners still fire. In that case a fresh
     * observer is fetched on the UI thread, this method is re-registered and a layout is requested
     * to trigger it.
     */
    public void setViewTreeObserver(final TutorialObject tutorial){
        final boolean[] rerun = {false};
        final ViewTreeObserver treeObserver = tutorial.viewTreeObserver;
        treeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if(treeObserver.isAlive()){
                    tutorial.isAliveRecycler = true;
                    Rect rect = new Rect();
                    tutorial.recycler.getGlobalVisibleRect(rect);
                    highlightRect(rect);
                    clickableViews.add(rect);
                    treeObserver.removeOnGlobalLayoutListener(this);
                }
                //sometimes the view does not return that it is alive
                else {
                    // rerun limits each listener instance to scheduling one retry, and
                    // countIsAlive caps the retries at four per TutorialObject. After the fourth
                    // dead callback, the target stays without a highlight.
                    if(tutorial.countIsAlive < 4 && !rerun[0]){
                        rerun[0] = true;
                        tutorial.countIsAlive++;
                        GameEngineController.runOnUiThread(() -> {
                            if(!tutorial.isAliveRecycler) {
                                tutorial.viewTreeObserver = tutorial.recycler.getViewTreeObserver();
                                setViewTreeObserver(tutorial);
                                currentRoot.requestLayout();
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Takes android.R.id.content from the current activity, which must be a BaseActivity. Steps
     * that may run on a newly opened screen call this before looking views up.
     */
    public void initCurentRoot(){
        currentRoot = (ViewGroup) ((BaseActivity) GameEngineController.getContext())
                .findViewById(android.R.id.content);
    }

    /**
     * Builds one main-tutorial step and is synchronized against the mission step builders. Nothing
     * happens on the splash screen or during an engine restart. Every other context must implement
     * TutorialViewControl for the cast below.
     */
    public synchronized void initStep(int tutStep) {
        KievanLog.main("InteractiveController -> initStep() " + tutStep);

        Context context = GameEngineController.getContext();
        if (context instanceof SplashActivity || GameEngineController.isRestartInProcess() ||
                GameEngineController.isControllerRestarted()) {
            return;
        }
        TutorialViewControl viewContext = (TutorialViewControl) context;

        again = false;
        retryCount = 0;
        // Retry loop. The first pass runs at once. Each later pass sleeps 150 ms and increments
        // retryCount. When retryCount reaches 5 the loop gives up, sets fastForward and restarts
        // the host instead of running the step. That allows at most four rebuilds after the first
        // attempt.
        do {
            if(again) {
                try {
                    Thread.sleep(150);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if(again){
                retryCount++;
            }
            //to make sure to not get stuck in never ending loop
            if(retryCount == 5){
                fastForward = true;
                viewContext.restart();
                KievanLog.user("InteractiveController -> initStep() " + tutStep + " + -> retry count " + retryCount + ": retry limit exceeded, restart step completely");
                break;
            }
            //sometimes for unknown reason this is null
            if(currentRoot == null){
                KievanLog.user("InteractiveController -> initStep() " + tutStep + " + -> error, currentRoot is null, clear views and stop");
                clearViews();
                break;
            }
            // Back is disabled on every pass. Steps 7 and 15 turn it back on explicitly.
            viewContext.disableBackButton();
            backAllowed = false;

            // The step is persisted before it is built, so a restart in the middle of a step
            // resumes at this step.
            saveLastTutorialStep(tutStep);

            switch (tutStep) {
                case 1:
                    // Step 1 shows the welcome with a Next button and no shade. It then
                    // recalculates budget growth and both resource bonuses, and notifies budget
                    // listeners.
                    mContext = LocaleManager.setLocale(mContext);
                    initCurentRoot();
                    showAdviser(GameEngineController.getString(R.string.tutorial_welcome_first_day), true, true, Position.TOP);
                    TributeController.getInstance().updateBudgetGrowth();
                    UpdatesListener.baseBudgetUpdated();
                    FossilResourcesController.getInstance().recalculateBonus();
                    DomesticResourcesController.getInstance().recalculateBonus();
                    break;

                case 2:
                    // Step 2 is only text; the Next button advances to step 3.
                    showAdviser(GameEngineController.getString(R.string.tutorial_i_will_help_you), true, true, Position.TOP);
                    break;

                case 3:

                    initCurentRoot();
                    // idItem equals the id and tabIndex is -1, so the research button itself is
                    // highlighted through setViewTreeObserver.
                    getTutorial(tutStep, R.id.btResearch, R.id.btResearch, -1, false);
                    showAdviser(GameEngineController.getString(R.string.tutorial_time_to_determine_course), false, false, Position.BOTTOM);

                    break;

                case 4:

                    initCurentRoot();
                    showAdviser(GameEngineController.getString(R.string.tutorial_choose_development_direction), false, false, Position.TOP);
                    // getTutorial already highlights the whole list. This step adds a second
                    // rectangle scaled from screen coordinates, so the shift depends on where the
                    // list sits. For example, top 300 becomes 315, left 100 becomes 110, right
                    // 1000 becomes 980 and bottom 1800 becomes 1728. Each compound assignment
                    // truncates to int.
                    TutorialObject tab4 = getTutorial(tutStep, R.id.emptyRecView, R.id.emptyRecView, -1, false);
                    if(!tab4.breakStep){
                        tab4.viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                Rect rect = new Rect();
                                tab4.recycler.getGlobalVisibleRect(rect);
                                rect.top *= 1.05f;
                                rect.left *= 1.1f;
                                rect.right *= 0.98f;
                                rect.bottom *= 0.96f;
                                highlightRect(rect);
                                clickableViews.add(rect);
                                tab4.recycler.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                        });
                    }
                    break;

                case 5:

                    initCurentRoot();
                    showAdviser(GameEngineController.getString(R.string.tutorial_define_our_future), false, false, Position.BOTTOM);
                    final boolean militaryGdx;
                    // Step 5 only works on the research screen. Anywhere else the host restarts
                    // and the break leaves the switch with the step still at 5.
                    if (GameEngineController.getContext() instanceof BigResearchActivity) {
                        militaryGdx = ((BigResearchActivity) GameEngineController.getContext()).gdxType == BigResearchGdxType.MILITARY_GDX;
                    } else {
                        viewContext.restart();
                        break;
                    }

                    // idItem -1 makes getTutorial only hand back the content view. The area comes
                    // from screen fractions: on 1080x1920 it is top 211, left 86 and right 745,
                    // with bottom 1382 for the military type or 1286 otherwise.
                    TutorialObject tab5 = getTutorial(tutStep, android.R.id.content, -1, -1, false);
                    if(!tab5.breakStep){
                        tab5.viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                Rect rect = new Rect();
                                tab5.recycler.getGlobalVisibleRect(rect);
                                rect.top = (int) (DisplayMetricsHelper.getScreenHeight() * 0.11f);
                                rect.left = (int) (DisplayMetricsHelper.getScreenWidth() * 0.08f);
                                rect.right = (int) (DisplayMetricsHelper.getScreenWidth() * 0.69f);
                                rect.bottom = (int) (DisplayMetricsHelper.getScreenHeight() * (militaryGdx ? 0.72f : 0.67f));
                                highlightRect(rect);
                                clickableViews.add(rect);
                                tab5.recycler.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                        });
                    }
                    break;

                case 6:

                    // needInitNext lets approveAction show step 7 as soon as the build action is
                    // approved.
                    needInitNext = true;
                    showAdviser(GameEngineController.getString(R.string.tutorial_define_our_future), false, false, Position.TOP);
                    TutorialObject tab6 = getTutorial(tutStep, R.id.buildButton, -1, -1, false);
                    if(!tab6.breakStep) {
                        tab6.viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                List<Rect> listRect = new ArrayList<>();
                                Rect rect1 = new Rect();
                                tab6.recycler.getGlobalVisibleRect(rect1);
                                listRect.add(rect1);

                                Rect rect2 = new Rect();
                                // Highlights the build button together with the viewConst1 area
                                // narrowed by scaling its edges; for example, left 200 becomes 230
                                // and right 900 becomes 882. Both rectangles become tap targets.
                                View zeroView = currentRoot.findViewById(R.id.viewConst1);
                                zeroView.getGlobalVisibleRect(rect2);
                                rect2.left *= 1.15f;
                                rect2.right *= 0.98f;
                                listRect.add(rect2);

                                clickableViews.addAll(listRect);
                                highlightRectList(listRect);
                                tab6.recycler.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                        });
                    }
                    break;

                case 7:

                    // Step 7 allows back and highlights the back button, so leaving the screen is
                    // the expected action.
                    backAllowed = true;
                    viewContext.enableBackButton();
                    initCurentRoot();
                    showAdviser(GameEngineController.getString(R.string.tutorial_hurry_have_a_lot_to_do), false, false, Position.BOTTOM);
                    getTutorial(tutStep, R.id.backButton, R.id.backButton, -1, false);

                    break;

                case 8:

                    backAllowed = false;
                    initCurentRoot();
                    showAdviser(GameEngineController.getString(R.string.tutorial_time_for_constructions), false, false, Position.TOP);
                    // Circles the icon in row 2. isCircle only takes effect on this recycler path.
                    getTutorial(tutStep, R.id.emptyRecView, R.id.icon, 2, true);

                    break;

                case 9:

                    showAdviser(GameEngineController.getString(R.string.tutorial_need_a_lot_of_concrete), false, false, Position.TOP);
                    // Same screen as step 8, so the root is not fetched again. The build button in
                    // row 5 is highlighted.
                    getTutorial(tutStep, R.id.emptyRecView, R.id.buildButton, 5, false);

                    break;

                case 10:

                    showAdviser(GameEngineController.getString(R.string.tutorial_start_with_one_plant), false, false, Position.TOP);
                    getTutorial(tutStep, R.id.buildButton, R.id.buildButton, -1, false);

                    break;

                case 11:

                    initCurentRoot();
                    showAdviser(GameEngineController.getString(R.string.tutorial_no_time_to_wait), false, false, Position.TOP);
                    // After the fastForward checkpoint for steps 11–12 has opened the production
                    // screen, row 5's instant-build button is the target.
                    getTutorial(tutStep, R.id.emptyRecView, R.id.buildInstantButton, 5, false);

                    break;

                case 12:

                    showAdviser(GameEngineController.getString(R.string.tutorial_after_plant_completed), false, false, Position.TOP);
                    getTutorial(tutStep, R.id.yesButton, R.id.yesButton, -1, false);

                    break;

                case 13:

                    initCurentRoot();
                    showAdviser(GameEngineController.getString(R.string.tutorial_electricity_blood_of_country), false, false, Position.TOP);
                    // Step 13 points at the build button in row 10 of the list.
                    getTutorial(tutStep, R.id.emptyRecView, R.id.buildButton, 10, false);

                    break;

                case 14:

                    showAdviser(GameEngineController.getString(R.string.tutorial_electricity_consumption_will_increase), false, false, Position.TOP);
                    getTutorial(tutStep, R.id.buildButton, R.id.buildButton, -1, false);

                    break;

                case 15:

                    backAllowed = true;
                    viewContext.enableBackButton();
                    initCurentRoot();
                    showAdviser(GameEngineController.getString(R.string.tutorial_still_have_a_lot_to_do), false, false, Position.TOP);
                    // Like step 7, step 15 expects the player to leave through the back button.
                    getTutorial(tutStep, R.id.backButton, R.id.backButton, -1, false);

                    break;

                case 16:

                    backAllowed = false;
                    initCurentRoot();
                    showAdviser(GameEngineController.getString(R.string.tutorial_politics_rules_the_world), false, false, Position.TOP);
                    getTutorial(tutStep, R.id.emptyRecView, R.id.icon, 19, true);

                    break;

                case 17:

                    // Step 17 shows a Next button along with the info-button highlight, so the
                    // player can continue without tapping the target.
                    showAdviser(GameEngineController.getString(R.string.tutorial_click_here_if_need_info), true, false, Position.BOTTOM);
                    getTutorial(tutStep, R.id.infoMainButton, R.id.infoMainButton, -1, false);

                    break;

                case 18:

                    showAdviser(GameEngineController.getString(R.string.tutorial_send_help_to_other_states), false, false, Position.TOP);
                    // Step 18 highlights the help button in the first row of the votes list.
                    getTutorial(tutStep, R.id.votesRecView, R.id.diplomacyHelpButton, 0, false);

                    break;

                case 19:

                    showAdviser(GameEngineController.getString(R.string.tutorial_move_to_making_alliances), false, false, Position.TOP);
                    // The tab strip is highlighted only from 40% to 60% of the screen width, which
                    // is 432 to 648 px on a 1080 px screen.
                    TutorialObject tab19 = getTutorial(tutStep, android.R.id.tabs, -1, -1, false);
                    if(!tab19.breakStep) {
                        tab19.viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                Rect rect = new Rect();
                                tab19.recycler.getGlobalVisibleRect(rect);
                                rect.left = (int) (DisplayMetricsHelper.getScreenWidth() * 0.40);
                                rect.right = (int) (DisplayMetricsHelper.getScreenWidth() * 0.60);
                                highlightRect(rect);
                                clickableViews.add(rect);
                                tab19.recycler.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                        });
                    }

                    break;

                case 20:

                    showAdviser(GameEngineController.getString(R.string.tutorial_here_we_can_enter_alliances), false, false, Position.TOP);
                    // Step 20 targets the send image in the first row of the countries list.
                    getTutorial(tutStep, R.id.countriesRecView, R.id.sendImage, 0, false);

                    break;

                case 21:

                    showAdviser(GameEngineController.getString(R.string.tutorial_building_the_embassy), false, false, Position.TOP);
                    getTutorial(tutStep, R.id.twoTabMenu, R.id.twoTabMenu, -1, false);

                    break;

                case 22:

                    // Saves this root so that step 24 can attach the overlay to it again.
                    thirdRoot = currentRoot;
                    showAdviser(GameEngineController.getString(R.string.tutorial_embassy_allow_to_sign_agreements), false, false, Position.TOP);
                    getTutorial(tutStep, R.id.rvMenuContainer, R.id.itemContainer, 0, false);

                    break;

                case 23:

                    showAdviser(GameEngineController.getString(R.string.tutorial_no_time_to_wait_build_it), false, false, Position.TOP);
                    getTutorial(tutStep, R.id.buildInstantLayout, R.id.buildInstantLayout, -1, false);

                    break;

                case 24:

                    // Returns to the root saved at step 22, or saves the current one when none is
                    // kept, for example after a fastForward to step 24.
                    if(thirdRoot != null){
                        currentRoot = thirdRoot;
                    }
                    else {
                        thirdRoot = currentRoot;
                    }
                    showAdviser(GameEngineController.getString(R.string.tutorial_sign_trade_agreement), false, false, Position.TOP);
                    getTutorial(tutStep, R.id.rvMenuContainer, R.id.itemContainer, 3, false);

                    // ivClose's rectangle is stored in helperRect so that step 26 can highlight it
                    // after this step's overlay is gone.
                    final View ivClose = currentRoot.findViewById(R.id.ivClose);
                    ivClose.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            Rect rect = new Rect();
                            ivClose.getGlobalVisibleRect(rect);
                            helperRect = rect;
                            ivClose.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    });

                    break;

                case 25:

                    // An empty hint and a hidden adviser image and panel leave only the shade and
                    // the highlighted yes button.
                    showAdviser("", false, false, Position.TOP);
                    tutorialView.findViewById(R.id.interDialogEmbed).setVisibility(View.INVISIBLE);
                    tutorialView.findViewById(R.id.interDialogContentEmbed).setVisibility(View.INVISIBLE);
                    getTutorial(tutStep, R.id.yesButton, R.id.yesButton, -1, false);

                    break;

                case 26:
                    showAdviser("", false, false, Position.TOP);
                    tutorialView.findViewById(R.id.interDialogEmbed).setVisibility(View.INVISIBLE);
                    tutorialView.findViewById(R.id.interDialogContentEmbed).setVisibility(View.INVISIBLE);

                    // Highlights the close-icon rectangle captured at step 24 once the root lays
                    // out.
                    currentRoot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            highlightRect(helperRect);
                            clickableViews.add(helperRect);
                            currentRoot.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    });

                    break;

                case 27:

                    initCurentRoot();
                    showAdviser(GameEngineController.getString(R.string.tutorial_if_want_know_more_go_here), false, false, Position.TOP);
                    getTutorial(tutStep, R.id.missionsButton, R.id.missionsButton, -1, false);

                    break;

                case 28:

                    // Step 28 is the end of the main sequence.
                    stopTutorial();

                    break;
            }
        } while (again);
    }

    /**
     * Ends either kind of tutorial. The persisted step becomes 0 and "TutorialType" becomes -1,
     * and the overlay is removed. For a mission tutorial, stopAdditionalTutorial runs while its
     * type and step are still set, because it uses them to decide completion. The game then
     * resumes, and the context must be a BaseActivity for the last call.
     */
    public void stopTutorial() {
        isScaling = false;
        Context context = GameEngineController.getContext();
        if(context instanceof TutorialViewControl){
            ((TutorialViewControl) context).enableBackButton();
            KievanLog.log("InteractiveController " + hashCode() + " stopTutorial()");
        }
        saveLastTutorialStep(0);
        GameEngineController.getShared().edit().putInt("TutorialType", -1).apply();
        setStep(0);
        clearViews();
        thirdRoot = null;
        if(isAdditionalTutorialStarted()) {
            stopAdditionalTutorial();
        }
        CalendarController.getInstance().resumeGame();
        SellOutInfoController.getInstance().setStartEasyTime();
        UpdatesListener.tutorialClosed();
        ((BaseActivity) GameEngineController.getContext()).startPlayBtnAnimation();
    }

    /**
     * Writes the same "TutorialStep" key as setStep.
     */
    private void saveLastTutorialStep(int tutStep){
        sharedPreferences.edit().putInt("TutorialStep", tutStep).apply();
    }

    public synchronized boolean isUiLoaded() {
        return uiLoaded;
    }

    public synchronized void setUiLoaded(boolean uiLoaded) {
        KievanLog.log("InteractiveController -> setUiLoaded() " + uiLoaded);
        this.uiLoaded = uiLoaded;
    }

    //Mission Tutorials
    public boolean isAdditionalTutorialStarted() {
        return startedTutorialType != null;
    }

    /**
     * Does nothing before a mission tutorial has started. Otherwise it advances and persists into
     * the same key as the main step; for example, 2 becomes 3 and getStep() then returns 3.
     */
    public void incAdditionalStep() {
        if (this.additionalStep == 0) {
            return;
        }
        clearViews();
        additionalStep++;
        setStep(additionalStep);
    }

    /**
     * Adds the offset and then one more step. For example, additionalStep 2 with step 2 becomes 4
     * and then 5, and 5 is persisted.
     */
    public void incAdditionalStep(int step) {
        this.additionalStep += step;
        incAdditionalStep();
    }

    /**
     * Credits the mission only when the stop happens at its qualifying step: trade from step 4 on,
     * and under-attack, military and resources at their listed steps. Domestic-reserve, welfare
     * and electricity tutorials instead push a day-changed update with the current date. All
     * mission state is then reset.
     */
    private void stopAdditionalTutorial() {
        if(startedTutorialType.equals(MissionType.TUTORIAL_TRADE) && additionalStep >= 4){
            MissionsController.getController().completionMissionTutorial(MissionType.TUTORIAL_TRADE);
        }
        else if(startedTutorialType.equals(MissionType.TUTORIAL_UNDER_ATTACK) && additionalStep == 5){
            MissionsController.getController().completionMissionTutorial(MissionType.TUTORIAL_UNDER_ATTACK);
        }
        else if(startedTutorialType.equals(MissionType.TUTORIAL_MILITARY_ADVANTAGE) && additionalStep == 5){
            MissionsController.getController().completionMissionTutorial(MissionType.TUTORIAL_MILITARY_ADVANTAGE);
        }
        else if(startedTutorialType.equals(MissionType.TUTORIAL_RESOURCES_DEFICIT) && additionalStep == 4){
            MissionsController.getController().completionMissionTutorial(MissionType.TUTORIAL_RESOURCES_DEFICIT);
        }
        else if(startedTutorialType.equals(MissionType.TUTORIAL_DOMESTIC_RESERVE) ||
                startedTutorialType.equals(MissionType.TUTORIAL_FOUNDATION_OF_WELFARE) ||
                startedTutorialType.equals(MissionType.TUTORIAL_ELECTRICITY_DEFICIT)){
            UpdatesListener.update(OnDayChanged.class, CalendarController.getInstance().getCurrentDateTime());
        }
        additionalStep = 0;
        thirdRoot = null;
        startedTutorialType = null;
        helperRect = null;
        endAdditionalTutorial = false;
    }

    /**
     * Entry point for mission tutorials, both when a screen loads and from the Next button, where
     * a null root keeps the current one. The delay is 100 ms, or 200 ms on API 23 and below. It is
     * 0 after the last interactive step and 400 ms when resuming.
     */
    public void missionTutorialUiLoaded(final ViewGroup root) {
        setUiLoaded(true);
        int delay = 100;
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.M){
            delay = 200;
        }
        if(endAdditionalTutorial){
            delay = 0;
        }
        // Resume path, taken once. A trade tutorial saved at steps 4–6 resumes at 4 and one saved
        // at 7–8 resumes at 7, each reopening TradeActivity and returning so that activity's call
        // continues. Every other case restarts at step 1. Example: a saved trade step 6 becomes 4.
        if (fastForwardAddTutorial) {
            delay = 400;
            fastForwardAddTutorial = false;
            additionalStep = sharedPreferences.getInt("TutorialStep", 0);
            if(startedTutorialType == MissionType.TUTORIAL_TRADE){
                switch(additionalStep) {
                    case 4:
                    case 5:
                    case 6:
                        initCurentRoot();
                        additionalStep = 4;
                        Intent quarryIntent = new Intent(GameEngineController.getContext(), TradeActivity.class);
                        GameEngineController.getContext().startActivity(quarryIntent);
                        return;
                    case 7:
                    case 8:
                        initCurentRoot();
                        additionalStep = 7;
                        Intent sawmillIntent = new Intent(GameEngineController.getContext(), TradeActivity.class);
                        GameEngineController.getContext().startActivity(sawmillIntent);
                        return;
                }
            }
            additionalStep = 1;
        }
        // The first call of a fresh mission tutorial starts at step 1.
        if (this.additionalStep == 0) {
            this.additionalStep = 1;
        }

        if (root == null) {
            KievanLog.main("InteractiveController " + hashCode() + " missionOneUiLoaded(), root is NULL");
        } else {
            KievanLog.main("InteractiveController " + hashCode() + " missionOneUiLoaded(), root is NOT NULL");
        }
        clearViews();
        if(root != null){
            ourInstance.currentRoot = root;
        }

        // When the wrong screen is showing, isInitMissionStep has already sent the player back to
        // MainActivity, so nothing is scheduled here.
        if(isInitMissionStep()) {
            TimerController.postDelayed(() -> {
                ourInstance.initMissionStep(additionalStep);
            }, delay);
        }
    }

    /**
     * Checks that a mission step runs on the screen it needs. Step 1 of each type listed below
     * must run in MainActivity. Steps 1 count when either the in-memory step or the persisted step
     * is 1. Step 2 of the cloak and annexed tutorials must run in StaffActivity. For example,
     * cloak-and-dagger resumed at step 2 in MainActivity restarts from the main screen at step 1.
     */
    private boolean isInitMissionStep(){
        if((additionalStep == 1 || getStep() == 1) && startedTutorialType != null) {
            switch (startedTutorialType) {
                case TUTORIAL_MANAGE_TAXES:
                    if (!(GameEngineController.getContext() instanceof MainActivity)) {
                        restartTutorialMain();
                        return false;
                    }
                    break;
                case TUTORIAL_DOMESTIC_RESERVE:
                    if (!(GameEngineController.getContext() instanceof MainActivity)) {
                        restartTutorialMain();
                        return false;
                    }
                    break;
                case TUTORIAL_ENTERTAINMENT_TIME:
                    if (!(GameEngineController.getContext() instanceof MainActivity)) {
                        restartTutorialMain();
                        return false;
                    }
                    break;
                case TUTORIAL_EXPENSES_CONTROL:
                    if (!(GameEngineController.getContext() instanceof MainActivity)) {
                        restartTutorialMain();
                        return false;
                    }
                    break;
                case TUTORIAL_LAW_IS_HARSH:
                    if (!(GameEngineController.getContext() instanceof MainActivity)) {
                        restartTutorialMain();
                        return false;
                    }
                    break;
                case TUTORIAL_FOREIGN_AFFAIRS:
                    if (!(GameEngineController.getContext() instanceof MainActivity)) {
                        restartTutorialMain();
                        return false;
                    }
                    break;
                case TUTORIAL_CLOAK_AND_DAGGER:
                    if (!(GameEngineController.getContext() instanceof MainActivity)) {
                        restartTutorialMain();
                        return false;
                    }
                    break;
                case TUTORIAL_MILITARY_ADVANTAGE:
                    if (!(GameEngineController.getContext() instanceof MainActivity)) {
                        restartTutorialMain();
                        return false;
                    }
                    break;
                case TUTORIAL_TRADE:
                    if (!(GameEngineController.getContext() instanceof MainActivity)) {
                        restartTutorialMain();
                        return false;
                    }
                    break;
                case TUTORIAL_ELECTRICITY_DEFICIT:
                    if (!(GameEngineController.getContext() instanceof MainActivity)) {
                        restartTutorialMain();
                        return false;
                    }
                    break;
                case TUTORIAL_RESOURCES_DEFICIT:
                    if (!(GameEngineController.getContext() instanceof MainActivity)) {
                        restartTutorialMain();
                        return false;
                    }
                    break;
                case TUTORIAL_ANNEXED_TERRITORIES:
                    if (!(GameEngineController.getContext() instanceof MainActivity)) {
                        restartTutorialMain();
                        return false;
                    }
                    break;
            }
        }
        else if((additionalStep == 2 || getStep() == 2) && (startedTutorialType == MissionType.TUTORIAL_CLOAK_AND_DAGGER || startedTutorialType == MissionType.TUTORIAL_ANNEXED_TERRITORIES) &&
                !(GameEngineController.getContext() instanceof StaffActivity)) {
            restartTutorialMain();
            return false;
        }
        return true;
    }

    /**
     * Clears the back stack and reopens MainActivity on top of it, finishes the current base
     * activity, then resets both step counters to 1. MainActivity's load therefore starts the
     * mission tutorial over.
     */
    public void restartTutorialMain() {
        KievanLog.main("InteractiveController -> returnToMainActivity()");
        Intent intent = new Intent(GameEngineController.getContext(), MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        GameEngineController.clearBackStack();
        GameEngineController.getContext().startActivity(intent);
        GameEngineController.getBase().finish();
        setStep(1);
        setAdditionalStep(1);
    }

    /**
     * Dispatches one mission step to the builder for the running type. It persists additionalStep
     * first, and it only builds when the context implements TutorialViewControl.
     */
    private void initMissionStep(int tutStep) {
        if (startedTutorialType == null) {
            return;
        }

        saveLastTutorialStep(additionalStep);

        KievanLog.main("InteractiveController -> " + startedTutorialType.name() + " " + tutStep);

        Context context = GameEngineController.getContext();
        if(context instanceof TutorialViewControl){
            ((TutorialViewControl) context).disableBackButton();

            //sometimes for unknown reason this is null
            if(currentRoot == null){
                KievanLog.user("InteractiveController -> " + startedTutorialType.name() + " " + tutStep + " + -> error, currentRoot is null, clear views and stop");
                clearViews();
                return;
            }

            // Hides the screen's own tutorialShadow view, when it has one, for the duration of the
            // mission step.
            View tutorialShadow = currentRoot.findViewById(R.id.tutorialShadow);
            if(tutorialShadow != null) {
                tutorialShadow.setVisibility(View.GONE);
            }
            backAllowed = false;
            switch (startedTutorialType) {
                case TUTORIAL_MANAGE_TAXES:
                    initMissionOneStep(tutStep);
                    break;
                case TUTORIAL_DOMESTIC_RESERVE:
                    initMissionTwoStep(tutStep);
                    break;
                case TUTORIAL_ENTERTAINMENT_TIME:
                    initMissionThreeStep(tutStep);
                    break;
                case TUTORIAL_EXPENSES_CONTROL:
                    initMissionFourStep(tutStep);
                    break;
                case TUTORIAL_LAW_IS_HARSH:
                    initMissionFiveStep(tutStep);
                    break;
                case TUTORIAL_FOREIGN_AFFAIRS:
                    initMissionSixStep(tutStep);
                    break;
                case TUTORIAL_CLOAK_AND_DAGGER:
                    initMissionSevenStep(tutStep);
                    break;
                case TUTORIAL_MILITARY_ADVANTAGE:
                    initMissionNineStep(tutStep);
                    break;
                case TUTORIAL_TRADE:
                    initMissionElevenStep(tutStep);
                    break;
                case TUTORIAL_ELECTRICITY_DEFICIT:
                    initChallengeTwoStep(tutStep);
                    break;
                case TUTORIAL_RESOURCES_DEFICIT:
                    initChallengeFourStep(tutStep);
                    break;
                case TUTORIAL_ANNEXED_TERRITORIES:
                    initChallengeSixStep(tutStep);
                    break;
                case TUTORIAL_FOUNDATION_OF_WELFARE:
                    initMissionTwelveStep(tutStep);
                    break;
                case TUTORIAL_SAVE_GAME:
                    initChallengeOneStep(tutStep);
                    break;
                case TUTORIAL_DESTROY_TERRORISTS:
                    initChallengeThreeStep(tutStep);
                    break;
                case TUTORIAL_UNDER_ATTACK:
                    initChallengeFiveStep(tutStep);
                    break;
            }
        }
    }

    /**
     * Taxes tutorial. Step 1 circles the item at TAXES_INDEX, step 2 highlights the tax level in
     * the first row and marks the last interactive step, and step 3 stops.
     */
    private synchronized void initMissionOneStep(int tutStep){
        switch (tutStep) {
            case 1:
                mContext = LocaleManager.setLocale(mContext);
                // Mission tutorials stop the calendar here, whereas the main tutorial pauses it in
                // uiLoaded; stopTutorial resumes it either way.
                CalendarController.getInstance().stopGame();
                showAdviser(GameEngineController.getString(R.string.tutorial_not_able_maintain_without_taxes), false, false,
                        Position.TOP);
                getTutorial(tutStep, R.id.emptyRecView, R.id.icon, TAXES_INDEX, true);

                break;

            case 2:

                showAdviser(GameEngineController.getString(R.string.tutorial_be_careful_with_taxes), false, false,
                        Position.TOP);
                getTutorial(tutStep, R.id.emptyRecView, R.id.tributeLevel, 0, false);

                endAdditionalTutorial = true;
                break;

            case 3:
                stopTutorial();
                break;
        }
    }

    private synchronized void initMissionTwoStep(int tutStep){
        switch (tutStep) {
            case 1:

                mContext = LocaleManager.setLocale(mContext);
                CalendarController.getInstance().stopGame();
                showAdviser(GameEngineController.getString(R.string.tutorial_food_is_most_important_pillar), false, false, Position.TOP);
                getTutorial(tutStep, R.id.emptyRecView, R.id.icon, PRODUCTION_INDEX, true);

                break;

            case 2:

                initCurentRoot();
                showAdviser(GameEngineController.getString(R.string.tutorial_food_production_should_be_higher), false, false, Position.TOP);
                // The row is found by the enum ordinal, so the list must be ordered like
                // DomesticBuildingType.
                getTutorial(tutStep, R.id.emptyRecView, R.id.buildButton, DomesticBuildingType.SALT.ordinal(), false);

                break;

            case 3:

                showAdviser(GameEngineController.getString(R.string.tutorial_start_with_the_construction_of_1_plant), false, false, Position.TOP);
                // Step 3 highlights the build button on the current root and is the last
                // interactive step; step 4 stops.
                getTutorial(tutStep, R.id.buildButton, R.id.buildButton, -1, false);

                endAdditionalTutorial = true;
                break;

            case 4:
                stopTutorial();
                break;
        }
    }

    private synchronized void initMissionThreeStep(int tutStep){
        switch (tutStep) {
            case 1:

                mContext = LocaleManager.setLocale(mContext);
                CalendarController.getInstance().stopGame();
                showAdviser(GameEngineController.getString(R.string.tutorial_good_rest_satisfied_population), false, false, Position.TOP);
                getTutorial(tutStep, R.id.emptyRecView, R.id.icon, MINISTRY_CULTURE_INDEX, true);

                break;

            case 2:

                initCurentRoot();
                showAdviser(GameEngineController.getString(R.string.tutorial_good_rest_satisfied_population), false, false, Position.TOP);
                // Highlights the tab from 57% to 77% of the screen width, which is 615 to 831 px
                // on a 1080 px screen.
                TutorialObject tab2 = getTutorial(tutStep, android.R.id.tabs, -1, -1, false);
                if(!tab2.breakStep){
                    tab2.viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            Rect rect = new Rect();
                            tab2.recycler.getGlobalVisibleRect(rect);
                            rect.left = (int) (DisplayMetricsHelper.getScreenWidth() * 0.57);
                            rect.right = (int) (DisplayMetricsHelper.getScreenWidth() * 0.77);
                            highlightRect(rect);
                            clickableViews.add(rect);
                            tab2.recycler.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    });
                }

                break;

            case 3:

                initCurentRoot();
                showAdviser(GameEngineController.getString(R.string.tutorial_hold_a_concert), false, false, Position.TOP);
                // Step 3 targets the round-build button in row 0, and step 4 highlights the yes
                // button as the last interactive step.
                getTutorial(tutStep, R.id.emptyRecView, R.id.buildRound, 0, false);

                break;

            case 4:

                showAdviser(GameEngineController.getString(R.string.tutorial_after_concert_rating_will_increase), false, false, Position.TOP);
                getTutorial(tutStep, R.id.yesButton, R.id.yesButton, -1, false);

                endAdditionalTutorial = true;
                break;

            case 5:
                stopTutorial();
                break;
        }
    }

    private synchronized void initMissionFourStep(int tutStep){

        switch (tutStep) {
            case 1:

                mContext = LocaleManager.setLocale(mContext);
                CalendarController.getInstance().stopGame();
                showAdviser(GameEngineController.getString(R.string.tutorial_ministries_under_your_control), false, false, Position.TOP);
                getTutorial(tutStep, R.id.emptyRecView, R.id.icon, 24, true);

                break;

            case 2:

                initCurentRoot();
                showAdviser(GameEngineController.getString(R.string.tutorial_here_can_increase_financing), false, false, Position.TOP);
                // idItem -1 returns the list without highlighting it. getChildAt(0) is the first
                // attached child, not adapter position 0.
                TutorialObject tab = getTutorial(tutStep, R.id.emptyRecView, -1, -1, false);
                final View firstChild = tab.breakStep ? null : ((RecyclerView) tab.recycler).getChildAt(0);
                if(firstChild != null){
                    final CustomSeekBarView customSeekBarView = firstChild.findViewById(R.id.seekbarMinistries);
                    customSeekBarView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // The stored level must be a Short. A level of 10 is clamped to child
                            // 8. The seek bar child at that index is then inset by 15% of its
                            // width on each side and by 12% of its width top and bottom. For
                            // example, a 100 px wide child at 100–200 by 500–600 becomes 115–185
                            // by 512–588.
                            Short fundingLevel = (Short) PlayerCountry.getInstance().getMinistries().getSport().get(MinistriesType.Sport.Departments.ARCHERY.name());
                            fundingLevel = fundingLevel == 10 ? 8 : fundingLevel;
                            ImageView imageView = (ImageView) customSeekBarView.getChildAt(fundingLevel);
                            Rect rect = new Rect();
                            imageView.getGlobalVisibleRect(rect);
                            int visibleWidth = rect.width();
                            int startPosition = rect.left;
                            int offset = (int) (visibleWidth * 0.15);
                            rect.left = startPosition + offset;
                            rect.right = rect.right - offset;

                            startPosition = rect.top;
                            offset = (int) (visibleWidth * 0.12);
                            rect.top = startPosition + offset;
                            rect.bottom = rect.bottom - offset;

                            highlightRect(rect);
                            clickableViews.add(rect);
                            customSeekBarView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    });
                }

                break;

            case 3:

                initCurentRoot();
                showAdviser(GameEngineController.getString(R.string.tutorial_financing_ministry_of_sports), false, false, Position.TOP);
                final TutorialObject tutorialObject = getTutorial(tutStep, R.id.emptyRecView, -1, -1, false);
                final View view1 = tutorialObject.breakStep ? null : ((RecyclerView) tutorialObject.recycler)
                        .getChildAt(0);
                if(view1 != null){
                    // Disables the department icon so that tapping the row cannot open it during
                    // this step. The whole first row is then highlighted.
                    view1.findViewById(R.id.ivDepartmentIcon).setClickable(false);
                    final ViewTreeObserver treeObserverConfirm = view1.getViewTreeObserver();
                    treeObserverConfirm.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            Rect rect = new Rect();
                            view1.getGlobalVisibleRect(rect);
                            highlightRect(rect);
                            clickableViews.add(rect);
                            treeObserverConfirm.removeOnGlobalLayoutListener(this);
                        }
                    });
                }

                endAdditionalTutorial = true;
                break;

            case 4:
                stopTutorial();
                break;
        }
    }

    private synchronized void initMissionFiveStep(int tutStep){

        switch (tutStep) {
            case 1:

                mContext = LocaleManager.setLocale(mContext);
                CalendarController.getInstance().stopGame();
                showAdviser(GameEngineController.getString(R.string.tutorial_laws_help_us_moving_faster), false, false, Position.TOP);
                // Laws tutorial. Step 1 circles item 4, step 2 highlights a tab from 57% to 77% of
                // the screen width, and step 3 highlights row 5's info button as the last
                // interactive step.
                getTutorial(tutStep, R.id.emptyRecView, R.id.icon, 4, true);

                break;

            case 2:

                initCurentRoot();
                showAdviser(GameEngineController.getString(R.string.tutorial_divided_into_economic_and_military), false, false, Position.TOP);
                TutorialObject tab2 = getTutorial(tutStep, android.R.id.tabs, -1, -1, false);
                if(!tab2.breakStep) {
                    tab2.viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            Rect rect = new Rect();
                            tab2.recycler.getGlobalVisibleRect(rect);
                            rect.left = (int) (DisplayMetricsHelper.getScreenWidth() * 0.57);
                            rect.right = (int) (DisplayMetricsHelper.getScreenWidth() * 0.77);
                            highlightRect(rect);
                            clickableViews.add(rect);
                            tab2.recycler.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    });
                }

                break;

            case 3:

                showAdviser(GameEngineController.getString(R.string.tutorial_laws_have_positive_and_negative_effects), false, false, Position.TOP);
                getTutorial(tutStep, R.id.lawsRecView, R.id.infoButton, 5, false);

                endAdditionalTutorial = true;
                break;

            case 4:
                stopTutorial();
                break;
        }
    }

    private synchronized void initMissionSixStep(int tutStep){

        switch (tutStep) {
            case 1:

                mContext = LocaleManager.setLocale(mContext);
                CalendarController.getInstance().stopGame();
                showAdviser(GameEngineController.getString(R.string.tutorial_time_for_big_politics), false, false, Position.TOP);
                getTutorial(tutStep, R.id.emptyRecView, R.id.icon, 18, true);

                break;

            case 2:

                initCurentRoot();
                showAdviser(GameEngineController.getString(R.string.tutorial_you_can_vote_and_submit), false, false, Position.TOP);
                getTutorial(tutStep, R.id.addAgreement, R.id.addAgreement, -1, false);

                break;

            case 3:

                // Set before showAdviser so the adviser image is resized for this screen.
                // stopTutorial clears it.
                isScaling = true;

                showAdviser(GameEngineController.getString(R.string.tutorial_select_resolution_and_submit_it), false, false, Position.TOP);
                TutorialObject tab3 = getTutorial(tutStep, R.id.interceptorBackground, -1, -1, false);
                if(!tab3.breakStep) {
                    tab3.viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            Rect rect = new Rect();
                            tab3.recycler.getGlobalVisibleRect(rect);
                            // The inset is 8% of the right edge, not of the width. For example,
                            // left 0 and right 1000 give 80 and 920, top 200 becomes 248, and
                            // bottom 1800 becomes 1710.
                            int offset = (int) (rect.right * 0.08f);
                            rect.left += offset;
                            rect.right -= offset;
                            rect.top = (int) (rect.top * 1.24f);
                            rect.bottom = (int) (rect.bottom * 0.95f);
                            highlightRect(rect);
                            clickableViews.add(rect);
                            tab3.recycler.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    });
                }

                // Replaces the background's listener with null, so taps on it run no handler
                // during the step.
                currentRoot.findViewById(R.id.interceptorBackground).setOnClickListener(null);

                endAdditionalTutorial = true;
                break;

            case 4:
                stopTutorial();
                break;
        }
    }

    private synchronized void initMissionSevenStep(int tutStep){

        switch (tutStep) {
            case 1:

                mContext = LocaleManager.setLocale(mContext);
                CalendarController.getInstance().stopGame();
                showAdviser(GameEngineController.getString(R.string.tutorial_if_diplomacy_does_not_help), false, false, Position.TOP);
                getTutorial(tutStep, R.id.emptyRecView, R.id.icon, STAFF_INDEX, true);

                break;

            case 2:

                initCurentRoot();
                showAdviser(GameEngineController.getString(R.string.tutorial_spies_help_us_learning_more), false, false, Position.TOP);
                getTutorial(tutStep, R.id.espionage, R.id.espionage, -1, false);

                break;

            case 3:

                showAdviser(GameEngineController.getString(R.string.tutorial_lets_learn_more_about_our_rivals), false, false, Position.TOP);
                getTutorial(tutStep, R.id.countriesRecView, R.id.sendImage, 0, false);

                break;

            case 4:

                // Saves this root so that step 6 can show its adviser on it again.
                thirdRoot = currentRoot;
                showAdviser(GameEngineController.getString(R.string.tutorial_dont_have_enough_spies), false, false, Position.TOP);
                getTutorial(tutStep, R.id.yesButton, R.id.yesButton, -1, false);

                break;

            case 5:

                // Hides the adviser panel. Any touch on the overlay with a raw screen y above 700
                // px also clicks the yes button. Returning false lets the touch continue to other
                // handlers.
                showAdviser("", false, false, Position.TOP);
                tutorialView.setOnClickListener(null);
                tutorialView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent motionEvent) {
                        if (motionEvent.getRawY() > 700) {
                            currentRoot.findViewById(R.id.yesButton).callOnClick();
                        }
                        return false;
                    }
                });
                tutorialView.findViewById(R.id.interDialogEmbed).setVisibility(View.INVISIBLE);
                tutorialView.findViewById(R.id.interDialogContentEmbed).setVisibility(View.INVISIBLE);
                getTutorial(tutStep, R.id.yesButton, R.id.yesButton, -1, false);

                break;

            case 6:

                // Returns to the root saved at step 4 when there is one.
                if(thirdRoot != null){
                    currentRoot = thirdRoot;
                }
                showAdviser(GameEngineController.getString(R.string.tutorial_send_spies_to_your_chosen_state), false, false, Position.TOP);
                getTutorial(tutStep, R.id.yesButton, R.id.yesButton, -1, false);

                endAdditionalTutorial = true;
                break;

            case 7:
                stopTutorial();
                break;
        }
    }

    private synchronized void initMissionNineStep(int tutStep){

        switch (tutStep) {
            case 1:

                mContext = LocaleManager.setLocale(mContext);
                CalendarController.getInstance().stopGame();
                showAdviser(GameEngineController.getString(R.string.tutorial_need_a_strong_army), false, false, Position.TOP);
                // Army tutorial. After step 1 circles the item at DRAFT_INDEX, steps 2–4 each
                // highlight one tab by screen fraction: 34–48.5%, 51–66% and 68.5–82.5% of the
                // width.
                getTutorial(tutStep, R.id.emptyRecView, R.id.icon, DRAFT_INDEX, true);

                break;

            case 2:

                initCurentRoot();
                showAdviser(GameEngineController.getString(R.string.tutorial_here_call_up_citizens_for_service), false, false, Position.TOP);
                TutorialObject tab2 = getTutorial(tutStep, android.R.id.tabs, -1, -1, false);
                if(!tab2.breakStep) {
                    tab2.viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            Rect rect = new Rect();
                            tab2.recycler.getGlobalVisibleRect(rect);
                            rect.left = (int) (DisplayMetricsHelper.getScreenWidth() * 0.34);
                            rect.right = (int) (DisplayMetricsHelper.getScreenWidth() * 0.485);
                            highlightRect(rect);
                            clickableViews.add(rect);
                            tab2.recycler.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    });
                }

                break;

            case 3:

                showAdviser(GameEngineController.getString(R.string.tutorial_here_services_of_the_mercenaries), false, false, Position.TOP);
                TutorialObject tab3 = getTutorial(tutStep, android.R.id.tabs, -1, -1, false);
                if(!tab3.breakStep) {
                    tab3.viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            Rect rect = new Rect();
                            tab3.recycler.getGlobalVisibleRect(rect);
                            rect.left = (int) (DisplayMetricsHelper.getScreenWidth() * 0.51);
                            rect.right = (int) (DisplayMetricsHelper.getScreenWidth() * 0.66);
                            highlightRect(rect);
                            clickableViews.add(rect);
                            tab3.recycler.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    });
                }

                break;

            case 4:

                showAdviser(GameEngineController.getString(R.string.tutorial_important_train_the_army), false, false, Position.TOP);
                TutorialObject tab4 = getTutorial(tutStep, android.R.id.tabs, -1, -1, false);
                if(!tab4.breakStep) {
                    tab4.viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            Rect rect = new Rect();
                            tab4.recycler.getGlobalVisibleRect(rect);
                            rect.left = (int) (DisplayMetricsHelper.getScreenWidth() * 0.685);
                            rect.right = (int) (DisplayMetricsHelper.getScreenWidth() * 0.825);
                            highlightRect(rect);
                            clickableViews.add(rect);
                            tab4.recycler.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    });
                }

                endAdditionalTutorial = true;
                break;

            case 5:

                // Final step, shown without a Next button or shade. It has no stop case, so the
                // close link, which ends this tutorial directly at step 5, is the way out.
                showAdviser(GameEngineController.getString(R.string.tutorial_here_expand_our_hangars_and_barracks), false, true, Position.TOP);

                break;
        }
    }

    private synchronized void initMissionElevenStep(int tutStep){
        switch(tutStep) {
            case 1:

                mContext = LocaleManager.setLocale(mContext);
                CalendarController.getInstance().stopGame();
                showAdviser(GameEngineController.getString(R.string.tutorial_trade_essential_part_of_economy), false, false, Position.TOP);
                // Trade tutorial. Step 1 circles the item at TRADE_INDEX, and step 2 highlights
                // the no button.
                getTutorial(tutStep, R.id.emptyRecView, R.id.icon, TRADE_INDEX, true);

                break;

            case 2:

                initCurentRoot();
                showAdviser(GameEngineController.getString(R.string.tutorial_sell_surplus_goods), false, false, Position.TOP);
                getTutorial(tutStep, R.id.noButton, R.id.noButton, -1, false);

                break;
            case 3:

                showAdviser(GameEngineController.getString(R.string.tutorial_can_trade_with_trade_agreement), false, false, Position.TOP);
                // Preselects the first QUARRY entry in the products spinner and fills in a
                // quantity of 1000 before highlighting the yes button. When either field is
                // missing, the step only sets again.
                OpenSansEditText quantity = currentRoot.findViewById(R.id.quantity);
                final SpinnerWithHeader spinnerWithHeader = currentRoot.findViewById(R.id.productsSpinner);
                if (quantity != null && spinnerWithHeader != null) {
                    for (int i = 0; i < spinnerWithHeader.getAdapter().getCount(); i++) {
                        if (spinnerWithHeader.getAdapter().getItem(i) instanceof FossilBuildingType &&
                                spinnerWithHeader.getAdapter().getItem(i) == FossilBuildingType.QUARRY) {
                            spinnerWithHeader.setSelection(i);
                            break;
                        }
                    }
                    again = false;
                    quantity.setText("1000");
                    getTutorial(tutStep, R.id.yesButton, R.id.yesButton, -1, false);
                } else {
                    KievanLog.user("InteractiveController -> initStep() " + tutStep + " + -> error, restart step");
                    again = true;
                }

                break;

            case 4:

                initCurentRoot();
                showAdviser(GameEngineController.getString(R.string.tutorial_buy_some_wood), false, false, Position.TOP);
                // Steps 4 and 5 highlight a tab from 57% to 77% of the screen width and then the
                // no button.
                TutorialObject tab4 = getTutorial(tutStep, android.R.id.tabs, -1, -1, false);
                if(!tab4.breakStep) {
                    tab4.viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            Rect rect = new Rect();
                            tab4.recycler.getGlobalVisibleRect(rect);
                            rect.left = (int) (DisplayMetricsHelper.getScreenWidth() * 0.57);
                            rect.right = (int) (DisplayMetricsHelper.getScreenWidth() * 0.77);
                            highlightRect(rect);
                            clickableViews.add(rect);
                            tab4.recycler.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    });
                }

                break;
            case 5:

                showAdviser(GameEngineController.getString(R.string.tutorial_buy_some_wood), false, false, Position.TOP);
                getTutorial(tutStep, R.id.noButton, R.id.noButton, -1, false);

                break;

            case 6:
                showAdviser(GameEngineController.getString(R.string.tutorial_buy_some_wood), false, false, Position.TOP);
                // Same as step 3, but with SAWMILL selected.
                OpenSansEditText quantity2 = currentRoot.findViewById(R.id.quantity);
                final SpinnerWithHeader spinnerWithHeader2 = currentRoot.findViewById(R.id.productsSpinner);

                if (quantity2 != null && spinnerWithHeader2 != null) {
                    for (int i = 0; i < spinnerWithHeader2.getAdapter().getCount(); i++) {
                        if (spinnerWithHeader2.getAdapter().getItem(i) instanceof FossilBuildingType &&
                                spinnerWithHeader2.getAdapter().getItem(i) == FossilBuildingType.SAWMILL) {
                            spinnerWithHeader2.setSelection(i);
                            break;
                        }
                    }
                    again = false;
                    quantity2.setText("1000");
                    getTutorial(tutStep, R.id.yesButton, R.id.yesButton, -1, false);
                } else {
                    KievanLog.user("InteractiveController -> initStep() " + tutStep + " + -> error, restart step");
                    again = true;
                }

                break;

            case 7:

                initCurentRoot();
                showAdviser(GameEngineController.getString(R.string.tutorial_goods_are_paid_and_will_arrive), false, false, Position.TOP);
                // Targets the newest buy deal. With no deals the index is -1, which makes
                // getTutorial highlight the whole trade list instead of a row.
                getTutorial(tutStep, R.id.tradeRecView, R.id.rv_item_trade_container, TradeController.getInstance().getBuyDeals().size() - 1, false);

                endAdditionalTutorial = true;
                break;

            case 8:

                stopTutorial();

                break;
        }
    }

    private synchronized void initMissionTwelveStep(int tutStep) {
        switch (tutStep) {
            case 1:

                // Ends at once when the stored value under this mission's name, default 1, is zero
                // or less.
                if(GameEngineController.getShared().getInt(MissionType.TUTORIAL_FOUNDATION_OF_WELFARE.name(), 1) <= 0){
                    stopTutorial();
                }
                else {
                    mContext = LocaleManager.setLocale(mContext);
                    CalendarController.getInstance().stopGame();
                    showAdviser(GameEngineController.getString(R.string.tutorial_gold_is_foundation_of_economy), false, false, Position.TOP);
                    getTutorial(tutStep, R.id.emptyRecView, R.id.icon, PRODUCTION_INDEX, true);
                }

                break;

            case 2:

                initCurentRoot();
                showAdviser(GameEngineController.getString(R.string.tutorial_build_a_gold_mine), false, false, Position.TOP);
                // The gold-mine row is found by the enum ordinal, so the list must be ordered like
                // FossilBuildingType. Step 3 highlights the build button, and step 4 highlights
                // the same row's build time as the last interactive step.
                getTutorial(tutStep, R.id.emptyRecView, R.id.buildButton, FossilBuildingType.GOLD_MINE.ordinal(), false);

                break;

            case 3:

                showAdviser(GameEngineController.getString(R.string.tutorial_build_a_gold_mine), false, false, Position.TOP);
                getTutorial(tutStep, R.id.buildButton, R.id.buildButton, -1, false);

                break;

            case 4:

                initCurentRoot();
                showAdviser(GameEngineController.getString(R.string.tutorial_gold_income_per_day_will_increase), false, false, Position.TOP);
                getTutorial(tutStep, R.id.emptyRecView, R.id.buildTime, FossilBuildingType.GOLD_MINE.ordinal(), false);

                endAdditionalTutorial = true;
                break;

            case 5:

                stopTutorial();

                break;

        }
    }

    private synchronized void initChallengeOneStep(int challengeStep) {
        switch (challengeStep) {
            case 1:
                mContext = LocaleManager.setLocale(mContext);
                CalendarController.getInstance().stopGame();
                showAdviser(GameEngineController.getString(R.string.tutorial_here_you_can_save_progress), false, false, Position.BOTTOM);
                // idItem -1 means getTutorial draws nothing, and this step builds its own
                // rectangle from the menu button.
                TutorialObject tab = getTutorial(challengeStep, R.id.btMenu, -1, -1, true);
                if(!tab.breakStep) {
                    tab.viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            Rect rect = new Rect();
                            tab.recycler.getGlobalVisibleRect(rect);
                            // The rect is scaled by its coordinates, so for example bottom 100
                            // becomes 90.
                            rect.top *= 1.05;
                            rect.bottom *= 0.9;
                            highlightRect(rect);
                            clickableViews.add(rect);
                            tab.recycler.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    });
                }

                break;

            case 2:

                showAdviser(GameEngineController.getString(R.string.tutorial_here_you_can_save_progress), false, false, Position.TOP);
                // Step 2 highlights the cloud option as the last interactive step; step 3 stops.
                getTutorial(challengeStep, R.id.cloudOption, R.id.cloudOption, -1, false);

                endAdditionalTutorial = true;
                break;

            case 3:
                stopTutorial();
                break;
        }
    }

    private synchronized void initChallengeTwoStep(int challengeStep) {
        switch (challengeStep) {
            case 1:

                mContext = LocaleManager.setLocale(mContext);
                CalendarController.getInstance().stopGame();
                showAdviser(GameEngineController.getString(R.string.tutorial_shortage_of_electricity_in_country), false, false, Position.TOP);
                getTutorial(challengeStep, R.id.emptyRecView, R.id.icon, PRODUCTION_INDEX, true);

                break;

            case 2:

                initCurentRoot();
                showAdviser(GameEngineController.getString(R.string.tutorial_due_to_the_shortage_of_electricity), false, false, Position.TOP);
                // Step 2 highlights row 10's build button as the last interactive step; step 3
                // stops.
                getTutorial(challengeStep, R.id.emptyRecView, R.id.buildButton, 10, false);

                endAdditionalTutorial = true;
                break;

            case 3:
                stopTutorial();
                break;
        }
    }

    private synchronized void initChallengeThreeStep(int challengeStep) {
        switch (challengeStep) {
            case 1:

                mContext = LocaleManager.setLocale(mContext);
                CalendarController.getInstance().stopGame();
                showAdviser(GameEngineController.getString(R.string.tutorial_terrorists_created_a_base), false, false, Position.BOTTOM);
                // The non-recycler path ignores isCircle, so this is highlighted as a rectangle
                // through setViewTreeObserver.
                getTutorial(challengeStep, R.id.icRobbersInfluence, R.id.icRobbersInfluence, -1, true);

                break;

            case 2:

                initCurentRoot();
                showAdviser(GameEngineController.getString(R.string.tutorial_must_destroy_their_base), false, false, Position.BOTTOM);
                currentRoot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // helperRect must have been supplied through setHelperRect before this
                        // step. The tap area is 20 px narrower on each side; for example, 100–400
                        // becomes 120–380.
                        highlightRect(helperRect);
                        helperRect.left = helperRect.left + 20;
                        helperRect.right = helperRect.right - 20;
                        clickableViews.add(helperRect);
                        currentRoot.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });

                break;

            case 3:

                showAdviser(GameEngineController.getString(R.string.tutorial_we_will_get_military_equipment), false, false, Position.TOP);
                // The yes button is highlighted whole by getTutorial, and this listener adds it
                // again together with the influence text area. That area is scaled by position;
                // for example, bottom 500 becomes 740.
                TutorialObject tab3 = getTutorial(challengeStep, R.id.yesButton, R.id.yesButton, -1, false);
                if(!tab3.breakStep) {
                    tab3.viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            List<Rect> listRect = new ArrayList<>();
                            Rect rect1 = new Rect();
                            tab3.recycler.getGlobalVisibleRect(rect1);
                            listRect.add(rect1);

                            Rect rect2 = new Rect();
                            View influenceView = currentRoot.findViewById(R.id.tvInfluenceText);
                            influenceView.getGlobalVisibleRect(rect2);
                            rect2.left *= 1.15f;
                            rect2.right *= 0.98f;
                            rect2.bottom *= 1.48f;
                            listRect.add(rect2);

                            clickableViews.addAll(listRect);

                            highlightRectList(listRect);
                            tab3.recycler.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    });
                }

                break;

            case 4:

                showAdviser(GameEngineController.getString(R.string.tutorial_necessary_to_choose_troops), false, false, Position.TOP);
                // The army list becomes a draggable area so it can be scrolled, and this is the
                // last interactive step.
                final View rvSendArmy = currentRoot.findViewById(R.id.sendArmyRecView);
                rvSendArmy.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Rect rect = new Rect();
                        rvSendArmy.getGlobalVisibleRect(rect);
                        highlightRect(rect);
                        draggableViews.add(rect);
                        rvSendArmy.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });

                endAdditionalTutorial = true;
                break;

            case 5:
                stopTutorial();
                break;
        }
    }

    private synchronized void initChallengeFourStep(int challengeStep) {
        switch (challengeStep) {
            case 1:

                mContext = LocaleManager.setLocale(mContext);
                CalendarController.getInstance().stopGame();
                showAdviser(GameEngineController.getString(R.string.tutorial_production_of_military_equipment_stopped), false, false, Position.TOP);
                getTutorial(challengeStep, R.id.emptyRecView, R.id.icon, PRODUCTION_INDEX, true);

                break;

            case 2:

                initCurentRoot();
                // The row comes from the stored "TutorialMilitaryProduct" value, or 0 when it is
                // absent, and its info button is highlighted.
                int indexRv = GameEngineController.getShared().getInt("TutorialMilitaryProduct", 0);
                showAdviser(GameEngineController.getString(R.string.tutorial_production_of_military_equipment_stopped), false, false, Position.TOP);
                getTutorial(challengeStep, R.id.emptyRecView, R.id.infoButton, indexRv, false);

                break;

            case 3:

                // Steps 3 and 4 are text only with the shade hidden. Step 3 has Next. Step 4 is
                // final and is left through the close link, which ends this tutorial directly.
                showAdviser(GameEngineController.getString(R.string.tutorial_here_resources_spent_on_production), true, true, Position.TOP);

                break;

            case 4:

                showAdviser(GameEngineController.getString(R.string.tutorial_increase_production_of_missing_resource), false, true, Position.TOP);

                break;

        }
    }

    private synchronized void initChallengeFiveStep(int challengeStep) {
        switch (challengeStep) {
            case 1:

                mContext = LocaleManager.setLocale(mContext);
                CalendarController.getInstance().stopGame();
                showAdviser(GameEngineController.getString(R.string.tutorial_they_have_declared_war), false, false, Position.TOP);
                getTutorial(challengeStep, R.id.messagesButton, R.id.messagesButton, -1, false);

                break;

            case 2:

                showAdviser(GameEngineController.getString(R.string.tutorial_they_have_declared_war), false, false, Position.TOP);
                // Picks the first non-obsolete attack message in the sorted military list. When
                // there is none, the index stays -1 and the whole messages list is highlighted
                // instead of a row.
                List<Message> messages = MessagesController.getInstance().getSortedMessagesForTab(MessageCategory.MILITARY, true);
                int index = -1;
                for (int i = 0; i < messages.size(); i++) {
                    if (messages.get(i).getType().equals(MessageType.ATTACK) && !messages.get(i).obsolete) {
                        index = i;
                        break;
                    }
                }
                getTutorial(challengeStep, R.id.messagesRecView, R.id.headerContainer, index, false);

                break;

            case 3:

                showAdviser(GameEngineController.getString(R.string.tutorial_follow_the_movement_of_their_troops), false, false, Position.TOP);
                getTutorial(challengeStep, R.id.notificationButton, R.id.notificationButton, -1, false);

                break;

            case 4:

                initCurentRoot();
                showAdviser(GameEngineController.getString(R.string.tutorial_prepare_our_troops_in_time), false, false, Position.TOP);
                // The campaign row position comes from HighlightController, and this is the last
                // interactive step.
                getTutorial(challengeStep, R.id.emptyRecView, R.id.row,
                        HighlightController.getInstance().getAttackCampaignPosition(), false);

                endAdditionalTutorial = true;
                break;

            case 5:
                stopTutorial();
                break;
        }
    }

    private synchronized void initChallengeSixStep(int challengeStep) {
        switch (challengeStep) {
            case 1:

                mContext = LocaleManager.setLocale(mContext);
                CalendarController.getInstance().stopGame();
                showAdviser(GameEngineController.getString(R.string.tutorial_dissatisfaction_of_population_is_growing), false, false, Position.TOP);
                // Annexation tutorial. Step 1 circles the item at STAFF_INDEX, and step 2
                // highlights the free-country button.
                getTutorial(challengeStep, R.id.emptyRecView, R.id.icon, STAFF_INDEX, true);

                break;

            case 2:

                showAdviser(GameEngineController.getString(R.string.tutorial_dissatisfaction_of_population_is_growing), false, false, Position.TOP);
                getTutorial(challengeStep, R.id.freeCountry, R.id.freeCountry, -1, false);

                break;

            case 3:

                initCurentRoot();
                showAdviser(GameEngineController.getString(R.string.tutorial_if_population_dissatisfied), false, false, Position.TOP);
                List<AnnexedCountry> countryList = AnnexationController.getInstance()
                        .getAnnexedByCountryId(PlayerCountry.getInstance().getId());
                // Targets the first annexed country with a tensity of at least 25. When none
                // qualifies, the first row is used.
                int index = 0;
                for (int i = 0; i < countryList.size(); i++) {
                    if (countryList.get(i).getTensityLevel() >= 25) {
                        index = i;
                        break;
                    }
                }
                getTutorial(challengeStep, R.id.countriesRecView, R.id.sendImage, index, false);

                break;

            case 4:

                showAdviser(GameEngineController.getString(R.string.tutorial_if_population_dissatisfied), true, false, Position.TOP);
                TutorialObject tab = getTutorial(challengeStep, R.id.ivReligion, -1, -1, false);
                if(!tab.breakStep) {
                    tab.viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            Rect rect = new Rect();
                            tab.recycler.getGlobalVisibleRect(rect);
                            // Widens the religion icon's rectangle to 15%–85% of the screen width,
                            // which is 162 to 918 px on a 1080 px screen, and shows a Next button
                            // as well.
                            rect.right = (int) (DisplayMetricsHelper.getScreenWidth() * 0.85);
                            rect.left = (int) (DisplayMetricsHelper.getScreenWidth() * 0.15);
                            highlightRect(rect);
                            clickableViews.add(rect);
                            tab.recycler.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    });
                }

                break;

            case 5:

                showAdviser(GameEngineController.getString(R.string.tutorial_reduce_level_of_dissatisfaction), false, false, Position.TOP);
                // Step 5 highlights menu item 6, and step 6 highlights the yes button as the last
                // interactive step.
                getTutorial(challengeStep, R.id.rvMenuContainer, R.id.itemContainer, 6, false);

                break;

            case 6:

                showAdviser(GameEngineController.getString(R.string.tutorial_reduce_level_of_dissatisfaction), false, false, Position.TOP);
                getTutorial(challengeStep, R.id.yesButton, R.id.yesButton, -1, false);

                endAdditionalTutorial = true;
                break;

            case 7:
                stopTutorial();
                break;
        }
    }
}
