/*
 * Binds the single card that sums up a group of new videos in the channel feed. A row qualifies
 * only when it is a grouped "new-video" feed object, the case the single-video delegate turns
 * away. Binding lists the children's titles, and a tap opens the full recent-videos screen for the
 * current channel.
 */
package com.oz.mobile.ui.list.adapters.delegates;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.oz.api.OZDataSingleton2;
import com.oz.api.data.FeedObject;
import com.oz.api.data.OZObject2;
import com.oz.eon.R;
import com.oz.mobile.ui.OZRecentVideosActivity;
import com.oz.mobile.ui.components.OZRecyclerView;
import com.oz.mobile.ui.list.adapters.OZDelegationAdapter;

import java.util.ArrayList;

/**
 * The channel feed's "recently added" row: a group of new videos, listed by title; a tap opens
 * the channel's recent videos.
 */
public class OZRecentVideosAdapter extends OZFeedAdapterDelegate<ArrayList<? extends OZObject2>> {
    private static final String TAG = OZRecentVideosAdapter.class.getSimpleName();

    private boolean showSeparator;

    public OZRecentVideosAdapter(int viewType, Context context, OZRecyclerView recyclerView, Fragment fragment, OZDelegationAdapter adapter, boolean showSeparator) {
        super(viewType, context, recyclerView, fragment, adapter);
        this.showSeparator = showSeparator;
    }

    @Override
    public boolean isForViewType(ArrayList<? extends OZObject2> list, int position) {
        // All three checks must hold; an ungrouped "new-video" object falls to the
        // video/collection delegate instead.
        return list.get(position) instanceof FeedObject && ((FeedObject) list.get(position)).isGroup()
                && "new-video".equals(((FeedObject) list.get(position)).getType());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        OZFeedCardViewHolder holder = OZFeedCardViewHolder.inflate(parent);
        holder.box.setOnClickListener(new OZRecentVideosOnClickListener());
        return holder;
    }

    @Override
    public void onBindViewHolder(ArrayList<? extends OZObject2> list, int position, RecyclerView.ViewHolder viewHolder) {
        OZFeedCardViewHolder holder = (OZFeedCardViewHolder) viewHolder;
        FeedObject group = (FeedObject) list.get(position);
        holder.reset(position);
        holder.separator.setVisibility(showSeparator ? View.VISIBLE : View.GONE);
        holder.headerTitle.setText(context.getString(R.string.recently_added));
        holder.headerTime.setText("");
        StringBuilder titles = new StringBuilder();
        // Children without a video are skipped, and a newline goes only between titles, so
        // children A, one without a video, and B give A and B on two lines.
        for (FeedObject child : group.getChildItems()) {
            if (child.getVideo() != null) {
                titles.append(titles.length() > 0 ? "\n" : "").append(child.getVideo().getTitle());
            }
        }
        holder.title.setText(titles.toString());
    }

    private class OZRecentVideosOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (isOnline()) {
                Intent intent = new Intent(context, OZRecentVideosActivity.class);
                // The channel comes from the shared data singleton, not from the group, so the
                // screen shows whichever channel is current; offline taps do nothing.
                intent.putExtra("CHANNEL", OZDataSingleton2.getInstance().getChannel());
                context.startActivity(intent);
            }
        }
    }
}
