package com.garvavo.modernage.activities;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.badlogic.gdx.Gdx;
import com.garvavo.modernage.R;
import com.garvavo.modernage.adapters.War3dPowerAdapter;
import com.garvavo.modernage.controllers.CountriesController;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.InvasionController;
import com.garvavo.modernage.controllers.UserSettingsController;
import com.garvavo.modernage.controllers3DBattle.GameController;
import com.garvavo.modernage.enums.ArmyUnitType;
import com.garvavo.modernage.enums.Effect;
import com.garvavo.modernage.enums.TypeObjects;
import com.garvavo.modernage.factories.ArmyUnitFactory;
import com.garvavo.modernage.factories.StringsFactory;
import com.garvavo.modernage.fragments.Map3DFragment;
import com.garvavo.modernage.helperClass.DataSaveFor3DBattle;
import com.garvavo.modernage.models.ArmyUnit;
import com.garvavo.modernage.models.Country;
import com.garvavo.modernage.models.Invasion;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.utils.OnOneClickListener;
import com.garvavo.modernage.widgets.OpenSansButton;
import com.garvavo.modernage.widgets.OpenSansTextView;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

/**
 * The 3D battle of the next queued invasion of the player (or of the battle left open, which is
 * restored): the battlefield of Map3DFragment under the armies' strength lists of both sides, the
 * start and end-turn buttons and the battle's messages. The armies are taken as they stand when
 * the screen opens; the battle's end resolves the invasion and closes the screen.
 */
public class Map3DActivity extends BaseGdxActivity {

    /** Order of the rows of the strength lists after the total (War3dPowerAdapter's icons). */
    private static final TypeObjects[] ROWS = {TypeObjects.Infantryman, TypeObjects.Panzer, TypeObjects.Siege_Weapon,
            TypeObjects.Bomber, TypeObjects.Submarine, TypeObjects.Boat};

    public static Map3DActivity instance;
    /** Set while a battle is open: the other screens hold their first-start events meanwhile. */
    public static boolean noRestoreBattle;

    /** The invasion the battle decides. */
    public Invasion current;

    private List<ArmyUnit> playerArmy;
    private List<ArmyUnit> enemyArmy;
    private final ArrayList<BigInteger> playerPower = new ArrayList<>();
    private final ArrayList<BigInteger> enemyPower = new ArrayList<>();
    private War3dPowerAdapter playerAdapter;
    private War3dPowerAdapter enemyAdapter;
    private OpenSansButton turnButton;
    private OpenSansTextView damageText;
    private OpenSansTextView effectText;
    private boolean started;
    /** The resolution of the ended battle, run when this screen is gone. */
    private Runnable battleResult;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_3d);
        instance = this;
        InvasionController invasions = InvasionController.getInstance();
        boolean restore = UserSettingsController.getInstance().getMapOpen()
                && GameEngineController.getSave3DRepository().isSaved();
        if (!restore) {
            // a new battle: nothing of an earlier one is carried over
            GameEngineController.getSave3DRepository().deleteAll();
            Map3DFragment.myGdxGame = null;
        }
        int invasionId = restore ? UserSettingsController.getInstance().getInvasionId() : invasions.getNextSaveWar();
        current = invasions.getInvasionById(invasionId);
        if (current == null) {
            finish();
            return;
        }
        noRestoreBattle = true;
        boolean playerAttacks = current.getInvaderCountryId() == PlayerCountry.getInstance().getId();
        DataSaveFor3DBattle.setInvasionId(invasionId);
        DataSaveFor3DBattle.setIsPlayerAttack(playerAttacks);
        List<ArmyUnit> invasionArmy = getInvasionArmy(current);
        playerArmy = playerAttacks ? invasionArmy : invasions.getDefendingArmyForPlayerCountry();
        Country target = CountriesController.getInstance().getCountryById(current.getTargetCountryId());
        if (playerAttacks && target != null) {
            // the target's army is brought up to the day before it is read, as the 2D battle does
            CountriesController.getInstance().updateCountryArmy(target);
        }
        enemyArmy = playerAttacks ? invasions.getDefendingArmyForCountry(current.getTargetCountryId()) : invasionArmy;
        fillPower(playerPower, playerArmy);
        fillPower(enemyPower, enemyArmy);

        playerAdapter = initPowerList(R.id.war3dPlayerPower, playerPower);
        enemyAdapter = initPowerList(R.id.war3dEnemyPower, enemyPower);
        damageText = findViewById(R.id.war3dDamageText);
        effectText = findViewById(R.id.war3dEffectText);
        turnButton = findViewById(R.id.war3dTurnButton);
        turnButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                disabledTurnButton();
                Gdx.app.postRunnable(() -> {
                    GameController game = GameController.ourInstance();
                    if (game != null && game.isQueuePlayer && game.isAllAnimationEnded() && game.isActive() == 0) {
                        game.passingTheTurnToTheBot();
                    } else if (game != null && game.isQueuePlayer) {
                        // a move or fight is still running: the turn ends after it
                        enabledTurnButton();
                    }
                });
            }
        });
        OpenSansButton startButton = findViewById(R.id.war3dStartButton);
        started = restore && UserSettingsController.getInstance().getButtonPressStart();
        startButton.setVisibility(started ? View.GONE : View.VISIBLE);
        startButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                startButton.setVisibility(View.GONE);
                started = true;
                UserSettingsController.getInstance().setButtonPressStart(true);
                Gdx.app.postRunnable(() -> {
                    if (GameController.ourInstance() != null) GameController.ourInstance().whoseMove();
                });
            }
        });
        if (!started) {
            UserSettingsController.getInstance().setButtonPressStart(false);
        }

        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            args.putString(Map3DFragment.ARMY, getArmyJson(playerArmy));
            args.putInt(Map3DFragment.INVASION_ID, invasionId);
            Map3DFragment fragment = new Map3DFragment();
            fragment.setArguments(args);
            initMap(fragment, false, false);
        }
    }

    /** The units the invasion brings, as an army. */
    private List<ArmyUnit> getInvasionArmy(Invasion invasion) {
        List<ArmyUnit> army = new ArrayList<>();
        for (ArmyUnitType type : ArmyUnitType.values()) {
            army.add(new ArmyUnit(invasion.getInvaderCountryId(), type, invasion.getAmountByType(type).toString(),
                    ArmyUnitFactory.getDefaultStrengthForType(type)));
        }
        return army;
    }

    /**
     * The player's army for the battle screen: per type the number of detachments it is split
     * into (one to three, growing with the amount) and the amount.
     */
    private String getArmyJson(List<ArmyUnit> army) {
        EnumMap<TypeObjects, Integer[]> counts = new EnumMap<>(TypeObjects.class);
        int detachments = 0;
        for (ArmyUnit unit : army) {
            TypeObjects type = ArmyUnitFactory.get3DUnitTypeByUnits(unit.getType());
            int amount = new BigDecimal(unit.getAmount()).min(BigDecimal.valueOf(Integer.MAX_VALUE)).intValue();
            if (type != null && amount > 0) {
                int count = amount < 10 ? 1 : amount < 100 ? 2 : 3;
                counts.put(type, new Integer[]{count, amount});
                detachments += count;
            }
        }
        DataSaveFor3DBattle.setCount(detachments);
        UserSettingsController.getInstance().setCountDetachmentsOnStart(detachments);
        return new com.google.gson.Gson().toJson(counts);
    }

    private void fillPower(ArrayList<BigInteger> power, List<ArmyUnit> army) {
        power.clear();
        BigInteger total = BigInteger.ZERO;
        power.add(total);
        for (TypeObjects type : ROWS) {
            BigInteger amount = BigInteger.ZERO;
            if (army != null) {
                for (ArmyUnit unit : army) {
                    if (unit.getType() == ArmyUnitFactory.getUnitTypeBy3DTypeUnits(type)) {
                        amount = new BigDecimal(unit.getAmount()).toBigInteger();
                    }
                }
            }
            power.add(amount);
            total = total.add(amount);
        }
        power.set(0, total);
    }

    private War3dPowerAdapter initPowerList(int id, ArrayList<BigInteger> power) {
        RecyclerView list = findViewById(id);
        list.setLayoutManager(new LinearLayoutManager(this));
        War3dPowerAdapter adapter = new War3dPowerAdapter(this, power, true);
        list.setAdapter(adapter);
        return adapter;
    }

    /** The army of a side ("player" or "enemy") as it stood when the battle began. */
    public List<ArmyUnit> getStartStateArmy(String side) {
        return "player".equals(side) ? playerArmy : enemyArmy;
    }

    /** The player's units of the type lost losses. */
    public void updatePlayerAdapter(TypeObjects type, int losses) {
        updatePower(playerPower, playerAdapter, type, losses);
    }

    public void updateEnemyAdapter(TypeObjects type, int losses) {
        updatePower(enemyPower, enemyAdapter, type, losses);
    }

    /** The losses come from the battle's thread; the list is changed on the UI thread. */
    private void updatePower(ArrayList<BigInteger> power, War3dPowerAdapter adapter, TypeObjects type, int losses) {
        runOnUiThread(() -> {
            for (int i = 0; i < ROWS.length; i++) {
                if (ROWS[i] == type) {
                    BigInteger left = power.get(i + 1).subtract(BigInteger.valueOf(losses)).max(BigInteger.ZERO);
                    power.set(0, power.get(0).subtract(power.get(i + 1).subtract(left)));
                    power.set(i + 1, left);
                }
            }
            adapter.notifyDataSetChanged();
        });
    }

    /** Collapses both strength lists. */
    public void closeRecycler() {
        playerAdapter.visible = false;
        enemyAdapter.visible = false;
        runOnUiThread(() -> {
            playerAdapter.notifyDataSetChanged();
            enemyAdapter.notifyDataSetChanged();
        });
    }

    /** Tells the player that a detachment of the type was destroyed. */
    public void setDamageText(TypeObjects type, int count) {
        ArmyUnitType unitType = ArmyUnitFactory.getUnitTypeBy3DTypeUnits(type);
        String name = unitType == null ? "" : getString(StringsFactory.getDraftTitle(unitType));
        damageText.setText(count > 0 ? getString(R.string.war3d_detachment_destroyed, name) : "");
    }

    /** Shows what the ground gives the detachment of the type that just moved. */
    public void updateIconEffect(Effect effect, TypeObjects type) {
        int text = effect == Effect.ATTACK ? R.string.war3d_effect_attack
                : effect == Effect.POWER ? R.string.war3d_effect_power
                : effect == Effect.SPY ? R.string.war3d_effect_spy : 0;
        effectText.setText(text == 0 ? "" : getString(text));
    }

    public void enabledTurnButton() {
        runOnUiThread(() -> turnButton.setEnabled(started));
    }

    public void disabledTurnButton() {
        runOnUiThread(() -> turnButton.setEnabled(false));
    }

    /** A military dialog over the battle was closed: the bot goes on with its turn. */
    public void continueMoveBot() {
        Gdx.app.postRunnable(() -> {
            GameController game = GameController.ourInstance();
            if (game != null) {
                game.dialogMilitary = false;
                game.whoseMove();
            }
        });
    }

    /**
     * The battle is over: back to the game, where result (the invasion's resolution, which shows
     * the war's end) runs once this screen is gone.
     */
    public void onBattleEnd(Runnable result) {
        noRestoreBattle = false;
        Map3DFragment.myGdxGame = null;
        UserSettingsController.getInstance().setButtonPressStart(false);
        battleResult = result;
        finish();
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
        if (battleResult != null) {
            Runnable result = battleResult;
            battleResult = null;
            result.run();
        }
    }
}
