/*
 * Computes the BUID value and keeps it current: the constructor subscribes to flag-added,
 * remote-variable-added and custom-property-added notifications, each of which triggers refresh,
 * and then computes the value once. refresh joins the selected device property values with JSON
 * arrays of the known flags, custom properties and remote variables, and hashes the result.
 * getQueryStringParts exposes the same inputs plus the cached value, while toString returns just
 * the value.
 */
package io.rollout.configuration;

import io.rollout.android.Utils;
import io.rollout.android.reporting.AndroidDeviceProperties;
import io.rollout.client.Settings;
import io.rollout.events.Pubsub;
import io.rollout.flags.BaseVariant;
import io.rollout.flags.FeatureFlagsRepository;
import io.rollout.flags.FlagSerializer;
import io.rollout.logging.Logging;
import io.rollout.properties.CustomPropertiesRepository;
import io.rollout.properties.CustomProperty;
import io.rollout.remoteconfiguration.RemoteConfigurationBase;
import io.rollout.remoteconfiguration.RemoteConfigurationRepository;
import io.rollout.reporting.DeviceProperties;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the BUID string: the Utils.hash of device properties and of the name-sorted flags, custom
 * properties and remote variables. It is recomputed whenever one of these is added.
 */
public class BUID {

    /**
     * Order matters: refresh reads device values in this order and getQueryStringParts lists these
     * names in this order, so reordering changes the hash and the reported generator list.
     */
    private static DeviceProperties.PropertyType[] generators = new DeviceProperties.PropertyType[] {
            DeviceProperties.PropertyType.PLATFORM,
            DeviceProperties.PropertyType.APP_KEY,
            DeviceProperties.PropertyType.LIB,
            DeviceProperties.PropertyType.API,
            DeviceProperties.PropertyType.FEATURE_FLAGS,
            DeviceProperties.PropertyType.CUSTOM_PROPERTIES,
            DeviceProperties.PropertyType.REMOTE_VARIABLES
    };

    private final DeviceProperties deviceProperties;
    private final FeatureFlagsRepository featureFlagsRepository;
    private final CustomPropertiesRepository customPropertiesRepository;
    private final RemoteConfigurationRepository remoteConfigurationRepository;

    /**
     * Set by the refresh at the end of the constructor and replaced on each add notification; both
     * toString and getQueryStringParts return this cached value rather than recomputing.
     */
    private String buid;

    public BUID(
            DeviceProperties deviceProperties,
            FeatureFlagsRepository featureFlagsRepository,
            CustomPropertiesRepository customPropertiesRepository,
            RemoteConfigurationRepository remoteConfigurationRepository,
            Settings settings,
            Pubsub<BaseVariant> flagAddedPubsub,
            Pubsub<RemoteConfigurationBase> remoteVariableAddedPubsub)
    {
        this.deviceProperties = deviceProperties;
        this.featureFlagsRepository = featureFlagsRepository;
        this.customPropertiesRepository = customPropertiesRepository;
        this.remoteConfigurationRepository = remoteConfigurationRepository;

        // The listeners ignore the event payload and recompute from the repositories, so any add,
        // whatever its item, yields a fresh value.
        flagAddedPubsub.addListener("io.rollout.flags.flagAddedEvent",
                new Pubsub.Listener() {
                    @Override
                    public void onEventReceived(String eventName, Object object) {
                        refresh();
                    }
                }
        );

        remoteVariableAddedPubsub.addListener("io.rollout.remoteVariables.remoteVariableAddedEvent",
            new Pubsub.Listener() {
            @Override
            public void onEventReceived(String eventName, Object object) {
                refresh();
            }
        }
        );

        this.customPropertiesRepository.subscribeToPropertyAdded(new CustomPropertiesRepository.Listener() {
            @Override
            public void propertyAdded() {
                refresh();
            }
        });

        // Runs after the subscriptions so the value is set once construction returns, even if no
        // add event ever fires.
        this.refresh();
    }

    private String remoteVariablesJson() {
        ArrayList<RemoteConfigurationBase> remoteVariables = new ArrayList<>(this.remoteConfigurationRepository.getAllRemoteVariables().values());
        // Sorting by name makes the JSON, and so the hash, independent of the repository's
        // iteration order.
        Collections.sort(remoteVariables, new Comparator<RemoteConfigurationBase>() {
            @Override
            public int compare(RemoteConfigurationBase o1, RemoteConfigurationBase o2) {
                return o1.getName().compareTo(o2.getName());
            }
        });

        JSONArray arr = new JSONArray();

        try {
            for (RemoteConfigurationBase b : remoteVariables) {
                JSONObject obj = new JSONObject();
                obj.put("name", b.getName());
                // With org.json a null put removes the key, so each entry ends up holding only its
                // name.
                obj.put("type", null);
                arr.put(obj);
            }

        } catch (JSONException e) {
            Logging.getLogger().isDebugLevel();
        }

        return arr.toString();
    }

    private String customPropertiesJson() {
        ArrayList<CustomProperty> customProperties = new ArrayList<>(this.customPropertiesRepository.getAllProperties().values());
        Collections.sort(customProperties, new Comparator<CustomProperty>() {
            @Override
            public int compare(CustomProperty o1, CustomProperty o2) {
                return o1.getName().compareTo(o2.getName());
            }
        });

        JSONArray arr = new JSONArray();
        try {
            for (CustomProperty prop : customProperties) {
                JSONObject obj = new JSONObject();
                obj.put("name", prop.getName());
                // Each entry records the name, the type's string form and the external type; a
                // null external type would leave that key out.
                obj.put("type", prop.getType().toString());
                obj.put("externalType", prop.getExternalType());
                arr.put(obj);
            }
        } catch (JSONException e) {
            Logging.getLogger().isDebugLevel();
        }

        return arr.toString();
    }

    /**
     * Builds a map keyed by property-type names: the three JSON arrays are regenerated now, the
     * generator names are joined with commas, and the value itself is the cached one. For example,
     * with the generators above the list value is the seven type names separated by commas in
     * array order.
     */
    public Map<String, String> getQueryStringParts() {
        Map<String, String> parts = new HashMap<>();
        parts.put(DeviceProperties.PropertyType.FEATURE_FLAGS.toString(), this.featureFlagsJson());
        parts.put(DeviceProperties.PropertyType.REMOTE_VARIABLES.toString(), this.remoteVariablesJson());
        parts.put(DeviceProperties.PropertyType.CUSTOM_PROPERTIES.toString(), this.customPropertiesJson());

        ArrayList<String> generatorNames = new ArrayList<>();
        for (DeviceProperties.PropertyType type : generators) {
            generatorNames.add(type.toString());
        }

        parts.put(DeviceProperties.PropertyType.buidGeneratorsList.toString(), Utils.join(",", generatorNames));
        parts.put(DeviceProperties.PropertyType.BUID.toString(), this.buid);
        return parts;
    }

    @Override
    public String toString() {
        return this.buid;
    }

    private void refresh() {
        // This cast requires the device properties to be the Android implementation.
        Map<String, String> propMap = ((AndroidDeviceProperties)this.deviceProperties).getAllProperties();
        ArrayList<String> values = new ArrayList<>();
        DeviceProperties.PropertyType[] types = generators;

        for (int i = 0; i < types.length; ++i) {
            String val = propMap.get(types[i].toString());
            // Generators without a device value are skipped, so absent properties shift the
            // remaining values rather than leaving gaps.
            if (val != null) {
                values.add(val);
            }
        }

        values.add(this.featureFlagsJson());
        values.add(this.customPropertiesJson());
        values.add(this.remoteVariablesJson());


        // Example: if only the platform and app key values p and k were found, the hashed string
        // is p|k followed by the flags, custom properties and remote variables arrays, each after
        // another pipe.
        String joined = Utils.join("|", values);

        this.buid = Utils.hash(joined);
    }

    /**
     * Get all of the feature flags and convert them into a json array string
     * to include in the BUID.
     *
     * @return the json array string of all of the known feature flags.
     */
    private String featureFlagsJson() {
        // Flag names are sorted in natural string order, then each flag is looked up again and
        // serialized at its sorted index.
        ArrayList<String> featureFlags = Collections.list(this.featureFlagsRepository.getAllFlags().keys());
        String[] array = featureFlags.toArray(new String[0]);
        Arrays.sort(array);
        JSONArray json = new JSONArray();
        FlagSerializer flagSerializer = new FlagSerializer();

        try {
            for (int i = 0; i < array.length; ++i) {
                json.put(i, flagSerializer.serialize(this.featureFlagsRepository.getFeatureFlagByName(array[i])));
            }
        } catch (JSONException e) {
            Logging.getLogger().isDebugLevel();
        }

        return json.toString();
    }
}
