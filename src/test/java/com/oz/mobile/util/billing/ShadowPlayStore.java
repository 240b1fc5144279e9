/*
 * Stands in for the Play Billing client in Robolectric tests: the shadowed builder keeps the
 * purchase listener given to setListener, and build returns a Client wired to it. Client answers
 * each call at once on the calling thread. A test steers launchBillingFlow through the static paid
 * and subscription flags and reads launches afterwards. Static fields persist across tests, so
 * PurchaseTestSupport.startSignedIn resets paid and launches.
 */
package com.oz.mobile.util.billing;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PriceChangeConfirmationListener;
import com.android.billingclient.api.PriceChangeFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Tests' Play Store: the billing library's builder hands out a client that connects, prices
 * every SKU at PRICE, and answers a purchase unpaid (USER_CANCELED) unless a test sets
 * {@link #paid}; then it reports a purchased, unacknowledged item with token {@link #TOKEN}.
 */
@Implements(BillingClient.Builder.class)
public class ShadowPlayStore {
    public static final String PRICE = "€4.99";
    public static final String TOKEN = "play-token-1";
    /**
     * Static and shared by every Client, and read at each launch, so a test can change it between
     * purchases.
     */
    public static boolean paid;
    /**
     * Becomes the purchase's autoRenewing value on a paid launch.
     */
    public static boolean subscription;
    /**
     * Counts every launchBillingFlow call, paid or not.
     */
    public static int launches;

    /**
     * The real builder, returned from setListener so chained builder calls keep working.
     */
    @RealObject private BillingClient.Builder builder;
    private PurchasesUpdatedListener listener;

    /**
     * Only the response code is set: 0 is OK and 1 is USER_CANCELED.
     */
    static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    @Implementation
    protected BillingClient.Builder setListener(PurchasesUpdatedListener listener) {
        // Must be called before build, since build hands this listener to the new Client.
        this.listener = listener;
        return builder;
    }

    @Implementation
    protected BillingClient build() {
        return new Client(listener);
    }

    static class Client extends BillingClient {
        private final PurchasesUpdatedListener listener;
        /**
         * Follows startConnection and endConnection, and getConnectionState maps it to 2
         * (connected) or 0 (disconnected).
         */
        private boolean ready;

        Client(PurchasesUpdatedListener listener) {
            this.listener = listener;
        }

        @Override
        public void startConnection(BillingClientStateListener stateListener) {
            ready = true;
            // The setup callback fires synchronously, before startConnection returns.
            stateListener.onBillingSetupFinished(result(0));
        }

        @Override
        public boolean isReady() {
            return ready;
        }

        @Override
        public void endConnection() {
            ready = false;
        }

        @Override
        public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener l) {
            List<SkuDetails> details = new ArrayList<>();
            try {
                for (String sku : params.getSkusList()) {
                    // One SkuDetails per requested SKU, in request order, each priced at PRICE;
                    // 4990000 micros is 4.99.
                    details.add(new SkuDetails("{\"productId\":\"" + sku + "\",\"type\":\"" + params.getSkuType()
                            + "\",\"price\":\"" + PRICE + "\",\"price_amount_micros\":4990000,\"price_currency_code\":\"EUR\"}"));
                }
            } catch (Exception e) {
                // The SkuDetails constructor declares a checked exception that this override
                // cannot throw, so it is rethrown unchecked.
                throw new IllegalStateException(e);
            }
            l.onSkuDetailsResponse(result(0), details);
        }

        @Override
        public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
            launches++;
            if (!paid) {
                // When unpaid, the listener hears USER_CANCELED with no purchases, yet the launch
                // itself reports OK.
                listener.onPurchasesUpdated(result(1), null);
                return result(0);
            }
            try {
                // When paid, one unacknowledged purchase with TOKEN reaches the listener before
                // launchBillingFlow returns.
                listener.onPurchasesUpdated(result(0), Collections.singletonList(new Purchase("{\"purchaseToken\":\""
                        + TOKEN + "\",\"acknowledged\":false,\"autoRenewing\":" + subscription + "}", "signature")));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            return result(0);
        }

        @Override
        public void consumeAsync(ConsumeParams params, ConsumeResponseListener l) {
            // Echoes the token back as consumed.
            l.onConsumeResponse(result(0), params.getPurchaseToken());
        }

        @Override
        public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener l) {
            l.onAcknowledgePurchaseResponse(result(0));
        }

        @Override
        public int getConnectionState() {
            return ready ? 2 : 0;
        }

        @Override
        public BillingResult isFeatureSupported(String feature) {
            return result(0);
        }

        @Override
        public Purchase.PurchasesResult queryPurchases(String type) {
            return null;
        }

        @Override
        public void launchPriceChangeConfirmationFlow(Activity a, PriceChangeFlowParams p, PriceChangeConfirmationListener l) {
        }

        @Override
        public void queryPurchaseHistoryAsync(String type, PurchaseHistoryResponseListener l) {
        }

        @Override
        public void queryPurchasesAsync(String type, PurchasesResponseListener l) {
        }
    }
}
