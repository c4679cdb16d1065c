package com.garvavo.modernage.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.modernage.R;
import com.garvavo.modernage.TestGame;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.InteractiveController;
import com.garvavo.modernage.controllers.MissionsController;
import com.garvavo.modernage.enums.MissionType;
import com.garvavo.modernage.models.Mission;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * A player following a tutorial: taps land on what the current step highlights, and the screens
 * that the taps open or close are started and resumed as Android would.
 */
public class TutorialWalker {

    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    /** A finger on the middle of the view, which must be inside what the step highlights. */
    public void tap(View view) throws Exception {
        // dialogs show once their background has loaded
        for (int i = 0; i < 50 && !view.isShown(); i++) {
            TestGame.idle(100);
            Thread.sleep(100);
        }
        Rect r = new Rect();
        view.getGlobalVisibleRect(r);
        List<Rect> lit = new ArrayList<>(InteractiveController.getInstance().getClickableViews());
        lit.addAll(InteractiveController.getInstance().getClickableControls());
        boolean inside = false;
        for (Rect h : lit) {
            inside |= h.contains(r.centerX(), r.centerY());
        }
        assertTrue("step " + InteractiveController.getInstance().getStep() + ": " + r + " is not highlighted " + lit, inside);
        touch(view.getRootView(), r);
    }

    public void touch(View root, Rect r) throws Exception {
        Activity from = current();
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY(), 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, r.centerX(), r.centerY(), 0));
        TestGame.idle(1000);
        follow(from);
    }

    /** Opens the screen the tap started, or goes back to the one below a finished screen. */
    public void follow(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next != null) {
            for (ActivityController<? extends Activity> s : screens) {
                if (((FragmentActivity) s.get()).getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                    s.pause().stop();
                }
            }
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            screens.add(Robolectric.buildActivity(type, next).setup());
            TestGame.idle(1500);
        } else if (from.isFinishing()) {
            for (int i = screens.size() - 1; i >= 0; i--) {
                if (!screens.get(i).get().isFinishing()) {
                    screens.get(i).restart().resume();
                    TestGame.idle(1500);
                    return;
                }
            }
        }
    }

    public static Activity current() {
        return (Activity) GameEngineController.getContext();
    }

    public static List<Dialog> dialogs() {
        List<Dialog> shown = new ArrayList<>();
        for (Fragment f : ((FragmentActivity) current()).getSupportFragmentManager().getFragments()) {
            Dialog d = f instanceof DialogFragment ? ((DialogFragment) f).getDialog() : null;
            if (d != null && d.isShowing()) {
                shown.add(d);
            }
        }
        return shown;
    }

    public static View topWindow() {
        List<Dialog> shown = dialogs();
        return shown.isEmpty() ? current().getWindow().getDecorView() : shown.get(shown.size() - 1).getWindow().getDecorView();
    }

    /** The view with the id in the topmost dialog that has one, else on the screen. */
    public static View find(int id) {
        List<Dialog> shown = dialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).findViewById(id) != null) {
                return shown.get(i).findViewById(id);
            }
        }
        View view = current().findViewById(id);
        assertNotNull("no " + current().getResources().getResourceEntryName(id), view);
        return view;
    }

    public static View item(int listId, int position, int id) {
        RecyclerView.ViewHolder row = ((RecyclerView) find(listId)).findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, row);
        return id == View.NO_ID ? row.itemView : row.itemView.findViewById(id);
    }

    public static void pictures(String name) throws Exception {
        TestGame.savePicture(current().getWindow().getDecorView(), name);
        List<Dialog> shown = dialogs();
        if (!shown.isEmpty()) {
            TestGame.savePicture(topWindow(), name + "-dialog");
        }
    }

    public static Object field(Object owner, String name) throws Exception {
        for (Class<?> c = owner.getClass(); ; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                // declared further up
            }
        }
    }

    /** A finger put on the middle of a highlighted seek bar and slid to its right end. */
    public void drag(View view) throws Exception {
        Rect r = new Rect();
        view.getGlobalVisibleRect(r);
        boolean inside = false;
        for (Rect h : InteractiveController.getInstance().getDraggableViews()) {
            inside |= h.contains(r.centerX(), r.centerY());
        }
        assertTrue("step " + InteractiveController.getInstance().getStep() + ": " + r + " is not highlighted to drag", inside);
        Activity from = current();
        long t = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY(), 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, r.right - 2, r.centerY(), 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, r.right - 2, r.centerY(), 0));
        TestGame.idle(1000);
        follow(from);
    }

    /**
     * A new game from the launcher, tutorial off; the screens that the loading asked for are
     * behind it (the sign-in and the restart leave this main screen on), so the walk follows only
     * its own taps.
     */
    public MainActivity newGame() {
        MainActivity main = TestGame.startNewGame();
        while (shadowOf(main).getNextStartedActivity() != null) {
            TestGame.idle(100);
        }
        return main;
    }

    /** Opens the missions screen from the HUD. */
    public void openMissions() throws Exception {
        touch(current().getWindow().getDecorView(), rect(find(R.id.missionsButton)));
        assertTrue(current() instanceof MissionsActivity);
    }

    /**
     * On the missions screen (the completed missions, the challenges, the others), taps the
     * tutorial's row; its first step shows on the main screen.
     */
    public void startFromRow(MissionType type) throws Exception {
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
        pictures("missions-row-" + type.name().toLowerCase());
        touch(current().getWindow().getDecorView(), rect(item(R.id.emptyRecView, position, R.id.btnAction)));
        assertTrue("not back on the main screen", current() instanceof MainActivity);
        // the main screen, started while the missions screen still was the game's screen, asked for itself once more
        shadowOf(current()).getNextStartedActivity();
        assertEquals(type, InteractiveController.getInstance().getStartedTutorialType());
        assertTrue("no adviser", find(R.id.interHintEmbed).isShown());
    }

    /** The tutorial has stopped and its mission waits with the reward. */
    public static void assertComplete(MissionType type) {
        assertEquals(0, InteractiveController.getInstance().getStep());
        assertEquals(null, InteractiveController.getInstance().getStartedTutorialType());
        assertTrue(type + " is not complete", complete(type));
    }

    public static boolean complete(MissionType type) {
        for (Mission mission : MissionsController.getInstance().getCompleteMissions()) {
            if (mission.getMissionType() == type && !mission.getRewards().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    public static Rect rect(View view) {
        Rect r = new Rect();
        view.getGlobalVisibleRect(r);
        return r;
    }
}
