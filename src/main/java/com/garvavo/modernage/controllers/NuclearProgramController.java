/*
 * Runs the player's nuclear program and the queue of missiles (MBR) being built, one step per game
 * date. The constructor loads the player's queue item, or creates and saves an empty one, and
 * remembers the current game date. While the program status is 1, each new date takes a day off
 * the player's countdown and finishes the program at zero with status 10. While missiles are
 * queued, each new date takes a day off the queue and at zero moves the whole amount into the
 * program's MBR count. makeRandomNuclearAttack uses the programs of the countries
 * CountriesController lists and cuts the player's population.
 */
package com.garvavo.modernage.controllers;

import com.garvavo.modernage.enums.NuclearDialogType;
import com.garvavo.modernage.enums.OtherResourceType;
import com.garvavo.modernage.enums.QueueItemType;
import com.garvavo.modernage.models.Country;
import com.garvavo.modernage.models.NuclearProgram;
import com.garvavo.modernage.models.NuclearProgramQueueItem;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.observer.GameControllerObserver;
import com.garvavo.modernage.repository.DatabaseRepositoryImpl;
import com.garvavo.modernage.repository.QueueItemRepository;
import com.garvavo.modernage.updated.PopulationUpdated;
import com.garvavo.modernage.utils.RandomHelper;
import com.garvavo.modernage.utils.UpdatesListener;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The player's nuclear program (status 0 none, 1 in development, 10 ready) and the queue of
 * missiles (MBR) being built. The day rule runs once per game date.
 */
public class NuclearProgramController implements GameControllerObserver {

    /**
     * Status of a finished program; makeRandomNuclearAttack checks it with compareTo, so 10
     * matches at any scale.
     */
    public static final BigDecimal STATUS_READY = BigDecimal.TEN;
    /** Share of the population a nuclear strike kills. */
    private static final BigDecimal STRIKE_LOSSES = new BigDecimal("0.05");

    private static NuclearProgramController ourInstance;

    private final NuclearProgramQueueItem nuclearQueueItem;
    /**
     * Last game date the day rule handled, seeded with the current date in the constructor, so an
     * event for that same date does nothing.
     */
    private Date lastDate;

    private NuclearProgramController() {
        int countryId = PlayerCountry.getInstance().getId();
        NuclearProgramQueueItem item = (NuclearProgramQueueItem) new QueueItemRepository().findById(countryId, QueueItemType.NUCLEAR);
        // With no stored item, an empty queue (zero missiles, zero days) is created and saved at
        // once, so nuclearQueueItem is never null afterwards.
        if (item == null) {
            item = new NuclearProgramQueueItem();
            item.setCountryId(countryId);
            item.setAmount(BigInteger.ZERO);
            item.setDaysLeft(BigInteger.ZERO);
            new QueueItemRepository().save(item, QueueItemType.NUCLEAR);
        }
        nuclearQueueItem = item;
        lastDate = CalendarController.getInstance().getCurrentDateTime();
    }

    public static NuclearProgramController getInstance() {
        if (ourInstance == null) {
            ourInstance = new NuclearProgramController();
        }
        return ourInstance;
    }

    public void reset() {
        ourInstance = null;
    }

    public NuclearProgram getNuclearProgram() {
        return PlayerCountry.getInstance().getNuclearProgram();
    }

    public BigDecimal getNuclearProgramStatus() {
        return getNuclearProgram().getNuclearProgramStatus();
    }

    public NuclearProgramQueueItem getNuclearQueueItem() {
        return nuclearQueueItem;
    }

    public BigInteger getQueueItemDaysLeft() {
        // BigDecimal.equals also compares scale, so this branch is taken only for a status of 1
        // with scale 0; it shows the program's countdown kept on the player instead of the
        // queue's.
        return getNuclearProgramStatus().equals(BigDecimal.ONE)
                ? BigInteger.valueOf(PlayerCountry.getInstance().getNuclearProgramDaysLeft())
                : nuclearQueueItem.getDaysLeft();
    }

    public BigDecimal getMbrAmount() {
        return getNuclearProgram().getMbr();
    }

    public BigInteger getMbrInQueue() {
        return nuclearQueueItem.getAmount();
    }

    /** The formatted end of the program or of the missile queue, "" when nothing runs. */
    public String getEndDate(NuclearDialogType type) {
        // Example: a program in development with 12 days left gives 12, any other program status
        // gives 0, and the missile view uses the queue's days.
        long days = type == NuclearDialogType.NUCLEAR_PROGRAM
                ? (getNuclearProgramStatus().equals(BigDecimal.ONE) ? PlayerCountry.getInstance().getNuclearProgramDaysLeft() : 0)
                : nuclearQueueItem.getDaysLeft().longValue();
        return days <= 0 ? "" : CalendarController.getInstance().getFormatTime(days);
    }

    /** The program is ready: nuclear strikes become possible. */
    public void finishNuclearProgram() {
        NuclearProgram program = getNuclearProgram();
        program.setNuclearProgramStatus(STATUS_READY);
        PlayerCountry.getInstance().setNuclearProgramDaysLeft(0);
        new DatabaseRepositoryImpl().update(program);
    }

    /** Cancels the missiles in the queue. */
    public void removeFromQueue() {
        nuclearQueueItem.setAmount(BigInteger.ZERO);
        nuclearQueueItem.setDaysLeft(BigInteger.ZERO);
        new DatabaseRepositoryImpl().update(nuclearQueueItem);
    }

    @Override
    public synchronized void dayChangedEvent(Date currentDate) {
        // Date.equals compares the exact instant, so repeated events for one date are ignored;
        // synchronized stops two concurrent events from both passing this check.
        if (currentDate.equals(lastDate)) {
            return;
        }
        lastDate = currentDate;
        PlayerCountry player = PlayerCountry.getInstance();
        if (getNuclearProgramStatus().equals(BigDecimal.ONE)) {
            // The stored count is clamped at 0, but the check uses the unclamped value, so a
            // program already at 0 still finishes on the next date; 3 days left ends on the third
            // new date.
            int days = player.getNuclearProgramDaysLeft() - 1;
            player.setNuclearProgramDaysLeft(Math.max(days, 0));
            if (days <= 0) {
                finishNuclearProgram();
            }
        }
        if (nuclearQueueItem.getAmount().signum() > 0) {
            // Example: 5 missiles with 2 days left leave 1 on the next date and 0 on the one
            // after, when all 5 are added to MBR at once and the queue empties.
            BigInteger days = nuclearQueueItem.getDaysLeft().subtract(BigInteger.ONE).max(BigInteger.ZERO);
            nuclearQueueItem.setDaysLeft(days);
            if (days.signum() == 0) {
                NuclearProgram program = getNuclearProgram();
                program.setMbr(program.getMbr().add(new BigDecimal(nuclearQueueItem.getAmount())));
                nuclearQueueItem.setAmount(BigInteger.ZERO);
                new DatabaseRepositoryImpl().update(program);
            }
            new DatabaseRepositoryImpl().update(nuclearQueueItem);
        }
    }

    /**
     * A country with a ready program and a missile strikes the player: one missile is spent and the
     * player loses a share of the population.
     */
    public void makeRandomNuclearAttack() {
        List<Country> armed = new ArrayList<>();
        for (Country country : CountriesController.getInstance().getCountryNonSort()) {
            NuclearProgram program = country.getNuclearProgram();
            // Countries with no program are skipped; an attacker needs a status of exactly 10 by
            // value and at least one missile.
            if (program != null && program.getNuclearProgramStatus().compareTo(STATUS_READY) == 0
                    && program.getMbr().compareTo(BigDecimal.ONE) >= 0) {
                armed.add(country);
            }
        }
        if (armed.isEmpty()) {
            return;
        }
        Country attacker = armed.get(RandomHelper.randomBetween(0, armed.size() - 1));
        attacker.getNuclearProgram().setMbr(attacker.getNuclearProgram().getMbr().subtract(BigDecimal.ONE));
        attacker.setUpateLastDateArmy(true);

        PlayerCountry player = PlayerCountry.getInstance();
        BigDecimal population = player.getResourcesByType(OtherResourceType.POPULATION);
        // The population loses 5% and is rounded down to a whole number: 1000 becomes 950, and
        // 1234 becomes 1172 (1234 − 61.70 = 1172.30).
        player.setResourcesByType(OtherResourceType.POPULATION,
                population.subtract(population.multiply(STRIKE_LOSSES)).setScale(0, RoundingMode.DOWN));
        UpdatesListener.update(PopulationUpdated.class);
    }
}
