/*
 * Lists the countries the player has annexed, fetched through the annexation and countries
 * controllers in the chosen sort order, and draws each with its emblem, name and rounded tension.
 * A tap on a row sends a FREE_COUNTRY event for that country; a tap on its info image sends
 * ANNEXED_COUNTRY. A new sort only takes effect once updateAnnexedCountries reloads the list.
 */
package com.garvavo.modernage.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.modernage.R;
import com.garvavo.modernage.controllers.AnnexationController;
import com.garvavo.modernage.controllers.CountriesController;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.enums.SortCountyType;
import com.garvavo.modernage.factories.EmblemFactory;
import com.garvavo.modernage.models.AnnexedCountry;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.utils.BundleUtil;
import com.garvavo.modernage.utils.OnOneClickListener;
import com.garvavo.modernage.widgets.OpenSansTextView;

import java.util.List;

/**
 * The player's annexed countries for the free-country order, with their tension level. Tapping a
 * row offers to free that country.
 */
public class CountriesFreeAdapter extends RecyclerView.Adapter<CountriesFreeAdapter.ViewHolder> {

    /**
     * Default sort until the screen picks another; the constructor's first load also uses it.
     */
    private SortCountyType sortCountyType = SortCountyType.NAME_DOWN;
    private List<AnnexedCountry> annexedCountries;

    public CountriesFreeAdapter() {
        annexedCountries = load();
    }

    public void setSortCountyType(SortCountyType sortCountyType) {
        // Stores the order only; the list stays as it is until updateAnnexedCountries runs.
        this.sortCountyType = sortCountyType;
    }

    /** Reloads the annexed countries in the current sort and redraws the list (UI thread). */
    public void updateAnnexedCountries() {
        annexedCountries = load();
        notifyDataSetChanged();
    }

    private List<AnnexedCountry> load() {
        // Takes the ids annexed by the player's country and lets the countries controller turn
        // them into sorted entries.
        return CountriesController.getInstance().getCountriesAnnexed(
                AnnexationController.getInstance().getAnnexedByCountryId(PlayerCountry.getInstance().getId()),
                sortCountyType);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Reuses the army potential row layout; its value column holds the tension level here.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_item_army_potential, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final AnnexedCountry country = annexedCountries.get(position);
        // The emblem is looked up by the annexed country's own id, the same id both events carry.
        holder.countryImage.setImageBitmap(EmblemFactory.ourInstance().getEmblemById(country.getCountryId()));
        holder.countryName.setText(country.getName());
        // The rounded tension goes in the potential column as plain text, without number
        // formatting.
        holder.potentialValue.setText(String.valueOf(country.getRoundedTensityLevel()));
        holder.itemView.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                // Only the event is sent and the list is not touched here, so a freed country
                // stays listed until updateAnnexedCountries is called.
                GameEngineController.onEvent(EventType.FREE_COUNTRY, new BundleUtil().id(country.getCountryId()).get());
                delayedReset();
            }
        });
        // The row's info image opens the province's own dialog (its unrest and how to calm it).
        holder.sendImage.setImageResource(R.drawable.ic_order_info);
        holder.sendImage.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                GameEngineController.onEvent(EventType.ANNEXED_COUNTRY, new BundleUtil().id(country.getCountryId()).get());
                delayedReset();
            }
        });
    }

    @Override
    public int getItemCount() {
        // An empty annexation list gives an empty view.
        return annexedCountries.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView countryImage;
        OpenSansTextView countryName;
        OpenSansTextView potentialValue;
        ImageView sendImage;

        public ViewHolder(View itemView) {
            super(itemView);
            countryImage = itemView.findViewById(R.id.countryImage);
            countryName = itemView.findViewById(R.id.countryName);
            potentialValue = itemView.findViewById(R.id.potentialValue);
            sendImage = itemView.findViewById(R.id.sendImage);
        }
    }
}
