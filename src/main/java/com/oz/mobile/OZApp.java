package com.oz.mobile;

import android.app.Application;
import android.content.Intent;
import android.util.Log;

import androidx.work.Configuration;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.facebook.FacebookSdk;
import com.oz.api.data.Channel;
import com.oz.api.data.Slot;
import com.oz.api.data.Video;
import com.oz.mobile.event.OZStartPlaybackEvent;
import com.oz.mobile.event.OZStartPlaylistExecutorEvent;
import com.oz.mobile.event.OZStreamNotFound;
import com.oz.mobile.player.OZPlayerActivity;
import com.oz.mobile.task.OZPlaybackThread;
import com.oz.mobile.task.RefreshTokenTask;
import com.oz.mobile.util.Prefs;
import com.oz.mobile.util.featureFlags.OZCDNFeatureFlagsContainer;
import com.oz.mobile.util.featureFlags.OZFeaturesFeatureFlagsContainter;

import io.rollout.android.Rox;
import io.rollout.client.Core;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.concurrent.TimeUnit;

/**
 * The application: sets up, once, what the screens share (preferences, the event bus, the feature
 * flags, the background token refresh), and opens the player for a play tap in any list.
 */
public class OZApp extends Application implements Configuration.Provider {

    private static final String TAG = "OZApp";
    private static OZApp sInstance;

    private EventBus eventBus;
    private OZStartPlaylistExecutorEvent playlistEvent;

    public static OZApp get() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        eventBus = EventBus.getDefault();
        Prefs.initialize(this);
        // Facebook Login needs the SDK set up before the sign-up screen builds its helper.
        FacebookSdk.sdkInitialize(this);
        // Keeps a social sign-in's token fresh; the task does nothing without a Firebase user.
        WorkManager.getInstance(this).enqueueUniquePeriodicWork(RefreshTokenTask.class.getSimpleName(),
                ExistingPeriodicWorkPolicy.KEEP, new PeriodicWorkRequest.Builder(RefreshTokenTask.class, 30, TimeUnit.MINUTES).build());
        eventBus.register(this);
        try {
            Core.register("features", OZFeaturesFeatureFlagsContainter.getInstance());
            Core.register("cdn", OZCDNFeatureFlagsContainer.getInstance());
        } catch (IllegalArgumentException alreadyRegistered) {
            // a second Application in the same process (tests) finds them registered
        }
        Rox.setup(this);
    }

    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }

    /**
     * A play tap in a list (schedule, videos, moments, home) resolves its stream off the main
     * thread. The app subscribes rather than the screens: every screen stays registered while it
     * lives, so several would each start the player.
     */
    @Subscribe
    public void onEvent(OZStartPlaylistExecutorEvent event) {
        playlistEvent = event;
        new OZPlaybackThread(event).start();
    }

    /**
     * Opens the player on what the playback thread resolved: a video, or a slot of the channel
     * that was tapped, with the stream the server granted and whether it may play.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OZStartPlaybackEvent event) {
        Channel channel = event.getSlot() != null ? playlistEvent.getChannel() : null;
        startPlayer(channel, event.getSlot(), event.getVideo(), event.isPlayable(),
                event.getPlaybackUrl());
    }

    /**
     * No stream was found for the tapped item: the player opens on it, not playable, and shows
     * why (the event stays posted for it).
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OZStreamNotFound event) {
        startPlayer(playlistEvent.getChannel(), playlistEvent.getSlot(), playlistEvent.getVideo(),
                false, null);
    }

    private void startPlayer(Channel channel, Slot slot, Video video, boolean playable,
            String streamUrl) {
        Intent intent = new Intent(this, OZPlayerActivity.class);
        if (slot != null) {
            intent.putExtra("CHANNEL", channel);
            intent.putExtra("SCHEDULE_ITEM", slot);
        } else {
            intent.putExtra("VIDEO", video);
        }
        intent.putExtra("PLAYABLE_VIDEO", playable);
        if (playable) {
            intent.putExtra("STREAM_URL", streamUrl);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public EventBus getEventBus() {
        return eventBus;
    }

    /**
     * Moments play by themselves unless the user chose the low data mode.
     */
    public boolean isAutoPlayEnabled() {
        return !Prefs.get().isLowDataMode();
    }

    /**
     * Tags what this device reports with the signed-in user's id.
     */
    public void linkUserWithCrashyltics(String userId) {
        Log.i(TAG, "user " + userId);
    }
}
