package com.garvavo.modernage.controllers;

import com.garvavo.modernage.enums.MilitaryBuildingType;
import com.garvavo.modernage.enums.QueueItemType;
import com.garvavo.modernage.factories.MilitaryBuildFactory;
import com.garvavo.modernage.models.MilitaryQueueItem;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.observer.GameControllerObserver;
import com.garvavo.modernage.repository.QueueItemRepository;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Military goods production (swords, spears, bows, shields, helmets, ships). Each queue item is a
 * running production line of its type: every day each line adds one production step through
 * PlayerCountry.addMilitaryResource.
 */
public class MilitaryResourcesController implements GameControllerObserver {

    private static MilitaryResourcesController ourInstance;

    private final List<MilitaryQueueItem> militaryQueueItems;

    @SuppressWarnings("unchecked")
    private MilitaryResourcesController() {
        List<? extends Object> stored = new QueueItemRepository().listAll("COUNTRY_ID", PlayerCountry.getInstance().getId(), QueueItemType.MILITARY);
        militaryQueueItems = stored == null ? new ArrayList<>() : new ArrayList<>((List<MilitaryQueueItem>) stored);
    }

    public static MilitaryResourcesController getInstance() {
        if (ourInstance == null) {
            ourInstance = new MilitaryResourcesController();
        }
        return ourInstance;
    }

    public void reset() {
        ourInstance = null;
    }

    public List<MilitaryQueueItem> getMilitaryQueueItems() {
        return militaryQueueItems;
    }

    /** Production multiplier: 1 plus 5% per military research level, raised by the military law. */
    public BigDecimal getMilitaryBonusResourceProduction() {
        BigDecimal research = BigDecimal.valueOf(ResearchController.getInstance().getResearch().getMilitaryLevel() * 0.05);
        return BigDecimal.ONE.add(research).multiply(LawsController.getInstance().getMilitaryProductionCoeff());
    }

    /** Days one unit of the good takes, shortened by the military law. */
    public BigDecimal getBuildTime(MilitaryBuildingType type) {
        return BigDecimal.valueOf(MilitaryBuildFactory.costBuild(type).getTime())
                .divide(LawsController.getInstance().getMilitaryProductionCoeff(), 4, RoundingMode.HALF_UP);
    }

    @Override
    public void dayChangedEvent(Date currentDate) {
        PlayerCountry player = PlayerCountry.getInstance();
        for (MilitaryQueueItem item : militaryQueueItems) {
            MilitaryBuildingType type = (MilitaryBuildingType) (Object) item.getType();
            for (BigInteger i = BigInteger.ZERO; i.compareTo(item.getAmount()) < 0; i = i.add(BigInteger.ONE)) {
                player.addMilitaryResource(type);
            }
        }
    }
}
