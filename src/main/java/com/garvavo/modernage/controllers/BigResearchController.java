package com.garvavo.modernage.controllers;

import android.graphics.Bitmap;

import com.garvavo.modernage.enums.BigResearchGdxType;
import com.garvavo.modernage.enums.BigResearchType;
import com.garvavo.modernage.factories.BigResearchFactory;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.observer.GameControllerObserver;
import com.garvavo.modernage.repository.BigResearchRepository;
import com.garvavo.modernage.updated.BigResearchUpdated;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * The research tree: days researched per research. The current research gains one day every game
 * day and is finished once its days reach the research's total.
 */
public class BigResearchController implements GameControllerObserver {

    private static BigResearchController ourInstance;

    private final HashMap<BigResearchType, Integer> researchHashMap;
    private final List<Bitmap> bitmapFrame = new ArrayList<>();

    private BigResearchController() {
        HashMap<BigResearchType, Integer> stored = new BigResearchRepository().listAllHashMap();
        researchHashMap = stored == null ? new HashMap<>() : stored;
    }

    public static BigResearchController getInstance() {
        if (ourInstance == null) {
            ourInstance = new BigResearchController();
        }
        return ourInstance;
    }

    public void reset() {
        ourInstance = null;
    }

    public HashMap<BigResearchType, Integer> getResearchHashMap() {
        return researchHashMap;
    }

    public int getDays(BigResearchType type) {
        Integer days = type == null ? null : researchHashMap.get(type);
        return days == null ? 0 : days;
    }

    public int getLeftDays(BigResearchType type) {
        return Math.max(0, BigResearchFactory.getTotalDaysWithResearch(type) - getDays(type));
    }

    public boolean isFinish(BigResearchType type) {
        return getDays(type) > 0 && getLeftDays(type) == 0;
    }

    /** Progress of the research in whole percent. */
    public int getProcentProgress(BigResearchType type) {
        int total = BigResearchFactory.getTotalDaysWithResearch(type);
        return total <= 0 ? 0 : Math.min(100, getDays(type) * 100 / total);
    }

    /** Switches research; the days of the one left are stored, so its progress is kept. */
    public void setCurrentResearch(BigResearchType type) {
        BigResearchType previous = PlayerCountry.getInstance().getCurrentResearch();
        if (previous != null && previous != BigResearchType.RESEARCH_NOTHING && researchHashMap.containsKey(previous)) {
            new BigResearchRepository().update(previous, getDays(previous));
        }
        PlayerCountry.getInstance().setCurrentResearch(type);
        if (type != BigResearchType.RESEARCH_NOTHING) {
            store(type, getDays(type));
        }
    }

    /**
     * Sets the days researched of the type and writes them, adding its row the first time. The row
     * is inserted at once, not with the next save, so that a later update finds it.
     */
    private void store(BigResearchType type, int days) {
        boolean known = researchHashMap.containsKey(type);
        researchHashMap.put(type, days);
        if (known) {
            new BigResearchRepository().update(type, days);
        } else {
            new BigResearchRepository().createInsertStatement(type, days).executeInsert();
        }
    }

    /** Finishes the research at once. */
    public void endZeroDay(BigResearchType type) {
        store(type, BigResearchFactory.getTotalDaysWithResearch(type));
        finished(type);
    }

    private void finished(BigResearchType type) {
        if (PlayerCountry.getInstance().getCurrentResearch() == type) {
            PlayerCountry.getInstance().setCurrentResearch(BigResearchType.RESEARCH_NOTHING);
        }
        if (GameEngineController.getContext() instanceof BigResearchUpdated) {
            ((BigResearchUpdated) GameEngineController.getContext()).bigResearchUpdated(type);
        }
    }

    /** Researches not finished whose requirements are met. */
    public List<BigResearchType> getAvailableResearches() {
        List<BigResearchType> available = new ArrayList<>();
        for (BigResearchType type : BigResearchType.values()) {
            if (type != BigResearchType.RESEARCH_NOTHING && !isFinish(type) && !BigResearchFactory.isRequirementsDisable(type)) {
                available.add(type);
            }
        }
        return available;
    }

    /** The lowest relationship countries keep with the player: 30 once they respect and fear us. */
    public int getMinRelative() {
        return isFinish(BigResearchType.DIPLOMACY_FOUR_RESPECT_AFRAID) ? 30 : 0;
    }

    /** The research pictures of every branch, loaded once. */
    public List<Bitmap> getBitmapFrame() {
        if (bitmapFrame.isEmpty()) {
            for (BigResearchGdxType type : BigResearchGdxType.values()) {
                if (type != BigResearchGdxType.NOTHING_GDX) {
                    bitmapFrame.addAll(BigResearchFactory.getFrame(type));
                }
            }
        }
        return bitmapFrame;
    }

    @Override
    public void dayChangedEvent(Date currentDate) {
        BigResearchType current = PlayerCountry.getInstance().getCurrentResearch();
        if (current == null || current == BigResearchType.RESEARCH_NOTHING || isFinish(current)) {
            return;
        }
        researchHashMap.put(current, getDays(current) + 1);
        if (isFinish(current)) {
            store(current, getDays(current));
            finished(current);
        }
    }
}
