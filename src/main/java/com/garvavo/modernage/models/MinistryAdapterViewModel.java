/*
 * Mutable holder for one department row's display state: button visibility, text colour, the
 * updated level and whether the row was clicked. The ints are stored exactly as set, with no
 * checks or conversion. A new instance starts with every field at 0 or false.
 */
package com.garvavo.modernage.models;

/**
 * Display state of one department row in the ministry screen.
 */
public class MinistryAdapterViewModel {

    private int buttonVisibility;
    private int textColor;
    private int updatedLevel;
    private boolean clicked;

    public int getButtonVisibility() {
        return buttonVisibility;
    }

    public void setButtonVisibility(int buttonVisibility) {
        this.buttonVisibility = buttonVisibility;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getUpdatedLevel() {
        return updatedLevel;
    }

    public void setUpdatedLevel(int updatedLevel) {
        this.updatedLevel = updatedLevel;
    }

    public boolean isClicked() {
        return clicked;
    }

    public void setClicked(boolean clicked) {
        this.clicked = clicked;
    }
}
