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
import com.garvavo.modernage.messages.SpiesFailedMessage;
import com.garvavo.modernage.messages.SpiesSucceedMessage;
import com.garvavo.modernage.models.ArmyUnit;
import com.garvavo.modernage.models.Country;
import com.garvavo.modernage.models.Division;
import com.garvavo.modernage.models.Invasion;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.models.SpyReportItem;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Spies: a mission to a country reports its army; spies sent to an invading army (defence) report
 * it at once and stay with it until it is gone. Caught spies are lost and the country is offended.
 */
public class SpiesController extends DivisionsController {

    private static final double GOLD_PER_SPY_DAY = 2;

    private static SpiesController ourInstance;

    private SpiesController() {
        super(DivisionType.SPY, MilitaryActionType.ESPIONAGE, MilitaryActionType.ESPIONAGE_RETURN, PopulationSegmentType.SPIES);
    }

    public static SpiesController getInstance() {
        if (ourInstance == null) {
            ourInstance = new SpiesController();
        }
        return ourInstance;
    }

    public void reset() {
        ourInstance = null;
    }

    public List<Division> getSpyDivisions() {
        return divisions;
    }

    public BigDecimal getWorkingSpies() {
        return getWorking();
    }

    public BigDecimal getMaxSpies() {
        return getMax();
    }

    /** Gold per spy for a mission of the given days, cheaper after the espionage cost research. */
    public BigDecimal getCostPerSpy(int reportTime) {
        double cost = reportTime * GOLD_PER_SPY_DAY;
        if (BigResearchController.getInstance().isFinish(BigResearchType.MILITARY_FIVE_ESPIONAGE_COSTS)) {
            cost *= 0.8;
        }
        return BigDecimal.valueOf(cost);
    }

    /** The spies watching the invading army with the given division id. */
    public Division getDefenceById(int id) {
        Division division = getDivisionById(id);
        return division != null && division.getTargetInvasionId() != 0 ? division : null;
    }

    /** The invasion is over: the spies watching it come home. */
    public void deleteSpyOnArmy(int invasionId) {
        for (Division division : new ArrayList<>(divisions)) {
            if (division.getTargetInvasionId() == invasionId) {
                remove(division);
            }
        }
    }

    /** Spies sent to an invading army report on it at once and then stay with it. */
    @Override
    public void sendDivision(Division division) {
        super.sendDivision(division);
        if (division.getTargetInvasionId() != 0 && checkMissionSuccess(division)) {
            endZeroDay(division);
        }
    }

    public void cancelSpiesCampaigns(int countryId) {
        cancelCampaigns(countryId);
    }

    @Override
    protected MilitaryActionType actionTypeOf(Division division) {
        if (division.getIsActive() == 1 && division.getTargetInvasionId() != 0) {
            return MilitaryActionType.DEFENCE;
        }
        return super.actionTypeOf(division);
    }

    @Override
    public boolean checkMissionSuccess(Division division) {
        if (division == null) {
            return false;
        }
        int bonus = BigResearchController.getInstance().isFinish(BigResearchType.MILITARY_FIVE_ESPIONAGE_SUCCESS) ? 15 : 0;
        if (roll(successChance(division, bonus))) {
            return true;
        }
        Message message = new SpiesFailedMessage();
        message.category = MessageCategory.MILITARY;
        message.type = MessageType.SPIES_FAILED;
        message.countryId = division.getTargetCountryId();
        message.countryName = targetName(division.getTargetCountryId());
        message.invasionId = division.getTargetInvasionId();
        message.amount = new BigDecimal(division.getAmount());
        GameEngineController.getInstance().getMessagesController().addMessage(message);
        worsenRelations(division.getTargetCountryId(), 5);
        remove(division);
        return false;
    }

    /**
     * The report: every unit type of the country's army (or of the watched invasion) with its
     * power; the message's amount counts the unit types told. Spies on a mission then march home;
     * spies watching an invasion stay with it.
     */
    @Override
    public void endZeroDay(Division division) {
        if (division == null) {
            return;
        }
        SpiesSucceedMessage message = new SpiesSucceedMessage();
        message.category = MessageCategory.MILITARY;
        message.type = MessageType.SPIES_SUCCEED;
        message.countryId = division.getTargetCountryId();
        message.countryName = targetName(division.getTargetCountryId());
        message.invasionId = division.getTargetInvasionId();
        Invasion invasion = division.getTargetInvasionId() == 0 ? null
                : InvasionController.getInstance().getInvasionById(division.getTargetInvasionId());
        if (invasion != null && invasion.getInvaderCountryId() == PlayerCountry.getInstance().getId()) {
            // Spies ahead of the player's own invasion watch the defender, not the invaders.
            invasion = null;
        }
        Country country = CountriesController.getInstance().getCountryById(division.getTargetCountryId());
        for (ArmyUnitType type : ArmyUnitType.values()) {
            BigDecimal amount = null;
            if (invasion != null) {
                amount = new BigDecimal(invasion.getAmountByType(type));
            } else if (country != null) {
                ArmyUnit unit = country.getArmyUnitByType(type);
                amount = unit == null ? null : new BigDecimal(unit.getAmount());
            }
            if (amount != null && amount.signum() > 0) {
                SpyReportItem item = new SpyReportItem();
                item.type = type.name();
                item.amount = amount;
                item.power = ArmyUnitFactory.getDefaultStrengthForType(type);
                message.report.add(item);
            }
        }
        message.amount = new BigDecimal(message.report.size());
        GameEngineController.getInstance().getMessagesController().addMessage(message);
        MissionsController.getInstance().checkMissionForCompletion(MissionType.PERFORM_ESPIONAGE,
                MissionType.PERFORM_ESPIONAGE.toString(), MissionsController.MISSION_STANDARD);
        if (division.getTargetInvasionId() == 0) {
            startReturn(division, Math.max(1, division.getDaysTotal()));
        }
    }
}
