/*
 * Drives the two sell-out offers through the game's event entry point and presses Buy on each,
 * expecting that with no store reply the subscription flag, the ads flag and the gem count stay
 * unchanged and no thanks dialog appears. It then hands MainActivity a purchase list the way the
 * billing library's update callback would. It checks that gems rise by 10 000, ads turn off and
 * the THANKS dialog is raised. The looper is paused, so each step is followed by TestGame.idle to
 * run posted work before the fragment manager or controllers are read.
 */
package com.garvavo.modernage.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.DialogFragment;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.garvavo.modernage.R;
import com.garvavo.modernage.TestGame;
import com.garvavo.modernage.activities.MainActivity;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.InAppShopController;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.models.PlayerCountry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import java.util.Collections;

/**
 * The shop offers buy through the store: here no store answers, so pressing Buy grants nothing.
 * Only a purchase the store reports as paid is recorded (fed in by the test, as the store would).
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w800dp-h480dp-land-xhdpi")
public class SellOutBillingTest {

    @Test
    public void buyingGrantsOnlyWhatTheStoreReportsPaid() throws Exception {
        MainActivity main = TestGame.startNewGame();
        // Gems are read before either offer so both equality checks can show exactly what was
        // granted: nothing after Buy, then exactly 10 000 after the paid report.
        long gems = PlayerCountry.getInstance().getGems();
        for (EventType offer : new EventType[]{EventType.SELL_OUT_SUBSCRIPTION, EventType.SELL_OUT_ROYAL_DIALOG}) {
            GameEngineController.onEvent(offer, null);
            TestGame.idle(600);
            // The offer dialog is looked up by the enum constant's name, the tag its fragment is
            // shown under; null means the event raised nothing.
            DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(offer.name());
            assertNotNull(offer + " not raised", dialog);
            dialog.getDialog().findViewById(R.id.yesButton).performClick();
            // The 3000 ms idle lets whatever the Buy click posted run before the flags and gems
            // are checked.
            TestGame.idle(3000);
        }
        assertFalse(InAppShopController.getInstance().isGoldGemsSubscriptionAndTime());
        assertFalse(InAppShopController.getInstance().getAdsDisabled());
        assertEquals(gems, PlayerCountry.getInstance().getGems());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag(EventType.THANKS.name()) == null);

        // The store reports the last offer (the Royal Set) paid.
        Purchase paid = new Purchase("{\"productId\":\"royal_set\",\"purchaseState\":1,\"purchaseToken\":\"t\",\"acknowledged\":true}", "");
        // The callback is called directly with an OK result and one purchase whose JSON has
        // purchaseState 1 and acknowledged true.
        main.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                Collections.singletonList(paid));
        TestGame.idle(600);
        assertEquals(gems + 10_000, PlayerCountry.getInstance().getGems());
        assertTrue(InAppShopController.getInstance().getAdsDisabled());
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag(EventType.THANKS.name()));
    }
}
