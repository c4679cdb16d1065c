package com.garvavo.modernage.libgdx.model;

import com.garvavo.modernage.enums.BigResearchType;

/**
 * A research node of the research map at x, y: its sprites, and days left out of maxDays
 * (negative once finished).
 */
public class ResearchOnMap {
    public final BigResearchType type;
    public float x;
    public float y;
    public int days;
    public int maxDays;
    public SpriteIsRender background;
    public SpriteIsRender icon;
    public SpriteIsRender iconStatus;
    public SpriteIsRender ring;
    public SpriteIsRender titleText;
    public SpriteIsRender timeText;

    public ResearchOnMap(BigResearchType type) {
        this.type = type;
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }
}
