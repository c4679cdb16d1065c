/*
 * Shows a three-column grid of army unit types and lets the player start a drill for one or read
 * info about it. Each view creation first passes the current calendar date to the drill level
 * controller's dayChangedEvent, then builds the adapter with this fragment as its click listener.
 * A unit click opens the drill dialog only when the controller reports an empty end date for that
 * type. Info clicks and drill requests both go out as events, with a Bundle, through the game
 * engine singleton. Level updates and each resume redraw the whole grid on the UI thread.
 */
package com.garvavo.modernage.fragments;

import android.app.Activity;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvavo.modernage.R;
import com.garvavo.modernage.adapters.DrillMenuAdapter;
import com.garvavo.modernage.controllers.CalendarController;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.HighlightController;
import com.garvavo.modernage.enums.ArmyUnitType;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.factories.StringsFactory;
import com.garvavo.modernage.interfaces.ArmyUnitLevelUpdated;
import com.garvavo.modernage.utils.KievanLog;

public class DrillFragment extends Fragment
        implements DrillMenuAdapter.DrillMenuOnClickListener, ArmyUnitLevelUpdated {

    /**
     * Created in onCreateView and null until then, which armyUnitLevelUpdated checks before
     * refreshing.
     */
    private DrillMenuAdapter adapter;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_drill, container, false);
        // Reported on every view creation, before the adapter is built.
        GameEngineController.getInstance().getDrillLevelController().dayChangedEvent(CalendarController.getInstance().getCurrentDateTime());

        RecyclerView drillMenuRecView = root.findViewById(R.id.drillMenuRecView);
        drillMenuRecView.setLayoutManager(new GridLayoutManager(getContext(), 3));

        adapter = new DrillMenuAdapter(getContext(), this);
        drillMenuRecView.setAdapter(adapter);

        HighlightController.getInstance().uiLoaded((ViewGroup) root);
        return root;
    }

    @Override
    public void onUnitClicked(ArmyUnitType armyUnitType) {
        KievanLog.user("DrillFragment -> unit clicked - " + armyUnitType);

        String endDate = GameEngineController.getInstance().getDrillLevelController().getEndDate(armyUnitType);
        // Only a type whose end date is empty opens the dialog; any other value leaves the click
        // with no effect.
        if (endDate.equals("")) {
            showDrillDialog(armyUnitType);
        }
    }

    @Override
    public void onInfoClicked(ArmyUnitType armyUnitType) {
        KievanLog.user("DrillFragment -> info clicked - " + armyUnitType);

        String title = getString(StringsFactory.getDraftTitle(armyUnitType));
        String message = getString(R.string.drill_level_info_message_percent);
        Bundle bundle = new Bundle();
        // The info event reads the keys title and message1, so these names must match what its
        // handler looks up.
        bundle.putSerializable("title", title);
        bundle.putSerializable("message1", message);

        GameEngineController.getInstance().onEvent(EventType.EVENT_INFO, bundle);
    }

    private void showDrillDialog(ArmyUnitType type) {
        Bundle bundle = new Bundle();
        // The enum goes in under the key ArmyUnitType; it can be stored this way because every
        // enum is Serializable.
        bundle.putSerializable("ArmyUnitType", type);

        GameEngineController.getInstance().onEvent(EventType.DRILL, bundle);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws on every resume, so the grid shows levels that changed while the fragment was
        // not visible.
        armyUnitLevelUpdated();
    }

    @Override
    public void armyUnitLevelUpdated() {
        // Callbacks may arrive off the UI thread, so the redraw is posted through the engine's
        // context. That context must be an Activity, or the cast throws ClassCastException.
        if (adapter != null) {
            ((Activity) GameEngineController.getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }
}
