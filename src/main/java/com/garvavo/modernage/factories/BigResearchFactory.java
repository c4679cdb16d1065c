/*
 * Central lookup for the research tree. Given a research, it yields the study time in days, string
 * resource ids for titles and descriptions, icon and sprite names, the branch the research belongs
 * to, and its prerequisite. getRequirementsType supplies the prerequisite and
 * isRequirementsDisable turns it into a locked or unlocked answer using day counts from the
 * BigResearchController singleton. getRequirementsText and isLineInvisible build on that same
 * check. Several lookups switch on enum ordinals, so their case numbers depend on the declaration
 * order of BigResearchType and LineResearchGdxType.
 */
package com.garvavo.modernage.factories;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.Spanned;

import com.garvavo.modernage.R;
import com.garvavo.modernage.controllers.BigResearchController;
import com.garvavo.modernage.controllers.DiplomacyController;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.ReligionController;
import com.garvavo.modernage.enums.BigResearchGdxType;
import com.garvavo.modernage.enums.BigResearchType;
import com.garvavo.modernage.enums.LineResearchGdxType;

import java.util.ArrayList;
import java.util.List;

import static com.garvavo.modernage.enums.BigResearchType.*;

/**
 * Holds no fields; every method is static and reads game state from controller singletons or the
 * engine context at the moment of the call. Results therefore follow the current progress of
 * research and nothing is remembered between calls. Passing null to any method that switches on an
 * enum or calls ordinal() throws a NullPointerException.
 */
public class BigResearchFactory {
    /**
     * Every research takes a different amount of time (in days)
     * by default - 60
     * @param bigResearchType of research
     * @return time research
     */
    public static int getTotalDays(BigResearchType bigResearchType){

        // Starts from the fixed base for the research's tier and holds it as a double, so the
        // fractional modifiers below are not truncated one step at a time.
        double days = getTotalDaysWithResearch(bigResearchType);

        // A finished national academy research cuts every study time by 10 percent; for example a
        // 360-day base becomes 324 days.
        if (BigResearchController.getInstance().isFinish(ECONOMY_FIVE_NATIONAL_ACADEMY)){
            days *= 0.9;
        }

        // The religion coefficient multiplies the time directly: a value below 1 shortens
        // research, a value above 1 lengthens it, and 1 leaves it unchanged.
        days *= ReligionController.getInstance().getStudyTimeCoef();

        // The diplomacy controller's research contract bonus is converted from its numeric wrapper
        // to a double and then treated as a fraction of the time still remaining.
        double ourTaxRate =  DiplomacyController.getInstance().getResearchContractBonus().doubleValue();
        // Subtracting bonus times days is the same as multiplying by (1 - bonus), so its place
        // among the modifiers changes nothing beyond floating-point rounding. Worked example: a
        // base of 180 with the academy finished gives 162. A coefficient of 1.0 keeps 162, and a
        // bonus of 0.1 removes 16.2, leaving 145.8.
        days -= ourTaxRate * days;

        // The cast truncates toward zero, so the 145.8 from the example becomes 145 days.
        // Truncating only here, after every modifier, avoids dropping a fraction at each step.
        return (int) days;
    }

    /**
     * Returns the unmodified base time of a research by tier; getTotalDays applies the academy,
     * religion and contract modifiers on top. Tier-one researches are not listed and reach the
     * default, as does every placeholder constant such as RESEARCH_NOTHING or ALL_TWO_LEVEL.
     */
    public static int getTotalDaysWithResearch(BigResearchType bigResearchType){
        switch (bigResearchType){
            case ECONOMY_TWO_EXPERIENCED_MERCHANTS:
            case ECONOMY_TWO_COMBATTING_CORRUPTION:
            case ECONOMY_TWO_ADVANCED_METAL:
            case ECONOMY_TWO_WAREHOUSING:
            case ECONOMY_TWO_GOOD_RULER:
            case MILITARY_TWO_FENCING:
            case MILITARY_TWO_OPEN_RANGE:
            case MILITARY_TWO_ATTACKING_FORMATION:
            case MILITARY_TWO_CAVALRY_ATTACK:
            case MILITARY_TWO_GOOD_GUNNER:
            case MILITARY_TWO_BOARDING:
            case MILITARY_TWO_PROCUREMENT_MANAGER:

            case DIPLOMACY_TWO_BENEFITS_EMBASSY:
            case DIPLOMACY_TWO_COMPLIANCE_LAWS:
            case DIPLOMACY_TWO_OPEN_WELCOME:
            case DIPLOMACY_TWO_WORTHY_RESPECT:
            case DIPLOMACY_TWO_FORM_MAJORITY:
                // Every tier-two research in the economy, military and diplomacy branches has a
                // 180-day base before modifiers.
                return 180;

            case ECONOMY_THREE_TRADE_ROUTES:
            case ECONOMY_THREE_MINT:
            case ECONOMY_THREE_GOLD_REFINING:
            case ECONOMY_THREE_RENT_PAID:
            case ECONOMY_THREE_AVAILABLE_RESEARCHES:
            case MILITARY_THREE_WALL_SHIELDS:
            case MILITARY_THREE_STAKES_FRONT:
            case MILITARY_THREE_ROW_SPEARS:
            case MILITARY_THREE_MANEUVER_TACTICS:
            case MILITARY_THREE_INCREASED_FIRING:
            case MILITARY_THREE_RAMMING:
            case MILITARY_THREE_FORTIFICATION:

            case DIPLOMACY_THREE_FOREIGN_POLICY:
            case DIPLOMACY_THREE_CULTIRAL_INFLUENCE:
            case DIPLOMACY_THREE_BIG_TIME_POLITICS:
            case DIPLOMACY_THREE_VICTORS_JUDGED:
            case DIPLOMACY_THREE_DO_NOT_GET_WRONG:
                // Tier-three researches of all three branches have a 360-day base, twice the
                // tier-two value.
                return 360;

            case ECONOMY_FOUR_WOOD_PRODUCTION:
            case ECONOMY_FOUR_QUARRYING:
            case ECONOMY_FOUR_IRON_PRODUCTION:
            case ECONOMY_FOUR_LEAD_PRODUCTION:
            case ECONOMY_FOUR_COPPER_PRODUCTION:
            case ECONOMY_FOUR_GOLD_PRODUCTION:
            case ECONOMY_FOUR_FAVOURABLE_CONDITIONS:

            case DIPLOMACY_FOUR_TRUST_BASED_RELATIONS:
            case DIPLOMACY_FOUR_COMMON_TRADITIONS:
            case DIPLOMACY_FOUR_RESPECT_AFRAID:
            case DIPLOMACY_FOUR_BIG_FEAST:
            case DIPLOMACY_FOUR_DOMINATING_STAGE:

            case MILITARY_FIVE_DOUBLE_TIME:
            case MILITARY_FIVE_ESPIONAGE_COSTS:
            case MILITARY_FIVE_SABOTAGE_COSTS:
            case MILITARY_FIVE_ESPIONAGE_SUCCESS:
            case MILITARY_FIVE_SABOTAGE_SUCCESS:
            case MILITARY_FIVE_TO_VICTORY:
                // Economy and diplomacy tier-four researches share the 600-day base with the
                // military tier-five researches; no military tier-four constant appears in this
                // switch.
                return 600;

            case ECONOMY_FIVE_TOLL_TOLERANCE:
            case ECONOMY_FIVE_NATIONAL_ACADEMY:
            case ECONOMY_FIVE_OIL_PRODUCTION:
            case ECONOMY_FIVE_ALUMINUM_PRODUCTION:
            case ECONOMY_FIVE_RUBBER_PRODUCTION:
            case ECONOMY_FIVE_URANIUM_PRODUCTION:

            case DIPLOMACY_FIVE_HERBALISTS:
            case DIPLOMACY_FIVE_TAKING_BEAST:
                // The economy and diplomacy tier-five researches take 1200 days, the longest base
                // in the table.
                return 1200;

            default:
                // Reached by tier-one researches and by any constant not named above, giving the
                // 60-day base the javadoc mentions.
                return 60;
        }
    }

    /**
     * Each research has its own title
     * @param bigResearchType of research
     * @return title research
     */
    public static int getTitleText(BigResearchType bigResearchType){
        // Returns a string resource id rather than text; getRequirementsString resolves it through
        // the engine context. Besides real researches, the placeholder constants that
        // getRequirementsType returns as prerequisites also have titles here, so a group
        // requirement can be shown by name.
        switch (bigResearchType){
            case ECONOMY_ONE_ADDED_VALUE:
                return R.string.research_economy_one_added_value_title;
            case ECONOMY_ONE_TREASURY:
                return R.string.research_economy_one_treasury_title;
            case ECONOMY_ONE_FOCUS_PRODUCT:
                return R.string.research_economy_one_focus_product_title;
            case ECONOMY_ONE_LARGE_WAREHOUSES:
                return R.string.research_economy_one_large_warehouses_title;
            case DIPLOMACY_ONE_GETTING_BUSINESS:
                return R.string.research_diplomacy_one_getting_business_title;
            case DIPLOMACY_ONE_NEGOTIATOR:
                return R.string.research_diplomacy_one_negotiator_title;
            case DIPLOMACY_ONE_GOOD_MANNERS:
                return R.string.research_diplomacy_one_good_manners_title;
            case DIPLOMACY_ONE_LEAST_EVIL_SOLUTION:
                return R.string.research_diplomacy_one_least_evil_solution_title;

            case ECONOMY_TWO_EXPERIENCED_MERCHANTS:
                return R.string.research_economy_two_experienced_merchants_title;
            case ECONOMY_TWO_COMBATTING_CORRUPTION:
                return R.string.research_economy_two_combatting_corruption_title;
            case ECONOMY_TWO_ADVANCED_METAL:
                return R.string.research_economy_two_advanced_metal_title;
            case ECONOMY_TWO_WAREHOUSING:
                return R.string.research_economy_two_warehousing_title;
            case ECONOMY_TWO_GOOD_RULER:
                return R.string.research_economy_two_good_ruler_title;

            case MILITARY_TWO_FENCING:
                return R.string.research_military_two_fencing_title;
            case MILITARY_TWO_OPEN_RANGE:
                return R.string.research_military_two_open_range_title;
            case MILITARY_TWO_ATTACKING_FORMATION:
                return R.string.research_military_two_attacking_formation_title;
            case MILITARY_TWO_CAVALRY_ATTACK:
                return R.string.research_military_two_cavalry_attack_title;
            case MILITARY_TWO_GOOD_GUNNER:
                return R.string.research_military_two_good_gunner_title;
            case MILITARY_TWO_BOARDING:
                return R.string.research_military_two_boarding_title;
            case MILITARY_TWO_PROCUREMENT_MANAGER:
                return R.string.research_military_two_procurement_manager_title;

            case DIPLOMACY_TWO_BENEFITS_EMBASSY:
                return R.string.research_diplomacy_two_benefits_embassy_title;
            case DIPLOMACY_TWO_COMPLIANCE_LAWS:
                return R.string.research_diplomacy_two_compliance_laws_title;
            case DIPLOMACY_TWO_OPEN_WELCOME:
                return R.string.research_diplomacy_two_open_welcome_title;
            case DIPLOMACY_TWO_WORTHY_RESPECT:
                return R.string.research_diplomacy_two_worthy_respect_title;
            case DIPLOMACY_TWO_FORM_MAJORITY:
                return R.string.research_diplomacy_two_form_majority_title;

            case ECONOMY_THREE_TRADE_ROUTES:
                return R.string.research_economy_three_trade_routes_title;
            case ECONOMY_THREE_MINT:
                return R.string.research_economy_three_mint_title;
            case ECONOMY_THREE_GOLD_REFINING:
                return R.string.research_economy_three_gold_refining_title;
            case ECONOMY_THREE_RENT_PAID:
                return R.string.research_economy_three_rent_paid_title;
            case ECONOMY_THREE_AVAILABLE_RESEARCHES:
                return R.string.research_economy_three_available_researches_title;

            case MILITARY_THREE_WALL_SHIELDS:
                return R.string.research_military_three_wall_shields_title;
            case MILITARY_THREE_STAKES_FRONT:
                return R.string.research_military_three_stakes_front_title;
            case MILITARY_THREE_ROW_SPEARS:
                return R.string.research_military_three_row_spears_title;
            case MILITARY_THREE_MANEUVER_TACTICS:
                return R.string.research_military_three_maneuver_tactics_title;
            case MILITARY_THREE_INCREASED_FIRING:
                return R.string.research_military_three_increased_firing_title;
            case MILITARY_THREE_RAMMING:
                return R.string.research_military_three_ramming_title;
            case MILITARY_THREE_FORTIFICATION:
                return R.string.research_military_three_fortification_title;

            case DIPLOMACY_THREE_FOREIGN_POLICY:
                return R.string.research_diplomacy_three_foreign_policy_title;
            case DIPLOMACY_THREE_CULTIRAL_INFLUENCE:
                return R.string.research_diplomacy_three_cultiral_influence_title;
            case DIPLOMACY_THREE_BIG_TIME_POLITICS:
                return R.string.research_diplomacy_three_big_time_politics_title;
            case DIPLOMACY_THREE_VICTORS_JUDGED:
                return R.string.research_diplomacy_three_victors_judged_title;
            case DIPLOMACY_THREE_DO_NOT_GET_WRONG:
                return R.string.research_diplomacy_three_do_not_get_wrong_title;

            case ECONOMY_FOUR_WOOD_PRODUCTION:
                return R.string.research_economy_four_wood_production_title;
            case ECONOMY_FOUR_QUARRYING:
                return R.string.research_economy_four_quarrying_title;
            case ECONOMY_FOUR_IRON_PRODUCTION:
                return R.string.research_economy_four_iron_production_title;
            case ECONOMY_FOUR_LEAD_PRODUCTION:
                return R.string.research_economy_four_lead_production_title;
            case ECONOMY_FOUR_COPPER_PRODUCTION:
                return R.string.research_economy_four_copper_production_title;
            case ECONOMY_FOUR_GOLD_PRODUCTION:
                return R.string.research_economy_four_gold_production_title;
            case ECONOMY_FOUR_FAVOURABLE_CONDITIONS:
                return R.string.research_economy_four_favourable_conditions_title;

            case DIPLOMACY_FOUR_TRUST_BASED_RELATIONS:
                return R.string.research_diplomacy_four_trust_based_relations_title;
            case DIPLOMACY_FOUR_COMMON_TRADITIONS:
                return R.string.research_diplomacy_four_common_traditions_title;
            case DIPLOMACY_FOUR_RESPECT_AFRAID:
                return R.string.research_diplomacy_four_respect_afraid_title;
            case DIPLOMACY_FOUR_BIG_FEAST:
                return R.string.research_diplomacy_four_big_feast_title;
            case DIPLOMACY_FOUR_DOMINATING_STAGE:
                return R.string.research_diplomacy_four_dominating_stage_title;

            case MILITARY_FIVE_DOUBLE_TIME:
                return R.string.research_military_five_double_time_title;
            case MILITARY_FIVE_ESPIONAGE_COSTS:
                return R.string.research_military_two_espionage_costs_title;
            case MILITARY_FIVE_SABOTAGE_COSTS:
                return R.string.research_military_two_sabotage_costs_title;
            case MILITARY_FIVE_ESPIONAGE_SUCCESS:
                return R.string.research_military_three_espionage_success_title;
            case MILITARY_FIVE_SABOTAGE_SUCCESS:
                return R.string.research_military_three_sabotage_success_title;
            case MILITARY_FIVE_TO_VICTORY:
                return R.string.research_military_five_to_victory_title;

            case ECONOMY_FIVE_TOLL_TOLERANCE:
                return R.string.research_economy_five_toll_tolerance_title;
            case ECONOMY_FIVE_NATIONAL_ACADEMY:
                return R.string.research_economy_five_national_academy_title;
            case ECONOMY_FIVE_OIL_PRODUCTION:
                return R.string.research_economy_four_oil_production_title;
            case ECONOMY_FIVE_ALUMINUM_PRODUCTION:
                return R.string.research_economy_four_aluminum_production_title;
            case ECONOMY_FIVE_RUBBER_PRODUCTION:
                return R.string.research_economy_four_rubber_production_title;
            case ECONOMY_FIVE_URANIUM_PRODUCTION:
                return R.string.research_economy_four_uranium_production_title;

            case DIPLOMACY_FIVE_HERBALISTS:
                return R.string.research_diplomacy_five_herbalists_title;
            case DIPLOMACY_FIVE_TAKING_BEAST:
                return R.string.research_diplomacy_five_taking_beast_title;

            // RESEARCH_NOTHING, the prerequisite of researches that need nothing, reuses the title
            // string of the confirmation dialog's no button.
            case RESEARCH_NOTHING:
                return R.string.confirmation_dialog_btn_title_no;
            case ALL_ONE_LEVEL:
                // Each ALL_ or ANY_ placeholder has its own heading string, which
                // getRequirementsText shows as the requirement of researches that depend on a
                // whole group.
                return R.string.research_all_one_level;
            case ALL_TWO_LEVEL:
            // ALL_TWO_LEVEL and SPECIFIC_THREE_LEVEL share one title, as do ALL_FOUR_LEVEL and
            // SPECIFIC_FIVE_LEVEL below. The requirement text for each pair therefore reads the
            // same, even though isRequirementsDisable checks the two members differently.
            case SPECIFIC_THREE_LEVEL:
                return R.string.research_all_two_level;
            case ANY_THREE_LEVEL:
                return R.string.research_any_three_level;
            case ALL_THREE_LEVEL:
                return R.string.research_all_three_level;
            case ALL_FOUR_LEVEL:
            case SPECIFIC_FIVE_LEVEL:
                return R.string.research_all_four_level;
            case ALL_FIVE_LEVEL:
                return R.string.research_all_five_level;

            // Unlisted constants fall back to the first economy research's title, so any constant
            // still resolves to an existing resource.
            default:
                return R.string.research_economy_one_added_value_title;
        }
    }

    /**
     * Description of a research that contains no number value
     * @param bigResearchType of research
     * @return description no number value
     */
    public static int getDescriptNotNumber(BigResearchType bigResearchType){
        // Returns the id of a description that takes no formatting argument; getDescriptText calls
        // it only for ordinals outside its numbered list.
        switch (bigResearchType){
            case ECONOMY_ONE_FOCUS_PRODUCT:
                return R.string.research_economy_one_focus_product_description;
            case DIPLOMACY_ONE_GETTING_BUSINESS:
                return R.string.research_diplomacy_one_getting_business_description;
            case DIPLOMACY_ONE_NEGOTIATOR:
                return R.string.research_diplomacy_one_negotiator_description;
            case DIPLOMACY_ONE_GOOD_MANNERS:
                return R.string.research_diplomacy_one_good_manners_description;
            case DIPLOMACY_ONE_LEAST_EVIL_SOLUTION:
                return R.string.research_diplomacy_one_least_evil_solution_description;

            case ECONOMY_TWO_EXPERIENCED_MERCHANTS:
                return R.string.research_economy_two_experienced_merchants_description;
            case ECONOMY_TWO_ADVANCED_METAL:
                return R.string.research_economy_two_advanced_metal_description;
            case ECONOMY_TWO_WAREHOUSING:
                return R.string.research_economy_two_warehousing_description;
            case ECONOMY_TWO_GOOD_RULER:
                return R.string.research_economy_two_good_ruler_description;

            case MILITARY_TWO_PROCUREMENT_MANAGER:
                return R.string.research_military_two_procurement_manager_description;

            case DIPLOMACY_TWO_BENEFITS_EMBASSY:
                return R.string.research_diplomacy_two_benefits_embassy_description;
            case DIPLOMACY_TWO_COMPLIANCE_LAWS:
                return R.string.research_diplomacy_two_compliance_laws_description;
            case DIPLOMACY_TWO_OPEN_WELCOME:
                return R.string.research_diplomacy_two_open_welcome_description;
            case DIPLOMACY_TWO_WORTHY_RESPECT:
                return R.string.research_diplomacy_two_worthy_respect_description;

            case ECONOMY_THREE_TRADE_ROUTES:
                return R.string.research_economy_three_trade_routes_description;
            case ECONOMY_THREE_GOLD_REFINING:
                return R.string.research_economy_three_gold_refining_description;
            case ECONOMY_THREE_AVAILABLE_RESEARCHES:
                return R.string.research_economy_three_available_researches_description;

            case MILITARY_THREE_FORTIFICATION:
                return R.string.research_military_three_fortification_description;

            case DIPLOMACY_THREE_FOREIGN_POLICY:
                return R.string.research_diplomacy_three_foreign_policy_description;
            case DIPLOMACY_THREE_CULTIRAL_INFLUENCE:
                return R.string.research_diplomacy_three_cultiral_influence_description;
            case DIPLOMACY_THREE_BIG_TIME_POLITICS:
                return R.string.research_diplomacy_three_big_time_politics_description;
            case DIPLOMACY_THREE_VICTORS_JUDGED:
                return R.string.research_diplomacy_three_victors_judged_description;
            case DIPLOMACY_THREE_DO_NOT_GET_WRONG:
                return R.string.research_diplomacy_three_do_not_get_wrong_description;

            case ECONOMY_FOUR_WOOD_PRODUCTION:
                return R.string.research_economy_four_wood_production_description;
            case ECONOMY_FOUR_QUARRYING:
                return R.string.research_economy_four_quarrying_description;
            case ECONOMY_FOUR_IRON_PRODUCTION:
                return R.string.research_economy_four_iron_production_description;
            case ECONOMY_FOUR_LEAD_PRODUCTION:
                return R.string.research_economy_four_lead_production_description;
            case ECONOMY_FOUR_COPPER_PRODUCTION:
                return R.string.research_economy_four_copper_production_description;
            case ECONOMY_FOUR_GOLD_PRODUCTION:
                return R.string.research_economy_four_gold_production_description;
            case ECONOMY_FOUR_FAVOURABLE_CONDITIONS:
                return R.string.research_economy_four_favourable_conditions_description;

            case DIPLOMACY_FOUR_TRUST_BASED_RELATIONS:
                return R.string.research_diplomacy_four_trust_based_relations_description;
            case DIPLOMACY_FOUR_COMMON_TRADITIONS:
                return R.string.research_diplomacy_four_common_traditions_description;
            case DIPLOMACY_FOUR_RESPECT_AFRAID:
                return R.string.research_diplomacy_four_respect_afraid_description;
            case DIPLOMACY_FOUR_BIG_FEAST:
                return R.string.research_diplomacy_four_big_feast_description;

            case MILITARY_FIVE_DOUBLE_TIME:
                return R.string.research_military_five_double_time_description;
            case MILITARY_FIVE_ESPIONAGE_COSTS:
                return R.string.research_military_two_espionage_costs_description;
            case MILITARY_FIVE_SABOTAGE_COSTS:
                return R.string.research_military_two_sabotage_costs_description;
            case MILITARY_FIVE_ESPIONAGE_SUCCESS:
                return R.string.research_military_three_espionage_success_description;
            case MILITARY_FIVE_SABOTAGE_SUCCESS:
                return R.string.research_military_three_sabotage_success_description;
            case MILITARY_FIVE_TO_VICTORY:
                return R.string.research_military_five_to_victory_description;

            case ECONOMY_FIVE_TOLL_TOLERANCE:
                return R.string.research_economy_five_toll_tolerance_description;
            case ECONOMY_FIVE_NATIONAL_ACADEMY:
                return R.string.research_economy_five_national_academy_description;
            case ECONOMY_FIVE_OIL_PRODUCTION:
                return R.string.research_economy_four_oil_production_description;
            case ECONOMY_FIVE_ALUMINUM_PRODUCTION:
                return R.string.research_economy_four_aluminum_production_description;
            case ECONOMY_FIVE_RUBBER_PRODUCTION:
                return R.string.research_economy_four_rubber_production_description;
            case ECONOMY_FIVE_URANIUM_PRODUCTION:
                return R.string.research_economy_four_uranium_production_description;

            case DIPLOMACY_FIVE_HERBALISTS:
                return R.string.research_diplomacy_five_herbalists_description;
            case DIPLOMACY_FIVE_TAKING_BEAST:
                return R.string.research_diplomacy_five_taking_beast_description;

            // The default covers ECONOMY_ONE_ADDED_VALUE as well as every constant without a
            // description of its own, including researches whose text getDescriptWithNumber builds
            // instead.
            default:
                return R.string.research_economy_one_added_value_description;
        }
    }

    /**
     * With the exception of the following types of researches all the rest are without numbers
     * @param bigResearchType of research
     * @return description text value
     */
    public static String getDescriptText(BigResearchType bigResearchType){
        // researches are picked by ordinal; these have a number in their description
        switch (bigResearchType.ordinal()){
            // This ordinal list must match the cases of getDescriptWithNumber exactly. An ordinal
            // listed here but missing there would get the empty string from that method's default,
            // and one missing here would show the description from getDescriptNotNumber instead.
            // Inserting or reordering constants in BigResearchType shifts which research each
            // number selects.
            case 1:
            case 3:
            case 5:
            case 55:
            case 10:
            case 12:
            case 65:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 34:
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
                return getDescriptWithNumber(bigResearchType);

            default:
                // Resolves the id through the context held by GameEngineController, so a usable
                // context is needed there whenever a description is requested.
                return GameEngineController.getContext().getString(getDescriptNotNumber(bigResearchType));
        }
    }

    /**
     * For research with numbers. For example - 10
     * @param bigResearchType of research
     * @return research value
     */
    public static String getDescriptWithNumber(BigResearchType bigResearchType){
        // Context.getString(id, args) fills the resource's format placeholder with the integer.
        // Each case therefore picks a template and the number it shows.
        Context c = GameEngineController.getContext();

        int result;
        // researches are picked by ordinal
        switch (bigResearchType.ordinal()){
            // One template can serve several ordinals with different numbers: this tribute
            // template shows 10 here, 20 for ordinal 5 and 30 for ordinal 10.
            case 1:
                result = 10;
                return c.getString(R.string.officer_dialog_bonus_tribute_officer, result);

            case 3:
                result = 10;
                // Ordinals 3 and 12 share the large-warehouses template with 10 and 30, and
                // ordinals 55 and 65 share the form-majority template with 20 and 100.
                return c.getString(R.string.research_economy_one_large_warehouses_description, result);

            case 5:
                result = 20;
                return c.getString(R.string.officer_dialog_bonus_tribute_officer, result);

            case 55:
                result = 20;
                return c.getString(R.string.research_diplomacy_two_form_majority_description, result);

            case 10:
                result = 30;
                return c.getString(R.string.officer_dialog_bonus_tribute_officer, result);

            case 12:
                result = 30;
                return c.getString(R.string.research_economy_one_large_warehouses_description, result);

            case 65:
                result = 100;
                return c.getString(R.string.research_diplomacy_two_form_majority_description, result);

            case 27:
                result = 3;
                // The six templates used for ordinals 27 to 32 are reused in the same order for 34
                // to 39, with the number raised from 3 to 5.
                return c.getString(R.string.research_military_two_fencing_description, result);

            case 28:
                result = 3;
                return c.getString(R.string.research_military_two_open_range_description, result);

            case 29:
                result = 3;
                return c.getString(R.string.research_military_two_attacking_formation_description, result);

            case 30:
                result = 3;
                return c.getString(R.string.research_military_two_cavalry_attack_description, result);

            case 31:
                result = 3;
                return c.getString(R.string.research_military_two_good_gunner_description, result);

            case 32:
                result = 3;
                return c.getString(R.string.research_military_three_ramming_description, result);

            case 34:
                result = 5;
                return c.getString(R.string.research_military_two_fencing_description, result);

            case 35:
                result = 5;
                return c.getString(R.string.research_military_two_open_range_description, result);

            case 36:
                result = 5;
                return c.getString(R.string.research_military_two_attacking_formation_description, result);

            case 37:
                result = 5;
                return c.getString(R.string.research_military_two_cavalry_attack_description, result);

            case 38:
                result = 5;
                return c.getString(R.string.research_military_two_good_gunner_description, result);

            case 39:
                result = 5;
                return c.getString(R.string.research_military_three_ramming_description, result);

            default:
                // Only reached for ordinals that getDescriptText does not send here; the empty
                // string stands for no numbered description.
                return "";
        }
    }

    /**
     * There are three types of researches: military, economic and diplomacy.
     * All these researches have different icons
     * @param bigResearchGdxType GDX value research
     * @return id Drawables
     */
    public static int getIconForAdapter(BigResearchGdxType bigResearchGdxType){
        // The default serves ECONOMY_GDX and also NOTHING_GDX, so a placeholder branch shows the
        // economy icon.
        switch (bigResearchGdxType){
            case MILITARY_GDX:
                return R.drawable.ic_research_military;
            case DIPLOMACY_GDX:
                return R.drawable.ic_research_diplomacy;
            default:
                return R.drawable.ic_research_economy;
        }
    }

    /**
     * For each type of research, there is a specific title
     * @param bigResearchGdxType GDX value research
     * @return id string
     */
    public static int getTextForAdapter(BigResearchGdxType bigResearchGdxType){
        // As with the icon, ECONOMY_GDX and NOTHING_GDX both fall to the economy title.
        switch (bigResearchGdxType){
            case MILITARY_GDX:
                return R.string.research_warfare;
            case DIPLOMACY_GDX:
                return R.string.research_diplomacy;
            default:
                return R.string.research_economy;
        }
    }

    /**
     * For each type of research, there is a specific ring
     * @param bigResearchGdxType GDX value research
     * @return ring sprite name
     */
    public static String getRingResearch(BigResearchGdxType bigResearchGdxType){
        // Returns a sprite name instead of a resource id, so these strings must match the names
        // the drawing code looks up. The default again covers both economy and NOTHING_GDX.
        switch (bigResearchGdxType){
            case MILITARY_GDX:
                return "ring_military";
            case DIPLOMACY_GDX:
                return "ring_diplomacy";
            default:
                return "ring_economy";
        }
    }

    /**
     * For each type of research, there is a specific background
     * @param bigResearchType of research
     * @return background research
     */
    public static String getIconBackground(BigResearchType bigResearchType){
        // researches are picked by ordinal
        switch (bigResearchType.ordinal()){
            // Both case groups lead to the rare background, and any ordinal absent from both gets
            // the common one. Because the cases are ordinals, reordering BigResearchType changes
            // which research is drawn as rare.
            case 8:
            case 33:
            case 55:
            case 13:
            case 40:
            case 60:
            case 20:
                return "rare_background";

            case 65:
            case 41:
            case 42:
            case 43:
            case 44:
            case 45:
            case 46:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 66:
            case 67:
                return "rare_background";

            default:
                return "common_background";
        }
    }

    /**
     * There are three different types of research: economic, military, and diplomacy
     * @param bigResearchType of research
     * @return GDX value research
     */
    public static BigResearchGdxType getResearchGdx(BigResearchType bigResearchType) {
        // Assigns each real research to its branch by naming constants rather than ordinals, so
        // this mapping survives reordering of the enum. The branch chosen here drives the frame
        // slicing in getPartResearch. Through the single-argument isRequirementsDisable, it also
        // selects which prerequisite group is checked.
        switch (bigResearchType){
            case ECONOMY_ONE_ADDED_VALUE:
            case ECONOMY_ONE_TREASURY:
            case ECONOMY_ONE_FOCUS_PRODUCT:
            case ECONOMY_ONE_LARGE_WAREHOUSES:

            case ECONOMY_TWO_EXPERIENCED_MERCHANTS:
            case ECONOMY_TWO_COMBATTING_CORRUPTION:
            case ECONOMY_TWO_ADVANCED_METAL:
            case ECONOMY_TWO_WAREHOUSING:
            case ECONOMY_TWO_GOOD_RULER:

            case ECONOMY_THREE_TRADE_ROUTES:
            case ECONOMY_THREE_MINT:
            case ECONOMY_THREE_GOLD_REFINING:
            case ECONOMY_THREE_RENT_PAID:
            case ECONOMY_THREE_AVAILABLE_RESEARCHES:

            case ECONOMY_FOUR_WOOD_PRODUCTION:
            case ECONOMY_FOUR_QUARRYING:
            case ECONOMY_FOUR_IRON_PRODUCTION:
            case ECONOMY_FOUR_LEAD_PRODUCTION:
            case ECONOMY_FOUR_COPPER_PRODUCTION:
            case ECONOMY_FOUR_GOLD_PRODUCTION:
            case ECONOMY_FOUR_FAVOURABLE_CONDITIONS:

            case ECONOMY_FIVE_TOLL_TOLERANCE:
            case ECONOMY_FIVE_NATIONAL_ACADEMY:
            case ECONOMY_FIVE_OIL_PRODUCTION:
            case ECONOMY_FIVE_ALUMINUM_PRODUCTION:
            case ECONOMY_FIVE_RUBBER_PRODUCTION:
            case ECONOMY_FIVE_URANIUM_PRODUCTION:
                return BigResearchGdxType.ECONOMY_GDX;

            case DIPLOMACY_ONE_GETTING_BUSINESS:
            case DIPLOMACY_ONE_NEGOTIATOR:
            case DIPLOMACY_ONE_GOOD_MANNERS:
            case DIPLOMACY_ONE_LEAST_EVIL_SOLUTION:

            case DIPLOMACY_TWO_BENEFITS_EMBASSY:
            case DIPLOMACY_TWO_COMPLIANCE_LAWS:
            case DIPLOMACY_TWO_OPEN_WELCOME:
            case DIPLOMACY_TWO_WORTHY_RESPECT:
            case DIPLOMACY_TWO_FORM_MAJORITY:

            case DIPLOMACY_THREE_FOREIGN_POLICY:
            case DIPLOMACY_THREE_CULTIRAL_INFLUENCE:
            case DIPLOMACY_THREE_BIG_TIME_POLITICS:
            case DIPLOMACY_THREE_VICTORS_JUDGED:
            case DIPLOMACY_THREE_DO_NOT_GET_WRONG:

            case DIPLOMACY_FOUR_TRUST_BASED_RELATIONS:
            case DIPLOMACY_FOUR_COMMON_TRADITIONS:
            case DIPLOMACY_FOUR_RESPECT_AFRAID:
            case DIPLOMACY_FOUR_BIG_FEAST:
            case DIPLOMACY_FOUR_DOMINATING_STAGE:

            case DIPLOMACY_FIVE_HERBALISTS:
            case DIPLOMACY_FIVE_TAKING_BEAST:
                return BigResearchGdxType.DIPLOMACY_GDX;

            case MILITARY_TWO_FENCING:
            case MILITARY_TWO_OPEN_RANGE:
            case MILITARY_TWO_ATTACKING_FORMATION:
            case MILITARY_TWO_CAVALRY_ATTACK:
            case MILITARY_TWO_GOOD_GUNNER:
            case MILITARY_TWO_BOARDING:
            case MILITARY_TWO_PROCUREMENT_MANAGER:

            case MILITARY_THREE_WALL_SHIELDS:
            case MILITARY_THREE_STAKES_FRONT:
            case MILITARY_THREE_ROW_SPEARS:
            case MILITARY_THREE_MANEUVER_TACTICS:
            case MILITARY_THREE_INCREASED_FIRING:
            case MILITARY_THREE_RAMMING:
            case MILITARY_THREE_FORTIFICATION:

            case MILITARY_FIVE_DOUBLE_TIME:
            case MILITARY_FIVE_ESPIONAGE_COSTS:
            case MILITARY_FIVE_SABOTAGE_COSTS:
            case MILITARY_FIVE_ESPIONAGE_SUCCESS:
            case MILITARY_FIVE_SABOTAGE_SUCCESS:
            case MILITARY_FIVE_TO_VICTORY:
                return BigResearchGdxType.MILITARY_GDX;

            // Placeholder constants such as RESEARCH_NOTHING and the ALL_, ANY_ and SPECIFIC_
            // groups land here, as would any research added to the enum but not to this switch.
            default:
                return BigResearchGdxType.NOTHING_GDX;
        }
    }

    /**
     * Number of researches of each type
     * @param bigResearchGdxType GDX value research
     * @return count of researches
     */
    public static int getCountResearch(BigResearchGdxType bigResearchGdxType) {
        // The default returns the economy count for ECONOMY_GDX and likewise for NOTHING_GDX.
        switch (bigResearchGdxType){
            case MILITARY_GDX:
                return 20;
            case DIPLOMACY_GDX:
                return 21;
            default:
                return 27;
        }
    }

    /**
     * Maps a connecting line or background of the tree to the branch it belongs to. Only military
     * and diplomacy entries are named, and they are matched by constant, not by ordinal.
     */
    public static BigResearchGdxType getResearchGdx(LineResearchGdxType lineResearch){
        switch (lineResearch){
            case MILITARY_TWO_TWO_LEVEL_ONE:
            case MILITARY_TWO_TWO_LEVEL_TWO:
            case MILITARY_TWO_TWO_LEVEL_THREE:
            case MILITARY_TWO_TWO_LEVEL_FOUR:
            case MILITARY_TWO_TWO_LEVEL_FIVE:
            case MILITARY_TWO_TWO_LEVEL_SIX:

            case MILITARY_TWO_THREE_LEVEL_ONE:
            case MILITARY_TWO_THREE_LEVEL_TWO:
            case MILITARY_TWO_THREE_LEVEL_THREE:
            case MILITARY_TWO_THREE_LEVEL_FOUR:
            case MILITARY_TWO_THREE_LEVEL_FIVE:
            case MILITARY_TWO_THREE_LEVEL_SIX:
            case MILITARY_TWO_THREE_LEVEL_SEVEN:

            case MILITARY_THREE_THREE_LEVEL_ONE:
            case MILITARY_THREE_THREE_LEVEL_TWO:
            case MILITARY_THREE_THREE_LEVEL_THREE:
            case MILITARY_THREE_THREE_LEVEL_FOUR:
            case MILITARY_THREE_THREE_LEVEL_FIVE:
            case MILITARY_THREE_THREE_LEVEL_SIX:

            case MILITARY_FOUR_FIVE_ANGLE_LEVEL:

            case MILITARY_FIVE_FIVE_LEVEL_ONE:
            case MILITARY_FIVE_FIVE_LEVEL_TWO:
            case MILITARY_FIVE_FIVE_LEVEL_THREE:
            case MILITARY_FIVE_FIVE_LEVEL_FOUR:
            case MILITARY_FIVE_FIVE_LEVEL_FIVE:

            case MILITARY_BACKGROUND_ONE:
            case MILITARY_BACKGROUND_TWO:
            case MILITARY_BACKGROUND_THREE:
                return BigResearchGdxType.MILITARY_GDX;

            case DIPLOMACY_ONE_ONE_LEVEL_ONE:
            case DIPLOMACY_ONE_ONE_LEVEL_TWO:
            case DIPLOMACY_ONE_ONE_LEVEL_THREE:

            case DIPLOMACY_ONE_TWO_LEVEL_ONE:
            case DIPLOMACY_ONE_TWO_LEVEL_THREE:
            case DIPLOMACY_ONE_TWO_LEVEL_TWO:
            case DIPLOMACY_ONE_TWO_LEVEL_FOUR:

            case DIPLOMACY_TWO_TWO_LEVEL_ONE:
            case DIPLOMACY_TWO_TWO_LEVEL_TWO:
            case DIPLOMACY_TWO_TWO_LEVEL_THREE:
            case DIPLOMACY_TWO_TWO_LEVEL_FOUR:

            case DIPLOMACY_TWO_THREE_LEVEL_ONE:
            case DIPLOMACY_TWO_THREE_LEVEL_TWO:
            case DIPLOMACY_TWO_THREE_LEVEL_THREE:
            case DIPLOMACY_TWO_THREE_LEVEL_FOUR:
            case DIPLOMACY_TWO_THREE_LEVEL_FIVE:

            case DIPLOMACY_THREE_THREE_LEVEL_ONE:
            case DIPLOMACY_THREE_THREE_LEVEL_TWO:
            case DIPLOMACY_THREE_THREE_LEVEL_THREE:
            case DIPLOMACY_THREE_THREE_LEVEL_FOUR:

            case DIPLOMACY_THREE_FOUR_LEVEL_ONE:
            case DIPLOMACY_THREE_FOUR_LEVEL_TWO:
            case DIPLOMACY_THREE_FOUR_LEVEL_THREE:
            case DIPLOMACY_THREE_FOUR_LEVEL_FOUR:
            case DIPLOMACY_THREE_FOUR_LEVEL_FIVE:

            case DIPLOMACY_FOUR_FOUR_LEVEL_ONE:
            case DIPLOMACY_FOUR_FOUR_LEVEL_TWO:
            case DIPLOMACY_FOUR_FOUR_LEVEL_THREE:
            case DIPLOMACY_FOUR_FOUR_LEVEL_FOUR:
            case DIPLOMACY_FOUR_FIVE_ANGLE_LEVEL:

            case DIPLOMACY_FIVE_FIVE_LEVEL_ONE:

            case DIPLOMACY_BACKGROUND_ONE:
            case DIPLOMACY_BACKGROUND_TWO:
            case DIPLOMACY_BACKGROUND_THREE:
            case DIPLOMACY_BACKGROUND_FOUR:
            case DIPLOMACY_BACKGROUND_FIVE:
                return BigResearchGdxType.DIPLOMACY_GDX;

            // Economy lines and backgrounds, plus any line not named above, count as economy.
            default:
                return BigResearchGdxType.ECONOMY_GDX;
        }
    }

    /**
     * Each research can have one or several requirements
     * Action depends on the type of task
     * @param bigResearchType type research
     * @return requirements
     */
    public static BigResearchType getRequirementsType(BigResearchType bigResearchType){
        // Returns the single prerequisite of a research. It is either another concrete research or
        // a placeholder: RESEARCH_NOTHING, ALL_ONE_LEVEL, ALL_TWO_LEVEL, ANY_THREE_LEVEL,
        // ALL_THREE_LEVEL, ALL_FOUR_LEVEL, SPECIFIC_THREE_LEVEL or SPECIFIC_FIVE_LEVEL.
        // isRequirementsDisable resolves a placeholder against the branch of the research that
        // asked.
        switch (bigResearchType){
            case ECONOMY_TWO_EXPERIENCED_MERCHANTS:
                return ECONOMY_ONE_ADDED_VALUE;
            case ECONOMY_TWO_COMBATTING_CORRUPTION:
                return ECONOMY_ONE_TREASURY;
            case ECONOMY_TWO_ADVANCED_METAL:
                return ECONOMY_ONE_FOCUS_PRODUCT;
            case ECONOMY_TWO_WAREHOUSING:
                return ECONOMY_ONE_LARGE_WAREHOUSES;
            case ECONOMY_TWO_GOOD_RULER:
                // The fifth economy tier-two research depends on a group rather than on one
                // research. isRequirementsDisable resolves ALL_TWO_LEVEL against the economy list
                // because the branch passed along is that of this research.
                return ALL_TWO_LEVEL;

            case DIPLOMACY_TWO_BENEFITS_EMBASSY:
                return DIPLOMACY_ONE_GETTING_BUSINESS;
            case DIPLOMACY_TWO_COMPLIANCE_LAWS:
                return DIPLOMACY_ONE_NEGOTIATOR;
            case DIPLOMACY_TWO_OPEN_WELCOME:
                return DIPLOMACY_ONE_GOOD_MANNERS;
            case DIPLOMACY_TWO_WORTHY_RESPECT:
                return DIPLOMACY_ONE_LEAST_EVIL_SOLUTION;
            case DIPLOMACY_TWO_FORM_MAJORITY:
                return ALL_TWO_LEVEL;

            case MILITARY_TWO_FENCING:
            case MILITARY_TWO_OPEN_RANGE:
            case MILITARY_TWO_ATTACKING_FORMATION:
            case MILITARY_TWO_CAVALRY_ATTACK:
            case MILITARY_TWO_GOOD_GUNNER:
            case MILITARY_TWO_BOARDING:
                // Military tier-two researches open the military branch, so they need nothing and
                // are never locked.
                return RESEARCH_NOTHING;
            case MILITARY_TWO_PROCUREMENT_MANAGER:
                // isRequirementsDisable resolves ALL_ONE_LEVEL against the six military tier-two
                // researches listed above, not against any tier-one research.
                return ALL_ONE_LEVEL;

            case ECONOMY_THREE_TRADE_ROUTES:
                return ECONOMY_TWO_EXPERIENCED_MERCHANTS;
            case ECONOMY_THREE_MINT:
                return ECONOMY_TWO_COMBATTING_CORRUPTION;
            case ECONOMY_THREE_GOLD_REFINING:
                return ECONOMY_TWO_ADVANCED_METAL;
            case ECONOMY_THREE_RENT_PAID:
                return ECONOMY_TWO_WAREHOUSING;
            case ECONOMY_THREE_AVAILABLE_RESEARCHES:
                // The same ALL_THREE_LEVEL placeholder serves economy, diplomacy and military.
                // Each branch gets its own list in isRequirementsDisable because the branch of
                // this research travels with it.
                return ALL_THREE_LEVEL;

            case DIPLOMACY_THREE_FOREIGN_POLICY:
                return DIPLOMACY_TWO_BENEFITS_EMBASSY;
            case DIPLOMACY_THREE_CULTIRAL_INFLUENCE:
                return DIPLOMACY_TWO_COMPLIANCE_LAWS;
            case DIPLOMACY_THREE_BIG_TIME_POLITICS:
                return DIPLOMACY_TWO_OPEN_WELCOME;
            case DIPLOMACY_THREE_VICTORS_JUDGED:
                return DIPLOMACY_TWO_WORTHY_RESPECT;
            case DIPLOMACY_THREE_DO_NOT_GET_WRONG:
                return ALL_THREE_LEVEL;

            case MILITARY_THREE_WALL_SHIELDS:
                return MILITARY_TWO_FENCING;
            case MILITARY_THREE_STAKES_FRONT:
                return MILITARY_TWO_OPEN_RANGE;
            case MILITARY_THREE_ROW_SPEARS:
                return MILITARY_TWO_ATTACKING_FORMATION;
            case MILITARY_THREE_MANEUVER_TACTICS:
                return MILITARY_TWO_CAVALRY_ATTACK;
            case MILITARY_THREE_INCREASED_FIRING:
                return MILITARY_TWO_GOOD_GUNNER;
            case MILITARY_THREE_RAMMING:
                return MILITARY_TWO_BOARDING;
            case MILITARY_THREE_FORTIFICATION:
                return ALL_TWO_LEVEL;

            case ECONOMY_FOUR_WOOD_PRODUCTION:
            case ECONOMY_FOUR_QUARRYING:
            case ECONOMY_FOUR_IRON_PRODUCTION:
            case ECONOMY_FOUR_LEAD_PRODUCTION:
            case ECONOMY_FOUR_COPPER_PRODUCTION:
            case ECONOMY_FOUR_GOLD_PRODUCTION:
                // These six depend on ANY_THREE_LEVEL, which stays locked only while all four
                // economy tier-three researches it checks have non-negative day counts.
                return ANY_THREE_LEVEL;
            case ECONOMY_FOUR_FAVOURABLE_CONDITIONS:
                return ALL_FOUR_LEVEL;

            case DIPLOMACY_FOUR_TRUST_BASED_RELATIONS:
                return DIPLOMACY_THREE_FOREIGN_POLICY;
            case DIPLOMACY_FOUR_COMMON_TRADITIONS:
                return DIPLOMACY_THREE_CULTIRAL_INFLUENCE;
            case DIPLOMACY_FOUR_RESPECT_AFRAID:
                return DIPLOMACY_THREE_BIG_TIME_POLITICS;
            case DIPLOMACY_FOUR_BIG_FEAST:
                return DIPLOMACY_THREE_VICTORS_JUDGED;
            case DIPLOMACY_FOUR_DOMINATING_STAGE:
                return ALL_FOUR_LEVEL;

            case MILITARY_FIVE_DOUBLE_TIME:
            case MILITARY_FIVE_ESPIONAGE_COSTS:
            case MILITARY_FIVE_SABOTAGE_COSTS:
            case MILITARY_FIVE_ESPIONAGE_SUCCESS:
            case MILITARY_FIVE_SABOTAGE_SUCCESS:
                // SPECIFIC_THREE_LEVEL combines the military ALL_TWO_LEVEL group check with the
                // fortification research.
                return SPECIFIC_THREE_LEVEL;
            case MILITARY_FIVE_TO_VICTORY:
                return ALL_THREE_LEVEL;

            case ECONOMY_FIVE_TOLL_TOLERANCE:
            case ECONOMY_FIVE_NATIONAL_ACADEMY:
            case ECONOMY_FIVE_OIL_PRODUCTION:
            case ECONOMY_FIVE_ALUMINUM_PRODUCTION:
            case ECONOMY_FIVE_RUBBER_PRODUCTION:
            case ECONOMY_FIVE_URANIUM_PRODUCTION:
                // Every economy tier-five research shares SPECIFIC_FIVE_LEVEL, so they unlock
                // together.
                return SPECIFIC_FIVE_LEVEL;

            case DIPLOMACY_FIVE_HERBALISTS:
                return SPECIFIC_FIVE_LEVEL;
            case DIPLOMACY_FIVE_TAKING_BEAST:
                // Within diplomacy tier five, taking beast requires herbalists, and herbalists
                // depend on SPECIFIC_FIVE_LEVEL, forming a two-step chain.
                return DIPLOMACY_FIVE_HERBALISTS;

            default://ECONOMY_ONE, DIPLOMACY_ONE
                return RESEARCH_NOTHING;
        }
    }

    /**
     * Main processing method for locking research before execution
     * @param bigResearchType type research in line
     * @param bigResearchGdxType research type
     * @return requirements disable or enable
     */
    public static boolean isRequirementsDisable(BigResearchType bigResearchType, BigResearchGdxType bigResearchGdxType){
        // Every check below reads day counts from this controller. A research blocks whenever its
        // getDays value is zero or more, and it satisfies a requirement only when its count is
        // negative.
        BigResearchController controller = BigResearchController.getInstance();

        switch (bigResearchType){
            case RESEARCH_NOTHING:
                // A research with no prerequisite is never locked.
                return false;

            case ALL_ONE_LEVEL:
                // Locked if any one of the six military tier-two researches still has a
                // non-negative day count; all six must be negative to unlock.
                return controller.getDays(MILITARY_TWO_FENCING) >= 0
                        || controller.getDays(MILITARY_TWO_OPEN_RANGE) >= 0
                        || controller.getDays(MILITARY_TWO_ATTACKING_FORMATION) >= 0
                        || controller.getDays(MILITARY_TWO_CAVALRY_ATTACK) >= 0
                        || controller.getDays(MILITARY_TWO_GOOD_GUNNER) >= 0
                        || controller.getDays(MILITARY_TWO_BOARDING) >= 0;

            case SPECIFIC_THREE_LEVEL:
                // Recurses once into the ALL_TWO_LEVEL case with the same branch. That case makes
                // no further recursive call, so the depth stays at one, and the fortification
                // research adds one more blocking condition.
                return isRequirementsDisable(ALL_TWO_LEVEL, bigResearchGdxType)
                        || controller.getDays(MILITARY_THREE_FORTIFICATION) >= 0;

            case ALL_TWO_LEVEL:
                // The branch argument decides which list is checked, not the placeholder. For the
                // same ALL_TWO_LEVEL, a military, diplomacy or economy research examines different
                // lists, and NOTHING_GDX takes the economy list.
                switch (bigResearchGdxType){
                    case MILITARY_GDX:
                        return controller.getDays(MILITARY_THREE_WALL_SHIELDS) >= 0
                                || controller.getDays(MILITARY_THREE_STAKES_FRONT) >= 0
                                || controller.getDays(MILITARY_THREE_ROW_SPEARS) >= 0
                                || controller.getDays(MILITARY_THREE_MANEUVER_TACTICS) >= 0
                                || controller.getDays(MILITARY_THREE_INCREASED_FIRING) >= 0
                                || controller.getDays(MILITARY_THREE_RAMMING) >= 0;
                    case DIPLOMACY_GDX: return controller.getDays(DIPLOMACY_TWO_BENEFITS_EMBASSY) >= 0
                            || controller.getDays(DIPLOMACY_TWO_COMPLIANCE_LAWS) >= 0
                            || controller.getDays(DIPLOMACY_TWO_OPEN_WELCOME) >= 0
                            || controller.getDays(DIPLOMACY_TWO_WORTHY_RESPECT) >= 0;
                    default:
                        return controller.getDays(ECONOMY_TWO_EXPERIENCED_MERCHANTS) >= 0
                                || controller.getDays(ECONOMY_TWO_COMBATTING_CORRUPTION) >= 0
                                || controller.getDays(ECONOMY_TWO_ADVANCED_METAL) >= 0
                                || controller.getDays(ECONOMY_TWO_WAREHOUSING) >= 0;
                }

            case ANY_THREE_LEVEL:
                // This case joins its checks with && instead of ||. It is locked only while all
                // four counts are non-negative, so one negative count unlocks it. Example: trade
                // routes at -1 and the other three at 5 gives false.
                return controller.getDays(ECONOMY_THREE_TRADE_ROUTES) >= 0
                        && controller.getDays(ECONOMY_THREE_MINT) >= 0
                        && controller.getDays(ECONOMY_THREE_GOLD_REFINING) >= 0
                        && controller.getDays(ECONOMY_THREE_RENT_PAID) >= 0;

            case ALL_THREE_LEVEL:
                // Each branch checks its own list of five or four researches, and any non-negative
                // day count in that list locks the dependent research.
                switch (bigResearchGdxType){
                    case MILITARY_GDX:
                        return controller.getDays(MILITARY_FIVE_DOUBLE_TIME) >= 0
                                || controller.getDays(MILITARY_FIVE_ESPIONAGE_COSTS) >= 0
                                || controller.getDays(MILITARY_FIVE_ESPIONAGE_SUCCESS) >= 0
                                || controller.getDays(MILITARY_FIVE_SABOTAGE_COSTS) >= 0
                                || controller.getDays(MILITARY_FIVE_SABOTAGE_SUCCESS) >= 0;
                    case DIPLOMACY_GDX:
                        return controller.getDays(DIPLOMACY_THREE_FOREIGN_POLICY) >= 0
                                || controller.getDays(DIPLOMACY_THREE_CULTIRAL_INFLUENCE) >= 0
                                || controller.getDays(DIPLOMACY_THREE_BIG_TIME_POLITICS) >= 0
                                || controller.getDays(DIPLOMACY_THREE_VICTORS_JUDGED) >= 0;
                    default:
                        return controller.getDays(ECONOMY_THREE_TRADE_ROUTES) >= 0
                                || controller.getDays(ECONOMY_THREE_MINT) >= 0
                                || controller.getDays(ECONOMY_THREE_GOLD_REFINING) >= 0
                                || controller.getDays(ECONOMY_THREE_RENT_PAID) >= 0;
                }

            case SPECIFIC_FIVE_LEVEL:
                switch (bigResearchGdxType){
                    // Recurses once into ALL_FOUR_LEVEL with the same branch, then adds that
                    // branch's last tier-four research: dominating stage for diplomacy, favourable
                    // conditions for every other branch.
                    case DIPLOMACY_GDX: return isRequirementsDisable(ALL_FOUR_LEVEL, bigResearchGdxType)
                            || controller.getDays(DIPLOMACY_FOUR_DOMINATING_STAGE) >= 0;
                    default:
                        return isRequirementsDisable(ALL_FOUR_LEVEL, bigResearchGdxType)
                                || controller.getDays(ECONOMY_FOUR_FAVOURABLE_CONDITIONS) >= 0;
                }

            case ALL_FOUR_LEVEL:
                // Diplomacy checks its four tier-four researches and any other branch checks the
                // six economy production researches; a non-negative count in the chosen list
                // locks.
                switch (bigResearchGdxType){
                    case DIPLOMACY_GDX: return controller.getDays(DIPLOMACY_FOUR_TRUST_BASED_RELATIONS) >= 0
                            || controller.getDays(DIPLOMACY_FOUR_COMMON_TRADITIONS) >= 0
                            || controller.getDays(DIPLOMACY_FOUR_RESPECT_AFRAID) >= 0
                            || controller.getDays(DIPLOMACY_FOUR_BIG_FEAST) >= 0;
                    default:
                        return controller.getDays(ECONOMY_FOUR_WOOD_PRODUCTION) >= 0
                                || controller.getDays(ECONOMY_FOUR_QUARRYING) >= 0
                                || controller.getDays(ECONOMY_FOUR_IRON_PRODUCTION) >= 0
                                || controller.getDays(ECONOMY_FOUR_LEAD_PRODUCTION) >= 0
                                || controller.getDays(ECONOMY_FOUR_COPPER_PRODUCTION) >= 0
                                || controller.getDays(ECONOMY_FOUR_GOLD_PRODUCTION) >= 0;
                }

            // Any concrete research used as a prerequisite is checked on its own: locked while its
            // day count is zero or more.
            default:
                // a single research is the requirement
                return controller.getDays(bigResearchType) >= 0;
        }
    }

    /**
     * Main processing method for locking research before execution
     * {@link #isRequirementsDisable(BigResearchType, BigResearchGdxType)}
     * @param bigResearchType type research in line
     * @return requirements disable or enable
     */
    public static boolean isRequirementsDisable(BigResearchType bigResearchType){
        // The branch comes from the research itself, not from its prerequisite. A placeholder
        // prerequisite maps to NOTHING_GDX and would select the economy lists in the group cases.
        return isRequirementsDisable(getRequirementsType(bigResearchType), getResearchGdx(bigResearchType));
    }

    /**
     * Main processing method for text research before execution
     * {@link #isRequirementsDisable(BigResearchType, BigResearchGdxType)}
     * @param bigResearchType type research in line
     * @param bigResearchGdxType research gdx
     * @return requirements disable or enable
     */
    public static String getRequirementsString(BigResearchType bigResearchType, BigResearchGdxType bigResearchGdxType){
        Context c = GameEngineController.getContext();

        // The argument is a prerequisite, placeholder or research, not the research being
        // displayed; the title shown belongs to the same constant that is checked.
        if (isRequirementsDisable(bigResearchType, bigResearchGdxType)){
            // A locked requirement has its title wrapped in a red HTML font tag. The title is a
            // format argument, so a percent sign in its text does not disturb String.format.
            return String.format("<font color='red'>%s</font>", c.getString(getTitleText(bigResearchType)));
        } else {
            return c.getString(getTitleText(bigResearchType));
        }
    }

    /**
     * returns the main processing method for text research before execution
     * {@link #isRequirementsDisable(BigResearchType, BigResearchGdxType)}
     * @param bigResearchType of research
     * @return requirements disable or enable
     */
    public static Spanned getRequirementsText(BigResearchType bigResearchType){
        // Derives the research's prerequisite and its own branch, then parses the HTML from
        // getRequirementsString into a Spanned so the red colour appears in a text view.
        return Html.fromHtml(getRequirementsString(getRequirementsType(bigResearchType), getResearchGdx(bigResearchType)));
    }


    /**
     * If any research condition is not met, then research with a certain background becomes inactive
     * @param bigResearchType type
     * @return true if the line is hidden
     */
    public static boolean isLineInvisible(LineResearchGdxType bigResearchType){
        // lines are picked by ordinal
        switch (bigResearchType.ordinal()){
            // Each case reports, through the single-argument overload, whether the research a line
            // leads to is locked. A line joining two researches is invisible if either one is
            // locked; for example case 7 is hidden when experienced merchants or combatting
            // corruption is locked.
            case 3:
                return isRequirementsDisable(ECONOMY_TWO_EXPERIENCED_MERCHANTS);

            case 4:
                return isRequirementsDisable(ECONOMY_TWO_COMBATTING_CORRUPTION);

            case 5:
                return isRequirementsDisable(ECONOMY_TWO_ADVANCED_METAL);

            case 6:
                return isRequirementsDisable(ECONOMY_TWO_WAREHOUSING);

            case 7:
                return isRequirementsDisable(ECONOMY_TWO_EXPERIENCED_MERCHANTS)
                        || isRequirementsDisable(ECONOMY_TWO_COMBATTING_CORRUPTION);

            case 8:
                return isRequirementsDisable(ECONOMY_TWO_COMBATTING_CORRUPTION)
                        || isRequirementsDisable(ECONOMY_TWO_ADVANCED_METAL);

            case 9:
                return isRequirementsDisable(ECONOMY_TWO_ADVANCED_METAL)
                        || isRequirementsDisable(ECONOMY_TWO_WAREHOUSING);

            case 10:
                return isRequirementsDisable(ECONOMY_TWO_GOOD_RULER);

            case 11:
                return isRequirementsDisable(ECONOMY_THREE_TRADE_ROUTES);

            case 12:
                return isRequirementsDisable(ECONOMY_THREE_MINT);

            case 13:
                return isRequirementsDisable(ECONOMY_THREE_GOLD_REFINING);

            case 14:
                return isRequirementsDisable(ECONOMY_THREE_RENT_PAID);

            case 15:
                return isRequirementsDisable(ECONOMY_THREE_AVAILABLE_RESEARCHES);

            case 16:
                return isRequirementsDisable(ECONOMY_THREE_TRADE_ROUTES)
                        || isRequirementsDisable(ECONOMY_THREE_MINT);

            case 17:
                return isRequirementsDisable(ECONOMY_THREE_MINT)
                        || isRequirementsDisable(ECONOMY_THREE_GOLD_REFINING);

            case 18:
                return isRequirementsDisable(ECONOMY_THREE_GOLD_REFINING)
                        || isRequirementsDisable(ECONOMY_THREE_RENT_PAID);

            case 19:
                return isRequirementsDisable(ECONOMY_THREE_AVAILABLE_RESEARCHES);

            case 20:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
                // Several line ordinals share one research's check, so those lines appear and
                // disappear together.
                return isRequirementsDisable(ECONOMY_FOUR_WOOD_PRODUCTION);

            case 21:
                return isRequirementsDisable(ECONOMY_FOUR_FAVOURABLE_CONDITIONS);

            case 27:
                return isRequirementsDisable(ECONOMY_FOUR_FAVOURABLE_CONDITIONS);

            case 28:
                return isRequirementsDisable(ECONOMY_FIVE_TOLL_TOLERANCE);

            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
                // Ordinals 29 to 33 all follow the national academy's prerequisite, which is the
                // shared SPECIFIC_FIVE_LEVEL check.
                return isRequirementsDisable(ECONOMY_FIVE_NATIONAL_ACADEMY);

            case 34:
                return isRequirementsDisable(MILITARY_TWO_FENCING)
                        || isRequirementsDisable(MILITARY_TWO_OPEN_RANGE);

            case 35:
                return isRequirementsDisable(MILITARY_TWO_OPEN_RANGE)
                        || isRequirementsDisable(MILITARY_TWO_ATTACKING_FORMATION);

            case 36:
                return isRequirementsDisable(MILITARY_TWO_ATTACKING_FORMATION)
                        || isRequirementsDisable(MILITARY_TWO_CAVALRY_ATTACK);

            case 37:
                return isRequirementsDisable(MILITARY_TWO_CAVALRY_ATTACK)
                        || isRequirementsDisable(MILITARY_TWO_GOOD_GUNNER);

            case 38:
                return isRequirementsDisable(MILITARY_TWO_GOOD_GUNNER)
                        || isRequirementsDisable(MILITARY_TWO_BOARDING);

            case 39:
                return isRequirementsDisable(MILITARY_TWO_PROCUREMENT_MANAGER);

            case 40:
                return isRequirementsDisable(MILITARY_THREE_WALL_SHIELDS);

            case 41:
                return isRequirementsDisable(MILITARY_THREE_STAKES_FRONT);

            case 42:
                return isRequirementsDisable(MILITARY_THREE_ROW_SPEARS);

            case 43:
                return isRequirementsDisable(MILITARY_THREE_MANEUVER_TACTICS);

            case 44:
                return isRequirementsDisable(MILITARY_THREE_INCREASED_FIRING);

            case 45:
                return isRequirementsDisable(MILITARY_THREE_RAMMING);

            case 46:
                return isRequirementsDisable(MILITARY_THREE_FORTIFICATION);

            case 47:
                return isRequirementsDisable(MILITARY_THREE_WALL_SHIELDS)
                        || isRequirementsDisable(MILITARY_THREE_STAKES_FRONT);

            case 48:
                return isRequirementsDisable(MILITARY_THREE_STAKES_FRONT)
                        || isRequirementsDisable(MILITARY_THREE_ROW_SPEARS);

            case 49:
                return isRequirementsDisable(MILITARY_THREE_ROW_SPEARS)
                        || isRequirementsDisable(MILITARY_THREE_MANEUVER_TACTICS);

            case 50:
                return isRequirementsDisable(MILITARY_THREE_MANEUVER_TACTICS)
                        || isRequirementsDisable(MILITARY_THREE_INCREASED_FIRING);

            case 51:
                return isRequirementsDisable(MILITARY_THREE_INCREASED_FIRING)
                        || isRequirementsDisable(MILITARY_THREE_RAMMING);

            case 52:
                return isRequirementsDisable(MILITARY_THREE_FORTIFICATION);

            case 53:
            case 55:
            case 56:
            case 57:
            case 58:
                // Ordinals 53 and 55 to 58 follow the double-time research's prerequisite,
                // SPECIFIC_THREE_LEVEL, while 54 follows the final military research.
                return isRequirementsDisable(MILITARY_FIVE_DOUBLE_TIME);

            case 54:
                return isRequirementsDisable(MILITARY_FIVE_TO_VICTORY);

            case 62:
                return isRequirementsDisable(DIPLOMACY_TWO_BENEFITS_EMBASSY);

            case 63:
                return isRequirementsDisable(DIPLOMACY_TWO_COMPLIANCE_LAWS);

            case 64:
                return isRequirementsDisable(DIPLOMACY_TWO_OPEN_WELCOME);

            case 65:
                return isRequirementsDisable(DIPLOMACY_TWO_WORTHY_RESPECT);

            case 66:
                return isRequirementsDisable(DIPLOMACY_TWO_BENEFITS_EMBASSY)
                        || isRequirementsDisable(DIPLOMACY_TWO_COMPLIANCE_LAWS);

            case 67:
                return isRequirementsDisable(DIPLOMACY_TWO_COMPLIANCE_LAWS)
                        || isRequirementsDisable(DIPLOMACY_TWO_OPEN_WELCOME);

            case 68:
                return isRequirementsDisable(DIPLOMACY_TWO_OPEN_WELCOME);

            case 69:
                return isRequirementsDisable(DIPLOMACY_TWO_WORTHY_RESPECT);

            case 70:
                return isRequirementsDisable(DIPLOMACY_THREE_FOREIGN_POLICY);

            case 71:
                return isRequirementsDisable(DIPLOMACY_THREE_CULTIRAL_INFLUENCE);

            case 72:
                return isRequirementsDisable(DIPLOMACY_THREE_BIG_TIME_POLITICS);

            case 73:
            case 74:
                return isRequirementsDisable(DIPLOMACY_THREE_VICTORS_JUDGED);

            case 75:
                return isRequirementsDisable(DIPLOMACY_THREE_FOREIGN_POLICY)
                        || isRequirementsDisable(DIPLOMACY_THREE_CULTIRAL_INFLUENCE);

            case 76:
                return isRequirementsDisable(DIPLOMACY_THREE_CULTIRAL_INFLUENCE)
                        || isRequirementsDisable(DIPLOMACY_THREE_BIG_TIME_POLITICS);

            case 77:
                return isRequirementsDisable(DIPLOMACY_THREE_BIG_TIME_POLITICS);

            case 78:
                return isRequirementsDisable(DIPLOMACY_THREE_VICTORS_JUDGED);

            case 79:
                return isRequirementsDisable(DIPLOMACY_FOUR_TRUST_BASED_RELATIONS);

            case 80:
                return isRequirementsDisable(DIPLOMACY_FOUR_COMMON_TRADITIONS);

            case 81:
                return isRequirementsDisable(DIPLOMACY_FOUR_RESPECT_AFRAID);

            case 82:
            case 83:
                return isRequirementsDisable(DIPLOMACY_FOUR_BIG_FEAST);

            case 84:
                return isRequirementsDisable(DIPLOMACY_FOUR_TRUST_BASED_RELATIONS)
                        || isRequirementsDisable(DIPLOMACY_FOUR_COMMON_TRADITIONS);

            case 85:
                return isRequirementsDisable(DIPLOMACY_FOUR_COMMON_TRADITIONS)
                        || isRequirementsDisable(DIPLOMACY_FOUR_RESPECT_AFRAID);

            case 86:
                return isRequirementsDisable(DIPLOMACY_FOUR_RESPECT_AFRAID);

            case 87:
                return isRequirementsDisable(DIPLOMACY_FOUR_BIG_FEAST);

            case 88:
                return isRequirementsDisable(DIPLOMACY_FIVE_HERBALISTS);

            case 89:
                return isRequirementsDisable(DIPLOMACY_FIVE_TAKING_BEAST);

            default:
                // Ordinals without a case are always visible.
                return false;
        }
    }

    /**
     * Connection type research
     * @param lineResearch type research
     */
    public static String getTypeLineSprite(LineResearchGdxType lineResearch){
        // lines are picked by ordinal
        switch (lineResearch.ordinal()){
            // Returns the sprite name used to draw each line. Horizontal lines appear in several
            // separate groups, and any ordinal not listed is drawn as a vertical line.
            case 3:
            case 4:
            case 5:
            case 6:
            case 21:
            case 40:
            case 41:
            case 42:
            case 43:
            case 44:
            case 45:
            case 46:
                return "horizontal_line";

            case 20:
                return "all_line";

            case 28:
            case 53:
            case 88:
                return "angle_line";

            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                return "horizontal_line";

            // Ordinals 90 to 97, and 98 to 102 below, use the rectangle background sprite.
            // getTitleBackgroundId titles the same ordinals, except 90, which takes its default.
            case 90:
            case 91:
            case 92:
            case 93:
            case 94:
            case 95:
            case 96:
            case 97:
                return "rectangle_background";

            case 62:
            case 63:
            case 64:
            case 65:

            case 70:
            case 71:
            case 72:
            case 73:
            case 74:

            case 79:
            case 80:
            case 81:
            case 82:
            case 83:
                return "horizontal_line";

            case 98:
            case 99:
            case 100:
            case 101:
            case 102:
                return "rectangle_background";

            default:
                return "vertical_line";
        }
    }

    /**
     * Some researches are listed in one heading
     * @param lineResearchGdxType research type
     * @return id string
     */
    public static int getTitleBackgroundId(LineResearchGdxType lineResearchGdxType){
        // backgrounds are picked by ordinal
        switch (lineResearchGdxType.ordinal()){
            // Only ordinals 91 to 102 have a heading of their own; every other ordinal, including
            // 90, returns the first economy heading.
            case 91:
                return R.string.research_economic_two;
            case 92:
                return R.string.research_economic_three;
            case 93:
                return R.string.research_economic_four;
            case 94:
                return R.string.research_economic_five;

            case 95:
                return R.string.research_military_one;
            case 96:
                return R.string.research_military_two;
            case 97:
                return R.string.research_military_three;

            case 98:
                return R.string.research_diplomacy_one;
            case 99:
                return R.string.research_diplomacy_two;
            case 100:
                return R.string.research_diplomacy_three;
            case 101:
                return R.string.research_diplomacy_four;
            case 102:
                return R.string.research_diplomacy_five;

            default:
                return R.string.research_economic_one;
        }
    }

    /**
     * Some researches are listed in one heading
     * @param lineResearchGdxType research type
     * @return title string
     */
    public static String getTitleBackground(LineResearchGdxType lineResearchGdxType) {
        // Resolves the heading id through the engine context, so a usable context from
        // GameEngineController is needed at call time.
        return GameEngineController.getContext().getString(getTitleBackgroundId(lineResearchGdxType));
    }

    /**
     * Cuts the icon of the research out of the frames of its type
     * @param bigResearchType type research
     * @return icon bitmap
     */
    public static Bitmap getPartResearch(BigResearchType bigResearchType) {
        // Takes the frame list from the research controller. That list must be the one loaded for
        // this research's branch, because getPartResearch indexes it with offsets that belong to
        // one branch.
        return getPartResearch(bigResearchType, BigResearchController.getInstance().getBitmapFrame());
    }
    /**
     * Cuts one 285 by 285 icon out of a horizontal strip of icons. The research's offset from the
     * first constant of its branch selects both the frame and the position within that frame.
     */
    public static Bitmap getPartResearch(BigResearchType bigResearchType, List<Bitmap> frames) {
        int stepResearch = 0, step = 0;

        // Military and diplomacy frames hold four icons each and economy frames hold five. The
        // start constant marks offset zero, so the offsets are valid only if a branch's constants
        // follow its start constant in declaration order.
        switch (getResearchGdx(bigResearchType)){
            case MILITARY_GDX:
                stepResearch = 4;
                step = MILITARY_TWO_FENCING.ordinal();
                break;
            case DIPLOMACY_GDX:
                step = DIPLOMACY_ONE_GETTING_BUSINESS.ordinal();
                stepResearch = 4;
                break;
            default:
                stepResearch = 5;
                step = ECONOMY_ONE_ADDED_VALUE.ordinal();
        }

        // Example: an offset of 7 with four icons per frame gives frame 7 / 4 = 1, the second
        // bitmap in the list.
        int frameNumber = (bigResearchType.ordinal() - step) / stepResearch;
        // The same offset gives index 7 % 4 = 3, the fourth icon in that frame.
        int index = (bigResearchType.ordinal() - step) % stepResearch;
        // In the example the icon starts at x = 285 * 3 = 855. Bitmap.createBitmap throws
        // IllegalArgumentException if the cut reaches past the frame, so each frame must be at
        // least 285 times its icon count wide and 285 high.
        return Bitmap.createBitmap(frames.get(frameNumber), 285 * index, 0, 285, 285);
    }

    /**
     * Loads the frames with research icons for the given type
     * @param bigResearchGdxType research type
     * @return list of frames
     */
    public static List<Bitmap> getFrame(BigResearchGdxType bigResearchGdxType){
        // Builds a new list on every call, loading each image through IconFactory.
        List<Bitmap> frame = new ArrayList<>();

        switch (bigResearchGdxType){
            case MILITARY_GDX:
                // File numbers start at 1 while list positions start at 0, so military_frame_1
                // sits at index 0, which is frame 0 in getPartResearch. Five military frames of
                // four icons leave room for 20 icons.
                for (int i = 1; i <= 5; i++) {
                    frame.add(IconFactory.getAssetsBitmap("research/line_background/military_frame_"+i+".png"));
                }
                break;
            case DIPLOMACY_GDX:
                // Six diplomacy frames of four icons hold up to 24 icons.
                for (int i = 1; i <= 6; i++) {
                    frame.add(IconFactory.getAssetsBitmap("research/line_background/diplomacy_frame_"+i+".png"));
                }
                break;
            default:
                // Six economy frames of five icons hold up to 30 icons; NOTHING_GDX also loads
                // these.
                for (int i = 1; i <= 6; i++) {
                    frame.add(IconFactory.getAssetsBitmap("research/line_background/economic_frame_"+i+".png"));
                }
                break;
        }

        // The list order is the frame order that getPartResearch indexes with its frame number.
        return frame;
    }
}
