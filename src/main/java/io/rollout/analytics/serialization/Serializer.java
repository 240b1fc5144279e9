package io.rollout.analytics.serialization;

import org.json.JSONException;

/**
 * Reads an object back from its JSON bytes.
 */
public interface Serializer {
    Object fromJson(byte[] json) throws JSONException;
}
