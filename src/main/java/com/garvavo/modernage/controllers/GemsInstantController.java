/*
 * Completes timed game tasks at once for gems and reports how many days each task has left.
 * instantBuild checks the gem balance, takes the gems only when InteractiveController's step is 0,
 * then uses the IndustryType and alias to find the matching queue, research, diplomacy or military
 * record, finishes it through its controller, saves it and refreshes the screens that show it.
 * getDaysLeft goes through the same IndustryType and alias keys to read the countdown for that
 * record, so the two switches have to stay in step. getMeetingDays and setMeetingHistory support
 * the meeting cases. buyResourceOnGems pays a resource cost directly; when resources are short it
 * opens NotResourceDialog, whose confirm buys the rest with gems through the shared currentAdapter
 * field.
 */
package com.garvavo.modernage.controllers;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.garvavo.modernage.R;
import com.garvavo.modernage.activities.StorageActivity;
import com.garvavo.modernage.adapters.ResourceCostAdapter;
import com.garvavo.modernage.dialogs.AnnexedCountryDialog;
import com.garvavo.modernage.dialogs.CountryInfoAllDialog;
import com.garvavo.modernage.dialogs.NotResourceDialog;
import com.garvavo.modernage.dialogs.WarEndDialog;
import com.garvavo.modernage.enums.ArmyBuildType;
import com.garvavo.modernage.enums.ArmyUnitType;
import com.garvavo.modernage.enums.DomesticBuildingType;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.enums.FossilBuildingType;
import com.garvavo.modernage.enums.IndustryType;
import com.garvavo.modernage.enums.MeetingStateType;
import com.garvavo.modernage.enums.MeetingsType;
import com.garvavo.modernage.enums.MilitaryActionType;
import com.garvavo.modernage.enums.MinistriesType;
import com.garvavo.modernage.enums.PartyType;
import com.garvavo.modernage.enums.StorageType;
import com.garvavo.modernage.fragments.DraftBuildFragment;
import com.garvavo.modernage.fragments.MinistryProductionFragment;
import com.garvavo.modernage.fragments.ProductionDomesticFragment;
import com.garvavo.modernage.fragments.ProductionFossilFragment;
import com.garvavo.modernage.fragments.ReligionManageFragment;
import com.garvavo.modernage.interfaces.ConfirmPositive;
import com.garvavo.modernage.models.AlliedArmy;
import com.garvavo.modernage.models.ArmyBuildingQueueItem;
import com.garvavo.modernage.models.ArmyUnitQueueItem;
import com.garvavo.modernage.models.Caravan;
import com.garvavo.modernage.models.DiplomacyAssets;
import com.garvavo.modernage.models.Division;
import com.garvavo.modernage.models.DomesticBuildingQueueItem;
import com.garvavo.modernage.models.FossilBuildingQueueItem;
import com.garvavo.modernage.models.Ideology;
import com.garvavo.modernage.models.Invasion;
import com.garvavo.modernage.models.Meeting;
import com.garvavo.modernage.models.Mercenaries;
import com.garvavo.modernage.models.MinistryBuildingQueueItem;
import com.garvavo.modernage.models.NuclearProgram;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.models.Religion;
import com.garvavo.modernage.models.Storage;
import com.garvavo.modernage.repository.DatabaseRepositoryImpl;
import com.garvavo.modernage.repository.MeetingsRepository;
import com.garvavo.modernage.repository.StoragesRepository;
import com.garvavo.modernage.updated.AnnexedCountryUpdated;
import com.garvavo.modernage.updated.ArmyUnitUpdated;
import com.garvavo.modernage.updated.MeetingsUpdated;
import com.garvavo.modernage.updated.MilitaryActionsUpdated;
import com.garvavo.modernage.updated.NuclearUpdated;
import com.garvavo.modernage.utils.UpdatesListener;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

public class GemsInstantController {

    /**
     * Created by the first getInstance call, with no locking; every caller after that shares this
     * object's flags and pending adapter.
     */
    private static GemsInstantController ourInstance;
    /**
     * Set for 500 ms each time instantBuild starts, whether or not the player has enough gems, and
     * read through isIsInstantBuildClicked.
     */
    private boolean isInstantBuildClicked;
    /**
     * True only while the NotResourceDialog confirm callback adds the bought resources and takes
     * the original cost. Code reached from those calls can use it to tell a gem purchase from an
     * ordinary one.
     */
    private boolean isBoughtByGems;
    /**
     * Holds the adapter that the open NotResourceDialog will pay for with gems. It is public, so
     * other code can replace it or clear it. The confirm callback sets it back to null when it
     * finishes, and a null value makes the next confirm only dismiss the dialog.
     */
    public ResourceCostAdapter currentAdapter;

    private GemsInstantController() {
    }

    public static GemsInstantController getInstance() {
        if (ourInstance == null) {
            ourInstance = new GemsInstantController();
        }
        return ourInstance;
    }

    /**
     * Raises the flag and schedules a reset after 500 ms. A second click inside that window
     * schedules another reset, but the first reset still clears the flag before the second click's
     * full 500 ms have passed.
     */
    private void instantBuildClicked() {
        isInstantBuildClicked = true;
        TimerController.postDelayed(() -> isInstantBuildClicked = false, 500);
    }

    /**
     * Returns the short-lived click flag set by instantBuildClicked.
     */
    public boolean isIsInstantBuildClicked() {
        return isInstantBuildClicked;
    }

    /**
     * Can only be true during the synchronous body of the NotResourceDialog confirm callback, so a
     * caller polling it later sees false.
     */
    public boolean isBoughtByGems() {
        return isBoughtByGems;
    }

    /**
     * The record is chosen by industryType together with alias, and for the military, mission and
     * meeting cases countryId is the lookup id of a mercenary group, caravan, meeting, invasion,
     * division or allied army. If the player lacks the gems, only the NOT_GEMS event is fired and
     * no game state changes.
     */
    public void instantBuild(IndustryType industryType, String alias, int countryId, boolean isZeroDay, BigDecimal gems) {
        // The click flag is raised before the balance check, so an attempt that fails for lack of
        // gems also counts as a click.
        instantBuildClicked();
        if (PlayerCountry.getInstance().getHaveResourcesByType(IndustryType.GEMS, gems)) {
            PlayerCountry pc = PlayerCountry.getInstance();
            // Gems are taken only at step 0. At any other step the task still completes, but the
            // balance stays unchanged.
            if (InteractiveController.getInstance().getStep() == 0) {
                pc.decResourcesByType(IndustryType.GEMS, gems);
            }
            // Read once here because both nuclear cases notify this context when it implements
            // NuclearUpdated.
            Context context = GameEngineController.getContext();
            switch (industryType) {
                case GOLD:
                case NOTHING:
                    // For GOLD and NOTHING the alias has two meanings. With isZeroDay it names an
                    // IndustryType whose research is ended; otherwise it names a StorageType whose
                    // upgrade countdown is cleared. An alias that parses as neither leaves state
                    // as it was, apart from the gem charge.
                    if (isZeroDay) {
                        IndustryType type = IndustryType.fromString(alias);
                        if (type != null) {
                            ResearchController.getInstance().endZeroDay(ResearchController.getInstance().getResearchByType(type));
                        }
                    } else {
                        StorageType storageType = StorageType.fromString(alias);
                        if (storageType != null) {
                            Storage storage = StorageController.getInstance().getStorage(storageType);
                            // The storage upgrade is finished by setting its countdown to zero.
                            // StorageActivity is refreshed before the storage row is saved.
                            storage.setDaysToUpgrade(0);
                            UpdatesListener.updateFrag(StorageActivity.class);
                            new StoragesRepository().update(storage);
                        }
                    }
                    break;
                case FOOD:
                    // The queued amount is read before the queue item is reset, and the whole
                    // amount is built in one call. For example, 3 queued buildings become
                    // buildBuilding(type, 3), and then the item is saved with zero days and zero
                    // amount.
                    DomesticBuildingType domesticBuildingType = IndustryType.getFood(alias);
                    BigInteger amount = DomesticBuildingController.getInstance().getDomesticBuildingQueueItemsByType(domesticBuildingType);
                    DomesticBuildingController.getInstance().buildBuilding(domesticBuildingType, amount.longValue());
                    DomesticBuildingQueueItem domesticBuildingQueueItem = DomesticBuildingController.getInstance().getDomesticBuildingQueueItem(domesticBuildingType);
                    domesticBuildingQueueItem.setDaysLeft(BigInteger.ZERO);
                    domesticBuildingQueueItem.setAmount(BigInteger.ZERO);
                    new DatabaseRepositoryImpl().update(domesticBuildingQueueItem);
                    UpdatesListener.updateFrag(ProductionDomesticFragment.class);
                    break;
                case FOSSIL:
                    // Uses the same read, build, then reset order as the FOOD case, applied to the
                    // fossil building queue.
                    FossilBuildingType fossilBuildingType = IndustryType.getFossil(alias);
                    BigInteger fossilAmount = FossilBuildingController.getInstance().getFossilBuildingQueueItemsByType(fossilBuildingType);
                    FossilBuildingController.getInstance().buildBuilding(fossilBuildingType, fossilAmount.longValue());
                    FossilBuildingQueueItem fossilBuildingQueueItem = FossilBuildingController.getInstance().getFossilBuildingQueueItem(fossilBuildingType);
                    fossilBuildingQueueItem.setDaysLeft(BigInteger.ZERO);
                    fossilBuildingQueueItem.setAmount(BigInteger.ZERO);
                    new DatabaseRepositoryImpl().update(fossilBuildingQueueItem);

                    // A finished gold mine changes the mine income, so the player's gold-mine
                    // budget is recalculated after the build and budget listeners are told.
                    if (alias.equals("GOLD_MINE")) {
                        PlayerCountry.getInstance().getMainResources().setBudgetGoldMine(FossilResourcesController.getInstance().calculateGoldMinesIncome(false).doubleValue());
                        UpdatesListener.baseBudgetUpdated();
                    }

                    UpdatesListener.updateFrag(ProductionFossilFragment.class);
                    break;
                case ARMY_UNIT:
                    // With isZeroDay the alias refers to the drill-level training for this unit
                    // type; otherwise it refers to that unit type's draft queue.
                    ArmyUnitType armyUnitType = IndustryType.getArmyUnit(alias);
                    if (isZeroDay) {
                        DrillLevelController.getInstance().endZeroDay(DrillLevelController.getInstance().getBuildingByType(armyUnitType));
                    } else {
                        // The queued unit count is added to the player's army before the queue
                        // item is set to zero, so reading it afterwards would add nothing.
                        PlayerCountry.getInstance().addArmyUnitByType(armyUnitType, new BigDecimal(DraftController.getInstance().getArmyUnitsInQueue(armyUnitType)));
                        ArmyUnitQueueItem armyUnitQueueItem = DraftController.getInstance().getArmyUnitsQueueItem(armyUnitType);
                        armyUnitQueueItem.setDaysLeft(BigInteger.ZERO);
                        armyUnitQueueItem.setAmount(BigInteger.ZERO);
                        new DatabaseRepositoryImpl().update(armyUnitQueueItem);
                        UpdatesListener.update(ArmyUnitUpdated.class);
                    }
                    break;
                case ARMY_BUILDING:
                    ArmyBuildType armyBuildType = IndustryType.getArmyBuild(alias);
                    // Builds every queued building of this type in one call, using the queue count
                    // as a long.
                    ArmyBuildingController.getInstance().buildBuilding(armyBuildType, ArmyBuildingController.getInstance().getArmyBuildingQueueItemsByType(armyBuildType).longValue());
                    // Finishing a FORGE makes DraftController recalculate unit building times
                    // before the queue item is cleared.
                    if (pc.getArmyBuildingByType(armyBuildType).getType().equals(ArmyBuildType.FORGE)) {
                        DraftController.getInstance().updateUnitBuildingTime();
                    }
                    ArmyBuildingQueueItem armyBuildingQueueItem = ArmyBuildingController.getInstance().getArmyBuildingQueueItem(armyBuildType);
                    armyBuildingQueueItem.setDaysLeft(BigInteger.ZERO);
                    armyBuildingQueueItem.setAmount(BigInteger.ZERO);
                    new DatabaseRepositoryImpl().update(armyBuildingQueueItem);
                    UpdatesListener.updateFrag(DraftBuildFragment.class);
                    break;
                case PARTY:
                    // The party named by the alias is ended through PartyController's zero-day
                    // path.
                    PartyType partyType = IndustryType.getParty(alias);
                    PartyController.getInstance().endZeroDay(PartyController.getInstance().getPartyByType(partyType));
                    break;
                case NUCLEAR_PROGRAM:
                    // The program's day counter is cleared before finishNuclearProgram runs, and
                    // then the activity and CountryInfoAllDialog are refreshed.
                    pc.setNuclearProgramDaysLeft(0);
                    NuclearProgramController.getInstance().finishNuclearProgram();
                    if (context instanceof NuclearUpdated) {
                        ((NuclearUpdated) context).nuclearProgramUpdated();
                    }
                    UpdatesListener.updateFrag(CountryInfoAllDialog.class);
                    break;
                case NUCLEAR_MBR:
                    NuclearProgramController nuclearProgramController = NuclearProgramController.getInstance();
                    NuclearProgram nuclearProgram = nuclearProgramController.getNuclearProgram();
                    // The queued MBR amount is added to the program's total, for example 2
                    // existing plus 3 queued gives 5. The queue item is then reset, and both the
                    // program and the queue item are saved.
                    nuclearProgram.setMbr(nuclearProgram.getMbr().add(new BigDecimal(nuclearProgramController.getNuclearQueueItem().getAmount())));
                    nuclearProgramController.getNuclearQueueItem().setDaysLeft(BigInteger.ZERO);
                    nuclearProgramController.getNuclearQueueItem().setAmount(BigInteger.ZERO);
                    new DatabaseRepositoryImpl().update(nuclearProgram);
                    new DatabaseRepositoryImpl().update(nuclearProgramController.getNuclearQueueItem());
                    if (context instanceof NuclearUpdated) {
                        ((NuclearUpdated) context).nuclearProgramUpdated();
                    }
                    break;
                case MISSION:
                    // Only MISSIONARY_WORK is handled here, found by comparing the mission's
                    // toString. Any other mission goes on to the MILITARY_ACTION switch with the
                    // same alias.
                    if (IndustryType.getMission(alias).toString().equals("MISSIONARY_WORK")) {
                        Religion missionReligion = ReligionController.getInstance().getReligionByCountryId(countryId);
                        // When the country has no religion record, the completion is skipped but
                        // the refresh calls below still run.
                        if (missionReligion != null) {
                            ReligionController.getInstance().endZeroDayMissionary(missionReligion);
                        }
                        UpdatesListener.update(MilitaryActionsUpdated.class);
                        UpdatesListener.update(AnnexedCountryUpdated.class);
                        UpdatesListener.updateFrag(CountryInfoAllDialog.class);
                        UpdatesListener.update(ReligionManageFragment.class);
                        break;
                    }
                    // other missions are handled as military actions
                case MILITARY_ACTION:
                    // Each action type has its own controller, and most of them look up their
                    // record by countryId.
                    MilitaryActionType actionType = IndustryType.getAction(alias);
                    switch (actionType) {
                        case MERCENARIES:
                            // MERCENARIES first passes AnnexationController's global tensity
                            // change to AnnexedCountryDialog, then shares the mercenary completion
                            // with INSURRECTION.
                            UpdatesListener.updateFrag(AnnexedCountryDialog.class,
                                    Integer.valueOf(AnnexationController.getInstance().tensityChangeGlobal));
                            // continues with the shared mercenaries handling
                        case INSURRECTION:
                            Mercenaries mercenary = MercenariesController.getInstance().getMercenariesById(countryId);
                            // A missing mercenary record skips the completion, but the three
                            // refreshes below still run.
                            if (mercenary != null) {
                                MercenariesController.getInstance().endZeroDay(mercenary);
                            }
                            UpdatesListener.update(MilitaryActionsUpdated.class);
                            UpdatesListener.update(AnnexedCountryUpdated.class);
                            UpdatesListener.updateFrag(CountryInfoAllDialog.class);
                            break;
                        case MISSIONARY_WORK:
                            // Same handling as the MISSION case above, reached when the alias maps
                            // straight to this military action.
                            Religion religion = ReligionController.getInstance().getReligionByCountryId(countryId);
                            if (religion != null) {
                                ReligionController.getInstance().endZeroDayMissionary(religion);
                            }
                            UpdatesListener.update(MilitaryActionsUpdated.class);
                            UpdatesListener.update(AnnexedCountryUpdated.class);
                            UpdatesListener.updateFrag(CountryInfoAllDialog.class);
                            break;
                        case DEFENSIVE_ALLIANCE:
                            // DEFENSIVE_ALLIANCE, DIPLOMACY_ASSET and TRADE_ASSET all fetch the
                            // same diplomacy asset by countryId but finish it through different
                            // DiplomacyController methods.
                            DiplomacyController.getInstance().endZeroAllianceDay(DiplomacyController.getInstance().getDiplomacyAsset(countryId));
                            break;
                        case DIPLOMACY_ASSET:
                            DiplomacyController.getInstance().endZeroTreaty(DiplomacyController.getInstance().getDiplomacyAsset(countryId));
                            break;
                        case TRADE_ASSET:
                            DiplomacyController.getInstance().tradeAgreementResult(DiplomacyController.getInstance().getDiplomacyAsset(countryId));
                            break;
                        case MEETING_ALL_WAR:
                            // Finishes every active NO_WARS meeting at once through
                            // setMeetingHistory.
                            setMeetingHistory(MeetingsType.NO_WARS);
                            break;
                        case MEETING_ALL_ANNEX:
                            setMeetingHistory(MeetingsType.NO_ANNEXATIONS);
                            UpdatesListener.updateFrag(WarEndDialog.class);
                            break;
                        case MEETING_DIALOG:
                            // A single meeting, looked up by id, is moved to history with zero
                            // days to expire, saved, and meeting listeners are told.
                            Meeting meeting = MeetingsController.getInstance().getMeetingById(countryId);
                            meeting.setState(MeetingStateType.HISTORY);
                            meeting.setDaysToExpire(0);
                            new DatabaseRepositoryImpl().update(meeting);
                            UpdatesListener.update(MeetingsUpdated.class);
                            break;
                        case CARAVAN:
                        case TRADE_ACTIVITY:
                        case ROBBERY_CARAVAN:
                        case HELP_CARAVAN:
                            // These four caravan action types share one completion, keyed by
                            // caravan id.
                            CaravanController.getInstance().endZeroDay(CaravanController.getInstance().getCaravanById(countryId));
                            break;
                        case DIPLOMACY_ACTIVITY:
                            DiplomacyController.getInstance().endZeroEmbassyDay(DiplomacyController.getInstance().getDiplomacyAsset(countryId));
                            break;
                        case IDEOLOGY_ACTIVITY:
                            IdeologyController.getInstance().endZeroDay(IdeologyController.getInstance().getIdeology());
                            break;
                        case RELIGION_ACTIVITY:
                            ReligionController.getInstance().endZeroDay(ReligionController.getInstance().getReligion());
                            UpdatesListener.updateFrag(ReligionManageFragment.class);
                            break;
                        case INVASION:
                            // When GameEngineController.isGL30 is set and invasions are still
                            // counted after this one finishes, the set is rebuilt, the calendar is
                            // stopped and START_WAR3D is raised.
                            Invasion invasion = InvasionController.getInstance().getInvasionById(countryId);
                            InvasionController.getInstance().endZeroInvasionArmy(invasion);
                            if (GameEngineController.isGL30) {
                                if (InvasionController.getInstance().getInvasionCount().size() > 0) {
                                    InvasionController.getInstance().updateHashSet();
                                    CalendarController.getInstance().stopGame();
                                    GameEngineController.onEvent(EventType.START_WAR3D, null);
                                }
                            }
                            break;
                        case RETURN:
                            // After the army's return finishes, each non-trade caravan (isTrade 0)
                            // that carries the same invasion id is also finished.
                            Invasion invasionReturn = InvasionController.getInstance().getInvasionById(countryId);
                            InvasionController.getInstance().endZeroReturnArmy(invasionReturn);
                            // Iterates over a copy, so the loop is unaffected if endZeroDay
                            // changes the controller's caravan list.
                            List<Caravan> caravans = new ArrayList<>(CaravanController.getInstance().getCaravanList());
                            for (Caravan caravan : caravans) {
                                if (caravan.getIsTrade() == 0) {
                                    if (caravan.getInvasionId() == invasionReturn.getInvasionId()) {
                                        CaravanController.getInstance().endZeroDay(caravan);
                                    }
                                }
                            }
                            break;
                        case DEFENCE:
                            // No completion runs for DEFENCE here, although getDaysLeft still
                            // reports its countdown.
                            break;
                        case ESPIONAGE_RETURN:
                            // The spy division is found by id, and its return is ended through
                            // SpiesController.
                            Division espionageReturn = SpiesController.getInstance().getDivisionById(countryId);
                            SpiesController.getInstance().endZeroDayReturn(espionageReturn);
                            UpdatesListener.update(MilitaryActionsUpdated.class);
                            break;
                        case ESPIONAGE:
                            Division espionage = SpiesController.getInstance().getDivisionById(countryId);
                            // The mission only completes if checkMissionSuccess passes. The map
                            // movement dialog is updated either way.
                            if (SpiesController.getInstance().checkMissionSuccess(espionage)) {
                                SpiesController.getInstance().endZeroDay(espionage);
                            }
                            CalendarController.getInstance().updateMovementOnMapDialog();
                            UpdatesListener.update(MilitaryActionsUpdated.class);
                            break;
                        case SABOTEUR_RETURN:
                            Division saboteurReturn = SaboteurController.getInstance().getDivisionById(countryId);
                            // The saboteur return is finished here directly: the division amount
                            // becomes "0", it is saved, its map movement is removed by division id
                            // and a news item is added.
                            saboteurReturn.setAmount("0");
                            new DatabaseRepositoryImpl().update(saboteurReturn);
                            UpdatesListener.update(MilitaryActionsUpdated.class);
                            GameEngineController.getInstance().getMapController().deleteMovement(saboteurReturn.getId(),
                                    MilitaryActionType.SABOTEUR_RETURN);
                            GameEngineController.getInstance().getNewsController().addNews(GameEngineController.getContext()
                                    .getString(R.string.news_saboteurs_are_back), 111);
                            break;
                        case SABOTEUR:
                            Division saboteur = SaboteurController.getInstance().getDivisionById(countryId);
                            // Works like ESPIONAGE but with SaboteurController, and without the
                            // MilitaryActionsUpdated refresh.
                            if (SaboteurController.getInstance().checkMissionSuccess(saboteur)) {
                                SaboteurController.getInstance().endZeroDay(saboteur);
                            }
                            CalendarController.getInstance().updateMovementOnMapDialog();
                            break;
                        case ALLIED_ARMY:
                        case ALLIED_ARMY_BOT:
                            // Outgoing allied armies and bot armies share one completion, keyed by
                            // the allied army id.
                            AlliedArmyController.getInstance().endZeroDay(countryId);
                            UpdatesListener.update(MilitaryActionsUpdated.class);
                            break;
                        case ALLIED_ARMY_RETURN:
                        case ALLIED_ARMY_RETURN_BOT:
                            // Returning allied armies, player and bot alike, are finished through
                            // endZeroDayReturn.
                            AlliedArmyController.getInstance().endZeroDayReturn(countryId);
                            UpdatesListener.update(MilitaryActionsUpdated.class);
                            break;
                        case IDEOLOGY_CAMPAIGN:
                            // Ends the ideology campaign looked up by countryId.
                            IdeologyController.getInstance().endZeroDayCampaign(IdeologyController.getInstance().getIdeologyByCountryId(countryId));
                            break;
                    }
                    break;
                case MINISTRY_PRODUCTION:
                    // The alias is parsed into a raw Enum ministry type, and then the same read,
                    // build, then reset order as the other production queues is followed.
                    Enum ministriesType = MinistriesType.buildFromString(alias);
                    BigInteger amount2 = MinistryProductionController.getInstance().getMinistryBuildingQueueSizeItemsByType(ministriesType);
                    MinistryProductionController.getInstance().buildBuilding(ministriesType, amount2.longValue());
                    MinistryBuildingQueueItem ministryBuildingQueueItem = MinistryProductionController.getInstance().getMinistryBuildingQueueItem(ministriesType);
                    ministryBuildingQueueItem.setDaysLeft(BigInteger.ZERO);
                    ministryBuildingQueueItem.setAmount(BigInteger.ZERO);
                    new DatabaseRepositoryImpl().update(ministryBuildingQueueItem);
                    UpdatesListener.updateFrag(MinistryProductionFragment.class);
                    break;
            }
        } else {
            GameEngineController.onEvent(EventType.NOT_GEMS, null);
        }
    }

    /**
     * Mirrors instantBuild's keys and returns the remaining days as a BigDecimal. It starts at
     * zero, so an unknown alias, a missing record or an unmatched case gives 0.
     */
    public BigDecimal getDaysLeft(IndustryType industryType, String alias, int countryId, boolean isZeroDay) {
        BigInteger days = BigInteger.ZERO;
        switch (industryType) {
            case GOLD:
            case NOTHING:
                // The alias is read the same way as in instantBuild: a research type when
                // isZeroDay is set, otherwise a storage type.
                if (isZeroDay) {
                    IndustryType type = IndustryType.fromString(alias);
                    if (type != null) {
                        days = BigInteger.valueOf(ResearchController.getInstance().getDaysLeftForType(type));
                    }
                } else {
                    StorageType storageType = StorageType.fromString(alias);
                    if (storageType != null) {
                        days = BigInteger.valueOf(StorageController.getInstance().getStorage(storageType).getDaysToUpgrade());
                    }
                }
                break;
            case FOOD:
                DomesticBuildingType domesticBuildingType = IndustryType.getFood(alias);
                // The production controllers return BigInteger days directly, while the other
                // sources give int or long values that are wrapped with BigInteger.valueOf.
                days = DomesticBuildingController.getInstance().getDaysLeft(domesticBuildingType);
                break;
            case FOSSIL:
                FossilBuildingType fossilBuildingType = IndustryType.getFossil(alias);
                days = FossilBuildingController.getInstance().getDaysLeft(fossilBuildingType);
                break;
            case ARMY_UNIT:
                ArmyUnitType armyUnitType = IndustryType.getArmyUnit(alias);
                // Chooses between the drill-level countdown and the draft queue countdown, just as
                // instantBuild does.
                if (isZeroDay) {
                    days = DrillLevelController.getInstance().getDaysLeft(armyUnitType);
                } else {
                    days = DraftController.getInstance().getDaysLeft(armyUnitType);
                }
                break;
            case ARMY_BUILDING:
                ArmyBuildType armyBuildType = IndustryType.getArmyBuild(alias);
                days = ArmyBuildingController.getInstance().getDaysLeft(armyBuildType);
                break;
            case PARTY:
                PartyType partyType = IndustryType.getParty(alias);
                days = BigInteger.valueOf(PartyController.getInstance().getDaysLeft(partyType));
                break;
            case NUCLEAR_PROGRAM:
                days = BigInteger.valueOf(PlayerCountry.getInstance().getNuclearProgramDaysLeft());
                break;
            case NUCLEAR_MBR:
                // Gets the controller through GameEngineController's instance here, while
                // instantBuild uses NuclearProgramController.getInstance.
                NuclearProgramController nuclearProgramController = GameEngineController.getInstance().getNuclearProgramController();
                days = nuclearProgramController.getQueueItemDaysLeft();
                break;
            case MISSION:
                // Only MISSIONARY_WORK is read here. Other missions fall through to the military
                // action lookup.
                if (IndustryType.getMission(alias).toString().equals("MISSIONARY_WORK")) {
                    Religion missionReligion = ReligionController.getInstance().getReligionByCountryId(countryId);
                    if (missionReligion != null) {
                        days = BigInteger.valueOf(missionReligion.getDaysToReligionChange());
                    }
                    break;
                }
                // other missions are handled as military actions
            case MILITARY_ACTION:
                // Declared once, outside the switch, so several cases can reuse the same local
                // variables.
                Mercenaries mercenary;
                Religion religion;
                DiplomacyAssets diplomacy;
                Ideology ideology;
                Invasion invasion;
                Division division;
                MilitaryActionType actionType = IndustryType.getAction(alias);
                switch (actionType) {
                    case MERCENARIES:
                    // MERCENARIES and INSURRECTION read the same mercenary countdown. Only
                    // instantBuild gives MERCENARIES an extra refresh.
                    case INSURRECTION:
                        mercenary = MercenariesController.getInstance().getMercenariesById(countryId);
                        if (mercenary != null) {
                            days = BigInteger.valueOf(mercenary.getDaysLeft());
                        }
                        break;
                    case MISSIONARY_WORK:
                        religion = ReligionController.getInstance().getReligionByCountryId(countryId);
                        if (religion != null) {
                            days = BigInteger.valueOf(religion.getDaysToReligionChange());
                        }
                        break;
                    case DEFENSIVE_ALLIANCE:
                        // Each diplomacy action reads its own request counter from the same asset:
                        // alliance, peace treaty or trade agreement.
                        diplomacy = DiplomacyController.getInstance().getDiplomacyAsset(countryId);
                        days = BigInteger.valueOf(diplomacy.getDefensiveAllianceRequestDays());
                        break;
                    case DIPLOMACY_ASSET:
                        diplomacy = DiplomacyController.getInstance().getDiplomacyAsset(countryId);
                        days = BigInteger.valueOf(diplomacy.getPeaceTreatyRequestDays());
                        break;
                    case TRADE_ASSET:
                        diplomacy = DiplomacyController.getInstance().getDiplomacyAsset(countryId);
                        days = BigInteger.valueOf(diplomacy.getTradeAgreementRequestDays());
                        break;
                    case MEETING_ALL_WAR:
                        // The sum over all active NO_WARS meetings. For example, two with 3 and 5
                        // days left give 8.
                        days = BigInteger.valueOf(getMeetingDays(MeetingsType.NO_WARS));
                        break;
                    case MEETING_ALL_ANNEX:
                        days = BigInteger.valueOf(getMeetingDays(MeetingsType.NO_ANNEXATIONS));
                        break;
                    case MEETING_DIALOG:
                        // A missing meeting leaves the result at 0.
                        Meeting meeting = MeetingsController.getInstance().getMeetingById(countryId);
                        if (meeting != null) {
                            days = BigInteger.valueOf(meeting.getDaysToExpire());
                        }
                        break;
                    case CARAVAN:
                    case TRADE_ACTIVITY:
                    case ROBBERY_CARAVAN:
                    case HELP_CARAVAN:
                        // Caravans that do not exist leave days at 0.
                        Caravan caravan = CaravanController.getInstance().getCaravanById(countryId);
                        if (caravan != null) {
                            days = BigInteger.valueOf(caravan.getDaysLeft());
                        }
                        break;
                    case DIPLOMACY_ACTIVITY:
                        diplomacy = DiplomacyController.getInstance().getDiplomacyAsset(countryId);
                        if (diplomacy != null) {
                            // Days until the embassy build finishes for this country's diplomacy
                            // asset.
                            days = BigInteger.valueOf(diplomacy.getEmbassyBuildDays());
                        }
                        break;
                    case IDEOLOGY_ACTIVITY:
                        // The player's own ideology change countdown, which does not depend on
                        // countryId.
                        days = BigInteger.valueOf(IdeologyController.getInstance().getDaysToIdeologyChange());
                        break;
                    case RELIGION_ACTIVITY:
                        // The player's own religion change countdown, which also does not depend
                        // on countryId.
                        days = BigInteger.valueOf(ReligionController.getInstance().getDaysToReligionChange());
                        break;
                    case INVASION:
                    case RETURN:
                        // INVASION and RETURN read the same invasion countdown.
                        invasion = InvasionController.getInstance().getInvasionById(countryId);
                        if (invasion != null) {
                            days = BigInteger.valueOf(invasion.getDaysLeft());
                        }
                        break;
                    case DEFENCE:
                        // DEFENCE uses SpiesController's separate defence lookup, not the spy
                        // division lookup.
                        division = SpiesController.getInstance().getDefenceById(countryId);
                        if (division != null) {
                            days = BigInteger.valueOf(division.getDaysLeft());
                        }
                        break;
                    case ESPIONAGE_RETURN:
                        division = SpiesController.getInstance().getDivisionById(countryId);
                        if (division != null) {
                            days = BigInteger.valueOf(division.getDaysLeft());
                        }
                        break;
                    case ESPIONAGE:
                        division = SpiesController.getInstance().getDivisionById(countryId);
                        // A division that is not active (isActive other than 1) reports 0 days.
                        if (division != null && division.getIsActive() == 1) {
                            days = BigInteger.valueOf(division.getDaysLeft());
                        }
                        break;
                    case SABOTEUR_RETURN:
                        division = SaboteurController.getInstance().getDivisionById(countryId);
                        if (division != null) {
                            days = BigInteger.valueOf(division.getDaysLeft());
                        }
                        break;
                    case SABOTEUR:
                        division = SaboteurController.getInstance().getDivisionById(countryId);
                        // The same active-only rule applies to saboteur missions.
                        if (division != null && division.getIsActive() == 1) {
                            days = BigInteger.valueOf(division.getDaysLeft());
                        }
                        break;
                    case ALLIED_ARMY:
                    case ALLIED_ARMY_BOT:
                    case ALLIED_ARMY_RETURN:
                    case ALLIED_ARMY_RETURN_BOT:
                        // All four allied army variants read one allied army record by id.
                        AlliedArmy alliedArmy = AlliedArmyController.getInstance().getAlliedArmyById(countryId);
                        if (alliedArmy != null) {
                            days = BigInteger.valueOf(alliedArmy.getDaysLeft());
                        }
                        break;
                    case IDEOLOGY_CAMPAIGN:
                        ideology = IdeologyController.getInstance().getIdeologyByCountryId(countryId);
                        if (ideology != null) {
                            // Days until the targeted country's ideology changes.
                            days = BigInteger.valueOf(ideology.getDaysToIdeologyChange());
                        }
                        break;
                }
                break;
            case MINISTRY_PRODUCTION:
                Enum ministriesType = MinistriesType.buildFromString(alias);
                // Queue days for the ministry type parsed from the alias.
                days = MinistryProductionController.getInstance().getDaysLeft(ministriesType);
                break;
        }
        // Converted to BigDecimal, so callers get a decimal value even though the days are whole
        // numbers.
        return new BigDecimal(days);
    }

    /**
     * Adds up daysToExpire for every active meeting of the given type. The result is a sum, not
     * the longest single countdown.
     */
    public int getMeetingDays(MeetingsType type) {
        int days = 0;
        List<Meeting> meetings = MeetingsController.getInstance().getMeetings();
        // Walks the list from its last entry to its first, and only reads it.
        for (int i = meetings.size() - 1; i >= 0; i--) {
            Meeting meeting = meetings.get(i);
            if (meeting.getState() == MeetingStateType.ACTIVE
                    && meeting.getType() == type) {
                days += meeting.getDaysToExpire();
            }
        }
        return days;
    }

    /**
     * Applies the same filter as getMeetingDays. Each matching active meeting becomes HISTORY with
     * zero days and is saved through one shared MeetingsRepository, and a single MeetingsUpdated
     * is sent after the loop.
     */
    public void setMeetingHistory(MeetingsType type) {
        List<Meeting> meetings = MeetingsController.getInstance().getMeetings();
        MeetingsRepository meetingsRepository = new MeetingsRepository();
        for (int i = meetings.size() - 1; i >= 0; i--) {
            Meeting meeting = meetings.get(i);
            if (meeting.getState() == MeetingStateType.ACTIVE
                    && meeting.getType() == type) {
                meeting.setState(MeetingStateType.HISTORY);
                meeting.setDaysToExpire(0);
                meetingsRepository.update(meeting);
            }
        }
        UpdatesListener.update(MeetingsUpdated.class);
    }

    /**
     * A general gem payment. When the balance covers the cost, the gems are taken and the listener
     * runs; there is no step check here, unlike instantBuild. Otherwise NOT_GEMS is raised and the
     * listener never runs.
     */
    public void instantOnGems(BigDecimal gems, ConfirmPositive listener) {
        if (PlayerCountry.getInstance().getHaveResourcesByType(IndustryType.GEMS, gems)) {
            PlayerCountry.getInstance().decResourcesByType(IndustryType.GEMS, gems);
            listener.onPositive();
        } else {
            GameEngineController.onEvent(EventType.NOT_GEMS, null);
        }
    }

    /**
     * Passes -1 for both countryId and countryType when no country is involved.
     */
    public void buyResourceOnGems(ResourceCostAdapter adapter, ConfirmPositive positiveListener, ConfirmPositive destroyListener) {
        buyResourceOnGems(adapter, -1, -1, positiveListener, destroyListener);
    }

    /**
     * Uses -1 for the country fields and passes no destroy listener.
     */
    public void buyResourceOnGems(ResourceCostAdapter adapter, ConfirmPositive positiveListener) {
        buyResourceOnGems(adapter, -1, -1, positiveListener, null);
    }

    /**
     * For country-specific costs that need no destroy listener.
     */
    public void buyResourceOnGems(ResourceCostAdapter adapter, int countryId, int countryType, ConfirmPositive positiveListener) {
        buyResourceOnGems(adapter, countryId, countryType, positiveListener, null);
    }

    /**
     * A null adapter returns at once without calling either listener. When the player already
     * holds every resource, the cost is taken and positiveListener runs synchronously. Otherwise
     * the result is delayed until the dialog is confirmed.
     */
    public void buyResourceOnGems(ResourceCostAdapter adapter, int countryId, int countryType, ConfirmPositive positiveListener, ConfirmPositive destroyListener) {
        if (adapter == null) {
            return;
        }

        if (adapter.isHaveAllResource()) {
            adapter.decAllResource();
            positiveListener.onPositive();
        } else {
            // The adapter returned by getHalfAdapter becomes the pending purchase that the
            // dialog's confirm pays for.
            currentAdapter = adapter.getHalfAdapter();
            NotResourceDialog dialog = new NotResourceDialog();
            dialog.setCountryId(countryId);
            dialog.setCountryType(countryType);
            // Assumes the game context is an AppCompatActivity, because the dialog needs its
            // fragment manager. The listeners are attached after show.
            dialog.show(((AppCompatActivity) GameEngineController.getContext()).getSupportFragmentManager(), "NOT_RESOURCE_DIALOG");
            // Runs when the dialog is confirmed. It works from whatever currentAdapter holds at
            // that moment, not from the local adapter captured here.
            dialog.setListener(() -> {
                // The adapter was already cleared by an earlier purchase or by other code, so the
                // dialog simply closes without charging.
                if (currentAdapter == null) {
                    dialog.dismiss();
                    return;
                }
                // First the gem cost is taken and the pending resources are added to the player's
                // stock together with the bonus gold per day. Only then is the full original cost
                // taken, so the original cost is deducted after the bought resources have arrived.
                PlayerCountry.getInstance().decResourcesByType(IndustryType.GEMS, currentAdapter.getCostGems());
                isBoughtByGems = true;
                currentAdapter.addAllResource();
                currentAdapter.setBonusGoldPerDay();
                adapter.decAllResource();
                isBoughtByGems = false;
                // The caller's success path runs after the flag is cleared, and the pending
                // adapter is cleared next so a repeated confirm only dismisses.
                positiveListener.onPositive();
                currentAdapter = null;
            });
            // The destroy listener may be null when one of the shorter overloads was used.
            dialog.setDestroyListener(destroyListener);
        }
    }
}
