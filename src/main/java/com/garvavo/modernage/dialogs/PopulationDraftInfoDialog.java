/*
 * Shows a centred information text for the population segment named in the arguments, inside a
 * dialog that can be closed by back-press or an outside touch.
 */
package com.garvavo.modernage.dialogs;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvavo.modernage.R;
import com.garvavo.modernage.enums.DialogImageType;
import com.garvavo.modernage.enums.PopulationSegmentType;
import com.garvavo.modernage.factories.StringsFactory;
import com.garvavo.modernage.utils.BundleUtil;
import com.garvavo.modernage.widgets.OpenSansTextView;

public class PopulationDraftInfoDialog extends BaseCloseableDialog {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();

        // Reuses a layout holding only a text view, whose infoMessage view is filled below.
        View v = super.onCreateView(inflater, DialogImageType.LARGE_30, R.layout.empty_opensans_textview, true);

        if (v == null || args == null) {
            dismiss();
            return null;
        }

        setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);

        // The segment is resolved with fromString from the type string in the arguments, while the
        // draft dialog maps its segment through IndustryType.
        PopulationSegmentType type = PopulationSegmentType.fromString(BundleUtil.getType(args));

        configureViewsWithType(type, v);

        return v;
    }

    /**
     * Centres the message view, then sets the segment's info text on it.
     */
    private void configureViewsWithType(PopulationSegmentType type, View view) {
        ((OpenSansTextView) view.findViewById(R.id.infoMessage))
                .setGravity(Gravity.CENTER);
        ((OpenSansTextView) view.findViewById(R.id.infoMessage))
                .setText(StringsFactory.getPopulationInfoMessage(type));
    }

}
