package com.garvavo.modernage.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TabHost;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.modernage.R;
import com.garvavo.modernage.TestGame;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.InteractiveController;
import com.garvavo.modernage.enums.DomesticBuildingType;
import com.garvavo.modernage.enums.FossilBuildingType;
import com.garvavo.modernage.enums.MissionType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.util.ReflectionHelpers;


/**
 * A new game: each tutorial mission starts from its row on the missions screen, its steps are
 * followed by tapping what they highlight, and the mission then waits with its reward.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w800dp-h480dp-land-xhdpi")
public class MissionTutorialsTest extends TutorialWalker {

    @Test
    public void tutorialMissionsStartFromTheirRowsAndEndComplete() throws Exception {
        newGame();
        start(MissionType.TUTORIAL_MANAGE_TAXES);
        tap(item(R.id.emptyRecView, 3, R.id.icon));
        // the game is left at step 2 and its process ends (the tutorial and the screen stack that it
        // kept in memory are lost); started again, the stored tutorial starts over on the main screen
        ReflectionHelpers.setStaticField(InteractiveController.class, "ourInstance", ReflectionHelpers.callConstructor(InteractiveController.class));
        GameEngineController.clearBackStack();
        follow(TestGame.start());
        assertEquals(MissionType.TUTORIAL_MANAGE_TAXES, InteractiveController.getInstance().getStartedTutorialType());
        assertTrue("no adviser on the resumed tutorial", find(R.id.interHintEmbed).isShown());
        pictures("mission-taxes-resumed");
        tap(item(R.id.emptyRecView, 3, R.id.icon));
        pictures("mission-taxes-2");
        drag(item(R.id.emptyRecView, 0, R.id.tributeLevel));
        assertComplete(MissionType.TUTORIAL_MANAGE_TAXES);

        start(MissionType.TUTORIAL_DOMESTIC_RESERVE);
        tap(item(R.id.emptyRecView, 2, R.id.icon));
        pictures("mission-food-2");
        tap(item(R.id.emptyRecView, DomesticBuildingType.SALT.ordinal(), R.id.buildButton));
        pictures("mission-food-3");
        tap(find(R.id.buildButton));
        assertComplete(MissionType.TUTORIAL_DOMESTIC_RESERVE);

        start(MissionType.TUTORIAL_ENTERTAINMENT_TIME);
        tap(item(R.id.emptyRecView, 23, R.id.icon));
        pictures("mission-party-2");
        tapLit(1);
        pictures("mission-party-3");
        tap(item(R.id.emptyRecView, 0, R.id.buildRound));
        pictures("mission-party-4");
        tap(find(R.id.yesButton));
        assertComplete(MissionType.TUTORIAL_ENTERTAINMENT_TIME);

        start(MissionType.TUTORIAL_EXPENSES_CONTROL);
        tap(item(R.id.emptyRecView, 24, R.id.icon));
        pictures("mission-sport-2");
        touch(topWindow(), InteractiveController.getInstance().getClickableViews().get(0));
        pictures("mission-sport-3");
        tap(item(R.id.emptyRecView, 0, R.id.yesButton));
        assertComplete(MissionType.TUTORIAL_EXPENSES_CONTROL);

        start(MissionType.TUTORIAL_LAW_IS_HARSH);
        tap(item(R.id.emptyRecView, 4, R.id.icon));
        pictures("mission-laws-2");
        tapLit(1);
        pictures("mission-laws-3");
        tap(item(R.id.lawsRecView, 5, R.id.infoButton));
        assertComplete(MissionType.TUTORIAL_LAW_IS_HARSH);

        start(MissionType.TUTORIAL_FOUNDATION_OF_WELFARE);
        tap(item(R.id.emptyRecView, 2, R.id.icon));
        pictures("mission-gold-2");
        tap(item(R.id.emptyRecView, FossilBuildingType.GOLD_MINE.ordinal(), R.id.buildButton));
        pictures("mission-gold-3");
        tap(find(R.id.buildButton));
        pictures("mission-gold-4");
        tap(find(R.id.interCloseEmbed));
        assertComplete(MissionType.TUTORIAL_FOUNDATION_OF_WELFARE);

        // the six completed missions lead the missions screen, each with its reward to collect
        openMissions();
        for (int i = 0; i < 6; i++) {
            ((RecyclerView) find(R.id.emptyRecView)).scrollToPosition(i);
            TestGame.idle(300);
            assertEquals("Collect", ((TextView) item(R.id.emptyRecView, i, R.id.btnAction)).getText().toString());
        }
        pictures("mission-collect");
    }

    /** A tap on the highlighted part of the tab bar, which must open the tab. */
    private void tapLit(int tab) throws Exception {
        touch(topWindow(), InteractiveController.getInstance().getClickableViews().get(0));
        assertEquals(tab, ((TabHost) find(android.R.id.tabhost)).getCurrentTab());
    }

    /** Opens the missions screen and taps the tutorial's row; the main screen shows its first step. */
    private void start(MissionType type) throws Exception {
        assertEquals(0, InteractiveController.getInstance().getStep());
        openMissions();
        startFromRow(type);
        pictures("mission-" + type.name().toLowerCase() + "-1");
    }
}
