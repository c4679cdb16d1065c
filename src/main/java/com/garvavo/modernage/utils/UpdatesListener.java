/*
 * Keeps one list of registered activities and dialogs, and sends change notifications to them and
 * to the fragments they show. Each broadcast first builds the live set: the registered screens
 * plus every added fragment, found by walking the fragment managers of each registered activity
 * and their children at any depth. update routes an interface type to deliver, which picks the
 * listener method and casts the value for it, while a class that is not an interface goes to
 * updateFrag, whose refresh picks a method per screen. close and isShown use the same live set,
 * but the budget, meeting, tutorial, calendar and speed broadcasts reach only the registered
 * activities.
 */
package com.garvavo.modernage.utils;

import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.garvavo.modernage.activities.BaseActivity;
import com.garvavo.modernage.activities.CountriesActivity;
import com.garvavo.modernage.controllers.CalendarController;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.dialogs.AnnexedCountryDialog;
import com.garvavo.modernage.dialogs.BaseDialog;
import com.garvavo.modernage.dialogs.BaseFullScreenDialog;
import com.garvavo.modernage.dialogs.CountryInfoAllDialog;
import com.garvavo.modernage.dialogs.GameOverDialog;
import com.garvavo.modernage.dialogs.SellOutGemsMadnessDialog;
import com.garvavo.modernage.dialogs.SellOutInfoDialog;
import com.garvavo.modernage.dialogs.SellOutRoyalDialog;
import com.garvavo.modernage.dialogs.SellOutStartDialog;
import com.garvavo.modernage.dialogs.SellOutSubscriptionDialog;
import com.garvavo.modernage.enums.IdeologyType;
import com.garvavo.modernage.enums.MapFilterType;
import com.garvavo.modernage.enums.MinistriesType;
import com.garvavo.modernage.fragments.ProductionDomesticFragment;
import com.garvavo.modernage.fragments.MapFragment;
import com.garvavo.modernage.fragments.ProductionFossilFragment;
import com.garvavo.modernage.interfaces.CountryInfoUpdated;
import com.garvavo.modernage.interfaces.OnDayChanged;
import com.garvavo.modernage.libgdx.model.CountryOnMap;
import com.garvavo.modernage.updated.AnnexedCountryUpdated;
import com.garvavo.modernage.updated.ArmyUnitUpdated;
import com.garvavo.modernage.updated.CountryAnnexed;
import com.garvavo.modernage.updated.CountryDeleted;
import com.garvavo.modernage.updated.IdeologyChosen;
import com.garvavo.modernage.updated.LawsUpdated;
import com.garvavo.modernage.updated.LoadingProgressUpdated;
import com.garvavo.modernage.updated.MeetingsUpdated;
import com.garvavo.modernage.updated.MilitaryActionsUpdated;
import com.garvavo.modernage.updated.MinistryStatisticsUpdated;
import com.garvavo.modernage.updated.PopulationUpdated;
import com.garvavo.modernage.updated.RelationsUpdated;
import com.garvavo.modernage.updated.SignInUpdated;
import com.garvavo.modernage.updated.TradeDealsUpdated;

import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The hub through which screens learn of changes. Activities and dialogs register themselves
 * while started; the fragments shown inside registered activities are reached through them.
 */
public final class UpdatesListener {

    /**
     * CopyOnWriteArrayList lets screens register or unregister while a broadcast is running: each
     * loop walks a snapshot, so a screen removed during delivery may still get that one call.
     */
    private static final List<Object> screens = new CopyOnWriteArrayList<>();

    /**
     * Holds only static members, so it is never instantiated.
     */
    private UpdatesListener() {
    }

    /**
     * The three add overloads differ only in the static type they accept; all of them share one
     * list and one duplicate check.
     */
    public static void add(BaseActivity activity) {
        addScreen(activity);
    }

    public static void add(BaseDialog dialog) {
        addScreen(dialog);
    }

    public static void add(BaseFullScreenDialog dialog) {
        addScreen(dialog);
    }

    /**
     * Removing a screen that was never added, or was already removed, leaves the list unchanged.
     */
    public static void remove(BaseActivity activity) {
        screens.remove(activity);
    }

    public static void remove(BaseDialog dialog) {
        screens.remove(dialog);
    }

    public static void remove(BaseFullScreenDialog dialog) {
        screens.remove(dialog);
    }

    private static void addScreen(Object screen) {
        // A screen added twice keeps a single entry, so it gets one call per broadcast even if add
        // runs again for it.
        if (!screens.contains(screen)) {
            screens.add(screen);
        }
    }

    /** Registered screens and every fragment shown inside the registered activities. */
    private static Set<Object> liveScreens() {
        // Starts from the registered screens in registration order. The LinkedHashSet keeps that
        // order and holds any object once, so nothing reached twice is notified twice.
        Set<Object> result = new LinkedHashSet<>(screens);
        for (Object screen : screens) {
            if (screen instanceof BaseActivity) {
                // Fragments are looked up only under registered activities; a registered dialog
                // contributes only itself.
                addFragments(((BaseActivity) screen).getSupportFragmentManager().getFragments(), result);
            }
        }
        return result;
    }

    private static void addFragments(List<Fragment> fragments, Set<Object> result) {
        for (Fragment fragment : fragments) {
            // A fragment that is not currently added is skipped, and so is its whole child tree.
            if (fragment.isAdded()) {
                result.add(fragment);
                // The recursion into the child manager reaches fragments nested inside other
                // fragments at any depth.
                addFragments(fragment.getChildFragmentManager().getFragments(), result);
            }
        }
    }

    /**
     * Returns true at the first live screen that is an instance of type, subclasses included. The
     * whole live set is built again on every call.
     */
    private static boolean isShown(Class<?> type) {
        for (Object screen : liveScreens()) {
            if (type.isInstance(screen)) {
                return true;
            }
        }
        return false;
    }

    /** Tells every live screen implementing the listener interface type. */
    public static void update(Class<?> type) {
        // A null value selects the no-argument form of each listener method, as deliver shows.
        update(type, null);
    }

    /**
     * value goes to the listener method: a country id (CountryDeleted, RelationsUpdated, and
     * for AnnexedCountryUpdated a tension change), a progress (LoadingProgressUpdated; none
     * means finished), a date (OnDayChanged), an ideology (IdeologyChosen; none: liberalism was
     * bought), a ministry or the annexed countries. A class that
     * is not an interface is a screen, refreshed as by updateFrag.
     */
    public static void update(Class<?> type, Object value) {
        // A screen class is not an interface, so the call is rerouted; for example,
        // update(MapFragment.class) does the same as updateFrag(MapFragment.class, null).
        if (!type.isInterface()) {
            updateFrag(type, value);
            return;
        }
        // A screen that does not implement type is skipped, while one that implements it through a
        // superclass or superinterface still gets the call.
        for (Object screen : liveScreens()) {
            if (type.isInstance(screen)) {
                deliver(screen, type, value);
            }
        }
    }

    /**
     * Calls, on one screen, the method of the listener type that fits value. The casts are
     * unchecked, so a value of the wrong class throws ClassCastException, and the List given to
     * CountryAnnexed has no check on its element type. The type is compared by identity, so a type
     * that none of the branches names calls nothing.
     */
    @SuppressWarnings("unchecked")
    private static void deliver(Object screen, Class<?> type, Object value) {
        if (type == AnnexedCountryUpdated.class) {
            // Only the Integer class of value is checked here; the number itself is not passed on.
            // Any other value, null included, means the country itself changed.
            if (value instanceof Integer) {
                ((AnnexedCountryUpdated) screen).tensityChanged();
            } else {
                ((AnnexedCountryUpdated) screen).countryUpdated();
            }
        } else if (type == ArmyUnitUpdated.class) {
            ((ArmyUnitUpdated) screen).armyUnitUpdated();
        } else if (type == CountryAnnexed.class) {
            ((CountryAnnexed) screen).countryAnnexed((List<CountryOnMap>) value);
        } else if (type == CountryDeleted.class) {
            ((CountryDeleted) screen).countryDeleted((Integer) value);
        } else if (type == IdeologyChosen.class) {
            // Null selects the purchase path, so ideologyChosen is only called with a non-null
            // IdeologyType.
            if (value == null) {
                ((IdeologyChosen) screen).purchaseLiberalizm();
            } else {
                ((IdeologyChosen) screen).ideologyChosen((IdeologyType) value);
            }
        } else if (type == LawsUpdated.class) {
            ((LawsUpdated) screen).lawsUpdated();
        } else if (type == LoadingProgressUpdated.class) {
            // Null marks the end of loading. For example, update(LoadingProgressUpdated.class, 40)
            // calls loadingProgressUpdated(40), while update(LoadingProgressUpdated.class) calls
            // loadingFinished.
            if (value == null) {
                ((LoadingProgressUpdated) screen).loadingFinished();
            } else {
                ((LoadingProgressUpdated) screen).loadingProgressUpdated((Integer) value);
            }
        } else if (type == MeetingsUpdated.class) {
            ((MeetingsUpdated) screen).onMeetingsUpdated();
        } else if (type == MilitaryActionsUpdated.class) {
            ((MilitaryActionsUpdated) screen).militaryActionsUpdated();
        } else if (type == MinistryStatisticsUpdated.class) {
            ((MinistryStatisticsUpdated) screen).ministryStatisticsUpdated((MinistriesType.Ministries) value);
        } else if (type == OnDayChanged.class) {
            ((OnDayChanged) screen).onDayChanged((Date) value);
        } else if (type == PopulationUpdated.class) {
            ((PopulationUpdated) screen).populationChanged();
        } else if (type == RelationsUpdated.class) {
            // Null asks for a refresh of all relations and an Integer for the relations of that
            // country id; a value of any other type throws at the cast.
            if (value == null) {
                ((RelationsUpdated) screen).relationsUpdated();
            } else {
                ((RelationsUpdated) screen).relationsUpdated((Integer) value);
            }
        } else if (type == SignInUpdated.class) {
            ((SignInUpdated) screen).signInUpdated();
        } else if (type == TradeDealsUpdated.class) {
            ((TradeDealsUpdated) screen).tradeDealsUpdated();
        }
    }

    /** Refreshes every live screen of the given class. */
    public static void updateFrag(Class<?> screenClass) {
        // Passing null makes each refresh take its no-value branch.
        updateFrag(screenClass, null);
    }

    /**
     * value narrows or describes the refresh: the country id of CountryInfoAllDialog, the
     * tension decrease shown by AnnexedCountryDialog (without one, its help request row).
     * Screens without their own refresh are redrawn through CountryInfoUpdated,
     * AnnexedCountryUpdated or OnDayChanged.
     */
    public static void updateFrag(Class<?> screenClass, Object value) {
        // Uses the same live set as update, so fragments inside registered activities are
        // refreshed along with the activities and dialogs themselves.
        for (Object screen : liveScreens()) {
            if (screenClass.isInstance(screen)) {
                refresh(screen, value);
            }
        }
    }

    /**
     * The branches are tested in order and the first match wins. A screen's own method is checked
     * before the general CountryInfoUpdated, AnnexedCountryUpdated and OnDayChanged fallbacks, so
     * a MapFragment that also implemented OnDayChanged would only get changeFilter.
     */
    private static void refresh(Object screen, Object value) {
        if (screen instanceof CountryInfoAllDialog) {
            // For example, updateFrag(CountryInfoAllDialog.class, 12) refreshes for country 12,
            // and without an Integer the no-argument refresh runs.
            if (value instanceof Integer) {
                ((CountryInfoAllDialog) screen).countryInfoUpdated((Integer) value);
            } else {
                ((CountryInfoAllDialog) screen).countryInfoUpdated();
            }
        } else if (screen instanceof AnnexedCountryDialog) {
            // Any value that is not an Integer, null included, takes the help-container branch.
            if (value instanceof Integer) {
                ((AnnexedCountryDialog) screen).tensityUpdated((Integer) value);
            } else {
                // refreshed so when its help request changes: a new request cycle, help sent
                ((AnnexedCountryDialog) screen).configureHelpContainer();
            }
        } else if (screen instanceof CountriesActivity) {
            // after an order its rows are redrawn in the order shown, not sorted anew
            ((CountriesActivity) screen).updateCountriesSortAdapter();
        } else if (screen instanceof MapFragment) {
            ((MapFragment) screen).changeFilter(value instanceof MapFilterType ? (MapFilterType) value : null);
        } else if (screen instanceof ProductionFossilFragment) {
            ((ProductionFossilFragment) screen).fossilResourcesUpdated();
        } else if (screen instanceof ProductionDomesticFragment) {
            ((ProductionDomesticFragment) screen).domesticResourcesUpdated();
        } else if (screen instanceof CountryInfoUpdated) {
            ((CountryInfoUpdated) screen).countryInfoUpdated();
        } else if (screen instanceof AnnexedCountryUpdated) {
            ((AnnexedCountryUpdated) screen).countryUpdated();
        } else if (screen instanceof OnDayChanged) {
            ((OnDayChanged) screen).onDayChanged(CalendarController.getInstance().getCurrentDateTime());
        }
    }

    /** Dismisses every live dialog of the given class, on the main thread. */
    public static void close(Class<?> dialogClass) {
        // Posting to the main looper lets close be called from any thread while dismiss runs on
        // the main thread. The live set is built when the post runs, not when close is called, so
        // a matching dialog opened in between is closed too.
        new Handler(Looper.getMainLooper()).post(() -> {
            for (Object screen : liveScreens()) {
                // A matching screen that is not a DialogFragment, or is no longer added, is left
                // alone, so dismiss is never called on a dialog that is already gone.
                if (dialogClass.isInstance(screen) && screen instanceof DialogFragment
                        && ((DialogFragment) screen).isAdded()) {
                    ((DialogFragment) screen).dismiss();
                }
            }
        });
    }

    /** True while the defeat dialog is shown: every other dialog then closes at once. */
    public static boolean closeDefeatDialog() {
        // Only asks whether a GameOverDialog, or a subclass of it, is among the live screens; it
        // dismisses nothing itself.
        return isShown(GameOverDialog.class);
    }

    /** True when no sell-out offer is on screen, so other events may be shown. */
    public static boolean getShowSell() {
        // Each isShown builds the live set again, so this may walk it up to five times. The &&
        // stops at the first sell-out dialog found and returns false.
        return !isShown(SellOutInfoDialog.class) && !isShown(SellOutSubscriptionDialog.class)
                && !isShown(SellOutGemsMadnessDialog.class) && !isShown(SellOutRoyalDialog.class)
                && !isShown(SellOutStartDialog.class);
    }

    /** Opens the screen of a tapped resource from the activity in front. */
    public static void onResourceClicked(Enum<?> type, boolean isProduct) {
        // The controller's context is treated as the activity in front; when it is not a
        // BaseActivity, null included, the tap is dropped.
        if (GameEngineController.getContext() instanceof BaseActivity) {
            ((BaseActivity) GameEngineController.getContext()).onResourceClicked(type, isProduct);
        }
    }

    /**
     * Unlike update, this and the following broadcasts walk only the registered list, so fragments
     * never hear them and every loop runs on the caller's thread.
     */
    public static void baseBudgetUpdated() {
        for (Object screen : screens) {
            if (screen instanceof BaseActivity) {
                ((BaseActivity) screen).playerBudgetUpdated();
            }
        }
    }

    public static void onPendingMeetingsUpdated() {
        for (Object screen : screens) {
            if (screen instanceof BaseActivity) {
                ((BaseActivity) screen).onPendingMeetingsUpdated();
            }
        }
    }

    public static void tutorialClosed() {
        for (Object screen : screens) {
            if (screen instanceof BaseActivity) {
                ((BaseActivity) screen).tutorialClosed();
            }
        }
    }

    /**
     * The date string goes unchanged to every registered activity.
     */
    public static void updateCalendarView(String date) {
        for (Object screen : screens) {
            if (screen instanceof BaseActivity) {
                ((BaseActivity) screen).updateCalendarView(date);
            }
        }
    }

    /** Shows the clock's current speed on the speed buttons. */
    public static void updateGameSpeedSwitch() {
        // Each activity gets its own posted runnable, and the speed is read when that runnable
        // runs on the UI thread, not when this method was called.
        for (Object screen : screens) {
            if (screen instanceof BaseActivity) {
                BaseActivity activity = (BaseActivity) screen;
                // runOnUiThread runs the update at once when called on the main thread, and queues
                // it otherwise.
                activity.runOnUiThread(() -> activity.updateSpeedChecked(CalendarController.getInstance().getCheckedButton()));
            }
        }
    }
}
