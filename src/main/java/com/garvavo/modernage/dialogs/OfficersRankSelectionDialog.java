/*
 * Lists the ranks of one officer and acts on the rank the player taps. onCreateView reads the
 * officer type from the arguments and builds an OfficersRanksAdapter with this dialog as its click
 * listener, so every tap comes back to chooseOfficerRankClicked. That method tests, in this order,
 * the held rank, the shop ranks and the gold, and only the first and last outcomes reach setRank.
 * setRank writes the new rank and redraws both this list and the officers fragment.
 */
package com.garvavo.modernage.dialogs;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.modernage.R;
import com.garvavo.modernage.activities.InAppShopActivity;
import com.garvavo.modernage.adapters.OfficersRanksAdapter;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.OfficersController;
import com.garvavo.modernage.enums.DialogImageType;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.enums.OfficerType;
import com.garvavo.modernage.enums.OtherResourceType;
import com.garvavo.modernage.factories.OfficersFactory;
import com.garvavo.modernage.fragments.OfficersFragment;
import com.garvavo.modernage.models.Officer;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.utils.BundleUtil;
import com.garvavo.modernage.utils.KievanLog;
import com.garvavo.modernage.utils.UpdatesListener;

import java.math.BigDecimal;

/**
 * The ranks of one officer ("type" = OfficerType name). Choosing the held rank dismisses the
 * officer; choosing another hires him at that rank, which needs gold for at least a day of his
 * pay. The highest rank is not hired for gold: it is offered in the shop.
 */
public class OfficersRankSelectionDialog extends BaseCloseableDialog implements OfficersRanksAdapter.OnClickListener {

    /**
     * Built in onCreateView and used again by setRank to redraw the list; clicks only come from
     * this adapter, so it is set whenever setRank runs.
     */
    private OfficersRanksAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        View view = super.onCreateView(inflater, DialogImageType.LARGE_62, R.layout.dialog_officers_rank, true);
        // Without a type the dialog closes before anything is built; OfficerType.valueOf below
        // throws IllegalArgumentException for a name that is not an OfficerType constant.
        if (view == null || args == null || BundleUtil.getType(args) == null) {
            dismiss();
            return null;
        }
        setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);
        adapter = new OfficersRanksAdapter(getContext(), OfficerType.valueOf(BundleUtil.getType(args)), this);
        RecyclerView ranks = view.findViewById(R.id.rankRecView);
        ranks.setLayoutManager(new LinearLayoutManager(getContext()));
        ranks.setAdapter(adapter);
        return view;
    }

    @Override
    public void chooseOfficerRankClicked(OfficerType type, int rank) {
        Officer officer = OfficersController.getInstance().getOfficer(type);
        // Tested before the shop and gold checks, so tapping the held rank always dismisses, even
        // at rank 4 or more, and costs nothing: held rank 2, tap 2, rank becomes 0.
        if (rank == officer.getOfficerRank()) {
            KievanLog.user("OfficersRankSelectionDialog -> dismissed " + type);
            setRank(officer, 0);
            return;
        }
        // Ranks 4 and up never reach setRank here; the dialog closes before the shop screen
        // starts.
        if (rank >= 4) {
            dismiss();
            GameEngineController.getContext().startActivity(new Intent(GameEngineController.getContext(), InAppShopActivity.class));
            return;
        }
        // The pay for the tapped rank is only compared with the gold held; this method does not
        // take any gold.
        BigDecimal pay = BigDecimal.valueOf(OfficersFactory.getOfficerMaintainCost(type, rank));
        if (!PlayerCountry.getInstance().getHaveResourcesByType(OtherResourceType.GOLD, pay)) {
            // Nothing changes and the dialog stays open, so the player can pick a cheaper rank.
            GameEngineController.onEvent(EventType.EVENT_INFO, new BundleUtil().mes(R.string.not_enough_gold).get());
            return;
        }
        KievanLog.user("OfficersRankSelectionDialog -> hired " + type + " at rank " + rank);
        setRank(officer, rank);
    }

    /**
     * Writes the rank, queues the officer for saving, redraws the list so the new held rank shows,
     * and asks the officers fragment to refresh; rank 0 is the dismissed state.
     */
    private void setRank(Officer officer, int rank) {
        officer.setOfficerRank(rank);
        GameEngineController.addUpdateToDB(officer);
        adapter.notifyDataSetChanged();
        UpdatesListener.updateFrag(OfficersFragment.class);
    }
}
