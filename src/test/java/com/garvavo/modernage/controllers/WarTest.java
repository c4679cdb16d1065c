package com.garvavo.modernage.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import androidx.fragment.app.Fragment;

import com.garvavo.modernage.R;
import com.garvavo.modernage.TestGame;
import com.garvavo.modernage.activities.MainActivity;
import com.garvavo.modernage.dialogs.AttackCountryDialog;
import com.garvavo.modernage.dialogs.WarEndDialog;
import com.garvavo.modernage.dialogs.WarEndLoseDialog;
import com.garvavo.modernage.enums.ArmyUnitType;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.messages.Message;
import com.garvavo.modernage.messages.SeparatismMessage;
import com.garvavo.modernage.messages.WarLoseMessage;
import com.garvavo.modernage.messages.WarWinMessage;
import com.garvavo.modernage.models.AnnexedCountry;
import com.garvavo.modernage.models.Country;
import com.garvavo.modernage.models.Invasion;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.utils.BundleUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import java.math.BigDecimal;
import java.util.List;

/**
 * War as the player wages it: an attack from the attack dialog marches for its days, the battle
 * is fought on arrival and its result dialog shown; a won war lets the country be annexed, the
 * survivors march home with their losses, and a lost war is told as such. An annexed country
 * that rises in separatism fights the player's army.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w800dp-h480dp-land-xhdpi")
public class WarTest {

    private static void days(int n) {
        for (int i = 0; i < n; i++) {
            CalendarController.getInstance().nextDay();
        }
    }

    private static <T extends Fragment> T shown(MainActivity main, Class<T> type) {
        TestGame.idle(500);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    /** Attacks from the attack dialog with the army at home and returns the invasion. */
    private static Invasion attack(MainActivity main, Country target) {
        List<Invasion> before = InvasionController.getInstance().getPlayersAttacks();
        GameEngineController.onEvent(EventType.ATTACK_COUNTRY, new BundleUtil().id(target.getId()).get());
        Dialog dialog = shown(main, AttackCountryDialog.class).getDialog();
        dialog.findViewById(R.id.yesButton).performClick();
        TestGame.idle(500);
        for (Invasion invasion : InvasionController.getInstance().getPlayersAttacks()) {
            if (!before.contains(invasion)) {
                return invasion;
            }
        }
        return null;
    }

    private static Message last(Class<? extends Message> type) {
        Message found = null;
        for (Message m : MessagesController.getInstance().getAllMessages()) {
            if (type.isInstance(m)) {
                found = m;
            }
        }
        return found;
    }

    @Test
    public void warIsWagedWonLostAndAnnexed() throws Exception {
        MainActivity main = NewGame.start();
        PlayerCountry player = PlayerCountry.getInstance();
        CountriesController countries = CountriesController.getInstance();
        InvasionController wars = InvasionController.getInstance();
        Country weak = null;
        Country strong = null;
        for (Country c : countries.getCountryNonSort()) {
            if (DiplomacyController.getInstance().getDiplomacyAsset(c.getId()).getHasDefensiveAlliance() == 0
                    && wars.getInvasionsOnCountry(c.getId()).isEmpty()) {
                if (weak == null || c.getMilitaryPotential().compareTo(weak.getMilitaryPotential()) < 0) {
                    weak = c;
                }
                if (strong == null || c.getMilitaryPotential().compareTo(strong.getMilitaryPotential()) > 0) {
                    strong = c;
                }
            }
        }

        // no assembly of nations is called meanwhile (it might forbid annexations), and no other
        // country goes to war (it might annex the target first)
        EventController.getInstance().getEvents().setMeetingOffersCooldown(Integer.MAX_VALUE);
        EventController.getInstance().getEvents().setForeignWarsCooldown(Integer.MAX_VALUE);

        // an overwhelming army marches on the weakest country, fights on arrival and wins
        player.addArmyUnitByType(ArmyUnitType.SWORDSMAN, new BigDecimal(weak.getMilitaryPotential()));
        BigDecimal swordsmen = new BigDecimal(player.getArmyUnitByType(ArmyUnitType.SWORDSMAN).getAmount());
        BigDecimal defenders = weak.getArmyCountWithoutInv();
        Invasion invasion = attack(main, weak);
        assertNotNull(invasion);
        int march = invasion.getTotalDays();
        days(march - 1);
        assertEquals(1, invasion.getIsAttack());
        days(1);
        assertEquals(0, invasion.getIsAttack());
        assertNotNull(last(WarWinMessage.class));
        WarEndDialog won = shown(main, WarEndDialog.class);
        assertNotNull(won);
        BigDecimal lost = swordsmen.subtract(new BigDecimal(player.getArmyUnitByType(ArmyUnitType.SWORDSMAN).getAmount()));
        assertTrue(lost.signum() > 0 && lost.compareTo(swordsmen) < 0);
        assertEquals(invasion.getSwordsmen(), swordsmen.subtract(lost).toBigInteger());
        assertTrue(weak.getArmyCountWithoutInv().compareTo(defenders) < 0);

        // the won country is annexed from the result dialog
        won.getDialog().findViewById(R.id.yesButton).performClick();
        TestGame.idle(500);
        assertNull(countries.getCountryById(weak.getId()));
        AnnexedCountry annexed = AnnexationController.getInstance().getAnnexedCountryById(weak.getId());
        assertNotNull(annexed);
        assertEquals(player.getId(), annexed.getAnnexedById());
        // annexing ends the war: the survivors are home at once
        assertNull(wars.getInvasionById(invasion.getInvasionId()));
        assertEquals(0, swordsmen.subtract(lost).compareTo(player.getArmyByTypeWithoutInv(ArmyUnitType.SWORDSMAN)));

        // a province at the height of its tension rises; the army at home beats the separatists
        annexed.setTensityLevel(99);
        days(1);
        Message uprising = last(SeparatismMessage.class);
        assertNotNull(uprising);
        assertEquals(1, annexed.getRiotsPerYear());
        assertNotNull(AnnexationController.getInstance().getAnnexedCountryById(weak.getId()));
        // with no army at home the next uprising frees the province
        for (ArmyUnitType type : ArmyUnitType.values()) {
            player.decArmyUnitByType(type, player.getArmyByTypeWithoutInv(type));
        }
        days(30);
        assertTrue(last(SeparatismMessage.class) != uprising);
        assertNull(AnnexationController.getInstance().getAnnexedCountryById(weak.getId()));
        assertNotNull(countries.getCountryById(weak.getId()));

        // a strong country beats a handful of soldiers
        player.addArmyUnitByType(ArmyUnitType.SWORDSMAN, BigDecimal.TEN);
        Invasion doomed = attack(main, strong);
        assertNotNull(doomed);
        days(doomed.getTotalDays());
        assertNotNull(last(WarLoseMessage.class));
        assertNotNull(shown(main, WarEndLoseDialog.class));
    }
}
