package com.oz;

import com.oz.stubs.RolloutConfigServer;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/**
 * The start command's entry point (not a test): starts the replacement servers on 127.0.0.1, points
 * the app at them and runs LaunchApp, which hosts the app under Robolectric.
 */
public class RunApp {
    public static void main(String[] args) throws Exception {
        RolloutConfigServer flags = RolloutConfigServer.withDefaultConfiguration();
        flags.start(0);
        System.setProperty("rox.server.url", flags.url());
        Result result = new JUnitCore().run(LaunchApp.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
