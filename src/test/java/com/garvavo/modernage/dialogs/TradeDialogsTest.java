/*
 * Plays one new game through the trade dialogs, each raised with GameEngineController.onEvent and
 * found under its EventType tag. It first scans the countries for a partner with a trade agreement
 * and a stranger with neither an agreement nor an embassy. It then buys from the partner, tries an
 * unaffordable purchase, sells, sells everything and requests an agreement with the stranger. Each
 * deal is checked against TradeController's deal list, the gold in PlayerCountry and the caravan
 * CaravanController holds under the deal's caravan id. The counts of deals and caravans are read
 * right before each step because the steps share one game.
 */
package com.garvavo.modernage.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.garvavo.modernage.R;
import com.garvavo.modernage.TestGame;
import com.garvavo.modernage.activities.MainActivity;
import com.garvavo.modernage.controllers.CaravanController;
import com.garvavo.modernage.controllers.CountriesController;
import com.garvavo.modernage.controllers.DiplomacyController;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.TradeController;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.enums.OtherResourceType;
import com.garvavo.modernage.enums.ResourcesType;
import com.garvavo.modernage.models.Caravan;
import com.garvavo.modernage.models.Country;
import com.garvavo.modernage.models.DiplomacyAssets;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.models.TradeDeal;
import com.garvavo.modernage.utils.BundleUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

/**
 * The trade dialogs do their deals: a purchase pays gold and sends a goods caravan, a sale hands
 * over the goods for a gold caravan, a purchase beyond the treasury is refused (the shortfall is
 * offered for gems), selling everything empties the stock, and a trade agreement needs an embassy.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w800dp-h480dp-land-xhdpi")
public class TradeDialogsTest {

    /**
     * Kept in a field so assertShown can reach the fragment manager; it is set at the start of the
     * test.
     */
    private MainActivity main;

    @Test
    public void tradeDialogsMakeTheirDeals() throws Exception {
        main = TestGame.startNewGame();
        PlayerCountry player = PlayerCountry.getInstance();
        Country partner = null;
        Country stranger = null;
        // The scan keeps the first match of each kind; a country with an embassy but no agreement
        // is taken for neither.
        for (Country country : CountriesController.getInstance().getCountryNonSort()) {
            DiplomacyAssets assets = DiplomacyController.getInstance().getDiplomacyAsset(country.getId());
            if (assets.getHasTradeAgreement() == 1 && partner == null) {
                partner = country;
            } else if (assets.getHasTradeAgreement() == 0 && assets.getHasEmbassy() == 0 && stranger == null) {
                stranger = country;
            }
        }
        assertNotNull("no trade partner at the start", partner);
        // The list is fetched once and its size is read again after each click, so the checks rely
        // on it being the list the controller adds to.
        List<TradeDeal> deals = TradeController.getInstance().getTradeDeals();

        // Buy 10 of the first goods the partner offers.
        BigDecimal gold = player.getResourcesByType(OtherResourceType.GOLD);
        // bool(false) selects buying and bool(true) selling; the partner's id goes in under
        // CountryId.
        Dialog buy = raise(EventType.TRADE_DEAL_BUYSELL, new BundleUtil().bool(false).put("CountryId", partner.getId()).get());
        ((EditText) buy.findViewById(R.id.quantity)).setText("10");
        int dealsBefore = deals.size();
        click(buy, R.id.yesButton);
        assertEquals(dealsBefore + 1, deals.size());
        TradeDeal bought = deals.get(deals.size() - 1);
        assertEquals(partner.getId(), bought.getCountryId());
        assertEquals(TradeController.BUY, bought.getBuySell());
        // The expected cost is the unit price times 10, rounded to whole gold half-up: a price of
        // 2.35 gives 23.5, which is paid as 24.
        BigDecimal paid = bought.getPrice().multiply(BigDecimal.TEN).setScale(0, RoundingMode.HALF_UP);
        assertEquals(0, gold.subtract(paid).compareTo(player.getResourcesByType(OtherResourceType.GOLD)));
        Caravan goods = CaravanController.getInstance().getCaravanById(bought.getCaravanId());
        assertNotNull("no caravan brings the goods", goods);
        assertFalse(buy.isShowing());

        // A purchase beyond the treasury is refused: the shortfall is offered for gems.
        gold = player.getResourcesByType(OtherResourceType.GOLD);
        buy = raise(EventType.TRADE_DEAL_BUYSELL, new BundleUtil().bool(false).put("CountryId", partner.getId()).get());
        ((EditText) buy.findViewById(R.id.quantity)).setText("99999999999");
        click(buy, R.id.yesButton);
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("NOT_RESOURCE_DIALOG"));
        // Still dealsBefore + 1 and the same gold, so the refused purchase added no deal and took
        // no gold.
        assertEquals(dealsBefore + 1, deals.size());
        assertEquals(0, gold.compareTo(player.getResourcesByType(OtherResourceType.GOLD)));
        ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("NOT_RESOURCE_DIALOG")).dismiss();
        buy.dismiss();
        TestGame.idle(600);

        // Sell 5 of the first goods in stock.
        Dialog sell = raise(EventType.TRADE_DEAL_BUYSELL, new BundleUtil().bool(true).put("CountryId", partner.getId()).get());
        ((EditText) sell.findViewById(R.id.quantity)).setText("5");
        click(sell, R.id.yesButton);
        TradeDeal sold = deals.get(deals.size() - 1);
        assertEquals(TradeController.SELL, sold.getBuySell());
        Caravan income = CaravanController.getInstance().getCaravanById(sold.getCaravanId());
        // The gold caravan carries the price times 5, rounded half-up; getGoldResources is wrapped
        // in a BigDecimal for the comparison.
        assertEquals(0, sold.getPrice().multiply(BigDecimal.valueOf(5)).setScale(0, RoundingMode.HALF_UP)
                .compareTo(new BigDecimal(income.getGoldResources())));

        // Sell everything: every good in stock leaves, one gold caravan comes.
        int caravans = CaravanController.getInstance().getCaravanList().size();
        click(raise(EventType.TRADE_DEAL_SELL_EVERYTHING, null), R.id.yesButton);
        for (int i = 0; i < ResourcesType.size(); i++) {
            // The check allows a remainder under one unit of each good, with the good's name as
            // the failure message.
            assertTrue(ResourcesType.get(i), player.getResourcesByType(ResourcesType.get(i)).compareTo(BigDecimal.ONE) < 0);
        }
        // Selling every good adds exactly one caravan.
        assertEquals(caravans + 1, CaravanController.getInstance().getCaravanList().size());

        // A trade agreement needs an embassy first; with one the offer goes out.
        assertNotNull("every country has an embassy or an agreement", stranger);
        DiplomacyAssets assets = DiplomacyController.getInstance().getDiplomacyAsset(stranger.getId());
        Dialog agreement = raise(EventType.TRADE_AGREEMENT, new BundleUtil().id(stranger.getId()).get());
        click(agreement, R.id.yesButton);
        // Without an embassy the agreement flag stays 0 and EVENT_INFO gives the reason.
        assertEquals(0, assets.getHasTradeAgreement());
        assertShown(EventType.EVENT_INFO);
        // the refused offer's dialog stays open under the reason; the player closes it
        agreement.dismiss();
        TestGame.idle(600);
        // The embassy is set on the same assets object that the second request and the checks
        // below read.
        assets.setHasEmbassy(1);
        click(raise(EventType.TRADE_AGREEMENT, new BundleUtil().id(stranger.getId()).get()), R.id.yesButton);
        assertEquals(1, assets.getHasTradeAgreement());
        // A positive count of request days shows the offer is pending as well as flagged.
        assertTrue(assets.getTradeAgreementRequestDays() > 0);
    }

    private Dialog raise(EventType event, android.os.Bundle args) {
        GameEngineController.onEvent(event, args);
        TestGame.idle(600);
        return assertShown(event);
    }

    private Dialog assertShown(EventType event) {
        DialogFragment fragment = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(String.valueOf(event));
        assertNotNull(event + " not raised", fragment);
        assertTrue(event + " not shown", fragment.getDialog().isShowing());
        return fragment.getDialog();
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        TestGame.idle(600);
    }
}
