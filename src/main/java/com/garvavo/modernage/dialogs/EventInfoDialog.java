/*
 * Builds a closeable info notice entirely from its argument bundle. The base dialog inflates the
 * layout with an info image, and then the title, main text and second text are each filled or
 * hidden by key. The yes button only closes the notice. Subclasses set or rewrite the arguments
 * before calling this method.
 */
package com.garvavo.modernage.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvavo.modernage.R;
import com.garvavo.modernage.enums.DialogImageType;
import com.garvavo.modernage.utils.BundleUtil;

/**
 * Closeable notice about a game event. Text comes from "message"/"messageInt" or, in the longer
 * form, "title", "message1" and "message2"; "resId" adds a figure beside it.
 */
public class EventInfoDialog extends BaseCloseableDialog {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        // The arguments are read before the null check because the base view already needs the
        // figure. A missing bundle or a missing "resId" passes 0.
        View view = super.onCreateView(inflater, DialogImageType.INFO_45,
                args == null ? 0 : args.getInt("resId", 0), R.layout.dialog_event_info, true);
        if (args == null || getDialog() == null) {
            dismiss();
            return null;
        }
        setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);

        TextView title = view.findViewById(R.id.title);
        Object titleValue = args.get("title");
        // A title can be a string resource id (Integer) or any other value, which is shown through
        // toString. With no title the view is hidden.
        if (titleValue instanceof Integer) {
            title.setText((Integer) titleValue);
        } else if (titleValue != null) {
            title.setText(titleValue.toString());
        } else {
            title.setVisibility(View.GONE);
        }
        TextView message = view.findViewById(R.id.infoMessage);
        // When "message1" is present it takes precedence over the short-form keys that
        // BundleUtil.setMessage reads.
        if (args.containsKey("message1")) {
            message.setText(args.getString("message1"));
        } else {
            BundleUtil.setMessage(message, args);
        }
        // Gravity is applied whichever key supplied the main text.
        BundleUtil.setGravity(message, args);
        TextView messageTwo = view.findViewById(R.id.message);
        if (args.containsKey("message2")) {
            messageTwo.setText(args.getString("message2"));
        } else {
            messageTwo.setVisibility(View.GONE);
        }
        view.findViewById(R.id.yesButton).setOnClickListener(v -> dismiss());
        return view;
    }
}
