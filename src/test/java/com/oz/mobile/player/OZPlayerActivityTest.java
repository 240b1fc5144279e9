/*
 * Posts the play event a list tap posts on the app's event bus, waits for the app to start the
 * player, then opens OZPlayerActivity with that intent. The tests inspect its views, its player
 * and its Cast state against the replacement servers. The controller field holds the opened player
 * so that closePlayer can pause, stop and destroy it. closePlayer also ends any Cast session, so
 * the next test does not start connected.
 */
package com.oz.mobile.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.oz.api.OZAPI2;
import com.oz.api.data.Channel;
import com.oz.api.data.Slot;
import com.oz.api.data.Video;
import com.oz.eon.R;
import com.oz.mobile.ExpandedControlsActivity;
import com.oz.mobile.OZApp;
import com.oz.mobile.event.OZConcurrentStreamsEvent;
import com.oz.mobile.event.OZStartPlaybackEvent;
import com.oz.mobile.event.OZStartPlaylistExecutorEvent;
import com.oz.stubs.TestServers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** A play tap in a list, as the lists post it, through the app to the player and its decision. */
@RunWith(RobolectricTestRunner.class)
public class OZPlayerActivityTest {
    private static final String CLUB = "7b0c3f4e-1a2b-4c5d-8e9f-0a1b2c3d4e01";

    private ActivityController<OZPlayerActivity> controller;

    @Before
    public void startServers() throws Exception {
        TestServers.start();
    }

    /** Posts what a list tap posts and returns the intent the app opens the player with. */
    private static Intent tap(OZStartPlaylistExecutorEvent event) throws Exception {
        // Deliveries to the main thread run on idle, and the sleep gives background work, such as
        // fetching the stream URL, time to finish. After 100 rounds, about ten seconds, null is
        // returned.
        OZApp.get().getEventBus().post(event);
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) return next;
            Thread.sleep(100);
        }
        return null;
    }

    private static Intent tapVideo(String id) throws Exception {
        Video video = OZAPI2.getSingleVideoUsingUrl(TestServers.api.url() + "/videos/" + id);
        // The video is given the club channel before the event is posted.
        video.setChannel(OZAPI2.getChannelById(CLUB));
        return tap(new OZStartPlaylistExecutorEvent(video, video.getLinks().getStreamUrl()));
    }

    private static Intent tapSlot(String id) throws Exception {
        Channel channel = OZAPI2.getChannelById(CLUB);
        Slot slot = OZAPI2.getSingleSlotUsingUrl(TestServers.api.url() + "/slots/" + id);
        // The slot's video is given the same channel that goes into the event.
        slot.getVideo().setChannel(channel);
        return tap(new OZStartPlaylistExecutorEvent(channel, slot));
    }

    @After
    public void closePlayer() {
        if (controller != null) controller.pause().stop().destroy();
        // Passing true also stops the receiver's media, so a later test does not begin inside a
        // Cast session.
        CastContext.getSharedInstance(RuntimeEnvironment.getApplication()).getSessionManager().endCurrentSession(true);
        // Deliveries the bus queued for the main thread must not outlive the test's looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the player as the app asked and lets its tasks run. */
    private View open(Intent intent) throws Exception {
        // setup takes the activity through create, start, resume and visible. The 30 idle rounds
        // that follow leave about three seconds for the player's tasks.
        controller = Robolectric.buildActivity(OZPlayerActivity.class, intent).setup();
        OZPlayerActivity activity = controller.get();
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        return activity.getWindow().getDecorView();
    }

    /** The player the screen built, which must be loading the stream the app was given. */
    private static Player playerOf(View screen, Intent intent) {
        Player player = ((PlayerView) screen.findViewById(R.id.player_view)).getPlayer();
        // The media item being loaded must be the STREAM_URL extra. A player with no current item
        // would fail here with a NullPointerException.
        assertEquals(intent.getStringExtra("STREAM_URL"), player.getCurrentMediaItem().playbackProperties.uri.toString());
        return player;
    }

    @Test
    public void aGrantedVideoPlaysTheServersStream() throws Exception {
        TestServers.signIn("ana@example.com", "secret123");
        Intent intent = tapVideo("v-1");

        assertTrue(intent.getBooleanExtra("PLAYABLE_VIDEO", false));
        // For a user entitled to v-1, the URL is the server's master playlist carrying a token
        // query t=.
        assertTrue(intent.getStringExtra("STREAM_URL").startsWith(TestServers.api.url() + "/hls/video/v-1/master.m3u8?t="));
        View player = open(intent);
        assertEquals(View.VISIBLE, player.findViewById(R.id.player_view).getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.rl_iap).getVisibility());
        // Buffering shows the player was prepared with the stream and is loading it, not left
        // idle.
        assertEquals(Player.STATE_BUFFERING, playerOf(player, intent).getPlaybackState());
    }

    @Test
    public void aCastSessionLoadsTheStreamOnTheDeviceAndOpensItsControls() throws Exception {
        TestServers.signIn("ana@example.com", "secret123");
        Intent intent = tapVideo("v-1");
        View screen = open(intent);

        // the Cast button offers the stand-in device; choosing it starts the session
        assertTrue(screen.findViewById(R.id.media_route_button).performClick());
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(CastButtonFactory.DEVICE_NAME, chooser.getListView().getAdapter().getItem(0));
        shadowOf(chooser).clickOnItem(0);
        MediaInfo loaded = CastContext.getSharedInstance(controller.get()).getSessionManager()
                .getCurrentCastSession().getRemoteMediaClient().getMediaInfo();
        // The Cast device receives the same STREAM_URL as its content id.
        assertEquals(intent.getStringExtra("STREAM_URL"), loaded.getContentId());
        // After idling, the app starts the expanded controls and finishes the player. The first
        // child of the controls screen shows the video's title.
        shadowOf(Looper.getMainLooper()).idle();
        Intent controls = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ExpandedControlsActivity.class.getName(), controls.getComponent().getClassName());
        assertTrue(controller.get().isFinishing());
        ViewGroup expanded = Robolectric.buildActivity(ExpandedControlsActivity.class, controls).setup().get()
                .findViewById(android.R.id.content);
        assertEquals("Round one", ((TextView) expanded.getChildAt(0)).getText().toString());
    }

    @Test
    public void aLiveSlotPlaysItsStreamWithItsChannel() throws Exception {
        // This user holds the club pass, so the live slot is playable.
        TestServers.signIn("ben@example.com", "secret456");
        Intent intent = tapSlot("s-2");

        assertTrue(intent.getBooleanExtra("PLAYABLE_VIDEO", false));
        assertEquals(CLUB, ((Channel) intent.getParcelableExtra("CHANNEL")).getId());
        assertEquals("s-2", ((Slot) intent.getParcelableExtra("SCHEDULE_ITEM")).getId());
        assertTrue(intent.getStringExtra("STREAM_URL").contains("/hls/slot/s-2/master.m3u8?t="));
        // Uncaught exceptions from any thread while the player opens are collected instead of
        // ending the run. The finally block restores the previous handler.
        List<Throwable> died = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> died.add(e));
        // The live playlist's refresh must start the player's tasks from the main thread only.
        List<String> startedOffMain = new CopyOnWriteArrayList<>();
        // Each AsyncTask start is checked against the main looper, and the name of any thread
        // starting one elsewhere is recorded. The task is still handed to the real thread pool, so
        // it runs as usual.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            if (Looper.myLooper() != Looper.getMainLooper()) startedOffMain.add(Thread.currentThread().getName());
            AsyncTask.THREAD_POOL_EXECUTOR.execute(task);
        });
        View player;
        try {
            player = open(intent);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
            // Clearing the override lets later tests start tasks on the default executor.
            ShadowPausedAsyncTask.overrideExecutor(null);
        }
        assertEquals("[]", died.toString());
        assertEquals("[]", startedOffMain.toString());
        assertEquals(View.VISIBLE, player.findViewById(R.id.video_status_live).getVisibility());
        // Live: the player moved to the media playlist of the profile nearest 1000 kbps (no Wi-Fi
        // here), some segments back from the live edge.
        String playing = ((PlayerView) player.findViewById(R.id.player_view)).getPlayer()
                .getCurrentMediaItem().playbackProperties.uri.toString();
        // With a 1000 kbps target, the 800000 bps profile is nearest, as in the parser's closest
        // choice. offset is some digits because the distance back from the live edge is not fixed.
        assertTrue(playing, playing.matches(".*/hls/slot/s-2/media\\.m3u8\\?t=.*&bw=800000&offset=\\d+"));
    }

    @Test
    public void aRefusedVideoShowsWhy() throws Exception {
        TestServers.signIn("ana@example.com", "secret123");
        Intent intent = tapVideo("v-2");

        // The default of true means that false here proves the extra was set to false.
        assertFalse(intent.getBooleanExtra("PLAYABLE_VIDEO", true));
        assertNull(intent.getStringExtra("STREAM_URL"));
        View player = open(intent);
        assertEquals(View.VISIBLE, player.findViewById(R.id.rl_iap).getVisibility());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.subscription_or_pass_is_required_to_watch_content),
                ((TextView) player.findViewById(R.id.iap_title)).getText().toString());
        assertEquals(View.GONE, player.findViewById(R.id.player_view).getVisibility());
    }

    @Test
    public void aConcurrentStreamNoticeWithoutAPlayerNamesTheOtherDevice() throws Exception {
        TestServers.signIn("ana@example.com", "secret123");
        View player = open(tapVideo("v-2"));

        // The paywall shows and no player exists when another device reports playback.
        OZApp.get().getEventBus().post(new OZConcurrentStreamsEvent("Tablet"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, player.findViewById(R.id.error).getVisibility());
        assertTrue(((TextView) player.findViewById(R.id.error_message_text)).getText().toString().endsWith(":\nTablet"));
    }

    @Test
    public void aPlayableEventStaysPlayableThroughAParcel() throws Exception {
        Video video = OZAPI2.getSingleVideoUsingUrl(TestServers.api.url() + "/videos/v-1");
        Parcel parcel = Parcel.obtain();
        // Round-trips the event through a Parcel so the playable flag and the URL can be read back
        // from the copy.
        new OZStartPlaybackEvent(video, "stream", true).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        OZStartPlaybackEvent restored = OZStartPlaybackEvent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertTrue(restored.isPlayable());
        assertEquals("stream", restored.getPlaybackUrl());
    }

    @Test
    public void aSlotInTheFutureIsNotPlayable() throws Exception {
        TestServers.signIn("ben@example.com", "secret456");
        Intent intent = tapSlot("s-3");

        // A future slot still carries its video, but it is marked not playable and has no stream
        // URL, matching the empty stream link of a next-up slot.
        assertNotNull(intent.getParcelableExtra("VIDEO"));
        assertFalse(intent.getBooleanExtra("PLAYABLE_VIDEO", true));
        assertNull(intent.getStringExtra("STREAM_URL"));
    }
}
