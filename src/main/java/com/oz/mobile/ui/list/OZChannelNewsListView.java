/*
 * Fills OZFeedListView's hooks for a channel's posts: createAdapter builds and keeps the channel
 * feed adapter, loadItems fetches the channel's posts, and showItems hands them to that adapter.
 * Unlike the home tab, it does no grouping and subscribes to no events.
 */
package com.oz.mobile.ui.list;

import androidx.recyclerview.widget.RecyclerView;

import com.oz.api.OZAPI2;
import com.oz.api.data.Channel;
import com.oz.api.data.FeedObjects;
import com.oz.api.data.OZObject2;
import com.oz.mobile.ui.list.adapters.OZChannelFeedAdapter;

import java.util.ArrayList;

/**
 * The channel's "News" tab: its posts, newest first.
 */
public class OZChannelNewsListView extends OZFeedListView {
    private static final String TAG = OZChannelNewsListView.class.getSimpleName();

    private Channel channel;
    private OZChannelFeedAdapter adapter;

    public OZChannelNewsListView() {
    }

    public OZChannelNewsListView(Channel channel) {
        // Only this constructor sets the channel, which loadItems requires.
        this.channel = channel;
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        // The same adapter class as the home tab, so posts are shown with the same rows.
        adapter = new OZChannelFeedAdapter(getActivity(), recyclerView, this);
        return adapter;
    }

    @Override
    protected ArrayList<? extends OZObject2> loadItems() {
        FeedObjects posts = OZAPI2.getChannelPosts(channel.getId());
        // Returns null instead of items when the response carries an error.
        return posts.getError() != null ? null : posts.getObjects();
    }

    @Override
    protected void showItems(ArrayList<? extends OZObject2> items) {
        adapter.initData(items);
    }
}
