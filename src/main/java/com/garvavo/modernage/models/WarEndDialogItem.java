/*
 * Holds the state of the war-end dialog: plain war fields plus four unit lists, which are the
 * player's and the enemy's armies before battle and their casualties. createEmpty resets the lists
 * to zero-amount armies, loadUnit reads them back and updateUnit writes them. Persistence goes
 * through ArmyUnitRepository, which files each list in ARMY_UNIT_COUNTRY under its own reserved
 * owner id, so a list must be written and read under the same id.
 */
package com.garvavo.modernage.models;

import com.garvavo.modernage.enums.ArmyUnitType;
import com.garvavo.modernage.factories.ArmyUnitFactory;
import com.garvavo.modernage.repository.ArmyUnitRepository;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * What the war-end dialog shows: the armies of both sides before the battle and their losses. The
 * four lists are kept as army unit rows under the reserved owner ids 10000 to 10003.
 */
public class WarEndDialogItem {

    private int warId;
    private int countryId;
    private int invasionId;
    private int daysReturn;
    private int gemsReward;
    private int resultWar;
    /**
     * createEmpty sets this to true, so a reset item counts as a closed dialog.
     */
    private boolean close;

    public int messageId;
    public ArrayList<ArmyUnit> casualtiesPlayer = new ArrayList<>();
    public ArrayList<ArmyUnit> beforePlayer = new ArrayList<>();
    public ArrayList<ArmyUnit> casualtiesEnemy = new ArrayList<>();
    public ArrayList<ArmyUnit> beforeEnemy = new ArrayList<>();

    /**
     * Owner ids under which store writes each list and load reads it. store first deletes every
     * row of its id, so any other unit stored under one of these ids would be dropped along with
     * it.
     */
    private static final int CASUALTIES_PLAYER = 10000;
    private static final int BEFORE_PLAYER = 10001;
    private static final int CASUALTIES_ENEMY = 10002;
    private static final int BEFORE_ENEMY = 10003;

    public int getWarId() {
        return warId;
    }

    public void setWarId(int warId) {
        this.warId = warId;
    }

    public int getCountryId() {
        return countryId;
    }

    public void setCountryId(int countryId) {
        this.countryId = countryId;
    }

    public int getInvasionId() {
        return invasionId;
    }

    public void setInvasionId(int invasionId) {
        this.invasionId = invasionId;
    }

    public int getDaysReturn() {
        return daysReturn;
    }

    public void setDaysReturn(int daysReturn) {
        this.daysReturn = daysReturn;
    }

    public int getGemsReward() {
        return gemsReward;
    }

    public void setGemsReward(int gemsReward) {
        this.gemsReward = gemsReward;
    }

    public int getResultWar() {
        return resultWar;
    }

    public void setResultWar(int resultWar) {
        this.resultWar = resultWar;
    }

    public boolean isClose() {
        return close;
    }

    public void setClose(boolean close) {
        this.close = close;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public void setCasualtiesPlayer(ArrayList<ArmyUnit> units) {
        casualtiesPlayer = units;
    }

    public void setBeforePlayer(ArrayList<ArmyUnit> units) {
        beforePlayer = units;
    }

    public void setCasualtiesEnemy(ArrayList<ArmyUnit> units) {
        casualtiesEnemy = units;
    }

    public void setBeforeEnemy(ArrayList<ArmyUnit> units) {
        beforeEnemy = units;
    }

    public HashMap<ArmyUnitType, ArmyUnit> getCasualtiesPlayerHash() {
        return byType(casualtiesPlayer);
    }

    public HashMap<ArmyUnitType, ArmyUnit> getBeforePlayerHash() {
        return byType(beforePlayer);
    }

    public HashMap<ArmyUnitType, ArmyUnit> getCasualtiesEnemyHash() {
        return byType(casualtiesEnemy);
    }

    public HashMap<ArmyUnitType, ArmyUnit> getBeforeEnemyHash() {
        return byType(beforeEnemy);
    }

    /**
     * Indexes the units by type. If a list holds two units of one type, the later one in list
     * order is the one kept.
     */
    private static HashMap<ArmyUnitType, ArmyUnit> byType(List<ArmyUnit> units) {
        HashMap<ArmyUnitType, ArmyUnit> result = new HashMap<>();
        for (ArmyUnit unit : units) {
            result.put(unit.getType(), unit);
        }
        return result;
    }

    /**
     * Resets to a closed dialog with a zero unit of every type in each list.
     */
    public void createEmpty() {
        warId = 0;
        countryId = 0;
        invasionId = 0;
        daysReturn = 0;
        gemsReward = 0;
        resultWar = 0;
        messageId = 0;
        close = true;
        casualtiesPlayer = emptyArmy(CASUALTIES_PLAYER);
        beforePlayer = emptyArmy(BEFORE_PLAYER);
        casualtiesEnemy = emptyArmy(CASUALTIES_ENEMY);
        beforeEnemy = emptyArmy(BEFORE_ENEMY);
    }

    /**
     * Builds one unit per ArmyUnitType constant, in enum order, with amount "0", the type's
     * default strength and the given reserved id as owner. Every type key is therefore present in
     * the hash views even before a battle.
     */
    private static ArrayList<ArmyUnit> emptyArmy(int owner) {
        ArrayList<ArmyUnit> units = new ArrayList<>();
        for (ArmyUnitType type : ArmyUnitType.values()) {
            units.add(new ArmyUnit(owner, type, "0", ArmyUnitFactory.getDefaultStrengthForType(type)));
        }
        return units;
    }

    /**
     * Reads the four unit lists from the database.
     */
    public void loadUnit() {
        ArmyUnitRepository repository = new ArmyUnitRepository();
        casualtiesPlayer = load(repository, CASUALTIES_PLAYER);
        beforePlayer = load(repository, BEFORE_PLAYER);
        casualtiesEnemy = load(repository, CASUALTIES_ENEMY);
        beforeEnemy = load(repository, BEFORE_ENEMY);
    }

    /**
     * listAll returns null when the owner has no rows or there is no database, and this turns that
     * into an empty list, so the fields are never null after loadUnit. The column name is pasted
     * into the query text, which is why it is the fixed "COUNTRY_ID".
     */
    private static ArrayList<ArmyUnit> load(ArmyUnitRepository repository, int owner) {
        List<ArmyUnit> units = repository.listAll("COUNTRY_ID", owner);
        return units == null ? new ArrayList<>() : new ArrayList<>(units);
    }

    /**
     * Replaces the stored unit lists by the current ones.
     */
    public void updateUnit() {
        ArmyUnitRepository repository = new ArmyUnitRepository();
        store(repository, casualtiesPlayer, CASUALTIES_PLAYER);
        store(repository, beforePlayer, BEFORE_PLAYER);
        store(repository, casualtiesEnemy, CASUALTIES_ENEMY);
        store(repository, beforeEnemy, BEFORE_ENEMY);
    }

    /**
     * Both the delete and the inserts are queued on DatabaseHelper and only reach the table at the
     * next startTransaction.
     */
    private static void store(ArmyUnitRepository repository, List<ArmyUnit> units, int owner) {
        repository.delete(owner);
        List<ArmyUnit> copies = new ArrayList<>();
        for (ArmyUnit unit : units) {
            // setCountryId is called only on the clone and not on the unit in the list, so the
            // stored row carries the reserved owner id.
            ArmyUnit copy = unit.clone();
            copy.setCountryId(owner);
            copies.add(copy);
        }
        repository.saveAll(copies);
    }
}
