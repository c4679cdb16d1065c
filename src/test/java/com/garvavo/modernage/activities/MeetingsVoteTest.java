/*
 * Drives one vote through two activities under Robolectric: a random meeting is created on the
 * model, the main screen's badge is read, the meetings screen is built from the intent the badge's
 * button records, and the vote is cast in the voting dialog after a bribe confirmation is opened
 * and cancelled. The model, the dialog's row, the saved game and the badge are then each checked
 * against counts read beforehand. The main activity is kept as an ActivityController so it can be
 * paused while the meetings screen runs and resumed afterwards.
 */
package com.garvavo.modernage.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.modernage.R;
import com.garvavo.modernage.TestGame;
import com.garvavo.modernage.controllers.CalendarController;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.MeetingsController;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.models.AgreeDisagree;
import com.garvavo.modernage.models.Meeting;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.repository.MeetingsRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import java.util.List;

/**
 * A resolution another country puts to the vote (the game's own random meeting) reaches the player
 * through the HUD's meetings badge; on the meetings screen the player votes yes in the own row of
 * its votes, whose yes and no are shown inside the dialog's frame: the vote is saved, counted with
 * the player's votes, and the badge goes down by it. The game's clock stays stopped, so the vote
 * is still open. Another country's bribe is asked in one row of buttons inside its frame.
 * Pictures: target/meetings-vote.png, target/meetings-bribe.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w800dp-h480dp-land-xhdpi")
public class MeetingsVoteTest {

    @Test
    public void aVoteOnAForeignResolutionIsSavedCountedAndClearsTheBadge() throws Exception {
        // The controller, not only the activity, is kept so the main screen can be paused and
        // resumed around the meetings screen.
        ActivityController<MainActivity> mainController = TestGame.startController();
        MainActivity main = mainController.get();
        TestGame.chooseCountry(main, PlayerCountry.getInstance().getId());
        String day = CalendarController.getInstance().getCurrentDateString();

        MeetingsController meetings = MeetingsController.getInstance();
        meetings.makeRandomMeeting();
        List<Meeting> pending = meetings.getPendingMeetings();
        // The newest meeting is taken as the last pending one; a playerAgreed of -1 means the
        // player has not voted, and it must read 1 after the yes.
        Meeting meeting = pending.get(pending.size() - 1);
        assertNotEquals(PlayerCountry.getInstance().getId(), meeting.getCountryId());
        assertEquals(-1, meeting.getPlayerAgreed());
        // Read before the vote; the badge must show this number now and one less once the main
        // screen resumes.
        int unvoted = meetings.getUnvotedMeetingsAmount();
        TestGame.idle(500);
        TextView badge = main.findViewById(R.id.meetingsText);
        assertEquals(String.valueOf(unvoted), badge.getText().toString());
        assertTrue(badge.isShown());
        // Snapshot of the tally, so the yes can be checked as an exact increase by the player's
        // votes.
        AgreeDisagree before = meetings.getVotes(meeting);

        main.findViewById(R.id.meetingsButton).performClick();
        TestGame.idle(200);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(MeetingsActivity.class.getName(), next.getComponent().getClassName());
        mainController.pause();
        ActivityController<MeetingsActivity> screenController = Robolectric.buildActivity(MeetingsActivity.class, next).setup();
        MeetingsActivity screen = screenController.get();
        TestGame.idle(1500);
        RecyclerView rows = screen.findViewById(R.id.emptyRecView);
        // The row at pending.size() is one past the new meeting's index in the pending list, so
        // this relies on the screen's rows being offset by one from that list; the label check
        // confirms a vote button is there.
        int position = pending.size();
        rows.scrollToPosition(position);
        TestGame.idle(500);
        View vote = rows.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.detailsButton);
        assertEquals(screen.getString(R.string.meetings_vote), ((TextView) vote).getText().toString());
        TestGame.idle(2100);
        vote.performClick();
        DialogFragment dialog = TestGame.shownDialog(screen, EventType.VOTING.name());
        assertNotNull("no votes dialog", dialog);
        RecyclerView votes = dialog.getView().findViewById(R.id.votesView);
        TestGame.idle(500);
        // Row 0 of the votes dialog is the player's own, as the country name check shows; its no
        // and yes buttons must both lie inside the dialog's frame.
        View own = votes.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(PlayerCountry.getInstance().getResByNameCountry(), ((TextView) own.findViewById(R.id.countryName)).getText().toString());
        View frame = dialog.getView().findViewById(R.id.interceptorBackground);
        TestGame.assertShownIn(frame, own.findViewById(R.id.btnActionLeft));
        View yes = own.findViewById(R.id.btnAction);
        TestGame.assertShownIn(frame, yes);
        TestGame.savePicture(dialog.getDialog().getWindow().getDecorView(), "meetings-vote");

        // another country's bribe asks in one row of buttons, inside the confirmation's frame
        TestGame.idle(2100);
        // Row 1 belongs to another country, whose action opens the bribe confirmation instead of a
        // vote.
        votes.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btnAction).performClick();
        DialogFragment bribe = TestGame.shownDialog(screen, EventType.DIPLOMACY_CONFIRM_DIALOG.name());
        assertNotNull("no bribe confirmation", bribe);
        View bribeFrame = bribe.getView().findViewById(R.id.interceptorBackground);
        View cancel = bribe.getView().findViewById(R.id.noButton);
        TestGame.assertShownIn(bribeFrame, cancel);
        TestGame.assertShownIn(bribeFrame, bribe.getView().findViewById(R.id.yesButton));
        View frameRow = bribe.getView().findViewById(R.id.interceptorButton);
        // The frame's own button row passes only if it takes no height or is not shown, leaving
        // the dialog's yes and no as the single row of buttons.
        assertTrue("a second button row", frameRow.getHeight() == 0 || !frameRow.isShown());
        TestGame.savePicture(bribe.getDialog().getWindow().getDecorView(), "meetings-bribe");
        cancel.performClick();
        TestGame.idle(500);

        TestGame.idle(2100);
        yes.performClick();
        TestGame.idle(500);

        int votesOfPlayer = PlayerCountry.getInstance().getVotes();
        assertEquals(1, meeting.getPlayerAgreed());
        // For example, 3 agreeing votes before and 2 votes of the player must give 5.
        assertEquals(before.getAgree() + votesOfPlayer, meetings.getVotes(meeting).getAgree());
        assertEquals(String.valueOf(votesOfPlayer), ((TextView) votes.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.tvVotes)).getText().toString());
        // Saves and reads the meetings back through a fresh MeetingsRepository; -2 matches neither
        // -1 nor 1, so a meeting missing from the save fails the assertion.
        GameEngineController.saveGame(true);
        int savedVote = -2;
        for (Meeting saved : new MeetingsRepository().listAll()) {
            if (saved.getMeetingId() == meeting.getMeetingId()) {
                savedVote = saved.getPlayerAgreed();
            }
        }
        assertEquals("the vote was not saved", 1, savedVote);

        // The meetings screen is torn down and the main one resumed, as leaving the screen would,
        // before the badge is read again.
        screenController.pause().stop().destroy();
        mainController.resume();
        TestGame.idle(500);
        assertEquals(unvoted - 1, meetings.getUnvotedMeetingsAmount());
        // With the last unvoted meeting gone, the badge must be invisible instead of showing zero.
        if (unvoted == 1) {
            assertEquals(View.INVISIBLE, badge.getVisibility());
        } else {
            assertEquals(String.valueOf(unvoted - 1), badge.getText().toString());
        }
        assertEquals("the clock ran", day, CalendarController.getInstance().getCurrentDateString());
    }

}
