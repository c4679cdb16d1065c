package com.garvavo.modernage.utils;

import android.content.SharedPreferences;
import android.database.sqlite.SQLiteStatement;

import com.garvavo.modernage.CountryConstants;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.enums.ReligionType;
import com.garvavo.modernage.repository.DatabaseHelper;

/**
 * Data fixes that a database upgrade leaves for the started game. DatabaseHelper.onUpgrade
 * stores the version it upgraded from as "LastUpdateDBVersion"; the fixes for that version run
 * once, then the mark is removed.
 */
public class PostDbUpgrade {

    public static void commitUpgrades() {
        SharedPreferences shared = GameEngineController.getShared();
        int fromVersion = shared.getInt("LastUpdateDBVersion", 0);
        if (fromVersion == 0) {
            return;
        }
        if (fromVersion <= 27) {
            fillAnnexedReligions();
        }
        shared.edit().remove("LastUpdateDBVersion").apply();
        KievanLog.main("PostDbUpgrade -> upgrades from version " + fromVersion + " committed");
    }

    /** Annexed countries stored before version 28 have no religion: they get their own. */
    private static void fillAnnexedReligions() {
        SQLiteStatement statement = DatabaseHelper.getInstance().getWritableDatabase().compileStatement(
                "UPDATE ANNEXED_COUNTRIES SET RELIGION = ? WHERE COUNTRY_ID = ? AND (RELIGION IS NULL OR RELIGION = '')");
        for (int countryId = 0; countryId < CountryConstants.religions.length; countryId++) {
            statement.clearBindings();
            statement.bindString(1, ReligionType.values()[CountryConstants.religions[countryId]].name());
            statement.bindLong(2, countryId);
            statement.executeUpdateDelete();
        }
        statement.close();
    }
}
