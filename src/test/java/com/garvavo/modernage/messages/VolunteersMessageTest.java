/*
 * Loses a war on purpose to get the volunteers' offer, then takes it on the messages screen. The
 * country with the highest military potential is attacked with ten swordsmen, and two calendar
 * days pass. The last VolunteersMessage is then taken as the offer. On the military tab the card
 * is found by its title, expanded, pictured and accepted. The test then checks that the amount
 * lies in range, that the player's swordsmen rose by exactly that amount, that the card reports
 * the number, and that no Accept is left to press.
 */
package com.garvavo.modernage.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.modernage.R;
import com.garvavo.modernage.TestGame;
import com.garvavo.modernage.activities.MainActivity;
import com.garvavo.modernage.activities.MessagesActivity;
import com.garvavo.modernage.controllers.CalendarController;
import com.garvavo.modernage.controllers.CountriesController;
import com.garvavo.modernage.controllers.InvasionController;
import com.garvavo.modernage.controllers.MessagesController;
import com.garvavo.modernage.enums.ArmyUnitType;
import com.garvavo.modernage.factories.ArmyUnitFactory;
import com.garvavo.modernage.models.Country;
import com.garvavo.modernage.models.Invasion;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.utils.NumberHelp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import java.math.BigDecimal;
import java.util.Map;

/**
 * The first lost war brings the volunteers' offer; taken on the messages screen, it adds
 * InvasionController.countNumberVolunteers' swordsmen once and says how many came.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w800dp-h480dp-land-xhdpi")
public class VolunteersMessageTest {

    @Test
    public void offerAfterTheFirstLostWarAddsTheVolunteersOnce() throws Exception {
        MainActivity main = TestGame.startNewGame();
        // a handful of swordsmen marches on the strongest country and loses
        Country strong = null;
        // Keeps the country with the highest military potential. On a tie the earlier country
        // stays, since only a strictly greater value replaces it.
        for (Country c : CountriesController.getInstance().getCountryNonSort()) {
            if (strong == null || c.getMilitaryPotential().compareTo(strong.getMilitaryPotential()) > 0) {
                strong = c;
            }
        }
        // Starts from the default army map and sets only the swordsmen, whose amounts are given as
        // strings.
        Map<ArmyUnitType, String> army = ArmyUnitFactory.getArmyHashDefoult();
        army.put(ArmyUnitType.SWORDSMAN, "10");
        Invasion invasion = InvasionController.getInstance().createInvasion(army, PlayerCountry.getInstance().getId(), strong.getId(), 2, false);
        InvasionController.getInstance().startInvasion(invasion);
        // Two calendar days are advanced before the messages are read. The test expects the lost
        // war and its offer within them.
        for (int i = 0; i < 2; i++) {
            CalendarController.getInstance().nextDay();
        }
        Message offer = null;
        // The loop leaves offer at the last VolunteersMessage in the list, or null if there is
        // none.
        for (Message m : MessagesController.getInstance().getAllMessages()) {
            offer = m instanceof VolunteersMessage ? m : offer;
        }
        assertNotNull("the lost war brings the offer", offer);

        main.findViewById(R.id.messagesButton).performClick();
        MessagesActivity screen = Robolectric.buildActivity(MessagesActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        TestGame.idle(1000);
        screen.findViewById(R.id.tabMilitary).performClick();
        TestGame.idle(1000);
        RecyclerView list = screen.findViewById(R.id.messagesRecView);
        // The title text sits inside the card, so the search climbs from the title's parent until
        // it reaches a direct child of the RecyclerView, which is the card itself.
        View card = (View) MessagesScreenTest.findText(list, screen.getString(R.string.title_volunteers)).getParent();
        while (card.getParent() != list) {
            card = (View) card.getParent();
        }
        card.findViewById(R.id.headerContainer).performClick();
        TestGame.idle(1000);
        // Pictures are saved before and after accepting so the card can be looked at. Nothing in
        // this test asserts on them.
        TestGame.savePicture(screen.getWindow().getDecorView(), "volunteers-offer");

        // The player's swordsmen are read just before Accept so the rise can be measured. The
        // amount is held as a string, hence the BigDecimal parse.
        BigDecimal swordsmen = new BigDecimal(PlayerCountry.getInstance().getArmyUnitByType(ArmyUnitType.SWORDSMAN).getAmount());
        MessagesScreenTest.findText(card.findViewById(R.id.messageContainer), screen.getString(R.string.msg_accept)).performClick();
        TestGame.idle(1000);
        TestGame.savePicture(screen.getWindow().getDecorView(), "volunteers-taken");
        assertNotNull(offer.amount);
        // The offered amount must lie between 100 and 2000, both ends included.
        assertTrue(offer.amount.compareTo(BigDecimal.valueOf(100)) >= 0 && offer.amount.compareTo(BigDecimal.valueOf(2000)) <= 0);
        // Expected count is the earlier count plus the amount, truncated to a whole number and
        // written without decimals, e.g. 40 swordsmen plus 350 volunteers gives "390".
        assertEquals(swordsmen.add(offer.amount).toBigInteger().toString(), PlayerCountry.getInstance().getArmyUnitByType(ArmyUnitType.SWORDSMAN).getAmount());
        View body = card.findViewById(R.id.messageContainer);
        // The expected line is built from the same string resource and NumberHelp.get of the
        // amount, so it follows the game's own number formatting.
        assertNotNull("the card says how many came", MessagesScreenTest.findText(body, screen.getString(R.string.msg_volunteers_came, NumberHelp.get(offer.amount))));
        // Pressing Accept again would add the volunteers a second time, so its absence after the
        // click is how "once" is checked.
        assertNull("the offer is taken once", MessagesScreenTest.findText(body, screen.getString(R.string.msg_accept)));
    }
}
