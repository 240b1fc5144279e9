/*
 * A fragment that lists one channel's videos and lets the user choose their sort order from a
 * floating action menu. onCreateView reads the channel from the constructor or from saved state,
 * then builds the five order buttons and selects the first. onResume starts a background task when
 * the adapter is empty, and choosing another button starts a new one. The task reads the
 * fragment's channel, sort values, list and views, and fills the adapter when it finishes.
 * Event-bus handlers reload the list, add further pages, and open or close the menu with a dimming
 * shader. currentOrdering indexes both the button array and the sort values, so the two must stay
 * in the same order.
 */
package com.oz.mobile.ui.list;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.androidquery.AQuery;

import com.oz.api.OZAPI2;
import com.oz.api.data.Channel;
import com.oz.api.data.CombinedVideoObjects;
import com.oz.eon.R;
import com.oz.mobile.OZApp;
import com.oz.mobile.event.OZHideFloatingMenuEvent;
import com.oz.mobile.event.OZRefreshSubscribedChannelEvent;
import com.oz.mobile.event.OZShowNavigationEvent;
import com.oz.mobile.event.OZUpdateCombinedVideoListEvent;
import com.oz.mobile.ui.OZBaseFragment;
import com.oz.mobile.ui.OZChannelActivity;
import com.oz.mobile.ui.components.OZListView;
import com.oz.mobile.ui.components.floatingactionbutton.FloatingActionButton;
import com.oz.mobile.ui.components.floatingactionbutton.FloatingActionsMenu;
import com.oz.mobile.ui.components.floatingactionbutton.OZToggleFloatingActionMenu;
import com.oz.mobile.ui.list.adapters.OZVideosListAdapter;
import com.oz.mobile.util.OZNetworkMonitor;
import com.oz.mobile.util.OZUtils;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OZChannelVideosListView extends OZBaseFragment {

    /**
     * Used as a filter: the update handler ignores events whose fragment tag differs, and the task
     * passes the same tag to the scroll listener.
     */
    private static final String TAG = OZChannelVideosListView.class.getSimpleName();
    private Channel channel;
    private FloatingActionsMenu fabMenu;
    private FloatingActionButton[] fabOrder;
    /**
     * Index into both fabOrder and orderingConstants; 0 selects "latest".
     */
    private int currentOrdering;
    private String[] orderingConstants;
    private AQuery aQuery;
    private Typeface fontSemiBoldCondensed;
    private Typeface fontRegularCondensed;
    private Typeface fontSemiBold;
    /**
     * Static, so the static task can read it for the network check; it is set in onCreateView.
     */
    private static Context context;
    private OZChannelBrowseListTask initialTask;
    private CombinedVideoObjects videoObjects;
    private OZListView listView;
    private OZVideosListAdapter listAdapter;
    private View contentView;
    /**
     * The channel's brand colour, used to tint the selected button and the shader; it stays at the
     * default 0 when no channel is known.
     */
    private int color;

    /**
     * The no-argument constructor lets Android re-create the fragment; the channel then comes from
     * the saved bundle in onCreateView.
     */
    public OZChannelVideosListView() {

    }

    public OZChannelVideosListView(Channel channel) {
        this.channel = channel;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OZRefreshSubscribedChannelEvent event) {
        // Takes the channel from the event, hands it to the adapter and reloads the current
        // ordering.
        channel = event.getChannel();
        listAdapter.updateChannel(channel);
        startInitialTask(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final OZUpdateCombinedVideoListEvent event) {
        // An empty page only hides the loading indicator; a non-empty one goes to the adapter and
        // the list redraws.
        if(event.getFragmentTag().equals(TAG)) {
            if (event.getObjects().size() == 0) {
                listView.hideLoadingIndicator();
            } else {
                listAdapter.updateData(event.getObjects());
                listAdapter.notifyDataSetChanged();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OZToggleFloatingActionMenu event) {
        // The shader fades in while the menu is expanded and out when it closes, and paging is
        // disabled for the same period.
        toggleOrdering(event.isMenuExpanded());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OZHideFloatingMenuEvent event) {
        // Acts only when the menu is open, so no fade-out runs while the shader is already hidden.
        if (fabMenu.isExpanded()) {
            collapseOrdering();
        }
    }

    private void collapseOrdering() {

        // The menu is collapsed first, then the shader fades out and paging is re-enabled.
        fabMenu.collapse();
        toggleOrdering(false);
    }

    private void initOrdering() {

        // A tap on the dimming shader closes the menu.
        aQuery.id(R.id.content_shader);
        aQuery.clicked(new OZShaderOnClickListener());

        fabMenu = (FloatingActionsMenu) contentView.findViewById(R.id.fab_order_videos);
        fabMenu.setColorPressed(Color.WHITE);
        fabMenu.setVisibility(View.VISIBLE);
        // The button order must match orderingConstants, because button i sends sort value i; for
        // example, the third button (index 2) requests sort=notWatched.
        fabOrder = new FloatingActionButton[]{
                (FloatingActionButton) contentView.findViewById(R.id.fab_order_latest),
                (FloatingActionButton) contentView.findViewById(R.id.fab_order_trending),
                (FloatingActionButton) contentView.findViewById(R.id.fab_order_not_watched),
                (FloatingActionButton) contentView.findViewById(R.id.fab_order_alphabetical),
                (FloatingActionButton) contentView.findViewById(R.id.fab_order_year)
        };
        orderingConstants = new String[] {
                "latest",
                "trending",
                "notWatched",
                "alphabetical",
                "year"
        };

        for (int i = 0; i < fabOrder.length; i++) {
            fabOrder[i].setTypeface(fontSemiBoldCondensed);
            fabOrder[i].setOnClickListener(new OZOrderVideosOnClickListener(i));
        }

        // Marks "latest" as selected without calling order, so no reload starts here.
        setCurrentOrdering(0);
    }

    /**
     * Sorts by the ordering at @param position, the index of the selected fab, and reloads the list
     */
    private void order(int position) {
        // The previous button loses its selection and goes back to a white tint before the new one
        // is marked.
        fabOrder[currentOrdering].setSelected(false);
        fabOrder[currentOrdering].getBackground().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        setCurrentOrdering(position);
        OZApp.get().getEventBus().post(new OZShowNavigationEvent());
        collapseOrdering();
        // The list stays hidden until the task's onPostExecute shows it again.
        listView.setVisibility(View.GONE);
        startInitialTask(true);
    }

    private void setCurrentOrdering(int position) {

        fabOrder[position].setSelected(true);
        // A MULTIPLY filter with the brand colour marks the selected button.
        fabOrder[position].getBackground().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        currentOrdering = position;
    }

    private void startInitialTask(boolean forceRefresh) {
        // Cancelling the running task keeps a fetch for an older ordering from filling the list.
        if (initialTask != null) {
            initialTask.cancel(true);
        }

        // The ordering index is copied now, so a later change of currentOrdering does not affect
        // this task.
        initialTask = new OZChannelBrowseListTask(forceRefresh, currentOrdering, this);
        initialTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    private void toggleOrdering(boolean showShader) {

        if (showShader) {
            // Both fades use a darker shade of the brand colour.
            OZUtils.fadeShaderIn(getActivity(), aQuery, OZUtils.makeDarkColor(color));
        } else {
            OZUtils.fadeShaderOut(getActivity(), aQuery, OZUtils.makeDarkColor(color));
        }

        ((OZChannelActivity) getActivity()).setPagingDisabled(showShader);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        contentView = inflater.inflate(R.layout.cards_list, container, false);
        // Set for the static task's network check in onPostExecute.
        context = getActivity();

        aQuery = new AQuery(contentView);
        fontSemiBoldCondensed = Typeface.createFromAsset(getActivity().getAssets(),
                getString(R.string.font_semi_bold_condensed));
        fontRegularCondensed = Typeface.createFromAsset(getActivity().getAssets(),
                getString(R.string.font_regular_condensed));
        fontSemiBold = Typeface.createFromAsset(getActivity().getAssets(),
                getString(R.string.font_semi_bold));

        // The bundle is read only when no channel came through the constructor, as after a
        // re-creation through the empty constructor.
        if (savedInstanceState != null && channel == null) {
            channel = savedInstanceState.getParcelable("CHANNEL");
        }
        if (channel != null) {
            // The colour must be set before initOrdering, because setCurrentOrdering tints the
            // first button with it.
            this.color = OZUtils.colorStringToColor(channel.getBrandColor());
        }
        initOrdering();

        listView = (OZListView) contentView.findViewById(android.R.id.list);
        listView.initNavigation(getActivity());
        // The adapter is created once per fragment instance; the task's onPostExecute sets it on
        // the list again.
        if (listAdapter == null) {
            listAdapter = new OZVideosListAdapter(getActivity(), channel);
            listView.setAdapter(listAdapter);
        }
        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A load starts only while the adapter is empty, so returning to the fragment keeps the
        // videos already shown.
        if (listAdapter.getCount() == 0) {
            startInitialTask(false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Read back under the same key in onCreateView.
        outState.putParcelable("CHANNEL", channel);
        super.onSaveInstanceState(outState);
    }

    private class OZShaderOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            collapseOrdering();
        }
    }

    private class OZOrderVideosOnClickListener implements View.OnClickListener {

        int position;

        public OZOrderVideosOnClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Tapping the button that is already selected does nothing and starts no reload.
            if (position != currentOrdering) {
                order(position);
            }
        }
    }

    //Static inner class doesn't hold an implicit reference to the outer class
    private static class OZChannelBrowseListTask extends AsyncTask<Boolean, Void, Boolean> {
        private boolean forceRefresh;
        /**
         * The ordering index this task fetches, which selects its sort value.
         */
        private int position;
        //Weak reference to the outer Class

        private WeakReference<OZChannelVideosListView> mRef;
        /**
         * Taken from mRef once in the constructor; every callback then reaches the fragment
         * through this field.
         */
        private OZChannelVideosListView fragment;
        private AnimationDrawable preloadAnimation;
        private View preloadIcon;
        private RelativeLayout empty;
        private RelativeLayout errorLayout;
        private CombinedVideoObjects videoObjects;

        public OZChannelBrowseListTask(boolean forceRefresh, int position, OZChannelVideosListView fragment) {
            super();
            this.forceRefresh = forceRefresh;
            this.position = position;
            this.mRef = new WeakReference<>(fragment);
            this.fragment = mRef.get();
        }

        private void setLoadingIndicatorFooter() {
            // The footer is added only once and only while the fragment is attached.
            if (fragment.listView.getFooterViewsCount() == 0 && fragment.isAdded()) {
                fragment.listView.addLoadingIndicatorFooter(fragment.getActivity());
            }

            // Fewer than 20 videos counts as the last page, so 12 hide the indicator and 20 show
            // it.
            if (fragment.videoObjects.getObjects().size() < 20) {
                fragment.listView.hideLoadingIndicator();
            } else {
                fragment.listView.showLoadingIndicator();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            empty = (RelativeLayout) fragment.contentView.findViewById(R.id.cards_empty);
            errorLayout = (RelativeLayout) fragment.contentView.findViewById(R.id.loading_error_layout);
            // Clears any error left by an earlier load and shows the empty container that holds
            // the preloader.
            errorLayout.setVisibility(View.GONE);
            preloadIcon = fragment.contentView.findViewById(R.id.info_loading_indicator);
            empty.setVisibility(View.VISIBLE);

            preloadIcon.setBackgroundResource(R.drawable.preloader_animation_dark);
            preloadAnimation = (AnimationDrawable) preloadIcon.getBackground();
            preloadIcon.setVisibility(View.VISIBLE);
            preloadAnimation.start();
        }

        @Override
        protected Boolean doInBackground(Boolean... params) {
            // Runs off the main thread and keeps the result on this task; onPostExecute, which a
            // cancelled task never reaches, hands it to the fragment. Without a channel it returns
            // false, and onPostExecute then only shows the header.
            if (fragment.channel != null) {
                // Adds a sort parameter to the channel's videos link; for example, index 1 appends
                // sort=trending, and the Uri builder encodes the value.
                videoObjects = OZAPI2.getCombinedVideosUsingUrl(Uri.parse(fragment.channel.getLinks().getVideosCollections()).buildUpon().appendQueryParameter("sort", fragment.orderingConstants[position]).toString());
                return true;
            }
            return false;

        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                // Stores the result on the fragment and rebinds the adapter; the scroll listener
                // gets the same objects and the TAG that the update handler filters on.
                fragment.videoObjects = videoObjects;
                fragment.listView.setAdapter(fragment.listAdapter);
                fragment.listView.setVisibility(View.VISIBLE);
                fragment.listView.setOnScrollListener(new OZEndlessScrollListener(fragment.videoObjects, TAG));
                fragment.listAdapter.initData(fragment.videoObjects.getObjects());

                preloadIcon.setVisibility(View.GONE);
                // With no videos the empty container stays visible; any error goes to handleError
                // while the fragment is attached, and the error layout is shown when the device is
                // offline.
                if (fragment.videoObjects.getObjects() == null || fragment.videoObjects.getObjects().size() <= 0) {
                    if (fragment.videoObjects.getError() != null && fragment.isAdded()) {
                        OZUtils.handleError(fragment.contentView, fragment.videoObjects.getError(), fragment.getActivity(), "Videos");
                    }
                    if (!OZNetworkMonitor.isConnected(context)) {
                        errorLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    // With videos, the empty container is hidden and the footer indicator is set
                    // from the page size.
                    empty.setVisibility(View.GONE);
                    setLoadingIndicatorFooter();
                }

            }

            // The header is shown whether or not a fetch ran.
            fragment.listView.showHeader(0);
        }

    }

}
