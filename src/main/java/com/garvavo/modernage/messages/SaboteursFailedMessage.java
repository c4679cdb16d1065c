/*
 * Renders the failed-sabotage report by inflating the saboteurs-failed layout and filling its text
 * from the stored country name. The card has no answers and changes no game state.
 */
package com.garvavo.modernage.messages;

import android.widget.LinearLayout;

import com.garvavo.modernage.R;
import com.garvavo.modernage.adapters.MessagesAdapter;
import com.garvavo.modernage.controllers.GameEngineController;

/**
 * The player's saboteurs were caught in the country of the message.
 */
public class SaboteursFailedMessage extends Message {

    @Override
    public void manageLayout(final LinearLayout container, final MessagesAdapter adapter) {
        MessageViews.show(container, R.layout.message_saboteurs_failed,
                GameEngineController.getString(R.string.msg_saboteurs_failed, MessageViews.name(countryName)));
    }
}
