package com.garvavo.modernage.models;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What one building, unit or good costs: the resources by type, the days it takes (time), the
 * electricity it uses (energy) and what it yields per day (perDay).
 */
public class CostBuild {

    private double time;
    private double energy;
    private double perDay;
    private Map<Enum, BigDecimal> costBuild = new LinkedHashMap<>();

    public CostBuild(double time) {
        this.time = time;
    }

    public CostBuild(double time, double energy) {
        this.time = time;
        this.energy = energy;
    }

    public CostBuild(double time, double energy, double perDay) {
        this.time = time;
        this.energy = energy;
        this.perDay = perDay;
    }

    /**
     * Adds a resource to the cost and returns this, so costs can be chained.
     */
    public CostBuild put(Enum type, int amount) {
        costBuild.put(type, BigDecimal.valueOf(amount));
        return this;
    }

    /**
     * The amount of a resource in the cost, zero when the cost does not include it.
     */
    public BigDecimal getCost(Enum type) {
        BigDecimal cost = costBuild.get(type);
        return cost == null ? BigDecimal.ZERO : cost;
    }

    public double getTime() {
        return time;
    }

    public double getEnergy() {
        return energy;
    }

    public double getPerDay() {
        return perDay;
    }

    public Map<Enum, BigDecimal> getCostBuild() {
        return costBuild;
    }
}
