/*
 * A mission comes from the short constructor, which asks MissionsFactory for the target amount,
 * from the full constructor, which takes target and rewards as given, or from Jackson through the
 * private no-arg constructor. Progress, cooldown, activity and rewards then change through setters
 * and the helper methods. getUpdateString writes the row back, keyed by missionId. Only the GOLD
 * and GEMS rewards have columns, so other reward types are not part of that statement.
 */
package com.garvavo.modernage.models;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.garvavo.modernage.enums.MissionType;
import com.garvavo.modernage.factories.MissionsFactory;
import com.garvavo.modernage.interfaces.Savable;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A task for the player: produce, build or reach taskAmount of objectType, with objectsAmount the
 * progress so far, rewards by resource name, a cooldown before it can be offered again and a status
 * telling standard, challenge, achievement or completed missions apart.
 */
public class Mission implements Savable {

    private int missionId;
    private MissionType missionType;
    private String objectType;
    private int status;
    private boolean active;
    private int cooldown;
    private long taskAmount;
    private double objectsAmount;
    private int orderNumber;
    /**
     * Maps resource names to counts. getRewards returns this live map, not a copy.
     */
    private Map<String, Long> rewards = new HashMap<>();

    private Mission() {
    }

    /**
     * A new mission with the target amount MissionsFactory gives for its type and object.
     */
    public Mission(int missionId, MissionType missionType, String objectType, int status) {
        this.missionId = missionId;
        this.missionType = missionType;
        this.objectType = objectType;
        this.status = status;
        // Only the target is computed here. active starts false, cooldown and objectsAmount start
        // at 0, and rewards start empty.
        this.taskAmount = MissionsFactory.getAmountForType(missionType, objectType);
    }

    public Mission(int missionId, MissionType missionType, String objectType, boolean active, int status,
                   long taskAmount, Map<String, Long> rewards) {
        this.missionId = missionId;
        this.missionType = missionType;
        this.objectType = objectType;
        this.active = active;
        this.status = status;
        this.taskAmount = taskAmount;
        // Copying the caller's map keeps later changes to either map separate. A null map throws
        // NullPointerException here.
        this.rewards = new HashMap<>(rewards);
    }

    public int getMissionId() {
        return missionId;
    }

    public void setMissionId(int missionId) {
        this.missionId = missionId;
    }

    public MissionType getMissionType() {
        return missionType;
    }

    public String getObjectType() {
        return objectType;
    }

    public void setObjectType(String objectType) {
        this.objectType = objectType;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public int getCooldown() {
        return cooldown;
    }

    public void setCooldown(int cooldown) {
        this.cooldown = cooldown;
    }

    public long getTaskAmount() {
        return taskAmount;
    }

    public void setTaskAmount(long taskAmount) {
        this.taskAmount = taskAmount;
    }

    public double getObjectsAmount() {
        return objectsAmount;
    }

    public void setObjectsAmount(double objectsAmount) {
        this.objectsAmount = objectsAmount;
    }

    public int getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(int orderNumber) {
        this.orderNumber = orderNumber;
    }

    public Map<String, Long> getRewards() {
        return rewards;
    }

    /**
     * Tutorial missions are those MissionType lists as tutorial missions.
     */
    @JsonIgnore
    public boolean isTutorial() {
        // Scans the tutorial list and compares enum constants by identity.
        for (MissionType type : MissionType.getTutorialMissions()) {
            if (type == missionType) return true;
        }
        return false;
    }

    public void addReward(String type, long count) {
        Long before = rewards.get(type);
        // A missing type counts as 0, so the amount adds to any earlier reward. For example, GOLD
        // 50 followed by addReward("GOLD", 25) gives 75.
        rewards.put(type, (before == null ? 0 : before) + count);
    }

    public void clearRewards() {
        rewards.clear();
    }

    public void decreaseCooldown() {
        // Counts down by one per call and stops at 0, never going negative.
        if (cooldown > 0) cooldown--;
    }

    public void doubleUpTaskAmount() {
        // Doubles the target in place, so a target of 500 becomes 1000 and a second call makes it
        // 2000.
        taskAmount *= 2;
    }

    private long reward(String type) {
        Long count = rewards.get(type);
        // A reward type that was never added reads as 0, so a mission without GOLD writes
        // GOLD_REWARD = 0.
        return count == null ? 0 : count;
    }

    @JsonIgnore
    @Override
    public String getUpdateString() {
        // active is written as 1 or 0. objectsAmount goes in through %s as Double.toString text,
        // such as 12.5, or 1.0E7 for large values. reward() supplies the two reward columns.
        return String.format(Locale.US, "UPDATE MISSIONS SET OBJECT_TYPE = '%s', STATUS = %d, ACTIVE = %d, COOLDOWN = %d, " +
                        "TASK_AMOUNT = %d, OBJECTS = %s, ORDER_NUMBER = %d, GOLD_REWARD = %d, " +
                        "GEMS_REWARD = %d WHERE MISSION_ID = %d",
                objectType, status, active ? 1 : 0, cooldown, taskAmount, objectsAmount, orderNumber, reward("GOLD"),
                reward("GEMS"), missionId);
    }
}
