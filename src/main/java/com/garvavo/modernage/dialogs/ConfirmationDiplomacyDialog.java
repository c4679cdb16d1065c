package com.garvavo.modernage.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvavo.modernage.R;
import com.garvavo.modernage.controllers.InteractiveController;
import com.garvavo.modernage.enums.DialogImageType;
import com.garvavo.modernage.enums.MissionType;

/**
 * Diplomatic question (treaties, help, embassy...) shown beside the diplomat.
 */
public class ConfirmationDiplomacyDialog extends ConfirmationDialog {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = createConfirmation(inflater, DialogImageType.INFO_45, R.drawable.bg_diplomat, R.layout.dialog_confirmation);
        // The annexed territories' tutorial asks for the answer to its offer of hope here.
        if (view != null && InteractiveController.getInstance().getStartedTutorialType() == MissionType.TUTORIAL_ANNEXED_TERRITORIES) {
            InteractiveController.getInstance().incAdditionalStep();
            InteractiveController.getInstance().missionTutorialUiLoaded((ViewGroup) view);
        }
        return view;
    }
}
