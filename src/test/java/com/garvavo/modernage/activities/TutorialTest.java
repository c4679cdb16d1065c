/*
 * Drives one new game through the whole tutorial by reading the current step from
 * InteractiveController and making the tap that step asks for, then checking that the step moved
 * on. The test loop and act keep the order: act maps each step number to a view, and the inherited
 * tap checks that the view's centre lies inside a highlighted rect before it touches it and
 * follows any screen that opens. tapResearchTree handles the one step whose target is drawn by
 * libGDX rather than laid out as an Android view.
 */
package com.garvavo.modernage.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.View;
import android.widget.TabWidget;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.math.Vector3;
import com.garvavo.modernage.R;
import com.garvavo.modernage.TestGame;
import com.garvavo.modernage.controllers.InteractiveController;
import com.garvavo.modernage.libgdx.core.GdxResearch;
import com.garvavo.modernage.libgdx.core.ResearchFragment;
import com.garvavo.modernage.libgdx.model.ResearchOnMap;
import com.garvavo.modernage.models.PlayerCountry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import java.util.List;

/**
 * A new game with the tutorial on: the adviser shows on the main screen at step 1, and tapping
 * what each step highlights (Next where the adviser has one) leads through all steps to the end
 * of the tutorial. Pictures: target/tutorial-1.png, tutorial-9.png, tutorial-23*.png, tutorial-27.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w800dp-h480dp-land-xhdpi")
public class TutorialTest extends TutorialWalker {

    @Test
    public void newPlayerFollowsTheTutorialToItsEnd() throws Exception {
        MainActivity first = TestGame.start();
        // The country picked is the player's own id, so the game continues with the country it
        // already has.
        TestGame.pickCountry(first, PlayerCountry.getInstance().getId());
        follow(first);
        assertEquals(1, InteractiveController.getInstance().getStep());
        assertTrue("no adviser at step 1", find(R.id.interHintEmbed).isShown());
        assertTrue("no Next at step 1", find(R.id.interNextEmbed).isShown());
        // The loop re-reads the step after each action and stops once the step is no longer
        // positive; an unexpected step number fails inside act.
        for (int step = 1; step > 0; step = InteractiveController.getInstance().getStep()) {
            if (step == 1 || step == 9 || step == 23 || step == 27) {
                pictures("tutorial-" + step);
            }
            act(step);
            // A tap that leaves the step unchanged would repeat forever, so it fails here instead.
            assertNotEquals("stuck at step " + step, step, InteractiveController.getInstance().getStep());
            if (step == 20) {
                // the country chosen here is the one a tutorial resumed at step 24 opens again
                assertNotEquals(-1, RuntimeEnvironment.getApplication().getSharedPreferences("SharedPrefs2", 0).getInt("TutorialCountryId", -1));
            }
        }
        assertTrue("the tutorial did not end at its last step", current() instanceof MissionsActivity);
    }

    /**
     * Most steps tap a view found in the topmost dialog, or else on the screen; paired steps share
     * one line and differ only in a row index, such as row 5 at step 9 and row 10 at step 13.
     */
    private void act(int step) throws Exception {
        switch (step) {
            case 1: case 2: case 17: tap(find(R.id.interNextEmbed)); break;
            case 3: tap(find(R.id.btResearch)); break;
            // View.NO_ID makes item return the whole row rather than a child view of it.
            case 4: tap(item(R.id.emptyRecView, 0, View.NO_ID)); break;
            case 5: tapResearchTree(); break;
            case 6: case 10: case 14: tap(find(R.id.buildButton)); break;
            case 7: case 15: tap(find(R.id.backButton)); break;
            case 8: tap(item(R.id.emptyRecView, 2, R.id.icon)); break;
            case 9: case 13: tap(item(R.id.emptyRecView, step == 9 ? 5 : 10, R.id.buildButton)); break;
            case 11: tap(item(R.id.emptyRecView, 5, R.id.buildInstantButton)); break;
            case 12: case 25: tap(find(R.id.yesButton)); break;
            case 16: tap(item(R.id.emptyRecView, 19, R.id.icon)); break;
            case 18: tap(item(R.id.votesRecView, 0, R.id.diplomacyHelpButton)); break;
            // The tab at index 1 is the second tab of the screen's TabWidget.
            case 19: tap(((TabWidget) find(android.R.id.tabs)).getChildTabViewAt(1)); break;
            case 20: tap(item(R.id.countriesRecView, 0, R.id.sendImage)); break;
            case 21: tap(find(R.id.twoTabMenu)); break;
            case 22: case 24: tap(item(R.id.rvMenuContainer, step == 22 ? 0 : 3, R.id.itemContainer)); break;
            case 23: tap(find(R.id.buildInstantLayout)); break;
            // the country dialog's close, highlighted over the message that the agreement brought up
            case 26: touch(topWindow(), InteractiveController.getInstance().getClickableViews().get(0)); break;
            case 27: tap(find(R.id.missionsButton)); break;
            // An unmapped step number fails the test instead of being skipped.
            default: throw new AssertionError("no step " + step);
        }
    }

    /** Step 5 points into the libGDX research tree: a research inside the highlight is tapped. */
    private void tapResearchTree() throws Exception {
        List<Rect> lit = InteractiveController.getInstance().getClickableViews();
        // The highlight can appear late, so this waits up to 100 rounds, each idling the looper
        // and sleeping 100 ms, until the list it got is no longer empty.
        for (int i = 0; i < 100 && lit.isEmpty(); i++) {
            TestGame.idle(100);
            Thread.sleep(100);
        }
        assertTrue("no highlight on the research tree", !lit.isEmpty());
        ResearchFragment tree = null;
        // If more than one ResearchFragment is attached, the last one in the fragment list is
        // kept.
        for (Fragment f : ((FragmentActivity) current()).getSupportFragmentManager().getFragments()) {
            tree = f instanceof ResearchFragment ? (ResearchFragment) f : tree;
        }
        // The tree's camera is reached by reflection through the listener field, because touch
        // positions must be worked out in its projection.
        Camera camera = (Camera) field(field(tree, "gdxListener"), "camera");
        for (ResearchOnMap node : GdxResearch.researchOnMap.values()) {
            // Nodes without a type or background get the point (-1, -1) instead of a projected
            // one.
            Vector3 p = node.type == null || node.background == null ? new Vector3(-1, -1, 0) : camera.project(new Vector3(node.x + 142, node.y + 142, 0));
            // libGDX projects with y counted up from the bottom, so the height minus p.y turns it
            // into Android's top-down y; a 1-by-1 rect marks that single pixel.
            Rect at = new Rect((int) p.x, (int) (Gdx.graphics.getHeight() - p.y), (int) p.x + 1, (int) (Gdx.graphics.getHeight() - p.y) + 1);
            // Only the first highlighted rect is checked, and the first node whose pixel lies
            // inside it is touched.
            if (lit.get(0).contains(at)) {
                touch(tree.getView(), at);
                break;
            }
        }
        // The step changes asynchronously after the touch, so this waits up to 50 rounds for it to
        // leave 5, then idles once more so the next step can settle.
        for (int i = 0; i < 50 && InteractiveController.getInstance().getStep() == 5; i++) {
            TestGame.idle(100);
            Thread.sleep(100);
        }
        TestGame.idle(1000);
    }
}
