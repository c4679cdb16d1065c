package com.garvavo.modernage.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.modernage.R;
import com.garvavo.modernage.enums.FossilBuildingType;
import com.garvavo.modernage.factories.IconFactory;
import com.garvavo.modernage.factories.StringsFactory;
import com.garvavo.modernage.widgets.OpenSansTextView;

import java.util.List;

/**
 * The fossil resources found in a country, one icon with its name per row. The country dialogs
 * scroll it automatically (TimerController.autoScrollResources).
 */
public class CountryResourcesAdapter extends RecyclerView.Adapter<CountryResourcesAdapter.ViewHolder> {

    /** Rows shown while not every item is visible. */
    private static final int FEW_ITEMS = 3;

    private LayoutInflater mInflater;
    private List<FossilBuildingType> resources;
    private boolean available;
    private boolean allItemVisible;

    /**
     * available false draws the resources faded, as ones the country can not mine.
     */
    public CountryResourcesAdapter(FragmentActivity activity, List<FossilBuildingType> resources, boolean available) {
        this.mInflater = LayoutInflater.from(activity);
        this.resources = resources;
        this.available = available;
    }

    /** With false only the first FEW_ITEMS resources are listed. */
    public void setAllItemVisible(boolean allItemVisible) {
        this.allItemVisible = allItemVisible;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(mInflater.inflate(R.layout.rv_item_country_resource, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        FossilBuildingType type = resources.get(position);
        holder.icon.setImageResource(IconFactory.getResourceTrade(type.name()));
        holder.title.setText(StringsFactory.getProduction(type.name()));
        holder.itemView.setAlpha(available ? 1f : 0.4f);
    }

    @Override
    public int getItemCount() {
        return allItemVisible ? resources.size() : Math.min(FEW_ITEMS, resources.size());
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        OpenSansTextView title;

        public ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            title = itemView.findViewById(R.id.title);
        }
    }
}
