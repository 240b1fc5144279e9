/*
 * Base holder for client options shared by subclasses: a fetch interval plus the
 * configuration-fetched handler, impression notifier, proxy creator and roxy URL given at
 * construction, exposed through getters.
 */
package io.rollout.client;

import java.net.URL;

public abstract class OptionsBase {
    /**
     * Defaults to 60 seconds; protected so subclasses can override it.
     */
    protected long fetchIntervalInSeconds = 60;
    private final ConfigurationFetchedHandler configurationFetchedHandler;
    private final ImpressionNotifier impressionNotifier;
    private final ProxyCreator proxyCreator;
    private URL roxyUrl;

    protected OptionsBase(final ConfigurationFetchedHandler configurationFetchedHandler,
                          final ImpressionNotifier impressionNotifier,
                          final URL roxyUrl,
                          final ProxyCreator proxyCreator) {
        this.configurationFetchedHandler = configurationFetchedHandler;
        this.impressionNotifier = impressionNotifier;
        this.proxyCreator = proxyCreator;
        this.roxyUrl = roxyUrl;
    }

    public ConfigurationFetchedHandler getConfigurationFetchedHandler() {
        return configurationFetchedHandler;
    }

    /**
     * Only the configuration handler getter is public; this getter and the remaining ones are for
     * subclasses and the package.
     */
    protected ImpressionNotifier getImpressionNotifier() {
        return impressionNotifier;
    }

    protected ProxyCreator getProxyCreator() {
        return proxyCreator;
    }

    protected URL getRoxyURL() {
        return roxyUrl;
    }

    public static abstract class Builder {
    }
}
