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
     * Expects six strings in this order: self URL, original purchase id, receipt, purchase token,
     * conversion token, version. Receipt and original id go to the API in the reverse order of
     * this array.
     */
    @Override
    protected InAppStatusResponse doInBackground(String... productId)
    {
        // A user must already be loaded in the singleton.
        User user = OZDataSingleton2.getInstance().getUser();

        String selfUrl = productId[0];
        String originalPurchaseId = productId[1];
        String receipt = productId[2];
        String purchaseToken = productId[3];
        String conversionToken = productId[4];
        String version = productId[5];

        return OZAPI2.getGoogleInAppPurchaseStatus(selfUrl, user.getId(), channel.getId(), receipt, originalPurchaseId, googleProduct, purchaseToken, conversionToken, version);
    }

    @Override
    protected void onPostExecute(InAppStatusResponse inAppStatusResponse)
    {
        super.onPostExecute(inAppStatusResponse);

        if (listener != null) {
            int statusCode = inAppStatusResponse.getCode();
            // 2xx is success. 300 through 499 is an error that carries the response. Anything
            // else, including codes below 200, counts as a server error.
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
