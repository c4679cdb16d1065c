/*
 * Shows population statistics as a plain vertical list with no click handling. Every row is
 * redrawn on the UI thread when a population change is reported through populationChanged.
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
import com.garvavo.modernage.controllers.HighlightController;
import com.garvavo.modernage.updated.PopulationUpdated;

public class PopulationStatisticsFragment extends BaseFragment implements PopulationUpdated {

    private PopulationStatisticsAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_empty_recycler_view, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.emptyRecView);
        adapter = new PopulationStatisticsAdapter(getContext());
        recyclerView.setAdapter(adapter);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        // Auto-measure is off, so the list does not size itself to its content; the root view then
        // goes to HighlightController once the list is attached.
        manager.setAutoMeasureEnabled(false);
        recyclerView.setLayoutManager(manager);
        HighlightController.getInstance().uiLoaded((ViewGroup) view);
        return view;
    }

    @Override
    public void populationChanged() {
        // Runs the refresh through runOnUiThread since the callback may arrive off the UI thread;
        // it uses the adapter created in onCreateView.
        GameEngineController.runOnUiThread(() -> adapter.notifyDataSetChanged());
    }
}
