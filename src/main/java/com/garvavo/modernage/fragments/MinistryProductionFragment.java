/*
 * Lists the buildings of one ministry and turns their buttons into game engine events. The
 * building list comes from the ministries controller, and the same list object is handed to the
 * adapter, so the positions in adapter callbacks index this fragment's list. Build, instant and
 * cancel look the building up by position and send its enum name in a bundle, while info receives
 * the type directly. On resume and on each new day, the adapter recomputes its end dates and
 * redraws through the engine's UI-thread helper.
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
import com.garvavo.modernage.adapters.MinistryProductionAdapter;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.HighlightController;
import com.garvavo.modernage.controllers.InteractiveController;
import com.garvavo.modernage.controllers.MinistriesController;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.enums.MinistriesType;
import com.garvavo.modernage.interfaces.OnDayChanged;
import com.garvavo.modernage.utils.BundleUtil;
import com.garvavo.modernage.utils.KievanLog;

import java.util.Date;
import java.util.List;

/**
 * The buildings of the ministry named by the "ministriesType" argument with their build queues.
 * The build, instant and cancel actions take the position of the building in the list; the
 * ministry screen passes on the same positions from its build dialogs.
 */
public class MinistryProductionFragment extends BaseFragment implements MinistryProductionAdapter.OnClickListener, OnDayChanged {

    /**
     * Assigned in onCreateView. The click handlers index it by position, so they depend on the
     * view having been created.
     */
    private List<Enum> buildings;
    /**
     * Null until onCreateView runs, and onDayChanged skips its refresh while it is null.
     */
    private MinistryProductionAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_empty_recycler_view, container, false);
        MinistriesType.Ministries ministry = MinistriesType.Ministries.valueOf(requireArguments().getString("ministriesType"));
        buildings = MinistriesController.getInstance().getBuildingList(ministry);
        RecyclerView recyclerView = view.findViewById(R.id.emptyRecView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new MinistryProductionAdapter(getContext(), this, buildings);
        recyclerView.setAdapter(adapter);
        HighlightController.getInstance().uiLoaded((ViewGroup) view);
        if (InteractiveController.getInstance().isAdditionalTutorialStarted()) {
            InteractiveController.getInstance().missionTutorialUiLoaded(null);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reuses the day-change refresh so the end dates are current whenever the fragment comes
        // back into view. The date argument is never read.
        onDayChanged(null);
    }

    @Override
    public void onDayChanged(Date date) {
        if (adapter != null) {
            // updateEndDate runs before notifyDataSetChanged so the redraw already shows the new
            // dates.
            GameEngineController.runOnUiThread(() -> {
                adapter.updateEndDate();
                adapter.notifyDataSetChanged();
            });
        }
    }

    @Override
    public void buildButtonClicked(Enum type, int position) {
        // The type argument is ignored, and the building is looked up again from the position.
        onBuildClicked(position);
    }

    /**
     * Opens the construction dialog of the building at position.
     */
    public void onBuildClicked(int position) {
        // A position outside the list throws IndexOutOfBoundsException before any event is sent.
        Enum type = buildings.get(position);
        KievanLog.user("MinistryProductionFragment -> build clicked - " + type);
        // While the interactive tutorial is on a step above zero, the action is approved with it
        // before the construction event goes out.
        if (InteractiveController.getInstance().getStep() > 0) {
            InteractiveController.getInstance().approveAction();
        }
        Bundle bundle = new BundleUtil().type(type.name()).get();
        // The building's index travels under "position" next to its type name. The instant and
        // cancel events below carry only the name.
        bundle.putInt("position", position);
        GameEngineController.onEvent(EventType.MINISTRY_BUILD_CONSTRUCTION, bundle);
    }

    @Override
    public void instantButtonClicked(int position) {
        GameEngineController.onEvent(EventType.INSTANT_BUILD, new BundleUtil().type(buildings.get(position).name()).get());
    }

    @Override
    public void cancelButtonClicked(int position) {
        GameEngineController.onEvent(EventType.CANCEL_BUILD, new BundleUtil().type(buildings.get(position).name()).get());
    }

    @Override
    public void infoButtonClicked(Enum type) {
        // Needs no position, because the adapter passes the type itself.
        GameEngineController.onEvent(EventType.MINISTRY_BUILD_INFO, new BundleUtil().type(type.name()).get());
    }
}
