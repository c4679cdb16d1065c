/*
 * Shows the population statistics in a plain list and, when populationChanged is called, redraws
 * every row of the same adapter on the UI thread instead of building a new one.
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
import com.garvavo.modernage.adapters.PopulationStatisticsAdapter;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.updated.PopulationUpdated;

/**
 * The population by segment, redrawn whenever the population changes.
 */
public class StatisticsPopulationFragment extends BaseFragment implements PopulationUpdated {

    /**
     * Made once per view; population changes only notify it.
     */
    private PopulationStatisticsAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_empty_recycler_view, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.emptyRecView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new PopulationStatisticsAdapter(getContext());
        recyclerView.setAdapter(adapter);
        return view;
    }

    @Override
    public void populationChanged() {
        // Skips notices that arrive before onCreateView has made the adapter.
        if (adapter != null) {
            GameEngineController.runOnUiThread(() -> adapter.notifyDataSetChanged());
        }
    }
}
