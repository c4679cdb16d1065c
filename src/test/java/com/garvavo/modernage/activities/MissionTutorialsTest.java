package com.garvavo.modernage.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.modernage.R;
import com.garvavo.modernage.TestGame;
import com.garvavo.modernage.controllers.InteractiveController;
import com.garvavo.modernage.controllers.MissionsController;
import com.garvavo.modernage.enums.MissionType;
import com.garvavo.modernage.models.Mission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import java.util.ArrayList;
import java.util.List;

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
        MainActivity main = TestGame.startNewGame();
        follow(main);
        start(MissionType.TUTORIAL_MANAGE_TAXES);
        pictures("mission-taxes-1");
        tap(item(R.id.emptyRecView, 3, R.id.icon));
        pictures("mission-taxes-2");
        tap(item(R.id.emptyRecView, 0, R.id.tributeLevel));
        assertComplete(MissionType.TUTORIAL_MANAGE_TAXES);
    }

    /** Opens the missions screen from the HUD and taps the tutorial's row; the main screen shows its first step. */
    private void start(MissionType type) throws Exception {
        assertEquals(0, InteractiveController.getInstance().getStep());
        touch(current().getWindow().getDecorView(), rect(find(R.id.missionsButton)));
        assertTrue(current() instanceof MissionsActivity);
        MissionsController missions = MissionsController.getInstance();
        List<Mission> rows = new ArrayList<>(missions.getCompleteMissions());
        rows.addAll(missions.getChallengeMissions());
        rows.addAll(missions.getStandardMissionsShown());
        int position = -1;
        for (int i = 0; i < rows.size(); i++) {
            position = rows.get(i).getMissionType() == type ? i : position;
        }
        assertTrue(type + " is not listed", position >= 0);
        ((RecyclerView) find(R.id.emptyRecView)).scrollToPosition(position);
        TestGame.idle(300);
        touch(current().getWindow().getDecorView(), rect(item(R.id.emptyRecView, position, R.id.btnAction)));
        assertTrue("not back on the main screen", current() instanceof MainActivity);
        assertEquals(type, InteractiveController.getInstance().getStartedTutorialType());
        assertTrue("no adviser", find(R.id.interHintEmbed).isShown());
    }

    /** The tutorial has stopped and its mission waits on the missions screen with the reward. */
    private void assertComplete(MissionType type) {
        assertEquals(0, InteractiveController.getInstance().getStep());
        assertEquals(null, InteractiveController.getInstance().getStartedTutorialType());
        boolean ready = false;
        for (Mission mission : MissionsController.getInstance().getCompleteMissions()) {
            ready |= mission.getMissionType() == type;
        }
        assertTrue(type + " is not complete", ready);
    }

    private static Rect rect(View view) {
        Rect r = new Rect();
        view.getGlobalVisibleRect(r);
        return r;
    }
}
