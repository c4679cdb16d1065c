package com.garvavo.modernage.controllers;

import com.garvavo.modernage.R;
import com.garvavo.modernage.enums.MilitaryBuildingType;
import com.garvavo.modernage.enums.QueueItemType;
import com.garvavo.modernage.factories.MilitaryBuildFactory;
import com.garvavo.modernage.models.CostBuild;
import com.garvavo.modernage.models.MilitaryQueueItem;
import com.garvavo.modernage.models.MilitaryResources;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.observer.GameControllerObserver;
import com.garvavo.modernage.repository.QueueItemRepository;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Military goods production (swords, spears, bows, shields, helmets, ships). Every good switched on
 * in the player's military resources is made each day at 1 / build time units (times the bonus),
 * using its share of the good's material costs; a good whose materials run out is switched off.
 * The military queue items are kept and saved with the game.
 */
public class MilitaryResourcesController implements GameControllerObserver {

    private static MilitaryResourcesController ourInstance;

    private final List<MilitaryQueueItem> militaryQueueItems;

    @SuppressWarnings("unchecked")
    private MilitaryResourcesController() {
        List<?> stored = new QueueItemRepository().listAll("COUNTRY_ID", PlayerCountry.getInstance().getId(), QueueItemType.MILITARY);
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

    /** Production multiplier: 1 plus 5% per military research level, raised by a military law. */
    public BigDecimal getMilitaryBonusResourceProduction() {
        BigDecimal research = BigDecimal.valueOf(ResearchController.getInstance().getResearch().getMilitaryLevel() * 0.05);
        return BigDecimal.ONE.add(research).multiply(LawsController.getInstance().getMilitaryProductionCoeff());
    }

    /** Days one unit of the good takes, shortened by a military law. */
    public BigDecimal getBuildTime(MilitaryBuildingType type) {
        return BigDecimal.valueOf(MilitaryBuildFactory.costBuild(type).getTime())
                .divide(LawsController.getInstance().getMilitaryProductionCoeff(), 4, RoundingMode.HALF_UP);
    }

    private static boolean isProduced(MilitaryResources resources, MilitaryBuildingType type) {
        switch (type) {
            case BOW:
                return resources.getProduceStatusBows() == 1;
            case HELMET:
                return resources.getProduceStatusHelmets() == 1;
            case SHIELD:
                return resources.getProduceStatusShields() == 1;
            case SHIP:
                return resources.getProduceStatusShips() == 1;
            case SPEAR:
                return resources.getProduceStatusSpears() == 1;
            default:
                return resources.getProduceStatusSwords() == 1;
        }
    }

    private static void stopProduction(MilitaryResources resources, MilitaryBuildingType type) {
        switch (type) {
            case BOW:
                resources.setProduceStatusBows(0);
                break;
            case HELMET:
                resources.setProduceStatusHelmets(0);
                break;
            case SHIELD:
                resources.setProduceStatusShields(0);
                break;
            case SHIP:
                resources.setProduceStatusShips(0);
                break;
            case SPEAR:
                resources.setProduceStatusSpears(0);
                break;
            default:
                resources.setProduceStatusSwords(0);
                break;
        }
    }

    @Override
    public void dayChangedEvent(Date currentDate) {
        PlayerCountry player = PlayerCountry.getInstance();
        MilitaryResources resources = player.getMilitaryResources();
        BigDecimal bonus = getMilitaryBonusResourceProduction();
        for (MilitaryBuildingType type : MilitaryBuildingType.values()) {
            if (!isProduced(resources, type)) {
                continue;
            }
            CostBuild cost = MilitaryBuildFactory.costBuild(type);
            BigDecimal share = bonus.divide(BigDecimal.valueOf(cost.getTime()), 4, RoundingMode.DOWN);
            boolean enough = true;
            for (Map.Entry<Enum, BigDecimal> entry : cost.getCostBuild().entrySet()) {
                if (!player.getHaveResourcesByType(entry.getKey(), entry.getValue().multiply(share))) {
                    enough = false;
                    break;
                }
            }
            if (!enough) {
                stopProduction(resources, type);
                NewsController.getInstance().addNews(GameEngineController.getString(
                        R.string.tutorial_production_of_military_equipment_stopped), 105);
                continue;
            }
            for (Map.Entry<Enum, BigDecimal> entry : cost.getCostBuild().entrySet()) {
                player.addResourcesByType(entry.getKey(), entry.getValue().multiply(share).negate());
            }
            player.addMilitaryResource(type);
        }
    }
}
