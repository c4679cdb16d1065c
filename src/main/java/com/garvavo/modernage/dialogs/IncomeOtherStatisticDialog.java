/*
 * Chooses a summary from "CountryId", which defaults to 0 when there are no arguments. It writes a
 * title resource and a formatted "message1" into a copy of the arguments, installs the copy and
 * lets EventInfoDialog render it. For the treasury it also inserts a list of income and cost rows.
 * The row adapter calls dismissDialog back when a row is tapped.
 */
package com.garvavo.modernage.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.modernage.R;
import com.garvavo.modernage.adapters.IncomeGoldStatisticAdapter;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.PopulationController;
import com.garvavo.modernage.enums.IndustryType;
import com.garvavo.modernage.models.MainResources;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.utils.BundleUtil;
import com.garvavo.modernage.utils.NumberHelp;

import java.math.BigDecimal;

/**
 * Summary behind a toolbar counter; "CountryId" selects it: 0 treasury, 1 gems, 2 population,
 * 3 rating. The treasury also lists its income and costs; a tap on one closes the dialog and
 * opens the screen it comes from.
 */
public class IncomeOtherStatisticDialog extends EventInfoDialog implements IncomeGoldStatisticAdapter.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Any value other than 1, 2 or 3, a missing key included, falls through to the treasury
        // summary.
        int kind = getArguments() == null ? 0 : BundleUtil.getCountyId(getArguments());
        PlayerCountry country = PlayerCountry.getInstance();
        MainResources resources = country.getMainResources();
        // The incoming bundle is copied, so the keys added below go into a new bundle that then
        // replaces the arguments.
        Bundle args = getArguments() == null ? new Bundle() : new Bundle(getArguments());
        switch (kind) {
            case 1:
                args.putInt("title", R.string.income_other_gems_title);
                args.putString("message1", GameEngineController.getString(R.string.income_other_gems, country.getGems()));
                break;
            case 2:
                args.putInt("title", R.string.income_other_population_title);
                args.putString("message1", GameEngineController.getString(R.string.income_other_population,
                        NumberHelp.get(new BigDecimal(resources.getPopulation())),
                        NumberHelp.get(PopulationController.getInstance().getDailyPopulationGrowth())));
                break;
            case 3:
                args.putInt("title", R.string.income_other_rating_title);
                args.putString("message1", GameEngineController.getString(R.string.income_other_rating,
                        NumberHelp.get(BigDecimal.valueOf(resources.getRating()), 1)));
                break;
            default:
                args.putInt("title", R.string.income_other_money_title);
                args.putString("message1", GameEngineController.getString(R.string.income_other_money,
                        NumberHelp.get(country.getResourcesByType(IndustryType.GOLD.name())),
                        NumberHelp.get(BigDecimal.valueOf(resources.getBudget() == null ? 0 : resources.getBudget()), 2),
                        NumberHelp.get(BigDecimal.valueOf(resources.getBudgetGrowth()), 2)));
                break;
        }
        setArguments(args);
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // A null view means EventInfoDialog has already dismissed, so no rows are added.
        if (view != null && kind == 0) {
            RecyclerView rows = new RecyclerView(view.getContext());
            // sized by the frame's height left under the summary, not by its rows, which scroll
            // inside the frame
            rows.setLayoutManager(new LinearLayoutManager(view.getContext()) {
                @Override
                public boolean isAutoMeasureEnabled() {
                    return false;
                }
            });
            rows.setAdapter(new IncomeGoldStatisticAdapter(view.getContext(), this));
            ((ViewGroup) view.findViewById(R.id.yesButton).getParent()).addView(rows, 2,
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        }
        return view;
    }

    @Override
    public void dismissDialog() {
        dismiss();
    }
}
