/*
 * Loads a configuration and then fetches a fresh one over HTTP, reporting every outcome through a
 * Handler rather than by throwing. On the first call only, fetch replays the cached response from
 * the loader as a Configuration, marked as coming from embedded data or local storage. It then
 * builds a GET URL with query parameters and enqueues an asynchronous OkHttp call. A
 * ResponseCallback reads the package-visible factory, loader and error reporter to deliver the
 * network result to the same handler. The cacheLoadPending flag is per instance, so each fetcher
 * replays its cache once.
 */
package io.rollout.configuration;

import io.rollout.client.FetcherError;
import io.rollout.client.FetcherStatus;
import io.rollout.logging.Logging;
import io.rollout.networking.Response;
import io.rollout.networking.URLInfo;
import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import io.rollout.reporting.DeviceProperties;
import io.rollout.reporting.ErrorReporter;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

public class ConfigurationFetcher {
    private BUID buid;
    ConfigurationFactory configurationFactory;
    private OkHttpClient httpClient;
    CachedConfigurationLoader cachedConfigurationLoader;
    ErrorReporter errorReporter;
    private boolean cacheLoadPending = true;

    public ConfigurationFetcher(DeviceProperties deviceProperties, BUID buid, ConfigurationFactory configurationFactory,
            CachedConfigurationLoader cachedConfigurationLoader, OkHttpClient httpClient, ErrorReporter errorReporter) {

        this.buid = buid;
        this.configurationFactory = configurationFactory;
        this.cachedConfigurationLoader = cachedConfigurationLoader;
        this.httpClient = httpClient;
        this.errorReporter = errorReporter;
    }

    public URL createGetUrl(URLInfo urlInfo) throws MalformedURLException {
        return new URL(urlInfo.getUrl().toString() + urlInfo.getPath());
    }

    /**
     * Re-parses the joined URL as an OkHttp HttpUrl so its builder can append and percent-encode
     * each parameter; a null parameter map yields the bare URL.
     */
    public HttpUrl createGetUrlWithParams(URLInfo urlInfo) throws MalformedURLException {
        final URL getUrl = createGetUrl(urlInfo);
        final HttpUrl httpUrl = HttpUrl.parse(getUrl.toString());
        final HttpUrl.Builder builder = httpUrl.newBuilder();

        Map<String, String> params = urlInfo.getParameters();

        if (params != null) {
            for (String key : params.keySet()) {
                builder.addQueryParameter(key, params.get(key));
            }
        }

        return builder.build();
    }

    public void fetch(final URLInfo urlInfo, URLInfo cacheMissUrlInfo, final URLInfo proxyMissUrlInfo, final Handler handler) {
        try {
            if (cacheLoadPending) {
                // Cleared before load is attempted, so a failing or empty cache load is still not
                // retried on later fetches.
                cacheLoadPending = false;

                final Response localConfigTaskResponse = cachedConfigurationLoader.load();

                if (localConfigTaskResponse != null) {
                    final Configuration configuration;
                    configuration = configurationFactory.build(localConfigTaskResponse);
                    // Cached data is reported with isChanged false; the status reflects whether
                    // the loader is the embedded variant.
                    handler.onFetched(configuration, false,
                            cachedConfigurationLoader instanceof EmbeddedCacheConfiguration ? FetcherStatus.AppliedFromEmbedded : FetcherStatus.AppliedFromLocalStorage);
                }
            }
        } catch (Exception ex) {
            // A failure here is logged and reported, but the network fetch below still runs; it is
            // skipped only when reporting the error itself throws.
            try {
                Logging.getLogger().log(ex.getMessage());
                handler.onError(ex, FetcherError.Unknown);
            } catch (Exception e) {
                handler.onError(e, FetcherError.Unknown);
                return;
            }
        }

        try {
            Logging.getLogger().logDebug(String.format("Fetch configuration by url '%s', Buid '%s'.",
                    urlInfo.getUrl().toString(), buid.toString()));

            final Map<String, String> fetchQueryParams = urlInfo.getParameters();

            // Cache-miss and proxy-miss URLs are added as parameters only when this URL info is
            // not marked as served from cache, keyed by their property type names.
            if (!urlInfo.isFromCache()) {
                if (cacheMissUrlInfo != null) {
                    final URL cacheMissGetUrl = createGetUrl(cacheMissUrlInfo);
                    fetchQueryParams.put(DeviceProperties.PropertyType.CACHE_MISS_URL.toString(), cacheMissGetUrl.toString());
                }

                if (proxyMissUrlInfo != null) {
                    final URL proxyCacheMissGetUrl = createGetUrl(proxyMissUrlInfo);
                    fetchQueryParams.put(DeviceProperties.PropertyType.PROXY_CACHE_MISS_URL.toString(), proxyCacheMissGetUrl.toString());
                }
            }

            final HttpUrl fetchGetUrlWithParams = createGetUrlWithParams(urlInfo);

            final Request request = new Request.Builder()
                    .method("GET", null)
                    .url(fetchGetUrlWithParams)
                    .build();

            final Call call = httpClient.newCall(request);
            // Returns at once; the result arrives later on an OkHttp thread through
            // ResponseCallback.
            call.enqueue(new ResponseCallback(this, urlInfo, handler));
        } catch (Exception e) {
            // URL building or parameter errors before the call is enqueued are reported as
            // Unknown.
            handler.onError(e, FetcherError.Unknown);
        }
    }

    /**
     * onError carries exceptions, onFailure carries non-successful HTTP responses, and onFetched
     * carries a built configuration with whether it changed and where it came from.
     */
    public interface Handler {
        void onError(Throwable error, FetcherError errorType);

        void onFailure(okhttp3.Response response, FetcherError fetcherError);

        void onFetched(Configuration configuration, boolean isChanged, FetcherStatus status);
    }
}
