/*
 * Resolves Android resource IDs for the game's ministries: for a ministry, one of its departments,
 * a building type or a statistic, it returns a drawable ID or a string ID, chosen by the isIcon
 * flag that most lookups take. The public methods take either a Ministries value or a loosely
 * typed Enum. They pick the matching nested enum family with a switch or an instanceof chain and
 * hand off to a private switch that maps each constant to its pair of IDs. The class declares no
 * fields, so calls share no state and can be made in any order. Only getInfoString turns an ID
 * into text, through GameEngineController.getString; every other method returns a bare int. Every
 * switch has a default branch, so a constant without its own case gets a fixed fallback pair
 * rather than failing.
 */
package com.garvavo.modernage.factories;

import com.garvavo.modernage.R;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.enums.MinistriesType;
import com.garvavo.modernage.enums.MinistriesType.Culture;
import com.garvavo.modernage.enums.MinistriesType.Defence;
import com.garvavo.modernage.enums.MinistriesType.Disasters;
import com.garvavo.modernage.enums.MinistriesType.Education;
import com.garvavo.modernage.enums.MinistriesType.Environment;
import com.garvavo.modernage.enums.MinistriesType.Foreign;
import com.garvavo.modernage.enums.MinistriesType.Health;
import com.garvavo.modernage.enums.MinistriesType.HouseCommunal;
import com.garvavo.modernage.enums.MinistriesType.Infrastructure;
import com.garvavo.modernage.enums.MinistriesType.Ministries;
import com.garvavo.modernage.enums.MinistriesType.NationalGuard;
import com.garvavo.modernage.enums.MinistriesType.Police;
import com.garvavo.modernage.enums.MinistriesType.Science;
import com.garvavo.modernage.enums.MinistriesType.Security;
import com.garvavo.modernage.enums.MinistriesType.Sport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MinistryResourcesFactory {

    /**
     * Builds a new ArrayList from the values() array of the chosen ministry's Departments enum, so
     * the list is in declaration order. The caller gets its own mutable copy and can add, remove
     * or sort entries without touching the enum or any other caller's list. The element type is
     * the raw Enum because each ministry has its own Departments type. Feeding an element of this
     * list back into the three-argument getDepartmentRes with the same type always gets past that
     * method's cast, because both methods pick the same family for each ministry. A null type
     * throws NullPointerException at the switch.
     */
    public static List<Enum> getDepartmentsList(Ministries type) {
        switch (type){
            case INFRASTRUCTURE:
                return new ArrayList<>(Arrays.asList(Infrastructure.Departments.values()));
            case POLICE:
                return new ArrayList<>(Arrays.asList(Police.Departments.values()));
            case HEALTH:
                return new ArrayList<>(Arrays.asList(Health.Departments.values()));
            case SCIENCE:
                return new ArrayList<>(Arrays.asList(Science.Departments.values()));
            case SPORT:
                return new ArrayList<>(Arrays.asList(Sport.Departments.values()));
            case EDUCATION:
                return new ArrayList<>(Arrays.asList(Education.Departments.values()));
            case FOREIGN:
                return new ArrayList<>(Arrays.asList(Foreign.Departments.values()));
            case CULTURE:
                return new ArrayList<>(Arrays.asList(Culture.Departments.values()));
            case NATIONAL_GUARD:
                return new ArrayList<>(Arrays.asList(NationalGuard.Departments.values()));
            case SECURITY:
                return new ArrayList<>(Arrays.asList(Security.Departments.values()));
            case DEFENCE:
                return new ArrayList<>(Arrays.asList(Defence.Departments.values()));
            case ENVIRONMENT:
                return new ArrayList<>(Arrays.asList(Environment.Departments.values()));
            case DISASTERS:
                return new ArrayList<>(Arrays.asList(MinistriesType.Disasters.Departments.values()));
            // Any ministry without a case above, HOUSE_COMMUNAL among them, gets the
            // Infrastructure departments, which matches the default of the three-argument
            // getDepartmentRes.
            default:
                return new ArrayList<>(Arrays.asList(Infrastructure.Departments.values()));
        }
    }

    /**
     * Returns the icon or title of a ministry as a whole, as opposed to the overload below that
     * resolves a single department. The result is a plain int that carries no type tag, so the
     * caller's isIcon must match how the value is used: a string ID where a drawable is expected
     * refers to the wrong kind of resource. DISASTERS has no case here and takes the default
     * branch, so it gets the infrastructure icon and title.
     */
    public static int getDepartmentRes(Ministries type, boolean isIcon) {
        switch (type){
            // Java matches case labels regardless of where default is written, so stacking default
            // with INFRASTRUCTURE makes every unlisted ministry share this branch.
            case INFRASTRUCTURE:
            default:
                if (isIcon) {
                    return R.drawable.ic_income_ministry_of_infrastructure;
                }else {
                    return R.string.title_ministry_of_infrastructure;
                }
            case POLICE:
                if (isIcon) {
                    return R.drawable.ic_income_police;
                }else {
                    return R.string.title_police;
                }
            case HEALTH:
                if (isIcon) {
                    return R.drawable.ic_income_ministry_of_health;
                }else {
                    return R.string.title_ministry_of_health;
                }
            case SCIENCE:
                if (isIcon) {
                    return R.drawable.ic_income_science_and_research;
                }else {
                    return R.string.title_science_and_research;
                }
            case SPORT:
                if (isIcon) {
                    return R.drawable.sport_income;
                }else {
                    return R.string.ministry_of_sport;
                }
            case EDUCATION:
                if (isIcon) {
                    return R.drawable.ic_income_ministry_of_education;
                }else {
                    return R.string.title_ministry_of_education;
                }
            // HOUSE_COMMUNAL has its own pair here, and its icon is the same drawable that the
            // HouseCommunal building mapper returns for its default building. getDepartmentsList
            // and the three-argument overload have no case for this ministry.
            case HOUSE_COMMUNAL:
                if (isIcon) {
                    return R.drawable.ic_build_ministry_house;
                }else {
                    return R.string.housing_utilities_infrastructure;
                }
            case FOREIGN:
                if (isIcon) {
                    return R.drawable.ic_income_ministry_of_foreign_affairs;
                }else {
                    return R.string.title_ministry_of_foreign_affairs;
                }
            case CULTURE:
                if (isIcon) {
                    return R.drawable.ic_income_ministry_of_culture;
                }else {
                    return R.string.title_ministry_of_culture;
                }
            case NATIONAL_GUARD:
                if (isIcon) {
                    return R.drawable.ic_income_national_guard;
                }else {
                    return R.string.title_national_guard;
                }
            case SECURITY:
                if (isIcon) {
                    return R.drawable.ic_income_security_service;
                }else {
                    return R.string.title_security_service;
                }
            case DEFENCE:
                if (isIcon) {
                    return R.drawable.ic_income_ministry_of_defence;
                }else {
                    return R.string.title_ministry_of_defence;
                }
            case ENVIRONMENT:
                if (isIcon) {
                    return R.drawable.environment_income;
                }else {
                    return R.string.environment;
                }
        }
    }

    /**
     * Resolves one department in two steps: type selects the private mapper, and number is cast to
     * that ministry's Departments enum before the call. The caller must pass a number from the
     * same family as type. For example, (POLICE, Police.Departments.PATROL, true) reaches
     * getPoliceDepartmentRes and yields the patrol police drawable, while (POLICE, a Health
     * constant, true) throws ClassCastException at the cast. A null number passes the cast,
     * because casting null always succeeds, but then throws NullPointerException at the inner
     * switch.
     */
    public static int getDepartmentRes(Ministries type, Enum number, boolean isIcon) {
        switch (type){
            case INFRASTRUCTURE:
                return getInfrastructureDepartmentRes((Infrastructure.Departments) number, isIcon);
            case POLICE:
                return getPoliceDepartmentRes((Police.Departments) number, isIcon);
            case HEALTH:
                return getHealthDepartmentRes((Health.Departments) number, isIcon);
            case SCIENCE:
                return getScienceDepartmentRes((Science.Departments) number, isIcon);
            case SPORT:
                return getSportDepartmentRes((Sport.Departments) number, isIcon);
            case EDUCATION:
                return getEducationDepartmentRes((Education.Departments) number, isIcon);
            case FOREIGN:
                return getForeignDepartmentRes((Foreign.Departments) number, isIcon);
            case CULTURE:
                return getCultureDepartmentRes((Culture.Departments) number, isIcon);
            case NATIONAL_GUARD:
                return getNationalGuardDepartmentRes((NationalGuard.Departments) number, isIcon);
            case SECURITY:
                return getSecurityDepartmentRes((Security.Departments) number, isIcon);
            case DEFENCE:
                return getDefenceDepartmentRes((Defence.Departments) number, isIcon);
            case ENVIRONMENT:
                return getEnvironmentDepartmentRes((Environment.Departments) number, isIcon);
            // The mapper for this family is named in the singular, getDisasterDepartmentRes,
            // unlike the others.
            case DISASTERS:
                return getDisasterDepartmentRes((Disasters.Departments) number, isIcon);
            // Unlisted ministries are treated as Infrastructure, the same fallback
            // getDepartmentsList uses, so a HOUSE_COMMUNAL department list from that method is
            // accepted here without a cast failure.
            default:
                return getInfrastructureDepartmentRes((Infrastructure.Departments) number, isIcon);
        }
    }

    /**
     * Maps each infrastructure department to its drawable and title. The default branch is written
     * first, but a Java switch takes default only when no case label matches. Any constant not
     * named below, including any constant added to the enum later, therefore gets the automobile
     * transport pair. To give a new constant its own resources, add a case; otherwise it silently
     * shares the default.
     */
    private static int getInfrastructureDepartmentRes(Infrastructure.Departments department, boolean isIcon) {
        switch (department) {
            default:
                if (isIcon) {
                    return R.drawable.ic_ministry_automobile_transport;
                }else {
                    return R.string.title_automobile_transport;
                }
            case RAILWAY:
                if (isIcon) {
                    return R.drawable.ic_ministry_railway_transport;
                }else {
                    return R.string.title_railway_transport;
                }
            case AIR:
                if (isIcon) {
                    return R.drawable.ic_ministry_air_transport;
                }else {
                    return R.string.title_air_transport;
                }
            case MARITIME:
                if (isIcon) {
                    return R.drawable.ic_ministry_maritime_transport;
                }else {
                    return R.string.title_maritime_transport;
                }
            case RIVER:
                if (isIcon) {
                    return R.drawable.ic_ministry_river_transport;
                }else {
                    return R.string.title_river_transport;
                }
            case PIPELINE:
                if (isIcon) {
                    return R.drawable.ic_ministry_pipeline_transport;
                }else {
                    return R.string.title_pipeline_transport;
                }
            case MILITARY:
                if (isIcon) {
                    return R.drawable.ic_ministry_military_infrastructure;
                }else {
                    return R.string.title_military_infrastructure;
                }
            case INFO:
                if (isIcon) {
                    return R.drawable.ic_ministry_information_infrastructure;
                }else {
                    return R.string.title_information_infrastructure;
                }
            case NETWORKS:
                if (isIcon) {
                    return R.drawable.ic_ministry_communication_networks;
                }else {
                    return R.string.title_communication_networks;
                }
            // MATERIAL returns the shared material security pair. The infrastructure, police,
            // health, science, education, foreign, culture, national guard, security and defence
            // mappers all return these same IDs for their own MATERIAL constant, so editing these
            // two resources changes all ten departments at once.
            case MATERIAL:
                if (isIcon) {
                    return R.drawable.ic_ministry_material_security;
                }else {
                    return R.string.title_material_security;
                }
        }
    }

    /**
     * Maps police departments to their pairs. Any constant not named below falls to the criminal
     * police pair written first.
     */
    private static int getPoliceDepartmentRes(Police.Departments department, boolean isIcon) {
        switch (department) {
            default:
                if (isIcon) {
                    return R.drawable.ic_ministry_criminal_police;
                }else {
                    return R.string.title_criminal_police;
                }
            case PATROL:
                if (isIcon) {
                    return R.drawable.ic_ministry_patrol_police;
                }else {
                    return R.string.title_patrol_police;
                }
            // SPECIAL shares its special forces icon and title with Security's SPECIAL_FORCES
            // department.
            case SPECIAL:
                if (isIcon) {
                    return R.drawable.ic_ministry_special_forces;
                }else {
                    return R.string.title_special_forces;
                }
            case PRESIDENTIAL:
                if (isIcon) {
                    return R.drawable.ic_ministry_presidential_guard;
                }else {
                    return R.string.title_presidential_guard;
                }
            case MATERIAL:
                if (isIcon) {
                    return R.drawable.ic_ministry_material_security;
                }else {
                    return R.string.title_material_security;
                }
        }
    }

    /**
     * Maps health departments to their pairs. Any constant not named below falls to the
     * polyclinics pair.
     */
    private static int getHealthDepartmentRes(Health.Departments department, boolean isIcon) {
        switch (department) {
            default:
                if (isIcon) {
                    return R.drawable.ic_ministry_polyclinics;
                }else {
                    return R.string.title_polyclinics;
                }
            case HOSPITALS:
                if (isIcon) {
                    return R.drawable.ic_ministry_hospitals;
                }else {
                    return R.string.title_hospitals;
                }
            case SANATORIUMS:
                if (isIcon) {
                    return R.drawable.ic_ministry_sanatoriums;
                }else {
                    return R.string.title_sanatoriums;
                }
            case CANCER:
                if (isIcon) {
                    return R.drawable.ic_ministry_cancer_control;
                }else {
                    return R.string.title_cancer_control;
                }
            case VACCINES:
                if (isIcon) {
                    return R.drawable.ic_ministry_vaccines;
                }else {
                    return R.string.title_vaccines;
                }
            case FREE_MEDICINES:
                if (isIcon) {
                    return R.drawable.ic_ministry_free_medicines;
                }else {
                    return R.string.title_free_medicines;
                }
            case EQUIPMENT:
                if (isIcon) {
                    return R.drawable.ic_ministry_equipment;
                }else {
                    return R.string.title_equipment;
                }
            case MATERIAL:
                if (isIcon) {
                    return R.drawable.ic_ministry_material_security;
                }else {
                    return R.string.title_material_security;
                }
        }
    }

    /**
     * Maps science departments to industry pairs, falling back to power industry for any constant
     * not named below. MILITARY here is Science.Departments.MILITARY, a different constant from
     * Infrastructure's MILITARY. Each mapper only sees its own enum type, so repeated constant
     * names across families never collide, and they resolve to different resources here.
     */
    private static int getScienceDepartmentRes(Science.Departments department, boolean isIcon) {
        switch (department){
            default:
                if (isIcon) {
                    return R.drawable.ic_ministry_power_industry;
                }else {
                    return R.string.title_power_industry;
                }
            case FUEL:
                if (isIcon) {
                    return R.drawable.ic_ministry_fuel_industry;
                }else {
                    return R.string.title_fuel_industry;
                }
            case FERROUS:
                if (isIcon) {
                    return R.drawable.ic_ministry_ferrous_metallurgy;
                }else {
                    return R.string.title_ferrous_metallurgy;
                }
            case NON_FERROUS:
                if (isIcon) {
                    return R.drawable.ic_ministry_non_ferrous_metallurgy;
                }else {
                    return R.string.title_non_ferrous_metallurgy;
                }
            case CHEMICAL:
                if (isIcon) {
                    return R.drawable.ic_ministry_chemical_industry;
                }else {
                    return R.string.title_chemical_industry;
                }
            case MECHANICAL:
                if (isIcon) {
                    return R.drawable.ic_ministry_mechanical_engineering;
                }else {
                    return R.string.title_mechanical_engineering;
                }
            case PULP_AND_PAPER:
                if (isIcon) {
                    return R.drawable.ic_ministry_pulp_and_paper_industry;
                }else {
                    return R.string.title_pulp_and_paper_industry;
                }
            case LIGHT:
                if (isIcon) {
                    return R.drawable.ic_ministry_light_industry;
                }else {
                    return R.string.title_light_industry;
                }
            case FOOD:
                if (isIcon) {
                    return R.drawable.ic_ministry_food_industry;
                }else {
                    return R.string.title_food_industry;
                }
            case MILITARY:
                if (isIcon) {
                    return R.drawable.ic_ministry_military_industry;
                }else {
                    return R.string.title_military_industry;
                }
            case MATERIAL:
                if (isIcon) {
                    return R.drawable.ic_ministry_material_security;
                }else {
                    return R.string.title_material_security;
                }
        }
    }

    /**
     * Maps education departments to their pairs. Any constant not named below falls to the
     * preschool education pair.
     */
    private static int getEducationDepartmentRes(Education.Departments department, boolean isIcon) {
        switch (department) {
            default:
                if (isIcon) {
                    return R.drawable.ic_ministry_preschool_education;
                }else {
                    return R.string.title_preschool_education;
                }
            case ELEMENTARY:
                if (isIcon) {
                    return R.drawable.ic_ministry_elementary_education;
                }else {
                    return R.string.title_elementary_education;
                }
            case SECONDARY:
                if (isIcon) {
                    return R.drawable.ic_ministry_secondary_education;
                }else {
                    return R.string.title_secondary_education;
                }
            case HIGHER:
                if (isIcon) {
                    return R.drawable.ic_ministry_higher_education;
                }else {
                    return R.string.title_higher_education;
                }
            case POSTGRADUATE:
                if (isIcon) {
                    return R.drawable.ic_ministry_postgraduate_education;
                }else {
                    return R.string.title_postgraduate_education;
                }
            case SCHOLARSHIPS:
                if (isIcon) {
                    return R.drawable.ic_ministry_scholarships;
                }else {
                    return R.string.title_scholarships;
                }
            case TUTORIALS:
                if (isIcon) {
                    return R.drawable.ic_ministry_free_tutorials;
                }else {
                    return R.string.title_free_tutorials;
                }
            case MATERIAL:
                if (isIcon) {
                    return R.drawable.ic_ministry_material_security;
                }else {
                    return R.string.title_material_security;
                }
        }
    }

    /**
     * Maps foreign affairs departments to their pairs. Any constant not named below falls to the
     * foreign policy pair.
     */
    private static int getForeignDepartmentRes(Foreign.Departments department, boolean isIcon) {
        switch (department) {
            default:
                if (isIcon) {
                    return R.drawable.ic_ministry_foreign_policy;
                }else {
                    return R.string.title_foreign_policy;
                }
            case REPRESENTATIVE:
                if (isIcon) {
                    return R.drawable.ic_ministry_representative_offices;
                }else {
                    return R.string.title_representative_offices;
                }
            case INTERNATIONAL_ACTIVITY:
                if (isIcon) {
                    return R.drawable.ic_ministry_international_activity;
                }else {
                    return R.string.title_international_activity;
                }
            case RELATIONS:
                if (isIcon) {
                    return R.drawable.ic_ministry_relations_with_compatriots;
                }else {
                    return R.string.title_relations_with_compatriots;
                }
            case INTERNATIONAL_PROTECTION:
                if (isIcon) {
                    return R.drawable.ic_ministry_international_legal_protection;
                }else {
                    return R.string.title_international_legal_protection;
                }
            case IMMIGRATION:
                if (isIcon) {
                    return R.drawable.ic_ministry_immigration;
                }else {
                    return R.string.title_immigration;
                }
            case CITIZEN_PROTECTION:
                if (isIcon) {
                    return R.drawable.ic_ministry_citizen_protection;
                }else {
                    return R.string.title_citizen_protection;
                }
            case MATERIAL:
                if (isIcon) {
                    return R.drawable.ic_ministry_material_security;
                }else {
                    return R.string.title_material_security;
                }
        }
    }

    /**
     * Maps culture departments to their pairs. Any constant not named below falls to the theatres
     * pair.
     */
    private static int getCultureDepartmentRes(Culture.Departments department, boolean isIcon) {
        switch (department) {
            default:
                if (isIcon) {
                    return R.drawable.ic_ministry_theatres;
                }else {
                    return R.string.title_theatres;
                }
            case CINEMAS:
                if (isIcon) {
                    return R.drawable.ic_ministry_cinemas;
                }else {
                    return R.string.title_cinemas;
                }
            case LIBRARIES:
                if (isIcon) {
                    return R.drawable.ic_ministry_libraries;
                }else {
                    return R.string.title_libraries;
                }
            case MUSEUMS:
                if (isIcon) {
                    return R.drawable.ic_ministry_museums;
                }else {
                    return R.string.title_museums;
                }
            case MASS_MEDIA:
                if (isIcon) {
                    return R.drawable.ic_ministry_mass_media;
                }else {
                    return R.string.title_mass_media;
                }
            case PUBLISHING:
                if (isIcon) {
                    return R.drawable.ic_ministry_publishing_house;
                }else {
                    return R.string.title_publishing_house;
                }
            case PARKS:
                if (isIcon) {
                    return R.drawable.ic_ministry_parks;
                }else {
                    return R.string.title_parks;
                }
            case GALLERIES:
                if (isIcon) {
                    return R.drawable.ic_ministry_galleries;
                }else {
                    return R.string.title_galleries;
                }
            case MATERIAL:
                if (isIcon) {
                    return R.drawable.ic_ministry_material_security;
                }else {
                    return R.string.title_material_security;
                }
        }
    }

    /**
     * Maps national guard departments to their pairs, falling back to the management pair. Every
     * pair in this mapper, from management through armament and material, is also returned by the
     * defence mapper for the constant of the same name. A change to one of those resources
     * therefore shows up under both ministries.
     */
    private static int getNationalGuardDepartmentRes(NationalGuard.Departments department, boolean isIcon) {
        switch (department) {
            default:
                if (isIcon) {
                    return R.drawable.ic_ministry_management;
                }else {
                    return R.string.title_management;
                }
            case ENGINEERING:
                if (isIcon) {
                    return R.drawable.ic_ministry_engineering_service;
                }else {
                    return R.string.title_engineering_service;
                }
            case AVIATION:
                if (isIcon) {
                    return R.drawable.ic_ministry_aviation;
                }else {
                    return R.string.title_aviation;
                }
            case INTELLIGENCE:
                if (isIcon) {
                    return R.drawable.ic_ministry_intelligence_service;
                }else {
                    return R.string.title_intelligence_service;
                }
            case CONNECTION:
                if (isIcon) {
                    return R.drawable.ic_ministry_connection_communication;
                }else {
                    return R.string.title_connection_communication;
                }
            case ENVIRONMENTAL:
                if (isIcon) {
                    return R.drawable.ic_ministry_environmental_safety;
                }else {
                    return R.string.title_environmental_safety;
                }
            case ARMAMENT:
                if (isIcon) {
                    return R.drawable.ic_ministry_armament_and_equipment;
                }else {
                    return R.string.title_armament_and_equipment;
                }
            case MATERIAL:
                if (isIcon) {
                    return R.drawable.ic_ministry_material_security;
                }else {
                    return R.string.title_material_security;
                }
        }
    }

    /**
     * Maps security service departments to their pairs. Any constant not named below falls to the
     * military intelligence pair.
     */
    private static int getSecurityDepartmentRes(Security.Departments department, boolean isIcon) {
        switch (department) {
            default:
                if (isIcon) {
                    return R.drawable.ic_ministry_military_intelligence;
                }else {
                    return R.string.title_military_intelligence;
                }
            case ESPIONAGE:
                if (isIcon) {
                    return R.drawable.ic_ministry_industrial_espionage;
                }else {
                    return R.string.title_industrial_espionage;
                }
            case COUNTERINTELLIGENCE:
                if (isIcon) {
                    return R.drawable.ic_ministry_counterintelligence;
                }else {
                    return R.string.title_counterintelligence;
                }
            case SABOTAGE:
                if (isIcon) {
                    return R.drawable.ic_ministry_sabotage;
                }else {
                    return R.string.title_sabotage;
                }
            case CRYPTOGRAPHY:
                if (isIcon) {
                    return R.drawable.ic_ministry_cryptography;
                }else {
                    return R.string.title_cryptography;
                }
            case COUNTER_TERRORISM:
                if (isIcon) {
                    return R.drawable.ic_ministry_counter_terrorism;
                }else {
                    return R.string.title_counter_terrorism;
                }
            case TRAINING:
                if (isIcon) {
                    return R.drawable.ic_ministry_personnel_training;
                }else {
                    return R.string.title_personnel_training;
                }
            case SPECIAL_FORCES:
                if (isIcon) {
                    return R.drawable.ic_ministry_special_forces;
                }else {
                    return R.string.title_special_forces;
                }
            case MATERIAL:
                if (isIcon) {
                    return R.drawable.ic_ministry_material_security;
                }else {
                    return R.string.title_material_security;
                }
        }
    }

    /**
     * Maps defence departments to their pairs, with management as the fallback. This is the
     * largest of the department mappers that use if/else; about half its pairs are shared with the
     * national guard mapper and the intelligence service pair is reused across both.
     */
    private static int getDefenceDepartmentRes(Defence.Departments department, boolean isIcon) {
        switch (department) {
            default:
                if (isIcon) {
                    return R.drawable.ic_ministry_management;
                }else {
                    return R.string.title_management;
                }
            case GROUND_FORCES:
                if (isIcon) {
                    return R.drawable.ic_ministry_ground_forces;
                }else {
                    return R.string.title_ground_forces;
                }
            case ANTI_AIRCRAFT:
                if (isIcon) {
                    return R.drawable.ic_ministry_anti_aircraft_warfare;
                }else {
                    return R.string.title_anti_aircraft_warfare;
                }
            case TROOPS:
                if (isIcon) {
                    return R.drawable.ic_ministry_landing_troops;
                }else {
                    return R.string.title_landing_troops;
                }
            case AVIATION:
                if (isIcon) {
                    return R.drawable.ic_ministry_aviation;
                }else {
                    return R.string.title_aviation;
                }
            case NAVY:
                if (isIcon) {
                    return R.drawable.ic_ministry_navy;
                }else {
                    return R.string.title_navy;
                }
            case ROCKET:
                if (isIcon) {
                    return R.drawable.ic_ministry_rocket_forces;
                }else {
                    return R.string.title_rocket_forces;
                }
            case SPECIAL_OPERATIONS_FORCES:
                if (isIcon) {
                    return R.drawable.ic_ministry_special_operations_forces;
                }else {
                    return R.string.title_special_operations_forces;
                }
            case INTELLIGENCE:
                if (isIcon) {
                    return R.drawable.ic_ministry_intelligence_service;
                }else {
                    return R.string.title_intelligence_service;
                }
            case CONNECTION:
                if (isIcon) {
                    return R.drawable.ic_ministry_connection_communication;
                }else {
                    return R.string.title_connection_communication;
                }
            case ENGINEERING:
                if (isIcon) {
                    return R.drawable.ic_ministry_engineering_service;
                }else {
                    return R.string.title_engineering_service;
                }
            case ENVIRONMENTAL:
                if (isIcon) {
                    return R.drawable.ic_ministry_environmental_safety;
                }else {
                    return R.string.title_environmental_safety;
                }
            case RADIATION:
                if (isIcon) {
                    return R.drawable.ic_ministry_radiation_safety;
                }else {
                    return R.string.title_radiation_safety;
                }
            case ARMAMENT:
                if (isIcon) {
                    return R.drawable.ic_ministry_armament_and_equipment;
                }else {
                    return R.string.title_armament_and_equipment;
                }
            case MATERIAL:
                if (isIcon) {
                    return R.drawable.ic_ministry_material_security;
                }else {
                    return R.string.title_material_security;
                }
        }
    }

    /**
     * Maps sport departments with ternaries instead of if/else, to the same effect. Any constant
     * not named below falls to the rowing pair. The resource keys do not always echo the constant:
     * FENCING pairs with a swordcraft string and WEIGHTLIFTING with heavy_athletics. Search the
     * pair, not the constant name, when editing resources. getStatisticType also calls this
     * method, so a change here alters both the department list and the statistics view.
     */
    private static int getSportDepartmentRes(Sport.Departments department, boolean isIcon) {
        switch (department) {
            default:
                return isIcon
                    ? R.drawable.ic_ministry_rowing
                    : R.string.academic_rowing;
            case ARCHERY:
                return isIcon
                    ? R.drawable.ic_ministry_archery
                    : R.string.archery;
            case ATHLETICS:
                return isIcon
                    ? R.drawable.ic_ministry_athletics
                    : R.string.track_and_field_athletics;
            case BADMINTON:
                return isIcon
                    ? R.drawable.ic_ministry_bambinton
                    : R.string.bambinton;
            case BASEBALL:
                return isIcon
                    ? R.drawable.ic_ministry_baseball
                    : R.string.baseball;
            case BASKETBALL:
                return isIcon
                    ? R.drawable.ic_ministry_basketball
                    : R.string.basketball;
            case BIATHLON:
                return isIcon
                    ? R.drawable.ic_ministry_biathlon
                    : R.string.biathlon;
            case BOXING:
                return isIcon
                    ? R.drawable.ic_ministry_boxing
                    : R.string.boxing;
            case CURLING:
                return isIcon
                    ? R.drawable.ic_ministry_curling
                    : R.string.curling;
            case CYCLING:
                return isIcon
                    ? R.drawable.ic_ministry_cycling
                    : R.string.bicycle_sport;
            case DIVING:
                return isIcon
                    ? R.drawable.ic_ministry_diving
                    : R.string.highboard_diving;
            case FENCING:
                return isIcon
                    ? R.drawable.ic_ministry_fencing
                    : R.string.swordcraft;
            case FIGURE_SKATING:
                return isIcon
                    ? R.drawable.ic_ministry_figure_skating
                    : R.string.figure_skating;
            case FOOTBALL:
                return isIcon
                    ? R.drawable.ic_ministry_football
                    : R.string.football;
            case FREESTYLE:
                return isIcon
                    ? R.drawable.ic_ministry_freestyle
                    : R.string.freestyle;
            case GYMNASTICS:
                return isIcon
                    ? R.drawable.ic_ministry_rhythmic_gymnastics
                    : R.string.rhythmic_gymnastics;
            case HANDBALL:
                return isIcon
                    ? R.drawable.ic_ministry_handball
                    : R.string.handball;
            case HOCKEY:
                return isIcon
                    ? R.drawable.ic_ministry_hockey
                    : R.string.hockey;
            case HORSEBACK_RIDING:
                return isIcon
                    ? R.drawable.ic_ministry_horseback_riding
                    : R.string.horseracing;
            case JUDO:
                return isIcon
                    ? R.drawable.ic_ministry_judo
                    : R.string.judo;
            case SAILING:
                return isIcon
                    ? R.drawable.ic_ministry_sailing
                    : R.string.yachting_sport;
            case SKIING:
                return isIcon
                    ? R.drawable.ic_ministry_skiing
                    : R.string.ski_mountaineering;
            case SNOWBOARD:
                return isIcon
                    ? R.drawable.ic_ministry_snowboard
                    : R.string.snowboard;
            case SWIMMING:
                return isIcon
                    ? R.drawable.ic_ministry_swimming
                    : R.string.swimming;
            case TABLE_TENNIS:
                return isIcon
                    ? R.drawable.ic_ministry_table_tennis
                    : R.string.table_tennis;
            case TAEKWONDO:
                return isIcon
                    ? R.drawable.ic_ministry_taekwondo
                    : R.string.taekwondo;
            case TENNIS:
                return isIcon
                    ? R.drawable.ic_ministry_tennis
                    : R.string.tennis;
            case VOLLEYBALL:
                return isIcon
                    ? R.drawable.ic_ministry_volleyball
                    : R.string.volleyball;
            case WATER_POLO:
                return isIcon
                    ? R.drawable.ic_ministry_water_polo
                    : R.string.water_polo;
            case WEIGHTLIFTING:
                return isIcon
                    ? R.drawable.ic_ministry_weightlifting
                    : R.string.heavy_athletics;
        }
    }

    /**
     * Maps environment departments to their pairs. Here the default branch sits in the middle of
     * the cases; label order has no effect on matching. Any constant not named in a case,
     * including any constant added later, gets the waste recycling pair.
     */
    private static int getEnvironmentDepartmentRes(Environment.Departments department, boolean isIcon) {
        switch (department) {
            case WATER_TREATMENT:
                return isIcon
                        ? R.drawable.ic_ministry_water_treatment
                        : R.string.water_cleaning;
            case AIR_POLLUTION_CONTROL:
                return isIcon
                        ? R.drawable.ic_ministry_air_pollution_control
                        : R.string.air_pollution_control;
            case GARBAGE_COLLECTION:
                return isIcon
                        ? R.drawable.ic_ministry_garbage_collection
                        : R.string.garbage_collection;
            default:
                return isIcon
                        ? R.drawable.ic_ministry_waste_recycling
                        : R.string.recycling;
            case FAUNA_PROTECTION:
                return isIcon
                        ? R.drawable.ic_ministry_fauna_protection
                        : R.string.fauna_protection;
            case FLORA_PROTECTION:
                return isIcon
                        ? R.drawable.ic_ministry_flora_protection
                        : R.string.flora_protection;
        }
    }

    /**
     * Maps disaster departments to their pairs. Any constant not named below falls to the flood
     * pair written first.
     */
    private static int getDisasterDepartmentRes(Disasters.Departments department, boolean isIcon) {
        switch (department) {
            default:
                return isIcon
                        ? R.drawable.ic_ministry_flood
                        : R.string.floodwaters;
            case DROUGHT:
                return isIcon
                        ? R.drawable.ic_ministry_drought
                        : R.string.drought;
            case EARTHQUAKES:
                return isIcon
                        ? R.drawable.ic_ministry_earthquake
                        : R.string.earthquake;
            case TSUNAMI:
                return isIcon
                        ? R.drawable.ic_ministry_tsunami
                        : R.string.seismic_sea_water;
            case FOREST_FIRES:
                return isIcon
                        ? R.drawable.ic_ministry_forest_fires
                        : R.string.forest_fire;
            case VOLCANIC_ERUPTIONS:
                return isIcon
                        ? R.drawable.ic_ministry_volcanic_eruption
                        : R.string.volcanic_eruption;
            case RADIOACTIVE_INFECTION:
                return isIcon
                        ? R.drawable.ic_ministry_radioactive_contamination
                        : R.string.radioactive_contamination;
        }
    }

    /**
     * Returns only a string ID describing a building family's effect; there is no icon variant.
     * The families are disjoint enum types, so at most one instanceof test can match and their
     * order does not change the result. Any other input falls through to the president-rate
     * string: this includes HouseCommunal.Build, any enum not tested here, and null, because
     * instanceof is false for null.
     */
    public static int getBuildInfo(Enum build) {
        if (build instanceof Police.Build) {
            return R.string.decreases_crime_rate;
        }else if (build instanceof Infrastructure.Build) {
            return R.string.increases_speed_units_move;
        }else if (build instanceof Education.Build) {
            return R.string.increases_food_products_resouses_manufacture;
        }else if (build instanceof Science.Build) {
            return R.string.increases_manufacture_of_food_resourses_military_equipment;
        }else if (build instanceof Health.Build) {
            return R.string.decreases_amount_infected_during_epidemy;
        }else if (build instanceof Sport.Build) {
            return R.string.affects_position_rate;
        }else {
            return R.string.increases_rate_president;
        }
    }

    /**
     * Returns the string ID of a ministry's position-rate text. INFRASTRUCTURE and EDUCATION
     * return the same educational-level string. POLICE is stacked with default, so every ministry
     * without a case, such as FOREIGN, DEFENCE or DISASTERS, gets the security-level text.
     */
    public static int getRatePositionInfo(Ministries type) {
        switch (type){
            case INFRASTRUCTURE:
                return R.string.position_state_due_educational_level;
            case POLICE:
            default:
                return R.string.position_state_due_security_level;
            case HEALTH:
                return R.string.position_state_due_level_health;
            case SCIENCE:
                return R.string.position_state_due_level_of_innovations;
            case SPORT:
                return R.string.position_rate_sporting_countries;
            case EDUCATION:
                return R.string.position_state_due_educational_level;
            case HOUSE_COMMUNAL:
                return R.string.position_state_due_quality_house_stock;
        }
    }

    /**
     * Unlike the other lookups, this returns resolved text rather than a resource ID, fetching
     * each string through GameEngineController.getString. DISASTERS has no case and takes the
     * infrastructure text through the stacked default. SPORT reuses the same resource that
     * getBuildInfo returns for Sport.Build.
     */
    public static String getInfoString(Ministries type) {
        switch (type){
            case INFRASTRUCTURE:
            default:
                return GameEngineController.getString(R.string.impact_ministry_of_infrastructure);
            case POLICE:
                return GameEngineController.getString(R.string.impact_police);
            case HEALTH:
                return GameEngineController.getString(R.string.impact_ministry_of_health);
            case SCIENCE:
                return GameEngineController.getString(R.string.impact_science_and_research);
            case SPORT:
                return GameEngineController.getString(R.string.affects_position_rate);
            case EDUCATION:
                return GameEngineController.getString(R.string.impact_ministry_of_education);
            case FOREIGN:
                return GameEngineController.getString(R.string.impact_ministry_of_foreign_affairs);
            case CULTURE:
                return GameEngineController.getString(R.string.impact_ministry_of_culture);
            case NATIONAL_GUARD:
                return GameEngineController.getString(R.string.impact_national_guard);
            case SECURITY:
                return GameEngineController.getString(R.string.impact_security_service);
            case DEFENCE:
                return GameEngineController.getString(R.string.impact_ministry_of_defence);
            case ENVIRONMENT:
                return GameEngineController.getString(R.string.info_message_environment);
            // Joins two resources, adding a period after each and a newline between them: texts
            // "A" and "B" become "A.\nB.". The two resources should therefore not end with their
            // own period, or the result shows two.
            case HOUSE_COMMUNAL:
                return GameEngineController.getString(R.string.improve_housing_lvel_state) + ".\n" +
                        GameEngineController.getString(R.string.description_red_indicates_number_of_buildings) + ".";
        }
    }

    /**
     * Routes a building enum to the private overload for its family and returns that building's
     * drawable or title. Each branch casts to the concrete type, which makes Java's overload
     * resolution choose the matching private method at compile time instead of calling this Enum
     * version again. The final else casts to Science.Build without a test: a Science.Build is
     * handled, any other unlisted enum throws ClassCastException, and null passes the cast and
     * then throws NullPointerException in the Science switch.
     */
    public static int getProductionMinistry(Enum buildType, boolean isIcon) {
        if (buildType instanceof Infrastructure.Build) {
            return getProductionMinistry((Infrastructure.Build)buildType, isIcon);
        }else if (buildType instanceof Education.Build) {
            return getProductionMinistry((Education.Build) buildType, isIcon);
        }else if (buildType instanceof Police.Build) {
            return getProductionMinistry((Police.Build) buildType, isIcon);
        }else if (buildType instanceof Sport.Build) {
            return getProductionMinistry((Sport.Build) buildType, isIcon);
        }else if (buildType instanceof HouseCommunal.Build) {
            return getProductionMinistry((HouseCommunal.Build) buildType, isIcon);
        }else if (buildType instanceof Health.Build) {
            return getProductionMinistry((Health.Build) buildType, isIcon);
        }else {
            return getProductionMinistry((Science.Build) buildType, isIcon);
        }
    }

    /**
     * Maps infrastructure buildings to their pairs. Any constant not named below, which gives no
     * case of its own, falls to the airport pair.
     */
    private static int getProductionMinistry(Infrastructure.Build build, boolean isIcon) {
        switch (build) {
            default:
                if (isIcon) {
                    return R.drawable.ic_build_ministry_airport;
                }else {
                    return R.string.airport;
                }
            case RAILWAY_ROAD:
                if (isIcon) {
                    return R.drawable.ic_build_ministry_railway_line;
                }else {
                    return R.string.railway_main_line;
                }
            case SEA_PORT:
                if (isIcon) {
                    return R.drawable.ic_build_ministry_port;
                }else {
                    return R.string.harbor;
                }
            case CAR_ROAD:
                if (isIcon) {
                    return R.drawable.ic_build_ministry_highway;
                }else {
                    return R.string.motor_road;
                }
            case BIKE_ROAD:
                if (isIcon) {
                    return R.drawable.ic_build_ministry_cycle_path;
                }else {
                    return R.string.bicycle_track;
                }
            case SPACE_PORT:
                if (isIcon) {
                    return R.drawable.ic_build_ministry_spaceport;
                }else {
                    return R.string.spaceport;
                }
        }
    }

    /**
     * Maps education buildings to their pairs. Any constant not named below falls to the school
     * pair.
     */
    private static int getProductionMinistry(Education.Build build, boolean isIcon) {
        switch (build) {
            default:
                if (isIcon) {
                    return R.drawable.ic_build_ministry_school;
                }else {
                    return R.string.school;
                }
            case UNIVERSITY:
                if (isIcon) {
                    return R.drawable.ic_build_ministry_university;
                }else {
                    return R.string.higher_educational_establishment;
                }
            case NURSERY_SCHOOL:
                if (isIcon) {
                    return R.drawable.ic_build_ministry_kindergarten;
                }else {
                    return R.string.child_care_center;
                }
        }
    }

    /**
     * Maps police buildings to their pairs. Any constant not named below falls to the car park
     * pair.
     */
    private static int getProductionMinistry(Police.Build build, boolean isIcon) {
        switch (build) {
            default:
                if (isIcon) {
                    return R.drawable.ic_build_ministry_car_park;
                }else {
                    return R.string.car_fleet;
                }
            case POLICE_DEPARTMENT:
                if (isIcon) {
                    return R.drawable.ic_build_ministry_police_station;
                }else {
                    return R.string.police_department;
                }
            case POLICE_ACADEMY:
                if (isIcon) {
                    return R.drawable.ic_build_ministry_police_academy;
                }else {
                    return R.string.police_academy;
                }
        }
    }

    /**
     * Maps sport buildings to their pairs. Any constant not named below falls to the rink pair.
     */
    private static int getProductionMinistry(Sport.Build build, boolean isIcon) {
        switch (build) {
            default:
                if (isIcon) {
                    return R.drawable.ic_build_ministry_rink;
                }else {
                    return R.string.rink;
                }
            case SWIMMING_POOL:
                if (isIcon) {
                    return R.drawable.ic_build_ministry_pool;
                }else {
                    return R.string.swimming_pool;
                }
            case STADIUM:
                if (isIcon) {
                    return R.drawable.ic_build_ministry_stadium;
                }else {
                    return R.string.stadium;
                }
        }
    }

    /**
     * Maps housing buildings to their pairs. Any constant not named below falls to the house pair,
     * whose drawable is also the HOUSE_COMMUNAL ministry icon in the two-argument
     * getDepartmentRes.
     */
    private static int getProductionMinistry(HouseCommunal.Build build, boolean isIcon) {
        switch (build) {
            default:
                if (isIcon) {
                    return R.drawable.ic_build_ministry_house;
                }else {
                    return R.string.house;
                }
            case APARTMENT_HOUSE:
                if (isIcon) {
                    return R.drawable.ic_build_ministry_high_rise_building;
                }else {
                    return R.string.multidwelling_unit;
                }
            case DISREPAIR_HOUSE:
                if (isIcon) {
                    return R.drawable.ic_build_ministry_emergency_building;
                }else {
                    return R.string.critical_condition;
                }
        }
    }

    /**
     * Maps health buildings to their pairs. Any constant not named below falls to the hospital
     * pair.
     */
    private static int getProductionMinistry(Health.Build build, boolean isIcon) {
        switch (build) {
            default:
                if (isIcon) {
                    return R.drawable.ic_build_ministry_hospital;
                }else {
                    return R.string.hospital;
                }
            case AMBULATORY:
                if (isIcon) {
                    return R.drawable.ic_build_ministry_clinic;
                }else {
                    return R.string.ambulance_station;
                }
            case SOCIAL_CENTER:
                if (isIcon) {
                    return R.drawable.ic_build_ministry_social_center;
                }else {
                    return R.string.social_center;
                }
        }
    }

    /**
     * Maps science buildings to their pairs. The getProductionMinistry dispatcher also sends every
     * unrecognised family here, so this overload is where a mismatched cast surfaces. Any
     * Science.Build constant not named below gets the laboratory pair.
     */
    private static int getProductionMinistry(Science.Build build, boolean isIcon) {
        switch (build) {
            default:
                if (isIcon) {
                    return R.drawable.ic_build_ministry_laboratory;
                }else {
                    return R.string.laboratory;
                }
            case RESEARCH_UNIVERSITY:
                if (isIcon) {
                    return R.drawable.ic_build_ministry_research_university;
                }else {
                    return R.string.research_university;
                }
            case RESEARCH_CENTER:
                if (isIcon) {
                    return R.drawable.ic_build_ministry_research_center;
                }else {
                    return R.string.research_center;
                }
        }
    }

    /**
     * Resolves one row of a statistics view from three families. Police.Statistic goes to its own
     * mapper, and Sport.Departments reuses the sport department mapper, so a sport's statistic row
     * shows the same icon and title as the department. Anything else is cast to
     * Environment.Statistic: other enum types throw ClassCastException there, and null passes the
     * cast and then throws NullPointerException in the environment switch.
     */
    public static int getStatisticType(Enum type, boolean isIcon) {
        if (type instanceof Police.Statistic) {
            return getPoliceStatistics((Police.Statistic) type, isIcon);
        } else if (type instanceof Sport.Departments) {
            return getSportDepartmentRes((Sport.Departments) type, isIcon);
        }else {
            return getEnvironmentStatistics((Environment.Statistic) type, isIcon);
        }
    }

    /**
     * Maps police statistics to their pairs. Here the default is written last and covers any
     * constant not named above with the per-100,000 yearly crime count pair.
     */
    private static int getPoliceStatistics(Police.Statistic statistics, boolean isIcon) {
        switch (statistics) {
            case HOOLIGANISM:
                if (isIcon) {
                    return R.drawable.statistic_hooliganism;
                }else {
                    return R.string.disorderly_conduct;
                }
            case THEFT:
                if (isIcon) {
                    return R.drawable.statistic_thefts;
                }else {
                    return R.string.thefts;
                }
            case FRAUD:
                if (isIcon) {
                    return R.drawable.statistic_fraud;
                }else {
                    return R.string.fraud;
                }
            case KIDNAPPING:
                if (isIcon) {
                    return R.drawable.statistic_kidnapping;
                }else {
                    return R.string.kidnapping;
                }
            case CARJACKING:
                if (isIcon) {
                    return R.drawable.statistic_car_theft;
                }else {
                    return R.string.hijacks;
                }
            case ROAD_ACCIDENTS:
                if (isIcon) {
                    return R.drawable.statistic_car_accidents;
                }else {
                    return R.string.number_traffic_accidents;
                }
            case PREMEDITATED_MURDER:
                if (isIcon) {
                    return R.drawable.statistic_killing;
                }else {
                    return R.string.premediated_murder;
                }
            default:
                if (isIcon) {
                    return R.drawable.statistic_crimes;
                }else {
                    return R.string.number_crimes_in_a_year_per_100_000;
                }
        }
    }

    /**
     * Maps environment statistics to their pairs. The default is written last, so any constant
     * without a case, including one added later, shows the wastewater discharge pair.
     */
    private static int getEnvironmentStatistics(Environment.Statistic statistic, boolean isIcon) {
        switch (statistic) {
            case WATER_POLLUTION:
                return isIcon
                        ? R.drawable.ic_statistics_water_pollution
                        : R.string.surface_water_contamination;
            case WATER_LOSS:
                return isIcon
                        ? R.drawable.ic_statistics_water_loss
                        : R.string.water_losses;
            case DRINK_QUALITY:
                return isIcon
                        ? R.drawable.ic_statistics_water_quality
                        : R.string.quality_water;
            case RIVERS_DEATH:
                return isIcon
                        ? R.drawable.ic_statistics_river_death
                        : R.string.mass_mortality_minor_rivers;
            case SEA_LEVEL:
                return isIcon
                        ? R.drawable.ic_statistics_pollution_seas
                        : R.string.sea_contamination_level;
            case POACHING_LEVEL:
                return isIcon
                        ? R.drawable.ic_statistics_poaching
                        : R.string.poaching_level;
            case HOUSEHOLD_WASTE:
                return isIcon
                        ? R.drawable.ic_statistics_household_waste
                        : R.string.amount_domestic_waste;
            default:
                return isIcon
                        ? R.drawable.ic_statistics_wastewater_discharge
                        : R.string.spillover_polluted_wastewater;
        }
    }

}
