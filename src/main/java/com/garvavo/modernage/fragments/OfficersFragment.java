/*
 * Shows the officers in a three-column grid and redraws it on every game day and every resume. The
 * adapter is built from a context alone and gets its officers itself, so this fragment only
 * triggers full redraws through the engine's UI-thread helper.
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
import com.garvavo.modernage.adapters.OfficersAdapter;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.HighlightController;
import com.garvavo.modernage.interfaces.OnDayChanged;

import java.util.Date;

/**
 * The officers of the defence ministry with their ranks; a tap opens the rank selection.
 */
public class OfficersFragment extends BaseFragment implements OnDayChanged {

    /**
     * Null before onCreateView, and onDayChanged skips its redraw while it is null.
     */
    private OfficersAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_empty_recycler_view, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.emptyRecView);
        // The grid has three columns.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        adapter = new OfficersAdapter(getContext());
        recyclerView.setAdapter(adapter);
        HighlightController.getInstance().uiLoaded((ViewGroup) view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resuming forces the same full redraw as a new day. The null date is never read.
        onDayChanged(null);
    }

    @Override
    public void onDayChanged(Date date) {
        if (adapter != null) {
            GameEngineController.runOnUiThread(() -> adapter.notifyDataSetChanged());
        }
    }
}
