/*
 * Lists the buildable items of a ministry and shows, for each one, the owned amount, the size of
 * its build queue and the queue's end time. Build, instant-build, cancel and info taps are handed
 * to the OnClickListener given by the owner. When the first item is a house-communal building,
 * every row uses view type 2, a wider layout that also shows how many buildings are still missing;
 * all other lists use the round view type 1. End times come from a per-item cache filled in the
 * constructor and refreshed only by updateEndDate, while amounts and queue sizes are read from
 * PlayerCountry and MinistryProductionController on each bind.
 */
package com.garvavo.modernage.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.modernage.R;
import com.garvavo.modernage.activities.DraftActivity;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.InteractiveController;
import com.garvavo.modernage.controllers.MinistryProductionController;
import com.garvavo.modernage.enums.MinistriesType;
import com.garvavo.modernage.factories.MinistryResourcesFactory;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.utils.DisplayMetricsHelper;
import com.garvavo.modernage.utils.NumberHelp;
import com.garvavo.modernage.utils.OnOneClickListener;
import com.garvavo.modernage.widgets.OpenSansTextView;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.List;

public class MinistryProductionAdapter extends RecyclerView.Adapter<MinistryProductionAdapter.ViewHolder> {

    private LayoutInflater mInflater;
    private OnClickListener mListener;

    /**
     * Item enums of one ministry. The list must not be empty, because the constructor reads its
     * first element.
     */
    private List<Enum> menuItemTypes;
    /**
     * HOUSE_COMMUNAL when the first item is a house-communal building, otherwise null. It picks
     * the view type for every row.
     */
    private MinistriesType.Ministries ministriesType;
    /**
     * Cached end-time text per item, read on bind instead of asking the controller each time.
     */
    private HashMap<Enum, String> endDate;

    public MinistryProductionAdapter(Context context, OnClickListener listener, List<Enum> menuItemTypes) {
        this.mInflater = LayoutInflater.from(context);
        this.mListener = listener;
        this.menuItemTypes = menuItemTypes;
        if (menuItemTypes.get(0) instanceof MinistriesType.HouseCommunal.Build) {
            ministriesType = MinistriesType.Ministries.HOUSE_COMMUNAL;
        }
        endDate = new HashMap<>();
        updateEndDate();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view;
        // Type 2 inflates the production layout, which has a name, a cancel button and a building
        // count; type 1 inflates the round layout.
        if (viewType == 2) {
            view = mInflater.inflate(R.layout.rv_item_ministry_production, viewGroup, false);
        } else {
            view = mInflater.inflate(R.layout.rv_item_build_round, viewGroup, false);
        }
        final ViewHolder holder = new ViewHolder(view, viewType);

            // Listeners are attached once per holder and read the current adapter position on each
            // click, so they stay correct after items move. A click at NO_POSITION is dropped, and
            // build and instant taps are ignored while DraftActivity.isClicked is set.
            OnOneClickListener itemClickListener = new OnOneClickListener() {
                @Override
                public void onOneClick(View view) {
                    int position = holder.getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) return;
                    if (!DraftActivity.isClicked) {
                        mListener.buildButtonClicked(menuItemTypes.get(position), holder.getAdapterPosition());
                    }
                }
            };
            // Type 2 builds only from its build button and has a cancel button; type 1 builds when
            // the whole row is tapped.
            if (viewType == 2) {
                holder.buildButton.setOnClickListener(itemClickListener);
                holder.buildCancelButton.setOnClickListener(clickedView -> {
                    int positionCancelButton = holder.getAdapterPosition();
                    if (positionCancelButton == RecyclerView.NO_POSITION) return;
                    mListener.cancelButtonClicked(positionCancelButton);
                });
            } else {
                holder.itemView.setOnClickListener(itemClickListener);
            }

        holder.buildInstantButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                int positionInstantButton = holder.getAdapterPosition();
                if (positionInstantButton == RecyclerView.NO_POSITION) return;
                if (!DraftActivity.isClicked) {
                    mListener.instantButtonClicked(positionInstantButton);
                }
            }
        });

        // Info is not gated by DraftActivity.isClicked. Instead, onBindViewHolder makes the icon
        // unclickable while an interactive step is running.
        holder.infoButton.setOnClickListener(clickedView -> {
            int position = holder.getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) return;
            mListener.infoButtonClicked(menuItemTypes.get(position));
        });

        return holder;
    }

    /**
     * Returns the item enum at an adapter position, such as the positions passed to the listener
     * callbacks.
     */
    public Enum getMinistryType(int position) {
        return menuItemTypes.get(position);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Enum menuItemType = menuItemTypes.get(position);

        holder.buildTypeIcon.setImageResource(MinistryResourcesFactory.getProductionMinistry(menuItemType, true));
        PlayerCountry country = PlayerCountry.getInstance();
        // Set here for both types, but type 2 rows overwrite it further down with the
        // missing-building text.
        holder.buildCount.setText(String.valueOf(country.getMinistryBuildingByType(menuItemType).getAmount()));

        // Round rows under the Arabic locale shrink both counters to the tiny font size. Type 2
        // rows are skipped because they have no buildCountTwo.
        if (holder.getItemViewType() != 2 &&  GameEngineController.getString(R.string.curent_locale).equals("ar")) {
            holder.buildCount.setTextSize(DisplayMetricsHelper.pxToDp((int) GameEngineController.getContext().getResources().getDimension(R.dimen.font_tiny)));
            holder.buildCountTwo.setTextSize(DisplayMetricsHelper.pxToDp((int) GameEngineController.getContext().getResources().getDimension(R.dimen.font_tiny)));
        }

        MinistryProductionController controller = MinistryProductionController.getInstance();
        BigInteger count = controller.getQueueSize(menuItemType);

        // Without sea access the sea port row is dimmed, but its listeners still fire.
        if (menuItemType == MinistriesType.Infrastructure.Build.SEA_PORT && !PlayerCountry.getInstance().isSeaAccess()) {
            holder.itemView.setAlpha(0.5f);
        } else {
            holder.itemView.setAlpha(1f);
        }

        // With an empty queue, type 2 dims instant and cancel and disables cancel, while type 1
        // hides the instant button and the +N counter. The non-empty branch undoes each of these,
        // which recycled views need.
        if (count.equals(BigInteger.ZERO)) {
            if (holder.getItemViewType() == 2) {
                holder.buildInstantButton.setAlpha(0.5f);
                holder.buildCancelButton.setAlpha(0.5f);
                holder.buildCancelButton.setClickable(false);
            } else {
                holder.buildInstantButton.setVisibility(View.GONE);
                holder.buildCountTwo.setVisibility(View.GONE);
            }
            // House-communal rows hide the time field. Other rows show the item name in it with no
            // background.
            if (ministriesType != null && ministriesType.equals(MinistriesType.Ministries.HOUSE_COMMUNAL)) {
                holder.buildTime.setVisibility(View.GONE);
            } else {
                holder.buildTime.setVisibility(View.VISIBLE);
                holder.buildTime.setText(MinistryResourcesFactory.getProductionMinistry(menuItemType, false));
                holder.buildTime.setBackground(null);
            }
        } else {
            if (holder.getItemViewType() == 2) {
                holder.buildInstantButton.setAlpha(1f);
                holder.buildCancelButton.setAlpha(1f);
                holder.buildCancelButton.setClickable(true);
            } else {
                holder.buildCountTwo.setVisibility(View.VISIBLE);
                // For example, a queue of 3 shows "+3".
                holder.buildCountTwo.setText(new StringBuilder("+" + count));
            }
            holder.buildTime.setVisibility(View.VISIBLE);
            holder.buildInstantButton.setVisibility(View.VISIBLE);
            // Taken from the cache, so it shows the time from the last updateEndDate call.
            holder.buildTime.setText(endDate.get(menuItemType));

            if (ministriesType != null && ministriesType.equals(MinistriesType.Ministries.HOUSE_COMMUNAL)) {
                holder.buildTime.setBackground(GameEngineController.getContext().getResources().getDrawable(R.drawable.bg_industry_build_time));
            } else {
                holder.buildTime.setBackground(GameEngineController.getContext().getResources().getDrawable(R.drawable.bg_textview_build_time));
            }
        }

        // House-communal rows show the missing building count and the queued amount
        if (holder.getItemViewType() == 2) {
            holder.buildingName.setText(holder.buildingName.getContext().getString(MinistryResourcesFactory.getProductionMinistry(menuItemTypes.get(position), false)).concat(": "));
            // The missing count is the required number of communal buildings minus the amount
            // owned; for example, 120 required and 100 owned gives 20.
            BigInteger countBuilding = MinistryProductionController.calculateCountCommunalBuildings(menuItemType);
            BigInteger populationCurrent = new BigInteger(String.valueOf(country.getMinistryBuildingByType(menuItemType).getAmount()));
            BigInteger populationCurrentOne = countBuilding.subtract(populationCurrent);

            // A positive shortfall is shown in red, formatted by NumberHelp. Zero or a surplus
            // shows a white 0.
            int color =  populationCurrentOne.signum() == 1 ?  R.color.colorRedProduction :  R.color.colorWhite;
            String populationCurrentOneStr = populationCurrentOne.signum() == 1 ?  NumberHelp.get(populationCurrentOne) : 0 + "";

            // When items are queued, their count is appended in green brackets. It is negated
            // before formatting, so 5 queued is passed to NumberHelp as -5.
            holder.buildCount.setText(Html.fromHtml("<font color='" + ContextCompat.getColor(holder.buildCount.getContext(),  color) + "'>" + populationCurrentOneStr + "</font>"
                    + (controller.getMinistryBuildingQueueSizeItemsByType(menuItemType).signum() == 1 ?  "<font color='" + ContextCompat.getColor(holder.buildCount.getContext(), R.color.colorGreen) + "'>"
                    + " (" + NumberHelp.get((controller.getMinistryBuildingQueueSizeItemsByType(menuItemType).multiply(BigInteger.valueOf(-1)))) + ")" + "</font>" : "")));
        }

        // Info is clickable only while the interactive step is 0.
        if (InteractiveController.getInstance().getStep() != 0) {
            holder.infoButton.setClickable(false);
        } else {
            holder.infoButton.setClickable(true);
        }
    }

    /**
     * Recomputes every item's end time from the controller. Rows already bound show new values
     * only after they are rebound.
     */
    public void updateEndDate() {
        for (Enum ministryBuildMenuItem : menuItemTypes) {
            endDate.put(ministryBuildMenuItem,
                    MinistryProductionController.getInstance().getEndDate(ministryBuildMenuItem));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // All rows share one type, decided by ministriesType.
        if (ministriesType == MinistriesType.Ministries.HOUSE_COMMUNAL) {
            return 2;
        } else {
            return 1;
        }
    }

    @Override
    public int getItemCount() {
        return menuItemTypes.size();
    }

    /**
     * Callbacks for row taps. Build and info receive the item enum, while instant and cancel
     * receive only the adapter position, which getMinistryType maps back to the enum.
     */
    public interface OnClickListener {
        void buildButtonClicked(Enum type, int position);

        void instantButtonClicked(int position);

        void cancelButtonClicked(int position);

        void infoButtonClicked(Enum type);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView buildTypeIcon;
        ImageView infoButton;
        View buildButton;
        OpenSansTextView buildCount;
        OpenSansTextView buildTime;
        OpenSansTextView buildCountTwo;
        ImageView buildInstantButton;
        OpenSansTextView buildingName;
        ImageView buildCancelButton;

        /**
         * Views that exist in only one layout are looked up only for that type. buildCancelButton
         * and buildingName stay null on type 1, and buildCountTwo stays null on type 2, so bind
         * code checks the view type before touching them.
         */
        public ViewHolder(View itemView, int viewType) {
            super(itemView);
            buildTypeIcon = itemView.findViewById(R.id.buildTypeIcon);
            infoButton = itemView.findViewById(R.id.infoButton);
            buildButton = itemView.findViewById(R.id.buildButton);
            buildCount = itemView.findViewById(R.id.buildCount);
            buildTime = itemView.findViewById(R.id.buildTime);
            buildInstantButton = itemView.findViewById(R.id.buildInstantButton);
            buildCount.setVisibility(View.VISIBLE);
            if (viewType == 2) {
                buildCancelButton = itemView.findViewById(R.id.buildCancelButton);
                buildingName = itemView.findViewById(R.id.houseType);
            } else {
                buildCountTwo = itemView.findViewById(R.id.buildCountTwo);
                buildCountTwo.setVisibility(View.VISIBLE);
            }
        }
    }
}
