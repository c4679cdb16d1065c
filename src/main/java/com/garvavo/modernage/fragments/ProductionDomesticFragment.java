/*
 * Lists domestic buildings and forwards each button to the game engine as an event carrying the
 * building's enum name: build, instant build, cancel and a restriction notice. The list is redrawn
 * on resume and on every day change. It also drives the tutorial. Creating the view advances an
 * additional tutorial step, and instant build approves the current tutorial action. At tutorial
 * step 15, resuming the screen closes any open instant-build dialog and opens a fresh one for
 * salt.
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
import com.garvavo.modernage.adapters.FoodIndustryAdapter;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.HighlightController;
import com.garvavo.modernage.controllers.InteractiveController;
import com.garvavo.modernage.controllers.MeetingsController;
import com.garvavo.modernage.dialogs.InstantBuildDialog;
import com.garvavo.modernage.enums.DomesticBuildingType;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.interfaces.OnDayChanged;
import com.garvavo.modernage.utils.BundleUtil;
import com.garvavo.modernage.utils.KievanLog;
import com.garvavo.modernage.utils.UpdatesListener;

import java.util.Date;

public class ProductionDomesticFragment extends BaseFragment implements OnDayChanged, FoodIndustryAdapter.OnClickListener {

    private FoodIndustryAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_empty_recycler_view, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.emptyRecView);
        adapter = new FoodIndustryAdapter(getContext(), this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        HighlightController.getInstance().uiLoaded((ViewGroup) view);
        InteractiveController controller = InteractiveController.getInstance();
        // Runs only while the additional tutorial is active: the step counter is raised first,
        // then missionTutorialUiLoaded is called with a null argument.
        if (controller.isAdditionalTutorialStarted()) {
            InteractiveController.getInstance().incAdditionalStep();
            InteractiveController.getInstance().missionTutorialUiLoaded(null);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        domesticResourcesUpdated();
        // At tutorial step 15, any InstantBuildDialog already open is closed first, so only one is
        // shown. INSTANT_BUILD is then sent for SALT.
        if (InteractiveController.getInstance().getStep() == 15) {
            UpdatesListener.close(InstantBuildDialog.class);
            GameEngineController.onEvent(
                    EventType.INSTANT_BUILD, new BundleUtil()
                            .type(DomesticBuildingType.SALT.name())
                            .get());
        }
    }

    @Override
    public void onDayChanged(Date date) {
        domesticResourcesUpdated();
    }

    /**
     * The null check covers day changes that arrive before onCreateView has built the adapter; the
     * redraw itself is posted to the UI thread.
     */
    public void domesticResourcesUpdated() {
        GameEngineController.runOnUiThread(() -> {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void buildButtonClicked(DomesticBuildingType buildingType) {
        KievanLog.user("ProductionActivity -> Build domestic clicked (" + buildingType + ")");
        showFoodProductionDialog(buildingType);
    }

    @Override
    public void instantBuildButtonClicked(DomesticBuildingType buildingType) {
        KievanLog.user("ProductionDomesticFragment -> instant build clicked - " + buildingType);
        // During a tutorial (step above zero), the action is approved before the instant-build
        // event is sent.
        if (InteractiveController.getInstance().getStep() > 0) {
            InteractiveController.getInstance().approveAction();
        }
        GameEngineController.onEvent(
                EventType.INSTANT_BUILD, new BundleUtil()
                        .type(buildingType.name())
                        .get());
    }

    @Override
    public void cancelBuildButtonClicked(DomesticBuildingType buildingType) {
        KievanLog.user("ProductionDomesticFragment -> cancel build clicked - " + buildingType);
        GameEngineController.onEvent(
                EventType.CANCEL_BUILD, new BundleUtil()
                        .type(buildingType.name())
                        .get());
    }

    @Override
    public void errorBuildButtonClicked(DomesticBuildingType buildingType) {
        // Only a building restricted by a meeting produces an event; for any other building the
        // tap does nothing here.
        if (MeetingsController.getInstance().getProductionRestricted(String.valueOf(buildingType))) {
            GameEngineController.onEvent(
                    EventType.MEETING_PROD_RESTRICTED, new BundleUtil()
                            .type(buildingType.name())
                            .get());
        }
    }

    /**
     * Sends BUILD_CONSTRUCTION for whatever domestic building type it is given, not only food
     * buildings.
     */
    private void showFoodProductionDialog(DomesticBuildingType buildingType) {
        GameEngineController.onEvent(
                EventType.BUILD_CONSTRUCTION, new BundleUtil()
                        .type(buildingType.name())
                        .get());
    }
}
