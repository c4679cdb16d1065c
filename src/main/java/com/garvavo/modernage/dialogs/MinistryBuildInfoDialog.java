/*
 * Shows an info card for one ministry building type taken from the arguments: its draft image and
 * name, then one formatted message. The message holds the type's description, how many the player
 * owns, how many wait in ministry production and the electricity use. The owned count falls back
 * to 0 when the player has no building of that type. The electricity figure is read from a
 * template building made by MinistryBuildingFactory, not from the owned one.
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
import com.garvavo.modernage.controllers.MinistryProductionController;
import com.garvavo.modernage.enums.DialogImageType;
import com.garvavo.modernage.enums.MinistriesType;
import com.garvavo.modernage.factories.MinistryBuildingFactory;
import com.garvavo.modernage.factories.MinistryResourcesFactory;
import com.garvavo.modernage.models.MinistryBuilding;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.utils.BundleUtil;
import com.garvavo.modernage.utils.NumberHelp;
import com.garvavo.modernage.widgets.OpenSansTextView;

import java.math.BigDecimal;

/**
 * What a ministry building ("type") does, how many the player has and has ordered, and the
 * electricity each one uses.
 */
public class MinistryBuildInfoDialog extends BaseCloseableDialog {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        View view = super.onCreateView(inflater, DialogImageType.INFO_45, R.drawable.bg_trade,
                R.layout.dialog_person_info_with_casualties, true);
        // A null bundle gives a null type without calling BundleUtil, and both cases end in the
        // dismiss below.
        Enum type = args == null ? null : MinistriesType.buildFromString(BundleUtil.getType(args));
        if (view == null || type == null) {
            dismiss();
            return null;
        }
        setCancelable(true);
        // The card only displays data, so the back button and a tap outside both close it.
        getDialog().setCanceledOnTouchOutside(true);

        // This is null when the player has none of this type; the message then shows 0.
        MinistryBuilding owned = PlayerCountry.getInstance().getMinistryBuildingByType(type);
        // The template is used only for its electricity consumption, so that figure does not
        // depend on how many are owned.
        MinistryBuilding one = MinistryBuildingFactory.getBuilding(type);
        ((ImageView) view.findViewById(R.id.typeDraftImage)).setImageResource(MinistryResourcesFactory.getProductionMinistry(type, true));
        ((OpenSansTextView) view.findViewById(R.id.typeName)).setText(MinistryResourcesFactory.getProductionMinistry(type, false));
        ((TextView) view.findViewById(R.id.infoMessage)).setText(GameEngineController.getString(
                R.string.ministry_build_info_message,
                GameEngineController.getString(MinistryResourcesFactory.getBuildInfo(type)),
                NumberHelp.get(owned == null ? 0L : owned.getAmount()),
                NumberHelp.get(MinistryProductionController.getInstance().getQueueSize(type)),
                NumberHelp.get(BigDecimal.valueOf(one.getElectricityConsumption()))));
        return view;
    }
}
