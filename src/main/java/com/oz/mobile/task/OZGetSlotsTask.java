/*
 * Reloads a slot from its self link in the background and passes the fresh Slot to a
 * PlayerExoTasksListener; the execute arguments are ignored.
 */
package com.oz.mobile.task;

import android.os.AsyncTask;

import com.oz.api.OZAPI2;
import com.oz.api.data.Slot;

public class OZGetSlotsTask extends AsyncTask<String, Void, Slot>
{
    private final Slot slot;
    private final PlayerExoTasksListener listener;

    public OZGetSlotsTask(Slot slot, PlayerExoTasksListener listener)
    {
        this.slot = slot;
        this.listener = listener;
    }

    @Override
    protected Slot doInBackground(String... strings)
    {
        return OZAPI2.getSingleSlotUsingUrl(slot.getLinks().getSelf());
    }

    @Override
    protected void onPostExecute(Slot slotResponse)
    {
        super.onPostExecute(slotResponse);

        // A null response is dropped without a callback; the listener must be non-null whenever
        // the response is not.
        if (slotResponse != null) {
            listener.onGetSlotResponse(slotResponse);
        }
    }

}
