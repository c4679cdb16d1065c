/*
 * Loads all stored Ideology entries, finds or creates the player's own, and each game day counts
 * down the days left on every entry. While the player's entry still has days left,
 * getProductionCof and getPopulationBonus give the neutral 1.0. Every other entry is a campaign.
 * It is created with the player's ideology and a travel time from the distance table, shown on the
 * map as a movement, and settled by a random draw when its days reach zero. Entries live both in
 * ideologyList and in the repository, so adding or removing them through the methods here keeps
 * both in step.
 */
package com.garvavo.modernage.controllers;

import android.content.Context;
import android.os.Bundle;

import com.garvavo.modernage.CountryConstants;
import com.garvavo.modernage.CountryDistances;
import com.garvavo.modernage.R;
import com.garvavo.modernage.activities.BaseActivity;
import com.garvavo.modernage.adapters.ResourceCostAdapter;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.enums.IdeologyType;
import com.garvavo.modernage.enums.IndustryType;
import com.garvavo.modernage.enums.InfoMessageType;
import com.garvavo.modernage.enums.MessageCategory;
import com.garvavo.modernage.enums.MessageType;
import com.garvavo.modernage.enums.MilitaryActionType;
import com.garvavo.modernage.enums.OtherResourceType;
import com.garvavo.modernage.messages.InfoMessage;
import com.garvavo.modernage.messages.Message;
import com.garvavo.modernage.models.AnnexedCountry;
import com.garvavo.modernage.models.Country;
import com.garvavo.modernage.models.Ideology;
import com.garvavo.modernage.models.MilitaryAction;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.observer.GameControllerObserver;
import com.garvavo.modernage.repository.IdeologyRepository;
import com.garvavo.modernage.updated.AnnexedCountryUpdated;
import com.garvavo.modernage.updated.IdeologyUpdated;
import com.garvavo.modernage.updated.MilitaryActionsUpdated;
import com.garvavo.modernage.utils.BundleUtil;
import com.garvavo.modernage.utils.RandomHelper;
import com.garvavo.modernage.utils.ResByName;
import com.garvavo.modernage.utils.StorageListener;
import com.garvavo.modernage.utils.UpdatesListener;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Keeps one Ideology entry per country id, as ReligionController keeps religions: the entry with
 * the player's id is the player's ideology (a change takes effect when its days run out), every
 * other entry is a campaign of propagandists imposing the player's ideology on that country.
 */
public class IdeologyController implements GameControllerObserver {

    /**
     * Created on first use; after reset the next getInstance reloads the entries from storage.
     */
    private static IdeologyController ourInstance;

    /**
     * Holds the player's entry plus one entry per campaign target, found by a linear scan on
     * country id.
     */
    private final List<Ideology> ideologyList;
    /**
     * The same object as the list entry with the player's id; dayChangedEvent and getActions tell
     * it apart by reference, not by id.
     */
    private Ideology ideology;

    private IdeologyController() {
        List<Ideology> stored = new IdeologyRepository().listAll();
        ideologyList = stored == null ? new ArrayList<>() : stored;
        int playerId = PlayerCountry.getInstance().getId();
        ideology = getIdeologyByCountryId(playerId);
        // With no stored entry for the player's country, one is made with the country's default
        // ideology and no pending change, and it is saved at once.
        if (ideology == null) {
            ideology = new Ideology();
            ideology.setCountryId(playerId);
            ideology.setCurrentIdeology(getDefaultIdeology(playerId));
            ideology.setDaysToIdeologyChange(0);
            ideologyList.add(ideology);
            new IdeologyRepository().save(ideology);
        } else if (ideology.getCurrentIdeology() == null) {
            ideology.setCurrentIdeology(getDefaultIdeology(playerId));
            ideology.setDaysToIdeologyChange(0);
        }
    }

    public static IdeologyController getInstance() {
        if (ourInstance == null) {
            ourInstance = new IdeologyController();
        }
        return ourInstance;
    }

    public void reset() {
        ourInstance = null;
    }

    /** The ideology a country starts with (1-based column of the country table). */
    public static IdeologyType getDefaultIdeology(int countryId) {
        // Table values start at 1, so a stored 1 maps to the first IdeologyType; a 0 would throw
        // ArrayIndexOutOfBoundsException.
        return IdeologyType.values()[CountryConstants.ideologies[countryId] - 1];
    }

    public List<Ideology> getIdeologyList() {
        return ideologyList;
    }

    public Ideology getIdeology() {
        return ideology;
    }

    public void setIdeology(Ideology ideology) {
        this.ideology = ideology;
    }

    public int getDaysToIdeologyChange() {
        return ideology.getDaysToIdeologyChange();
    }

    public Ideology getIdeologyByCountryId(int countryId) {
        for (Ideology entry : ideologyList) {
            if (entry.getCountryId() == countryId) {
                return entry;
            }
        }
        return null;
    }

    /** The campaign aimed at the country, null when none runs (the player's own entry is no campaign). */
    public Ideology getIdeologyCampaignByCountryId(int countryId) {
        // Excludes the player's own id, so the player's entry is never taken for a campaign.
        return countryId == ideology.getCountryId() ? null : getIdeologyByCountryId(countryId);
    }

    private boolean isCurrentIdeology(IdeologyType type) {
        // An ideology counts only once its change has finished; while days remain, every effect
        // falls back to neutral.
        return ideology.getDaysToIdeologyChange() == 0 && ideology.getCurrentIdeology() == type;
    }

    /** Production multiplier of the ideology in force. */
    public double getProductionCof() {
        // Example: communism with 0 days left gives 1.1; the same with 3 days left gives 1.0.
        if (isCurrentIdeology(IdeologyType.COMMUNISM) || isCurrentIdeology(IdeologyType.LIBERALISM)) {
            return 1.1;
        }
        if (isCurrentIdeology(IdeologyType.ANARCHISM)) {
            return 0.9;
        }
        return 1.0;
    }

    /** Population growth multiplier of the ideology in force. */
    public double getPopulationBonus() {
        if (isCurrentIdeology(IdeologyType.DEMOCRACY) || isCurrentIdeology(IdeologyType.LIBERALISM)) {
            return 1.1;
        }
        if (isCurrentIdeology(IdeologyType.THEOCRACY)) {
            return 1.05;
        }
        return 1.0;
    }

    @Override
    public synchronized void dayChangedEvent(Date date) {
        // Walks backwards because a finished campaign is removed from the list inside the loop; a
        // forward walk would skip the entry after it.
        for (int i = ideologyList.size() - 1; i >= 0; i--) {
            Ideology entry = ideologyList.get(i);
            int daysLeft = entry.getDaysToIdeologyChange();
            // Entries already at zero, such as the player's ideology in force, are left untouched.
            if (daysLeft <= 0) {
                continue;
            }
            entry.setDaysToIdeologyChange(daysLeft - 1);
            if (entry == ideology) {
                // daysLeft holds the value before the decrement, so 1 means the count has just
                // reached zero.
                if (daysLeft == 1) {
                    endZeroDay(entry);
                }
            } else {
                // The map movement gets the new days left each day, so its progress matches the
                // campaign.
                GameEngineController.getInstance().getMapController().updateMovement(entry.getCountryId(),
                        MilitaryActionType.IDEOLOGY_CAMPAIGN, entry.getDaysToIdeologyChange());
                if (daysLeft == 1) {
                    endZeroDayCampaign(entry);
                    // A finished campaign has already been deleted from storage, so it is not
                    // queued for a database update.
                    continue;
                }
            }
            GameEngineController.addUpdateToDB(entry);
        }
    }

    /** The player's new ideology takes effect now. */
    public void endZeroDay(Ideology entry) {
        if (entry == null) {
            return;
        }
        // Setting zero again lets callers end a pending change early; the entry is saved and
        // ideology screens refresh.
        entry.setDaysToIdeologyChange(0);
        new IdeologyRepository().update(entry);
        UpdatesListener.update(IdeologyUpdated.class);
    }

    /** Starts propagandists towards the country with the player's current ideology. */
    public void addIdeologyCampaign(int countryId) {
        Ideology campaign = new Ideology();
        campaign.setCountryId(countryId);
        campaign.setCurrentIdeology(ideology.getCurrentIdeology());
        // Travel time comes from the distance table with factor 0.25, the same expression
        // createMilitaryAction uses as its minimum total days.
        campaign.setDaysToIdeologyChange(CountryDistances.getDistancePlayer(countryId, 0.25));
        ideologyList.add(campaign);
        new IdeologyRepository().save(campaign);
        UpdatesListener.update(MilitaryActionsUpdated.class);
        MilitaryAction action = createMilitaryAction(campaign);
        // No movement is drawn for a negative country id, though the campaign is still listed and
        // stored.
        if (action != null) {
            GameEngineController.getInstance().getMapController().addMovement(action);
        }
    }

    /**
     * The campaign ends: with even chances the country takes the player's ideology (an annexed
     * territory the campaign's); a message tells the outcome either way.
     */
    public void endZeroDayCampaign(Ideology campaign) {
        if (campaign == null) {
            return;
        }
        // Removed from the list, storage and map first, whatever the outcome.
        deleteIdeologyCampaign(campaign);
        int countryId = campaign.getCountryId();
        AnnexedCountry annexed = AnnexationController.getInstance().getAnnexedCountryById(countryId);
        boolean success = RandomHelper.randomBetween(0, 100) < 50;
        if (success) {
            // Annexed territories are changed through AnnexationController with the campaign's
            // stored ideology, other countries through CountriesController. An id found in neither
            // gets no change but is still reported as a success.
            if (annexed != null) {
                AnnexationController.getInstance().updateIdeology(campaign.getCurrentIdeology(), countryId);
            } else if (CountriesController.getInstance().getCountryById(countryId) != null) {
                CountriesController.getInstance().updateIdeology(countryId);
            }
            Context context = GameEngineController.getContext();
            // The victory check runs only when the context is a BaseActivity.
            if (context instanceof BaseActivity) {
                ((BaseActivity) context).checkOnIdeologyVictory();
            }
        }
        Message message = new InfoMessage();
        message.category = MessageCategory.COMMON;
        message.type = MessageType.IDEOLOGY_CAMPAIGN;
        message.countryId = countryId;
        // Annexed territories use their non-locale name; other countries use the name resolved
        // from the id.
        message.countryName = annexed != null ? annexed.getNonLocaleName() : ResByName.stringById(countryId);
        message.resType = (success ? InfoMessageType.MISSIONARY_SUCCESS : InfoMessageType.MISSIONARY_FAIL).toString();
        GameEngineController.getInstance().getMessagesController().addMessage(message);
        UpdatesListener.update(AnnexedCountryUpdated.class);
    }

    /**
     * Public, so it can also cancel a campaign with no outcome or message; endZeroDayCampaign
     * calls it before the draw.
     */
    public void deleteIdeologyCampaign(Ideology campaign) {
        if (campaign == null) {
            return;
        }
        ideologyList.remove(campaign);
        new IdeologyRepository().delete(campaign.getCountryId());
        GameEngineController.getInstance().getMapController().deleteMovement(campaign.getCountryId(),
                MilitaryActionType.IDEOLOGY_CAMPAIGN);
    }

    /** The running campaigns, most recent first. */
    public List<MilitaryAction> getActions() {
        List<MilitaryAction> actions = new ArrayList<>();
        // Walks backwards so the newest campaign, added last, comes first.
        for (int i = ideologyList.size() - 1; i >= 0; i--) {
            Ideology entry = ideologyList.get(i);
            if (entry != ideology) {
                MilitaryAction action = createMilitaryAction(entry);
                if (action != null) {
                    actions.add(action);
                }
            }
        }
        return actions;
    }

    private MilitaryAction createMilitaryAction(Ideology campaign) {
        int countryId = campaign.getCountryId();
        // Negative ids give no action, so such entries are left out of the list and off the map.
        if (countryId < 0) {
            return null;
        }
        AnnexedCountry annexed = AnnexationController.getInstance().getAnnexedCountryById(countryId);
        MilitaryAction action = new MilitaryAction();
        action.setType(MilitaryActionType.IDEOLOGY_CAMPAIGN);
        action.setCountryName(annexed != null ? annexed.getName() : ResByName.stringById(countryId));
        action.setCountryId(countryId);
        action.setUniqueId(countryId);
        action.setFinishDate(CalendarController.getInstance().getFormatTime(campaign.getDaysToIdeologyChange()));
        action.setDaysLeft(campaign.getDaysToIdeologyChange());
        // Total days is never below the days left, so progress never shows more remaining than
        // total.
        action.setTotalDays(Math.max(CountryDistances.getDistancePlayer(countryId, 0.25), campaign.getDaysToIdeologyChange()));
        return action;
    }

    /** Gold for a campaign: population / 75, at least 500. */
    private BigDecimal getCampaignCost(int countryId) {
        Country country = CountriesController.getInstance().getCountryById(countryId);
        // Uses the live population of a known country, else the starting value from the country
        // table.
        double population = country != null ? country.getMainResources().getPopulation().doubleValue()
                : CountryConstants.populations[countryId];
        // Example: 60,000,000 people cost 800,000 gold; 30,000 people give 400, which is raised to
        // 500.
        return BigDecimal.valueOf(population).divide(new BigDecimal(75), 0, BigDecimal.ROUND_HALF_UP).max(new BigDecimal(500));
    }

    /**
     * A running campaign opens the instant finish; otherwise the player confirms the price and the
     * propagandists set off once it is paid.
     */
    public void showIdeologyCampaignDialog(int countryId) {
        // A campaign already under way skips the price dialog and opens the instant finish event
        // instead.
        if (getIdeologyCampaignByCountryId(countryId) != null) {
            GameEngineController.onEvent(EventType.INSTANT_BUILD,
                    new BundleUtil().type(MilitaryActionType.IDEOLOGY_CAMPAIGN.name()).id(countryId).get());
            return;
        }
        BigDecimal price = getCampaignCost(countryId);
        Bundle bundle = new BundleUtil().res(R.drawable.bg_diplomat).mes(R.string.title_impose_ideology).get();
        bundle.putSerializable("valueOne", price);
        if (!PlayerCountry.getInstance().getHaveResourcesByType(IndustryType.GOLD, price)) {
            // The price is shown in dark red when the player lacks that much gold, but the dialog
            // still opens.
            bundle.putInt("valueOneColor", R.color.colorDarkRed);
        }
        // The confirm action is stored in StorageListener and passed by its id in the bundle, so
        // the dialog can run it later.
        bundle.putInt("idConfirm", StorageListener.put(() -> {
            ResourceCostAdapter cost = new ResourceCostAdapter(1);
            cost.addResource(OtherResourceType.GOLD, price);
            // Payment goes through GemsInstantController with the gold price; the campaign starts
            // and the info dialog appears only from the callback passed to it.
            GemsInstantController.getInstance().buyResourceOnGems(cost, countryId, 0, () -> {
                addIdeologyCampaign(countryId);
                GameEngineController.onEvent(EventType.BASE_INFO, new BundleUtil()
                        .mes(R.string.title_propagandists_spread_our_ideology).res(R.drawable.bg_diplomat).get());
            });
        }));
        GameEngineController.onEvent(EventType.BASE_CONFIRM_MILITARY, bundle);
    }
}
