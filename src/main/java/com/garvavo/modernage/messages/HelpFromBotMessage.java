/*
 * Shows a notice of help received from another country; it has no answer buttons and changes no
 * state.
 */
package com.garvavo.modernage.messages;

import android.widget.LinearLayout;

import com.garvavo.modernage.R;
import com.garvavo.modernage.adapters.MessagesAdapter;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.factories.StringsFactory;

/**
 * A country has sent the player help: amount of the resource named by resType.
 */
public class HelpFromBotMessage extends Message {

    @Override
    public void manageLayout(final LinearLayout container, final MessagesAdapter adapter) {
        // A missing resource type becomes an empty string, so the text still gets its three
        // arguments.
        String resource = resType == null ? "" : GameEngineController.getString(StringsFactory.getProduction(resType));
        MessageViews.show(container, R.layout.message_help_from_bot, GameEngineController.getString(R.string.msg_help_from_bot,
                MessageViews.name(countryName), MessageViews.number(amount), resource));
    }
}
