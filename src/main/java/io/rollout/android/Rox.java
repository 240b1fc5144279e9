/*
 * Singleton entry point that wires the SDK into an Android Application. The private constructor
 * reads manifest settings and, when a key exists, registers device facts as "rox."-prefixed custom
 * properties. It also builds the target-group archive and an optional embedded cache configuration
 * before calling Core.setup. It then takes the client from Core and creates the flag and
 * remote-configuration freeze dispatchers. Finally it binds a lifecycle handler so that returning
 * to the foreground releases UntilForeground freezes and reruns client setup.
 */
package io.rollout.android;

import android.app.Application;
import android.content.Context;

import io.rollout.android.client.ApplicationLifecycleHandler;
import io.rollout.android.client.RoxOptions;
import io.rollout.android.reporting.AndroidDeviceProperties;
import io.rollout.client.Client;
import io.rollout.client.Core;
import io.rollout.client.Freeze;
import io.rollout.configuration.EmbeddedCacheConfiguration;
import io.rollout.experiments.TargetGroupLinkArchiver;
import io.rollout.flags.FlagFreezeDispatcher;
import io.rollout.io.ObjectsArchive;
import io.rollout.properties.CustomProperty;
import io.rollout.remoteconfiguration.RemoteConfigurationFreezeDispatcher;
import io.rollout.reporting.DeviceProperties;

import java.util.Map;

public class Rox {

    private AndroidSettings settings;

    private TargetGroupLinkArchiver targetGroupLinkArchiver;


    private AndroidDeviceProperties deviceProperties;

    private RoxOptions options;

    private Client client;

    private Application application;

    private ApplicationLifecycleHandler lifecycleHandler;

    private FlagFreezeDispatcher flagFreezeDispatcher;

    private RemoteConfigurationFreezeDispatcher remoteConfigurationFreezeDispatcher;


    /**
     * Assigned only by setup; once non-null, later setup calls construct nothing.
     */
    private static Rox instance = null;

    private Rox(final Application application,
                final RoxOptions options) {
        this.application = application;
        this.options = options;

        this.settings = new AndroidSettings(this.application);

        // Without a key the constructor stops here: Core is not set up, client stays null and no
        // lifecycle callbacks are registered. setup still stores the instance, so the SDK stays
        // inactive for the process.
        if (this.settings.getRoxKey() == null)
            return;
        this.deviceProperties = new AndroidDeviceProperties(
                this.settings.getRoxKey(),
                this.application,
                this.options
        );

        // The values are looked up by the string form of each property enum.
        final Map properties = this.deviceProperties.getAllProperties();
        // The IfNotExists call keeps any property already registered under the same name instead
        // of replacing it.
        Core.getCustomPropertiesRepository()
                .addCustomPropertyIfNotExists(new CustomProperty<>(
                        withRoxPrefix(AndroidDeviceProperties.AndroidProperty.OS_VER.toString()),
                        CustomProperty.Type.SEMVER,
                        properties.get(AndroidDeviceProperties.AndroidProperty.OS_VER.toString()))
                );
        Core.getCustomPropertiesRepository()
                .addCustomPropertyIfNotExists(new CustomProperty<>(
                        withRoxPrefix(DeviceProperties.PropertyType.APP_RELEASE.toString()),
                        CustomProperty.Type.SEMVER,
                        properties.get(DeviceProperties.PropertyType.APP_RELEASE.toString()))
                );
        Core.getCustomPropertiesRepository()
                .addCustomPropertyIfNotExists(new CustomProperty<>(
                        withRoxPrefix(DeviceProperties.PropertyType.DISTINCT_ID.toString()),
                        CustomProperty.Type.STRING,
                        properties.get(DeviceProperties.PropertyType.DISTINCT_ID.toString()))
                );
        // The same distinct id value is registered a second time under "rox.internal." plus the
        // distinct id name.
        Core.getCustomPropertiesRepository()
                .addCustomPropertyIfNotExists(new CustomProperty<>(
                        withRoxPrefix("internal." + DeviceProperties.PropertyType.DISTINCT_ID.toString()),
                        CustomProperty.Type.STRING,
                        properties.get(DeviceProperties.PropertyType.DISTINCT_ID.toString()))
                );
        Core.getCustomPropertiesRepository()
                .addCustomPropertyIfNotExists(new CustomProperty<>(
                        withRoxPrefix(DeviceProperties.PropertyType.PLATFORM.toString()),
                        CustomProperty.Type.STRING,
                        properties.get(DeviceProperties.PropertyType.PLATFORM.toString()))
                );
        Core.getCustomPropertiesRepository()
                .addCustomPropertyIfNotExists(new CustomProperty<>(
                        withRoxPrefix(DeviceProperties.PropertyType.LANG.toString()),
                        CustomProperty.Type.STRING,
                        properties.get(DeviceProperties.PropertyType.LANG.toString()))
                );
        Core.getCustomPropertiesRepository()
                .addCustomPropertyIfNotExists(new CustomProperty<>(
                        withRoxPrefix(AndroidDeviceProperties.AndroidProperty.SCREEN_HEIGHT.toString()),
                        CustomProperty.Type.INT,
                        properties.get(AndroidDeviceProperties.AndroidProperty.SCREEN_HEIGHT.toString()))
                );
        Core.getCustomPropertiesRepository()
                .addCustomPropertyIfNotExists(new CustomProperty<>(
                        withRoxPrefix(AndroidDeviceProperties.AndroidProperty.SCREEN_WIDTH.toString()),
                        CustomProperty.Type.INT,
                        properties.get(AndroidDeviceProperties.AndroidProperty.SCREEN_WIDTH.toString()))
                );

        // The archive name scopes this stored data within the app files directory that
        // AndroidSettings returns.
        this.targetGroupLinkArchiver = new TargetGroupLinkArchiver(
                new ObjectsArchive(
                        "io.rollout.targetGroupLinks",
                        this.settings.getWritableCachePath()
                )
        );

        final Context context = application.getApplicationContext();
        final byte[] embeddedConfigurationBytes = new ApplicationBuildConfig(context).getEmbeddedConfiguration();


        // Left null when BuildConfig has no usable embedded configuration, and passed to
        // Core.setup as null.
        EmbeddedCacheConfiguration cacheConfiguration = null;
        if (embeddedConfigurationBytes != null) {
            cacheConfiguration = new EmbeddedCacheConfiguration(
                    embeddedConfigurationBytes, new ObjectsArchive(
                    "io.rollout.configuration",
                    this.settings.getWritableCachePath()
            )
            );
        }


        // Runs after the custom properties and archives exist and before Core.getInstance, which
        // supplies the client used below.
        Core.setup(
                this.settings,
                this.options,
                this.deviceProperties,
                this.targetGroupLinkArchiver,
                cacheConfiguration
        );

        this.client = Core.getInstance().getClient();


        // Initialize freeze dispatchers
        this.flagFreezeDispatcher = new FlagFreezeDispatcher(
                Core.getVariantsPubsub(),
                this.options.getFreeze()
        );
        this.remoteConfigurationFreezeDispatcher = new RemoteConfigurationFreezeDispatcher(
                Core.getRemoteConfigurationPubsub(),
                this.options.getFreeze()
        );

        // If a freeze is configured, dispatch it once
        if (this.options.getFreeze() != null) {
            // Each dispatcher is sent the client's current flags or remote configurations once, at
            // construction.
            this.flagFreezeDispatcher.dispatch(this.client.getFlags(null));
            this.remoteConfigurationFreezeDispatcher.dispatch(this.client.getRemoteConfigurations(null));
        }

        // Bind to application lifecycle
        this.lifecycleHandler = new ApplicationLifecycleHandler(new ApplicationLifecycleHandler.Events() {
            @Override
            public void onForegroundEvent() {
                // The handler is created only after client is assigned, but still skips its work
                // if Core returned no client.
                if (Rox.this.client != null) {
                    // Releases only UntilForeground freezes, then calls setup(false) on the
                    // client.
                    Rox.this.client.unfreeze(null, Freeze.UntilForeground);
                    Rox.this.client.setup(false);
                }
            }

            @Override
            public void onBackgroudEvent() {
            }
        });

        // The same handler is registered as both activity lifecycle and component callbacks.
        this.application.registerActivityLifecycleCallbacks(this.lifecycleHandler);
        this.application.registerComponentCallbacks(this.lifecycleHandler);
    }

    /**
     * Setup method with default options. Only the first call has an effect.
     *
     * @param application The <code>Application</code> object
     */
    public static void setup(Application application) {
        // Default options set a silent verbose level; they are built on every call even when an
        // instance already exists.
        RoxOptions.Builder builder = new RoxOptions.Builder();
        builder.withVerboseLevel(RoxOptions.VerboseLevel.VERBOSE_LEVEL_SILENT);
        RoxOptions options = builder.build();
        if (instance == null) {
            instance = new Rox(application, options);
        }
    }

    private static String withRoxPrefix(final String propertyName) {
        // For example, "internal.x" becomes "rox.internal.x".
        return "rox." + propertyName;
    }
}
