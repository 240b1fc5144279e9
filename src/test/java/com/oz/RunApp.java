package com.oz;

import com.oz.api.OZAPI2;
import com.oz.stubs.OZApiServer;
import com.oz.stubs.OZPusherStub;
import com.oz.stubs.RolloutConfigServer;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/**
 * The start command's entry point (not a test): starts the replacement servers on 127.0.0.1, points
 * the app at them and runs LaunchApp, which hosts the app under Robolectric.
 */
public class RunApp {
    public static void main(String[] args) throws Exception {
        OZApiServer api = OZApiServer.start(0);
        System.setProperty(OZAPI2.BASE_URL_PROPERTY, api.url());
        OZPusherStub pusher = OZPusherStub.start("oz-key", "oz-secret", 0);
        api.announceOn(pusher);
        System.setProperty("oz.pusher.host", "127.0.0.1");
        System.setProperty("oz.pusher.port", String.valueOf(pusher.getPort()));
        System.setProperty("oz.pusher.key", "oz-key");
        RolloutConfigServer flags = RolloutConfigServer.withDefaultConfiguration();
        flags.start(0);
        System.setProperty("rox.server.url", flags.url());
        Result result = new JUnitCore().run(LaunchApp.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
