/*
 * Fetches Google in-app products from the API for two string arguments off the main thread and
 * forwards the response, unchecked, to an optional PlayerExoTasksListener.
 */
package com.oz.mobile.task;

import android.os.AsyncTask;

import com.oz.api.OZAPI2;
import com.oz.api.data.iap.IapProductsResponse;

public class OZGetGoogleProductsTask extends AsyncTask<String, Void, IapProductsResponse>
{
    private final PlayerExoTasksListener listener;

    public OZGetGoogleProductsTask(PlayerExoTasksListener listener)
    {
        this.listener = listener;
    }

    @Override
    protected IapProductsResponse doInBackground(String... strings)
    {
        // execute needs at least two strings; fewer throw ArrayIndexOutOfBoundsException in the
        // background.
        return OZAPI2.getGoogleProducts(strings[0], strings[1]);
    }

    @Override
    protected void onPostExecute(IapProductsResponse iapProductsResponse)
    {
        super.onPostExecute(iapProductsResponse);

        if (listener != null) {
            listener.onGoogleProductResponse(iapProductsResponse);
        }
    }
}
