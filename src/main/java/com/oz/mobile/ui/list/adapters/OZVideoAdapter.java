/*
 * Binds recently added videos to feed cards in a RecyclerView and turns a tap on a card's play
 * button into a playlist start event. Each holder gets one play listener when it is created, and
 * OZFeedCardViewHolder.reset stores the bound position in the button's tag, which the listener
 * uses to find the video. Playback is not started here: the listener posts
 * OZStartPlaylistExecutorEvent on the app event bus with the video's stream URL.
 */
package com.oz.mobile.ui.list.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.oz.api.OZDataSingleton2;
import com.oz.api.data.Video;
import com.oz.eon.R;
import com.oz.mobile.OZApp;
import com.oz.mobile.event.OZStartPlaylistExecutorEvent;
import com.oz.mobile.ui.list.adapters.delegates.OZFeedCardViewHolder;
import com.oz.mobile.util.OZCloudinaryUtil;
import com.oz.mobile.util.OZNetworkMonitor;
import com.oz.mobile.util.OZUtils;
import com.oz.mobile.util.metrics.OZTrackerEvent;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Video cards of the recently added list; a tap on a playable card plays the video.
 */
public class OZVideoAdapter extends RecyclerView.Adapter<OZFeedCardViewHolder> {
    private static final String TAG = OZVideoAdapter.class.getSimpleName();

    private Activity activity;
    private ArrayList<Video> videos = new ArrayList<>();

    public OZVideoAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Replaces the videos without notifying the RecyclerView, so the caller has to call a notify
     * method before the change is drawn.
     */
    public void initData(List<Video> data) {
        videos.clear();
        videos.addAll(data);
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    @Override
    public OZFeedCardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        OZFeedCardViewHolder holder = OZFeedCardViewHolder.inflate(parent);
        holder.playButton.setOnClickListener(new OZPlayOnClickListener());
        return holder;
    }

    @Override
    public void onBindViewHolder(OZFeedCardViewHolder holder, int position) {
        Video video = videos.get(position);
        // Hides the optional card parts and tags the clickable views with this position; the lines
        // below then switch back on the parts a video card uses.
        holder.reset(position);
        holder.headerTitle.setText("");
        holder.headerTime.setText("");
        holder.title.setText(video.getTitle());
        holder.subtitle.setText(OZUtils.decideVideoSubtitle(video, activity));
        holder.subtitle.setVisibility(View.VISIBLE);
        holder.previewImage.setVisibility(View.VISIBLE);
        if (video.getPosterUrl() != null && !video.getPosterUrl().isEmpty()) {
            Picasso.with(activity).load(OZCloudinaryUtil.transform(video.getPosterUrl(), "w_750")).into(holder.previewImage);
        }
        // The lock shows only for an unplayable video whose disabled reason is exactly
        // GEO_BLOCKED; a video that is unplayable for any other reason shows no lock.
        boolean geoBlocked = !video.getUserInfo().isPlayable() && "GEO_BLOCKED".equals(video.getUserInfo().getPlaybackDisabledReason());
        holder.geoBlockedLock.setVisibility(geoBlocked ? View.VISIBLE : View.GONE);
        // Cards with an empty stream URL get no play button, so the listener below runs only for
        // videos that have one.
        holder.playButton.setVisibility(video.getLinks().getStreamUrl().isEmpty() ? View.GONE : View.VISIBLE);
    }

    private class OZPlayOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (OZNetworkMonitor.isConnected(activity)) {
                Video video = videos.get((Integer) v.getTag());
                // A video without a channel of its own takes the channel last stored in
                // OZDataSingleton2, such as the one stored when a channel page was opened from the
                // portal list.
                if (video.getChannel() == null) {
                    video.setChannel(OZDataSingleton2.getInstance().getChannel());
                }
                // Sets the tracking context to the recently added label before the event is
                // posted.
                OZTrackerEvent.getInstance().setContext(activity.getString(R.string.recently_added));
                OZApp.get().getEventBus().post(new OZStartPlaylistExecutorEvent(video, video.getLinks().getStreamUrl()));
            } else {
                Toast.makeText(activity, activity.getString(R.string.no_network_available), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
