package com.garvavo.modernage.controllers;

import android.content.Context;
import android.os.Bundle;

import com.badlogic.gdx.math.MathUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garvavo.modernage.CountryDistances;
import com.garvavo.modernage.R;
import com.garvavo.modernage.activities.BaseActivity;
import com.garvavo.modernage.activities.Map3DActivity;
import com.garvavo.modernage.controllers3DBattle.GameController;
import com.garvavo.modernage.enums.AchievementType;
import com.garvavo.modernage.enums.ArmyBuildType;
import com.garvavo.modernage.enums.ArmyUnitType;
import com.garvavo.modernage.enums.BanditType;
import com.garvavo.modernage.enums.BigResearchType;
import com.garvavo.modernage.enums.DecisionType;
import com.garvavo.modernage.enums.DomesticBuildingType;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.enums.FossilBuildingType;
import com.garvavo.modernage.enums.IndustryType;
import com.garvavo.modernage.enums.InfoMessageType;
import com.garvavo.modernage.enums.MessageCategory;
import com.garvavo.modernage.enums.MessageType;
import com.garvavo.modernage.enums.MilitaryActionType;
import com.garvavo.modernage.enums.MilitaryBuildingType;
import com.garvavo.modernage.enums.MissionType;
import com.garvavo.modernage.enums.NewspaperNewsType;
import com.garvavo.modernage.enums.OtherResourceType;
import com.garvavo.modernage.enums.PopulationSegmentType;
import com.garvavo.modernage.enums.StorageType;
import com.garvavo.modernage.factories.ArmyUnitFactory;
import com.garvavo.modernage.helperClass.EnumMapToGson;
import com.garvavo.modernage.messages.AttackMessage;
import com.garvavo.modernage.messages.InfoMessage;
import com.garvavo.modernage.messages.Message;
import com.garvavo.modernage.messages.MessageWithLosses;
import com.garvavo.modernage.messages.SeparatismMessage;
import com.garvavo.modernage.messages.VolunteersMessage;
import com.garvavo.modernage.messages.WarAlreadyAnnexedMessage;
import com.garvavo.modernage.messages.WarLoseMessage;
import com.garvavo.modernage.messages.WarWinMessage;
import com.garvavo.modernage.models.AlliedArmy;
import com.garvavo.modernage.models.ArmyBuilding;
import com.garvavo.modernage.models.ArmyUnit;
import com.garvavo.modernage.models.Bandits;
import com.garvavo.modernage.models.BaseCountry;
import com.garvavo.modernage.models.Caravan;
import com.garvavo.modernage.models.CostBuild;
import com.garvavo.modernage.models.Country;
import com.garvavo.modernage.models.DomesticResources;
import com.garvavo.modernage.models.FossilResources;
import com.garvavo.modernage.models.Invasion;
import com.garvavo.modernage.models.MainResources;
import com.garvavo.modernage.models.MilitaryAction;
import com.garvavo.modernage.models.MilitaryResources;
import com.garvavo.modernage.models.NewspaperNews;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.models.PopulationSegment;
import com.garvavo.modernage.models.WarEndDialogItem;
import com.garvavo.modernage.observer.GameControllerObserver;
import com.garvavo.modernage.repository.BanditsRepository;
import com.garvavo.modernage.repository.CountryRepository;
import com.garvavo.modernage.repository.DatabaseHelper;
import com.garvavo.modernage.repository.DatabaseRepositoryImpl;
import com.garvavo.modernage.repository.DomesticResourcesRepository;
import com.garvavo.modernage.repository.FossilResourcesRepository;
import com.garvavo.modernage.repository.InvasionRepository;
import com.garvavo.modernage.repository.MessagesRepository;
import com.garvavo.modernage.repository.MilitaryResourcesRepository;
import com.garvavo.modernage.repository.WarEndDialogRepository;
import com.garvavo.modernage.updated.MessagesUpdated;
import com.garvavo.modernage.updated.MilitaryActionsUpdated;
import com.garvavo.modernage.utils.BundleUtil;
import com.garvavo.modernage.utils.CountryPotentialCalculator;
import com.garvavo.modernage.utils.DateFormatHelper;
import com.garvavo.modernage.utils.KievanLog;
import com.garvavo.modernage.utils.RandomHelper;
import com.garvavo.modernage.utils.ResByName;
import com.garvavo.modernage.utils.UpdatesListener;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Implements the attack logic and resolves battles for the player and AI countries
 *
 * @see Invasion
 */

public class InvasionController implements GameControllerObserver {
    /**
     * Created on the first getInstance call and set back to null by reset, which makes the next
     * call rebuild the controller from the database.
     */
    private static InvasionController ourInstance;
    /**
     * Set to true by resolvePlayersBattle when the defender loss factor goes above 0.99; nothing
     * in this class sets it back to false after construction.
     */
    public boolean isArmyLeft;
    /**
     * In-memory mirror of the invasion table. Every path that deletes a row with
     * repository.deleteInTransaction also removes the object here, so lookups by id and the saved
     * rows stay in step.
     */
    public List<Invasion> invasions;
    /**
     * True when a war-end dialog saved earlier was still open at load time; showPendingWarEnd
     * clears it once the dialog event has been raised.
     */
    public boolean warEndDialogPending;
    /**
     * Shared repository for saves and deletes; several methods also create a fresh
     * InvasionRepository just to update a row.
     */
    public InvasionRepository repository;
    /**
     * Records, per target country id, the war-end item that already received a gem reward, so a
     * second battle against the same country only tops the reward up. It is replaced with an empty
     * map at the end of every dayChangedEvent, so the record covers one game day.
     */
    private HashMap<Integer, WarEndDialogItem> warEndHashMap;
    /**
     * The most recent war-end dialog item; generateUniqueWarId avoids its id and
     * removeWarEndDialog closes and clears it.
     */
    private WarEndDialogItem currentWarEnd;
    /**
     * Cached copy of the "FirstLossWar" shared preference, refreshed whenever isFirstLossWar is
     * read.
     */
    private boolean isFirstLossWar;
    /**
     * Invasion ids, as strings, whose player battle waits to be fought in the 3D view. Being a
     * set, queueing the same invasion twice keeps one entry; updateHashSet stores it under the key
     * InvasionHashSetArray.
     */
    private HashSet<String> invasionCount;
    /**
     * War-end items of won player attacks while isGL30 is off, keyed by invasion id, so the screen
     * opened by the WAR_END event can fetch the item through getNotGL30Battle.
     */
    private final HashMap<Integer, WarEndDialogItem> notGL30Battle = new HashMap<>();

    /**
     * Loads all saved invasions, restores the saved war-end dialog and the queued 3D battles; runs
     * only through getInstance.
     */
    private InvasionController() {
        isArmyLeft = false;
        repository = new InvasionRepository();
        invasions = repository.listAll();
        // listAll may yield null, and the rest of the class loops over invasions without null
        // checks, so an empty list is put in its place.
        if (invasions == null) {
            invasions = new ArrayList<>();
        }
        warEndHashMap = new HashMap<>();
        // Only the war-end row with id 1 is read. When it is missing, an empty item is created and
        // saved so later loads find a row.
        WarEndDialogItem warEndDialogItem = new WarEndDialogRepository().findById(1);
        if (warEndDialogItem == null) {
            warEndDialogItem = new WarEndDialogItem();
            warEndDialogItem.createEmpty();
            new WarEndDialogRepository().save(warEndDialogItem);
        } else if (!warEndDialogItem.isClose()) {
            currentWarEnd = warEndDialogItem;
            warEndDialogPending = true;
            warEndDialogItem.loadUnit();
        }
        // If any of the four unit lists is empty, createEmpty runs on the item again; for an item
        // made just above this is a second call.
        if (warEndDialogItem.casualtiesPlayer.size() == 0 || warEndDialogItem.beforePlayer.size() == 0 ||
                warEndDialogItem.casualtiesEnemy.size() == 0 || warEndDialogItem.beforeEnemy.size() == 0) {
            warEndDialogItem.createEmpty();
        }
        Gson gson = new Gson();
        // Gson returns null for the empty-string default used when nothing was saved, and the
        // check that follows swaps that null for an empty set.
        HashSet<String> savedInvasions = gson.fromJson(GameEngineController.getShared()
                .getString("InvasionHashSetArray", ""), new TypeToken<HashSet<String>>() {
        }.getType());
        if ((invasionCount = savedInvasions) == null) {
            invasionCount = new HashSet<>();
        }

    }

    /**
     * Lazy singleton accessor; the constructor reads the database and shared preferences, so the
     * first call does that work.
     */
    public static InvasionController getInstance() {
        if (ourInstance == null) {
            ourInstance = new InvasionController();
        }
        return ourInstance;
    }

    /**
     * A null argument is ignored and the previous current item is kept.
     */
    public void setWarEnd(WarEndDialogItem warEndSerializable) {
        if (warEndSerializable != null) {
            currentWarEnd = warEndSerializable;
        }
    }

    /**
     * Raises the war-end dialog event for currentWarEnd when one is pending; the event type comes
     * from the message the item points to.
     */
    public void showPendingWarEnd() {
        if (warEndDialogPending || GameEngineController.getInstance().isStartDialog && currentWarEnd != null) {
            // The dialog is shown only while the enemy country of the item still exists in the
            // countries controller; otherwise the pending flag stays set.
            if (GameEngineController.getInstance().getCountriesController().getCountryById(currentWarEnd.getCountryId()) != null) {
                // The game is paused first, and warEndDialogPending is cleared so the event opens once.
                if (UpdatesListener.getShowSell()) {
                    GameEngineController.disableClicks();
                    CalendarController.getInstance().stopGame();

                    // A message that is not a WarWinMessage, including a null lookup result, leads
                    // to the lose event.
                    Message message = GameEngineController.getInstance().getMessagesController().getMessageById(currentWarEnd.messageId);
                    if (message instanceof WarWinMessage) {
                        GameEngineController.onEvent(EventType.WAR_END, null);
                    } else {
                        GameEngineController.onEvent(EventType.WAR_END_LOSE, null);
                    }

                    warEndDialogPending = false;
                }
            }
        }
    }

    /**
     * Drops the singleton so the next getInstance builds a new controller from saved data; fields
     * of the old object are not carried over.
     */
    public static void reset() {
        ourInstance = null;
    }

    public List<Invasion> getInvasions() {
        return invasions;
    }

    /**
     * Linear search over the live list; returns null when no invasion has that id.
     */
    public Invasion getInvasionById(int invasionId) {
        for (Invasion invasion : invasions) {
            if (invasion.getInvasionId() == invasionId) {
                return invasion;
            }
        }
        return null;
    }

    /**
     * Removes siege weapons and warships from an invasion and from the player's army, as done for
     * a player without sea access. The amounts are captured before zeroing so the player's totals
     * drop by exactly what the invasion carried. Example: 40 swordsmen, 3 ships and 2 siege
     * weapons leave an invasion of 40 swordsmen, saved through addUpdateToDB, and the player loses
     * 3 warships and 2 siege weapons.
     */
    public void setZeroWarship(Invasion invasion) {
        BigDecimal siegeWeapons = new BigDecimal(invasion.getSiegeWeapon());
        BigDecimal warShips = new BigDecimal(invasion.getWarships());
        invasion.setSiegeWeapon(BigInteger.ZERO);
        invasion.setWarships(BigInteger.ZERO);

        // An invasion left with no units at all is deleted from storage, the list and the map
        // instead of being saved.
        if (invasion.getCount().compareTo(BigInteger.ZERO) <= 0) {
            repository.deleteInTransaction(invasion);
            invasions.remove(invasion);
            MapController.getInstance().deleteMovement(invasion.getInvasionId(), invasion.getMilitaryAction());
        } else {
            GameEngineController.addUpdateToDB(invasion);
        }

        PlayerCountry.getInstance().decArmyUnitByType(ArmyUnitType.SIEGE_WEAPON, siegeWeapons);
        PlayerCountry.getInstance().decArmyUnitByType(ArmyUnitType.WARSHIP, warShips);
    }

    /**
     * Only active attacks (isAttack 1) aimed at the player count; armies on the way home are
     * ignored.
     */
    public boolean getPlayerUnderAttack() {
        for (Invasion invasion : invasions) {
            if (invasion.getTargetCountryId() == PlayerCountry.getInstance().getId() &&
                    invasion.getIsAttack() == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same test as the overload above, restricted to attacks launched by the given country.
     */
    public boolean getPlayerUnderAttack(int countryId) {
        for (Invasion invasion : invasions) {
            if (invasion.getTargetCountryId() == PlayerCountry.getInstance().getId() &&
                    invasion.getIsAttack() == 1 &&
                    invasion.getInvaderCountryId() == countryId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Collects every invasion aimed at the given id, attacks and returns alike, into a new list.
     */
    public List<Invasion> getInvasionsOnCountry(int id) {
        List<Invasion> temp = new ArrayList<>();
        for (int i = 0; i < invasions.size(); i++) {
            if (invasions.get(i).getTargetCountryId() == id) {
                temp.add(invasions.get(i));
            }
        }

        return temp;
    }

    /**
     * Tests only the list passed in, which shadows the field of the same name; true if the player
     * launched any of them.
     */
    public boolean isPlayerInvasionOnCountry(List<Invasion> invasions) {
        for (Invasion invasion : invasions) {
            if (invasion.getInvaderCountryId() == PlayerCountry.getInstance().getId()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Collects every invasion launched by the given id, including armies already marching home.
     */
    public List<Invasion> getInvasionsByCountry(int id) {
        List<Invasion> temp = new ArrayList<>();
        for (int i = 0; i < invasions.size(); i++) {
            if (invasions.get(i).getInvaderCountryId() == id) {
                temp.add(invasions.get(i));
            }
        }

        return temp;
    }

    /**
     * Assigns a random free id, saves and registers the invasion, logs its makeup, and announces
     * the war in the newspaper unless the target is a bandit camp. For wars involving the player
     * it also adds a map movement and breaks caravan and ideology links with the other side. The
     * id must be set before save so the stored row carries it.
     */
    public void startInvasion(Invasion invasion) {
        invasion.setInvasionId(generateUniqueId());
        repository.save(invasion);
        invasions.add(invasion);

        KievanLog.main("InvasionController -> startInvasion, id " + invasion.getInvasionId() +
                ", from " + invasion.getInvaderCountryId() + ", to " + invasion.getTargetCountryId() +
                ", daysLeft " + invasion.getDaysLeft());
        KievanLog.main("... archers=" + invasion.getArchers() + ", swordsman=" + invasion.getSwordsmen() +
                ", spearman=" + invasion.getSpearmen());
        KievanLog.main("... horseman=" + invasion.getHorsemen() + ", siege=" + invasion.getSiegeWeapon() +
                ", ships=" + invasion.getWarships());

        int id = invasion.getTargetCountryId();
        Bandits bandits = BanditsController.getInstance().getBanditsById(id);
        // A null bandit lookup means the target is a country, and only country wars get the
        // war-start newspaper item.
        if (bandits == null) {
            NewspaperController newspaperController = GameEngineController.getInstance().getNewspaperController();
            newspaperController.addNewspaperNews(new NewspaperNews(
                    newspaperController.generateNewNewsId(),
                    0, 0, NewspaperNewsType.MILITARY_WAR_START, 0,
                    invasion.getInvaderCountryId(), invasion.getTargetCountryId(),
                    null, null, null, "", 0, null, null
            ));
        }

        CountriesController countriesController = GameEngineController.getInstance().getCountriesController();
        if (invasion.getTargetCountryId() == PlayerCountry.getInstance().getId()
                || invasion.getInvaderCountryId() == PlayerCountry.getInstance().getId()) {
            // An invasion aimed at the player that is not an attack gets no movement and no side
            // effects.
            if (invasion.getTargetCountryId() == PlayerCountry.getInstance().getId()
                    && invasion.getIsAttack() == 0) {
                return;
            }
            if (invasion.getTargetCountryId() == PlayerCountry.getInstance().getId()) {
                // If the invader no longer exists among the countries, nothing more is done.
                if (countriesController.getCountryById(invasion.getInvaderCountryId()) == null) {
                    return;
                }
            }
            MilitaryAction action = createMilitaryAction(invasion);
            GameEngineController.getInstance().getMapController().addMovement(action);

            // The other side of the war is the target when the player attacks and the invader
            // otherwise; its caravans and any ideology campaign are removed.
            int countryId;
            if (invasion.getInvaderCountryId() == PlayerCountry.getInstance().getId()) {
                countryId = invasion.getTargetCountryId();
            }else {
                countryId = invasion.getInvaderCountryId();
            }
            CaravanController.getInstance().deleteCaravanFromAttackCountry(countryId);
            if (IdeologyController.getInstance().getIdeologyCampaignByCountryId(countryId) != null) {
                IdeologyController.getInstance().deleteIdeologyCampaign(IdeologyController.getInstance().getIdeologyCampaignByCountryId(countryId));
            }
        }
    }

    /**
     * Builds an unsaved invasion that starts as an active attack with daysLeft equal to totalDays;
     * the caller must pass it to startInvasion to give it an id and store it. Every one of the six
     * unit types must have an integer string in sendArmy, since each is parsed with new
     * BigInteger.
     */
    public Invasion createInvasion(Map<ArmyUnitType, String> sendArmy, int invaderCountryId,
                                   int targetCountryId, int totalDays, boolean isQueried) {
        Invasion invasion = new Invasion();
        invasion.setTargetCountryId(targetCountryId);
        invasion.setInvaderCountryId(invaderCountryId);
        invasion.setTotalDays(totalDays);
        invasion.setDaysLeft(totalDays);
        invasion.setIsAttack(1);
        invasion.setQueried(isQueried);

        invasion.setSwordsmen(new BigInteger(sendArmy.get(ArmyUnitType.SWORDSMAN)));
        invasion.setSpearmen(new BigInteger(sendArmy.get(ArmyUnitType.SPEARMAN)));
        invasion.setArchers(new BigInteger(sendArmy.get(ArmyUnitType.ARCHER)));
        invasion.setHorsemen(new BigInteger(sendArmy.get(ArmyUnitType.HORSEMAN)));
        invasion.setWarships(new BigInteger(sendArmy.get(ArmyUnitType.WARSHIP)));
        invasion.setSiegeWeapon(new BigInteger(sendArmy.get(ArmyUnitType.SIEGE_WEAPON)));

        // Only a computer-controlled target gets the chance to recall its own armies; the player
        // decides that himself.
        if (targetCountryId != PlayerCountry.getInstance().getId()) {
            returnArmyForDefence(invaderCountryId, targetCountryId, invasion);
        }

        return invasion;
    }

    /**
     * Lets an attacked computer country recall armies it has out on campaign if, together with
     * them, it outweighs the attacker. An army counts as recallable when it can walk back in the
     * days it has already marched before the new attack lands: daysRest is the new attack's
     * totalDays minus the days the army has traveled. Example: attack takes 10 days, an army with
     * totalDays 8 and daysLeft 3 has traveled 5, so daysRest is 5 and it counts.
     */
    public void returnArmyForDefence(int invaderCountryId, int targetCountryId, Invasion invasion) {
        int player = PlayerCountry.getInstance().getId();
        BigInteger sumPotential = BigInteger.ZERO;

        int totalDays = invasion.getTotalDays();
        // This local list shadows the field and holds the target's own outgoing invasions.
        List<Invasion> invasions = getInvasionsByCountry(targetCountryId);
        List<Invasion> returnArmy = new ArrayList<>();

        for (Invasion inv : invasions) {
            int days = inv.getTotalDays();
            int daysTraveling = days - inv.getDaysLeft();
            int daysRest = totalDays - daysTraveling;

            if (daysRest >= 0) {
                returnArmy.add(inv);
                sumPotential = sumPotential.add(getMilitaryPotentialInvasion(inv, targetCountryId));
            }
        }

        // Home strength is each home unit's amount times its levelled strength, cut to int, plus
        // the potential of the recallable armies; it is compared with the invader's whole military
        // potential, not just the part sent.
        if (returnArmy.size() > 0) {
            BigInteger myArmy = BigInteger.ZERO;
            List<ArmyUnit> defArm = getDefendingArmyForCountry(targetCountryId);

            for (ArmyUnit au : defArm) {
                BigInteger num = BigInteger.valueOf((int) (Double.parseDouble(au.getAmount()) * au.getStrengthWithLevel()));
                myArmy = myArmy.add(num);
            }

            myArmy = myArmy.add(sumPotential);
            BigInteger invadersArmy;
            if (invaderCountryId == player) {
                invadersArmy = PlayerCountry.getInstance().getMilitaryPotential(false, null);
            }else {
                Country c = CountriesController.getInstance().getCountryById(invaderCountryId);
                invadersArmy = c.getMilitaryPotential();
            }

            // Recalled armies turn around: totalDays becomes the days already marched and daysLeft
            // restarts from it. Example: totalDays 8 with daysLeft 3 becomes totalDays 5 and
            // daysLeft 5. Armies aimed at the player or with no days left are left alone.
            if (myArmy.compareTo(invadersArmy) > 0) {
                for (Invasion inv : returnArmy) {
                    if (inv.getTargetCountryId() != player) {
                        int valDay = inv.getDaysLeft();
                        if (valDay != 0) {
                            inv.setTotalDays(inv.getTotalDays() - inv.getDaysLeft());
                            inv.setDaysLeft(inv.getTotalDays());
                            inv.setIsAttack(0);
                            new InvasionRepository().update(inv);
                        }
                    }
                }
            }
        }
    }

    /**
     * Sums, over all unit types, the invasion's count times the levelled strength of that type in
     * the given country, cut to int before multiplying. Example: 100 archers at strength 3.7 add
     * 100 × 3 = 300.
     */
    public BigInteger getMilitaryPotentialInvasion(Invasion invasion, int countryId) {
        BigInteger potential = BigInteger.ZERO;
        Country country = CountriesController.getInstance().getCountryById(countryId);

        for (ArmyUnitType type : ArmyUnitType.values()) {
            int strength = (int) country.getArmyUnitByType(type).getStrengthWithLevel();
            potential = potential.add((invasion.getAmountByType(type)).multiply(BigInteger.valueOf(strength)));
        }
        return potential;
    }

    /**
     * Total units of one type that the country has away in any invasion, attacking or returning;
     * walking backwards tolerates null entries but not concurrent removal.
     */
    public BigInteger getInvadersByType(ArmyUnitType armyUnitType, int countryId) {
        BigInteger invaders = BigInteger.ZERO;
        if (invasions != null) {
            for (int i = invasions.size() - 1; i >= 0; i--) {
                Invasion invasion = invasions.get(i);
                if (invasion != null) {
                    if (invasion.getInvaderCountryId() == countryId) {
                        invaders = invaders.add(invasion.getAmountByType(armyUnitType));
                    }
                }
            }
        }
        return invaders;
    }

    /**
     * Travel coefficient is the largest speed value among unit types sent with a count other than
     * the exact string "0". Example: sending two types with speeds 1.2 and 1.5 gives 1.5; sending
     * nothing gives the fallback 1.
     */
    public double calculateInvasionTravelTimeCoefficient(Map<ArmyUnitType, String> sendArmy) {
        double bigCoefficient = 0;
        for (int i = ArmyUnitType.values().length - 1; i >= 0; i--) {
            ArmyUnitType type = ArmyUnitType.values()[i];
            if (!sendArmy.get(type).equals("0")) {
                if (bigCoefficient < ArmyUnitFactory.getArmyUnitSpeed(type)) {
                    bigCoefficient = ArmyUnitFactory.getArmyUnitSpeed(type);
                }
            }
        }
        if (bigCoefficient == 0) {
            bigCoefficient = 1;
        }
        return bigCoefficient;
    }

    /**
     * Builds map actions for invasions involving the player, with the same filters as
     * startInvasion. It walks a copy backwards and skips entries already gone from the live list,
     * then reverses the result so actions follow list order.
     */
    public List<MilitaryAction> getActions() {
        List<MilitaryAction> militaryActions = new ArrayList<>();
        List<Invasion> currentInvasions = new ArrayList<>(invasions);

        for (int i = currentInvasions.size() - 1; i >= 0; i--) {
            Invasion invasion = currentInvasions.get(i);
            if (!invasions.contains(invasion)) continue;
            if (invasion.getDaysLeft() >= 0) {
                CountriesController countriesController = GameEngineController.getInstance().getCountriesController();
                if (invasion.getTargetCountryId() == PlayerCountry.getInstance().getId()
                        || invasion.getInvaderCountryId() == PlayerCountry.getInstance().getId()) {
                    if (invasion.getTargetCountryId() == PlayerCountry.getInstance().getId()
                            && invasion.getIsAttack() == 0) {
                        continue;
                    }
                    if (invasion.getTargetCountryId() == PlayerCountry.getInstance().getId()) {
                        if (countriesController.getCountryById(invasion.getInvaderCountryId()) == null) {
                            continue;
                        }
                    }
                    MilitaryAction action = createMilitaryAction(invasion);
                    militaryActions.add(action);
                }
            }
        }

        Collections.reverse(militaryActions);
        return militaryActions;

    }

    /**
     * Map actions for active attacks by anyone on the player's defensive allies; the player's own
     * territory is excluded.
     */
    public List<MilitaryAction> getBotActions() {
        List<MilitaryAction> actions = new ArrayList<>();

        for (int i = 0; i < invasions.size(); i++) {
            Invasion invasion = invasions.get(i);
            if (invasion.getTargetCountryId() != PlayerCountry.getInstance().getId()) {
                int countryId = invasion.getTargetCountryId();
                if (invasion.getIsAttack() == 1) {
                    if (isAlly(countryId)) {
                        MilitaryAction action = createMilitaryAction(invasion);
                        actions.add(action);
                    }
                }
            }
        }

        return actions;
    }

    /**
     * Builds a new view object for one invasion each call; nothing is cached. Defence actions are
     * named after the invader, returns and invasions after the target (or bandit camp type when
     * the id is at or above the bandit indicator), and bot invasions keep both ids. The invasion
     * id becomes the unique id that other methods use to match actions back to invasions.
     */
    public MilitaryAction createMilitaryAction(Invasion invasion) {
        MilitaryAction action = new MilitaryAction();
        action.setType(invasion.getMilitaryAction());

        if (action.getType() == MilitaryActionType.DEFENCE) {
            action.setCountryName(ResByName.stringById(invasion.getInvaderCountryId()));
            action.setCountryId(invasion.getInvaderCountryId());
            action.setInvasionId(invasion.getInvasionId());
        } else if (action.getType() == MilitaryActionType.RETURN) {
            if (invasion.getTargetCountryId() < BanditsController.BANDITS_ID_INDICATOR) {
                action.setCountryName(ResByName.stringById(invasion.getTargetCountryId()));
            } else {
                Bandits bandits = BanditsController.getInstance().getBanditsById(invasion.getTargetCountryId());
                action.setCountryName(BanditsController.getInstance().getBanditsNameByType(bandits.getType()));
            }
            action.setCountryId(invasion.getTargetCountryId());
        } else if (action.getType() == MilitaryActionType.INVASION) {
            if (invasion.getTargetCountryId() < BanditsController.BANDITS_ID_INDICATOR) {
                action.setCountryName(ResByName.stringById(invasion.getTargetCountryId()));
            } else {
                Bandits bandits = BanditsController.getInstance().getBanditsById(invasion.getTargetCountryId());
                action.setCountryName(BanditsController.getInstance().getBanditsNameByType(bandits.getType()));
            }
            action.setCountryId(invasion.getTargetCountryId());
        } else if (action.getType() == MilitaryActionType.INVASION_BOT) {
            action.setCountryId(invasion.getInvaderCountryId());
            action.setTargetCountryId(invasion.getTargetCountryId());
            action.setCountryName(ResByName.stringById(invasion.getTargetCountryId()));
        }

        action.setDaysLeft(invasion.getDaysLeft());
        action.setTotalDays(invasion.getTotalDays());
        // Finish date is the calendar's formatted date daysLeft days ahead.
        action.setFinishDate(CalendarController.getInstance().getFormatTime(invasion.getDaysLeft()));
        action.setUniqueId(invasion.getInvasionId());

        return action;
    }

    /**
     * Active attacks launched by the player.
     */
    public List<Invasion> getPlayersAttacks() {
        ArrayList<Invasion> playerInvasions = new ArrayList<>();
        for (Invasion invasion : invasions) {
            if (invasion.getIsAttack() == 1 && invasion.getInvaderCountryId() == PlayerCountry.getInstance().getId()) {
                playerInvasions.add(invasion);
            }
        }
        return playerInvasions;
    }

    /**
     * Active attacks aimed at the player.
     */
    public List<Invasion> getPlayersDefences() {
        ArrayList<Invasion> playerDefences = new ArrayList<>();
        for (Invasion invasion : invasions) {
            if (invasion.getIsAttack() == 1 && invasion.getTargetCountryId() == PlayerCountry.getInstance().getId()) {
                playerDefences.add(invasion);
            }
        }
        return playerDefences;
    }

    /**
     * Turns an attack into a return march whose length is the days already marched. Example:
     * totalDays 12 with daysLeft 4 gives daysLeft 8; totalDays is not touched. The change is not
     * written to the repository here, so callers save it.
     */
    public void cancelInvasion(Invasion invasion) {
        deleteBotMovement(invasion);
        invasion.setIsAttack(0);
        invasion.setDaysLeft(invasion.getTotalDays() - invasion.getDaysLeft());

        // Help requests sent to the player for this invasion become obsolete once it turns back.
        disableQueryHelpMessages(invasion);
    }

    /**
     * Marks each still-active ally help request tied to this invasion as obsolete, saves it and,
     * when the current context implements MessagesUpdated, tells the screen to refresh it.
     */
    private void disableQueryHelpMessages(Invasion invasion) {
        List<Message> messages = MessagesController.getInstance().getAllyHelpQueryMessages();
        for (Message message : messages) {
            if (message.invasionId == invasion.getInvasionId() && !message.obsolete) {
                message.obsolete = true;

                MessagesRepository messagesRepository = new MessagesRepository();
                messagesRepository.update(message);

                if (GameEngineController.getContext() instanceof MessagesUpdated) {
                    MessagesUpdated messagesUpdated = ((MessagesUpdated) GameEngineController.getContext());
                    messagesUpdated.messageUpdated(message);
                }
            }
        }
    }

    /**
     * Removes the map movement of this invasion if it is currently shown as an attack on an ally.
     */
    private void deleteBotMovement(Invasion invasion) {
        List<MilitaryAction> actions = getBotActions();
        for (MilitaryAction action : actions) {
            if (action.getUniqueId() == invasion.getInvasionId()) {
                GameEngineController.getInstance().getMapController().deleteMovement(action.getUniqueId(), action.getType());
            }
        }
    }

    /**
     * Only INVASION and RETURN actions map back to an invasion; any other type, or no id match,
     * yields null.
     */
    public Invasion getInvasion(MilitaryAction action) {
        if (action.getType() == MilitaryActionType.INVASION || action.getType() == MilitaryActionType.RETURN) {
            for (Invasion invasion : invasions) {
                if (invasion.getInvasionId() == action.getUniqueId()) {
                    return invasion;
                }
            }
        }
        return null;
    }

    /**
     * Walks backwards with a bounds check because setZeroWarship can delete the invasion from the
     * list while the loop runs.
     */
    public void cancelMilitaryAction(MilitaryAction action) {
        for (int i = invasions.size() - 1; i >= 0; i--) {
            if (i < invasions.size()) {
                Invasion currInv = invasions.get(i);
                if (currInv.getInvasionId() == action.getUniqueId()) {
                    cancelInvasion(currInv);

                    new InvasionRepository().update(currInv);
                    // The outgoing INVASION movement is swapped for the return movement built from
                    // the updated invasion.
                    GameEngineController.getInstance().getMapController().deleteMovement(currInv.getInvasionId(), MilitaryActionType.INVASION);
                    GameEngineController.getInstance().getMapController().addMovement(createMilitaryAction(currInv));
                    UpdatesListener.update(MilitaryActionsUpdated.class);

                    new InvasionRepository().update(currInv);

                    // A player without sea access cannot bring ships or siege weapons back, so
                    // both are stripped from the returning army and from the player's totals.
                    if (!PlayerCountry.getInstance().isSeaAccess()) {
                        getInstance().setZeroWarship(currInv);
                    }
                }
            }
        }
    }

    /**
     * Returns clones of a country's units minus what it has away in its own invasions and minus
     * the first allied army aimed at it, or null for an id that is neither the player nor a known
     * country. Amounts are rounded half up to whole units before subtracting; a type whose
     * subtracted count would go negative keeps its previous amount. Example: 120 archers with 30
     * away gives 90.
     */
    public List<ArmyUnit> getDefendingArmyForCountry(int countryId) {
        List<ArmyUnit> army;
        if (CountriesController.getInstance().getCountryById(countryId) == null
                && PlayerCountry.getInstance().getId() != countryId) {
            return null;
        }
        army = new ArrayList<>();
        List<ArmyUnit> fullArmy;

        if (PlayerCountry.getInstance().getId() == countryId) {
            fullArmy = PlayerCountry.getInstance().getArmyUnits();
        } else {
            fullArmy = CountriesController.getInstance().getCountryById(countryId).getArmyUnits();
        }

        List<ArmyUnit> fArmy = new ArrayList<>();

        // Clones keep the subtraction below from changing the country's real army.
        for (ArmyUnit au : fullArmy) {
            fArmy.add(au.clone());
        }

        for (Invasion inv : invasions) {
            if (inv.getInvaderCountryId() != countryId) {
                continue;
            }
            for (ArmyUnit fullArmyAU : fArmy) {
                BigInteger dec = new BigDecimal(fullArmyAU.getAmount()).setScale(0, RoundingMode.HALF_UP)
                        .toBigInteger().subtract(inv.getAmountByType(fullArmyAU.getType()));
                if (dec.compareTo(BigInteger.ZERO) >= 0) {
                    fullArmyAU.setAmount(dec.toString());
                }
            }
        }

        if (AlliedArmyController.getInstance().getAlliedArmies().size() > 0) {
            // only the first allied army sent to this country is taken into account
            for (AlliedArmy aa : AlliedArmyController.getInstance().getAlliedArmies()) {
                if (countryId == aa.getTargetCountryId()) {
                    for (ArmyUnit fullArmyAU : fArmy) {
                        BigInteger dec = new BigDecimal(fullArmyAU.getAmount()).setScale(0, RoundingMode.HALF_UP)
                                .toBigInteger().subtract(aa.getAmountByType(fullArmyAU.getType()));
                        if (dec.compareTo(BigInteger.ZERO) >= 0) {
                            fullArmyAU.setAmount(dec.toString());
                        }
                    }
                    break;
                }
            }
        }

        army = fArmy;
        return army;
    }

    /**
     * Player's defenders: home units from getArmyByTypeWithoutInv plus every allied army whose
     * campaign action is ALLIED_ARMY_CAME_BOT. Amounts are added as integers, so each amount
     * string must parse as a whole number.
     */
    public List<ArmyUnit> getDefendingArmyForPlayerCountry() {
        List<ArmyUnit> fullArmy = PlayerCountry.getInstance().getArmyUnits();
        List<ArmyUnit> army = new ArrayList<>();

        ArrayList<HashMap<ArmyUnitType, BigInteger>> alliesBackArmy = new ArrayList<>();
        for (int i = 0; i < CampaignsViewController.getInstance().getActionList().size(); i++) {
            if (((MilitaryAction) CampaignsViewController.getInstance().getActionList().get(i)).getType()
                    .equals(MilitaryActionType.ALLIED_ARMY_CAME_BOT)) {
                AlliedArmy alliedArmy = AlliedArmyController.getInstance().getAlliedArmyById(
                        ((MilitaryAction) CampaignsViewController.getInstance().getActionList().get(i)).getUniqueId());
                HashMap<ArmyUnitType, BigInteger> temp = new HashMap<>();
                for (ArmyUnitType type : ArmyUnitType.values()) {
                    temp.put(type, alliedArmy.getAmountByType(type));
                }
                alliesBackArmy.add(temp);
            }
        }

        // Each unit is cloned and its amount replaced by the count at home, leaving the player's
        // own unit objects unchanged.
        for (ArmyUnit au : fullArmy) {
            ArmyUnit tempAU = au.clone();
            tempAU.setAmount(String.valueOf(PlayerCountry.getInstance().getArmyByTypeWithoutInv(au.getType())));
            army.add(tempAU);
        }


        if (alliesBackArmy.size() > 0) {
            for (HashMap<ArmyUnitType, BigInteger> hash : alliesBackArmy) {
                for (ArmyUnitType armyUnitType : ArmyUnitType.values()) {
                    if (hash.get(armyUnitType) != null) {
                        boolean change = false;
                        for (int i = 0; i < army.size(); i++) {
                            if (army.get(i).getType().equals(armyUnitType)) {
                                army.get(i).setAmount(new BigInteger(army.get(i).getAmount()).add(hash.get(armyUnitType)).toString());
                                change = true;
                            }
                        }

                        // A type the player lacks entirely is appended as a new unit with the
                        // factory's default strength for that type.
                        if (!change) {
                            army.add(new ArmyUnit(PlayerCountry.getInstance().getId(), armyUnitType,
                                    hash.get(armyUnitType).toString(), ArmyUnitFactory.getDefaultStrengthForType(armyUnitType)));
                        }
                    }
                }
            }
        }

        return army;
    }

    /**
     * Starts a war between two random computer countries and posts a news item; returns false when
     * fewer than two countries exist, no target is found or the invader has nothing to send.
     */
    public boolean makeRandomForeignWar() {
        List<Country> forInvasion = new ArrayList<>(CountriesController.getInstance().getCountryNonSort());

        if (forInvasion.size() <= 1) {
            return false;
        }

        // The invader is drawn uniformly and then removed so it cannot be chosen as its own
        // target.
        int invaderId = forInvasion.get(RandomHelper.randomBetween(0, forInvasion.size() - 1)).getId();
        for (int i = forInvasion.size() - 1; i >= 0; i--) {
            if (forInvasion.get(i).getId() == invaderId) {
                forInvasion.remove(i);
                break;
            }
        }

        int targetId = chooseRandomCountryForAttack(invaderId, forInvasion, false);
        if (targetId == -1) {
            return false;
        }

        CountriesController countriesController = GameEngineController.getInstance().getCountriesController();
        Country invader = countriesController.getCountryById(invaderId);
        Country target = countriesController.getCountryById(targetId);

        // Both armies are refreshed before the sent army is sized, so amounts reflect the current
        // day.
        countriesController.updateCountryArmy(invader);
        countriesController.updateCountryArmy(target);

        if (generationRandomArmyAndInvasion(invader, target, true, 1.0, false)) {
            GameEngineController.getInstance().getNewsController().addNews(GameEngineController
                    .getString(R.string.news_countries_war, ResByName.stringById(invader.getId()),
                            ResByName.stringById(target.getId())), 80);

            return true;
        }

        return false;
    }

    /**
     * Sizes an army from the invader's units and launches it at the target; returns whether any
     * unit was sent. Warships and siege weapons go only when both sides have sea access. With
     * persent exactly 1 each type sends a random share between 50% and 99%; otherwise a fixed
     * share rounded down. Example: 250 horsemen with persent 0.3 sends 75; with persent 1 it sends
     * between 125 and 247.
     */
    public boolean generationRandomArmyAndInvasion(BaseCountry invader, BaseCountry target, boolean allianceCheck,
                                                   double persent, boolean isQueried) {

        Map<ArmyUnitType, String> sendArmy = ArmyUnitFactory.getArmyHashDefoult();

        for (int i = invader.getArmyUnits().size() - 1; i >= 0; i--) {
            ArmyUnit armyUnit = (ArmyUnit) invader.getArmyUnits().get(i);
            if (!(armyUnit.getType() == ArmyUnitType.WARSHIP || armyUnit.getType() == ArmyUnitType.SIEGE_WEAPON)
                    || (invader.isSeaAccess() && target.isSeaAccess())) {
                BigDecimal decArmy = new BigDecimal(armyUnit.getAmount());
                if (decArmy.compareTo(BigDecimal.ZERO) > 0) {
                    if (persent == 1) {
                        BigInteger randomArmy = RandomHelper.randomBetween(decArmy.multiply(new BigDecimal(0.5)),
                                decArmy.multiply(new BigDecimal(0.99))).toBigInteger();

                        sendArmy.put(armyUnit.getType(), String.valueOf(randomArmy));
                    } else {
                        decArmy = decArmy.multiply(new BigDecimal(persent)).setScale(0, RoundingMode.DOWN);
                        sendArmy.put(armyUnit.getType(), String.valueOf(decArmy));
                    }
                }
            }
        }

        // Stops at the first type with a positive count; an all-zero army creates no invasion.
        boolean isCount = false;
        Iterator<Map.Entry<ArmyUnitType, String>> iterator = sendArmy.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<ArmyUnitType, String> entry = iterator.next();
            BigDecimal decArmy = new BigDecimal(entry.getValue());
            if (decArmy.compareTo(BigDecimal.ZERO) > 0) {
                isCount = true;
                break;
            }
        }

        if (isCount) {
            int days = CountriesController.getInstance().getMilitaryTravelingDays(invader.getId(),
                    target.getId());
            Invasion invasion = createInvasion(sendArmy, invader.getId(),
                    target.getId(), days, isQueried);
            startInvasion(invasion);
            // When the target is the player's defensive ally the player gets news, a map movement
            // and, if there is time and no allied army already heads there, a help request tied to
            // the invasion id.
            if (allianceCheck) {
                if (isAlly(target.getId())) {
                    NewsController.getInstance().addNews(GameEngineController.getContext()
                            .getString(R.string.dialog_enemies_attack_our_ally), 105);
                    MilitaryAction action = createMilitaryAction(invasion);
                    GameEngineController.getInstance().getMapController().addMovement(action);

                    if (AlliedArmyController.getInstance().isPlayerHaveEnoughTime(target.getId(), invasion.getInvasionId())
                            && AlliedArmyController.getInstance().getAlliedArmyToCountry(target.getId(), false) == null) {

                        sendAllyHelpQueryMessage((Country) target, invasion.getInvasionId());
                    }
                }
            }
        }

        return isCount;
    }

    /**
     * The help request carries the invasion id so disableQueryHelpMessages can mark it obsolete
     * when the invasion ends or turns back.
     */
    private void sendAllyHelpQueryMessage(Country ally, int invasionId) {
        Message message = new InfoMessage();
        message.category = MessageCategory.MILITARY;
        message.type = MessageType.DEFENSIVE_ALLIANCE;

        message.countryId = ally.getId();
        message.countryName = ally.getName();

        message.invasionId = invasionId;
        message.resType = InfoMessageType.STATE_REQUEST_HELP.name();

        GameEngineController.getInstance().getMessagesController().addMessage(message);
    }

    /**
     * Picks, from the candidates, a country to attack the player, using distances from the player
     * and the player's religion for weighting, then launches its attack with persent 1.
     */
    public boolean createAttackCountry(List<Country> onlySeaAccess) {
        if (onlySeaAccess.size() == 0) {
            return false;
        }
        int targetId = chooseRandomCountryForAttack(PlayerCountry.getInstance().getId(), onlySeaAccess, true);
        if (targetId == -1) {
            return false;
        } else {
            return createAttackAgainstPlayer(targetId, 1);
        }
    }

    /**
     * Launches an attack on the player from the given country if it has units at home and either
     * land units or shared sea access with the player. On success it posts an attack message, may
     * destroy the embassy, sets relations to 0, flags a notification, and refreshes missions and
     * the military screen.
     */
    public boolean createAttackAgainstPlayer(int invaderId, double persent) {
        CountriesController countriesController = CountriesController.getInstance();
        Country invader = countriesController.getCountryById(invaderId);
        if (invader == null) {
            return false;
        }

        countriesController.updateCountryArmy(invader);
        if (invader.getArmyCountWithoutInv().compareTo(BigDecimal.ZERO) > 0 &&
                (invader.getArmyCountWithoutInvAndSea().compareTo(BigDecimal.ZERO) > 0 ||
                        (invader.isSeaAccess() && PlayerCountry.getInstance().isSeaAccess()))) {

            if (generationRandomArmyAndInvasion(invader, PlayerCountry.getInstance(), false, persent, false)) {
                Message message = new AttackMessage();
                message.category = MessageCategory.MILITARY;
                message.type = MessageType.ATTACK;
                message.date = CalendarController.getInstance().getCurrentDate().getTime();
                message.countryId = invader.getId();
                message.countryName = invader.getName();
                message.decision = DecisionType.NONE;

                GameEngineController.getInstance().getMessagesController().addMessage(message);

                // The embassy is destroyed only when getMinRelative returns exactly 30.
                if (BigResearchController.getInstance().getMinRelative() == 30) {
                    DiplomacyController.getInstance().embassyDestroy(invaderId);
                }
                invader.setRelationship(0);
                GameEngineController.getShared().edit().putBoolean("NotificationUpdate", true).apply();
                UpdatesListener.update(MilitaryActionsUpdated.class);
                MissionsController.getInstance().updateChallengeAvailability(MissionType.DEFEND_COUNTRY.toString());
                return true;
            }
        }
        return false;
    }

    /**
     * Collects countries that may attack the player and hands them to createAttackCountry.
     * Countries already attacking the player are dropped first; the rest must have no peace treaty
     * term left, relations below 59 (below 2 when check3Country is set) and no defensive alliance.
     */
    public boolean makeRandomAttack(boolean check3Country) {
        CountriesController countriesController = GameEngineController.getInstance().getCountriesController();
        List<Country> forInvasion = new ArrayList<>(countriesController.getCountryNonSort());
        List<Country> onlySeaAccess = new ArrayList<>();
        DiplomacyController dc = DiplomacyController.getInstance();

        List<Invasion> invs = new ArrayList<>(getInvasionDefencePlayer());
        if (invs.size() > 0) {
            for (Invasion invasion1 : invs) {
                // list.remove by object does nothing when the lookup returns null for a vanished
                // country.
                forInvasion.remove(CountriesController.getInstance().getCountryById(invasion1.getInvaderCountryId()));
            }
        }
        invs.clear();

        boolean isAttacked;
        for (int i = forInvasion.size() - 1; i >= 0; i--) {
            isAttacked = false;
            Country c = forInvasion.get(i);

            // The check for an ongoing attack on the player runs only when check3Country is false.
            if (!check3Country) {
                List<Invasion> defences = InvasionController.getInstance().getPlayersDefences();
                for (Invasion invasion : defences) {
                    if (invasion.getInvaderCountryId() == c.getId()) {
                        isAttacked = true;
                    }
                }
            }

            int relative = 59;
            if (check3Country) {
                relative = 2;
            }

            if (dc.getDiplomacyAsset(c.getId()).getPeaceTreatyTerm() == 0
                    && forInvasion.get(i).getRelationship() < relative
                    && !isAttacked && !isAlly(c.getId())) {
                onlySeaAccess.add(forInvasion.get(i));
            }
        }

        return createAttackCountry(onlySeaAccess);
    }

    public HashMap<Integer, WarEndDialogItem> getNotGL30Battle() {
        return notGL30Battle;
    }

    /**
     * Chooses a nearby target, or -1 when none is left. Countries are sorted by distance
     * descending and the last ten entries (the ten nearest) kept, minus the invader. Those sharing
     * the reference religion get their weight doubled, which pushes them back in the ascending
     * sort, and the pick is random among the first half, at least one. Example: distances 3, 5, 8,
     * 9 with no religion match gives a pick among 3 and 5; if the distance-3 country shares the
     * religion its weight becomes 6 and the pick is among 5 and 6.
     */
    public int chooseRandomCountryForAttack(int invaderId, List<Country> countryList, boolean isHumanAttack) {
        List<CountryWithWeight> countryWithWeights = new ArrayList<>();

        for (int i = countryList.size() - 1; i >= 0; i--) {
            Country country = countryList.get(i);
            int weight = CountryDistances.getDistance(invaderId, country.getId());

            countryWithWeights.add(new CountryWithWeight(country, weight));
        }

        Collections.sort(countryWithWeights, (a, b) -> b.weight - a.weight);
        List<CountryWithWeight> newCountryList = new ArrayList<>();
        for (int i = countryWithWeights.size() - 1; i >= 0; i--) {
            // Index i passes when it is above size − 11, which keeps at most the ten entries at
            // the end of the descending order.
            if ((countryWithWeights.size() - 11) < i) {
                if (countryWithWeights.get(i).country.getId() != invaderId) {
                    newCountryList.add(countryWithWeights.get(i));
                }
            }
        }

        // For attacks on the player the player's current religion is compared; otherwise the
        // invader's religion.
        if (isHumanAttack) {
            ReligionController religionController = ReligionController.getInstance();

            for (CountryWithWeight countryWithWeight : newCountryList) {
                if (countryWithWeight.country.getReligion() == religionController.getReligion().getCurrentReligion()) {
                    countryWithWeight.weight *= 2;
                }
            }
        } else {
            CountriesController countriesController = GameEngineController.getInstance().getCountriesController();
            Country invader = countriesController.getCountryById(invaderId);

            for (CountryWithWeight countryWithWeight : newCountryList) {
                if (countryWithWeight.country.getReligion() == invader.getReligion()) {
                    countryWithWeight.weight *= 2;
                }
            }
        }

        if (newCountryList.size() == 0) {
            return -1;
        }

        Collections.sort(newCountryList, (a, b) -> a.weight - b.weight);
        int num = newCountryList.size() / 2;

        if (num == 0) {
            num++;
        }
        return newCountryList.get(RandomHelper.randomBetween(0, num - 1)).country.getId();
    }

    /**
     * Advances all invasions by one day: the player's own invasions first, then everyone else's.
     * Both loops go backwards and recheck the index because resolving a battle can remove one or
     * more entries. Afterwards the daily gem record is reset and, in 3D mode, queued battles pause
     * the game and open the 3D view.
     */
    @Override
    public synchronized void dayChangedEvent(Date date) {
        for (int i = invasions.size() - 1; i >= 0; i--) {
            if (i < invasions.size() && invasions.get(i).getInvaderCountryId() == PlayerCountry.getInstance().getId()) {
                Invasion invasion = invasions.get(i);
                // A returning player army with one day or less left arrives home and gets a
                // campaign-completed news item.
                if (invasion.getIsAttack() == 0 && invasion.getDaysLeft() <= 1) {
                    GameEngineController.getInstance().getNewsController().addNews
                            (GameEngineController.getContext().getString
                                    (R.string.news_campaign_completed), 115);
                    endZeroReturnArmy(invasion);
                } else {
                    resolveInvasionActions(invasion);
                }
            }
        }

        for (int i = invasions.size() - 1; i >= 0; i--) {
            if (i < invasions.size() && invasions.get(i).getInvaderCountryId() != PlayerCountry.getInstance().getId()) {
                resolveInvasionActions(invasions.get(i));
            }
        }

        // Gem rewards are compared only within one day, so the record starts empty each day.
        warEndHashMap = new HashMap<>();
        if (GameEngineController.isGL30) {
            // Queued battles are saved first, so a restart restores them, then the game is paused,
            // the 3D view requested and the game saved.
            if (invasionCount.size() > 0) {
                updateHashSet();
                CalendarController.getInstance().stopGame();
                GameEngineController.onEvent(EventType.START_WAR3D, null);

                ((BaseActivity) GameEngineController.getContext()).saveGame(true,
                        false);
            } else {
                GameEngineController.enableClicks();
            }
        }
    }

    /**
     * Writes invasionCount as JSON under the key the constructor reads.
     */
    public void updateHashSet() {
        GameEngineController.getShared()
                .edit().putString("InvasionHashSetArray",
                new Gson().toJson(invasionCount)).apply();
    }

    /**
     * A returning army arrives home: spies tracking it, its row, its list entry and its map
     * movement are removed, and the bandit camp it came from is cleaned up if it is done. The UI
     * refresh runs even when the argument is null.
     */
    public void endZeroReturnArmy(Invasion currInv) {
        if (currInv != null) {
            KievanLog.main("InvasionController -> invasion returned, deleting; id = " + currInv.getInvasionId());

            GameEngineController.getInstance().getSpiesController().deleteSpyOnArmy(currInv.getInvasionId());
            repository.deleteInTransaction(currInv);
            invasions.remove(currInv);

            GameEngineController.getInstance().getMapController().deleteMovement(currInv.getInvasionId(),
                    currInv.getMilitaryAction());

            // Ids above the bandit indicator denote bandit camps.
            if (currInv.getTargetCountryId() > BanditsController.BANDITS_ID_INDICATOR) {
                deleteDefeatedBandits(currInv);
            }
        }

        UpdatesListener.update(MilitaryActionsUpdated.class);
    }

    /**
     * Deletes a defeated or hidden bandit camp once no invasion targets it. The caller has already
     * removed currInv from the list, so it does not count as another invasion here.
     */
    public void deleteDefeatedBandits(Invasion currInv) {
        Bandits bandits = BanditsController.getInstance().getBanditsById(currInv.getTargetCountryId());
        boolean checkAnotherInvasion = true;
        for (Invasion invasion : invasions) {
            if (invasion.getTargetCountryId() == currInv.getTargetCountryId()) {
                checkAnotherInvasion = false;
            }
        }

        if (bandits != null) {
            // Defeated or hidden bandits are deleted only when no invasion still targets them.
            if ((bandits.getStatus() == BanditsController.BANDITS_DEFEATED || bandits.getStatus() == BanditsController.BANDITS_HIDDEN) && checkAnotherInvasion) {
                BanditsController.getInstance().deleteBandits(currInv.getTargetCountryId());
            }
        }
    }

    /**
     * The player's attack arrives: its movement is removed and clicks disabled, then a country
     * target is fought now (non-3D) or queued for the 3D view, while a bandit camp is fought at
     * once.
     */
    public void endZeroInvasionArmy(Invasion currInv) {
        if (currInv != null) {
            GameEngineController.getInstance().getMapController().deleteMovement(currInv.getInvasionId(),
                    currInv.getMilitaryAction());
            KievanLog.main("InvasionController -> resolving Players attack, id = " + currInv.getInvasionId());
            GameEngineController.disableClicks();
            if (currInv.getTargetCountryId() < BanditsController.BANDITS_ID_INDICATOR) {
                if (!GameEngineController.isGL30) {
                    startBattleOnPlayer(currInv.getInvasionId());
                } else {
                    call3DDialog(currInv);
                }
            } else {
                resolvePlayerAgainstBanditsBattle(currInv);
            }

            CalendarController.getInstance().updateMovementOnMapDialog();
        }
    }

    /**
     * Entry point after a 3D battle; defUnits and the two lists carry the units and totals from
     * the 3D fight and are passed unchanged to resolvePlayersBattle.
     */
    public void resolvePlayersBattleAfter3DMap(Invasion currentInvasion, List<ArmyUnit> defUnits,
                        List<ArmyUnit> playerLossesHash, List<ArmyUnit> countryLossesHash) {
        if (currentInvasion != null) {
            GameEngineController.getInstance().getMapController().deleteMovement(currentInvasion.getInvasionId(),
                    currentInvasion.getMilitaryAction());
            KievanLog.main("InvasionController -> resolving Players 3d attack, id = " + currentInvasion.getInvasionId());
            GameEngineController.disableClicks();
            resolvePlayersBattle(currentInvasion, defUnits, playerLossesHash, countryLossesHash);
        }
    }

    /**
     * In an attack on the player with every defending amount equal to the string "0", the battle
     * is resolved at once with no 3D view and true is returned so the caller does not queue it.
     */
    public boolean playerNotHaveArmy(Invasion invasion) {
        if (invasion.getTargetCountryId() == PlayerCountry.getInstance().getId()) {
            boolean isAllZero = true;
            for (ArmyUnit armyUnit : getDefendingArmyForPlayerCountry()) {
                if (!armyUnit.getAmount().equals("0")) {
                    isAllZero = false;
                    break;
                }
            }
            if (isAllZero) {
                resolveOnPlayerBattle(invasion, false,
                        CountriesController.getInstance().getCountryById(invasion.getInvaderCountryId()),
                        getDefendingArmyForPlayerCountry(),
                        null, null);
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Queues the invasion for the 3D view; the set drops repeats.
     */
    private void call3DDialog(Invasion currInv) {
        invasionCount.add(String.valueOf(currInv.getInvasionId()));
    }

    public HashSet<String> getInvasionCount() {
        return invasionCount;
    }

    /**
     * Moves to the next queued battle: in 3D mode the START_WAR3D event is raised, with an exit
     * bundle when isFinishHarvest is true; otherwise the first id in the set is fought directly.
     * With nothing queued, the game resumes and clicks are re-enabled.
     */
    public void getNextSaveDialogTimeWar(boolean isFinishHarvest) {
        if (getInvasionCount().size() > 0) {
            if (GameEngineController.isGL30) {
                GameEngineController.onEvent(EventType.START_WAR3D, isFinishHarvest ?
                        new BundleUtil().exit().get() : null);
            } else {
                if (invasionCount.iterator().hasNext()) {
                    startBattleOnPlayer(Integer.parseInt(invasionCount.iterator().next()));
                }
            }
        } else {
            CalendarController.getInstance().resumeGame();
            GameEngineController.enableClicks();
        }
    }

    /**
     * Chooses which queued battle comes first and returns its id, or 0 after clearing the queue
     * when no queued id still names an invasion. Player attacks beat defences; among player
     * attacks the larger getTravelInvasion wins and a tie goes to the one earlier in invasions.
     * Among defences a larger value wins only while the current pick is also a defence. Example:
     * two player attacks with values 14 and 9 yield the one with 14.
     */
    public int getNextSaveWar() {
        Invasion limitationDialog = null;
        for (String integer : invasionCount) {
            Invasion current = getInvasionById(Integer.parseInt(integer));
            if (current != null) {
                if (limitationDialog == null) {
                    limitationDialog = current;
                } else {
                    if (current.getInvaderCountryId() == PlayerCountry.getInstance().getId()) {
                        if (limitationDialog.getInvaderCountryId() == PlayerCountry.getInstance().getId()) {
                            if (getTravelInvasion(limitationDialog) < getTravelInvasion(current)) {
                                limitationDialog = current;
                            } else {
                                if (getTravelInvasion(limitationDialog) == getTravelInvasion(current)) {
                                    if (invasions.indexOf(current) < invasions.indexOf(limitationDialog)) {
                                        limitationDialog = current;
                                    }
                                }
                            }
                        } else {
                            limitationDialog = current;
                        }
                    } else {
                        if (limitationDialog.getInvaderCountryId() != PlayerCountry.getInstance().getId()) {
                            if (getTravelInvasion(limitationDialog) < getTravelInvasion(current)) {
                                limitationDialog = current;
                            }
                        }
                    }
                }
            }
        }

        if (limitationDialog == null) {
            invasionCount.clear();
            return 0;
        }

        return limitationDialog.getInvasionId();
    }

    /**
     * Largest speed among unit types with units, times the distance between the two countries,
     * with 1 as speed when the army is empty. Example: speed 2 and distance 7 give 14.
     */
    public double getTravelInvasion(Invasion invasion) {
        double bigCoefficient = 0;
        for (int i = ArmyUnitType.values().length - 1; i >= 0; i--) {
            ArmyUnitType type = ArmyUnitType.values()[i];
            if (invasion.getAmountByType(type).compareTo(BigInteger.ZERO) > 0) {
                if (bigCoefficient < ArmyUnitFactory.getArmyUnitSpeed(type)) {
                    bigCoefficient = ArmyUnitFactory.getArmyUnitSpeed(type);
                }
            }
        }
        if (bigCoefficient == 0) {
            bigCoefficient = 1;
        }
        return bigCoefficient * CountryDistances.getDistance(invasion.getInvaderCountryId(), invasion.getTargetCountryId());
    }

    /**
     * One day's step for a single invasion. With one day or less left it arrives: returns end,
     * player attacks and attacks on the player go to battle, and other wars use
     * resolveEnemyBattle. Otherwise an attack is checked for an annexed target, the day counter
     * drops and the map is updated for movements the player sees.
     */
    private void resolveInvasionActions(Invasion currInv) {
        if (currInv.getDaysLeft() <= 1) {
            if (currInv.getIsAttack() == 0) {
                endZeroReturnArmy(currInv);
            } else {
                if (currInv.getInvaderCountryId() == PlayerCountry.getInstance().getId()) {
                    // The counter is lowered before the battle so the invasion ends at zero days
                    // left.
                    currInv.decDays();
                    endZeroInvasionArmy(currInv);
                } else if (currInv.getTargetCountryId() == PlayerCountry.getInstance().getId()) {
                    KievanLog.main("InvasionController -> resolving Players defence, id = " + currInv.getInvasionId());
                    currInv.decDays();
                    GameEngineController.disableClicks();

                    // Without 3D the defence is fought now; with 3D it is fought now only when the
                    // player has no army, otherwise queued.
                    if (!GameEngineController.isGL30) {
                        startBattleOnPlayer(currInv.getInvasionId());
                    } else if (!playerNotHaveArmy(currInv)) {
                        call3DDialog(currInv);
                    }
                } else {
                    KievanLog.main("InvasionController -> resolving Foreign Battle, id = " + currInv.getInvasionId());
                    resolveEnemyBattle(currInv);
                }
            }
        } else {
            // returnInvasion may turn the attack back, resetting daysLeft, before the counter is
            // lowered below.
            if (currInv.getIsAttack() == 1) {
                returnInvasion(currInv);
            }
            currInv.decDays();

            // Movements are refreshed only for wars involving the player or attacks on the
            // player's allies.
            if (currInv.getInvaderCountryId() == PlayerCountry.getInstance().getId() ||
                    currInv.getTargetCountryId() == PlayerCountry.getInstance().getId() ||
                    isAlly(currInv.getTargetCountryId())) {
                GameEngineController.getInstance().getMapController().updateMovement(currInv.getInvasionId(),
                        currInv.getMilitaryAction(), currInv.getDaysLeft());
            }
        }
    }

    /**
     * Turns back another active army headed for a bandit camp that was just defeated, saving the
     * change; only the player's army gets a new map movement.
     */
    public void returnInvasionOnBandits(Invasion currInv) {
        if (currInv.getIsAttack() == 1) {
            GameEngineController.getInstance().getMapController().deleteMovement(currInv.getInvasionId(),
                    currInv.getMilitaryAction());
            cancelInvasion(currInv);
            new InvasionRepository().update(currInv);

            if (currInv.getInvaderCountryId() == PlayerCountry.getInstance().getId()) {
                GameEngineController.getInstance().getMapController().addMovement(createMilitaryAction(currInv));
            }
        }
    }

    /**
     * Turns an active attack back when its target is not the player and has been annexed
     * meanwhile. The player is told with a WarAlreadyAnnexedMessage and the queued 3D battle for
     * this invasion is dropped.
     */
    public void returnInvasion(Invasion currInv) {
        if (currInv.getIsAttack() == 1 && currInv.getTargetCountryId() != PlayerCountry.getInstance().getId() &&
                AnnexationController.getInstance().getAnnexedCountryById(currInv.getTargetCountryId()) != null) {
            if (currInv.getInvaderCountryId() == PlayerCountry.getInstance().getId()) {
                GameEngineController.getInstance().getMessagesController().addMessage(new WarAlreadyAnnexedMessage(currInv.getTargetCountryId(),
                        getTargetCountryName(currInv.getTargetCountryId())));
                GameEngineController.getInstance().getMapController().deleteMovement(currInv.getInvasionId(),
                        currInv.getMilitaryAction());
            }
            cancelInvasion(currInv);
            new InvasionRepository().update(currInv);
            invasionCount.remove(String.valueOf(currInv.getInvasionId()));

            if (currInv.getInvaderCountryId() == PlayerCountry.getInstance().getId()) {
                GameEngineController.getInstance().getMapController().addMovement(createMilitaryAction(currInv));
            }
        }
    }

    /**
     * Cleans up after country id is annexed: its own invasions are deleted with their movements,
     * queue entries and help requests, and every other invasion goes through returnInvasion, which
     * turns it back only if its target is annexed.
     */
    public void clearAllAnnexInvasion(int id) {
        for (int i = invasions.size() - 1; i >= 0; i--) {
            Invasion invasion = invasions.get(i);

            if (invasion.getInvaderCountryId() == id) {
                repository.deleteInTransaction(invasion);
                invasions.remove(i);
                getInstance().getInvasionCount().remove(String.valueOf(invasion.getInvasionId()));

                GameEngineController.getInstance().getMapController().deleteMovement(invasion.getInvasionId(),
                                                                                        invasion.getMilitaryAction());
                disableQueryHelpMessages(invasion);

            } else {
                returnInvasion(invasion);
            }
        }
        // The queue changed, so it is saved again before the UI refresh.
        getInstance().updateHashSet();
        UpdatesListener.update(MilitaryActionsUpdated.class);
    }

    /**
     * Only artisans and peasants lose people; lossesPersent is a percentage. Example: 2.0 on 5000
     * peasants removes 100.
     */
    public void decreasingCountryPopulation(List<PopulationSegment> segments, double lossesPersent) {
        PlayerCountry pc = PlayerCountry.getInstance();

        for (PopulationSegment segment : segments) {
            if (segment.getType().equals(PopulationSegmentType.ARTISANS) ||
                    segment.getType().equals(PopulationSegmentType.PEASANTS)) {
                BigDecimal res = pc.getResourcesByType(segment.getType());
                BigDecimal loss = res.multiply(new BigDecimal(lossesPersent / 100));
                pc.decResourcesByType(segment.getType(), loss);
            }
        }
    }

    /**
     * Same cut applied to a computer country's single population figure. Example: 0.5 on 40000
     * removes 200.
     */
    public void decreasingCountryPopulation(Country c, double lossesPersent) {
        BigDecimal res = c.getResourcesByType(OtherResourceType.POPULATION);
        double d = lossesPersent / 100.0;
        BigDecimal loss = res.multiply(BigDecimal.valueOf(d));
        c.decResourcesByType(OtherResourceType.POPULATION, loss);
    }

    /**
     * Resolves the player's attack on a country. defUnits, playerLossesHash and countryLossesHash
     * are null for a direct battle and hold the 3D view's units and totals otherwise. The outcome
     * compares potentials, losses follow the loss factors, and the invasion is deleted, or sent
     * home for its full totalDays when units survive or the target has vanished.
     */
    private void resolvePlayersBattle(Invasion currInv, List<ArmyUnit> defUnits,
                                      List<ArmyUnit> playerLossesHash, List<ArmyUnit> countryLossesHash) {
        ArrayList<ArmyUnit> playerLosses;
        ArrayList<ArmyUnit> countryLosses;
        boolean armyLeft = false;

        Country targetCountry = GameEngineController.getInstance().getCountriesController()
                .getCountryById(currInv.getTargetCountryId());
        if (targetCountry != null) {
            PlayerCountry pc = PlayerCountry.getInstance();
            CountriesController.getInstance().updateCountryResources(targetCountry);
            CountriesController.getInstance().updateCountryArmy(targetCountry);

            boolean isAccessSea = false;
            // Ships count when either side has sea access.
            if (targetCountry.isSeaAccess() || pc.isSeaAccess()) {
                isAccessSea = true;
            }

            List<ArmyUnit> defArm = defUnits;
            if (defUnits == null) {
                defArm = getDefendingArmyForCountry(currInv.getTargetCountryId());
            }

            CountryPotentialCalculator calculator = new CountryPotentialCalculator();
            BigDecimal countryPotential = new BigDecimal(calculator.getMilitaryPotential(defArm, null,
                    false, targetCountry.getId(), null, isAccessSea));

            // The attack potential is multiplied by the religion attack bonus and, after the
            // fortification research, by a further 1.2.
            BigDecimal invasionPotential = new BigDecimal(calculator.getMilitaryPotentialInvasion(currInv, isAccessSea))
                    .multiply(ReligionController.getInstance().getAttackArmy());

            if (BigResearchController.getInstance().isFinish(BigResearchType.MILITARY_THREE_FORTIFICATION)) {
                invasionPotential = invasionPotential.multiply(new BigDecimal(1.2));
            }

            boolean invasionWon;
            double countryLossesPersent;
            double playerLossesPersent;

            // compareTo above -1 means greater or equal, so a tie goes to the attacker.
            if (invasionPotential.compareTo(countryPotential) > -1) {
                invasionWon = true;
                // The winner's population loses 0.1% to 1.0% and the loser's 1% to 3%.
                int rand = RandomHelper.randomBetween(1, 10);
                playerLossesPersent = rand / 10.0;

                countryLossesPersent = RandomHelper.randomBetween(1, 3);
                pc.getMainResources().setRatingAfterWar(true);
            } else {
                invasionWon = false;
                playerLossesPersent = RandomHelper.randomBetween(1, 3);
                int rand = RandomHelper.randomBetween(1, 10);
                countryLossesPersent = rand / 10.0;
                pc.getMainResources().setRatingAfterWar(false);
            }

            BigDecimal playerPotential = new BigDecimal(pc.getMilitaryTotalPotential());
            BigDecimal targetPotential = new BigDecimal(targetCountry.getMilitaryTotalPotential());
            // The gem reward is fixed from total potentials before any losses are applied.
            int gemReward = getGemsReward(playerPotential, targetPotential);

            decreasingCountryPopulation(pc.getPopulationSegments(), playerLossesPersent);
            decreasingCountryPopulation(targetCountry, countryLossesPersent);

            HashMap<ArmyUnitType, BigInteger> playerLossesHashSend = new HashMap<>();

            // Attacker loss factor is about 0.4 divided by the strength ratio, to three places.
            // Example: 800 against 400 gives ratio 2.000 and factor 0.200, so 200 swordsmen lose
            // 40. A ratio rounding to 0 gives factor 1 and a defender with no potential gives 0.
            BigDecimal attackerLossFactor;
            if (countryPotential.compareTo(BigDecimal.ZERO) == 0) {
                attackerLossFactor = BigDecimal.ZERO;
            } else {
                attackerLossFactor = invasionPotential.divide(countryPotential, 3, RoundingMode.HALF_UP);
                if (attackerLossFactor.compareTo(BigDecimal.ZERO) == 0) {
                    attackerLossFactor = BigDecimal.ONE;
                } else {
                    attackerLossFactor = BigDecimal.valueOf(0.4000000059604645).divide(attackerLossFactor, 3, RoundingMode.HALF_UP);
                }
            }

            for (ArmyUnitType type : ArmyUnitType.values()) {
                BigDecimal result = new BigDecimal(currInv.getAmountByType(type)).multiply(attackerLossFactor)
                        .setScale(0, RoundingMode.HALF_UP);

                BigDecimal alliedResult = BigDecimal.ZERO;
                // A loss at or above the sent amount takes the whole type; any type with survivors
                // marks armyLeft.
                if (result.toBigInteger().compareTo(currInv.getAmountByType(type)) >= 0) {
                    result = new BigDecimal(currInv.getAmountByType(type));
                } else {
                    armyLeft = true;
                }

                // In the 3D case the reported loss also includes the surplus of the 3D total over
                // the invasion's own count; only the own loss leaves the player's army.
                if (playerLossesHash != null) {
                    for (ArmyUnit ar : playerLossesHash) {
                        if (ar.getType() == type) {
                            alliedResult = new BigDecimal(ar.getAmount()).subtract(new BigDecimal(currInv.getAmountByType(type)));
                        }
                    }
                }

                playerLossesHashSend.put(type, result.toBigInteger().add(alliedResult.toBigInteger()));
                pc.decArmyUnitByType(type, result);

                // The invasion keeps only the survivors, which matter if it marches home.
                currInv.setAmountByType(type, currInv.getAmountByType(type).subtract(result.toBigInteger()));
            }

            HashMap<ArmyUnitType, BigInteger> countryLossesHashSend = new HashMap<>();

            // Defender loss factor mirrors the attacker's but is capped at 1, so a defender never
            // loses more than it has.
            BigDecimal defenderLossFactor;
            if (invasionPotential.compareTo(BigDecimal.ZERO) == 0) {
                defenderLossFactor = BigDecimal.ZERO;
            } else {
                defenderLossFactor = countryPotential.divide(invasionPotential, 3, RoundingMode.HALF_UP);
                if (defenderLossFactor.compareTo(BigDecimal.ZERO) == 0) {
                    defenderLossFactor = BigDecimal.ONE;
                } else {
                    defenderLossFactor = BigDecimal.valueOf(0.4).divide(defenderLossFactor, 3, RoundingMode.HALF_UP);
                }
            }

            if (defenderLossFactor.compareTo(BigDecimal.ONE) > 0) {
                defenderLossFactor = BigDecimal.ONE;
            }

            if (defenderLossFactor.compareTo(new BigDecimal("0.99")) > 0) {
                isArmyLeft = true;
            }

            // Defender losses are rounded half up and capped at each type's count.
            for (ArmyUnit armyUnit : defArm) {
                BigDecimal decArmy = new BigDecimal(armyUnit.getAmount());

                BigDecimal result = decArmy.multiply(defenderLossFactor)
                        .setScale(0, RoundingMode.HALF_UP);

                if (result.compareTo(decArmy) > 0) {
                    result = decArmy;
                }

                BigDecimal allies = BigDecimal.ZERO;
                // As on the attacker side, the 3D surplus is added only to the reported loss, not
                // to the country's army.
                if (countryLossesHash != null) {
                    for (ArmyUnit defArmy : countryLossesHash) {
                        if (defArmy.getType() == armyUnit.getType()) {
                            allies = new BigDecimal(defArmy.getAmount()).subtract(new BigDecimal(armyUnit.getAmount()));
                        }
                    }
                }

                countryLossesHashSend.put(armyUnit.getType(), result.toBigInteger().add(allies.toBigInteger()));
                targetCountry.decArmyUnitByType(armyUnit.getType(), result);
            }

            // The target's army is adjusted through setMinArmy after its losses.
            updateCountryArmy(targetCountry);

            KievanLog.main("InvasionController -> Players attack resolved, won = " + (invasionWon ? 1 : 0)
                    + ", armyLeft = " + (armyLeft ? 1 : 0));

            MessageWithLosses message;
            if (invasionWon) {
                message = new WarWinMessage(targetCountry.getId(), targetCountry.getName(),
                        playerLossesHashSend, countryLossesHashSend);
            } else {
                message = new WarLoseMessage(targetCountry.getId(), targetCountry.getName(),
                        playerLossesHashSend, countryLossesHashSend);
            }

            GameEngineController.getInstance().getMessagesController().addMessage(message);
            GameEngineController.disableClicks();

            WarEndDialogItem warEndDialogItem = new WarEndDialogItem();
            playerLosses = new ArrayList<>();
            ArrayList<ArmyUnit> playerBefore = new ArrayList<>();
            countryLosses = new ArrayList<>();
            ArrayList<ArmyUnit> countryBefore = new ArrayList<>();

            // 10000..10003 mark the player losses, player army before, enemy losses and enemy army before
            for (int i = ArmyUnitType.values().length - 1; i >= 0; i--) {
                ArmyUnitType type = ArmyUnitType.values()[i];
                playerLosses.add(new ArmyUnit(10000, type, String.valueOf(playerLossesHashSend.get(type)), 0));

                countryLosses.add(new ArmyUnit(10002, type, String.valueOf(countryLossesHashSend.get(type)), 0));

                playerBefore.add(new ArmyUnit(10001, type, String.valueOf(currInv.getAmountByType(type).add(playerLossesHashSend.get(type))), 0));

                for (ArmyUnit defendingUnit : defArm) {
                    if (defendingUnit.getType() == type) {
                        countryBefore.add(new ArmyUnit(10003, type, defendingUnit.getAmount(), 0));
                        break;
                    }
                }
            }

            // With 3D lists, the "before" columns show those lists instead, and their unit
            // countryId is overwritten to the dialog marker.
            if (playerLossesHash != null) {
                playerBefore = (ArrayList<ArmyUnit>) playerLossesHash;
                for (ArmyUnit unit : playerBefore) {
                    unit.setCountryId(10001);
                }
            }

            if (countryLossesHash != null) {
                countryBefore = (ArrayList<ArmyUnit>) countryLossesHash;
                for (ArmyUnit unit : countryBefore) {
                    unit.setCountryId(10003);
                }
            }

            warEndDialogItem.setWarId(generateUniqueWarId());
            warEndDialogItem.setDaysReturn(currInv.getTotalDays());
            warEndDialogItem.setCountryId(targetCountry.getId());
            warEndDialogItem.setInvasionId(currInv.getInvasionId());
            warEndDialogItem.setCasualtiesPlayer(playerLosses);
            warEndDialogItem.setBeforePlayer(playerBefore);
            warEndDialogItem.setBeforeEnemy(countryBefore);
            warEndDialogItem.setCasualtiesEnemy(countryLosses);
            warEndDialogItem.setMessageId(message.getMessageId());
            
            // Gems are paid only for a win, within the limits of giveGemsRewardAfterBattle.
            if (invasionWon) {
                giveGemsRewardAfterBattle(targetCountry, warEndDialogItem, gemReward);
            }

            // The item becomes current and is saved, so an unclosed dialog survives a restart.
            currentWarEnd = warEndDialogItem;
            new WarEndDialogRepository().save(warEndDialogItem);

            warEndDialogItem.updateUnit();
            UpdatesListener.update(MilitaryActionsUpdated.class);

            if (invasionWon) {
                if (GameController.ourInstance() != null) {
                    GameController.ourInstance().isPlayerWin = true;
                }

                // The dialog event is raised only outside Map3DActivity and when no dialog is
                // already starting; isStartDialog becomes true only in 3D mode. Without 3D the
                // item is also kept in notGL30Battle and its invasion id sent in the bundle.
                if (!(GameEngineController.getContext() instanceof Map3DActivity)) {
                    if (!GameEngineController.getInstance().isStartDialog) {
                        GameEngineController.getInstance().isStartDialog = GameEngineController.isGL30;
                        if (!GameEngineController.isGL30) {
                            notGL30Battle.put(warEndDialogItem.getInvasionId(), warEndDialogItem);
                            GameEngineController.onEvent(EventType.WAR_END, new BundleUtil().id(warEndDialogItem
                                    .getInvasionId()).get());
                        } else {
                            GameEngineController.onEvent(EventType.WAR_END, null);
                        }
                    }
                }
            } else {
                if (GameController.ourInstance() != null) {
                    GameController.ourInstance().isPlayerWin = false;
                }

                // The first lost war ever brings one volunteers message; the preference keeps it
                // from repeating.
                if (!isFirstLossWar()) {
                    setFirstLossWar(true);
                    GameEngineController.getInstance().getMessagesController().addMessage(new VolunteersMessage(true));
                }

                if (!(GameEngineController.getContext() instanceof Map3DActivity)) {
                    if (!GameEngineController.getInstance().isStartDialog) {
                        GameEngineController.getInstance().isStartDialog = GameEngineController.isGL30;
                        GameEngineController.onEvent(EventType.WAR_END_LOSE, null);
                    }
                }
            }
        }

        // No survivors deletes the invasion; a vanished target tells the player and sends the army
        // home; survivors go home for the full totalDays with a fresh return movement.
        if (!armyLeft && targetCountry != null) {
            repository.deleteInTransaction(currInv);
            invasions.remove(currInv);
            GameEngineController.getInstance().getMapController().deleteMovement(currInv.getInvasionId(),
                    currInv.getMilitaryAction());
        } else if (targetCountry == null) {
            GameEngineController.getInstance().getMessagesController().addMessage(new WarAlreadyAnnexedMessage(currInv.getTargetCountryId(),
                    getTargetCountryName(currInv.getTargetCountryId())));

            currInv.setDaysLeft(currInv.getTotalDays());
            currInv.setIsAttack(0);

            GameEngineController.getInstance().getMapController().addMovement(createMilitaryAction(currInv));

            new InvasionRepository().update(currInv);
        } else {
            GameEngineController.getInstance().getMapController().deleteMovement(currInv.getInvasionId(),
                    currInv.getMilitaryAction());

            currInv.setDaysLeft(currInv.getTotalDays());
            currInv.setIsAttack(0);

            GameEngineController.getInstance().getMapController().addMovement(createMilitaryAction(currInv));


            new InvasionRepository().update(currInv);
        }

        // Relations are reset to between 5 and 15 unless the player is still at war with that
        // country.
        if (targetCountry != null) {
            if (!isPlayerInWarWithCountry(currInv.getTargetCountryId())) {
                targetCountry.setRelationship(RandomHelper.randomBetween(0, 10) + 5);
            }
        }

        AchievementController.getInstance().countPlayerBattle();

        CalendarController.getInstance().updateMovementOnMapDialog();

        WarHistoryController.getInstance().addWarHistory(currInv.getInvaderCountryId(), currInv.getTargetCountryId());

        ((BaseActivity) GameEngineController.getContext()).saveGame(true, false);
    }

    /**
     * Gem reward by the player's edge over the enemy: 25 when the enemy is at least as strong;
     * otherwise by the percentage advantage, 5 from 100%, 10 from 50%, 15 from 20%, and 20 below
     * that. Example: 300 against 200 is 50% ahead and gives 10.
     */
    public int getGemsReward(BigDecimal myPotential, BigDecimal otherPotential) {
        int gemsReward = 20;
        if (otherPotential.compareTo(myPotential) >= 0) {
            gemsReward = 25;
        } else {
            BigDecimal newPotential = myPotential.subtract(otherPotential);
            newPotential = newPotential.multiply(BigDecimal.valueOf(100));
            newPotential = newPotential.divide(otherPotential, 0, RoundingMode.HALF_EVEN);
            int newInt = newPotential.intValue();
            if (newInt >= 100) {
                gemsReward = 5;
            } else if (newInt >= 50) {
                gemsReward = 10;
            } else if (newInt >= 20) {
                gemsReward = 15;
            }
        }

        return gemsReward;
    }

    /**
     * Pays gems for a win at most once per target per seven-day window, tracked by the country's
     * last reward date. A second win over the same country on the same day only tops up the
     * difference when its reward is higher. Example: 10 paid earlier that day and 15 now adds 5.
     */
    public void giveGemsRewardAfterBattle(Country targetCountry, WarEndDialogItem warEndDialogItem, int gemReward) {
        CalendarController calendarController = CalendarController.getInstance();
        WarEndDialogItem rewardedItem = warEndHashMap.get(targetCountry.getId());
        if (calendarController.getCurrentDateTime().after(DateFormatHelper
                .parseDateCountryUpdate(targetCountry.getLastRewardGemsDate())) && rewardedItem == null) {
            // The next reward date is set seven days ahead and saved with the country.
            targetCountry.setLastRewardGemsDate(DateFormatHelper.
                    formatDateCountryUpdate(calendarController.getAfterCurrentTime(7)));
            new CountryRepository().update(targetCountry);
            warEndDialogItem.setGemsReward(gemReward);

            PlayerCountry.getInstance().addResourcesByType(IndustryType.GEMS, new BigDecimal(gemReward));
            warEndHashMap.put(targetCountry.getId(), warEndDialogItem);
        } else {
            if (rewardedItem != null) {
                if (gemReward > rewardedItem.getGemsReward()) {
                    warEndDialogItem.setGemsReward(gemReward);

                    PlayerCountry.getInstance().addResourcesByType(IndustryType.GEMS, new BigDecimal(gemReward - rewardedItem.getGemsReward()));
                    rewardedItem.setGemsReward(gemReward);
                    warEndHashMap.put(targetCountry.getId(), warEndDialogItem);
                }
            }
        }
    }

    /**
     * Resolves an attack on the player, or a separatist uprising when isSeparatist is true, where
     * the rebel country is passed in and loses no population or army. pArmy holds the player's
     * defenders; playerLosses and countryLosses are null for a direct battle and hold 3D totals
     * otherwise. Allied armies defending the player share the losses.
     */
    public synchronized void resolveOnPlayerBattle(Invasion currInv, boolean isSeparatist, Country countr,
                                      List<ArmyUnit> pArmy, List<ArmyUnit> playerLosses,
                                      List<ArmyUnit> countryLosses) {
        Country invader;
        String typeResults;
        if (isSeparatist) {
            invader = countr;
        } else {
            invader = GameEngineController.getInstance().getCountriesController()
                    .getCountryById(currInv.getInvaderCountryId());

            CountriesController.getInstance().updateCountryResources(invader);
            CountriesController.getInstance().updateCountryArmy(invader);
        }

        boolean lostWar = false;
        boolean armyLeft = false;
        boolean isAlliedWon = false;

        if (invader != null) {
            PlayerCountry pc = PlayerCountry.getInstance();
            CountryPotentialCalculator calculator = new CountryPotentialCalculator();

            double countryLossesPersent;
            double enemyLossesPersent;
            int rand;

            boolean isAccessSea = false;
            if (invader.isSeaAccess() || pc.isSeaAccess()) {
                isAccessSea = true;
            }

            BigDecimal armyPot = new BigDecimal(calculator.getMilitaryPotential(pArmy, null, true,
                    pc.getId(), null, isAccessSea));
            // Player strength is multiplied by the religion defence bonus.
            BigInteger potential = armyPot.multiply(ReligionController.getInstance().getArmyDefense()).toBigInteger();
            KievanLog.log("Got country potential = " + potential.toString());

            List<ArmyUnit> alliedArmy = AlliedArmyController.getInstance().getAlliedArmyUnitsToCountry(currInv.getTargetCountryId(),
                    true, true);
            // In an uprising with allied help, strength is recomputed from
            // getDefendingArmyForCountry, without the religion bonus.
            if (isSeparatist && alliedArmy != null && alliedArmy.size() > 0) {
                List<ArmyUnit> fullArmy = getDefendingArmyForCountry(pc.getId());
                potential = calculator.getMilitaryPotential(fullArmy, null, true, pc.getId(), null, isAccessSea);
            }

            BigInteger alliedPotential = calculator.getMilitaryPotential(alliedArmy, null, false,
                    1001, null, isAccessSea);

            BigInteger ePotentialBigInt = calculator.getMilitaryPotentialInvasion(currInv, isAccessSea);

            // The invader must be strictly stronger to win, so a tie goes to the player, unlike
            // the player's own attacks.
            if (ePotentialBigInt.compareTo(potential) > 0) {
                rand = RandomHelper.randomBetween(1, 10);
                enemyLossesPersent = rand / 10.0;
                countryLossesPersent = RandomHelper.randomBetween(1, 3);
                lostWar = true;
                pc.getMainResources().setRatingAfterWar(false);
            } else {
                enemyLossesPersent = RandomHelper.randomBetween(1, 3);
                rand = RandomHelper.randomBetween(1, 10);

                countryLossesPersent = rand / 10.0;
                pc.getMainResources().setRatingAfterWar(true);
            }

            // The loser's population loses 1% to 3%, the winner's 0.1% to 1.0%.
            decreasingCountryPopulation(pc.getPopulationSegments(), countryLossesPersent);

            if (!isSeparatist) {
                decreasingCountryPopulation(invader, enemyLossesPersent);
            }

            HashMap<ArmyUnitType, BigInteger> enemyLosses = new HashMap<>();
            HashMap<ArmyUnitType, BigInteger> invasionLosses = new HashMap<>();
            BigDecimal invaderPotential = BigDecimal.valueOf(ePotentialBigInt.doubleValue());
            BigDecimal defenderPotential = BigDecimal.valueOf(potential.doubleValue());

            BigDecimal result;

            // Invader loss factor is about 0.4 divided by the strength ratio, capped at 1.
            // Example: invader 600 against 300 gives ratio 2 and factor 0.2.
            if (defenderPotential.compareTo(BigDecimal.ZERO) == 0) {
                result = BigDecimal.ZERO;
            } else {
                result = invaderPotential.divide(defenderPotential, 3, RoundingMode.HALF_UP);
                if (result.compareTo(BigDecimal.ZERO) == 0) {
                    result = BigDecimal.ONE;
                } else {
                    result = BigDecimal.valueOf(0.4).divide(result, 3, RoundingMode.HALF_UP);
                }

                if (result.compareTo(BigDecimal.ONE) > 0) {
                    result = BigDecimal.ONE;
                }
            }

            for (ArmyUnitType armyUnitType : ArmyUnitType.values()) {
                BigDecimal amount = new BigDecimal(currInv.getAmountByType(armyUnitType)).multiply(result)
                        .setScale(0, RoundingMode.HALF_UP);
                BigDecimal alliesResult = BigDecimal.ZERO;

                // With 3D totals, the surplus of the reported total over the invasion's own count
                // is added to the loss, and the loss is capped at that total.
                if (countryLosses != null) {
                    for (ArmyUnit ar : countryLosses) {
                        if (ar.getType() == armyUnitType) {
                            BigDecimal inv = new BigDecimal(currInv.getAmountByType(armyUnitType));
                            alliesResult = new BigDecimal(ar.getAmount()).subtract(inv);
                            amount = amount.add(alliesResult);

                            BigDecimal decArmy = new BigDecimal(ar.getAmount());
                            if (amount.compareTo(decArmy) >= 0) {
                                amount = decArmy;
                            }
                        }
                    }
                }

                // enemyLosses includes the 3D surplus for display, while invasionLosses holds only
                // the invasion's own loss, which is what the invader's army loses.
                enemyLosses.put(armyUnitType, amount.toBigInteger());
                invasionLosses.put(armyUnitType, amount.subtract(alliesResult).toBigInteger());
                if (!isSeparatist) {
                    invader.decArmyUnitByType(armyUnitType, amount.subtract(alliesResult));
                }
            }

            HashMap<ArmyUnitType, BigInteger> playerLossesIteration = new HashMap<>();
            HashMap<ArmyUnitType, BigInteger> countryLossesIteration= new HashMap<>();
            ArrayList<HashMap<ArmyUnitType, BigInteger>> backAlliedLossesIteration = new ArrayList<>();
            HashMap<ArmyUnitType, BigDecimal> decreasingAllies= new HashMap<>();

            HashMap<ArmyUnitType, BigDecimal> countryStates= new HashMap<>();
            HashMap<ArmyUnitType, BigDecimal> allyReserveHash= new HashMap<>();


            // Player loss factor is the mirror value, also capped at 1.
            if (invaderPotential.compareTo(BigDecimal.ZERO) == 0) {
                result = BigDecimal.ZERO;
            } else {
                result = defenderPotential.divide(invaderPotential, 3, RoundingMode.HALF_UP);
                if (result.compareTo(BigDecimal.ZERO) == 0) {
                    result = BigDecimal.ONE;
                } else {
                    result = BigDecimal.valueOf(0.4).divide(result, 3, RoundingMode.HALF_UP);
                }

                if (result.compareTo(BigDecimal.ONE) > 0) {
                    result = BigDecimal.ONE;
                }
            }

            for (ArmyUnit armyUnit : pArmy) {
                BigDecimal state = new BigDecimal(armyUnit.getAmount());
                BigDecimal playerLoss = new BigDecimal(armyUnit.getAmount());

                BigDecimal amount = playerLoss.multiply(result).setScale(0, RoundingMode.HALF_UP);

                // playerLoss is this type's loss, never more than the units present.
                if (amount.compareTo(playerLoss) <= 0) {
                    playerLoss = amount;
                }

                BigDecimal allyReserve = BigDecimal.ZERO;
                BigDecimal alliedResults = BigDecimal.ZERO;

                // allyReserve is the 3D total minus the home amount. Allied units take a share of
                // it: their ratio to the rest of the total, rounded up, when below 1, otherwise
                // their share of the total. Example: total 150, home 100, allied 30 gives reserve
                // 50 and state 120; ratio 0.25 makes 12.5, rounded up to 13.
                if (playerLosses != null) {
                    for (ArmyUnit lossUnit : playerLosses) {
                        if (lossUnit.getType() == armyUnit.getType()) {
                            state = new BigDecimal(lossUnit.getAmount());
                            allyReserve = state.subtract(new BigDecimal(armyUnit.getAmount()));
                            allyReserveHash.put(armyUnit.getType(), allyReserve);

                            for (ArmyUnit alliedArmyUnit : alliedArmy) {
                                if (alliedArmyUnit.getType() == armyUnit.getType()) {
                                    state = new BigDecimal(lossUnit.getAmount()).subtract(new BigDecimal(alliedArmyUnit.getAmount()));
                                    BigDecimal alliedRatio = BigDecimal.ONE;
                                    if (state.compareTo(BigDecimal.ZERO) > 0) {
                                        alliedRatio = new BigDecimal(alliedArmyUnit.getAmount()).divide(state, 3, RoundingMode.HALF_UP);
                                    }

                                    if (alliedRatio.compareTo(BigDecimal.ONE) < 0) {
                                        alliedResults = allyReserve.multiply(alliedRatio).setScale(0, RoundingMode.UP);
                                    } else {
                                        BigDecimal alliedShare;
                                        if (state.compareTo(BigDecimal.ZERO) == 0) {
                                            alliedShare = BigDecimal.ONE;
                                        } else {
                                            alliedShare = new BigDecimal(alliedArmyUnit.getAmount())
                                                    .divide(new BigDecimal(lossUnit.getAmount()), 3, RoundingMode.HALF_UP);
                                        }

                                        // When the reserve equals the whole 3D total, the entire
                                        // allied amount counts as lost.
                                        if (allyReserve.compareTo(new BigDecimal(lossUnit.getAmount())) == 0) {
                                            alliedResults = new BigDecimal(alliedArmyUnit.getAmount());
                                        } else {
                                            alliedResults = allyReserve.multiply(alliedShare).setScale(0, RoundingMode.HALF_UP);
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // Without 3D lists, state is the home count minus allied units; in an uprising
                    // its scaled loss is recorded as the player's loss.
                    for (ArmyUnit alliedArmyUnit : alliedArmy) {
                        if (alliedArmyUnit.getType() == armyUnit.getType()) {
                            state = new BigDecimal(armyUnit.getAmount()).subtract(new BigDecimal(alliedArmyUnit.getAmount()));
                            countryStates.put(armyUnit.getType(), state);
                            BigDecimal loss = countryStates.get(armyUnit.getType()).multiply(result).setScale(0, RoundingMode.HALF_UP);

                            if ((armyUnit.getType() != ArmyUnitType.WARSHIP || isAccessSea) && isSeparatist) {
                                countryLossesIteration.put(armyUnit.getType(), loss.toBigInteger());
                            }
                        }
                    }
                }

                // Outside uprisings, the player's reported loss is the own loss plus the 3D
                // reserve.
                if (!isSeparatist) {
                    countryLossesIteration.put(armyUnit.getType(), playerLoss.add(allyReserve).toBigInteger());
                }

                // decreasingAllies gets the lost fraction of each allied type, to ten places, or 0
                // when no allied loss applies.
                if (alliedResults.compareTo(BigDecimal.ZERO) > 0) {
                    for (ArmyUnit alliedArmyUnit : alliedArmy) {
                        ArmyUnitType type = alliedArmyUnit.getType();
                        if (type == armyUnit.getType()) {
                            BigDecimal res = new BigDecimal(alliedArmyUnit.getAmount());
                            decreasingAllies.put(type, alliedResults.divide(res, 10, RoundingMode.HALF_UP));
                        }
                    }
                } else {
                    decreasingAllies.put(armyUnit.getType(), BigDecimal.ZERO);
                }

                countryStates.put(armyUnit.getType(), state);

                if (isSeparatist) {
                    countryStates.put(armyUnit.getType(), state);
                    BigDecimal loss = countryStates.get(armyUnit.getType()).multiply(result).setScale(0, RoundingMode.HALF_UP);
                    if (armyUnit.getType() != ArmyUnitType.WARSHIP || isAccessSea) {
                        countryLossesIteration.put(armyUnit.getType(), loss.toBigInteger());
                    }
                }
            }

            // With allies present outside an uprising, allied armies are reduced twice, first by
            // the per-type fractions and then by the flat player loss factor;
            // playerLossesIteration is handed to both calls and read afterwards as allied
            // casualties.
            if (alliedPotential.compareTo(BigInteger.ZERO) > 0 && !isSeparatist) {
                AlliedArmyController.getInstance().decreaseAlliedArmies(playerLossesIteration,
                                                            decreasingAllies, backAlliedLossesIteration);

                HashMap<ArmyUnitType, BigDecimal> decreasePercentIterationOt = new HashMap<>();
                for (int i = ArmyUnitType.values().length - 1; i >= 0; i--) {
                    decreasePercentIterationOt.put(ArmyUnitType.values()[i], result);
                }

                AlliedArmyController.getInstance().decreaseAlliedArmies(playerLossesIteration,
                                                        decreasePercentIterationOt, backAlliedLossesIteration);


                for (int i = ArmyUnitType.values().length - 1; i >= 0; i--) {
                    ArmyUnitType type = ArmyUnitType.values()[i];

                    // A type with a positive own count drops by the reported loss minus the allied
                    // part; a type with none reports the allied loss as the player's loss.
                    if (countryStates.get(type) != null && countryStates.get(type).compareTo(BigDecimal.ZERO) > 0) {
                        BigDecimal amountOt = new BigDecimal(pc.getArmyUnitByType(type).getAmount());
                        amountOt = amountOt.subtract(new BigDecimal(countryLossesIteration.get(type))
                                .subtract(new BigDecimal(playerLossesIteration.get(type))));

                        pc.setArmyUnitByType(type, amountOt);
                    } else {
                        if (new BigDecimal(playerLossesIteration.get(type)).compareTo(BigDecimal.ZERO) > 0) {
                            countryLossesIteration.put(type, playerLossesIteration.get(type));
                        }
                    }

                }
                isAlliedWon = true;
            } else {
                // Without allies the player's army drops by the reported loss minus any 3D
                // reserve; warships only when sea access applies.
                for (int i = ArmyUnitType.values().length - 1; i >= 0; i--) {
                    ArmyUnitType type = ArmyUnitType.values()[i];

                    if (countryStates.get(type) != null && (isAccessSea || type != ArmyUnitType.WARSHIP)) {
                        if (countryLossesIteration.get(type) != null) {
                            if (allyReserveHash.get(type) != null) {
                                pc.decArmyUnitByType(type, new BigDecimal(countryLossesIteration.get(type))
                                        .subtract(allyReserveHash.get(type)));
                            } else {
                                pc.decArmyUnitByType(type, new BigDecimal(countryLossesIteration.get(type)));
                            }
                        }
                    }
                }

                isAlliedWon = false;
            }

            // Fossil availability is taken before any changes so an uprising message can list what
            // was lost.
            EnumMap<FossilBuildingType, Boolean> haveResources = GameEngineController.getInstance()
                    .getCountriesController()
                    .getAvailableFossilResources(PlayerCountry
                            .getInstance().getId(), true);

            BigDecimal tensity = BigDecimal.ZERO;
            // An uprising reads the current tension; a lost uprising frees the country.
            if (isSeparatist) {
                tensity = new BigDecimal(AnnexationController.getInstance()
                        .getAnnexedCountryById(invader.getId()).getRoundedTensityLevel());
                if (lostWar) {
                    typeResults = "SeparatismLose";
                    AnnexationController.getInstance().freeCountry(invader.getId(), true);
                } else {
                    typeResults = "SeparatismWin";
                }
            } else {
                // A lost defence lets the invader plunder what sits above storage capacity. The
                // player keeps the capacity and the invader gets 10% to 50% of the excess.
                // Example: 1200 iron with room for 1000 and a draw of 70 gives the invader 200 ×
                // 30 / 100 = 60. With zero capacity everything goes to the invader.
                if (lostWar) {
                    StorageController storageController = GameEngineController.getInstance().getStorageController();
                    MilitaryResources militaryResources = pc.getMilitaryResources();
                    BigDecimal maxMilitaryStorage = storageController.getMaxResourcesInStorages(StorageType.MILITARY);

                    for (int i = MilitaryBuildingType.values().length - 1; i >= 0; i--) {
                        MilitaryBuildingType type = MilitaryBuildingType.values()[i];
                        BigDecimal amount = militaryResources.getAmountByType(type);

                        if (maxMilitaryStorage.compareTo(amount) <= 0) {
                            BigDecimal areTaken = amount.subtract(maxMilitaryStorage);
                            pc.getMilitaryResources().setAmountByType(type, amount.subtract(areTaken));

                            double randTaken = RandomHelper.randomBetween(50, 90);
                            areTaken = BigDecimal.valueOf((areTaken.doubleValue() * (100 - randTaken)) / 100);

                            invader.getMilitaryResources().setAmountByType(type, invader.getMilitaryResources().getAmountByType(type).add(areTaken));
                        } else if (maxMilitaryStorage.compareTo(BigDecimal.ZERO) == 0) {
                            invader.getMilitaryResources().setAmountByType(type, invader.getMilitaryResources().getAmountByType(type).add(amount));
                            pc.getMilitaryResources().setAmountByType(type, BigDecimal.ZERO);
                        }
                    }

                    FossilResources fossilResources = pc.getFossilResources();
                    BigDecimal maxFossilStorage = storageController.getMaxResourcesInStorages(StorageType.FOSSIL);

                    for (int i = FossilBuildingType.values().length - 1; i >= 0; i--) {
                        FossilBuildingType type = FossilBuildingType.values()[i];
                        BigDecimal amount = fossilResources.getAmountByType(type);

                        if (maxFossilStorage.compareTo(amount) <= 0) {
                            BigDecimal areTaken = amount.subtract(maxFossilStorage);
                            pc.getFossilResources().setAmountByType(type, amount.subtract(areTaken));

                            double randTaken = RandomHelper.randomBetween(50, 90);
                            areTaken = BigDecimal.valueOf((areTaken.doubleValue() * (100 - randTaken)) / 100);

                            invader.getFossilResources().setAmountByType(type, invader.getFossilResources().getAmountByType(type).add(areTaken));
                        } else if (maxFossilStorage.compareTo(BigDecimal.ZERO) == 0) {
                            invader.getFossilResources().setAmountByType(type, invader.getFossilResources().getAmountByType(type).add(amount));
                            pc.getFossilResources().setAmountByType(type, BigDecimal.ZERO);
                        }
                    }

                    DomesticResources domesticResources = pc.getDomesticResources();
                    BigDecimal maxDomesticStorage = storageController.getMaxResourcesInStorages(StorageType.DOMESTIC);

                    for (int i = DomesticBuildingType.values().length - 1; i >= 0; i--) {
                        DomesticBuildingType type = DomesticBuildingType.values()[i];
                        BigDecimal amount = domesticResources.getAmountByType(type);

                        if (maxDomesticStorage.compareTo(amount) <= 0) {
                            BigDecimal areTaken = amount.subtract(maxDomesticStorage);
                            pc.getDomesticResources().setAmountByType(type, amount.subtract(areTaken));

                            double randTaken = RandomHelper.randomBetween(50, 90);
                            areTaken = BigDecimal.valueOf((areTaken.doubleValue() * (100 - randTaken)) / 100);

                            invader.getDomesticResources().setAmountByType(type, invader.getDomesticResources().getAmountByType(type).add(areTaken));
                        } else if (maxDomesticStorage.compareTo(BigDecimal.ZERO) == 0) {
                            invader.getDomesticResources().setAmountByType(type, invader.getDomesticResources().getAmountByType(type).add(amount));
                            pc.getDomesticResources().setAmountByType(type, BigDecimal.ZERO);
                        }
                    }

                    MainResources res = pc.getMainResources();
                    BigDecimal maxGoldStorage = storageController.getMaxResourcesInStorages(StorageType.GOLD);

                    // Gold uses the budget against the gold storage capacity in the same way as
                    // the goods above.
                    BigDecimal resources = new BigDecimal(res.getBudget()
                            .doubleValue());

                    if (maxGoldStorage.compareTo(resources) <= 0) {
                        BigDecimal areTaken = resources.subtract(maxGoldStorage);
                        pc.decResourcesByType(OtherResourceType.GOLD, areTaken);

                        double randTaken = RandomHelper.randomBetween(50, 90);
                        areTaken = BigDecimal.valueOf((areTaken.doubleValue() * (100 - randTaken)) / 100);

                        invader.addResourcesByType(OtherResourceType.GOLD, areTaken);
                    } else if (maxGoldStorage.compareTo(BigDecimal.ZERO) == 0) {
                        invader.addResourcesByType(OtherResourceType.GOLD, resources);
                        pc.setResourcesByType(OtherResourceType.GOLD, BigDecimal.ZERO);
                    }

                    // Resource records of both sides are saved after the plunder.
                    new MilitaryResourcesRepository().update(pc.getMilitaryResources());
                    new FossilResourcesRepository().update(pc.getFossilResources());
                    new DomesticResourcesRepository().update(pc.getDomesticResources());

                    new MilitaryResourcesRepository().update(invader.getMilitaryResources());
                    new FossilResourcesRepository().update(invader.getFossilResources());
                    new DomesticResourcesRepository().update(invader.getDomesticResources());

                    typeResults = "PlayerPlundered";

                    NewspaperController newspaperController = GameEngineController.getInstance().getNewspaperController();
                    newspaperController.addNewspaperNews(new NewspaperNews(
                            newspaperController.generateNewNewsId(),
                            0, 0, NewspaperNewsType.MILITARY_WAR_WIN_PLUNDER, 0,
                            invader.getId(), PlayerCountry.getInstance().getId(), null, null, null,
                            "", 0, null, null
                    ));
                } else {
                    // A won defence changes relations with all countries through
                    // decRelationAllCountries, with −2 after the diplomacy research and −1
                    // otherwise, and counts towards the defend-country mission.
                    typeResults = "PlayerWon";
                    if (BigResearchController.getInstance().isFinish(BigResearchType.DIPLOMACY_TWO_WORTHY_RESPECT)) {
                        CountriesController.getInstance().decRelationAllCountries(-2);
                    } else {
                        CountriesController.getInstance().decRelationAllCountries(-1);
                    }

                    MissionsController.getInstance().checkMissionForCompletion(MissionType.DEFEND_COUNTRY,
                            MissionType.DEFEND_COUNTRY.toString(), 2);
                }
            }

            // The attacker's movement is removed whatever the result.
            GameEngineController.getInstance().getMapController().deleteMovement(currInv.getInvasionId(),
                    currInv.getMilitaryAction());

            WarEndDialogItem warEndDialogItem = new WarEndDialogItem();
            ArrayList<ArmyUnit> lossesPlayer = new ArrayList<>();
            ArrayList<ArmyUnit> pBefore = new ArrayList<>();
            ArrayList<ArmyUnit> lossesEnemy = new ArrayList<>();
            ArrayList<ArmyUnit> eBefore = new ArrayList<>();

            // 10000..10003 mark the player losses, player army before, enemy losses and enemy army before
            for (int i = ArmyUnitType.values().length - 1; i >= 0; i--) {
                ArmyUnitType type = ArmyUnitType.values()[i];

                // Types absent from the loss maps get 0, so each dialog column lists every unit
                // type.
                if (!countryLossesIteration.containsKey(type)) {
                    countryLossesIteration.put(type, BigInteger.ZERO);
                }

                if (!enemyLosses.containsKey(type)) {
                    enemyLosses.put(type, BigInteger.ZERO);
                }

                ArmyUnit unit = new ArmyUnit(10000, type,
                        String.valueOf(countryLossesIteration.get(type)), 0);
                lossesPlayer.add(unit);

                unit = new ArmyUnit(10002, type,
                        String.valueOf(enemyLosses.get(type)), 0);
                lossesEnemy.add(unit);

                unit = new ArmyUnit(10003, type,
                        String.valueOf(currInv.getAmountByType(type)), 0);
                eBefore.add(unit);

                for (ArmyUnit armyUnit : pArmy) {
                    if (armyUnit.getType() == type) {
                        unit = new ArmyUnit(10001, type, armyUnit.getAmount(), 0);
                        pBefore.add(unit);
                        break;
                    }
                }
            }

            // With allies, the player's reported loss becomes the total minus the allied loss,
            // floored at 0 and capped at the type's own count.
            if (alliedPotential.compareTo(BigInteger.ZERO) > 0 && !isSeparatist) {
                for (int i = ArmyUnitType.values().length - 1; i >= 0; i--) {
                    if (playerLossesIteration.get(ArmyUnitType.values()[i]) != null) {
                        if (playerLossesIteration.get(ArmyUnitType.values()[i]).compareTo(BigInteger.ZERO) > 0) {
                            BigInteger armyAlly = countryLossesIteration.get(ArmyUnitType.values()[i])
                                    .subtract(playerLossesIteration.get(ArmyUnitType.values()[i]));

                            if (armyAlly.compareTo(BigInteger.ZERO) < 0) {
                                armyAlly = BigInteger.ZERO;
                            }

                            if (countryStates.get(ArmyUnitType.values()[i]) != null) {
                                if (armyAlly.compareTo(countryStates.get(ArmyUnitType.values()[i]).toBigInteger()) > 0) {
                                    armyAlly = countryStates.get(ArmyUnitType.values()[i]).toBigInteger();
                                }
                            }
                            countryLossesIteration.put(ArmyUnitType.values()[i], armyAlly);
                        }
                    }
                }
            }

            // Uprisings report through a SeparatismMessage with the lost fossil resources and
            // tension; other defences get a win or lose message whose type distinguishes plunder.
            MessageWithLosses message;
            if (isSeparatist) {
                message = new SeparatismMessage(invader, countryLossesIteration, enemyLosses);

                EnumMap<FossilBuildingType, Boolean> haveResourcesAfter = GameEngineController.getInstance()
                        .getCountriesController()
                        .getAvailableFossilResources(PlayerCountry.getInstance().getId(), true);

                ((SeparatismMessage) message).lostFossilResources = GameEngineController.getInstance()
                        .getCountriesController()
                        .getLostFossilResources(haveResources, haveResourcesAfter);
                message.amount = tensity;
            } else {
                if (!lostWar) {
                    message = new WarWinMessage(invader.getId(), invader.getName(),
                            countryLossesIteration, enemyLosses);
                } else {
                    message = new WarLoseMessage(invader.getId(), invader.getName(),
                            countryLossesIteration, enemyLosses);
                }

                if (!lostWar) {
                    message.type = MessageType.WAR_WIN_DEFENCE;
                } else {
                    message.type = typeResults.equals("PlayerPlundered") ? MessageType.WAR_LOSE_PLUNDER
                            : MessageType.WAR_LOSE_DEFENCE;
                }
            }

            // The decision field carries the result: AGREED for a held defence, DISAGREED for a
            // loss.
            message.decision = !lostWar ? DecisionType.AGREED : DecisionType.DISAGREED;
            message.targetCountryId = invader.getId();
            message.alliedArmyCasualties = playerLossesIteration;

            GameEngineController.getInstance().getMessagesController().addMessage(message);

            // Only a lost uprising gives the volunteers message here; lost defences handle it
            // below.
            if (!isFirstLossWar() && isSeparatist && lostWar) {
                setFirstLossWar(true);
                GameEngineController.getInstance().getMessagesController().addMessage(new VolunteersMessage(true));
            }

            // armyLeft is recomputed from the survivors. Each type loses what its own units lost
            // (the 3D surplus is not theirs), floored at zero, and any survivor sends the invasion
            // home for totalDays instead of deleting it.
            armyLeft = false;
            for (ArmyUnitType type : ArmyUnitType.values()) {
                currInv.setAmountByType(type, currInv.getAmountByType(type).subtract(invasionLosses.get(type)).max(BigInteger.ZERO));
                if (currInv.getAmountByType(type).compareTo(BigInteger.ZERO) > 0) {
                    armyLeft = true;
                }
            }

            // With 3D lists, the "before" columns show those lists and their countryId is
            // overwritten with the dialog marker.
            if (playerLosses != null) {
                pBefore = (ArrayList<ArmyUnit>) playerLosses;
                for (ArmyUnit u : pBefore) {
                    u.setCountryId(10001);
                }
            }

            if (countryLosses != null) {
                eBefore = (ArrayList<ArmyUnit>) countryLosses;
                for (ArmyUnit u : eBefore) {
                    u.setCountryId(10003);
                }
            }

            // Only defences get a war-end dialog; uprisings end with their message.
            if (!isSeparatist) {
                warEndDialogItem.setWarId(generateUniqueWarId());
                warEndDialogItem.setDaysReturn(currInv.getTotalDays());
                warEndDialogItem.setCountryId(invader.getId());
                warEndDialogItem.setInvasionId(currInv.getInvasionId());
                warEndDialogItem.setCasualtiesPlayer(lossesPlayer);
                warEndDialogItem.setBeforePlayer(pBefore);
                warEndDialogItem.setBeforeEnemy(eBefore);
                warEndDialogItem.setCasualtiesEnemy(lossesEnemy);
                warEndDialogItem.setMessageId(message.getMessageId());
                warEndDialogItem.setResultWar(lostWar ? 0 : 1);

                currentWarEnd = warEndDialogItem;
                new WarEndDialogRepository().save(warEndDialogItem);
                warEndDialogItem.updateUnit();
                UpdatesListener.update(MilitaryActionsUpdated.class);

                AchievementController.getInstance().countPlayerBattle();

                // isStartDialog becomes true only in 3D mode; the win event is raised even inside
                // Map3DActivity, the lose event only outside it.
                GameEngineController.getInstance().isStartDialog = GameEngineController.isGL30;

                if (!lostWar) {
                    if (GameController.ourInstance() != null) {
                        GameController.ourInstance().isPlayerWin = true;
                    }

                    GameEngineController.onEvent(EventType.WAR_END, null);
                } else {
                    if (GameController.ourInstance() != null) {
                        GameController.ourInstance().isPlayerWin = false;
                    }

                    if (!isFirstLossWar()) {
                        setFirstLossWar(true);
                        GameEngineController.getInstance().getMessagesController().addMessage(new VolunteersMessage(true));
                    }

                    if (!(GameEngineController.getContext() instanceof Map3DActivity)) {
                        GameEngineController.onEvent(EventType.WAR_END_LOSE, null);
                    }
                }
            }

            if (!(GameEngineController.getContext() instanceof Map3DActivity)) {
                GameEngineController.enableClicks();
            }
        }

        // Without survivors the invasion is deleted; otherwise it marches home for its full
        // totalDays.
        if (!armyLeft) {
            repository.deleteInTransaction(currInv);
            invasions.remove(currInv);
        } else {
            currInv.setDaysLeft(currInv.getTotalDays());
            currInv.setIsAttack(0);
            new InvasionRepository().update(currInv);
        }

        MissionsController.getInstance().updateChallengeAvailability(MissionType.DEFEND_COUNTRY.toString());

        // After allies took part, AlliedArmyController checks whether allied armies can go home.
        if (isAlliedWon) {
            AlliedArmyController.getInstance().checkInvasionsAndReturnAllies();
        }

        // Relations with the invader reset to 5 to 15 unless the player is still at war with it.
        if (invader != null && !isSeparatist) {
            if (!isPlayerInWarWithCountry(currInv.getInvaderCountryId())) {
                invader.setRelationship(RandomHelper.randomBetween(0, 10) + 5);
            }
        }

        WarHistoryController.getInstance().addWarHistory(currInv.getInvaderCountryId(), currInv.getTargetCountryId());

        ((BaseActivity) GameEngineController.getContext()).saveGame(true, false);
        if (!(GameEngineController.getContext() instanceof Map3DActivity)) {
            GameEngineController.enableClicks();
        }

        MissionsController.getController().checkTutorialChallengeAvailability(MissionType.TUTORIAL_UNDER_ATTACK);
    }

    /**
     * Resolves a war between two computer countries, with any allied army of the player defending
     * the target added to its strength. The invader wins on a tie; a winner then plunders
     * (decision 1) or annexes (decision 2). Annexation deletes the invasion, otherwise the invader
     * marches home for its full totalDays.
     */
    private void resolveEnemyBattle(Invasion currInv) {
        Country c1 = CountriesController.getInstance().getCountryById(currInv.getInvaderCountryId());
        Country c2 = CountriesController.getInstance().getCountryById(currInv.getTargetCountryId());

        int aiDecision = 0;

        if (c1 != null && c2 != null) {
            CountriesController.getInstance().updateCountryResources(c2);
            CountriesController.getInstance().updateCountryResources(c1);
            CountriesController.getInstance().updateCountryArmy(c2);
            CountriesController.getInstance().updateCountryArmy(c1);

            boolean isAccessSea = false;
            if (c1.isSeaAccess() || c2.isSeaAccess()) {
                isAccessSea = true;
            }

            CountryPotentialCalculator calculator = new CountryPotentialCalculator();
            List<ArmyUnit> def = getDefendingArmyForCountry(currInv.getTargetCountryId());
            BigInteger potential = calculator.getMilitaryPotential(def, null,
                    false, currInv.getTargetCountryId(), null, isAccessSea);

            // Allied units are measured with the player's id and added to the defender's strength.
            BigInteger potentialAlly = calculator.getMilitaryPotential(AlliedArmyController.getInstance().getAlliedArmyUnitsToCountry(currInv.getTargetCountryId(),
                    false, true), null, true,
                    PlayerCountry.getInstance().getId(), null, isAccessSea);

            potential = potential.add(potentialAlly);

            BigInteger ePotential = calculator.getMilitaryPotentialInvasion(currInv, isAccessSea);

            Context context = GameEngineController.getContext();
            boolean invaderWon;
            double countryLossesPersent;
            double enemyLossesPersent;
            String tName = ResByName.stringById(currInv.getTargetCountryId());
            String iName = ResByName.stringById(currInv.getInvaderCountryId());

            // A tie goes to the invader. The winner's population loses 0.1% to 1.0%, the loser's
            // 1% to 3%.
            if (ePotential.compareTo(potential) > -1) {
                int rand = RandomHelper.randomBetween(1, 10);
                enemyLossesPersent = rand / 10.0;

                countryLossesPersent = RandomHelper.randomBetween(1, 3);
                invaderWon = true;
            } else {
                enemyLossesPersent = RandomHelper.randomBetween(1, 3);
                int rand = RandomHelper.randomBetween(1, 10);

                countryLossesPersent = rand / 10.0;
                invaderWon = false;
            }

            decreasingCountryPopulation(c2, countryLossesPersent);
            decreasingCountryPopulation(c1, enemyLossesPersent);
            HashMap<ArmyUnitType, BigInteger> invaderLosses = new HashMap<>();
            HashMap<ArmyUnitType, BigInteger> defenderLosses = new HashMap<>();
            HashMap<ArmyUnitType, BigInteger> playerAlliedLosses = new HashMap<>();

            BigDecimal invaderPotential = BigDecimal.valueOf(ePotential.doubleValue());
            BigDecimal defenderPotential = BigDecimal.valueOf(potential.doubleValue());

            BigDecimal result;

            // Invader loss factor is about 0.4 divided by the strength ratio, not capped; each
            // type's loss is capped at the invasion's count.
            if (defenderPotential.compareTo(BigDecimal.ZERO) == 0) {
                result = BigDecimal.ZERO;
            } else {
                result = invaderPotential.divide(defenderPotential, 3, RoundingMode.HALF_UP);

                if (result.compareTo(BigDecimal.ZERO) == 0) {
                    result = BigDecimal.ONE;
                } else {
                    result = BigDecimal.valueOf(0.4).divide(result, 3, RoundingMode.HALF_UP);
                }
            }

            // Losses come off both the invasion and the invader's unit totals; they are recorded
            // for the allied message only when allies fought.
            for (ArmyUnit unit : c1.getArmyUnits()) {
                ArmyUnitType type = unit.getType();
                BigDecimal amount = new BigDecimal(currInv.getAmountByType(type)).multiply(result);

                if (amount.toBigInteger().compareTo(currInv.getAmountByType(type)) >= 0) {
                    amount = new BigDecimal(currInv.getAmountByType(type));
                }

                currInv.setAmountByType(type, currInv.getAmountByType(type).subtract(amount.toBigInteger()));

                BigDecimal unitAmount = new BigDecimal(unit.getAmount());
                unitAmount = unitAmount.subtract(amount);
                unit.setAmount(String.valueOf(unitAmount));
                if (potentialAlly.compareTo(BigInteger.ZERO) > 0) {
                    invaderLosses.put(type, amount.toBigInteger());
                }
            }

            // Defender loss factor mirrors the invader's; each loss is capped at the defending
            // count and rounded down before subtracting.
            BigDecimal defenderLossFactor;
            if (invaderPotential.compareTo(BigDecimal.ZERO) == 0) {
                defenderLossFactor = BigDecimal.ZERO;
            } else {
                defenderLossFactor = defenderPotential.divide(invaderPotential, 3, RoundingMode.HALF_UP);
                if (defenderLossFactor.compareTo(BigDecimal.ZERO) == 0) {
                    defenderLossFactor = BigDecimal.ONE;
                } else {
                    defenderLossFactor = BigDecimal.valueOf(0.4).divide(defenderLossFactor, 3, RoundingMode.HALF_UP);
                }
            }

            for (ArmyUnit defArmy : getDefendingArmyForCountry(c2.getId())) {
                BigDecimal amount = new BigDecimal(defArmy.getAmount());
                amount = amount.multiply(defenderLossFactor);

                if (amount.compareTo(new BigDecimal(defArmy.getAmount())) > 0) {
                    amount = new BigDecimal(defArmy.getAmount());
                }

                ArmyUnit armyUnit = c2.getArmyUnitByType(defArmy.getType());

                BigDecimal countryUnit = new BigDecimal(c2.getArmyUnitByType(defArmy.getType()).getAmount());

                armyUnit.setAmount((countryUnit.subtract(amount.setScale(0, RoundingMode.DOWN).max(BigDecimal.ZERO))).toString());

                if (potentialAlly.compareTo(BigInteger.ZERO) > 0) {
                    defenderLosses.put(defArmy.getType(), amount.toBigInteger());
                }
            }

            updateCountryArmy(c2);

            // When allies fought, the player's allied army is reduced by the defender factor and a
            // message lists all three sets of losses.
            if (potentialAlly.compareTo(BigInteger.ZERO) > 0) {
                boolean isActivityAI = AlliedArmyController.getInstance().decreasePlayerAlliedArmy(playerAlliedLosses,
                        currInv.getTargetCountryId(), defenderLossFactor);

                MessageWithLosses message = new MessageWithLosses();
                message.category = MessageCategory.MILITARY;
                message.type = MessageType.ALLIED_ARMY;
                message.date = CalendarController.getInstance().getCurrentDate().getTime();
                message.countryId = c2.getId();
                message.countryName = c2.getName();
                message.targetCountryId = c1.getId();
                message.allyCountryId = c2.getId();
                message.decision = isActivityAI ? DecisionType.AGREED : DecisionType.DISAGREED;
                message.playerCasualties = playerAlliedLosses;
                message.countryCasualties = invaderLosses;
                message.alliedArmyCasualties = defenderLosses;
                GameEngineController.getInstance().getMessagesController().addMessage(message);
            }

            // Decision is 1 or 2 at random, forced to 1 when the meetings rule forbids
            // annexations.
            if (invaderWon) {
                aiDecision = RandomHelper.randomBetween(1, GameEngineController.getInstance().
                        getMeetingsController().getNoAnnexations() ? 1 : 2);

                NewspaperController newspaperController = GameEngineController.getInstance().getNewspaperController();
                // Plunder hands the invader 10% to 50% of each resource of the loser, who then
                // drops all of it, gold included; both countries and all resource records are
                // saved.
                if (aiDecision == 1) {
                    for (int i = MilitaryBuildingType.values().length - 1; i >= 0; i--) {
                        MilitaryBuildingType milType = MilitaryBuildingType.values()[i];
                        BigDecimal amount = c2.getMilitaryResources().getAmountByType(milType);
                        c1.getMilitaryResources().addAmountByType(milType, calculatingResourcesPlunderByBot(amount));
                    }

                    c2.getMilitaryResources().dropResources();

                    for (int i = DomesticBuildingType.values().length - 1; i >= 0; i--) {
                        DomesticBuildingType domType = DomesticBuildingType.values()[i];
                        BigDecimal amount = c2.getDomesticResources().getAmountByType(domType);
                        c1.getDomesticResources().addAmountByType(domType, calculatingResourcesPlunderByBot(amount));
                    }

                    c2.getDomesticResources().dropResources();

                    for (int i = FossilBuildingType.values().length - 1; i >= 0; i--) {
                        FossilBuildingType fosType = FossilBuildingType.values()[i];
                        BigDecimal amount = c2.getFossilResources().getAmountByType(fosType);
                        c1.getFossilResources().addAmountByType(fosType, calculatingResourcesPlunderByBot(amount));
                    }

                    c2.getFossilResources().dropResources();

                    BigDecimal res = c2.getResourcesByType(OtherResourceType.GOLD);
                    c1.addResourcesByType(OtherResourceType.GOLD, calculatingResourcesPlunderByBot(res));
                    c2.setResourcesByType(OtherResourceType.GOLD, BigDecimal.ZERO);

                    GameEngineController.getInstance().getNewsController().addNews(context.getString(R.string.news_countries_peace, iName,
                            tName), 40);

                    DatabaseRepositoryImpl databaseRepositoryImpl = new DatabaseRepositoryImpl();
                    databaseRepositoryImpl.update(c1);
                    databaseRepositoryImpl.update(c2);
                    databaseRepositoryImpl.update(c1.getMilitaryResources());
                    databaseRepositoryImpl.update(c2.getMilitaryResources());
                    databaseRepositoryImpl.update(c1.getDomesticResources());
                    databaseRepositoryImpl.update(c2.getDomesticResources());
                    databaseRepositoryImpl.update(c1.getFossilResources());
                    databaseRepositoryImpl.update(c2.getFossilResources());

                    int newsRand = RandomHelper.randomBetween(1, 2);
                    //Plunder || Get plunder
                    if (newsRand == 1) {
                        newspaperController.addNewspaperNews(new NewspaperNews(
                                newspaperController.generateNewNewsId(),
                                0, 0, NewspaperNewsType.MILITARY_WAR_WIN_PLUNDER, 0,
                                c1.getId(), c2.getId(), null, null, null,
                                "", 0, null, null
                        ));
                    } else if (newsRand == 2) {
                        newspaperController.addNewspaperNews(new NewspaperNews(
                                newspaperController.generateNewNewsId(),
                                0, 0, NewspaperNewsType.MILITARY_WAR_LOOSE_PLUNDER, 0,
                                c2.getId(), -1, null, null, null,
                                "", 0, null, null
                        ));
                    }
                } else if (aiDecision == 2) {
                    AnnexationController anc = AnnexationController.getInstance();
                    anc.annex(c2.getId(), c1.getId(), c2.getName());
                    anc.updateAnnexedById(c2.getId(), c1.getId());

                    c1.setVotes(c1.getVotes() + c2.getVotes());
                    c1.setArea(c1.getArea().add(c2.getArea()));
                    c1.setSeaAccess(c1.isSeaAccess() || c2.isSeaAccess());
                    c1.addResourcesByType(String.valueOf(OtherResourceType.POPULATION),
                            c2.getResourcesByType(String.valueOf(OtherResourceType.POPULATION)));
                    GameEngineController.getInstance().getCountriesController().deleteCountry(c2.getId());

                    GameEngineController.getInstance().getNewsController().addNews(context.getString(R.string.news_annexation, tName), 120);
                    MissionsController.getInstance().updateAllMissionsAvailability(null);
                }

                KievanLog.main("InvasionController -> Foreign battle resolved, invader won, AI decision = " + aiDecision);
            } else {
                GameEngineController.getInstance().getNewsController().addNews(context.getString(R.string.news_countries_peace, iName,
                        tName), 40);

                KievanLog.main("InvasionController -> Foreign battle resolved, invader lost");
            }
        }

        // Only attacks on the player's allies had a movement on the player's map.
        if (isAlly(currInv.getTargetCountryId())) {
            GameEngineController.getInstance().getMapController().deleteMovement(currInv.getInvasionId(),
                    currInv.getMilitaryAction());
        }

        CalendarController.getInstance().updateMovementOnMapDialog();

        // aiDecision stays 0 when either country is missing, so the army marches home.
        if (aiDecision == 2) {
            repository.deleteInTransaction(currInv);
            invasions.remove(currInv);

            AlliedArmyController.getInstance().checkInvasionsAndReturnAllies();
        } else {
            currInv.setDaysLeft(currInv.getTotalDays());
            currInv.setIsAttack(0);
        }

        WarHistoryController.getInstance().addWarHistory(currInv.getInvaderCountryId(), currInv.getTargetCountryId());

        ((BaseActivity) GameEngineController.getContext()).saveGame(true, false);
    }

    /**
     * Returns 10% to 50% of the amount. Example: 400 with a draw of 80 gives 80.
     */
    private BigDecimal calculatingResourcesPlunderByBot(BigDecimal amount) {
        double rand = RandomHelper.randomBetween(50, 90);
        return BigDecimal.valueOf((amount.doubleValue() * (100 - rand)) / 100);
    }

    /**
     * Resolves the player's attack on a bandit camp. Victory on a tie wipes out the bandits'
     * units, sends loot home by caravan and turns back other armies headed there; defeat saves the
     * weakened camp. Like other battles, survivors march home for the full totalDays, otherwise
     * the invasion is deleted.
     */
    private void resolvePlayerAgainstBanditsBattle(Invasion currInv) {
        KievanLog.log("Players attack comes to a bandits!");
        Bandits bandits = BanditsController.getInstance().getBanditsById(currInv.getTargetCountryId());
        Caravan caravan;
        boolean armyLeft = false;

        if (bandits != null) {
            PlayerCountry pc = PlayerCountry.getInstance();
            CountryPotentialCalculator calculator = new CountryPotentialCalculator();
            List<ArmyUnit> defArm = bandits.getArmyUnits();
            BigInteger ePotential = calculator.getMilitaryPotentialInvasion(currInv, true);
            BigInteger potential = calculator.getMilitaryPotential(defArm, null,
                    false, bandits.getBanditsId(), null, true);

            boolean isVictory = false;

            if (ePotential.compareTo(potential) > -1) {
                isVictory = true;

                // Beating robbers while they hold influence adds 3 to the player's rating.
                if (bandits.getType().equals(BanditType.ROBBERS) && BanditsController.getInstance().isRobbersHaveInfluence()) {
                    pc.getMainResources().setRating(pc.getMainResources().getRating() + 3);
                }
            }

            HashMap<ArmyUnitType, BigInteger> lossesHash = new HashMap<>();
            BigDecimal invaderPotential = BigDecimal.valueOf(ePotential.doubleValue());
            BigDecimal defenderPotential = BigDecimal.valueOf(potential.doubleValue());

            // Player loss factor is about 0.4 divided by the strength ratio; losses are cut to
            // whole units and capped at the sent count.
            BigDecimal result;
            if (defenderPotential.compareTo(BigDecimal.ZERO) == 0) {
                result = BigDecimal.ZERO;
            } else {
                result = invaderPotential.divide(defenderPotential, 3, RoundingMode.HALF_UP);
                if (result.compareTo(BigDecimal.ZERO) == 0) {
                    result = BigDecimal.ONE;
                } else {
                    result = BigDecimal.valueOf(0.4000000059604645).divide(result, 3, RoundingMode.HALF_UP);
                }
            }

            // robbers fight only land units, other bandits only warships and siege weapons
            for (ArmyUnitType type : ArmyUnitType.values()) {
                boolean isSeaOrSiege = type.equals(ArmyUnitType.WARSHIP) || type.equals(ArmyUnitType.SIEGE_WEAPON);
                if (!bandits.getType().equals(BanditType.ROBBERS) && isSeaOrSiege
                        || bandits.getType().equals(BanditType.ROBBERS) && !isSeaOrSiege) {
                    BigInteger armyUnit = currInv.getAmountByType(type);
                    BigDecimal amount = new BigDecimal(armyUnit).multiply(result);

                    if (amount.toBigInteger().compareTo(armyUnit) >= 0) {
                        amount = new BigDecimal(currInv.getAmountByType(type));
                    } else {
                        armyLeft = true;
                    }

                    lossesHash.put(type, amount.toBigInteger());
                    currInv.setAmountByType(type, currInv.getAmountByType(type).subtract(amount.toBigInteger()));
                }
            }

            for (Map.Entry<ArmyUnitType, BigInteger> entry : lossesHash.entrySet()) {
                BigDecimal amount = new BigDecimal(entry.getValue());
                pc.decArmyUnitByType(entry.getKey(), amount);
            }

            // Bandits' loss factor mirrors the player's; it applies only on defeat, as a victory
            // removes all their units.
            HashMap<ArmyUnitType, BigInteger> enemyLossesHash = new HashMap<>();
            BigDecimal defenderLossFactor;

            if (invaderPotential.compareTo(BigDecimal.ZERO) == 0) {
                defenderLossFactor = BigDecimal.ZERO;
            } else {
                defenderLossFactor = defenderPotential.divide(invaderPotential, 3, RoundingMode.HALF_UP);

                if (defenderLossFactor.compareTo(BigDecimal.ZERO) == 0) {
                    defenderLossFactor = BigDecimal.ONE;
                } else {
                    defenderLossFactor = BigDecimal.valueOf(0.4).divide(defenderLossFactor, 3, RoundingMode.HALF_UP);
                }
            }

            // Against robbers every land type starts at 0 so the message lists all of them.
            if (bandits.getType().equals(BanditType.ROBBERS)) {
                for (ArmyUnitType type : ArmyUnitType.values()) {
                    if (!(type.equals(ArmyUnitType.WARSHIP) || type.equals(ArmyUnitType.SIEGE_WEAPON))) {
                        enemyLossesHash.put(type, BigInteger.ZERO);
                    }
                }
            }

            for (ArmyUnit unit : bandits.getArmyUnits()) {
                BigDecimal bigDecimal = new BigDecimal(unit.getAmount());
                if (bigDecimal.compareTo(BigDecimal.ZERO)>0) {
                    BigDecimal amount;
                    if (isVictory) {
                        amount = bigDecimal;
                    } else {
                        amount = bigDecimal.multiply(defenderLossFactor);
                    }

                    if (amount.compareTo(bigDecimal) <= 0) {
                        bigDecimal = amount;
                    }
                    enemyLossesHash.put(unit.getType(), bigDecimal.toBigInteger());
                    unit.setAmount(String.valueOf(new BigDecimal(unit.getAmount()).subtract(bigDecimal)
                            .setScale(0, RoundingMode.DOWN)));
                }
            }

            // Player casualties are recorded on the camp and used below to value the loot.
            bandits.addArmyUnitsPlayerCasualties(lossesHash);

            String banditName = BanditsController.getInstance().getBanditsNameByType(bandits.getType());
            MessageWithLosses message;
            if (isVictory) {
                message = new WarWinMessage(bandits.getBanditsId(), banditName, lossesHash, enemyLossesHash);
            } else {
                message = new WarLoseMessage(bandits.getBanditsId(), banditName, lossesHash, enemyLossesHash);
            }

            message.banditsType = bandits.getType();

            if (isVictory) {
                MilitaryResources militaryResources = new MilitaryResources();
                FossilResources fossilResources = new FossilResources();
                fossilResources.dropResources();
                DomesticResources domesticResources = new DomesticResources();

                BigDecimal resources = BigDecimal.ZERO;
                BigDecimal resources2;

                // Robber loot: helmets and horses worth the build cost of the bandit units killed,
                // scaled by a random 5% to 20%. Gold is the mercenary cost of the player
                // casualties recorded on the camp plus the camp's total costs, times 1.1. Example:
                // 2000 becomes 2200.
                if (bandits.getType().equals(BanditType.ROBBERS)) {
                    for (Map.Entry<ArmyUnitType, BigInteger> entry : enemyLossesHash.entrySet()) {
                        BigDecimal decArmy = new BigDecimal(entry.getValue());
                        CostBuild costBuild = ArmyUnitFactory.costBuild(entry.getKey());

                        MilitaryResources militaryResources1 = new MilitaryResources();
                        militaryResources1.setHelmets(costBuild.getCost(MilitaryBuildingType.HELMET).multiply(decArmy));
                        militaryResources.addResources(militaryResources1);


                        DomesticResources domesticResources1 = new DomesticResources();
                        domesticResources1.setHorses(costBuild.getCost(DomesticBuildingType.HORSES).multiply(decArmy));
                        domesticResources.addResources(domesticResources1);
                    }

                    BigDecimal percent = RandomHelper.randomBetween(new BigDecimal(5), new BigDecimal(20))
                            .divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);

                    militaryResources.setHelmets(militaryResources.getHelmets().multiply(percent).setScale(0, RoundingMode.HALF_UP));
                    domesticResources.setHorses(domesticResources.getHorses().multiply(percent).setScale(0, RoundingMode.HALF_UP));

                    for (Map.Entry<ArmyUnitType, Long> entry : bandits.getArmyUnitsPlayerCasualties().entrySet()) {
                        resources = resources.add(new BigDecimal(ArmyUnitFactory.getMercenaryGoldCostForType(entry.getKey()))
                                .multiply(new BigDecimal(entry.getValue())));
                    }

                    resources2 = resources.add(new BigDecimal(bandits.getTotalCosts()));
                    resources2 = resources2.multiply(new BigDecimal(1.1)).setScale(0, RoundingMode.HALF_UP);
                } else {
                    resources = new BigDecimal(ArmyUnitFactory.getMercenaryGoldCostForType(ArmyUnitType.WARSHIP))
                            .multiply(new BigDecimal(bandits.getArmyUnitsPlayerCasualties().get(ArmyUnitType.WARSHIP))).add(
                            new BigDecimal(ArmyUnitFactory.getMercenaryGoldCostForType(ArmyUnitType.SIEGE_WEAPON))
                            .multiply(new BigDecimal(bandits.getArmyUnitsPlayerCasualties().get(ArmyUnitType.SIEGE_WEAPON))));

                    if (resources.compareTo(BigDecimal.ONE) < 0) {
                        resources = new BigDecimal(ArmyUnitFactory.getMercenaryGoldCostForType(ArmyUnitType.WARSHIP));
                    }

                    resources2 = resources.add(new BigDecimal(bandits.getTotalCosts()));
                    resources2 = resources2.multiply(new BigDecimal(1.15)).setScale(0, RoundingMode.HALF_UP);
                }

                int gems = 0;

                // Draws from 1 to 80 out of 100 give 10 to 50 gems, so gems come with an 80%
                // chance.
                int gemChance = RandomHelper.randomBetween(1, 100);
                if (gemChance < 81) {
                    gems = RandomHelper.randomBetween(10, 50);
                }

                BanditsController.getInstance().defeatBandits(bandits.getBanditsId());

                // Other invasions aimed at the same camp are turned back since the camp is
                // defeated.
                for (Invasion invasion : invasions) {
                    if (invasion.getTargetCountryId() == bandits.getBanditsId() &&
                            invasion.getInvasionId() != currInv.getInvasionId()) {
                        InvasionController.getInstance().returnInvasionOnBandits(invasion);
                    }
                }

                // The caravan travels totalDays + 1, is bound to the win message and carries the
                // loot; the message stores its id.
                caravan = new Caravan();
                int days = currInv.getTotalDays() + 1;
                caravan.setDaysLeft(days);
                caravan.setTotalDays(days);
                caravan.setIsTrade(0);
                caravan.setCountryId(PlayerCountry.getInstance().getId());
                caravan.setInvasionId(currInv.getInvasionId());
                caravan.setGoldResources(resources2.toString());
                caravan.setGems(String.valueOf(gems));
                caravan.setMilitaryResources(militaryResources);
                caravan.setFossilResources(fossilResources);
                caravan.setDomesticResources(domesticResources);
                caravan.setBindToMessage(true);

                GameEngineController.getInstance().getCaravanController().sendCaravan(caravan);

                WarWinMessage m = ((WarWinMessage) message);
                m.isBattleAgainstBandits = true;
                m.caravanId = caravan.getCaravanId();
                DatabaseHelper.update(m.getUpdateWarWin());
                new MessagesRepository().update(message);

                Context context = GameEngineController.getContext();
                if (context instanceof BaseActivity) {
                    ((BaseActivity) context).checkBanditsInfluence();
                }

                if (AchievementController.getInstance().getLocalAchievements().
                        getMilitaryFirstWin() == 0) {
                    AchievementController.getInstance().applyAchievement(AchievementType.MILITARY_FIRST_WIN);
                }
                AchievementController.getInstance().countPlayerBattleWin();
            } else {
                new BanditsRepository().update(bandits);
            }
            GameEngineController.getInstance().getMessagesController().addMessage(message);
        }

        // A missing camp leaves armyLeft false and sends the army home; otherwise it is deleted
        // only when no unit survived.
        if (!armyLeft && bandits != null) {
            repository.deleteInTransaction(currInv);
            invasions.remove(currInv);
        } else {
            currInv.setDaysLeft(currInv.getTotalDays());
            currInv.setIsAttack(0);

            GameEngineController.getInstance().getMapController().addMovement(createMilitaryAction(currInv));

            new InvasionRepository().update(currInv);
        }

        AchievementController.getInstance().countPlayerBattle();
        UpdatesListener.update(MilitaryActionsUpdated.class);
        GameEngineController.enableClicks();

        ((BaseActivity) GameEngineController.getContext()).saveGame(true, false);
    }

    /**
     * Name for a target: the player, a live country, or else the annexed-country record, which
     * this method expects to exist.
     */
    public String getTargetCountryName(int targetCountryId) {
        String targetCountryName;
        if (targetCountryId == PlayerCountry.getInstance().getId()) {
            targetCountryName = PlayerCountry.getInstance().getName();
        } else {
            CountriesController countriesController = GameEngineController.getInstance().getCountriesController();
            AnnexationController annexationController = GameEngineController.getInstance().getAnnexationController();

            if (countriesController.getCountryById(targetCountryId) != null) {
                targetCountryName = countriesController.getCountryById(targetCountryId).getName();
            } else {
                targetCountryName = annexationController.getAnnexedCountryById(targetCountryId).getCountryName();
            }
        }

        return targetCountryName;
    }

    /**
     * Draws ids from 1 to 1000 until no current invasion uses one.
     */
    public int generateUniqueId() {
        int randomId;
        do {
            randomId = RandomHelper.randomBetween(1, 1000);
        } while (idNotUnique(randomId));

        return randomId;
    }

    private boolean idNotUnique(int id) {
        int size = invasions.size();
        for (int i = size - 1; i >= 0; i--) {
            if (id == invasions.get(i).getInvasionId()) {
                return true;
            }
        }

        return false;
    }

    /**
     * War ids, also from 1 to 1000, need only differ from currentWarEnd.
     */
    public int generateUniqueWarId() {
        int randomId;
        do {
            randomId = RandomHelper.randomBetween(1, 1000);
        } while (idWarNotUnique(randomId));

        return randomId;
    }

    private boolean idWarNotUnique(int withId) {
        return currentWarEnd != null && withId == currentWarEnd.getWarId();
    }

    /**
     * Marks the current dialog closed and saves it, so the constructor will not restore it.
     */
    public void removeWarEndDialog() {
        if (currentWarEnd != null) {
            currentWarEnd.setClose(true);
            new WarEndDialogRepository().save(currentWarEnd);
            currentWarEnd = null;
        }
    }

    public WarEndDialogItem getCurrentWarEnd() {
        return currentWarEnd;
    }

    /**
     * Invasions whose action type is DEFENCE, i.e. attacks on the player; makeRandomAttack uses
     * them to exclude those invaders.
     */
    public ArrayList<Invasion> getInvasionDefencePlayer() {
        ArrayList<Invasion> list = new ArrayList<>();
        for (Invasion invasion : invasions) {
            if (invasion.getMilitaryAction() == MilitaryActionType.DEFENCE) {
                list.add(invasion);
            }
        }
        return list;
    }

    /**
     * Reads the preference on every call and refreshes the cached field.
     */
    public boolean isFirstLossWar() {
        return isFirstLossWar = GameEngineController.getShared().getBoolean("FirstLossWar", false);
    }

    /**
     * Writes only while the preference is still false, so once set to true it stays true.
     */
    public void setFirstLossWar(boolean firstLossWar) {
        if (!isFirstLossWar()) {
            GameEngineController.getShared().edit().putBoolean("FirstLossWar", firstLossWar).apply();
            isFirstLossWar = firstLossWar;
        }
    }

    /**
     * True only when the diplomacy record shows a defensive alliance.
     */
    public boolean isAlly(int countryId) {
        return DiplomacyController.getInstance().getDiplomacyAsset(countryId).getHasDefensiveAlliance() == 1;
    }

    /**
     * True when the player attacks that country or is attacked by it, counting active attacks
     * only.
     */
    public boolean isPlayerInWarWithCountry(int id) {
        for (Invasion playerInvasion : getPlayersAttacks()) {
            if (playerInvasion.getTargetCountryId() == id) {
                return true;
            }
        }
        for (Invasion playerDefence : getPlayersDefences()) {
            if (playerDefence.getInvaderCountryId() == id) {
                return true;
            }
        }

        return false;
    }

    /**
     * The country's army ends up adjusted by CountriesController.setMinArmy(country, true).
     */
    public void updateCountryArmy(Country country) {
        for (ArmyUnit armyUnit : getDefendingArmyForCountry(country.getId())) {
            if (new BigDecimal(armyUnit.getAmount()).compareTo(BigDecimal.ONE) >= 0
                    && !armyUnit.getType().equals(ArmyUnitType.SIEGE_WEAPON)
                    && !armyUnit.getType().equals(ArmyUnitType.WARSHIP)
                    && !PlayerCountry.getInstance().isSeaAccess()
                    || country.getId() != PlayerCountry.getInstance().getId()
                    && new BigDecimal(armyUnit.getAmount()).compareTo(BigDecimal.ONE) >= 0) {
                break;
            }
        }

        CountriesController.getInstance().setMinArmy(country, true);
    }

    /**
     * Sends the player's army home after a battle. With a draw below 8 out of 0 to 100, each type
     * loses 1% to 10% on the way, at least one unit if any remain, and a losses dialog is shown.
     * Example: 250 horsemen at 4% lose 10; 20 archers at 3% round to 0 and lose 1. Otherwise the
     * game resumes if this was the last queued battle and the next one starts.
     */
    public void backArmy(HashMap<ArmyUnitType, BigInteger> sendArmy, int invasionId) {
        int rand = MathUtils.random(0, 100);
        HashMap<ArmyUnitType, String> sArmy = new HashMap<>();
        Invasion currInv = getInvasionById(invasionId);

        for (Map.Entry<ArmyUnitType, BigInteger> entry : sendArmy.entrySet()) {
            sArmy.put(entry.getKey(), String.valueOf(entry.getValue()));
        }

        EnumMap<ArmyUnitType, String> hashLosses = new EnumMap<>(ArmyUnitType.class);
        if (rand < 8) {
            for (Map.Entry<ArmyUnitType, String> entry : sArmy.entrySet()) {
                int num = MathUtils.random(1, 10);
                BigDecimal dec = new BigDecimal(entry.getValue());

                BigDecimal delta = dec.divide(BigDecimal.valueOf(100));
                delta = delta.multiply(BigDecimal.valueOf(num));
                delta = delta.setScale(0, RoundingMode.DOWN);

                // A loss of exactly one unit also falls to the branch below, which removes one.
                if (delta.compareTo(BigDecimal.ONE) > 0) {
                    dec = dec.subtract(delta);
                    entry.setValue(String.valueOf(dec));

                    hashLosses.put(entry.getKey(), String.valueOf(delta));

                    currInv.setAmountByType(entry.getKey(), currInv.getAmountByType(entry.getKey()).subtract(delta.toBigInteger()));
                    PlayerCountry.getInstance().decArmyUnitByType(entry.getKey(), delta);
                } else if (dec.compareTo(BigDecimal.ZERO) > 0) {
                    dec = dec.subtract(BigDecimal.ONE);
                    entry.setValue(String.valueOf(dec));

                    hashLosses.put(entry.getKey(), String.valueOf(BigInteger.ONE));

                    currInv.setAmountByType(entry.getKey(), currInv.getAmountByType(entry.getKey()).subtract(BigInteger.ONE));
                    PlayerCountry.getInstance().decArmyUnitByType(entry.getKey(), BigDecimal.ONE);
                }
            }

            if (sArmy.size() > 0) {
                startReturnArmy(sArmy, invasionId);

                Bundle bundle = new Bundle();
                bundle.putString("losses", EnumMapToGson.outInstance().getGson().toJson(hashLosses));
                GameEngineController.onEvent(EventType.LOSSES_DIALOG, bundle);
            }
        } else {
            if (invasionCount.size() <= 1) {
                CalendarController.getInstance().resumeGame();
                GameEngineController.enableClicks();
            }

            startReturnArmy(sArmy, invasionId);
            getInstance().getNextSaveDialogTimeWar(true);
        }
    }

    /**
     * Fights a player battle directly, pausing the calendar first outside 3D mode; the invader's
     * id decides between attack and defence.
     */
    public void startBattleOnPlayer(int invasionId) {
        if (!GameEngineController.isGL30) {
            CalendarController.getInstance().workUpdateDay = false;
            CalendarController.getInstance().stopGame();
        }

        Invasion invasion = getInvasionById(invasionId);
        if (invasion.getInvaderCountryId() == PlayerCountry.getInstance().getId()) {
            resolvePlayersBattle(invasion, null, null, null);
        } else {
            resolveOnPlayerBattle(invasion, false, null, getDefendingArmyForPlayerCountry(), null, null);
        }
    }

    /**
     * Sends the invasion home for its full totalDays. A return movement is added only when some
     * type has units left; an all-zero army is deleted after its update.
     */
    private void startReturnArmy(HashMap<ArmyUnitType, String> sendArmy, int invasionId) {
        Invasion invasion = getInvasionById(invasionId);
        boolean isClearInvasion = true;

        MapController.getInstance().deleteMovement(invasion.getInvasionId(), invasion.getMilitaryAction());

        invasion.setDaysLeft(invasion.getTotalDays());
        invasion.setIsAttack(0);

        for (Map.Entry<ArmyUnitType, String> entry : sendArmy.entrySet()) {
            BigDecimal dec = new BigDecimal((entry.getValue()));
            if (dec.compareTo(BigDecimal.ZERO) > 0) {
                isClearInvasion = false;

                GameEngineController.getInstance().getMapController().addMovement(createMilitaryAction(invasion));
                break;
            }
        }

        new InvasionRepository().update(invasion);

        if (isClearInvasion) {
            repository.deleteInTransaction(invasion);
            invasions.remove(invasion);
        }

        UpdatesListener.update(MilitaryActionsUpdated.class);

        CalendarController.getInstance().updateMovementOnMapDialog();
    }

    /**
     * The player may attack the target if a meeting resolution allows it, the target attacked the
     * player before, or it is attacking the player now.
     */
    public boolean isHaveRightsToAttack(int targetId) {
        return MeetingsController.getInstance().getInvasionResolution(targetId) ||
                WarHistoryController.getInstance().isCountryAttackedPlayer(targetId) ||
                getPlayerUnderAttack(targetId);
    }

    /**
     * True while battles wait in the 3D queue.
     */
    public boolean isPlayerBattleToday() {
        return invasionCount.size() > 0;
    }

    /**
     * Turns back every active attack on the player; cancelInvasion does not write the repository,
     * and this method does not either.
     */
    public void cancelInvasionOnPlayer() {
        List<Invasion> invasions = getPlayersDefences();
        for (Invasion invasion : invasions) {
            cancelInvasion(invasion);
        }

        UpdatesListener.update(MilitaryActionsUpdated.class);
    }

    /**
     * Adds volunteer swordsmen: barracks level times 100 minus current swordsmen, kept between 100
     * and 2000. Example: level 15 with 600 swordsmen gives 900. When several barracks entries
     * exist the last one read counts.
     */
    public BigDecimal countNumberVolunteers() {
        BigDecimal volunteers;
        BigDecimal barrackLevels = BigDecimal.ZERO;

        List<ArmyBuilding> buildings = PlayerCountry.getInstance().getArmyBuildings();
        for (ArmyBuilding building : buildings) {
            if (building.getType().equals(ArmyBuildType.BARRACKS)) {
                barrackLevels = BigDecimal.valueOf(building.getAmount());
            }
        }

        PlayerCountry playerCountry = PlayerCountry.getInstance();
        BigDecimal swordsmen = new BigDecimal(playerCountry.getArmyUnitByType(ArmyUnitType.SWORDSMAN).getAmount());
        volunteers = barrackLevels.multiply(BigDecimal.valueOf(100)).subtract(swordsmen);
        volunteers = volunteers.min(BigDecimal.valueOf(2000)).max(BigDecimal.valueOf(100));

        PlayerCountry.getInstance().addArmyUnitByType(ArmyUnitType.SWORDSMAN, volunteers);
        return volunteers;
    }

    /**
     * Pairs a candidate country with a mutable weight, first its distance and then doubled for a
     * shared religion, for sorting in chooseRandomCountryForAttack.
     */
    private class CountryWithWeight {
        Country country;
        int weight;

        private CountryWithWeight(Country country, int weight) {
            this.country = country;
            this.weight = weight;
        }
    }
}
