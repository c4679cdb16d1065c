/*
 * The sell tab of the trade screen. It answers TradeFragment's hooks with isSell true, its own
 * title, a TradeAdapter, and only the sale deals from TradeController. It also shows two buttons.
 * The action button sends the event to sell all surplus, and the details button sends the stock
 * event. Each click is followed by delayedReset.
 */
package com.garvavo.modernage.fragments;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.modernage.R;
import com.garvavo.modernage.adapters.TradeAdapter;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.TradeController;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.models.TradeDeal;
import com.garvavo.modernage.utils.OnOneClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Selling: a new sale, selling all surplus at once, the goods in stock, and the sales made.
 */
public class TradeSellFragment extends TradeFragment {

    @Override
    protected boolean isSell() {
        return true;
    }

    @Override
    protected int title() {
        return R.string.tabhost_tab_title_sell;
    }

    @Override
    protected RecyclerView.Adapter<?> createAdapter(List<TradeDeal> deals) {
        return new TradeAdapter(getContext(), deals);
    }

    /** Deals with buySell 1; 0 is a purchase. */
    @Override
    protected List<TradeDeal> loadDeals() {
        List<TradeDeal> list = new ArrayList<>();
        // Matching deals are copied into a new list on each call; the controller's list is only
        // read.
        for (TradeDeal deal : TradeController.getInstance().getTradeDeals()) {
            if (deal.getBuySell() == TradeController.SELL) {
                list.add(deal);
            }
        }
        return list;
    }

    @Override
    protected void setUpButtons(View view) {
        View sellEverything = view.findViewById(R.id.actionButton);
        sellEverything.setVisibility(View.VISIBLE);
        // The action runs in onOneClick rather than onClick.
        sellEverything.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                GameEngineController.onEvent(EventType.TRADE_DEAL_SELL_EVERYTHING, null);
                // The event is sent before delayedReset is called, so the reset always comes after
                // the engine has been told of the sale.
                delayedReset();
            }
        });
        View stock = view.findViewById(R.id.detailsButton);
        stock.setVisibility(View.VISIBLE);
        stock.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                GameEngineController.onEvent(EventType.TRADE_STOCK, null);
                delayedReset();
            }
        });
    }
}
