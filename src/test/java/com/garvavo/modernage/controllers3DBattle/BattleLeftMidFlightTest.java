package com.garvavo.modernage.controllers3DBattle;

import static com.garvavo.modernage.controllers3DBattle.Battle3DTest.fight;
import static com.garvavo.modernage.controllers3DBattle.Battle3DTest.idle;
import static com.garvavo.modernage.controllers3DBattle.Battle3DTest.invade;
import static com.garvavo.modernage.controllers3DBattle.Battle3DTest.running;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.garvavo.modernage.R;
import com.garvavo.modernage.TestGame;
import com.garvavo.modernage.activities.MainActivity;
import com.garvavo.modernage.activities.Map3DActivity;
import com.garvavo.modernage.controllers.NewGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

/**
 * The 3D battle left (home key) while the player's bomber is in the air, before its strike hits:
 * back in the game, the flight ends and the battle goes on to its end.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w800dp-h480dp-land-xhdpi")
public class BattleLeftMidFlightTest {

    @Test
    public void battleLeftMidFlightGoesOnOnReturn() throws Exception {
        MainActivity main = NewGame.start();
        invade(main);
        ActivityController<Map3DActivity> screen = Robolectric.buildActivity(Map3DActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        Map3DActivity map = screen.get();
        GameController game = running(null);
        TestGame.idle(500);
        assertTrue(map.findViewById(R.id.war3dStartButton).performClick());
        assertTrue("not left mid-flight", fight(game, map, Integer.MAX_VALUE,
                () -> game.bomberController.isFly && game.isCalcDamage == -1));
        screen.pause();
        idle(300);
        screen.resume();
        fight(game, map, Integer.MAX_VALUE);
        assertTrue("the battle ends", game.isEndGame);
    }
}
