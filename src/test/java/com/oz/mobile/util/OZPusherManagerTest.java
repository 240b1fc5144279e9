/*
 * Integration tests for OZPusherManager against the local API and Pusher servers started through
 * TestServers. Setup signs in one user, registers this test on the event bus so
 * OZConcurrentStreamsEvent and OZMomentCreatedEvent land in one queue, and subscribes that user's
 * private channel; teardown unsubscribes whichever user is then signed in. otherDevice opens a
 * second, separate Pusher client with its own bearer token, so a test can act as another device of
 * the same user or as a different user. Tests poll the queue or the connection state instead of
 * relying on fixed timing.
 */
package com.oz.mobile.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.ListView;

import com.oz.api.OZAPI2;
import com.oz.api.OZDataSingleton2;
import com.oz.api.data.Channel;
import com.oz.api.data.Video;
import com.oz.eon.R;
import com.oz.mobile.OZApp;
import com.oz.mobile.event.OZChannelUpdatedEvent;
import com.oz.mobile.event.OZConcurrentStreamsEvent;
import com.oz.mobile.event.OZMomentCreatedEvent;
import com.oz.mobile.player.OZMomentCreationActivity;
import com.oz.mobile.player.OZPlayerActivity;
import com.oz.mobile.ui.OZChannelActivity;
import com.oz.mobile.ui.OZChannelScreensTest;
import com.oz.mobile.ui.list.OZChannelFeedListView;
import com.oz.stubs.TestServers;
import com.pusher.client.Pusher;
import com.pusher.client.PusherOptions;
import com.pusher.client.channel.PrivateChannel;
import com.pusher.client.channel.PrivateChannelEventListener;
import com.pusher.client.connection.ConnectionState;
import com.pusher.client.util.HttpAuthorizer;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** Realtime events from the replacement servers into the app, through OZPusherManager. */
@RunWith(RobolectricTestRunner.class)
public class OZPusherManagerTest {
    /**
     * Filled from the bus callbacks and drained by the test thread, so a blocking queue is used to
     * let the test wait with a timeout.
     */
    private final BlockingQueue<Object> posted = new LinkedBlockingQueue<>();

    @Subscribe
    public void onEvent(OZConcurrentStreamsEvent event) {
        posted.add(event);
    }

    @Subscribe
    public void onEvent(OZMomentCreatedEvent event) {
        posted.add(event);
    }

    @Before
    public void signInAsBen() throws Exception {
        TestServers.start();
        TestServers.signIn("ben@example.com", "secret456");
        OZApp.get().getEventBus().register(this);
        // As OZChannelActivity does for a signed-in user (a no-op once the channel is held).
        OZPusherManager.INSTANCE.subcribeToPrivateChannel("u-2", new String[] {"moment-created", "client-playback-started"});
    }

    @After
    public void unregister() {
        OZApp.get().getEventBus().unregister(this);
        // As a logout does, so that the next test's sign-in subscribes its user's channel.
        if (OZDataSingleton2.getInstance().getUser() != null) {
            OZPusherManager.INSTANCE.unsubscribeFromPrivateChannel(OZDataSingleton2.getInstance().getUser().getId());
        }
        // Drains main-looper work queued by the unsubscribe before the next test starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A second client: the same API sign-in, the Pusher client the app uses, this user's token. */
    private static PrivateChannel otherDevice(String email, String password, String userId, PrivateChannelEventListener listener) {
        // The auth endpoint is the API server's, where the same sign-in credentials are valid.
        HttpAuthorizer authorizer = new HttpAuthorizer(TestServers.api.url() + "/pusher/auth");
        // A token freshly issued for the given credentials, so the second client is authorized
        // only as that user.
        authorizer.setHeaders(Collections.singletonMap("Authorization", "Bearer " + OZAPI2.createAccessToken(email, password)));
        // A plain websocket to the local Pusher server's port, without TLS.
        PusherOptions options = new PusherOptions().setHost("127.0.0.1").setWsPort(TestServers.pusher.getPort()).setEncrypted(false);
        Pusher client = new Pusher("oz-key", options.setAuthorizer(authorizer));
        client.connect();
        // The channel name is "private-" plus the user id; the server decides at auth time whether
        // this token may join it.
        return client.subscribePrivate("private-" + userId, listener);
    }

    /** The other device announces playback until the app (once subscribed) reports it. */
    private OZConcurrentStreamsEvent playOnOtherDevice(String email, String password, String userId) throws Exception {
        PrivateChannel channel = otherDevice(email, password, userId, new Listener());
        // Up to 50 rounds of 200 ms polling, about ten seconds in all.
        for (int i = 0; i < 50; i++) {
            // A Pusher client event can only be sent on a subscribed channel, and the app may
            // subscribe later than this client, so the event is sent again every round.
            if (channel.isSubscribed()) channel.trigger("client-playback-started", "{\"deviceName\":\"Tablet\",\"videoId\":\"v-1\"}");
            Object event = posted.poll(200, TimeUnit.MILLISECONDS);
            // Any other queued event, such as a moment event, is taken off the queue and dropped
            // here while the loop goes on.
            if (event instanceof OZConcurrentStreamsEvent) return (OZConcurrentStreamsEvent) event;
        }
        // Null after about ten seconds without the app reporting playback; callers assert that the
        // result is not null.
        return null;
    }

    @Test
    public void playbackOnASecondDeviceOfTheSameUserReachesTheFirst() throws Exception {
        OZConcurrentStreamsEvent event = playOnOtherDevice("ben@example.com", "secret456", "u-2");

        assertNotNull(event);
        // The device name is the one in the other device's payload.
        assertEquals("Tablet", event.getDeviceName());
    }

    @Test
    public void eventsTriggeredWhileDisconnectedAddNoConnectionListeners() throws Exception {
        // Reflection reaches the manager's private client and the connection's listener map, since
        // neither is exposed.
        Pusher pusher = ReflectionHelpers.getField(OZPusherManager.INSTANCE, "pusher");
        Map<ConnectionState, Set<?>> listeners = ReflectionHelpers.getField(pusher.getConnection(), "eventListeners");
        // ALL-state listeners are counted first, so a listener added per triggered event would
        // show as growth.
        int before = listeners.get(ConnectionState.ALL).size();
        OZPusherManager.INSTANCE.disconnect();
        for (int i = 0; i < 3; i++) {
            // Three triggers while disconnected must leave the listener count exactly as it was.
            OZPusherManager.INSTANCE.triggerEvent("client-playback-started", "{\"deviceName\":\"Phone\"}");
        }
        assertEquals(before, listeners.get(ConnectionState.ALL).size());

        // Polls up to about five seconds for the connection to come back.
        for (int i = 0; i < 50 && pusher.getConnection().getState() != ConnectionState.CONNECTED; i++) {
            Thread.sleep(100); // the parked event reconnects the client
        }
        assertEquals(ConnectionState.CONNECTED, pusher.getConnection().getState());
    }

    /**
     * Idles the looper twenty times with 100 ms sleeps, about two seconds, so list updates posted
     * from other threads land, then counts only the moment rows.
     */
    private static int momentsShown(ListView list) throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        // The adapter count includes header and footer rows, so both are subtracted.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void aMomentCreatedOnTheServerReachesThePlayersList() throws Exception {
        // Confirms that the app hears this user's channel before the moment is created, so the
        // server's announcement reaches it.
        assertNotNull(playOnOtherDevice("ben@example.com", "secret456", "u-2"));
        ActivityController<OZPlayerActivity> player = createAMomentWhileThePlayerShows();

        // a logout and another user's login in the same process: the app hears the new user
        OZUtils.logout(player.get());
        // The old player is torn down before the second user signs in.
        player.pause().stop().destroy();
        TestServers.signIn("ana@example.com", "secret123");
        // Subscribes the new user's channel the way the channel screen does after sign-in.
        OZPusherManager.INSTANCE.subcribeToPrivateChannel("u-1", new String[] {"moment-created", "client-playback-started"});
        assertNotNull(playOnOtherDevice("ana@example.com", "secret123", "u-1"));
        createAMomentWhileThePlayerShows().pause().stop().destroy();
    }

    /** The signed-in user clips a moment while a player shows; the server's announcement adds it to the player's list. */
    private ActivityController<OZPlayerActivity> createAMomentWhileThePlayerShows() throws Exception {
        Video video = OZAPI2.getSingleVideoUsingUrl(TestServers.api.url() + "/videos/v-1");
        Intent watch = new Intent().putExtra("VIDEO", video).putExtra("PLAYABLE_VIDEO", true);
        ActivityController<OZPlayerActivity> player = Robolectric.buildActivity(OZPlayerActivity.class, watch).setup();
        ListView list = player.get().findViewById(android.R.id.list);
        // Moment rows counted once the list has settled, before the clip is made.
        int before = momentsShown(list);

        player.get().findViewById(R.id.player_moment_icon).performClick(); // the clip icon
        Intent clip = shadowOf(player.get()).getNextStartedActivity();
        player.pause(); // a dialog on top pauses the player without stopping it
        // The clip intent recorded from the player starts the creation screen, which must show as
        // a floating window.
        OZMomentCreationActivity creation = Robolectric.buildActivity(OZMomentCreationActivity.class, clip).setup().get();
        assertTrue(creation.getWindow().isFloating());

        Object event;
        // Playback events from earlier may still be queued, so they are skipped until something
        // else arrives; after ten seconds with nothing, poll gives null and the next assertion
        // fails.
        do {
            event = posted.poll(10, TimeUnit.SECONDS);
        } while (event instanceof OZConcurrentStreamsEvent);
        assertTrue(event instanceof OZMomentCreatedEvent);
        // Exactly one more moment row after the announcement.
        assertEquals(before + 1, momentsShown(list));
        // The creation screen finishes itself once the moment is created.
        assertTrue(creation.isFinishing());
        player.resume(); // the player's window takes touches again
        // Masking with FLAG_NOT_TOUCHABLE gives 0 only if that flag was cleared when the player
        // resumed.
        assertEquals(0, player.get().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        return player;
    }

    @Test
    public void aSlotEndingOnTheServerLeavesTheHomeTabsNowPlayingRow() throws Exception {
        OZChannelActivity activity = OZChannelScreensTest.openChannel(OZChannelScreensTest.CLUB);
        // homeRows gives -1 until the fragment and its view exist, so the wait simply continues
        // until then.
        OZChannelScreensTest.await(() -> homeRows(activity) == 4); // s-2 now, s-3 upcoming, videos, post
        for (int i = 0; i < 10; i++) { // the channel's realtime subscriptions settle
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        // endSlot returns the slot's length, which finally restores so other tests see the same
        // schedule.
        long length = TestServers.api.endSlot("s-2");
        try {
            // One row fewer shows that the ended slot's row was removed after the server's
            // realtime update.
            OZChannelScreensTest.await(() -> homeRows(activity) == 3);
        } finally {
            TestServers.api.setSlotLength("s-2", length);
        }
    }

    @Test
    public void aClubSwitchMovesTheScreensScheduleSubscriptionToTheNewClub() throws Exception {
        // Looked up by id so the screen starts on a club other than CLUB.
        Channel dojang = OZAPI2.getChannelById("7b0c3f4e-1a2b-4c5d-8e9f-0a1b2c3d4e02");
        ActivityController<OZChannelActivity> screen = OZChannelScreensTest.channelScreen(dojang);
        Pusher client = ReflectionHelpers.getField(OZPusherManager.INSTANCE, "pusher");
        // Schedule channels are named "channel-" plus the channel id, on the manager's shared
        // client.
        OZChannelScreensTest.await(() -> client.getChannel("channel-" + dojang.getId()).isSubscribed());
        // what a tap on the other club in the sidebar posts
        OZApp.get().getEventBus().post(new OZChannelUpdatedEvent(OZAPI2.getChannelById(OZChannelScreensTest.CLUB)));
        // The new club's channel must both exist and be subscribed.
        OZChannelScreensTest.await(() -> client.getChannel("channel-" + OZChannelScreensTest.CLUB) != null
                && client.getChannel("channel-" + OZChannelScreensTest.CLUB).isSubscribed());
        screen.pause().stop().destroy();
        // Checked once the screen is destroyed: the first club's channel is no longer held by the
        // client.
        assertNull(client.getChannel("channel-" + dojang.getId()));
    }

    private static int homeRows(OZChannelActivity activity) {
        OZChannelFeedListView home = OZChannelScreensTest.fragment(activity, OZChannelFeedListView.class);
        // -1 stands for a fragment or view not yet created and never equals the counts the tests
        // wait for.
        return home == null || home.getView() == null ? -1 : OZChannelScreensTest.rows(home.getView());
    }

    @Test
    public void privateChannelsOfOthersAndForgedSignaturesAreRefused() throws Exception {
        Listener refused = new Listener();
        // A token for one user asking for another user's private channel must be refused at auth.
        otherDevice("ana@example.com", "secret123", "u-2", refused);
        // Any failure message within five seconds counts as the refusal.
        assertTrue(refused.failures.poll(5, TimeUnit.SECONDS) != null);

        // This authorizer returns a made-up signature without asking the API server, so the Pusher
        // server must not let the subscription through.
        PusherOptions forged = new PusherOptions().setHost("127.0.0.1").setWsPort(TestServers.pusher.getPort()).setEncrypted(false)
                .setAuthorizer((channel, socketId) -> "{\"auth\":\"oz-key:forged\"}");
        Pusher client = new Pusher("oz-key", forged);
        client.connect();
        PrivateChannel channel = client.subscribePrivate("private-u-2", new Listener());
        // Waits a second so a subscription, had the server accepted it, would have completed
        // before the check.
        Thread.sleep(1000);
        assertTrue(!channel.isSubscribed());
    }

    /**
     * Records only auth failures; the other callbacks do nothing, since the tests here need no
     * more.
     */
    public static class Listener implements PrivateChannelEventListener {
        /**
         * A blocking queue lets the test thread wait with a timeout for a failure reported from
         * the client's thread.
         */
        final BlockingQueue<String> failures = new LinkedBlockingQueue<>();

        @Override public void onAuthenticationFailure(String message, Exception e) { failures.add(message); }
        @Override public void onSubscriptionSucceeded(String channelName) { }
        @Override public void onEvent(String channelName, String eventName, String data) { }
    }
}
