package com.oz.mobile.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.oz.mobile.ui.dialogFragments.IapProductsAdapter;
import com.oz.mobile.util.OZUtils;
import com.oz.mobile.util.billing.BillingManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Subscribes the user to a channel: lists the channel's subscription plans with their Google
 * prices and buys the chosen one through the same queue, Google Play and verification steps as
 * the player's paywall. Takes the channel as the "CHANNEL" extra.
 */
public class OZSubscriptionActivity extends OZBaseActivity implements PlayerExoTasksListener,
        OZGetUserTask.OZGetUserTaskListener, IapProductsAdapter.IapProductsListener {

    private static final String TAG = OZSubscriptionActivity.class.getSimpleName();

    private Channel channel;
    private BillingManager billingManager;
    private IapProduct plan;
    private final HashMap<String, String> mapProducts = new HashMap<>();
    private final HashMap<String, SkuDetails> skuDetailsMap = new HashMap<>();
    private final List<IapProduct> plans = new ArrayList<>();
    private RecyclerView rvPlans;
    private TextView tvMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription);

        channel = getIntent().getParcelableExtra("CHANNEL");

        ((TextView) findViewById(R.id.tv_subscription_channel)).setText(channel.getName());
        if (channel.getPrice() != null) {
            ((TextView) findViewById(R.id.tv_subscription_price)).setText(getString(R.string.channel_buy)
                    + " " + OZUtils.formatPrice(channel.getPrice(), channel.getPrice().getPlans().getRecurringAmount()));
        }
        tvMessage = findViewById(R.id.tv_error_iap_message);
        rvPlans = findViewById(R.id.rv_iap);
        rvPlans.setLayoutManager(new LinearLayoutManager(this));

        // Products are fetched once billing is connected; the channel's plans are the
        // subscription products offered with its showcase video.
        billingManager = new BillingManager(this);
        billingManager.setBillingListener(new BillingManager.BillingListener() {
            @Override
            public void onReady() {
                new OZGetGoogleProductsTask(OZSubscriptionActivity.this).execute(channel.getShowcaseVideoId(), "");
            }

            @Override
            public void onPurchaseFailed() {
                new OZPatchQueuePurchaseTask(OZSubscriptionActivity.this).execute("failed");
            }

            @Override
            public void onPurchaseConsumed(String purchaseToken) {
                SkuDetails skuDetails = skuDetailsMap.get(plan.getProductIdentifier());
                new OZPostIapStatusTask(channel, plan, OZSubscriptionActivity.this).execute(purchaseToken,
                        plan.getCommunityId(), plan.getProductIdentifier(), getPackageName(),
                        skuDetails.getPrice(), skuDetails.getPriceCurrencyCode());
            }
        });
        billingManager.connect();
    }

    @Override
    protected void onDestroy() {
        billingManager.destroy();
        super.onDestroy();
    }

    @Override
    public void onGoogleProductResponse(IapProductsResponse response) {
        plans.clear();
        if (response != null && response.getData() != null) {
            for (IapProduct product : response.getData().getIapProducts()) {
                if (product.getPassType().toLowerCase().contains("subscription")) {
                    plans.add(product);
                }
            }
        }
        if (plans.isEmpty()) {
            showPlans();
            return;
        }
        billingManager.queryMultipleSkuDetailsAsync(plans, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                if (skuDetailsList != null) {
                    for (SkuDetails s : skuDetailsList) {
                        mapProducts.put(s.getSku(), s.getPrice());
                        skuDetailsMap.put(s.getSku(), s);
                    }
                }
                runOnUiThread(() -> showPlans());
            }
        }, "subs");
    }

    /**
     * Lists the plans that have a Google price, like the player's product dialog.
     */
    private void showPlans() {
        List<IapProduct> priced = new ArrayList<>();
        for (IapProduct product : plans) {
            if (mapProducts.containsKey(product.getProductIdentifier())) {
                priced.add(product);
            }
        }
        tvMessage.setVisibility(priced.isEmpty() ? View.VISIBLE : View.GONE);
        rvPlans.setAdapter(new IapProductsAdapter(this, priced, this, mapProducts));
    }

    @Override
    public void onAdapterClick(IapProduct product) {
        plan = product;
        new OZPostQueuePurchaseTask(this).execute(channel.getId(), product.getProductIdentifier(),
                product.getPassType(), product.getVideoId(), product.getCommunityId());
    }

    @Override
    public void onPostQueuePurchase(boolean queued) {
        if (queued) {
            billingManager.startPurchaseFlow(skuDetailsMap.get(plan.getProductIdentifier()));
        } else {
            showError(getString(R.string.general_error_message));
        }
    }

    @Override
    public void onPostQueuePurchasePending() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.application_name)
                .setMessage(R.string.purchase_pending_state)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    @Override
    public void onPatchQueuePurchase(boolean patched) {
        showError(getString(R.string.purchase_popup_error));
    }

    @Override
    public void onInAppStatusResponse(InAppStatusResponse response) {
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
     * The refetched user owns the channel: the refreshed channel is posted to the channel screens
     * and this screen closes.
     */
    @Override
    public void onGetUserTaskSuccess() {
        User user = OZDataSingleton2.getInstance().getUser();
        if (user == null || !user.getPurchasedChannels().contains(channel.getId())) {
            showError(getString(R.string.general_error_message));
            return;
        }
        new AsyncTask<String, Void, Channel>() {
            @Override
            protected Channel doInBackground(String... ids) {
                return OZAPI2.getChannelById(ids[0]);
            }

            @Override
            protected void onPostExecute(Channel refreshed) {
                OZApp.get().getEventBus().post(new OZRefreshSubscribedChannelEvent(refreshed != null ? refreshed : channel));
                Toast.makeText(OZSubscriptionActivity.this, R.string.channel_subscribed, Toast.LENGTH_LONG).show();
                finish();
            }
        }.execute(channel.getId());
    }

    private void showError(String message) {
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
}
