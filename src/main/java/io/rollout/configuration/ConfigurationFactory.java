package io.rollout.configuration;

import io.rollout.networking.Response;
import io.rollout.security.SignatureVerifier;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns a configuration envelope {"signed_date", "data", "signature"} into a Configuration. The
 * data is the JSON text that was signed; it must name this app's key.
 */
public class ConfigurationFactory {
    private final SignatureVerifier signatureVerifier;
    private final String rolloutKey;

    public ConfigurationFactory(SignatureVerifier signatureVerifier, String rolloutKey) {
        this.signatureVerifier = signatureVerifier;
        this.rolloutKey = rolloutKey;
    }

    /**
     * @throws SecurityException when the signature does not match or the data is another app's.
     */
    public Configuration build(Response response) throws JSONException, ParseException {
        JSONObject envelope = response.getJSONObject();
        String data = envelope.getString("data");
        if (!response.isRoxyMode()) {
            signatureVerifier.verify(data, envelope.optString("signature", null));
        }
        JSONObject dataJson = new JSONObject(data);
        if (!response.isRoxyMode() && !dataJson.optString("application").equals(rolloutKey)) {
            throw new SecurityException("Configuration is not for app key " + rolloutKey);
        }
        return new ConfigurationBuilder().setJsonObject(dataJson, envelope.get("signed_date")).build();
    }
}
