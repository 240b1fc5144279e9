package io.rollout.client;

/**
 * Turns the cache URL into a proxied one.
 */
public interface ProxyCreator {
    String onProxyCreation(String url, String path, String distinctId);
}
