package com.garvavo.modernage.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.DialogFragment;

import com.garvavo.modernage.R;
import com.garvavo.modernage.TestGame;
import com.garvavo.modernage.activities.MainActivity;
import com.garvavo.modernage.controllers.CalendarController;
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

        // playing on, the player asks the menu for another country and goes back: the game runs again at its speed
        CalendarController clock = CalendarController.getInstance();
        TestGame.idle(2100);
        main.findViewById(R.id.playButton).performClick();
        assertTrue(clock.isPlayed());
        TestGame.idle(600);
        main.findViewById(R.id.btMenu).performClick();
        DialogFragment menu = TestGame.shownDialog(main, "settingsDialog");
        TestGame.idle(600);
        menu.getDialog().findViewById(R.id.changeCountryButton).performClick();
        DialogFragment select = TestGame.shownDialog(main, "chooseCountry");
        assertFalse(clock.isPlayed());
        select.getDialog().onBackPressed();
        TestGame.idle(100);
        assertNull(main.getSupportFragmentManager().findFragmentByTag("chooseCountry"));
        assertTrue("the game stays stopped", clock.isPlayed());
        assertEquals(R.id.playButton, clock.getCheckedButton());
    }
}
