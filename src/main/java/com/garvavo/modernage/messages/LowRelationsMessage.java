package com.garvavo.modernage.messages;

import android.widget.LinearLayout;

import com.garvavo.modernage.R;
import com.garvavo.modernage.adapters.MessagesAdapter;
import com.garvavo.modernage.controllers.GameEngineController;

/**
 * Warns that relations with the country of the message have fallen very low.
 */
public class LowRelationsMessage extends Message {

    @Override
    public void manageLayout(final LinearLayout container, final MessagesAdapter adapter) {
        MessageViews.show(container, R.layout.message_empty_textview,
                GameEngineController.getString(R.string.msg_low_relations, MessageViews.name(countryName)));
    }
}
