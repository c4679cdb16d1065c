package com.garvavo.modernage.controllers;

import android.content.Context;
import android.graphics.Bitmap;

import com.garvavo.modernage.R;
import com.garvavo.modernage.activities.BaseActivity;
import com.garvavo.modernage.enums.ArmyUnitType;
import com.garvavo.modernage.enums.BanditType;
import com.garvavo.modernage.enums.MissionType;
import com.garvavo.modernage.factories.ArmyUnitFactory;
import com.garvavo.modernage.libgdx.model.BanditsOnMap;
import com.garvavo.modernage.libgdx.model.Point;
import com.garvavo.modernage.models.AnnexedCountry;
import com.garvavo.modernage.models.ArmyUnit;
import com.garvavo.modernage.models.Bandits;
import com.garvavo.modernage.models.Invasion;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.observer.GameControllerObserver;
import com.garvavo.modernage.repository.ArmyUnitRepository;
import com.garvavo.modernage.repository.BanditsRepository;
import com.garvavo.modernage.updated.CountryMapUpdate;
import com.garvavo.modernage.utils.DisplayMetricsHelper;
import com.garvavo.modernage.utils.ParserForMovementLines;
import com.garvavo.modernage.utils.RandomHelper;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Single controller for bandits: pirates near the player, pirates far from the player, and
 * robbers. Status runs PENDING to ACTIVE to DEFEATED or HIDDEN. A bandit's id also serves as the
 * COUNTRY_ID of its army units.
 */
public class BanditsController implements GameControllerObserver {

    public static final int PIRATES_FAR_MAX = 2; // Highest number of Pirates (far from Player) that can be in the game at a time
    public static final int BANDITS_PENDING = 0;
    public static final int BANDITS_ACTIVE = 1;
    public static final int BANDITS_DEFEATED = 2;
    public static final int BANDITS_HIDDEN = 3;

    /**
     * Bandit ids are drawn from 1001..2000, above this value, so they never collide with country
     * ids in the shared army-unit table.
     */
    public static final int BANDITS_ID_INDICATOR = 1000;
    /**
     * Robber point keys in the map file are (countryId + 600) + "_" + index. For example, "612_3"
     * is a robber point for country 12. Any prefix below 600 is a pirate point.
     */
    public static final int ROBBERS_ID_INDICATOR = 600;

    private static BanditsController ourInstance;
    private List<Bandits> banditsList;
    private List<BanditsOnMap> banditsOnMapList;
    private Map<String, Integer> warningMessageList;
    private int distanceCoefficientSd = 13;
    private int distanceCoefficientHd = 26;

    // Points
    private static HashMap<String, Point> piratesPointsOnMap; // Dynamic points from the map file for Pirates
    private static HashMap<String, Point> robbersPointsOnMap; // Dynamic points from the map file for Robbers
    private static HashMap<String, Point> centerPointsOnMap; // Dynamic points from the map file for center points
    private Point lastAddedBanditsPoint; // Last available Bandits point on map to display during animation
    private int lastChosenPiratesPoint; // Index of the last chosen point that is used to randomly choose the next point

    private BanditsRepository repository;

    private boolean isRobbersHaveInfluence;

    /**
     * Dropping the singleton makes the next getInstance() reload everything from the repository.
     */
    public void reset() {
        ourInstance = null;
    }

    private BanditsController() {
        repository = new BanditsRepository();

        banditsList = repository.listAll();
        if (banditsList == null) {
            banditsList = new ArrayList<>();
        }

        warningMessageList = new HashMap<>();

        // This must run after banditsList is loaded, because it re-binds each bandit's stored
        // point and builds the on-map list from banditsList.
        loadAndSortPoints();

        ArmyUnitRepository armyUnitRepository = new ArmyUnitRepository();
        // Only active bandits get their units loaded here, because units are created and saved
        // when bandits become active.
        for (Bandits bandits : banditsList) {
            if (bandits.getStatus() == BANDITS_ACTIVE) {
                List<ArmyUnit> units = armyUnitRepository.listAll("COUNTRY_ID", bandits.getBanditsId());
                bandits.setArmyUnits(units);
            }
        }

        checkIfBanditsHaveInfluence();
    }

    public static BanditsController getInstance() {
        if (ourInstance == null) {
            ourInstance = new BanditsController();
        }
        return ourInstance;
    }

    public List<Bandits> getBanditsList() {
        return banditsList;
    }

    /**
     * New bandits start PENDING and count down getDaysLeft() days before they try to appear.
     * Nothing is created while the per-type limit is reached.
     */
    public synchronized void createBandits(BanditType banditType) {
        if (isActiveBanditsMaximum(banditType)) return;
        int daysLeft = getDaysLeft(banditType);

        int banditsId = generateUniqueId();
        Bandits bandits = new Bandits(banditsId, banditType, daysLeft);
        banditsList.add(bandits);
        repository.save(bandits);
    }

    public Bandits getBanditsById(int id) {
        for (Bandits bandits : banditsList) {
            if (bandits.getBanditsId() == id) return bandits;
        }
        return null;
    }

    /*
    Creates army units for each bandit. Army units are being increased overtime gradually.
    */
    private List<ArmyUnit> createArmyUnits(BanditType banditType, int id) {
        List<ArmyUnit> armyUnits = new ArrayList<>();

        if (banditType.equals(BanditType.PIRATES_NEAR) || banditType.equals(BanditType.PIRATES_FAR)) {
            // Pirates get one warship stack of 5..50 units. The upper bound is included.
            int amount = RandomHelper.randomBetween(5, 50);
            armyUnits.add(ArmyUnitFactory.buildUnit(ArmyUnitType.WARSHIP, String.valueOf(amount), id));
        } else {
            // if Terrorists

            double strengthPercent = RandomHelper.randomBetween(80, 90);

            BigInteger playerTotalMilitary = PlayerCountry.getInstance().getMilitaryTotalPotential();
            // Military potential of all the Player's areas except colonies in different continents
            BigInteger playerMilitary = playerTotalMilitary.subtract(PlayerCountry.getInstance().getMilitaryPotential(false, null));

            // Extra Military potential of the Player that is not involved
            BigInteger playerExtraMilitary = playerMilitary.divide(BigInteger.TEN);

            // Final Potential of the Terrorist
            BigDecimal terroristsMilitaryPower = new BigDecimal(playerExtraMilitary).multiply(new BigDecimal((100 - strengthPercent) / 100));

            // The power factor is (100 - strengthPercent) / 100, which gives 0.10..0.20. For
            // example, a player military of 1,000,000 gives 100,000 extra. At 85 percent that
            // becomes 15,000 power, which is divided by the default swordsman strength and rounded
            // down.
            BigDecimal amount = terroristsMilitaryPower.divide(new BigDecimal(ArmyUnitFactory.getDefaultStrengthForType(ArmyUnitType.SWORDSMAN)), 0, RoundingMode.DOWN);
            // Robbers always get at least 100 swordsmen, however weak the player is.
            amount = amount.max(new BigDecimal(100));

            armyUnits.add(ArmyUnitFactory.buildUnit(ArmyUnitType.SWORDSMAN, String.valueOf(amount), id));
        }

        return armyUnits;
    }

    /*
    Increases army units for the specific unit type depending of the years passed. The longer Bandits are alive, the
    more units they receive.
     */
    private void increaseArmy(List<ArmyUnit> armyUnits, BanditType banditType, int yearsPassed) {
        for (ArmyUnit au : armyUnits) {
            // Amounts are parsed as int here, so stored unit amounts must stay within int range.
            au.setAmount(increaseArmyUnit(banditType, Integer.valueOf(au.getAmount()), yearsPassed));
        }
    }

    /**
     * Growth rates are 5% in years 1..30, 3% in years 31..100 and 1% after that. The year value 0
     * means no change. The (long) cast truncates, so 1000 becomes 1050, but 19 stays 19 at 5%
     * because 0.95 truncates to 0.
     */
    private String increaseArmyUnit(BanditType banditType, long amount, int yearsPassed) {
        if (yearsPassed != 0) {
            if (yearsPassed > 0 && yearsPassed <= 30) {
                amount = amount + (long) (amount * 0.05);
            } else if (yearsPassed > 30 && yearsPassed <= 100) {
                amount = amount + (long) (amount * 0.03);
            } else {
                amount = amount + (long) (amount * 0.01);
            }
        }

        return String.valueOf(amount);
    }

    /**
     * This counts the difference in calendar years, not elapsed 365-day periods. A start in the
     * last month of one year and a current date in the first month of the next give 1.
     */
    private int getYearsPassed() {
        Calendar startDate = CalendarController.getInstance().getStartDate();
        int startYear = startDate.get(Calendar.YEAR);
        int currentYear = CalendarController.getInstance().getCurrentDate().get(Calendar.YEAR);
        return currentYear - startYear;
    }

    private boolean isActiveBanditsMaximum(BanditType banditType) {
        // This counts PENDING (0) and ACTIVE (1) bandits only. Defeated and hidden ones do not
        // block new ones. Near pirates and robbers are limited to one at a time, far pirates to
        // PIRATES_FAR_MAX.
        int banditsCount = getPresentBanditsAmountByType(banditType);
        switch (banditType) {
            case PIRATES_NEAR:
                if (banditsCount > 0) return true;
                break;
            case PIRATES_FAR:
                if (banditsCount >= PIRATES_FAR_MAX) return true;
                break;
            case ROBBERS:
                if (banditsCount > 0) return true;
                break;
        }

        return false;
    }
    private int getPresentBanditsAmountByType(BanditType banditType) {
        int counter = 0;
        for (Bandits bandits : banditsList) {
            if (bandits.getType().equals(banditType) && (bandits.getStatus() == BANDITS_PENDING || bandits.getStatus() == BANDITS_ACTIVE)) {
                counter ++;
            }
        }
        return counter;
    }

    @Override
    public synchronized void dayChangedEvent(Date date) {
        boolean updateNeeded;
        for (int i = 0; i < banditsList.size(); i++) {
            updateNeeded = false;
            Bandits bandits = banditsList.get(i);

            // For pending bandits, daysLeft is a countdown. The decrement and the activation check
            // happen on the same day, so activation fires on the day the countdown reaches 0.
            if (bandits.getStatus() == BANDITS_PENDING && bandits.getDaysLeft() > 0) {
                bandits.decreaseDays();
                updateNeeded = true;
            }
            if (bandits.getStatus() == BANDITS_PENDING && bandits.getDaysLeft() <= 0) {
                setBanditsActive(bandits);
                updateNeeded = true;
            } else if (bandits.getStatus() == BANDITS_ACTIVE) {
                // For active bandits, daysLeft is reused as days alive. Every 365th day the army
                // grows, with the year count as the growth tier.
                bandits.increaseDays();

                // Increases army yearly
                if (bandits.getDaysLeft() % 365 == 0) {
                    int yearsPassed = bandits.getDaysLeft() / 365;
                    increaseArmy(bandits.getArmyUnits(), bandits.getType(), yearsPassed);
                }
                updateNeeded = true;
            }

            if (updateNeeded) {
                repository.update(bandits);
            }
        }

        // Each warning message is keyed by its text, so near and far pirates share one entry, and
        // a new appearance resets it to 3. Starting at 3, the value is 2 after the activating day
        // and is removed three day changes later.
        Iterator it = warningMessageList.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Integer> element = (Map.Entry<String, Integer>) it.next();

            if (element.getValue() == 0) {
                NewsController.getInstance().removeTopMessage();
                BaseActivity.isBandit = false;
                it.remove();
            }

            if (element.getValue() > 0) {
                // Replacing the value of an existing key is not a structural change, so the
                // iterator stays valid.
                warningMessageList.put((String) element.getKey(), element.getValue() - 1);
            }
        }
    }

    private boolean setBanditsActive(Bandits bandits) {
        boolean updateNeeded;

        // getPoint() returns null when no free point exists for the bandit type.
        Point point = getPoint(bandits.getType());
        if (point == null) {
            // Restart countdown for pending bandits if cannot set them active
            bandits.setStatus(BANDITS_PENDING);

            int coolDown = getCoolDown(bandits.getType());
            // With no free point, the appearance is postponed by 365 days plus a fresh random
            // delay for the type.
            bandits.setDaysLeft(RandomHelper.randomBetween(coolDown, coolDown + getDaysLeft(bandits.getType())));

            updateNeeded = false;
        } else {
            // Country center keys are "0" followed by the country id.
            Point cityPoint = centerPointsOnMap.get("0" + PlayerCountry.getInstance().getId()); // Tmp point for city point

            bandits.setStatus(BANDITS_ACTIVE);
            bandits.setPoint(point);
            // Travel time is distance to the player's center divided by 13 (standard graphics) or
            // 26 (high quality). For example, a distance of 260 gives 20 or 10 days.
            bandits.setTravellingDays(getLength(bandits.getPoint(), cityPoint) / getDistanceCoefficient());
            // This is kept for the appearance animation, see getLastBanditsPoint().
            lastAddedBanditsPoint = point;

            List<ArmyUnit> armyUnits = createArmyUnits(bandits.getType(), bandits.getBanditsId());
            bandits.setArmyUnits(armyUnits);

            addBanditsOnMap(bandits);
            // Must run after the status is ACTIVE so that new robbers set the influence flag.
            checkIfBanditsHaveInfluence();

            new ArmyUnitRepository().saveAll(armyUnits);

            // Notifies player about the appeared bandits
            Context context = GameEngineController.getContext();
            if (context instanceof CountryMapUpdate) {
                ((CountryMapUpdate) context).addBanditsOnMap(bandits.getBanditsId());
            }
            ((BaseActivity) GameEngineController.getContext()).notifyBanditsHaveAppeared(bandits.getType());

            TimerController.getInstance().startBanditNotification();

            // Three days of warning before the top news message is removed in dayChangedEvent().
            warningMessageList.put(getWarningMessageByType(bandits.getType()), 3);

            MissionsController.getInstance().updateChallengeAvailability(null);

            updateNeeded = true;
        }

        return updateNeeded;
    }

    /*
        Removes bandits from the map, the list and the repositories.
     */
    public void deleteBandits(int banditsId) {
        Bandits bandits = getBanditsById(banditsId);
        BanditsOnMap banditsOnMap = getBanditsOnMapById(banditsId);

        // The bandit is removed from the map view, the list and both repositories. Army units are
        // deleted under the bandit id, matching how they were saved.
        if (banditsOnMap != null) deleteBanditsOnMap(banditsOnMap);
        if (bandits != null) {
            banditsList.remove(bandits);
            new BanditsRepository().delete(banditsId);
            new ArmyUnitRepository().delete(banditsId);
        }
    }

    /**
     * The id must belong to a bandit that is shown on the map, because both lookups are
     * dereferenced without checks.
     */
    public void defeatBandits(int id) {
        Bandits bandits = getBanditsById(id);
        if (bandits.getType().equals(BanditType.PIRATES_NEAR) || bandits.getType().equals(BanditType.ROBBERS)) {
            setBanditsCoolDownByType(bandits.getType());
        } else if (bandits.getType().equals(BanditType.PIRATES_FAR)) {
            // This count runs before the status becomes DEFEATED, so it includes this bandit, and
            // it also counts pending and hidden ones. With two far pirates present, defeating one
            // starts the cooldown. With one present, it does not.
            int counter = getBanditsAmountByType(bandits.getType());
            if (counter >= BanditsController.PIRATES_FAR_MAX) {
                setBanditsCoolDownByType(bandits.getType());
            }
        }

        bandits.setStatus(BANDITS_DEFEATED);

        // Sets bandits status 'Defeated' on the map
        BanditsOnMap banditsOnMap = getBanditsOnMapById(id);
        banditsOnMap.setStatus(BANDITS_DEFEATED);

        repository.update(bandits);

        Context context = GameEngineController.getContext();
        if (context instanceof CountryMapUpdate) {
            ((CountryMapUpdate) context).changeBanditsStatus(id, BANDITS_DEFEATED);
        }

        checkIfBanditsHaveInfluence();

        MissionsController.getInstance().checkBanditsMissionForCompletion(bandits.getType());
    }

    /* --------------
    The implementation of moving Bandits along the map
    -------------- */
    public void loadAndSortPoints() {
        // The static point maps are rebuilt on every call.
        ParserForMovementLines parserForMovementLines = new ParserForMovementLines();

        HashMap<String, Point> pointsAll = parserForMovementLines.loadPointsFromTxt();

        centerPointsOnMap = new HashMap<>();
        piratesPointsOnMap = new HashMap<>();
        robbersPointsOnMap = new HashMap<>();

        // Filling maps with the corresponding points (center points, Pirates' and Terrorists' points)
        // Sorting points by bandits types
        for (Map.Entry<String, Point> pointEntry : pointsAll.entrySet()) {
            // A key starting with "0" that has no "_" is a country center point. Other keys are
            // ignored.
            int indexAllZeros = pointEntry.getKey().indexOf("0");

            if (pointEntry.getKey().contains("_")){
                // The prefix before "_" must be numeric, or Integer.valueOf throws.
                int banditsId = Integer.valueOf(pointEntry.getKey().substring(0, pointEntry.getKey().indexOf("_")));
                // Checks if the point is for Pirates
                if (banditsId < ROBBERS_ID_INDICATOR) {
                    piratesPointsOnMap.put(pointEntry.getKey(), pointEntry.getValue());
                } else {
                    robbersPointsOnMap.put(pointEntry.getKey(), pointEntry.getValue());
                }
            } else if (indexAllZeros == 0){ // Checks if the point starts from zero; means the point is country point, not the border point
                centerPointsOnMap.put(pointEntry.getKey(), pointEntry.getValue());
            }
        }

        // Sets bandits points depending on the loaded coordinates
        for (Bandits bandits : banditsList) {
            // Stored points are replaced with the freshly parsed Point that has the same id, so
            // coordinates follow the current map file. A pointId of the text "null" counts as no
            // point.
            if (bandits.getPoint().pointId != null && !bandits.getPoint().pointId.equals("null")) {
                bandits.setPoint(pointsAll.get(bandits.getPoint().pointId));
                repository.update(bandits);
            }
        }

        if (lastAddedBanditsPoint != null) {
            lastAddedBanditsPoint = pointsAll.get(lastAddedBanditsPoint.pointId);
        }

        initializeBanditsOnMapList();
    }

    /*
      Chooses a free point on the map for the given bandits type.
     */
    private Point getPoint(BanditType banditType) {
        // Pirate requests return null when no free point exists. When no list applies, the
        // default new Point() is returned.
        Point pointOnMap = new Point();

        // Logic for Terrorists
        if (banditType.equals(BanditType.ROBBERS)) {
            List<Point> robbersRandomPoints = new ArrayList<>();

            // Chooses Country randomly and then from available points on the map
            List<Integer> availableCountries = getAllPlayerCountryIdsAvailableForRobbers();
            // A null result keeps robbers pending, see setBanditsActive().
            if (availableCountries.size() == 0) return null;

            int chosenCountry = availableCountries.get(RandomHelper.randomBetween(0, availableCountries.size() - 1));

            // Loop through available points for this country
            for (Map.Entry<String, Point> robbersPointEntry : robbersPointsOnMap.entrySet()) {
                String banditId = robbersPointEntry.getKey().substring(0, robbersPointEntry.getKey().indexOf("_"));
                // This compares as strings. For example, "612" becomes "12" and is matched against
                // the chosen country id.
                String countryId = String.valueOf(Integer.valueOf(banditId) - ROBBERS_ID_INDICATOR); // Subtracts 600 prefix created for Robbers

                // Checks if the Country has available Points
                if (countryId.equals(String.valueOf(chosenCountry))) {
                    // Checks if there are any points available on the map that were not used before
                    if (!isUsedPoint(robbersPointEntry.getValue())) {
                        robbersRandomPoints.add(robbersPointEntry.getValue());
                    }
                }
            }
            if (robbersRandomPoints.size() == 0) return null;

            // Returns random Point from the available terrorists' points, randomBetween = high number included
            return robbersRandomPoints.get(RandomHelper.randomBetween(0,robbersRandomPoints.size() - 1));

        } else {
            // Logic for Pirates
            // Center country point
            Point cityPoint = centerPointsOnMap.get("0" + PlayerCountry.getInstance().getId());

            List<Point> piratesPoints = new ArrayList<>(piratesPointsOnMap.values());

            List<Point> nearPiratesPoints = new ArrayList<>();
            List<Point> farPiratesPoints = new ArrayList<>();

            // Sorting list of Pirates points from the nearest to farthest
            Collections.sort(piratesPoints, (point, t1) -> getLength(point, cityPoint) - getLength(t1, cityPoint));

            Point prevPoint;
            Point nextPoint;
            for (int i = 0; i < piratesPoints.size(); i++) {
                Point tmpPoint = piratesPoints.get(i);
                // The four points nearest the player's center are near-pirate candidates if they
                // are free.
                if (i < 4 && !isUsedPoint(tmpPoint)) {
                    // Fills in Near Object
                    nearPiratesPoints.add(tmpPoint);
                } else if (!isUsedPoint(tmpPoint)) {
                    // Far point is only taken if its neighbours in the sorted list are not used
                    prevPoint = null;
                    nextPoint = null;

                    // Index 4 has no previous-neighbour check, so a used near point at index 3
                    // does not block it.
                    if (i > 4) {
                        prevPoint = piratesPoints.get(i - 1);
                    }
                    if (i < piratesPoints.size() - 1) {
                        nextPoint = piratesPoints.get(i + 1);
                    }

                    // Adds tmpPoint
                    if (!(prevPoint != null && isUsedPoint(prevPoint))
                            && !(nextPoint != null && isUsedPoint(nextPoint))) {
                        farPiratesPoints.add(piratesPoints.get(i));
                    }
                }
            }

            // Returns random Point from the available pirates' points, randomBetween = high number included
            if (banditType.equals(BanditType.PIRATES_NEAR)) {
                if (nearPiratesPoints.size() == 0) return null;
                pointOnMap = nearPiratesPoints.get(RandomHelper.randomBetween(0,nearPiratesPoints.size() - 1));
            } else if (banditType.equals(BanditType.PIRATES_FAR)) {
                if (farPiratesPoints.size() == 0) return null;
                pointOnMap = farPiratesPoints.get(RandomHelper.randomBetween(0,farPiratesPoints.size() - 1));
            }
        }

        return pointOnMap;
    }

    /*
    Finds all the Countries that the Player can be attacked by Robbers
     */
    private List<Integer> getAllPlayerCountryIdsAvailableForRobbers() {
        List<Integer> allCountryIds = new ArrayList<>();
        List<Integer> availableCountries = new ArrayList<>();

        // Player's country ID
        allCountryIds.add(PlayerCountry.getInstance().getId());

        // All annexed colonies IDs
        List<AnnexedCountry> annexedCountries = AnnexationController.getInstance().getAnnexedByCountryId(PlayerCountry.getInstance().getId());
        for (AnnexedCountry annexedCountry : annexedCountries) {
            allCountryIds.add(annexedCountry.getCountryId());
        }
        for (Integer countryId : allCountryIds) {
            int robbersCountryId = countryId + ROBBERS_ID_INDICATOR;
            // A country qualifies only if its first robber point exists. For example, country 12
            // needs the key "612_0".
            if (robbersPointsOnMap.containsKey(robbersCountryId + "_0")) availableCountries.add(countryId);
        }

        return availableCountries;
    }

    /*
    Checks if Bandits point on the map is already occupied by other Bandits or not.
     */
    private synchronized boolean isUsedPoint(Point point) {
        for (Bandits bandits: banditsList) {
            // Pending and hidden bandits do not occupy a point. Points are compared by
            // coordinates, not by identity.
            if ((bandits.getStatus() == BANDITS_ACTIVE || bandits.getStatus() == BANDITS_DEFEATED)
                    && bandits.getPoint().x == point.x && bandits.getPoint().y == point.y) {
                return true;
            }
        }
        return false;
    }

    /*
    Counts the distance between two points
     */
    private static int getLength(Point A, Point B) {
        try {
            // This is the Euclidean distance truncated to int. For example, (0,0) to (3,4) gives
            // 5, and (0,0) to (1,1) gives 1. A null point throws inside the try and yields 0.
            return (int) Math.sqrt(Math.pow(A.x - B.x, 2) + Math.pow(A.y - B.y, 2));
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    private void initializeBanditsOnMapList() {
        banditsOnMapList = new ArrayList<>();
        for (Bandits bandits : banditsList) {
            if (bandits.getStatus() == BANDITS_ACTIVE || bandits.getStatus() == BANDITS_DEFEATED) {
                banditsOnMapList.add(new BanditsOnMap(bandits.getBanditsId(), bandits.getStatus(), bandits.getType(), bandits.getPoint()));
            }
        }
    }

    private void addBanditsOnMap(Bandits bandits) {
        if (bandits.getStatus() == BANDITS_ACTIVE) {
            BanditsOnMap banditsOnMap = new BanditsOnMap(bandits.getBanditsId(), bandits.getStatus(),
                    bandits.getType(), bandits.getPoint());
            banditsOnMapList.add(banditsOnMap);
        }
    }

    private void deleteBanditsOnMap(BanditsOnMap banditsOnMap) {
        // Removes the bandits from the map view and from the map list
        Context context = GameEngineController.getContext();
        if (context instanceof CountryMapUpdate) {
            ((CountryMapUpdate) context).deleteBanditsFromMap(banditsOnMap.getBanditsId());
        }
        banditsOnMapList.remove(banditsOnMap);
    }

    public void removeRobbersOnRestoredCountry(int countryId) {
        List<Integer> hiddenBanditsIdList = new ArrayList<>();

        // Retrieves bandits with Robbers type
        for (Bandits bandits : banditsList) {
            // Pending robbers are skipped because they have no map point to parse yet.
            if (bandits.getType().equals(BanditType.ROBBERS) && bandits.getStatus() != BANDITS_PENDING) {
                String banditsPoint = bandits.getPoint().pointId;
                int id = Integer.valueOf(banditsPoint.substring(0, banditsPoint.indexOf("_")));
                int realCountryId = id - ROBBERS_ID_INDICATOR; // Subtracts 600 prefix created for Robbers

                if (realCountryId == countryId) {
                    hiddenBanditsIdList.add(bandits.getBanditsId());
                }
            }
        }

        // The ids are collected first because deleteBandits() removes entries from banditsList,
        // and that would break the for-each loop above.
        for (int banditId : hiddenBanditsIdList) {
            List<Invasion> invasions = InvasionController.getInstance().getInvasionsOnCountry(banditId);

            // If invasions target the robbers, they are hidden instead of deleted, and the armies
            // sent against them are returned.
            if (invasions.size() > 0) {
                // Hides Terrorists from the map if there are any interactions with them
                deleteBanditsOnMap(getBanditsOnMapById(banditId));

                Bandits bandits = getBanditsById(banditId);
                bandits.setStatus(BANDITS_HIDDEN);
                repository.update(bandits);

                boolean isAttack = false;
                for (Invasion invasion : invasions) {
                    if (invasion.getIsAttack() == 1) isAttack = true;
                }

                // Sets cooldown only if there is at least 1 attack planned on bandits
                if (isAttack) setBanditsCoolDownByType(bandits.getType());

                returnAllInvasionsOnBandits(banditId);
            } else {
                // Sets cooldown for all types of Bandits
                setBanditsCoolDownByType(getBanditsById(banditId).getType());

                // Deletes immediately from the game because there are no interactions with the bandits
                deleteBandits(banditId);
            }

            // This runs once for each robber group removed.
            MissionsController.getController().completionMissionTutorial(MissionType.TUTORIAL_DESTROY_TERRORISTS);
        }
    }

    /*
        Returns all armies from the Player's army camps which were sent to Robber Country
     */
    private void returnAllInvasionsOnBandits(int robberCountryId) {
        for (Invasion invasion: InvasionController.getInstance().getInvasions()) {
            if (invasion.getTargetCountryId() == robberCountryId) {
                InvasionController.getInstance().returnInvasionOnBandits(invasion);
            }
        }
    }

    /* --------------
    The implementation of moving Bandits along the map. END
    -------------- */

    public List<BanditsOnMap> getBanditsOnMapList() {
        return banditsOnMapList;
    }

    public BanditsOnMap getBanditsOnMapById(int id) {
        for (BanditsOnMap banditsOnMap : banditsOnMapList) {
            if (banditsOnMap.getBanditsId() == id) return banditsOnMap;
        }
        return null;
    }

    public BigInteger getBanditsPotential(int banditsId) {
        BigInteger bp = BigInteger.ZERO;

        for (Bandits bandits : banditsList) {
            if (bandits.getBanditsId() == banditsId) {
                for (ArmyUnit au : bandits.getArmyUnits()) {
                    long amount = Long.parseLong(au.getAmount());
                    double strength = au.getStrength() * amount;
                    // Each unit contributes strength × amount truncated to long. For example, 100
                    // units of strength 2.5 add 250.
                    bp = bp.add(BigInteger.valueOf((long) strength));
                }
            }
        }
        return bp;
    }

    public synchronized boolean isRobbersHaveInfluence() {
        return isRobbersHaveInfluence;
    }

    /*
    Updates whether any active Robbers have influence
     */
    public void checkIfBanditsHaveInfluence() {
        // Only active robbers set the flag. Pirates never do.
        isRobbersHaveInfluence = false;
        for (int i = 0; i < banditsList.size(); i++) {
            checkIfSpecificBanditsHaveInfluence(banditsList.get(i));
        }
    }

    /**
     * Side effect: this can set the shared flag to true but never clears it, so lookups through
     * getBanditsWithInfluencePoint() may also raise it.
     */
    public boolean checkIfSpecificBanditsHaveInfluence(Bandits bandits) {
        if (bandits.getStatus() == BANDITS_ACTIVE && bandits.getType().equals(BanditType.ROBBERS)) {
            isRobbersHaveInfluence = true;
            return true;
        }

        return false;
    }

    public String getBanditsNameByType(BanditType banditType) {
        String name = null;
        Context context = GameEngineController.getContext();
        switch (banditType) {
            case ROBBERS:
                name = context.getString(R.string.bandits_title_terrorists);
                break;
            default:
                name = context.getString(R.string.bandits_title_pirates);
                break;
        }
        return name;
    }

    /*
        Returns the Flag of the bandit
     */
    public Bitmap getBanditsEmblemById(int banditsId) {
        Bandits bandits = getBanditsById(banditsId);
        if (bandits == null) return getEmblemBitmapByType(BanditType.PIRATES_FAR); // Falls back to the Pirates emblem when the Bandits are not found
        return getEmblemBitmapByType(bandits.getType());
    }

    /*
        Returns the Flag of the bandit by type
     */
    public Bitmap getEmblemBitmapByType(BanditType banditType) {
        Bitmap emblem = null;
        DisplayMetricsHelper displayMetricsHelper = GameEngineController.getDisplayMetrics();

        switch (banditType) {
            case PIRATES_NEAR:
            case PIRATES_FAR:
                emblem = displayMetricsHelper.getBitmap("emblem_pirates");
                break;
            case ROBBERS:
                emblem = displayMetricsHelper.getBitmap("emblem_robbers");
                break;
        }
        return emblem;
    }

    private int getDaysLeft(BanditType banditType) {
        int daysLeft = 0;
        switch (banditType) {
            case PIRATES_NEAR:
                // Initial countdowns are 1..180 days for near pirates and 1..360 for far pirates.
                // Both bounds are included.
                daysLeft = RandomHelper.randomBetween(1, 180);
                break;
            case ROBBERS:
                // Robbers appear more frequently during the first two years of the game
                if (getYearsPassed() < 2) daysLeft = RandomHelper.randomBetween(1, 180);
                else daysLeft = RandomHelper.randomBetween(1, 360);
                break;
            case PIRATES_FAR:
                daysLeft = RandomHelper.randomBetween(1, 360);
                break;
        }
        return daysLeft;
    }

    public int getCoolDown(BanditType banditType) {
        int cooldown = 0;
        switch (banditType) {
            case PIRATES_NEAR:
            case ROBBERS:
            case PIRATES_FAR:
                // Every type uses the same cooldown of 365 days. This also sets the base delay
                // when an appearance is postponed.
                cooldown = 365;
                break;
        }
        return cooldown;
    }

    private void setBanditsCoolDownByType(BanditType banditType) {
        switch (banditType) {
            case PIRATES_NEAR:
                EventController.getInstance().setPiratesNearPlayerCoolDown(getCoolDown(banditType));
                break;
            case ROBBERS:
                EventController.getInstance().setRobbersCoolDown(getCoolDown(banditType));
                break;
            case PIRATES_FAR:
                EventController.getInstance().setPiratesFarFromPlayerCoolDown(getCoolDown(banditType));
                break;
        }
    }

    public String getWarningMessageByType(BanditType banditType) {
        String warningMessage = null;
        Context context = GameEngineController.getContext();
        switch (banditType) {
            case PIRATES_NEAR:
            case PIRATES_FAR:
                warningMessage = context.getString(R.string.bandits_warning_pirates_appearance);
                break;
            case ROBBERS:
                warningMessage = context.getString(R.string.bandits_warning_terrorists_appearance);
                break;
        }
        return warningMessage;
    }

    /*
    Returns last added Bandits Point. Is used to display during animation to shows appearance of the bandits on map.
     */
    public Point getLastBanditsPoint(BanditType banditType) {
        Point point = null;

        // Once set, the last added point is returned even after those bandits are defeated or
        // removed. It is re-bound to the current map file in loadAndSortPoints().
        if (lastAddedBanditsPoint != null) {
            point = lastAddedBanditsPoint;
        } else {
            point = getCenterPointOnMapByType(banditType);
        }

        return point;
    }

    /*
    Returns any bandits center Point that is on the map.
     */
    public Point getCenterPointOnMapByType(BanditType banditType) {
        Point point = null;
        for (Bandits bandits : banditsList) {
            if (bandits.getStatus() == BANDITS_ACTIVE) {
                if (bandits.getType().equals(banditType)) {
                    point = bandits.getPoint();
                    break;
                } else if (banditType.equals(BanditType.PIRATES_NEAR) || banditType.equals(BanditType.PIRATES_FAR)) {
                    if (bandits.getType().equals(BanditType.PIRATES_NEAR) || bandits.getType().equals(BanditType.PIRATES_FAR)) {
                        return bandits.getPoint();
                    }
                }
            }
        }
        return point;
    }

    /*
    Returns center Point for Pirates or Robbers that were added to the map previously and that has influence.
     */
    public Point getBanditsWithInfluencePoint(BanditType banditType) {
        Point point = null;
        for (Bandits bandits : banditsList) {
            // For pirate requests, only active robbers can qualify, because
            // checkIfSpecificBanditsHaveInfluence() accepts robbers only. This therefore returns
            // null for pirates.
            if (banditType.equals(BanditType.PIRATES_NEAR) || banditType.equals(BanditType.PIRATES_FAR)) {
                if ((bandits.getType().equals(BanditType.PIRATES_NEAR) || bandits.getType().equals(BanditType.PIRATES_FAR))
                        && checkIfSpecificBanditsHaveInfluence(bandits)) {
                    return bandits.getPoint();
                }
            } else if (bandits.getType().equals(banditType) && checkIfSpecificBanditsHaveInfluence(bandits)) {
                point = bandits.getPoint();
                break;
            }
        }
        return point;
    }

    // QUANTITY OF PIRATES AND TERRORISTS IN THE WORLD
    public int getBanditsAmountByType(BanditType banditType) {
        int counter = 0;
        for (Bandits bandits : banditsList) {
            // This counts pending, active and hidden bandits, excluding only defeated ones.
            if (bandits.getStatus() != BANDITS_DEFEATED) {
                if (bandits.getType().equals(banditType)) {
                    counter++;
                }
            }
        }
        return counter;
    }

    // QUANTITY OF PIRATES AND TERRORISTS IN THE WORLD THAT APPEARED ON MAP
    public int getActiveBanditsAmountByType(BanditType banditType) {
        int counter = 0;
        for (Bandits bandits : banditsList) {
            if (bandits.getStatus() == BANDITS_ACTIVE) {
                if (bandits.getType().equals(banditType)) {
                    counter++;
                }
            }
        }
        return counter;
    }

    // Generates ID for the Bandits
    private int generateUniqueId() {
        int id;
        do {
            // This draws from 1001..2000 with both bounds included, so at most 1000 ids exist. The
            // loop only ends once a free one is found, so banditsList must never hold all of them.
            id = RandomHelper.randomBetween(BANDITS_ID_INDICATOR + 1, BANDITS_ID_INDICATOR * 2); // Adds BANDITS_ID_INDICATOR to avoid intersections with Countries IDs
        } while (idNotUnique(id));

        return id;
    }

    private boolean idNotUnique(int id) {
        boolean isNotUnique = false;
        for (int i = 0; i < banditsList.size(); i++) {
            if (id == banditsList.get(i).getBanditsId()) {
                isNotUnique = true;
                break;
            }
        }
        return isNotUnique;
    }

    public boolean isActivePiratesAmountNotNull() {
        for (Bandits bandits : banditsList) {
            if (!bandits.getType().equals(BanditType.ROBBERS) && bandits.getStatus() == BANDITS_ACTIVE) {
                return true;
            }
        }
        return false;
    }

    // Active pirates are cycled in order of their travelling days
    public Point getNextPiratesPoint() {
        List<Bandits> piratesOnMapList = new ArrayList<>();

        for (Bandits bandits : banditsList) {
            if (!bandits.getType().equals(BanditType.ROBBERS) && bandits.getStatus() == BANDITS_ACTIVE) {
                piratesOnMapList.add(bandits);
            }
        }
        Collections.sort(piratesOnMapList, (p1, p2) -> p1.getTravellingDays() - p2.getTravellingDays());

        if (lastChosenPiratesPoint >= piratesOnMapList.size()) {
            resetLastChosenPoint();
        }

        Point point = piratesOnMapList.get(lastChosenPiratesPoint).getPoint();
        lastChosenPiratesPoint++;

        return point;
    }

    public void resetLastChosenPoint() {
        lastChosenPiratesPoint = 0;
    }

    private int getDistanceCoefficient() {
        int distanceCoefficient;
        // The high-quality coefficient is double the standard one. For the same trip, the numbers
        // are 26 and 13.
        if (UserSettingsController.isHighQualityGraphics()) {
            distanceCoefficient = distanceCoefficientHd;
        } else {
            distanceCoefficient = distanceCoefficientSd;
        }
        return distanceCoefficient;
    }
}
