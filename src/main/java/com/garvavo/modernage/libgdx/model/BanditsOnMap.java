package com.garvavo.modernage.libgdx.model;

import com.badlogic.gdx.math.Rectangle;
import com.garvavo.modernage.enums.BanditType;
import com.garvavo.modernage.libgdx.MapConstants;

/**
 * Bandits drawn on the world map at their point: status 1 active, 2 defeated. viewBounds (one
 * animation frame from the point) decides visibility and taps.
 */
public class BanditsOnMap {
    private final int banditsId;
    private int status;
    private final BanditType type;
    private final Point point;
    public final Rectangle viewBounds;

    public BanditsOnMap(int banditsId, int status, BanditType type, Point point) {
        this.banditsId = banditsId;
        this.status = status;
        this.type = type;
        this.point = point;
        int size = MapConstants.getBanditsFrameSize();
        viewBounds = new Rectangle(point.x, point.y, size, size);
    }

    public int getBanditsId() {
        return banditsId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public BanditType getType() {
        return type;
    }

    public Point getPoint() {
        return point;
    }

    public Rectangle getRectangle() {
        return viewBounds;
    }
}
