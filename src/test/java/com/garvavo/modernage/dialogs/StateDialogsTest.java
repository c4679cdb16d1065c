/*
 * Runs one new game through a chain of state-changing dialogs. Each dialog is raised by
 * GameEngineController.onEvent with a Bundle, found under its EventType tag and driven by clicking
 * its buttons. After each click the test compares values read from the controllers and
 * PlayerCountry before and after. Where the game refuses, it expects an EVENT_INFO or
 * NOT_RESOURCE_DIALOG to be showing and dismisses it before the next step. The steps share one
 * game and one treasury, so each reads its starting values right before acting. Every action is
 * followed by TestGame.idle because the looper is paused.
 */
package com.garvavo.modernage.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.modernage.R;
import com.garvavo.modernage.TestGame;
import com.garvavo.modernage.activities.MainActivity;
import com.garvavo.modernage.controllers.CountriesController;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.MinistryProductionController;
import com.garvavo.modernage.controllers.OfficersController;
import com.garvavo.modernage.controllers.ReligionController;
import com.garvavo.modernage.controllers.ResearchController;
import com.garvavo.modernage.controllers.StorageController;
import com.garvavo.modernage.enums.ArmyUnitType;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.enums.FossilBuildingType;
import com.garvavo.modernage.enums.IndustryType;
import com.garvavo.modernage.enums.MinistriesType;
import com.garvavo.modernage.enums.OfficerType;
import com.garvavo.modernage.enums.OtherResourceType;
import com.garvavo.modernage.enums.ReligionType;
import com.garvavo.modernage.enums.StorageType;
import com.garvavo.modernage.models.Country;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.models.Storage;
import com.garvavo.modernage.utils.BundleUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * The dialogs that change the state do their work and refuse with a reason where the game checks:
 * a gift of goods, a storage upgrade, a research, a change of religion, an officer's rank and
 * dismissing troops.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w800dp-h480dp-land-xhdpi")
public class StateDialogsTest {

    /**
     * Kept in a field so assertShown and raise can reach the fragment manager; it is set at the
     * start of the test.
     */
    private MainActivity main;

    @Test
    public void dialogsChangeTheStateOrRefuse() throws Exception {
        main = TestGame.startNewGame();
        PlayerCountry player = PlayerCountry.getInstance();

        // Help of 100 gold to a country pleases it.
        Country country = CountriesController.getInstance().getCountryNonSort().get(0);
        double relation = country.getRelationship();
        BigDecimal gold = gold();
        Dialog gift = raise(EventType.SEND_HELP, new BundleUtil().id(country.getId()).get());
        ((EditText) gift.findViewById(R.id.quantity)).setText("100");
        click(gift, R.id.yesButton);
        // compareTo rather than equals, so BigDecimals that differ only in scale (100 against
        // 100.00) still match.
        assertEquals(0, gold.subtract(BigDecimal.valueOf(100)).compareTo(gold()));
        assertTrue(country.getRelationship() > relation);

        // The storage upgrade costs 5000 gold, 300 stone and 300 wood: short of gold it is refused
        // (the shortfall is offered for gems); with the gold it starts, and a second one waits.
        Storage storage = StorageController.getInstance().getStorage(StorageType.FOSSIL);
        int level = storage.getStorageLevel();
        // Precondition of the refusal branch: the new game must hold under 5000 gold, or the first
        // click would succeed and the level check below would fail.
        assertTrue(gold().compareTo(BigDecimal.valueOf(5000)) < 0);
        click(raise(EventType.STORAGE, new BundleUtil().type("FOSSIL").get()), R.id.yesButton);
        assertEquals(level, storage.getStorageLevel());
        // The refusal shows NOT_RESOURCE_DIALOG over the still-open STORAGE dialog; both are
        // closed so the next raise starts from a fresh STORAGE dialog.
        dismiss(((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("NOT_RESOURCE_DIALOG")).getDialog());
        dismiss(assertShown(EventType.STORAGE));
        // 100 000 gold is added so the upgrade can be paid; later steps spend from this same
        // treasury.
        player.addResourcesByType(OtherResourceType.GOLD, BigDecimal.valueOf(100_000));
        gold = gold();
        BigDecimal stone = player.getResourcesByType(FossilBuildingType.QUARRY);
        click(raise(EventType.STORAGE, new BundleUtil().type("FOSSIL").get()), R.id.yesButton);
        assertEquals(level + 1, storage.getStorageLevel());
        assertTrue(storage.getDaysToUpgrade() > 0);
        // The cost scales with the level before the upgrade: at level 1, 5000 gold and 300 stone
        // leave; at level 2 it would be 10 000 and 600.
        assertEquals(0, gold.subtract(BigDecimal.valueOf(5000L * level)).compareTo(gold()));
        assertEquals(0, stone.subtract(BigDecimal.valueOf(300L * level)).compareTo(player.getResourcesByType(FossilBuildingType.QUARRY)));
        // A second upgrade while days remain is refused: the level stays at level + 1 and
        // EVENT_INFO gives the reason.
        click(raise(EventType.STORAGE, new BundleUtil().type("FOSSIL").get()), R.id.yesButton);
        assertEquals(level + 1, storage.getStorageLevel());
        dismiss(assertShown(EventType.EVENT_INFO));

        // A research starts once; while it runs another is refused.
        gold = gold();
        click(raise(EventType.RESEARCH_DIALOG, new BundleUtil().type("FOOD").get()), R.id.yesButton);
        // The queue size is a number object, so intValue is taken before comparing it with 1.
        assertEquals(1, ResearchController.getInstance().getQueueSize(IndustryType.FOOD).intValue());
        assertTrue(gold().compareTo(gold) < 0);
        click(raise(EventType.RESEARCH_DIALOG, new BundleUtil().type("FOOD").get()), R.id.yesButton);
        assertEquals(1, ResearchController.getInstance().getQueueSize(IndustryType.FOOD).intValue());
        dismiss(assertShown(EventType.EVENT_INFO));

        // A new religion takes 30 days, during which no other can be adopted.
        ReligionType other = ReligionController.getInstance().getReligion().getCurrentReligion() == ReligionType.ISLAM
                ? ReligionType.BUDDHISM : ReligionType.ISLAM;
        // other is ISLAM unless Islam is already current, in which case it is BUDDHISM, so the
        // click always asks for a real change.
        click(raise(EventType.RELIGION_SELECT, new BundleUtil().type(other.name()).get()), R.id.yesButton);
        assertEquals(other, ReligionController.getInstance().getReligion().getCurrentReligion());
        // The countdown reads 30 right after adoption; while it runs, the JUDAISM request below
        // must leave the religion as it is.
        assertEquals(30, ReligionController.getInstance().getReligion().getDaysToReligionChange());
        click(raise(EventType.RELIGION_SELECT, new BundleUtil().type("JUDAISM").get()), R.id.yesButton);
        assertEquals(other, ReligionController.getInstance().getReligion().getCurrentReligion());
        dismiss(assertShown(EventType.EVENT_INFO));

        // With metals, wood and stone in store a laboratory is ordered for its price.
        for (FossilBuildingType type : FossilBuildingType.values()) {
            // 10 000 of each fossil resource is stocked before the laboratory order.
            player.addResourcesByType(type, BigDecimal.valueOf(10_000));
        }
        gold = gold();
        BigInteger labs = MinistryProductionController.getInstance().getQueueSize(MinistriesType.Science.Build.LABORATORY);
        // The build dialog takes the building type and a position of 0, and it is confirmed with
        // buildButton, not yesButton.
        click(raise(EventType.MINISTRY_BUILD_CONSTRUCTION, new BundleUtil().type("LABORATORY").put("position", 0).get()), R.id.buildButton);
        assertEquals(labs.add(BigInteger.ONE), MinistryProductionController.getInstance().getQueueSize(MinistriesType.Science.Build.LABORATORY));
        assertTrue(gold().compareTo(gold) < 0);

        // No missile is launched before the nuclear program is ready.
        BigDecimal people = country.getResourcesByType(OtherResourceType.POPULATION);
        Bundle strike = new BundleUtil().id(country.getId()).get();
        // Besides the id written by BundleUtil, the bundle also carries countryId and the
        // translated name under country.
        strike.putInt("countryId", country.getId());
        strike.putString("country", country.getNameTrans());
        click(raise(EventType.NUCLEAR_WARFARE, strike), R.id.yesButton);
        dismiss(assertShown(EventType.EVENT_INFO));
        // An unchanged population shows that no missile was launched.
        assertEquals(0, people.compareTo(country.getResourcesByType(OtherResourceType.POPULATION)));

        // Swordsmen given to the country leave the army and please it; more than are at home are refused.
        BigDecimal swordsmen = player.getArmyByTypeWithoutInv(ArmyUnitType.SWORDSMAN);
        Dialog present = raise(EventType.SEND_ARMY, new BundleUtil().id(country.getId()).bool(true).get());
        // One more than are at home must be refused, with EVENT_INFO, and must leave the count as
        // it was.
        swordsmenField(present).setText(swordsmen.add(BigDecimal.ONE).toPlainString());
        click(present, R.id.yesButton);
        dismiss(assertShown(EventType.EVENT_INFO));
        assertEquals(0, swordsmen.compareTo(player.getArmyByTypeWithoutInv(ArmyUnitType.SWORDSMAN)));
        relation = country.getRelationship();
        present = raise(EventType.SEND_ARMY, new BundleUtil().id(country.getId()).bool(true).get());
        swordsmenField(present).setText("100");
        click(present, R.id.yesButton);
        // Exactly 100 swordsmen leave, so the step needs at least 100 at home in the new game.
        assertEquals(0, swordsmen.subtract(BigDecimal.valueOf(100)).compareTo(player.getArmyByTypeWithoutInv(ArmyUnitType.SWORDSMAN)));
        assertTrue(country.getRelationship() > relation);

        // Dismissing the swordsmen sends them home as warriors.
        BigDecimal warriors = player.getResourcesByType(com.garvavo.modernage.enums.PopulationSegmentType.WARRIORS);
        // Guard that swordsmen remain after the gift, so the dismissal below really moves men.
        assertTrue(player.getArmyByTypeWithoutInv(ArmyUnitType.SWORDSMAN).signum() > 0);
        click(raise(EventType.REAL_DISMISS_ARMY, new BundleUtil().type("SWORDSMAN").get()), R.id.yesButton);
        assertEquals(0, player.getArmyByTypeWithoutInv(ArmyUnitType.SWORDSMAN).signum());
        assertTrue(player.getResourcesByType(com.garvavo.modernage.enums.PopulationSegmentType.WARRIORS).compareTo(warriors) > 0);

        // An officer of rank 1 is hired (row 2 of the list); without gold none is.
        Dialog officers = raise(EventType.OFFICER_RANK, new BundleUtil().type("GENERAL_OFFICER").get());
        RecyclerView ranks = officers.findViewById(R.id.rankRecView);
        // findViewHolderForAdapterPosition only returns a holder for rows already laid out; row 3
        // needs the scroll below first.
        ranks.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.btnAction).performClick();
        TestGame.idle(600);
        assertEquals(1, OfficersController.getInstance().getOfficer(OfficerType.GENERAL_OFFICER).getOfficerRank());
        // Removing exactly the current gold leaves the treasury at zero, so the next hire cannot
        // be paid.
        player.decResourcesByType(OtherResourceType.GOLD, gold());
        ranks.scrollToPosition(3);
        TestGame.idle(100);
        ranks.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.btnAction).performClick();
        TestGame.idle(600);
        // The rank stays at 1 because the row-3 hire was refused; EVENT_INFO must be showing.
        assertEquals(1, OfficersController.getInstance().getOfficer(OfficerType.GENERAL_OFFICER).getOfficerRank());
        assertShown(EventType.EVENT_INFO);
    }

    /** The amount field of the first row (swordsmen) of the army dialog. */
    private static EditText swordsmenField(Dialog dialog) {
        // Relies on the layout: the first child of unitsList is the swordsmen row, and its second
        // child is the amount field.
        return (EditText) ((ViewGroup) ((ViewGroup) dialog.findViewById(R.id.unitsList)).getChildAt(0)).getChildAt(1);
    }

    private static BigDecimal gold() {
        return PlayerCountry.getInstance().getResourcesByType(OtherResourceType.GOLD);
    }

    /**
     * Raises the event, idles so the posted show runs, and returns the dialog, or fails if it did
     * not appear.
     */
    private Dialog raise(EventType event, Bundle args) {
        GameEngineController.onEvent(event, args);
        TestGame.idle(600);
        return assertShown(event);
    }

    /**
     * Fragments are tagged with String.valueOf of the EventType, the constant's name; the test
     * fails with the event in the message when it is missing or not showing.
     */
    private Dialog assertShown(EventType event) {
        DialogFragment fragment = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(String.valueOf(event));
        assertNotNull(event + " not raised", fragment);
        assertTrue(event + " not shown", fragment.getDialog().isShowing());
        return fragment.getDialog();
    }

    /**
     * Idles after dismissing so the removal is done before the next dialog is raised.
     */
    private static void dismiss(Dialog dialog) {
        dialog.dismiss();
        TestGame.idle(600);
    }

    /**
     * Idles after the click so the dialog's work and any dialog it raises are in place before the
     * next assertion.
     */
    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        TestGame.idle(600);
    }
}
