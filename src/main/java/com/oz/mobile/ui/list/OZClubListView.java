/*
 * A fragment that shows the user's channels in a sidebar list, limited to the ids in a resource
 * array when that array has entries. A background task fetches the channels, stores them in
 * myClubs, fills the adapter and switches between the loading, empty and error views.
 * Swipe-to-refresh and two event-bus events start a new fetch, and any running task is cancelled
 * first. myClubs is saved with the instance state, and on re-creation it refills the adapter so
 * onResume does not fetch again.
 */
package com.oz.mobile.ui.list;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.oz.api.OZAPI2;
import com.oz.api.data.Channel;
import com.oz.api.data.Channels;
import com.oz.eon.R;
import com.oz.mobile.event.OZFollowListUpdated;
import com.oz.mobile.event.OZRefreshSubscribedChannelEvent;
import com.oz.mobile.event.OZUpdateChannelsListEvent;
import com.oz.mobile.ui.OZBaseFragment;
import com.oz.mobile.ui.list.adapters.OZChannelListAdapter;
import com.oz.mobile.util.OZNetworkMonitor;

import java.util.ArrayList;
import java.util.Arrays;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OZClubListView extends OZBaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    private final static String TAG = OZClubListView.class.getSimpleName();
    private SwipeRefreshLayout swipeRefreshLayout;
    private View contentView;
    private ListView clubListView;
    private OZClubDataTask clubDataTask;
    private Channels myClubs;
    private OZChannelListAdapter clubListAdapter;

    /**
     * Filter studios on proto ids
     *
     * @param studios list of all current channels
     * @return the channels whose ids are in R.array.channel_list, or all channels if that array is empty
     */
    private ArrayList<Channel> filteredClubList(ArrayList<Channel> studios) {
        // Keeps the order of the input list; for example, ids {a, b} with channels [a, c] give
        // [a].
        ArrayList<Channel> filteredList = new ArrayList<>();
        String[] protoClubIds = getResources().getStringArray(R.array.channel_list);
        if (protoClubIds.length > 0) {
            for (Channel channel : studios) {
                // contains compares each entry to the channel id with equals.
                if (Arrays.asList(protoClubIds).contains(channel.getId())) {
                    filteredList.add(channel);
                }
            }
            return filteredList;
        }
        // When the array is empty, the same list object is returned unfiltered.
        return studios;
    }

    private void refresh() {
        startClubDataTask();
    }

    /**
     * initiate the club data task
     */
    private void startClubDataTask() {
        // Only the newest task's result reaches the adapter, because a cancelled task skips
        // onPostExecute.
        if (clubDataTask != null) {
            clubDataTask.cancel(true);
        }
        clubDataTask = new OZClubDataTask();
        clubDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.sidebar_list, container, false);
        clubListView = (ListView) contentView.findViewById(android.R.id.list);
        // Inflated with the list as parent but not attached, then added as a footer before the
        // adapter is set.
        View footerView = inflater.inflate(R.layout.sidebar_list_footer, clubListView, false);
        clubListView.addFooterView(footerView);
        // The adapter is kept when the view is re-created and only rebound here.
        if (clubListAdapter == null) {
            clubListAdapter = new OZChannelListAdapter(getActivity());
        }
        clubListView.setAdapter(clubListAdapter);
        if (savedInstanceState != null) {
            // Restored channels fill the adapter, filtered as a fetch is, so onResume skips the
            // fetch and only redraws.
            Channels retrievedClubs = savedInstanceState.getParcelable("MY_CHANNELS");
            if (retrievedClubs != null) {
                myClubs = retrievedClubs;
                clubListAdapter.initData(filteredClubList(myClubs.getChannels()));
            }

        }

        swipeRefreshLayout = (SwipeRefreshLayout) contentView.findViewById(R.id.swipe_container);
        swipeRefreshLayout.setOnRefreshListener(this);

        return contentView;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OZFollowListUpdated event) {
        refresh();

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(OZUpdateChannelsListEvent event) {

        // Channels from the event pass through the same id filter as a fetch.
        clubListAdapter.updateData(filteredClubList(event.getChannels()));
        clubListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRefresh() {
        Context context = getActivity();
        // When offline, no task runs to stop the spinner, so it is stopped here after the toast.
        if (OZNetworkMonitor.isConnected(context)) {
            refresh();
        } else {
            Toast.makeText(context, context.getString(R.string.no_network_available), Toast.LENGTH_SHORT).show();
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetches only when the adapter is empty; otherwise it just redraws the rows it has.
        if (clubListAdapter.getCount() == 0) {
            startClubDataTask();
        } else {
            clubListAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OZRefreshSubscribedChannelEvent event) {
        refresh();
    }

    @Override

    public void onSaveInstanceState(Bundle outState) {
        // Saves the last fetched or restored channels under the key that onCreateView reads.
        outState.putParcelable("MY_CHANNELS", myClubs);
        super.onSaveInstanceState(outState);
    }

    private class OZClubDataTask extends AsyncTask<String, Void, String> {
        private View empty;
        private View emptyClubs;
        private AnimationDrawable preloadAnimation;
        private View preloadIcon;
        private View errorLayout;
        private Channels clubs;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            empty = contentView.findViewById(R.id.empty);
            emptyClubs = contentView.findViewById(R.id.list_empty);
            // Hides the "no clubs" message and any earlier error, then shows the container with
            // the running preloader.
            emptyClubs.setVisibility(View.GONE);

            errorLayout = contentView.findViewById(R.id.loading_error_layout);
            errorLayout.setVisibility(View.GONE);
            preloadIcon = contentView.findViewById(R.id.info_loading_indicator);
            preloadIcon.setBackgroundResource(R.drawable.preloader_animation_dark);
            preloadAnimation = (AnimationDrawable) preloadIcon.getBackground();
            empty.setVisibility(View.VISIBLE);
            preloadIcon.setVisibility(View.VISIBLE);
            preloadAnimation.start();
        }

        @Override
        protected String doInBackground(String... params) {
            // Runs on a background thread. The result stays on this task; onPostExecute, which a
            // cancelled task never reaches, hands it to myClubs, which onSaveInstanceState saves.
            clubs = OZAPI2.getUserChannels();
            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            myClubs = clubs;
            // The scroll listener receives the newly fetched Channels object.
            clubListView.setOnScrollListener(new OZEndlessScrollListener(myClubs));
            clubListAdapter.initData(filteredClubList(myClubs.getChannels()));

            // With no channels, a missing error means the user simply has none and the "no clubs"
            // message shows; otherwise the error layout shows.
            if (myClubs.getChannels() == null || myClubs.getChannels().size() <= 0) {
                if (myClubs.getError() == null) {
                    empty.setVisibility(View.VISIBLE);
                    emptyClubs.setVisibility(View.VISIBLE);
                } else {
                    errorLayout.setVisibility(View.VISIBLE);
                }
            } else {
                empty.setVisibility(View.GONE);
            }

            preloadIcon.setVisibility(View.GONE);
            // Stops the spinner whether the load came from a swipe or was started automatically.
            swipeRefreshLayout.setRefreshing(false);
            // Forces every visible row to redraw.
            clubListView.invalidateViews();
        }
    }
}
