/*
 * Lists one row per population segment type, with the enum's declaration order serving as the row
 * position, so the row count always equals the number of segment types. Each bind looks up the
 * player's segment in the PlayerCountry singleton, fills the icon, title and head count, and
 * attaches new click handlers. Those handlers pass only the segment type to the listener given to
 * the constructor, which decides what happens next.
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
import com.garvavo.modernage.enums.PopulationSegmentType;
import com.garvavo.modernage.factories.IconFactory;
import com.garvavo.modernage.factories.StringsFactory;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.models.PopulationSegment;
import com.garvavo.modernage.utils.NumberHelp;
import com.garvavo.modernage.utils.OnOneClickListener;
import com.garvavo.modernage.widgets.OpenSansTextView;

/**
 * One round per population segment, in declaration order, with the player's head count. A tap
 * on the round hires people of that segment; the info button explains the segment.
 */
public class PopulationDraftAdapter extends RecyclerView.Adapter<PopulationDraftAdapter.ViewHolder> {

    private LayoutInflater mInflater;
    /**
     * Called from every click handler; binds never check it, so it must not be null.
     */
    private OnClickListener mListener;

    public PopulationDraftAdapter(Context context, OnClickListener listener) {
        this.mInflater = LayoutInflater.from(context);
        this.mListener = listener;
    }

    public interface OnClickListener {
        void onItemClicked(PopulationSegmentType segmentType);

        void onInfoButtonClicked(PopulationSegmentType segmentType);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(mInflater.inflate(R.layout.rv_item_build_round, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The position maps straight to the enum constant: position 0 is the first declared
        // segment type, so reordering the enum reorders the rows.
        final PopulationSegmentType type = PopulationSegmentType.values()[position];
        holder.icon.setImageResource(IconFactory.getStatisticPopulation(type));
        holder.title.setText(StringsFactory.getPopulationTitle(type));
        PopulationSegment segment = PlayerCountry.getInstance().getSegmentByType(type);
        // When the player has no segment of this type, the count text is not set here.
        if (segment != null) {
            NumberHelp.set(holder.count, segment.getCount());
        }

        // One handler serves both the icon and the round, so a tap on either reports the same
        // segment; the type is final so the anonymous classes can capture it.
        OnOneClickListener itemClick = new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                mListener.onItemClicked(type);
                delayedReset();
            }
        };
        holder.icon.setOnClickListener(itemClick);
        holder.round.setOnClickListener(itemClick);
        holder.info.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                mListener.onInfoButtonClicked(type);
                delayedReset();
            }
        });
    }

    @Override
    public int getItemCount() {
        return PopulationSegmentType.values().length;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        ImageView info;
        ImageView round;
        OpenSansTextView title;
        OpenSansTextView count;

        public ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.buildTypeIcon);
            info = itemView.findViewById(R.id.infoButton);
            round = itemView.findViewById(R.id.buildRound);
            title = itemView.findViewById(R.id.storageTitle);
            count = itemView.findViewById(R.id.buildCountTwo);
            // The shared build-round layout also has a timer and an instant-finish button, which
            // this list does not use, so both are hidden once when the row is created.
            itemView.findViewById(R.id.buildTime).setVisibility(View.GONE);
            itemView.findViewById(R.id.buildInstantButton).setVisibility(View.GONE);
        }
    }
}
