/*
 * Keeps the mercenary campaigns in a list loaded from MercenariesRepository and shows each one on
 * the map as a MERCENARIES movement under the campaign's id. addMercenariesCampaign appends a
 * campaign, saves it and adds its movement. dayChangedEvent counts every campaign down by a day
 * and either updates its movement and queues a database write or, at zero, passes it to
 * endZeroDay. endZeroDay deletes the campaign from the list, the repository and the map, applies
 * its effect to the target country and posts a news item. The list, the repository rows and the
 * map movements all use the same id, and removal in this class always goes through delete so the
 * three stay in step.
 */
package com.garvavo.modernage.controllers;

import com.garvavo.modernage.CountryDistances;
import com.garvavo.modernage.R;
import com.garvavo.modernage.enums.MilitaryActionType;
import com.garvavo.modernage.models.AnnexedCountry;
import com.garvavo.modernage.models.ArmyUnit;
import com.garvavo.modernage.models.Country;
import com.garvavo.modernage.models.Mercenaries;
import com.garvavo.modernage.models.MilitaryAction;
import com.garvavo.modernage.observer.GameControllerObserver;
import com.garvavo.modernage.repository.MercenariesRepository;
import com.garvavo.modernage.updated.AnnexedCountryUpdated;
import com.garvavo.modernage.updated.MilitaryActionsUpdated;
import com.garvavo.modernage.utils.RandomHelper;
import com.garvavo.modernage.utils.ResByName;
import com.garvavo.modernage.utils.UpdatesListener;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Mercenaries hired against a country. Type 0 calms an annexed province (its tension falls);
 * type 1 arms a coup in a free country (its army loses a share). A campaign travels a quarter of
 * the way's days and acts when they run out.
 */
public class MercenariesController implements GameControllerObserver {

    /**
     * A province campaign lowers an annexed country's tension; endZeroDay treats every type other
     * than TYPE_PROVINCE as a coup.
     */
    public static final int TYPE_PROVINCE = 0;
    public static final int TYPE_COUP = 1;

    private static MercenariesController ourInstance;

    /**
     * Live list, also handed out by getMercenariesList; loops that may call delete walk over a
     * copy of it because delete removes entries.
     */
    private final List<Mercenaries> mercenariesList;

    private MercenariesController() {
        List<Mercenaries> stored = new MercenariesRepository().listAll();
        // A null from the repository gives an empty list, so no other method needs a null check.
        mercenariesList = stored == null ? new ArrayList<>() : stored;
    }

    public static MercenariesController getInstance() {
        if (ourInstance == null) {
            ourInstance = new MercenariesController();
        }
        return ourInstance;
    }

    /**
     * The next getInstance call builds a new controller and reloads the campaigns from the
     * repository.
     */
    public void reset() {
        ourInstance = null;
    }

    public List<Mercenaries> getMercenariesList() {
        return mercenariesList;
    }

    public Mercenaries getMercenariesById(int mercenariesId) {
        for (Mercenaries mercenaries : mercenariesList) {
            if (mercenaries.getMercenariesId() == mercenariesId) {
                return mercenaries;
            }
        }
        return null;
    }

    /**
     * Returns the first matching campaign in list order; further campaigns against the same
     * country are reached only by deleteAllMercenariesCampaign.
     */
    public Mercenaries getMercenariesByTargetCountryId(int countryId) {
        for (Mercenaries mercenaries : mercenariesList) {
            if (mercenaries.getTargetCountryId() == countryId) {
                return mercenaries;
            }
        }
        return null;
    }

    public boolean isCampaignToCountry(int countryId) {
        return getMercenariesByTargetCountryId(countryId) != null;
    }

    /** The id of the campaign against the country, -1 when none runs. */
    public int getIdByCountry(int countryId) {
        Mercenaries mercenaries = getMercenariesByTargetCountryId(countryId);
        // -1 never clashes with a real id because new ids start at 1.
        return mercenaries == null ? -1 : mercenaries.getMercenariesId();
    }

    /** Sends mercenaries of the type towards the country and returns the campaign's id. */
    public int addMercenariesCampaign(int countryId, int type) {
        // The new id is one above the highest in the list, so an empty list gives 1. If ids 1, 2
        // and 3 exist and 3 is deleted, the next campaign gets 3 again.
        int maxId = 0;
        for (Mercenaries mercenaries : mercenariesList) {
            maxId = Math.max(maxId, mercenaries.getMercenariesId());
        }
        // Travel days are the value getDistancePlayer returns with factor 0.25, raised to at least
        // 1, so every campaign lives through at least one day change.
        int days = Math.max(1, CountryDistances.getDistancePlayer(countryId, 0.25));
        Mercenaries mercenaries = new Mercenaries();
        mercenaries.setMercenariesId(maxId + 1);
        mercenaries.setTargetCountryId(countryId);
        mercenaries.setType(type);
        mercenaries.setDaysLeft(days);
        // Total and remaining days start equal; only daysLeft is counted down.
        mercenaries.setTotalDays(days);
        mercenariesList.add(mercenaries);
        new MercenariesRepository().save(mercenaries);
        // The movement gets the campaign's id so updateMovement and deleteMovement can find it
        // later.
        GameEngineController.getInstance().getMapController().addMovement(createMilitaryAction(mercenaries));
        UpdatesListener.update(MilitaryActionsUpdated.class);
        return mercenaries.getMercenariesId();
    }

    /** The mercenaries reach their target now and do their work. */
    public void endZeroDay(Mercenaries mercenaries) {
        if (mercenaries == null) {
            return;
        }
        // The campaign is removed before its effect runs, so it disappears even when the target is
        // no longer annexed or no longer found.
        delete(mercenaries);
        int countryId = mercenaries.getTargetCountryId();
        if (mercenaries.getType() == TYPE_PROVINCE) {
            // Tension only falls while the country is still annexed; the drop comes from
            // randomBetween(20, 50).
            if (AnnexationController.getInstance().getAnnexedCountryById(countryId) != null) {
                AnnexationController.getInstance().decreaseTensity(countryId, RandomHelper.randomBetween(20, 50));
                UpdatesListener.update(AnnexedCountryUpdated.class);
            }
        } else {
            Country country = CountriesController.getInstance().getCountryById(countryId);
            if (country != null) {
                // The share each unit keeps is one minus a draw from randomBetween(10, 30) divided
                // by 100. A draw of 20 keeps 0.8, so an amount of "1234" becomes 987.2, rounded
                // down to "987".
                BigDecimal kept = BigDecimal.ONE.subtract(BigDecimal.valueOf(RandomHelper.randomBetween(10, 30) / 100.0));
                for (ArmyUnit unit : country.getArmyUnits()) {
                    unit.setAmount(new BigDecimal(unit.getAmount()).multiply(kept).setScale(0, RoundingMode.DOWN).toPlainString());
                }
                country.setUpateLastDateArmy(true);
            }
        }
        // The news is posted after either branch, even when the target was gone and nothing
        // changed.
        NewsController.getInstance().addNews(GameEngineController.getString(R.string.title_mercenaries_completed_task), 104);
    }

    /**
     * Drops the campaign from the list, its repository row by id and its map movement, then tells
     * listeners that military actions changed.
     */
    private void delete(Mercenaries mercenaries) {
        mercenariesList.remove(mercenaries);
        new MercenariesRepository().delete(mercenaries.getMercenariesId());
        GameEngineController.getInstance().getMapController().deleteMovement(mercenaries.getMercenariesId(), MilitaryActionType.MERCENARIES);
        UpdatesListener.update(MilitaryActionsUpdated.class);
    }

    /** Cancels every campaign against the country, as when it is annexed. */
    public void deleteAllMercenariesCampaign(int countryId) {
        // Iterates over a copy because delete removes from mercenariesList.
        for (Mercenaries mercenaries : new ArrayList<>(mercenariesList)) {
            if (mercenaries.getTargetCountryId() == countryId) {
                delete(mercenaries);
            }
        }
    }

    private MilitaryAction createMilitaryAction(Mercenaries mercenaries) {
        int countryId = mercenaries.getTargetCountryId();
        AnnexedCountry annexed = AnnexationController.getInstance().getAnnexedCountryById(countryId);
        MilitaryAction action = new MilitaryAction();
        action.setType(MilitaryActionType.MERCENARIES);
        action.setUniqueId(mercenaries.getMercenariesId());
        action.setCountryId(countryId);
        // An annexed target shows its annexed record's name; otherwise the name comes from the
        // string resource looked up by country id.
        action.setCountryName(annexed != null ? annexed.getName() : ResByName.stringById(countryId));
        action.setDaysLeft(mercenaries.getDaysLeft());
        // Taking the larger value keeps daysLeft from ever exceeding totalDays in the action.
        action.setTotalDays(Math.max(mercenaries.getTotalDays(), mercenaries.getDaysLeft()));
        action.setFinishDate(CalendarController.getInstance().getFormatTime(mercenaries.getDaysLeft()));
        return action;
    }

    public List<MilitaryAction> getActions() {
        List<MilitaryAction> actions = new ArrayList<>();
        // Walks the list backwards, so the last entry comes first.
        for (int i = mercenariesList.size() - 1; i >= 0; i--) {
            actions.add(createMilitaryAction(mercenariesList.get(i)));
        }
        return actions;
    }

    @Override
    public void dayChangedEvent(Date currentDate) {
        // Works on a copy because endZeroDay removes entries. The decrement comes first, so a
        // one-day campaign ends on the next day change.
        for (Mercenaries mercenaries : new ArrayList<>(mercenariesList)) {
            mercenaries.setDaysLeft(mercenaries.getDaysLeft() - 1);
            // Using <= 0 also ends campaigns stored with zero or negative days. An ended campaign
            // gets no database update, since delete has already removed its row.
            if (mercenaries.getDaysLeft() <= 0) {
                endZeroDay(mercenaries);
            } else {
                GameEngineController.getInstance().getMapController().updateMovement(mercenaries.getMercenariesId(),
                        MilitaryActionType.MERCENARIES, mercenaries.getDaysLeft());
                GameEngineController.addUpdateToDB(mercenaries);
            }
        }
    }
}
