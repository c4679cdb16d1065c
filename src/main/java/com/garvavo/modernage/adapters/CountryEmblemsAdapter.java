/*
 * Binds each position to the emblem bitmap EmblemFactory returns for the country id at that index,
 * so the row's order and length are the list's.
 */
package com.garvavo.modernage.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.modernage.R;
import com.garvavo.modernage.factories.EmblemFactory;

import java.util.ArrayList;

/**
 * A row of country emblems, one per country id, in list order (the last wars of a country in
 * CountryInfoAllDialog).
 */
public class CountryEmblemsAdapter extends RecyclerView.Adapter<CountryEmblemsAdapter.ViewHolder> {

    private LayoutInflater mInflater;
    /**
     * Held as passed in, so later changes to the list show only after the adapter is notified.
     */
    private ArrayList<Integer> countryIds;

    public CountryEmblemsAdapter(Context context, ArrayList<Integer> countryIds) {
        this.mInflater = LayoutInflater.from(context);
        this.countryIds = countryIds;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(mInflater.inflate(R.layout.rv_item_country_emblem, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Duplicate ids draw the same emblem twice; no click handling is attached.
        holder.countryEmblem.setImageBitmap(EmblemFactory.ourInstance().getEmblemById(countryIds.get(position)));
    }

    @Override
    public int getItemCount() {
        // An empty list shows an empty row.
        return countryIds.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView countryEmblem;

        public ViewHolder(View itemView) {
            super(itemView);
            countryEmblem = itemView.findViewById(R.id.countryEmblem);
        }
    }
}
