/*
 * Lists the units the player's army lost, one red row per unit type, from a JSON map of unit type
 * name to count passed in the arguments. The closeable base dialog supplies the frame; each row is
 * built in code with the unit's attack icon and its count formatted as a negative. Entries whose
 * name is not a known unit type are skipped.
 */
package com.garvavo.modernage.dialogs;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.garvavo.modernage.R;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.enums.ArmyUnitType;
import com.garvavo.modernage.enums.DialogImageType;
import com.garvavo.modernage.factories.IconFactory;
import com.garvavo.modernage.factories.StringsFactory;
import com.garvavo.modernage.helperClass.EnumMapToGson;
import com.garvavo.modernage.utils.NumberHelp;
import com.garvavo.modernage.widgets.OpenSansTextView;
import com.google.gson.reflect.TypeToken;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The units the player's army lost on its way home after a battle. "losses" is the JSON of a map
 * from unit type name to the number lost.
 */
public class LossesDialog extends BaseCloseableDialog {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        // The base view is built first, even when arguments are missing, so the checks below can
        // close the dialog.
        View view = super.onCreateView(inflater, DialogImageType.INFO_45, R.drawable.bg_military, R.layout.dialog_losses, true);
        String json = args == null ? null : args.getString("losses");
        // A missing view or a missing "losses" entry closes the dialog; nothing is listed.
        if (view == null || json == null) {
            dismiss();
            return null;
        }
        setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);
        ((OpenSansTextView) view.findViewById(R.id.infoMessage)).setText(R.string.losses_dialog_message);

        // Parsed into a LinkedHashMap so the rows keep the order of the JSON. Counts are kept as
        // strings and later turned into BigDecimal, so values beyond the int or long range still
        // display.
        Map<String, String> losses = EnumMapToGson.outInstance().getGson()
                .fromJson(json, new TypeToken<LinkedHashMap<String, String>>() {
                }.getType());
        LinearLayout list = view.findViewById(R.id.lossesList);
        // 4 dp in pixels, used for icon spacing and row padding; at density 2.0 this is 8 px.
        int padding = (int) (4 * getResources().getDisplayMetrics().density);
        for (Map.Entry<String, String> entry : losses.entrySet()) {
            ArmyUnitType type = ArmyUnitType.fromString(entry.getKey());
            // Unknown unit names are skipped rather than shown without a title or icon.
            if (type == null) {
                continue;
            }
            OpenSansTextView row = new OpenSansTextView(getContext());
            row.setText(GameEngineController.getString(StringsFactory.getDraftTitle(type))
                    + "  -" + NumberHelp.get(new BigDecimal(entry.getValue())));
            row.setTextColor(Color.RED);
            row.setCompoundDrawablesRelativeWithIntrinsicBounds(IconFactory.getResourceAttack(type), 0, 0, 0);
            row.setCompoundDrawablePadding(padding);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(padding, padding, padding, padding);
            list.addView(row);
        }
        return view;
    }
}
