/*
 * Checks the static country tables for consistency, then checks that starting a game turns them
 * into the computer countries and writes them to the database. The first part uses reflection over
 * the public array fields of three table classes to check their row counts. It then checks that
 * the distance and attitude matrices are symmetric, that each sport total matches its row, and
 * that the tables span more than one continent and both sea values. The second part starts a game,
 * compares each computer country's fields with the table row at its id, and finally forces the
 * database update and counts the stored rows.
 */
package com.garvavo.modernage.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.garvavo.modernage.CountryAttitudes;
import com.garvavo.modernage.CountryConstants;
import com.garvavo.modernage.CountryDistances;
import com.garvavo.modernage.CountryMinistriesConstants;
import com.garvavo.modernage.CountryStatisticsConstants;
import com.garvavo.modernage.TestGame;
import com.garvavo.modernage.enums.ArmyUnitType;
import com.garvavo.modernage.enums.IdeologyType;
import com.garvavo.modernage.enums.MinistriesType;
import com.garvavo.modernage.enums.ReligionType;
import com.garvavo.modernage.models.ArmyUnit;
import com.garvavo.modernage.models.Country;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.repository.ArmyUnitRepository;
import com.garvavo.modernage.repository.CountryRepository;
import com.garvavo.modernage.utils.ResByName;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A new game builds the whole world from the root-package tables: one computer country per row
 * except the player's, each with the row's data and army, written once to an empty database.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w800dp-h480dp-land-xhdpi")
public class WorldTest {

    @Test
    public void newGameBuildsTheWorldFromTheTables() throws Exception {
        // The names array sets n; every other table is measured against it.
        int n = CountryConstants.names.length;
        // Every per-country table has one row per country (emblems one more, for allied armies).
        for (Class<?> table : new Class<?>[]{CountryConstants.class,
                CountryMinistriesConstants.class, CountryStatisticsConstants.class}) {
            // getFields returns public fields only, and field.get(null) reads a static field, so a
            // public instance array here would throw a NullPointerException; fields that are not
            // arrays are skipped.
            for (Field field : table.getFields()) {
                if (field.getType().isArray()) {
                    int expected = field.getName().equals("emblems") ? n + 1 : n;
                    assertEquals(table.getSimpleName() + "." + field.getName(), expected, Array.getLength(field.get(null)));
                }
            }
        }
        // Each country's sport row needs one value per Sport department constant.
        int sportDepartments = MinistriesType.Sport.Departments.values().length;
        Set<Integer> continents = new HashSet<>();
        Set<Integer> sea = new HashSet<>();
        assertEquals(n, CountryAttitudes.getLength());
        for (int i = 0; i < n; i++) {
            // A country is zero days from itself and at least one day from any other; this matrix
            // later gives the travelling days.
            assertEquals(0, CountryDistances.getDistance(i, i));
            for (int j = 0; j < n; j++) {
                assertEquals(CountryDistances.getDistance(i, j), CountryDistances.getDistance(j, i));
                assertTrue(i == j || CountryDistances.getDistance(i, j) > 0);
                assertEquals(CountryAttitudes.getAttitudes(i, j), CountryAttitudes.getAttitudes(j, i));
                assertTrue(Math.abs(CountryAttitudes.getAttitudes(i, j)) <= 1);
            }
            assertEquals(sportDepartments, CountryStatisticsConstants.sportStatistic[i].length);
            int sum = 0;
            for (int value : CountryStatisticsConstants.sportStatistic[i]) sum += value;
            // The index in the message names the row whose stored total disagrees with its values.
            assertEquals("sportSumms[" + i + "]", sum, CountryStatisticsConstants.sportSumms[i]);
            continents.add(CountryConstants.countryContinents[i]);
            sea.add(CountryConstants.sea[i]);
        }
        assertTrue("several continents, with and without sea", continents.size() > 1 && sea.size() == 2);

        TestGame.start();
        int player = GameEngineController.playerCountryId;
        assertEquals(player, PlayerCountry.getInstance().getId());
        List<Country> countries = CountriesController.getInstance().getCountryNonSort();
        // The player's row makes no computer country, so there is one fewer than n.
        assertEquals(n - 1, countries.size());
        Set<Integer> ids = new HashSet<>();
        for (Country country : countries) {
            int id = country.getId();
            ids.add(id);
            assertEquals(CountryConstants.names[id], country.getName());
            // The stored name must be a key that ResByName turns into text other than the key
            // itself.
            assertTrue(!ResByName.stringByName(country.getName()).equals(country.getName()));
            assertEquals(CountryConstants.areas[id], country.getArea().intValue());
            assertEquals(CountryConstants.votes[id], country.getVotes());
            assertEquals(CountryConstants.sea[id] == 1, country.isSeaAccess());
            // Religions index ReligionType from zero, while ideologies start at 1, hence the -1: a
            // stored 1 gives the first IdeologyType constant.
            assertEquals(ReligionType.values()[CountryConstants.religions[id]], country.getReligion());
            assertEquals(IdeologyType.values()[CountryConstants.ideologies[id] - 1], country.getIdeologyType());
            assertEquals(CountryDistances.getDistance(player, id), country.getTravellingDays());
            int attitude = CountryAttitudes.getAttitudes(player, id);
            // An attitude of -1 starts the relationship at 25, 1 starts it at 65, and 0 at 50; the
            // delta of 0 demands an exact match.
            assertEquals(attitude == -1 ? 25 : attitude == 1 ? 65 : 50, country.getRelationship(), 0);
            // Army column 0 holds swordsmen and column 4 warships; nuclear column 1 holds the mbr.
            assertEquals(CountryConstants.armies[id][0], Integer.parseInt(country.getArmyUnitByType(ArmyUnitType.SWORDSMAN).getAmount()));
            assertEquals(CountryConstants.armies[id][4], Integer.parseInt(country.getArmyUnitByType(ArmyUnitType.WARSHIP).getAmount()));
            assertEquals(CountryConstants.nuclear[id][1], country.getNuclearProgram().getMbr().intValue());
            assertNotNull(country.getTradeRatesNew());
            assertNotNull(country.getMainResources());
        }
        // n - 1 distinct ids without the player's means no country was built twice.
        assertTrue(!ids.contains(player) && ids.size() == n - 1);

        // Written once: one row per country and six army units each, though the loading thread
        // and the ministry tasks both ask for the world while it is built.
        GameEngineController.executeUpdateToDB();
        // A second write of the world would show here as more than n - 1 rows.
        assertEquals(n - 1, new CountryRepository().listAll().size());
        Map<Integer, List<ArmyUnit>> armies = new ArmyUnitRepository().loadAll();
        for (int id : ids) {
            // loadAll groups units by country id, so a country with no stored units makes get
            // return null and the size call throws.
            assertEquals("army units of " + id, 6, armies.get(id).size());
        }
    }
}
