/*
 * Shows the gold statistics through an IncomeGoldStatisticAdapter and, on every day change,
 * replaces it with a new adapter instead of notifying the old one.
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
import com.garvavo.modernage.adapters.IncomeGoldStatisticAdapter;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.HighlightController;
import com.garvavo.modernage.interfaces.OnDayChanged;

import java.util.Date;

/**
 * Daily gold income by source and spending by ministry. The adapter computes the values when it
 * is made, so a new one is set each day.
 */
public class StatisticsMoneyFragment extends BaseFragment implements OnDayChanged {

    /**
     * Kept so onDayChanged can swap adapters; it is null until the view exists, and onDayChanged
     * skips until then.
     */
    private RecyclerView recyclerView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_empty_recycler_view, container, false);
        recyclerView = view.findViewById(R.id.emptyRecView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(new IncomeGoldStatisticAdapter(getContext()));
        HighlightController.getInstance().uiLoaded((ViewGroup) view);
        return view;
    }

    @Override
    public void onDayChanged(Date date) {
        if (recyclerView != null) {
            // The context comes from the RecyclerView, not getContext, so the posted task does not
            // depend on the fragment still being attached.
            GameEngineController.runOnUiThread(() -> recyclerView.setAdapter(new IncomeGoldStatisticAdapter(recyclerView.getContext())));
        }
    }
}
