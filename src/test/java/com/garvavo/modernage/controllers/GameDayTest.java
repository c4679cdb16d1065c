package com.garvavo.modernage.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.garvavo.modernage.R;
import com.garvavo.modernage.TestGame;
import com.garvavo.modernage.activities.MainActivity;
import com.garvavo.modernage.activities.TributeActivity;
import com.garvavo.modernage.enums.DomesticBuildingType;
import com.garvavo.modernage.enums.IdeologyType;
import com.garvavo.modernage.enums.InAppPurchaseType;
import com.garvavo.modernage.enums.LawEconomicType;
import com.garvavo.modernage.enums.StorageType;
import com.garvavo.modernage.enums.TaxesType;
import com.garvavo.modernage.models.Ideology;
import com.garvavo.modernage.models.Laws;
import com.garvavo.modernage.models.MainResources;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.models.Storage;
import com.garvavo.modernage.repository.IdeologyRepository;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Collections;

/**
 * The game clock and the daily rules of the economy: Play makes a day pass every 3000 ms (the
 * faster speed only once bought) and each day runs GameEngineController.updateGameData; the budget
 * grows by the taxes and, after a paid purchase only, by the shop; storages cut what they cannot
 * hold and are upgraded; laws and a new ideology come into force; all this survives a save; and a
 * defeat stops the clock.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w800dp-h480dp-land-xhdpi")
public class GameDayTest {

    private static void days(int n) {
        for (int i = 0; i < n; i++) {
            CalendarController.getInstance().nextDay();
        }
    }

    @Test
    public void theClockRunsTheDailyRules() throws Exception {
        MainActivity main = NewGame.start();
        View hud = main.getWindow().getDecorView();
        CalendarController clock = CalendarController.getInstance();
        MainResources money = PlayerCountry.getInstance().getMainResources();

        // Play: a day every 3000 ms, and each day adds the budget growth
        String twoDaysOn = clock.getFormatTime(2);
        double budget = money.getBudget();
        hud.findViewById(R.id.playButton).performClick();
        TestGame.idle(2 * CalendarController.NORMAL_SPEED + 100);
        assertEquals(twoDaysOn, clock.getCurrentDateString());
        assertTrue(money.getBudget() > budget);
        hud.findViewById(R.id.pauseButton).performClick();
        String paused = clock.getCurrentDateString();
        TestGame.idle(3 * CalendarController.NORMAL_SPEED);
        assertEquals(paused, clock.getCurrentDateString());
        // the faster speed is bought first: unpaid, its button does not start the clock
        hud.findViewById(R.id.accelerateButton).performClick();
        TestGame.idle(3 * CalendarController.ACCELERATED_SPEED);
        assertEquals(paused, clock.getCurrentDateString());

        // a tax set on the tribute screen adds its income to the budget every day
        double growth = money.getBudgetGrowth();
        TributeActivity tribute = Robolectric.buildActivity(TributeActivity.class).setup().get();
        assertTrue(tribute.tributeChanged(10, TaxesType.INCOME));
        BigDecimal tax = TributeController.getInstance().calculateTaxesIncome();
        assertTrue(tax.signum() > 0);
        assertEquals(growth + tax.doubleValue(), money.getBudgetGrowth(), 0.01);
        // the same day the farms feed the people and a day of the army's paid upkeep passes
        budget = money.getBudget();
        PlayerCountry player = PlayerCountry.getInstance();
        DomesticResourcesController food = DomesticResourcesController.getInstance();
        food.recalculateBonus();
        BigDecimal bread = player.getResourcesByType(DomesticBuildingType.BREAD)
                .add(food.getDomesticResourceDailyProduction(DomesticBuildingType.BREAD))
                .subtract(food.getDomesticResourceDailyConsumption(DomesticBuildingType.BREAD));
        int upkeep = player.getMaintenanceDaysLeftArmy();
        days(1);
        assertEquals(budget + money.getBudgetGrowth(), money.getBudget(), 0.01);
        assertEquals(0, bread.compareTo(player.getResourcesByType(DomesticBuildingType.BREAD)));
        assertEquals(upkeep - 1, player.getMaintenanceDaysLeftArmy());

        // the shop adds nothing until billing reports a purchase as paid
        InAppShopController shop = InAppShopController.getInstance();
        main.buyInAppShopProduct(InAppPurchaseType.ROYAL_SET, null);
        TestGame.idle(1000);
        main.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.USER_CANCELED).build(), null);
        assertFalse(shop.getAdsDisabled());
        assertEquals(BigInteger.ZERO, shop.getDailyIncome());
        growth = TributeController.getInstance().calculateBudgetGrowth();
        main.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                Collections.singletonList(new Purchase("{\"productId\":\"royal_set\",\"purchaseToken\":\"t\",\"purchaseState\":0,\"acknowledged\":true}", "")));
        assertTrue(shop.getAdsDisabled());
        assertEquals(growth + shop.getDailyIncome().doubleValue(), TributeController.getInstance().calculateBudgetGrowth(), 0.01);
        assertTrue(shop.getDailyIncome().signum() > 0);

        // a storage holds what its level allows; an upgrade counts once its days have run out
        StorageController storages = StorageController.getInstance();
        BigDecimal capacity = storages.getMaxResourcesInStorages(StorageType.DOMESTIC);
        PlayerCountry.getInstance().setResourcesByType(DomesticBuildingType.SALT, capacity.multiply(BigDecimal.TEN));
        Storage storage = storages.getStorage(StorageType.DOMESTIC);
        int level = storage.getStorageLevel();
        storage.setStorageLevel(level + 1);
        storage.setDaysToUpgrade(10 * level);
        days(1);
        assertEquals(capacity, PlayerCountry.getInstance().getResourcesByType(DomesticBuildingType.SALT));
        days(10 * level);
        assertEquals(level + 1, storage.getStorageLevel());
        assertTrue(storages.getMaxResourcesInStorages(StorageType.DOMESTIC).compareTo(capacity) > 0);

        // a new game has its laws; an adopted law comes into force after its days
        Laws laws = LawsController.getInstance().getLaws();
        assertNotNull(laws.getCurrentEconomicLaw());
        assertNotNull(laws.getCurrentMilitaryLaw());
        laws.setCurrentEconomicLaw(LawEconomicType.IMPROVED_BUILDING);
        laws.setEconomicDaysLeft(30);
        days(29);
        assertEquals(BigDecimal.ONE, LawsController.getInstance().getFactoriesMinesBuildCoeff());
        days(1);
        assertTrue(LawsController.getInstance().getFactoriesMinesBuildCoeff().compareTo(BigDecimal.ONE) > 0);

        // a new ideology chosen as PlayerIdeologyFragment.ideologyChosen does takes effect after its year
        IdeologyController ideologies = IdeologyController.getInstance();
        IdeologyType next = ideologies.getIdeology().getCurrentIdeology() == IdeologyType.COMMUNISM ? IdeologyType.ANARCHISM : IdeologyType.COMMUNISM;
        double production = ideologies.getProductionCof();
        Ideology chosen = new Ideology();
        chosen.setPrevIdeology(ideologies.getIdeology().getCurrentIdeology());
        chosen.setCurrentIdeology(next);
        chosen.setDaysToIdeologyChange(365);
        chosen.setCountryId(ideologies.getIdeology().getCountryId());
        ideologies.getIdeologyList().remove(ideologies.getIdeology());
        ideologies.getIdeologyList().add(chosen);
        ideologies.setIdeology(chosen);
        new IdeologyRepository().update(chosen);
        days(364);
        assertEquals(1, ideologies.getDaysToIdeologyChange());
        assertEquals(production, ideologies.getProductionCof(), 0);
        days(1);
        assertEquals(next, ideologies.getIdeology().getCurrentIdeology());
        assertTrue(production != ideologies.getProductionCof());

        // what the game saves comes back when the controllers reload
        laws.setCurrentEconomicLaw(LawEconomicType.IMPROVED_EXPORT);
        laws.setEconomicDaysLeft(30);
        storage.setStorageLevel(storage.getStorageLevel() + 1);
        storage.setDaysToUpgrade(20);
        days(1);
        GameEngineController.saveGame(true);
        String today = clock.getCurrentDateString();
        budget = money.getBudget();
        CalendarController.getInstance().reset();
        PlayerCountry.dropPlayerCountry();
        LawsController.getInstance().reset();
        StorageController.getInstance().reset();
        IdeologyController.getInstance().reset();
        InAppShopController.getInstance().reset();
        assertEquals(LawEconomicType.IMPROVED_EXPORT, LawsController.getInstance().getLaws().getCurrentEconomicLaw());
        assertEquals(29, LawsController.getInstance().getDaysLeftForEconomicLaw());
        assertEquals(level + 2, StorageController.getInstance().getStorage(StorageType.DOMESTIC).getStorageLevel());
        assertEquals(19, StorageController.getInstance().getStorage(StorageType.DOMESTIC).getDaysToUpgrade());
        assertEquals(next, IdeologyController.getInstance().getIdeology().getCurrentIdeology());
        assertEquals(today, CalendarController.getInstance().getCurrentDateString());
        assertTrue(InAppShopController.getInstance().getAdsDisabled());
        assertEquals(budget, PlayerCountry.getInstance().getMainResources().getBudget(), 0.01);

        // a rating below 1 ends the game at the day's check, and no day passes after the defeat
        PlayerCountry.getInstance().getMainResources().setRating(0);
        hud.findViewById(R.id.playButton).performClick();
        TestGame.idle(CalendarController.NORMAL_SPEED + 100);
        assertEquals(1, CalendarController.getInstance().getGameTime().getIsDefeated());
        String lost = CalendarController.getInstance().getCurrentDateString();
        TestGame.idle(3 * CalendarController.NORMAL_SPEED);
        assertEquals(lost, CalendarController.getInstance().getCurrentDateString());
    }
}
