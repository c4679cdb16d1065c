/*
 * Shows a fossil building's icon and name with one of three messages explaining why it cannot be
 * built. The building type comes from the arguments, and the message depends on the bool flag and
 * on the type.
 */
package com.garvavo.modernage.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvavo.modernage.R;
import com.garvavo.modernage.enums.DialogImageType;
import com.garvavo.modernage.enums.FossilBuildingType;
import com.garvavo.modernage.factories.IconFactory;
import com.garvavo.modernage.factories.StringsFactory;
import com.garvavo.modernage.utils.BundleUtil;
import com.garvavo.modernage.widgets.OpenSansTextView;

/**
 * Tells why a fossil building cannot be built: the resource ("type") is not found in the
 * player's lands, or, with "bool" set, it is blocked (for a power plant: electricity is short).
 */
public class UnavailableResourceInfoDialog extends BaseCloseableDialog {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        View view = super.onCreateView(inflater, DialogImageType.INFO_45, R.drawable.bg_trade,
                R.layout.dialog_person_info_with_casualties, true);
        // A missing type closes the dialog, so valueOf is never given null; a name that matches no
        // FossilBuildingType constant would make valueOf throw IllegalArgumentException.
        if (view == null || args == null || BundleUtil.getType(args) == null) {
            dismiss();
            return null;
        }
        setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);

        FossilBuildingType type = FossilBuildingType.valueOf(BundleUtil.getType(args));
        ((ImageView) view.findViewById(R.id.typeDraftImage)).setImageResource(IconFactory.getBuild(type));
        ((OpenSansTextView) view.findViewById(R.id.typeName)).setText(StringsFactory.getProductionBuild(type.name()));
        // With bool unset, the message is "not in lands". With bool set, a power plant gets the
        // electricity message and every other type gets the censured message.
        int message;
        if (!BundleUtil.isBool(args)) {
            message = R.string.unavailable_resource_not_in_lands;
        } else if (type == FossilBuildingType.POWER_PLANT) {
            message = R.string.unavailable_resource_no_electricity;
        } else {
            message = R.string.unavailable_resource_censured;
        }
        ((TextView) view.findViewById(R.id.infoMessage)).setText(message);
        return view;
    }
}
