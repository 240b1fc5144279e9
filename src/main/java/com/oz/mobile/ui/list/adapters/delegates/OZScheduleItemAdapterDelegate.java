/*
 * Binds feed cards for scheduled and live slots: "new-live", "new-premiere" and
 * "now-playing-linear" feed objects. getSlot pulls the slot out of the feed object. Binding shows
 * the title, the slot's start day and the video's subtitle, and showPlaybackMarks from the
 * video/collection delegate sets the geo lock and the play button. Only the play button listens
 * for taps; it hands the slot and its channel to the player through the event bus.
 */
package com.oz.mobile.ui.list.adapters.delegates;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.oz.api.data.FeedObject;
import com.oz.api.data.OZObject2;
import com.oz.api.data.Slot;
import com.oz.mobile.OZApp;
import com.oz.mobile.event.OZStartPlaylistExecutorEvent;
import com.oz.mobile.ui.components.OZRecyclerView;
import com.oz.mobile.ui.list.adapters.OZDelegationAdapter;
import com.oz.mobile.util.OZUtils;
import com.oz.mobile.util.metrics.OZTrackerEvent;

import java.util.ArrayList;

/**
 * Feed card of a schedule item ("new-live", "new-premiere", "now-playing-linear"): title, start
 * time, geo lock, and a play button once the slot streams.
 */
public class OZScheduleItemAdapterDelegate extends OZFeedAdapterDelegate<ArrayList<? extends OZObject2>> {
    private static final String TAG = OZScheduleItemAdapterDelegate.class.getSimpleName();

    private boolean showSeparator;

    public OZScheduleItemAdapterDelegate(int viewType, Context context, OZRecyclerView recyclerView, Fragment fragment, OZDelegationAdapter adapter, boolean showSeparator) {
        super(viewType, context, recyclerView, fragment, adapter);
        this.showSeparator = showSeparator;
    }

    static Slot getSlot(Object item) {
        // Casts without a check, relying on isForViewType, which accepts only FeedObjects.
        FeedObject object = (FeedObject) item;
        return orFirstItem(object, object.getSlot()).getSlot();
    }

    @Override
    public boolean isForViewType(ArrayList<? extends OZObject2> list, int position) {
        if (!(list.get(position) instanceof FeedObject)) {
            return false;
        }
        String type = ((FeedObject) list.get(position)).getType();
        return "new-live".equals(type) || "new-premiere".equals(type) || "now-playing-linear".equals(type);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        OZFeedCardViewHolder holder = OZFeedCardViewHolder.inflate(parent);
        holder.playButton.setOnClickListener(new OZPlayOnClickListener());
        return holder;
    }

    @Override
    public void onBindViewHolder(ArrayList<? extends OZObject2> list, int position, RecyclerView.ViewHolder viewHolder) {
        OZFeedCardViewHolder holder = (OZFeedCardViewHolder) viewHolder;
        FeedObject object = (FeedObject) list.get(position);
        Slot slot = getSlot(object);
        holder.reset(position);
        holder.separator.setVisibility(showSeparator ? View.VISIBLE : View.GONE);
        holder.headerTitle.setText(object.getTitle() != null ? object.getTitle().getPlain() : "");
        // The start is shown as weekday and day/month, such as "Fri 03/05"; a missing slot or
        // start date leaves the header time empty.
        holder.headerTime.setText(slot != null && slot.getFrom() != null ? OZUtils.formatFromDate(slot.getFrom()) : "");
        holder.title.setText(slot != null && slot.getVideo() != null ? slot.getVideo().getTitle() : "");
        // Without a video, the subtitle and playback marks stay as they were after
        // reset(position).
        if (slot != null && slot.getVideo() != null) {
            holder.subtitle.setText(OZUtils.decideVideoSubtitle(slot.getVideo(), context));
            holder.subtitle.setVisibility(View.VISIBLE);
            // Makes the play button visible only for a non-empty stream URL on a channel the user
            // can play.
            OZVideoCollectionAdapterDelegate.showPlaybackMarks(holder, slot.getVideo(), slot.getLinks().getStreamUrl(), slot.getChannel());
        }
    }

    private class OZPlayOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (isOnline()) {
                Slot slot = getSlot(getItem((Integer) v.getTag()));
                OZTrackerEvent.getInstance().setContext("Feed");
                // Unlike video cards, the event carries the channel and the slot itself, not a
                // video and its stream URL.
                OZApp.get().getEventBus().post(new OZStartPlaylistExecutorEvent(slot.getChannel(), slot));
            }
        }
    }
}
