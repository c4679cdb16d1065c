/*
 * Plays a short new game, then changes values across the player, countries, laws, religion and
 * diplomacy. It compares each of three load paths with a snapshot: a local save followed by a
 * reload, a cloud save round trip, and a cloud load from an empty JSON object that must leave the
 * local game as it was. A deleted, annexed country is checked in between. snapshot turns the state
 * into sorted JSON strings, reload drops the player and resets each controller so the next reads
 * rebuild from stored data, and sqlErrors collects the save and load errors that were logged.
 */
package com.garvavo.modernage.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.garvavo.modernage.R;
import com.garvavo.modernage.TestGame;
import com.garvavo.modernage.activities.MainActivity;
import com.garvavo.modernage.controllers.AnnexationController;
import com.garvavo.modernage.controllers.CountriesController;
import com.garvavo.modernage.controllers.DiplomacyController;
import com.garvavo.modernage.controllers.FossilBuildingController;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.IdeologyController;
import com.garvavo.modernage.controllers.LawsController;
import com.garvavo.modernage.controllers.ReligionController;
import com.garvavo.modernage.controllers.ResearchController;
import com.garvavo.modernage.enums.ArmyUnitType;
import com.garvavo.modernage.enums.FossilBuildingType;
import com.garvavo.modernage.enums.OtherResourceType;
import com.garvavo.modernage.interfaces.RestartLoadingListener;
import com.garvavo.modernage.models.Country;
import com.garvavo.modernage.models.PlayerCountry;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLog;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The game's own save paths keep what it relies on: GameEngineController.saveGame writes every
 * table through the repositories without an SQL error and the controllers reload the same state
 * from the database; the cloud save (Decoder forms) loads back the same state; a deleted country
 * stays deleted.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w800dp-h480dp-land-xhdpi")
public class SaveLoadTest {

    /** The player's stocks, buildings, army, taxes and building queue, the world, laws, religions, ideology, diplomacy and research as the cloud save writes them. */
    private static Map<String, String> snapshot() throws Exception {
        // Jackson writes each part row by row. Map keys run from "part 0" to "part 17" in array
        // order, which is why diplomacy, the sixteenth entry, is "part 15".
        ObjectMapper mapper = new ObjectMapper();
        PlayerCountry player = PlayerCountry.getInstance();
        Object[] parts = {player.getMainResources(), player.getMilitaryResources(), player.getFossilResources(),
                player.getDomesticResources(), player.getNuclearProgram(), player.getTaxes(), player.getArmyUnits(),
                player.getArmyBuildings(), player.getFossilBuildings(), player.getDomesticBuildings(),
                player.getPopulationSegments(), CountriesController.getInstance().getCountriesDecoders(),
                LawsController.getInstance().getLaws(), ReligionController.getInstance().getReligionList(),
                IdeologyController.getInstance().getIdeologyList(), DiplomacyController.getInstance().getDiplomacyAssets(),
                ResearchController.getInstance().getResearch(), FossilBuildingController.getInstance().getFossilBuildingQueueItems()};
        Map<String, String> map = new LinkedHashMap<>();
        for (int i = 0; i < parts.length; i++) {
            // Rows come back in table order (buildings in hash order), so lists compare as sets.
            List<String> rows = new ArrayList<>();
            // A part that is a List is split into its rows; any other object counts as a single
            // row.
            for (Object row : parts[i] instanceof List ? (List<?>) parts[i] : Collections.singletonList(parts[i])) {
                rows.add(mapper.writeValueAsString(row));
            }
            // Sorting the JSON strings makes the comparison ignore row order, e.g. rows ["b","a"]
            // and ["a","b"] both become "[a, b]".
            Collections.sort(rows);
            map.put("part " + i, rows.toString());
        }
        return map;
    }

    /**
     * Clears every cached piece of state that snapshot reads. AnnexationController is not cleared
     * here and is reset separately where the test needs it.
     */
    private static void reload() {
        PlayerCountry.dropPlayerCountry();
        CountriesController.getInstance().reset();
        LawsController.getInstance().reset();
        ReligionController.getInstance().reset();
        IdeologyController.getInstance().reset();
        DiplomacyController.getInstance().reset();
        ResearchController.getInstance().reset();
        FossilBuildingController.getInstance().reset();
    }

    /**
     * Keeps the SQL errors and failed cloud loads that Robolectric has logged under this tag. The
     * log is not cleared between calls, so an earlier error also shows up in every later check.
     */
    private static List<String> sqlErrors() {
        List<String> errors = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Crashlytics")) {
            if (item.msg.contains("ERROR: SQL") || item.msg.contains("loadGameFromCloud() Error")) errors.add(item.msg);
        }
        return errors;
    }

    @Test
    public void savedGameLoadsBackFromDatabaseAndCloud() throws Exception {
        MainActivity main = TestGame.start();
        // The player has chosen the country, as restartGame records it (missions exist from then on).
        GameEngineController.getShared().edit().putBoolean("FirstLoadGameSelectCountry", true).apply();
        main.findViewById(R.id.playButton).performClick();
        TestGame.idle(3 * 3000);
        // Two queued sawmills give the fossil-building queue a row that has to survive both saves.
        FossilBuildingController.getInstance().addBuildingToQueue(FossilBuildingType.SAWMILL, BigInteger.valueOf(2));
        TestGame.idle(2 * 3000);
        main.findViewById(R.id.pauseButton).performClick();
        TestGame.idle(500);
        assertEquals("the new world and the days were written without SQL errors", new ArrayList<String>(), sqlErrors());

        // Each change below touches a different part of the snapshot, so a field the save dropped
        // would show up as a difference.
        PlayerCountry.getInstance().setResourcesByType(OtherResourceType.GOLD, new BigDecimal(12345));
        Country flagged = CountriesController.getInstance().getCountryById(0);
        flagged.setRelationship(77.5);
        flagged.setRobberiesPerYear(2);
        flagged.decArmyUnitByType(ArmyUnitType.SWORDSMAN, new BigDecimal(100));
        flagged.setUpateLastDateArmy(true);
        CountriesController.getInstance().getCountryById(1).setRelationship(12);
        DiplomacyController.getInstance().getDiplomacyAsset(2).setPeaceTreatyTerm(30);
        LawsController.getInstance().getLaws().setMilitaryDaysLeft(9);
        ReligionController.getInstance().getReligionList().get(0).setDaysToReligionChange(4);

        Map<String, String> saved = snapshot();
        GameEngineController.saveGame(true);
        assertEquals(new ArrayList<String>(), sqlErrors());
        reload();
        assertEquals("saveGame and the controllers' reload", saved, snapshot());
        // 77.5 is also checked directly, because a relationship stored as a whole number would
        // fail this check.
        assertEquals(77.5, CountriesController.getInstance().getCountryById(0).getRelationship(), 0);

        // The cloud save is made from the reloaded state, so loading it must give back the
        // snapshot taken before the local save.
        JSONObject cloud = new JSONObject(GameEngineController.getInstance().saveGameToCloud());
        RestartLoadingListener loading = new RestartLoadingListener() {
            public void onLoadingProgressChanged(int progress) { }
            public void addProgress(int add) { }
            public void gameLoaded() { }
        };
        // The listener ignores progress and gameLoaded; the test waits for the load by idling
        // instead.
        GameEngineController.getInstance().loadGameFromCloud(loading, cloud);
        TestGame.idle(2000);
        assertEquals(new ArrayList<String>(), sqlErrors());
        Map<String, String> loaded = snapshot();
        // A restarted game makes new help requests, so of diplomacy only the pact term is compared.
        saved.remove("part 15");
        loaded.remove("part 15");
        assertEquals("cloud save and load", saved, loaded);
        // With diplomacy left out of the comparison, the pact term of 30 set earlier is checked on
        // its own.
        assertEquals(30, DiplomacyController.getInstance().getDiplomacyAsset(2).getPeaceTreatyTerm());

        // An accepted surrender: the country is annexed and its rows deleted.
        AnnexationController.getInstance().annexCountry(CountriesController.getInstance().getCountryById(3), -1, -1);
        CountriesController.getInstance().deleteCountry(3);
        reload();
        AnnexationController.getInstance().reset();
        // AnnexationController is reset here because reload does not touch it. The first annexed
        // entry must be country 3.
        assertEquals(3, AnnexationController.getInstance().getAnnexedCountries().get(0).getCountryId());
        assertNull(CountriesController.getInstance().getCountryById(3));
        assertTrue(CountriesController.getInstance().getCountryById(4) != null);

        // A cloud save whose bytes don't parse reaches the load as an empty JSONObject
        // (BaseActivity.onLoadSuccess): the load is abandoned and the local game stays as saved.
        GameEngineController.saveGame(true);
        // The player id, the country count and the snapshot are taken right after a save, so the
        // failed load is compared with what is stored.
        int playerId = PlayerCountry.getInstance().getId();
        int countries = CountriesController.getInstance().getCountryNonSort().size();
        Map<String, String> local = snapshot();
        GameEngineController.getInstance().loadGameFromCloud(loading, new JSONObject());
        TestGame.idle(2000);
        reload();
        assertEquals("the player's country after an unreadable cloud save", playerId, PlayerCountry.getInstance().getId());
        assertEquals("the local game after an unreadable cloud save", local, snapshot());
        assertEquals(countries, CountriesController.getInstance().getCountryNonSort().size());
    }
}
