/*
 * Builds the department list for one ministry. The ministry is read from the fragment arguments,
 * and the adapter gets that ministry's departments from the resources factory together with the
 * player country's own ministry data. Once the list is wired up, the root layout is passed to the
 * highlight controller. During an additional tutorial, the mission tutorial is also told that the
 * screen has loaded.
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
import com.garvavo.modernage.adapters.MinistryAdapter;
import com.garvavo.modernage.controllers.HighlightController;
import com.garvavo.modernage.controllers.InteractiveController;
import com.garvavo.modernage.enums.MinistriesType;
import com.garvavo.modernage.factories.MinistryResourcesFactory;
import com.garvavo.modernage.models.PlayerCountry;

/**
 * The departments of the ministry named by the "ministriesType" argument, each with its funding
 * level. The adapter edits the player's levels in place.
 */
public class MinistryFragment extends BaseFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_empty_recycler_view, container, false);
        // valueOf needs the exact constant name. With no argument bundle requireArguments throws,
        // and with a missing or unknown name valueOf throws, so the caller must put a valid
        // Ministries name under "ministriesType".
        MinistriesType.Ministries ministry = MinistriesType.Ministries.valueOf(requireArguments().getString("ministriesType"));
        RecyclerView recyclerView = view.findViewById(R.id.emptyRecView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The same ministry value selects both the department list and the player's data for it,
        // so the two always refer to one ministry.
        recyclerView.setAdapter(new MinistryAdapter(getContext(),
                MinistryResourcesFactory.getDepartmentsList(ministry),
                ministry,
                PlayerCountry.getInstance().getMinistries().getMinistry(ministry)));
        HighlightController.getInstance().uiLoaded((ViewGroup) view);
        // Only while an additional tutorial runs is the mission tutorial notified, and it is
        // passed null rather than a view.
        if (InteractiveController.getInstance().isAdditionalTutorialStarted()) {
            InteractiveController.getInstance().missionTutorialUiLoaded(null);
        }
        return view;
    }
}
