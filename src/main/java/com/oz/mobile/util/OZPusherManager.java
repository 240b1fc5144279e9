package com.oz.mobile.util;

import b.e.a.b_2;
import b.e.a.c_2;
import b.e.a.d.a_2;
import b.e.a.d.d_2;
import b.e.a.d.e_2;
import b.e.a.d.g.g_2;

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

/**
 * Enum singleton: the client is created and connect() runs the first time INSTANCE is touched.
 */
public enum OZPusherManager {
    INSTANCE; //Singleton

    private static final String TAG = OZPusherManager.class.getSimpleName();
    private b_2 pusher;
    private b.e.a.d.b_2 channelEventListener;
    private e_2 privateChannelEventListener;
    private a_2 channelPusherChannel;
    private d_2 userPusherChannel;
    private OZPusherManager.PendingEvent pendingEvent;

    OZPusherManager() {
        pusher = new b_2("YOUR_PUSHER_APP_KEY", new c_2());
        connect();
    }


    private void connect() {
        pusher.a(new b.e.a.e.a_2() {
            @Override
            public void onConnectionStateChange(b.e.a.e.c_2 change) {
                // Resend an event that could not be delivered while disconnected
                if (pendingEvent != null) {
                   triggerEvent(pendingEvent.getEvent(), pendingEvent.getData());
                }
            }

            @Override
            public void onError(String message, String code, Exception e) {
            }
        }, b.e.a.e.b_2.ALL);
    }


    /**
     * Returns null if reading the access token throws.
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
     * Rebuilds the client from the auth URL and the Bearer header, then runs connect() again so
     * the new instance gets the state listener.
     */
    public void authenticate() {
        b.e.a.f.b_2 auth = new b.e.a.f.b_2("https://core.example/pusher/auth");
        auth.a(getAuthorizationHeaders());
        c_2 options = new c_2();
        options.a(auth);
        pusher = new b.e.a.b_2("YOUR_PUSHER_APP_KEY", options);
        connect();
    }

    public void bindToEvent(a_2 channel, String eventToBind) {
        channel.b(eventToBind, channelEventListener);
    }

    public void bindToEvent(d_2 channel, String eventToBind) {
        ((g_2) channel).b(eventToBind, privateChannelEventListener);
    }

    public void disconnect() {
        pusher.a();
    }

    /**
     * Each call replaces the stored listener, so bindToEvent and unbindEvent use the latest one. A
     * null isPublic throws NullPointerException on unboxing, which is not caught here.
     */
    public void subcribeToChannel(String usersId, String[] events, Boolean isPublic) {
        channelEventListener = new b.e.a.d.b_2() {
            @Override
            public void onSubscriptionSucceeded(String channelName) {
            }

            @Override
            public void onEvent(String channelName, String eventName, final String data) {
                switch (eventName) {
                    case "schedule-changed":
                        ArrayList<Slot> slots = new ArrayList<>();
                        // A parse error part way through still posts the slots read so far,
                        // possibly none.
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            JSONArray data_json = jsonObject.getJSONArray("data");
                            for (int i = 0; i < data_json.length(); i++) {
                                slots.add(new Slot().parse(data_json.getJSONObject(i), false));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        OZApp.get().getEventBus().b(new OZUpdateNowPlayingEvent(slots));
                        break;
                    case "live-event-ended":
                        // Stays null if the payload is not JSON or has no "data" object.
                        JSONObject slotJson = null;
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            slotJson = jsonObject.optJSONObject("data");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Slot slot = new Slot().parse(slotJson, false);
                        OZApp.get().getEventBus().b(new OZLiveEventEndedEvent(slot));
                        break;
                    case "schedule-item-changed":
                        OZApp.get().getEventBus().c(new OZRefreshListEvent());
                        break;
                }
            }
        };

        try {
            if (isPublic) {
                // Public channels are named "channel-" plus the id. Otherwise the id is used
                // unchanged.
                channelPusherChannel = pusher.a("channel-" + usersId, channelEventListener);
            } else {
                channelPusherChannel = pusher.a(usersId, channelEventListener);
            }

            for (int i = 0; i < events.length; i++) {
                this.bindToEvent(channelPusherChannel, events[i]);
            }

        } catch (IllegalArgumentException e) {
            e.getMessage();
        }


    }

    /**
     * No-op while a private channel is held; unsubscribeFromPrivateChannel clears it and allows a
     * new subscription.
     */
    public void subcribeToPrivateChannel(String usersId, String[] events) {

        if (userPusherChannel != null) return;
        // Runs before the channel is created, so the subscription goes through the rebuilt client.
        authenticate();
        privateChannelEventListener = new e_2() {


            @Override
            public void onSubscriptionSucceeded(String channelName) {
            }

            @Override
            public void onAuthenticationFailure(String message, Exception e) {
                System.out.println(String.format("Authentication failure due to [%s], exception was [%s]", message, e));
            }

            @Override
            public void onEvent(String channelName, String eventName, final String data) {
                switch (eventName) {
                    case "client-playback-started":
                        String deviceName = null;
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            // Missing "deviceName" gives an empty string. Unparsable data leaves
                            // it null.
                            deviceName = jsonObject.optString("deviceName");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        OZApp.get().getEventBus().b(new OZConcurrentStreamsEvent(deviceName));
                        break;
                    case "moment-created":
                        // Stays null if the payload is not JSON or has no "moment" object.
                        JSONObject momentJson = null;
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            momentJson = jsonObject.optJSONObject("moment");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Moment moment = new Moment().parse(momentJson, false);
                        OZApp.get().getEventBus().b(new OZMomentCreatedEvent(moment));
                        break;
                }
            }
        };

        try {
            // The channel name is "private-" plus the id, e.g. "private-42".
            userPusherChannel = pusher.a("private-" + usersId, privateChannelEventListener, new String[0]);

            for (int i = 0; i < events.length; i++) {
                this.bindToEvent(userPusherChannel, events[i]);
            }
        } catch (IllegalArgumentException e) {
            e.getMessage();
        }

    }

    public void triggerEvent(String eventName, String data) {
        // Sends only when the connection state is CONNECTED, the private channel exists and the
        // further channel check passes. Otherwise the event is parked and connect() runs again,
        // and the next state change retries it.
        if (((b.e.a.e.e.b_2) pusher.b()).d() == b.e.a.e.b_2.CONNECTED && userPusherChannel != null && ((b.e.a.d.g.a_2) userPusherChannel).b()) {
            ((g_2) userPusherChannel).b(eventName, data);
            // Cleared after a send so later state changes do not resend it.
            pendingEvent = null;
        } else {
            // Only one event is parked; a newer unsent event replaces an older one.
            pendingEvent = new PendingEvent(eventName, data);
            connect();
        }
    }

    public void unbindEvent(a_2 channel, String eventName) {
        channel.a(eventName, channelEventListener);
    }

    public void unbindEvent(d_2 channel, String eventToBind) {
        ((b.e.a.d.g.a_2) channel).a(eventToBind, privateChannelEventListener);
    }

    public void unsubscribeFromPublicChannel(String usersId) {
        // Returns silently unless connected, leaving the channel fields unchanged.
        if (((b.e.a.e.e.b_2) pusher.b()).d() != b.e.a.e.b_2.CONNECTED) return;
        try {
            unbindEvent(channelPusherChannel, "schedule-changed");
            pusher.a("channel-" + usersId);
        } catch (Exception e) {
            e.getMessage();
        }

    }

    public void unsubscribeFromPrivateChannel(String usersId) {
        if (((b.e.a.e.e.b_2) pusher.b()).d() != b.e.a.e.b_2.CONNECTED) return;
        try {
            unbindEvent(userPusherChannel, "client-playback-started");
            unbindEvent(userPusherChannel, "moment-created");
            pusher.a("private-" + usersId);
            // Not reached if an unbind throws, so the channel stays set and later subscribe calls
            // remain no-ops.
            userPusherChannel = null;
        } catch (Exception e) {
            e.getMessage();
        }


    }

    /**
     * Holds the single event name and payload waiting to be resent.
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
