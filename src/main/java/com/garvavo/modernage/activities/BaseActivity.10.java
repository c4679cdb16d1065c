package com.garvavo.modernage.activities;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Process;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.games.Games;
import com.garvavo.modernage.R;
import com.garvavo.modernage.adapters.RecyclerItemPopupAdapter;
import com.garvavo.modernage.controllers.BanditsController;
import com.garvavo.modernage.controllers.CalendarController;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.GameServicesController;
import com.garvavo.modernage.controllers.InteractiveController;
import com.garvavo.modernage.controllers.InvasionController;
import com.garvavo.modernage.controllers.MissionsController;
import com.garvavo.modernage.controllers.NewsController;
import com.garvavo.modernage.controllers.SellOutInfoController;
import com.garvavo.modernage.controllers.TimerController;
import com.garvavo.modernage.controllers.UserSettingsController;
import com.garvavo.modernage.dialogs.EndGameOptionsDialog;
import com.garvavo.modernage.dialogs.SignInDialog;
import com.garvavo.modernage.dialogs.UserSettingsDialog;
import com.garvavo.modernage.enums.BanditType;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.interfaces.OnDayChanged;
import com.garvavo.modernage.interfaces.TutorialViewControl;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.updated.BigResearchUpdated;
import com.garvavo.modernage.updated.CountryMapUpdate;
import com.garvavo.modernage.updated.MessagesUpdated;
import com.garvavo.modernage.updated.MilitaryActionsUpdated;
import com.garvavo.modernage.updated.NewspaperUpdated;
import com.garvavo.modernage.updated.PopulationUpdated;
import com.garvavo.modernage.updated.ViewCloseListener;
import com.garvavo.modernage.utils.BundleUtil;
import com.garvavo.modernage.utils.KievanLog;
import com.garvavo.modernage.utils.OnOneClickListener;
import com.garvavo.modernage.utils.StorageListener;
import com.garvavo.modernage.widgets.CustomShapeButton;
import com.garvavo.modernage.widgets.InterceptorLayout;
import com.garvavo.modernage.widgets.OpenSansTextView;
import com.garvavo.modernage.widgets.RecyclerViewCustom;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class BaseActivity extends BaseBillingActivity
        implements MessagesUpdated, OnDayChanged, PopulationUpdated,
        MilitaryActionsUpdated, NewspaperUpdated, TutorialViewControl,
        UserSettingsDialog.UserMenuClickListener, UserSettingsDialog.GooglePlayServicesListener, View.OnClickListener,
        ViewCloseListener, BigResearchUpdated {

    public GifDrawable adAnimation;
    public ImageView backButton;
    public FragmentManager fragmentManager;
    public boolean isAttachedToWindow = true;
    public boolean animationMissions = true;
    public boolean isBackPressedNoCloseGame = false;
    public static int isStartOpen;

    private static boolean showCloudSave;
    public static boolean disabledClick;
    public static BanditType banditTypeForNotification;
    public static boolean isWindowFocused;
    public static boolean isBandit;

    protected PopupWindow popupWindow;
    protected RecyclerItemPopupAdapter adapter;

    protected ImageView toolbarGroup;
    protected OpenSansTextView countFirstCellConst;
    protected ImageView emblemBack, emblemLarge;
    protected ImageView missionsCircle;
    protected OpenSansTextView missionsText;
    protected ImageView pointerFirstCell, pointerSecondCell, pointerThirdCell;
    private int selectedCell;
    protected CustomShapeButton btPlayerResources;
    protected CustomShapeButton btGemsGold;

    protected FrameLayout activityContent;
    protected InterceptorLayout fullView;

    protected SharedPreferences sharedPreferences;

    private ImageView robbersInfluenceButton;

    private Bitmap coverImage;

    private GifImageView gifMissionsImage;
    private GifDrawable gifMissionsAnimation;

    protected void showCloudSave() {
        GoogleSignInAccount account = GameServicesController.getInstance().getGoogleSignInAccount();
        if (account == null) {
            KievanLog.main("BaseActivity -> showCloudSave() ERROR googleSignInAccount is NULL! Aborting and signing out.");
            signOut();
            return;
        }

        CalendarController.getInstance().setCheckedButton(R.id.pauseButton);
        coverImage = getScreenShot();

        // The game is paused and the screen captured before the snapshot picker opens, so the
        // cover image shows the game screen rather than the picker. The picker lists at most 3
        // snapshots and allows both adding and deleting; its result comes back through
        // onActivityResult under request code 9009.
        Games.getSnapshotsClient(this, account)
                .getSelectSnapshotIntent(getString(R.string.saved_games), true, true, 3)
                .addOnSuccessListener(intent -> startActivityForResult(intent, 9009))
                .addOnFailureListener(e -> {
                    KievanLog.google("BaseActivity -> showCloud() -> failure, error: " + e.getMessage());

                    // A failure whose message mentions "Not signed in" or contains "4" is handled
                    // as a sign-in problem. If the local check still reports a signed-in account,
                    // that account is signed out and the sign-in dialog is shown again; otherwise
                    // an error message is shown.
                    if (e.getMessage().contains("Not signed in") || e.getMessage().contains("4")) {
                        if (GameServicesController.getInstance().checkIfSignedIn(this)) {
                            signOut();
                            showSignIDialog(0);
                        } else {
                            showSignInErrorDialog();
                        }
                    } else {
                        KievanLog.google("Google Api other ERROR: " + e.getMessage());
                        // Any other failure only signs out an account that still looks signed in,
                        // and shows nothing to the user.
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

    /**
     * An iid of 0 means the dialog gets no arguments and shows its default text.
     */
    private void showSignIDialog(int iid) {
        SignInDialog dialog = new SignInDialog();
        if (iid != 0) {
            dialog.setArguments(new BundleUtil().mes(iid).get());
        }
        dialog.show(fragmentManager, "signInDialog");
        dialog.setListener(this::startSignInIntent);
    }

    private void signOut() {
        // The client uses the games sign-in defaults plus the Drive app-folder scope. Its
        // listeners are bound to this activity, so they are dropped when the activity stops.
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
                                // This block runs only after the user confirms. Clicks are
                                // disabled first, so the restart cannot be started twice while it
                                // is in progress.
                                GameEngineController.disableClicks();
                                CalendarController.getInstance().setBugfixDoubleWin(true);

                                // apply() writes this flag asynchronously, so it may not be on
                                // disk yet when the next lines run.
                                sharedPreferences.edit().putBoolean("RestartLoadingStatus", true).apply();

                                submitHighScore();
                                KievanLog.user("EndGameOptionsDialog -> user chosen Restart");

                                // From any other screen, MainActivity is relaunched with CLEAR_TOP
                                // so the activities above it are finished, and the "Restart" extra
                                // asks it to restart. If MainActivity is already the current
                                // context, the game restarts in place.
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
        // The game is stopped even when the dialog is already showing. The tag check keeps a
        // second end-game dialog from being stacked on the first.
        CalendarController.getInstance().stopGame();

        EndGameOptionsDialog dialog = new EndGameOptionsDialog();
        if (fm.findFragmentByTag("endDialog") == null) {
            dialog.show(fm, "endDialog");
        }
    }

    private void toggleMainToolbar() {
        // The body runs only while btGemsGold is still enabled, which means only when switching
        // from the additional toolbar. It disables the button at the end, so repeated taps do
        // nothing.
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

            // These updates are posted 100 ms later, so they run after the gold/gems views have
            // been made visible.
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

    private RecyclerViewCustom recyclerPopup;

    private void createPopupWindow() {
        // The popup is built once and reused, and a non-null adapter marks it as built. The
        // recycler is sized from the background bitmap. For example, a 1000x600 bitmap gives an
        // 860x540 list placed at a margin of 73,30.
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
            // The background is transparent, so only the bitmap image is visible around the list.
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
                // The popup's x position is the right edge of the previous cell, or 0 for the
                // first cell.
                toolbarCellClick(pointerFirstCell, fullView.findViewById(R.id.clickFirstCell), 0);
                break;
            case R.id.clickSecondCell:
                selectedCell = 2;
                int firstCellWidth = fullView.findViewById(R.id.clickFirstCell).getRight();
                toolbarCellClick(pointerSecondCell, fullView.findViewById(R.id.clickSecondCell), firstCellWidth);
                break;
            // The bundle id selects the income screen: 0 money, 1 gems, 2 population, 3 rating.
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
                // Only the rating entry advances the interactive tutorial.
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

        // A second tap on an open popup closes it. A pointer scaleY of -1 marks a closed cell and
        // 1 marks an open one.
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
        // A new interceptor replaces the previous one on every call, so it always refers to the
        // cell tapped last.
        this.popupWindow.setTouchInterceptor((v, event) -> {
            Rect rect = new Rect();
            countryAdditionalInfo.getGlobalVisibleRect(rect);
            if(event.getAction() == MotionEvent.ACTION_OUTSIDE && popupWindow.isShowing()) {
                // An outside touch that lands on the cell itself is consumed here, so the cell's
                // own click does the toggle instead of the popup being dismissed and reopened at
                // once.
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

    /**
     * FLAG_NOT_TOUCHABLE makes the whole window ignore touches. disabledClick is static, so every
     * activity sees the same state.
     */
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
        // This only acts when the window has lost focus, the back press is not of the non-closing
        // kind, and isStartOpen is 0.
        if (!this.isBackPressedNoCloseGame && isStartOpen == 0) {
            UserSettingsController.close();
            if (!isWindowFocused) {
                // The sell-out timer is flagged to restart except in Map3DActivity while
                // getCurrentWarEnd() is non-null.
                if (!(this instanceof Map3DActivity) || InvasionController.getInstance().getCurrentWarEnd() == null) {
                        SellOutInfoController.getInstance().timerRestart = true;
                }
                // Once the tutorial is past step 1, or the additional tutorial has started, the
                // process is killed. At steps 4 and 5 it is killed without calling
                // finishAffinity() first.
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
        // During the main tutorial, these three screens always report focus. This stops
        // tutorialBackgroundRestartWindow from treating them as sent to the background.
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
        // No notification is shown on MapActivity. Robbers are always announced, while other
        // bandit types are announced only when the player has sea access. The influence check
        // below runs in every case.
        if (!(this instanceof MapActivity)) {
            if (banditType.equals(BanditType.ROBBERS) || PlayerCountry.getInstance().isSeaAccess()) {
                banditTypeForNotification = banditType;
                String notificationText = BanditsController.getInstance().getWarningMessageByType(banditType);
                NewsController.getInstance().addNews(notificationText, 170);
                isBandit = true;
                configureBanditsToolbar();

                runOnUiThread(() -> {
                    // An open toolbar popup is closed and its pointers are flipped back to the
                    // closed state.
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
        // The text is looked up before posting to the UI thread.
        String text = BanditsController.getInstance().getWarningMessageByType(banditTypeForNotification);
        runOnUiThread(() -> {
            emblemLarge.setImageBitmap(BanditsController.getInstance().getEmblemBitmapByType(banditTypeForNotification));
            emblemBack.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    // The static type is read when the click happens, not when the listener is
                    // set.
                    openMap(BaseActivity.banditTypeForNotification, false, null, -1);
                }
            });
            showNotificationView(text);
        });
    }

    private void showNotificationView(String notificationText) {
        ViewGroup content = findViewById(android.R.id.content);
        // Any existing notification is removed first, so at most one is attached to the content
        // view.
        boolean exists = content.findViewById(R.id.notificationContainer) != null;
        if (exists) {
            deleteNotificationView();
        }

        View notification = getLayoutInflater().inflate(R.layout.layout_toolbar_notification, content, false);

        OpenSansTextView message = notification.findViewById(R.id.tvMessage);
        message.setText(notificationText);
        ImageView pirateImage = notification.findViewById(R.id.ivPirate);

        // Only ROBBERS swap the image; other types keep the layout's default picture.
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
                // Taps on the notification body are ignored while the additional tutorial runs.
                if (!InteractiveController.getInstance().isAdditionalTutorialStarted()) {
                    openMap(BaseActivity.banditTypeForNotification, false, null, -1);
                    cancelNotification();
                }
            }
        });

        content.addView(notification);
    }

    public void cancelNotification() {
        // The view is removed and the emblem restored before the type is cleared. The timer is
        // then told that no robbers notification is showing.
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

        emblemLarge.setOnClickListener(clickCountryFlag);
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
        // On the map, the camera moves to the bandits instead of opening a new map. Elsewhere, the
        // additional tutorial step is advanced before the map opens.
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

        // Nothing is updated until a game has been loaded with a country selected.
        if (firstLoadGame) {
            if (missionsText != null) {
                GameEngineController.runOnUiThread(() -> missionsText.setText(String.valueOf(MissionsController.getInstance().getAvailableMissionsAmount())));
            }

            // While the missions GIF is playing, the circle update waits 1 s so it does not change
            // mid-animation.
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
            // The circle turns green when there is at least one completed mission or active
            // achievement. A null list of completed missions counts as empty.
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

                // The GIF view is hidden again when its animation loop completes.
                gifMissionsAnimation.addAnimationListener(loopNumber -> gifMissionsImage.setVisibility(View.GONE));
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
}
