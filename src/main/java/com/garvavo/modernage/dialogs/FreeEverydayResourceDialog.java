/*
 * Lists what the player has just received in a resource adapter. The adapter is shown with green
 * text in the recycler view. The mission branch only displays MissionsController's last reward
 * list. The daily-gift branch computes the gold from the current population, displays it with one
 * gem, and credits both to PlayerCountry on first creation. The budget listeners are then
 * notified.
 */
package com.garvavo.modernage.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.modernage.R;
import com.garvavo.modernage.adapters.ResourceCostAdapter;
import com.garvavo.modernage.controllers.MissionsController;
import com.garvavo.modernage.enums.DialogImageType;
import com.garvavo.modernage.enums.IndustryType;
import com.garvavo.modernage.models.ParleyTradeItem;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.utils.KievanLog;
import com.garvavo.modernage.utils.UpdatesListener;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.List;

/**
 * Shows what the player has received: the reward of a completed mission ("isMissionReward", the
 * items MissionsController has just credited) or the daily gift ("isBonus"), which this dialog
 * credits: one gem and a thousandth of the population in gold (at least 100).
 */
public class FreeEverydayResourceDialog extends BaseDialog {

    /**
     * The lowest gold the daily gift ever pays, however small the population is.
     */
    private static final BigDecimal BONUS_MIN_GOLD = new BigDecimal(100);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        View view = super.onCreateView(inflater, DialogImageType.LARGE_40, R.layout.dialog_free_resource, true);
        if (args == null || getDialog() == null) {
            dismiss();
            return null;
        }
        setCancelable(true);
        ResourceCostAdapter adapter = new ResourceCostAdapter(getContext(), 1);
        adapter.setGreenText(true);
        TextView title = view.findViewById(R.id.title);
        TextView message = view.findViewById(R.id.infoMessage);
        // getBoolean defaults to false, so a bundle without "isMissionReward" shows the daily
        // gift.
        if (args.getBoolean("isMissionReward")) {
            title.setText(R.string.free_resource_dialog_reward_title);
            message.setText(R.string.free_resource_dialog_reward_message);
            List<ParleyTradeItem> rewards = MissionsController.getController().getLastRewardList();
            // A null reward list leaves the table empty and keeps the reward title and message.
            if (rewards != null) {
                for (ParleyTradeItem item : rewards) {
                    adapter.addResource(item.getNameType(), item.getAmmount());
                }
            }
        } else {
            title.setText(R.string.free_resource_dialog_bonus_title);
            message.setText(R.string.free_resource_dialog_bonus_message);
            BigInteger population = PlayerCountry.getInstance().getMainResources().getPopulation();
            // Integer division, then the floor. A population of 250000 gives 250 gold. A
            // population of 50000 gives 50, which is raised to 100.
            BigDecimal gold = new BigDecimal(population.divide(BigInteger.valueOf(1000))).max(BONUS_MIN_GOLD);
            adapter.addResource(IndustryType.GOLD, gold);
            adapter.addResource(IndustryType.GEMS, BigDecimal.ONE);
            // Credited once: a view rebuilt from saved state shows the gift without paying it again.
            if (savedInstanceState == null) {
                PlayerCountry.getInstance().addResourcesByType(IndustryType.GOLD, gold);
                PlayerCountry.getInstance().addResourcesByType(IndustryType.GEMS, BigDecimal.ONE);
                KievanLog.user("FreeEverydayResourceDialog -> daily gift " + gold + " gold, 1 gem");
                // This tells the screens that show the budget to refresh after the credit.
                UpdatesListener.baseBudgetUpdated();
            }
        }
        adapter.setRecyclerView((RecyclerView) view.findViewById(R.id.resourceRecView));
        // The yes button only closes the dialog; everything was credited at creation.
        yesButton.setOnClickListener(v -> dismiss());
        return view;
    }
}
