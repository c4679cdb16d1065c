package com.garvavo.modernage.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvavo.modernage.R;
import com.garvavo.modernage.enums.DialogImageType;

/**
 * Diplomatic question (treaties, help, embassy...) shown beside the diplomat.
 */
public class ConfirmationDiplomacyDialog extends ConfirmationDialog {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createConfirmation(inflater, DialogImageType.INFO_45, R.drawable.bg_diplomat, R.layout.dialog_confirmation);
    }
}
