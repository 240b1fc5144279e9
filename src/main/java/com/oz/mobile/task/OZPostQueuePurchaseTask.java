package com.oz.mobile.task;

import android.os.AsyncTask;

import com.oz.api.OZAPI2;

public class OZPostQueuePurchaseTask extends AsyncTask<String, Void, Integer>
{
    private final PlayerExoTasksListener listener;

    public OZPostQueuePurchaseTask(PlayerExoTasksListener listener)
    {
        this.listener = listener;
    }

    /**
     * Expects five strings in this order: purchase id, uuid, user URN, version, raw response.
     */
    @Override
    protected Integer doInBackground(String... strings)
    {
        String purchaseId = strings[0];
        String uuid = strings[1];
        String userUrn = strings[2];
        String version = strings[3];
        String rawResponse = strings[4];

        return OZAPI2.postQueuePurchase(purchaseId, uuid, userUrn, version, rawResponse);
    }

    @Override
    protected void onPostExecute(Integer responseCode)
    {
        super.onPostExecute(responseCode);

        // 2xx means purchased, 403 means the purchase is pending, and any other code means it
        // failed.
        if (responseCode >= 200 && responseCode < 300) {
            listener.onPostQueuePurchase(true);
        } else if (responseCode == 403) {
            listener.onPostQueuePurchasePending();
        } else {
            listener.onPostQueuePurchase(false);
        }
    }

}
