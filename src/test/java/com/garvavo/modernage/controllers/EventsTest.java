package com.garvavo.modernage.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import com.garvavo.modernage.R;
import com.garvavo.modernage.TestGame;
import com.garvavo.modernage.activities.MainActivity;
import com.garvavo.modernage.dialogs.AttackBanditsDialog;
import com.garvavo.modernage.enums.ArmyUnitType;
import com.garvavo.modernage.enums.BanditType;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.enums.MeetingStateType;
import com.garvavo.modernage.enums.MeetingsType;
import com.garvavo.modernage.enums.MessageType;
import com.garvavo.modernage.enums.MinistriesType;
import com.garvavo.modernage.enums.OtherResourceType;
import com.garvavo.modernage.messages.Message;
import com.garvavo.modernage.messages.MeetingResultMessage;
import com.garvavo.modernage.messages.WarWinMessage;
import com.garvavo.modernage.models.Bandits;
import com.garvavo.modernage.models.Country;
import com.garvavo.modernage.models.Invasion;
import com.garvavo.modernage.models.Meeting;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.utils.BundleUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import java.math.BigDecimal;

/**
 * Events of the days: a disaster strikes once and kills people, told by its message; bandits
 * whose cooldown ran out gather and appear with an army, and an army sent against them beats
 * them and brings their loot home; a meeting the player proposes is voted
 * on after its days and its result is told.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w800dp-h480dp-land-xhdpi")
public class EventsTest {

    private static void days(int n) {
        for (int i = 0; i < n; i++) {
            CalendarController.getInstance().nextDay();
        }
    }

    private static int count(MessageType type) {
        int n = 0;
        for (Message m : MessagesController.getInstance().getAllMessages()) {
            if (m.getType() == type) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void eventsHappenAndAreTold() throws Exception {
        MainActivity main = NewGame.start();
        PlayerCountry player = PlayerCountry.getInstance();
        EventController events = EventController.getInstance();

        // a flood kills part of the people it threatens, once in its cooldown
        BigDecimal population = player.getResourcesByType(OtherResourceType.POPULATION);
        events.generateDisaster(BigDecimal.valueOf(100_000), MinistriesType.Disasters.Departments.FLOODS, 3);
        assertEquals(1, count(MessageType.DISASTER_FLOODS));
        assertTrue(player.getResourcesByType(OtherResourceType.POPULATION).compareTo(population) < 0);
        events.generateDisaster(BigDecimal.valueOf(100_000), MinistriesType.Disasters.Departments.FLOODS, 3);
        assertEquals(1, count(MessageType.DISASTER_FLOODS));

        // robbers whose cooldown ran out gather, then appear with an army
        BanditsController bandits = BanditsController.getInstance();
        int before = bandits.getBanditsList().size();
        events.setRobbersCoolDown(0);
        days(1);
        assertEquals(before + 1, bandits.getBanditsList().size());
        Bandits robbers = bandits.getBanditsList().get(before);
        assertEquals(BanditType.ROBBERS, robbers.getType());
        // the wait is drawn at random and may be over on the day they gather
        if (robbers.getStatus() == BanditsController.BANDITS_PENDING) {
            days(robbers.getDaysLeft());
        }
        assertEquals(BanditsController.BANDITS_ACTIVE, robbers.getStatus());
        assertTrue(bandits.getBanditsPotential(robbers.getBanditsId()).signum() > 0);
        // an overwhelming army sent from their attack dialog beats them and brings loot home
        player.addArmyUnitByType(ArmyUnitType.SWORDSMAN, new BigDecimal(bandits.getBanditsPotential(robbers.getBanditsId())));
        GameEngineController.onEvent(EventType.ATTACK_BANDITS, new BundleUtil().id(robbers.getBanditsId()).get());
        TestGame.idle(500);
        AttackBanditsDialog attack = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof AttackBanditsDialog) {
                attack = (AttackBanditsDialog) f;
            }
        }
        attack.getDialog().findViewById(R.id.yesButton).performClick();
        Invasion invasion = InvasionController.getInstance().getInvasionsOnCountry(robbers.getBanditsId()).get(0);
        int caravans = CaravanController.getInstance().getCaravanList().size();
        days(invasion.getTotalDays());
        assertEquals(BanditsController.BANDITS_DEFEATED, robbers.getStatus());
        assertEquals(caravans + 1, CaravanController.getInstance().getCaravanList().size());
        WarWinMessage won = null;
        for (Message m : MessagesController.getInstance().getAllMessages()) {
            if (m instanceof WarWinMessage) {
                won = (WarWinMessage) m;
            }
        }
        assertTrue(won.isBattleAgainstBandits);
        days(invasion.getTotalDays());
        assertEquals(null, InvasionController.getInstance().getInvasionById(invasion.getInvasionId()));
        assertEquals(null, bandits.getBanditsById(robbers.getBanditsId()));

        // a meeting the player proposes is voted on after its 30 days and its result told
        Country target = CountriesController.getInstance().getCountryNonSort().get(0);
        MeetingsController meetings = MeetingsController.getInstance();
        meetings.addMeetingPlayer(MeetingsType.EMBARGO_ARMY_BUILD, 90, target.getId(), null);
        Meeting meeting = meetings.getPlayerPendingMeeting();
        assertNotNull(meeting);
        days(29);
        assertEquals(MeetingStateType.PENDING, meeting.getState());
        days(1);
        assertFalse(meetings.getPendingMeetings().contains(meeting));
        assertEquals(meeting.isAccepted() ? MeetingStateType.ACTIVE : MeetingStateType.HISTORY, meeting.getState());
        assertEquals(meeting.isAccepted(), meetings.getEmbargoArmyBuild(target.getId()));
        boolean told = false;
        for (Message m : MessagesController.getInstance().getAllMessages()) {
            told |= m instanceof MeetingResultMessage;
        }
        assertTrue(told);
        if (meeting.isAccepted()) {
            days(90);
            assertFalse(meetings.getEmbargoArmyBuild(target.getId()));
        }
    }
}
