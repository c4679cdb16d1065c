/*
 * Drives one long game through the action buttons of the dialogs, each raised by the shared raise
 * helper of DialogsFirstHalfTest, which posts the event to GameEngineController and polls until
 * the dialog tagged with the event's name is visible. Amounts are typed into the dialog's quantity
 * field and the button is pressed with the delayed click. The resulting controller or player state
 * is then compared with a snapshot taken before raising. Each step ends with closeAll, so a dialog
 * left from one step cannot be found under the same tag by the next. All steps share the
 * PlayerCountry singleton and one list of foreign countries, so later steps build on earlier ones:
 * the army that left in the attack step, the embassy of the warm country reused by the pact step,
 * and the gold set before sabotage and hiring.
 */
package com.garvavo.modernage.dialogs;

import static com.garvavo.modernage.dialogs.DialogsFirstHalfTest.click;
import static com.garvavo.modernage.dialogs.DialogsFirstHalfTest.closeAll;
import static com.garvavo.modernage.dialogs.DialogsFirstHalfTest.raise;
import static com.garvavo.modernage.dialogs.DialogsFirstHalfTest.shown;
import static com.garvavo.modernage.dialogs.DialogsFirstHalfTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.garvavo.modernage.R;
import com.garvavo.modernage.controllers.AnnexationController;
import com.garvavo.modernage.controllers.ArmyBuildingController;
import com.garvavo.modernage.controllers.BanditsController;
import com.garvavo.modernage.controllers.CountriesController;
import com.garvavo.modernage.controllers.DiplomacyController;
import com.garvavo.modernage.controllers.DomesticBuildingController;
import com.garvavo.modernage.controllers.DraftController;
import com.garvavo.modernage.controllers.DrillLevelController;
import com.garvavo.modernage.controllers.InAppShopController;
import com.garvavo.modernage.controllers.InvasionController;
import com.garvavo.modernage.controllers.LawsController;
import com.garvavo.modernage.controllers.SaboteurController;
import com.garvavo.modernage.enums.ArmyBuildType;
import com.garvavo.modernage.enums.ArmyUnitType;
import com.garvavo.modernage.enums.BanditType;
import com.garvavo.modernage.enums.DomesticBuildingType;
import com.garvavo.modernage.enums.EpidemyType;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.enums.FossilBuildingType;
import com.garvavo.modernage.enums.IndustryType;
import com.garvavo.modernage.enums.LawEconomicType;
import com.garvavo.modernage.enums.MilitaryBuildingType;
import com.garvavo.modernage.enums.PopulationSegmentType;
import com.garvavo.modernage.factories.ArmyUnitFactory;
import com.garvavo.modernage.models.Bandits;
import com.garvavo.modernage.models.Country;
import com.garvavo.modernage.models.DiplomacyAssets;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.utils.BundleUtil;
import com.garvavo.modernage.utils.ResByName;
import com.garvavo.modernage.utils.ShowDialogs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import java.math.BigDecimal;
import java.util.Date;
import java.math.BigInteger;
import java.util.List;

/**
 * Presses the main buttons of the first half's dialogs, raised as the game raises them, and
 * checks their effect on the game, and that they refuse with a reason where the game checks.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w800dp-h480dp-land-xhdpi")
public class DialogsFirstHalfButtonsTest {

    @Test
    public void buttonsBuildDraftAttackSignAndPay() {
        // newGame stores the activity in DialogsFirstHalfTest.main, which raise, shown, click and
        // closeAll all read, so it has to run before any of them.
        DialogsFirstHalfTest.newGame();
        PlayerCountry player = PlayerCountry.getInstance();
        // The player's own country is excluded, so every target below is foreign. The indexes 0 to
        // 6 used later pick seven distinct countries, which keeps one step's relationship or
        // cooldown changes out of another step.
        List<Country> others = CountriesController.getInstance().getCountriesExceptOne(player.getId());

        // A farm is queued from the first commit's construction dialog.
        BigInteger farms = DomesticBuildingController.getInstance().getDomesticBuildingQueueItemsByType(DomesticBuildingType.WHEAT);
        DialogFragment farm = raise(EventType.BUILD_CONSTRUCTION, new BundleUtil().type(DomesticBuildingType.WHEAT.name()).get());
        quantity(farm, "1");
        click(farm.getView().findViewById(R.id.buildButton));
        // Queue counts are BigInteger, so the expectation is built with add: one queued farm
        // raises the WHEAT queue count by exactly one.
        assertEquals(farms.add(BigInteger.ONE), DomesticBuildingController.getInstance().getDomesticBuildingQueueItemsByType(DomesticBuildingType.WHEAT));
        closeAll();

        // Barracks: two are queued and paid for; an order beyond the stock offers the shortfall for gems.
        ArmyBuildingController builds = ArmyBuildingController.getInstance();
        // The queue and the stone stock are read before raising, so the assertions check
        // differences and do not depend on what the new game starts with.
        BigInteger queued = builds.getArmyBuildingQueueItemsByType(ArmyBuildType.BARRACKS);
        // Declared here but first assigned in the sabotage step, where it holds the balance left
        // after the first saboteur.
        BigDecimal gold;
        BigDecimal stone = player.getResourcesByType(FossilBuildingType.QUARRY);
        DialogFragment build = raise(EventType.ARMY_BUILD_CONSTRUCTION, new BundleUtil().type(ArmyBuildType.BARRACKS.name()).get());
        quantity(build, "2");
        click(build.getView().findViewById(R.id.yesButton));
        assertEquals(queued.add(BigInteger.valueOf(2)), builds.getArmyBuildingQueueItemsByType(ArmyBuildType.BARRACKS));
        // Two barracks are expected to take exactly 2000 quarry stone, so a wrong per-unit cost or
        // a wrong multiplication by the quantity fails here.
        assertEquals(stone.subtract(new BigDecimal(2000)), player.getResourcesByType(FossilBuildingType.QUARRY));
        build = raise(EventType.ARMY_BUILD_CONSTRUCTION, new BundleUtil().type(ArmyBuildType.BARRACKS.name()).get());
        // An order of one million barracks is beyond any starting stock, so nothing may be queued
        // and the NOT_RESOURCE_DIALOG tag must appear instead.
        quantity(build, "1000000");
        click(build.getView().findViewById(R.id.yesButton));
        assertNotNull("no shortfall offer", shown("NOT_RESOURCE_DIALOG"));
        // The count still equals the value after the first order (snapshot plus two), which shows
        // that the refused order queued nothing.
        assertEquals(queued.add(BigInteger.valueOf(2)), builds.getArmyBuildingQueueItemsByType(ArmyBuildType.BARRACKS));
        closeAll();

        // Finishing the barracks at once: refused without gems, done for gems.
        long barracks = player.getArmyBuildingByType(ArmyBuildType.BARRACKS).getAmount();
        // Gems are set to zero so that the instant finish is refused whatever the starting gem
        // balance is.
        player.setResourcesByType(IndustryType.GEMS, BigDecimal.ZERO);
        DialogFragment instant = raise(EventType.INSTANT_BUILD, new BundleUtil().type(ArmyBuildType.BARRACKS.name()).get());
        click(instant.getView().findViewById(R.id.buildInstantLayout));
        assertNotNull("no gems, no refusal", shown(EventType.NOT_GEMS.name()));
        assertEquals(barracks, player.getArmyBuildingByType(ArmyBuildType.BARRACKS).getAmount());
        closeAll();
        player.setResourcesByType(IndustryType.GEMS, new BigDecimal(100000));
        instant = raise(EventType.INSTANT_BUILD, new BundleUtil().type(ArmyBuildType.BARRACKS.name()).get());
        click(instant.getView().findViewById(R.id.buildInstantLayout));
        // The instant finish completes the two barracks queued above, so the built count rises by
        // exactly two. The gem balance only has to fall, because the price is not pinned here.
        assertEquals(barracks + 2, player.getArmyBuildingByType(ArmyBuildType.BARRACKS).getAmount());
        assertTrue(player.getResourcesByType(IndustryType.GEMS).compareTo(new BigDecimal(100000)) < 0);
        closeAll();

        // Drafting: beyond the barracks' room is refused with the limit; within it, the units are queued.
        BigInteger inQueue = DraftController.getInstance().getArmyUnitsInQueue(ArmyUnitType.SWORDSMAN);
        DialogFragment draft = raise(EventType.DRAFT_PEASANTS, new BundleUtil().type(ArmyUnitType.SWORDSMAN.name()).get());
        // One hundred million swordsmen exceed the room of the starting barracks. The dialog must
        // answer with an EVENT_INFO, and the queue must stay at its snapshot.
        quantity(draft, "100000000");
        click(draft.getView().findViewById(R.id.yesButton));
        DialogFragment refusal = shown(EventType.EVENT_INFO.name());
        assertNotNull("no reason for the refused draft", refusal);
        assertEquals(inQueue, DraftController.getInstance().getArmyUnitsInQueue(ArmyUnitType.SWORDSMAN));
        closeAll();
        // Room is made by setting the barracks count to 1000, and one helmet and one warrior are
        // added before a single swordsman is drafted. That draft must raise the queue by exactly
        // one.
        player.getArmyBuildingByType(ArmyBuildType.BARRACKS).setAmount(1000);
        player.addResourcesByType(MilitaryBuildingType.HELMET, BigDecimal.ONE);
        player.addResourcesByType(PopulationSegmentType.WARRIORS, BigDecimal.ONE);
        draft = raise(EventType.DRAFT_PEASANTS, new BundleUtil().type(ArmyUnitType.SWORDSMAN.name()).get());
        quantity(draft, "1");
        click(draft.getView().findViewById(R.id.yesButton));
        assertEquals(inQueue.add(BigInteger.ONE), DraftController.getInstance().getArmyUnitsInQueue(ArmyUnitType.SWORDSMAN));
        closeAll();

        // Attack: the army sets out against the target.
        Country target = others.get(0);
        // Each accepted attack press in this test adds one entry to the player's attacks, so the
        // robbers' attack later expects attacks + 2.
        int attacks = InvasionController.getInstance().getPlayersAttacks().size();
        DialogFragment attack = raise(EventType.ATTACK_COUNTRY, new BundleUtil().id(target.getId()).get());
        click(attack.getView().findViewById(R.id.yesButton));
        assertEquals(attacks + 1, InvasionController.getInstance().getPlayersAttacks().size());
        closeAll();

        // Robbers are attacked the same way, once troops are back home: the whole army has just left.
        BanditsController.getInstance().createBandits(BanditType.ROBBERS);
        Bandits robbers = BanditsController.getInstance().getBanditsList().get(0);
        // Setting the days left to 0 and running one day change makes the robbers active now. The
        // assertion below stops the step early if that did not happen.
        robbers.setDaysLeft(0);
        BanditsController.getInstance().dayChangedEvent(new Date());
        assertEquals("the robbers never appeared", BanditsController.BANDITS_ACTIVE, robbers.getStatus());
        click(raise(EventType.ATTACK_BANDITS, new BundleUtil().id(robbers.getBanditsId()).get()).getView().findViewById(R.id.yesButton));
        DialogFragment noArmy = shown(EventType.EVENT_INFO.name());
        assertNotNull("no reason for an attack without troops", noArmy);
        // The reason is matched against its exact string resource, so a refusal for any other
        // cause fails.
        assertTrue(texts(noArmy.getView()).contains(noArmy.getString(R.string.attack_dialog_no_army)));
        closeAll();
        // One hundred swordsmen are added straight to the army, so the second press has troops at
        // home.
        player.addArmyUnitByType(ArmyUnitType.SWORDSMAN, new BigDecimal(100));
        click(raise(EventType.ATTACK_BANDITS, new BundleUtil().id(robbers.getBanditsId()).get()).getView().findViewById(R.id.yesButton));
        assertEquals(attacks + 2, InvasionController.getInstance().getPlayersAttacks().size());
        closeAll();

        // Sabotage: a saboteur sets out for gold; sent again while the country is on cooldown, no gold is taken.
        Country sabotaged = others.get(6);
        // Ten saboteurs and a balance of exactly 100000 gold make the first sabotage affordable,
        // whatever the earlier steps spent.
        player.addResourcesByType(PopulationSegmentType.SABOTEURS, BigDecimal.TEN);
        player.setResourcesByType(IndustryType.GOLD, new BigDecimal(100000));
        // This dialog is opened through ShowDialogs instead of raise, and is then looked up by its
        // SPY_SABOTAGE tag.
        ShowDialogs.sabotageCountry(sabotaged.getId());
        DialogFragment sabotage = shown(EventType.SPY_SABOTAGE.name());
        quantity(sabotage, "1");
        click(sabotage.getView().findViewById(R.id.yesButton));
        // A positive cooldown for the country shows that the first saboteur left.
        assertTrue(SaboteurController.getInstance().getCooldownTime(sabotaged.getId()) > 0);
        gold = player.getResourcesByType(IndustryType.GOLD);
        assertTrue(gold.compareTo(new BigDecimal(100000)) < 0);
        closeAll();
        ShowDialogs.sabotageCountry(sabotaged.getId());
        sabotage = shown(EventType.SPY_SABOTAGE.name());
        quantity(sabotage, "1");
        click(sabotage.getView().findViewById(R.id.yesButton));
        // gold holds the balance after the first sabotage, so equality shows that the press during
        // the cooldown spent nothing. The division count of 1 shows that no second saboteur left
        // either.
        assertEquals(gold, player.getResourcesByType(IndustryType.GOLD));
        assertEquals(1, SaboteurController.getInstance().getSaboteurDivisions().size());
        closeAll();

        // Asking a state that is no friend to attack another: it says no, and the request is counted.
        Country asked = others.get(5);
        // A relationship of 10 keeps the asked state from being a friend, so the request must be
        // refused, while its yearly request counter still rises by one.
        asked.setRelationship(10);
        int requests = asked.getSendAttackPerYear();
        ListView targets = raise(EventType.ASK_ATTACK, new BundleUtil().id(asked.getId()).get()).getView().findViewById(R.id.countriesList);
        // Picks the first target in the list by position, passing no row view.
        targets.performItemClick(null, 0, 0);
        DialogFragment answer = shown(EventType.COUNTRY_MESSAGE.name());
        assertNotNull("no answer to the request", answer);
        assertTrue(texts(answer.getView()).contains(answer.getString(R.string.ask_attack_refused)));
        assertEquals(requests + 1, asked.getSendAttackPerYear());
        closeAll();

        // Embassy: refused where relations are poor, ordered where they are good.
        Country cold = others.get(1);
        Country warm = others.get(2);
        // Relationships of 10 and 60 put one state on each side of the embassy's acceptance; the
        // exact boundary is not pinned by this test.
        cold.setRelationship(10);
        warm.setRelationship(60);
        click(raise(EventType.DIPLOMACY_EMBASSY, new BundleUtil().id(cold.getId()).get()).getView().findViewById(R.id.yesButton));
        refusal = shown(EventType.EVENT_INFO.name());
        assertNotNull("no reason for the refused embassy", refusal);
        // The refusal must name the cold country, using the name string looked up by its id.
        assertTrue(texts(refusal.getView()).contains(ResByName.stringById(cold.getId())));
        // getHasEmbassy is an int flag: it stays 0 after the refused order and becomes 1 once an
        // embassy is ordered.
        assertEquals(0, DiplomacyController.getInstance().getDiplomacyAsset(cold.getId()).getHasEmbassy());
        closeAll();
        click(raise(EventType.DIPLOMACY_EMBASSY, new BundleUtil().id(warm.getId()).get()).getView().findViewById(R.id.yesButton));
        assertEquals(1, DiplomacyController.getInstance().getDiplomacyAsset(warm.getId()).getHasEmbassy());
        closeAll();

        // Liberalism for gems: refused without them, unlocked with them.
        player.setResourcesByType(IndustryType.GEMS, BigDecimal.ZERO);
        // The same bundle with bool(false) is raised for both presses, so only the gem balance
        // differs between them.
        click(raise(EventType.LIBERALISM_DIALOG, new BundleUtil().bool(false).get()).getView().findViewById(R.id.yesButton));
        assertNotNull("no gems, no refusal", shown(EventType.NOT_GEMS.name()));
        assertTrue(!InAppShopController.getInstance().getLiberalism());
        closeAll();
        player.setResourcesByType(IndustryType.GEMS, new BigDecimal(1000));
        click(raise(EventType.LIBERALISM_DIALOG, new BundleUtil().bool(false).get()).getView().findViewById(R.id.yesButton));
        assertTrue(InAppShopController.getInstance().getLiberalism());
        // With 1000 gems set, 700 left means the price is 300 gems, the same amount
        // DialogsFirstHalfTest expects in the pay message.
        assertEquals(700, player.getResourcesByType(IndustryType.GEMS).intValue());
        closeAll();

        // A law is adopted for the adoption days.
        click(raise(EventType.LAW_SELECT, new BundleUtil().type(LawEconomicType.IMPROVED_EXPORT.name()).bool(true).get())
                .getView().findViewById(R.id.yesButton));
        // The economic law becomes current, and its countdown starts at
        // LawSelectionDialog.ADOPTION_DAYS, which ties the dialog's constant to the controller's
        // state.
        assertEquals(LawEconomicType.IMPROVED_EXPORT, LawsController.getInstance().getLaws().getCurrentEconomicLaw());
        assertEquals(LawSelectionDialog.ADOPTION_DAYS, LawsController.getInstance().getLaws().getEconomicDaysLeft());
        closeAll();

        // An annexed state is set free.
        Country annexed = others.get(3);
        // annex is called directly, with the player as owner, so the state is listed as annexed
        // without a war.
        AnnexationController.getInstance().annex(annexed.getId(), player.getId(), annexed.getName());
        assertNotNull(AnnexationController.getInstance().getAnnexedCountryById(annexed.getId()));
        click(raise(EventType.FREE_COUNTRY, new BundleUtil().id(annexed.getId()).get()).getView().findViewById(R.id.yesButton));
        // Once the state is freed, the lookup by id returns null.
        assertNull(AnnexationController.getInstance().getAnnexedCountryById(annexed.getId()));
        closeAll();

        // Non-aggression pact: offered through the embassy for the chosen term, then broken.
        DiplomacyAssets pact = DiplomacyController.getInstance().getDiplomacyAsset(warm.getId());
        // Setting the build days to 0 makes the embassy ordered in the embassy step count as ready
        // before the treaty is offered.
        pact.setEmbassyBuildDays(0);
        // termFirst is the first term button; it must set a term of 180 days, the value the treaty
        // dialog shows in DialogsFirstHalfTest.
        click(raise(EventType.DIPLOMACY_TREATY, new BundleUtil().id(warm.getId()).get()).getView().findViewById(R.id.termFirst));
        assertEquals(180, pact.getPeaceTreatyTerm());
        assertNotNull("no word of the offer", shown(EventType.BASE_INFO.name()));
        closeAll();
        double relation = warm.getRelationship();
        // Breaking the pact must reset the term to 0 and leave the warm country's relationship
        // below its value just before.
        click(raise(EventType.DIPLOMACY_TREATY_BREAK, new BundleUtil().id(warm.getId()).get()).getView().findViewById(R.id.yesButton));
        assertEquals(0, pact.getPeaceTreatyTerm());
        assertTrue(warm.getRelationship() < relation);
        closeAll();

        // Mercenaries join at once for gold; dismissed units leave the army and return as warriors.
        BigDecimal archers = new BigDecimal(player.getArmyUnitByType(ArmyUnitType.ARCHER).getAmount());
        // A workshop count of 1000 and a balance of 100000 gold keep the hire of ten archers from
        // being limited by buildings or money.
        player.getArmyBuildingByType(ArmyBuildType.WORKSHOP).setAmount(1000);
        player.setResourcesByType(IndustryType.GOLD, new BigDecimal(100000));
        DialogFragment hire = raise(EventType.DRAFT_MERCENARIES, new BundleUtil().type(ArmyUnitType.ARCHER.name()).get());
        quantity(hire, "10");
        click(hire.getView().findViewById(R.id.yesButton));
        assertEquals(archers.add(BigDecimal.TEN), new BigDecimal(player.getArmyUnitByType(ArmyUnitType.ARCHER).getAmount()));
        // The expected balance is computed from the factory's per-unit mercenary price: 100000
        // minus ten times that price, compared as an int.
        assertEquals(100000 - 10 * ArmyUnitFactory.getMercenaryGoldCostForType(ArmyUnitType.ARCHER),
                player.getResourcesByType(IndustryType.GOLD).intValue());
        closeAll();
        BigDecimal warriors = player.getResourcesByType(PopulationSegmentType.WARRIORS);
        DialogFragment dismiss = raise(EventType.DISMISS_ARMY, new BundleUtil().type(ArmyUnitType.ARCHER.name()).get());
        quantity(dismiss, "4");
        click(dismiss.getView().findViewById(R.id.yesButton));
        // Ten archers were hired and four dismissed, so the army ends at the snapshot plus 6.
        assertEquals(archers.add(new BigDecimal(6)), new BigDecimal(player.getArmyUnitByType(ArmyUnitType.ARCHER).getAmount()));
        assertTrue(player.getResourcesByType(PopulationSegmentType.WARRIORS).compareTo(warriors) > 0);
        closeAll();

        // Drill: a level of training starts for the archers.
        Bundle drill = new Bundle();
        // The drill dialog takes its unit as a serialized ArmyUnitType under the key
        // "ArmyUnitType", not as a BundleUtil type string.
        drill.putSerializable("ArmyUnitType", ArmyUnitType.ARCHER);
        click(raise(EventType.DRILL, drill).getView().findViewById(R.id.yesButton));
        assertNotNull("no drill started", DrillLevelController.getInstance().getBuildingByType(ArmyUnitType.ARCHER));
        closeAll();

        // Desertion: paying the army's upkeep keeps it for another half year.
        player.setMaintenanceDaysLeftArmy(0);
        click(raise(EventType.DESERTION_ARMY, null).getView().findViewById(R.id.yesButton));
        assertEquals(180, player.getMaintenanceDaysLeftArmy());
        // shown returns null when the tag never becomes visible within its polling, so null here
        // means the warning closed after payment.
        assertNull("the paid desertion warning stays", shown(EventType.DESERTION_ARMY.name()));

        // Renaming: an empty name is refused with the reason, a new one is taken.
        DialogFragment rename = raise(EventType.CHANGE_PLAYER_COUNTRY_NAME, new BundleUtil().id(player.getId()).get());
        ((TextView) rename.getView().findViewById(R.id.editName)).setText(" ");
        // A single space is refused while the rename dialog stays open, which is why the same
        // dialog's field can be edited and pressed again below.
        click(rename.getView().findViewById(R.id.yesButton));
        assertNotNull("no reason for the refused name", shown(EventType.EVENT_INFO.name()));
        ((TextView) rename.getView().findViewById(R.id.editName)).setText("Walkland");
        click(rename.getView().findViewById(R.id.yesButton));
        // After the second press, getResByNameCountry returns the typed name.
        assertEquals("Walkland", player.getResByNameCountry());
        closeAll();

        // Epidemic: vaccination is paid in gold and the peasants lose far fewer than the infected.
        BigDecimal peasants = player.getResourcesByType(PopulationSegmentType.PEASANTS);
        gold = player.getResourcesByType(IndustryType.GOLD);
        click(raise(EventType.EPIDEMY, new BundleUtil().type(EpidemyType.FLU.name()).get()).getView().findViewById(R.id.yesButton));
        BigDecimal lost = peasants.subtract(player.getResourcesByType(PopulationSegmentType.PEASANTS));
        // The infected are taken as 1 percent of the population, and the vaccinated loss must be
        // above zero but below 20 percent of that. For example, a population of 100000 gives 1000
        // infected, so the peasant loss must lie between 0 and 200.
        BigDecimal infected = new BigDecimal(player.getMainResources().getPopulation()).multiply(new BigDecimal("0.01"));
        assertTrue("lost " + lost + " of " + infected, lost.signum() > 0 && lost.compareTo(infected.multiply(new BigDecimal("0.2"))) < 0);
        // Vaccination must also lower the gold below its value before the press.
        assertTrue(player.getResourcesByType(IndustryType.GOLD).compareTo(gold) < 0);
        closeAll();

        // Help to all: every state gets the gold and likes the player more.
        Country helped = others.get(4);
        double before = helped.getRelationship();
        // The helped country's gold is read before the press; helping all with 1000 must add
        // exactly 1000 to it and raise its relationship.
        BigDecimal theirGold = helped.getResourcesByType(IndustryType.GOLD);
        DialogFragment help = raise(EventType.HELP_TO_ALL, null);
        quantity(help, "1000");
        click(help.getView().findViewById(R.id.yesButton));
        assertEquals(theirGold.add(new BigDecimal(1000)), helped.getResourcesByType(IndustryType.GOLD));
        assertTrue(helped.getRelationship() > before);
        closeAll();
    }

    /**
     * Fails with a plain message when raise returned null because the dialog never showed, before
     * any field is written.
     */
    private static void quantity(DialogFragment dialog, String amount) {
        assertNotNull("dialog not shown", dialog);
        ((TextView) dialog.getView().findViewById(R.id.quantity)).setText(amount);
    }
}
