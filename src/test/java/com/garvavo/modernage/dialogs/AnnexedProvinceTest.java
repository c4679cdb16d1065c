package com.garvavo.modernage.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.modernage.R;
import com.garvavo.modernage.TestGame;
import com.garvavo.modernage.activities.MainActivity;
import com.garvavo.modernage.controllers.AnnexationController;
import com.garvavo.modernage.controllers.CountriesController;
import com.garvavo.modernage.controllers.DiplomacyController;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.MercenariesController;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.enums.MilitaryBuildingType;
import com.garvavo.modernage.enums.OtherResourceType;
import com.garvavo.modernage.models.Country;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.utils.BundleUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import java.math.BigDecimal;

/**
 * Governing a province the player annexed, from its dialog (opened from the list of all annexed
 * states): an order confirmed over the dialog answers into it, which stays open and refreshed; a
 * gift of goods is taken once in the province's request cycle. The trophies, the totals of all
 * annexed states, the province's menu and the gift's buttons are drawn inside their frames, where
 * the menu and the gift are tapped.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w800dp-h480dp-land-xhdpi")
public class AnnexedProvinceTest {

    /** Positions in the province's menu (CountryDialogMenuAdapter, MENU_TYPE_1). */
    private static final int SEND_MERCENARIES = 4;
    private static final int SEND_HELP = 5;

    private MainActivity main;

    @Test
    public void ordersAnswerIntoTheOpenProvinceDialogAndGoodsAreTakenOnceACycle() {
        main = TestGame.startNewGame();
        PlayerCountry player = PlayerCountry.getInstance();
        player.addResourcesByType(OtherResourceType.GOLD, BigDecimal.valueOf(1_000_000));

        // The province is annexed as the end of a won war does it; its trophies are closed.
        Country country = CountriesController.getInstance().getCountryNonSort().get(0);
        int id = country.getId();
        AnnexationController.getInstance().annexCountry(country, -1, -1);
        CountriesController.getInstance().deleteCountry(id);
        TestGame.idle(600);
        // the trophies sit inside their frame, under no button row of the frame's own
        TrophyDialog trophies = shown(TrophyDialog.class);
        TestGame.assertShownIn(frame(trophies), trophies.getDialog().findViewById(R.id.trophiesView));
        assertEquals(0, trophies.getDialog().findViewById(R.id.interceptorButton).getHeight());
        trophies.dismiss();
        TestGame.idle(600);

        // Its dialog is opened from the list of all annexed states.
        GameEngineController.onEvent(EventType.ALL_ANNEXED_COUNTRIES, new BundleUtil().id(-1).get());
        TestGame.idle(600);
        AllAnnexedCountriesDialog all = shown(AllAnnexedCountriesDialog.class);
        TestGame.assertShownIn(frame(all), all.getDialog().findViewById(R.id.resourceRecView));
        ListView list = all.getDialog().findViewById(R.id.countriesList);
        list.performItemClick(list.getChildAt(0), 0, 0);
        TestGame.idle(600);
        AnnexedCountryDialog province = shown(AnnexedCountryDialog.class);
        RecyclerView menu = province.getDialog().findViewById(R.id.rvMenuContainer);

        // Mercenaries are ordered and confirmed over the dialog: their message shows, and the
        // dialog stays open with the order's item marked as running.
        click(menu, SEND_MERCENARIES);
        shown(BaseConfirmationMilitaryDialog.class).getDialog().findViewById(R.id.yesButton).performClick();
        TestGame.idle(600);
        assertTrue(MercenariesController.getInstance().isCampaignToCountry(id));
        BaseInfoDialog dispatched = shown(BaseInfoDialog.class);
        assertTrue(((TextView) dispatched.getDialog().findViewById(R.id.infoMessage)).getText().toString()
                .startsWith(main.getString(R.string.description_mercenaries_dispatched)));
        assertTrue(province.getDialog().isShowing());
        assertEquals(View.VISIBLE, menu.findViewHolderForAdapterPosition(SEND_MERCENARIES).itemView
                .findViewById(R.id.iconTime).getVisibility());
        dispatched.dismiss();
        TestGame.idle(600);

        // The first gift after the annexation is taken and answers the province's request, whose
        // row leaves the dialog; a second one in the same cycle is refused.
        BigDecimal swords = player.getResourcesByType(MilitaryBuildingType.SWORD);
        sendOneSword(menu);
        assertEquals(0, swords.subtract(BigDecimal.ONE).compareTo(player.getResourcesByType(MilitaryBuildingType.SWORD)));
        assertEquals(0, DiplomacyController.getInstance().getDiplomacyAsset(id).getRequestedProductType());
        assertEquals(View.GONE, province.getDialog().findViewById(R.id.btnHelp).getVisibility());
        sendOneSword(menu);
        assertEquals(0, swords.subtract(BigDecimal.ONE).compareTo(player.getResourcesByType(MilitaryBuildingType.SWORD)));
        int days = AnnexationController.getInstance().getAnnexedCountryById(id).getDaysToHelp() + 1;
        assertEquals(main.getString(R.string.send_resources_province_wait, days),
                ((TextView) shown(BaseInfoDialog.class).getDialog().findViewById(R.id.infoMessage)).getText().toString());
        assertTrue(province.getDialog().isShowing());
    }

    /** Sends one sword (the first goods listed) from the help item of the province's menu. */
    private void sendOneSword(RecyclerView menu) {
        click(menu, SEND_HELP);
        SendResourcesDialog send = shown(SendResourcesDialog.class);
        ((EditText) send.getDialog().findViewById(R.id.quantity)).setText("1");
        View yes = send.getDialog().findViewById(R.id.yesButton);
        TestGame.assertShownIn(frame(send), send.getDialog().findViewById(R.id.noButton));
        TestGame.assertShownIn(frame(send), yes);
        TestGame.tap(yes);
        TestGame.idle(600);
    }

    /** A finger on the menu's item, which must be drawn whole inside the province's frame. */
    static void click(RecyclerView menu, int position) {
        TestGame.idle(1600);
        View item = menu.findViewHolderForAdapterPosition(position).itemView;
        TestGame.assertShownIn(menu.getRootView().findViewById(R.id.interceptorBackground), item);
        TestGame.tap(item);
        TestGame.idle(600);
    }

    static View frame(DialogFragment dialog) {
        return dialog.getDialog().findViewById(R.id.interceptorBackground);
    }

    /** The last attached dialog of the type, which must be showing. */
    private <T extends DialogFragment> T shown(Class<T> type) {
        T found = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                found = type.cast(fragment);
            }
        }
        assertNotNull(type.getSimpleName() + " not shown", found);
        assertTrue(type.getSimpleName() + " not shown", found.getDialog().isShowing());
        return found;
    }
}
