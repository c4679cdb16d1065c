/*
 * Fills a list with one more row than there are segment types: position 0 is a fixed total row,
 * and positions from 1 map to segment types in enum order. Values come from the PlayerCountry
 * singleton at bind time and nothing is cached in the adapter, so a notify call is enough to show
 * new numbers.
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
import com.garvavo.modernage.enums.PopulationSegmentType;
import com.garvavo.modernage.factories.IconFactory;
import com.garvavo.modernage.factories.StringsFactory;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.models.PopulationSegment;
import com.garvavo.modernage.utils.NumberHelp;
import com.garvavo.modernage.widgets.OpenSansTextView;

import java.math.BigDecimal;

/**
 * The player's population: the total in the first row, then each segment with its head count.
 * Every bind reads the live numbers.
 */
public class PopulationStatisticsAdapter extends RecyclerView.Adapter<PopulationStatisticsAdapter.ViewHolder> {

    private LayoutInflater mInflater;

    public PopulationStatisticsAdapter(Context context) {
        this.mInflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(mInflater.inflate(R.layout.rv_item_popup_resource, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        PlayerCountry player = PlayerCountry.getInstance();
        // The total row returns early so it never reaches the segment lookup below, which would
        // index the enum at -1.
        if (position == 0) {
            holder.icon.setImageResource(R.drawable.ic_report_population);
            holder.title.setText(StringsFactory.getProduction(OtherResourceType.POPULATION.name()));
            NumberHelp.set(holder.value, player.getResourcesByType(OtherResourceType.POPULATION));
            return;
        }
        // Shifted by one for the total row: position 1 is the first declared segment type, and the
        // last position equals values().length.
        PopulationSegmentType type = PopulationSegmentType.values()[position - 1];
        PopulationSegment segment = player.getSegmentByType(type);
        holder.icon.setImageResource(IconFactory.getStatisticPopulation(type));
        holder.title.setText(StringsFactory.getPopulationTitle(type));
        // A missing segment is shown as zero, so a recycled row never keeps the previous number.
        NumberHelp.set(holder.value, segment == null ? BigDecimal.ZERO : segment.getCount());
    }

    @Override
    public int getItemCount() {
        // Plus one for the total row at position 0.
        return PopulationSegmentType.values().length + 1;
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
