package com.garvavo.modernage.messages;

import android.widget.LinearLayout;

import com.garvavo.modernage.R;
import com.garvavo.modernage.adapters.MessagesAdapter;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.enums.MessageCategory;
import com.garvavo.modernage.enums.MessageType;
import com.garvavo.modernage.models.PlayerCountry;

/**
 * Volunteers offer to join the army. InvasionController sends it after the player's first lost
 * war; the flag, kept in resType so that it is saved with the message, tells that case apart.
 */
public class VolunteersMessage extends Message {

    public VolunteersMessage() {
    }

    public VolunteersMessage(boolean afterDefeat) {
        PlayerCountry playerCountry = PlayerCountry.getInstance();
        MessageViews.init(this, MessageCategory.MILITARY, MessageType.VOLUNTEERS, playerCountry.getId(), playerCountry.getName());
        resType = String.valueOf(afterDefeat);
    }

    @Override
    public void manageLayout(final LinearLayout container, final MessagesAdapter adapter) {
        MessageViews.show(container, R.layout.message_empty_textview, GameEngineController.getString(
                Boolean.parseBoolean(resType) ? R.string.msg_volunteers_after_defeat : R.string.msg_volunteers));
    }
}
