package com.garvavo.modernage.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.SnapshotsClient;
import com.garvavo.modernage.R;
import com.garvavo.modernage.controllers.AnnexationController;
import com.garvavo.modernage.controllers.CountriesController;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.GameServicesController;
import com.garvavo.modernage.controllers.IdeologyController;
import com.garvavo.modernage.controllers.InteractiveController;
import com.garvavo.modernage.controllers.ReligionController;
import com.garvavo.modernage.dialogs.CloudSaveFailedDialog;
import com.garvavo.modernage.dialogs.LoadingCloudSaveDialog;
import com.garvavo.modernage.dialogs.LoadingDialog;
import com.garvavo.modernage.dialogs.UserSettingsDialog;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.enums.IdeologyType;
import com.garvavo.modernage.enums.ReligionType;
import com.garvavo.modernage.interfaces.OnDayChanged;
import com.garvavo.modernage.interfaces.RestartLoadingListener;
import com.garvavo.modernage.interfaces.TutorialViewControl;
import com.garvavo.modernage.messages.Message;
import com.garvavo.modernage.models.AnnexedCountry;
import com.garvavo.modernage.models.Country;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.services.GoogleCloudSave;
import com.garvavo.modernage.updated.BigResearchUpdated;
import com.garvavo.modernage.updated.MessagesUpdated;
import com.garvavo.modernage.updated.MilitaryActionsUpdated;
import com.garvavo.modernage.updated.NewspaperUpdated;
import com.garvavo.modernage.updated.PopulationUpdated;
import com.garvavo.modernage.updated.ViewCloseListener;
import com.garvavo.modernage.utils.BundleUtil;
import com.garvavo.modernage.utils.KievanLog;
import com.garvavo.modernage.utils.SaveGameManager;
import com.garvavo.modernage.widgets.OpenSansTextView;
import java.util.List;
import org.json.JSONObject;
import pl.droidsonroids.gif.GifImageView;

/**
 * Base activity with the button visibility helpers, the victory checks, and the
 * background tasks that handle cloud loading, restarting and saving the game,
 * together with their progress dialogs.
 */
public class BaseActivity extends BaseBillingActivity
    implements MessagesUpdated, OnDayChanged, PopulationUpdated, MilitaryActionsUpdated,
    NewspaperUpdated, TutorialViewControl, UserSettingsDialog.UserMenuClickListener,
    UserSettingsDialog.GooglePlayServicesListener, View.OnClickListener, ViewCloseListener,
    BigResearchUpdated {

  protected ImageView missionsButton;

  protected ImageView messagesButton;

  protected SharedPreferences sharedPreferences;
  protected LoadingDialog loadingDialog;
  private LoadingCloudSaveDialog loadingCloudSaveDialog;
  protected List<DialogFragment> pendingCloseDialogs;
  private List<DialogFragment> pendingDialogs;
  public FragmentManager fragmentManager;
  public ImageView btToolbar;
  /**
   * While true, the tasks below must not show or dismiss dialogs, because fragment transactions
   * after the state is saved throw. They queue the dialogs in pendingDialogs or
   * pendingCloseDialogs instead.
   */
  public boolean savedInstanceStateDone;
  private GameEngineController gameController;

  private GifImageView adAnimationView;

  private ImageView adShade;

  protected ImageView missionsCircle;

  protected OpenSansTextView missionsText;

  protected ImageView pointerFirstCell;

  protected ImageView pointerSecondCell;

  protected ImageView pointerThirdCell;

  private ImageView mapButton;

  private ImageView comesBack;

  private GifImageView sellOutButton;

  private OpenSansTextView timeLeft;

  private OpenSansTextView sellOutTime;

  protected ImageView notificationButton;

  private Bitmap coverImage;

  /**
   * Static, so it is shared by every instance. Both restart tasks wait until this thread is null
   * or finished before they begin loading.
   */
  protected static Thread saveThread;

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

  /**
   * The toolbar and ad views become INVISIBLE and keep their layout space. The three pointers
   * become GONE and give theirs up.
   */
  public void hideAllToolBars() {
    btToolbar.setVisibility(View.INVISIBLE);
    adAnimationView.setVisibility(View.INVISIBLE);
    adShade.setVisibility(View.INVISIBLE);

    pointerFirstCell.setVisibility(View.GONE);
    pointerSecondCell.setVisibility(View.GONE);
    pointerThirdCell.setVisibility(View.GONE);
  }

  /**
   * Fires once, and only when every annexed country and every remaining country has the player's
   * current religion. An empty list passes its loop.
   */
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

    // The victory event is posted before the flag is stored.
    GameEngineController.onEvent(EventType.VICTORY_DIALOG,
        new BundleUtil().mes(R.string.description_religious_victory)
            .title(R.string.title_religious_victory)
            .get());
    GameEngineController.getShared().edit().putBoolean("ReligionVictory", true).apply();
  }

  /**
   * Same rule as the religious check, applied to the current ideology.
   */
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

  /**
   * Needs no country left in the country list and every annexed country annexed by the player. An
   * empty annexed list also passes.
   */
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

  /**
   * Shows the cloud save dialog, runs the cloud save, and drives the dialog from the save
   * callbacks.
   */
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
      // Pauses for 1.5 s only when no game state update is running. Otherwise it goes straight to
      // the save.
      if (!GameEngineController.getInstance().isUpdatingGameState()) {
        try {
          Thread.sleep(1500);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
      }

      // args[0] must be a Context. Calling execute() with no arguments throws here.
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

          // Returns when the task is cancelled, or when the dialog or fragment manager is gone.
          if (isCancelled() | loadingCloudSaveDialog == null | fragmentManager == null) {
            return;
          }

          // Dialog changes go through runOnUiThread because these callbacks may come from another
          // thread. If the state is already saved, the dialog is only queued for closing.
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
              // A failed save replaces the progress dialog with a failure dialog. A successful
              // save keeps it open to show the result animation.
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

      // If the state is not saved, the dialog is left to the save callbacks, which may finish
      // after this point.
      if (!savedInstanceStateDone || loadingCloudSaveDialog == null) {
        return;
      }

      pendingCloseDialogs.add(loadingCloudSaveDialog);
    }
  }

  /**
   * Restarts the game after any running save thread ends, shows a progress dialog, then opens
   * MainActivity.
   */
  private class LoadingRestartTask extends AsyncTask<Void, Void, Void> {

    @Override
    protected void onPreExecute() {
      KievanLog.main("BaseActivity -> LoadingRestartTask -> onPreExecute()");
      super.onPreExecute();

      // disable ui load
      InteractiveController.getInstance().setUiLoaded(false);

      // After the state is saved the dialog is queued rather than shown, but its progress is still
      // reset to 0.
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

      // Polls once a second until the save thread ends. Each wait adds 1 to the progress, capped
      // at 20. For example, a 5 s wait from 0 shows 5.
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

          // Progress set by the engine is dropped while the state is saved. addProgress below
          // still applies it.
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

          // Adds to the current value. For example, 30 plus 15 sets 45.
          int progress = loadingDialog.getProgress() + add;
          loadingDialog.updateProgressBar(progress);
        }

        @Override
        public void gameLoaded() {

          // When the state is saved, gameLoaded does nothing, so MainActivity is not started and
          // the restart flag stays set.
          if (isCancelled() || loadingDialog == null || savedInstanceStateDone) {
            return;
          }

          KievanLog.main("BaseActivity -> LoadingRestartTask -> gameLoaded, isCancelled == false");

          Context context;

          // Falls back to the engine context when the dialog is no longer attached.
          if (loadingDialog.getContext() == null) {
            context = GameEngineController.getContext();
          } else {
            context = loadingDialog.getContext();
          }

          // The restart flag is cleared before MainActivity starts. The cloud task clears it
          // after.
          gameController.setRestartInProcess(false);

          if (loadingDialog != null) {
            if (context != null) {

              // Pending dialogs are dropped before MainActivity is relaunched.
              clearPendingDialogs();

              KievanLog.main("BaseActivity -> LoadingRestartTask -> gameLoaded, isCancelled == false, restartLoadingError == false");

              // remove 'new game loading status'
              sharedPreferences.edit().putBoolean("NewGameLoadingStatus", false).apply();

              Intent iMain = new Intent(context, MainActivity.class);
              // With CLEAR_TOP, activities above an existing MainActivity in the task are
              // finished.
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

      // A null fragment manager means the dialog is not attached, so there is nothing to dismiss
      // or queue.
      if (loadingDialog != null && loadingDialog.getFragmentManager() != null) {
        if (!savedInstanceStateDone) {
          loadingDialog.updateProgressBar(100);
          loadingDialog.dismiss();
        } else {
          pendingCloseDialogs.add(loadingDialog);
          KievanLog.main("BaseActivity -> LoadingRestartTask -> onPostExecute() Adding loading dialog to pendingCloseDialogs...");
        }
      }

      // Game state is written to the database before clicks are enabled again.
      GameEngineController.executeUpdateToDB();
      enableClicks();
    }
  }

  /**
   * Loads a game from cloud JSON after any running save thread ends, then opens MainActivity.
   */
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

        // Same wait as the local restart, but progress is capped at 10 and left alone while the
        // state is saved.
        if (savedInstanceStateDone || loadingDialog.getProgress() >= 10) {
          continue;
        }
        loadingDialog.updateProgressBar(loadingDialog.getProgress() + 1);
      }

      // The notification is cancelled on the UI thread, since this runs in the background.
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

        // Incremental progress is ignored during a cloud load. Only absolute values from
        // onLoadingProgressChanged are applied.
        @Override
        public void addProgress(int add) {
        }
      };
      // object[0] must be present. Empty varargs throw here.
      gameController.loadGameFromCloud(listener, object[0]);
      return null;
    }

    @Override
    protected void onPostExecute(Void unused) {
      super.onPostExecute(unused);

      // The cloud restart flag and its stored status are cleared before the dialog is handled,
      // whether or not the dialog is still attached.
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
