/*
 * Runs the game's quest system: a catalogue of standard missions shown up to seven at a time,
 * challenge missions offered one at a time, tutorial missions whose status lives in shared
 * preferences, and achievements mirrored from AchievementController. A shared instance loads the
 * saved catalogue through MissionsRepository, or generates and saves a new one, and then moves
 * missions between the lists it holds as they are activated, advanced, completed and collected.
 * Game events reach it through updateMission, the check methods and pickUpReward. dayChangedEvent
 * counts down rest periods and refills free slots. isMissionPossible judges each catalogue
 * candidate against the current state of countries, diplomacy and resources. After most changes it
 * refreshes the registered MissionsUpdated listener and the missions button of the current
 * BaseActivity.
 */
package com.garvavo.modernage.controllers;

import android.os.Bundle;

import com.garvavo.modernage.CountryConstants;
import com.garvavo.modernage.activities.BaseActivity;
import com.garvavo.modernage.activities.Map3DActivity;
import com.garvavo.modernage.enums.ArmyBuildType;
import com.garvavo.modernage.enums.ArmyUnitType;
import com.garvavo.modernage.enums.BanditType;
import com.garvavo.modernage.enums.BigResearchType;
import com.garvavo.modernage.enums.DomesticBuildingType;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.enums.FossilBuildingType;
import com.garvavo.modernage.enums.IndustryType;
import com.garvavo.modernage.enums.MessageCategory;
import com.garvavo.modernage.enums.MessageType;
import com.garvavo.modernage.enums.MilitaryBuildingType;
import com.garvavo.modernage.enums.MinistriesType;
import com.garvavo.modernage.enums.MissionType;
import com.garvavo.modernage.enums.OtherResourceType;
import com.garvavo.modernage.enums.PartyType;
import com.garvavo.modernage.enums.PopulationSegmentType;
import com.garvavo.modernage.factories.ArmyBuildFactory;
import com.garvavo.modernage.factories.BigResearchFactory;
import com.garvavo.modernage.factories.DomesticBuildFactory;
import com.garvavo.modernage.factories.FossilBuildFactory;
import com.garvavo.modernage.factories.PartyFactory;
import com.garvavo.modernage.factories.PopulationFactory;
import com.garvavo.modernage.fragments.MissionAchievementsFragment;
import com.garvavo.modernage.fragments.MissionResearchFragment;
import com.garvavo.modernage.fragments.MissionsFragment;
import com.garvavo.modernage.messages.Message;
import com.garvavo.modernage.models.AnnexedCountry;
import com.garvavo.modernage.models.ArmyUnit;
import com.garvavo.modernage.models.CostBuild;
import com.garvavo.modernage.models.Country;
import com.garvavo.modernage.models.DiplomacyAssets;
import com.garvavo.modernage.models.Meeting;
import com.garvavo.modernage.models.Mission;
import com.garvavo.modernage.models.ParleyTradeItem;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.observer.GameControllerObserver;
import com.garvavo.modernage.repository.MissionsRepository;
import com.garvavo.modernage.updated.MissionsUpdated;
import com.garvavo.modernage.utils.RandomHelper;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class MissionsController implements GameControllerObserver {

    /**
     * Status codes read through Mission.getStatus(). Tutorial missions also keep their status in
     * shared preferences under their type name: completeMission writes 0 there, and -1 marks a
     * tutorial that initTutorialMission skips.
     */
    public static final int MISSION_COMPLETE = 0;
    public static final int MISSION_STANDARD = 1;
    public static final int MISSION_CHALLENGE = 2;
    // 3 - массив с активными ачивками
    // 4 - массив с режультатами выполнения активных ачивок
    public static final int ACHIEVEMENTS_ACTIVE = 3;
    public static final int ACHIEVEMENTS_DONE = 4;

    /**
     * Number of standard mission slots. setStandardMissionActive and addMissionToShow do nothing
     * once standardMissionsShown reaches it, and every refill loop counts up to it.
     */
    private static final int DEFAULT_MISSIONS_AMOUNT = 7;

    /**
     * Created lazily by getInstance and cleared by reset. getController reads it without creating
     * one.
     */
    private static MissionsController ourInstance;
    /**
     * Completed missions waiting for their reward to be picked up. These are copies made by
     * completeMission, plus tutorials restored with status MISSION_COMPLETE.
     */
    private List<Mission> completeMissions = new ArrayList<>();
    /**
     * Challenge catalogue with one mission per challenge type. The active flag marks the challenge
     * currently offered.
     */
    private List<Mission> challengeMissions = new ArrayList<>();
    /**
     * Every non-tutorial standard mission, active or resting. standardMissionsShown holds the
     * active ones from here plus any active standard tutorials.
     */
    private List<Mission> standardMissionsAll = new ArrayList<>();
    /**
     * Standard missions currently offered, kept sorted by order number.
     */
    private List<Mission> standardMissionsShown = new ArrayList<>();
    /**
     * Achievements not yet earned, rebuilt by loadAchievements.
     */
    private List<Mission> achievementsActive = new ArrayList<>();
    /**
     * Earned achievements; an active one still has a reward to collect.
     */
    private List<Mission> achievementsDone = new ArrayList<>();

    /**
     * Cached availability of each fossil resource for the player's country. isMissionPossible
     * reads it for fossil BUILD and PRODUCE missions. It is reloaded only when empty or when
     * updateAvailableResources is passed true.
     */
    private EnumMap<FossilBuildingType, Boolean> availableFossilResources;

    /**
     * Tutorials that are neither picked up nor removed, rebuilt from shared preferences by
     * initTutorialMission.
     */
    public List<Mission> tutorialMissions;

    /**
     * Screen currently showing missions or achievements, or null when none is registered.
     */
    private MissionsUpdated missionsUpdatedListener;

    /**
     * Rewards granted by the last pickUpReward, rebuilt on each pickup; it is null before the
     * first one.
     */
    private List<ParleyTradeItem> lastRewardList;

    /**
     * Order matters. Tutorials are built first so that the slot filling in initMissions or
     * sortMissions gives them slots before random missions, and so that setChallengeToShow can
     * prefer tutorial challenges. The fossil availability cache is filled before any
     * isMissionPossible call. A null or empty repository result means nothing was saved, so the
     * catalogue is generated; otherwise the saved missions are sorted into lists and a challenge
     * is offered if none is active.
     */
    public MissionsController() {
        initTutorialMission();

        updateAvailableResources(false);

        List<Mission> missions = new MissionsRepository().loadAll();
        if (missions == null || missions.size() == 0) {
            initMissions();
            initChallenges();
        } else {
            sortMissions(missions);
            setChallengeToShow();
        }

        // setReward only writes reward keys that are missing or zero, so these loops fill in
        // absent rewards and keep values already stored on the missions.
        for (Mission mission: standardMissionsShown) {
            setReward(mission);
        }
        for (Mission mission: completeMissions) {
            setReward(mission);
        }

        loadAchievements();
    }

    /**
     * Returns the current instance or null, without the preference check that getInstance applies.
     */
    public static MissionsController getController() {
        return ourInstance;
    }

    /**
     * Creates the instance only once the FirstLoadGameSelectCountry preference is true, because
     * the constructor reads PlayerCountry and other controllers. Until then it returns null, so
     * callers must expect null.
     */
    public static synchronized MissionsController getInstance() {
        if (ourInstance == null
                && GameEngineController.getShared().getBoolean("FirstLoadGameSelectCountry", false)) {
            ourInstance = new MissionsController();
        }

        return ourInstance;
    }

    /**
     * Drops the shared instance so the next getInstance builds a fresh one. Anything still holding
     * this instance keeps using it.
     */
    public void reset() {
        ourInstance = null;
    }

    /**
     * Writes -1 for every tutorial type. initTutorialMission skips negative statuses, so no
     * tutorial mission is rebuilt on the next construction.
     */
    public void resetTutorialMissionsData() {
        for (int i = 0; i < MissionType.getTutorialMissions().length; i++) {
            GameEngineController.getShared().edit().putInt(MissionType.getTutorialMissions()[i].name(), -1).apply();
        }
    }

    /**
     * Получение списка всех миссий и ачивок (кроме туториальных)
     */
    public List<Mission> getAllMissions() {
        // Returns a new list. Completed tutorials are filtered out, and active tutorials are
        // absent because standardMissionsShown itself is not added, only standardMissionsAll.
        List<Mission> result = new ArrayList<>();
        for (Mission mission: completeMissions) {
            if (!mission.isTutorial()) {
                result.add(mission);
            }
        }
        result.addAll(challengeMissions);
        result.addAll(standardMissionsAll);
        result.addAll(achievementsDone);
        result.addAll(achievementsActive);

        return result;
    }

    public void setMissionsUpdatedListener(MissionsUpdated missionsUpdatedListener) {
        this.missionsUpdatedListener = missionsUpdatedListener;
    }

    public void resetMissionsUpdatedListener() {
        this.missionsUpdatedListener = null;
    }

    /**
     * Only a MissionsFragment or MissionResearchFragment listener is refreshed here, with
     * animation; an achievements listener is refreshed by updateAchievements instead. The missions
     * button is updated whenever the current context is a BaseActivity.
     */
    public void updateInterface() {
        if (missionsUpdatedListener != null
                && (missionsUpdatedListener instanceof MissionsFragment
                || missionsUpdatedListener instanceof MissionResearchFragment)) {
            missionsUpdatedListener.updateInterface(true);
        }
        if (GameEngineController.getContext() instanceof BaseActivity) {
            ((BaseActivity) GameEngineController.getContext()).updateMissionsButton();
        }
    }

    public List<ParleyTradeItem> getLastRewardList() {
        return lastRewardList;
    }

    /**
     * Splits saved missions into the complete, standard and challenge lists and rebuilds the shown
     * set from them.
     */
    private void sortMissions(List<Mission> missions) {
        int activeStandard = 0;
        for (Mission mission : missions) {
            if (mission.getStatus() == MISSION_STANDARD && mission.isActive()) {
                activeStandard += 1;
            }
        }

        // Runs before any list is filled, while standardMissionsAll is still empty, so these calls
        // can only give slots to tutorial missions. The number of calls is the number of slots the
        // saved active missions leave free. Example: 5 saved active standard missions allow 2
        // calls, so up to 2 tutorials appear alongside them.
        for (int i = 0; i < DEFAULT_MISSIONS_AMOUNT - activeStandard; i++) {
            addMissionToShow();
        }

        for (Mission mission : missions) {
            if (mission.getStatus() == MISSION_COMPLETE) {
                completeMissions.add(mission);
            } else if (mission.getStatus() == MISSION_STANDARD) {
                standardMissionsAll.add(mission);

                if (mission.isActive()) {
                    //убираем миссии, которые не доступны
                    boolean isMissionPossible = isMissionPossible(mission.getMissionType(), mission.getObjectType());
                    if (isMissionPossible) {
                        standardMissionsShown.add(mission);
                    } else {
                        // Deactivating persists the reset and calls addMissionToShow on the partly
                        // filled catalogue. The mission was never added to the shown list, so the
                        // removal inside it finds nothing.
                        setStandardMissionInactive(mission);
                    }
                }
            } else if (mission.getStatus() == MISSION_CHALLENGE) {
                challengeMissions.add(mission);
            }
        }

        // Tops the shown list up to seven from the now complete catalogue. The size is read once
        // before the loop because each call may grow the list, and a call that finds no candidate
        // adds nothing.
        int shownMissions = standardMissionsShown.size();
        for (int i = 0; i < DEFAULT_MISSIONS_AMOUNT - shownMissions; i++) {
            addMissionToShow();
        }

        // Restores display order by orderNumber, because tutorial slots were added first and saved
        // missions were appended in repository order.
        Collections.sort(standardMissionsShown, (o1, o2) -> o1.getOrderNumber() - o2.getOrderNumber());
    }

    /**
     * Appends missions to the catalogue with fresh ids. They are neither activated nor saved here,
     * so they only become eligible on a later refill or daily check.
     */
    public void addMissionToList(List<Mission> missions) {
        for (int i = 0; i < missions.size(); i++) {
            Mission mission = missions.get(i);
            mission.setMissionId(generateUniqueId());
            standardMissionsAll.add(mission);
        }
    }

    /**
     * Reads AchievementController's map. A value of 0 gives an unearned achievement. A value of ±1
     * gives an earned one whose reward is still active. A value of ±2 gives an earned one whose
     * reward was taken, which is the 2 written by pickUpAchievementReward. The sign is ignored
     * through Math.abs.
     */
    private void loadAchievements() {
        Map<String, Integer> map = AchievementController.getInstance().getLocalAchievements().getAchievementsMap();
        for (Map.Entry<String, Integer> entry : map.entrySet()) {
            String type = entry.getKey();
            if (entry.getValue() == 0) {
                Mission mission = new Mission(generateUniqueId(), MissionType.fromString(type), type, ACHIEVEMENTS_ACTIVE);
                setAchievementsReward(mission);
                achievementsActive.add(mission);
            } else {
                Mission mission = null;
                if (Math.abs(entry.getValue()) == 1) { //выполнено
                    mission = new Mission(generateUniqueId(), MissionType.fromString(type), type, ACHIEVEMENTS_DONE);
                    mission.setActive(true);
                } else if (Math.abs(entry.getValue()) == 2) { //отмечено на игнор
                    mission = new Mission(generateUniqueId(), MissionType.fromString(type), type, ACHIEVEMENTS_DONE);
                    mission.setActive(false);
                }
                setAchievementsReward(mission);
                achievementsDone.add(mission);
            }
        }
    }

    /**
     * Rebuilds both achievement lists from scratch, so it must run after AchievementController
     * changes. Only a MissionAchievementsFragment listener is refreshed here. The button animation
     * is skipped on Map3DActivity and when animate is false.
     */
    public void updateAchievements(boolean animate) {
        achievementsActive.clear();
        achievementsDone.clear();
        loadAchievements();

        if (missionsUpdatedListener != null && missionsUpdatedListener instanceof MissionAchievementsFragment) {
            missionsUpdatedListener.updateInterface(animate);
        }

        if (GameEngineController.getContext() instanceof BaseActivity) {
            ((BaseActivity) GameEngineController.getContext()).updateMissionsButton();
        }
        if (GameEngineController.getContext() instanceof BaseActivity
                && !(GameEngineController.getContext() instanceof Map3DActivity)
                && animate ) {
            ((BaseActivity) GameEngineController.getContext()).startMissionsButtonAnimation();
        }
    }

    /**
     * Generates the standard catalogue for a game with no saved missions. Each fossil building
     * gets BUILD and PRODUCE missions, except GOLD_MINE, which gets only BUILD. Each domestic
     * building gets BUILD and PRODUCE, each army building gets BUILD, and then every standard
     * mission type adds its own missions.
     */
    private void initMissions() {
        for (FossilBuildingType type : FossilBuildingType.values()) {
            Mission mission = new Mission(generateUniqueId(), MissionType.BUILD, type.toString(), MISSION_STANDARD);
            standardMissionsAll.add(mission);
            if (!type.equals(FossilBuildingType.GOLD_MINE)) {
                mission = new Mission(generateUniqueId(), MissionType.PRODUCE, type.toString(), MISSION_STANDARD);
                standardMissionsAll.add(mission);
            }
        }
        //building domestic buildings and producing corresponding food type for each one
        for (DomesticBuildingType type : DomesticBuildingType.values()) {
            Mission mission = new Mission(generateUniqueId(), MissionType.BUILD, type.toString(), MISSION_STANDARD);
            standardMissionsAll.add(mission);
            mission = new Mission(generateUniqueId(), MissionType.PRODUCE, type.toString(), MISSION_STANDARD);
            standardMissionsAll.add(mission);
        }
        //building force building missions for each type of force
        for (ArmyBuildType type : ArmyBuildType.values()) {
            Mission mission = new Mission(generateUniqueId(), MissionType.BUILD, type.toString(), MISSION_STANDARD);
            standardMissionsAll.add(mission);
        }
        //building missions for the remaining standard mission types
        for (MissionType type : MissionType.getStandardMissions()) {
            // BUILD adds nothing here because the building missions were created above. PRODUCE
            // adds one mission per military building type, CONDUCT one per party type, and
            // GET_WARSHIPS one with WARSHIP as its object. Every other type gets a single mission
            // whose object is its own name.
            switch (type) {
                case BUILD: {
                    break;
                }
                case PRODUCE: {
                    for (MilitaryBuildingType unitType : MilitaryBuildingType.values()) {
                        Mission mission = new Mission(generateUniqueId(), type, unitType.toString(), MISSION_STANDARD);
                        standardMissionsAll.add(mission);
                    }
                    break;
                }
                case CONDUCT: {
                    for (PartyType partyType : PartyType.values()) {
                        Mission mission = new Mission(generateUniqueId(), type, partyType.toString(), MISSION_STANDARD);
                        standardMissionsAll.add(mission);
                    }
                    break;
                }
                case GET_WARSHIPS: {
                    Mission mission = new Mission(generateUniqueId(), type, ArmyUnitType.WARSHIP.toString(), MISSION_STANDARD);
                    standardMissionsAll.add(mission);
                    break;
                }
                default: {
                    Mission mission = new Mission(generateUniqueId(), type, type.toString(), MISSION_STANDARD);
                    standardMissionsAll.add(mission);
                    break;
                }
            }

        }
        //choosing the missions to show
        for (int i = 0; i < DEFAULT_MISSIONS_AMOUNT; i++) {
            addMissionToShow();
        }

        // Saves the whole catalogue, inactive missions included, so the next launch goes through
        // sortMissions instead of regenerating it.
        new MissionsRepository().saveAll(standardMissionsAll);
    }

    /**
     * Creates one challenge per challenge type, each named after its type, offers one and saves
     * them all. The resource refresh does nothing when the constructor has already filled the
     * cache.
     */
    private void initChallenges() {
        updateAvailableResources(false);

        //building all types of challenge missions
        for (MissionType missionChallenge : MissionType.getChallengeMissions()) {
            Mission mission = new Mission(generateUniqueId(), missionChallenge, missionChallenge.toString(), MISSION_CHALLENGE);
            challengeMissions.add(mission);
        }

        setChallengeToShow();

        new MissionsRepository().saveAll(challengeMissions);
    }

    /**
     * Offers a challenge only when none is active. Challenge-status tutorials are tried first, in
     * list order, and are activated without a repository write. Otherwise the catalogue is
     * shuffled so that the pick among challenges with zero cooldown that are possible is random.
     * If nothing qualifies, no challenge is offered until a later check.
     */
    public void setChallengeToShow() {
        if (isActiveChallenge()) return;

        for (Mission mission: tutorialMissions) {
            if (mission.getStatus() == MISSION_CHALLENGE) {
                boolean possible = isMissionPossible(mission.getMissionType(), mission.getObjectType());
                if (possible) {
                    mission.setActive(true);
                    setReward(mission);
                    return;
                }
            }
        }

        //choosing and setting first challenge available
        Collections.shuffle(challengeMissions);
        for (Mission mission : challengeMissions) {
            if (mission.getCooldown() == 0) {
                boolean isMissionPossible = isMissionPossible(mission.getMissionType(), mission.getObjectType());
                if (isMissionPossible) {
                    setChallengeActive(mission);
                    return;
                }
            }
        }
    }

    /**
     * For DOUBLE_UP_ARMY, the current military potential is stored in objectsAmount as the
     * baseline, and checkArmyMissionForCompletion later requires twice that value. Example: a
     * potential of 1500 at activation means completion at 3000 or more.
     */
    private void setChallengeActive(Mission mission) {
        mission.setActive(true);
        if (mission.getMissionType().equals(MissionType.DOUBLE_UP_ARMY)) {
            mission.setObjectsAmount(PlayerCountry.getInstance().getMilitaryPotential(false, null).longValue());
        }
        setReward(mission);
        new MissionsRepository().update(mission);
    }

    /**
     * The mission is marked inactive before setChallengeToShow so that isActiveChallenge finds no
     * active challenge and a replacement can be chosen. The cooldown is set to 0 rather than a
     * rest period, so this same challenge may be offered again once it is possible.
     */
    private void setChallengeInactive(Mission mission) {
        mission.setActive(false);
        mission.setCooldown(0);
        mission.setObjectsAmount(0);
        mission.clearRewards();
        setChallengeToShow();
        new MissionsRepository().update(mission);
    }

    /**
     * Checks both catalogue challenges and active challenge tutorials, so an active one of either
     * kind blocks new offers of both kinds.
     */
    private boolean isActiveChallenge() {
        boolean active = false;
        for (Mission mission : challengeMissions) {
            if (mission.isActive()) {
                active = true;
                break;
            }
        }

        for (Mission mission : tutorialMissions) {
            if (MissionType.isChallengeTutorial(mission.getMissionType()) && mission.isActive()) {
                active = true;
                break;
            }
        }
        return active;
    }

    /**
     * Returns the live list, so callers that change it change this controller's state.
     */
    public List<Mission> getCompleteMissions() {
        return completeMissions;
    }

    /**
     * Returns, as a new list, earned achievements whose reward has not been collected yet.
     */
    public List<Mission> getActiveAchievement() {
        List<Mission> result = new ArrayList<>(achievementsDone);
        List<Mission> activeResult = new ArrayList<>();
        for (Mission mission: result) {
            if (mission.isActive()) {
                activeResult.add(mission);
            }
        }
        return activeResult;
    }

    /**
     * Builds a new list with active catalogue challenges first, then active challenge tutorials.
     */
    public List<Mission> getChallengeMissions() {
        List<Mission> result = new ArrayList<>();
        for (int i = 0; i < challengeMissions.size(); i++) {
            if (challengeMissions.get(i).isActive()) {
                result.add(challengeMissions.get(i));
            }
        }

        for (int i = 0; i < tutorialMissions.size(); i++) {
            if (MissionType.isChallengeTutorial(tutorialMissions.get(i).getMissionType()) && tutorialMissions.get(i).isActive()) {
                result.add(tutorialMissions.get(i));
            }
        }

        return result;
    }

    /**
     * Returns the live list, sorted by order number; callers share it with this controller.
     */
    public List<Mission> getStandardMissionsShown() {
        return standardMissionsShown;
    }

    public List<Mission> getAchievementsActive() {
        return achievementsActive;
    }

    public List<Mission> getAchievementsDone() {
        return achievementsDone;
    }

    /**
     * Starts from possible and narrows the result by mission type against the current game state;
     * a type without a case stays possible. For BUILD and PRODUCE the object's industry decides:
     * QUARRY is never possible, other fossil types follow the cached availability map, SHIPYARD
     * needs sea access, and FORGE needs the country's forge limit to reach the mission's task
     * amount.
     */
    private boolean isMissionPossible(MissionType missionType, String objectType) {
        boolean isPossible = true;
        switch (missionType) {
            case BUILD:
            case PRODUCE: {
                switch (IndustryType.getInd(objectType)) {
                    case MILITARY: {
                        break;
                    }
                    case FOSSIL: {
                        if (IndustryType.getFossil(objectType) == FossilBuildingType.QUARRY) {
                            isPossible = false;
                            break;
                        }
                        // Reads the cache kept by updateAvailableResources, so callers refresh it
                        // first when availability may have changed.
                        isPossible = availableFossilResources.get(IndustryType.getFossil(objectType));
                        break;
                    }
                    case FOOD: {
                        break;
                    }
                    case ARMY_BUILDING: {
                        if (ArmyBuildType.fromString(objectType).equals(ArmyBuildType.SHIPYARD)) {
                            isPossible = PlayerCountry.getInstance().isSeaAccess();
                        } else if (ArmyBuildType.fromString(objectType).equals(ArmyBuildType.FORGE)) {
                            // Looks up the catalogue mission with this type and object to read its
                            // task amount. Example: a forge limit of 4 against a task of 5 makes
                            // the mission impossible.
                            isPossible = PlayerCountry.getInstance().getMaxAvailableForgesAmount() >= getStandardMissionByType(missionType, objectType).getTaskAmount();
                        }
                        break;
                    }
                }
                break;
            }
            case GET_WARSHIPS: {
                isPossible = PlayerCountry.getInstance().isSeaAccess();
                break;
            }
            case CONDUCT: {
                break;
            }
            // Possible while any known country still has hasEmbassy equal to 0.
            case BUILD_EMBASSY: {
                isPossible = false;
                for (Country country : CountriesController.getInstance().getCountryNonSort()) {
                    if (DiplomacyController.getInstance().getDiplomacyAsset(country.getId()).getHasEmbassy() == 0) {
                        isPossible = true;
                        break;
                    }
                }
                break;
            }
            case MEETING_OFFER: {
                // Needs at least two countries in the list.
                isPossible = GameEngineController.getInstance().getCountriesController().getCountryNonSort().size() >= 2;
                break;
            }
            // Possible while some pending meeting still has playerAgreed equal to -1.
            case VOTE: {
                isPossible = false;
                List<Meeting> list = GameEngineController.getInstance().getMeetingsController().getPendingMeetings();
                for (Meeting meeting : list) {
                    if (meeting.getPlayerAgreed() == -1) {
                        isPossible = true;
                        break;
                    }
                }
                break;
            }
            case PERFORM_ESPIONAGE:
            case PERFORM_SABOTAGE:
            case ANNEX_COUNTRY: {
                isPossible = CountriesController.getInstance().getCountryNonSort().size() > 0;
                break;
            }
            // Needs at least one country, plus a diplomacy asset with both a non-zero requested
            // product type and a non-zero requested amount.
            case HELP_COUNTRY: {
                isPossible = CountriesController.getInstance().getCountryNonSort().size() > 0;
                if (isPossible) {
                    isPossible = false;
                    List<DiplomacyAssets> list = DiplomacyController.getInstance().getDiplomacyAssets();
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).getRequestedProductType() != 0 & list.get(i).getRequestedProductAmount() != 0) {
                            isPossible = true;
                            break;
                        }
                    }
                }
                break;
            }
            case FREE_COUNTRY: {
                // Needs at least one country annexed under the player's own id.
                isPossible = AnnexationController.getInstance().getAnnexedByCountryId(PlayerCountry.getInstance().getId()).size() > 0;
                break;
            }
            // Needs active pirates of either range together with sea access.
            case DESTROY_PIRATES: {
                isPossible = (BanditsController.getInstance().getActiveBanditsAmountByType(BanditType.PIRATES_NEAR) > 0 ||
                    BanditsController.getInstance().getActiveBanditsAmountByType(BanditType.PIRATES_FAR) > 0) &&
                    PlayerCountry.getInstance().isSeaAccess();
                break;
            }
            case DESTROY_ROBBERS: {
                isPossible = BanditsController.getInstance().getActiveBanditsAmountByType(BanditType.ROBBERS) > 0;
                break;
            }
            case DEFEND_COUNTRY: {
                isPossible = InvasionController.getInstance().getPlayerUnderAttack();
                break;
            }
            // Possible when either the economic or the military law countdown has reached zero.
            case CHANGE_LAW: {
                boolean economic = LawsController.getInstance().getDaysLeftForEconomicLaw() == 0;
                boolean military = LawsController.getInstance().getDaysLeftForMilitaryLaw() == 0;
                isPossible = economic || military;
                break;
            }
            case RESEARCH: {
                isPossible = BigResearchController.getInstance().getAvailableResearches().size() > 0;
                break;
            }
            case INCREASE_MINISTRY_INFRASTRUCTURE:
            case INCREASE_MINISTRY_DEFENCE:
            case INCREASE_NATIONAL_GUARD:
            case INCREASE_POLICE:
            case INCREASE_SECURITY_SERVICE:
            case INCREASE_MINISTRY_SCIENCE:
            case INCREASE_MINISTRY_EDUCATION:
            case INCREASE_MINISTRY_FOREIGN:
            case INCREASE_MINISTRY_CULTURE:
            case INCREASE_MINISTRY_HEALTH:
            case INCREASE_MINISTRY_SPORT:
            case INCREASE_MINISTRY_ENVIRONMENT: {
                // Possible while any entry of the matching ministry's map is below 10. Example:
                // values 10, 10 and 7 make it possible; when every value is 10 or more, it is not.
                Map<String, Short> map = PlayerCountry.getInstance().getMinistries().getMinistry(getMinistryTypeByMission(missionType));
                isPossible = false;
                for (Map.Entry<String, Short> entry : map.entrySet()) {
                    if (entry.getValue() < 10) {
                        isPossible = true;
                        break;
                    }
                }
                break;
            }
            case INCREASE_UNIT_LEVEL: {
                break;
            }
            case HIRE_SPIES: {
                break;
            }
            case HIRE_SABOTEURS: {
                break;
            }
            case DOUBLE_UP_ARMY: {
                break;
            }
            // Needs an annexed territory with a tensity of at least 25 and no yearly promises.
            case TUTORIAL_ANNEXED_TERRITORIES: {
                isPossible = false;
                for (AnnexedCountry country : AnnexationController.getInstance().getAnnexedByCountryId(PlayerCountry.getInstance().getId())) {
                    if (country.getTensityLevel() >= 25 && country.getPromisesPerYear() == 0) {
                        isPossible = true;
                        break;
                    }
                }
                break;
            }
            case TUTORIAL_EXPENSES_CONTROL:
            case TUTORIAL_MANAGE_TAXES:
            case TUTORIAL_ENTERTAINMENT_TIME:
            case TUTORIAL_LAW_IS_HARSH:
            case TUTORIAL_FOUNDATION_OF_WELFARE:
            case TUTORIAL_CLOAK_AND_DAGGER:
            case TUTORIAL_MILITARY_ADVANTAGE:
            case TUTORIAL_DOMESTIC_RESERVE:
            case TUTORIAL_FOREIGN_AFFAIRS: {
                break;
            }
            case TUTORIAL_ELECTRICITY_DEFICIT: {
                isPossible = !FossilResourcesController.getInstance().isElectricityEnough();
                break;
            }
            case TUTORIAL_DESTROY_TERRORISTS: {
                isPossible = BanditsController.getInstance().isRobbersHaveInfluence();
                break;
            }
            case TUTORIAL_RESOURCES_DEFICIT : {
                // Possible once the TutorialMilitaryProduct preference holds a non-negative value;
                // the -1 default keeps it impossible.
                isPossible = GameEngineController.getShared().getInt("TutorialMilitaryProduct", -1) >= 0;
                break;
            }
            // Needs the player to be under attack and an ATTACK message not marked obsolete in the
            // military tab. The search index only serves as a found flag.
            case TUTORIAL_UNDER_ATTACK : {
                isPossible = false;
                if (InvasionController.getInstance().getPlayerUnderAttack()) {
                    List<Message> list = MessagesController.getInstance().getSortedMessagesForTab(MessageCategory.MILITARY, true);
                    int i = -1;
                    for (int j = 0; j < list.size(); j++) {
                        if (list.get(j).getType().equals(MessageType.ATTACK) && !list.get(j).obsolete) {
                            i = j;
                            break;
                        }
                    }
                    isPossible = i != -1;
                }
                break;
            }
            case STANDARD_NONAGRESSION: {
                isPossible = DiplomacyController.getInstance().isCountryWithNoTreaty();
                break;
            }
            case STANDARD_TRADE_AGREEMENT: {
                isPossible = DiplomacyController.getInstance().isCountryWithNoTrade();
                break;
            }
            case DEFENCIVE_ALLIANCE: {
                isPossible = DiplomacyController.getInstance().isCountryWithNoDefenciveAlliance();
                break;
            }
            case RESEARCH_CONTRACT: {
                isPossible = DiplomacyController.getInstance().isCountryWithNoResearchContract();
                break;
            }
            case OFFEND_STATE: {
                isPossible = CountriesController.getInstance().getCountryNonSort().size() > 0;
                break;
            }
            case MAKE_REVOLUTION: {
                isPossible = CountriesController.getInstance().getCountryNonSort().size() > 0;
                break;
            }
            case SEND_ALLIED_ARMY: {
                isPossible = DiplomacyController.getInstance().hasAlliedCountries();
                break;
            }
            case MISSIONARY_WORK: {
                isPossible = ReligionController.getInstance().isFreeCountryWithDifferentReligion();
                break;
            }
            case ROB_PROVINCE:
            case INTIMIDATE_PROVINCE:
            case SEND_MERCENARIES:
            case HELP_PROVINCE: {
                // Each of these province actions needs at least one country annexed by the player.
                isPossible = AnnexationController.getInstance().getAnnexedByPlayerAmount() > 0;
                break;
            }
            case TUTORIAL_TRADE: {
                isPossible = DiplomacyController.getInstance().countriesWithTradeAgreementAvailable();
                break;
            }
            case TUTORIAL_SAVE_GAME: {
                break;
            }
        }

        return isPossible;
    }

    /**
     * Maps each INCREASE ministry mission type to its ministry and returns null for any other
     * type. isMissionPossible calls it only from the ministry cases.
     */
    public MinistriesType.Ministries getMinistryTypeByMission(MissionType missionType) {
        MinistriesType.Ministries ministryType = null;
        switch (missionType) {
            case INCREASE_MINISTRY_INFRASTRUCTURE: {
                ministryType = MinistriesType.Ministries.INFRASTRUCTURE;
                break;
            }
            case INCREASE_MINISTRY_DEFENCE: {
                ministryType = MinistriesType.Ministries.DEFENCE;
                break;
            }
            case INCREASE_NATIONAL_GUARD: {
                ministryType = MinistriesType.Ministries.NATIONAL_GUARD;
                break;
            }
            case INCREASE_POLICE: {
                ministryType = MinistriesType.Ministries.POLICE;
                break;
            }
            case INCREASE_SECURITY_SERVICE: {
                ministryType = MinistriesType.Ministries.SECURITY;
                break;
            }
            case INCREASE_MINISTRY_SCIENCE: {
                ministryType = MinistriesType.Ministries.SCIENCE;
                break;
            }
            case INCREASE_MINISTRY_EDUCATION: {
                ministryType = MinistriesType.Ministries.EDUCATION;
                break;
            }
            case INCREASE_MINISTRY_FOREIGN: {
                ministryType = MinistriesType.Ministries.FOREIGN;
                break;
            }
            case INCREASE_MINISTRY_CULTURE: {
                ministryType = MinistriesType.Ministries.CULTURE;
                break;
            }
            case INCREASE_MINISTRY_HEALTH: {
                ministryType = MinistriesType.Ministries.HEALTH;
                break;
            }
            case INCREASE_MINISTRY_SPORT: {
                ministryType = MinistriesType.Ministries.SPORT;
                break;
            }
            case INCREASE_MINISTRY_ENVIRONMENT: {
                ministryType = MinistriesType.Ministries.ENVIRONMENT;
                break;
            }
        }
        return ministryType;
    }

    /**
     * Inverse of getMinistryTypeByMission; a ministry without a case returns null.
     */
    public MissionType getMissionTypeByMinistry(MinistriesType.Ministries ministryType) {
        MissionType type = null;
        switch (ministryType) {
            case INFRASTRUCTURE: {
                type = MissionType.INCREASE_MINISTRY_INFRASTRUCTURE;
                break;
            }
            case DEFENCE: {
                type = MissionType.INCREASE_MINISTRY_DEFENCE;
                break;
            }
            case NATIONAL_GUARD: {
                type = MissionType.INCREASE_NATIONAL_GUARD;
                break;
            }
            case POLICE: {
                type = MissionType.INCREASE_POLICE;
                break;
            }
            case SECURITY: {
                type = MissionType.INCREASE_SECURITY_SERVICE;
                break;
            }
            case SCIENCE: {
                type = MissionType.INCREASE_MINISTRY_SCIENCE;
                break;
            }
            case EDUCATION: {
                type = MissionType.INCREASE_MINISTRY_EDUCATION;
                break;
            }
            case FOREIGN: {
                type = MissionType.INCREASE_MINISTRY_FOREIGN;
                break;
            }
            case CULTURE: {
                type = MissionType.INCREASE_MINISTRY_CULTURE;
                break;
            }
            case HEALTH: {
                type = MissionType.INCREASE_MINISTRY_HEALTH;
                break;
            }
            case SPORT: {
                type = MissionType.INCREASE_MINISTRY_SPORT;
                break;
            }
            case ENVIRONMENT: {
                type = MissionType.INCREASE_MINISTRY_ENVIRONMENT;
                break;
            }
        }
        return type;
    }

    /**
     * Runs once per game day. Each resting standard mission loses one day of cooldown, saved at
     * once. It is then activated if a slot is free, its cooldown is zero and it is possible.
     * Because the decrement comes first, a mission with a cooldown of 1 can return on the same
     * day. The cached resource map is reused, not reloaded.
     */
    @Override
    public synchronized void dayChangedEvent(Date date) {
        //iterating through inactive missions for checking whether they can become available
        for (int i = 0; i < standardMissionsAll.size(); i++) {
            Mission mission = standardMissionsAll.get(i);
            if (mission.isActive())
                continue;

            updateAvailableResources(false);

            if (mission.getCooldown() > 0) {
                mission.decreaseCooldown();
                new MissionsRepository().update(mission);
            }

            if (standardMissionsShown.size() < DEFAULT_MISSIONS_AMOUNT
                    && mission.getCooldown() == 0
                    && isMissionPossible(mission.getMissionType(), mission.getObjectType())) {
                setStandardMissionActive(mission);
                updateInterface();
            }
        }

        //checking whether some inactive challenge mission can become available
        for (int i = 0; i < challengeMissions.size(); i++) {
            // Challenges count down the same way, but one is activated only while no challenge is
            // active. isActiveChallenge is re-evaluated on each pass, so this loop activates at
            // most one.
            Mission mission = challengeMissions.get(i);
            if (mission.isActive()) {
                continue;
            }

            if (mission.getCooldown() > 0) {
                mission.decreaseCooldown();
                new MissionsRepository().update(mission);
            }

            if (!isActiveChallenge()
                    && mission.getCooldown() == 0
                    && isMissionPossible(mission.getMissionType(), mission.getObjectType())) {
                setChallengeActive(mission);
                updateInterface();
            }
        }


        // If no catalogue challenge became active above, setChallengeToShow tries the tutorial
        // challenges and then the catalogue again.
        if (tutorialMissions.size() > 0 && !isActiveChallenge()) {
            setChallengeToShow();

            if (isActiveChallenge()) {
                updateInterface();
            }
        }

        // Final refresh without animation for whatever listener is registered, the achievements
        // screen included.
        if (missionsUpdatedListener != null) {
            missionsUpdatedListener.updateInterface(false);
        }
    }

    /**
     * Fills a mission's rewards from its type and the current game state. addReward only writes
     * missing or zero keys, so calling this again leaves rewards that are already set unchanged.
     * Callers clear the rewards first when they need a fresh calculation, as
     * setStandardMissionActive does.
     */
    private void setReward(Mission mission) {
        MissionType type = mission.getMissionType();
        switch (type) {
            case BUILD: {
                BigDecimal goldCost = BigDecimal.ZERO;
                BigDecimal sawmill = BigDecimal.ZERO;
                BigDecimal quarry = BigDecimal.ZERO;
                BigDecimal ironMine = BigDecimal.ZERO;
                // Fossil and domestic buildings take their GOLD, SAWMILL and QUARRY costs. Army
                // buildings take SAWMILL, QUARRY and IRON_MINE costs and leave gold at zero.
                if (IndustryType.getInd(mission.getObjectType()).equals(IndustryType.FOSSIL)) {
                    CostBuild costBuild = FossilBuildFactory.costBuild(IndustryType.getFossil(mission.getObjectType()));
                    goldCost = costBuild.getCost(OtherResourceType.GOLD);
                    sawmill = costBuild.getCost(FossilBuildingType.SAWMILL);
                    quarry = costBuild.getCost(FossilBuildingType.QUARRY);
                } else if (IndustryType.getInd(mission.getObjectType()).equals(IndustryType.FOOD)) {
                    CostBuild costBuild = DomesticBuildFactory.costBuild(IndustryType.getFood(mission.getObjectType()));
                    goldCost = costBuild.getCost(OtherResourceType.GOLD);
                    sawmill = costBuild.getCost(FossilBuildingType.SAWMILL);
                    quarry = costBuild.getCost(FossilBuildingType.QUARRY);
                } else {
                    CostBuild costBuild = ArmyBuildFactory.costBuild(IndustryType.getArmyBuild(mission.getObjectType()));
                    sawmill = costBuild.getCost(FossilBuildingType.SAWMILL);
                    quarry = costBuild.getCost(FossilBuildingType.QUARRY);
                    ironMine = costBuild.getCost(FossilBuildingType.IRON_MINE);
                }

                BigDecimal count;
                if (mission.getMissionType().equals(MissionType.PRODUCE)) {
                    count = new BigDecimal(FossilResourcesController.getInstance().getPowerPlantsNeeded(new BigDecimal(mission.getTaskAmount())));
                } else {
                    count = new BigDecimal(mission.getTaskAmount());
                }

                // Each reward is 20% of the cost of the buildings the task asks for, truncated by
                // longValue. Example: a gold cost of 1000 per building and a task of 3 give 1000 ×
                // 3 × 0.2 = 600 gold. Zero amounts are still stored, but applyReward skips them.
                BigDecimal bonus = new BigDecimal(0.2);
                BigDecimal goldReward = goldCost.multiply(count).multiply(bonus);
                BigDecimal sawmillReward = sawmill.multiply(count).multiply(bonus);
                BigDecimal quarryReward = quarry.multiply(count).multiply(bonus);
                BigDecimal ironReward = ironMine.multiply(count).multiply(bonus);

                addReward(mission, OtherResourceType.GOLD.toString(), goldReward.longValue());
                addReward(mission, FossilBuildingType.SAWMILL.toString(), sawmillReward.longValue());
                addReward(mission, FossilBuildingType.QUARRY.toString(), quarryReward.longValue());
                addReward(mission, FossilBuildingType.IRON_MINE.toString(), ironReward.longValue());
                break;
            }
            case GET_WARSHIPS:
            // POWER_PLANT production pays 10 gems only. Other production pays 5 gems plus a fifth
            // of the task in the mission's object type, using integer division. Example: a task of
            // 12 adds 2.
            case PRODUCE: {
                if (IndustryType.getInd(mission.getObjectType()).equals(IndustryType.FOSSIL)
                        && IndustryType.getFossil(mission.getObjectType()).equals(FossilBuildingType.POWER_PLANT)) {
                    addReward(mission, IndustryType.GEMS.toString(), 10L);
                } else {
                    addReward(mission, IndustryType.GEMS.toString(), 5L);
                    addReward(mission, mission.getObjectType(), mission.getTaskAmount() / 5);
                }
                break;
            }
            // FEAST, FAIR and CARNIVAL cost the larger of their minimum price and the population
            // divided by their divider; other parties cost their minimum price. The reward is a
            // tenth of that cost in gold plus 5 gems. Example: a population of 3,000,000, a
            // divider of 500 and a minimum of 1000 give max(1000, 6000) = 6000, so 600 gold.
            case CONDUCT: {
                PartyType partyType = IndustryType.getParty(mission.getObjectType());
                BigInteger taskAmount;
                if (partyType == PartyType.FEAST || partyType == PartyType.FAIR || partyType == PartyType.CARNIVAL) {
                    taskAmount = BigInteger.valueOf(Math.max(PartyFactory.getMinPrice(partyType),
                            PlayerCountry.getInstance().getMainResources().getPopulation()
                            .divide(BigInteger.valueOf(PartyFactory.getDivider(partyType))).longValue()));
                } else {
                    taskAmount = BigInteger.valueOf(PartyFactory.getMinPrice(partyType));
                }

                addReward(mission, OtherResourceType.GOLD.toString(), taskAmount.divide(BigInteger.TEN).longValue());
                addReward(mission, IndustryType.GEMS.toString(), 5L);
                break;
            }
            case BUILD_EMBASSY:
            case MEETING_OFFER:
            case VOTE:
            case PERFORM_ESPIONAGE:
            case PERFORM_SABOTAGE:
            case HELP_COUNTRY:
            case INCREASE_MINISTRY_INFRASTRUCTURE:
            case INCREASE_MINISTRY_DEFENCE:
            case INCREASE_NATIONAL_GUARD:
            case INCREASE_POLICE:
            case INCREASE_SECURITY_SERVICE:
            case INCREASE_MINISTRY_SCIENCE:
            case INCREASE_MINISTRY_EDUCATION:
            case INCREASE_MINISTRY_FOREIGN:
            case INCREASE_MINISTRY_CULTURE:
            case INCREASE_MINISTRY_HEALTH:
            case INCREASE_MINISTRY_SPORT:
            case INCREASE_MINISTRY_ENVIRONMENT:
            case STANDARD_NONAGRESSION:
            case STANDARD_TRADE_AGREEMENT:
            case DEFENCIVE_ALLIANCE:
            case RESEARCH_CONTRACT:
            case OFFEND_STATE:
            case ROB_PROVINCE:
            case INTIMIDATE_PROVINCE:
            case SEND_MERCENARIES:
            case HELP_PROVINCE: {
                addReward(mission, IndustryType.GEMS.toString(), 10L);
                break;
            }
            case ANNEX_COUNTRY: {
                addReward(mission, OtherResourceType.GOLD.toString(), 25000L);
                addReward(mission, IndustryType.GEMS.toString(), 25L);
                break;
            }
            case FREE_COUNTRY: {
                addReward(mission, OtherResourceType.GOLD.toString(), 10000L);
                addReward(mission, IndustryType.GEMS.toString(), 50L);
                break;
            }
            case DESTROY_PIRATES: {
                // Gold is fifteen times the budget growth, with a floor of 5000. Example: a growth
                // of 200 gives 3000, which is raised to 5000.
                addReward(mission, OtherResourceType.GOLD.toString(), Math.max(PlayerCountry.getInstance().getMainResources().getBudgetGrowth().longValue() * 15, 5000));
                addReward(mission, IndustryType.GEMS.toString(), 50L);
                break;
            }
            case DESTROY_ROBBERS: {
                addReward(mission, OtherResourceType.GOLD.toString(), Math.max(PlayerCountry.getInstance().getMainResources().getBudgetGrowth().longValue() * 15, 5000));
                addReward(mission, IndustryType.GEMS.toString(), 25L);
                break;
            }
            case DEFEND_COUNTRY: {
                // Same pattern with a factor of 30 and a floor of 15000.
                addReward(mission, OtherResourceType.GOLD.toString(), Math.max(PlayerCountry.getInstance().getMainResources().getBudgetGrowth().longValue() * 30, 15000));
                addReward(mission, IndustryType.GEMS.toString(), 25L);
                break;
            }
            case CHANGE_LAW: {
                addReward(mission, OtherResourceType.GOLD.toString(), 10000L);
                addReward(mission, IndustryType.GEMS.toString(), 25L);
                break;
            }
            // Gems are a tenth of the research's total days, using integer division. Example: 95
            // days give 9 gems.
            case RESEARCH: {
                BigResearchType researchType = BigResearchType.fromString(mission.getObjectType());
                int totalDays = BigResearchFactory.getTotalDays(researchType);
                addReward(mission, IndustryType.GEMS.toString(), totalDays / 10L);
                break;
            }
            case TUTORIAL_ANNEXED_TERRITORIES:
            case TUTORIAL_EXPENSES_CONTROL: {
                addReward(mission, OtherResourceType.GOLD.toString(), 3000L);
                addReward(mission, IndustryType.GEMS.toString(), 10L);
                break;
            }
            case TUTORIAL_ELECTRICITY_DEFICIT: {
                addReward(mission, FossilBuildingType.QUARRY.toString(), 10000L);
                addReward(mission, IndustryType.GEMS.toString(), 10L);
                break;
            }
            case TUTORIAL_DESTROY_TERRORISTS: {
                addReward(mission, OtherResourceType.GOLD.toString(), 5000L);
                addReward(mission, IndustryType.GEMS.toString(), 10L);
                break;
            }
            case TUTORIAL_RESOURCES_DEFICIT : {
                addReward(mission, FossilBuildingType.QUARRY.toString(), 3000L);
                addReward(mission, IndustryType.GEMS.toString(), 5L);
                break;
            }
            case TUTORIAL_UNDER_ATTACK:
            case TUTORIAL_MANAGE_TAXES: {
                addReward(mission, OtherResourceType.GOLD.toString(), 1000L);
                addReward(mission, IndustryType.GEMS.toString(), 10L);
                break;
            }
            case MAKE_REVOLUTION:
            case SEND_ALLIED_ARMY:
            case MISSIONARY_WORK: {
                addReward(mission, IndustryType.GEMS.toString(), 30L);
                break;
            }
            case TUTORIAL_TRADE:
            case TUTORIAL_LAW_IS_HARSH:
            case TUTORIAL_SAVE_GAME: {
                addReward(mission, FossilBuildingType.SAWMILL.toString(), 3000L);
                addReward(mission, IndustryType.GEMS.toString(), 10L);
                break;
            }
            // Gems grow with the summed levels of all army units: 10 plus five sixths of the
            // total, truncated. Example: levels 2, 3 and 1 total 6, giving 10 + 5 = 15 gems.
            case INCREASE_UNIT_LEVEL: {
                double levelsTotal = 0;
                List<ArmyUnit> armyUnits = PlayerCountry.getInstance().getArmyUnits();
                for (int i = 0; i < armyUnits.size(); i++) {
                    levelsTotal += armyUnits.get(i).getLevel();
                }

                int gems = (int) ((10 + levelsTotal / 6.0 * 5));
                addReward(mission, IndustryType.GEMS.toString(), gems);
                break;
            }
            // Example: a task of 50 at a cost of 20 gold each gives 50 × 20 / 5 = 200 gold,
            // truncated to an int.
            case HIRE_SPIES: {
                //taskAmount * goldCostPerSpy / 5
                long count = mission.getTaskAmount();
                double costPerSpy = new PopulationFactory().getGoldCost(PopulationSegmentType.SPIES);
                addReward(mission, OtherResourceType.GOLD.toString(), (int)(count * costPerSpy / 5.0));
                addReward(mission, IndustryType.GEMS.toString(), 5L);
                break;
            }
            case HIRE_SABOTEURS: {
                //taskAmount * goldCostPerSaboteur / 5
                long count = mission.getTaskAmount();
                double costPerSpy = new PopulationFactory().getGoldCost(PopulationSegmentType.SABOTEURS);
                addReward(mission, OtherResourceType.GOLD.toString(), (int)(count * costPerSpy / 5.0));
                addReward(mission, IndustryType.GEMS.toString(), 5L);
                break;
            }
            case DOUBLE_UP_ARMY: {
                // Sixty times the budget growth, with a floor of 20000.
                addReward(mission, OtherResourceType.GOLD.toString(), Math.max(PlayerCountry.getInstance().getMainResources().getBudgetGrowth().longValue() * 60, 20000));
                addReward(mission, IndustryType.GEMS.toString(), 50L);
                break;
            }
            case TUTORIAL_ENTERTAINMENT_TIME: {
                addReward(mission, OtherResourceType.GOLD.toString(), 2500L);
                addReward(mission, IndustryType.GEMS.toString(), 10L);
                break;
            }
            case TUTORIAL_DOMESTIC_RESERVE:
            case TUTORIAL_FOUNDATION_OF_WELFARE:
            case TUTORIAL_FOREIGN_AFFAIRS: {
                addReward(mission, FossilBuildingType.QUARRY.toString(), 3000L);
                addReward(mission, IndustryType.GEMS.toString(), 10L);
                break;
            }
            case TUTORIAL_CLOAK_AND_DAGGER: {
                addReward(mission, OtherResourceType.GOLD.toString(), 2000L);
                addReward(mission, IndustryType.GEMS.toString(), 10L);
                break;
            }
            case TUTORIAL_MILITARY_ADVANTAGE: {
                addReward(mission, FossilBuildingType.ALUMINUM_MINE.toString(), 1000L);
                addReward(mission, IndustryType.GEMS.toString(), 10L);
                break;
            }
        }
    }

    /**
     * Writes a reward only when its key is absent, null or zero, so non-zero rewards, such as
     * values loaded from storage, survive repeated setReward calls.
     */
    private void addReward(Mission mission, String type, long count) {
        if (!mission.getRewards().containsKey(type) || mission.getRewards().get(type) == null || mission.getRewards().get(type) == 0) {
            mission.addReward(type, count);
        }
    }

    /**
     * Fixed achievement rewards; every case pays gems and experience in a 5 to 1 ratio, and a type
     * without a case gets no reward. Unlike setReward, it calls mission.addReward directly.
     * loadAchievements creates new missions each time, so the amounts are always set afresh.
     */
    private void setAchievementsReward(Mission mission) {
        switch (mission.getMissionType()) {
            case MILITARY_ANNEX_1: {
                mission.addReward(IndustryType.GEMS.toString(), 20L);
                mission.addReward(IndustryType.EXPERIENCE.toString(), 4L);
                break;
            }
            case MILITARY_ANNEX_2: {
                mission.addReward(IndustryType.GEMS.toString(), 200L);
                mission.addReward(IndustryType.EXPERIENCE.toString(), 40L);
                break;
            }
            case MILITARY_ANNEX_3: {
                mission.addReward(IndustryType.GEMS.toString(), 1200L);
                mission.addReward(IndustryType.EXPERIENCE.toString(), 240L);
                break;
            }
            case MILITARY_INDEPENDENCE: {
                mission.addReward(IndustryType.GEMS.toString(), 30L);
                mission.addReward(IndustryType.EXPERIENCE.toString(), 6L);
                break;
            }
            case MILITARY_WINS_1: {
                mission.addReward(IndustryType.GEMS.toString(), 15L);
                mission.addReward(IndustryType.EXPERIENCE.toString(), 3L);
                break;
            }
            case MILITARY_WINS_2: {
                mission.addReward(IndustryType.GEMS.toString(), 75L);
                mission.addReward(IndustryType.EXPERIENCE.toString(), 15L);
                break;
            }
            case MILITARY_WINS_3: {
                mission.addReward(IndustryType.GEMS.toString(), 150L);
                mission.addReward(IndustryType.EXPERIENCE.toString(), 30L);
                break;
            }
            case MILITARY_WINS_4: {
                mission.addReward(IndustryType.GEMS.toString(), 750L);
                mission.addReward(IndustryType.EXPERIENCE.toString(), 150L);
                break;
            }
            case MILITARY_RANK_1: {
                mission.addReward(IndustryType.GEMS.toString(), 5L);
                mission.addReward(IndustryType.EXPERIENCE.toString(), 1L);
                break;
            }
            case MILITARY_RANK_2:
            case LAWMAKER: {
                mission.addReward(IndustryType.GEMS.toString(), 25L);
                mission.addReward(IndustryType.EXPERIENCE.toString(), 5L);
                break;
            }
            case MILITARY_RANK_3:
            case RELIGION: {
                mission.addReward(IndustryType.GEMS.toString(), 50L);
                mission.addReward(IndustryType.EXPERIENCE.toString(), 10L);
                break;
            }
            case MILITARY_RANK_4: {
                mission.addReward(IndustryType.GEMS.toString(), 250L);
                mission.addReward(IndustryType.EXPERIENCE.toString(), 50L);
                break;
            }
            case DIPLOMAT:
            case HELP:
            case NONAGRESSION:
            case AMBASSADOR:
            case MERCHANT: {
                mission.addReward(IndustryType.GEMS.toString(), 10L);
                mission.addReward(IndustryType.EXPERIENCE.toString(), 2L);
                break;
            }
            case GOLD_AMOUNT_1:
            case GOLD_INCOME_1: {
                mission.addReward(IndustryType.GEMS.toString(), 15L);
                mission.addReward(IndustryType.EXPERIENCE.toString(), 3L);
                break;
            }
            case GOLD_AMOUNT_2:
            case GOLD_INCOME_2: {
                mission.addReward(IndustryType.GEMS.toString(), 600L);
                mission.addReward(IndustryType.EXPERIENCE.toString(), 120L);
                break;
            }
            case GOLD_AMOUNT_3:
            case GOLD_INCOME_3: {
                mission.addReward(IndustryType.GEMS.toString(), 1800L);
                mission.addReward(IndustryType.EXPERIENCE.toString(), 360L);
                break;
            }
            case MILITARY_FIRST_WIN: {
                mission.addReward(IndustryType.GEMS.toString(), 15L);
                mission.addReward(IndustryType.EXPERIENCE.toString(), 3L);
                break;
            }
        }
    }

    /**
     * Rest period in game days, counted down by dayChangedEvent, before a completed catalogue
     * mission can be offered again. BUILD shares the default branch, which gives army buildings
     * 180 days and everything else 90. The ministry types keep -1. Only positive cooldowns are
     * counted down and activation needs exactly zero, so the paths in this class do not offer
     * those missions again.
     */
    private int getMissionCoolDown(MissionType missionType, String objectType) {
        int cooldown = -1;
        switch (missionType) {
            case BUILD:
            default: {
                switch (IndustryType.getInd(objectType)) {
                    case ARMY_BUILDING: {
                        cooldown = 180;
                        break;
                    }
                    default: {
                        cooldown = 90;
                        break;
                    }
                }
                break;
            }
            case PRODUCE: {
                switch (IndustryType.getInd(objectType)) {
                    case MILITARY: {
                        cooldown = 180;
                        break;
                    }
                    default: {
                        cooldown = 90;
                        break;
                    }
                }
                break;
            }
            case GET_WARSHIPS: {
                cooldown = 180;
                break;
            }
            case CONDUCT: {
                cooldown = 365;
                break;
            }
            case BUILD_EMBASSY: {
                cooldown = 365;
                break;
            }
            case MEETING_OFFER: {
                cooldown = 1000;
                break;
            }
            case VOTE: {
                cooldown = 365;
                break;
            }
            case PERFORM_ESPIONAGE: {
                cooldown = 600;
                break;
            }
            case PERFORM_SABOTAGE: {
                cooldown = 600;
                break;
            }
            case ANNEX_COUNTRY: {
                cooldown = 1000;
                break;
            }
            case HELP_COUNTRY: {
                cooldown = 90;
                break;
            }
            case FREE_COUNTRY: {
                cooldown = 365;
                break;
            }
            case DESTROY_PIRATES: {
                cooldown = 180;
                break;
            }
            case DESTROY_ROBBERS: {
                cooldown = 180;
                break;
            }
            case DEFEND_COUNTRY: {
                cooldown = 350;
                break;
            }
            case CHANGE_LAW: {
                cooldown = 700;
                break;
            }
            case RESEARCH: {
                cooldown = 10;
                break;
            }
            case INCREASE_MINISTRY_INFRASTRUCTURE:
            case INCREASE_MINISTRY_DEFENCE:
            case INCREASE_NATIONAL_GUARD:
            case INCREASE_POLICE:
            case INCREASE_SECURITY_SERVICE:
            case INCREASE_MINISTRY_SCIENCE:
            case INCREASE_MINISTRY_EDUCATION:
            case INCREASE_MINISTRY_FOREIGN:
            case INCREASE_MINISTRY_CULTURE:
            case INCREASE_MINISTRY_HEALTH:
            case INCREASE_MINISTRY_SPORT:
            case INCREASE_MINISTRY_ENVIRONMENT: {
                break;
            }
            case INCREASE_UNIT_LEVEL: {
                cooldown = 180;
                break;
            }
            case HIRE_SPIES: {
                cooldown = 1000;
                break;
            }
            case HIRE_SABOTEURS: {
                cooldown = 1000;
                break;
            }
            case DOUBLE_UP_ARMY: {
                cooldown = 1800;
                break;
            }
            case STANDARD_NONAGRESSION:
            case STANDARD_TRADE_AGREEMENT:
            case DEFENCIVE_ALLIANCE:
            case RESEARCH_CONTRACT:
            case OFFEND_STATE:
            case MAKE_REVOLUTION:
            case SEND_ALLIED_ARMY:
            case MISSIONARY_WORK:
            case ROB_PROVINCE:
            case INTIMIDATE_PROVINCE:
            case SEND_MERCENARIES:
            case HELP_PROVINCE: {
                cooldown = 1000;
                break;
            }
        }
        return cooldown;
    }

    /**
     * Обновление списка доступных миссий на стандартные и челендж
     */
    public void updateAllMissionsAvailability(String onlyWithType) {
        // Updates standard missions first, then challenges. onlyWithType limits both passes to
        // missions whose object type string matches; null checks every mission.
        updateMissionsAvailability(onlyWithType);

        updateChallengeAvailability(onlyWithType);
    }

    /**
     * Обновление списка доступных стандартных миссий
     */
    public synchronized void updateMissionsAvailability(String onlyWithType) {
        // Forces a fresh fossil availability map so that missions for resources gained or lost are
        // judged correctly. A resting mission is promoted when a slot is free, its cooldown is
        // zero and it is possible. An active mission that is no longer possible is demoted, which
        // frees its slot and refills it at once. Tutorials are not in standardMissionsAll, so this
        // never touches them.
        updateAvailableResources(true);

        for (int index = 0; index < standardMissionsAll.size(); index++) {
            Mission mission = standardMissionsAll.get(index);
            if (onlyWithType != null && !mission.getObjectType().equals(onlyWithType)) {
                continue;
            }

            if (standardMissionsShown.size() < DEFAULT_MISSIONS_AMOUNT
                    && !mission.isActive()
                    && mission.getCooldown() == 0
                    && isMissionPossible(mission.getMissionType(), mission.getObjectType())) {
                setStandardMissionActive(mission);
                updateInterface();
            } else if (mission.isActive()
                    && !isMissionPossible(mission.getMissionType(), mission.getObjectType())) {
                setStandardMissionInactive(mission);
                updateInterface();
            }
        }
    }

    /**
     * Обновление списка доступных челендж миссий
     */
    public void updateChallengeAvailability(String onlyWithType) {
        // A possible tutorial still in challenge status takes priority and ends the call.
        // Otherwise catalogue challenges are activated only while none is active, and the local
        // flag keeps it to one per call. Active challenges that became impossible are withdrawn,
        // which offers a replacement.
        boolean isActive = isActiveChallenge();

        if (!isActive) {
            for (Mission mission : tutorialMissions) {
                if (mission.getStatus() == MISSION_CHALLENGE) {
                    boolean possible = isMissionPossible(mission.getMissionType(), mission.getObjectType());
                    if (possible) {
                        mission.setActive(true);
                        setReward(mission);
                        updateInterface();
                        return;
                    }
                }
            }
        }

        for (int index = 0; index < challengeMissions.size(); index++) {
            Mission mission = challengeMissions.get(index);
            if (onlyWithType != null && !mission.getObjectType().equals(onlyWithType)) {
                continue;
            }

            if (!isActive
                    && !mission.isActive()
                    && mission.getCooldown() == 0
                    && isMissionPossible(mission.getMissionType(), mission.getObjectType())) {
                setChallengeActive(mission);
                isActive = true;
                updateInterface();
            } else if (mission.isActive()
                    && !isMissionPossible(mission.getMissionType(), mission.getObjectType())) {
                setChallengeInactive(mission);
                updateInterface();
            }
        }
    }

    /**
     * Resets progress and rewards, gives the mission the next order number so it sorts last, and
     * then recalculates its rewards. RESEARCH picks a random available research as its object, so
     * that list must not be empty; isMissionPossible checks this for RESEARCH. A POWER_PLANT
     * PRODUCE mission stores the current electricity production, rounded half-up, as the baseline
     * from which checkIfEnoughToComplete measures growth. Tutorials are not written to the
     * repository.
     */
    private synchronized void setStandardMissionActive(Mission mission) {
        if (standardMissionsShown.size() >= DEFAULT_MISSIONS_AMOUNT) {
            return;
        }

        mission.setActive(true);
        mission.setCooldown(0);
        mission.setObjectsAmount(0);
        mission.setOrderNumber(getNextOrderNumber());
        mission.clearRewards();
        if (mission.getMissionType().equals(MissionType.RESEARCH)) {
            List<BigResearchType> availableResearches = BigResearchController.getInstance().getAvailableResearches();
            int index = RandomHelper.randomBetween(0, availableResearches.size() - 1);
            BigResearchType object = availableResearches.get(index);
            mission.setObjectType(object.toString());
        } else if (mission.getMissionType().equals(MissionType.PRODUCE)
                && mission.getObjectType().equals(FossilBuildingType.POWER_PLANT.toString())) {
            mission.setObjectsAmount(FossilResourcesController.getInstance().getElectricityProduction().setScale(0, BigDecimal.ROUND_HALF_UP).longValue());
        }
        setReward(mission);
        standardMissionsShown.add(mission);
        Collections.sort(standardMissionsShown, (o1, o2) -> o1.getOrderNumber() - o2.getOrderNumber());
        if (!mission.isTutorial()) {
            new MissionsRepository().update(mission);
        }
    }

    /**
     * The cooldown is reset to 0 rather than a rest period, so the mission can return as soon as
     * it is possible again. The freed slot is refilled at once and the change is saved.
     */
    private void setStandardMissionInactive(Mission mission) {
        mission.setActive(false);
        mission.setCooldown(0);
        mission.setObjectsAmount(0);
        mission.clearRewards();
        mission.setOrderNumber(0);
        standardMissionsShown.remove(mission);
        addMissionToShow();
        new MissionsRepository().update(mission);
    }

    /**
     * Добавление к счётчику активных стандартных миссий новых очков
     * @param type - тип миссии
     * @param productType - тип объекта миссии
     * @param amount - количество выполненной задачи
     */
    public void updateMission(MissionType type, String productType, double amount) {
        // Zero progress is ignored. Reaching an inactive matching catalogue mission ends the whole
        // call. An active match gains the amount, is saved and is checked for completion.
        if (amount == 0) {
            return;
        }

        for (int index = 0; index < standardMissionsAll.size(); index++) {
            Mission mission = standardMissionsAll.get(index);
            if (mission.getMissionType().equals(type) && mission.getObjectType().equals(productType)) {
                if (!mission.isActive()) {
                    return;
                }

                mission.setObjectsAmount(mission.getObjectsAmount() + amount);
                new MissionsRepository().update(mission);
                checkMissionForCompletion(mission.getMissionType(), mission.getObjectType(), MISSION_STANDARD);

                // Whether a FORGE mission is possible depends on the forge limit versus its task
                // amount, so forge progress triggers a re-check limited to forge missions.
                if (productType.equals(ArmyBuildType.FORGE.toString())) {
                    updateMissionsAvailability(productType);
                }
            }
        }
    }

    /**
     * Completes the first active tutorial of the given type; if none is active, nothing happens.
     */
    public void completionMissionTutorial(MissionType missionType) {
        for (Mission mission : tutorialMissions) {
            if (missionType.equals(mission.getMissionType()) && mission.isActive()) {
                completeMission(mission);
                break;
            }
        }
    }

    /**
     * INCREASE_UNIT_LEVEL first tests the active DOUBLE_UP_ARMY challenge. For standard missions,
     * only the first catalogue match is examined, and it must be active with enough progress. For
     * any other missionType value, a matching challenge only needs to be active; no progress check
     * is made. Returns true when a mission was completed.
     */
    public boolean checkMissionForCompletion(MissionType type, String objectType, int missionType) {
        boolean result = false;
        if (type.equals(MissionType.INCREASE_UNIT_LEVEL)) {
            checkArmyMissionForCompletion();
        }

        if (missionType == MISSION_STANDARD) {
            for (int i = 0; i < standardMissionsAll.size(); i++) {
                Mission mission = standardMissionsAll.get(i);
                if (mission.getMissionType().equals(type) && mission.getObjectType().equals(objectType)) {
                    if (mission.isActive() && checkIfEnoughToComplete(mission)) {
                        completeMission(mission);
                        result = true;
                    }
                    break;
                }
            }
        } else {
            for (int i = 0; i < challengeMissions.size(); i++) {
                Mission mission = challengeMissions.get(i);
                if (mission.getMissionType().equals(type) && mission.getObjectType().equals(objectType)) {
                    if (mission.isActive()) {
                        completeMission(mission);
                        result = true;
                    }
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Both pirate ranges count toward DESTROY_PIRATES. Robbers also complete the
     * TUTORIAL_DESTROY_TERRORISTS tutorial through the shared instance before the DESTROY_ROBBERS
     * check.
     */
    public void checkBanditsMissionForCompletion(BanditType type) {
        if (type.equals(BanditType.PIRATES_NEAR) || type.equals(BanditType.PIRATES_FAR)) {
            checkMissionForCompletion(MissionType.DESTROY_PIRATES, MissionType.DESTROY_PIRATES.toString(), MISSION_CHALLENGE);
        } else if (type.equals(BanditType.ROBBERS)) {
            getInstance().completionMissionTutorial(MissionType.TUTORIAL_DESTROY_TERRORISTS);
            checkMissionForCompletion(MissionType.DESTROY_ROBBERS, MissionType.DESTROY_ROBBERS.toString(), MISSION_CHALLENGE);
        }
    }

    /**
     * Only the first active DOUBLE_UP_ARMY challenge is checked. It completes once the current
     * potential is at least twice the baseline stored by setChallengeActive.
     */
    public void checkArmyMissionForCompletion() {
        for (int i = 0; i < challengeMissions.size(); i++) {
            Mission mission = challengeMissions.get(i);
            if (mission.isActive() && mission.getMissionType().equals(MissionType.DOUBLE_UP_ARMY)) {
                if (PlayerCountry.getInstance().getMilitaryPotential(false, null).longValue() >= mission.getObjectsAmount() * 2) {
                    completeMission(mission);
                }
                break;
            }
        }
    }

    /**
     * A task amount of zero or below counts as done. POWER_PLANT production compares growth since
     * activation: current production rounded half-up minus the stored baseline. Example: a
     * baseline of 121, a current value of 151 and a task of 30 give 30 >= 30, so it is complete.
     * Other missions compare the accumulated objectsAmount with the task.
     */
    private boolean checkIfEnoughToComplete(Mission mission) {
        if (mission.getTaskAmount() <= 0) {
            return true;
        }

        boolean completed;
        if (mission.getMissionType().equals(MissionType.PRODUCE)
                && mission.getObjectType().equals(FossilBuildingType.POWER_PLANT.toString())) {
            double buildThreshold = FossilResourcesController.getInstance().getElectricityProduction().setScale(0, BigDecimal.ROUND_HALF_UP).longValue()
                    - mission.getObjectsAmount();

            completed = buildThreshold >= mission.getTaskAmount();
        } else {
            completed = mission.getObjectsAmount() >= mission.getTaskAmount();
        }
        return completed;
    }

    /**
     * Records a separate completed copy with a new id, the mission's progress and its rewards,
     * then retires the original. A tutorial gets status 0 in shared preferences, which
     * initTutorialMission restores as complete. A catalogue mission saves the copy, starts its
     * rest period from getMissionCoolDown, calls doubleUpTaskAmount, and is reset and saved.
     */
    private void completeMission(Mission mission) {
        Mission complete = new Mission(generateUniqueId(), mission.getMissionType(), mission.getObjectType(),
                mission.isActive(), 0, mission.getTaskAmount(), mission.getRewards());
        complete.setObjectsAmount(mission.getObjectsAmount());

        completeMissions.add(complete);
        if (mission.isTutorial()) {
            GameEngineController.getShared().edit().putInt(mission.getMissionType().name(), 0).apply();
            mission.setActive(false);
        } else {
            new MissionsRepository().save(complete);

            mission.setActive(false);
            mission.setCooldown(getMissionCoolDown(mission.getMissionType(), mission.getObjectType()));
            mission.doubleUpTaskAmount();
            mission.setObjectsAmount(0);
            mission.clearRewards();
            mission.setOrderNumber(0);
            new MissionsRepository().update(mission);
        }

        //Выбор следующей миссии для показа
        if (mission.getStatus() == MISSION_STANDARD) {
            standardMissionsShown.remove(mission);
            if (mission.isTutorial()) {
                mission.setStatus(MISSION_COMPLETE);
            }
            addMissionToShow();
        } else {
            if (mission.isTutorial()) {
                mission.setStatus(MISSION_COMPLETE);
            }
            setChallengeToShow();
        }

        updateInterface();

        // The button animation runs on every completion, unlike updateAchievements, which skips it
        // on Map3DActivity.
        if (GameEngineController.getContext() instanceof BaseActivity) {
            ((BaseActivity) GameEngineController.getContext()).startMissionsButtonAnimation();
        }
    }

    /**
     * Забрать награду за выполненную миссию
     * @param missionType - тип выполненной миссии
     * @param objectType - тип объекта в миссии
     */
    public void pickUpReward(MissionType missionType, String objectType) {
        // Pays out the first completed mission that matches type and object. It grants experience
        // from getExperienceForMission, applies the rewards while building lastRewardList, then
        // removes and deletes the mission. A tutorial is set to -1 so that initTutorialMission
        // skips it. A FREE_EVERYDAY_RESOURCE event is then raised, flagged as a mission reward.
        for (int i = 0; i < completeMissions.size(); i++) {
            Mission mission = completeMissions.get(i);
            if (mission.getMissionType().equals(missionType) && mission.getObjectType().equals(objectType)) {
                // Must be created before applyReward, which appends to it.
                lastRewardList = new ArrayList<>();

                PlayerCountry.getInstance().increaseExperience(getExperienceForMission(missionType));

                applyReward(mission, true);

                completeMissions.remove(mission);

                updateInterface();

                new MissionsRepository().delete(mission.getMissionId());

                if (mission.isTutorial()) {
                    GameEngineController.getShared().edit().putInt(mission.getMissionType().name(), -1).apply();
                }

                Bundle bundle = new Bundle();
                bundle.putBoolean("isMissionReward", true);
                GameEngineController.onEvent(EventType.FREE_EVERYDAY_RESOURCE, bundle);
                break;
            }
        }
    }

    /**
     * Pays every earned achievement of this type that still holds a reward. Each is marked
     * collected in memory and recorded as 2 in AchievementController, which is the value
     * loadAchievements reads as taken.
     */
    public void pickUpAchievementReward(MissionType missionType) {
        for (int i = 0; i < achievementsDone.size(); i++) {
            Mission mission = achievementsDone.get(i);
            if (mission.getMissionType().equals(missionType) && mission.isActive()) {
                applyReward(mission, false);
                mission.setActive(false);

                AchievementController.getInstance().setLocalAchievementByType(missionType.toString(), 2);
                if (missionsUpdatedListener != null) {
                    missionsUpdatedListener.updateExperience();
                }
            }
        }
    }

    /**
     * Adds each non-zero reward to the player's resources. For mission pickups it also records the
     * item and drives the cloud animation. The first item gets a single gold or gems cloud. Later
     * items show a gems cloud taken from whichever of the first two items is gems, plus a gold
     * cloud when the first item is gold and the second is gems. Achievement pickups only animate
     * gems. These branches cast the current context to BaseActivity.
     */
    private void applyReward(Mission mission, boolean collectForList) {
        for (Map.Entry<String, Long> reward: mission.getRewards().entrySet()) {
            if (reward.getValue() == 0) {
                continue;
            }

            PlayerCountry.getInstance().addResourcesByType(reward.getKey(), new BigDecimal(reward.getValue()));
            if (collectForList) {
                lastRewardList.add(new ParleyTradeItem(reward.getKey(), new BigDecimal(reward.getValue())));

                if (lastRewardList.size() == 1) {
                    if (reward.getKey().equals(IndustryType.GOLD.toString())) {
                        ((BaseActivity) GameEngineController.getContext()).startCloudAnimation(true, false, reward.getValue());
                    } else if (reward.getKey().equals(IndustryType.GEMS.toString())) {
                        ((BaseActivity) GameEngineController.getContext()).startCloudAnimation(false, true, reward.getValue());
                    }
                } else {
                    //2 clouds at once for gold and gems
                    if (lastRewardList.get(0).getNameType().equals(IndustryType.GEMS.toString())) {
                        ((BaseActivity) GameEngineController.getContext()).startCloudAnimation(false, true, lastRewardList.get(0).getAmmount().longValue());
                        continue;
                    }
                    if (lastRewardList.get(1).getNameType().equals(IndustryType.GEMS.toString())) {
                        ((BaseActivity) GameEngineController.getContext()).startCloudAnimation(false, true, lastRewardList.get(1).getAmmount().longValue());

                        if (lastRewardList.get(0).getNameType().equals(IndustryType.GOLD.toString())) {
                            ((BaseActivity) GameEngineController.getContext()).startCloudAnimation(true, false, lastRewardList.get(0).getAmmount().longValue());
                        }
                    }
                }
            } else {
                if (reward.getKey().equals(IndustryType.GEMS.toString())) {
                    ((BaseActivity) GameEngineController.getContext()).startCloudAnimation(false, true, reward.getValue());
                }
            }
        }
    }

    /**
     * Fills one free slot. Inactive tutorials in standard status go first, in list order;
     * TUTORIAL_TRADE is skipped while no country allows a trade agreement. Otherwise one mission
     * is drawn at random from catalogue missions that are inactive, have zero cooldown and are
     * possible. With no candidate, the slot stays empty until a later refill.
     */
    private void addMissionToShow() {
        if (standardMissionsShown.size() >= DEFAULT_MISSIONS_AMOUNT) {
            return;
        }

        for (int index = 0; index < tutorialMissions.size(); index++) {
            Mission mission = tutorialMissions.get(index);
            if (!mission.isActive() && mission.getStatus() == MISSION_STANDARD) {
                if (mission.getMissionType() == MissionType.TUTORIAL_TRADE && !DiplomacyController.getInstance().countriesWithTradeAgreementAvailable()) {
                    continue;
                }
                setStandardMissionActive(mission);
                return;
            }
        }

        updateAvailableResources(false);

        List<Mission> possibleMissions = new ArrayList<>();
        for (Mission mission: standardMissionsAll) {
            if (mission.isActive() || mission.getCooldown() != 0) {
                continue;
            }

            boolean isMissionPossible = isMissionPossible(mission.getMissionType(), mission.getObjectType());
            if (isMissionPossible) {
                possibleMissions.add(mission);
            }
        }

        if (possibleMissions.size() > 0) {
            int index = RandomHelper.randomBetween(0, possibleMissions.size() - 1);
            setStandardMissionActive(possibleMissions.get(index));
        }
    }

    /**
     * Rebuilds tutorial missions from shared preferences. The stored status defaults to challenge
     * or standard by type. A negative status means picked up or removed and is skipped. Status 0
     * restores a completed tutorial with its reward. TUTORIAL_FOUNDATION_OF_WELFARE is dropped and
     * set to -1 when GOLD_MINE is unavailable for the player's country.
     */
    public void initTutorialMission() {
        tutorialMissions = new ArrayList<>();
        for (int i = 0; i < MissionType.getTutorialMissions().length; i++) {
            MissionType missionType = MissionType.getTutorialMissions()[i];

            int defValue = MissionType.isChallengeTutorial(missionType) ? MISSION_CHALLENGE : MISSION_STANDARD;
            int status = GameEngineController.getShared().getInt(missionType.name(), defValue);
            if (status < MISSION_COMPLETE) {
                continue;
            }

            if (missionType == MissionType.TUTORIAL_FOUNDATION_OF_WELFARE && !CountryConstants.getAvailableById(FossilBuildingType.GOLD_MINE, PlayerCountry.getInstance().getId())) {
                GameEngineController.getShared().edit().putInt(MissionType.TUTORIAL_FOUNDATION_OF_WELFARE.name(), -1).apply();
                continue;
            }

            Mission mission = new Mission(generateUniqueId(), missionType, missionType.name(), status);
            tutorialMissions.add(mission);
            if (status == MISSION_COMPLETE) {
                setReward(mission);
                completeMissions.add(mission);
            }
        }
    }

    /**
     * Loads the map once, and again only when requestByUpdate is true; callers that pass false
     * rely on the cache.
     */
    private void updateAvailableResources(boolean requestByUpdate) {
        if (availableFossilResources == null || requestByUpdate) {
            availableFossilResources = CountriesController.getInstance().getAvailableFossilResources(PlayerCountry.getInstance().getId(), true);
        }
    }

    /**
     * Returns the first catalogue mission with this type and object, or null.
     */
    private Mission getStandardMissionByType(MissionType missionType, String objectType) {
        for (int i = 0; i < standardMissionsAll.size(); i++) {
            Mission mission = standardMissionsAll.get(i);
            if (mission.getMissionType().equals(missionType) && mission.getObjectType().equals(objectType)) {
                return mission;
            }
        }
        return null;
    }

    /**
     * Experience per pickup: 5 for any challenge type or challenge tutorial, 2 for the rest.
     */
    public int getExperienceForMission(MissionType type) {
        MissionType[] challengeMissions = MissionType.getChallengeMissions();
        for (MissionType missionType: challengeMissions) {
            if (missionType.equals(type)) {
                return 5;
            }
        }

        if (MissionType.isChallengeTutorial(type)) {
            return 5;
        }

        return 2;
    }

    /**
     * Counts shown standard missions plus active challenges, tutorial challenges included.
     */
    public int getAvailableMissionsAmount() {
        int result = standardMissionsShown.size() + getChallengeMissions().size();
        return result;
    }

    /**
     * One more than the highest order number on show, or 1 when nothing is shown. Example: orders
     * 1, 4 and 2 give 5, so the new mission sorts last.
     */
    private int getNextOrderNumber() {
        int max = 0;
        for (int i = 0; i < standardMissionsShown.size(); i++) {
            if (standardMissionsShown.get(i).getOrderNumber() > max) {
                max = standardMissionsShown.get(i).getOrderNumber();
            }
        }
        return ++max;
    }

    /**
     * Draws ids from RandomHelper.randomBetween(1, 10000) until one is unused among the standard,
     * complete and challenge missions.
     */
    private int generateUniqueId() {
        int id;
        do {
            id = RandomHelper.randomBetween(1, 10000);
        } while (idNotUnique(id));
        return id;
    }

    private boolean idNotUnique(int id) {
        boolean result = false;
        for (int i = standardMissionsAll.size() - 1; i >= 0; i--) {
            if (id == standardMissionsAll.get(i).getMissionId()) {
                result = true;
                break;
            }
        }
        for (int i = completeMissions.size() - 1; i >= 0; i--) {
            if (id == completeMissions.get(i).getMissionId()) {
                result = true;
                break;
            }
        }
        for (int i = challengeMissions.size() - 1; i >= 0; i--) {
            if (id == challengeMissions.get(i).getMissionId()) {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * Gives each new mission an id that is unique only within externalList and appends it there;
     * this controller's own lists are left unchanged.
     */
    public void addMissionsToExternalList(List<Mission> externalList, List<Mission> newMissions) {
        for (int i = 0; i < newMissions.size(); i++) {
            Mission mission = newMissions.get(i);
            mission.setMissionId(generateUniqueId(externalList));
            externalList.add(mission);
        }
    }

    private int generateUniqueId(List<Mission> externalList) {
        int id;
        do {
            id = RandomHelper.randomBetween(1, 10000);
        } while (idNotUnique(externalList, id));
        return id;
    }

    private boolean idNotUnique(List<Mission> externalList, int id) {
        boolean result = false;
        for (int i = externalList.size() - 1; i >= 0; i--) {
            if (id == externalList.get(i).getMissionId()) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Keeps the trade tutorial if any diplomacy asset has a trade agreement equal to 1. Otherwise
     * it removes TUTORIAL_TRADE from the shown and tutorial lists, sets it to -1 so it is not
     * rebuilt, and refills the slot.
     */
    public void deleteTradeMission() {
        List<DiplomacyAssets> list = DiplomacyController.getInstance().getDiplomacyAssets();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getHasTradeAgreement() == 1) {
                return;
            }
        }

        for (int i = tutorialMissions.size() - 1; i >= 0; i--) {
            Mission mission = tutorialMissions.get(i);
            if (mission.getMissionType().equals(MissionType.TUTORIAL_TRADE)) {
                standardMissionsShown.remove(mission);
                tutorialMissions.remove(mission);
                GameEngineController.getShared().edit().putInt(MissionType.TUTORIAL_TRADE.name(), -1).apply();
                addMissionToShow();
                updateInterface();
                break;
            }
        }
    }

    /**
     * Withdraws an active tutorial challenge of this type once it is no longer possible. The
     * object type is passed as null, which the tutorial cases of isMissionPossible do not read.
     * The tutorial keeps its challenge status, so setChallengeToShow skips it while it stays
     * impossible and picks another challenge.
     */
    public void checkTutorialChallengeAvailability(MissionType missionType) {
        for (int i = 0; i < tutorialMissions.size(); i++) {
            Mission mission = tutorialMissions.get(i);
            if (mission.isActive() && mission.getMissionType().equals(missionType)) {
                boolean isPossible = isMissionPossible(missionType, null);
                if (!isPossible) {
                    mission.setActive(false);
                    mission.clearRewards();
                    setChallengeToShow();
                    updateInterface();
                    break;
                }
            }
        }
    }
}
