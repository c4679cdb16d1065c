package com.garvavo.modernage.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garvavo.modernage.enums.ArmyUnitType;
import com.garvavo.modernage.enums.DomesticBuildingType;
import com.garvavo.modernage.enums.InAppPurchaseType;
import com.garvavo.modernage.models.AlliedArmy;
import com.garvavo.modernage.models.Caravan;
import com.garvavo.modernage.models.Country;
import com.garvavo.modernage.models.Division;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.models.TradeDeal;
import com.garvavo.modernage.repository.CaravanRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import java.math.BigDecimal;

/**
 * The daily rules abroad: the trade market of the trade partners, caravans bringing goods, spies
 * on a mission, allied armies and mercenaries arming a coup, run by the clock's days.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w800dp-h480dp-land-xhdpi")
public class ForeignAffairsTest {

    private static void days(int n) {
        for (int i = 0; i < n; i++) {
            CalendarController.getInstance().nextDay();
        }
    }

    @Test
    public void campaignsAbroadRunTheirDays() throws Exception {
        NewGame.start();
        // no country attacks the player (an attack keeps a called ally) nor goes to war abroad (a
        // war may annex the target): the shop's paid switch, set here by the test alone, and the
        // foreign-war cooldown
        InAppShopController.getInstance().purchaseCompleted(InAppPurchaseType.ATTACKS);
        EventController.getInstance().getEvents().setForeignWarsCooldown(Integer.MAX_VALUE);
        PlayerCountry player = PlayerCountry.getInstance();
        Country partner = CountriesController.getInstance().getCountryNonSort().get(0);
        Country target = CountriesController.getInstance().getCountryNonSort().get(1);

        // the market fills with offers of the trade partners, which expire after their days
        days(1);
        TradeDeal offer = TradeController.getInstance().getBuyDeals().get(0);
        assertEquals(1, DiplomacyController.getInstance().getDiplomacyAsset(offer.getCountryId()).getHasTradeAgreement());
        days(offer.getDaysLeft());
        assertFalse(TradeController.getInstance().getTradeDeals().contains(offer));

        // a caravan delivers its goods the day it arrives and is kept by a save
        BigDecimal salt = player.getResourcesByType(DomesticBuildingType.SALT);
        CaravanController.getInstance().sendHelpCaravan(DomesticBuildingType.SALT.name(), BigDecimal.valueOf(500), partner);
        Caravan caravan = CaravanController.getInstance().getCaravanList().get(0);
        int travel = caravan.getDaysLeft();
        days(1);
        GameEngineController.saveGame(true);
        assertEquals(travel - 1, new CaravanRepository().listAll().get(0).getDaysLeft());
        days(travel - 1);
        assertNull(CaravanController.getInstance().getCaravanById(caravan.getCaravanId()));
        assertTrue(player.getResourcesByType(DomesticBuildingType.SALT).compareTo(salt) > 0);

        // spies come back with a report or are caught; either way the mission ends
        SpiesController spies = SpiesController.getInstance();
        int report = spies.getReportTime(target.getId());
        MessagesController inbox = MessagesController.getInstance();
        int reports = inbox.getMessagesSpiesSucceed().size() + inbox.getMessagesSpiesFailed().size();
        spies.sendDivision(new Division(target.getId(), 0, "10", 1, report, 0, 1));
        assertEquals(0, BigDecimal.TEN.compareTo(spies.getWorkingSpies()));
        days(2 * report + 1);
        assertEquals(0, spies.getWorkingSpies().signum());
        assertEquals(reports + 1, inbox.getMessagesSpiesSucceed().size() + inbox.getMessagesSpiesFailed().size());

        // an ally called to arms marches in, finds no attack to meet and marches home again
        AlliedArmyController allies = AlliedArmyController.getInstance();
        allies.callToArms(partner.getId());
        AlliedArmy ally = allies.getAlliedArmies().get(0);
        int march = ally.getDaysLeft();
        days(march);
        assertEquals(AlliedArmyController.RETURNING, ally.getMovementStage());
        days(ally.getDaysLeft());
        assertNull(allies.getAlliedArmyById(ally.getAlliedArmyId()));

        // mercenaries arming a coup cut the country's army when they arrive
        int id = MercenariesController.getInstance().addMercenariesCampaign(target.getId(), MercenariesController.TYPE_COUP);
        assertNotNull(MercenariesController.getInstance().getMercenariesById(id));
        days(MercenariesController.getInstance().getMercenariesById(id).getDaysLeft() - 1);
        // the army as it stands the day before they arrive, its growth counted up to today
        CountriesController.getInstance().updateCountryArmy(target);
        BigDecimal soldiers = new BigDecimal(target.getArmyUnitByType(ArmyUnitType.SWORDSMAN).getAmount());
        days(1);
        assertNull(MercenariesController.getInstance().getMercenariesById(id));
        assertTrue(new BigDecimal(target.getArmyUnitByType(ArmyUnitType.SWORDSMAN).getAmount()).compareTo(soldiers) < 0);
    }
}
