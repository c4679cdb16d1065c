/*
 * A plain holder of seven daily gold figures, two incomes and five costs, each a BigDecimal with
 * its own getter and setter; it computes no total and does not persist itself.
 */
package com.garvavo.modernage.models;

import java.math.BigDecimal;

/**
 * Daily gold of the player by source: tribute and gold mines in, drill, officers, embassies, stock and research out.
 */
public class StatisticsGold {

    /**
     * Every field starts null rather than BigDecimal.ZERO, so code that sums them has to handle
     * any figure never set.
     */
    private BigDecimal budgetTributeIncome;
    private BigDecimal budgetGoldMineIncome;
    /**
     * Costs are kept in fields separate from incomes, and nothing here fixes their sign; whether a
     * cost is stored positive or negative depends on the code that sets it.
     */
    private BigDecimal budgetDrillCosts;
    private BigDecimal budgetOfficersCosts;
    private BigDecimal budgetEmbassyCosts;
    private BigDecimal budgetStockCosts;
    private BigDecimal budgetResearchCosts;

    public BigDecimal getBudgetTributeIncome() {
        return budgetTributeIncome;
    }

    public void setBudgetTributeIncome(BigDecimal budgetTributeIncome) {
        this.budgetTributeIncome = budgetTributeIncome;
    }

    public BigDecimal getBudgetGoldMineIncome() {
        return budgetGoldMineIncome;
    }

    public void setBudgetGoldMineIncome(BigDecimal budgetGoldMineIncome) {
        this.budgetGoldMineIncome = budgetGoldMineIncome;
    }

    public BigDecimal getBudgetDrillCosts() {
        return budgetDrillCosts;
    }

    public void setBudgetDrillCosts(BigDecimal budgetDrillCosts) {
        this.budgetDrillCosts = budgetDrillCosts;
    }

    public BigDecimal getBudgetOfficersCosts() {
        return budgetOfficersCosts;
    }

    public void setBudgetOfficersCosts(BigDecimal budgetOfficersCosts) {
        this.budgetOfficersCosts = budgetOfficersCosts;
    }

    public BigDecimal getBudgetEmbassyCosts() {
        return budgetEmbassyCosts;
    }

    public void setBudgetEmbassyCosts(BigDecimal budgetEmbassyCosts) {
        this.budgetEmbassyCosts = budgetEmbassyCosts;
    }

    public BigDecimal getBudgetStockCosts() {
        return budgetStockCosts;
    }

    public void setBudgetStockCosts(BigDecimal budgetStockCosts) {
        this.budgetStockCosts = budgetStockCosts;
    }

    public BigDecimal getBudgetResearchCosts() {
        return budgetResearchCosts;
    }

    public void setBudgetResearchCosts(BigDecimal budgetResearchCosts) {
        this.budgetResearchCosts = budgetResearchCosts;
    }
}
