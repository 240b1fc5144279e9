/*
 * Holds one shared enum instance that wraps a Pusher client and turns its JSON events into posts
 * on the app's event bus. The client connects when the enum is first used; it can join a public
 * schedule channel and a per-user private channel. Subscribing to the private channel first calls
 * authenticate, which replaces the client with one that authorizes through the API's /pusher/auth
 * endpoint, sending the stored access token as a bearer header. Outgoing events go through
 * triggerEvent on the private channel; if that channel is not ready, the event is parked in
 * pendingEvent and resent on a later connection state change. The listener fields are shared by
 * the bind and unbind helpers, so these helpers act on the listener most recently built by a
 * subscribe call.
 */
package com.oz.mobile.util;

import com.pusher.client.Pusher;
import com.pusher.client.PusherOptions;
import com.pusher.client.channel.Channel;
import com.pusher.client.channel.PrivateChannel;
import com.pusher.client.channel.PrivateChannelEventListener;

import com.oz.api.OZAPI2;
import com.oz.api.OZDataSingleton2;
import com.oz.api.data.Moment;
import com.oz.api.data.Slot;
import com.oz.mobile.OZApp;
import com.oz.mobile.event.OZConcurrentStreamsEvent;
import com.oz.mobile.event.OZLiveEventEndedEvent;
import com.oz.mobile.event.OZMomentCreatedEvent;
import com.oz.mobile.event.OZRefreshListEvent;
import com.oz.mobile.event.OZUpdateNowPlayingEvent;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public enum OZPusherManager {
    /**
     * The JVM creates INSTANCE once, when the enum class is first initialized, and runs the
     * constructor at that point.
     */
    INSTANCE; //Singleton

    private static final String TAG = OZPusherManager.class.getSimpleName();
    private Pusher pusher;
    private com.pusher.client.channel.ChannelEventListener channelEventListener;
    private PrivateChannelEventListener privateChannelEventListener;
    private Channel channelPusherChannel;
    private PrivateChannel userPusherChannel;
    private OZPusherManager.PendingEvent pendingEvent;

    /**
     * This first client has no authorizer, so it can join public channels only; the private
     * channel needs the client that authenticate builds.
     */
    OZPusherManager() {
        pusher = new Pusher(appKey(), options());
        connect();
    }


    /** The app key: the setting oz.pusher.key, or the key the app was built with. */
    private static String appKey() {
        return System.getProperty("oz.pusher.key", "YOUR_PUSHER_APP_KEY");
    }

    /**
     * The service's address: the settings oz.pusher.host and oz.pusher.port (plain websocket)
     * when set, otherwise the client's default host.
     */
    private static PusherOptions options() {
        PusherOptions options = new PusherOptions();
        String host = System.getProperty("oz.pusher.host");
        if (host != null) {
            // When only the host is set, the port defaults to 80. A non-numeric port value makes
            // Integer.parseInt throw.
            options.setHost(host).setWsPort(Integer.parseInt(System.getProperty("oz.pusher.port", "80")))
                    .setEncrypted(false);
        }
        return options;
    }

    private void connect() {
        // The listener is registered for ConnectionState.ALL, so the retry runs on every
        // transition, not only on reaching CONNECTED. triggerEvent itself checks the state and
        // parks the event again if the channel is still not ready.
        pusher.connect(new com.pusher.client.connection.ConnectionEventListener() {
            @Override
            public void onConnectionStateChange(com.pusher.client.connection.ConnectionStateChange change) {
                // Resend an event that could not be delivered while disconnected
                if (pendingEvent != null) {
                   triggerEvent(pendingEvent.getEvent(), pendingEvent.getData());
                }
            }

            @Override
            public void onError(String message, String code, Exception e) {
            }
        }, com.pusher.client.connection.ConnectionState.ALL);
    }


    /**
     * Builds the header from the access token held by OZDataSingleton2. Any exception while
     * reading the token returns null instead of a map.
     */
    private HashMap<String, String> getAuthorizationHeaders() {
        try {
            String accessToken = OZDataSingleton2.getInstance().getAccessToken();
            HashMap<String, String> authHeaders = new HashMap<>();
            authHeaders.put("Authorization", "Bearer " + accessToken);
            return authHeaders;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Replaces the client field with a newly authorized client and connects it. Channels
     * subscribed before this call belong to the previous client object.
     */
    public void authenticate() {
        // The authorizer is pointed at the API base URL plus /pusher/auth, so private channel
        // subscriptions are signed there.
        com.pusher.client.util.HttpAuthorizer auth = new com.pusher.client.util.HttpAuthorizer(OZAPI2.getBaseUrl() + "/pusher/auth");
        auth.setHeaders(getAuthorizationHeaders());
        PusherOptions options = options();
        options.setAuthorizer(auth);
        pusher = new Pusher(appKey(), options);
        connect();
    }

    /**
     * Uses the listener field that only subcribeToChannel sets, so call that method first.
     */
    public void bindToEvent(Channel channel, String eventToBind) {
        channel.bind(eventToBind, channelEventListener);
    }

    public void bindToEvent(PrivateChannel channel, String eventToBind) {
        channel.bind(eventToBind, privateChannelEventListener);
    }

    public void disconnect() {
        pusher.disconnect();
    }

    public void subcribeToChannel(String channelId, String[] events, Boolean isPublic) {
        // Each call replaces the shared public listener, and unbindEvent on a Channel targets
        // whichever listener was set last.
        channelEventListener = new com.pusher.client.channel.ChannelEventListener() {
            @Override
            public void onSubscriptionSucceeded(String channelName) {
            }

            @Override
            public void onEvent(String channelName, String eventName, final String data) {
                switch (eventName) {
                    // The payload is expected as {"data":[slot,...]}, and each element is parsed
                    // into a Slot. On malformed JSON the exception is printed, and the slots
                    // parsed so far, possibly none, are still posted.
                    case "schedule-changed":
                        ArrayList<Slot> slots = new ArrayList<>();
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            JSONArray data_json = jsonObject.getJSONArray("data");
                            for (int i = 0; i < data_json.length(); i++) {
                                slots.add(new Slot().parse(data_json.getJSONObject(i), false));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        OZApp.get().getEventBus().post(new OZUpdateNowPlayingEvent(slots));
                        break;
                    case "live-event-ended":
                        // slotJson stays null if parsing fails, and optJSONObject also yields null
                        // when "data" is absent or not an object. In both cases Slot.parse
                        // receives null.
                        JSONObject slotJson = null;
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            slotJson = jsonObject.optJSONObject("data");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Slot slot = new Slot().parse(slotJson, false);
                        OZApp.get().getEventBus().post(new OZLiveEventEndedEvent(slot));
                        break;
                    case "schedule-item-changed":
                        // Posted sticky, so a subscriber that registers later still receives the
                        // most recent refresh request.
                        OZApp.get().getEventBus().postSticky(new OZRefreshListEvent());
                        break;
                }
            }
        };

        try {
            // Public channels get a "channel-" prefix; otherwise channelId is used as the full
            // channel name. unsubscribeFromPublicChannel always rebuilds the name with the prefix.
            if (isPublic) {
                channelPusherChannel = pusher.subscribe("channel-" + channelId, channelEventListener);
            } else {
                channelPusherChannel = pusher.subscribe(channelId, channelEventListener);
            }

            // Each requested event name is bound with the shared listener. Event names the switch
            // does not handle reach onEvent and are ignored.
            for (int i = 0; i < events.length; i++) {
                this.bindToEvent(channelPusherChannel, events[i]);
            }

        } catch (IllegalArgumentException e) {
            e.getMessage();
        }


    }

    public void subcribeToPrivateChannel(String usersId, String[] events) {

        // Returns early once a private channel exists, so repeated calls do not authenticate
        // again. unsubscribeFromPrivateChannel clears the field, which lets a new subscription
        // through.
        if (userPusherChannel != null) return;
        // This must run before subscribePrivate, because it creates the client that carries the
        // authorizer the private channel needs.
        authenticate();
        privateChannelEventListener = new PrivateChannelEventListener() {


            @Override
            public void onSubscriptionSucceeded(String channelName) {
            }

            @Override
            public void onAuthenticationFailure(String message, Exception e) {
                // The failure is only printed to standard output. userPusherChannel is still
                // assigned below, so later calls return at the early check.
                System.out.println(String.format("Authentication failure due to [%s], exception was [%s]", message, e));
            }

            @Override
            public void onEvent(String channelName, String eventName, final String data) {
                switch (eventName) {
                    // Another device reported that playback started. deviceName is optString's
                    // default when the key is absent, or null when the payload is not valid JSON.
                    case "client-playback-started":
                        String deviceName = null;
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            deviceName = jsonObject.optString("deviceName");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        OZApp.get().getEventBus().post(new OZConcurrentStreamsEvent(deviceName));
                        break;
                    case "moment-created":
                        JSONObject momentJson = null;
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            // Unlike the schedule events, which use "data", the moment is read
                            // from the "moment" key.
                            momentJson = jsonObject.optJSONObject("moment");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Moment moment = new Moment().parse(momentJson, false);
                        OZApp.get().getEventBus().post(new OZMomentCreatedEvent(moment));
                        break;
                }
            }
        };

        try {
            // The private channel name is "private-" plus the user id. The empty array passes no
            // event names, so the loop below does all the binding.
            userPusherChannel = pusher.subscribePrivate("private-" + usersId, privateChannelEventListener, new String[0]);

            for (int i = 0; i < events.length; i++) {
                this.bindToEvent(userPusherChannel, events[i]);
            }
        } catch (IllegalArgumentException e) {
            e.getMessage();
        }

    }

    public void triggerEvent(String eventName, String data) {
        // Sends only when the connection state is CONNECTED and the private channel exists and is
        // subscribed. Otherwise the event is parked and the client connects
        // again, and the next state change retries it.
        if (pusher.getConnection().getState() == com.pusher.client.connection.ConnectionState.CONNECTED && userPusherChannel != null && userPusherChannel.isSubscribed()) {
            // Clearing pendingEvent after a successful send stops the connection listener from
            // resending it.
            userPusherChannel.trigger(eventName, data);
            pendingEvent = null;
        } else {
            // Only the latest undelivered event is kept; a newer call overwrites an older pending
            // one.
            pendingEvent = new PendingEvent(eventName, data);
            pusher.connect();
        }
    }

    public void unbindEvent(Channel channel, String eventName) {
        channel.unbind(eventName, channelEventListener);
    }

    public void unbindEvent(PrivateChannel channel, String eventToBind) {
        channel.unbind(eventToBind, privateChannelEventListener);
    }

    public void unsubscribeFromPublicChannel(String channelId) {
        // Does nothing unless the client is connected, so subscriptions stay in place if this is
        // called while offline.
        if (pusher.getConnection().getState() != com.pusher.client.connection.ConnectionState.CONNECTED) return;
        try {
            // Only schedule-changed is unbound before the channel is dropped. The "channel-"
            // prefix matches channels that were subscribed with isPublic true.
            unbindEvent(channelPusherChannel, "schedule-changed");
            pusher.unsubscribe("channel-" + channelId);
        } catch (Exception e) {
            e.getMessage();
        }

    }

    public void unsubscribeFromPrivateChannel(String usersId) {
        if (pusher.getConnection().getState() != com.pusher.client.connection.ConnectionState.CONNECTED) return;
        try {
            unbindEvent(userPusherChannel, "client-playback-started");
            unbindEvent(userPusherChannel, "moment-created");
            pusher.unsubscribe("private-" + usersId);
            // Clearing the field lets subcribeToPrivateChannel subscribe again. If an earlier step
            // throws, the field keeps its value.
            userPusherChannel = null;
        } catch (Exception e) {
            e.getMessage();
        }


    }

    /**
     * Holds one event name and its payload while they wait for delivery. As a non-static inner
     * class, it keeps a reference to the enum instance.
     */
    private class PendingEvent {
        private String event;
        private String data;

        public PendingEvent(String event, String data) {
            this.event = event;
            this.data = data;
        }

        public String getData() {
            return data;
        }

        public String getEvent() {
            return event;
        }
    }
}
