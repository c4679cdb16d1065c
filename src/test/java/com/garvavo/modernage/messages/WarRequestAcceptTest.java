/*
 * Adds two war requests from the first country in the list and accepts each one on the messages
 * screen. For each, the test checks which dialog comes up in place of the attack dialog. The
 * help-war request targets the second country, which the test gives no right to attack, and must
 * show the military confirmation with the invasion-resolution hint. The paid request targets the
 * third country, which is given a pact, and must show the treaty-break dialog. accept picks a card
 * by its exact title, so the two requests must carry different titles.
 */
package com.garvavo.modernage.messages;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.modernage.R;
import com.garvavo.modernage.TestGame;
import com.garvavo.modernage.activities.MainActivity;
import com.garvavo.modernage.activities.MessagesActivity;
import com.garvavo.modernage.controllers.CountriesController;
import com.garvavo.modernage.controllers.DiplomacyController;
import com.garvavo.modernage.controllers.MessagesController;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.models.Country;
import com.garvavo.modernage.models.DiplomacyAssets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import java.math.BigDecimal;
import java.util.List;

/**
 * A request to join a war, accepted on the messages screen, attacks as every attack does
 * (ShowDialogs.attackCountry): without the right to attack the target the tip is confirmed first,
 * and a peace pact in force has to be broken first.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w800dp-h480dp-land-xhdpi")
public class WarRequestAcceptTest {

    @Test
    public void acceptedWarRequestsGoThroughTheAttackChecks() throws Exception {
        MainActivity main = TestGame.startNewGame();
        List<Country> countries = CountriesController.getInstance().getCountryNonSort();
        Country asker = countries.get(0);
        Country unrighted = countries.get(1);
        Country underPact = countries.get(2);
        // A term of 100 with zero request days left puts the third country under a pact that is in
        // force.
        DiplomacyAssets pact = DiplomacyController.getInstance().getDiplomacyAsset(underPact.getId());
        pact.setPeaceTreatyTerm(100);
        pact.setPeaceTreatyRequestDays(0);
        // Both messages are added directly to the controller so the test chooses their targets.
        MessagesController.getInstance().addMessage(new HelpWarMessage(asker, unrighted));
        MessagesController.getInstance().addMessage(new BuyWarMessage(asker, underPact, BigDecimal.TEN));

        main.findViewById(R.id.messagesButton).performClick();
        MessagesActivity screen = Robolectric.buildActivity(MessagesActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        TestGame.idle(1000);
        screen.findViewById(R.id.tabActions).performClick();
        TestGame.idle(1000);

        accept(screen, R.string.message_invasion_request);
        DialogFragment confirm = TestGame.shownDialog(screen, EventType.BASE_CONFIRM_MILITARY.name());
        assertNotNull("no right to attack: the tip is confirmed first", confirm);
        assertNotNull(MessagesScreenTest.findText(confirm.getView(), screen.getString(R.string.attack_dialog_invasion_resolution_hint)));
        // No ATTACK_COUNTRY fragment may exist yet, because the tip must come before the attack
        // dialog.
        assertNull(screen.getSupportFragmentManager().findFragmentByTag(EventType.ATTACK_COUNTRY.name()));
        TestGame.savePicture(confirm.getDialog().getWindow().getDecorView(), "war-request-tip");
        // The tip is dismissed, not confirmed, before the second card is accepted.
        confirm.dismiss();
        TestGame.idle(500);

        accept(screen, R.string.message_invasion_request_paid);
        assertNotNull("the pact is to be broken first", TestGame.shownDialog(screen, EventType.DIPLOMACY_TREATY_BREAK.name()));
        // Again no attack dialog appears, because breaking the pact has to come first.
        assertNull(screen.getSupportFragmentManager().findFragmentByTag(EventType.ATTACK_COUNTRY.name()));
    }

    /** Opens the card with the title and presses its Accept. */
    private static void accept(MessagesActivity screen, int title) {
        // Only the rows the RecyclerView currently holds as children are searched. The title must
        // match exactly, unlike the substring match of findText.
        RecyclerView list = screen.findViewById(R.id.messagesRecView);
        for (int i = 0; i < list.getChildCount(); i++) {
            View card = list.getChildAt(i);
            if (((TextView) card.findViewById(R.id.title)).getText().toString().equals(screen.getString(title))) {
                card.findViewById(R.id.headerContainer).performClick();
                TestGame.idle(1000);
                // Accept is looked up in the body only after the idle has let the expansion run.
                MessagesScreenTest.findText(card.findViewById(R.id.messageContainer), screen.getString(R.string.msg_accept)).performClick();
                TestGame.idle(1000);
                return;
            }
        }
        // Reached when no card among the laid-out rows has the title. The error names the title
        // that was looked for.
        throw new AssertionError("no card " + screen.getString(title));
    }
}
