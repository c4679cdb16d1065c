/*
 * Keeps the player's ministry spending, statistics and world rank positions up to date. Department
 * levels for a country are read from a JSON source, and gold spending per ministry is cached in
 * fields. A day-change event starts background tasks that recompute police, sport and environment
 * statistics and the education, science, health, housing and sport ranks. The statistics are
 * written to the database and the ranks to shared preferences, and listeners are notified when
 * each task finishes. All calculations read the PlayerCountry singleton and the per-country tables
 * in CountryStatisticsConstants, indexed by each country's id. A new round starts only after every
 * task from the previous round has finished.
 */
package com.garvavo.modernage.controllers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.garvavo.modernage.CountryStatisticsConstants;
import com.garvavo.modernage.enums.MinistriesType;
import com.garvavo.modernage.factories.MinistryBuildingFactory;
import com.garvavo.modernage.models.Country;
import com.garvavo.modernage.models.Ministries;
import com.garvavo.modernage.models.MinistryBuilding;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.models.Statistics;
import com.garvavo.modernage.observer.GameControllerObserver;
import com.garvavo.modernage.repository.DatabaseHelper;
import com.garvavo.modernage.updated.MinistryStatisticsUpdated;
import com.garvavo.modernage.utils.JSONParserForMapConnectionLines;
import com.garvavo.modernage.utils.KievanLog;
import com.garvavo.modernage.utils.UpdatesListener;
import com.garvavo.modernage.widgets.CustomSeekBarView;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MinistriesController implements GameControllerObserver {

    /**
     * Keys for the rank positions saved in the "SharedPrefs2" preferences, written by the
     * calculations below and read by getRate. Changing any key string loses the rank already saved
     * under the old key.
     */
    public static final String SCIENCE_RATE_POSITION = "ScienceRatePosition";
    public static final String HEALTH_RATE_POSITION = "HealthRatePosition";
    public static final String POLICE_RATE_POSITION = "PoliceRatePosition";
    public static final String EDUCATION_RATE_POSITION = "EducationRatePosition";
    public static final String SPORT_RATE_POSITION = "SportRatePosition";
    public static final String HOUSE_COMMUNAL_RATE_POSITION = "HouseCommunalRatePositio";
    /**
     * Lazily built by getInstance and cleared by reset.
     */
    private static MinistriesController ourInstance;

    /**
     * Runs one ministry's recalculation off the main thread and then notifies listeners. An
     * AsyncTask instance can be executed only once, so dayChangedEvent creates new instances for
     * every round.
     */
    static class Update extends AsyncTask<Void, Void, Void> {
        /**
         * Zero-based month as returned by Date.getMonth, and the full year (getYear plus 1900).
         * Both pass through to the database write to pick the next due period.
         */
        int month;
        int year;
        MinistriesType.Ministries ministry;

        public Update(int month, int year, MinistriesType.Ministries ministry) {
            this.month = month;
            this.year = year;
            this.ministry = ministry;
        }

        /**
         * Uses SCIENCE only to reach the default branch of doInBackground, which recomputes all
         * the rank positions. Listeners are then notified with SCIENCE.
         */
        public Update() {
            this.month = 0;
            this.year = 0;
            this.ministry = MinistriesType.Ministries.SCIENCE;
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // Only POLICE, SPORT and ENVIRONMENT have their own calculation. Any other ministry
            // runs the combined rank-position calculation, which ignores month and year.
            switch (ministry){
                case POLICE:
                    calculationForPolice(month, year);
                    break;
                case SPORT:
                    calculationForSport(month, year);
                    break;
                case ENVIRONMENT:
                    calculationForEnvironment(month, year);
                    break;
                default:
                    calculationsForRatePosition();
                    break;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the main thread after doInBackground returns, so listeners can read the new
            // statistics from PlayerCountry.
            UpdatesListener.update(MinistryStatisticsUpdated.class, ministry);
        }
    }

    /**
     * The four tasks of the latest round; null until the first round starts. dayChangedEvent
     * inspects them to avoid starting a round while one is still running.
     */
    private Update policeUpdate;
    private Update sportUpdate;
    private Update positionUpdate;
    private Update environmentUpdate;

    /**
     * Cached gold spending per ministry, one field each, filled by recalculateSpendGold and read
     * by getGoldSpendingForMinistry. Each stays 0 until that ministry is recalculated.
     */
    private double defenceGold;
    private double securityGold;
    private double nationalGuardGold;
    private double scienceGold;
    private double foreignGold;
    private double healthGold;
    private double infrastructureGold;
    private double policeGold;
    private double cultureGold;
    private double educationGold;
    private double sportGold;
    private double environmentGold;
    private double disastersGold;

    public MinistriesController() {
        // Checks right away whether the half-yearly statistics are due. Then it fills every gold
        // field from the player's current department levels; the HOUSE_COMMUNAL pass returns
        // without doing anything.
        dayChangedEvent(CalendarController.getInstance().getCurrentDateTime());
        for (MinistriesType.Ministries ministry : MinistriesType.Ministries.values()) {
            recalculateSpendGold(ministry);
        }
    }

    /**
     * Creates the controller on first use, which triggers the constructor's update check and
     * spending calculation.
     */
    public static MinistriesController getInstance() {
        if (ourInstance == null) {
            ourInstance = new MinistriesController();
        }
        return ourInstance;
    }

    /**
     * Builds a Ministries object for the named country from the JSON returned by getMinistries,
     * keyed first by country and then by ministry name. If the country key is missing, the outer
     * catch returns an empty Ministries.
     */
    public static Ministries getPlayerCountryMinistries(String country) {
        Ministries ministries = new Ministries();
        JSONObject jsonObject = new JSONParserForMapConnectionLines().getMinistries();
        try {
            JSONObject jsonCountry = jsonObject.getJSONObject(country);
            for (MinistriesType.Ministries ministry : MinistriesType.Ministries.values()) {
                // HOUSE_COMMUNAL has no department levels here, and its department list would be
                // empty anyway.
                if (ministry == MinistriesType.Ministries.HOUSE_COMMUNAL) {
                    continue;
                }

                JSONObject jsonDepartments;
                try {
                    jsonDepartments = jsonCountry.getJSONObject(ministry.name());
                } catch (JSONException e) {
                    e.printStackTrace();
                    continue;
                }
                KievanLog.log("Departments: " + jsonDepartments);
                for (String department : MinistriesController.getDepartmentsList(ministry)) {
                    // Each level is narrowed to short. A department key missing from the JSON
                    // makes getInt throw, which exits through the outer catch, so only the
                    // ministries loaded before it are returned.
                    ministries.setMinistry(ministry.name(), department, (short) jsonDepartments.getInt(department));
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ministries;
    }

    /**
     * Returns the department constant names of the given ministry in declaration order. A ministry
     * without a case here, such as HOUSE_COMMUNAL, yields an empty list.
     */
    public static List<String> getDepartmentsList(MinistriesType.Ministries ministry) {
        List<String> departmentsList = new ArrayList<>();

        switch (ministry) {
            case DEFENCE:
                for (MinistriesType.Defence.Departments department : MinistriesType.Defence.Departments.values()) {
                    departmentsList.add(department.name());
                }
                break;
            case SECURITY:
                for (MinistriesType.Security.Departments department : MinistriesType.Security.Departments.values()) {
                    departmentsList.add(department.name());
                }
                break;
            case NATIONAL_GUARD:
                for (MinistriesType.NationalGuard.Departments department : MinistriesType.NationalGuard.Departments.values()) {
                    departmentsList.add(department.name());
                }
                break;
            case SCIENCE:
                for (MinistriesType.Science.Departments department : MinistriesType.Science.Departments.values()) {
                    departmentsList.add(department.name());
                }
                break;
            case FOREIGN:
                for (MinistriesType.Foreign.Departments department : MinistriesType.Foreign.Departments.values()) {
                    departmentsList.add(department.name());
                }
                break;
            case HEALTH:
                for (MinistriesType.Health.Departments department : MinistriesType.Health.Departments.values()) {
                    departmentsList.add(department.name());
                }
                break;
            case INFRASTRUCTURE:
                for (MinistriesType.Infrastructure.Departments department : MinistriesType.Infrastructure.Departments.values()) {
                    departmentsList.add(department.name());
                }
                break;
            case POLICE:
                for (MinistriesType.Police.Departments department : MinistriesType.Police.Departments.values()) {
                    departmentsList.add(department.name());
                }
                break;
            case CULTURE:
                for (MinistriesType.Culture.Departments department : MinistriesType.Culture.Departments.values()) {
                    departmentsList.add(department.name());
                }
                break;
            case EDUCATION:
                for (MinistriesType.Education.Departments department : MinistriesType.Education.Departments.values()) {
                    departmentsList.add(department.name());
                }
                break;
            case SPORT:
                for (MinistriesType.Sport.Departments department : MinistriesType.Sport.Departments.values()) {
                    departmentsList.add(department.name());
                }
                break;
            case ENVIRONMENT:
                for (MinistriesType.Environment.Departments department : MinistriesType.Environment.Departments.values()) {
                    departmentsList.add(department.name());
                }
                break;
            case DISASTERS:
                for (MinistriesType.Disasters.Departments department : MinistriesType.Disasters.Departments.values()) {
                    departmentsList.add(department.name());
                }
                break;
        }

        return departmentsList;
    }

    /**
     * The ministry's department constants, in the order of getDepartmentsList.
     */
    public static List<Enum> getDepartmentEnumList(MinistriesType.Ministries ministry) {
        List<Enum> departments = new ArrayList<>();
        // Converts each name back to its constant, so the result follows the same order and is
        // empty in the same cases.
        for (String name : getDepartmentsList(ministry)) {
            departments.add(MinistriesType.departmentEnum(ministry, name));
        }
        return departments;
    }

    /**
     * Returns the building types for a ministry. Only SCIENCE, HEALTH, POLICE, EDUCATION, SPORT
     * and HOUSE_COMMUNAL have their own types; every other ministry falls through to the
     * infrastructure buildings.
     */
    public List<Enum> getBuildingList(MinistriesType.Ministries ministry) {
        List<? extends Enum> buildList;
        switch (ministry) {
            case SCIENCE:
                buildList = Arrays.asList(MinistriesType.Science.Build.values());
                break;
            case HEALTH:
                buildList = Arrays.asList(MinistriesType.Health.Build.values());
                break;
            case POLICE:
                buildList = Arrays.asList(MinistriesType.Police.Build.values());
                break;
            case EDUCATION:
                buildList = Arrays.asList(MinistriesType.Education.Build.values());
                break;
            case SPORT:
                buildList = Arrays.asList(MinistriesType.Sport.Build.values());
                break;
            case HOUSE_COMMUNAL:
                buildList = Arrays.asList(MinistriesType.HouseCommunal.Build.values());
                break;
            default:
                buildList = Arrays.asList(MinistriesType.Infrastructure.Build.values());
                break;
        }

        // Unchecked cast from the wildcard list. Arrays.asList gives a fixed-size list backed by
        // the values array, so callers cannot add or remove items.
        return (List<Enum>) buildList;
    }

    /**
     * Returns the cached value and does no recalculation, so it reflects the most recent
     * recalculateSpendGold call for that ministry. HOUSE_COMMUNAL and any ministry without a case
     * give 0.
     */
    public double getGoldSpendingForMinistry(MinistriesType.Ministries ministry) {
        switch (ministry) {
            case DEFENCE:
                return defenceGold;
            case SECURITY:
                return securityGold;
            case NATIONAL_GUARD:
                return nationalGuardGold;
            case SCIENCE:
                return scienceGold;
            case FOREIGN:
                return foreignGold;
            case HEALTH:
                return healthGold;
            case INFRASTRUCTURE:
                return infrastructureGold;
            case POLICE:
                return policeGold;
            case CULTURE:
                return cultureGold;
            case EDUCATION:
                return educationGold;
            case SPORT:
                return sportGold;
            case ENVIRONMENT:
                return environmentGold;
            case DISASTERS:
                return disastersGold;
            default:
                return 0;
        }
    }

    /**
     * Recomputes one ministry's gold spending as the sum, over its departments, of the department
     * level times that department's price. Callers must run it again after changing levels, or the
     * cache stays stale.
     */
    public void recalculateSpendGold(MinistriesType.Ministries ministry) {
        if (MinistriesType.Ministries.HOUSE_COMMUNAL == ministry) {
            return;
        }

        Map<String, Short> ministryMap = PlayerCountry.getInstance().getMinistries().getMinistry(ministry);
        double totalSpend = 0;

        for (Map.Entry<String, Short> ministryMapEntry : ministryMap.entrySet()) {
            // Example: levels 3 and 5 with prices 10 and 20 give 3*10 + 5*20 = 130. The short
            // level is widened before the multiplication.
            totalSpend += ministryMapEntry.getValue()
                    * MinistriesType.departmentFromString(ministry, ministryMapEntry.getKey()).getPrice();
        }

        switch (ministry) {
            case DEFENCE:
                defenceGold = totalSpend;
                break;
            case SECURITY:
                securityGold = totalSpend;
                break;
            case NATIONAL_GUARD:
                nationalGuardGold = totalSpend;
                break;
            case SCIENCE:
                scienceGold = totalSpend;
                break;
            case FOREIGN:
                foreignGold = totalSpend;
                break;
            case HEALTH:
                healthGold = totalSpend;
                break;
            case INFRASTRUCTURE:
                infrastructureGold = totalSpend;
                break;
            case POLICE:
                policeGold = totalSpend;
                break;
            case CULTURE:
                cultureGold = totalSpend;
                break;
            case EDUCATION:
                educationGold = totalSpend;
                break;
            case SPORT:
                sportGold = totalSpend;
                break;
            case ENVIRONMENT:
                environmentGold = totalSpend;
                break;
            case DISASTERS:
                disastersGold = totalSpend;
                break;
        }

    }

    /**
     * Builds the starting statistics with a zero value for every police statistic, sport
     * department and environment statistic. These are the keys that the calculations below later
     * overwrite.
     */
    public static Statistics getPlayerStatistics() {
        Statistics statistics = new Statistics();
        for (MinistriesType.Police.Statistic statistic : MinistriesType.Police.Statistic.values()) {
            statistics.setStatistic(MinistriesType.Ministries.POLICE.toString(), statistic.toString(), 0L, 1, 0);
        }
        // Sport is keyed by department rather than by a statistic enum, matching
        // calculationForSport, which writes one value per department.
        for (MinistriesType.Sport.Departments statistic : MinistriesType.Sport.Departments.values()) {
            statistics.setStatistic(MinistriesType.Ministries.SPORT.toString(), statistic.toString(), 0L, 1, 0);
        }
        for (MinistriesType.Environment.Statistic statistic : MinistriesType.Environment.Statistic.values()) {
            statistics.setStatistic(MinistriesType.Ministries.ENVIRONMENT.toString(), statistic.toString(), 0L, 1, 0);
        }
        return statistics;
    }

    public int getRate(MinistriesType.Ministries ministry) {
        SharedPreferences prefs = GameEngineController.getContext().getSharedPreferences("SharedPrefs2", Context.MODE_PRIVATE);
        // Fallback rank used before any rank has been computed and saved for the ministry.
        int countriesAmount = 181;
        // Only the six ministries that have a saved rank key are looked up; every other ministry
        // reports rank 1.
        switch (ministry) {
            case SCIENCE:
                return prefs.getInt(SCIENCE_RATE_POSITION, countriesAmount);
            case HEALTH:
                return prefs.getInt(HEALTH_RATE_POSITION, countriesAmount);
            case POLICE:
                return prefs.getInt(POLICE_RATE_POSITION, countriesAmount);
            case EDUCATION:
                return prefs.getInt(EDUCATION_RATE_POSITION, countriesAmount);
            case SPORT:
                return prefs.getInt(SPORT_RATE_POSITION, countriesAmount);
            case HOUSE_COMMUNAL:
                return prefs.getInt(HOUSE_COMMUNAL_RATE_POSITION, countriesAmount);
            default:
                return 1;
        }
    }

    /**
     * Reads one stored statistic value by the department constant's name. SPORT and ENVIRONMENT
     * use their own maps, and every other ministry reads the police map. The key must be present,
     * since a missing entry unboxes null and throws NullPointerException.
     */
    public BigInteger getRate(MinistriesType.Ministries ministry, Enum deparment) {
        Statistics ministries = PlayerCountry.getInstance().getMinistryStatistics();
        switch (ministry) {
            case SPORT:
                return BigInteger.valueOf(ministries.getStatistic(MinistriesType.Ministries.SPORT).get(deparment.name()));
            case ENVIRONMENT:
                return BigInteger.valueOf(ministries.getStatistic(MinistriesType.Ministries.ENVIRONMENT).get(deparment.name()));
            default:
                return BigInteger.valueOf(ministries.getStatistic(MinistriesType.Ministries.POLICE).get(deparment.name()));
        }
    }

    /**
     * Sums every police statistic as a crime count and scales the sum to a rate per 100,000
     * inhabitants using integer arithmetic. A population of zero would throw ArithmeticException.
     */
    private static long calculateCrimesPer100_000() {
        long sum = 0;
        for (long stat : PlayerCountry.getInstance().getMinistryStatistics().getStatistic(MinistriesType.Ministries.POLICE).values()) {
            sum += stat;
        }
        // The previous CRIMES_PER_100 value is stored in the same map, so it is taken back out of
        // the sum to avoid counting the rate as crimes.
        if (PlayerCountry.getInstance().getMinistryStatistics().getStatistic(MinistriesType.Ministries.POLICE)
                .containsKey(MinistriesType.Police.Statistic.CRIMES_PER_100.name())){
            sum -= PlayerCountry.getInstance().getMinistryStatistics()
                    .getStatistic(MinistriesType.Ministries.POLICE).get(MinistriesType.Police.Statistic.CRIMES_PER_100.name());
        }
        // Multiplying before dividing keeps precision in integer math. Example: counts summing to
        // 2000 with a population of 4,000,000 give 2000*100000/4000000 = 50.
        sum *= 100000;
        sum /= PlayerCountry.getInstance().getMainResources().getPopulation().longValue();
        return sum;
    }

    /**
     * Gives each sport department a world rank by comparing the player's score with every
     * country's constant for that department. The result is stored in the sport statistics and
     * saved to the database.
     */
    private static void calculationForSport(int monthNumber, int yearNumber) {
        int amountOfCountries = CountriesController.getInstance().getCountryNonSort().size();
        Statistics ministries = PlayerCountry.getInstance().getMinistryStatistics();
        // Building weight: each rink counts 0.08, each pool 0.25 and each stadium 1. For example,
        // 25 rinks, 8 pools and 6 stadiums give 2 + 2 + 6 = 10.
        double rinkBuilds = 0.08 * PlayerCountry.getInstance().getMinistryBuildingByType(MinistriesType.Sport.Build.RINK).getAmount();
        double swimmingBuilds = 0.25 * PlayerCountry.getInstance().getMinistryBuildingByType(MinistriesType.Sport.Build.SWIMMING_POOL).getAmount();
        double stadiumAmount = PlayerCountry.getInstance().getMinistryBuildingByType(MinistriesType.Sport.Build.STADIUM).getAmount();

        for (MinistriesType.Sport.Departments statistics : MinistriesType.Sport.Departments.values()) {
            // The department level plus 0.1 multiplies the building weight, so a level-0
            // department still scores when buildings exist. With weight 10 and level 3 the score
            // is (int) 31.0 = 31.
            int deprChanged = (int) ((rinkBuilds + swimmingBuilds + stadiumAmount) * (PlayerCountry.getInstance().getMinistries().getSport().get(statistics.name()) + 0.1));
            int isHigher = 0, isLower = 0;
            for (Country country : CountriesController.getInstance().getCountryNonSort()) {
                // Counts the countries whose constant beats the player's score; that count sets
                // the base rank.
                if (CountryStatisticsConstants.sportStatistic[country.getId()][statistics.ordinal()] > deprChanged) {
                    isHigher++;
                }
            }
            isLower = amountOfCountries - isHigher;
            // Rank is isHigher + 1 plus a random offset below a tenth of (isLower + 1). With 40 of
            // 181 countries higher, the offset is below 14.2, so the rank falls between 41 and 55.
            ministries.setSportStatistic(statistics, (long) (isHigher + (Math.random() * (isLower + 1) / 10) + 1));
        }
        // The database row is stamped with the next half-year period. Months 0 to 5 give month 6
        // of the same year, and months 6 to 11 give month 0 of the next year; month 8 of year Y
        // gives month 0 of year Y+1.
        DatabaseHelper.update(PlayerCountry.getInstance().getMinistryStatistics().getUpdateMinistryString(MinistriesType.Ministries.SPORT, monthNumber > 5 ? 0 : 6, monthNumber > 5 ? yearNumber + 1 : yearNumber));
    }

    /**
     * Estimates the player's crime counts from police levels and from police buildings above the
     * defaults, then stores the counts and the crime rate and saves the police rank.
     */
    public static void calculationForPolice(int monthNumber, int yearNumber) {
        Statistics ministries = PlayerCountry.getInstance().getMinistryStatistics();

        // The default list is indexed by the building's ordinal, so the factory's list must follow
        // the Build enum's declaration order. Only buildings beyond these defaults reduce crime.
        List<MinistryBuilding> defaultBuilds = MinistryBuildingFactory.createDefultPoliceBuildings(PlayerCountry.getInstance().getId());
        double carFleet = (PlayerCountry.getInstance().getMinistryBuildingByType(MinistriesType.Police.Build.CAR_FLEET).getAmount() - defaultBuilds.get(MinistriesType.Police.Build.CAR_FLEET.ordinal()).getAmount());
        double academies = PlayerCountry.getInstance().getMinistryBuildingByType(MinistriesType.Police.Build.POLICE_ACADEMY).getAmount() - defaultBuilds.get(MinistriesType.Police.Build.POLICE_ACADEMY.ordinal()).getAmount();
        double policeDepartment = PlayerCountry.getInstance().getMinistryBuildingByType(MinistriesType.Police.Build.POLICE_DEPARTMENT).getAmount() - defaultBuilds.get(MinistriesType.Police.Build.POLICE_DEPARTMENT.ordinal()).getAmount();

        double policeStatistics = 0;
        int statisticsSize = 0;
        // Each department adds its level to policeStatistics and the slider maximum to
        // statisticsSize, so their ratio is the share of the maximum police funding.
        for (Short value : PlayerCountry.getInstance().getMinistries().getPolice().values()) {
            policeStatistics += value;
            statisticsSize += CustomSeekBarView.getSegmentsMax();
        }

        // Built police facilities above the defaults lower crime by at most 49 percent
        double buildingsReduction = Math.min(49.0, carFleet * 0.1 + policeDepartment * 0.2 + academies * 0.5);
        // Crime factor: 1 minus half the funding share minus the building reduction. All levels at
        // maximum with the full 49 percent reduction gives 1 - 0.5 - 0.49 = 0.01, and no funding
        // or extra buildings gives 1.
        double crimesFormoltaPart = 1.0 - policeStatistics * 0.5 / statisticsSize - buildingsReduction / 100.0;
        // Each count is population * factor * a per-crime constant / 4E07, floored at a minimum (0
        // for kidnapping). A population of 4,000,000 with factor 0.5 gives 4000000*0.5*4000/4E07 =
        // 200 murders.
        ministries.setPoliceStatistic(MinistriesType.Police.Statistic.PREMEDITATED_MURDER, (long) Math.max(4.0, PlayerCountry.getInstance().getMainResources().getPopulation().longValue() * crimesFormoltaPart * 4000.0 / 4E07));
        ministries.setPoliceStatistic(MinistriesType.Police.Statistic.ROAD_ACCIDENTS, (long) Math.max(35.0, PlayerCountry.getInstance().getMainResources().getPopulation().longValue() * crimesFormoltaPart * 35000.0 / 4E07));
        ministries.setPoliceStatistic(MinistriesType.Police.Statistic.HOOLIGANISM, (long) Math.max(5.0, PlayerCountry.getInstance().getMainResources().getPopulation().longValue() * crimesFormoltaPart * 5000.0 / 4E07));
        ministries.setPoliceStatistic(MinistriesType.Police.Statistic.KIDNAPPING, (long) Math.max(0.0, PlayerCountry.getInstance().getMainResources().getPopulation().longValue() * crimesFormoltaPart * 400.0 / 4E07));
        ministries.setPoliceStatistic(MinistriesType.Police.Statistic.CARJACKING, (long) Math.max(8.0, PlayerCountry.getInstance().getMainResources().getPopulation().longValue() * crimesFormoltaPart * 8000.0 / 4E07));
        ministries.setPoliceStatistic(MinistriesType.Police.Statistic.THEFT, (long) Math.max(300.0, PlayerCountry.getInstance().getMainResources().getPopulation().longValue() * crimesFormoltaPart * 300000.0 / 4E07));
        ministries.setPoliceStatistic(MinistriesType.Police.Statistic.FRAUD, (long) Math.max(55.0, PlayerCountry.getInstance().getMainResources().getPopulation().longValue() * crimesFormoltaPart * 55000.0 / 4E07));

        // Must run after the new counts are stored and before CRIMES_PER_100 is replaced. At this
        // point the old rate is still in the map and gets subtracted.
        long crimeData = calculateCrimesPer100_000();

        ministries.setPoliceStatistic(MinistriesType.Police.Statistic.CRIMES_PER_100, crimeData);
        DatabaseHelper.update(PlayerCountry.getInstance().getMinistryStatistics().getUpdateMinistryString(MinistriesType.Ministries.POLICE, monthNumber > 5 ? 0 : 6, monthNumber > 5 ? yearNumber + 1 : yearNumber));

        // Here lower is better: countries whose constant is below the player's crime rate count as
        // ranked above the player.
        int isHigher = 0, isLower = 0;
        for (Country country : CountriesController.getInstance().getCountryNonSort()) {
            if (CountryStatisticsConstants.policeStatistic[country.getId()] < crimeData) {
                isHigher++;
            }
        }
        isLower = CountriesController.getInstance().getCountryNonSort().size() - isHigher;
        SharedPreferences.Editor edit = GameEngineController.getContext().getSharedPreferences("SharedPrefs2", Context.MODE_PRIVATE).edit();
        // Unlike the other ranks, the random offset uses isLower without adding one. apply writes
        // the preference asynchronously.
        edit.putInt(POLICE_RATE_POSITION, (int) (isHigher + (Math.random() * (isLower) / 10) + 1)).apply();
    }

    /**
     * Derives environment figures from the population and the sum of the environment department
     * levels, then saves them for the next half-year period.
     */
    private static void calculationForEnvironment(int monthNumber, int yearNumber) {
        Statistics ministries = PlayerCountry.getInstance().getMinistryStatistics();
        BigInteger countryPopulation = PlayerCountry.getInstance().getMainResources().getPopulation();

        double pollution = 0;
        for (Short value : PlayerCountry.getInstance().getMinistries().getEnvironment().values()) {
            pollution += value;
        }

        // A higher level sum divides the water figures by (sum/120 + 1). A population of 9,000,000
        // with a sum of 120 gives 9000000/9 = 1000000, then / 2 = 500000. The first division is
        // integer division.
        ministries.setEnvironmentStatistic(MinistriesType.Environment.Statistic.POLLUTED_WASTEWATER, (long) (countryPopulation.longValue() / 9 / ((pollution / 120) + 1)));
        ministries.setEnvironmentStatistic(MinistriesType.Environment.Statistic.WATER_LOSS, (long) (countryPopulation.longValue() / 10 / ((pollution / 120) + 1)));
        ministries.setEnvironmentStatistic(MinistriesType.Environment.Statistic.WATER_POLLUTION, (long) (countryPopulation.longValue() / 5 / ((pollution / 120) + 1)));
        // A sum above 30 sets this flag to 0; otherwise it is 1.
        ministries.setEnvironmentStatistic(MinistriesType.Environment.Statistic.RIVERS_DEATH, pollution > 30 ? 0 : 1);

        // Three bands by level sum: below 20, 20 to 40, and above 40. Drink quality rises through
        // 0, 1, 2 across them, while sea level and poaching fall through 2, 1, 0.
        ministries.setEnvironmentStatistic(MinistriesType.Environment.Statistic.DRINK_QUALITY, pollution < 20 ? 0 : pollution > 40 ? 2 : 1);
        ministries.setEnvironmentStatistic(MinistriesType.Environment.Statistic.SEA_LEVEL, pollution < 20 ? 2 : pollution > 40 ? 0 : 1);
        ministries.setEnvironmentStatistic(MinistriesType.Environment.Statistic.POACHING_LEVEL, pollution < 20 ? 2 : pollution > 40 ? 0 : 1);
        // Household waste depends only on population, a quarter of it, and not on the levels.
        ministries.setEnvironmentStatistic(MinistriesType.Environment.Statistic.HOUSEHOLD_WASTE, countryPopulation.longValue() / 4);

        DatabaseHelper.update(PlayerCountry.getInstance().getMinistryStatistics().getUpdateMinistryString(MinistriesType.Ministries.ENVIRONMENT, monthNumber > 5 ? 0 : 6, monthNumber > 5 ? yearNumber + 1 : yearNumber));
    }


    /**
     * Recomputes five rank positions (education, science, health, housing and sport) and saves
     * each to shared preferences. Each score is compared against every country's constant, and
     * each rank is isHigher + 1 plus a random offset below a tenth of (isLower + 1).
     */
    private static void calculationsForRatePosition() {
        // Education building weight: nursery schools 0.1 each, schools 0.2 and universities 0.5.
        // The weight is multiplied by the sum of the education department levels and truncated to
        // int.
        double weight = 0.1 * PlayerCountry.getInstance().getMinistryBuildingByType(MinistriesType.Education.Build.NURSERY_SCHOOL).getAmount();
        weight += 0.2 * PlayerCountry.getInstance().getMinistryBuildingByType(MinistriesType.Education.Build.SCHOOL).getAmount();
        weight += 0.5 * PlayerCountry.getInstance().getMinistryBuildingByType(MinistriesType.Education.Build.UNIVERSITY).getAmount();
        int valueOfUniversity = 0;
        for(Short value : PlayerCountry.getInstance().getMinistries().getEducation().values()){
            valueOfUniversity += value;
        }
        int education =(int) (weight*valueOfUniversity);
        int isHigher = 0, isLower;
        for (Country country : CountriesController.getInstance().getCountryNonSort()) {
            // Countries whose education constant exceeds the player's score rank above the player.
            if (CountryStatisticsConstants.educationEffect[country.getId()] > education) {
                isHigher++;
            }
        }
        isLower = CountriesController.getInstance().getCountryNonSort().size() - isHigher;
        SharedPreferences.Editor edit = GameEngineController.getContext().getSharedPreferences("SharedPrefs2", Context.MODE_PRIVATE).edit();
        edit.putInt(EDUCATION_RATE_POSITION, (int) (isHigher + (Math.random() * (isLower + 1) / 10) + 1)).apply();

        // Science weight: laboratories 0.2, research universities 0.5 and research centers 1. It
        // is multiplied by the sum of the science levels, then truncated while still stored as a
        // double.
        double weightOfScience = 0.2 * PlayerCountry.getInstance().getMinistryBuildingByType(MinistriesType.Science.Build.LABORATORY).getAmount();
        weightOfScience += 0.5 * PlayerCountry.getInstance().getMinistryBuildingByType(MinistriesType.Science.Build.RESEARCH_UNIVERSITY).getAmount();
        weightOfScience += PlayerCountry.getInstance().getMinistryBuildingByType(MinistriesType.Science.Build.RESEARCH_CENTER).getAmount();
        int sum = 0;
        for (Short val : PlayerCountry.getInstance().getMinistries().getScience().values())
            sum += val;
        weightOfScience = (int) (weightOfScience * sum);

        isHigher = 0;
        for (Country country : CountriesController.getInstance().getCountryNonSort()) {
            if (CountryStatisticsConstants.scienceEffect[country.getId()] > weightOfScience) {
                isHigher++;
            }
        }
        isLower = CountriesController.getInstance().getCountryNonSort().size() - isHigher;
        edit = GameEngineController.getContext().getSharedPreferences("SharedPrefs2", Context.MODE_PRIVATE).edit();
        edit.putInt(SCIENCE_RATE_POSITION, (int) (isHigher + (Math.random() * (isLower + 1) / 10) + 1)).apply();

        //health
        double weightOfHealth = 0.2 * PlayerCountry.getInstance().getMinistryBuildingByType(MinistriesType.Health.Build.AMBULATORY).getAmount();
        weightOfHealth += 0.5 * PlayerCountry.getInstance().getMinistryBuildingByType(MinistriesType.Health.Build.SOCIAL_CENTER).getAmount();
        weightOfHealth += PlayerCountry.getInstance().getMinistryBuildingByType(MinistriesType.Health.Build.HOSPITAL).getAmount();
        sum = 0;
        for (Short val : PlayerCountry.getInstance().getMinistries().getHealth().values())
            sum += val;
        weightOfHealth = (int) (weightOfHealth * sum);

        isHigher = 0;
        for (Country country : CountriesController.getInstance().getCountryNonSort()) {
            if (CountryStatisticsConstants.healthEffect[country.getId()] > weightOfHealth) {
                isHigher++;
            }
        }
        isLower = CountriesController.getInstance().getCountryNonSort().size() - isHigher;
        edit = GameEngineController.getContext().getSharedPreferences("SharedPrefs2", Context.MODE_PRIVATE).edit();
        edit.putInt(HEALTH_RATE_POSITION, (int) (isHigher + (Math.random() * (isLower + 1) / 10) + 1)).apply();


        //house communal
        double weightOfCommunalHouse = MinistryProductionController.calculateCountCommunalBuildings(MinistriesType.HouseCommunal.Build.DISREPAIR_HOUSE).longValue()
                - PlayerCountry.getInstance().getMinistryBuildingByType(MinistriesType.HouseCommunal.Build.DISREPAIR_HOUSE).getAmount();
        double houseAmount = MinistryProductionController.calculateCountCommunalBuildings(MinistriesType.HouseCommunal.Build.HOUSE).longValue()
                - PlayerCountry.getInstance().getMinistryBuildingByType(MinistriesType.HouseCommunal.Build.HOUSE).getAmount();
        double apartmentHouse = MinistryProductionController.calculateCountCommunalBuildings(MinistriesType.HouseCommunal.Build.APARTMENT_HOUSE).longValue()
                - PlayerCountry.getInstance().getMinistryBuildingByType(MinistriesType.HouseCommunal.Build.APARTMENT_HOUSE).getAmount();
        // Each housing term is the count from calculateCountCommunalBuildings minus the player's
        // stored building amount. The terms are weighted 0.5, 0.08 and 1 and truncated to int.
        weightOfCommunalHouse = 0.5 * weightOfCommunalHouse + 0.08 * houseAmount + apartmentHouse;
        int communalHouse = (int) weightOfCommunalHouse;

        isHigher = 0;
        for (Country country : CountriesController.getInstance().getCountryNonSort()) {
            // The comparison is reversed here: countries whose housing constant is below the
            // player's value count toward isHigher.
            if (CountryStatisticsConstants.communalHouseEffects[country.getId()] < communalHouse) {
                isHigher++;
            }
        }
        isLower = CountriesController.getInstance().getCountryNonSort().size() - isHigher;
        edit = GameEngineController.getContext().getSharedPreferences("SharedPrefs2", Context.MODE_PRIVATE).edit();
        edit.putInt(HOUSE_COMMUNAL_RATE_POSITION, (int) (isHigher + (Math.random() * (isLower + 1) / 10) + 1)).apply();

        // Sport repeats the building weight of calculationForSport but sums the department scores
        // into one total instead of ranking each department.
        double rinkBuilds = 0.08 * PlayerCountry.getInstance().getMinistryBuildingByType(MinistriesType.Sport.Build.RINK).getAmount();
        double swimmingBuilds = 0.25 * PlayerCountry.getInstance().getMinistryBuildingByType(MinistriesType.Sport.Build.SWIMMING_POOL).getAmount();
        double stadiumAmount = PlayerCountry.getInstance().getMinistryBuildingByType(MinistriesType.Sport.Build.STADIUM).getAmount();

        int statistics = 0;
        for (MinistriesType.Sport.Departments statisticName : MinistriesType.Sport.Departments.values()) {
            statistics += (int) ((rinkBuilds + swimmingBuilds + stadiumAmount) * (PlayerCountry.getInstance().getMinistries().getSport().get(statisticName.name()) + 0.1));
        }

        int isMedium = 0;
        for (Country country : CountriesController.getInstance().getCountryNonSort()) {
            // Countries whose sport sum exceeds the player's total rank above the player.
            if (statistics < CountryStatisticsConstants.sportSumms[country.getId()]) {
                isMedium++;
            }
        }
        isLower = CountriesController.getInstance().getCountryNonSort().size() - isMedium;
        edit = GameEngineController.getContext().getSharedPreferences("SharedPrefs2", Context.MODE_PRIVATE).edit();
        edit.putInt(SPORT_RATE_POSITION, (int) (isMedium + (Math.random() * (isLower + 1) / 10) + 1)).apply();
    }

    /**
     * The next getInstance builds a new controller, which reruns the update check and the spending
     * calculation. Tasks already started by the old instance are not cancelled here.
     */
    public void reset() {
        ourInstance = null;
    }

    /**
     * Compares the date with the first day of the month and year stored in the player's ministry
     * statistics, keeping the date's own time of day. Calendar.MONTH is zero-based, like
     * Date.getMonth.
     */
    public boolean needsUpdate(Date date) {
        int month = PlayerCountry.getInstance().getMinistryStatistics().month;
        int year = PlayerCountry.getInstance().getMinistryStatistics().year;

        Calendar lastCalendar = Calendar.getInstance();
        lastCalendar.setTime(date);
        lastCalendar.set(Calendar.MONTH, month);
        lastCalendar.set(Calendar.YEAR, year);
        lastCalendar.set(Calendar.DAY_OF_MONTH, 1);

        // True once the date is past that day. With stored month 6, a date on day 2 of month 6
        // qualifies, while day 1 at the same time does not.
        return date.after(lastCalendar.getTime());
    }

    /**
     * Starts a new round of ministry updates when the stored period has been reached. It is also
     * called from the constructor with the current game date.
     */
    @Override
    public void dayChangedEvent(Date date) {
        if (date == null) {
            return;
        }
        // While any task of the previous round is still pending or running, the whole event is
        // ignored rather than queued; a later day event checks again.
        if(policeUpdate != null)
            if(policeUpdate.getStatus() != AsyncTask.Status.FINISHED){
                return;
            }
        if(sportUpdate != null)
            if(sportUpdate.getStatus() != AsyncTask.Status.FINISHED){
                return;
            }

        if(positionUpdate != null)
            if(positionUpdate.getStatus() != AsyncTask.Status.FINISHED){
                return;
            }

        if(environmentUpdate != null)
            if(environmentUpdate.getStatus() != AsyncTask.Status.FINISHED){
                return;
            }

        if (needsUpdate(date)) {
            // Passes the zero-based month and the full calendar year, which the calculations use
            // to pick the next half-year period.
            policeUpdate = new Update(date.getMonth(), date.getYear() + 1900, MinistriesType.Ministries.POLICE);
            sportUpdate = new Update(date.getMonth(), date.getYear() + 1900, MinistriesType.Ministries.SPORT);
            environmentUpdate = new Update(date.getMonth(), date.getYear() + 1900, MinistriesType.Ministries.ENVIRONMENT);
            positionUpdate = new Update();
            // execute must be called from the main thread. With the default executor the four
            // tasks run one after another in this order, and each notifies listeners as it
            // finishes.
            policeUpdate.execute();
            sportUpdate.execute();
            environmentUpdate.execute();
            positionUpdate.execute();
        }
    }
}
