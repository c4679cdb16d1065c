/*
 * Carries a border's name, type, visibility and updated flag, copied from a BorderOnMap by the
 * converting constructor; the coordinates are not part of it.
 */
package com.garvavo.modernage.libgdx.model;

/**
 * The stored part of a BorderOnMap as the cloud save writes it; new BorderOnMap(decoder) turns it
 * back.
 */
public class BorderOnMapDecoder {
    private String name;
    private int type;
    /**
     * True by default, as in BorderOnMap, so a decoder whose visibility is never set gives a
     * visible border.
     */
    private boolean visible = true;
    private boolean updated;

    public BorderOnMapDecoder() {
    }

    public BorderOnMapDecoder(BorderOnMap border) {
        name = border.getName();
        type = border.getType();
        visible = border.isVisible();
        updated = border.isUpdated();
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
}
