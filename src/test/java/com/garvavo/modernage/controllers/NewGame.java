package com.garvavo.modernage.controllers;

import static org.junit.Assert.assertEquals;

import com.garvavo.modernage.TestGame;
import com.garvavo.modernage.activities.MainActivity;
import com.garvavo.modernage.models.PlayerCountry;

/** Starts the game and picks the offered country in the first-start choice, as a new player does. */
public final class NewGame {

    private NewGame() {
    }

    public static MainActivity start() throws InterruptedException {
        MainActivity main = TestGame.start();
        int country = PlayerCountry.getInstance().getId();
        TestGame.pickCountry(main, country);
        assertEquals(country, PlayerCountry.getInstance().getId());
        return main;
    }
}
