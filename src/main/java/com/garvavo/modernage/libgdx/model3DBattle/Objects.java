package com.garvavo.modernage.libgdx.model3DBattle;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.BoundingBox;
import com.garvavo.modernage.controllers3DBattle.ModelsCreatorByTypeController;
import com.garvavo.modernage.enums.TypeObjects;
import com.garvavo.modernage.helperClass.ExtendAnimationController;

/**
 * A model of the 3D battle with its own bones and animations: the stand-alone model of one unit
 * while it moves or fights (otherwise the unit is drawn by the instanced mesh of its type), a
 * projectile or a marker. Its model comes from ModelsCreatorByTypeController by type.
 */
public class Objects extends com.badlogic.gdx.graphics.g3d.ModelInstance {
    protected final BoundingBox bounds = new BoundingBox();
    protected final Vector3 center = new Vector3();
    protected final Vector3 dimensions = new Vector3();
    protected float radius;

    private final ExtendAnimationController animationController;

    public Objects(TypeObjects typeObjects) {
        this(typeObjects, new Matrix4(), null, null);
    }

    /** A model of the type placed by transform, standing for the unit info (null for none). */
    public Objects(TypeObjects typeObjects, Matrix4 transform, Cell cell, InstancedInfo instancedInfo) {
        super(ModelsCreatorByTypeController.ourInstance().getModelByType(typeObjects), transform);
        animationController = new ExtendAnimationController(this, instancedInfo);
    }

    public ExtendAnimationController getAnimationController() {
        return animationController;
    }

    /** Puts the texture on every material of the model. */
    public void setTexture(Texture texture) {
        for (Material material : materials) {
            material.set(TextureAttribute.createDiffuse(texture));
        }
    }
}
