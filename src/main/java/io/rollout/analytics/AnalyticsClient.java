/*
 * Builds a report header from device properties, serializes it with the events and the current
 * time into JSON, and posts it on the calling thread.
 */
package io.rollout.analytics;

import io.rollout.analytics.serialization.AnalyticsReportJsonSerializer;
import io.rollout.networking.URLBuilder;
import io.rollout.reporting.DeviceProperties;

import java.io.IOException;
import java.net.URL;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;

/**
 * Posts a report of queued events to the analytics server's "/impression/&lt;app key&gt;".
 */
public class AnalyticsClient {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private final URL analyticsUrl;
    private final DeviceProperties deviceProperties;
    private final AnalyticsReportJsonSerializer serializer;
    private final OkHttpClient httpClient;

    public AnalyticsClient(URL analyticsUrl, DeviceProperties deviceProperties,
                           AnalyticsReportJsonSerializer serializer, OkHttpClient httpClient) {
        this.analyticsUrl = analyticsUrl;
        this.deviceProperties = deviceProperties;
        this.serializer = serializer;
        this.httpClient = httpClient;
    }

    /**
     * @return whether the server took the events
     * @throws IOException when the server cannot be reached, so that the send is retried
     */
    public boolean send(List<AnalyticsEvent> events) throws IOException, JSONException {
        AnalyticsReportBase base = new AnalyticsReportBase.Builder()
                .withVersion("1")
                .withSdkVersion(deviceProperties.getLibVersion())
                .withPlatform(deviceProperties.getAllProperties().get(DeviceProperties.PropertyType.PLATFORM.toString()))
                .withRolloutKey(deviceProperties.getRolloutKey())
                .build();
        String body = serializer.toJson(new AnalyticsReport(base, events, System.currentTimeMillis()));
        Request request = new Request.Builder()
                .url(URLBuilder.resolve(analyticsUrl) + "/impression/" + deviceProperties.getRolloutKey())
                .post(RequestBody.create(JSON, body))
                .build();
        // execute() blocks the calling thread until the response arrives or a timeout or
        // connection failure throws IOException.
        Response response = httpClient.newCall(request).execute();
        try {
            // Success is judged by the status code alone (200 to 299); the response body is never
            // read.
            return response.isSuccessful();
        } finally {
            // Closing in finally releases the connection whether or not the status was successful.
            response.close();
        }
    }
}
