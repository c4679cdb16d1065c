/*
 * Lists the countries that currently ask the player for a good and lets the player grant each
 * request. updateRequests keeps a country only when requestedType finds a request in its
 * DiplomacyAssets, and bind repeats that check for each row as it is shown. The list is rebuilt on
 * resume, on each day change and on any of the three relations callbacks. A tap sends the goods at
 * once while a tutorial step is active; otherwise it raises a confirmation event whose stored
 * callback sends and then rebuilds the list.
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
import com.garvavo.modernage.controllers.DiplomacyController;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.HighlightController;
import com.garvavo.modernage.controllers.InteractiveController;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.factories.IconFactory;
import com.garvavo.modernage.factories.StringsFactory;
import com.garvavo.modernage.interfaces.OnDayChanged;
import com.garvavo.modernage.models.Country;
import com.garvavo.modernage.models.DiplomacyAssets;
import com.garvavo.modernage.updated.RelationsUpdated;
import com.garvavo.modernage.utils.BundleUtil;
import com.garvavo.modernage.utils.KievanLog;
import com.garvavo.modernage.utils.NumberHelp;
import com.garvavo.modernage.utils.OnOneClickListener;
import com.garvavo.modernage.utils.ResByName;
import com.garvavo.modernage.utils.StorageListener;
import com.garvavo.modernage.widgets.OpenSansTextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Countries asking the player for goods (the requests DiplomacyController makes). Granting a
 * request sends the goods and improves relations; the list is refreshed when requests change.
 */
public class DiplomacyHelpFragment extends BaseFragment implements RelationsUpdated, OnDayChanged {

    /**
     * Countries with an open request, filled only by updateRequests; the adapter reads it by
     * position.
     */
    private final List<Country> countries = new ArrayList<>();
    private RecyclerView.Adapter<HelpHolder> adapter;
    /**
     * Shown instead of the list when no country has a request.
     */
    private View emptyView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_diplomacy_help, container, false);
        emptyView = view.findViewById(R.id.noCountries);
        RecyclerView recyclerView = view.findViewById(R.id.votesRecView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new RecyclerView.Adapter<HelpHolder>() {
            @NonNull
            @Override
            public HelpHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new HelpHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_item_diplomacy_help, parent, false));
            }

            @Override
            public void onBindViewHolder(@NonNull HelpHolder holder, int position) {
                bind(holder, countries.get(position));
            }

            @Override
            public int getItemCount() {
                return countries.size();
            }
        };
        recyclerView.setAdapter(adapter);
        // The list is filled before HighlightController scans the view, so its rows exist when it
        // looks for them.
        updateRequests();
        HighlightController.getInstance().uiLoaded((ViewGroup) view);
        return view;
    }

    /** Name of the requested good, or null when the country asks for nothing. */
    private static String requestedType(DiplomacyAssets assets) {
        // An amount of zero or less means no request even if a product is set. Otherwise the first
        // set product wins in the order military, fossil, domestic: a country with both a military
        // and a fossil product yields the military name.
        if (assets == null || assets.getRequestedProductAmount() <= 0) {
            return null;
        }
        if (assets.getRequestedMilitaryProduct() != null) {
            return assets.getRequestedMilitaryProduct().name();
        }
        if (assets.getRequestedFossilProduct() != null) {
            return assets.getRequestedFossilProduct().name();
        }
        if (assets.getRequestedDomesticProduct() != null) {
            return assets.getRequestedDomesticProduct().name();
        }
        return null;
    }

    private void bind(HelpHolder holder, final Country country) {
        DiplomacyAssets assets = DiplomacyController.getInstance().getDiplomacyAsset(country.getId());
        final String resType = requestedType(assets);
        // Holders are recycled, so a row whose request vanished between updateRequests and binding
        // is blanked and its click listener removed; a stale listener would otherwise send the old
        // request.
        if (resType == null) {
            holder.help.setOnClickListener(null);
            holder.emblem.setImageDrawable(null);
            holder.name.setText("");
            holder.resource.setImageDrawable(null);
            holder.amount.setText("");
            return;
        }
        // Amount and product type are captured at bind time, so a tap sends exactly what the row
        // shows even if the request changes before the click.
        final BigDecimal amount = BigDecimal.valueOf(assets.getRequestedProductAmount());
        final String name = ResByName.stringByName(country.getName(), requireContext().getPackageName(), requireContext());
        holder.emblem.setImageResource(ResByName.mipmapIdByCountryId(country.getId()));
        holder.name.setText(name);
        holder.resource.setImageResource(IconFactory.getResourceTrade(resType));
        holder.amount.setText(NumberHelp.get(amount, 0));
        holder.help.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                KievanLog.user("DiplomacyHelpFragment -> help clicked - " + country.getId());
                // A positive tutorial step sends without confirmation; this branch does not call
                // updateRequests itself.
                if (InteractiveController.getInstance().getStep() > 0) {
                    DiplomacyController.getInstance().sendHelp(amount, country.getId(), resType);
                } else {
                    // The confirmation message names the amount, the product's display string and
                    // the country; the sending lambda is handed to the confirm action through
                    // StorageListener.put.
                    GameEngineController.onEvent(EventType.BASE_CONFIRM_MILITARY, new BundleUtil()
                            .res(R.drawable.bg_diplomat)
                            .mes(getString(R.string.diplomacy_send_help_confirmation, NumberHelp.get(amount, 0),
                                    getString(StringsFactory.getProduction(resType)), name))
                            .confirm(StorageListener.put(() -> {
                                DiplomacyController.getInstance().sendHelp(amount, country.getId(), resType);
                                updateRequests();
                            }))
                            .get());
                }
                // Runs on both branches, after the send or after raising the confirmation.
                delayedReset();
            }
        });
    }

    private void updateRequests() {
        // Posted to the UI thread so the list and adapter are changed there; when the view has not
        // been created yet, adapter is null and nothing happens.
        GameEngineController.runOnUiThread(() -> {
            if (adapter == null) {
                return;
            }
            countries.clear();
            // Keeps the controller's unsorted order; only countries whose assets pass
            // requestedType are added.
            for (Country country : CountriesController.getInstance().getCountryNonSort()) {
                if (requestedType(DiplomacyController.getInstance().getDiplomacyAsset(country.getId())) != null) {
                    countries.add(country);
                }
            }
            adapter.notifyDataSetChanged();
            // Toggled after each rebuild: an empty filtered list shows the noCountries view and
            // hides nothing else.
            emptyView.setVisibility(countries.isEmpty() ? View.VISIBLE : View.GONE);
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        updateRequests();
    }

    @Override
    public void onDayChanged(Date date) {
        updateRequests();
    }

    /**
     * All three relations callbacks ignore their arguments and rebuild the whole list, since any
     * change may open or close a request.
     */
    @Override
    public void relationsUpdated() {
        updateRequests();
    }

    @Override
    public void relationsUpdated(int countryId) {
        updateRequests();
    }

    @Override
    public void relationUpdated(int countryId, double relationship) {
        updateRequests();
    }

    /**
     * Row views of rv_item_diplomacy_help; help is the grant button whose listener bind sets or
     * clears.
     */
    static class HelpHolder extends RecyclerView.ViewHolder {
        final ImageView emblem;
        final ImageView resource;
        final OpenSansTextView name;
        final OpenSansTextView amount;
        final View help;

        HelpHolder(View itemView) {
            super(itemView);
            emblem = itemView.findViewById(R.id.countryIcon);
            resource = itemView.findViewById(R.id.iconResource);
            name = itemView.findViewById(R.id.countryName);
            amount = itemView.findViewById(R.id.itemAmount);
            help = itemView.findViewById(R.id.diplomacyHelpButton);
        }
    }
}
