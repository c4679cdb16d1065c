/*
 * Shows a military info message with a unit type's draft title followed by its casualty count in
 * red with a minus sign, plus that unit's attack icon, all read from the dialog arguments.
 */
package com.garvavo.modernage.dialogs;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;

import com.garvavo.modernage.R;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.enums.ArmyUnitType;
import com.garvavo.modernage.enums.DialogImageType;
import com.garvavo.modernage.factories.IconFactory;
import com.garvavo.modernage.factories.StringsFactory;
import com.garvavo.modernage.utils.BundleUtil;
import com.garvavo.modernage.utils.NumberHelp;
import com.garvavo.modernage.widgets.OpenSansTextView;

public class MilitaryInfoDialogWithCasualties extends BaseCloseableDialog {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        // Missing arguments dismiss the dialog before anything is inflated.
        if (arguments == null) {
            dismiss();
            return null;
        }
        // Inflated at INFO_45 size over the military background drawable.
        View view = super.onCreateView(inflater, DialogImageType.INFO_45,
                R.drawable.bg_military, R.layout.dialog_person_info_with_casualties, true);
        if (view == null) {
            dismiss();
            return null;
        }
        setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);

        AppCompatTextView message = view.findViewById(R.id.infoMessage);
        // BundleUtil fills the message view from the arguments.
        BundleUtil.setMessage(message, arguments);

        // getLong yields 0 when "amount" is absent.
        long amount = arguments.getLong("amount");
        ArmyUnitType unitType = ArmyUnitType.fromString(arguments.getString("unitType"));

        OpenSansTextView typeName = view.findViewById(R.id.typeName);
        // Html.fromHtml turns the font tag into red text, so only the "-" and the count formatted
        // by NumberHelp show in red after the title.
        typeName.setText(Html.fromHtml(
                GameEngineController.getString(StringsFactory.getDraftTitle(unitType))
                        + " <font color='red'> -" + NumberHelp.get(Long.valueOf(amount)) + "</font>"));

        ImageView imageView = view.findViewById(R.id.typeDraftImage);
        imageView.setImageResource(IconFactory.getResourceAttack(unitType));
        return view;
    }

}
