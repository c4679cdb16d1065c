/*
 * Lists, in one message, the fossil resources marked true in the map GameEngineController keeps
 * after an update. The map is read when the view is built and set to null in onDestroy, so later
 * openings find nothing and close at once.
 */
package com.garvavo.modernage.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvavo.modernage.R;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.enums.DialogImageType;
import com.garvavo.modernage.enums.FossilBuildingType;
import com.garvavo.modernage.factories.StringsFactory;
import com.garvavo.modernage.widgets.OpenSansTextView;

import java.util.EnumMap;
import java.util.Map;

/**
 * Shown once after an update of the game changed which resources the player's lands hold: lists
 * the fossil resources now unavailable (those marked true). Closing it clears the list.
 */
public class UnavailableResourcesAfterUpdateDialog extends BaseCloseableDialog {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, DialogImageType.INFO_45, R.drawable.bg_trade,
                R.layout.empty_opensans_textview, true);
        // The map is read before the null check; a null map means there is nothing to report.
        EnumMap<FossilBuildingType, Boolean> resources = GameEngineController.getInstance().getUnavailableFossilResourcesAfterUpdate();
        if (view == null || resources == null) {
            dismiss();
            return null;
        }
        setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);

        StringBuilder names = new StringBuilder();
        // An EnumMap iterates in enum declaration order, so the list follows that order;
        // Boolean.TRUE.equals skips both false and null values.
        for (Map.Entry<FossilBuildingType, Boolean> entry : resources.entrySet()) {
            if (Boolean.TRUE.equals(entry.getValue())) {
                // Each true entry adds a new line starting with a bullet, so two entries give two
                // bullet lines and no true entries give an empty list.
                names.append("\n• ").append(GameEngineController.getString(StringsFactory.getProduction(entry.getKey().name())));
            }
        }
        ((OpenSansTextView) view.findViewById(R.id.infoMessage)).setText(
                GameEngineController.getString(R.string.unavailable_resources_after_update, names.toString()));
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the map after the dialog is destroyed stops the same list from being shown
        // again.
        GameEngineController.getInstance().setUnavailableFossilResourcesAfterUpdate(null);
    }
}
