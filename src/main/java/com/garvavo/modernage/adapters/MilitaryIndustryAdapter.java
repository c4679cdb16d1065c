/*
 * Shows one row per MilitaryBuildingType value, in enum order, with the position used as an index
 * into values(). Each bind reads the stock from PlayerCountry, the build time from
 * MilitaryResourcesController and the restriction flag from MeetingsController. Because nothing is
 * cached, a notify shows the current figures. Taps on the icon, the round or the info button all
 * go to infoClicked with the row's type.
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
import com.garvavo.modernage.controllers.MeetingsController;
import com.garvavo.modernage.controllers.MilitaryResourcesController;
import com.garvavo.modernage.enums.MilitaryBuildingType;
import com.garvavo.modernage.factories.IconFactory;
import com.garvavo.modernage.factories.StringsFactory;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.utils.NumberHelp;
import com.garvavo.modernage.utils.OnOneClickListener;
import com.garvavo.modernage.widgets.OpenSansTextView;

/**
 * Military goods, one round per MilitaryBuildingType: the player's stock and the days one unit
 * takes. Goods whose production an international meeting restricts are dimmed. Taps open the
 * good's info (cost and build time).
 */
public class MilitaryIndustryAdapter extends RecyclerView.Adapter<MilitaryIndustryAdapter.ViewHolder> {

    private LayoutInflater mInflater;
    private OnClickListener mListener;

    public MilitaryIndustryAdapter(Context context, OnClickListener listener) {
        this.mInflater = LayoutInflater.from(context);
        this.mListener = listener;
    }

    public interface OnClickListener {
        void infoClicked(MilitaryBuildingType buildingType);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(mInflater.inflate(R.layout.rv_item_build_round, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // getItemCount is values().length, so every position is a valid index. Reordering the enum
        // reorders the rows.
        final MilitaryBuildingType type = MilitaryBuildingType.values()[position];
        holder.icon.setImageResource(IconFactory.getResourceTrade(type.name()));
        holder.title.setText(StringsFactory.getProduction(type.name()));
        NumberHelp.set(holder.count, PlayerCountry.getInstance().getResourcesByType(type));
        NumberHelp.set(holder.time, MilitaryResourcesController.getInstance().getBuildTime(type), 2);
        boolean restricted = MeetingsController.getInstance().getProductionRestricted(type.name());
        // A restricted good is only dimmed to half alpha; its info listeners are still set below,
        // so taps still work.
        holder.itemView.setAlpha(restricted ? 0.5f : 1f);

        // One listener instance serves all three views, so a tap on any of them gives the same
        // infoClicked call.
        OnOneClickListener info = new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                mListener.infoClicked(type);
                delayedReset();
            }
        };
        holder.icon.setOnClickListener(info);
        holder.round.setOnClickListener(info);
        holder.info.setOnClickListener(info);
    }

    @Override
    public int getItemCount() {
        return MilitaryBuildingType.values().length;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        ImageView info;
        ImageView round;
        OpenSansTextView title;
        OpenSansTextView count;
        OpenSansTextView time;

        public ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.buildTypeIcon);
            info = itemView.findViewById(R.id.infoButton);
            round = itemView.findViewById(R.id.buildRound);
            title = itemView.findViewById(R.id.storageTitle);
            count = itemView.findViewById(R.id.buildCountTwo);
            time = itemView.findViewById(R.id.buildTime);
            // Hidden once when the holder is created, and no bind makes it visible again.
            itemView.findViewById(R.id.buildInstantButton).setVisibility(View.GONE);
        }
    }
}
