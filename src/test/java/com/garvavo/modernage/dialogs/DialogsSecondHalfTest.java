/*
 * Raises dialogs through GameEngineController.onEvent or the buttons and screens that open them,
 * and checks each showing DialogFragment, which is found by its tag in the activity's fragment
 * manager. show fires an event and idles the paused looper. check then gathers the visible texts
 * of the dialog's decor view, matches them against the expected strings, inspects the frame's
 * yes/no row and dismisses the dialog. Every helper adds to the shared failures list instead of
 * throwing. The steps must run in order, because the war, menu and save steps depend on the game
 * state and the started-activity queue that earlier steps leave behind.
 */
package com.garvavo.modernage.dialogs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.garvavo.modernage.R;
import com.garvavo.modernage.TestGame;
import com.garvavo.modernage.activities.BaseActivity;
import com.garvavo.modernage.activities.HelpActivity;
import com.garvavo.modernage.activities.MainActivity;
import com.garvavo.modernage.activities.UserSettingsActivity;
import com.garvavo.modernage.controllers.AnnexationController;
import com.garvavo.modernage.controllers.BanditsController;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.InvasionController;
import com.garvavo.modernage.enums.ArmyUnitType;
import com.garvavo.modernage.enums.BanditType;
import com.garvavo.modernage.enums.DomesticBuildingType;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.enums.FossilBuildingType;
import com.garvavo.modernage.models.Bandits;
import com.garvavo.modernage.models.Country;
import com.garvavo.modernage.models.Invasion;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.controllers.CountriesController;
import com.garvavo.modernage.utils.BundleUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import java.util.ArrayList;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;

/**
 * Raises every dialog of the second half the way the game does (GameEngineController.onEvent
 * with the arguments its callers pass, or the button that opens it) and checks that each shows
 * its data, and no yes/no row of its frame that nothing answers. Collects all faults before
 * failing, so one run lists them all.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w800dp-h480dp-land-xhdpi")
public class DialogsSecondHalfTest {

    /**
     * Set before any helper runs. menu, expectStarted and check all read it, so no helper may be
     * called before startNewGame has returned.
     */
    private MainActivity main;
    /**
     * Shared by all helpers. Nothing is thrown when a fault is found; the list is asserted empty
     * only once, at the end of the test.
     */
    private final List<String> failures = new ArrayList<>();

    @Test
    public void everyDialogShowsItsData() throws Exception {
        main = TestGame.startNewGame();
        // The first country in unsorted order is the foreign target of every id-based bundle
        // below. Its translated name is the text most of these dialogs are expected to show.
        Country country = CountriesController.getInstance().getCountryNonSort().get(0);
        int foreign = country.getId();
        String name = country.getNameTrans();

        // type carries an enum name as a string and bool the flag for the dialog. The expected
        // texts are the English strings, each matched as part of the dialog's text.
        show(EventType.EVENT_PRODUCTION_INFO, new BundleUtil().type("IRON_MINE").bool(true).get(), "Iron mine", "Buildings:");
        show(EventType.EVENT_PRODUCTION_INFO, new BundleUtil().type("WHEAT").bool(false).get(), "Farm");
        show(EventType.EVENT_STORAGE_INFO, new BundleUtil().type("GOLD").get(), "Treasury", "level 1");
        show(EventType.STORAGE, new BundleUtil().type("FOSSIL").get(), "Level 1", "5,000", "Upgrade");
        show(EventType.NUCLEAR_MBR, new BundleUtil().type("NUCLEAR_PROGRAM").get(), "Nuclear program", "180 days");
        show(EventType.NUCLEAR_MBR, new BundleUtil().type("MBR").get(), "Missiles ready: 0");
        // The target goes in under the key that BundleUtil.id writes, and also under the plain
        // countryId and country keys.
        Bundle nuclear = new BundleUtil().id(foreign).get();
        nuclear.putInt("countryId", foreign);
        nuclear.putString("country", name);
        show(EventType.NUCLEAR_WARFARE, nuclear, "Launch missiles at " + name);
        show(EventType.REAL_DISMISS_ARMY, null, "dismiss the whole army");
        show(EventType.SEND_HELP, new BundleUtil().id(foreign).get(), "Help the country", name);
        show(EventType.SEND_ARMY, new BundleUtil().id(foreign).bool(false).get(), name, "Swordsmen (");
        show(EventType.SEND_RESOURCE_DIALOG, new BundleUtil().id(foreign).get(), "Send goods", name);
        show(EventType.RESEARCH_DIALOG, new BundleUtil().type("FOOD").get(), "Current level: 0");
        show(EventType.SABOTAGE_INFO, new BundleUtil().id(foreign).get(), name);
        show(EventType.VICTORY_DIALOG, new BundleUtil().res(R.drawable.bg_military)
                .mes(R.string.end_game_military_win_title).title(R.string.title_military_victory).get(), "Military victory");
        show(EventType.UNAVAILABLE_RESOURCE, new BundleUtil().type("OIL_MINE").bool(false).get(), "Oil derrick");
        show(EventType.MEETINGS_ADD_DIALOG, null, "Propose");
        show(EventType.MEETING_PROD_RESTRICTED, new BundleUtil().type("WHEAT").get(), "Farm", "forbidden");
        show(EventType.SELL_OUT, null, "Shop");
        show(EventType.SELL_OUT_SUBSCRIPTION, null, "subscription");
        show(EventType.SUBSCRIPTION_EXPIRED, null, "subscription has ended");
        show(EventType.MINISTRY_BUILD_INFO, new BundleUtil().type("LABORATORY").get(), "Laboratory", "Built:");
        Bundle build = new BundleUtil().type("LABORATORY").get();
        build.putInt("position", 0);
        show(EventType.MINISTRY_BUILD_CONSTRUCTION, build, "Laboratory", "Construction time");
        // The losses come as JSON text that maps unit names to counts. One swordsman lost is
        // expected to show as the Swordsmen row with -1.
        Bundle losses = new Bundle();
        losses.putString("losses", "{\"SWORDSMAN\":\"1\"}");
        show(EventType.LOSSES_DIALOG, losses, "Swordsmen", "-1");
        show(EventType.PARLEY_NO_INVADERS, new BundleUtil().id(foreign).get(), name);
        show(EventType.TRADE_DEAL_BUYSELL, new BundleUtil().bool(true).get(), "Sell goods", "Price per unit");
        show(EventType.TRADE_DEAL_SELL_EVERYTHING, null, "Sell everything", "You will receive");
        show(EventType.NOT_GEMS, null, "not have enough gems");
        show(EventType.RATE_GAME, null, "rate");
        show(EventType.TRADE_STOCK, null, "Goods in stock", "Swords");
        show(EventType.TRADE_AGREEMENT, new BundleUtil().id(foreign).get(), "trade agreement", name);
        show(EventType.TRADE_INFO_WITH_OPTIONS, new BundleUtil().id(foreign).bool(false).mes("No agreement with " + name).get(), "No agreement with " + name);
        show(EventType.OFFICER_RANK, new BundleUtil().type("GENERAL_OFFICER").get(), "Hire");
        // The expected text comes from the player's own country, so the check holds whatever name
        // the new game gave it.
        show(EventType.PLAYER_COUNTRY_INFO, null, PlayerCountry.getInstance().getResByNameCountry());
        show(EventType.RELIGION_SELECT, new BundleUtil().type("ISLAM").get(), "Islam", "30 days");
        show(EventType.SELL_OUT_GEMS_MADNESS_DIALOG, null, "Gems Madness");
        show(EventType.SELL_OUT_ROYAL_DIALOG, null, "Royal Set");
        show(EventType.SELL_OUT_START_DIALOG, null, "Easy Start");

        Bundle trophy = new BundleUtil().id(foreign).get();
        trophy.putBoolean("annexation", true);
        // 1234 gold is expected to show with a grouping separator, as 1,234.
        trophy.putDouble("gold", 1234);
        trophy.putLong("capturedPopulation", 5000L);
        HashMap<FossilBuildingType, Integer> fossil = new HashMap<>();
        fossil.put(FossilBuildingType.IRON_MINE, 2);
        trophy.putSerializable("fossil", fossil);
        trophy.putSerializable("domestic", new HashMap<DomesticBuildingType, Integer>());
        show(EventType.TROPHY, trophy, "1,234");

        EnumMap<FossilBuildingType, Boolean> lost = new EnumMap<>(FossilBuildingType.class);
        lost.put(FossilBuildingType.OIL_MINE, true);
        // The controller holds the map for the dialog to read. OIL_MINE set to true is expected to
        // show as the bullet line • Oil.
        GameEngineController.getInstance().setUnavailableFossilResourcesAfterUpdate(lost);
        show(EventType.UNAVAILABLE_RESOURCES_AFTER_UPDATE, null, "• Oil");

        // Pirates that have just appeared, tapped on the map.
        BanditsController bandits = BanditsController.getInstance();
        // A bandit with zero days left is expected to turn active on the next day change. The
        // filter below picks the first bandit whose status is BANDITS_ACTIVE.
        bandits.createBandits(BanditType.PIRATES_NEAR);
        for (Bandits b : bandits.getBanditsList()) {
            b.setDaysLeft(0);
        }
        bandits.dayChangedEvent(new Date());
        Bandits pirates = bandits.getBanditsList().stream()
                .filter(b -> b.getStatus() == BanditsController.BANDITS_ACTIVE).findFirst().orElse(null);
        // Without an active bandit there is nothing to tap on the map, so the fault is recorded
        // and only this step is skipped.
        if (pirates == null) {
            failures.add("no bandits appeared");
        } else {
            // The type goes in as the enum's toString, and the expected text is the name the
            // controller gives for that type.
            show(EventType.BANDITS_ON_MAP, new BundleUtil().id(pirates.getBanditsId()).type(pirates.getType().toString()).get(),
                    bandits.getBanditsNameByType(pirates.getType()));
        }

        // Two campaigns of the player arrive tomorrow: a great army wins, a single swordsman loses.
        InvasionController invasions = InvasionController.getInstance();
        Invasion win = campaign(foreign, "100000000", "100000000");
        Country other = CountriesController.getInstance().getCountryNonSort().get(1);
        // The second campaign targets a different country, so the win and the loss raise separate
        // end-of-war dialogs.
        Invasion lose = campaign(other.getId(), "1", "0");
        Bundle movement = new BundleUtil().id(foreign).get();
        // The bundle asks for the ACTIVE movement in single-dialog form. The dialog should name
        // the target and offer Return troops.
        movement.putString("type", "ACTIVE");
        movement.putString("dialog", "single");
        show(EventType.MOVEMENT, movement, name, "Return troops");
        // isGL30 and the win campaign's id in the invasion count are set only around START_WAR3D.
        // Both are undone right after, so they do not carry into the day change below.
        GameEngineController.isGL30 = true;
        invasions.getInvasionCount().add(String.valueOf(win.getInvasionId()));
        show(EventType.START_WAR3D, null, "reached " + name + ".");
        GameEngineController.isGL30 = false;
        invasions.getInvasionCount().clear();
        // With one day left for each campaign, a press of play and 3.5 seconds of idle time let a
        // day pass, so both campaigns arrive.
        win.setDaysLeft(1);
        lose.setDaysLeft(1);
        main.findViewById(R.id.playButton).performClick();
        TestGame.idle(3500);
        // The lost campaign's dialog is checked and dismissed first. The won one is looked up
        // afterwards by the WAR_END tag and left open for the Annex taps.
        check(EventType.WAR_END_LOSE, other.getNameTrans(), "Defeat");
        // The won country has no army left: Annex makes it a province.
        DialogFragment won = shownByTag(main, EventType.WAR_END.name());
        if (won != null) {
            List<String> texts = new ArrayList<>();
            // List.contains compares whole strings, so here the name must be the entire text of
            // one TextView, unlike the substring match in check.
            texts(won.getDialog().getWindow().getDecorView(), texts);
            System.out.println("WAR_END: " + texts);
            if (!texts.contains(name)) {
                failures.add("WAR_END lacks " + name);
            }
            // While the country still has troops at home that the battle did not wipe out, Annex
            // is refused with the reason.
            Country enemy = CountriesController.getInstance().getCountryById(foreign);
            // The refusal is tried only while the enemy still has troops at home and the
            // controller's isArmyLeft flag is false. Each unit type is then decremented by its
            // home count, so the second Yes can succeed.
            if (enemy.getArmyCountWithoutInv().signum() > 0 && !invasions.isArmyLeft) {
                won.getDialog().findViewById(R.id.yesButton).performClick();
                TestGame.idle(1000);
                check(EventType.BASE_INFO, main.getString(R.string.war_end_annex_army_left));
                for (ArmyUnitType type : ArmyUnitType.values()) {
                    enemy.decArmyUnitByType(type, enemy.getArmyByTypeWithoutInv(type));
                }
                TestGame.idle(1500);
            }
            // Annexation counts only when the country has left the countries list and is found
            // among the annexed ones. Either part missing is one fault.
            won.getDialog().findViewById(R.id.yesButton).performClick();
            TestGame.idle(1000);
            if (CountriesController.getInstance().getCountryById(foreign) != null
                    || AnnexationController.getInstance().getAnnexedCountryById(foreign) == null) {
                failures.add("Annex left " + name + " unannexed");
            }
        }
        // Each call takes one started intent off the queue. Emptying the queue here means the menu
        // checks below see only the screens they open themselves.
        while (shadowOf(main).getNextStartedActivity() != null) {
            TestGame.idle(100);
        }

        // The menu: settings and help open their screens, the leaderboards ask to sign in.
        menu(R.id.settingsButton);
        // menu opens the settings dialog and taps the given button. expectStarted then takes the
        // next started intent and compares its class name.
        expectStarted(UserSettingsActivity.class);
        menu(R.id.helpButton);
        expectStarted(HelpActivity.class);
        menu(R.id.leaderboardsButton);
        // The leaderboards button is expected to raise the sign-in dialog rather than start a
        // screen, so only the tag is checked.
        shownByTag(main, "signInDialog");
        // Under Robolectric a started intent is only recorded and never launched, so the settings
        // screen is built here to reach its language row.
        UserSettingsActivity settings = Robolectric.buildActivity(UserSettingsActivity.class).setup().get();
        settings.findViewById(R.id.settingsLanguageLinearLayout).performClick();
        TestGame.idle(600);
        shownByTag(settings, "selectLanguageDialog");
        // The player picked "new save" in the cloud saves screen: the save runs behind its dialog.
        java.lang.reflect.Method result = BaseActivity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
        result.setAccessible(true);
        result.invoke(main, 9005, Activity.RESULT_OK, new Intent().putExtra("com.google.android.gms.games.SNAPSHOT_NEW", true));
        TestGame.idle(200);
        // The save dialog must be showing 200 ms after the result. The longer idle then lets the
        // save finish before the map button is tried.
        shownByTag(main, "saveDialog");
        TestGame.idle(1500);
        main.findViewById(R.id.mapButton).performClick();
        TestGame.idle(300);
        shownByTag(main, "mapLoading");

        System.out.println("FAILURES: " + failures);
        // The test passes only if no helper recorded anything. The message is the whole list.
        assertTrue(failures.toString(), failures.isEmpty());
    }

    /** Sends a campaign of the player with the given number of swordsmen and of each other unit. */
    private Invasion campaign(int target, String swordsmen, String others) {
        // Each unit type gets its count as a string. Swordsmen get the first count and every other
        // type the second.
        HashMap<ArmyUnitType, String> army = new HashMap<>();
        for (ArmyUnitType type : ArmyUnitType.values()) {
            army.put(type, type == ArmyUnitType.SWORDSMAN ? swordsmen : others);
        }
        // The campaign runs from the player's country to the target. It is started at once and
        // returned, so the caller can set its days left.
        Invasion invasion = InvasionController.getInstance().createInvasion(army, PlayerCountry.getInstance().getId(), target, 5, false);
        InvasionController.getInstance().startInvasion(invasion);
        return invasion;
    }

    /**
     * Idles first so that earlier screens and dialogs settle. If the settings dialog is not
     * showing, shownByTag has already recorded that, and no button is tapped.
     */
    private void menu(int button) {
        TestGame.idle(1500);
        main.findViewById(R.id.btMenu).performClick();
        TestGame.idle(600);
        DialogFragment menu = shownByTag(main, "settingsDialog");
        if (menu != null) {
            menu.getDialog().findViewById(button).performClick();
            TestGame.idle(600);
        }
    }

    /**
     * Reading the next started intent also removes it from the queue. A missing intent, or one for
     * another class, is recorded together with the intent itself.
     */
    private void expectStarted(Class<?> screen) {
        Intent next = shadowOf(main).getNextStartedActivity();
        if (next == null || !next.getComponent().getClassName().equals(screen.getName())) {
            failures.add(screen.getSimpleName() + " not opened, got " + next);
        }
    }

    /**
     * Returns the fragment only when it is a DialogFragment whose dialog exists and is showing.
     * Otherwise it records that the tag was not shown and returns null, so callers skip their step
     * on null.
     */
    private DialogFragment shownByTag(androidx.fragment.app.FragmentActivity activity, String tag) {
        Fragment f = activity.getSupportFragmentManager().findFragmentByTag(tag);
        if (!(f instanceof DialogFragment) || ((DialogFragment) f).getDialog() == null
                || !((DialogFragment) f).getDialog().isShowing()) {
            failures.add(tag + " not shown");
            return null;
        }
        return (DialogFragment) f;
    }

    /**
     * Under the paused looper the dialog is only posted. The 500 ms idle lets it show before check
     * looks it up by the event's name.
     */
    private void show(EventType event, Bundle args, String... expected) {
        GameEngineController.onEvent(event, args);
        TestGame.idle(500);
        check(event, expected);
    }

    /** Checks that the dialog of the event shows the expected texts, then closes it. */
    private void check(EventType event, String... expected) {
        // Any throwable is caught and recorded as a fault, including one from a missing view
        // inside the dialog, so the remaining dialogs are still checked.
        try {
            DialogFragment f = shownByTag(main, String.valueOf(event));
            if (f == null) {
                return;
            }
            List<String> texts = new ArrayList<>();
            texts(f.getDialog().getWindow().getDecorView(), texts);
            // The texts are joined and compared in lower case, so an expected string passes if it
            // appears, in any case, inside the joined text.
            String all = String.join(" | ", texts);
            System.out.println(event + " " + f.getClass().getSimpleName() + ": " + all);
            for (String e : expected) {
                if (!all.toLowerCase().contains(e.toLowerCase())) {
                    failures.add(event + " lacks \"" + e + "\"");
                }
            }
            // the frame shows its own yes/no row only where the dialog answers its yes
            View frameRow = f.getDialog().findViewById(R.id.interceptorButton);
            // The row counts as shown only once it has been laid out with a height above zero. A
            // visible yes button with no click listener is a row that nothing answers.
            if (frameRow != null && frameRow.getHeight() > 0 && !frameRow.findViewById(R.id.yesButton).hasOnClickListeners()) {
                failures.add(event + " shows the frame's yes/no, which nothing answers");
            }
            // Allowing state loss lets the dismissal go through even after the activity's state
            // was saved. The idle lets the removal run before the next event.
            f.dismissAllowingStateLoss();
            TestGame.idle(200);
        } catch (Throwable t) {
            failures.add(event + " " + t);
            t.printStackTrace(System.out);
        }
    }

    /**
     * Walks the tree depth first and collects the text of each visible, non-empty TextView in
     * child order, without descending into TextViews. Visibility is checked on each TextView
     * alone, not on its parents.
     */
    private static void texts(View v, List<String> out) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
