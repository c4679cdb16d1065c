/*
 * Shows one or two informational messages taken from the "message1" and "message2" arguments in a
 * view built by the base class. A null base view closes the dialog at once. The dialog can be
 * cancelled by back or an outside touch, and its window is created without a title. The second
 * message view is made visible only when that argument is present.
 */
package com.garvavo.modernage.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import androidx.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.garvavo.modernage.R;
import com.garvavo.modernage.widgets.OpenSansTextView;

public class TradeAgreementInfoDialog extends BaseCloseableDialog {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, "diplomat", R.layout.dialog_trade_info, true);

        // A null view from the base means the dialog cannot be shown, so it closes instead.
        if (rootView == null) {
            dismiss();
            return null;
        }

        setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);

        Bundle arguments = getArguments();
        String message1 = arguments.getString("message1");
        String message2 = arguments.getString("message2");

        // An absent message1 leaves whatever the layout already shows in that view.
        if (message1 != null) {
            OpenSansTextView messageView1 = rootView.findViewById(R.id.tradeInfoMessage1);
            messageView1.setText(message1);
        }

        // This view is made visible only when the argument exists, so a single-message dialog
        // hides it.
        if (message2 != null) {
            OpenSansTextView messageView2 = rootView.findViewById(R.id.tradeInfoMessage2);
            messageView2.setVisibility(View.VISIBLE);
            messageView2.setText(message2);
        }

        return rootView;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Works here because onCreateDialog runs before any content view is set, and window
        // features must be requested before that happens.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); //to hide Title in Android
        return dialog;
    }
}
