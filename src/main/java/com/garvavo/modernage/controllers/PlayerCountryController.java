package com.garvavo.modernage.controllers;

import com.garvavo.modernage.enums.ArmyUnitType;
import com.garvavo.modernage.enums.DomesticBuildingType;
import com.garvavo.modernage.enums.FossilBuildingType;
import com.garvavo.modernage.enums.MilitaryBuildingType;
import com.garvavo.modernage.models.ArmyUnit;
import com.garvavo.modernage.models.Country;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.observer.GameControllerObserver;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Daily upkeep of the player's army and the questions the diplomacy screens ask about what the
 * player has at hand.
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
        PlayerCountry.getInstance().payMaintenanceArmy();
    }

    /** The player reaches the sea when the country already does or the given country does. */
    public boolean checkSeaAccess(int countryId) {
        Country country = CountriesController.getInstance().getCountryById(countryId);
        return PlayerCountry.getInstance().isSeaAccess() || (country != null && country.isSeaAccess());
    }

    /** True when no unit could be sent: warships count only towards a country by the sea. */
    public boolean isNoArmyAvailable(boolean seaAccess) {
        for (ArmyUnit unit : PlayerCountry.getInstance().getArmyUnits()) {
            if ((seaAccess || unit.getType() != ArmyUnitType.WARSHIP)
                    && new BigDecimal(unit.getAmount()).compareTo(BigDecimal.ONE) >= 0) {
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
