/*
 * Reads a building type and a fossil-or-domestic flag from the arguments, looks up the owned
 * count, one building's daily output and the icon from the matching controller and factory, then
 * shows them with the total daily output worked out as output per building times count.
 */
package com.garvavo.modernage.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvavo.modernage.R;
import com.garvavo.modernage.controllers.DomesticResourcesController;
import com.garvavo.modernage.controllers.FossilResourcesController;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.enums.DialogImageType;
import com.garvavo.modernage.enums.DomesticBuildingType;
import com.garvavo.modernage.enums.FossilBuildingType;
import com.garvavo.modernage.factories.IconFactory;
import com.garvavo.modernage.factories.StringsFactory;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.utils.BundleUtil;
import com.garvavo.modernage.utils.NumberHelp;
import com.garvavo.modernage.widgets.OpenSansTextView;

import java.math.BigDecimal;

/**
 * Info on one production building: how many the player owns, what one of them produces a day
 * and the whole daily output. "type" names the building, "bool" is true for a fossil building
 * and false for a domestic one.
 */
public class ProductionInfoDialog extends BaseCloseableDialog {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        View view = super.onCreateView(inflater, DialogImageType.INFO_45, R.drawable.bg_trade,
                R.layout.dialog_person_info_with_casualties, true);
        // Without a type the dialog closes; valueOf below throws IllegalArgumentException when the
        // name is not a constant of the enum chosen by "bool", so the flag must match the type.
        if (view == null || args == null || BundleUtil.getType(args) == null) {
            dismiss();
            return null;
        }
        setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);

        // The raw name also picks the title and production strings through StringsFactory,
        // whichever enum it belongs to.
        String type = BundleUtil.getType(args);
        long amount;
        // Kept as BigDecimal so the total is exact: 12.5 a day per building times 3 buildings
        // gives 37.5.
        BigDecimal perBuilding;
        int icon;
        // Each branch sets amount, perBuilding and icon, so all three are assigned before use
        // below.
        if (BundleUtil.isBool(args)) {
            FossilBuildingType fossil = FossilBuildingType.valueOf(type);
            amount = PlayerCountry.getInstance().getFossilBuildingByType(fossil).getAmount();
            perBuilding = FossilResourcesController.getInstance().getBuildingProductionPerDay(fossil);
            icon = IconFactory.getBuild(fossil);
        } else {
            DomesticBuildingType domestic = DomesticBuildingType.valueOf(type);
            amount = PlayerCountry.getInstance().getDomesticBuildingByType(domestic).getAmount();
            perBuilding = DomesticResourcesController.getInstance().getBuildingProductionPerDay(domestic);
            icon = IconFactory.getBuild(domestic);
        }

        ((ImageView) view.findViewById(R.id.typeDraftImage)).setImageResource(icon);
        ((OpenSansTextView) view.findViewById(R.id.typeName)).setText(StringsFactory.getProductionBuild(type));
        ((TextView) view.findViewById(R.id.infoMessage)).setText(GameEngineController.getString(
                R.string.production_info_message,
                GameEngineController.getString(StringsFactory.getProduction(type)),
                NumberHelp.get(amount),
                NumberHelp.get(perBuilding),
                NumberHelp.get(perBuilding.multiply(BigDecimal.valueOf(amount)))));
        return view;
    }
}
