/*
 * Reloads a video from its self link in the background and hands the fresh Video to a
 * PlayerExoTasksListener, ignoring the execute arguments.
 */
package com.oz.mobile.task;

import android.os.AsyncTask;

import com.oz.api.OZAPI2;
import com.oz.api.data.Video;

public class OZGetVideosTask extends AsyncTask<String, Void, Video>
{
    private final Video video;
    private final PlayerExoTasksListener listener;

    public OZGetVideosTask(Video video, PlayerExoTasksListener listener)
    {
        this.video = video;
        this.listener = listener;
    }

    @Override
    protected Video doInBackground(String... strings)
    {
        return OZAPI2.getSingleVideoUsingUrl(video.getLinks().getSelf());
    }

    @Override
    protected void onPostExecute(Video videoResponse)
    {
        super.onPostExecute(videoResponse);

        // Nothing is reported on a null response or without a listener, so the caller gets no
        // failure callback.
        if (videoResponse != null && listener != null) {
            listener.onGetVideoResponse(videoResponse);
        }
    }
}
