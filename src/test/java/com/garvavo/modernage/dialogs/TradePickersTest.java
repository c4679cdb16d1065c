/*
 * Sets up a game where Judaism is the religion, the three-trade-routes research counts as
 * researched and a munitions embargo is active. It then works the buy dialog's goods and country
 * spinners through their popup lists by taps. It checks the embargo row and the wood stock in the
 * goods list. Picking a country without an active agreement must open TRADE_INFO_WITH_OPTIONS and
 * leave the partner selected. The deal made for 10 wood must match the price and delivery days
 * shown in the partner's row. pick saves a picture of the open list when given a name.
 */
package com.garvavo.modernage.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.ListPopupWindow;
import androidx.fragment.app.DialogFragment;

import com.garvavo.modernage.CountryDistances;
import com.garvavo.modernage.R;
import com.garvavo.modernage.TestGame;
import com.garvavo.modernage.activities.MainActivity;
import com.garvavo.modernage.activities.TutorialWalker;
import com.garvavo.modernage.controllers.BigResearchController;
import com.garvavo.modernage.controllers.CaravanController;
import com.garvavo.modernage.controllers.CountriesController;
import com.garvavo.modernage.controllers.DiplomacyController;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.MeetingsController;
import com.garvavo.modernage.controllers.ReligionController;
import com.garvavo.modernage.controllers.TradeController;
import com.garvavo.modernage.enums.BigResearchType;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.enums.FossilBuildingType;
import com.garvavo.modernage.enums.MeetingStateType;
import com.garvavo.modernage.enums.MeetingsType;
import com.garvavo.modernage.enums.ReligionType;
import com.garvavo.modernage.factories.BigResearchFactory;
import com.garvavo.modernage.models.Country;
import com.garvavo.modernage.models.Meeting;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.models.TradeDeal;
import com.garvavo.modernage.utils.BundleUtil;
import com.garvavo.modernage.utils.NumberHelp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

/**
 * The deal dialog's pickers, tapped as a player taps: the goods list shows the embargo's row and
 * the stock; a country without an agreement opens its trade info and the partner stays; the deal
 * is made at the price and in the days of the partner's row (Judaism's 5 % off, trade routes
 * researched).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w800dp-h480dp-land-xhdpi")
public class TradePickersTest {

    @Test
    public void aDealIsMadeAtThePriceAndDaysThePickersShow() throws Exception {
        MainActivity main = TestGame.startNewGame();
        ReligionController.getInstance().getReligion().setCurrentReligion(ReligionType.JUDAISM);
        // Putting the total days of ECONOMY_THREE_TRADE_ROUTES into the research map is how the
        // test makes that research count as researched.
        BigResearchController.getInstance().getResearchHashMap().put(BigResearchType.ECONOMY_THREE_TRADE_ROUTES,
                BigResearchFactory.getTotalDaysWithResearch(BigResearchType.ECONOMY_THREE_TRADE_ROUTES));
        embargo();
        Dialog buy = raise(main, EventType.TRADE_DEAL_BUYSELL, new BundleUtil().bool(false).get());
        Spinner goods = buy.findViewById(R.id.productsSpinner);
        int wood = 0;
        // Finds the adapter position of SAWMILL, the wood good; if it is absent the loop runs past
        // the end and getItem fails.
        while (goods.getAdapter().getItem(wood) != FossilBuildingType.SAWMILL) {
            wood++;
        }
        // Position 1 holds the embargo row once embargo() has run.
        View row = pick(goods, 1, "trade-deal-embargo");
        assertTrue(text(row, R.id.itemTitle).startsWith(main.getString(R.string.trade_military_embargo)));
        row = pick(goods, wood, "trade-deal-goods");
        assertEquals(NumberHelp.get(PlayerCountry.getInstance().getResourcesByType(FossilBuildingType.SAWMILL)), text(row, R.id.itemCount));

        Spinner countries = buy.findViewById(R.id.countrySpinner);
        int partner = countries.getSelectedItemPosition();
        int stranger = 0;
        List<Country> all = CountriesController.getInstance().getCountryNonSort();
        // stranger is the first country without an active agreement; the loop needs at least one
        // to exist.
        while (DiplomacyController.getInstance().countryHasActiveTradeAgreement(all.get(stranger).getId())) {
            stranger++;
        }
        // Picking this country opens the trade info dialog instead of switching partner; that
        // dialog is closed and the selection is checked.
        pick(countries, stranger, null);
        ((DialogFragment) TestGame.shownDialog(main, String.valueOf(EventType.TRADE_INFO_WITH_OPTIONS))).dismiss();
        TestGame.idle(600);
        assertEquals(partner, countries.getSelectedItemPosition());
        // row is kept from this pick, and its price and delivery text are compared with the deal
        // below.
        row = pick(countries, partner, "trade-deal-countries");
        TestGame.savePicture(buy.getWindow().getDecorView(), "trade-deal");

        ((EditText) buy.findViewById(R.id.quantity)).setText("10");
        buy.findViewById(R.id.yesButton).performClick();
        TestGame.idle(600);
        List<TradeDeal> deals = TradeController.getInstance().getTradeDeals();
        TradeDeal deal = deals.get(deals.size() - 1);
        Country country = all.get(partner);
        assertEquals("SAWMILL", deal.getResType());
        // The expected price is the partner's wood rate times 0.95, rounded to two places half-up:
        // a rate of 10.00 gives 9.50.
        assertEquals(0, country.getTradeRatesNew().getWood().multiply(BigDecimal.valueOf(0.95))
                .setScale(2, RoundingMode.HALF_UP).compareTo(deal.getPrice()));
        assertEquals(NumberHelp.get(deal.getPrice()), text(row, R.id.itemPrice));
        int days = CaravanController.getInstance().getCaravanById(deal.getCaravanId()).getDaysLeft();
        assertEquals(String.valueOf(days), text(row, R.id.deliveryTime));
        // Delivery days are the distance times 0.8 divided by 3, rounded: a distance of 30 gives
        // 8.
        assertEquals(Math.round(CountryDistances.getDistance(GameEngineController.playerCountryId, country.getId()) * 0.8 / 3), days);
    }

    /** The assembly's embargo on the trade in munitions holds. */
    static void embargo() {
        // The embargo is a Meeting of type EMBARGO_MUNITION_TRADE in the ACTIVE state with 20 days
        // to expire, added straight to the controller's meeting list.
        Meeting embargo = new Meeting();
        embargo.setType(MeetingsType.EMBARGO_MUNITION_TRADE);
        embargo.setState(MeetingStateType.ACTIVE);
        embargo.setDaysToExpire(20);
        MeetingsController.getInstance().getMeetings().add(embargo);
    }

    /**
     * Waits through TestGame.shownDialog rather than a fixed idle, and fails if no dialog is shown
     * under the event's tag.
     */
    static Dialog raise(MainActivity main, EventType event, Bundle args) {
        GameEngineController.onEvent(event, args);
        DialogFragment shown = TestGame.shownDialog(main, String.valueOf(event));
        assertNotNull(event + " not shown", shown);
        return shown.getDialog();
    }

    /** Opens the picker with a finger and taps its row (a picture of the open list if named). */
    static View pick(Spinner spinner, int position, String picture) throws Exception {
        TestGame.tap(spinner);
        // The popup's list view is taken from the Spinner's mPopup field through
        // TutorialWalker.field.
        ListView list = ((ListPopupWindow) TutorialWalker.field(spinner, "mPopup")).getListView();
        list.setSelection(position);
        TestGame.idle(300);
        if (picture != null) {
            TestGame.savePicture(list.getRootView(), picture);
        }
        // Child views are indexed from the first visible row, so the adapter position is shifted:
        // position 5 with row 3 first is child 2.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        TestGame.tap(row);
        TestGame.idle(600);
        return row;
    }

    /**
     * Returns the text of the TextView with the given id inside a picked row.
     */
    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
