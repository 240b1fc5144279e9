package com.oz.mobile.ui.list;

import android.os.AsyncTask;
import android.widget.AbsListView;

import com.oz.api.OZAPI2;
import com.oz.api.data.Channel;
import com.oz.api.data.Channels;
import com.oz.api.data.CombinedVideoObject;
import com.oz.api.data.CombinedVideoObjects;
import com.oz.api.data.Moment;
import com.oz.api.data.Moments;
import com.oz.api.data.OZPagination;
import com.oz.mobile.OZApp;
import com.oz.mobile.event.OZStartMomentMomentsEvent;
import com.oz.mobile.event.OZUpdateChannelsListEvent;
import com.oz.mobile.event.OZUpdateCombinedVideoListEvent;
import com.oz.mobile.event.OZUpdateMomentsListEvent;

import java.util.ArrayList;

/**
 * Loads the next page of a paged list when the list is scrolled near its end, and posts it as
 * the update event of its kind (channels, videos and collections, moments). When there is no
 * next page, an empty page is posted once, which tells the list to hide its loading footer.
 * For the player's moments it also posts the visible positions whenever scrolling stops, so the
 * moments in view start playing.
 */
public class OZEndlessScrollListener implements AbsListView.OnScrollListener {
    private static final String TAG = OZEndlessScrollListener.class.getSimpleName();

    /** Load the next page once no more than this many items are left below the visible ones. */
    static final int VISIBLE_THRESHOLD = 5;

    private OZPagination page;
    private String fragmentTag;
    private boolean playMomentsOnIdle;
    private boolean loading;
    private boolean finished;

    public OZEndlessScrollListener(OZPagination page) {
        this.page = page;
    }

    /**
     * @param fragmentTag passed on with each page, so only the list that asked takes it
     */
    public OZEndlessScrollListener(OZPagination page, String fragmentTag) {
        this.page = page;
        this.fragmentTag = fragmentTag;
    }

    public OZEndlessScrollListener(OZPagination page, boolean playMomentsOnIdle) {
        this.page = page;
        this.playMomentsOnIdle = playMomentsOnIdle;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (playMomentsOnIdle && scrollState == SCROLL_STATE_IDLE) {
            ArrayList<Integer> visiblePositions = new ArrayList<>();
            for (int i = view.getFirstVisiblePosition(); i <= view.getLastVisiblePosition(); i++) {
                visiblePositions.add(i);
            }
            OZApp.get().getEventBus().post(new OZStartMomentMomentsEvent(visiblePositions));
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (loading || finished || totalItemCount == 0
                || firstVisibleItem + visibleItemCount + VISIBLE_THRESHOLD < totalItemCount) {
            return;
        }
        String next = page.getNext();
        if (next == null || next.isEmpty()) {
            finished = true;
            postPage(null);
        } else {
            loading = true;
            new OZLoadNextPageTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, next);
        }
    }

    /**
     * Posts the page as its update event; null stands for an empty page.
     */
    private void postPage(OZPagination nextPage) {
        if (page instanceof Moments) {
            ArrayList<Moment> moments = nextPage == null ? null : ((Moments) nextPage).getMoments();
            OZApp.get().getEventBus().post(new OZUpdateMomentsListEvent(moments == null ? new ArrayList<Moment>() : moments));
        } else if (page instanceof CombinedVideoObjects) {
            ArrayList<CombinedVideoObject> objects = nextPage == null ? null : ((CombinedVideoObjects) nextPage).getObjects();
            OZApp.get().getEventBus().post(new OZUpdateCombinedVideoListEvent(
                    objects == null ? new ArrayList<CombinedVideoObject>() : objects, fragmentTag));
        } else if (page instanceof Channels) {
            ArrayList<Channel> channels = nextPage == null ? null : ((Channels) nextPage).getChannels();
            OZApp.get().getEventBus().post(new OZUpdateChannelsListEvent(channels == null ? new ArrayList<Channel>() : channels));
        }
    }

    private class OZLoadNextPageTask extends AsyncTask<String, Void, OZPagination> {

        @Override
        protected OZPagination doInBackground(String... urls) {
            if (page instanceof Moments) {
                return OZAPI2.getMomentsUsingUrl(urls[0]);
            } else if (page instanceof CombinedVideoObjects) {
                return OZAPI2.getCombinedVideosUsingUrl(urls[0]);
            } else if (page instanceof Channels) {
                return OZAPI2.getUserChannelsUsingUrl(urls[0]);
            }
            return null;
        }

        @Override
        protected void onPostExecute(OZPagination nextPage) {
            loading = false;
            // A failed request keeps the current page, so the next scroll asks again.
            if (nextPage == null || hasFailed(nextPage)) {
                return;
            }
            page = nextPage;
            postPage(nextPage);
        }

        private boolean hasFailed(OZPagination nextPage) {
            return nextPage instanceof Channels && ((Channels) nextPage).getError() != null
                    || nextPage instanceof CombinedVideoObjects && ((CombinedVideoObjects) nextPage).getError() != null;
        }
    }
}
