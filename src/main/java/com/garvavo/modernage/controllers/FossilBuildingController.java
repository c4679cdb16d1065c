/*
 * Keeps the country's queue of fossil-resource buildings under construction, counts its days down
 * on each day-changed event and, when a building is finished, adds it to the player's stock, posts
 * news and saves the changes. It also keeps a running electricity consumption total, seeded in the
 * constructor from the player's existing buildings and changed through addElectricity and
 * decElectricity, which FossilResourcesController adds to its consumption sum. addBuildingToQueue
 * merges a new order into the first queue item of the same type. Removal zeroes an item's amount
 * and days rather than dropping it from the list. Wood, stone and gold costs come from
 * FossilBuildFactory and are refunded when queues or buildings are removed, while build time comes
 * from calculateDays.
 */
package com.garvavo.modernage.controllers;

import android.content.Context;

import com.garvavo.modernage.R;
import com.garvavo.modernage.enums.FossilBuildingType;
import com.garvavo.modernage.enums.MissionType;
import com.garvavo.modernage.enums.OtherResourceType;
import com.garvavo.modernage.enums.QueueItemType;
import com.garvavo.modernage.factories.FossilBuildFactory;
import com.garvavo.modernage.factories.StringsFactory;
import com.garvavo.modernage.fragments.ProductionFossilFragment;
import com.garvavo.modernage.models.FossilBuilding;
import com.garvavo.modernage.models.FossilBuildingQueueItem;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.observer.GameControllerObserver;
import com.garvavo.modernage.repository.DatabaseRepositoryImpl;
import com.garvavo.modernage.repository.FossilBuildingRepository;
import com.garvavo.modernage.repository.QueueItemRepository;
import com.garvavo.modernage.utils.KievanLog;
import com.garvavo.modernage.utils.UpdatesListener;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class FossilBuildingController implements GameControllerObserver {

    /**
     * Lazily created singleton; reset() clears it so the next getInstance reloads the queue and
     * recomputes consumption for the current player.
     */
    private static FossilBuildingController ourInstance;
    private QueueItemRepository repository = new QueueItemRepository();
    /**
     * Loaded from QueueItemRepository for this country; items whose amount has dropped to zero
     * stay in the list, so lookups by type can still find them.
     */
    private List<FossilBuildingQueueItem> fossilBuildingQueueItems;

    /**
     * Sum over all fossil buildings of count times the per-building energy figure from
     * FossilBuildFactory.
     */
    private double electricityConsumption;

    /**
     * A null result from the repository becomes an empty list, so every other method can iterate
     * without a null check.
     */
    private FossilBuildingController(int countryId) {
        fossilBuildingQueueItems = (List<FossilBuildingQueueItem>) repository.listAll("COUNTRY_ID", countryId, QueueItemType.FOSSIL_BUILDING);
        if (fossilBuildingQueueItems == null) {
            fossilBuildingQueueItems = new ArrayList<>();
        }

        for (FossilBuilding building : PlayerCountry.getInstance().getFossilBuildings()) {
            electricityConsumption += building.getAmount() * FossilBuildFactory.costBuild(building.getType()).getEnergy();
        }
    }

    public static FossilBuildingController getInstance() {
        if (ourInstance == null) {
            ourInstance = new FossilBuildingController(PlayerCountry.getInstance().getId());
        }
        return ourInstance;
    }

    /**
     * Only the static reference is cleared; code still holding this object keeps using its old
     * list and total.
     */
    public void reset() {
        ourInstance = null;
    }

    public List<FossilBuildingQueueItem> getFossilBuildingQueueItems() {
        return fossilBuildingQueueItems;
    }

    /**
     * Returns the first item of that type, or null if the type was never queued.
     */
    public FossilBuildingQueueItem getFossilBuildingQueueItem(FossilBuildingType type) {
        for (FossilBuildingQueueItem item : fossilBuildingQueueItems) {
            if (item.getType().equals(type)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Gives the same result as getQueueSize: the first matching item's amount, or zero.
     */
    public BigInteger getFossilBuildingQueueItemsByType(FossilBuildingType type) {
        for (FossilBuildingQueueItem item : fossilBuildingQueueItems) {
            if (item.getType().equals(type)) {
                return item.getAmount();
            }
        }
        return BigInteger.ZERO;
    }

    /**
     * Turns the build time into whole days and either creates a saved queue item or adds the
     * amount and days to the existing one, so a second order finishes only after the days already
     * queued. Example: calculateDays giving 2.5 makes 3 days, and an item with 4 days left then
     * has 7.
     */
    public void addBuildingToQueue(FossilBuildingType buildingType, BigInteger buildingAmount) {
        FossilBuildingQueueItem item = getBuildingByType(buildingType);

        BigDecimal daysTemp = calculateDays(buildingType, buildingAmount);
        BigInteger days;
        // calculateDays never returns less than the amount, so only an amount below one reaches
        // this branch; it is still charged one day.
        if (daysTemp.compareTo(BigDecimal.ONE) < 0) {
            days = BigInteger.ONE;
        } else {
            // HALF_UP rounding, so 4.5 days become 5 and 4.4 become 4.
            days = daysTemp.setScale(0, RoundingMode.HALF_UP).toBigInteger();
        }

        if (item == null) {
            item = new FossilBuildingQueueItem(buildingType, buildingAmount, days, PlayerCountry.getInstance().getId());
            repository.save(item, QueueItemType.FOSSIL_BUILDING);
            fossilBuildingQueueItems.add(item);
        } else {
            item.setAmount(item.getAmount().add(buildingAmount));
            item.setDaysLeft(item.getDaysLeft().add(days));
            new DatabaseRepositoryImpl().update(item);
        }
    }

    private FossilBuildingQueueItem getBuildingByType(FossilBuildingType building) {
        for (FossilBuildingQueueItem item : fossilBuildingQueueItems) {
            if (item.getType().equals(building)) {
                return item;
            }
        }
        return null;
    }

    public BigInteger getQueueSize(FossilBuildingType buildingType) {
        for (FossilBuildingQueueItem item : fossilBuildingQueueItems) {
            if (item.getType().equals(buildingType)) {
                return item.getAmount();
            }
        }
        return BigInteger.ZERO;
    }

    /**
     * Returns an empty string both when the type is not queued and when its days are zero;
     * otherwise CalendarController formats the remaining day count.
     */
    public String getEndDate(FossilBuildingType fossilBuildingType) {
        for (FossilBuildingQueueItem item: fossilBuildingQueueItems) {
            if (item.getType().equals(fossilBuildingType)) {
                BigInteger daysLeft = item.getDaysLeft();
                if (daysLeft.equals(BigInteger.ZERO)) {
                    return "";
                } else {
                    return CalendarController.getInstance().getFormatTime(daysLeft);
                }
            }
        }
        return "";
    }

    public BigInteger getDaysLeft(FossilBuildingType buildingType) {
        for (FossilBuildingQueueItem item : fossilBuildingQueueItems) {
            if (item.getType().equals(buildingType)) {
                return item.getDaysLeft();
            }
        }
        return BigInteger.ZERO;
    }

    /**
     * The refund uses the caller's amount, not the queue size, before the whole queue item for the
     * type is zeroed.
     */
    public void removeBuildingsFromQueue(FossilBuildingType buildingType, BigInteger amount) {
        restoreOfResources(buildingType, amount);
        removeAllFromQueue(buildingType);
    }

    /**
     * Refunds are keyed by the type names as strings: SAWMILL for wood, QUARRY for stone and GOLD.
     */
    private void restoreOfResources(FossilBuildingType buildingType, BigInteger amount) {
        PlayerCountry player = PlayerCountry.getInstance();

        player.addResourcesByType(String.valueOf(FossilBuildingType.SAWMILL),
                calculateWoodNeeded(buildingType, amount));

        player.addResourcesByType(String.valueOf(FossilBuildingType.QUARRY),
                calculateStoneNeeded(buildingType, amount));

        player.addResourcesByType(String.valueOf(OtherResourceType.GOLD),
                new BigDecimal(calculateGoldNeeded(buildingType, amount)));
    }

    /**
     * Rescales every active item's remaining days. The change is days × (coefficient − 1), rounded
     * away from zero, and is subtracted; the result is then kept between the amount and the
     * untruncated-then-truncated calculateDays total. Example: 10 days with coefficient 1.25 gives
     * a change of 2.5, rounded to 3, so 7 days; coefficient 0.75 gives −3, so 13, which is then
     * capped by the maximum. The new values are only set in memory here.
     */
    public void changeDaysLeft(BigDecimal daysChangeCoefficient) {
        for (FossilBuildingQueueItem item : fossilBuildingQueueItems) {
            if (item.getAmount().equals(BigInteger.ZERO)) {
                continue;
            }
            // toBigInteger drops the fraction, so a 8.7-day total caps at 8.
            BigInteger maxDaysLeft = calculateDays(item.getType(), item.getAmount()).toBigInteger();
            BigInteger changeCoefficient = new BigDecimal(item.getDaysLeft())
                    .multiply(daysChangeCoefficient.subtract(BigDecimal.ONE)).
                            setScale(0, BigDecimal.ROUND_UP).toBigInteger();
            BigInteger newDaysLeft = item.getDaysLeft().subtract(changeCoefficient);

            if (newDaysLeft.compareTo(item.getAmount()) < 0) {
                newDaysLeft = item.getAmount();
            }
            if (newDaysLeft.compareTo(maxDaysLeft) > 0) {
                newDaysLeft = maxDaysLeft;
            }
            item.setDaysLeft(newDaysLeft);
            // The fragment refresh runs once per active item.
            UpdatesListener.updateFrag(ProductionFossilFragment.class);
        }
    }

    /**
     * Walks items in reverse and moves each active one a day forward. Days left drop by one,
     * floored at zero, and a building is finished once the days left are at or below the time
     * needed for one fewer building. Example: amount 3 at 3 days each, 9 days queued: at 6 days
     * left the first completes, at 3 the second, and at 0 the last, since calculateDays of zero is
     * zero. At most one building per item finishes per day.
     */
    @Override
    public synchronized void dayChangedEvent(Date currentDate) {
        for (int i = fossilBuildingQueueItems.size() - 1; i >= 0; i--) {
            FossilBuildingQueueItem item = fossilBuildingQueueItems.get(i);
            // Fully finished or cleared items are skipped entirely.
            if (item.getAmount().equals(BigInteger.ZERO) && item.getDaysLeft().equals(BigInteger.ZERO)) continue;

            // An item with no buildings left but leftover days has its days cleared and saved.
            if (item.getAmount().equals(BigInteger.ZERO) && !item.getDaysLeft().equals(BigInteger.ZERO)) {
                item.setDaysLeft(BigInteger.ZERO);
                DatabaseRepositoryImpl repository = new DatabaseRepositoryImpl();
                repository.update(item);
            } else {
                BigInteger newDays = item.getDaysLeft().subtract(BigInteger.ONE);
                if (newDays.compareTo(BigInteger.ZERO) <= 0) {
                    newDays = BigInteger.ZERO;
                }
                item.setDaysLeft(newDays);

                BigInteger amount = item.getAmount().subtract(BigInteger.ONE);
                BigDecimal remainingDays = calculateDays(item.getType(), amount);

                // compareTo ignores scale, so the whole-number value compares correctly with the
                // one-decimal remainingDays.
                BigDecimal daysLeftDec = new BigDecimal(String.valueOf(item.getDaysLeft()));

                // Once the days left fit into the time needed for the rest of the queue,
                // one building is complete
                if (daysLeftDec.compareTo(remainingDays) <= 0) {
                    KievanLog.main("FossilBuildingController -> built " + item.getType());
                    // buildBuilding raises the player's count, adds its electricity use and saves
                    // the building.
                    buildBuilding(item.getType(), 1);

                    Context context = GameEngineController.getContext();
                    NewsController newsController = GameEngineController.getInstance().getNewsController();
                    // The news text is formatted with the localised name that StringsFactory maps
                    // from the building type.
                    String buildNewsText = context.getString(R.string.news_military_building_complete,
                            context.getString(StringsFactory.getProductionBuild(String.valueOf(item.getType()))));
                    newsController.addNews(buildNewsText, 100);

                    // The days were already reduced above; only the amount changes here before the
                    // item is saved.
                    item.setAmount(item.getAmount().subtract(BigInteger.ONE));
                    QueueItemRepository repository = new QueueItemRepository();
                    repository.update(item);
                }
            }
        }
        // One refresh after all items, including when none changed.
        UpdatesListener.updateFrag(ProductionFossilFragment.class);
    }

    /**
     * Adds the buildings to the player's stock, raises consumption and saves. The count is raised
     * before the electricity check, so a new power plant that ends a shortage completes the
     * tutorial mission right away.
     */
    public void buildBuilding(FossilBuildingType buildingType, long amount) {

        PlayerCountry player = PlayerCountry.getInstance();
        FossilBuilding building = player.getFossilBuildingByType(buildingType);
        building.addBuildings(amount);
        addElectricity(buildingType, amount);

        FossilBuildingRepository repository = new FossilBuildingRepository();
        repository.update(building);

        if (buildingType.equals(FossilBuildingType.POWER_PLANT) &&
                FossilResourcesController.getInstance().isElectricityEnough()) {
            MissionsController.getController().completionMissionTutorial(
                    MissionType.TUTORIAL_ELECTRICITY_DEFICIT);
        }
    }

    /**
     * Subtracts count × per-building energy from the running total.
     */
    public void decElectricity(FossilBuildingType type, long amount) {
        electricityConsumption -= amount * FossilBuildFactory.costBuild(type).getEnergy();
    }

    public void addElectricity(FossilBuildingType type, long amount) {
        electricityConsumption += amount * FossilBuildFactory.costBuild(type).getEnergy();
    }

    public double getElectricityConsumption() {
        return electricityConsumption;
    }

    /**
     * Wood cost is stored under the SAWMILL key and multiplied by the amount.
     */
    public BigDecimal calculateWoodNeeded(FossilBuildingType type, BigInteger amount) {
        return FossilBuildFactory.costBuild(type).getCost(FossilBuildingType.SAWMILL).multiply(new BigDecimal(amount));
    }

    /**
     * Stone cost is stored under the QUARRY key and multiplied by the amount.
     */
    public BigDecimal calculateStoneNeeded(FossilBuildingType type, BigInteger amount) {
        return FossilBuildFactory.costBuild(type).getCost(FossilBuildingType.QUARRY).multiply(new BigDecimal(amount));
    }

    /**
     * The per-building gold cost is truncated to a whole number before multiplying, so 12.7 gold
     * for 3 buildings gives 36.
     */
    public BigInteger calculateGoldNeeded(FossilBuildingType type, BigInteger amount) {
        return FossilBuildFactory.costBuild(type).getCost(OtherResourceType.GOLD).toBigInteger().multiply(amount);
    }

    /**
     * Build time: amount × base days, divided by the research coefficient to two decimals rounded
     * down; then each of the law, religion and officer coefficients c multiplies the value by (2 −
     * c); the result is rounded to one decimal. Example: 2 buildings at 10 days with research 1.25
     * gives 16.00, and law 1.1 gives 16 − 1.6 = 14.4.
     */
    public BigDecimal calculateDays(FossilBuildingType type, BigInteger amount) {
        BigDecimal countOfFabrics = new BigDecimal(amount);

        BigDecimal baseDays = countOfFabrics.multiply(BigDecimal.valueOf(FossilBuildFactory.getDays(type)));
        BigDecimal timeWithDiscount = baseDays.divide(GameEngineController.getInstance().getResearchController().getFossilBuildingCoeff(), 2, BigDecimal.ROUND_DOWN);
        BigDecimal calc = timeWithDiscount.subtract(timeWithDiscount.multiply(GameEngineController.getInstance().getLawsController().getFactoriesMinesBuildCoeff().subtract(BigDecimal.ONE)));
        calc = calc.subtract(calc.multiply(GameEngineController.getInstance().getReligionController().getBuildSpeedCoeff().subtract(BigDecimal.ONE)));
        calc = calc.subtract(calc.multiply(OfficersController.getInstance().getBuildSpeedCoeff().subtract(BigDecimal.ONE)));

        calc = calc.setScale(1, BigDecimal.ROUND_HALF_UP);

        // At least one day per building
        if (calc.compareTo(countOfFabrics) <= 0) {
            // With amount zero this yields zero, which lets dayChangedEvent finish the last
            // building when days left reach zero.
            calc = countOfFabrics;
        }

        return calc;
    }

    /**
     * Zeroes amount and days of every active item of the type and saves each; items stay in the
     * list.
     */
    public void removeAllFromQueue(FossilBuildingType buildingType) {
        for (int i = fossilBuildingQueueItems.size() - 1; i >= 0; i--) {
            FossilBuildingQueueItem item = fossilBuildingQueueItems.get(i);
            if (!item.getAmount().equals(BigInteger.ZERO)) {
                if (item.getType().equals(buildingType)) {
                    item.setAmount(BigInteger.ZERO);
                    item.setDaysLeft(BigInteger.ZERO);
                    DatabaseRepositoryImpl repository = new DatabaseRepositoryImpl();
                    repository.update(item);
                }
            }
        }
    }

    /**
     * Adds the mapped counts to matching player buildings, updates consumption and saves each;
     * types missing from the map are left alone.
     */
    public void addFossilBuildings(HashMap<FossilBuildingType, Integer> mapWithNumberBuildings) {
        for (FossilBuilding building : PlayerCountry.getInstance().getFossilBuildings()) {
            Integer amount = mapWithNumberBuildings.get(building.getType());
            if (amount != null) {
                building.setAmount(building.getAmount() + amount);
                getInstance().addElectricity(building.getType(), amount);

                FossilBuildingRepository repository = new FossilBuildingRepository();
                repository.update(building);
            }
        }
    }

    /**
     * Sets the count of that type to zero and saves it, with no refund.
     */
    public void removeAllBuilding(FossilBuildingType buildingType) {
        PlayerCountry player = PlayerCountry.getInstance();
        player.getFossilBuildingByType(buildingType).setAmount(0L);

        FossilBuildingRepository repository = new FossilBuildingRepository();
        repository.update(player.getFossilBuildingByType(buildingType));
    }

    /**
     * Refunds gold, stone and wood for the whole queued amount of the type, then clears its queue.
     * Example: 3 queued at 10 gold each returns 30 gold.
     */
    public void removeAllFromQueueWithCompensation(FossilBuildingType buildingType) {
        PlayerCountry player = PlayerCountry.getInstance();

        BigInteger amount = getQueueSize(buildingType);

        BigInteger goldNeeded = calculateGoldNeeded(buildingType, amount);
        BigDecimal stoneNeeded = calculateStoneNeeded(buildingType, amount);
        BigDecimal woodNeeded = calculateWoodNeeded(buildingType, amount);

        player.setResourcesByType(OtherResourceType.GOLD,
                player.getResourcesByType(OtherResourceType.GOLD).
                        add(new BigDecimal(goldNeeded)));
        player.setResourcesByType(FossilBuildingType.QUARRY,
                player.getResourcesByType(FossilBuildingType.QUARRY).
                        add(stoneNeeded));
        player.setResourcesByType(FossilBuildingType.SAWMILL,
                player.getResourcesByType(FossilBuildingType.SAWMILL).
                        add(woodNeeded));

        removeAllFromQueue(buildingType);
    }

    /**
     * Refunds the current build cost of every existing building of the type, then sets its count
     * to zero and saves it.
     */
    public void removeAllBuildingsWithCompensation(FossilBuildingType buildingType) {
        PlayerCountry player = PlayerCountry.getInstance();

        BigInteger amount = BigInteger.valueOf(player.getFossilBuildingByType(buildingType).getAmount());

        player.addResourcesByType(String.valueOf(FossilBuildingType.SAWMILL),
                calculateWoodNeeded(buildingType, amount));

        player.addResourcesByType(String.valueOf(FossilBuildingType.QUARRY),
                calculateStoneNeeded(buildingType, amount));

        player.addResourcesByType(String.valueOf(OtherResourceType.GOLD),
                new BigDecimal(calculateGoldNeeded(buildingType, amount)));

        player.getFossilBuildingByType(buildingType).setAmount(0L);


        FossilBuildingRepository repository = new FossilBuildingRepository();
        repository.update(player.getFossilBuildingByType(buildingType));
    }
}
