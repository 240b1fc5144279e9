package com.oz.mobile;

import android.app.Application;
import android.content.Intent;
import android.util.Log;

import com.oz.api.data.Channel;
import com.oz.mobile.event.OZStartPlaybackEvent;
import com.oz.mobile.event.OZStartPlaylistExecutorEvent;
import com.oz.mobile.player.OZPlayerActivity;
import com.oz.mobile.task.OZPlaybackThread;
import com.oz.mobile.util.Prefs;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The application: sets up, once, what the screens share (preferences, the event bus).
 */
public class OZApp extends Application {

    private static final String TAG = "OZApp";
    private static OZApp sInstance;

    private EventBus eventBus;
    private Channel playlistChannel;

    public static OZApp get() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        eventBus = EventBus.getDefault();
        Prefs.initialize(this);
        eventBus.register(this);
    }

    /**
     * A play tap in a list (schedule, videos, moments, home) resolves its stream off the main
     * thread. The app subscribes rather than the screens: every screen stays registered while it
     * lives, so several would each start the player.
     */
    @Subscribe
    public void onEvent(OZStartPlaylistExecutorEvent event) {
        playlistChannel = event.getChannel();
        new OZPlaybackThread(event).start();
    }

    /**
     * Opens the player on what the playback thread resolved: a video, or a slot of the channel
     * that was tapped, with the stream the server granted and whether it may play.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OZStartPlaybackEvent event) {
        Intent intent = new Intent(this, OZPlayerActivity.class);
        if (event.getSlot() != null) {
            intent.putExtra("CHANNEL", playlistChannel);
            intent.putExtra("SCHEDULE_ITEM", event.getSlot());
        } else {
            intent.putExtra("VIDEO", event.getVideo());
        }
        intent.putExtra("PLAYABLE_VIDEO", event.isPlayable());
        if (event.isPlayable()) {
            intent.putExtra("STREAM_URL", event.getPlaybackUrl());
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
