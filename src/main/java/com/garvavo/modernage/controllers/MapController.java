/*
 * Keeps the campaign map's state in one lazily built instance: per-country records, borders and
 * name groups loaded from repositories, plus drawable movement overlays built from the military
 * actions that many game controllers report. The overlays are movements, lines, spears at end
 * points and flagpoles, mostly at start points. The constructor loads stored records, parses
 * movement points and the point-to-point lines between them, and on first run builds and saves a
 * country list from the game state. collectMovementsOnMap rebuilds every overlay from scratch,
 * while addMovement, updateMovement and deleteMovement keep them current one action at a time,
 * notifying the Android context when it implements MovementUpdated. Points in countryPoints are
 * shared objects whose type field records the movement using them, and overlays match each other
 * by object identity or exact coordinates, so a delete removes a marker only when no remaining
 * movement needs it.
 */
package com.garvavo.modernage.controllers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Pair;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.garvavo.modernage.CountryConstants;
import com.garvavo.modernage.R;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.enums.FlagpoleType;
import com.garvavo.modernage.enums.InfoMessageType;
import com.garvavo.modernage.enums.MessageCategory;
import com.garvavo.modernage.enums.MessageType;
import com.garvavo.modernage.enums.MilitaryActionType;
import com.garvavo.modernage.enums.MovementType;
import com.garvavo.modernage.libgdx.MapConstants;
import com.garvavo.modernage.libgdx.core.GdxMap;
import com.garvavo.modernage.libgdx.model.BorderOnMap;
import com.garvavo.modernage.libgdx.model.BorderOnMapDecoder;
import com.garvavo.modernage.libgdx.model.CountryOnMap;
import com.garvavo.modernage.libgdx.model.CountryOnMapDecoder;
import com.garvavo.modernage.libgdx.model.FlagpoleOnMap;
import com.garvavo.modernage.libgdx.model.MovementLineOnMap;
import com.garvavo.modernage.libgdx.model.MovementOnMap;
import com.garvavo.modernage.libgdx.model.Point;
import com.garvavo.modernage.libgdx.model.SpearOnMap;
import com.garvavo.modernage.messages.InfoMessage;
import com.garvavo.modernage.messages.Message;
import com.garvavo.modernage.models.AnnexedCountry;
import com.garvavo.modernage.models.Country;
import com.garvavo.modernage.models.MapNameGroupsAndLines;
import com.garvavo.modernage.models.MilitaryAction;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.repository.DatabaseRepositoryImpl;
import com.garvavo.modernage.repository.MapBordersRepository;
import com.garvavo.modernage.repository.MapCountriesRepository;
import com.garvavo.modernage.repository.MapNameGroupsAndLinesRepository;
import com.garvavo.modernage.updated.MovementUpdated;
import com.garvavo.modernage.utils.BundleUtil;
import com.garvavo.modernage.utils.KievanLog;
import com.garvavo.modernage.utils.ParserForMovementLines;
import com.garvavo.modernage.utils.StorageListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Held as a single instance in ourInstance; reset() drops it so the next getInstance() reloads
 * everything from the repositories and re-parses the points.
 */
public class MapController {

    /**
     * Null until the first getInstance() call and again after reset().
     */
    private static MapController ourInstance;

    /**
     * Null before collectMovementsOnMap and after clearMovements; createNewMovement,
     * updateMovement and deleteMovement all return early while it is null.
     */
    public List<MovementOnMap> movementsOnMap;
    /**
     * Flagpoles, spears and lines are deduplicated by point, so one marker can serve several
     * movements and is removed only when no remaining movement still uses its point.
     */
    private List<FlagpoleOnMap> flagpolesOnMap;
    private List<CountryOnMap> countriesOnMap;
    private List<BorderOnMap> bordersOnMap;
    private MapNameGroupsAndLines mapNameGroupsAndLines;
    private List<SpearOnMap> spearsOnMap;
    private List<MovementLineOnMap> movementLinesOnMap;
    /**
     * Keyed by "<countryId>_<index>" for countries and by a point id for bandits; each Point's
     * type holds the movement type currently drawn there and is reset to NOTHING when the point
     * becomes free.
     */
    private static HashMap<String, Point> countryPoints;
    /**
     * Each pair holds a "startPointId,endPointId" key and an integer length; getMinLengthPoints
     * reads it under synchronized(countryLines), and updateCountryPoints hands the same list to a
     * background parser.
     */
    private List<Pair<String, Integer>> countryLines;

    private MapController() {
        // A null result from any of these loads means nothing was stored yet; each case is
        // replaced with an empty or rebuilt value further down.
        countriesOnMap = new MapCountriesRepository().loadAll();
        bordersOnMap = new MapBordersRepository().loadAll();
        mapNameGroupsAndLines = new MapNameGroupsAndLinesRepository().load();

        // Settings must be initialised before the graphics-quality flag is read, because the
        // parsed point coordinates depend on it.
        UserSettingsController.init();
        boolean highQualityGraphics = UserSettingsController.isHighQualityGraphics();

        ParserForMovementLines parserForMovementLines = new ParserForMovementLines();
        // The player id and allied countries are passed in, so the point set reflects the current
        // player and alliances at construction time.
        countryPoints = parserForMovementLines.loadPointsFromTxt(
                PlayerCountry.getInstance().getId(),
                highQualityGraphics,
                DiplomacyController.getInstance().getAlliedCountries());
        // Read from the same parser right after loadPointsFromTxt, which fills both the points and
        // these lines.
        countryLines = parserForMovementLines.getLines();

        if (mapNameGroupsAndLines == null)
            mapNameGroupsAndLines = new MapNameGroupsAndLines();

        // These preferences are used here only to raise the CountriesOnMapUpdate flag when annexed
        // countries exist at first run.
        SharedPreferences spLocal;
        SharedPreferences.Editor ediLocal;
        Context context = GameEngineController.getContext();
        String SHARED_PREFS = "SharedPrefs2";

        spLocal = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        ediLocal = spLocal.edit();

        // First run: the list holds the player first, then every country from getCountryNonSort in
        // reverse order, then every annexed country in reverse order, and is saved at once.
        // Because getCountryOnMapById scans from the end, an id present both as a plain country
        // and as an annexed one resolves to the annexed record.
        if (countriesOnMap == null) {
            countriesOnMap = new ArrayList<>();
            CountryOnMap countryOnMap = new CountryOnMap();
            countryOnMap.setCountryId(PlayerCountry.getInstance().getId());
            countryOnMap.setAnnexed(false);
            countryOnMap.setAnnexedById(-1);
            countryOnMap.setAnnexorNameVisible(false);
            countriesOnMap.add(countryOnMap);

            List<Country> countries = CountriesController.getInstance().getCountryNonSort();
            for (int i = countries.size() - 1; i >= 0; i--) {
                countryOnMap = new CountryOnMap();
                countryOnMap.setCountryId(countries.get(i).getId());
                countryOnMap.setAnnexed(false);
                countryOnMap.setAnnexedById(-1);
                countryOnMap.setAnnexorNameVisible(false);
                countriesOnMap.add(countryOnMap);
            }

            List<AnnexedCountry> annexedCountries = GameEngineController.getInstance().getAnnexationController().getAnnexedCountries();

            // The flag is set only when there is at least one annexed country; apply() writes it
            // without waiting for the disk.
            if (annexedCountries.size() > 0)
                ediLocal.putBoolean("CountriesOnMapUpdate", true).apply();

            for (int i = annexedCountries.size() - 1; i >= 0; i--) {
                countryOnMap = new CountryOnMap();
                countryOnMap.setCountryId(annexedCountries.get(i).getCountryId());
                countryOnMap.setAnnexed(true);
                countryOnMap.setAnnexedById(annexedCountries.get(i).getAnnexedById());
                countryOnMap.setAnnexorNameVisible(false);
                countriesOnMap.add(countryOnMap);
            }
            // Saving here means later constructions load this list instead of rebuilding it.
            new MapCountriesRepository().saveAll(countriesOnMap);
        }

        if (bordersOnMap == null)
            bordersOnMap = new ArrayList<>();

        // Cleared on every construction, matching what reset() does.
        GdxMap.firstLoadingSucces = false;
    }

    /**
     * The first call runs the constructor, which reads several repositories, parses the point file
     * and may write the initial country list.
     */
    public static MapController getInstance() {
        if (ourInstance == null) {
            ourInstance = new MapController();
        }
        return ourInstance;
    }

    /**
     * The name-group table is dropped before the instance is forgotten, and the GdxMap static
     * state is reset so a new instance starts from an empty map cache.
     */
    public void reset() {
        deleteAllMapNameGroups();
        ourInstance = null;
        GdxMap.firstLoadingSucces = false;
        GdxMap.pixmapCountryList = new HashMap<>();
    }

    /**
     * Null until collectMovementsOnMap runs and after clearMovements.
     */
    public List<FlagpoleOnMap> getFlagpolesOnMap() {
        return flagpolesOnMap;
    }

    public List<SpearOnMap> getSpearsOnMap() {
        return spearsOnMap;
    }

    public List<MovementLineOnMap> getMovementLinesOnMap() {
        return movementLinesOnMap;
    }

    /**
     * Every shared point is reset to NOTHING first so getPoints may pick any point again, then all
     * four overlay lists are replaced and refilled from the current actions without UI callbacks.
     */
    public void collectMovementsOnMap() {
        for (Map.Entry<String, Point> entry : countryPoints.entrySet())
            entry.getValue().type = MovementType.NOTHING;

        flagpolesOnMap = new ArrayList<>();
        spearsOnMap = new ArrayList<>();
        movementsOnMap = new ArrayList<>();
        movementLinesOnMap = new ArrayList<>();

        List<MilitaryAction> allActions = getAllMilitaryActions();

        for (int i = 0; i < allActions.size(); i++) {
            Country country;
            // A missionary campaign whose target country already follows the player's current
            // religion is deleted instead of drawn. The index is stepped back after removal so the
            // next action is not skipped: with [A, M, B] and M removed at i = 1, i becomes 0 and
            // the loop moves on to B. A target missing from getCountryById is drawn like any other
            // action.
            if (allActions.get(i).getType().equals(MilitaryActionType.MISSIONARY_WORK) &&
                    (country = GameEngineController.getInstance().getCountriesController().getCountryById(allActions.get(i).getCountryId())) != null &&
                    ReligionController.getInstance().getReligion().getCurrentReligion().equals(country.getReligion())) {
                ReligionController.getInstance().deleteMissionaryCampaign(ReligionController.getInstance().getReligionByCountryId(country.getId()));
                allActions.remove(i);
                i--;
            } else
                createNewMovement(allActions.get(i), false);
        }
    }

    /**
     * A new list is built on every call, in a fixed order of sources; callers that mutate it do
     * not touch the controllers' own lists. Spy, saboteur, invasion and caravan sources are
     * skipped when their controller is null, and diplomacy actions are left out while the
     * additional tutorial runs.
     */
    public List<MilitaryAction> getAllMilitaryActions() {
        List<MilitaryAction> allActions = new ArrayList<>();

        SpiesController spiesController = GameEngineController.getInstance().getSpiesController();
        if (spiesController != null)
            allActions.addAll(spiesController.getActions());

        SaboteurController saboteurController = GameEngineController.getInstance().getSaboteurController();
        if (saboteurController != null)
            allActions.addAll(saboteurController.getActions());

        InvasionController invasionController = GameEngineController.getInstance().getInvasionController();
        if (invasionController != null) {
            allActions.addAll(invasionController.getActions());
            allActions.addAll(invasionController.getBotActions());
        }

        DiplomacyController diplomacyController = DiplomacyController.getInstance();
        if (diplomacyController != null && !InteractiveController.getInstance().isAdditionalTutorialStarted())
            allActions.addAll(diplomacyController.getActions());

        CaravanController caravanController = GameEngineController.getInstance().getCaravanController();
        if (caravanController != null) {
            allActions.addAll(caravanController.getActions());
        }

        allActions.addAll(MercenariesController.getInstance().getActions());

        allActions.addAll(ReligionController.getInstance().getActions());
        allActions.addAll(IdeologyController.getInstance().getActions());

        allActions.addAll(AlliedArmyController.getInstance().getActions());

        return allActions;
    }

    /**
     * Public entry to the filter below, with the same arguments and result.
     */
    public List<MilitaryAction> getMilitaryActionsByType(MovementType movementType, int countryId, boolean withDefence) {
        return getAllMilitaryActionsByType(movementType, countryId, withDefence);
    }

    /**
     * Army spies and INVASION_BOT actions are always excluded. With withDefence true every
     * country's actions pass the country test; otherwise an action passes only when countryId is
     * its source or its target, and it must also map to movementType.
     */
    private List<MilitaryAction> getAllMilitaryActionsByType(MovementType movementType, int countryId, boolean withDefence) {
        List<MilitaryAction> allActions = getAllMilitaryActions();
        List<MilitaryAction> actionsByType = new ArrayList<>();
        for (MilitaryAction militaryAction : allActions) {
            if (militaryAction.isArmySpy()) continue;
            if (withDefence || militaryAction.getCountryId() == countryId || militaryAction.getTargetCountryId() == countryId) {
                if (movementType.equals(MovementType.getType(militaryAction.getType()))
                        && militaryAction.getType() != MilitaryActionType.INVASION_BOT) {
                    actionsByType.add(militaryAction);
                }
            }
        }
        return actionsByType;
    }

    public List<MilitaryAction> getEspionageForCountries(Map<Integer, Integer> myArmyOnBattlefieldHM,
                                                         Integer playerCountryId) {
        // With no map, the player id alone is used as the single value to match; when both
        // arguments are null the map stays null.
        if (myArmyOnBattlefieldHM == null && playerCountryId != null) {
            myArmyOnBattlefieldHM = new HashMap<>();
            myArmyOnBattlefieldHM.put(playerCountryId, playerCountryId);
        }
        List<MilitaryAction> allActions = getAllMilitaryActions();
        List<MilitaryAction> actionsByType = new ArrayList<>();

        // Only the map values are compared with each action's country id, and only army-spy
        // actions are kept; if two entries share a value, a matching action is added once for
        // each.
        for (Map.Entry<Integer, Integer> entry : myArmyOnBattlefieldHM.entrySet()) {
            for (MilitaryAction action : allActions) {
                // check every spies campaign
                if (action.getCountryId() == entry.getValue() && action.isArmySpy()) {
                    actionsByType.add(action);
                }
            }
        }
        return actionsByType;
    }

    /**
     * Builds one movement and, when new, its line, spear and flagpole; a movement with the same
     * unique id and action type already on the map is ignored. With needUpdateUI true the context
     * gets the created markers, any of which is null when an existing one is reused.
     */
    private void createNewMovement(MilitaryAction militaryAction, boolean needUpdateUI) {
        if (movementsOnMap == null) return;

        // don't draw movements of spies accompanying the army
        if (militaryAction.isArmySpy()) return;

        // check if movement already exists
        for (MovementOnMap movementOnMap : movementsOnMap) {
            if (movementOnMap.id == militaryAction.getUniqueId() && movementOnMap.militaryActionType == militaryAction.getType()) {
                return;
            }
        }

        MovementOnMap movementOnMap = new MovementOnMap();
        // Bot invasions run between two non-player countries and get separate start and end types;
        // ACTIVE types run from the player to the action's country, and every other type runs from
        // that country to the player.
        if (militaryAction.getType() == MilitaryActionType.INVASION_BOT) {
            movementOnMap.fromCountryId = militaryAction.getCountryId();
            movementOnMap.fromType = MovementType.getType(militaryAction.getType(), true);
            movementOnMap.toCountryId = militaryAction.getTargetCountryId();
            movementOnMap.toType = MovementType.getType(militaryAction.getType(), false);
        } else if (MovementType.getType(militaryAction.getType()).equals(MovementType.ACTIVE)) {
            movementOnMap.fromCountryId = PlayerCountry.getInstance().getId();
            movementOnMap.fromType = MovementType.getType(militaryAction.getType());
            movementOnMap.toCountryId = militaryAction.getCountryId();
            movementOnMap.toType = movementOnMap.fromType;

        } else {
            movementOnMap.fromCountryId = militaryAction.getCountryId();
            movementOnMap.fromType = MovementType.getType(militaryAction.getType());
            movementOnMap.toCountryId = PlayerCountry.getInstance().getId();
            movementOnMap.toType = movementOnMap.fromType;
        }

        movementOnMap.id = militaryAction.getUniqueId();

        movementOnMap.militaryActionType = militaryAction.getType();
        movementOnMap.allDays = militaryAction.getTotalDays();
        movementOnMap.daysLeft = militaryAction.getDaysLeft();
        // getPoints chooses the shortest stored line between the two countries' points and marks
        // the chosen points with these types.
        Point[] points = getPoints(movementOnMap);
        movementOnMap.startPoint = points[0];
        movementOnMap.endPoint = points[1];

        // check if movement line already exists
        MovementLineOnMap movementLineOnMap = null;
        // Allied-army arrivals get no line and no spear. Other movements share an existing line
        // with the same start and end coordinates, and that line stays bound to its earlier
        // movement.
        if (militaryAction.getType() != MilitaryActionType.ALLIED_ARMY_CAME &&
                militaryAction.getType() != MilitaryActionType.ALLIED_ARMY_CAME_BOT) {
            boolean addNewLine = true;
            for (MovementLineOnMap compareWith : movementLinesOnMap) {
                if (compareWith.endX == movementOnMap.endPoint.x && compareWith.endY == movementOnMap.endPoint.y &&
                        compareWith.startX == movementOnMap.startPoint.x && compareWith.startY == movementOnMap.startPoint.y) {
                    addNewLine = false;
                    break;
                }
            }

            if (addNewLine) {
                movementLineOnMap = createMovementLine(movementOnMap);
                movementLinesOnMap.add(movementLineOnMap);
                // The line just added is the first one with these coordinates and has the same
                // days left, so it stays bound to this movement.
                updateLineDaysLeft(movementOnMap, true);
            }
        }

        SpearOnMap spearOnMap = null;
        if (militaryAction.getType() != MilitaryActionType.ALLIED_ARMY_CAME &&
                militaryAction.getType() != MilitaryActionType.ALLIED_ARMY_CAME_BOT) {
            boolean addNewSpear = true;
            // Spears sit at the end point; one spear serves every movement ending at the same
            // coordinates and takes the target country and end type of the first.
            for (SpearOnMap compareWith : spearsOnMap) {
                if (compareWith.point.x == points[1].x && compareWith.point.y == points[1].y) {
                    addNewSpear = false;
                    break;
                }
            }

            if (addNewSpear) {
                spearOnMap = new SpearOnMap();
                spearOnMap.point = points[1];
                spearOnMap.locationCountryId = movementOnMap.toCountryId;
                spearOnMap.type = movementOnMap.toType;
                spearsOnMap.add(spearOnMap);
            }
        }

        // The loop keeps going after a match, but any match leaves addNewFlag false.
        FlagpoleOnMap flagpoleOnMap = null;
        boolean addNewFlag = true;
        for (FlagpoleOnMap compareWith : flagpolesOnMap) {
            // Allied arrivals are compared against the end point because their flag is planted at
            // the destination; all other movements are compared against the start point.
            if (militaryAction.getType() == MilitaryActionType.ALLIED_ARMY_CAME || militaryAction.getType() == MilitaryActionType.ALLIED_ARMY_CAME_BOT) {
                if (compareWith.point.x == points[1].x && compareWith.point.y == points[1].y) {
                    addNewFlag = false;
                }
            } else
                if (compareWith.point.x == points[0].x && compareWith.point.y == points[0].y) {
                    addNewFlag = false;
                }
        }

        if (addNewFlag) {
            flagpoleOnMap = new FlagpoleOnMap();
            flagpoleOnMap.type = FlagpoleType.getFlagpoleTypeByActionType(militaryAction.getType());
            flagpoleOnMap.actionType = militaryAction.getType();
            flagpoleOnMap.movementType = movementOnMap.fromType;

            // Player's troops arriving at an ally: the flag is the player's and stands in the
            // ally's country at the end point.
            if (militaryAction.getType() == MilitaryActionType.ALLIED_ARMY_CAME) {
                flagpoleOnMap.point = points[1];
                flagpoleOnMap.flagCountryId = PlayerCountry.getInstance().getId();
                flagpoleOnMap.locationCountryId = militaryAction.getCountryId();
            } else if (militaryAction.getType() == MilitaryActionType.ALLIED_ARMY_CAME_BOT) {
                flagpoleOnMap.point = points[1];
                // A bot ally arriving at the player uses an id equal to the number of entries in
                // CountryConstants.names and stands in the player's country.
                flagpoleOnMap.flagCountryId = CountryConstants.names.length;
                flagpoleOnMap.locationCountryId = PlayerCountry.getInstance().getId();
            } else if (flagpoleOnMap.movementType != MovementType.DEFENCES) {
                flagpoleOnMap.point = points[0];
                flagpoleOnMap.flagCountryId = PlayerCountry.getInstance().getId();
                flagpoleOnMap.locationCountryId = movementOnMap.fromCountryId;
            } else if (militaryAction.getType() == MilitaryActionType.INVASION_BOT) {
                flagpoleOnMap.point = points[0];
                flagpoleOnMap.locationCountryId = movementOnMap.fromCountryId;
                flagpoleOnMap.flagCountryId = movementOnMap.fromCountryId;
            } else {
                flagpoleOnMap.point = points[0];
                flagpoleOnMap.locationCountryId = militaryAction.getCountryId();
                flagpoleOnMap.flagCountryId = militaryAction.getCountryId();
            }

            flagpolesOnMap.add(flagpoleOnMap);
        }

        movementsOnMap.add(movementOnMap);

        // The UI is told only when the caller asks; collectMovementsOnMap passes false and
        // addMovement passes true.
        if (needUpdateUI) {
            Context context = GameEngineController.getContext();
            if (context instanceof MovementUpdated)
                ((MovementUpdated) context).displayMovement(flagpoleOnMap, spearOnMap, movementLineOnMap);
        }
    }

    /**
     * Copies the movement's geometry and days, computes per-day offsets, then sets viewBounds to
     * the box from the start point to start plus offset times allDays. Negative extents are
     * flipped so the rectangle keeps a positive size: xOffsetCoeff -2 over 10 days gives width
     * -20, stored as width 20 with x moved 20 units left of startX.
     */
    private MovementLineOnMap createMovementLine(MovementOnMap movementOnMap) {
        MovementLineOnMap movementLineOnMap = new MovementLineOnMap();
        movementLineOnMap.movementOnMap = movementOnMap;
        movementLineOnMap.startX = movementOnMap.startPoint.x;
        movementLineOnMap.startY = movementOnMap.startPoint.y;
        movementLineOnMap.endX = movementOnMap.endPoint.x;
        movementLineOnMap.endY = movementOnMap.endPoint.y;
        movementLineOnMap.allDays = movementOnMap.allDays;
        movementLineOnMap.daysLeft = movementOnMap.daysLeft;
        movementLineOnMap.movementType = movementOnMap.militaryActionType;

        setLinePreferences(movementOnMap, movementLineOnMap);

        float width = movementLineOnMap.xOffsetCoeff * movementLineOnMap.allDays;
        float height = movementLineOnMap.yOffsetCoeff * movementLineOnMap.allDays;
        float x = movementLineOnMap.startX;
        float y = movementLineOnMap.startY;

        if (width < 0) {
            width = Math.abs(width);
            x = x - width;
        }
        if (height < 0) {
            height = Math.abs(height);
            y = y - height;
        }
        movementLineOnMap.viewBounds = new Rectangle(x, y, width, height);

        return movementLineOnMap;
    }

    /**
     * Splits the start-to-end distance, minus the arrowhead, into allDays equal segments. From
     * (0,0) to (30,40) the distance is 50; with an arrowhead of 10 and 4 days each segment is 10,
     * rotation is about 53.13 degrees, the offsets are 6 and 8, and lengthOfSegment is 20.
     */
    private void setLinePreferences(MovementOnMap movementOnMap, MovementLineOnMap line) {
        final int arrowheadLength = MapConstants.getArrowheadLength();
        int difY = Math.abs(movementOnMap.startPoint.y - movementOnMap.endPoint.y);
        int difX = Math.abs(movementOnMap.startPoint.x - movementOnMap.endPoint.x);
        double distance = Math.sqrt(difX * difX + difY * difY);
        // The division is in double, so allDays of 0 gives an infinite length, or NaN when the
        // distance equals the arrowhead, rather than an exception.
        float length = (float) ((distance - arrowheadLength) / movementOnMap.allDays);

        // The angle is kept in degrees for line.rotation and converted back to radians for cos and
        // sin.
        float rotation = (float) (Math.atan2(movementOnMap.endPoint.y - movementOnMap.startPoint.y, movementOnMap.endPoint.x - movementOnMap.startPoint.x) * 180 / Math.PI);

        double cos = Math.cos(Math.toRadians(rotation));
        double sin = Math.sin(Math.toRadians(rotation));

        line.rotation = rotation;
        line.lengthOfSegment = length + (float) arrowheadLength;
        // length * multiplier - possible negative value
        line.xOffsetCoeff = (float) (length * cos);
        line.yOffsetCoeff = (float) (length * sin);
    }

    /**
     * Ids above 1000 are looked up through BanditsController and give exactly one point; every
     * other id goes through the country keys.
     */
    public List<Point> getPointsById(int id) {
        if (id > 1000) {
            return Collections.singletonList(countryPoints.get(getBanditsPointId(id)));
        }
        return getAllCountryPoints(id);
    }

    /**
     * Throws if BanditsController has no entry for the id, since getPoint() is called on the
     * result directly.
     */
    private String getBanditsPointId(int id) {
        return BanditsController.getInstance().getBanditsById(id).getPoint().pointId;
    }

    /**
     * The "_0" entry is always added, even when it is absent and so null; ids 300 to 599 stop
     * there, and others add "_1" and "_2" only when present. For id 42 the keys tried are "42_0",
     * "42_1" and "42_2".
     */
    private List<Point> getAllCountryPoints(int id) {
        List<Point> pointList = new ArrayList<>();
        pointList.add(countryPoints.get(id + "_0"));
        if (id >= 300 && id < 600) {
            return pointList;
        }
        if (countryPoints.containsKey(id + "_1")) pointList.add(countryPoints.get(id + "_1"));
        if (countryPoints.containsKey(id + "_2")) pointList.add(countryPoints.get(id + "_2"));
        return pointList;
    }

    /**
     * When a country point already carries the wanted type, the candidates narrow to that point so
     * movements of one kind share endpoints. Otherwise every free or matching pair is listed with
     * the lower country id first, which is the order of the countryLines keys: from 7 to 3 gives
     * the pair (point of 3, point of 7) and a key such as "3_0,7_1".
     */
    private Point[] getPoints(MovementOnMap movementOnMap) {
        List<Point> fromCountryPoints = getPointsById(movementOnMap.fromCountryId);
        List<Point> toCountryPoints = getPointsById(movementOnMap.toCountryId);
        List<Pair<Point, Point>> fromToPoints = new ArrayList<>();
        List<String> from_to_keys = new ArrayList<>();

        for (Point point : fromCountryPoints) {
            if (point.type == movementOnMap.fromType) {
                fromCountryPoints = Collections.singletonList(point);
                break;
            }
        }

        for (Point point : toCountryPoints) {
            if (point.type == movementOnMap.toType) {
                toCountryPoints = Collections.singletonList(point);
                break;
            }
        }

        for (Point startPoint : fromCountryPoints) {
            if (startPoint.type == MovementType.NOTHING || startPoint.type == movementOnMap.fromType) {
                for (Point endPoint : toCountryPoints) {
                    if (endPoint.type == MovementType.NOTHING || endPoint.type == movementOnMap.toType) {
                        if (movementOnMap.toCountryId > movementOnMap.fromCountryId) {
                            fromToPoints.add(new Pair<>(startPoint, endPoint));
                            from_to_keys.add(startPoint.pointId + "," + endPoint.pointId);
                        } else {
                            fromToPoints.add(new Pair<>(endPoint, startPoint));
                            from_to_keys.add(endPoint.pointId + "," + startPoint.pointId);
                        }
                    }
                }
            }
        }

        // On a match the chosen points are marked with this movement's types so later movements
        // reuse or avoid them; the first-candidate fallback is returned without changing its type.
        Point[] movementPoints = getMinLengthPoints(fromToPoints, from_to_keys, movementOnMap);
        if (movementPoints[0] == null) {
            movementPoints[0] = fromCountryPoints.get(0);
        } else {
            movementPoints[0].type = movementOnMap.fromType;
        }
        if (movementPoints[1] == null) {
            movementPoints[1] = toCountryPoints.get(0);
        } else {
            movementPoints[1].type = movementOnMap.toType;
        }

        return movementPoints;
    }

    /**
     * Finds the listed key whose stored length is smallest and below the starting limit of 10;
     * longer lines are never chosen, and an empty key leaves both results null for getPoints to
     * fill. The caller's key list is mutated: matched keys are removed and allPairs counts those
     * still unseen, so the scan stops once every key has been found.
     */
    private Point[] getMinLengthPoints(List<Pair<Point, Point>> fromToPoints, List<String> from_to_keys, MovementOnMap movementOnMap) {
        Point[] points = new Point[2];

        int length = 10;
        String key = "";
        int allPairs = from_to_keys.size();
        // Blocks until the parser has loaded the points, because countryLines is only complete
        // after that.
        waitForLoadingPoints();
        synchronized (countryLines) {
A:
            for (Pair<String, Integer> pair : countryLines) {
                for (int i = 0; i < from_to_keys.size(); i++) {
                    if (from_to_keys.get(i).equals(pair.first)) {
                        allPairs--;
                        if (length > pair.second) {
                            length = pair.second;
                            key = from_to_keys.get(i);
                        }
                        if (allPairs == 0)
                            break A;
                        from_to_keys.remove(i);
                    }
                }
            }
        }

        // The key holds points lowest country id first, so the pair is swapped back to
        // from-then-to: for 7 to 3 the stored pair starts at country 3's point, and points[0]
        // becomes country 7's point.
        for (Pair<Point, Point> pair : fromToPoints) {
            if (key.equals(pair.first.pointId + "," + pair.second.pointId)) {
                if (movementOnMap.toCountryId > movementOnMap.fromCountryId) {
                    points[0] = pair.first;
                    points[1] = pair.second;
                } else {
                    points[0] = pair.second;
                    points[1] = pair.first;
                }
            }
        }

        return points;
    }

    /**
     * Polls the parser's static flag every 50 ms, logging each wait; an interrupt is printed and
     * the wait goes on, so it returns only once the flag is set.
     */
    private void waitForLoadingPoints() {
        while (!ParserForMovementLines.pointsLoaded) {
            try {
                Thread.sleep(50);
                KievanLog.main("MapController - waitForLoadingPoints ...");
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Points are compared by identity, which works because movements and flagpoles hold the same
     * Point objects from countryPoints; allied-arrival flagpoles are never changed here.
     */
    private void setFlagpoleSwordsVisibility(Point removeStartPoint, boolean visible) {
        for (FlagpoleOnMap flagpoleOnMap : flagpolesOnMap) {
            if (flagpoleOnMap.actionType.equals(MilitaryActionType.ALLIED_ARMY_CAME)) continue;
            if (flagpoleOnMap.point == removeStartPoint && flagpoleOnMap.typeSprite != null) {
                flagpoleOnMap.typeSprite.isNoRender = !visible;
            }
        }
    }

    /**
     * Finds the first line with exactly this movement's coordinates. With update false the line is
     * always rebound to this movement; with update true only when this movement has fewer days
     * left. Geometry is recomputed, but viewBounds keeps the value from createMovementLine.
     */
    private void updateLineDaysLeft(MovementOnMap movementOnMap, boolean update) {
        for (MovementLineOnMap lineOnMap : movementLinesOnMap) {
            if (lineOnMap.startX == movementOnMap.startPoint.x &&
                    lineOnMap.startY == movementOnMap.startPoint.y &&
                    lineOnMap.endX == movementOnMap.endPoint.x &&
                    lineOnMap.endY == movementOnMap.endPoint.y) {
                if (!update || movementOnMap.daysLeft < lineOnMap.daysLeft) {
                    lineOnMap.movementOnMap = movementOnMap;
                    lineOnMap.allDays = movementOnMap.allDays;
                    lineOnMap.daysLeft = movementOnMap.daysLeft;

                    setLinePreferences(movementOnMap, lineOnMap);
                }
                break;
            }
        }
    }

    /**
     * Recomputes point coordinates for the current graphics setting on the shared countryPoints
     * map.
     */
    public void updateMovementPoint() {
        UserSettingsController.init();
        boolean highQualityGraphics = UserSettingsController.isHighQualityGraphics();
        ParserForMovementLines parserForMovementLines = new ParserForMovementLines();
        parserForMovementLines.updateCoordinatesOfPoints(highQualityGraphics, countryPoints);
    }

    /**
     * A null action only refreshes the calendar dialog.
     */
    public void addMovement(MilitaryAction militaryAction) {
        List<MilitaryAction> militaryActionList = new ArrayList<>();
        if (militaryAction != null) {
            boolean onlySameTypeMatches = false;
            // For an ESPIONAGE_RETURN or RETURN action, only listed actions with the same country
            // name are matched. onlySameTypeMatches ends true only if at least one action matched
            // and none of the matches had a different type.
            for (int i = 0; i < getAllMilitaryActions().size(); i++) {
                // getAllMilitaryActions rebuilds the full list on each call, so every index and
                // comparison in these loops queries all the controllers again.
                if (getAllMilitaryActions().get(i).getCountryName().equals(militaryAction.getCountryName())
                        && (militaryAction.getType().equals(MilitaryActionType.ESPIONAGE_RETURN)
                        || militaryAction.getType().equals(MilitaryActionType.RETURN))) {
                    if (getAllMilitaryActions().get(i).getType().equals(militaryAction.getType())) {
                        onlySameTypeMatches = true;
                    } else {
                        onlySameTypeMatches = false;
                        break;
                    }
                }
            }

            // When only same-type returns exist for that country, all of them are deleted from the
            // map and recreated with UI updates, so the markers are rebuilt together.
            if (onlySameTypeMatches) {
                for (int i = 0; i < getAllMilitaryActions().size(); i++) {
                    if (getAllMilitaryActions().get(i).getType().equals(militaryAction.getType()) &&
                            getAllMilitaryActions().get(i).getCountryName().equals(militaryAction.getCountryName()))
                        militaryActionList.add(getAllMilitaryActions().get(i));
                }

                for (int i = 0; i < militaryActionList.size(); i++) {
                    if (militaryAction.getType().equals(MilitaryActionType.ESPIONAGE_RETURN)) {
                        deleteMovement(militaryActionList.get(i).getUniqueId(), MilitaryActionType.ESPIONAGE_RETURN);
                    }
                    if (militaryAction.getType().equals(MilitaryActionType.SABOTEUR_RETURN)) {
                        deleteMovement(militaryActionList.get(i).getUniqueId(), MilitaryActionType.SABOTEUR_RETURN);
                    }
                    if (militaryAction.getType().equals(MilitaryActionType.RETURN)) {
                        deleteMovement(militaryActionList.get(i).getUniqueId(), MilitaryActionType.RETURN);
                    }
                }
                for (int i = 0; i < militaryActionList.size(); i++) {
                    createNewMovement(militaryActionList.get(i), true);
                }
            } else {
                // Every other case draws just the given action, and it is skipped if a movement
                // with its id and type already exists.
                createNewMovement(militaryAction, true);
            }
        }
        CalendarController.getInstance().updateMovementOnMapDialog();
    }

    /**
     * Only the day counts change; the line is updated only if it is still bound to this exact
     * movement object, and its geometry is not recomputed.
     */
    public void updateMovement(int id, MilitaryActionType type, int daysLeft) {
        if (movementsOnMap == null) return;
        MovementOnMap movementOnMap;
        for (MovementOnMap compareWith : movementsOnMap) {
            if (compareWith.id == id && compareWith.militaryActionType == type) {
                movementOnMap = compareWith;
                movementOnMap.daysLeft = daysLeft;
                for (MovementLineOnMap lineOnMap : movementLinesOnMap) {
                    if (lineOnMap.movementOnMap == movementOnMap) {
                        lineOnMap.daysLeft = daysLeft;
                        break;
                    }
                }
                break;
            }
        }
    }

    /**
     * Removes the first movement with this id and type, then decides which markers to drop. The
     * calendar dialog is refreshed first, even when there are no movements.
     */
    public void deleteMovement(int id, MilitaryActionType type) {
        CalendarController.getInstance().updateMovementOnMapDialog();

        if (movementsOnMap == null) return;

        MovementOnMap movementOnMap;

        boolean removeFlagForBotAllies = false;
        boolean removeSpearForBotAllies = true;
        boolean removeFlag = false;

        for (int i = 0; i < movementsOnMap.size(); i++) {
            if (movementsOnMap.get(i).id == id && movementsOnMap.get(i).militaryActionType == type) {
                movementOnMap = movementsOnMap.get(i);
                movementsOnMap.remove(i);

                // Swords on the start flagpole stay visible only while an INVASION or RETURN still
                // leaves that point.
                if (!isMilitaryOrReturnOnLine(movementOnMap.startPoint)) {
                    setFlagpoleSwordsVisibility(movementOnMap.startPoint, false);
                }

                // The remaining movement on the same two point objects with the fewest days left,
                // ignoring allied arrivals.
                MovementOnMap frontMovement = getFrontMovement(movementOnMap.startPoint, movementOnMap.endPoint);

                if (type.equals(MilitaryActionType.ALLIED_ARMY_CAME) || type.equals(MilitaryActionType.ALLIED_ARMY_CAME_BOT)) {
                    removeFlagForBotAllies = true;
                }
                // When another movement still runs along the same path, or another bot-ally
                // arrival remains, the line is handed to the front movement if one exists, and the
                // flagpole and spear are kept.
                if (frontMovement != null && !removeFlagForBotAllies && !type.equals(MilitaryActionType.ALLIED_ARMY_BOT)
                        || isAnotherBotAlliedArmies(type)) {
                    if (frontMovement != null)
                        updateLineDaysLeft(frontMovement, false);
                    break;
                }

                boolean removeFlagpole = false;
                // The start flagpole goes only when no other non-arrival movement leaves the same
                // point.
                if (!isMovementFromPoint(movementOnMap.startPoint)) {
                    removeFlagpole = true;
                    removeFlagpole(movementOnMap.startPoint);
                }

                // When the spear is kept, removeSpearForBotAllies turns false so
                // removeMovementLine does not ask the UI to delete it.
                if (!isMovementToPoint(movementOnMap.endPoint))
                    removeSpear(movementOnMap.endPoint);
                else
                    removeSpearForBotAllies = false;

                // Allied arrivals and bot invasions remove their flagpole by location and action
                // type instead of by point and notify the UI directly; without a MovementUpdated
                // context the point-based result is passed on.
                if (removeFlagForBotAllies || type.equals(MilitaryActionType.INVASION_BOT)) {
                    removeFlagpole(movementOnMap.toCountryId, type);
                    Context context = GameEngineController.getContext();
                    if (context instanceof MovementUpdated)
                        ((MovementUpdated) context).deleteFlagpole(movementOnMap.fromType, type, movementOnMap.fromCountryId);
                    else
                        removeFlag = removeFlagpole;
                } else
                    removeFlag = removeFlagpole;

                removeMovementLine(movementOnMap, removeFlag, removeSpearForBotAllies);

                break;
            }
        }
    }

    /**
     * After this, movementsOnMap is null, so create, update and delete calls return early and the
     * getters return null until collectMovementsOnMap runs again.
     */
    public void clearMovements() {
        movementsOnMap = null;
        movementLinesOnMap = null;
        flagpolesOnMap = null;
        spearsOnMap = null;
    }

    /**
     * Matches by point identity; on a tie in days left the earliest movement in the list wins, and
     * null means no such movement remains.
     */
    private MovementOnMap getFrontMovement(Point startPoint, Point endPoint) {
        int minDaysLeft = Integer.MAX_VALUE;
        MovementOnMap theFastestMovement = null;
        for (int i = 0; i < movementsOnMap.size(); i++) {
            if (movementsOnMap.get(i).startPoint == startPoint && movementsOnMap.get(i).endPoint == endPoint &&
                    movementsOnMap.get(i).militaryActionType != MilitaryActionType.ALLIED_ARMY_CAME &&
                    movementsOnMap.get(i).militaryActionType != MilitaryActionType.ALLIED_ARMY_CAME_BOT &&
                    movementsOnMap.get(i).daysLeft < minDaysLeft) {
                minDaysLeft = movementsOnMap.get(i).daysLeft;
                theFastestMovement = movementsOnMap.get(i);
            }
        }
        return theFastestMovement;
    }

    /**
     * Called after the deleted movement was removed, so true means another bot-ally arrival is
     * still on the map.
     */
    private boolean isAnotherBotAlliedArmies(MilitaryActionType type) {
        if (!type.equals(MilitaryActionType.ALLIED_ARMY_CAME_BOT))  return false;

        return isMovementWithType(type);
    }

    private boolean isMovementWithType(MilitaryActionType type) {
        for (int i = 0; i < movementsOnMap.size(); i++) {
            if (movementsOnMap.get(i).militaryActionType == type) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks only movements still in the list, by start-point identity.
     */
    private boolean isMilitaryOrReturnOnLine(Point startPoint) {
        for (MovementOnMap movementOnMap : movementsOnMap)
            if (movementOnMap.startPoint == startPoint)
                if (movementOnMap.militaryActionType.equals(MilitaryActionType.INVASION) ||
                        movementOnMap.militaryActionType.equals(MilitaryActionType.RETURN))
                    return true;
        return false;
    }

    /**
     * Allied arrivals are ignored because their flagpole stands at the end point, not the start.
     */
    private boolean isMovementFromPoint(Point removeStartPoint) {
        for (int i = 0; i < movementsOnMap.size(); i++) {
            if (!movementsOnMap.get(i).militaryActionType.equals(MilitaryActionType.ALLIED_ARMY_CAME) &&
                  !movementsOnMap.get(i).militaryActionType.equals(MilitaryActionType.ALLIED_ARMY_CAME_BOT) &&
                    movementsOnMap.get(i).startPoint == removeStartPoint) {
                return true;
            }
        }
        return false;

    }

    /**
     * Allied arrivals are ignored because they have no spear.
     */
    private boolean isMovementToPoint(Point removeEndPoint) {
        for (int i = 0; i < movementsOnMap.size(); i++) {
            if (movementsOnMap.get(i).endPoint == removeEndPoint &&
                    movementsOnMap.get(i).militaryActionType != MilitaryActionType.ALLIED_ARMY_CAME &&
                    movementsOnMap.get(i).militaryActionType != MilitaryActionType.ALLIED_ARMY_CAME_BOT) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sprites are hidden before the entry is dropped, since the renderer may still hold them; only
     * the first flagpole at the point is removed.
     */
    private void removeFlagpole(Point removeStartPoint) {
        for (int i = 0; i < flagpolesOnMap.size(); i++) {
            FlagpoleOnMap flagpoleOnMap = flagpolesOnMap.get(i);
            if (flagpoleOnMap.point == removeStartPoint) {
                if (flagpoleOnMap.flagpoleSprite != null)
                    flagpoleOnMap.flagpoleSprite.isNoRender = true;
                if (flagpoleOnMap.typeSprite != null)
                    flagpoleOnMap.typeSprite.isNoRender = true;

                flagpolesOnMap.remove(i);
                return;
            }
        }
    }

    /**
     * Only the first flagpole with this location and action type is removed.
     */
    private void removeFlagpole(int toCountryId, MilitaryActionType type) {
        for (int i = 0; i < flagpolesOnMap.size(); i++) {
            FlagpoleOnMap flagpoleOnMap = flagpolesOnMap.get(i);
            if (flagpoleOnMap.locationCountryId == toCountryId &&
                    flagpoleOnMap.actionType.equals(type)) {
                if (flagpoleOnMap.flagpoleSprite != null)
                    flagpoleOnMap.flagpoleSprite.isNoRender = true;
                if (flagpoleOnMap.typeSprite != null)
                    flagpoleOnMap.typeSprite.isNoRender = true;

                flagpolesOnMap.remove(i);
                return;
            }
        }
    }

    /**
     * Scans from the end and removes at most one spear; null entries are skipped.
     */
    private void removeSpear(Point removeEndPoint) {
        for (int i = spearsOnMap.size() - 1; i >= 0; i--) {
            SpearOnMap spearOnMap = spearsOnMap.get(i);
            if (spearOnMap != null && spearOnMap.point == removeEndPoint) {
                if (spearOnMap.spearSprite != null)
                    spearOnMap.spearSprite.isNoRender = true;
                spearsOnMap.remove(i);
                break;
            }
        }
    }

    /**
     * A start point counts only for non-arrival movements, while an end point counts for any
     * movement.
     */
    private boolean isAnotherMovementOnPoint(Point point) {
        for (int i = 0; i < movementsOnMap.size(); i++) {
            if ((movementsOnMap.get(i).startPoint == point &&
                    movementsOnMap.get(i).militaryActionType != MilitaryActionType.ALLIED_ARMY_CAME &&
                    movementsOnMap.get(i).militaryActionType != MilitaryActionType.ALLIED_ARMY_CAME_BOT) ||
                    movementsOnMap.get(i).endPoint == point) {
                return true;
            }
        }
        return false;
    }

    /**
     * Acts only on the line still bound to this movement object; if the line was rebound to
     * another movement, nothing here runs, including the point resets.
     */
    private void removeMovementLine(MovementOnMap movementOnMap, boolean removeFlag, boolean removeSpear) {
        for (int i = 0; i < movementLinesOnMap.size(); i++) {
            MovementLineOnMap lineOnMap = movementLinesOnMap.get(i);

            if (lineOnMap.movementOnMap == movementOnMap) {
                lineOnMap.isNoRender = true;

                // A point no remaining movement uses returns to NOTHING, so getPoints may choose
                // it for any movement type again.
                if (!isAnotherMovementOnPoint(movementOnMap.startPoint))
                    movementOnMap.startPoint.type = MovementType.NOTHING;

                if (!isAnotherMovementOnPoint(movementOnMap.endPoint))
                    movementOnMap.endPoint.type = MovementType.NOTHING;

                movementLinesOnMap.remove(i);

                Context context = GameEngineController.getContext();
                // The UI is notified only when the context implements MovementUpdated; otherwise
                // only the model lists change.
                if (context instanceof MovementUpdated) {
                    if (removeFlag)
                        ((MovementUpdated) context).deleteFlagpole(movementOnMap.toType,
                                movementOnMap.militaryActionType, lineOnMap.movementOnMap.fromCountryId);
                    if (removeSpear)
                        ((MovementUpdated) context).deleteSpear(movementOnMap.toType, lineOnMap.movementOnMap.toCountryId);
                }
                return;
            }
        }
    }

    /**
     * Matches on the flagpole's movement type, which is the movement's start type, and returns the
     * first hit or null.
     */
    public FlagpoleOnMap getFlagpoleByMovement(MovementType movementType, int locationCountryId) {
        if (flagpolesOnMap == null) return null;
        for (int i = 0; i < flagpolesOnMap.size(); i++) {
            FlagpoleOnMap flagpoleOnMap = flagpolesOnMap.get(i);
            if (flagpoleOnMap.movementType == movementType && flagpoleOnMap.locationCountryId == locationCountryId)
                return flagpoleOnMap;
        }
        return null;
    }

    public MapNameGroupsAndLines getMapNameGroupsAndLines() {
        return mapNameGroupsAndLines;
    }

    /**
     * countriesOnMap is never null after construction, so this always returns a list, possibly
     * empty.
     */
    public List<CountryOnMapDecoder> getCountriesOnMapDecoder() {
        List<CountryOnMapDecoder> countryOnMapDecoderList = new ArrayList<>();
        for (CountryOnMap countryOnMap : countriesOnMap) {
            countryOnMapDecoderList.add(new CountryOnMapDecoder(countryOnMap));
        }

        return countryOnMapDecoderList;
    }

    /**
     * Scans from the end, so the last record with the id wins; a missing id gives a new, unsaved
     * CountryOnMap, never null.
     */
    public CountryOnMap getCountryOnMapById(long id) {
        for (int i = countriesOnMap.size() - 1; i >= 0; i--) {
            if (countriesOnMap.get(i).getCountryId() == id)
                return countriesOnMap.get(i);
        }
        return new CountryOnMap();
    }

    /**
     * Replaces the list as given; the map getters treat null as empty.
     */
    public void setBordersOnMap(List<BorderOnMap> borders) {
        bordersOnMap = borders;
    }

    /**
     * A border with an existing name replaces the last such entry in memory only; a new name is
     * appended and saved to the repository.
     */
    public void setBorderOnMap(BorderOnMap border) {
        boolean borderSet = false;
        for (int i = bordersOnMap.size() - 1; i >= 0; i--) {
            if (bordersOnMap.get(i).getName().equals(border.getName())) {
                borderSet = true;
                bordersOnMap.set(i, border);
                break;
            }
        }

        if (!borderSet) {
            bordersOnMap.add(border);
            new MapBordersRepository().save(border);
        }
    }

    /**
     * Keeps only names containing "-"; later entries with the same name overwrite earlier ones in
     * the map.
     */
    public HashMap<String, BorderOnMap> getBordersOnMap() {

        HashMap<String, BorderOnMap> bordersHM = new HashMap<>();

        if (bordersOnMap != null) {
            for (BorderOnMap borderOnMap : bordersOnMap) {
                if (borderOnMap.getName().contains("-"))
                    bordersHM.put(borderOnMap.getName(), borderOnMap);
            }
        }

        return bordersHM;
    }

    /**
     * Returns an empty list when no borders are set.
     */
    public List<BorderOnMapDecoder> getBordersOnMapDecoder() {

        if (bordersOnMap == null) return new ArrayList<>();

        List<BorderOnMapDecoder> borderOnMapDecoderList = new ArrayList<>();
        for (BorderOnMap borderOnMap : bordersOnMap) {
            borderOnMapDecoderList.add(new BorderOnMapDecoder(borderOnMap));
        }

        return borderOnMapDecoderList;
    }

    public HashMap<String, BorderOnMap> getBordersOnMapMap() {

        HashMap<String, BorderOnMap> bordersHM = new HashMap<>();

        if (bordersOnMap != null) {
            for (BorderOnMap borderOnMap : bordersOnMap) {
                if (borderOnMap.getName().contains("-"))
                    bordersHM.put(borderOnMap.getName(), borderOnMap);
            }
        }

        return bordersHM;
    }

    /**
     * Keeps only names containing "_".
     */
    public HashMap<String, BorderOnMap> getBordersOutsideOnMap() {

        HashMap<String, BorderOnMap> bordersHM = new HashMap<>();

        if (bordersOnMap != null) {
            for (BorderOnMap borderOnMap : bordersOnMap) {
                if (borderOnMap.getName().contains("_"))
                    bordersHM.put(borderOnMap.getName(), borderOnMap);
            }
        }

        return bordersHM;
    }

    /**
     * A "-" is appended to each name so its last segment ends like the others, then "0<id>-" is
     * searched. For the name "012-045", ids 12 and 45 both match ("012-" and "045-"), while id 4
     * gives "04-" and does not.
     */
    public HashMap<String, BorderOnMap> getBordersOnMapByCountryId(int id) {

        HashMap<String, BorderOnMap> borderOnMapHashMap = new HashMap<>();

        for (Map.Entry<String, BorderOnMap> borderOnMapEntry : getBordersOnMapMap().entrySet()) {
            String name = borderOnMapEntry.getKey().concat("-");
            String searchName = "0".concat(String.valueOf(id)).concat("-");
            if (name.contains(searchName))
                borderOnMapHashMap.put(borderOnMapEntry.getKey(), borderOnMapEntry.getValue());
        }

        return borderOnMapHashMap;
    }

    /**
     * Marks the country, and others whose map look is tied to it, as not updated and saves each
     * record, then does the same for borders touching the country or the countries it annexed.
     */
    public void update(int id) {

        List<Integer> ids = new ArrayList<>();
        ids.add(id);

        CountryOnMap countryOnMap = getCountryOnMapById(id);
        List<AnnexedCountry> annexedCountries = AnnexationController.getInstance().getAnnexedByCountryId(id);
        HashMap<String, BorderOnMap> bordersOnMapHashMap = getBordersOnMapByCountryId(id);

        // if country is free to update
        boolean freeCountry = false;
        // An unannexed country (annexed-by -1) is treated as owned by the player.
        int ownerId = countryOnMap.getAnnexedById() == -1 ? PlayerCountry.getInstance().getId() : countryOnMap.getAnnexedById();

        // A country with no pair borders and no annexed countries is free, so only its own record
        // is refreshed.
        if (bordersOnMapHashMap.size() == 0 && annexedCountries.size() == 0) {
            freeCountry = true;
        } else if (annexedCountries.size() == 0) {
            List<AnnexedCountry> annexedCountriesOwnerByCountry = AnnexationController.getInstance().getAnnexedByCountryId(ownerId);
            freeCountry = true;
            int linkedId = -1;
            // Among the owner's annexed countries, one bordering this country is linked to it;
            // finding a second makes the country not free and stops both loops.
            for (int i = annexedCountriesOwnerByCountry.size() - 1; i >= 0; i--) {
                if (!freeCountry) break;
                for (Map.Entry<String, BorderOnMap> borderOnMapEntry : bordersOnMapHashMap.entrySet()) {
                    // Recovers the neighbour id from the key: "012-045" with id 12 becomes
                    // "012-045-", then "045-" after removing "012-", then "045", giving 45.
                    // Integer.valueOf throws if what remains is not a number.
                    int linkedCountryId = Integer.valueOf(borderOnMapEntry.getKey().concat("-")
                            .replace("0".concat(String.valueOf(id)).concat("-"), "")
                            .replace("-", ""));
                    if (annexedCountriesOwnerByCountry.get(i).getCountryId() == linkedCountryId) {
                        if (linkedId != -1) {
                            freeCountry = false;
                            break;
                        }
                        linkedId = annexedCountriesOwnerByCountry.get(i).getCountryId();
                    }
                }
            }

            // annexedCountries.size() == 0
            // linkedId != -1
            // freeCountry == true
            // search country with linkedId
            // if found should update this country too
            if (freeCountry && linkedId != -1) {
                for (int i = countriesOnMap.size() - 1; i >= 0; i--) {
                    if (linkedId == countriesOnMap.get(i).getCountryId()) {
                        ids.add(countriesOnMap.get(i).getCountryId());
                    }
                }
            }
        }

        if (!freeCountry) {
            // if selected country is Annexed
            if (countryOnMap.isAnnexed()) {
                for (int i = countriesOnMap.size() - 1; i >= 0; i--) {
                    CountryOnMap countryOnMapAnnexed = countriesOnMap.get(i);
                    if (countryOnMapAnnexed.isAnnexed() && countryOnMapAnnexed.getAnnexedById() == ownerId) {
                        ids.add(countryOnMapAnnexed.getCountryId());
                    }
                }
                for (int i = annexedCountries.size() - 1; i >= 0; i--) {
                    AnnexedCountry annexedCountry = annexedCountries.get(i);
                    if (annexedCountry.getAnnexedById() == ownerId)
                        ids.add(annexedCountry.getCountryId());
                }
            }
            // if not selected country is annexed
            else {
                // A non-annexed country refreshes all countries the player has annexed.
                PlayerCountry playerCountry = PlayerCountry.getInstance();
                for (int i = countriesOnMap.size() - 1; i >= 0; i--) {
                    CountryOnMap countryOnMapAnnexed = countriesOnMap.get(i);
                    if (countryOnMapAnnexed.isAnnexed() && countryOnMapAnnexed.getAnnexedById() == playerCountry.getId())
                        ids.add(countryOnMapAnnexed.getCountryId());
                }
            }
        }

        // Duplicate ids only save the same record again.
        for (int i = ids.size() - 1; i >= 0; i--) {
            int countryId = ids.get(i);
            for (int j = countriesOnMap.size() - 1; j >= 0; j--) {
                CountryOnMap cOM = countriesOnMap.get(j);
                if (cOM.getCountryId() == countryId) {

                    cOM.setUpdated(false);
                    new DatabaseRepositoryImpl().update(cOM);
                }
            }
        }

        if (bordersOnMap != null) {
            // update borders of selected/annexed countries
            for (int i = bordersOnMap.size() - 1; i >= 0; i--) {
                BorderOnMap borderOnMap = bordersOnMap.get(i);
                String name = borderOnMap.getName().concat("-");
                String searchName = "0".concat(String.valueOf(id)).concat("-");
                // The same "0<id>-" search as getBordersOnMapByCountryId for pair borders, plus
                // names containing "0<id>_" for outer borders.
                if (name.contains(searchName) || borderOnMap.getName().contains("0".concat(String.valueOf(id)).concat("_"))) {
                    borderOnMap.setUpdated(false);
                    DatabaseRepositoryImpl databaseRepository = new DatabaseRepositoryImpl();
                    databaseRepository.update(borderOnMap);
                }

                // update borders of annexed countries
                for (int j = annexedCountries.size() - 1; j >= 0; j--) {
                    AnnexedCountry annexedCountry = annexedCountries.get(j);
                    String name2 = borderOnMap.getName().concat("-");
                    String searchName2 = "0".concat(String.valueOf(annexedCountry.getCountryId())).concat("-");
                    if (name2.contains(searchName2) || borderOnMap.getName().contains("0".concat(String.valueOf(annexedCountry.getCountryId())).concat("_"))) {
                        borderOnMap.setUpdated(false);
                        DatabaseRepositoryImpl databaseRepository = new DatabaseRepositoryImpl();
                        databaseRepository.update(borderOnMap);
                    }
                }
            }
        }
    }

    /**
     * Marks every country and border record as not updated and saves each one, skipping either
     * list when it is null.
     */
    public void updateAll() {

        if (countriesOnMap != null) {
            // update all countries
            for (int i = countriesOnMap.size() - 1; i >= 0; i--) {
                CountryOnMap countryOnMap = countriesOnMap.get(i);

                countryOnMap.setUpdated(false);
                new DatabaseRepositoryImpl().update(countryOnMap);
            }
        }

        if (bordersOnMap != null) {
            // update all borders
            for (int i = bordersOnMap.size() - 1; i >= 0; i--) {
                BorderOnMap borderOnMap = bordersOnMap.get(i);

                borderOnMap.setUpdated(false);
                new DatabaseRepositoryImpl().update(borderOnMap);
            }
        }
    }

    public void saveMapNameGroup(String name, Vector2[] allVertex) {
        new MapNameGroupsAndLinesRepository().save(name, allVertex);
    }

    public void saveAllMapNameGroups() {
        new MapNameGroupsAndLinesRepository().save(mapNameGroupsAndLines);
    }

    public void deleteMapNameGroup(String name) {
        new MapNameGroupsAndLinesRepository().delete(name);
    }

    /**
     * Drops the whole name-group table, not only its rows.
     */
    public void deleteAllMapNameGroups() {
        new MapNameGroupsAndLinesRepository().dropTable();
    }

    /**
     * Action types not listed here do nothing. DEFENCE opens spying on the attacking army without
     * confirmation; every other listed type asks for confirmation before calling cancelCampaign.
     */
    public void onCancelMovementClicked(MilitaryAction action) {
        switch (action.getType()) {
            case DEFENCE -> {
                KievanLog.user("MilitaryCampaignsDataFragment -> user send spies to investigate attacking army");

                Bundle bundle = new BundleUtil().id(action.getCountryId()).get();
                // The event handler reads the isSpy flag and the invasion id along with the
                // country id set by BundleUtil.
                bundle.putBoolean("isSpy", true);
                bundle.putInt("InvasionId", action.getInvasionId());

                GameEngineController.onEvent(EventType.SPY_SABOTAGE, bundle);
            }
            case DIPLOMACY_ASSET, TRADE_ASSET, DEFENSIVE_ALLIANCE ->
                    showConfirmationDiplomacyDialog(action);
            case INVASION, SABOTEUR, ESPIONAGE -> showConfirmationMilitaryDialog(action);
            case ALLIED_ARMY, ALLIED_ARMY_CAME -> showConfirmationAlliedMilitary(action);
            case ALLIED_ARMY_BOT, ALLIED_ARMY_CAME_BOT -> showConfirmationCountryDialog(action);
        }
    }

    /**
     * The cancellation is stored through StorageListener and attached as the dialog's confirm
     * action, so nothing is cancelled until it runs.
     */
    private void showConfirmationDiplomacyDialog(final MilitaryAction action) {
        GameEngineController.onEvent(EventType.DIPLOMACY_CONFIRM_DIALOG,
                new BundleUtil()
                        .mes(R.string.confirmation_cancel_campaign)
                        .confirm(StorageListener.put(() -> cancelCampaign(action)))
                        .get()
        );
    }

    private void showConfirmationMilitaryDialog(final MilitaryAction action) {
        GameEngineController.onEvent(EventType.BASE_CONFIRM_MILITARY,
                new BundleUtil()
                        .mes(R.string.confirmation_cancel_campaign)
                        .confirm(StorageListener.put(() -> cancelCampaign(action)))
                        .get()
        );
    }

    /**
     * After withdrawal an info dialog follows, shown only when the confirm action runs.
     */
    private void showConfirmationAlliedMilitary(final MilitaryAction action) {
        GameEngineController.onEvent(EventType.BASE_CONFIRM_MILITARY,
                new BundleUtil()
                        .mes(R.string.confirmation_sure_to_withdraw_troops)
                        .confirm(StorageListener.put(() -> {
                            cancelCampaign(action);

                            GameEngineController.onEvent(EventType.BASE_INFO,
                                    new BundleUtil()
                                            .mes(R.string.dialog_troops_returning_home)
                                            .get()
                            );
                        }))
                        .get()
        );
    }

    /**
     * The confirm action cancels the bot ally's help and posts a military info message to the
     * messages controller.
     */
    private void showConfirmationCountryDialog(final MilitaryAction action) {
        GameEngineController.onEvent(EventType.COUNTRY_MESSAGE,
                new BundleUtil()
                        .id(action.getCountryId())
                        .mes(R.string.confirmation_sure_no_need_help)
                        .confirm(StorageListener.put(() -> {

                            cancelCampaign(action);

                            Message message = new InfoMessage();
                            message.category = MessageCategory.MILITARY;
                            message.type = MessageType.ALLIED_ARMIES_DONE;
                            message.countryId = 181;
                            message.countryName = "title_allies";
                            message.resType = InfoMessageType.ALLIES_DONE_DUTY.toString();

                            GameEngineController.getInstance().getMessagesController().addMessage(message);
                        }))
                        .get()
        );
    }

    /**
     * Diplomacy types are cancelled by country id and type, allied armies by unique id, and
     * invasion, saboteur and espionage by the whole action through their own controllers.
     */
    private void cancelCampaign(MilitaryAction action) {
        switch (action.getType()) {
            case DIPLOMACY_ASSET, TRADE_ASSET, DEFENSIVE_ALLIANCE -> {
                KievanLog.user("MilitaryCampaignsDataFragment -> user returns " +
                        "trade mission home");
                DiplomacyController.getInstance().cancelMilitaryAction(action.getCountryId(), action.getType());
            }
            case INVASION -> {
                KievanLog.user("MilitaryCampaignsDataFragment -> user returns " +
                        "invasion home");
                GameEngineController.getInstance().getInvasionController().cancelMilitaryAction(action);
            }
            case SABOTEUR -> {
                KievanLog.user("MilitaryCampaignsDataFragment -> user returns " +
                        "saboteurs home");
                GameEngineController.getInstance().getSaboteurController().cancelMilitaryAction(action);
            }
            case ESPIONAGE -> {
                KievanLog.user("MilitaryCampaignsDataFragment -> user returns " +
                        "spies home");
                GameEngineController.getInstance().getSpiesController().cancelMilitaryAction(action);
            }
            case ALLIED_ARMY, ALLIED_ARMY_CAME, ALLIED_ARMY_BOT, ALLIED_ARMY_CAME_BOT ->
                    AlliedArmyController.getInstance().cancelMilitaryAction(action.getUniqueId());
        }
    }

    /**
     * Each call starts a new single-thread executor for one parser task; shutdown() lets that task
     * finish and then ends the thread. The completion callback re-adds every bot invasion, and
     * createNewMovement skips any already on the map.
     */
    public void updateCountryPoints(int countryId) {
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.submit(() -> new ParserForMovementLines().updatePointsList(countryLines, countryId, () -> {
            for (MilitaryAction action : InvasionController.getInstance().getBotActions()) {
                addMovement(action);
            }
        }));
        executorService.shutdown();
    }
}
