/*
 * Lists every country whose religion differs from the player's and lets the player send
 * missionaries to each one. onResume, each new day and each completed action all call
 * updateCountries, which rebuilds the filtered list and hands it to the adapter. The fragment
 * passes itself to showMissionaryDialog as the IActionComplete callback, so a finished dialog
 * action refreshes the list. Rows reuse the army-potential item layout: its value text shows
 * either the days left of a running campaign or the country's religion, and its total column is
 * hidden.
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
import com.garvavo.modernage.controllers.ReligionController;
import com.garvavo.modernage.enums.ReligionType;
import com.garvavo.modernage.factories.StringsFactory;
import com.garvavo.modernage.interfaces.IActionComplete;
import com.garvavo.modernage.interfaces.OnDayChanged;
import com.garvavo.modernage.models.Country;
import com.garvavo.modernage.models.Religion;
import com.garvavo.modernage.utils.KievanLog;
import com.garvavo.modernage.utils.OnOneClickListener;
import com.garvavo.modernage.utils.ResByName;
import com.garvavo.modernage.widgets.OpenSansTextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Countries whose religion differs from the player's (countriesRecView with send buttons, as on
 * the diplomacy tab). Missionaries are sent through ReligionController's confirmation; a country
 * with a campaign under way shows its days left, and its button finishes the campaign at once.
 */
public class ReligionMissionaryFragment extends BaseFragment implements OnDayChanged, IActionComplete {

    /**
     * Null until onCreateView; updateCountries checks it, so callbacks that come before the view
     * exists do nothing.
     */
    private MissionaryAdapter adapter;
    /**
     * Reuses the diplomacy layout's noCountries view, shown when no country differs from the
     * player's religion.
     */
    private View emptyView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reuses the diplomacy management layout, so the ids countriesRecView and noCountries must
        // exist in it.
        View view = inflater.inflate(R.layout.fragment_diplomacy_manage, container, false);
        emptyView = view.findViewById(R.id.noCountries);
        RecyclerView recyclerView = view.findViewById(R.id.countriesRecView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new MissionaryAdapter();
        recyclerView.setAdapter(adapter);
        HighlightController.getInstance().uiLoaded((ViewGroup) view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes on each return to the screen, as religions may have changed while the fragment
        // was hidden.
        updateCountries();
    }

    @Override
    public void onDayChanged(Date date) {
        // Posted to the UI thread because updateCountries changes the adapter and the empty view.
        GameEngineController.runOnUiThread(this::updateCountries);
    }

    @Override
    public void actionComplete(int countryId) {
        GameEngineController.runOnUiThread(this::updateCountries);
    }

    /**
     * Filters with != on the enum, so a country whose religion is null counts as different while
     * the player's is set. Example: of three countries where one shares the player's religion, two
     * rows are shown and emptyView is set to GONE.
     */
    private void updateCountries() {
        // Also covers emptyView, which is assigned in the same onCreateView call as the adapter.
        if (adapter == null) {
            return;
        }
        ReligionType playerReligion = ReligionController.getInstance().getReligion().getCurrentReligion();
        List<Country> countries = new ArrayList<>();
        for (Country country : CountriesController.getInstance().getCountryNonSort()) {
            if (country.getReligion() != playerReligion) {
                countries.add(country);
            }
        }
        adapter.setCountries(countries);
        emptyView.setVisibility(countries.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private class MissionaryAdapter extends RecyclerView.Adapter<MissionaryAdapter.ViewHolder> {

        private final List<Country> countries = new ArrayList<>();

        /**
         * Copies into its own list, so the caller's list is not held; notifyDataSetChanged redraws
         * every row because no diff is computed.
         */
        void setCountries(List<Country> list) {
            countries.clear();
            countries.addAll(list);
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_item_army_potential, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            final Country country = countries.get(position);
            holder.emblem.setImageBitmap(ResByName.countryEmblemById(country.getId()));
            // Country names are string resource names, resolved by name within the app's own
            // package.
            holder.name.setText(ResByName.stringByName(country.getName(), requireContext().getPackageName(), requireContext()));
            // A campaign only counts while its days to change are above zero; with no record, or
            // zero days left, the row falls back to the country's current religion.
            Religion campaign = ReligionController.getInstance().getReligionByCountryId(country.getId());
            if (campaign != null && campaign.getDaysToReligionChange() > 0) {
                // The label resource is followed by ": " and the count, so twelve days left reads
                // as the label, a colon and 12.
                holder.religion.setText(getString(R.string.meetings_info_cancel_days_left) + ": " + campaign.getDaysToReligionChange());
            } else {
                holder.religion.setText(StringsFactory.getReligionTitle(country.getReligion()));
            }
            holder.sendImage.setImageResource(R.drawable.ic_menu_missionary_work);
            // One listener serves both the button and its image, so a tap on either opens the same
            // dialog; this fragment is passed in so the controller can call actionComplete
            // afterwards.
            OnOneClickListener send = new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    KievanLog.user("ReligionMissionaryFragment -> send missionaries - " + country.getId());
                    ReligionController.getInstance().showMissionaryDialog(country, ReligionMissionaryFragment.this);
                    delayedReset();
                }
            };
            holder.send.setOnClickListener(send);
            holder.sendImage.setOnClickListener(send);
        }

        @Override
        public int getItemCount() {
            return countries.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            final ImageView emblem;
            final ImageView sendImage;
            final View send;
            final OpenSansTextView name;
            final OpenSansTextView religion;

            ViewHolder(View itemView) {
                super(itemView);
                emblem = itemView.findViewById(R.id.countryImage);
                sendImage = itemView.findViewById(R.id.sendImage);
                send = itemView.findViewById(R.id.sendButton);
                name = itemView.findViewById(R.id.countryName);
                religion = itemView.findViewById(R.id.potentialValue);
                // The layout's total column has no use here, so it is hidden in each new holder.
                itemView.findViewById(R.id.totalPotentialValue).setVisibility(View.GONE);
            }
        }
    }
}
