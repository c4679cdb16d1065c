/*
 * Builds and runs one branch's research tree on the libGDX render thread. create loads the
 * pixmaps, lays the tiles, lines and this branch's nodes into an OrthogonalTiledResearch renderer,
 * and sets up the camera. render draws the tree each frame, and tap turns a touch on a node into a
 * dialog event on the UI thread. The nodes live in the shared static maps, so updateState rewrites
 * each node's days, status icon and day text whenever refresh posts it from outside. Text labels
 * are drawn once into textures through the frame buffer and textBatch, which exist only after
 * create has set them.
 */
package com.garvavo.modernage.libgdx.core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ScreenUtils;
import com.garvavo.modernage.R;
import com.garvavo.modernage.controllers.BigResearchController;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.enums.BigResearchGdxType;
import com.garvavo.modernage.enums.BigResearchType;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.factories.BigResearchFactory;
import com.garvavo.modernage.libgdx.model.LineResearchOnMap;
import com.garvavo.modernage.libgdx.model.Point;
import com.garvavo.modernage.libgdx.model.ResearchOnMap;
import com.garvavo.modernage.libgdx.model.SpriteIsRender;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.updated.LoadingProgressUpdated;
import com.garvavo.modernage.utils.BundleUtil;
import com.garvavo.modernage.utils.UpdatesListener;

import java.util.HashMap;
import java.util.Map;

/**
 * The research tree of one branch (economy, military or diplomacy). GdxBase reads the nodes and
 * lines of all branches from research/research.tmx into the static maps; this screen draws those
 * of its branch over the research tiles, greys out unfinished researches, fills the running ones
 * with blue by their remaining days, and opens a research's dialog when it is tapped.
 */
public class GdxResearch extends GdxBase {

    /** Research nodes by BigResearchType name. */
    public static HashMap<String, ResearchOnMap> researchOnMap = new HashMap<>();
    /** Lines and heading backgrounds by LineResearchGdxType name. */
    public static HashMap<String, LineResearchOnMap> lineOnMapHashMap = new HashMap<>();

    /** Side of a research icon, of its background and of one icon in the frame sheets. */
    private static final int ICON_SIZE = 285;
    /** The research tiles, research-column-row, in 4 columns and 2 rows. */
    private static final int TILE_COLUMNS = 4;
    private static final int TILE_ROWS = 2;

    /**
     * The branch shown on this screen; it is never NOTHING_GDX (see the constructor).
     */
    private final BigResearchGdxType gdxType;
    private final String mission;
    /**
     * Null until create has run; refresh, tap and dispose check for that before using it.
     */
    private OrthogonalTiledResearch renderer;
    private SpriteBatch textBatch;
    /**
     * False until the first frame is drawn; that frame ends the loading state, and it does so only
     * once.
     */
    private boolean loaded;

    /**
     * @param mission BigResearchType name of the research to centre on, or null for the whole tree
     */
    public GdxResearch(BigResearchGdxType gdxType, String mission) {
        // NOTHING_GDX has no tree of its own, so it shows the economy branch instead.
        this.gdxType = gdxType == BigResearchGdxType.NOTHING_GDX ? BigResearchGdxType.ECONOMY_GDX : gdxType;
        this.mission = mission;
    }

    @Override
    public void create() {
        setLoading(true);
        // Reports 5 as loading progress before the blocking pixmap load; 60 follows once the tree
        // is built, and the first render call reports the end.
        UpdatesListener.update(LoadingProgressUpdated.class, 5);
        loadAllPixmap(null);
        while (!isAsyncFinished()) sleep(50);
        font = initFont(GameEngineController.getContext().getString(R.string.curent_locale), 90);
        // textSprite draws into this frame buffer, and addLines and addResearch call textSprite,
        // so the buffer and textBatch must exist before them.
        frameBuffer = getFrameBuffer();
        textBatch = new SpriteBatch();
        renderer = new OrthogonalTiledResearch(null);
        // A single blue square serves as the fill texture for every running node.
        renderer.setBlueTexture(new TextureRegion(blueTexture()));
        // addTiles sets mapPixelWidth and mapPixelHeight from the tile sizes.
        addTiles();
        addLines();
        for (Map.Entry<String, ResearchOnMap> entry : researchOnMap.entrySet()) {
            ResearchOnMap research = entry.getValue();
            // researchOnMap holds the nodes of every branch, so nodes without a type or belonging
            // to another branch are skipped.
            if (research.type != null && BigResearchFactory.getResearchGdx(research.type) == gdxType) {
                addResearch(research);
            }
        }
        // If fromString gives null or the node is not on the map, mapTargetCenter keeps whatever
        // value it already had.
        BigResearchType target = mission == null ? null : BigResearchType.fromString(mission);
        ResearchOnMap targetResearch = target == null ? null : researchOnMap.get(target.name());
        if (targetResearch != null) {
            // Aims at the middle of the icon: a node at (1000, 400) gives (1142, 542), because 285
            // / 2 is 142 in int arithmetic.
            mapTargetCenter = new Point((int) targetResearch.x + ICON_SIZE / 2, (int) targetResearch.y + ICON_SIZE / 2);
        }
        // Runs after mapTargetCenter is set, so the camera starts on the target research.
        setUpCamera();
        // Gesture callbacks, tap among them, go to this screen.
        Gdx.input.setInputProcessor(new GestureDetector(this));
        UpdatesListener.update(LoadingProgressUpdated.class, 60);
    }

    private Texture blueTexture() {
        // Same size as an icon, so the fill covers the icon exactly.
        Pixmap pixmap = new Pixmap(ICON_SIZE, ICON_SIZE, Pixmap.Format.RGBA8888);
        pixmap.setColor(0.1f, 0.35f, 0.9f, 0.6f);
        pixmap.fill();
        Texture texture = new Texture(pixmap);
        // The texture keeps the uploaded pixels, so the pixmap can be freed right away.
        pixmap.dispose();
        return texture;
    }

    private void addTiles() {
        Texture tile = null;
        // Column 1 is the leftmost tile column.
        for (int column = 1; column <= TILE_COLUMNS; column++) {
            for (int row = 1; row <= TILE_ROWS; row++) {
                tile = getTexturePix("research-" + column + "-" + row);
                SpriteIsRender sprite = new SpriteIsRender(tile);
                // Rows count from the top because libGDX's y axis grows upward. With 1000-pixel
                // tiles, research-3-1 sits at (2000, 1000) and research-3-2 at (2000, 0).
                sprite.setPosition((column - 1) * tile.getWidth(), (TILE_ROWS - row) * tile.getHeight());
                renderer.addTileSprites(sprite);
            }
        }
        // Uses the size of the last tile, which treats all tiles as the same size: four 1000-pixel
        // columns give a map 4000 wide.
        mapPixelWidth = TILE_COLUMNS * tile.getWidth();
        mapPixelHeight = TILE_ROWS * tile.getHeight();
    }

    /** Lines of locked researches stay hidden; headings get their title above the background. */
    private void addLines() {
        for (LineResearchOnMap line : lineOnMapHashMap.values()) {
            // Skips lines without a type, lines of another branch, and lines hidden while their
            // research is locked.
            if (line.type == null || BigResearchFactory.getResearchGdx(line.type) != gdxType
                    || BigResearchFactory.isLineInvisible(line.type)) {
                continue;
            }
            // The 2-pixel borders keep their size when the patch is stretched over the line's
            // rectangle.
            line.patchDrawable = new NinePatchDrawable(new NinePatch(
                    getTexturePix(BigResearchFactory.getTypeLineSprite(line.type)), 2, 2, 2, 2));
            // The rectangle_background sprite marks a heading: it goes into the background layer
            // and gets a title, and every other sprite is drawn as a connecting line.
            if (BigResearchFactory.getTypeLineSprite(line.type).equals("rectangle_background")) {
                renderer.addBackgroundSprites(line);
                SpriteIsRender title = textSprite(BigResearchFactory.getTitleBackground(line.type), line.width);
                // Centres the title vertically in the heading: a heading 100 high with a 40-high
                // title puts the title at y + 30.
                title.setPosition(line.x, line.y + (line.heigth - title.getHeight()) / 2);
                renderer.addTitleTextSprites(title);
            } else {
                renderer.addLineSprites(line);
            }
        }
    }

    private void addResearch(ResearchOnMap research) {
        // Background, icon and ring all share the node's corner, so they overlap exactly.
        research.background = getSpriteTexture(BigResearchFactory.getIconBackground(research.type));
        research.background.setPosition(research.x, research.y);
        research.icon = new SpriteIsRender(iconRegion(research.type));
        research.icon.setPosition(research.x, research.y);
        research.ring = getSpriteTexture(BigResearchFactory.getRingResearch(gdxType));
        research.ring.setPosition(research.x, research.y);
        research.titleText = textSprite(GameEngineController.getContext()
                .getString(BigResearchFactory.getTitleText(research.type)), ICON_SIZE);
        // The title hangs under the icon, with its top edge at the node's y.
        research.titleText.setPosition(research.x, research.y - research.titleText.getHeight());
        research.maxDays = BigResearchFactory.getTotalDaysWithResearch(research.type);
        // the nodes are shared with earlier research screens, whose textures are not this one's
        research.timeText = null;
        // State is filled in before the node is handed to the renderer, so the first frame already
        // shows it.
        updateState(research);
        renderer.addResearchSprites(research);
    }

    /**
     * Finished researches get negative days and keep their colours; started ones show their
     * remaining days; the status icon shows the running, paused or locked state.
     */
    private void updateState(ResearchOnMap research) {
        BigResearchController controller = BigResearchController.getInstance();
        boolean current = PlayerCountry.getInstance().getCurrentResearch() == research.type;
        boolean started = controller.getResearchHashMap().containsKey(research.type);
        // The finished check comes first, so a finished research shows no status and no days even
        // while it is still in getResearchHashMap.
        if (controller.isFinish(research.type)) {
            research.days = -1;
        } else {
            // A research that has not started gets 0 days.
            research.days = started ? controller.getLeftDays(research.type) : 0;
        }
        String status;
        // The checks run in order: a started research that is also the current one shows the play
        // circle, not the pause circle.
        if (research.days < 0) {
            status = null;
        } else if (current) {
            status = "circle_current_play";
        } else if (started) {
            status = "circle_pause";
        } else if (BigResearchFactory.isRequirementsDisable(research.type, gdxType)) {
            status = "circle_close";
        } else {
            status = null;
        }
        // A sprite is always loaded so the renderer never sees null; with no status it loads
        // circle_close but hides it through isNoRender.
        research.iconStatus = getSpriteTexture(status == null ? "circle_close" : status);
        research.iconStatus.isNoRender = status == null;
        // Sits in the bottom-right corner of the icon.
        research.iconStatus.setPosition(research.x + ICON_SIZE - research.iconStatus.getWidth(), research.y);
        // Each textSprite call makes a new texture, so the old day text must be freed here.
        if (research.timeText != null) {
            research.timeText.getTexture().dispose();
        }
        research.timeText = null;
        // Only started researches with days left get a day text; 12 days left formats
        // production_info_title_days with "12".
        if (started && research.days > 0) {
            research.timeText = textSprite(GameEngineController.getContext()
                    .getString(R.string.production_info_title_days, String.valueOf(research.days)), ICON_SIZE);
            // Sits at the vertical middle of the icon.
            research.timeText.setPosition(research.x, research.y + ICON_SIZE / 2f);
        }
    }

    /** The research's icon in the frame sheets of its branch, as BigResearchFactory cuts them. */
    private TextureRegion iconRegion(BigResearchType type) {
        int perFrame;
        int first;
        String frame;
        // Each branch has its own numbered sheets: military and diplomacy hold 4 icons per sheet,
        // economy holds 5.
        switch (gdxType) {
            case MILITARY_GDX:
                perFrame = 4;
                first = BigResearchType.MILITARY_TWO_FENCING.ordinal();
                frame = "military_frame_";
                break;
            case DIPLOMACY_GDX:
                perFrame = 4;
                first = BigResearchType.DIPLOMACY_ONE_GETTING_BUSINESS.ordinal();
                frame = "diplomacy_frame_";
                break;
            default:
                perFrame = 5;
                first = BigResearchType.ECONOMY_ONE_ADDED_VALUE.ordinal();
                frame = "economic_frame_";
        }
        // The offset counts from the branch's first research in enum order. For economy, offset 7
        // gives economic_frame_2 at x = 285 * 2 = 570.
        int offset = type.ordinal() - first;
        return new TextureRegion(getTexturePix(frame + (offset / perFrame + 1)),
                ICON_SIZE * (offset % perFrame), 0, ICON_SIZE, ICON_SIZE);
    }

    /** The text drawn in white into the frame buffer, centred in width and wrapped. */
    private SpriteIsRender textSprite(String text, float width) {
        // The scale is set on the shared font, so every text drawn here comes out at double size.
        font.getData().setScale(2f);
        GlyphLayout layout = new GlyphLayout(font, text, Color.WHITE, width, Align.center, true);
        // libGDX gives the descent as a negative value, so subtracting it adds room below the
        // baseline; the extra 4 leaves 2 pixels above and below the text.
        int height = (int) Math.ceil(layout.height - font.getDescent()) + 4;
        frameBuffer.begin();
        Gdx.gl.glClearColor(0, 0, 0, 0);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        // The projection matches the buffer's pixel size, so drawing coordinates are pixels.
        textBatch.getProjectionMatrix().setToOrtho2D(0, 0, frameBuffer.getWidth(), frameBuffer.getHeight());
        textBatch.begin();
        // The y passed to font.draw is the top of the first line, so height - 2 leaves a 2-pixel
        // top margin.
        font.draw(textBatch, layout, 0, height - 2);
        textBatch.end();
        // Reads the pixels before frameBuffer.end() while the buffer is still bound; the width is
        // truncated to int.
        Pixmap pixmap = ScreenUtils.getFrameBufferPixmap(0, 0, (int) width, height);
        frameBuffer.end();
        Texture texture = new Texture(pixmap);
        pixmap.dispose();
        texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        SpriteIsRender sprite = new SpriteIsRender(texture);
        // The read-back pixels come out upside down, so the sprite is flipped vertically to show
        // the text upright.
        sprite.flip(false, true);
        return sprite;
    }

    /** Re-reads the days and states of the researches, on the render thread. */
    public void refresh() {
        // Gdx.app is null until the view is initialised, so an earlier refresh does nothing.
        if (Gdx.app == null) {
            return;
        }
        // Runs on the render thread because updateState creates and disposes GL textures.
        Gdx.app.postRunnable(() -> {
            if (renderer != null) {
                for (ResearchOnMap research : renderer.getResearchSprites()) {
                    updateState(research);
                }
            }
        });
    }

    @Override
    public void render() {
        if (!loaded) {
            loaded = true;
            setLoading(false);
            UpdatesListener.update(LoadingProgressUpdated.class);
        }
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        // The camera is updated before its matrices are passed to the renderer.
        camera.update();
        renderer.setView(camera);
        renderer.render();
    }

    @Override
    public boolean tap(float x, float y, int count, int button) {
        if (camera == null || renderer == null) {
            return false;
        }
        // Turns screen pixels, with y pointing down, into world coordinates.
        Vector3 touchPoint = camera.unproject(new Vector3(x, y, 0));
        for (ResearchOnMap research : renderer.getResearchSprites()) {
            // Hits are tested against the background rectangle, and the first matching node wins.
            if (research.background.getBoundingRectangle().contains(touchPoint.x, touchPoint.y)) {
                BigResearchType type = research.type;
                // The dialog is opened on the UI thread, with the research type name in the
                // bundle.
                GameEngineController.runOnUiThread(() -> GameEngineController.onEvent(EventType.BIG_RESEARCH_DIALOG,
                        new BundleUtil().type(type.name()).get()));
                // Returning true consumes the tap so it goes no further.
                return true;
            }
        }
        return false;
    }

    @Override
    public void dispose() {
        // Each null check lets dispose run even when create never finished.
        super.dispose();
        if (renderer != null) {
            renderer.dispose();
        }
        if (textBatch != null) {
            textBatch.dispose();
        }
        if (font != null) {
            font.dispose();
        }
    }
}
