/*
 * Shows the overdue upkeep in gold and the desertion percentage, and leaves settling to
 * PlayerCountry.payMaintenanceArmy when pay is pressed.
 */
package com.garvavo.modernage.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvavo.modernage.R;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.enums.DialogImageType;
import com.garvavo.modernage.factories.ArmyUnitFactory;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.utils.NumberHelp;

import java.math.BigDecimal;

/**
 * The army's upkeep is overdue and soldiers desert. Pay settles it (PlayerCountry closes this
 * dialog once paid, or offers gems for missing gold).
 */
public class DesertionDialog extends BaseDialog {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, DialogImageType.LARGE_40, R.layout.dialog_confirmation, true);
        // Without a dialog the view is returned unfilled rather than dismissed.
        if (getDialog() == null) {
            return view;
        }
        setCancelable(true);
        PlayerCountry country = PlayerCountry.getInstance();
        ((TextView) view.findViewById(R.id.confirmationMessage)).setText(GameEngineController.getString(
                R.string.desertion_dialog_message, NumberHelp.get(country.getMaintenanceGoldCost().max(BigDecimal.ONE)),
                NumberHelp.get(ArmyUnitFactory.getDesertionProcent()) + "%"));
        setTextButton(R.string.cancel, R.string.desertion_dialog_btn_pay);
        // The button does not dismiss the dialog itself.
        yesButton.setOnClickListener(v -> country.payMaintenanceArmy());
        return view;
    }
}
