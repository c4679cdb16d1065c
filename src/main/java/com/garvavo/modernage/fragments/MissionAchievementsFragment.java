/*
 * Supplies achievements to the shared mission list and collects achievement rewards. The list
 * starts with the active achievements, adds each done achievement not already present, and then
 * appends the achievements still in progress. A reward counts as ready when the achievement is
 * both active and done. After collecting a reward through the missions controller, the list is
 * reloaded at once.
 */
package com.garvavo.modernage.fragments;

import com.garvavo.modernage.controllers.MissionsController;
import com.garvavo.modernage.models.Mission;
import com.garvavo.modernage.utils.KievanLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Achievements: the ones reached (those with an unclaimed reward first) and the ones still open.
 */
public class MissionAchievementsFragment extends MissionListFragment {

    @Override
    protected List<Mission> loadMissions() {
        MissionsController controller = MissionsController.getInstance();
        List<Mission> list = new ArrayList<>(controller.getActiveAchievement());
        for (Mission mission : controller.getAchievementsDone()) {
            // contains relies on Mission equality and keeps a done achievement that is also active
            // from showing twice.
            if (!list.contains(mission)) {
                list.add(mission);
            }
        }
        // This last group is appended without a duplicate check.
        list.addAll(controller.getAchievementsActive());
        return list;
    }

    @Override
    protected boolean isAchievement() {
        return true;
    }

    @Override
    protected boolean isRewardReady(Mission mission) {
        return mission.isActive() && MissionsController.getInstance().getAchievementsDone().contains(mission);
    }

    @Override
    protected void pickUpReward(Mission mission) {
        KievanLog.user("MissionAchievementsFragment -> reward clicked - " + mission.getMissionType());
        MissionsController.getInstance().pickUpAchievementReward(mission.getMissionType());
        // Reloads straight away so the collected row loses its reward button.
        updateInterface(false);
    }
}
