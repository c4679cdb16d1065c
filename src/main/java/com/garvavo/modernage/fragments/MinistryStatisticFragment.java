/*
 * Shows one ministry's statistics and rebuilds them when the ministry's figures change. The
 * ministry comes from the arguments. createAdapter asks the statistic factory for the item types,
 * reads each rate from the ministries controller and pairs it with two resource lookups for
 * display. ministryStatisticsUpdated swaps in a freshly built adapter, but only for updates to
 * this fragment's ministry.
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
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.MinistriesController;
import com.garvavo.modernage.enums.MinistriesType;
import com.garvavo.modernage.factories.MinistryResourcesFactory;
import com.garvavo.modernage.factories.MinistryStatisticFactory;
import com.garvavo.modernage.models.SportItem;
import com.garvavo.modernage.updated.MinistryStatisticsUpdated;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

/**
 * Monthly statistics of the ministry named by the "ministriesType" argument: crimes for the
 * police, the sports for sport, pollution for the environment. Rebuilt when the ministry's
 * statistics are recalculated.
 */
public class MinistryStatisticFragment extends BaseFragment implements MinistryStatisticsUpdated {

    /**
     * Kept so that later update callbacks can be compared with the ministry this fragment shows.
     */
    private MinistriesType.Ministries ministry;
    /**
     * Null before onCreateView, and update callbacks are ignored until it is set.
     */
    private RecyclerView recyclerView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_empty_recycler_view, container, false);
        ministry = MinistriesType.Ministries.valueOf(requireArguments().getString("ministriesType"));
        recyclerView = view.findViewById(R.id.emptyRecView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(createAdapter());
        return view;
    }

    /**
     * Builds three lists in step, so index i of types, values and items refers to the same
     * statistic. For example, a type with rate 120 puts 120 into values and an item holding
     * BigDecimal 120. An empty type list gives an empty adapter.
     */
    private MinistryStatisticAdapter createAdapter() {
        List<Enum> types = MinistryStatisticFactory.getStatisticItems(ministry);
        List<BigInteger> values = new ArrayList<>();
        List<SportItem> items = new ArrayList<>();
        for (Enum type : types) {
            BigInteger value = MinistriesController.getInstance().getRate(ministry, type);
            values.add(value);
            // The type is looked up twice, with flag true and flag false, to give the item's two
            // resources. The rate is converted to BigDecimal without any rounding.
            items.add(new SportItem(MinistryResourcesFactory.getStatisticType(type, true),
                    MinistryResourcesFactory.getStatisticType(type, false), new BigDecimal(value)));
        }
        return new MinistryStatisticAdapter(types, values, items, getContext());
    }

    @Override
    public void ministryStatisticsUpdated(MinistriesType.Ministries updated) {
        // Enum constants compare exactly with ==, so updates for other ministries are skipped.
        if (recyclerView != null && updated == ministry) {
            // A new adapter rather than a notify, so the types and rates are all read again from
            // the controller.
            GameEngineController.runOnUiThread(() -> recyclerView.setAdapter(createAdapter()));
        }
    }
}
