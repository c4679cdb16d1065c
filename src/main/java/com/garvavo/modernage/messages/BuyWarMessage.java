/*
 * Carries a paid offer to attack a third country. The constructor fills the common fields through
 * MessageViews.init and stores the target and the gem sum. manageLayout shows the offer text and
 * hands accept and decline to MessageViews.addAnswer, which runs one of them on a click and stores
 * the decision only when it returns true.
 */
package com.garvavo.modernage.messages;

import android.widget.LinearLayout;

import com.garvavo.modernage.R;
import com.garvavo.modernage.adapters.MessagesAdapter;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.enums.MessageCategory;
import com.garvavo.modernage.enums.MessageType;
import com.garvavo.modernage.models.Country;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.repository.DatabaseHelper;
import com.garvavo.modernage.utils.KievanLog;
import com.garvavo.modernage.utils.ShowDialogs;

import java.math.BigDecimal;

/**
 * A country pays gems for an attack on another country (EventController.eventForeignQuery):
 * targetCountryId is the country to attack and cost the gems offered. Accepting pays the gems
 * and opens the attack on the target; refusing costs 3 relationship with the payer.
 */
public class BuyWarMessage extends Message {

    public BuyWarMessage() {
    }

    public BuyWarMessage(Country countryFrom, Country countryTo, BigDecimal gems) {
        // The payer is stored as the message's country, so countryId is the one whose relation a
        // refusal lowers.
        MessageViews.init(this, MessageCategory.ACTION, MessageType.BUY_WAR, countryFrom.getId(), countryFrom.getName());
        targetCountryId = countryTo.getId();
        targetCountryName = countryTo.getName();
        cost = gems;
    }

    @Override
    public void manageLayout(final LinearLayout container, final MessagesAdapter adapter) {
        LinearLayout root = MessageViews.show(container, R.layout.message_buy_war,
                GameEngineController.getString(R.string.msg_buy_war, MessageViews.name(countryName),
                        MessageViews.name(targetCountryName), MessageViews.number(cost)));
        MessageViews.addAnswer(root, this, adapter, this::accept, this::decline);
    }

    private boolean accept() {
        // Both the payer and the target must still exist; returning false leaves the message
        // undecided with its buttons in place.
        if (MessageViews.country(countryId) == null || MessageViews.country(targetCountryId) == null) {
            return false;
        }
        KievanLog.user("BuyWarMessage -> accepted " + cost + " gems to attack " + targetCountryName);
        PlayerCountry playerCountry = PlayerCountry.getInstance();
        // The gems go to the player, truncated to whole gems: a cost of 12.7 adds 12. With no cost
        // the player gets nothing, but the attack still opens.
        if (cost != null) {
            playerCountry.setGems(playerCountry.getGems() + cost.longValue());
            DatabaseHelper.update(playerCountry);
        }
        ShowDialogs.attackCountry(targetCountryId);
        return true;
    }

    private boolean decline() {
        Country country = MessageViews.country(countryId);
        if (country != null) {
            MessageViews.changeRelation(country, -3);
        }
        return true;
    }
}
