/*
 * Gives a base activity a Google Play Billing client for one purchase at a time.
 * buyInAppShopProduct remembers the requested type in pendingType, connects to Play if needed and
 * launches the purchase flow, fetching product details first when none were passed in. Play
 * reports the result to onPurchasesUpdated on this same object, which credits pendingType. The
 * remembered type therefore connects a request to its result.
 */
package com.garvavo.modernage.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.InAppShopController;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.enums.InAppPurchaseType;
import com.garvavo.modernage.utils.KievanLog;

import java.util.Collections;

/**
 * Buys the shop's products through Google Play Billing. A purchase counts only when Play reports
 * it as purchased: then InAppShopController records it and the thanks dialog opens. Without a
 * reachable Play Store nothing is bought.
 */
public abstract class BaseBillingActivity extends AppCompatActivity implements PurchasesUpdatedListener {

    /**
     * Created in onCreate and closed in onDestroy, so buyInAppShopProduct must only be called
     * between the two.
     */
    private BillingClient billingClient;
    /**
     * Set when a purchase is requested and cleared after any successful update. It stays set after
     * a failed connection, a failed details query or a non-OK update.
     */
    private InAppPurchaseType pendingType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener is this activity, so every purchase update arrives in onPurchasesUpdated.
        // Pending purchases for one-time products must be enabled or the builder refuses to build
        // the client.
        billingClient = BillingClient.newBuilder(this)
                .setListener(this)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .build();
    }

    @Override
    protected void onDestroy() {
        if (billingClient != null) {
            billingClient.endConnection();
        }
        super.onDestroy();
    }

    /**
     * Starts buying the product of the given type. Without its details at hand they are asked of
     * Play first.
     */
    public void buyInAppShopProduct(InAppPurchaseType type, ProductDetails productDetails) {
        // Stored before connecting so the asynchronous purchase result can be credited to this
        // type. A second call before the result arrives overwrites it.
        pendingType = type;
        if (billingClient.isReady()) {
            launchPurchase(type, productDetails);
            return;
        }
        // When setup fails, only a log entry is written and no purchase starts. A disconnect after
        // setup is also only logged, and a later call simply reconnects.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    launchPurchase(type, productDetails);
                } else {
                    KievanLog.error("Billing unavailable: " + result.getDebugMessage());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                KievanLog.error("Billing service disconnected");
            }
        });
    }

    private void launchPurchase(InAppPurchaseType type, ProductDetails productDetails) {
        if (productDetails != null) {
            BillingFlowParams params = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(Collections.singletonList(
                            BillingFlowParams.ProductDetailsParams.newBuilder()
                                    .setProductDetails(productDetails).build()))
                    .build();
            // The flow is launched on the UI thread, because this method can also run from a
            // billing callback on another thread.
            runOnUiThread(() -> billingClient.launchBillingFlow(this, params));
            return;
        }
        // The Play product id is the type's constant name in lower case; the product must be
        // registered in Play under exactly that id.
        QueryProductDetailsParams query = QueryProductDetailsParams.newBuilder()
                .setProductList(Collections.singletonList(QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(type.name().toLowerCase())
                        .setProductType(BillingClient.ProductType.INAPP).build()))
                .build();
        billingClient.queryProductDetailsAsync(query, (result, details) -> {
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && !details.isEmpty()) {
                // Recurses with the first details returned. This time productDetails is not null,
                // so the call launches the flow rather than querying again.
                launchPurchase(type, details.get(0));
            } else {
                KievanLog.error("No product details for " + type + ": " + result.getDebugMessage());
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, java.util.List<Purchase> purchases) {
        // A cancel, an error or a missing list leaves pendingType untouched and credits nothing.
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
            KievanLog.main("Purchase not completed: " + result.getResponseCode());
            return;
        }
        for (Purchase purchase : purchases) {
            // Only PURCHASED state credits. A purchase still PENDING is skipped, and since
            // pendingType is cleared below, a later update for it finds pendingType null and
            // credits nothing. Every purchased entry in one update credits the same pendingType.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && pendingType != null) {
                InAppShopController.getInstance().purchaseCompleted(pendingType);
                if (!purchase.isAcknowledged()) {
                    // Purchases are acknowledged once they are purchased, and the result of the
                    // acknowledgement is ignored.
                    billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken()).build(), r -> { });
                }
                GameEngineController.onEvent(EventType.THANKS, null);
            }
        }
        // Cleared after every OK update, whether or not anything was credited.
        pendingType = null;
    }
}
