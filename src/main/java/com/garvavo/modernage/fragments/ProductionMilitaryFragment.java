/*
 * Shows military production buildings in a three-column grid that is redrawn on resume and on
 * every day change. The info button opens a MilitaryIndustryInfoDialog for the tapped building
 * directly through the child fragment manager, not through a game event. Creating the view also
 * advances the additional tutorial when it is running.
 */
package com.garvavo.modernage.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.modernage.R;
import com.garvavo.modernage.adapters.MilitaryIndustryAdapter;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.HighlightController;
import com.garvavo.modernage.controllers.InteractiveController;
import com.garvavo.modernage.dialogs.MilitaryIndustryInfoDialog;
import com.garvavo.modernage.enums.MilitaryBuildingType;
import com.garvavo.modernage.interfaces.OnDayChanged;
import com.garvavo.modernage.utils.BundleUtil;
import com.garvavo.modernage.utils.KievanLog;

import java.util.Date;

public class ProductionMilitaryFragment extends BaseFragment implements OnDayChanged, MilitaryIndustryAdapter.OnClickListener {

    private MilitaryIndustryAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_empty_recycler_view, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.emptyRecView);
        adapter = new MilitaryIndustryAdapter(getContext(), this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        HighlightController.getInstance().uiLoaded((ViewGroup) view);
        InteractiveController controller = InteractiveController.getInstance();
        if (controller.isAdditionalTutorialStarted()) {
            // While the additional tutorial is active, the step counter is raised before
            // missionTutorialUiLoaded is called with a null argument.
            InteractiveController.getInstance().incAdditionalStep();
            InteractiveController.getInstance().missionTutorialUiLoaded(null);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        militaryResourcesUpdated();
    }

    public void militaryResourcesUpdated() {
        // Redraws every cell through runOnUiThread, since day changes may be delivered off the UI
        // thread.
        GameEngineController.runOnUiThread(() -> adapter.notifyDataSetChanged());
    }

    @Override
    public void onDayChanged(Date date) {
        militaryResourcesUpdated();
    }

    @Override
    public void infoClicked(MilitaryBuildingType buildingType) {
        KievanLog.user("ProductionActivity -> Info on military clicked (" + buildingType + ")");
        FragmentManager fm = getChildFragmentManager();
        // The tag lookup stops a second dialog from opening while one is already attached, for
        // example on a fast double tap.
        if (fm.findFragmentByTag("militaryDialog") == null) {
            MilitaryIndustryInfoDialog dialogFragment = new MilitaryIndustryInfoDialog();
            // The building's enum name goes into the dialog's arguments, which is how it knows
            // which building to describe.
            Bundle args = new BundleUtil().type(buildingType.name()).get();
            dialogFragment.setArguments(args);
            dialogFragment.show(fm, "militaryDialog");
        }
    }
}
