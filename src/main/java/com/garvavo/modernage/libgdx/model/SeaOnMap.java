package com.garvavo.modernage.libgdx.model;

/**
 * A sea name's place on the map: name is its string resource name, type 0 puts each word on its
 * own line, rotation is in degrees.
 */
public class SeaOnMap {
    private String name;
    private int type;
    private float x;
    private float y;
    private float width;
    private float height;
    private float rotation;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }
}
