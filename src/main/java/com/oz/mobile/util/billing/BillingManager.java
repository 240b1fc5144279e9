/*
 * Wraps the Google Play BillingClient so screens can query products, launch a purchase and have
 * finished purchases settled without touching the client directly. Every public operation goes
 * through startServiceConnectionIfNeeded, which runs the work at once when the client is ready or
 * after a successful connection. The manager registers itself as the client's purchase listener,
 * so results of startPurchaseFlow arrive in onPurchasesUpdated. From there, purchased items are
 * either acknowledged or consumed. setBillingListener must be called before connect and before any
 * purchase completes, because the callbacks call the listener directly.
 */
package com.oz.mobile.util.billing;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.oz.api.data.iap.IapProduct;
import com.oz.eon.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BillingManager implements PurchasesUpdatedListener {
    private final String TAG = BillingManager.class.getSimpleName();

    private final Activity activity;
    private final BillingClient billingClient;
    private BillingListener billingListener;

    public BillingManager(Activity activity) {
        this.activity = activity;
        BillingClient.Builder builder = BillingClient.newBuilder(activity);
        // Allows purchases to arrive in the pending state, which onPurchasesUpdated answers with a
        // toast instead of settling them.
        builder.enablePendingPurchases();
        // Registering this instance routes every purchase result, including cancellations and
        // errors, into onPurchasesUpdated.
        builder.setListener(this);
        this.billingClient = builder.build();
    }

    /**
     * Acknowledges an auto-renewing purchase. The token is reported through onPurchaseConsumed
     * whatever response code comes back, unlike consumePurchase, which reports only on code 0.
     */
    private void acknowledgeSubscriptions(Purchase purchase) {
        AcknowledgePurchaseParams.Builder builder = AcknowledgePurchaseParams.newBuilder();
        builder.setPurchaseToken(purchase.getPurchaseToken());

        AcknowledgePurchaseParams acknowledgePurchaseParams = builder.build();
        billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                billingListener.onPurchaseConsumed(purchase.getPurchaseToken());
            }
        });
    }

    /**
     * Consumes a one-time purchase, which in Play Billing also counts as acknowledging it and lets
     * the item be bought again. Only response code 0 (OK) reaches the listener; other codes are
     * dropped silently.
     */
    private void consumePurchase(Purchase purchase) {
        String token = purchase.getPurchaseToken();
        ConsumeParams.Builder builder = ConsumeParams.newBuilder();
        builder.setPurchaseToken(token);

        ConsumeParams consumeParams = builder.build();

        billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                if (billingResult.getResponseCode() == 0) {
                    billingListener.onPurchaseConsumed(purchaseToken);
                }
            }
        });
    }

    /**
     * Funnels every operation through one readiness check. A non-null runnable is the work to do
     * once connected; null means the caller only wants the onReady signal. Nothing is reported
     * when setup fails or the service disconnects, but because isReady then stays false, the next
     * call tries startConnection again.
     */
    private void startServiceConnectionIfNeeded(final Runnable executeOnSuccess) {
        if (billingClient.isReady()) {
            if (executeOnSuccess != null) {
                executeOnSuccess.run();
            } else {
                billingListener.onReady();
            }
        } else {
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingServiceDisconnected() {
                }

                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode() == 0) {
                        if (executeOnSuccess != null) {
                            executeOnSuccess.run();
                        } else {
                            billingListener.onReady();
                        }
                    } else {
                        if (!TextUtils.isEmpty(billingResult.getDebugMessage())) {
                        }
                    }
                }
            });
        }
    }

    /**
     * Passing null makes a successful connection surface as BillingListener.onReady rather than
     * running any work.
     */
    public void connect() {
        startServiceConnectionIfNeeded(null);
    }

    public void destroy() {
        billingClient.endConnection();
    }

    public boolean isReady() {
        return billingClient != null && billingClient.isReady();
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() == 0) {
            if (purchases != null && !purchases.isEmpty()) {
                for (Purchase purchase : purchases) {
                    if (purchase.getPurchaseState() == 1) {
                        if (!purchase.isAcknowledged()) {
                            if (purchase.isAutoRenewing()) {
                                acknowledgeSubscriptions(purchase);
                            } else {
                                consumePurchase(purchase);
                            }
                        }
                    } else if (purchase.getPurchaseState() == 2) {
                        if (activity != null) {
                            Toast.makeText(activity, activity.getString(R.string.purchase_pending_state), Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        } else {
            // Any non-zero code, including the user cancelling the dialog, is reported the same
            // way.
            billingListener.onPurchaseFailed();

        }
    }

    /**
     * Looks up details for one product of the given SKU type. The caller's listener receives the
     * client's result unchanged, but only after a connection succeeds; if setup fails, it is never
     * called.
     */
    public void queryInAppSkuDetailsAsync(final IapProduct googleProduct, final SkuDetailsResponseListener listener, final String skuType) {
        startServiceConnectionIfNeeded(new Runnable() {
            @Override
            public void run() {
                SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
                builder.setSkusList(Arrays.asList(googleProduct.getProductIdentifier()));
                builder.setType(skuType);
                SkuDetailsParams skuDetailsParams = builder.build();
                billingClient.querySkuDetailsAsync(skuDetailsParams, new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        listener.onSkuDetailsResponse(billingResult, skuDetailsList);
                    }
                });
            }
        });
    }

    /**
     * The identifier list is built before connecting, so the deferred query uses the products as
     * they were at call time. An empty product list yields an empty query.
     */
    public void queryMultipleSkuDetailsAsync(List<IapProduct> products, final SkuDetailsResponseListener listener, final String skuType) {
        final List<String> identifierList = new ArrayList<>();
        for (IapProduct product : products) {
            identifierList.add(product.getProductIdentifier());
        }

        startServiceConnectionIfNeeded(new Runnable() {
            @Override
            public void run() {
                SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
                builder.setSkusList(identifierList);
                builder.setType(skuType);
                SkuDetailsParams skuDetailsParams = builder.build();
                billingClient.querySkuDetailsAsync(skuDetailsParams, new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        listener.onSkuDetailsResponse(billingResult, skuDetailsList);
                    }
                });
            }
        });
    }

    public void setBillingListener(BillingListener billingListener) {
        this.billingListener = billingListener;
    }

    /**
     * The skuDetails must come from one of the query methods. The outcome is not returned here; it
     * arrives later in onPurchasesUpdated.
     */
    public void startPurchaseFlow(final SkuDetails skuDetails) {
        startServiceConnectionIfNeeded(new Runnable() {
            @Override
            public void run() {
                BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
                builder.setSkuDetails(skuDetails);
                BillingFlowParams billingFlowParams = builder.build();
                billingClient.launchBillingFlow(activity, billingFlowParams);
            }
        });
    }

    /**
     * Callbacks raised from billing client threads: failure of a purchase update, a settled
     * purchase token, and a successful connect.
     */
    public interface BillingListener {
        void onPurchaseFailed();
        void onPurchaseConsumed(String token);
        void onReady();
    }
}
