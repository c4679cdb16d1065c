/*
 * Walks a table of events, each row holding an EventType, the Bundle its caller passes and a text
 * the raised dialog must show. Each event is raised through GameEngineController.onEvent, and
 * failures are collected rather than stopping at the first. raise posts the event, and shown polls
 * the fragment manager, using the event's name as tag, until the dialog's root view is visible.
 * texts flattens every visible TextView and adapter item into one string for a contains check, and
 * closeAll dismisses all dialogs between rows. Dialogs that no event raises here (the end game
 * options, the cloud save failure, the insurrection confirmation) are shown directly under their
 * own tags. The static activity set by newGame is read by every helper, including the ones
 * DialogsFirstHalfButtonsTest imports.
 */
package com.garvavo.modernage.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.garvavo.modernage.R;
import com.garvavo.modernage.TestGame;
import com.garvavo.modernage.activities.MainActivity;
import com.garvavo.modernage.controllers.AnnexationController;
import com.garvavo.modernage.controllers.BanditsController;
import com.garvavo.modernage.controllers.CountriesController;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.enums.ArmyBuildType;
import com.garvavo.modernage.enums.ArmyUnitType;
import com.garvavo.modernage.enums.BanditType;
import com.garvavo.modernage.enums.BigResearchType;
import com.garvavo.modernage.enums.DomesticBuildingType;
import com.garvavo.modernage.enums.EpidemyType;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.enums.IdeologyType;
import com.garvavo.modernage.enums.LawEconomicType;
import com.garvavo.modernage.enums.PartyType;
import com.garvavo.modernage.enums.PopulationSegmentType;
import com.garvavo.modernage.factories.BigResearchFactory;
import com.garvavo.modernage.factories.PartyFactory;
import com.garvavo.modernage.factories.StringsFactory;
import com.garvavo.modernage.models.Bandits;
import com.garvavo.modernage.models.Country;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.utils.BundleUtil;
import com.garvavo.modernage.utils.ResByName;
import com.garvavo.modernage.utils.StorageListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Raises each dialog of the first half (and the first commit's dialogs beside them) through
 * GameEngineController.onEvent with the arguments its callers pass, and checks that it shows the
 * data those arguments name.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w800dp-h480dp-land-xhdpi")
public class DialogsFirstHalfTest {

    /**
     * Set by newGame and read by every static helper; it is static because the other test class
     * calls these helpers too.
     */
    static MainActivity main;

    @Test
    public void everyDialogShowsWhatItsCallerAsksFor() {
        newGame();
        PlayerCountry player = PlayerCountry.getInstance();
        // other and annexed are the first two foreign countries, so the rows about a plain foreign
        // state and about a province never share a country.
        Country other = CountriesController.getInstance().getCountriesExceptOne(player.getId()).get(0);
        Country annexed = CountriesController.getInstance().getCountriesExceptOne(player.getId()).get(1);
        String otherName = ResByName.stringById(other.getId());
        String annexedName = ResByName.stringById(annexed.getId());
        // Annexing the second foreign country gives ALL_ANNEXED_COUNTRIES, ANNEXED_COUNTRY and
        // FREE_COUNTRY a province to show.
        AnnexationController.getInstance().annex(annexed.getId(), player.getId(), annexed.getName());
        BanditsController.getInstance().createBandits(BanditType.ROBBERS);
        Bandits bandits = BanditsController.getInstance().getBanditsList().get(0);
        // Zero days left followed by one day change turns the robbers active, so ATTACK_BANDITS
        // has an active band to show.
        bandits.setDaysLeft(0);
        BanditsController.getInstance().dayChangedEvent(new Date());
        assertEquals("the robbers never appeared", BanditsController.BANDITS_ACTIVE, bandits.getStatus());
        Bundle rating = new Bundle();
        rating.putFloat("ratingBarValue", 4);
        Bundle drill = new Bundle();
        drill.putSerializable("ArmyUnitType", ArmyUnitType.ARCHER);
        Bundle bonus = new Bundle();
        bonus.putBoolean("isBonus", true);
        // Chooses between two researches so that the one raised for confirmation is never the
        // player's current research.
        BigResearchType research = player.getCurrentResearch() == BigResearchType.ECONOMY_ONE_TREASURY
                ? BigResearchType.ECONOMY_ONE_ADDED_VALUE : BigResearchType.ECONOMY_ONE_TREASURY;
        // StorageListener.put stores a no-op action and the bundle carries what it returns, so the
        // confirm dialog has an action to hold.
        Bundle confirm = new BundleUtil().mes("Confirm walk").confirm(StorageListener.put(() -> { })).get();

        // Rows hold the event, its arguments (null where the caller passes none) and the expected
        // text; a null text would skip the content check. For ANNEXED_DATA only the trimmed part
        // after the first colon of the formatted no-wars string is expected, so a string of the
        // form "label: value" yields "value".
        Object[][] walk = {
                {EventType.EVENT_INFO, new BundleUtil().mes("Walk message").get(), "Walk message"},
                {EventType.SHOW_ANIMATION, new BundleUtil().mes("Animation message").get(), "Animation message"},
                {EventType.ALL_ANNEXED_COUNTRIES, new BundleUtil().id(-1).get(), annexedName},
                {EventType.ANNEXED_DATA, new BundleUtil().bool(false).get(), text(R.string.annexed_data_no_wars, "").split(":")[1].trim()},
                {EventType.ARMY_BUILD_CONSTRUCTION, new BundleUtil().type(ArmyBuildType.BARRACKS.name()).get(), text(R.string.army_build_barracks)},
                {EventType.ARMY_BUILD_INFO, new BundleUtil().type(ArmyBuildType.STABLE.name()).get(), text(R.string.army_build_stable)},
                {EventType.ASK_ATTACK, new BundleUtil().id(other.getId()).get(), text(R.string.ask_attack_dialog_message, otherName)},
                {EventType.ASSESS_TRANSLATION, rating, text(R.string.assess_translation_message, "4")},
                {EventType.ATTACK_BANDITS, new BundleUtil().id(bandits.getBanditsId()).get(),
                        BanditsController.getInstance().getBanditsNameByType(BanditType.ROBBERS)},
                {EventType.ATTACK_COUNTRY, new BundleUtil().id(other.getId()).get(), otherName},
                {EventType.CHANGE_PLAYER_COUNTRY_NAME, new BundleUtil().id(player.getId()).get(), player.getResByNameCountry()},
                {EventType.CONFIRM_BIG_RESEARCH_DIALOG, new BundleUtil().type(research.name()).get(), text(BigResearchFactory.getTitleText(research))},
                {EventType.CONFIRM_DIALOG, confirm, "Confirm walk"},
                {EventType.DIPLOMACY_CONFIRM_DIALOG, new BundleUtil().mes(R.string.confirmation_cancel_campaign)
                        .confirm(StorageListener.put(() -> { })).get(), text(R.string.confirmation_cancel_campaign)},
                {EventType.PAUSE_CONFIRM_DIALOG, new BundleUtil().mes(R.string.cloud_warning).confirm(StorageListener.put(() -> { }))
                        .negate(StorageListener.put(() -> { })).get(), text(R.string.cloud_warning)},
                {EventType.COUNTRY_MESSAGE, new BundleUtil().id(other.getId()).mes("Answer walk").get(), otherName},
                {EventType.DESERTION_ARMY, null, text(R.string.desertion_dialog_btn_pay)},
                {EventType.DIPLOMACY_EMBASSY, new BundleUtil().id(other.getId()).get(), otherName},
                {EventType.DIPLOMACY_TREATY_BREAK, new BundleUtil().id(other.getId()).get(), otherName},
                {EventType.DIPLOMACY_TREATY, new BundleUtil().id(other.getId()).get(), text(R.string.treaty_dialog_term, 180)},
                {EventType.DISMISS_ARMY, new BundleUtil().type(ArmyUnitType.SWORDSMAN.name()).get(), text(StringsFactory.getDraftTitle(ArmyUnitType.SWORDSMAN))},
                {EventType.DRAFT_INFO, new BundleUtil().type(ArmyUnitType.SPEARMAN.name()).get(), text(R.string.army_build_stable)},
                {EventType.DRAFT_MERCENARIES, new BundleUtil().type(ArmyUnitType.ARCHER.name()).get(), text(StringsFactory.getDraftTitle(ArmyUnitType.ARCHER))},
                {EventType.DRAFT_PEASANTS, new BundleUtil().type(ArmyUnitType.HORSEMAN.name()).get(), text(StringsFactory.getDraftTitle(ArmyUnitType.HORSEMAN))},
                {EventType.DRILL, drill, text(StringsFactory.getDraftTitle(ArmyUnitType.ARCHER))},
                {EventType.EPIDEMY, new BundleUtil().type(EpidemyType.FLU.name()).get(), text(R.string.msg_epidemy_flu)},
                {EventType.FREE_COUNTRY, new BundleUtil().id(annexed.getId()).get(), text(R.string.free_country_dialog_btn_free)},
                {EventType.FREE_EVERYDAY_RESOURCE, bonus, text(R.string.free_resource_dialog_bonus_title)},
                {EventType.HELP_TO_ALL, null, text(R.string.help_to_all_title)},
                {EventType.LIBERALISM_DIALOG, new BundleUtil().bool(false).get(), text(R.string.ideology_pay_message, 300)},
                {EventType.IDEOLOGY_SELECT, new BundleUtil().type(IdeologyType.THEOCRACY.name()).get(), text(StringsFactory.getIdeologyTitle(IdeologyType.THEOCRACY))},
                {EventType.THANKS, new BundleUtil().mes(R.string.in_app_shop_thanks_message).get(), text(R.string.in_app_shop_thanks_message)},
                {EventType.INCOME_OTHER, new BundleUtil().id(1).get(), text(R.string.income_other_gems_title)},
                {EventType.LAW_SELECT, new BundleUtil().type(LawEconomicType.IMPROVED_EXPORT.name()).bool(true).get(), text(StringsFactory.getTitleEconomic(LawEconomicType.IMPROVED_EXPORT))},
                {EventType.LAWS_INFO, new BundleUtil().mes("info").gravity().get(), text(R.string.laws_info_title)},
                {EventType.BUILD_CONSTRUCTION, new BundleUtil().type(DomesticBuildingType.WHEAT.name()).get(), text(StringsFactory.getProductionBuild(DomesticBuildingType.WHEAT.name()))},
                {EventType.BASE_INFO, new BundleUtil().mes(R.string.info_international_meetings).get(), text(R.string.info_international_meetings)},
                {EventType.BASE_CONFIRM_MILITARY, new BundleUtil().mes(R.string.description_intimidation_result)
                        .confirm(StorageListener.put(() -> { })).get(), text(R.string.description_intimidation_result)},
                {EventType.COUNTRY_ON_MAP, new BundleUtil().id(other.getId()).get(), otherName},
                {EventType.ANNEXED_COUNTRY, new BundleUtil().id(annexed.getId()).get(), annexedName},
                {EventType.PARTY_DIALOG, new BundleUtil().type(PartyType.FEAST.name()).get(), text(PartyFactory.getName(PartyType.FEAST))},
                {EventType.POPULATION_DRAFT, new BundleUtil().type(PopulationSegmentType.SPIES.name()).get(), text(StringsFactory.getPopulationTitle(PopulationSegmentType.SPIES))},
                {EventType.SPY_SABOTAGE, new BundleUtil().id(other.getId()).get(), otherName},
                {EventType.DEFEAT, new BundleUtil().bool(true).get(), text(R.string.game_over_dialog_population)},
        };
        // Faults are gathered so that one run reports every dialog that failed to show or lacks
        // its text.
        List<String> faults = new ArrayList<>();
        for (Object[] row : walk) {
            EventType type = (EventType) row[0];
            // Throwable is caught so that an exception or assertion error from one dialog is
            // recorded and the walk goes on.
            try {
                DialogFragment dialog = raise(type, (Bundle) row[1]);
                // raise returns null when shown gave up polling.
                if (dialog == null) {
                    faults.add(type + ": not shown");
                } else if (row[2] != null && !texts(dialog.getView()).contains((String) row[2])) {
                    faults.add(type + ": no \"" + row[2] + "\" in " + texts(dialog.getView()));
                }
            } catch (Throwable e) {
                faults.add(type + ": " + e);
                e.printStackTrace();
            } finally {
                // Runs even after a failure, so a dialog left over from one row cannot be found by
                // a later row.
                closeAll();
            }
        }
        // gameEnded shows the end options under the tag endDialog, outside the event table.
        main.gameEnded();
        DialogFragment end = shown("endDialog");
        assertNotNull("EndGameOptionsDialog", end);
        assertTrue(texts(end.getView()).contains(text(R.string.end_game_dialog_options_win_title)));
        closeAll();
        // Shown directly under its own tag, then looked up with the same polling as the event
        // dialogs.
        new CloudSaveFailedDialog().show(main.getSupportFragmentManager(), "CLOUD_SAVE_FAILED_DIALOG");
        DialogFragment cloud = shown("CLOUD_SAVE_FAILED_DIALOG");
        assertNotNull("CloudSaveFailedDialog", cloud);
        assertTrue(texts(cloud.getView()).contains(text(R.string.cloud_save_failed_message)));
        closeAll();
        // The insurrection dialog gets a message resource, an int valueTwo of 3, a serialized
        // BigDecimal valueOne and a string valueThree; the test checks that valueThree is shown
        // word for word.
        Bundle insurrection = new BundleUtil().mes(R.string.tip_revolution_is_right_decision).put("valueTwo", 3).get();
        insurrection.putSerializable("valueOne", BigDecimal.TEN);
        insurrection.putString("valueThree", text(R.string.diplomacy_relation_friendship) + " (75)");
        InsurrectionConfirmationMilitaryDialog coup = new InsurrectionConfirmationMilitaryDialog();
        coup.setArguments(insurrection);
        coup.show(main.getSupportFragmentManager(), "dialog");
        assertNotNull("InsurrectionConfirmationMilitaryDialog", shown("dialog"));
        assertTrue(texts(coup.getView()).contains(text(R.string.diplomacy_relation_friendship) + " (75)"));
        // Prints the count of raised rows and all faults before the single final assertion.
        System.out.println("DialogsFirstHalfTest: " + walk.length + " dialogs raised, faults: " + faults);
        // Fails once at the end, with every collected fault in the message.
        assertTrue(faults.toString(), faults.isEmpty());
    }

    /** Starts the game and picks the first country, as a new player who has switched the tutorial off does. */
    static MainActivity newGame() {
        // TestGame.start creates the activity, and the next line picks the country at index 0.
        main = TestGame.start();
        TestGame.chooseCountry(main, 0);
        return main;
    }

    /** Clicks once the click locks of OnOneClickListener have run out. */
    static void click(View view) {
        // Idles 2100 ms first so that the OnOneClickListener lock has run out; performClick must
        // return true, which it does only when a click listener was called.
        TestGame.idle(2100);
        assertTrue(view.performClick());
        TestGame.idle(100);
    }

    /**
     * A 20 ms real-time pause between polls, giving work off the main looper time to finish; an
     * interrupt is flagged again on the thread rather than swallowed.
     */
    static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    static String text(int res, Object... args) {
        // Formats the string resource with the given arguments through the shared activity.
        return main.getString(res, args);
    }

    /** Raises the event and returns its dialog once it is shown. */
    static DialogFragment raise(EventType type, Bundle args) {
        // onEvent is expected to show the dialog under the event's name, which is the tag shown
        // searches for.
        GameEngineController.onEvent(type, args);
        return shown(type.name());
    }

    /** Runs the looper (and lets Glide load the frame) until the dialog's view is visible. */
    static DialogFragment shown(String tag) {
        FragmentManager fm = main.getSupportFragmentManager();
        // Up to 60 polls, each idling the looper 50 ms and then sleeping 20 ms, so about 3000 ms
        // of looper time pass before null is returned.
        for (int i = 0; i < 60; i++) {
            TestGame.idle(50);
            Fragment fragment = fm.findFragmentByTag(tag);
            // Requires a created view that is VISIBLE, not just a fragment with the tag, so a
            // dialog whose content is still hidden is waited for.
            if (fragment instanceof DialogFragment && fragment.getView() != null
                    && fragment.getView().getVisibility() == View.VISIBLE) {
                return (DialogFragment) fragment;
            }
            sleep();
        }
        return null;
    }

    static void closeAll() {
        // Every DialogFragment is dismissed with dismissAllowingStateLoss, which does not throw
        // when the activity's state was already saved; the 100 ms idle afterwards lets the
        // dismissals run.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment) {
                ((DialogFragment) fragment).dismissAllowingStateLoss();
            }
        }
        TestGame.idle(100);
    }

    /** Every text the view shows, list rows included. */
    static String texts(View view) {
        // Collects recursively into one buffer, with " | " between entries.
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // Views that are not VISIBLE are skipped together with their children, so only text the
        // player can see is collected.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append(" | ");
        }
        // Adapter items are added through their string form, so rows not yet laid out as views
        // still count; a null adapter adds nothing.
        if (view instanceof AdapterView) {
            Adapter adapter = ((AdapterView<?>) view).getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                out.append(adapter.getItem(i)).append(" | ");
            }
        }
        // An AdapterView is also a ViewGroup, so its laid-out row views are visited too, and their
        // texts may appear both as items and as views.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
