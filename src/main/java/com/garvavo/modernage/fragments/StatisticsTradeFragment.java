/*
 * Keeps a single TradeStockAdapter and redraws all of it on the UI thread, both when a day passes
 * and when the trade deals change; onDayChanged only forwards to tradeDealsUpdated.
 */
package com.garvavo.modernage.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.modernage.R;
import com.garvavo.modernage.adapters.TradeStockAdapter;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.interfaces.OnDayChanged;
import com.garvavo.modernage.updated.TradeDealsUpdated;

import java.util.Date;

/**
 * The goods in stock that can be traded, redrawn each day and after each trade.
 */
public class StatisticsTradeFragment extends BaseFragment implements OnDayChanged, TradeDealsUpdated {

    /**
     * Null until onCreateView; updates that come before then are ignored.
     */
    private TradeStockAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_empty_recycler_view, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.emptyRecView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new TradeStockAdapter();
        recyclerView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onDayChanged(Date date) {
        tradeDealsUpdated();
    }

    @Override
    public void tradeDealsUpdated() {
        if (adapter != null) {
            // Posted to the UI thread, as the callbacks that reach here redraw the list.
            GameEngineController.runOnUiThread(() -> adapter.notifyDataSetChanged());
        }
    }
}
