/*
 * Builds a TargetGroupModel from the JSON object given to withJsonObject, taking its condition and
 * _id strings. With no object set, build returns a model whose fields are both null.
 */
package io.rollout.flags.models;

import org.json.JSONException;
import org.json.JSONObject;

public class TargetGroupModelBuilder {
    private JSONObject jsonObject;

    private TargetGroupModel buildTargetGroupModel() throws JSONException {
        // Both keys are checked up front, so a missing one fails with IllegalArgumentException
        // rather than org.json's JSONException.
        if (!jsonObject.has("condition") || !jsonObject.has("_id")) {
            throw new IllegalArgumentException("Target group should have a condition and _id");
        }

        return new TargetGroupModel(jsonObject.getString("condition"), jsonObject.getString("_id"));
    }

    public TargetGroupModel build() throws JSONException {
        if (jsonObject != null) {
            return buildTargetGroupModel();
        } else {
            return new TargetGroupModel(null, null);
        }
    }

    public TargetGroupModelBuilder withJsonObject(JSONObject jsonObject) {
        this.jsonObject = jsonObject;

        return this;
    }
}
