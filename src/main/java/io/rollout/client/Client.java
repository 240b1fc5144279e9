/*
 * Wires the feature-flag, remote-configuration, experiment and custom-property components around
 * one shared Parser, and starts configuration fetching. The constructor builds the setters and
 * registers parser extensions. setup picks a Roxy, proxied-cache or direct-cache URL and hands it
 * to ConfigurationFetcher together with a FetchHandler. That handler later writes
 * optionalConfiguration, target groups, experiments and remote variables back into the
 * package-visible fields here. It also calls buildUrlInfo and fetchConfiguration to fall back from
 * the cache URL to the API URL. The settings given must be an AndroidSettings, because the
 * constructor casts them.
 */
package io.rollout.client;

import io.rollout.analytics.Analytics;
import io.rollout.android.AndroidSettings;
import io.rollout.com.google.common.base.Optional;
import io.rollout.configuration.BUID;
import io.rollout.configuration.Configuration;
import io.rollout.configuration.ConfigurationFetcher;
import io.rollout.events.Pubsub;
import io.rollout.experiments.TargetGroupLinkArchiver;
import io.rollout.experiments.TargetGroupsRepository;
import io.rollout.experiments.roxx.ExperimentsExtensions;
import io.rollout.flags.BaseVariant;
import io.rollout.flags.FeatureFlagsRepository;
import io.rollout.flags.FeatureFlagsSetter;
import io.rollout.flags.FlagOverrides;
import io.rollout.flags.InternalFlags;
import io.rollout.internal.AbsentOptional;
import io.rollout.io.GhostObjectsArchive;
import io.rollout.io.ObjectsArchive;
import io.rollout.networking.URLBuilder;
import io.rollout.networking.URLInfo;
import io.rollout.properties.CustomPropertiesRepository;
import io.rollout.properties.roxx.PropertiesExtensions;
import io.rollout.remoteconfiguration.RemoteConfigurationBase;
import io.rollout.remoteconfiguration.RemoteConfigurationRepository;
import io.rollout.remoteconfiguration.RemoteConfigurationSetter;
import io.rollout.reporting.DeviceProperties;
import io.rollout.roxx.Parser;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;

public class Client {

  /**
   * Stays absent until FetchHandler.onFetched stores a fetched configuration.
   */
  Optional<Configuration> optionalConfiguration = AbsentOptional.absent();
  private BUID buid;
  DeviceProperties deviceProperties;

  Settings settings;

  private URLBuilder urlBuilder;
  private ConfigurationFetcher configurationFetcher;
  private CustomPropertiesRepository customPropertiesRepository;
  /**
   * May be null. FetchHandler checks it before every notification.
   */
  ConfigurationFetchedHandler configurationFetchedHandler;

  /**
   * When set, buildUrlInfo returns a Roxy URL whatever its arguments are.
   */
  private URL roxyUrl;
  private ProxyCreator proxyCreator;
  TargetGroupsRepository targetGroupsRepository;
  protected FeatureFlagsRepository featureFlagsRepository;
  private Parser parser;
  private final TargetGroupLinkArchiver targetGroupLinkArchiver;

  protected FeatureFlagsSetter featureFlagsSetter;
  private PropertiesExtensions propertiesExtensions;
  private ExperimentsExtensions experimentsExtensions;
  private RemoteConfigurationRepository remoteConfigurationRepository;
  RemoteConfigurationSetter remoteConfigurationSetter;

  public Client(
          DeviceProperties deviceProperties, BUID buid, final Settings settings,
          ConfigurationFetcher configurationFetcher,
          FeatureFlagsRepository featureFlagsRepository,
          CustomPropertiesRepository customPropertiesRepository,
          RemoteConfigurationRepository remoteConfigurationRepository,
          ConfigurationFetchedHandler configurationFetchedHandler,
          TargetGroupLinkArchiver targetGroupLinkArchiver,
          Pubsub<BaseVariant> variantsPubsub,
          Pubsub<RemoteConfigurationBase> remoteConfigurationPubsub,
          ImpressionNotifier impressionNotifier,
          URL roxyUrl, Analytics analytics, ProxyCreator proxyCreator) {
    this.buid = buid;
    this.deviceProperties = deviceProperties;
    this.settings = settings;
    // The settings must be an AndroidSettings here, because the cast throws otherwise.
    this.urlBuilder = new URLBuilder(buid, deviceProperties, ((AndroidSettings) settings).getRolloutEnvironment());
    this.configurationFetcher = configurationFetcher;
    this.customPropertiesRepository = customPropertiesRepository;
    this.configurationFetchedHandler = configurationFetchedHandler;
    this.roxyUrl = roxyUrl;
    this.proxyCreator = proxyCreator;

    this.targetGroupsRepository = new TargetGroupsRepository();
    this.featureFlagsRepository = featureFlagsRepository;
    this.parser = new Parser();
    this.targetGroupLinkArchiver = targetGroupLinkArchiver;
    String writableCachePath = ((AndroidSettings) this.settings).getWritableCachePath();
    InternalFlags internalFlags = new InternalFlags();
    // The final flag tells the notifier whether a Roxy URL is configured.
    MergedImpressionNotifier mergedImpressionNotifier =
            new MergedImpressionNotifier(impressionNotifier, deviceProperties, analytics, internalFlags, this.roxyUrl != null, customPropertiesRepository);
    // Overrides are stored under "io.rollout.overrides" in the writable cache path when there is
    // one. Without that path, a GhostObjectsArchive is used instead.
    this.featureFlagsSetter =
            new FeatureFlagsSetter(this.featureFlagsRepository,
                    new FlagOverrides(writableCachePath != null ?
                            new io.rollout.io.ObjectsArchive("io.rollout.overrides",
                                    writableCachePath) :
                            new GhostObjectsArchive(), featureFlagsRepository),
                    this.parser, variantsPubsub, mergedImpressionNotifier);
    // internalFlags is given to the notifier, and the notifier is given to the setter. So the
    // setter can only be handed back to internalFlags after both exist.
    internalFlags.setFeatureFlagsSetter(featureFlagsSetter);
    // Both extension sets register on the same parser instance that the flag and
    // remote-configuration setters were given.
    this.propertiesExtensions = new PropertiesExtensions(parser, this.customPropertiesRepository);
    this.propertiesExtensions.extend();
    this.experimentsExtensions =
            new ExperimentsExtensions(parser, this.targetGroupsRepository,
                    this.targetGroupLinkArchiver, this.featureFlagsRepository,  featureFlagsSetter);
    this.experimentsExtensions.extend();
    // Seeds the setter with an empty experiment list before any configuration has been fetched.
    featureFlagsSetter.setForExperiments(new ArrayList<>());
    this.remoteConfigurationRepository = remoteConfigurationRepository;
    this.remoteConfigurationSetter =
            new RemoteConfigurationSetter(remoteConfigurationRepository, parser, remoteConfigurationPubsub);
  }

  public Collection<BaseVariant> getFlags(String namespace) {
    return featureFlagsRepository.getFlagsForNamespace(namespace);
  }

  public Collection<RemoteConfigurationBase> getRemoteConfigurations(String namespace) {
      return remoteConfigurationRepository.getRemoteVariablesForNamespace(namespace);
  }

  /**
   * The SDK initialization, will fetch and download the configuration from the server.
   * @param withCachedVariant whether to unfreeze the flags until launch before fetching.
   */
  public void setup(boolean withCachedVariant) {
    try {
      if (withCachedVariant) {
        // Uses a null namespace, the same call that Core.unfreeze makes.
        unfreeze(null, Freeze.UntilLaunch);
      }
      URLInfo cacheURLInfo = buildUrlInfo(true, null);
      // In Roxy mode a single fetch runs with no separate real-cache or proxy info, and the
      // handler gets nulls for both.
      if (cacheURLInfo.isRoxyMode()) {
        configurationFetcher.fetch(
                cacheURLInfo,
                null,
                null,
                new FetchHandler(this, cacheURLInfo, null, null));
      } else {
        URLInfo fetcherCacheURLInfo = cacheURLInfo;
        URLInfo proxyCacheURLInfo = null;
        if (proxyCreator != null) {
          try {
            // The proxy creator receives the full GET URL, the cache path with only its first "/"
            // removed (for example "/a/b" becomes "a/b"), and the distinct id.
            URL urlToProxy =
                    configurationFetcher.createGetUrlWithParams(cacheURLInfo).url();
            String distinctId = cacheURLInfo.getParameters().get(DeviceProperties.PropertyType.DISTINCT_ID.toString());
            String cacheUrlPath = cacheURLInfo.getPath().replaceFirst("/", "");
            URL proxiedUrl =
                    new URL(proxyCreator.onProxyCreation(urlToProxy.toString(), cacheUrlPath, distinctId));
            // On success the proxied URL is both the URL fetched and the proxy info. Any exception
            // leaves the direct cache URL to be fetched with a null proxy info.
            fetcherCacheURLInfo =
              buildUrlInfo(true /* needs cache */, proxiedUrl);
            proxyCacheURLInfo = fetcherCacheURLInfo;
          } catch (Exception e) {
            // proxy creation failed; the direct cache URL is fetched instead
          }
        }
        // The second argument is always the direct cache URL, even when a proxied one is fetched.
        fetchConfiguration(fetcherCacheURLInfo, cacheURLInfo, proxyCacheURLInfo);
      }
    } catch (Exception e) {
      // setup errors are swallowed
    }
  }

  /**
   * Unfreezes the flags and remote variables of the given namespace.
   */
  public void unfreeze(String namespace, Freeze until) {
    featureFlagsSetter.unfreezeFlags(this.featureFlagsRepository.getFlagsForNamespace(namespace), until);
    remoteConfigurationSetter.unfreezeRemoteVariables(remoteConfigurationRepository.getRemoteVariablesForNamespace(namespace));
  }

  /**
   * Each call creates a new FetchHandler that keeps all three infos, so a failure can start a
   * fallback fetch with the same real-cache and proxy infos.
   */
  final void fetchConfiguration(
          URLInfo fetcherCacheUrlInfo,
          URLInfo realCacheUrlInfo,
          URLInfo proxyCacheUrlInfo) {
    configurationFetcher.fetch(fetcherCacheUrlInfo,
      realCacheUrlInfo,
      proxyCacheUrlInfo,
      new FetchHandler(this, fetcherCacheUrlInfo, realCacheUrlInfo,proxyCacheUrlInfo));
  }

  /**
   * Checks in this order: a Roxy URL first, then withCache false gives the API URL, then a proxy
   * URL, and finally the caching URL. For example, with no Roxy URL, withCache false and a
   * non-null proxyUrl, the API URL is returned and the proxy is ignored.
   */
  final URLInfo buildUrlInfo(boolean withCache, URL proxyUrl) {
    return this.roxyUrl != null ? this.urlBuilder.buildForRoxy(this.roxyUrl)
        : !withCache ? this.urlBuilder.buildForAPI()
            : proxyUrl != null ? URLInfo.fromProxyURL(proxyUrl, "", null)
                : this.urlBuilder.buildForCaching();
  }

}
