package io.rollout.networking;

import io.rollout.client.Environment;
import io.rollout.configuration.BUID;
import io.rollout.reporting.DeviceProperties;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds the URLs of the configuration fetches: the cache (CDN) URL, the API URL and the Roxy URL.
 */
public class URLBuilder {
    /**
     * System property naming the server (scheme, host and port, e.g. "http://127.0.0.1:8557") that
     * replaces the host of every Environment URL. Unset, the Environment's own URLs are used.
     */
    public static final String SERVER_URL_PROPERTY = "rox.server.url";

    private final BUID buid;
    private final DeviceProperties deviceProperties;
    private final Environment environment;

    public URLBuilder(BUID buid, DeviceProperties deviceProperties, Environment environment) {
        this.buid = buid;
        this.deviceProperties = deviceProperties;
        this.environment = environment;
    }

    /**
     * The given Environment URL, moved to the server named by SERVER_URL_PROPERTY when it is set;
     * the URL's path is kept.
     */
    public static URL resolve(URL environmentUrl) {
        String server = System.getProperty(SERVER_URL_PROPERTY);
        if (server == null || server.isEmpty()) {
            return environmentUrl;
        }
        try {
            return new URL(server.replaceAll("/+$", "") + environmentUrl.getPath());
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException(SERVER_URL_PROPERTY + ": " + server, e);
        }
    }

    private String keyPath() {
        return "/" + deviceProperties.getRolloutKey() + "/" + buid;
    }

    public URLInfo buildForAPI() {
        Map<String, String> parameters = new HashMap<>(deviceProperties.getQueryStringParts());
        parameters.putAll(buid.getQueryStringParts());
        return new URLInfo(resolve(environment.getServerURL()), "/device/get_configuration" + keyPath(),
                parameters, false, false);
    }

    public URLInfo buildForCaching() {
        return new URLInfo(resolve(environment.getCacheMissURL()), keyPath(),
                deviceProperties.getQueryStringPartsForCacheURL(), true, false);
    }

    public URLInfo buildForRoxy(URL roxyUrl) {
        return new URLInfo(roxyUrl, "/device/request_configuration", deviceProperties.getQueryStringParts(),
                false, true);
    }
}
