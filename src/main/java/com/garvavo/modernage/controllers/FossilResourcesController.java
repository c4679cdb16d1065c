/*
 * Computes the daily output of fossil-resource buildings and the country's electricity balance. A
 * shared additive bonus and a multiplicative coef, refreshed by recalculateBonus from research,
 * laws, religion, ministries and ideology, scale each building's yield through calculateBonus. On
 * a day change it credits daily production to the stockpiles, sets the gold-mine budget and posts
 * a news warning while electricity is short. Consumption is summed from four building controllers
 * and production comes from power plants. During a shortage, getElectricityPercent scales yields
 * down, except power plant output.
 */
package com.garvavo.modernage.controllers;

import com.garvavo.modernage.CountryConstants;
import com.garvavo.modernage.R;
import com.garvavo.modernage.enums.BigResearchType;
import com.garvavo.modernage.enums.FossilBuildingType;
import com.garvavo.modernage.enums.MinistriesType;
import com.garvavo.modernage.factories.FossilBuildFactory;
import com.garvavo.modernage.models.FossilBuilding;
import com.garvavo.modernage.models.FossilResources;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.observer.GameControllerObserver;
import com.garvavo.modernage.utils.DateFormatHelper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.List;

public class FossilResourcesController implements GameControllerObserver {

    private static FossilResourcesController ourInstance;
    /**
     * Date of the last event; null until the first event, which only records it.
     */
    private Date currentDate;
    /**
     * Sum of coefficient offsets, added to one and the artisans bonus in calculateBonus.
     */
    private BigDecimal bonus = BigDecimal.ZERO;
    /**
     * Product of the ministry and ideology multipliers; set by the constructor through
     * recalculateBonus.
     */
    private BigDecimal coef = BigDecimal.ZERO;
    /**
     * Lower and upper bounds used by getElectricityPercent.
     */
    private final BigDecimal onePercent = new BigDecimal("0.01");
    private final BigDecimal ninetyNinePercent = new BigDecimal("0.99");

    private FossilResourcesController() {
        recalculateBonus();
    }

    public static FossilResourcesController getInstance() {
        if (ourInstance == null) {
            ourInstance = new FossilResourcesController();
        }
        return ourInstance;
    }

    public void reset() {
        ourInstance = null;

    }

    /**
     * Formatted dates are compared, so repeated calls for the same day change nothing. The bonus
     * is recalculated first so the day's production uses current coefficients.
     */
    @Override
    public synchronized void dayChangedEvent(Date currentDate) {
        if (this.currentDate != null && !DateFormatHelper.formatDate(this.currentDate).equals(DateFormatHelper.formatDate(currentDate))) {
            recalculateBonus();

            PlayerCountry player = PlayerCountry.getInstance();
            List<FossilBuilding> buildings = player.getFossilBuildings();
            // The budget uses the income without starting gold mines.
            player.getMainResources().setBudgetGoldMine(calculateGoldMinesIncome(false).doubleValue());
            FossilResources res = player.getFossilResources();

            for (int i = buildings.size() - 1; i >= 0; i--) {
                FossilBuilding building = buildings.get(i);
                // Power plants are skipped because their output is electricity; buildings whose
                // production a meeting restricted are skipped too.
                if (!MeetingsController.getInstance().getProductionRestricted(String.valueOf(building.getType())) &&
                        !building.getType().equals(FossilBuildingType.POWER_PLANT)) {
                    res.addAmountByType(building.getType(),
                            getFossilResourceDailyProduction(building.getType()));
                }
            }

            if (!isElectricityEnough()) {
                // The warning shows how many percent output is reduced, from
                // getElectricityPercentLess.
                String message = GameEngineController.getString(
                        R.string.production_low_electricity_warning_little,
                        getElectricityPercentLess());
                NewsController.getInstance().addNews(message, 150);
            }
        }
        this.currentDate = currentDate;
    }

    /**
     * Yield multiplier: (1 + artisans bonus + shared bonus, plus 0.05 when the matching economy
     * research is finished) × coef. Example: artisans 0.1, bonus 0.2 and finished research for a
     * sawmill give 1.35, and coef 1.2 makes 1.62. Types without a case get no research addition.
     */
    public BigDecimal calculateBonus(FossilBuildingType name) {
        BigDecimal eduResearch = new BigDecimal("0.05");
        BigDecimal bonus = PlayerCountry.getInstance().getArtisansBonus(name.equals(FossilBuildingType.POWER_PLANT))
                .add(BigDecimal.ONE)
                .add(this.bonus);

        switch (name) {
            case SAWMILL:
            case QUARRY:
                if(BigResearchController.getInstance().isFinish(BigResearchType.ECONOMY_ONE_FOCUS_PRODUCT))
                    bonus = bonus.add(eduResearch);
                break;
            case IRON_MINE:
            case COPPER_MINE:
            case PLUMBUM_MINE:
            case ALUMINUM_MINE:
                if(BigResearchController.getInstance().isFinish(BigResearchType.ECONOMY_TWO_ADVANCED_METAL))
                    bonus = bonus.add(eduResearch);
                break;
            case GOLD_MINE:
                if(BigResearchController.getInstance().isFinish(BigResearchType.ECONOMY_THREE_GOLD_REFINING))
                    bonus = bonus.add(eduResearch);
                break;
        }

        return bonus.multiply(coef);
    }


    /**
     * Adds research and the two law coefficients as offsets from one, the two religion values as
     * they are, and ministry gold spending scaled down by 121 and 100 for education and 120 and
     * 100 for science. coef multiplies the education, science and ideology factors.
     */
    public void recalculateBonus() {
        bonus = ResearchController.getInstance().getFossilCoeff().subtract(BigDecimal.ONE);

        LawsController laws = LawsController.getInstance();
        bonus = bonus.add(laws.getCivilianProductionAmountCoeff().subtract(BigDecimal.ONE))
                .add(laws.getCivilianProductionSpeedCoeff().subtract(BigDecimal.ONE));


        ReligionController religion = ReligionController.getInstance();
        bonus = bonus.add(religion.getProductionSpeedCoeff())
                .add(religion.getFoodAndResourcesSpeed());

        MinistriesController ministriesController = MinistriesController.getInstance();

        double ministriesBonus = ((ministriesController.getGoldSpendingForMinistry(MinistriesType.Ministries.EDUCATION) / 121) / 100);
        bonus = bonus.add(new BigDecimal(ministriesBonus));

        ministriesBonus = ((ministriesController.getGoldSpendingForMinistry(MinistriesType.Ministries.SCIENCE) / 120) / 100);
        bonus = bonus.add(new BigDecimal(ministriesBonus));

        double coef = 1;

        coef *= MinistryProductionController.getInstance().getCoefForMinistry(MinistriesType.Ministries.EDUCATION);
        coef *= MinistryProductionController.getInstance().getCoefForMinistry(MinistriesType.Ministries.SCIENCE);
        coef *= IdeologyController.getInstance().getProductionCof();
        this.coef = new BigDecimal(coef);
    }

    /**
     * With max true every gold mine counts; otherwise only mines beyond the country's starting
     * count. Example: 5 per day, 4 mines, 1 starting gives 15, times a bonus of 1.5 gives 22.5,
     * and a 0.75 shortage gives 16.875, rounded half-even to 16.88. A missing gold mine entry
     * gives zero.
     */
    public BigDecimal calculateGoldMinesIncome(boolean max) {
        PlayerCountry player = PlayerCountry.getInstance();
        FossilBuilding building = player.getFossilBuildingByType(FossilBuildingType.GOLD_MINE);
        if (building == null) {
            return BigDecimal.ZERO;
        }
        BigDecimal result;

        if(max)
            result = new BigDecimal(FossilBuildFactory.costBuild(FossilBuildingType.GOLD_MINE).getPerDay() * building.getAmount());
        else {
            // Gold mines the country starts with bring no income
            double amount = building.getAmount() - CountryConstants.fossilBuildings[player.getId()][3];

            result = new BigDecimal(FossilBuildFactory.costBuild(FossilBuildingType.GOLD_MINE).getPerDay() * amount);
        }

        BigDecimal bonus = result.multiply(calculateBonus(building.getType()));

        if(!isElectricityEnough()) {
            bonus = bonus.multiply(getElectricityPercent());
        }

        return bonus.setScale(2, RoundingMode.HALF_EVEN);
    }

    /**
     * Per-building yield times the player's count of that building.
     */
    public BigDecimal getFossilResourceDailyProduction(FossilBuildingType type) {
        BigDecimal perDay = getBuildingProductionPerDay(type)
                .multiply(new BigDecimal(PlayerCountry.getInstance().getFossilBuildingByType(type).getAmount()));

        return perDay;
    }

    /**
     * Per-day base × calculateBonus, scaled by the shortage percent except for power plants,
     * rounded to two places. Example: 10 × 1.62 = 16.2, and 0.75 of that is 12.15.
     */
    public BigDecimal getBuildingProductionPerDay(FossilBuildingType buildingType) {
        BigDecimal amount = new BigDecimal(FossilBuildFactory.costBuild(buildingType).getPerDay()).multiply(calculateBonus(buildingType));

        if (!isElectricityEnough() && !buildingType.equals(FossilBuildingType.POWER_PLANT)) {
            amount = amount.multiply(getElectricityPercent());
        }

        amount = amount.setScale(2, RoundingMode.HALF_UP);

        return amount;
    }

    /**
     * Summed as doubles, then rounded up to two decimals.
     */
    public BigDecimal getElectricityConsumption() {
        double consumption = 0;

        FossilBuildingController fossilBuildingController = FossilBuildingController.getInstance();
        ArmyBuildingController armyBuildingController = ArmyBuildingController.getInstance();
        DomesticBuildingController domesticBuildingController = DomesticBuildingController.getInstance();
        MinistryProductionController ministryProductionController = MinistryProductionController.getInstance();

        consumption += fossilBuildingController.getElectricityConsumption();
        consumption += armyBuildingController.getElectricityConsumption();
        consumption += domesticBuildingController.getElectricityConsumption();
        consumption += ministryProductionController.getElectricityConsumption();

        return new BigDecimal(consumption).setScale(2,
                BigDecimal.ROUND_UP);
    }

    /**
     * Absolute per-day power plant figure × the power plant bonus × the number of power plants.
     */
    public BigDecimal getElectricityProduction() {
        return (BigDecimal.valueOf(Math.abs(FossilBuildFactory.costBuild(FossilBuildingType.POWER_PLANT).getPerDay()))
                .multiply(calculateBonus(FossilBuildingType.POWER_PLANT)))
                .multiply
                        (new BigDecimal(PlayerCountry.getInstance().getFossilBuildingByType(FossilBuildingType.POWER_PLANT).getAmount()));
    }

    public BigDecimal getElectricityDifference() {
        return getElectricityProduction().subtract(getElectricityConsumption());
    }

    /**
     * Production must exceed consumption; equal values count as a shortage.
     */
    public boolean isElectricityEnough() {
        return getElectricityDifference().compareTo(BigDecimal.ZERO) > 0;
    }

    public BigDecimal getElectricityPercent() {
        // Production is divided by consumption and clamped to 0.01 to 0.99, so a shortage always
        // cuts output by at least 1% and never to zero. Example: 30 produced and 40 used gives
        // 0.75; nothing produced gives 0.01.
        // With no consumption the upper bound is returned.
        BigDecimal consumption = getElectricityConsumption();
        if (consumption.signum() == 0) {
            return ninetyNinePercent;
        }
        BigDecimal result = getElectricityProduction().divide(consumption, 2, BigDecimal.ROUND_HALF_UP);

        if (result.compareTo(onePercent) < 0) {
            return onePercent;
        } else if (result.compareTo(ninetyNinePercent) > 0) {
            return ninetyNinePercent;
        }

        return result;
    }

    /**
     * Example: a percent of 0.75 becomes 75, giving 25.
     */
    public long getElectricityPercentLess() {
        BigDecimal hundred = new BigDecimal(100);
        long percent = hundred.subtract(getElectricityPercent().multiply(hundred).setScale(0, RoundingMode.HALF_UP)).longValue();
        return percent;
    }

    /**
     * Divides the electricity difference by twice the power plant bonus, rounds away from zero and
     * drops the sign. Example: a difference of −31 with bonus 1.5 gives −10.33, rounded to −11, so
     * 11; a surplus also yields a positive count.
     */
    public long getPowerPlantsNeeded() {
        BigDecimal two = new BigDecimal(2);
        return getElectricityDifference().divide(calculateBonus(FossilBuildingType.POWER_PLANT).multiply(two), 0,
                BigDecimal.ROUND_UP).abs().longValue();
    }

    /**
     * Same calculation on a difference supplied by the caller.
     */
    public long getPowerPlantsNeeded(BigDecimal tempDifference) {
        BigDecimal two = new BigDecimal(2);
        return tempDifference.divide(calculateBonus(FossilBuildingType.POWER_PLANT).multiply(two), 0,
                BigDecimal.ROUND_UP).abs().longValue();
    }
}
