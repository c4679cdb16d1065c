/*
 * Shows a plain text card saying the country agreed to the player's trade agreement request. The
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
 * The country has accepted the player's trade agreement request (DiplomacyController.tradeAgreementResult).
 */
public class TradeAgreementApprovedMessage extends Message {

    public TradeAgreementApprovedMessage() {
    }

    /**
     * country must be non-null, since getId and getName are called at once and their values are
     * kept.
     */
    public TradeAgreementApprovedMessage(Country country) {
        MessageViews.init(this, MessageCategory.COMMON, MessageType.TRADE_AGREEMENT_APPROVE, country.getId(), country.getName());
    }

    @Override
    public void manageLayout(final LinearLayout container, final MessagesAdapter adapter) {
        // The text is built from the stored countryName alone, with no lookup of the live country.
        MessageViews.show(container, R.layout.message_empty_textview,
                GameEngineController.getString(R.string.msg_trade_agreement_approved, MessageViews.name(countryName)));
    }
}
