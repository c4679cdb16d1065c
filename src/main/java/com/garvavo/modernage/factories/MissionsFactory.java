/*
 * Maps each MissionType, plus an optional key naming a building, resource, research or party, to
 * four things: the target amount a task counts toward, its display title, its achievement
 * description and the drawable icon shown for it. The public entry points getTaskTitle and
 * getTaskIcon branch on isGlobal. Global tasks go to the achievement tables, which look only at
 * the type. Local tasks go to the mission tables, where BUILD, PRODUCE and CONDUCT decode the key
 * further through IndustryType into a concrete building, resource or party type. All text comes
 * from Android string resources read through the Context that GameEngineController returns at call
 * time. All icons are drawable resource ids, some obtained from IconFactory or PartyFactory. For
 * unmatched input, getAmountForType, getMissionIcon and getBuildIcon yield -1, and
 * getMissionTitle, getBuildTitle and getProduceTitle yield null, while the achievement methods
 * fall back to default resources.
 */
package com.garvavo.modernage.factories;

import android.content.Context;

import com.garvavo.modernage.CountryConstants;
import com.garvavo.modernage.R;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.enums.ArmyUnitType;
import com.garvavo.modernage.enums.BigResearchType;
import com.garvavo.modernage.enums.IndustryType;
import com.garvavo.modernage.enums.ArmyBuildType;
import com.garvavo.modernage.enums.DomesticBuildingType;
import com.garvavo.modernage.enums.FossilBuildingType;
import com.garvavo.modernage.enums.PartyType;
import com.garvavo.modernage.enums.MissionType;
import com.garvavo.modernage.utils.NumberHelp;

/**
 * Has no fields and only static methods, so each result depends solely on the arguments, the
 * lookups in IndustryType and the resources reachable through the current Context.
 */
public class MissionsFactory {

    /**
     * Returns the numeric target a mission or achievement counts toward, or -1 when the type or
     * key has no target here. The missionType must be non-null because equals is called on it
     * before any branch is chosen.
     */
    public static int getAmountForType(MissionType missionType, String key) {
        // The key is not read for BUILD, so every construction mission asks for 5 whatever
        // building it names.
        if (missionType.equals(MissionType.BUILD)) {
            return 5;

        } else if (missionType.equals(MissionType.PRODUCE)) {
            // The key picks the resource family. Only FOSSIL, FOOD and MILITARY have cases; any
            // other IndustryType, such as ARMY_BUILDING, leaves the switch and reaches the final
            // return -1. An enum switch on a null value throws NullPointerException.
            switch (IndustryType.getInd(key)) {
                // Fossil targets differ per building, so the key is decoded a second time inside
                // getFossilAmount.
                case FOSSIL:
                    return getFossilAmount(key);

                // All FOOD resources share one target, e.g. a PRODUCE mission for any domestic
                // good asks for 5000 units.
                case FOOD:
                    return 5000;

                case MILITARY:
                    return 100;

            }
        } else if (missionType.equals(MissionType.GET_WARSHIPS) ||
                missionType.equals(MissionType.HIRE_SABOTEURS) ||
                missionType.equals(MissionType.HIRE_SPIES)) {
            // These three mission types ignore the key and share a flat target of 100.
            return 100;
        } else {
            // Remaining achievement tiers. Types with no case here, including every GOLD_INCOME
            // and GOLD_AMOUNT tier, drop out to the final return -1; their thresholds appear only
            // inside the text built by getAchievementDescription and getAchievementTitle.
            switch (missionType) {
                case MILITARY_ANNEX_2:
                    return 10;
                case MILITARY_ANNEX_3:
                    // The target follows the size of the country table instead of a constant: one
                    // less than CountryConstants.names.length, so with 50 names it would be 49.
                    // Adding or removing countries moves this target with it.
                    return CountryConstants.names.length - 1;
                // The RANK and WINS thresholds 10, 50, 100 and 500 are repeated as string literals
                // in getAchievementDescription and getAchievementTitle. If a number changes here
                // but not there, the shown text disagrees with the target.
                case MILITARY_RANK_1:
                    return 10;
                case MILITARY_RANK_2:
                    return 50;
                case MILITARY_RANK_3:
                    return 100;
                case MILITARY_RANK_4:
                    return 500;
                case MILITARY_WINS_1:
                    return 10;
                case MILITARY_WINS_2:
                    return 50;
                case MILITARY_WINS_3:
                    return 100;
                case MILITARY_WINS_4:
                    return 500;
            }
        }
        // Reached by PRODUCE keys outside the three handled industries and by every MissionType
        // without a case above.
        return -1;
    }

    /**
     * Decodes the key to a FossilBuildingType and returns its PRODUCE target. For example,
     * IRON_MINE gives 5000, POWER_PLANT gives 10, and SAWMILL, having no case, takes the default
     * 10000.
     */
    private static int getFossilAmount(final String key) {
        FossilBuildingType fossil = IndustryType.getFossil(key);
        switch (fossil) {
            case IRON_MINE:
            case COPPER_MINE:
            case PLUMBUM_MINE:
            case OIL_MINE:
            case RUBBER_MINE:
            case ALUMINUM_MINE:
            case URANIUM_MINE:
                return 5000;

            // POWER_PLANT's target is far below the other fossil sources. getFossilTitle also
            // gives it its own resource, missions_task_increase_production_of_electricity, instead
            // of a collect resource.
            case POWER_PLANT:
                return 10;

            default: // Sawmill, RockQuarry, Gold, etc.
                return 10000;
        }
    }

    /**
     * Public entry for task titles. When isGlobal is true the key is ignored and the type alone
     * selects an achievement title. Otherwise the key may be needed to name a building, resource,
     * research or party. The local path can return null for a type that getMissionTitle does not
     * handle.
     */
    public static String getTaskTitle(MissionType missionType, String key, boolean isGlobal) {
        if (isGlobal) {
            return getAchievementTitle(missionType);
        } else {
            return getMissionTitle(missionType, key);
        }
    }

    /**
     * Builds the longer achievement text shown alongside the title. Counted tiers pass their
     * threshold into a shared format resource, so one resource serves all four WINS tiers and
     * another all four RANK tiers. A type without a case gets achievements_titile instead of null.
     */
    public static String getAchievementDescription(MissionType missionType) {
        // Fetched on every call. If GameEngineController hands back a null Context, the getString
        // calls below throw NullPointerException.
        Context context = GameEngineController.getContext();

        // Ordinal 45 is the first-victory achievement
        if (missionType.ordinal() == 45) {
            return context.getString(R.string.achievements_tip_defeat_any_state);
        }

        // The ordinal test above runs before this switch, so the constant at that position takes
        // the first-win text even if a case below also names it. Reordering the MissionType
        // constants changes which type that is.
        switch (missionType) {
            // Thresholds go in as literal strings, not through NumberHelp, and must match the
            // values in getAmountForType.
            case MILITARY_WINS_1:
                return context.getString(R.string.achievements_tip_win_battles, "10");
            case MILITARY_WINS_2:
                return context.getString(R.string.achievements_tip_win_battles, "50");
            case MILITARY_WINS_3:
                return context.getString(R.string.achievements_tip_win_battles, "100");
            case MILITARY_WINS_4:
                return context.getString(R.string.achievements_tip_win_battles, "500");
            case MILITARY_RANK_1:
                return context.getString(R.string.achievements_tip_conduct_battles, "10");
            case MILITARY_RANK_2:
                return context.getString(R.string.achievements_tip_conduct_battles, "50");
            case MILITARY_RANK_3:
                return context.getString(R.string.achievements_tip_conduct_battles, "100");
            case MILITARY_RANK_4:
                return context.getString(R.string.achievements_tip_conduct_battles, "500");
            // Shares the missions_task_build_embassy resource with the BUILD_EMBASSY mission title
            // in getMissionTitle.
            case AMBASSADOR:
                return context.getString(R.string.missions_task_build_embassy);
            case LAWMAKER:
                return context.getString(R.string.achievements_tip_change_law);
            case NONAGRESSION:
                return context.getString(R.string.achievements_tip_non_aggression_pact);
            case MERCHANT:
                return context.getString(R.string.achievements_tip_trade_agreement);
            case DIPLOMAT:
                return context.getString(R.string.achievements_tip_accomplish_meeting);
            case RELIGION:
                return context.getString(R.string.achievements_tip_change_religion);
            // Gold tiers format their thresholds through NumberHelp.get before substitution.
            // Income tiers use 1000, 100000 and 1000000, and budget tiers use 100000, 10000000 and
            // 100000000, all inside int range. getAchievementTitle repeats the same pairs, so both
            // must change together.
            case GOLD_INCOME_1:
                return context.getString(R.string.achievements_tip_increase_income, NumberHelp.get(1000));
            case GOLD_INCOME_2:
                return context.getString(R.string.achievements_tip_increase_income, NumberHelp.get(100000));
            case GOLD_INCOME_3:
                return context.getString(R.string.achievements_tip_increase_income, NumberHelp.get(1000000));
            case GOLD_AMOUNT_1:
                return context.getString(R.string.achievements_tip_increase_budget, NumberHelp.get(100000));
            case GOLD_AMOUNT_2:
                return context.getString(R.string.achievements_tip_increase_budget, NumberHelp.get(10000000));
            case GOLD_AMOUNT_3:
                return context.getString(R.string.achievements_tip_increase_budget, NumberHelp.get(100000000));
            // ANNEX_COUNTRY in getMissionTitle reuses this same resource as its title, so editing
            // the string changes both.
            case MILITARY_ANNEX_1:
                return context.getString(R.string.achievements_tip_annex_any_state);
            case MILITARY_INDEPENDENCE:
                return context.getString(R.string.achievements_tip_free_any_state);
            case MILITARY_ANNEX_2:
                return context.getString(R.string.achievements_tip_annex_10);
            case MILITARY_ANNEX_3:
                return context.getString(R.string.achievements_tip_annex_all);
            case HELP:
                return context.getString(R.string.achievements_tip_send_help);
            // Any MissionType without a case, including the local mission types, lands here.
            default:
                return context.getString(R.string.achievements_titile);
        }
    }

    /**
     * Short achievement name, chosen by type alone. It mirrors getAchievementDescription case for
     * case, including the ordinal test and the achievements_titile fallback. A new achievement
     * type therefore needs an entry in both methods as well as in getAchievementIcon.
     */
    private static String getAchievementTitle(MissionType missionType) {
        Context context = GameEngineController.getContext();

        // Ordinal 45 is the first-victory achievement
        if (missionType.ordinal() == 45) {
            return context.getString(R.string.achievements_first_win);
        }

        // As in getAchievementDescription, the ordinal test above takes precedence over any case
        // here for the constant at that position.
        switch (missionType) {
            case MILITARY_WINS_1:
                return context.getString(R.string.achievements_amount_of_wins, "10");
            case MILITARY_WINS_2:
                return context.getString(R.string.achievements_amount_of_wins, "50");
            case MILITARY_WINS_3:
                return context.getString(R.string.achievements_amount_of_wins, "100");
            case MILITARY_WINS_4:
                return context.getString(R.string.achievements_amount_of_wins, "500");
            // RANK titles are plain resources with no format argument, unlike the WINS titles
            // above, which take the threshold text.
            case MILITARY_RANK_1:
                return context.getString(R.string.achievements_lieutenant);
            case MILITARY_RANK_2:
                return context.getString(R.string.achievements_captain);
            case MILITARY_RANK_3:
                return context.getString(R.string.achievements_colonel);
            case MILITARY_RANK_4:
                return context.getString(R.string.achievements_general);
            case AMBASSADOR:
                return context.getString(R.string.achievements_ambassador);
            case LAWMAKER:
                return context.getString(R.string.achievements_legislator);
            case NONAGRESSION:
                return context.getString(R.string.achievements_farmer);
            case MERCHANT:
                return context.getString(R.string.achievements_merchant);
            case DIPLOMAT:
                return context.getString(R.string.achievements_diplomat);
            case RELIGION:
                return context.getString(R.string.achievements_established_religion);
            // Same thresholds as the matching description cases, formatted through NumberHelp.get
            // so the title and description show the same figure.
            case GOLD_INCOME_1:
                return context.getString(R.string.achievements_gold_per_day, NumberHelp.get(1000));
            case GOLD_INCOME_2:
                return context.getString(R.string.achievements_gold_per_day, NumberHelp.get(100000));
            case GOLD_INCOME_3:
                return context.getString(R.string.achievements_gold_per_day, NumberHelp.get(1000000));
            case GOLD_AMOUNT_1:
                return context.getString(R.string.achievements_budget, NumberHelp.get(100000));
            case GOLD_AMOUNT_2:
                return context.getString(R.string.achievements_budget, NumberHelp.get(10000000));
            case GOLD_AMOUNT_3:
                return context.getString(R.string.achievements_budget, NumberHelp.get(100000000));
            case MILITARY_ANNEX_1:
                return context.getString(R.string.achievements_starting_conqueror);
            case MILITARY_INDEPENDENCE:
                return context.getString(R.string.achievements_liberator);
            case MILITARY_ANNEX_2:
                return context.getString(R.string.achievements_experienced_conqueror);
            case MILITARY_ANNEX_3:
                return context.getString(R.string.achievements_grand_conqueror);
            case HELP:
                return context.getString(R.string.achievements_maecenas);
            // Falls back to a generic resource instead of null, so any type still gets some title
            // on the achievement path.
            default:
                return context.getString(R.string.achievements_titile);
        }
    }

    /**
     * Title for a local mission. BUILD, PRODUCE and CONDUCT delegate to helpers that decode the
     * key, RESEARCH decodes it through BigResearchType, and every other case ignores it. Types
     * with no case, which include all achievement-only types, return null, so callers of
     * getTaskTitle with isGlobal false must handle null.
     */
    private static String getMissionTitle(MissionType missionType, String key) {
        // Read once up front even for the delegating cases; those helpers fetch their own Context
        // instead of receiving this one.
        Context context = GameEngineController.getContext();

        switch (missionType) {
            case BUILD:
                return getBuildTitle(key);
            case PRODUCE:
                return getProduceTitle(key);
            case DESTROY_PIRATES:
                return context.getString(R.string.missions_task_defeat_pirates);
            case DESTROY_ROBBERS:
                return context.getString(R.string.bandits_title_attack_terrorists);
            case VOTE:
                return context.getString(R.string.missions_task_vote_meeting);
            case GET_WARSHIPS:
                return context.getString(R.string.missions_task_prepare_military_ships);
            case HELP_COUNTRY:
                return context.getString(R.string.missions_task_help_any_state);
            case MEETING_OFFER:
                return context.getString(R.string.missions_task_make_meeting);
            case CHANGE_LAW:
                return context.getString(R.string.missions_task_change_the_law);
            case HIRE_SABOTEURS:
                return context.getString(R.string.missions_task_hire_saboteurs);
            case HIRE_SPIES:
                return context.getString(R.string.missions_task_hire_spiers);
            case PERFORM_SABOTAGE:
                return context.getString(R.string.missions_task_perform_successful_diversion);
            case PERFORM_ESPIONAGE:
                return context.getString(R.string.missions_task_perform_successful_espionage);
            // Reuses an achievements tip resource instead of a missions_task one, so this title
            // shares its text with the MILITARY_ANNEX_1 description.
            case ANNEX_COUNTRY:
                return context.getString(R.string.achievements_tip_annex_any_state);
            case FREE_COUNTRY:
                return context.getString(R.string.missions_task_provide_independence);
            case CONDUCT:
                return getConductPartiesTitle(key);
            case INCREASE_UNIT_LEVEL:
                return context.getString(R.string.missions_task_increase_any_department);
            case DOUBLE_UP_ARMY:
                return context.getString(R.string.missions_task_increase_army_in_two);
            case BUILD_EMBASSY:
                return context.getString(R.string.missions_task_build_embassy);
            case DEFEND_COUNTRY:
                return context.getString(R.string.missions_task_defeat_enemy_attack);
            case RESEARCH:
                // The key is parsed into a BigResearchType, and BigResearchFactory.getTitleText
                // then supplies that research's title resource id.
                BigResearchType researchType = BigResearchType.fromString(key);
                // Two lookups nest here: the inner getString resolves the research title, which
                // becomes the format argument of missions_task_research.
                return context.getString(
                        R.string.missions_task_research,
                        context.getString(BigResearchFactory.getTitleText(researchType)));
            case INCREASE_MINISTRY_INFRASTRUCTURE:
                return context.getString(R.string.missions_task_increase_ministry_of_infrastructure);
            case INCREASE_MINISTRY_DEFENCE:
                return context.getString(R.string.missions_task_increase_ministry_of_defense);
            case INCREASE_NATIONAL_GUARD:
                return context.getString(R.string.missions_task_increase_national_guard);
            case INCREASE_POLICE:
                return context.getString(R.string.missions_task_increase_police);
            case INCREASE_SECURITY_SERVICE:
                return context.getString(R.string.missions_task_increase_security_service);
            case INCREASE_MINISTRY_SCIENCE:
                return context.getString(R.string.missions_task_increase_science_and_research);
            case INCREASE_MINISTRY_EDUCATION:
                return context.getString(R.string.missions_task_increase_ministry_of_education);
            case INCREASE_MINISTRY_FOREIGN:
                return context.getString(R.string.missions_task_increase_ministry_of_foreign_affairs);
            case INCREASE_MINISTRY_CULTURE:
                return context.getString(R.string.missions_task_increase_ministry_of_culture);
            case INCREASE_MINISTRY_HEALTH:
                return context.getString(R.string.missions_task_increase_ministry_of_public_health);
            case INCREASE_MINISTRY_SPORT:
                return context.getString(R.string.missions_task_increase_ministry_of_sport);
            case INCREASE_MINISTRY_ENVIRONMENT:
                return context.getString(R.string.missions_task_increase_environmental_safety);
            // Tutorial missions map onto assorted existing resources, some also used elsewhere,
            // such as main_menu_title_trade and cloud_save, so renaming those strings changes
            // these titles too.
            case TUTORIAL_MANAGE_TAXES:
                return context.getString(R.string.tutorial_adjust_taxes);
            case TUTORIAL_DOMESTIC_RESERVE:
                return context.getString(R.string.tutorial_food_supply);
            case TUTORIAL_ENTERTAINMENT_TIME:
                return context.getString(R.string.tutorial_entertainment_time);
            case TUTORIAL_EXPENSES_CONTROL:
                return context.getString(R.string.tutorial_expenditure_monitoring);
            case TUTORIAL_LAW_IS_HARSH:
                return context.getString(R.string.tutorial_law_is_harsh);
            case TUTORIAL_FOREIGN_AFFAIRS:
                return context.getString(R.string.tutorial_international_relationships);
            case TUTORIAL_CLOAK_AND_DAGGER:
                return context.getString(R.string.tutorial_coat_and_dagger);
            case TUTORIAL_MILITARY_ADVANTAGE:
                return context.getString(R.string.tutorial_military_advantage);
            case TUTORIAL_TRADE:
                return context.getString(R.string.main_menu_title_trade);
            case TUTORIAL_FOUNDATION_OF_WELFARE:
                return context.getString(R.string.tutorial_welfare_foundation);
            case TUTORIAL_SAVE_GAME:
                return context.getString(R.string.cloud_save);
            case TUTORIAL_ELECTRICITY_DEFICIT:
                return context.getString(R.string.tutorial_eliminate_shortages_of_electricity);
            case TUTORIAL_DESTROY_TERRORISTS:
                return context.getString(R.string.tutorial_exterminate_terrorists);
            case TUTORIAL_RESOURCES_DEFICIT:
                return context.getString(R.string.tutorial_resource_shortage);
            case TUTORIAL_UNDER_ATTACK:
                return context.getString(R.string.military_action_defence);
            case TUTORIAL_ANNEXED_TERRITORIES:
                return context.getString(R.string.title_invaded_territories);
            case STANDARD_NONAGRESSION:
                return context.getString(R.string.title_sign_a_non_aggression_pact);
            case STANDARD_TRADE_AGREEMENT:
                return context.getString(R.string.title_sign_a_trade_agreement);
            case DEFENCIVE_ALLIANCE:
                return context.getString(R.string.title_sign_a_defensive_alliance);
            case RESEARCH_CONTRACT:
                return context.getString(R.string.title_sign_a_research_contract);
            case MAKE_REVOLUTION:
                return context.getString(R.string.title_perform_a_successful_take_over);
            case OFFEND_STATE:
                return context.getString(R.string.title_insult_any_state);
            case SEND_ALLIED_ARMY:
                return context.getString(R.string.title_send_troops_to_an_ally);
            case HELP_PROVINCE:
                return context.getString(R.string.title_send_help_to_province);
            case INTIMIDATE_PROVINCE:
                return context.getString(R.string.title_intimidate_the_province);
            case ROB_PROVINCE:
                return context.getString(R.string.title_rob_the_province);
            case MISSIONARY_WORK:
                return context.getString(R.string.title_perform_a_successful_missionary_work);
            case SEND_MERCENARIES:
                return context.getString(R.string.title_send_mercenaries_to_province);
        }

        // Reached for any type with no case above; unlike the achievement methods, no fallback
        // resource is used.
        return null;
    }

    /**
     * Title for a BUILD mission. The key is decoded into an industry, then decoded again into the
     * concrete building type by the matching helper. MILITARY has no case here although
     * getProduceTitle handles it, so a BUILD key of that industry yields null.
     */
    private static String getBuildTitle(final String key) {
        IndustryType industryType = IndustryType.getInd(key);
        switch (industryType) {
            case ARMY_BUILDING:
                return getArmyBuildingTitle(key);

            case FOOD:
                return getDomesticBuildingTitle(key);

            case FOSSIL:
                return getFossilBuildingTitle(key);
        }

        return null;
    }

    /**
     * Maps a fossil building to its construction title. GOLD_MINE and SAWMILL have their own cases
     * here, whereas getFossilAmount lets them fall to its default. Every fossil type not listed
     * takes the rock quarry resource.
     */
    private static String getFossilBuildingTitle(final String key) {
        Context context = GameEngineController.getContext();
        final FossilBuildingType fossil = IndustryType.getFossil(key);

        switch (fossil) {
            case ALUMINUM_MINE:
                return context.getString(R.string.missions_task_build_aluminum_plant);
            case COPPER_MINE:
                return context.getString(R.string.missions_task_build_copper_mine);
            case GOLD_MINE:
                return context.getString(R.string.missions_task_build_gold_mine);
            case IRON_MINE:
                return context.getString(R.string.missions_task_build_iron_mine);
            case OIL_MINE:
                return context.getString(R.string.missions_task_build_oil_derrick);
            case PLUMBUM_MINE:
                return context.getString(R.string.missions_task_build_lead_mine);
            case POWER_PLANT:
                return context.getString(R.string.missions_task_build_power_station);
            case RUBBER_MINE:
                return context.getString(R.string.missions_task_build_rubber_plant);
            case URANIUM_MINE:
                return context.getString(R.string.missions_task_build_uranium_mine);
            case SAWMILL:
                return context.getString(R.string.missions_task_build_timber_mill);
            default:
                return context.getString(R.string.missions_task_build_rock_quarry);
        }
    }

    /**
     * Maps each DomesticBuildingType to a construction title resource, using the names as they
     * stand. The constant-to-resource pairing matches getDomesticTitle's collect titles, e.g. HATS
     * gets the juice plant resource here and the juice resource there, so the two switches must be
     * kept in step.
     */
    private static String getDomesticBuildingTitle(final String key) {
        Context context = GameEngineController.getContext();
        DomesticBuildingType food = IndustryType.getFood(key);

        switch (food) {
            case CLOTHES:
                return context.getString(R.string.missions_task_build_chocolate_plant);
            case HATS:
                return context.getString(R.string.missions_task_build_juice_plant);
            case HORSES:
                return context.getString(R.string.missions_task_build_garden);
            case INCENSE:
                return context.getString(R.string.missions_task_build_spices_manufacture);
            case MEAT:
                return context.getString(R.string.missions_task_build_catter_farm);
            case SALT:
                return context.getString(R.string.missions_task_build_salt_mine);
            case SHEEP:
                return context.getString(R.string.missions_task_build_fishing_company);
            case WHEAT:
                return context.getString(R.string.missions_task_build_farm);
            case BREAD:
                return context.getString(R.string.missions_task_build_bakery);
            case FLOUR:
                return context.getString(R.string.missions_task_build_sugar_plant);
            case COWS:
                return context.getString(R.string.missions_task_build_greenhouse);
            // Any DomesticBuildingType without a case takes the nutrient additives plant resource.
            default:
                return context.getString(R.string.missions_task_build_nutrient_additives_plant);
        }
    }

    /**
     * Maps an army building to its construction title. The switch has no default, so any
     * ArmyBuildType without a case leaves it and takes the industrial center resource after it.
     * Unlike getBuildTitle, this method has a non-null fallback.
     */
    private static String getArmyBuildingTitle(final String key) {
        Context context = GameEngineController.getContext();
        ArmyBuildType armyType = IndustryType.getArmyBuild(key);

        switch (armyType) {
            case AERODROME:
                return context.getString(R.string.missions_task_build_airdrome);
            case BARRACKS:
                return context.getString(R.string.missions_task_build_military_barrack);
            case SHIPYARD:
                return context.getString(R.string.missions_task_build_dock_yard);
            case STABLE:
                return context.getString(R.string.title_build_tank_hangar);
            case WORKSHOP:
                return context.getString(R.string.missions_task_build_toolkit);
        }

        return context.getString(R.string.title_build_an_industrial_center);
    }

    /**
     * Title for a PRODUCE mission, dispatched on the industry decoded from the key. ARMY_BUILDING
     * has no case, so such a key returns null here, just as getAmountForType returns -1 for it.
     */
    private static String getProduceTitle(final String key) {
        IndustryType industryType = IndustryType.getInd(key);
        switch (industryType) {
            case MILITARY:
                return getMilitaryTitle(key);

            case FOOD:
                return getDomesticTitle(key);

            case FOSSIL:
                return getFossilTitle(key);
        }

        return null;
    }

    /**
     * Collect title per fossil source, keyed by the same FossilBuildingType decoding as
     * getFossilBuildingTitle. Fossil types without a case take the stone resource.
     */
    private static String getFossilTitle(final String key) {
        Context context = GameEngineController.getContext();
        FossilBuildingType fossil = IndustryType.getFossil(key);

        switch (fossil) {
            case ALUMINUM_MINE:
                return context.getString(R.string.missions_task_collect_aluminum);
            case COPPER_MINE:
                return context.getString(R.string.missions_task_collect_copper);
            case IRON_MINE:
                return context.getString(R.string.missions_task_collect_iron);
            case OIL_MINE:
                return context.getString(R.string.missions_task_collect_oil);
            case PLUMBUM_MINE:
                return context.getString(R.string.missions_task_collect_lead);
            // POWER_PLANT is the one fossil entry worded as a production increase rather than a
            // collection; its target in getFossilAmount is 10 rather than thousands.
            case POWER_PLANT:
                return context.getString(R.string.missions_task_increase_production_of_electricity);
            case RUBBER_MINE:
                return context.getString(R.string.missions_task_collect_rubber);
            case URANIUM_MINE:
                return context.getString(R.string.missions_task_collect_uranium);
            case SAWMILL:
                return context.getString(R.string.missions_task_collect_wood);
            default:
                return context.getString(R.string.missions_task_collect_stone);
        }
    }

    /**
     * Collect title per domestic good. The pairing of constants to resources follows
     * getDomesticBuildingTitle.
     */
    private static String getDomesticTitle(final String key) {
        Context context = GameEngineController.getContext();
        DomesticBuildingType food = IndustryType.getFood(key);

        switch (food) {
            case BREAD:
                return context.getString(R.string.missions_task_collect_bread);
            case CLOTHES:
                return context.getString(R.string.missions_task_collect_chocolate);
            case FLOUR:
                return context.getString(R.string.missions_task_collect_sugar);
            case HATS:
                return context.getString(R.string.missions_task_collect_juice);
            case HORSES:
                return context.getString(R.string.missions_task_collect_fruits);
            case INCENSE:
                return context.getString(R.string.missions_task_collect_spices);
            case MEAT:
                return context.getString(R.string.missions_task_collect_meat);
            case SALT:
                return context.getString(R.string.missions_task_collect_salt);
            case SHEEP:
                return context.getString(R.string.missions_task_collect_fish);
            case WHEAT:
                return context.getString(R.string.missions_task_collect_cereal);
            case COWS:
                return context.getString(R.string.missions_task_collect_vegetables);
            // Any DomesticBuildingType without a case takes the nutrient additives resource.
            default:
                return context.getString(R.string.missions_task_collect_nutrient_additives);
        }
    }

    /**
     * Title for producing a military good. IndustryType.getMilitary returns an IndustryType, so
     * the cases below are IndustryType constants rather than a separate enum. Any other value
     * takes the bows resource.
     */
    private static String getMilitaryTitle(final String key) {
        Context context = GameEngineController.getContext();
        IndustryType military = IndustryType.getMilitary(key);

        switch (military) {
            case HELMET:
                return context.getString(R.string.missions_task_collect_helmets);
            case SHIELD:
                return context.getString(R.string.missions_task_collect_shields);
            case SHIP:
                return context.getString(R.string.missions_task_produce_parts_of_ship);
            case SPEAR:
                return context.getString(R.string.missions_task_produce_spears);
            case SWORD:
                return context.getString(R.string.missions_task_produce_swords);
            default:
                return context.getString(R.string.missions_task_produce_bows);
        }
    }

    /**
     * Title for a CONDUCT mission. The key is decoded by IndustryType.getParty, the same call
     * getMissionIcon uses for the CONDUCT icon, so the title and icon come from one PartyType.
     * PartyTypes without a case take the funfair resource.
     */
    private static String getConductPartiesTitle(final String key) {
        Context context = GameEngineController.getContext();
        PartyType events = IndustryType.getParty(key);

        switch (events) {
            case CARNIVAL:
                return context.getString(R.string.missions_task_conduct_carnival);
            case FEAST:
                return context.getString(R.string.missions_task_conduct_concert);
            case THEATER:
                return context.getString(R.string.missions_task_conduct_dramatic_performance);
            case TOURNAMENT:
                return context.getString(R.string.missions_task_conduct_tournament);
            case WORSHIP:
                return context.getString(R.string.missions_task_conduct_church_service);
            default:
                return context.getString(R.string.missions_task_conduct_funfair);
        }
    }

    /**
     * Public entry for icons, split on isGlobal the same way as getTaskTitle. The result is a
     * drawable resource id. The mission path returns -1 when nothing matches, while the
     * achievement path always yields a drawable through its default.
     */
    public static int getTaskIcon(MissionType missionType, String key, boolean isGlobal) {
        if (isGlobal) {
            return getAchievementIcon(missionType);
        } else {
            return getMissionIcon(missionType, key);
        }
    }

    /**
     * Drawable id for a local mission. Most cases return a fixed resource; BUILD, PRODUCE,
     * GET_WARSHIPS and CONDUCT ask IconFactory or PartyFactory instead. Types without a case,
     * including achievement-only types, return -1.
     */
    private static int getMissionIcon(MissionType missionType, String key) {

        switch (missionType) {
            case BUILD:
                return getBuildIcon(key);
            case PRODUCE:
                return getProduceIcon(key);
            case DESTROY_PIRATES:
                return R.drawable.ic_mission_defeat_pirates;
            case DESTROY_ROBBERS:
                return R.drawable.ic_mission_defeat_robbers;
            case VOTE:
                return R.drawable.ic_mission_vote_meeting;
            case GET_WARSHIPS:
                // Uses the warship unit's attack icon from IconFactory instead of a mission
                // drawable; the key is not read.
                return IconFactory.getResourceAttack(ArmyUnitType.WARSHIP);
            case HELP_COUNTRY:
                return R.drawable.ic_mission_help_any_state;
            case MEETING_OFFER:
                return R.drawable.ic_mission_make_meeting;
            case CHANGE_LAW:
                return R.drawable.ic_mission_change_the_law;
            case HIRE_SABOTEURS:
                return R.drawable.ic_mission_hire_saboteurs;
            case HIRE_SPIES:
                return R.drawable.ic_mission_hire_spiers;
            case PERFORM_SABOTAGE:
                return R.drawable.ic_mission_perform_successful_diversion;
            case PERFORM_ESPIONAGE:
                return R.drawable.ic_mission_perform_successful_espionage;
            case ANNEX_COUNTRY:
                return R.drawable.ic_mission_annex_state;
            case FREE_COUNTRY:
                return R.drawable.ic_mission_provide_independence;
            case CONDUCT:
                return PartyFactory.getIcon(IndustryType.getParty(key));
            case INCREASE_UNIT_LEVEL:
                return R.drawable.ic_mission_increase_any_department;
            case DOUBLE_UP_ARMY:
                return R.drawable.ic_mission_increase_army_in_two;
            case BUILD_EMBASSY:
                return R.drawable.ic_mission_build_embassy;
            // Shares the ministry of defence drawable with INCREASE_MINISTRY_DEFENCE below.
            case DEFEND_COUNTRY:
                return R.drawable.ic_missions_ministry_of_defence;
            case RESEARCH:
                return R.drawable.ic_mission_implement_any_research;
            case INCREASE_MINISTRY_INFRASTRUCTURE:
                return R.drawable.ic_missions_ministry_of_infrastructure;
            case INCREASE_MINISTRY_DEFENCE:
                return R.drawable.ic_missions_ministry_of_defence;
            case INCREASE_NATIONAL_GUARD:
                return R.drawable.ic_missions_national_guard;
            case INCREASE_POLICE:
                return R.drawable.ic_missions_police;
            case INCREASE_SECURITY_SERVICE:
                return R.drawable.ic_missions_security_service;
            case INCREASE_MINISTRY_SCIENCE:
                return R.drawable.ic_missions_science_and_research;
            case INCREASE_MINISTRY_EDUCATION:
                return R.drawable.ic_missions_ministry_of_education;
            case INCREASE_MINISTRY_FOREIGN:
                return R.drawable.ic_missions_ministry_of_foreign_affairs;
            case INCREASE_MINISTRY_CULTURE:
                return R.drawable.ic_missions_ministry_of_culture;
            case INCREASE_MINISTRY_HEALTH:
                return R.drawable.ic_missions_ministry_of_health;
            case INCREASE_MINISTRY_SPORT:
                return R.drawable.ic_missions_ministry_of_sport;
            case INCREASE_MINISTRY_ENVIRONMENT:
                return R.drawable.ic_missions_environmental_safety;
            // Tutorial missions borrow drawables from other missions and buildings. For example,
            // TUTORIAL_DESTROY_TERRORISTS reuses the robbers icon of DESTROY_ROBBERS, and
            // TUTORIAL_MANAGE_TAXES reuses the foreign affairs ministry icon.
            case TUTORIAL_MANAGE_TAXES:
                return R.drawable.ic_missions_ministry_of_foreign_affairs;
            case TUTORIAL_DOMESTIC_RESERVE:
                return R.drawable.ic_build_salt;
            case TUTORIAL_ENTERTAINMENT_TIME:
                return R.drawable.ic_celebration_feast;
            case TUTORIAL_EXPENSES_CONTROL:
                return R.drawable.ic_mission_increase_any_department;
            case TUTORIAL_LAW_IS_HARSH:
                return R.drawable.ic_mission_change_the_law;
            case TUTORIAL_FOREIGN_AFFAIRS:
                return R.drawable.ic_mission_make_meeting;
            case TUTORIAL_CLOAK_AND_DAGGER:
                return R.drawable.ic_mission_perform_successful_espionage;
            case TUTORIAL_MILITARY_ADVANTAGE:
                return R.drawable.ic_mission_annex_state;
            case TUTORIAL_TRADE:
                return R.drawable.ic_mission_build_embassy;
            case TUTORIAL_FOUNDATION_OF_WELFARE:
                return R.drawable.ic_build_golde;
            case TUTORIAL_SAVE_GAME:
                return R.drawable.ic_mission_implement_any_research;
            case TUTORIAL_ELECTRICITY_DEFICIT:
                return R.drawable.ic_build_electricy;
            case TUTORIAL_DESTROY_TERRORISTS:
                return R.drawable.ic_mission_defeat_robbers;
            case TUTORIAL_RESOURCES_DEFICIT:
                return R.drawable.ic_build_aluminum;
            case TUTORIAL_UNDER_ATTACK:
                return R.drawable.ic_build_ring_aerodrome;
            case TUTORIAL_ANNEXED_TERRITORIES:
                return R.drawable.ic_mission_hire_saboteurs;
            case STANDARD_NONAGRESSION:
                return R.drawable.ic_mission_standart_nonagression;
            case STANDARD_TRADE_AGREEMENT:
                return R.drawable.ic_mission_standart_trade_agreement;
            case DEFENCIVE_ALLIANCE:
                return R.drawable.ic_mission_defencive_alliance;
            case RESEARCH_CONTRACT:
                return R.drawable.ic_mission_research_contract;
            case MAKE_REVOLUTION:
                return R.drawable.ic_mission_make_revolution;
            case OFFEND_STATE:
                return R.drawable.ic_mission_insult_any_state;
            case SEND_ALLIED_ARMY:
                return R.drawable.ic_mission_send_allied_army;
            case HELP_PROVINCE:
                return R.drawable.ic_mission_send_help_province;
            case INTIMIDATE_PROVINCE:
                return R.drawable.ic_mission_intimidate_province;
            case ROB_PROVINCE:
                return R.drawable.ic_mission_rob_province;
            case MISSIONARY_WORK:
                return R.drawable.ic_mission_missionary_work;
            case SEND_MERCENARIES:
                return R.drawable.ic_mission_send_mercenaries;

        }

        // -1 is not a valid resource id, so callers have to test for it before loading a drawable.
        return -1;
    }

    /**
     * Decodes the key to an industry, then to the concrete building type, and asks IconFactory for
     * that building's icon through the getBuild overload matching the argument type. MILITARY and
     * any other industry without a case return -1.
     */
    private static int getBuildIcon(final String key) {
        IndustryType type = IndustryType.getInd(key);

        switch (type) {
            case FOSSIL:
                return IconFactory.getBuild(IndustryType.getFossil(key));

            case FOOD:
                return IconFactory.getBuild(IndustryType.getFood(key));

            case ARMY_BUILDING:
                return IconFactory.getBuild(IndustryType.getArmyBuild(key));
        }

        return -1;
    }

    /**
     * Passes the raw key straight to IconFactory.getResourceTrade, with none of the IndustryType
     * dispatch that getBuildIcon and getProduceTitle do.
     */
    private static int getProduceIcon(final String key) {
        return IconFactory.getResourceTrade(key);
    }

    /**
     * Drawable id for an achievement. This method has no ordinal test: the default branch returns
     * the first-win icon, so any type without a case, mission types included, shows that icon. The
     * constant at ordinal 45 gets it only if it has no case here.
     */
    private static int getAchievementIcon(MissionType missionType) {
        switch (missionType) {

            case DIPLOMAT:
                return R.drawable.ic_achievements_diplomat;

            case AMBASSADOR:
                return R.drawable.ic_achievements_ambassador;

            case LAWMAKER:
                return R.drawable.ic_achievements_legislator;

            case GOLD_AMOUNT_1:
                return R.drawable.ic_achievements_budget_1;

            case GOLD_AMOUNT_2:
                return R.drawable.ic_achievements_budget_2;

            case GOLD_AMOUNT_3:
                return R.drawable.ic_achievements_budget_3;

            case GOLD_INCOME_1:
                return R.drawable.ic_achievements_gold_per_day_1;

            case GOLD_INCOME_2:
                return R.drawable.ic_achievements_gold_per_day_2;

            case GOLD_INCOME_3:
                return R.drawable.ic_achievements_gold_per_day_3;

            case MERCHANT:
                return R.drawable.ic_achievements_merchant;

            case NONAGRESSION:
                return R.drawable.ic_achievements_farmer;

            case RELIGION:
                return R.drawable.ic_achievements_established_religion;

            case MILITARY_INDEPENDENCE:
                return R.drawable.ic_achievements_liberator;

            case MILITARY_RANK_1:
                return R.drawable.ic_achievements_lieutenant;

            case MILITARY_RANK_2:
                return R.drawable.ic_achievements_captain;

            case MILITARY_RANK_3:
                return R.drawable.ic_achievements_colonel;

            case MILITARY_RANK_4:
                return R.drawable.ic_achievements_general;

            case MILITARY_WINS_1:
                return R.drawable.ic_achievements_amount_of_wins_1;

            case MILITARY_WINS_2:
                return R.drawable.ic_achievements_amount_of_wins_2;

            case MILITARY_WINS_3:
                return R.drawable.ic_achievements_amount_of_wins_3;

            case MILITARY_WINS_4:
                return R.drawable.ic_achievements_amount_of_wins_4;

            case MILITARY_ANNEX_1:
                return R.drawable.ic_achievements_starting_conqueror;

            case HELP:
                return R.drawable.ic_achievements_maecenas;

            case MILITARY_ANNEX_2:
                return R.drawable.ic_achievements_experienced_conqueror;

            case MILITARY_ANNEX_3:
                return R.drawable.ic_achievements_grand_conqueror;

            default:
                return R.drawable.ic_achievements_first_win;
        }
    }

}
