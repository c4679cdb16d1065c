/*
 * Places orders in every production queue of a fresh game, advances the game clock day by day, and
 * checks that each order finishes on schedule and that unfinished orders persist through a save.
 * Baselines are read from the player's country and the controller singletons before anything is
 * queued, so every assertion checks a difference rather than an absolute amount that depends on
 * the offered country. The run is split at the research's last day to show it lands exactly then,
 * and at day 180 to check that everything else has finished. Last, more orders are queued and
 * saved, the singletons are reset and the player country dropped, and the later getters must
 * report the values captured before the reset.
 */
package com.garvavo.modernage.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garvavo.modernage.enums.InAppPurchaseType;
import com.garvavo.modernage.enums.ArmyBuildType;
import com.garvavo.modernage.enums.ArmyUnitType;
import com.garvavo.modernage.enums.BigResearchType;
import com.garvavo.modernage.enums.DomesticBuildingType;
import com.garvavo.modernage.enums.FossilBuildingType;
import com.garvavo.modernage.enums.IndustryType;
import com.garvavo.modernage.enums.MilitaryBuildingType;
import com.garvavo.modernage.enums.PartyType;
import com.garvavo.modernage.factories.BigResearchFactory;
import com.garvavo.modernage.models.PlayerCountry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * The production queues as the build, draft, drill, research, big research, party and nuclear
 * dialogs fill them:
 * each day of the clock takes a day off, finished units reach the country, the arsenal makes
 * military goods, and a save keeps what is still queued.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w800dp-h480dp-land-xhdpi")
public class ProductionQueuesTest {

    /**
     * Advances the calendar one game day per iteration, so each day's processing runs in order; n
     * of zero or below leaves the clock where it is.
     */
    private static void days(int n) {
        for (int i = 0; i < n; i++) {
            CalendarController.getInstance().nextDay();
        }
    }

    @Test
    public void queuedOrdersFinishDayByDayAndSurviveASave() throws Exception {
        // Gives a started game whose PlayerCountry singleton is the country picked at first start,
        // which every reading below relies on.
        NewGame.start();
        // the army's count is checked after half a year: no country may attack meanwhile (the
        // shop's paid switch, set here by the test alone)
        InAppShopController.getInstance().purchaseCompleted(InAppPurchaseType.ATTACKS);
        PlayerCountry player = PlayerCountry.getInstance();
        DomesticBuildingController domestic = DomesticBuildingController.getInstance();
        FossilBuildingController fossil = FossilBuildingController.getInstance();
        ArmyBuildingController army = ArmyBuildingController.getInstance();
        DraftController draft = DraftController.getInstance();
        DrillLevelController drill = DrillLevelController.getInstance();
        ResearchController research = ResearchController.getInstance();
        NuclearProgramController nuclear = NuclearProgramController.getInstance();

        int farms = player.getDomesticBuildingByType(DomesticBuildingType.WHEAT).getAmount();
        long mines = player.getFossilBuildingByType(FossilBuildingType.IRON_MINE).getAmount();
        long barracks = player.getArmyBuildingByType(ArmyBuildType.BARRACKS).getAmount();
        // The unit amount is a string, so it is parsed to a BigInteger to add the 100 drafted
        // exactly.
        BigInteger swordsmen = new BigInteger(player.getArmyUnitByType(ArmyUnitType.SWORDSMAN).getAmount());
        int level = player.getArmyUnitByType(ArmyUnitType.SWORDSMAN).getLevel();
        int food = research.getResearch().getFoodLevel();
        double rating = player.getMainResources().getRating();
        BigDecimal swords = player.getResourcesByType(MilitaryBuildingType.SWORD);

        domestic.addBuildingToQueue(DomesticBuildingType.WHEAT, BigInteger.valueOf(2));
        fossil.addBuildingToQueue(FossilBuildingType.IRON_MINE, BigInteger.valueOf(2));
        army.addToQueue(ArmyBuildType.BARRACKS, BigInteger.ONE);
        draft.addToQueue(ArmyUnitType.SWORDSMAN, BigInteger.valueOf(100));
        drill.addToQueue(ArmyUnitType.SWORDSMAN, BigInteger.ONE);
        research.addToQueue(IndustryType.FOOD, BigInteger.ONE);
        PartyController.getInstance().startParty(PartyType.FEAST);
        // Takes the first big research on offer; get(0) throws if none is available, failing the
        // test.
        BigResearchType big = BigResearchController.getInstance().getAvailableResearches().get(0);
        BigResearchController.getInstance().setCurrentResearch(big);
        // the nuclear program as NuclearMbrDialog starts it
        nuclear.getNuclearProgram().setNuclearProgramStatus(BigDecimal.ONE);
        // 180 days is the whole run below: researchDays - 1, then 1, then 180 - researchDays, so
        // the program is due on the last day checked; with researchDays 30 that is 29 + 1 + 150.
        player.setNuclearProgramDaysLeft(180);

        // a research finishes on the day its days run out, not before
        int researchDays = research.getDaysLeftForType(IndustryType.FOOD);
        // One day short of the research: its level must still be the baseline.
        days(researchDays - 1);
        assertEquals(food, research.getResearch().getFoodLevel());
        // The feast must already be over and have raised the rating within these days, so this
        // needs the feast to be shorter than researchDays - 1.
        assertEquals(0, PartyController.getInstance().getDaysLeft(PartyType.FEAST));
        assertTrue(rating < player.getMainResources().getRating());
        days(1);
        assertEquals(food + 1, research.getResearch().getFoodLevel());
        // The big research counts one day per elapsed day but stops at its total; with a total of
        // 20 and researchDays 30 the expected value is 20.
        assertEquals(Math.min(researchDays, BigResearchFactory.getTotalDaysWithResearch(big)), BigResearchController.getInstance().getDays(big));

        // Needs researchDays of 180 or fewer; otherwise the count is negative, days runs nothing,
        // and the day-180 checks come too early.
        days(180 - researchDays);
        assertEquals(farms + 2, (int) player.getDomesticBuildingByType(DomesticBuildingType.WHEAT).getAmount());
        assertEquals(mines + 2, player.getFossilBuildingByType(FossilBuildingType.IRON_MINE).getAmount());
        assertEquals(barracks + 1, player.getArmyBuildingByType(ArmyBuildType.BARRACKS).getAmount());
        assertEquals(swordsmen.add(BigInteger.valueOf(100)), new BigInteger(player.getArmyUnitByType(ArmyUnitType.SWORDSMAN).getAmount()));
        assertEquals(level + 1, player.getArmyUnitByType(ArmyUnitType.SWORDSMAN).getLevel());
        // compareTo is used because BigDecimal.equals also compares scale, so 1.0 and 1.00 would
        // differ.
        assertEquals(0, NuclearProgramController.STATUS_READY.compareTo(nuclear.getNuclearProgramStatus()));
        // the arsenal makes military goods every day from the mined materials
        assertTrue(player.getResourcesByType(MilitaryBuildingType.SWORD).compareTo(swords) > 0);

        // what is still queued at a save comes back when the controllers reload
        domestic.addBuildingToQueue(DomesticBuildingType.WHEAT, BigInteger.valueOf(3));
        drill.addToQueue(ArmyUnitType.ARCHER, BigInteger.ONE);
        // One day passes before the save so the stored days left are part-spent values, not fresh
        // ones.
        days(1);
        GameEngineController.saveGame(true);
        // Captured after the save and before the reset; these are what the reloaded controllers
        // must report.
        int bigDays = BigResearchController.getInstance().getDays(big);
        BigInteger domesticLeft = domestic.getDaysLeft(DomesticBuildingType.WHEAT);
        BigInteger archersLeft = drill.getDaysLeft(ArmyUnitType.ARCHER);
        DomesticBuildingController.getInstance().reset();
        DrillLevelController.getInstance().reset();
        NuclearProgramController.getInstance().reset();
        BigResearchController.getInstance().reset();
        PlayerCountry.dropPlayerCountry();
        assertEquals(domesticLeft, DomesticBuildingController.getInstance().getDaysLeft(DomesticBuildingType.WHEAT));
        assertEquals(BigInteger.valueOf(3), DomesticBuildingController.getInstance().getQueueSize(DomesticBuildingType.WHEAT));
        // Guards the next check: a zero would mean the drill had already finished, and an empty
        // queue would trivially match an empty queue.
        assertTrue(archersLeft.signum() > 0);
        assertEquals(archersLeft, DrillLevelController.getInstance().getDaysLeft(ArmyUnitType.ARCHER));
        assertEquals(0, NuclearProgramController.STATUS_READY.compareTo(NuclearProgramController.getInstance().getNuclearProgramStatus()));
        assertEquals(bigDays, BigResearchController.getInstance().getDays(big));
    }
}
