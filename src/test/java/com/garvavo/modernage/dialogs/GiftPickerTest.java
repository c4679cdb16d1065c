/*
 * Sends ten units of military goods as a gift while an embargo is on and checks that the sword
 * stock drops by exactly ten and that relations rise. It then sends 1000 gold as help and expects
 * the relationship to grow by the amount calculateGrowthOfRelation gives. Raising dialogs, picking
 * from spinners and setting the embargo are done with TradePickersTest's helpers.
 */
package com.garvavo.modernage.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import com.garvavo.modernage.R;
import com.garvavo.modernage.TestGame;
import com.garvavo.modernage.activities.MainActivity;
import com.garvavo.modernage.controllers.CountriesController;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.enums.MilitaryBuildingType;
import com.garvavo.modernage.models.Country;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.utils.BundleUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * A gift's goods picker offers military goods, under the embargo too, and the gift is sent; help
 * in gold grows relations as CountriesController.calculateGrowthOfRelation gives.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w800dp-h480dp-land-xhdpi")
public class GiftPickerTest {

    @Test
    public void aGiftSendsMunitionsAndHelpGrowsRelations() throws Exception {
        MainActivity main = TestGame.startNewGame();
        // The embargo is set before any dialog is raised, so the gift's picker is built while it
        // is in force.
        TradePickersTest.embargo();
        PlayerCountry player = PlayerCountry.getInstance();
        BigDecimal swords = player.getResourcesByType(MilitaryBuildingType.SWORD);
        Country country = CountriesController.getInstance().getCountryNonSort().get(0);
        double relation = country.getRelationship();
        Dialog gift = TradePickersTest.raise(main, EventType.SEND_RESOURCE_DIALOG, new BundleUtil().id(country.getId()).get());
        // Picks entry 1 of the resource spinner. The sword assertion below expects that entry to
        // be swords.
        TradePickersTest.pick(gift.findViewById(R.id.resourceSpinner), 1, "gift-goods");
        ((EditText) gift.findViewById(R.id.quantity)).setText("10");
        gift.findViewById(R.id.yesButton).performClick();
        TestGame.idle(600);
        // compareTo ignores scale, while BigDecimal.equals does not, so 90 and 90.00 compare as
        // equal here.
        assertEquals(0, swords.subtract(BigDecimal.TEN).compareTo(player.getResourcesByType(MilitaryBuildingType.SWORD)));
        assertTrue(country.getRelationship() > relation);

        // The expected value is worked out before the help is sent, from the current relationship
        // plus the growth for 1000 gold. It is then compared within 0.001.
        relation = country.getRelationship() + CountriesController.getInstance()
                .calculateGrowthOfRelation(BigInteger.valueOf(1000), country.getId());
        Dialog help = TradePickersTest.raise(main, EventType.SEND_HELP, new BundleUtil().id(country.getId()).get());
        TestGame.savePicture(help.getWindow().getDecorView(), "send-help");
        ((EditText) help.findViewById(R.id.quantity)).setText("1000");
        help.findViewById(R.id.yesButton).performClick();
        TestGame.idle(600);
        assertEquals(relation, country.getRelationship(), 0.001);
    }
}
