package com.garvavo.modernage.controllers;

import com.garvavo.modernage.enums.DomesticBuildingType;
import com.garvavo.modernage.enums.FossilBuildingType;
import com.garvavo.modernage.enums.IndustryType;
import com.garvavo.modernage.enums.MilitaryActionType;
import com.garvavo.modernage.enums.MilitaryBuildingType;
import com.garvavo.modernage.enums.OtherResourceType;
import com.garvavo.modernage.models.Caravan;
import com.garvavo.modernage.models.Country;
import com.garvavo.modernage.models.DomesticResources;
import com.garvavo.modernage.models.FossilResources;
import com.garvavo.modernage.models.MilitaryAction;
import com.garvavo.modernage.models.MilitaryResources;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.observer.GameControllerObserver;
import com.garvavo.modernage.repository.CaravanRepository;
import com.garvavo.modernage.updated.MilitaryActionsUpdated;
import com.garvavo.modernage.utils.ResByName;
import com.garvavo.modernage.utils.UpdatesListener;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Caravans bringing goods to the player: bought goods (isTrade 1), help sent by other countries
 * (isTrade 2) and loot (isTrade 0). A caravan on its way counts its days down and delivers its gold,
 * gems and goods to the player when they run out; a caravan with no days left waits until it is
 * ended explicitly (loot held for a message or a dialog).
 */
public class CaravanController implements GameControllerObserver {

    public static final int TRADE = 1;
    public static final int HELP = 2;

    private static CaravanController ourInstance;

    private final List<Caravan> caravanList;

    private CaravanController() {
        List<Caravan> stored = new CaravanRepository().listAll();
        caravanList = stored == null ? new ArrayList<>() : stored;
    }

    public static CaravanController getInstance() {
        if (ourInstance == null) {
            ourInstance = new CaravanController();
        }
        return ourInstance;
    }

    public void reset() {
        ourInstance = null;
    }

    public List<Caravan> getCaravanList() {
        return caravanList;
    }

    /** Replaces every caravan, as when a cloud save is loaded. */
    public void resetCaravanList(List<Caravan> caravans) {
        caravanList.clear();
        caravanList.addAll(caravans);
    }

    public Caravan getCaravanById(int caravanId) {
        for (Caravan caravan : caravanList) {
            if (caravan.getCaravanId() == caravanId) {
                return caravan;
            }
        }
        return null;
    }

    /** Gives the caravan the next id, stores it and, when it travels, shows it on the map. */
    public void sendCaravan(Caravan caravan) {
        int maxId = 0;
        for (Caravan c : caravanList) {
            maxId = Math.max(maxId, c.getCaravanId());
        }
        caravan.setCaravanId(maxId + 1);
        if (caravan.getMilitaryResources() == null) {
            caravan.setMilitaryResources(new MilitaryResources());
        }
        if (caravan.getFossilResources() == null) {
            caravan.setFossilResources(new FossilResources());
        }
        if (caravan.getDomesticResources() == null) {
            caravan.setDomesticResources(new DomesticResources());
        }
        caravanList.add(caravan);
        new CaravanRepository().save(caravan);
        if (caravan.getDaysLeft() > 0) {
            GameEngineController.getInstance().getMapController().addMovement(createMilitaryAction(caravan));
            UpdatesListener.update(MilitaryActionsUpdated.class);
        }
    }

    /** A country sends the player some of one resource as help; it travels a quarter of the way's days. */
    public void sendHelpCaravan(String resType, BigDecimal amount, Country country) {
        Caravan caravan = new Caravan();
        caravan.setIsTrade(HELP);
        caravan.setCountryId(country.getId());
        int days = Math.max(1, country.getTravellingDays() / 4);
        caravan.setDaysLeft(days);
        caravan.setTotalDays(days);
        caravan.setGoldResources("0");
        caravan.setGems("0");
        FossilResources fossil = new FossilResources();
        DomesticResources domestic = new DomesticResources();
        MilitaryResources military = new MilitaryResources();
        IndustryType industry = IndustryType.getInd(resType);
        if (industry == IndustryType.FOSSIL) {
            fossil.setAmountByType(IndustryType.getFossil(resType), amount);
        } else if (industry == IndustryType.FOOD) {
            domestic.setAmountByType(IndustryType.getFood(resType), amount);
        } else if (industry == IndustryType.MILITARY) {
            military.setAmountByType(MilitaryBuildingType.valueOf(resType), amount);
        } else {
            caravan.setGoldResources(amount.toPlainString());
        }
        caravan.setFossilResources(fossil);
        caravan.setDomesticResources(domestic);
        caravan.setMilitaryResources(military);
        sendCaravan(caravan);
    }

    /**
     * The caravan arrives now: the player receives everything it carries. A caravan bound to a
     * message stays on record, home and no longer with an army, so its loot can still be shown
     * (the trophies of a robbery, which arrives at once).
     */
    public void endZeroDay(Caravan caravan) {
        if (caravan == null) {
            return;
        }
        PlayerCountry player = PlayerCountry.getInstance();
        if (caravan.getGoldResources() != null) {
            player.addResourcesByType(OtherResourceType.GOLD, new BigDecimal(caravan.getGoldResources()));
        }
        if (caravan.getGems() != null) {
            player.setGems(player.getGems() + Long.parseLong(caravan.getGems()));
        }
        for (MilitaryBuildingType type : MilitaryBuildingType.values()) {
            player.addResourcesByType(type, caravan.getMilitaryResources().getAmountByType(type));
        }
        for (FossilBuildingType type : FossilBuildingType.values()) {
            if (type != FossilBuildingType.POWER_PLANT) {
                player.addResourcesByType(type, caravan.getFossilResources().getAmountByType(type));
            }
        }
        for (DomesticBuildingType type : DomesticBuildingType.values()) {
            player.addResourcesByType(type, caravan.getDomesticResources().getAmountByType(type));
        }
        if (caravan.isBindToMessage()) {
            GameEngineController.getInstance().getMapController().deleteMovement(caravan.getCaravanId(), actionType(caravan));
            caravan.setDaysLeft(0);
            caravan.setInvasionId(0);
            UpdatesListener.update(MilitaryActionsUpdated.class);
        } else {
            remove(caravan);
        }
        UpdatesListener.baseBudgetUpdated();
    }

    private void remove(Caravan caravan) {
        caravanList.remove(caravan);
        new CaravanRepository().deleteInTransaction(caravan);
        GameEngineController.getInstance().getMapController().deleteMovement(caravan.getCaravanId(), actionType(caravan));
        UpdatesListener.update(MilitaryActionsUpdated.class);
    }

    /** War with the country: its caravans to the player are lost. */
    public void deleteCaravanFromAttackCountry(int countryId) {
        for (Caravan caravan : new ArrayList<>(caravanList)) {
            if (caravan.getCountryId() == countryId) {
                remove(caravan);
            }
        }
    }

    private static MilitaryActionType actionType(Caravan caravan) {
        switch (caravan.getIsTrade()) {
            case TRADE:
                return MilitaryActionType.CARAVAN;
            case HELP:
                return MilitaryActionType.HELP_CARAVAN;
            default:
                return MilitaryActionType.ROBBERY_CARAVAN;
        }
    }

    private MilitaryAction createMilitaryAction(Caravan caravan) {
        MilitaryAction action = new MilitaryAction();
        action.setType(actionType(caravan));
        action.setUniqueId(caravan.getCaravanId());
        action.setCountryId(caravan.getCountryId());
        action.setCountryName(caravan.getCountryId() == PlayerCountry.getInstance().getId()
                ? PlayerCountry.getInstance().getName() : ResByName.stringById(caravan.getCountryId()));
        action.setDaysLeft(caravan.getDaysLeft());
        action.setTotalDays(Math.max(caravan.getTotalDays(), caravan.getDaysLeft()));
        action.setFinishDate(CalendarController.getInstance().getFormatTime(caravan.getDaysLeft()));
        return action;
    }

    /** The caravans on their way. */
    public List<MilitaryAction> getActions() {
        List<MilitaryAction> actions = new ArrayList<>();
        for (int i = caravanList.size() - 1; i >= 0; i--) {
            if (caravanList.get(i).getDaysLeft() > 0) {
                actions.add(createMilitaryAction(caravanList.get(i)));
            }
        }
        return actions;
    }

    /** The formatted game date a caravan leaving today arrives after the given days. */
    public String getArrivalDate(int days) {
        return CalendarController.getInstance().getFormatTime(days);
    }

    @Override
    public void dayChangedEvent(Date currentDate) {
        for (Caravan caravan : new ArrayList<>(caravanList)) {
            if (caravan.getDaysLeft() <= 0) {
                continue;
            }
            caravan.setDaysLeft(caravan.getDaysLeft() - 1);
            if (caravan.getDaysLeft() == 0) {
                endZeroDay(caravan);
            } else {
                GameEngineController.getInstance().getMapController().updateMovement(caravan.getCaravanId(),
                        actionType(caravan), caravan.getDaysLeft());
            }
        }
    }
}
