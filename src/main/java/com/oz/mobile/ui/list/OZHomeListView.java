/*
 * Shows the home feed in one of two list setups chosen by a feature flag when the view is built: a
 * RecyclerView with OZHomeFeedAdapter, or a ListView with OZHomeListAdapter. Exactly one adapter
 * is non-null, and every later method branches on whether homeFeedAdapter is null. Resume loads
 * the feed while the adapter is empty, and otherwise restarts the last moment; pause stops the
 * current moment. Each scroll listener collects the visible positions when scrolling stops and
 * passes them to its adapter's playMoments.
 */
package com.oz.mobile.ui.list;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.oz.api.OZAPI2;
import com.oz.api.data.FeedObject;
import com.oz.api.data.FeedObjects;
import com.oz.eon.R;
import com.oz.mobile.ui.OZBaseFragment;
import com.oz.mobile.ui.components.OZRecyclerView;
import com.oz.mobile.ui.list.adapters.OZHomeFeedAdapter;
import com.oz.mobile.ui.list.adapters.OZHomeListAdapter;
import com.oz.mobile.util.OZUtils;
import com.oz.mobile.util.featureFlags.OZFeaturesFeatureFlagsContainter;

import java.util.ArrayList;

/**
 * Home page of the main screen: the signed-in user's feed of moments. The newAndroidFeed flag
 * picks the delegate-based OZHomeFeedAdapter (in a RecyclerView) or the older OZHomeListAdapter
 * (in a ListView). The first moment on screen plays by itself once scrolling stops.
 */
public class OZHomeListView extends OZBaseFragment {
    private static final String TAG = OZHomeListView.class.getSimpleName();

    private OZRecyclerView recyclerView;
    private ListView listView;
    private TextView emptyView;
    private OZHomeFeedAdapter homeFeedAdapter;
    private OZHomeListAdapter homeListAdapter;
    private OZHomeFeedTask homeFeedTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.home_list, container, false);
        recyclerView = (OZRecyclerView) contentView.findViewById(R.id.home_feed);
        listView = (ListView) contentView.findViewById(android.R.id.list);
        emptyView = (TextView) contentView.findViewById(R.id.list_empty);

        // The flag is read once per view creation; the other list view is hidden.
        if (OZFeaturesFeatureFlagsContainter.getInstance().newAndroidFeed.isEnabled()) {
            listView.setVisibility(View.GONE);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.initNavigation(getActivity());
            homeFeedAdapter = new OZHomeFeedAdapter(getActivity(), recyclerView, this);
            recyclerView.setAdapter(homeFeedAdapter);
            recyclerView.addOnScrollListener(new OZFeedScrollListener());
        } else {
            recyclerView.setVisibility(View.GONE);
            // Only the ListView setup pads for the navigation header; the RecyclerView setup calls
            // initNavigation instead.
            listView.setPadding(0, OZUtils.getNavigationHeaderHeight(getActivity()), 0, 0);
            homeListAdapter = new OZHomeListAdapter(getActivity(), recyclerView, this);
            listView.setAdapter(homeListAdapter);
            listView.setOnScrollListener(new OZListScrollListener());
        }
        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads while the list is empty, so an empty or failed feed is fetched again on every
        // resume.
        if (isEmpty()) {
            startHomeFeedTask();
        } else if (homeFeedAdapter != null) {
            homeFeedAdapter.restartLastMoment();
        } else {
            // The ListView adapter is redrawn before its last moment restarts.
            homeListAdapter.notifyDataSetChanged();
            homeListAdapter.restartLastMoment();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Whichever adapter is active stops its current moment when the page is paused.
        if (homeFeedAdapter != null) {
            homeFeedAdapter.stopCurrentMoment(true, false);
        } else {
            homeListAdapter.stopCurrentMoment(true, false);
        }
    }

    private boolean isEmpty() {
        // Reports on the active adapter only, since the other one is null.
        return (homeFeedAdapter != null) ? homeFeedAdapter.getItemCount() == 0 : homeListAdapter.getCount() == 0;
    }

    private void startHomeFeedTask() {
        // Cancelling the running task keeps two feed results from arriving.
        if (homeFeedTask != null) {
            homeFeedTask.cancel(true);
        }
        homeFeedTask = new OZHomeFeedTask();
        homeFeedTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private class OZHomeFeedTask extends AsyncTask<Void, Void, FeedObjects> {

        @Override
        protected FeedObjects doInBackground(Void... params) {
            return OZAPI2.getHomeFeed();
        }

        @Override
        protected void onPostExecute(FeedObjects feed) {
            // If the fragment has no activity any more, the result is dropped.
            if (getActivity() == null) {
                return;
            }
            // The objects list is loaded into the adapter even when it is empty, so the list is
            // cleared as well.
            ArrayList<FeedObject> objects = feed.getObjects();
            if (homeFeedAdapter != null) {
                homeFeedAdapter.initData(objects);
            } else {
                homeListAdapter.initData(objects);
                homeListAdapter.notifyDataSetChanged();
                // playInitialMoment is posted to the ListView, so it runs later on the main thread
                // rather than inside this callback, after the data change.
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        homeListAdapter.playInitialMoment();
                    }
                });
            }

            // An empty feed shows the general error text when the response has an error, and the
            // empty-feed text otherwise.
            if (objects.isEmpty()) {
                emptyView.setText(feed.getError() == null ? R.string.home_feed_empty : R.string.general_error_message);
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Plays the first moment on screen when the list comes to rest.
     */
    private class OZListScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Collects every visible position, first to last inclusive; for example, first 3 and
            // last 5 give [3, 4, 5].
            if (scrollState == SCROLL_STATE_IDLE) {
                ArrayList<Integer> positions = new ArrayList<>();
                for (int i = view.getFirstVisiblePosition(); i <= view.getLastVisiblePosition(); i++) {
                    positions.add(i);
                }
                homeListAdapter.playMoments(positions);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    }

    private class OZFeedScrollListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrollStateChanged(RecyclerView view, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) view.getLayoutManager();
                ArrayList<Integer> positions = new ArrayList<>();
                // findFirstVisibleItemPosition returns -1 when nothing is visible, so it is
                // clamped to 0. Then the last position is also -1, the loop never runs, and an
                // empty list is passed.
                for (int i = Math.max(0, layoutManager.findFirstVisibleItemPosition()); i <= layoutManager.findLastVisibleItemPosition(); i++) {
                    positions.add(i);
                }
                homeFeedAdapter.playMoments(positions);
            }
        }
    }
}
