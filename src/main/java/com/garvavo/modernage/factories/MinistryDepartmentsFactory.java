/*
 * Holds integer prices for each ministry's departments and builds a name-to-price map for one
 * ministry. getPricesForDepartment asks MinistriesController for that ministry's department enum
 * constants and reads each price from the constant itself through the Price interface, keyed by
 * the constant's name. The private int fields follow a MINISTRY_DEPARTMENT_PRICE naming pattern,
 * so getField can read any of them by building that name.
 */
package com.garvavo.modernage.factories;

import com.garvavo.modernage.controllers.MinistriesController;
import com.garvavo.modernage.enums.MinistriesType;
import com.garvavo.modernage.interfaces.Price;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MinistryDepartmentsFactory {

    /**
     * Department prices, one group per ministry. Each name is the ministry prefix, the department,
     * then _PRICE, and every group ends with a MATERIAL entry. As instance fields they are
     * reachable through getField with this object as the target.
     */
    private final int INFRASTRUCTURE_AUTO_PRICE = 100;
    private final int INFRASTRUCTURE_RAILWAY_PRICE = 80;
    private final int INFRASTRUCTURE_MARITIME_PRICE = 60;
    private final int INFRASTRUCTURE_RIVER_PRICE = 35;
    private final int INFRASTRUCTURE_AIR_PRICE = 65;
    private final int INFRASTRUCTURE_PIPELINE_PRICE = 30;
    private final int INFRASTRUCTURE_MILITARY_PRICE = 100;
    private final int INFRASTRUCTURE_INFO_PRICE = 35;
    private final int INFRASTRUCTURE_NETWORKS_PRICE = 35;
    private final int INFRASTRUCTURE_MATERIAL_PRICE = 100;

    private final int HEALTH_POLYCLINICS_PRICE = 80;
    private final int HEALTH_HOSPITALS_PRICE = 100;
    private final int HEALTH_SANATORIUMS_PRICE = 40;
    private final int HEALTH_CANCER_PRICE = 35;
    private final int HEALTH_VACCINES_PRICE = 20;
    private final int HEALTH_FREE_MEDICINES_PRICE = 80;
    private final int HEALTH_EQUIPMENT_PRICE = 50;
    private final int HEALTH_MATERIAL_PRICE = 75;

    private final int EDUCATION_PRESCHOOL_PRICE = 50;
    private final int EDUCATION_ELEMENTARY_PRICE = 100;
    private final int EDUCATION_SECONDARY_PRICE = 125;
    private final int EDUCATION_HIGHER_PRICE = 80;
    private final int EDUCATION_POSTGRADUATE_PRICE = 50;
    private final int EDUCATION_SCHOLARSHIPS_PRICE = 75;
    private final int EDUCATION_TUTORIALS_PRICE = 25;
    private final int EDUCATION_MATERIAL_PRICE = 100;

    private final int FOREIGN_FOREIGN_PRICE = 30;
    private final int FOREIGN_REPRESENTATIVE_PRICE = 30;
    private final int FOREIGN_INTERNATIONAL_ACTIVITY_PRICE = 25;
    private final int FOREIGN_RELATIONS_PRICE = 5;
    private final int FOREIGN_INTERNATIONAL_PROTECTION_PRICE = 10;
    private final int FOREIGN_IMMIGRATION_PRICE = 20;
    private final int FOREIGN_CITIZEN_PROTECTION_PRICE = 20;
    private final int FOREIGN_MATERIAL_PRICE = 50;

    private final int CULTURE_THEATRES_PRICE = 20;
    private final int CULTURE_CINEMAS_PRICE = 20;
    private final int CULTURE_LIBRARIES_PRICE = 15;
    private final int CULTURE_MUSEUMS_PRICE = 15;
    private final int CULTURE_MASS_MEDIA_PRICE = 15;
    private final int CULTURE_PUBLISHING_PRICE = 10;
    private final int CULTURE_PARKS_PRICE = 10;
    private final int CULTURE_GALLERIES_PRICE = 15;
    private final int CULTURE_MATERIAL_PRICE = 25;

    /**
     * Every science department costs 50; only the MATERIAL entry differs, at 100.
     */
    private final int SCIENCE_POWER_PRICE = 50;
    private final int SCIENCE_FUEL_PRICE = 50;
    private final int SCIENCE_FERROUS_PRICE = 50;
    private final int SCIENCE_NON_FERROUS_PRICE = 50;
    private final int SCIENCE_CHEMICAL_PRICE = 50;
    private final int SCIENCE_MECHANICAL_PRICE = 50;
    private final int SCIENCE_PULP_AND_PAPER_PRICE = 50;
    private final int SCIENCE_LIGHT_PRICE = 50;
    private final int SCIENCE_FOOD_PRICE = 50;
    private final int SCIENCE_MILITARY_PRICE = 50;
    private final int SCIENCE_MATERIAL_PRICE = 100;

    private final int POLICE_CRIMINAL_PRICE = 30;
    private final int POLICE_PATROL_PRICE = 30;
    private final int POLICE_SPECIAL_PRICE = 25;
    private final int POLICE_PRESIDENTIAL_PRICE = 15;
    private final int POLICE_MATERIAL_PRICE = 50;

    private final int NATIONAL_GUARD_MANAGEMENT_PRICE = 30;
    private final int NATIONAL_GUARD_ENGINEERING_PRICE = 20;
    private final int NATIONAL_GUARD_AVIATION_PRICE = 35;
    private final int NATIONAL_GUARD_INTELLIGENCE_PRICE = 25;
    private final int NATIONAL_GUARD_CONNECTION_PRICE = 25;
    private final int NATIONAL_GUARD_ENVIRONMENTAL_PRICE = 20;
    private final int NATIONAL_GUARD_ARMAMENT_PRICE = 60;
    private final int NATIONAL_GUARD_MATERIAL_PRICE = 40;

    private final int SECURITY_MILITARY_PRICE = 50;
    private final int SECURITY_ESPIONAGE_PRICE = 40;
    private final int SECURITY_COUNTERINTELLIGENCE_PRICE = 40;
    private final int SECURITY_SABOTAGE_PRICE = 30;
    private final int SECURITY_CRYPTOGRAPHY_PRICE = 15;
    private final int SECURITY_COUNTER_TERRORISM_PRICE = 20;
    private final int SECURITY_TRAINING_PRICE = 35;
    private final int SECURITY_SPECIAL_FORCES_PRICE = 20;
    private final int SECURITY_MATERIAL_PRICE = 50;

    /**
     * Defence holds the largest values of all groups: ARMAMENT at 300 and GROUND_FORCES at 200.
     */
    private final int DEFENCE_MANAGEMENT_PRICE = 100;
    private final int DEFENCE_GROUND_FORCES_PRICE = 200;
    private final int DEFENCE_ANTI_AIRCRAFT_PRICE = 100;
    private final int DEFENCE_TROOPS_PRICE = 80;
    private final int DEFENCE_AVIATION_PRICE = 110;
    private final int DEFENCE_NAVY_PRICE = 150;
    private final int DEFENCE_ROCKET_PRICE = 75;
    private final int DEFENCE_SPECIAL_OPERATIONS_FORCES_PRICE = 50;
    private final int DEFENCE_INTELLIGENCE_PRICE = 55;
    private final int DEFENCE_CONNECTION_PRICE = 65;
    private final int DEFENCE_ENGINEERING_PRICE = 50;
    private final int DEFENCE_ENVIRONMENTAL_PRICE = 40;
    private final int DEFENCE_RADIATION_PRICE = 50;
    private final int DEFENCE_ARMAMENT_PRICE = 300;
    private final int DEFENCE_MATERIAL_PRICE = 150;

    /**
     * Every constant in the returned list must implement Price, or the cast below throws
     * ClassCastException. Two constants with the same name leave only the later price in the map,
     * and the HashMap keeps no order. An empty list gives an empty map.
     */
    public Map<String, Integer> getPricesForDepartment(MinistriesType.Ministries ministry) {
        // The map values come from each constant's own getPrice, not from the fields declared in
        // this class.
        List<Enum> enums = MinistriesController.getDepartmentEnumList(ministry);

        Map<String, Integer> result = new HashMap<>();

        for (Enum e : enums) {
            result.put(e.name(), ((Price) e).getPrice());
        }

        return result;
    }

    /**
     * Reads an int field of this object by its exact name; for example,
     * getField("DEFENCE_ARMAMENT_PRICE") returns 300. The lookup uses the runtime class and only
     * the fields it declares itself, so on a subclass instance these names are not found. An
     * unknown name throws NoSuchFieldException, and a field whose type cannot widen to int makes
     * getInt throw IllegalArgumentException.
     */
    private int getField(String name) throws IllegalAccessException, NoSuchFieldException {
        Field field = this.getClass().getDeclaredField(name);
        field.setAccessible(true);

        return field.getInt(this);
    }
}
