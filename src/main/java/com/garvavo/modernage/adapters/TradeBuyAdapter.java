/*
 * Shows purchase deals as RecyclerView rows with resource icon, amount, price, seller emblem and
 * the date the goods arrive. Each row looks up the deal's caravan through CaravanController. While
 * that caravan still has days left, the product image and a visible instant-build button send an
 * INSTANT_BUILD event for the caravan; otherwise the product image opens the deal through the
 * OnTradeClickListener. While the additional tutorial runs, the instant-build taps and the
 * whole-row tap advance the tutorial and check the TUTORIAL_TRADE mission instead.
 */
package com.garvavo.modernage.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.garvavo.modernage.R;
import com.garvavo.modernage.controllers.CaravanController;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.InteractiveController;
import com.garvavo.modernage.controllers.MissionsController;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.enums.IndustryType;
import com.garvavo.modernage.enums.MilitaryActionType;
import com.garvavo.modernage.enums.MissionType;
import com.garvavo.modernage.factories.EmblemFactory;
import com.garvavo.modernage.factories.IconFactory;
import com.garvavo.modernage.interfaces.OnTradeClickListener;
import com.garvavo.modernage.models.Caravan;
import com.garvavo.modernage.models.TradeDeal;
import com.garvavo.modernage.utils.BundleUtil;
import com.garvavo.modernage.utils.NumberHelp;
import com.garvavo.modernage.utils.OnOneClickListener;
import com.garvavo.modernage.widgets.OpenSansTextView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

public class TradeBuyAdapter extends RecyclerView.Adapter<TradeBuyAdapter.ViewHolder> {

    private LayoutInflater mInflater;
    private List<TradeDeal> deals;

    private OnTradeClickListener onTradeClickListener;

    public TradeBuyAdapter(Context context, List<TradeDeal> deals) {
        this.mInflater = LayoutInflater.from(context);
        this.deals = deals;
    }

    /**
     * Uses the deal's own id rather than its position as the item id.
     */
    @Override
    public long getItemId(int position) {
        return deals.get(position).getId();
    }

    public void setOnTradeClickListener(OnTradeClickListener onTradeClickListener) {
        this.onTradeClickListener = onTradeClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.rv_item_trade_buy, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final TradeDeal deal = deals.get(position);

        // Maps the resource type to its industry, then to the resource within it, to pick the
        // report icon. The default branch sets no icon for other industries.
        switch (IndustryType.getInd(deal.getResType())) {
            case FOSSIL:
                holder.product.setImageResource(IconFactory.getResourceReport(
                        IndustryType.getFossil(deal.getResType())));
                break;

            case FOOD:
                holder.product.setImageResource(IconFactory.getResourceReport(
                        IndustryType.getFood(deal.getResType())));
                break;

            case MILITARY:
                holder.product.setImageResource(IconFactory.getResourceReport(
                        IndustryType.getMilitary(deal.getResType())));
                break;

            default:
                break;
        }

        NumberHelp.set(holder.quantity, deal.getAmount());

        BigDecimal price = deal.getPrice();

        // 0.75 shows "<1", while 1.00 compares equal to ONE and is formatted with zero and HALF_UP
        // rounding.
        if (price.compareTo(BigDecimal.ONE) < 0) {
            holder.price.setText("<1");
        } else {
            NumberHelp.set(holder.price, price, 0, RoundingMode.HALF_UP);
        }

        // Glide loads the emblem bitmap returned for the deal's country id, using the engine's
        // context rather than the view's.
        Glide.with(GameEngineController.getContext())
                .load(EmblemFactory.ourInstance().getEmblemById(deal.getCountryId()))
                .into(holder.country);

        // A null date shows a dash, so a recycled row never keeps another deal's date.
        if (deal.getDateOfReceipt() != null) {
            holder.dateOfReceipt.setText(deal.getDateOfReceipt());
        } else {
            holder.dateOfReceipt.setText("-");
        }

        Caravan caravan = CaravanController.getInstance().getCaravanById(deal.getCaravanId());

        // A missing caravan, or one with 0 days left, hides the instant button, and tapping the
        // product opens the deal instead.
        if (caravan != null && caravan.getDaysLeft() > 0) {
            OnOneClickListener onOneClickListener = new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    if (InteractiveController.getInstance().isAdditionalTutorialStarted()) {
                        proceedTutorial();
                    } else {
                        // The bundle carries the TRADE_ACTIVITY type name and the deal's caravan
                        // id.
                        GameEngineController.onEvent(EventType.INSTANT_BUILD,
                                new BundleUtil()
                                        .type(MilitaryActionType.TRADE_ACTIVITY.name())
                                        .id(deal.getCaravanId())
                                        .get());
                    }
                }
            };

            holder.buildInstantButton.setVisibility(View.VISIBLE);
            holder.product.setOnClickListener(onOneClickListener);
            holder.buildInstantButton.setOnClickListener(onOneClickListener);
        } else {
            holder.buildInstantButton.setVisibility(View.GONE);

            if (onTradeClickListener != null) {
                holder.product.setOnClickListener(view ->
                        onTradeClickListener.onItemClicked(position, deal));
            }
        }

        // The tutorial state is read at tap time, so the same bound row acts differently once the
        // tutorial ends, with no rebind needed.
        if (onTradeClickListener != null) {
            holder.itemView.setOnClickListener(view -> {
                if (InteractiveController.getInstance().isAdditionalTutorialStarted()) {
                    proceedTutorial();
                } else {
                    onTradeClickListener.onItemClicked(position, deal);
                }
            });
        }
    }

    /**
     * Advances the additional tutorial by one step and then reports the tutorial UI as loaded with
     * a null argument. It then asks MissionsController to check TUTORIAL_TRADE with its own name
     * and the value 1. The step is raised before the UI call.
     */
    private void proceedTutorial() {
        InteractiveController.getInstance().incAdditionalStep();
        InteractiveController.getInstance().missionTutorialUiLoaded(null);
        MissionsController.getController()
                .checkMissionForCompletion(
                        MissionType.TUTORIAL_TRADE,
                        MissionType.TUTORIAL_TRADE.toString(),
                        1);
    }

    @Override
    public int getItemCount() {
        return deals.size();
    }

    /**
     * Replaces the reference only. The caller must issue a notify call, and getItemId then reads
     * ids from the new list.
     */
    public void refreshTradeDeals(List<TradeDeal> deals) {
        this.deals = deals;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView product;
        OpenSansTextView quantity;
        OpenSansTextView price;
        ImageView country;
        OpenSansTextView dateOfReceipt;
        ImageView buildInstantButton;

        public ViewHolder(View itemView) {
            super(itemView);

            product = itemView.findViewById(R.id.product);
            quantity = itemView.findViewById(R.id.quantity);
            price = itemView.findViewById(R.id.price);
            country = itemView.findViewById(R.id.country);
            dateOfReceipt = itemView.findViewById(R.id.dateOfReceipt);
            buildInstantButton = itemView.findViewById(R.id.buildInstantButton);
        }
    }
}
