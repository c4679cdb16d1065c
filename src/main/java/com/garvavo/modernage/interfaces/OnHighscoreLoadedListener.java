/*
 * Declares one no-argument, void callback named highscoreLoaded for implementers.
 */
package com.garvavo.modernage.interfaces;

public interface OnHighscoreLoadedListener {
    void highscoreLoaded();
}
