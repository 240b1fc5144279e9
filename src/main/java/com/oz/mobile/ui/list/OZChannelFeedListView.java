/*
 * Fills OZFeedListView's hooks for a channel's home feed: loadItems fetches the channel feed and
 * gathers its "new-video" entries into one group, and showItems passes the result to the adapter
 * stored by createAdapter. Two EventBus subscriptions, for a now-playing update and for a sticky
 * refresh request, both reload the list. The sticky event is removed once handled, so it is not
 * delivered again on a later registration. On pause, the adapter's current moment is stopped.
 */
package com.oz.mobile.ui.list;

import androidx.recyclerview.widget.RecyclerView;

import com.oz.api.OZAPI2;
import com.oz.api.data.Channel;
import com.oz.api.data.FeedObject;
import com.oz.api.data.FeedObjects;
import com.oz.api.data.OZObject2;
import com.oz.mobile.OZApp;
import com.oz.mobile.event.OZRefreshListEvent;
import com.oz.mobile.event.OZUpdateNowPlayingEvent;
import com.oz.mobile.ui.list.adapters.OZChannelFeedAdapter;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;

/**
 * The channel's "Home" tab: what plays now, what comes up, the recently added videos (one row)
 * and the latest posts. A schedule change announced by the server reloads it.
 */
public class OZChannelFeedListView extends OZFeedListView {
    private static final String TAG = OZChannelFeedListView.class.getSimpleName();

    /**
     * Set only by the one-argument constructor; loadItems needs it.
     */
    private Channel channel;
    private OZChannelFeedAdapter adapter;

    public OZChannelFeedListView() {
    }

    public OZChannelFeedListView(Channel channel) {
        this.channel = channel;
    }

    /**
     * Puts the new videos into one group, at the place of the first, for the recently added row.
     */
    static ArrayList<FeedObject> groupRecentVideos(ArrayList<FeedObject> objects) {
        // Order is otherwise kept: [post A, video 1, post B, video 2] becomes [post A, group(video
        // 1, video 2), post B]; without new videos no group is made.
        ArrayList<FeedObject> result = new ArrayList<>();
        FeedObject group = null;
        for (FeedObject object : objects) {
            if ("new-video".equals(object.getType())) {
                if (group == null) {
                    // Created at the first video, so the group takes that video's place in the
                    // list.
                    group = new FeedObject();
                    group.setType("new-video");
                    group.setChildItems(new ArrayList<FeedObject>());
                    result.add(group);
                }
                group.getChildItems().add(object);
            } else {
                result.add(object);
            }
        }
        return result;
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        // Gets the inherited recyclerView and this list view as well as the activity.
        adapter = new OZChannelFeedAdapter(getActivity(), recyclerView, this);
        return adapter;
    }

    @Override
    protected ArrayList<? extends OZObject2> loadItems() {
        FeedObjects feed = OZAPI2.getChannelFeed(channel.getId());
        // Returns null instead of items when the response carries an error.
        return feed.getError() != null ? null : groupRecentVideos(feed.getObjects());
    }

    @Override
    protected void showItems(ArrayList<? extends OZObject2> items) {
        adapter.initData(items);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OZUpdateNowPlayingEvent event) {
        refresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(OZRefreshListEvent event) {
        // Sticky events stay on the bus until removed; removing it here stops the refresh from
        // repeating on the next registration.
        OZApp.get().getEventBus().removeStickyEvent(event);
        refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        adapter.stopCurrentMoment(true, false);
    }
}
