/*
 * Shows ministry statistics in a RecyclerView, one row per entry of the types list, each with an
 * image, a name and a formatted value. When the first type is a sport department, position 0
 * becomes a header row whose arrows and labels change the sort order. A click on the header flips
 * sortCountyType, re-sorts sportItemList by localized name or by value, refreshes every row and
 * then redraws the arrows. The types, values and sportItemList lists are all read with the same
 * data index, which is the adapter position minus the header offset.
 */
package com.garvavo.modernage.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.modernage.R;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.enums.MinistriesType;
import com.garvavo.modernage.enums.SortCountyType;
import com.garvavo.modernage.models.SportItem;
import com.garvavo.modernage.utils.NumberHelp;
import com.garvavo.modernage.widgets.OpenSansTextView;

import java.math.BigInteger;
import java.util.Collections;
import java.util.List;

public class MinistryStatisticAdapter extends RecyclerView.Adapter<MinistryStatisticAdapter.ViewHolder> {

    /**
     * Decides the row count and how each row's value is formatted; values is read only for the
     * environment statistics handled in onBindViewHolder.
     */
    private List<Enum> types;
    private List<BigInteger> values;
    private List<SportItem> sportItemList;
    private LayoutInflater inflater;
    /**
     * Header views are stored when the header is inflated, so updateArrow always acts on the most
     * recently created header.
     */
    private ImageView arrowSportState;
    private ImageView arrowSportPlace;
    private OpenSansTextView typeSport;
    private OpenSansTextView placeSport;
    /**
     * Starts null and is set only by header clicks, before updateArrow reads it.
     */
    private SortCountyType sortCountyType;
    /**
     * Non-null only for the sport ministry, and that adds the header row.
     */
    private MinistriesType.Ministries ministry;

    public MinistryStatisticAdapter(List<Enum> types, List<BigInteger> values, List<SportItem> items, Context context) {
        this.types = types;
        this.values = values;
        sportItemList = items;
        inflater = LayoutInflater.from(context);
        // Requires a non-empty types list, because get(0) throws on an empty one.
        if (types.get(0) instanceof MinistriesType.Sport.Departments) {
            ministry = MinistriesType.Ministries.SPORT;
        }
    }

    @Override
    public MinistryStatisticAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // View type 1 is the sport header; every other row uses the plain item layout.
        if (viewType == 1) {
            view = inflater.inflate(R.layout.rv_statistic_item_dark, parent, false);
            arrowSportState = view.findViewById(R.id.arrowSportState);
            arrowSportPlace = view.findViewById(R.id.arrowSportPlace);
            placeSport = view.findViewById(R.id.placeSport);
            typeSport = view.findViewById(R.id.typeSport);
            arrowSportState.setVisibility(View.VISIBLE);
            placeSport.setVisibility(View.VISIBLE);
            typeSport.setVisibility(View.VISIBLE);
            // Each arrow and its label share one pair of sort values, so either view toggles the
            // same column.
            setOnClickSort(arrowSportState, SortCountyType.NAME_DOWN, SortCountyType.NAME_UP);
            setOnClickSort(arrowSportPlace, SortCountyType.RELATION_DOWN, SortCountyType.RELATION_UP);
            setOnClickSort(typeSport, SortCountyType.NAME_DOWN, SortCountyType.NAME_UP);
            setOnClickSort(placeSport, SortCountyType.RELATION_DOWN, SortCountyType.RELATION_UP);
        } else {
            view = inflater.inflate(R.layout.rv_item_trade_stock, parent, false);
        }
        return new ViewHolder(view);
    }

    /**
     * Clicking makes the order "up" only when the current order is this column's "down"; any other
     * current value, including null or the other column's order, gives "down". Example: NAME_DOWN,
     * then a name click gives NAME_UP, then a place click gives RELATION_DOWN.
     */
    public void setOnClickSort(View view, SortCountyType sortCountyTypeDown, SortCountyType sortCountyTypeUp) {
        view.setOnClickListener(v -> {
            if (sortCountyType == sortCountyTypeDown) {
                sortCountyType = sortCountyTypeUp;
            } else {
                sortCountyType = sortCountyTypeDown;
            }
            // Any id not listed falls through to sorting by name.
            switch (v.getId()) {
                case R.id.arrowSportState:
                case R.id.typeSport:
                default:
                    sortName();
                    break;
                case R.id.arrowSportPlace:
                case R.id.placeSport:
                    sortPlace();
                    break;
            }
            notifyDataSetChanged();
            updateArrow();
        });
    }

    private void sortName() {
        // Sorts ascending by String.compareTo on the localized type names; NAME_UP then reverses
        // the list to descending.
        Collections.sort(sportItemList, (o1, o2) -> GameEngineController.getContext().getString(o1.getType()).compareTo(GameEngineController.getContext().getString(o2.getType())));
        if (sortCountyType == SortCountyType.NAME_UP) {
            Collections.reverse(sportItemList);
        }
    }

    private void sortPlace() {
        // Sorts ascending by each item's value; RELATION_UP reverses the list.
        Collections.sort(sportItemList, (sportItemNational1, t1) -> sportItemNational1.getValue().compareTo(t1.getValue()));
        if (sortCountyType == SortCountyType.RELATION_UP) {
            Collections.reverse(sportItemList);
        }
    }

    @Override
    public void onBindViewHolder(MinistryStatisticAdapter.ViewHolder holder, int position) {
        // The header is fully set up in onCreateViewHolder, so there is nothing to bind.
        if (holder.getItemViewType() == 1) return;
        // The sport ministry has a header row at position 0
        position -= ministry != null ? 1 : 0;
        // With the header present, adapter position 1 maps to data index 0.
        holder.image.setImageResource(sportItemList.get(position).getImage());
        holder.type.setText(sportItemList.get(position).getType());

        // Values 0, 1 and 2 map to low, average and high; any other value sets no text.
        if (types.get(position) == MinistriesType.Environment.Statistic.DRINK_QUALITY) {
            switch (values.get(position).intValue()) {
                case 0:
                    holder.result.setText(R.string.low2);
                    break;
                case 1:
                    holder.result.setText(R.string.average2);
                    break;
                case 2:
                    holder.result.setText(R.string.high2);
                    break;
            }
        } else if (types.get(position) == MinistriesType.Environment.Statistic.SEA_LEVEL
                || types.get(position) == MinistriesType.Environment.Statistic.POACHING_LEVEL) {
            switch (values.get(position).intValue()) {
                case 0:
                    holder.result.setText(R.string.low);
                    break;
                case 1:
                    holder.result.setText(R.string.average);
                    break;
                case 2:
                    holder.result.setText(R.string.high);
                    break;
            }
        } else if (types.get(position) == MinistriesType.Environment.Statistic.RIVERS_DEATH) {
            // Only the value 1 shows "yes"; every other value shows "no".
            if (values.get(position).intValue() == 1) {
                holder.result.setText(R.string.confirmation_dialog_btn_title_yes);
            } else {
                holder.result.setText(R.string.confirmation_dialog_btn_title_no);
            }
        } else {
            // All other types format the item's own value from sportItemList, not from the values
            // list.
            NumberHelp.set(holder.result, sportItemList.get(position).getValue());
        }
        // The last data index is types.size() - 1, so only the last row hides its divider.
        if (types.size() - 1 == position) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
    }

    public void updateArrow() {
        // The visibility changes are passed to GameEngineController.runOnUiThread rather than
        // applied directly.
        GameEngineController.runOnUiThread(() -> {
            // Only one arrow is visible at a time, and a scaleY of -1 flips it to point the other
            // way; the default branch covers NAME_DOWN.
            switch (sortCountyType) {
                case NAME_UP:
                    arrowSportState.setVisibility(View.VISIBLE);
                    arrowSportState.setScaleY(-1);
                    arrowSportPlace.setVisibility(View.INVISIBLE);
                    break;
                case RELATION_DOWN:
                    arrowSportPlace.setVisibility(View.VISIBLE);
                    arrowSportPlace.setScaleY(1);
                    arrowSportState.setVisibility(View.INVISIBLE);
                    break;
                case RELATION_UP:
                    arrowSportPlace.setVisibility(View.VISIBLE);
                    arrowSportPlace.setScaleY(-1);
                    arrowSportState.setVisibility(View.INVISIBLE);
                    break;
                default:
                    arrowSportState.setVisibility(View.VISIBLE);
                    arrowSportState.setScaleY(1);
                    arrowSportPlace.setVisibility(View.INVISIBLE);
                    break;
            }
        });
    }

    @Override
    public int getItemCount() {
        // One extra row for the sport header; for example, 5 types under the sport ministry give 6
        // rows.
        return types.size() + (ministry != null ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0 && ministry == MinistriesType.Ministries.SPORT) {
            return 1;
        }
        return 0;
    }

    /**
     * Looks up its views by id once, when the holder is created, so onBindViewHolder can reuse
     * them.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView image;
        public OpenSansTextView type;
        public OpenSansTextView result;
        public View divider;

        public ViewHolder(View v) {
            super(v);
            image = v.findViewById(R.id.typeImage);
            type = v.findViewById(R.id.typeName);
            result = v.findViewById(R.id.value);
            divider = v.findViewById(R.id.divider);
        }
    }
}
