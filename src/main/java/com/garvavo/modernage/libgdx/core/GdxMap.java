/*
 * Builds and drives the libGDX world map. create() loads pixmaps and places each country's label
 * centre, then builds flagpole, spear, movement-line, resource, sea-name, border, capital-flag,
 * relation-shield and country-name sprites, either inline or on executor tasks, and hands them to
 * a sprite renderer that render() draws each frame. Border type and visibility come from the tiled
 * map's border objects checked against annexation data, and are reported through
 * OnMapActionListener; the same listener receives taps on countries and bandits. Later annexations
 * and restorations hide or show borders, swap capital flags and regroup annexed territory under
 * one shared name drawn along a baseline. Static fields keep map objects, name pixmaps and name
 * groups across instances, and any texture work is posted to the GL thread.
 */
package com.garvavo.modernage.libgdx.core;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.FPSLogger;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.MapObjects;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.async.AsyncExecutor;
import com.garvavo.modernage.CountryConstants;
import com.garvavo.modernage.R;
import com.garvavo.modernage.activities.BaseActivity;
import com.garvavo.modernage.activities.DraftActivity;
import com.garvavo.modernage.activities.MainActivity;
import com.garvavo.modernage.controllers.BanditsController;
import com.garvavo.modernage.controllers.CountriesController;
import com.garvavo.modernage.controllers.DiplomacyController;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.InteractiveController;
import com.garvavo.modernage.controllers.MapController;
import com.garvavo.modernage.controllers.MissionsController;
import com.garvavo.modernage.controllers.TimerController;
import com.garvavo.modernage.controllers.UserSettingsController;
import com.garvavo.modernage.enums.ArmyUnitType;
import com.garvavo.modernage.enums.BanditType;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.enums.FlagpoleType;
import com.garvavo.modernage.enums.MapFilterType;
import com.garvavo.modernage.enums.MilitaryActionType;
import com.garvavo.modernage.enums.MissionType;
import com.garvavo.modernage.enums.MovementType;
import com.garvavo.modernage.enums.RelationType;
import com.garvavo.modernage.libgdx.MapConstants;
import com.garvavo.modernage.libgdx.model.BanditsOnMap;
import com.garvavo.modernage.libgdx.model.BorderOnMap;
import com.garvavo.modernage.libgdx.model.CountryOnMap;
import com.garvavo.modernage.libgdx.model.FlagpoleOnMap;
import com.garvavo.modernage.libgdx.model.MovementLineOnMap;
import com.garvavo.modernage.libgdx.model.Point;
import com.garvavo.modernage.libgdx.model.RelationOnMap;
import com.garvavo.modernage.libgdx.model.ResourceOnMap;
import com.garvavo.modernage.libgdx.model.SeaOnMap;
import com.garvavo.modernage.libgdx.model.SpearOnMap;
import com.garvavo.modernage.libgdx.model.SpriteIsRender;
import com.garvavo.modernage.models.Bandits;
import com.garvavo.modernage.models.Country;
import com.garvavo.modernage.models.CountryConnectionLinesModel;
import com.garvavo.modernage.models.MilitaryAction;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.updated.LoadingProgressUpdated;
import com.garvavo.modernage.utils.BundleUtil;
import com.garvavo.modernage.utils.DisplayMetricsHelper;
import com.garvavo.modernage.utils.JSONParserForMapConnectionLines;
import com.garvavo.modernage.utils.KievanLog;
import com.garvavo.modernage.utils.StorageListener;
import com.garvavo.modernage.utils.UpdatesListener;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on GdxBase for the camera, frame buffer, font, texture-region cache, pixmap lists, async
 * executor and its task slots, and the shared clicked flag. This class fills them in create() and
 * reads them everywhere else.
 */
public class GdxMap extends GdxBase {

    private OnMapActionListener listener;
    /**
     * Country state keyed by map id, which is "0" followed by the numeric country id, so country
     * 12 is "012". It is filled once from the constructor argument, and every lookup in this class
     * uses that key form.
     */
    private HashMap<String, CountryOnMap> countryOnGdxHashMap = new HashMap<>();
    /**
     * Holds name sprites keyed by map id or by name-group key, plus capital-flag sprites keyed
     * "flag_" + map id. Entries are hidden with alpha 0 or isNoRender rather than taken out of the
     * renderer.
     */
    private HashMap<String, SpriteIsRender> countryNameSprites =  new HashMap<>();
    /**
     * Flagpole sprites keyed by movement type, an underscore and the location country id, e.g.
     * "ACTIVE_12". tap() splits the key back into type and id.
     */
    private HashMap<String, SpriteIsRender> flagpoleSprites =  new HashMap<>();
    /**
     * Spear sprites, keyed the same way as flagpoles, so tap() can recover type and country id
     * from the key.
     */
    private HashMap<String, SpriteIsRender> spearsSprites =  new HashMap<>();
    /**
     * Borders between two countries, keyed "first-second" by map id. A null or empty map at
     * construction means there is no saved state, and loading then reports every border as new.
     */
    private HashMap<String, BorderOnMap> bordersOnMap;
    /**
     * Border pieces whose object names have no dash but do have an underscore after one country
     * id. Only the pieces drawn in player colour get sprites.
     */
    private HashMap<String, BorderOnMap> bordersOutsideOnMap;
    private List<FlagpoleOnMap> flagpolesOnMap;
    private List<SpearOnMap> spearsOnMap;
    private List<MovementLineOnMap> movementLinesOnMap;
    public static Map<String, Vector2> countryPointOnMap;
    public static Map<String, Vector2> countryCapitalPointOnMap;
    public static HashMap<String, Polygon> polygons;
    public static MapObjects centerObjects;
    public static MapObjects bordersObjects;
    public static List<ResourceOnMap> resourcesOnMap;
    public static List<SeaOnMap> seasOnMap;
    /**
     * Set at the end of the first completed render(). While true, create() reuses the static label
     * centres, border positions and adjacency index instead of reading the map objects again.
     */
    public static boolean firstLoadingSucces = false;
    /**
     * Set when a tap lands on a relation shield, so the polygon pass of the same tap is skipped.
     * tap() clears it again before returning.
     */
    private static boolean isRelation = false;
    /**
     * Name-group keys made of the annexer map id, a dot, then dash-separated member ids, e.g.
     * "05.-012-013". They come from MapController on a first load, and every add or delete here is
     * mirrored there.
     */
    private static Set<String> annexedCountriesIds;
    /**
     * Baseline point pair for each name-group key; it places the group's shared name.
     */
    private static Map<String, Vector2[]> annexedCountriesLines;
    /**
     * While true, drawCountryName rebuilds name pixmaps even when one is cached.
     */
    public static boolean isAnnexedCountriesUpdated = false;
    /**
     * Rendered name pixmaps, keyed like the name sprites. drawCountryName creates one only when it
     * is missing or invalidated.
     */
    public static HashMap<String, Pixmap> pixmapCountryList;
    public static HashMap<String, Pixmap> pixmapSeaNames;
    public static boolean isLanguageChanged = false;
    /**
     * There is one rename flag per graphics quality. isCountryName() reads the flag for the
     * current quality, and dispose() clears it.
     */
    public static boolean isPlayerCountryNameChangedHD = false;
    public static boolean isPlayerCountryNameChangedSD = false;
    /**
     * Adjacency index from a country map id to the names of its two-country border objects. It is
     * built during a first load from bordersObjects and read by the connection checks and by flag
     * redrawing.
     */
    private static HashMap<String, List<String>> countryAllBorders;
    private OrthogonalTiledMapRendererWithSprites mapRenderer;
    private List<BanditsOnMap> banditsOnMapList;

    private FPSLogger fpsLogger;
    /**
     * The player's numeric id and its map id form, e.g. 12 and "012".
     */
    private int playerCountryId;
    private String playerCountryMapId;
    private long tStart;
    /**
     * render() sets this once first-frame setup is done. compareCountryGroupWithOldGroups does
     * nothing before then.
     */
    public boolean countriesLoaded;
    /**
     * True when either border map arrived empty. In that case every border is collected and sent
     * once through bordersOnMapInitialized, instead of one borderOnMapUpdated call per border.
     */
    private boolean borderInit;
    private String locale;

    /**
     * Only stores the inputs; no GL work happens until the libGDX application calls create().
     * Countries are copied into this instance's map. The border maps are kept by reference and may
     * be replaced with fresh maps during loading.
     */
    public GdxMap(HashMap<String, CountryOnMap> countries,
                  HashMap<String, BorderOnMap> bordersOnMap,
                  HashMap<String, BorderOnMap> externalBordersOnMap,
                  OnMapActionListener listener,
                  Bundle params) {
        this.countryOnGdxHashMap.putAll(countries);
        this.bordersOnMap = bordersOnMap;
        this.bordersOutsideOnMap = externalBordersOnMap;
        this.listener = listener;
        this.params = params;
    }

    @Override
    public void create() {
        // Marks the map as loading. annexCountry and restoreCountry block in isLoadingStopTime
        // until render() finishes first-frame setup and clears this.
        setLoading(true);
        listener.onLog(2, "GdxMap loading -> create() initializing started...");
        UpdatesListener.update(LoadingProgressUpdated.class, 5);
        tStart = System.currentTimeMillis();
        fpsLogger = new FPSLogger();
        // If the quality setting changed since the last load, the cached pixmaps and the static
        // map data are discarded, because HD and SD assets differ in size.
        if (HDGraphics != UserSettingsController.isHighQualityGraphics()) {
            HDGraphics = UserSettingsController.isHighQualityGraphics();
            isLoadAllPixmap = false;
            firstLoadingSucces = false;
        }
        countMemoryAvailable();
        // Drops to SD graphics on low-memory devices, e.g. 350 available and 900 total with HD on.
        // The setting is stored, and movement and bandit points are recomputed through their
        // controllers before anything is placed.
        if (memoryAvailable < 400 && HDGraphics && memoryTotal < 1000) {
            HDGraphics = false;
            UserSettingsController.setHighQualityGraphics(HDGraphics);
            UserSettingsController.storeUserSettings();
            MapController.getInstance().updateMovementPoint();
            BanditsController.getInstance().loadAndSortPoints();
            isLoadAllPixmap = false;
            firstLoadingSucces = false;
        }
        // Movements must be collected before the flagpole, spear and line lists are read, because
        // those lists feed the load steps.
        GameEngineController.getInstance()
                .getMapController().collectMovementsOnMap();
        flagpolesOnMap = GameEngineController.getInstance()
                .getMapController().getFlagpolesOnMap();
        spearsOnMap = GameEngineController.getInstance()
                .getMapController().getSpearsOnMap();
        movementLinesOnMap = GameEngineController.getInstance()
                .getMapController().getMovementLinesOnMap();
        // Starts pixmap loading, then polls every 50 ms until it reports finished, because every
        // load step reads pixmapList.
        loadAllPixmap(null);
        while (!isAsyncFinished()) sleep(50);
        // Full map size in pixels: HD is twice the SD width, and the height is 4785 against 2394.
        mapPixelWidth = HDGraphics ? 9360 : 4680;
        mapPixelHeight = HDGraphics ? 4785 : 2394;
        banditsOnMapList = new ArrayList<>();
        // Annex name groups and their baselines come from MapController only on a first load.
        // Later loads keep the in-memory copies and the existing adjacency index.
        if (!firstLoadingSucces) {
            annexedCountriesIds = MapController.getInstance().getMapNameGroupsAndLines().getAnnexedCountriesIds();
            annexedCountriesLines = MapController.getInstance().getMapNameGroupsAndLines().getLines();
            countryAllBorders = new HashMap<>();
        }
        int loading = 10;
        if (!firstLoadingSucces) {
            loading = 15;
        }
        UpdatesListener.update(LoadingProgressUpdated.class, loading);
        listener.onLog(0, "GdxMap loading -> after loadTiledMap(): " +
                (System.currentTimeMillis() - tStart) / 1000.0 + " seconds");
        playerCountryId = params.getInt("PlayerCountryId");
        // Map ids prefix the numeric id with "0", so player 12 becomes "012", which matches the
        // country keys and the border object names.
        playerCountryMapId = "0" + playerCountryId;
        // The executor has five threads, one for each task slot loadTask1 to loadTask5.
        asyncExecutor = new AsyncExecutor(5);
        locale = GameEngineController.getContext().getString(R.string.curent_locale);
        font = initFont(locale, 90);
        initShaders();
        frameBuffer = getFrameBuffer();
        // Taps and gestures reach this class through the GestureDetector callbacks such as tap().
        Gdx.input.setInputProcessor(new GestureDetector(this));
        mapRenderer = new OrthogonalTiledMapRendererWithSprites(null);
        mapRenderer.initMapRender();
        // On a first load, copies each country's label centre from the centre objects, matched by
        // object name to map id. Objects with no matching country are skipped.
        for (int i = 0; !firstLoadingSucces && i < centerObjects.getCount(); i++) {
            MapObject object = centerObjects.get(i);
            CountryOnMap countryOnGdxMap = countryOnGdxHashMap.get(object.getName());
            if(countryOnGdxMap != null) {
                countryOnGdxMap.setCenterX(Float.valueOf(object.getProperties().get("x").toString()));
                countryOnGdxMap.setCenterY(Float.valueOf(object.getProperties().get("y").toString()));
            }
        }

        // On SDK 24 and 25 every sprite is built inline on this thread. Elsewhere the work is
        // split across four executor tasks, and render() waits for them.
        if (Build.VERSION.SDK_INT == 24 || Build.VERSION.SDK_INT == 25) {
            loadSynchronously();
        } else {
            loadAsynchronously();
        }
        // Chooses the initial camera target. A mission centres on its bandit type; a countryId
        // centres on that country or, if no country has that id, on the bandits with that id;
        // otherwise the given banditsType is used. render() applies the target through
        // setUpCamera().
        if (params.containsKey("mission")) {
            if (MissionType.fromString(
                    params.getString("mission")).equals(MissionType.DESTROY_PIRATES)) {
                mapTargetCenter = BanditsController.getInstance()
                        .getCenterPointOnMapByType(BanditType.PIRATES_NEAR);
            } else if (MissionType.fromString(
                    params.getString("mission")).equals(MissionType.DESTROY_ROBBERS)) {
                mapTargetCenter = BanditsController.getInstance()
                        .getCenterPointOnMapByType(BanditType.ROBBERS);
            }
        } else if (params.containsKey("countryId")) {
            int countryId = params.getInt("countryId");
            String countryMapId = "0" + countryId;
            CountryOnMap country = countryOnGdxHashMap.get(countryMapId);
            if (country != null) {
                mapTargetCenter = new Point((int) country.getCenterX(), (int) country.getCenterY());
            } else {
                Bandits bandits = BanditsController.getInstance().getBanditsById(countryId);
                if (bandits != null) {
                    mapTargetCenter = bandits.getPoint();
                }
            }
        } else {
            getCenterByBanditsType(params.getString("banditsType"));
        }
        BanditsController.getInstance().resetLastChosenPoint();
        listener.onLog(0, "GdxMap loading -> after adding asyncTask: " +
                (System.currentTimeMillis() - tStart) / 1000.0 + " seconds");
    }

    /**
     * Splits loading into four parallel tasks. Every texture creation is wrapped in
     * Gdx.app.postRunnable because GL calls must run on the render thread, so a task can finish
     * before its posted work has run. Task 4 waits for task 3 before drawing names.
     */
    private void loadAsynchronously() {
        loadTask1 = asyncExecutor.submit(() -> {
            // Task 1 adds the bandit markers. The same list is kept for hit-testing in tap().
            banditsOnMapList = BanditsController.getInstance().getBanditsOnMapList();
            mapRenderer.addAllBanditsOnMap(banditsOnMapList);
            listener.onLog(0, "GdxMap loading -> end loadTask1: " +
                    (System.currentTimeMillis() - tStart) / 1000.0 + " seconds");
            return null;
        });

        loadTask2 = asyncExecutor.submit(() -> {
            Gdx.app.postRunnable(() -> {
                // The flagpole sheet has 13 frames per row, so emblem index i maps to row i/13 and
                // column i%13; e.g. i=27 is row 2, column 1. Regions are cached under the emblem
                // value for displayFlagpole.
                TextureRegion[][] splitFlagpoles = TextureRegion.split(
                        new Texture(pixmapList.get("flagpoles_frame")),
                        MapConstants.getFlagpoleWidth(), MapConstants.getFlagpoleHeigth());
                for (int i = 0; i < CountryConstants.emblems.length; i++) {
                    textureRegionList.put(String.valueOf(CountryConstants.emblems[i]),
                            splitFlagpoles[i / 13][i % 13]);
                }
                // Flagpoles are placed only after their regions are cached, because
                // displayFlagpole looks regions up by emblem.
                for (int i = 0; i < flagpolesOnMap.size(); i++) {
                    displayFlagpole(flagpolesOnMap.get(i));
                }
                TextureRegion[][] splitRelation = TextureRegion.split(
                        new Texture(pixmapList.get("relation_frame")),
                        MapConstants.getShieldWidth(), MapConstants.getShielHeigth());
                // Relation shields have 3 frames per row in enum order, so the fifth RelationType
                // (i=4) is row 1, column 1. updateRelation later picks a region by the type's
                // name.
                for (int i = 0; i < RelationType.values().length; i++) {
                    textureRegionList.put(String.valueOf(RelationType.values()[i]),
                            splitRelation[i / 3][i % 3]);
                }
                TextureRegion[][] splitResources = TextureRegion.split(
                        new Texture(pixmapList.get("resource_frame")),
                        MapConstants.getResourcesWidth(), MapConstants.getResourcesHeigth());
                // Each resource gets a fixed cell of the resource sheet, and unknown names fall
                // through to the iron cell. The sprites start hidden, and applyResourcesFilter
                // shows them.
                for (ResourceOnMap resource : resourcesOnMap) {
                    SpriteIsRender resourceSprite;
                    switch (resource.name) {
                        case "gold":
                            resourceSprite = new SpriteIsRender(splitResources[1][0]);
                            break;
                        case "wood":
                            resourceSprite = new SpriteIsRender(splitResources[1][1]);
                            break;
                        case "stone":
                            resourceSprite = new SpriteIsRender(splitResources[1][2]);
                            break;
                        case "oil":
                            resourceSprite = new SpriteIsRender(splitResources[2][0]);
                            break;
                        case "aluminum":
                            resourceSprite = new SpriteIsRender(splitResources[2][1]);
                            break;
                        case "rubber":
                            resourceSprite = new SpriteIsRender(splitResources[2][2]);
                            break;
                        case "uranium":
                            resourceSprite = new SpriteIsRender(splitResources[3][0]);
                            break;
                        case "copper":
                            resourceSprite = new SpriteIsRender(splitResources[0][1]);
                            break;
                        case "plumbum":
                            resourceSprite = new SpriteIsRender(splitResources[0][2]);
                            break;
                        case "iron":
                        default:
                            resourceSprite = new SpriteIsRender(splitResources[0][0]);
                    }
                    resourceSprite.setPosition(resource.x, resource.y);
                    resourceSprite.isNoRender = true;
                    mapRenderer.resource.put(resource.fullName, resourceSprite);
                }
            });
            // Spears and movement lines are added from the worker thread. displaySpear posts its
            // own sprite work to the GL thread.
            for (int i = 0; i < spearsOnMap.size(); i++) {
                displaySpear(spearsOnMap.get(i));
            }
            for (int i = 0; i < movementLinesOnMap.size(); i++) {
                mapRenderer.addMovementLine(movementLinesOnMap.get(i));
            }
            Gdx.app.postRunnable(() -> {
                // Sea labels are built between the frame buffer's begin and end calls. When the
                // language changed, createSea rebuilds pixmapSeaNames first.
                frameBuffer.begin();
                if (isLanguageChanged) {
                    createSea();
                }
                for (SeaOnMap sea : seasOnMap) {
                    Texture texture = new Texture(pixmapSeaNames.get(sea.getName()));
                    texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
                    SpriteIsRender countryNameSprite = new SpriteIsRender(texture);
                    // Each sea label is flipped vertically and turned 270 degrees, then turned
                    // back by the sea's own angle. A sea with rotation 30 gets 270 + 330 = 600,
                    // which is 240 degrees; a zero rotation keeps 270.
                    countryNameSprite.flip(false, true);
                    countryNameSprite.setPosition(sea.getX(), sea.getY());
                    countryNameSprite.setOrigin(countryNameSprite.getWidth() / 2,
                            countryNameSprite.getWidth() / 2);
                    countryNameSprite.setRotation(270);
                    if (sea.getRotation() != 0) {
                        countryNameSprite.rotate(360 - sea.getRotation());
                    }
                    countryNameSprite.setAlpha(0.55f);
                    mapRenderer.seaNameS.add(countryNameSprite);
                }
                frameBuffer.end();
            });
            listener.onLog(0, "GdxMap loading -> end loadTask2: " +
                    (System.currentTimeMillis() - tStart) / 1000.0 + " seconds");
            return null;
        });

        loadTask3 = asyncExecutor.submit(() -> {
            // A saved border object is reused by name, so its stored type and visibility survive
            // the reload. A missing or empty border map switches to initialisation mode.
            borderInit = false;
            if (bordersOnMap == null || bordersOnMap.size() == 0) {
                borderInit = true;
                bordersOnMap = new HashMap<>();
            }
            if (bordersOutsideOnMap == null || bordersOutsideOnMap.size() == 0) {
                borderInit = true;
                bordersOutsideOnMap = new HashMap<>();
            }
            List<BorderOnMap> listBorderNew = new ArrayList<>();
            for (int i = 0; i < bordersObjects.getCount(); i++) {
                MapObject objectsItem = bordersObjects.get(i);
                String objectName = objectsItem.getName();
                BorderOnMap border;
                // A dash marks a border between two countries; any other name is looked up in the
                // outside-border map.
                if (objectName.contains("-")) {
                    border = bordersOnMap.get(objectName);
                } else {
                    border = bordersOutsideOnMap.get(objectName);
                }
                if (border == null) {
                    border = new BorderOnMap();
                }
                // Name and position are read from the map object only on a first load. Later loads
                // rely on the values already held by the reused border objects.
                if (!firstLoadingSucces) {
                    border.setName(objectName);
                    border.setX(Float.valueOf(objectsItem.getProperties().get("x").toString()));
                    border.setY(Float.valueOf(objectsItem.getProperties().get("y").toString()));
                }
                if (objectName.contains("-")) {
                    int lastChar = objectName.indexOf("-");
                    String firstCountryId = objectName.substring(0, lastChar);
                    String secondCountryId = objectName.substring(lastChar + 1);
                    // Adds the border to the adjacency index under both of its countries, except
                    // for four named border objects that are kept out of it.
                    if (!firstLoadingSucces
                            && (!objectName.equals("040-!095"))
                            && (!objectName.equals("040-!097"))
                            && (!objectName.equals("040-041"))
                            && (!objectName.equals("040-!0112"))) {
                        if (countryAllBorders.containsKey(firstCountryId)) {
                            countryAllBorders.get(firstCountryId).add(objectName);
                        } else {
                            List<String> borderList = new ArrayList<>();
                            borderList.add(objectName);
                            countryAllBorders.put(firstCountryId, borderList);
                        }
                        if (countryAllBorders.containsKey(secondCountryId)) {
                            countryAllBorders.get(secondCountryId).add(objectName);
                        } else {
                            List<String> borderList = new ArrayList<>();
                            borderList.add(objectName);
                            countryAllBorders.put(secondCountryId, borderList);
                        }
                    }
                    // Only borders not yet marked updated get a computed type. The type is 1 when
                    // the player is on either side or one side is annexed by the player, otherwise
                    // 0. Updated borders keep their saved type and visibility.
                    if (!border.isUpdated() && firstCountryId.equals(playerCountryMapId) ||
                            !border.isUpdated() && secondCountryId.equals(playerCountryMapId) ||
                            !border.isUpdated() && checkForAnnexByPlayerStatus(firstCountryId, secondCountryId)) {
                        border.setType(1);
                    } else if (!border.isUpdated()) {
                        border.setType(0);
                    }
                    // Borders inside one realm are hidden: those between an annexed country and
                    // its annexer, and those between two countries annexed by the same country.
                    if (!border.isUpdated() && checkForAnnexStatus(firstCountryId, secondCountryId)) {
                        border.setVisible(false);
                    } else if (!border.isUpdated()) {
                        border.setVisible(true);
                    }
                    // Outside initialisation, each newly computed border is reported at once. In
                    // initialisation mode the borders are collected instead and sent in a single
                    // bordersOnMapInitialized call after the loop.
                    if (!border.isUpdated() && !borderInit) {
                        border.setUpdated(true);
                        listener.borderOnMapUpdated(border);
                    }
                    if (borderInit) {
                        border.setUpdated(true);
                        listBorderNew.add(border);
                    }
                    bordersOnMap.put(objectName, border);
                } else {
                    // Outside pieces are named country id, underscore, suffix. Type 1 covers the
                    // player's own pieces and those of countries the player annexed, and only type
                    // 1 pieces are forced visible.
                    if (objectName.contains("_")) {
                        int lastChar = objectName.indexOf("_");
                        String countryId = objectName.substring(0, lastChar);
                        if (!border.isUpdated() && countryId.equals(playerCountryMapId) || !border.isUpdated() && checkForAnnexByPlayerStatus(countryId, null)) {
                            border.setType(1);
                        } else if (!border.isUpdated()) {
                            border.setType(0);
                        }
                        if (!border.isUpdated() && !borderInit) {
                            border.setUpdated(true);
                            listener.borderOnMapUpdated(border);
                        }
                        if (borderInit) {
                            border.setUpdated(true);
                            listBorderNew.add(border);
                        }
                        if (border.getType() == 1) {
                            border.setVisible(true);
                        }
                        bordersOutsideOnMap.put(objectName, border);
                    }
                }
            }
            // Creates border sprites on the GL thread from the finished maps. Type 0 borders go to
            // the default layer and all others to the player layer; invisible ones get alpha 0 and
            // isNoRender. Outside pieces are drawn only when their type is 1.
            Gdx.app.postRunnable(() -> {
                for (Map.Entry<String, BorderOnMap> entry : bordersOnMap.entrySet()) {
                    SpriteIsRender borderSprite = getSpriteTexture(entry.getKey());
                    borderSprite.setAlpha(entry.getValue().isVisible() ? 1 : 0);
                    borderSprite.isNoRender = !entry.getValue().isVisible();
                    borderSprite.setPosition(entry.getValue().getX(), entry.getValue().getY());
                    if (entry.getValue().getType() == 0) {
                        borderSprite.setDefaultColor();
                        mapRenderer.borderS.put(entry.getKey(), borderSprite);
                    } else {
                        borderSprite.setPlayerColor();
                        mapRenderer.borderSPlayer.put(entry.getKey(), borderSprite);
                    }
                }
                for (Map.Entry<String, BorderOnMap> entry : bordersOutsideOnMap.entrySet()) {
                    if (entry.getValue().getType() == 0) continue;
                    SpriteIsRender borderSprite = getSpriteTexture(entry.getKey());
                    borderSprite.setPlayerColor();
                    borderSprite.isNoRender = !entry.getValue().isVisible();
                    borderSprite.setPosition(entry.getValue().getX(), entry.getValue().getY());
                    mapRenderer.borderSPlayer.put(entry.getKey(), borderSprite);
                }
            });
            // Reported from the worker thread right after the sprite work is posted, not after
            // that work has run.
            if (borderInit) {
                listener.bordersOnMapInitialized(listBorderNew);
            }
            listener.onLog(0, "GdxMap loading -> end loadTask3: " +
                    (System.currentTimeMillis() - tStart) / 1000.0 + " seconds");
            return null;
        });

        loadTask4 = asyncExecutor.submit(() -> {
            Gdx.app.postRunnable(() -> {
                // Capital-flag regions are keyed "flag_" + 0 + i, so index 12 becomes "flag_012",
                // which matches "flag_" + map id. drawFlagOnMap then places one flag per country.
                TextureRegion[][] splitEmblems = TextureRegion.split(
                        new Texture(pixmapList.get("emblem_frame")),
                        MapConstants.getEmblemWidth(), MapConstants.getEmblemHeigth());
                for (int i = 0; i < CountryConstants.emblems.length; i++) {
                    textureRegionList.put("flag_" + 0 + i, splitEmblems[i / 13][i % 13]);
                }
                for (Map.Entry<String, CountryOnMap> entry : countryOnGdxHashMap.entrySet()) {
                    drawFlagOnMap(entry.getValue());
                }
            });

            // The player's country centre becomes the camera's player centre when the player has a
            // country entry.
            CountryOnMap country = countryOnGdxHashMap.get(playerCountryMapId);
            if (country != null) {
                mapPlayerCenter = new Point((int) country.getCenterX(),
                        (int) country.getCenterY());
            }
            // If the relation regions are not cached yet, task 2 gets one extra 100 ms. The posted
            // shield work reads the NEUTRAL region only when it runs.
            if (!textureRegionList.containsKey(String.valueOf(RelationType.HARMONY))) {
                sleep(100);
            }
            for (Map.Entry<String, CountryOnMap> entry : countryOnGdxHashMap.entrySet()) {
                CountryOnMap value = entry.getValue();
                // Each country gets a hidden NEUTRAL shield, centred horizontally on its label
                // centre, and a hidden relation label whose hit rectangle matches the shield.
                // applyRelationsFilter shows both, and tap() hit-tests the rectangle.
                Gdx.app.postRunnable(() -> {
                    TextureRegion finalEmblem = textureRegionList.get(String.valueOf(RelationType.NEUTRAL));
                    SpriteIsRender countryNameSprite = new SpriteIsRender(finalEmblem);
                    countryNameSprite.isNoRender = true;
                    countryNameSprite.setPosition(value.getCenterX() - (countryNameSprite.getWidth() / 2), value.getCenterY());
                    mapRenderer.shieldsS.put(value.getMapId(), countryNameSprite);
                    // updateRelation never produces the initial level "150", since it caps levels
                    // at 100, so the first update always reaches the positioning step.
                    RelationOnMap relation = new RelationOnMap("150");
                    Rectangle rectangle = new Rectangle();
                    rectangle.x = countryNameSprite.getX();
                    rectangle.y = countryNameSprite.getY();
                    rectangle.width = countryNameSprite.getRegionWidth();
                    rectangle.height = countryNameSprite.getRegionHeight();
                    relation.setRectangle(rectangle);
                    relation.setCountryId(value.getCountryId());
                    relation.isNoRender = true;
                    mapRenderer.relations.put(value.getMapId(), relation);
                });
            }
            while (loadTask3 == null || !loadTask3.isDone()) sleep(50);
            // Names are drawn last because annex grouping walks the adjacency index and the border
            // maps that task 3 fills; hence the 50 ms polling just before this call.
            nameDrawingFirstTime();
            listener.onLog(0, "GdxMap loading -> end loadTask4: " +
                    (System.currentTimeMillis() - tStart) / 1000.0 + " seconds");
            return null;
        });
    }

    /**
     * Runs the same steps as loadAsynchronously, in order on the calling thread; only the sea
     * labels are still posted. Border sprites are made inside the border loop rather than in a
     * second pass. Any exception stops the remaining steps and is only logged, which leaves the
     * map partly built.
     */
    private void loadSynchronously() {
        try {
            banditsOnMapList = BanditsController.getInstance().getBanditsOnMapList();
            mapRenderer.addAllBanditsOnMap(banditsOnMapList);
            TextureRegion[][] splitFlagpoles = TextureRegion.split(
                    new Texture(pixmapList.get("flagpoles_frame")),
                    MapConstants.getFlagpoleWidth(), MapConstants.getFlagpoleHeigth());
            for (int i = 0; i < CountryConstants.emblems.length; i++) {
                textureRegionList.put(String.valueOf(CountryConstants.emblems[i]),
                        splitFlagpoles[i / 13][i % 13]);
            }
            for (int i = 0; i < flagpolesOnMap.size(); i++) {
                displayFlagpole(flagpolesOnMap.get(i));
            }
            TextureRegion[][] splitRelation = TextureRegion.split(
                    new Texture(pixmapList.get("relation_frame")),
                    MapConstants.getShieldWidth(), MapConstants.getShielHeigth());
            for (int i = 0; i < RelationType.values().length; i++) {
                textureRegionList.put(String.valueOf(RelationType.values()[i]),
                        splitRelation[i / 3][i % 3]);
            }
            TextureRegion[][] splitResources = TextureRegion.split(
                    new Texture(pixmapList.get("resource_frame")),
                    MapConstants.getResourcesWidth(), MapConstants.getResourcesHeigth());
            for (ResourceOnMap resource : resourcesOnMap) {
                SpriteIsRender resourceSprite;
                switch (resource.name) {
                    case "gold":
                        resourceSprite = new SpriteIsRender(splitResources[1][0]);
                        break;
                    case "wood":
                        resourceSprite = new SpriteIsRender(splitResources[1][1]);
                        break;
                    case "stone":
                        resourceSprite = new SpriteIsRender(splitResources[1][2]);
                        break;
                    case "oil":
                        resourceSprite = new SpriteIsRender(splitResources[2][0]);
                        break;
                    case "aluminum":
                        resourceSprite = new SpriteIsRender(splitResources[2][1]);
                        break;
                    case "rubber":
                        resourceSprite = new SpriteIsRender(splitResources[2][2]);
                        break;
                    case "uranium":
                        resourceSprite = new SpriteIsRender(splitResources[3][0]);
                        break;
                    case "copper":
                        resourceSprite = new SpriteIsRender(splitResources[0][1]);
                        break;
                    case "plumbum":
                        resourceSprite = new SpriteIsRender(splitResources[0][2]);
                        break;
                    case "iron":
                    default:
                        resourceSprite = new SpriteIsRender(splitResources[0][0]);
                }
                resourceSprite.setPosition(resource.x, resource.y);
                resourceSprite.isNoRender = true;
                mapRenderer.resource.put(resource.fullName, resourceSprite);
            }
            for (int i = 0; i < spearsOnMap.size(); i++) {
                displaySpear(spearsOnMap.get(i));
            }
            for (int i = 0; i < movementLinesOnMap.size(); i++) {
                mapRenderer.addMovementLine(movementLinesOnMap.get(i));
            }
            Gdx.app.postRunnable(() -> {
                frameBuffer.begin();
                if (isLanguageChanged) {
                    createSea();
                }
                for (SeaOnMap sea : seasOnMap) {
                    Texture texture = new Texture(pixmapSeaNames.get(sea.getName()));
                    texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
                    SpriteIsRender countryNameSprite = new SpriteIsRender(texture);
                    countryNameSprite.flip(false, true);
                    countryNameSprite.setPosition(sea.getX(), sea.getY());
                    countryNameSprite.setOrigin(countryNameSprite.getWidth() / 2,
                            countryNameSprite.getWidth() / 2);
                    countryNameSprite.setRotation(270);
                    if (sea.getRotation() != 0) {
                        countryNameSprite.rotate(360 - sea.getRotation());
                    }
                    countryNameSprite.setAlpha(0.55f);
                    mapRenderer.seaNameS.add(countryNameSprite);
                }
                frameBuffer.end();
            });

            float newMidPointX, newMidPointY;
            borderInit = false;
            if (bordersOnMap == null || bordersOnMap.size() == 0) {
                borderInit = true;
                bordersOnMap = new HashMap<>();
            }
            if (bordersOutsideOnMap == null || bordersOutsideOnMap.size() == 0) {
                borderInit = true;
                bordersOutsideOnMap = new HashMap<>();
            }
            List<BorderOnMap> listBorderNew = new ArrayList<>();

            for (int i = 0; i < bordersObjects.getCount(); i++) {
                MapObject objectsItem = bordersObjects.get(i);
                String objectName = objectsItem.getName();
                BorderOnMap border;
                if (objectName.contains("-")) {
                    border = bordersOnMap.get(objectName);
                } else {
                    border = bordersOutsideOnMap.get(objectName);
                }
                if (border == null) {
                    border = new BorderOnMap();
                }
                if (!firstLoadingSucces) {
                    border.setName(objectName);
                    border.setX(Float.valueOf(objectsItem.getProperties().get("x").toString()));
                    border.setY(Float.valueOf(objectsItem.getProperties().get("y").toString()));
                }
                if (objectName.contains("-")) {
                    int lastChar = objectName.indexOf("-");
                    String firstCountryId = objectName.substring(0, lastChar);
                    String secondCountryId = objectName.substring(lastChar + 1);
                    SpriteIsRender borderSprite;
                    if (!firstLoadingSucces
                            && (!objectName.equals("040-!095"))
                            && (!objectName.equals("040-!097"))
                            && (!objectName.equals("040-041"))
                            && (!objectName.equals("040-!0112"))) {

                        if (countryAllBorders.containsKey(firstCountryId)) {
                            countryAllBorders.get(firstCountryId).add(objectName);
                        } else {
                            List<String> borderList = new ArrayList<>();
                            borderList.add(objectName);
                            countryAllBorders.put(firstCountryId, borderList);
                        }
                        if (countryAllBorders.containsKey(secondCountryId)) {
                            countryAllBorders.get(secondCountryId).add(objectName);
                        } else {
                            List<String> borderList = new ArrayList<>();
                            borderList.add(objectName);
                            countryAllBorders.put(secondCountryId, borderList);
                        }
                    }
                    if (!border.isUpdated() && firstCountryId.equals(playerCountryMapId) ||
                            !border.isUpdated() && secondCountryId.equals(playerCountryMapId) ||
                            !border.isUpdated() && checkForAnnexByPlayerStatus(firstCountryId, secondCountryId)) {
                        border.setType(1);
                    } else if (!border.isUpdated()) {
                        border.setType(0);
                    }
                    if (!border.isUpdated() && checkForAnnexStatus(firstCountryId, secondCountryId)) {
                        border.setVisible(false);
                    } else if (!border.isUpdated()) {
                        border.setVisible(true);
                    }
                    if (!border.isUpdated() && !borderInit) {
                        border.setUpdated(true);
                        listener.borderOnMapUpdated(border);
                    }
                    if (borderInit) {
                        border.setUpdated(true);
                        listBorderNew.add(border);
                    }
                    // Each two-country border gets its sprite immediately. The sprite is coloured
                    // and layered by type, and hidden with alpha 0 when the border is not visible.
                    borderSprite = getSpriteTexture(objectName);
                    borderSprite.setAlpha(border.isVisible() ? 1 : 0);
                    borderSprite.isNoRender = !border.isVisible();
                    newMidPointX = border.getX();
                    newMidPointY = border.getY();
                    borderSprite.setPosition(newMidPointX, newMidPointY);
                    if (border.getType() == 0) {
                        borderSprite.setDefaultColor();
                        mapRenderer.borderS.put(objectName, borderSprite);
                    } else {
                        borderSprite.setPlayerColor();
                        mapRenderer.borderSPlayer.put(objectName, borderSprite);
                    }
                    bordersOnMap.put(objectName, border);
                } else {
                    if (objectName.contains("_")) {
                        int lastChar = objectName.indexOf("_");
                        String countryId = objectName.substring(0, lastChar);
                        SpriteIsRender borderSprite;
                        if (!border.isUpdated() && countryId.equals(playerCountryMapId) || !border.isUpdated() && checkForAnnexByPlayerStatus(countryId, null)) {
                            border.setType(1);
                        } else if (!border.isUpdated()) {
                            border.setType(0);
                        }
                        if (!border.isUpdated() && !borderInit) {
                            border.setUpdated(true);
                            listener.borderOnMapUpdated(border);
                        }
                        if (borderInit) {
                            border.setUpdated(true);
                            listBorderNew.add(border);
                        }
                        if (border.getType() == 1) {
                            border.setVisible(true);
                            borderSprite = getSpriteTexture(objectName);
                            borderSprite.setPlayerColor();
                            borderSprite.isNoRender = !border.isVisible();
                            newMidPointX = border.getX();
                            newMidPointY = border.getY();
                            borderSprite.setPosition(newMidPointX, newMidPointY);
                            mapRenderer.borderSPlayer.put(objectName, borderSprite);
                        }
                        bordersOutsideOnMap.put(objectName, border);
                    }
                }
            }
            if (borderInit) {
                listener.bordersOnMapInitialized(listBorderNew);
            }

            // Flags, the player centre and the shields come after the borders here, the same order
            // task 4 keeps through its wait on task 3.
            TextureRegion[][] splitEmblems = TextureRegion.split(
                    new Texture(pixmapList.get("emblem_frame")),
                    MapConstants.getEmblemWidth(), MapConstants.getEmblemHeigth());
            for (int i = 0; i < CountryConstants.emblems.length; i++) {
                textureRegionList.put("flag_" + 0 + i, splitEmblems[i / 13][i % 13]);
            }
            for (Map.Entry<String, CountryOnMap> entry : countryOnGdxHashMap.entrySet()) {
                drawFlagOnMap(entry.getValue());
            }
            CountryOnMap country = countryOnGdxHashMap.get(playerCountryMapId);
            if (country != null) {
                int countryX = (int) country.getCenterX();
                int countryY = (int) country.getCenterY();
                mapPlayerCenter = new Point(countryX, countryY);
            }
            for (Map.Entry<String, CountryOnMap> entry : countryOnGdxHashMap.entrySet()) {
                CountryOnMap value = entry.getValue();
                TextureRegion finalEmblem = textureRegionList.get(String.valueOf(RelationType.NEUTRAL));
                SpriteIsRender countryNameSprite = new SpriteIsRender(finalEmblem);
                countryNameSprite.isNoRender = true;
                countryNameSprite.setPosition(value.getCenterX() - (countryNameSprite.getWidth() / 2), value.getCenterY());
                mapRenderer.shieldsS.put(value.getMapId(), countryNameSprite);
                RelationOnMap relation = new RelationOnMap("150");
                Rectangle rectangle = new Rectangle();
                rectangle.x = countryNameSprite.getX();
                rectangle.y = countryNameSprite.getY();
                rectangle.width = countryNameSprite.getRegionWidth();
                rectangle.height = countryNameSprite.getRegionHeight();
                relation.setRectangle(rectangle);
                relation.setCountryId(value.getCountryId());
                relation.isNoRender = true;
                mapRenderer.relations.put(value.getMapId(), relation);
            }
            nameDrawingFirstTime();
        } catch (Exception e) {
            KievanLog.main("An error while loading map Synchronously occurred!");
        }
    }

    /**
     * A null type leaves the current target unchanged. If the top activity reports bandit
     * influence or the robbers have influence, the target becomes the bandits with influence;
     * otherwise it is the last bandits point. The name must match a BanditType constant, or
     * valueOf throws.
     */
    private void getCenterByBanditsType(String banditsType) {
        if (banditsType != null) {
            if ((GameEngineController.getTopActivity() != null && GameEngineController.getTopActivity().isBanditsInfluence())
                    || BanditsController.getInstance().isRobbersHaveInfluence()) {
                mapTargetCenter = BanditsController.getInstance().getBanditsWithInfluencePoint(BanditType.valueOf(banditsType));
            } else {
                mapTargetCenter = BanditsController.getInstance().getLastBanditsPoint(BanditType.valueOf(banditsType));
            }
        }
    }

    /**
     * Recentres on the given bandit type and applies the new target immediately.
     */
    public void updateCamera(BanditType banditType) {
        getCenterByBanditsType(banditType.toString());
        setUpCamera();
    }

    /**
     * True when the border lies inside one realm: one side is annexed by the other, or both sides
     * are annexed by the same country. For example, 12 and 13 both annexed by 5 gives true. Ids
     * with no country entry give false.
     */
    private boolean checkForAnnexStatus(String firstCountryId, String secondCountryId) {
        CountryOnMap firstCountry = countryOnGdxHashMap.get(firstCountryId);
        CountryOnMap secondCountry = countryOnGdxHashMap.get(secondCountryId);
        listener.onLog(0, "GdxMap checkForAnnexStatus(): " + firstCountry + ", " + secondCountry);
        if(firstCountry != null && secondCountry != null) {
            if (firstCountry.isAnnexed() && firstCountry.getAnnexedById() == secondCountry.getCountryId()) {
                return true;
            }
            if (secondCountry.isAnnexed() && secondCountry.getAnnexedById() == firstCountry.getCountryId()) {
                return true;
            }
            return firstCountry.isAnnexed() && secondCountry.isAnnexed()
                    && firstCountry.getAnnexedById() == secondCountry.getAnnexedById();
        }
        return false;
    }

    /**
     * Tests whether either side of a border is annexed by the player. The first two clauses need
     * both countries to exist; with secondCountryId null, as for outside pieces, only the third
     * clause can hold. The numeric id is recovered from the map id, so "012" gives 12.
     */
    private boolean checkForAnnexByPlayerStatus(String firstCountryId, String secondCountryId) {
        listener.onLog(0, "GdxMap -> checkForAnnexByPlayerStatus " + firstCountryId + ", "
                + (secondCountryId != null ? secondCountryId : "null"));

        int intPlayerCountryMapId = Integer.valueOf(playerCountryMapId.substring(1));

        return (countryOnGdxHashMap.get(secondCountryId) != null
                && countryOnGdxHashMap.get(firstCountryId) != null
                && countryOnGdxHashMap.get(firstCountryId).isAnnexed()
                && countryOnGdxHashMap.get(firstCountryId).getAnnexedById() == intPlayerCountryMapId) ||
                (countryOnGdxHashMap.get(secondCountryId) != null
                && countryOnGdxHashMap.get(firstCountryId) != null
                && countryOnGdxHashMap.get(secondCountryId).isAnnexed()
                && countryOnGdxHashMap.get(secondCountryId).getAnnexedById() == intPlayerCountryMapId) ||
                (secondCountryId == null
                && countryOnGdxHashMap.get(firstCountryId) != null
                && countryOnGdxHashMap.get(firstCountryId).getAnnexedById() == intPlayerCountryMapId
                && countryOnGdxHashMap.get(firstCountryId).isAnnexed());
    }

    /**
     * For every indexed border of countryId that also touches firstCountryMapId, examines the
     * borders of the country across it. Returns true if any of those lies inside
     * secondCountryMapId's realm per checkBorderForAnnex. A country with no indexed borders gives
     * false. The break ends only the inner loop, so scanning continues, but the result stays true.
     */
    private boolean checkCountriesForConnection(String countryId, String firstCountryMapId, String secondCountryMapId) {
        List<String> encounteredBorders = countryAllBorders.get(countryId);
        if (encounteredBorders == null) {
            return false;
        }
        boolean result = false;

        for (int i = 0; i < encounteredBorders.size(); i++) {

            String objectName = encounteredBorders.get(i);
            int lastChar = objectName.indexOf("-");

            String firstCountryId = objectName.substring(0, lastChar);
            String secondCountryId = objectName.substring(lastChar + 1);
            String neighboringCountryId = firstCountryId.equals(countryId) ? secondCountryId : firstCountryId;

            List<String> encounteredNeighboringBorders = countryAllBorders.get(neighboringCountryId);

            for (int j = 0; j < encounteredNeighboringBorders.size(); j++) {
                String objectNameChild = encounteredNeighboringBorders.get(j);
                if ((firstCountryId.equals(countryId) || secondCountryId.equals(countryId)) && (firstCountryId.equals(firstCountryMapId) || secondCountryId.equals(firstCountryMapId))) {
                    if (checkBorderForAnnex(objectNameChild, secondCountryMapId)) {
                        result = true;
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * secondCountryMapId names the annexing country, and its numeric id lands in
     * intPlayerCountryMapId. The border counts when one side is that country and the other is
     * annexed by it, or when both sides are annexed by it. For example, "05-012" with 12 annexed
     * by 5 gives true.
     */
    private boolean checkBorderForAnnex(String objectNameChild, String secondCountryMapId) {
        int lastChar = objectNameChild.indexOf("-");
        String firstCountryId = objectNameChild.substring(0, lastChar);
        String secondCountryId = objectNameChild.substring(lastChar + 1);
        int intPlayerCountryMapId = Integer.valueOf(secondCountryMapId.substring(1));
        boolean isbyAnnexByPlayer = false;
        CountryOnMap firstCountry = countryOnGdxHashMap.get(firstCountryId);
        CountryOnMap secondCountry = countryOnGdxHashMap.get(secondCountryId);
        if(firstCountry != null && secondCountry != null) {
            boolean secondAnnexedToPlayer = secondCountry.isAnnexed()
                    && secondCountry.getAnnexedById() == intPlayerCountryMapId;
            boolean firstAnnexedToPlayer = firstCountry.isAnnexed()
                    && firstCountry.getAnnexedById() == intPlayerCountryMapId;

            if (secondAnnexedToPlayer && firstCountry.getMapId().equals(secondCountryMapId) ||
                    firstAnnexedToPlayer && secondCountry.getMapId().equals(secondCountryMapId) ||
                    firstAnnexedToPlayer && secondAnnexedToPlayer) {
                isbyAnnexByPlayer = true;
            }
        }
        return isbyAnnexByPlayer;
    }

    /**
     * Runs only while the additional tutorial is active and a camera exists. The camera centre is
     * projected to screen coordinates, and a helper rectangle beside it is handed to
     * InteractiveController. Its side is 14.5% of screen width, e.g. 145 px on a 1000 px screen,
     * inset 20 px in HD; SD uses half that side and a 10 px inset.
     */
    public void initTutorial() {
        if(InteractiveController.getInstance().isAdditionalTutorialStarted()
                && camera != null) {
            GameEngineController.runOnUiThread(() -> {
                Vector3 projectedPosition = new Vector3(camera.position.x, camera.position.y, camera.position.z);
                camera.project(projectedPosition);
                Rect helperRect;
                int helperRectSize = (int) (0.145 * DisplayMetricsHelper.getScreenWidth());
                if (HDGraphics) {
                    helperRect = new Rect(
                            (int) (projectedPosition.x + 20), (int) (projectedPosition.y - helperRectSize),
                            (int) (projectedPosition.x + helperRectSize), (int) (projectedPosition.y - 20)
                    );
                } else {
                    helperRect = new Rect(
                            (int) (projectedPosition.x + 10), (int) (projectedPosition.y - (helperRectSize / 2)),
                            (int) (projectedPosition.x + (helperRectSize / 2)), (int) (projectedPosition.y - 10)
                    );
                }
                InteractiveController.getInstance().setHelperRect(helperRect);
                if(InteractiveController.getInstance().getAdditionalStep() >= 3) {
                    InteractiveController.getInstance().setAdditionalStep(2);
                }
                InteractiveController.getInstance().missionTutorialUiLoaded(null);
            });
        }
    }

    @Override
    public void render() {
        // The first call finishes loading: it polls until the executor tasks are done, then sets
        // the camera, tutorial and static flags. Clearing the loading state releases any
        // annexCountry or restoreCountry waiting in isLoadingStopTime. Resetting
        // isAnnexedCountriesUpdated lets later names reuse cached pixmaps.
        if (!countriesLoaded) {
            while (!isAsyncFinishedNotPixmap()) sleep(50);
            setUpCamera();
            initTutorial();
            firstLoadingSucces = true;
            countriesLoaded = true;
            isAnnexedCountriesUpdated = false;
            listener.onLog(2, "GdxMap -> create() finished!");
            UpdatesListener.update(LoadingProgressUpdated.class);
            setLoading(false);
            listener.onLog(0, "GdxMap loading time: " +
                    (System.currentTimeMillis() - tStart) / 1000.0 + " seconds");
        }
        if (countriesLoaded) {
            // Every frame clears to white and draws the whole map through the renderer using the
            // current camera view.
            Gdx.graphics.getGL20().glClearColor(1, 1, 1, 1);
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);
            camera.update();
            mapRenderer.setView(camera);
            mapRenderer.render();
            fpsLogger.log();
        }
    }

    @Override
    public boolean tap(float x, float y, int pointer, int button) {
        // Unprojects the touch into map coordinates, then hit-tests in a fixed order: flagpoles,
        // active bandits, spears, then relation shields or country polygons. Each stage runs only
        // while the shared clicked flag is false. The last stage sets it unconditionally, and this
        // method never clears it.
        Vector3 touchPoint = new Vector3(x, y, 0);
        if(camera != null) camera.unproject(touchPoint);
        if (!clicked) {
            // Scans a copy, since displayFlagpole and deleteFlagpole change the original map.
            // Hidden flagpoles are ignored.
            HashMap<String, SpriteIsRender> tempFlagpoleSprites = new HashMap<>(flagpoleSprites);
            for (Map.Entry<String, SpriteIsRender> entry : tempFlagpoleSprites.entrySet()) {
                if (entry.getValue().getBoundingRectangle().contains(touchPoint.x, touchPoint.y)
                        && !entry.getValue().isNoRender) {
                    clicked = true;
                    // The key "ACTIVE_12" splits into movement type ACTIVE and country id 12. The
                    // player's own active movement opens the multiple-movement dialog, and any
                    // other opens the single one.
                    int lastChar = entry.getKey().indexOf("_");
                    MovementType type = MovementType.valueOf(entry.getKey().substring(0, lastChar));
                    String idString = entry.getKey().substring(lastChar + 1);
                    Bundle bundle = new BundleUtil()
                            .id(Integer.valueOf(idString))
                            .get();
                    if (type.equals(MovementType.ACTIVE)) {
                        bundle.putString("type", MovementType.ACTIVE.toString());
                        if (Integer.valueOf(idString) == playerCountryId) {
                            bundle.putString("dialog", "multiple");
                        } else {
                            bundle.putString("dialog", "single");
                        }
                        GameEngineController.onEvent(EventType.MOVEMENT,
                                bundle);
                    } else if (type.equals(MovementType.RETURN)){
                        bundle.putString("type", MovementType.RETURN.toString());
                        bundle.putString("dialog", "single");
                        GameEngineController.onEvent(EventType.MOVEMENT,
                                bundle);
                    } else {
                        // Other flagpole types are looked up as movements, and allied bot armies
                        // open the multiple dialog. When no flagpole matches, nothing opens, but
                        // the tap is still consumed.
                        FlagpoleOnMap foundMovement = MapController.getInstance().getFlagpoleByMovement(type, Integer.valueOf(idString));
                        if (foundMovement != null) {
                            bundle.putString("type", MovementType.DEFENCES.toString());
                            if (foundMovement.actionType.equals(
                                    MilitaryActionType.ALLIED_ARMY_CAME_BOT)) {
                                bundle.putString("dialog", "multiple");
                            } else {
                                bundle.putString("dialog", "single");
                            }
                            GameEngineController.onEvent(EventType.MOVEMENT,
                                    bundle);
                        }
                    }
                    break;
                }
            }
        }
        if (!clicked) {
            for (int i = 0; i < banditsOnMapList.size(); i++) {
                BanditsOnMap tempBandits = banditsOnMapList.get(i);
                // Only bandits whose status is active react to a tap.
                if (tempBandits.getRectangle().contains(touchPoint.x, touchPoint.y) && tempBandits.getStatus() == BanditsController.BANDITS_ACTIVE) {
                    clicked = true;
                    PlayerCountry playerCountry = PlayerCountry.getInstance();
                    BigDecimal militaryCnt = PlayerCountry.getInstance().getArmyCountWithoutInv();
                    BigDecimal warshipCnt = playerCountry.getArmyByTypeWithoutInv(ArmyUnitType.WARSHIP);
                    BigDecimal siegeWeaponCnt = playerCountry.getArmyByTypeWithoutInv(ArmyUnitType.SIEGE_WEAPON);

                    // Robbers need land units, counted as the total army minus warships and siege
                    // weapons. A count of zero shows a hire prompt instead of the attack. During
                    // tutorial step 2, the tutorial is first stopped and completed on the UI
                    // thread.
                    if (tempBandits.getType() == BanditType.ROBBERS) {
                        if (militaryCnt.subtract(warshipCnt).subtract(siegeWeaponCnt)
                                .compareTo(BigDecimal.ZERO) == 0) {
                            if (InteractiveController.getInstance().getAdditionalStep() == 2) {
                                GameEngineController.runOnUiThread(() -> {
                                    InteractiveController.getInstance().stopTutorial();
                                    MissionsController.getController().completionMissionTutorial(MissionType.TUTORIAL_DESTROY_TERRORISTS);
                                });
                            }
                            GameEngineController.onEvent(EventType.BASE_CONFIRM_MILITARY,
                                    new BundleUtil()
                                            .mes(R.string.description_there_are_no_military_units)
                                            .no(R.string.war_end_dialog_btn_title_dismiss)
                                            .yes(R.string.hire)
                                            .confirm(StorageListener.put(() -> {
                                                // Confirming opens the draft screen and closes the
                                                // current activity, unless that activity is the main
                                                // one.
                                                GameEngineController.getContext()
                                                        .startActivity(new Intent(GameEngineController.getContext(),
                                                                DraftActivity.class));
                                                if (!(GameEngineController.getContext() instanceof MainActivity)) {
                                                    ((BaseActivity) GameEngineController.getContext())
                                                            .finish();
                                                }
                                            })).get());
                        } else {
                            listener.onBanditsClicked(tempBandits.getBanditsId(),
                                    tempBandits.getType());
                        }
                    } else {
                        // Pirates need sea access plus at least one warship or siege weapon;
                        // otherwise a prompt or an info message replaces the attack.
                        if (playerCountry.isSeaAccess()) {
                            if (warshipCnt.compareTo(BigDecimal.ZERO) == 0
                                    && siegeWeaponCnt.compareTo(BigDecimal.ZERO) == 0) {
                                GameEngineController.onEvent(EventType.BASE_CONFIRM_MILITARY,
                                        new BundleUtil().mes(R.string.no_have_warships)
                                                .no(R.string.war_end_dialog_btn_title_dismiss)
                                                .yes(R.string.countries_go)
                                                .confirm(StorageListener.put(() -> {
                                                    GameEngineController.getContext()
                                                            .startActivity(new Intent(GameEngineController.getContext(),
                                                                    DraftActivity.class));
                                                    if (!(GameEngineController.getContext() instanceof MainActivity)) {
                                                        ((BaseActivity) GameEngineController.getContext())
                                                                .finish();
                                                    }
                                                })).get());
                            } else {
                                listener.onBanditsClicked(tempBandits.getBanditsId(),
                                        tempBandits.getType());
                            }
                        } else {
                            GameEngineController.onEvent(EventType.BASE_INFO,
                                    new BundleUtil()
                                            .mes(R.string.countries_sea_access)
                                            .get());
                        }
                    }
                }
            }
        }
        if (!clicked) {
            // For spears, ACTIVE opens the single dialog. RETURN and every other type open the
            // multiple dialog, and the other types are sent as DEFENCES.
            HashMap<String, SpriteIsRender> tempSpearsSprites = new HashMap<>(spearsSprites);
            for (Map.Entry<String, SpriteIsRender> entry : tempSpearsSprites.entrySet()) {
                if (entry.getValue().getBoundingRectangle().contains(touchPoint.x, touchPoint.y)) {
                    clicked = true;
                    int lastChar = entry.getKey().indexOf("_");
                    MovementType type = MovementType.valueOf(entry.getKey().substring(0, lastChar));
                    String idString = entry.getKey().substring(lastChar + 1);
                    Bundle bundle = new BundleUtil()
                            .id(Integer.valueOf(idString))
                            .get();
                    if (type.equals(MovementType.ACTIVE)) {
                        bundle.putString("type", MovementType.ACTIVE.toString());
                        bundle.putString("dialog", "single");
                    } else if (type.equals(MovementType.RETURN)){
                        bundle.putString("type", MovementType.RETURN.toString());
                        bundle.putString("dialog", "multiple");
                    } else {
                        bundle.putString("type", MovementType.DEFENCES.toString());
                        bundle.putString("dialog", "multiple");
                    }
                    GameEngineController.onEvent(EventType.MOVEMENT,
                            bundle);
                    break;
                }
            }
        }
        if (!clicked) {
            clicked = true;
            // With the relations filter on, a tap on a shield opens that country and skips the
            // polygon pass. A shield whose country is unknown still ends the shield scan, but the
            // tap then falls through to the polygons.
            if (mapRenderer.currentFilter == MapFilterType.RELATIONS) {
                for (Map.Entry<String, RelationOnMap> entry : mapRenderer.relations.entrySet()) {
                    if (entry.getValue().getRectangle() == null) continue;
                    if (entry.getValue().getRectangle().contains(touchPoint.x, touchPoint.y)) {
                        Country country = CountriesController.getInstance().getCountryById(entry.getValue().getCountryId());
                        if (country != null) {
                            listener.onCountryClicked(country.getId());
                            isRelation = true;
                        }
                        break;
                    }
                }
            }
            if (!isRelation) {
                for (Map.Entry<String, Polygon> entry : polygons.entrySet()) {
                    int clickedCountryId;
                    // Polygon keys are a map id, optionally followed by an underscore suffix, so
                    // both "012_2" and "012" give country 12.
                    if (entry.getKey().substring(1).contains("_")) {
                        clickedCountryId = Integer.valueOf(entry.getKey().substring(1, entry.getKey().indexOf("_")));
                    } else {
                        clickedCountryId = Integer.valueOf(entry.getKey().substring(1));
                    }
                    if (entry.getValue().contains(touchPoint.x, touchPoint.y)) {
                        clicked = true;
                        isRelation = false;
                        // The player's own country opens its info panel. During the additional
                        // tutorial, the tap returns at once instead, skipping the final render and
                        // the click timer.
                        if (clickedCountryId == this.playerCountryId) {
                            if (InteractiveController.getInstance().isAdditionalTutorialStarted()) {
                                return false;
                            }
                            GameEngineController.onEvent(EventType.PLAYER_COUNTRY_INFO, null);
                        } else {
                            listener.onLog(0, "GdxMap polygon clicked, Country ID: " + clickedCountryId);
                            // Every country entry is scanned for the tapped id. A free country
                            // opens itself, one annexed by another country opens its annexer, and
                            // one annexed by the player raises the annexed-country event.
                            for (Map.Entry<String, CountryOnMap> countryEntry : countryOnGdxHashMap.entrySet()) {
                                if (!countryEntry.getValue().isAnnexed() && countryEntry.getValue().getCountryId() == clickedCountryId) {
                                    listener.onCountryClicked(clickedCountryId);
                                } else if (countryEntry.getValue().isAnnexed()
                                        && countryEntry.getValue().getCountryId() == clickedCountryId
                                        && countryEntry.getValue().getAnnexedById() != this.playerCountryId) {
                                    listener.onCountryClicked(countryEntry.getValue().getAnnexedById());
                                } else if (countryEntry.getValue().isAnnexed()
                                        && countryEntry.getValue().getCountryId() == clickedCountryId
                                        && countryEntry.getValue().getAnnexedById() == this.playerCountryId) {
                                    GameEngineController.onEvent(EventType.ANNEXED_COUNTRY,
                                            new BundleUtil()
                                                    .id(countryEntry.getValue().getCountryId()).get());
                                }
                            }
                        }
                        break;
                    }
                }
            }
            isRelation = false;
        }

        // Renders at once, so the result shows without waiting for the next frame, then starts the
        // click timer.
        render();
        TimerController.getInstance().startGdxClick();
        return false;
    }

    /**
     * Draws an outside border piece in player colour and refreshes the neighbouring flags.
     * annexCountry's posted work calls it when the piece has no sprite yet. notify() wakes one
     * thread waiting on this object's monitor, if any.
     */
    private synchronized void drawBorderOutsideOnMap(BorderOnMap borderOnMap, String objectName) {
        borderOnMap.setVisible(true);
        SpriteIsRender borderSprite = getSpriteTexture(objectName);
        float newMidPointX = borderOnMap.getX();
        float newMidPointY = borderOnMap.getY();
        borderSprite.setPlayerColor();
        borderSprite.setPosition(newMidPointX, newMidPointY);
        mapRenderer.borderSPlayer.put(objectName, borderSprite);
        redrawFlagsOfClosestCountries(objectName);
        this.notify();
    }

    /**
     * Takes the country id before the underscore, e.g. "012" from "012_3". For each indexed border
     * of that country it redraws the capital flag on the far side, never the player's own. A
     * country with no indexed borders changes nothing.
     */
    private synchronized void redrawFlagsOfClosestCountries(String objectName) {
        int lastChar = objectName.indexOf("_");
        String countryIdFirst = objectName.substring(0, lastChar);
        List<String> encounteredBorders = countryAllBorders.get(countryIdFirst);
        if (encounteredBorders == null) {
            return;
        }
        for (int i = 0; i < encounteredBorders.size(); i++) {
            String objectNameChild = encounteredBorders.get(i);
            int lastCharChild = objectNameChild.indexOf("-");
            String firstCountryId = objectNameChild.substring(0, lastCharChild);
            String secondCountryId = objectNameChild.substring(lastCharChild + 1);
            if (firstCountryId.equals(countryIdFirst) || firstCountryId.equals(playerCountryMapId)) {
                if (!secondCountryId.equals(playerCountryMapId)) {
                    changeFlagOfAnnexedCountry(countryOnGdxHashMap.get(secondCountryId));
                }
            } else {
                changeFlagOfAnnexedCountry(countryOnGdxHashMap.get(firstCountryId));
            }
        }
    }

    /**
     * Applies each annexation in the list. It first waits for loading to end, then hides borders
     * that become interior, and draws the realm's outer edges in player colour when the player is
     * the annexer. Name regrouping is posted to the GL thread afterwards, and the active filter is
     * reapplied.
     */
    public synchronized void annexCountry(List<CountryOnMap> countriesToDraw) {
        for (CountryOnMap country : countriesToDraw) {
            isLoadingStopTime("annexCountry");
            String firstCountryId = country.getMapId();
            // The annexer's map id; annexer 5 gives "05".
            String secondCountryId = "0" + country.getAnnexedById();
            for (Map.Entry<String, BorderOnMap> entry : bordersOnMap.entrySet()) {
                String objectName = entry.getKey();
                int lastChar = objectName.indexOf("-");
                String countryId1 = objectName.substring(0, lastChar);
                String countryId2 = objectName.substring(lastChar + 1);
                CountryOnMap country1 = countryOnGdxHashMap.get(countryId1);
                CountryOnMap country2 = countryOnGdxHashMap.get(countryId2);
                if (country1 == null || country2 == null) {
                    continue;
                }
                // A border is hidden when it joins the annexed country to its annexer, or to a
                // country already annexed by the same annexer. Example: 12 annexed by 5 hides
                // "05-012" and, if 13 is also annexed by 5, "012-013".
                boolean isCountry1IdRight = secondCountryId.equals(countryId1) && firstCountryId.equals(countryId2);
                boolean isCountry2IdRight = secondCountryId.equals(countryId2) && firstCountryId.equals(countryId1);
                boolean isCountry1AnnexedByCountry2 = firstCountryId.equals(countryId1)
                        && country2.isAnnexed() && ("0" + country2.getAnnexedById())
                        .equals(secondCountryId);
                boolean isCountry2AnnexedByCountry1 = firstCountryId.equals(countryId2)
                        && country1.isAnnexed() && ("0" + country1.getAnnexedById())
                        .equals(secondCountryId);

                boolean isCountry1Target = firstCountryId.equals(countryId1)
                        && !(country2.isAnnexed() && ("0" + country2.getAnnexedById())
                        .equals(secondCountryId));

                boolean isCountry2Target = firstCountryId.equals(countryId2)
                        && !(country1.isAnnexed() && ("0" + country1.getAnnexedById())
                        .equals(secondCountryId));

                boolean isByPlayer1 = country1.isAnnexed() && country1.getAnnexedById() == playerCountryId;
                boolean isByPlayer2 = country2.isAnnexed() && country2.getAnnexedById() == playerCountryId;

                if (isCountry1IdRight || isCountry2IdRight || isCountry2AnnexedByCountry1 || isCountry1AnnexedByCountry2) {
                    listener.onLog(0, "GdxMap add borders ANNEXED: "
                            + "Country 1 mapId: " + countryId1 + "Country 2 mapId: " + countryId2);
                    changeFlagOfAnnexedCountry(country);
                    SpriteIsRender borderSprite = mapRenderer.getBorderSprite(objectName);
                    BorderOnMap borderOnMap = bordersOnMap.get(objectName);
                    if (borderSprite != null && borderOnMap != null) {
                        borderSprite.isNoRender = true;
                        borderSprite.setAlpha(0);
                        listener.onLog(0, "GdxMap borderOnMap annexCountry sprite name = " +
                                borderOnMap.getName() + " hidden!");
                        borderOnMap.setVisible(false);
                        borderOnMap.setUpdated(true);
                    }
                    listener.borderOnMapUpdated(borderOnMap);
                } else if (isCountry1Target && isByPlayer1 || isCountry2Target && isByPlayer2) {
                    // Otherwise, if the annexed country belongs to the player, its border with a
                    // country outside the realm turns player-coloured and is stored as type 1.
                    changeFlagOfAnnexedCountry(country);
                    SpriteIsRender borderSprite = mapRenderer.getBorderSprite(objectName);
                    BorderOnMap borderOnMap = bordersOnMap.get(objectName);
                    if (borderSprite == null || borderOnMap == null) continue;
                    borderSprite.isNoRender = false;
                    borderSprite.setPlayerColor();
                    borderOnMap.setType(1);
                    borderOnMap.setUpdated(true);
                    listener.borderOnMapUpdated(borderOnMap);
                }
            }
            for (Map.Entry<String, BorderOnMap> entry : bordersOutsideOnMap.entrySet()) {
                String objectName = entry.getKey();
                String countryId = objectName.substring(0, objectName.indexOf("_"));
                // Outside pieces of the annexed country are changed only when the player is the
                // annexer. The work is posted because it may create a texture.
                if (country.getMapId().equals(countryId) && secondCountryId.equals(playerCountryMapId)) {
                    Gdx.app.postRunnable(() -> {
                        if (!mapRenderer.borderS.containsKey(objectName)
                                && !mapRenderer.borderSPlayer.containsKey(objectName)) {
                            drawBorderOutsideOnMap(entry.getValue(), objectName);
                        }
                        SpriteIsRender borderSprite = mapRenderer.getBorderSprite(objectName);
                        if (borderSprite == null) return;
                        BorderOnMap borderOnMap = bordersOutsideOnMap.get(objectName);
                        borderSprite.isNoRender = false;
                        borderSprite.setPlayerColor();
                        listener.onLog(0, "GdxMap borderOnMap annexCountry sprite name = " +
                                borderOnMap.getName() + " hidden!");
                        borderOnMap.setType(1);
                        borderOnMap.setUpdated(true);
                        listener.borderOnMapUpdated(borderOnMap);
                        changeFlagOfAnnexedCountry(country);
                    });
                }
            }
        }

        // Name regrouping needs GL, so it is posted; the filter refresh below runs on this thread.
        Gdx.app.postRunnable(() -> drawNewAnnexedCountryName(countriesToDraw));
        if (mapRenderer != null) {
            switch (mapRenderer.currentFilter) {
                case RESOURCES:
                    applyResourcesFilter();
                    isRelation = false;
                    break;
                case RELATIONS:
                    applyRelationsFilter();
                    isRelation = false;
                    break;
            }
        }
    }

    /**
     * Undoes an annexation for one country, which must still carry its former annexer's id.
     * Borders with countries still in that realm reappear. Its other borders are shown in player
     * colour when the far side is the player or annexed by the player, and in default colour
     * otherwise. Its outside pieces are hidden, then names are redrawn and the filter reapplied.
     */
    public synchronized void restoreCountry(CountryOnMap country) {
        isLoadingStopTime("restoreCountry");
        String firstCountryId = country.getMapId();
        String secondCountryId = "0" + country.getAnnexedById();
        for (Map.Entry<String, BorderOnMap> entry : bordersOnMap.entrySet()) {
            String objectName = entry.getKey();
            int lastChar = objectName.indexOf("-");
            String countryId1 = objectName.substring(0, lastChar);
            String countryId2 = objectName.substring(lastChar + 1);
            CountryOnMap country1 = countryOnGdxHashMap.get(countryId1);
            CountryOnMap country2 = countryOnGdxHashMap.get(countryId2);
            if (country1 == null || country2 == null) {
                continue;
            }

            boolean isCountry1AnnexedByCountry2 = firstCountryId.equals(countryId1)
                    && country2.isAnnexed() && ("0" + country2.getAnnexedById())
                    .equals(secondCountryId);

            boolean isCountry2AnnexedByCountry1 = firstCountryId.equals(countryId2)
                    && country1.isAnnexed() && ("0" + country1.getAnnexedById())
                    .equals(secondCountryId);

            boolean isCountry1Target = firstCountryId.equals(countryId1)
                    && !(country2.isAnnexed() && ("0" + country2.getAnnexedById())
                    .equals(secondCountryId));

            boolean isCountry2Target = firstCountryId.equals(countryId2)
                    && !(country1.isAnnexed() && ("0" + country1.getAnnexedById())
                    .equals(secondCountryId));

            if (isCountry1AnnexedByCountry2 || isCountry2AnnexedByCountry1) {
                listener.onLog(0, "GdxMap add borders RELEASED: "
                        + "Country 1 mapId: " + countryId1 + "Country 2 mapId: " + countryId2);
                SpriteIsRender borderSprite = mapRenderer.getBorderSprite(objectName);
                if (borderSprite != null) {
                    borderSprite.isNoRender = false;
                    borderSprite.setAlpha(1);
                    listener.onLog(0, "GdxMap borderOnMap releaseCountry sprite name = "
                            + objectName + " showed!");
                }
            } else if (isCountry1Target || isCountry2Target) {
                // The annexer's own border with the restored country takes this branch too, since
                // the annexer itself is not annexed.
                SpriteIsRender borderSprite = mapRenderer.getBorderSprite(objectName);
                if (borderSprite != null) {
                    borderSprite.isNoRender = false;
                    if ((isCountry1Target && (countryId2.equals(playerCountryMapId)
                            || country2.getAnnexedById() == playerCountryId))
                            || (isCountry2Target && (countryId1.equals(playerCountryMapId)
                            || country1.getAnnexedById() == playerCountryId))) {
                        borderSprite.setPlayerColor();
                    } else {
                        borderSprite.setDefaultColor();
                    }
                    listener.onLog(0, "GdxMap borderOnMap releaseCountry sprite name = " +
                            objectName + " showed!");
                }
            }
        }
        for (Map.Entry<String, BorderOnMap> entry : bordersOutsideOnMap.entrySet()) {
            String objectName = entry.getKey();
            String countryId = objectName.substring(0, objectName.indexOf("_"));
            // Outside pieces belong to the player's realm only while annexed, so restoring hides
            // them and resets their colour.
            if (firstCountryId.equals(countryId)) {
                SpriteIsRender borderSprite = mapRenderer.getBorderSprite(objectName);
                if (borderSprite != null) {
                    borderSprite.isNoRender = true;
                    borderSprite.setDefaultColor();
                }
            }
        }
        drawRestoredCountryName(country, false);

        switch (mapRenderer.currentFilter) {
            case RESOURCES:
                applyResourcesFilter();
                isRelation = false;
                break;
            case RELATIONS:
                applyRelationsFilter();
                isRelation = false;
                break;
        }
    }

    /**
     * Finds the first name group that lists the country and removes it from memory, from
     * MapController and from the pixmap cache, hiding its sprite. On the GL thread, the country
     * then gets its own name, or is regrouped as newly annexed when isFlagRedraw is set. The
     * remaining members are redrawn: a single free member alone, any others regrouped.
     */
    private void drawRestoredCountryName(CountryOnMap countryOnMap, boolean isFlagRedraw) {
        List<CountryOnMap> countriesToAnnexAgain = new ArrayList<>();
        String groupKeyToRemove = "";
        Iterator<String> itr = annexedCountriesIds.iterator();
        while(itr.hasNext()) {
            String groupKey = itr.next();
            if (groupKey.contains("-" + countryOnMap.getMapId() + "-")) {
                groupKeyToRemove = groupKey;
                // Members follow the dot and a dash, so "05.-012-013" yields "012" and "013".
                int lastOccurrence = groupKey.lastIndexOf(".");
                String groupString = groupKey.substring(lastOccurrence + 2);
                String[] ids = groupString.split("-");
                for (String idString : ids) {
                    if (!idString.equals(countryOnMap.getMapId())) {
                        countriesToAnnexAgain.add(countryOnGdxHashMap.get(idString));
                    }
                }
                break;
            }
        }
        if(!groupKeyToRemove.equals("")) {
            annexedCountriesIds.remove(groupKeyToRemove);
            annexedCountriesLines.remove(groupKeyToRemove);
            MapController.getInstance().deleteMapNameGroup(groupKeyToRemove);
            if(countryNameSprites.containsKey(groupKeyToRemove)) {
                countryNameSprites.get(groupKeyToRemove).setAlpha(0);
            }
            Pixmap removedPixmap = pixmapCountryList.remove(groupKeyToRemove);
            if (removedPixmap != null) {
                removedPixmap.dispose();
            }
        }
        Gdx.app.postRunnable(() -> {
            if (isFlagRedraw) {
                List<CountryOnMap> newCountries = new ArrayList<>();
                newCountries.add(countryOnMap);
                drawNewAnnexedCountryName(newCountries);
            } else {
                changeFlagOfAnnexedCountry(countryOnMap);
                drawCountryName(countryOnMap, null, null);
            }
            if (countriesToAnnexAgain.size() == 1 && !countriesToAnnexAgain.get(0).isAnnexed()) {
                drawCountryName(countriesToAnnexAgain.get(0), null, null);
                isAnnexedCountriesUpdated = false;
            } else if (countriesToAnnexAgain.size() > 0) {
                groupAndDrawCountriesWithCommonBorders(countriesToAnnexAgain);
            }
        });
    }

    /**
     * Polls every 500 ms while the map is loading, logging each wait. Synchronized callers keep
     * holding this object's monitor while they wait here.
     */
    private synchronized void isLoadingStopTime(String functionName) {
        while (isLoading()) {
            listener.onLog(0, "GdxMap -> " + functionName + "() Map is loading, wait 500");
            sleep(500);
        }
    }

    /**
     * Acts only when the filter actually changes. Switching to resources or relations also unhides
     * that layer's sprites; switching to landscape only records the filter. The renderer is null
     * before create().
     */
    public void changeFilter(MapFilterType newFilter) {
        if (mapRenderer != null && newFilter != mapRenderer.currentFilter) {
            switch (newFilter) {
                case RESOURCES:
                    mapRenderer.currentFilter = MapFilterType.RESOURCES;
                    applyResourcesFilter();
                    isRelation = false;
                    break;
                case RELATIONS:
                    mapRenderer.currentFilter = MapFilterType.RELATIONS;
                    applyRelationsFilter();
                    isRelation = false;
                    break;
                case LANDSCAPE:
                    mapRenderer.currentFilter = MapFilterType.LANDSCAPE;
                    break;
            }
        }
    }

    /**
     * Shows the shield and relation label of every free country and hides those of annexed
     * countries.
     */
    private void applyRelationsFilter() {
        for (Map.Entry<String, CountryOnMap> entry : countryOnGdxHashMap.entrySet()) {
            CountryOnMap value = entry.getValue();
            if (!value.isAnnexed()) {
                drawRelation(value);
            } else {
                SpriteIsRender emblem = mapRenderer.shieldsS.get(value.getMapId());
                if(emblem != null){
                    emblem.isNoRender = true;
                }
                RelationOnMap relation = mapRenderer.relations.get(value.getMapId());
                if(relation != null) {
                    relation.isNoRender = true;
                }
            }
        }
    }

    /**
     * Floors the relationship before updating, so 47.9 becomes 47. Countries unknown to the
     * controller, or lacking shield sprites, are skipped.
     */
    private void drawRelation(CountryOnMap value) {
        Country country = GameEngineController.getInstance().
                getCountriesController().
                getCountryById(value.getCountryId());
        if (country == null) {
            return;
        }
        double countryRelation = Math.floor(country.getRelationship());
        SpriteIsRender emblem = mapRenderer.shieldsS.get(value.getMapId());
        RelationOnMap relation = mapRenderer.relations.get(value.getMapId());
        if (emblem != null && relation != null) {
            updateRelation(value.getMapId(), countryRelation);
            emblem.isNoRender = false;
            relation.isNoRender = false;
        }
    }

    private void applyResourcesFilter() {
        for (ResourceOnMap resourceOnMap : resourcesOnMap) {
            SpriteIsRender resource = mapRenderer.resource.get(resourceOnMap.fullName);
            if(resource != null) {
                resource.isNoRender = false;
            }
        }
    }

    /**
     * Switches the shield to the region for the relation type, then places the number by its digit
     * count; levels above 99 show as 100. For example, 99.5 gives "100" with the three-symbol and
     * larger vertical offsets, while 7.8 gives "7". An unchanged level returns right after the
     * region update. Annexed or unknown countries are ignored.
     */
    public void updateRelation(String mapId, double countryRelation) {
        CountryOnMap countryOnMap = countryOnGdxHashMap.get(mapId);
        if (countryOnMap == null || countryOnMap.isAnnexed()) {
            return;
        }
        if (mapRenderer != null) {
            SpriteIsRender emblem = mapRenderer.shieldsS.get(countryOnMap.getMapId());
            RelationOnMap relation = mapRenderer.relations.get(countryOnMap.getMapId());
            RelationType relationType = DiplomacyController.getInstance().getRelationByRelationLevel(countryRelation);
            TextureRegion finalEmblem = textureRegionList.get(String.valueOf(relationType));
            if (emblem != null && relation != null && finalEmblem != null) {
                emblem.setRegion(finalEmblem);
                double upperLimit = 99;
                String newRelationLevel = String.valueOf(countryRelation > upperLimit ? 100 : (int) Math.floor(countryRelation));
                if (newRelationLevel.equals(relation.relationLevel)) {
                    return;
                }
                relation.relationLevel = newRelationLevel;
                switch (relation.relationLevel.length()) {
                    case 1:
                        relation.setPosition(countryOnMap.getCenterX() - (emblem.getWidth() / 2) + MapConstants.getRelationOffsetOneSymbol(),
                                countryOnMap.getCenterY() + MapConstants.getRelationVerticalOffset());
                        break;
                    case 2:
                        relation.setPosition(countryOnMap.getCenterX() - (emblem.getWidth() / 2) + MapConstants.getRelationOffsetTwoSymbols(),
                                countryOnMap.getCenterY() + MapConstants.getRelationVerticalOffset());
                        break;
                    case 3:
                        relation.setPosition(countryOnMap.getCenterX() - (emblem.getWidth() / 2) + MapConstants.getRelationOffsetThreeSymbols(),
                                countryOnMap.getCenterY() + MapConstants.getRelationVerticalBigNumberOffset());
                        break;
                }
            }
        }
    }

    /**
     * Decides whether the saved name groups are stale. The result is true when groups list more
     * members than there are countries to draw, or when any country is missing from the groups it
     * belongs in. With neither groups nor countries it is false.
     */
    private boolean checkChangesInAnnexedCountries(HashMap<String, CountryOnMap> countriesToDraw) {
        if(annexedCountriesIds.size() == 0 && countriesToDraw.size() == 0) {
            return false;
        } else if (checkIfLessAnnexedCountries(countriesToDraw)) {
            return true;
        }
        for(Map.Entry<String, CountryOnMap> entry : countriesToDraw.entrySet()) {
            // The search looks for "-012-". An annexed country must also appear in a group whose
            // key starts with its annexer's id followed by ".".
            String countryId = entry.getValue().getMapId()+"-";
            boolean notFound = true;
            String groupId = "";
            boolean isAnnexed = false;
            if(entry.getValue().isAnnexed()) {
                groupId = "0" + entry.getValue().getAnnexedById();
                isAnnexed = true;
            }
            for(String id : annexedCountriesIds) {
                // A free annexer only has to appear in some group's member list; an annexed
                // country has to appear in a group keyed by its annexer.
                if((!id.startsWith(groupId + ".") && isAnnexed) || !id.contains("-" + countryId)) continue;
                notFound = false;
            }
            if(notFound) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds up the members of every saved key; e.g. "05.-012-013" adds 2. Returns true when that
     * total exceeds the number of countries to draw.
     */
    private boolean checkIfLessAnnexedCountries(HashMap<String, CountryOnMap> countriesToDraw) {
        int annexedCounrtiesCount = 0;
        for(String id : annexedCountriesIds) {
            int countryIndex = id.lastIndexOf(".");
            annexedCounrtiesCount += id.substring(countryIndex + 2).split("-").length;
        }
        if(countriesToDraw.size() < annexedCounrtiesCount) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Drops one leading dash and splits the rest on dashes into a set, so "-012-013" gives {"012",
     * "013"}. split discards the empty piece a trailing dash would leave.
     */
    private Set<String> splitCountryIds(String groupId) {
        if(groupId.charAt(0) == '-') {
            groupId = groupId.substring(1);
        }
        String[] ids = groupId.split("-");
        Set<String> set = new HashSet<>(Arrays.asList(ids));
        return set;
    }

    /**
     * Redraws every saved group along its stored baseline, taking the annexer from the part before
     * the first dot.
     */
    private void drawSavedAnnexedCountryGroups() {
        for(String groupId : annexedCountriesIds) {
            Vector2[] base = annexedCountriesLines.get(groupId);
            String[] mergeList = groupId.split("\\.");
            CountryOnMap countryOnMap = countryOnGdxHashMap.get(mergeList[0]);
            Gdx.app.postRunnable(() -> drawCountryName(countryOnMap, base, groupId));
        }
    }

    /**
     * Expects a non-empty list. Each country starts a group and pulls in later countries that are
     * linked to it through the owner's realm. The groups are then merged, checked against saved
     * groups (which may remove some and recurse), given connecting lines and named.
     */
    private void groupAndDrawCountriesWithCommonBorders(List<CountryOnMap> targetCountries) {
        Map<String, CountryConnectionLinesModel> groups = new LinkedHashMap<>();
        CountryOnMap targetCountry;
        // The owner is the first element's annexer; failing that, the second element's annexer
        // (when the first is the annexer itself); otherwise the first element.
        if (targetCountries.get(0).isAnnexed()) {
            targetCountry = countryOnGdxHashMap.get("0" + targetCountries.get(0).getAnnexedById());
        } else if (targetCountries.size() > 1 && targetCountries.get(1).isAnnexed()) {
            targetCountry = countryOnGdxHashMap.get("0" + targetCountries.get(1).getAnnexedById());
        } else {
            targetCountry = countryOnGdxHashMap.get(targetCountries.get(0).getMapId());
        }
        for (CountryOnMap targetCountrySource : targetCountries) {
            String sourceCountryId = targetCountrySource.getMapId();
            CountryConnectionLinesModel currentModel = new CountryConnectionLinesModel();
            currentModel.addCountry(sourceCountryId);
            boolean found = false;
            for (CountryOnMap targetCountryTarget : targetCountries) {
                String targetCountryId = targetCountryTarget.getMapId();
                // Only countries that come after the source country in the list are checked
                if (targetCountrySource.getMapId().equals(targetCountryTarget.getMapId())) {
                    found = true;
                } else if (found && checkCountriesForConnection(targetCountryId, sourceCountryId,
                        targetCountry.getMapId())) {
                    currentModel.addCountry(targetCountryId);
                }
            }
            groups.put(sourceCountryId, currentModel);
        }
        mergeGroups(groups);
        compareCountryGroupWithOldGroups(groups, targetCountry);
        // When merging with saved groups removed every group, the recursive call has already drawn
        // them.
        if (groups.size() == 0) return;
        addConnectingLines(groups);
        drawCountryGroupNames(groups, targetCountry);
    }

    /**
     * Walks the groups in insertion order. Each group is folded into the first later group whose
     * key is one of its members, or whose id list contains one of them, and is then removed. For
     * example, 012 {012, 013} followed by 013 {013} leaves one group 013 {013, 012}.
     */
    private void mergeGroups(Map<String, CountryConnectionLinesModel> groups) {
        if(groups.size() < 2) {
            return;
        }
        Iterator<Map.Entry<String, CountryConnectionLinesModel>> itr = groups.entrySet().iterator();
        while(itr.hasNext()) {
            Map.Entry<String, CountryConnectionLinesModel> group = itr.next();
            boolean groupRemoved = false;
            boolean found = false;
            for(Map.Entry<String, CountryConnectionLinesModel> compareToGroup : groups.entrySet()) {
                if(group.getKey().equals(compareToGroup.getKey())) {
                    found = true;
                } else if(found) {
                    for(String id : group.getValue().getCountries()) {
                        if(compareToGroup.getKey().equals(id)) {
                            compareToGroup.getValue().addCounties(group.getValue().getCountries());
                            compareToGroup.getValue().addLines(group.getValue().getLines());
                            groupRemoved = true;
                            break;
                        } else if(compareToGroup.getValue().getCountryIdsFromList().contains("-" + id + "-")) {
                            compareToGroup.getValue().addCounties(group.getValue().getCountries());
                            compareToGroup.getValue().addLines(group.getValue().getLines());
                            groupRemoved = true;
                            break;
                        }
                    }
                    if(groupRemoved) {
                        break;
                    }
                }
            }
            if(groupRemoved) {
                itr.remove();
            }
        }
    }

    /**
     * Skips when nothing is saved or the first frame is not done. Each saved group's members are
     * compared with every new group: a continent mismatch stops that saved group's check, while a
     * border link marks the saved group for deletion and the new group for removal. Purged groups
     * are cleared everywhere, and the gathered countries are regrouped recursively with pixmaps
     * forced to rebuild.
     */
    private void compareCountryGroupWithOldGroups(Map<String, CountryConnectionLinesModel> groups,
                                                  CountryOnMap targetCountry) {
        if(annexedCountriesIds.size() == 0 || !countriesLoaded) {
            return;
        }
        Set<String> countriesToDrawAgain = new HashSet<>();
        Set<String> keysToRemove = new HashSet<>();
        Set<String> groupsToDelete = new HashSet<>();
        for (String groupId : annexedCountriesIds) {
            int lastOccurrence = groupId.lastIndexOf(".");
            String group = groupId.substring(lastOccurrence + 2);
            String[] ids = group.split("-");
            Set<String> countryGroupIds = new HashSet<>();
            Set<String> countriesToAdd = new HashSet<>();
            // Breaking to this label ends the scan of the current saved group at the first pair of
            // countries on different continents.
            Loop:
            for (String id : ids) {
                for (Map.Entry<String, CountryConnectionLinesModel> compareToGroup : groups.entrySet()) {
                    if(countriesToAdd.contains(compareToGroup.getKey())) continue;
                    for (String compareId : compareToGroup.getValue().getCountries()) {
                        if (CountryConstants.countryContinents[Integer.valueOf(id)] !=
                                CountryConstants.countryContinents[Integer.valueOf(compareId)]) {
                            break Loop;
                        } else if (checkCountriesForConnection(compareId, id, targetCountry.getMapId())) {
                            countryGroupIds.addAll(splitCountryIds(group));
                            countryGroupIds.addAll(splitCountryIds(compareToGroup.getValue().getCountryIdsFromList()));
                            groupsToDelete.add(group);
                            keysToRemove.add(compareToGroup.getKey());
                            countriesToAdd.add(compareToGroup.getKey());
                            break;
                        }
                    }
                }
            }
            countriesToDrawAgain.addAll(countryGroupIds);
        }
        for (String key : keysToRemove) {
            groups.remove(key);
        }
        for(String idsString : groupsToDelete) {
            // Rebuilds the full key from the owner and the stored member string; owner "05" and
            // "012-013" give "05.-012-013".
            String groupId = targetCountry.getMapId() + ".-" + idsString;
            annexedCountriesIds.remove(groupId);
            annexedCountriesLines.remove(groupId);
            MapController.getInstance().deleteMapNameGroup(groupId);
            pixmapCountryList.remove(groupId);
            if(countryNameSprites.containsKey(groupId)) {
                countryNameSprites.get(groupId).setAlpha(0);
            }
        }
        if (countriesToDrawAgain.size() != 0) {
            List<CountryOnMap> countriesToDraw = new ArrayList<>();
            for (String id : countriesToDrawAgain) {
                countriesToDraw.add(countryOnGdxHashMap.get(id));
            }
            isAnnexedCountriesUpdated = true;
            groupAndDrawCountriesWithCommonBorders(countriesToDraw);
        }
    }

    /**
     * Loads the connection-line JSON. For each pair of members in a group, looks up "a-b" or "b-a"
     * using ids without the leading 0, e.g. "12-13". Point arrays that are found are added to the
     * group, passing the largest offset along. A parse error skips that pair after printing.
     */
    private void addConnectingLines(Map<String, CountryConnectionLinesModel> groups) {
        JSONParserForMapConnectionLines jsonParser = new JSONParserForMapConnectionLines();
        JSONObject jsonObject = jsonParser.getConnectionLines();
        float maxOffset;
        for(Map.Entry<String, CountryConnectionLinesModel> group : groups.entrySet()) {
            maxOffset = 0f;
            for (String fromId : group.getValue().getCountries()) {
                fromId = fromId.substring(1);
                boolean found = false;
                for (String toId : group.getValue().getCountries()) {
                    toId = toId.substring(1);
                    if (fromId.equals(toId)) {
                        found = true;
                        continue;
                    }
                    if(!found) {
                        continue;
                    }

                    JSONArray ptsArr = null;
                    try {
                        if (jsonObject.has(fromId + "-" + toId)) {
                            ptsArr = jsonObject.getJSONArray(fromId + "-" + toId);
                        } else if (jsonObject.has(toId + "-" + fromId)) {
                            ptsArr = jsonObject.getJSONArray(toId + "-" + fromId);
                        }
                        if (ptsArr != null) {
                            maxOffset = group.getValue().addLinesFromJSONArray(ptsArr, maxOffset, group.getValue().getCountries());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Stores the new player country name, then hides and redraws every name group the player owns.
     * With no group, the player's single name is redrawn only if it had been drawn before.
     */
    public void playerChangeName() {
        CountryOnMap countryOnMap = countryOnGdxHashMap.get(playerCountryMapId);
        countryOnMap.setFullName(PlayerCountry.getInstance().getResByNameCountry());

        boolean hasGroup = false;
        // Group keys start with the owner's map id and a dot, so "012." selects the groups owned
        // by player 12.
        for (Map.Entry<String, Vector2[]> entry : annexedCountriesLines.entrySet()) {
            if(entry.getKey().startsWith(playerCountryMapId + ".")) {
                hasGroup = true;
                if(countryNameSprites.containsKey(entry.getKey())) {
                    countryNameSprites.get(entry.getKey()).setAlpha(0);
                }
                Gdx.app.postRunnable(() -> drawCountryName(countryOnMap, entry.getValue(), entry.getKey()));
            }
        }
        if (!hasGroup && countryNameSprites.containsKey(countryOnMap.getMapId())) {
            countryNameSprites.get(countryOnMap.getMapId()).setAlpha(0);
            Gdx.app.postRunnable(() -> drawCountryName(countryOnMap, null, null));
        }
    }

    /**
     * Plain names are drawn at once for countries that neither are annexed nor annex others;
     * annexed countries and annexers are collected. When saved groups are stale, the language
     * changed or the player renamed the country, all groups are rebuilt. Otherwise the saved
     * groups are drawn as they are.
     */
    public void nameDrawingFirstTime() {
        HashMap<String, CountryOnMap> countriesToDraw = new HashMap<>();
        Set<String> continentNames = new HashSet<>();

        for (Map.Entry<String, CountryOnMap> entry : countryOnGdxHashMap.entrySet()) {
            CountryOnMap countryOnMap = entry.getValue();

            if (countryOnMap.isAnnexed()) {
                // Records the name of each annexer; grouping below runs once per recorded name.
                continentNames.add(CountryConstants.names[countryOnMap.getAnnexedById()]);
                countriesToDraw.put(countryOnMap.getMapId(), countryOnMap);
            } else if (countryOnMap.isHasAnnexedCountries()) {
                countriesToDraw.put(countryOnMap.getMapId(), countryOnMap);
            } else {
                Gdx.app.postRunnable(() -> drawCountryName(countryOnMap, null, null));
            }
        }
        if (checkChangesInAnnexedCountries(countriesToDraw) || isLanguageChanged || isCountryName()) {
            annexedCountriesIds.clear();
            annexedCountriesLines.clear();
            MapController.getInstance().deleteAllMapNameGroups();

            // Per annexer name, the countries are split by continent and grouped on free executor
            // slots. The wait before saving ensures the groups exist before MapController stores
            // them.
            for (String continentName : continentNames) {
                Map<Integer, List<CountryOnMap>> list = separateCountriesByContinents(
                        countriesToDraw, continentName, false);
                for (Map.Entry<Integer, List<CountryOnMap>> continentList : list.entrySet()) {
                    isAnnexedCountriesUpdated = true;
                    runDrawingInAsyncTask(continentList.getValue());
                }
                while (!isAsyncFinishedNotFour()) sleep(50);
                MapController.getInstance().saveAllMapNameGroups();
            }
        } else {
            drawSavedAnnexedCountryGroups();
        }
    }

    /**
     * For each group, takes the longest baseline among its members and lets the group swap in a
     * connection line suited to that length. It then draws one shared name for the owner, stored
     * under the owner id, a dot and the member list, in memory and in MapController. Groups with
     * no baseline are skipped.
     */
    private void drawCountryGroupNames(Map<String, CountryConnectionLinesModel> groups,
                                       CountryOnMap targetCountry) {
        for (Map.Entry<String, CountryConnectionLinesModel> group : groups.entrySet()) {
            float maxDst = 0;
            Vector2[] base = null;
            for (String id : group.getValue().getCountries()) {
                Vector2[] newBase = getBaseDrawingPoint(id, null);
                if (newBase == null) continue;
                float newDst = newBase[0].dst(newBase[1]);
                if (newDst > maxDst) {
                    maxDst = newDst;
                    base = newBase;
                }
            }
            CountryConnectionLinesModel.Line newBase = group.getValue().getSuitableConnectionLine(maxDst);
            if (newBase != null) base = getBaseDrawingPoint(null, newBase.getPoints().split("-"));
            if (base != null) {
                String groupId = targetCountry.getMapId() + "."
                        + group.getValue().getCountryIdsFromList();
                annexedCountriesIds.add(groupId);
                annexedCountriesLines.put(groupId, base);
                MapController.getInstance().saveMapNameGroup(groupId, base);
                Vector2[] finalBase = base;
                Gdx.app.postRunnable(() -> drawCountryName(targetCountry, finalBase, groupId));
            }
        }
    }

    /**
     * Draws one name along a baseline, falling back to the country's own baseline, and draws
     * nothing when neither exists. The points are put in left-to-right order in place, which also
     * reorders a stored baseline array. Names with too little room per letter are skipped; e.g.
     * 300 px over 12 letters gives 25 px each, less than a 30 px smallest glyph.
     */
    private void drawCountryName(CountryOnMap countryOnMap, Vector2[] base, String groupId) {
        String mapId = countryOnMap.getMapId();
        String countryName = countryOnMap.getFullName().toUpperCase();
        String key = mapId;
        if (groupId != null) {
            key = groupId;
        }

        if (base == null) {
            base = getBaseDrawingPoint(mapId, null);
        }
        if (base == null) {
            return;
        }

        if (base[0].x > base[1].x) {
            Vector2 tmp = base[0];
            base[0] = base[1];
            base[1] = tmp;
        }
        if (base[0].dst(base[1]) / countryName.length() < getSmallestSymbolWidth(locale)) {
            return;
        }

        float angle = getAngle(base[0], base[1]);

        Pixmap countryNamePixmap = pixmapCountryList.get(key);
        // The pixmap is rebuilt inside the frame buffer when it is missing, or when a language,
        // annexation or player-name change has invalidated it.
        if (countryNamePixmap == null || isLanguageChanged || isAnnexedCountriesUpdated || isCountryName()) {
            frameBuffer.begin();
            createName(countryName, mapId, base, groupId);
            frameBuffer.end();
        }

        Texture texture = new Texture(pixmapCountryList.get(key));
        texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        SpriteIsRender countryNameSprite = new SpriteIsRender(texture);
        // The sprite is flipped, then turned 270 degrees plus the baseline angle around its
        // horizontal centre. It is shifted half its width left so that centre lands on the left
        // baseline point.
        countryNameSprite.flip(false, true);
        float xNameOffset = countryNameSprite.getWidth() / 2;
        countryNameSprite.setOrigin(xNameOffset, 0);
        countryNameSprite.setRotation(270);
        countryNameSprite.setAlpha(0.55f);
        countryNameSprite.rotate(angle);
        countryNameSprite.setPosition(base[0].x - xNameOffset, base[0].y);
        mapRenderer.addTextSprites(countryNameSprite);
        countryNameSprites.put(key, countryNameSprite);
    }

    /**
     * For newly annexed countries, clears the country's own name and its annexer's single name.
     * Until one is found, it also removes any group the newly annexed country used to own. The
     * annexer is added when it owns no group yet; the set is then grouped per continent, and every
     * flag except the player's is redrawn.
     */
    private synchronized void drawNewAnnexedCountryName(List<CountryOnMap> countriesToDraw) {
        HashMap<String, CountryOnMap> countriesToDelete = new HashMap<>();
        boolean needToDeleteGroup = true;
        Iterator<String> itr;
        for (CountryOnMap countryToDraw : countriesToDraw) {
            if (needToDeleteGroup) {
                Pixmap removedPixmap = pixmapCountryList.remove(countryToDraw.getMapId());
                if (removedPixmap != null) {
                    removedPixmap.dispose();
                }
                if(countryNameSprites.containsKey(countryToDraw.getMapId())) {
                    countryNameSprites.get(countryToDraw.getMapId()).setAlpha(0);
                }
                if(countryNameSprites.containsKey("0" + countryToDraw.getAnnexedById())) {
                    countryNameSprites.get("0" + countryToDraw.getAnnexedById()).setAlpha(0);
                }
            }
            if (needToDeleteGroup) {
                itr = annexedCountriesIds.iterator();
                while (itr.hasNext()) {
                    String groupId = itr.next();
                    if (groupId.startsWith(countryToDraw.getMapId() + ".")) {
                        if(countryNameSprites.containsKey(groupId)) {
                            countryNameSprites.get(groupId).setAlpha(0);
                        }
                        itr.remove();
                        annexedCountriesLines.remove(groupId);
                        needToDeleteGroup = false;
                    }
                }
            }

            boolean isMainCountry = true;
            for (String groupId : annexedCountriesIds) {
                int lastOccurrence = groupId.lastIndexOf(".");
                String mapNameGroup = groupId.substring(0, lastOccurrence);
                if (mapNameGroup.equals("0" + countryToDraw.getAnnexedById())) {
                    isMainCountry = false;
                }
            }
            if (isMainCountry) {
                CountryOnMap annexedCountry = countryOnGdxHashMap.get("0"
                        + countryToDraw.getAnnexedById());
                countriesToDelete.put(annexedCountry.getMapId(), annexedCountry);
            }
            countriesToDelete.put(countryToDraw.getMapId(), countryToDraw);
        }
        Map<Integer, List<CountryOnMap>> tempNewCountries =
                separateCountriesByContinents(countriesToDelete, "", true);

        isAnnexedCountriesUpdated = true;
        for (Map.Entry<Integer, List<CountryOnMap>> entry : tempNewCountries.entrySet()) {
            if (entry.getValue().size() > 0) {
                groupAndDrawCountriesWithCommonBorders(entry.getValue());
            }
            for (CountryOnMap newCountry : entry.getValue()) {
                if(newCountry.getCountryId() ==
                        playerCountryId) continue;
                changeFlagOfAnnexedCountry(newCountry);
            }
        }
    }

    /**
     * Places a capital flag with the annexer's emblem when the country is annexed, and its own
     * emblem otherwise. A country with no capital point gets no flag. If the region is not cached
     * yet, the call reposts itself to the GL thread to retry. The sprite is stored under the
     * country's own map id, hidden when isDrawFlag says so.
     */
    private void drawFlagOnMap(CountryOnMap countryOnMap) {
        Vector2 capitalPoint = countryCapitalPointOnMap.get(countryOnMap.getMapId());
        if (capitalPoint == null) {
            return;
        }
        SpriteIsRender countryNameSprite;
        String countryId;
        if (countryOnMap.isAnnexed()) {
            countryId = "0" + countryOnMap.getAnnexedById();
        } else {
            countryId = countryOnMap.getMapId();
        }
        String id = "flag_" + countryId;
        TextureRegion finalEmblem = textureRegionList.get(id);
        if(!textureRegionList.containsKey(id)) {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    drawFlagOnMap(countryOnMap);
                }
            });
            return;
        }
        countryNameSprite = new SpriteIsRender(finalEmblem);
        countryNameSprite.setPosition(capitalPoint.x, capitalPoint.y);
        if (!isDrawFlag(countryOnMap.getCountryId())) {
            countryNameSprite.isNoRender = true;
        }
        mapRenderer.addCountryFlagSprites(countryNameSprite);
        countryNameSprites.put("flag_" + countryOnMap.getMapId(), countryNameSprite);
    }

    /**
     * A flag is drawn unless the country has a movement point that matters (ACTIVE for the player,
     * DEFENCES for others) and some military action covers it. Covering actions are a bot invasion
     * targeting it, an active-type action when it is the player, or any other non-allied action by
     * it. Allied arrivals are skipped.
     */
    private boolean isDrawFlag(int countryId) {
        List<Point> points = MapController.getInstance().getPointsById(countryId);
        boolean checkPointType = true;
        for (Point point : points) {
            if (point.type.equals(MovementType.ACTIVE)
                    && countryId == PlayerCountry.getInstance().getId() ||
                    point.type.equals(MovementType.DEFENCES)
                            && countryId != PlayerCountry.getInstance().getId()) {
                checkPointType = false;
                break;
            }
        }
        if (!checkPointType) {
            for (MilitaryAction militaryAction : MapController.getInstance().getAllMilitaryActions()) {
                if (militaryAction.getType() == MilitaryActionType.ALLIED_ARMY_CAME
                        || militaryAction.getType() == MilitaryActionType.ALLIED_ARMY_CAME_BOT) {
                    continue;
                } else if (militaryAction.getType() == MilitaryActionType.INVASION_BOT) {
                    if (countryId == militaryAction.getTargetCountryId()) {
                        return false;
                    }
                } else if (MovementType.getType(militaryAction.getType()) == MovementType.ACTIVE) {
                    if (countryId == PlayerCountry.getInstance().getId()) {
                        return false;
                    }
                } else {
                    if (countryId == militaryAction.getCountryId()) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Hides and forgets the current flag sprite, then draws a fresh one from the country's current
     * annexation state.
     */
    private void changeFlagOfAnnexedCountry(CountryOnMap country) {
        SpriteIsRender countryFlagSprite = countryNameSprites.get("flag_" + country.getMapId());
        if(countryFlagSprite != null) {
            countryFlagSprite.isNoRender = true;
        }
        countryNameSprites.remove("flag_" + country.getMapId());
        drawFlagOnMap(country);
    }

    /**
     * Submits the grouping to the first free slot in the order 1, 2, 3, 5, where a slot is free
     * when null or done. If all four slots are busy, the grouping runs on the calling thread. The
     * caller then polls until the slots finish.
     */
    private void runDrawingInAsyncTask(final List<CountryOnMap> countriesToDraw) {
        if(loadTask1 != null && !loadTask1.isDone()) {
            if(loadTask2 != null && !loadTask2.isDone()) {
                if(loadTask3 != null && !loadTask3.isDone()){
                    if(loadTask5 != null && !loadTask5.isDone()){
                        groupAndDrawCountriesWithCommonBorders(countriesToDraw);
                    } else {
                        loadTask5 = asyncExecutor.submit(() -> {
                            groupAndDrawCountriesWithCommonBorders(countriesToDraw);
                            return null;
                        });
                    }
                } else {
                    loadTask3 = asyncExecutor.submit(() -> {
                        groupAndDrawCountriesWithCommonBorders(countriesToDraw);
                        return null;
                    });
                }
            } else {
                loadTask2 = asyncExecutor.submit(() -> {
                    groupAndDrawCountriesWithCommonBorders(countriesToDraw);
                    return null;
                });
            }
        } else {
            loadTask1 = asyncExecutor.submit(() -> {
                groupAndDrawCountriesWithCommonBorders(countriesToDraw);
                return null;
            });
        }
    }

    /**
     * Reports whether the player renamed the country under the current graphics quality, which
     * makes cached name pixmaps rebuild.
     */
    private boolean isCountryName() {
        if (HDGraphics) {
            return isPlayerCountryNameChangedHD;
        } else {
            return isPlayerCountryNameChangedSD;
        }
    }

    /**
     * Clears the language flag and the current quality's rename flag, then frees the renderer and
     * the font after the base resources.
     */
    @Override
    public void dispose() {
        super.dispose();
        isLanguageChanged = false;
        if (HDGraphics) {
            isPlayerCountryNameChangedHD = false;
        } else {
            isPlayerCountryNameChangedSD = false;
        }
        mapRenderer.dispose();
        font.dispose();
    }

    /**
     * Groups countries by continent index from CountryConstants, using the id without the leading
     * 0, so "012" gives 12. Unless isNewCountry is set, it keeps only annexed countries whose
     * annexer has continentName and free countries with that name.
     */
    private Map<Integer, List<CountryOnMap>> separateCountriesByContinents(
            HashMap<String, CountryOnMap> countries, String continentName, boolean isNewCountry) {
        Map<Integer, List<CountryOnMap>> seperatedCountries = new HashMap<>();
        for (Map.Entry<String, CountryOnMap> entry2 : countries.entrySet()) {
            String annexedFullName = "";
            String fullName = "";
            if (entry2.getValue().isAnnexed()) {
                annexedFullName = CountryConstants.names[entry2.getValue().getAnnexedById()];
            } else {
                String id = entry2.getValue().getMapId().substring(1);
                fullName = CountryConstants.names[Integer.valueOf(id)];
            }
            if (!continentName.equals(annexedFullName)
                    && !continentName.equals(fullName) && !isNewCountry) {
                continue;
            }
            String id = entry2.getValue().getMapId().substring(1);
            int continent = CountryConstants.countryContinents[Integer.valueOf(id)];
            if (seperatedCountries.containsKey(continent)) {
                seperatedCountries.get(continent).add(entry2.getValue());
            } else {
                List<CountryOnMap> tempCountryOnGdxMapList = new ArrayList<>();
                tempCountryOnGdxMapList.add(entry2.getValue());
                seperatedCountries.put(continent, tempCountryOnGdxMapList);
            }
        }
        return seperatedCountries;
    }

    /**
     * Must run on the GL thread after the flagpole regions are cached. Draws the flag at its point
     * with a military or return icon above it; other types get a hidden military icon. The flag is
     * registered for tapping, and the location's capital flag is hidden when the flagpole carries
     * that country's own flag.
     */
    private void displayFlagpole(FlagpoleOnMap flagpole) {
        int countryIdFlag = flagpole.flagCountryId;
        SpriteIsRender flagpoleSprite = new SpriteIsRender(textureRegionList
                .get(String.valueOf(CountryConstants.emblems[countryIdFlag])));
        flagpoleSprite.setPosition(flagpole.point.x - flagpoleSprite.getWidth() / 2, flagpole.point.y);
        flagpole.flagpoleSprite = flagpoleSprite;
        SpriteIsRender flagpoleTypeSprite;
        if (flagpole.type == FlagpoleType.MILITARY) {
            flagpoleTypeSprite = getSpriteTexture("military_icon");
        } else if (flagpole.type == FlagpoleType.RETURN) {
            flagpoleTypeSprite = getSpriteTexture("return_icon");
        } else {
            flagpoleTypeSprite = getSpriteTexture("military_icon");
            flagpoleTypeSprite.isNoRender = true;
        }
        flagpoleTypeSprite.setPosition(flagpole.point.x - flagpoleTypeSprite.getWidth() / 2,
                flagpole.point.y + flagpoleSprite.getHeight());
        flagpole.typeSprite = flagpoleTypeSprite;
        mapRenderer.addFlagPoleSprites(flagpoleTypeSprite);
        mapRenderer.addFlagPoleSprites(flagpoleSprite);
        String id = flagpole.movementType + "_" + flagpole.locationCountryId;
        flagpoleSprites.put(id, flagpoleSprite);
        if (countryIdFlag == flagpole.locationCountryId) {
            SpriteIsRender countryFlag = countryNameSprites.get("flag_" + 0 + countryIdFlag);
            if (countryFlag != null) {
                countryFlag.isNoRender = true;
            }
        }
    }

    /**
     * Posts creation of an end-point marker centred on the spear point, offset 4 units on y, and
     * registers it for tapping under type and location id.
     */
    private void displaySpear(SpearOnMap spear) {
        Gdx.app.postRunnable(() -> {
            SpriteIsRender spearSprite = getSpriteTexture("end_point");
            spearSprite.setPosition(spear.point.x - spearSprite.getWidth() / 2,
                    spear.point.y - spearSprite.getHeight() / 2 + 4);
            spear.spearSprite = spearSprite;
            mapRenderer.addSpearSprite(spearSprite);
            String id = spear.type + "_" + spear.locationCountryId;
            spearsSprites.put(id, spearSprite);
        });

    }

    /**
     * Removes the spear only from the tap lookup; its sprite stays in the renderer.
     */
    public void deleteSpear(MovementType type, int countryId) {
        spearsSprites.remove(type + "_" + countryId);
    }

    /**
     * Adds whichever parts are non-null. The flagpole is posted to the GL thread, the spear posts
     * itself, and the line goes straight to the renderer once it exists.
     */
    public void displayMovement(FlagpoleOnMap flagpoleOnMap, SpearOnMap spearOnMap,
                                MovementLineOnMap lineOnMap) {
        if (flagpoleOnMap != null) {
            Gdx.app.postRunnable(() -> displayFlagpole(flagpoleOnMap));
        }
        if (spearOnMap != null) {
            displaySpear(spearOnMap);
        }
        if (lineOnMap != null) {
            if (mapRenderer != null) {
                mapRenderer.addMovementLine(lineOnMap);
            }
        }
    }

    /**
     * Stops taps on the flagpole and re-evaluates the location's capital flag, which
     * displayFlagpole may have hidden; country 12 checks "flag_012".
     */
    public void deleteFlagpole(MovementType type, int countryId) {
        String id = type + "_" + countryId;
        flagpoleSprites.remove(id);
        SpriteIsRender countryFlagSprite = countryNameSprites.get("flag_" + 0 + countryId);
        if (countryFlagSprite != null) {
            countryFlagSprite.isNoRender = !isDrawFlag(countryId);
        }
    }

    /**
     * Renderer calls are skipped until create() has built the renderer.
     */
    public void addBanditsOnMap(int id) {
        if (mapRenderer != null) {
            mapRenderer.addBanditsOnMap(BanditsController.getInstance().getBanditsOnMapById(id));
        }
    }

    public void deleteBanditsFromMap(int id) {
        if (mapRenderer != null) {
            mapRenderer.deleteBanditsOnMap(BanditsController.getInstance().getBanditsOnMapById(id));
        }
    }

    public void changeBanditsStatus(int id, int status) {
        if (mapRenderer != null) {
            mapRenderer.changeBanditsStatus(id, status);
        }
    }

    /**
     * Moves the target to the controller's next pirates point and recentres at once.
     */
    public void findPirates() {
        mapTargetCenter = BanditsController.getInstance().getNextPiratesPoint();
        setUpCamera();
    }

    /**
     * Callbacks to the host: taps on bandits and countries, border state to persist, and log lines
     * with a priority, which is 0 for timings and detail and 2 for lifecycle in this class.
     */
    public interface OnMapActionListener {
        void onBanditsClicked(int id, BanditType type);

        void onCountryClicked(int id);

        void bordersOnMapInitialized(List<BorderOnMap> list);

        void borderOnMapUpdated(BorderOnMap borderOnMap);

        void onLog(int priority, String s);
    }
}
