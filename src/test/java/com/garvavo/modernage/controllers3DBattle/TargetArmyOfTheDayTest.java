/*
 * Sends a player attack at another country, lets a day pass so the 3D battle is announced, then
 * pushes the target's army update date 60 days back before the battle opens. The enemy army the 3D
 * map starts with is compared against the army recomputed for today. The amounts helper turns both
 * unit lists into type-to-amount maps so they compare by value.
 */
package com.garvavo.modernage.controllers3DBattle;

import static com.garvavo.modernage.controllers3DBattle.Battle3DTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.garvavo.modernage.R;
import com.garvavo.modernage.TestGame;
import com.garvavo.modernage.activities.MainActivity;
import com.garvavo.modernage.activities.Map3DActivity;
import com.garvavo.modernage.controllers.CalendarController;
import com.garvavo.modernage.controllers.CountriesController;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.InvasionController;
import com.garvavo.modernage.controllers.NewGame;
import com.garvavo.modernage.dialogs.StartWar3dDialog;
import com.garvavo.modernage.enums.ArmyUnitType;
import com.garvavo.modernage.models.ArmyUnit;
import com.garvavo.modernage.models.Country;
import com.garvavo.modernage.models.Invasion;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.utils.DateFormatHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import java.math.BigDecimal;
import java.util.Date;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * The player's attack reaches a country whose army was last brought up to date long before: the
 * 3D battle fights that army as it stands on the day, the army the 2D battle would fight.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w800dp-h480dp-land-xhdpi")
public class TargetArmyOfTheDayTest {

    @Test
    public void playersAttackFightsTheTargetsArmyOfTheDay() throws Exception {
        MainActivity main = NewGame.start();
        PlayerCountry player = PlayerCountry.getInstance();
        InvasionController invasions = InvasionController.getInstance();
        CountriesController countries = CountriesController.getInstance();
        // The first country other than the player's own is the target.
        Country target = countries.getCountriesExceptOne(player.getId()).get(0);
        Invasion attack = TestGame.sendSwordsmen(target.getId(), 1);
        GameEngineController.isGL30 = true;
        // The day's turn is what brings the attack to the target and raises the announcement that
        // shown then looks for.
        CalendarController.getInstance().nextDay();
        StartWar3dDialog start = shown(main, StartWar3dDialog.class);
        assertTrue("the battle is announced", start != null);

        // the target's army was last brought up to date 60 days ago
        countries.updateCountryArmy(target);
        Date today = CalendarController.getInstance().getCurrentDateTime();
        // Sixty days is 60 × 86,400,000 = 5,184,000,000 ms, beyond int range, so the long literal
        // is needed.
        target.setLastUpdateDateArmy(DateFormatHelper.formatDateCountryUpdate(new Date(today.getTime() - 60L * 86_400_000)));
        // Taken after the backdating, this is the stored army that the day has not yet been
        // applied to.
        Map<ArmyUnitType, BigDecimal> lastUpdated = amounts(invasions.getDefendingArmyForCountry(target.getId()));

        start.getDialog().findViewById(R.id.yesButton).performClick();
        TestGame.idle(300);
        // Setup runs the activity started by the yes button through to resumed, as the game would.
        Map3DActivity map = Robolectric.buildActivity(Map3DActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(attack, map.current);
        Map<ArmyUnitType, BigDecimal> fought = amounts(map.getStartStateArmy("enemy"));

        // Recomputed now, the target's army stands as of today, whatever the battle did to it.
        countries.updateCountryArmy(target);
        Map<ArmyUnitType, BigDecimal> ofTheDay = amounts(invasions.getDefendingArmyForCountry(target.getId()));
        // Without this growth the equality below would also pass if the battle had fought the
        // stored army.
        assertTrue("the army grew in 60 days", ofTheDay.get(ArmyUnitType.SWORDSMAN).compareTo(lastUpdated.get(ArmyUnitType.SWORDSMAN)) > 0);
        assertEquals(ofTheDay, fought);
    }

    private static Map<ArmyUnitType, BigDecimal> amounts(List<ArmyUnit> army) {
        Map<ArmyUnitType, BigDecimal> amounts = new EnumMap<>(ArmyUnitType.class);
        for (ArmyUnit unit : army) {
            // If two units share a type, the later put overwrites the earlier, so only the last
            // amount is kept.
            amounts.put(unit.getType(), new BigDecimal(unit.getAmount()));
        }
        return amounts;
    }
}
