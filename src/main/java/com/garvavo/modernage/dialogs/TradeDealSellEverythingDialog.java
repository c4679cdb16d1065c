/*
 * Sells all of the player's tradable goods to one chosen country in a single step. goods() picks
 * each resource type the player holds in whole units, skipping military goods while the munitions
 * embargo is on. onCreateView prices that list for every country at its sell rate and gives the
 * countries and their rounded totals, in matching order, to the spinner adapter, which also
 * decides which country may stay selected. On Sell, sellAll sends a trade caravan carrying only
 * the gold, takes the goods from the player at once, records one sell TradeDeal per good tied to
 * that caravan, and then fires the update notifications.
 */
package com.garvavo.modernage.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.garvavo.modernage.R;
import com.garvavo.modernage.adapters.TradeCountriesSpinnerAdapter;
import com.garvavo.modernage.controllers.CalendarController;
import com.garvavo.modernage.controllers.CaravanController;
import com.garvavo.modernage.controllers.CountriesController;
import com.garvavo.modernage.controllers.DiplomacyController;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.MeetingsController;
import com.garvavo.modernage.controllers.TradeController;
import com.garvavo.modernage.enums.DialogImageType;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.enums.IndustryType;
import com.garvavo.modernage.enums.ResourcesType;
import com.garvavo.modernage.factories.TradeRatesFactory;
import com.garvavo.modernage.models.Caravan;
import com.garvavo.modernage.models.Country;
import com.garvavo.modernage.models.DomesticResources;
import com.garvavo.modernage.models.FossilResources;
import com.garvavo.modernage.models.MilitaryResources;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.models.TradeDeal;
import com.garvavo.modernage.repository.TradeDealsRepository;
import com.garvavo.modernage.updated.TradeDealsUpdated;
import com.garvavo.modernage.utils.BundleUtil;
import com.garvavo.modernage.utils.KievanLog;
import com.garvavo.modernage.utils.NumberHelp;
import com.garvavo.modernage.utils.OnOneClickListener;
import com.garvavo.modernage.utils.UpdatesListener;
import com.garvavo.modernage.widgets.OpenSansTextView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * Sells every tradable good the player holds (whole units; munitions not under an embargo) to a
 * trade partner at its sell prices, picked in TradeCountriesSpinnerAdapter with each country's
 * total. The goods leave at once, the gold comes with a caravan in the country's delivery days.
 */
public class TradeDealSellEverythingDialog extends BaseCloseableDialog {

    /**
     * Filled in onCreateView in the same order as the local totals list, so one adapter position
     * indexes both lists.
     */
    private final List<Country> countries = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, DialogImageType.LARGE_50, R.layout.dialog_trade_sell_everything, true);
        // Without the base view or the yes button the dialog cannot work, so it closes itself and
        // returns no view.
        if (view == null || yesButton == null) {
            dismiss();
            return null;
        }
        setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);
        ((OpenSansTextView) view.findViewById(R.id.title)).setText(R.string.trade_sell_everything);

        // Computed once when the view is built; the Sell click reuses this list instead of
        // checking the stock again.
        List<String> goods = goods();
        List<BigDecimal> totals = new ArrayList<>();
        TradeRatesFactory rates = new TradeRatesFactory();
        // Stays -1 until a country with an active trade agreement is found; -1 means no preferred
        // starting country.
        int selection = -1;
        for (Country country : CountriesController.getInstance().getCountryNonSort()) {
            BigDecimal total = BigDecimal.ZERO;
            for (String type : goods) {
                // Unit sell price times whole units held; for example, a price of 2.5 with 10
                // units adds 25 to this country's total.
                total = total.add(rates.getCountryPrice(country, type, true).multiply(amount(type)));
            }
            // Only the first country with an active agreement is chosen, because once selection is
            // 0 or more this test fails for every later country.
            if (selection < 0 && DiplomacyController.getInstance().countryHasActiveTradeAgreement(country.getId())) {
                selection = countries.size();
            }
            countries.add(country);
            // Rounded half up to whole gold, so 24.5 becomes 25; this rounded value is what the
            // caravan later carries.
            totals.add(total.setScale(0, RoundingMode.HALF_UP));
        }
        TradeCountriesSpinnerAdapter adapter = new TradeCountriesSpinnerAdapter(countries, totals, true);
        // When no country has an agreement, the adapter keeps its own default current topic.
        if (selection >= 0) {
            adapter.setCurrentTopic(selection);
        }
        Spinner countrySpinner = view.findViewById(R.id.countrySpinner);
        countrySpinner.setAdapter(adapter);
        // The spinner starts on the adapter's current topic, so the shown row and the adapter's
        // choice agree.
        countrySpinner.setSelection(adapter.getCurrentTopic());
        OpenSansTextView price = view.findViewById(R.id.price);
        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                // a country without an agreement raises its trade info and the choice stays
                if (!adapter.setCurrentTopic(position)) {
                    // Moves the spinner back to the position the adapter kept, undoing the refused
                    // pick.
                    countrySpinner.setSelection(adapter.getCurrentTopic());
                }
                // The price always comes from the adapter's current topic, so after a refused pick
                // it still shows the kept country's total.
                price.setText(GameEngineController.getString(R.string.trade_sell_everything_price,
                        NumberHelp.get(totals.get(adapter.getCurrentTopic()))));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        ((OpenSansTextView) view.findViewById(R.id.infoMessage)).setText(GameEngineController.getString(
                R.string.trade_sell_everything_message, goods.size()));

        setTextButton(R.string.trade_deal_sell);
        yesButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                // The position is taken from the adapter, not the spinner, because only the
                // adapter's choice has passed its agreement check.
                int position = adapter.getCurrentTopic();
                // countries.isEmpty() is tested first so that countries.get is never called on an
                // empty list; the agreement is checked again because it may have ended while the
                // dialog was open.
                if (countries.isEmpty() || !DiplomacyController.getInstance().countryHasActiveTradeAgreement(countries.get(position).getId())) {
                    GameEngineController.onEvent(EventType.EVENT_INFO, new BundleUtil().mes(R.string.trade_deal_no_partners).get());
                    return;
                }
                // With nothing to sell, no caravan or deals are created and the dialog stays open.
                if (goods.isEmpty()) {
                    GameEngineController.onEvent(EventType.EVENT_INFO, new BundleUtil().mes(R.string.trade_deal_no_goods).get());
                    return;
                }
                // The gold passed is the rounded total computed when the dialog was built.
                sellAll(countries.get(position), goods, totals.get(position));
                dismiss();
            }
        });
        return view;
    }

    /**
     * Stock is cut down to whole units, so 12.9 becomes 12; both the totals and the deals use this
     * value.
     */
    private static BigDecimal amount(String type) {
        return PlayerCountry.getInstance().getResourcesByType(type).setScale(0, RoundingMode.DOWN);
    }

    private static List<String> goods() {
        // The embargo flag is read once per call and applies to every type in the loop.
        boolean embargo = MeetingsController.getInstance().getEmbargoMunitionTrade();
        List<String> goods = new ArrayList<>();
        for (int i = 0; i < ResourcesType.size(); i++) {
            String type = ResourcesType.get(i);
            // A type is kept only when it holds at least one whole unit (0.7 becomes 0 and is
            // dropped); military types are dropped only while the embargo is on.
            if (amount(type).signum() > 0 && !(embargo && IndustryType.getInd(type) == IndustryType.MILITARY)) {
                goods.add(type);
            }
        }
        return goods;
    }

    private static void sellAll(Country country, List<String> goods, BigDecimal gold) {
        KievanLog.user("TradeDealSellEverythingDialog -> sold everything to " + country.getId() + " for " + gold);
        Caravan caravan = new Caravan();
        // The caravan carries only the gold: gems are "0" and the three resource models are new
        // and empty.
        caravan.setIsTrade(CaravanController.TRADE);
        caravan.setCountryId(country.getId());
        // The same day count fills the caravan's days left and total days and each deal's days
        // left and receipt date, so all of them arrive together.
        int days = TradeCountriesSpinnerAdapter.getDeliveryDays(country.getId());
        caravan.setDaysLeft(days);
        caravan.setTotalDays(days);
        caravan.setGoldResources(gold.toPlainString());
        caravan.setGems("0");
        caravan.setFossilResources(new FossilResources());
        caravan.setDomesticResources(new DomesticResources());
        caravan.setMilitaryResources(new MilitaryResources());
        // The caravan is sent before any deal is built, and each deal reads the caravan's id after
        // this call.
        CaravanController.getInstance().sendCaravan(caravan);

        TradeRatesFactory rates = new TradeRatesFactory();
        // New ids continue after the largest existing deal id: with deals 3 and 7 the first new
        // deal gets 8 and the next 9; with no deals they start at 1.
        int maxId = 0;
        for (TradeDeal other : TradeController.getInstance().getTradeDeals()) {
            maxId = Math.max(maxId, other.getId());
        }
        PlayerCountry player = PlayerCountry.getInstance();
        for (String type : goods) {
            // The amount is read again at sale time and removed from the player's stock straight
            // away, before the caravan arrives.
            BigDecimal amount = amount(type);
            player.decResourcesByType(type, amount);
            TradeDeal deal = new TradeDeal();
            deal.setId(++maxId);
            deal.setBuySell(TradeController.SELL);
            deal.setCountryId(country.getId());
            deal.setResType(type);
            deal.setAmount(amount);
            // The unit price comes from the same sell-rate call that built the totals.
            deal.setPrice(rates.getCountryPrice(country, type, true));
            deal.setDaysLeft(days);
            deal.setDateOfReceipt(CalendarController.getInstance().getFormatTime(days));
            deal.setCaravanId(caravan.getCaravanId());
            // Each deal is added to the controller's list and also saved through the repository.
            TradeController.getInstance().getTradeDeals().add(deal);
            new TradeDealsRepository().save(deal);
        }
        // Listeners are notified once, after all deals have been recorded.
        UpdatesListener.update(TradeDealsUpdated.class);
        UpdatesListener.baseBudgetUpdated();
    }
}
