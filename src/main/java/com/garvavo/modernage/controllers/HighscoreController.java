/*
 * Loads every stored high score from the repository once, when the instance is first created, and
 * hands out that map; a null load becomes an empty map.
 */
package com.garvavo.modernage.controllers;

import com.garvavo.modernage.enums.HighscoreType;
import com.garvavo.modernage.repository.HighscoreRepository;

import java.util.HashMap;

/**
 * The player's best values per high-score kind, kept in HIGH_SCORE.
 */
public class HighscoreController {

    private static HighscoreController ourInstance;

    /**
     * Returned as the live map, so changes callers make are seen by every later caller until
     * reset.
     */
    private final HashMap<HighscoreType, Integer> highscoreList;

    private HighscoreController() {
        HashMap<HighscoreType, Integer> stored = new HighscoreRepository().loadAll();
        highscoreList = stored == null ? new HashMap<>() : stored;
    }

    public static HighscoreController getInstance() {
        if (ourInstance == null) {
            ourInstance = new HighscoreController();
        }
        return ourInstance;
    }

    /**
     * After this, the next getInstance reloads the scores from storage.
     */
    public void reset() {
        ourInstance = null;
    }

    public HashMap<HighscoreType, Integer> getHighscoreList() {
        return highscoreList;
    }
}
