package com.garvavo.modernage.messages;

import android.widget.LinearLayout;

import com.garvavo.modernage.R;
import com.garvavo.modernage.adapters.MessagesAdapter;
import com.garvavo.modernage.controllers.GameEngineController;

/**
 * Riots in the player's country. Filled by EventController: dead is the number killed, cost the
 * gold plundered and amount the rating lost.
 */
public class RiotMessage extends Message {

    @Override
    public void manageLayout(final LinearLayout container, final MessagesAdapter adapter) {
        MessageViews.show(container, R.layout.message_riot,
                GameEngineController.getString(R.string.msg_riot, MessageViews.number(dead),
                        MessageViews.number(cost), amount == null ? "0" : amount.toPlainString()));
    }
}
