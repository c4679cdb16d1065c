package com.garvavo.modernage.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvavo.modernage.R;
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
 * 3 rating.
 */
public class IncomeOtherStatisticDialog extends EventInfoDialog {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int kind = getArguments() == null ? 0 : BundleUtil.getCountyId(getArguments());
        PlayerCountry country = PlayerCountry.getInstance();
        MainResources resources = country.getMainResources();
        Bundle args = new Bundle();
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
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
