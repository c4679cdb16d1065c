package com.garvavo.modernage.messages;

import android.widget.LinearLayout;

import com.garvavo.modernage.R;
import com.garvavo.modernage.adapters.MessagesAdapter;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.InvasionController;
import com.garvavo.modernage.enums.MessageCategory;
import com.garvavo.modernage.enums.MessageType;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.utils.KievanLog;

/**
 * Volunteers offer to join the army. InvasionController sends it after the player's first lost
 * war; the flag, kept in resType so that it is saved with the message, tells that case apart.
 * The offer can be taken once: InvasionController.countNumberVolunteers adds them as swordsmen,
 * and amount keeps how many came.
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
        boolean offer = Boolean.parseBoolean(resType);
        LinearLayout root = MessageViews.show(container, R.layout.message_empty_textview, GameEngineController.getString(
                offer ? R.string.msg_volunteers_after_defeat : R.string.msg_volunteers));
        if (offer) {
            MessageViews.addAnswer(root, this, adapter, this::accept, () -> true);
        }
        if (amount != null) {
            MessageViews.addLine(root, GameEngineController.getString(R.string.msg_volunteers_came, MessageViews.number(amount)));
        }
    }

    private boolean accept() {
        amount = InvasionController.getInstance().countNumberVolunteers();
        KievanLog.user("VolunteersMessage -> " + amount + " volunteers joined the army");
        return true;
    }
}
