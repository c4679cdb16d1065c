/*
 * Shows the player's stock of tradable goods in a vertical RecyclerView through TradeStockAdapter.
 * The dialog implements OnDayChanged and asks the adapter to redraw on every game day.
 */
package com.garvavo.modernage.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.modernage.R;
import com.garvavo.modernage.adapters.TradeStockAdapter;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.enums.DialogImageType;
import com.garvavo.modernage.interfaces.OnDayChanged;
import com.garvavo.modernage.widgets.OpenSansTextView;

import java.util.Date;

/**
 * The player's stock of every tradable good, kept up to date day by day.
 */
public class TradeStockDialog extends BaseCloseableDialog implements OnDayChanged {

    /**
     * Null until onCreateView builds it; onDayChanged skips any day that arrives before then.
     */
    private TradeStockAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, DialogImageType.LARGE_62, R.drawable.bg_trade, R.layout.dialog_trade_stock, true);
        if (view == null) {
            dismiss();
            return null;
        }
        setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);
        ((OpenSansTextView) view.findViewById(R.id.title)).setText(R.string.trade_stock_title);
        adapter = new TradeStockAdapter();
        RecyclerView stock = view.findViewById(R.id.stockRecView);
        stock.setLayoutManager(new LinearLayoutManager(getContext()));
        stock.setAdapter(adapter);
        return view;
    }

    @Override
    public void onDayChanged(Date date) {
        if (adapter != null) {
            // The whole list is redrawn rather than single rows, and posting through runOnUiThread
            // keeps the view change on the UI thread whichever thread reports the day.
            GameEngineController.runOnUiThread(adapter::notifyDataSetChanged);
        }
    }
}
