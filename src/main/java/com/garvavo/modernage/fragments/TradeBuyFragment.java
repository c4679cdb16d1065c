package com.garvavo.modernage.fragments;

import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.modernage.R;
import com.garvavo.modernage.adapters.TradeBuyAdapter;
import com.garvavo.modernage.controllers.TradeController;
import com.garvavo.modernage.models.TradeDeal;

import java.util.List;

/**
 * Buying: a new purchase and the purchases on their way, with their delivery dates.
 */
public class TradeBuyFragment extends TradeFragment {

    @Override
    protected boolean isSell() {
        return false;
    }

    @Override
    protected int title() {
        return R.string.tabhost_tab_title_buy;
    }

    @Override
    protected RecyclerView.Adapter<?> createAdapter(List<TradeDeal> deals) {
        TradeBuyAdapter adapter = new TradeBuyAdapter(getContext(), deals);
        // a row tapped in the trade tutorial goes on with it (TradeBuyAdapter); otherwise it opens nothing
        adapter.setOnTradeClickListener((position, deal) -> { });
        return adapter;
    }

    @Override
    protected List<TradeDeal> loadDeals() {
        return TradeController.getInstance().getBuyDeals();
    }
}
