/*
 * Renders the failed-espionage report by inflating the spies-failed layout with the stored country
 * name in its text. The card offers no answers and changes no state.
 */
package com.garvavo.modernage.messages;

import android.widget.LinearLayout;

import com.garvavo.modernage.R;
import com.garvavo.modernage.adapters.MessagesAdapter;
import com.garvavo.modernage.controllers.GameEngineController;

/**
 * The player's spies were caught in the country of the message.
 */
public class SpiesFailedMessage extends Message {

    @Override
    public void manageLayout(final LinearLayout container, final MessagesAdapter adapter) {
        MessageViews.show(container, R.layout.message_spies_failed,
                GameEngineController.getString(R.string.msg_spies_failed, MessageViews.name(countryName)));
    }
}
