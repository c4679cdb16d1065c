/*
 * Shows a fixed list of resource kinds, shared by every instance and built once when the class
 * loads. Each row shows the kind's trade icon, its name and the player's current amount rounded to
 * a whole number. Icons, titles and stock lookups all go through the enum constant's name, while a
 * tap hands the constant itself to the BaseActivity given to the constructor.
 */
package com.garvavo.modernage.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.modernage.R;
import com.garvavo.modernage.activities.BaseActivity;
import com.garvavo.modernage.enums.DomesticBuildingType;
import com.garvavo.modernage.enums.FossilBuildingType;
import com.garvavo.modernage.enums.MilitaryBuildingType;
import com.garvavo.modernage.enums.OtherResourceType;
import com.garvavo.modernage.factories.IconFactory;
import com.garvavo.modernage.factories.StringsFactory;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.utils.NumberHelp;
import com.garvavo.modernage.utils.OnOneClickListener;
import com.garvavo.modernage.widgets.OpenSansTextView;

import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * The picker that drops down from a cell of the additional toolbar: every stock the player
 * holds, with its amount. A tap hands the chosen resource to BaseActivity.recyclerViewClicked.
 */
public class RecyclerItemPopupAdapter extends RecyclerView.Adapter<RecyclerItemPopupAdapter.ViewHolder> {

    /**
     * Holds constants from several enums, hence the raw Enum type; insertion order is the row
     * order: gold, the fossil resources from getResButGold, then every domestic and every military
     * building type.
     */
    private static final List<Enum> resources = new ArrayList<>();

    static {
        resources.add(OtherResourceType.GOLD);
        for (FossilBuildingType type : FossilBuildingType.getResButGold()) {
            // The power plant, if getResButGold returns it, is left out of the picker.
            if (type != FossilBuildingType.POWER_PLANT) {
                resources.add(type);
            }
        }
        for (DomesticBuildingType type : DomesticBuildingType.values()) {
            resources.add(type);
        }
        for (MilitaryBuildingType type : MilitaryBuildingType.values()) {
            resources.add(type);
        }
    }

    private BaseActivity activity;
    private LayoutInflater mInflater;

    public RecyclerItemPopupAdapter(BaseActivity activity) {
        this.activity = activity;
        this.mInflater = LayoutInflater.from(activity);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(mInflater.inflate(R.layout.rv_item_popup_resource, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // final so the click handler can capture the constant.
        final Enum type = resources.get(position);
        holder.icon.setImageResource(IconFactory.getResourceTrade(type.name()));
        holder.title.setText(StringsFactory.getProduction(type.name()));
        // Scale 0 with HALF_UP rounding: an amount of 12.5 shows as 13 and 12.4 as 12.
        NumberHelp.set(holder.value, PlayerCountry.getInstance().getResourcesByType(type), 0, RoundingMode.HALF_UP);
        holder.itemView.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                // The enum constant is passed rather than its name, so the activity can tell which
                // enum the choice came from.
                activity.recyclerViewClicked(type);
                delayedReset();
            }
        });
    }

    @Override
    public int getItemCount() {
        // Always the same count, since the static list is filled only once, in the static
        // initializer.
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
