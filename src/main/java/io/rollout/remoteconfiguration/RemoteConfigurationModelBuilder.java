/*
 * Builds a RemoteConfigurationModel from one JSON object; withJsonObject must be called before
 * build.
 */
package io.rollout.remoteconfiguration;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads one remoteVariables element: {"name", "condition"}.
 */
public class RemoteConfigurationModelBuilder {
    private JSONObject jsonObject;

    public RemoteConfigurationModelBuilder withJsonObject(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
        return this;
    }

    public RemoteConfigurationModel build() throws JSONException {
        // getString throws JSONException when "name" or "condition" is absent, so a malformed
        // element fails the build.
        return new RemoteConfigurationModel(jsonObject.getString("name"), jsonObject.getString("condition"));
    }
}
