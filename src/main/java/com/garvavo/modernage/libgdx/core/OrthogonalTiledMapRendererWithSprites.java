/*
 * Draws a strategy map on a libGDX orthogonal tile renderer: a 12×5 grid of map textures, then
 * layered sprites, movement arrows, animated bandits, and overlays that depend on the active
 * filter. Callers register sprites and model objects through the add methods or the public maps.
 * render draws them back to front in a fixed order and skips anything outside viewBounds. Textures
 * built from the shared static pixmapMapList are cached in textureList and released in dispose.
 * initMapRender must run before arrows, bandits or relation text can be drawn, because it creates
 * the arrows, animations and font and then sets loadInit.
 */
package com.garvavo.modernage.libgdx.core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.maps.tiled.renderers.OrthogonalTiledMapRenderer;
import com.badlogic.gdx.maps.tiled.tiles.StaticTiledMapTile;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.garvavo.modernage.controllers.BanditsController;
import com.garvavo.modernage.enums.BanditType;
import com.garvavo.modernage.enums.MapFilterType;
import com.garvavo.modernage.libgdx.MapConstants;
import com.garvavo.modernage.libgdx.model.BanditsOnMap;
import com.garvavo.modernage.libgdx.model.MovementLineOnMap;
import com.garvavo.modernage.libgdx.model.RelationOnMap;
import com.garvavo.modernage.libgdx.model.SpriteIsRender;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OrthogonalTiledMapRendererWithSprites extends OrthogonalTiledMapRenderer {

    /**
     * The pirate sheet is split into 10 columns × 14 rows (140 frames) and the robber sheet into
     * 10 × 2 (20 frames).
     */
    private final int FRAME_COLS = 10;
    private final int FRAME_ROWS = 14;
    private final int FRAME_COLS_2 = 10;
    private final int FRAME_ROWS_2 = 2;
    /**
     * Seconds per frame: the pirate loop lasts 0.025 × 140 = 3.5 s and the robber loop 0.075 × 20
     * = 1.5 s.
     */
    private float frameDuration = 0.025f;
    private float frameDuration_2 = 0.075f;
    /**
     * Half the arrow texture height, used as the vertical rotation origin so arrows turn about
     * their centre line.
     */
    private float originY;
    private float segmentHeight;
    /**
     * Set only at the end of initMapRender; the arrow and bandit loops in render test it and draw
     * nothing until it is true.
     */
    private boolean loadInit;

    /**
     * Decides whether render adds the resource overlay (RESOURCES) or the shields and relation
     * numbers (RELATIONS).
     */
    public MapFilterType currentFilter = MapFilterType.LANDSCAPE;

    /**
     * Textures created from pixmaps, keyed by pixmap name; they are owned here and disposed in
     * dispose.
     */
    private HashMap<String, Texture> textureList = new HashMap<>();

    /**
     * Source pixmaps shared by all instances, keyed by names such as "map-N" and sprite names;
     * they must be loaded before reloadTexture (in non-HD mode) or getTexturePix uses them.
     */
    public static HashMap<String, Pixmap> pixmapMapList;

    /**
     * The layer drawn first in render and filled with map textures by reloadTexture.
     */
    public static TiledMapTileLayer tiledMapTileLayer;

    private List<SpriteIsRender> spearSprites = new ArrayList<>();
    private List<SpriteIsRender> countryFlagSprites = new ArrayList<>();
    private List<SpriteIsRender> flagPoleSprites = new ArrayList<>();
    private List<SpriteIsRender> textSprites = new ArrayList<>();

    public HashMap<String, SpriteIsRender> colonyS = new HashMap<>();
    public HashMap<String, SpriteIsRender> borderS = new HashMap<>();
    public HashMap<String, SpriteIsRender> borderSPlayer = new HashMap<>();
    public HashMap<String, SpriteIsRender> shieldsS = new HashMap<>();
    public HashMap<String, SpriteIsRender> resource = new HashMap<>();
    public ArrayList<SpriteIsRender> seaNameS = new ArrayList<>();

    public HashMap<String, RelationOnMap> relations = new HashMap<>();

    private NinePatchDrawable arrowGray;
    private NinePatchDrawable arrowBlue;
    private NinePatchDrawable arrowRed;

    private List<MovementLineOnMap> movementLinesOnMap = new ArrayList<>();
    private List<BanditsOnMap> banditsOnMapList = new ArrayList<>();

    ShaderProgram shaderProgram;
    protected ShaderProgram fontShaderNoOutline;

    public BitmapFont font;

    private Animation<TextureRegion> piratesAnimation;
    private Animation<TextureRegion> robbersAnimation;
    private TextureRegion currentFrame;
    private Sprite destroyedPiratesSprite;

    private float stateTime;

    /**
     * borderS is checked first, so a key present in both maps returns the borderS sprite; null
     * means neither map has the key.
     */
    public SpriteIsRender getBorderSprite(String key){
        if (borderS.containsKey(key)) {
            return borderS.get(key);
        } else if (borderSPlayer.containsKey(key)) {
            return borderSPlayer.get(key);
        } else {
            return null;
        }
    }

    public OrthogonalTiledMapRendererWithSprites(TiledMap map) {
        super(map);
        fontShaderNoOutline = GdxBase.getShader("font-no-outline.frag");
    }

    /**
     * Splits the sheet into equal cells and copies them row by row into one frame array. For
     * example, a 1000×1400 pirate sheet gives 100×100 cells and 140 frames. If copying a cell
     * throws, index has already advanced, so that slot stays null and the trace is printed.
     */
    public Animation<TextureRegion> getWalkFrames(Texture walkSheet, boolean pirates) {
        TextureRegion[][] tmp = TextureRegion.split(walkSheet, walkSheet.getWidth() / FRAME_COLS, walkSheet.getHeight() / (pirates ? FRAME_ROWS : FRAME_ROWS_2));
        TextureRegion[] walkFrames = new TextureRegion[(pirates ? FRAME_COLS * FRAME_ROWS : FRAME_COLS * FRAME_ROWS_2)];
        int index = 0;
        for (int i = 0; i < (pirates ? FRAME_ROWS : FRAME_ROWS_2); i++) {
            for (int j = 0; j < FRAME_COLS; j++) {
                try {
                    walkFrames[index++] = tmp[i][j];
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return new Animation<TextureRegion>(pirates ? frameDuration : frameDuration_2, walkFrames);
    }

    public void addSpearSprite(SpriteIsRender spearSprite) {
        spearSprites.add(spearSprite);
    }

    public void addFlagPoleSprites(SpriteIsRender seaNameOnMap) {
        flagPoleSprites.add(seaNameOnMap);
    }
    public void addCountryFlagSprites(SpriteIsRender seaNameOnMap) {
        countryFlagSprites.add(seaNameOnMap);
    }

    public void addTextSprites(SpriteIsRender seaNameOnMap) {
        textSprites.add(seaNameOnMap);
    }

    public void addMovementLine(MovementLineOnMap movementLineOnMap) {
        movementLinesOnMap.add(movementLineOnMap);
    }

    public void addBanditsOnMap(BanditsOnMap banditsOnMap) {
        banditsOnMapList.add(banditsOnMap);
    }

    /**
     * Removes the first entry equal to the argument; nothing changes if it is absent.
     */
    public void deleteBanditsOnMap(BanditsOnMap banditsOnMap) {
        banditsOnMapList.remove(banditsOnMap);
    }

    /**
     * Every entry with a matching id is updated, not just the first one.
     */
    public void changeBanditsStatus(int bandits_id, int status) {
        for (BanditsOnMap banditSprite : banditsOnMapList) {
            if (banditSprite.getBanditsId() == bandits_id) {
                banditSprite.setStatus(status);
            }
        }
    }

    public void addAllBanditsOnMap(List<BanditsOnMap> banditsOnMaps) {
        banditsOnMapList.addAll(banditsOnMaps);
    }

    /**
     * Fills columns 0–11 and rows 4 down to 0 with textures map-1 to map-60, counting left to
     * right and starting with the top row. For example, y=2, x=3 gives mapTile 15 in cell (2, 3).
     * The layer must have cells for all 60 positions.
     */
    public void reloadTexture() {
        if (tiledMapTileLayer != null) {
            int mapTile = 1;
            for (int y = 1; y < 6; y++) {
                for (int x = 1; x < 13; x++) {
                    TextureRegion textureRegion;
                    // HD mode loads a JPG file from disk; otherwise the texture is built from the
                    // preloaded pixmap and given linear filtering.
                    if (GdxMap.HDGraphics) {
                        textureRegion = new TextureRegion(new Texture(Gdx.files.internal(MapConstants.getDirMTiles() + "map-" + mapTile++ + ".jpg")));
                    } else {
                        textureRegion = new TextureRegion(new Texture(pixmapMapList.get("map-" + (mapTile++))));
                        textureRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
                    }
                    tiledMapTileLayer.getCell(x-1, 5-y)
                            .setTile(new StaticTiledMapTile(textureRegion));
                }
            }
        }
    }

    /**
     * Creates the tiles, font, arrows and animations in that order, and flips loadInit only once
     * all of them exist.
     */
    public void initMapRender() {
        reloadTexture();

        Texture fontTexture = new Texture(Gdx.files.internal("map/fonts/roboto_32.png"));
        fontTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        this.font = new BitmapFont(Gdx.files.internal("map/fonts/roboto_32.fnt"), new TextureRegion(fontTexture), false);
        // The font owns its texture, so font.dispose releases the texture too.
        this.font.setOwnsTexture(true);
        this.font.setColor(Color.WHITE);
        this.font.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        shaderProgram = GdxBase.getShader("font-relations.frag");

        // Shrinks every glyph's horizontal advance to 75% to tighten letter spacing. The int cast
        // truncates, so an advance of 21 becomes 15.
        for (BitmapFont.Glyph[] go : font.getData().glyphs) {
            if (go != null) {
                for (BitmapFont.Glyph g : go) {
                    if (g != null) {
                        g.xadvance = (int) (0.75 * g.xadvance);
                    }
                }
            }
        }

        // The arrowhead length is used for both the left and right nine-patch borders, so the ends
        // keep their size and only the middle stretches.
        int arrowTiledSize = MapConstants.getArrowheadLength();

        arrowGray = new NinePatchDrawable(new NinePatch(getTexturePix("arrow_gray"), arrowTiledSize, arrowTiledSize, 0, 0));
        arrowBlue = new NinePatchDrawable(new NinePatch(getTexturePix("arrow_blue"), arrowTiledSize, arrowTiledSize, 0, 0));
        arrowRed = new NinePatchDrawable(new NinePatch(getTexturePix("arrow_red"), arrowTiledSize, arrowTiledSize, 0, 0));

        // segmentHeight is the full arrow height; every arrow is drawn at this height and
        // stretched only in length.
        originY = (float)getTexturePix("arrow_gray").getHeight()/2;
        segmentHeight = getTexturePix("arrow_gray").getHeight();

        piratesAnimation = getWalkFrames(getTexturePix("pirates-animation"), true);
        robbersAnimation = getWalkFrames(getTexturePix("robbers-animation"), false);

        stateTime = 0f;

        loadInit = true;
    }

    @Override
    public void render () {
        beginRender();

        renderTileLayer(tiledMapTileLayer);

        renderSprites(seaNameS);
        renderSprites(colonyS);
        renderSprites(borderS);
        renderSprites(borderSPlayer);

        // Iterates in reverse, so lines added earlier are drawn later and end up on top.
        for (int i = movementLinesOnMap.size() - 1; i >= 0 && loadInit; i--) {
            drawMovementLine(movementLinesOnMap.get(i));
        }

        renderSprites(spearSprites);

        // One clock drives both animations, so all bandits of the same kind show the same frame.
        stateTime += Gdx.graphics.getDeltaTime();

        // Active bandits are drawn in a first pass and defeated ones in a second, so defeated
        // markers cover active ones.
        for (int i = banditsOnMapList.size() - 1; i >= 0 && loadInit; i--) {
            if (banditsOnMapList.get(i).getStatus() == BanditsController.BANDITS_ACTIVE) {
                drawBandits(banditsOnMapList.get(i));
            }
        }
        for (int i = banditsOnMapList.size() - 1; i >= 0 && loadInit; i--) {
            if (banditsOnMapList.get(i).getStatus() == BanditsController.BANDITS_DEFEATED) {
                drawBandits(banditsOnMapList.get(i));
            }
        }

        renderSprites(countryFlagSprites);
        renderSprites(textSprites);
        renderSprites(flagPoleSprites);

        if (currentFilter == MapFilterType.RESOURCES) {
            renderSprites(resource);
        }

        if (currentFilter == MapFilterType.RELATIONS) {
            renderSprites(shieldsS);

            getBatch().setShader(shaderProgram);
            if (relations.size() > 0) {
                getBatch().setShader(fontShaderNoOutline);
                for (HashMap.Entry<String, RelationOnMap> res : relations.entrySet()) {
                    RelationOnMap relationOnMap = res.getValue();
                    if (relationOnMap.isNoRender) {
                        continue;
                    }
                    // The font scale is stored in shared font data and persists, so it is set
                    // before every draw. Three-character labels use the big-number scale.
                    // One-character labels are moved right by 3 × the general scale, since they
                    // are narrower than two-character ones.
                    if (relationOnMap.relationLevel.length() == 3) {
                        font.getData().setScale(MapConstants.getRelationScaleBigNumber());
                        font.draw(getBatch(), relationOnMap.relationLevel, relationOnMap.x, relationOnMap.y);
                    } else if (relationOnMap.relationLevel.length() == 2) {
                        font.getData().setScale(MapConstants.getRelationScaleGeneral());
                        font.draw(getBatch(), relationOnMap.relationLevel, relationOnMap.x, relationOnMap.y);
                    } else {
                        font.getData().setScale(MapConstants.getRelationScaleGeneral());
                        font.draw(getBatch(), relationOnMap.relationLevel, relationOnMap.x + 3 * MapConstants.getRelationScaleGeneral(), relationOnMap.y);
                    }
                }
                getBatch().setShader(null);
            }
            // Restores the default shader so later batch draws are not affected by the font
            // shaders.
            getBatch().setShader(null);
        }
        endRender();
    }

    /**
     * Skips bandits outside the view. PIRATES_NEAR and PIRATES_FAR use the pirate animation and
     * all other types use the robber one, with the looping frame taken at stateTime. A defeated
     * bandit gets a static icon instead.
     */
    private void drawBandits(BanditsOnMap banditsOnMap) {
        if (viewBounds.overlaps(banditsOnMap.viewBounds)) {
            if (banditsOnMap.getStatus() == BanditsController.BANDITS_ACTIVE) {
                if (banditsOnMap.getType().equals(BanditType.PIRATES_NEAR) || banditsOnMap.getType().equals(BanditType.PIRATES_FAR)) {
                    currentFrame = piratesAnimation.getKeyFrame(stateTime, true);
                    getBatch().draw(currentFrame, banditsOnMap.getPoint().x, banditsOnMap.getPoint().y);
                } else {
                    currentFrame = robbersAnimation.getKeyFrame(stateTime, true);
                    getBatch().draw(currentFrame, banditsOnMap.getPoint().x, banditsOnMap.getPoint().y);
                }
            } else if (banditsOnMap.getStatus() == BanditsController.BANDITS_DEFEATED){
                if (banditsOnMap.getType().equals(BanditType.PIRATES_NEAR) || banditsOnMap.getType().equals(BanditType.PIRATES_FAR)) {
                    // A new Sprite is made on each call, but its texture comes from the
                    // getTexturePix cache.
                    destroyedPiratesSprite = new Sprite(getTexturePix("ic_pirates_defeated"));
                } else {
                    destroyedPiratesSprite = new Sprite(getTexturePix("ic_robbers_defeated"));
                }
                destroyedPiratesSprite.setPosition(banditsOnMap.getPoint().x, banditsOnMap.getPoint().y);
                destroyedPiratesSprite.draw(getBatch());
            }
        }
    }

    /**
     * Draws from the end of the list to the start, skipping sprites flagged noRender or outside
     * viewBounds.
     */
    private void renderSprites(List<SpriteIsRender> renderSprites) {
        if (renderSprites.size() > 0) {
            for (int i = renderSprites.size()-1; i >= 0; i--) {
                if (!renderSprites.get(i).isNoRender() && viewBounds.overlaps(renderSprites.get(i).getBoundingRectangle())) {
                    renderSprites.get(i).draw(getBatch());
                }
            }
        }
    }

    /**
     * HashMap iteration order is unspecified, so overlapping sprites within one map have no
     * defined stacking order.
     */
    private void renderSprites(HashMap<String, SpriteIsRender> renderSprites) {
        for (HashMap.Entry<String, SpriteIsRender> entry : renderSprites.entrySet()) {
            if (!entry.getValue().isNoRender() && viewBounds.overlaps(entry.getValue().getBoundingRectangle())) {
                entry.getValue().draw(getBatch());
            }
        }
    }

    /**
     * Splits the arrow into a coloured part for the elapsed days (allDays − daysLeft) and a gray
     * part for the days left. Example: segment 30, head 10, allDays 5, daysLeft 2. The coloured
     * width is 20×3+10 = 70. The gray width is 20×2+10 = 50, and it starts shifted by 3 × the
     * offset coefficients.
     */
    private void drawMovementLine(MovementLineOnMap movementLineOnMap) {
        if (movementLineOnMap.isNoRender) {
            return;
        }
        if (viewBounds.overlaps(movementLineOnMap.viewBounds)) {
            // No coloured part is drawn while no days have elapsed. It is red for DEFENCE and
            // INVASION_BOT and blue for every other type.
            if (movementLineOnMap.allDays != movementLineOnMap.daysLeft) {
                NinePatchDrawable arrowBackground;
                switch (movementLineOnMap.movementType) {
                    case DEFENCE:
                    case INVASION_BOT: {
                        arrowBackground = arrowRed;
                        break;
                    }
                    default: {
                        arrowBackground = arrowBlue;
                        break;
                    }
                }

                arrowBackground.draw(getBatch(), movementLineOnMap.startX, movementLineOnMap.startY,
                        0, originY, ((movementLineOnMap.lengthOfSegment - MapConstants.getArrowheadLength()) * (movementLineOnMap.allDays - movementLineOnMap.daysLeft)) + MapConstants.getArrowheadLength(),
                        segmentHeight, 1, 1, movementLineOnMap.rotation);
            }

            arrowGray.draw(getBatch(), movementLineOnMap.startX + movementLineOnMap.xOffsetCoeff * (movementLineOnMap.allDays - movementLineOnMap.daysLeft),
                    movementLineOnMap.startY + movementLineOnMap.yOffsetCoeff * (movementLineOnMap.allDays - movementLineOnMap.daysLeft), 0, originY, ((movementLineOnMap.lengthOfSegment - MapConstants.getArrowheadLength()) * movementLineOnMap.daysLeft) + MapConstants.getArrowheadLength(),
                    segmentHeight, 1, 1, movementLineOnMap.rotation);
        }
    }

    /**
     * Builds the texture from pixmapMapList the first time a name is requested and returns the
     * cached one after that; linear filtering is reapplied on every call.
     */
    public Texture getTexturePix(String path) {
        Texture texture = textureList.get(path);
        if (texture == null) {
            texture = new Texture(pixmapMapList.get(path));
            textureList.put(path, texture);
        }
        texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        return texture;
    }

    /**
     * Releases the cached textures, the font together with its texture, the relation shader, and
     * the 60 map tile textures placed by reloadTexture.
     */
    @Override
    public void dispose() {
        super.dispose();
        for (HashMap.Entry<String, Texture> entry : textureList.entrySet()) {
            entry.getValue().dispose();
        }
        font.dispose();
        shaderProgram.dispose();

        for (int y = 1; y < 6; y++) {
            for (int x = 1; x < 13; x++) {
                tiledMapTileLayer.getCell(x-1, 5-y).getTile().getTextureRegion().getTexture().dispose();
            }
        }
    }
}
