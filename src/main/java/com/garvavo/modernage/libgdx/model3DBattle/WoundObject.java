package com.garvavo.modernage.libgdx.model3DBattle;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.garvavo.modernage.enums.TypeObjects;

import java.math.BigInteger;

/**
 * The damage a detachment took in a fight, shown over its cell: the figure rises (y) while the
 * wound animation plays (stateTime).
 */
public class WoundObject {
    private static BitmapFont font;

    private final Label label;
    private BigInteger damage = BigInteger.ZERO;
    private Cell position;
    private float stateTime;
    private float y;

    /** The damage shown over units of the type (all types show it alike). */
    public WoundObject(TypeObjects typeObjects) {
        label = new Label("", new Label.LabelStyle(getFont(), Color.RED));
    }

    private static synchronized BitmapFont getFont() {
        if (font == null) {
            font = new BitmapFont();
            font.getData().setScale(5f);
        }
        return font;
    }

    public Label getLabel() {
        return label;
    }

    public BigInteger getDamage() {
        return damage;
    }

    public void setDamage(BigInteger damage) {
        this.damage = damage;
    }

    public Cell getPosition() {
        return position;
    }

    public void setPosition(Cell position) {
        this.position = position;
    }

    public float getStateTime() {
        return stateTime;
    }

    public void setStateTime(float stateTime) {
        this.stateTime = stateTime;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }
}
