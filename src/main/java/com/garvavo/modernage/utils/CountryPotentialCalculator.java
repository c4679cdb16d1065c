package com.garvavo.modernage.utils;

import com.garvavo.modernage.CountryConstants;
import com.garvavo.modernage.controllers.MinistriesController;
import com.garvavo.modernage.enums.ArmyUnitType;
import com.garvavo.modernage.enums.BanditType;
import com.garvavo.modernage.enums.MinistriesType;
import com.garvavo.modernage.factories.ArmyUnitFactory;
import com.garvavo.modernage.models.ArmyBuilding;
import com.garvavo.modernage.models.ArmyUnit;
import com.garvavo.modernage.models.Invasion;
import com.garvavo.modernage.models.NuclearProgram;
import com.garvavo.modernage.models.PlayerCountry;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.List;

/**
 * Military potential: the sum of amount × strength of the units that can fight, scaled by the
 * country's defence, plus its nuclear warheads and, for the total, its army buildings.
 */
public class CountryPotentialCalculator {

    /** Potential added by one warhead of a completed nuclear program. */
    private static final BigDecimal WARHEAD_POTENTIAL = BigDecimal.valueOf(5000);
    /** Potential added by one army building. */
    private static final BigDecimal BUILDING_POTENTIAL = BigDecimal.valueOf(500);
    private static final BigDecimal NUCLEAR_COMPLETE = BigDecimal.TEN;

    /**
     * Units that cannot fight here are left out: against pirates only warships fight, against
     * robbers no warships, and without sea access no warships. The player's units count with
     * drill and officers, others with drill only.
     */
    public BigInteger getMilitaryPotential(List<ArmyUnit> units, NuclearProgram nuclearProgram, boolean isPlayer,
                                           int countryId, BanditType banditType, boolean isAccessSea) {
        BigDecimal potential = BigDecimal.ZERO;
        if (units != null) {
            for (ArmyUnit unit : units) {
                if (!canFight(unit.getType(), banditType, isAccessSea)) {
                    continue;
                }
                BigDecimal strength = isPlayer ? unit.getStrengthWithLevelAndOfficers()
                        : BigDecimal.valueOf(unit.getStrengthWithLevel());
                potential = potential.add(new BigDecimal(unit.getAmount()).multiply(strength));
            }
        }
        potential = potential.multiply(defenceFactor(isPlayer, countryId));
        if (nuclearProgram != null && nuclearProgram.getNuclearProgramStatus().compareTo(NUCLEAR_COMPLETE) == 0) {
            potential = potential.add(nuclearProgram.getMbr().multiply(WARHEAD_POTENTIAL));
        }
        return potential.setScale(0, RoundingMode.DOWN).toBigInteger();
    }

    public BigInteger getMilitaryTotalPotential(List<ArmyUnit> units, List<ArmyBuilding> buildings,
                                                NuclearProgram nuclearProgram, boolean isPlayer, int countryId) {
        BigInteger potential = getMilitaryPotential(units, nuclearProgram, isPlayer, countryId, null, true);
        long buildingsAmount = 0;
        if (buildings != null) {
            for (ArmyBuilding building : buildings) {
                buildingsAmount += building.getAmount();
            }
        }
        return potential.add(BUILDING_POTENTIAL.multiply(BigDecimal.valueOf(buildingsAmount)).toBigInteger());
    }

    /** Potential of the army an invasion carries, with the invader's strengths. */
    public BigInteger getMilitaryPotentialInvasion(Invasion invasion, boolean isAccessSea) {
        int invaderId = invasion.getInvaderCountryId();
        boolean isPlayer = invaderId == PlayerCountry.getInstance().getId();
        BigDecimal potential = BigDecimal.ZERO;
        for (ArmyUnitType type : ArmyUnitType.values()) {
            BigInteger amount = invasion.getAmountByType(type);
            if (amount == null || !canFight(type, null, isAccessSea)) {
                continue;
            }
            BigDecimal strength = isPlayer
                    ? PlayerCountry.getInstance().getArmyUnitByType(type).getStrengthWithLevelAndOfficers()
                    : BigDecimal.valueOf(ArmyUnitFactory.getDefaultStrengthForType(type));
            potential = potential.add(new BigDecimal(amount).multiply(strength));
        }
        potential = potential.multiply(defenceFactor(isPlayer, invaderId));
        return potential.setScale(0, RoundingMode.DOWN).toBigInteger();
    }

    private static boolean canFight(ArmyUnitType type, BanditType banditType, boolean isAccessSea) {
        boolean warship = type == ArmyUnitType.WARSHIP;
        if (banditType == BanditType.PIRATES_NEAR || banditType == BanditType.PIRATES_FAR) {
            return warship;
        }
        if (banditType == BanditType.ROBBERS) {
            return !warship;
        }
        return isAccessSea || !warship;
    }

    /**
     * 1 plus the player's defence spending / 15750 (two decimals), or 1 plus the country's
     * defence ratio; bandits and other ids past the world's countries keep 1.
     */
    private static BigDecimal defenceFactor(boolean isPlayer, int countryId) {
        if (isPlayer) {
            BigDecimal spending = BigDecimal.valueOf(MinistriesController.getInstance()
                    .getGoldSpendingForMinistry(MinistriesType.Ministries.DEFENCE));
            return BigDecimal.ONE.add(spending.divide(BigDecimal.valueOf(15750), 2, RoundingMode.HALF_DOWN));
        }
        if (countryId >= 0 && countryId < CountryConstants.defenceMinistryRatio.length) {
            return BigDecimal.ONE.add(BigDecimal.valueOf(CountryConstants.defenceMinistryRatio[countryId]));
        }
        return BigDecimal.ONE;
    }
}
