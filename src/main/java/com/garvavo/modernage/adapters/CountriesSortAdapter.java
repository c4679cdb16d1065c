/*
 * Shows every country from the countries controller in the chosen sort order. A row tap becomes
 * the order the adapter was built for: an attack dialog, a spy event or a sabotage dialog. The
 * order type is fixed at construction and also picks the icon drawn on each row. A new sort only
 * shows after setSortCountyType is followed by updateCountries.
 */
package com.garvavo.modernage.adapters;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.modernage.R;
import com.garvavo.modernage.activities.CountriesActivity;
import com.garvavo.modernage.controllers.CountriesController;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.enums.OrderCountryType;
import com.garvavo.modernage.enums.SortCountyType;
import com.garvavo.modernage.factories.EmblemFactory;
import com.garvavo.modernage.models.Country;
import com.garvavo.modernage.utils.BundleUtil;
import com.garvavo.modernage.utils.NumberHelp;
import com.garvavo.modernage.utils.OnOneClickListener;
import com.garvavo.modernage.utils.ResByName;
import com.garvavo.modernage.utils.ShowDialogs;
import com.garvavo.modernage.widgets.OpenSansTextView;

import java.math.BigInteger;
import java.util.List;

/**
 * Countries to attack, spy on or sabotage, sorted by name or army potential. A row shows the
 * emblem, name and potential (divided by ten, as in the header); tapping the row gives the order,
 * tapping the emblem shows the country.
 */
public class CountriesSortAdapter extends RecyclerView.Adapter<CountriesSortAdapter.ViewHolder> {

    private LayoutInflater mInflater;
    private OrderCountryType orderType;
    /**
     * Initial sort; the constructor's first load also uses it.
     */
    private SortCountyType sortCountyType = SortCountyType.NAME_DOWN;
    private List<Country> countries;

    /**
     * The activity serves only as the inflater's context.
     */
    public CountriesSortAdapter(CountriesActivity activity, OrderCountryType orderType) {
        this.mInflater = LayoutInflater.from(activity);
        this.orderType = orderType;
        this.countries = CountriesController.getInstance().getCountries(sortCountyType);
    }

    public void setSortCountyType(SortCountyType sortCountyType) {
        // Does not reload; call updateCountries afterwards.
        this.sortCountyType = sortCountyType;
    }

    /** Reloads the countries in the current sort and redraws the list (UI thread). */
    public void updateCountries() {
        countries = CountriesController.getInstance().getCountries(sortCountyType);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(mInflater.inflate(R.layout.rv_item_army_potential, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final Country country = countries.get(position);
        holder.countryImage.setImageBitmap(EmblemFactory.ourInstance().getEmblemById(country.getId()));
        // The name comes from a string resource looked up by the country id.
        holder.countryName.setText(ResByName.stringById(country.getId()));
        // BigInteger division truncates: a potential of 1234 shows as 123, and anything below 10
        // shows as 0.
        NumberHelp.set(holder.potentialValue, country.getMilitaryTotalPotential().divide(BigInteger.TEN));

        // The whole row gives the order, while the emblem has its own listener below, so a tap on
        // the emblem shows the country instead.
        holder.itemView.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                giveOrder(country.getId());
                delayedReset();
            }
        });
        holder.countryImage.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                GameEngineController.onEvent(EventType.COUNTRY_ON_MAP, new BundleUtil().id(country.getId()).get());
                delayedReset();
            }
        });
    }

    private void giveOrder(int countryId) {
        // Only the three order types below act; any other type leaves the tap without effect.
        switch (orderType) {
            case ATTACK_COUNTRY:
                ShowDialogs.attackCountry(countryId);
                break;
            case ESPIONAGE:
                Bundle bundle = new BundleUtil().id(countryId).get();
                // Marks the spy-sabotage event as espionage; InvasionId 0 ties it to no invasion.
                bundle.putBoolean("isSpy", true);
                bundle.putInt("InvasionId", 0);
                GameEngineController.onEvent(EventType.SPY_SABOTAGE, bundle);
                break;
            case SABOTAGE:
                ShowDialogs.sabotageCountry(countryId);
                break;
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        return countries.size();
    }

    /**
     * Inner class, so the constructor can read the adapter's orderType; the icon is set once per
     * holder because the type never changes.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView countryImage;
        OpenSansTextView countryName;
        OpenSansTextView potentialValue;

        public ViewHolder(View itemView) {
            super(itemView);
            countryImage = itemView.findViewById(R.id.countryImage);
            countryName = itemView.findViewById(R.id.countryName);
            potentialValue = itemView.findViewById(R.id.potentialValue);
            // the order's mark, which the spies tutorial points at on the first row
            ((ImageView) itemView.findViewById(R.id.sendImage)).setImageResource(orderType == OrderCountryType.ESPIONAGE ? R.drawable.ic_order_espionage
                    : orderType == OrderCountryType.SABOTAGE ? R.drawable.ic_order_sabotage : R.drawable.ic_order_attack);
        }
    }
}
