/*
 * Shows how many days are left on an ongoing item, identified by the type string in the arguments,
 * and offers to finish it at once for gems. GemsInstantController supplies the remaining days, and
 * the cost adapter turns them into a gem price and its display text. onDayChanged recomputes days,
 * text and price every day and closes the dialog once no days remain. The click handler charges
 * only when the country holds at least that many gems; otherwise it raises a NOT_GEMS event.
 */
package com.garvavo.modernage.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvavo.modernage.R;
import com.garvavo.modernage.adapters.ResourceCostAdapter;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.GemsInstantController;
import com.garvavo.modernage.enums.DialogImageType;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.enums.IndustryType;
import com.garvavo.modernage.interfaces.OnDayChanged;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.utils.BundleUtil;
import com.garvavo.modernage.widgets.NewsTextView;
import com.garvavo.modernage.widgets.OpenSansTextView;

import java.math.BigDecimal;
import java.util.Date;

public class PartyInProgressDialog extends BaseCloseableDialog implements OnDayChanged {

    private ResourceCostAdapter adapter;
    /**
     * Remaining days as reported for this type, recomputed on each day change.
     */
    private BigDecimal days;
    /**
     * Gem price read by the click handler; it is written at creation and on every day change,
     * always from the current days.
     */
    private BigDecimal price;

    private OpenSansTextView infoMessageLeftDays;
    private NewsTextView instantGems;

    /**
     * Raw type string from the arguments; it is kept because the controller calls take it
     * alongside the mapped industry type.
     */
    private String resourceType;
    private IndustryType type;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Arguments are checked before inflation here, so a missing bundle closes the dialog
        // without building any view.
        if (args == null) {
            dismiss();
            return null;
        }

        View v = super.onCreateView(inflater, DialogImageType.INFO_45, 0, R.layout.dialog_party_in_progress, true);

        if (v == null) {
            dismiss();
            return null;
        }

        setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);

        adapter = new ResourceCostAdapter(getContext(), 1);
        resourceType = BundleUtil.getType(args);
        type = IndustryType.getInd(resourceType);

        // The same -1 and false arguments are used here, in the daily refresh and in instantBuild,
        // so all three refer to the same item.
        days = GemsInstantController.getInstance().getDaysLeft(type, resourceType, -1, false);
        // The price is set here. The daily update refreshes it together with the shown gem text,
        // so the click charges the current price.
        price = adapter.getCostGems(days);

        infoMessageLeftDays = v.findViewById(R.id.infoMessageLeftDays);
        String title = GameEngineController.getContext().getString(R.string.meetings_info_cancel_days_left) + ": " + days;
        infoMessageLeftDays.setText(title);
        instantGems = v.findViewById(R.id.instantGems);
        instantGems.setText(adapter.getTextCostGems(days));

        v.findViewById(R.id.buildInstantLayout).setOnClickListener(v1 -> {
            // The gem check comes first; on success the dialog closes and then instantBuild is
            // charged the cached price.
            if (PlayerCountry.getInstance().getHaveResourcesByType(IndustryType.GEMS, price)) {
                dismiss();
                GemsInstantController.getInstance().instantBuild(type, resourceType, -1, false, price);
            } else {
                GameEngineController.onEvent(EventType.NOT_GEMS, null);
            }
        });

        return v;
    }

    @Override
    public void onDayChanged(Date date) {
        if (getActivity() != null && isAdded()) {
            GameEngineController.runOnUiThread(() -> {
                days = GemsInstantController.getInstance()
                        .getDaysLeft(type, resourceType, -1, false);

                // Zero or negative days means nothing is left to speed up, so the dialog closes
                // without touching its views.
                if (days.compareTo(BigDecimal.ZERO) <= 0) {
                    dismiss();
                } else {
                    String title = GameEngineController.getContext().getString(R.string.meetings_info_cancel_days_left) + ": " + days;
                    infoMessageLeftDays.setText(title);
                    instantGems.setText(adapter.getTextCostGems(days));
                    price = adapter.getCostGems(days);
                }
            });
        }
    }

}
