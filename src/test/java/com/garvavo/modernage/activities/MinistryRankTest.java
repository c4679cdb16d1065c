package com.garvavo.modernage.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.modernage.R;
import com.garvavo.modernage.TestGame;
import com.garvavo.modernage.controllers.CalendarController;
import com.garvavo.modernage.controllers.MinistriesController;
import com.garvavo.modernage.enums.MinistriesType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

/**
 * The sport ministry, opened from the main menu after a month of play, shows the state's place in
 * the world's sports rating that the month worked out. Picture: target/ministry-rank.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w800dp-h480dp-land-xhdpi")
public class MinistryRankTest {

    /** Row of the sport ministry in the main menu. */
    private static final int SPORT_ROW = 24;

    @Test
    public void ministryScreenShowsTheMonthsRank() throws Exception {
        MainActivity main = TestGame.startNewGame();
        for (int day = 0; day < 32; day++) {
            CalendarController.getInstance().nextDay();
            TestGame.idle(50);
        }
        RecyclerView menu = main.findViewById(R.id.emptyRecView);
        menu.scrollToPosition(SPORT_ROW);
        TestGame.idle(1000);
        while (shadowOf(main).getNextStartedActivity() != null) {
            // screens started meanwhile by the game itself are not the one tapped
        }
        TestGame.tap(menu.findViewHolderForAdapterPosition(SPORT_ROW).itemView);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertNotNull("the sport ministry was not opened", next);
        MinistryActivity sport = Robolectric.buildActivity(MinistryActivity.class, next).setup().get();
        TestGame.idle(1500);

        int rank = MinistriesController.getInstance().getRate(MinistriesType.Ministries.SPORT);
        TextView shown = sport.findViewById(R.id.ministryRank);
        assertTrue("no rank shown", shown.isShown());
        assertEquals(sport.getString(R.string.position_rate_sporting_countries) + ": " + rank, shown.getText().toString());
        TestGame.savePicture(sport.getWindow().getDecorView(), "ministry-rank");
    }
}
