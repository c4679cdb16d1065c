package com.garvavo.modernage.libgdx.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.garvavo.modernage.interfaces.Savable;

import java.util.Locale;

/**
 * A border sprite of the world map. Names "AAA-BBB" are shared borders of two map ids, names
 * "AAA_n" outside borders of one country. type 1 draws in the player's colour, 0 in the default
 * one; updated marks borders whose type and visibility are stored and no longer recomputed.
 */
public class BorderOnMap implements Savable {
    private String name;
    private int type;
    private boolean visible = true;
    private boolean updated;
    private float x;
    private float y;

    public BorderOnMap() {
    }

    public BorderOnMap(BorderOnMapDecoder decoder) {
        name = decoder.getName();
        type = decoder.getType();
        visible = decoder.isVisible();
        updated = decoder.isUpdated();
    }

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

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isUpdated() {
        return updated;
    }

    public void setUpdated(boolean updated) {
        this.updated = updated;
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

    @JsonIgnore
    @Override
    public String getUpdateString() {
        return String.format(Locale.US, "UPDATE MAP_BORDER SET TYPE = %d, VISIBLE = %d, UPDATED = %d WHERE NAME = '%s'",
                type, visible ? 1 : 0, updated ? 1 : 0, name.replace("'", "''"));
    }
}
