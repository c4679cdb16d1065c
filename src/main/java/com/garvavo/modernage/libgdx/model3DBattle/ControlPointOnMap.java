package com.garvavo.modernage.libgdx.model3DBattle;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.garvavo.modernage.enums.Position;
import com.garvavo.modernage.enums.TypeObjects;

/**
 * Where the units of a detachment stand on a cell, and which way a unit turned in a direction
 * faces. One unit stands in the middle of the cell, two side by side across the facing, three in
 * a wedge with the first in front.
 */
public class ControlPointOnMap {
    private static ControlPointOnMap instance;

    public static synchronized ControlPointOnMap ourInstance() {
        if (instance == null) {
            instance = new ControlPointOnMap();
        }
        return instance;
    }

    /**
     * The point of unit number (0-based) of a detachment of count units of the type that stands on
     * the cell facing direction.
     */
    public Vector3 getControlPointUnits(Position direction, int number, Cell cell, int count, TypeObjects type) {
        float forward;
        float side;
        if (count <= 1) {
            forward = 0;
            side = 0;
        } else if (count == 2) {
            forward = 0;
            side = number == 0 ? -90 : 90;
        } else {
            forward = number == 0 ? 70 : -60;
            side = number == 0 ? 0 : number == 1 ? -110 : 110;
        }
        Vector2 facing = getFacing(direction);
        float centerX = cell.getX() + (cell.getX2() - cell.getX()) / 2f;
        float centerZ = cell.getZ() + (cell.getZ2() - cell.getZ()) / 2f;
        // the side axis is the facing turned a quarter to the right (x, z) -> (-z, x)
        return new Vector3(centerX + facing.x * forward - facing.y * side,
                cell.getY() + getHeight(type),
                centerZ + facing.y * forward + facing.x * side);
    }

    /**
     * The turn (degrees about the vertical axis) of a unit facing direction; the same for every
     * type, whose models all look along +z.
     */
    public float getDegreesByDirection(Position direction, TypeObjects type) {
        Vector2 facing = getFacing(direction);
        // a model looks along +z when not turned; a turn by a about y makes it look along (sin a, cos a)
        return MathUtils.atan2(facing.x, facing.y) * MathUtils.radiansToDegrees;
    }

    /** The unit vector (x, z) a detachment faces in the direction (the bot's side is on +x). */
    private Vector2 getFacing(Position direction) {
        if (direction == null) {
            return new Vector2(1, 0);
        }
        switch (direction) {
            case LEFT:
            case VERTICAL_LEFT:
                return new Vector2(-1, 0);
            case TOP:
            case HORIZONTAL_TOP:
                return new Vector2(0, -1);
            case DOWN:
            case BOTTOM:
            case HORIZONTAL_DOWN:
                return new Vector2(0, 1);
            case DIAGONAL_TOP_LEFT:
                return new Vector2(-1, -1).nor();
            case DIAGONAL_TOP_RIGHT:
                return new Vector2(1, -1).nor();
            case DIAGONAL_DOWN_LEFT:
                return new Vector2(-1, 1).nor();
            case DIAGONAL_DOWN_RIGHT:
                return new Vector2(1, 1).nor();
            case RIGHT:
            case VERTICAL_RIGHT:
            default:
                return new Vector2(1, 0);
        }
    }

    /** The height units of the type stand (or fly) at over the ground. */
    private float getHeight(TypeObjects type) {
        switch (type) {
            case Infantryman:
                return 110;
            case Panzer:
                return 40;
            case Siege_Weapon:
                return 50;
            case Bomber:
                return 700;
            default:
                return 5;
        }
    }
}
