package com.garvavo.modernage.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TabWidget;
import android.widget.TextView;


import com.garvavo.modernage.R;
import com.garvavo.modernage.controllers.InteractiveController;
import com.garvavo.modernage.controllers.MissionsController;
import com.garvavo.modernage.controllers.TradeController;
import com.garvavo.modernage.enums.MissionType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;


/**
 * A new game: the tutorials of foreign affairs, spies, the army, trade and saving start from their
 * rows on the missions screen, are followed by tapping what each step highlights, and leave their
 * missions waiting with the reward.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w800dp-h480dp-land-xhdpi")
public class AbroadMissionTutorialsTest extends TutorialWalker {

    @Test
    public void abroadTutorialsStartFromTheirRowsAndEndComplete() throws Exception {
        newGame();
        start(MissionType.TUTORIAL_FOREIGN_AFFAIRS);
        step("foreign-1");
        tap(item(R.id.emptyRecView, 18, R.id.icon));
        step("foreign-2");
        tap(find(R.id.addAgreement));
        step("foreign-3");
        tap(find(R.id.yesButton));
        assertComplete(MissionType.TUTORIAL_FOREIGN_AFFAIRS);

        start(MissionType.TUTORIAL_CLOAK_AND_DAGGER);
        step("spies-1");
        tap(item(R.id.emptyRecView, 11, R.id.icon));
        step("spies-2");
        tap(find(R.id.espionage));
        step("spies-3");
        tap(item(R.id.countriesRecView, 0, R.id.sendImage));
        for (int i = 0; i < 5 && InteractiveController.getInstance().getStep() > 0; i++) {
            step("spies-" + InteractiveController.getInstance().getStep());
            tap(find(R.id.yesButton));
        }
        assertComplete(MissionType.TUTORIAL_CLOAK_AND_DAGGER);

        start(MissionType.TUTORIAL_MILITARY_ADVANTAGE);
        step("army-1");
        tap(item(R.id.emptyRecView, 12, R.id.icon));
        for (int tab = 1; tab <= 3; tab++) {
            step("army-" + (tab + 1));
            tap(((TabWidget) find(android.R.id.tabs)).getChildTabViewAt(tab));
        }
        step("army-5");
        // the last step points at nothing: its Close ends the tutorial
        touch(topWindow(), rect(find(R.id.interCloseEmbed)));
        assertComplete(MissionType.TUTORIAL_MILITARY_ADVANTAGE);

        // listed from the start: a new game opens embassies and trade with the friendly countries (DiplomacyController.initBaseAgreement)
        start(MissionType.TUTORIAL_TRADE);
        step("trade-1");
        tap(item(R.id.emptyRecView, 1, R.id.icon));
        for (int step = 2; step <= 6; step++) {
            step("trade-" + step);
            tap(step == 4 ? ((TabWidget) find(android.R.id.tabs)).getChildTabViewAt(1) : find(step == 3 || step == 6 ? R.id.yesButton : R.id.noButton));
        }
        step("trade-7");
        tap(item(R.id.tradeRecView, TradeController.getInstance().getBuyDeals().size() - 1, R.id.rv_item_trade_container));
        assertComplete(MissionType.TUTORIAL_TRADE);

        start(MissionType.TUTORIAL_SAVE_GAME);
        step("save-1");
        tap(find(R.id.btMenu));
        step("save-2");
        tap(find(R.id.cloudOption));
        assertComplete(MissionType.TUTORIAL_SAVE_GAME);
        openMissions();
        pictures("mission-rewards");
        assertEquals(current().getString(R.string.missions_pick_up_reward), ((TextView) item(R.id.emptyRecView, 0, R.id.btnAction)).getText().toString());
    }

    private void step(String name) throws Exception {
        pictures("mission-" + name);
        // the hiring step of the spies tutorial has a highlight and no line
        TextView line = (TextView) find(R.id.interHintEmbed);
        assertTrue("no adviser at " + name, line.isShown() || line.getText().length() == 0);
    }

    /** Opens the missions screen from the HUD and taps the tutorial's row; the main screen shows its first step. */
    private void start(MissionType type) throws Exception {
        assertEquals(0, InteractiveController.getInstance().getStep());
        openMissions();
        MissionsController missions = MissionsController.getInstance();
        // the rewards of the tutorials walked before are collected, which frees their rows for the next ones
        for (int i = 0; i < 5 && !missions.getCompleteMissions().isEmpty(); i++) {
            TextView collect = (TextView) item(R.id.emptyRecView, 0, R.id.btnAction);
            assertEquals(current().getString(R.string.missions_pick_up_reward), collect.getText().toString());
            touch(current().getWindow().getDecorView(), rect(collect));
        }
        startFromRow(type);
    }
}
