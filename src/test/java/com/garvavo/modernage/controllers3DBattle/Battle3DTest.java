package com.garvavo.modernage.controllers3DBattle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Vector3;
import com.garvavo.modernage.R;
import com.garvavo.modernage.TestGame;
import com.garvavo.modernage.activities.MainActivity;
import com.garvavo.modernage.activities.Map3DActivity;
import com.garvavo.modernage.controllers.CalendarController;
import com.garvavo.modernage.controllers.CountriesController;
import com.garvavo.modernage.controllers.DiplomacyController;
import com.garvavo.modernage.controllers.EventController;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.InvasionController;
import com.garvavo.modernage.controllers.NewGame;
import com.garvavo.modernage.dialogs.AttackCountryDialog;
import com.garvavo.modernage.dialogs.StartWar3dDialog;
import com.garvavo.modernage.dialogs.WarEndDialog;
import com.garvavo.modernage.dialogs.WarEndLoseDialog;
import com.garvavo.modernage.enums.Act;
import com.garvavo.modernage.enums.ArmyUnitType;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.enums.Side;
import com.garvavo.modernage.enums.TypeObjects;
import com.garvavo.modernage.fragments.Map3DFragment;
import com.garvavo.modernage.libgdx.model.Detachment;
import com.garvavo.modernage.libgdx.model3DBattle.Cell;
import com.garvavo.modernage.models.ArmyUnit;
import com.garvavo.modernage.models.Country;
import com.garvavo.modernage.models.Events;
import com.garvavo.modernage.models.Invasion;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.utils.BundleUtil;
import com.garvavo.modernage.utils.DateFormatHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The 3D battle as the game leads to it: an invasion reaches the player with GLES 3 set, the
 * start dialog opens the battlefield, the player's taps move and strike, the bot answers; the
 * battle left open when the game goes away is restored from its save on the game's return, and
 * its end resolves the invasion, the dead taken from both armies, and the result lists each side's
 * army at the start and its dead. An attack on a player without an army is lost with no battle.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w800dp-h480dp-land-xhdpi")
public class Battle3DTest {

    private static final TypeObjects[] TYPES = {TypeObjects.Infantryman, TypeObjects.Panzer, TypeObjects.Bomber,
            TypeObjects.Boat, TypeObjects.Submarine, TypeObjects.Siege_Weapon};

    @Test
    public void invasionIsFoughtIn3DAndResolved() throws Exception {
        MainActivity main = NewGame.start();
        PlayerCountry player = PlayerCountry.getInstance();
        InvasionController invasions = InvasionController.getInstance();
        // an attack on a player without an army is lost at once, with no battle offered
        attack("0", "0");
        assertNull(shown(main, StartWar3dDialog.class));
        WarEndDialog lost = shown(main, WarEndLoseDialog.class);
        assertEquals("-0 / 0 | -0 / 1", row(lost, ArmyUnitType.SWORDSMAN));
        lost.dismiss();

        Invasion invasion = invade(main);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(Map3DActivity.class.getName(), next.getComponent().getClassName());

        ActivityController<Map3DActivity> screen = Robolectric.buildActivity(Map3DActivity.class, next).setup();
        Map3DActivity map = screen.get();
        GameController game = running(null);
        assertEquals(invasion, map.current);
        // the game stands during the battle
        Country invader = CountriesController.getInstance().getCountryById(invasion.getInvaderCountryId());
        CountriesController.getInstance().updateCountryArmy(invader);
        BigDecimal swordsmen = new BigDecimal(invader.getArmyUnitByType(ArmyUnitType.SWORDSMAN).getAmount());
        BigDecimal spearmen = new BigDecimal(invader.getArmyUnitByType(ArmyUnitType.SPEARMAN).getAmount());
        assertEquals(3, detachments(game, Side.PLAYER).size());
        assertEquals(2, detachments(game, Side.BOT).size());
        Map<Detachment, Cell> cells = new HashMap<>();
        for (Side side : Side.values()) {
            for (Detachment d : detachments(game, side)) {
                cells.put(d, d.getCellDetachment());
            }
        }
        TestGame.idle(500);
        assertTrue(map.findViewById(R.id.war3dStartButton).performClick());
        fight(game, map, 2);
        assertFalse(game.isEndGame);
        int moved = 0;
        for (Map.Entry<Detachment, Cell> e : cells.entrySet()) {
            moved += e.getKey().getCellDetachment() != e.getValue() ? 1 : 0;
        }
        assertTrue("units moved", moved >= 2);

        // the system closes the battle screen and the game's process: back in the game, the
        // battle left open is restored from its save as it stood
        List<String> state = state(game);
        assertTrue(GameEngineController.getSave3DRepository().isSaved());
        screen.pause();
        Map3DFragment.myGdxGame.dispose();
        Map3DFragment.myGdxGame = null;
        screen.stop().destroy();
        GameEngineController.bindContext(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        TestGame.idle(300);
        next = shadowOf(main).getNextStartedActivity();
        assertEquals(Map3DActivity.class.getName(), next.getComponent().getClassName());
        screen = Robolectric.buildActivity(Map3DActivity.class, next).setup();
        map = screen.get();
        game = running(game);
        assertEquals(state, state(game));
        assertEquals(View.GONE, map.findViewById(R.id.war3dStartButton).getVisibility());
        fight(game, map, Integer.MAX_VALUE);
        assertTrue("the battle ends", game.isEndGame);
        assertTrue(game.isPlayerWin);
        BigInteger swordsmenLeft = BigInteger.ZERO;
        for (Detachment d : detachments(game, Side.PLAYER)) {
            if (d.getTypeObjects() == TypeObjects.Infantryman) {
                swordsmenLeft = swordsmenLeft.add(d.getArmyPotential());
            }
        }

        // the screen closes; back in the game the invasion is resolved and its end shown
        idle(1000);
        assertTrue(map.isFinishing());
        GameEngineController.bindContext(main);
        screen.pause().stop().destroy();
        TestGame.idle(1000);
        assertNull(invasions.getInvasionById(invasion.getInvasionId()));
        assertFalse(invasions.getInvasionCount().contains(String.valueOf(invasion.getInvasionId())));
        assertFalse(GameEngineController.getSave3DRepository().isSaved());
        // the dead of both sides are lost to their countries
        assertEquals(swordsmen.subtract(BigDecimal.ONE).toBigInteger(),
                new BigDecimal(invader.getArmyUnitByType(ArmyUnitType.SWORDSMAN).getAmount()).toBigInteger());
        assertEquals(spearmen.subtract(BigDecimal.ONE).toBigInteger(),
                new BigDecimal(invader.getArmyUnitByType(ArmyUnitType.SPEARMAN).getAmount()).toBigInteger());
        assertEquals(swordsmenLeft.toString(), player.getArmyUnitByType(ArmyUnitType.SWORDSMAN).getAmount());
        assertNotNull(invasions.getCurrentWarEnd());
        WarEndDialog warEnd = shown(main, WarEndDialog.class);
        // each side's army at the start and its dead on the field
        assertEquals("-" + (9 - swordsmenLeft.intValue()) + " / 9 | -1 / 1", row(warEnd, ArmyUnitType.SWORDSMAN));
        assertEquals("-0 / 0 | -1 / 1", row(warEnd, ArmyUnitType.SPEARMAN));
        warEnd.dismiss();

        // the player's own attack on a small army is fought out on arrival, and won; the battle brings
        // that army up to the day, so its date is held ahead and no day adds recruits to it, and
        // nothing else touches it: no war of its own, no war abroad and no request for help
        Events events = EventController.getInstance().getEvents();
        events.setForeignWarsCooldown(Integer.MAX_VALUE);
        events.setFinancialRequests(2);
        events.setResourcesRequests(2);
        Country weak = null;
        for (Country c : CountriesController.getInstance().getCountriesExceptOne(player.getId())) {
            if (c.getId() != invader.getId() && DiplomacyController.getInstance().getDiplomacyAsset(c.getId()).getHasDefensiveAlliance() == 0
                    && invasions.getInvasionsOnCountry(c.getId()).isEmpty() && invasions.getInvasionsByCountry(c.getId()).isEmpty()) {
                weak = c;
                break;
            }
        }
        CountriesController.getInstance().updateCountryArmy(weak);
        for (ArmyUnitType type : ArmyUnitType.values()) {
            weak.setArmyUnitByType(type, type == ArmyUnitType.SWORDSMAN ? BigDecimal.ONE : BigDecimal.ZERO);
        }
        weak.setLastUpdateDateArmy(DateFormatHelper.formatDateCountryUpdate(
                new Date(CalendarController.getInstance().getCurrentDateTime().getTime() + 365L * 86_400_000)));
        GameEngineController.onEvent(EventType.ATTACK_COUNTRY, new BundleUtil().id(weak.getId()).get());
        shown(main, AttackCountryDialog.class).getDialog().findViewById(R.id.yesButton).performClick();
        TestGame.idle(500);
        Invasion attack = invasions.getPlayersAttacks().get(0);
        attack.setDaysLeft(1);
        // binding the screens asked the device again, which has no GLES 3 here
        GameEngineController.isGL30 = true;
        CalendarController.getInstance().nextDay();
        shown(main, StartWar3dDialog.class).getDialog().findViewById(R.id.yesButton).performClick();
        TestGame.idle(300);
        screen = Robolectric.buildActivity(Map3DActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        map = screen.get();
        game = running(game);
        assertEquals(attack, map.current);
        assertEquals(1, detachments(game, Side.BOT).size());
        TestGame.idle(500);
        assertTrue(map.findViewById(R.id.war3dStartButton).performClick());
        fight(game, map, Integer.MAX_VALUE);
        assertTrue(game.isPlayerWin);
        idle(1000);
        GameEngineController.bindContext(main);
        screen.pause().stop().destroy();
        TestGame.idle(1000);
        // the attack is over: its survivors march home, or none came back
        assertTrue(invasions.getInvasionById(attack.getInvasionId()) == null || attack.getIsAttack() == 0);
        // its whole army fell on the field, and the game gave it back its floor, a tenth of its start army
        assertEquals(CountriesController.getInstance().getStartCountArmyAfterWar(weak, ArmyUnitType.SWORDSMAN)
                        .multiply(new BigDecimal("0.1")).setScale(0, RoundingMode.UP).toBigInteger(),
                new BigDecimal(weak.getArmyUnitByType(ArmyUnitType.SWORDSMAN).getAmount()).toBigInteger());
        assertTrue(row(shown(main, WarEndDialog.class), ArmyUnitType.SWORDSMAN).endsWith(" | -1 / 1"));
    }

    /** The result's row of the unit type: the player's and the enemy's "-lost / had". */
    private static String row(WarEndDialog warEnd, ArmyUnitType type) {
        RecyclerView rows = warEnd.getDialog().findViewById(R.id.casualtiesRecView);
        View row = rows.findViewHolderForAdapterPosition(type.ordinal()).itemView;
        return ((TextView) row.findViewById(R.id.playerWarCasualties)).getText() + " | "
                + ((TextView) row.findViewById(R.id.enemyWarCasualties)).getText();
    }

    /**
     * A small army (a swordsman and a spearman) invades the player's country, which has 9
     * swordsmen, 5 horsemen and 5 archers, and arrives tomorrow; the player takes the battle up in 3D.
     */
    static Invasion invade(MainActivity main) {
        Invasion invasion = attack("9", "5");
        StartWar3dDialog start = shown(main, StartWar3dDialog.class);
        assertNotNull("the battle is announced", start);
        start.getDialog().findViewById(R.id.yesButton).performClick();
        TestGame.idle(300);
        return invasion;
    }

    /** As invade, then opens the battlefield and presses Start; the running battle's screen. */
    static ActivityController<Map3DActivity> startBattle(MainActivity main) {
        invade(main);
        ActivityController<Map3DActivity> screen = Robolectric.buildActivity(Map3DActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        running(null);
        TestGame.idle(500);
        assertTrue(screen.get().findViewById(R.id.war3dStartButton).performClick());
        return screen;
    }

    /**
     * With GLES 3 set, a swordsman and a spearman invade the player's country, which has the
     * swordsmen and the horsemen and archers given, and arrive at the next day.
     */
    private static Invasion attack(String swordsmen, String horsemenAndArchers) {
        GameEngineController.isGL30 = true;
        PlayerCountry player = PlayerCountry.getInstance();
        for (ArmyUnit unit : player.getArmyUnits()) {
            unit.setAmount(unit.getType() == ArmyUnitType.SWORDSMAN ? swordsmen : unit.getType() == ArmyUnitType.HORSEMAN
                    || unit.getType() == ArmyUnitType.ARCHER ? horsemenAndArchers : "0");
        }
        InvasionController invasions = InvasionController.getInstance();
        Invasion invasion = null;
        for (Country c : CountriesController.getInstance().getCountriesExceptOne(player.getId())) {
            if (invasions.createAttackAgainstPlayer(c.getId(), 0.3)) {
                invasion = invasions.getInvasions().get(invasions.getInvasions().size() - 1);
                break;
            }
        }
        assertNotNull(invasion);
        // a small army, arriving tomorrow
        for (ArmyUnitType type : ArmyUnitType.values()) {
            invasion.setAmountByType(type, BigInteger.valueOf(type == ArmyUnitType.SWORDSMAN
                    || type == ArmyUnitType.SPEARMAN ? 1 : 0));
        }
        invasion.setDaysLeft(1);
        CalendarController.getInstance().nextDay();
        return invasion;
    }

    /** Waits for a battle other than the earlier one to run. */
    static GameController running(GameController earlier) {
        waitUntil(() -> GameController.ourInstance() != null && GameController.ourInstance() != earlier
                && GameController.ourInstance().isGameRunning(), 30_000);
        return GameController.ourInstance();
    }

    /** Plays the player's turns (and ends them when nothing is left to do) until the given turn or the end. */
    static void fight(GameController game, Map3DActivity map, int untilTurn) {
        fight(game, map, untilTurn, () -> false);
    }

    /** As fight, stopping also as soon as the condition holds; tells whether it did. */
    static boolean fight(GameController game, Map3DActivity map, int untilTurn, BooleanSupplier until) {
        int turns = 0;
        boolean playerTurn = false;
        long end = System.currentTimeMillis() + 60_000;
        while (!game.isEndGame && System.currentTimeMillis() < end) {
            idle(200);
            if (until.getAsBoolean()) {
                return true;
            }
            boolean ready = game.isQueuePlayer && game.isAllAnimationEnded() && game.isActive() == 0 && !game.isEndGame;
            if (ready && !playerTurn && ++turns >= untilTurn) {
                return false;
            }
            playerTurn = game.isQueuePlayer;
            if (ready) {
                boolean[] acted = {false, false};
                Gdx.app.postRunnable(() -> {
                    acted[0] = playerTurn(game);
                    acted[1] = true;
                });
                waitUntil(() -> acted[1], 10_000);
                if (!acted[0]) {
                    map.findViewById(R.id.war3dTurnButton).performClick();
                }
            }
        }
        return false;
    }

    /** Every detachment alive: side, type, strength and cell. */
    private static List<String> state(GameController game) {
        List<String> state = new ArrayList<>();
        for (Side side : Side.values()) {
            for (Detachment d : detachments(game, side)) {
                state.add(side + " " + d.getTypeObjects() + " " + d.getArmyPotential() + " "
                        + d.getCellDetachment().getColumn() + ":" + d.getCellDetachment().getRow());
            }
        }
        java.util.Collections.sort(state);
        return state;
    }

    /** On the battle's thread: the first player's detachment that can act strikes or steps towards the bot. */
    private static boolean playerTurn(GameController game) {
        for (Detachment d : detachments(game, Side.PLAYER)) {
            if (!d.isAllowed() || d.getCountStep() <= 0) {
                continue;
            }
            Detachment target = null;
            for (Detachment b : detachments(game, Side.BOT)) {
                if (target == null || distance(d.getCellDetachment(), b.getCellDetachment())
                        < distance(d.getCellDetachment(), target.getCellDetachment())) {
                    target = b;
                }
            }
            if (target == null) {
                return false;
            }
            Cell from = d.getCellDetachment();
            int steps = d.getCountStep();
            tap(game, from);
            tap(game, target.getCellDetachment());
            if (d.getCountStep() != steps || game.isActive() != 0 || !game.isAllAnimationEnded()) {
                return true;
            }
            // out of reach: one step towards it
            Cell[][] grid = game.cellController.getCells();
            List<Cell> around = new ArrayList<>();
            for (Cell[] column : grid) {
                for (Cell c : column) {
                    if (c != null && distance(c, from) == 1 && c.getIndexDetachment() < 0) {
                        around.add(c);
                    }
                }
            }
            Detachment goal = target;
            around.sort((a, b) -> distance(a, goal.getCellDetachment()) - distance(b, goal.getCellDetachment()));
            for (Cell c : around) {
                tap(game, from);
                tap(game, c);
                if (d.getCountStep() != steps || game.isActive() != 0 || !game.isAllAnimationEnded()) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A tap on the screen where the cell's centre is seen. */
    private static void tap(GameController game, Cell cell) {
        Vector3 point = game.camera.project(new Vector3((cell.getX() + cell.getX2()) / 2, 0, (cell.getZ() + cell.getZ2()) / 2));
        int x = Math.round(point.x);
        int y = Math.round(Gdx.graphics.getHeight() - point.y);
        GestureDetector input = (GestureDetector) Gdx.input.getInputProcessor();
        input.touchDown(x, y, 0, 0);
        input.touchUp(x, y, 0, 0);
    }

    private static List<Detachment> detachments(GameController game, Side side) {
        List<Detachment> alive = new ArrayList<>();
        for (TypeObjects type : TYPES) {
            List<Detachment> all = game.getControllerByType(type).baseCollections.get(side);
            if (all != null) {
                for (Detachment d : all) {
                    if (d.getAct() != Act.DEAD && d.getArmyPotential().signum() > 0 && !d.getInfo().isEmpty()) {
                        alive.add(d);
                    }
                }
            }
        }
        return alive;
    }

    private static int distance(Cell a, Cell b) {
        return Math.max(Math.abs(a.getRow() - b.getRow()), Math.abs(a.getColumn() - b.getColumn()));
    }

    static <T extends Fragment> T shown(MainActivity main, Class<T> type) {
        TestGame.idle(500);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    private static void waitUntil(BooleanSupplier condition, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle(50);
        }
    }

    /** Lets the battle's thread draw while the main looper's clock runs. */
    static void idle(long ms) {
        for (long t = 0; t < ms; t += 50) {
            TestGame.idle(50);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
