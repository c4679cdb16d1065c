package com.garvavo.modernage.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.garvavo.modernage.R;
import com.garvavo.modernage.TestGame;
import com.garvavo.modernage.controllers.CalendarController;
import com.garvavo.modernage.controllers.DrillLevelController;
import com.garvavo.modernage.controllers.EventController;
import com.garvavo.modernage.controllers.InAppShopController;
import com.garvavo.modernage.controllers.NuclearProgramController;
import com.garvavo.modernage.controllers.TributeController;
import com.garvavo.modernage.enums.ArmyUnitType;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.enums.FossilBuildingType;
import com.garvavo.modernage.enums.InAppPurchaseType;
import com.garvavo.modernage.enums.IndustryType;
import com.garvavo.modernage.enums.MinistriesType;
import com.garvavo.modernage.enums.OtherResourceType;
import com.garvavo.modernage.factories.MinistryResourcesFactory;
import com.garvavo.modernage.models.PlayerCountry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Map;

/**
 * Orders given on the ministry, draft and nuclear screens weigh the way the game reads them: a
 * department's raise costs its price each day, a drill ordered on the draft screen starts and
 * costs gold each day, a ready nuclear program leaves its row to the missiles, and the
 * ministries' statistics are not worked out again every day.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w800dp-h480dp-land-xhdpi")
public class MinistryAndArmyOrdersTest {

    private MainActivity main;

    @Test
    public void ordersCostAndStartAsTheGameReadsThem() throws Exception {
        main = TestGame.startNewGame();
        // no country attacks the player nor goes to war abroad meanwhile: the shop's paid switch,
        // set here by the test alone, and the foreign-war cooldown
        InAppShopController.getInstance().purchaseCompleted(InAppPurchaseType.ATTACKS);
        EventController.getInstance().getEvents().setForeignWarsCooldown(Integer.MAX_VALUE);
        CalendarController.getInstance().nextDay();
        TestGame.idle(600);
        PlayerCountry player = PlayerCountry.getInstance();
        TributeController tribute = TributeController.getInstance();

        // Hospitals one level higher cost their price, 100 gold, more each day.
        ActivityController<? extends Activity> health = open(16, null);
        Map<String, Short> levels = player.getMinistries().getMinistry(MinistriesType.Ministries.HEALTH);
        short level = levels.get("HOSPITALS");
        View row = row(health.get(), MinistryResourcesFactory.getDepartmentsList(MinistriesType.Ministries.HEALTH)
                .indexOf(MinistriesType.Health.Departments.HOSPITALS));
        double growth = tribute.calculateBudgetGrowth();
        ((ViewGroup) row.findViewById(R.id.seekbarMinistries)).getChildAt(level).performClick();
        row.findViewById(R.id.yesButton).performClick();
        TestGame.idle(600);
        assertEquals(level + 1, (int) levels.get("HOSPITALS"));
        assertEquals(growth - 100, tribute.calculateBudgetGrowth(), 0.001);
        close(health);

        // A tap on the swordsmen in the draft screen's drill tab opens the drill; started, it
        // lowers the daily growth by its cost.
        ActivityController<? extends Activity> draft = open(12, null);
        ((TabHost) draft.get().findViewById(android.R.id.tabhost)).setCurrentTab(2);
        TestGame.idle(1000);
        assertTrue(player.getArmyByTypeWithoutInv(ArmyUnitType.SWORDSMAN).signum() > 0);
        BigDecimal drills = DrillLevelController.getInstance().calculateTotalDrillCost();
        growth = tribute.calculateBudgetGrowth();
        row(draft.get(), ArmyUnitType.SWORDSMAN.ordinal()).findViewById(R.id.buildRound).performClick();
        TestGame.idle(600);
        shown(draft.get(), EventType.DRILL).findViewById(R.id.yesButton).performClick();
        TestGame.idle(600);
        assertNotNull(DrillLevelController.getInstance().getBuildingByType(ArmyUnitType.SWORDSMAN));
        BigDecimal cost = DrillLevelController.getInstance().calculateTotalDrillCost().subtract(drills);
        assertTrue(cost.signum() > 0);
        assertEquals(growth - cost.doubleValue(), tribute.calculateBudgetGrowth(), 0.001);
        close(draft);

        // The nuclear program, started and finished at once for gems, leaves the screen's rows:
        // the first one offers missiles, which can then be ordered.
        player.addResourcesByType(OtherResourceType.GOLD, BigDecimal.valueOf(200_000));
        player.addResourcesByType(FossilBuildingType.URANIUM_MINE, BigDecimal.valueOf(5_000));
        player.addResourcesByType(IndustryType.GEMS, BigDecimal.valueOf(100_000));
        ActivityController<? extends Activity> nuclear = open(11, R.id.nuclearProgram);
        row(nuclear.get(), 0).findViewById(R.id.storageIcon).performClick();
        TestGame.idle(600);
        shown(nuclear.get(), EventType.NUCLEAR_MBR).findViewById(R.id.yesButton).performClick();
        TestGame.idle(600);
        row(nuclear.get(), 0).findViewById(R.id.buildInstantButton).performClick();
        TestGame.idle(600);
        shown(nuclear.get(), EventType.INSTANT_BUILD).findViewById(R.id.instantGems).performClick();
        TestGame.idle(600);
        RecyclerView rows = nuclear.get().findViewById(R.id.emptyRecView);
        assertEquals(2, rows.getAdapter().getItemCount());
        row(nuclear.get(), 0).findViewById(R.id.storageIcon).performClick();
        TestGame.idle(600);
        Dialog missiles = shown(nuclear.get(), EventType.NUCLEAR_MBR);
        assertEquals(nuclear.get().getString(R.string.nuclear_title_mbr), ((TextView) missiles.findViewById(R.id.typeName)).getText().toString());
        missiles.findViewById(R.id.yesButton).performClick();
        TestGame.idle(600);
        assertEquals(BigInteger.ONE, NuclearProgramController.getInstance().getMbrInQueue());
        close(nuclear);

        // The police, sport and environment statistics are worked out for the half year ahead:
        // in two months at most one batch of the four calculations runs, not one a day.
        int[] calculations = {0};
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            calculations[0]++;
            task.run();
        });
        for (int i = 0; i < 60; i++) {
            CalendarController.getInstance().nextDay();
            TestGame.idle(10);
        }
        assertTrue(calculations[0] + " statistics calculations in 60 days", calculations[0] <= 4);
    }

    /**
     * Taps the main menu's item at the position and opens the screen it starts; when order is
     * given, taps that button there and opens the screen it starts in turn.
     */
    private ActivityController<? extends Activity> open(int position, Integer order) throws Exception {
        RecyclerView menu = main.findViewById(R.id.emptyRecView);
        menu.scrollToPosition(position);
        TestGame.idle(1000);
        while (shadowOf(main).getNextStartedActivity() != null) {
            // screens started meanwhile by the game itself are not the one tapped
        }
        menu.findViewHolderForAdapterPosition(position).itemView.performClick();
        ActivityController<? extends Activity> screen = start(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        if (order != null) {
            TestGame.idle(1000);
            screen.get().findViewById(order).performClick();
            ActivityController<? extends Activity> next = start(screen.get());
            screen.pause().stop().destroy();
            screen = next;
        }
        return screen;
    }

    private static ActivityController<? extends Activity> start(Activity from) throws Exception {
        TestGame.idle(200);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", next);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, next).setup();
        TestGame.idle(1500);
        return controller;
    }

    /** Leaves the screen for the main one, which takes the taps again. */
    private void close(ActivityController<? extends Activity> screen) {
        screen.pause().stop().destroy();
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        TestGame.idle(1000);
    }

    /** The row at the position of the list the screen shows. */
    private static View row(Activity screen, int position) {
        RecyclerView list = screen.findViewById(R.id.emptyRecView);
        list.scrollToPosition(position);
        TestGame.idle(100);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static Dialog shown(Activity screen, EventType event) {
        DialogFragment fragment = (DialogFragment) ((FragmentActivity) screen).getSupportFragmentManager()
                .findFragmentByTag(String.valueOf(event));
        assertNotNull(event + " not shown", fragment);
        assertTrue(event + " not shown", fragment.getDialog().isShowing());
        return fragment.getDialog();
    }
}
