/*
 * Keeps the action key, the id and the countdown flag in fields. update() can then ask
 * GemsInstantController for the days left and redraw the price whenever a day passes. The price
 * field holds the latest figure, and the buy listener checks and charges exactly that amount.
 * While the tutorial runs, the dialog cannot be cancelled, and a purchase is reported to
 * InteractiveController.
 */
package com.garvavo.modernage.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvavo.modernage.R;
import com.garvavo.modernage.adapters.ResourceCostAdapter;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.GemsInstantController;
import com.garvavo.modernage.controllers.InteractiveController;
import com.garvavo.modernage.enums.DialogImageType;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.enums.IndustryType;
import com.garvavo.modernage.interfaces.OnDayChanged;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.utils.KievanLog;
import com.garvavo.modernage.utils.NumberHelp;
import com.garvavo.modernage.utils.OnOneClickListener;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Offers to finish at once, for gems, whatever is under way: a build queue, a draft, a drill, a
 * diplomatic envoy, a campaign … The action is named by "type" (or "resourceType") and, when it
 * belongs to a country or group, its id by "CountryId" (or "idType"); "bool" marks a research or
 * drill countdown. The price follows the days left, refreshed every day.
 */
public class InstantBuildDialog extends BaseCloseableDialog implements OnDayChanged {

    /**
     * This is resolved once from the alias and passed with it to both getDaysLeft and
     * instantBuild.
     */
    private IndustryType industryType;
    private String alias;
    /**
     * It is -1 when neither "CountryId" nor "idType" is given.
     */
    private int id;
    private boolean isZeroDay;
    private TextView daysLeftView;
    private TextView instantGems;
    /**
     * It starts at zero and is set by every successful update(), so a purchase always uses the
     * most recent daily price.
     */
    private BigDecimal price = BigDecimal.ZERO;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        View view = super.onCreateView(inflater, DialogImageType.INFO_45, 0, R.layout.dialog_instant_build, true);
        // "type" is read first; "resourceType" is used only when "type" is absent.
        alias = args == null ? null : args.getString("type", args.getString("resourceType"));
        if (alias == null || getDialog() == null) {
            dismiss();
            return null;
        }
        // The dialog can be closed by back or an outside touch only when no tutorial step is
        // active (step 0).
        setCancelable(InteractiveController.getInstance().getStep() == 0);
        getDialog().setCanceledOnTouchOutside(InteractiveController.getInstance().getStep() == 0);
        industryType = IndustryType.getInd(alias);
        id = args.getInt("CountryId", args.getInt("idType", -1));
        isZeroDay = args.getBoolean("bool");
        daysLeftView = view.findViewById(R.id.infoMessageLeftDays);
        instantGems = view.findViewById(R.id.instantGems);
        // With nothing left to finish at creation, the dialog closes before any listener is set.
        if (!update()) {
            dismiss();
            return null;
        }
        OnOneClickListener buy = new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                // When gems are short, a NOT_GEMS event is raised and the dialog stays open at the
                // same price.
                if (!PlayerCountry.getInstance().getHaveResourcesByType(IndustryType.GEMS, price)) {
                    GameEngineController.onEvent(EventType.NOT_GEMS, null);
                    return;
                }
                KievanLog.user("InstantBuildDialog -> finished at once " + alias + " (" + id + ") for " + price);
                // The dialog closes before instantBuild runs, and the tutorial is advanced only
                // after the build.
                dismiss();
                GemsInstantController.getInstance().instantBuild(industryType, alias, id, isZeroDay, price);
                if (InteractiveController.getInstance().getStep() > 0) {
                    // The tutorial step is approved and then told that this dialog's UI is gone
                    // (null).
                    InteractiveController.getInstance().approveAction();
                    InteractiveController.getInstance().uiLoaded(null);
                }
            }
        };
        // Three views share one listener, so a tap on any of them buys.
        view.findViewById(R.id.buildInstantLayout).setOnClickListener(buy);
        instantGems.setOnClickListener(buy);
        // The tutorial's step 12 points at this button.
        yesButton.setOnClickListener(buy);
        if (InteractiveController.getInstance().getStep() > 0) {
            // The tutorial is handed the view so that it can point at the yes button.
            InteractiveController.getInstance().uiLoaded((ViewGroup) view);
        }
        return view;
    }

    /**
     * Shows the days left and their price; false once nothing is left to finish.
     */
    private boolean update() {
        // The same four values given at creation are used here, so each call re-reads the current
        // countdown.
        BigDecimal days = GemsInstantController.getInstance().getDaysLeft(industryType, alias, id, isZeroDay);
        if (days.signum() <= 0) {
            return false;
        }
        // The gem price is derived from the days left by ResourceCostAdapter.getCostGems.
        price = new ResourceCostAdapter(1).getCostGems(days);
        daysLeftView.setText(GameEngineController.getString(R.string.instant_build_days_left, NumberHelp.get(days)));
        instantGems.setText(NumberHelp.get(price));
        return true;
    }

    @Override
    public void onDayChanged(Date date) {
        // Day ticks can arrive when the dialog is detached, so they are ignored unless it is still
        // added to an activity.
        if (getActivity() != null && isAdded()) {
            // The views are touched on the UI thread. The dialog closes once the countdown reaches
            // zero.
            GameEngineController.runOnUiThread(() -> {
                if (daysLeftView != null && !update()) {
                    dismiss();
                }
            });
        }
    }
}
