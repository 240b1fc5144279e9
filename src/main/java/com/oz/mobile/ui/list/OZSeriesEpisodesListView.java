/*
 * Loads the episodes of a collection in the background and shows them as video cards, then scrolls
 * to the requested episode. onCreateView inflates the layout, connects the OZListView to an
 * OZVideosListAdapter for the channel, and then starts OZEpisodesTask. The adapter must exist
 * before the task runs, because the task fills it and sets which of the empty, loading and error
 * views stay visible.
 */
package com.oz.mobile.ui.list;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.oz.api.OZAPI2;
import com.oz.api.data.Channel;
import com.oz.api.data.Collection;
import com.oz.api.data.CombinedVideoObjects;
import com.oz.eon.R;
import com.oz.mobile.ui.OZBaseFragment;
import com.oz.mobile.ui.components.OZListView;
import com.oz.mobile.ui.list.adapters.OZVideosListAdapter;

/**
 * The episodes of a collection, as video cards that play on tap; the list opens at the given
 * episode.
 */
public class OZSeriesEpisodesListView extends OZBaseFragment {
    private static final String TAG = OZSeriesEpisodesListView.class.getSimpleName();

    private Collection collection;
    private Channel channel;
    private int position;
    private View contentView;
    private OZListView listView;
    private OZVideosListAdapter listAdapter;

    /**
     * The framework recreates fragments through this no-argument constructor, which leaves
     * collection, channel and position at their defaults.
     */
    public OZSeriesEpisodesListView() {
    }

    public OZSeriesEpisodesListView(Collection collection, Channel channel, int position) {
        this.collection = collection;
        this.channel = channel;
        this.position = position;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.cards_list, container, false);
        listView = (OZListView) contentView.findViewById(android.R.id.list);
        listView.initNavigation(getActivity());
        listAdapter = new OZVideosListAdapter(getActivity(), channel);
        listView.setAdapter(listAdapter);
        // Runs on the shared thread pool, so this load does not queue behind other AsyncTasks on
        // the default serial executor.
        new OZEpisodesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return contentView;
    }

    private class OZEpisodesTask extends AsyncTask<Void, Void, CombinedVideoObjects> {
        @Override
        protected void onPreExecute() {
            // Until results arrive, the empty card area and the spinner show together.
            contentView.findViewById(R.id.cards_empty).setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.info_loading_indicator).setVisibility(View.VISIBLE);
        }

        @Override
        protected CombinedVideoObjects doInBackground(Void... params) {
            return OZAPI2.getCombinedVideosUsingUrl(collection.getLinks().getVideos());
        }

        @Override
        protected void onPostExecute(CombinedVideoObjects episodes) {
            // A result that arrives after the fragment has left its activity is dropped, because
            // its views and activity may no longer be usable.
            if (!isAdded()) {
                return;
            }
            contentView.findViewById(R.id.info_loading_indicator).setVisibility(View.GONE);
            listAdapter.initData(episodes.getObjects());
            listAdapter.notifyDataSetChanged();
            boolean empty = episodes.getObjects().isEmpty();
            contentView.findViewById(R.id.cards_empty).setVisibility(empty ? View.VISIBLE : View.GONE);
            // With no episodes and no error, both empty views show; with an error, the error
            // layout shows instead of the list_empty message.
            contentView.findViewById(R.id.list_empty).setVisibility(empty && episodes.getError() == null ? View.VISIBLE : View.GONE);
            contentView.findViewById(R.id.loading_error_layout).setVisibility(episodes.getError() != null ? View.VISIBLE : View.GONE);
            // Clamps the start episode to the loaded count, so position 7 with 5 episodes selects
            // 5.
            listView.setSelection(Math.min(position, listAdapter.getCount()));
        }
    }
}
