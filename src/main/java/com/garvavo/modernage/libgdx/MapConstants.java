package com.garvavo.modernage.libgdx;

import com.garvavo.modernage.controllers.UserSettingsController;

/**
 * Files and sprite sizes of the world map. HD graphics use the map at twice the SD size, so
 * every size and offset doubles and the art comes from map/hd instead of map/sd.
 */
public class MapConstants {

    private static boolean isHd() {
        return UserSettingsController.isHighQualityGraphics();
    }

    private static int scaled(int sdValue) {
        return isHd() ? sdValue * 2 : sdValue;
    }

    private static String dir(String name) {
        return (isHd() ? "map/hd/" : "map/sd/") + name;
    }

    public static String getMapFile() {
        return dir("map.tmx");
    }

    public static String getDirMTiles() {
        return dir("tiles/");
    }

    public static String getDirBorders() {
        return dir("borders/");
    }

    public static String getDirFrame() {
        return dir("frames/");
    }

    public static String getDirMovements() {
        return dir("movements/");
    }

    public static String getDirBandits() {
        return dir("bandits/");
    }

    /** One frame of the bandit animations (the sheets are 10 frames wide). */
    public static int getBanditsFrameSize() {
        return scaled(40);
    }

    /** The head of the movement arrows, kept unstretched at both ends of the nine-patch. */
    public static int getArrowheadLength() {
        return scaled(16);
    }

    public static int getEmblemWidth() {
        return scaled(32);
    }

    public static int getEmblemHeigth() {
        return scaled(24);
    }

    public static int getFlagpoleWidth() {
        return scaled(24);
    }

    public static int getFlagpoleHeigth() {
        return scaled(40);
    }

    public static int getShieldWidth() {
        return scaled(40);
    }

    public static int getShielHeigth() {
        return scaled(48);
    }

    public static int getResourcesWidth() {
        return scaled(32);
    }

    public static int getResourcesHeigth() {
        return scaled(32);
    }

    /** Horizontal offsets of a relation number of one, two or three digits on its shield. */
    public static float getRelationOffsetOneSymbol() {
        return scaled(15);
    }

    public static float getRelationOffsetTwoSymbols() {
        return scaled(11);
    }

    public static float getRelationOffsetThreeSymbols() {
        return scaled(8);
    }

    /** Height of the relation number's top above the country centre. */
    public static float getRelationVerticalOffset() {
        return scaled(32);
    }

    public static float getRelationVerticalBigNumberOffset() {
        return scaled(30);
    }

    public static float getRelationScaleGeneral() {
        return isHd() ? 2f : 1f;
    }

    public static float getRelationScaleBigNumber() {
        return isHd() ? 1.6f : 0.8f;
    }
}
