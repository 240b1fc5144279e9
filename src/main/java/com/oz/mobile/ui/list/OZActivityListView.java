/*
 * Fills OZFeedListView's hooks for the notification list: createAdapter builds the notification
 * adapter and keeps it, loadItems fetches notifications from the API, and showItems passes them to
 * that adapter. showItems uses the adapter stored by createAdapter, so createAdapter must run
 * first.
 */
package com.oz.mobile.ui.list;

import androidx.recyclerview.widget.RecyclerView;

import com.oz.api.OZAPI2;
import com.oz.api.data.Notification;
import com.oz.api.data.Notifications;
import com.oz.api.data.OZObject2;
import com.oz.mobile.ui.list.adapters.OZActivityAdapter;

import java.util.ArrayList;

/**
 * The signed-in user's notifications (likes, comments, general news), newest first.
 */
public class OZActivityListView extends OZFeedListView {
    private static final String TAG = OZActivityListView.class.getSimpleName();

    private OZActivityAdapter adapter;

    @Override
    protected RecyclerView.Adapter createAdapter() {
        adapter = new OZActivityAdapter(getActivity());
        return adapter;
    }

    @Override
    protected ArrayList<? extends OZObject2> loadItems() {
        Notifications notifications = OZAPI2.getNotifications();
        // Returns null instead of a list when the response carries an error.
        return notifications.getError() != null ? null : notifications.getNotifications();
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void showItems(ArrayList<? extends OZObject2> items) {
        // The unchecked cast holds because loadItems returns only the notifications list.
        adapter.initData((ArrayList<Notification>) items);
    }
}
