package com.garvavo.modernage.messages;

import android.widget.LinearLayout;

import com.garvavo.modernage.R;
import com.garvavo.modernage.adapters.MessagesAdapter;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.enums.ArmyUnitType;

import java.math.BigInteger;
import java.util.HashMap;

/**
 * Soldiers deserted from the player's army. The deserters by unit type are the player's
 * casualties, stored under the player code only.
 */
public class DesertionMessage extends MessageWithLosses {

    public HashMap<ArmyUnitType, BigInteger> getDesertionLoses() {
        return playerCasualties;
    }

    public void setDesertionLoses(HashMap<ArmyUnitType, BigInteger> desertionLoses) {
        playerCasualties = desertionLoses;
    }

    @Override
    public void manageLayout(final LinearLayout container, final MessagesAdapter adapter) {
        LinearLayout root = MessageViews.show(container, R.layout.message_desertion,
                GameEngineController.getString(R.string.msg_desertion));
        MessageViews.addLosses(root, R.string.msg_losses_player, playerCasualties);
    }
}
