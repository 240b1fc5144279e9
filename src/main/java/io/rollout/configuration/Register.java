/*
 * Registers the public fields of a FlagContainer with the feature-flag and remote-configuration
 * repositories under names built from a namespace. Each namespace may be registered once. Fields
 * typed as BaseVariant or BaseEnumVariant go to the flag repository, and fields typed as
 * RemoteConfigurationBase go to the remote-variable repository.
 */
package io.rollout.configuration;

import io.rollout.flags.BaseEnumVariant;
import io.rollout.flags.BaseVariant;
import io.rollout.flags.FeatureFlagsRepository;
import io.rollout.logging.Logging;
import io.rollout.remoteconfiguration.RemoteConfigurationBase;
import io.rollout.remoteconfiguration.RemoteConfigurationRepository;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

public class Register {
    private FeatureFlagsRepository featureFlagsRepository;
    private RemoteConfigurationRepository remoteConfigurationRepository;
    private Set<String> registeredNamespaces;

    public Register(FeatureFlagsRepository featureFlagsRepository, RemoteConfigurationRepository remoteConfigurationRepository) {
            this.featureFlagsRepository = featureFlagsRepository;
            this.remoteConfigurationRepository = remoteConfigurationRepository;

        registeredNamespaces = new HashSet<String>();
    }

    @SuppressWarnings("unchecked")
    public void handleContainer(String namespace, FlagContainer container) {
        // getFields returns only public fields, inherited ones included, so non-public fields of a
        // container are never registered.
        Field[] fields = container.getClass().getFields();

        if (namespace == null) {
            throw new IllegalArgumentException("A namespace cannot be null.");
        }

        // The check and the add happen under one lock so two threads cannot both register the same
        // namespace. The namespace is recorded before any field is processed, so it stays taken
        // even if processing fails below.
        synchronized (registeredNamespaces) {
            if (registeredNamespaces.contains(namespace)) {
                throw new IllegalArgumentException("A container with the given namesapce ('" + namespace+ "') has already been registered.");
            }

            registeredNamespaces.add(namespace);
        }

        try {
            BaseVariant flag;
            RemoteConfigurationBase remoteVariable;

            // The three type checks are independent rather than else-if, so a field whose type
            // passes more than one check is added once per match.
            for (Field field : fields) {
                String fieldName = field.getName();

                if (BaseVariant.class.isAssignableFrom(field.getType())) {
                    // With namespace "ui" and field "button" the name is "ui.button"; an empty
                    // namespace gives just "button".
                    final String fullName = !namespace.equalsIgnoreCase("") ?
                            String.format("%s.%s", namespace, fieldName) : fieldName;
                    flag = (BaseVariant) field.get(container);
                    featureFlagsRepository.addFeatureFlag(flag, fullName);
                }

                if (RemoteConfigurationBase.class.isAssignableFrom(field.getType())) {
                    final String fullName = !namespace.equalsIgnoreCase("") ?
                            String.format("%s.%s", namespace, fieldName) : fieldName;
                    remoteVariable = (RemoteConfigurationBase) field.get(container);
                    remoteConfigurationRepository.addRemoteVariable(remoteVariable, fullName);
                }

                if (BaseEnumVariant.class.isAssignableFrom(field.getType())) {
                    String flagName = namespace.equalsIgnoreCase("") ? fieldName : String.format("%s.%s", namespace, fieldName);
                    BaseEnumVariant enumFlag = (BaseEnumVariant) field.get(container);
                    // Enum flags are registered through their underlying raw variant.
                    flag = enumFlag.getRawVariant();
                    featureFlagsRepository.addFeatureFlag(flag, flagName);
                }
            }
        } catch (Exception e) {
            Logging.getLogger().log("Error while handling Rollout Container.");
            Logging.getLogger().error(e);
        }
    }
}
