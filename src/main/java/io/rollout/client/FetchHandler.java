/*
 * Receives the outcome of one ConfigurationFetcher request for a Client and writes the result back
 * into that client's package-visible state. onFetched stores the configuration, pushes target
 * groups, experiments and remote variables into their setters, then notifies the optional
 * configurationFetchedHandler. onFailure retries a non-Roxy cache fetch that got a 403 or 404
 * against the API URL, and otherwise reports failure. onError reports failure whenever a handler
 * is set.
 */
package io.rollout.client;

import io.rollout.android.AndroidLogger;
import io.rollout.configuration.Configuration;
import io.rollout.configuration.ConfigurationFetcher;
import io.rollout.internal.PresentOptional;
import io.rollout.logging.Logger;
import io.rollout.logging.Logging;
import io.rollout.networking.URLInfo;
import okhttp3.Response;

final class FetchHandler implements ConfigurationFetcher.Handler {

  final Client client;
  final URLInfo info;
  final URLInfo cacheInfo;
  /**
   * cacheInfo and proxyInfo are passed unchanged into any fallback fetch.
   */
  final URLInfo proxyInfo;

  FetchHandler(Client client, URLInfo info, URLInfo cacheInfo, URLInfo proxyInfo) {
    this.client = client;
    this.info = info;
    this.cacheInfo = cacheInfo;
    this.proxyInfo = proxyInfo;
  }

  @Override public final void onError(Throwable throwable, FetcherError result) {
    Logger logger = Logging.getLogger();
    info.getUrl().toString();

    if (client.configurationFetchedHandler != null) {
      // Failure results carry no signed date and always say the data was not from cache.
      FetcherResults fetcherResults = new FetcherResults(FetcherStatus.ErrorFetchedFailed, null, false,
              result);
      client.configurationFetchedHandler.onConfigurationFetched(fetcherResults);
    }
  }

  @Override public final void onFailure(Response response, FetcherError result) {
    // A Roxy failure is not reported to the handler.
    if (this.info.isRoxyMode()) {
      Logger logger = Logging.getLogger();
      response.toString();
      ((AndroidLogger) logger).isDebugLevel();
    } else if (this.info.isFromCache() && (response.code() == 403 || response.code() == 404)) {
      Logger logger = Logging.getLogger();
      response.toString();
      ((AndroidLogger) logger).isDebugLevel();
      URLInfo newCacheURLInfo = client.buildUrlInfo(false, null);
      client.fetchConfiguration(newCacheURLInfo, this.cacheInfo, this.proxyInfo);
    } else {
      Logger logger = Logging.getLogger();
      response.toString();
      ((AndroidLogger) logger).isDebugLevel();

      if (client.configurationFetchedHandler != null) {
        client.configurationFetchedHandler.onConfigurationFetched(new FetcherResults(FetcherStatus.ErrorFetchedFailed, null, false, result));
      }
    }
  }

  @Override public final void onFetched(Configuration configuration, boolean fromCache, FetcherStatus status) {
    // A null configuration fails before any client state is changed.
    if (configuration == null) {
      throw new NullPointerException();
    }
    // After this line the configuration is always present, so the isPresent checks below always
    // pass.
    client.optionalConfiguration = new PresentOptional<>(configuration);
    if (client.optionalConfiguration.isPresent()) {
      // Target groups are set first, then experiments, then remote variables.
      client.targetGroupsRepository.setTargetGroups(
          client.optionalConfiguration.get().getTargetGroups());
    }
    if (client.optionalConfiguration.isPresent()) {
      client.featureFlagsSetter.setForExperiments(
          client.optionalConfiguration.get().getExperiments());
    }
    if (client.optionalConfiguration.isPresent()) {
      client.remoteConfigurationSetter.setForRemoteVariables(
              client.optionalConfiguration.get().getRemoteVariables());
    }

    if (client.configurationFetchedHandler != null) {
      // A successful result carries the configuration's signed date and the fromCache flag and
      // status reported by the fetcher.
      FetcherResults fetcherResults = new FetcherResults(status, configuration.getSignedDate(), fromCache, null);
      client.configurationFetchedHandler.onConfigurationFetched(fetcherResults);
    }
  }
}
