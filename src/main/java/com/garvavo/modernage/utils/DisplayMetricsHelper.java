package com.garvavo.modernage.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.garvavo.modernage.controllers.GameEngineController;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Sizes of the game's screen elements and their bitmaps, scaled from a 1920 × 1080 landscape
 * design to the real screen. An element is known by name, e.g. "btMenu"; its bitmap is the
 * drawable of the same name in snake case ("bt_menu"). The constructor decodes all bitmaps in the
 * background; finalCorrections waits for them.
 */
public class DisplayMetricsHelper {

    private static final int DESIGN_WIDTH = 1920;
    private static final int DESIGN_HEIGHT = 1080;

    public static int screenWidth;
    public static int screenHeight;
    /** Width below which the sell-out offers are laid out narrower. */
    public static int easyStartWidth;

    private static ExecutorService executor;

    /**
     * Design rects {left, top, width, height}, optionally with {right, bottom} of their own (else
     * the rect's edges); a negative left counts from the right edge.
     */
    private static final Map<String, int[]> DESIGN = new HashMap<>();
    /** Drawables whose name differs from the element's snake-case name. */
    private static final Map<String, String> DRAWABLES = new HashMap<>();

    static {
        design(0, 0, DESIGN_WIDTH, 110, "toolbarGroup");
        design(15, 15, 240, 80, "phMoney");
        // phGems also gives the toolbar icons' size (bottom) and their end margin (right)
        DESIGN.put("phGems", new int[]{265, 15, 170, 80, 5, 60});
        design(445, 15, 270, 80, "phPopulation");
        design(725, 15, 150, 80, "phRating");
        design(885, 15, 200, 80, "phDate");
        design(20, 120, 150, 150, "phFlag");
        design(-405, 10, 90, 90, "btPause", "btPause2");
        design(-310, 10, 90, 90, "btNormal", "btNormal2");
        design(-215, 10, 90, 90, "btAccelerated", "btAccelerated2");
        design(-625, 10, 100, 100, "btShop", "btShop2");
        design(-515, 10, 100, 100, "btResearchButton");
        design(-115, 10, 100, 100, "btMenu", "btMenu2");
        design(10, 390, 100, 100, "btGemsGold", "btGemsGold2");
        design(115, 390, 100, 100, "btResources", "btResources2");
        design(0, 0, 130, 130, "btButton", "btResearch", "btResearch2", "btResearchIcon");
        design(0, 0, 90, 90, "btInfo");
        design(0, 0, 50, 50, "icCircle", "icCircleGreen");
        design(0, 0, 300, 300, "emblemBack");
        design(0, 0, 260, 260, "emblemLarge", "emblem_robbers", "emblem_pirates");
        design(0, 0, 200, 200, "icMapEmblem", "icMapEmblem1", "icMapEmblem2");
        design(0, 0, 180, 180, "btMapWar", "btMapWarWait", "btMapWarShade", "btMapTrade", "btMapTradeWait",
                "btMapTradeShade", "btMapTradeCancel", "btMapSabotage", "btMapSabotageWait", "btMapSabotageShade",
                "btMapNonagression", "btMapNonagressionWait", "btMapNonagressionShade", "btMapNonagressionCancel",
                "btMapEspionage", "btMapEspionageShade", "btMapEmbassy", "btMapEmbassyWait", "btMapEmbassyShade",
                "btMapEmbassyCancel", "bt_map_nuclear_warfare_active", "bt_map_nuclear_warfare_inactive",
                "bt_map_nuclear_warfare_disabled");
        design(0, 0, 900, 500, "PopupWindowBackground");
        design(0, 0, 1000, 640, "medium");
        design(0, 0, 1400, 860, "large");
        DRAWABLES.put("medium", "bg_dialog_medium");
        DRAWABLES.put("large", "bg_dialog_large");
    }

    private static void design(int left, int top, int width, int height, String... names) {
        for (String name : names) {
            DESIGN.put(name, new int[]{left, top, width, height});
        }
    }

    /** A screen rect in pixels. */
    public static class Metrics {
        public final int left;
        public final int top;
        public final int width;
        public final int height;
        public final int right;
        public final int bottom;

        Metrics(int left, int top, int width, int height, int right, int bottom) {
            this.left = left;
            this.top = top;
            this.width = width;
            this.height = height;
            this.right = right;
            this.bottom = bottom;
        }
    }

    private final Map<String, Metrics> metrics = new HashMap<>();
    private final Map<String, Bitmap> bitmaps = new HashMap<>();

    public DisplayMetricsHelper() {
        Context context = GameEngineController.getContext();
        calculateSizeScreen(((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay());
        executor = Executors.newSingleThreadExecutor();
        for (String name : DESIGN.keySet()) {
            executor.execute(() -> getBitmap(name));
        }
        executor.shutdown();
    }

    /** Measures the screen (landscape: width is the longer side) and lays out every element. */
    public void calculateSizeScreen(Display display) {
        Point size = new Point();
        display.getRealSize(size);
        screenWidth = Math.max(size.x, size.y);
        screenHeight = Math.min(size.x, size.y);
        easyStartWidth = scale(1200);
        synchronized (this) {
            metrics.clear();
            bitmaps.clear();
            for (Map.Entry<String, int[]> entry : DESIGN.entrySet()) {
                int[] rect = entry.getValue();
                int left = rect[0] >= 0 ? scale(rect[0]) : screenWidth - scale(-rect[0]);
                int top = scale(rect[1]);
                int width = scale(rect[2]);
                int height = scale(rect[3]);
                metrics.put(entry.getKey(), rect.length > 4
                        ? new Metrics(left, top, width, height, scale(rect[4]), scale(rect[5]))
                        : new Metrics(left, top, width, height, left + width, top + height));
            }
        }
    }

    /** Design pixels to screen pixels. */
    private static int scale(int designPx) {
        return Math.round(designPx * (float) screenHeight / DESIGN_HEIGHT);
    }

    /** Waits until the bitmaps decoded at construction are ready (no wait once recycled). */
    public void finalCorrections() {
        if (executor == null) {
            return;
        }
        try {
            executor.awaitTermination(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Stops the decoding that is still queued; later bitmaps are decoded when asked for. */
    public static void recycleExecutor() {
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    public synchronized Metrics getMetrics(String name) {
        return metrics.get(name);
    }

    /** The element's drawable scaled to the element's size. */
    public Bitmap getBitmap(String name) {
        synchronized (this) {
            Bitmap cached = bitmaps.get(name);
            if (cached != null) {
                return cached;
            }
        }
        String drawable = DRAWABLES.containsKey(name) ? DRAWABLES.get(name) : toSnakeCase(name);
        Metrics size = getMetrics(name);
        Bitmap bitmap = size == null ? decode(drawable, 0, 0) : decode(drawable, size.width, size.height);
        synchronized (this) {
            bitmaps.put(name, bitmap);
        }
        return bitmap;
    }

    /** The country's emblem at the size of the large emblem of the country dialogs. */
    public Bitmap getScaledEmblem(int countryId) {
        Metrics size = getMetrics("emblemLarge");
        return Bitmap.createScaledBitmap(ResByName.countryEmblemById(countryId), size.width, size.height, true);
    }

    /** The drawable (bitmap or shape) drawn at the given size, or at its own when width is 0. */
    private static Bitmap decode(String drawable, int width, int height) {
        Context context = GameEngineController.getContext();
        int id = context.getResources().getIdentifier(drawable, "drawable", context.getPackageName());
        if (id == 0) {
            return null;
        }
        Drawable image = ContextCompat.getDrawable(context, id);
        if (width == 0) {
            width = Math.max(1, scale(image.getIntrinsicWidth()));
            height = Math.max(1, scale(image.getIntrinsicHeight()));
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        image.setBounds(0, 0, width, height);
        image.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** "btMapWarShade" → "bt_map_war_shade", "icMapEmblem1" → "ic_map_emblem1". */
    static String toSnakeCase(String name) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (Character.isUpperCase(c)) {
                if (i > 0) {
                    result.append('_');
                }
                result.append(Character.toLowerCase(c));
            } else {
                result.append(c);
            }
        }
        return result.toString();
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    public static int getScreenHeight() {
        return screenHeight;
    }

    /** Width of the content of the activity in front, 0 before it is laid out. */
    public static int getActivityWidth() {
        Context context = GameEngineController.getContext();
        if (!(context instanceof Activity)) {
            return 0;
        }
        View content = ((Activity) context).findViewById(android.R.id.content);
        return content == null ? 0 : content.getWidth();
    }

    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static float pxToDp(int px) {
        return px / Resources.getSystem().getDisplayMetrics().density;
    }
}
