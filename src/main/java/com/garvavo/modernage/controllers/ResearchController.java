/*
 * Keeps the player's research levels in one Research record and plugs them into the shared
 * build-queue logic as batch items keyed by industry type. The record is loaded from the
 * repository, or created on first use. The queue asks this class for base days, a speed factor and
 * new items. When a study ends it calls complete, which raises that type's level and writes the
 * record back. Level-based multipliers for fossil goods are read off the same record.
 */
package com.garvavo.modernage.controllers;

import com.garvavo.modernage.enums.IndustryType;
import com.garvavo.modernage.enums.QueueItemType;
import com.garvavo.modernage.fragments.MissionResearchFragment;
import com.garvavo.modernage.models.Research;
import com.garvavo.modernage.models.ResearchQueueItem;
import com.garvavo.modernage.repository.ResearchRepository;
import com.garvavo.modernage.utils.UpdatesListener;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.List;

/**
 * The player's research levels in food, fossil and military production. A research of a kind runs
 * as one batch and raises its level by one; each level takes longer, and the religion changes the
 * study time.
 */
public class ResearchController extends BuildQueueController<IndustryType, ResearchQueueItem> {

    /**
     * Days added for each level already reached; see getBaseDays.
     */
    private static final double DAYS_PER_LEVEL = 30;

    private static ResearchController ourInstance;

    private final Research research;

    private ResearchController() {
        super(QueueItemType.RESEARCH);
        // A missing record is created and saved at once, so the repository holds one from the
        // first access on.
        Research stored = new ResearchRepository().load();
        if (stored == null) {
            stored = new Research();
            new ResearchRepository().save(stored);
        }
        research = stored;
    }

    public static ResearchController getInstance() {
        if (ourInstance == null) {
            ourInstance = new ResearchController();
        }
        return ourInstance;
    }

    /**
     * Only drops the cached instance; the next getInstance builds a new one and reloads the
     * record.
     */
    public void reset() {
        ourInstance = null;
    }

    public Research getResearch() {
        return research;
    }

    public List<ResearchQueueItem> getResearchQueue() {
        return queueItems;
    }

    public ResearchQueueItem getResearchByType(IndustryType type) {
        return getItem(type);
    }

    public int getDaysLeftForType(IndustryType type) {
        return getDaysLeft(type).intValue();
    }

    /** Fossil production multiplier: 10% per fossil research level. */
    public BigDecimal getFossilCoeff() {
        return BigDecimal.ONE.add(BigDecimal.valueOf(research.getFossilLevel() * 0.1));
    }

    /** Fossil building speed: 5% per fossil research level. */
    public BigDecimal getFossilBuildingCoeff() {
        return BigDecimal.ONE.add(BigDecimal.valueOf(research.getFossilLevel() * 0.05));
    }

    @Override
    protected boolean isBatch() {
        return true;
    }

    @Override
    protected ResearchQueueItem createItem(IndustryType type, BigInteger amount, BigInteger days, int countryId) {
        return new ResearchQueueItem(type, amount, days, countryId);
    }

    @Override
    protected double getBaseDays(IndustryType type) {
        // A study from level 2 takes 30 * 3 = 90 base days.
        return DAYS_PER_LEVEL * (research.getLevelForType(type) + 1);
    }

    @Override
    protected BigDecimal getSpeedCoeff(IndustryType type) {
        // The inverse of the religion's study-time factor, kept to four decimals: a factor of 1.25
        // gives 0.8000, and 2 gives 0.5000.
        return BigDecimal.ONE.divide(BigDecimal.valueOf(GameEngineController.getInstance().getReligionController().getStudyTimeCoef()), 4, RoundingMode.HALF_UP);
    }

    @Override
    protected void queueChanged() {
        UpdatesListener.updateFrag(MissionResearchFragment.class);
    }

    @Override
    protected void complete(IndustryType type, long amount) {
        // The finished amount is added to the current level. FOOD and FOSSIL have their own
        // setters, and every other type goes to the military level.
        int level = (int) (research.getLevelForType(type) + amount);
        switch (type) {
            case FOOD:
                research.setFoodLevel(level);
                break;
            case FOSSIL:
                research.setFossilLevel(level);
                break;
            default:
                research.setMilitaryLevel(level);
                break;
        }
        new ResearchRepository().update(research);
    }
}
