/*
 * Keeps the divisions of one DivisionType, loaded from the repository and shared with subclasses,
 * and shows each one as a map movement. sendDivision numbers, stores and draws a division.
 * dayChangedEvent then moves it one day at a time: an active division gets its check on the check
 * day and reaches endZeroDay at zero, while startReturn turns it inactive and sends it back. A
 * division counts its cooldown down only while inactive, and it is dropped once its amount and its
 * cooldown are both zero. Subclasses supply the success check and what the arrival does.
 */
package com.garvavo.modernage.controllers;

import com.garvavo.modernage.CountryDistances;
import com.garvavo.modernage.enums.DivisionType;
import com.garvavo.modernage.enums.MilitaryActionType;
import com.garvavo.modernage.enums.PopulationSegmentType;
import com.garvavo.modernage.models.AnnexedCountry;
import com.garvavo.modernage.models.Country;
import com.garvavo.modernage.models.Division;
import com.garvavo.modernage.models.MilitaryAction;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.observer.GameControllerObserver;
import com.garvavo.modernage.repository.DivisionRepository;
import com.garvavo.modernage.updated.MilitaryActionsUpdated;
import com.garvavo.modernage.utils.RandomHelper;
import com.garvavo.modernage.utils.ResByName;
import com.garvavo.modernage.utils.UpdatesListener;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Divisions of spies or saboteurs sent abroad (DIVISION table). An active division marches for its
 * report time; on its check day it may be caught, and when the days run out the mission is done
 * and it marches home (inactive). A division that is home has amount 0 and is kept while the
 * target's cooldown lasts.
 */
public abstract class DivisionsController implements GameControllerObserver {

    protected final List<Division> divisions;
    private final DivisionType divisionType;
    private final MilitaryActionType actionType;
    private final MilitaryActionType returnActionType;
    private final PopulationSegmentType segmentType;

    protected DivisionsController(DivisionType divisionType, MilitaryActionType actionType,
                                  MilitaryActionType returnActionType, PopulationSegmentType segmentType) {
        this.divisionType = divisionType;
        this.actionType = actionType;
        this.returnActionType = returnActionType;
        this.segmentType = segmentType;
        // The repository filters by divisionType, so each subclass sees only its own divisions; a
        // null result becomes an empty list.
        List<Division> stored = new DivisionRepository().listAll(divisionType);
        divisions = stored == null ? new ArrayList<>() : stored;
    }

    /** Decides whether the division gets through; on failure it reports and loses the division. */
    public abstract boolean checkMissionSuccess(Division division);

    /** The mission succeeds now; the division then marches home. */
    public abstract void endZeroDay(Division division);

    public Division getDivisionById(int id) {
        for (Division division : divisions) {
            // The id can be null, and comparing it with an int unboxes it, so the null test must
            // come first.
            if (division.getId() != null && division.getId() == id) {
                return division;
            }
        }
        return null;
    }

    public Division getDivision(MilitaryAction action) {
        return getDivisionById(action.getUniqueId());
    }

    /** People of the kind away on missions. */
    protected BigDecimal getWorking() {
        BigDecimal working = BigDecimal.ZERO;
        for (Division division : divisions) {
            // Amounts are stored as strings. A division back home holds "0", so it adds nothing
            // here.
            working = working.add(new BigDecimal(division.getAmount()));
        }
        return working;
    }

    /** People of the kind free to be sent. */
    protected BigDecimal getMax() {
        // The free count is the segment's population minus everyone counted by getWorking.
        return PlayerCountry.getInstance().getSegmentByType(segmentType).getCount().subtract(getWorking());
    }

    /** Days a mission to the country takes: the way there plus five days of work, at least two. */
    public int getReportTime(int countryId) {
        // If the distance term is 3, the mission takes 3 + 5 = 8 days.
        return Math.max(2, CountryDistances.getDistancePlayer(countryId, 0.25) + 5);
    }

    /** Days until the country may be targeted again. */
    public int getCooldownTime(int countryId) {
        // Returns the longest cooldown among divisions aimed at the country, or 0 if there are
        // none.
        int days = 0;
        for (Division division : divisions) {
            if (division.getTargetCountryId() == countryId) {
                days = Math.max(days, division.getDaysCooldown());
            }
        }
        return days;
    }

    public void sendDivision(Division division) {
        // Each new id is one above the highest existing id, with null ids counted as 0. Ids 2 and
        // 5 give 6, and an empty list gives 1.
        int maxId = 0;
        for (Division d : divisions) {
            maxId = Math.max(maxId, d.getId() == null ? 0 : d.getId());
        }
        division.setId(maxId + 1);
        division.setType(divisionType.name());
        // daysTotal is copied from daysLeft, so the caller must set daysLeft before sending.
        // cancelMilitaryAction later uses the difference to work out the days already walked.
        division.setDaysTotal(division.getDaysLeft());
        divisions.add(division);
        new DivisionRepository().save(division);
        GameEngineController.getInstance().getMapController().addMovement(createMilitaryAction(division));
        UpdatesListener.update(MilitaryActionsUpdated.class);
    }

    /** Turns the division home: it walks back the way it already came. */
    public void cancelMilitaryAction(MilitaryAction action) {
        Division division = getDivision(action);
        if (division != null && division.getIsActive() == 1) {
            // The way back equals the days already marched: a total of 8 with 5 left gives 3. A
            // cancel on the first day, when left equals total, still gets one day.
            startReturn(division, Math.max(1, division.getDaysTotal() - division.getDaysLeft()));
        }
    }

    protected void startReturn(Division division, int days) {
        // This runs while the division is still active, so it removes the outward movement. The
        // movement added after the flag changes uses returnActionType.
        GameEngineController.getInstance().getMapController().deleteMovement(division.getId(), actionTypeOf(division));
        division.setIsActive(0);
        division.setDaysLeft(days);
        GameEngineController.addUpdateToDB(division);
        GameEngineController.getInstance().getMapController().addMovement(createMilitaryAction(division));
        UpdatesListener.update(MilitaryActionsUpdated.class);
    }

    /** The division is home: its people are free again. */
    public void endZeroDayReturn(Division division) {
        if (division == null) {
            return;
        }
        GameEngineController.getInstance().getMapController().deleteMovement(division.getId(), returnActionType);
        // A zero amount frees the people for getMax and hides the division from getActions.
        division.setAmount("0");
        division.setDaysLeft(0);
        // While a cooldown remains, the record stays so getCooldownTime still sees it.
        // dayChangedEvent removes it once the cooldown reaches zero.
        if (division.getDaysCooldown() > 0) {
            GameEngineController.addUpdateToDB(division);
        } else {
            remove(division);
        }
        UpdatesListener.update(MilitaryActionsUpdated.class);
    }

    /** The division is lost or its campaign is over. */
    protected void remove(Division division) {
        divisions.remove(division);
        new DivisionRepository().delete(division.getId());
        // The movement type follows the division's current active flag, so the outward or the
        // return movement is the one deleted.
        GameEngineController.getInstance().getMapController().deleteMovement(division.getId(), actionTypeOf(division));
        UpdatesListener.update(MilitaryActionsUpdated.class);
    }

    /** Missions against a country that no longer exists end; the people come back at once. */
    protected void cancelCampaigns(int countryId) {
        // The loop walks a copy because remove changes the list.
        for (Division division : new ArrayList<>(divisions)) {
            if (division.getTargetCountryId() == countryId) {
                remove(division);
            }
        }
    }

    protected MilitaryActionType actionTypeOf(Division division) {
        return division.getIsActive() == 1 ? actionType : returnActionType;
    }

    protected static String targetName(int countryId) {
        AnnexedCountry annexed = AnnexationController.getInstance().getAnnexedCountryById(countryId);
        return annexed != null ? annexed.getName() : ResByName.stringById(countryId);
    }

    protected static void worsenRelations(int countryId, double amount) {
        Country country = CountriesController.getInstance().getCountryById(countryId);
        if (country != null) {
            // Relationship cannot fall below 0.
            country.setRelationship(Math.max(0, country.getRelationship() - amount));
        }
    }

    /** Chance in percent that a division of the given size gets through the country's guard. */
    protected static int successChance(Division division, int bonus) {
        Country country = CountriesController.getInstance().getCountryById(division.getTargetCountryId());
        // Guards grow by one per million people, on top of a base of 1. An unknown country counts
        // as 1 guard.
        double guards = country == null ? 1 : 1 + country.getMainResources().getPopulation().doubleValue() / 1_000_000;
        double amount = new BigDecimal(division.getAmount()).doubleValue();
        // With an amount of 3, a population of 2,000,000 (3 guards) and a bonus of 10: 100*3/6 +
        // 10 = 60. The result is capped at 95.
        return (int) Math.min(95, 100 * amount / (amount + guards) + bonus);
    }

    protected static boolean roll(int chance) {
        // The roll succeeds when the drawn number is below chance.
        return RandomHelper.randomBetween(0, 99) < chance;
    }

    protected MilitaryAction createMilitaryAction(Division division) {
        MilitaryAction action = new MilitaryAction();
        action.setType(actionTypeOf(division));
        action.setUniqueId(division.getId());
        action.setCountryId(division.getTargetCountryId());
        action.setInvasionId(division.getTargetInvasionId());
        action.setCountryName(targetName(division.getTargetCountryId()));
        action.setDaysLeft(division.getDaysLeft());
        // The total is never smaller than the days left, so the movement's progress stays in
        // range.
        action.setTotalDays(Math.max(division.getDaysTotal(), division.getDaysLeft()));
        action.setFinishDate(CalendarController.getInstance().getFormatTime(division.getDaysLeft()));
        return action;
    }

    /** Divisions on their way there or back. */
    public List<MilitaryAction> getActions() {
        List<MilitaryAction> actions = new ArrayList<>();
        // The list is walked backwards, so the most recently sent divisions come first.
        for (int i = divisions.size() - 1; i >= 0; i--) {
            Division division = divisions.get(i);
            // Divisions at home with amount 0 are kept only for their cooldown and are not shown.
            if (new BigDecimal(division.getAmount()).signum() > 0) {
                actions.add(createMilitaryAction(division));
            }
        }
        return actions;
    }

    @Override
    public void dayChangedEvent(Date currentDate) {
        for (Division division : new ArrayList<>(divisions)) {
            // Cooldown ticks only for inactive divisions, whether on the way back or already home.
            if (division.getDaysCooldown() > 0 && division.getIsActive() == 0) {
                division.setDaysCooldown(division.getDaysCooldown() - 1);
            }
            if (division.getDaysLeft() <= 0) {
                // A division with no days left and some amount still set is skipped without being
                // removed.
                if (new BigDecimal(division.getAmount()).signum() == 0 && division.getDaysCooldown() == 0) {
                    remove(division);
                }
                continue;
            }
            division.setDaysLeft(division.getDaysLeft() - 1);
            if (division.getIsActive() == 1) {
                // The check fires when the days left after the decrement equal the check day. On a
                // failed check, the subclass has already handled the loss, so nothing more is done
                // this day.
                if (division.getDaysLeft() == division.getDaysLeftToCheck() && !checkMissionSuccess(division)) {
                    continue;
                }
                // If the check passes on the last day, the mission still completes here.
                if (division.getDaysLeft() == 0) {
                    endZeroDay(division);
                    continue;
                }
            } else if (division.getDaysLeft() == 0) {
                endZeroDayReturn(division);
                continue;
            }
            // Only divisions still travelling reach here: their movement is updated and the change
            // is queued for saving.
            GameEngineController.getInstance().getMapController().updateMovement(division.getId(), actionTypeOf(division), division.getDaysLeft());
            GameEngineController.addUpdateToDB(division);
        }
    }
}
