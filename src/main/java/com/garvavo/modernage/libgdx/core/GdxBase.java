/*
 * Sets up a libGDX screen's orthographic camera, moves and zooms it from gestures, and keeps the
 * view inside the map's pixel bounds. It also loads all shared image data once, in loadAllPixmap,
 * which creates the font, shaders and frame buffer and then submits five tasks to a four-thread
 * executor. Those tasks fill the static pixmapList and static collections on GdxMap, GdxResearch
 * and the tile renderer. Sea and country labels are drawn on the GL thread into the frame buffer,
 * rotated 90°, and read back as pixmaps. The isAsyncFinished checks poll the task handles, and
 * getTexturePix turns pixmaps into cached textures.
 */
package com.garvavo.modernage.libgdx.core;

import android.app.ActivityManager;
import android.content.Context;
import android.opengl.GLES10;
import android.os.Bundle;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.maps.MapLayer;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.MapObjects;
import com.badlogic.gdx.maps.objects.PolygonMapObject;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.maps.tiled.TmxMapLoader;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ScreenUtils;
import com.badlogic.gdx.utils.async.AsyncExecutor;
import com.badlogic.gdx.utils.async.AsyncResult;
import com.garvavo.modernage.Constants;
import com.garvavo.modernage.R;
import com.garvavo.modernage.controllers.AnnexationController;
import com.garvavo.modernage.controllers.CountriesController;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.InteractiveController;
import com.garvavo.modernage.enums.BigResearchType;
import com.garvavo.modernage.enums.LineResearchGdxType;
import com.garvavo.modernage.libgdx.MapConstants;
import com.garvavo.modernage.libgdx.fontUtils.ArFont;
import com.garvavo.modernage.libgdx.fontUtils.ArUtils;
import com.garvavo.modernage.libgdx.model.LineResearchOnMap;
import com.garvavo.modernage.libgdx.model.Point;
import com.garvavo.modernage.libgdx.model.ResearchOnMap;
import com.garvavo.modernage.libgdx.model.ResourceOnMap;
import com.garvavo.modernage.libgdx.model.SeaOnMap;
import com.garvavo.modernage.libgdx.model.SpriteIsRender;
import com.garvavo.modernage.models.Country;
import com.garvavo.modernage.utils.KievanLog;
import com.garvavo.modernage.utils.ResByName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Базовый кор класс для LibGdx
 * для любых полезных наработок, которые не относятся только к карте
 * любой другой класс, связанный с GDX должен наследоваться от данного класса
 */
public class GdxBase extends ApplicationAdapter implements ApplicationListener, GestureDetector.GestureListener {

    /**
     * Сам объект камеры
     */
    protected OrthographicCamera camera;

    /**
     * Map size in world pixels. pan, zoom and setUpCamera use it as the upper clamp for the
     * camera, and zoom uses mapPixelHeight / viewportHeight as its largest allowed zoom.
     */
    protected int mapPixelWidth;
    protected int mapPixelHeight;

    /**
     * Необходимые данные для позиционирования и масстабирования камеры
     * позиция камеры
     * точки к которым стремиться камера
     * текущие точки
     * текущий зум камеры
     */
    protected float initialDistance = 0, lastZoomDistance = 0, currentZoom = 0;
    /**
     * pinch assigns camera.position itself to this field, so after a pinch starts it refers to the
     * camera's own vector rather than a snapshot.
     */
    protected Vector3 currentPositionCamera = new Vector3(0, 0, 0);
    /**
     * The initial pointers of the pinch in progress. pinch compares the incoming initial pointers
     * with these to tell when a new two-finger gesture has begun.
     */
    protected Vector2 currentPointer1 = new Vector2(0, 0);
    protected Vector2 currentPointer2 = new Vector2(0, 0);
    /**
     * Last seen position of the first finger during a pinch. Each pinch call pans by the
     * difference from it and then moves it forward, so the map follows the finger step by step.
     */
    protected Vector2 changePosition = new Vector2(0, 0);
    /**
     * setUpCamera picks the start zoom and position by which of these is non-null. A target centre
     * takes priority over the player centre.
     */
    protected Point mapTargetCenter, mapPlayerCenter;

    /**
     * Все полученные параметры из выбора игрока: размер карты, центр ее, зум и так далее
     */
    protected Bundle params;

    /**
     * Пока флаг установлен, loadAllPixmap ждет окончания загрузки настроек
     */
    private static boolean isLoadingSettings;

    /**
     * Texture cache keyed by the same keys as pixmapList. getTexturePix adds to it, and nothing in
     * this class removes entries.
     */
    protected HashMap<String, Texture> textureList = new HashMap<>();
    protected HashMap<String, TextureRegion> textureRegionList = new HashMap<>();
    /**
     * Keys whose cached texture is only a 1×1 placeholder. While a key is listed, each
     * getTexturePix call looks in pixmapList again.
     */
    private final HashSet<String> placeholderKeys = new HashSet<>();
    /**
     * Static and shared by every instance. loadAllPixmap replaces it with a synchronized map
     * because tasks 1, 3 and 4 write to it at the same time from worker threads.
     */
    public static Map<String, Pixmap> pixmapList;

    //loadAll
    protected FrameBuffer frameBuffer;
    /**
     * One font shared by createSea and createName. Both change its scale, and createName
     * temporarily doubles glyph advances, so label rendering must run one call at a time; here it
     * runs in runnables posted to the GL thread.
     */
    protected BitmapFont font;
    protected ArFont arFont;
    /**
     * Outline shaders picked per label by average glyph width in getShaderForSeas and
     * getShaderForCountries. initShaders fills the first four.
     */
    protected ShaderProgram fontShaderThickOutline, fontShaderThinOutline, fontShaderNoOutline,
            fontShaderExtraThickOutline, fontShaderNoOutlineResearch;
    /**
     * Created anew on each full load with four threads for the five loading tasks.
     */
    protected AsyncExecutor asyncExecutor;
    /**
     * Handles of the submitted loading tasks. The isAsyncFinished methods treat a null handle as
     * finished, so they report true before any load has begun.
     */
    protected AsyncResult<Void> loadTask1, loadTask2, loadTask3, loadTask4, loadTask5, loadTask6;
    /**
     * loading is read and written only through the synchronized accessors below.
     * isFontSpaceChanged records that createName doubled the glyph advances, so the same call
     * halves them back afterwards.
     */
    protected boolean loading, isFontSpaceChanged;
    /**
     * Set by task 1 once the name_points layer is stored. Task 5 polls it before building country
     * names.
     */
    private boolean isCountryPointsLoaded;

    /**
     * When true, task 2 skips the 60 low-resolution map tiles, and getPaddingY uses −2 instead of
     * −1 for non-CJK labels.
     */
    public static boolean HDGraphics;
    /**
     * Becomes true once loadAllPixmap has submitted its tasks, not when they finish. getTexturePix
     * clears it on a missing key, so the next loadAllPixmap call runs a full reload.
     */
    public static boolean isLoadAllPixmap;

    /**
     * Sizes in MiB, filled by countMemoryAvailable.
     */
    protected double memoryTotal, memoryAvailable;
    public static boolean alreadyStop, clicked;

    /**
     * While the flag is true, loadAllPixmap blocks in a 50 ms polling loop after it creates the
     * font, shaders and frame buffer, and before it submits any task.
     */
    public static void setLoadingSettings(boolean loadingSettings) {
        isLoadingSettings = loadingSettings;
    }

    /**
     * Основной метод по созданию текстур, берет пиксмап из pixmapList по ключу
     * и добавляет текстуру в список кэша текстур textureList, если еще нет такой, и вернет Texture
     *
     * @param value ключ пиксмапа в pixmapList
     * @return объект текстуры
     */
    public Texture getTexturePix(String value) {

        // Textures are cached by key. A missing pixmap yields a 1×1 placeholder, which is
        // cached until the pixmap becomes available. isLoadAllPixmap is
        // cleared so the next loadAllPixmap call reloads every pixmap.
        Texture texture = textureList.get(value);
        // A fresh texture is built when the key was never cached, or when only a placeholder is
        // cached and the real pixmap may have arrived since.
        if (texture == null || placeholderKeys.contains(value)) {

            Pixmap fileMoveLine = pixmapList.get(value);
            // The real pixmap replaces the placeholder in the cache and takes the key out of
            // placeholderKeys, so later calls are plain cache hits.
            if (fileMoveLine != null) {
                texture = new Texture(fileMoveLine);
                placeholderKeys.remove(value);
            } else if (texture == null) {
                texture = new Texture(1, 1, Pixmap.Format.RGB888);
                placeholderKeys.add(value);
                isLoadAllPixmap = false;
                KievanLog.error("GdxBase -> getTexturePix -> Error, image name - " + value);
            }

            textureList.put(value, texture);
        }

        // The linear filter is set again on every call, cache hits included, so every texture
        // handed out uses linear filtering.
        Texture.TextureFilter textureFilter = Texture.TextureFilter.Linear;
        texture.setFilter(textureFilter, textureFilter);

        return texture;
    }

    /**
     * Метод создание спрайта
     *
     * @param value ключ пиксмапа в pixmapList
     * @return сам спрайт
     */
    public SpriteIsRender getSpriteTexture(String value) {
        // Each call makes a new sprite, but all sprites for one key share the single cached
        // texture.
        Texture texture = getTexturePix(value);
        return new SpriteIsRender(texture);
    }


    /**
     * This and the other empty gesture callbacks return false, which leaves the event unhandled so
     * other input processors can still receive it.
     */
    @Override
    public boolean touchDown(float x, float y, int pointer, int button) {
        return false;
    }

    @Override
    public boolean tap(float x, float y, int count, int button) {
        return false;
    }

    @Override
    public boolean longPress(float x, float y) {
        return false;
    }

    @Override
    public boolean fling(float velocityX, float velocityY, int button) {
        return false;
    }

    @Override
    public boolean panStop(float x, float y, int pointer, int button) {
        return false;
    }

    /**
     * Метод, для перемещения камеры, он ей управляет, смещая ее внутренние вектора и перемещая курсор
     *
     * @param x  координата нажатия
     * @param y  координата нажатия
     * @param dx смещение координаты по х
     * @param dy смещение координаты по у
     * @return false
     */
    @Override
    public boolean pan(float x, float y, float dx, float dy) {

        // Panning is disabled while the tutorial has a step above zero or an additional tutorial
        // is running.
        if (InteractiveController.getInstance().getStep() > 0) {
            return false;
        }
        if (InteractiveController.getInstance().isAdditionalTutorialStarted()) {
            return false;
        }

        if (camera != null && camera.position != null) {

            // dx is negated because dragging right must move the camera left. dy is added because
            // screen y grows downward while world y grows upward.
            float newPosX = camera.position.x + (-dx);
            float newPosY = camera.position.y + dy;

            // The half-width of the view scales with zoom. With viewportWidth 550 and zoom 2 it is
            // 550, so a new x below 550 pins the camera at 550 and zeroes dx, and the translate
            // below then leaves x unchanged.
            if (newPosX < camera.viewportWidth / 2 * camera.zoom) {
                camera.position.x = camera.viewportWidth / 2 * camera.zoom;
                dx = 0;
            } else if ((newPosX) > mapPixelWidth - camera.viewportWidth / 2 * camera.zoom) {
                camera.position.x = mapPixelWidth - camera.viewportWidth / 2 * camera.zoom;
                dx = 0;
            }
            if (newPosY < camera.viewportHeight / 2 * camera.zoom) {
                camera.position.y = camera.viewportHeight / 2 * camera.zoom;
                dy = 0;
            } else if (newPosY > mapPixelHeight - camera.viewportHeight / 2 * camera.zoom) {
                camera.position.y = mapPixelHeight - camera.viewportHeight / 2 * camera.zoom;
                dy = 0;
            }

            // The translation is multiplied by zoom so the map keeps up with the finger at any
            // zoom. At zoom 2, a 10 px drag moves the camera 20 world units.
            camera.translate(-dx * camera.zoom, (dy) * camera.zoom);
            camera.update();
        }

        return false;
    }

    /**
     * Метод подгоняет камеры к расстоянию
     * что бы одинаково видится карта на всех загрузках
     */
    protected void setUpCamera() {
        //Размеры экрана устройства
        float ww = Gdx.graphics.getWidth();
        // The viewport is a fixed 550 units wide, and its height keeps the screen's aspect. A
        // 1920×1080 window gives 1080 / 1920 × 550 ≈ 309.4.
        float wh = Gdx.graphics.getHeight();

        /* определяем размеры видимой области
         * для этого берется размер окна игры отдельно по х
         * и отдельно по у
         * и записывается в camera, для того, что бы создать корректное расположение и масстабированние
         * точек при расположении камеры на карте
         */
        camera = new OrthographicCamera(550f, wh / ww * 550);

        // On the map screen, a player centre alone restores the zoom stored under "Zoom" in
        // params, and a target centre forces zoom 0.9. If both are null, zoom and position are
        // left as the new camera sets them.
        if (this instanceof GdxMap) {
            if (mapTargetCenter == null && mapPlayerCenter != null) {
                camera.zoom = params.getFloat("Zoom");
                camera.position.set(mapPlayerCenter.x, mapPlayerCenter.y, 0);
            } else if (mapTargetCenter != null) {
                camera.zoom = 0.9f;
                camera.position.set(mapTargetCenter.x, mapTargetCenter.y, 0);
            }
        } else {
            //Координаты центра камеры
            if (mapTargetCenter != null) {
                camera.zoom = 2.5f;
                camera.position.set(mapTargetCenter.x, mapTargetCenter.y, 0);
            } else {
                // Without a target, the zoom is chosen to show the whole map height.
                // mapPixelHeight 2000 over a viewport height of 309.4 gives about 6.46, which the
                // check below caps at 4.98.
                camera.zoom = ((float) mapPixelHeight / camera.viewportHeight);
                if (camera.zoom >= 5) {
                    camera.zoom = 4.98f;
                }
                // This fixed start point is then moved by the edge checks below until the view
                // lies inside the map.
                camera.position.set(0, 2000f, 0);
            }
        }


        // These four checks shift the camera so the view rectangle sits inside the map. Example: x
        // 100, width 550, zoom 1 gives a left edge of −175, so the camera moves right by 175 to x
        // 275.
        if ((camera.position.x - (camera.viewportWidth * camera.zoom) / 2) < 0)
            camera.translate((float) (Math.abs(camera.position.x - camera.viewportWidth * camera.zoom / 2)), 0);
        if ((camera.position.y - (camera.viewportHeight * camera.zoom) / 2) < 0)
            camera.translate(0, (float) (Math.abs(camera.position.y - camera.viewportHeight * camera.zoom / 2)));
        if ((camera.position.x + (camera.viewportWidth * camera.zoom) / 2) > mapPixelWidth)
            camera.translate((float) -(Math.abs(camera.position.x + camera.viewportWidth * camera.zoom / 2 - mapPixelWidth)), 0);
        if ((camera.position.y + (camera.viewportHeight * camera.zoom) / 2) > mapPixelHeight)
            camera.translate(0, (float) -(Math.abs(camera.position.y + camera.viewportHeight * camera.zoom / 2 - mapPixelHeight)));

        camera.update();
    }

    @Override
    public boolean zoom(float initialDistance, float distance) {

        // Zoom events that arrive before setUpCamera has created the camera are ignored.
        if (camera == null || camera.position == null) {

            return false;
        }

        // This uses this.initialDistance, the finger distance that pinch stores at the start of a
        // gesture, not the parameter. A negative value means the fingers moved apart, which zooms
        // in. A positive value means they moved together, which zooms out.
        float ratio = this.initialDistance - distance;

        if (ratio < 0) {
            if (camera.zoom > 0.9f) {
                // Zooming in scales currentZoom, the zoom saved when the pinch began. With
                // currentZoom 2 and fingers spread 110 px wider: 2 − (110 / 1100) × 2 = 1.8. The
                // result never goes below 0.9.
                camera.zoom = currentZoom - (-ratio / 1100) * currentZoom;
            } else {
                // At the zoom floor, the baseline follows the fingers by the change since the last
                // event. Extra spreading therefore builds up no backlog, and moving the fingers
                // back together zooms out at once.
                this.initialDistance = this.initialDistance + distance - lastZoomDistance;
            }
            if (camera.zoom < 0.9f) camera.zoom = 0.9f;
        } else if (ratio > 0) {

            // Zooming out is five times as sensitive as zooming in. With currentZoom 2 and fingers
            // 45 px closer: 2 + (45 / 225) × 2 = 2.4, capped at mapPixelHeight / viewportHeight.
            // At the cap, the baseline follows the fingers as above.
            if (camera.zoom < (mapPixelHeight / camera.viewportHeight))
                camera.zoom = currentZoom + (ratio / 225) * currentZoom;
            else this.initialDistance = this.initialDistance + distance - lastZoomDistance;
            if (camera.zoom > (mapPixelHeight / camera.viewportHeight))
                camera.zoom = (mapPixelHeight / camera.viewportHeight);
        }

        // A new zoom changes the visible half-size, so the position is clamped again to keep the
        // view inside the map.
        if (camera.position.x < camera.viewportWidth / 2 * camera.zoom) {
            camera.position.x = camera.viewportWidth / 2 * camera.zoom;
        } else if (camera.position.x > (mapPixelWidth - camera.viewportWidth / 2 * camera.zoom)) {
            camera.position.x = mapPixelWidth - camera.viewportWidth / 2 * camera.zoom;
        }
        if (camera.position.y < camera.viewportHeight / 2 * camera.zoom) {
            camera.position.y = camera.viewportHeight / 2 * camera.zoom;
        } else if (camera.position.y > (mapPixelHeight - camera.viewportHeight / 2 * camera.zoom)) {
            camera.position.y = mapPixelHeight - camera.viewportHeight / 2 * camera.zoom;
        }
        // Kept so the next event can shift the baseline by the distance change between events.
        lastZoomDistance = distance;
        camera.update();
        // Only the map screen writes its zoom to private shared preferences, and it does so on
        // every zoom event, not only when the gesture ends.
        if (this instanceof GdxMap) {
            GameEngineController.getContext().getApplicationContext()
                    .getSharedPreferences("SharedPrefs2", Context.MODE_PRIVATE)
                    .edit()
                    .putFloat("Zoom", camera.zoom)
                    .apply();
        }
        return false;
    }

    @Override
    public boolean pinch(Vector2 initialPointer1, Vector2 initialPointer2, Vector2 pointer1, Vector2 pointer2) {

        // A new gesture is recognised only when all four coordinates of the initial pointers
        // differ from the stored ones. The pinch start data (pointers, camera zoom, start
        // distance) is then captured for zoom to use.
        if (initialPointer1.x != currentPointer1.x && initialPointer1.y != currentPointer1.y &&
                initialPointer2.x != currentPointer2.x && initialPointer2.y != currentPointer2.y) {
            currentPointer1 = new Vector2(initialPointer1.x, initialPointer1.y);
            currentPointer2 = new Vector2(initialPointer2.x, initialPointer2.y);
            currentPositionCamera = camera.position;
            currentZoom = camera.zoom;
            changePosition = new Vector2(initialPointer1.x, initialPointer1.y);
            initialDistance = initialPointer1.dst(initialPointer2);
        }

        // Moving the first finger pans the map by its change since the previous call, so a
        // two-finger drag moves the map while zooming. pan applies its own clamping and tutorial
        // checks.
        pan(changePosition.x, changePosition.y, pointer1.x - changePosition.x, pointer1.y - changePosition.y);
        changePosition.x = pointer1.x;
        changePosition.y = pointer1.y;

        return false;
    }

    @Override
    public void pinchStop() {

    }

    /**
     * Picks the research map or the current world map file, and returns null on anything other
     * than Android.
     */
    public static TiledMap loadTiledMap(boolean isResearch) {
        return Gdx.app.getType() == Application.ApplicationType.Android
                ? isResearch ? new TmxMapLoader().load("research/research.tmx") : new TmxMapLoader().load(MapConstants.getMapFile())
                : null;
    }


    /**
     * Synchronized so the flag is read and written under the instance lock from any thread.
     */
    public synchronized boolean isLoading() {
        return loading;
    }

    public synchronized void setLoading(boolean loading) {
        this.loading = loading;
    }

    /**
     * The locale string is matched by substring. "zh" and "ja" get their own fonts, and "ar" and
     * every other locale get the Roboto 32 font. Returns null off Android.
     */
    protected FileHandle getBitmapFont(String curentLocale) {
        return Gdx.app.getType() == Application.ApplicationType.Android
                ? curentLocale.contains("zh") ? Gdx.files.internal("map/fonts/adobe-heiti-std-r-zh-4.fnt")
                : curentLocale.contains("ja") ? Gdx.files.internal("map/fonts/adobe_heiti_std_r_ja.fnt")
                : curentLocale.contains("ar") ? Gdx.files.internal("map/fonts/roboto_32.fnt")
                : Gdx.files.internal("map/fonts/roboto_32.fnt")
                : null;
    }

    /**
     * Returns the page image that belongs to the font file chosen by getBitmapFont for the same
     * locale.
     */
    protected FileHandle getFontTexture(String curentLocale) {
        return Gdx.app.getType() == Application.ApplicationType.Android
                ? curentLocale.contains("zh") ? Gdx.files.internal("map/fonts/adobe-heiti-std-r-zh-4.png")
                : curentLocale.contains("ja") ? Gdx.files.internal("map/fonts/adobe_heiti_std_r_ja.png")
                : curentLocale.contains("ar") ? Gdx.files.internal("map/fonts/roboto_32.png")
                : Gdx.files.internal("map/fonts/roboto_32.png")
                : null;
    }

    /**
     * Every font shader pairs the shared font.vert vertex shader with the given fragment file from
     * map/fonts. Each call compiles a new program.
     */
    public static ShaderProgram getShader(String fKey) {
        return new ShaderProgram(Gdx.files.internal("map/fonts/font.vert"), Gdx.files.internal("map/fonts/" + fKey));
    }


    //создаем моря
    public void createSea() {
        // Runs on the GL thread with the frame buffer bound, as task 1 posts it. Each sea name is
        // drawn rotated 90°, and the drawn column is read back into GdxMap.pixmapSeaNames.
        String curentLocale = GameEngineController.getContext().getString(R.string.curent_locale);
        SpriteBatch sb = new SpriteBatch();

        GlyphLayout gl = new GlyphLayout();

        // The map is replaced, so only labels from this call remain in it.
        GdxMap.pixmapSeaNames = new HashMap<>();
        for (SeaOnMap sea : GdxMap.seasOnMap) {

            String title = ResByName.stringByName(sea.getName()).toUpperCase();
            float giveTitlePlaceWidth = sea.getWidth();
            float giveTitlePlaceHeight = sea.getHeight();


            // The buffer is cleared to transparent before each sea, so each read-back holds only
            // the current label.
            GLES10.glClearColor(0, 0, 0, 0);
            GLES10.glClear(GLES10.GL_COLOR_BUFFER_BIT);
            font.getData().setScale(1f);

            // Seas of type 0 get one word per line, which makes the label narrower and taller.
            if (sea.getType() == 0) {
                title = title.replace(" ", "\n");
            }
            gl.setText(font, title);
            // A quarter of the line height is added as padding. For example, a measured height of
            // 80 becomes 100.
            float measuredTitleHeight = gl.height + gl.height / 4f;
            float measuredTitleWidth = gl.width;
            gl.reset();

            // check if everything fits
            float scaleX = giveTitlePlaceWidth / measuredTitleWidth;
            // The smaller factor makes the text fit in both directions. Example: a 600×100 slot
            // and text measuring 1200×100 at scale 1 give scaleX 0.5 and scaleY 1, so 0.5 is used.
            float scaleY = giveTitlePlaceHeight / measuredTitleHeight;
            float bestScale = scaleX < scaleY ? scaleX : scaleY;

            // The text is measured again at the chosen scale, because the later steps need its
            // real size.
            font.getData().setScale(bestScale);
            gl.setText(font, title);
            measuredTitleHeight = gl.height + gl.height / 4f;
            measuredTitleWidth = gl.width;
            gl.reset();

            // After the 90° turn, the text's width runs along the buffer's height. Text longer
            // than that is fitted to the height and then cut by another 20%. Example: width 1500
            // on a 1200 buffer: the scale is multiplied by 0.8 for the fit and 0.8 again, giving
            // 0.64.
            if (measuredTitleWidth > frameBuffer.getHeight()) {
                float bestWidth = frameBuffer.getHeight();
                scaleX = bestWidth / measuredTitleWidth;
                bestScale = bestScale * scaleX;

                bestScale *= 0.8f;

                font.getData().setScale(bestScale);
                gl.setText(font, title);
                measuredTitleHeight = gl.height + gl.height / 4f;
                measuredTitleWidth = gl.width;
                gl.reset();
            }


            sb.begin();
            Matrix4 matrix = new Matrix4();
            // The translate is applied after the rotation, so its x and y are measured in the
            // rotated frame.
            matrix.setToRotation(0, 0, 1, 90);
            matrix.translate(new Vector3(2.5f, getPaddingY(curentLocale, measuredTitleWidth), 0));
            sb.setTransformMatrix(matrix);

            // Right-to-left text is reshaped by arFont and drawn with the batch's default shader.
            // Other locales get an outline shader chosen by glyph width.
            if (GameEngineController.isRtl()) {
                title = arFont.getText(title);
            } else {
                sb.setShader(getShaderForSeas(curentLocale, measuredTitleWidth, title));
            }
            // The text is centred in a box 8% wider than the slot and offset by the
            // locale-specific x and y factors.
            font.draw(
                    sb,
                    title,
                    getXBias(curentLocale) * giveTitlePlaceWidth,
                    calculateDividerForNames(curentLocale) * measuredTitleHeight,
                    giveTitlePlaceWidth * 1.08f,
                    Align.center,
                    false
            );

            sb.setShader(null);
            sb.end();
            // The read-back keeps only the column holding the rotated label. A padded height of
            // 100 and a slot width of 600 give a 125×648 pixmap, taken from the currently bound
            // frame buffer.
            Pixmap pix1 = ScreenUtils.getFrameBufferPixmap(0, 0, (int) (measuredTitleHeight * 1.25), (int) (giveTitlePlaceWidth * 1.08f));

            // Keyed by sea name, so a later sea with the same name replaces the earlier label.
            GdxMap.pixmapSeaNames.put(sea.getName(), pix1);
        }
        sb.dispose();

    }

    //создаем текст для стран
    public void createName(String titleText, String key, Vector2[] baseCenterPoint, String groupKey) {
        // Same approach as createSea for one country name laid along the segment between two base
        // points. Titles with too little room per letter produce no pixmap.
        String curentLocale = GameEngineController.getContext().getString(R.string.curent_locale);
        SpriteBatch sb = new SpriteBatch();
        GlyphLayout gl = new GlyphLayout();

        // The available length is the distance between the two base points, and the height is a
        // fraction of it: 0.22 in general and 0.15 for "ar".
        float giveTitlePlaceWidth = baseCenterPoint[0].dst(baseCenterPoint[1]);//хипотенуза где то
        float giveTitlePlaceHeight = giveTitlePlaceWidth * 0.22f;//0.22f - коэффициент уменьшения размера шрифта языка
        if (curentLocale.equals("ar")) giveTitlePlaceHeight = giveTitlePlaceWidth * 0.15f;
        // The angle is used only to move the start point along the segment when the label has to
        // be shortened below.
        float angle = getAngle(baseCenterPoint[0], baseCenterPoint[1]);
        // проверяем, а стоит ли вообще вставлять название
        float smallestSymbolWidth = giveTitlePlaceWidth / titleText.length();
        // Average room per letter. Example: 100 units for a 25-letter name gives 4, below the
        // general minimum of 5, so the method returns early without drawing anything.
        if (smallestSymbolWidth < getSmallestSymbolWidth(curentLocale)) {
            sb.dispose();
            return;
        }

        GLES10.glClearColor(0, 0, 0, 0);
        GLES10.glClear(GLES10.GL_COLOR_BUFFER_BIT);
        font.getData().setScale(1f);
        // For scripts other than CJK and Arabic with more than 50 units per letter, each glyph's
        // advance is doubled to spread the letters out. The flag makes sure the shared font is
        // halved back at the end of this call.
        if (!curentLocale.contains("zh") && !curentLocale.contains("ja") && !curentLocale.contains("ar") && smallestSymbolWidth > 50) {
            for (BitmapFont.Glyph[] glyphs : ((BitmapFont.BitmapFontData) font.getData()).glyphs) {
                if (glyphs != null) {
                    for (BitmapFont.Glyph glyph : glyphs) {
                        if (glyph != null) {
                            glyph.xadvance *= 2;
                        }
                    }
                }
            }
            isFontSpaceChanged = true;
        }
        String text;
        // Arabic text is reshaped by arFont and drawn without a custom shader. Other locales get
        // an outline shader chosen by room per letter.
        if (GameEngineController.isRtl()) {
            text = arFont.getText(titleText);
        } else {
            sb.setShader(getShaderForCountries(curentLocale, smallestSymbolWidth));
            text = titleText;
        }
        gl.setText(font, text);
        float measuredTitleWidth = gl.width;
        // Half the line height is added as padding.
        float measuredTitleHeight = gl.height + gl.height / 2f;
        gl.reset();


        // A label longer than the buffer's height is trimmed equally at both ends. Example: length
        // 1400 on a 1200 buffer gives border 100, so at angle 0 the first point moves 100 units
        // right. The array is changed in place; getBaseDrawingPoint hands out copies.
        if (giveTitlePlaceWidth > frameBuffer.getHeight()) {

            float border = (giveTitlePlaceWidth - frameBuffer.getHeight()) / 2;
            baseCenterPoint[0].x = (float) (baseCenterPoint[0].x + border * Math.cos(Math.PI * angle / 180));
            baseCenterPoint[0].y = (float) (baseCenterPoint[0].y + border * Math.sin(Math.PI * angle / 180));

            giveTitlePlaceWidth = frameBuffer.getHeight();
            // After trimming, the height fraction is 0.22 for every locale, Arabic included.
            giveTitlePlaceHeight = 0.22f * giveTitlePlaceWidth;
        }


        //пытаемся вставить текст в доступное пространство
        float scaleX = giveTitlePlaceWidth / measuredTitleWidth;
        // Arabic allows 1.65 times the height factor but never more than 1. Chinese and Japanese
        // allow 1.85 times.
        float scaleY = giveTitlePlaceHeight / measuredTitleHeight;
        if (curentLocale.contains("ar")) {
            scaleY = 1.65f * scaleY;
            if (scaleY > 1) scaleY = 1;
        } else if (curentLocale.contains("zh") || curentLocale.contains("ja")) {
            scaleY = 1.85f * scaleY;
        }

        // For CJK and Arabic, the smaller of the two factors is used. For other locales only the
        // width factor decides the scale.
        if ((curentLocale.contains("zh") || curentLocale.contains("ja") || curentLocale.contains("ar")) && !(scaleX < scaleY)) {
            scaleX = scaleY;
        }

        //чем короче текст, тем "в принципе" шире он может быть
        float addition = text.length() >= 5 ? 0.98f : 0.7f;
        // Short names get 0.7 of the fitted scale and names of five or more letters get 0.98.
        // Arabic always gets 0.98.
        if (curentLocale.equals("ar")) {
            addition = 0.98f;
        }
        //но если ширина текста меньше доступного пространства, то текст не увеличиваем
        //другими словами - надпись шрифтом не может быть больше, чем 5.2 от изначального размера
        //при этом обратно может уменьшать кол-во доступного пространства
        if (scaleX > 5.2f) {
            scaleX = 5.2f;
        }
        // Example: a 500-unit slot and text measuring 200 give scaleX 2.5, and a six-letter name
        // gives a scale of 2.5 × 0.98 = 2.45.
        font.getData().setScale(scaleX * addition);
        gl.setText(font, text);
        measuredTitleWidth = gl.width;
        measuredTitleHeight = gl.height + gl.height / 2f;
        gl.reset();

        sb.begin();

        //вставляем текст со смещением на 2%
        float margin = giveTitlePlaceWidth * 0.02f;

        // Same rotated frame as the sea labels, moved along by a 2% margin of the slot.
        Matrix4 matrix = new Matrix4();
        matrix.setToRotation(0, 0, 1, 90);
        matrix.translate(new Vector3(margin, getPaddingY(curentLocale, measuredTitleWidth), 0));
        sb.setTransformMatrix(matrix);

        // Drawn centred in a box exactly as wide as the slot.
        font.draw(sb, text, getXBias(curentLocale) * giveTitlePlaceWidth, calculateDividerForNames(curentLocale) * measuredTitleHeight, giveTitlePlaceWidth, Align.center, false);
        sb.setShader(null);
        sb.end();
        sb.dispose();

        // Read back as a column 1.12 times the padded height wide and the slot plus 4 pixels tall.
        Pixmap pix = ScreenUtils.getFrameBufferPixmap(0, 0, (int) (measuredTitleHeight * 1.12), (int) giveTitlePlaceWidth + 4);

        // Stored under groupKey when it is given, otherwise under key. An existing entry is
        // replaced.
        if (groupKey == null) {
            GdxMap.pixmapCountryList.put(key, pix);
        } else {
            GdxMap.pixmapCountryList.put(groupKey, pix);
        }

        // Undoes the doubling made at the top of this call, so the shared font is back to normal
        // for the next label.
        if (!curentLocale.contains("zh") && !curentLocale.contains("ja") && !curentLocale.contains("ar") && isFontSpaceChanged) {
            for (BitmapFont.Glyph[] glyphs : ((BitmapFont.BitmapFontData) font.getData()).glyphs) {
                if (glyphs != null) {
                    for (BitmapFont.Glyph glyph : glyphs) {
                        if (glyph != null) {
                            glyph.xadvance /= 2;
                        }
                    }

                }
            }
            isFontSpaceChanged = false;
        }
    }


    //находим базовые точки для рисования шрифта
    protected Vector2[] getBaseDrawingPoint(String id, String[] endPointIds) {
        // Returns copies of two stored points, or null if either is missing. Without endPointIds
        // the keys are id + ".0" and id + ".1"; with them the keys are "0" plus each entry.
        Vector2[] baseCenterPoint = new Vector2[2];
        if (endPointIds == null) {
            Vector2 p1 = GdxMap.countryPointOnMap.get(id + ".0");//точки концов линий
            Vector2 p2 = GdxMap.countryPointOnMap.get(id + ".1");//точки концов линий
            if (p1 == null || p2 == null) {
                return null;
            } else {
                baseCenterPoint[0] = new Vector2(p1);
                baseCenterPoint[1] = new Vector2(p2);
            }
        } else {

            Vector2 p1 = GdxMap.countryPointOnMap.get("0" + endPointIds[0]);//точки концов линий
            Vector2 p2 = GdxMap.countryPointOnMap.get("0" + endPointIds[1]);//точки концов линий
            if (p1 == null || p2 == null) {
                return null;
            } else {
                baseCenterPoint[0] = new Vector2(p1);
                baseCenterPoint[1] = new Vector2(p2);
            }
        }
        return baseCenterPoint;
    }

    /**
     * Direction from p1 to p2 in degrees, between −180 and 180. For example, (0,0) to (1,1) gives
     * 45.
     */
    protected float getAngle(Vector2 p1, Vector2 p2) {
        float dx = p2.x - p1.x;
        float dy = p2.y - p1.y;

        double dt = Math.atan2(dy, dx); // radians
        return (float) (dt * 180.0 / Math.PI); // degrees
    }

    /**
     * Room per letter is the measured width over the longest line's length. A width of 600 with a
     * 10-letter longest line gives 60, which selects the thin outline for non-CJK, non-Arabic
     * text.
     */
    protected ShaderProgram getShaderForSeas(String curentLocale, float measuredTitleWidth, String title) {
        int maxLengthString = 0;
        String[] strings = title.split("\n");
        for (String s : strings) {
            if (s.length() > maxLengthString) {
                maxLengthString = s.length();
            }
        }
        if (curentLocale.contains("zh") || curentLocale.contains("ja")) {
            return fontShaderNoOutline;
        } else if (curentLocale.contains("ar")) {
            if ((float) measuredTitleWidth / (float) maxLengthString > 45) {
                return fontShaderThinOutline;
            } else {
                return fontShaderNoOutline;
            }

        } else {
            float smallestSymbolWidth = (float) measuredTitleWidth / (float) maxLengthString;
            if (smallestSymbolWidth > 50) {
                return fontShaderThinOutline;
            }
            if (smallestSymbolWidth > 11) {
                return fontShaderExtraThickOutline;
            }
            return fontShaderNoOutline;
        }
    }

    /**
     * A smaller room per letter gives a thicker outline, down to none. Example: 30 in a Latin
     * locale gives the thick outline, and 10 gives the extra-thick one. CJK always gets no
     * outline.
     */
    protected ShaderProgram getShaderForCountries(String curentLocale, float smallestSymbolWidth) {
        if (curentLocale.contains("zh") || curentLocale.contains("ja")) {
            return fontShaderNoOutline;
        } else if (curentLocale.contains("ar")) {
            if (smallestSymbolWidth > 46) {
                return fontShaderThinOutline;
            } else if (smallestSymbolWidth > 22) {
                return fontShaderThickOutline;
            } else if (smallestSymbolWidth > 14) {
                return fontShaderExtraThickOutline;
            } else {
                return fontShaderNoOutline;
            }

        } else {
            if (smallestSymbolWidth > 54) {
                return fontShaderThinOutline;
            }
            if (smallestSymbolWidth > 22) {
                return fontShaderThickOutline;
            }
            if (smallestSymbolWidth > 8) {
                return fontShaderExtraThickOutline;
            }

            return fontShaderNoOutline;
        }
    }

    /**
     * Vertical shift in the rotated frame, passed to the translate. For Chinese and Japanese it
     * grows with the text width: zh at width 1000 gives −65. It is 0 off Android.
     */
    protected float getPaddingY(String curentLocale, float measuredTitleWidth) {
        float offsetY = 0;
        if (Gdx.app.getType() == Application.ApplicationType.Android) {
            if (curentLocale.contains("zh")) {

                offsetY = -measuredTitleWidth * 0.065f;
            } else if (curentLocale.contains("ja")) {

                offsetY = -measuredTitleWidth * 0.035f;
            } else {
                offsetY = HDGraphics ? -2 : -1;
            }
        }
        return offsetY;
    }

    /**
     * Minimum average room per letter that createName needs before drawing a label: 12 for CJK, 8
     * for Arabic, 5 otherwise, and 0 off Android.
     */
    protected float getSmallestSymbolWidth(String curentLocale) {
        if (Gdx.app.getType() == Application.ApplicationType.Android) {
            if (curentLocale.contains("zh") || curentLocale.contains("ja")) {
                return 12;
            } else if (curentLocale.contains("ar")) {
                return 8;
            } else {
                return 5f;
            }
        }
        return 0f;
    }

    /**
     * Factor multiplied by the measured height to give the y of the drawn text. For "ar" it is 0,
     * and it also stays 0 off Android.
     */
    protected float calculateDividerForNames(String curentLocale) {
        float divider = 0;

        if (Gdx.app.getType() == Application.ApplicationType.Android) {
            if (curentLocale.contains("es") || curentLocale.contains("uk") || curentLocale.contains("pt") || curentLocale.contains("fr")) {
                divider = -0.1f;
            } else if (curentLocale.contains("zh") || curentLocale.contains("ja")) {
                divider = 0.075f;
            } else if (!curentLocale.contains("ar")) {
                divider = -0.06f;
            }
        }
        return divider;
    }

    /**
     * Horizontal shift as a fraction of the slot width. A 600-unit slot in a non-Arabic locale
     * shifts by −8.4.
     */
    private float getXBias(String curentLocale) {
        if (Gdx.app.getType() == Application.ApplicationType.Android) {
            if (curentLocale.contains("ar")) {
                return -0.007f;
            } else {
                return -0.014f;
            }
        }
        return 0f;
    }

    /**
     * The buffer's height limits label length: createSea and createName compare text width with
     * getHeight, because labels are drawn rotated. It has RGBA colour and no depth buffer.
     */
    protected FrameBuffer getFrameBuffer() {
        int width = Gdx.graphics.getWidth();
        int height = Gdx.graphics.getHeight();

        int bufWidth = Gdx.graphics.getBackBufferWidth();
        int bufHeight = Gdx.graphics.getBackBufferHeight();
        KievanLog.main("GdxLoaded -> create() Gdx.graphics w/h, buffer w/h: "
                + width + "/" + height + ", " + bufWidth + "/" + bufHeight);

        // при нулевом размере окна берется размер буфера
        return new FrameBuffer(Pixmap.Format.RGBA8888, (width == 0 ? bufWidth : width), (height == 0 ? bufHeight : height), false);
    }

    /**
     * Creates the four outline shaders used by the shader selection methods.
     */
    protected void initShaders() {
        fontShaderThickOutline = getShader("font-thick-outline.frag");
        fontShaderThinOutline = getShader("font-thin-outline.frag");
        fontShaderNoOutline = getShader("font-no-outline.frag");
        fontShaderExtraThickOutline = getShader("font-extra-thick-outline.frag");
    }

    /**
     * Arabic uses a FreeType font built from a TTF with the extra Arabic characters, drawn black
     * with a 1-pixel black border, and sets up arFont. Other locales load a prebuilt bitmap font
     * whose page texture gets linear filtering. fontSize is used only for Arabic.
     */
    protected BitmapFont initFont(String curentLocale, int fontSize) {
        BitmapFont font;
        if (curentLocale.equals("ar")) {

            FreeTypeFontGenerator generator = new FreeTypeFontGenerator(Gdx.files.internal("map/fonts/jf_flat.ttf"));
            FreeTypeFontGenerator.FreeTypeFontParameter parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
            // The Arabic characters are appended to the generator's default character set, so both
            // sets are available.
            parameter.characters += ArUtils.getAllChars().toString("");
            parameter.size = fontSize;

            parameter.color = Color.BLACK;

            parameter.borderWidth = 1f;
            parameter.borderColor = Color.BLACK;

            parameter.minFilter = Texture.TextureFilter.Linear;
            parameter.magFilter = Texture.TextureFilter.Linear;

            font = generator.generateFont(parameter);

            arFont = new ArFont();

            // The generator is freed once the font has been generated.
            generator.dispose();
        } else {

            Texture texture = new Texture(this.getFontTexture(curentLocale));
            Texture.TextureFilter textureFilter = Texture.TextureFilter.Linear;
            texture.setFilter(textureFilter, textureFilter);

            font = new BitmapFont(this.getBitmapFont(curentLocale), new TextureRegion(texture), false);

            font.setColor(Color.BLACK);
        }
        return font;
    }

    public void loadAllPixmap(Context specContext) {

        // Runs only when no full load has been started, or after getTexturePix has cleared the
        // flag.
        if (!isLoadAllPixmap) {

            String curentLocale;
            // A context passed in takes priority over the global one when reading the locale.
            if (specContext != null) {
                curentLocale = specContext.getString(R.string.curent_locale);
            } else {
                curentLocale = GameEngineController.getContext().getString(R.string.curent_locale);
            }
            // Old pixmaps are freed here only when all five earlier tasks have finished. Otherwise
            // they are left alone and the maps are simply replaced.
            disposePixmaps(pixmapList);
            disposePixmaps(OrthogonalTiledMapRendererWithSprites.pixmapMapList);

            pixmapList = Collections.synchronizedMap(new HashMap<>());
            // Five tasks share four threads, so one of them waits for a free thread.
            asyncExecutor = new AsyncExecutor(4);

            font = initFont(curentLocale, 90);

            initShaders();

            // The font, shaders and frame buffer are GL objects, so they are created here on the
            // calling thread before any task starts.
            frameBuffer = getFrameBuffer();


            // Blocks the calling thread until setLoadingSettings(false) is called.
            while (isLoadingSettings) {
                sleep(50);
                KievanLog.main("GdxBase -> loadAllPixmap() - wait til setting loaded");
            }


            // Task 1 reads the world map: the tile layer, name points, seas, resources, polygons,
            // capitals and borders.
            loadTask1 = asyncExecutor.submit(() -> {
                try {
                    TiledMap map = loadTiledMap(false);
                    // If more than one visible tile layer exists, the last one in layer order is
                    // kept.
                    for (int i = 0; i < map.getLayers().getCount(); i++) {
                        MapLayer mapLayer = map.getLayers().get(i);
                        if (mapLayer.isVisible() && mapLayer instanceof TiledMapTileLayer) {
                            OrthogonalTiledMapRendererWithSprites.tiledMapTileLayer = (TiledMapTileLayer) mapLayer;
                        }
                    }

                    GdxMap.countryPointOnMap = new HashMap<>();
                    //сначала все базовые точки грузим
                    MapObjects nameObjects = map.getLayers().get("name_points").getObjects();
                    for (int i = 0; i < nameObjects.getCount(); i++) {
                        MapObject mapObject = nameObjects.get(i);
                        float x = Float.valueOf(mapObject.getProperties().get("x").toString());
                        float y = Float.valueOf(mapObject.getProperties().get("y").toString());
                        Vector2 point = new Vector2(x, y);
                        // Stored as "0" + object name. getBaseDrawingPoint looks points up as id +
                        // ".0" / ".1", with id already carrying the "0", or as "0" + an endPointIds entry.
                        GdxMap.countryPointOnMap.put("0" + mapObject.getName(), point);
                    }

                    // Set as soon as the name points are stored, so task 5 can start building
                    // country names while the rest of the map is still being read.
                    isCountryPointsLoaded = true;

                    //Слои с которых загружаются основные тайловые
                    MapObjects polygons = map.getLayers().get("polygons").getObjects();
                    MapObjects seas = map.getLayers().get("seas_and_oceans").getObjects();
                    MapObjects resource = map.getLayers().get("resources").getObjects();
                    MapObjects capitals = map.getLayers().get("capitals").getObjects();
                    MapObjects borders = map.getLayers().get("borders").getObjects();
                    MapObjects centerObjects = map.getLayers().get("centers").getObjects();

                    // The border and centre layers are kept as the map's own object collections.
                    GdxMap.bordersObjects = borders;
                    GdxMap.centerObjects = centerObjects;


                    GdxMap.resourcesOnMap = new ArrayList<>();
                    GdxMap.seasOnMap = new ArrayList<>();
                    GdxMap.countryCapitalPointOnMap = new HashMap<>();
                    GdxMap.polygons = new HashMap<>();

                    GdxMap.pixmapSeaNames = new HashMap<>();
                    GdxMap.pixmapCountryList = new HashMap<>();


                    // Each sea needs type, width, height, x and y properties. Rotation is optional
                    // and stays unset when missing.
                    for (int i = 0; i < seas.getCount(); i++) {
                        MapObject mapObject = seas.get(i);

                        SeaOnMap sea = new SeaOnMap();
                        String type = mapObject.getProperties().get("type").toString();

                        sea.setName(mapObject.getName());

                        sea.setType(Integer.valueOf(type));

                        sea.setWidth(Float.valueOf(mapObject.getProperties().get("width").toString()));
                        sea.setHeight(Float.valueOf(mapObject.getProperties().get("height").toString()));

                        sea.setX(Float.valueOf(mapObject.getProperties().get("x").toString()));
                        sea.setY(Float.valueOf(mapObject.getProperties().get("y").toString()));

                        if (mapObject.getProperties().containsKey("rotation")) {
                            sea.setRotation(Float.valueOf(mapObject.getProperties().get("rotation").toString()));
                        }
                        GdxMap.seasOnMap.add(sea);
                    }

                    // Sea labels need a GL context, so they are drawn in a runnable on the GL
                    // thread with the frame buffer bound, which lets createSea read back its
                    // pixels.
                    Gdx.app.postRunnable(() -> {
                        frameBuffer.begin();
                        createSea();
                        frameBuffer.end();
                        KievanLog.log(((System.currentTimeMillis() - Constants.firstStartGame) / 1000.0) + " seconds after all endFour");
                    });

                    // Names are split at the first underscore, so "oil_15" gives name "oil" and
                    // territory "15". A name without an underscore throws, and the catch below
                    // handles it.
                    for (int i = 0; i < resource.getCount(); i++) {
                        MapObject mapObject = resource.get(i);
                        String fullName = mapObject.getName();
                        int firstPos = fullName.indexOf("_");
                        String name = fullName.substring(0, firstPos);
                        String territoryId = fullName.substring(firstPos + 1);

                        ResourceOnMap resourcesMap = new ResourceOnMap();
                        resourcesMap.fullName = fullName;
                        resourcesMap.name = name;
                        resourcesMap.territoryId = territoryId;
                        resourcesMap.x = Float.valueOf(mapObject.getProperties().get("x").toString());
                        resourcesMap.y = Float.valueOf(mapObject.getProperties().get("y").toString());
                        GdxMap.resourcesOnMap.add(resourcesMap);
                    }

                    if (polygons != null) {
                        // Walked from the last object to the first. When two polygons share a
                        // name, the one with the lower index is written last and kept.
                        for (int i = polygons.getCount() - 1; i >= 0; i--) {

                            MapObject mapObject = polygons.get(i);

                            PolygonMapObject polygonMapObject = (PolygonMapObject) mapObject;

                            // Transformed vertices bake the object's position into a standalone
                            // polygon.
                            GdxMap.polygons.put(mapObject.getName(), new Polygon(polygonMapObject.getPolygon().getTransformedVertices()));
                        }
                    }

                    for (int i = 0; i < capitals.getCount(); i++) {
                        MapObject mapObject = capitals.get(i);
                        float x = Float.valueOf(mapObject.getProperties().get("x").toString());
                        float y = Float.valueOf(mapObject.getProperties().get("y").toString());
                        Vector2 point = new Vector2(x, y);
                        GdxMap.countryCapitalPointOnMap.put(mapObject.getName(), point);
                    }

                    for (int i = 0; i < borders.getCount(); i++) {
                        MapObject mapObject = borders.get(i);
                        // Each border object's name is also the file name of its image in the
                        // borders folder and its key in pixmapList.
                        Pixmap fileMoveLine = new Pixmap(Gdx.files.internal(MapConstants.getDirBorders() + mapObject.getName() + ".png"));
                        pixmapList.put(mapObject.getName(), fileMoveLine);
                    }
                    // The map is disposed only after every layer has been copied into plain
                    // objects.
                    map.dispose();
                } catch (Exception e) {
                    // ошибку пробрасываем в UI поток
                    GameEngineController.runOnUiThread(
                            () -> {
                                // The exception is thrown again, unwrapped, on the UI thread so it
                                // surfaces there with its own type. The task itself still finishes
                                // normally and reports done.
                                throw rethrow(e);
                            }
                    );
                }
                KievanLog.log(((System.currentTimeMillis() - Constants.firstStartGame) / 1000.0) + " seconds after all endFirst");
                return null;
            });

            //Открываем текстуры с тайлами карты
            loadTask2 = asyncExecutor.submit(() -> {
                // Without HD graphics, 5 × 12 = 60 tiles named "map-1" to "map-60" are loaded,
                // with j counting across both loops.
                OrthogonalTiledMapRendererWithSprites.pixmapMapList = new HashMap<>();
                Map<String, Pixmap> pixmapMapList = OrthogonalTiledMapRendererWithSprites.pixmapMapList;
                if (!HDGraphics) {
                    for (int j = 1, i = 1; i < 6; i++) {
                        for (int v = 1; v < 13; v++) {
                            pixmapMapList.put("map-" + j, new Pixmap(Gdx.files.internal(MapConstants.getDirMTiles() + "map-" + j + ".jpg")));
                            j++;
                        }
                    }
                }
                // The arrow and bandit images are loaded whether or not HD graphics is on.
                pixmapMapList.put("arrow_gray", new Pixmap(Gdx.files.internal(MapConstants.getDirMovements() + "arrow_gray.png")));
                pixmapMapList.put("arrow_red", new Pixmap(Gdx.files.internal(MapConstants.getDirMovements() + "arrow_red.png")));
                pixmapMapList.put("arrow_blue", new Pixmap(Gdx.files.internal(MapConstants.getDirMovements() + "arrow_blue.png")));
                pixmapMapList.put("pirates-animation", new Pixmap(Gdx.files.internal(MapConstants.getDirBandits() + "pirates-animation.png")));
                pixmapMapList.put("robbers-animation", new Pixmap(Gdx.files.internal(MapConstants.getDirBandits() + "robbers-animation.png")));
                pixmapMapList.put("ic_pirates_defeated", new Pixmap(Gdx.files.internal(MapConstants.getDirBandits() + "ic_pirates_defeated.png")));
                pixmapMapList.put("ic_robbers_defeated", new Pixmap(Gdx.files.internal(MapConstants.getDirBandits() + "ic_robbers_defeated.png")));
                KievanLog.log(((System.currentTimeMillis() - Constants.firstStartGame) / 1000.0) + " seconds after all endTwo");
                return null;
            });

            //грузим исследования
            loadTask3 = asyncExecutor.submit(() -> {
                // Task 3 reads the research tree map and its images.
                TiledMap map = loadTiledMap(true);

                //Слои с которых загружаются основные тайловые
                MapObjects economyIcons = map.getLayers().get("economy_icon").getObjects();
                MapObjects economyLines = map.getLayers().get("economy_line").getObjects();

                MapObjects militaryIcons = map.getLayers().get("military_icon").getObjects();
                MapObjects militaryLines = map.getLayers().get("military_line").getObjects();

                MapObjects diplomacyIcons = map.getLayers().get("diplomacy_icon").getObjects();
                MapObjects diplomacyLines = map.getLayers().get("diplomacy_line").getObjects();

                // Background and line images come from research/line_background, keyed by file
                // name.
                addToPixmapList("common_background");
                addToPixmapList("rare_background");
                addToPixmapList("circle_pause");
                addToPixmapList("circle_close");
                addToPixmapList("circle_current_play");
                addToPixmapList("vertical_line");
                addToPixmapList("horizontal_line");
                addToPixmapList("all_line");
                addToPixmapList("angle_line");
                addToPixmapList("ring_economy");
                addToPixmapList("ring_military");
                addToPixmapList("ring_diplomacy");
                addToPixmapList("rectangle_background");

                // Research tile sets are JPEG files from research/tiles.
                addTileSetPixmap("research-1-1");
                addTileSetPixmap("research-1-2");
                addTileSetPixmap("research-2-1");
                addTileSetPixmap("research-2-2");
                addTileSetPixmap("research-3-1");
                addTileSetPixmap("research-3-2");
                addTileSetPixmap("research-4-1");
                addTileSetPixmap("research-4-2");

                Pixmap fileMoveLine;

                long start = System.currentTimeMillis();

                // Frame counts per branch: military 5, diplomacy 6, economic 6.
                for (int i = 1; i <= 5; i++) {
                    fileMoveLine = new Pixmap(Gdx.files.internal("research/line_background/military_frame_" + i + ".png"));
                    pixmapList.put("military_frame_" + i, fileMoveLine);
                }
                for (int i = 1; i <= 6; i++) {
                    fileMoveLine = new Pixmap(Gdx.files.internal("research/line_background/diplomacy_frame_" + i + ".png"));
                    pixmapList.put("diplomacy_frame_" + i, fileMoveLine);
                }
                for (int i = 1; i <= 6; i++) {
                    fileMoveLine = new Pixmap(Gdx.files.internal("research/line_background/economic_frame_" + i + ".png"));
                    pixmapList.put("economic_frame_" + i, fileMoveLine);
                }

                KievanLog.log(((System.currentTimeMillis() - start) / 1000.0) + " seconds after all BigResearchType endThree");

                // The shared research collections are emptied, then filled again from the three
                // branches.
                GdxResearch.researchOnMap.clear();
                GdxResearch.lineOnMapHashMap.clear();
                addResearch(economyIcons, economyLines);
                addResearch(militaryIcons, militaryLines);
                addResearch(diplomacyIcons, diplomacyLines);
                map.dispose();

                KievanLog.log(((System.currentTimeMillis() - Constants.firstStartGame) / 1000.0) + " seconds after all endThree");
                return null;
            });

            //создаем каркасы
            loadTask4 = asyncExecutor.submit(() -> {
                // Task 4 loads the frame images and the movement icons.
                Pixmap fileMoveLine = new Pixmap(Gdx.files.internal(MapConstants.getDirFrame() + "emblem_frame.png"));
                pixmapList.put("emblem_frame", fileMoveLine);
                fileMoveLine = new Pixmap(Gdx.files.internal(MapConstants.getDirFrame() + "flagpoles_frame.png"));
                pixmapList.put("flagpoles_frame", fileMoveLine);
                fileMoveLine = new Pixmap(Gdx.files.internal(MapConstants.getDirFrame() + "relation_frame.png"));
                pixmapList.put("relation_frame", fileMoveLine);
                fileMoveLine = new Pixmap(Gdx.files.internal(MapConstants.getDirFrame() + "resource_frame.png"));
                pixmapList.put("resource_frame", fileMoveLine);

                addMovementsPixmap("military_icon");
                addMovementsPixmap("return_icon");
                addMovementsPixmap("end_point");
                return null;
            });

            //грузим названия стран, когда загружены базовые точки
            loadTask5 = asyncExecutor.submit(() -> {

                // Waits until the first game data is ready and task 1 has stored the country
                // points, checking every 50 ms.
                while (AnnexationController.isNotLoadedFirstGame() || !isCountryPointsLoaded) {
                    sleep(50);
                }

                AnnexationController annexationController = AnnexationController.getInstance();
                List<Country> list = CountriesController.getInstance().getCountryNonSort();

                // Countries with at least one annexed territory get no name label here.
                for (int i = list.size() - 1; i >= 0; i--) {

                    final Country country = list.get(i);
                    //только для стран без аннексированных территорий
                    if (annexationController.getAnnexedByCountryId(list.get(i).getId()).size() != 0) {
                        continue;
                    }

                    // The id gets a "0" prefix to match how task 1 stores point keys.
                    Vector2 baseCenterPoints[] = getBaseDrawingPoint("0" + country.getId(), null);

                    if (baseCenterPoints != null) {
                        //упорядочиваем точки слева направо
                        if (baseCenterPoints[0].x > baseCenterPoints[1].x) {
                            Vector2 sp = baseCenterPoints[0];
                            baseCenterPoints[0] = baseCenterPoints[1];
                            baseCenterPoints[1] = sp;
                        }

                        final Vector2 baseCenterPointsFinal[] = baseCenterPoints;
                        // Drawing is posted to the GL thread. It is skipped when a save repository
                        // exists and reports the map as open.
                        Gdx.app.postRunnable(() -> {
                            if (GameEngineController.getSave3DRepository() == null || (GameEngineController.getSave3DRepository() != null && !GameEngineController.getSave3DRepository().isMapOpen())) {
                                //Render name
                                frameBuffer.begin();
                                createName(ResByName.stringById(country.getId()).toUpperCase(), "0" + country.getId(), baseCenterPointsFinal, null);
                                frameBuffer.end();
                            }
                        });
                    }
                }
                KievanLog.log(((System.currentTimeMillis() - Constants.firstStartGame) / 1000.0) + " seconds after all endFive");
                return null;
            });
            asyncExecutor.dispose();
            // Set right after submission. isAsyncFinished adds the task states to tell when
            // loading has really finished.
            isLoadAllPixmap = true;
        }
    }

    /**
     * Does nothing for a null map or while any of the five tasks is still running. Pixmaps that
     * are already disposed are skipped.
     */
    private synchronized void disposePixmaps(Map<String, Pixmap> pixmaps) {
        if (pixmaps != null) {
            if (isAsyncFinishedNotPixmap()) {
                for (Map.Entry<String, Pixmap> entry : pixmaps.entrySet()) {
                    if (!entry.getValue().isDisposed()) {
                        entry.getValue().dispose();
                    }
                }
            }
        }
    }

    /**
     * True only when a full load was started and all five tasks have finished.
     */
    public boolean isAsyncFinished() {
        return isAsyncFinishedNotPixmap()
                && isLoadAllPixmap;
    }

    /**
     * Tasks 1 to 5 are finished, or were never submitted.
     */
    public boolean isAsyncFinishedNotPixmap() {
        return isAsyncFinishedNotFour()
                && (loadTask4 == null || loadTask4.isDone());
    }

    /**
     * Every task except task 4 is finished or was never submitted.
     */
    public boolean isAsyncFinishedNotFour() {
        return (loadTask1 == null || loadTask1.isDone())
                && (loadTask2 == null || loadTask2.isDone())
                && (loadTask3 == null || loadTask3.isDone())
                && (loadTask5 == null || loadTask5.isDone());
    }

    /**
     * Loads n + ".png" from the movements folder into pixmapList under the key n.
     */
    public void addMovementsPixmap(String n) {
        Pixmap fileMoveLine = new Pixmap(Gdx.files.internal(MapConstants.getDirMovements() + n + ".png"));
        pixmapList.put(n, fileMoveLine);
    }

    /**
     * Loads a research background image into pixmapList under its file name.
     */
    public void addToPixmapList(String n) {
        Pixmap fileMoveLine = new Pixmap(Gdx.files.internal("research/line_background/" + n + ".png"));
        pixmapList.put(n, fileMoveLine);
    }

    /**
     * Loads a research tile set JPEG into pixmapList under its file name.
     */
    public void addTileSetPixmap(String n) {
        Pixmap fileMoveLine = new Pixmap(Gdx.files.internal("research/tiles/" + n + ".jpg"));
        pixmapList.put(n, fileMoveLine);
    }

    /**
     * Icon names are turned into BigResearchType values and line names into LineResearchGdxType
     * values. Both are keyed by object name, so a later duplicate replaces an earlier one.
     */
    public void addResearch(MapObjects icons, MapObjects lines) {
        for (int i = 0; i < icons.getCount(); i++) {
            MapObject mapObject = icons.get(i);
            ResearchOnMap ringsMap = new ResearchOnMap(BigResearchType.fromString(mapObject.getName()));
            ringsMap.setX(Float.valueOf(mapObject.getProperties().get("x").toString()));
            ringsMap.setY(Float.valueOf(mapObject.getProperties().get("y").toString()));
            GdxResearch.researchOnMap.put(mapObject.getName(), ringsMap);
        }

        for (int i = 0; i < lines.getCount(); i++) {
            MapObject mapObject = lines.get(i);
            LineResearchOnMap lineResearchOnMap = new LineResearchOnMap();
            lineResearchOnMap.type = LineResearchGdxType.fromString(mapObject.getName());
            lineResearchOnMap.setX(Float.valueOf(mapObject.getProperties().get("x").toString()));
            lineResearchOnMap.setY(Float.valueOf(mapObject.getProperties().get("y").toString()));
            lineResearchOnMap.setWidth(Float.valueOf(mapObject.getProperties().get("width").toString()));
            lineResearchOnMap.setHeigth(Float.valueOf(mapObject.getProperties().get("height").toString()));
            GdxResearch.lineOnMapHashMap.put(mapObject.getName(), lineResearchOnMap);
        }
    }

    /**
     * 0x100000 is 1,048,576 bytes, so the values are in MiB; 3 GiB available gives 3072. Without
     * an ActivityManager, available memory is the heap maximum minus the memory in use.
     */
    public void countMemoryAvailable() {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) GameEngineController.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            activityManager.getMemoryInfo(memoryInfo);

            memoryAvailable = (memoryInfo.availMem / 0x100000L);
            memoryTotal = (memoryInfo.totalMem / 0x100000L);
        } else {
            Runtime runtime = Runtime.getRuntime();
            memoryAvailable = (runtime.maxMemory() - runtime.totalMemory() + runtime.freeMemory()) / 0x100000L;
            memoryTotal = (runtime.totalMemory() / 0x100000L);
        }
    }

    /**
     * An interrupt is logged and swallowed, so callers' polling loops just keep going.
     */
    public void sleep(long timesleep) {
        try {
            Thread.sleep(timesleep);
        } catch (InterruptedException e) {
            e.printStackTrace();
            KievanLog.error(KievanLog.getJumpMethod() + " error: " + e.getLocalizedMessage());
        }
    }

    // пробрасывает любое исключение без обертки
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T has no effect at run time, so any throwable, checked ones included, is
        // thrown unchanged. The declared return type lets callers write "throw rethrow(e)".
        throw (T) thrown;
    }
}
