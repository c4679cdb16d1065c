package com.garvavo.modernage.dialogs;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import com.garvavo.modernage.R;
import com.garvavo.modernage.TestGame;
import com.garvavo.modernage.activities.MainActivity;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.UserSettingsController;
import com.garvavo.modernage.models.PlayerCountry;

/**
 * Picks the country in the dialog a new game opens with, as the player must before playing, with
 * the tutorial switched off in the settings (it would make the first gifts free).
 */
final class FirstCountryChoice {

    private FirstCountryChoice() {
    }

    /** Chooses the country and waits for the game to restart; tells whether a loading dialog showed. */
    static boolean choose(MainActivity main, int countryId) throws InterruptedException {
        UserSettingsController.setLaunchTutorial(false);
        UserSettingsController.storeUserSettings();
        PlayerCountrySelectDialog select = (PlayerCountrySelectDialog) main.getSupportFragmentManager().findFragmentByTag("chooseCountry");
        assertNotNull("no country choice on the first start", select);
        ((ViewGroup) select.getDialog().findViewById(R.id.countriesList)).getChildAt(countryId).performClick();
        TestGame.idle(600);
        select.getDialog().findViewById(R.id.yesButton).performClick();
        boolean loadingShown = false;
        long end = System.currentTimeMillis() + 60_000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            TestGame.idle(100);
            loadingShown |= main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof LoadingDialog);
            Thread.sleep(50);
        } while ((GameEngineController.isRestartInProcess() || PlayerCountry.getInstance().getId() != countryId)
                && System.currentTimeMillis() < end);
        TestGame.idle(2000);
        return loadingShown;
    }
}
