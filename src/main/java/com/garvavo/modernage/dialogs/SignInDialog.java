/*
 * Shows a one-button prompt on the shared confirmation layout. The button always closes the
 * dialog, and it calls back only if setListener was given a listener before the click.
 */
package com.garvavo.modernage.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvavo.modernage.R;
import com.garvavo.modernage.enums.DialogImageType;
import com.garvavo.modernage.interfaces.ConfirmPositive;
import com.garvavo.modernage.utils.BundleUtil;
import com.garvavo.modernage.utils.OnOneClickListener;
import com.garvavo.modernage.widgets.OpenSansTextView;

/**
 * Asks the player to sign in to the games service before a feature that needs it. The message
 * comes from the arguments, or a general one without them; "sign in" runs the listener.
 */
public class SignInDialog extends BaseDialog {

    /**
     * Optional. When it is null, the button only closes the dialog.
     */
    private ConfirmPositive listener;

    public void setListener(ConfirmPositive listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, DialogImageType.LARGE_30, R.layout.dialog_confirmation, true);
        if (view == null) {
            dismiss();
            return null;
        }
        setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);
        OpenSansTextView message = view.findViewById(R.id.confirmationMessage);
        // Sets the default text first; BundleUtil.setMessage may replace it when arguments are
        // present.
        message.setText(R.string.sign_in_dialog_message);
        if (getArguments() != null) {
            BundleUtil.setMessage(message, getArguments());
        }
        setTextButton(R.string.sign_in_dialog_button);
        yesButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                // The dialog is dismissed before the listener runs.
                dismiss();
                if (listener != null) {
                    listener.onPositive();
                }
            }
        });
        return view;
    }
}
