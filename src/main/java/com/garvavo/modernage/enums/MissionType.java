/*
 * Lists every kind of goal the game tracks: standard missions, rank, win and gold achievements,
 * tutorials and challenges, in a fixed declaration order. The private arrays sort some constants
 * into groups. getStandardMissions, getChallengeMissions and getTutorialMissions hand out copies
 * of those groups, and isChallengeTutorial tests membership of the last five tutorials. Constants
 * such as the MILITARY_WINS, MILITARY_RANK, GOLD_INCOME, GOLD_AMOUNT and MILITARY_ANNEX ones
 * belong to no group. fromString turns a stored name back into a constant.
 */
package com.garvavo.modernage.enums;

/**
 * Missions, achievements, tutorials and challenges. MissionsFactory tests ordinal() == 45 for the
 * first-victory achievement (MILITARY_FIRST_WIN), and the started tutorial is saved by ordinal,
 * so constants are only ever added at the end. Names are stored (missions, achievements, prefs).
 */
public enum MissionType {
    BUILD,
    PRODUCE,
    DESTROY_PIRATES,
    DESTROY_ROBBERS,
    VOTE,
    GET_WARSHIPS,
    HELP_COUNTRY,
    MEETING_OFFER,
    CHANGE_LAW,
    HIRE_SABOTEURS,
    HIRE_SPIES,
    PERFORM_SABOTAGE,
    PERFORM_ESPIONAGE,
    ANNEX_COUNTRY,
    FREE_COUNTRY,
    CONDUCT,
    INCREASE_UNIT_LEVEL,
    DOUBLE_UP_ARMY,
    BUILD_EMBASSY,
    DEFEND_COUNTRY,
    RESEARCH,
    INCREASE_MINISTRY_INFRASTRUCTURE,
    INCREASE_MINISTRY_DEFENCE,
    INCREASE_NATIONAL_GUARD,
    INCREASE_POLICE,
    INCREASE_SECURITY_SERVICE,
    INCREASE_MINISTRY_SCIENCE,
    INCREASE_MINISTRY_EDUCATION,
    INCREASE_MINISTRY_FOREIGN,
    INCREASE_MINISTRY_CULTURE,
    INCREASE_MINISTRY_HEALTH,
    INCREASE_MINISTRY_SPORT,
    INCREASE_MINISTRY_ENVIRONMENT,
    MILITARY_WINS_1,
    MILITARY_WINS_2,
    MILITARY_WINS_3,
    MILITARY_WINS_4,
    MILITARY_RANK_1,
    MILITARY_RANK_2,
    MILITARY_RANK_3,
    MILITARY_RANK_4,
    /**
     * AchievementType names double as these names, so its AMBASSADOR, NONAGRESSION (spelled as
     * here), MERCHANT, MILITARY_FIRST_WIN, DIPLOMAT, RELIGION, MILITARY_INDEPENDENCE and HELP must
     * stay spelled alike in both enums.
     */
    AMBASSADOR,
    LAWMAKER,
    NONAGRESSION,
    MERCHANT,
    MILITARY_FIRST_WIN,
    DIPLOMAT,
    RELIGION,
    GOLD_INCOME_1,
    GOLD_INCOME_2,
    GOLD_INCOME_3,
    GOLD_AMOUNT_1,
    GOLD_AMOUNT_2,
    GOLD_AMOUNT_3,
    MILITARY_ANNEX_1,
    MILITARY_INDEPENDENCE,
    MILITARY_ANNEX_2,
    MILITARY_ANNEX_3,
    HELP,
    /**
     * With BUILD at ordinal 0, TUTORIAL_MANAGE_TAXES has ordinal 59 and
     * TUTORIAL_ANNEXED_TERRITORIES 74. A started tutorial is saved by ordinal, so inserting a
     * constant above them would shift these numbers.
     */
    TUTORIAL_MANAGE_TAXES,
    TUTORIAL_DOMESTIC_RESERVE,
    TUTORIAL_ENTERTAINMENT_TIME,
    TUTORIAL_EXPENSES_CONTROL,
    TUTORIAL_LAW_IS_HARSH,
    TUTORIAL_FOREIGN_AFFAIRS,
    TUTORIAL_CLOAK_AND_DAGGER,
    TUTORIAL_MILITARY_ADVANTAGE,
    TUTORIAL_TRADE,
    TUTORIAL_FOUNDATION_OF_WELFARE,
    TUTORIAL_SAVE_GAME,
    TUTORIAL_ELECTRICITY_DEFICIT,
    TUTORIAL_DESTROY_TERRORISTS,
    TUTORIAL_RESOURCES_DEFICIT,
    TUTORIAL_UNDER_ATTACK,
    TUTORIAL_ANNEXED_TERRITORIES,
    /**
     * Every constant from here to the end is a challenge type and appears in CHALLENGE.
     */
    STANDARD_NONAGRESSION,
    STANDARD_TRADE_AGREEMENT,
    DEFENCIVE_ALLIANCE,
    RESEARCH_CONTRACT,
    MAKE_REVOLUTION,
    OFFEND_STATE,
    SEND_ALLIED_ARMY,
    HELP_PROVINCE,
    INTIMIDATE_PROVINCE,
    ROB_PROVINCE,
    MISSIONARY_WORK,
    SEND_MERCENARIES;

    /**
     * Declaration order from BUILD to INCREASE_MINISTRY_ENVIRONMENT, except DOUBLE_UP_ARMY, which
     * sits between them but is a challenge instead.
     */
    private static final MissionType[] STANDARD = {
            BUILD,
            PRODUCE,
            DESTROY_PIRATES,
            DESTROY_ROBBERS,
            VOTE,
            GET_WARSHIPS,
            HELP_COUNTRY,
            MEETING_OFFER,
            CHANGE_LAW,
            HIRE_SABOTEURS,
            HIRE_SPIES,
            PERFORM_SABOTAGE,
            PERFORM_ESPIONAGE,
            ANNEX_COUNTRY,
            FREE_COUNTRY,
            CONDUCT,
            INCREASE_UNIT_LEVEL,
            BUILD_EMBASSY,
            DEFEND_COUNTRY,
            RESEARCH,
            INCREASE_MINISTRY_INFRASTRUCTURE,
            INCREASE_MINISTRY_DEFENCE,
            INCREASE_NATIONAL_GUARD,
            INCREASE_POLICE,
            INCREASE_SECURITY_SERVICE,
            INCREASE_MINISTRY_SCIENCE,
            INCREASE_MINISTRY_EDUCATION,
            INCREASE_MINISTRY_FOREIGN,
            INCREASE_MINISTRY_CULTURE,
            INCREASE_MINISTRY_HEALTH,
            INCREASE_MINISTRY_SPORT,
            INCREASE_MINISTRY_ENVIRONMENT
    };

    /**
     * DOUBLE_UP_ARMY, then every constant from STANDARD_NONAGRESSION to SEND_MERCENARIES: 13 types
     * in all.
     */
    private static final MissionType[] CHALLENGE = {
            DOUBLE_UP_ARMY,
            STANDARD_NONAGRESSION,
            STANDARD_TRADE_AGREEMENT,
            DEFENCIVE_ALLIANCE,
            RESEARCH_CONTRACT,
            MAKE_REVOLUTION,
            OFFEND_STATE,
            SEND_ALLIED_ARMY,
            HELP_PROVINCE,
            INTIMIDATE_PROVINCE,
            ROB_PROVINCE,
            MISSIONARY_WORK,
            SEND_MERCENARIES
    };

    /**
     * All sixteen TUTORIAL_ constants in declaration order; the order of this array is the order
     * in which they are offered.
     */
    private static final MissionType[] TUTORIAL = {
            TUTORIAL_MANAGE_TAXES,
            TUTORIAL_DOMESTIC_RESERVE,
            TUTORIAL_ENTERTAINMENT_TIME,
            TUTORIAL_EXPENSES_CONTROL,
            TUTORIAL_LAW_IS_HARSH,
            TUTORIAL_FOREIGN_AFFAIRS,
            TUTORIAL_CLOAK_AND_DAGGER,
            TUTORIAL_MILITARY_ADVANTAGE,
            TUTORIAL_TRADE,
            TUTORIAL_FOUNDATION_OF_WELFARE,
            TUTORIAL_SAVE_GAME,
            TUTORIAL_ELECTRICITY_DEFICIT,
            TUTORIAL_DESTROY_TERRORISTS,
            TUTORIAL_RESOURCES_DEFICIT,
            TUTORIAL_UNDER_ATTACK,
            TUTORIAL_ANNEXED_TERRITORIES
    };

    /**
     * The last five entries of TUTORIAL, kept apart so that isChallengeTutorial can tell them from
     * the ones offered in sequence.
     */
    private static final MissionType[] CHALLENGE_TUTORIAL = {
            TUTORIAL_ELECTRICITY_DEFICIT,
            TUTORIAL_DESTROY_TERRORISTS,
            TUTORIAL_RESOURCES_DEFICIT,
            TUTORIAL_UNDER_ATTACK,
            TUTORIAL_ANNEXED_TERRITORIES
    };

    /**
     * Types that get one standard mission each (BUILD, PRODUCE and CONDUCT get one per object type).
     */
    public static MissionType[] getStandardMissions() {
        // Returns a copy, so a caller that changes the array leaves the shared group intact.
        return STANDARD.clone();
    }

    /**
     * Types that exist once as a challenge; at most one challenge is active at a time.
     */
    public static MissionType[] getChallengeMissions() {
        return CHALLENGE.clone();
    }

    /**
     * Tutorial missions in the order they are offered. Their names key the stored tutorial status.
     */
    public static MissionType[] getTutorialMissions() {
        return TUTORIAL.clone();
    }

    /**
     * True for the tutorials that are shown as a challenge, once their situation arises in the game.
     */
    public static boolean isChallengeTutorial(MissionType type) {
        // Compares by identity over the five entries, so a null type gives false instead of
        // throwing.
        for (MissionType challenge : CHALLENGE_TUTORIAL) {
            if (challenge == type) {
                return true;
            }
        }
        return false;
    }

    public static MissionType fromString(String name) {
        try {
            // Needs the exact constant name; a name matching no constant lands in the catch and
            // gives null.
            return valueOf(name);
        } catch (IllegalArgumentException ex) {
            return null;
        }
    }
}
