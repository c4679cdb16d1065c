/*
 * Shows a fixed ten-row gold budget: a main header, an income header with two income rows, and an
 * expenses header with five expense rows. The row kind, title, icon and amount are all chosen by
 * looking up the row's position in the static itemTypes list. Amounts come from the current
 * StatisticsGold snapshot, and setStatisticsGold only replaces it, so visible rows keep their old
 * values until they are rebound. getItemViewType, itemTypes and the sign choice in
 * configureVHItemHolder all rely on the same fixed positions, so reordering the list means
 * updating all three.
 */
package com.garvavo.modernage.adapters;

import android.content.Context;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garvavo.modernage.R;
import com.garvavo.modernage.enums.StatisticsMoneyType;
import com.garvavo.modernage.models.StatisticsGold;
import com.garvavo.modernage.widgets.OpenSansTextView;

import java.math.BigDecimal;
import java.util.ArrayList;

public class StatisticsMoneyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER_MAIN = 0;
    private static final int TYPE_HEADER_SECONDARY = 1;
    private static final int TYPE_ITEM = 2;

    /**
     * Static and shared by every instance; positions in this list are the adapter positions.
     */
    private static final ArrayList<StatisticsMoneyType> itemTypes = new ArrayList<>();

    static {
        itemTypes.add(StatisticsMoneyType.HEADER_MAIN);
        itemTypes.add(StatisticsMoneyType.HEADER_INCOME);
        itemTypes.add(StatisticsMoneyType.INCOME_TRIBUTE);
        itemTypes.add(StatisticsMoneyType.INCOME_GOLD_MINES);
        itemTypes.add(StatisticsMoneyType.HEADER_EXPENSES);
        itemTypes.add(StatisticsMoneyType.EXPENSES_DRILL);
        itemTypes.add(StatisticsMoneyType.EXPENSES_OFFICERS);
        itemTypes.add(StatisticsMoneyType.EXPENSES_EMBASSIES);
        itemTypes.add(StatisticsMoneyType.EXPENSES_STORAGES);
        itemTypes.add(StatisticsMoneyType.EXPENSES_RESEARCHES);
    }

    private LayoutInflater mInflater;
    private StatisticsGold statisticsGold;
    private OnClickListener mListener;

    public StatisticsMoneyAdapter(Context context, StatisticsGold statisticsGold, OnClickListener listener) {
        mInflater = LayoutInflater.from(context);
        this.statisticsGold = statisticsGold;
        mListener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The main header has its own layout. Secondary headers use another layout but the same
        // VHHeader holder class.
        if (viewType == TYPE_HEADER_MAIN) {
            View view = mInflater.inflate(R.layout.rv_header_statistics_main, parent, false);
            return new VHHeader(view);
        } else if (viewType == TYPE_HEADER_SECONDARY) {
            View view = mInflater.inflate(R.layout.rv_header_statistics_secondary, parent, false);
            return new VHHeader(view);
        } else {
            View view = mInflater.inflate(R.layout.rv_item_statistics_money, parent, false);
            return new VHItem(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // VHItem is checked first; each holder class is handled by the configure method named
        // after it.
        if (holder instanceof VHItem) {
            configureVHItemHolder((VHItem) holder, holder.itemView.getContext(), position);
        } else if (holder instanceof VHHeader) {
            configureVHHeaderHolder((VHHeader) holder, position);
        } else if (holder instanceof VHSecondaryHeader) {
            configureVHSecondaryHeaderHolder((VHSecondaryHeader) holder, position);
        }
    }

    private void configureVHHeaderHolder(VHHeader holder, int position) {
        StatisticsMoneyType itemType = itemTypes.get(position);
        holder.headerTitle.setText(getStringForType(itemType));
    }

    private void configureVHSecondaryHeaderHolder(VHSecondaryHeader holder, int position) {
        StatisticsMoneyType itemType = itemTypes.get(position);
        holder.headerTitle.setText(getStringForType(itemType));
    }

    private void configureVHItemHolder(VHItem holder, Context context, int position) {
        final StatisticsMoneyType itemType = itemTypes.get(position);
        // Rounds to one decimal, half up. For example, 12.345 becomes 12.3 and 12.35 becomes 12.4.
        final BigDecimal amount = getAmountForType(itemType).setScale(1, BigDecimal.ROUND_HALF_UP);
        final String stringAmount = String.valueOf(amount);

        holder.icon.setImageResource(getIconForType(itemType));
        holder.itemName.setText(getStringForType(itemType));

        // Positions 2 and 3 are the income rows, the rest are expenses
        if (position == 2 || position == 3) {
            // The sign is added here as text, for example "+12.3" in green for income or "-5.0" in
            // red for an expense.
            holder.itemAmount.setText("+".concat(stringAmount));
            holder.itemAmount.setTextColor(context.getResources().getColor(R.color.colorDarkGreen));
        } else {
            holder.itemAmount.setText("-".concat(stringAmount));
            holder.itemAmount.setTextColor(context.getResources().getColor(R.color.colorDarkRed));
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener receives the rounded amount without the sign prefix, so income and
                // expense rows with the same value report the same number.
                mListener.statisticsMoneyClicked(amount);
            }
        });
    }

    /**
     * Covers every entry in itemTypes, headers included; any other type returns 0.
     */
    private @StringRes
    int getStringForType(StatisticsMoneyType itemType) {
        switch (itemType) {
            case HEADER_MAIN:
                return R.string.statistics_money_title;
            case HEADER_INCOME:
                return R.string.statistics_money_income_title;
            case INCOME_TRIBUTE:
                return R.string.main_menu_title_tribute;
            case INCOME_GOLD_MINES:
                return R.string.statistics_money_income_gold_mine;
            case HEADER_EXPENSES:
                return R.string.statistics_money_expenses_title;
            case EXPENSES_DRILL:
                return R.string.statistics_money_expenses_drill;
            case EXPENSES_OFFICERS:
                return R.string.statistics_money_expenses_officers;
            case EXPENSES_EMBASSIES:
                return R.string.statistics_money_expenses_embassies;
            case EXPENSES_STORAGES:
                return R.string.storage_title;
            case EXPENSES_RESEARCHES:
                return R.string.menu_title_research;
            default:
                return 0;
        }
    }

    /**
     * Only item rows reach this method, so headers fall to the default 0.
     */
    private @DrawableRes
    int getIconForType(StatisticsMoneyType itemType) {
        switch (itemType) {
            case INCOME_TRIBUTE:
                return R.drawable.ic_statistics_money_taxes;
            case INCOME_GOLD_MINES:
                return R.drawable.ic_statisticks_money_mine;
            case EXPENSES_DRILL:
                return R.drawable.ic_statistics_money_training;
            case EXPENSES_OFFICERS:
                return R.drawable.ic_statistics_money_commanders;
            case EXPENSES_EMBASSIES:
                return R.drawable.ic_statistics_money_embassy;
            case EXPENSES_STORAGES:
                return R.drawable.ic_statistics_money_stock;
            case EXPENSES_RESEARCHES:
                return R.drawable.ic_statistics_money_research;
            default:
                return 0;
        }
    }

    /**
     * Headers and other types give zero, so any non-item row that reached item binding would show
     * 0.0.
     */
    private BigDecimal getAmountForType(StatisticsMoneyType itemType) {
        switch (itemType) {
            case INCOME_TRIBUTE:
                return statisticsGold.getBudgetTributeIncome();
            case INCOME_GOLD_MINES:
                return statisticsGold.getBudgetGoldMineIncome();
            case EXPENSES_DRILL:
                return statisticsGold.getBudgetDrillCosts();
            case EXPENSES_OFFICERS:
                return statisticsGold.getBudgetOfficersCosts();
            case EXPENSES_EMBASSIES:
                return statisticsGold.getBudgetEmbassyCosts();
            case EXPENSES_STORAGES:
                return statisticsGold.getBudgetStockCosts();
            case EXPENSES_RESEARCHES:
                return statisticsGold.getBudgetResearchCosts();
            default:
                return BigDecimal.ZERO;
        }
    }

    /**
     * Does not notify the adapter; visible rows change only when they are next bound.
     */
    public void setStatisticsGold(StatisticsGold statisticsGold) {
        this.statisticsGold = statisticsGold;
    }

    @Override
    public int getItemCount() {
        // Always ten rows, fixed by the static list.
        return itemTypes.size();
    }

    public interface OnClickListener {
        void statisticsMoneyClicked(BigDecimal amount);
    }

    /**
     * Positions 1 and 4 are HEADER_INCOME and HEADER_EXPENSES in itemTypes; everything except 0, 1
     * and 4 is an item row.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_HEADER_MAIN;
        } else if (position == 1 || position == 4) {
            return TYPE_HEADER_SECONDARY;
        } else {
            return TYPE_ITEM;
        }
    }

    /**
     * Item row with the type's icon, its title and the signed amount.
     */
    private class VHItem extends RecyclerView.ViewHolder {
        ImageView icon;
        OpenSansTextView itemAmount;
        OpenSansTextView itemName;

        public VHItem(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            itemAmount = itemView.findViewById(R.id.itemAmount);
            itemName = itemView.findViewById(R.id.itemName);
        }
    }

    /**
     * Never instantiated by onCreateViewHolder, which uses VHHeader for both header kinds.
     */
    private class VHSecondaryHeader extends RecyclerView.ViewHolder {

        OpenSansTextView headerTitle;

        public VHSecondaryHeader(View itemView) {
            super(itemView);
            headerTitle = itemView.findViewById(R.id.headerTitle);
        }
    }

    /**
     * Used for both the main and the secondary headers; only the title is set.
     */
    private class VHHeader extends RecyclerView.ViewHolder {

        OpenSansTextView headerTitle;

        public VHHeader(View itemView) {
            super(itemView);
            headerTitle = itemView.findViewById(R.id.headerTitle);
        }
    }


}
