package com.garvavo.modernage.controllers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import com.garvavo.modernage.R;
import com.garvavo.modernage.TestGame;
import com.garvavo.modernage.activities.MainActivity;
import com.garvavo.modernage.dialogs.PlayerCountrySelectDialog;
import com.garvavo.modernage.models.PlayerCountry;

/** Starts the game and picks the offered country in the first-start choice, as a new player does. */
public final class NewGame {

    private NewGame() {
    }

    public static MainActivity start() throws InterruptedException {
        MainActivity main = TestGame.start();
        PlayerCountrySelectDialog select = (PlayerCountrySelectDialog) main.getSupportFragmentManager().findFragmentByTag("chooseCountry");
        int country = PlayerCountry.getInstance().getId();
        ((ViewGroup) select.getDialog().findViewById(R.id.countriesList)).getChildAt(country).performClick();
        TestGame.idle(600);
        select.getDialog().findViewById(R.id.yesButton).performClick();
        long end = System.currentTimeMillis() + 60_000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            TestGame.idle(100);
            Thread.sleep(50);
        } while ((MissionsController.getController() == null || GameEngineController.isRestartInProcess())
                && System.currentTimeMillis() < end);
        TestGame.idle(2000);
        assertEquals(country, PlayerCountry.getInstance().getId());
        return main;
    }
}
