/*
 * Maps the game's types to Android string resource ids, so that screens can show localized names,
 * law texts, titles and button labels, and formats a few numbers for display. Most methods are a
 * single switch that returns an R.string id. The enum switches fold their last constant into
 * default, so a constant with no case of its own gets that last label. The two String switches for
 * goods return 0 for a name they do not know. The remaining helpers build the display text
 * themselves: a grouped decimal, a relation value coloured through HTML as a Spanned, and a battle
 * loss line. No state is kept, and every method is static.
 */
package com.garvavo.modernage.factories;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;

import com.garvavo.modernage.R;
import com.garvavo.modernage.enums.ArmyUnitType;
import com.garvavo.modernage.enums.IdeologyType;
import com.garvavo.modernage.enums.IncomeGoldType;
import com.garvavo.modernage.enums.LawEconomicType;
import com.garvavo.modernage.enums.LawMilitaryType;
import com.garvavo.modernage.enums.MeetingsType;
import com.garvavo.modernage.enums.MilitaryActionType;
import com.garvavo.modernage.enums.OfficerType;
import com.garvavo.modernage.enums.PopulationSegmentType;
import com.garvavo.modernage.enums.ReligionType;
import com.garvavo.modernage.enums.StorageType;
import com.garvavo.modernage.models.ArmyUnit;
import com.garvavo.modernage.utils.NumberHelp;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * String resources of the game's types: one per enum constant, or per type name for goods and
 * buildings (military goods, fossil and domestic building types, and GOLD, GOLD_PER_DAY,
 * POPULATION, GEMS for goods).
 */
public class StringsFactory {

    /** Name of a good, by the name of its type; R.string.production_ + the lower-case name. */
    public static int getProduction(String type) {
        // Matching is exact and case-sensitive, because a String switch compares with equals, so
        // only upper-case names such as "IRON_MINE" hit a case and "iron_mine" falls to 0. A null
        // name throws NullPointerException before any case is tried. A renamed type must be
        // renamed here too, or its name silently becomes 0.
        switch (type) {
            case "BOW": return R.string.production_bow;
            case "HELMET": return R.string.production_helmet;
            case "SHIELD": return R.string.production_shield;
            case "SHIP": return R.string.production_ship;
            case "SPEAR": return R.string.production_spear;
            case "SWORD": return R.string.production_sword;
            case "IRON_MINE": return R.string.production_iron_mine;
            case "COPPER_MINE": return R.string.production_copper_mine;
            case "PLUMBUM_MINE": return R.string.production_plumbum_mine;
            case "SAWMILL": return R.string.production_sawmill;
            case "QUARRY": return R.string.production_quarry;
            case "OIL_MINE": return R.string.production_oil_mine;
            case "ALUMINUM_MINE": return R.string.production_aluminum_mine;
            case "RUBBER_MINE": return R.string.production_rubber_mine;
            case "URANIUM_MINE": return R.string.production_uranium_mine;
            case "GOLD_MINE": return R.string.production_gold_mine;
            case "POWER_PLANT": return R.string.production_power_plant;
            case "BREAD": return R.string.production_bread;
            case "CLOTHES": return R.string.production_clothes;
            case "COWS": return R.string.production_cows;
            case "FLOUR": return R.string.production_flour;
            case "FUR": return R.string.production_fur;
            case "HATS": return R.string.production_hats;
            case "HORSES": return R.string.production_horses;
            case "INCENSE": return R.string.production_incense;
            case "MEAT": return R.string.production_meat;
            case "SALT": return R.string.production_salt;
            case "SHEEP": return R.string.production_sheep;
            case "WHEAT": return R.string.production_wheat;
            // GOLD, GOLD_PER_DAY, POPULATION and GEMS have a name here but are not built, so
            // getProductionBuild has no entry for them.
            case "GOLD": return R.string.production_gold;
            case "GOLD_PER_DAY": return R.string.production_gold_per_day;
            case "POPULATION": return R.string.production_population;
            case "GEMS": return R.string.production_gems;
            // 0 is never a valid Android resource id, so a caller must check for it before passing
            // the result to getString or setText, which would fail to find the resource.
            default: return 0;
        }
    }

    /** Name of the building that makes a good, by the name of the good's type. */
    public static int getProductionBuild(String type) {
        // Accepts the same 29 building and good names as getProduction, each mapped to its build_
        // string instead of its production_ one. The two lists must be edited together.
        switch (type) {
            case "BOW": return R.string.build_bow;
            case "HELMET": return R.string.build_helmet;
            case "SHIELD": return R.string.build_shield;
            case "SHIP": return R.string.build_ship;
            case "SPEAR": return R.string.build_spear;
            case "SWORD": return R.string.build_sword;
            case "IRON_MINE": return R.string.build_iron_mine;
            case "COPPER_MINE": return R.string.build_copper_mine;
            case "PLUMBUM_MINE": return R.string.build_plumbum_mine;
            case "SAWMILL": return R.string.build_sawmill;
            case "QUARRY": return R.string.build_quarry;
            case "OIL_MINE": return R.string.build_oil_mine;
            case "ALUMINUM_MINE": return R.string.build_aluminum_mine;
            case "RUBBER_MINE": return R.string.build_rubber_mine;
            case "URANIUM_MINE": return R.string.build_uranium_mine;
            case "GOLD_MINE": return R.string.build_gold_mine;
            case "POWER_PLANT": return R.string.build_power_plant;
            case "BREAD": return R.string.build_bread;
            case "CLOTHES": return R.string.build_clothes;
            case "COWS": return R.string.build_cows;
            case "FLOUR": return R.string.build_flour;
            case "FUR": return R.string.build_fur;
            case "HATS": return R.string.build_hats;
            case "HORSES": return R.string.build_horses;
            case "INCENSE": return R.string.build_incense;
            case "MEAT": return R.string.build_meat;
            case "SALT": return R.string.build_salt;
            case "SHEEP": return R.string.build_sheep;
            case "WHEAT": return R.string.build_wheat;
            // The four non-building names that getProduction accepts, such as "GOLD", land here
            // and return 0, as does any unknown or lower-case name.
            default: return 0;
        }
    }

    /**
     * Like every enum lookup below, a null type throws NullPointerException at the switch, since
     * Java cannot switch on a null enum.
     */
    public static int getTitleEconomic(LawEconomicType type) {
        switch (type) {
            case IMPROVED_BUILDING: return R.string.law_improved_building;
            case IMPROVED_DIPLOMACY: return R.string.law_improved_diplomacy;
            case IMPROVED_EXPORT: return R.string.law_improved_export;
            case IMPROVED_GOODS_PRODUCTION: return R.string.law_improved_goods_production;
            case IMPROVED_IMPORT: return R.string.law_improved_import;
            // IMPROVED_PRODUCTION shares the default branch, so an economic law with no case of
            // its own is shown with the improved production title rather than failing.
            case IMPROVED_PRODUCTION:
            default:
                return R.string.law_improved_production;
        }
    }

    /**
     * Keep the same set of law cases as getTitleEconomic and getDialogEconomicDisadvantage, so
     * that a law's title, advantage and disadvantage describe one law. All three fall back to
     * IMPROVED_PRODUCTION's text.
     */
    public static int getDialogEconomicAdvantage(LawEconomicType type) {
        switch (type) {
            case IMPROVED_BUILDING: return R.string.law_improved_building_advantage;
            case IMPROVED_DIPLOMACY: return R.string.law_improved_diplomacy_advantage;
            case IMPROVED_EXPORT: return R.string.law_improved_export_advantage;
            case IMPROVED_GOODS_PRODUCTION: return R.string.law_improved_goods_production_advantage;
            case IMPROVED_IMPORT: return R.string.law_improved_import_advantage;
            case IMPROVED_PRODUCTION:
            default:
                return R.string.law_improved_production_advantage;
        }
    }

    /**
     * A law added to only one of the three lookups would show its own title next to
     * IMPROVED_PRODUCTION's disadvantage text.
     */
    public static int getDialogEconomicDisadvantage(LawEconomicType type) {
        switch (type) {
            case IMPROVED_BUILDING: return R.string.law_improved_building_disadvantage;
            case IMPROVED_DIPLOMACY: return R.string.law_improved_diplomacy_disadvantage;
            case IMPROVED_EXPORT: return R.string.law_improved_export_disadvantage;
            case IMPROVED_GOODS_PRODUCTION: return R.string.law_improved_goods_production_disadvantage;
            case IMPROVED_IMPORT: return R.string.law_improved_import_disadvantage;
            case IMPROVED_PRODUCTION:
            default:
                return R.string.law_improved_production_disadvantage;
        }
    }

    /**
     * Maps the six numbered military production laws one to one. A constant outside these six
     * would be shown with the level six title.
     */
    public static int getTitleMilitaryImproved(LawMilitaryType type) {
        switch (type) {
            case IMPROVED_MILITARY_PRODUCTION_ONE: return R.string.law_improved_military_production_one;
            case IMPROVED_MILITARY_PRODUCTION_TWO: return R.string.law_improved_military_production_two;
            case IMPROVED_MILITARY_PRODUCTION_THREE: return R.string.law_improved_military_production_three;
            case IMPROVED_MILITARY_PRODUCTION_FOUR: return R.string.law_improved_military_production_four;
            case IMPROVED_MILITARY_PRODUCTION_FIVE: return R.string.law_improved_military_production_five;
            case IMPROVED_MILITARY_PRODUCTION_SIX:
            default:
                return R.string.law_improved_military_production_six;
        }
    }

    /**
     * ANARCHISM is also the fallback title. This differs from getIdeologyBonus, which returns an
     * empty string for an ideology that has no case.
     */
    public static int getIdeologyTitle(IdeologyType type) {
        switch (type) {
            case MONARCHY: return R.string.ideology_monarchy;
            case DEMOCRACY: return R.string.ideology_democracy;
            case COMMUNISM: return R.string.ideology_communism;
            case NATIONALISM: return R.string.ideology_nationalism;
            case THEOCRACY: return R.string.ideology_theocracy;
            case LIBERALISM: return R.string.ideology_liberalism;
            case ANARCHISM:
            default:
                return R.string.ideology_anarchism;
        }
    }

    /** The ideology's bonus, empty for an ideology without one. */
    public static String getIdeologyBonus(IdeologyType type, Context context) {
        // Unlike the title lookups, this resolves the text itself with Context.getString, so it
        // needs a live Context and returns text that is already in the context's current language.
        switch (type) {
            case MONARCHY: return context.getString(R.string.ideology_monarchy_bonus);
            case DEMOCRACY: return context.getString(R.string.ideology_democracy_bonus);
            case COMMUNISM: return context.getString(R.string.ideology_communism_bonus);
            case NATIONALISM: return context.getString(R.string.ideology_nationalism_bonus);
            case THEOCRACY: return context.getString(R.string.ideology_theocracy_bonus);
            case LIBERALISM: return context.getString(R.string.ideology_liberalism_bonus);
            case ANARCHISM: return context.getString(R.string.ideology_anarchism_bonus);
            // Reached only by an ideology constant not listed above. The empty string lets callers
            // concatenate the result without a null check.
            default: return "";
        }
    }

    /**
     * Each listed income source has its own label, and the lookup needs no Context, because it
     * returns only the id.
     */
    public static int getIncomeGold(IncomeGoldType type) {
        switch (type) {
            case ADS: return R.string.income_ads;
            case ARMY: return R.string.income_army;
            case BANDITS: return R.string.income_bandits;
            case BONUS: return R.string.income_bonus;
            case CLOUD_SAVE_FAILED: return R.string.income_cloud_save_failed;
            case DIPLOMACY: return R.string.income_diplomacy;
            case GOLD_FOR_MINE: return R.string.income_gold_for_mine;
            case MEETING_CANCEL: return R.string.income_meeting_cancel;
            case OFFICER: return R.string.income_officer;
            case RESEARCH: return R.string.income_research;
            case SHOP: return R.string.income_shop;
            // TRIBUTE doubles as the fallback, so an income type with no case of its own is
            // labelled as tribute.
            case TRIBUTE:
            default:
                return R.string.income_tribute;
        }
    }

    /**
     * PRODUCTION_RESTRICTED doubles as the fallback label, so a meeting type with no case of its
     * own reads as a production restriction.
     */
    public static int getMeetingsType(MeetingsType type) {
        switch (type) {
            case EMBARGO_ARMY_BUILD: return R.string.meeting_embargo_army_build;
            case EMBARGO_MUNITION_TRADE: return R.string.meeting_embargo_munition_trade;
            case INVASION_RESOLUTION: return R.string.meeting_invasion_resolution;
            case NO_ANNEXATIONS: return R.string.meeting_no_annexations;
            case NO_WARS: return R.string.meeting_no_wars;
            case PRODUCTION_RESTRICTED:
            default:
                return R.string.meeting_production_restricted;
        }
    }

    /** Title of a campaign on the campaigns screen. */
    public static int getMilitaryAction(MilitaryActionType type) {
        // Several campaign types share one title, so a title cannot be mapped back to a single
        // type. ALLIED_ARMY_RETURN, ALLIED_ARMY_RETURN_BOT, ESPIONAGE_RETURN, SABOTEUR_RETURN and
        // RETURN all read military_action_return. MISSIONARY_WORK and RELIGION_ACTIVITY share the
        // missionary work title. TRADE_ACTIVITY, TRADE_ASSET and the default share the trade
        // agreement title.
        switch (type) {
            // ALLIED_ARMY, ALLIED_ARMY_CAME and INVASION use title_ strings, while their _BOT
            // counterparts use campaign_ strings, so a bot's campaign can read differently from
            // the player's own.
            case ALLIED_ARMY: return R.string.title_send_troops_to_an_ally;
            case ALLIED_ARMY_BOT: return R.string.campaign_allied_army_bot;
            case ALLIED_ARMY_CAME: return R.string.title_we_got_help;
            case ALLIED_ARMY_CAME_BOT: return R.string.campaign_allied_army_came_bot;
            case ALLIED_ARMY_RETURN: return R.string.military_action_return;
            case ALLIED_ARMY_RETURN_BOT: return R.string.military_action_return;
            case CARAVAN: return R.string.campaign_caravan;
            case DEFENCE: return R.string.military_action_defence;
            case DEFENSIVE_ALLIANCE: return R.string.title_defensive_alliance;
            case DIPLOMACY_ACTIVITY: return R.string.title_representation;
            case DIPLOMACY_ASSET: return R.string.title_sign_a_non_aggression_pact;
            case ESPIONAGE: return R.string.military_action_espionage;
            case ESPIONAGE_RETURN: return R.string.military_action_return;
            case HELP_CARAVAN: return R.string.title_send_help_to_province;
            case IDEOLOGY_ACTIVITY: return R.string.title_imposition_of_ideology;
            case IDEOLOGY_CAMPAIGN: return R.string.title_impose_ideology;
            case INSURRECTION: return R.string.title_insurrection;
            case INVASION: return R.string.title_send_troops;
            case INVASION_BOT: return R.string.campaign_invasion_bot;
            case MEETING_ALL_ANNEX: return R.string.campaign_meeting_all_annex;
            case MEETING_ALL_WAR: return R.string.campaign_meeting_all_war;
            case MEETING_DIALOG: return R.string.campaign_meeting_dialog;
            case MERCENARIES: return R.string.title_send_mercenaries;
            case MISSIONARY_WORK: return R.string.title_missionary_work;
            case RELIGION_ACTIVITY: return R.string.title_missionary_work;
            case RETURN: return R.string.military_action_return;
            case ROBBERY_CARAVAN: return R.string.title_province_robbery;
            case SABOTEUR: return R.string.military_action_sabotage;
            case SABOTEUR_RETURN: return R.string.military_action_return;
            case TRADE_ACTIVITY: return R.string.title_sign_a_trade_agreement;
            case TRADE_ASSET:
            default:
                return R.string.title_sign_a_trade_agreement;
        }
    }

    /**
     * Title of the campaign's action button (MapController.onCancelMovementClicked: calling the
     * campaign back, or spies sent to the attacking army), 0 when it has none.
     */
    public static int getMilitaryCampaigns(MilitaryActionType type) {
        // Sorts the types by button. The six moving-army types, including the two allied _BOT
        // ones, get "return troops". DIPLOMACY_ASSET, TRADE_ASSET, DEFENSIVE_ALLIANCE, SABOTEUR
        // and ESPIONAGE get "call back", and DEFENCE gets "send spies".
        switch (type) {
            case INVASION:
            case ALLIED_ARMY:
            case ALLIED_ARMY_CAME:
            case ALLIED_ARMY_BOT:
            case ALLIED_ARMY_CAME_BOT:
            case MERCENARIES:
                return R.string.title_return_troops;
            case DIPLOMACY_ASSET:
            case TRADE_ASSET:
            case DEFENSIVE_ALLIANCE:
            case SABOTEUR:
            case ESPIONAGE:
                return R.string.title_call_back;
            case DEFENCE:
                return R.string.title_send_spies;
            default:
                // Every other type, such as RETURN, CARAVAN or INVASION_BOT, returns 0, which
                // callers must read as "no button" rather than pass to a resource lookup.
                return 0;
        }
    }

    /**
     * WARRIORS also takes the default branch, so a segment type with no case of its own is titled
     * as warriors.
     */
    public static int getPopulationTitle(PopulationSegmentType type) {
        switch (type) {
            case ARTISANS: return R.string.population_title_artisans;
            case PEASANTS: return R.string.population_title_peasants;
            case SABOTEURS: return R.string.population_title_saboteurs;
            case SPIES: return R.string.population_title_spies;
            case WARRIORS:
            default:
                return R.string.population_title_warriors;
        }
    }

    /**
     * Keep the same cases as getPopulationTitle, so that a segment's title and info message always
     * describe the same group.
     */
    public static int getPopulationInfoMessage(PopulationSegmentType type) {
        switch (type) {
            case ARTISANS: return R.string.population_info_artisans;
            case PEASANTS: return R.string.population_info_peasants;
            case SABOTEURS: return R.string.population_info_saboteurs;
            case SPIES: return R.string.population_info_spies;
            case WARRIORS:
            default:
                return R.string.population_info_warriors;
        }
    }

    /**
     * SHINTOISM doubles as the fallback, so a religion with no case of its own is shown under that
     * name.
     */
    public static int getReligionTitle(ReligionType type) {
        switch (type) {
            case BUDDHISM: return R.string.religion_buddhism;
            case CATHOLICS: return R.string.religion_catholics;
            case CONFUCIANISM: return R.string.religion_confucianism;
            case DAOISM: return R.string.religion_daoism;
            case HINDUISM: return R.string.religion_hinduism;
            case ISLAM: return R.string.religion_islam;
            case JUDAISM: return R.string.religion_judaism;
            case ORTHODOXY: return R.string.religion_orthodoxy;
            case PROTESTANTISM: return R.string.religion_protestantism;
            case SCIENTIFIC_ATHEISM: return R.string.religion_scientific_atheism;
            case SHINTOISM:
            default:
                return R.string.religion_shintoism;
        }
    }

    /**
     * MILITARY doubles as the fallback storage label.
     */
    public static int getStorage(StorageType type) {
        switch (type) {
            case DOMESTIC: return R.string.storage_domestic;
            case FOSSIL: return R.string.storage_fossil;
            case GOLD: return R.string.storage_gold;
            case MILITARY:
            default:
                return R.string.storage_military;
        }
    }

    /**
     * TRIBUTE_OFFICER doubles as the fallback, so an officer type with no case of its own is
     * titled as the tribute officer.
     */
    public static int getTitleOfficer(OfficerType type) {
        switch (type) {
            case BUILDING_OFFICER: return R.string.officer_building_officer;
            case GENERAL_OFFICER: return R.string.officer_general_officer;
            case MILITARY_OFFICER: return R.string.officer_military_officer;
            case NAVY_OFFICER: return R.string.officer_navy_officer;
            case TRADE_OFFICER: return R.string.officer_trade_officer;
            case TRIBUTE_OFFICER:
            default:
                return R.string.officer_tribute_officer;
        }
    }

    /** Name of the units of the type. */
    public static int getDraftTitle(ArmyUnitType type) {
        // WARSHIP doubles as the fallback, so a unit type with no case of its own is named as
        // warships.
        switch (type) {
            case ARCHER: return R.string.draft_archer;
            case HORSEMAN: return R.string.draft_horseman;
            case SIEGE_WEAPON: return R.string.draft_siege_weapon;
            case SPEARMAN: return R.string.draft_spearman;
            case SWORDSMAN: return R.string.draft_swordsman;
            case WARSHIP:
            default:
                return R.string.draft_warship;
        }
    }

    /** The amount with spaces between thousands and at most two decimals, e.g. "-12 345.5". */
    public static String getDecimalSpaceFormat(BigDecimal value) {
        // Locale.ENGLISH fixes the decimal separator to a point whatever the device locale, and
        // the grouping separator is then set to a plain space.
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.ENGLISH);
        symbols.setGroupingSeparator(' ');
        // The pattern groups by three and keeps zero to two fraction digits, using DecimalFormat's
        // default HALF_EVEN rounding. So 12345.678 gives "12 345.68", 1000.5 gives "1 000.5",
        // 7.004 gives "7", and 0.001 gives "0" because of the one required integer digit. A new
        // format is built on each call, so no formatter is shared between threads.
        return new DecimalFormat("#,##0.##", symbols).format(value);
    }

    /** The relation value coloured red below 30, orange below 60, else green. */
    public static Spanned getRelationColorText(double relation) {
        // The colour is chosen from the unrounded value, so 29.6 is red even though it is
        // displayed as 30. Exactly 30 is orange, and exactly 60 is green.
        String color = relation < 30 ? "#c62828" : relation < 60 ? "#ef6c00" : "#2e7d32";
        // Math.round on a double returns a long, and that long is what NumberHelp.get receives.
        // The text is wrapped in a font tag and parsed by Html.fromHtml, so it can be set straight
        // onto a TextView with its colour.
        return Html.fromHtml("<font color='" + color + "'>" + NumberHelp.get(Math.round(relation)) + "</font>");
    }

    public static Spanned getRelationColorText(long relation) {
        // Widening to double keeps the same thresholds, so a whole value such as 59 is orange and
        // is displayed unchanged.
        return getRelationColorText((double) relation);
    }

    /** Losses of a unit type in a battle out of the units it had, e.g. "-120 / 1 000". */
    public static String getResultBattle(ArmyUnit casualties, ArmyUnit before) {
        // A null unit on either side counts as "0", so a unit type that lost nothing, or that was
        // absent before the battle, still produces a line.
        String lost = casualties == null ? "0" : NumberHelp.get(new BigDecimal(casualties.getAmount()));
        String had = before == null ? "0" : NumberHelp.get(new BigDecimal(before.getAmount()));
        // The minus sign is added here, so the loss amount is expected to be passed in as a
        // positive count. A zero loss shows as "-0".
        return "-" + lost + " / " + had;
    }
}
