package com.garvavo.modernage.libgdx.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector3;
import com.garvavo.modernage.R;
import com.garvavo.modernage.TestGame;
import com.garvavo.modernage.activities.BigResearchActivity;
import com.garvavo.modernage.activities.FourResearchActivity;
import com.garvavo.modernage.activities.MainActivity;
import com.garvavo.modernage.activities.MapActivity;
import com.garvavo.modernage.controllers.AnnexationController;
import com.garvavo.modernage.controllers.BanditsController;
import com.garvavo.modernage.controllers.CountriesController;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.dialogs.AnnexedCountryDialog;
import com.garvavo.modernage.dialogs.BigResearchDialog;
import com.garvavo.modernage.dialogs.ChangePlayerCountryNameDialog;
import com.garvavo.modernage.dialogs.CountryInfoAllDialog;
import com.garvavo.modernage.dialogs.MapBanditsDialog;
import com.garvavo.modernage.dialogs.PlayerCountryInfoDialog;
import com.garvavo.modernage.dialogs.SpySabotageDialog;
import com.garvavo.modernage.enums.BanditType;
import com.garvavo.modernage.enums.BigResearchGdxType;
import com.garvavo.modernage.enums.MapFilterType;
import com.garvavo.modernage.factories.BigResearchFactory;
import com.garvavo.modernage.fragments.MapFragment;
import com.garvavo.modernage.libgdx.model.BanditsOnMap;
import com.garvavo.modernage.libgdx.model.CountryOnMap;
import com.garvavo.modernage.libgdx.model.RelationOnMap;
import com.garvavo.modernage.libgdx.model.ResearchOnMap;
import com.garvavo.modernage.libgdx.model.ResourceOnMap;
import com.garvavo.modernage.models.Bandits;
import com.garvavo.modernage.models.Country;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.repository.MainResourcesRepository;
import com.garvavo.modernage.repository.MapCountriesRepository;
import com.garvavo.modernage.utils.ResByName;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The world map and the research tree as a player reaches them: the HUD's map button opens
 * MapActivity, whose GdxMap loads the world; taps on country polygons open the dialogs of a
 * foreign country (whose actions take a finger where they are drawn), the player's own (renamed
 * there, the map and the dialog show the new name at once), an annexed
 * one and an annexer, robbers that appear while the map plays open theirs, the filter tabs change
 * the map's filter, and a map opened again keeps the annexations. The research button leads through the branches to BigResearchActivity, whose
 * GdxResearch draws the whole branch and opens a research's dialog on a tap.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w800dp-h480dp-land-xhdpi")
public class WorldMapTest {

    @Test
    @SuppressWarnings("unchecked")
    public void mapAndResearchTreeAnswerThePlayer() {
        MainActivity main = TestGame.start();
        // the player has switched the tutorial off in the settings and chooses a country
        TestGame.chooseCountry(main, 0);
        PlayerCountry player = PlayerCountry.getInstance();
        clickAfterLocks(main.findViewById(R.id.mapButton));
        ActivityController<MapActivity> mapController = follow(main, MapActivity.class);
        MapActivity map = mapController.get();
        MapFragment fragment = (MapFragment) waitFor(map, MapFragment.class);
        GdxMap gdxMap = (GdxMap) fragment.gdxListener;
        long start = System.currentTimeMillis();
        waitUntil(() -> gdxMap.countriesLoaded, 60_000);
        System.out.println("WorldMapTest: map loaded in " + (System.currentTimeMillis() - start) + " ms");

        // every country of the world has its polygon, and each foreign one its stocks, stored
        List<Country> foreign = CountriesController.getInstance().getCountriesExceptOne(player.getId());
        assertTrue(GdxMap.polygons.containsKey("0" + player.getId()));
        GameEngineController.executeUpdateToDB();
        for (Country country : foreign) {
            assertTrue("no polygon of " + country.getName(), GdxMap.polygons.containsKey("0" + country.getId()));
            assertNotNull("no stocks stored for " + country.getName(), new MainResourcesRepository().findById(country.getId()));
        }

        // a foreign country opens its dialog, the player's own country the player's one
        Country neighbour = onScreen(gdxMap, foreign).get(0);
        tapCountry(fragment, gdxMap, neighbour.getId());
        // its actions are on the screen, where a finger reaches them: espionage opens its dialog
        DialogFragment info = (DialogFragment) waitFor(map, CountryInfoAllDialog.class);
        RecyclerView actions = info.getDialog().findViewById(R.id.rvMenuContainer);
        View espionage = actions.findViewHolderForAdapterPosition(1).itemView;
        TestGame.assertShownIn(info.getDialog().findViewById(R.id.background), espionage);
        TestGame.idle(2100);
        TestGame.tap(espionage);
        assertShows(map, SpySabotageDialog.class, null);
        assertShows(map, CountryInfoAllDialog.class, ResByName.stringById(neighbour.getId()));
        tapCountry(fragment, gdxMap, player.getId());
        // renamed there, the country's name is drawn anew on the map and in the dialog at once
        DialogFragment own = (DialogFragment) waitFor(map, PlayerCountryInfoDialog.class);
        String playerKey = "0" + player.getId();
        Object oldName = GdxMap.pixmapCountryList.get(playerKey);
        clickAfterLocks(own.getDialog().findViewById(R.id.ivChangeName));
        DialogFragment rename = (DialogFragment) waitFor(map, ChangePlayerCountryNameDialog.class);
        ((EditText) rename.getDialog().findViewById(R.id.editName)).setText("Newland");
        TestGame.tap(rename.getDialog().findViewById(R.id.yesButton));
        waitUntil(() -> GdxMap.pixmapCountryList.get(playerKey) != oldName, 10_000);
        assertEquals("Newland", ((Map<String, CountryOnMap>) field(gdxMap, GdxMap.class, "countryOnGdxHashMap")).get(playerKey).getFullName());
        assertEquals("Newland", ((TextView) own.getDialog().findViewById(R.id.countryName)).getText().toString());
        own.dismiss();
        idle(600);

        // robbers due in a day appear on the map as it plays, and a tap on them opens their dialog
        BanditsController bandits = BanditsController.getInstance();
        bandits.createBandits(BanditType.ROBBERS);
        Bandits robbers = bandits.getBanditsList().get(bandits.getBanditsList().size() - 1);
        robbers.setDaysLeft(1);
        clickAfterLocks(map.findViewById(R.id.playButton));
        waitUntil(() -> robbers.getStatus() == BanditsController.BANDITS_ACTIVE, 20_000);
        clickAfterLocks(map.findViewById(R.id.pauseButton));
        BanditsOnMap onMap = null;
        for (BanditsOnMap candidate : bandits.getBanditsOnMapList()) {
            if (candidate.getBanditsId() == robbers.getBanditsId()) {
                onMap = candidate;
            }
        }
        assertNotNull("the robbers are not on the map", onMap);
        Vector3 robbersPoint = gdxMap.camera.project(new Vector3(onMap.getRectangle().x + onMap.getRectangle().width / 2,
                onMap.getRectangle().y + onMap.getRectangle().height / 2, 0));
        tap(fragment.getView(), robbersPoint.x, Gdx.graphics.getHeight() - robbersPoint.y);
        assertShows(map, MapBanditsDialog.class, null);

        // a country annexed by the player opens the annexed country's dialog, one annexed by
        // another country the annexer's
        drag(fragment.getView(), 0.75f, 0.2f, 0.45f, 0.75f);
        List<Country> onScreen = onScreen(gdxMap, foreign);
        onScreen.remove(neighbour);
        assertTrue("the drag showed too few countries: " + onScreen.size(), onScreen.size() >= 2);
        Country ours = onScreen.get(0);
        Country theirs = onScreen.get(1);
        Country annexer = neighbour;
        AnnexationController.getInstance().annex(ours.getId(), player.getId(), ours.getName());
        AnnexationController.getInstance().annex(theirs.getId(), annexer.getId(), theirs.getName());
        idle(1000);
        GameEngineController.executeUpdateToDB();
        List<String> stored = new ArrayList<>();
        for (CountryOnMap row : new MapCountriesRepository().loadAll()) {
            if (row.isAnnexed()) {
                stored.add(row.getCountryId() + " by " + row.getAnnexedById());
            }
        }
        assertTrue("annexations stored: " + stored, stored.contains(ours.getId() + " by " + player.getId())
                && stored.contains(theirs.getId() + " by " + annexer.getId()));
        tapCountry(fragment, gdxMap, ours.getId());
        assertShows(map, AnnexedCountryDialog.class, null);
        tapCountry(fragment, gdxMap, theirs.getId());
        assertShows(map, CountryInfoAllDialog.class, ResByName.stringById(annexer.getId()));

        // the tabs: relations show each free country's relationship, resources their sprites
        clickAfterLocks(map.findViewById(R.id.mapTabRelations));
        waitUntil(() -> filter(gdxMap) == MapFilterType.RELATIONS, 5000);
        OrthogonalTiledMapRendererWithSprites renderer = renderer(gdxMap);
        RelationOnMap relation = renderer.relations.get("0" + neighbour.getId());
        assertFalse(relation.isNoRender);
        assertEquals(String.valueOf((int) Math.floor(neighbour.getRelationship())), relation.relationLevel);
        assertTrue(renderer.relations.get("0" + ours.getId()).isNoRender);
        clickAfterLocks(map.findViewById(R.id.mapTabResources));
        waitUntil(() -> filter(gdxMap) == MapFilterType.RESOURCES, 5000);
        for (ResourceOnMap resource : GdxMap.resourcesOnMap) {
            assertFalse(resource.fullName, renderer.resource.get(resource.fullName).isNoRender);
        }

        map.finish();
        mapController.pause().stop().destroy();
        idle(500);

        // the map opened again is built from what the first one loaded, annexations included
        clickAfterLocks(main.findViewById(R.id.mapButton));
        mapController = follow(main, MapActivity.class);
        MapFragment again = (MapFragment) waitFor(mapController.get(), MapFragment.class);
        GdxMap second = (GdxMap) again.gdxListener;
        waitUntil(() -> second.countriesLoaded, 30_000);
        drag(again.getView(), 0.75f, 0.2f, 0.45f, 0.75f);
        tapCountry(again, second, ours.getId());
        assertShows(mapController.get(), AnnexedCountryDialog.class, null);
        mapController.get().finish();
        mapController.pause().stop().destroy();
        idle(500);

        // the research button, a branch, its tree and a tap on one of its researches
        clickAfterLocks(main.findViewById(R.id.btResearch));
        FourResearchActivity branches = follow(main, FourResearchActivity.class).get();
        RecyclerView list = branches.findViewById(R.id.emptyRecView);
        clickAfterLocks(list.getChildAt(1));
        BigResearchActivity research = follow(branches, BigResearchActivity.class).get();
        assertEquals(BigResearchGdxType.MILITARY_GDX, research.gdxType);
        ResearchFragment researchFragment = (ResearchFragment) waitFor(research, ResearchFragment.class);
        GdxResearch tree = (GdxResearch) researchFragment.gdxListener;
        waitUntil(() -> (Boolean) field(tree, GdxResearch.class, "loaded"), 30_000);
        // every research of the branch is drawn; one on screen is tapped
        ResearchOnMap node = null;
        int drawn = 0;
        for (ResearchOnMap candidate : GdxResearch.researchOnMap.values()) {
            if (candidate.type != null && candidate.background != null
                    && BigResearchFactory.getResearchGdx(candidate.type) == BigResearchGdxType.MILITARY_GDX) {
                drawn++;
                Vector3 point = tree.camera.project(new Vector3(candidate.x + 142, candidate.y + 142, 0));
                if (node == null && point.x > 0 && point.x < Gdx.graphics.getWidth()
                        && point.y > 0 && point.y < Gdx.graphics.getHeight()) {
                    node = candidate;
                    tap(researchFragment.getView(), point.x, Gdx.graphics.getHeight() - point.y);
                }
            }
        }
        assertEquals(BigResearchFactory.getCountResearch(BigResearchGdxType.MILITARY_GDX), drawn);
        assertNotNull("no military research on screen", node);
        assertShows(research, BigResearchDialog.class, research.getString(BigResearchFactory.getTitleText(node.type)));
    }

    /** The dialog is shown, with the text when one is given; then it is closed. */
    private static void assertShows(FragmentActivity activity, Class<?> type, String text) {
        DialogFragment dialog = (DialogFragment) waitFor(activity, type);
        if (text != null) {
            assertTrue(type.getSimpleName() + " lacks " + text + ": " + texts(dialog.getView()),
                    texts(dialog.getView()).contains(text));
        }
        dialog.dismiss();
        idle(600);
    }

    /**
     * A screen point (y down) inside the country's polygon: the middle of the part of its bounds
     * that is on screen. Null when that point is off the polygon or the country off screen.
     */
    private static float[] onScreen(GdxMap map, int countryId) {
        int w = Gdx.graphics.getWidth();
        int h = Gdx.graphics.getHeight();
        Vector3 low = map.camera.unproject(new Vector3(w * 0.05f, h * 0.95f, 0));
        Vector3 high = map.camera.unproject(new Vector3(w * 0.95f, h * 0.05f, 0));
        Polygon polygon = GdxMap.polygons.get("0" + countryId);
        Rectangle visible = new Rectangle();
        if (!Intersector.intersectRectangles(polygon.getBoundingRectangle(),
                new Rectangle(low.x, low.y, high.x - low.x, high.y - low.y), visible)) {
            return null;
        }
        Vector3 point = new Vector3(visible.x + visible.width / 2, visible.y + visible.height / 2, 0);
        if (!polygon.contains(point.x, point.y)) {
            return null;
        }
        map.camera.project(point);
        return new float[]{point.x, h - point.y};
    }

    private static List<Country> onScreen(GdxMap map, List<Country> countries) {
        List<Country> result = new ArrayList<>();
        for (Country country : countries) {
            if (onScreen(map, country.getId()) != null) {
                result.add(country);
            }
        }
        return result;
    }

    private static void tapCountry(MapFragment fragment, GdxMap map, int countryId) {
        float[] point = onScreen(map, countryId);
        assertNotNull("country " + countryId + " off screen", point);
        tap(fragment.getView(), point[0], point[1]);
    }

    static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** A finger drawn across the map, between fractions of the screen's width and height. */
    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        int w = Gdx.graphics.getWidth();
        int h = Gdx.graphics.getHeight();
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX * w, fromY * h, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE,
                    (fromX + (toX - fromX) * i / 10) * w, (fromY + (toY - fromY) * i / 10) * h, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, toX * w, toY * h, 0));
        idle(600);
    }

    private static OrthogonalTiledMapRendererWithSprites renderer(GdxMap map) {
        return (OrthogonalTiledMapRendererWithSprites) field(map, GdxMap.class, "mapRenderer");
    }

    private static MapFilterType filter(GdxMap map) {
        return renderer(map).currentFilter;
    }

    static Object field(Object owner, Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The activity the caller started, built from its intent. */
    static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup();
    }

    static Fragment waitFor(FragmentActivity activity, Class<?> type) {
        Fragment[] found = new Fragment[1];
        waitUntil(() -> {
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(fragment)) {
                    found[0] = fragment;
                }
            }
            return found[0] != null && found[0].getView() != null;
        }, 10_000);
        return found[0];
    }

    /** Runs the main looper in step with the real time of the GL thread until the condition holds. */
    static void waitUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle(50);
        }
    }

    static void idle(long ms) {
        for (long t = 0; t < ms; t += 50) {
            TestGame.idle(50);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Clicks once the click locks of OnOneClickListener have run out. */
    static void clickAfterLocks(View view) {
        assertNotNull(view);
        TestGame.idle(2100);
        assertTrue(view.performClick());
        TestGame.idle(100);
    }

    private static List<String> texts(View view) {
        List<String> result = new ArrayList<>();
        if (view instanceof TextView) {
            result.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                result.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return result;
    }
}
