/*
 * Supplies missions to the shared list screen. Complete missions come first, then challenge
 * missions, then the standard missions being shown, with no duplicate filtering. A reward is ready
 * when the mission is among the complete ones, and it is collected by mission type and object
 * type.
 */
package com.garvavo.modernage.fragments;

import com.garvavo.modernage.controllers.MissionsController;
import com.garvavo.modernage.models.Mission;
import com.garvavo.modernage.utils.KievanLog;

import java.util.ArrayList;
import java.util.List;

/**
 * The player's tasks: finished missions waiting for their reward first, then the active
 * challenge and the missions under way.
 */
public class MissionsFragment extends MissionListFragment {

    @Override
    protected List<Mission> loadMissions() {
        MissionsController controller = MissionsController.getInstance();
        List<Mission> list = new ArrayList<>(controller.getCompleteMissions());
        list.addAll(controller.getChallengeMissions());
        list.addAll(controller.getStandardMissionsShown());
        return list;
    }

    @Override
    protected boolean isAchievement() {
        return false;
    }

    @Override
    protected boolean isRewardReady(Mission mission) {
        // Readiness means membership in the complete list, the same list that heads the screen.
        return MissionsController.getInstance().getCompleteMissions().contains(mission);
    }

    @Override
    protected void pickUpReward(Mission mission) {
        KievanLog.user("MissionsFragment -> reward clicked - " + mission.getMissionType());
        // No reload is called here, unlike the achievement screen, which calls updateInterface
        // after collecting.
        MissionsController.getInstance().pickUpReward(mission.getMissionType(), mission.getObjectType());
    }
}
