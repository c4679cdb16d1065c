/*
 * Runs one peace offer from start to finish. The test gives every country an embassy and lets
 * DiplomacyController raise the offer. It then opens the messages screen from the main activity,
 * expands the newest card and presses Accept. Finally it checks the decision and the pact term in
 * memory, and again after they are written to and read back from the database. findText is the
 * text search that the other message tests also call to find cards, terms and buttons by what they
 * show.
 */
package com.garvavo.modernage.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.modernage.R;
import com.garvavo.modernage.TestGame;
import com.garvavo.modernage.activities.MainActivity;
import com.garvavo.modernage.activities.MessagesActivity;
import com.garvavo.modernage.controllers.CountriesController;
import com.garvavo.modernage.controllers.DiplomacyController;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.MessagesController;
import com.garvavo.modernage.enums.DecisionType;
import com.garvavo.modernage.models.Country;
import com.garvavo.modernage.models.DiplomacyAssets;
import com.garvavo.modernage.repository.DiplomacyRepository;
import com.garvavo.modernage.repository.MessagesRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import java.util.List;

/**
 * A peace offer raised by DiplomacyController appears on the messages screen, opens with its text
 * (Message.manageLayout) and, accepted there, gives the pact; decision and pact survive a reload.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w800dp-h480dp-land-xhdpi")
public class MessagesScreenTest {

    /**
     * Depth-first search that returns the first TextView, in child order, whose text contains the
     * given text, or null if none does. The root is checked before its children. The match is on a
     * substring, so searching for "25" also finds a view showing "125 days".
     */
    static TextView findText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void acceptedPeaceOfferGivesThePact() {
        MainActivity main = TestGame.start();
        // Sets the same country-chosen preference flag that SaveLoadTest sets, before any offer is
        // asked for.
        GameEngineController.getShared().edit().putBoolean("FirstLoadGameSelectCountry", true).apply();
        // Gives every country an embassy whose building is done (flag 1, zero build days left)
        // before makePeaceTreatyOffer runs.
        for (Country country : CountriesController.getInstance().getCountryNonSort()) {
            DiplomacyAssets assets = DiplomacyController.getInstance().getDiplomacyAsset(country.getId());
            assets.setHasEmbassy(1);
            assets.setEmbassyBuildDays(0);
        }
        // The offer is taken as the last message in the list, so the test relies on
        // makePeaceTreatyOffer appending its message at the end.
        assertTrue(DiplomacyController.getInstance().makePeaceTreatyOffer());
        List<Message> messages = MessagesController.getInstance().getAllMessages();
        Message offer = messages.get(messages.size() - 1);
        assertTrue(offer instanceof NonaggressionOfferMessage);

        main.findViewById(R.id.messagesButton).performClick();
        // Under Robolectric the click only records the Intent it starts. The test builds
        // MessagesActivity from that Intent itself, so the screen gets whatever the button put in
        // it.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertNotNull("the messages button opens the messages screen", intent);
        MessagesActivity screen = Robolectric.buildActivity(MessagesActivity.class, intent).setup().get();
        TestGame.idle(1000);
        // The peace offer is listed under the actions tab.
        screen.findViewById(R.id.tabActions).performClick();
        TestGame.idle(1000);
        RecyclerView list = screen.findViewById(R.id.messagesRecView);
        // Measuring and laying out the list by hand at 1600x960 pixels makes the RecyclerView bind
        // its rows, so getChildAt(0) is the first card. That size is the 800x480 dp configuration
        // at xhdpi, where one dp is two pixels.
        list.measure(View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(960, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1600, 960);
        View row = list.getChildAt(0);
        assertNotNull("the offer is listed", row);
        // Clicking the header expands the card. The body is searched only after the idle lets the
        // expansion run.
        row.findViewById(R.id.headerContainer).performClick();
        TestGame.idle(1000);
        View body = row.findViewById(R.id.messageContainer);
        // The term is looked for as the integer part of offer.amount, e.g. an amount of 25 is
        // searched as "25" anywhere in the body.
        assertNotNull("the offer names its term", findText(body, String.valueOf(offer.amount.intValue())));
        findText(body, screen.getString(R.string.msg_accept)).performClick();
        TestGame.idle(1000);

        // Both results are checked in memory first. executeUpdateToDB then writes them, and fresh
        // repositories read them back so that the stored rows are checked too.
        assertEquals(DecisionType.AGREED, offer.decision);
        assertEquals(offer.amount.intValue(), DiplomacyController.getInstance().getDiplomacyAsset(offer.countryId).getPeaceTreatyTerm());
        GameEngineController.executeUpdateToDB();
        for (Message stored : new MessagesRepository().load()) {
            if (stored.messageId == offer.messageId) assertEquals(DecisionType.AGREED, stored.decision);
        }
        for (DiplomacyAssets stored : new DiplomacyRepository().loadAll()) {
            if (stored.getCountryId() == offer.countryId) assertEquals(offer.amount.intValue(), stored.getPeaceTreatyTerm());
        }
    }
}
