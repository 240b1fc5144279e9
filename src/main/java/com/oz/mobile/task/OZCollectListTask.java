/*
 * Does no background work; when run, it posts OZFollowListUpdated on the app event bus from the
 * main thread.
 */
package com.oz.mobile.task;

import android.os.AsyncTask;

import com.oz.mobile.OZApp;
import com.oz.mobile.event.OZFollowListUpdated;

public class OZCollectListTask extends AsyncTask<Void, Void, Void> {
    @Override
    protected Void doInBackground(Void... voids) {
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        OZApp.get().getEventBus().post(new OZFollowListUpdated());
    }
}
