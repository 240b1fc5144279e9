/*
 * Binds feed cards for single new videos and new collections, and holds the geo-lock and
 * play-button rule that the schedule delegate reuses. getPayload finds the FeedObject that carries
 * the video or collection, and both binding and the click listener branch on it. A video gets its
 * subtitle and playback marks and plays through the event bus; a collection gets its name and
 * opens the series screen. Grouped objects are turned away so the recent-videos delegate can take
 * them.
 */
package com.oz.mobile.ui.list.adapters.delegates;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.oz.api.OZDataSingleton2;
import com.oz.api.data.Channel;
import com.oz.api.data.Collection;
import com.oz.api.data.FeedObject;
import com.oz.api.data.OZObject2;
import com.oz.api.data.Video;
import com.oz.mobile.OZApp;
import com.oz.mobile.event.OZStartPlaylistExecutorEvent;
import com.oz.mobile.ui.OZSeriesActivity;
import com.oz.mobile.ui.components.OZRecyclerView;
import com.oz.mobile.ui.list.adapters.OZDelegationAdapter;
import com.oz.mobile.util.OZUtils;
import com.oz.mobile.util.metrics.OZTrackerEvent;

import java.util.ArrayList;

/**
 * Feed card of a single new video (tap plays it) or a new collection (tap opens its episodes).
 * Grouped recent videos are left to OZRecentVideosAdapter.
 */
public class OZVideoCollectionAdapterDelegate extends OZFeedAdapterDelegate<ArrayList<? extends OZObject2>> {
    private static final String TAG = OZVideoCollectionAdapterDelegate.class.getSimpleName();

    private boolean showSeparator;

    public OZVideoCollectionAdapterDelegate(int viewType, Context context, OZRecyclerView recyclerView, Fragment fragment, OZDelegationAdapter adapter) {
        this(viewType, context, recyclerView, fragment, adapter, false);
    }

    public OZVideoCollectionAdapterDelegate(int viewType, Context context, OZRecyclerView recyclerView, Fragment fragment, OZDelegationAdapter adapter, boolean showSeparator) {
        super(viewType, context, recyclerView, fragment, adapter);
        this.showSeparator = showSeparator;
    }

    /**
     * The geo lock shows for a video blocked in this country; the play icon only when the video
     * has a stream and the channel lets the user play.
     */
    static void showPlaybackMarks(OZFeedCardViewHolder holder, Video video, String streamUrl, Channel channel) {
        // Both conditions are needed: an unplayable video with any other reason shows no lock.
        boolean geoBlocked = !video.getUserInfo().isPlayable() && "GEO_BLOCKED".equals(video.getUserInfo().getPlaybackDisabledReason());
        holder.geoBlockedLock.setVisibility(geoBlocked ? View.VISIBLE : View.GONE);
        // The checks run left to right, so a null or empty URL or a null channel hides the button
        // before the channel's user info is read.
        boolean playable = streamUrl != null && !streamUrl.isEmpty() && channel != null && channel.getUserInfo().isPlayable();
        holder.playButton.setVisibility(playable ? View.VISIBLE : View.GONE);
    }

    private static FeedObject getPayload(Object item) {
        FeedObject object = (FeedObject) item;
        // The object's video is preferred over its collection as the argument to orFirstItem,
        // which picks the FeedObject returned.
        return orFirstItem(object, object.getVideo() != null ? object.getVideo() : object.getCollection());
    }

    @Override
    public boolean isForViewType(ArrayList<? extends OZObject2> list, int position) {
        if (!(list.get(position) instanceof FeedObject) || ((FeedObject) list.get(position)).isGroup()) {
            return false;
        }
        String type = ((FeedObject) list.get(position)).getType();
        return "new-video".equals(type) || "new-collection".equals(type);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        OZFeedCardViewHolder holder = OZFeedCardViewHolder.inflate(parent);
        holder.box.setOnClickListener(new OZOpenOnClickListener());
        return holder;
    }

    @Override
    public void onBindViewHolder(ArrayList<? extends OZObject2> list, int position, RecyclerView.ViewHolder viewHolder) {
        OZFeedCardViewHolder holder = (OZFeedCardViewHolder) viewHolder;
        FeedObject object = (FeedObject) list.get(position);
        FeedObject payload = getPayload(object);
        holder.reset(position);
        holder.separator.setVisibility(showSeparator ? View.VISIBLE : View.GONE);
        holder.headerTitle.setText(object.getTitle() != null ? object.getTitle().getPlain() : "");
        // The time comes from the feed object itself, not from the payload.
        holder.headerTime.setText(object.getTime() != null ? OZUtils.decideTime(object.getTime()) : "");
        // Shown for both kinds; for a collection, decideCollectionSubtitle returns an empty
        // string, so that line is blank.
        holder.subtitle.setVisibility(View.VISIBLE);
        if (payload.getVideo() != null) {
            Video video = payload.getVideo();
            holder.title.setText(video.getTitle());
            holder.subtitle.setText(OZUtils.decideVideoSubtitle(video, context));
            // channelOf falls back to the current channel when the video names none, so the play
            // button then depends on that channel's playability.
            showPlaybackMarks(holder, video, video.getLinks().getStreamUrl(), channelOf(video));
        } else if (payload.getCollection() != null) {
            holder.title.setText(payload.getCollection().getName());
            holder.subtitle.setText(OZUtils.decideCollectionSubtitle(payload.getCollection(), context));
        }
    }

    private Channel channelOf(Video video) {
        return video.getChannel() != null ? video.getChannel() : OZDataSingleton2.getInstance().getChannel();
    }

    private class OZOpenOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Offline taps do nothing for either kind.
            if (!isOnline()) {
                return;
            }
            FeedObject payload = getPayload(getItem((Integer) v.getTag()));
            if (payload.getCollection() != null) {
                Collection collection = payload.getCollection();
                Intent intent = new Intent(context, OZSeriesActivity.class);
                intent.putExtra("CHANNEL", OZDataSingleton2.getInstance().getChannel());
                // The series screen receives the current channel from the singleton and the
                // collection, as extras "CHANNEL" and "COLLECTION".
                intent.putExtra("COLLECTION", collection);
                context.startActivity(intent);
            } else if (payload.getVideo() != null) {
                Video video = payload.getVideo();
                // Stores the resolved channel on the video before the event is posted, so the
                // player gets a video with a channel even when the feed gave none.
                video.setChannel(channelOf(video));
                OZTrackerEvent.getInstance().setContext("Feed");
                OZApp.get().getEventBus().post(new OZStartPlaylistExecutorEvent(video, video.getLinks().getStreamUrl()));
            }
        }
    }
}
