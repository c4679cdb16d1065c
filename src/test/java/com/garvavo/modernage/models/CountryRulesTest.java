/*
 * Checks three groups of invariants on a started game in one test. The first is the relationship
 * clamp on every country, both in memory and after a database write. The second is the zero floor
 * on army and population losses, for the player and for a computer country. The third is how
 * stored names map to industry types, including the fallback for unknown names and null.
 */
package com.garvavo.modernage.models;

import static org.junit.Assert.assertEquals;

import com.garvavo.modernage.TestGame;
import com.garvavo.modernage.controllers.CountriesController;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.enums.ArmyUnitType;
import com.garvavo.modernage.enums.IndustryType;
import com.garvavo.modernage.enums.OtherResourceType;
import com.garvavo.modernage.repository.CountryRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import java.math.BigDecimal;

/**
 * Rules the jobs rest on: relations stay within 0..100 however far the controllers push them (and
 * are stored so), losses never leave a negative army or population, and IndustryType sorts a
 * stored name into the industry that missions, highlights and reports switch on.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w800dp-h480dp-land-xhdpi")
public class CountryRulesTest {

    @Test
    public void countriesKeepTheirBounds() {
        TestGame.start();
        CountriesController world = CountriesController.getInstance();
        // A decrease of 1000 would take any relationship far below zero, so each country must end
        // at exactly 0.
        world.decRelationAllCountries(1000, 0, false, -1);
        for (Country country : world.getCountryNonSort()) {
            assertEquals(0, country.getRelationship(), 0);
        }
        // A negative decrease raises relations by 1000. After the database write, each stored
        // country must read exactly 100, which shows the clamp also reaches the stored rows.
        world.decRelationAllCountries(-1000, 0, false, -1);
        GameEngineController.executeUpdateToDB();
        for (Country country : new CountryRepository().listAll()) {
            assertEquals(100, country.getRelationship(), 0);
        }

        // A loss of 1e15 is used as one that exceeds the stock, and each amount must stop at zero
        // rather than go negative.
        BigDecimal huge = new BigDecimal("1e15");
        PlayerCountry player = PlayerCountry.getInstance();
        player.decArmyUnitByType(ArmyUnitType.ARCHER, huge);
        assertEquals("0", player.getArmyUnitByType(ArmyUnitType.ARCHER).getAmount());
        Country country = world.getCountryById(0);
        // The computer country's swordsmen are decreased by resource name and read back without
        // the units away on invasions.
        country.decResourcesByType(ArmyUnitType.SWORDSMAN.name(), huge);
        assertEquals(BigDecimal.ZERO, country.getArmyByTypeWithoutInv(ArmyUnitType.SWORDSMAN));
        player.decResourcesByType(OtherResourceType.POPULATION, huge);
        assertEquals(0, player.getResourcesByType(OtherResourceType.POPULATION).signum());

        // Each family of names maps to its industry. SHIELD counts as MILITARY under getInd but as
        // SHIELD under getMilitary. Unknown names such as ADS, and null, fall back to NOTHING.
        assertEquals(IndustryType.FOOD, IndustryType.getInd("BREAD"));
        assertEquals(IndustryType.FOSSIL, IndustryType.getInd("QUARRY"));
        assertEquals(IndustryType.MILITARY, IndustryType.getInd("SHIELD"));
        assertEquals(IndustryType.SHIELD, IndustryType.getMilitary("SHIELD"));
        assertEquals(IndustryType.ARMY_BUILDING, IndustryType.getInd("BARRACKS"));
        assertEquals(IndustryType.ARMY_UNIT, IndustryType.getInd("ARCHER"));
        assertEquals(IndustryType.MINISTRY_PRODUCTION, IndustryType.getInd("SEA_PORT"));
        assertEquals(IndustryType.MISSION, IndustryType.getInd("BUILD_EMBASSY"));
        assertEquals(IndustryType.GEMS, IndustryType.getInd("GEMS"));
        assertEquals(IndustryType.NOTHING, IndustryType.getInd("ADS"));
        assertEquals(IndustryType.NOTHING, IndustryType.getInd(null));
    }
}
