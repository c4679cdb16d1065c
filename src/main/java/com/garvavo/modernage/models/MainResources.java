package com.garvavo.modernage.models;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.garvavo.modernage.controllers.BanditsController;
import com.garvavo.modernage.interfaces.Savable;
import com.garvavo.modernage.utils.RandomHelper;

import java.math.BigInteger;
import java.util.Locale;

/**
 * Gold, daily gold balance, population and the ruler's rating of a country. budgetMinus is what
 * the ministries' funding adds to each day's balance (below zero, what it costs), budgetGoldMine
 * the gold the mines bring.
 */
public class MainResources implements Savable {

    private int countryId;
    private Double budget;
    private double budgetGrowth;
    private double budgetGoldMine;
    private BigInteger population = BigInteger.ZERO;
    private long budgetMinus;
    private long budgetBonus;
    private double rating;

    public int getCountryId() {
        return countryId;
    }

    public void setCountryId(int countryId) {
        this.countryId = countryId;
    }

    public Double getBudget() {
        return budget;
    }

    public void setBudget(Double budget) {
        this.budget = budget;
    }

    public Double getBudgetGrowth() {
        return budgetGrowth;
    }

    public void setBudgetGrowth(double budgetGrowth) {
        this.budgetGrowth = budgetGrowth;
    }

    public double getBudgetGoldMine() {
        return budgetGoldMine;
    }

    public void setBudgetGoldMine(double budgetGoldMine) {
        this.budgetGoldMine = budgetGoldMine;
    }

    public BigInteger getPopulation() {
        return population;
    }

    public void setPopulation(BigInteger population) {
        this.population = population;
    }

    public long getBudgetMinus() {
        return budgetMinus;
    }

    public void setBudgetMinus(long budgetMinus) {
        this.budgetMinus = budgetMinus;
    }

    public long getBudgetBonus() {
        return budgetBonus;
    }

    public void setBudgetBonus(long budgetBonus) {
        this.budgetBonus = budgetBonus;
    }

    public double getRating() {
        return rating;
    }

    public void setRating(double rating) {
        this.rating = rating;
    }

    /**
     * After a war the rating rises by 2 to 6 points on a victory and falls by as much on a defeat,
     * staying within 0..100.
     */
    public void setRatingAfterWar(boolean won) {
        int delta = RandomHelper.randomBetween(2, 6);
        rating = Math.max(0, Math.min(100, won ? rating + delta : rating - delta));
    }

    /**
     * Daily gold taken by active robbers: a tenth of a positive daily balance while robbers hold
     * influence over the country, otherwise nothing.
     */
    @JsonIgnore
    public long getRobbersBudgetMinus() {
        if (budgetGrowth <= 0 || !BanditsController.getInstance().isRobbersHaveInfluence()) {
            return 0;
        }
        return Math.round(budgetGrowth * 0.1);
    }

    @JsonIgnore
    @Override
    public String getUpdateString() {
        return String.format(Locale.US, "UPDATE MAIN_RESOURCES SET BUDGET = %s, BUDGET_GROWTH = %s, BUDGET_GOLD_MINE = %s, " +
                        "POPULATION = '%s', BUDGET_MINUS = %d, BUDGET_BONUS = %d, RATING = %s WHERE COUNTRY_ID = %d",
                budget, budgetGrowth, budgetGoldMine, population, budgetMinus, budgetBonus, rating, countryId);
    }
}
