/*
 * Binds a list of TradeDeal objects into RecyclerView rows showing the traded resource's icon,
 * amount, price and the partner country's emblem. The icon is chosen by mapping the deal's
 * resource type first to an industry and then to a resource within that industry. The list is held
 * by reference and replaced only through refreshTradeDeals. Row taps reach an OnTradeClickListener
 * only if one was set before the row was bound.
 */
package com.garvavo.modernage.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.modernage.R;
import com.garvavo.modernage.enums.IndustryType;
import com.garvavo.modernage.factories.EmblemFactory;
import com.garvavo.modernage.factories.IconFactory;
import com.garvavo.modernage.interfaces.OnTradeClickListener;
import com.garvavo.modernage.models.TradeDeal;
import com.garvavo.modernage.utils.NumberHelp;
import com.garvavo.modernage.widgets.OpenSansTextView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

public class TradeAdapter extends RecyclerView.Adapter<TradeAdapter.ViewHolder> {

    private LayoutInflater mInflater;
    private List<TradeDeal> deals;

    private OnTradeClickListener onTradeClickListener;

    public TradeAdapter(Context context, List<TradeDeal> deals) {
        this.mInflater = LayoutInflater.from(context);
        this.deals = deals;
    }

    public void setOnTradeClickListener(OnTradeClickListener onTradeClickListener) {
        this.onTradeClickListener = onTradeClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.rv_item_trade, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final TradeDeal deal = deals.get(position);

        // Covers the fossil, food and military industries. Each branch converts the same resource
        // type with the matching IndustryType helper before looking up the report icon.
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
        }

        NumberHelp.set(holder.quantity, deal.getAmount());

        BigDecimal price = deal.getPrice();

        // compareTo ignores scale, so 0.75 shows "<1", while 1.00 compares equal to ONE and goes
        // to the formatter with zero and HALF_UP rounding.
        if (price.compareTo(BigDecimal.ONE) < 0) {
            holder.price.setText("<1");
        } else {
            NumberHelp.set(holder.price, price, 0, RoundingMode.HALF_UP);
        }

        // A country id of -1 marks a deal with no country; such rows show the emblem for the fixed
        // id 181 instead.
        if (deal.getCountryId() != -1) {
            holder.country.setImageBitmap(
                    EmblemFactory.ourInstance().getEmblemById(deal.getCountryId()));
        } else {
            holder.country.setImageBitmap(
                    EmblemFactory.ourInstance().getEmblemById(181));
        }

        // Position and deal are captured at bind time, so the callback gets the values this row
        // was last bound with.
        if (onTradeClickListener != null) {
            holder.itemView.setOnClickListener(view ->
                    onTradeClickListener.onItemClicked(position, deal));
        }
    }

    @Override
    public int getItemCount() {
        return deals.size();
    }

    /**
     * Swaps the list reference only. No notify call happens here, so the caller has to trigger one
     * for the RecyclerView to redraw.
     */
    public void refreshTradeDeals(List<TradeDeal> deals) {
        this.deals = deals;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView product;
        OpenSansTextView quantity;
        OpenSansTextView price;
        ImageView country;

        public ViewHolder(View itemView) {
            super(itemView);

            product = itemView.findViewById(R.id.product);
            quantity = itemView.findViewById(R.id.quantity);
            price = itemView.findViewById(R.id.price);
            country = itemView.findViewById(R.id.country);
        }
    }
}
