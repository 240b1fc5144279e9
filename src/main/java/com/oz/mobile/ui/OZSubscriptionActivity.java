/*
 * Runs the purchase as a chain of asynchronous callbacks. A click disables the button, starts
 * IapTimer and connects billing. Once billing is ready the products are fetched, filtered to
 * subscriptions and priced through Google, and the timer's success opens the products dialog.
 * Choosing a plan queues it on the server, runs the Google Play flow and posts the consumed
 * purchase for verification; success then refetches the user and the channel. Every ending,
 * whether error, cancel, pending, exhausted timer or patch result, re-enables the button.
 * onDestroy stops the timer and tears down billing.
 */
package com.oz.mobile.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.oz.api.OZAPI2;
import com.oz.api.OZDataSingleton2;
import com.oz.api.data.Channel;
import com.oz.api.data.InAppStatusResponse;
import com.oz.api.data.Slot;
import com.oz.api.data.User;
import com.oz.api.data.Video;
import com.oz.api.data.iap.IapProduct;
import com.oz.api.data.iap.IapProductsResponse;
import com.oz.eon.R;
import com.oz.mobile.OZApp;
import com.oz.mobile.event.OZRefreshSubscribedChannelEvent;
import com.oz.mobile.task.OZGetGoogleProductsTask;
import com.oz.mobile.task.OZGetUserTask;
import com.oz.mobile.task.OZPatchQueuePurchaseTask;
import com.oz.mobile.task.OZPostIapStatusTask;
import com.oz.mobile.task.OZPostQueuePurchaseTask;
import com.oz.mobile.task.PlayerExoTasksListener;
import com.oz.mobile.ui.components.OZBaseLayout;
import com.oz.mobile.ui.dialogFragments.IapProductsDialogFragment;
import com.oz.mobile.util.OZUtils;
import com.oz.mobile.util.billing.BillingManager;
import com.oz.mobile.util.billing.IapTimer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Buying or subscribing to a channel: shows the channel's plan (its recurring price) or that the
 * user already subscribed, with a button that starts the purchase. The purchase takes the
 * player's paywall steps: the channel's subscription products with their Google prices in the
 * products dialog, the server's purchase queue, Google Play, and the server's verification.
 */
public class OZSubscriptionActivity extends OZBaseActivity implements PlayerExoTasksListener,
        OZGetUserTask.OZGetUserTaskListener, IapProductsDialogFragment.IapProductsDialogListener {
    private static final String TAG = OZSubscriptionActivity.class.getSimpleName();

    /**
     * Read from the required CHANNEL extra; it is replaced by the refreshed channel after a
     * confirmed purchase.
     */
    private Channel channel;
    private TextView price;
    private View buyButton;
    private BillingManager billingManager;
    private IapTimer iapTimer;
    private IapProductsResponse productsResponse;
    /**
     * The product chosen in the dialog, set in onGoogleIapProductClick. onPostQueuePurchase and
     * onPurchaseConsumed read it afterwards.
     */
    private IapProduct plan;
    /**
     * Maps a SKU to Google's formatted price. It is cleared and handed to the timer before each
     * query, filled by the SKU details callback, and given to the products dialog.
     */
    private final HashMap<String, String> mapProducts = new HashMap<>();
    /**
     * Maps a SKU to its SkuDetails, used to launch the Play flow and to report price and currency.
     * Entries are overwritten per SKU and never cleared.
     */
    private final HashMap<String, SkuDetails> skuDetailsMap = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base);
        findViewById(R.id.view_pager).setVisibility(View.GONE);
        findViewById(R.id.indicator).setVisibility(View.GONE);
        findViewById(R.id.navigation_tabs).setVisibility(View.GONE);

        channel = getIntent().getParcelableExtra("CHANNEL");
        int color = OZUtils.colorStringToColor(channel.getBrandColor());
        OZBaseLayout baseLayout = (OZBaseLayout) findViewById(R.id.baseLayout);
        baseLayout.init(color, R.drawable.arrow_left);
        baseLayout.setToolbarTitle(channel.getName());

        // With a non-null root, inflate attaches the layout and returns the root itself. plans is
        // therefore fragment_container, and the padding and lookups below act on the container.
        View plans = getLayoutInflater().inflate(R.layout.subscription_plans, (ViewGroup) findViewById(R.id.fragment_container));
        // Offsets the content by the navigation header's height.
        plans.setPadding(0, OZUtils.getNavigationHeaderHeight(this), 0, 0);
        ((TextView) plans.findViewById(R.id.buy_channel_popup_title)).setText(channel.getName());
        price = (TextView) plans.findViewById(R.id.channel_deck_price);
        buyButton = plans.findViewById(R.id.btn_popup_buy);
        // An already purchased channel gets no click listener, and its button is hidden.
        if (channel.getUserInfo().isPurchased()) {
            showSubscribed();
        } else {
            // The shown price is the channel price formatted with its plans' recurring amount.
            price.setText(OZUtils.formatPrice(channel.getPrice(), channel.getPrice().getPlans().getRecurringAmount()));
            buyButton.setBackgroundColor(color);
            buyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startPurchase();
                }
            });
        }

        iapTimer = new IapTimer();
        // Both timer callbacks move to the UI thread with runOnUiThread before they touch views.
        iapTimer.setListener(new IapTimer.Listener() {
            @Override
            public void onSuccess() {
                runOnUiThread(() -> openProductsDialog());
            }

            @Override
            public void onExhausted(Bundle debugInformation) {
                // The debug bundle is not used; the user gets a generic error and can press Buy
                // again.
                runOnUiThread(() -> {
                    buyButton.setEnabled(true);
                    new AlertDialog.Builder(OZSubscriptionActivity.this)
                            .setTitle(R.string.application_name)
                            .setMessage(R.string.purchase_popup_error)
                            .setPositiveButton(R.string.popup_ok_button, null)
                            .show();
                });
            }
        });

        billingManager = new BillingManager(this);
        billingManager.setBillingListener(new BillingManager.BillingListener() {
            @Override
            public void onReady() {
                // The channel's plans are the subscription products offered with its showcase
                // video.
                new OZGetGoogleProductsTask(OZSubscriptionActivity.this).execute(channel.getShowcaseVideoId(), "");
            }

            @Override
            public void onPurchaseFailed() {
                // Reports the failure to the server's purchase queue; onPatchQueuePurchase then
                // re-enables the button.
                new OZPatchQueuePurchaseTask(OZSubscriptionActivity.this).execute("failed");
            }

            @Override
            public void onPurchaseConsumed(String purchaseToken) {
                // The token is posted together with the chosen plan's community and product ids,
                // the app package, and Google's price and currency for that SKU.
                SkuDetails skuDetails = skuDetailsMap.get(plan.getProductIdentifier());
                new OZPostIapStatusTask(channel, plan, OZSubscriptionActivity.this).execute(purchaseToken,
                        plan.getCommunityId(), plan.getProductIdentifier(), getPackageName(),
                        skuDetails.getPrice(), skuDetails.getPriceCurrencyCode());
            }
        });
    }

    /**
     * Starts the billing flow for the channel's plan: billing connects, the plans are fetched
     * and priced, and the products dialog opens once every plan has its Google price.
     */
    private void startPurchase() {
        // Disabled first so a second tap cannot start another chain. The timer starts before
        // connecting so that it covers fetching and pricing, and onReady triggers the product
        // fetch.
        buyButton.setEnabled(false);
        iapTimer.start();
        billingManager.connect();
    }

    private void showSubscribed() {
        price.setText(R.string.channel_subscribed);
        buyButton.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        // The timer is stopped and billing torn down before super, so no callback from either
        // reaches a destroyed screen.
        iapTimer.stop();
        billingManager.destroy();
        super.onDestroy();
    }

    @Override
    public void onGoogleProductResponse(IapProductsResponse response) {
        // Only products whose pass type contains "subscription", ignoring case, are kept. For
        // example, "Subscription_Monthly" passes and a single-video pass is dropped.
        List<IapProduct> plans = new ArrayList<>();
        // A null response or data leaves plans empty; productsResponse becomes that response and
        // an empty list is queried.
        if (response != null && response.getData() != null) {
            for (IapProduct product : response.getData().getIapProducts()) {
                if (product.getPassType().toLowerCase().contains("subscription")) {
                    plans.add(product);
                }
            }
            // The filtered list replaces the response's own list, so the dialog and the timer see
            // only plans.
            response.getData().setIapProducts(plans);
        }
        productsResponse = response;
        // Cleared before the query so that prices from an earlier attempt do not remain.
        mapProducts.clear();
        iapTimer.setMapProducts(mapProducts);
        iapTimer.setProductsResponse(response);

        billingManager.queryMultipleSkuDetailsAsync(plans, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                // A null SKU list from billing counts as empty.
                for (SkuDetails s : skuDetailsList != null ? skuDetailsList : new ArrayList<SkuDetails>()) {
                    skuDetailsMap.put(s.getSku(), s);
                    mapProducts.put(s.getSku(), s.getPrice());
                }
            }
        }, "subs");
    }

    private void openProductsDialog() {
        IapProductsDialogFragment dialog = new IapProductsDialogFragment();
        dialog.setProductsPriceMap(mapProducts);
        Bundle args = new Bundle();
        // A channel without an icon shows its brand colour alone.
        args.putString("image", TextUtils.isEmpty(channel.getIconUrl()) ? null : channel.getIconUrl());
        args.putString("color", channel.getBrandColor());
        // The filtered response goes to the dialog as a Serializable argument.
        args.putSerializable("products", productsResponse);
        dialog.setArguments(args);
        dialog.setListener(this);
        // Not cancelable: the dialog ends only through a product click or its cancel callback,
        // each of which reports back here.
        dialog.setCancelable(false);
        dialog.show(getFragmentManager(), "iap_products");
    }

    @Override
    public void onGoogleIapProductClick(IapProduct product) {
        plan = product;
        // Queues the purchase on the server before Play is involved; the result arrives in
        // onPostQueuePurchase or onPostQueuePurchasePending.
        new OZPostQueuePurchaseTask(this).execute(channel.getId(), product.getProductIdentifier(),
                product.getPassType(), product.getVideoId(), product.getCommunityId());
    }

    @Override
    public void onGoogleIapProductCanceled() {
        buyButton.setEnabled(true);
        // Tells the server queue the user cancelled.
        new OZPatchQueuePurchaseTask(this).execute("userCancelled");
    }

    @Override
    public void onPostQueuePurchase(boolean queued) {
        if (queued) {
            // Launches the Google Play flow with the SkuDetails priced for the chosen plan.
            billingManager.startPurchaseFlow(skuDetailsMap.get(plan.getProductIdentifier()));
        } else {
            showError(getString(R.string.general_error_message));
        }
    }

    @Override
    public void onPostQueuePurchasePending() {
        // A pending queue state ends the attempt with a notice and re-enables the button.
        buyButton.setEnabled(true);
        new AlertDialog.Builder(this)
                .setTitle(R.string.application_name)
                .setMessage(R.string.purchase_pending_state)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    @Override
    public void onPatchQueuePurchase(boolean patched) {
        // The patch result is not inspected; either way the attempt is over.
        buyButton.setEnabled(true);
    }

    @Override
    public void onInAppStatusResponse(InAppStatusResponse response) {
        // A verified purchase is confirmed by refetching the user, which lands in
        // onGetUserTaskSuccess.
        if (response.isStatus()) {
            new OZGetUserTask(this).execute();
        } else {
            showError(getString(R.string.general_error_message));
        }
    }

    @Override
    public void onInAppStatusResponseError(InAppStatusResponse response) {
        showError(response.getErrorMessage());
    }

    @Override
    public void onInAppStatusResponseServerError() {
        showError(getString(R.string.general_error_message));
    }

    /**
     * The refetched user owns the channel: the screen shows the subscription and the refreshed
     * channel is posted to the channel screens.
     */
    @Override
    public void onGetUserTaskSuccess() {
        User user = OZDataSingleton2.getInstance().getUser();
        // A missing user, or a user whose purchased channels lack this channel's id, counts as a
        // failed purchase.
        if (user == null || !user.getPurchasedChannels().contains(channel.getId())) {
            showError(getString(R.string.general_error_message));
            return;
        }
        showSubscribed();
        // Fetches the channel off the UI thread. A null result keeps the old channel, and the
        // event is posted in either case.
        new AsyncTask<String, Void, Channel>() {
            @Override
            protected Channel doInBackground(String... ids) {
                return OZAPI2.getChannelById(ids[0]);
            }

            @Override
            protected void onPostExecute(Channel refreshed) {
                if (refreshed != null) {
                    channel = refreshed;
                }
                OZApp.get().getEventBus().post(new OZRefreshSubscribedChannelEvent(channel));
            }
        }.execute(channel.getId());
    }

    /**
     * Every error path goes through here, so the button is always usable again after a failure.
     */
    private void showError(String message) {
        buyButton.setEnabled(true);
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onStreamUrl(String streamUrl) {
    }

    @Override
    public void onStreamUrlFailed() {
    }

    @Override
    public void onGetVideoResponse(Video video) {
    }

    @Override
    public void onGetSlotResponse(Slot slot) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's back arrow closes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
