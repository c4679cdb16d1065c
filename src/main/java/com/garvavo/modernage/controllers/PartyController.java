/*
 * Keeps one Party per PartyType, each with a countdown of days left; missing types are created
 * with zero days and saved. startParty sets the countdown from PartyFactory and files a newspaper
 * item. Each game day counts running parties down, and a party reaching zero goes to endZeroDay,
 * which raises the player's rating.
 */
package com.garvavo.modernage.controllers;

import com.garvavo.modernage.activities.BaseActivity;
import com.garvavo.modernage.enums.NewspaperNewsType;
import com.garvavo.modernage.enums.PartyType;
import com.garvavo.modernage.factories.PartyFactory;
import com.garvavo.modernage.models.Party;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.observer.GameControllerObserver;
import com.garvavo.modernage.repository.DatabaseRepositoryImpl;
import com.garvavo.modernage.repository.PartyRepository;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Feasts, fairs and other celebrations. A started party runs for its days and then raises the
 * ruler's rating.
 */
public class PartyController implements GameControllerObserver {

    /**
     * Rating added when a party ends; the result is capped at 100.
     */
    private static final double RATING_PER_PARTY = 5;

    private static PartyController ourInstance;

    private final List<Party> partyList;

    private PartyController() {
        List<Party> stored = new PartyRepository().listAll();
        partyList = stored == null ? new ArrayList<>() : stored;
        for (PartyType type : PartyType.values()) {
            // Only missing types are added, so stored parties keep their days left.
            if (getPartyByType(type) == null) {
                Party party = new Party();
                party.setType(type);
                party.setDaysLeft(0);
                partyList.add(party);
                new PartyRepository().save(party);
            }
        }
    }

    public static PartyController getInstance() {
        if (ourInstance == null) {
            ourInstance = new PartyController();
        }
        return ourInstance;
    }

    public void reset() {
        ourInstance = null;
    }

    public List<Party> getPartyList() {
        return partyList;
    }

    public Party getPartyByType(PartyType type) {
        for (Party party : partyList) {
            if (party.getType() == type) {
                return party;
            }
        }
        return null;
    }

    public int getDaysLeft(PartyType type) {
        // Assumes a party of the type exists, which the constructor ensures for every PartyType
        // value.
        return getPartyByType(type).getDaysLeft();
    }

    public void startParty(PartyType type) {
        Party party = getPartyByType(type);
        // Starting a party that is already running restarts its countdown at the full length.
        party.setDaysLeft(PartyFactory.getDays(type));
        new DatabaseRepositoryImpl().update(party);
        // Filed under newspaper category 2 (party), with the player as the first country.
        GameEngineController.getInstance().getNewspaperController().addNewspaperNews(2, NewspaperNewsType.PARTY_CELEBRATION,
                PlayerCountry.getInstance().getId(), -1, "");
    }

    /** The party ends now and its effect is applied; the HUD shows the new rating. */
    public void endZeroDay(Party party) {
        party.setDaysLeft(0);
        // Example: a rating of 97 becomes min(100, 102) = 100.
        PlayerCountry.getInstance().getMainResources().setRating(
                Math.min(100, PlayerCountry.getInstance().getMainResources().getRating() + RATING_PER_PARTY));
        // The HUD is refreshed only when the engine's context is a BaseActivity.
        if (GameEngineController.getContext() instanceof BaseActivity) {
            ((BaseActivity) GameEngineController.getContext()).updateRating();
        }
        new DatabaseRepositoryImpl().update(party);
    }

    @Override
    public void dayChangedEvent(Date currentDate) {
        for (Party party : partyList) {
            // Parties at 0 are idle and skipped; a party started with 3 days ends on the third
            // game day.
            if (party.getDaysLeft() > 0) {
                party.setDaysLeft(party.getDaysLeft() - 1);
                if (party.getDaysLeft() == 0) {
                    endZeroDay(party);
                }
            }
        }
    }
}
