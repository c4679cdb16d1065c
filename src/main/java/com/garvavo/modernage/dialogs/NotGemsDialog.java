/*
 * Shows the confirmation layout with a fixed out-of-gems message and turns its yes button into a
 * way to the shop. Pressing it dismisses this dialog and then starts InAppShopActivity from the
 * game engine's context. Back or a tap outside just closes it.
 */
package com.garvavo.modernage.dialogs;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvavo.modernage.R;
import com.garvavo.modernage.activities.InAppShopActivity;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.enums.DialogImageType;
import com.garvavo.modernage.utils.OnOneClickListener;
import com.garvavo.modernage.widgets.OpenSansTextView;

/**
 * Raised when an action costs more gems than the player holds: offers the shop.
 */
public class NotGemsDialog extends BaseCloseableDialog {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, DialogImageType.LARGE_30, R.layout.dialog_confirmation, true);
        // A null view means the base dialog built no layout, so the dialog closes at once.
        if (view == null) {
            dismiss();
            return null;
        }
        setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);
        ((OpenSansTextView) view.findViewById(R.id.confirmationMessage)).setText(R.string.not_gems_message);
        setTextButton(R.string.not_gems_to_shop);
        yesButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                // The dialog is dismissed before the launch, so it is already gone when the player
                // comes back from the shop.
                dismiss();
                GameEngineController.getContext().startActivity(
                        new Intent(GameEngineController.getContext(), InAppShopActivity.class));
            }
        });
        return view;
    }
}
