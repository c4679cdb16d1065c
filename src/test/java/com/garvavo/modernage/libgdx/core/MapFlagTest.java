/*
 * Sets up three campaigns against the first three foreign countries (an invasion, a spy division
 * and a pending peace-treaty request), opens the map from the HUD and taps the player's flagpole
 * sprite once GdxMap has loaded. The dialog that opens must list exactly one row for each of the
 * three campaign types. The test then expands the invasion's row and checks that its button calls
 * the army back only after the confirmation. Looper pumping, taps and private-field reads come
 * from the helpers in WorldMapTest.
 */
package com.garvavo.modernage.libgdx.core;

import static com.garvavo.modernage.libgdx.core.WorldMapTest.clickAfterLocks;
import static com.garvavo.modernage.libgdx.core.WorldMapTest.field;
import static com.garvavo.modernage.libgdx.core.WorldMapTest.follow;
import static com.garvavo.modernage.libgdx.core.WorldMapTest.idle;
import static com.garvavo.modernage.libgdx.core.WorldMapTest.tap;
import static com.garvavo.modernage.libgdx.core.WorldMapTest.waitFor;
import static com.garvavo.modernage.libgdx.core.WorldMapTest.waitUntil;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector3;
import com.garvavo.modernage.R;
import com.garvavo.modernage.TestGame;
import com.garvavo.modernage.activities.MainActivity;
import com.garvavo.modernage.activities.MapActivity;
import com.garvavo.modernage.activities.TutorialWalker;
import com.garvavo.modernage.controllers.CountriesController;
import com.garvavo.modernage.controllers.DiplomacyController;
import com.garvavo.modernage.controllers.SpiesController;
import com.garvavo.modernage.dialogs.MovementOnMapDialog;
import com.garvavo.modernage.enums.MilitaryActionType;
import com.garvavo.modernage.factories.StringsFactory;
import com.garvavo.modernage.fragments.MapFragment;
import com.garvavo.modernage.libgdx.model.SpriteIsRender;
import com.garvavo.modernage.models.Country;
import com.garvavo.modernage.models.Division;
import com.garvavo.modernage.models.Invasion;
import com.garvavo.modernage.models.PlayerCountry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The flag over the player's own country stands for every campaign the player has sent out: a
 * tap on it lists them all, and their buttons act there as on the campaigns screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w800dp-h480dp-land-xhdpi")
public class MapFlagTest {

    @Test
    @SuppressWarnings("unchecked")
    public void playersFlagListsThePlayersCampaigns() throws Exception {
        MainActivity main = TestGame.startNewGame();
        PlayerCountry player = PlayerCountry.getInstance();
        // The three campaigns use list positions 0 to 2, so the game needs at least three
        // countries besides the player's.
        List<Country> countries = CountriesController.getInstance().getCountriesExceptOne(player.getId());
        Invasion invasion = TestGame.sendSwordsmen(countries.get(0).getId(), 30);
        SpiesController.getInstance().sendDivision(new Division(countries.get(1).getId(), 0, "10", 1, 20, 0, 1));
        // A pending peace-treaty request is what puts the DIPLOMACY_ASSET row into the expected
        // list below.
        DiplomacyController.getInstance().getDiplomacyAsset(countries.get(2).getId()).setPeaceTreatyRequestDays(15);

        clickAfterLocks(main.findViewById(R.id.mapButton));
        MapActivity map = follow(main, MapActivity.class).get();
        MapFragment fragment = (MapFragment) waitFor(map, MapFragment.class);
        GdxMap gdxMap = (GdxMap) fragment.gdxListener;
        // Map loading is slow under Robolectric, so the wait allows up to a minute.
        waitUntil(() -> gdxMap.countriesLoaded, 60_000);
        // flagpoleSprites is private and is read by reflection, which is why the unchecked cast is
        // suppressed.
        Map<String, SpriteIsRender> flags = (Map<String, SpriteIsRender>) field(gdxMap, GdxMap.class, "flagpoleSprites");
        // The flag sprite is added after countriesLoaded turns true, so it needs its own wait.
        waitUntil(() -> flags.containsKey("ACTIVE_" + player.getId()), 10_000);
        Rectangle flag = flags.get("ACTIVE_" + player.getId()).getBoundingRectangle();
        // project turns the sprite's world centre into screen pixels, measured with y pointing up.
        Vector3 point = gdxMap.camera.project(new Vector3(flag.x + flag.width / 2, flag.y + flag.height / 2, 0));
        // Touch events measure y from the top, so y is flipped: a projected y of 300 on a surface
        // 960 px high becomes a touch at y 660.
        tap(fragment.getView(), point.x, Gdx.graphics.getHeight() - point.y);

        MovementOnMapDialog dialog = (MovementOnMapDialog) waitFor(map, MovementOnMapDialog.class);
        // The idle lets the RecyclerView lay out its rows before its children are read.
        idle(600);
        TestGame.savePicture(dialog.getDialog().getWindow().getDecorView(), "map-flag-campaigns");
        RecyclerView list = dialog.getDialog().findViewById(R.id.movementRecView);
        List<String> titles = new ArrayList<>();
        // Only the rows the list has laid out are its children, so all three campaigns must fit on
        // screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            View title = list.getChildAt(i).findViewById(R.id.tvActionTitle);
            if (title != null) {
                titles.add(((TextView) title).getText().toString());
            }
        }
        // Both lists are sorted in natural order, because the test does not check the order of the
        // rows.
        titles.sort(null);
        List<String> expected = new ArrayList<>(Arrays.asList(title(MilitaryActionType.INVASION),
                title(MilitaryActionType.ESPIONAGE), title(MilitaryActionType.DIPLOMACY_ASSET)));
        expected.sort(null);
        // Matching sorted lists mean each campaign type appears exactly once and no other row has
        // a title.
        assertEquals(expected, titles);

        // the invasion's row opens and its button calls the army home after a yes
        TestGame.tap(row(list, MilitaryActionType.INVASION).findViewById(R.id.row));
        idle(600);
        TestGame.savePicture(dialog.getDialog().getWindow().getDecorView(), "map-flag-invasion-open");
        // The row is looked up again after the expanding tap, so the button is taken from the row
        // as it is laid out now.
        View invasionRow = row(list, MilitaryActionType.INVASION);
        TestGame.tap(invasionRow.findViewById(R.id.actionButton));
        idle(600);
        // The action button only asks for confirmation; the invasion is still attacking at this
        // point.
        assertEquals(1, invasion.getIsAttack());
        TestGame.tap(TutorialWalker.find(R.id.yesButton));
        idle(600);
        // After the yes, getIsAttack reads 0, meaning the army has been called home.
        assertEquals(0, invasion.getIsAttack());
    }

    /** The list's row of the campaign type. */
    private static View row(RecyclerView list, MilitaryActionType type) {
        // The row is found by comparing its title text with the string resource for the type.
        for (int i = 0; i < list.getChildCount(); i++) {
            View title = list.getChildAt(i).findViewById(R.id.tvActionTitle);
            if (title != null && ((TextView) title).getText().toString().equals(title(type))) {
                return list.getChildAt(i);
            }
        }
        // Throwing an AssertionError fails the test when no laid-out row has that title.
        throw new AssertionError("no row of " + type);
    }

    private static String title(MilitaryActionType type) {
        // The title comes from the string resource StringsFactory gives for the type, read through
        // the activity TutorialWalker.current() returns.
        return TutorialWalker.current().getString(StringsFactory.getMilitaryAction(type));
    }
}
