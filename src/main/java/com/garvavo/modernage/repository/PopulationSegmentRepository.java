/*
 * Maps PopulationSegment objects to POPULATION_SEGMENT rows and back. listAll returns the segments
 * whose given column equals a value, save and saveAll hand inserts to DatabaseHelper.save, and
 * dropTable empties the table at once. COUNT is kept as decimal while gold cost and growth are
 * read as real numbers.
 */
package com.garvavo.modernage.repository;

import android.database.sqlite.SQLiteStatement;

import com.garvavo.modernage.enums.PopulationSegmentType;
import com.garvavo.modernage.models.PopulationSegment;

import java.util.List;

/**
 * One POPULATION_SEGMENT row per segment type and country; the head count is decimal text.
 */
public class PopulationSegmentRepository extends DatabaseRepositoryImpl<PopulationSegment> {

    /**
     * column is pasted into the SQL text, so it must be a POPULATION_SEGMENT column name; only the
     * value is bound.
     */
    @Override
    public List<PopulationSegment> listAll(String column, int value) {
        // For example listAll("COUNTRY_ID", 3) returns every segment of country 3, one per stored
        // type.
        return readAll("SELECT * FROM POPULATION_SEGMENT WHERE " + column + " = ?", args(value), cursor -> {
            PopulationSegment segment = new PopulationSegment();
            segment.setCountryId(integer(cursor, "COUNTRY_ID"));
            segment.setType(enumValue(PopulationSegmentType.class, cursor, "TYPE"));
            // COUNT is read as a decimal, while GOLD_COST and GROWTH are read as doubles.
            segment.setCount(decimal(cursor, "COUNT"));
            segment.setGoldCost(real(cursor, "GOLD_COST"));
            segment.setGrowth(real(cursor, "GROWTH"));
            return segment;
        });
    }

    /**
     * A null segment is ignored; otherwise the insert goes to DatabaseHelper.save.
     */
    public void save(PopulationSegment segment) {
        if (segment == null) return;
        DatabaseHelper.save(createInsertStatement(segment));
    }

    /**
     * A null list is ignored, and save skips null entries.
     */
    public void saveAll(List<PopulationSegment> segments) {
        if (segments == null) return;
        for (PopulationSegment segment : segments) {
            save(segment);
        }
    }

    @Override
    public void dropTable() {
        SQLiteStatement statement = createDropStatement();
        statement.execute();
        statement.close();
    }

    /**
     * A DELETE without WHERE; the table stays.
     */
    public SQLiteStatement createDropStatement() {
        return getDb().compileStatement("DELETE FROM POPULATION_SEGMENT");
    }

    public SQLiteStatement createInsertStatement(PopulationSegment segment) {
        // Values follow the insert's column list, not the order the reader uses, so adding a
        // column means updating both lists.
        return compile("INSERT INTO POPULATION_SEGMENT (COUNT,COUNTRY_ID,GOLD_COST,GROWTH,TYPE) VALUES (?1, ?2, ?3, ?4, ?5)",
                segment.getCount(), segment.getCountryId(), segment.getGoldCost(), segment.getGrowth(),
                segment.getType());
    }
}
