package com.garvavo.modernage.activities;

import static com.garvavo.modernage.activities.CampaignButtonsTest.inOpenRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.modernage.R;
import com.garvavo.modernage.TestGame;
import com.garvavo.modernage.controllers.EventController;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.InvasionController;
import com.garvavo.modernage.controllers.MessagesController;
import com.garvavo.modernage.enums.ArmyUnitType;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.enums.MilitaryActionType;
import com.garvavo.modernage.enums.OtherResourceType;
import com.garvavo.modernage.enums.PopulationSegmentType;
import com.garvavo.modernage.models.Invasion;
import com.garvavo.modernage.models.PlayerCountry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * Spies sent from the campaigns screen's defence row report on the attacking army at once: the row
 * binds again and, opened, shows the report's unit lines in place of the spies' tip; SEND SPIES
 * stays while the report tells fewer than the six unit types and goes once one tells all six, also
 * after a save and a load.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w800dp-h480dp-land-xhdpi")
public class SpiesReportTest extends TutorialWalker {

    /** Views with the id inside the view. */
    private static int count(View view, int id) {
        int found = view.getId() == id ? 1 : 0;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found += count(((ViewGroup) view).getChildAt(i), id);
        }
        return found;
    }

    /** SEND SPIES on the defence row, 10000 spies each time, until a report comes in. */
    private void sendSpies() throws Exception {
        MessagesController inbox = MessagesController.getInstance();
        int reports = inbox.getMessagesSpiesSucceed().size();
        for (int i = 0; i < 10 && inbox.getMessagesSpiesSucceed().size() == reports; i++) {
            TestGame.idle(2000);
            // the player scrolls the opened row up until its button is in the list
            View send = inOpenRow(MilitaryActionType.DEFENCE, R.id.actionButton);
            RecyclerView list = (RecyclerView) find(R.id.emptyRecView);
            list.scrollBy(0, Math.max(0, rect(send).top + send.getHeight() - rect(list).bottom));
            TestGame.idle(300);
            TestGame.tap(send);
            DialogFragment dialog = TestGame.shownDialog((MilitaryCampaignsActivity) current(), EventType.SPY_SABOTAGE.name());
            assertTrue("no spies dialog", dialog != null);
            ((TextView) dialog.getView().findViewById(R.id.quantity)).setText("10000");
            TestGame.idle(600);
            TestGame.tap(dialog.getView().findViewById(R.id.yesButton));
            TestGame.idle(500);
        }
        assertEquals(reports + 1, inbox.getMessagesSpiesSucceed().size());
    }

    @Test
    public void reportOnTheAttackingArmyFillsTheDefenceRow() throws Exception {
        newGame();
        EventController.getInstance().getEvents().setAttacksCooldown(Integer.MAX_VALUE);
        PlayerCountry player = PlayerCountry.getInstance();
        player.getSegmentByType(PopulationSegmentType.SPIES).setCount(new BigDecimal(100000));
        player.setResourcesByType(OtherResourceType.GOLD, new BigDecimal(100000000));
        InvasionController invasions = InvasionController.getInstance();
        // country 1 has no nuclear programme, so six unit types are all there is to find out
        assertTrue(invasions.createAttackAgainstPlayer(1, 1));
        Invasion army = invasions.getPlayersDefences().get(0);
        for (ArmyUnitType type : ArmyUnitType.values()) {
            army.setAmountByType(type, BigInteger.valueOf(type == ArmyUnitType.WARSHIP ? 0 : 500));
        }
        touch(current().getWindow().getDecorView(), rect(find(R.id.notificationButton)));

        // a report on five unit types: the row shows them in place of the tip, and more spies may go
        sendSpies();
        View details = inOpenRow(MilitaryActionType.DEFENCE, R.id.openView);
        assertEquals(5, count(details, R.id.power));
        assertEquals(View.GONE, details.findViewById(R.id.sendMoreSpiesTips).getVisibility());
        assertTrue(inOpenRow(MilitaryActionType.DEFENCE, R.id.actionButton).isShown());
        pictures("campaigns-spies-report");

        // the army takes to the sea too: a report on all six leaves nothing more to find out
        army.setAmountByType(ArmyUnitType.WARSHIP, BigInteger.valueOf(500));
        sendSpies();
        assertEquals(6, count(inOpenRow(MilitaryActionType.DEFENCE, R.id.openView), R.id.power));
        assertFalse(inOpenRow(MilitaryActionType.DEFENCE, R.id.actionButton).isShown());

        // the same after a save and a load
        Activity campaigns = current();
        campaigns.finish();
        follow(campaigns);
        GameEngineController.saveGame(true);
        MessagesController.getInstance().reset();
        touch(current().getWindow().getDecorView(), rect(find(R.id.notificationButton)));
        assertTrue(current() instanceof MilitaryCampaignsActivity);
        assertEquals(6, count(inOpenRow(MilitaryActionType.DEFENCE, R.id.openView), R.id.power));
        assertFalse(inOpenRow(MilitaryActionType.DEFENCE, R.id.actionButton).isShown());
        pictures("campaigns-spies-report-loaded");
    }
}
