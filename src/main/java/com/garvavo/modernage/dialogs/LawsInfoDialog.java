/*
 * Builds a two-line summary of the country's current economic and military laws from
 * LawsController and hands it to the base info dialog. Each line shows the law's title, the title
 * with the days left while a new law is still coming into force, or a "none" text when no law of
 * that kind is set.
 */
package com.garvavo.modernage.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvavo.modernage.R;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.LawsController;
import com.garvavo.modernage.factories.StringsFactory;
import com.garvavo.modernage.models.Laws;

/**
 * The economic and the military law of the country, and how long until a newly adopted one comes
 * into force.
 */
public class LawsInfoDialog extends EventInfoDialog {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Laws laws = LawsController.getInstance().getLaws();
        // A null law gives a null title, which describe turns into the "none" text.
        String economic = laws.getCurrentEconomicLaw() == null ? null
                : GameEngineController.getString(StringsFactory.getTitleEconomic(laws.getCurrentEconomicLaw()));
        String military = laws.getCurrentMilitaryLaw() == null ? null
                : GameEngineController.getString(StringsFactory.getTitleMilitaryImproved(laws.getCurrentMilitaryLaw()));
        // A new Bundle replaces any arguments the dialog was given, and it is set before the base
        // view is built, so the base dialog reads these keys.
        Bundle args = new Bundle();
        args.putInt("title", R.string.laws_info_title);
        args.putString("message1", GameEngineController.getString(R.string.laws_info_economic, describe(economic, laws.getEconomicDaysLeft())));
        args.putString("message2", GameEngineController.getString(R.string.laws_info_military, describe(military, laws.getMilitaryDaysLeft())));
        setArguments(args);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Three cases: no law gives the "none" text; a law with days left above 0 is formatted with
     * its title and count, e.g. title "X" and 12 days; at 0 or below the bare title is returned.
     */
    private static String describe(String law, int daysLeft) {
        if (law == null) {
            return GameEngineController.getString(R.string.laws_info_none);
        }
        return daysLeft > 0 ? GameEngineController.getString(R.string.laws_info_days_left, law, daysLeft) : law;
    }
}
