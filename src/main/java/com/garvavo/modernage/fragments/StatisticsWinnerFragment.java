/*
 * Counts how many countries share the player's religion and ideology and how many the player has
 * annexed, looking at both the independent and the annexed countries. Each count becomes a whole
 * percent of all countries. The three results become rows of a MinistryStatisticAdapter keyed by
 * the private Victory enum, which is rebuilt and swapped in each day.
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
import com.garvavo.modernage.controllers.AnnexationController;
import com.garvavo.modernage.controllers.CountriesController;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.IdeologyController;
import com.garvavo.modernage.controllers.ReligionController;
import com.garvavo.modernage.enums.IdeologyType;
import com.garvavo.modernage.enums.ReligionType;
import com.garvavo.modernage.interfaces.OnDayChanged;
import com.garvavo.modernage.models.AnnexedCountry;
import com.garvavo.modernage.models.Country;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.models.SportItem;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Progress towards the three victories, in percent of the world's countries: annexed by the
 * player (military), of the player's religion (religious) and of the player's ideology
 * (ideological). The checks that end the game are in BaseActivity.
 */
public class StatisticsWinnerFragment extends BaseFragment implements OnDayChanged {

    /**
     * Used only as the row keys of the adapter's type list; its order must match counts, icons and
     * titles.
     */
    private enum Victory {
        MILITARY, RELIGIOUS, IDEOLOGICAL
    }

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

    private MinistryStatisticAdapter createAdapter() {
        List<Country> countries = CountriesController.getInstance().getCountryNonSort();
        List<AnnexedCountry> annexed = AnnexationController.getInstance().getAnnexedCountries();
        ReligionType religion = ReligionController.getInstance().getReligion().getCurrentReligion();
        IdeologyType ideology = IdeologyController.getInstance().getIdeology().getCurrentIdeology();
        int playerId = PlayerCountry.getInstance().getId();

        int byPlayer = 0;
        int sameReligion = 0;
        int sameIdeology = 0;
        // Annexed countries are kept apart from the country list, so they are counted here for
        // religion and ideology too; only they can count as taken by the player.
        for (AnnexedCountry country : annexed) {
            if (country.getAnnexedById() == playerId) {
                byPlayer++;
            }
            if (religion == country.getReligionType()) {
                sameReligion++;
            }
            if (ideology == country.getIdeologyType()) {
                sameIdeology++;
            }
        }
        // Entries of the country list add to the religion and ideology counts only.
        for (Country country : countries) {
            if (religion == country.getReligion()) {
                sameReligion++;
            }
            if (ideology == country.getIdeologyType()) {
                sameIdeology++;
            }
        }
        // The total covers both lists; the floor of 1 keeps the division from failing when both
        // lists are empty.
        int total = Math.max(1, countries.size() + annexed.size());

        List<Enum> types = new ArrayList<>(Arrays.asList(Victory.values()));
        List<BigInteger> values = new ArrayList<>();
        List<SportItem> items = new ArrayList<>();
        int[] counts = {byPlayer, sameReligion, sameIdeology};
        int[] icons = {R.drawable.ic_menu_tab_war, R.drawable.ic_achievements_established_religion, R.drawable.ic_tab_ideology};
        int[] titles = {R.string.title_military_victory, R.string.title_religious_victory, R.string.title_ideological_victory};
        for (int i = 0; i < counts.length; i++) {
            // Multiplying by 100L before dividing keeps the math in long and truncates only once:
            // 7 of 20 countries gives 700 / 20 = 35, and 1 of 3 gives 33.
            BigInteger percent = BigInteger.valueOf(counts[i] * 100L / total);
            values.add(percent);
            // The same whole percent feeds both the number list and the row item.
            items.add(new SportItem(icons[i], titles[i], new BigDecimal(percent)));
        }
        return new MinistryStatisticAdapter(types, values, items, getContext());
    }

    @Override
    public void onDayChanged(Date date) {
        if (recyclerView != null) {
            GameEngineController.runOnUiThread(() -> recyclerView.setAdapter(createAdapter()));
        }
    }
}
