/*
 * Shows the sale packs as a vertical list. The view inflates the shared empty-recycler layout and
 * hands its RecyclerView to InAppShopSellAdapter, which supplies and binds every card.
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
import com.garvavo.modernage.adapters.InAppShopSellAdapter;

/**
 * The sale packs (easy start, gems madness, royal set, top sales) as cards.
 */
public class InAppShopSellFragment extends BaseFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_empty_recycler_view, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.emptyRecView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(new InAppShopSellAdapter(getContext()));
        return view;
    }
}
