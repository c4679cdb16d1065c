/*
 * Lists the player's tax types in a single-column grid and lets the player change each tax
 * percentage. TributeAdapter gets the current percentage and per-day income maps and reports edits
 * back through tributeChanged. That method recalculates the row, saves the new percentage and
 * updates the budget growth. populationChanged refreshes every per-day value from the player's
 * taxes.
 */
package com.garvavo.modernage.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.garvavo.modernage.R;
import com.garvavo.modernage.adapters.TributeAdapter;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.InteractiveController;
import com.garvavo.modernage.controllers.MissionsController;
import com.garvavo.modernage.controllers.TributeController;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.enums.MissionType;
import com.garvavo.modernage.enums.TaxesType;
import com.garvavo.modernage.interfaces.TributeChangedListener;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.models.Taxes;
import com.garvavo.modernage.repository.TaxesRepository;
import com.garvavo.modernage.utils.BundleUtil;

import java.math.BigDecimal;
import java.util.Map;

public class TributeActivity extends BaseActivity implements TributeChangedListener {

    private RecyclerView buildMenu;
    private TributeAdapter adapter;

    @Override
    protected void onCreate( final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GameEngineController.addActivityToStack(this);
        setContentView(R.layout.fragment_empty_recycler_view);
        Glide.with(this).load(R.drawable.ic_tribute_background).into(backgroundView);

        buildMenu = findViewById(R.id.emptyRecView);

        GridLayoutManager layoutManager = new GridLayoutManager(this, 1);
        buildMenu.setLayoutManager(layoutManager);

        // Both maps are read once here and handed to the adapter; later changes reach it only
        // through updateTributePerDay.
        Map<TaxesType, Integer> taxPercentageByType = PlayerCountry.getInstance().getTaxes().getTaxesByType();
        Map<TaxesType, BigDecimal> taxPerDayByType = PlayerCountry.getInstance().getTaxes().getTaxesPerDay();

        ImageView infoButton = findViewById(R.id.infoMainButton);
        infoButton.setVisibility(View.VISIBLE);
        infoButton.setOnClickListener(v -> GameEngineController.onEvent(EventType.BASE_INFO,
                new BundleUtil()
                        .mes(R.string.trade_info)
                        .gravity()
                        .get()));

        adapter = new TributeAdapter(this, taxPercentageByType, taxPerDayByType);
        buildMenu.setAdapter(adapter);
        layoutManager.setAutoMeasureEnabled(false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs in onStart, so the tutorial is handed the screen each time it becomes visible
        // again, not only when it is first created.
        if (InteractiveController.getInstance().isAdditionalTutorialStarted()) {
            InteractiveController.getInstance().missionTutorialUiLoaded((ViewGroup) findViewById(android.R.id.content));
        }
    }

    @Override
    public boolean tributeChanged(int percentage, TaxesType type) {
        TributeController controller = GameEngineController.getInstance().getTributeController();
        // The per-day amount is computed from the new percentage before it is stored. The row
        // update is posted to the recycler so it runs on the UI thread.
        BigDecimal taxCentPerDay = controller.calculateTaxPerDay(type, percentage);
        buildMenu.post(() -> adapter.updateTributePerDay(taxCentPerDay, type));
        Taxes taxes = PlayerCountry.getInstance().getTaxes();
        // The new percentage is stored and saved through TaxesRepository before the budget check,
        // so it stays saved even when false is returned.
        if (taxes != null) {
            taxes.setTaxByType(type, percentage);
            new TaxesRepository().update(taxes);
        }
        // A negative projected budget growth returns false and skips updateBudgetGrowth, the
        // tutorial step and the mission completion. Zero or more counts as accepted.
        double tax = controller.calculateBudgetGrowth();
        if (tax < 0) {
            return false;
        }
        controller.updateBudgetGrowth();

        if (InteractiveController.getInstance().isAdditionalTutorialStarted()) {
            InteractiveController.getInstance().incAdditionalStep();
            InteractiveController.getInstance().missionTutorialUiLoaded(null);
        }
        // The tax tutorial mission is completed after every accepted change, whether or not the
        // additional tutorial is active.
        MissionsController.getController().completionMissionTutorial(MissionType.TUTORIAL_MANAGE_TAXES);
        return true;
    }

    @Override
    public void populationChanged() {
        super.populationChanged();
        Map<TaxesType, BigDecimal> taxPerDayByType = PlayerCountry.getInstance().getTaxes().getTaxesPerDay();
        // Skipped when the adapter has not been built yet or the taxes report no per-day map.
        if (adapter != null && taxPerDayByType != null) {
            adapter.updateTributePerDay(taxPerDayByType);
        }
    }
}
