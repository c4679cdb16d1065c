/*
 * Stores one int per achievement and four battle counters, with a bean getter and setter for each.
 * A private lookup and setAchievementByType map achievement names to fields. getAchievementsMap
 * reads only the names in MISSION_ACHIEVEMENTS, in array order. getUpdateString writes every field
 * into one SQL UPDATE of the ACHIEVEMENTS table. When an achievement is added or renamed, the
 * field, both name switches, the array (if it is a mission) and the UPDATE column and argument
 * lists must all change together.
 */
package com.garvavo.modernage.models;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.garvavo.modernage.interfaces.Savable;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The player's achievement state, one value per achievement (0 not reached; other values as set by
 * AchievementController), and the battle counters they are judged by.
 */
public class Achievements implements Savable {

    /**
     * Readable and settable by name, but not listed in MISSION_ACHIEVEMENTS, so getAchievementsMap
     * never reports it. getUpdateString still saves it.
     */
    private int militaryFirstWin;
    private int militaryAnnex1;
    private int militaryAnnex2;
    private int militaryAnnex3;
    private int militaryIndependence;
    private int goldIncome1;
    private int goldIncome2;
    private int goldIncome3;
    private int goldAmount1;
    private int goldAmount2;
    private int goldAmount3;
    private int merchant;
    private int nonagression;
    private int ambassador;
    private int religion;
    private int lawmaker;
    private int diplomat;
    /**
     * Both barbarian achievements behave like militaryFirstWin: each has a case in both switches
     * and is saved, but neither is in the mission map.
     */
    private int militaryBarbarians1;
    private int militaryBarbarians2;
    private int militaryRank1;
    private int militaryRank2;
    private int militaryRank3;
    private int militaryRank4;
    private int militaryWins1;
    private int militaryWins2;
    private int militaryWins3;
    private int militaryWins4;
    private int help;
    /**
     * No name switch covers the four counters from here on. They change only through their setters
     * and are saved only by getUpdateString.
     */
    private int totalBattles;
    private int totalVictories;
    private int pushedBattles;
    private int pushedVictories;

    /**
     * The plain get/set pairs from here form the bean that Jackson sees. The JsonIgnore marks
     * further down keep the computed getters out of it.
     */
    public int getMilitaryFirstWin() {
        return militaryFirstWin;
    }

    /**
     * The setters store the value as given, with no range check, so any int, negative values
     * included, reaches the UPDATE unchanged.
     */
    public void setMilitaryFirstWin(int militaryFirstWin) {
        this.militaryFirstWin = militaryFirstWin;
    }

    public int getMilitaryAnnex1() {
        return militaryAnnex1;
    }

    public void setMilitaryAnnex1(int militaryAnnex1) {
        this.militaryAnnex1 = militaryAnnex1;
    }

    public int getMilitaryAnnex2() {
        return militaryAnnex2;
    }

    public void setMilitaryAnnex2(int militaryAnnex2) {
        this.militaryAnnex2 = militaryAnnex2;
    }

    public int getMilitaryAnnex3() {
        return militaryAnnex3;
    }

    public void setMilitaryAnnex3(int militaryAnnex3) {
        this.militaryAnnex3 = militaryAnnex3;
    }

    public int getMilitaryIndependence() {
        return militaryIndependence;
    }

    public void setMilitaryIndependence(int militaryIndependence) {
        this.militaryIndependence = militaryIndependence;
    }

    public int getGoldIncome1() {
        return goldIncome1;
    }

    public void setGoldIncome1(int goldIncome1) {
        this.goldIncome1 = goldIncome1;
    }

    public int getGoldIncome2() {
        return goldIncome2;
    }

    public void setGoldIncome2(int goldIncome2) {
        this.goldIncome2 = goldIncome2;
    }

    public int getGoldIncome3() {
        return goldIncome3;
    }

    public void setGoldIncome3(int goldIncome3) {
        this.goldIncome3 = goldIncome3;
    }

    public int getGoldAmount1() {
        return goldAmount1;
    }

    public void setGoldAmount1(int goldAmount1) {
        this.goldAmount1 = goldAmount1;
    }

    public int getGoldAmount2() {
        return goldAmount2;
    }

    public void setGoldAmount2(int goldAmount2) {
        this.goldAmount2 = goldAmount2;
    }

    public int getGoldAmount3() {
        return goldAmount3;
    }

    public void setGoldAmount3(int goldAmount3) {
        this.goldAmount3 = goldAmount3;
    }

    public int getMerchant() {
        return merchant;
    }

    public void setMerchant(int merchant) {
        this.merchant = merchant;
    }

    public int getNonagression() {
        return nonagression;
    }

    public void setNonagression(int nonagression) {
        this.nonagression = nonagression;
    }

    public int getAmbassador() {
        return ambassador;
    }

    public void setAmbassador(int ambassador) {
        this.ambassador = ambassador;
    }

    public int getReligion() {
        return religion;
    }

    public void setReligion(int religion) {
        this.religion = religion;
    }

    public int getLawmaker() {
        return lawmaker;
    }

    public void setLawmaker(int lawmaker) {
        this.lawmaker = lawmaker;
    }

    public int getDiplomat() {
        return diplomat;
    }

    public void setDiplomat(int diplomat) {
        this.diplomat = diplomat;
    }

    public int getMilitaryBarbarians1() {
        return militaryBarbarians1;
    }

    public void setMilitaryBarbarians1(int militaryBarbarians1) {
        this.militaryBarbarians1 = militaryBarbarians1;
    }

    public int getMilitaryBarbarians2() {
        return militaryBarbarians2;
    }

    public void setMilitaryBarbarians2(int militaryBarbarians2) {
        this.militaryBarbarians2 = militaryBarbarians2;
    }

    public int getMilitaryRank1() {
        return militaryRank1;
    }

    public void setMilitaryRank1(int militaryRank1) {
        this.militaryRank1 = militaryRank1;
    }

    public int getMilitaryRank2() {
        return militaryRank2;
    }

    public void setMilitaryRank2(int militaryRank2) {
        this.militaryRank2 = militaryRank2;
    }

    public int getMilitaryRank3() {
        return militaryRank3;
    }

    public void setMilitaryRank3(int militaryRank3) {
        this.militaryRank3 = militaryRank3;
    }

    public int getMilitaryRank4() {
        return militaryRank4;
    }

    public void setMilitaryRank4(int militaryRank4) {
        this.militaryRank4 = militaryRank4;
    }

    public int getMilitaryWins1() {
        return militaryWins1;
    }

    public void setMilitaryWins1(int militaryWins1) {
        this.militaryWins1 = militaryWins1;
    }

    public int getMilitaryWins2() {
        return militaryWins2;
    }

    public void setMilitaryWins2(int militaryWins2) {
        this.militaryWins2 = militaryWins2;
    }

    public int getMilitaryWins3() {
        return militaryWins3;
    }

    public void setMilitaryWins3(int militaryWins3) {
        this.militaryWins3 = militaryWins3;
    }

    public int getMilitaryWins4() {
        return militaryWins4;
    }

    public void setMilitaryWins4(int militaryWins4) {
        this.militaryWins4 = militaryWins4;
    }

    /**
     * HELP is the last entry in MISSION_ACHIEVEMENTS, so it is also the last key of
     * getAchievementsMap.
     */
    public int getHelp() {
        return help;
    }

    public void setHelp(int help) {
        this.help = help;
    }

    public int getTotalBattles() {
        return totalBattles;
    }

    public void setTotalBattles(int totalBattles) {
        this.totalBattles = totalBattles;
    }

    public int getTotalVictories() {
        return totalVictories;
    }

    public void setTotalVictories(int totalVictories) {
        this.totalVictories = totalVictories;
    }

    public int getPushedBattles() {
        return pushedBattles;
    }

    public void setPushedBattles(int pushedBattles) {
        this.pushedBattles = pushedBattles;
    }

    public int getPushedVictories() {
        return pushedVictories;
    }

    public void setPushedVictories(int pushedVictories) {
        this.pushedVictories = pushedVictories;
    }

    /** The achievements that are also missions, in table order. */
    private static final String[] MISSION_ACHIEVEMENTS = {
            "MILITARY_ANNEX_1", "MILITARY_ANNEX_2", "MILITARY_ANNEX_3", "MILITARY_INDEPENDENCE",
            "GOLD_INCOME_1", "GOLD_INCOME_2", "GOLD_INCOME_3", "GOLD_AMOUNT_1",
            "GOLD_AMOUNT_2", "GOLD_AMOUNT_3", "MERCHANT", "NONAGRESSION",
            "AMBASSADOR", "RELIGION", "LAWMAKER", "DIPLOMAT",
            "MILITARY_RANK_1", "MILITARY_RANK_2", "MILITARY_RANK_3", "MILITARY_RANK_4",
            "MILITARY_WINS_1", "MILITARY_WINS_2", "MILITARY_WINS_3", "MILITARY_WINS_4",
            "HELP"
    };

    /** Mission achievement name (a MissionType name) to its value. */
    @JsonIgnore
    public Map<String, Integer> getAchievementsMap() {
        // LinkedHashMap iterates in insertion order, so the map keeps the order of the array.
        Map<String, Integer> map = new LinkedHashMap<>();
        // Each name goes through getAchievementByType. For example, "MERCHANT" yields the merchant
        // field, while a name missing from that switch would yield 0 without any error.
        for (String type : MISSION_ACHIEVEMENTS) {
            map.put(type, getAchievementByType(type));
        }
        return map;
    }

    /**
     * The switch matches exact, case-sensitive names. "merchant" or an unknown name falls to
     * default and returns 0, which looks the same as an achievement not yet reached. A null type
     * throws NullPointerException, as every switch on a String does.
     */
    private int getAchievementByType(String type) {
        switch (type) {
            case "MILITARY_FIRST_WIN":
                return militaryFirstWin;
            case "MILITARY_ANNEX_1":
                return militaryAnnex1;
            case "MILITARY_ANNEX_2":
                return militaryAnnex2;
            case "MILITARY_ANNEX_3":
                return militaryAnnex3;
            case "MILITARY_INDEPENDENCE":
                return militaryIndependence;
            case "GOLD_INCOME_1":
                return goldIncome1;
            case "GOLD_INCOME_2":
                return goldIncome2;
            case "GOLD_INCOME_3":
                return goldIncome3;
            case "GOLD_AMOUNT_1":
                return goldAmount1;
            case "GOLD_AMOUNT_2":
                return goldAmount2;
            case "GOLD_AMOUNT_3":
                return goldAmount3;
            case "MERCHANT":
                return merchant;
            case "NONAGRESSION":
                return nonagression;
            case "AMBASSADOR":
                return ambassador;
            case "RELIGION":
                return religion;
            case "LAWMAKER":
                return lawmaker;
            case "DIPLOMAT":
                return diplomat;
            case "MILITARY_BARBARIANS_1":
                return militaryBarbarians1;
            case "MILITARY_BARBARIANS_2":
                return militaryBarbarians2;
            case "MILITARY_RANK_1":
                return militaryRank1;
            case "MILITARY_RANK_2":
                return militaryRank2;
            case "MILITARY_RANK_3":
                return militaryRank3;
            case "MILITARY_RANK_4":
                return militaryRank4;
            case "MILITARY_WINS_1":
                return militaryWins1;
            case "MILITARY_WINS_2":
                return militaryWins2;
            case "MILITARY_WINS_3":
                return militaryWins3;
            case "MILITARY_WINS_4":
                return militaryWins4;
            case "HELP":
                return help;
            // The four battle counters also land here, because they have no case.
            default:
                return 0;
        }
    }

    /** Sets the achievement of the given column name; unknown names are ignored. */
    public void setAchievementByType(String type, int value) {
        // There is no default branch, so an unknown name leaves every field unchanged without any
        // error, and a null name throws NullPointerException.
        switch (type) {
            // Besides the mission names, this switch accepts MILITARY_FIRST_WIN and the two
            // barbarian names, so those can be set by name even though getAchievementsMap leaves
            // them out.
            case "MILITARY_FIRST_WIN":
                militaryFirstWin = value;
                break;
            case "MILITARY_ANNEX_1":
                militaryAnnex1 = value;
                break;
            case "MILITARY_ANNEX_2":
                militaryAnnex2 = value;
                break;
            case "MILITARY_ANNEX_3":
                militaryAnnex3 = value;
                break;
            case "MILITARY_INDEPENDENCE":
                militaryIndependence = value;
                break;
            case "GOLD_INCOME_1":
                goldIncome1 = value;
                break;
            case "GOLD_INCOME_2":
                goldIncome2 = value;
                break;
            case "GOLD_INCOME_3":
                goldIncome3 = value;
                break;
            case "GOLD_AMOUNT_1":
                goldAmount1 = value;
                break;
            case "GOLD_AMOUNT_2":
                goldAmount2 = value;
                break;
            case "GOLD_AMOUNT_3":
                goldAmount3 = value;
                break;
            case "MERCHANT":
                merchant = value;
                break;
            case "NONAGRESSION":
                nonagression = value;
                break;
            case "AMBASSADOR":
                ambassador = value;
                break;
            case "RELIGION":
                religion = value;
                break;
            case "LAWMAKER":
                lawmaker = value;
                break;
            case "DIPLOMAT":
                diplomat = value;
                break;
            case "MILITARY_BARBARIANS_1":
                militaryBarbarians1 = value;
                break;
            case "MILITARY_BARBARIANS_2":
                militaryBarbarians2 = value;
                break;
            case "MILITARY_RANK_1":
                militaryRank1 = value;
                break;
            case "MILITARY_RANK_2":
                militaryRank2 = value;
                break;
            case "MILITARY_RANK_3":
                militaryRank3 = value;
                break;
            case "MILITARY_RANK_4":
                militaryRank4 = value;
                break;
            case "MILITARY_WINS_1":
                militaryWins1 = value;
                break;
            case "MILITARY_WINS_2":
                militaryWins2 = value;
                break;
            case "MILITARY_WINS_3":
                militaryWins3 = value;
                break;
            case "MILITARY_WINS_4":
                militaryWins4 = value;
                break;
            // TOTAL_BATTLES, TOTAL_VICTORIES and the two pushed counters have no case, so passing
            // their names here changes nothing.
            case "HELP":
                help = value;
                break;
        }
    }

    /**
     * Without JsonIgnore, Jackson would take getUpdateString for a property and put the SQL text
     * into the JSON.
     */
    @JsonIgnore
    @Override
    public String getUpdateString() {
        // The statement has no WHERE clause, so it sets these columns in every row of
        // ACHIEVEMENTS. The 32 columns and the 32 arguments are paired by position. Swapping
        // totalBattles and totalVictories in the argument list, for example, would store each
        // value in the other's column. Locale.US keeps the digits in ASCII.
        return String.format(Locale.US, "UPDATE ACHIEVEMENTS SET MILITARY_FIRST_WIN = %d, MILITARY_ANNEX_1 = %d, " +
                        "MILITARY_ANNEX_2 = %d, MILITARY_ANNEX_3 = %d, MILITARY_INDEPENDENCE = %d, " +
                        "GOLD_INCOME_1 = %d, GOLD_INCOME_2 = %d, GOLD_INCOME_3 = %d, GOLD_AMOUNT_1 = %d, " +
                        "GOLD_AMOUNT_2 = %d, GOLD_AMOUNT_3 = %d, MERCHANT = %d, NONAGRESSION = %d, AMBASSADOR = %d, " +
                        "RELIGION = %d, LAWMAKER = %d, DIPLOMAT = %d, MILITARY_BARBARIANS_1 = %d, " +
                        "MILITARY_BARBARIANS_2 = %d, MILITARY_RANK_1 = %d, MILITARY_RANK_2 = %d, " +
                        "MILITARY_RANK_3 = %d, MILITARY_RANK_4 = %d, MILITARY_WINS_1 = %d, MILITARY_WINS_2 = %d, " +
                        "MILITARY_WINS_3 = %d, MILITARY_WINS_4 = %d, HELP = %d, TOTAL_BATTLES = %d, " +
                        "TOTAL_VICTORIES = %d, PUSHED_BATTLES = %d, PUSHED_VICTORIES = %d",
                militaryFirstWin, militaryAnnex1, militaryAnnex2, militaryAnnex3, militaryIndependence, goldIncome1,
                goldIncome2, goldIncome3, goldAmount1, goldAmount2, goldAmount3, merchant, nonagression, ambassador,
                religion, lawmaker, diplomat, militaryBarbarians1, militaryBarbarians2, militaryRank1, militaryRank2,
                militaryRank3, militaryRank4, militaryWins1, militaryWins2, militaryWins3, militaryWins4, help,
                totalBattles, totalVictories, pushedBattles, pushedVictories);
    }
}
