/*
 * Boat unit on the 3D battle map, carrying hit points, a strength value, a separate core object
 * and a target point for that core. The constructor sizes its bounding volume, builds an
 * untextured dark-grey core and applies the boat texture; the other members are plain accessors.
 */
package com.garvavo.modernage.libgdx.model3DBattle;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.garvavo.modernage.enums.TypeObjects;
import com.garvavo.modernage.factories.TextureFactory;
import com.garvavo.modernage.libgdx.Map3DConstants;

public class Boat extends Objects {
    private Objects core;
    private int hp;
    private int strength;
    /**
     * Stays null until setTargetCore is called.
     */
    private Vector3 targetCore;

    public Vector3 getTargetCore() {
        return targetCore;
    }

    public void setTargetCore(Vector3 targetCore) {
        this.targetCore = targetCore;
    }

    public Boat(TypeObjects typeObjects, Matrix4 transform, Cell cell, InstancedInfo instancedInfo) {
        super(typeObjects, transform, cell, instancedInfo);
        // Center and dimensions come from the computed bounds, and radius is half the box
        // diagonal: dimensions (3, 4, 0) give length 5 and radius 2.5.
        calculateBoundingBox(bounds);

        bounds.getCenter(center);
        bounds.getDimensions(dimensions);
        radius = dimensions.len() / 2f;

        core = new Objects(TypeObjects.Core);
        // The core keeps only a flat dark-grey diffuse colour, with its diffuse texture and
        // emissive attributes removed.
        core.materials.first().set(ColorAttribute.createDiffuse(Color.DARK_GRAY));
        core.materials.first().remove(TextureAttribute.Diffuse);
        core.materials.first().remove(ColorAttribute.Emissive);

        // Starts at 1500 hp from Map3DConstants; strength is fixed at 550.
        hp = Map3DConstants.getHealthByType(TypeObjects.Boat);
        strength = 550;

        setTexture(TextureFactory.ourInstance().getBoat());
    }

    public int getHp() {
        return hp;
    }

    public int getStrength() {
        return strength;
    }

    public void setHp(int hp) {
        this.hp = hp;
    }

    public void setStrength(int strength) {
        this.strength = strength;
    }

    public Objects getCore() {
        return core;
    }
}
