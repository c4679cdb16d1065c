package com.garvavo.modernage.activities;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.Html;
import android.text.Spanned;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.garvavo.modernage.CountryConstants;
import com.garvavo.modernage.R;
import com.garvavo.modernage.adapters.RecyclerItemPopupAdapter;
import com.garvavo.modernage.controllers.BigResearchController;
import com.garvavo.modernage.controllers.CalendarController;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.InvasionController;
import com.garvavo.modernage.controllers.MeetingsController;
import com.garvavo.modernage.controllers.MessagesController;
import com.garvavo.modernage.controllers.TimerController;
import com.garvavo.modernage.controllers.UserSettingsController;
import com.garvavo.modernage.dialogs.UserSettingsDialog;
import com.garvavo.modernage.enums.BigResearchType;
import com.garvavo.modernage.enums.IndustryType;
import com.garvavo.modernage.enums.OtherResourceType;
import com.garvavo.modernage.interfaces.ConfirmPositive;
import com.garvavo.modernage.interfaces.OnDayChanged;
import com.garvavo.modernage.interfaces.TutorialViewControl;
import com.garvavo.modernage.messages.Message;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.services.BackgroundMusicService;
import com.garvavo.modernage.updated.BigResearchUpdated;
import com.garvavo.modernage.updated.LawsUpdated;
import com.garvavo.modernage.updated.MessagesUpdated;
import com.garvavo.modernage.updated.MilitaryActionsUpdated;
import com.garvavo.modernage.updated.NewspaperUpdated;
import com.garvavo.modernage.updated.PopulationUpdated;
import com.garvavo.modernage.updated.ViewCloseListener;
import com.garvavo.modernage.utils.DateFormatHelper;
import com.garvavo.modernage.utils.KievanLog;
import com.garvavo.modernage.utils.NumberHelp;
import com.garvavo.modernage.utils.ResByName;
import com.garvavo.modernage.utils.StorageListener;
import com.garvavo.modernage.utils.UpdatesListener;
import com.garvavo.modernage.widgets.CustomShapeButton;
import com.garvavo.modernage.widgets.InterceptorLayout;
import com.garvavo.modernage.widgets.OpenSansTextView;
import com.garvavo.modernage.widgets.OutlineOpenSansTextView;
import com.garvavo.modernage.widgets.RecyclerViewCustom;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class BaseActivity extends BaseBillingActivity implements MessagesUpdated, OnDayChanged, PopulationUpdated, MilitaryActionsUpdated, NewspaperUpdated, TutorialViewControl, UserSettingsDialog.UserMenuClickListener, UserSettingsDialog.GooglePlayServicesListener, View.OnClickListener, ViewCloseListener, BigResearchUpdated {
    /**
     * Static, so all activity instances share one save thread and one cooldown. A new full save
     * never starts while the previous thread is alive.
     */
    protected static Thread saveThread;
    /**
     * Volatile and changed only inside synchronized methods, because the delayed restore callback
     * may touch it from a timer thread.
     */
    private static volatile int showCloud;
    public FragmentManager fragmentManager;
    public boolean savedInstanceStateDone;
    public static boolean saveOnCooldown;

    protected CustomShapeButton btPlayerResources;
    protected CustomShapeButton btGemsGold;

    protected CustomShapeButton pauseButton;
    protected CustomShapeButton normalButton;
    protected CustomShapeButton acceleratedButton;

    protected ImageView notificationButton;
    protected OpenSansTextView phDate;
    protected InterceptorLayout fullView;

    protected OpenSansTextView countFirstCellConst;
    protected OpenSansTextView countSecondCell;
    protected OpenSansTextView countThirdCell;

    protected ImageView resourceFirstCell;
    protected ImageView resourceSecondCell;
    protected ImageView resourceThirdCell;

    protected ImageView messagesButton;
    protected ImageView meetingsButton;
    protected ProgressBar researchProgressBar;
    protected SharedPreferences sharedPreferences;
    private GifImageView phAnimationGold;
    private GifDrawable phMoneyAnimation;
    private GifDrawable phGemsAnimation;
    private GifImageView phAnimationGems;
    private LinearLayout phAnimationLayoutGems;
    private OutlineOpenSansTextView phBudget;
    private OutlineOpenSansTextView phBudgetGems;
    private OutlineOpenSansTextView phBudgetGrowth;
    private OpenSansTextView phGems;
    private LinearLayout phAnimationLayout;
    private OpenSansTextView phPopulation;
    private OpenSansTextView phMoney;
    private OpenSansTextView phRating;
    protected ImageView emblemLarge;
    protected OpenSansTextView meetingsText;
    private RecyclerViewCustom recyclerPopup;
    protected RecyclerItemPopupAdapter adapter;

    protected List<DialogFragment> pendingCloseDialogs;

    private List<DialogFragment> pendingDialogs;

    private LoadingRestartTask restartTask;

    public boolean paused = true;
    public boolean isAttachedToWindow = true;

    protected boolean toolbarGdxClosed = false;

    public synchronized void startCloudAnimation(boolean isBudget, boolean isGems, long countGems) {
        // Nothing animates while the toolbar is closed or any invasion is active.
        if (toolbarGdxClosed) {return;}
        if (InvasionController.getInstance().getInvasionCount().size() > 0) {return;}

        // showCloud counts toolbar switches still to be undone, and its sign picks the button that
        // undoes them. When the main toolbar is visible and no opposite switch is pending, the
        // counter only drops, so the 1600 ms callback clicks btGemsGold. Otherwise btGemsGold is
        // clicked now and the counter rises, so the callback clicks btPlayerResources.
        if (GameEngineController.isMainToolBarIsVisible() && showCloud <= 0) showCloud--;
        else {
            btGemsGold.callOnClick();
            showCloud++;
        }

        if (phMoneyAnimation == null || phGemsAnimation == null) {
            try {
                phMoneyAnimation = new GifDrawable(getResources(), R.drawable.bg_cloud_anim);
                phGemsAnimation = new GifDrawable(getResources(), R.drawable.bg_cloud_anim);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // countGems holds the amount shown for either gems or gold.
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
                phBudget.setText("            ");
                phBudgetGrowth.setText(String.format("+%s", String.valueOf(countGems)));
                phBudgetGrowth.setVisibility(View.VISIBLE);
            }
        }

        // The overlay appears after 700 ms and hides at 1600 ms. The toolbar is restored at that
        // same moment.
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
     * Undoes exactly one switch recorded by startCloudAnimation, moving showCloud one step back
     * toward zero. At zero nothing is clicked.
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

    public void stopAnimation(GifDrawable e) {
        e.setLoopCount(0);
        e.stop();
    }

    /**
     * Starts from the frame stored under "indexFrame" (frame 0 by default) and plays one loop.
     */
    public void startAnimationOne(GifDrawable e) {
        e.seekToFrame(GameEngineController.getShared().getInt("indexFrame", 0));
        e.start();
        e.setLoopCount(1);
    }

    private void playMusic() {
        final KeyguardManager myKM = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        // While the keyguard restricts input, this checks again every 400 ms until the screen is
        // unlocked.
        if (myKM.inKeyguardRestrictedInputMode()) {
            // screen locked
            TimerController.postDelayed(this::playMusic, 400);
        } else {
            // screen unlocked
            if (UserSettingsController.isPlayMusic() && BackgroundMusicService.destroyServise) {
                UserSettingsController.playBackgroundMusic();
            } else {
                if (UserSettingsController.bugfixMusic) {
                    UserSettingsController.init();
                    UserSettingsController.bugfixMusic = false;
                }
            }
        }
    }

    public void updateResourcesToolbar() {
        // The side button that is checked in CalendarController decides which toolbar is shown.
        if (CalendarController.getInstance().getSideCheckedButton() == R.id.btPlayerResources) {toggleAddToolbar();}
        else {toggleMainToolbar();}
    }

    @Override
    protected void onResumeFragments() {

        // Cleared before the pending lists are processed, since the show loop checks it.
        savedInstanceStateDone = false;
        KievanLog.main("BaseActivity " + this.hashCode() + " -> savedInstanceStateDone -> onResumeFragments() == FALSE, " + savedInstanceStateDone);
        if (pendingDialogs != null && pendingDialogs.size() > 0) {
            KievanLog.main("BaseActivity -> onResumeFragments() -> showing " + pendingDialogs.size() + " pending dialogs");
            // Walks backwards so that remove(i) never shifts an entry not yet visited. The loop
            // stops as soon as state is saved again, because showing a dialog after
            // onSaveInstanceState throws IllegalStateException. Dialogs not shown stay in the list
            // for the next resume.
            for (int i = pendingDialogs.size() - 1; i >= 0; i--) {
                if (savedInstanceStateDone) {
                    break;
                }
                pendingDialogs.get(i).show(fragmentManager, "dialog");
                pendingDialogs.remove(i);

            }
        }
        if (pendingCloseDialogs != null && pendingCloseDialogs.size() > 0) {
            KievanLog.main("BaseActivity -> onResumeFragments() -> closing " + pendingCloseDialogs.size() + " pending dialogs needs to be closed");
            // Only dialogs still attached to a fragment manager are dismissed and removed.
            // Detached or null entries stay in the list and are retried on a later resume.
            for (int i = pendingCloseDialogs.size() - 1; i >= 0; i--) {
                if (pendingCloseDialogs.get(i) != null && pendingCloseDialogs.get(i).getFragmentManager() != null) {
                    pendingCloseDialogs.get(i).dismiss();
                    pendingCloseDialogs.remove(i);
                }
            }
        }
        // The superclass call comes after pending dialogs are handled.
        super.onResumeFragments();
    }

    private void saveStateAnimateMilitaryAnimate() {
        if (TimerController.getInstance().isActivateState()) {
            TimerController.getInstance().setActivateState(false);
            TimerController.getInstance().removeAnimate();
        }
    }

    /**
     * A full save runs only when it is off cooldown (or forced), no earlier save thread is alive,
     * and no restart is in progress. Each full save sets the cooldown. In every other case, unless
     * a restart is running, only executeUpdateToDB runs, on its own low-priority thread.
     */
    public void saveGame(boolean forceSave, boolean calledFromMain) {
        if (!saveOnCooldown || forceSave) {
            if ((saveThread == null || !saveThread.isAlive()) && !GameEngineController.isRestartInProcess()) {
                //Start saving thread
                KievanLog.main("BaseActivity -> saveGame() -> Save available and save thread dead, starting save");
                saveThread = new Thread(() -> {
                    // The restart state is checked again inside the thread, because a restart can
                    // begin between scheduling the thread and running it.
                    if (!GameEngineController.isRestartInProcess() && restartTask == null || restartTask.getStatus() != AsyncTask.Status.RUNNING) {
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
                if (!GameEngineController.isRestartInProcess() && restartTask == null || restartTask.getStatus() != AsyncTask.Status.RUNNING) {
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

    public void updateGameSpeed(int buttonId) {
        if (fullView == null) {
            return;
        }

        // Acts through the buttons' own click handlers so the speed change follows the same path
        // as a user tap. Any id other than accelerate or play pauses.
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

    public void updateSpeedChecked(int buttonId) {
        // During the no-tap period, pause is always shown as checked. Play and accelerate change
        // nothing while any invasion is active, so the previous check state stays.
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

    @Override
    public void onDayChanged(Date date) {
        UpdatesListener.update(PopulationUpdated.class);
        UpdatesListener.update(LawsUpdated.class);
        // Budget and date updates post their own UI work; the remaining refreshes share one
        // runnable.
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

    private void updateDateUI(Date date) {
        String monthValue = (String) DateFormat.format("MM", date);
        String dayValue = (String) DateFormat.format("dd", date);
        if (monthValue.equals("01") && dayValue.equals("01")) {
            String yearValue = (String) DateFormat.format("yyyy", date);
            // On the first day of every year except 2010, the high score is submitted.
            if (!yearValue.equals("2010")) {
                submitHighScore();
            }
        }

        String dateValue = DateFormatHelper.formatDate(date);
        updateCalendarView(dateValue);
    }

    public void playerBudgetUpdated() {
        if (isToolbarNotUpdate()) {
            return;
        }

        PlayerCountry playerCountry = PlayerCountry.getInstance();
        // Values are computed on the calling thread; only setText is posted to the UI thread.
        BigDecimal budgetGrowth = BigDecimal.valueOf(playerCountry.getMainResources().getBudgetGrowth().doubleValue());

        BigDecimal budget = playerCountry.getResourcesByType(OtherResourceType.GOLD);
        String budgetGrowthStr = NumberHelp.get(budgetGrowth);
        String budgetStr = NumberHelp.get(budget);
        Spanned budgetString;
        // Only positive growth is green and gets an explicit "+". Zero or negative growth is red
        // and keeps whatever sign NumberHelp writes.
        if (budgetGrowth.compareTo(BigDecimal.ZERO) > 0) {
            budgetString = Html.fromHtml(budgetStr + "<font color='green' ><small><small><sup> +" + budgetGrowthStr + "</sup></small></small></font>");
        } else {
            budgetString = Html.fromHtml(budgetStr + "<font color='red'> <small><small><sup> " + budgetGrowthStr + "</sup></small></small></font>");
        }

        runOnUiThread(() -> phMoney.setText(budgetString));
    }

    public void updateGemsUI() {
        if (isToolbarNotUpdate()) return;
        runOnUiThread(() -> {
            NumberHelp.set(phGems, PlayerCountry.getInstance().getResourcesByType(IndustryType.GEMS));
        });
    }

    public void updateCalendarView(String date) {
        // Skipped during or right after a restart, and before views are bound.
        if (GameEngineController.isRestartInProcess() || GameEngineController.isControllerRestarted()) return;
        if (fullView == null) return;
        runOnUiThread(() -> {
            updateSpeedChecked(CalendarController.getInstance().getCheckedButton());
            phDate.setText(date);
        });
    }

    public void updateRating() {
        runOnUiThread(this::updateRatingUI);
    }

    /**
     * Sets views directly, so it must run on the UI thread; updateRating posts it there.
     */
    public void updateRatingUI() {
        if (isToolbarNotUpdate()) {
            return;
        }

        double rating = PlayerCountry.getInstance().getMainResources().getRating();
        long rating2 = Math.round(rating);

        phRating.setText(String.valueOf(rating2));
        // Uses the rounded rating, so 9.5 rounds to 10 and shows solid dark red rather than
        // blinking. From 10 to 29 the text is dark red, below 10 it blinks, and at 30 or more it
        // is white. The blink timer is cancelled in both non-blinking cases.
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
        // Maps research percent into 5..95 so the bar is never empty or full while research runs.
        // For example, 0% gives 5, 50% gives 0.9*50+5 = 50, and 100% gives 95. No research, or a
        // null type, gives 0. A result of exactly 50 is always shown as 51.
        researchProgressBar.setProgress(progress != 50 ? progress : 51);
    }

    public void updateSelectedAdditionalToolbar() {
        // The three cells belong to the additional toolbar, so nothing is updated while the main
        // toolbar is visible.
        if (GameEngineController.isRestartInProcess() || GameEngineController.isMainToolBarIsVisible()) {
            return;
        }

        updateSelectToolbar(1, countFirstCellConst, resourceFirstCell);
        updateSelectToolbar(2, countSecondCell, resourceSecondCell);
        updateSelectToolbar(3, countThirdCell, resourceThirdCell);
    }

    public void updateAddingToolbarAdapter() {
        if (adapter != null && !GameEngineController.isMainToolBarIsVisible()){
            // Posted through the recycler view so notifyDataSetChanged runs on the UI thread.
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

    public void updateEmblem() {
        SharedPreferences shared = GameEngineController.getShared();
        if (!shared.getBoolean("FirstLoadGameSelectCountry", false)) {
            updateEmblem(GameEngineController.playerCountryId);
        } else {
            updateEmblem(PlayerCountry.getInstance().getId());
        }
    }

    public void updateEmblem(int playerCountry) {
        emblemLarge.setImageBitmap(ResByName.countryEmblemById(PlayerCountry.getInstance().getId()));
    }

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

    public void onPendingMeetingsUpdated() {
        // The count is read on the calling thread before the UI work is posted.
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

    private void animateNewspaperButton() {
        // Animates only when active news exists, and records the animation in "SharedPrefs2" under
        // "NewspaperAnimation".
        if (GameEngineController.getInstance().getNewspaperController().getNewspaperActiveNewsList().size() > 0) {
            sharedPreferences = getApplicationContext().getSharedPreferences("SharedPrefs2", 0);
            runOnUiThread(this::startNewspaperAnimation);
            sharedPreferences.edit().putBoolean("NewspaperAnimation", true).apply();
        }
    }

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
     * Returns true, skipping toolbar updates, unless the main toolbar is visible, no restart is in
     * progress or just done, views are bound, and the player country and its main resources exist.
     */
    public boolean isToolbarNotUpdate() {
        return !(GameEngineController.isMainToolBarIsVisible() && !GameEngineController.isRestartInProcess() && !GameEngineController.isControllerRestarted() && fullView != null && PlayerCountry.getInstance() != null &&
                PlayerCountry.getInstance().getMainResources() != null);
    }

    public void changeImageMilitaryButton(int res) {
        // Ignored while paused; paused starts as true.
        if (paused) {return;}
        if (notificationButton != null) notificationButton.setImageResource(res);
    }
}
