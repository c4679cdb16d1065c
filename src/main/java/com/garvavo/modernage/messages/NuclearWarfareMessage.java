package com.garvavo.modernage.messages;

import android.widget.LinearLayout;

import com.garvavo.modernage.R;
import com.garvavo.modernage.adapters.MessagesAdapter;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.enums.MessageType;

/**
 * A nuclear strike between the player and the country of the message: mbrAmount is the number
 * of missiles and dead the deceased. NUCLEAR_WARFARE_ATTACK is a strike on the player,
 * NUCLEAR_WARFARE_COUNTER_ATTACK the player's answer.
 */
public class NuclearWarfareMessage extends Message {

    @Override
    public void manageLayout(final LinearLayout container, final MessagesAdapter adapter) {
        int textId = type == MessageType.NUCLEAR_WARFARE_COUNTER_ATTACK
                ? R.string.msg_nuclear_counter_attack : R.string.msg_nuclear_attack;
        MessageViews.show(container, R.layout.message_empty_textview, GameEngineController.getString(textId,
                MessageViews.name(countryName), mbrAmount, MessageViews.number(dead)));
    }
}
