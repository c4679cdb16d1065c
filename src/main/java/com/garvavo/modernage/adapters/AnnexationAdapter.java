/*
 * Shows a fixed list of resource rows in a RecyclerView, each with an icon and a count, for the
 * gold, captured population and building amounts passed to the constructor. The static
 * resourcesTypes list sets both the row order and the row count. onBindViewHolder takes the enum
 * at the row's position, checks which enum class it belongs to, and picks an icon source and one
 * of the three getResourcesCountByType overloads. The counts are read from the constructor's maps
 * and values, which the adapter keeps and never writes to.
 */
package com.garvavo.modernage.adapters;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garvavo.modernage.R;
import com.garvavo.modernage.enums.DomesticBuildingType;
import com.garvavo.modernage.enums.FossilBuildingType;
import com.garvavo.modernage.enums.OtherResourceType;
import com.garvavo.modernage.factories.IconFactory;
import com.garvavo.modernage.utils.NumberFormatHelper;
import com.garvavo.modernage.widgets.OpenSansTextView;

import java.util.ArrayList;
import java.util.HashMap;

public class AnnexationAdapter extends RecyclerView.Adapter<AnnexationAdapter.ViewHolder> {

    /**
     * Shared by every instance and filled once in the static block below. It holds 25 entries: 2
     * of OtherResourceType, 11 of FossilBuildingType and 12 of DomesticBuildingType. The raw Enum
     * element type lets the three enum classes share one list, and bind code tells them apart with
     * instanceof.
     */
    private static final ArrayList<Enum> resourcesTypes = new ArrayList<Enum>();
    /**
     * Building type to count. A type that is absent from the map is shown as 0, not left blank.
     */
    private HashMap<FossilBuildingType, Integer> fossilBuildingTypeHashMap;
    private HashMap<DomesticBuildingType, Integer> domesticBuildingTypeIntegerHashMap;
    private double gold;
    private int capturedPopulation;
    private LayoutInflater mInflater;

    static {
        resourcesTypes.add(OtherResourceType.GOLD);
        resourcesTypes.add(OtherResourceType.POPULATION);
        resourcesTypes.add(FossilBuildingType.IRON_MINE);
        resourcesTypes.add(FossilBuildingType.COPPER_MINE);
        resourcesTypes.add(FossilBuildingType.PLUMBUM_MINE);
        resourcesTypes.add(FossilBuildingType.GOLD_MINE);
        resourcesTypes.add(FossilBuildingType.SAWMILL);
        resourcesTypes.add(FossilBuildingType.QUARRY);
        resourcesTypes.add(FossilBuildingType.OIL_MINE);
        resourcesTypes.add(FossilBuildingType.ALUMINUM_MINE);
        resourcesTypes.add(FossilBuildingType.RUBBER_MINE);
        resourcesTypes.add(FossilBuildingType.URANIUM_MINE);
        resourcesTypes.add(FossilBuildingType.POWER_PLANT);
        resourcesTypes.add(DomesticBuildingType.SALT);
        resourcesTypes.add(DomesticBuildingType.CLOTHES);
        resourcesTypes.add(DomesticBuildingType.HATS);
        resourcesTypes.add(DomesticBuildingType.FUR);
        resourcesTypes.add(DomesticBuildingType.BREAD);
        resourcesTypes.add(DomesticBuildingType.MEAT);
        resourcesTypes.add(DomesticBuildingType.WHEAT);
        resourcesTypes.add(DomesticBuildingType.HORSES);
        resourcesTypes.add(DomesticBuildingType.COWS);
        resourcesTypes.add(DomesticBuildingType.INCENSE);
        resourcesTypes.add(DomesticBuildingType.SHEEP);
        resourcesTypes.add(DomesticBuildingType.FLOUR);
    }

    /**
     * The maps are stored by reference, so changes the caller makes to them later appear the next
     * time a row is bound.
     */
    public AnnexationAdapter(Context context, HashMap<FossilBuildingType, Integer> fossilBuildingTypeHashMap,
                             HashMap<DomesticBuildingType, Integer> domesticBuildingTypeIntegerHashMap, double gold,
                             int capturedPopulation) {
        this.fossilBuildingTypeHashMap = fossilBuildingTypeHashMap;
        this.domesticBuildingTypeIntegerHashMap = domesticBuildingTypeIntegerHashMap;
        this.gold = gold;
        this.mInflater = LayoutInflater.from(context);
        this.capturedPopulation = capturedPopulation;
    }

    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row view to itself.
        View view = mInflater.inflate(R.layout.rv_item_trophy, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // The position indexes the static list directly. This stays in range because getItemCount
        // returns that list's size.
        Enum resourceType = resourcesTypes.get(position);

        // These are three separate ifs rather than else-if. Each value belongs to only one enum
        // class, so exactly one branch runs for every listed entry.
        if (resourceType instanceof OtherResourceType) {
            holder.icon.setImageResource(getResourceIconForType((OtherResourceType) resourceType));
            holder.count.setText(getResourcesCountByType((OtherResourceType) resourceType));
        }
        if (resourceType instanceof FossilBuildingType) {
            // The fossil and domestic rows get their icons from the IconFactory overloads. Only
            // the two OtherResourceType rows use the local icon switch.
            holder.icon.setImageResource(IconFactory.getResourceReport((FossilBuildingType) resourceType));
            holder.count.setText(getResourcesCountByType((FossilBuildingType) resourceType));
        }
        if (resourceType instanceof DomesticBuildingType) {
            holder.icon.setImageResource(IconFactory.getResourceReport((DomesticBuildingType) resourceType));
            holder.count.setText(getResourcesCountByType((DomesticBuildingType) resourceType));
        }
    }

    @Override
    public int getItemCount() {
        return resourcesTypes.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        OpenSansTextView count;

        public ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            // The count text is written into the view with id playerCountryCasualties in the
            // rv_item_trophy layout.
            count = itemView.findViewById(R.id.playerCountryCasualties);
        }
    }

    /**
     * Only GOLD and POPULATION have values here. Any other constant yields empty text.
     */
    private String getResourcesCountByType(OtherResourceType type) {
        switch (type) {
            case GOLD:
                return NumberFormatHelper.formatNumber(gold);
            case POPULATION:
                return NumberFormatHelper.formatNumber(capturedPopulation);
            default:
                return "";
        }
    }

    private String getResourcesCountByType(FossilBuildingType type) {
        Integer count = fossilBuildingTypeHashMap.get(type);
        // A null lookup becomes "0". For example, a map holding only IRON_MINE→3 shows "3" on the
        // iron mine row and "0" on the other ten fossil rows.
        return String.valueOf(count != null ? count : 0);
    }

    private String getResourcesCountByType(DomesticBuildingType type) {
        Integer count = domesticBuildingTypeIntegerHashMap.get(type);
        // Same null-to-zero rule as the fossil overload, applied to the domestic map.
        return String.valueOf(count != null ? count : 0);
    }

    /**
     * Returns 0 for any constant other than GOLD or POPULATION, and 0 is not a drawable id.
     */
    private int getResourceIconForType(OtherResourceType resourceType) {
        switch (resourceType) {
            case GOLD:
                return R.drawable.ic_report_gold;
            case POPULATION:
                return R.drawable.ic_report_population;
            default:
                return 0;
        }
    }
}
