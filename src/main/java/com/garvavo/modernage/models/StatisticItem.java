package com.garvavo.modernage.models;

import com.garvavo.modernage.enums.IncomeGoldType;

import java.math.BigDecimal;

/**
 * A row of the gold statistics: an income type (IncomeGoldType) or a ministry and its daily amount.
 */
public class StatisticItem implements Comparable<StatisticItem> {

    private Enum type;
    private BigDecimal value = BigDecimal.ZERO;

    public StatisticItem(Enum type) {
        this.type = type;
    }

    /**
     * Orders by amount, smallest first.
     */
    @Override
    public int compareTo(StatisticItem other) {
        return value.compareTo(other.value);
    }

    public Enum getType() {
        return type;
    }

    public BigDecimal getValue() {
        return value;
    }

    public void setValue(BigDecimal value) {
        this.value = value;
    }
}
