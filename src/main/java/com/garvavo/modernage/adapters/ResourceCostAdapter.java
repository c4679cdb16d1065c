package com.garvavo.modernage.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.modernage.R;
import com.garvavo.modernage.controllers.TributeController;
import com.garvavo.modernage.enums.OtherResourceType;
import com.garvavo.modernage.factories.IconFactory;
import com.garvavo.modernage.factories.TradeRatesFactory;
import com.garvavo.modernage.models.CostBuild;
import com.garvavo.modernage.models.MainResources;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.utils.NumberHelp;
import com.garvavo.modernage.widgets.OpenSansTextView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A price in resources: per-unit amounts by resource name, multiplied by count. It shows one row
 * per resource (red while the player holds too little, green for refunds) and pays, refunds and
 * prices the shortfall in gems for the dialogs and controllers that hold it.
 */
public class ResourceCostAdapter extends RecyclerView.Adapter<ResourceCostAdapter.ViewHolder> {

    /** Gold worth one gem when a shortfall is bought with gems. */
    private static final BigDecimal GOLD_PER_GEM = new BigDecimal(500);
    /** Days of waiting that one gem skips. */
    private static final BigDecimal DAYS_PER_GEM = new BigDecimal(2);

    private Context context;
    private List<ResourceCost> resourceCosts = new ArrayList<>();
    private BigDecimal count = BigDecimal.ONE;
    private boolean greenText;

    /** One resource of the price: its name (an enum constant name) and the per-unit amount. */
    public static class ResourceCost {
        public String type;
        public BigDecimal amount;

        ResourceCost(String type, BigDecimal amount) {
            this.type = type;
            this.amount = amount;
        }
    }

    public ResourceCostAdapter(Context context) {
        this.context = context;
    }

    public ResourceCostAdapter(Context context, int count) {
        this(context, BigDecimal.valueOf(count));
    }

    public ResourceCostAdapter(Context context, BigDecimal count) {
        this.context = context;
        this.count = count;
    }

    /** An adapter that is only paid or priced, never shown. */
    public ResourceCostAdapter(int count) {
        this.count = BigDecimal.valueOf(count);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context != null ? context : parent.getContext())
                .inflate(R.layout.rv_item_resource_cost, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ResourceCost cost = resourceCosts.get(position);
        BigDecimal total = total(cost);
        holder.icon.setImageResource(IconFactory.getResourceTrade(cost.type));
        NumberHelp.set(holder.value, total);
        int color;
        if (greenText) {
            color = R.color.colorDarkGreen;
        } else if (PlayerCountry.getInstance().getResourcesByType(cost.type).compareTo(total) < 0) {
            color = R.color.colorRed;
        } else {
            color = R.color.colorDarkGrey;
        }
        holder.value.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), color));
    }

    @Override
    public int getItemCount() {
        return resourceCosts.size();
    }

    /** Shows the rows in the given list, two to a line. */
    public void setRecyclerView(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new GridLayoutManager(recyclerView.getContext(), 2));
        recyclerView.setAdapter(this);
    }

    /** Adds an amount to the price; a resource already in it is summed. */
    public void addResource(String type, BigDecimal amount) {
        for (ResourceCost cost : resourceCosts) {
            if (cost.type.equals(type)) {
                cost.amount = cost.amount.add(amount);
                return;
            }
        }
        resourceCosts.add(new ResourceCost(type, amount));
    }

    public void addResource(Enum type, BigDecimal amount) {
        addResource(type.name(), amount);
    }

    public void addResource(Enum type, double amount) {
        addResource(type.name(), BigDecimal.valueOf(amount));
    }

    public void addResource(Enum type, long amount) {
        addResource(type.name(), BigDecimal.valueOf(amount));
    }

    public void addResource(CostBuild costBuild) {
        addResource(costBuild, 1.0);
    }

    /**
     * Adds a building or unit cost with every amount times the coefficient (a religion discount,
     * for example), rounded half up to whole units.
     */
    public void addResource(CostBuild costBuild, double coefficient) {
        for (Map.Entry<Enum, BigDecimal> entry : costBuild.getCostBuild().entrySet()) {
            BigDecimal amount = entry.getValue().multiply(BigDecimal.valueOf(coefficient)).setScale(0, RoundingMode.HALF_UP);
            if (amount.signum() > 0) {
                addResource(entry.getKey(), amount);
            }
        }
    }

    /** Adds the per-unit refund of a cancelled building or unit: its full cost. */
    public void addResourceCancel(CostBuild costBuild) {
        addResource(costBuild);
    }

    public void addResourceCancel(Enum type, int amount) {
        addResource(type, (long) amount);
    }

    public void removeAllResources() {
        resourceCosts.clear();
    }

    public List<ResourceCost> getResourceCosts() {
        return resourceCosts;
    }

    public List<ResourceCost> getNoSortResourceCosts() {
        return resourceCosts;
    }

    /** Orders the rows of the given list: gold first, then larger amounts before smaller ones. */
    public void getSortResourceCosts(List<ResourceCost> costs) {
        List<ResourceCost> sorted = new ArrayList<>(costs);
        sorted.sort((a, b) -> {
            boolean goldA = a.type.equals(OtherResourceType.GOLD.name());
            boolean goldB = b.type.equals(OtherResourceType.GOLD.name());
            if (goldA != goldB) {
                return goldA ? -1 : 1;
            }
            return b.amount.compareTo(a.amount);
        });
        resourceCosts = sorted;
    }

    public void setGreenText(boolean greenText) {
        this.greenText = greenText;
    }

    public BigDecimal getCount() {
        return count;
    }

    public void setCount(BigDecimal count) {
        this.count = count;
    }

    /** The gold part of the price for the current count. */
    public BigDecimal getGoldPrice() {
        for (ResourceCost cost : resourceCosts) {
            if (cost.type.equals(OtherResourceType.GOLD.name())) {
                return total(cost);
            }
        }
        return BigDecimal.ZERO;
    }

    public boolean isHaveAllResource() {
        PlayerCountry player = PlayerCountry.getInstance();
        for (ResourceCost cost : resourceCosts) {
            if (player.getResourcesByType(cost.type).compareTo(total(cost)) < 0) {
                return false;
            }
        }
        return true;
    }

    /** Takes the price for the current count from the player. */
    public void decAllResource() {
        PlayerCountry player = PlayerCountry.getInstance();
        for (ResourceCost cost : resourceCosts) {
            player.decResourcesByType(cost.type, total(cost));
        }
    }

    /** Gives the price for the current count to the player (refunds, purchases). */
    public void addAllResource() {
        PlayerCountry player = PlayerCountry.getInstance();
        for (ResourceCost cost : resourceCosts) {
            player.addResourcesByType(cost.type, total(cost));
        }
    }

    /** The largest count the player can pay for, as text for the quantity field. */
    public String maxAmountCount() {
        PlayerCountry player = PlayerCountry.getInstance();
        BigDecimal max = null;
        for (ResourceCost cost : resourceCosts) {
            if (cost.amount.signum() <= 0) {
                continue;
            }
            BigDecimal affordable = player.getResourcesByType(cost.type).max(BigDecimal.ZERO)
                    .divide(cost.amount, 0, RoundingMode.DOWN);
            max = max == null ? affordable : max.min(affordable);
        }
        return max == null ? "0" : max.toPlainString();
    }

    /**
     * The part of the price the player lacks, as a new adapter for a count of one; it is what
     * NotResourceDialog offers to buy with gems.
     */
    public ResourceCostAdapter getHalfAdapter() {
        ResourceCostAdapter half = new ResourceCostAdapter(context, 1);
        PlayerCountry player = PlayerCountry.getInstance();
        for (ResourceCost cost : resourceCosts) {
            BigDecimal missing = total(cost).subtract(player.getResourcesByType(cost.type).max(BigDecimal.ZERO))
                    .setScale(0, RoundingMode.UP);
            if (missing.signum() > 0) {
                half.addResource(cost.type, missing);
            }
        }
        return half;
    }

    /**
     * Gems for the whole price: its worth in gold (trade buy prices) over GOLD_PER_GEM, rounded
     * up, at least one gem for a non-empty price.
     */
    public BigDecimal getCostGems() {
        BigDecimal gold = BigDecimal.ZERO;
        TradeRatesFactory rates = new TradeRatesFactory();
        for (ResourceCost cost : resourceCosts) {
            BigDecimal price = BigDecimal.ONE;
            if (!cost.type.equals(OtherResourceType.GOLD.name())) {
                BigDecimal tradePrice = rates.getBuyPriceForType(cost.type);
                if (tradePrice.signum() > 0) {
                    price = tradePrice;
                }
            }
            gold = gold.add(total(cost).multiply(price));
        }
        if (gold.signum() <= 0) {
            return BigDecimal.ZERO;
        }
        return gold.divide(GOLD_PER_GEM, 0, RoundingMode.UP).max(BigDecimal.ONE);
    }

    /** Gems to finish a wait of the given days at once: one per DAYS_PER_GEM, at least one. */
    public BigDecimal getCostGems(BigDecimal days) {
        if (days == null || days.signum() <= 0) {
            return BigDecimal.ZERO;
        }
        return days.divide(DAYS_PER_GEM, 0, RoundingMode.UP).max(BigDecimal.ONE);
    }

    public String getTextCostGems(BigDecimal days) {
        return NumberHelp.get(getCostGems(days));
    }

    /**
     * After a shortfall was bought with gems: a bought gold-per-day amount stays as a daily
     * budget bonus, and the budget growth is recalculated.
     */
    public void setBonusGoldPerDay() {
        MainResources resources = PlayerCountry.getInstance().getMainResources();
        for (ResourceCost cost : resourceCosts) {
            if (cost.type.equals(OtherResourceType.GOLD_PER_DAY.name())) {
                resources.setBudgetBonus(resources.getBudgetBonus() + total(cost).longValue());
                TributeController.getInstance().updateBudgetGrowth();
            }
        }
    }

    private BigDecimal total(ResourceCost cost) {
        return cost.amount.multiply(count);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        OpenSansTextView value;

        public ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            value = itemView.findViewById(R.id.value);
        }
    }
}
