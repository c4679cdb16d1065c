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
 * Military goods production (swords, spears, bows, shields, helmets, ships). Every good is made
 * each day at 1 / build time units (times the bonus) while its materials last, using its share of
 * the good's material costs. The produce status marks a good in production: it is cleared, with
 * a news item, when the materials run out and set again once they suffice. The military queue
 * items are kept and saved with the game.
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

    private static void setProduced(MilitaryResources resources, MilitaryBuildingType type, int status) {
        switch (type) {
            case BOW:
                resources.setProduceStatusBows(status);
                break;
            case HELMET:
                resources.setProduceStatusHelmets(status);
                break;
            case SHIELD:
                resources.setProduceStatusShields(status);
                break;
            case SHIP:
                resources.setProduceStatusShips(status);
                break;
            case SPEAR:
                resources.setProduceStatusSpears(status);
                break;
            default:
                resources.setProduceStatusSwords(status);
                break;
        }
    }

    @Override
    public void dayChangedEvent(Date currentDate) {
        // Nothing is made before the player has chosen a country: the missions counting the goods
        // exist only from then on.
        if (!GameEngineController.getShared().getBoolean("FirstLoadGameSelectCountry", false)) {
            return;
        }
        PlayerCountry player = PlayerCountry.getInstance();
        MilitaryResources resources = player.getMilitaryResources();
        BigDecimal bonus = getMilitaryBonusResourceProduction();
        for (MilitaryBuildingType type : MilitaryBuildingType.values()) {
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
                if (isProduced(resources, type)) {
                    setProduced(resources, type, 0);
                    NewsController.getInstance().addNews(GameEngineController.getString(
                            R.string.tutorial_production_of_military_equipment_stopped), 105);
                    // The tutorial challenge on stopped production highlights this product's row.
                    GameEngineController.getShared().edit().putInt("TutorialMilitaryProduct", type.ordinal()).apply();
                }
                continue;
            }
            setProduced(resources, type, 1);
            for (Map.Entry<Enum, BigDecimal> entry : cost.getCostBuild().entrySet()) {
                player.addResourcesByType(entry.getKey(), entry.getValue().multiply(share).negate());
            }
            player.addMilitaryResource(type);
        }
    }
}
