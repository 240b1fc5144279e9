/*
 * Runs the shared load cycle for list pages: onCreateView builds the list and asks the subclass
 * for its adapter, onResume starts a load until one has finished, and a swipe starts another when
 * the device is online. Each load cancels the previous one, calls loadItems off the main thread,
 * then updates the views on the main thread and passes a non-null result to showItems. loaded ties
 * these together: it is reset with each new view and set once a result has arrived while the
 * fragment was attached.
 */
package com.oz.mobile.ui.list;

import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.oz.api.data.OZObject2;
import com.oz.eon.R;
import com.oz.mobile.ui.OZBaseFragment;
import com.oz.mobile.ui.components.OZRecyclerView;
import com.oz.mobile.util.OZNetworkMonitor;

import java.util.ArrayList;

/**
 * Base of the list pages built on R.layout.feed_list: loads its items in the background on the
 * first resume and on swipe, then shows them, the empty view (no items) or the error layout (the
 * load failed).
 */
public abstract class OZFeedListView extends OZBaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    protected View contentView;
    protected OZRecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private OZFeedTask feedTask;
    /**
     * False for each freshly created view; true once any result, including a failure, has been
     * delivered while attached.
     */
    private boolean loaded;

    /**
     * Built once the list view exists.
     */
    protected abstract RecyclerView.Adapter createAdapter();

    /**
     * Runs in the background; null means the load failed.
     */
    protected abstract ArrayList<? extends OZObject2> loadItems();

    /**
     * Called on the main thread with a non-null list, after the empty view has been set from
     * items.isEmpty(); an override may change that visibility.
     */
    protected abstract void showItems(ArrayList<? extends OZObject2> items);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.feed_list, container, false);
        recyclerView = (OZRecyclerView) contentView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.initNavigation(getActivity());
        // createAdapter runs after recyclerView is assigned and has its layout manager, so
        // subclasses can hand recyclerView to their adapter.
        recyclerView.setAdapter(createAdapter());
        swipeRefreshLayout = (SwipeRefreshLayout) contentView.findViewById(R.id.swipe_container);
        swipeRefreshLayout.setOnRefreshListener(this);
        // Reset here because the fragment object can outlive its view; a new view must load again.
        loaded = false;
        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!loaded) {
            // Only the first resume after view creation loads; later resumes keep what is shown.
            refresh();
        }
    }

    @Override
    public void onRefresh() {
        // When offline no load starts; the spinner is stopped so the swipe does not stay stuck.
        if (OZNetworkMonitor.isConnected(getActivity())) {
            refresh();
        } else {
            Toast.makeText(getActivity(), getString(R.string.no_network_available), Toast.LENGTH_SHORT).show();
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    protected void refresh() {
        // Cancelling the old task keeps an older result from reaching onPostExecute after a newer
        // one.
        if (feedTask != null) {
            feedTask.cancel(true);
        }
        feedTask = new OZFeedTask();
        feedTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private class OZFeedTask extends AsyncTask<Void, Void, ArrayList<? extends OZObject2>> {
        private View preloadIcon;

        @Override
        protected void onPreExecute() {
            contentView.findViewById(R.id.list_empty).setVisibility(View.GONE);
            contentView.findViewById(R.id.loading_error_layout).setVisibility(View.GONE);
            preloadIcon = contentView.findViewById(R.id.info_loading_indicator);
            preloadIcon.setBackgroundResource(R.drawable.preloader_animation_dark);
            preloadIcon.setVisibility(View.VISIBLE);
            ((AnimationDrawable) preloadIcon.getBackground()).start();
        }

        @Override
        protected ArrayList<? extends OZObject2> doInBackground(Void... params) {
            // Runs on a background thread, so loadItems must not touch views.
            return loadItems();
        }

        @Override
        protected void onPostExecute(ArrayList<? extends OZObject2> items) {
            // The preloader and spinner are stopped even when the fragment has been detached.
            preloadIcon.setVisibility(View.GONE);
            swipeRefreshLayout.setRefreshing(false);
            if (!isAdded()) {
                return;
            }
            // Set on failure too, so resuming does not retry; only a swipe loads again.
            loaded = true;
            if (items == null) {
                contentView.findViewById(R.id.loading_error_layout).setVisibility(View.VISIBLE);
                return;
            }
            // The empty view is set before showItems, which may still change it.
            contentView.findViewById(R.id.list_empty).setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
            showItems(items);
        }
    }
}
