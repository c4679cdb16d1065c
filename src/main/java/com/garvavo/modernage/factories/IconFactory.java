/*
 * Maps the game's enum constants and type names to Android drawable resource ids, and decodes
 * bitmaps from the app's assets. Most methods switch over one enum and put the last listed
 * constant on the default branch, so any constant without its own case gets that last icon. Goods
 * are looked up by string in getResourceTrade. The getResourceReport overloads send fossil,
 * domestic and industry types there by constant name, so a constant whose name has no matching
 * case label gets the unavailable icon. The two tension methods pick an icon by integer thresholds
 * instead of by type.
 */
package com.garvavo.modernage.factories;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.garvavo.modernage.R;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.enums.ArmyBuildType;
import com.garvavo.modernage.enums.ArmyUnitType;
import com.garvavo.modernage.enums.DivisionType;
import com.garvavo.modernage.enums.DomesticBuildingType;
import com.garvavo.modernage.enums.FossilBuildingType;
import com.garvavo.modernage.enums.IdeologyType;
import com.garvavo.modernage.enums.IncomeGoldType;
import com.garvavo.modernage.enums.IndustryType;
import com.garvavo.modernage.enums.LawEconomicType;
import com.garvavo.modernage.enums.LawMilitaryType;
import com.garvavo.modernage.enums.MainMenuItemType;
import com.garvavo.modernage.enums.MilitaryActionType;
import com.garvavo.modernage.enums.OfficerType;
import com.garvavo.modernage.enums.PopulationSegmentType;
import com.garvavo.modernage.enums.ReligionType;
import com.garvavo.modernage.enums.StorageType;

import java.io.IOException;
import java.io.InputStream;

/**
 * Drawable resources of the game's types: one per enum constant, or per type name for goods.
 */
public class IconFactory {

    /** A bitmap from the assets, null when the file is missing. */
    public static Bitmap getAssetsBitmap(String path) {
        // The asset manager comes from the context that GameEngineController.getContext() returns.
        // Try-with-resources closes the stream whether or not decoding succeeds.
        try (InputStream stream = GameEngineController.getContext().getAssets().open(path)) {
            // BitmapFactory.decodeStream also returns null when the bytes cannot be decoded as an
            // image, so a null result does not only mean a missing file.
            return BitmapFactory.decodeStream(stream);
        } catch (IOException e) {
            // Any IOException from opening or reading the asset ends here, not only a missing
            // file, so callers must handle a null bitmap.
            return null;
        }
    }

    /**
     * URANIUM_MINE shares the default branch, so any fossil type without its own case shows the
     * uranium icon. A null type throws NullPointerException from the enum switch.
     */
    public static int getBuild(FossilBuildingType type) {
        switch (type) {
            case GOLD_MINE: return R.drawable.ic_build_golde;
            case ALUMINUM_MINE: return R.drawable.ic_build_aluminum;
            // The power plant gets the electricity icon because electricity is its output.
            case POWER_PLANT: return R.drawable.ic_build_electricy;
            case IRON_MINE: return R.drawable.ic_build_iron;
            case COPPER_MINE: return R.drawable.ic_build_copper;
            case PLUMBUM_MINE: return R.drawable.ic_build_plumbum;
            case SAWMILL: return R.drawable.ic_build_sawmill;
            case QUARRY: return R.drawable.ic_build_quarry;
            case OIL_MINE: return R.drawable.ic_build_oil;
            case RUBBER_MINE: return R.drawable.ic_build_rubber;
            case URANIUM_MINE:
            default:
                return R.drawable.ic_build_uranium;
        }
    }

    /**
     * WHEAT shares the default branch, so any domestic type without its own case shows the wheat
     * icon. A null type throws.
     */
    public static int getBuild(DomesticBuildingType type) {
        switch (type) {
            case BREAD: return R.drawable.ic_build_bread;
            case CLOTHES: return R.drawable.ic_build_clothes;
            case COWS: return R.drawable.ic_build_cows;
            case FLOUR: return R.drawable.ic_build_flour;
            case FUR: return R.drawable.ic_build_fur;
            case HATS: return R.drawable.ic_build_hats;
            case HORSES: return R.drawable.ic_build_horses;
            case INCENSE: return R.drawable.ic_build_incense;
            case MEAT: return R.drawable.ic_build_meat;
            case SALT: return R.drawable.ic_build_salt;
            case SHEEP: return R.drawable.ic_build_sheep;
            case WHEAT:
            default:
                return R.drawable.ic_build_wheat;
        }
    }

    /**
     * WORKSHOP is the fallback for army building types without their own case. Aerodromes use the
     * ring-style icon, which the main menu's ARMY_BUILDING entry reuses.
     */
    public static int getBuild(ArmyBuildType type) {
        switch (type) {
            case AERODROME: return R.drawable.ic_build_ring_aerodrome;
            case BARRACKS: return R.drawable.ic_build_barracks;
            case FORGE: return R.drawable.ic_build_forge;
            case SHIPYARD: return R.drawable.ic_build_shipyard;
            case STABLE: return R.drawable.ic_build_stable;
            case WORKSHOP:
            default:
                return R.drawable.ic_build_workshop;
        }
    }

    /** Icon of a good, by the name of its type (a military good, a fossil or domestic building
     * type, or GOLD, GOLD_PER_DAY, POPULATION, GEMS). */
    public static int getResourceTrade(String type) {
        // A String switch matches exact, case-sensitive names. For example, "IRON_MINE" gives the
        // iron icon, but "iron_mine" or any unlisted name falls to ic_resource_unavailable. A null
        // string throws NullPointerException.
        switch (type) {
            case "BOW": return R.drawable.ic_resource_bow;
            case "HELMET": return R.drawable.ic_resource_helmet;
            case "SHIELD": return R.drawable.ic_resource_shield;
            case "SHIP": return R.drawable.ic_resource_ship;
            case "SPEAR": return R.drawable.ic_resource_spear;
            case "SWORD": return R.drawable.ic_resource_sword;
            case "IRON_MINE": return R.drawable.ic_resource_iron;
            case "COPPER_MINE": return R.drawable.ic_resource_copper;
            case "PLUMBUM_MINE": return R.drawable.ic_resource_plumbum;
            // Goods are named after the building type that makes them, so SAWMILL shows wood and
            // QUARRY shows stone. FossilBuildFactory's costs key wood and stone by the same two
            // types.
            case "SAWMILL": return R.drawable.ic_resource_wood;
            case "QUARRY": return R.drawable.ic_resource_stone;
            case "OIL_MINE": return R.drawable.ic_resource_oil;
            case "ALUMINUM_MINE": return R.drawable.ic_resource_aluminum;
            case "RUBBER_MINE": return R.drawable.ic_resource_rubber;
            case "URANIUM_MINE": return R.drawable.ic_resource_uranium;
            case "BREAD": return R.drawable.ic_resource_bread;
            case "CLOTHES": return R.drawable.ic_resource_clothes;
            case "COWS": return R.drawable.ic_resource_cows;
            case "FLOUR": return R.drawable.ic_resource_flour;
            case "FUR": return R.drawable.ic_resource_fur;
            case "HATS": return R.drawable.ic_resource_hats;
            case "HORSES": return R.drawable.ic_resource_horses;
            case "INCENSE": return R.drawable.ic_resource_incense;
            case "MEAT": return R.drawable.ic_resource_meat;
            case "SALT": return R.drawable.ic_resource_salt;
            case "SHEEP": return R.drawable.ic_resource_sheep;
            case "WHEAT": return R.drawable.ic_resource_wheat;
            // Gold mine output and plain gold share the gold report icon, while gold per day has
            // its own money icon.
            case "GOLD_MINE": return R.drawable.ic_report_gold;
            case "GOLD": return R.drawable.ic_report_gold;
            case "GOLD_PER_DAY": return R.drawable.ic_money;
            // POWER_PLANT stands for electricity, its output, rather than for the building.
            case "POWER_PLANT": return R.drawable.ic_resources_electricity;
            case "POPULATION": return R.drawable.ic_report_population;
            case "GEMS": return R.drawable.ic_resources_gems;
            // Any name without a case ends here, including an enum constant whose name no label
            // matches.
            default: return R.drawable.ic_resource_unavailable;
        }
    }

    /** A null type stands for gold. */
    public static int getResourceReport(FossilBuildingType type) {
        // Null is checked before name() is called, since calling name() on null would throw.
        // Otherwise the constant's name picks the icon; for example, IRON_MINE gives
        // ic_resource_iron and GOLD_MINE gives the gold report icon.
        return type == null ? R.drawable.ic_report_gold : getResourceTrade(type.name());
    }

    public static int getResourceReport(DomesticBuildingType type) {
        // Unlike the fossil overload, this has no null check, so a null type throws at name(). A
        // name without a case in getResourceTrade gets the unavailable icon.
        return getResourceTrade(type.name());
    }

    public static int getResourceReport(IndustryType type) {
        // Only IndustryType names that have a case in getResourceTrade get their own icon; every
        // other name gets ic_resource_unavailable. A null type throws at name().
        return getResourceTrade(type.name());
    }

    /**
     * Several actions share an icon. The player and bot variants of each allied-army step share
     * one, and so do espionage and sabotage with their returns, both ideology actions, and the
     * three meeting types. INVASION and INVASION_BOT get different icons, and TRADE_ASSET shares
     * the default with caravans and trade activity.
     */
    public static int getCampaign(MilitaryActionType type) {
        switch (type) {
            case ALLIED_ARMY: return R.drawable.ic_menu_give_army;
            case ALLIED_ARMY_BOT: return R.drawable.ic_menu_give_army;
            case ALLIED_ARMY_CAME: return R.drawable.ic_mission_send_allied_army;
            case ALLIED_ARMY_CAME_BOT: return R.drawable.ic_mission_send_allied_army;
            case ALLIED_ARMY_RETURN: return R.drawable.ic_menu_send_army_cancel;
            case ALLIED_ARMY_RETURN_BOT: return R.drawable.ic_menu_send_army_cancel;
            case CARAVAN: return R.drawable.ic_trade_resources;
            case DEFENCE: return R.drawable.ic_menu_ministry_of_defence;
            case DEFENSIVE_ALLIANCE: return R.drawable.ic_menu_defence_pact;
            case DIPLOMACY_ACTIVITY: return R.drawable.ic_menu_embassy;
            case DIPLOMACY_ASSET: return R.drawable.ic_menu_nonagression;
            case ESPIONAGE: return R.drawable.ic_menu_espionage;
            case ESPIONAGE_RETURN: return R.drawable.ic_menu_espionage;
            case HELP_CARAVAN: return R.drawable.ic_menu_send_help;
            case IDEOLOGY_ACTIVITY: return R.drawable.ic_menu_ideology;
            case IDEOLOGY_CAMPAIGN: return R.drawable.ic_menu_ideology;
            case INSURRECTION: return R.drawable.ic_menu_revolution;
            case INVASION: return R.drawable.ic_menu_send_army;
            case INVASION_BOT: return R.drawable.ic_menu_tab_war;
            case MEETING_ALL_ANNEX: return R.drawable.ic_main_meeting;
            case MEETING_ALL_WAR: return R.drawable.ic_main_meeting;
            case MEETING_DIALOG: return R.drawable.ic_main_meeting;
            case MERCENARIES: return R.drawable.ic_menu_send_mercenaries;
            case MISSIONARY_WORK: return R.drawable.ic_menu_missionary_work;
            case RELIGION_ACTIVITY: return R.drawable.ic_menu_missionary_work;
            case RETURN: return R.drawable.ic_menu_send_army_cancel;
            case ROBBERY_CARAVAN: return R.drawable.ic_menu_rob_resources;
            case SABOTEUR: return R.drawable.ic_menu_sabotage;
            case SABOTEUR_RETURN: return R.drawable.ic_menu_sabotage;
            case TRADE_ACTIVITY: return R.drawable.ic_trade_resources;
            case TRADE_ASSET:
            default:
                return R.drawable.ic_trade_resources;
        }
    }

    public static int getDivisionCampaignUnit(DivisionType type) {
        // A plain comparison is used instead of a switch, so every type other than SPY, null
        // included, gets the sabotage icon without throwing.
        return type == DivisionType.SPY ? R.drawable.ic_menu_espionage : R.drawable.ic_menu_sabotage;
    }

    /**
     * ANARCHISM shares the default branch, so any ideology without its own case gets the anarchism
     * icon.
     */
    public static int getIdeology(IdeologyType type) {
        switch (type) {
            case MONARCHY: return R.drawable.ic_ideology_monarchy;
            case DEMOCRACY: return R.drawable.ic_ideology_democracy;
            case COMMUNISM: return R.drawable.ic_ideology_communism;
            case NATIONALISM: return R.drawable.ic_ideology_nationalism;
            case THEOCRACY: return R.drawable.ic_ideology_theocracy;
            case LIBERALISM: return R.drawable.ic_ideology_liberalism;
            case ANARCHISM:
            default:
                return R.drawable.ic_ideology_anarchism;
        }
    }

    /**
     * BONUS and CLOUD_SAVE_FAILED share the money icon, and TRIBUTE is the fallback for any income
     * type without its own case.
     */
    public static int getIncomeGold(IncomeGoldType type) {
        switch (type) {
            case ADS: return R.drawable.bt_ad;
            case ARMY: return R.drawable.ic_main_army;
            case BANDITS: return R.drawable.ic_robber;
            case BONUS: return R.drawable.ic_money;
            case CLOUD_SAVE_FAILED: return R.drawable.ic_money;
            case DIPLOMACY: return R.drawable.ic_statistics_money_embassy;
            case GOLD_FOR_MINE: return R.drawable.ic_statisticks_money_mine;
            case MEETING_CANCEL: return R.drawable.ic_main_meeting;
            case OFFICER: return R.drawable.ic_statistics_money_commanders;
            case RESEARCH: return R.drawable.ic_statistics_money_research;
            case SHOP: return R.drawable.ic_statistics_money_stock;
            case TRIBUTE:
            default:
                return R.drawable.ic_menu_tribute_on;
        }
    }

    /**
     * IMPROVED_PRODUCTION shares the default branch, so an unlisted economic law gets the
     * production icon.
     */
    public static int getLaw(LawEconomicType type) {
        switch (type) {
            case IMPROVED_BUILDING: return R.drawable.ic_law_building;
            case IMPROVED_DIPLOMACY: return R.drawable.ic_law_diplomacy;
            case IMPROVED_EXPORT: return R.drawable.ic_law_export;
            case IMPROVED_GOODS_PRODUCTION: return R.drawable.ic_law_goods_production;
            case IMPROVED_IMPORT: return R.drawable.ic_law_import;
            case IMPROVED_PRODUCTION:
            default:
                return R.drawable.ic_law_production;
        }
    }

    /**
     * Each of the six military production steps has its own numbered icon, and step six also
     * serves as the fallback.
     */
    public static int getLaw(LawMilitaryType type) {
        switch (type) {
            case IMPROVED_MILITARY_PRODUCTION_ONE: return R.drawable.ic_law_military_production_1;
            case IMPROVED_MILITARY_PRODUCTION_TWO: return R.drawable.ic_law_military_production_2;
            case IMPROVED_MILITARY_PRODUCTION_THREE: return R.drawable.ic_law_military_production_3;
            case IMPROVED_MILITARY_PRODUCTION_FOUR: return R.drawable.ic_law_military_production_4;
            case IMPROVED_MILITARY_PRODUCTION_FIVE: return R.drawable.ic_law_military_production_5;
            case IMPROVED_MILITARY_PRODUCTION_SIX:
            default:
                return R.drawable.ic_law_military_production_6;
        }
    }

    /**
     * SHINTOISM is the fallback for any religion without its own case.
     */
    public static int getReligion(ReligionType type) {
        switch (type) {
            case BUDDHISM: return R.drawable.ic_religion_buddhism;
            case CATHOLICS: return R.drawable.ic_religion_catholics;
            case CONFUCIANISM: return R.drawable.ic_religion_confucianism;
            case DAOISM: return R.drawable.ic_religion_daoism;
            case HINDUISM: return R.drawable.ic_religion_hinduism;
            case ISLAM: return R.drawable.ic_religion_islam;
            case JUDAISM: return R.drawable.ic_religion_judaism;
            case ORTHODOXY: return R.drawable.ic_religion_orthodoxy;
            case PROTESTANTISM: return R.drawable.ic_religion_protestantism;
            case SCIENTIFIC_ATHEISM: return R.drawable.ic_religion_scientific_atheism;
            case SHINTOISM:
            default:
                return R.drawable.ic_religion_shintoism;
        }
    }

    /** Icon of the units of the type. */
    public static int getResourceAttack(ArmyUnitType type) {
        // Siege weapons and warships use the small 3D war icons, while the other units use unit
        // icons. WARSHIP is the fallback.
        switch (type) {
            case SWORDSMAN: return R.drawable.ic_unit_swordsman;
            case SPEARMAN: return R.drawable.ic_unit_spearman;
            case ARCHER: return R.drawable.ic_unit_archer;
            case HORSEMAN: return R.drawable.ic_unit_horseman;
            case SIEGE_WEAPON: return R.drawable.ic_war3d_small_siege_weapon;
            case WARSHIP:
            default:
                return R.drawable.ic_war3d_small_warship;
        }
    }

    /**
     * FOREIGN and FOREIGN_AFFAIRS share one icon, as do SECURITY and SECURITY_SERVICE. TRIBUTE is
     * the fallback for menu items without their own case.
     */
    public static int getResourceIconForType(MainMenuItemType type) {
        switch (type) {
            case ARMY: return R.drawable.ic_main_army;
            case ARMY_BUILDING: return R.drawable.ic_build_ring_aerodrome;
            case ARMY_POTENTIAL: return R.drawable.ic_resources_shield;
            case COMMAND_STUFF: return R.drawable.ic_main_command;
            case CULTURE: return R.drawable.ic_missions_ministry_of_culture;
            case DEFENCE: return R.drawable.ic_menu_ministry_of_defence;
            case DEPARTMENTS: return R.drawable.ic_main_menu_staff;
            case DRAFT: return R.drawable.ic_tab_draft_peasants_selected;
            case EDUCATION: return R.drawable.ic_missions_ministry_of_education;
            case ENVIRONMENT: return R.drawable.ic_missions_environmental_safety;
            case FOREIGN: return R.drawable.ic_missions_ministry_of_foreign_affairs;
            case FOREIGN_AFFAIRS: return R.drawable.ic_missions_ministry_of_foreign_affairs;
            case HEALTH: return R.drawable.ic_missions_ministry_of_health;
            case HOUSE_COMMUNAL: return R.drawable.ic_build_ministry_house;
            case IDEOLOGY: return R.drawable.ic_menu_ideology;
            case INFRASTRUCTURE: return R.drawable.ic_missions_ministry_of_infrastructure;
            case LAWS: return R.drawable.ic_mission_change_the_law;
            case NATIONAL_GUARD: return R.drawable.ic_menu_national_guard;
            case OFFICERS: return R.drawable.ic_officer_general;
            case POLICE: return R.drawable.ic_menu_police;
            case POPULATION: return R.drawable.ic_report_population;
            case PRODUCTION: return R.drawable.ic_menu_production;
            case RELIGION: return R.drawable.ic_menu_missionary_work;
            case RESEARCH: return R.drawable.ic_menu_research;
            case SCIENCE: return R.drawable.ic_menu_science_and_research;
            case SECURITY: return R.drawable.ic_menu_security_service;
            case SECURITY_SERVICE: return R.drawable.ic_menu_security_service;
            case SPORT: return R.drawable.ic_missions_ministry_of_sport;
            case STATISTICS: return R.drawable.ic_main_statistics;
            case STORAGES: return R.drawable.ic_main_stores;
            case TRADE: return R.drawable.ic_trade_resources;
            case TRIBUTE:
            default:
                return R.drawable.ic_menu_tribute_on;
        }
    }

    /** Insignia of an officer's rank, 0 (first rank) to 3; the same for every kind of officer. */
    public static int getResourceOficer(int rankIndex, OfficerType type) {
        // The insignia are listed from lowest to highest rank: lieutenant, captain, colonel,
        // general. The type parameter is never read.
        int[] insignia = {R.drawable.ic_achievements_lieutenant, R.drawable.ic_achievements_captain, R.drawable.ic_achievements_colonel, R.drawable.ic_achievements_general};
        // The index is clamped to 0 to 3, so a negative rank gives the lieutenant insignia and a
        // rank of 4 or 7 gives the general's. No ArrayIndexOutOfBoundsException can occur.
        return insignia[Math.max(0, Math.min(rankIndex, insignia.length - 1))];
    }

    /**
     * Peasants reuse the draft tab icon that MainMenuItemType.DRAFT also uses. WARRIORS is the
     * fallback.
     */
    public static int getStatisticPopulation(PopulationSegmentType type) {
        switch (type) {
            case ARTISANS: return R.drawable.ic_small_population;
            case PEASANTS: return R.drawable.ic_tab_draft_peasants_selected;
            case SABOTEURS: return R.drawable.ic_menu_sabotage;
            case SPIES: return R.drawable.ic_menu_espionage;
            case WARRIORS:
            default:
                return R.drawable.ic_war3d_small_infantry;
        }
    }

    /**
     * MILITARY shares the default branch, so any storage type without its own case shows the
     * equipment icon.
     */
    public static int getStorage(StorageType type) {
        switch (type) {
            case DOMESTIC: return R.drawable.ic_trade_food;
            case FOSSIL: return R.drawable.ic_trade_resources;
            case GOLD: return R.drawable.ic_report_gold;
            case MILITARY:
            default:
                return R.drawable.ic_trade_equipment;
        }
    }

    /** Tension of an annexed country (0 to 100): low below 30, medium below 70, else high. */
    public static int getTensityIcon(int tensity) {
        // The lower bounds are inclusive: 29 is low, 30 and 69 are medium, and 70 is high. Values
        // outside 0 to 100 are not rejected, so a negative value gives low and anything above 100
        // gives high.
        return tensity < 30 ? R.drawable.ic_tensity_low : tensity < 70 ? R.drawable.ic_tensity_medium : R.drawable.ic_tensity_high;
    }

    /** Relations with a country (0 to 100): bad below 30, normal below 60, else good. */
    public static int getTensityIconDiplomacy(int relation) {
        // The thresholds are 29 bad, 30 to 59 normal, and 60 or more good. The upper cut is at 60,
        // lower than the 70 that tension uses. Out-of-range values fall to bad or good.
        return relation < 30 ? R.drawable.ic_relation_bad : relation < 60 ? R.drawable.ic_relation_normal : R.drawable.ic_relation_good;
    }
}
