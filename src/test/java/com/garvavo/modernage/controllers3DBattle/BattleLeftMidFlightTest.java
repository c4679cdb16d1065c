package com.garvavo.modernage.controllers3DBattle;

import static com.garvavo.modernage.controllers3DBattle.Battle3DTest.fight;
import static com.garvavo.modernage.controllers3DBattle.Battle3DTest.idle;
import static com.garvavo.modernage.controllers3DBattle.Battle3DTest.startBattle;
import static org.junit.Assert.assertTrue;

import com.garvavo.modernage.activities.MainActivity;
import com.garvavo.modernage.activities.Map3DActivity;
import com.garvavo.modernage.controllers.NewGame;

import org.junit.Test;
import org.junit.runner.RunWith;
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
        ActivityController<Map3DActivity> screen = startBattle(main);
        Map3DActivity map = screen.get();
        GameController game = GameController.ourInstance();
        assertTrue("not left mid-flight", fight(game, map, Integer.MAX_VALUE,
                () -> game.bomberController.isFly && game.isCalcDamage == -1));
        screen.pause();
        idle(300);
        screen.resume();
        fight(game, map, Integer.MAX_VALUE);
        assertTrue("the battle ends", game.isEndGame);
    }
}
