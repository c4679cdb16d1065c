/*
 * Shows the drill level of each army unit in a three-column grid driven by DrillMenuAdapter, with
 * this fragment as its click listener. Drill levels are brought up to the current date before the
 * adapter is created. Day changes, resume and level updates all end in armyUnitLevelUpdated, which
 * redraws the grid on the UI thread. A unit tap opens the drill dialog when the unit is idle and
 * an instant-build offer when it is training.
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
import com.garvavo.modernage.adapters.DrillMenuAdapter;
import com.garvavo.modernage.controllers.CalendarController;
import com.garvavo.modernage.controllers.DrillLevelController;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.HighlightController;
import com.garvavo.modernage.enums.ArmyUnitType;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.factories.StringsFactory;
import com.garvavo.modernage.interfaces.ArmyUnitLevelUpdated;
import com.garvavo.modernage.interfaces.OnDayChanged;
import com.garvavo.modernage.utils.BundleUtil;
import com.garvavo.modernage.utils.KievanLog;

import java.util.Date;

/**
 * Drill tab: the level of each army unit. A unit not in training opens the drill dialog.
 */
public class DraftDrillFragment extends BaseFragment implements DrillMenuAdapter.DrillMenuOnClickListener,
        ArmyUnitLevelUpdated, OnDayChanged {

    private DrillMenuAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_empty_recycler_view, container, false);
        // Applies pending day changes to drill levels first, so the grid's first bind shows
        // current levels and end dates.
        DrillLevelController.getInstance().dayChangedEvent(CalendarController.getInstance().getCurrentDateTime());
        RecyclerView recyclerView = view.findViewById(R.id.emptyRecView);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        // The adapter gets this fragment as its DrillMenuOnClickListener, so the unit and info
        // taps below come from its cells.
        adapter = new DrillMenuAdapter(getContext(), this);
        recyclerView.setAdapter(adapter);
        HighlightController.getInstance().uiLoaded((ViewGroup) view);
        return view;
    }

    @Override
    public void onUnitClicked(ArmyUnitType armyUnitType) {
        KievanLog.user("DraftDrillFragment -> unit clicked - " + armyUnitType);
        // An empty end date means no drill in progress: the unit goes under key "ArmyUnitType" to
        // the DRILL event. A non-empty date means training is running, so INSTANT_BUILD gets the
        // unit name with the flag true.
        if (DrillLevelController.getInstance().getEndDate(armyUnitType).isEmpty()) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("ArmyUnitType", armyUnitType);
            GameEngineController.onEvent(EventType.DRILL, bundle);
        } else {
            GameEngineController.onEvent(EventType.INSTANT_BUILD, new BundleUtil().type(armyUnitType.name()).bool(true).get());
        }
    }

    @Override
    public void onInfoClicked(ArmyUnitType armyUnitType) {
        // The info dialog takes its title from the unit's draft title and uses a fixed message.
        GameEngineController.onEvent(EventType.BASE_INFO, new BundleUtil()
                .title(StringsFactory.getDraftTitle(armyUnitType))
                .mes(R.string.drill_level_info_message_percent)
                .get());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws on resume, since levels may have changed while the fragment was hidden.
        armyUnitLevelUpdated();
    }

    @Override
    public void onDayChanged(Date date) {
        armyUnitLevelUpdated();
    }

    @Override
    public void armyUnitLevelUpdated() {
        // Before onCreateView there is no adapter and nothing is posted; otherwise only a redraw
        // is posted, the adapter reads the levels itself.
        if (adapter != null) {
            GameEngineController.runOnUiThread(() -> adapter.notifyDataSetChanged());
        }
    }
}
