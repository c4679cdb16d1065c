/*
 * Draws one round per ArmyUnitType, with position n showing the enum's n-th constant. Each round
 * gets the player's unit level and the end date of any running drill from DrillLevelController.
 * Taps go to the listener passed in: the icon or round to onUnitClicked and the info button to
 * onInfoClicked, each with the row's unit type.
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
import com.garvavo.modernage.controllers.DrillLevelController;
import com.garvavo.modernage.enums.ArmyUnitType;
import com.garvavo.modernage.factories.IconFactory;
import com.garvavo.modernage.factories.StringsFactory;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.utils.OnOneClickListener;
import com.garvavo.modernage.widgets.OpenSansTextView;

/**
 * The drill grid: one round per army unit type, in declaration order, with the unit's drill level
 * and, while a drill runs, the date it ends.
 */
public class DrillMenuAdapter extends RecyclerView.Adapter<DrillMenuAdapter.ViewHolder> {

    private LayoutInflater mInflater;
    private DrillMenuOnClickListener mListener;

    public DrillMenuAdapter(Context context, DrillMenuOnClickListener listener) {
        this.mInflater = LayoutInflater.from(context);
        this.mListener = listener;
    }

    /**
     * Implemented by the screen that owns the grid; the adapter only reports which unit was
     * tapped.
     */
    public interface DrillMenuOnClickListener {
        void onUnitClicked(ArmyUnitType armyUnitType);

        void onInfoClicked(ArmyUnitType armyUnitType);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(mInflater.inflate(R.layout.rv_item_build_round, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Position follows the enum's declaration order, so reordering or adding constants changes
        // the grid.
        final ArmyUnitType type = ArmyUnitType.values()[position];
        holder.icon.setImageResource(IconFactory.getResourceAttack(type));
        holder.title.setText(StringsFactory.getDraftTitle(type));
        // Requires the player to have an army unit entry for every type, since its level is read
        // directly.
        holder.level.setText(String.valueOf(PlayerCountry.getInstance().getArmyUnitByType(type).getLevel()));

        String endDate = DrillLevelController.getInstance().getEndDate(type);
        // A null or empty date means no drill is running, so the time label is hidden; setting
        // GONE explicitly keeps a recycled row from showing an old date.
        if (endDate == null || endDate.isEmpty()) {
            holder.time.setVisibility(View.GONE);
        } else {
            holder.time.setText(endDate);
            holder.time.setVisibility(View.VISIBLE);
        }

        // One listener is shared by the icon and the round, so a tap on either counts as the same
        // tap.
        OnOneClickListener unitClick = new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                mListener.onUnitClicked(type);
                delayedReset();
            }
        };
        holder.icon.setOnClickListener(unitClick);
        holder.round.setOnClickListener(unitClick);
        holder.info.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                mListener.onInfoClicked(type);
                delayedReset();
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count follows the enum, matching the index lookup in onBindViewHolder.
        return ArmyUnitType.values().length;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        ImageView info;
        ImageView round;
        OpenSansTextView title;
        OpenSansTextView level;
        OpenSansTextView time;

        public ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.buildTypeIcon);
            info = itemView.findViewById(R.id.infoButton);
            round = itemView.findViewById(R.id.buildRound);
            title = itemView.findViewById(R.id.storageTitle);
            level = itemView.findViewById(R.id.buildCountTwo);
            time = itemView.findViewById(R.id.buildTime);
            // The row layout's instant-finish button is hidden on every drill row.
            itemView.findViewById(R.id.buildInstantButton).setVisibility(View.GONE);
        }
    }
}
