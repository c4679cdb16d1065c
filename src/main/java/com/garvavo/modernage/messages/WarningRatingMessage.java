/*
 * Shows a fixed warning about the player's rating. It has no fields and no constructor of its own,
 * so manageLayout only inflates message_warning_rating with one string and no country name.
 */
package com.garvavo.modernage.messages;

import android.widget.LinearLayout;

import com.garvavo.modernage.R;
import com.garvavo.modernage.adapters.MessagesAdapter;
import com.garvavo.modernage.controllers.GameEngineController;

/**
 * Warns that the player's rating is low enough for riots.
 */
public class WarningRatingMessage extends Message {

    @Override
    public void manageLayout(final LinearLayout container, final MessagesAdapter adapter) {
        MessageViews.show(container, R.layout.message_warning_rating,
                GameEngineController.getString(R.string.msg_warning_rating));
    }
}
