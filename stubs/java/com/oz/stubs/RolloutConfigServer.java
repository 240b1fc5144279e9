// Stands in for the feature-flag configuration service the io.rollout client talks to: the
// configuration API, its CDN cache and the analytics endpoint, on one 127.0.0.1 port.
package com.oz.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * Serves the configuration envelope {"signed_date", "data", "signature"}: "data" is the
 * configuration (experiments, target groups, remote variables) with the requesting app key as
 * "application", signed SHA256withRSA with this server's key.
 * <ul>
 * <li>GET /device/get_configuration/&lt;app key&gt;/&lt;buid&gt;: the envelope; it is also stored
 * under the path of the request's cache_miss_url, as the CDN would be filled.</li>
 * <li>POST /impression/&lt;app key&gt;: takes an analytics report.</li>
 * <li>GET any other path: the CDN cache, 404 where it holds nothing.</li>
 * </ul>
 */
public class RolloutConfigServer {
    private static final String API_PATH = "/device/get_configuration/";
    private static final String IMPRESSION_PATH = "/impression/";
    /** This server's signing key (PKCS#8, Base64); the client holds the public half. */
    private static final String PRIVATE_KEY =
            "MIIEvQIBADANBgkqhkiG9w0BAQEFAASCBKcwggSjAgEAAoIBAQCmg8De5XlDRNyD+RcISX/06DSWowgxot2JjffLqqI+DtYWHLEl"
            + "jtY9b/GFQR5Ylo0m94ctg5CS22gjwNZ2x1pPfyYAlpjzgkOYdMDz23g9YcqSCPpXeGScV2qnrVthFwJfZ8nn4uUbslWZBbqNyYho"
            + "AgwCEFVYV0kOD2JG+wdtFlbbXWBYCQ5cS6fKb8MhmYX2CHnwi8c/DqxBGy4pk4xh+ygxWzbd92v435Ci/o9dlXUe4IjS1E5m81ov"
            + "DjTzFGEyvxdx3ZRO808NwJ5lAEmtzVjtcI1YoiHBYFFCZwoCivn1tmvkF6JHRhxs0x08YR/HgdsmEcVCXNUn/R6PcFP5AgMBAAEC"
            + "ggEAJlUoXme3TbwZg6whGEBLW6blDFSFu1+B3nu3MsSaSu0Bbd+3DC1gto4BrKp8AOrPncvX66tg6d3mkGyBMqDb8ncT2YjRtyUi"
            + "yIMANGMuv/q2Nn4om2BU0QTywZ0P7z7rxejPuzkpgwG/4NVHyAJAC6mE+CiobQjTAZCbEDoT0JG32zjPM2hF2mEkgiIO5p3pavAS"
            + "PgSu9GTsCHePlQ8WaDuYf6hAeqzNWg67Dx/CddZhZiCpexHKmKz0gP/jx8/QXso+8N5VUzf/zINHdek/eWlaTwRVzWbu4kfqZ0Jz"
            + "srz47vu4+6Axpp1rsXAvoGna0LRawycKJkc/yCTuk5foXQKBgQDVKlAm5FAhedJuw+PBdj6gWAPODc9pXkQpqos8K5IH5gZixB6K"
            + "5fCcsDOVYjpCyK0q/pq7e2k94rqekKw7Qhsy1kIsE44ehW7NIjbtlZidMehP2dG/weNTaRbQMmMlneCLxeHm4HKJU30n+Gn8jMoP"
            + "F487TWLMbfYVxuD3FKa5KwKBgQDH+aFq/uNOvxhEoI7fovV+fJ3OjOCyOdev67Lqf6p6vS6agnxIjZjSMBVaMVzZzFzBcCzU3Ot4"
            + "DIBRosD7/LFM7YWpoacZC9ujoJZ33IsY0KdtsS00JkAVEJ3b0qBkHCp+0QR0mZt4xnYpXTeUTCGKCOR3B3fjTv1+FC5H8q1NawKB"
            + "gAMCNuFlpY/jZUn079kCLz4aH+ufnEbTcsjXxGFUCBqeb4ajV/8D4dKEViYMnd/lbzRFJa/xvPmHorSsPBIWC8Y66fIvUHkzzu2M"
            + "RxQxYVcOpkXCQEihlvDNcen8XBPi15GBeH/GuTcg+4o94lkTL6Lo5TekDvntr2R9Sx2RqAzDAoGBAL1VAthLpSjsUmy/WyYvoqD0"
            + "GXDy/tafXy+nR8kvwFfe/924BzWmInd2oPC45cEr9PIMY9XRqHsL0v33yyGJONCt3awiahOTn4tHQs8PFv8SpkJ7ymGiiW+oQN1c"
            + "iRDfffh9qus+d+2ccUlugW29us925eAwSPkE04poTv09rYkrAoGAWXAEi/zghhtDYGIFFnIPpQLl/Qk1kapM3CX6jVZg1QWiTMed"
            + "an5d7o1VbhSOO8tNAF570aDEazL6cCTB5tWxypAXqSEiU+sSyofr6GDmC4QtjWNCHlmqeGxxv6AGjf1ItrKx75+DW+ZjjDmzX7xY"
            + "O+5hA90l8b+Qs5b63P16YhA="
            ;

    private final Map<String, byte[]> cache = new ConcurrentHashMap<>();
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private final List<String> reports = new CopyOnWriteArrayList<>();
    private volatile String configuration;
    private HttpServer server;

    public RolloutConfigServer(String configuration) {
        this.configuration = configuration;
    }

    /**
     * A server with the configuration in the resource rollout/configuration.json.
     */
    public static RolloutConfigServer withDefaultConfiguration() throws IOException {
        try (InputStream in = RolloutConfigServer.class.getResourceAsStream("/rollout/configuration.json")) {
            return new RolloutConfigServer(new String(readAll(in), StandardCharsets.UTF_8));
        }
    }

    /**
     * Starts on the given port of 127.0.0.1; 0 picks a free one.
     */
    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Replaces the configuration; what the cache held is dropped.
     */
    public void setConfiguration(String configuration) {
        this.configuration = configuration;
        cache.clear();
    }

    /**
     * "METHOD path status" of each request served, in order.
     */
    public List<String> requests() {
        return new ArrayList<>(requests);
    }

    /**
     * The analytics reports received, as JSON text.
     */
    public List<String> reports() {
        return new ArrayList<>(reports);
    }

    /**
     * The signed envelope of the current configuration for an app key.
     */
    public byte[] envelope(String appKey) throws Exception {
        String data = new JSONObject(configuration).put("application", appKey).toString();
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(KeyFactory.getInstance("RSA")
                .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY))));
        signature.update(data.getBytes(StandardCharsets.UTF_8));
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return new JSONObject()
                .put("signed_date", format.format(new Date()))
                .put("data", data)
                .put("signature", Base64.getEncoder().encodeToString(signature.sign()))
                .toString().getBytes(StandardCharsets.UTF_8);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int status = 404;
        byte[] body = new byte[0];
        try {
            if (exchange.getRequestMethod().equals("POST") && path.startsWith(IMPRESSION_PATH)) {
                reports.add(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
                status = 200;
            } else if (path.startsWith(API_PATH)) {
                body = envelope(path.substring(API_PATH.length()).split("/")[0]);
                status = 200;
                String cacheMissUrl = queryParameter(exchange.getRequestURI(), "cache_miss_url");
                if (cacheMissUrl != null) {
                    cache.put(URI.create(cacheMissUrl).getPath(), body);
                }
            } else if (cache.containsKey(path)) {
                body = cache.get(path);
                status = 200;
            }
        } catch (Exception e) {
            status = 500;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        requests.add(exchange.getRequestMethod() + " " + path + " " + status);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String queryParameter(URI uri, String name) throws IOException {
        String query = uri.getRawQuery();
        if (query == null) {
            return null;
        }
        for (String pair : query.split("&")) {
            String[] parts = pair.split("=", 2);
            if (parts[0].equals(name) && parts.length == 2) {
                return URLDecoder.decode(parts[1], "UTF-8");
            }
        }
        return null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
