/*
 * Tracks the player's religion and the missionary campaigns sent to other countries, keeping them
 * together in one list of Religion records that is loaded from and saved to ReligionRepository.
 * The player's record is found by the player's country id, and the bonus getters read it only once
 * no religion change is pending. Each day, dayChangedEvent counts down every pending record. The
 * player's record finishes through endZeroDay; a foreign record finishes through
 * endZeroDayMissionary, which removes it and rolls for conversion. Campaigns start from the
 * confirmation dialog built in showMissionaryDialog, and they appear on the map as MilitaryAction
 * movements.
 */
package com.garvavo.modernage.controllers;

import android.content.Context;
import android.os.Bundle;

import com.garvavo.modernage.CountryConstants;
import com.garvavo.modernage.CountryDistances;
import com.garvavo.modernage.R;
import com.garvavo.modernage.activities.BaseActivity;
import com.garvavo.modernage.adapters.ResourceCostAdapter;
import com.garvavo.modernage.dialogs.AnnexedCountryDialog;
import com.garvavo.modernage.enums.AchievementType;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.enums.FossilBuildingType;
import com.garvavo.modernage.enums.IndustryType;
import com.garvavo.modernage.enums.InfoMessageType;
import com.garvavo.modernage.enums.MessageCategory;
import com.garvavo.modernage.enums.MessageType;
import com.garvavo.modernage.enums.MilitaryActionType;
import com.garvavo.modernage.enums.MissionType;
import com.garvavo.modernage.enums.OtherResourceType;
import com.garvavo.modernage.enums.ReligionType;
import com.garvavo.modernage.fragments.ReligionMissionaryFragment;
import com.garvavo.modernage.interfaces.IActionComplete;
import com.garvavo.modernage.messages.InfoMessage;
import com.garvavo.modernage.messages.Message;
import com.garvavo.modernage.models.AnnexedCountry;
import com.garvavo.modernage.models.Country;
import com.garvavo.modernage.models.MilitaryAction;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.models.Religion;
import com.garvavo.modernage.observer.GameControllerObserver;
import com.garvavo.modernage.repository.ReligionRepository;
import com.garvavo.modernage.updated.AnnexedCountryUpdated;
import com.garvavo.modernage.updated.MilitaryActionsUpdated;
import com.garvavo.modernage.utils.BundleUtil;
import com.garvavo.modernage.utils.RandomHelper;
import com.garvavo.modernage.utils.ResByName;
import com.garvavo.modernage.utils.StorageListener;
import com.garvavo.modernage.utils.UpdatesListener;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ReligionController implements GameControllerObserver {

    /**
     * The player's own record. It is the same object that sits in religionList, so changes made
     * through either one are seen by both.
     */
    private Religion religion;
    /**
     * Holds the player's record, the missionary campaign records (one per target country id) and
     * possibly a record with country id -1, which the constructor reads as a world default.
     */
    private List<Religion> religionList;

    private static ReligionController ourInstance;

    /**
     * Builds the player's record if none was saved. It copies the religion and countdown from the
     * country -1 record when that record has a religion. Otherwise it takes the default from
     * CountryConstants.religions, indexed by the player's country id, with no countdown. A saved
     * record with a null religion gets the same default.
     */
    private ReligionController() {
        religionList = new ReligionRepository().load();
        if (religionList == null) {
            religionList = new ArrayList<>();
        }

        religion = getReligionByCountryId(PlayerCountry.getInstance().getId());

        if (religion == null) {
            religion = new Religion();
            Religion worldReligion = getReligionByCountryId(-1);
            if (worldReligion == null || worldReligion.getCurrentReligion() == null) {
                religion.setCurrentReligion(ReligionType.values()[CountryConstants.religions[PlayerCountry.getInstance().getId()]]);
                religion.setDaysToReligionChange(0);
            } else {
                religion.setCurrentReligion(worldReligion.getCurrentReligion());
                religion.setDaysToReligionChange(worldReligion.getDaysToReligionChange());
            }
            religion.setCountryId(PlayerCountry.getInstance().getId());
            religionList.add(religion);
            new ReligionRepository().save(religion);
        } else {
            if (religion.getCurrentReligion() == null) {
                religion.setCurrentReligion(ReligionType.values()[CountryConstants.religions[PlayerCountry.getInstance().getId()]]);
                religion.setDaysToReligionChange(0);
            }
        }
    }

    public static ReligionController getInstance() {
        if (ourInstance == null) {
            ourInstance = new ReligionController();
        }
        return ourInstance;
    }

    /**
     * Only clears the static reference, so the next getInstance call builds a new controller and
     * reloads the list from the repository.
     */
    public void reset() {
        ourInstance = null;
    }

    public List<Religion> getReligionList() {
        return religionList;
    }

    /**
     * Linear search that returns the first record with a matching country id, or null. Campaign
     * records share the id space with the player's record.
     */
    public Religion getReligionByCountryId(int idCountry) {
        for (int i = 0; i < religionList.size(); i++) {
            if (religionList.get(i).getCountryId() == idCountry) {
                return religionList.get(i);
            }
        }
        return null;
    }

    public Religion getReligion() {
        return religion;
    }

    public int getDaysToReligionChange() {
        return religion.getDaysToReligionChange();
    }

    /**
     * A religion grants its bonus only after the switch finishes. While getDaysToReligionChange is
     * above 0, every coefficient getter below returns its neutral value (zero or one).
     */
    public boolean isCurrentReligion(ReligionType type) {
        return religion.getDaysToReligionChange() == 0 && religion.getCurrentReligion() == type;
    }

    public BigDecimal getProductionSpeedCoeff() {
        if (isCurrentReligion(ReligionType.DAOISM)) {
            return BigDecimal.valueOf(0.05);
        }
        return BigDecimal.ZERO;
    }

    public BigDecimal getFoodAndResourcesSpeed() {
        if (isCurrentReligion(ReligionType.ISLAM)) {
            return BigDecimal.valueOf(0.1);
        }
        return BigDecimal.ZERO;
    }

    public BigDecimal getBasePriceSellCoeff() {
        if (isCurrentReligion(ReligionType.JUDAISM)) {
            return BigDecimal.valueOf(1.05);
        }
        return BigDecimal.ONE;
    }

    public BigDecimal getBasePriceBuyCoeff() {
        if (isCurrentReligion(ReligionType.JUDAISM)) {
            return BigDecimal.valueOf(0.95);
        }
        return BigDecimal.ONE;
    }

    public BigDecimal getArmyDefense() {
        if (isCurrentReligion(ReligionType.ORTHODOXY)) {
            return BigDecimal.valueOf(1.1);
        }
        return BigDecimal.ONE;
    }

    public BigDecimal getAttackArmy() {
        if (isCurrentReligion(ReligionType.CATHOLICS)) {
            return BigDecimal.valueOf(1.1);
        }
        return BigDecimal.ONE;
    }


    public BigDecimal getBuildSpeedCoeff() {
        if (isCurrentReligion(ReligionType.PROTESTANTISM)) {
            return BigDecimal.valueOf(1.1);
        }
        return BigDecimal.ONE;
    }

    public Double getStudyTimeCoef() {
        if (isCurrentReligion(ReligionType.SCIENTIFIC_ATHEISM)) {
            return 0.9;
        }
        return 1.0;
    }

    /**
     * Buddhism makes a positive bonus larger and a zero or negative bonus smaller in size. For
     * example, 0.2 becomes 0.21, and -0.2 becomes -0.2 / 1.05, which is about -0.190476 at 6
     * decimal places. new BigDecimal(1.05) carries the exact binary value of the double, so
     * results differ slightly from the decimal 1.05.
     */
    public BigDecimal getFertilityBonus(BigDecimal bonus) {
        if (isCurrentReligion(ReligionType.BUDDHISM)) {
            if (bonus.compareTo(BigDecimal.ZERO) > 0) {
                bonus = bonus.multiply(new BigDecimal(1.05));
            } else {
                bonus = bonus.divide(new BigDecimal(1.05), 6, BigDecimal.ROUND_HALF_EVEN);
            }
        }
        return bonus;
    }

    public double getConstructionCost() {
        if (isCurrentReligion(ReligionType.SHINTOISM)) {
            return 0.9;
        }
        return 1.0;
    }

    public BigDecimal getTaxProfit() {
        if (isCurrentReligion(ReligionType.CONFUCIANISM)) {
            return BigDecimal.valueOf(1.1);
        }
        return BigDecimal.ONE;
    }

    public BigDecimal getArmyDraftSpeed() {
        if (isCurrentReligion(ReligionType.HINDUISM)) {
            return BigDecimal.valueOf(0.9);
        }
        return BigDecimal.ONE;
    }

    /*
     * Обновление коэф для времени постройки,
     * при смене религии на более быструю ускоряем все .
     * при смене на более медленную, замедляем
     */

    public void updateBuildingSpeedCoeff(BigDecimal oldCoeff) {
        BigDecimal newCoeff = BigDecimal.ONE;
        if (getBuildSpeedCoeff().compareTo(oldCoeff) > 0) { // увеличили скорость постройки

            newCoeff = getBuildSpeedCoeff().divide(oldCoeff, 3, RoundingMode.UP);

        } else if (getBuildSpeedCoeff().compareTo(oldCoeff) < 0) { // уменьшили скорость постройки

            BigDecimal oldCoeffTemp = new BigDecimal(2).subtract(getBuildSpeedCoeff());
            BigDecimal newCoeffTemp = new BigDecimal(2).subtract(oldCoeff);
            BigDecimal resultTemp = oldCoeffTemp.divide(newCoeffTemp, 3, RoundingMode.UP);
            newCoeff = new BigDecimal(2).subtract(resultTemp);
        }
        GameEngineController.getInstance().getFossilBuildingController().changeDaysLeft(newCoeff);
        GameEngineController.getInstance().getDomesticBuildingController().changeDaysLeft(newCoeff);
    }


    //Cycle where religion changes

    @Override
    public synchronized void dayChangedEvent(Date date) {
        // Indexes the list directly because endZeroDayMissionary removes the current element while
        // the loop is running.
        for (int i = 0; i < religionList.size(); i++) {
            Religion religion = religionList.get(i);

            int daysLeft = religion.getDaysToReligionChange();

            if (daysLeft > 0) {

                // Only the player's record is a real religion change. Every other pending record
                // is a missionary campaign.
                if (religion.getCountryId() == PlayerCountry.getInstance().getId()) {
                    daysLeft--;

                    // Reaching 0 is handled by endZeroDay, which sets the countdown itself. This
                    // ordering lets endZeroDay read the build coefficient while the change still
                    // counts as pending.
                    if (daysLeft == 0) {
                        endZeroDay(religion);
                    } else {
                        religion.setDaysToReligionChange(daysLeft);
                    }

                } else {

                    daysLeft--;
                    religion.setDaysToReligionChange(daysLeft);

                    // Keeps the map movement's remaining days in step with the countdown that was
                    // just decreased.
                    GameEngineController.getInstance().getMapController().updateMovement(religion.getCountryId(),
                            MilitaryActionType.MISSIONARY_WORK, religion.getDaysToReligionChange());

                    if (religion.getDaysToReligionChange() == 0) {
                        endZeroDayMissionary(religion);
                        // The finished campaign was removed from religionList, so the next element
                        // moved into index i. Stepping back keeps the loop from skipping it.
                        i--;
                    }
                }

                GameEngineController.addUpdateToDB(religion);
            }

        }
    }


    /**
     * oldCoeff is read while the countdown is still above 0, so getBuildSpeedCoeff returns ONE.
     * After the countdown is set to 0, it returns the new religion's value. For Protestantism,
     * building days are then rescaled by 1.1 / 1 = 1.100. The achievement and mission checks run
     * even when religion is null.
     */
    public void endZeroDay(Religion religion) {
        if (religion != null) {
            BigDecimal oldCoeff = getBuildSpeedCoeff();
            religion.setDaysToReligionChange(0);
            updateBuildingSpeedCoeff(oldCoeff);
            new ReligionRepository().update(religion);
        }

        // Applies the religion achievement only when the local achievement counter for religion is
        // still 0.
        if (GameEngineController.getInstance().getAchievementController().getLocalAchievements().getReligion() == 0) {
            AchievementController.getInstance().applyAchievement(AchievementType.RELIGION);
        }

        MissionsController.getInstance().checkMissionForCompletion(MissionType.PRODUCE,
                FossilBuildingType.POWER_PLANT.toString(), 1);
    }


    //Missionary work

    public void addMissionaryCampaign(int countryId) {
        Religion religion = new Religion();

        religion.setCountryId(countryId);
        religion.setCurrentReligion(this.religion.getCurrentReligion());
        int days = CountryDistances.getDistancePlayer(countryId, 0.25);
        religion.setDaysToReligionChange(days);
        religionList.add(religion);
        new ReligionRepository().save(religion);

        UpdatesListener.update(MilitaryActionsUpdated.class);

        GameEngineController.getInstance().getMapController().addMovement(createMilitaryAction(religion));
    }

    /**
     * Removes the campaign first, then succeeds on a single random roll below 50 out of 0..100.
     * For an annexed territory, success sets its religion and lowers its tension by 25 plus a
     * random 0..75. Otherwise, success converts the country and every territory annexed by it, and
     * counts toward the missionary mission. Either way, a success or fail message and a news item
     * are posted.
     */
    public void endZeroDayMissionary(Religion religion) {
        deleteMissionaryCampaign(religion);

        Context context = GameEngineController.getContext();
        String type;
        if (RandomHelper.randomBetween(0, 100) < 50) {
            if (AnnexationController.getInstance().getAnnexedCountryById(religion.getCountryId()) != null) {
                AnnexationController.getInstance().updateReligion(religion.getCurrentReligion(), religion.getCountryId());
                int randomTensity = RandomHelper.randomBetween(0, 75) + 25;
                AnnexationController.getInstance().decreaseTensity(religion.getCountryId(), randomTensity);

                UpdatesListener.updateFrag(AnnexedCountryDialog.class, Integer.valueOf(AnnexationController.getInstance().tensityChangeGlobal));
            } else {
                CountriesController.getInstance().updateReligion(religion.getCountryId());
                List<AnnexedCountry> list = AnnexationController.getInstance().getAnnexedByCountryId(religion.getCountryId());

                for (int i = 0; i < list.size(); i++) {
                    AnnexationController.getInstance().updateReligion(religion.getCurrentReligion(), list.get(i).getCountryId());
                }

                MissionsController.getInstance().checkMissionForCompletion(MissionType.MISSIONARY_WORK,
                        MissionType.MISSIONARY_WORK.toString(), 1);
            }
            type = InfoMessageType.MISSIONARY_SUCCESS.toString();

            ((BaseActivity) context).checkOnReligionVictory();
        } else {
            type = InfoMessageType.MISSIONARY_FAIL.toString();
        }

        Message message = new InfoMessage();
        message.category = MessageCategory.COMMON;
        message.type = MessageType.MISSIONARY_WORK;
        message.countryId = religion.getCountryId();

        // Annexed territories take their name from the annexation record. Other targets take it
        // from CountriesController, which must return a country for this id or the call fails.
        if (AnnexationController.getInstance().getAnnexedCountryById(religion.getCountryId()) != null) {
            message.countryName = AnnexationController.getInstance().getAnnexedCountryById(religion.getCountryId()).getNonLocaleName();
        } else {
            message.countryName = CountriesController.getInstance().getCountryById(religion.getCountryId()).getName();
        }
        message.resType = type;
        GameEngineController.getInstance().getMessagesController().addMessage(message);
        NewsController.getInstance().addNews(context.getString(R.string.missionaries_returned), 104);
        UpdatesListener.update(AnnexedCountryUpdated.class);
        UpdatesListener.updateFrag(ReligionMissionaryFragment.class);
    }

    /**
     * An empty name marks the country -1 record, and createMilitaryAction turns that into no
     * action. Annexed territories use the record's name; other countries use a string resource
     * found by their id.
     */
    private String getTerritoryName(Religion religionCampaign) {
        if (religionCampaign.getCountryId() == -1) {
            return "";
        } else {
            if (AnnexationController.getInstance().getAnnexedCountryById(religionCampaign.getCountryId()) != null) {
                return AnnexationController.getInstance().getAnnexedCountryById(religionCampaign.getCountryId()).getName();
            } else {
                return ResByName.stringById(religionCampaign.getCountryId());
            }
        }
    }

    /**
     * Keeps the in-memory list, the database and the map movement in sync. The list removal uses
     * Religion equality, so the exact object from the list should be passed in.
     */
    public void deleteMissionaryCampaign(Religion religion) {
        religionList.remove(religion);
        new ReligionRepository().deleteInTransaction(religion);
        GameEngineController.getInstance().getMapController().deleteMovement(religion.getCountryId(),
                MilitaryActionType.MISSIONARY_WORK);
    }

    /**
     * Lists every campaign except the player's own record, walking the list from the end. Records
     * that createMilitaryAction rejects are dropped.
     */
    public List<MilitaryAction> getActions() {
        List<MilitaryAction> list = new ArrayList<>();

        for (int i = religionList.size() - 1; i >= 0; i--) {
            Religion religion = religionList.get(i);

            if (religion.getCountryId() != this.religion.getCountryId()) {
                MilitaryAction militaryAction = createMilitaryAction(religion);
                if (militaryAction != null) {
                    list.add(militaryAction);
                }
            }
        }
        return list;
    }

    /**
     * The country id doubles as the action's unique id, which fits only while a country has at
     * most one campaign. showMissionaryDialog keeps that rule.
     */
    private MilitaryAction createMilitaryAction(Religion religionCampaign) {
        String countryName = getTerritoryName(religionCampaign);

        if (countryName.equals("")) {
            return null;
        }

        int target = religionCampaign.getCountryId();

        MilitaryAction action = new MilitaryAction();
        action.setType(MilitaryActionType.MISSIONARY_WORK);
        action.setCountryName(countryName);
        action.setCountryId(target);
        action.setFinishDate(CalendarController.getInstance().getFormatTime(religionCampaign.getDaysToReligionChange()));

        action.setUniqueId(religionCampaign.getCountryId());

        action.setDaysLeft(religionCampaign.getDaysToReligionChange());
        // Total days is the larger of the full travel distance and the days left. This keeps the
        // remaining time from exceeding the total, for example for a record saved with a longer
        // countdown.
        action.setTotalDays(Math.max(CountryDistances.getDistancePlayer(religionCampaign.getCountryId(), 0.25), religionCampaign.getDaysToReligionChange()));

        return action;
    }

    /**
     * One gold per 75 people, rounded half up to a whole number, with a floor of 500. A population
     * of 75,000 costs 1,000; a population of 30,000 gives 400, which is raised to 500.
     */
    public BigDecimal getMissionaryCost(BigDecimal population) {

        return population.divide(new BigDecimal(75), 0, BigDecimal.ROUND_HALF_UP).max(new BigDecimal(500));
    }

    /**
     * Returns true as soon as any country from getCountryNonSort has a religion that differs from
     * the player's current one, even one whose change is still pending.
     */
    public boolean isFreeCountryWithDifferentReligion() {
        ReligionType playerReligion = getReligion().getCurrentReligion();
        for (Country country : CountriesController.getInstance().getCountryNonSort()) {
            if (!country.getReligion().equals(playerReligion)) {
                return true;
            }
        }
        return false;
    }

    public void showMissionaryDialog(final Country country, final IActionComplete iActionComplete) {
        // A country that already has a campaign record does not get a second one. Instead, the
        // INSTANT_BUILD event is fired for its missionary action.
        if (getInstance().getReligionByCountryId(country.getId()) != null) {
            GameEngineController.onEvent(EventType.INSTANT_BUILD,
                    new BundleUtil().type(MilitaryActionType.MISSIONARY_WORK.name()).id(country.getId()).get());
        } else {
            final Bundle bundle = new BundleUtil().res(R.drawable.bg_missionary).mes(R.string.description_missionary_work).get();
            final BigDecimal price = getInstance().getMissionaryCost(new BigDecimal(country.getMainResources().getPopulation()));

            bundle.putSerializable("valueOne", price);
            // A shortfall in gold only colours the price dark red; it does not block confirmation.
            // The payment step is left to buyResourceOnGems.
            if (!PlayerCountry.getInstance().getHaveResourcesByType(IndustryType.GOLD, price)) {
                bundle.putInt("valueOneColor", R.color.colorDarkRed);
            }

            // The confirm callback is stored in StorageListener, and its key travels in the bundle
            // as idConfirm. The campaign starts, and iActionComplete is told, only inside the
            // buyResourceOnGems completion callback.
            bundle.putInt("idConfirm", StorageListener.put(() -> {
                ResourceCostAdapter resourceCostAdapter = new ResourceCostAdapter(1);
                resourceCostAdapter.addResource(OtherResourceType.GOLD, price);

                GemsInstantController.getInstance().buyResourceOnGems(resourceCostAdapter, country.getId(), 0, () -> {
                    getInstance().addMissionaryCampaign(country.getId());
                    GameEngineController.onEvent(EventType.BASE_INFO,
                            new BundleUtil().mes(R.string.diplomacy_missionaries_dispatched).res(R.drawable.bg_missionary).get());

                    if (iActionComplete != null) {
                        iActionComplete.actionComplete(country.getId());
                    }
                });
            }));

            GameEngineController.onEvent(EventType.BASE_CONFIRM_MILITARY, bundle);
        }
    }
}
