/*
 * Shows the resource cost and build time of one military building type, taken from the type
 * argument. The cost adapter is built before inflation because its item count picks the dialog
 * size. The adapter is given a daily speed of one divided by the build time. It is redrawn on the
 * UI thread on each day change.
 */
package com.garvavo.modernage.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.modernage.R;
import com.garvavo.modernage.adapters.ResourceCostAdapter;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.InteractiveController;
import com.garvavo.modernage.controllers.MilitaryResourcesController;
import com.garvavo.modernage.enums.DialogImageType;
import com.garvavo.modernage.enums.MilitaryBuildingType;
import com.garvavo.modernage.enums.MissionType;
import com.garvavo.modernage.factories.MilitaryBuildFactory;
import com.garvavo.modernage.interfaces.OnDayChanged;
import com.garvavo.modernage.utils.BundleUtil;
import com.garvavo.modernage.widgets.OpenSansTextView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;

public class MilitaryIndustryInfoDialog extends BaseCloseableDialog implements OnDayChanged {

    private ResourceCostAdapter adapter;

    private MilitaryBuildingType type;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // BundleUtil reads the type string from the arguments and fromString maps it to the
        // building type.
        type = MilitaryBuildingType.fromString(BundleUtil.getType(getArguments()));
        createAdapter();
        View view;
        // More than four cost rows use the taller LARGE_50 size; for example, 5 rows give LARGE_50
        // and 4 rows give LARGE_40.
        if (adapter.getItemCount() > 4) {
            view = super.onCreateView(inflater, DialogImageType.LARGE_50, R.layout.dialog_military_industry_info, true);
        } else {
            view = super.onCreateView(inflater, DialogImageType.LARGE_40, R.layout.dialog_military_industry_info, true);
        }
        if (view == null) {
            dismiss();
            return null;
        }
        // Back and outside-tap cancel are disabled only while the TUTORIAL_RESOURCES_DEFICIT
        // tutorial is running.
        boolean blockOutside = InteractiveController.getInstance().getStartedTutorialType() != MissionType.TUTORIAL_RESOURCES_DEFICIT;
        setCancelable(blockOutside);
        getDialog().setCanceledOnTouchOutside(blockOutside);

        configureResourcesView(view);

        // During the additional tutorial, its step is advanced and the root view is handed to the
        // tutorial for highlighting.
        if (InteractiveController.getInstance().isAdditionalTutorialStarted()) {
            InteractiveController.getInstance().incAdditionalStep();
            InteractiveController.getInstance().missionTutorialUiLoaded((ViewGroup) view);
        }

        return view;
    }

    private void createAdapter() {
        // Speed is 1 ÷ build time, rounded to two decimals half-even: 3 gives 0.33 and 8 gives
        // 0.12, because 0.125 rounds to the even digit. A build time of zero makes
        // BigDecimal.divide throw ArithmeticException.
        BigDecimal speed = BigDecimal.ONE.divide(
                MilitaryResourcesController.getInstance().getBuildTime(type),
                2, RoundingMode.HALF_EVEN);

        adapter = new ResourceCostAdapter(getContext(), speed);
        adapter.addResource(MilitaryBuildFactory.costBuild(type));
    }

    private void configureResourcesView(View view) {
        OpenSansTextView buildTimeText = view.findViewById(R.id.buildTime);
        buildTimeText.setText(String.valueOf(
                MilitaryResourcesController.getInstance().getBuildTime(type)));

        RecyclerView recyclerView = view.findViewById(R.id.resourceRecView);
        // The list has no adapter until setRecyclerView attaches it here.
        adapter.setRecyclerView(recyclerView);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDayChanged(Date date) {
        GameEngineController.runOnUiThread(() -> adapter.notifyDataSetChanged());
    }

}
