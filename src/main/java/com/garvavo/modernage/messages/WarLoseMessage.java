package com.garvavo.modernage.messages;

import android.widget.LinearLayout;

import com.garvavo.modernage.R;
import com.garvavo.modernage.adapters.MessagesAdapter;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.enums.ArmyUnitType;
import com.garvavo.modernage.enums.MessageType;

import java.math.BigInteger;
import java.util.HashMap;

/**
 * A lost battle against a country or bandits (countryId 1000 and above). The type tells an
 * attack of the player (WAR_LOSE) from a lost defence (WAR_LOSE_DEFENCE) or a plunder
 * (WAR_LOSE_PLUNDER).
 */
public class WarLoseMessage extends MessageWithLosses {

    public WarLoseMessage() {
    }

    public WarLoseMessage(int countryId, String countryName, HashMap<ArmyUnitType, BigInteger> playerCasualties,
                          HashMap<ArmyUnitType, BigInteger> countryCasualties) {
        super(MessageType.WAR_LOSE, countryId, countryName, playerCasualties, countryCasualties);
    }

    @Override
    public void manageLayout(final LinearLayout container, final MessagesAdapter adapter) {
        int textId = R.string.msg_war_lose;
        if (type == MessageType.WAR_LOSE_DEFENCE) {
            textId = R.string.msg_war_lose_defence;
        } else if (type == MessageType.WAR_LOSE_PLUNDER) {
            textId = R.string.msg_war_lose_plunder;
        }
        LinearLayout root = MessageViews.show(container, R.layout.message_war_lose,
                GameEngineController.getString(textId, MessageViews.name(countryName)));
        addLosses(root);
    }
}
