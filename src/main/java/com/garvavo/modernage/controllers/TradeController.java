/*
 * Keeps an in-memory list of trade offers, read once from the repository, in step with that
 * repository: each offer added to or removed from the list is also saved or deleted there. Each
 * day, dayChangedEvent ages the unbought offers and drops those that ran out or whose caravan is
 * gone. fillMarket then tops up both sides from countries with a trade agreement, and
 * updateTradeDate refreshes every delivery date. makeRandomTradeOffer works apart from the list
 * and sends its offer only as a message.
 */
package com.garvavo.modernage.controllers;

import com.garvavo.modernage.CountryConstants;
import com.garvavo.modernage.enums.DecisionType;
import com.garvavo.modernage.enums.DomesticBuildingType;
import com.garvavo.modernage.enums.FossilBuildingType;
import com.garvavo.modernage.enums.MessageCategory;
import com.garvavo.modernage.enums.MessageType;
import com.garvavo.modernage.factories.TradeRatesFactory;
import com.garvavo.modernage.messages.Message;
import com.garvavo.modernage.messages.TradeOfferMessage;
import com.garvavo.modernage.models.Country;
import com.garvavo.modernage.models.TradeDeal;
import com.garvavo.modernage.observer.GameControllerObserver;
import com.garvavo.modernage.repository.TradeDealsRepository;
import com.garvavo.modernage.utils.RandomHelper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The trade market (TRADE_DEALS): offers of countries with a trade agreement to sell goods to the
 * player (buySell 0) or to buy goods from the player (buySell 1). An offer stays for its days; once
 * bought it is tied to the caravan bringing the goods and leaves the market when that caravan has
 * arrived. The market is topped up every day. Now and then a friendly country also offers goods by
 * message.
 */
public class TradeController implements GameControllerObserver {

    /**
     * fillMarket loops from BUY to SELL, so these must stay consecutive with BUY first.
     */
    public static final int BUY = 0;
    public static final int SELL = 1;
    /**
     * These targets count only unbought offers (caravanId 0). Bought offers stay in the list but
     * hold no slot.
     */
    private static final int BUY_OFFERS = 8;
    private static final int SELL_OFFERS = 5;
    /**
     * Unbought offers lose one day per day change and are removed when this count reaches 0.
     */
    private static final int OFFER_DAYS = 30;
    private static final int OFFER_MIN = 100;
    private static final int OFFER_MAX = 1000;

    private static TradeController ourInstance;

    private final List<TradeDeal> tradeDeals;

    /**
     * A null result from the repository gives an empty market, so the list is never null.
     */
    private TradeController() {
        List<TradeDeal> stored = new TradeDealsRepository().listAll();
        tradeDeals = stored == null ? new ArrayList<>() : stored;
    }

    public static TradeController getInstance() {
        if (ourInstance == null) {
            ourInstance = new TradeController();
        }
        return ourInstance;
    }

    /**
     * The next getInstance builds a new controller and reads the repository again.
     */
    public void reset() {
        ourInstance = null;
    }

    /**
     * This is the live list, not a copy, so callers' changes alter the market.
     */
    public List<TradeDeal> getTradeDeals() {
        return tradeDeals;
    }

    /**
     * Returns a new list holding the BUY offers, bought or not.
     */
    public List<TradeDeal> getBuyDeals() {
        List<TradeDeal> deals = new ArrayList<>();
        for (TradeDeal deal : tradeDeals) {
            if (deal.getBuySell() == BUY) {
                deals.add(deal);
            }
        }
        return deals;
    }

    private static int deliveryDays(int countryId) {
        Country country = CountriesController.getInstance().getCountryById(countryId);
        // A missing country counts as 1 day. Otherwise it is a quarter of the travel days, rounded
        // down and at least 1: 10 travel days give 2, and 3 give 1.
        return country == null ? 1 : Math.max(1, country.getTravellingDays() / 4);
    }

    /** Re-formats every delivery date (goods ordered today), as after a day or a change of language. */
    public void updateTradeDate() {
        for (TradeDeal deal : tradeDeals) {
            // Dates count from today for every offer, not from when the offer was made.
            deal.setDateOfReceipt(CalendarController.getInstance().getFormatTime(deliveryDays(deal.getCountryId())));
        }
    }

    /** Countries the player may trade with: those with a trade agreement. */
    private static List<Country> tradePartners() {
        List<Country> partners = new ArrayList<>();
        for (Country country : CountriesController.getInstance().getCountryNonSort()) {
            // Expects a diplomacy asset for every country; a null asset would throw here.
            if (DiplomacyController.getInstance().getDiplomacyAsset(country.getId()).getHasTradeAgreement() == 1) {
                partners.add(country);
            }
        }
        return partners;
    }

    /** A fossil resource the country mines, or any food or good. */
    private static String randomResource(Country country) {
        List<String> resources = new ArrayList<>();
        for (FossilBuildingType type : FossilBuildingType.values()) {
            // POWER_PLANT is skipped even where available, so it never appears in an offer.
            if (type != FossilBuildingType.POWER_PLANT && CountryConstants.getAvailableById(type, country.getId())) {
                resources.add(type.name());
            }
        }
        for (DomesticBuildingType type : DomesticBuildingType.values()) {
            // Domestic types are added for every country, so a country that mines nothing still
            // gets a resource.
            resources.add(type.name());
        }
        return resources.get(RandomHelper.randomBetween(0, resources.size() - 1));
    }

    private int countOffers(int buySell) {
        int count = 0;
        for (TradeDeal deal : tradeDeals) {
            // Only offers not yet tied to a caravan are counted.
            if (deal.getBuySell() == buySell && deal.getCaravanId() == 0) {
                count++;
            }
        }
        return count;
    }

    /** Adds offers of trade partners until each side of the market is full. */
    private void fillMarket() {
        List<Country> partners = tradePartners();
        // With no partners nothing is added, though existing offers still age out.
        if (partners.isEmpty()) {
            return;
        }
        TradeRatesFactory rates = new TradeRatesFactory();
        // New ids continue from the highest id in the list: with ids 3, 7 and 5 the next offers
        // get 8, 9 and so on. An empty list starts at 1.
        int maxId = 0;
        for (TradeDeal deal : tradeDeals) {
            maxId = Math.max(maxId, deal.getId());
        }
        for (int buySell = BUY; buySell <= SELL; buySell++) {
            // countOffers runs once, so the loop adds exactly the missing number: with 5 unbought
            // BUY offers, i runs from 5 to 7 and 3 offers are added. Partners may repeat.
            for (int i = countOffers(buySell); i < (buySell == BUY ? BUY_OFFERS : SELL_OFFERS); i++) {
                Country country = partners.get(RandomHelper.randomBetween(0, partners.size() - 1));
                String resource = randomResource(country);
                TradeDeal deal = new TradeDeal();
                deal.setId(++maxId);
                deal.setBuySell(buySell);
                deal.setCountryId(country.getId());
                deal.setResType(resource);
                deal.setAmount(BigDecimal.valueOf(RandomHelper.randomBetween(OFFER_MIN, OFFER_MAX)));
                deal.setPrice(buySell == BUY ? rates.getBuyPriceForType(resource) : rates.getSellPriceForType(resource));
                deal.setDaysLeft(OFFER_DAYS);
                deal.setDateOfReceipt(CalendarController.getInstance().getFormatTime(deliveryDays(country.getId())));
                tradeDeals.add(deal);
                // Each offer is saved at once, keeping the repository equal to the list.
                new TradeDealsRepository().save(deal);
            }
        }
    }

    /**
     * A country on good terms offers the player part of a fossil resource it mines, at the buy
     * price; the offer arrives as a message the player may accept. False when no country qualifies.
     */
    public boolean makeRandomTradeOffer() {
        List<Country> friends = new ArrayList<>();
        for (Country country : CountriesController.getInstance().getCountryNonSort()) {
            // A relationship of 50 or more qualifies; no trade agreement is needed here.
            if (country.getRelationship() >= 50) {
                friends.add(country);
            }
        }
        if (friends.isEmpty()) {
            return false;
        }
        Country country = friends.get(RandomHelper.randomBetween(0, friends.size() - 1));
        List<FossilBuildingType> available = new ArrayList<>();
        for (FossilBuildingType type : FossilBuildingType.values()) {
            if (type != FossilBuildingType.POWER_PLANT && CountryConstants.getAvailableById(type, country.getId())) {
                available.add(type);
            }
        }
        // If the one friend drawn mines nothing, the call fails, even when another friend mines
        // something.
        if (available.isEmpty()) {
            return false;
        }
        FossilBuildingType type = available.get(RandomHelper.randomBetween(0, available.size() - 1));
        BigDecimal amount = BigDecimal.valueOf(RandomHelper.randomBetween(OFFER_MIN, OFFER_MAX));
        BigDecimal price = new TradeRatesFactory().getBuyPriceForType(type.name());

        Message message = new TradeOfferMessage();
        message.category = MessageCategory.ACTION;
        message.type = MessageType.TRADE_OFFER;
        message.countryId = country.getId();
        message.countryName = country.getName();
        message.resType = type.name();
        message.amount = amount;
        message.priceForType = price.doubleValue();
        // 250 units at 2.35 give 587.5, which HALF_UP rounds to a cost of 588.
        message.cost = amount.multiply(price).setScale(0, RoundingMode.HALF_UP);
        message.decision = DecisionType.NONE;
        GameEngineController.getInstance().getMessagesController().addMessage(message);
        return true;
    }

    @Override
    public void dayChangedEvent(Date currentDate) {
        // Walking backwards means removing index i does not shift the deals still to visit.
        for (int i = tradeDeals.size() - 1; i >= 0; i--) {
            TradeDeal deal = tradeDeals.get(i);
            boolean done;
            // A bought offer stops ageing and leaves only once CaravanController no longer finds
            // its caravan.
            if (deal.getCaravanId() != 0) {
                done = CaravanController.getInstance().getCaravanById(deal.getCaravanId()) == null;
            } else {
                deal.setDaysLeft(deal.getDaysLeft() - 1);
                // An offer with 1 day left drops to 0 and is removed on this day.
                done = deal.getDaysLeft() <= 0;
            }
            if (done) {
                tradeDeals.remove(i);
                new TradeDealsRepository().delete(deal.getId());
            }
        }
        // Topping up after the removals refills the freed slots the same day. updateTradeDate then
        // refreshes every date, including those of new offers.
        fillMarket();
        updateTradeDate();
    }
}
