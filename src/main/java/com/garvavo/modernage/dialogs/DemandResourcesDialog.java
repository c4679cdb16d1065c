/*
 * Shows a cancelable dialog for one caravan, driven by the countryId and caravanId arguments. It
 * sets a fixed emblem and the country's icon, and binds a DemandResourcesAdapter built from the
 * caravan looked up by id to a RecyclerView. It wires two buttons: close dismisses the dialog, and
 * info opens MilitaryCampaignsActivity for the caravan robbery action and then finishes the host
 * activity. Without a base view or arguments, the dialog dismisses itself and returns no view.
 */
package com.garvavo.modernage.dialogs;

import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garvavo.modernage.R;
import com.garvavo.modernage.activities.MilitaryCampaignsActivity;
import com.garvavo.modernage.adapters.DemandResourcesAdapter;
import com.garvavo.modernage.controllers.CaravanController;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.enums.MilitaryActionType;
import com.garvavo.modernage.models.Caravan;
import com.garvavo.modernage.utils.OnOneClickListener;
import com.garvavo.modernage.utils.ResByName;
import com.garvavo.modernage.widgets.OpenSansButton;

public class DemandResourcesDialog extends BaseCloseableDialog {

    private RecyclerView giveResource;
    private DemandResourcesAdapter adapter;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        View view = super.onCreateView(inflater, "huge", R.layout.dialog_demand_resources, true);
        // Both the inflated view and the arguments must be present; otherwise control falls
        // through to the dismiss at the end.
        if (view != null && args != null) {
            setCancelable(true);
            getDialog().setCanceledOnTouchOutside(true);

            // Bundle.getInt yields 0 for a missing key, so an absent id becomes 0 rather than
            // failing.
            final int countryId = args.getInt("countryId");
            final int caravanId = args.getInt("caravanId");
            final Caravan caravan = CaravanController.getInstance().getCaravanById(caravanId);

            ImageView mImgParley = view.findViewById(R.id.iconParley);
            ImageView mImgCountry = view.findViewById(R.id.iconCountry);

            OpenSansButton mBtnClose = view.findViewById(R.id.btnClose);
            OpenSansButton mBtnInfo = view.findViewById(R.id.btnInfo);

            mImgParley.setImageResource(R.drawable.ic_parley_defence_emblem);
            mImgCountry.setImageResource(ResByName.mipmapIdByCountryId(countryId));

            mBtnClose.setOnClickListener(v -> dismiss());

            mBtnInfo.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    delayedReset();
                    Intent intent = new Intent(DemandResourcesDialog.this.getContext(), MilitaryCampaignsActivity.class);
                    // The caravan id is sent as actionId and the enum's toString as actionType, so
                    // the receiving activity gets both as extras.
                    intent.putExtra("actionId", caravanId);
                    intent.putExtra("actionType", MilitaryActionType.ROBBERY_CARAVAN.toString());
                    // The new activity is started before the host is finished, so the host closes
                    // and the new screen takes its place.
                    DemandResourcesDialog.this.startActivity(intent);
                    DemandResourcesDialog.this.getActivity().finish();
                }
            });

            giveResource = view.findViewById(R.id.giveResourceRecView);
            // LinearLayoutManager defaults to a vertical list; both it and the adapter use the
            // engine's context, not the dialog's.
            giveResource.setLayoutManager(new LinearLayoutManager(GameEngineController.getContext()));
            adapter = new DemandResourcesAdapter(GameEngineController.getContext(), caravan);
            giveResource.setAdapter(adapter);

            return view;
        }

        // Reached when the view or arguments are missing: the dialog is dismissed and no view is
        // returned.
        dismiss();
        return null;
    }
}
