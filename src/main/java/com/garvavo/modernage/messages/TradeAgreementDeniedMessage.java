/*
 * Shows a plain text card saying the country refused the player's trade agreement request. The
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
 * The country has rejected the player's trade agreement request (DiplomacyController.tradeAgreementResult).
 */
public class TradeAgreementDeniedMessage extends Message {

    public TradeAgreementDeniedMessage() {
    }

    /**
     * country must be non-null, because its id and name are read immediately and copied into the
     * message.
     */
    public TradeAgreementDeniedMessage(Country country) {
        MessageViews.init(this, MessageCategory.COMMON, MessageType.TRADE_AGREEMENT_DENY, country.getId(), country.getName());
    }

    @Override
    public void manageLayout(final LinearLayout container, final MessagesAdapter adapter) {
        // Only the stored countryName feeds the text, and no Country lookup takes place.
        MessageViews.show(container, R.layout.message_empty_textview,
                GameEngineController.getString(R.string.msg_trade_agreement_denied, MessageViews.name(countryName)));
    }
}
