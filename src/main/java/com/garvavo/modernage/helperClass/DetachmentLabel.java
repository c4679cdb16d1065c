package com.garvavo.modernage.helperClass;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.garvavo.modernage.enums.Effect;
import com.garvavo.modernage.enums.TypeObjects;
import com.garvavo.modernage.libgdx.model.Detachment;

/**
 * The label over a detachment in the 3D battle: its potential, the steps it has left and the
 * mark of its effect (e.g. "▲" for the attack bonus of a hill). It hangs at a point of the
 * world (translate); project places it on the screen of a camera before its stage is drawn.
 */
public class DetachmentLabel extends Group {

    private static BitmapFont font;

    private final Detachment detachment;
    private final Label potential;
    private final Label steps;
    private final Label effect;
    private final Vector3 positionBase = new Vector3();

    public DetachmentLabel(Detachment detachment, String potential, int countStep) {
        this.detachment = detachment;
        Label.LabelStyle style = new Label.LabelStyle(getFont(), Color.WHITE);
        this.potential = new Label(potential, style);
        this.steps = new Label(String.valueOf(countStep), style);
        this.effect = new Label("", style);
        this.steps.setPosition(0, -this.potential.getPrefHeight());
        this.effect.setPosition(this.potential.getPrefWidth() + 4, 0);
        addActor(this.potential);
        addActor(this.steps);
        addActor(this.effect);
    }

    private static synchronized BitmapFont getFont() {
        if (font == null) {
            font = new BitmapFont();
        }
        return font;
    }

    /** Shows the detachment's current potential and steps. */
    public void updateUI() {
        potential.setText(String.valueOf(detachment.getArmyPotential()));
        steps.setText(String.valueOf(detachment.getCountStep()));
        effect.setX(potential.getPrefWidth() + 4);
    }

    /** Marks the effect the detachment has on the ground it stands on. */
    public void setIconEffect(TypeObjects ground, Detachment detachment) {
        Effect current = detachment.getEffect();
        String mark = current == Effect.ATTACK ? "▲" : current == Effect.POWER ? "■" : current == Effect.SPY ? "●" : "";
        effect.setText(ground == TypeObjects.Tree && mark.isEmpty() ? "♣" : mark);
    }

    public void setRender(boolean render) {
        setVisible(render);
    }

    /** Hangs the label at a point of the world. */
    public void translate(Vector3 position) {
        positionBase.set(position);
    }

    /** The point of the world the label hangs at (the label's own vector). */
    public Vector3 getPositionBase() {
        return positionBase;
    }

    /** Puts the label where the camera sees its point. */
    public void project(Camera camera) {
        Vector3 screen = camera.project(positionBase.cpy());
        setPosition(screen.x - potential.getPrefWidth() / 2f, screen.y);
    }

    public void dispose() {
        remove();
    }
}
