/*
 * Draws a research tree on an orthogonal map renderer without drawing any tile layer. Instead it
 * draws sprites registered through the add methods in a fixed order: tile sprites, stretched
 * background nine-patches, titles, each research node's layers, and finally connection lines on
 * top. The two shader programs are created in the constructor and disposed in dispose.
 * setBlueTexture must be called before rendering any node whose days is above zero, because that
 * node's progress overlay is cut from this region.
 */
package com.garvavo.modernage.libgdx.core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.renderers.OrthogonalTiledMapRenderer;
import com.garvavo.modernage.libgdx.model.LineResearchOnMap;
import com.garvavo.modernage.libgdx.model.ResearchOnMap;
import com.garvavo.modernage.libgdx.model.SpriteIsRender;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OrthogonalTiledResearch extends OrthogonalTiledMapRenderer {

    /**
     * Shared by all instances and created only by the first constructor call that finds it null.
     */
    private static HashMap<String, Pixmap> pixmapList;

    private List<ResearchOnMap> researchSprites = new ArrayList<>();
    private List<LineResearchOnMap> lineSprites = new ArrayList<>();
    private List<LineResearchOnMap> backgroundSprites = new ArrayList<>();
    private List<SpriteIsRender> tileSprites = new ArrayList<>();
    private List<SpriteIsRender> titleTextSprites = new ArrayList<>();

    /**
     * A single region that render reshapes with setRegion for each node, so its bounds afterwards
     * are those of the last node drawn.
     */
    private TextureRegion blueTexture;

    private ShaderProgram blackWhite;
    private ShaderProgram blackBlue;

    public OrthogonalTiledResearch(TiledMap map) {
        super(map);
        if (pixmapList == null) {
            pixmapList = new HashMap<>();
        }
        blackWhite = new ShaderProgram(Gdx.files.internal("research/line_background/black_white.vert"), Gdx.files.internal("research/line_background/black_white.frag"));
        blackBlue = new ShaderProgram(Gdx.files.internal("research/line_background/black_white.vert"), Gdx.files.internal("research/line_background/black_blue.frag"));
    }

    public List<ResearchOnMap> getResearchSprites() {
        return researchSprites;
    }

    public void addResearchSprites(ResearchOnMap researchSprite) {
        researchSprites.add(researchSprite);
    }

    public void addLineSprites(LineResearchOnMap lineResearchOnMap) {
        lineSprites.add(lineResearchOnMap);
    }

    public void addBackgroundSprites(LineResearchOnMap lineResearchOnMap) {
        backgroundSprites.add(lineResearchOnMap);
    }

    public void addTileSprites(SpriteIsRender sprite) {
        tileSprites.add(sprite);
    }

    public void addTitleTextSprites(SpriteIsRender sprite) {
        titleTextSprites.add(sprite);
    }

    public TextureRegion getBlueTexture() {
        return blueTexture;
    }

    public void setBlueTexture(TextureRegion texture) {
        this.blueTexture = texture;
    }

    /**
     * Back-to-front order: each later group covers the ones before it, so lines end up above
     * nodes.
     */
    @Override
    public void render () {
        beginRender();

        renderSprites(tileSprites);

        // Each background nine-patch is stretched to its width and heigth from its lower-left
        // corner, without scaling or rotation.
        for (LineResearchOnMap backgroundSprite : backgroundSprites) {
            backgroundSprite.patchDrawable.draw(getBatch(), backgroundSprite.x, backgroundSprite.y, 0, 0, backgroundSprite.width, backgroundSprite.heigth, 1, 1, 0);
        }

        renderSprites(titleTextSprites);

        // Each node is drawn as a stack: background, icon, optional blue overlay, status, ring,
        // title and time text. The icon uses the blackWhite shader when days ≥ 0, and the shader
        // is reset before the status layer.
        if (researchSprites.size() > 0) {
            for (int i = 0; i < researchSprites.size(); i++) {
                ResearchOnMap researchOnMap = researchSprites.get(i);
                renderSprites(researchOnMap.background);
                if (researchOnMap.days >= 0) {
                    getBatch().setShader(blackWhite);
                }
                renderSprites(researchOnMap.icon);
                if (researchOnMap.days > 0) {
                    getBatch().setShader(blackBlue);
                    // height of the blue overlay on the 285px icon, proportional to the remaining days
                    int size = (int) ((double) researchOnMap.days * 285.0 / (double) researchOnMap.maxDays);
                    // Example: days 3 and maxDays 10 give 3 × 285 / 10 = 85.5, which truncates to
                    // 85. The region then starts at y 200 and covers the lowest 85 px of the 285
                    // px texture; when days equals maxDays it covers all of it.
                    blueTexture.setRegion(0, 285 - size, 285, size);
                    getBatch().draw(blueTexture, researchOnMap.icon.getX(), researchOnMap.icon.getY());
                }
                getBatch().setShader(null);
                renderSprites(researchOnMap.iconStatus);
                renderSprites(researchOnMap.ring);
                renderSprites(researchOnMap.titleText);
                // Only timeText is null-checked; the other layers must be present.
                if (researchOnMap.timeText != null) {
                    renderSprites(researchOnMap.timeText);
                }
            }
        }

        for (LineResearchOnMap lineSprite : lineSprites) {
            lineSprite.patchDrawable.draw(getBatch(), lineSprite.x, lineSprite.y, 0, 0, lineSprite.width, lineSprite.heigth, 1, 1, 0);
        }
        endRender();
    }

    @Override
    public void dispose() {
        super.dispose();
        blackWhite.dispose();
        blackBlue.dispose();
    }

    /**
     * Draws one sprite unless it is flagged noRender or lies outside viewBounds.
     */
    private void renderSprites(SpriteIsRender renderSprite) {
        if (!renderSprite.isNoRender() && viewBounds.overlaps(renderSprite.getBoundingRectangle())) {
            renderSprite.draw(getBatch());
        }
    }

    /**
     * Draws in list order, so later sprites cover earlier ones.
     */
    private void renderSprites(List<SpriteIsRender> renderSprites) {
        if (renderSprites.size() > 0) {
            for (int i = 0; i < renderSprites.size(); i++) {
                renderSprites(renderSprites.get(i));
            }
        }
    }
}
