/*
 * Shows population segments in a three-column grid and turns each tap into a game event carrying
 * the segment's enum name. A cell tap asks for the draft dialog, and the info button asks for the
 * info dialog. Once the list is set up, the root view is handed to HighlightController.
 * populationChanged redraws the whole grid on the UI thread whenever population changes.
 */
package com.garvavo.modernage.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.modernage.R;
import com.garvavo.modernage.adapters.PopulationDraftAdapter;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.HighlightController;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.enums.PopulationSegmentType;
import com.garvavo.modernage.updated.PopulationUpdated;
import com.garvavo.modernage.utils.BundleUtil;
import com.garvavo.modernage.utils.KievanLog;

public class PopulationDraftFragment extends BaseFragment implements PopulationDraftAdapter.OnClickListener, PopulationUpdated {

    private PopulationDraftAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_empty_recycler_view, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.emptyRecView);
        adapter = new PopulationDraftAdapter(getContext(), this);
        recyclerView.setAdapter(adapter);
        // Three columns; auto-measure is turned off, so the grid does not size itself to its
        // content.
        GridLayoutManager manager = new GridLayoutManager(getContext(), 3);
        manager.setAutoMeasureEnabled(false);
        recyclerView.setLayoutManager(manager);
        // Runs after the adapter and layout manager are attached, so HighlightController receives
        // the finished root view.
        HighlightController.getInstance().uiLoaded((ViewGroup) view);
        return view;
    }

    @Override
    public void onItemClicked(PopulationSegmentType segmentType) {
        KievanLog.user("PopulationDraftFragment -> item clicked - " + segmentType);
        showDraftDialog(segmentType);
    }

    @Override
    public void onInfoButtonClicked(PopulationSegmentType segmentType) {
        showInfoDialog(segmentType);
    }

    /**
     * Sends POPULATION_DRAFT with the segment name; the dialog is opened by whatever handles that
     * event.
     */
    private void showDraftDialog(PopulationSegmentType segmentType) {
        GameEngineController.onEvent(
                EventType.POPULATION_DRAFT, new BundleUtil()
                        .type(segmentType.name())
                        .get());
    }

    /**
     * Same shape as the draft request, but sends POPULATION_DRAFT_INFO, so both buttons on a cell
     * share the segment name as their only payload.
     */
    private void showInfoDialog(PopulationSegmentType segmentType) {
        GameEngineController.onEvent(
                EventType.POPULATION_DRAFT_INFO, new BundleUtil()
                        .type(segmentType.name())
                        .get());
    }

    @Override
    public void populationChanged() {
        // Redraws every cell rather than a single segment, and is posted through runOnUiThread
        // since the callback may arrive off the UI thread.
        GameEngineController.runOnUiThread(() -> adapter.notifyDataSetChanged());
    }
}
