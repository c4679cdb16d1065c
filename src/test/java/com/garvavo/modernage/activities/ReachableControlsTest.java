/*
 * A single test checks three screens in turn against one yardstick, the rectangle of the main
 * screen's decor view: first the country dialog shown at first start, then the shop and staff
 * screens, built straight from intents instead of menu taps. onScreen turns a view's screen
 * position and size into a rectangle that can be compared with that yardstick.
 */
package com.garvavo.modernage.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Rect;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.garvavo.modernage.R;
import com.garvavo.modernage.TestGame;
import com.garvavo.modernage.dialogs.PlayerCountrySelectDialog;
import com.garvavo.modernage.models.PlayerCountry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

/**
 * What a player meets at the game's screen size: the first start's country choice scrolls with
 * Start on the screen, a tab screen shows a row of tab icons that switch its tabs, and the staff
 * orders show their icons instead of the [img src=NAME/] markup.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w800dp-h480dp-land-xhdpi")
public class ReachableControlsTest {

    @Test
    public void aNewPlayerReachesEveryControlOnTheScreen() {
        MainActivity main = TestGame.start();
        PlayerCountrySelectDialog select = (PlayerCountrySelectDialog) main.getSupportFragmentManager().findFragmentByTag("chooseCountry");
        // The paused looper runs layout only when idled, so the decor view and the button would
        // still measure zero without this step.
        TestGame.idle(500);
        Rect screen = new Rect(0, 0, main.getWindow().getDecorView().getWidth(), main.getWindow().getDecorView().getHeight());
        View start = select.getDialog().findViewById(R.id.yesButton);
        // The height check keeps a collapsed button from passing, since an empty rectangle at a
        // position inside the screen would still count as contained.
        assertTrue("Start is off the screen: " + onScreen(start), start.getHeight() > 0 && screen.contains(onScreen(start)));
        // the last country is below the list's edge until the list is scrolled to it
        ViewGroup list = select.getDialog().findViewById(R.id.countriesList);
        int last = list.getChildCount() - 1;
        View row = list.getChildAt(last);
        ScrollView scroll = (ScrollView) list.getParent();
        // getLocalVisibleRect returns false while no part of the row shows inside the clipping of
        // its parents.
        assertFalse(row.getLocalVisibleRect(new Rect()));
        // ScrollView clamps the offset to its furthest scroll, so scrolling to the row's bottom
        // brings the last row into view without overshooting.
        scroll.scrollTo(0, row.getBottom());
        TestGame.idle(200);
        assertTrue("the list does not scroll to the last country", row.getLocalVisibleRect(new Rect()));
        // Start must still be on screen after the scroll, so only the list moves and the dialog's
        // button stays in place.
        assertTrue(screen.contains(onScreen(start)));
        TestGame.chooseCountry(main, last);
        // The row's index serves as the country id: with 10 rows, the last row is 9 and the
        // player's id becomes 9.
        assertEquals(last, PlayerCountry.getInstance().getId());

        ActivityController<InAppShopActivity> shop = Robolectric.buildActivity(InAppShopActivity.class,
                new Intent(main, InAppShopActivity.class)).setup();
        TestGame.idle(1000);
        TabHost tabs = shop.get().findViewById(android.R.id.tabhost);
        TabWidget row2 = tabs.getTabWidget();
        assertEquals(5, row2.getTabCount());
        // Tab 0 is current when the screen opens, so walking from the last tab down makes each
        // click switch to a different tab.
        for (int i = row2.getTabCount() - 1; i >= 0; i--) {
            View icon = row2.getChildTabViewAt(i);
            assertTrue(icon.getWidth() > 0 && icon.getHeight() > 0 && icon.getHeight() < screen.height() / 4);
            icon.performClick();
            TestGame.idle(500);
            assertEquals(i, tabs.getCurrentTab());
        }
        shop.pause().stop().destroy();

        ActivityController<StaffActivity> staff = Robolectric.buildActivity(StaffActivity.class,
                new Intent(main, StaffActivity.class)).setup();
        TestGame.idle(1000);
        TextView attack = staff.get().findViewById(R.id.attackCountry);
        CharSequence text = attack.getText();
        assertFalse(text.toString(), text.toString().contains("[img"));
        assertTrue(text.toString().endsWith(main.getString(R.string.staff_orders_btn_title_attack_country)));
        ImageSpan[] images = ((Spanned) text).getSpans(0, text.length(), ImageSpan.class);
        assertEquals(1, images.length);
        // A drawable whose bounds have zero height would draw nothing, even though the span is in
        // place.
        assertTrue(images[0].getDrawable().getBounds().height() > 0);
        staff.pause().stop().destroy();
    }

    private static Rect onScreen(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }
}
