/*
 * Built from a finished meeting, it records the meeting's id, type, target and outcome, and shows
 * only the outcome text with the resolution's name; it has no buttons.
 */
package com.garvavo.modernage.messages;

import android.widget.LinearLayout;

import com.garvavo.modernage.R;
import com.garvavo.modernage.adapters.MessagesAdapter;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.enums.DecisionType;
import com.garvavo.modernage.enums.MessageCategory;
import com.garvavo.modernage.enums.MessageType;
import com.garvavo.modernage.models.Meeting;
import com.garvavo.modernage.models.PlayerCountry;

/**
 * The result of a meeting the player called (MeetingsController): decision is AGREED when the
 * resolution was adopted.
 */
public class MeetingResultMessage extends Message {

    public MeetingResultMessage() {
    }

    public MeetingResultMessage(Meeting meeting) {
        // The country id comes from the meeting, but the name shown is the player's country name.
        MessageViews.init(this, MessageCategory.COMMON, MessageType.MEETING_RESULT, meeting.getCountryId(),
                PlayerCountry.getInstance().getName());
        meetingId = meeting.getMeetingId();
        meetingType = meeting.getType();
        targetCountryId = meeting.getTargetCountryId();
        // The outcome is fixed at creation, so the decision is never NONE here; any decision other
        // than AGREED shows the rejected text.
        decision = meeting.isAccepted() ? DecisionType.AGREED : DecisionType.DISAGREED;
    }

    @Override
    public void manageLayout(final LinearLayout container, final MessagesAdapter adapter) {
        MessageViews.show(container, R.layout.message_meeting_result, GameEngineController.getString(
                decision == DecisionType.AGREED ? R.string.msg_meeting_result_accepted : R.string.msg_meeting_result_rejected,
                MessageViews.meeting(meetingType)));
    }
}
