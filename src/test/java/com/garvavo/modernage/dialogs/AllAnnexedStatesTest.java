package com.garvavo.modernage.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.modernage.R;
import com.garvavo.modernage.TestGame;
import com.garvavo.modernage.activities.MainActivity;
import com.garvavo.modernage.controllers.AnnexationController;
import com.garvavo.modernage.controllers.CaravanController;
import com.garvavo.modernage.controllers.CountriesController;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.enums.FossilBuildingType;
import com.garvavo.modernage.models.AnnexedCountry;
import com.garvavo.modernage.models.Caravan;
import com.garvavo.modernage.models.Country;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.utils.BundleUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Every annexed province at once, from the menu of the list of all annexed states: the plunder
 * robs each province once and brings its loot home, listed as trophies, and is refused until the
 * new year; hope is promised to each, and a dark night paid in gems calms each.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-xhdpi")
public class AllAnnexedStatesTest {

    /** Positions in the menu of all provinces (CountryDialogMenuAdapter, MENU_TYPE_6). */
    private static final int GIVE_HOPE = 0;
    private static final int PLUNDER = 1;
    private static final int DARK_NIGHT = 2;

    @Test
    public void everyProvinceIsPlunderedOnceAndGivenHope() throws Exception {
        MainActivity main = TestGame.startNewGame();
        // two provinces annexed as the end of a won war does it; their trophies are closed
        for (Country country : new ArrayList<>(CountriesController.getInstance().getCountryNonSort().subList(0, 2))) {
            AnnexationController.getInstance().annexCountry(country, -1, -1);
            CountriesController.getInstance().deleteCountry(country.getId());
            TestGame.shownDialog(main, "TROPHY").dismiss();
        }
        List<AnnexedCountry> provinces = AnnexationController.getInstance().getAnnexedByCountryId(PlayerCountry.getInstance().getId());
        assertEquals(2, provinces.size());

        GameEngineController.onEvent(EventType.ALL_ANNEXED_COUNTRIES, new BundleUtil().id(-1).get());
        DialogFragment all = TestGame.shownDialog(main, "ALL_ANNEXED_COUNTRIES");
        RecyclerView menu = all.getDialog().findViewById(R.id.rvMenuContainer);
        TestGame.idle(1600);
        TestGame.savePicture(all.getDialog().getWindow().getDecorView(), "all-annexed-states");
        // the menu stands beside the states, above their totals, all inside the frame
        TestGame.assertShownIn(AnnexedProvinceTest.frame(all), all.getDialog().findViewById(R.id.resourceRecView));
        assertEquals(main.getString(R.string.title_plunder_the_provinces), ((TextView) menu
                .findViewHolderForAdapterPosition(PLUNDER).itemView.findViewById(R.id.title)).getText().toString());

        // the plunder, confirmed, robs each province and offers the whole loot as trophies
        PlayerCountry player = PlayerCountry.getInstance();
        BigDecimal[] before = new BigDecimal[FossilBuildingType.values().length];
        for (FossilBuildingType type : FossilBuildingType.getResButGold()) {
            before[type.ordinal()] = player.getResourcesByType(type);
        }
        AnnexedProvinceTest.click(menu, PLUNDER);
        TestGame.tap(TestGame.shownDialog(main, "BASE_CONFIRM_MILITARY").getDialog().findViewById(R.id.yesButton));
        TestGame.idle(600);
        for (AnnexedCountry province : provinces) {
            assertEquals(province.getName(), 1, province.getRobberiesPerYear());
            assertTrue(province.getName(), province.getTensityLevel() >= 25);
        }
        TestGame.tap(TestGame.shownDialog(main, "BASE_CONFIRM_MILITARY").getDialog().findViewById(R.id.yesButton));
        DialogFragment trophies = TestGame.shownDialog(main, "TROPHY");
        Caravan loot = CaravanController.getInstance().getCaravanById(trophies.requireArguments().getInt("caravanId"));
        // the loot is home
        BigDecimal total = BigDecimal.ZERO;
        for (FossilBuildingType type : FossilBuildingType.getResButGold()) {
            BigDecimal amount = loot.getFossilResources().getAmountByType(type);
            total = total.add(amount);
            assertEquals(type.name(), 0, before[type.ordinal()].add(amount).compareTo(player.getResourcesByType(type)));
        }
        assertTrue(total.signum() > 0);
        trophies.dismiss();
        TestGame.idle(600);

        // a second plunder in the same year is refused
        AnnexedProvinceTest.click(menu, PLUNDER);
        assertEquals(main.getString(R.string.description_rob_province_nothing_left),
                ((TextView) TestGame.shownDialog(main, "BASE_INFO").getDialog().findViewById(R.id.infoMessage))
                        .getText().toString().split("\n")[0]);
        for (AnnexedCountry province : provinces) {
            assertEquals(province.getName(), 1, province.getRobberiesPerYear());
        }
        TestGame.shownDialog(main, "BASE_INFO").dismiss();

        // hope, confirmed, is promised to each province
        AnnexedProvinceTest.click(menu, GIVE_HOPE);
        TestGame.tap(TestGame.shownDialog(main, "DIPLOMACY_CONFIRM_DIALOG").getDialog().findViewById(R.id.yesButton));
        for (AnnexedCountry province : provinces) {
            assertEquals(province.getName(), 1, province.getPromisesPerYear());
        }

        // the dark night, paid in gems, calms each province
        player.setGems(1000);
        AnnexedProvinceTest.click(menu, DARK_NIGHT);
        TestGame.tap(TestGame.shownDialog(main, "BASE_CONFIRM_MILITARY").getDialog().findViewById(R.id.yesButton));
        assertEquals(800, player.getGems());
        for (AnnexedCountry province : provinces) {
            assertEquals(province.getName(), 0, province.getRoundedTensityLevel());
        }
        TestGame.shownDialog(main, "BASE_INFO").dismiss();
        TestGame.idle(600);
        assertTrue(all.getDialog().isShowing());
    }
}
