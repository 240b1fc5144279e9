/*
 * Authenticates the user through the API off the main thread, then tells an optional listener it
 * finished.
 */
package com.oz.mobile.task;

import android.os.AsyncTask;

import com.oz.api.OZAPI2;

public class OZGetUserTask extends AsyncTask<String, Void, Boolean> {
    private final OZGetUserTaskListener listener;

    public OZGetUserTask(OZGetUserTaskListener listener)
    {
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(String... strings)
    {
        return OZAPI2.authenticateUser();
    }

    @Override
    protected void onPostExecute(Boolean getUserRequestSuccess)
    {
        super.onPostExecute(getUserRequestSuccess);

        // The Boolean result is not checked, so onGetUserTaskSuccess is called even when
        // authentication returned false.
        if(listener != null) {
            listener.onGetUserTaskSuccess();
        }
    }


    public interface OZGetUserTaskListener {
        void onGetUserTaskSuccess();
    }
}
