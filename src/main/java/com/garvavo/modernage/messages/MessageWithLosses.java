package com.garvavo.modernage.messages;

import android.widget.LinearLayout;

import com.garvavo.modernage.R;
import com.garvavo.modernage.adapters.MessagesAdapter;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.enums.ArmyUnitType;
import com.garvavo.modernage.enums.MessageCategory;
import com.garvavo.modernage.enums.MessageType;

import java.math.BigInteger;
import java.util.HashMap;

/**
 * A battle report with three casualty lists by unit type. MessagesRepository stores them in
 * MESSAGES_WITH_LOSSES under the codes 1 (player), 0 (country) and 2 (allied army). Used directly
 * for the ALLIED_ARMY report of the player's expeditionary army.
 */
public class MessageWithLosses extends Message {

    public HashMap<ArmyUnitType, BigInteger> playerCasualties = new HashMap<>();
    public HashMap<ArmyUnitType, BigInteger> countryCasualties = new HashMap<>();
    public HashMap<ArmyUnitType, BigInteger> alliedArmyCasualties = new HashMap<>();

    public MessageWithLosses() {
    }

    /**
     * A military report about the given country; the subclass sets the type.
     */
    protected MessageWithLosses(MessageType type, int countryId, String countryName,
                                HashMap<ArmyUnitType, BigInteger> playerCasualties,
                                HashMap<ArmyUnitType, BigInteger> countryCasualties) {
        MessageViews.init(this, MessageCategory.MILITARY, type, countryId, countryName);
        targetCountryId = countryId;
        targetCountryName = countryName;
        this.playerCasualties = playerCasualties;
        this.countryCasualties = countryCasualties;
    }

    @Override
    public void manageLayout(final LinearLayout container, final MessagesAdapter adapter) {
        LinearLayout root = MessageViews.show(container, R.layout.message_war_lose,
                GameEngineController.getString(R.string.msg_allied_army, MessageViews.name(countryName)));
        addLosses(root);
    }

    /**
     * Adds the three casualty lists below the text, skipping empty ones.
     */
    protected void addLosses(LinearLayout root) {
        MessageViews.addLosses(root, R.string.msg_losses_player, playerCasualties);
        MessageViews.addLosses(root, R.string.msg_losses_enemy, countryCasualties);
        MessageViews.addLosses(root, R.string.msg_losses_allied, alliedArmyCasualties);
    }
}
