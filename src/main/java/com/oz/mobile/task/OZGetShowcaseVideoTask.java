/*
 * Resolves a stream URL from a given URL in the background and hands the resulting URL string to a
 * callback, but only if the activity it was started from is still reachable and a URL was found.
 */
package com.oz.mobile.task;

import android.app.Activity;
import android.os.AsyncTask;

import com.oz.api.OZAPI2;
import com.oz.api.data.StreamUrl;

import java.lang.ref.WeakReference;

public class OZGetShowcaseVideoTask extends AsyncTask<String, Void, String> {
    /**
     * Held weakly so a pending task does not keep the activity alive; the activity is only
     * checked, never used.
     */
    private final WeakReference<Activity> activityWeakReference;
    private final GetShowcaseVideoCallback listener;

    public OZGetShowcaseVideoTask(Activity activity, GetShowcaseVideoCallback listener)
    {
        activityWeakReference = new WeakReference<>(activity);
        this.listener = listener;
    }

    @Override
    protected String doInBackground(String... url) {
        StreamUrl streamUrl = OZAPI2.getStreamUrlUsingUrl(url[0]);

        // Null here means the lookup found nothing, and the callback is then skipped.
        return streamUrl != null ? streamUrl.getUrl() : null;
    }

    @Override
    protected void onPostExecute(String videoUrl) {
        super.onPostExecute(videoUrl);

        Activity activity = activityWeakReference.get();
        if (activity == null) {
            return;
        }

        if (listener != null && videoUrl != null) {
            listener.onGetShowcaseVideo(videoUrl);
        }
    }

    public interface GetShowcaseVideoCallback {
        void onGetShowcaseVideo(String streamUrl);
    }
}
