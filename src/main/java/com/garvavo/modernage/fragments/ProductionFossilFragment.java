/*
 * Lists fossil-resource buildings together with a map of which resources the player's country can
 * use, and forwards button taps as game events carrying the building's enum name. The map is
 * fetched when the view is built and again on every resume and day change, then handed to the
 * adapter before a redraw. Build taps on unavailable resources, and error taps, go either to a
 * meeting-restriction notice or to an unavailable-resource dialog. Creating the view advances the
 * additional tutorial when it is running, and instant build approves the current tutorial action.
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
import com.garvavo.modernage.adapters.FossilIndustryAdapter;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.HighlightController;
import com.garvavo.modernage.controllers.InteractiveController;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.enums.FossilBuildingType;
import com.garvavo.modernage.interfaces.OnDayChanged;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.utils.BundleUtil;
import com.garvavo.modernage.utils.KievanLog;

import java.util.Date;
import java.util.EnumMap;

public class ProductionFossilFragment extends BaseFragment implements OnDayChanged, FossilIndustryAdapter.OnClickListener {

    /**
     * For each building type, whether the player's country can use that resource. Reads unbox the
     * Boolean, so a type missing from the map would throw a NullPointerException.
     */
    private EnumMap<FossilBuildingType, Boolean> availableFossilResources;

    private FossilIndustryAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_empty_recycler_view, container, false);
        // The map is fetched before the adapter is created, because the adapter receives it in its
        // constructor.
        availableFossilResources = GameEngineController.getInstance().getCountriesController().getAvailableFossilResources(PlayerCountry.getInstance().getId(), true);
        RecyclerView recyclerView = view.findViewById(R.id.emptyRecView);
        adapter = new FossilIndustryAdapter(getContext(), this, availableFossilResources);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        HighlightController.getInstance().uiLoaded((ViewGroup) view);
        if (InteractiveController.getInstance().isAdditionalTutorialStarted()) {
            InteractiveController.getInstance().incAdditionalStep();
            InteractiveController.getInstance().missionTutorialUiLoaded(null);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        fossilResourcesUpdated();
    }

    @Override
    public void onDayChanged(Date date) {
        fossilResourcesUpdated();
    }

    /**
     * Does nothing before onCreateView has run. Otherwise it refetches the map on the calling
     * thread and posts only the redraw to the UI thread.
     */
    public void fossilResourcesUpdated() {
        if (adapter != null) {
            availableFossilResources = GameEngineController.getInstance().getCountriesController().getAvailableFossilResources(PlayerCountry.getInstance().getId(), true);
            adapter.setAvailableFossilResources(availableFossilResources);
            GameEngineController.runOnUiThread(() -> adapter.notifyDataSetChanged());
        }
    }

    @Override
    public void buildButtonClicked(FossilBuildingType buildingType) {
        KievanLog.user("MinistryProductionFragment -> Build fossil clicked (" + buildingType + ")");
        // Outside a tutorial (step 0), an unavailable resource opens the info dialog; during a
        // tutorial, the build dialog opens regardless of availability.
        if (!availableFossilResources.get(buildingType) && InteractiveController.getInstance().getStep() == 0) {
            showUnavailableResourceInfoDialog(buildingType, false);
        } else {
            showFossilProductionDialog(buildingType);
        }
    }

    @Override
    public void instantBuildButtonClicked(FossilBuildingType buildingType) {
        KievanLog.user("ProductionFossilFragment -> instant build clicked - " + buildingType);
        if (InteractiveController.getInstance().getStep() > 0) {
            InteractiveController.getInstance().approveAction();
        }
        GameEngineController.onEvent(
                EventType.INSTANT_BUILD, new BundleUtil()
                        .type(buildingType.name())
                        .get());
    }

    @Override
    public void cancelBuildButtonClicked(FossilBuildingType buildingType) {
        KievanLog.user("ProductionFossilFragment -> cancel build clicked - " + buildingType);
        GameEngineController.onEvent(
                EventType.CANCEL_BUILD, new BundleUtil()
                        .type(buildingType.name())
                        .get());
    }

    private void showFossilProductionDialog(FossilBuildingType buildingType) {
        GameEngineController.onEvent(
                EventType.BUILD_CONSTRUCTION, new BundleUtil()
                        .type(buildingType.name())
                        .get());
    }

    @Override
    public void errorBuildButtonClicked(FossilBuildingType buildingType, boolean censured) {
        // An available, uncensured resource is treated as a meeting restriction, so
        // MEETING_PROD_RESTRICTED is sent. Any other case, such as available but censured, shows
        // the unavailable dialog with the censured flag passed on.
        if (availableFossilResources.get(buildingType) && !censured) {
            GameEngineController.onEvent(
                    EventType.MEETING_PROD_RESTRICTED, new BundleUtil()
                            .type(buildingType.name())
                            .get());
        } else {
            showUnavailableResourceInfoDialog(buildingType, censured);
        }
    }

    /**
     * The bundle carries both the building name and the censured flag, so one dialog serves both
     * the unavailable and the censured case.
     */
    private void showUnavailableResourceInfoDialog(FossilBuildingType buildingType, boolean censured) {
        KievanLog.user("MinistryProductionFragment -> MinistryProductionFragment unavailable fossil resource clicked (" + buildingType + ")");
        GameEngineController.onEvent(
                EventType.UNAVAILABLE_RESOURCE, new BundleUtil()
                        .type(buildingType.name())
                        .bool(censured)
                        .get());
    }
}
