/*
 * Converts impression analytics events to and from UTF-8 JSON. toBytes serialises through
 * toJsonObject, and fromJson(byte[]) decodes the bytes into a JSONObject and rebuilds the event
 * through ImpressionEvent.Builder. Any exception raised on the way is rethrown as is, not wrapped.
 */
package io.rollout.analytics.serialization;

import io.rollout.analytics.AnalyticsEvent;
import io.rollout.analytics.ImpressionEvent;

import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsEventJsonSerializer implements Serializer {
    public final static Charset UTF_8 = Charset.forName("UTF-8");

    public byte[] toBytes(AnalyticsEvent event) throws JSONException {
        return toJsonObject(event).toString().getBytes(UTF_8);
    }

    protected JSONObject toJsonObject(AnalyticsEvent event) {
        try {
            JSONObject jsonObject = new JSONObject();
            // Any event that is not an ImpressionEvent fails here with a ClassCastException, which
            // reaches the caller unchanged through sneakyThrow.
            ImpressionEvent impressionEvent = (ImpressionEvent) event;
            jsonObject.put("time", impressionEvent.time);
            jsonObject.put("flag", impressionEvent.flag);
            jsonObject.put("value", impressionEvent.value);
            jsonObject.put("distinctId", impressionEvent.distinctId);
            jsonObject.put("experimentId", impressionEvent.experimentId);
            jsonObject.put("experimentVersion", impressionEvent.experimentVersion);
            jsonObject.put("type", impressionEvent.getType());
            return jsonObject;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public Object fromJson(byte[] json) throws JSONException {
        String stringJson = new String(json, UTF_8);
        return fromJson(new JSONObject(stringJson));
    }

    protected AnalyticsEvent fromJson(JSONObject jsonObject) {
        try {
            ImpressionEvent.Builder builder = new ImpressionEvent.Builder();
            // Every key is required: getLong and getString throw JSONException when a key is
            // absent, and no default is applied.
            builder.time = jsonObject.getLong("time");
            builder.distinctId = jsonObject.getString("distinctId");
            builder.experimentId = jsonObject.getString("experimentId");
            builder.experimentVersion = jsonObject.getString("experimentVersion");
            builder.flag = jsonObject.getString("flag");
            builder.value = jsonObject.getString("value");
            return builder.build();
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows the given throwable unchanged, without declaring checked exceptions
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original throwable itself is thrown. The
        // RuntimeException return type only lets callers write "throw sneakyThrow(e)" so the
        // compiler sees the branch end.
        throw (T) thrown;
    }
}
