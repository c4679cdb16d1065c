/*
 * Answers per-type questions for the battle code with switches over TypeObjects: starting health,
 * steps per turn, and the animation ids for walking, death, wound and attack.
 * getMapTypeByCountryId picks a terrain from a table indexed by country id. Health values are
 * literals inside the switch, while step counts are read from the mutable statics at each call, so
 * writing PanzerSteps and the others changes what every later caller gets. Each animation getter
 * has its own marker for a type without that animation, so callers have to check the result
 * against the matching marker.
 */
package com.garvavo.modernage.libgdx;

import com.garvavo.modernage.enums.MapType;
import com.garvavo.modernage.enums.TypeObjects;

/**
 * Shared tuning of the 3D battle map and its units. Non-final statics here can be changed at runtime and affect every
 * reader.
 */
public class Map3DConstants {
    /**
     * Set on slow devices: instances are then culled only while the cache is rebuilt and the
     * labels keep their state.
     */
    public static boolean isLowFPS = false;
    /**
     * Not final, unlike the cell sizes below, so any writer changes the angle every later reader
     * sees.
     */
    public static float CAMERA_ANGLE = -75.5f;
    /**
     * Cells are square, 400 units on each side, so the two constants stay interchangeable only
     * while they are equal.
     */
    public static final float CELLS_WIDTH = 400;
    public static final float CELL_LENGTH = 400;
    public static final float coef = 0.75f;
    public static final float coefHill = 0.8f;
    public static final float coefBoat = 2.0f;
    public static final float coefSwordsman = 1f;
    public static final float coefSiegeWeapon = 1.4f;
    public static final float coefRider = 1.3f;
    public static final float coefTree = 0.4f;
    // просчет конвертации локации (зум экрана)
    public static final float MAXIMUM_ZOOM = 1050f;
    public static final float MINIMUM_ZOOM = 2640f;
    /**
     * Starts at 0 and is not derived here from the two bounds; their midpoint would be (1050 +
     * 2640) / 2 = 1845.
     */
    public static float HALF_VALUE_ZOOM = 0f;
    public static final int BORDER_COUNT = 2;
    /**
     * Has no initialiser, so it starts at 0, as Key does below.
     */
    public static int ID_INSTANCED;
    /**
     * The bounds span 4000 units along x (-2000 to 2000) and 3700 along z (-1200 to 2500); the z
     * range is not centred on zero, and all four can be rewritten at runtime.
     */
    public static float topZ = -1200;
    public static float bottomZ = 2500;
    public static float leftX = -2000;
    public static float rightX = 2000;
    /**
     * Holds a key name, not a boolean, despite the "is" prefix.
     */
    public static String isButtonStart = "isButtonStartPressed";
    public static int Key;
    public static final int COUNT_CELLS_HEIGHT = 10;
    public static final int COUNT_CELLS_WIDTH = 18;
    public static float YArrow = 250f;
    /**
     * The two lake modes swap their counts: mode one is 1 vertical by 2 horizontal, mode two is 2
     * vertical by 1 horizontal.
     */
    public static final int COUNT_VERTICAL_LAKE_MODE_ONE = 1;
    public static final int COUNT_VERTICAL_LAKE_MODE_TWO = 2;
    public static final int COUNT_HORIZONTAL_LAKE_MODE_ONE = 2;
    public static final int COUNT_HORIZONTAL_LAKE_MODE_TWO = 1;
    public static final int COUNT_HORIZONTAL_HILL = 1;
    public static final int COUNT_VERTICAL_HILL = 1;
    /**
     * Step budgets read by getStepsByType on every call, so a runtime change shows up on the next
     * lookup.
     */
    public static int PanzerSteps = 6;
    public static int InfantrymanSteps = 4;
    public static int CatapultSteps = 2;
    public static int BomberSteps = 1;
    public static int BoatSteps = 1;
    public static int SubmarineSteps = 1;

    /**
     * Bits 9 and 8 (512 and 256) do not overlap, so the two flags can be combined in one short
     * mask and still tested apart.
     */
    public static final short OBJECT_FLAG = 1 << 9;
    public static final short GROUND_FLAG = 1 << 8;

    /**
     * Starting health per unit type, e.g. Panzer gives 250; any type without a case, such as Core,
     * gives -1, which callers must not treat as real health.
     */
    public static int getHealthByType(TypeObjects object) {
        int result;
        switch (object) {
            case Bomber:
                result = 400;
                break;
            case Infantryman:
                result = 5;
                break;
            case Siege_Weapon:
                result = 50;
                break;
            case Panzer:
                result = 250;
                break;
            case Boat:
                result = 1500;
                break;
            case Submarine:
                result = 900;
                break;
            default:
                result = -1;
                break;
        }
        return result;
    }

    /**
     * Returns the current value of the matching mutable step field; types without a case get 0
     * steps.
     */
    public static int getStepsByType(TypeObjects object) {
        int result;
        switch (object) {
            case Bomber:
                result = BomberSteps;
                break;
            case Infantryman:
                result = InfantrymanSteps;
                break;
            case Siege_Weapon:
                result = CatapultSteps;
                break;
            case Panzer:
                result = PanzerSteps;
                break;
            case Boat:
                result = BoatSteps;
                break;
            case Submarine:
                result = SubmarineSteps;
                break;
            default:
                result = 0;
                break;
        }
        return result;
    }

    /**
     * Bomber, Siege_Weapon and Panzer share "Armature|walking"; Boat returns "none" and unlisted
     * types return "----", two different markers for no walk animation.
     */
    public static String getAnimationWalkId(TypeObjects object) {
        String result;
        switch (object) {
            case Bomber:
                result = "Armature|walking";
                break;
            case Infantryman:
                result = "metarig|walking";
                break;
            case Siege_Weapon:
                result = "Armature|walking";
                break;
            case Panzer:
                result = "Armature|walking";
                break;
            case Boat:
                result = "none";
                break;
            case Submarine:
                result = "horse|walking";
                break;
            default:
                result = "----";
                break;
        }
        return result;
    }

    /**
     * Core and any unlisted type give null, so the result must be null-checked before it is used
     * as an animation id.
     */
    public static String getAnimationDeadId(TypeObjects object) {
        String result;
        switch (object) {
            case Bomber:
                result = "attack|death";
                break;
            case Infantryman:
                result = "metarig|death";
                break;
            case Siege_Weapon:
                result = "Armature|death";
                break;
            case Panzer:
                result = "Armature|death";
                break;
            case Boat:
                result = "Armature|death";
                break;
            case Submarine:
                result = "Armature.001|death";
                break;
            case Core:
            default:
                result = null;
                break;
        }
        return result;
    }

    /**
     * Unlisted types give an empty string here, unlike the null of the death lookup and the "none"
     * of the walk and attack lookups.
     */
    public static String getAnimationWoundId(TypeObjects object) {
        String result;
        switch (object) {
            case Bomber:
                result = "attack|wound";
                break;
            case Infantryman:
                result = "metarig|wound";
                break;
            case Siege_Weapon:
                result = "Armature|wound";
                break;
            case Panzer:
                result = "Armature|wound";
                break;
            case Boat:
                result = "Armature|wound";
                break;
            case Submarine:
                result = "Armature.001|wound";
                break;
            default:
                result = "";
                break;
        }
        return result;
    }

    /**
     * Only Infantryman, Panzer, Siege_Weapon and Boat have an attack id; Bomber, Submarine, Core
     * and any other type fall through to "none".
     */
    public static String getAnimationAttackId(TypeObjects object, boolean isAttacking) {
        String result;
        switch (object) {
            case Infantryman:
                result = "metarig|attack";
                break;
            case Panzer:
                result = "Armature|attack";
                break;
            case Siege_Weapon:
                result = "Armature|attack";
                break;
            case Boat:
                result = "Armature|attack";
                break;
            case Bomber:
            case Submarine:
            case Core:
            default:
                result = "none";
                break;
        }

        return result;
    }

    public static MapType getMapTypeByCountryId(int countryId) {
        // An id past the last index of the table falls back to the first entry, so it maps to
        // EUROPE; ids inside the range index the table directly.
        if (countryId > (mapTypes.length - 1)) {
            return mapTypes[0];
        } else {
            return mapTypes[countryId];
        }
    }

    //Поверхность по странам
    private static final MapType[] mapTypes = {
            MapType.EUROPE, MapType.EUROPE, MapType.EUROPE, MapType.EUROPE, MapType.EUROPE,
            MapType.EUROPE, MapType.EUROPE, MapType.EUROPE, MapType.WINTER, MapType.EUROPE,
            MapType.EUROPE, MapType.EUROPE, MapType.DESERT, MapType.DESERT, MapType.EUROPE,
            MapType.DESERT, MapType.EUROPE, MapType.EUROPE, MapType.DESERT, MapType.DESERT,
            MapType.EUROPE, MapType.EUROPE, MapType.EUROPE, MapType.EUROPE, MapType.EUROPE,
            MapType.EUROPE, MapType.EUROPE, MapType.EUROPE, MapType.DESERT, MapType.EUROPE,
            MapType.DESERT, MapType.EUROPE, MapType.EUROPE, MapType.EUROPE, MapType.DESERT,
            MapType.DESERT, MapType.EUROPE, MapType.DESERT, MapType.EUROPE, MapType.DESERT,
            MapType.EUROPE, MapType.EUROPE, MapType.DESERT, MapType.EUROPE, MapType.EUROPE,
            MapType.DESERT, MapType.DESERT, MapType.DESERT, MapType.WINTER, MapType.DESERT,
            MapType.EUROPE, MapType.DESERT, MapType.EUROPE, MapType.EUROPE, MapType.EUROPE,
            MapType.EUROPE, MapType.EUROPE, MapType.EUROPE, MapType.EUROPE, MapType.DESERT,
            MapType.EUROPE, MapType.DESERT, MapType.DESERT, MapType.EUROPE, MapType.EUROPE,
            MapType.EUROPE, MapType.DESERT, MapType.DESERT, MapType.EUROPE, MapType.EUROPE,
            MapType.DESERT, MapType.EUROPE, MapType.EUROPE, MapType.DESERT, MapType.EUROPE,
            MapType.EUROPE, MapType.EUROPE, MapType.DESERT, MapType.EUROPE, MapType.EUROPE,
            MapType.DESERT, MapType.EUROPE, MapType.EUROPE, MapType.EUROPE, MapType.EUROPE,
            MapType.EUROPE, MapType.WINTER, MapType.EUROPE, MapType.EUROPE, MapType.DESERT,
            MapType.DESERT, MapType.EUROPE, MapType.DESERT, MapType.DESERT, MapType.EUROPE,
            MapType.EUROPE, MapType.EUROPE, MapType.EUROPE, MapType.EUROPE, MapType.DESERT,
            MapType.EUROPE, MapType.EUROPE, MapType.EUROPE, MapType.EUROPE, MapType.EUROPE,
            MapType.DESERT, MapType.EUROPE, MapType.EUROPE, MapType.DESERT, MapType.DESERT,
            MapType.DESERT, MapType.WINTER, MapType.WINTER, MapType.EUROPE, MapType.EUROPE,
            MapType.WINTER, MapType.DESERT, MapType.DESERT, MapType.EUROPE, MapType.DESERT,
            MapType.EUROPE, MapType.EUROPE, MapType.EUROPE, MapType.EUROPE, MapType.EUROPE,
            MapType.DESERT, MapType.DESERT, MapType.DESERT, MapType.EUROPE, MapType.EUROPE,
            MapType.DESERT, MapType.EUROPE, MapType.EUROPE, MapType.EUROPE, MapType.EUROPE,
            MapType.DESERT, MapType.EUROPE, MapType.EUROPE, MapType.EUROPE, MapType.DESERT,
            MapType.DESERT, MapType.DESERT, MapType.DESERT, MapType.EUROPE, MapType.EUROPE,
            MapType.DESERT, MapType.EUROPE, MapType.EUROPE, MapType.EUROPE, MapType.EUROPE,
            MapType.DESERT, MapType.DESERT, MapType.DESERT, MapType.EUROPE, MapType.EUROPE,
            MapType.EUROPE, MapType.EUROPE, MapType.DESERT, MapType.EUROPE, MapType.EUROPE,
            MapType.EUROPE, MapType.EUROPE, MapType.EUROPE, MapType.EUROPE, MapType.EUROPE,
            MapType.EUROPE, MapType.EUROPE, MapType.EUROPE, MapType.EUROPE, MapType.EUROPE,
            MapType.EUROPE, MapType.EUROPE, MapType.EUROPE, MapType.WINTER, MapType.EUROPE,
            MapType.EUROPE, MapType.EUROPE, MapType.EUROPE, MapType.EUROPE, MapType.EUROPE,
            MapType.EUROPE
    };
}
