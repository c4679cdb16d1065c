/*
 * Builds the military message for an army that turned back from a target that was already annexed.
 * The full constructor fills the common message fields and also records the target, and
 * manageLayout shows one line of text with countryName.
 */
package com.garvavo.modernage.messages;

import android.widget.LinearLayout;

import com.garvavo.modernage.R;
import com.garvavo.modernage.adapters.MessagesAdapter;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.enums.MessageCategory;
import com.garvavo.modernage.enums.MessageType;

/**
 * The player's army turned back because its target had already been annexed
 * (InvasionController.returnInvasion).
 */
public class WarAlreadyAnnexedMessage extends Message {

    /**
     * Leaves every field unset, so the caller must fill it, countryName included, before
     * manageLayout reads it.
     */
    public WarAlreadyAnnexedMessage() {
    }

    public WarAlreadyAnnexedMessage(int countryId, String countryName) {
        MessageViews.init(this, MessageCategory.MILITARY, MessageType.WAR_ALREADY_ANNEXED, countryId, countryName);
        targetCountryId = countryId;
        targetCountryName = countryName;
    }

    @Override
    public void manageLayout(final LinearLayout container, final MessagesAdapter adapter) {
        MessageViews.show(container, R.layout.message_empty_textview,
                GameEngineController.getString(R.string.msg_war_already_annexed, MessageViews.name(countryName)));
    }
}
