package io.rollout.reporting;

import io.rollout.android.Utils;
import io.rollout.configuration.BUID;

import okhttp3.OkHttpClient;

/**
 * Reports fetch, parse and signature errors. There is no error-report endpoint, so reports go to
 * the log with the app key and BUID they concern.
 */
public class ErrorReporter {
    private final DeviceProperties deviceProperties;
    private final BUID buid;

    public ErrorReporter(OkHttpClient httpClient, DeviceProperties deviceProperties, BUID buid) {
        this.deviceProperties = deviceProperties;
        this.buid = buid;
    }

    public void report(String message, Throwable throwable) {
        Utils.logException(String.format("Feature-flag client error (app key %s, buid %s): %s",
                deviceProperties.getRolloutKey(), buid, message), throwable);
    }
}
