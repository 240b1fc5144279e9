/*
 * Posts a queued purchase to the API in the background and maps the returned HTTP status code to
 * purchased, pending or failed on the listener.
 */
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
     * Expects five strings in this order: channel id, product identifier, pass type, video id,
     * community id.
     */
    @Override
    protected Integer doInBackground(String... strings)
    {
        String channelId = strings[0];
        String productIdentifier = strings[1];
        String passType = strings[2];
        String videoId = strings[3];
        String communityId = strings[4];

        return OZAPI2.postQueuePurchase(channelId, productIdentifier, passType, videoId, communityId);
    }

    @Override
    protected void onPostExecute(Integer responseCode)
    {
        super.onPostExecute(responseCode);

        // A 403 is read as pending, not as failure, and any other non-2xx code, such as 500,
        // reports false. The code and the listener must both be non-null, since the code is
        // unboxed and the listener is used unchecked.
        if (responseCode >= 200 && responseCode < 300) {
            listener.onPostQueuePurchase(true);
        } else if (responseCode == 403) {
            listener.onPostQueuePurchasePending();
        } else {
            listener.onPostQueuePurchase(false);
        }
    }

}
