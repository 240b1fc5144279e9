/*
 * Receives the result of the request that ConfigurationFetcher enqueues and turns it into Handler
 * calls. On a successful status it wraps the body in a networking Response, builds a
 * Configuration, compares it with the previously cached response and then stores it. Failures are
 * mapped to FetcherError kinds and sent to the error reporter. The OkHttp response is closed in
 * the finally block on every path.
 */
package io.rollout.configuration;

import io.rollout.client.FetcherError;
import io.rollout.client.FetcherStatus;
import io.rollout.logging.Logging;
import io.rollout.networking.URLInfo;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;
import java.text.ParseException;

import org.json.JSONException;

final class ResponseCallback implements Callback {
    final URLInfo info;

    final ConfigurationFetcher fetcher;

    final ConfigurationFetcher.Handler handler;

    ResponseCallback(ConfigurationFetcher fetcher, URLInfo urlInfo, ConfigurationFetcher.Handler handler) {
        this.fetcher = fetcher;
        this.info = urlInfo;
        this.handler = handler;
    }

    @Override
    public final void onFailure(Call call, IOException e) {
        try {
            handler.onError(e, FetcherError.NetworkError);
        } catch (Exception ex) {
            fetcher.errorReporter.report("Unexpected error. Failed to handle configuration error", ex);
        }
    }

    @Override
    public final void onResponse(Call call, Response okHttpResponse) throws IOException {
        try {
            if (okHttpResponse.isSuccessful()) {
                try {
                    final io.rollout.networking.Response networkResponse = new io.rollout.networking.Response(
                            okHttpResponse.code(),
                            okHttpResponse.headers().toMultimap(),
                            okHttpResponse.body().bytes(),
                            info.isRoxyMode()
                    );

                    Logging.getLogger().logDebug(String.format("fetched configurations, JSON = '%s'",
                            networkResponse.getJSONObject().toString()));

                    final Configuration configuration = fetcher.configurationFactory.build(networkResponse);
                    // The old cached response is read before update so the comparison uses the
                    // previous data rather than the response just stored.
                    final io.rollout.networking.Response cachedResponse = fetcher.cachedConfigurationLoader.load();

                    fetcher.cachedConfigurationLoader.update(networkResponse);

                    final FetcherStatus status = FetcherStatus.AppliedFromNetwork;
                    // By the equals contract, a null cached response compares unequal, so a first
                    // fetch counts as modified.
                    final boolean isModified = !networkResponse.equals(cachedResponse);

                    handler.onFetched(configuration, isModified, status);
                } catch (JSONException e) {
                    fetcher.errorReporter.report("Failed to parse JSON configuration", e);
                    handler.onError(e, FetcherError.CorruptedJson);
                } catch (ParseException e) {
                    fetcher.errorReporter.report("Failed to parse configuration signature date", e);
                    handler.onError(e, FetcherError.CorruptedJson);
                } catch (SecurityException e) {
                    fetcher.errorReporter.report("Failed to validate signature", e);
                    handler.onError(e, FetcherError.SignatureVerificationError);
                } catch (Exception e) {
                    fetcher.errorReporter.report("Uncaught exception", e);
                    handler.onError(e, FetcherError.Unknown);
                }
            } else {
                // Non-successful statuses such as 404 or 500 pass the raw response to the handler,
                // which must read what it needs before returning, since the response is closed
                // right after.
                handler.onFailure(okHttpResponse, FetcherError.NetworkError);
            }
        } finally {
            okHttpResponse.close();
        }
    }
}
