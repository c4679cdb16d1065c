package com.garvavo.modernage.controllers;

import android.view.View;

/**
 * Keeps the root view of the visible game screen, the parent in which popups are placed.
 */
public class PopupController {

    private static final PopupController ourInstance = new PopupController();

    private View parentRoot;

    private PopupController() {
    }

    public static PopupController getInstance() {
        return ourInstance;
    }

    public void setParentRoot(View parentRoot) {
        this.parentRoot = parentRoot;
    }
}
