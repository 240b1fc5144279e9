/*
 * Reports a completed Google in-app purchase to the backend in the background and routes the
 * status response to one of three listener callbacks by HTTP status class. The user comes from
 * OZDataSingleton2, the channel and product come from the constructor, and the rest arrive as
 * execute arguments.
 */
package com.oz.mobile.task;

import android.os.AsyncTask;

import com.oz.api.OZAPI2;
import com.oz.api.OZDataSingleton2;
import com.oz.api.data.Channel;
import com.oz.api.data.InAppStatusResponse;
import com.oz.api.data.User;
import com.oz.api.data.iap.IapProduct;

public class OZPostIapStatusTask extends AsyncTask<String, Void, InAppStatusResponse>
{
    private final PlayerExoTasksListener listener;
    private final Channel channel;
    private final IapProduct googleProduct;

    public OZPostIapStatusTask(Channel channel, IapProduct googleProduct, PlayerExoTasksListener listener)
    {
        this.listener = listener;
        this.channel = channel;
        this.googleProduct = googleProduct;
    }

    /**
     * Expects six strings in this order, as consumeIapProduct passes them: Google purchase token,
     * key (the live slot's video id or the product's community id), product identifier, package
     * name, formatted price, currency.
     */
    @Override
    protected InAppStatusResponse doInBackground(String... productId)
    {
        // A user must be stored in the singleton before execute, since its id is read without a
        // check.
        User user = OZDataSingleton2.getInstance().getUser();

        String purchaseToken = productId[0];
        String key = productId[1];
        String productIdentifier = productId[2];
        String packageName = productId[3];
        String price = productId[4];
        String currency = productId[5];

        return OZAPI2.getGoogleInAppPurchaseStatus(purchaseToken, user.getId(), channel.getId(), productIdentifier, key, googleProduct, packageName, price, currency);
    }

    @Override
    protected void onPostExecute(InAppStatusResponse inAppStatusResponse)
    {
        super.onPostExecute(inAppStatusResponse);

        if (listener != null) {
            // Codes 200 to 299 count as success, 300 to 499 as an error that passes the response
            // on, and anything else as a server error; for example, 409 goes to
            // onInAppStatusResponseError. The response must be non-null.
            int statusCode = inAppStatusResponse.getCode();
            if (statusCode >= 200 && statusCode < 300) {
                listener.onInAppStatusResponse(inAppStatusResponse);
            } else if (statusCode >= 300 && statusCode < 500) {
                listener.onInAppStatusResponseError(inAppStatusResponse);
            } else {
                listener.onInAppStatusResponseServerError();
            }
        }
    }

}
