/*
 * Shows the feed for one hashtag, using the shared load cycle of OZFeedListView. The load fetches
 * the hashtag's feed, and an error becomes null so the base class shows the error layout. Pausing
 * the fragment stops the moment that is currently playing.
 */
package com.oz.mobile.ui.list;

import androidx.recyclerview.widget.RecyclerView;

import com.oz.api.OZAPI2;
import com.oz.api.data.FeedObjects;
import com.oz.api.data.OZObject2;
import com.oz.mobile.ui.list.adapters.OZHashtagFeedAdapter;

import java.util.ArrayList;

/**
 * The feed of one hashtag: the moments, posts, videos and schedule items that carry it.
 */
public class OZHashtagListView extends OZFeedListView {
    private static final String TAG = OZHashtagListView.class.getSimpleName();

    private String hashtag;
    private OZHashtagFeedAdapter adapter;

    public OZHashtagListView() {
    }

    public OZHashtagListView(String hashtag) {
        this.hashtag = hashtag;
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        // The base class has already assigned recyclerView when it calls this method.
        adapter = new OZHashtagFeedAdapter(getActivity(), recyclerView, this);
        return adapter;
    }

    @Override
    protected ArrayList<? extends OZObject2> loadItems() {
        FeedObjects feed = OZAPI2.getHashtagFeed(hashtag);
        // A response with an error becomes null, which makes the base task show the error layout.
        return feed.getError() != null ? null : feed.getObjects();
    }

    @Override
    protected void showItems(ArrayList<? extends OZObject2> items) {
        adapter.initData(items);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the current moment when the page goes out of view.
        adapter.stopCurrentMoment(true, false);
    }
}
