/*
 * Resolves a stream URL from the first execute argument and reports either the URL string or a
 * failure to the listener.
 */
package com.oz.mobile.task;

import android.os.AsyncTask;

import com.oz.api.OZAPI2;
import com.oz.api.data.StreamUrl;

public class OZGetStreamUrlTask extends AsyncTask<String, Void, StreamUrl>
{
    private final PlayerExoTasksListener listener;

    public OZGetStreamUrlTask(PlayerExoTasksListener listener)
    {
        this.listener = listener;
    }

    @Override
    protected StreamUrl doInBackground(String... strings)
    {
        return OZAPI2.getStreamUrlUsingUrl(strings[0]);
    }

    @Override
    protected void onPostExecute(StreamUrl streamUrl)
    {
        super.onPostExecute(streamUrl);

        // Only a null StreamUrl counts as failure, and the listener must be non-null, since it is
        // used unchecked.
        if (streamUrl != null) {
            listener.onStreamUrl(streamUrl.getUrl());
        } else {
            listener.onStreamUrlFailed();
        }
    }

}
