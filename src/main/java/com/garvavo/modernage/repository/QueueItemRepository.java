/*
 * Persists queued production, research and training orders in the QUEUE_ITEM table and rebuilds
 * them as typed queue-item models. Each row holds an amount, a country id, days left, the queue
 * category in TYPE and the specific thing queued in INNER_TYPE, all bound as text by
 * createInsertStatement. listAll uses the requested category to choose both the enum that parses
 * INNER_TYPE and the model class that is built. deleteInTransaction matches rows on country,
 * category and inner type. dropTable clears every row but keeps the table.
 */
package com.garvavo.modernage.repository;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.garvavo.modernage.enums.ArmyBuildType;
import com.garvavo.modernage.enums.ArmyUnitType;
import com.garvavo.modernage.enums.DomesticBuildingType;
import com.garvavo.modernage.enums.FossilBuildingType;
import com.garvavo.modernage.enums.IndustryType;
import com.garvavo.modernage.enums.MilitaryBuildingType;
import com.garvavo.modernage.enums.MinistriesType;
import com.garvavo.modernage.enums.QueueItemType;
import com.garvavo.modernage.models.ArmyBuildingQueueItem;
import com.garvavo.modernage.models.ArmyUnitQueueItem;
import com.garvavo.modernage.models.CountryMilitaryQueueItem;
import com.garvavo.modernage.models.DomesticBuildingQueueItem;
import com.garvavo.modernage.models.DrillLevelQueueItem;
import com.garvavo.modernage.models.FossilBuildingQueueItem;
import com.garvavo.modernage.models.MilitaryQueueItem;
import com.garvavo.modernage.models.MinistryBuildingQueueItem;
import com.garvavo.modernage.models.NuclearProgramQueueItem;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.models.QueueItem;
import com.garvavo.modernage.models.ResearchQueueItem;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

public class QueueItemRepository extends DatabaseRepositoryImpl {

    @Override
    public QueueItem findById(int id, QueueItemType type) {
        Cursor cursor = getCursor("SELECT * FROM QUEUE_ITEM WHERE TYPE = ? AND COUNTRY_ID = ?",
                new String[]{String.valueOf(type), String.valueOf(id)}
        );
        if (cursor != null && cursor.getCount() > 0) {
            NuclearProgramQueueItem item = new NuclearProgramQueueItem();

            int quantity = cursor.getColumnIndex("AMOUNT");
            int countryId = cursor.getColumnIndex("COUNTRY_ID");
            int daysLeft = cursor.getColumnIndex("DAYS_LEFT");

            // The cursor starts before the first row, so it must step once before reading. The
            // getCount check above already guarantees that a row exists.
            cursor.moveToNext();
            try {
                // AMOUNT and DAYS_LEFT are stored as decimal text and parsed back into BigInteger.
                // Non-numeric text throws NumberFormatException, and the finally block still
                // closes the cursor.
                item.setAmount(new BigInteger(cursor.getString(quantity)));
                item.setCountryId(cursor.getInt(countryId));
                item.setDaysLeft(new BigInteger(cursor.getString(daysLeft)));
            } finally {
                closeCursor(cursor);
            }

            return item;
        }
        // Reached when the cursor holds no rows; it still has to be closed.
        if (cursor != null) {
            closeCursor(cursor);
        }
        return null;
    }

    @Override
    public List<? extends QueueItem> listAll(String column, int country, QueueItemType type) {
        // One list is prepared per category, but only the list for the requested type is filled
        // and returned.
        List<ArmyBuildingQueueItem> armyBuildingQueueItems = new ArrayList<>();
        List<ArmyUnitQueueItem> armyUnitQueueItems = new ArrayList<>();
        List<CountryMilitaryQueueItem> countryMilitaryQueueItems = new ArrayList<>();
        List<DomesticBuildingQueueItem> domesticBuildingQueueItems = new ArrayList<>();
        List<MinistryBuildingQueueItem> ministryBuildingQueueItems = new ArrayList<>();
        List<DrillLevelQueueItem> drillLevelQueueItems = new ArrayList<>();
        List<FossilBuildingQueueItem> fossilBuildingQueueItems = new ArrayList<>();
        List<MilitaryQueueItem> militaryQueueItems = new ArrayList<>();
        List<ResearchQueueItem> researchQueueItems = new ArrayList<>();

        Cursor cursor = getCursor("SELECT * FROM QUEUE_ITEM WHERE TYPE = ? AND " + column + " = ?",
                new String[]{String.valueOf(type), String.valueOf(country)}
        );

        if (cursor != null && cursor.getCount() > 0) {
            int quantity = cursor.getColumnIndex("AMOUNT");
            int countryId = cursor.getColumnIndex("COUNTRY_ID");
            int daysLeft = cursor.getColumnIndex("DAYS_LEFT");
            // INNER_TYPE holds the specific building, unit, ministry or industry, and the enum
            // that parses it depends on the category.
            int typeIndex = cursor.getColumnIndex("INNER_TYPE");

            while (cursor.moveToNext()) {
                QueueItem item;

                switch (type) {
                    case ARMY_BUILDING:
                        // The constructor receives the current player's country id, which the
                        // following setter replaces with the row's COUNTRY_ID. Rows owned by other
                        // countries therefore keep their own owner.
                        item = new ArmyBuildingQueueItem(
                                ArmyBuildType.valueOf(cursor.getString(typeIndex)),
                                new BigInteger(cursor.getString(quantity)),
                                new BigInteger(cursor.getString(daysLeft)),
                                PlayerCountry.getInstance().getId());
                        item.setCountryId(cursor.getInt(countryId));
                        armyBuildingQueueItems.add((ArmyBuildingQueueItem) item);
                        break;
                    case FOSSIL_BUILDING:
                        item = new FossilBuildingQueueItem(
                                FossilBuildingType.valueOf(cursor.getString(typeIndex)),
                                new BigInteger(cursor.getString(quantity)),
                                new BigInteger(cursor.getString(daysLeft)),
                                PlayerCountry.getInstance().getId()
                        );
                        item.setCountryId(cursor.getInt(countryId));
                        fossilBuildingQueueItems.add((FossilBuildingQueueItem) item);
                        break;
                    case COUNTRY_MILITARY:
                        // Unlike most cases, the row's COUNTRY_ID goes straight into the
                        // constructor, so no setter call follows.
                        CountryMilitaryQueueItem countryMilitaryQueueItem = new CountryMilitaryQueueItem(
                                MilitaryBuildingType.valueOf(cursor.getString(typeIndex)),
                                new BigInteger(cursor.getString(quantity)),
                                new BigInteger(cursor.getString(daysLeft)),
                                cursor.getInt(countryId)
                        );
                        countryMilitaryQueueItems.add(countryMilitaryQueueItem);
                        break;
                    case DOMESTIC_BUILDING:
                        item = new DomesticBuildingQueueItem(
                                DomesticBuildingType.valueOf(cursor.getString(typeIndex)),
                                new BigInteger(cursor.getString(quantity)),
                                new BigInteger(cursor.getString(daysLeft)),
                                PlayerCountry.getInstance().getId()

                        );
                        item.setCountryId(cursor.getInt(countryId));
                        domesticBuildingQueueItems.add((DomesticBuildingQueueItem) item);
                        break;
                    case ARMY_UNIT:
                        item = new ArmyUnitQueueItem(
                                ArmyUnitType.valueOf(cursor.getString(typeIndex)),
                                new BigInteger(cursor.getString(quantity)),
                                new BigInteger(cursor.getString(daysLeft)),
                                PlayerCountry.getInstance().getId()
                        );
                        item.setCountryId(cursor.getInt(countryId));
                        armyUnitQueueItems.add((ArmyUnitQueueItem) item);
                        break;
                    case MILITARY:
                        // Shares MilitaryBuildingType with COUNTRY_MILITARY; the two cases differ
                        // only in TYPE and in model class.
                        item = new MilitaryQueueItem(
                                MilitaryBuildingType.valueOf(cursor.getString(typeIndex)),
                                new BigInteger(cursor.getString(quantity)),
                                new BigInteger(cursor.getString(daysLeft)),
                                PlayerCountry.getInstance().getId()
                        );
                        item.setCountryId(cursor.getInt(countryId));
                        militaryQueueItems.add((MilitaryQueueItem) item);
                        break;
                    case DRILL_LEVEL:
                        // Drill levels are keyed by army unit, so INNER_TYPE is parsed as
                        // ArmyUnitType.
                        item = new DrillLevelQueueItem(
                                ArmyUnitType.valueOf(cursor.getString(typeIndex)),
                                new BigInteger(cursor.getString(quantity)),
                                new BigInteger(cursor.getString(daysLeft)),
                                PlayerCountry.getInstance().getId()
                        );
                        item.setCountryId(cursor.getInt(countryId));
                        drillLevelQueueItems.add((DrillLevelQueueItem) item);
                        break;
                    case MINISTRY_PRODUCTION:
                        // MinistriesType is parsed through its own buildFromString rather than
                        // valueOf.
                        item = new MinistryBuildingQueueItem(
                                MinistriesType.buildFromString(cursor.getString(typeIndex)),
                                new BigInteger(cursor.getString(quantity)),
                                new BigInteger(cursor.getString(daysLeft)),
                                PlayerCountry.getInstance().getId()
                        );
                        item.setCountryId(cursor.getInt(countryId));
                        ministryBuildingQueueItems.add((MinistryBuildingQueueItem) item);
                        break;
                    case RESEARCH:
                        // As in COUNTRY_MILITARY, the owner comes from the row itself rather than
                        // from the player.
                        researchQueueItems.add(new ResearchQueueItem(
                                IndustryType.valueOf(cursor.getString(typeIndex)),
                                new BigInteger(cursor.getString(quantity)),
                                new BigInteger(cursor.getString(daysLeft)),
                                cursor.getInt(countryId)
                        ));
                        break;
                    default:
                        break;
                }
            }
        }
        // Closes the cursor whether or not it held rows.
        if (cursor != null) {
            closeCursor(cursor);
        }

        // The second switch picks the list that the first switch filled. For example, a RESEARCH
        // request matching three rows returns the three-element researchQueueItems, while the
        // other eight lists stay empty.
        switch (type) {
            case ARMY_BUILDING:
                return armyBuildingQueueItems;
            case FOSSIL_BUILDING:
                return fossilBuildingQueueItems;
            case COUNTRY_MILITARY:
                return countryMilitaryQueueItems;
            case DOMESTIC_BUILDING:
                return domesticBuildingQueueItems;
            case ARMY_UNIT:
                return armyUnitQueueItems;
            case MILITARY:
                return militaryQueueItems;
            case DRILL_LEVEL:
                return drillLevelQueueItems;
            case MINISTRY_PRODUCTION:
                return ministryBuildingQueueItems;
            case RESEARCH:
                return researchQueueItems;
            default:
                break;
        }
        // Reached for any category not handled above.
        return null;
    }

    public void save(QueueItem item, QueueItemType type) {
        // A null item or a null category is ignored, and nothing is written.
        if (item == null || type == null) return;
        DatabaseHelper.save(createInsertStatement(item, type));
    }

    @Override
    public void dropTable() {
        SQLiteStatement statement = createDropStatement();
        statement.execute();
        statement.close();
    }

    public SQLiteStatement createDropStatement() {
        // Removes every row but keeps the table itself. The caller executes and closes the
        // returned statement.
        return getDb().compileStatement("DELETE FROM QUEUE_ITEM");
    }

    /**
     * Every value is bound as text: BigInteger amounts and days become decimal strings, and both
     * the category and the inner type are stored as String.valueOf of those objects. listAll later
     * parses INNER_TYPE with valueOf or buildFromString, so the text written here must be
     * something those accept. The statement is returned without being executed.
     */
    public SQLiteStatement createInsertStatement(QueueItem model, QueueItemType type) {
        SQLiteStatement statement = getDb().compileStatement(
                "INSERT INTO QUEUE_ITEM (AMOUNT,COUNTRY_ID,DAYS_LEFT,TYPE,INNER_TYPE ) VALUES (?1, ?2, ?3, ?4, ?5)");
        statement.bindAllArgsAsStrings(new String[]{
                String.valueOf(model.getAmount()),
                String.valueOf(model.getCountryId()),
                String.valueOf(model.getDaysLeft()),
                String.valueOf(type),
                String.valueOf(model.getType())
        });
        return statement;
    }

    @Override
    public void deleteInTransaction(Object model) {
        QueueItem item = (QueueItem) model;
        SQLiteStatement statement = getDb().compileStatement(
                "DELETE FROM QUEUE_ITEM WHERE COUNTRY_ID = ? AND TYPE = ? AND INNER_TYPE = ?"
        );
        statement.bindLong(1, item.getCountryId());
        // The category comes from the item's own queueType, whereas inserts take it from the
        // caller's argument. The two must agree for a saved row to be matched here.
        statement.bindString(2, String.valueOf(item.queueType()));
        statement.bindString(3, String.valueOf(item.getType()));
        DatabaseHelper.delete(statement);
    }
}
