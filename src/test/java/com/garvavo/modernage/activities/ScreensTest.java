package com.garvavo.modernage.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TabHost;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.modernage.R;
import com.garvavo.modernage.TestGame;
import com.garvavo.modernage.controllers.CalendarController;
import com.garvavo.modernage.controllers.InteractiveController;
import com.garvavo.modernage.controllers.MessagesController;
import com.garvavo.modernage.controllers.NewspaperController;
import com.garvavo.modernage.controllers.TradeController;
import com.garvavo.modernage.enums.FossilBuildingType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Walks the screens as a player reaches them from the main screen (the ministry menu, the HUD
 * buttons, the settings menu, the army orders, a tapped resource) and checks that each opens and
 * shows its rows in every tab. Pictures of two screens go to target/screen-*.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w800dp-h480dp-land-xhdpi")
public class ScreensTest {

    private ActivityController<MainActivity> mainController;
    private final List<String> faults = new ArrayList<>();
    private final Set<String> opened = new LinkedHashSet<>();

    @Test
    public void everyScreenOpensTheWayTheGameOpensItAndShowsItsRows() throws Exception {
        MainActivity main = startAsNewPlayer();
        // a few weeks of play bring the first messages and news
        main.findViewById(R.id.playButton).performClick();
        TestGame.idle(20 * 3000);
        main.findViewById(R.id.pauseButton).performClick();
        System.out.println("ScreensTest: " + CalendarController.getInstance().getCurrentDateString() + " messages "
                + MessagesController.getInstance().getAllMessages().size() + " news "
                + NewspaperController.getInstance().getNewspaperActiveNewsList().size());

        RecyclerView menu = main.findViewById(R.id.emptyRecView);
        for (int i = 0; i < menu.getAdapter().getItemCount(); i++) {
            menu.scrollToPosition(i);
            TestGame.idle(1000);
            menu.findViewHolderForAdapterPosition(i).itemView.performClick();
            visit(main, "menu item " + i, null);
        }

        // (the meetings button shows only while a meeting is on; the menu above opens them too)
        int[] hudButtons = {R.id.missionsButton, R.id.messagesButton, R.id.newspaperButton,
                R.id.notificationButton, R.id.btShop, R.id.btResearch};
        for (int id : hudButtons) {
            TestGame.idle(1000);
            main.findViewById(id).performClick();
            visit(main, main.getResources().getResourceEntryName(id), null);
        }

        for (int id : new int[]{R.id.settingsButton, R.id.helpButton}) {
            TestGame.idle(1000);
            main.findViewById(R.id.btMenu).performClick();
            TestGame.idle(500);
            DialogFragment settings = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("settingsDialog");
            settings.getDialog().findViewById(id).performClick();
            visit(main, "settings " + main.getResources().getResourceEntryName(id), null);
        }

        // The army screen's orders open the nuclear program and the list of countries to attack.
        for (int id : new int[]{R.id.nuclearProgram, R.id.attackCountry}) {
            menu.scrollToPosition(11);
            TestGame.idle(1000);
            menu.findViewHolderForAdapterPosition(11).itemView.performClick();
            visit(main, "army order " + main.getResources().getResourceEntryName(id), id);
        }

        TestGame.idle(1000);
        main.onResourceClicked(FossilBuildingType.IRON_MINE, false);
        visit(main, "resource IRON_MINE", null);

        System.out.println("ScreensTest: opened " + opened);
        assertTrue(String.join("\n", faults), faults.isEmpty());
        for (String screen : new String[]{"ProductionActivity", "TradeActivity", "StorageActivity", "PopulationActivity",
                "DraftActivity", "StaffActivity", "TributeActivity", "LawsActivity", "MeetingsActivity", "MinistryActivity",
                "IdeologyActivity", "ReligionActivity", "StatisticsActivity", "MissionsActivity", "MessagesActivity",
                "NewspaperActivity", "MilitaryCampaignsActivity", "InAppShopActivity", "FourResearchActivity",
                "UserSettingsActivity", "HelpActivity", "NuclearActivity", "CountriesActivity"}) {
            assertTrue(screen + " was never opened", opened.contains(screen));
        }
    }

    /** The game's first start: the player takes the offered country and the game restarts with it. */
    private MainActivity startAsNewPlayer() throws InterruptedException {
        mainController = TestGame.startController();
        MainActivity main = mainController.get();
        TestGame.chooseCountry(main, 0);
        assertEquals("the tutorial runs", 0, InteractiveController.getInstance().getStep());
        return main;
    }

    /**
     * Opens the screen the last tap started (following one order button when orderId is given),
     * looks at every tab, then goes back to the main screen.
     */
    private void visit(MainActivity main, String how, Integer orderId) throws Exception {
        TestGame.idle(200);
        Intent next = shadowOf(main).getNextStartedActivity();
        if (next == null) {
            faults.add(how + ": started no screen");
            return;
        }
        mainController.pause();
        List<ActivityController<? extends Activity>> controllers = new ArrayList<>();
        try {
            Activity screen = open(next, controllers);
            if (orderId != null) {
                TestGame.idle(1000);
                screen.findViewById(orderId).performClick();
                TestGame.idle(200);
                Intent order = shadowOf(screen).getNextStartedActivity();
                assertNotNull(how + " started nothing", order);
                screen = open(order, controllers);
            }
            String name = screen.getClass().getSimpleName();
            opened.add(name);
            String shown = how.startsWith("resource") ? highlighted(screen) : look(screen);
            System.out.println("ScreensTest: " + how + " -> " + name + " " + shown);
            if (name.equals("StatisticsActivity") || name.equals("DraftActivity")) {
                picture(screen);
            }
        } catch (Throwable e) {
            faults.add(how + ": " + e);
            e.printStackTrace(System.out);
        } finally {
            for (int i = controllers.size() - 1; i >= 0; i--) {
                controllers.get(i).pause().stop().destroy();
            }
            mainController.resume();
            TestGame.idle(500);
        }
    }

    private Activity open(Intent intent, List<ActivityController<? extends Activity>> controllers) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        controllers.add(controller);
        controller.setup();
        TestGame.idle(1500);
        return controller.get();
    }

    /**
     * Switches through the tabs (if any) and counts the rows shown in each; a screen (or tab) that
     * shows no row is a fault, except the screens of buttons and switches (army orders, settings),
     * the campaigns, which are empty until a war, and the news and trade deals when the game has
     * none yet.
     */
    private String look(Activity screen) {
        StringBuilder shown = new StringBuilder();
        TabHost tabs = screen.findViewById(android.R.id.tabhost);
        String name = screen.getClass().getSimpleName();
        if (name.equals("MessagesActivity")) {
            // its own tabs split the messages by category; together they show every message
            int all = 0;
            for (int id : new int[]{R.id.tabActions, R.id.tabMilitary, R.id.tabCommon}) {
                screen.findViewById(id).performClick();
                TestGame.idle(600);
                int rows = rows(screen.findViewById(R.id.activity_content));
                shown.append('[').append(screen.getResources().getResourceEntryName(id)).append(": ").append(rows).append(" rows] ");
                all += rows;
            }
            assertEquals(shown.toString(), MessagesController.getInstance().getAllMessages().size(), all);
            return shown.toString();
        }
        if (tabs == null) {
            int rows = rows(screen.findViewById(R.id.activity_content));
            shown.append(rows).append(" rows");
            // the paper shows the edition out now; news of the days since wait for the next one
            boolean noNews = NewspaperController.getInstance().getNewspaperNewsFilteredList(new Integer[0]).isEmpty();
            if (name.equals("NewspaperActivity") && noNews != (rows == 0)) {
                faults.add("NewspaperActivity shows " + rows + " rows, its news are empty: " + noNews);
            }
            if (rows == 0 && !name.equals("StaffActivity") && !name.equals("UserSettingsActivity")
                    && !name.equals("MilitaryCampaignsActivity") && !name.equals("NewspaperActivity")) {
                faults.add(name + " shows no rows");
            }
            return shown.toString();
        }
        List<String> tags = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            tabs.setCurrentTab(i);
            TestGame.idle(500);
            String tag = tabs.getCurrentTabTag();
            if (tag == null || tags.contains(tag)) {
                break;
            }
            tags.add(tag);
            assertEquals(name + " did not switch to tab " + i, i, tabs.getCurrentTab());
            int rows = rows(screen.findViewById(android.R.id.tabcontent));
            shown.append('[').append(tag).append(": ").append(rows).append(" rows] ");
            boolean noDeals = TradeController.getInstance().getTradeDeals().isEmpty();
            if (rows == 0 && !(name.equals("TradeActivity") && noDeals)) {
                faults.add(name + " tab " + tag + " shows no rows");
            }
        }
        return shown.toString();
    }

    /** A tapped resource opens its production tab with its row highlighted. */
    private String highlighted(Activity screen) {
        TabHost tabs = screen.findViewById(android.R.id.tabhost);
        assertEquals("ProductionFossil", tabs.getCurrentTabTag());
        int rows = rows(screen.findViewById(android.R.id.tabcontent));
        assertTrue("the fossil tab shows no rows", rows > 0);
        return "[" + tabs.getCurrentTabTag() + ": " + rows + " rows]";
    }

    /**
     * Saves a picture of the screen on its first tab. Robolectric adds the tab indicators to the
     * tab host itself (Android puts them in the TabWidget), where they would cover the content.
     */
    private static void picture(Activity screen) throws Exception {
        TabHost tabs = screen.findViewById(android.R.id.tabhost);
        tabs.setCurrentTab(0);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if (tabs.getChildAt(i) instanceof android.widget.ImageView) {
                tabs.getChildAt(i).setVisibility(View.GONE);
            }
        }
        TestGame.idle(500);
        TestGame.savePicture(screen.getWindow().getDecorView(), "screen-" + screen.getClass().getSimpleName());
    }

    /** Rows laid out in the visible lists under the view. */
    private static int rows(View view) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return 0;
        }
        // A list lays out only the rows that fit on the screen: count what its adapter shows.
        if (view instanceof RecyclerView) {
            RecyclerView.Adapter<?> adapter = ((RecyclerView) view).getAdapter();
            return adapter == null ? 0 : adapter.getItemCount();
        }
        if (view instanceof AbsListView) {
            return ((AbsListView) view).getAdapter() == null ? 0 : ((AbsListView) view).getAdapter().getCount();
        }
        int rows = 0;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                rows += rows(((ViewGroup) view).getChildAt(i));
            }
        }
        return rows;
    }
}
