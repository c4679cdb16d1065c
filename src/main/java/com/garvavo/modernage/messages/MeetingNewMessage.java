/*
 * Shows that a new meeting waits for a vote, naming its resolution through MessageViews.meeting,
 * which gives an empty text for a meeting without a type; it has no buttons.
 */
package com.garvavo.modernage.messages;

import android.widget.LinearLayout;

import com.garvavo.modernage.R;
import com.garvavo.modernage.adapters.MessagesAdapter;
import com.garvavo.modernage.controllers.GameEngineController;

/**
 * A new international meeting (meetingId, meetingType) waits for the player's vote.
 */
public class MeetingNewMessage extends Message {

    @Override
    public void manageLayout(final LinearLayout container, final MessagesAdapter adapter) {
        MessageViews.show(container, R.layout.message_empty_textview,
                GameEngineController.getString(R.string.msg_meeting_new, MessageViews.meeting(meetingType)));
    }
}
