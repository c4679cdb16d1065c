package com.garvavo.modernage.controllers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteStatement;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Layout;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import com.garvavo.modernage.R;
import com.garvavo.modernage.activities.BaseActivity;
import com.garvavo.modernage.activities.Map3DActivity;
import com.garvavo.modernage.dialogs.BaseDialog;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.enums.FossilBuildingType;
import com.garvavo.modernage.interfaces.Savable;
import com.garvavo.modernage.models.StackElement;
import com.garvavo.modernage.observer.GameControllerObserver;
import com.garvavo.modernage.repository.DatabaseRepositoryImpl;
import com.garvavo.modernage.repository.GameTimeRepository;
import com.garvavo.modernage.repository.Save3DRepository;
import com.garvavo.modernage.updated.PopulationUpdated;
import com.garvavo.modernage.utils.BundleUtil;
import com.garvavo.modernage.utils.KievanLog;
import com.garvavo.modernage.utils.RandomHelper;
import com.garvavo.modernage.utils.UpdatesListener;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;

public class GameEngineController {

    private static final GameEngineController ourInstance = new GameEngineController();

    private static Context mContext;

    private static Save3DRepository save3DRepository;

    private static boolean restartInProcess = false;
    private static boolean cloudRestartInProcess = false;

    private static boolean controllersRestarted = false;

    private static boolean updatingGameState = false;

    private static String versionName;

    private final ArrayList<GameControllerObserver> observers = new ArrayList<>();

    // Pending database work, flushed together by executeUpdateToDB()
    private final HashMap<String, Savable> updateDB = new HashMap<>();
    /**
     * Raw string updates, saves and deletes; guarded by the updateDB monitor, not their own.
     */
    private final ArrayList<String> updateStringDB = new ArrayList<>();
    private final ArrayList<SQLiteStatement> saveDB = new ArrayList<>();
    private final ArrayList<SQLiteStatement> deleteDB = new ArrayList<>();

    public void addObserver(GameControllerObserver observer) {
        // Duplicates are detected with equals(), so an observer is registered at most once.
        if (!observers.contains(observer)) {
            KievanLog.main("GameEngineController -> added observer: " + observer.toString());
            observers.add(observer);
        }
    }

    public static boolean isRestartInProcess() {
        return restartInProcess;
    }

    public boolean isCloudRestartInProcess() {
        return cloudRestartInProcess;
    }

    public static boolean isControllerRestarted() {
        return controllersRestarted;
    }

    public void setControllerRestarted(boolean restarted) {
        controllersRestarted = restarted;
    }

    public void setRestartInProcess(boolean restartInProcess) {
        GameEngineController.restartInProcess = restartInProcess;
    }

    public void setCloudRestartInProcess(boolean restartInProcess) {
        GameEngineController.cloudRestartInProcess = restartInProcess;
    }

    public synchronized boolean isUpdatingGameState() {
        return updatingGameState;
    }

    public String getVersionName() {
        return versionName;
    }

    private int mapTooltip;
    private int map3DTooltip;
    private boolean mapLoading;
    private boolean mapActive;
    private boolean backPressedActive;

    private EnumMap<FossilBuildingType, Boolean> unavailableFossilResources;

    /**
     * Runs only when the current context is a BaseActivity. Clicks are blocked first. The defeat
     * cause and defeated state are saved before the DEFEAT event is sent.
     */
    public void gameOverByPopulation() {
        if (mContext instanceof BaseActivity) {
            disableClicks();

            UpdatesListener.update(PopulationUpdated.class);

            runOnUiThread(() -> {

                Context context = getContext();
                SharedPreferences pref = context.getApplicationContext()
                        .getSharedPreferences("SharedPrefs2", Context.MODE_PRIVATE);
                pref.edit().putString("DefeatCause", "POPULATION").apply();

                CalendarController.getInstance().getGameTime().setIsDefeated(1);
                new GameTimeRepository().update(CalendarController.getInstance().getGameTime());
                onEvent(EventType.DEFEAT, new BundleUtil().bool(true).get());
            });
        }
    }

    public int getMapTooltip() {
        return mapTooltip;
    }

    public int getMap3DTooltip() {
        return map3DTooltip;
    }

    public void randomizeMapTooltip() {
        // High-quality graphics adds one to the upper bound of the tooltip range.
        int countHelps = UserSettingsController.isHighQualityGraphics() ? 21 : 20;
        mapTooltip = RandomHelper.randomBetween(1, countHelps);
    }

    public void randomize3DMapToolTip() {
        map3DTooltip = RandomHelper.randomBetween(1, 6);
    }

    public boolean isMapLoading() {
        return mapLoading;
    }

    public void setMapLoading(boolean mapLoading) {
        this.mapLoading = mapLoading;
    }

    public boolean isMapActive() {
        return mapActive;
    }

    public void setMapActive(boolean mapActive) {
        this.mapActive = mapActive;
    }

    public boolean isBackPressedActive() {
        return backPressedActive;
    }

    public void setBackPressedActive(boolean backPressedActive) {
        this.backPressedActive = backPressedActive;
    }

    public EnumMap<FossilBuildingType, Boolean> getUnavailableFossilResourcesAfterUpdate() {
        return unavailableFossilResources;
    }

    public void setUnavailableFossilResourcesAfterUpdate(EnumMap<FossilBuildingType, Boolean> unavailableFossilResources) {
        this.unavailableFossilResources = unavailableFossilResources;
    }

    public static void addUpdateToDB(Savable updateSubject) {
        if (updateSubject == null) {
            KievanLog.error("SQL: GameEngineController -> addUpdateToDB(Savable): NULL savable");
            return;
        }
        // All four pending queues share the updateDB monitor, so an add on another thread waits
        // while executeUpdateToDB() writes and clears, and never lands between the write and the
        // clear.
        synchronized (ourInstance.updateDB) {
            // While a cloud restart is in progress, new work is dropped, not deferred; nothing
            // queued during that window is ever written.
            if (!cloudRestartInProcess)
                ourInstance.updateDB.put(updateSubject.toString(), updateSubject);
        }
    }

    public static void addUpdateToDB(String updateSubject) {
        if (updateSubject == null) {
            KievanLog.error("SQL: GameEngineController -> addUpdateToDB(String): NULL savable");
            return;
        }
        synchronized (ourInstance.updateDB) {
            if (!cloudRestartInProcess)
                ourInstance.updateStringDB.add(updateSubject);
        }
    }

    public static void addUpdateToDB(List<String> updateSubjects) {
        if (updateSubjects == null) {
            KievanLog.error("SQL: GameEngineController -> addUpdateToDB(List<String>): NULL savable");
            return;
        }
        synchronized (ourInstance.updateDB) {
            if (!cloudRestartInProcess)
                ourInstance.updateStringDB.addAll(updateSubjects);
        }
    }

    public static void addSaveToDB(SQLiteStatement stmt) {
        if (stmt == null) {
            KievanLog.error("SQL: GameEngineController -> addSaveToDB(SQLiteStatement): NULL savable");
            return;
        }
        synchronized (ourInstance.updateDB) {
            if (!cloudRestartInProcess)
                ourInstance.saveDB.add(stmt);
        }
    }

    public static void addDeleteToDB(SQLiteStatement stmt) {
        if (stmt == null) {
            KievanLog.error("SQL: GameEngineController -> addDeleteToDB(SQLiteStatement): NULL savable");
            return;
        }
        synchronized (ourInstance.updateDB) {
            if (!cloudRestartInProcess)
                ourInstance.deleteDB.add(stmt);
        }
    }

    public static void executeUpdateToDB() {
        // Flushes updates, raw strings, saves and deletes in one call, then empties every queue
        // for the next batch.
        synchronized (ourInstance.updateDB) {
            // The lock is held for the whole transaction. If this call throws, the clears below
            // are skipped and the queued work stays for the next flush.
            new DatabaseRepositoryImpl().startTransaction(ourInstance.updateDB, ourInstance.updateStringDB, ourInstance.saveDB, ourInstance.deleteDB);
            ourInstance.updateDB.clear();
            ourInstance.updateStringDB.clear();
            ourInstance.saveDB.clear();
            ourInstance.deleteDB.clear();
        }
    }

    /**
     * Discards all pending work without writing it.
     */
    public static void clearToDB() {
        synchronized (ourInstance.updateDB) {
            ourInstance.updateDB.clear();
            ourInstance.updateStringDB.clear();
            ourInstance.saveDB.clear();
            ourInstance.deleteDB.clear();
        }
    }

    public static void disableClicksTemporary(int time) {
        BaseActivity.disabledClick = true;
        ((BaseActivity) getContext()).getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        TimerController.postDelayed(() -> {
            ((BaseActivity) getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            BaseActivity.disabledClick = false;
        }, time);
    }

    public static void disableClicks() {
        if (getContext() instanceof BaseActivity) {
            // The static flag is set at once, while the window flag is applied later on the UI
            // thread.
            BaseActivity.disabledClick = true;
            runOnUiThread(() -> ((BaseActivity) getContext()).getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE));
        }
    }

    public static void enableClicks() {
        if (getContext() instanceof BaseActivity) {
            BaseActivity.disabledClick = false;
            runOnUiThread(() -> ((BaseActivity) getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE));
        }
    }

    public static void onEvent(EventType eventType, final Bundle bundle) {
        // Events are lost when the current context is not a BaseActivity.
        if (mContext instanceof BaseActivity) {
            ((BaseActivity) mContext).onEvent(eventType, bundle);
        }
    }

    /**
     * The runnable is silently dropped when the context is not an AppCompatActivity.
     */
    public static void runOnUiThread(Runnable runnable) {
        Context context = getContext();
        if (context instanceof AppCompatActivity) {
            ((AppCompatActivity) context).runOnUiThread(runnable);
        }
    }

    //Resources
    public static String getString(int textId) {
        return mContext.getString(textId);
    }

    public static String getString(int formatId, Object... args) {
        return mContext.getString(formatId, args);
    }

    @ColorInt
    public static int getColor(final int colorId) {
        return ContextCompat.getColor(mContext, colorId);
    }

    public static Drawable getDrawable(int resId) {
        return ResourcesCompat.getDrawable(mContext.getResources(), resId, null);
    }

    /**
     * Index 0 is the top of the stack; returns null when it is empty.
     */
    public static StackElement getTopActivity() {
        if (backstack.size() > 0) {
            return backstack.get(0);
        }
        return null;
    }

    public static void addActivityToStack(Activity activity) {
        StackElement stackElement = new StackElement(activity.getClass());
        // This flag is applied to the intent later by getIntentFromBackstack().
        stackElement.setFlag(0x40000000);
        addActivity(stackElement);
    }

    /**
     * Entries are matched by class. An existing entry is removed and the new element, with its own
     * extras, goes to the top. A class therefore appears at most once when added through here.
     */
    public static void addActivity(StackElement activity) {
        KievanLog.main("GameEngineController -> addActivity - " + activity.getName().getName());
        boolean existedBefore = false;
        for (int i = 0; i < backstack.size(); i++) {
            if (backstack.get(i).getName().equals(activity.getName())) {
                existedBefore = true;
                backstack.remove(i);
                backstack.add(0, activity);
                break;
            }
        }

        if (!existedBefore) {
            backstack.add(0, activity);
        }
    }

    /**
     * Removes only the first entry of the same class; does nothing if none is found.
     */
    public static void removeActivity(StackElement activity) {
        KievanLog.main("GameEngineController -> removeActivity - " + activity.getName().getName());
        for (int i = 0; i < backstack.size(); i++) {
            if (backstack.get(i).getName().equals(activity.getName())) {
                backstack.remove(i);
                break;
            }
        }
    }

    /**
     * Index 0 is the top. This list is static and unsynchronized, so it is shared by every caller.
     */
    private static final List<StackElement> backstack = new ArrayList<>();

    public static void removeTopActivity() {
        if (backstack.size() > 0) {
            backstack.remove(0);
        }
    }

    public static void clearBackStack() {
        backstack.clear();
    }

    public static int sizeBackStack() {
        return backstack.size();
    }

    public static Intent getIntentFromBackstack() {
        StackElement activity = getTopActivity();
        if (activity != null) {
            // Compares against Class.toString(), which has the form "class " plus the full name.
            // No intent is rebuilt for this class.
            if (activity.getName().toString().equals("class com.garvavo.modernage.dialogs.PlayerCountryInfoDialog")) {
                return null;
            }
            Intent intent = new Intent(getContext(), activity.getName());
            // Numeric fields are passed on only when they are -1 or higher, so a value below -1
            // means "not set". For example, a flag of -2 adds nothing to the intent.
            if (activity.getFlag() >= -1) {
                intent.setFlags(activity.getFlag());
            }
            if (activity.isBanditsInfluence()) {
                intent.putExtra("isBanditsInfluence", true);
            }
            if (activity.isCreateCaravan()) {
                intent.putExtra("createCaravan", true);
            }
            if (activity.getActionId() >= -1) {
                intent.putExtra("actionId", activity.getActionId());
            }
            if (activity.getCountryId() >= -1) {
                intent.putExtra("countryId", activity.getCountryId());
            }
            if (activity.getInvasionId() >= -1) {
                intent.putExtra("invasionId", activity.getInvasionId());
            }
            if (activity.getLastSpeed() >= -1) {
                intent.putExtra("LastSpeed", activity.getLastSpeed());
            }
            if (activity.getActionType() != null) {
                intent.putExtra("actionType", activity.getActionType());
            }
            if (activity.getCoefTrade() != null) {
                intent.putExtra("coefTrade", activity.getCoefTrade());
            }
            if (activity.getMission() != null) {
                intent.putExtra("mission", activity.getMission());
            }
            if (activity.getResourcesOffer() != null) {
                intent.putExtra("ResourcesOffer", activity.getResourcesOffer());
            }
            if (activity.getBanditsType() != null) {
                intent.putExtra("banditsType", activity.getBanditsType());
            }
            if (activity.getBigResearchGdxType() != null) {
                intent.putExtra("BigResearchGdxType", activity.getBigResearchGdxType());
            }
            if (activity.getCountryType() != null) {
                intent.putExtra("OrderCountryType", activity.getCountryType());
            }
            // Unlike the other numeric fields, tabId needs 0 or more, so -1 is also treated as
            // unset.
            if (activity.getTabId() >= 0) {
                intent.putExtra("tabId", activity.getTabId());
            }
            if (activity.getMinistryType() != null) {
                intent.putExtra("ministriesType", activity.getMinistryType());
            }

            return intent;
        }
        return null;
    }

    public static void editTextViewForMultiLines(final TextView textView) {
        // Waits 100 ms so the TextView has a layout with line breaks. Each wrapped line then gets
        // an explicit newline. For example, "Hello world" wrapped after "Hello " becomes "Hello
        // \nworld". Rebuilding from toString() drops any spans.
        TimerController.postDelayed(() -> {
            int start = 0;
            String resultText = "";
            Layout layout = textView.getLayout();
            String mainText = textView.getText().toString();

            // With zero lines the text is left unchanged.
            if (textView.getLineCount() > 0) {
                for (int i = 0; i < textView.getLineCount(); i++) {
                    int end = layout.getLineEnd(i);
                    String addNewLine = i != textView.getLineCount() - 1 ? "\n" : "";
                    resultText += mainText.substring(start, end) + addNewLine;
                    start = end;
                }
                textView.setText(resultText);
            }
        }, 100);
    }

    public boolean isEast() {
        // The language code comes from a string resource, so it follows the resource locale, not
        // the system one.
        String currentLanguage = getContext().getString(R.string.curent_locale);
        return currentLanguage.equals("ar") ||
                currentLanguage.equals("zh") ||
                currentLanguage.equals("ja");
    }

    public void closeAllDialogs() {
        List<Fragment> list = ((BaseActivity) mContext)
                .getSupportFragmentManager()
                .getFragments();

        // BaseDialog is checked before DialogFragment so that its own dismiss() is used when it
        // applies.
        for (Fragment fragment : list) {
            if (fragment instanceof BaseDialog) {
                ((BaseDialog) fragment).dismiss();
            } else if (fragment instanceof DialogFragment) {
                ((DialogFragment) fragment).dismiss();
            }
        }
    }

    public static boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = ((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE));
        // No connectivity service counts as offline.
        if (connectivityManager == null)
            return false;
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public static boolean isNotStartGameWith3DBattle() {
        // True when there is no 3D save repository, the map setting is off, or the 3D map is
        // already showing.
        return save3DRepository == null || !UserSettingsController.getInstance().getMapOpen() || mContext instanceof Map3DActivity;
    }

    /**
     * Any single condition below is enough to block a dialog.
     */
    public static boolean isNotAvailableStartAnyDialog() {
        if (getContext() instanceof Map3DActivity) {
            return true;
        }
        if (InvasionController.getInstance().getInvasionCount().size() > 0) {
            return true;
        }
        if (InvasionController.getInstance().getCurrentWarEnd() != null) {
            return true;
        }
        if (getSave3DRepository().isSaved()) {
            return true;
        }
        if (InteractiveController.getInstance().isAdditionalTutorialStarted()) {
            return true;
        }
        if (InteractiveController.getInstance().getStep() != 0) {
            return true;
        }
        if (mContext instanceof AppCompatActivity && ((AppCompatActivity) mContext).isFinishing()) {
            return true;
        }
        if (!UpdatesListener.getShowSell()) {
            return true;
        }
        if (restartInProcess) {
            return true;
        }
        if (HighlightController.getInstance().subscriptionNeedClick) {
            return true;
        }
        // Dialogs also stay blocked until the first country-selection load has been recorded.
        return !getShared().getBoolean("FirstLoadGameSelectCountry", false);
    }
}
