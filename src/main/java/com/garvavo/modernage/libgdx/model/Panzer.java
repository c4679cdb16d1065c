package com.garvavo.modernage.libgdx.model;

import com.badlogic.gdx.graphics.g3d.particles.ParticleEffect;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Timer;
import com.garvavo.modernage.controllers3DBattle.GameController;
import com.garvavo.modernage.enums.TypeObjects;
import com.garvavo.modernage.libgdx.model3DBattle.Cell;
import com.garvavo.modernage.libgdx.model3DBattle.InstancedInfo;
import com.garvavo.modernage.libgdx.model3DBattle.Objects;

/**
 * A tank of the 3D battle: its model puffs smoke from the barrel when it fires.
 */
public class Panzer extends Objects {
    private final ParticleEffect smoke;
    private Vector3 targetCore;

    public Panzer(TypeObjects typeObjects, Matrix4 transform, Cell cell, InstancedInfo instancedInfo) {
        super(typeObjects, transform, cell, instancedInfo);
        // each model has its own copy of the shared smoke, so starting it leaves the others alone
        smoke = GameController.ourInstance().getSmoke().copy();
        smoke.init();
        smoke.start();
        smoke.scale(4f, 4f, 4f);
    }

    /**
     * Starts the smoke in the shared particle system and takes it out again once it has
     * finished (polled every 0.3 s on the global Timer).
     */
    public void addSmoke() {
        smoke.reset();
        GameController.ourInstance().particleSystem.add(smoke);
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                if (smoke.isComplete()) {
                    GameController.ourInstance().isSmoke = false;
                    GameController.ourInstance().particleSystem.remove(smoke);
                } else {
                    Timer.schedule(this, 0.3f);
                }
            }
        }, 0.3f);
    }

    /** The point the tank's shell is fired at. */
    public void setTargetCore(Vector3 targetCore) {
        this.targetCore = targetCore;
    }

    /** Puts the smoke at the point of the world. */
    public void setPositionSmoke(Vector3 position) {
        smoke.getControllers().first().transform.idt().setTranslation(position);
    }
}
