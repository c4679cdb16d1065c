package com.garvavo.modernage.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.modernage.CountryConstants;
import com.garvavo.modernage.R;
import com.garvavo.modernage.adapters.AnnexationAdapter;
import com.garvavo.modernage.controllers.AnnexationController;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.enums.DialogImageType;
import com.garvavo.modernage.enums.DomesticBuildingType;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.enums.FossilBuildingType;
import com.garvavo.modernage.models.AnnexedCountry;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.utils.BundleUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The states the player has annexed, with their tension (a tap opens one), and the buildings,
 * people and income (their own daily gold, as CountryConstants.incomes gives it) they hold together.
 */
public class AllAnnexedCountriesDialog extends BaseCloseableDialog {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, DialogImageType.LARGE_50, R.layout.dialog_all_annexed, true);
        List<AnnexedCountry> annexed = AnnexationController.getInstance().getAnnexedByCountryId(PlayerCountry.getInstance().getId());
        if (getDialog() == null || annexed.isEmpty()) {
            dismiss();
            return null;
        }
        setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);

        List<String> names = new ArrayList<>();
        HashMap<FossilBuildingType, Integer> fossil = new HashMap<>();
        HashMap<DomesticBuildingType, Integer> domestic = new HashMap<>();
        BigDecimal population = BigDecimal.ZERO;
        int income = 0;
        for (AnnexedCountry country : annexed) {
            names.add(GameEngineController.getString(R.string.all_annexed_tension, country.getName(), country.getRoundedTensityLevel()));
            add(fossil, country.getFossilBuildings());
            add(domestic, country.getDomesticBuildings());
            population = population.add(AnnexationController.getInstance().getCountryPopulationById(country.getCountryId()));
            income += CountryConstants.incomes[country.getCountryId()];
        }
        ListView list = view.findViewById(R.id.countriesList);
        list.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener((parent, item, position, id) -> {
            dismiss();
            GameEngineController.onEvent(EventType.ANNEXED_COUNTRY, new BundleUtil().id(annexed.get(position).getCountryId()).get());
        });
        RecyclerView total = view.findViewById(R.id.resourceRecView);
        total.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        total.setAdapter(new AnnexationAdapter(getContext(), fossil, domestic, income, population.intValue()));
        return view;
    }

    private static <K> void add(Map<K, Integer> sum, Map<K, Integer> part) {
        if (part == null) {
            return;
        }
        for (Map.Entry<K, Integer> entry : part.entrySet()) {
            Integer value = sum.get(entry.getKey());
            sum.put(entry.getKey(), (value == null ? 0 : value) + (entry.getValue() == null ? 0 : entry.getValue()));
        }
    }
}
