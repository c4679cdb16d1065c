/*
 * Runs saboteur divisions on top of the shared division logic and fills in the two mission
 * outcomes. When a mission is checked, a roll decides success; a failure posts a failure message,
 * worsens relations with the target and removes the division. When a mission reaches its zero day,
 * part of one randomly picked unit type of the target's army is destroyed and a success message is
 * posted. Relations then worsen slightly, the sabotage mission is checked for completion and the
 * division starts its return. Both the cost and the success bonus depend on finished big-research
 * items.
 */
package com.garvavo.modernage.controllers;

import com.garvavo.modernage.enums.ArmyUnitType;
import com.garvavo.modernage.enums.BigResearchType;
import com.garvavo.modernage.enums.DivisionType;
import com.garvavo.modernage.enums.MessageCategory;
import com.garvavo.modernage.enums.MessageType;
import com.garvavo.modernage.enums.MilitaryActionType;
import com.garvavo.modernage.enums.MissionType;
import com.garvavo.modernage.enums.PopulationSegmentType;
import com.garvavo.modernage.factories.ArmyUnitFactory;
import com.garvavo.modernage.messages.Message;
import com.garvavo.modernage.messages.SaboteursFailedMessage;
import com.garvavo.modernage.messages.SaboteursSucceedMessage;
import com.garvavo.modernage.models.ArmyUnit;
import com.garvavo.modernage.models.Country;
import com.garvavo.modernage.models.Division;
import com.garvavo.modernage.utils.RandomHelper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

/**
 * Saboteurs: a mission destroys part of one unit type of the country's army (each unit needs its
 * number of saboteurs); afterwards the country cannot be sabotaged until the cooldown ends. Caught
 * saboteurs are lost and the country is offended badly.
 */
public class SaboteurController extends DivisionsController {

    /**
     * Gold per saboteur for each day of the report time, before any research discount.
     */
    private static final double GOLD_PER_SABOTEUR_DAY = 3;

    private static SaboteurController ourInstance;

    private SaboteurController() {
        super(DivisionType.SABOTEUR, MilitaryActionType.SABOTEUR, MilitaryActionType.SABOTEUR_RETURN, PopulationSegmentType.SABOTEURS);
    }

    public static SaboteurController getInstance() {
        if (ourInstance == null) {
            ourInstance = new SaboteurController();
        }
        return ourInstance;
    }

    public void reset() {
        ourInstance = null;
    }

    public List<Division> getSaboteurDivisions() {
        return divisions;
    }

    public BigDecimal getWorkingSaboteurs() {
        return getWorking();
    }

    public BigDecimal getMaxSaboteurs() {
        return getMax();
    }

    /** Gold per saboteur for a mission of the given days, cheaper after the sabotage cost research. */
    public BigDecimal getCostPerSaboteur(int reportTime) {
        // Ten days cost 10 * 3 = 30 gold per saboteur, or 24 once the cost research is finished.
        double cost = reportTime * GOLD_PER_SABOTEUR_DAY;
        if (BigResearchController.getInstance().isFinish(BigResearchType.MILITARY_FIVE_SABOTAGE_COSTS)) {
            cost *= 0.8;
        }
        return BigDecimal.valueOf(cost);
    }

    public void cancelSaboteursCampaigns(int countryId) {
        cancelCampaigns(countryId);
    }

    @Override
    public boolean checkMissionSuccess(Division division) {
        if (division == null) {
            return false;
        }
        // Fifteen points go to successChance when the success research is finished, otherwise
        // none.
        int bonus = BigResearchController.getInstance().isFinish(BigResearchType.MILITARY_FIVE_SABOTAGE_SUCCESS) ? 15 : 0;
        if (roll(successChance(division, bonus))) {
            return true;
        }
        Message message = new SaboteursFailedMessage();
        message.category = MessageCategory.MILITARY;
        message.type = MessageType.SABOTEURS_FAILED;
        message.countryId = division.getTargetCountryId();
        message.countryName = targetName(division.getTargetCountryId());
        message.amount = new BigDecimal(division.getAmount());
        GameEngineController.getInstance().getMessagesController().addMessage(message);
        // A caught team worsens relations by 10, five times as much as a successful one.
        worsenRelations(division.getTargetCountryId(), 10);
        remove(division);
        return false;
    }

    @Override
    public void endZeroDay(Division division) {
        if (division == null) {
            return;
        }
        Message message = new SaboteursSucceedMessage();
        message.category = MessageCategory.MILITARY;
        message.type = MessageType.SABOTEURS_SUCCEED;
        message.countryId = division.getTargetCountryId();
        message.countryName = targetName(division.getTargetCountryId());
        Country country = CountriesController.getInstance().getCountryById(division.getTargetCountryId());
        if (country != null) {
            // One unit type is picked at random for the whole division. If the target has no unit
            // of that type, nothing is destroyed and the message goes out without a type or
            // amount.
            ArmyUnitType type = ArmyUnitType.values()[RandomHelper.randomBetween(0, ArmyUnitType.values().length - 1)];
            ArmyUnit unit = country.getArmyUnitByType(type);
            if (unit != null) {
                BigDecimal owned = new BigDecimal(unit.getAmount());
                // Whole units destroyed are the saboteurs divided by those needed per unit,
                // rounded down and capped at what the target owns: 250 saboteurs at 20 per unit
                // destroy 12, or only 5 if the target has 5.
                BigDecimal destroyed = new BigDecimal(division.getAmount())
                        .divide(BigDecimal.valueOf(ArmyUnitFactory.getSabouterForDestroy(type)), 0, RoundingMode.DOWN)
                        .min(owned);
                // The remainder is stored back as a plain decimal string, without exponent
                // notation.
                unit.setAmount(owned.subtract(destroyed).toPlainString());
                country.setUpateLastDateArmy(true);
                message.resType = type.name();
                message.amount = destroyed;
            }
        }
        GameEngineController.getInstance().getMessagesController().addMessage(message);
        // Even a successful sabotage worsens relations, by 2.
        worsenRelations(division.getTargetCountryId(), 2);
        MissionsController.getInstance().checkMissionForCompletion(MissionType.PERFORM_SABOTAGE,
                MissionType.PERFORM_SABOTAGE.toString(), MissionsController.MISSION_STANDARD);
        // The way home takes as many days as the mission's total, and at least one even when
        // daysTotal is zero.
        startReturn(division, Math.max(1, division.getDaysTotal()));
    }
}
