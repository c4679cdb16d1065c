package com.garvavo.modernage.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garvavo.modernage.models.Mission;
import com.garvavo.modernage.models.PlayerCountry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Missions: a shown mission completes once the progress reported by the game reaches its goal,
 * comes back later asking twice as much, and its reward is paid when picked up; an active
 * challenge completes when the game reports its goal met.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w800dp-h480dp-land-xhdpi")
public class MissionsTest {

    private static Mission completed(Mission mission) {
        for (Mission m : MissionsController.getInstance().getCompleteMissions()) {
            if (m.getMissionType() == mission.getMissionType() && m.getObjectType().equals(mission.getObjectType())) {
                return m;
            }
        }
        return null;
    }

    /** Picking up a completed mission pays every resource of its reward and some experience. */
    private static void pickUpPays(Mission mission) {
        PlayerCountry player = PlayerCountry.getInstance();
        Map<String, Long> rewards = new HashMap<>(completed(mission).getRewards());
        assertFalse(rewards.isEmpty());
        Map<String, BigDecimal> before = new HashMap<>();
        for (String type : rewards.keySet()) {
            before.put(type, player.getResourcesByType(type));
        }
        int experience = player.getExperience();
        MissionsController.getInstance().pickUpReward(mission.getMissionType(), mission.getObjectType());
        for (Map.Entry<String, Long> reward : rewards.entrySet()) {
            assertEquals(reward.getKey(), 0, before.get(reward.getKey()).add(BigDecimal.valueOf(reward.getValue()))
                    .compareTo(player.getResourcesByType(reward.getKey())));
        }
        assertTrue(player.getExperience() > experience);
        assertNull(completed(mission));
    }

    @Test
    public void missionsCompleteAndPay() throws Exception {
        NewGame.start();
        MissionsController missions = MissionsController.getInstance();
        CalendarController.getInstance().nextDay();
        PlayerCountry player = PlayerCountry.getInstance();

        // a new game shows the tutorial missions; the tutorial ending completes its mission and
        // the pick-up pays its reward
        Mission tutorial = missions.getStandardMissionsShown().get(0);
        assertTrue(tutorial.isTutorial());
        missions.completionMissionTutorial(tutorial.getMissionType());
        assertFalse(tutorial.isActive());
        pickUpPays(tutorial);
        // with the tutorials done, the day shows standard missions in their place
        for (Mission m : new ArrayList<>(missions.getStandardMissionsShown())) {
            missions.completionMissionTutorial(m.getMissionType());
        }
        CalendarController.getInstance().nextDay();
        Mission mission = null;
        for (Mission m : missions.getStandardMissionsShown()) {
            System.out.println("M " + m.getMissionType() + " " + m.getObjectType() + " t=" + m.isTutorial() + " a=" + m.isActive() + " task=" + m.getTaskAmount() + " got=" + m.getObjectsAmount() + " " + m.getRewards());
            if (!m.isTutorial() && m.isActive() && m.getTaskAmount() > 1) {
                mission = m;
            }
        }
        assertNotNull(mission);
        long task = mission.getTaskAmount();

        // progress short of the goal leaves it open; reaching the goal completes it, and it will
        // come back asking twice as much
        missions.updateMission(mission.getMissionType(), mission.getObjectType(), task - 1 - mission.getObjectsAmount());
        assertTrue(mission.isActive());
        Map<String, Long> rewards = new HashMap<>(mission.getRewards());
        missions.updateMission(mission.getMissionType(), mission.getObjectType(), 1);
        assertFalse(mission.isActive());
        assertFalse(missions.getStandardMissionsShown().contains(mission));
        assertEquals(2 * task, mission.getTaskAmount());
        assertEquals(0, mission.getObjectsAmount(), 0);
        Mission done = completed(mission);
        assertEquals(rewards, done.getRewards());
        pickUpPays(done);

        // an active challenge completes when the game reports its goal
        Mission challenge = null;
        for (Mission m : missions.getChallengeMissions()) {
            if (!m.isTutorial()) {
                challenge = m;
            }
        }
        if (challenge != null) {
            assertTrue(missions.checkMissionForCompletion(challenge.getMissionType(), challenge.getObjectType(),
                    MissionsController.MISSION_CHALLENGE));
            assertFalse(challenge.isActive());
            assertNotNull(completed(challenge));
        }
    }
}
