/*
 * Chooses which of two cached configuration loaders holds the newer configuration, by loading both
 * and comparing the signed_date field in their JSON.
 */
package io.rollout.configuration;

import io.rollout.android.Utils;
import io.rollout.logging.Logging;
import io.rollout.networking.Response;

import java.util.Date;

import org.json.JSONObject;

public class ConfigurationComparator {
    private final CachedConfigurationLoader first;
    private final CachedConfigurationLoader second;

    public ConfigurationComparator(CachedConfigurationLoader first, CachedConfigurationLoader second) {
        this.first = first;
        this.second = second;
    }

    public CachedConfigurationLoader getNewer() {
        // With one null loader the other is returned, and if both are null the result is null.
        if (this.first == null || this.second == null) {
            if (this.first != null) {
                return this.first;
            } else {
                return this.second;
            }
        } else {
            Response firstResponse = this.first.load();
            Response secondResponse = this.second.load();
            // Both responses are parsed as JSON objects; a missing or unparseable signed_date
            // lands in the catch, which prefers the first loader.
            if (firstResponse != null && secondResponse != null) {
                try {
                    JSONObject firstJson = new JSONObject(firstResponse.getString());
                    JSONObject secondJson = new JSONObject(secondResponse.getString());
                    String signedDateFirstString = firstJson.getString("signed_date");
                    String signedDateSecondString = secondJson.getString("signed_date");
                    Date signedDateFirst = Utils.utcStringToDate(signedDateFirstString);
                    Date signedDateSecond = Utils.utcStringToDate(signedDateSecondString);
                    // Strictly later wins; on equal dates the second loader is returned, so two
                    // identical signed dates give second.
                    return signedDateFirst.after(signedDateSecond) ? this.first : this.second;
                } catch (Exception e) {
                    Logging.getLogger().isDebugLevel();
                    return this.first;
                }
            } else {
                // If only one load returned data, that loader wins; if neither did, the second is
                // returned.
                return firstResponse != null ? this.first : this.second;
            }
        }
    }
}
