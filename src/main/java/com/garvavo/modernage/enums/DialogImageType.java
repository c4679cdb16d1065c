package com.garvavo.modernage.enums;

import com.garvavo.modernage.R;
import com.garvavo.modernage.utils.DisplayMetricsHelper;

/**
 * Frame of a dialog: its background drawable and its size. The number in a name is the dialog
 * width in percent of the screen width; the height follows from the width (3:4), at most 85% of
 * the screen height. Sizes and margins are pixels of the current screen, computed on each call.
 */
public enum DialogImageType {
    INFO_45(R.drawable.bg_dialog_menu, 45),
    LARGE_30(R.drawable.bg_dialog_menu, 30),
    LARGE_40(R.drawable.bg_dialog_menu, 40),
    LARGE_50(R.drawable.bg_dialog_menu, 50),
    LARGE_62(R.drawable.bg_dialog_menu, 62),
    LARGE_77(R.drawable.bg_dialog_menu, 77),
    ANNEX(R.drawable.bg_dialog_menu, 70),
    ATTACK(R.drawable.bg_dialog_country_enemy, 62),
    PIRATES(R.drawable.bg_dialog_country_enemy, 62),
    ROBBERS(R.drawable.bg_dialog_country_enemy, 62);

    private final int id;
    private final int widthPercent;

    DialogImageType(int id, int widthPercent) {
        this.id = id;
        this.widthPercent = widthPercent;
    }

    /**
     * Drawable id of the frame background.
     */
    public int getId() {
        return id;
    }

    public int getWidth() {
        return DisplayMetricsHelper.getScreenWidth() * widthPercent / 100;
    }

    public int getHeight() {
        return Math.min(getWidth() * 3 / 4, DisplayMetricsHelper.getScreenHeight() * 85 / 100);
    }

    /**
     * Content inset from the left edge of the frame: 8% of its width.
     */
    public int getLeft() {
        return getWidth() * 8 / 100;
    }

    /**
     * Content inset from the top edge of the frame: 12% of its height.
     */
    public int getTop() {
        return getHeight() * 12 / 100;
    }

    public int getRight() {
        return getLeft();
    }

    /**
     * Content inset from the bottom edge of the frame: 10% of its height.
     */
    public int getBottom() {
        return getHeight() / 10;
    }
}
