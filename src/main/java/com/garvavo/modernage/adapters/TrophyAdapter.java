/*
 * Shows amounts of resources, buildings or units as RecyclerView rows under one header row, and
 * builds those lists from a caravan, an annexed country or raw annexation totals. The static
 * builders each return a new list of TrophyItem pairs, each an enum key with a BigDecimal amount,
 * and the adapter then displays that list. Adapter position 0 is the header, and position p shows
 * list element p - 1. The isFree and isBuild flags choose the header title. isBuild also makes
 * fossil and domestic building keys use building icons and titles instead of resource ones.
 */
package com.garvavo.modernage.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.modernage.R;
import com.garvavo.modernage.controllers.AnnexationController;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.enums.ArmyUnitType;
import com.garvavo.modernage.enums.DomesticBuildingType;
import com.garvavo.modernage.enums.FossilBuildingType;
import com.garvavo.modernage.enums.IndustryType;
import com.garvavo.modernage.enums.MilitaryBuildingType;
import com.garvavo.modernage.enums.OtherResourceType;
import com.garvavo.modernage.factories.IconFactory;
import com.garvavo.modernage.factories.StringsFactory;
import com.garvavo.modernage.models.AnnexedCountry;
import com.garvavo.modernage.models.Caravan;
import com.garvavo.modernage.utils.NumberHelp;
import com.garvavo.modernage.widgets.OpenSansTextView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Rows are one of two holder types: ViewHeader at position 0 and ViewHolder everywhere else.
 * onBindViewHolder tells them apart with instanceof checks.
 */
public class TrophyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater mInflater;
    /**
     * The adapter displays this list as given. It does not copy it, so changes made by the caller
     * later show up only after a notify call.
     */
    private ArrayList<TrophyItem> resources;
    /**
     * When true, fossil and domestic building keys show building icons and production-building
     * titles. The flag also narrows the GOLD margin tweak and picks the factory header when isFree
     * is false.
     */
    public boolean isBuild;
    /**
     * Checked before isBuild when picking the header text, so it wins when both are set.
     */
    public boolean isFree;

    /**
     * Leaves isBuild and isFree false, so every row uses resource icons and the header shows the
     * resource title.
     */
    public TrophyAdapter(Context context, ArrayList<TrophyItem> resources) {
        this.mInflater = LayoutInflater.from(context);
        this.resources = resources;
    }

    public TrophyAdapter(Context context, ArrayList<TrophyItem> resources, boolean isBuild, boolean isFree) {
        this.mInflater = LayoutInflater.from(context);
        this.resources = resources;
        this.isBuild = isBuild;
        this.isFree = isFree;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // View type 0 comes from getItemViewType and means position 0 only; every other position
        // gets a list row.
        if(viewType == 0){
            View view = mInflater.inflate(R.layout.rv_item_trophy_header, parent, false);
            return new ViewHeader(view);
        }else {
            View view = mInflater.inflate(R.layout.rv_item_trophy, parent, false);
            return new ViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof ViewHolder) {
            // Position 0 is the header, so list data is offset by one. For example, adapter
            // position 1 shows resources.get(0).
            TrophyItem item = resources.get(position - 1);
            ViewHolder viewHolder = (ViewHolder) holder;
            // Recycled holders may still carry the margin shifts applied below. Restoring the
            // margins captured when the holder was built stops those shifts from piling up or
            // leaking onto another key's row.
            LinearLayout.LayoutParams iconParams = (LinearLayout.LayoutParams) viewHolder.icon.getLayoutParams();
            iconParams.leftMargin = viewHolder.baseLeftMargin;
            iconParams.rightMargin = viewHolder.baseRightMargin;
            viewHolder.icon.setLayoutParams(iconParams);
            if (isBuild && item.key instanceof FossilBuildingType) {
                viewHolder.icon.setImageResource(IconFactory.getBuild((FossilBuildingType) item.key));
                viewHolder.resourceTitle.setText(StringsFactory.getProductionBuild(item.key.toString()));
            } else if (isBuild && item.key instanceof DomesticBuildingType) {
                viewHolder.icon.setImageResource(IconFactory.getBuild((DomesticBuildingType) item.key));
                viewHolder.resourceTitle.setText(StringsFactory.getProductionBuild(item.key.toString()));
            } else {
                // Keys that are not shown as buildings are looked up as trade resources by their
                // string value. The gems case is swapped for a padded icon and a fixed title.
                int resourceIcon = IconFactory.getResourceTrade(String.valueOf(item.key));
                if (resourceIcon == R.drawable.ic_resources_gems) {
                    // in this list the gems icon is shown in its padded variant
                    viewHolder.icon.setImageResource(R.drawable.ic_resources_gems_with_padding);
                    viewHolder.resourceTitle.setText(R.string.gems);
                } else {
                    viewHolder.icon.setImageResource(resourceIcon);
                    viewHolder.resourceTitle.setText(StringsFactory.getProduction(item.key.toString()));
                }

                // Because && binds tighter than ||, WARSHIP and POPULATION always qualify, while
                // GOLD qualifies only when isBuild is true. POPULATION and GOLD are matched by
                // name, so any enum constant with those names counts.
                if (item.key.equals(ArmyUnitType.WARSHIP) || item.key.name().equals(IndustryType.POPULATION.toString()) || item.key.name().equals(IndustryType.GOLD.toString()) && isBuild) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewHolder.icon.getLayoutParams();
                    // POPULATION and GOLD icons move 12dp toward the start edge, while WARSHIP
                    // moves 4dp away from it. In RTL layouts the start edge is on the right, so
                    // the right margin is the one changed.
                    if (item.key.name().equals(IndustryType.POPULATION.toString()) || item.key.name().equals(IndustryType.GOLD.toString())) {
                        if (GameEngineController.isRtl()) {
                            params.rightMargin -= (int) GameEngineController.getContext().getResources().getDimension(R.dimen.margin_12_dp);
                        } else {
                            params.leftMargin -= (int) GameEngineController.getContext().getResources().getDimension(R.dimen.margin_12_dp);
                        }
                    } else {
                        if (GameEngineController.isRtl()) {
                            params.rightMargin += (int) GameEngineController.getContext().getResources().getDimension(R.dimen.margin_4_dp);
                        } else {
                            params.leftMargin += (int) GameEngineController.getContext().getResources().getDimension(R.dimen.margin_4_dp);
                        }
                    }
                }
            }

            // Amounts are rounded to whole numbers, half up, before formatting. For example, 2.5
            // shows as 3 and 2.4 shows as 2.
            viewHolder.count.setText(NumberHelp.get(item.value.setScale(0, RoundingMode.HALF_UP)));
            // Because of the header offset, position resources.size() is the last row. With 3
            // items, rows 1 to 3 are data rows, and only row 3 loses its divider.
            if (position == resources.size())
                viewHolder.divider.setBackground(null);
            else
                viewHolder.divider.setBackgroundResource(R.drawable.tab_main_bottom_line);
        }else if(holder instanceof ViewHeader){
            ViewHeader header = (ViewHeader) holder;

            if (isFree)
                header.titleText.setText(R.string.spy_report_army_title_unit);
            else if (isBuild)
                header.titleText.setText(R.string.spy_report_production_title_factory);
            else
                header.titleText.setText(R.string.spy_report_resources_title_resource);

        }
    }

    @Override
    public int getItemCount() {
        // One more than the list size, for the header. An empty list still shows the header.
        return resources.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the first position is the header type.
        if(position == 0){
            return 0;
        }
        else
            return 1;
    }

    /**
     * Row holder. It records the icon's margins from the inflated layout so each bind can start
     * from those values.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        View divider;
        ImageView icon;
        int baseLeftMargin;
        int baseRightMargin;
        OpenSansTextView resourceTitle;
        OpenSansTextView count;

        public ViewHolder(View itemView) {
            super(itemView);

            divider = itemView.findViewById(R.id.divider);
            icon = itemView.findViewById(R.id.icon);
            LinearLayout.LayoutParams iconParams = (LinearLayout.LayoutParams) icon.getLayoutParams();
            baseLeftMargin = iconParams.leftMargin;
            baseRightMargin = iconParams.rightMargin;
            resourceTitle = itemView.findViewById(R.id.resourceTitle);
            // The amount text view is found under this id in the row layout.
            count = itemView.findViewById(R.id.playerCountryCasualties);
        }
    }
    public class ViewHeader extends RecyclerView.ViewHolder{

        OpenSansTextView titleText;

        public ViewHeader(View itemView) {
            super(itemView);

            titleText = itemView.findViewById(R.id.titleText);
        }
    }

    /**
     * Key is a raw Enum so one list can mix building, unit and other resource types. The adapter
     * switches on the key's runtime type and name.
     */
    public static class TrophyItem {

        public Enum key;
        public BigDecimal value;

        public TrophyItem(Enum key, BigDecimal value) {
            this.key = key;
            this.value = value;
        }
    }

    /**
     * Returns an empty list for a null caravan. Otherwise it adds military, then fossil, then
     * domestic resources, each in enum declaration order, keeping only amounts of at least 1. For
     * example, an amount of 0.6 is dropped, while exactly 1 is kept.
     */
    public static ArrayList<TrophyItem> getCaravan(@Nullable Caravan caravan) {

        ArrayList<TrophyItem> list = new ArrayList<>();

        if (caravan == null)
            return list;

        for (MilitaryBuildingType type : MilitaryBuildingType.values()) {
            if (caravan.getMilitaryResources().getAmountByType(type).compareTo(BigDecimal.ONE) >= 0) {
                list.add(new TrophyItem(type, caravan.getMilitaryResources().getAmountByType(type)));
            }
        }

        for (FossilBuildingType type : FossilBuildingType.values()) {
            if (caravan.getFossilResources().getAmountByType(type).compareTo(BigDecimal.ONE) >= 0) {
                list.add(new TrophyItem(type, caravan.getFossilResources().getAmountByType(type)));
            }
        }

        for (DomesticBuildingType type : DomesticBuildingType.values()) {
            if (caravan.getDomesticResources().getAmountByType(type).compareTo(BigDecimal.ONE) >= 0) {
                list.add(new TrophyItem(type, caravan.getDomesticResources().getAmountByType(type)));
            }
        }

        return list;
    }

    /**
     * Returns an empty list when the annexation controller has no country for this id.
     */
    public static ArrayList<TrophyItem> getCountry(int countryId) {

        AnnexedCountry country = AnnexationController.getInstance().getAnnexedCountryById(countryId);
        ArrayList<TrophyItem> list = new ArrayList<>();

        if (country == null)
            return list;

        // Population is always the first entry, whatever its amount. The buildings that follow are
        // listed only when their count is above zero, in the maps' iteration order.
        list.add(new TrophyItem(OtherResourceType.POPULATION, AnnexationController.getInstance().getRemovedPopulationAmount(country.getCountryId())));
        for (Map.Entry<FossilBuildingType, Integer> entry : country.getFossilBuildings().entrySet()) {
            if (entry.getValue() > 0) {
                list.add(new TrophyItem(entry.getKey(), new BigDecimal(entry.getValue())));
            }
        }

        for (Map.Entry<DomesticBuildingType, Integer> entry : country.getDomesticBuildings().entrySet()) {
            if (entry.getValue() > 0) {
                list.add(new TrophyItem(entry.getKey(), new BigDecimal(entry.getValue())));
            }
        }

        return list;
    }

    /**
     * Fossil and then domestic buildings with a count above zero come first, each group in HashMap
     * iteration order. Gold is added only when positive, and population is always the last entry,
     * even at zero.
     */
    public static ArrayList<TrophyItem> getAnnex(HashMap<FossilBuildingType, Integer> fossilBuildings, HashMap<DomesticBuildingType, Integer> domesticBuildings, double gold, int population) {
        ArrayList<TrophyItem> list = new ArrayList<>();

        for (Map.Entry<FossilBuildingType, Integer> entry : fossilBuildings.entrySet()) {
            if (entry.getValue() > 0) {
                list.add(new TrophyItem(entry.getKey(), new BigDecimal(entry.getValue())));
            }
        }

        for (Map.Entry<DomesticBuildingType, Integer> entry : domesticBuildings.entrySet()) {
            if (entry.getValue() > 0) {
                list.add(new TrophyItem(entry.getKey(), new BigDecimal(entry.getValue())));
            }
        }

        if (gold > 0) {
            // new BigDecimal(double) keeps the double's exact binary value, for example 0.1
            // becomes a long decimal expansion. The rounding at bind time hides this in the shown
            // count.
            list.add(new TrophyItem(OtherResourceType.GOLD, new BigDecimal(gold)));
        }

        list.add(new TrophyItem(OtherResourceType.POPULATION, new BigDecimal(population)));

        return list;
    }
}
