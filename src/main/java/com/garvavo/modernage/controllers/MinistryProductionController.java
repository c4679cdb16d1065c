/*
 * Keeps the player country's ministry construction queue and the derived ministry bonuses. Queue
 * items are loaded once per singleton from the queue repository. Each day change counts their
 * remaining days down and completes at most one unit per item per day through buildBuilding.
 * buildBuilding raises the country's building count, electricity consumption and the matching
 * ministry coefficient. calculateDays is the shared duration formula used when enqueuing, when
 * applying speed changes and when deciding whether a unit is finished; reset discards the
 * singleton so the next getInstance reloads everything from storage.
 */
package com.garvavo.modernage.controllers;

import android.content.Context;

import com.garvavo.modernage.CountryConstants;
import com.garvavo.modernage.R;
import com.garvavo.modernage.enums.MinistriesType;
import com.garvavo.modernage.enums.QueueItemType;
import com.garvavo.modernage.factories.MinistryBuildingFactory;
import com.garvavo.modernage.factories.MinistryResourcesFactory;
import com.garvavo.modernage.fragments.MinistryProductionFragment;
import com.garvavo.modernage.models.MainResources;
import com.garvavo.modernage.models.MinistryBuilding;
import com.garvavo.modernage.models.MinistryBuildingQueueItem;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.observer.GameControllerObserver;
import com.garvavo.modernage.repository.DatabaseRepositoryImpl;
import com.garvavo.modernage.repository.MainResourcesRepository;
import com.garvavo.modernage.repository.MinistryBuildingRepository;
import com.garvavo.modernage.repository.QueueItemRepository;
import com.garvavo.modernage.utils.DateFormatHelper;
import com.garvavo.modernage.utils.KievanLog;
import com.garvavo.modernage.utils.RandomHelper;
import com.garvavo.modernage.utils.UpdatesListener;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MinistryProductionController implements GameControllerObserver {

    private static MinistryProductionController ourInstance = null;
    /**
     * In-memory queue entries, at most one looked up per building type; entries whose amount and
     * days reach zero are kept in the list rather than removed.
     */
    private List<MinistryBuildingQueueItem> ministryBuildingQueueItems;
    /**
     * Running total of per-building consumption times building count, kept in step by
     * recalculateConsumption and by the increments in buildBuilding.
     */
    private double electricityConsumption;
    /**
     * Each coefficient is 1 plus a capped bonus from buildings above the country's defaults; see
     * recalculateCoefs.
     */
    private double infrastructureCoef;
    private double educationCoef;
    private double scienceCoef;
    private double healthCoef;
    /**
     * Last date passed to dayChangedEvent; null until the first call, so the first event after
     * creation only records the date.
     */
    private Date currentDate;
    private QueueItemRepository repository = new QueueItemRepository();

    private MinistryProductionController(int countryId) {
        ministryBuildingQueueItems = (List<MinistryBuildingQueueItem>)
                repository.listAll("COUNTRY_ID",
                countryId, QueueItemType.MINISTRY_PRODUCTION);

        // A null result from the repository is treated as an empty queue so the loops below never
        // see null.
        if(ministryBuildingQueueItems == null){
            ministryBuildingQueueItems = new ArrayList<>();
        }

        infrastructureCoef = 1.0;
        educationCoef = 1.0;
        scienceCoef = 1.0;
        healthCoef = 1.0;

        // Without loaded ministry buildings the consumption stays 0 and all coefficients stay at
        // their neutral 1.0.
        if (PlayerCountry.getInstance().getMinistryBuildings() == null) {
            return;
        }
        recalculateConsumption();
        recalculateCoefs(MinistriesType.Ministries.INFRASTRUCTURE);
        recalculateCoefs(MinistriesType.Ministries.SCIENCE);
        recalculateCoefs(MinistriesType.Ministries.HEALTH);
        recalculateCoefs(MinistriesType.Ministries.EDUCATION);
    }

    /**
     * Rebuilds the consumption total from scratch over all of the player's ministry buildings,
     * e.g. 3 buildings consuming 2.5 each add 7.5.
     */
    public void recalculateConsumption(){
        electricityConsumption = 0;
        for(MinistryBuilding ministryBuilding : PlayerCountry.getInstance().getMinistryBuildings()){
            electricityConsumption += ministryBuilding.getElectricityConsumption() * ministryBuilding.getAmount();
        }
    }

    public static MinistryProductionController getInstance() {
        if (ourInstance == null) {
            ourInstance = new MinistryProductionController(PlayerCountry.getInstance().getId());
        }
        return ourInstance;
    }

    /**
     * Only clears the static reference; the next getInstance builds a fresh controller that
     * reloads the queue for the current player country.
     */
    public void reset() {
        ourInstance = null;
    }

    public List<MinistryBuildingQueueItem> getMinistryBuildingQueueItems(){
        return ministryBuildingQueueItems;
    }

    public MinistryBuildingQueueItem getMinistryBuildingQueueItem(Enum type){
        for (MinistryBuildingQueueItem ministryBuildingQueueItem: ministryBuildingQueueItems) {
            if(ministryBuildingQueueItem.getType().equals(type)){
                return ministryBuildingQueueItem;
            }
        }
        return null;
    }

    /**
     * Returns the queued amount of the first entry of this type, or zero when the type has never
     * been queued; same lookup as getQueueSize.
     */
    public BigInteger getMinistryBuildingQueueSizeItemsByType(Enum type){
        for (MinistryBuildingQueueItem ministryBuildingQueueItem: ministryBuildingQueueItems) {
            if(ministryBuildingQueueItem.getType().equals(type)){
                return ministryBuildingQueueItem.getAmount();
            }
        }
        return BigInteger.ZERO;
    }

    /**
     * Rescales remaining days of every non-empty entry by a speed ratio: the reduction is
     * daysLeft*(speedRatio-1) rounded away from zero. Example: 10 days with ratio 1.25 gives
     * 10*0.25=2.5, rounded to 3, leaving 7; ratio 0.75 gives -3, leaving 13.
     */
    public void changeDaysLeft(BigDecimal speedRatio) {
        for (MinistryBuildingQueueItem ministryBuildingQueueItem : ministryBuildingQueueItems) {
            if (ministryBuildingQueueItem.getAmount().equals(BigInteger.ZERO)) {
                continue;
            }

            // Upper bound for the rescaled value: the full duration for the remaining amount at
            // the current officer coefficient, truncated to whole days.
            BigInteger buildingDurationDays = calculateDays(ministryBuildingQueueItem.getType(),
                    ministryBuildingQueueItem.getAmount()).toBigInteger();

            BigInteger newValue = ministryBuildingQueueItem.getDaysLeft().subtract(
                    new BigDecimal(ministryBuildingQueueItem.getDaysLeft()).multiply(
                            speedRatio.subtract(BigDecimal.ONE))
                            .setScale(0, BigDecimal.ROUND_UP).toBigInteger());

            // Lower bound of one day per queued unit, matching the floor applied in calculateDays.
            if (newValue.compareTo(ministryBuildingQueueItem.getAmount()) < 0) {
                newValue = ministryBuildingQueueItem.getAmount();
            }

            if (newValue.compareTo(buildingDurationDays) > 0) {
                newValue = buildingDurationDays;
            }

            ministryBuildingQueueItem.setDaysLeft(newValue);

            // The fragment refresh is requested once per processed entry.
            UpdatesListener.updateFrag(MinistryProductionFragment.class);
        }
    }

    @Override
    public synchronized void dayChangedEvent(Date date) {
        // Acts only when the formatted calendar date differs from the stored one, so repeated
        // events for the same date change nothing.
        if(currentDate != null && !DateFormatHelper.formatDate(currentDate).equals(DateFormatHelper.formatDate(date))){
            // Walks the list backwards by index; entries are not removed here but buildBuilding
            // and the news call run in between.
            for (int i = ministryBuildingQueueItems.size() - 1; i >= 0; i--) {
                MinistryBuildingQueueItem ministryBuildingQueueItem = ministryBuildingQueueItems.get(i);
                // Sea port construction is frozen while the country has no sea access, and entries
                // that are completely finished are skipped.
                if ((ministryBuildingQueueItem.getType() == MinistriesType.Infrastructure.Build.SEA_PORT && !PlayerCountry.getInstance().isSeaAccess())
                        || ministryBuildingQueueItem.getAmount().equals(BigInteger.ZERO) && ministryBuildingQueueItem.getDaysLeft().equals(BigInteger.ZERO)) {
                    continue;
                }

                // An entry cleared of units but still holding days is zeroed and persisted without
                // building anything.
                if (ministryBuildingQueueItem.getAmount().equals(BigInteger.ZERO) && !ministryBuildingQueueItem.getDaysLeft().equals(BigInteger.ZERO)) {
                    ministryBuildingQueueItem.setDaysLeft(BigInteger.ZERO);
                    new DatabaseRepositoryImpl().update(ministryBuildingQueueItem);
                } else {
                    // One day passes, never going below zero.
                    BigInteger value = ministryBuildingQueueItem.getDaysLeft().subtract(BigInteger.ONE);
                    if (value.compareTo(BigInteger.ZERO) <= 0) {
                        value = BigInteger.ZERO;
                    }

                    ministryBuildingQueueItem.setDaysLeft(value);

                    // Days still needed for the units after the current one; once the remaining
                    // days fall to that value the current unit is done. Example: 3 units of 10
                    // days at coefficient 1 give calculateDays(2)=20.0, so a unit completes the
                    // day daysLeft drops from 21 to 20.
                    BigInteger copyAmount = ministryBuildingQueueItem.getAmount();
                    copyAmount = copyAmount.subtract(BigInteger.ONE);
                    BigDecimal days = calculateDays(ministryBuildingQueueItem.getType(), copyAmount);
                    if(new BigDecimal(String.valueOf(ministryBuildingQueueItem.getDaysLeft())).compareTo(days) <= 0){
                        KievanLog.main("MinistryProductionController -> built " + ministryBuildingQueueItem.getType());
                        // Only one unit per entry can complete per day change, even if daysLeft is
                        // far below the threshold.
                        buildBuilding(ministryBuildingQueueItem.getType(), 1);
                        NewsController newsController = GameEngineController.getInstance().getNewsController();
                        Context context = GameEngineController.getContext();
                        // Completion news uses priority 100 with the localized production name of
                        // the building type.
                        newsController.addNews(
                                context.getString(R.string.news_military_building_complete,
                                        context.getString(MinistryResourcesFactory.getProductionMinistry(ministryBuildingQueueItem.getType(), false))),
                                100);

                        // Amount is decremented after building so the next day's threshold is
                        // computed for the units still left.
                        ministryBuildingQueueItem.setAmount(ministryBuildingQueueItem.getAmount().subtract(BigInteger.ONE));
                        new QueueItemRepository().update(ministryBuildingQueueItem);
                    }
                }
            }

            UpdatesListener.updateFrag(MinistryProductionFragment.class);
        }

        this.currentDate = date;
    }

    public BigInteger getQueueSize(Enum type) {
        for(MinistryBuildingQueueItem ministryBuildingQueueItem : ministryBuildingQueueItems){
            if(ministryBuildingQueueItem.getType().equals(type)){
                return ministryBuildingQueueItem.getAmount();
            }
        }
        return BigInteger.ZERO;
    }

    /**
     * Returns the calendar-formatted end time for the type's remaining days, or an empty string
     * when the type is not queued or has no days left.
     */
    public String getEndDate(Enum type) {
        for(MinistryBuildingQueueItem ministryBuildingQueueItem : ministryBuildingQueueItems){
            if(ministryBuildingQueueItem.getType().equals(type)){
                BigInteger daysLeft = ministryBuildingQueueItem.getDaysLeft();
                if(daysLeft.equals(BigInteger.ZERO)){
                    return "";
                }
                return CalendarController.getInstance().getFormatTime(daysLeft);
            }
        }
        return "";
    }

    public BigInteger getDaysLeft(Enum type) {
        for(MinistryBuildingQueueItem ministryBuildingQueueItem : ministryBuildingQueueItems) {
            if(ministryBuildingQueueItem.getType().equals(type)){
                return ministryBuildingQueueItem.getDaysLeft();
            }
        }
        return BigInteger.ZERO;
    }


    /**
     * Enqueues units of a type: the duration from calculateDays is rounded half up, with a minimum
     * of one day, and either starts a new saved entry or is added onto an existing entry's amount
     * and days.
     */
    public void addBuildingToQueue(Enum type, BigInteger amount) {
        MinistryBuildingQueueItem ministryBuildingQueueItem = getBuildingByType(type);

        BigDecimal daysFromFactors = calculateDays(type, amount);

        BigInteger days;
        if (daysFromFactors.compareTo(BigDecimal.ONE) < 0) {
            days = BigInteger.ONE;
        } else {
            days = daysFromFactors.setScale(0, BigDecimal.ROUND_HALF_UP).toBigInteger();
        }

        if (ministryBuildingQueueItem == null) {
            // A new entry is saved under the MINISTRY_PRODUCTION queue type, and the country's
            // main resources are written back together with it.
            ministryBuildingQueueItem = new MinistryBuildingQueueItem(type, amount, days, PlayerCountry.getInstance().getId());
            repository.save(ministryBuildingQueueItem, QueueItemType.MINISTRY_PRODUCTION);
            ministryBuildingQueueItems.add(ministryBuildingQueueItem);
            MainResources mainResources = PlayerCountry.getInstance().getMainResources();
            new DatabaseRepositoryImpl().update(mainResources);
        } else {
            ministryBuildingQueueItem.setAmount(ministryBuildingQueueItem.getAmount().add(amount));
            ministryBuildingQueueItem.setDaysLeft(ministryBuildingQueueItem.getDaysLeft().add(days));
            new DatabaseRepositoryImpl().update(ministryBuildingQueueItem);
        }
    }


    private MinistryBuildingQueueItem getBuildingByType(Enum type) {
        for (MinistryBuildingQueueItem ministryBuildingQueueItem : ministryBuildingQueueItems) {
            if (ministryBuildingQueueItem.getType().equals(type)) {
                return ministryBuildingQueueItem;
            }
        }
        return null;
    }

    /**
     * Duration in days for an amount of a building type: amount times the per-unit days from the
     * factory, scaled by the officers' build speed coefficient, rounded to one decimal. Example: 4
     * units of 10 days with coefficient 1.2 give 40 - 40*0.2 = 32.0; coefficient 0.5 gives 40 + 20
     * = 60.0.
     */
    public BigDecimal calculateDays(Enum type, BigInteger amount) {
        BigInteger days = amount.multiply(
                BigInteger.valueOf(MinistryBuildingFactory.getBuilding(type).getDays())
        );

        BigDecimal decimal = new BigDecimal(days.toString());
        BigDecimal officerPenalty = decimal.multiply(
                OfficersController.getInstance().getBuildSpeedCoeff().subtract(BigDecimal.ONE)
        );
        // A coefficient above 1 shortens construction and one below 1 lengthens it, since the
        // penalty is subtracted.
        BigDecimal daysFromFactors = decimal.subtract(officerPenalty).setScale(1, BigDecimal.ROUND_HALF_UP);

        BigDecimal minimalAmount = new BigDecimal(amount);
        // Floor of one day per unit; an amount of zero therefore yields zero.
        if (daysFromFactors.compareTo(minimalAmount) <= 0) {
            daysFromFactors = minimalAmount;
        }

        return daysFromFactors;
    }

    /**
     * Cancels every entry of the type that still has units by zeroing amount and days and
     * persisting it; the entries stay in the list and are later skipped by dayChangedEvent.
     */
    public void removeAllFromQueue(Enum type) {
        for (int i = ministryBuildingQueueItems.size() - 1; i >= 0; i--) {
            MinistryBuildingQueueItem ministryBuildingQueueItem = ministryBuildingQueueItems.get(i);

            if(ministryBuildingQueueItem.getAmount().equals(BigInteger.ZERO)){
                continue;
            }

            if(ministryBuildingQueueItem.getType().equals(type)){
                ministryBuildingQueueItem.setAmount(BigInteger.ZERO);
                ministryBuildingQueueItem.setDaysLeft(BigInteger.ZERO);

                new DatabaseRepositoryImpl().update(ministryBuildingQueueItem);
            }
        }
    }

    /**
     * Count for communal housing types: population is divided by the country's
     * CountryConstants.getCountryIncome value, then by a per-type divisor using integer division.
     * Example: population 12,000,000 with a value of 10 gives 1,200,000, and APARTMENT_HOUSE
     * yields 1,200,000/1200 = 1000; non-communal types give zero.
     */
    public static BigInteger calculateCountCommunalBuildings(Enum type){
        if (type instanceof MinistriesType.HouseCommunal.Build) {
            BigInteger population = PlayerCountry.getInstance().getMainResources().getPopulation();
            BigInteger users;

            BigInteger divider = new BigInteger(Integer.toString(CountryConstants.getCountryIncome(PlayerCountry.getInstance().getId())));
            users = population.divide(divider);

            switch ((MinistriesType.HouseCommunal.Build) type) {
                case APARTMENT_HOUSE:
                    return users.divide(new BigInteger("1200"));
                case HOUSE:
                    return users.divide(new BigInteger("230"));
                case DISREPAIR_HOUSE:
                    return users.divide(new BigInteger("290"));
                default:
                    return BigInteger.ZERO;
            }
        }
        return BigInteger.ZERO;
    }

    /**
     * Recomputes one ministry's coefficient from how many buildings the player has above the
     * factory defaults, weighting each type, capping the weighted sum at 50 and dividing by 100,
     * so the coefficient never exceeds 1.5. The default lists are indexed by each enum constant's
     * ordinal, so their order has to match the enum declaration.
     */
    public void recalculateCoefs(MinistriesType.Ministries ministries) {
        switch (ministries) {
            // The default branch handles INFRASTRUCTURE and any ministry value without its own
            // case.
            default:
                List<MinistryBuilding> defaultInfrastructureBuildings = MinistryBuildingFactory.createDefultInfrastructureBuildings(PlayerCountry.getInstance().getId());
                double infrastructureBuildingsCoeff = (PlayerCountry.getInstance().getMinistryBuildingByType(MinistriesType.Infrastructure.Build.BIKE_ROAD).getAmount() - defaultInfrastructureBuildings.get(MinistriesType.Infrastructure.Build.BIKE_ROAD.ordinal()).getAmount()) * 0.001
                        + (PlayerCountry.getInstance().getMinistryBuildingByType(MinistriesType.Infrastructure.Build.RAILWAY_ROAD).getAmount() - defaultInfrastructureBuildings.get(MinistriesType.Infrastructure.Build.RAILWAY_ROAD.ordinal()).getAmount()) * 0.001
                        + (PlayerCountry.getInstance().getMinistryBuildingByType(MinistriesType.Infrastructure.Build.CAR_ROAD).getAmount() - defaultInfrastructureBuildings.get(MinistriesType.Infrastructure.Build.CAR_ROAD.ordinal()).getAmount()) * 0.001
                        + (PlayerCountry.getInstance().getMinistryBuildingByType(MinistriesType.Infrastructure.Build.AIRPORT).getAmount() - defaultInfrastructureBuildings.get(MinistriesType.Infrastructure.Build.AIRPORT.ordinal()).getAmount()) * 0.2
                        + (PlayerCountry.getInstance().getMinistryBuildingByType(MinistriesType.Infrastructure.Build.SEA_PORT).getAmount() - defaultInfrastructureBuildings.get(MinistriesType.Infrastructure.Build.SEA_PORT.ordinal()).getAmount()) * 0.5
                        + (PlayerCountry.getInstance().getMinistryBuildingByType(MinistriesType.Infrastructure.Build.SPACE_PORT).getAmount() - defaultInfrastructureBuildings.get(MinistriesType.Infrastructure.Build.SPACE_PORT.ordinal()).getAmount());

                // Example: 2 extra airports (0.4) plus 1 extra sea port (0.5) sum to 0.9, giving
                // 1.009. Fewer buildings than the defaults make the sum negative, and only the
                // upper end is capped.
                infrastructureCoef = 1 + Math.min(50, infrastructureBuildingsCoeff) / 100;

                break;
            case EDUCATION:
                List<MinistryBuilding> defaultEducationBuildings = MinistryBuildingFactory.createDefultEducationBuildings(PlayerCountry.getInstance().getId());
                double educationBuildingsCoeff = (PlayerCountry.getInstance().getMinistryBuildingByType(MinistriesType.Education.Build.NURSERY_SCHOOL).getAmount() - defaultEducationBuildings.get(MinistriesType.Education.Build.NURSERY_SCHOOL.ordinal()).getAmount()) * 0.1
                        + (PlayerCountry.getInstance().getMinistryBuildingByType(MinistriesType.Education.Build.SCHOOL).getAmount() - defaultEducationBuildings.get(MinistriesType.Education.Build.SCHOOL.ordinal()).getAmount()) * 0.2
                        + (PlayerCountry.getInstance().getMinistryBuildingByType(MinistriesType.Education.Build.UNIVERSITY).getAmount() - defaultEducationBuildings.get(MinistriesType.Education.Build.UNIVERSITY.ordinal()).getAmount()) * 0.5;

                // Example: 10 extra schools at 0.2 each give 2, so educationCoef becomes 1.02.
                educationCoef = 1 + Math.min(50, educationBuildingsCoeff) / 100;

                break;
            case SCIENCE:
                List<MinistryBuilding> defaultScienceBuildings = MinistryBuildingFactory.createDefultScienceBuildings(PlayerCountry.getInstance().getId());
                double scienceBuildingsCoeff = (PlayerCountry.getInstance().getMinistryBuildingByType(MinistriesType.Science.Build.LABORATORY).getAmount() - defaultScienceBuildings.get(MinistriesType.Science.Build.LABORATORY.ordinal()).getAmount()) * 0.2
                        + (PlayerCountry.getInstance().getMinistryBuildingByType(MinistriesType.Science.Build.RESEARCH_UNIVERSITY).getAmount() - defaultScienceBuildings.get(MinistriesType.Science.Build.RESEARCH_UNIVERSITY.ordinal()).getAmount()) * 0.5
                        + (PlayerCountry.getInstance().getMinistryBuildingByType(MinistriesType.Science.Build.RESEARCH_CENTER).getAmount() - defaultScienceBuildings.get(MinistriesType.Science.Build.RESEARCH_CENTER.ordinal()).getAmount());

                // Each extra research center counts a full 1 point, five times a research
                // university's weight.
                scienceCoef = 1 + Math.min(50, scienceBuildingsCoeff) / 100;

                break;
            case HEALTH:
                List<MinistryBuilding> defaultHealthBuildings = MinistryBuildingFactory.createDefultHealthBuildings(PlayerCountry.getInstance().getId());
                double healthBuildingsCoeff = (PlayerCountry.getInstance().getMinistryBuildingByType(MinistriesType.Health.Build.AMBULATORY).getAmount() - defaultHealthBuildings.get(MinistriesType.Health.Build.AMBULATORY.ordinal()).getAmount()) * 0.2
                        + (PlayerCountry.getInstance().getMinistryBuildingByType(MinistriesType.Health.Build.SOCIAL_CENTER).getAmount() - defaultHealthBuildings.get(MinistriesType.Health.Build.SOCIAL_CENTER.ordinal()).getAmount()) * 0.5
                        + (PlayerCountry.getInstance().getMinistryBuildingByType(MinistriesType.Health.Build.HOSPITAL).getAmount() - defaultHealthBuildings.get(MinistriesType.Health.Build.HOSPITAL.ordinal()).getAmount());

                // Same cap as the other ministries: 250 extra hospitals or more hold healthCoef at
                // 1.5.
                healthCoef = 1 + Math.min(50, healthBuildingsCoeff) / 100;

                break;
        }
    }

    public double getCoefForMinistry(MinistriesType.Ministries ministries) {
        switch (ministries) {
            case INFRASTRUCTURE:
                return infrastructureCoef;
            case EDUCATION:
                return educationCoef;
            case SCIENCE:
                return scienceCoef;
            case HEALTH:
                return healthCoef;
        }

        // Reached only for ministry values without their own case; they share the infrastructure
        // coefficient, consistent with the default branch of recalculateCoefs.
        return infrastructureCoef;
    }

    public double getElectricityConsumption(){
        return electricityConsumption;
    }

    /**
     * Adds finished units to the player's building of this type and applies their side effects
     * before persisting both the building and the main resources.
     */
    public void buildBuilding(Enum type, long amount) {
        MinistryBuilding ministryBuilding = PlayerCountry.getInstance().getMinistryBuildingByType(type);
        ministryBuilding.setAmount(ministryBuilding.getAmount() + amount);

        if(ministryBuilding.getType() instanceof MinistriesType.HouseCommunal.Build){
            MainResources mainResources = PlayerCountry.getInstance().getMainResources();
            // Communal housing raises the rating by a random value between amount*minEffect and
            // amount*effect.
            mainResources.setRating(mainResources.getRating() + RandomHelper.randomBetween(amount * ministryBuilding.getMinEffect(), amount * ministryBuilding.getEffect()));
        }

        // Incremental update keeps electricityConsumption equal to what recalculateConsumption
        // would compute without rescanning every building.
        electricityConsumption += amount * ministryBuilding.getElectricityConsumption();

        new MinistryBuildingRepository().update(ministryBuilding);
        new MainResourcesRepository().update(PlayerCountry.getInstance().getMainResources());

        // Only the coefficient of the ministry group that owns the built type is recalculated;
        // types outside these four groups change none.
        if(ministryBuilding.getType() instanceof MinistriesType.Infrastructure.Build){
            recalculateCoefs(MinistriesType.Ministries.INFRASTRUCTURE);
        }else if(ministryBuilding.getType() instanceof MinistriesType.Education.Build){
            recalculateCoefs(MinistriesType.Ministries.EDUCATION);
        }else if(ministryBuilding.getType() instanceof MinistriesType.Science.Build) {
            recalculateCoefs(MinistriesType.Ministries.SCIENCE);
        }else if (ministryBuilding.getType() instanceof MinistriesType.Health.Build) {
            recalculateCoefs(MinistriesType.Ministries.HEALTH);
        }
    }
}
