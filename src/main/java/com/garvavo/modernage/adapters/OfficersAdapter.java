/*
 * Lists the five officer types in a fixed order, each row showing the type's icon and title.
 * Tapping the info button posts an EVENT_INFO event carrying the type's description resource and
 * title. Tapping anywhere else on the row posts an OFFICER_RANK event with the type's enum name,
 * and the engine then handles rank selection. The adapter keeps no selection or per-row state.
 */
package com.garvavo.modernage.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.modernage.R;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.enums.OfficerType;
import com.garvavo.modernage.factories.StringsFactory;
import com.garvavo.modernage.utils.BundleUtil;
import com.garvavo.modernage.utils.OnOneClickListener;
import com.garvavo.modernage.widgets.OpenSansTextView;

import java.util.ArrayList;

public class OfficersAdapter extends RecyclerView.Adapter<OfficersAdapter.ViewHolder> {
    /**
     * Static and filled once when the class loads, so every adapter instance shares the same list
     * and order, and positions 0 to 4 map to the five types below.
     */
    private static final ArrayList<OfficerType> menuItemTypes = new ArrayList<>();
    private LayoutInflater mInflater;

    static {
        menuItemTypes.add(OfficerType.NAVY_OFFICER);
        menuItemTypes.add(OfficerType.MILITARY_OFFICER);
        menuItemTypes.add(OfficerType.GENERAL_OFFICER);
        menuItemTypes.add(OfficerType.TRIBUTE_OFFICER);
        menuItemTypes.add(OfficerType.BUILDING_OFFICER);
    }

    public OfficersAdapter(Context context) {
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public OfficersAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.rv_item_officer, parent, false);
        return new OfficersAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final OfficersAdapter.ViewHolder holder, int position) {
        final OfficerType type = menuItemTypes.get(position);
        // All row content is set on every bind, so a recycled holder keeps nothing from its
        // previous type.
        holder.officerIcon.setImageResource(getResourceIconForType(type));
        holder.infoButton.setImageResource(R.drawable.btn_info);
        holder.infoButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                // The message is passed as a string resource id from getInfoStringForType, and the
                // title comes from the same factory as the row label so the two match.
                GameEngineController.onEvent(EventType.EVENT_INFO, new BundleUtil().mes(getInfoStringForType(type)).title(StringsFactory.getTitleOfficer(type)).get());
            }
        });
        holder.tvBottom.setText(StringsFactory.getTitleOfficer(type));

        holder.itemView.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                // The type is sent as its enum name string, so the receiver has to resolve it by
                // name.
                GameEngineController.onEvent(EventType.OFFICER_RANK, new BundleUtil().type(type.name()).get());
            }
        });
    }

    @Override
    public int getItemCount() {
        return menuItemTypes.size();
    }

    /**
     * NAVY_OFFICER has no case of its own and is handled by default, so any constant not listed
     * also gets the navy icon.
     */
    private @DrawableRes
    int getResourceIconForType(OfficerType type) {
        switch (type) {
            case MILITARY_OFFICER:
                return R.drawable.ic_officer_military;
            case GENERAL_OFFICER:
                return R.drawable.ic_officer_general;
            case TRIBUTE_OFFICER:
                return R.drawable.ic_officer_tribute;
            case BUILDING_OFFICER:
                return R.drawable.ic_officer_building;
            default:
                return R.drawable.ic_officer_navy;
        }
    }

    /**
     * Follows the same case layout as the icon mapping, with navy as the default.
     */
    private @StringRes
    int getInfoStringForType(OfficerType type) {
        switch (type) {
            case MILITARY_OFFICER:
                return R.string.officer_info_military;
            case GENERAL_OFFICER:
                return R.string.officer_info_general;
            case TRIBUTE_OFFICER:
                return R.string.officer_info_tribute;
            case BUILDING_OFFICER:
                return R.string.officer_info_building;
            default:
                return R.string.officer_info_navy;
        }
    }

    /**
     * Caches the icon, info button and bottom title of one row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        OpenSansTextView tvBottom;
        ImageView officerIcon, infoButton;

        public ViewHolder(View itemView) {
            super(itemView);
            this.officerIcon = itemView.findViewById(R.id.officerIcon);
            this.infoButton = itemView.findViewById(R.id.infoButton);
            this.tvBottom = itemView.findViewById(R.id.tvBottom);
        }
    }
}
