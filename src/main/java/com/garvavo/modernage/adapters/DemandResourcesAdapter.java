/*
 * Builds its row list once, in the constructor: first the caravan's gold, when it parses to at
 * least one, then the goods TrophyAdapter.getCaravan extracts. Binding looks up the icon and title
 * by the resource's enum name and formats the amount with NumberHelp.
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
import com.garvavo.modernage.enums.OtherResourceType;
import com.garvavo.modernage.factories.IconFactory;
import com.garvavo.modernage.factories.StringsFactory;
import com.garvavo.modernage.models.Caravan;
import com.garvavo.modernage.utils.NumberHelp;
import com.garvavo.modernage.widgets.OpenSansTextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * What a caravan carries as demanded resources: its gold first, then its goods (as the trophy
 * list of TrophyAdapter.getCaravan), one resource with its amount per row.
 */
public class DemandResourcesAdapter extends RecyclerView.Adapter<DemandResourcesAdapter.ViewHolder> {

    private LayoutInflater mInflater;
    /**
     * Filled only in the constructor; the adapter never changes it afterwards.
     */
    private List<TrophyAdapter.TrophyItem> resources = new ArrayList<>();

    public DemandResourcesAdapter(Context context, Caravan caravan) {
        this.mInflater = LayoutInflater.from(context);
        // Gold arrives as a string; a null caravan, a null string or an empty one adds no gold
        // row.
        if (caravan != null && caravan.getGoldResources() != null && !caravan.getGoldResources().isEmpty()) {
            BigDecimal gold = new BigDecimal(caravan.getGoldResources());
            // Amounts under one are dropped: "0.75" gives no row, while "1" and "12.5" do.
            if (gold.compareTo(BigDecimal.ONE) >= 0) {
                resources.add(new TrophyAdapter.TrophyItem(OtherResourceType.GOLD, gold));
            }
        }
        // The goods follow the gold, so gold is the first row whenever it is present.
        resources.addAll(TrophyAdapter.getCaravan(caravan));
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(mInflater.inflate(R.layout.rv_item_popup_resource, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        TrophyAdapter.TrophyItem item = resources.get(position);
        // The key's enum name selects both the trade icon and the production title.
        holder.icon.setImageResource(IconFactory.getResourceTrade(item.key.name()));
        holder.title.setText(StringsFactory.getProduction(item.key.name()));
        NumberHelp.set(holder.value, item.value);
    }

    @Override
    public int getItemCount() {
        return resources.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        OpenSansTextView title;
        OpenSansTextView value;

        public ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            title = itemView.findViewById(R.id.title);
            value = itemView.findViewById(R.id.value);
        }
    }
}
