package com.garvavo.modernage.controllers;

import com.garvavo.modernage.enums.AchievementType;
import com.garvavo.modernage.models.Achievements;
import com.garvavo.modernage.repository.AchievementRepository;

/**
 * Achievements of the current game (ACHIEVEMENTS table) and of all games (kept in the shared
 * preferences). A value of 1 means reached; battle counters count up.
 */
public class AchievementController {

    private static final String GLOBAL_PREFIX = "Achievement_";
    private static final int[] ANNEX_STEPS = {1, 5, 15};
    private static final double[] GOLD_AMOUNT_STEPS = {100_000, 1_000_000, 10_000_000};
    private static final double[] GOLD_INCOME_STEPS = {1_000, 10_000, 100_000};

    private static AchievementController ourInstance;

    private Achievements localAchievements;
    private final Achievements achievements = new Achievements();
    private boolean pending;

    private AchievementController() {
        localAchievements = new AchievementRepository().load();
        if (localAchievements == null) {
            resetLocalAchievements();
        }
        for (AchievementType type : AchievementType.values()) {
            achievements.setAchievementByType(type.name(), GameEngineController.getShared().getInt(GLOBAL_PREFIX + type.name(), 0));
        }
    }

    public static AchievementController getInstance() {
        if (ourInstance == null) {
            ourInstance = new AchievementController();
        }
        return ourInstance;
    }

    /** The instance when one exists, without creating it. */
    public static AchievementController getController() {
        return ourInstance;
    }

    public void reset() {
        ourInstance = null;
    }

    public Achievements getLocalAchievements() {
        return localAchievements;
    }

    /** The achievements reached in any game. */
    public Achievements getAchievements() {
        return achievements;
    }

    public void resetLocalAchievements() {
        localAchievements = new Achievements();
        new AchievementRepository().save(localAchievements);
    }

    /** Forgets the achievements of all games. */
    public void resetGlobalAchievements() {
        for (AchievementType type : AchievementType.values()) {
            GameEngineController.getShared().edit().remove(GLOBAL_PREFIX + type.name()).apply();
            achievements.setAchievementByType(type.name(), 0);
        }
    }

    public void setLocalAchievementByType(String type, int value) {
        localAchievements.setAchievementByType(type, value);
        pending = true;
    }

    /** Marks the achievement reached in this game and in all games. */
    public void applyAchievement(AchievementType type) {
        setLocalAchievementByType(type.name(), 1);
        achievements.setAchievementByType(type.name(), 1);
        GameEngineController.getShared().edit().putInt(GLOBAL_PREFIX + type.name(), 1).apply();
    }

    /** Writes changed achievements to the database. */
    public void checkForPendingAchievements() {
        if (pending) {
            pending = false;
            new AchievementRepository().update(localAchievements);
        }
    }

    public void checkAchievementsAnnexation(int annexed) {
        for (int i = 0; i < ANNEX_STEPS.length; i++) {
            if (annexed >= ANNEX_STEPS[i]) {
                setLocalAchievementByType("MILITARY_ANNEX_" + (i + 1), 1);
            }
        }
    }

    public void checkAchievementsGoldAmount(double budget) {
        for (int i = 0; i < GOLD_AMOUNT_STEPS.length; i++) {
            if (budget >= GOLD_AMOUNT_STEPS[i]) {
                setLocalAchievementByType("GOLD_AMOUNT_" + (i + 1), 1);
            }
        }
    }

    public void checkAchievementsGoldIncome(double income) {
        for (int i = 0; i < GOLD_INCOME_STEPS.length; i++) {
            if (income >= GOLD_INCOME_STEPS[i]) {
                setLocalAchievementByType("GOLD_INCOME_" + (i + 1), 1);
            }
        }
    }

    public void countPlayerBattle() {
        localAchievements.setTotalBattles(localAchievements.getTotalBattles() + 1);
        pending = true;
    }

    public void countPlayerBattleWin() {
        localAchievements.setTotalVictories(localAchievements.getTotalVictories() + 1);
        pending = true;
    }
}
