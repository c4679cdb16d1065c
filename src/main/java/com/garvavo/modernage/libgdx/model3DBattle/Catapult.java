/*
 * Siege-weapon unit on the 3D battle map with hit points, strength, a core object, a target point
 * and its own smoke particle effect. The constructor copies the controller's smoke template, then
 * initialises, starts and scales the copy eightfold. addSmoke() puts the effect into the
 * controller's particle system and checks every 0.3 s until it completes; then it clears the
 * controller's isSmoke flag and, through resetSmoke(), rewinds the effect and removes it.
 * setPositionSmoke() moves the effect before it is shown.
 */
package com.garvavo.modernage.libgdx.model3DBattle;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.g3d.particles.ParticleEffect;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Timer;
import com.garvavo.modernage.controllers3DBattle.GameController;
import com.garvavo.modernage.enums.TypeObjects;
import com.garvavo.modernage.factories.TextureFactory;
import com.garvavo.modernage.libgdx.Map3DConstants;

public class Catapult extends Objects {
    private Objects core;
    private int hp;
    private int strength;
    private ParticleEffect smoke;
    private Vector3 targetCore;

    public ParticleEffect getSmoke() {
        return smoke;
    }

    public Vector3 getTargetCore() {
        return targetCore;
    }

    public void setTargetCore(Vector3 targetCore) {
        this.targetCore = targetCore;
    }

    public Catapult(TypeObjects typeObjects, Matrix4 transform, Cell cell, InstancedInfo instancedInfo) {
        super(typeObjects, transform, cell, instancedInfo);

        setTexture(TextureFactory.ourInstance().getSiege_weapon());

        // Same flat dark-grey core as the boat, with its diffuse texture and emissive attributes
        // removed.
        core = new Objects(TypeObjects.Core);
        core.materials.first().set(ColorAttribute.createDiffuse(Color.DARK_GRAY));
        core.materials.first().remove(TextureAttribute.Diffuse);
        core.materials.first().remove(ColorAttribute.Emissive);

        // Health comes from the siege-weapon entry in Map3DConstants, while strength is a fixed
        // 415.
        hp = Map3DConstants.getHealthByType(TypeObjects.Siege_Weapon);
        strength = 415;

        smoke = new ParticleEffect();
        // The copy gives each catapult an effect instance separate from the controller's shared
        // template.
        smoke = GameController.ourInstance().getSmoke().copy();
        smoke.init();
        smoke.start();
        smoke.scale(8f, 8f, 8f);
    }

    public void addSmoke() {
        GameController.ourInstance().particleSystem.add(smoke);
        // Poll until the smoke effect finishes, then detach it
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                if (getSmoke().isComplete()) {
                    GameController.ourInstance().isSmoke = false;
                    resetSmoke();
                } else {
                    // The same task re-arms itself, so an effect lasting one second is caught at
                    // the fourth check, about 1.2 s after addSmoke.
                    Timer.schedule(this, 0.3f);
                }
            }
        }, 0.3f);
    }

    public void resetSmoke() {
        // Rewinding before removal lets a later addSmoke show the effect from its start.
        smoke.reset();
        GameController.ourInstance().particleSystem.remove(smoke);
    }

    public void setPositionSmoke(Vector3 position) {
        // Only the first controller is moved, and its transform is replaced by a pure translation
        // to the given position.
        Matrix4 matrix4 = new Matrix4();
        matrix4.idt();
        matrix4.setTranslation(position);
        smoke.getControllers().first().transform.set(matrix4);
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
