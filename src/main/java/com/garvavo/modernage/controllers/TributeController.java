package com.garvavo.modernage.controllers;

import com.garvavo.modernage.CountryAttitudes;
import com.garvavo.modernage.CountryConstants;
import com.garvavo.modernage.enums.OfficerType;
import com.garvavo.modernage.enums.OtherResourceType;
import com.garvavo.modernage.enums.TaxesType;
import com.garvavo.modernage.factories.OfficersFactory;
import com.garvavo.modernage.models.MainResources;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.models.Taxes;
import com.garvavo.modernage.observer.GameControllerObserver;
import com.garvavo.modernage.utils.UpdatesListener;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;

/**
 * Taxes and the daily budget. Each tax brings, per million inhabitants and per percent of rate, a
 * fixed amount of gold, raised by the religion and the tribute officer. Every day the budget growth
 * is recomputed and added to the budget.
 */
public class TributeController implements GameControllerObserver {

    private static TributeController ourInstance;

    private TributeController() {
    }

    public static TributeController getInstance() {
        if (ourInstance == null) {
            ourInstance = new TributeController();
        }
        return ourInstance;
    }

    public void reset() {
        ourInstance = null;
    }

    private static double rate(TaxesType type) {
        switch (type) {
            case VALUE_ADDED:
                return 1.0;
            case CORPORATE:
                return 0.8;
            case INCOME:
                return 1.2;
            case EXCISE:
                return 0.6;
            default:
                return 0.4;
        }
    }

    /** Gold a day the tax brings at the given rate in percent. */
    public BigDecimal calculateTaxPerDay(TaxesType type, int percentage) {
        BigDecimal millions = PlayerCountry.getInstance().getResourcesByType(OtherResourceType.POPULATION)
                .divide(BigDecimal.valueOf(1_000_000), 6, RoundingMode.HALF_UP);
        int officerRank = OfficersController.getInstance().getOfficer(OfficerType.TRIBUTE_OFFICER).getOfficerRank();
        return millions.multiply(BigDecimal.valueOf(percentage * rate(type)))
                .multiply(GameEngineController.getInstance().getReligionController().getTaxProfit())
                .multiply(OfficersFactory.geTributeIncomeCoeff(officerRank))
                .setScale(2, RoundingMode.HALF_UP);
    }

    /** Gold a day all taxes bring. */
    public BigDecimal calculateTaxesIncome() {
        Taxes taxes = PlayerCountry.getInstance().getTaxes();
        BigDecimal income = BigDecimal.ZERO;
        if (taxes != null) {
            for (TaxesType type : TaxesType.values()) {
                income = income.add(calculateTaxPerDay(type, taxes.getTaxByType(type)));
            }
        }
        return income;
    }

    /** The country's own income: its base income plus 10 for each country it is on good terms with. */
    private static BigDecimal countryIncome(int countryId) {
        int bonus = 0;
        if (countryId != 0) {
            for (int i = CountryAttitudes.getLength() - 1; i >= 0; i--) {
                if (CountryAttitudes.getAttitudes(countryId, i) == 1) {
                    bonus += 10;
                }
            }
        }
        return BigDecimal.valueOf(CountryConstants.incomes[countryId] + bonus);
    }

    /**
     * Daily change of the budget: the country's income, gold mines, bonus, taxes and shop income,
     * less the ministries' funding, drills, officers, embassies and what robbers take.
     */
    public double calculateBudgetGrowth() {
        PlayerCountry player = PlayerCountry.getInstance();
        MainResources resources = player.getMainResources();
        InAppShopController shop = InAppShopController.getInstance();
        BigDecimal growth = calculateTaxesIncome()
                .add(countryIncome(player.getId()))
                .add(BigDecimal.valueOf(resources.getBudgetGoldMine()))
                .add(BigDecimal.valueOf(resources.getBudgetBonus()))
                .add(new BigDecimal(shop.getDailyIncome()))
                .add(BigDecimal.valueOf(shop.isGoldGemsSubscriptionAndTime() ? InAppShopController.SUBSCRIPTION_DAILY_GOLD : 0))
                .add(BigDecimal.valueOf(resources.getBudgetMinus()))
                .subtract(BigDecimal.valueOf(resources.getRobbersBudgetMinus()))
                .subtract(DrillLevelController.getInstance().calculateTotalDrillCost())
                .subtract(OfficersController.getInstance().getMaintenanceCost())
                .subtract(DiplomacyController.getInstance().calculateTotalEmbassyMaintainCost());
        return growth.setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    public void updateBudgetGrowth() {
        PlayerCountry.getInstance().getMainResources().setBudgetGrowth(calculateBudgetGrowth());
        UpdatesListener.baseBudgetUpdated();
    }

    @Override
    public void dayChangedEvent(Date currentDate) {
        InAppShopController.getInstance().checkSubscriptionExpired();
        updateBudgetGrowth();
        MainResources resources = PlayerCountry.getInstance().getMainResources();
        resources.setBudget(resources.getBudget() + resources.getBudgetGrowth());
    }
}
