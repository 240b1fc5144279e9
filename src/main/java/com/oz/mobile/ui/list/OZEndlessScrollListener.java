package com.oz.mobile.ui.list;

import android.widget.AbsListView;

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
 * Watches a list for its end. The API answers each list whole, so once the list is scrolled near
 * its end there is no further page: the listener posts the empty page of the list's kind
 * (channels, videos and collections, moments) once, which tells the list to hide its loading
 * footer. For the player's moments it also posts the visible positions whenever scrolling stops,
 * so the moments in view start playing.
 */
public class OZEndlessScrollListener implements AbsListView.OnScrollListener {
    private static final String TAG = OZEndlessScrollListener.class.getSimpleName();

    /** The end counts as reached once no more than this many items are left below the visible ones. */
    static final int VISIBLE_THRESHOLD = 5;

    private OZPagination page;
    private String fragmentTag;
    private boolean playMomentsOnIdle;
    private boolean finished;

    public OZEndlessScrollListener(OZPagination page) {
        this.page = page;
    }

    /**
     * @param fragmentTag passed on with the page, so only the list that asked takes it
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
        if (finished || totalItemCount == 0
                || firstVisibleItem + visibleItemCount + VISIBLE_THRESHOLD < totalItemCount) {
            return;
        }
        finished = true;
        postEmptyPage();
    }

    private void postEmptyPage() {
        if (page instanceof Moments) {
            OZApp.get().getEventBus().post(new OZUpdateMomentsListEvent(new ArrayList<Moment>()));
        } else if (page instanceof CombinedVideoObjects) {
            OZApp.get().getEventBus().post(new OZUpdateCombinedVideoListEvent(new ArrayList<CombinedVideoObject>(), fragmentTag));
        } else if (page instanceof Channels) {
            OZApp.get().getEventBus().post(new OZUpdateChannelsListEvent(new ArrayList<Channel>()));
        }
    }
}
