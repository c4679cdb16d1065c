/*
 * Lists every ministry as two rows: an item row showing the ministry's gold spending as a negative
 * red amount, and a divider row with an arrow. Tapping either row flips that ministry's expanded
 * flag in a shared map and rebinds the whole list. When a ministry is expanded, its item row fills
 * its openView with an empty-recycler layout. It then attaches a nested
 * IncomeGoldStatisticMinistryPartAdapter for that ministry and passes the same listener down. Rows
 * 2k and 2k+1 both belong to ministry k, so each bind method finds its ministry with position / 2.
 */
package com.garvavo.modernage.adapters;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.garvavo.modernage.R;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.MinistriesController;
import com.garvavo.modernage.enums.MinistriesType;
import com.garvavo.modernage.factories.MinistryResourcesFactory;
import com.garvavo.modernage.factories.StringsFactory;
import com.garvavo.modernage.utils.DisplayMetricsHelper;
import com.garvavo.modernage.utils.OnOneClickListener;
import com.garvavo.modernage.widgets.OpenSansTextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IncomeGoldStatisticMinistryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type constants: even positions are item rows and odd positions are divider rows, as
     * decided in getItemViewType.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_DIVIDER = 1;
    private List<MinistriesType.Ministries> ministriesTypes;
    private LayoutInflater mInflater;
    /**
     * Not called in this adapter itself; it is handed to each nested part adapter built for an
     * expanded ministry.
     */
    public IncomeGoldStatisticAdapter.OnClickListener mListener;
    /**
     * Expanded state per ministry, shared by the item and divider rows of that ministry. The
     * constructor fills it with false for every constant, so the unboxing in the bind methods and
     * click handlers finds a value for each listed ministry.
     */
    private Map<MinistriesType.Ministries, Boolean> isMinistryClick = new HashMap<>();

    public IncomeGoldStatisticMinistryAdapter(Context context,
                                              IncomeGoldStatisticAdapter.OnClickListener listener) {
        mInflater = LayoutInflater.from(context);
        // Takes all enum constants in declaration order, and that order is the on-screen order of
        // the ministries.
        ministriesTypes = new ArrayList<>(Arrays.asList(MinistriesType.Ministries.values()));
        for (MinistriesType.Ministries ministries : ministriesTypes) {
            isMinistryClick.put(ministries, false);
        }
        mListener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Only TYPE_ITEM gets the item layout; every other view type, which in practice is
        // TYPE_DIVIDER, gets the divider layout.
        if (viewType == TYPE_ITEM) {
            View view = mInflater.inflate(R.layout.rv_item_income_gold, parent, false);
            return new ViewHolder(view);
        } else {
            View view = mInflater.inflate(R.layout.rv_item_military_campaign_divider, parent, false);
            return new VHDivider(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolder) {
            configureViewHolder((ViewHolder) holder, position);
        } else if (holder instanceof VHDivider) {
            configureVHDivider((VHDivider) holder, position);
        }
    }

    public void configureViewHolder(@NonNull ViewHolder holder, int position) {
        // Maps the row to its ministry; for example, position 4 gives index 2, and so does the
        // divider at position 5.
        final MinistriesType.Ministries ministries = ministriesTypes.get(position / 2);

        // The boolean chooses between the ministry's name string resource (false) and its icon
        // drawable (true).
        holder.incomeName.setText(MinistryResourcesFactory.getDepartmentRes(ministries, false));
        holder.resourceImage.setImageResource(MinistryResourcesFactory.getDepartmentRes(ministries, true));

        if (isMinistryClick.get(ministries)) {
            holder.lastLine.setVisibility(View.VISIBLE);
            holder.openView.setVisibility(View.VISIBLE);

            // Holders are recycled, so the old content is cleared first; otherwise each rebind of
            // an expanded row would stack another inflated layout.
            holder.openView.removeAllViews();
            holder.openView.addView(mInflater.inflate(R.layout.fragment_empty_recycler_view, null, true));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // The 10dp bottom margin applies only while the row is expanded; the collapsed path
            // below resets the params without it.
            params.setMargins(0, 0, 0, DisplayMetricsHelper.dpToPx(10));
            holder.openView.setLayoutParams(params);

            Context context = GameEngineController.getContext();
            RecyclerView recyclerView = holder.openView.findViewById(R.id.emptyRecView);
            // A new nested adapter and layout manager are created on every bind of an expanded
            // row, so the department list always reflects current data.
            recyclerView.setAdapter(new IncomeGoldStatisticMinistryPartAdapter(context,
                    ministries, mListener));
            LinearLayoutManager layoutManager = new LinearLayoutManager((context));
            recyclerView.setLayoutManager(layoutManager);

        } else {
            holder.lastLine.setVisibility(View.GONE);
            holder.openView.setVisibility(View.GONE);
        }

        // The listener is set again on every bind so that it captures the ministry for this
        // position, not the one a recycled holder last showed.
        holder.resourceLayout.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                isMinistryClick.put(ministries, !isMinistryClick.get(ministries));
                // Rebinding everything updates both this ministry's item row (expanded area) and
                // its divider row (arrow) together.
                notifyDataSetChanged();
                delayedReset();
            }
        });

        // Clears the margin that an earlier expanded bind may have left on this recycled holder.
        if (!isMinistryClick.get(ministries)) {
            holder.openView.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }

        // Every item row gets 7dp side margins and a 10dp bottom margin, whether or not it is
        // expanded.
        LinearLayout.LayoutParams positiveParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        positiveParams.setMargins(DisplayMetricsHelper.dpToPx(7), 0, DisplayMetricsHelper.dpToPx(7),
                DisplayMetricsHelper.dpToPx(10));
        holder.resourceLayout.setLayoutParams(positiveParams);

        // Spending is shown as a cost. For example, a spending of 250 becomes -250 before
        // formatting.
        BigDecimal constructionCost = BigDecimal.valueOf(MinistriesController.getInstance()
                .getGoldSpendingForMinistry(ministries)).negate();

        holder.incomeValue.setText(StringsFactory.getDecimalSpaceFormat(constructionCost));
        holder.incomeValue.setTextColor(ContextCompat.getColor(GameEngineController.getContext(),
                R.color.colorDarkRed));
    }

    /**
     * Uses the same position / 2 mapping as the item row, so position 5 controls ministry 2.
     */
    public void configureVHDivider(@NonNull VHDivider holder, int position) {
        final MinistriesType.Ministries ministries = ministriesTypes.get(position / 2);

        // The arrow points down while the ministry is collapsed and up while it is expanded.
        if (!isMinistryClick.get(ministries)) {
            holder.arrow.setImageResource(R.drawable.ic_campaigns_arrow_down);
        } else {
            holder.arrow.setImageResource(R.drawable.ic_campaigns_arrow_up);
        }

        holder.divider.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                // Toggles the same flag as tapping the item row, so either row opens or closes the
                // ministry.
                isMinistryClick.put(ministries, !isMinistryClick.get(ministries));
                notifyDataSetChanged();
                delayedReset();
            }
        });
    }

    // Each ministry takes two rows: its item followed by its divider
    @Override
    public int getItemViewType(int position) {
        // For example, with 3 ministries there are 6 rows, and position 3 is the divider of
        // ministry 1.
        final boolean isDivider = (position % 2 == 1);
        if (isDivider) {
            return TYPE_DIVIDER;
        }
        return TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        // Two rows per ministry: the item row and its divider.
        return ministriesTypes.size() * 2;
    }

    /**
     * Holds the divider arrow and the container that receives taps.
     */
    private class VHDivider extends RecyclerView.ViewHolder {
        ImageView arrow;
        RelativeLayout divider;

        private VHDivider(View itemView) {
            super(itemView);
            arrow = itemView.findViewById(R.id.dividerArrow);
            divider = itemView.findViewById(R.id.dividerContainer);
        }
    }

    /**
     * openView hosts the nested department list, and lastLine is shown only while the row is
     * expanded.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {
        OpenSansTextView incomeName;
        OpenSansTextView incomeValue;
        ImageView resourceImage;
        LinearLayout resourceLayout;
        FrameLayout openView;
        LinearLayout lastLine;

        private ViewHolder(View itemView) {
            super(itemView);
            incomeName = itemView.findViewById(R.id.incomeName);
            incomeValue = itemView.findViewById(R.id.incomeValue);
            resourceImage = itemView.findViewById(R.id.resourceImage);
            resourceLayout = itemView.findViewById(R.id.resourceLayout);
            openView = itemView.findViewById(R.id.openView);
            lastLine = itemView.findViewById(R.id.lastLine);
        }
    }
}
