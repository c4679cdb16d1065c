package com.garvavo.modernage.libgdx.model;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * A sprite that the map renderers skip while isNoRender is set. Borders are tinted with the
 * default or the player's colour, keeping their alpha.
 */
public class SpriteIsRender extends Sprite {
    private static final Color DEFAULT_COLOR = new Color(0.25f, 0.2f, 0.15f, 1f);
    private static final Color PLAYER_COLOR = new Color(0.95f, 0.75f, 0.1f, 1f);

    public boolean isNoRender;

    public SpriteIsRender(Texture texture) {
        super(texture);
    }

    public SpriteIsRender(TextureRegion region) {
        super(region);
    }

    public boolean isNoRender() {
        return isNoRender;
    }

    public void setDefaultColor() {
        setColor(DEFAULT_COLOR.r, DEFAULT_COLOR.g, DEFAULT_COLOR.b, getColor().a);
    }

    public void setPlayerColor() {
        setColor(PLAYER_COLOR.r, PLAYER_COLOR.g, PLAYER_COLOR.b, getColor().a);
    }
}
