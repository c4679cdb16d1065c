/*
 * Carries another country's request for a resource. The constructor stores the resource type and
 * quantity, and manageLayout shows the request with the resource's production name. Accept and
 * decline go to MessageViews.addAnswer, which saves the decision only after an answer returns
 * true.
 */
package com.garvavo.modernage.messages;

import android.widget.LinearLayout;

import com.garvavo.modernage.R;
import com.garvavo.modernage.adapters.MessagesAdapter;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.enums.MessageCategory;
import com.garvavo.modernage.enums.MessageType;
import com.garvavo.modernage.factories.StringsFactory;
import com.garvavo.modernage.models.Country;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.utils.KievanLog;

import java.math.BigDecimal;

/**
 * A country asks the player for a resource (DiplomacyController.createEventResourcesRequest):
 * resType names the resource and amount the quantity. Giving it takes the resource from the
 * player's stock and adds 0.5 relationship; refusing costs 1 relationship.
 */
public class HelpResourcesMessage extends Message {

    public HelpResourcesMessage() {
    }

    public HelpResourcesMessage(Country country, String resType, BigDecimal value) {
        MessageViews.init(this, MessageCategory.ACTION, MessageType.HELP_RESOURCES, country.getId(), country.getName());
        this.resType = resType;
        amount = value;
    }

    @Override
    public void manageLayout(final LinearLayout container, final MessagesAdapter adapter) {
        // A missing resource type shows as an empty name, so the text still gets all its
        // arguments.
        String resource = resType == null ? "" : GameEngineController.getString(StringsFactory.getProduction(resType));
        LinearLayout root = MessageViews.show(container, R.layout.message_help_resources,
                GameEngineController.getString(R.string.msg_help_resources, MessageViews.name(countryName),
                        MessageViews.number(amount), resource));
        MessageViews.addAnswer(root, this, adapter, this::accept, this::decline);
    }

    private boolean accept() {
        Country country = MessageViews.country(countryId);
        // All three values are needed to give anything; false keeps the message undecided with its
        // buttons.
        if (country == null || amount == null || resType == null) {
            return false;
        }
        PlayerCountry playerCountry = PlayerCountry.getInstance();
        // Only a stock below the quantity is refused: with 50 in stock and 50 asked, the gift goes
        // through and leaves 0.
        if (playerCountry.getResourcesByType(resType).compareTo(amount) < 0) {
            MessageViews.info(R.string.not_enough_resources);
            return false;
        }
        KievanLog.user("HelpResourcesMessage -> donated " + amount + " of " + resType + " to " + country.getName());
        // The stock is reduced before the relation rises, and neither step runs when the stock
        // check fails.
        playerCountry.decResourcesByType(resType, amount);
        MessageViews.changeRelation(country, 0.5);
        return true;
    }

    private boolean decline() {
        // Refusing returns true even for a vanished country, so the decision is stored without a
        // relation change.
        Country country = MessageViews.country(countryId);
        if (country != null) {
            MessageViews.changeRelation(country, -1);
        }
        return true;
    }
}
