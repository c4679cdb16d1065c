package com.garvavo.modernage.controllers;

import com.garvavo.modernage.enums.ArmyUnitType;
import com.garvavo.modernage.enums.DomesticBuildingType;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.enums.FossilBuildingType;
import com.garvavo.modernage.enums.MessageCategory;
import com.garvavo.modernage.enums.MessageType;
import com.garvavo.modernage.enums.MilitaryBuildingType;
import com.garvavo.modernage.factories.ArmyUnitFactory;
import com.garvavo.modernage.messages.DesertionMessage;
import com.garvavo.modernage.models.ArmyUnit;
import com.garvavo.modernage.models.Country;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.observer.GameControllerObserver;
import com.garvavo.modernage.updated.ArmyUnitUpdated;
import com.garvavo.modernage.utils.UpdatesListener;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.Date;
import java.util.HashMap;

/**
 * The upkeep of the player's army and the questions the diplomacy screens ask about what the player
 * has at hand. The upkeep is paid for 180 days at a time; when the paid days run out the player is
 * asked to pay, and for every further 180 days unpaid part of the army deserts.
 */
public class PlayerCountryController implements GameControllerObserver {

    private static PlayerCountryController ourInstance;

    private PlayerCountryController() {
    }

    public static PlayerCountryController getInstance() {
        if (ourInstance == null) {
            ourInstance = new PlayerCountryController();
        }
        return ourInstance;
    }

    public void reset() {
        ourInstance = null;
    }

    @Override
    public void dayChangedEvent(Date currentDate) {
        PlayerCountry player = PlayerCountry.getInstance();
        int days = player.getMaintenanceDaysLeftArmy() - 1;
        player.setMaintenanceDaysLeftArmy(days);
        if (days == 0) {
            GameEngineController.onEvent(EventType.DESERTION_ARMY, null);
        } else if (days < 0 && days % 180 == 0) {
            desert(player);
            GameEngineController.onEvent(EventType.DESERTION_ARMY, null);
        }
    }

    /** Part of every unit type deserts, by ArmyUnitFactory.getDesertionProcent; a message lists the losses. */
    private void desert(PlayerCountry player) {
        BigDecimal share = ArmyUnitFactory.getDesertionProcent().divide(BigDecimal.valueOf(100), 4, RoundingMode.DOWN);
        HashMap<ArmyUnitType, BigInteger> losses = new HashMap<>();
        for (ArmyUnit unit : player.getArmyUnits()) {
            BigDecimal lost = new BigDecimal(unit.getAmount()).multiply(share).setScale(0, RoundingMode.DOWN);
            if (lost.signum() > 0) {
                player.decArmyUnitByType(unit.getType(), lost);
                losses.put(unit.getType(), lost.toBigInteger());
            }
        }
        if (losses.isEmpty()) {
            return;
        }
        DesertionMessage message = new DesertionMessage();
        message.category = MessageCategory.MILITARY;
        message.type = MessageType.DESERTION;
        message.countryId = player.getId();
        message.countryName = player.getName();
        message.setDesertionLoses(losses);
        GameEngineController.getInstance().getMessagesController().addMessage(message);
        UpdatesListener.update(ArmyUnitUpdated.class);
    }

    /** The player reaches the sea when the country already does or the given country does. */
    public boolean checkSeaAccess(int countryId) {
        Country country = CountriesController.getInstance().getCountryById(countryId);
        return PlayerCountry.getInstance().isSeaAccess() || (country != null && country.isSeaAccess());
    }

    /** True when no unit at home could be sent: warships count only towards a country by the sea. */
    public boolean isNoArmyAvailable(boolean seaAccess) {
        return isNoArmyAvailable(seaAccess, false);
    }

    /** As isNoArmyAvailable(seaAccess); withUnitsAway also counts the units out on invasions. */
    public boolean isNoArmyAvailable(boolean seaAccess, boolean withUnitsAway) {
        PlayerCountry player = PlayerCountry.getInstance();
        for (ArmyUnit unit : player.getArmyUnits()) {
            if (!seaAccess && unit.getType() == ArmyUnitType.WARSHIP) {
                continue;
            }
            BigDecimal amount = withUnitsAway ? new BigDecimal(unit.getAmount()) : player.getArmyByTypeWithoutInv(unit.getType());
            if (amount.compareTo(BigDecimal.ONE) >= 0) {
                return false;
            }
        }
        return true;
    }

    /** True when the player has none of the checked kinds of goods. */
    public boolean isNoResources(boolean civilian, boolean military) {
        if (civilian && !(isNoFossilResources() && isNoDomesticResources())) {
            return false;
        }
        if (military) {
            for (MilitaryBuildingType type : MilitaryBuildingType.values()) {
                if (hasOne(type)) {
                    return false;
                }
            }
        }
        return true;
    }

    public boolean isNoDomesticResources() {
        for (DomesticBuildingType type : DomesticBuildingType.values()) {
            if (hasOne(type)) {
                return false;
            }
        }
        return true;
    }

    public boolean isNoFossilResources() {
        for (FossilBuildingType type : FossilBuildingType.values()) {
            if (type != FossilBuildingType.POWER_PLANT && hasOne(type)) {
                return false;
            }
        }
        return true;
    }

    private boolean hasOne(Enum type) {
        return PlayerCountry.getInstance().getResourcesByType(type).compareTo(BigDecimal.ONE) >= 0;
    }
}
