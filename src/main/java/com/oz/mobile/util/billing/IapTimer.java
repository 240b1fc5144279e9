/*
 * Polls every half second until the SKU map and the fetched product list are both present and
 * equal in size, then calls onSuccess and stops. After a fixed number of failed checks, it calls
 * onExhausted with a bundle describing what it had. The setters can supply data while the timer
 * runs. Callbacks fire on the Timer's background thread, not the main thread.
 */
package com.oz.mobile.util.billing;

import android.os.Bundle;
import android.text.TextUtils;

import com.oz.api.data.iap.IapProduct;
import com.oz.api.data.iap.IapProductsResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class IapTimer {
    private final String TAG = IapTimer.class.getSimpleName();

    /**
     * With checks starting at time zero and every 500 ms, twenty failed checks use about ten
     * seconds; the 21st tick reports exhaustion.
     */
    private final int MAXIMUM_RETRIES = 20;
    private final long INTERVAL_DURATION = 500; // Iteration every half second

    private int failedCalls = 0;

    private Listener listener;
    private HashMap<String, String> mapProducts;
    private IapProductsResponse productsResponse;
    private Timer timer;

    /**
     * Lists the map's keys and the response's product identifiers, joined with commas, or writes
     * "null" when either is missing. When the response exists but has no data, the "products" key
     * is left out.
     */
    private Bundle getDebugInformationBundle() {
        Bundle b = new Bundle();

        if (mapProducts == null) {
            b.putString("sku_map", "null");
        } else {
            b.putString("sku_map", TextUtils.join(",", mapProducts.keySet()));
        }
        if (productsResponse == null) {
            b.putString("products", "null");
        } else if (productsResponse.getData() != null) {
            List<String> ids = new ArrayList<>();
            for (IapProduct p : productsResponse.getData().getIapProducts()) {
                ids.add(p.getProductIdentifier());
            }
            b.putString("products", TextUtils.join(",", ids));
        }

        return b;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setMapProducts(HashMap<String, String> mapProducts) {
        this.mapProducts = mapProducts;
    }

    public void setProductsResponse(IapProductsResponse productsResponse) {
        this.productsResponse = productsResponse;
    }

    public void start() {
        // Cancels any earlier timer and resets the failure count, so only one poll runs and each
        // start gets the full retry budget.
        stop();

        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (failedCalls < MAXIMUM_RETRIES) {
                    if (mapProducts == null || productsResponse == null || productsResponse.getData() == null) {
                        failedCalls++;
                    } else if (mapProducts.size() == productsResponse.getData().getIapProducts().size()) {
                        listener.onSuccess();
                        stop();
                    } else {
                        failedCalls++;
                    }
                } else {
                    listener.onExhausted(getDebugInformationBundle());
                    stop();
                }
            }
        }, 0, INTERVAL_DURATION);
    }

    /**
     * Safe to call from inside the running task; the check in progress is the last one.
     */
    public void stop() {
        failedCalls = 0;
        if (timer != null) {
            timer.cancel();
        }
        timer = null;
    }

    public interface Listener {
        void onSuccess();
        void onExhausted(Bundle debugInformation);
    }
}
