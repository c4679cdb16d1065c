package com.garvavo.modernage.controllers;

import com.garvavo.modernage.enums.AchievementType;
import com.garvavo.modernage.models.Achievements;
import com.garvavo.modernage.repository.AchievementRepository;

/**
 * Achievements of the current game (ACHIEVEMENTS table: 0 not reached, 1 reached with the reward
 * waiting, 2 reward taken) and the main ones reached in any game (shared preferences). Reaching
 * one refreshes the missions screen's achievement list.
 */
public class AchievementController {

    private static final String GLOBAL_PREFIX = "Achievement_";
    private static final double[] ANNEX_STEPS = {1, 10, 15};
    private static final double[] GOLD_AMOUNT_STEPS = {100_000, 10_000_000, 100_000_000};
    private static final double[] GOLD_INCOME_STEPS = {1_000, 100_000, 1_000_000};
    private static final double[] RANK_BATTLES = {10, 50, 100, 500};
    private static final double[] WINS_STEPS = {10, 50, 100, 500};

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

    /** A new game starts with no achievement reached. */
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

    /** Marks the achievement reached in this game (unless it was already) and in all games. */
    public void applyAchievement(AchievementType type) {
        reach(type.name());
        achievements.setAchievementByType(type.name(), 1);
        GameEngineController.getShared().edit().putInt(GLOBAL_PREFIX + type.name(), 1).apply();
    }

    /** Sets the achievement reached, unless it already is (its reward may be taken already). */
    private void reach(String type) {
        Integer value = localAchievements.getAchievementsMap().get(type);
        if (value != null && value != 0) {
            return;
        }
        setLocalAchievementByType(type, 1);
        MissionsController missions = MissionsController.getController();
        if (missions != null) {
            missions.updateAchievements(true);
        }
    }

    /** Writes changed achievements to the database. */
    public void checkForPendingAchievements() {
        if (pending) {
            pending = false;
            new AchievementRepository().update(localAchievements);
        }
    }

    private void reachSteps(String prefix, double value, double[] steps) {
        for (int i = 0; i < steps.length; i++) {
            if (value >= steps[i]) {
                reach(prefix + (i + 1));
            }
        }
    }

    public void checkAchievementsAnnexation(int annexed) {
        reachSteps("MILITARY_ANNEX_", annexed, ANNEX_STEPS);
    }

    public void checkAchievementsGoldAmount(double budget) {
        reachSteps("GOLD_AMOUNT_", budget, GOLD_AMOUNT_STEPS);
    }

    public void checkAchievementsGoldIncome(double income) {
        reachSteps("GOLD_INCOME_", income, GOLD_INCOME_STEPS);
    }

    public void countPlayerBattle() {
        localAchievements.setTotalBattles(localAchievements.getTotalBattles() + 1);
        pending = true;
        reachSteps("MILITARY_RANK_", localAchievements.getTotalBattles(), RANK_BATTLES);
    }

    public void countPlayerBattleWin() {
        localAchievements.setTotalVictories(localAchievements.getTotalVictories() + 1);
        pending = true;
        reachSteps("MILITARY_WINS_", localAchievements.getTotalVictories(), WINS_STEPS);
    }
}
