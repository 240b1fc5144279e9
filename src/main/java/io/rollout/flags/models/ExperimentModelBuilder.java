/*
 * Turns a JSON experiment object into an ExperimentModel: withJsonObject stores the object, then
 * build parses it, or returns an all-null model when no object was set. Parsing reads the optional
 * deploymentConfiguration condition, the name of each featureFlags entry, the archived and sticky
 * flags, the optional labels, and the name and _id strings. A missing required key makes org.json
 * throw JSONException.
 */
package io.rollout.flags.models;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExperimentModelBuilder {
    private JSONObject jsonObject;

    private ExperimentModel buildExperimentModel() throws JSONException {
        DeploymentConfiguration deploymentConfiguration = null;
        // If the key is absent, the configuration stays null. If the object is present, it must
        // hold a string condition, or getString throws.
        if (jsonObject.has("deploymentConfiguration")) {
            JSONObject deploymentConfigurationObject = jsonObject.getJSONObject("deploymentConfiguration");

            DeploymentConfigurationBuilder deploymentConfigurationBuilder = new DeploymentConfigurationBuilder();

            deploymentConfigurationBuilder.withCondition(deploymentConfigurationObject.getString("condition"));
            deploymentConfiguration = deploymentConfigurationBuilder.build();
        }

        // One builder is reused for the whole loop; each withName replaces the previous name
        // before build creates a fresh model.
        FeatureFlagModelBuilder featureFlagBuilder = new FeatureFlagModelBuilder();
        JSONArray featureFlagsArray = jsonObject.getJSONArray("featureFlags");
        List<FeatureFlagModel> featureFlags = new ArrayList<FeatureFlagModel>();
        for (int i = 0; i < featureFlagsArray.length(); i++) {
            featureFlagBuilder.withName(((JSONObject) featureFlagsArray.get(i)).getString("name"));

            featureFlags.add(featureFlagBuilder.build());
        }

        boolean archived = jsonObject.getBoolean("archived");
        // A missing sticky counts as false; the has check keeps getBoolean from throwing.
        boolean sticky = jsonObject.has("sticky") && jsonObject.getBoolean("sticky");
        // A HashSet drops duplicate labels, so ["a","a","b"] yields two entries. Without a labels
        // key the set is empty, not null.
        Set<String> labels = new HashSet<String>();

        if (jsonObject.has("labels")) {
            JSONArray labelsArray = jsonObject.getJSONArray("labels");

            for (int i = 0; i < labelsArray.length(); i++) {
                labels.add(labelsArray.getString(i));
            }
        }

        return new ExperimentModel(
                jsonObject.getString("name"),
                deploymentConfiguration,
                featureFlags,
                jsonObject.getString("_id"),
                archived,
                sticky,
                labels);
    }

    public ExperimentModel build() throws JSONException {
        if (jsonObject != null) {
            return buildExperimentModel();
        } else {
            // Placeholder with null name, id, flags and labels, used when withJsonObject was never
            // called or was given null.
            return new ExperimentModel(null, null, null, null, false, false, null);
        }
    }

    public ExperimentModelBuilder withJsonObject(JSONObject jsonObject) {
        this.jsonObject = jsonObject;

        return this;
    }
}
