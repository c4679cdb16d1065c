/*
 * Runs a buy or sell form over the player's trade partners. loadPartners fills the country picker
 * and chooses the start country. loadResources fills the goods picker, and showPrice recomputes
 * every country's price and the total whenever the country, goods or amount changes. makeDeal
 * checks the choice, builds the cost, and passes GemsInstantController a callback that sends a
 * caravan, records a TradeDeal with the next free id and raises relations. The countries list and
 * both adapters are shared state: picker positions index the list, and selectedCountry and
 * selectedResource read them back. As a day listener, it refreshes the country picker each day.
 */
package com.garvavo.modernage.dialogs;

import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.garvavo.modernage.CountryConstants;
import com.garvavo.modernage.R;
import com.garvavo.modernage.adapters.ResourceCostAdapter;
import com.garvavo.modernage.adapters.TradeCountriesSpinnerAdapter;
import com.garvavo.modernage.adapters.TradeResourcesSpinnerAdapter;
import com.garvavo.modernage.controllers.CalendarController;
import com.garvavo.modernage.controllers.CaravanController;
import com.garvavo.modernage.controllers.CountriesController;
import com.garvavo.modernage.controllers.DiplomacyController;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.GemsInstantController;
import com.garvavo.modernage.controllers.InteractiveController;
import com.garvavo.modernage.controllers.TradeController;
import com.garvavo.modernage.enums.DialogImageType;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.enums.FossilBuildingType;
import com.garvavo.modernage.enums.IndustryType;
import com.garvavo.modernage.enums.MilitaryBuildingType;
import com.garvavo.modernage.enums.OtherResourceType;
import com.garvavo.modernage.enums.ResourcesType;
import com.garvavo.modernage.factories.TradeRatesFactory;
import com.garvavo.modernage.interfaces.OnDayChanged;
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
import com.garvavo.modernage.utils.TextChangedListener;
import com.garvavo.modernage.utils.UpdatesListener;
import com.garvavo.modernage.widgets.OpenSansEditText;
import com.garvavo.modernage.widgets.OpenSansTextView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * A new trade deal with a country the player has a trade agreement with ("CountryId" preselects
 * it): with "bool" the player sells goods he holds, otherwise he buys goods the country has. The
 * countries are picked in TradeCountriesSpinnerAdapter (each with its price of the chosen good),
 * the goods in TradeResourcesSpinnerAdapter. The price is paid at once (gold for a purchase, the
 * goods for a sale) and a caravan brings the other half in the country's delivery days.
 */
public class TradeDealBuySellDialog extends BaseCloseableDialog implements OnDayChanged {

    /**
     * Taken from the "bool" argument. It chooses the title, button text, goods source, price side
     * and caravan contents.
     */
    private boolean sell;
    /**
     * The same list the country adapter shows, so a picker position is also an index into it. It
     * is final and refilled in place by loadPartners.
     */
    private final List<Country> countries = new ArrayList<>();
    private TradeCountriesSpinnerAdapter countryAdapter;
    private TradeResourcesSpinnerAdapter goodsAdapter;
    private Spinner countrySpinner;
    private Spinner resourceSpinner;
    private OpenSansEditText quantity;
    private OpenSansTextView price;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        View view = super.onCreateView(inflater, DialogImageType.LARGE_62, R.layout.dialog_trade_deal, true);
        if (view == null || yesButton == null) {
            dismiss();
            return null;
        }
        setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);
        // Without arguments the dialog buys.
        sell = args != null && BundleUtil.isBool(args);
        ((OpenSansTextView) view.findViewById(R.id.title)).setText(sell ? R.string.trade_deal_sell_title : R.string.trade_deal_buy_title);
        countrySpinner = view.findViewById(R.id.countrySpinner);
        resourceSpinner = view.findViewById(R.id.productsSpinner);
        quantity = view.findViewById(R.id.quantity);
        price = view.findViewById(R.id.price);

        // A missing "CountryId" gives 0 as the preferred id.
        loadPartners(args == null ? 0 : args.getInt("CountryId", 0));
        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                // a country without an agreement raises its trade info and the choice stays
                int before = countryAdapter.getCurrentTopic();
                if (!countryAdapter.setCurrentTopic(position)) {
                    countrySpinner.setSelection(before);
                } else if (!sell && position != before) {
                    loadResources();
                } else {
                    showPrice();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        resourceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                // selectedResource reads the adapter's current topic, so the pick is copied there
                // before the price is redrawn.
                goodsAdapter.setCurrentTopic(position);
                showPrice();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        quantity.setTransformationMethod(null);
        quantity.addTextChangedListener(new TextChangedListener() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Every edit of the amount refreshes the shown total.
                showPrice();
            }
        });
        view.findViewById(R.id.maxQuantity).setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                String type = selectedResource();
                if (type == null) {
                    return;
                }
                // When selling, the whole held amount. When buying, gold divided by the chosen
                // country's unit price, rounded down: 1000 gold at 30 each gives 33.
                BigDecimal max = sell ? PlayerCountry.getInstance().getResourcesByType(type)
                        : PlayerCountry.getInstance().getResourcesByType(OtherResourceType.GOLD)
                        .divide(unitPrice(selectedCountry(), type), 0, RoundingMode.DOWN);
                quantity.setText(max.setScale(0, RoundingMode.DOWN));
                quantity.setSelection(quantity.length());
            }
        });
        // Called after the text listener is attached, so any text it sets also runs showPrice.
        quantity.setDefaultTextOne();

        setTextButton(sell ? R.string.trade_deal_sell : R.string.trade_deal_buy);
        yesButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                makeDeal();
            }
        });
        // In the extra tutorial, this advances one step and hands over the built view; makeDeal
        // advances it again after a deal.
        if (InteractiveController.getInstance().isAdditionalTutorialStarted()) {
            InteractiveController.getInstance().incAdditionalStep();
            InteractiveController.getInstance().missionTutorialUiLoaded((ViewGroup) view);
        }
        return view;
    }

    private void loadPartners(int preselected) {
        countries.clear();
        countries.addAll(CountriesController.getInstance().getCountryNonSort());
        countryAdapter = new TradeCountriesSpinnerAdapter(countries, new ArrayList<>(), sell);
        int selection = -1;
        // Keeps the first country with an active agreement, and moves to the preferred id only if
        // that country also has one; later partners never replace it. With agreements at B (index
        // 1) and C (index 2), preferring C gives 2, and an unknown preference gives 1.
        for (int i = 0; i < countries.size(); i++) {
            if (DiplomacyController.getInstance().countryHasActiveTradeAgreement(countries.get(i).getId())
                    && (selection < 0 || countries.get(i).getId() == preselected)) {
                selection = i;
            }
        }
        // With no partner at all, the adapter keeps its own topic; selectedCountry then returns
        // null, because that country has no agreement.
        if (selection >= 0) {
            countryAdapter.setCurrentTopic(selection);
        }
        countrySpinner.setAdapter(countryAdapter);
        countrySpinner.setSelection(countryAdapter.getCurrentTopic());
        loadResources();
    }

    /**
     * For a sale the goods the player holds, for a purchase those the chosen country has, in the
     * goods picker's groups (military, fossil, domestic); the first of them is chosen.
     */
    private void loadResources() {
        List<List> goods = Arrays.asList(new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
        Country country = selectedCountry();
        for (int i = 0; i < ResourcesType.size(); i++) {
            String type = ResourcesType.get(i);
            FossilBuildingType fossil = IndustryType.getFossil(type);
            // When selling, the player must hold at least one unit. When buying, a partner must be
            // chosen; fossil goods also need CountryConstants to report the resource for that
            // country, while other goods are always offered.
            boolean offered = sell ? PlayerCountry.getInstance().getResourcesByType(type).compareTo(BigDecimal.ONE) >= 0
                    : country != null && (fossil == null || CountryConstants.getAvailableById(fossil, country.getId()));
            if (offered && IndustryType.getInd(type) == IndustryType.MILITARY) {
                goods.get(0).add(MilitaryBuildingType.valueOf(type));
            } else if (offered) {
                // Non-military goods go to group 1 when they map to a fossil type, and otherwise
                // to group 2 as their food type.
                goods.get(fossil != null ? 1 : 2).add(fossil != null ? fossil : IndustryType.getFood(type));
            }
        }
        goodsAdapter = new TradeResourcesSpinnerAdapter(goods);
        resourceSpinner.setAdapter(goodsAdapter);
        // Chooses the first non-null item and sets both the adapter and the spinner to it, then
        // shows the price for that choice.
        for (int i = 0; i < goodsAdapter.getCount(); i++) {
            if (goodsAdapter.getItem(i) != null) {
                goodsAdapter.setCurrentTopic(i);
                resourceSpinner.setSelection(i);
                break;
            }
        }
        showPrice();
    }

    /** The country chosen in the picker, while its trade agreement holds. */
    private Country selectedCountry() {
        // The empty check stops get() on an empty list. The agreement is checked again on every
        // call, so an agreement that lapses while the dialog is open makes this null.
        Country country = countries.isEmpty() ? null : countries.get(countryAdapter.getCurrentTopic());
        return country != null && DiplomacyController.getInstance().countryHasActiveTradeAgreement(country.getId()) ? country : null;
    }

    private String selectedResource() {
        Object type = goodsAdapter.getItem(goodsAdapter.getCurrentTopic());
        return type == null ? null : ((Enum) type).name();
    }

    private BigDecimal unitPrice(Country country, String type) {
        // The sell flag chooses which side of the country's price applies.
        return new TradeRatesFactory().getCountryPrice(country, type, sell);
    }

    private void showPrice() {
        String type = selectedResource();
        if (type != null) {
            // each country's price of the chosen good, as the country picker lists them
            List<BigDecimal> prices = new ArrayList<>();
            for (Country country : countries) {
                prices.add(unitPrice(country, type));
            }
            // The prices are listed at the same indices as the countries list, which is handed
            // over again with them.
            countryAdapter.setItems(countries, prices);
            countryAdapter.notifyDataSetChanged();
        }
        // If no partner is chosen, the no-partners text is shown even when goods are also missing.
        if (type == null || selectedCountry() == null) {
            price.setText(selectedCountry() == null ? R.string.trade_deal_no_partners : R.string.trade_deal_no_goods);
            return;
        }
        // The total is the unit price times the typed amount, rounded half up: 2.5 × 3 = 7.5 is
        // shown as 8.
        BigDecimal unit = unitPrice(selectedCountry(), type);
        price.setText(GameEngineController.getString(R.string.trade_deal_price, NumberHelp.get(unit),
                NumberHelp.get(unit.multiply(quantity.getTextDecimal()).setScale(0, RoundingMode.HALF_UP))));
    }

    private void makeDeal() {
        Country country = selectedCountry();
        String type = selectedResource();
        // The amount is cut to a whole number: 3.7 becomes 3, and 0.4 becomes 0, which is rejected
        // below.
        BigDecimal amount = quantity.getTextDecimal().setScale(0, RoundingMode.DOWN);
        // No partner shows a message; missing goods or a zero amount return without one.
        if (country == null) {
            GameEngineController.onEvent(EventType.EVENT_INFO, new BundleUtil().mes(R.string.trade_deal_no_partners).get());
            return;
        }
        if (type == null || amount.signum() <= 0) {
            return;
        }
        BigDecimal unit = unitPrice(country, type);
        // Uses the same rounding as showPrice, so the total paid matches the total shown.
        BigDecimal total = unit.multiply(amount).setScale(0, RoundingMode.HALF_UP);
        ResourceCostAdapter cost = new ResourceCostAdapter(1);
        // This is what the player pays: the goods themselves when selling, gold when buying.
        if (sell) {
            cost.addResource(type, amount);
        } else {
            cost.addResource(OtherResourceType.GOLD, total);
        }
        // Everything after payment is inside the callback handed to buyResourceOnGems, so the
        // caravan and the deal are created only when that callback runs.
        GemsInstantController.getInstance().buyResourceOnGems(cost, () -> {
            KievanLog.user("TradeDealBuySellDialog -> " + (sell ? "sold " : "bought ") + amount + " " + type + " for " + total + " with " + country.getId());
            // The caravan brings the other side of the deal: the gold total after a sale, the
            // goods after a purchase.
            Caravan caravan = sell ? goldCaravan(country, total) : goodsCaravan(country, type, amount);
            CaravanController.getInstance().sendCaravan(caravan);
            TradeDeal deal = new TradeDeal();
            // The new id is one above the highest existing id: ids 3 and 7 give 8, and no deals
            // give 1.
            int maxId = 0;
            for (TradeDeal other : TradeController.getInstance().getTradeDeals()) {
                maxId = Math.max(maxId, other.getId());
            }
            deal.setId(maxId + 1);
            deal.setBuySell(sell ? TradeController.SELL : TradeController.BUY);
            deal.setCountryId(country.getId());
            deal.setResType(type);
            deal.setAmount(amount);
            deal.setPrice(unit);
            // The deal's countdown and receipt date copy the caravan's delivery days, and the
            // caravan id links the two records.
            deal.setDaysLeft(caravan.getDaysLeft());
            deal.setDateOfReceipt(CalendarController.getInstance().getFormatTime(caravan.getDaysLeft()));
            deal.setCaravanId(caravan.getCaravanId());
            // Added to the in-memory list and saved before the deal listeners are told.
            TradeController.getInstance().getTradeDeals().add(deal);
            new TradeDealsRepository().save(deal);
            // Each completed deal raises the relationship by 0.5.
            country.setRelationship(country.getRelationship() + 0.5);
            UpdatesListener.update(TradeDealsUpdated.class);
            dismiss();
            if (InteractiveController.getInstance().isAdditionalTutorialStarted()) {
                InteractiveController.getInstance().incAdditionalStep();
                InteractiveController.getInstance().missionTutorialUiLoaded(null);
            }
        });
    }

    /**
     * Builds an empty trade caravan, with gold and gems at "0" and empty goods holders, so
     * goldCaravan and goodsCaravan each fill just one field. The adapter's delivery days for the
     * country become both the remaining and the total days.
     */
    private static Caravan newCaravan(Country country) {
        Caravan caravan = new Caravan();
        caravan.setIsTrade(CaravanController.TRADE);
        caravan.setCountryId(country.getId());
        int days = TradeCountriesSpinnerAdapter.getDeliveryDays(country.getId());
        caravan.setDaysLeft(days);
        caravan.setTotalDays(days);
        caravan.setGoldResources("0");
        caravan.setGems("0");
        caravan.setFossilResources(new FossilResources());
        caravan.setDomesticResources(new DomesticResources());
        caravan.setMilitaryResources(new MilitaryResources());
        return caravan;
    }

    private static Caravan goldCaravan(Country country, BigDecimal gold) {
        Caravan caravan = newCaravan(country);
        caravan.setGoldResources(gold.toPlainString());
        return caravan;
    }

    private static Caravan goodsCaravan(Country country, String type, BigDecimal amount) {
        Caravan caravan = newCaravan(country);
        // The good's industry group picks the holder: FOSSIL and FOOD map the name through
        // IndustryType, and any other group is read as a military name through valueOf.
        switch (IndustryType.getInd(type)) {
            case FOSSIL:
                caravan.getFossilResources().setAmountByType(IndustryType.getFossil(type), amount);
                break;
            case FOOD:
                caravan.getDomesticResources().setAmountByType(IndustryType.getFood(type), amount);
                break;
            default:
                caravan.getMilitaryResources().setAmountByType(MilitaryBuildingType.valueOf(type), amount);
                break;
        }
        return caravan;
    }

    @Override
    public void onDayChanged(Date date) {
        // The refresh is posted to the UI thread. The null check covers a day change that arrives
        // before onCreateView has built the adapter.
        GameEngineController.runOnUiThread(() -> {
            if (countryAdapter != null) {
                countryAdapter.notifyDataSetChanged();
            }
        });
    }
}
