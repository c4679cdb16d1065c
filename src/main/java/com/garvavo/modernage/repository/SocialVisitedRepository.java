/*
 * Maps SocialVisited to the SOCIAL_VISITED row of seven flags. load reads the first row, save
 * inserts one through DatabaseHelper.save, and dropTable empties the table at once. save never
 * updates, so keeping a single row relies on dropTable running before save.
 */
package com.garvavo.modernage.repository;

import android.database.sqlite.SQLiteStatement;

import com.garvavo.modernage.models.SocialVisited;

/**
 * Which social pages the player visited or invited from, in the single SOCIAL_VISITED row.
 */
public class SocialVisitedRepository extends DatabaseRepositoryImpl<SocialVisited> {

    /**
     * The first row, or null when none is stored.
     */
    public SocialVisited load() {
        // No WHERE and no ORDER BY: with more than one row, only the one SQLite returns first is
        // read.
        return readFirst("SELECT * FROM SOCIAL_VISITED", null, cursor -> {
            SocialVisited visited = new SocialVisited();
            // Seven flags in all: four visited flags and three invited ones, with no invited
            // column for Instagram.
            visited.setFacebookVisited(bool(cursor, "FACEBOOK_VISITED"));
            visited.setVkontakteVisited(bool(cursor, "VKONTAKTE_VISITED"));
            visited.setInstagramVisited(bool(cursor, "INSTAGRAM_VISITED"));
            visited.setTwitterVisited(bool(cursor, "TWITTER_VISITED"));
            visited.setFacebookInvited(bool(cursor, "FACEBOOK_INVITED"));
            visited.setVkontakteInvited(bool(cursor, "VKONTAKTE_INVITED"));
            visited.setTwitterInvited(bool(cursor, "TWITTER_INVITED"));
            return visited;
        });
    }

    /**
     * A null value is ignored; otherwise a new row is inserted through DatabaseHelper.save.
     */
    public void save(SocialVisited visited) {
        if (visited == null) return;
        DatabaseHelper.save(createInsertStatement(visited));
    }

    @Override
    public void dropTable() {
        SQLiteStatement statement = createDropStatement();
        statement.execute();
        statement.close();
    }

    /**
     * A DELETE without WHERE; the table itself stays.
     */
    public SQLiteStatement createDropStatement() {
        return getDb().compileStatement("DELETE FROM SOCIAL_VISITED");
    }

    public SQLiteStatement createInsertStatement(SocialVisited visited) {
        // The seven placeholders take the getters in the column order, visited flags first, then
        // invited flags.
        return compile("INSERT INTO SOCIAL_VISITED (FACEBOOK_VISITED,VKONTAKTE_VISITED,INSTAGRAM_VISITED," +
                        "TWITTER_VISITED,FACEBOOK_INVITED,VKONTAKTE_INVITED,TWITTER_INVITED) VALUES (" +
                        placeholders(7) + ")",
                visited.getFacebookVisited(), visited.getVkontakteVisited(), visited.getInstagramVisited(),
                visited.getTwitterVisited(), visited.getFacebookInvited(), visited.getVkontakteInvited(),
                visited.getTwitterInvited());
    }
}
