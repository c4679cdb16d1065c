/*
 * Carries another country's request for gold. The constructor fills the common fields and the sum,
 * and manageLayout shows the request with accept and decline buttons through
 * MessageViews.addAnswer. That helper stores the decision only when the chosen answer returns
 * true.
 */
package com.garvavo.modernage.messages;

import android.widget.LinearLayout;

import com.garvavo.modernage.R;
import com.garvavo.modernage.adapters.MessagesAdapter;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.enums.MessageCategory;
import com.garvavo.modernage.enums.MessageType;
import com.garvavo.modernage.models.Country;
import com.garvavo.modernage.models.MainResources;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.utils.KievanLog;
import com.garvavo.modernage.utils.RandomHelper;

import java.math.BigDecimal;

/**
 * A country asks the player for gold (DiplomacyController.createEventFinancialRequest); amount is
 * the sum asked. Giving it costs the sum from the budget, adds 0.5 relationship and 0.1 to 0.5
 * rating; refusing costs 1 relationship.
 */
public class HelpGoldMessage extends Message {

    public HelpGoldMessage() {
    }

    public HelpGoldMessage(Country country, BigDecimal value) {
        MessageViews.init(this, MessageCategory.ACTION, MessageType.HELP_GOLD, country.getId(), country.getName());
        amount = value;
    }

    @Override
    public void manageLayout(final LinearLayout container, final MessagesAdapter adapter) {
        LinearLayout root = MessageViews.show(container, R.layout.message_help_resources,
                GameEngineController.getString(R.string.msg_help_gold, MessageViews.name(countryName), MessageViews.number(amount)));
        MessageViews.addAnswer(root, this, adapter, this::accept, this::decline);
    }

    private boolean accept() {
        Country country = MessageViews.country(countryId);
        MainResources mainResources = PlayerCountry.getInstance().getMainResources();
        // Without the country or the sum nothing can be given; returning false keeps the message
        // undecided.
        if (country == null || amount == null) {
            return false;
        }
        // The check uses double values: asking 100 with a budget of 80 shows the not-enough-gold
        // notice and keeps the buttons, so the player can answer again later.
        if (amount.doubleValue() > mainResources.getBudget()) {
            MessageViews.info(R.string.not_enough_gold);
            return false;
        }
        KievanLog.user("HelpGoldMessage -> donated " + amount + " gold to " + country.getName());
        mainResources.setBudget(mainResources.getBudget() - amount.doubleValue());
        // The cast makes the division floating-point: a draw of 3 adds 0.3, where integer division
        // would add 0.
        mainResources.setRating(mainResources.getRating() + (double) RandomHelper.randomBetween(1, 5) / 10);
        MessageViews.changeRelation(country, 0.5);
        return true;
    }

    private boolean decline() {
        // Refusing always succeeds; if the country is gone, only the decision is stored.
        Country country = MessageViews.country(countryId);
        if (country != null) {
            MessageViews.changeRelation(country, -1);
        }
        return true;
    }
}
