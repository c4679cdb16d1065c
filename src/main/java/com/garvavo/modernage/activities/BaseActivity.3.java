package com.garvavo.modernage.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.tasks.Task;
import com.garvavo.modernage.R;
import com.garvavo.modernage.controllers.AchievementController;
import com.garvavo.modernage.controllers.AdsController;
import com.garvavo.modernage.controllers.CalendarController;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.GameServicesController;
import com.garvavo.modernage.controllers.InAppShopController;
import com.garvavo.modernage.controllers.InteractiveController;
import com.garvavo.modernage.controllers.SellOutInfoController;
import com.garvavo.modernage.controllers.TimerController;
import com.garvavo.modernage.controllers.UserSettingsController;
import com.garvavo.modernage.dialogs.GameOverDialog;
import com.garvavo.modernage.dialogs.LoadingCloudSaveDialog;
import com.garvavo.modernage.dialogs.LoadingDialog;
import com.garvavo.modernage.dialogs.UserSettingsDialog;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.enums.InAppPurchaseType;
import com.garvavo.modernage.factories.DomesticBuildFactory;
import com.garvavo.modernage.factories.FossilBuildFactory;
import com.garvavo.modernage.factories.IconFactory;
import com.garvavo.modernage.factories.TradeRatesFactory;
import com.garvavo.modernage.interfaces.OnDayChanged;
import com.garvavo.modernage.interfaces.TutorialViewControl;
import com.garvavo.modernage.models.DomesticBuilding;
import com.garvavo.modernage.models.FossilBuilding;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.services.GoogleCloudSave;
import com.garvavo.modernage.updated.BigResearchUpdated;
import com.garvavo.modernage.updated.MessagesUpdated;
import com.garvavo.modernage.updated.MilitaryActionsUpdated;
import com.garvavo.modernage.updated.NewspaperUpdated;
import com.garvavo.modernage.updated.PopulationUpdated;
import com.garvavo.modernage.updated.SignInUpdated;
import com.garvavo.modernage.updated.ViewCloseListener;
import com.garvavo.modernage.utils.BundleUtil;
import com.garvavo.modernage.utils.DisplayMetricsHelper;
import com.garvavo.modernage.utils.KievanLog;
import com.garvavo.modernage.utils.NumberHelp;
import com.garvavo.modernage.utils.OnOneClickListener;
import com.garvavo.modernage.utils.SaveGameManager;
import com.garvavo.modernage.utils.StorageListener;
import com.garvavo.modernage.utils.UpdatesListener;
import com.garvavo.modernage.widgets.OpenSansTextView;
import java.math.RoundingMode;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends BaseBillingActivity implements
        MessagesUpdated, OnDayChanged, PopulationUpdated, MilitaryActionsUpdated, NewspaperUpdated,
        TutorialViewControl, UserSettingsDialog.UserMenuClickListener,
        UserSettingsDialog.GooglePlayServicesListener, View.OnClickListener, ViewCloseListener,
        BigResearchUpdated {

    /**
     * Shared by all instances and dialogs, so one back press is handled once across the activity
     * and its dialogs.
     */
    public static boolean backClickTutorial = false;

    protected SharedPreferences sharedPreferences;

    private GameEngineController gameController;
    protected LoadingDialog loadingDialog;
    private LoadingCloudSaveDialog loadingCloudSaveDialog;
    protected FrameLayout activityContent;

    protected PopupWindow popupWindow;
    protected ImageView pointerFirstCell;
    protected ImageView pointerSecondCell;
    protected ImageView pointerThirdCell;
    /**
     * 1, 2 or 3, matching the pointer views below.
     */
    private int selectedCell;

    private Bitmap coverImage;
    /**
     * True when a tutorial back press was forwarded to onBackPressed. False when it only dismissed
     * a dialog.
     */
    public boolean isBackPressed = false;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The static flag ignores key events for 200 ms after one is handled. While it is set,
        // this method returns false without calling super.
        if (!backClickTutorial) {
            backClickTutorial = true;
            TimerController.postDelayed(() -> backClickTutorial = false, 200);

            // The tutorial counts as running when the additional tutorial is started or the step
            // is above zero. Back is then routed to onBackPressed with backAllowed cleared and
            // isBackPressed set.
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
     * Installs a back handler on a dialog shown during a tutorial. A dialog whose window contains
     * R.id.root is only dismissed. Any other dialog forwards back to the activity. The listener
     * always returns false, so the event is not consumed.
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
                            isBackPressed = true;
                            onBackPressed();
                        } else {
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
     * A complete reset delays the work by 1000 ms; otherwise it is posted with no delay. The
     * restart flag is set and clicks are disabled at once, before that delay.
     */
    public void restartGame(boolean completeReset) {
        gameController.setRestartInProcess(true);
        cancelNotification();
        disableClicks();

        OnOneClickListener.globalClick(completeReset);
        TimerController.postDelayed(() -> {

            dismissAllDialogs(getSupportFragmentManager());

            sharedPreferences.edit().putBoolean("RestartLoadingStatus", true).apply();

            // The previous game's score is submitted before UserSettingsController.init resets
            // settings, but only if a country was selected.
            if (GameEngineController.getShared()
                    .getBoolean("FirstLoadGameSelectCountry", false)) {
                submitHighScore();
            }

            UserSettingsController.init();

            GameEngineController.setMainToolBarIsVisible(true);

            CalendarController.getInstance().switchToPauseButton();

            CalendarController.getInstance().setSideCheckedButton(R.id.btGemsGold);

            // Step 0 means no tutorial is running, which is the same test the back handlers use.
            if (UserSettingsController.isLaunchTutorial()) {
                InteractiveController.getInstance().setStep(1);
            } else {
                InteractiveController.getInstance().setStep(0);
            }


            restartTask = new LoadingRestartTask();
            loadingDialog = new LoadingDialog();
            restartTask.execute();

            sharedPreferences.edit().putBoolean("NewGameLoadingStatus", true).apply();

            // Initial purchase values are written only when none are stored yet.
            if (!InAppShopController.getInstance().hasSharedAnyConstantsPurchases()) {
                InAppShopController.getInstance().setPurchasesInitialValue(InAppPurchaseType.EPIDEMIES);
                InAppShopController.getInstance().setPurchasesInitialValue(InAppPurchaseType.RIOTS);
                InAppShopController.getInstance().setPurchasesInitialValue(InAppPurchaseType.ATTACKS);
            }
        }, completeReset ? 1000 : 0);
    }

    private LoadingRestartTask restartTask;

    /**
     * Skips the restart only when one is already in progress and a loading dialog exists. The
     * restart flag alone does not stop a second restart.
     */
    protected void restartGameIfError() {

        KievanLog.main("BaseActivity -> restartGameIfError() checking...");

        if (GameEngineController.isRestartInProcess() && loadingDialog != null) {
            return;
        }

        KievanLog.main("restartGameIfError() ERROR IN MAIN RESOURCES, RESTARTING GAME...");

        CalendarController.getInstance().stopGame();

        sharedPreferences.edit().putBoolean("RestoreLoadingStatus", true).apply();

        gameController.setRestartInProcess(true);

        restartTask = new LoadingRestartTask();
        loadingDialog = new LoadingDialog();
        restartTask.execute();

        // On API 28 and above, the restart is repeated once if the loading dialog is still not
        // added after 1500 ms. The repeat does not schedule another check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            GameEngineController.runOnUiThread(() -> {
                // restart again if the loading dialog was not shown
                Runnable task = () -> {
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
     * Walks child fragment managers of every added fragment, dialogs or not. Every DialogFragment
     * except GameOverDialog is dismissed. State loss is allowed so this also works after state has
     * been saved.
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Handles the Google sign-in result. On success the account and services are set up and
        // global achievements are reset. Any ApiException is treated as a disconnect.
        if (requestCode == 9001) {
            KievanLog.google("Base Activity -> onActivityResult() -> Google sign in: started...");

            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);

            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                GamesClient gamesClient = Games.getGamesClient(this, account);
                gamesClient.setViewForPopups(findViewById(R.id.popupView));
                gamesClient.setGravityForPopups(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

                onConnected(account);

                if (AchievementController.getController() != null) {
                    AchievementController.getController().resetGlobalAchievements();
                }
            } catch (ApiException apiException) {
                String message = apiException.getMessage();
                // Falls back to the status code when the exception carries no message.
                if (message == null || message.isEmpty()) {
                    message = "Error, status code: " + apiException.getStatusCode();
                }

                onDisconnected();

                KievanLog.google("Google Api ERROR: " + message);
            }
        } else if (data != null && data.hasExtra("com.google.android.gms.games.SNAPSHOT_METADATA")) {
            if (!GameEngineController.isNetworkAvailable()) {
                GameEngineController.onEvent(EventType.EVENT_INFO, new BundleUtil()
                        .mes(R.string.in_app_shop_error_no_internet)
                        .get());
            } else {
                GameEngineController.disableClicks();
                GameEngineController.onEvent(EventType.PAUSE_CONFIRM_DIALOG, new BundleUtil()
                        .mes(R.string.cloud_warning)
                        .confirm(StorageListener.put(() -> {
                            if (!GameEngineController.isRestartInProcess()) {
                                loadSnapshot(data);
                            }
                        }))
                        .negate(StorageListener.put(() -> CalendarController.getInstance().resumeGame()))
                        .get());
            }
        } else if (data != null && data.hasExtra("com.google.android.gms.games.SNAPSHOT_NEW")) {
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
     * Restart flags and stored statuses are set before the account check, so every exit path must
     * undo them through endRestartLoadingCloudGame.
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

                JSONObject json = new JSONObject();

                // The bytes are decoded with the platform default charset. If parsing fails, the
                // restart task still runs with an empty JSONObject.
                String test = new String(bytes);
                try {
                    json = new JSONObject(test);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                CloudLoadingRestartTask cloudLoadingRestartTask = new CloudLoadingRestartTask();
                cloudLoadingRestartTask.execute(json);

            }

            // On failure, restart state is reset, the game resumes and the back stack is cleared.
            // MainActivity is then brought to the top with CLEAR_TOP.
            @Override
            public void onLoadFailure() {
                KievanLog.google("GoogleCloudSave BaseActivity -> onActivityResult -> Loading snapshot -> onLoadFailure() Failed!");

                endRestartLoadingCloudGame();

                CalendarController.getInstance().resumeGame();
                GameEngineController.clearBackStack();

                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
    }

    /**
     * Reverses every flag and stored status that loadSnapshot sets, and re-enables clicks.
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
     * The amount is shown rounded HALF_UP at precision 0.
     */
    public void updateSelectToolbar(final int tool, OpenSansTextView progressBar, ImageView resourceImage) {
        Enum type = UserSettingsController.getResToolbar(tool);
        NumberHelp.set(progressBar, PlayerCountry.getInstance().getResourcesByType(type), 0, RoundingMode.HALF_UP);
        resourceImage.setImageResource(IconFactory.getResourceTrade(type.name()));
    }

    /**
     * Closes the picker, stores the choice only if it changed, and flips the pointer of the
     * selected cell by negating its scaleY. Cells outside 1 to 3 flip nothing.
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
     * Returns the cover captured on an earlier layout pass, or null before any capture. The
     * capture itself runs later, in the global layout listener, so the first call usually yields
     * null.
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
                    root.layout(0, 0, DisplayMetricsHelper.getScreenWidth(), DisplayMetricsHelper.getScreenHeight());
                    root.draw(canvas);
                    // Keeps the top third of the screen and then halves both sides. For example, a
                    // 1080x1920 capture becomes 1080x640 and then 540x320.
                    Bitmap snapshot = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                            bitmap.getHeight() / 3
                    );
                    coverImage = Bitmap.createScaledBitmap(snapshot, snapshot.getWidth() / 2, snapshot.getHeight() / 2, false);
                    // The listener is removed only after a successful capture. After an exception
                    // it stays registered and tries again on the next layout.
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
     * The first successful sign-in ever also submits scores. The FirstSignIn flag prevents a
     * second submission.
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
        // The stored sign-in account is left unchanged here.
        KievanLog.google("Base Activity -> onDisconnected() ->  sign in: disconneced");
        GameServicesController controller = GameServicesController.getInstance();
        controller.setLeaderboardsClient(null);
        controller.setAchievementsClient(null);
        controller.setSignedIn(false);
        UpdatesListener.update(SignInUpdated.class);
    }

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

        // Scores above Long.MAX_VALUE, and NaN, which fails the comparison, are submitted as
        // Long.MAX_VALUE. Otherwise longValue truncates toward zero, so 1234.9 becomes 1234.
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

            // Each building adds amount times per-day output times sell price. The compound +=
            // narrows to long after every addition, so each fraction is dropped. For example, 3 x
            // 2 x 1.5 adds 9, while a total of 4.7 adds 4.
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
     * Sign-in is offered automatically at most once. GoogleSignInTried is stored whatever the
     * outcome.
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
     * The params object is changed in place, so the new margins apply on the next layout pass.
     */
    public void setMarginsToZero() {
        ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) activityContent.getLayoutParams();
        p.setMargins(0, 0, 0, 0);
    }

}
