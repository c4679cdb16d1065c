/*
 * Shows a yes/no confirmation whose text comes from the "confirmationMessage" argument and reports
 * the choice to an optional ConfirmationListener. The base class builds the view, and a null
 * result closes the dialog at once. Each button first checks that the fragment is resumed, then
 * dismisses, then calls the listener, so the callback runs after the dismiss request. The listener
 * lives only in a field set through setListener, so a recreated instance has none until it is set
 * again.
 */
package com.garvavo.modernage.dialogs;

import android.os.Bundle;
import androidx.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvavo.modernage.R;
import com.garvavo.modernage.widgets.OpenSansButton;
import com.garvavo.modernage.widgets.OpenSansTextView;

public class DiplomacyHelpDialog extends BaseDialog {

    /**
     * Callback pair: onPositive for the yes button, onNegative for the no button; either fires at
     * most once per click that passes the resumed check.
     */
    public interface ConfirmationListener {

        void onPositive();

        void onNegative();
    }

    /**
     * May stay null; both click handlers test it before calling.
     */
    private ConfirmationListener listener;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, "diplomat", R.layout.dialog_confirmation, true);

        // A null view from the base means nothing could be built, so the dialog closes instead of
        // showing an empty window.
        if (rootView == null) {
            dismiss();
            return null;
        }
        // Requires an arguments bundle; a missing bundle throws here, while a missing key just
        // leaves the text view empty.
        String message = getArguments().getString("confirmationMessage");
        OpenSansTextView messageTextView = rootView.findViewById(R.id.confirmationMessage);
        messageTextView.setText(message);

        OpenSansButton noButton = rootView.findViewById(R.id.noButton);

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks that arrive while the fragment is not resumed, such as during dismissal,
                // are dropped without a callback.
                if (isResumed()) {
                    dismiss();
                    if (listener!=null){
                        listener.onNegative();
                    }
                }
            }
        });

        OpenSansButton yesButton = rootView.findViewById(R.id.yesButton);

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isResumed()) {
                    dismiss();
                    if (listener!=null){
                        listener.onPositive();
                    }
                }
            }
        });

        return rootView;

    }

    public void setListener(ConfirmationListener listener) {
        this.listener = listener;
    }


}
