package com.garvavo.modernage.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garvavo.modernage.enums.FossilBuildingType;
import com.garvavo.modernage.enums.IndustryType;
import com.garvavo.modernage.enums.MissionType;
import com.garvavo.modernage.models.Mission;
import com.garvavo.modernage.models.PlayerCountry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Missions: a tutorial's mission completes when the tutorial ends; a building mission completes
 * when the buildings ordered for it are finished and comes back asking twice as much; a day's
 * production counts for its production mission; a picked-up reward is paid; an active challenge
 * completes when the game reports its goal met.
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

    /**
     * A shown food or fossil mission of the type (army buildings take up to a year each); the shown
     * ones are drawn at random, so others reported done free their slots.
     */
    private static Mission shown(MissionsController missions, MissionType type) {
        for (int i = 0; i < 20; i++) {
            for (Mission m : missions.getStandardMissionsShown()) {
                if (m.getMissionType() == type && !m.getObjectType().equals(FossilBuildingType.POWER_PLANT.toString())
                        && (IndustryType.getInd(m.getObjectType()) == IndustryType.FOOD
                        || IndustryType.getInd(m.getObjectType()) == IndustryType.FOSSIL)) {
                    return m;
                }
            }
            for (Mission other : new ArrayList<>(missions.getStandardMissionsShown())) {
                if (!other.isTutorial()) {
                    missions.updateMission(other.getMissionType(), other.getObjectType(), Math.max(1, other.getTaskAmount()));
                }
            }
        }
        return null;
    }

    @Test
    public void missionsCompleteAndPay() throws Exception {
        NewGame.start();
        MissionsController missions = MissionsController.getInstance();
        CalendarController.getInstance().nextDay();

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
        Mission mission = shown(missions, MissionType.BUILD);
        assertNotNull(mission);
        long task = mission.getTaskAmount();
        Map<String, Long> rewards = new HashMap<>(mission.getRewards());

        // the buildings ordered for it count as they are finished; the last one completes it,
        // and it will come back asking twice as much
        String type = mission.getObjectType();
        BigInteger amount = BigInteger.valueOf(task);
        if (IndustryType.getInd(type) == IndustryType.FOOD) {
            DomesticBuildingController.getInstance().addToQueue(IndustryType.getFood(type), amount);
        } else {
            FossilBuildingController.getInstance().addBuildingToQueue(IndustryType.getFossil(type), amount);
        }
        for (int day = 0; day < 1000 && mission.isActive(); day++) {
            assertTrue(mission.getObjectsAmount() < task);
            CalendarController.getInstance().nextDay();
        }
        assertFalse(mission.isActive());
        assertFalse(missions.getStandardMissionsShown().contains(mission));
        assertEquals(2 * task, mission.getTaskAmount());
        assertEquals(0, mission.getObjectsAmount(), 0);
        Mission done = completed(mission);
        assertEquals(rewards, done.getRewards());
        pickUpPays(done);

        // a day's production counts for the PRODUCE mission of the resource
        Mission produce = shown(missions, MissionType.PRODUCE);
        assertNotNull(produce);
        double progress = produce.getObjectsAmount();
        CalendarController.getInstance().nextDay();
        assertTrue(produce.getObjectType(), produce.getObjectsAmount() > progress || !produce.isActive());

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
