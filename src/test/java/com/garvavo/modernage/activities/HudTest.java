package com.garvavo.modernage.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.modernage.R;
import com.garvavo.modernage.TestGame;
import com.garvavo.modernage.controllers.BanditsController;
import com.garvavo.modernage.controllers.CalendarController;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.UserSettingsController;
import com.garvavo.modernage.enums.BanditType;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.enums.OtherResourceType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The HUD around every screen (activity_base): the toolbar's fields and buttons sit side by side
 * in the top bar, the side buttons in the columns beside the screen's content, and nothing
 * covers anything else; the resources toggle swaps population for the three resource cells,
 * whose pickers set the stock each cell shows; the gold and gems overlays are as tall as their
 * fields, and the emblem, taken by a robbers notification, opens the country's info once it closes.
 * Pictures: target/hud-main.png, target/hud-resources.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w800dp-h480dp-land-xhdpi")
public class HudTest {

    private static final int[] TOOLBAR = {R.id.phLayoutMoney, R.id.phLayoutGems, R.id.phLayoutPopulation,
            R.id.phLayoutRating, R.id.phDate, R.id.btShop, R.id.btResearch, R.id.pauseButton, R.id.playButton,
            R.id.accelerateButton, R.id.btMenu};
    private static final int[] SIDES = {R.id.emblemBack, R.id.btGemsGold, R.id.btPlayerResources, R.id.newspaperButton,
            R.id.meetingsButton, R.id.mapButton, R.id.comesBack, R.id.backButton, R.id.missionsButton,
            R.id.notificationButton, R.id.messagesButton, R.id.newsView};
    private static final int[] CELLS = {R.id.clickFirstCell, R.id.clickSecondCell, R.id.clickThreeCell};

    @Test
    public void hudViewsSitApartAroundTheContent() throws Exception {
        MainActivity main = TestGame.startNewGame();
        View root = main.getWindow().getDecorView();
        Rect screen = rect(root);
        Rect toolbar = rect(main.findViewById(R.id.toolbarGroup));
        Rect content = rect(main.findViewById(R.id.activity_content));
        assertEquals(screen.width(), toolbar.width());
        assertTrue("the content is too small: " + content, content.width() > screen.width() / 2 && content.height() > screen.height() / 3);

        List<Rect> placed = new ArrayList<>();
        for (int id : TOOLBAR) {
            Rect r = place(main, id, placed);
            assertTrue(name(main, id) + " is not in the top bar", toolbar.contains(r));
        }
        for (int id : SIDES) {
            Rect r = place(main, id, placed);
            assertFalse(name(main, id) + " covers the content", Rect.intersects(r, content) && id != R.id.emblemBack);
            assertTrue(name(main, id) + " is off the screen", screen.contains(r));
        }
        for (int id : new int[]{R.id.phMoney, R.id.phGems, R.id.phPopulation, R.id.phRating, R.id.phDate}) {
            assertNotEquals(name(main, id) + " shows nothing", "", ((TextView) main.findViewById(id)).getText().toString());
        }
        TestGame.savePicture(root, "hud-main");
        // the gold and gems overlays take the heights of their own fields
        assertEquals(GameEngineController.getDisplayMetrics().getMetrics("phMoney").height, main.findViewById(R.id.phAnimationLayout).getLayoutParams().height);
        assertEquals(GameEngineController.getDisplayMetrics().getMetrics("phGems").height, main.findViewById(R.id.phAnimationLayoutGems).getLayoutParams().height);

        main.findViewById(R.id.btPlayerResources).performClick();
        TestGame.idle(500);
        assertFalse(main.findViewById(R.id.phPopulation).isShown());
        placed.remove(rect(main.findViewById(R.id.phLayoutPopulation)));
        for (int id : CELLS) {
            place(main, id, placed);
            assertTrue(main.findViewById(id == R.id.clickFirstCell ? R.id.toolTextRes : R.id.toolTextResTwo).isShown());
        }
        TestGame.savePicture(root, "hud-resources");

        // a cell's picker lists the stocks; the one picked goes into that cell
        main.findViewById(R.id.clickSecondCell).performClick();
        TestGame.idle(500);
        PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(picker.isShowing());
        RecyclerView stocks = picker.getContentView().findViewById(R.id.recyclerPopup);
        assertTrue(stocks.getChildCount() > 0);
        stocks.getChildAt(0).performClick();
        TestGame.idle(500);
        assertFalse(picker.isShowing());
        assertEquals(OtherResourceType.GOLD, UserSettingsController.getResToolbar(2));
        assertEquals(((TextView) stocks.getChildAt(0).findViewById(R.id.value)).getText().toString(),
                ((TextView) main.findViewById(R.id.toolTextResTwo)).getText().toString());

        main.findViewById(R.id.btGemsGold).performClick();
        TestGame.idle(500);
        assertTrue(main.findViewById(R.id.phPopulation).isShown());
        assertFalse(main.findViewById(R.id.toolTextRes).isShown());

        // robbers appear and their notification takes the emblem; once it is closed, the emblem
        // opens the country's info again
        BanditsController bandits = BanditsController.getInstance();
        bandits.createBandits(BanditType.ROBBERS);
        bandits.getBanditsList().get(bandits.getBanditsList().size() - 1).setDaysLeft(1);
        CalendarController.getInstance().nextDay();
        TestGame.idle(600);
        View notification = main.findViewById(R.id.notificationContainer);
        assertTrue(notification.isShown());
        notification.findViewById(R.id.ivCancel).performClick();
        TestGame.idle(600);
        assertNull(main.findViewById(R.id.notificationContainer));
        // (a tap on the emblem's ring, outside the country's emblem that lies on it)
        main.findViewById(R.id.emblemBack).performClick();
        assertNotNull("the emblem opened no country info", TestGame.shownDialog(main, String.valueOf(EventType.PLAYER_COUNTRY_INFO)));
    }

    /**
     * The view's place on the screen (also of a view hidden for now, as the back button on the
     * main screen), which must be free of the views placed before.
     */
    private static Rect place(MainActivity main, int id, List<Rect> placed) {
        View view = main.findViewById(id);
        Rect r = rect(view);
        assertTrue(name(main, id) + " has no place", view.getVisibility() != View.GONE && !r.isEmpty());
        for (Rect other : placed) {
            assertFalse(name(main, id) + " " + r + " overlaps " + other, Rect.intersects(r, other));
        }
        placed.add(r);
        return r;
    }

    private static Rect rect(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    private static String name(MainActivity main, int id) {
        return main.getResources().getResourceEntryName(id);
    }
}
