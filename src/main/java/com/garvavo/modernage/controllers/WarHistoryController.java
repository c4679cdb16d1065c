/*
 * Keeps the war records in a list that is loaded once from WarHistoryRepository, and writes each
 * change back to it: a save on add, a delete on prune. addWarHistory stamps each record with the
 * current game date as a formatted string. isCountryAttackedPlayer and getWarsByCountry scan the
 * list, and dayChangedEvent drops records older than ten years from CalendarController's current
 * date. One shared instance comes from getInstance.
 */
package com.garvavo.modernage.controllers;

import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.models.WarHistory;
import com.garvavo.modernage.observer.GameControllerObserver;
import com.garvavo.modernage.repository.WarHistoryRepository;
import com.garvavo.modernage.utils.DateFormatHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Records every war (invader, target, game date) for the country screens and the bots' memory of
 * who attacked the player. Entries older than ten game years are dropped.
 */
public class WarHistoryController implements GameControllerObserver {

    private static final int KEEP_YEARS = 10;

    private static WarHistoryController ourInstance;

    private final List<WarHistory> warHistoryList;

    private WarHistoryController() {
        List<WarHistory> stored = new WarHistoryRepository().listAll();
        // A null result from the repository becomes an empty list, so the scans never need a null
        // check.
        warHistoryList = stored == null ? new ArrayList<>() : stored;
    }

    public static WarHistoryController getInstance() {
        if (ourInstance == null) {
            ourInstance = new WarHistoryController();
        }
        return ourInstance;
    }

    public void reset() {
        // The next getInstance builds a new controller and reloads from the repository; references
        // to the old list keep the old data.
        ourInstance = null;
    }

    public List<WarHistory> getWarHistoryList() {
        return warHistoryList;
    }

    public void addWarHistory(int invaderId, int targetId) {
        WarHistory war = new WarHistory();
        war.setInvaderId(invaderId);
        war.setTargetId(targetId);
        // The date is stored as text; dayChangedEvent reads it back with the matching parse
        // helper.
        war.setDate(DateFormatHelper.formatDateCountryUpdate(CalendarController.getInstance().getCurrentDateTime()));
        warHistoryList.add(war);
        new WarHistoryRepository().save(war);
    }

    public boolean isCountryAttackedPlayer(int countryId) {
        int playerId = PlayerCountry.getInstance().getId();
        for (WarHistory war : warHistoryList) {
            // Only this direction counts: a war the player started against the country returns
            // false.
            if (war.getInvaderId() == countryId && war.getTargetId() == playerId) {
                return true;
            }
        }
        return false;
    }

    /** The ids of the countries the country was at war with, oldest war first. */
    public Set<Integer> getWarsByCountry(int countryId) {
        // The set drops repeats and keeps first-seen order, so wars with 5, 7 and 5 give {5, 7}.
        Set<Integer> enemies = new LinkedHashSet<>();
        for (WarHistory war : warHistoryList) {
            if (war.getInvaderId() == countryId) {
                enemies.add(war.getTargetId());
            } else if (war.getTargetId() == countryId) {
                enemies.add(war.getInvaderId());
            }
        }
        return enemies;
    }

    @Override
    public void dayChangedEvent(Date currentDate) {
        // Cloned so that subtracting years leaves the controller's own calendar unchanged.
        Calendar limit = (Calendar) CalendarController.getInstance().getCurrentDate().clone();
        limit.add(Calendar.YEAR, -KEEP_YEARS);
        // Walking backwards keeps remove(i) from shifting entries that are not yet visited.
        for (int i = warHistoryList.size() - 1; i >= 0; i--) {
            WarHistory war = warHistoryList.get(i);
            Date date = DateFormatHelper.parseDateCountryUpdate(war.getDate());
            // A date that fails to parse is never pruned. The test is strict, so a record dated
            // exactly at the limit stays.
            if (date != null && date.before(limit.getTime())) {
                warHistoryList.remove(i);
                new WarHistoryRepository().delete(war);
            }
        }
    }
}
