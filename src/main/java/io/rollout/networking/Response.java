package io.rollout.networking;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A fetched or cached configuration body (the signed envelope) with its status and headers.
 * Two responses are equal when their bodies are.
 */
public class Response {
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final int status;
    private final Map<String, ?> headers;
    private final byte[] data;
    private final boolean roxyMode;

    public Response(int status, Map<String, ?> headers, byte[] data) {
        this(status, headers, data, false);
    }

    public Response(int status, Map<String, ?> headers, byte[] data, boolean roxyMode) {
        this.status = status;
        this.headers = headers;
        this.data = data;
        this.roxyMode = roxyMode;
    }

    public byte[] getData() {
        return data;
    }

    public String getString() {
        return new String(data, UTF_8);
    }

    public JSONObject getJSONObject() throws JSONException {
        return new JSONObject(getString());
    }

    /**
     * Roxy responses come from a local development server and are not signed.
     */
    public boolean isRoxyMode() {
        return roxyMode;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Response && Arrays.equals(data, ((Response) other).data);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(data);
    }
}
