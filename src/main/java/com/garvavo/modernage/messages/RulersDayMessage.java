package com.garvavo.modernage.messages;

import android.widget.LinearLayout;

import com.garvavo.modernage.R;
import com.garvavo.modernage.adapters.MessagesAdapter;
import com.garvavo.modernage.controllers.GameEngineController;

/**
 * The Ruler's Day was celebrated; amount is the rating gained. Filled by EventController.
 */
public class RulersDayMessage extends Message {

    @Override
    public void manageLayout(final LinearLayout container, final MessagesAdapter adapter) {
        MessageViews.show(container, R.layout.message_empty_textview,
                GameEngineController.getString(R.string.msg_rulers_day, MessageViews.number(amount)));
    }
}
