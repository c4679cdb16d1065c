/*
 * Carries another country's request to join its war. The constructor stores the asking country and
 * the target, and manageLayout shows both names with accept and decline buttons through
 * MessageViews.addAnswer. The answer that returns true becomes the stored decision.
 */
package com.garvavo.modernage.messages;

import android.widget.LinearLayout;

import com.garvavo.modernage.R;
import com.garvavo.modernage.adapters.MessagesAdapter;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.enums.MessageCategory;
import com.garvavo.modernage.enums.MessageType;
import com.garvavo.modernage.models.Country;
import com.garvavo.modernage.utils.KievanLog;
import com.garvavo.modernage.utils.ShowDialogs;

/**
 * A country asks the player to join its war against the target country
 * (DiplomacyController.makeEventOfferAttack). Accepting opens the attack on the target; refusing
 * costs 3 relationship.
 */
public class HelpWarMessage extends Message {

    public HelpWarMessage() {
    }

    public HelpWarMessage(Country country, Country countryToAttack) {
        MessageViews.init(this, MessageCategory.ACTION, MessageType.HELP_WAR, country.getId(), country.getName());
        targetCountryId = countryToAttack.getId();
        targetCountryName = countryToAttack.getName();
    }

    @Override
    public void manageLayout(final LinearLayout container, final MessagesAdapter adapter) {
        LinearLayout root = MessageViews.show(container, R.layout.message_help_war,
                GameEngineController.getString(R.string.msg_help_war, MessageViews.name(countryName),
                        MessageViews.name(targetCountryName)));
        MessageViews.addAnswer(root, this, adapter, this::accept, this::decline);
    }

    private boolean accept() {
        // Both the asking country and the target must still exist. Accepting costs nothing and
        // only hands the target id to ShowDialogs.attackCountry.
        if (MessageViews.country(countryId) == null || MessageViews.country(targetCountryId) == null) {
            return false;
        }
        KievanLog.user("HelpWarMessage -> accepted to attack " + targetCountryName + " offered by " + countryName);
        ShowDialogs.attackCountry(targetCountryId);
        return true;
    }

    private boolean decline() {
        Country country = MessageViews.country(countryId);
        // A refusal lowers the relation by 3 only if the asking country still exists, but it
        // always returns true, so the message is closed.
        if (country != null) {
            MessageViews.changeRelation(country, -3);
        }
        return true;
    }
}
