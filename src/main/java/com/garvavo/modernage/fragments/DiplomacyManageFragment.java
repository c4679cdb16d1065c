/*
 * Lists the countries from CountriesController in its default order, each with emblem, localized
 * name and a coloured relations text. Every rebuild goes through updateCountries on the UI thread
 * and is triggered by day changes and the three relations callbacks. A tap on a row's send button
 * or its image raises COUNTRY_ON_MAP for that country, recording the country for the tutorial when
 * a step is active. Creating the view at tutorial step 19 approves that step.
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
import com.garvavo.modernage.controllers.HighlightController;
import com.garvavo.modernage.controllers.InteractiveController;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.factories.StringsFactory;
import com.garvavo.modernage.interfaces.OnDayChanged;
import com.garvavo.modernage.models.Country;
import com.garvavo.modernage.updated.RelationsUpdated;
import com.garvavo.modernage.utils.BundleUtil;
import com.garvavo.modernage.utils.KievanLog;
import com.garvavo.modernage.utils.OnOneClickListener;
import com.garvavo.modernage.utils.ResByName;
import com.garvavo.modernage.widgets.OpenSansTextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Every country with the player's relations to it (rv_item_army_potential rows in
 * countriesRecView). The send button of a row opens the country's diplomacy menu.
 */
public class DiplomacyManageFragment extends BaseFragment implements RelationsUpdated, OnDayChanged {

    /**
     * Backing list for the adapter, cleared and refilled in place by updateCountries.
     */
    private final List<Country> countries = new ArrayList<>();
    private RecyclerView.Adapter<CountryHolder> adapter;
    private View emptyView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_diplomacy_manage, container, false);
        emptyView = view.findViewById(R.id.noCountries);
        RecyclerView recyclerView = view.findViewById(R.id.countriesRecView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new RecyclerView.Adapter<CountryHolder>() {
            @NonNull
            @Override
            public CountryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new CountryHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_item_army_potential, parent, false));
            }

            @Override
            public void onBindViewHolder(@NonNull CountryHolder holder, int position) {
                bind(holder, countries.get(position));
            }

            @Override
            public int getItemCount() {
                return countries.size();
            }
        };
        recyclerView.setAdapter(adapter);
        // Filled before HighlightController and the tutorial see the view, so the rows a later
        // step points into are present.
        updateCountries();
        HighlightController.getInstance().uiLoaded((ViewGroup) view);
        // Tutorial step 19 asks for this tab; step 20 points into its list.
        if (InteractiveController.getInstance().getStep() == 19) {
            // getStep is read again afterwards by the click handler, so approving here changes
            // which tutorial branch a later tap takes.
            InteractiveController.getInstance().approveAction();
            InteractiveController.getInstance().uiLoaded(null);
        }
        return view;
    }

    private void bind(CountryHolder holder, final Country country) {
        holder.emblem.setImageBitmap(ResByName.countryEmblemById(country.getId()));
        holder.name.setText(ResByName.stringByName(country.getName(), requireContext().getPackageName(), requireContext()));
        // The relations value is turned into a coloured text rather than a plain number.
        holder.relation.setText(StringsFactory.getRelationColorText(country.getRelationship()));
        // One listener instance is shared by the button and its image, so both taps behave the
        // same.
        OnOneClickListener open = new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                KievanLog.user("DiplomacyManageFragment -> country clicked - " + country.getId());
                // a tutorial resumed at steps 24 and 25 opens this country again
                if (InteractiveController.getInstance().getStep() > 0) {
                    InteractiveController.getInstance().setTutorialCountryId(country.getId());
                }
                // The boolean is true only when no tutorial step is active; a negative step
                // neither records the country nor sets it.
                GameEngineController.onEvent(EventType.COUNTRY_ON_MAP, new BundleUtil()
                        .id(country.getId())
                        .bool(InteractiveController.getInstance().getStep() == 0)
                        .get());
                delayedReset();
            }
        };
        holder.send.setOnClickListener(open);
        holder.sendImage.setOnClickListener(open);
    }

    private void updateCountries() {
        GameEngineController.runOnUiThread(() -> {
            if (adapter == null) {
                return;
            }
            countries.clear();
            // The game's default order: sorted by relations, the allies that start with an embassy
            // and a trade agreement would head the list that tutorial step 20 takes the first of.
            countries.addAll(CountriesController.getInstance().getCountries());
            // Notified before the empty view is toggled; an empty controller list shows
            // noCountries.
            adapter.notifyDataSetChanged();
            emptyView.setVisibility(countries.isEmpty() ? View.VISIBLE : View.GONE);
        });
    }

    @Override
    public void onDayChanged(Date date) {
        updateCountries();
    }

    /**
     * Each relations callback rebuilds the whole list regardless of which country changed.
     */
    @Override
    public void relationsUpdated() {
        updateCountries();
    }

    @Override
    public void relationsUpdated(int countryId) {
        updateCountries();
    }

    @Override
    public void relationUpdated(int countryId, double relationship) {
        updateCountries();
    }

    /**
     * Reuses the army potential row: potentialValue holds the relations text and
     * totalPotentialValue is hidden.
     */
    static class CountryHolder extends RecyclerView.ViewHolder {
        final ImageView emblem;
        final ImageView sendImage;
        final View send;
        final OpenSansTextView name;
        final OpenSansTextView relation;

        CountryHolder(View itemView) {
            super(itemView);
            emblem = itemView.findViewById(R.id.countryImage);
            sendImage = itemView.findViewById(R.id.sendImage);
            // The row's send button opens the country's diplomacy menu (tutorial step 20 points at it).
            sendImage.setImageResource(R.drawable.ic_tab_diplomacy_manage_selected);
            send = itemView.findViewById(R.id.sendButton);
            name = itemView.findViewById(R.id.countryName);
            relation = itemView.findViewById(R.id.potentialValue);
            itemView.findViewById(R.id.totalPotentialValue).setVisibility(View.GONE);
        }
    }
}
