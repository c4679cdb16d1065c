package com.garvavo.modernage.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.modernage.R;
import com.garvavo.modernage.TestGame;
import com.garvavo.modernage.controllers.EventController;
import com.garvavo.modernage.controllers.InAppShopController;
import com.garvavo.modernage.controllers.MeetingsController;
import com.garvavo.modernage.controllers.NewspaperController;
import com.garvavo.modernage.controllers.PartyController;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.enums.InAppPurchaseType;
import com.garvavo.modernage.enums.PartyType;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.utils.ResByName;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The newspaper's diplomacy and party filters list the news of the player's own doings: a
 * resolution put to the international meeting and a celebration held. Pictures:
 * target/newspaper-party.png, target/newspaper-diplomacy.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w800dp-h480dp-land-xhdpi")
public class NewspaperActivityTest {

    /** Rows of the main menu: the international meetings and the ministry of culture. */
    private static final int MEETINGS_ROW = 18;
    private static final int CULTURE_ROW = 23;

    private ActivityController<MainActivity> mainController;

    @Test
    public void diplomacyAndPartyNewsFillTheirFilters() throws Exception {
        mainController = TestGame.startController();
        MainActivity main = mainController.get();
        TestGame.chooseCountry(main, PlayerCountry.getInstance().getId());
        // no country attacks the player (the shop's paid switch, set here by the test alone) and no
        // other country calls a meeting, so the player's own resolution is the one voted
        InAppShopController.getInstance().purchaseCompleted(InAppPurchaseType.ATTACKS);
        EventController.getInstance().getEvents().setMeetingOffersCooldown(Integer.MAX_VALUE);
        String player = ResByName.stringById(PlayerCountry.getInstance().getId());

        // the player puts a resolution to the international meeting ...
        ActivityController<? extends Activity> meetings = open(main, MEETINGS_ROW, MeetingsActivity.class);
        meetings.get().findViewById(R.id.addAgreement).performClick();
        TestGame.idle(1000);
        DialogFragment propose = dialog(meetings.get(), EventType.MEETINGS_ADD_DIALOG);
        propose.getDialog().findViewById(R.id.yesButton).performClick();
        TestGame.idle(1000);
        assertNotNull("no resolution proposed", MeetingsController.getInstance().getPlayerPendingMeeting());
        close(meetings);

        // ... and holds a worship, the celebration its treasury pays at the start
        ActivityController<? extends Activity> culture = open(main, CULTURE_ROW, MinistryActivity.class);
        TabHost tabs = culture.get().findViewById(android.R.id.tabhost);
        tabs.setCurrentTab(1);
        TestGame.idle(1000);
        RecyclerView celebrations = culture.get().findViewById(android.R.id.tabcontent).findViewById(R.id.emptyRecView);
        celebrations.scrollToPosition(PartyType.WORSHIP.ordinal());
        TestGame.idle(500);
        celebrations.findViewHolderForAdapterPosition(PartyType.WORSHIP.ordinal()).itemView.findViewById(R.id.buildButton).performClick();
        TestGame.idle(1000);
        dialog(culture.get(), EventType.PARTY_DIALOG).getDialog().findViewById(R.id.yesButton).performClick();
        TestGame.idle(1000);
        assertTrue("the worship was not held", PartyController.getInstance().getDaysLeft(PartyType.WORSHIP) > 0);
        close(culture);

        main.findViewById(R.id.playButton).performClick();
        // the celebration is in the week's edition, under the party filter alone
        daysUntil(() -> !NewspaperController.getInstance().getNewspaperNewsFilteredList(new Integer[]{2}).isEmpty(), 8);
        List<String> party = filtered(main, R.id.newspaperFilterParty, "newspaper-party");
        assertEquals(1, party.size());
        assertEquals(main.getString(R.string.news_celebration, player), party.get(0));

        // the meeting votes on the resolution after its thirty days; its result is in the next edition
        daysUntil(() -> MeetingsController.getInstance().getPlayerPendingMeeting() == null, 31);
        daysUntil(() -> !NewspaperController.getInstance().getNewspaperNewsFilteredList(new Integer[]{1}).isEmpty(), 8);
        List<String> diplomacy = filtered(main, R.id.newspaperFilterDiplomacy, "newspaper-diplomacy");
        assertEquals(1, diplomacy.size());
        assertTrue(diplomacy.get(0), diplomacy.get(0).equals(main.getString(R.string.news_meeting_adopted, player))
                || diplomacy.get(0).equals(main.getString(R.string.news_meeting_rejected, player)));
    }

    /** Opens the newspaper from the HUD, switches the filter on and reads the headlines shown. */
    private List<String> filtered(MainActivity main, int filter, String picture) throws Exception {
        main.findViewById(R.id.newspaperButton).performClick();
        ActivityController<? extends Activity> paper = next(main, NewspaperActivity.class);
        paper.get().findViewById(filter).performClick();
        TestGame.idle(1000);
        RecyclerView rows = paper.get().findViewById(R.id.newspaperRecView);
        List<String> headlines = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            rows.scrollToPosition(i);
            TestGame.idle(200);
            headlines.add(((TextView) rows.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.newsView)).getText().toString());
        }
        TestGame.savePicture(paper.get().getWindow().getDecorView(), picture);
        close(paper);
        return headlines;
    }

    private ActivityController<? extends Activity> open(MainActivity main, int row, Class<? extends Activity> screen) {
        RecyclerView menu = main.findViewById(R.id.emptyRecView);
        menu.scrollToPosition(row);
        TestGame.idle(1000);
        menu.findViewHolderForAdapterPosition(row).itemView.performClick();
        return next(main, screen);
    }

    /** Builds the screen the last tap started, as Android would, with the main screen paused. */
    private ActivityController<? extends Activity> next(MainActivity main, Class<? extends Activity> screen) {
        TestGame.idle(500);
        Intent intent = shadowOf(main).getNextStartedActivity();
        while (intent != null && !intent.getComponent().getClassName().equals(screen.getName())) {
            intent = shadowOf(main).getNextStartedActivity();
        }
        assertNotNull(screen.getSimpleName() + " was not opened", intent);
        mainController.pause();
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent).setup();
        TestGame.idle(1500);
        return controller;
    }

    private void close(ActivityController<? extends Activity> screen) {
        screen.pause().stop().destroy();
        mainController.resume();
        TestGame.idle(1000);
    }

    private static DialogFragment dialog(Activity screen, EventType type) {
        DialogFragment dialog = (DialogFragment) ((BaseActivity) screen).getSupportFragmentManager().findFragmentByTag(type.name());
        assertNotNull(type + " is not shown", dialog);
        return dialog;
    }

    /** Lets the game's days pass, one by one, until the condition holds, at most the given days. */
    private static void daysUntil(java.util.function.BooleanSupplier condition, int days) {
        for (int day = 0; day < days && !condition.getAsBoolean(); day++) {
            TestGame.idle(3000);
        }
        assertTrue("not so within " + days + " days", condition.getAsBoolean());
    }
}
