/*
 * Loads the portal channel list of one type from OZAPI2 on a background AsyncTask and shows it in
 * a swipe-to-refresh ListView. Loads start in onResume when the adapter is empty, on swipe when
 * the network is up, and on follow-list or subscribed-channel events; each start cancels the
 * running task. The latest result is kept in myClubs, saved to the bundle and restored into the
 * shared adapter when the view is recreated. Channel-list events replace the adapter data
 * directly, without a network call.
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
import com.oz.api.data.Channels;
import com.oz.eon.R;
import com.oz.mobile.event.OZFollowListUpdated;
import com.oz.mobile.event.OZRefreshSubscribedChannelEvent;
import com.oz.mobile.event.OZUpdateChannelsListEvent;
import com.oz.mobile.ui.OZBaseFragment;
import com.oz.mobile.ui.list.adapters.OZPortalChannelListAdapter;
import com.oz.mobile.util.OZNetworkMonitor;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OZPortalClubListView extends OZBaseFragment implements SwipeRefreshLayout.OnRefreshListener
{
    private static final String TAG = OZPortalClubListView.class.getSimpleName();

    /**
     * Sent to OZAPI2.getPortalChannels on each load; nothing shown here changes it.
     */
    private String type = "SPORT";
    private View contentView;
    private ListView clubListView;

    private OZClubDataTask clubDataTask = null;
    /**
     * Result of the last finished load or of restored state; null until then, and saved as is
     * under "MY_CHANNELS".
     */
    private Channels myClubs = null;
    private OZPortalChannelListAdapter clubListAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;

    private void refresh()
    {
        startClubDataTask();
    }

    private void startClubDataTask()
    {
        // Restart dataTask
        if (clubDataTask != null)
        {
            clubDataTask.cancel(true);
        }
        clubDataTask = new OZClubDataTask();
        // The thread pool executor lets this load run alongside other AsyncTasks instead of
        // queueing behind them on the serial executor.
        clubDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        contentView = inflater.inflate(R.layout.sidebar_list, container, false);
        clubListView = (ListView) contentView.findViewById(android.R.id.list);
        final View footerView = inflater.inflate(R.layout.sidebar_list_footer, clubListView, false);

        // The footer goes on before setAdapter, the order ListView required for footers on older
        // platform versions.
        clubListView.addFooterView(footerView);

        // The adapter is created only on the first view creation and keeps its data when the view
        // is recreated; every new list gets it.
        if (clubListAdapter == null)
        {
            clubListAdapter = new OZPortalChannelListAdapter(getActivity());
        }
        clubListView.setAdapter(clubListAdapter);

        // Restored channels refill the adapter with no network call, so onResume finds a non-zero
        // count and only redraws.
        if (savedInstanceState != null)
        {
            Channels myChannelsFromState = savedInstanceState.getParcelable("MY_CHANNELS");
            if (myChannelsFromState != null)
            {
                myClubs = myChannelsFromState;
                clubListAdapter.initData(myChannelsFromState.getChannels());
            }
        }

        swipeRefreshLayout = (SwipeRefreshLayout) contentView.findViewById(R.id.swipe_container);
        swipeRefreshLayout.setOnRefreshListener(this);

        return contentView;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OZFollowListUpdated event)
    {
        refresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(OZUpdateChannelsListEvent event)
    {
        // The event carries the new channels itself, so the list changes without starting a load.
        clubListAdapter.updateData(event.getChannels());
        clubListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRefresh()
    {
        final Context appContext = getActivity();
        // Without a connection no task starts, so nothing else would stop the spinner the swipe
        // started; it is stopped here.
        if (OZNetworkMonitor.isConnected(appContext))
        {
            refresh();
        }
        else
        {
            // No network so disable the loading spinner
            Toast.makeText(appContext, appContext.getString(R.string.no_network_available), Toast.LENGTH_SHORT).show();
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // An empty adapter means no load has filled it, whether first show or an empty result, so
        // a load starts; otherwise the kept data is just redrawn.
        if (clubListAdapter.getCount() == 0)
        {
            startClubDataTask();
        }
        else
        {
            clubListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        outState.putParcelable("MY_CHANNELS", myClubs);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }


    @Override
    public void onStop()
    {
        super.onStop();
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final OZRefreshSubscribedChannelEvent event)
    {
        refresh();
    }


    /**
     * The String result is unused (always ""); the loaded channels pass from doInBackground to
     * onPostExecute through the clubs field.
     */
    private class OZClubDataTask extends AsyncTask<String, Void, String>
    {
        private View empty;
        private View emptyClubs;
        private View errorLayout;

        private View preloadIcon;
        private AnimationDrawable preloadAnimation;
        private Channels clubs;

        /**
         * Runs on the main thread before doInBackground, clearing the empty and error views left
         * by the last load and starting the loading animation.
         */
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            // Set loading ui
            empty = contentView.findViewById(R.id.empty);

            emptyClubs = contentView.findViewById(R.id.list_empty);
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
        protected String doInBackground(String... params)
        {
            // Kept on this task and handed to myClubs in onPostExecute, which a cancelled task
            // never reaches.
            clubs = OZAPI2.getPortalChannels(type);

            return "";
        }

        @Override
        protected void onPostExecute(final String result)
        {
            super.onPostExecute(result);

            myClubs = clubs;
            clubListAdapter.initData(myClubs.getChannels());

            // Three outcomes: with 3 channels the empty panel hides; with 0 channels and no error
            // the empty-list message shows; with 0 channels and an error the error layout shows
            // instead.
            if (myClubs.getChannels() != null && myClubs.getChannels().size() > 0)
            {
                empty.setVisibility(View.GONE);
            }
            else
            {
                if (myClubs.getError() == null)
                {
                    empty.setVisibility(View.VISIBLE);
                    emptyClubs.setVisibility(View.VISIBLE);
                }
                else
                {
                    // The error layout is only shown while the fragment is attached to its
                    // activity.
                    if (isAdded())
                    {
                        errorLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
            preloadIcon.setVisibility(View.GONE);
            // Reached in every outcome, so the loading icon and swipe spinner always stop once a
            // load finishes.
            swipeRefreshLayout.setRefreshing(false);
            clubListView.invalidateViews();
        }
    }
}
