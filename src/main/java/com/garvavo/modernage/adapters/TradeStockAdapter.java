/*
 * Lists the player's stock of every resource type in a RecyclerView, one row per ResourcesType
 * index. Each bind looks up the type's name, the player's current amount and the type's icon,
 * colours the amount, and hides the divider under the final row.
 */
package com.garvavo.modernage.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.modernage.R;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.enums.ResourcesType;
import com.garvavo.modernage.factories.IconFactory;
import com.garvavo.modernage.factories.StringsFactory;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.utils.NumberHelp;
import com.garvavo.modernage.widgets.OpenSansTextView;

import java.math.BigDecimal;

public class TradeStockAdapter extends RecyclerView.Adapter<TradeStockAdapter.ViewHolder> {

    private LayoutInflater mInflater;

    public TradeStockAdapter() {
        // The inflater is built once from the game controller's context rather than from the
        // parent view.
        this.mInflater = LayoutInflater.from(GameEngineController.getContext());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.rv_item_trade_stock, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        holder.typeName.setText(StringsFactory.getProduction(ResourcesType.get(position)));
        NumberHelp.set(holder.value, PlayerCountry.getInstance().getResourcesByType(ResourcesType.get(position)));
        holder.typeImage.setImageResource(IconFactory.getResourceTrade(ResourcesType.get(position)));
        // Amounts of at least 1 are shown in dark green; anything below, such as 0 or 0.5, is
        // shown in dark grey.
        if(PlayerCountry.getInstance().getResourcesByType(ResourcesType.get(position)).compareTo(BigDecimal.ONE) >= 0) {
            holder.value.setTextColor(ContextCompat.getColor(GameEngineController.getContext(), R.color.colorDarkGreen));
        } else {
            holder.value.setTextColor(ContextCompat.getColor(GameEngineController.getContext(), R.color.colorDarkGrey));
        }
        // The divider is set in both branches because a recycled holder may still carry the other
        // state.
        if (position == ResourcesType.size() - 1) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public int getItemCount() {
        // The row count follows ResourcesType.size(), so each adapter position is used directly as
        // a ResourcesType.get index.
        return ResourcesType.size();
    }

    /**
     * Caches the four views of one row so binding does no repeated lookups.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        OpenSansTextView typeName;
        OpenSansTextView value;
        ImageView typeImage;
        View divider;

        public ViewHolder(View itemView) {
            super(itemView);
            typeName = itemView.findViewById(R.id.typeName);
            value = itemView.findViewById(R.id.value);
            typeImage = itemView.findViewById(R.id.typeImage);
            divider = itemView.findViewById(R.id.divider);
        }
    }
}
