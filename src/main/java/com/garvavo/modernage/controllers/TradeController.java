package com.garvavo.modernage.controllers;

import com.garvavo.modernage.CountryConstants;
import com.garvavo.modernage.enums.FossilBuildingType;
import com.garvavo.modernage.enums.OtherResourceType;
import com.garvavo.modernage.models.Country;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.models.TradeDeal;
import com.garvavo.modernage.observer.GameControllerObserver;
import com.garvavo.modernage.repository.TradeDealsRepository;
import com.garvavo.modernage.utils.RandomHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The player's running trade deals. Goods bought arrive when the deal's days run out; gold for goods
 * sold arrives the same way. Now and then a friendly country offers goods on its own.
 */
public class TradeController implements GameControllerObserver {

    private static final int BUY = 0;
    private static final int OFFER_DAYS = 14;

    private static TradeController ourInstance;

    private final List<TradeDeal> tradeDeals;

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

    public void reset() {
        ourInstance = null;
    }

    public List<TradeDeal> getTradeDeals() {
        return tradeDeals;
    }

    public List<TradeDeal> getBuyDeals() {
        List<TradeDeal> deals = new ArrayList<>();
        for (TradeDeal deal : tradeDeals) {
            if (deal.getBuySell() == BUY) {
                deals.add(deal);
            }
        }
        return deals;
    }

    /** Re-formats every delivery date, as after a change of language. */
    public void updateTradeDate() {
        for (TradeDeal deal : tradeDeals) {
            deal.setDateOfReceipt(CalendarController.getInstance().getFormatTime(deal.getDaysLeft()));
        }
    }

    /**
     * A country with good relations offers a fossil resource it mines; the goods come on their own
     * and are paid on arrival. False when no country qualifies.
     */
    public boolean makeRandomTradeOffer() {
        List<Country> friends = new ArrayList<>();
        for (Country country : CountriesController.getInstance().getCountryNonSort()) {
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
        if (available.isEmpty()) {
            return false;
        }
        TradeDeal deal = new TradeDeal();
        deal.setBuySell(BUY);
        deal.setCountryId(country.getId());
        deal.setResType(available.get(RandomHelper.randomBetween(0, available.size() - 1)).name());
        deal.setAmount(String.valueOf(RandomHelper.randomBetween(100, 1000)));
        deal.setPrice(String.valueOf(RandomHelper.randomBetween(1, 10)));
        deal.setDaysLeft(OFFER_DAYS);
        deal.setDateOfReceipt(CalendarController.getInstance().getFormatTime(OFFER_DAYS));
        tradeDeals.add(deal);
        new TradeDealsRepository().save(deal);
        return true;
    }

    @Override
    public void dayChangedEvent(Date currentDate) {
        PlayerCountry player = PlayerCountry.getInstance();
        for (int i = tradeDeals.size() - 1; i >= 0; i--) {
            TradeDeal deal = tradeDeals.get(i);
            deal.setDaysLeft(deal.getDaysLeft() - 1);
            if (deal.getDaysLeft() > 0) {
                continue;
            }
            BigDecimal amount = new BigDecimal(deal.getAmount());
            BigDecimal cost = amount.multiply(new BigDecimal(deal.getPrice()));
            if (deal.getBuySell() == BUY) {
                player.addResourcesByType(deal.getResType(), amount);
                player.addResourcesByType(String.valueOf(OtherResourceType.GOLD), cost.negate());
            } else {
                player.addResourcesByType(String.valueOf(OtherResourceType.GOLD), cost);
            }
            tradeDeals.remove(i);
            new TradeDealsRepository().delete(deal.getId());
        }
    }
}
