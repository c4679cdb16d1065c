/*
 * Shows a plain text card saying that bad relations with the country ended the embassy and its
 * treaties. The Country constructor sets category, type, id and name, and manageLayout formats the
 * stored name into the text.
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
 * Relations with the country fell so low that the embassy was destroyed and the treaties lapsed.
 */
public class NonaggressionCancelRelationMessage extends Message {

    public NonaggressionCancelRelationMessage() {
    }

    /**
     * country must be non-null, because getId and getName are called right away and their values
     * are kept in the message.
     */
    public NonaggressionCancelRelationMessage(Country country) {
        MessageViews.init(this, MessageCategory.COMMON, MessageType.NONAGGRESSION_CANCEL_RELATION, country.getId(), country.getName());
    }

    @Override
    public void manageLayout(final LinearLayout container, final MessagesAdapter adapter) {
        // The text depends only on the stored countryName, with no lookup of the live country.
        MessageViews.show(container, R.layout.message_empty_textview,
                GameEngineController.getString(R.string.msg_nonaggression_cancel_relation, MessageViews.name(countryName)));
    }
}
