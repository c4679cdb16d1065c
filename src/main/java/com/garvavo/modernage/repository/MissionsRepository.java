/*
 * Maps Mission objects to MISSIONS rows and back. loadAll rebuilds each mission through readAll
 * and turns the two reward columns into reward map entries. save, saveAll and
 * createInsertStatement hand compiled inserts to DatabaseHelper.save. The loader and the insert
 * use the same GOLD and GEMS keys, so a nonzero gold or gems reward survives a round trip.
 * dropTable empties the table at once rather than through DatabaseHelper.
 */
package com.garvavo.modernage.repository;

import android.database.sqlite.SQLiteStatement;

import com.garvavo.modernage.enums.IndustryType;
import com.garvavo.modernage.enums.MissionType;
import com.garvavo.modernage.enums.OtherResourceType;
import com.garvavo.modernage.models.Mission;

import java.util.List;
import java.util.Map;

/**
 * One MISSIONS row per standard mission or challenge. Of the rewards only gold and gems are kept,
 * in GOLD_REWARD and GEMS_REWARD; a zero there means no such reward.
 */
public class MissionsRepository extends DatabaseRepositoryImpl<Mission> {

    /**
     * Keys under which rewards are looked up in the mission's reward map; loading and inserting
     * must use these same strings.
     */
    private static final String GOLD = OtherResourceType.GOLD.toString();
    private static final String GEMS = IndustryType.GEMS.toString();

    public List<Mission> loadAll() {
        return readAll("SELECT * FROM MISSIONS", null, cursor -> {
            Mission mission = new Mission(integer(cursor, "MISSION_ID"), enumValue(MissionType.class, cursor, "TYPE"),
                    text(cursor, "OBJECT_TYPE"), integer(cursor, "STATUS"));
            mission.setActive(bool(cursor, "ACTIVE"));
            mission.setCooldown(integer(cursor, "COOLDOWN"));
            mission.setTaskAmount(longValue(cursor, "TASK_AMOUNT"));
            mission.setObjectsAmount(longValue(cursor, "OBJECTS"));
            mission.setOrderNumber(integer(cursor, "ORDER_NUMBER"));
            long gold = longValue(cursor, "GOLD_REWARD");
            long gems = longValue(cursor, "GEMS_REWARD");
            // A stored zero adds no entry: GOLD_REWARD 500 with GEMS_REWARD 0 gives a map holding
            // only GOLD with 500.
            if (gold != 0) mission.addReward(GOLD, gold);
            if (gems != 0) mission.addReward(GEMS, gems);
            return mission;
        });
    }

    /**
     * Builds the insert through createInsertStatement and hands it to DatabaseHelper.save; null is
     * ignored.
     */
    public void save(Mission mission) {
        if (mission == null) return;
        DatabaseHelper.save(createInsertStatement(mission));
    }

    /**
     * A null list is ignored, and save skips null entries.
     */
    public void saveAll(List<Mission> missions) {
        if (missions == null) return;
        for (Mission mission : missions) {
            save(mission);
        }
    }

    @Override
    public void delete(int missionId) {
        deleteInTransactionById("DELETE FROM MISSIONS WHERE MISSION_ID = ?", missionId);
    }

    @Override
    public void dropTable() {
        SQLiteStatement statement = createDropStatement();
        statement.execute();
        statement.close();
    }

    /**
     * A DELETE without WHERE, so MISSIONS keeps its schema and only loses its rows.
     */
    public SQLiteStatement createDropStatement() {
        return getDb().compileStatement("DELETE FROM MISSIONS");
    }

    public SQLiteStatement createInsertStatement(Mission mission) {
        Map<String, Long> rewards = mission.getRewards();
        // A missing reward map or entry is stored as 0, which loadAll reads back as no reward.
        Long gold = rewards == null ? null : rewards.get(GOLD);
        Long gems = rewards == null ? null : rewards.get(GEMS);
        // The count given to placeholders must match the 11 columns and the 11 bound values, which
        // follow the column order.
        return compile("INSERT INTO MISSIONS (MISSION_ID,TYPE,OBJECT_TYPE,STATUS,ACTIVE,COOLDOWN,TASK_AMOUNT,OBJECTS," +
                        "ORDER_NUMBER,GOLD_REWARD,GEMS_REWARD) VALUES (" + placeholders(11) + ")",
                mission.getMissionId(), mission.getMissionType(), mission.getObjectType(), mission.getStatus(),
                mission.isActive(), mission.getCooldown(), mission.getTaskAmount(), mission.getObjectsAmount(),
                mission.getOrderNumber(), gold == null ? 0 : gold, gems == null ? 0 : gems);
    }
}
