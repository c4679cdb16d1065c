/*
 * Sells the player another country's resource and delivers it by caravan. manageLayout builds the
 * offer text, adds a date line for undecided offers and wires accept into the answer buttons;
 * updateDate can refresh that date line later. accept validates the stored data and the budget,
 * then deducts the gold. It packs the resource into emptied resource holders, sends a caravan to
 * the player and finally raises relations with the seller.
 */
package com.garvavo.modernage.messages;

import android.widget.LinearLayout;

import com.garvavo.modernage.R;
import com.garvavo.modernage.adapters.MessagesAdapter;
import com.garvavo.modernage.controllers.CaravanController;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.enums.DecisionType;
import com.garvavo.modernage.enums.IndustryType;
import com.garvavo.modernage.enums.MilitaryBuildingType;
import com.garvavo.modernage.factories.StringsFactory;
import com.garvavo.modernage.models.Caravan;
import com.garvavo.modernage.models.Country;
import com.garvavo.modernage.models.DomesticResources;
import com.garvavo.modernage.models.FossilResources;
import com.garvavo.modernage.models.MainResources;
import com.garvavo.modernage.models.MilitaryResources;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.utils.KievanLog;
import com.garvavo.modernage.widgets.OpenSansTextView;

/**
 * A country offers to sell the player amount of the resource named by resType for cost gold
 * (priceForType a unit). The goods come by caravan in a quarter of the country's travelling
 * days; the card shows that delivery date, which updateDate refreshes as days pass. Buying adds
 * 0.5 relationship; refusing costs nothing.
 */
public class TradeOfferMessage extends Message {

    /**
     * Holds the date line from the latest render, or null when the offer is decided or not drawn
     * yet. updateDate writes only into this view.
     */
    private OpenSansTextView dateView;

    @Override
    public void manageLayout(final LinearLayout container, final MessagesAdapter adapter) {
        // A null resType gives an empty resource name instead of a failed string lookup.
        String resource = resType == null ? "" : GameEngineController.getString(StringsFactory.getProduction(resType));
        LinearLayout root = MessageViews.show(container, R.layout.message_trade_offer,
                GameEngineController.getString(R.string.msg_trade_offer, MessageViews.name(countryName),
                        MessageViews.number(amount), resource, MessageViews.number(cost)));
        // Reset on each render, so that a decided offer keeps no stale view from an earlier render
        // for updateDate to write into.
        dateView = null;
        // Only an undecided offer gets the date line. It starts empty and is filled at once by
        // updateDate.
        if (decision == null || decision == DecisionType.NONE) {
            dateView = MessageViews.addLine(root, "");
            updateDate();
        }
        MessageViews.addAnswer(root, this, adapter, this::accept, () -> true);
    }

    /**
     * Shows the delivery date for an order placed today.
     */
    public void updateDate() {
        Country country = MessageViews.country(countryId);
        // A shown date line and a still-existing country are both required. Otherwise the call
        // does nothing, so it can be invoked on any card.
        if (dateView != null && country != null) {
            dateView.setText(GameEngineController.getString(R.string.msg_trade_arrival,
                    CaravanController.getInstance().getArrivalDate(getDeliveryDays(country))));
        }
    }

    private static int getDeliveryDays(Country country) {
        // Delivery takes a quarter of the travelling days, truncated, but never less than one day.
        // For example, 10 travelling days give 2, and 3 travelling days give 0, which is raised to
        // 1.
        return Math.max(1, (int) (country.getTravellingDays() / 4));
    }

    private boolean accept() {
        Country country = MessageViews.country(countryId);
        MainResources mainResources = PlayerCountry.getInstance().getMainResources();
        // All four values are needed to build the delivery. If any is missing, accept returns
        // false before gold is touched.
        if (country == null || amount == null || cost == null || resType == null) {
            return false;
        }
        // Budget and cost are compared as doubles. An offer costing 1500 against a budget of 1200
        // shows not-enough-gold and returns false with nothing changed.
        if (cost.doubleValue() > mainResources.getBudget()) {
            MessageViews.info(R.string.not_enough_gold);
            return false;
        }
        KievanLog.user("TradeOfferMessage -> bought " + amount + " of " + resType + " for " + cost + " from " + country.getName());
        // The gold is taken immediately, while the goods arrive later with the caravan.
        mainResources.setBudget(mainResources.getBudget() - cost.doubleValue());

        // Every holder is emptied with dropResources, so the caravan carries only what the branch
        // below sets.
        MilitaryResources militaryResources = new MilitaryResources();
        militaryResources.dropResources();
        FossilResources fossilResources = new FossilResources();
        fossilResources.dropResources();
        DomesticResources domesticResources = new DomesticResources();
        domesticResources.dropResources();
        // getInd classifies resType. Fossil and food goods go into their holders through the
        // mapped enum, and military goods through MilitaryBuildingType.valueOf, which throws for a
        // name it does not know.
        IndustryType industry = IndustryType.getInd(resType);
        if (industry == IndustryType.FOSSIL) {
            fossilResources.setAmountByType(IndustryType.getFossil(resType), amount);
        } else if (industry == IndustryType.FOOD) {
            domesticResources.setAmountByType(IndustryType.getFood(resType), amount);
        } else if (industry == IndustryType.MILITARY) {
            militaryResources.setAmountByType(MilitaryBuildingType.valueOf(resType), amount);
        } else {
            // Any other kind of resource is credited to the player at once instead of travelling
            // with the caravan.
            PlayerCountry.getInstance().addResourcesByType(resType, amount);
        }

        int days = getDeliveryDays(country);
        // The caravan is sent with isTrade 0, the player's country id, no gold or gems, and
        // daysLeft equal to totalDays. It therefore starts the full trip carrying only the goods
        // set above.
        Caravan caravan = new Caravan();
        caravan.setIsTrade(0);
        caravan.setCountryId(PlayerCountry.getInstance().getId());
        caravan.setDaysLeft(days);
        caravan.setTotalDays(days);
        caravan.setGoldResources("0");
        caravan.setGems("0");
        caravan.setMilitaryResources(militaryResources);
        caravan.setFossilResources(fossilResources);
        caravan.setDomesticResources(domesticResources);
        caravan.setBindToMessage(false);
        CaravanController.getInstance().sendCaravan(caravan);

        // The relation change comes last, and is reached only after payment and dispatch have both
        // gone through.
        MessageViews.changeRelation(country, 0.5);
        return true;
    }
}
