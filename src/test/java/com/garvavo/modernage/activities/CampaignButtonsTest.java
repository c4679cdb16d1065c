package com.garvavo.modernage.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.modernage.R;
import com.garvavo.modernage.TestGame;
import com.garvavo.modernage.controllers.CountriesController;
import com.garvavo.modernage.controllers.EventController;
import com.garvavo.modernage.controllers.InvasionController;
import com.garvavo.modernage.dialogs.SpySabotageDialog;
import com.garvavo.modernage.enums.ArmyUnitType;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.enums.MilitaryActionType;
import com.garvavo.modernage.factories.ArmyUnitFactory;
import com.garvavo.modernage.models.Country;
import com.garvavo.modernage.models.Invasion;
import com.garvavo.modernage.models.MilitaryAction;
import com.garvavo.modernage.models.PlayerCountry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

/**
 * The campaigns screen's row buttons (MapController.onCancelMovementClicked): a defence sends
 * spies toward the attacking army, and the player's invasion is called home after a yes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w800dp-h480dp-land-xhdpi")
public class CampaignButtonsTest extends TutorialWalker {

    private static TextView rowButton(MilitaryActionType type) {
        List<MilitaryAction> rows = ((MilitaryCampaignsActivity) current()).getActionsToShow();
        int i = 0;
        while (rows.get(i).getType() != type) {
            i++;
        }
        ((RecyclerView) find(R.id.emptyRecView)).scrollToPosition(i * 2);
        TestGame.idle(300);
        return (TextView) item(R.id.emptyRecView, i * 2, R.id.actionButton);
    }

    @Test
    public void defenceSendsSpiesAndInvasionIsAskedThenCalledHome() throws Exception {
        newGame();
        EventController.getInstance().getEvents().setAttacksCooldown(Integer.MAX_VALUE);
        InvasionController invasions = InvasionController.getInstance();
        List<Country> countries = CountriesController.getInstance().getCountryNonSort();
        Country enemy = countries.get(0);
        assertTrue(invasions.createAttackAgainstPlayer(enemy.getId(), 1));
        Country target = countries.get(1);
        PlayerCountry.getInstance().addArmyUnitByType(ArmyUnitType.SWORDSMAN, BigDecimal.valueOf(1000));
        Map<ArmyUnitType, String> army = ArmyUnitFactory.getArmyHashDefoult();
        army.put(ArmyUnitType.SWORDSMAN, "1000");
        Invasion invasion = invasions.createInvasion(army, PlayerCountry.getInstance().getId(), target.getId(), 30, false);
        invasions.startInvasion(invasion);

        touch(current().getWindow().getDecorView(), rect(find(R.id.notificationButton)));
        assertTrue(current() instanceof MilitaryCampaignsActivity);
        pictures("campaigns-buttons");

        // the defence's button sends spies toward the attacking army
        TextView spies = rowButton(MilitaryActionType.DEFENCE);
        assertEquals(current().getString(R.string.title_send_spies).toUpperCase(), spies.getText().toString());
        TestGame.tap(spies);
        SpySabotageDialog spyDialog = (SpySabotageDialog) TestGame.shownDialog((MilitaryCampaignsActivity) current(), EventType.SPY_SABOTAGE.name());
        assertTrue("no spies dialog", spyDialog != null);
        assertEquals(enemy.getId(), spyDialog.getArguments().getInt("CountryId"));
        assertTrue(spyDialog.getArguments().getBoolean("isSpy"));
        assertEquals(invasions.getPlayersDefences().get(0).getInvasionId(), spyDialog.getArguments().getInt("InvasionId"));
        pictures("campaigns-send-spies");
        spyDialog.dismiss();
        TestGame.idle(500);

        // the invasion is asked about first, and comes home on yes
        TestGame.tap(rowButton(MilitaryActionType.INVASION));
        assertEquals(1, invasion.getIsAttack());
        pictures("campaigns-call-back");
        TestGame.idle(600);
        TestGame.tap(find(R.id.yesButton));
        assertEquals(0, invasion.getIsAttack());
    }
}
