package com.garvavo.modernage.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garvavo.modernage.R;
import com.garvavo.modernage.TestGame;
import com.garvavo.modernage.activities.MainActivity;
import com.garvavo.modernage.controllers.CountriesController;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.models.PlayerCountry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

/**
 * On the first start MainActivity asks for the country to rule; choosing one restarts the game
 * (behind the loading dialog) with the player ruling that country, which leaves the list of
 * foreign countries while the former one joins it.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w800dp-h480dp-land-xhdpi")
public class PlayerCountrySelectDialogTest {

    @Test
    public void choosingACountryRestartsTheGameAsThatCountry() throws Exception {
        MainActivity main = TestGame.start();
        int before = PlayerCountry.getInstance().getId();
        int chosen = before == 3 ? 4 : 3;
        assertNotNull(CountriesController.getInstance().getCountryById(chosen));
        assertTrue("the restart showed no loading dialog", TestGame.chooseCountry(main, chosen));
        System.out.println("country " + before + " -> " + PlayerCountry.getInstance().getId());
        assertEquals(chosen, PlayerCountry.getInstance().getId());
        assertNull(CountriesController.getInstance().getCountryById(chosen));
        assertNotNull(CountriesController.getInstance().getCountryById(before));
        assertTrue(GameEngineController.getShared().getBoolean("FirstLoadGameSelectCountry", false));
        assertNull(main.getSupportFragmentManager().findFragmentByTag("chooseCountry"));
        assertNotNull(main.findViewById(R.id.playButton));
    }
}
