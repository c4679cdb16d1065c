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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import java.util.function.BooleanSupplier;

/**
 * The 3D battle left (home key) while a fight is still to be finished: back in the game, the
 * fight is finished and the battle goes on to its end.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-xhdpi")
public class BattleLeftMidAttackTest {

    @Test
    public void battleLeftMidAttackGoesOnOnReturn() throws Exception {
        MainActivity main = NewGame.start();
        ActivityController<Map3DActivity> screen = startBattle(main);
        Map3DActivity map = screen.get();
        GameController game = GameController.ourInstance();
        // left once with the attacker alone selected (its target just fell) and once with both
        boolean[] left = {false, false};
        int[] selected = {0};
        BooleanSupplier midAttack = () -> {
            selected[0] = game.getSelectedDetachments().size();
            return game.isCalcDamage == 0 && selected[0] > 0 && !left[selected[0] - 1];
        };
        while (!left[0] || !left[1]) {
            assertTrue("not left mid-attack", fight(game, map, Integer.MAX_VALUE, midAttack));
            left[selected[0] - 1] = true;
            screen.pause();
            idle(300);
            screen.resume();
        }
        fight(game, map, Integer.MAX_VALUE);
        assertTrue("the battle ends", game.isEndGame);
    }
}
