/*
 * Holds a won-battle message and its reward details and draws it. The constructor starts it as
 * WAR_WIN through MessageWithLosses, and the caller sets the flags, the population text and the
 * reward fields afterwards. getUpdateWarWin writes three of those values back as one SQL UPDATE
 * keyed by messageId. manageLayout picks its text by type, adds the captured-population line when
 * it applies, and then adds the losses.
 */
package com.garvavo.modernage.messages;

import android.widget.LinearLayout;

import com.garvavo.modernage.R;
import com.garvavo.modernage.adapters.MessagesAdapter;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.enums.ArmyUnitType;
import com.garvavo.modernage.enums.MessageType;
import com.garvavo.modernage.models.DomesticResources;
import com.garvavo.modernage.models.MilitaryResources;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Locale;

/**
 * A won battle, a repelled attack (WAR_WIN_DEFENCE) or a robbed province (ROB_RESOURCES).
 * isBattleAgainstBandits, isAnnexation and populationAmountString are kept in
 * MESSAGE_WAR_REWARD; the reward fields carry a bandit reward between a cloud save and its load.
 */
public class WarWinMessage extends MessageWithLosses {

    public boolean isBattleAgainstBandits;
    public boolean isAnnexation;
    public String populationAmountString;
    public String goldReward;
    public int gemsReward;
    public MilitaryResources militaryResources;
    public DomesticResources domesticResources;

    public WarWinMessage() {
    }

    public WarWinMessage(int countryId, String countryName, HashMap<ArmyUnitType, BigInteger> playerCasualties,
                         HashMap<ArmyUnitType, BigInteger> countryCasualties) {
        super(MessageType.WAR_WIN, countryId, countryName, playerCasualties, countryCasualties);
    }

    /**
     * The UPDATE of this message's MESSAGE_WAR_REWARD row.
     */
    public String getUpdateWarWin() {
        // Booleans become 1 or 0, and Locale.US keeps the %d digits in ASCII. String.valueOf turns
        // a null populationAmountString into the text "null". Doubling each single quote stops a
        // value such as O'Neil from ending the SQL literal early, because it is written as
        // O''Neil.
        return String.format(Locale.US,
                "UPDATE MESSAGE_WAR_REWARD SET BATTLE_WITH_BANDITS = %d, IS_ANNEXATION = %d, POPULATION_AMOUNT_TEXT = '%s' WHERE MESSAGE_ID = %d",
                isBattleAgainstBandits ? 1 : 0,
                isAnnexation ? 1 : 0,
                String.valueOf(populationAmountString).replace("'", "''"),
                messageId);
    }

    @Override
    public void manageLayout(final LinearLayout container, final MessagesAdapter adapter) {
        // WAR_WIN and any type without a branch below use the plain win text.
        int textId = R.string.msg_war_win;
        if (type == MessageType.WAR_WIN_DEFENCE) {
            textId = R.string.msg_war_win_defence;
        } else if (type == MessageType.ROB_RESOURCES) {
            textId = R.string.msg_rob_resources;
        }
        LinearLayout root = MessageViews.show(container, R.layout.message_war_lose,
                GameEngineController.getString(textId, MessageViews.name(countryName)));
        // The line needs both an annexation and a non-null text. An annexation whose
        // populationAmountString was never set shows no population line at all.
        if (isAnnexation && populationAmountString != null) {
            MessageViews.addLine(root, GameEngineController.getString(R.string.msg_population_captured, populationAmountString));
        }
        addLosses(root);
    }
}
