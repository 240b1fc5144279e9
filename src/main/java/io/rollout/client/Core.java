/*
 * Holds the SDK state for the whole process. The repositories, pubsubs, custom properties and
 * registrar are static and created when the class loads, and setup builds the single Core that
 * wires them into a Client. The constructor picks the newer of the cached and embedded
 * configurations. It builds separate OkHttp clients for configuration fetching and for error
 * reports, then registers internal custom properties. Finally it creates the Client and calls its
 * setup with cached variants. register works on the static registrar at any time, while unfreeze
 * depends on the static client that the constructor creates.
 */
package io.rollout.client;

import io.rollout.analytics.Analytics;
import io.rollout.analytics.AnalyticsFactory;
import io.rollout.android.AndroidLogger;
import io.rollout.android.AndroidSettings;
import io.rollout.android.reporting.AndroidDeviceProperties;
import io.rollout.configuration.BUID;
import io.rollout.configuration.CacheConfiguration;
import io.rollout.configuration.CachedConfigurationLoader;
import io.rollout.configuration.ConfigurationComparator;
import io.rollout.configuration.ConfigurationFactory;
import io.rollout.configuration.ConfigurationFetcher;
import io.rollout.configuration.EmbeddedCacheConfiguration;
import io.rollout.configuration.FlagContainer;
import io.rollout.configuration.Register;
import io.rollout.context.Context;
import io.rollout.events.Pubsub;
import io.rollout.experiments.TargetGroupLinkArchiver;
import io.rollout.flags.BaseVariant;
import io.rollout.flags.FeatureFlagsRepository;
import io.rollout.io.ObjectsArchive;
import io.rollout.logging.Logger;
import io.rollout.logging.Logging;
import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;
import io.rollout.properties.CustomPropertiesRepository;
import io.rollout.properties.CustomProperty;
import io.rollout.remoteconfiguration.RemoteConfigurationBase;
import io.rollout.remoteconfiguration.RemoteConfigurationRepository;
import io.rollout.reporting.DeviceProperties;
import io.rollout.reporting.ErrorReporter;
import io.rollout.security.SignatureVerifier;

import java.net.URL;
import java.security.GeneralSecurityException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class Core {

    private static Core instance;
    /**
     * Static, and assigned only by the constructor. It stays null until setup has got that far.
     */
    protected static Client client;
    private static Pubsub<BaseVariant> variantsPubsub = new Pubsub<>();
    private static Pubsub<RemoteConfigurationBase> remoteConfigurationPubsub = new Pubsub<>();
    /**
     * Each repository is tied to its pubsub, the same pubsub objects that are later passed to BUID
     * and Client.
     */
    private static FeatureFlagsRepository featureFlagsRepository = new FeatureFlagsRepository(variantsPubsub);
    private static RemoteConfigurationRepository remoteConfigurationRepository = new RemoteConfigurationRepository(remoteConfigurationPubsub);
    private static CustomPropertiesRepository customPropertiesRepository = new CustomPropertiesRepository();
    /**
     * The registrar writes registered containers into the same static repositories that the Client
     * reads.
     */
    private static Register registrar = new Register(featureFlagsRepository, remoteConfigurationRepository);

    private final ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);

    private OptionsBase options;
    private Settings settings;
    private DeviceProperties deviceProperties;
    private BUID buid;

    private Core(Settings settings, OptionsBase options, DeviceProperties deviceProperties, final TargetGroupLinkArchiver targetGroupLinkArchive, EmbeddedCacheConfiguration embeddedCacheConfiguration) throws GeneralSecurityException {
        this.options = options;
        this.settings = settings;
        this.deviceProperties = deviceProperties;
        // BUID is built from the same device properties, repositories and pubsubs, and is shared
        // by the URL builder, fetcher and error reporter.
        this.buid = new BUID(this.deviceProperties, featureFlagsRepository, customPropertiesRepository, remoteConfigurationRepository, settings, variantsPubsub, remoteConfigurationPubsub);

        final SignatureVerifier signatureVerifier = new SignatureVerifier();
        final String cachingPath = ((AndroidSettings) this.settings).getWritableCachePath();
        // The cached configuration archive lives in the writable cache path.
        final ObjectsArchive configurationArchive = new ObjectsArchive("io.rollout.configuration", cachingPath);
        final CacheConfiguration cacheConfiguration = new CacheConfiguration(configurationArchive);
        final ConfigurationComparator configurationComparator = new ConfigurationComparator(cacheConfiguration, embeddedCacheConfiguration);
        // The comparator chooses whichever of the cached and embedded configurations is newer as
        // the loader used by the fetcher.
        final CachedConfigurationLoader configurationLoader = configurationComparator.getNewer();
        String rolloutKey = ((AndroidSettings) settings).getRoxKey();
        // Fetched configurations are built with a signature verifier and the app's key.
        final ConfigurationFactory configurationFactory = new ConfigurationFactory(signatureVerifier, rolloutKey);

        // A pool with at most one idle connection kept for one minute, a 10 second read timeout
        // and a 15 second connect timeout.
        ConnectionPool connectionPool = new ConnectionPool(1, 1, TimeUnit.MINUTES);
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectionPool(connectionPool);
        builder.readTimeout(10000, TimeUnit.MILLISECONDS);
        builder.connectTimeout(15000, TimeUnit.MILLISECONDS);
        OkHttpClient httpClient = builder.build();

        // Error reports get their own client and pool with the same limits, so reporting does not
        // share connections with configuration fetches.
        ConnectionPool connectionPoolReport = new ConnectionPool(1, 1, TimeUnit.MINUTES);
        OkHttpClient.Builder builderReport = new OkHttpClient.Builder();
        builderReport.connectionPool(connectionPoolReport);
        builderReport.readTimeout(10000, TimeUnit.MILLISECONDS);
        builderReport.connectTimeout(15000, TimeUnit.MILLISECONDS);
        OkHttpClient httpClientReport = builderReport.build();

        ErrorReporter errorReporter = new ErrorReporter(httpClientReport, this.deviceProperties, buid);
        final ConfigurationFetcher configurationFetcher = new ConfigurationFetcher(this.deviceProperties, buid, configurationFactory, configurationLoader, httpClient, errorReporter);
        // realPlatform is always "Android". customPlatform is the PLATFORM entry, which equals
        // "Android" unless the options set a platform.
        customPropertiesRepository.addCustomProperty(new CustomProperty("rox.internal.realPlatform", CustomProperty.Type.STRING, "Android"));
        // Requires AndroidDeviceProperties, because of the cast.
        customPropertiesRepository.addCustomProperty(new CustomProperty("rox.internal.customPlatform", CustomProperty.Type.STRING, ((AndroidDeviceProperties)deviceProperties).getAllProperties().get(DeviceProperties.PropertyType.PLATFORM.toString())));
        customPropertiesRepository.addCustomProperty(new CustomProperty("rox.internal.appKey", CustomProperty.Type.STRING, ((AndroidSettings) settings).getRoxKey()));

        Logger logger = Logging.getLogger();
        final Analytics analytics = new AnalyticsFactory(logger, this.settings, deviceProperties).createAnalytics();

        client =
                new Client(
                        this.deviceProperties,
                        this.buid,
                        this.settings,
                        configurationFetcher,
                        featureFlagsRepository,
                        customPropertiesRepository,
                        remoteConfigurationRepository,
                        options.getConfigurationFetchedHandler(),
                        targetGroupLinkArchive,
                        variantsPubsub,
                        remoteConfigurationPubsub,
                        options.getImpressionNotifier(),
                        options.getRoxyURL(),
                        analytics,
                        options.getProxyCreator());

        // Unfreezes flags until launch and then starts the first configuration fetch. Errors
        // inside are swallowed by Client.setup.
        client.setup(true);

        Logger l = Logging.getLogger();
        ((AndroidDeviceProperties) this.deviceProperties).getLibVersion();
        ((AndroidDeviceProperties) this.deviceProperties).getApiVersion();
        ((AndroidLogger) l).isDebugLevel();
    }

    public static CustomPropertiesRepository getCustomPropertiesRepository() {
        return customPropertiesRepository;
    }

    public static Context getContext() {
        return null;
    }

    /**
     * Null until a setup call completes without throwing.
     */
    public static Core getInstance() {
        return instance;
    }

    public static Pubsub<RemoteConfigurationBase> getRemoteConfigurationPubsub() {
        return remoteConfigurationPubsub;
    }

    public static Pubsub<BaseVariant> getVariantsPubsub() {
        return variantsPubsub;
    }

    public static void register(String namespace,FlagContainer flagContainer) {
        registrar.handleContainer(namespace, flagContainer);
    }

    public static void setup(Settings settings, OptionsBase options, DeviceProperties deviceProperties, final TargetGroupLinkArchiver targetGroupLinkArchive, EmbeddedCacheConfiguration embeddedCacheConfiguration) {

        // Any call after a successful setup is ignored, even with different arguments.
        if (instance != null) {
            // already configured
            return;
        }

        // Any Throwable is logged and not thrown, and instance stays null, so a later setup call
        // builds a new Core.
        try {
            instance = new Core(settings, options, deviceProperties, targetGroupLinkArchive, embeddedCacheConfiguration);
        } catch (Throwable e) {
            Logging.getLogger().error(e);
        }
    }


    /**
     * Requires a Client created by setup, because it calls the static client directly.
     */
    public static void unfreeze(){
        client.unfreeze(null, Freeze.UntilLaunch);
    }


    public Client getClient() {
        return client;
    }

}
