/*
 * Lists countries with their emblem, localized name and ideology title, in the order
 * CountriesController returns for SortCountyType.NAME_DOWN. onCreateView builds the adapter over
 * the shared countries list and then calls onDayChanged(null) to fill it. Each later day change
 * repeats the same reload, posted to the UI thread, so the list is rewritten and the adapter
 * notified in one step.
 */
package com.garvavo.modernage.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.modernage.R;
import com.garvavo.modernage.controllers.CountriesController;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.enums.SortCountyType;
import com.garvavo.modernage.factories.StringsFactory;
import com.garvavo.modernage.interfaces.OnDayChanged;
import com.garvavo.modernage.models.Country;
import com.garvavo.modernage.utils.ResByName;
import com.garvavo.modernage.widgets.OpenSansTextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The ideology of every other country, by country name.
 */
public class CountriesIdeologyFragment extends BaseFragment implements OnDayChanged {

    /**
     * Final and refilled in place, so the adapter, which reads this field on every bind and count,
     * always sees the current contents.
     */
    private final List<Country> countries = new ArrayList<>();
    private RecyclerView.Adapter<CountryHolder> adapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_empty_recycler_view, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.emptyRecView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Inline adapter: each row reads its country from countries by position, so getItemCount
        // and onBindViewHolder must stay in step with the list.
        adapter = new RecyclerView.Adapter<CountryHolder>() {
            @NonNull
            @Override
            public CountryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new CountryHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_item_ideology, parent, false));
            }

            @Override
            public void onBindViewHolder(@NonNull CountryHolder holder, int position) {
                Country country = countries.get(position);
                holder.emblem.setImageBitmap(ResByName.countryEmblemById(country.getId()));
                // The country's name is a string resource name, resolved against this app's
                // package to get the localized text.
                holder.name.setText(ResByName.stringByName(country.getName(), requireContext().getPackageName(), requireContext()));
                holder.ideology.setText(StringsFactory.getIdeologyTitle(country.getIdeologyType()));
            }

            @Override
            public int getItemCount() {
                return countries.size();
            }
        };
        recyclerView.setAdapter(adapter);
        // The date is ignored by onDayChanged, so null is enough to trigger the first load; this
        // must come after adapter is assigned or the reload is skipped.
        onDayChanged(null);
        return view;
    }

    @Override
    public void onDayChanged(Date date) {
        GameEngineController.runOnUiThread(() -> {
            // Guards against a day change arriving before onCreateView has created the adapter; in
            // that case nothing is loaded until the next call.
            if (adapter != null) {
                countries.clear();
                countries.addAll(CountriesController.getInstance().getCountries(SortCountyType.NAME_DOWN));
                adapter.notifyDataSetChanged();
            }
        });
    }

    static class CountryHolder extends RecyclerView.ViewHolder {
        final ImageView emblem;
        final OpenSansTextView name;
        final OpenSansTextView ideology;

        CountryHolder(View itemView) {
            super(itemView);
            emblem = itemView.findViewById(R.id.ivIdeology);
            name = itemView.findViewById(R.id.tvIdeology);
            ideology = itemView.findViewById(R.id.tvIdeologyValue);
            // The row layout is shared with other lists; its timer, instant-build and action
            // controls are hidden because this list only displays data.
            itemView.findViewById(R.id.timeLeft).setVisibility(View.GONE);
            itemView.findViewById(R.id.buildInstantButton).setVisibility(View.GONE);
            itemView.findViewById(R.id.btnAction).setVisibility(View.GONE);
        }
    }
}
