/*
 * Tracks daily population change for the player country as a lazily created singleton that is
 * driven by day-change events. Each day the growth pass moves every civilian segment by a
 * percentage built from taxes, ideology, fertility, base growth and research, then clamps that
 * percentage. All segments share one daily budget, borderPopulationGrowth, about a ten-thousandth
 * of the total population. The random riot and split epidemic losses change segment counts
 * directly. The taxes component is summed into taxesGrowth, which switches a one-time warning on
 * and off.
 */
package com.garvavo.modernage.controllers;

import com.garvavo.modernage.enums.BigResearchType;
import com.garvavo.modernage.enums.OtherResourceType;
import com.garvavo.modernage.enums.PopulationSegmentType;
import com.garvavo.modernage.enums.TaxesType;
import com.garvavo.modernage.messages.WarningFoodMessage;
import com.garvavo.modernage.models.Division;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.models.PopulationSegment;
import com.garvavo.modernage.observer.GameControllerObserver;
import com.garvavo.modernage.utils.RandomHelper;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.Date;
import java.util.List;

public class PopulationController implements GameControllerObserver {
    private static PopulationController ourInstance;
    /**
     * Serves as the percentage clamp per segment and as the ratio that sets the daily budget;
     * built from a double, so it is only close to 0.0001.
     */
    private BigDecimal coefficient = new BigDecimal(0.0001);
    private BigDecimal dailyPopulationGrowth = BigDecimal.ZERO;
    /**
     * Total absolute change allowed across all segments in one growth pass, never below 1.
     */
    private BigDecimal borderPopulationGrowth;
    /**
     * Sum of the tax-driven part of growth over the segments handled in the last pass; its sign
     * drives the warning flag.
     */
    private double taxesGrowth;

    public static PopulationController getInstance() {
        if (ourInstance == null) {
            ourInstance = new PopulationController();
            // The budget is set once at creation from the current population; after that
            // dayChangedEvent refreshes it.
            ourInstance.borderPopulationGrowth = PlayerCountry.getInstance().getResourcesByType(OtherResourceType.POPULATION)
                    .multiply(ourInstance.coefficient)
                    .setScale(0, BigDecimal.ROUND_HALF_EVEN)
                    .max(BigDecimal.ONE);
        }
        return ourInstance;
    }

    public BigDecimal getDailyPopulationGrowth() {
        return dailyPopulationGrowth;
    }

    public BigDecimal getBorderPopulationGrowth() {
        return borderPopulationGrowth;
    }

    /**
     * Clears the singleton, so the next getInstance builds a fresh one and its budget comes from
     * the population at that moment.
     */
    public void reset() {
        ourInstance = null;
    }

    public Double calculatePopulationTributeGrowth(int totalTaxes) {
        double increaseTaxes = 0;
        double maxValue = 0.02;
        int degree = 5;
        // growth drops only once taxes exceed ten full steps of five
        if (totalTaxes / degree - 10 > 0) {
            increaseTaxes = (totalTaxes / degree - 10) * 0.00064;
        }
        return maxValue - increaseTaxes;

    }

    public BigInteger riotDecrease() {
        PlayerCountry playerCountry = PlayerCountry.getInstance();
        // Fraction removed is the random value divided by 1000, so 1.0 to 10.0 maps to 0.1% to 1%
        // of each segment.
        BigDecimal decrease = new BigDecimal(RandomHelper.randomBetween(1.0, 10.0) / 1000d);
        // The reported loss is taken from the total before any segment is reduced and is truncated
        // to a whole number.
        BigInteger result = playerCountry.getResourcesByType(OtherResourceType.POPULATION).multiply(decrease).toBigInteger();
        List<PopulationSegment> populationSegments = playerCountry.getPopulationSegments();
        for (int i = populationSegments.size() - 1; i >= 0 ; i--) {
            PopulationSegment populationSegment = populationSegments.get(i);
            playerCountry.decResourcesByType(populationSegment.getType(), playerCountry.getResourcesByType(populationSegment.getType()).multiply(decrease));
        }
        return result;
    }

    /**
     * Splits the loss 30% to artisans and 70% to peasants and leaves other segments untouched; the
     * return sums the truncated parts, so 1000.5 removes 300.15 and 700.35 but reports 1000.
     */
    public BigInteger epidemyDecrease(BigDecimal decrease) {
        PlayerCountry playerCountry = PlayerCountry.getInstance();
        BigInteger result = BigInteger.ZERO;
        List<PopulationSegment> populationSegments = playerCountry.getPopulationSegments();
        for (int i = 0; i < populationSegments.size(); i++) {
            PopulationSegment populationSegment = populationSegments.get(i);
            if (populationSegment.getType().equals(PopulationSegmentType.ARTISANS)) {
                BigDecimal decrease1 = decrease.multiply(BigDecimal.valueOf(0.3)).setScale(5, RoundingMode.HALF_UP);
                playerCountry.decResourcesByType(populationSegment.getType(), decrease1);
                result = result.add(decrease1.toBigInteger());
            }
            if (populationSegment.getType().equals(PopulationSegmentType.PEASANTS)) {
                BigDecimal decrease1 = decrease.multiply(BigDecimal.valueOf(0.7)).setScale(5, RoundingMode.HALF_UP);
                playerCountry.decResourcesByType(populationSegment.getType(), decrease1);
                result = result.add(decrease1.toBigInteger());
            }
        }
        return result;
    }

    @Override
    public synchronized void dayChangedEvent(Date date) {
        PlayerCountry playerCountry = PlayerCountry.getInstance();
        // Growth runs only at interactive step 0 and uses the budget left from the previous day;
        // otherwise taxesGrowth keeps its last value.
        if (InteractiveController.getInstance().getStep() == 0) calculateDailyPopulationGrowth();
        borderPopulationGrowth = playerCountry.getResourcesByType(OtherResourceType.POPULATION)
                .multiply(coefficient)
                .setScale(0, BigDecimal.ROUND_HALF_EVEN)
                .max(BigDecimal.ONE);

        // warnedTaxes acts as a latch, so one warning is sent when tax growth first goes negative,
        // and the latch is cleared once it is non-negative again.
        if (taxesGrowth < 0 && playerCountry.getWarnedTaxes() == 0) {
            playerCountry.setWarnedTaxes(1);
            GameEngineController.getInstance().getMessagesController().addMessage(new WarningFoodMessage(null));
        } else if (taxesGrowth >= 0 && playerCountry.getWarnedTaxes() == 1) {
            playerCountry.setWarnedTaxes(0);
        }
    }

    public void calculateDailyPopulationGrowth() {
        PlayerCountry playerCountry = PlayerCountry.getInstance();
        taxesGrowth = 0;
        List<PopulationSegment> populationSegments = playerCountry.getPopulationSegments();
        BigDecimal currentPopulation = playerCountry.getResourcesByType(OtherResourceType.POPULATION);
        // Local copy of the budget, used up in list order, so segments earlier in the list take
        // their share first.
        BigDecimal currentBorderPopulationGrowth = borderPopulationGrowth;
        for (int i = 0; i < populationSegments.size(); i++) {
            PopulationSegment populationSegment = populationSegments.get(i);
            // Spies, saboteurs and warriors never grow or shrink here.
            if (populationSegment.getType().equals(PopulationSegmentType.SPIES)) continue;
            if (populationSegment.getType().equals(PopulationSegmentType.SABOTEURS)) continue;
            if (populationSegment.getType().equals(PopulationSegmentType.WARRIORS)) continue;

            // Computed before the budget check, so taxesGrowth still collects tax growth from
            // segments reached after the budget is spent.
            BigDecimal populationGrowthDifference = calculatePopulationGrowthDifference(populationSegment);
            if (currentBorderPopulationGrowth.compareTo(BigDecimal.ZERO) <= 0) continue;
            if (populationGrowthDifference.compareTo(BigDecimal.ZERO) == 0) continue;

            if (populationGrowthDifference.compareTo(BigDecimal.ZERO) > 0) {
                if (populationGrowthDifference.compareTo(currentBorderPopulationGrowth) > 0) {
                    populationGrowthDifference = currentBorderPopulationGrowth;
                }
                // Both gains and losses use up the budget. For example, with a budget of 10, +7
                // leaves 3, then -5 is clamped to -3 and leaves 0, and every later segment is
                // skipped.
                currentBorderPopulationGrowth = currentBorderPopulationGrowth.subtract(populationGrowthDifference);
            } else {
                if (populationGrowthDifference.compareTo(currentBorderPopulationGrowth.negate()) < 0) {
                    populationGrowthDifference = currentBorderPopulationGrowth.negate();
                }
                currentBorderPopulationGrowth = currentBorderPopulationGrowth.add(populationGrowthDifference);
            }
            playerCountry.addResourcesByType(populationSegment.getType(), populationGrowthDifference);
        }
        // Reported growth is the change in the POPULATION resource across the pass, rounded to a
        // whole number.
        dailyPopulationGrowth = playerCountry.getResourcesByType(OtherResourceType.POPULATION)
                .subtract(currentPopulation)
                .setScale(0, BigDecimal.ROUND_HALF_EVEN);
    }

    private BigDecimal calculatePopulationGrowthDifference(PopulationSegment populationSegment) {
        PlayerCountry playerCountry = PlayerCountry.getInstance();
        // Counts only people not tied up in divisions, floored at zero.
        BigDecimal population = populationSegment.getCount().subtract(getUnavailablePeople(populationSegment.getType()));
        if (population.compareTo(BigDecimal.ZERO) < 0) {
            population = BigDecimal.ZERO;
        }

        double populationGrowth;
        double tributePopulationGrowth;

        // The tax component applies only to artisans and peasants; every other segment gets 0.
        if ((populationSegment.getType() != PopulationSegmentType.ARTISANS)
                && (populationSegment.getType() != PopulationSegmentType.PEASANTS)) {
            tributePopulationGrowth = 0;

        } else {
            TaxesType[] taskTypes = TaxesType.values();
            int totalTaxes = 0;
            for (TaxesType aTaskTypes : taskTypes) {
                totalTaxes += PlayerCountry.getInstance().getTaxes().getTaxByType(aTaskTypes);
            }
            tributePopulationGrowth = calculatePopulationTributeGrowth(totalTaxes);
        }
            // A positive ideology bonus above 1 raises gains and softens losses by dividing them.
            if (tributePopulationGrowth > 0) {
                tributePopulationGrowth *= IdeologyController.getInstance().getPopulationBonus();
            } else {
                tributePopulationGrowth /= IdeologyController.getInstance().getPopulationBonus();
            }

            populationGrowth = tributePopulationGrowth;
            taxesGrowth += populationGrowth;
        populationGrowth += playerCountry.getPopulationGrowth().doubleValue();
        // Growth is held as a percentage, so dividing by 100 gives a fraction: 0.0168 becomes
        // 0.000168.
        BigDecimal populationGrowthPercent = BigDecimal.valueOf(populationGrowth / 100);
        BigDecimal percent = ReligionController.getInstance().getFertilityBonus(populationGrowthPercent);

        // Each finished research scales gains by 1.05 and scales zero or losses by 0.95; both can
        // apply together.
        if (BigResearchController.getInstance().isFinish(BigResearchType.ECONOMY_FOUR_FAVOURABLE_CONDITIONS)) {
            if (percent.compareTo(BigDecimal.ZERO) > 0) {
                percent = percent.multiply(new BigDecimal(1.05));
            } else {
                percent = percent.multiply(new BigDecimal(0.95));
            }
        }
        if (BigResearchController.getInstance().isFinish(BigResearchType.DIPLOMACY_FIVE_TAKING_BEAST)) {
            if (percent.compareTo(BigDecimal.ZERO) > 0) {
                percent = percent.multiply(new BigDecimal(1.05));
            } else {
                percent = percent.multiply(new BigDecimal(0.95));
            }
        }

        // Clamps to plus or minus coefficient. For example, 0.000168, if the fertility bonus
        // leaves it unchanged, is cut to 0.0001, so 50,000 available people grow by 5.
        if (percent.compareTo(coefficient) > 0) {
            percent = coefficient;
        } else if (percent.compareTo(coefficient.negate()) < 0) {
            percent = coefficient.negate();
        }
        return population
                .multiply(percent)
                .setScale(0, BigDecimal.ROUND_HALF_EVEN);
    }

    /**
     * Sums the amounts of spy or saboteur divisions for those two types; every other type returns
     * zero.
     */
    public BigDecimal getUnavailablePeople(PopulationSegmentType populationSegmentType) {
        BigDecimal count = BigDecimal.ZERO;
        boolean isSpy = populationSegmentType.equals(PopulationSegmentType.SPIES);

        if (isSpy) {
            List<Division> spyDivisions = GameEngineController.getInstance().getSpiesController().getSpyDivisions();
            for (int i = 0; i < spyDivisions.size(); i++) {
                Division division = spyDivisions.get(i);
                BigDecimal realAmount = new BigDecimal(division.getAmount());
                count = count.add(realAmount);
            }
        } else if (populationSegmentType.equals(PopulationSegmentType.SABOTEURS)) {
            List<Division> saboteurDivisions = GameEngineController.getInstance().getSaboteurController().getSaboteurDivisions();
            for (int i = 0; i < saboteurDivisions.size(); i++) {
                Division division = saboteurDivisions.get(i);
                BigDecimal realAmount = new BigDecimal(division.getAmount());
                count = count.add(realAmount);
            }
        }
        return count;
    }

    /**
     * Total people held in spy and saboteur divisions together.
     */
    public BigDecimal getUnavailablePeople() {
        return getUnavailablePeople(PopulationSegmentType.SPIES).add(getUnavailablePeople(PopulationSegmentType.SABOTEURS));
    }
}
