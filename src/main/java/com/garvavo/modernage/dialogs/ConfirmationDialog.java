package com.garvavo.modernage.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvavo.modernage.R;
import com.garvavo.modernage.enums.DialogImageType;
import com.garvavo.modernage.utils.BundleUtil;
import com.garvavo.modernage.utils.NumberHelp;
import com.garvavo.modernage.utils.OnOneClickListener;
import com.garvavo.modernage.utils.StorageListener;

import java.math.BigDecimal;

/**
 * Yes/no question from the "message"/"messageInt" arguments, or else "title" (and "messageTwo"
 * below it, followed by the "votes" bought for the "cost" in gold where a bribe is asked). Yes runs
 * the StorageListener action under "idConfirm"; closing in any other way runs the one under
 * "idNegative". Both are removed when the dialog is destroyed, so each answers at most once.
 */
public class ConfirmationDialog extends BaseDialog {

    private int idConfirm;
    private int idNegative;
    private boolean confirmed;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createConfirmation(inflater, DialogImageType.LARGE_40, 0, R.layout.dialog_confirmation);
    }

    /**
     * Builds the question in the given frame; resId is the figure beside it (0 for none).
     */
    protected View createConfirmation(LayoutInflater inflater, DialogImageType type, int resId, int layout) {
        Bundle args = getArguments();
        View view = super.onCreateView(inflater, type, resId, layout, true);
        if (args == null || getDialog() == null) {
            dismiss();
            return null;
        }
        setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);
        idConfirm = args.getInt("idConfirm");
        idNegative = args.getInt("idNegative");

        if (args.containsKey("title")) {
            ((TextView) view.findViewById(R.id.confirmationMessage)).setText(args.getInt("title"));
        }
        BundleUtil.setMessage(view.findViewById(R.id.confirmationMessage), args);
        if (args.containsKey("messageTwo")) {
            TextView messageTwo = view.findViewById(R.id.tvConfirmation);
            messageTwo.setVisibility(View.VISIBLE);
            BundleUtil.setMessageTwo(messageTwo, args);
            if (args.containsKey("cost")) {
                messageTwo.append("\n" + getString(R.string.confirmation_votes_cost, args.getInt("votes"),
                        NumberHelp.get(BigDecimal.valueOf(args.getInt("cost")))));
            }
        }
        TextView no = view.findViewById(R.id.noButton);
        TextView yes = view.findViewById(R.id.yesButton);
        no.setText(args.getInt("no", R.string.confirmation_dialog_btn_title_no));
        yes.setText(args.getInt("yes", R.string.confirmation_dialog_btn_title_yes));
        no.setOnClickListener(v -> dismiss());
        yes.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                if (!isAdded() || confirmed) {
                    return;
                }
                confirmed = true;
                dismiss();
                StorageListener.get(idConfirm).onPositive();
            }
        });
        return view;
    }

    @Override
    public void onDestroy() {
        if (!confirmed && idNegative != 0) {
            StorageListener.get(idNegative).onPositive();
        }
        StorageListener.remove(idConfirm);
        StorageListener.remove(idNegative);
        super.onDestroy();
    }
}
