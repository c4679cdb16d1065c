/*
 * Shows a plain text card saying the country turned down the player's non-aggression request. The
 * Country constructor sets category, type, id and name, and manageLayout formats the stored name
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
 * The country has rejected the player's request for a non-aggression pact (DiplomacyController.treatyResult).
 */
public class NonaggressionDeniedMessage extends Message {

    public NonaggressionDeniedMessage() {
    }

    /**
     * country must be non-null, since its id and name are read immediately and copied into the
     * message.
     */
    public NonaggressionDeniedMessage(Country country) {
        MessageViews.init(this, MessageCategory.COMMON, MessageType.NONAGGRESSION_DENY, country.getId(), country.getName());
    }

    @Override
    public void manageLayout(final LinearLayout container, final MessagesAdapter adapter) {
        // Only the stored countryName is used, with no lookup of the country.
        MessageViews.show(container, R.layout.message_empty_textview,
                GameEngineController.getString(R.string.msg_nonaggression_denied, MessageViews.name(countryName)));
    }
}
