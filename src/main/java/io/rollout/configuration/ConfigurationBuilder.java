/*
 * Turns a configuration JSON object and its signed date into a LocalConfiguration: setJsonObject
 * stores both, then build parses the date and converts the remote variables, experiments and
 * target groups arrays into model lists, using one reused builder per kind.
 */
package io.rollout.configuration;

import io.rollout.android.Utils;
import io.rollout.flags.models.ExperimentModel;
import io.rollout.flags.models.ExperimentModelBuilder;
import io.rollout.flags.models.TargetGroupModel;
import io.rollout.flags.models.TargetGroupModelBuilder;
import io.rollout.remoteconfiguration.RemoteConfigurationModel;
import io.rollout.remoteconfiguration.RemoteConfigurationModelBuilder;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigurationBuilder {
    private JSONObject json;
    /**
     * Declared as Object so build can check the type; anything other than a String, including
     * null, makes build fail.
     */
    private Object signedDate;

    private List<ExperimentModel> experiments;
    private List<TargetGroupModel> targetGroups;
    private List<RemoteConfigurationModel> remoteVariables;

    /**
     * setJsonObject must be called first; without it the date is null and build throws
     * JSONException.
     */
    public LocalConfiguration build() throws JSONException, ParseException {

        // Get date
        if (this.signedDate instanceof String) {
            Date signed_date = Utils.utcStringToDate((String) this.signedDate);

            // Get settings
            JSONObject json = this.json != null ? this.json : new JSONObject((String) null);

            // All three arrays are required: getJSONArray throws JSONException when a key is
            // missing or not an array, and each element must be a JSON object or the cast fails.
            JSONArray experimentsJson = json.getJSONArray("experiments");
            JSONArray targetGroupsJson = json.getJSONArray("targetGroups");
            JSONArray remoteVariablesJson = json.getJSONArray("remoteVariables");

            ExperimentModelBuilder experimentBuilder = new ExperimentModelBuilder();
            TargetGroupModelBuilder targetGroupBuilder = new TargetGroupModelBuilder();
            RemoteConfigurationModelBuilder remoteVariableBuilder = new RemoteConfigurationModelBuilder();

            // Fresh lists on every call, so calling build again does not append to an earlier
            // result.
            this.experiments = new ArrayList<>();
            this.targetGroups = new ArrayList<>();
            this.remoteVariables = new ArrayList<>();

            // Each builder is fed the next element before every build, so the list gets one model
            // per element; for example two remote variables give a list of two models.
            for (int i = 0; i < remoteVariablesJson.length(); i++) {
                remoteVariableBuilder.withJsonObject((JSONObject) remoteVariablesJson.get(i));
                RemoteConfigurationModel remoteVariableModel = remoteVariableBuilder.build();
                this.remoteVariables.add(remoteVariableModel);
            }

            for (int i = 0; i < experimentsJson.length(); i++) {
                experimentBuilder.withJsonObject((JSONObject) experimentsJson.get(i));
                ExperimentModel experimentModel = experimentBuilder.build();
                this.experiments.add(experimentModel);
            }

            for (int i = 0; i < targetGroupsJson.length(); i++) {
                targetGroupBuilder.withJsonObject((JSONObject) targetGroupsJson.get(i));
                TargetGroupModel targetGroupModel = targetGroupBuilder.build();
                this.targetGroups.add(targetGroupModel);
            }

            return new LocalConfiguration(this.experiments, this.targetGroups, this.remoteVariables, signed_date);
        } else {
            throw new JSONException("signature date is expected to be a string");
        }
    }

    public ConfigurationBuilder setJsonObject(JSONObject json, Object date) {
        this.json = json;
        this.signedDate = date;
        return this;
    }
}
