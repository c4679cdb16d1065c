package com.garvavo.modernage.controllers3DBattle;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import androidx.fragment.app.DialogFragment;
import androidx.test.platform.app.InstrumentationRegistry;

import com.garvavo.modernage.R;
import com.garvavo.modernage.TestGame;
import com.garvavo.modernage.activities.MainActivity;
import com.garvavo.modernage.activities.Map3DActivity;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.SellOutInfoController;
import com.garvavo.modernage.enums.EventType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

/**
 * The rate-the-game prompt and the sale-start notice, both due, wait while an invasion is
 * queued, fought in 3D and its result shown, and appear once the player is back in the game.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w800dp-h480dp-land-xhdpi")
public class UnaskedDialogsWaitTest {

    private static final String RATE = EventType.RATE_GAME.name();
    private static final String SALE = EventType.SELL_OUT_START_DIALOG.name();

    @Test
    public void rateAndSaleWaitForTheBattle() throws Exception {
        MainActivity main = TestGame.startNewGame();
        // half an hour played; the sale opens, and its timer runs from the next return to the game
        SellOutInfoController.getInstance().startRateGame = 0;
        SellOutInfoController.getInstance().setStartEasyTime();
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);

        // an invasion arrives the next day and is fought in 3D; the sale's timer ticks meanwhile
        ActivityController<Map3DActivity> screen = Battle3DTest.startBattle(main);
        Battle3DTest.fight(GameController.ourInstance(), screen.get(), Integer.MAX_VALUE);
        Battle3DTest.idle(1000);
        GameEngineController.bindContext(main);
        screen.pause().stop().destroy();
        // back in the game, the war's result is shown
        TestGame.idle(10_000);
        assertNull(TestGame.shownDialog(main, RATE));
        assertNull(TestGame.shownDialog(main, SALE));

        // the result is closed and the game goes on: the sale notice comes, and the rate prompt
        // (which also waits while a sale offer is open) a day later or once the notice is closed
        TestGame.shownDialog(main, EventType.WAR_END.name()).getDialog().findViewById(R.id.noButton).performClick();
        TestGame.idle(500);
        main.findViewById(R.id.playButton).performClick();
        TestGame.idle(10_000);
        DialogFragment sale = TestGame.shownDialog(main, SALE);
        assertNotNull("no sale notice after the battle", sale);
        sale.getDialog().findViewById(R.id.noButton).performClick();
        TestGame.idle(5_000);
        assertNotNull("no rate prompt after the battle", TestGame.shownDialog(main, RATE));
    }
}
