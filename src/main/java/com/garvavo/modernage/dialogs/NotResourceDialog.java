/*
 * Shows the shortfall that GemsInstantController holds in currentAdapter. That field must be set
 * before onCreateView runs, or the dialog dismisses itself. The adapter is bound to this dialog's
 * list and its gem price is shown. countryId is read when the view is built, so it must be set
 * before showing; the listeners are read only later. Buy checks the controller's adapter again
 * against the player's gems, then runs listener and closes. A CountryDeleted event for countryId
 * closes the dialog on the UI thread, and destroyListener runs from onDestroy however the dialog
 * ended.
 */
package com.garvavo.modernage.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.modernage.R;
import com.garvavo.modernage.adapters.ResourceCostAdapter;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.GemsInstantController;
import com.garvavo.modernage.enums.DialogImageType;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.enums.IndustryType;
import com.garvavo.modernage.interfaces.ConfirmPositive;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.updated.CountryDeleted;
import com.garvavo.modernage.utils.KievanLog;
import com.garvavo.modernage.utils.NumberHelp;
import com.garvavo.modernage.utils.OnOneClickListener;
import com.garvavo.modernage.utils.ResByName;
import com.garvavo.modernage.widgets.OpenSansTextView;

/**
 * Offers to buy with gems the resources missing for an action. The shortfall is the adapter
 * GemsInstantController holds as currentAdapter; the purchase itself is the listener it sets.
 * Without enough gems the purchase is refused with NOT_GEMS. An action on a country (countryType
 * 0 a foreign country, 1 an annexed one) closes when that country disappears.
 */
public class NotResourceDialog extends BaseCloseableDialog implements CountryDeleted {

    /**
     * At -1 or any other negative value the country name line is hidden.
     */
    private int countryId = -1;
    /**
     * It is used only in the purchase log line.
     */
    private int countryType = -1;
    private ConfirmPositive listener;
    private ConfirmPositive destroyListener;

    public void setCountryId(int countryId) {
        this.countryId = countryId;
    }

    public void setCountryType(int countryType) {
        this.countryType = countryType;
    }

    public void setListener(ConfirmPositive listener) {
        this.listener = listener;
    }

    /**
     * Runs when the dialog is destroyed, bought or not.
     */
    public void setDestroyListener(ConfirmPositive destroyListener) {
        this.destroyListener = destroyListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, DialogImageType.LARGE_50, R.layout.dialog_not_resource, true);
        // The adapter is read once here for display; the Buy handler reads the controller field
        // again at click time.
        ResourceCostAdapter shortfall = GemsInstantController.getInstance().currentAdapter;
        if (view == null || shortfall == null) {
            dismiss();
            return null;
        }
        setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);

        ((OpenSansTextView) view.findViewById(R.id.confirmationMessage)).setText(R.string.not_resource_message);
        OpenSansTextView countryName = view.findViewById(R.id.countryName);
        if (countryId >= 0) {
            countryName.setText(ResByName.stringById(countryId));
        } else {
            countryName.setVisibility(View.GONE);
        }
        // Binds the shared adapter to this dialog's list and refreshes it so the shortfall rows
        // draw here.
        shortfall.setRecyclerView((RecyclerView) view.findViewById(R.id.resourceRecView));
        shortfall.notifyDataSetChanged();
        ((OpenSansTextView) view.findViewById(R.id.instantGems)).setText(GameEngineController.getString(
                R.string.not_resource_gems_price, NumberHelp.get(shortfall.getCostGems())));

        setTextButton(R.string.not_resource_buy);
        yesButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                ResourceCostAdapter current = GemsInstantController.getInstance().currentAdapter;
                // When the current adapter is null, the gem check is skipped and the purchase goes
                // ahead. Example: 30 gems needed with 20 held raises NOT_GEMS and leaves this
                // dialog open.
                if (current != null && !PlayerCountry.getInstance().getHaveResourcesByType(IndustryType.GEMS, current.getCostGems())) {
                    GameEngineController.onEvent(EventType.NOT_GEMS, null);
                    return;
                }
                KievanLog.user("NotResourceDialog -> bought the shortfall with gems (country " + countryId + ", type " + countryType + ")");
                if (listener != null) {
                    listener.onPositive();
                }
                // Dismiss comes after the listener, so the purchase runs while the dialog is still
                // attached.
                dismiss();
            }
        });
        return view;
    }

    @Override
    public void countryDeleted(int id) {
        // isAdded skips the dismiss once the dialog is no longer attached, and the dismiss itself
        // is posted to the UI thread.
        if (id == countryId && isAdded()) {
            GameEngineController.runOnUiThread(this::dismiss);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after the base teardown on every exit: Buy, cancel, a tap outside or country
        // deletion.
        if (destroyListener != null) {
            destroyListener.onPositive();
        }
    }
}
