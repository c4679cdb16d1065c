package com.garvavo.modernage.controllers;

import com.garvavo.modernage.CountryDistances;
import com.garvavo.modernage.enums.ArmyUnitType;
import com.garvavo.modernage.enums.MilitaryActionType;
import com.garvavo.modernage.factories.ArmyUnitFactory;
import com.garvavo.modernage.models.AlliedArmy;
import com.garvavo.modernage.models.ArmyUnit;
import com.garvavo.modernage.models.Country;
import com.garvavo.modernage.models.DiplomacyAssets;
import com.garvavo.modernage.models.Invasion;
import com.garvavo.modernage.models.MilitaryAction;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.observer.GameControllerObserver;
import com.garvavo.modernage.repository.AlliedArmyRepository;
import com.garvavo.modernage.updated.MilitaryActionsUpdated;
import com.garvavo.modernage.utils.ResByName;
import com.garvavo.modernage.utils.UpdatesListener;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map;

/**
 * Armies sent between allies: the player's armies helping an allied country (ally id = player) and
 * allied armies helping the player (target id = player), either called to arms by the player or
 * sent on the ally's own initiative. An army marches (stage 0), stays while it is needed (stage 1)
 * and marches home (stage 2). Units stay counted in their owner's army while away.
 */
public class AlliedArmyController implements GameControllerObserver {

    public static final int MARCHING = 0;
    public static final int STATIONED = 1;
    public static final int RETURNING = 2;
    /** Share of an ally's army it sends when called to arms. */
    private static final BigDecimal CALL_TO_ARMS_SHARE = new BigDecimal("0.3");

    private static AlliedArmyController ourInstance;

    private final List<AlliedArmy> alliedArmies;

    private AlliedArmyController() {
        List<AlliedArmy> stored = new AlliedArmyRepository().listAll();
        alliedArmies = stored == null ? new ArrayList<>() : stored;
    }

    public static AlliedArmyController getInstance() {
        if (ourInstance == null) {
            ourInstance = new AlliedArmyController();
        }
        return ourInstance;
    }

    public void reset() {
        ourInstance = null;
    }

    private static int playerId() {
        return PlayerCountry.getInstance().getId();
    }

    private static boolean isPlayerArmy(AlliedArmy army) {
        return army.getAllyCountryId() == playerId();
    }

    public List<AlliedArmy> getAlliedArmies() {
        return alliedArmies;
    }

    public AlliedArmy getAlliedArmyById(int alliedArmyId) {
        for (AlliedArmy army : alliedArmies) {
            if (army.getAlliedArmyId() == alliedArmyId) {
                return army;
            }
        }
        return null;
    }

    /** The player's army sent to the country; a returning one only with withReturning. */
    public AlliedArmy getAlliedArmyToCountry(int countryId, boolean withReturning) {
        for (AlliedArmy army : alliedArmies) {
            if (isPlayerArmy(army) && army.getTargetCountryId() == countryId
                    && (withReturning || army.getMovementStage() != RETURNING)) {
                return army;
            }
        }
        return null;
    }

    /**
     * The country's army coming to help the player: requested by the player (calledByPlayer 1) or
     * sent on its own (0).
     */
    public AlliedArmy getAlliedArmyFromCountry(int countryId, int calledByPlayer) {
        for (AlliedArmy army : alliedArmies) {
            if (army.getAllyCountryId() == countryId && army.getTargetCountryId() == playerId()
                    && army.getMovementStage() != RETURNING
                    && army.isPlayerTakesHelp() == (calledByPlayer == 1)) {
                return army;
            }
        }
        return null;
    }

    /** The units of every allied army at the country (only those arrived, with onlyStationed). */
    public List<ArmyUnit> getAlliedArmyUnitsToCountry(int countryId, boolean withReturning, boolean onlyStationed) {
        HashMap<ArmyUnitType, BigInteger> sum = new HashMap<>();
        for (AlliedArmy army : alliedArmies) {
            if (army.getTargetCountryId() != countryId
                    || (!withReturning && army.getMovementStage() == RETURNING)
                    || (onlyStationed && army.getMovementStage() != STATIONED)) {
                continue;
            }
            for (ArmyUnitType type : ArmyUnitType.values()) {
                sum.put(type, army.getAmountByType(type).add(sum.containsKey(type) ? sum.get(type) : BigInteger.ZERO));
            }
        }
        List<ArmyUnit> units = new ArrayList<>();
        for (ArmyUnitType type : ArmyUnitType.values()) {
            if (sum.containsKey(type) && sum.get(type).signum() > 0) {
                units.add(ArmyUnitFactory.buildUnit(type, sum.get(type).toString(), countryId));
            }
        }
        return units;
    }

    private static int travelDays(int countryId) {
        return Math.max(1, CountryDistances.getDistancePlayer(countryId, 0.5));
    }

    /** Days until the nearest attack on the country arrives, -1 when none is coming. */
    private static int daysToAttack(int countryId, int invasionId) {
        int days = -1;
        for (Invasion invasion : InvasionController.getInstance().getInvasions()) {
            if (invasion.getTargetCountryId() == countryId && invasion.getIsAttack() == 1
                    && (invasionId == 0 || invasion.getInvasionId() == invasionId)) {
                days = days < 0 ? invasion.getDaysLeft() : Math.min(days, invasion.getDaysLeft());
            }
        }
        return days;
    }

    /** The player's army would reach the attacked country before the invasion does. */
    public boolean isPlayerHaveEnoughTime(int countryId, int invasionId) {
        int days = daysToAttack(countryId, invasionId);
        return days >= 0 && travelDays(countryId) <= days;
    }

    /** The ally's army would reach the player before the nearest attack does. */
    public boolean isArmyHaveEnoughTime(int countryId) {
        int days = daysToAttack(playerId(), 0);
        return days >= 0 && travelDays(countryId) <= days;
    }

    /** The ally has an army and none of it is away. */
    public boolean isCountryHaveEnoughArmy(int countryId) {
        for (AlliedArmy army : alliedArmies) {
            if (army.getAllyCountryId() == countryId) {
                return false;
            }
        }
        Country country = CountriesController.getInstance().getCountryById(countryId);
        return country != null && country.getMilitaryPotential().signum() > 0;
    }

    /** The formatted date the ally's army away is back home. */
    public String getArmyReturnDate(int countryId) {
        int days = 0;
        for (AlliedArmy army : alliedArmies) {
            if (army.getAllyCountryId() == countryId) {
                days = Math.max(days, army.getMovementStage() == RETURNING ? army.getDaysLeft() : army.getDaysLeft() + army.getTotalDays());
            }
        }
        return CalendarController.getInstance().getFormatTime(days);
    }

    /** A new army of the ally marching to the target, travelling the distance between them and the player. */
    private AlliedArmy newArmy(int allyId, int targetId, int travelCountryId, Map<ArmyUnitType, BigInteger> units) {
        int maxId = 0;
        for (AlliedArmy army : alliedArmies) {
            maxId = Math.max(maxId, army.getAlliedArmyId());
        }
        AlliedArmy army = new AlliedArmy();
        army.setAlliedArmyId(maxId + 1);
        army.setAllyCountryId(allyId);
        army.setTargetCountryId(targetId);
        army.setMovementStage(MARCHING);
        int days = travelDays(travelCountryId);
        army.setDaysLeft(days);
        army.setTotalDays(days);
        for (ArmyUnitType type : ArmyUnitType.values()) {
            BigInteger amount = units.get(type);
            army.setAmountByType(type, amount == null ? BigInteger.ZERO : amount);
        }
        return army;
    }

    private void start(AlliedArmy army) {
        alliedArmies.add(army);
        new AlliedArmyRepository().save(army);
        GameEngineController.getInstance().getMapController().addMovement(createMilitaryAction(army));
        UpdatesListener.update(MilitaryActionsUpdated.class);
    }

    /** The player sends the given units to help an ally; they stay counted in the player's army. */
    public void sendPlayerArmy(int countryId, Map<ArmyUnitType, BigInteger> units) {
        start(newArmy(playerId(), countryId, countryId, units));
    }

    /** The ally sends part of its army to defend the player. */
    public void callToArms(int countryId) {
        Country country = CountriesController.getInstance().getCountryById(countryId);
        if (country == null) {
            return;
        }
        Map<ArmyUnitType, BigInteger> units = new HashMap<>();
        for (ArmyUnitType type : ArmyUnitType.values()) {
            ArmyUnit unit = country.getArmyUnitByType(type);
            if (unit != null) {
                units.put(type, new BigDecimal(unit.getAmount()).multiply(CALL_TO_ARMS_SHARE).setScale(0, RoundingMode.DOWN).toBigInteger());
            }
        }
        AlliedArmy army = newArmy(countryId, playerId(), countryId, units);
        army.setPlayerTakesHelp(true);
        start(army);
    }

    /** Every ally with a defensive alliance, a free army and time enough before the attack. */
    private List<Integer> alliesAbleToHelp(int invasionId) {
        List<Integer> allies = new ArrayList<>();
        int days = daysToAttack(playerId(), invasionId);
        for (DiplomacyAssets assets : DiplomacyController.getInstance().getDiplomacyAssets()) {
            int countryId = assets.getCountryId();
            if (assets.getHasDefensiveAlliance() == 1 && isCountryHaveEnoughArmy(countryId)
                    && days >= 0 && travelDays(countryId) <= days) {
                allies.add(countryId);
            }
        }
        return allies;
    }

    public boolean isPossibleCallToArms(int invasionId) {
        return !alliesAbleToHelp(invasionId).isEmpty();
    }

    public void callToArmsAllAllies(int invasionId) {
        for (int countryId : alliesAbleToHelp(invasionId)) {
            callToArms(countryId);
        }
    }

    /** The army arrives now and stays. */
    public void endZeroDay(int alliedArmyId) {
        AlliedArmy army = getAlliedArmyById(alliedArmyId);
        if (army == null) {
            return;
        }
        GameEngineController.getInstance().getMapController().deleteMovement(army.getAlliedArmyId(), actionType(army));
        army.setMovementStage(STATIONED);
        army.setDaysLeft(0);
        GameEngineController.addUpdateToDB(army);
        GameEngineController.getInstance().getMapController().addMovement(createMilitaryAction(army));
        UpdatesListener.update(MilitaryActionsUpdated.class);
    }

    /** The army is home now. */
    public void endZeroDayReturn(int alliedArmyId) {
        AlliedArmy army = getAlliedArmyById(alliedArmyId);
        if (army != null) {
            removeDestroyedArmy(army);
        }
    }

    public void cancelMilitaryAction(int alliedArmyId) {
        cancelMilitaryAction(getAlliedArmyById(alliedArmyId));
    }

    /** The army turns back: a marching one goes the way it came, a stationed one the whole way. */
    public void cancelMilitaryAction(AlliedArmy army) {
        if (army == null || army.getMovementStage() == RETURNING) {
            return;
        }
        GameEngineController.getInstance().getMapController().deleteMovement(army.getAlliedArmyId(), actionType(army));
        int days = army.getMovementStage() == MARCHING
                ? Math.max(1, army.getTotalDays() - army.getDaysLeft()) : army.getTotalDays();
        army.setMovementStage(RETURNING);
        army.setDaysLeft(days);
        GameEngineController.addUpdateToDB(army);
        GameEngineController.getInstance().getMapController().addMovement(createMilitaryAction(army));
        UpdatesListener.update(MilitaryActionsUpdated.class);
    }

    /** Stationed allies whose country is no longer attacked go home. */
    public void checkInvasionsAndReturnAllies() {
        for (AlliedArmy army : new ArrayList<>(alliedArmies)) {
            if (army.getMovementStage() == STATIONED && daysToAttack(army.getTargetCountryId(), 0) < 0
                    && !isPlayerArmy(army)) {
                cancelMilitaryAction(army);
            }
        }
    }

    /**
     * The country was annexed: armies it sent vanish, armies at it go home (at once when the player
     * annexed it).
     */
    public void cancelAllActionsWithCountry(int countryId, boolean annexedByPlayer) {
        for (AlliedArmy army : new ArrayList<>(alliedArmies)) {
            if (army.getAllyCountryId() == countryId || (annexedByPlayer && army.getTargetCountryId() == countryId)) {
                removeDestroyedArmy(army);
            } else if (army.getTargetCountryId() == countryId) {
                cancelMilitaryAction(army);
            }
        }
    }

    public void removeDestroyedArmy(AlliedArmy army) {
        alliedArmies.remove(army);
        new AlliedArmyRepository().delete(army.getAlliedArmyId());
        GameEngineController.getInstance().getMapController().deleteMovement(army.getAlliedArmyId(), actionType(army));
        UpdatesListener.update(MilitaryActionsUpdated.class);
    }

    private static BigInteger totalUnits(AlliedArmy army) {
        BigInteger total = BigInteger.ZERO;
        for (ArmyUnitType type : ArmyUnitType.values()) {
            total = total.add(army.getAmountByType(type));
        }
        return total;
    }

    private static BigInteger reduce(AlliedArmy army, ArmyUnitType type, BigDecimal fraction) {
        BigInteger amount = army.getAmountByType(type);
        BigInteger loss = new BigDecimal(amount).multiply(fraction).setScale(0, RoundingMode.HALF_UP).toBigInteger().min(amount);
        army.setAmountByType(type, amount.subtract(loss));
        return loss;
    }

    /**
     * Allied armies at the player lose the given fraction of each unit type; their losses are added
     * to totalLosses and listed per army in armyLosses. Destroyed armies are removed.
     */
    public void decreaseAlliedArmies(HashMap<ArmyUnitType, BigInteger> totalLosses,
                                     HashMap<ArmyUnitType, BigDecimal> fractions,
                                     ArrayList<HashMap<ArmyUnitType, BigInteger>> armyLosses) {
        for (AlliedArmy army : new ArrayList<>(alliedArmies)) {
            if (army.getTargetCountryId() != playerId() || army.getMovementStage() != STATIONED) {
                continue;
            }
            HashMap<ArmyUnitType, BigInteger> losses = new HashMap<>();
            for (ArmyUnitType type : ArmyUnitType.values()) {
                BigDecimal fraction = fractions.get(type);
                BigInteger loss = fraction == null ? BigInteger.ZERO : reduce(army, type, fraction);
                losses.put(type, loss);
                totalLosses.put(type, loss.add(totalLosses.containsKey(type) ? totalLosses.get(type) : BigInteger.ZERO));
            }
            armyLosses.add(losses);
            if (totalUnits(army).signum() == 0) {
                removeDestroyedArmy(army);
            } else {
                GameEngineController.addUpdateToDB(army);
            }
        }
    }

    /**
     * The player's army at the country loses the given fraction of every unit type; the losses go
     * to losses. True while some of the army is left.
     */
    public boolean decreasePlayerAlliedArmy(HashMap<ArmyUnitType, BigInteger> losses, int countryId, BigDecimal fraction) {
        AlliedArmy army = getAlliedArmyToCountry(countryId, false);
        if (army == null) {
            return false;
        }
        for (ArmyUnitType type : ArmyUnitType.values()) {
            losses.put(type, reduce(army, type, fraction.min(BigDecimal.ONE)));
        }
        if (totalUnits(army).signum() == 0) {
            removeDestroyedArmy(army);
            return false;
        }
        GameEngineController.addUpdateToDB(army);
        return true;
    }

    private static MilitaryActionType actionType(AlliedArmy army) {
        boolean player = isPlayerArmy(army);
        switch (army.getMovementStage()) {
            case STATIONED:
                return player ? MilitaryActionType.ALLIED_ARMY_CAME : MilitaryActionType.ALLIED_ARMY_CAME_BOT;
            case RETURNING:
                return player ? MilitaryActionType.ALLIED_ARMY_RETURN : MilitaryActionType.ALLIED_ARMY_RETURN_BOT;
            default:
                return player ? MilitaryActionType.ALLIED_ARMY : MilitaryActionType.ALLIED_ARMY_BOT;
        }
    }

    private MilitaryAction createMilitaryAction(AlliedArmy army) {
        int countryId = isPlayerArmy(army) ? army.getTargetCountryId() : army.getAllyCountryId();
        MilitaryAction action = new MilitaryAction();
        action.setType(actionType(army));
        action.setUniqueId(army.getAlliedArmyId());
        action.setCountryId(countryId);
        action.setTargetCountryId(army.getTargetCountryId());
        action.setCountryName(ResByName.stringById(countryId));
        action.setDaysLeft(army.getDaysLeft());
        action.setTotalDays(Math.max(army.getTotalDays(), army.getDaysLeft()));
        action.setFinishDate(CalendarController.getInstance().getFormatTime(army.getDaysLeft()));
        return action;
    }

    public List<MilitaryAction> getActions() {
        List<MilitaryAction> actions = new ArrayList<>();
        for (int i = alliedArmies.size() - 1; i >= 0; i--) {
            actions.add(createMilitaryAction(alliedArmies.get(i)));
        }
        return actions;
    }

    @Override
    public void dayChangedEvent(Date currentDate) {
        for (AlliedArmy army : new ArrayList<>(alliedArmies)) {
            if (army.getMovementStage() == STATIONED) {
                continue;
            }
            army.setDaysLeft(army.getDaysLeft() - 1);
            if (army.getDaysLeft() > 0) {
                GameEngineController.getInstance().getMapController().updateMovement(army.getAlliedArmyId(), actionType(army), army.getDaysLeft());
                GameEngineController.addUpdateToDB(army);
            } else if (army.getMovementStage() == MARCHING) {
                endZeroDay(army.getAlliedArmyId());
            } else {
                endZeroDayReturn(army.getAlliedArmyId());
            }
        }
        checkInvasionsAndReturnAllies();
    }
}
