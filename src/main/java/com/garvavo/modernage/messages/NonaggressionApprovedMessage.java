/*
 * Shows a plain text card saying the country granted the player's non-aggression request. The
 * Country constructor sets category, type, id and name; manageLayout puts only the stored name
 * into the text.
 */
package com.garvavo.modernage.messages;

import android.widget.LinearLayout;

import com.garvavo.modernage.R;
import com.garvavo.modernage.adapters.MessagesAdapter;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.enums.MessageCategory;
import com.garvavo.modernage.enums.MessageType;
import com.garvavo.modernage.models.Country;

/**
 * The country has accepted the player's request for a non-aggression pact (DiplomacyController.treatyResult).
 */
public class NonaggressionApprovedMessage extends Message {

    public NonaggressionApprovedMessage() {
    }

    /**
     * country must be non-null, since its id and name are read at once; the message keeps copies
     * of them rather than the Country itself.
     */
    public NonaggressionApprovedMessage(Country country) {
        MessageViews.init(this, MessageCategory.COMMON, MessageType.NONAGGRESSION_APPROVE, country.getId(), country.getName());
    }

    @Override
    public void manageLayout(final LinearLayout container, final MessagesAdapter adapter) {
        // No Country lookup happens here, so the card renders from countryName alone, even if that
        // country can no longer be found.
        MessageViews.show(container, R.layout.message_empty_textview,
                GameEngineController.getString(R.string.msg_nonaggression_approved, MessageViews.name(countryName)));
    }
}
