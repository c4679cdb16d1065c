package com.garvavo.modernage.libgdx.model3DBattle;

import com.badlogic.gdx.math.Vector3;

/**
 * The bounding sphere of the instanced model of one type (its centre relative to a unit's
 * position and its radius), used to cull units outside the camera's view.
 */
public class WorldObjects {
    private final Vector3 center = new Vector3();
    private float radius;

    public Vector3 getCenter() {
        return center;
    }

    public void setCenter(Vector3 center) {
        this.center.set(center);
    }

    public float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }
}
