/*
 * Base for the buy and sell tabs of the trade screen. Subclasses give the side (isSell), the
 * title, the list adapter and the source of deals. The adapter receives the fragment's own deals
 * list once; tradeDealsUpdated clears and refills that same list on the UI thread and then
 * notifies, so the adapter must keep the reference it was given. onResume, each day and each deal
 * change all go through tradeDealsUpdated, and the new-deal button sends a TRADE_DEAL_BUYSELL
 * event with the side and, if one is set, the chosen country.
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
import com.garvavo.modernage.activities.TradeActivity;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.HighlightController;
import com.garvavo.modernage.controllers.InteractiveController;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.interfaces.OnDayChanged;
import com.garvavo.modernage.models.TradeDeal;
import com.garvavo.modernage.updated.TradeDealsUpdated;
import com.garvavo.modernage.utils.BundleUtil;
import com.garvavo.modernage.utils.KievanLog;
import com.garvavo.modernage.utils.OnOneClickListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A trade tab: the button for a new deal (noButton, opening the buy/sell dialog) over the list of
 * the tab's deals (tradeRecView). A country preselected by the trade screen goes with the dialog.
 */
abstract class TradeFragment extends BaseFragment implements TradeActivity.TradeActivitySetCountry,
        TradeDealsUpdated, OnDayChanged {

    /**
     * Owned here and passed by reference to createAdapter; it is only cleared and refilled, never
     * replaced.
     */
    private final List<TradeDeal> deals = new ArrayList<>();
    private RecyclerView.Adapter<?> adapter;
    private View emptyView;
    /**
     * 0 means no country is preselected; setTradeCountry sets it, and only a new-deal tap reads
     * it.
     */
    private int countryId;

    protected abstract boolean isSell();

    protected abstract int title();

    protected abstract RecyclerView.Adapter<?> createAdapter(List<TradeDeal> deals);

    protected abstract List<TradeDeal> loadDeals();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_trade, container, false);
        emptyView = view.findViewById(R.id.noCountries);
        RecyclerView recyclerView = view.findViewById(R.id.tradeRecView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = createAdapter(deals);
        recyclerView.setAdapter(adapter);
        view.findViewById(R.id.noButton).setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                KievanLog.user("TradeFragment -> new deal clicked, sell " + isSell());
                // While a tutorial step is active or an additional tutorial has started, the tap
                // is approved as the expected tutorial action before the dialog event is sent.
                if (InteractiveController.getInstance().getStep() > 0 || InteractiveController.getInstance().isAdditionalTutorialStarted()) {
                    InteractiveController.getInstance().approveAction();
                }
                Bundle bundle = new BundleUtil().bool(isSell()).get();
                // A zero id is left out, so the dialog gets no CountryId key rather than 0.
                if (countryId != 0) {
                    bundle.putInt("CountryId", countryId);
                }
                GameEngineController.onEvent(EventType.TRADE_DEAL_BUYSELL, bundle);
                delayedReset();
            }
        });
        // Called after the list and the new-deal button are wired, so an overriding tab can add
        // its own buttons to the same view; the default adds none.
        setUpButtons(view);
        HighlightController.getInstance().uiLoaded((ViewGroup) view);
        return view;
    }

    /** Extra buttons of the tab. */
    protected void setUpButtons(View view) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is changed only when the host is a TradeActivity.
        if (getActivity() instanceof TradeActivity) {
            ((TradeActivity) getActivity()).changeTitle(title());
        }
        tradeDealsUpdated();
    }

    @Override
    public void setTradeCountry(int id) {
        // Takes effect on the next new-deal tap; it does not filter the list.
        countryId = id;
    }

    @Override
    public void onDayChanged(Date date) {
        tradeDealsUpdated();
    }

    @Override
    public void tradeDealsUpdated() {
        GameEngineController.runOnUiThread(() -> {
            // Skipped before onCreateView; emptyView is assigned in the same method, so it is
            // non-null here.
            if (adapter != null) {
                deals.clear();
                deals.addAll(loadDeals());
                adapter.notifyDataSetChanged();
                emptyView.setVisibility(deals.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }
}
