package com.garvavo.modernage.messages;

import android.widget.LinearLayout;

import com.garvavo.modernage.R;
import com.garvavo.modernage.adapters.MessagesAdapter;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.factories.StringsFactory;

/**
 * The player's saboteurs succeeded in the country of the message; resType and amount, when set,
 * tell what was destroyed and how much.
 */
public class SaboteursSucceedMessage extends Message {

    @Override
    public void manageLayout(final LinearLayout container, final MessagesAdapter adapter) {
        LinearLayout root = MessageViews.show(container, R.layout.message_saboteurs_succeed,
                GameEngineController.getString(R.string.msg_saboteurs_succeed, MessageViews.name(countryName)));
        if (resType != null && amount != null) {
            MessageViews.addLine(root, GameEngineController.getString(R.string.msg_saboteurs_destroyed,
                    MessageViews.number(amount), GameEngineController.getString(StringsFactory.getProductionBuild(resType))));
        }
    }
}
