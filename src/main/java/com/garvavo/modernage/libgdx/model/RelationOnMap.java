package com.garvavo.modernage.libgdx.model;

import com.badlogic.gdx.math.Rectangle;

/**
 * The relation number drawn on a country's shield under the relations filter; the rectangle is
 * the shield, which opens the country when tapped.
 */
public class RelationOnMap {
    public String relationLevel;
    public float x;
    public float y;
    public boolean isNoRender;
    private int countryId;
    private Rectangle rectangle;

    public RelationOnMap(String relationLevel) {
        this.relationLevel = relationLevel;
    }

    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public int getCountryId() {
        return countryId;
    }

    public void setCountryId(int countryId) {
        this.countryId = countryId;
    }

    public Rectangle getRectangle() {
        return rectangle;
    }

    public void setRectangle(Rectangle rectangle) {
        this.rectangle = rectangle;
    }
}
