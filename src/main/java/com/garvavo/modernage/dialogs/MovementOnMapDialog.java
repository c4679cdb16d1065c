package com.garvavo.modernage.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.modernage.R;
import com.garvavo.modernage.adapters.MilitaryCampaignsAdapter;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.MapController;
import com.garvavo.modernage.controllers.MercenariesController;
import com.garvavo.modernage.enums.DialogImageType;
import com.garvavo.modernage.enums.MovementType;
import com.garvavo.modernage.models.MilitaryAction;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.updated.MilitaryActionsUpdated;
import com.garvavo.modernage.utils.BundleUtil;
import com.garvavo.modernage.utils.KievanLog;
import com.garvavo.modernage.utils.ResByName;
import com.garvavo.modernage.widgets.OpenSansTextView;

import java.util.List;

/**
 * The campaigns behind a flag tapped on the map, at the country "CountryId": "type" ACTIVE lists
 * those on their way there, RETURN those coming back, DEFENCES the armies defending it; "dialog"
 * single shows only the first. Each campaign's button does what it does in the campaigns list.
 */
public class MovementOnMapDialog extends BaseCloseableDialog implements MilitaryActionsUpdated,
        MilitaryCampaignsAdapter.OnClickListener {

    private int countryId;
    private MovementType type;
    private boolean single;
    private MilitaryCampaignsAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        View view = super.onCreateView(inflater, DialogImageType.LARGE_62, R.layout.dialog_movement_on_map, true);
        if (view == null || args == null || args.getString("type") == null) {
            dismiss();
            return null;
        }
        setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);
        countryId = BundleUtil.getCountyId(args);
        type = MovementType.valueOf(args.getString("type"));
        single = "single".equals(args.getString("dialog"));

        ((OpenSansTextView) view.findViewById(R.id.title)).setText(ResByName.stringById(countryId));
        RecyclerView list = view.findViewById(R.id.movementRecView);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new MilitaryCampaignsAdapter(getContext(), actions(), this, false);
        list.setAdapter(adapter);
        return view;
    }

    /**
     * The ACTIVE flag over the player's own country stands for every campaign the player has sent
     * out, so it takes them all; other flags list the campaigns of their country.
     */
    private List<MilitaryAction> actions() {
        boolean allCampaigns = type == MovementType.ACTIVE && countryId == PlayerCountry.getInstance().getId();
        List<MilitaryAction> result = MapController.getInstance().getMilitaryActionsByType(type, countryId, allCampaigns);
        return single && result.size() > 1 ? result.subList(0, 1) : result;
    }

    @Override
    public void militaryActionsUpdated() {
        GameEngineController.runOnUiThread(() -> {
            if (adapter == null) {
                return;
            }
            List<MilitaryAction> actions = actions();
            if (actions.isEmpty()) {
                dismiss();
                return;
            }
            adapter.setActionsList(actions);
            adapter.notifyDataSetChanged();
        });
    }

    @Override
    public void actionButtonClicked(MilitaryAction action) {
        KievanLog.user("MovementOnMapDialog -> action clicked - " + action.getType());
        switch (action.getType()) {
            case MERCENARIES:
                MercenariesController.getInstance().deleteAllMercenariesCampaign(action.getCountryId());
                break;
            default:
                MapController.getInstance().onCancelMovementClicked(action);
                break;
        }
        militaryActionsUpdated();
    }

    @Override
    public void configureCompassImage() {
    }
}
