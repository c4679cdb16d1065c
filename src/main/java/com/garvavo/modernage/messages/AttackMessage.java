package com.garvavo.modernage.messages;

import android.widget.LinearLayout;

import com.garvavo.modernage.R;
import com.garvavo.modernage.adapters.MessagesAdapter;
import com.garvavo.modernage.controllers.GameEngineController;

/**
 * A country has declared war on the player. Filled by InvasionController when the attack starts.
 */
public class AttackMessage extends Message {

    @Override
    public void manageLayout(final LinearLayout container, final MessagesAdapter adapter) {
        MessageViews.show(container, R.layout.message_attack,
                GameEngineController.getString(R.string.msg_attack, MessageViews.name(countryName)));
    }
}
