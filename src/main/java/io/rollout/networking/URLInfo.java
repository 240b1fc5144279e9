package io.rollout.networking;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * A base URL, a path that starts with "/" and the query parameters of one fetch. The parameter
 * map is this instance's own and may be added to.
 */
public class URLInfo {
    private final URL url;
    private final String path;
    private final Map<String, String> parameters;
    private final boolean fromCache;
    private final boolean roxyMode;

    URLInfo(URL url, String path, Map<String, String> parameters, boolean fromCache, boolean roxyMode) {
        this.url = url;
        this.path = path;
        this.parameters = parameters != null ? new HashMap<>(parameters) : new HashMap<String, String>();
        this.fromCache = fromCache;
        this.roxyMode = roxyMode;
    }

    /**
     * A proxied cache URL counts as a cache URL.
     */
    public static URLInfo fromProxyURL(URL url, String path, Map<String, String> parameters) {
        return new URLInfo(url, path, parameters, true, false);
    }

    public URL getUrl() {
        return url;
    }

    public String getPath() {
        return path;
    }

    public Map<String, String> getParameters() {
        return parameters;
    }

    public boolean isFromCache() {
        return fromCache;
    }

    public boolean isRoxyMode() {
        return roxyMode;
    }
}
