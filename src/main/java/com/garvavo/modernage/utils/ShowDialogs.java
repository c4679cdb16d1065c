package com.garvavo.modernage.utils;

import android.os.Bundle;

import com.garvavo.modernage.R;
import com.garvavo.modernage.controllers.CountriesController;
import com.garvavo.modernage.controllers.DiplomacyController;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.InvasionController;
import com.garvavo.modernage.controllers.MeetingsController;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.enums.MilitaryActionType;
import com.garvavo.modernage.models.Country;
import com.garvavo.modernage.models.DiplomacyAssets;

/**
 * Opens the hostile and diplomatic dialogs of a country from the map, the country screen and the
 * accepted war requests, sending the player first to what the action needs (breaking a treaty,
 * an embassy).
 */
public class ShowDialogs {

    /**
     * An attack on a country that the player has no right to attack (InvasionController
     * .isHaveRightsToAttack) is confirmed first, with the tip that says the rule.
     */
    public static void attackCountry(int countryId) {
        if (!mayStrike(countryId)) {
            return;
        }
        Bundle bundle = new BundleUtil().id(countryId).get();
        if (InvasionController.getInstance().isHaveRightsToAttack(countryId)) {
            GameEngineController.onEvent(EventType.ATTACK_COUNTRY, bundle);
            return;
        }
        GameEngineController.onEvent(EventType.BASE_CONFIRM_MILITARY, new BundleUtil().mes(R.string.confirmation_attack_state)
                .put("confirmTip", R.string.attack_dialog_invasion_resolution_hint)
                .confirm(StorageListener.put(() -> GameEngineController.onEvent(EventType.ATTACK_COUNTRY, bundle))).get());
    }

    public static void nuclearAttack(int countryId) {
        if (!mayStrike(countryId)) {
            return;
        }
        Bundle bundle = new BundleUtil().id(countryId).get();
        bundle.putInt("countryId", countryId);
        bundle.putString("country", ResByName.stringById(countryId));
        GameEngineController.onEvent(EventType.NUCLEAR_WARFARE, bundle);
    }

    /**
     * A peace treaty in force has to be broken first, and a no-wars order of the international
     * meeting forbids striking any country but barbarians.
     */
    private static boolean mayStrike(int countryId) {
        Country country = CountriesController.getInstance().getCountryById(countryId);
        if (country == null) {
            return false;
        }
        DiplomacyAssets assets = DiplomacyController.getInstance().getDiplomacyAsset(countryId);
        if (assets.getPeaceTreatyTerm() > 0 && assets.getPeaceTreatyRequestDays() == 0) {
            GameEngineController.onEvent(EventType.DIPLOMACY_TREATY_BREAK, new BundleUtil().id(countryId).get());
            return false;
        }
        MeetingsController meetings = MeetingsController.getInstance();
        if (meetings.getNoWars() && !country.isBarbarian()) {
            GameEngineController.onEvent(EventType.BASE_MILITARY_INFO, new BundleUtil()
                    .mes(GameEngineController.getString(R.string.staff_orders_no_wars_error, meetings.getNoWarsEndDate()))
                    .get());
            return false;
        }
        return true;
    }

    public static void sabotageCountry(int countryId) {
        Bundle bundle = new BundleUtil().id(countryId).get();
        bundle.putBoolean("isSpy", false);
        bundle.putInt("InvasionId", 0);
        GameEngineController.onEvent(EventType.SPY_SABOTAGE, bundle);
    }

    /** Tells the player that this action needs a finished embassy in the country. */
    public static void firstBuildEmbassy(int countryId) {
        GameEngineController.onEvent(EventType.BASE_INFO, new BundleUtil().res(R.drawable.bg_diplomat)
                .mes(R.string.map_build_embassy_first).get());
    }

    /**
     * An embassy under construction offers to finish it at once; relations of 20 or less do not
     * allow one; otherwise the embassy dialog opens.
     */
    public static void buildEmbassy(Country country) {
        int countryId = country.getId();
        DiplomacyAssets assets = DiplomacyController.getInstance().getDiplomacyAsset(countryId);
        if (assets.getHasEmbassy() == 1 && assets.getEmbassyBuildDays() > 0) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("resourceType", String.valueOf(MilitaryActionType.DIPLOMACY_ACTIVITY));
            bundle.putInt("idType", countryId);
            GameEngineController.onEvent(EventType.INSTANT_BUILD, bundle);
        } else if (country.getRelationship() <= 20) {
            Bundle bundle = new Bundle();
            bundle.putString("title", GameEngineController.getString(R.string.parley_building_not_possible));
            bundle.putString("message1", GameEngineController.getString(R.string.parley_raise_level));
            bundle.putString("message2", GameEngineController.getString(R.string.parley_min_level) + "\n"
                    + GameEngineController.getString(R.string.diplomacy_relation_tensity));
            GameEngineController.onEvent(EventType.EVENT_INFO, bundle);
        } else {
            GameEngineController.onEvent(EventType.DIPLOMACY_EMBASSY, new BundleUtil().id(countryId).get());
        }
    }
}
