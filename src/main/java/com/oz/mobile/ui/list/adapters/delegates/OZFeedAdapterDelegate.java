package com.oz.mobile.ui.list.adapters.delegates;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.oz.api.data.Channel;
import com.oz.api.data.FeedObject;
import com.oz.api.data.OZSocialObject;
import com.oz.api.data.User;
import com.oz.eon.R;
import com.oz.mobile.ui.OZCommentActivity;
import com.oz.mobile.ui.OZProfileActivity;
import com.oz.mobile.ui.components.OZRecyclerView;
import com.oz.mobile.ui.list.adapters.OZDelegationAdapter;
import com.oz.mobile.util.OZNetworkMonitor;

/**
 * Base of the feed delegates: keeps the view type, the list and its adapter, and opens the pages
 * that every card links to (a user's profile, the comments of a moment or post).
 */
public abstract class OZFeedAdapterDelegate<T> implements OZAdapterDelegate<T> {

    protected int viewType;
    protected Context context;
    protected OZRecyclerView recyclerView;
    protected OZDelegationAdapter adapter;

    public OZFeedAdapterDelegate(int viewType, Context context, OZRecyclerView recyclerView, Fragment fragment, OZDelegationAdapter adapter) {
        this.viewType = viewType;
        this.context = context;
        this.recyclerView = recyclerView;
        this.adapter = adapter;
    }

    @Override
    public int getItemViewType() {
        return viewType;
    }

    /**
     * The feed object, or its first nested item when the object carries no payload of its own.
     */
    static FeedObject orFirstItem(FeedObject object, Object payload) {
        return payload == null && object.getItems() != null && object.getItems().size() > 0 ? object.getItems().get(0) : object;
    }

    protected Object getItem(int position) {
        return adapter.getItem(position);
    }

    protected boolean isOnline() {
        if (OZNetworkMonitor.isConnected(context)) {
            return true;
        }
        Toast.makeText(context, context.getString(R.string.no_network_available), Toast.LENGTH_SHORT).show();
        return false;
    }

    protected void openProfilePage(User user) {
        if (user != null && isOnline()) {
            Intent intent = new Intent(context, OZProfileActivity.class);
            intent.putExtra("USER", user);
            context.startActivity(intent);
        }
    }

    /**
     * Opens the comments of a card shown on a channel page; time is the card's time label.
     */
    protected void openComments(OZSocialObject socialObject, Channel channel, String time) {
        if (isOnline()) {
            Intent intent = new Intent(context, OZCommentActivity.class);
            intent.putExtra("SOCIAL_OBJECT", socialObject);
            intent.putExtra("CHANNEL", channel);
            intent.putExtra("MOMENT_TIME", time);
            intent.putExtra("SCROLL_TO_BOTTOM", true);
            intent.putExtra("CLUB_PAGE_CONTEXT", true);
            context.startActivity(intent);
        }
    }
}
