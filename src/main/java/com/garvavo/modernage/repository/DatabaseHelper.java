/*
 * Defines the SQLite schema for the game's save data and passes write requests on to
 * GameEngineController. getInstance lazily builds one shared helper. It reads the file name and
 * schema version from the app's manifest meta-data, falling back to "kievan.db" and 5. When
 * SQLiteOpenHelper opens a new file it calls onCreate, which runs every create method. When it
 * opens a file with a lower stored version it calls onUpgrade, which runs the upgrade steps from
 * that version onward, so older saves gain the tables and columns that fresh ones start with. The
 * static save, update and delete methods run no SQL themselves: they forward statements, entities
 * or query strings to GameEngineController.
 */
package com.garvavo.modernage.repository;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.interfaces.Savable;
import com.garvavo.modernage.utils.KievanLog;

import java.util.List;

/**
 * Extends SQLiteOpenHelper, so the framework decides when to call onCreate and onUpgrade, the
 * first time a database is requested after the file and the version number disagree. A schema
 * change must be made twice: in the create method, for new installs, and as an alterTable or
 * create call in a new upgrade step, for existing saves.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Holds the single helper. It is built on the first getInstance call that finds a context, and
     * this class never sets it back to null. getInstance's class-level lock guards both the check
     * and the assignment.
     */
    private static DatabaseHelper instance;

    /**
     * Private, so getInstance is the only place a helper is built. The null factory makes
     * SQLiteOpenHelper use its default cursor factory.
     */
    private DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Returns the shared helper, or null if none exists yet and GameEngineController has no
     * context, so callers must be ready for null. Because the method is static synchronized, two
     * threads arriving together cannot both build a helper.
     */
    public static synchronized DatabaseHelper getInstance() {
        // Both checks are needed: the helper is only built once a context is available, and only
        // if none exists yet. Later calls skip this block even if the context has changed.
        if (instance == null && GameEngineController.getContext() != null) {
            Context context = GameEngineController.getContext();
            // The name and version are read from the manifest only here, once. Any later change to
            // the meta-data does not affect a helper that is already built.
            instance = new DatabaseHelper(context, getDataBaseName(context), null, getDataBaseVersion(context));
        }
        if (instance != null) {
           // Asks for the writable database on every call. The first call opens the file and may
           // run onCreate or onUpgrade on the calling thread before getInstance returns. Later
           // calls get the database that is already open.
           SQLiteDatabase db = instance.getWritableDatabase();
            // This logs the calling method from KievanLog.getJumpMethod() once when the
            // current thread holds the database lock.
            if (db.isDbLockedByCurrentThread()){
                KievanLog.log("Database locked... "+ KievanLog.getJumpMethod());
            }
        }
        return instance;
    }

    /**
     * Runs only if the garbage collector finalizes this helper object. It closes the shared
     * helper, which closes the open database, and then hands on to Object.finalize so the
     * inherited cleanup still runs.
     */
    @Override
    public void finalize() throws Throwable {
        if (instance != null) {
            instance.close();
        }
        if(instance != null && instance.getWritableDatabase() != null){
            instance.getWritableDatabase().close();
        }

        // Keeps the finalizer chain intact, which Java expects of any override of finalize.
        super.finalize();
    }

    /**
     * Starts from "kievan.db" and replaces it with the DATABASE entry of the application's
     * manifest meta-data. If the package cannot be found, getApplicationInfo throws
     * NameNotFoundException. If the app declares no meta-data, metaData is null and reading it
     * throws NullPointerException. Both exceptions are logged and the default is returned.
     */
    private static String getDataBaseName(Context context) {
        String name = "kievan.db";
        ApplicationInfo ai;
        try {
            // The GET_META_DATA flag is needed, because without it the returned ApplicationInfo
            // does not have its metaData bundle filled.
            ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            name = ai.metaData.getString("DATABASE");
        } catch (PackageManager.NameNotFoundException e) {
            KievanLog.error("Failed to load meta-data, NameNotFound: " + e.getMessage());
        } catch (NullPointerException e) {
            KievanLog.error("Failed to load meta-data, NullPointer: " + e.getMessage());
        }
        // This value becomes the file name passed to the SQLiteOpenHelper constructor in
        // getInstance.
        return name;
    }

    /**
     * Public, so other code can read the same version number the helper was built with. The method
     * uses the same lookup and fallbacks as getDataBaseName, but reads the integer VERSION entry,
     * with 5 as the default.
     */
    public static int getDataBaseVersion(Context context) {
        // The default is used when either exception is caught.
        int version = 5;
        ApplicationInfo ai;
        try {
            ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // SQLiteOpenHelper compares this number with the version stored in the file. For
            // example, a file at 30 opened with VERSION 32 leads to onUpgrade(db, 30, 32), and a
            // brand-new file leads to onCreate.
            version = (int) ai.metaData.getInt("VERSION");
        } catch (PackageManager.NameNotFoundException e) {
            KievanLog.error("Failed to load meta-data, NameNotFound: " + e.getMessage());
        } catch (NullPointerException e) {
            KievanLog.error("Failed to load meta-data, NullPointer: " + e.getMessage());
        }
        return version;
    }

    /**
     * Create tables procedures
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs once for each new database file. SQLiteOpenHelper runs it inside a transaction and
        // only records the version if it finishes, so an exception in any create method rolls the
        // whole schema back, and the next open tries again.
        KievanLog.main("DatabaseHelper -> onCreate()");

        // Every create method except the DATA and INSTANCED_INFO ones uses a plain CREATE TABLE,
        // which throws if the table already exists. In a fresh file none exist yet, so the order
        // here only matters for readability and for DATA coming before INSTANCED_INFO.
        createGameTimeTable(db);
        createPlayerCountryTable(db);
        createMainResourcesTable(db);
        createMilitaryResourcesTable(db);
        createFossilResourcesTable(db);
        createDomesticResourcesTable(db);
        createNuclearProgramTable(db);
        createCountryBuildingTable(db);
        createPopulationSegmentTable(db);
        createTaxesTable(db);
        createArmyUnitCountryTable(db);
        // COUNTRY is created after the resource tables, but the schema declares no foreign keys
        // between them, so the order of these calls does not affect the result.
        createCountryTable(db);
        createQueueItemTable(db);
        createDivisionTable(db);
        createInvasionTable(db);
        createCaravanTable(db);
        createTradeRatesTable(db);
        createTradeDealsTable(db);
        createAnnexedCountriesTable(db);
        createResearchTable(db);
        createEventTable(db);
        createLawsTable(db);
        createReligionTable(db);
        createDiplomacyTable(db);
        createPurchasesTable(db);
        createMeetingsTable(db);
        createMeetingHistoryTable(db);
        createNewsTable(db);
        createOfficersTable(db);
        createWarEndDialogTable(db);
        createDisplayMetricsTable(db);
        createSettingsTable(db);
        createPartyTable(db);
        // These helpers create tables whose SQL names differ from their method names, such as
        // MEETINGS_HISTORY, MESSAGES_SPIES_SUCCEED, MINISTRIES_STATISTIC and HIGH_SCORE. Queries
        // elsewhere must use the SQL names.
        createStoragesTable(db);
        createNewspaperTable(db);
        createAchievementsTable(db);
        createMessagesTable(db);
        createMessagesWithLossesTable(db);
        createSpiesSucceedMessagesTable(db);
        createMapCountryTable(db);
        createMapBorderTable(db);
        createSocialVisited(db);
        createMapNameGroups(db);
        createMinistries(db);
        createStatisticsTable(db);
        createIdeologyTable(db);
        createBanditsTable(db);
        createMessageWarRewardTable(db);
        createMissionsTable(db);
        // BIG_RESEARCH, MISSIONS, MERCENARIES, ALLIED_ARMY, WARS_HISTORY and HIGH_SCORE are also
        // created by upgrade steps. A fresh file gets them here, with no upgrade involved.
        createBigResearchTable(db);
        createMercenariesTable(db);
        createAlliedArmyTable(db);
        createWarsHistoryTable(db);
        createHighscoreTable(db);
        // DATA is created before INSTANCED_INFO, whose DATA_ID column refers to DATA(ID).
        // upgradeFrom30 keeps the same order.
        createDataTable(db);
        createInstancedInfoTable(db);
    }

    /**
     * SQLiteOpenHelper calls this, inside the same kind of transaction as onCreate, when the
     * stored version is lower than the helper's version. newVersion is only logged: the steps to
     * run are chosen from oldVersion alone.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        KievanLog.main("DatabaseHelper -> onUpgrade() from " + oldVersion + " to " + newVersion);
        // Any file older than 25 is treated as 25, so it runs every step from upgradeFrom25
        // onward. Steps that add columns the file already has fail inside alterTable with SQLite's
        // duplicate-column error, which is logged and skipped.
        if (oldVersion < 25) {
            oldVersion = 25;
        }
        // Stores the starting version, after clamping, under LastUpdateDBVersion in the
        // preferences from GameEngineController.getShared(), before any step runs. apply writes to
        // disk in the background, so the value is visible in memory at once but may not be on disk
        // yet.
        GameEngineController.getShared().edit().putInt("LastUpdateDBVersion", oldVersion).apply();

        // Each step falls through to the following ones
        switch (oldVersion) {
            // Each case has no break, so entry at one case runs every later step too. For example,
            // oldVersion 28 runs upgradeFrom28, upgradeFrom30, upgradeFrom31 and upgradeFrom32,
            // while a clamped 25 runs all seven steps.
            case 25:
                upgradeFrom25(db);
            case 26:
                upgradeFrom26(db);
            case 27:
                upgradeFrom27(db);
            case 28:
                upgradeFrom28(db);
            // Version 29 has no step of its own and shares the entry of 30, so a file at 29 goes
            // straight to upgradeFrom30 and everything after it.
            case 29:
            case 30:
                upgradeFrom30(db);
            case 31:
                upgradeFrom31(db);
            // upgradeFrom32 is the last step. A file at 33 or above, or any value not listed,
            // reaches default and is left unchanged. A new version needs its own case added before
            // default, with no break, plus a higher VERSION meta-data value.
            case 32:
                upgradeFrom32(db);
            default:
                break;
        }
    }

    /**
     * Adds the experience and big-research columns, then creates BIG_RESEARCH and MISSIONS. Both
     * create calls share one try, so if BIG_RESEARCH already exists the exception is caught and
     * MISSIONS is not created by this step.
     */
    private void upgradeFrom25(SQLiteDatabase db) {
        // The last argument to alterTable only labels the log line when the ALTER fails; it does
        // not gate or select anything.
        alterTable("PLAYER_COUNTRY", "EXPERIENCE", "INTEGER", "0", db, 24);
        alterTable("PLAYER_COUNTRY", "CURRENT_BIG_RESEARCH", "TEXT", "RESEARCH_NOTHING", db, 50);
        // Existing ARMY_UNIT_COUNTRY rows read RESEARCH_LEVEL as 0 after this runs, matching the
        // column that createArmyUnitCountryTable already has for new files.
        alterTable("ARMY_UNIT_COUNTRY", "RESEARCH_LEVEL", "INTEGER", "0", db, 50);

        try {
            createBigResearchTable(db);
            createMissionsTable(db);
        } catch (Exception e) {
            KievanLog.main("SQL: DatabaseHelper -> upgradeFrom50(): " + e.getMessage());
        }
    }

    /**
     * Adds columns to seven existing tables. Each alterTable call catches its own failure, so a
     * column that already exists, or a failed ALTER, does not stop the calls after it.
     */
    private void upgradeFrom26(SQLiteDatabase db) {
        alterTable("INVASION", "IS_QUERIED", "INTEGER", "0", db, 26);
        alterTable("EVENT", "RELATION_ATTACKS", "INTEGER", "0", db, 26);
        alterTable("EVENT", "RELATION_ATTACKS_COOLDOWN", "INTEGER", "0", db, 26);
        alterTable("EVENT", "NO_ANNEXED_ATTACKS", "INTEGER", "0", db, 26);
        alterTable("EVENT", "NO_ANNEXED_ATTACKS_COOLDOWN", "INTEGER", "0", db, 26);
        alterTable("CARAVAN", "BIND_TO_MESSAGE", "INTEGER", "0", db, 26);
        alterTable("MESSAGE_WAR_REWARD", "IS_ANNEXATION", "INTEGER", "0", db, 26);
        alterTable("MESSAGE_WAR_REWARD", "POPULATION_AMOUNT", "INTEGER", "0", db, 26);
        alterTable("SELL_OUT", "ACCELERATION_COUNT", "INTEGER", "0", db, 26);
        alterTable("WAR_END_DIALOG", "MESSAGE_ID", "INTEGER", "0", db, 26);
    }

    private void upgradeFrom27(SQLiteDatabase db) {
        // Existing RELIGION rows read COUNTRY_ID as -1 rather than 0 after this step.
        alterTable("RELIGION", "COUNTRY_ID", "INTEGER", "-1", db, 27);

        // The ANNEXED_COUNTRIES columns added here give rows saved before the upgrade fixed
        // defaults. For example, such a row then reads TENSITY 0, IS_TRIBUTE 1, and empty RELIGION
        // and CUSTOM_NAME.
        alterTable("ANNEXED_COUNTRIES", "TENSITY", "FLOAT", "0", db, 27);
        alterTable("ANNEXED_COUNTRIES", "RIOTS_PER_YEAR", "INTEGER", "0", db, 27);
        alterTable("ANNEXED_COUNTRIES", "RIOTS_TOTAL", "INTEGER", "0", db, 27);
        alterTable("ANNEXED_COUNTRIES", "PROMISES", "INTEGER", "0", db, 27);
        alterTable("ANNEXED_COUNTRIES", "ROBBERIES_PER_YEAR", "INTEGER", "0", db, 27);
        alterTable("ANNEXED_COUNTRIES", "IS_TRIBUTE", "INTEGER", "1", db, 27);
        // def is pasted into the SQL as given, so a text default carries its own quotes. "''"
        // produces DEFAULT '', an empty string.
        alterTable("ANNEXED_COUNTRIES", "RELIGION", "TEXT", "''", db, 27);
        alterTable("ANNEXED_COUNTRIES", "CUSTOM_NAME", "TEXT", "''", db, 27);
        alterTable("ANNEXED_COUNTRIES", "INTIMIDATE_PER_YEAR", "INTEGER", "0", db, 53);

        alterTable("COUNTRY", "RELATIONSHIP_COOLDOWN", "INTEGER", "0", db, 27);
        alterTable("COUNTRY", "SURRENDER_DEMANDS", "INTEGER", "0", db, 27);
        alterTable("COUNTRY", "ROBBERIES", "INTEGER", "0", db, 27);
        alterTable("COUNTRY", "UPHOLD_AMOUNT", "INTEGER", "0", db, 27);
        alterTable("COUNTRY", "SEND_ATTACK", "INTEGER", "0", db, 53);

        alterTable("DIPLOMACY", "HAS_DEFENSIVE_ALLIANCE", "INTEGER", "0", db, 27);
        alterTable("DIPLOMACY", "DEFENSIVE_ALLIANCE_REQUEST_DAYS", "INTEGER", "0", db, 27);
        alterTable("DIPLOMACY", "DEFENSIVE_ALLIANCE_TOTAL_DAYS", "INTEGER", "0", db, 27);
        alterTable("DIPLOMACY", "HAS_RESEARCH_CONTRACT", "INTEGER", "0", db, 27);

        // Older MESSAGES rows read ALLY_COUNTRY_ID as -1 after this step, the same default
        // RELIGION.COUNTRY_ID gets above.
        alterTable("MESSAGES", "ALLY_COUNTRY_ID", "INTEGER", "-1", db, 27);
        alterTable("EVENT", "SEPARATISM_COOLDOWN", "INTEGER", "0", db, 27);

        alterTable("PURCHASES", "IS_LIBERALISM_BUY", "INTEGER", "0", db, 27);

        // The four create calls and the drop share one try, so the first one that throws, for
        // example on a table that already exists, skips all the statements after it in this block.
        try {
            createMercenariesTable(db);
            createAlliedArmyTable(db);
            createWarsHistoryTable(db);
            createHighscoreTable(db);
            // IF EXISTS means this drop raises no error when the table is absent, so it only fails
            // for other reasons.
            db.execSQL("DROP TABLE IF EXISTS TRADE_COEFFICIENTS");
        } catch (Exception e) {
            KievanLog.main("SQL: DatabaseHelper -> upgradeFrom27(): " + e.getMessage());
        }
    }

    /**
     * The only step between 28 and 30. A file at 28 runs it and then continues into upgradeFrom30.
     */
    private void upgradeFrom28(SQLiteDatabase db) {
        alterTable("ANNEXED_COUNTRIES", "DAYS_TO_HELP", "INTEGER", "0", db, 55);
    }

    /**
     * Not wrapped in try. Both tables use CREATE TABLE IF NOT EXISTS, so running this over a file
     * that already has them changes nothing. Any other failure propagates out of onUpgrade and
     * rolls back the whole upgrade transaction.
     */
    private void upgradeFrom30(SQLiteDatabase db) {
        createDataTable(db);
        createInstancedInfoTable(db);
    }

    /**
     * Adds a TEXT column with DEFAULT 0. Without quotes the default is the number 0, which the
     * column's text affinity stores as the text "0".
     */
    private void upgradeFrom31(SQLiteDatabase db) {
        alterTable("MESSAGE_WAR_REWARD", "POPULATION_AMOUNT_TEXT", "TEXT", "0", db, 31);
    }

    /**
     * Runs last for every upgraded file. Because the switch falls through from earlier cases,
     * upgradeFrom30 has already created INSTANCED_INFO before this step adds its EFFECT column.
     */
    private void upgradeFrom32(SQLiteDatabase db) {

        alterTable("EVENT", "RELATION_MESSAGE_COOLDOWN", "INTEGER", "0", db, 32);
        // COUNTRY and ANNEXED_COUNTRIES both gain an IDEOLOGY column here, with an empty-string
        // default for rows that already exist.
        alterTable("COUNTRY","IDEOLOGY", "TEXT", "''", db, 32);
        alterTable("ANNEXED_COUNTRIES","IDEOLOGY", "TEXT", "''", db, 32);
        alterTable("IDEOLOGY","COUNTRY_ID", "INTEGER", "0", db, 32);
        alterTable("EVENT","FINANCIAL_REQUESTS", "INTEGER", "0", db, 32);
        alterTable("EVENT","RESOURCES_REQUESTS", "INTEGER", "0", db, 32);
        alterTable("EVENT","HELP_FROM_BOT", "INTEGER", "0", db, 32);
        alterTable("PURCHASES", "GOLD_GEMS_SUB", "INTEGER", "0", db, 32);
        alterTable("PURCHASES", "GOLD_GEMS_START_TIME", "INTEGER", "0", db, 32);
        alterTable("PURCHASES", "GOLD_GEMS_FINISH_TIME", "INTEGER", "0", db, 32);
        alterTable("DIVISION", "DIVISION_ID", "INTEGER", "0", db, 32);
        alterTable("DIPLOMACY", "DATE_ASK_HELP_FROM_BOT", "TEXT", "''", db, 32);
        // SOCIAL_VISITED already has the *_VISITED columns from creation, and this adds the
        // matching *_INVITED columns with default 0.
        alterTable("SOCIAL_VISITED", "FACEBOOK_INVITED", "INTEGER", "0", db, 32);
        alterTable("SOCIAL_VISITED", "VKONTAKTE_INVITED", "INTEGER", "0", db, 32);
        alterTable("SOCIAL_VISITED", "TWITTER_INVITED", "INTEGER", "0", db, 32);
        alterTable("INSTANCED_INFO", "EFFECT", "TEXT", "NONE", db, 32);
        alterTable("DIPLOMACY", "DATE_LAST_INVASION_PLAYER", "TEXT", "''", db, 32);
    }

    /**
     * Alter procedure
     *
     * @param table   Table name
     * @param column  Column name
     * @param type    Column type
     * @param def     Default value
     * @param db      DB instance
     * @param version Version number
     */
    public void alterTable(String table, String column, String type, String def, SQLiteDatabase db, int version) {
        // Builds and runs "ALTER TABLE <table> ADD COLUMN <column> <type> DEFAULT <def>". For
        // example, ("PLAYER_COUNTRY", "EXPERIENCE", "INTEGER", "0", db, 24) runs "ALTER TABLE
        // PLAYER_COUNTRY ADD COLUMN EXPERIENCE INTEGER DEFAULT 0", after which existing rows read
        // 0. Any exception is caught and logged, never thrown, so callers cannot tell success from
        // failure.
        try {
            db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + column + " " + type + " DEFAULT " + def);
        } catch (Exception e) {
            // The version argument only appears in this log text, as "upgradeFrom<version>()". It
            // has no effect on the SQL.
            KievanLog.main("SQL: DatabaseHelper -> upgradeFrom" + version + "(): " + e.getMessage());
        }
    }

    /**
     * The AUTOINCREMENT key means SQLite never reuses an ID, even after the row with the largest
     * ID is deleted. The date is kept as three separate integer columns rather than one value.
     */
    private void createGameTimeTable(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE GAME_TIME ( ");
        sb.append("ID INTEGER PRIMARY KEY AUTOINCREMENT , ");
        sb.append("CHECKED_BUTTON INTEGER, ");
        sb.append("DAY INTEGER, ");
        sb.append("MONTH INTEGER, ");
        sb.append("YEAR INTEGER, ");
        sb.append("IS_DEFEATED INTEGER ");
        sb.append(");");
        db.execSQL(sb.toString());
    }

    /**
     * Unlike most tables here, ID is a plain INTEGER PRIMARY KEY without AUTOINCREMENT, so it is
     * the rowid alias. An insert without an ID gets one above the current largest, and a freed
     * largest ID can be handed out again.
     */
    private void createPlayerCountryTable(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE PLAYER_COUNTRY ( ");
        sb.append("ID INTEGER PRIMARY KEY, ");
        sb.append("COUNTRY_ID INTEGER, ");
        sb.append("DOMESTIC_RESOURCES_ID INTEGER, ");
        sb.append("FOSSIL_RESOURCES_ID INTEGER, ");
        sb.append("MAIN_RESOURCES_ID INTEGER, ");
        sb.append("MILITARY_RESOURCES_ID INTEGER, ");
        sb.append("NUCLEAR_PROGRAM_ID INTEGER, ");
        sb.append("COUNTRY_NAME TEXT, ");
        sb.append("CAPITAL_NAME TEXT, ");
        sb.append("POPULATION_GROWTH FLOAT, ");
        sb.append("VOTES INTEGER, ");
        sb.append("SEA INTEGER, ");
        sb.append("AREA TEXT, ");
        sb.append("WARNED_FOOD INTEGER, ");
        sb.append("WARNED_TAXES INTEGER, ");
        sb.append("WARNED_RATING INTEGER, ");
        sb.append("MEETINGS_COOLDOWN INTEGER, ");
        sb.append("NUCLEAR_PROGRAM_DAYS_LEFT INTEGER, ");
        sb.append("MAINTENANCE_DAYS_LEFT_ARMY INTEGER, ");
        // The gold cost is kept as TEXT, so SQLite stores any numeric value written here as text.
        sb.append("MAINTENANCE_GOLD_COST TEXT,");
        sb.append("LAST_RESTART_TYPE TEXT,");
        sb.append("GEMS INTEGER,");
        // CURRENT_BIG_RESEARCH and EXPERIENCE are also added by upgradeFrom25. Here they have no
        // DEFAULT, so new rows that omit them hold NULL, while upgraded files have the defaults
        // passed to alterTable.
        sb.append("CURRENT_BIG_RESEARCH TEXT,");
        sb.append("EXPERIENCE INTEGER");
        sb.append(");");
        db.execSQL(sb.toString());
    }

    /**
     * Budget values are FLOAT, but POPULATION is TEXT. Because of TEXT affinity, a number written
     * to POPULATION is stored and returned as text, and SQL comparisons on it are text
     * comparisons.
     */
    private void createMainResourcesTable(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE MAIN_RESOURCES ( ");
        sb.append("ID INTEGER PRIMARY KEY AUTOINCREMENT , ");
        sb.append("COUNTRY_ID INTEGER, ");
        sb.append("BUDGET FLOAT, ");
        sb.append("BUDGET_GROWTH FLOAT, ");
        sb.append("BUDGET_GOLD_MINE FLOAT, ");
        sb.append("POPULATION TEXT, ");
        sb.append("BUDGET_MINUS INTEGER, ");
        sb.append("BUDGET_BONUS INTEGER, ");
        sb.append("RATING FLOAT ");
        sb.append(");");
        db.execSQL(sb.toString());
    }

    /**
     * Each military good has a TEXT stock column, an INTEGER growth column and an IS_PRODUCE_*
     * flag. SQLite has no boolean type, so the flags are integers.
     */
    private void createMilitaryResourcesTable(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE MILITARY_RESOURCES ( ");
        sb.append("ID INTEGER PRIMARY KEY AUTOINCREMENT , ");
        sb.append("COUNTRY_ID INTEGER, ");
        sb.append("BOWS TEXT, ");
        sb.append("BOWS_GROWTH INTEGER, ");
        sb.append("HELMETS TEXT, ");
        sb.append("HELMETS_GROWTH INTEGER, ");
        sb.append("IS_PRODUCE_BOWS INTEGER, ");
        sb.append("IS_PRODUCE_HELMETS INTEGER, ");
        sb.append("IS_PRODUCE_SHIELDS INTEGER, ");
        sb.append("IS_PRODUCE_SHIPS INTEGER, ");
        sb.append("IS_PRODUCE_SPEARS INTEGER, ");
        sb.append("IS_PRODUCE_SWORDS INTEGER, ");
        sb.append("SHIELDS TEXT, ");
        sb.append("SHIELDS_GROWTH INTEGER, ");
        sb.append("SHIPS TEXT, ");
        sb.append("SHIPS_GROWTH INTEGER, ");
        sb.append("SPEARS TEXT, ");
        sb.append("SPEARS_GROWTH INTEGER, ");
        sb.append("SWORDS TEXT, ");
        sb.append("SWORDS_GROWTH INTEGER ");
        sb.append(");");
        db.execSQL(sb.toString());
    }

    /**
     * Every fossil resource column is TEXT, so amounts are stored as text, and sorting or summing
     * them in SQL works on strings unless they are cast.
     */
    private void createFossilResourcesTable(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE FOSSIL_RESOURCES ( ");
        sb.append("ID INTEGER PRIMARY KEY AUTOINCREMENT , ");
        sb.append("COUNTRY_ID INTEGER, ");
        sb.append("COPPER TEXT, ");
        sb.append("IRON TEXT, ");
        sb.append("PLUMBUM TEXT, ");
        sb.append("STONE TEXT, ");
        sb.append("WOOD TEXT, ");
        sb.append("OIL TEXT, ");
        sb.append("ALUMINUM TEXT, ");
        sb.append("RUBBER TEXT, ");
        sb.append("URANIUM TEXT ");
        sb.append(");");
        db.execSQL(sb.toString());
    }

    /**
     * Follows the same pattern as the fossil table, with one TEXT column for each domestic good,
     * plus a COUNTRY_ID column.
     */
    private void createDomesticResourcesTable(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE DOMESTIC_RESOURCES ( ");
        sb.append("ID INTEGER PRIMARY KEY AUTOINCREMENT , ");
        sb.append("COUNTRY_ID INTEGER, ");
        sb.append("BREAD TEXT, ");
        sb.append("CLOTHES TEXT, ");
        sb.append("COWS TEXT, ");
        sb.append("FLOUR TEXT, ");
        sb.append("FUR TEXT, ");
        sb.append("HATS TEXT, ");
        sb.append("HORSES TEXT, ");
        sb.append("INCENSE TEXT, ");
        sb.append("MEAT TEXT, ");
        sb.append("SALT TEXT, ");
        sb.append("SHEEPS TEXT, ");
        sb.append("WHEAT TEXT ");
        sb.append(");");
        db.execSQL(sb.toString());
    }

    /**
     * MBR is a TEXT column kept alongside the status. The COUNTRY_ID column has no constraint
     * linking it to COUNTRY.
     */
    private void createNuclearProgramTable(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE NUCLEAR_PROGRAM ( ");
        sb.append("ID INTEGER PRIMARY KEY AUTOINCREMENT, ");
        sb.append("COUNTRY_ID INTEGER, ");
        sb.append("NUCLEAR_PROGRAM_STATUS TEXT, ");
        sb.append("MBR TEXT ");
        sb.append(");");
        db.execSQL(sb.toString());
    }

    /**
     * The SQL ends without a semicolon. execSQL runs a single statement either way, so that makes
     * no difference.
     */
    private void createCountryBuildingTable(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE COUNTRY_BUILDING ( ");
        sb.append("ID INTEGER PRIMARY KEY AUTOINCREMENT , ");
        sb.append("AMOUNT INTEGER, ");
        sb.append("COUNTRY_ID INTEGER, ");
        sb.append("TYPE TEXT, ");
        sb.append("INDUSTRY_TYPE TEXT ");
        sb.append(")");
        db.execSQL(sb.toString());
    }

    /**
     * COUNT is TEXT while GOLD_COST and GROWTH are FLOAT, so segment sizes are stored as text.
     */
    private void createPopulationSegmentTable(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE POPULATION_SEGMENT ( ");
        sb.append("ID INTEGER PRIMARY KEY AUTOINCREMENT , ");
        sb.append("COUNT TEXT, ");
        sb.append("COUNTRY_ID INTEGER, ");
        sb.append("GOLD_COST FLOAT, ");
        sb.append("GROWTH FLOAT, ");
        sb.append("TYPE TEXT");
        sb.append(")");
        db.execSQL(sb.toString());
    }

    /**
     * Unlike the resource tables, TAXES has no COUNTRY_ID column, so its rows are not tied to a
     * country by the schema.
     */
    private void createTaxesTable(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE TAXES ( ");
        sb.append("ID INTEGER PRIMARY KEY AUTOINCREMENT , ");
        sb.append("VALUE_ADDED_TAX INTEGER, ");
        sb.append("CORPORATE_TAX INTEGER, ");
        sb.append("INCOME_TAX INTEGER, ");
        sb.append("EXCISE_TAX INTEGER, ");
        sb.append("ECO_TAX INTEGER");
        sb.append(")");
        db.execSQL(sb.toString());
    }

    /**
     * RESEARCH_LEVEL is present here for new files and added by upgradeFrom25 for older ones.
     */
    private void createArmyUnitCountryTable(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE ARMY_UNIT_COUNTRY ( ");
        sb.append("ID INTEGER PRIMARY KEY AUTOINCREMENT , ");
        sb.append("AMOUNT TEXT, ");
        sb.append("COUNTRY_ID INTEGER, ");
        sb.append("LEVEL INTEGER, ");
        sb.append("RESEARCH_LEVEL INTEGER, ");
        sb.append("TYPE TEXT ");
        sb.append(")");
        db.execSQL(sb.toString());
    }

    /**
     * The five *_RESOURCES_ID and NUCLEAR_PROGRAM_ID columns are plain integers with no
     * foreign-key constraint, so the schema neither checks them nor removes linked rows on delete.
     * The columns added in upgrades 27 and 32 are already listed here.
     */
    private void createCountryTable(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE COUNTRY ( ");
        sb.append("ID INTEGER PRIMARY KEY AUTOINCREMENT , ");
        sb.append("DOMESTIC_RESOURCES_ID INTEGER, ");
        sb.append("FOSSIL_RESOURCES_ID INTEGER, ");
        sb.append("MAIN_RESOURCES_ID INTEGER, ");
        sb.append("MILITARY_RESOURCES_ID INTEGER, ");
        sb.append("NUCLEAR_PROGRAM_ID INTEGER, ");
        sb.append("NAME TEXT, ");
        sb.append("RELIGION TEXT, ");
        sb.append("CAPITAL TEXT, ");
        sb.append("AREA INTEGER, ");
        sb.append("POPULATION_GROWTH INTEGER, ");
        sb.append("RELATIONSHIP FLOAT, ");
        sb.append("SEA_ACCESS INTEGER, ");
        sb.append("TRAVELLING_DAYS INTEGER, ");
        sb.append("VOTES INTEGER,");
        sb.append("IS_BARBARIAN INTEGER, ");
        sb.append("TRADE_RATES_ID INTEGER, ");
        sb.append("LAST_UPDATE_DATE_RESOURCES TEXT, ");
        sb.append("LAST_UPDATE_DATE_ARMY TEXT, ");
        sb.append("LAST_REWARD_GEMS_DATE TEXT, ");
        sb.append("RELATIONSHIP_COOLDOWN INTEGER, ");
        sb.append("SURRENDER_DEMANDS INTEGER, ");
        sb.append("ROBBERIES INTEGER, ");
        sb.append("UPHOLD_AMOUNT INTEGER, ");
        sb.append("SEND_ATTACK INTEGER, ");
        sb.append("IDEOLOGY INTEGER");
        sb.append(")");
        db.execSQL(sb.toString());
    }

    /**
     * DAYS_LEFT is TEXT here, while other tables keep their day counters as INTEGER.
     */
    private void createQueueItemTable(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE QUEUE_ITEM ( ");
        sb.append("ID INTEGER PRIMARY KEY AUTOINCREMENT , ");
        sb.append("AMOUNT TEXT, ");
        sb.append("COUNTRY_ID INTEGER, ");
        sb.append("DAYS_LEFT TEXT,");
        sb.append("TYPE TEXT,");
        sb.append("INNER_TYPE TEXT ");
        sb.append(")");
        db.execSQL(sb.toString());
    }

    /**
     * DIVISION_ID is separate from the AUTOINCREMENT ID, and for older files it is added by
     * upgradeFrom32 with default 0.
     */
    private void createDivisionTable(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE DIVISION ( ");
        sb.append("ID INTEGER PRIMARY KEY AUTOINCREMENT , ");
        sb.append("DIVISION_ID INTEGER, ");
        sb.append("AMOUNT TEXT, ");
        sb.append("IS_ACTIVE INTEGER, ");
        sb.append("DAYS_LEFT INTEGER, ");
        sb.append("DAYS_COOLDOWN INTEGER, ");
        sb.append("DAYS_LEFT_TO_CHECK INTEGER, ");
        sb.append("DAYS_TOTAL INTEGER, ");
        sb.append("TARGET_COUNTRY_ID INTEGER, ");
        sb.append("TARGET_INVASION_ID INTEGER, ");
        sb.append("TYPE TEXT, ");
        sb.append("ARMY_UNIT_TYPE TEXT");
        sb.append(")");
        db.execSQL(sb.toString());
    }

    /**
     * The unit amounts are TEXT. IS_QUERIED is included here and added by upgradeFrom26 for files
     * that predate it.
     */
    private void createInvasionTable(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE INVASION ( ");
        sb.append("ID INTEGER PRIMARY KEY AUTOINCREMENT , ");
        sb.append("INVASION_ID INTEGER, ");
        sb.append("DAYS_LEFT INTEGER, ");
        sb.append("TOTAL_DAYS INTEGER, ");
        sb.append("TARGET_COUNTRY_ID INTEGER, ");
        sb.append("SWORDSMEN TEXT, ");
        sb.append("SPEARMEN TEXT, ");
        sb.append("ARCHERS TEXT, ");
        sb.append("HORSEMEN TEXT, ");
        sb.append("WARSHIPS TEXT, ");
        sb.append("SIEGE_WEAPON TEXT, ");
        sb.append("INVADER_COUNTRY_ID INTEGER, ");
        sb.append("IS_ATTACK INTEGER, ");
        sb.append("IS_QUERIED INTEGER ");
        sb.append(")");
        db.execSQL(sb.toString());
    }

    /**
     * Has one TEXT column per military, fossil and domestic good, with the same names as in
     * TRADE_RATES and the resource tables. Adding a good type means adding a matching column to
     * each of these tables and an upgrade step for each.
     */
    private void createCaravanTable(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE CARAVAN ( ");
        sb.append("ID INTEGER PRIMARY KEY AUTOINCREMENT , ");
        sb.append("CARAVAN_ID INTEGER, ");
        sb.append("DAYS_LEFT INTEGER, ");
        sb.append("DAYS_LEFT_TO_CHECK INTEGER, ");
        sb.append("TOTAL_DAYS INTEGER, ");
        sb.append("ATTACK_TYPE INTEGER, ");
        sb.append("IS_TRADE INTEGER, ");
        sb.append("COUNTRY_ID INTEGER, ");
        sb.append("INVASION_ID INTEGER, ");
        sb.append("PRICE_FOR_TYPE TEXT, ");
        sb.append("GOLD TEXT, ");
        sb.append("GEMS TEXT, ");
        sb.append("BOWS TEXT, ");
        sb.append("HELMETS TEXT, ");
        sb.append("SHIELDS TEXT, ");
        sb.append("SHIPS TEXT, ");
        sb.append("SPEARS TEXT, ");
        sb.append("SWORDS TEXT, ");
        sb.append("COPPER TEXT, ");
        sb.append("IRON TEXT, ");
        sb.append("PLUMBUM TEXT, ");
        sb.append("STONE TEXT, ");
        sb.append("WOOD TEXT, ");
        sb.append("OIL TEXT, ");
        sb.append("ALUMINUM TEXT, ");
        sb.append("RUBBER TEXT, ");
        sb.append("URANIUM TEXT, ");
        sb.append("BREAD TEXT, ");
        sb.append("CLOTHES TEXT, ");
        sb.append("COWS TEXT, ");
        sb.append("FLOUR TEXT, ");
        sb.append("FUR TEXT, ");
        sb.append("HATS TEXT, ");
        sb.append("HORSES TEXT, ");
        sb.append("INCENSE TEXT, ");
        sb.append("MEAT TEXT, ");
        sb.append("SALT TEXT, ");
        sb.append("SHEEPS TEXT, ");
        sb.append("WHEAT TEXT, ");
        sb.append("BIND_TO_MESSAGE INTEGER ");
        sb.append(");");
        db.execSQL(sb.toString());
    }

    /**
     * MESSAGE_ID exists here from creation and is added by upgradeFrom26 for older files.
     */
    private void createWarEndDialogTable(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE WAR_END_DIALOG ( ");
        sb.append("ID INTEGER PRIMARY KEY AUTOINCREMENT , ");
        sb.append("DAYS_RETURN INTEGER, ");
        sb.append("GEMS_REWARD INTEGER, ");
        sb.append("COUNTRY_ID INTEGER, ");
        sb.append("INVASION_ID INTEGER, ");
        sb.append("WAR_ID INTEGER, ");
        sb.append("IS_CLOSE INTEGER, ");
        sb.append("MESSAGE_ID INTEGER ");
        sb.append(");");
        db.execSQL(sb.toString());
    }

    /**
     * The last-rate time is stored as TEXT, and the flags and tutorial step as INTEGER.
     */
    private void createSettingsTable(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE SETTINGS ( ");
        sb.append("ID INTEGER PRIMARY KEY AUTOINCREMENT , ");
        sb.append("SHOW_RATE INTEGER, ");
        sb.append("LAST_RATE_TIME TEXT, ");
        sb.append("SHOW_KICKSTARTER INTEGER, ");
        sb.append("TUTORIAL_STEP INTEGER ");
        sb.append(");");
        db.execSQL(sb.toString());
    }

    /**
     * Uses the same goods column list as CARAVAN, without the trip fields, all as TEXT.
     */
    private void createTradeRatesTable(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE TRADE_RATES ( ");
        sb.append("ID INTEGER PRIMARY KEY AUTOINCREMENT , ");
        sb.append("COUNTRY_ID INTEGER, ");
        sb.append("BOWS TEXT, ");
        sb.append("HELMETS TEXT, ");
        sb.append("SHIELDS TEXT, ");
        sb.append("SHIPS TEXT, ");
        sb.append("SPEARS TEXT, ");
        sb.append("SWORDS TEXT, ");
        sb.append("COPPER TEXT, ");
        sb.append("IRON TEXT, ");
        sb.append("PLUMBUM TEXT, ");
        sb.append("STONE TEXT, ");
        sb.append("WOOD TEXT, ");
        sb.append("OIL TEXT, ");
        sb.append("ALUMINUM TEXT, ");
        sb.append("RUBBER TEXT, ");
        sb.append("URANIUM TEXT, ");
        sb.append("BREAD TEXT, ");
        sb.append("CLOTHES TEXT, ");
        sb.append("COWS TEXT, ");
        sb.append("FLOUR TEXT, ");
        sb.append("FUR TEXT, ");
        sb.append("HATS TEXT, ");
        sb.append("HORSES TEXT, ");
        sb.append("INCENSE TEXT, ");
        sb.append("MEAT TEXT, ");
        sb.append("SALT TEXT, ");
        sb.append("SHEEPS TEXT, ");
        sb.append("WHEAT TEXT ");
        sb.append(");");
        db.execSQL(sb.toString());
    }

    /**
     * DEAL_ID and CARAVAN_ID are plain integers next to the AUTOINCREMENT ID, with no constraint
     * tying them to other rows.
     */
    private void createTradeDealsTable(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE TRADE_DEALS ( ");
        sb.append("ID INTEGER PRIMARY KEY AUTOINCREMENT , ");
        sb.append("DEAL_ID INTEGER, ");
        sb.append("BUY_SELL INTEGER, ");
        sb.append("COUNTRY_ID INTEGER, ");
        sb.append("RES_TYPE TEXT, ");
        sb.append("AMOUNT TEXT, ");
        sb.append("PRICE TEXT, ");
        sb.append("DAYS_LEFT INTEGER, ");
        sb.append("DATE_OF_RECEIPT TEXT, ");
        sb.append("CARAVAN_ID INTEGER ");
        sb.append(");");
        db.execSQL(sb.toString());
    }

    /**
     * Unlike CARAVAN and TRADE_RATES, the per-good and per-building columns here are INTEGER.
     * Every column added by upgrades 27, 28 and 32 is already part of this definition.
     */
    private void createAnnexedCountriesTable(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE ANNEXED_COUNTRIES ( ");
        sb.append("ID INTEGER PRIMARY KEY AUTOINCREMENT , ");
        sb.append("COUNTRY_ID INTEGER, ");
        sb.append("ANNEXED_BY_ID INTEGER, ");
        sb.append("COUNTRY_NAME TEXT, ");
        sb.append("RELIGION TEXT, ");
        sb.append("IDEOLOGY TEXT, ");
        sb.append("TENSITY FLOAT, ");
        sb.append("RIOTS_PER_YEAR INTEGER, ");
        sb.append("RIOTS_TOTAL INTEGER, ");
        sb.append("PROMISES INTEGER, ");
        sb.append("ROBBERIES_PER_YEAR INTEGER, ");
        sb.append("INTIMIDATE_PER_YEAR INTEGER, ");
        sb.append("IS_TRIBUTE INTEGER, ");
        sb.append("CUSTOM_NAME TEXT, ");
        sb.append("DAYS_TO_HELP INTEGER, ");
        sb.append("IRON_MINE INTEGER, ");
        sb.append("COPPER_MINE INTEGER, ");
        sb.append("PLUMBUM_MINE INTEGER, ");
        sb.append("SAWMILL INTEGER, ");
        sb.append("QUARRY INTEGER, ");
        sb.append("OIL_MINE INTEGER, ");
        sb.append("ALUMINUM_MINE INTEGER, ");
        sb.append("RUBBER_MINE INTEGER, ");
        sb.append("URANIUM_MINE INTEGER, ");
        sb.append("POWER_PLANT INTEGER, ");
        sb.append("BREAD INTEGER, ");
        sb.append("CLOTHES INTEGER, ");
        sb.append("COWS INTEGER, ");
        sb.append("FLOUR INTEGER, ");
        sb.append("FUR INTEGER, ");
        sb.append("HATS INTEGER, ");
        sb.append("HORSES INTEGER, ");
        sb.append("INCENSE INTEGER, ");
        sb.append("MEAT INTEGER, ");
        sb.append("SALT INTEGER, ");
        sb.append("SHEEPS INTEGER, ");
        sb.append("WHEAT INTEGER ");
        sb.append(");");
        db.execSQL(sb.toString());
    }

    /**
     * Holds three integer research columns in a table with no COUNTRY_ID column.
     */
    private void createResearchTable(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE RESEARCH ( ");
        sb.append("ID INTEGER PRIMARY KEY AUTOINCREMENT , ");
        sb.append("FOOD INTEGER, ");
        sb.append("FOSSIL INTEGER, ");
        sb.append("MILITARY INTEGER");
        sb.append(");");
        db.execSQL(sb.toString());
    }

    /**
     * Most event kinds have a counter column and a matching *_COOLDOWN column.
     * NUCLEAR_ATTACK_LAST_TIME is the only TEXT column. The columns added by upgrades 26, 27 and
     * 32 are already included.
     */
    private void createEventTable(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE EVENT ( ");
        sb.append("ID INTEGER PRIMARY KEY AUTOINCREMENT , ");
        sb.append("TRADE_OFFERS INTEGER, ");
        sb.append("TRADE_OFFERS_COOLDOWN INTEGER, ");
        sb.append("FOREIGN_WARS INTEGER, ");
        sb.append("FOREIGN_WARS_COOLDOWN INTEGER, ");
        sb.append("ATTACKS INTEGER, ");
        sb.append("ATTACKS_COOLDOWN INTEGER, ");
        sb.append("RELATION_ATTACKS INTEGER, ");
        sb.append("RELATION_ATTACKS_COOLDOWN INTEGER, ");
        sb.append("NO_ANNEXED_ATTACKS INTEGER, ");
        sb.append("NO_ANNEXED_ATTACKS_COOLDOWN INTEGER, ");
        sb.append("ATTACKS_BARBARIAN INTEGER, ");
        sb.append("ATTACKS_BARBARIAN_COOLDOWN INTEGER, ");
        sb.append("HELP_OFFERS INTEGER, ");
        sb.append("HELP_OFFERS_COOLDOWN INTEGER, ");
        sb.append("FINANCIAL_REQUESTS INTEGER, ");
        sb.append("RESOURCES_REQUESTS INTEGER, ");
        sb.append("HELP_FROM_BOT INTEGER, ");
        sb.append("EVENT_OFFERS INTEGER, ");
        sb.append("EVENT_OFFERS_COOLDOWN INTEGER, ");
        sb.append("MEETING_OFFERS INTEGER, ");
        sb.append("MEETING_OFFERS_COOLDOWN INTEGER, ");
        sb.append("PEACE_TREATY_OFFERS INTEGER, ");
        sb.append("PEACE_TREATY_OFFERS_COOLDOWN INTEGER, ");
        sb.append("EPIDEMIES_UNKNOWN INTEGER, ");
        sb.append("EPIDEMIES_UNKNOWN_COOLDOWN INTEGER, ");
        sb.append("EPIDEMIES_CAMP_FEVER INTEGER, ");
        sb.append("EPIDEMIES_CAMP_FEVER_COOLDOWN INTEGER, ");
        sb.append("EPIDEMIES_PLAGUE INTEGER, ");
        sb.append("EPIDEMIES_PLAGUE_COOLDOWN INTEGER, ");
        sb.append("EPIDEMIES_TUBERCULOSIS INTEGER, ");
        sb.append("EPIDEMIES_TUBERCULOSIS_COOLDOWN INTEGER, ");
        sb.append("EPIDEMIES_MALARIA INTEGER, ");
        sb.append("EPIDEMIES_MALARIA_COOLDOWN INTEGER, ");
        sb.append("RULER_DAYS INTEGER, ");
        sb.append("RULER_DAYS_COOLDOWN INTEGER, ");
        sb.append("FOREIGN_QUERIES INTEGER, ");
        sb.append("FOREIGN_QUERIES_COOLDOWN INTEGER, ");
        sb.append("TRADE_AGREEMENT_OFFERS INTEGER, ");
        sb.append("TRADE_AGREEMENT_OFFERS_COOLDOWN INTEGER, ");
        sb.append("NEWSPAPER_UPDATE_COOLDOWN INTEGER, ");
        sb.append("NUCLEAR_ATTACK_LAST_TIME TEXT, ");
        sb.append("PIRATES_NEAR_COOLDOWN INTEGER, ");
        sb.append("PIRATES_FAR_COOLDOWN INTEGER, ");
        sb.append("ROBBERS_COOLDOWN INTEGER,");
        sb.append("DISASTER INTEGER,");
        sb.append("DISASTER_COOLDOWN INTEGER,");
        sb.append("DISASTER_FLOODS INTEGER,");
        sb.append("DISASTER_FLOODS_COOLDOWN INTEGER,");
        sb.append("DISASTER_DROUGHT INTEGER,");
        sb.append("DISASTER_DROUGHT_COOLDOWN INTEGER,");
        sb.append("DISASTER_TSUNAMI INTEGER,");
        sb.append("DISASTER_TSUNAMI_COOLDOWN INTEGER,");
        sb.append("DISASTER_VOLCANIC_ERUPTION INTEGER,");
        sb.append("DISASTER_VOLCANIC_ERUPTION_COOLDOWN INTEGER,");
        sb.append("DISASTER_RADIOACTIVE_INFECTION INTEGER,");
        sb.append("DISASTER_RADIOACTIVE_INFECTION_COOLDOWN INTEGER,");
        sb.append("DISASTER_FOREST_FIRES INTEGER,");
        sb.append("DISASTER_FOREST_FIRES_COOLDOWN INTEGER,");
        sb.append("DISASTER_EARTHQUAKE INTEGER, ");
        sb.append("DISASTER_EARTHQUAKE_COOLDOWN INTEGER, ");
        sb.append("SEPARATISM_COOLDOWN INTEGER, ");
        sb.append("RELATION_MESSAGE_COOLDOWN INTEGER");
        sb.append(");");
        db.execSQL(sb.toString());
    }

    /**
     * Stores the current law of each kind as TEXT next to an integer days-left counter.
     */
    private void createLawsTable(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE LAWS ( ");
        sb.append("ID INTEGER PRIMARY KEY AUTOINCREMENT , ");
        sb.append("MILITARY_LAW TEXT, ");
        sb.append("ECONOMIC_LAW TEXT, ");
        sb.append("MILITARY_DAYS_LEFT INTEGER, ");
        sb.append("ECONOMIC_DAYS_LEFT INTEGER");
        sb.append(");");
        db.execSQL(sb.toString());
    }

    /**
     * COUNTRY_ID is included for new files. upgradeFrom27 adds it to older files with default -1.
     */
    private void createReligionTable(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE RELIGION ( ");
        sb.append("ID INTEGER PRIMARY KEY AUTOINCREMENT , ");
        sb.append("CURRENT_RELIGION TEXT, ");
        sb.append("CHANGE_DAYS_LEFT INTEGER, ");
        sb.append("COUNTRY_ID INTEGER");
        sb.append(");");
        db.execSQL(sb.toString());
    }

    /**
     * Diplomacy table
     * Embassy, peace treaty and trading agreement
     */
    private void createDiplomacyTable(SQLiteDatabase db) {
        // The columns added by upgrades 27 and 32, including the two TEXT date columns, are part
        // of the initial definition here.
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE DIPLOMACY ( ");
        sb.append("ID INTEGER PRIMARY KEY AUTOINCREMENT , ");
        sb.append("COUNTRY_ID INTEGER, ");
        sb.append("HAS_EMBASSY INTEGER, ");
        sb.append("EMBASSY_BUILD_DAYS INTEGER, ");
        sb.append("PEACE_TREATY_TERM INTEGER, ");
        sb.append("PEACE_TREATY_REQUEST_DAYS INTEGER, ");
        sb.append("HAS_TRADE_AGREEMENT INTEGER, ");
        sb.append("TRADE_AGREEMENT_REQUEST_DAYS INTEGER, ");
        sb.append("PEACE_TREATY_TOTAL_DAYS INTEGER, ");
        sb.append("TRADE_AGREEMENT_TOTAL_DAYS INTEGER, ");
        sb.append("REQUESTED_PRODUCT_TYPE INTEGER, ");
        sb.append("REQUESTED_PRODUCT_AMOUNT INTEGER, ");
        sb.append("REQUIRED_MILITARY_PRODUCT TEXT, ");
        sb.append("REQUIRED_FOSSIL_PRODUCT TEXT, ");
        sb.append("REQUIRED_DOMESTIC_PRODUCT TEXT, ");
        sb.append("HAS_DEFENSIVE_ALLIANCE INTEGER, ");
        sb.append("DEFENSIVE_ALLIANCE_REQUEST_DAYS INTEGER, ");
        sb.append("DEFENSIVE_ALLIANCE_TOTAL_DAYS INTEGER, ");
        sb.append("HAS_RESEARCH_CONTRACT INTEGER, ");
        sb.append("DATE_ASK_HELP_FROM_BOT TEXT, ");
        sb.append("DATE_LAST_INVASION_PLAYER TEXT");
        sb.append(");");
        db.execSQL(sb.toString());
    }

    /**
     * The officer and feature flags are INTEGER, and DAILY_INCOME is TEXT. IS_LIBERALISM_BUY and
     * the GOLD_GEMS_* columns are added to older files by upgrades 27 and 32.
     */
    private void createPurchasesTable(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE PURCHASES ( ");
        sb.append("ID INTEGER PRIMARY KEY AUTOINCREMENT , ");
        sb.append("DAILY_INCOME TEXT, ");
        sb.append("EPIDEMIES_DISABLED INTEGER, ");
        sb.append("ATTACKS_DISABLED INTEGER, ");
        sb.append("RIOTS_DISABLED INTEGER, ");
        sb.append("PREMIUM_ENABLED INTEGER, ");
        sb.append("ACCELERATION_ENABLED INTEGER, ");
        sb.append("ADS_DISABLED INTEGER, ");
        sb.append("NAVY_OFFICER INTEGER, ");
        sb.append("MILITARY_OFFICER INTEGER, ");
        sb.append("GENERAL_OFFICER INTEGER, ");
        sb.append("TRIBUTE_OFFICER INTEGER, ");
        sb.append("TRADE_OFFICER INTEGER, ");
        sb.append("BUILDING_OFFICER INTEGER, ");
        sb.append("IS_FIRST_PURCHASE_DONE INTEGER, ");
        sb.append("IS_FIRST_PURCHASE_GEMS_DONE INTEGER,");
        sb.append("IS_LIBERALISM_BUY INTEGER,");
        sb.append("GOLD_GEMS_SUB INTEGER, ");
        sb.append("GOLD_GEMS_START_TIME FLOAT, ");
        sb.append("GOLD_GEMS_FINISH_TIME FLOAT");
        sb.append(");");
        db.execSQL(sb.toString());
    }

    /**
     * MEETING_ID is a plain integer next to the AUTOINCREMENT ID, and STATE and RESOURCE_TYPE are
     * TEXT.
     */
    private void createMeetingsTable(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE MEETINGS ( ");
        sb.append("ID INTEGER PRIMARY KEY AUTOINCREMENT , ");
        sb.append("MEETING_ID INTEGER, ");
        sb.append("COUNTRY_ID INTEGER, ");
        sb.append("TYPE TEXT, ");
        sb.append("DAYS_TO_VOTE INTEGER, ");
        sb.append("ACCEPTED INTEGER, ");
        sb.append("PLAYER_AGREED INTEGER, ");
        sb.append("DAYS_FOR_HISTORY INTEGER, ");
        sb.append("TOTAL_DAYS INTEGER, ");
        sb.append("DAYS_TO_EXPIRE INTEGER, ");
        sb.append("STATE TEXT, ");
        sb.append("TARGET_COUNTRY_ID INTEGER, ");
        sb.append("RESOURCE_TYPE TEXT");
        sb.append(");");
        db.execSQL(sb.toString());
    }

    /**
     * Creates the table MEETINGS_HISTORY, so queries must use that name rather than the method's
     * name.
     */
    private void createMeetingHistoryTable(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE MEETINGS_HISTORY ( ");
        sb.append("ID INTEGER PRIMARY KEY AUTOINCREMENT , ");
        sb.append("MEETING_ID INTEGER, ");
        sb.append("COUNTRY_ID INTEGER, ");
        sb.append("COUNTRY TEXT, ");
        sb.append("AGREED INTEGER, ");
        sb.append("ATTITUDE INTEGER, ");
        sb.append("VOTES INTEGER");
        sb.append(");");
        db.execSQL(sb.toString());
    }

    /**
     * Has one TEXT message column and one TEXT locale column.
     */
    private void createNewsTable(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE NEWS ( ");
        sb.append("ID INTEGER PRIMARY KEY AUTOINCREMENT , ");
        sb.append("TOP_MESSAGE TEXT, ");
        sb.append("LOCALE TEXT");
        sb.append(");");
        db.execSQL(sb.toString());
    }

    /**
     * Each row pairs an officer type held as TEXT with an integer rank.
     */
    private void createOfficersTable(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE OFFICERS ( ");
        sb.append("ID INTEGER PRIMARY KEY AUTOINCREMENT , ");
        sb.append("OFFICER_TYPE TEXT, ");
        sb.append("OFFICER_RANK INTEGER");
        sb.append(");");
        db.execSQL(sb.toString());
    }

    /**
     * A tag and value table: each row stores one integer under a TEXT tag.
     */
    private void createDisplayMetricsTable(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE DISPLAY_METRICS ( ");
        sb.append("ID INTEGER PRIMARY KEY AUTOINCREMENT , ");
        sb.append("TAG TEXT, ");
        sb.append("VALUE INTEGER");
        sb.append(");");
        db.execSQL(sb.toString());
    }

    /**
     * Each row pairs a TEXT type with an integer day counter.
     */
    private void createPartyTable(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE PARTY ( ");
        sb.append("ID INTEGER PRIMARY KEY AUTOINCREMENT , ");
        sb.append("TYPE TEXT, ");
        sb.append("DAYS_LEFT INTEGER");
        sb.append(");");
        db.execSQL(sb.toString());
    }

    /**
     * Each row holds a storage type, its integer level and the days left to upgrade.
     */
    private void createStoragesTable(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE STORAGES ( ");
        sb.append("ID INTEGER PRIMARY KEY AUTOINCREMENT , ");
        sb.append("STORAGE_TYPE TEXT, ");
        sb.append("STORAGE_LEVEL INTEGER, ");
        sb.append("DAYS_TO_UPGRADE INTEGER");
        sb.append(");");
        db.execSQL(sb.toString());
    }

    /**
     * COUNTRY_ONE_ID is TEXT while COUNTRY_TWO_ID is INTEGER, so the two are stored with different
     * affinities.
     */
    private void createNewspaperTable(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE NEWSPAPER ( ");
        sb.append("ID INTEGER PRIMARY KEY AUTOINCREMENT , ");
        sb.append("NEWS_ID INTEGER, ");
        sb.append("ACTIVE INTEGER, ");
        sb.append("CATEGORY INTEGER, ");
        sb.append("TYPE TEXT, ");
        sb.append("DAYS INTEGER, ");
        sb.append("COUNTRY_ONE_ID TEXT, ");
        sb.append("COUNTRY_TWO_ID INTEGER, ");
        sb.append("MILITARY_GOODS_TYPE TEXT, ");
        sb.append("FOSSIL_GOODS_TYPE TEXT, ");
        sb.append("DOMESTIC_GOODS_TYPE TEXT, ");
        sb.append("PEACE_TREATY_DATE TEXT, ");
        sb.append("GOODS_AMOUNT INTEGER, ");
        sb.append("MILITARY_LAW_TYPE TEXT, ");
        sb.append("ECONOMIC_LAW_TYPE TEXT");
        sb.append(");");
        db.execSQL(sb.toString());
    }

    /**
     * Has one integer column per achievement and a few integer battle counters. There is no
     * COUNTRY_ID column.
     */
    private void createAchievementsTable(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE ACHIEVEMENTS ( ");
        sb.append("ID INTEGER PRIMARY KEY AUTOINCREMENT , ");
        sb.append("MILITARY_FIRST_WIN INTEGER, ");
        sb.append("MILITARY_ANNEX_1 INTEGER, ");
        sb.append("MILITARY_ANNEX_2 INTEGER, ");
        sb.append("MILITARY_ANNEX_3 INTEGER, ");
        sb.append("MILITARY_INDEPENDENCE INTEGER, ");
        sb.append("GOLD_INCOME_1 INTEGER, ");
        sb.append("GOLD_INCOME_2 INTEGER, ");
        sb.append("GOLD_INCOME_3 INTEGER, ");
        sb.append("GOLD_AMOUNT_1 INTEGER, ");
        sb.append("GOLD_AMOUNT_2 INTEGER, ");
        sb.append("GOLD_AMOUNT_3 INTEGER, ");
        sb.append("MERCHANT INTEGER, ");
        sb.append("NONAGRESSION INTEGER, ");
        sb.append("AMBASSADOR INTEGER, ");
        sb.append("RELIGION INTEGER, ");
        sb.append("LAWMAKER INTEGER, ");
        sb.append("DIPLOMAT INTEGER, ");
        sb.append("MILITARY_BARBARIANS_1 INTEGER, ");
        sb.append("MILITARY_BARBARIANS_2 INTEGER, ");
        sb.append("MILITARY_RANK_1 INTEGER, ");
        sb.append("MILITARY_RANK_2 INTEGER, ");
        sb.append("MILITARY_RANK_3 INTEGER, ");
        sb.append("MILITARY_RANK_4 INTEGER, ");
        sb.append("MILITARY_WINS_1 INTEGER, ");
        sb.append("MILITARY_WINS_2 INTEGER, ");
        sb.append("MILITARY_WINS_3 INTEGER, ");
        sb.append("MILITARY_WINS_4 INTEGER, ");
        sb.append("HELP INTEGER, ");
        sb.append("TOTAL_BATTLES INTEGER, ");
        sb.append("TOTAL_VICTORIES INTEGER, ");
        sb.append("PUSHED_BATTLES INTEGER, ");
        sb.append("PUSHED_VICTORIES INTEGER");
        sb.append(");");
        db.execSQL(sb.toString());
    }

    /**
     * The date is stored as DAY, MONTH and YEAR integers, as in GAME_TIME. ALLY_COUNTRY_ID is
     * added to older files by upgradeFrom27 with default -1.
     */
    private void createMessagesTable(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE MESSAGES ( ");
        sb.append("ID INTEGER PRIMARY KEY AUTOINCREMENT , ");
        sb.append("MESSAGE_ID INTEGER, ");
        sb.append("CATEGORY TEXT, ");
        sb.append("TYPE TEXT, ");
        sb.append("DAY INTEGER, ");
        sb.append("MONTH INTEGER, ");
        sb.append("YEAR INTEGER, ");
        sb.append("COUNTRY_ID INTEGER, ");
        sb.append("COUNTRY_NAME TEXT, ");
        sb.append("DECISION TEXT, ");
        sb.append("OBSOLETE INTEGER, ");
        sb.append("READ INTEGER, ");
        sb.append("TARGET_COUNTRY_ID INTEGER, ");
        sb.append("TARGET_COUNTRY_NAME TEXT, ");
        sb.append("AMOUNT TEXT, ");
        sb.append("COST TEXT, ");
        sb.append("EPIDEMY_TYPE TEXT, ");
        sb.append("EPIDEMY_MEASURE_TYPE TEXT, ");
        sb.append("RES_TYPE TEXT, ");
        sb.append("ARMY_UNIT_TYPE TEXT, ");
        sb.append("MEETING_ID INTEGER, ");
        sb.append("MEETING_TYPE TEXT, ");
        sb.append("SAVED TEXT, ");
        sb.append("DEAD TEXT, ");
        sb.append("CARAVAN_ID INTEGER, ");
        sb.append("MBR_AMOUNT INTEGER, ");
        sb.append("PRICE_FOR_TYPE TEXT, ");
        sb.append("INVASION_ID INTEGER, ");
        sb.append("ALLY_COUNTRY_ID INTEGER, ");
        sb.append("BANDITS_TYPE TEXT");
        sb.append(");");
        db.execSQL(sb.toString());
    }

    /**
     * MESSAGE_ID is a plain integer with no constraint, so nothing in the schema removes these
     * rows when other rows are deleted.
     */
    private void createMessagesWithLossesTable(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE MESSAGES_WITH_LOSSES ( ");
        sb.append("ID INTEGER PRIMARY KEY AUTOINCREMENT , ");
        sb.append("MESSAGE_ID INTEGER, ");
        sb.append("TYPE TEXT, ");
        sb.append("PLAYER INTEGER, ");
        sb.append("AMOUNT TEXT");
        sb.append(");");
        db.execSQL(sb.toString());
    }

    /**
     * Creates MESSAGES_SPIES_SUCCEED, with the same shape as MESSAGES_WITH_LOSSES except that
     * POWER replaces PLAYER.
     */
    private void createSpiesSucceedMessagesTable(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE MESSAGES_SPIES_SUCCEED ( ");
        sb.append("ID INTEGER PRIMARY KEY AUTOINCREMENT , ");
        sb.append("MESSAGE_ID INTEGER, ");
        sb.append("TYPE TEXT, ");
        sb.append("POWER INTEGER, ");
        sb.append("AMOUNT TEXT");
        sb.append(");");
        db.execSQL(sb.toString());
    }

    /**
     * Each row has integer flags and an ANNEXED_BY_ID next to a COUNTRY_ID.
     */
    private void createMapCountryTable(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE MAP_COUNTRY ( ");
        sb.append("ID INTEGER PRIMARY KEY AUTOINCREMENT , ");
        sb.append("COUNTRY_ID INTEGER, ");
        sb.append("ANNEXED INTEGER, ");
        sb.append("ANNEXED_BY_ID INTEGER, ");
        sb.append("ANNEXOR_NAME_VISIBLE INTEGER, ");
        sb.append("UPDATED INTEGER");
        sb.append(");");
        db.execSQL(sb.toString());
    }

    /**
     * Each row has a TEXT NAME with an integer type and visibility and update flags.
     */
    private void createMapBorderTable(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE MAP_BORDER ( ");
        sb.append("ID INTEGER PRIMARY KEY AUTOINCREMENT , ");
        sb.append("NAME TEXT, ");
        sb.append("TYPE INTEGER, ");
        sb.append("VISIBLE INTEGER, ");
        sb.append("UPDATED INTEGER");
        sb.append(");");
        db.execSQL(sb.toString());
    }

    /**
     * The *_INVITED columns are present here and added to older files by upgradeFrom32.
     */
    private void createSocialVisited(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE SOCIAL_VISITED ( ");
        sb.append("ID INTEGER PRIMARY KEY AUTOINCREMENT , ");
        sb.append("FACEBOOK_VISITED INTEGER, ");
        sb.append("VKONTAKTE_VISITED INTEGER, ");
        sb.append("INSTAGRAM_VISITED INTEGER, ");
        sb.append("TWITTER_VISITED INTEGER, ");
        sb.append("FACEBOOK_INVITED INTEGER, ");
        sb.append("VKONTAKTE_INVITED INTEGER, ");
        sb.append("TWITTER_INVITED INTEGER");
        sb.append(");");
        db.execSQL(sb.toString());
    }

    /**
     * Each row holds two TEXT values, a group name and a group line.
     */
    private void createMapNameGroups(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE MAP_NAME_GROUPS ( ");
        sb.append("ID INTEGER PRIMARY KEY AUTOINCREMENT , ");
        sb.append("GROUP_NAME TEXT, ");
        sb.append("GROUP_LINE TEXT");
        sb.append(");");
        db.execSQL(sb.toString());
    }

    /**
     * Rows pair a ministry and department, both TEXT, with an integer value.
     */
    private void createMinistries(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE MINISTRIES (");
        sb.append("ID INTEGER PRIMARY KEY AUTOINCREMENT, ");
        sb.append("MINISTRY TEXT, ");
        sb.append("DEPARTMENT TEXT, ");
        sb.append("VALUE INTEGER");
        sb.append(");");
        db.execSQL(sb.toString());

    }

    /**
     * Position is stored as integer POINT_X and POINT_Y plus a TEXT POINT_ID, and losses as one
     * integer column per unit type.
     */
    private void createBanditsTable(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE BANDITS (");
        sb.append("ID INTEGER PRIMARY KEY AUTOINCREMENT , ");
        sb.append("BANDITS_ID INTEGER, ");
        sb.append("TYPE TEXT, ");
        sb.append("ACTIVE INTEGER, ");
        sb.append("DAYS_LEFT INTEGER, ");
        sb.append("TRAVELLING_DAYS INTEGER, ");
        sb.append("TOTAL_COSTS FLOAT, ");
        sb.append("POINT_X INTEGER, ");
        sb.append("POINT_Y INTEGER, ");
        sb.append("POINT_ID TEXT, ");
        sb.append("SWORDSMAN_LOST INTEGER, ");
        sb.append("SPEARMAN_LOST INTEGER, ");
        sb.append("ARCHER_LOST INTEGER, ");
        sb.append("HORSEMAN_LOST INTEGER, ");
        sb.append("WARSHIP_LOST INTEGER, ");
        sb.append("SIEGE_WEAPON_LOST INTEGER");
        sb.append(");");
        db.execSQL(sb.toString());
    }

    /**
     * All three columns added by upgrades 26 and 31 are included. POPULATION_AMOUNT_TEXT comes
     * before POPULATION_AMOUNT here, while upgraded files have the columns in the order they were
     * added.
     */
    private void createMessageWarRewardTable(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE MESSAGE_WAR_REWARD ( ");
        sb.append("ID INTEGER PRIMARY KEY AUTOINCREMENT , ");
        sb.append("MESSAGE_ID INTEGER, ");
        sb.append("BATTLE_WITH_BANDITS INTEGER, ");
        sb.append("IS_ANNEXATION INTEGER, ");
        sb.append("POPULATION_AMOUNT_TEXT TEXT, ");
        sb.append("POPULATION_AMOUNT INTEGER ");
        sb.append(");");
        db.execSQL(sb.toString());
    }

    /**
     * Creates MINISTRIES_STATISTIC, where each value is stamped with the month and year it was
     * last updated.
     */
    private void createStatisticsTable(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE MINISTRIES_STATISTIC(");
        sb.append("ID INTEGER PRIMARY KEY AUTOINCREMENT,");
        sb.append("MINISTRY TEXT,");
        sb.append("STATISTIC TEXT,");
        sb.append("MONTH_UPDATE INTEGER,");
        sb.append("YEAR_UPDATE INTEGER,");
        sb.append("VALUE INTEGER");
        sb.append(");");
        db.execSQL(sb.toString());
    }

    /**
     * COUNTRY_ID is included here and added to older files by upgradeFrom32 with default 0.
     */
    private void createIdeologyTable(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IDEOLOGY ( ");
        sb.append("ID INTEGER PRIMARY KEY AUTOINCREMENT , ");
        sb.append("CURRENT_IDEOLOGY TEXT, ");
        sb.append("PREV_IDEOLOGY TEXT, ");
        sb.append("CHANGE_DAYS_LEFT INTEGER, ");
        sb.append("COUNTRY_ID INTEGER");
        sb.append(");");
        db.execSQL(sb.toString());
    }

    /**
     * OBJECTS is FLOAT while the other counters are INTEGER. Older files get this table from
     * upgradeFrom25.
     */
    private void createMissionsTable(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE MISSIONS ( ");
        sb.append("ID INTEGER PRIMARY KEY AUTOINCREMENT , ");
        sb.append("MISSION_ID INTEGER, ");
        sb.append("TYPE TEXT, ");
        sb.append("OBJECT_TYPE TEXT, ");
        sb.append("STATUS INTEGER, ");
        sb.append("ACTIVE INTEGER, ");
        sb.append("COOLDOWN INTEGER, ");
        sb.append("TASK_AMOUNT INTEGER, ");
        sb.append("OBJECTS FLOAT, ");
        sb.append("ORDER_NUMBER INTEGER, ");
        sb.append("GOLD_REWARD INTEGER, ");
        sb.append("GEMS_REWARD INTEGER");
        sb.append(");");
        db.execSQL(sb.toString());
    }

    /**
     * Each row holds one research type and its day count. Older files get this table from
     * upgradeFrom25.
     */
    private void createBigResearchTable(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE BIG_RESEARCH ( ");
        sb.append("ID INTEGER PRIMARY KEY AUTOINCREMENT , ");
        sb.append("BIG_RESEARCH_TYPE TEXT, ");
        sb.append("DAYS_RESEARCH INTEGER");
        sb.append(");");
        db.execSQL(sb.toString());
    }

    /**
     * TYPE is INTEGER here, while most TYPE columns in this schema are TEXT. Older files get this
     * table from upgradeFrom27.
     */
    private void createMercenariesTable(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE MERCENARIES ( ");
        sb.append("ID INTEGER PRIMARY KEY AUTOINCREMENT , ");
        sb.append("MERCENARIES_ID INTEGER, ");
        sb.append("DAYS_LEFT INTEGER, ");
        sb.append("TOTAL_DAYS INTEGER, ");
        sb.append("TARGET_COUNTRY_ID INTEGER, ");
        sb.append("TYPE INTEGER)");
        db.execSQL(sb.toString());
    }

    /**
     * The six unit columns are TEXT, with the same names as in INVASION.
     */
    private void createAlliedArmyTable(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE ALLIED_ARMY ( ");
        sb.append("ID INTEGER PRIMARY KEY AUTOINCREMENT , ");
        sb.append("ALLIED_ARMY_ID INTEGER, ");
        sb.append("ALLY_COUNTRY_ID INTEGER, ");
        sb.append("TARGET_COUNTRY_ID INTEGER, ");
        sb.append("DAYS_LEFT INTEGER, ");
        sb.append("TOTAL_DAYS INTEGER, ");
        sb.append("MOVEMENT_STAGE INTEGER, ");
        sb.append("IS_TAKES_HELP INTEGER, ");
        sb.append("SWORDSMEN TEXT, ");
        sb.append("SPEARMEN TEXT, ");
        sb.append("ARCHERS TEXT, ");
        sb.append("HORSEMEN TEXT, ");
        sb.append("WARSHIPS TEXT, ");
        sb.append("SIEGE_WEAPON TEXT)");
        db.execSQL(sb.toString());
    }

    /**
     * DATE is stored as TEXT. Older files get this table from upgradeFrom27.
     */
    private void createWarsHistoryTable(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE WARS_HISTORY ( ");
        sb.append("ID INTEGER PRIMARY KEY AUTOINCREMENT , ");
        sb.append("INVADER_ID INTEGER, ");
        sb.append("TARGET_ID INTEGER, ");
        sb.append("DATE TEXT)");
        db.execSQL(sb.toString());
    }

    /**
     * Each row stores a TEXT type with an integer value. Older files get this table from
     * upgradeFrom27.
     */
    private void createHighscoreTable(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE HIGH_SCORE ( ");
        sb.append("ID INTEGER PRIMARY KEY AUTOINCREMENT , ");
        sb.append("TYPE TEXT, ");
        sb.append("VALUE INTEGER)");
        db.execSQL(sb.toString());
    }

    /**
     * IF NOT EXISTS lets both onCreate and upgradeFrom30 call this without failing on a table that
     * is already there. EFFECT is listed here for new files and added by upgradeFrom32 for older
     * ones.
     */
    private void createInstancedInfoTable(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS INSTANCED_INFO ( ");
        sb.append("ID INTEGER PRIMARY KEY AUTOINCREMENT , ");
        sb.append("DETACHMENT_ID INTEGER,");
        sb.append("TYPE TEXT, ");
        sb.append("ROWS INTEGER,");
        sb.append("SIDE TEXT,");
        sb.append("COLUMNS INTEGER,");
        sb.append("IS_VISIBLE INTEGER,");
        // NOT NULL means every insert must give DATA_ID a value, or SQLite rejects the row.
        sb.append("DATA_ID INTEGER NOT NULL,");
        sb.append("NUMBER_INDEX_OF_DETACHMENT INTEGER,");
        sb.append("NUMBER_UNITS_OF_DETACHMENT INTEGER,");
        sb.append("POSITION TEXT,");
        sb.append("STEPS INTEGER,");
        sb.append("PART_DETACHMENT_POTENTIAL DOUBLE,");
        sb.append("PART_START_ARMY_POTENTIAL DOUBLE,");
        sb.append("ACT TEXT,");
        sb.append("EFFECT TEXT,");
        // Where SQLite enforces foreign keys, deleting a DATA row also deletes every
        // INSTANCED_INFO row whose DATA_ID holds that row's ID.
        sb.append("FOREIGN KEY (DATA_ID) REFERENCES DATA(ID) ON DELETE CASCADE)");
        db.execSQL(sb.toString());
    }

    /**
     * Uses IF NOT EXISTS for the same reason as INSTANCED_INFO. Its ID is the parent key that
     * INSTANCED_INFO.DATA_ID refers to.
     */
    private void createDataTable(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS DATA ( ");
        sb.append("ID INTEGER PRIMARY KEY AUTOINCREMENT , ");
        sb.append("X FLOAT, ");
        sb.append("Y FLOAT,");
        sb.append("Z FLOAT,");
        sb.append("ROTATE_X FLOAT,");
        sb.append("ROTATE_Y FLOAT,");
        sb.append("ROTATE_Z FLOAT)");
        db.execSQL(sb.toString());
    }

    /**
     * Only passes the prepared insert statement to GameEngineController.addSaveToDB. This class
     * does not bind or execute it.
     */
    public static void save(SQLiteStatement insertStatement) {
        GameEngineController.addSaveToDB(insertStatement);
    }

    /**
     * Passes an entity that implements Savable to GameEngineController.addUpdateToDB. No SQL is
     * built here.
     */
    public static void update(Savable entity) {
        GameEngineController.addUpdateToDB(entity);
    }

    /**
     * Passes a raw update query string to GameEngineController.addUpdateToDB unchanged.
     */
    public static void update(final String updateQuery) {
        GameEngineController.addUpdateToDB(updateQuery);
    }

    /**
     * Passes the whole list of query strings to GameEngineController.addUpdateToDB in one call
     * rather than one at a time.
     */
    public static void update(final List<String> updateQueryList) {
        GameEngineController.addUpdateToDB(updateQueryList);
    }
    /**
     * Passes the prepared delete statement to GameEngineController.addDeleteToDB. Like save, it
     * does not execute the statement here.
     */
    public static void delete(final SQLiteStatement deleteStatement) {
        GameEngineController.addDeleteToDB(deleteStatement);
    }

}
