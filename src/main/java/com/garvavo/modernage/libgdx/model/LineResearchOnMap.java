/*
 * Plain data holder for one research-map background piece: its type, rectangle and nine-patch
 * drawable, with setters for the four rectangle values and public fields for the rest.
 */
package com.garvavo.modernage.libgdx.model;

import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.garvavo.modernage.enums.LineResearchGdxType;

/**
 * A line or heading background of the research map, stretched over its rectangle.
 */
public class LineResearchOnMap {
    public LineResearchGdxType type;
    public float x;
    public float y;
    public float width;
    public float heigth;
    /**
     * Has no setter, and nothing here sizes it; the four rectangle fields only record where it
     * goes.
     */
    public NinePatchDrawable patchDrawable;

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public void setHeigth(float heigth) {
        this.heigth = heigth;
    }
}
