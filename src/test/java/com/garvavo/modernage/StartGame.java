package com.garvavo.modernage;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.TextView;

import com.garvavo.modernage.activities.MainActivity;
import com.garvavo.modernage.controllers.CalendarController;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.utils.ResByName;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

/**
 * Starts the game the way a new player does (README: "Start the game"): SplashActivity loads the
 * game, MainActivity opens with the first start's country choice, the offered country is picked,
 * and Play makes the days pass. Prints the country, where it got and the days played, and saves a
 * picture of the main screen to target/start-game.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w800dp-h480dp-land-xhdpi")
public class StartGame {

    @Test
    public void launcherOpensTheMainScreenAndPlayAdvancesTheDay() throws Exception {
        MainActivity main = TestGame.startNewGame();
        System.out.println("StartGame: picked " + ResByName.stringByName(PlayerCountry.getInstance().getName())
                + " (id " + PlayerCountry.getInstance().getId() + ")");
        View root = main.getWindow().getDecorView();
        assertNotNull(root.findViewById(R.id.playButton));
        assertNotNull(root.findViewById(R.id.emptyRecView));
        System.out.println("StartGame: reached " + main.getClass().getSimpleName());

        TextView date = root.findViewById(R.id.phDate);
        String dayBefore = CalendarController.getInstance().getCurrentDateString();
        root.findViewById(R.id.playButton).performClick();
        TestGame.idle(3 * CalendarController.NORMAL_SPEED + 500);
        String dayAfter = CalendarController.getInstance().getCurrentDateString();
        System.out.println("StartGame: played from " + dayBefore + " to " + dayAfter + ", the HUD shows " + date.getText());
        assertNotEquals(dayBefore, dayAfter);

        System.out.println("StartGame: picture of the screen saved to " + TestGame.savePicture(root, "start-game"));
    }
}
