/*
 * Converts an analytics report between UTF-8 JSON and objects. A report is its base metadata, a
 * capture time and an ordered event list. toJson writes the four base fields, the time and an
 * "events" array. fromJson reads the same keys back into an AnalyticsReportBase built through its
 * builder. Each array element is converted by the shared AnalyticsEventJsonSerializer, whose
 * protected per-object methods are reachable because both classes share a package.
 */
package io.rollout.analytics.serialization;

import io.rollout.analytics.AnalyticsEvent;
import io.rollout.analytics.AnalyticsReport;
import io.rollout.analytics.AnalyticsReportBase;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsReportJsonSerializer implements Serializer {
    public final static Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * Converts single events in both directions; the same instance serves toJson and fromJson.
     */
    private AnalyticsEventJsonSerializer eventSerializer;

    public AnalyticsReportJsonSerializer(AnalyticsEventJsonSerializer eventSerializer) {
        this.eventSerializer = eventSerializer;
    }

    @Override
    public Object fromJson(byte[] json) throws JSONException {
        String stringJson = new String(json, UTF_8);
        AnalyticsReportBase.Builder baseBuilder = new AnalyticsReportBase.Builder();
        JSONObject reportJsonObject = new JSONObject(stringJson);
        // All of "time", "analyticsVersion", "sdkVersion", "rolloutKey", "platform" and "events"
        // must be present, or getLong, getString or getJSONArray throws JSONException.
        long time = reportJsonObject.getLong("time");
        baseBuilder.withVersion(reportJsonObject.getString("analyticsVersion"));
        baseBuilder.withSdkVersion(reportJsonObject.getString("sdkVersion"));
        baseBuilder.withRolloutKey(reportJsonObject.getString("rolloutKey"));
        baseBuilder.withPlatform(reportJsonObject.getString("platform"));
        AnalyticsReportBase base = baseBuilder.build();
        JSONArray eventsArray = reportJsonObject.getJSONArray("events");
        // The list is sized to the array; an empty "events" array yields an empty list rather than
        // null.
        List<AnalyticsEvent> events = new ArrayList<>(eventsArray.length());
        for (int i = 0; i < eventsArray.length(); i++) {
            // Events keep their array order, so a round trip through toJson and fromJson preserves
            // sequence.
            events.add(eventSerializer.fromJson(eventsArray.getJSONObject(i)));
        }
        return new AnalyticsReport(base, events, time);
    }

    /**
     * Returns a String rather than bytes, so encoding to UTF-8 is left to the caller.
     */
    public String toJson(AnalyticsReport report) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        AnalyticsReportBase base = report.getBase();
        jsonObject.put("analyticsVersion", base.getAnalyticsVersion());
        jsonObject.put("sdkVersion", base.getSdkVersion());
        jsonObject.put("platform", base.getPlatform());
        jsonObject.put("rolloutKey", base.getRolloutKey());
        jsonObject.put("time", report.getTime());
        List<AnalyticsEvent> events = report.getEvents();
        List<JSONObject> eventJsonObjects = new ArrayList<>(events.size());
        for (int i = 0; i < events.size(); i++) {
            eventJsonObjects.add(eventSerializer.toJsonObject(events.get(i)));
        }
        jsonObject.put("events", new JSONArray(eventJsonObjects));
        return jsonObject.toString();
    }
}
