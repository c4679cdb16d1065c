/*
 * Shows the army potential list as a one-column grid and keeps it in step with country deletions.
 * When the view is built, it asks CountriesController to update every country's army, then
 * attaches an ArmyPotentialAdapter. As a CountryDeleted listener, it moves the adapter refresh
 * onto the UI thread through the activity held by GameEngineController.
 */
package com.garvavo.modernage.fragments;

import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvavo.modernage.R;
import com.garvavo.modernage.adapters.ArmyPotentialAdapter;
import com.garvavo.modernage.controllers.CountriesController;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.interfaces.CountryDeleted;
import com.garvavo.modernage.utils.KievanLog;

public class StaffArmyPotentialFragment extends Fragment implements CountryDeleted {

    private RecyclerView buildMenu;
    private ArmyPotentialAdapter adapter;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragments_army_potential, container, false);
        buildMenu = view.findViewById(R.id.armyPotentialRecView);

        // A span count of 1 lays the items out as a single vertical column.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 1);
        buildMenu.setLayoutManager(gridLayoutManager);
        gridLayoutManager.setAutoMeasureEnabled(false);
        // Called before the adapter is built, so anything the adapter reads when it is constructed
        // already reflects the update.
        CountriesController.getInstance().updateAllCountryArmy();

        adapter = new ArmyPotentialAdapter(getContext());
        buildMenu.setAdapter(adapter);

        return view;
    }

    /**
     * This callback may arrive off the main thread, so the adapter refresh is posted to the UI
     * thread. GameEngineController's context must be an AppCompatActivity, or the cast fails.
     */
    @Override
    public void countryDeleted(int countryId) {
        KievanLog.log("ArmyPotentialActivity countryDeleted");
        ((AppCompatActivity)GameEngineController.getContext()).runOnUiThread(() -> {
            // The adapter is still null if a deletion arrives before onCreateView has run.
            if (adapter != null) {
                adapter.updateCountry();
                adapter.notifyDataSetChanged();
            }
        });
    }
}
