package com.oz.stubs;

import com.oz.api.OZAPI2;
import com.oz.api.OZDataSingleton2;

import java.io.IOException;

/** Starts the replacement API and Pusher servers once and points the app's settings at them. */
public final class TestServers {
    public static OZApiServer api;
    public static OZPusherStub pusher;

    public static synchronized void start() throws IOException {
        if (api == null) {
            api = OZApiServer.start(0);
            pusher = OZPusherStub.start("oz-key", "oz-secret", 0);
            api.announceOn(pusher);
        }
        System.setProperty(OZAPI2.BASE_URL_PROPERTY, api.url());
        System.setProperty("oz.pusher.host", "127.0.0.1");
        System.setProperty("oz.pusher.port", String.valueOf(pusher.getPort()));
        System.setProperty("oz.pusher.key", "oz-key");
    }

    /** Signs in as the login screen does; null credentials leave the session anonymous. */
    public static void signIn(String email, String password) {
        OZDataSingleton2 session = OZDataSingleton2.getInstance();
        session.clearData();
        if (email != null) {
            session.setAccessToken(OZAPI2.createAccessToken(email, password));
            session.setIsAnonymous(false);
            OZAPI2.authenticateUser();
        }
    }
}
