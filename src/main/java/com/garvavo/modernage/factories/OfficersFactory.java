package com.garvavo.modernage.factories;

import com.garvavo.modernage.enums.OfficerType;

import java.math.BigDecimal;

/**
 * Bonuses and upkeep of officers by rank (0: not hired, up to 4).
 */
public class OfficersFactory {

    /** Multipliers of 1 plus 5% per rank. */
    public static BigDecimal getArmyAttackDefenseCoeff(int rank) {
        return coeff(rank, "0.05");
    }

    public static BigDecimal getMilitaryAttackDefenseCoeff(int rank) {
        return coeff(rank, "0.05");
    }

    public static BigDecimal getFleetAttackDefenseCoeff(int rank) {
        return coeff(rank, "0.05");
    }

    /** Multipliers of 1 plus 10% per rank. */
    public static BigDecimal geTributeIncomeCoeff(int rank) {
        return coeff(rank, "0.10");
    }

    public static BigDecimal getBuildSpeedCoeff(int rank) {
        return coeff(rank, "0.10");
    }

    private static BigDecimal coeff(int rank, String perRank) {
        return BigDecimal.ONE.add(new BigDecimal(perRank).multiply(BigDecimal.valueOf(rank)));
    }

    /** Gold a day an officer of the rank costs; the general costs double. */
    public static long getOfficerMaintainCost(OfficerType type, int rank) {
        long[] costs = {0, 50, 120, 250, 500};
        long cost = costs[Math.min(rank, costs.length - 1)];
        return type == OfficerType.GENERAL_OFFICER ? cost * 2 : cost;
    }
}
