/*
 * Lists the player's campaigns from CampaignsViewController, optionally narrowed by the intent
 * extras, and keeps the list, the empty-list view and the scroll arrows in step with each other.
 * onCreate reads the extras before it builds the adapter, because getActionsToShow filters by
 * them. militaryActionsUpdated rebuilds the rows on the UI thread and then refreshes the empty
 * view and the arrows. A tap on a row's button either recalls mercenaries or passes the campaign
 * to MapController, and the list is refreshed right after.
 */
package com.garvavo.modernage.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.garvavo.modernage.R;
import com.garvavo.modernage.adapters.MilitaryCampaignsAdapter;
import com.garvavo.modernage.controllers.CampaignsViewController;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.HighlightController;
import com.garvavo.modernage.controllers.InteractiveController;
import com.garvavo.modernage.controllers.MapController;
import com.garvavo.modernage.controllers.MercenariesController;
import com.garvavo.modernage.models.MilitaryAction;
import com.garvavo.modernage.utils.KievanLog;

import java.util.ArrayList;
import java.util.List;

/**
 * The player's running campaigns (armies, spies, caravans, missionaries ...) as expandable rows.
 * Opened with the "actionType" and "actionId" extras, it shows only that campaign.
 */
public class MilitaryCampaignsActivity extends BaseActivity implements MilitaryCampaignsAdapter.OnClickListener {

    private MilitaryCampaignsAdapter adapter;
    private RecyclerView recyclerView;
    private View arrowUp;
    private View arrowDown;
    private View emptyView;
    /**
     * Null means no filter; otherwise it is compared with the enum name of each campaign's type.
     */
    private String actionType;
    /**
     * Defaults to -1 when the extra is missing, and is only read when actionType is set.
     */
    private int actionId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GameEngineController.addActivityToStack(this);
        setContentView(R.layout.activity_military_campaigns);
        Glide.with(this).load(R.drawable.ic_staff_background).into(backgroundView);

        // Both extras must be set before the adapter below is built, since getActionsToShow reads
        // them.
        actionType = getIntent().getStringExtra("actionType");
        actionId = getIntent().getIntExtra("actionId", -1);

        arrowUp = findViewById(R.id.arrowUp);
        arrowDown = findViewById(R.id.arrowDown);
        emptyView = findViewById(R.id.noCountries);
        recyclerView = findViewById(R.id.emptyRecView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MilitaryCampaignsAdapter(this, getActionsToShow(), this, true);
        recyclerView.setAdapter(adapter);
        // Scrolling changes whether either end of the list is reached, so the arrows are checked
        // on every scroll.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                configureCompassImage();
            }
        });
        updateEmptyView();

        HighlightController.getInstance().uiLoaded((ViewGroup) findViewById(android.R.id.content));
        // The tutorial step is advanced before its UI hook gets the content view.
        if (InteractiveController.getInstance().isAdditionalTutorialStarted()) {
            InteractiveController.getInstance().incAdditionalStep();
            InteractiveController.getInstance().missionTutorialUiLoaded((ViewGroup) findViewById(android.R.id.content));
        }
    }

    /**
     * The campaigns listed: all of them, or only the one named by the intent extras.
     */
    public List<MilitaryAction> getActionsToShow() {
        List<MilitaryAction> actions = CampaignsViewController.getInstance().getActionList();
        if (actionType == null) {
            return actions;
        }
        // A campaign is kept only if both its type name and its unique id match. For example,
        // actionType "SPIES" with actionId 3 keeps just that spies campaign, and if none match the
        // list is empty and the empty view shows.
        List<MilitaryAction> selected = new ArrayList<>();
        for (MilitaryAction action : actions) {
            if (action.getType().name().equals(actionType) && action.getUniqueId() == actionId) {
                selected.add(action);
            }
        }
        return selected;
    }

    @Override
    public void militaryActionsUpdated() {
        super.militaryActionsUpdated();
        // The null check covers a call that arrives before onCreate has built the adapter.
        runOnUiThread(() -> {
            if (adapter != null) {
                adapter.setActionsList(getActionsToShow());
                adapter.notifyDataSetChanged();
                updateEmptyView();
            }
        });
    }

    private void updateEmptyView() {
        emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        // Posted so that canScrollVertically is asked after the list has laid out the new rows.
        recyclerView.post(this::configureCompassImage);
    }

    /**
     * Mercenaries are called home at once; any other campaign's button is
     * MapController.onCancelMovementClicked (asked first, or spies sent to an attacking army).
     */
    @Override
    public void actionButtonClicked(MilitaryAction action) {
        KievanLog.user("MilitaryCampaignsActivity -> action clicked - " + action.getType());
        switch (action.getType()) {
            case MERCENARIES:
                MercenariesController.getInstance().deleteAllMercenariesCampaign(action.getCountryId());
                break;
            default:
                MapController.getInstance().onCancelMovementClicked(action);
                break;
        }
        // Rebuilds the rows at once, so the row reflects the recall or cancel just made.
        militaryActionsUpdated();
    }

    /**
     * Arrows above and below the list show that it scrolls further that way.
     */
    @Override
    public void configureCompassImage() {
        // -1 asks about scrolling up and 1 about scrolling down; INVISIBLE keeps each arrow's
        // space in the layout.
        arrowUp.setVisibility(recyclerView.canScrollVertically(-1) ? View.VISIBLE : View.INVISIBLE);
        arrowDown.setVisibility(recyclerView.canScrollVertically(1) ? View.VISIBLE : View.INVISIBLE);
    }
}
