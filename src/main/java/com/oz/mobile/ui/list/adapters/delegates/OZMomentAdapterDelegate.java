/*
 * Binds moment cards and drives their autoplay highlight. Moments come either directly or from
 * "new-moment" feed objects, and getMoment unwraps both. currentPosition marks the row drawn as
 * playing and lastPosition remembers it after a stop, so restartLastMoment can bring it back; both
 * are -1 when unset. Visible positions go into playMoments, and each change reaches the row
 * through notifyItemChanged, so onBindViewHolder redraws it.
 */
package com.oz.mobile.ui.list.adapters.delegates;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.oz.api.data.FeedObject;
import com.oz.api.data.Moment;
import com.oz.api.data.OZObject2;
import com.oz.api.data.Video;
import com.oz.mobile.OZApp;
import com.oz.mobile.event.OZStartPlaylistExecutorEvent;
import com.oz.mobile.ui.components.OZRecyclerView;
import com.oz.mobile.ui.list.adapters.OZDelegationAdapter;
import com.oz.mobile.util.OZCloudinaryUtil;
import com.oz.mobile.util.OZUtils;
import com.oz.mobile.util.metrics.OZTrackerEvent;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Card of a moment ("new-moment" feed object or a Moment): preview, caption, author, counts.
 * Tapping the card plays the moment's video; the author opens the profile and the comment box
 * the comments. With autoplay on, the first moment on screen is marked as playing, with its
 * length, until it scrolls away or is stopped.
 */
public class OZMomentAdapterDelegate extends OZFeedAdapterDelegate<ArrayList<? extends OZObject2>> {
    private static final String TAG = OZMomentAdapterDelegate.class.getSimpleName();

    /**
     * Autoplay needs both this flag and the app-wide setting; every method that starts a highlight
     * checks both.
     */
    private boolean autoplay;
    private boolean showSeparator;
    /**
     * Adapter position of the row drawn as playing, or -1. lastPosition keeps the last one chosen
     * and survives a stop unless a reset is asked for.
     */
    private int currentPosition = -1;
    private int lastPosition = -1;

    public OZMomentAdapterDelegate(int viewType, Context context, OZRecyclerView recyclerView, Fragment fragment, OZDelegationAdapter adapter, boolean autoplay) {
        this(viewType, context, recyclerView, fragment, adapter, autoplay, false);
    }

    public OZMomentAdapterDelegate(int viewType, Context context, OZRecyclerView recyclerView, Fragment fragment, OZDelegationAdapter adapter, boolean autoplay, boolean showSeparator) {
        super(viewType, context, recyclerView, fragment, adapter);
        this.autoplay = autoplay;
        this.showSeparator = showSeparator;
    }

    public Moment getMoment(Object item) {
        if (item instanceof Moment) {
            return (Moment) item;
        }
        if (item instanceof FeedObject) {
            FeedObject object = (FeedObject) item;
            // For a feed object, orFirstItem decides which FeedObject the moment is read from; any
            // other item yields null, which isMomentAt treats as no moment.
            return orFirstItem(object, object.getMoment()).getMoment();
        }
        return null;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    private boolean isMomentAt(int position) {
        // Bounds are checked first because the positions passed in can lie outside the adapter's
        // range, for example position 0 on an empty list.
        return position >= 0 && position < adapter.getItemCount() && getMoment(getItem(position)) != null;
    }

    public void startInitialMomentIfApplicable() {
        if (autoplay && OZApp.get().isAutoPlayEnabled()) {
            // Posted to the view's queue so it runs later on the UI thread, once the list can
            // report its visible positions.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    playInitialMoment();
                }
            });
        }
    }

    public void playInitialMoment() {
        ArrayList<Integer> positions = new ArrayList<>();
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            // findFirstVisibleItemPosition gives -1 before layout or on an empty list, so both
            // ends are clamped: -1 and -1 become the single position 0, which isMomentAt rejects
            // if there are no items.
            int first = Math.max(0, layoutManager.findFirstVisibleItemPosition());
            int last = Math.max(first, layoutManager.findLastVisibleItemPosition());
            for (int i = first; i <= last; i++) {
                positions.add(i);
            }
        }
        playMoments(positions);
    }

    /**
     * Keeps the playing moment while it is among the positions, else plays the first moment there.
     */
    public void playMoments(ArrayList<Integer> positions) {
        // Nothing changes while the playing row is still among the positions. With 4 playing,
        // positions 3 to 6 return here; with 5 to 8, row 4 is stopped and the first moment among 5
        // to 8, say 6, takes over.
        if (!autoplay || !OZApp.get().isAutoPlayEnabled() || positions.contains(currentPosition)) {
            return;
        }
        // Stops without resetting, so lastPosition still names the old row if no moment is found
        // below.
        stopCurrentMoment(true, false);
        for (Integer position : positions) {
            if (isMomentAt(position)) {
                currentPosition = position;
                lastPosition = position;
                adapter.notifyItemChanged(position);
                return;
            }
        }
    }

    public void restartLastMoment() {
        // Acts only after a stop that kept lastPosition, and only while that row still holds a
        // moment.
        if (currentPosition == -1 && isMomentAt(lastPosition) && autoplay && OZApp.get().isAutoPlayEnabled()) {
            currentPosition = lastPosition;
            adapter.notifyItemChanged(currentPosition);
        }
    }

    /**
     * shouldStop clears the playing row and shouldReset forgets it for restartLastMoment; the old
     * row is redrawn either way, so false, false only refreshes it.
     */
    public void stopCurrentMoment(boolean shouldStop, boolean shouldReset) {
        if (currentPosition == -1) {
            return;
        }
        int position = currentPosition;
        if (shouldStop) {
            currentPosition = -1;
        }
        if (shouldReset) {
            lastPosition = -1;
        }
        adapter.notifyItemChanged(position);
    }

    @Override
    public boolean isForViewType(ArrayList<? extends OZObject2> list, int position) {
        Object item = list.get(position);
        return item instanceof Moment || (item instanceof FeedObject && "new-moment".equals(((FeedObject) item).getType()));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        OZFeedCardViewHolder holder = OZFeedCardViewHolder.inflate(parent);
        holder.box.setOnClickListener(new OZPlayOnClickListener());
        holder.userName.setOnClickListener(new OZProfileOnClickListener());
        holder.commentBox.setOnClickListener(new OZCommentOnClickListener());
        return holder;
    }

    @Override
    public void onBindViewHolder(ArrayList<? extends OZObject2> list, int position, RecyclerView.ViewHolder viewHolder) {
        OZFeedCardViewHolder holder = (OZFeedCardViewHolder) viewHolder;
        Moment moment = getMoment(list.get(position));
        holder.reset(position);
        holder.separator.setVisibility(showSeparator ? View.VISIBLE : View.GONE);
        holder.headerTitle.setText(moment.getVideo() != null ? moment.getVideo().getTitle() : "");
        holder.headerTime.setText(timeOf(moment));
        holder.title.setText(moment.getCaption());
        holder.previewImage.setVisibility(View.VISIBLE);
        String preview = moment.getPreviewImageUrlLandscape();
        if (preview != null && !preview.isEmpty()) {
            // The preview is requested 750 wide by inserting w_750 after the URL's /upload/
            // segment; a missing or empty URL loads nothing into the view.
            Picasso.with(context).load(OZCloudinaryUtil.transform(preview, "w_750")).into(holder.previewImage);
        }
        // The playing row swaps the play button for its duration. The duration is divided by
        // 1000.0 so runtimeFormat gets seconds: 95000 becomes 95 seconds, shown as "1m".
        holder.playButton.setVisibility(position == currentPosition ? View.GONE : View.VISIBLE);
        holder.subtitle.setVisibility(position == currentPosition ? View.VISIBLE : View.GONE);
        holder.subtitle.setText(OZUtils.runtimeFormat(moment.getDuration() / 1000.0));
        holder.footer.setVisibility(View.VISIBLE);
        holder.userName.setText(moment.getUser() != null ? moment.getUser().getFirstName() + " " + moment.getUser().getLastName() : "");
        holder.commentText.setText(String.valueOf(moment.getMeta().getNumberOfComments()));
        holder.likeText.setText(String.valueOf(moment.getMeta().getNumberOfLikes()));
    }

    private String timeOf(Moment moment) {
        return moment.getCreatedAt() != null ? OZUtils.decideTime(moment.getCreatedAt()) : "";
    }

    private class OZPlayOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Moment moment = getMoment(getItem((Integer) v.getTag()));
            if (moment.getVideo() != null && isOnline()) {
                // Clears the inline highlight before the player starts, keeping lastPosition for
                // restartLastMoment.
                stopCurrentMoment(true, false);
                Video video = moment.getVideo();
                if (moment.getChannel() != null) {
                    // Copies the moment's channel onto the video that the player event carries; a
                    // moment without a channel leaves the video's own.
                    video.setChannel(moment.getChannel());
                }
                OZTrackerEvent.getInstance().setContext("Moments");
                OZApp.get().getEventBus().post(new OZStartPlaylistExecutorEvent(video, video.getLinks().getStreamUrl()));
            }
        }
    }

    private class OZProfileOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            openProfilePage(getMoment(getItem((Integer) v.getTag())).getUser());
        }
    }

    private class OZCommentOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Moment moment = getMoment(getItem((Integer) v.getTag()));
            openComments(moment, moment.getChannel(), timeOf(moment));
        }
    }
}
