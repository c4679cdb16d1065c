/*
 * Fills the arguments ConfirmationDialog reads, then lets it build the yes/no screen. The message
 * names both the current research and the requested one. An action stored in StorageListener under
 * "idConfirm" makes the requested type current through BigResearchController when yes is pressed.
 */
package com.garvavo.modernage.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvavo.modernage.R;
import com.garvavo.modernage.controllers.BigResearchController;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.enums.BigResearchType;
import com.garvavo.modernage.factories.BigResearchFactory;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.utils.BundleUtil;
import com.garvavo.modernage.utils.KievanLog;
import com.garvavo.modernage.utils.StorageListener;

/**
 * Asks whether to switch the running big research to the one in "type" (a BigResearchType name).
 */
public class ConfirmationBigResearchDialog extends ConfirmationDialog {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        // type is null only when there are no arguments; otherwise the "type" string must name a
        // BigResearchType constant.
        BigResearchType type = args == null ? null : BigResearchType.valueOf(BundleUtil.getType(args));
        if (type == null) {
            dismiss();
            return null;
        }
        BigResearchType current = PlayerCountry.getInstance().getCurrentResearch();
        args.putString("message", GameEngineController.getString(R.string.big_research_confirm_message,
                GameEngineController.getString(BigResearchFactory.getTitleText(current)),
                GameEngineController.getString(BigResearchFactory.getTitleText(type))));
        // The lambda captures the requested type. ConfirmationDialog runs it once on yes and
        // removes the id when the dialog is destroyed.
        args.putInt("idConfirm", StorageListener.put(() -> {
            KievanLog.user("ConfirmationBigResearchDialog -> research switched to " + type);
            BigResearchController.getInstance().setCurrentResearch(type);
        }));
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
