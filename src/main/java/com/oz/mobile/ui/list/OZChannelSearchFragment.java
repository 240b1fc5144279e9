/*
 * Searches hashtags for the channel's Search tab through one background task at a time, and shows
 * the result as a list, an empty view or an error layout. The query is normalized and stored in
 * OZDataStore before each request, and the request is sent from the stored value. On view creation
 * the stored query is restored into the field and, if it is not empty, searched again.
 */
package com.oz.mobile.ui.list;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.oz.api.OZAPI2;
import com.oz.api.data.Channel;
import com.oz.api.data.Hashtags;
import com.oz.eon.R;
import com.oz.mobile.data.OZDataStore;
import com.oz.mobile.ui.OZBaseFragment;
import com.oz.mobile.util.OZUtils;
import com.oz.mobile.ui.list.adapters.OZHashtagListAdapter;

/**
 * The channel's "Search" tab: the hashtags that match the typed query; a hashtag opens its feed.
 * The query is kept in OZDataStore, so the tab shows the last search again.
 */
public class OZChannelSearchFragment extends OZBaseFragment {
    private static final String TAG = OZChannelSearchFragment.class.getSimpleName();

    private Channel channel;
    private View contentView;
    private EditText searchField;
    private OZHashtagListAdapter listAdapter;
    private OZSearchTask searchTask;

    public OZChannelSearchFragment() {
    }

    public OZChannelSearchFragment(Channel channel) {
        this.channel = channel;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.search_list, container, false);
        contentView.setPadding(0, OZUtils.getNavigationHeaderHeight(getActivity()), 0, 0);
        listAdapter = new OZHashtagListAdapter(getActivity());
        ((ListView) contentView.findViewById(android.R.id.list)).setAdapter(listAdapter);
        searchField = (EditText) contentView.findViewById(R.id.search_field);
        searchField.setText(OZDataStore.getSearchQuery());
        // Fires on any editor action, whatever its actionId, and also hides the keyboard.
        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                search(view.getText().toString());
                OZUtils.hideKeyboard(getActivity());
                return true;
            }
        });
        // Reruns the last stored search when the tab is reopened; an empty stored query leaves the
        // list blank.
        if (!OZDataStore.getSearchQuery().isEmpty()) {
            search(OZDataStore.getSearchQuery());
        }
        return contentView;
    }

    void search(String query) {
        // Trims the query and strips every '#'; for example, " #news " is stored and sent as
        // "news".
        OZDataStore.setSearchQuery(query.trim().replace("#", ""));
        // Cancelling the previous task means only the newest search reaches onPostExecute, because
        // AsyncTask skips onPostExecute for a cancelled task.
        if (searchTask != null) {
            searchTask.cancel(true);
        }
        searchTask = new OZSearchTask();
        searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, OZDataStore.getSearchQuery());
    }

    private class OZSearchTask extends AsyncTask<String, Void, Hashtags> {
        @Override
        protected Hashtags doInBackground(String... query) {
            return OZAPI2.searchHashtags(query[0]);
        }

        @Override
        protected void onPostExecute(Hashtags hashtags) {
            if (!isAdded()) {
                return;
            }
            // A null result counts as a failure: it shows the error layout and an empty list. The
            // empty view appears only when a successful search finds nothing.
            boolean failed = hashtags == null;
            contentView.findViewById(R.id.loading_error_layout).setVisibility(failed ? View.VISIBLE : View.GONE);
            listAdapter.initData(failed ? new java.util.ArrayList<String>() : hashtags.getHashtags());
            contentView.findViewById(R.id.list_empty).setVisibility(!failed && listAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
        }
    }
}
