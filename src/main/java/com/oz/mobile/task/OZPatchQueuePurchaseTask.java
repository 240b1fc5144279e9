/*
 * Patches the queued purchase named by the first execute argument and forwards the API's Boolean
 * result to an optional listener.
 */
package com.oz.mobile.task;

import android.os.AsyncTask;

import com.oz.api.OZAPI2;

public class OZPatchQueuePurchaseTask extends AsyncTask<String, Void, Boolean>
{
    private final PlayerExoTasksListener listener;

    public OZPatchQueuePurchaseTask(PlayerExoTasksListener listener)
    {
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(String... strings)
    {
        return OZAPI2.patchQueuePurchase(strings[0]);
    }

    @Override
    protected void onPostExecute(Boolean patched)
    {
        super.onPostExecute(patched);

        if (listener != null) {
            // The result must be non-null, since it is unboxed to boolean for this call.
            listener.onPatchQueuePurchase(patched);
        }
    }

}
