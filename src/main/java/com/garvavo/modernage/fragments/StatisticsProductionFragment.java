/*
 * Builds a MinistryStatisticAdapter from three parallel lists: the type, its whole daily amount
 * and its display item. The lists cover each FossilBuildingType and then each
 * DomesticBuildingType, in enum order. The adapter is built when the view is made and built again
 * and swapped in on every day change, because the amounts are read only while it is being built.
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
import com.garvavo.modernage.adapters.MinistryStatisticAdapter;
import com.garvavo.modernage.controllers.DomesticResourcesController;
import com.garvavo.modernage.controllers.FossilResourcesController;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.enums.DomesticBuildingType;
import com.garvavo.modernage.enums.FossilBuildingType;
import com.garvavo.modernage.factories.IconFactory;
import com.garvavo.modernage.factories.StringsFactory;
import com.garvavo.modernage.interfaces.OnDayChanged;
import com.garvavo.modernage.models.SportItem;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Daily production of every fossil resource and domestic good, rebuilt each day.
 */
public class StatisticsProductionFragment extends BaseFragment implements OnDayChanged {

    private RecyclerView recyclerView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_empty_recycler_view, container, false);
        recyclerView = view.findViewById(R.id.emptyRecView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(createAdapter());
        return view;
    }

    /**
     * The three lists stay aligned by index because add appends to all of them for each type, with
     * fossil types placed before domestic ones.
     */
    private MinistryStatisticAdapter createAdapter() {
        List<Enum> types = new ArrayList<>();
        List<BigInteger> values = new ArrayList<>();
        List<SportItem> items = new ArrayList<>();
        for (FossilBuildingType type : FossilBuildingType.values()) {
            add(types, values, items, type, FossilResourcesController.getInstance().getFossilResourceDailyProduction(type));
        }
        for (DomesticBuildingType type : DomesticBuildingType.values()) {
            add(types, values, items, type, DomesticResourcesController.getInstance().getDomesticResourceDailyProduction(type));
        }
        return new MinistryStatisticAdapter(types, values, items, getContext());
    }

    private void add(List<Enum> types, List<BigInteger> values, List<SportItem> items, Enum type, BigDecimal perDay) {
        // Drops the fraction toward zero, so 12.9 per day becomes 12; the same value goes into
        // both the number list and the item.
        BigDecimal value = perDay.setScale(0, RoundingMode.DOWN);
        types.add(type);
        values.add(value.toBigInteger());
        // Icon and title are looked up by the enum constant's name in IconFactory and
        // StringsFactory.
        items.add(new SportItem(IconFactory.getResourceTrade(type.name()), StringsFactory.getProduction(type.name()), value));
    }

    @Override
    public void onDayChanged(Date date) {
        if (recyclerView != null) {
            // The production amounts are read again here, so the new adapter shows the new day's
            // values.
            GameEngineController.runOnUiThread(() -> recyclerView.setAdapter(createAdapter()));
        }
    }
}
