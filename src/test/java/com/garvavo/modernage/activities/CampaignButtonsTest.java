package com.garvavo.modernage.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.modernage.R;
import com.garvavo.modernage.TestGame;
import com.garvavo.modernage.controllers.AlliedArmyController;
import com.garvavo.modernage.controllers.CountriesController;
import com.garvavo.modernage.controllers.DiplomacyController;
import com.garvavo.modernage.controllers.EventController;
import com.garvavo.modernage.controllers.InvasionController;
import com.garvavo.modernage.controllers.SpiesController;
import com.garvavo.modernage.dialogs.SpySabotageDialog;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.enums.MilitaryActionType;
import com.garvavo.modernage.models.Country;
import com.garvavo.modernage.models.Division;
import com.garvavo.modernage.models.Invasion;
import com.garvavo.modernage.models.MilitaryAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import java.util.List;

/**
 * The campaigns screen's rows: closed ones are short, so several show at once, and a row's header
 * opens and closes its details and buttons. A defence calls up allies only while one can help (a
 * finger on the words sends them) and sends spies toward the attacking army
 * (MapController.onCancelMovementClicked); a row with nothing to speed up has no SPEED UP; the
 * player's invasion is called home after a yes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w800dp-h480dp-land-xhdpi")
public class CampaignButtonsTest extends TutorialWalker {

    /** The row's view with the id, the row opened first (a tap on its header) if it is closed. */
    static View inOpenRow(MilitaryActionType type, int id) {
        List<MilitaryAction> rows = ((MilitaryCampaignsActivity) current()).getActionsToShow();
        int i = 0;
        while (rows.get(i).getType() != type) {
            i++;
        }
        LinearLayoutManager rowsShown = (LinearLayoutManager) ((RecyclerView) find(R.id.emptyRecView)).getLayoutManager();
        rowsShown.scrollToPositionWithOffset(i * 2, 0);
        TestGame.idle(300);
        if (!item(R.id.emptyRecView, i * 2, R.id.expandedView).isShown()) {
            TestGame.tap(item(R.id.emptyRecView, i * 2, R.id.row));
            TestGame.idle(500);
            // the opened row at the top of the list, as a player scrolls it
            rowsShown.scrollToPositionWithOffset(i * 2, 0);
            TestGame.idle(300);
        }
        return item(R.id.emptyRecView, i * 2, id);
    }

    @Test
    public void campaignRowsOpenAndTheirButtonsAct() throws Exception {
        newGame();
        EventController.getInstance().getEvents().setAttacksCooldown(Integer.MAX_VALUE);
        InvasionController invasions = InvasionController.getInstance();
        List<Country> countries = CountriesController.getInstance().getCountryNonSort();
        Country enemy = countries.get(0);
        assertTrue(invasions.createAttackAgainstPlayer(enemy.getId(), 1));
        Invasion invasion = TestGame.sendSwordsmen(countries.get(1).getId(), 30);
        SpiesController.getInstance().sendDivision(new Division(countries.get(2).getId(), 0, "10", 1, 20, 0, 1));
        DiplomacyController.getInstance().getDiplomacyAsset(countries.get(3).getId()).setPeaceTreatyRequestDays(15);

        touch(current().getWindow().getDecorView(), rect(find(R.id.notificationButton)));
        assertTrue(current() instanceof MilitaryCampaignsActivity);
        pictures("campaigns-rows");
        // closed rows are short: several campaigns show at once
        RecyclerView list = (RecyclerView) find(R.id.emptyRecView);
        int shown = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i).findViewById(R.id.row);
            shown += row != null && row.getGlobalVisibleRect(new Rect()) && rect(list).contains(rect(row)) ? 1 : 0;
        }
        assertTrue("rows shown at once: " + shown, shown >= 3);

        // no ally can help: the defence row has nothing to call up, and nothing to speed up
        assertFalse(inOpenRow(MilitaryActionType.DEFENCE, R.id.btnActionLeft).isShown());
        assertFalse(inOpenRow(MilitaryActionType.DEFENCE, R.id.instantButton).isShown());
        // a defensive ally whose army is in reach can: the words show, and a finger on them sends it
        AlliedArmyController allies = AlliedArmyController.getInstance();
        int defence = invasions.getPlayersDefences().get(0).getInvasionId();
        for (int i = 4; i < countries.size() && !allies.isPossibleCallToArms(defence); i++) {
            DiplomacyController.getInstance().getDiplomacyAsset(countries.get(i).getId()).setHasDefensiveAlliance(1);
        }
        assertTrue(allies.isPossibleCallToArms(defence));
        ((MilitaryCampaignsActivity) current()).militaryActionsUpdated();
        TestGame.idle(500);
        View callUp = inOpenRow(MilitaryActionType.DEFENCE, R.id.btnActionLeft);
        assertEquals(current().getString(R.string.title_call_up_allies).toUpperCase(), ((TextView) callUp).getText().toString());
        assertTrue(callUp.isShown());
        pictures("campaigns-call-up-allies");
        TestGame.tap(callUp);
        assertFalse(allies.getAlliedArmies().isEmpty());
        DialogFragment notice = TestGame.shownDialog((MilitaryCampaignsActivity) current(), EventType.BASE_INFO.name());
        assertTrue("no notice", notice != null);
        pictures("campaigns-allies-called");
        notice.dismiss();
        TestGame.idle(500);

        // the defence's button sends spies toward the attacking army
        TextView spies = (TextView) inOpenRow(MilitaryActionType.DEFENCE, R.id.actionButton);
        assertEquals(current().getString(R.string.title_send_spies).toUpperCase(), spies.getText().toString());
        TestGame.tap(spies);
        SpySabotageDialog spyDialog = (SpySabotageDialog) TestGame.shownDialog((MilitaryCampaignsActivity) current(), EventType.SPY_SABOTAGE.name());
        assertTrue("no spies dialog", spyDialog != null);
        assertEquals(enemy.getId(), spyDialog.getArguments().getInt("CountryId"));
        assertTrue(spyDialog.getArguments().getBoolean("isSpy"));
        assertEquals(defence, spyDialog.getArguments().getInt("InvasionId"));
        spyDialog.dismiss();
        TestGame.idle(500);

        // the header closes an open row
        View details = inOpenRow(MilitaryActionType.INVASION, R.id.expandedView);
        pictures("campaigns-invasion-open");
        inOpenRow(MilitaryActionType.DIPLOMACY_ASSET, R.id.row);
        pictures("campaigns-envoy-open");
        TestGame.tap(inOpenRow(MilitaryActionType.INVASION, R.id.row));
        TestGame.idle(500);
        assertFalse(details.isShown());

        // the invasion is asked about first, and comes home on yes
        TestGame.tap(inOpenRow(MilitaryActionType.INVASION, R.id.actionButton));
        assertEquals(1, invasion.getIsAttack());
        pictures("campaigns-call-back");
        TestGame.idle(600);
        TestGame.tap(find(R.id.yesButton));
        assertEquals(0, invasion.getIsAttack());
    }
}
