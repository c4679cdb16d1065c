/*
 * Tells the player that production of one building type is forbidden by a meeting decision and
 * until when. The type name in the arguments is read as a fossil building if it is one, otherwise
 * as a food/domestic building, to pick its icon. The title comes from StringsFactory and the end
 * date from MeetingsController.
 */
package com.garvavo.modernage.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvavo.modernage.R;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.MeetingsController;
import com.garvavo.modernage.enums.DialogImageType;
import com.garvavo.modernage.enums.FossilBuildingType;
import com.garvavo.modernage.enums.IndustryType;
import com.garvavo.modernage.factories.IconFactory;
import com.garvavo.modernage.factories.StringsFactory;
import com.garvavo.modernage.utils.BundleUtil;
import com.garvavo.modernage.widgets.OpenSansTextView;

/**
 * Tells that the production of a building ("type", fossil or domestic) is forbidden by a meeting
 * decision, and until when.
 */
public class MeetingProductionRestrictedDialog extends BaseCloseableDialog {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        View view = super.onCreateView(inflater, DialogImageType.INFO_45, R.drawable.bg_diplomat,
                R.layout.dialog_person_info_with_casualties, true);
        // Missing view, arguments or type name closes the dialog before anything is filled in.
        if (view == null || args == null || BundleUtil.getType(args) == null) {
            dismiss();
            return null;
        }
        setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);

        // The same string drives the icon, the title and the end-date lookup.
        String type = BundleUtil.getType(args);
        FossilBuildingType fossil = IndustryType.getFossil(type);
        // A null from getFossil means the name is treated as a food/domestic type for the icon.
        int icon = fossil != null ? IconFactory.getBuild(fossil) : IconFactory.getBuild(IndustryType.getFood(type));
        ((ImageView) view.findViewById(R.id.typeDraftImage)).setImageResource(icon);
        ((OpenSansTextView) view.findViewById(R.id.typeName)).setText(StringsFactory.getProductionBuild(type));
        ((TextView) view.findViewById(R.id.infoMessage)).setText(GameEngineController.getString(
                R.string.meeting_production_restricted_message,
                MeetingsController.getInstance().getRestrictionFinishDate(type)));
        return view;
    }
}
